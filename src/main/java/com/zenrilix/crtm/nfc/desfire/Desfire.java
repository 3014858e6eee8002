/*
 * Static slots for an APDU response and a result, reset by clear().
 */
package com.zenrilix.crtm.nfc.desfire;

public class Desfire {

	public static String apduResp;
	public static String result = null;

	public static void clear() {
		apduResp = "";
		result = null;
	}
}
