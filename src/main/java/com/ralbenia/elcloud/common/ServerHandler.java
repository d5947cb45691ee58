/*
 * Sends GET requests built by appending parameters to a URL, parses the XML replies with
 * ParseHttpResult, and maps the reply's status tag to an integer result. A null stream gives
 * ERR_HTTP_CONNECT, a missing status tag gives ERR_PARSE, and a code starting with "E" gives
 * FAILURE after saving the code and its description. Values read from a successful reply are
 * stored in instance fields and read back through the getters after the call. userInfoCheck also
 * writes Options.isDstation and Options.dStationInfo. Each check closes its stream in finally.
 */
package com.ralbenia.elcloud.common;

import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.xml.DstationInfo;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * <pre>
 * Handler for requests to the server: user and login checks, server and VM info.
 * </pre>
 */
public class ServerHandler {

	/**
	 * SUCCESS is 0, the same value parseUserInfoWeb returns on success.
	 */
	public static final int SUCCESS = 0;
	public static final int FAILURE = -1;
	public static final int ERR_PARSE = -800;
	public static final int ERR_HTTP_CONNECT = -900;
	public static final int ERR_NOT_FOUND_SERVER = -901;
	public static final int ERR_UNKNOWN = -999;

	private final String TAG = "ServerHandler";

	/**
	 * Filled by the check methods and kept across calls on the same instance, so a field not set
	 * by the last reply still holds an older value.
	 */
	private String message = "";
	private String serverName = "";
	private String serverPort = "";
	private String serverDomain = "";
	private String installPath = "";
	private String adType = "";
	private String front = "";
	private String code = "";

	private HttpURLConnection conn = null;
	private DataOutputStream dos = null;

	public ServerHandler() {
	}

	/**
	 * <pre>
	 * Checks the user info and reads the dstation data when present.
	 * </pre>
	 * 
	 * @param url
	 * @param urlParams
	 */
	public int userInfoCheck(String url, String urlParams) {
		InputStream is = null;
		int rv = FAILURE;
		try {
			is = getHttpResponse(url, urlParams);

			// getHttpResponse returns null on any connection or URL failure rather than throwing.
			if (is == null) {
				// HTTP connection error
				return ERR_HTTP_CONNECT;
			}

			// parse text from xml file
			ParseHttpResult pr = new ParseHttpResult();
			if (pr.parseUserInfoWeb(is) != SUCCESS) {
				// XML Parsing Error
				return ERR_PARSE;
			}

			String code = pr.getTagData("Code");
			if (code == null || code.equals("")) {
				// XML Parsing Error
				return ERR_PARSE;
			}

			// An "R" prefix marks a good reply, an "E" prefix an error reply; any other code ends
			// in ERR_UNKNOWN.
			if( code.startsWith("R") ) {
				setMessage(pr.getTagData("Desc"));
				String vmId = pr.getTagData("vmid");
				// A good reply without dstation or a non-empty vmid still counts as SUCCESS, but
				// with Options.isDstation set to false.
				if (!pr.isExistElement("dstation") || !pr.isExistElement("vmid") || vmId == null || vmId.equals("")) {
					Options.isDstation = false;
					// not exist
					return SUCCESS;
				}

				Options.isDstation = true;
				DstationInfo dStation = new DstationInfo();
				dStation.setVmId(vmId);
				// A reply that has vmid but no hostname makes trim throw, which the catch turns
				// into ERR_UNKNOWN.
				dStation.setHostName(pr.getTagData("hostname").trim());
				// Optional service name and group id default to "" when their tags are absent.
				if (pr.getTagData("VMServiceName") != null)
					dStation.setVmServiceName(pr.getTagData("VMServiceName"));
				else
					dStation.setVmServiceName("");

				if (pr.getTagData("VMgroupid") != null)
					dStation.setVmGroupId(pr.getTagData("VMgroupid"));
				else
					dStation.setVmGroupId("");

				Options.dStationInfo = dStation;

				return SUCCESS;

			} else if( code.startsWith( "E" ) ) {
				setMessage(pr.getTagData("Desc"));
				setCode(code);
				// rv is still FAILURE here, so error replies return -1 and leave the code readable
				// through getCode.
				return rv;
			}

			return ERR_UNKNOWN;

		} catch (Exception e) {
			if (Log.LEVEL <= android.util.Log.DEBUG) {
				Log.d(TAG, "userInfoCheck : " + e.getMessage());
			}

			return ERR_UNKNOWN;

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
		}

	}
	
	
	/**
	 * <pre>
	 * Checks the login and reads domain, install path, AD type and front.
	 * </pre>
	 * 
	 * @param url
	 * @param urlParams
	 */
	public int loginHttpCheck(String url, String urlParams) {
		InputStream is = null;
		int rv = FAILURE;
		try {

			is = getHttpResponse(url, urlParams);

			if (is == null) {
				// HTTP connection error
				return ERR_HTTP_CONNECT;
			}

			// parse text from xml file
			ParseHttpResult pr = new ParseHttpResult();
			// The parse result is not checked; after a failed parse the map is null, getTagData
			// throws, and the catch returns ERR_UNKNOWN.
			pr.parseWeb(is);

			String code = pr.getTagData("Code");
			if (code == null || code.equals("")) {
				// XML Parsing Error
				return ERR_PARSE;
			}

			if( code.startsWith("R") ) {
				setMessage(pr.getTagData("Desc"));

				String domain = "";
				// PRODUCT_TYPE 1 reads DNSDomainName and 0 reads DomainName; any other value
				// leaves the domain empty, so serverDomain is not changed.
				if (Options.PRODUCT_TYPE == 1) {
					domain = pr.getTagData("DNSDomainName");
				} else if (Options.PRODUCT_TYPE == 0) {
					domain = pr.getTagData("DomainName");
				}

				if (domain != null && !domain.equals("")) {
					try {
						// Keeps the part before the first dot, e.g. "abc.def" becomes "abc".
						if (domain.indexOf(".") >= 0)
							domain = domain.substring(0, domain.indexOf("."));
						setServerDomain(domain);
					} catch (Exception ignore) {
					}
				}

				// These optional tags overwrite their fields only when present in the reply.
				String installPath = pr.getTagData("InstallPath");
				if (installPath != null) {
					setInstallPath(installPath);
				}

				String adType = pr.getTagData("ADType");
				if (adType != null) {
					setAdType(adType);
				}

				String front = pr.getTagData("Front");
				if (front != null) {
					setFront(front);
				}

				return SUCCESS;

			} else if( code.startsWith( "E" ) ) {
				setMessage(pr.getTagData("Desc"));
				setCode(code);
				return rv;
			}

			return ERR_UNKNOWN;

		} catch (Exception e) {
			if (Log.LEVEL <= android.util.Log.DEBUG) {
				Log.d(TAG, "loginHttpCheck : " + e.getMessage());
			}
			return ERR_UNKNOWN;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
		}

	}

	/**
	 * <pre>
	 * Reads the server address and port.
	 * </pre>
	 * 
	 * @param urlStr
	 * @param urlParams
	 */
	public int processServerInfo(String urlStr, String urlParams) {
		int rv = FAILURE;
		InputStream is = null;

		try {
			is = getHttpResponse(urlStr, urlParams);
			if (is == null) {
				// HTTP connection error
				return ERR_HTTP_CONNECT;
			}

			// parse text from xml file
			ParseHttpResult pr = new ParseHttpResult();
			pr.parseWeb(is);

			// This reply carries its status in Result rather than Code.
			String code = pr.getTagData("Result");
			if (code == null || code.equals("")) {
				// XML Parsing Error
				return ERR_PARSE;
			}

			// "N" or "O" in any letter case means the address and port were found; "F" means no
			// server, while the "E" test below is case sensitive.
			if (code.equalsIgnoreCase("N") || code.equalsIgnoreCase("O")) {
				serverName = pr.getTagData("IP");
				serverPort = pr.getTagData("Port");
				setMessage(pr.getTagData("Desc"));
				return SUCCESS;

			} else if (code.equalsIgnoreCase("F")) {
				setMessage(pr.getTagData("Desc"));
				return ERR_NOT_FOUND_SERVER;

			} else if( code.startsWith( "E" ) ) {
				setMessage(pr.getTagData("Desc"));
				setCode(code);
				return rv;
			}

			return ERR_UNKNOWN;

		} catch (Exception e) {
			if (Log.LEVEL <= android.util.Log.DEBUG) {
				Log.d(TAG, "processServerInfo : " + e.getMessage());
			}
			// Unlike the login checks, an exception here returns FAILURE, the same value as an
			// error reply.
			return rv;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	/**
	 * <pre>
	 * Reads the VM address and port.
	 * </pre>
	 * 
	 * @param urlStr
	 * @param urlParams
	 */
	public int processVmInfo(String urlStr, String urlParams) {
		int rv = FAILURE;
		InputStream is = null;

		try {
			is = getHttpResponse(urlStr, urlParams);
			if (is == null) {
				// HTTP connection error
				return ERR_HTTP_CONNECT;
			}

			// parse text from xml file
			ParseHttpResult pr = new ParseHttpResult();
			pr.parseWeb(is);

			// First checks that the three tags exist, then that each has a non-empty value.
			if (!pr.isExistElement("VMID") || !pr.isExistElement("VMIP") || !pr.isExistElement("VMPORT")) {
				// XML Parsing Error
				return ERR_PARSE;
			}

			String vmID = pr.getTagData("VMID");
			String vmIp = pr.getTagData("VMIP");
			String vmPort = pr.getTagData("VMPORT");

			// Tags that are present but empty give ERR_NOT_FOUND_SERVER with a fixed message
			// instead of ERR_PARSE.
			if (vmID == null || vmID.equals("") || vmIp == null || vmIp.equals("") || vmPort == null || vmPort.equals("")) {
				setMessage("VM server info not found");
				return ERR_NOT_FOUND_SERVER;
			}
			
			serverName = pr.getTagData("VMIP");
			serverPort = pr.getTagData("VMPORT");

			return SUCCESS;

		} catch (Exception e) {
			Log.d(TAG, "processVmInfo : " + e.getMessage());
			return rv;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ignore) {
				}
			}
		}
	}

	public InputStream getHttpResponse(String urlStr, String urlParams) {
		InputStream is = null;

		try {
			urlStr += "?";
			urlStr += urlParams;

			URL url = new URL(urlStr);
			URLConnection urlConnect = url.openConnection();

			urlConnect.connect();
			is = urlConnect.getInputStream();
		} catch( Exception e ) {
			if( Log.LEVEL <= android.util.Log.DEBUG )
				Log.d( "TEST", "getHttpResponse : " + e.getMessage() );
		}
		return is;
	}

	/**
	 * A negative timeout becomes 2000 ms, and the one value is used for both connect and read; 0
	 * is passed through, which URLConnection treats as no timeout.
	 */
	public InputStream getHttpResponse(String urlStr, String urlParams, int timeout) {

		InputStream is = null;
		URL url = null;
		int defaultTimeout = 2000;

		if (timeout < 0) {
			timeout = defaultTimeout;
		}

		try {
			urlStr += "?";
			urlStr += urlParams;
			url = new URL(urlStr);

			URLConnection urlConnect = url.openConnection();

			urlConnect.setConnectTimeout(timeout);
			urlConnect.setReadTimeout(timeout);
			urlConnect.connect();
			is = urlConnect.getInputStream();

		} catch (Exception e) {
			if (Log.LEVEL <= android.util.Log.DEBUG) {
				Log.d("TEST", "getHttpResponse : url = " + url);
				Log.d("TEST", "getHttpResponse : timeout = " + timeout);
				Log.d("TEST", "getHttpResponse : error message = " + e.getMessage());
			}

		}

		return is;
	}

	/**
	 * <pre>
	 * connection disconnect.
	 * </pre>
	 */
	public void closeConnect() {
		if (conn != null) {
			try {
				conn.disconnect();
			} catch (Exception ignore) {
			}
		}

		if (dos != null) {
			try {
				dos.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * May be null when the reply had no Desc tag.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String msg) {
		message = msg;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getServerDomain() {
		return serverDomain;
	}

	public void setServerDomain(String serverDomain) {
		this.serverDomain = serverDomain;
	}

	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}

	public String getAdType() {
		return adType;
	}

	public void setAdType(String adType) {
		this.adType = adType;
	}

	public String getFront() {
		return front;
	}

	public void setFront(String front) {
		this.front = front;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

}
