/*
 * SAX handler that builds a SponsorResponse from XML. startDocument creates the response and a
 * shared buffer, and text is kept only inside SponsorResponse. Each Sponsor start tag creates a
 * new Sponsor, field end tags copy their text into it, and the Sponsor end tag adds it to the
 * list. The sponsors end tag and the max end tag both set their values on the response.
 * getResponse returns a complete result only once parsing ends.
 */
package com.zenrilix.crtm.nfc.ws;

import android.util.Log;

import com.zenrilix.crtm.nfc.model.Sponsor;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SponsorHandler extends DefaultHandler {

	SponsorResponse response = null;
	private StringBuffer buff;
	/**
	 * The SponsorResponse start tag turns this on and its end tag turns it off. Outside that
	 * element, no end tag is acted on.
	 */
	private Boolean buffering = false;
	private List<Sponsor> sponsors;
	private Sponsor currentSponsor;

	public SponsorResponse getResponse() {
		return response;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		buff = new StringBuffer("");
		response = new SponsorResponse();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Text between tags is dropped, so each field starts empty.
		buff.setLength(0);

		if (localName.equals("SponsorResponse")) {
			buffering = true;
		} else if (localName.equals("sponsors")) {
			sponsors = new ArrayList<Sponsor>();
		} else if (localName.equals("Sponsor")) {
			currentSponsor = new Sponsor();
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
			if (localName.equals("codSponsor")) {
				currentSponsor.setCodSponsor(buff.toString());
			} else if (localName.equals("name")) {
				currentSponsor.setName(buff.toString());
			} else if (localName.equals("logo")) {
				currentSponsor.setLogo(buff.toString());
			} else if (localName.equals("type")) {
				currentSponsor.setType(buff.toString());
			} else if (localName.equals("Sponsor")) {
				sponsors.add(currentSponsor);
			} else if (localName.equals("sponsors")) {
				// The list itself is handed to the response, not a copy made here.
				response.setSponsor(sponsors);
			} else if (localName.equals("max")) {
				// max is stored as raw text, with no number parsing.
				response.setMax(buff.toString());
			} else if (localName.equals("SponsorResponse")) {
				buffering = false;
			}
			// Every end tag handled inside SponsorResponse is logged at verbose level, together
			// with its text.
			Log.v("buff", localName + " - " + buff.toString());
			// Reset after each end tag and at each start tag so every field reads only its own text.
			buff.setLength(0);
		}
	}

}
