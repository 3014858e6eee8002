/*
 * Shows a launch splash screen, asks for storage and then location permission, refreshes the
 * current banner while the cached artwork is on show, and then opens MainActivity. BannerTask does
 * the work: onPreExecute draws the cached banner.dat image, doInBackground queries the banner
 * service and downloads the image once its publish time has come, and onPostExecute shows the
 * result and schedules the switch to the menu. The "max" preference and the static visibleTime
 * carry the choice of view and the display length from one launch to the next. A denied permission
 * ends the activity without starting the task.
 */
package com.zenrilix.crtm.nfc;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class SplashActivity extends Activity {
    /**
     * Set only by LoadDataTask, which opens the menu only once both this and finalizado are true.
     */
    private boolean cargado = false;
    private boolean finalizado = false;

    private ImageView banner;
    private ImageView logo;

    /**
     * Milliseconds the splash stays up, counted from BannerTask construction; static, so a value
     * taken from a banner's visible time in doInBackground also applies to later launches in the
     * same process.
     */
    public static int visibleTime = 500;
    /**
     * When true, onCreate writes the memory class and the heap limit, both in megabytes, into the
     * memory text view.
     */
    public static boolean showMemory = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_splash);

        this.banner = (ImageView) findViewById(R.id.banner);
        this.logo = (ImageView) findViewById(R.id.big_banner);

        if (SplashActivity.showMemory) {
            ActivityManager actManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Bytes to megabytes, e.g. 268435456 / 1024 / 1024 = 256.
            long maxMemory = Runtime.getRuntime().maxMemory() / 1024 / 1024;
            int t = actManager.getMemoryClass();
            ((TextView) findViewById(R.id.memory)).setText(t + " - " + maxMemory);
        }

        LocaleUtils.checkLocale(getApplicationContext());

        // Permissions are asked one at a time: storage with request code 1, then location with
        // code 2. The banner task starts here only when both are already held; otherwise
        // onRequestPermissionsResult carries the chain on.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
        }else{
            BannerTask bannertask = new BannerTask();
            bannertask.execute();
        }

    }

    private class BannerTask extends AsyncTask<Void, Void, Void> {

        /**
         * Banner service reply, left null when the device is offline or the call returns nothing;
         * written in doInBackground and read in onPostExecute.
         */
        private BannerResponse res;
        /**
         * Creation time of the task, the start point for the visibleTime countdown in
         * onPostExecute.
         */
        private Date d = new Date();

        @Override
        protected void onPreExecute() {
            try {
                // The image cached by an earlier launch is shown at once, before any network call,
                // so the splash has artwork even offline.
                String fichero = getFilesDir().getAbsolutePath() + "/banner.dat";
                File bannerFile = new File(fichero);
                if (bannerFile.exists()) {
                    Drawable d = Drawable.createFromPath(fichero);

                    // A stored max of "0", or none at all, selects the small banner view; any
                    // other value selects the large one.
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
            // There are three outcomes. With no reply, this block is skipped and control goes
            // straight to navigation. A reply with no banners deletes the cache and hides both
            // views. A reply with a banner shows the newly downloaded file if its publish time has
            // come.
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

                    if (finalizado) {
                        // The menu opens once visibleTime has passed since the task was built,
                        // without holding the main thread meanwhile.
                        final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        // If more than visibleTime has already passed, the delay is negative and
                        // the Handler runs the post at once; e.g. visibleTime 500 with 120 ms
                        // elapsed gives a 380 ms delay.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                startActivity(intent);
                                finish();
                            }
                        }, visibleTime - (new Date().getTime() - this.d.getTime()));
                    }
                    return;
                } else {
                    // Only the first banner is used, the same one doInBackground downloaded.
                    Banner b = this.res.getBanners().get(0);

                    try {
                        // kk reads hours 1 to 24, and the text is parsed in the device's default
                        // time zone; diff below is publish time minus now, so diff <= 0 means the
                        // banner is already due.
                        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
                        Date resul = new Date();

                        Date fecha = dateFormat.parse(b.getPublishDate());
                        long diff = fecha.getTime() - resul.getTime();

                        if (diff <= 0) {
                            String fichero = getFilesDir().getAbsolutePath() + "/banner.dat";
                            Drawable d = Drawable.createFromPath(fichero);

                            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            // Saved so the next onPreExecute puts the cached image into the same
                            // view before the service answers.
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

            // Reached with no reply, or after a banner was handled, including when parsing threw.
            finalizado = true;

            if (finalizado) {
                // As above: the banner is drawn while the menu waits for visibleTime.
                final Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        startActivity(intent);
                        finish();
                    }
                }, visibleTime - (new Date().getTime() - this.d.getTime()));
            }

        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Without a connection res stays null, and the else branch below only pauses 200 ms.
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
                    // The banner's visible time is in seconds, so "5" becomes 5000 ms; a
                    // non-numeric value throws here, skips the download and keeps the previous
                    // visibleTime.
                    SplashActivity.visibleTime = Integer.parseInt(b.getVisibleTime()) * 1000;

                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss");
                    Date resul = new Date();

                    Date fecha = dateFormat.parse(b.getPublishDate());
                    long diff = fecha.getTime() - resul.getTime();

                    if (diff <= 0) {
                        String fichero = getFilesDir().getAbsolutePath() + "/banner.dat";
                        // Writes to the same banner.dat path that onPreExecute and onPostExecute
                        // read from.
                        WebServicesNFC.DownloadFromUrl(b.getUrl(), fichero);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 answers the storage request and moves on to location if that is still missing;
        // code 2 answers the location request. An empty grantResults, which occurs when a request
        // is interrupted, counts as a denial and finishes the activity.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2);
                    }else{
                        BannerTask bannertask = new BannerTask();
                        bannertask.execute();
                    }
                } else {
                    finish();
                }
                return;
            }
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BannerTask bannertask = new BannerTask();
                    bannertask.execute();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Waits until visibleTime has passed since construction, checking in 200 ms sleeps inside
     * onPostExecute, then opens the menu if finalizado is also set.
     */
    private class LoadDataTask extends AsyncTask<Void, Void, Void> {

        private Date d = new Date();

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(final Void unused) {
            while (new Date().getTime() - this.d.getTime() < visibleTime) {
                try {
                    Thread.sleep(200);
                } catch (Exception e) {
                }
            }
            cargado = true;

            if (cargado && finalizado) {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                finish();
            }

        }

        @Override
        protected Void doInBackground(Void... unused) {
            // Logs the time from construction to the background step.
            Log.i("CTM:Tiempo Total carga", (new Date().getTime() - this.d.getTime()) + " ms");
            return null;
        }
    }

}
