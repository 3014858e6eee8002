/*
 * Serializable wrapper around a list of Data entries; the list starts empty and the setter
 * replaces it by reference.
 */
package com.zenrilix.crtm.nfc.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContractNumber implements Serializable {
	
	private List<Data> listOfData = new ArrayList<Data>();

	public void setListOfData(List<Data> listOfData) {
		this.listOfData = listOfData;
	}

	public List<Data> getListOfData() {
		return listOfData;
	}

}
