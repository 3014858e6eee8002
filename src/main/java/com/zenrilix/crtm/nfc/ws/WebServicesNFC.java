/*
 * Requests banner, sponsor and point-of-interest data from the same SOAP service as WebServices,
 * each getter building its envelope, posting it through this class's own sendRequest with
 * 30-second timeouts, and parsing a 200 reply with a SAX handler. A non-200 status or a caught
 * exception gives null. getSponsors and getPois put a literal "?" in connectionKey instead of
 * calling WebServices.getAuthentication, so no public key is fetched for them.
 */
package com.zenrilix.crtm.nfc.ws;

import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.zenrilix.crtm.nfc.model.Sponsor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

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

public class WebServicesNFC {
	/**
	 * Copied from WebServices.server when this class is initialized; getBanner uses this copy,
	 * while getSponsors and getPois read WebServices.server on every call, so a later change to it
	 * reaches only those two.
	 */
	public static String server = WebServices.server;

	public static String key = null;

	public static String privateKey = "PRIVATE_KEY_PLACEHOLDER_32BYTES!";

	/**
	 * otro false asks for the SPLASH banner and true for MENU; the app element is always NFC.
	 */
	public static BannerResponse getBanner(boolean otro){

		String app = "NFC";
		String banner = "SPLASH";
		
		if(otro){
			banner = "MENU";
		}

		BannerResponse response = null;
		HttpResponse request = null;
		
		String body = "";
		body += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:geis=\"GEIS.MultimodalInfoWebService\">";
		body += "<soapenv:Header/>";
		body += "<soapenv:Body>";
		body += "<geis:BannerRequest>";
		body += "<geis:app>"+app+"</geis:app>";
		body += "<geis:banner>"+banner+"</geis:banner>";
		body += "</geis:BannerRequest>";
		body += "</soapenv:Body>";
		body += "</soapenv:Envelope>";

		String soapaction = "GEIS.MultimodalInfoWebService/MultimodalInformation/GetBanner";
		
		try {
			request = sendRequest(server, body, soapaction);

			StatusLine statusLine = request.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200){
				HttpEntity entity = request.getEntity();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				BannerHandler handler = new BannerHandler();
				// The parser reads straight from the response stream, so the body is consumed
				// once, here.
				parser.parse(entity.getContent(), handler);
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
	 * Builds a fixed body with no parameters and returns the parsed sponsor list, or null.
	 */
	public static SponsorResponse getSponsors(){

		SponsorResponse response = null;
		HttpResponse request = null;
		
		String body = "";
		body += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:geis=\"GEIS.MultimodalInfoWebService\">";
		body += "    <soapenv:Header/>";
		body += "    <soapenv:Body>";
		body += "       <geis:SponsorRequest>";
		body += "          <!--Optional:-->";
		body += "          <geis:authentication>";
		body += "             <!--Optional:-->";
		// The "?" is sent as literal text; no key is fetched or encrypted for this request.
		body += "             <geis:connectionKey>?</geis:connectionKey>";
		body += "          </geis:authentication>";
		body += "          <!--Optional:-->";
		body += "          <geis:app>NFC</geis:app>";
		body += "       </geis:SponsorRequest>";
		body += "    </soapenv:Body>";
		body += " </soapenv:Envelope> ";

		String soapaction = "GEIS.MultimodalInfoWebService/MultimodalInformation/GetSponsors";
		
		try {
			request = sendRequest(WebServices.server, body, soapaction);

			StatusLine statusLine = request.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200){
				HttpEntity entity = request.getEntity();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				SponsorHandler handler = new SponsorHandler();
				parser.parse(entity.getContent(), handler);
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
	 * sponsor must not be null: getCodSponsor is called while the body is built, before the try,
	 * so a null sponsor throws to the caller instead of returning null.
	 */
	public static PoiResponse getPois(Sponsor sponsor){

		PoiResponse response = null;
		HttpResponse request = null;
		
		String body = "";
		body += "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:geis=\"GEIS.MultimodalInfoWebService\">";
		body += "    <soapenv:Header/>";
		body += "    <soapenv:Body>";
		body += "       <geis:PoiRequest>";
		body += "          <!--Optional:-->";
		body += "          <geis:authentication>";
		body += "             <!--Optional:-->";
		body += "             <geis:connectionKey>?</geis:connectionKey>";
		body += "          </geis:authentication>";
		body += "          <!--Optional:-->";
		// The sponsor code is inserted without escaping.
		body += "          <geis:sponsor>"+sponsor.getCodSponsor()+"</geis:sponsor>";
		body += "       </geis:PoiRequest>";
		body += "    </soapenv:Body>";
		body += " </soapenv:Envelope> ";

		String soapaction = "GEIS.MultimodalInfoWebService/MultimodalInformation/GetPois";
		
		try {
			request = sendRequest(WebServices.server, body, soapaction);

			StatusLine statusLine = request.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if(statusCode == 200){
				HttpEntity entity = request.getEntity();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				PoisHandler handler = new PoisHandler();
				parser.parse(entity.getContent(), handler);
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

	// Posts a SOAP body to the given url, adding the SOAPAction header when one is given
	@SuppressWarnings("deprecation")
	public static HttpResponse sendRequest(String url, String body, String soapaction) throws IOException, NetworkOnMainThreadException{
		HttpParams httpParameters = new BasicHttpParams();
		// 30 * 1000 ms is 30 s, shorter than the 100 s used by WebServices.sendRequest.
		int timeoutConnection = 30 * 1000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 30 * 1000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpPost httpPost = new HttpPost(url);
		try {
			// "UTF8" is an alias that Java's charset lookup accepts for UTF-8; if the entity still
			// fails, the POST goes out with no body.
			httpPost.setEntity(new StringEntity(body, "UTF8"));
		} catch (Exception e) {
            e.printStackTrace();
        }
		
		httpPost.addHeader("Content-type", "text/xml; charset=utf-8");
		// A null or empty soapaction leaves the header out.
		if(soapaction != null && !soapaction.equalsIgnoreCase("")){
			httpPost.addHeader("SOAPAction", soapaction);
		}
		
		HttpResponse response = httpClient.execute(httpPost);
		
		return response;
	}
	
	/**
	 * Behaves like WebServices.DownloadFromUrl: the whole body is buffered in memory, then written
	 * over fileName, and an IOException is only logged.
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
				// read() returns -1 only at end of stream; each other value is one byte from 0 to
				// 255.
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
