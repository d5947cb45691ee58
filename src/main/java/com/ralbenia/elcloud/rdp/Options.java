package com.ralbenia.elcloud.rdp;

import com.ralbenia.elcloud.xml.DstationInfo;
import com.ralbenia.elcloud.xml.UserInfoResult;

/**
 * Settings of the program and of the session; Rdesktop.runMain fills the connection part from
 * the run parameters.
 */
public class Options {
	/** Separates the run parameters that ProcessConnect joins; ids and passwords may not hold it. */
	public static final String DELIMITER = "^^";

	/** 0 = AccordStation, 1 = elcloud. This build is the full-browser IE product. */
	public static int PRODUCT_TYPE = 1;
	/** 100 IE8, 101 Hanword, 103 Ichitaro. */
	public static int product_sub_type = 100;

	public static String version = "1.0";
	public static int version_code = 1;

	// connection, set by Rdesktop.runMain
	/** The server: the web server until the web server names the RDP server (MainActivity reads it so). */
	public static String hostname = "www.service.example";
	public static int port = 80;
	public static String username = "";
	public static String password = "";
	public static String domain = "";
	public static String command = "";
	public static String clientName = "";
	public static int width = 1024;
	public static int height = 768;
	public static int Bpp = 2;
	public static int server_bpp = 16;
	public static int keylayout = 0x409;
	public static boolean encryption = true;
	public static boolean use_rdp5 = true;
	public static boolean console_session = false;
	public static boolean debug_hexdump = false;
	public static String licence_path = "./";
	public static String g_rdpdr_clientname = "";

	// session state
	public static int TP_FLAG = 0;
	public static boolean loginProcessHide = true;
	public static boolean recv_recon_msg = false;
	public static int isRunningIE = 0;

	// web data
	public static boolean isDstation = false;
	public static DstationInfo dStationInfo = null;
	public static UserInfoResult userInfoData = null;

	// settings
	public static boolean isFbMode = false;
	public static String connect_mode = "-desktop";
	public static String system_resolution = "";
	public static int display_width = 0;
	public static int display_height = 0;
	public static String localIpAddress = "";
	public static String localMacAddress = "";
	public static boolean keepOnScreen = true;
	public static boolean diskMapping = true;
	public static boolean mouseButton = false;
	public static boolean scrollBar = false;
	public static int screenControl = 1;
	public static int screenMode = 1;
	public static long fb_start_time = 0;

	// maintenance
	public static boolean debugConnect = false;
	public static String debugServerIp = "";
	public static int debugServerPort = 0;
	public static String debugStartProgram = "";

	public static String getVersionInfo() {
		return version;
	}
}
