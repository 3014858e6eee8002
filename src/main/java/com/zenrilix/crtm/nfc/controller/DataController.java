package com.zenrilix.crtm.nfc.controller;

import android.content.Context;
import android.location.Location;
import android.util.Log;
import android.util.SparseArray;

import com.zenrilix.crtm.nfc.model.Office;
import com.zenrilix.crtm.nfc.model.SS_prepagoConsultaSaldo;
import com.zenrilix.crtm.nfc.model.TarjetaHistorial;
import com.zenrilix.crtm.nfc.ws.OfficesResponse;
import com.zenrilix.crtm.nfc.ws.SponsorResponse;
import com.zenrilix.crtm.nfc.ws.WebServices;
import com.zenrilix.crtm.nfc.ws.WebServicesNFC;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controlador de datos que actua de interfaz abstracta entre las peticiones y
 * respuestas de datos y la aplicacion
 * 
 * @see SS_prepagoConsultaSaldo.java
 * @see WebServices.java
 * 
 */
public class DataController {

	/**
	 * Created lazily with no locking, so there is one instance only when accessed from a single
	 * thread.
	 */
	private static DataController INSTANCE = null;

	private SparseArray<OfficesResponse> offices;

	public static DataController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DataController();
		}
		return INSTANCE;
	}

	/**
	 * Anyade una nueva tarjeta al historial de tarjetas introducidas
	 * 
	 * @param c
	 *            Tarjeta historial
	 */
	public boolean addCardToHistory(TarjetaHistorial c, Context context) {
		List<TarjetaHistorial> cards = KeyStoreController.getKeyStore(context).loadHistorial(context);

		Log.v("tarjetas", cards.toString());

		// Matches by card number, ignoring case. The loop stops at the first match, leaving i at
		// its index.
		boolean found = false;
		Iterator<TarjetaHistorial> it = cards.iterator();
		int i = -1;
		while (found == false && it.hasNext()) {
			TarjetaHistorial tar = it.next();
			i++;
			found = tar.getNumeroTarjeta().equalsIgnoreCase(c.getNumeroTarjeta());
		}
		if (found == false) {
			cards.add(c);
		} else {
			// The stored zones are carried into the new object, and the entry moves to the end.
			// The list is therefore ordered from oldest to most recent use.
			c.setZonas(cards.get(i).getZonas());
			cards.remove(i);
			cards.add(c);
		}
		// Set after the add. The list holds this same object, so the saved entry gets the
		// timestamp.
		c.setUltimoUso(System.currentTimeMillis());
		KeyStoreController.getKeyStore(context).saveHistorial(cards, context);

		// True only when the card was not in the history.
		return found == false;
	}

	/**
	 * Obtiene el historial de tarjetas introducidas
	 * 
	 * @return Lista con el historial de tarjetas introducidas
	 */
	public List<TarjetaHistorial> getHistorialTarjetas(Context context) {
		return KeyStoreController.getKeyStore(context).loadHistorial(context);
	}

	public void saveHistorialTarjetas(List<TarjetaHistorial> tarjetas, Context context) {
		KeyStoreController.getKeyStore(context).saveHistorial(tarjetas, context);
	}

	/**
	 * Obtiene el saldo de una tarjeta
	 * 
	 * @see WebServices.getSaldoPrepago(String cardNumber, Context context)
	 * 
	 * @param cardNumber
	 *            Numero de la tarjeta
	 * @return Objeto SS_prepagoConsultaSaldo que contiene el saldo de la tarjeta
	 */
	public SS_prepagoConsultaSaldo getSaldoPrepago(String cardNumber, Context context) {
		return WebServices.getSaldoPrepago(cardNumber, context);
	}

	/**
	 * Obtiene las oficinas de un tipo
	 * 
	 * @param type
	 *            Tipo de oficina
	 * @return Descriptores de oficina
	 */
	public OfficesResponse getOffices(int type) {
		if (offices == null) {
			offices = new SparseArray<OfficesResponse>();
		}
		// Lookup keyed by office type. On a miss the list comes from WebServices.getOffices(type).
		OfficesResponse list = offices.get(type);
		if (list == null) {
			list = WebServices.getOffices(type);
		}
		return list;
	}

	/**
	 * Obtiene las oficinas cercanas a un lugar geografico
	 * 
	 * @param type
	 *            Tipo de Oficinas. Información o gestión
	 * @param loc
	 *            Ubicación para buscar las oficinas más cercanas
	 * @param radius
	 *            Radio de busqueda
	 * @return Lista de oficnas cercanas
	 */
	public List<Office> getOfficesCercanas(int type, Location loc, double radius, Context context) {

		OfficesResponse respuesta = getOffices(type);
		List<Office> offices = new ArrayList<Office>();

		// getOffices must return a non-null response with a non-null list.
		for (Office office : respuesta.getOffices()) {
			Location oficinaLoc = new Location("");
			oficinaLoc.setLatitude(office.getLatitude());
			oficinaLoc.setLongitude(office.getLongitude());
			// distanceTo gives metres, so radius is in metres. The provider name of oficinaLoc
			// plays no part in the distance.
			if (oficinaLoc.distanceTo(loc) <= radius) {
				offices.add(office);
			}
		}

		return offices;
	}

	public SponsorResponse getSponsors() {
		return WebServicesNFC.getSponsors();
	}

}
