package com.zenrilix.crtm.nfc.ws;

import com.zenrilix.crtm.nfc.model.Office;

import java.util.ArrayList;
import java.util.List;

public class OfficesResponse {

	/**
	 * Never null: a new response starts with an empty list.
	 */
	private List<Office> offices = new ArrayList<Office>();

	public List<Office> getOffices() {
		return offices;
	}

	public void setOffices(List<Office> offices) {
		this.offices = offices;
	}

	/**
	 * The office types in the order they first appear, for the maps' type spinner.
	 */
	public List<String> getOfficesType() {
		List<String> types = new ArrayList<String>();
		for (Office office : offices) {
			if (!types.contains(office.getType())) {
				types.add(office.getType());
			}
		}
		return types;
	}
}
