package com.ralbenia.elcloud.common;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the Result, IP, Port and Desc elements into a map under the same key names.
 * Tags are matched by localName, which SAX fills only when the parser is namespace-aware.
 */
public class NlbInfoHandler extends DefaultHandler {
	
	private HashMap<String, String> hm = new HashMap<String, String>();
	private boolean hasResult = false;
	private boolean hasIP = false;
	private boolean hasPort = false;
	private boolean hasDesc = false;

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text outside these four elements is ignored, and a repeated element replaces the earlier
		// value.
		if (hasResult) {
			hm.put("Result", new String(ch, start, length));
		} else if (hasIP) {
			hm.put("IP", new String(ch, start, length));
		} else if (hasPort) {
			hm.put("Port", new String(ch, start, length));
		} else if (hasDesc) {
			hm.put("Desc", new String(ch, start, length));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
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
	
	/**
	 * Returns the handler's own map, so values persist across parses with the same instance.
	 */
	public HashMap<String, String> getTagData() {
		return hm;
	}
}
