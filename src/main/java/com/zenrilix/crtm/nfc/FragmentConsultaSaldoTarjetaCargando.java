/*
 * Shows a waiting screen while a prepaid card's balance is fetched in the background, then swaps
 * itself for the result or an error fragment. The card number arrives in the arguments set by
 * newInstance, and onCreateView starts CargarSaldo. onPause cancels that task and onResume
 * restarts it, so it only finishes while the fragment is active. The task field is shared by these
 * lifecycle methods and by the task itself, which clears it when done.
 */
package com.zenrilix.crtm.nfc;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.model.SS_prepagoConsultaSaldo;

public class FragmentConsultaSaldoTarjetaCargando extends Fragment {
	private String numeroTarjeta;
	private AsyncTask<Void, Void, SS_prepagoConsultaSaldo> task;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the arguments set by newInstance; a fragment built any other way has none and
		// fails here.
		numeroTarjeta = getArguments().getString(FragmentIntroducirNumTarjeta.KEY_TARJETA);
		
		View view = inflater.inflate(R.layout.consultando_saldo_ws_fragment, container, false);
		
		task = new CargarSaldo().execute();
		
		return view;
	}

	public static Fragment newInstance(String numeroTarjeta) {
		Fragment fragment = new FragmentConsultaSaldoTarjetaCargando();
		
		Bundle bundle = new Bundle();
		bundle.putString(FragmentIntroducirNumTarjeta.KEY_TARJETA, numeroTarjeta);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onPause() {
		// A cancelled AsyncTask skips onPostExecute, so no fragment transaction is attempted after
		// the screen pauses. onResume starts the query again.
		if (task != null) {
			task.cancel(true);
		}
		
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts only a task that onPause cancelled; a finished task has already set the field
		// to null, so a completed query is not repeated.
		if (task != null && task.isCancelled()) {
			task = new CargarSaldo().execute();
		}
	}
	
	private class CargarSaldo  extends AsyncTask<Void, Void, SS_prepagoConsultaSaldo> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected SS_prepagoConsultaSaldo doInBackground(Void... params) {
			// Runs on the worker thread with the hosting activity; a null result is later treated
			// as a server error.
			SS_prepagoConsultaSaldo saldo = DataController.getInstance().getSaldoPrepago(numeroTarjeta, getActivity());
			
			return saldo;
		}
		
		@Override
		protected void onPostExecute(SS_prepagoConsultaSaldo result) {
			/**
			 Posibles resultados:
			 * saldo = ok -> muestra los datos del saldo
			 * tarjeta distinta a la consultada -> muestra error de tarjeta
			 * saldo = null -> fallo de servidor -> muestra error de servidor
			 */
			String key = "";
			String msg = "";
			if (result == null) {
				// saldo = null -> error de servidor
				key = FragmentError.ERROR_SERVER;
			}
			else if (result != null) {
				// Comprobar que la tarjeta leída es la mísma
				if (!result.getTTPNumber(false).endsWith(numeroTarjeta)) {
					key = FragmentError.ERROR_TARJETA;
					msg = result.getMessageError();
					result = null;
				}
			}
			
			Fragment newContent = null;
			if (result != null) {
				newContent = FragmentMostrarDatosSaldo.newInstance(result);
			}
			else {
				// Error
				newContent = new FragmentError();
				
				Bundle bundle = new Bundle();
				// The error key is stored with the value false, next to the card number and the
				// message; after a server error the message is empty.
				bundle.putBoolean(key, false);
				bundle.putString(FragmentIntroducirNumTarjeta.KEY_TARJETA, numeroTarjeta);
				bundle.putString("keyMensajeError", msg);
				
				newContent.setArguments(bundle);
			}
			if (newContent != null) {
	            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	            transaction.replace(R.id.container, newContent);
	            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	            transaction.commit();
	        }

			task = null;
			
			super.onPostExecute(result);
		}
	}
}
