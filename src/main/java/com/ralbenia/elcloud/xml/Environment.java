/*
 * Serializable holder for the values of the Environment section of the user-info XML.
 * UserInfoXmlHandler creates it at the Environment start tag and fills each field from the text of
 * the matching child element. Other code reads the values back through the getters.
 */
package com.ralbenia.elcloud.xml;

import java.io.Serializable;

public class Environment implements Serializable {
	private static final long serialVersionUID = -4896780835372844128L;

	/**
	 * Each string field starts as "" rather than null, so a getter returns "" for any child
	 * element the XML did not supply.
	 */
	private String domainName = "";
	private String siteName = "";
	private String setupFolder = "";
	private String versionName = "";
	private String versionValue = "";
	private String shareDriveName = "";
	private String shareDriveLabel = "";
	private String shareDrivePath = "";
	private String front = "";
	/**
	 * Both ints are set from element text with Integer.parseInt in UserInfoXmlHandler, and stay 0
	 * when the element is absent.
	 */
	private int sessionCheckTF = 0;
	private int checkTime = 0;
	
	public String getDomainName() {
		return domainName;
	}
	
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	
	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSetupFolder() {
		return setupFolder;
	}
	
	public void setSetupFolder(String setupFolder) {
		this.setupFolder = setupFolder;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionValue() {
		return versionValue;
	}

	public void setVersionValue(String versionValue) {
		this.versionValue = versionValue;
	}

	public String getShareDriveName() {
		return shareDriveName;
	}

	public void setShareDriveName(String shareDriveName) {
		this.shareDriveName = shareDriveName;
	}

	public String getShareDriveLabel() {
		return shareDriveLabel;
	}

	public void setShareDriveLabel(String shareDriveLabel) {
		this.shareDriveLabel = shareDriveLabel;
	}

	public String getShareDrivePath() {
		return shareDrivePath;
	}

	public void setShareDrivePath(String shareDrivePath) {
		this.shareDrivePath = shareDrivePath;
	}

	public String getFront() {
		return front;
	}

	public void setFront(String front) {
		this.front = front;
	}

	public int getSessionCheckTF() {
		return sessionCheckTF;
	}

	public void setSessionCheckTF(int sessionCheckTF) {
		this.sessionCheckTF = sessionCheckTF;
	}

	public int getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(int checkTime) {
		this.checkTime = checkTime;
	}
}
