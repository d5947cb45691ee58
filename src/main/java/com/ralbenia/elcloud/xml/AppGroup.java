/*
 * Holds one application group read from an XML element, with its attributes kept through
 * ElementData. The AppInfo entries that name this group are appended in arrival order and read
 * back by index.
 */
package com.ralbenia.elcloud.xml;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class AppGroup extends ElementData {
	private static final long serialVersionUID = 5733360799784941682L;
	public static final String ATTR_SEQ = "nSeq";
	public static final String ATTR_NUMBER = "Number";
	
	private ArrayList<AppInfo> appInfos = new ArrayList<AppInfo>();

	public AppGroup(Attributes attrs, String context) {
		super(attrs, context);
	}

	/**
	 * Returns the nSeq attribute, or "" when it is absent, and null only when the element had no
	 * attributes at all.
	 */
	public String makeKey() {
		return getAttributes() != null ? getAttributeValue(ATTR_SEQ) : null;
	}
	
	public void addAppInfo(AppInfo appInfo) {
		appInfos.add(appInfo);
	}

	public void removeAppInfo(AppInfo appInfo) {
		appInfos.remove(appInfo);
	}
	
	public AppInfo getChild(int idx) {
		return appInfos.get(idx);
	}
	
	public int getChildNumber() {
		return appInfos.size();
	}

}
