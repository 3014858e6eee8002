/*
 * SAX handler that builds an OfficesResponse from XML. Text is buffered only between the offices
 * start and end tags. Each Office start tag creates a new Office, and each field's end tag copies
 * the buffered text into it. The Office end tag adds that Office to the list, and the offices end
 * tag sets the list on the response and stops buffering. getResponse returns a complete result
 * only after parsing ends.
 */
package com.zenrilix.crtm.nfc.ws;

import com.zenrilix.crtm.nfc.model.Office;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OfficesHandler extends DefaultHandler {

	OfficesResponse response = null;
	private StringBuffer buff;
	private Boolean buffering = false;
	List<Office> offices;
	Office currentOffice;

	public OfficesResponse getResponse() {
		return response;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		buff = new StringBuffer("");
		response = new OfficesResponse();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Text between tags is dropped, so each field starts empty.
		buff.setLength(0);

		// Buffering starts at offices itself, so text and end tags before that element are
		// ignored.
		if (localName.equals("offices")) {
			buffering = true;
			offices = new ArrayList<Office>();
		} else if (localName.equals("Office")) {
			currentOffice = new Office();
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
			if (localName.equals("name")) {
				currentOffice.setName(buff.toString());
			} else if (localName.equals("address")) {
				currentOffice.setAddress(buff.toString());
			} else if (localName.equals("openTime")) {
				currentOffice.setOpenTime(buff.toString());
			} else if (localName.equals("longitude")) {
				// Empty or non-numeric coordinate text throws NumberFormatException and stops the
				// parse. For example, "-3.7" becomes -3.7.
				currentOffice.setLongitude(Double.parseDouble(buff.toString()));
			} else if (localName.equals("latitude")) {
				currentOffice.setLatitude(Double.parseDouble(buff.toString()));
			} else if (localName.equals("type")) {
				currentOffice.setType(buff.toString());
			} else if (localName.equals("Office")) {
				offices.add(currentOffice);			
			} else if (localName.equals("offices")) {
				// If no offices element appears, setOffices is never called and the response keeps
				// whatever its constructor set.
				response.setOffices(offices);
				buffering = false;
			}
			// Reset after each end tag and at each start tag so every field reads only its own text.
			buff.setLength(0);
		}
	}

}
