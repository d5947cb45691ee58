/*
 * Keeps the app settings in public static fields that mirror a SharedPreferences store, with keys
 * taken from string resources resolved through a Context. setSettingPreference is expected to run
 * first: it records the store and loads every field, falling back to defaults. The two
 * saveSettingPreference overloads write their arguments to the store, commit, and then copy the
 * same values into the static fields. getPreference and getPreferenceString read through the
 * recorded store, so they need one of those calls to have run. All state is static, so the
 * instance from getInstance only gives access to these methods.
 */
package com.ralbenia.elcloud.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralbenia.elcloud.fbie.R;

public class PreferenceManager {

	public static final String AS_PREFERENCE = "AS_PREFERENCES";
	public static final String ELCLOUD_PREFERENCE = "ELCLOUD_PREFERENCES";

	/**
	 * Shared by all callers; null until setSettingPreference or a saveSettingPreference overload
	 * stores one.
	 */
	private static SharedPreferences prefs;

	/**
	 * These initial values apply only until setSettingPreference runs; it uses the same defaults
	 * when a key is absent.
	 */
	public static String id = null;
	public static String password = null;
	public static String resolution = null;
	public static int resolutionIdx = 0;
	public static String serverIp = null;
	public static String serverPort = null;
	public static int screenMode = 1;
	public static boolean keepScreen = true;
	public static boolean diskMapping = true;
	/**
	 * The mouse button, scroll bar and screen control fields are loaded by setSettingPreference
	 * but written by neither save overload.
	 */
	public static boolean mouseButton = false;
	public static boolean mouseButtonUpdate = false;
	public static boolean scrollBar = false;
	public static boolean scrollBarUpdate = false;
	public static int screenControlIdx = 1;

	/**
	 * Only the longer save overload writes the debug fields and debug_language.
	 */
	public static String debugMode = null;
	public static String debugServerIp = null;
	public static String debugServerPort = null;
	public static String debugStartProgram = null;
	public static int debug_language = 0;

	private static PreferenceManager pm = null;

	private PreferenceManager() {
	}

	/**
	 * Created on first call and reused afterwards.
	 */
	public static PreferenceManager getInstance() {
		if (pm == null) {
			pm = new PreferenceManager();
		}
		return pm;
	}

	public SharedPreferences getPreference() {
		return prefs;
	}

	public void setSettingPreference(SharedPreferences inPrefs, Context ctx) {
		prefs = inPrefs;
		// Missing keys fall back to defaults, e.g. an empty server IP with port "80", and debug
		// port "3389".
		id = prefs.getString(ctx.getString(R.string.pref_user_id), "");
		password = prefs.getString(ctx.getString(R.string.pref_user_password), "");
		resolution = prefs.getString(ctx.getString(R.string.pref_user_resolution), "DisplayFixed");
		resolutionIdx = prefs.getInt(ctx.getString(R.string.pref_user_resolution_idx), 0);
		serverIp = prefs.getString(ctx.getString(R.string.pref_server_ip), "");
		serverPort = prefs.getString(ctx.getString(R.string.pref_server_port), "80");
		screenMode = prefs.getInt(ctx.getString(R.string.pref_screen_mode), 1);
		keepScreen = prefs.getBoolean(ctx.getString(R.string.pref_keep_screen), true);
		diskMapping = prefs.getBoolean(ctx.getString(R.string.pref_disk_mapping), true);
		mouseButton = prefs.getBoolean(ctx.getString(R.string.pref_mousebutton_use), false);
		mouseButtonUpdate = prefs.getBoolean(ctx.getString(R.string.pref_mousebutton_update), false);
		scrollBar = prefs.getBoolean(ctx.getString(R.string.pref_scrollbar_use), false);
		scrollBarUpdate = prefs.getBoolean(ctx.getString(R.string.pref_scrollbar_update), false);
		screenControlIdx = prefs.getInt(ctx.getString(R.string.pref_screen_control_idx), 1);
		// Debug mode is kept as a String, so a missing key yields "false" as text, not a boolean.
		debugMode = prefs.getString(ctx.getString(R.string.pref_debug_mode), "false");
		debugServerIp = prefs.getString(ctx.getString(R.string.pref_debug_server_ip), "");
		debugServerPort = prefs.getString(ctx.getString(R.string.pref_debug_server_port), "3389");
		debugStartProgram = prefs.getString(ctx.getString(R.string.pref_debug_start_program), "");
		debug_language = prefs.getInt(ctx.getString(R.string.pref_language), 0);
	}

	/**
	 * Saves the nine core settings only; the debug, mouse button and scroll bar fields keep their
	 * current values.
	 */
	public void saveSettingPreference( SharedPreferences inPrefs, String id, String password, String resolutionSpinner, int resolutionIdx,
			String serverIp, String serverPort, int screenMode, boolean keepScreen, boolean diskMapping, Context ctx ) {
		prefs = inPrefs;

		try {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(ctx.getString(R.string.pref_user_id), id);
			editor.putString(ctx.getString(R.string.pref_user_password), password);
			editor.putInt(ctx.getString(R.string.pref_user_resolution_idx), resolutionIdx);
			editor.putString(ctx.getString(R.string.pref_user_resolution), resolutionSpinner);
			editor.putString(ctx.getString(R.string.pref_server_ip), serverIp);
			editor.putString(ctx.getString(R.string.pref_server_port), serverPort);
			editor.putInt(ctx.getString(R.string.pref_screen_mode), screenMode);
			editor.putBoolean(ctx.getString(R.string.pref_keep_screen), keepScreen);
			editor.putBoolean(ctx.getString(R.string.pref_disk_mapping), diskMapping);
			// The static fields below change only if nothing above threw, so a failed edit leaves
			// both the store and the fields as they were.
			editor.commit();

			// The parameters shadow the static fields, so the class name is needed; resolution and
			// debug_language have no same-named parameter and are assigned directly.
			PreferenceManager.id = id;
			PreferenceManager.password = password;
			resolution = resolutionSpinner;
			PreferenceManager.resolutionIdx = resolutionIdx;
			PreferenceManager.serverIp = serverIp;
			PreferenceManager.serverPort = serverPort;
			PreferenceManager.screenMode = screenMode;
			PreferenceManager.keepScreen = keepScreen;
			PreferenceManager.diskMapping = diskMapping;

		} catch (Exception e) {
			// Errors are swallowed; the stack trace is printed only at debug log level or lower.
			if (Log.LEVEL <= android.util.Log.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same as the shorter overload, plus four debug strings and the language index saved under the
	 * language key.
	 */
	public void saveSettingPreference(SharedPreferences inPrefs, String id, String password, String resolutionSpinner, int resolutionIdx,
			String serverIp, String serverPort, int screenMode, boolean keepScreen, boolean diskMapping, String debugMode, String debugServerIp,
			String debugServerPort, String startProgram, int language, Context ctx) {
		prefs = inPrefs;

		try {
			SharedPreferences.Editor editor = prefs.edit();

			editor.putString(ctx.getString(R.string.pref_user_id), id);
			editor.putString(ctx.getString(R.string.pref_user_password), password);
			editor.putInt(ctx.getString(R.string.pref_user_resolution_idx), resolutionIdx);
			editor.putString(ctx.getString(R.string.pref_user_resolution), resolutionSpinner);
			editor.putString(ctx.getString(R.string.pref_server_ip), serverIp);
			editor.putString(ctx.getString(R.string.pref_server_port), serverPort);
			editor.putInt(ctx.getString(R.string.pref_screen_mode), screenMode);
			editor.putBoolean(ctx.getString(R.string.pref_keep_screen), keepScreen);
			editor.putBoolean(ctx.getString(R.string.pref_disk_mapping), diskMapping);
			editor.putString(ctx.getString(R.string.pref_debug_mode), debugMode);
			editor.putString(ctx.getString(R.string.pref_debug_server_ip), debugServerIp);
			editor.putString(ctx.getString(R.string.pref_debug_server_port), debugServerPort);
			editor.putString(ctx.getString(R.string.pref_debug_start_program), startProgram);
			editor.putInt(ctx.getString(R.string.pref_language), language);

			editor.commit();

			PreferenceManager.id = id;
			PreferenceManager.password = password;
			resolution = resolutionSpinner;
			PreferenceManager.resolutionIdx = resolutionIdx;
			PreferenceManager.serverIp = serverIp;
			PreferenceManager.serverPort = serverPort;
			PreferenceManager.screenMode = screenMode;
			PreferenceManager.keepScreen = keepScreen;
			PreferenceManager.diskMapping = diskMapping;
			PreferenceManager.debugMode = debugMode;
			PreferenceManager.debugServerIp = debugServerIp;
			PreferenceManager.debugServerPort = debugServerPort;
			PreferenceManager.debugStartProgram = startProgram;
			debug_language = language;

		} catch (Exception e) {
			if (Log.LEVEL <= android.util.Log.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * key is a string resource id naming the preference; an absent entry yields "".
	 */
	public String getPreferenceString(int key, Context ctx) {
		return prefs.getString(ctx.getString(key), "");
	}
}
