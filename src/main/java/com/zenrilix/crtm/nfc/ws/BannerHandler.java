/*
 * SAX handler that builds a BannerResponse from banner XML. startDocument creates the response and
 * a shared text buffer. Text is collected only inside BannerResponse, and each field's text is
 * copied into the current Banner at its end tag. Finished Banners go into a list, and the list and
 * the max value are then set on the response. getResponse returns a complete result only after the
 * parser has finished the document.
 */
package com.zenrilix.crtm.nfc.ws;

import android.util.Log;

import com.zenrilix.crtm.nfc.model.Banner;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BannerHandler extends DefaultHandler {

	BannerResponse response = null;
	private StringBuffer buff;
	/**
	 * The BannerResponse start tag turns this on and its end tag turns it off. Outside that
	 * element, text is ignored and end tags are not handled at all.
	 */
	private Boolean buffering = false;
	private List<Banner> banners;
	private Banner currentBanner;

	public BannerResponse getResponse() {
		return response;
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		buff = new StringBuffer("");
		response = new BannerResponse();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// Text between tags is dropped, so each field starts empty.
		buff.setLength(0);

		if (localName.equals("BannerResponse")) {
			buffering = true;
		} else if (localName.equals("banners")) {
			banners = new ArrayList<Banner>();
		} else if (localName.equals("Banner")) {
			currentBanner = new Banner();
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
			// The field tags rely on an enclosing Banner start tag having already created
			// currentBanner.
			if (localName.equals("url")) {
				currentBanner.setUrl(buff.toString());
			} else if (localName.equals("type")) {
				currentBanner.setType(buff.toString());
			} else if (localName.equals("publishDate")) {
				currentBanner.setPublishDate(buff.toString());
			} else if (localName.equals("visibleTime")) {
				currentBanner.setVisibleTime(buff.toString());
			} else if (localName.equals("link")) {
				currentBanner.setLink(buff.toString());
			} else if (localName.equals("Banner")) {
				// The object is added as it is. The next Banner start tag makes a new one, so
				// entries already in the list are not overwritten.
				banners.add(currentBanner);				
			} else if (localName.equals("banners")) {
				// The list instance itself is set on the response, not a copy made here.
				response.setBanners(banners);				
			} else if (localName.equals("max")) {
				// max is kept as raw text, and no number parsing happens here.
				response.setMax(buff.toString());
			} else if (localName.equals("BannerResponse")) {
				buffering = false;
			}
			Log.v("buff", localName + " - " + buff.toString());
			// Cleared after every end tag and at every start tag, so each field gets only its
			// own text.
			buff.setLength(0);
		}
	}

}
