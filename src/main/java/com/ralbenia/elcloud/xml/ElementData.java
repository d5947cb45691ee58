/*
 * Base for element records built from SAX start-tag attributes. The constructor copies the
 * parser's Attributes into its own AttributesImpl, because SAX only guarantees that object during
 * the startElement call; it also keeps the element name as context. Lookups return strings, empty
 * when missing, or ints, zero when missing or unparsable. Custom writeObject and readObject carry
 * the transient attribute copy through Java serialization.
 */
package com.ralbenia.elcloud.xml;

import android.os.Build;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class ElementData implements Serializable {
	private static final long serialVersionUID = -954134414610578870L;

	public static final String ATTR_NAME = "Name";
	
	/** Written and read by writeObject and readObject, as AttributesImpl is not serializable. */
	private transient Attributes attrs = null;
	private String context = "";

	public ElementData(Attributes attrs, String context) {
		if(attrs != null) { 
			this.attrs = new AttributesImpl(attrs);
		}
		if(context != null) {
			this.context = context;
		}
	}
	
	public Attributes getAttributes() {
		return attrs;
	}

	public String getContext() {
		return context;
	}
	
	public String getAttributeValue(String qName) {
		// Older platforms may not resolve attributes by qualified name, so match local names first
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR_MR1 && attrs != null) {
			for(int i = 0; i < attrs.getLength(); i++) {
				if(attrs.getLocalName(i) != null && attrs.getLocalName(i).equals(qName)) {
					return attrs.getValue(i);
				}
			}
		}
		
		// Both a null attribute set and a missing attribute yield "", so callers never get null
		// from this method.
		return attrs != null ? attrs.getValue(qName) == null ? "" 
				: attrs.getValue(qName) : "";
	}

	/**
	 * Returns 0 for a missing or empty value. A value such as "12a" makes parseInt throw, the
	 * stack trace is printed, and result stays 0.
	 */
	public int getAttributeInt(String qName) {
		int result = 0;
		
		try {
			String value = getAttributeValue(qName);
			result = (value != null && !value.equals("")) ? Integer
					.parseInt(value) : 0;
		} catch(Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		// Length -1 marks a null attribute set, so readObject can tell it apart from an empty one
		// with length 0. Each attribute then takes exactly five strings.
		out.writeInt(attrs != null ? attrs.getLength() : -1);
		for(int i = 0; attrs != null && i < attrs.getLength(); i++) {
			for(String part : new String[] { attrs.getURI(i), attrs.getLocalName(i), attrs.getQName(i), attrs.getType(i), attrs.getValue(i) })
				out.writeObject(part);
		}
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		int length = in.readInt();
		// Reads the five strings per attribute in the order writeObject wrote them: URI, local
		// name, qualified name, type, value.
		AttributesImpl copy = length < 0 ? null : new AttributesImpl();
		for(int i = 0; i < length; i++) {
			copy.addAttribute((String) in.readObject(), (String) in.readObject(), (String) in.readObject(),
					(String) in.readObject(), (String) in.readObject());
		}
		attrs = copy;
	}

	@Override
	public String toString() {
		// Null without attributes; otherwise the Name attribute, or "" when it is absent.
		return attrs != null ? getAttributeValue(ATTR_NAME) : null; 
	}
}
