package com.zenrilix.crtm.nfc.model;

/**
 * An office or recharge point of the information service. type is GESTION or INFORMACION for
 * offices, CAJERO, ESTANCO or ESTACION for recharge points.
 */
public class Office {

	private String name;
	private String address;
	private String openTime;
	private double latitude;
	private double longitude;
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
