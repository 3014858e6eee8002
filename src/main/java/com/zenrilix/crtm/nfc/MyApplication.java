/*
 * Creates one Google Analytics tracker and starts an SDK when the process starts, then offers
 * static helpers that send screen views and events and flush them at once. The tracker and
 * GoogleAnalytics instances live in static fields set during onCreate, so every helper needs the
 * Application to have been created first.
 */
package com.zenrilix.crtm.nfc;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zaltetro.bitsdk.ZaltetroBITSDK;

public class MyApplication extends Application {

	// Put your Google Analytics Tracker Id here
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	/**
	 * Category and action strings for events sent through sendAnalyticsEvent.
	 */
	public static final String GA_CATEGORY_SECTION = "SECTION_EVENT";
	public static final String GA_ACTION_SECTION = "use_feature";

    public static final String GA_LABEL_BUTTON_CONSULTA_NFC = "consulta_nfc";
    public static final String GA_LABEL_BUTTON_CONSULTA_WEBSERVICE = "consulta_ws";

	/**
	 * Screen names passed to sendAnalyticsScreenView.
	 */
	public static final String GA_SCREEN_RECARGAS = "Recargas Screen";
	public static final String GA_SCREEN_OFFICE = "Offices Screen";


	private static Tracker mTracker;
	private static GoogleAnalytics mGa;	

	@Override
	public void onCreate() {
		super.onCreate();

		// Initialize analytics provider
		initializeAnalyticsProvider();

        // Zaltetro SDK initialization
        ZaltetroBITSDK.initialize(getApplicationContext());

	}
	
	private void initializeAnalyticsProvider() {
		// Get the GoogleAnalytics singleton
	    mGa = GoogleAnalytics.getInstance(this);
	    mTracker = mGa.newTracker(PROPERTY_ID);
        mTracker.enableAdvertisingIdCollection(true);
	}
	
	public static Tracker getTrackerInstance() {
		return mTracker;
	}
	
	public static GoogleAnalytics getAnalyticsInstance() {
		return mGa;
	}
	
	/**
	 * Pushes queued hits out now instead of waiting for periodic dispatch; both send helpers call
	 * it after each hit.
	 */
	public static void dispatchHits() {
		mGa.dispatchLocalHits();
	}
	
	/**
	 * The screen name stays set on the shared tracker after this call, so later hits carry it too.
	 */
	public static void sendAnalyticsScreenView(String screenName) {
		mTracker.setScreenName(screenName);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		dispatchHits();
	}
	
	public static void sendAnalyticsEvent(String category, String action, String label, Long value) {
		// The value is optional: null builds the event without a value field.
		if ( value != null )
			mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).setValue(value).build());
		else
			mTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());

        dispatchHits();
	}
}
