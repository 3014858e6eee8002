/*
 * Wraps a response's list of Poi points; the list is null until it is set.
 */
package com.zenrilix.crtm.nfc.ws;

import com.zenrilix.crtm.nfc.model.Poi;

import java.util.List;

public class PoiResponse {

	private List<Poi> pois;

	public List<Poi> getPois() {
		return pois;
	}

	public void setPois(List<Poi> pois) {
		this.pois = pois;
	}
}
