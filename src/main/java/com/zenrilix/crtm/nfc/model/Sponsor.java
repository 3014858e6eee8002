/*
 * Holds a sponsor's code, name, logo url and type, together with its Poi points. pois stays null
 * until setPois is called, so callers need to check it before they iterate.
 */
package com.zenrilix.crtm.nfc.model;

import java.util.List;

/**
 * A sponsor with its logo url and, once fetched, its points.
 */
public class Sponsor {

	private String codSponsor;
	private String name;
	private String logo;
	private String type;
	private List<Poi> pois;

	public String getCodSponsor() {
		return codSponsor;
	}

	public void setCodSponsor(String codSponsor) {
		this.codSponsor = codSponsor;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<Poi> getPois() {
		return pois;
	}

	public void setPois(List<Poi> pois) {
		this.pois = pois;
	}
}
