/*
 * Shows a menu for choosing how to check a card: by typing its details or by tapping it over NFC.
 * It also sets up the section spinner and the home button, and starts a banner loader for the
 * banner view. Both ways in need a network connection first. The NFC way also needs the NFC
 * hardware and a present, enabled adapter before it opens NFCActivity. Each failed check shows its
 * own toast instead of opening a screen.
 */
package com.zenrilix.crtm.nfc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrilix.crtm.nfc.banner.BannerTask;
import com.zenrilix.crtm.nfc.config.Configuration;
import com.zenrilix.crtm.nfc.controller.NavigationController;

public class SeleccionMetodoPagoActivity extends CRTMFragmentActivity
{

	private ImageView banner;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seleccion_metodo_pago);
		
		setUpSections();
		setUpBanner();
	}

	private void setUpSections()
	{
		// The spinner lists R.array.secciones_array, and every position chosen is passed to
		// NavigationController together with the spinner.
		final Spinner sections = (Spinner) findViewById(R.id.spinnerSeccion);

		// Create an ArrayAdapter using the string array and a default spinner layout
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.secciones_array, R.layout.spinner_item_top);

		// Specify the layout to use when the list of choices appears
		adapter.setDropDownViewResource(R.layout.spinner_item_top_dropdown);

		// Apply the adapter to the spinner
		sections.setAdapter(adapter);
		// The first entry is selected without animation, before the listener is attached.
		sections.setSelection(0, false);
		
		sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				NavigationController.getInstance().navigateTo(position, SeleccionMetodoPagoActivity.this, sections);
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
				// The home button sends NavigationController's s_HOME position through the same
				// navigation call as the spinner.
				NavigationController.getInstance().navigateTo(NavigationController.s_HOME, SeleccionMetodoPagoActivity.this, sections);
			}
		});
		
	}
	
	public void showConsultas(View view)
	{
		// Starts a new instance of this same screen.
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
	
	public void introducirDatosTarjeta(View view)
	{
		// Manual entry needs a connection; without one, only the navigation error toast is shown.
		if (Configuration.isConnected(getApplicationContext()))
        {
            Intent intent = new Intent(this, ConsultaIntroducirDatosActivity.class);
            startActivity(intent);
        }
        else
        {
            Toast.makeText(getApplicationContext(), R.string.errorconexionnavegacion, Toast.LENGTH_SHORT).show();
        }
	}

	//Helpers según los métodos disponibles
	public void showNFC(View view)
	{
		//Se comprueban los RF disponible
        if(Configuration.isConnected(getApplicationContext()))
        {
            // The checks run in order: connection, NFC hardware, then an adapter that is present
            // and enabled. The first one that fails picks the message: errorconexionnavegacion,
            // nfcerror or nfcdisabled.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) 
            {
            	final NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
            	NfcAdapter adapter = manager.getDefaultAdapter();

                // The adapter can be null even when the feature is reported, so both null and
                // disabled lead to the nfcdisabled toast.
                if (adapter != null && adapter.isEnabled()) 
                {
                    Intent intent = new Intent(this, NFCActivity.class);
                    startActivity(intent);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.nfcdisabled, Toast.LENGTH_SHORT).show();
                }
            }  
            else
            {
                Toast.makeText(getApplicationContext(), R.string.nfcerror, Toast.LENGTH_SHORT).show();
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), R.string.errorconexionnavegacion, Toast.LENGTH_SHORT).show();
        }
	}

	/**
	 * The banner package's BannerTask gets the view and the application context and is started at
	 * once, so the banner loads only when the screen is created.
	 */
	private void setUpBanner()
	{
		banner = (ImageView) findViewById(R.id.banner);
		final BannerTask bannerTask = new BannerTask(banner, getApplicationContext());
		bannerTask.execute();
	}

	@Override
    protected String getTAG2() 
    {
		return this.getClass().getName();
	}

}
