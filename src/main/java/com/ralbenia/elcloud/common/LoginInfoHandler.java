/*
 * SAX callbacks that collect the text of eight known elements (Code, Desc, Data, DNSDomainName,
 * DomainName, InstallPath, ADType and Front) into a map keyed by element name. startElement raises
 * the flag of a matching element, characters stores the buffered text under the first raised
 * flag's key, and endElement lowers that flag. getTagData hands back the result after parsing.
 */
package com.ralbenia.elcloud.common;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginInfoHandler extends DefaultHandler {
	/**
	 * getTagData returns this map itself, so later parses with the same handler add to it. A
	 * repeated element keeps only its last text, and an absent element has no key.
	 */
	private HashMap<String, String> tagData = new HashMap<String, String>();

	private boolean hasCode = false;
	private boolean hasDesc = false;
	private boolean hasData = false;
	private boolean hasDNSDomainName = false;
	private boolean hasDomainName = false;
	private boolean hasInstallPath = false;
	private boolean hasADType = false;
	private boolean hasFront = false;
	/** The current element's text so far; a parser may hand it over in several calls. */
	private StringBuilder text = new StringBuilder();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The value is re-put on each call with all text so far, so text split over several calls
		// still ends up complete. Text between elements is buffered but stored nowhere, since no
		// flag is raised then.
		text.append(ch, start, length);
		if (hasCode) {
			tagData.put("Code", text.toString());
		} else if (hasDesc) {
			tagData.put("Desc", text.toString());
		} else if (hasData) {
			tagData.put("Data", text.toString());
		} else if (hasDNSDomainName) {
			tagData.put("DNSDomainName", text.toString());
		} else if (hasDomainName) {
			tagData.put("DomainName", text.toString());
		} else if (hasInstallPath) {
			tagData.put("InstallPath", text.toString());
		} else if (hasADType) {
			tagData.put("ADType", text.toString());
		} else if (hasFront) {
			tagData.put("Front", text.toString());
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Clearing here keeps text that follows a closing tag out of the next element's value.
		text.setLength(0);
		if ("Code".equals(localName)) {
			hasCode = false;
		} else if ("Desc".equals(localName)) {
			hasDesc = false;
		} else if ("Data".equals(localName)) {
			hasData = false;
		} else if ("DNSDomainName".equals(localName)) {
			hasDNSDomainName = false;
		} else if ("DomainName".equals(localName)) {
			hasDomainName = false;
		} else if ("InstallPath".equals(localName)) {
			hasInstallPath = false;
		} else if ("ADType".equals(localName)) {
			hasADType = false;
		} else if ("Front".equals(localName)) {
			hasFront = false;
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
			throws SAXException {
		text.setLength(0);
		// Matching uses localName, which a SAX parser may leave empty when namespace processing is
		// off; then no flag is raised and the map stays empty.
		if ("Code".equals(localName)) {
			hasCode = true;
		} else if ("Desc".equals(localName)) {
			hasDesc = true;
		} else if ("Data".equals(localName)) {
			hasData = true;
		} else if ("DNSDomainName".equals(localName)) {
			hasDNSDomainName = true;
		} else if ("DomainName".equals(localName)) {
			hasDomainName = true;
		} else if ("InstallPath".equals(localName)) {
			hasInstallPath = true;
		} else if ("ADType".equals(localName)) {
			hasADType = true;
		} else if ("Front".equals(localName)) {
			hasFront = true;
		}
	}
	
	public HashMap<String, String> getTagData() {
		return tagData;
	}
}
