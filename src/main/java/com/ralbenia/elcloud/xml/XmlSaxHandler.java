/*
 * Generic SAX handler that flattens a document into a map from element local name to the trimmed
 * text of its last occurrence. No attributes or nesting are kept.
 */
package com.ralbenia.elcloud.xml;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlSaxHandler extends DefaultHandler {
	private HashMap<String, String> tagData = new HashMap<String, String>();
	private boolean isElement = false;
	private String elementName = "";
	/** The current element's text so far; a parser may hand it over in several calls. */
	private StringBuilder text = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(isElement) {
			// Stores the text accumulated so far on every chunk, so the final chunk leaves the
			// whole value. Elements without text keep the null put by startElement.
			tagData.put(elementName.trim(), text.append(ch, start, length).toString().trim());
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		if(localName != null && !localName.equals("")) {
			// A closing tag that does not match the last started element, such as a parent's,
			// leaves the state unchanged.
			if(localName.equals(elementName)) {
				isElement = false;
				elementName = "";
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		if(localName != null && !localName.equals("")) { 
			isElement = true;
			elementName = localName.trim(); 
			text.setLength(0);
			tagData.put(elementName, null);
		}
	}
	
	public HashMap<String, String> getTagData() {
		return tagData;
	}
}
