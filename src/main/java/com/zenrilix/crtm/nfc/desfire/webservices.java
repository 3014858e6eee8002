/*
 * Calls two HTTP GET endpoints under a base URL's /LAT2 path and turns the raw bodies into display
 * strings. Both public methods send their request through getStringFromUrl on a client the caller
 * supplies. That helper returns null on any failure, and each public method replaces null with a
 * fixed error text.
 */
package com.zenrilix.crtm.nfc.desfire;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class webservices {
	
	
	public static String MuestraSaldo( DefaultHttpClient httpClient, 
									    String servourl ) {
		String resultado_ws = "ERROR communicating MuestraSaldo";
		
		String url = servourl + "/LAT2/MuestraSaldo";		
		try {
			resultado_ws = getStringFromUrl( url , httpClient);
		} catch (Exception e) {}
		if ( resultado_ws == null )
			resultado_ws = "ERROR communicating MuestraSaldo";
		
		// CRLF pairs are removed and the text trimmed, so a multi-line body comes back joined into
		// one line.
		return resultado_ws.replace("\r\n", "").trim();
	}
	
	public static String generaComando( String respuesta, 
										DefaultHttpClient httpClient, 
										String servourl,
										String localizacionTerminal) {
		
		String resultado_ws = "ERROR communicating GeneraComando";
		String sms_text		= "";
		
		String url = servourl + "/LAT2/GeneraComando";		
		// A non-empty respuesta is passed back as the respuesta parameter; an empty one starts the
		// exchange with tdSalePoint instead.
		if( respuesta.length() > 0 )
			url+= ("?respuesta="+respuesta);
		else 
			url+= ("?tdSalePoint="+localizacionTerminal);
		
		try {
			resultado_ws = getStringFromUrl( url , httpClient);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		// A failed request yields the error text.
		if ( resultado_ws == null ) {
			sms_text = "ERROR communicating GeneraComando";
		} else {
			resultado_ws = resultado_ws.replace("\r", "").trim();  // eliminamos salto de carro
			// Expects "key=value" lines. A first line without '=', or status "AF" with no second
			// line, yields the error text.
			try {
				String[] resultado = resultado_ws.split("\n");  // separamos los 2 campos
				// Only the text between the first and second '=' is kept, so "status=AF" gives AF.
				// Status 00 returns "SALDO 00", and any other status returns "ERROR <status>".
				String status = resultado[0].split("=")[1]; // tomamos el value del primero
				if (status.equals("AF")){
					sms_text = resultado[1].split("=")[1];  // El comando
				} else {
					if ( status.equals("00") ){ // Saldo
						sms_text = "SALDO "+status;
						Log.e("NFC Server Error", "SALDO: "+status);
					} else { // STATUS ERROR
						sms_text = "ERROR "+status;
						Log.e("NFC Server Error", "Code: "+status);
					}				
				}
			} catch (ArrayIndexOutOfBoundsException e) {
				sms_text = "ERROR communicating GeneraComando";
			}
		}
		return sms_text.replace("\r", "").trim();
	}
	
	/**
	 * Executes a GET and decodes the whole entity as UTF-8; any exception is printed and gives
	 * null.
	 */
	private static String getStringFromUrl(String url, DefaultHttpClient httpClient)  {
		String result = null;
		HttpResponse response;
		try {
			HttpGet httpget = new HttpGet(url);
			response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString( entity, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
}
