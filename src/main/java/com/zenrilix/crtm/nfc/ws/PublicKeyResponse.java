/*
 * Holds the key text that PublicKeyHandler reads; it is null until set.
 */
package com.zenrilix.crtm.nfc.ws;

public class PublicKeyResponse {

	private String key;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
}
