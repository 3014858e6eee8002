/*
 * Tests the recharge-point and office maps opened from MainActivity. Each test opens a map screen
 * and reads the markers the screen keeps in its private mMarkers field through ReflectionHelpers.
 * It then drives the type spinner, the search field and the camera. The helpers each wait before
 * returning: open until markers and sponsor views exist, showType until the private filterType
 * changes, and pick until the exact suggestion list appears. Layer settings saved in
 * KeyStoreController before a screen opens, or before a pause and resume, decide which types it
 * shows.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zenrilix.crtm.nfc.controller.KeyStoreController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    /** The phone is near Cibeles, with GPS and network location on. */
    private void locatedAtCibeles() {
        // Both providers are enabled and a GPS last known location is stored, so the map screens
        // have a position from which to pick the nearest point.
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.4190);
        here.setLongitude(-3.6930);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /**
     * Opens MainActivity, runs one menu action and follows the started map. It returns only once
     * the map has at least one marker and the right sponsor container has a child, so callers can
     * read titles and click sponsors straight away.
     */
    private static <T extends Activity> T open(java.util.function.Consumer<MainActivity> button) {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        button.accept(menu);
        T map = Host.<T>follow(menu).get();
        Host.until(() -> markers(map).size() > 0 && ((ViewGroup) map.findViewById(R.id.sponsorContainerRight)).getChildCount() > 0);
        return map;
    }

    private static List<Marker> markers(Activity map) {
        // Each call reads the private field afresh, so it sees whatever list the activity holds
        // after camera moves and type changes.
        return ReflectionHelpers.getField(map, "mMarkers");
    }

    private static List<String> titles(Activity map) {
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(map)) {
            // Each entry has the form "title | snippet", the form used by the expected lists in
            // the tests.
            titles.add(m.getTitle() + " | " + m.getSnippet());
        }
        return titles;
    }

    /**
     * Returns the first marker whose info window is open, or null. Callers chain getTitle on the
     * result, so a missing info window fails them with a NullPointerException.
     */
    private static Marker shownInfoWindow(Activity map) {
        for (Marker m : markers(map)) {
            if (m.isInfoWindowShown()) {
                return m;
            }
        }
        return null;
    }

    /** Types into the search field, waits for the given suggestions and picks the one at index. */
    private static void pick(Activity map, String typed, List<String> suggestions, int index) {
        AutoCompleteTextView search = map.findViewById(R.id.autoCompleteTextViewOficinas);
        search.requestFocus();
        search.setText(typed);
        // Waits until the adapter holds exactly the expected suggestions in the same order. A list
        // that differs in order or size keeps it waiting.
        Host.until(() -> {
            List<Object> shown = new ArrayList<>();
            for (int i = 0; i < search.getAdapter().getCount(); i++) {
                shown.add(search.getAdapter().getItem(i));
            }
            return shown.equals(suggestions);
        });
        // Robolectric's window is never visible, so the field cannot open its drop-down itself.
        search.showDropDown();
        Host.until(search::isPopupShowing);
        // setListSelection followed by performCompletion picks the item at the given index from
        // the open drop-down.
        search.setListSelection(index);
        search.performCompletion();
    }

    /** Chooses that type in the map's type spinner. */
    private static void showType(Activity map, String type) {
        Spinner types = map.findViewById(R.id.spinnerTipos);
        // Selects every position whose item equals type. There is no break, so if items repeat,
        // the last match wins. If nothing matches, nothing is selected and the wait below has no
        // selection to satisfy it.
        for (int i = 0; i < types.getCount(); i++) {
            if (type.equals(types.getItemAtPosition(i))) {
                types.setSelection(i);
            }
        }
        // Waiting for the private filterType to equal the chosen type keeps the callers' next
        // assertions from reading the previous type's markers.
        Host.until(() -> type.equals(ReflectionHelpers.getField(map, "filterType")));
    }

    private static GoogleMap map(Activity activity) {
        // The map belongs to the SupportMapFragment with id map, and the cast requires the
        // activity to be a CRTMFragmentActivity.
        return ((SupportMapFragment) ((CRTMFragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void officesMapShowsOfficesAndSponsorPointsAndFindsTheNearest() {
        locatedAtCibeles();
        Oficinas2MapActivity map = open(m -> m.showOficinasGestion(null));
        // For both types below, the four sponsor points come after the type's own points in the
        // marker list: at positions 2 to 5 after two information points, and at 3 to 6 after three
        // offices.
        List<String> sponsorPoints = List.of(
                "Banco Ejemplo Callao | L-V 8:30-14:00", "Banco Ejemplo Cibeles | L-V 8:30-14:00",
                "Quiosco Ejemplo Tirso de Molina | L-D 7:00-23:00", "Quiosco Ejemplo Bilbao | L-D 7:00-23:00");
        showType(map, "INFORMACION");
        assertEquals(List.of("Punto de información Chamartín | L-D 7:00-22:00",
                "Punto de información Plaza de Castilla | L-V 8:00-20:00"), titles(map).subList(0, 2));
        assertEquals(sponsorPoints, titles(map).subList(2, 6));
        showType(map, "GESTION");
        assertEquals(List.of(
                "Oficina de gestión Sol | L-V 9:00-19:00", "Oficina de gestión Atocha | L-V 9:00-19:00",
                "Oficina de gestión Moncloa | L-V 8:30-14:00"), titles(map).subList(0, 3));
        assertEquals(sponsorPoints, titles(map).subList(3, 7));

        // Typing "Ofi" must suggest the three office names in marker order. Picking index 1 opens
        // Atocha's info window.
        pick(map, "Ofi", List.of("Oficina de gestión Sol", "Oficina de gestión Atocha", "Oficina de gestión Moncloa"), 1);
        assertEquals("Oficina de gestión Atocha", shownInfoWindow(map).getTitle());
        shownInfoWindow(map).hideInfoWindow();

        AutoCompleteTextView search = map.findViewById(R.id.autoCompleteTextViewOficinas);
        // Searching a typed name with searchOficina must open the matching office, put its address
        // in the field and its name in the title view, and move the camera to latitude 40.40958.
        search.setText("Atocha");
        map.searchOficina(null);
        Marker shown = shownInfoWindow(map);
        assertEquals("Oficina de gestión Atocha", shown.getTitle());
        assertEquals("Glorieta de Atocha, 28012 Madrid", search.getText().toString());
        assertEquals("Oficina de gestión Atocha", ((TextView) map.findViewById(R.id.title)).getText().toString());
        assertEquals(40.40958, map(map).getCameraPosition().target.latitude, 1e-6);

        // With the phone near Cibeles, buttonBuscar opens Sol, the office the test name calls the
        // nearest, even though the field still holds Atocha's address.
        map.findViewById(R.id.buttonBuscar).performClick();
        assertEquals("Oficina de gestión Sol", shownInfoWindow(map).getTitle());

        ((ViewGroup) map.findViewById(R.id.sponsorContainerRight)).getChildAt(0).performClick();
        // Clicking the first view in the right sponsor container opens that sponsor point's info
        // window.
        assertEquals("Banco Ejemplo Cibeles", shownInfoWindow(map).getTitle());

        // At zoom 12 the map clears every marker. Back at zoom 15 around the same point, seven
        // markers return, the same count as three offices plus four sponsor points.
        map(map).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.42, -3.70), 12));
        assertTrue(markers(map).isEmpty());
        map(map).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.42, -3.70), 15));
        assertEquals(7, markers(map).size());

        // Even with the markers cleared at zoom 12, buttonBuscar still opens Sol.
        map(map).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.42, -3.70), 12));
        map.findViewById(R.id.buttonBuscar).performClick();
        assertEquals("Oficina de gestión Sol", shownInfoWindow(map).getTitle());
    }

    @Test
    public void rechargeMapFollowsTheLayerSettings() {
        locatedAtCibeles();
        // Estancos is off before the screen opens. After it is saved as on and the screen is
        // paused and resumed, a tobacconist must head the ESTANCO list.
        KeyStoreController.getKeyStore(app).guardarEstancos(false, app);
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.showPuntosRecarga(null);
        ActivityController<Recargas2MapActivity> screen = Host.follow(menu);
        Recargas2MapActivity map = screen.get();
        Host.until(() -> markers(map).size() > 0);
        showType(map, "CAJERO");
        assertEquals(List.of("Cajero Gran Vía | 24 horas", "Cajero Retiro | Calle de Alcalá 95"), titles(map).subList(0, 2));
        assertEquals(6, markers(map).size());
        showType(map, "ESTANCO");
        assertEquals(4, markers(map).size());
        showType(map, "ESTACION");
        assertEquals(List.of("Estación Nuevos Ministerios | 6:00-1:30", "Estación Príncipe Pío | 6:00-1:30"),
                titles(map).subList(0, 2));
        pick(map, "Estac", List.of("Estación Nuevos Ministerios", "Estación Príncipe Pío"), 1);
        assertEquals("Estación Príncipe Pío", shownInfoWindow(map).getTitle());
        shownInfoWindow(map).hideInfoWindow();

        ((AutoCompleteTextView) map.findViewById(R.id.autoCompleteTextViewOficinas)).setText("Nuevos Ministerios");
        map.searchOficina(null);
        assertEquals("Estación Nuevos Ministerios", shownInfoWindow(map).getTitle());

        map(map).animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.42, -3.70), 12));
        // With the markers cleared at zoom 12, searchLaMasProxima still opens Príncipe Pío for the
        // stored location.
        map.searchLaMasProxima(null);
        assertEquals("Estación Príncipe Pío", shownInfoWindow(map).getTitle());

        KeyStoreController.getKeyStore(app).guardarEstancos(true, app);
        // pause then resume lets the screen pick up the new layer setting. The wait on the loading
        // view keeps the type choice from running before the view stops being VISIBLE.
        screen.pause().resume();
        Host.until(() -> map.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        showType(map, "ESTANCO");
        assertEquals("Estanco Lavapiés | L-S 9:00-21:00", titles(map).get(0));
    }

    @Test
    public void officesMapBringsBackAnOfficeTypeSwitchedOnAgain() {
        // Information offices start off and are then saved as on before a pause and resume. The
        // INFORMACION type must then list Chamartín first.
        KeyStoreController.getKeyStore(app).guardarOficinasInformacion(false, app);
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.showOficinasGestion(null);
        ActivityController<Oficinas2MapActivity> screen = Host.follow(menu);
        Oficinas2MapActivity map = screen.get();
        Host.until(() -> markers(map).size() > 0);
        showType(map, "GESTION");
        KeyStoreController.getKeyStore(app).guardarOficinasInformacion(true, app);
        screen.pause().resume();
        Host.until(() -> map.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        showType(map, "INFORMACION");
        assertEquals("Punto de información Chamartín | L-D 7:00-22:00", titles(map).get(0));
    }

    @Test
    public void locationAndLoadingErrorsAreToldApart() throws Exception {
        // This test stores no last known location. With both providers off, the nearest search
        // shows the no-location toast; with GPS on, it shows the loading-location toast.
        Oficinas2MapActivity map = open(m -> m.showOficinasGestion(null));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        map.searchLaMasProxima(null);
        assertEquals(app.getString(R.string.error_sinlocalizacion), Host.lastToast());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        map.searchLaMasProxima(null);
        assertEquals(app.getString(R.string.mapa_cargandolocalizacion), Host.lastToast());

        // A temporary directory holding only places.csv becomes the stubs.data property. Both map
        // screens must then show errorcargaoficinas and no markers. The finally block clears the
        // property so later tests in the same JVM do not read this directory.
        Path noRecords = Files.createTempDirectory("no-records");
        Files.copy(Path.of("stubs/data/places.csv"), noRecords.resolve("places.csv"));
        System.setProperty("stubs.data", noRecords.toString());
        try {
            MainActivity menu = Robolectric.setupActivity(MainActivity.class);
            menu.showPuntosRecarga(null);
            Recargas2MapActivity empty = Host.<Recargas2MapActivity>follow(menu).get();
            Host.until(() -> app.getString(R.string.errorcargaoficinas).equals(Host.lastToast()));
            assertTrue(markers(empty).isEmpty());
            // Without offices the field suggests geocoded addresses; this one's text geocodes to
            // nothing, so the pick finds no place and the text stays.
            List<String> suggested = List.of("Paseo de la Castellana 67, 28046 Madrid");
            pick(empty, "Nuevos", suggested, 0);
            assertEquals(suggested.get(0), ((TextView) empty.findViewById(R.id.autoCompleteTextViewOficinas)).getText().toString());

            // The offices map must behave the same way: it shows the load-error toast, and picking
            // the geocoded suggestion leaves its text in the field.
            menu.showOficinasGestion(null);
            Oficinas2MapActivity noOffices = Host.<Oficinas2MapActivity>follow(menu).get();
            Host.until(() -> app.getString(R.string.errorcargaoficinas).equals(Host.lastToast()));
            pick(noOffices, "Nuevos", suggested, 0);
            assertEquals(suggested.get(0), ((TextView) noOffices.findViewById(R.id.autoCompleteTextViewOficinas)).getText().toString());
        } finally {
            System.clearProperty("stubs.data");
        }
    }
}
