/*
 * Builds SOAP envelopes by string concatenation, posts them through sendRequest and, on HTTP 200,
 * parses the reply with a SAX handler into a response object; any other status or any exception
 * yields null. getOffices first calls getAuthentication, which fetches a public key via
 * getPublicKey, caches it in the static key and lastKey fields for 54 seconds, and wraps its
 * AES-encrypted, Base64 form in an authentication element. getSaldoPrepago uses a second endpoint
 * and unescapes an XML document nested in the SOAP reply before parsing it. Every network call
 * blocks the calling thread.
 */
package com.zenrilix.crtm.nfc.ws;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.util.Base64;
import android.util.Log;

import com.zenrilix.crtm.nfc.MyApplication;
import com.zenrilix.crtm.nfc.model.SS_prepagoConsultaSaldo;
import com.zenrilix.crtm.nfc.utils.LocaleUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;

public class WebServices {
	/**
	 * Endpoint for getPublicKey and getOffices; it holds the same value as server_pro.
	 */
	public static String server = "http://www.transit-info.example:8080/WSMultimodalInformation/MultimodalInformation.svc?wsdl";
	/**
	 * Its US-ASCII bytes become the AES key in EncryptStringToBytes, so its length must be 16, 24
	 * or 32 bytes or cipher setup fails and getAuthentication returns null.
	 */
	public static String privateKey = "PRIVATE_KEY_PLACEHOLDER_32BYTES!";

	/**
	 * Time of the last successful key fetch; null until the first one succeeds.
	 */
	private static Date lastKey = null;

	/**
	 * Cached public key shared by every caller of getAuthentication; set to null once it is older
	 * than 54 seconds.
	 */
	public static String key = null;
	static final String serverV2_viejo = "http://legacy.transit-card.example:50080/spai-transit/srv/prepago/venta/";
    /**
     * Endpoint used only by getSaldoPrepago.
     */
    static final String serverV2pre = "https://www.transit-info.example:50081/VENTAPREPAGOTITULO/VentaPrepagoTitulo.svc?wsdl";

	public static final String server_dev = "http://www.transit-info.example:8080/WSMultimodalInformation_DEV/MultimodalInformation.svc?wsdl";
	public static final String server_pre = "http://www.transit-info.example:8080/WSMultimodalInformation_TEST/MultimodalInformation.svc?wsdl";
	public static final String server_pro = "http://www.transit-info.example:8080/WSMultimodalInformation/MultimodalInformation.svc?wsdl";


	/**
	 * Sends a request without an authentication element, since this is the call that supplies the
	 * key; returns null on a non-200 status, a network error or a parse error.
	 */
	public static PublicKeyResponse getPublicKey(){
		PublicKeyResponse response = null;
		HttpResponse request = null;
		
		String body = "";
		body += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:geis=\"GEIS.MultimodalInfoWebService\">";
		body += "<soapenv:Header/>";
		body += "<soapenv:Body>";
		body += "<geis:PublicKeyRequest/>";
		body += "</soapenv:Body>";
		body += "</soapenv:Envelope>";

		String soapaction = "GEIS.MultimodalInfoWebService/MultimodalInformation/GetPublicKey";
		
		try {
			request = sendRequest(server, body, soapaction);

			StatusLine statusLine = request.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200){
				HttpEntity entity = request.getEntity();
				InputStream inputStream = entity.getContent();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				PublicKeyHandler handler = new PublicKeyHandler();
				parser.parse(inputStream, handler);
				response = handler.getResponse();
			}else{
				response = null;
			}
		} catch (Exception e) {
            e.printStackTrace();
			response = null;
		} 
		
		return response;
	}
	
	/**
	 * Returns the XML fragment that getOffices inserts into its request body, or null when no key
	 * can be fetched or encryption fails.
	 */
	public static String getAuthentication(){
		
		// The cached public key is discarded after 54 seconds
		if(lastKey != null){
            Date lastNowDate = new Date();
			// 54000 ms is 54 s; for example, a key fetched at t=0 and checked at t=55 s gives
			// 55000 > 54000, so the key is cleared and fetched again below.
			if(lastNowDate.getTime() - lastKey.getTime() > 54000){
				key = null;
			}
		}
		
		if(key == null){
			PublicKeyResponse publicKeyResponse = getPublicKey();

			// On a failed fetch key stays null and lastKey keeps its old time, so the next call
			// tries again.
			if(publicKeyResponse != null){
				lastKey = new Date();
				key = publicKeyResponse.getKey();
			}
		}
		
		if(key != null){
			// 16 bytes matches the AES block size, which CBC requires as the IV length.
			byte[] IV = new byte[16];

			byte[] kek = EncryptStringToBytes(key, privateKey, IV);
			
			if(kek != null){
				// kek holds Base64 bytes; with Base64.DEFAULT the text ends in a newline and wraps
				// long output, and that text is placed inside connectionKey.
				return "<geis:authentication><geis:connectionKey>"+new String(kek)+"</geis:connectionKey></geis:authentication>";
			}
			
		}
		
		return null;
	}


	/**
	 * Queries a card balance: the card number and the locale from LocaleUtils are inserted into
	 * the body as given, and the result is null on a non-200 status or any exception.
	 */
	public static SS_prepagoConsultaSaldo getSaldoPrepago(String numeroTarjeta,Context myContext){
		SS_prepagoConsultaSaldo response = null;

		try {
			String locale = LocaleUtils.getLocale(myContext);

			String body = ""; //Xml que se mandará al servidor

			body +="<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">";
			body +="   <soapenv:Header/>";
			body +="   <soapenv:Body>";
			body +="      <tem:ConsultaSaldoTarjeta1>";
			body +="         <tem:sNumeroTP>"+numeroTarjeta+"</tem:sNumeroTP>";
			body +="         <tem:sLenguaje>"+locale+"</tem:sLenguaje>";
			body +="         <tem:sTipoApp>APP_SALDO_ANDROID</tem:sTipoApp>";
			body +="      </tem:ConsultaSaldoTarjeta1>";
			body +="   </soapenv:Body>";
			body +="</soapenv:Envelope>";

            // The analytics event is sent before the request, so it is counted even when the query
            // fails.
            MyApplication.sendAnalyticsEvent(MyApplication.GA_CATEGORY_SECTION, MyApplication.GA_ACTION_SECTION, MyApplication.GA_LABEL_BUTTON_CONSULTA_WEBSERVICE, null);


			HttpResponse request = sendRequest(serverV2pre, body, "http://tempuri.org/IVentaPrepagoTitulo/ConsultaSaldoTarjeta1");
			StatusLine statusLine = request.getStatusLine();
			int statusCode = statusLine.getStatusCode() ;
			if(statusCode == 200){
				HttpEntity entity = request.getEntity();
	
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
                ConsultaSaldoNewHandler handler = new ConsultaSaldoNewHandler();
                // The result XML comes escaped inside the SOAP response
                String data = EntityUtils.toString(entity).replace("&lt;","<")
                        .replace("&gt;",">");

                // Cuts out the text between the sResulXMLField tags; if either tag is missing,
                // indexOf gives -1, substring throws, and the catch below returns null.
                String saldo = data.substring(data.indexOf("<a:sResulXMLField>") + "<a:sResulXMLField>".length(), data.indexOf("</a:sResulXMLField>"));
				// The extracted fragment is parsed as its own UTF-8 document.
				parser.parse(new InputSource(new ByteArrayInputStream(saldo.getBytes("utf-8"))), handler);
				response = handler.getResponse();

			}else{
				response = null;
			}
		} catch (Exception e) {
            e.printStackTrace();
			response = null;
		}
		return response;
	}


	// Shows a modal message on a thread that has no Looper yet
	private static void showDialog(Context context, String message){

		// Looper.prepare throws if this thread already has a Looper, so this can run only on a
		// thread without one.
		Looper.prepare();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  
        builder.setMessage(message)
        .setPositiveButton("cerrar", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {}
        });
        builder.create().show();
        
        // loop() handles the dialog's messages and returns only when the looper is quit, so the
        // calling thread stays blocked.
        Looper.loop();

	}
	
	/**
	 * tipoOffice 0 sends OFICINA and 1 sends RECARGA; any other value sends an empty type element.
	 */
	public static OfficesResponse getOffices(int tipoOffice){
		String body = "";
		// Without the public key there is no connectionKey, and the request is not sent.
		String authentication = getAuthentication();
		if(authentication == null){
			return null;
		}

		String typeString = "";
		
		if(tipoOffice == 0){
			typeString = "OFICINA";
		}else if(tipoOffice == 1){
			typeString = "RECARGA";
		}
		
		body += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:geis=\"GEIS.MultimodalInfoWebService\">";
		body += "<soapenv:Header/>";
			body += "<soapenv:Body>";
			body += "<geis:OfficeRequest>";
				// Already-built XML from getAuthentication, inserted without escaping.
				body += authentication;
				body += "<geis:type>"+typeString+"</geis:type>";
			body += "</geis:OfficeRequest>";
			body += "</soapenv:Body>";
			body += "</soapenv:Envelope>";

		String soapaction = "GEIS.MultimodalInfoWebService/MultimodalInformation/GetOffices";
		
		OfficesResponse response = null;
		HttpResponse request = null;
		
		try {
			request = sendRequest(server, body, soapaction);

			StatusLine statusLine = request.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200){
				HttpEntity entity = request.getEntity();
				InputStream inputStream = entity.getContent();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				OfficesHandler handler = new OfficesHandler();
				parser.parse(inputStream, handler);
				response = handler.getResponse();
			}else{
				response = null;
			}

		} catch (Exception e) {
            e.printStackTrace();
			response = null;
		} 
		
		return response;
	}
	
	/**
	 * Encrypts the US-ASCII bytes of toEncrypt with AES/CBC/PKCS5Padding and returns the Base64 of
	 * the ciphertext as bytes, or null on any exception. Padding rounds up to a whole 16-byte
	 * block, so a 20-byte input gives 32 cipher bytes and 44 Base64 characters plus a newline.
	 */
	public static byte[] EncryptStringToBytes(String toEncrypt, String secretKey, byte[] IV)
    {
		byte[] encrypted;

        SecretKeySpec skeySpec;
        Cipher cipher;
        IvParameterSpec ivSpec;

        try{
            // Create encryptor    
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            byte[] raw = secretKey.getBytes("US-ASCII");

            skeySpec = new SecretKeySpec(raw, "AES");
            ivSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);

            encrypted = cipher.doFinal(toEncrypt.getBytes("US-ASCII"));

            encrypted = Base64.encode(encrypted, Base64.DEFAULT);

            // Return the Base64-encoded encrypted bytes.
            return encrypted;
        } catch (Exception e) {
            return null;
        }
	}
	
	// Posts a SOAP body to the given url, adding the SOAPAction header when one is given
	@SuppressWarnings("deprecation")
	public static HttpResponse sendRequest(String url, String body, String soapaction) throws IOException, NetworkOnMainThreadException{

		// A new client is built for each call, so no connection or setting carries over between
		// requests.
		HttpParams httpParameters = new BasicHttpParams();
		// 100000 ms is 100 s for both connecting and waiting for data.
		int timeoutConnection = 100000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 100000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		try {
			// If the entity cannot be built, the error is only printed and the POST goes out with
			// no body.
			httpPost.setEntity(new StringEntity(body, "UTF-8"));
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		httpPost.addHeader("Content-type", "text/xml; charset=utf-8");
		// A null or empty soapaction leaves the header out.
		if(soapaction != null && !soapaction.equalsIgnoreCase("")){
			httpPost.addHeader("SOAPAction", soapaction);
		}
		
		// The response is returned unread; callers read its entity and parse it.
		HttpResponse response = httpClient.execute(httpPost);

		return response;
	}
	
	/**
	 * Reads the whole response into memory one byte at a time, then writes it to fileName,
	 * replacing any existing file; an IOException, including a malformed URL, is logged and not
	 * rethrown.
	 */
	public static void DownloadFromUrl(String DownloadUrl, String fileName) {
		try {

			URL url = new URL(DownloadUrl);
			File file = new File(fileName);

			long startTime = System.currentTimeMillis();
			Log.d("ImageManager", "download begining");
			Log.d("ImageManager", "download url:" + url);
			Log.d("ImageManager", "downloaded file name:" + fileName);
			/* Open a connection to that URL. */
			URLConnection ucon = url.openConnection();

			/*
			* Define InputStreams to read from the URLConnection.
			*/
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			* Read bytes to the Buffer until there is nothing more to read(-1).
			*/
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}

			/* Write the bytes read to the file. */
			FileOutputStream fos = new FileOutputStream(file);
			try {
				fos.write(baf.toByteArray());
			} finally {
				fos.close();
			}
			// Integer division gives whole seconds, so 1999 ms is logged as 1.
			Log.d("ImageManager", "download ready in"
					+ ((System.currentTimeMillis() - startTime) / 1000)
					+ " sec");

		} catch (IOException e) {
			Log.d("ImageManager", "Error: " + e);
		}

	}
}
