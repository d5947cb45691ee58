/*
 * SAX handler that turns a user-info XML document into one UserInfoResult. startElement records
 * the current element and builds attribute records for User, AppGroup, AppInfo, WebLink and
 * ValueLimit. It also creates the Environment and dstation holders and raises flags for those
 * sections. characters sends the accumulated text of the current element into the open section's
 * holder, or into Code and Desc, and endElement clears the current element and the section flags.
 * An AppInfo must come after its AppGroup, because it is attached by key lookup at its own start
 * tag.
 */
package com.ralbenia.elcloud.xml;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class UserInfoXmlHandler extends DefaultHandler {
	/**
	 * Maps each element name to its latest trimmed text, or null when the element had no text.
	 * When a name repeats, only the last element's value is kept.
	 */
	private HashMap<String, String> tagData = new HashMap<String, String>();
	private boolean isElement = false;
	private String elementName = "";
	/** The current element's text so far; a parser may hand it over in several calls. */
	private StringBuilder text = new StringBuilder();
	private boolean inApplications = false;
	private boolean inAppGroup = false;
	private boolean inEnvironment = false;
	private boolean inDstation = false;
	private UserInfoResult uResult = new UserInfoResult();
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(isElement) {
			// The whole text so far is trimmed and stored again on each call, so setters may run
			// once per chunk, and the last call leaves the complete value.
			String content = text.append(ch, start, length).toString().trim();
			tagData.put(elementName, content);
			
			// The Environment and dstation holders are non-null here, because their flags are
			// raised only after the holder is set on uResult.
			if(inEnvironment) {
				Environment env = uResult.getEnvironment();
				
				// A non-numeric SessionCheckTF or CheckTime makes Integer.parseInt throw
				// NumberFormatException out of characters.
				if(elementName.equals(UserInfoResult.EL_DOMAIN_NAME)) 
					env.setDomainName(content);
				else if(elementName.equals(UserInfoResult.EL_SITE_NAME))
					env.setSiteName(content);
				else if(elementName.equals(UserInfoResult.EL_SETUP_FOLDER))
					env.setSetupFolder(content);
				else if(elementName.equals(UserInfoResult.EL_VERSION_NAME))
					env.setVersionName(content);
				else if(elementName.equals(UserInfoResult.EL_VERSION_VALUE))
					env.setVersionValue(content);
				else if(elementName.equals(UserInfoResult.EL_SHARE_DRIVE_NAME))
					env.setShareDriveName(content);
				else if(elementName.equals(UserInfoResult.EL_SHARE_DRIVE_LABEL))
					env.setShareDriveLabel(content);
				else if(elementName.equals(UserInfoResult.EL_SHARE_DRIVE_PATH))
					env.setShareDrivePath(content);
				else if(elementName.equals(UserInfoResult.EL_FRONT))
					env.setFront(content);
				else if(elementName.equals(UserInfoResult.EL_SESSION_CHECK_TF))
					env.setSessionCheckTF(Integer.parseInt(content));
				else if(elementName.equals(UserInfoResult.EL_CHECK_TIME))
					env.setCheckTime(Integer.parseInt(content));
			} else if(inDstation) {
				DstationInfo dInfo = uResult.getDstation();
				
				if(elementName.equals(UserInfoResult.EL_VMID))
					dInfo.setVmId(content);
				else if(elementName.equals(UserInfoResult.EL_HOSTNAME))
					dInfo.setHostName(content);
				else if(elementName.equals(UserInfoResult.EL_VM_SERVICE_NAME))
					dInfo.setVmServiceName(content);
				else if(elementName.equals(UserInfoResult.EL_VM_GROUP_ID))
					dInfo.setVmGroupId(content);
			} else {
				// Code and Desc are taken at any depth outside the two sections, since only the
				// element name is checked.
				if(elementName.equals(UserInfoResult.EL_CODE))
					uResult.setCode(content);
				else if(elementName.equals(UserInfoResult.EL_DESC))
					uResult.setDesc(content);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		// Elements reported with a null or empty local name are ignored here, as in startElement.
		if(localName != null && !localName.equals("")) {
			// A closing tag equal to the last started element ends its text. elementName then
			// becomes null until the next start tag. A container's closing tag ends its section.
			if(localName.equals(elementName)) {
				isElement = false;
				elementName = null;
			}
			// Section flags drop on the container's own closing tag, whether or not it matched
			// elementName above.
			if(localName.equals(UserInfoResult.EL_APPLICATIONS))
				inApplications = false;
			else if(localName.equals(UserInfoResult.EL_APP_GROUP))
				inAppGroup = false;
			else if(localName.equals(UserInfoResult.EL_ENVIRONMENT))
				inEnvironment = false;
			else if(localName.equals(UserInfoResult.EL_DSTATION))
				inDstation = false;
		}
	}
	
	@Override
	public void startElement(String uri, String localName, String name, 
			Attributes attributes) throws SAXException {
		if(localName != null && !localName.equals("")) { 
			isElement = true;
			elementName = localName.trim(); 
			// Starts the new element's text from empty, so it does not carry the previous
			// element's text.
			text.setLength(0);
			// Records the element as seen even if it turns out to have no text.
			tagData.put(elementName, null);
			
			if(elementName.equals(UserInfoResult.EL_USER)) {
				UserData uData = new UserData(attributes, elementName);
				uResult.setUserData(uData);
			} else if(elementName.equals(UserInfoResult.EL_APPLICATIONS)) {
				inApplications = true;
			} else if(elementName.equals(UserInfoResult.EL_APP_GROUP)) {
				AppGroup aGroup = new AppGroup(attributes, elementName);
				// Added at its start tag under its nSeq key, so the AppInfo children that follow
				// can find it.
				uResult.addAppGroup(aGroup);
				inAppGroup = true;
			} else if(elementName.equals(UserInfoResult.EL_APP_INFO)) {
				AppInfo aInfo = new AppInfo(attributes, elementName);
				
				// Groups are matched by key, not by nesting. For example, an AppInfo with
				// AppGroupSeqn="3" joins the group with nSeq="3" wherever it appears, and is
				// dropped if no such group has started yet.
				AppGroup appGroup = uResult.getAppGroup(aInfo.getAttributeValue(AppInfo.ATTR_APP_GROUP_SEQ_N));
				if(appGroup != null) 
					appGroup.addAppInfo(aInfo);
			} else if(elementName.equals(UserInfoResult.EL_WEB_LINK)){
				WebLinkData wData = new WebLinkData(attributes, elementName);
				uResult.setWebLink(wData);
			} else if(elementName.equals(UserInfoResult.EL_ENVIRONMENT)){
				// A second Environment element replaces the first holder, and later values fill
				// only the new one.
				Environment envData = new Environment();
				uResult.setEnvironment(envData);
				inEnvironment = true;
			} else if(elementName.equals(UserInfoResult.EL_LOG_SEQUENCE)) {
				// nothing is collected for the log sequence element
			} else if(elementName.equals(UserInfoResult.EL_DSTATION)){
				DstationInfo dData = new DstationInfo();
				uResult.setDstation(dData);
				inDstation = true;
			} else if(elementName.equals(UserInfoResult.EL_VALUE_LIMIT)) {
				ValueLimitData vData = new ValueLimitData(attributes, elementName);
				uResult.setValueLimitData(vData);
			}
		}
	}
	
	public HashMap<String, String> getTagData() {
		return tagData;
	}
	
	/**
	 * Returns the instance that parsing fills; it is complete only after the parse finishes.
	 */
	public UserInfoResult getUserInfoResult() {
		return uResult;
	}
}
