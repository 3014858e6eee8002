/*
 * Shows the saved card history as a list, lets the user enter an edit mode to delete, reorder and
 * rename entries, and opens the card query screen for a tapped entry. onCreate loads the list from
 * DataController and gives that same List object to HistorialArrayAdapter. Edits made through the
 * adapter therefore change the list that editar saves when edit mode is switched off. While edit
 * mode is on, each exit (section spinner, home button, list tap and back key) shows a toast
 * instead of leaving. The banner is reloaded on every onResume.
 */
package com.zenrilix.crtm.nfc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrilix.crtm.nfc.banner.BannerTask;
import com.zenrilix.crtm.nfc.config.Configuration;
import com.zenrilix.crtm.nfc.controller.DataController;
import com.zenrilix.crtm.nfc.controller.NavigationController;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;

import java.util.List;

public class HistorialActivity extends CRTMFragmentActivity implements AdapterView.OnItemClickListener {
	
	/***Controles*****/
	private Button editarButton;
	private ListView list;
	/**
	 * This list is shared with the adapter as its values list; changes to it are written to
	 * storage only in editar.
	 */
	private List<TarjetaHistorial> historial;
	private HistorialArrayAdapter mAdapter;
	
	/*** Metodo principal de la actividad*****/
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historial);
		
		//seteamos las secciones
		setUpSections();
		
		list = (ListView) findViewById(R.id.list);
		
		//seteamos la lista
		historial = DataController.getInstance().getHistorialTarjetas(getApplicationContext());
		
		// The adapter wraps the historial object itself, so deleting or moving rows through the
		// adapter's values changes historial directly.
		mAdapter = new HistorialArrayAdapter(getApplicationContext(), R.layout.row_historial, historial);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(this);
		// When historial has no entries, the list is hidden and the emptylist view is shown
		// instead.
		list.setEmptyView(findViewById(R.id.emptylist));
		
		editarButton = (Button) findViewById(R.id.buttonEditar);
	}
	
	/***Metodo interno que se ejecuta cada vez que la actividad vuelve a ser mostrada*****/
	protected void onResume() {
		super.onResume();
		//cargamos el banner
		setUpBanner();
	}
	
	private void setUpSections() {
		final Spinner sections = (Spinner) findViewById(R.id.spinnerSeccion);
		ArrayAdapter<CharSequence> adpterSpinnerSeccion = ArrayAdapter.createFromResource(this,R.array.secciones_array, R.layout.spinner_item_top);
		adpterSpinnerSeccion.setDropDownViewResource(R.layout.spinner_item_top_dropdown);
		sections.setAdapter(adpterSpinnerSeccion);
		sections.setSelection(3);
		sections.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				if (mAdapter.getEditMode()) {
					Toast toast1=Toast.makeText(getApplicationContext(), R.string.debefinalizaredicion, Toast.LENGTH_SHORT);
					toast1.setGravity(Gravity.CENTER, 0, 0);
					toast1.show();
					
				} else {
					// The spinner index pos is passed unchanged to NavigationController, so the
					// order of secciones_array must match the positions it expects.
					NavigationController.getInstance().navigateTo(pos, HistorialActivity.this, sections);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		findViewById(R.id.buttonHome).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mAdapter.getEditMode()) {
					Toast toast1=Toast.makeText(getApplicationContext(), R.string.debefinalizaredicion, Toast.LENGTH_SHORT);
					toast1.setGravity(Gravity.CENTER, 0, 0);
					toast1.show();	
				}
				else
					NavigationController.getInstance().navigateTo(NavigationController.s_HOME, HistorialActivity.this, sections);
			}
		});
	}
	
	/**
	 * Toggles edit mode and switches the button label. Saving happens only on the switch from
	 * editing back to normal, so deletions, moves and renames exist only in memory until that
	 * second tap.
	 */
	public void editar(View v) {
		boolean newMode = !mAdapter.getEditMode();
		if (newMode) {
			editarButton.setText(getString(R.string.finalizaredicion));
		} else {
			editarButton.setText(getString(R.string.editar));
			DataController.getInstance().saveHistorialTarjetas(historial, getApplicationContext());
		}
		// Runs after the label and save because setEditMode calls notifyDataSetChanged, which
		// redraws every row with the new control visibility.
		mAdapter.setEditMode(newMode);
	}
	
	private void setUpBanner() {
		ImageView iv = (ImageView)findViewById(R.id.banner);
		BannerTask bt = new BannerTask(iv,getApplicationContext());
		bt.execute();
	}

	/*** CLICK EN LA LISTA PARA REALIZAR LA CONSULTA POR NÚMERO. ***/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// Leaving the screen is blocked while editing, as for the other exits.
		if (mAdapter.getEditMode()) {
			Toast toast1=Toast.makeText(getApplicationContext(), R.string.debefinalizaredicion, Toast.LENGTH_SHORT);
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
		}
		//Comprobamos la conexion a internet
		else if(!Configuration.isConnected(getApplicationContext())) {
			Toast.makeText(getApplicationContext(), R.string.errorconexionnavegacion,Toast.LENGTH_SHORT).show();
		}
		else {
			// position indexes historial directly; this matches the rows because the adapter
			// displays the same list object.
			TarjetaHistorial currentTarjeta = historial.get(position);
			Bundle arguments = new Bundle();
			// Only the card number string is passed, under the key "TarjetaHistorial"; the zones
			// label and other fields are not sent.
			arguments.putString("TarjetaHistorial",currentTarjeta.getNumeroTarjeta());
			Intent intent;
			intent = new Intent(HistorialActivity.this, ConsultaIntroducirDatosActivity.class);
			intent.putExtras(arguments);
			startActivity(intent);
			// Finishing removes the history screen, so going back from the query screen does not
			// return here.
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (mAdapter.getEditMode()) {
			Toast toast1=Toast.makeText(getApplicationContext(), R.string.debefinalizaredicion, Toast.LENGTH_SHORT);
			toast1.setGravity(Gravity.CENTER, 0, 0);
			toast1.show();
		} else {
			super.onBackPressed();
		}
	}
	
	private class HistorialArrayAdapter extends ArrayAdapter<TarjetaHistorial> {
		/**
		 * Controls whether the row controls are shown and whether tapping a description opens the
		 * rename dialog.
		 */
		private boolean editMode = false;
		private List<TarjetaHistorial> values;
		
		public HistorialArrayAdapter(Context context, int textViewResourceId, List<TarjetaHistorial> valores) {
			super(context, textViewResourceId, valores);
			editMode = false;
			values = valores;
		}
		
		/**
		 * Rows are reused through convertView, so every listener is set again on each call to
		 * capture the row's current position.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
	        View v = convertView;
	        if (v == null) {
				v = View.inflate(getApplicationContext(), R.layout.row_historial, null);
	        }
	        
	        ((TextView)v.findViewById(R.id.numTarjeta)).setText(getItem(position).getNumeroTarjeta());
	        
	        final TextView descripcion = ((TextView)v.findViewById(R.id.descripcion));
	        descripcion.setText(getItem(position).getZonas());
	        final View delete = v.findViewById(R.id.delete);
	        final View up = v.findViewById(R.id.up);
	        final View down = v.findViewById(R.id.down);
	        final EditText editDescripcion = (EditText) v.findViewById(R.id.editdescripcion);
	        final View iconEdit = v.findViewById(R.id.iconEdit);
	        
	        if (editMode) {
	        	delete.setVisibility(View.VISIBLE);
	        	up.setVisibility(View.VISIBLE);
	        	down.setVisibility(View.VISIBLE);
	        	iconEdit.setVisibility(View.VISIBLE);
	        } else {
	        	// INVISIBLE keeps the space of delete, up and down in the row layout, while GONE
	        	// on iconEdit also removes its space.
	        	delete.setVisibility(View.INVISIBLE);
	        	up.setVisibility(View.INVISIBLE);
	        	down.setVisibility(View.INVISIBLE);
	        	iconEdit.setVisibility(View.GONE);
	        }
	        
	        delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes the entry from historial itself; the position captured when the row
					// was drawn is valid because notifyDataSetChanged redraws the rows right away.
					values.remove(position);
					notifyDataSetChanged();
				}
	        });
	        
	        up.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first row has no row above it, so the tap is ignored.
					if (position == 0) {
						return;
					}
					// Moves the entry one place earlier, e.g. an item at index 2 is removed and
					// inserted at index 1, so the former index 1 item shifts to index 2. The moved
					// entry's ultimoUso is set to the current time.
					TarjetaHistorial tmp = values.get(position);
					values.remove(position);
					values.add(position - 1, tmp);
					tmp.setUltimoUso(System.currentTimeMillis());
					notifyDataSetChanged();
				}
	        });
	        
	        down.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The last row has no row below it, so the tap is ignored.
					if (position == values.size() - 1) {
						return;
					}
					// Same move as up, but the entry is inserted at position + 1; the moved
					// entry's ultimoUso is again set to the current time.
					TarjetaHistorial tmp = values.get(position);
					values.remove(position);
					values.add(position + 1, tmp);
					tmp.setUltimoUso(System.currentTimeMillis());
					notifyDataSetChanged();
				}
            });
	        
	        descripcion.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(editMode) {
						// The tap only acts in edit mode; in normal mode it does nothing, so the
						// row tap reaches onItemClick instead.
						editarDescripcion(getItem(position));

					}
				}
	        });
	        
	        return v;  
	    }
		
		public void setEditMode(boolean newMode) {
			editMode = newMode;
			notifyDataSetChanged();
		}
		
		public boolean getEditMode() {
			return editMode;
		}
		
		/**
		 * Opens a dialog with a text field. Aceptar stores the typed text as the entry's zonas,
		 * which is the row's description line, and redraws the list. Cancelar closes the dialog
		 * without changes.
		 */
		private void editarDescripcion(final TarjetaHistorial tarjetaHistorial) {
			AlertDialog.Builder builder = new AlertDialog.Builder(HistorialActivity.this);
			LayoutInflater inflater = getLayoutInflater();
			View editTextView = inflater.inflate(R.layout.dialog_editar, null);
			final TextView zonas = (TextView) editTextView.findViewById(R.id.edit);
			builder
				.setView(editTextView)
				.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog , int id) {
						tarjetaHistorial.setZonas(zonas.getText().toString());
						notifyDataSetChanged();
					}
				})     
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});
			AlertDialog mAlertDialog = builder.create();
			mAlertDialog.show();
		}
		
	}

	@Override
	protected String getTAG2() {
		// Returns the fully qualified class name of the runtime class.
		return this.getClass().getName();
	}
}
