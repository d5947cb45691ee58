/*
 * Attribute record for the ValueLimit element, set on UserInfoResult by UserInfoXmlHandler. The
 * constants are attribute names for the inherited lookups, which give "" or 0 when an attribute is
 * missing.
 */
package com.ralbenia.elcloud.xml;

import org.xml.sax.Attributes;

public class ValueLimitData extends ElementData {
	private static final long serialVersionUID = -8639396487727767658L;
	
	public static final String ATTR_USER_NAME_MIN = "usernameMin";
	public static final String ATTR_USER_NAME_MAX = "usernameMax";
	public static final String ATTR_PASSWORD_MIN = "passwordMin";
	public static final String ATTR_PASSWORD_MAX = "passwordMax";
	public static final String ATTR_PASSWORD_LIMIT = "passwordLimit";
	public static final String ATTR_ID_MIN = "idMin";
	public static final String ATTR_ID_MAX = "idMax";
	
	public ValueLimitData(Attributes attrs, String context) {
		super(attrs, context);
	}
}
