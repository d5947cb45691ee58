package com.ralbenia.elcloud;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The host's part under Robolectric: Android's SAX parsers report local names (namespace
 * processing on); the JDK's default factory has it off. Named in surefire's argLine.
 */
public class NamespaceSaxParserFactory extends SAXParserFactory {
	private final SAXParserFactory inner = SAXParserFactory.newDefaultInstance();

	public NamespaceSaxParserFactory() {
		inner.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return inner.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		inner.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return inner.getFeature(name);
	}
}
