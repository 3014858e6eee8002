/*
 * Tests app start. Launching through AppStart must end on MainActivity, with the served splash
 * image stored as banner.dat and "0" saved under max in SplashActivity's preferences. With
 * permissions granted, the splash shows its banner, starts MainActivity only after three seconds
 * of main-looper time and finishes. A refused storage permission finishes the splash.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheServedSplashBannerAndReachesMainActivity() throws Exception {
        Activity front = AppStart.launch();
        assertTrue(front instanceof MainActivity);
        // The stored banner must match stubs/data/images/splash.png byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/images/splash.png").toPath()),
                Files.readAllBytes(new File(front.getFilesDir(), "banner.dat").toPath()));
        assertEquals("0", front.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE).getString("max", null));
    }

    @Test
    public void theSplashBannerIsDrawnWhileItWaitsItsVisibleTime() throws Exception {
        Host.startServers();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Host.until(() -> splash.findViewById(R.id.banner).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Nothing starts until the main looper's clock advances three seconds; then MainActivity
        // starts and the splash finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedStorageCloses() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With no permissions granted, the splash first asks for write storage. Answering that
        // request with a denial under request code 1 finishes it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        splash.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }
}
