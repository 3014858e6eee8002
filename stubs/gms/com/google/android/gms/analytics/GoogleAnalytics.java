/*
 * Stand-in for the Google Play services analytics client (the Play services app does this work on
 * a phone). Hits are written to the log under the tag "GoogleAnalytics" instead of being sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** Hits are logged as they are sent, so nothing waits here. */
    public void dispatchLocalHits() {
        Log.d(TAG, "dispatch");
    }
}
