/*
 * Drives the main menu under Robolectric. Each test builds MainActivity, fires a menu action or
 * clicks a view, and then checks which activity was started, which dialog was shown or what
 * KeyStoreController saved. setUp starts Host's servers before every test. The help offer must
 * appear on the first launch and not on the next. In the settings test, each language click starts
 * a restart intent, and the test builds a fresh MainActivity from it; that new screen must open
 * straight on the configuration panel.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.viewpagerindicator.CirclePageIndicator;
import com.zenrilix.crtm.nfc.controller.KeyStoreController;

import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    /**
     * Runs one menu action with a null View and returns the short class name of the activity it
     * started. getNextStartedActivity removes the intent it returns, so each call sees only the
     * intent its own action started. An action that starts nothing makes the chained getComponent
     * throw, which fails the test.
     */
    private static String opened(MainActivity menu, Consumer<MainActivity> button) {
        button.accept(menu);
        return shadowOf(menu).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void menuButtonsOpenTheirScreens() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        assertEquals(".NFCActivity", opened(menu, m -> m.showConsultas(null)));
        assertEquals(".Recargas2MapActivity", opened(menu, m -> m.showPuntosRecarga(null)));
        assertEquals(".Oficinas2MapActivity", opened(menu, m -> m.showOficinasGestion(null)));
        assertEquals(".HistorialActivity", opened(menu, m -> m.showMisTarjetas(null)));
        assertEquals(".CompraTitulosActivity", opened(menu, m -> m.comprarTitulos(null)));
    }

    @Test
    public void firstLaunchOffersHelpOnce() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        // The first launch shows the help offer as the latest AlertDialog. Accepting it must close
        // the dialog and start AyudaActivity, whose controller Host.follow returns from the menu.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.ayuda_firsttime_text), shadowOf(offer).getMessage().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.until(() -> !offer.isShowing());
        AyudaActivity help = Host.<AyudaActivity>follow(menu).get();

        ViewPager pager = help.findViewById(R.id.pager);
        // The help pager holds six pages, its page dots are a CirclePageIndicator, and the home
        // button finishes the help screen.
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(help.findViewById(R.id.titles) instanceof CirclePageIndicator);
        help.findViewById(R.id.buttonHome).performClick();
        assertTrue(help.isFinishing());

        // Resetting the shadow clears the latest dialog. A null afterwards therefore proves the
        // second launch offered no help, rather than finding the first launch's dialog.
        ShadowAlertDialog.reset();
        Robolectric.setupActivity(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void settingsStoreTheLayersAndTheLanguageRestartsIntoThePanel() {
        // Estancos is saved as off before the menu is built, so its toggle must start unchecked.
        // toggleGestion, never changed here, reads checked.
        KeyStoreController store = KeyStoreController.getKeyStore(app);
        store.guardarEstancos(false, app);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = controller.get();
        menu.findViewById(R.id.buttonConfiguracion).performClick();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.configuration).getVisibility());
        // The check that eng has a height above zero comes after an always-true Host.until call,
        // not straight after the panel becomes visible.
        Host.until(() -> true);
        assertTrue(menu.findViewById(R.id.eng).getHeight() > 0);
        assertFalse(((ToggleButton) menu.findViewById(R.id.toggleEstancos)).isChecked());
        assertTrue(((ToggleButton) menu.findViewById(R.id.toggleGestion)).isChecked());

        // A single click on toggleCajeros must leave getCajeros false at once, so the toggle
        // writes to the store on each change.
        menu.findViewById(R.id.toggleCajeros).performClick();
        assertFalse(store.getCajeros(app));

        // Choosing Spanish saves "es" and starts a restart intent. The MainActivity built from
        // that intent must reopen on the configuration panel, with the Spanish label bold and the
        // settings button reading "Ajustes".
        menu.findViewById(R.id.spa).performClick();
        assertEquals("es", store.getIdioma(app));
        Intent restart = shadowOf(menu).getNextStartedActivity();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.configuration).getVisibility());
        assertEquals(Typeface.BOLD, ((TextView) restarted.findViewById(R.id.textViewEsp)).getTypeface().getStyle());
        assertEquals("Ajustes", ((TextView) restarted.findViewById(R.id.buttonConfiguracion)).getText().toString());

        // Back from the panel shows the menu. Reopening the panel and picking English saves "en",
        // and the rebuilt screen's title image must come from texto_rojo_en. The home button then
        // hides the panel.
        restarted.onBackPressed();
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.menu).getVisibility());
        restarted.findViewById(R.id.buttonConfiguracion).performClick();
        restarted.findViewById(R.id.eng).performClick();
        MainActivity english = Robolectric.buildActivity(MainActivity.class, shadowOf(restarted).getNextStartedActivity()).setup().get();
        assertEquals("en", store.getIdioma(app));
        assertEquals(R.drawable.texto_rojo_en, shadowOf(((ImageView) english.findViewById(R.id.appTitle)).getDrawable()).getCreatedFromResId());
        english.findViewById(R.id.buttonHome).performClick();
        assertEquals(View.GONE, english.findViewById(R.id.configuration).getVisibility());
    }

    @Test
    public void sectionSpinnerHeaderDoesNothingAndItsItemsOpenTheirSections() {
        // After setup and an always-true Host.until call, no activity has started, so the
        // spinner's first entry, selected on creation, opens nothing. Selecting index 4, the last
        // of the five entries, must open HistorialActivity.
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        Host.until(() -> true);
        assertNull(shadowOf(menu).getNextStartedActivity());
        Spinner sections = menu.findViewById(R.id.spinnerSeccion);
        assertEquals(5, sections.getAdapter().getCount());
        sections.setSelection(4);
        Host.until(() -> true);
        assertEquals(".HistorialActivity", shadowOf(menu).getNextStartedActivity().getComponent().getShortClassName());
    }
}
