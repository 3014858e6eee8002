/*
 * Robolectric tests of the card history screen, opened from the main menu against the stubs.web
 * servers. They check the empty view, and that a stored card's row opens a query that is filled in
 * and submitted. They also check that moves, deletes and renames made while editing reach storage
 * only when editing ends.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.controller.KeyStoreController;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private final android.content.Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds a history entry with only a number and a zonas text set.
     */
    private static TarjetaHistorial card(String number, String zonas) {
        TarjetaHistorial card = new TarjetaHistorial();
        card.setNumeroTarjeta(number);
        card.setZonas(zonas);
        return card;
    }

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    /**
     * Opens HistorialActivity the way the user does, through showMisTarjetas on the menu, and
     * follows the started activity.
     */
    private HistorialActivity openFromTheMenu() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.showMisTarjetas(null);
        return Host.<HistorialActivity>follow(menu).get();
    }

    @Test
    public void emptyHistoryShowsTheEmptyView() {
        HistorialActivity history = openFromTheMenu();
        assertEquals(View.VISIBLE, history.findViewById(R.id.emptylist).getVisibility());
    }

    @Test
    public void aStoredCardOpensTheQueryPrefilledAndSubmitted() {
        // The card is stored before the screen opens, so the list shows it as row 0.
        DataController.getInstance().addCardToHistory(card("250 001 012 345 6789", "Card 1"), app);
        HistorialActivity history = openFromTheMenu();
        ListView list = history.findViewById(R.id.list);
        // getView builds row 0 straight from the adapter, without a layout pass of the list.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("250 001 012 345 6789", ((TextView) row.findViewById(R.id.numTarjeta)).getText().toString());
        assertEquals("Card 1", ((TextView) row.findViewById(R.id.descripcion)).getText().toString());

        // A row click starts the query screen with that card and submits it, so tarjeta2 shows
        // 6789 with no typing.
        list.performItemClick(null, 0, 0);
        ConsultaIntroducirDatosActivity query = Host.<ConsultaIntroducirDatosActivity>follow(history).get();
        Host.until(() -> query.findViewById(R.id.tarjeta2) != null);
        assertEquals("6789", ((TextView) query.findViewById(R.id.tarjeta2)).getText().toString());
    }

    @Test
    public void editsAreSavedWhenEditingEnds() {
        DataController dc = DataController.getInstance();
        // Cards 1111, 2222 and 3333 go in that order and are shown in that order at rows 0 to 2.
        dc.addCardToHistory(card("1111", "first"), app);
        dc.addCardToHistory(card("2222", "second"), app);
        dc.addCardToHistory(card("3333", "third"), app);
        HistorialActivity history = openFromTheMenu();
        ListView list = history.findViewById(R.id.list);

        history.findViewById(R.id.buttonEditar).performClick();
        // Back is refused while editing: a debefinalizaredicion toast appears and the screen does
        // not finish.
        history.onBackPressed();
        assertEquals(history.getString(R.string.debefinalizaredicion), Host.lastToast());
        assertFalse(history.isFinishing());

        // Up on row 2 gives 1111, 3333, 2222. Deleting row 0 leaves 3333, 2222, and the rename
        // then applies to 3333.
        list.getAdapter().getView(2, null, list).findViewById(R.id.up).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        list.getAdapter().getView(0, null, list).findViewById(R.id.descripcion).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit)).setText("work card");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> !rename.isShowing());
        // Storage still holds all three cards, so the edits live only in the screen until editing
        // ends.
        assertEquals(3, dc.getHistorialTarjetas(app).size());
        // A row click while editing does not finish the history screen.
        list.performItemClick(null, 0, 0);
        assertFalse(history.isFinishing());

        // Pressing edit again ends editing and saves. The key store then holds exactly the edited
        // list: "3333 work card", "2222 second".
        history.findViewById(R.id.buttonEditar).performClick();
        List<String> saved = new ArrayList<>();
        for (TarjetaHistorial t : KeyStoreController.getKeyStore(app).loadHistorial(app)) {
            saved.add(t.getNumeroTarjeta() + " " + t.getZonas());
        }
        assertEquals(List.of("3333 work card", "2222 second"), saved);
    }
}
