/*
 * Holds one sponsor point: its own code, its sponsor's code, address, opening time and
 * coordinates. There is no logic beyond getters and setters.
 */
package com.zenrilix.crtm.nfc.model;

/**
 * A point of a sponsor, shown on the maps with the sponsor's logo.
 */
public class Poi {

	private String codPoi;
	/**
	 * Holds the same kind of code as Sponsor.codSponsor.
	 */
	private String codSponsor;
	private String address;
	private String openTime;
	/**
	 * Latitude and longitude are primitive doubles, so a point that was never given coordinates
	 * reads 0.0, 0.0 rather than null.
	 */
	private double latitude;
	private double longitude;

	public String getCodPoi() {
		return codPoi;
	}

	public void setCodPoi(String codPoi) {
		this.codPoi = codPoi;
	}

	public String getCodSponsor() {
		return codSponsor;
	}

	public void setCodSponsor(String codSponsor) {
		this.codSponsor = codSponsor;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOpenTime() {
		return openTime;
	}

	public void setOpenTime(String openTime) {
		this.openTime = openTime;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
