/*
 * SAX callbacks collect the text inside each key element. startDocument creates a fresh response
 * and buffer, and startElement on key clears the buffer and turns buffering on. characters appends
 * only while buffering is on, and endElement on key stores the buffered text. If there are several
 * key elements, the last one wins; if there are none, the key stays null.
 */
package com.zenrilix.crtm.nfc.ws;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler building a PublicKeyResponse from the key element of the GetPublicKey answer.
 */
public class PublicKeyHandler extends DefaultHandler {

	/**
	 * Stays null until a parse has started, so getResponse before parsing returns null.
	 */
	PublicKeyResponse response = null;
	private StringBuffer buff;
	private Boolean buffering = false;

	public PublicKeyResponse getResponse() {
		return response;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		buff = new StringBuffer("");
		response = new PublicKeyResponse();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);

		if (localName.equals("key")) {
			buffering = true;
			buff.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may deliver one text node in several chunks, so text is appended here and read only
		// at the closing key tag.
		if (buffering)
			buff.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);

		if (localName.equals("key")) {
			response.setKey(buff.toString());
			buffering = false;
		}
	}

}
