package com.ralbenia.elcloud.common;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of eight known elements into tagData, keyed by element name. Other elements
 * are ignored. A repeated element replaces the earlier value.
 */
public class LoginInfoHandler extends DefaultHandler {
	private HashMap<String, String> tagData = new HashMap<String, String>();

	private boolean hasCode = false;
	private boolean hasDesc = false;
	private boolean hasData = false;
	private boolean hasDNSDomainName = false;
	private boolean hasDomainName = false;
	private boolean hasInstallPath = false;
	private boolean hasADType = false;
	private boolean hasFront = false;
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The checks run in this fixed order. If one tracked element is nested in another, the
		// text goes to the first match, so Code wins over Data.
		if (hasCode) {
			tagData.put("Code", new String(ch, start, length));
		} else if (hasDesc) {
			tagData.put("Desc", new String(ch, start, length));
		} else if (hasData) {
			tagData.put("Data", new String(ch, start, length));
		} else if (hasDNSDomainName) {
			tagData.put("DNSDomainName", new String(ch, start, length));
		} else if (hasDomainName) {
			tagData.put("DomainName", new String(ch, start, length));
		} else if (hasInstallPath) {
			tagData.put("InstallPath", new String(ch, start, length));
		} else if (hasADType) {
			tagData.put("ADType", new String(ch, start, length));
		} else if (hasFront) {
			tagData.put("Front", new String(ch, start, length));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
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
		// Matches on localName, which may be empty unless the parser is namespace aware. In that
		// case no flag is set and nothing is collected.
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
	
	/**
	 * Returns the live map, not a copy. Reusing this handler for another document adds to the same
	 * map.
	 */
	public HashMap<String, String> getTagData() {
		return tagData;
	}
}
