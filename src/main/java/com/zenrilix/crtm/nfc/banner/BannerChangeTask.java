/*
 * Shows one downloaded banner image after another in the same ImageView, each step being a new
 * instance of this task. The constructor advances a static index shared by all instances and wraps
 * it at the list size. doInBackground reads that banner's display time. onPostExecute shows the
 * banner's cached file and sets its click to open the link, then callChangeTimer schedules the
 * next instance. A Timer kept in the view's tag links the steps, so a newer chain cancels a step
 * another chain still has pending.
 */
package com.zenrilix.crtm.nfc.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zenrilix.crtm.nfc.model.Banner;
import com.zenrilix.crtm.nfc.ws.BannerResponse;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class BannerChangeTask extends AsyncTask<Void, Void, Void> {

	ImageView banner;

	BannerResponse res;

	// 3 segundos, kept when the banner's own time does not parse
	private int visibleTime = 3000;
	/**
	 * Index of the banner on screen, advanced once by each constructor call.
	 */
	static int indiceBanner = 0;

	private Context mContext;

	@Override
	protected void onPreExecute() {

	}

	public BannerChangeTask(BannerResponse res, ImageView banner, Context context) {
		this.res = res;
		indiceBanner++;
		this.mContext = context;
		this.banner = banner;
		// Advance, then wrap: with 3 banners the index goes 1, 2, 0, 1, and so on.
		if (indiceBanner >= this.res.getBanners().size()) {
			indiceBanner = 0;
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (res != null) {
			if (res.getBanners() == null || res.getBanners().size() < 1) {
				return;
			}

			final Banner b = res.getBanners().get(indiceBanner);
			try {
				// The file name follows the index, so banner 2 comes from bannerMenu2.dat in the
				// app's files directory; a missing file leaves the previous image and click action
				// on screen.
				final String path = mContext.getFilesDir().getAbsolutePath() + "/" + "bannerMenu" + indiceBanner + ".dat";
				File f = new File(path);
				if (f.exists()) {
					Drawable image = Drawable.createFromPath(path);
					banner.setImageDrawable(image);
					banner.setVisibility(View.VISIBLE);
					// Se modifica la accion al clicar sobre el banner
					banner.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							openUrl(b);
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Runs even when the file is missing or failed to load, so the rotation goes on.
			callChangeTimer();
		}
	}

	protected void openUrl(Banner banner) {
		final String url = banner.getLink();
		if (url != null && url.equalsIgnoreCase("") == false) {
			String toOpen = "http://";
			if (url.startsWith("http://") || url.startsWith("https://")) {
				toOpen = url;
			} else {
				toOpen += url;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(toOpen));
			// Lets the view start from a Context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		if (res != null) {
			if (res.getBanners() == null || res.getBanners().size() < 1) {
				return null;
			}
			Banner banner = res.getBanners().get(indiceBanner);
			try {
				// Seconds to milliseconds, e.g. "5" gives 5000. If parsing fails, visibleTime
				// stays 3000.
				visibleTime = Integer.parseInt(banner.getVisibleTime()) * 1000;
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	protected void callChangeTimer() {

		// Built on the thread that runs onPostExecute, so the next task is created and started
		// there.
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		// One rotation per banner view: the change another chain still has pending is cancelled.
		if (banner.getTag() instanceof Timer) {
			((Timer) banner.getTag()).cancel();
		}
		banner.setTag(timer);
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Its one change is posted, so the Timer's thread ends.
				timer.cancel();
				handler.post(new Runnable() {

					public void run() {
						// The rotation stops once its screen is gone.
						if (banner.getWindowToken() == null) {
							return;
						}
						try {
							BannerChangeTask changeTask = new BannerChangeTask(res, banner, mContext);
							changeTask.execute();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}, visibleTime);
	}

}
