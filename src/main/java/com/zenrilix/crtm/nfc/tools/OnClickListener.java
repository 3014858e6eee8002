/*
 * Callback interface that hands over a clicked view together with a Fragment.
 */
package com.zenrilix.crtm.nfc.tools;

import android.support.v4.app.Fragment;
import android.view.View;

public interface OnClickListener {

	public void onClickListener(View v, Fragment fragment);
	
	
}
