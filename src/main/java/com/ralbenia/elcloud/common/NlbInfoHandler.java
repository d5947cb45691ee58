/*
 * Collects the text of Result, IP, Port and Desc elements from a SAX parse into a map keyed by
 * those element names. startElement raises the flag for the element entered, characters
 * accumulates its text and rewrites the map entry, and endElement lowers the flag; both clear the
 * text buffer. getTagData returns the field itself, so it fills in as parsing proceeds, and a
 * repeated element overwrites the earlier value.
 */
package com.ralbenia.elcloud.common;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class NlbInfoHandler extends DefaultHandler {
	
	private HashMap<String, String> tagData = new HashMap<String, String>();
	private boolean hasResult = false;
	private boolean hasIP = false;
	private boolean hasPort = false;
	private boolean hasDesc = false;
	/** The current element's text so far; a parser may hand it over in several calls. */
	private StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		text.append(ch, start, length);
		if (hasResult) {
			// Storing the whole accumulated text each call means text split across calls ends up
			// complete: chunks "8" and "080" leave "8080".
			tagData.put("Result", text.toString());
		} else if (hasIP) {
			tagData.put("IP", text.toString());
		} else if (hasPort) {
			tagData.put("Port", text.toString());
		} else if (hasDesc) {
			tagData.put("Desc", text.toString());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		text.setLength(0);
		if ("Result".equals(localName)) {
			hasResult = false;
		} else if ("IP".equals(localName)) {
			hasIP = false;
		} else if ("Port".equals(localName)) {
			hasPort = false;
		} else if ("Desc".equals(localName)) {
			hasDesc = false;
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		// Clearing here keeps whitespace between tags out of the next element's value.
		text.setLength(0);
		if ("Result".equals(localName)) {
			hasResult = true;
		} else if ("IP".equals(localName)) {
			hasIP = true;
		} else if ("Port".equals(localName)) {
			hasPort = true;
		} else if ("Desc".equals(localName)) {
			hasDesc = true;
		}
	}
	
	public HashMap<String, String> getTagData() {
		return tagData;
	}
}
