/*
 * Loads login settings from PreferenceManager into static fields on Common and Options, checks the
 * user against an HTTP web server, asks a server-info or VM endpoint for a host and port, and
 * finally builds the argument array for the remote session client. Each step stores its results in
 * shared static state that later steps read, so the code relies on this call order: a loadConfig
 * variant, then checkUserInfo, then checkNLB or checkVmInfo, then a getRunParams variant. Failures
 * are not thrown to the caller; each step returns false and leaves a code in resultCode and a
 * localized text in errMsg.
 */
package com.ralbenia.elcloud.common;

import android.content.Context;

import java.net.URLEncoder;

import com.ralbenia.elcloud.fbie.R;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;
import com.ralbenia.elcloud.rdp.Utilities;

/**
 * One instance carries the per-login values that the auth response supplies (installPath, adType,
 * front) from checkUserInfo to the run-parameter builders, so the same object should be used for
 * the whole sequence.
 */
public class ProcessConnect {
	
	/**
	 * These negative codes are this class's own; on error branches that break out of a switch,
	 * resultCode instead holds the raw ServerHandler code that the request returned.
	 */
	public static final int SUCCESS = 0;
	@Deprecated
	public static final int NOT_SET_PREFERENCE = -9000;
	public static final int INVALID_CONFIG = -9100;
	public static final int ERROR_USER_PROCESS = -9200;
	public static final int ERROR_NLB_PROCESS = -9300;
	
	
	/**
	 * Used only to look up localized message strings with getString.
	 */
	private Context mContext = null;
		
	private String clientName = null;
	@Deprecated
	private String nlbServerUrl = null;
	/**
	 * Holds a "WIDTHxHEIGHT" string once a loadConfig variant has run; it is passed unchanged as
	 * the -g argument.
	 */
	private String geometry = null;
	/**
	 * Sent as the ClientType request parameter and as the -os value in the -s command.
	 */
	private String connectType = "android";
	/**
	 * installPath, adType and front stay empty until checkUserInfo succeeds and copies them from
	 * the auth response.
	 */
	private String installPath = "";
	private String adType = "";
	private String front = "";
	/**
	 * Stays -1 until some step records an outcome.
	 */
	private int resultCode = -1;
	private String errMsg = "";

	public ProcessConnect(Context context) {
		this.mContext = context;
		initialize();
	}
	/**
	 * 초기화
	 */
	private void initialize() {
	}

	/**
	 * fb 모드에서 config 설정
	 * @return 설정 성공 여부
	 */
	public boolean loadConfig_fb() {
		
		// Unlike loadConfig, there is no check that id and password are non-empty, and these lines
		// sit outside the try, so an exception thrown by them reaches the caller.
		boolean rv = false;
			Common.userName = PreferenceManager.id.trim();
			Common.userPassword = PreferenceManager.password.trim();
			
			
			this.geometry = PreferenceManager.resolution.trim();
			try {
				/**
				 * resolution index 0 일때는 android 디바이스의 resolution
				 * 정보를 가져옴.
				 */
				//Options 클래스에서 기본 해상도 가져온다
				if (PreferenceManager.resolutionIdx == 0) this.geometry = Options.system_resolution;
				
				// Width is the text before the first "x" and height is the text after the last
				// one; "1280x800" gives indexOf 4, so "1280" and "800". A string with no "x" makes
				// substring(0, -1) throw, and non-digits make parseInt throw; both land in the
				// catch as INVALID_CONFIG.
				Options.width = Integer.parseInt(this.geometry.substring(0, this.geometry.indexOf("x")));
				Options.height = Integer.parseInt(this.geometry.substring(this.geometry.lastIndexOf("x") + 1));

				// Mirrored into Common so code that reads Common sees the same size as Options.
				Common.options_width = Options.width;
				Common.options_height = Options.height;
				
				Log.d("TEST", "[ProcessConnect][loadConfig_fb] resolution w/h : " + Options.width+"/"+Options.height);
				
				// Product type 1 uses a fixed address on port 80, type 0 uses the configured
				// server; any other value leaves the previous address and port in Common.
				if (Options.PRODUCT_TYPE == 1) {
					Common.webServerAddress = "www.service.example";
					Common.webServerPort = 80;
				}
				else if (Options.PRODUCT_TYPE == 0) {
					Common.webServerAddress = PreferenceManager.serverIp.trim();
					try {
						// A missing or non-numeric port falls back to 80 instead of failing the
						// whole config.
						Common.webServerPort = Integer.parseInt(PreferenceManager.serverPort.trim());
					} catch(Exception e) {
						//에러 발생시
						Common.webServerPort = 80;
					}
				}
				
				// Reached only when both dimensions parsed.
				rv = true;
				
			} catch(Exception e) {
				// The stack trace is printed only when Log.LEVEL is at or below DEBUG; the failure
				// itself is reported through resultCode and errMsg.
				if (Log.LEVEL <= android.util.Log.DEBUG) e.printStackTrace();
				this.setResultCode(INVALID_CONFIG);
				this.setErrMsg(mContext.getString(R.string.E_009));
				rv = false;
			}
		
		return rv;
	}
	
	
	/**
	 * Preference Load Config
	 */
	public boolean loadConfig() {
		
		boolean rv = false;
		//preference 에 초기값이 설정되어 있는지 확인 아니면 기본 값으로 설정되어 있음
		if (!"".equals(PreferenceManager.id) && !"".equals(PreferenceManager.password)){
			Common.userName = PreferenceManager.id.trim();
			Common.userPassword = PreferenceManager.password.trim();
			
			
			this.geometry = PreferenceManager.resolution.trim();
			Log.d("TEST", "[ProcessConnect][loadConfig] geometry, system_resolution : "+geometry+", "+Options.system_resolution);
			try {
				/**
				 * DisplayFixed 로 시작하면 android 디바이스의 resolution
				 * 정보를 가져옴.
				 */
				//Options 클래스에서 기본 해상도 가져온다
				if (geometry.startsWith("DisplayFixed")){
					this.geometry = Options.system_resolution;
				}
				
				Options.width = Integer.parseInt(this.geometry.substring(0, this.geometry.indexOf("x")));
				Options.height = Integer.parseInt(this.geometry.substring(this.geometry.lastIndexOf("x") + 1));
				Common.options_width = Options.width;
				Common.options_height = Options.height;
				
				Log.d("TEST", "[ProcessConnect][loadConfig] resolution w/h : " + Options.width+"/"+Options.height);
				
				if (Options.PRODUCT_TYPE == 1) {
					Common.webServerAddress = "www.service.example";
					Common.webServerPort = 80;
				}
				else if (Options.PRODUCT_TYPE == 0) {
					Common.webServerAddress = PreferenceManager.serverIp.trim();
					try {
						Common.webServerPort = Integer.parseInt(PreferenceManager.serverPort.trim());
					} catch(Exception e) {
						Common.webServerPort = 80;
					}
				}
				
				// The width/height parsing and failure handling match loadConfig_fb.
				rv = true;
				
			} catch(Exception e) {
				if (Log.LEVEL <= android.util.Log.DEBUG) e.printStackTrace();
				this.setResultCode(INVALID_CONFIG);
				this.setErrMsg(this.mContext.getString(R.string.E_009));
				rv = false;
			}
		} else {
			// Returns false with the E_010 text and no values copied into Common.
			this.setResultCode(NOT_SET_PREFERENCE);
			this.setErrMsg(this.mContext.getString(R.string.E_010));
		}
		
		
		return rv;
	}

	/**
	 * 사용자 유효성 검증
	 */
	public boolean checkUserInfo() {

		// A fresh handler per call; after each request it holds the response fields read below
		// (code, message, domain, install path and so on).
		ServerHandler sh = new ServerHandler();
		String url = "";
		String param = "";
		int check = ServerHandler.FAILURE;

		try {
			// This value is replaced at once by the if/else below, which picks the endpoint from
			// isFbMode.
			url = "http://" + Common.webServerAddress + ":" + Common.webServerPort + "/Auth/ClientAuth.aspx";

			if (Options.isFbMode)
				url = "http://" + Common.webServerAddress + ":" + Common.webServerPort + "/Auth/clientAuth_LANKY.aspx";
			else
				url = "http://" + Common.webServerAddress + ":" + Common.webServerPort + "/Auth/ClientAuth.aspx";
			
			/**
			 * 파라미터 설정
			 */
			if (Options.PRODUCT_TYPE == 1)
			{
				param = "ClientType=" + connectType + "&Data=" + "Private_" + URLEncoder.encode(Common.userName, "UTF-8") + "|" + URLEncoder.encode(Common.userPassword, "UTF-8") + "|" + "0.0.9.0";

				//Option FB param 추가
				if (Options.isFbMode) {
					// Only sub types 100, 101 and 103 add a product tag and the locale; any other
					// sub type adds nothing.
					if (Options.product_sub_type==100)
						param += "|MOBILEIE8|"+MobileUtility.getSupportedLocale(mContext);
					else if (Options.product_sub_type==101)
						param += "|HWP2010|"+MobileUtility.getSupportedLocale(mContext);
					else if (Options.product_sub_type == 103)
						param += "|TARO21|" + MobileUtility.getSupportedLocale(mContext);
				}
			}
			else if (Options.PRODUCT_TYPE == 0)
				param = "ClientType=" + connectType + "&Data=" + URLEncoder.encode(Common.userName, "UTF-8") + "|" + URLEncoder.encode(Common.userPassword, "UTF-8") + "|" + "0.0.9.2";

			// Only spaces that were not URL-encoded, such as any in connectType or the locale, are
			// left to replace here.
			param = param.replaceAll(" ", "%20");						//공백 치환
	
			
			Log.d("TEST", "UserAuth connect Url :  " + url);

			/**
			 * 서버 연결하여 응답 확인
			 */
			check = sh.loginHttpCheck(url, param);
			
			// The second request runs only after the first returns SUCCESS; otherwise the first
			// result goes straight to the switch.
			if (check == ServerHandler.SUCCESS){
				/**
				 * 2차인증 서버 접속
				 */
				String t_userName = Common.userName;
				// Product type 1 sends the prefixed user name to this endpoint as well.
				if (Options.PRODUCT_TYPE == 1) t_userName = "Private_"+t_userName;
				
				if (Options.isFbMode)
					url = "http://" + Common.webServerAddress + ":" + Common.webServerPort + "/Auth/clientInfo_LANKY.aspx";
				else
					url = "http://" + Common.webServerAddress + ":" + Common.webServerPort + "/Auth/ClientInfo.aspx";

				// Data is user|password|local IP|local MAC, with the same FB suffix rules as the
				// first request.
				param = "ClientType=" + connectType + "&Data=" + URLEncoder.encode(t_userName, "UTF-8") + "|" + URLEncoder.encode(Common.userPassword, "UTF-8") + "|" + Options.localIpAddress + "|" + Options.localMacAddress;
				
				//Option FB param 추가
				if (Options.isFbMode) {
					if (Options.product_sub_type==100)
						param += "|MOBILEIE8|"+MobileUtility.getSupportedLocale(mContext);
					else if (Options.product_sub_type==101)
						param += "|HWP2010|"+MobileUtility.getSupportedLocale(mContext);
					else if (Options.product_sub_type == 103)
						param += "|TARO21|"+MobileUtility.getSupportedLocale(mContext);
				}
				param = param.replaceAll(" ", "%20");						//공백 치환
				
				Log.d("TEST", "User Info connect URL = " + url);
				
				// This result replaces the first one, so the switch below reports the outcome of
				// the second request.
				check = sh.userInfoCheck(url, param);
			
			}

			// Error cases set a message and break to setResultCode(check), storing the
			// ServerHandler code; only SUCCESS and default return here, with this class's own
			// codes.
			switch (check) {
				case ServerHandler.ERR_UNKNOWN:
					this.setErrMsg(mContext.getString(R.string.E_003));
					break;
				case ServerHandler.ERR_HTTP_CONNECT:
					this.setErrMsg(mContext.getString(R.string.E_002));
					break;
				case ServerHandler.ERR_PARSE:
					this.setErrMsg(mContext.getString(R.string.E_001));
					break;
				case ServerHandler.FAILURE://server 에서 오류가 발생한 경우
					// A server code with a known text uses that text; getMessage returns "" for
					// unknown codes, and then the handler's own message is shown.
					String errMsg = this.getMessage(sh.getCode());
					if (errMsg != null && !errMsg.equals("")) this.setErrMsg(errMsg);
					else this.setErrMsg(sh.getMessage());
					break;
				case ServerHandler.SUCCESS:
					// The domain feeds the -d argument; installPath, adType and front shape the -s
					// and -p arguments in getRunParams.
					Options.domain = sh.getServerDomain().trim();
					this.setInstallPath(sh.getInstallPath().trim());
					this.setAdType(sh.getAdType().trim());
					this.setFront(sh.getFront().trim());

					this.setResultCode(SUCCESS);
					this.setErrMsg(mContext.getString(R.string.E_000));
					return true;
				default:
					this.setErrMsg(mContext.getString(R.string.E_008));
					this.setResultCode(ERROR_USER_PROCESS);
					return false;
					
			}
			// Reached only from the error cases that break out of the switch.
			this.setResultCode(check);
		} catch(Exception e) {
			// An exception from inside the try is only logged; resultCode and errMsg keep whatever
			// they held before.
			if (Log.LEVEL <= android.util.Log.DEBUG) e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * NLB 서버로 부터 호스트 정보를 얻어온다.
	 */
	public boolean checkNLB() {

		ServerHandler sh = new ServerHandler();
		int check = ServerHandler.FAILURE;
		try {
			// A single request to a fixed path; there is no FB-mode variant here.
			String url = "http://" + Common.webServerAddress + ":" + Common.webServerPort + "/LBWeb/webservice/AppServerInfo.aspx";
			String param = "";
			
			// Both product types send the same Data, user|-2|*|1; any other PRODUCT_TYPE sends an
			// empty parameter string.
			if (Options.PRODUCT_TYPE == 1)
				param = "ClientType=" + this.connectType + "&Data=" + URLEncoder.encode(Common.userName, "UTF-8") + "|-2|*|1";
			else if (Options.PRODUCT_TYPE == 0)
				param = "ClientType=" + this.connectType + "&Data=" + URLEncoder.encode(Common.userName, "UTF-8") + "|-2|*|1";
			
			param = param.replaceAll(" ", "%20");						//공백 치환
			
			Log.d("TEST", "NLB connect Url :  " + url);
			Log.d("TEST", "param = " + param);
			// Logs the request as a single GET-style URL.
			Log.d("TEST", "connect URL = " + url + "?" + param);
			
			check = sh.processServerInfo(url, param);
			
			switch (check) {
				case ServerHandler.ERR_UNKNOWN:
					this.setErrMsg(sh.getMessage());
					break;
				case ServerHandler.ERR_NOT_FOUND_SERVER:
					this.setErrMsg(mContext.getString(R.string.E_006));
					break;
				case ServerHandler.ERR_HTTP_CONNECT:
					this.setErrMsg(mContext.getString(R.string.E_005));
					break;
				case ServerHandler.ERR_PARSE:
					this.setErrMsg(mContext.getString(R.string.E_004));
					break;
				case ServerHandler.FAILURE:
					// The mapped text is used as is, so a code getMessage does not know leaves
					// errMsg empty.
					this.setErrMsg(this.getMessage(sh.getCode()));
					break;
				case ServerHandler.SUCCESS:
					Options.hostname = sh.getServerName();
					// If the returned port is not numeric, parseInt throws; check is still SUCCESS
					// at that point, so the catch records ERROR_NLB_PROCESS.
					Options.port = Integer.parseInt(sh.getServerPort());
					
					this.setResultCode(SUCCESS);
					this.setErrMsg(mContext.getString(R.string.E_000));
					return true;
				default:
					this.setErrMsg(mContext.getString(R.string.E_007));
					this.setResultCode(ERROR_NLB_PROCESS);
					return false;
					
			}
			this.setResultCode(check);
		} catch(Exception e) {
			e.printStackTrace();
			this.setErrMsg(sh.getMessage());
			// Otherwise the code from the handler is kept, as it would be on a normal error
			// branch.
			this.setResultCode(check == ServerHandler.SUCCESS ? ERROR_NLB_PROCESS : check);
		}
		return false;
	}
	
	/**
	 * VM 코디네이터로 부터 호스트 정보를 얻어온다.
	 */
	public boolean checkVmInfo() {

		ServerHandler sh = new ServerHandler();
		int check = ServerHandler.FAILURE;
		
		try {
			String url = "";
			String param = "";
			// Parameters are built only when Options.dStationInfo is set; without it the request
			// goes out with an empty parameter string. Only the user id is URL-encoded; the other
			// values are appended as they are, apart from the space replacement below.
			url = "http://" + Common.webServerAddress + ":" + Common.webServerPort + "/dif/vmCoordinator.aspx";
			
			/**
			 * 파라미터 설정
			 */
			if (Options.dStationInfo != null)
				param = "ClientType=" + this.connectType + "&userid=" + URLEncoder.encode(Common.userName, "UTF-8") + "&VMID="+Options.dStationInfo.getVmId()+"&HostName="+Options.dStationInfo.getHostName()+"&VMGroupID="+Options.dStationInfo.getVmGroupId()+"&ClientIP="+Options.localIpAddress+"&ClientMAC="+Options.localMacAddress;

			param = param.replaceAll(" ", "%20");						//공백 치환
			
			Log.d("TEST", "getVMInfo URL = " + url + "?" + param);
			
			// Same success fields as checkNLB, so either method can supply Options.hostname and
			// Options.port for the run parameters.
			check = sh.processVmInfo(url, param);
			
			switch (check) {
				case ServerHandler.ERR_UNKNOWN:
					this.setErrMsg(sh.getMessage());
					break;
				case ServerHandler.ERR_NOT_FOUND_SERVER:
					this.setErrMsg(mContext.getString(R.string.E_006));
					break;
				case ServerHandler.ERR_HTTP_CONNECT:
					this.setErrMsg(mContext.getString(R.string.E_012));
					break;
				case ServerHandler.ERR_PARSE:
					this.setErrMsg(mContext.getString(R.string.E_011));
					break;
				case ServerHandler.FAILURE:
					// FAILURE uses the handler's message directly, with no lookup through
					// getMessage.
					this.setErrMsg(sh.getMessage());
					break;
				case ServerHandler.SUCCESS:
					Options.hostname = sh.getServerName();
					Options.port = Integer.parseInt(sh.getServerPort());
					
					this.setResultCode(SUCCESS);
					this.setErrMsg(mContext.getString(R.string.E_000));
					return true;
				default:
					this.setErrMsg(mContext.getString(R.string.E_007));
					// The default case reuses the NLB code and the E_007 text.
					this.setResultCode(ERROR_NLB_PROCESS);
					return false;
					
			}
			this.setResultCode(check);
		} catch(Exception e) {
			e.printStackTrace();
			this.setErrMsg(sh.getMessage());
			// A failure after a SUCCESS response, such as a non-numeric port, is recorded as
			// ERROR_NLB_PROCESS.
			this.setResultCode(check == ServerHandler.SUCCESS ? ERROR_NLB_PROCESS : check);
		}
		return false;
	}
	
	
	//개발용 run param
	@Deprecated
	public String[] getDevRunParams(boolean isRalbenia) {
		// Stays null if anything throws, since the catch below swallows the exception.
		String[] runParams = null;
		
		try {
			Options.loginProcessHide = false;
			
			StringBuilder inParams = new StringBuilder();
			inParams.append("-l").append(Options.DELIMITER).append("WARN").append(Options.DELIMITER);
			inParams.append("--run_mobile=false").append(Options.DELIMITER);
			inParams.append("-h").append(Options.DELIMITER);
			inParams.append("-n").append(Options.DELIMITER).append("A_DEVUSER").append(Options.DELIMITER);
			
			// Called only for its side effect on Options.width and Options.height; its return
			// value is ignored, so a failed load leaves the earlier size in place.
			this.loadConfig();
			
			if (!isRalbenia) {
				String geometry = Options.width+"x"+Options.height;
				inParams.append("-g").append(Options.DELIMITER).append(geometry).append(Options.DELIMITER);
				inParams.append("-u").append(Options.DELIMITER).append("devuser").append(Options.DELIMITER);
				inParams.append("-p").append(Options.DELIMITER).append("PASSWORD_PLACEHOLDER").append(Options.DELIMITER);
				inParams.append("-t").append(Options.DELIMITER).append("4000").append(Options.DELIMITER);
				if (Options.debugConnect) {
					inParams.append("-s").append(Options.DELIMITER).append("notepad.exe").append(Options.DELIMITER);
					// The debug target is set only when debugConnect is on.
					Options.debugServerIp = "devserver.example";
					Options.debugServerPort = 4000;
				}
				// The host is the last token and takes no trailing delimiter.
				inParams.append("devserver.example");
				
			} else {
				/**
				 * RALBENIA
				 */
				String domainName = "devdomain.example";
				String userName = Options.username;
				
				inParams.append("-g").append(Options.DELIMITER).append(Options.width+"x"+Options.height).append(Options.DELIMITER);
				inParams.append("-u").append(Options.DELIMITER).append("DEVDOMAIN\\" + userName).append(Options.DELIMITER);
				inParams.append("-p").append(Options.DELIMITER).append("Ass@" + Options.password).append(Options.DELIMITER);
				// "-t" and the port form one token here, with no delimiter between them.
				inParams.append("-t").append("43215").append(Options.DELIMITER);
				if (domainName != null && !domainName.equals("")) {
					inParams.append("-d").append(Options.DELIMITER).append(domainName).append(Options.DELIMITER);
				}
				// The command text holds spaces and quotes but stays one token, because splitting
				// happens only on Options.DELIMITER.
				inParams.append("-s").append(Options.DELIMITER).append("c:\\AccordStationServer\\mobile\\ASMobile.exe -u " + userName).append(" -os android -v \"as4andorid " + Options.getVersionInfo() + "\" " + Options.DELIMITER);
				inParams.append(Options.hostname);
			}
			
			// Splits the delimiter-joined text into an argv-style array.
			runParams = Utilities.split(inParams.toString(), Options.DELIMITER);
		} catch(Exception e) {}
		
		
		return runParams;
	}
	
	
	/**
	 * 접속용 런파라미터 얻어 오기
	 */
	public String[] getRunParams() {
		// Returns null if any append or the split throws.
		String[] runParams = null;
		StringBuilder inParams = new StringBuilder();
		
		try {
			// geometry is null until a loadConfig variant or setGeometry has run, and
			// StringBuilder then appends the text "null".
			inParams.append("-g").append(Options.DELIMITER).append(this.getGeometry()).append(Options.DELIMITER);
			inParams.append("-h").append(Options.DELIMITER);
			inParams.append("-l").append(Options.DELIMITER).append("WARN").append(Options.DELIMITER);
			inParams.append("--run_mobile=false").append(Options.DELIMITER);
			// The client name is "A_" plus the user name.
			inParams.append("-n").append(Options.DELIMITER).append("A_"+Common.userName).append(Options.DELIMITER);
			// Options.domain is set by a successful checkUserInfo.
			inParams.append("-d").append(Options.DELIMITER).append(Options.domain).append(Options.DELIMITER);
			
			if (Options.PRODUCT_TYPE == 1)
			{
				// Product type 1 sends the "Private_" user name, the password behind a fixed
				// prefix, and its own window title.
				inParams.append("-u").append(Options.DELIMITER).append("Private_"+Common.userName).append(Options.DELIMITER);
				inParams.append("-p").append(Options.DELIMITER).append("Ass@"+Common.userPassword).append(Options.DELIMITER);
				inParams.append("-T").append(Options.DELIMITER).append("elcloud Client - Ralbenia").append(Options.DELIMITER);
			
				// The -s startup command is added only when isDstation is false.
				if (!Options.isDstation)
					inParams.append("-s").append(Options.DELIMITER).append("c:/AccordStationServer/mobile/ASMobile.exe -u Private_"+Common.userName).append(" -os "+this.connectType+" "+Options.connect_mode).append(" -v \"ec4andorid "+Options.getVersionInfo()+"\" ").append(Options.DELIMITER);
			}
			else if (Options.PRODUCT_TYPE == 0){
				inParams.append("-u").append(Options.DELIMITER).append(Common.userName).append(Options.DELIMITER);
				
				// adType "1" puts the server-supplied front text before the password, "2" sends it
				// plain, and any other value leaves out -p entirely.
				if (this.adType.equals("1"))
				{
					inParams.append("-p").append(Options.DELIMITER).append(this.front + Common.userPassword).append(Options.DELIMITER);
				}
				else if(this.adType.equals("2"))
				{
					inParams.append("-p").append(Options.DELIMITER).append(Common.userPassword).append(Options.DELIMITER);
				}
				inParams.append("-T").append(Options.DELIMITER).append("AccordStation Client - Ralbenia").append(Options.DELIMITER);
				// The startup command path is built from installPath as returned by the auth
				// server.
				if (!Options.isDstation)
					inParams.append("-s").append(Options.DELIMITER).append(this.installPath+"\\mobile\\ASMobile.exe -u "+Common.userName).append(" -os "+this.connectType+" "+Options.connect_mode).append(" -v \"as4andorid "+Options.getVersionInfo()+"\" ").append(Options.DELIMITER);

			}
			// -t 와 포트 사이에는 구분자를 넣지 않는다
			inParams.append("-t").append(Options.port).append(Options.DELIMITER);
			// The host goes last with no trailing delimiter; with port 5000 and host "h" the array
			// ends "-t5000", "h".
			inParams.append(Options.hostname);

			// The delimiter-joined text is split into the final argument array.
			runParams = Utilities.split(inParams.toString(), Options.DELIMITER);
		} catch(Exception e) {}
		
		return runParams;
	}
	
	
	/**
	 * fb 모드 런파라미터 얻어 오기
	 */
	public String[] getRunParams_fb() {
		String[] runParams = null;
		
		StringBuilder inParams = new StringBuilder();
		
		try {
		
			
			// Builds the same arguments as getRunParams, except that neither product type adds a
			// -T title.
			inParams.append("-g").append(Options.DELIMITER).append(this.getGeometry()).append(Options.DELIMITER);
			inParams.append("-h").append(Options.DELIMITER);
			inParams.append("-l").append(Options.DELIMITER).append("WARN").append(Options.DELIMITER);
			inParams.append("--run_mobile=false").append(Options.DELIMITER);
			inParams.append("-n").append(Options.DELIMITER).append("A_"+Common.userName).append(Options.DELIMITER);
			inParams.append("-d").append(Options.DELIMITER).append(Options.domain).append(Options.DELIMITER);
			
			if (Options.PRODUCT_TYPE == 1)
			{
				inParams.append("-u").append(Options.DELIMITER).append("Private_"+Common.userName).append(Options.DELIMITER);
				inParams.append("-p").append(Options.DELIMITER).append("Ass@"+Common.userPassword).append(Options.DELIMITER);
				if (!Options.isDstation)
					inParams.append("-s").append(Options.DELIMITER).append("c:/AccordStationServer/mobile/ASMobile.exe -u Private_"+Common.userName).append(" -os "+this.connectType+" "+Options.connect_mode).append(" -v \"ec4andorid "+Options.getVersionInfo()+"\" ").append(Options.DELIMITER);
			}
			else if (Options.PRODUCT_TYPE == 0)
			{
				inParams.append("-u").append(Options.DELIMITER).append(Common.userName).append(Options.DELIMITER);
				
				if (this.adType.equals("1"))
				{
					inParams.append("-p").append(Options.DELIMITER).append(this.front + Common.userPassword).append(Options.DELIMITER);
				}
				else if(this.adType.equals("2"))
				{
					inParams.append("-p").append(Options.DELIMITER).append(Common.userPassword).append(Options.DELIMITER);
				}
				if (!Options.isDstation)
					inParams.append("-s").append(Options.DELIMITER).append(this.installPath+"\\mobile\\ASMobile.exe -u "+Common.userName).append(" -os "+this.connectType+" "+Options.connect_mode).append(" -v \"as4andorid "+Options.getVersionInfo()+"\" ").append(Options.DELIMITER);
			}
			// Port and host end the list as in getRunParams.
			inParams.append("-t").append(Options.port).append(Options.DELIMITER);
			inParams.append(Options.hostname);

			runParams = Utilities.split(inParams.toString(), Options.DELIMITER);
		} catch(Exception e) {}
		
		return runParams;
	}
	
	/**
	 * getter, setter
	 */
	public String getConnectType() {
		return connectType;
	}
	public void setConnectType(String connectType) {
		this.connectType = connectType;
	}
	public int getResultCode() {
		return resultCode;
	}
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	public String getErrMsg() {
		return errMsg;
	}
	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}
	
	/**
	 * Returns the size string chosen by the last loadConfig variant or setGeometry.
	 */
	public String getGeometry() {
		return geometry;
	}
	public void setGeometry(String geometry) {
		this.geometry = geometry;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	@Deprecated
	public String getNlbServerUrl() {
		return nlbServerUrl;
	}
	@Deprecated
	public void setNlbServerUrl(String nlbServerUrl) {
		this.nlbServerUrl = nlbServerUrl;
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
	
	/**
	 * 서버 오류 코드에 해당하는 메시지를 얻어온다.
	 */
	private String getMessage(String code) {
		
		// "" is the result when no code matches, which checkUserInfo treats as a cue to use the
		// handler's message.
		String tmpReturn = "";
		
		// code must not be null; equals would then throw, and that exception ends up in the
		// callers' catch blocks.
		if (code.equals("E00")){
			tmpReturn = this.mContext.getString(R.string.E00);
		}else if (code.equals("E01")){
			tmpReturn = this.mContext.getString(R.string.E01);
		}else if (code.equals("E02")){
			tmpReturn = this.mContext.getString(R.string.E02);
		}else if (code.equals("E03")){
			tmpReturn = this.mContext.getString(R.string.E03);
		}else if (code.equals("E04")){
			tmpReturn = this.mContext.getString(R.string.E04);
		}else if (code.equals("E05")){
			tmpReturn = this.mContext.getString(R.string.E05);
		}else if (code.equals("E06")){
			tmpReturn = this.mContext.getString(R.string.E06);
		}else if (code.equals("E07")){
			tmpReturn = this.mContext.getString(R.string.E07);
		}else if (code.equals("E08")){
			tmpReturn = this.mContext.getString(R.string.E08);
		}else if (code.equals("E09")){
			tmpReturn = this.mContext.getString(R.string.E09);
		}else if (code.equals("E10")){
			tmpReturn = this.mContext.getString(R.string.E10);
		}else if (code.equals("E11")){
			tmpReturn = this.mContext.getString(R.string.E11);
		}else if (code.equals("E12")){
			tmpReturn = this.mContext.getString(R.string.E12);
		}else if (code.equals("E13")){
			tmpReturn = this.mContext.getString(R.string.E13);
		}else if (code.equals("E14")){
			tmpReturn = this.mContext.getString(R.string.E14);
		}else if (code.equals("E15")){
			tmpReturn = this.mContext.getString(R.string.E15);
		}else if (code.equals("E16")){
			tmpReturn = this.mContext.getString(R.string.E16);
		}else if (code.equals("E17")){
			tmpReturn = this.mContext.getString(R.string.E17);
		}else if (code.equals("E18")){
			tmpReturn = this.mContext.getString(R.string.E18);
		}else if (code.equals("E19")){
			tmpReturn = this.mContext.getString(R.string.E19);
		}else if (code.equals("E20")){
			tmpReturn = this.mContext.getString(R.string.E20);
		}else if (code.equals("E21")){
			tmpReturn = this.mContext.getString(R.string.E21);
		}else if (code.equals("E22")){
			tmpReturn = this.mContext.getString(R.string.E22);
		}else if (code.equals("E23")){
			tmpReturn = this.mContext.getString(R.string.E23);
		}else if (code.equals("E24")){
			tmpReturn = this.mContext.getString(R.string.E24);
		}else if (code.equals("E25")){
			tmpReturn = this.mContext.getString(R.string.E25);
		}else if (code.equals("E26")){
			tmpReturn = this.mContext.getString(R.string.E26);
		}else if (code.equals("E27")){
			tmpReturn = this.mContext.getString(R.string.E27);
		}else if (code.equals("E28")){
			tmpReturn = this.mContext.getString(R.string.E28);
		}else if (code.equals("E29")){
			tmpReturn = this.mContext.getString(R.string.E29);
		}else if (code.equals("E30")){
			tmpReturn = this.mContext.getString(R.string.E30);
		}else if (code.equals("E31")){
			tmpReturn = this.mContext.getString(R.string.E31);
		}else if (code.equals("E32")){
			tmpReturn = this.mContext.getString(R.string.E32);
		}else if (code.equals("E33")){
			tmpReturn = this.mContext.getString(R.string.E33);
		}else if (code.equals("E34")){
			tmpReturn = this.mContext.getString(R.string.E34);
		}else if (code.equals("E35")){
			tmpReturn = this.mContext.getString(R.string.E35);
		}else if (code.equals("E36")){
			tmpReturn = this.mContext.getString(R.string.E36);
		}else if (code.equals("E37")){
			tmpReturn = this.mContext.getString(R.string.E37);
		}else if (code.equals("E38")){
			tmpReturn = this.mContext.getString(R.string.E38);
		}
		
		// This chain is a separate if, so it is tested even after an E-code matched; no code can
		// match both lists, so at most one assignment runs, e.g. "ERROR05" misses every E entry
		// and matches here.
		if (code.equals("ERROR01")){
			tmpReturn = this.mContext.getString(R.string.ERROR01);
		}else if (code.equals("ERROR02")){
			tmpReturn = this.mContext.getString(R.string.ERROR02);
		}else if (code.equals("ERROR03")){
			tmpReturn = this.mContext.getString(R.string.ERROR03);
		}else if (code.equals("ERROR04")){
			tmpReturn = this.mContext.getString(R.string.ERROR04);
		}else if (code.equals("ERROR05")){
			tmpReturn = this.mContext.getString(R.string.ERROR05);
		}else if (code.equals("ERROR06")){
			tmpReturn = this.mContext.getString(R.string.ERROR06);
		}else if (code.equals("ERROR07")){
			tmpReturn = this.mContext.getString(R.string.ERROR07);
		}else if (code.equals("ERROR08")){
			tmpReturn = this.mContext.getString(R.string.ERROR08);
		}else if (code.equals("ERROR09")){
			tmpReturn = this.mContext.getString(R.string.ERROR09);
		}else if (code.equals("ERROR10")){
			tmpReturn = this.mContext.getString(R.string.ERROR10);
		}else if (code.equals("ERROR11")){
			tmpReturn = this.mContext.getString(R.string.ERROR11);
		}else if (code.equals("ERROR12")){
			tmpReturn = this.mContext.getString(R.string.ERROR12);
		}else if (code.equals("ERROR13")){
			tmpReturn = this.mContext.getString(R.string.ERROR13);
		}else if (code.equals("ERROR14")){
			tmpReturn = this.mContext.getString(R.string.ERROR14);
		}else if (code.equals("ERROR15")){
			tmpReturn = this.mContext.getString(R.string.ERROR15);
		}else if (code.equals("ERROR16")){
			tmpReturn = this.mContext.getString(R.string.ERROR16);
		}else if (code.equals("ERROR17")){
			tmpReturn = this.mContext.getString(R.string.ERROR17);
		}else if (code.equals("ERROR18")){
			tmpReturn = this.mContext.getString(R.string.ERROR18);
		}else if (code.equals("ERROR19")){
			tmpReturn = this.mContext.getString(R.string.ERROR19);
		}else if (code.equals("ERROR20")){
			tmpReturn = this.mContext.getString(R.string.ERROR20);
		}else if (code.equals("ERROR21")){
			tmpReturn = this.mContext.getString(R.string.ERROR21);
		}else if (code.equals("ERROR22")){
			tmpReturn = this.mContext.getString(R.string.ERROR22);
		}else if (code.equals("ERROR23")){
			tmpReturn = this.mContext.getString(R.string.ERROR23);
		}else if (code.equals("ERROR24")){
			tmpReturn = this.mContext.getString(R.string.ERROR24);
		}else if (code.equals("ERROR25")){
			tmpReturn = this.mContext.getString(R.string.ERROR25);
		}else if (code.equals("ERROR26")){
			tmpReturn = this.mContext.getString(R.string.ERROR26);
		}else if (code.equals("ERROR27")){
			tmpReturn = this.mContext.getString(R.string.ERROR27);
		}else if (code.equals("ERROR28")){
			tmpReturn = this.mContext.getString(R.string.ERROR28);
		}else if (code.equals("ERROR29")){
			tmpReturn = this.mContext.getString(R.string.ERROR29);
		}else if (code.equals("ERROR30")){
			tmpReturn = this.mContext.getString(R.string.ERROR30);
		}else if (code.equals("ERROR31")){
			tmpReturn = this.mContext.getString(R.string.ERROR31);
		}else if (code.equals("ERROR32")){
			tmpReturn = this.mContext.getString(R.string.ERROR32);
		}else if (code.equals("ERROR33")){
			tmpReturn = this.mContext.getString(R.string.ERROR33);
		}else if (code.equals("ERROR34")){
			tmpReturn = this.mContext.getString(R.string.ERROR34);
		}else if (code.equals("ERROR35")){
			tmpReturn = this.mContext.getString(R.string.ERROR35);
		}
		
		// The text comes from the context's resources, so it follows the device locale.
		return tmpReturn;
	}
}
