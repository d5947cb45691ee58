/*
 * Attribute record for the WebLink element, stored on UserInfoResult; its constants name the
 * attributes read through the inherited ElementData lookups.
 */
package com.ralbenia.elcloud.xml;

import org.xml.sax.Attributes;

public class WebLinkData extends ElementData {
	private static final long serialVersionUID = 6047748251476940034L;

	public static final String ATTR_NOTICE = "Notice";
	public static final String ATTR_BOARD = "Board";
	public static final String ATTR_PDS = "Pds";

	public WebLinkData(Attributes attrs, String context) {
		super(attrs, context);
	}

}
