/*
 * Shows an error screen with a retry button, choosing its message from the errorServer field and
 * the arguments bundle, and using English title and footer images when the locale is "en". A card
 * number passed under FragmentIntroducirNumTarjeta.KEY_TARJETA is kept for retrying. On retry, an
 * assigned reintentarClickListener takes over; otherwise the card entry form is rebuilt through
 * newInstanceFromError and replaces the container.
 */
package com.zenrilix.crtm.nfc;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenrilix.crtm.nfc.model.SS_prepagoConsultaSaldo;
import com.zenrilix.crtm.nfc.utils.LocaleUtils;

public class FragmentError extends Fragment implements OnClickListener{
	
	private Context ctx;
	public static final String ERROR_SERVER = "error_server";
	public static final String ERROR_TARJETA = "error_tarjeta";
	private View b_reintentar;
	/**
	 * Must be set before onViewCreated runs, because that is the only place it is read.
	 */
	public boolean errorServer =false;
	/**
	 * Overwritten from the ERROR_SERVER or ERROR_TARJETA boolean argument when either key is
	 * present.
	 */
	public boolean tarjeta =true;
	private String numTarjeta;
	SS_prepagoConsultaSaldo titulo;
	/**
	 * When non-null, it fully replaces the default retry navigation in onClick.
	 */
	public OnClickListener reintentarClickListener;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
	         
	    View rootView = inflater.inflate(R.layout.fragment_error, container, false);	    
	    
        // Any failure, such as no attached activity or a missing view, is swallowed, and the
        // default images stay.
        try {
        	String locale=LocaleUtils.getLocale(getActivity().getApplicationContext());
        	
        	if(locale.equalsIgnoreCase("en"))
        	{
        		ImageView img = (ImageView) rootView.findViewById(R.id.appTitle);
        		img.setImageResource(R.drawable.texto_rojo_en);  
        	}       
        	
        } catch (Exception ex) {}
       
        try {
        	String locale=LocaleUtils.getLocale(getActivity().getApplicationContext());
        	
        	if(locale.equalsIgnoreCase("en"))
        	{
        		ImageView img = (ImageView) rootView.findViewById(R.id.imageBottom);
        		img.setImageResource(R.drawable.logos_abajo_en);  
        	}        	
        	
        } catch (Exception ex) {}
        
	    return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ctx = getActivity();
				
		TextView errorMsg = (TextView) view.findViewById(R.id.error_text);
		
		// The errorServer text is set first, so an argument handled below can overwrite it.
		if(errorServer){
			errorMsg.setText(ctx.getString(R.string.error_server));
		}
		
		b_reintentar = view.findViewById(R.id.reintentar);
		b_reintentar.setOnClickListener(this);	
		
		try{
			
			// ERROR_SERVER is checked before ERROR_TARJETA, so when both are present only the
			// connection message shows. With no arguments bundle the NullPointerException is
			// caught and the text stays as set above.
			if(getArguments().containsKey(ERROR_SERVER)){
				
				tarjeta = getArguments().getBoolean(ERROR_SERVER);
				errorMsg.setText(R.string.connectionserror);
			}else if(getArguments().containsKey(ERROR_TARJETA)){
				
				tarjeta = getArguments().getBoolean(ERROR_TARJETA);
				String msg = getArguments().getString("keyMensajeError");
				
				// A missing keyMensajeError gives null and throws here, which the catch absorbs
				// and leaves the earlier text. An empty string falls back to the card-not-found
				// resource.
				if (msg.equalsIgnoreCase(""))
					errorMsg.setText(R.string.tarjetanoencontrada);
				else
					errorMsg.setText(msg);
			}
		}catch(Exception e){}
		
		// Kept in its own try so a failure while reading the message does not stop the card number
		// from being read.
		try{
			if(getArguments().containsKey(FragmentIntroducirNumTarjeta.KEY_TARJETA)){
				numTarjeta = getArguments().getString(FragmentIntroducirNumTarjeta.KEY_TARJETA);
			}
		}catch(Exception e){}
		
	}

	@Override
	public void onClick(View v) {
		
		if( v == b_reintentar){
			if (reintentarClickListener != null){
				reintentarClickListener.onClick(v);
			} else {
				// A null numTarjeta gives a fragment without arguments, so the form starts empty.
				// Otherwise the form is prefilled with error_server true, which stops it from
				// resubmitting by itself.
				Fragment fragment = FragmentIntroducirNumTarjeta.newInstanceFromError(numTarjeta);
				if (fragment!=null) {			
					FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();	
					transaction.replace(R.id.container, fragment);
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.commit();
				}
			}
		}
	} 
}
