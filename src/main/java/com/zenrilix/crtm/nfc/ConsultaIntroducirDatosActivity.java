/*
 * Hosts the balance-query screen where the user types a card number, and places
 * FragmentIntroducirNumTarjeta in the container. An optional TarjetaHistorial extra pre-fills the
 * number once its spaces are stripped. It shares the section spinner, Home handling and per-resume
 * banner seen on the other screens. Its view handlers open the payment-method or office-map
 * screens, or show short toasts.
 */
package com.zenrilix.crtm.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrilix.crtm.nfc.banner.BannerTask;
import com.zenrilix.crtm.nfc.controller.NavigationController;

public class ConsultaIntroducirDatosActivity extends CRTMFragmentActivity {
	
	/**
	 * Section ids for cambiarSeccion; only SECCION_INTRODUCIR_DATOS builds a fragment, so the
	 * other two leave the container unchanged.
	 */
	public static final int SECCION_INTRODUCIR_DATOS = 0;
	public static final int SECCION_CARGANDO = 1;
	public static final int SECCION_RESULTADO = 2;
	/**
	 * Card number passed in from history; it stays null when the extra is absent.
	 */
	private String codigoTarjeta=null;

	boolean firstTime=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		setContentView(R.layout.activity_consultarsaldo_condatos);
		
		setUpSections();
		// An intent with no extras makes getExtras return null; the exception is caught and the
		// field stays null, so the fragment opens empty.
		try
		{
		if (getIntent().getExtras().containsKey("TarjetaHistorial")) { 		 
			
			codigoTarjeta = getIntent().getStringExtra("TarjetaHistorial");
		}
		}
		catch (Exception ex)
		{
			
		}
		cambiarSeccion(SECCION_INTRODUCIR_DATOS);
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
		sections.setSelection(0);
		sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				NavigationController.getInstance().navigateTo(position, ConsultaIntroducirDatosActivity.this, sections);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
		});
		
		findViewById(R.id.buttonHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConsultaIntroducirDatosActivity.this.finish();
				// The activity finishes before navigating, so it leaves the back stack whatever
				// destination NavigationController picks.
				NavigationController.getInstance().navigateTo(NavigationController.s_HOME, ConsultaIntroducirDatosActivity.this, sections);
			}
		});
	}
	
	public void showConsultas(View v) {
		Intent intent = new Intent(this, SeleccionMetodoPagoActivity.class);
		startActivity(intent);
	}
	
	public void showOficinasGestion(View v) {
		Intent intent = new Intent(this, Oficinas2MapActivity.class);
		startActivity(intent);
	}
	
	public void showMisTarjetas(View v) {
		Toast.makeText(getApplicationContext(), "Pendiente de diseño", Toast.LENGTH_SHORT).show();
	}
	
	public void comprarTitulos(View v) {
		Toast.makeText(getApplicationContext(), "Para un futuro", Toast.LENGTH_SHORT).show();
	}
	
	private void cambiarSeccion(final int seccion) {
        Fragment newContent = null;
        switch (seccion) {
        case SECCION_INTRODUCIR_DATOS:
        	if(codigoTarjeta!=null)
        	{
        		// Removes every space, not only those at the edges: " 1234 5678 " becomes
        		// "12345678". A null code is passed to the fragment unchanged.
        		codigoTarjeta = codigoTarjeta.trim();
        		codigoTarjeta =codigoTarjeta.replace(" ", "");
        	}
			newContent = FragmentIntroducirNumTarjeta.newInstance(codigoTarjeta);
            break;
        }
            
        if (newContent != null) {
        	// update the main content by replacing fragments
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, newContent);
            // Replacing rather than adding keeps a single fragment in the container.
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }
	}
	
	private void setUpBanner() {
		ImageView banner = (ImageView) findViewById(R.id.banner);
		
		BannerTask t = new BannerTask(banner, getApplicationContext());
		t.execute();
	}
	
	protected String getTAG2() {
        return this.getClass().getName();
    }
}
