/*
 * Base activity for the app's screens. It locks portrait orientation, calls
 * LocaleUtils.checkLocale, swaps the title and footer images for English, and relaunches
 * SplashTempActivity when the app returns from the background. Detection rests on static flags
 * that all subclasses share: onStop marks the app as backgrounded and the next onStart consumes
 * the mark.
 */
package com.zenrilix.crtm.nfc;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.widget.ImageView;

import com.zenrilix.crtm.nfc.config.Configuration;
import com.zenrilix.crtm.nfc.utils.LocaleUtils;

public abstract class CRTMFragmentActivity extends FragmentActivity {

    protected static final String TAG = CRTMFragmentActivity.class.getName();
	public static boolean isBackPressed = false;
	public static boolean isAppWentToBg = false;
    public static	boolean isWindowFocused;
	public static boolean isMenuOpened=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleUtils.checkLocale(getApplicationContext());
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

	@Override
	protected void onStart() {
		
		
		
		Log.d(TAG, "onStart isAppWentToBg "+ isAppWentToBg);
		// Runs before super.onStart; the flag is cleared before the splash starts, so only one
		// launch happens per return.
		this.applicationWillEnterForeground();
		super.onStart();
	}

	 private void applicationWillEnterForeground()
	 {
		 
		 
		 if(isAppWentToBg){
			isAppWentToBg=false;
			Intent intent = new Intent(CRTMFragmentActivity.this,SplashTempActivity.class); 
			startActivity(intent);
		 } 
	 }
     
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG, "onStop ");
		
		this.applicationdidenterbackground();
	}

	protected abstract String getTAG2();

	public void applicationdidenterbackground() {
		 
		
	   	    // The app counts as backgrounded only when this window has lost focus and
	   	    // Configuration also reports the app in the background.
	   	    if (!isWindowFocused) {
			if( Configuration.isApplicationBroughtToBackground(getApplicationContext()))
			{
			
			isAppWentToBg=true;
			}
	   	    }
	    }

	@Override
	public void onBackPressed() {
		if(!(this instanceof MainActivity))
		isBackPressed=true;
		Log.d(TAG, "onBackPressed "+ isBackPressed+ getLocalClassName());
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	
		isWindowFocused = hasFocus;
		// A focus loss right after Back is not treated as leaving the app: isWindowFocused is
		// forced true so the following onStop skips the check, and the back flag is consumed.
		if(isBackPressed && !hasFocus) {
			isBackPressed = false;
			isWindowFocused=true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		try
        {
                // Only "en" swaps the images; a layout without appTitle or imageBottom yields a
                // null view, and the exception that follows is swallowed.
                String locale = LocaleUtils.getLocale(getApplicationContext());
                if(locale.equalsIgnoreCase("en"))
                {
                	((ImageView)findViewById(R.id.appTitle)).setImageResource(R.drawable.texto_rojo_en);
                	((ImageView)findViewById(R.id.imageBottom)).setImageResource(R.drawable.logos_abajo_en);
                }
        }
        catch (Exception ex)
        {
        }
	}
	

}
