package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.start.AppStart;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainActivity() throws Exception {
        Activity front = AppStart.launch();
        assertTrue(front instanceof MainActivity);
    }
}
