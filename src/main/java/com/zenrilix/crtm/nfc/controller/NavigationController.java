package com.zenrilix.crtm.nfc.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Spinner;

import com.zenrilix.crtm.nfc.CompraTitulosActivity;
import com.zenrilix.crtm.nfc.ConsultaIntroducirDatosActivity;
import com.zenrilix.crtm.nfc.HistorialActivity;
import com.zenrilix.crtm.nfc.MainActivity;
import com.zenrilix.crtm.nfc.NFCActivity;
import com.zenrilix.crtm.nfc.Oficinas2MapActivity;
import com.zenrilix.crtm.nfc.Recargas2MapActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Controlador de navegacion entre pestanas
 * 
 */
public class NavigationController {

	/**
	 * Destination ids for navigateTo. Any other id makes navigateTo return without doing anything.
	 */
	public static final int s_HOME = 99; // Principal
	public static final int s_CONSULTA_DE_SALDO = 0;
	public static final int s_PUNTOS_RECARGA = 1;
	public static final int s_OFICINAS_DE_GESTION = 2;
	public static final int s_MIS_TARJETAS = 3;
	public static final int s_COMPRA_TITULOS = -1;

	private static NavigationController INSTANCE = null;
	/**
	 * Every entry except MainActivity is finished on each successful navigation, and finished
	 * entries leave the list.
	 */
	List<Activity> activities = new ArrayList<Activity>();

	/**
	 * singleton del controlador
	 * 
	 * @return Instancia
	 */
	public static NavigationController getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new NavigationController();
		}
		return INSTANCE;
	}

	/**
	 * Anyade una actividad nueva para finalizarla si se va a navegar hacia
	 * otra actividad
	 * 
	 * @param activity
	 *            Actividad
	 */
	public void addActivity(Activity activity) {
		// contains uses equals, so the same Activity object is never added twice.
		if (!activities.contains(activity))
			activities.add(activity);
	}

	public void navigateTo(int id, Activity originActivity, Spinner list) {
		navigateTo(id, originActivity, list, null);
	}

	/**
	 * Realiza la navegacion entre actividades
	 * 
	 * @param id
	 *            Identificador de la actividad de destino
	 * @param originActivity
	 *            Actividad origen
	 * @param list
	 *            Control spinner
	 * @param bundle
	 *            Contiene informacion adicional si es necesaria en la
	 *            navegacion
	 */
	public void navigateTo(int id, Activity originActivity, Spinner list, Bundle bundle) {
		Intent intent = null;
		Class<?> myClass = null;
		// -1 means no spinner was passed.
		int selectedItem = -1;

		if (list != null) {
			selectedItem = list.getSelectedItemPosition();
		}
		switch (id) {
		case s_HOME:
			myClass = MainActivity.class;
			break;
		case s_CONSULTA_DE_SALDO:
			myClass = NFCActivity.class;
			break;
		case s_PUNTOS_RECARGA:
			myClass = Recargas2MapActivity.class;
			break;
		case s_OFICINAS_DE_GESTION:
			myClass = Oficinas2MapActivity.class;
			break;
		case s_MIS_TARJETAS:
			myClass = HistorialActivity.class;
			break;
		case s_COMPRA_TITULOS:
			myClass = CompraTitulosActivity.class;
			break;

		default:
			break;
		}
		if (myClass == null)
			return;
		boolean isSameClass = originActivity.getClass().equals(myClass);

		boolean isSameType = false;
		// From the data entry screen with a spinner selection, or from the NFC screen, the balance
		// query counts as the current screen, so nothing happens.
		if (originActivity.getClass().equals(ConsultaIntroducirDatosActivity.class) && id == s_CONSULTA_DE_SALDO && selectedItem != -1) {
			isSameType = true;
		}
		if (originActivity.getClass().equals(NFCActivity.class) && id == s_CONSULTA_DE_SALDO) {
			isSameType = true;
		}

		// Already at the destination: nothing is finished or started.
		if (isSameClass || isSameType)
			return;

		for (Iterator<Activity> it = activities.iterator(); it.hasNext();) {
			Activity activity = it.next();
			if (!activity.getClass().getName().equalsIgnoreCase(MainActivity.class.getName())) {
				activity.finish();
			}
			// Finished screens leave the list, so it holds no dead activity.
			if (activity.isFinishing()) {
				it.remove();
			}
		}
		// Added after the finish loop, so an origin not registered before survives this
		// navigation.
		addActivity(originActivity);
		if (myClass != null) {
			intent = new Intent(originActivity, myClass)
					.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			if (bundle != null)
				intent.putExtras(bundle);
			originActivity.startActivity(intent);
		}
	}

}
