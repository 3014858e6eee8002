/*
 * Tests the card-balance screen. Each test opens NFCActivity as a user does, from
 * SeleccionMetodoPagoActivity with NFC on, then delivers a tag through controller.newIntent with
 * Host.tap. The tests check the shown card numbers, the titles list and the info dialog, and that
 * a read card enters DataController's history. They also check that a balance arriving while the
 * screen is stopped still appears on return, that one arriving after destroy is dropped, and that
 * an error answer shows the server error and stores nothing.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NfcBalanceTest {

    /**
     * The tag identifiers passed to Host.tap. As the tests assert, TWO_TITLES reads as a card with
     * two titles and NO_TRANSIT_FILE as an error answer.
     */
    static final byte[] TWO_TITLES = {0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4, (byte) 0xE5, (byte) 0xF6};
    static final byte[] NO_TRANSIT_FILE = {0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01};

    private ActivityController<NFCActivity> controller;
    private NFCActivity nfc;

    /**
     * The controller is kept so tests can deliver tags with newIntent and drive the screen's
     * lifecycle.
     */
    @Before
    public void openNfcScreenAsAUserDoes() throws Exception {
        Host.startServers();
        Host.nfc(true);
        SeleccionMetodoPagoActivity choice = Robolectric.setupActivity(SeleccionMetodoPagoActivity.class);
        choice.showNFC(null);
        controller = Host.follow(choice);
        nfc = controller.get();
    }

    /**
     * Collects the text of every TextView in the tree, depth first with children in index order. A
     * view that is neither a TextView nor a ViewGroup adds nothing.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Builds one string per adapter row, with the row's texts joined by " / ". Passing a null
     * convertView asks the adapter for a new view for each row.
     */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add(String.join(" / ", texts(adapter.getView(i, null, list))));
        }
        return rows;
    }

    @Test
    public void tappedCardShowsItsTitlesAndInfoAndEntersTheHistory() {
        // card_detected shows at once. The list appears only once the balance arrives, so the test
        // waits for it.
        controller.newIntent(Host.tap(nfc, TWO_TITLES));
        assertEquals(View.VISIBLE, nfc.findViewById(R.id.card_detected).getVisibility());
        Host.until(() -> nfc.findViewById(R.id.list) != null);

        assertEquals("250 001 0123 4567", ((TextView) nfc.findViewById(R.id.tarjeta)).getText().toString());
        assertEquals("0010123456789", ((TextView) nfc.findViewById(R.id.tarjeta2)).getText().toString());
        assertEquals(List.of(
                "Abono Joven 30 días zona A / Joven / Valid from: 01/12/2026 / Valid until: 30/12/2026"
                        + " / First use: 02/12/2026 / El abono caduca el 30-12-2026",
                "Bono 10 viajes Metro / Normal / Trips left: 7 / El abono caduca el 30-12-2026"),
                rows((ListView) nfc.findViewById(R.id.list)));

        // The info button opens a dialog showing the card expiry and one row per profile.
        nfc.findViewById(R.id.info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Card expiry: 31/12/2031", ((TextView) info.findViewById(R.id.caducidad_tarjeta)).getText().toString());
        assertEquals(List.of("Profile Joven expires on 30/06/2027", "Profile Normal expires on 31/12/2031"),
                rows((ListView) info.findViewById(R.id.list)));

        // The read card enters the history exactly once, numbered by both printed numbers joined
        // with a space, with zonas set to the second title's name.
        List<TarjetaHistorial> history = DataController.getInstance().getHistorialTarjetas(RuntimeEnvironment.getApplication());
        assertEquals(1, history.size());
        assertEquals("250 001 0123 4567 0010123456789", history.get(0).getNumeroTarjeta());
        assertEquals("Bono 10 viajes Metro", history.get(0).getZonas());

        // The first back press returns to the tap-your-card view, and the second finishes the
        // screen.
        nfc.onBackPressed();
        Host.until(() -> nfc.findViewById(R.id.aprox_card) != null);
        nfc.onBackPressed();
        assertTrue(nfc.isFinishing());
    }

    @Test
    public void aBalanceThatArrivesWhileTheScreenIsAwayIsShownOnReturn() {
        controller.newIntent(Host.tap(nfc, TWO_TITLES));
        // The screen is paused, its state saved and stopped right after the tap, so the balance
        // arrives while it is away. After restart and resume, the card number must still be shown.
        controller.pause().saveInstanceState(new Bundle()).stop();
        Host.until(() -> nfc.findViewById(R.id.list) != null);
        controller.restart().resume();
        assertEquals("250 001 0123 4567", ((TextView) nfc.findViewById(R.id.tarjeta)).getText().toString());
    }

    @Test
    public void aBalanceThatArrivesAfterTheScreenClosedIsDropped() {
        controller.newIntent(Host.tap(nfc, TWO_TITLES));
        nfc.onBackPressed();
        controller.pause().stop().destroy();
        // Waits until AsyncTask's pool has no active or queued work, so any balance read has ended
        // before the history is checked for emptiness.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Host.until(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        assertTrue(DataController.getInstance().getHistorialTarjetas(nfc).isEmpty());
    }

    @Test
    public void cardThatAnswersAnErrorShowsTheServerErrorAndRetryGoesHome() {
        // The error answer must show error_server. Retry then returns to the tap view, and nothing
        // is stored in the history.
        controller.newIntent(Host.tap(nfc, NO_TRANSIT_FILE));
        Host.until(() -> nfc.findViewById(R.id.error_text) != null);

        assertEquals(nfc.getString(R.string.error_server),
                ((TextView) nfc.findViewById(R.id.error_text)).getText().toString());
        nfc.findViewById(R.id.reintentar).performClick();
        Host.until(() -> nfc.findViewById(R.id.aprox_card) != null);
        assertTrue(DataController.getInstance().getHistorialTarjetas(nfc).isEmpty());
    }

    @Test
    public void withNfcOffTheScreenShowsItsDialogAndCloses() {
        // With NFC off, a freshly built NFCActivity shows the home_nfc dialog, and dismissing it
        // finishes the screen.
        Host.nfc(false);
        ActivityController<NFCActivity> off = Robolectric.buildActivity(NFCActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(off.get().getString(R.string.home_nfc), shadowOf(dialog).getMessage().toString());
        dialog.dismiss();
        Host.until(() -> off.get().isFinishing());
    }
}
