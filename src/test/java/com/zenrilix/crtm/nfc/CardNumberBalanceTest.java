/*
 * Robolectric tests of querying a balance by typed card number. The form is reached the way a user
 * reaches it, from SeleccionMetodoPagoActivity. The tests cover prefix and length validation, the
 * conditions popup, the contracts and card info for a known card, and saving to history. For an
 * unknown card they cover the server's message and how retry refills the form.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardNumberBalanceTest {

    private ActivityController<ConsultaIntroducirDatosActivity> controller;
    private ConsultaIntroducirDatosActivity screen;

    @Before
    public void openTheFormAsAUserDoes() throws Exception {
        Host.startServers();
        SeleccionMetodoPagoActivity choice = Robolectric.setupActivity(SeleccionMetodoPagoActivity.class);
        choice.introducirDatosTarjeta(null);
        controller = Host.follow(choice);
        screen = controller.get();
    }

    private void submit(int prefix, String number) {
        ((Spinner) screen.findViewById(R.id.spinnerPrefijo)).setSelection(prefix);
        ((EditText) screen.findViewById(R.id.numeroTarjeta)).setText(number);
        // Chooses the prefix by spinner position, types the number and presses continue, as a user
        // would.
        screen.findViewById(R.id.continuar).performClick();
    }

    @Test
    public void knownCardShowsItsContractsAndInfoAndIsSavedToHistory() {
        // Prefix position 0 is refused with errorcodigotarjeta even with ten digits, and position
        // 1 with only five digits gets the ten-digit message.
        submit(0, "0123456789");
        assertEquals(screen.getString(R.string.errorcodigotarjeta), Host.lastToast());
        submit(1, "12345");
        assertEquals("Debe introducir un número de 10 dígitos", Host.lastToast());

        screen.findViewById(R.id.buttonCondiciones).performClick();
        // The conditions dialog holds popup_importante in its second text view, as collected in
        // order by NfcBalanceTest.texts.
        assertEquals(screen.getString(R.string.popup_importante),
                NfcBalanceTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).get(1));

        submit(1, "0123456789");
        shadowOf(Looper.getMainLooper()).idle();
        // The result is waited for across a pause and resume of the screen, until the result
        // layout with tarjeta2 is there.
        controller.pause().resume();
        Host.until(() -> screen.findViewById(R.id.tarjeta2) != null);
        // The shown digits are 250, then prefix 001, then 0123456789, which gives
        // 2500010123456789. It is split into four groups of three plus the last four digits, 6789,
        // shown in tarjeta2.
        assertEquals("250 001 012 345 ", ((TextView) screen.findViewById(R.id.tarjeta)).getText().toString());
        assertEquals("6789", ((TextView) screen.findViewById(R.id.tarjeta2)).getText().toString());
        assertEquals(List.of(
                "Abono Joven 30 días / Zona: A / Válido desde: 01-12-2026 / Válido hasta: 30-12-2026",
                "Bono 10 viajes Metro / Viajes disponibles: 7"),
                NfcBalanceTest.rows((ListView) screen.findViewById(R.id.list)));

        screen.findViewById(R.id.info).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Tipo de tarjeta: Personal", "Caducidad de la tarjeta: 31-12-2031", "Perfil: Joven",
                "Perfil válido hasta: 30-06-2027"), NfcBalanceTest.rows((ListView) info.findViewById(R.id.list)));

        // The successful query adds exactly one history entry, holding the full spaced number and
        // zonas "Card 1".
        List<TarjetaHistorial> history = DataController.getInstance().getHistorialTarjetas(screen);
        assertEquals(1, history.size());
        assertEquals("250 001 012 345 6789", history.get(0).getNumeroTarjeta());
        assertEquals("Card 1", history.get(0).getZonas());

        // Recreating the activity brings back the form with its numeroTarjeta field instead of the
        // result.
        screen = controller.recreate().get();
        Host.until(() -> screen.findViewById(R.id.numeroTarjeta) != null);
    }

    @Test
    public void unknownCardShowsTheServerMessageAndRetryReopensTheFormPrefilled() {
        submit(2, "5555555555");
        Host.until(() -> screen.findViewById(R.id.error_text) != null);
        // Prefix 002 and 5555555555 go to the server as 0025555555555, which its message repeats.
        assertEquals("There is no card with number 0025555555555",
                ((TextView) screen.findViewById(R.id.error_text)).getText().toString());

        // Retry reopens the form with the same number and prefix 002 selected. The failed query
        // has added nothing to history.
        screen.findViewById(R.id.reintentar).performClick();
        Host.until(() -> screen.findViewById(R.id.numeroTarjeta) != null);
        assertEquals("5555555555", ((EditText) screen.findViewById(R.id.numeroTarjeta)).getText().toString());
        assertEquals("002", ((Spinner) screen.findViewById(R.id.spinnerPrefijo)).getSelectedItem().toString());
        assertTrue(DataController.getInstance().getHistorialTarjetas(screen).isEmpty());
    }
}
