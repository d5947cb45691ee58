package com.ralbenia.elcloud.common;

/**
 * Level-gated wrapper around android.util.Log. LEVEL follows android.util.Log's levels
 * (2 VERBOSE .. 6 ERROR); a message is written when its level is at least LEVEL.
 */
public class Log {
	public static int LEVEL = 4;

	public static void setLevel(int level) {
		LEVEL = level;
	}

	public static void v(String tag, String msg) {
		if (LEVEL <= android.util.Log.VERBOSE) android.util.Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (LEVEL <= android.util.Log.DEBUG) android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (LEVEL <= android.util.Log.WARN) android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (LEVEL <= android.util.Log.ERROR) android.util.Log.e(tag, String.valueOf(msg));
	}
}
