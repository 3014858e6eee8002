/*
 * Plain stand-in for the card SDK's server (GeneraComando and MuestraSaldo under /LAT2/), which
 * commands the card. GeneraComando?tdSalePoint opens a session (a cookie) and asks the card to read
 * its data file; each GeneraComando?respuesta (the card's answer in hex) gets 90AF000000 while the
 * card's status word is 91AF, STATUS=00 once it is 9100, and the card's error code otherwise.
 * MuestraSaldo answers the KEY=value lines the card's data file held.
 */
package stubs.web;

import com.sun.net.httpserver.HttpExchange;
import com.zaltetro.bitsdk.codec.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CardServer extends StubServer {

    public static final int PORT = 39080;
    /** DESFire ReadData (0xBD) of file 1 from offset 0, whole file, wrapped in an ISO 7816 APDU. */
    static final String READ_DATA_FILE = "90BD0000070100000000000000";
    static final String ADDITIONAL_FRAME = "90AF000000";
    private static final Pattern SESSION = Pattern.compile("SESSION=([\\w-]+)");

    private final Map<String, ByteArrayOutputStream> sessions = new ConcurrentHashMap<>();

    public CardServer() {
        super(PORT);
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String salePoint = query(exchange, "tdSalePoint");
        String answer = query(exchange, "respuesta");
        ByteArrayOutputStream card = session(exchange);
        if (path.equals("/LAT2/GeneraComando") && salePoint != null && !salePoint.isEmpty()) {
            String id = UUID.randomUUID().toString();
            sessions.put(id, new ByteArrayOutputStream());
            exchange.getResponseHeaders().add("Set-Cookie", "SESSION=" + id + "; Path=/LAT2");
            reply(exchange, 200, "text/plain", "STATUS=AF\nCMD=" + READ_DATA_FILE + "\n");
        } else if (path.equals("/LAT2/GeneraComando") && answer != null && card != null) {
            String status = answer.length() < 4 ? "" : answer.substring(answer.length() - 4).toUpperCase();
            if (status.equals("91AF") || status.equals("9100")) {
                byte[] data = Hex.toBytes(answer.substring(0, answer.length() - 4));
                card.write(data, 0, data.length);
            }
            if (status.equals("91AF")) {
                reply(exchange, 200, "text/plain", "STATUS=AF\nCMD=" + ADDITIONAL_FRAME + "\n");
            } else if (status.equals("9100")) {
                reply(exchange, 200, "text/plain", "STATUS=00\n");
            } else {
                reply(exchange, 200, "text/plain", "STATUS=" + (status.isEmpty() ? "FF" : status.substring(2)) + "\n");
            }
        } else if (path.equals("/LAT2/MuestraSaldo") && card != null) {
            reply(exchange, 200, "text/plain", new String(card.toByteArray(), StandardCharsets.UTF_8));
        } else {
            reply(exchange, 403, "text/plain", "STATUS=FE\n");
        }
    }

    private ByteArrayOutputStream session(HttpExchange exchange) {
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        Matcher m = SESSION.matcher(cookie == null ? "" : cookie);
        return m.find() ? sessions.get(m.group(1)) : null;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) {
            return null;
        }
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
