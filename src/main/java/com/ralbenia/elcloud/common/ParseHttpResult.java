/*
 * Parses an XML reply read from an InputStream with a SAX parser and keeps the resulting
 * tag-to-value map for later lookups through getTagData and isExistElement. parseNlb and parseWeb
 * fill the map through XmlSaxHandler and return 1 on success. parseUserInfoWeb uses
 * UserInfoXmlHandler, also publishes the handler's user info result to Options.userInfoData, and
 * returns 0 on success. All three switch off external entities before parsing, log any exception
 * and return -1.
 */
package com.ralbenia.elcloud.common;

import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.xml.UserInfoXmlHandler;
import com.ralbenia.elcloud.xml.XmlSaxHandler;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ParseHttpResult {

	private final String TAG = "ParseHttpResult";

	/**
	 * Stays null until a parse succeeds or setTagData is called, so lookups before then throw
	 * NullPointerException.
	 */
	private HashMap<String, String> tagData = null;

	public ParseHttpResult() {
	}

	/**
	 * Runs the same steps as parseWeb and returns the same values.
	 */
	@Deprecated
	public int parseNlb(InputStream is) {
		int rv = -1;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			XmlSaxHandler xh = new XmlSaxHandler();
			xr.setContentHandler(xh);
			xr.parse(new InputSource(is));
			setTagData(xh.getTagData());
			Log.d(TAG, "parseWeb : " + xh.getTagData().toString());
			rv = 1;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return rv;
	}

	public int parseWeb(InputStream is) {
		int rv = -1;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			XmlSaxHandler xh = new XmlSaxHandler();
			xr.setContentHandler(xh);
			xr.parse(new InputSource(is));
			setTagData(xh.getTagData());
			Log.d(TAG, "parseWeb : " + xh.getTagData().toString());

			rv = 1;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return rv;
	}

	public int parseUserInfoWeb(InputStream is) {
		int rv = -1;
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			disableExternalEntities(xr);
			UserInfoXmlHandler xh = new UserInfoXmlHandler();
			xr.setContentHandler(xh);
			xr.parse(new InputSource(is));
			setTagData(xh.getTagData());

			// Written to shared static state, so it replaces whatever an earlier user info parse
			// stored.
			Options.userInfoData = xh.getUserInfoResult();

			Log.d(TAG, "parseWeb : " + xh.getTagData().toString());
			
			// Success is 0 here, unlike the 1 of the other parse methods;
			// ServerHandler.userInfoCheck compares this value against its SUCCESS of 0.
			rv = 0;
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
			if (Log.LEVEL <= android.util.Log.DEBUG) {
				e.printStackTrace();
			}
		}
		return rv;
	}

	/**
	 * Turns off loading of external entities where the parser supports it.
	 */
	private void disableExternalEntities(XMLReader xr) {
		// Each feature is set in its own try, so a parser that rejects the first feature still
		// gets the second.
		try {
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (Exception ignore) {
		}
		try {
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception ignore) {
		}
	}

	/**
	 * Set tag data map for parse info.
	 * 
	 * @param tagDataMap
	 * @return HashMap<String, String>
	 */
	public HashMap<String, String> setTagData(HashMap<String, String> tagDataMap) {
		tagData = tagDataMap;
		return tagDataMap;
	}

	/**
	 * Get the parsed value of the given tag.
	 * 
	 * @return String
	 */
	public String getTagData(String key) {
		// Returns null for a tag the reply did not contain.
		return tagData.get(key);
	}

	public boolean isExistElement(String element) {
		return tagData.containsKey(element);
	}

}
