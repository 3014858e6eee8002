/*
 * SAX handler that builds a PoiResponse from XML. Text is collected only between the pois start
 * and end tags. Each Poi start tag creates a new Poi, field end tags copy their buffered text into
 * it, and the Poi end tag appends it to the list. The pois end tag sets the list on the response
 * and stops buffering. getResponse is complete only after the parser has finished the document.
 */
package com.zenrilix.crtm.nfc.ws;

import com.zenrilix.crtm.nfc.model.Poi;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PoisHandler extends DefaultHandler {

	PoiResponse response = null;
	private StringBuffer buff;
	private Boolean buffering = false;
	List<Poi> pois;
	Poi currentPoi;
	
	public PoiResponse getResponse() {
		return response;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		buff = new StringBuffer("");
		response = new PoiResponse();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);						
		// Text between tags is dropped, so each field starts empty.
		buff.setLength(0);
			
		// Buffering starts at pois, so elements that come before it are not read at all.
		if (localName.equals("pois")) {
			buffering = true;
			pois = new ArrayList<Poi>();
		} else if (localName.equals("Poi")) {
			currentPoi = new Poi();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {		
		if (buffering)
			buff.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (buffering) {
			if (localName.equals("codPoi")) {
				currentPoi.setCodPoi(buff.toString());
			} else if (localName.equals("codSponsor")) {
				currentPoi.setCodSponsor(buff.toString());				
			} else if (localName.equals("address")) {
				currentPoi.setAddress(buff.toString());
			} else if (localName.equals("openTime")) {
				currentPoi.setOpenTime(buff.toString());
			} else if (localName.equals("longitude")) {
				// Coordinates are parsed with Double.parseDouble, so empty text throws
				// NumberFormatException. For example, "40.42" gives 40.42.
				currentPoi.setLongitude(Double.parseDouble(buff.toString()));
			} else if (localName.equals("latitude")) {
				currentPoi.setLatitude(Double.parseDouble(buff.toString()));
			} else if (localName.equals("Poi")) {
				pois.add(currentPoi);			
			} else if (localName.equals("pois")) {
				// Buffering ends here, so any Poi tags that follow are ignored.
				response.setPois(pois);
				buffering = false;
			}
			// Reset after each end tag and at each start tag so every field reads only its own text.
			buff.setLength(0);
		}
	}

}
