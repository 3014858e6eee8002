/*
 * Robolectric tests of the SDK. They cover singleton initialization from string resources,
 * ConsultaSaldoTask run without an intent, and how parseTarjeta maps balance keys to a card. They
 * also cover RemoteClient's key=value parsing and per-call sessions, and NfcReader.readCard
 * against a local HTTP server. Private members are reached through ReflectionHelpers, and the
 * tests share the static ZaltetroBITSDK instance and RemoteClient.sessionCookie.
 */
package com.zaltetro.bitsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.ContextWrapper;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zaltetro.bitsdk.comm.NfcReader;
import com.zaltetro.bitsdk.comm.RemoteClient;
import com.zaltetro.bitsdk.core.error.SdkException;
import com.zaltetro.bitsdk.core.operation.Operation;
import com.zaltetro.bitsdk.dao.Settings;
import com.zaltetro.bitsdk.dao.Tarjeta;
import com.zaltetro.bitsdk.task.ConsultaSaldoTask;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stubs.web.Servers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void initializeReadsTheAppStringsOnceAndRefusesASecondTime() {
        // getInstance already returns an SDK here, so initialization has happened before the test
        // body runs. The three getters echo the values read from string resources.
        ZaltetroBITSDK sdk = ZaltetroBITSDK.getInstance();
        assertEquals("010000770001", sdk.getTdSalePoint());
        assertEquals("http://transit-server.example:39080/LAT2/", sdk.getUrl());
        assertEquals("dd-MM-yyyy", sdk.getDateFormat());

        // A second initialize, made while the singleton is set, throws with the text of resource
        // sgl_rytsdk_err_001.
        SdkException twice = assertThrows(SdkException.class, () -> ZaltetroBITSDK.initialize(app));
        assertEquals(app.getString(R.string.sgl_rytsdk_err_001), twice.getMessage());

        // Clearing the static instance lets initialize run again. The wrapper changes only the
        // package name, and with it initialize reports sgl_bitsdk_tdsalepoint missing, so the
        // resource lookup depends on that name.
        ReflectionHelpers.setStaticField(ZaltetroBITSDK.class, "instance", null);
        Context otherApp = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "android";
            }
        };
        SdkException missing = assertThrows(SdkException.class, () -> ZaltetroBITSDK.initialize(otherApp));
        assertEquals("sgl_bitsdk_tdsalepoint on string resources is missing.", missing.getMessage());
        // A failed initialize leaves the instance null rather than storing a partly built SDK.
        assertNull(ZaltetroBITSDK.getInstance());
    }

    @Test
    public void taskWithoutIntentReportsItAndNoCard() {
        // The listener receives the card and the messages. A non-null result[1] marks that it was
        // called, because the card itself is expected to be null.
        Object[] result = new Object[2];
        ConsultaSaldoTask task = new ConsultaSaldoTask();
        task.setListener((tarjeta, messages) -> {
            result[0] = tarjeta;
            result[1] = messages;
        });
        task.execute();
        // The listener call has to come through the main looper, which Robolectric does not run on
        // its own, so the loop keeps idling it until the messages arrive.
        while (result[1] == null) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(result[0]);
        // Exactly one Settings message comes back, and its private type field holds the
        // sdk_err_intent string.
        List<Settings> messages = (List<Settings>) result[1];
        assertEquals(1, messages.size());
        assertEquals(app.getString(R.string.sdk_err_intent), ReflectionHelpers.getField(messages.get(0), "type"));
    }

    /**
     * Calls parseTarjeta by reflection on a fresh task whose sdk field is set by hand, because the
     * task is never executed. ReflectionHelpers wraps a checked exception in a RuntimeException,
     * and the catch rethrows the cause so that a ParseException reaches the caller as itself.
     */
    private static Tarjeta parse(Map<String, String> balance) throws Exception {
        ConsultaSaldoTask task = new ConsultaSaldoTask();
        ReflectionHelpers.setField(task, "sdk", ZaltetroBITSDK.getInstance());
        try {
            return ReflectionHelpers.callInstanceMethod(task, "parseTarjeta",
                    ClassParameter.from(HashMap.class, new HashMap<>(balance)));
        } catch (RuntimeException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    @Test
    public void parseTarjetaFollowsTheKeySchemeAndRejectsAMalformedDate() throws Exception {
        // Profiles run P1, then a gap at P2, then P3, and titles run T1 and T2. NumWarningMsg=2
        // selects WarningMsg_0 and WarningMsg_1.
        Map<String, String> balance = new HashMap<>();
        balance.put("EMI", "250");
        balance.put("FFV", "31-12-2031");
        balance.put("P1N", "Joven");
        balance.put("P1FF", "30-06-2027");
        balance.put("P3N", "skipped, P2N is missing");
        balance.put("T1N", "Abono");
        balance.put("T1VCFI", "01-12-2026");
        balance.put("T2N", "Bono");
        balance.put("T2VC", "7");
        balance.put("NumWarningMsg", "2");
        balance.put("WarningMsg_0", "first");
        balance.put("WarningMsg_1", "second");
        Tarjeta card = parse(balance);

        assertEquals("250", card.getEmisor());
        // Only one profile results: reading stops at the missing P2N, so P3N is never read.
        assertEquals(1, card.getPerfiles().size());
        // P1FF, given as dd-MM-yyyy, becomes a Date, and formatting it as yyyy-MM-dd gives
        // 2027-06-30.
        assertEquals("2027-06-30", new SimpleDateFormat("yyyy-MM-dd").format(card.getPerfiles().get(0).getFechaValidezFinal()));
        assertEquals(2, card.getTitulos().size());
        assertEquals("7", card.getTitulos().get(1).getViajesDisponibles());
        // Every title gets the same full warning list; the messages are not split between titles.
        assertEquals(List.of("first", "second"), card.getTitulos().get(0).getWarningMessages());
        assertEquals(List.of("first", "second"), card.getTitulos().get(1).getWarningMessages());

        // A T2 date in yyyy/MM/dd form does not fit dd-MM-yyyy, so the whole parse throws
        // ParseException instead of dropping that title.
        balance.put("T2VCFF", "2026/12/31");
        assertThrows(ParseException.class, () -> parse(balance));
    }

    @Test
    public void remoteClientParsesKeyValueLines() {
        // The key "STATUS " is trimmed, so the later STATUS=00 replaces the first STATUS entry,
        // and the "no pair" line without '=' is dropped, leaving exactly three entries.
        HashMap<String, String> params = ReflectionHelpers.callInstanceMethod(new RemoteClient(), "parseResponse",
                ClassParameter.from(String.class, "STATUS = AF\r\nCMD=90AF000000\nT1Ahorro=12.5\nSTATUS=00\nno pair"));
        assertEquals(Map.of("STATUS", "00", "CMD", "90AF000000", "T1Ahorro", "12.5"), params);
    }

    @Test
    public void eachFetchCommandRunsUnderTheSessionItOpens() throws Exception {
        // Servers.start brings up the servers from stubs.web. Each fetchCommand opens its own
        // session, so the static sessionCookie after the second call differs from the one after
        // the first.
        Servers.start();
        RemoteClient client = new RemoteClient();
        assertEquals("AF", client.fetchCommand().get("STATUS"));
        String firstSession = RemoteClient.sessionCookie;
        assertEquals("AF", client.fetchCommand().get("STATUS"));
        assertNotEquals(firstSession, RemoteClient.sessionCookie);
    }

    private static NfcReader reader(int tech) {
        // Builds a tag with a fixed seven-byte id and a single technology code, which the caller
        // passes in. Code 3 lets readCard work, and code 1 makes it return null.
        Tag tag = ReflectionHelpers.callStaticMethod(Tag.class, "createMockTag",
                ClassParameter.from(byte[].class, new byte[] {0x04, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66}),
                ClassParameter.from(int[].class, new int[] {tech}),
                ClassParameter.from(Bundle[].class, new Bundle[] {new Bundle()}),
                ClassParameter.from(long.class, 0L));
        // NfcReader takes the tag from the intent's EXTRA_TAG extra and runs the LECTURA
        // operation.
        return new NfcReader(new android.content.Intent().putExtra(NfcAdapter.EXTRA_TAG, tag), Operation.LECTURA);
    }

    @Test
    public void readerLoopEndsWhenTheCardOrTheServerStopsAnswering() throws Exception {
        // Single-element arrays let the handler lambda see the reply and status that the test
        // changes between calls.
        int[] status = {200};
        String[] reply = {"STATUS=AF\nCMD=90AF000000\n"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = reply[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // Points the SDK url at the local server's random port, so readCard's requests reach
            // this handler.
            ReflectionHelpers.setField(ZaltetroBITSDK.getInstance(), "url",
                    "http://localhost:" + server.getAddress().getPort() + "/LAT2/");
            HashMap<String, String> first = new HashMap<>(Map.of("STATUS", "AF", "CMD", "90BD0000070100000000000000"));
            // The server answers every request with STATUS=AF and a CMD, yet the loop still ends,
            // returning STATUS FF.
            assertEquals("FF", reader(3).readCard(first).get("STATUS"));

            reply[0] = "RESULT=done\n";
            // When the server answers without a STATUS, readCard returns that answer's map as it
            // stands. A tag of technology 1 gives null, and so does an HTTP 500 from the server.
            assertEquals(Map.of("RESULT", "done"), reader(3).readCard(new HashMap<>(first)));
            assertNull(reader(1).readCard(new HashMap<>(first)));
            status[0] = 500;
            assertNull(reader(3).readCard(new HashMap<>(first)));
        } finally {
            // stop(0) closes the server at once, even after a failed assertion.
            server.stop(0);
        }
    }
}
