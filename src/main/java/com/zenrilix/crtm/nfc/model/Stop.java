/*
 * Serializable model of a transit stop with codes, name, address, municipality, line codes,
 * access, park and night-service text, and coordinates. Its writeObject and readObject fix the
 * field order used by Java serialization, and compareTo orders stops by codStop.
 */
package com.zenrilix.crtm.nfc.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Stop implements Serializable, Comparable {
	
	private String codStop = "";
	private String shortCodStop = "";
	private String name = "";
	private String codMode = "";
	private String address = "";
	private String codMunicipaly = "";
	/**
	 * Unlike the string fields this list starts null and must be set before writeObject, which
	 * calls size() on it.
	 */
	private List<String> codLines;
	private String access = "";
	private String park = "";
	private String nightLinesService = "";
	/**
	 * Protected, so subclasses can reach the coordinates directly; both default to 0.
	 */
	protected double latitude = 0;
	protected double longitude = 0;

	public Stop() {
		super();
	}

	public String getCodStop() {
		return codStop;
	}

	public void setCodStop(final String codStop) {
		this.codStop = codStop;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getCodMode() {
		return codMode;
	}

	public void setCodMode(final String codMode) {
		this.codMode = codMode;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(final String address) {
		this.address = address;
	}

	public String getCodMunicipaly() {
		return codMunicipaly;
	}

	public void setCodMunicipaly(final String codMunicipaly) {
		this.codMunicipaly = codMunicipaly;
	}

	public List<String> getCodLines() {
		return codLines;
	}

	public void setCodLines(final List<String> codLines) {
		this.codLines = codLines;
	}

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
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
	
	/**
	 * Writes the nine strings, then latitude and longitude, then the line count followed by each
	 * line code, and readObject must read in exactly this order. writeUTF rejects null, so every
	 * string field and each line code must be non-null.
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.writeUTF(codStop);
		oos.writeUTF(shortCodStop);
		oos.writeUTF(name);
		oos.writeUTF(codMode);
		oos.writeUTF(address);
		oos.writeUTF(codMunicipaly);
		oos.writeUTF(access);
		oos.writeUTF(park);
		oos.writeUTF(nightLinesService);
		oos.writeDouble(latitude);
		oos.writeDouble(longitude);
		int linesSize = codLines.size();
		oos.writeInt(linesSize);
		for(int i=0;i<linesSize;i++){
			oos.writeUTF(codLines.get(i));
		}
		
	}
	
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException{
		codStop = ois.readUTF();
		shortCodStop = ois.readUTF();
		name = ois.readUTF();
		codMode = ois.readUTF();
		address = ois.readUTF();
		codMunicipaly = ois.readUTF();
		access = ois.readUTF();
		park = ois.readUTF();
		nightLinesService = ois.readUTF();
		latitude =	ois.readDouble();
		longitude = ois.readDouble();
		// The count written before the lines sizes the loop, and a fresh ArrayList is built, so
		// codLines is non-null after reading, even for zero lines.
		int lineSize = ois.readInt();
		codLines = new ArrayList<String>();
		for(int i=0;i<lineSize;i++){
			codLines.add(ois.readUTF());
		}
	}

	/**
	 * Orders by codStop lexicographically, so "10" sorts before "9". The argument must be a Stop
	 * or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return this.codStop.compareTo(((Stop)another).getCodStop());
	}

	public String getPark() {
		return park;
	}

	public void setPark(String park) {
		this.park = park;
	}

	public String getNightLinesService() {
		return nightLinesService;
	}

	public void setNightLinesService(String nightLinesService) {
		this.nightLinesService = nightLinesService;
	}

	public String getShortCodStop() {
		return shortCodStop;
	}

	public void setShortCodStop(String shortCodStop) {
		this.shortCodStop = shortCodStop;
	}
}
