package com.ralbenia.elcloud;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralbenia.elcloud.as.SessionActivity;
import com.ralbenia.elcloud.common.PreferenceManager;
import com.ralbenia.elcloud.common.ProcessConnect;
import com.ralbenia.elcloud.rdp.Common;
import com.ralbenia.elcloud.rdp.Options;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Sessions of the stand-ins' test user, signed in as the full-browser app does. */
public class Sessions {
	public static final Path HOME = Paths.get("/home/Private_alice");

	/** The run parameters after the full-browser sign-in through the web stand-in. */
	public static String[] signIn() {
		Context app = RuntimeEnvironment.getApplication();
		PreferenceManager.getInstance().setSettingPreference(
				app.getSharedPreferences(PreferenceManager.ELCLOUD_PREFERENCE, Context.MODE_PRIVATE), app);
		PreferenceManager.id = "alice";
		PreferenceManager.password = "secret";
		PreferenceManager.resolution = "1024x768";
		PreferenceManager.resolutionIdx = 1;
		Options.isFbMode = true;
		ProcessConnect pc = new ProcessConnect(app);
		assertTrue(pc.loadConfig_fb() && pc.checkUserInfo() && pc.checkNLB());
		Options.connect_mode = "-appmode";
		return pc.getRunParams_fb();
	}

	/** SessionActivity started with the parameters, on a surface of the session's size. */
	public static Host.Holder start(String[] params) {
		Common.runParams = params;
		Robolectric.buildActivity(SessionActivity.class).setup();
		return Host.showSurface(Common.sessionView, Options.width, Options.height);
	}

	/** Signs in, starts the session and waits for the shell's logon complete. */
	public static SessionActivity loggedOn() {
		waitForNoSession();
		start(signIn());
		assertTrue("logon complete", Host.waitFor(() -> (Options.TP_FLAG & 2) != 0, 30000));
		return (SessionActivity) Common.sessionView.getContext();
	}

	/** Ends a session still up the app's way (logout), then waits until the server's is gone. */
	public static void end() {
		if (Common.rdp != null && Common.rdp.isConnected())
			Common.exit();
		if (Common.sessionView != null)
			Common.sessionView.surfaceDestroyed(null);
		waitForNoSession();
	}

	/** No session of the test user runs on the server (each test gets a new one, with its shell). */
	public static void waitForNoSession() {
		if (!Host.waitFor(() -> !running("Xvnc"), 10000)) {
			try {
				new ProcessBuilder("pkill", "-KILL", "-u", "Private_alice").start().waitFor();
				// a killed session leaves its drive mount behind
				new ProcessBuilder("umount", "-l", HOME.resolve("thinclient_drives").toString()).start().waitFor();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			Host.waitFor(() -> !running("Xvnc"), 5000);
		}
	}

	public static boolean running(String command) {
		try {
			return new ProcessBuilder("pgrep", "-u", "Private_alice", "-f", command).start().waitFor() == 0;
		} catch (Exception e) {
			return false;
		}
	}

	public static String shellLog() {
		try {
			return new String(Files.readAllBytes(HOME.resolve("shell.log")));
		} catch (Exception e) {
			return "";
		}
	}
}
