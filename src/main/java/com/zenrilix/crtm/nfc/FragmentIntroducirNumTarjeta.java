/*
 * Card number entry form: the user picks a prefix from a spinner and types a 10-digit number, and
 * continuar joins the two and replaces the container with FragmentConsultaSaldoTarjetaCargando.
 * Created through newInstance with a stored card, the form is prefilled and submitted at once.
 * Through newInstanceFromError it is only prefilled, so a failed query does not resubmit by
 * itself. It also shows an information dialog and English images when the locale is "en".
 */
package com.zenrilix.crtm.nfc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrilix.crtm.nfc.utils.LocaleUtils;

public class FragmentIntroducirNumTarjeta extends Fragment implements OnClickListener{
	
	EditText numeroTarjeta;
	Spinner prefijo;
	Button continuar;
	/**
	 * FragmentError reads the card number for retrying under this key.
	 */
	public static final String KEY_TARJETA = "KEY_TARJETA";
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	         
	    View view = inflater.inflate(R.layout.fragment_introducirnumerotarjeta, container, false);
	        
	    numeroTarjeta = (EditText)view.findViewById(R.id.numeroTarjeta);
		continuar = (Button)view.findViewById(R.id.continuar);
		continuar.setOnClickListener(this);
		
		prefijo = (Spinner)view.findViewById(R.id.spinnerPrefijo);
		
		ArrayAdapter<CharSequence> adapterPrefijo = ArrayAdapter.createFromResource(getActivity().getApplicationContext(), R.array.prefijo_tarjetas, R.layout.spinner_item);		 
		adapterPrefijo.setDropDownViewResource(R.layout.spinner_item);
		prefijo.setAdapter(adapterPrefijo);
		
		
		try{
		Bundle b = getArguments();
		// With no arguments, b is null and the NullPointerException is caught, leaving the form
		// empty.
		if(b.containsKey("TarjetaHistorial")){
			 
			String tarjeta = getArguments().getString("TarjetaHistorial");	
			
			// Los 10 últimos dígitos son el número y los 3 anteriores el prefijo
			String prefijoTarjeta = tarjeta.substring(tarjeta.length()-10-3, tarjeta.length()-10);
			// For "0011234567890" the prefix is "001" and the number "1234567890". A value shorter
			// than 13 characters throws at the prefix substring before anything is filled, and the
			// catch leaves the form empty.
			String num = tarjeta.substring(tarjeta.length()-10, tarjeta.length());
			numeroTarjeta.setText(num);
			// Falls back to index 0 when no spinner item matches the prefix, ignoring case.
			int seleccion=0;
			CharSequence[] items = getResources().getTextArray(R.array.prefijo_tarjetas);
			for(int i=0; i<items.length;i++){
				if(items[i].toString().equalsIgnoreCase(prefijoTarjeta)){
					seleccion = i;
					break;
				}
			}
			
			prefijo.setSelection(seleccion);
			// error_server true comes from newInstanceFromError and only prefills. Any other case
			// submits right away, from inside onCreateView, before the view is returned.
			if(b.containsKey("error_server") && b.getBoolean("error_server")==true){				
				
			}else{
				onClick(continuar);
			}
		}
		
		}catch(Exception e){}
		
		// The "Aceptar" handler is empty; AlertDialog dismisses itself when a button is pressed.
		OnClickListener listener = new OnClickListener(){
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()); 		  
				builder.setMessage(R.string.popup_importante)       
					   .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					   public void onClick(DialogInterface dialog, int id) {
						  
				       }
				   })
				
				   .setTitle(R.string.informacionimportante);				
				
				AlertDialog dialog = builder.create();
				dialog.show();
	
			}
		};
			
		view.findViewById(R.id.buttonCondiciones).setOnClickListener(listener);
		
		
		  try {
	        	String locale=LocaleUtils.getLocale(getActivity().getApplicationContext());
	        	
	        	if(locale.equalsIgnoreCase("en"))
	        	{
		    	  ImageView img = (ImageView) view.findViewById(R.id.appTitle);
		    	  img.setImageResource(R.drawable.texto_rojo_en);
	        	}
	        	
	        } catch (Exception ex) {}
	       
	        try {
	        	String locale=LocaleUtils.getLocale(getActivity().getApplicationContext());
	        	
	        	if(locale.equalsIgnoreCase("en"))
	        	{
		    		ImageView img = (ImageView) view.findViewById(R.id.imageBottom);
		    		img.setImageResource(R.drawable.logos_abajo_en);  
	        	}        	
	        	
	        } catch (Exception ex) {}
	        
	    return view;		      
				
	}
	
	@Override
	public void onResume() {
		super.onResume();
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(numeroTarjeta.getWindowToken(), 0);
		imm.hideSoftInputFromWindow(numeroTarjeta.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * A null tarjetaHistorial gives a fragment with no arguments and an empty form. error_server
	 * false makes onCreateView submit the stored card at once.
	 */
	public static Fragment newInstance(String tarjetaHistorial){
		FragmentIntroducirNumTarjeta fragment =  new FragmentIntroducirNumTarjeta();
		
		if(tarjetaHistorial!=null){ 
			Bundle b = new Bundle();
			b.putString("TarjetaHistorial", tarjetaHistorial);
			b.putBoolean("error_server", false);
			fragment.setArguments(b);
		}
		
		return fragment;
	}
	
	/**
	 * Same as newInstance, but error_server true keeps the form from submitting by itself.
	 */
	public static Fragment newInstanceFromError(String tarjetaHistorial){
		FragmentIntroducirNumTarjeta fragment =  new FragmentIntroducirNumTarjeta();
		
		if(tarjetaHistorial!=null){ 
			Bundle b = new Bundle();
			b.putString("TarjetaHistorial", tarjetaHistorial);
			b.putBoolean("error_server", true);
			fragment.setArguments(b);
		}
		
		return fragment;
	}
	
	public void onClick(View v) {
		
		if(v == continuar){
			
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(numeroTarjeta.getWindowToken(), 0);
			
			// The selected spinner text becomes the start of the card string.
			String tarjeta = prefijo.getSelectedItem().toString();
			
			// The prefix is validated before the length, so only the first problem is reported.
			// The length check counts characters, not digits.
			if(tarjeta.equalsIgnoreCase("---")){
				Toast.makeText(getActivity(), R.string.errorcodigotarjeta, Toast.LENGTH_SHORT).show();				
				
				return;
			}else if (numeroTarjeta.getText().toString().length()!= 10){
				Toast.makeText(getActivity(), "Debe introducir un número de 10 dígitos", Toast.LENGTH_SHORT).show();				
				return;
			}

			// For example "001" + "1234567890" gives "0011234567890". When the prefix item has
			// three characters, this matches the layout that onCreateView splits stored cards by.
			tarjeta +=numeroTarjeta.getText().toString();
             
			Fragment fragment = FragmentConsultaSaldoTarjetaCargando.newInstance(tarjeta);
			
			if (fragment!=null) {
			
				FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();	
				transaction.replace(R.id.container, fragment);
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				transaction.commit();
		        
			} 	
		}	
	}
}
