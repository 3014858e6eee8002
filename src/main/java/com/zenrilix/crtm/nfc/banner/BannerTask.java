package com.zenrilix.crtm.nfc.banner;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.zenrilix.crtm.nfc.config.Configuration;
import com.zenrilix.crtm.nfc.model.Banner;
import com.zenrilix.crtm.nfc.ws.BannerResponse;
import com.zenrilix.crtm.nfc.ws.WebServicesNFC;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetches the banner list and downloads every image to bannerMenu<i>.dat. It shows the first
 * banner and, with more than one, hands the rotation to BannerChangeTask.
 */
public class BannerTask extends AsyncTask<Void, Void, Void> {

	private Context mContext;

	private ImageView banner;

	// 3 segundos
	public static int visibleTime = 3000;
	/**
	 * Stays 0 in this class, so the first image shown is always bannerMenu0.dat.
	 */
	private int indiceBanner = 0;

	private BannerResponse bannerResponse;

	public BannerTask(ImageView banner, Context context) {
		this.mContext = context;
		this.banner = banner;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onPostExecute(Void result) {

	    if(bannerResponse != null){
				if (bannerResponse.getBanners() == null || bannerResponse.getBanners().size() < 1) {
					return;
				}

				final Banner b = bannerResponse.getBanners().get(0);
				try {
					String path = mContext.getFilesDir().getAbsolutePath() + "/" + "bannerMenu" + indiceBanner + ".dat";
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

				// A single banner stays on screen with no timer.
				if (bannerResponse.getBanners().size() > 1)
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
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {

		// When offline, bannerResponse stays null, so nothing is downloaded or shown.
		if (Configuration.isConnected(mContext)) {
			bannerResponse = WebServicesNFC.getBanner(true);
		}
		if (bannerResponse != null) {
			// Invalid entries are dropped before indexing, so file indices match the list
			// BannerChangeTask cycles through.
			bannerResponse.deleteNotValid();
			indiceBanner = 0;
			if (bannerResponse.getBanners() == null || bannerResponse.getBanners().size() < 1) {
				return null;
			}
			try {
				// Only the first banner's time sets the first interval. A time that does not parse
				// keeps the previous one, and the downloads go on.
				try {
					visibleTime = Integer.parseInt(bannerResponse.getBanners().get(0).getVisibleTime()) * 1000;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

				for (int i = 0; i < bannerResponse.getBanners().size(); i++) {
					Banner b = bannerResponse.getBanners().get(i);
					File currFile;

					String path;
					path = mContext.getFilesDir().getAbsolutePath() + "/" + "bannerMenu" + i + ".dat";
					currFile = new File(path);
					// Removes the old image at this index so it does not stay if the download
					// writes nothing. onPostExecute then skips it through exists().
					if (currFile.exists())
						currFile.delete();
					WebServicesNFC.DownloadFromUrl(b.getUrl(), path);
				}
			} catch (Exception e1) {

				e1.printStackTrace();
			}

		}
		return null;
	}

	protected void callChangeTimer() {

		final Handler handler = new Handler();
		final Timer timer = new Timer();
		// One rotation per banner view: the change an earlier chain still has pending is cancelled.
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
							// Banner 0 is on screen; the constructor advances BannerChangeTask's
							// static index from 0, so the first change shows banner 1.
							BannerChangeTask.indiceBanner = 0;
							BannerChangeTask changeTask = new BannerChangeTask(bannerResponse, banner, mContext);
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
