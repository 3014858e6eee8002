/*
 * Shows the title-purchase selection screen with the shared section spinner, a Home button and a
 * banner. Spinner choices and Home both go through NavigationController. showNFC moves to the NFC
 * screen and closes this one, while noDisponible only shows a short toast.
 */
package com.zenrilix.crtm.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrilix.crtm.nfc.banner.BannerTask;
import com.zenrilix.crtm.nfc.controller.NavigationController;

public class CompraTitulosActivity extends CRTMFragmentActivity {
	
	private ImageView banner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.activity_compratitulos_seleccion);
		
		setUpSections();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setUpBanner();
	}
	
	private void setUpSections() {
		final Spinner sections = (Spinner) findViewById(R.id.spinnerSeccion);
		ArrayAdapter<CharSequence> sectionAdapter = ArrayAdapter.createFromResource(this, R.array.secciones_array, R.layout.spinner_item_top);
		sectionAdapter.setDropDownViewResource(R.layout.spinner_item_top_dropdown);
		sections.setAdapter(sectionAdapter);
		// Selects the first section without animation before the listener is attached.
		sections.setSelection(0, false);
		sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner position goes straight to navigateTo. Home passes s_HOME instead of a
				// position.
				NavigationController.getInstance().navigateTo(position, CompraTitulosActivity.this, sections);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		findViewById(R.id.buttonHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Home hands this activity and the spinner to NavigationController without
				// finishing first.
				NavigationController.getInstance().navigateTo(NavigationController.s_HOME, CompraTitulosActivity.this, sections);
			}
		});
	}
	
	public void showNFC(View v) {
		Intent intent = new Intent(this, NFCActivity.class);
		startActivity(intent);
		
		// Finishing removes this screen from the back stack, so Back from the NFC screen does not
		// return here.
		finish();
	}
	
	public void noDisponible(View v) {
		Toast.makeText(getApplicationContext(), "No disponible.", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Called from onResume, so a new BannerTask starts each time the screen returns to the
	 * foreground, always targeting the same ImageView.
	 */
	private void setUpBanner() {
		banner = (ImageView) findViewById(R.id.banner);
		
		BannerTask t = new BannerTask(banner, getApplicationContext());
		t.execute();
	}
	
	protected String getTAG2() {
        return this.getClass().getName();
    }
}
