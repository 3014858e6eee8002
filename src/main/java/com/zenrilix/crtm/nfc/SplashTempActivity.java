/*
 * Shows the banner splash over the current screen and then finishes itself instead of opening
 * MainActivity, so control returns to whatever started it. BannerTask refreshes and displays the
 * banner in the same way as the launch splash, while LoadDataTask only times the display. Each
 * task sets its own flag (finalizado or cargado) after its delay, and whichever sets the second
 * flag finishes the activity. canBeShown is cleared while the activity is resumed and set again
 * once it stops. The cached image and its "max" view choice live in banner.dat and in this
 * activity's own preferences.
 */
package com.zenrilix.crtm.nfc;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilix.crtm.nfc.config.Configuration;
import com.zenrilix.crtm.nfc.model.Banner;
import com.zenrilix.crtm.nfc.utils.LocaleUtils;
import com.zenrilix.crtm.nfc.ws.BannerResponse;
import com.zenrilix.crtm.nfc.ws.WebServicesNFC;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SplashTempActivity extends Activity {
    private boolean cargado = false;
    private boolean finalizado = false;

    private ImageView banner;
    private ImageView logo;

    /**
     * Static flag that is true except between onResume and onStop, that is, whenever this splash
     * is not in the foreground.
     */
    public static boolean canBeShown = true;

    /**
     * Default display length in milliseconds; it is replaced by a banner's visible time once a
     * reply carries one, and because it is static, later showings keep that value.
     */
    public static int visibleTime = 3000;
    public static boolean showMemory = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_splash);

        this.banner = (ImageView) findViewById(R.id.banner);
        this.logo = (ImageView) findViewById(R.id.big_banner);

        if (SplashTempActivity.showMemory) {
            ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
            int t = actManager.getMemoryClass();
            ((TextView) findViewById(R.id.memory)).setText(t + " - " + maxMemory);
        }

        LocaleUtils.checkLocale(getApplicationContext());

        // Both tasks start here with no permission check, and the activity ends only after both
        // have set their flags.
        BannerTask bannertask = new BannerTask();
        bannertask.execute();

        LoadDataTask loadDataTask = new LoadDataTask();
        loadDataTask.execute();
    }

    @Override
    protected void onStop() {
        canBeShown = true;
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        canBeShown = false;
    }

    private class BannerTask extends AsyncTask<Void, Void, Void> {

        /**
         * Null when offline or when the service returns nothing.
         */
        private BannerResponse res;

        @Override
        protected void onPreExecute() {
            try {
                String fichero = getFilesDir().getAbsolutePath() + "/banner.dat";
                File bannerFile = new File(fichero);
                if (bannerFile.exists()) {
                    Drawable d = Drawable.createFromPath(fichero);

                    // "0" or an unset value picks the small banner view. getPreferences is per
                    // activity, so this value is kept apart from the launch splash's.
                    if (getPreferences(Context.MODE_PRIVATE).getString("max", "0").equals("0")) {
                        banner.setImageDrawable(d);
                        banner.setVisibility(View.VISIBLE);
                    } else {
                        logo.setImageDrawable(d);
                        logo.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // With no reply, control falls through to the one-second post. An empty banner list
            // deletes the cache, hides both views and sets finalizado at once. A due banner is
            // shown and then kept up.
            if (this.res != null) {
                if (this.res.getBanners() == null || this.res.getBanners().size() < 1) {
                    String fichero = getFilesDir().getAbsolutePath() + "/banner.dat";
                    File bannerFile = new File(fichero);

                    if (bannerFile.exists()) {
                        bannerFile.delete();
                    }

                    banner.setVisibility(View.INVISIBLE);
                    logo.setVisibility(View.INVISIBLE);
                    finalizado = true;

                    // If LoadDataTask has already finished, the activity ends now; otherwise that
                    // task's later post ends it.
                    if (cargado && finalizado) {
                        finish();
                    }
                    return;
                } else {
                    Banner b = this.res.getBanners().get(0);

                    try {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
                        Date resul = new Date();

                        // diff <= 0 means the publish time is now or past, the same test
                        // doInBackground used before downloading.
                        Date fecha = dateFormat.parse(b.getPublishDate());
                        long diff = fecha.getTime() - resul.getTime();

                        if (diff <= 0) {
                            String fichero = getFilesDir().getAbsolutePath() + "/banner.dat";
                            Drawable d = Drawable.createFromPath(fichero);

                            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Remembered so the next onPreExecute puts the cached image into the
                            // same view.
                            editor.putString("max", this.res.getMax());
                            editor.commit();

                            if (this.res.getMax().equals("0")) {
                                banner.setImageDrawable(d);
                                banner.setVisibility(View.VISIBLE);
                                logo.setVisibility(View.GONE);
                            } else {
                                logo.setImageDrawable(d);
                                logo.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Keeps a newly shown banner on screen for at least a second when the load task
            // has already finished, without holding the main thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    finalizado = true;

                    if (cargado && finalizado) {
                        finish();
                    }
                }
            }, 1000);

        }

        @Override
        protected Void doInBackground(Void... unused) {
            if (Configuration.isConnected(getApplicationContext())) {
                this.res = WebServicesNFC.getBanner(false);
            }

            if (this.res != null) {

                // Si no hay banners activos no hay nada que descargar
                if (this.res.getBanners() == null || this.res.getBanners().size() < 1) {
                    return null;
                }

                Banner b = this.res.getBanners().get(0);

                try {
                    // Seconds to milliseconds, e.g. "3" gives 3000; a parse failure skips the
                    // download and leaves visibleTime unchanged.
                    SplashTempActivity.visibleTime = Integer.parseInt(b.getVisibleTime()) * 1000;

                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
                    Date resul = new Date();

                    Date fecha = dateFormat.parse(b.getPublishDate());
                    long diff = fecha.getTime() - resul.getTime();

                    if (diff <= 0) {
                        String fichero = getFilesDir().getAbsolutePath() + "/banner.dat";
                        WebServicesNFC.DownloadFromUrl(b.getUrl(), fichero);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                try {
                    // One-second pause when there is no reply, so the splash is still seen
                    // briefly.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private Date d = new Date();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Void unused) {
            // Waits out visibleTime since the task was built without holding the main thread, then
            // reads the banner task's flag.
            new Handler().postDelayed(new Runnable() {
                // e.g. visibleTime 3000 with 150 ms already elapsed posts this with a 2850 ms
                // delay; a negative delay runs it at once.
                public void run() {
                    cargado = true;

                    if (cargado && finalizado) {
                        finish();
                    }
                }
            }, visibleTime - (new Date().getTime() - this.d.getTime()));

        }

        @Override
        protected Void doInBackground(Void... unused) {
            Log.i("CTM:Tiempo Total carga", (new Date().getTime() - this.d.getTime()) + " ms");
            return null;
        }
    }
}
