/*
 * Shows balance query results for one SS_prepagoConsultaSaldo passed in the arguments. The card
 * number is split across two text views, a list shows one row per contract built from its Data
 * entries, and an info dialog shows the extra data. Building the view also records the card in
 * history through DataController, labelled by the history size. salir navigates to the balance
 * query screen through NavigationController.
 */
package com.zenrilix.crtm.nfc;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.controller.NavigationController;
import com.zenrilix.crtm.nfc.model.ContractNumber;
import com.zenrilix.crtm.nfc.model.Data;
import com.zenrilix.crtm.nfc.model.SS_prepagoConsultaSaldo;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;
import com.zenrilix.crtm.nfc.utils.LocaleUtils;

import java.util.List;

public class FragmentMostrarDatosSaldo extends Fragment{
	
	Button continuar;
	EditText numeroTarjeta;
	SS_prepagoConsultaSaldo titulo;
	private View b_salir;
	private View b_info;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
         
		View view = inflater.inflate(R.layout.fragment_results, container, false);  
		
		// newInstance stores titulo in the arguments, so a fragment the system recreates reads it
		// back.
		titulo = (SS_prepagoConsultaSaldo) getArguments().getSerializable("KEY_TITULO");
		// getTTPNumber(true) must return at least 16 characters, or the substrings throw outside
		// any try and view creation fails. A missing KEY_TITULO argument fails the same way. For a
		// 20-character number, the first line shows 16 characters and the second shows 4.
		String ttpN =  titulo.getTTPNumber(true);
		String ttpNumber2 = ttpN.substring(16, ttpN.length());
		String ttpNumber =  ttpN.substring(0, 16);
		
		TextView textViewTarjeta = (TextView)view.findViewById(R.id.tarjeta);
		TextView textViewTarjeta2 = (TextView)view.findViewById(R.id.tarjeta2);
		
		textViewTarjeta.setText(ttpNumber);
		textViewTarjeta2.setText(ttpNumber2);
		view.findViewById(R.id.linea2).setVisibility(View.VISIBLE);
		
		ListView sampleList = (ListView) view.findViewById(R.id.list);
		TitulosArrayAdapter arrayAdapter = new TitulosArrayAdapter( getActivity(), R.layout.row_prepagoconsultasaldo, titulo.getContracts());
        sampleList.setAdapter(arrayAdapter);
        
        b_salir = view.findViewById(R.id.salir);
        b_salir.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) { 
		    	NavigationController.getInstance().navigateTo(NavigationController.s_CONSULTA_DE_SALDO, getActivity(), null);
		    }
		});
		
		b_info = view.findViewById(R.id.info);
		b_info.setOnClickListener(new OnClickListener() {
		    public void onClick(View v) { 
		    	mostrarInfo();
		    }
		});
		
		// Runs on every onCreateView, so each time the view is created another addCardToHistory
		// call is made. Name and number both hold the full TTP number.
		TarjetaHistorial t = new TarjetaHistorial();
		t.setNombre(titulo.getTTPNumber(true));
		t.setNumeroTarjeta(titulo.getTTPNumber(true));
		t.setTipo(" ");
		t.setUltimoUso(System.currentTimeMillis());
		// The size is read before the card is added, so with 2 stored cards the new one is
		// labelled with "3". The label goes into the zonas field.
		int i = DataController.getInstance().getHistorialTarjetas(getActivity()).size()+1;
		t.setZonas(getString(R.string.results_titletarjeta)+" " + Integer.toString(i));
		DataController.getInstance().addCardToHistory(t, getActivity().getApplicationContext());
		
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

	
	/**
	 * The record travels as a Serializable argument, so a fragment that the system recreates can
	 * read it back.
	 */
	public static Fragment newInstance(SS_prepagoConsultaSaldo titulo){
		FragmentMostrarDatosSaldo fragment =  new FragmentMostrarDatosSaldo();
		Bundle bundle = new Bundle();
		bundle.putSerializable("KEY_TITULO", titulo);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Uses the titulo field, so it only works after onCreateView has set it. It is called only
	 * from the info button.
	 */
	private void mostrarInfo(){
		
		final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_info);
        dialog.findViewById(R.id.cerrar).setOnClickListener(new OnClickListener() {
		    public void onClick(View v) { 
		        dialog.dismiss();
		    }
		});
        
        List<Data> listData = titulo.getListOfDataForMasInfo();
   
        ListView sampleList = (ListView) dialog.findViewById(R.id.list);
		DataArrayAdapter arrayAdapter = new DataArrayAdapter( getActivity(),R.layout.view_perfil, listData);
        sampleList.setAdapter(arrayAdapter);
        
		dialog.show();
	}
	
	/**
	 * Builds one row per ContractNumber, with one TextView appended per Data entry and a separator
	 * line after them.
	 */
	private class TitulosArrayAdapter extends ArrayAdapter<ContractNumber> {
		
		public TitulosArrayAdapter(Context context, int textViewResourceId,  List<ContractNumber> contractNumbers) {
			super(context, textViewResourceId, contractNumbers);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			ContractNumber cn = getItem(position);
			// convertView is ignored and a new row is inflated on each call. Because TextViews are
			// appended to the row, reusing an old row would keep the previous item's lines.
			convertView = View.inflate(getContext(), R.layout.row_prepagoconsultasaldo, null);
			
			LinearLayout l = (LinearLayout) convertView.findViewById(R.id.layoutOfContractRow);
			List<Data> listData = cn.getListOfData();
			for(Data data : listData){
				TextView text = new TextView(getActivity());
				text.setTextSize(14);
				SS_prepagoConsultaSaldo.setStyleForTextView(data.getStyle(), text);
				String label = data.getValue();
				// Date values are reformatted before display; other values are shown as given.
				if(SS_prepagoConsultaSaldo.isDate(label)) label = SS_prepagoConsultaSaldo.getFechaInCorrectFormat(label, false);
				// A "#null#" label means the value is shown on its own, without a label.
				if(data.getLabel().equalsIgnoreCase("#null#")){
					text.setText(label);
				}else{
					text.setText(data.getLabel()+" "+label);
				}
				l.addView(text, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));	
			}
			
			// Línea separadora al final de cada fila
			View view = new View(getActivity());
			view.setBackgroundColor(Color.parseColor("#cccccc"));
			Resources r = getResources();
			// Sizes are converted from dp and truncated to int: 1 dp for the line height and 4 dp
			// for the margins. At density 2.0 that is 2 px and 8 px; at 1.5 the 1.5 px line
			// becomes 1 px.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                1, r.getDisplayMetrics());
			int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                4, r.getDisplayMetrics());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, px);
			lp.setMargins(px2, px2, px2, px2);
			view.setLayoutParams(lp);
			l.addView(view);
			
			return convertView;
		}
		
	}
	
	/**
	 * Adaptador que muestra cada dato de la información adicional
	 *
	 */
	private class DataArrayAdapter extends ArrayAdapter<Data> {
		
		public DataArrayAdapter(Context context, int textViewResourceId,  List<Data> listData) {
			super(context, textViewResourceId, listData);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 
			// Reusing convertView is fine here because each row only sets the text and style of
			// one fixed view rather than adding views.
			if (convertView==null){
				convertView = View.inflate(getContext(), R.layout.view_perfil, null);
			}
			
			TextView name = (TextView)convertView.findViewById(R.id.name);
			SS_prepagoConsultaSaldo.setStyleForTextView(getItem(position).getStyle(), name);
			String label = getItem(position).getValue();
			
			if(SS_prepagoConsultaSaldo.isDate(label)) label = SS_prepagoConsultaSaldo.getFechaInCorrectFormat(label, false);
			
			// Unlike the contract rows, "#null#" gets no special case here, and the label is
			// always prefixed.
			name.setText(getItem(position).getLabel()+" "+label);
								
			return convertView;
		}
		
	}
}
