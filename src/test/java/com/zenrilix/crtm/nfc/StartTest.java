package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheServedSplashBannerAndReachesMainActivity() throws Exception {
        Activity front = AppStart.launch();
        assertTrue(front instanceof MainActivity);
        assertArrayEquals(Files.readAllBytes(new File("stubs/data/images/splash.png").toPath()),
                Files.readAllBytes(new File(front.getFilesDir(), "banner.dat").toPath()));
        assertEquals("0", front.getSharedPreferences("SplashActivity", Context.MODE_PRIVATE).getString("max", null));
    }

    @Test
    public void deniedStorageCloses() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        splash.onRequestPermissionsResult(1, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
    }
}
