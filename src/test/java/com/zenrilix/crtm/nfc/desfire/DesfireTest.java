/*
 * Tests the DESFire APDU framing helpers and the web-service exchange that turns each card
 * response into the next command and, at the end, the balance text. The exchange runs against the
 * Servers stub, and a local HttpServer answering 503 covers failed replies. The same
 * DefaultHttpClient is used for every call, since each expected command depends on the frames sent
 * before it.
 */
package com.zenrilix.crtm.nfc.desfire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import com.zaltetro.bitsdk.codec.Hex;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.web.Servers;

@RunWith(RobolectricTestRunner.class)
public class DesfireTest {

    private static final String SERVER = "http://transit-server.example:39080";

    @Test
    public void apduWrappingAndParsing() {
        // buildAPDU wraps a native command as CLA 0x90, the first byte as INS, P1 and P2 zero,
        // then Lc and the data only when data follows, and a closing Le of 0: {0x5A,1,2,3} becomes
        // 90 5A 00 00 03 01 02 03 00.
        assertArrayEquals(new byte[] {(byte) 0x90, 0x60, 0, 0, 0}, APDUwrap.buildAPDU(new byte[] {0x60}));
        assertArrayEquals(new byte[] {(byte) 0x90, 0x5A, 0, 0, 3, 1, 2, 3, 0},
                APDUwrap.buildAPDU(new byte[] {0x5A, 1, 2, 3}));
        // The trailing status 91 00 is dropped and its second byte, 00, is placed first: 11 22 91
        // 00 becomes 00 11 22.
        assertArrayEquals(new byte[] {0x00, 0x11, 0x22},
                APDUwrap.parseResponse(new byte[] {0x11, 0x22, (byte) 0x91, 0x00}));
    }

    @Test
    public void generaComandoAndMuestraSaldoKeepTheSessionOfOneClient() throws Exception {
        Servers.start();
        DefaultHttpClient client = new DefaultHttpClient();
        assertEquals("90BD0000070100000000000000", webservices.generaComando("", client, SERVER, "010000770001"));

        String frame = Hex.toHex("EMI=250\nCRN=0010123456789\n".getBytes(StandardCharsets.UTF_8));
        // The text frame is sent in two parts: the first 20 hex digits, ten bytes, with status
        // 91AF (more to come) are answered with the additional-frame command 90AF000000, and the
        // rest with 9100 completes the read.
        assertEquals("90AF000000", webservices.generaComando(frame.substring(0, 20) + "91AF", client, SERVER, ""));
        assertEquals("SALDO 00", webservices.generaComando(frame.substring(20) + "9100", client, SERVER, ""));
        assertEquals("EMI=250\nCRN=0010123456789", webservices.MuestraSaldo(client, SERVER));

        // A card status of AE is returned as "ERROR AE", and an unreachable port as an error text
        // rather than an exception.
        assertEquals("ERROR AE", webservices.generaComando("91AE", client, SERVER, ""));
        assertEquals("ERROR communicating MuestraSaldo", webservices.MuestraSaldo(client, "http://localhost:1"));

        String[] reply = {"<html><body>Service unavailable</body></html>"};
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        try {
            String url = "http://localhost:" + errorPage.getAddress().getPort();
            assertEquals("ERROR communicating GeneraComando", webservices.generaComando("", client, url, "010000770001"));
            // Even a body shaped like a normal reply gives an error when the status is 503, so the
            // HTTP status decides the result.
            reply[0] = "STATUS=AF\n";
            assertEquals("ERROR communicating GeneraComando", webservices.generaComando("", client, url, "010000770001"));
        } finally {
            errorPage.stop(0);
        }

        Desfire.apduResp = "9100";
        Desfire.result = "x";
        Desfire.clear();
        assertEquals("", Desfire.apduResp);
        assertNull(Desfire.result);
    }
}
