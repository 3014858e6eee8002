/*
 * Base of the server replacements: a JDK HTTP server on 127.0.0.1 at the port the app names, or an
 * HTTPS one for a service the app calls over TLS. Its certificate, for www.transit-info.example, is
 * in stubs/tls/transit-info.p12 (password stubs-only), which the test JVM also takes as its trust
 * store.
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class StubServer {

    static final String XML = "text/xml; charset=utf-8";

    private final int port;
    private final boolean tls;
    private HttpServer server;

    protected StubServer(int port) {
        this(port, false);
    }

    protected StubServer(int port, boolean tls) {
        this.port = port;
        this.tls = tls;
    }

    public void start() throws IOException {
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
        server = tls ? HttpsServer.create(address, 0) : HttpServer.create(address, 0);
        if (tls) {
            ((HttpsServer) server).setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
        }
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    private static SSLContext tlsContext() throws IOException {
        char[] password = "stubs-only".toCharArray();
        try (InputStream in = new FileInputStream("stubs/tls/transit-info.p12")) {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, password);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(managers.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    static String body(HttpExchange exchange) throws IOException {
        return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    static String soapAction(HttpExchange exchange) {
        String action = exchange.getRequestHeaders().getFirst("SOAPAction");
        return action == null ? "" : action.replace("\"", "");
    }

    static void reply(HttpExchange exchange, int status, String type, String text) throws IOException {
        reply(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }
}
