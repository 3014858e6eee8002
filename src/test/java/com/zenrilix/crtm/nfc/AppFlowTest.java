/*
 * Robolectric tests of navigation between the app's screens, run against the stubs.web servers
 * started before each test. They cover the section spinner and home button, the splash shown again
 * after returning from another app, the minimum time a splash banner stays up, and the analytics
 * hits that are logged. Host.follow builds whichever activity was started last, and Host.until
 * idles the main looper until a condition holds.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.startServers();
    }

    @Test
    public void sectionSpinnerAndHomeButtonNavigate() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.showMisTarjetas(null);
        // Follows the activity that showMisTarjetas started, which is HistorialActivity. until(()
        // -> true) returns at once after idling the main looper a single time.
        HistorialActivity history = Host.<HistorialActivity>follow(menu).get();
        Host.until(() -> true);

        ((Spinner) history.findViewById(R.id.spinnerSeccion)).setSelection(2);
        // Choosing item 2 of the section spinner makes the history screen start
        // Oficinas2MapActivity.
        Host.until(() -> true);
        Intent offices = shadowOf(history).getNextStartedActivity();
        assertEquals(Oficinas2MapActivity.class.getName(), offices.getComponent().getClassName());
        Oficinas2MapActivity map = Robolectric.buildActivity(Oficinas2MapActivity.class, offices).setup().get();
        Host.until(() -> true);

        // The home button on the map starts MainActivity and also leaves the history screen that
        // opened the map finishing.
        map.findViewById(R.id.buttonHome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(history.isFinishing());
    }

    @Test
    public void backFromBackgroundShowsTheSplashAgain() {
        ActivityController<SeleccionMetodoPagoActivity> screen = Robolectric.buildActivity(SeleccionMetodoPagoActivity.class).setup();
        // The shadowed task list shows another app's activity on top. Losing focus, pausing and
        // stopping therefore count as going to the background, and restart then starts
        // SplashTempActivity.
        ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
        other.topActivity = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(other));
        screen.get().onWindowFocusChanged(false);
        screen.pause().stop();
        screen.restart();

        Intent splash = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(SplashTempActivity.class.getName(), splash.getComponent().getClassName());
        SplashTempActivity temp = Robolectric.buildActivity(SplashTempActivity.class, splash).setup().get();
        // The banner becomes visible while the splash stays open, and until then keeps advancing
        // the looper clock until the splash finishes by itself.
        Host.until(() -> temp.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        assertFalse(temp.isFinishing());
        Host.until(temp::isFinishing);
    }

    @Test
    public void aBannerThatComesAfterTheWaitStaysASecond() throws Exception {
        // Builds a temporary data folder holding one splash image and a single SPLASH row in
        // banners.csv. The stubs.data property then hands the folder to the servers.
        Path zeroSeconds = Files.createTempDirectory("zero-seconds");
        Files.createDirectory(zeroSeconds.resolve("images"));
        Files.copy(Path.of("stubs/data/images/splash.png"), zeroSeconds.resolve("images/splash.png"));
        Files.writeString(zeroSeconds.resolve("banners.csv"), "SPLASH;NFC;splash.png;IMAGEN;2024-01-01T00:00:00;0;;0\n");
        System.setProperty("stubs.data", zeroSeconds.toString());
        try {
            SplashTempActivity temp = Robolectric.setupActivity(SplashTempActivity.class);
            Host.until(() -> temp.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
            // After 900 ms of looper time the splash must still be open, so a banner shown after
            // the wait keeps it up for about a second even with this row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
            assertFalse(temp.isFinishing());
            Host.until(temp::isFinishing);
        } finally {
            // Clearing the property in finally keeps the temporary folder from reaching later
            // tests.
            System.clearProperty("stubs.data");
        }
    }

    @Test
    public void screenViewsAndEventsReachAnalytics() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.showOficinasGestion(null);
        Host.follow(menu);
        // Hits are checked through the GoogleAnalytics log tag, where each hit appears as its
        // parameter string. &cd carries the screen name of the offices screen, &el the event label
        // and &ev the value 3.
        MyApplication.sendAnalyticsEvent(MyApplication.GA_CATEGORY_SECTION, MyApplication.GA_ACTION_SECTION,
                MyApplication.GA_LABEL_BUTTON_CONSULTA_NFC, 3L);
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            hits.append(item.msg).append('\n');
        }
        assertTrue(hits.toString(), hits.toString().contains("&cd=Offices Screen"));
        assertTrue(hits.toString(), hits.toString().contains("&el=consulta_nfc") && hits.toString().contains("&ev=3"));
    }
}
