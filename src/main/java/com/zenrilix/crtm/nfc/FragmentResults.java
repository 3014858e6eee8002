package com.zenrilix.crtm.nfc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltetro.bitsdk.dao.Perfil;
import com.zaltetro.bitsdk.dao.Tarjeta;
import com.zaltetro.bitsdk.dao.Titulo;
import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;
import com.zenrilix.crtm.nfc.utils.LocaleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the result of one card read. setTarjeta must be called before the view is created, because
 * onViewCreated reads lectura without a null check.
 */
public class FragmentResults extends Fragment implements View.OnClickListener {

	/***Controles*****/
	private View b_salir;   //salir
	private View b_info;	//informacion general
	
	/***Datos*****/
	private Tarjeta lectura; //datos tarjeta leidna
	private Context ctx;     //contexto
	TarjetaHistorial tarjetaHistorial = null;
	
	/***Listener publico para definir el comportamiento del boton salir*****/
	public View.OnClickListener salirClickListener;
	
	/***Setter para establecer el objeto tarjeta leido*****/
	public void setTarjeta(Tarjeta leida) {   this.lectura = leida;   }
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_results, container, false);
		
		// In English locale the title image is swapped. Any exception, such as a detached activity
		// or a missing view, is swallowed so the default image stays.
		try {
			if(LocaleUtils.getLocale(getActivity().getApplicationContext()).equalsIgnoreCase("en")){
				ImageView image = (ImageView) rootView.findViewById(R.id.appTitle);
				image.setImageResource(R.drawable.texto_rojo_en);
			}
		} catch (Exception e) {   }
		
		// Same swap for the bottom logos, kept in its own try so one failure does not skip the
		// other.
		try {
			if(LocaleUtils.getLocale(getActivity().getApplicationContext()).equalsIgnoreCase("en")){
				ImageView image = (ImageView) rootView.findViewById(R.id.imageBottom);
				image.setImageResource(R.drawable.logos_abajo_en);
			}
		} catch (Exception e) {   }
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//obtenemos el contexto desde la actividad padre
		this.ctx = getActivity();
		
		//botones
		b_salir 	=view.findViewById(R.id.salir);   //salir
		b_salir		.setOnClickListener(this);
		
		b_info 		=view.findViewById(R.id.info);    //info
		b_info		.setOnClickListener(this);
		
		// A fresh history entry is built on every view creation. If the card has neither emisor
		// nor chip number, nombre and numeroTarjeta are never set.
		tarjetaHistorial = new TarjetaHistorial();
				
		//numero de tarjeta
		if(lectura.getEmisor() != null) { 
			//cabecera
			((TextView)view.findViewById(R.id.tipo)).setText(R.string.results_tarjeta);
			//Codigo fabricante
			String tarjeta = lectura.getEmisor()+" "+lectura.getFabricante()+" "+lectura.getPrepersonalizador()+" "+lectura.getPersonalizador();
			((TextView)view.findViewById(R.id.tarjeta)).setText(tarjeta);
			//Siguiente linea
			String numero = lectura.getCardNumber();
			// nombre joins the header and number with no space, numeroTarjeta with one. With
			// tarjeta "A B C D" and numero "123" that gives "A B C D123" and "A B C D 123".
			// HistorialActivity passes numeroTarjeta to the query screen.
			tarjetaHistorial.setNombre(tarjeta+numero);
			tarjetaHistorial.setNumeroTarjeta(tarjeta +" "+numero);
			view.findViewById(R.id.linea2).setVisibility(View.VISIBLE);
			((TextView)view.findViewById(R.id.tarjeta2)).setText(numero);
		}
		
		//si no hay emisor pero si numero de chip, mostramos el numero de serie
		else if(lectura.getNumChip() != null) {
			((TextView)view.findViewById(R.id.tipo)).setText(R.string.results_serie);
			// A chip serial fits on one line, so the second line is hidden.
			view.findViewById(R.id.linea2).setVisibility(View.GONE);
			String tarjeta = lectura.getNumChip();
			((TextView)view.findViewById(R.id.tarjeta)).setText(tarjeta);
			tarjetaHistorial.setNombre(tarjeta);
			tarjetaHistorial.setNumeroTarjeta(tarjeta);
		}
		
	
		
		//informacion de los titulos
		List<Titulo> titulos = lectura.getTitulos();
		if(titulos != null) {
			// setZonas is called once per title, in list order. setTipo gets the first warning of
			// each title that has warnings, in that same order.
			for(Titulo t: titulos) {
				tarjetaHistorial.setZonas(t.getNombreTitulo());
				if (t.getWarningMessages() != null && t.getNumWarnings() > 0) {
					tarjetaHistorial.setTipo(t.getWarningMessages().get(0));
				}
			}
			// The card is added to history only when the read returned a title list. This runs
			// again each time the view is recreated.
			DataController.getInstance().addCardToHistory(tarjetaHistorial, ctx);
		}
		
		
		//lamamos al adaptador para crear un arrayresult con la info
		ListView lista = (ListView) view.findViewById(R.id.list);
		// A read without a title list shows an empty list.
		TitulosArrayAdapter results_adapter  = new TitulosArrayAdapter(ctx, R.layout.view_titulo, titulos != null ? titulos : new ArrayList<Titulo>());
		lista.setAdapter(results_adapter);
	}

	@Override
	public void onClick(View v) {
		//boton de salida. Llamamos al listener proporcionado
		if(v == b_salir) {
			// With no listener set, the exit button does nothing.
			if(salirClickListener != null) salirClickListener.onClick(v);
		}
		
		//boton de informacion
		else if(v == b_info) {
			mostrarInfo();
		}
	}
	
	/***Metodo para mostrar la informacion general en un dialog (perfiles de la tarjeta, fecha caducidad)*****/
	private void mostrarInfo() {
		// A new dialog is built on every tap, so it always reflects the current lectura.
		final Dialog dialog = new Dialog(getActivity()); //creamos el dialog y ocultamos la barra de titulo
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_info); //lineamos los datos
		
		//boton de cerrar
		dialog.findViewById(R.id.cerrar).setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
			dialog.dismiss();
		}});
		
		
		//FECHA DE CADUCIDAD Tarjeta
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
		// The date is shown as two-digit day and month and four-digit year, separated by slashes.
		String caducidad = format.format(lectura.getFechaFinalValidez());
		((TextView)dialog.findViewById(R.id.caducidad_tarjeta)).setText(ctx.getResources().getString(R.string.info_caducidad)+" "+caducidad);
		
		
		//PERFILES caducidad por perfil
		List<Perfil> perfiles = lectura.getPerfiles();
		 ListView lista = (ListView) dialog.findViewById(R.id.list);
		 PerfilesArrayAdapter results_adapter  = new PerfilesArrayAdapter(ctx, R.layout.view_perfil, perfiles);
		 lista.setAdapter(results_adapter);
		
		dialog.show();
	}
	
	/***Adapter para pintar la lista con los titulos*****/
	private class TitulosArrayAdapter extends ArrayAdapter<Titulo> {
		
		public TitulosArrayAdapter(Context context, int textViewResourceId, List<Titulo> tarjetas) {   super(context, textViewResourceId, tarjetas);	}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			//inflamos el layout de titulos y le pasamos la cabezera
	        View layout = View.inflate(ctx,R.layout.view_titulo,null);
			((TextView)layout.findViewById(R.id.name)).setText(getItem(position).getNombreTitulo());
			
			//obtenemos los hijos
			LinearLayout hijos = (LinearLayout) layout.findViewById(R.id.content);
			
			//pasamos el tipo Perfil que tiene el titulo
			if(getItem(position).getPerfilTitulo()!=null && getItem(position).getPerfilTitulo().length()>0) {
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(getItem(position).getPerfilTitulo());
				hijos.addView(child);
			}
			
			//cuando leemos una T1VC indicamos cuantos viajes quedan
			if(getItem(position).getViajesDisponibles()!=null && getItem(position).getViajesDisponibles().length()>0) {
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1vc)+" "+getItem(position).getViajesDisponibles());
				hijos.addView(child);
			}
			
			//cuando leemos una T1VC pasamos que rango de fechas está validado (fecha min del titulo)
			if(getItem(position).getFechaInicioCarga()!=null) {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				String fecha = format.format(getItem(position).getFechaInicioCarga());
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1vcfi)+" "+fecha);
				hijos.addView(child);
			}
			
			//cuando leemos una T1VC pasamos que rango de fechas está validado (fecha max del titulo)
			if(getItem(position).getFechaFinCarga()!=null) {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				String fecha = format.format(getItem(position).getFechaFinCarga());
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1vcff)+" "+fecha);
				hijos.addView(child);
			}
			
			//cuando leemos una T1VC pasamos que fecha se realizó el primer uso del titulo
			if(getItem(position).getFechaPrimerUsoCarga()!=null) {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				String fecha = format.format(getItem(position).getFechaPrimerUsoCarga());
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1cfpu)+" "+fecha);
				hijos.addView(child);
			}
			
			//cuando leemos una T1VC pasamos la fecha limite para hacer primera validacion
			if(getItem(position).getFechaTopeValidacionCarga()!=null) {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				String fecha = format.format(getItem(position).getFechaTopeValidacionCarga());
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1cfpv)+" "+fecha);
				hijos.addView(child);
			}
			
			//recarga
			
			if(getItem(position).getFechaInicioRecarga()!=null) {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				String fecha = format.format(getItem(position).getFechaInicioRecarga());
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1vrfi)+" "+fecha);
				hijos.addView(child);
			}
			
			if(getItem(position).getFechaFinRecarga()!=null) {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				String fecha = format.format(getItem(position).getFechaFinRecarga());
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1vrff)+" "+fecha);
				hijos.addView(child);
			}
			
			if(getItem(position).getFechaPrimerUsoRecarga()!=null) {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				String fecha = format.format(getItem(position).getFechaPrimerUsoRecarga());
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1rfpu)+" "+fecha);
				hijos.addView(child);
			}
			
			if(getItem(position).getFechaTopeValidacionRecarga()!=null) {
				SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
				String fecha = format.format(getItem(position).getFechaTopeValidacionRecarga());
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(ctx.getResources().getString(R.string.titulo_t1rfpv)+" "+fecha);
				hijos.addView(child);
			}
			
			//añadir los avisos del titulo
			for(int a=0; a<getItem(position).getNumWarnings();a++) {
				View child = View.inflate(ctx,R.layout.view_titulos_child,null);
				((TextView)child.findViewById(R.id.value)).setText(getItem(position).getWarningMessages().get(a));
				hijos.addView(child);
			}
			
			return layout;  
		    }
		
	}
	
	/***Adapter para pintar los perfiles que tiene la tarjeta, y su fechas de caducidad*****/
	private class PerfilesArrayAdapter extends ArrayAdapter<Perfil> {
		
		public PerfilesArrayAdapter(Context context, int textViewResourceId, List<Perfil> tarjetas) {
			super(context, textViewResourceId, tarjetas);
			}
		
		/**
		 * Each row is fully set by one setText, so reusing convertView is enough here.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if (v == null) v = View.inflate(ctx,R.layout.view_perfil,null);
	        
	        // Any failure while formatting one profile shows "ERROR" in that row instead of
	        // breaking the whole list.
	        try {
				SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
				String caducidad = df.format(getItem(position).getFechaValidezFinal());

				((TextView)v.findViewById(R.id.name)).setText(ctx.getResources().getString(R.string.info_prefijo_caduca)+" "+getItem(position).getNombre()+" "+ctx.getResources().getString(R.string.info_sufijo_caduca)+" "+caducidad);
			} catch (Exception e) {
				((TextView)v.findViewById(R.id.name)).setText("ERROR");
			}
	        
	        
	        return v;  
	    }
		
	}
}
