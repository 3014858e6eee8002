/*
 * Holds a response's sponsor list and a max string. max has a setter but no getter.
 */
package com.zenrilix.crtm.nfc.ws;

import com.zenrilix.crtm.nfc.model.Sponsor;

import java.util.List;

public class SponsorResponse {

	private List<Sponsor> sponsor;
	private String max;

	public List<Sponsor> getSponsor() {
		return sponsor;
	}

	public void setSponsor(List<Sponsor> sponsor) {
		this.sponsor = sponsor;
	}

	public void setMax(String max) {
		this.max = max;
	}
}
