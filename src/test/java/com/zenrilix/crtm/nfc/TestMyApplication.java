package com.zenrilix.crtm.nfc;

import com.zaltetro.bitsdk.ZaltetroBITSDK;
import com.zenrilix.crtm.nfc.banner.BannerChangeTask;
import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.controller.KeyStoreController;
import com.zenrilix.crtm.nfc.controller.NavigationController;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric creates this in place of MyApplication for every test (the Test* naming rule). All
 * tests share one JVM, so the process-wide singletons a phone would start fresh are reset first.
 */
public class TestMyApplication extends MyApplication {

    @Override
    public void onCreate() {
        ReflectionHelpers.setStaticField(ZaltetroBITSDK.class, "instance", null);
        ReflectionHelpers.setStaticField(KeyStoreController.class, "singleton", null);
        ReflectionHelpers.setStaticField(NavigationController.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(DataController.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(MainActivity.class, "fromConfig", false);
        ReflectionHelpers.setStaticField(BannerChangeTask.class, "indiceBanner", 0);
        CRTMFragmentActivity.isAppWentToBg = false;
        CRTMFragmentActivity.isBackPressed = false;
        super.onCreate();
    }
}
