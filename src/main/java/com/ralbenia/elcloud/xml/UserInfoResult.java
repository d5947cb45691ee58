/*
 * Collects what one user-info XML document yields: the Code and Desc texts, the User, WebLink and
 * ValueLimit attribute records, the Environment and dstation holders, and application groups keyed
 * by their nSeq value. UserInfoXmlHandler fills a single instance during parsing and hands it out
 * afterwards. Each object field stays null when its element never appears, while the group map
 * starts empty.
 */
package com.ralbenia.elcloud.xml;

import java.io.Serializable;
import java.util.HashMap;

public class UserInfoResult implements Serializable {
	private static final long serialVersionUID = 2251794506741563368L;

	/**
	 * Element local names that UserInfoXmlHandler compares with equals, so case matters.
	 */
	public static final String EL_CODE = "Code";
	public static final String EL_DESC = "Desc";
	public static final String EL_USER = "User";
	public static final String EL_APPLICATIONS = "Applications";
	public static final String EL_APP_GROUP = "AppGroup";
	public static final String EL_APP_INFO = "AppInfo";
	public static final String EL_WEB_LINK = "WebLink";
	public static final String EL_ENVIRONMENT = "Environment";
	public static final String EL_INFORMATION = "Information";
	public static final String EL_DOMAIN_NAME = "DomainName";
	public static final String EL_SITE_NAME = "SiteName";
	public static final String EL_SETUP_FOLDER = "SetupFolder";
	public static final String EL_VERSION_NAME = "VersionName";
	public static final String EL_VERSION_VALUE = "VersionValue";
	public static final String EL_SHARE_DRIVE_NAME = "ShareDriveName";
	public static final String EL_SHARE_DRIVE_LABEL = "ShareDriveLabel";
	public static final String EL_SHARE_DRIVE_PATH = "ShareDrivePath";
	public static final String EL_FRONT = "Front";
	public static final String EL_SESSION_CHECK_TF = "SessionCheckTF";
	public static final String EL_CHECK_TIME = "CheckTime";
	/**
	 * Children of the dstation element; the handler sends their text to DstationInfo only while
	 * that section is open.
	 */
	public static final String EL_DSTATION = "dstation";
	public static final String EL_VMID = "vmid";
	public static final String EL_HOSTNAME = "hostname";
	public static final String EL_VM_SERVICE_NAME = "VMServiceName";
	public static final String EL_VM_GROUP_ID = "VMgroupid";
	public static final String EL_LOG_SEQUENCE = "LogSequence";
	public static final String EL_VALUE_LIMIT = "ValueLimit";
	
	private String code = null;
	private String desc = null;
	private UserData userData = null;
	/**
	 * Keyed by AppGroup.makeKey. A group whose nSeq is already present replaces the earlier group,
	 * and a group without attributes is stored under the null key.
	 */
	private HashMap<String, AppGroup> appGroupMap = new HashMap<String, AppGroup>();
	private WebLinkData webLink = null;
	private Environment environment = null;
	private DstationInfo dstation = null;
	private ValueLimitData valueLimitData = null;
	
	public int getAppGroupSize() {
		return appGroupMap.size();
	}
	
	/**
	 * A new array in HashMap iteration order, which is not document order. Changing the array's
	 * slots leaves the map unchanged.
	 */
	public AppGroup[] getAppGroups() {
		return appGroupMap.values().toArray(new AppGroup[appGroupMap.size()]);
	}
	
	/**
	 * Returns the live map, so changes made through it change this result.
	 */
	public HashMap<String, AppGroup> getAppGroupMap() {
		return appGroupMap;
	}
	
	public AppGroup getAppGroup(String key) {
		return appGroupMap.get(key);
	}

	public void addAppGroup(AppGroup appGroup) {
		appGroupMap.put(appGroup.makeKey(), appGroup);
	}
	
	public void removeAppGroup(AppGroup appGroup) {
		// Removes whatever is stored under this group's key, which may be another group with the
		// same nSeq.
		appGroupMap.remove(appGroup.makeKey());
	}

	public void removeAppGroup(String key) {
		appGroupMap.remove(key);
	}
	
	public String getCode() {
		return code;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public UserData getUserData() {
		return userData;
	}

	public void setUserData(UserData userData) {
		this.userData = userData;
	}

	public WebLinkData getWebLink() {
		return webLink;
	}

	public void setWebLink(WebLinkData webLink) {
		this.webLink = webLink;
	}

	public Environment getEnvironment() {
		return environment;
	}

	public void setEnvironment(Environment environment) {
		this.environment = environment;
	}

	public DstationInfo getDstation() {
		return dstation;
	}

	public void setDstation(DstationInfo dstation) {
		this.dstation = dstation;
	}
	public void setValueLimitData(ValueLimitData valueLimitData) {
		this.valueLimitData = valueLimitData;
	}
	public ValueLimitData getValueLimitData () {
		return this.valueLimitData; 
	}
}
