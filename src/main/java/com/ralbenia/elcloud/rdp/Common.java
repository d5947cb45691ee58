/*
 * Holds process-wide static state for the remote session: protocol channel objects, the drawing
 * surface and view, open dialogs, display settings and login details. Any code that reads or
 * writes these fields shares the same values. exit ends the session by logging out, pausing, then
 * tearing down through Rdesktop.exit.
 */
package com.ralbenia.elcloud.rdp;

import android.app.Dialog;
import android.view.SurfaceHolder;

import com.ralbenia.elcloud.common.ReconnTh;
import com.ralbenia.elcloud.rdp.rdp5.Rdp5;
import com.ralbenia.elcloud.rdp.rdp5.tpshell.TPAChannel;
import com.ralbenia.elcloud.rdp.rdp5.tpshell.TPSChannel;

import java.util.HashMap;

public class Common {
	public static Rdp5 rdp = null;
	public static SurfaceHolder surfaceHolder;
    public static SessionView sessionView;
	public static Secure secure;
	public static MCS mcs;
	public static boolean underApplet = false;
	public static String runParams[] = null;
	/**
	 * Dialogs are keyed by integer id in a plain HashMap, which is not synchronized.
	 */
	public static HashMap<Integer, Dialog> dialogs = new HashMap<Integer, Dialog>();
	public static TPAChannel tpaChannel = null;
	public static TPSChannel tpsChannel = null;

	/**
	 * Starts at the platform's default density until other code assigns the device's value.
	 */
	public static int lcdDensity = android.util.DisplayMetrics.DENSITY_DEFAULT;
	public static int options_width = 0;
	public static int options_height = 0;

	public static final String RALBENIA_WEB_SERVER = "www.vendor.example";
	
	public static String userName = "";
	public static String userPassword = "";
	public static String webServerAddress = "";
	public static int webServerPort = 80;

	public static ReconnTh reconnTh = null;
	

	/**
	 * Sends logout, unless isDstation is set, then waits 500 ms before Rdesktop.exit tears the
	 * session down. Rdesktop.exit runs also when the logout fails, e.g. with no tpaChannel yet.
	 */
	public static void exit() {
		try {
			// The flag is set first, so it stays set even if the logout or the sleep below throws.
			Options.loginProcessHide = true;
			if(!Options.isDstation){
				tpaChannel.sendLogout();
			}
			Thread.sleep(500);
			Rdesktop.exit(0, Common.rdp, true);
		} catch (Exception e) {
			Rdesktop.exit(0, Common.rdp, true);
		}
	}


}
