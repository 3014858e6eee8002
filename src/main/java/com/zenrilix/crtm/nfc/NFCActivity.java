/*
 * Shows a screen that waits for a contactless card and shows its balance, and rotates promotional
 * banners above it. onResume turns on NFC foreground dispatch, so a tapped tag comes back to this
 * same instance through onNewIntent. There a ConsultaSaldoTask reads the card, and its listener
 * swaps the one fragment container to the error or the results fragment. estado records which
 * fragment is showing, and onBackPressed uses it to return to home or to close the screen. Each
 * resume also starts BannerTask, which downloads every banner image to a numbered file and shows
 * the first one. When there is more than one banner, BannerChangeTask and callChangeTimer take
 * turns: each image stays for visibleTime, then the next one is shown. indiceBanner and
 * visibleTime carry the rotation's state between those tasks.
 */
package com.zenrilix.crtm.nfc;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zaltetro.bitsdk.dao.Settings;
import com.zaltetro.bitsdk.dao.Tarjeta;
import com.zaltetro.bitsdk.task.ConsultaSaldoTask;
import com.zaltetro.bitsdk.task.listener.IConsultaSaldoListener;
import com.zenrilix.crtm.nfc.config.Configuration;
import com.zenrilix.crtm.nfc.controller.NavigationController;
import com.zenrilix.crtm.nfc.desfire.Desfire;
import com.zenrilix.crtm.nfc.model.Banner;
import com.zenrilix.crtm.nfc.ws.BannerResponse;
import com.zenrilix.crtm.nfc.ws.WebServicesNFC;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.impl.client.DefaultHttpClient;

public class NFCActivity extends CRTMFragmentActivity implements View.OnClickListener
{

	private IsoDep tagFromIntent;
	private PendingIntent pendingIntent;
	private NfcAdapter mNfcAdapter;
	private FragmentHome fHome;

	private FragmentResults fResults;
	private FragmentError fError;

	/**
	 * Values for estado, which names the fragment now in R.id.simple_fragment; onBackPressed and
	 * the fragments' click listeners read and reset it.
	 */
	public static final int HOME = 0;
	public static final int ERROR = 1;
	public static final int RESULTS = 2;

	private int estado = HOME;
	private DefaultHttpClient httpClient;
	private Parcelable mAndroidNfcTag;
	private Intent nIntent;
	private String tdSalePoint = "010000770001";
	private String URL = "http://transit-server.example:39080";
	private AsyncTask task = null;
	private boolean error;
	private boolean errorServer;
	private String command = null;
	private final String ping = "6A";
	private final String more = "AF";

	private ImageView banner;
	private BannerResponse bannerResponse;
	/**
	 * Milliseconds the current banner stays before the next one; it is static, so every instance
	 * shares it, and it is set from a banner's seconds times 1000 (for example "5" gives 5000).
	 */
	public static int visibleTime = 3000;
	private List<String> data;
	/**
	 * Position of the banner on screen, which is also the N of the file bannerMenuN.dat that holds
	 * its image.
	 */
	private int indiceBanner = 0;

	boolean firstTime = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc);

		setUpSections();

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fHome = new FragmentHome();
		fragmentTransaction.replace(R.id.simple_fragment, fHome).commit();

		Desfire.clear();

		// Check for available NFC Adapter
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		// The intent reopens this activity with SINGLE_TOP, so a running instance gets the tag in
		// onNewIntent instead of a new copy being stacked.
		pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);

		banner = (ImageView) findViewById(R.id.banner);
	}

	@Override
	public void onBackPressed()
	{
		// Home closes the screen; from the error or results fragment, back returns to home
		// instead.
		if (estado == HOME)
		{
			finish();
		}
		else if (estado == ERROR)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.simple_fragment, fHome).commit();
			estado = HOME;
			task = null;
		}
		else if (estado == RESULTS)
		{
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.replace(R.id.simple_fragment, fHome).commit();
			estado = HOME;
			task = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mNfcAdapter != null)
		{
			// Android needs foreground dispatch turned off before the activity leaves the
			// foreground; it is turned on again in onResume.
			mNfcAdapter.disableForegroundDispatch(this);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Banners are fetched again on every resume; callChangeTimer cancels any change the
		// earlier rotation still has pending.
		new BannerTask().execute();

		if (mNfcAdapter != null && mNfcAdapter.isEnabled())
		{
			// With null filters and tech lists, every tag is delivered as ACTION_TAG_DISCOVERED,
			// which is the only action onNewIntent handles.
			mNfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
		}
		else
		{
			// Without an adapter, or with NFC off, the screen cannot work: once the dialog is
			// dismissed, by the button or any other way, onDismiss finishes the activity.
			new AlertDialog.Builder(this).setTitle("NFC").setMessage(getResources().getString(R.string.home_nfc))
					.setPositiveButton("OK", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							task = null;
						}
					}).show().setOnDismissListener(new DialogInterface.OnDismissListener()
					{

						@Override
						public void onDismiss(DialogInterface dialog)
						{
							finish();
						}
					});
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction()))
		{
			// The detected indicator stays up until the query's listener hides it.
			fHome.mostrarDetected();

			// This local task hides the field of the same name, which is why the click listeners
			// below clear NFCActivity.this.task.
			ConsultaSaldoTask task = new ConsultaSaldoTask();
			task.setIntentNFC(intent);
			task.setListener(new IConsultaSaldoListener()
			{
				@Override
				public void finalizeConsultaSaldo(Tarjeta tarjeta, List<Settings> settings)
				{
					fHome.ocultarDetected();

					// A screen closed during the query has no fragments left to swap.
					if (getSupportFragmentManager().isDestroyed())
					{
						return;
					}

					FragmentManager fragmentManager;
					FragmentTransaction fragmentTransaction;
					// A null card is shown as a server error, and its retry button goes back to
					// home.
					if (tarjeta == null)
					{
						fError = new FragmentError();
						fError.errorServer = true;
						fError.reintentarClickListener = new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.replace(R.id.simple_fragment, fHome).commit();
								estado = HOME;
								NFCActivity.this.task = null;
							}
						};
						fragmentManager = getSupportFragmentManager();
						fragmentTransaction = fragmentManager.beginTransaction();
						// commitAllowingStateLoss lets the swap go through even when the result
						// arrives after the activity has saved its state.
						fragmentTransaction.replace(R.id.simple_fragment, fError).commitAllowingStateLoss();
						estado = ERROR;
					}
					else
					{
						fResults = new FragmentResults();
						fResults.setTarjeta(tarjeta);
						fResults.salirClickListener = new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								FragmentManager fragmentManager = getSupportFragmentManager();
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.replace(R.id.simple_fragment, fHome).commit();
								estado = HOME;
								NFCActivity.this.task = null;
							}
						};
						fragmentManager = getSupportFragmentManager();
						fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.simple_fragment, fResults).commitAllowingStateLoss();
						estado = RESULTS;
					}
					System.out.println("DONE");
				}
			});
			// On API 11 and above the query runs on the thread pool, so it does not wait behind
			// banner tasks started with execute(), which share one serial executor there.
			this.StartAsyncTaskInParallel(task);

			// Google analytics
			MyApplication.sendAnalyticsEvent(MyApplication.GA_CATEGORY_SECTION, MyApplication.GA_ACTION_SECTION, MyApplication.GA_LABEL_BUTTON_CONSULTA_NFC, null);
		}
	}

	@TargetApi(11)
	private void StartAsyncTaskInParallel(ConsultaSaldoTask task)
	{
		if (Build.VERSION.SDK_INT >= 11)
		{
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else
		{
			task.execute();
		}
	}

	/**
	 * Returns true only when there is an active network that reports itself both connected and
	 * available.
	 */
	public boolean checkConection()
	{
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo == null)
			return false;
		if (!netInfo.isConnected())
			return false;
		if (!netInfo.isAvailable())
			return false;
		return true;
	}

	/**
	 * Schedules one banner change after visibleTime. The Timer thread posts the change through a
	 * Handler created on the calling thread, the main thread when it is called from onPostExecute.
	 * BannerChangeTask then calls this method again, which keeps the loop going.
	 */
	protected void callChangeTimer()
	{
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		// One rotation for the banner: the change an earlier resume's rotation still has pending is
		// cancelled.
		if (banner.getTag() instanceof Timer)
		{
			((Timer) banner.getTag()).cancel();
		}
		// The banner view keeps the pending Timer in its tag, so the next call can cancel it.
		banner.setTag(timer);
		TimerTask doAsynchronousTask = new TimerTask()
		{
			@Override
			public void run()
			{
				// Its one change is posted, so the Timer's thread ends.
				timer.cancel();
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// The rotation stops once the screen is gone.
						if (banner.getWindowToken() == null)
						{
							return;
						}
						try
						{
							BannerChangeTask myBannerTask = new BannerChangeTask();
							myBannerTask.execute();

						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				});
			}
		};
		// run once, after the current banner's visible time
		timer.schedule(doAsynchronousTask, visibleTime);
	}

	@Override
	public void onClick(View view)
	{

	}

	/**
	 * Fills the section spinner from R.array.secciones_array and hands every chosen position to
	 * NavigationController together with the spinner.
	 */
	private void setUpSections()
	{
		final Spinner sections = (Spinner) findViewById(R.id.spinnerSeccion);

		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.secciones_array, R.layout.spinner_item_top);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.spinner_item_top_dropdown);

		// Apply the adapter to the spinner
		sections.setAdapter(adapter);
		sections.setSelection(0);
		
		sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				NavigationController.getInstance().navigateTo(position, NFCActivity.this, sections);
			}
			
			public void onNothingSelected(AdapterView<?> parent) 
			{
				//doNothing
				
			}
		});
		
		final View homeButton = findViewById(R.id.buttonHome);
		homeButton.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View view) 
			{
				NavigationController.getInstance().navigateTo(NavigationController.s_HOME, NFCActivity.this, sections);
			}
		});
		
	}
	
	public void showConsultas(View view)
	{
		// Opens the screen for choosing how to check a card.
		Intent intent = new Intent(this, SeleccionMetodoPagoActivity.class);
		startActivity(intent);
	}
	
	public void showOficinasGestion(View view)
	{
		Intent intent = new Intent(this, Oficinas2MapActivity.class);
		startActivity(intent);
	}
	
	public void showMisTarjetas(View view)
	{
		Toast.makeText(getApplicationContext(), "Pendiente de diseño", Toast.LENGTH_SHORT).show();
	}
	
	public void comprarTitulos(View view)
	{
		Toast.makeText(getApplicationContext(), "Para un futuro", Toast.LENGTH_SHORT).show();
	}

	@Override
    protected String getTAG2() 
    {
		return this.getClass().getName();
	}

	/**
	 * Fetches the banner list only when connected. It drops entries that are not valid, resets the
	 * index, takes the first banner's time and downloads each image in the background. It then
	 * shows the first image and starts the rotation.
	 */
	private class BannerTask extends AsyncTask<Void, Void, Void>
	{
		private BannerResponse res;

		public BannerTask()
		{
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(Void arg)
		{

			if (res != null)
			{
				if (res.getBanners() == null || res.getBanners().size() < 1)
				{
					return;
				}

				Banner b = res.getBanners().get(0);

				Drawable drawable = null;
				try
				{
					// indiceBanner was reset to 0 in doInBackground, so this reads
					// bannerMenu0.dat.
					String destinationPath = getFilesDir().getAbsolutePath() + "/bannerMenu" + indiceBanner + ".dat";
					File fileToDelete = new File(destinationPath);
					// The image is shown only when its file exists; if a download failed, the view
					// stays as it was.
					if (fileToDelete.exists())
					{
						drawable = Drawable.createFromPath(destinationPath);

						banner.setImageDrawable(drawable);
						banner.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				bannerResponse = res;
				// A single banner stays put; only two or more start the timed rotation.
				if (res.getBanners().size() > 1)
				{
					callChangeTimer();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (Configuration.isConnected(getApplicationContext()))
			{
				res = WebServicesNFC.getBanner(true);
			}
			if (res != null)
			{
				res.deleteNotValid();
				indiceBanner = 0;
				if (res.getBanners() == null || res.getBanners().size() < 1)
				{
					return null;
				}

				try
				{
					Banner b = res.getBanners().get(0);
					// Uses the first banner's time. A time that does not parse keeps the previous
					// one, and the downloads below go on.
					try
					{
						// A time that does not parse keeps the previous value, and the downloads
						// below still run.
						visibleTime = Integer.parseInt(b.getVisibleTime()) * 1000;
					}
					catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
					for (int i = 0; i < res.getBanners().size(); i++)
					{
						b = res.getBanners().get(i);
						// Each position has its own file. The old one is deleted first, so an
						// image from an earlier list is not shown at that position if its download
						// fails.
						String destinationPath = getFilesDir().getAbsolutePath() + "/bannerMenu" + i + ".dat";
						File fileToDelete = new File(destinationPath);
						if (fileToDelete.exists())
						{
							fileToDelete.delete();
						}
						WebServicesNFC.DownloadFromUrl(b.getUrl(), destinationPath);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}
	}

	/**
	 * Moves the rotation one banner on. The constructor advances indiceBanner on the thread that
	 * creates the task. doInBackground sets visibleTime from the new banner, and onPostExecute
	 * shows its file and schedules the next change.
	 */
	private class BannerChangeTask extends AsyncTask<Void, Void, Void>
	{
		BannerResponse res;

		public BannerChangeTask()
		{
			// This is the list the last BannerTask saved; the constructor reads its size right
			// away.
			res = bannerResponse;
			indiceBanner++;
			// Se supone que son válidos, ahora lo comprobamos
			if (indiceBanner >= res.getBanners().size())
			{
				indiceBanner = 0;
			}
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onPostExecute(Void arg)
		{

			if (res != null)
			{
				if (res.getBanners() == null || res.getBanners().size() < 1)
				{
					return;
				}

				Banner b = res.getBanners().get(indiceBanner);

				Drawable drawable = null;
				try
				{
					String destinationPath = getFilesDir().getAbsolutePath() + "/bannerMenu" + indiceBanner + ".dat";
					File fileToDelete = new File(destinationPath);
					if (fileToDelete.exists())
					{
						drawable = Drawable.createFromPath(destinationPath);

						banner.setImageDrawable(drawable);
						banner.setVisibility(View.VISIBLE);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				// The next change is scheduled even when the image file is missing; the loop only
				// stops when callChangeTimer finds the view detached from its window.
				callChangeTimer();
			}

		}

		@Override
		protected Void doInBackground(Void... params)
		{
			if (res != null)
			{
				if (res.getBanners() == null || res.getBanners().size() < 1)
				{
					return null;
				}
				Banner b = res.getBanners().get(indiceBanner);
				try
				{
					// The banner now showing sets how long it stays; on a parse error the previous
					// time is kept.
					visibleTime = Integer.parseInt(b.getVisibleTime()) * 1000;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			return null;
		}
	}

}
