/*
 * Tests the choice screen and how NFCActivity opens it. The NFC option needs NFC present and on
 * and a connection, while the card-data option needs a connection. Each missing requirement shows
 * its own toast instead of starting an activity, and next reads what, if anything, was started.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class QueryChoiceTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Returns the class name of the next started activity, or null if none. Reading it removes
     * that intent, so each check sees only what started since the last one.
     */
    private static String next(SeleccionMetodoPagoActivity choice) {
        android.content.Intent next = shadowOf(choice).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void theNfcScreenOpensTheChoice() {
        Host.nfc(true);
        NFCActivity nfc = Robolectric.setupActivity(NFCActivity.class);
        ViewGroup screen = (ViewGroup) ((ViewGroup) nfc.findViewById(android.R.id.content)).getChildAt(0);
        // The last child of the NFC screen's root layout is the view that opens the choice screen.
        screen.getChildAt(screen.getChildCount() - 1).performClick();
        assertEquals(SeleccionMetodoPagoActivity.class.getName(),
                shadowOf(nfc).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachMissingRequirementHasItsToast() {
        SeleccionMetodoPagoActivity choice = Robolectric.setupActivity(SeleccionMetodoPagoActivity.class);
        Host.until(() -> true);
        assertNull(next(choice));

        // Before Host.nfc is called, showNFC gives the nfcerror toast. After NFC is switched off,
        // it gives nfcdisabled.
        choice.showNFC(null);
        assertEquals(app.getString(R.string.nfcerror), Host.lastToast());
        Host.nfc(false);
        choice.showNFC(null);
        assertEquals(app.getString(R.string.nfcdisabled), Host.lastToast());
        Host.nfc(true);
        choice.showNFC(null);
        assertEquals(NFCActivity.class.getName(), next(choice));
        choice.introducirDatosTarjeta(null);
        assertEquals(ConsultaIntroducirDatosActivity.class.getName(), next(choice));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi-only tablet with its Wi-Fi off
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        // With Wi-Fi disconnected and no mobile network, both options must show
        // errorconexionnavegacion and start nothing.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        choice.showNFC(null);
        assertEquals(app.getString(R.string.errorconexionnavegacion), Host.lastToast());
        choice.introducirDatosTarjeta(null);
        assertEquals(app.getString(R.string.errorconexionnavegacion), Host.lastToast());
        assertNull(next(choice));
    }
}
