/*
 * Robolectric tests of the controllers' rules: the card history kept through DataController and
 * KeyStoreController, the stored defaults, switching the app language, and how
 * NavigationController routes between screens. Each test gets fresh controller singletons because
 * TestMyApplication clears them before the application starts. The navigation test builds real
 * activities with Robolectric and reads the intents they start through their shadows.
 */
package com.zenrilix.crtm.nfc.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Spinner;

import com.zenrilix.crtm.nfc.ConsultaIntroducirDatosActivity;
import com.zenrilix.crtm.nfc.HistorialActivity;
import com.zenrilix.crtm.nfc.MainActivity;
import com.zenrilix.crtm.nfc.NFCActivity;
import com.zenrilix.crtm.nfc.Recargas2MapActivity;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;
import com.zenrilix.crtm.nfc.utils.LocaleUtils;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ControllerRulesTest {

    /**
     * A field initializer, so it runs again for each test method and always holds the application
     * of the current test.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Only the number and the zones are set; every other field keeps its default, so the history
     * test can check that the last-use time is filled in by the controller.
     */
    private static TarjetaHistorial card(String number, String zonas) {
        TarjetaHistorial card = new TarjetaHistorial();
        card.setNumeroTarjeta(number);
        card.setZonas(zonas);
        return card;
    }

    @Test
    public void addCardToHistoryMovesAKnownCardToTheEndKeepingItsZones() {
        DataController dc = DataController.getInstance();
        assertTrue(dc.addCardToHistory(card("AAA", "Card 1"), app));
        assertTrue(dc.addCardToHistory(card("BBB", "Card 2"), app));
        // "aaa" matches the stored "AAA" regardless of case, so the add reports false. The
        // expected outcome is the entry moved to the end with the new spelling but the old zones,
        // "Card 1" and not "Card 3".
        assertFalse(dc.addCardToHistory(card("aaa", "Card 3"), app));

        List<TarjetaHistorial> history = KeyStoreController.getKeyStore(app).loadHistorial(app);
        assertEquals(2, history.size());
        assertEquals("BBB", history.get(0).getNumeroTarjeta());
        assertEquals("aaa", history.get(1).getNumeroTarjeta());
        assertEquals("Card 1", history.get(1).getZonas());
        assertTrue(history.get(1).getUltimoUso() > 0);
    }

    @Test
    public void keyStoreDefaultsAndShrinkingHistory() {
        KeyStoreController store = KeyStoreController.getKeyStore(app);
        // On a fresh store the first-time flag and every map filter read true, and the language
        // falls back to the device's.
        assertTrue(store.isFirstTime(app) && store.getOficinasGestion(app) && store.getOficinasInformacion(app)
                && store.getEstacionesMetro(app) && store.getEstancos(app) && store.getCajeros(app));
        assertEquals(Locale.getDefault().getLanguage(), store.getIdioma(app));
        store.guardarCajeros(false, app);
        assertFalse(store.getCajeros(app));

        store.saveHistorial(List.of(card("1", "a"), card("2", "b")), app);
        // Saving a one-card list after a two-card list must replace the history entirely, so only
        // "c" remains and no stale entry is left over.
        store.saveHistorial(List.of(card("3", "c")), app);
        List<TarjetaHistorial> history = store.loadHistorial(app);
        assertEquals(1, history.size());
        assertEquals("c", history.get(0).getZonas());
    }

    @Test
    public void checkLocaleAppliesTheStoredLanguage() {
        LocaleUtils.changeLocale("es", app);
        assertEquals("es", app.getResources().getConfiguration().locale.getLanguage());
        // The first section title follows the language set by changeLocale, which shows the
        // resources were reloaded and not just the locale field.
        assertEquals("Consulta de saldo", app.getResources().getStringArray(com.zenrilix.crtm.nfc.R.array.secciones_array)[0]);
        LocaleUtils.changeLocale("en", app);
        assertEquals("Check balance", app.getResources().getStringArray(com.zenrilix.crtm.nfc.R.array.secciones_array)[0]);
    }

    @Test
    public void navigationIgnoresTheCurrentScreenAndFinishesTheOnesLeftBehind() {
        NavigationController nav = NavigationController.getInstance();
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        NFCActivity nfc = Robolectric.setupActivity(NFCActivity.class);
        ConsultaIntroducirDatosActivity query = Robolectric.setupActivity(ConsultaIntroducirDatosActivity.class);
        // Takes out any intent NFCActivity started while it was being set up, so the later null
        // check sees only intents caused by navigation.
        shadowOf(nfc).getNextStartedActivity();

        // Asking for the section already on screen, including from the query screen with its
        // spinner, and asking for an unknown section such as 42, are all expected to start
        // nothing.
        nav.navigateTo(NavigationController.s_CONSULTA_DE_SALDO, nfc, null);
        nav.navigateTo(NavigationController.s_CONSULTA_DE_SALDO, query, (Spinner) query.findViewById(com.zenrilix.crtm.nfc.R.id.spinnerSeccion));
        nav.navigateTo(NavigationController.s_MIS_TARJETAS, Robolectric.setupActivity(HistorialActivity.class), null);
        nav.navigateTo(42, nfc, null);
        assertNull(shadowOf(nfc).getNextStartedActivity());

        nav.navigateTo(NavigationController.s_PUNTOS_RECARGA, menu, null);
        nav.navigateTo(NavigationController.s_MIS_TARJETAS, nfc, null);
        Intent started = shadowOf(nfc).getNextStartedActivity();
        assertEquals(HistorialActivity.class.getName(), started.getComponent().getClassName());
        // The history screen is started with FLAG_ACTIVITY_NEW_TASK, and the menu that opened the
        // recharge map is not finished.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(menu.isFinishing());
        assertEquals(Recargas2MapActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        // Going home from the query screen finishes NFCActivity, which was left behind, and drops
        // it from the controller's list, while MainActivity stays open.
        nav.navigateTo(NavigationController.s_HOME, query, null);
        assertTrue(nfc.isFinishing());
        assertFalse(menu.isFinishing());
        assertFalse(nav.activities.contains(nfc));
    }
}
