/*
 * Describes one application entry; the constants name the XML attributes read through the
 * inherited getAttributeValue and getAttributeInt. UserInfoXmlHandler reads AppGroupSeqn to find
 * the group whose nSeq key matches, and adds the entry to it. An entry whose value matches no
 * group that has already started is dropped.
 */
package com.ralbenia.elcloud.xml;

import org.xml.sax.Attributes;

public class AppInfo extends ElementData {
	private static final long serialVersionUID = -5536730810804005436L;
	public static final String ATTR_CODE = "Code";
	public static final String ATTR_PATH = "Path";
	public static final String ATTR_DESC = "Desc";
	public static final String ATTR_APP_TYPE = "AppType";
	public static final String ATTR_EXTENTION = "Extention";
	public static final String ATTR_RUN_AS = "RunAS";
	public static final String ATTR_EXECUTABLE = "ExecuteAble";
	public static final String ATTR_PARAMETER = "Parameter";
	public static final String ATTR_WORK_DIR = "WorkDir";
	public static final String ATTR_VIP_USER_TF = "VipUseTF";
	public static final String ATTR_APP_USEABLE_NUM = "AppUseableNum";
	public static final String ATTR_APP_GROUP_SEQ_N = "AppGroupSeqn";
	public static final String ATTR_ICON_PATH = "IconPath";
	public static final String ATTR_MANUFACTURER = "manufacturer";

	public AppInfo(Attributes attrs, String context) {
		super(attrs, context);
	}
}
