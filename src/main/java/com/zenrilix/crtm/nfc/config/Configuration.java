package com.zenrilix.crtm.nfc.config;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.List;

public class Configuration {

	/**
	 * True only when Wi-Fi or mobile data is connected. Any other network type counts as
	 * disconnected, and so does a type the device does not have.
	 */
	public static Boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mInternetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((netInfo != null && netInfo.isConnected()) || (mInternetInfo != null && mInternetInfo.isConnected())) {
			return true;
		}
		return false;
	}

	/**
	 * Determines if application in background
	 * 
	 * @param context
	 * @return true if another application is running (or background application is running) over the app
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the top task. True when it belongs to another package, false when no task
		// is returned.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	public static boolean hasLocationServices (final Context context){
		boolean gps_enabled = false;
		boolean network_enabled = false;
		
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

	    // Each provider is checked on its own. An exception from one counts as disabled without
	    // hiding the other result.
	    try{
	    	gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    } catch(Exception ex){}

	    try{
	    	network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    } catch(Exception ex){}
	    
	    return gps_enabled || network_enabled;
	}
}
