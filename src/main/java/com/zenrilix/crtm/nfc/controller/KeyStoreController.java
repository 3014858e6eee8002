/*
 * Stores settings and the card history in the app's default SharedPreferences through one
 * process-wide instance created on first use. Each map-layer flag and the first-time flag read as
 * true until saved, and the language reads as the device's language until saved. setPreference
 * picks the typed put from the value's runtime type. The history is a count key plus one Gson JSON
 * string per index. saveHistorial writes these keys and loadHistorial reads them back in the same
 * order.
 */
package com.zenrilix.crtm.nfc.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class KeyStoreController {
	protected static final String SETTINGS = "settings";
	protected static final String IDIOMA = "IDIOMA";
	protected static final String FIRST_TIME = "FIRST_TIME";

	protected static final String OFICINAS_GESTION = "OFICINAS_GESTION";
	protected static final String OFICINAS_INFORMACION = "OFICINAS_INFORMACION";
	protected static final String ESTACIONES_METRO = "ESTACIONES_METRO";
	protected static final String ESTANCOS = "ESTANCOS";
	protected static final String CAJEROS = "CAJEROS";

	private static final String KEY_HISTORIAL = "HISTORIAL_KEY";

	private static KeyStoreController singleton = null;
	private SharedPreferences preferences = null;

	/**
	 * Only the first Context passed to getKeyStore is used; later calls get the same instance
	 * whatever Context they pass.
	 */
	private KeyStoreController(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static KeyStoreController getKeyStore(Context context) {
		if (singleton == null) {
			singleton = new KeyStoreController(context);
		}
		return singleton;
	}

	public void guardarOficinasGestion(boolean value, Context context) {
		setPreference(context, OFICINAS_GESTION, value);
	}

	public boolean getOficinasGestion(Context context) {
		// Unset means enabled: each of these flags reads true until it is saved as false.
		return getBoolean(context, OFICINAS_GESTION, true);
	}
	
	public void guardarOficinasInformacion(boolean value, Context context) {
		setPreference(context, OFICINAS_INFORMACION, value);
	}

	public boolean getOficinasInformacion(Context context) {
		return getBoolean(context, OFICINAS_INFORMACION, true);
	}
	
	public void guardarEstacionesMetro(boolean value, Context context) {
		setPreference(context, ESTACIONES_METRO, value);
	}

	public boolean getEstacionesMetro(Context context) {
		return getBoolean(context, ESTACIONES_METRO, true);
	}
	
	public void guardarEstancos(boolean value, Context context) {
		setPreference(context, ESTANCOS, value);
	}

	public boolean getEstancos(Context context) {
		return getBoolean(context, ESTANCOS, true);
	}
	
	public void guardarCajeros(boolean value, Context context) {
		setPreference(context, CAJEROS, value);
	}

	public boolean getCajeros(Context context) {
		return getBoolean(context, CAJEROS, true);
	}
	
	
	public void guardarIdioma(String value, Context context) {
		setPreference(context, IDIOMA, value);
	}

	public String getIdioma(Context context) {
		// Until a language is saved, this returns the device's current language code, such as
		// "es".
		return getString(context, IDIOMA, Locale.getDefault().getLanguage());
	}

	public void setFirstTime(boolean value, Context context) {
		setPreference(context, FIRST_TIME, value);
	}

	public boolean isFirstTime(Context context) {
		return getBoolean(context, FIRST_TIME, true);
	}

	/**
	 * Only Integer, String, Boolean and Long are written; any other type or null writes nothing,
	 * yet the commit still runs.
	 */
	public void setPreference(Context context, String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();

		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof String) {
			editor.putString(key, (String) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		}

		// commit is synchronous, so the value is stored when this returns.
		editor.commit();
	}

	/**
	 * The Context argument is unused; reads go to the preferences captured in the constructor.
	 */
	public int getInt(Context context, String key, int defaultValue) {
		return preferences.getInt(key, defaultValue);
	}

	public String getString(Context context, String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public boolean getBoolean(Context context, String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public long getLong(Context context, String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public boolean saveHistorial(List<TarjetaHistorial> lista, Context context) {
		// Uses the default preferences of the Context given here, not the stored field.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		// After a shorter list is saved, entries past the new size stay stored but are never read:
		// saving 2 cards after 5 leaves Status_2 to Status_4 in place.
		editor.putInt("Status_size", lista.size());

		for (int i = 0; i < lista.size(); i++) {
			editor.remove("Status_" + i);
			String msgObjStr = new Gson().toJson(lista.get(i));
			editor.putString("Status_" + i, msgObjStr);
		}

		// Returns whether the write succeeded.
		return editor.commit();

	}

	public List<TarjetaHistorial> loadHistorial(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Gson gson = new Gson();

		// A missing count reads as 0 and gives an empty list.
		int mSize = prefs.getInt("Status_size", 0);

		List<TarjetaHistorial> array_list = new ArrayList<TarjetaHistorial>();
		for (int i = 0; i < mSize; i++) {
			String loadSmsMsg = prefs.getString("Status_" + i, null);

			// Missing or empty entries are skipped, so the list can be shorter than Status_size.
			if (loadSmsMsg != null && loadSmsMsg.equalsIgnoreCase("") == false) {
				// Malformed JSON makes Gson throw JsonSyntaxException, which leaves this method.
				TarjetaHistorial tar = gson.fromJson(loadSmsMsg, TarjetaHistorial.class);
				array_list.add(tar);
			}

		}

		return array_list;

	}
}
