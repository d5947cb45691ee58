/*
 * Attribute record for the User element, created by UserInfoXmlHandler and stored on
 * UserInfoResult. Each constant is an attribute name to pass to the inherited getAttributeValue or
 * getAttributeInt. These return "" or 0 when the attribute is missing.
 */
package com.ralbenia.elcloud.xml;

import org.xml.sax.Attributes;

public class UserData extends ElementData {
	private static final long serialVersionUID = 4812940765768858698L;
	
	/**
	 * Keys are compared with equals against the attribute's qualified name, and on old platforms
	 * against its local name first. Each string must therefore match the XML attribute name
	 * exactly, including case and spelling.
	 */
	public static final String ATTR_USER_ID = "UserID";
	public static final String ATTR_USER_NAME = "UserName";
	public static final String ATTR_GROUP_NAME = "GroupName";
	public static final String ATTR_USER_LEVEL = "UserLevel";
	public static final String ATTR_COLOR_DEPTH = "ColorDepth";
	public static final String ATTR_KEY_STROKE = "KeyStorke";
	public static final String ATTR_SCREEN_CAPTURE = "ScreenCapture";
	public static final String ATTR_SESSION_TIME = "SessionTime";
	public static final String ATTR_EMPTY_SESSION_TIME = "EmptySessionTime";
	public static final String ATTR_CARRYING_OUT = "CarryingOut";
	public static final String ATTR_QUOTA = "Quota";
	public static final String ATTR_HYPER_ACCESS = "HyperAccess";
	public static final String ATTR_SECURITY_PROCESS = "SecurityProcess";
	public static final String ATTR_CACHE_UPDATE_TIME = "CacheUpdateTime";
	public static final String ATTR_HOME_DIR_LABEL = "HomeDirLabel";
	public static final String ATTR_HOME_DIR_PATH = "HomeDirPath";
	public static final String ATTR_ACCORDIAN = "Accordian";
	public static final String ATTR_ACCORDIAN_URL = "AccordianURL";
	public static final String ATTR_SMART_LINK = "smartlnk";
	public static final String ATTR_SYSTEM_COLOR = "SystemColor";
	public static final String ATTR_VIRTUAL_IP_TF = "VirtualIpTF";
	public static final String ATTR_ISOLATION_TF = "isolationTF";
	/**
	 * These keys, like all the others here, are plain lookup strings. Any of them absent from the
	 * element reads as "" or 0, never as null.
	 */
	public static final String ATTR_MP_USB = "mpUSB";
	public static final String ATTR_MP_CD = "mpCD";
	public static final String ATTR_MP_FLOPPY_DISK = "mpFloppyDisk";
	public static final String ATTR_MP_HDD_DISK = "mpHddDisk";
	public static final String ATTR_MP_AUDIO_SPEAKER = "mpAudioSpeaker";
	public static final String ATTR_MP_AUDIO_MIKE = "mpAudioMike";
	public static final String ATTR_MP_SERIAL_PORT = "mpSerialPort";
	public static final String ATTR_MP_SESSION_PRINTER = "mpSessionPrinter";
	public static final String ATTR_MP_PLUG_PLAY = "mpPlugPlay";
	public static final String ATTR_MP_CLIPBOARD = "mpClipboard";
	public static final String ATTR_AD_TYPE = "ADType";
	public static final String ATTR_ST_UPLOAD = "stUpload";
	public static final String ATTR_ST_DOWNLOAD = "stDownload";
	public static final String ATTR_ST_DELETE = "stDelete";
	public static final String ATTR_ST_MOVE = "stMove";
	public static final String ATTR_ST_COPY = "stCopy";
	
	/**
	 * Called when the User start tag arrives. The attributes are copied, so the parser can reuse
	 * its Attributes object afterwards.
	 */
	public UserData(Attributes attrs, String context) {
		super(attrs, context);
	}
}
