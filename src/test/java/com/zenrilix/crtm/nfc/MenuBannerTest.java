package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Alone in its class, so alone in its JVM: every screen's banner rotation runs on in its own timers
 * after its test ends, and all of them advance one shared banner index.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuBannerTest {

    @Test
    public void menuBannerRotatesAndOpensTheShownLink() throws Exception {
        Host.startServers();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity menu = controller.get();
        ImageView banner = menu.findViewById(R.id.banner);
        Host.until(() -> banner.getVisibility() == View.VISIBLE);
        Set<String> links = new HashSet<>();
        for (int shown = 0; shown < 4 && links.size() < 2; shown++) {
            Drawable image = banner.getDrawable();
            banner.performClick();
            links.add(shadowOf(menu.getApplication()).getNextStartedActivity().getDataString());
            Host.until(() -> banner.getDrawable() != image);
        }
        assertEquals(Set.of("http://www.transit-info.example/recargas", "http://www.transit-info.example/oficinas"), links);

        controller.pause().resume();
        controller.pause().resume();
        assertTrue(rotationsAfterTwoChanges(menu) <= 1);

        Host.nfc(true);
        ActivityController<NFCActivity> nfc = Robolectric.buildActivity(NFCActivity.class).setup();
        nfc.pause().resume();
        // The menu's change may be posted and not yet built while this counts.
        assertTrue(rotationsAfterTwoChanges(nfc.get()) <= 2);
    }

    /** Timer threads still alive: one per rotation with a change pending, at most. */
    private static long rotationsAfterTwoChanges(Activity screen) throws InterruptedException {
        ImageView banner = screen.findViewById(R.id.banner);
        for (int change = 0; change < 2; change++) {
            Drawable image = banner.getDrawable();
            Host.until(() -> banner.getDrawable() != image);
        }
        Thread.sleep(300);
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith("Timer-") && thread.isAlive()).count();
    }
}
