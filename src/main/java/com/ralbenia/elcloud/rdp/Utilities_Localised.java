package com.ralbenia.elcloud.rdp;

import com.ralbenia.elcloud.rdp.rdp5.rdpdr.RdpFileTime;

import java.io.File;
import java.util.HashMap;

/**
 * Helpers that depend on the device: its files, volumes and clock.
 */
public class Utilities_Localised extends Utilities {
	/** 100 ns units from 1601-01-01 to 1970-01-01. */
	private static final long EPOCH_DIFF = 116444736000000000L;

	public static String strReplaceAll(String s, char from, char to) {
		return s.replace(from, to);
	}

	/** The FILETIME of a time in milliseconds since 1970. */
	public static RdpFileTime millis_since_1970_to_filetime(long millis) {
		return new RdpFileTime(millis * 10000L + EPOCH_DIFF);
	}

	/** Milliseconds since 1970 of a FILETIME given as its high and low halves; 0 stays 0. */
	public static long filetime_to_millis_since_1970(int high, int low) {
		long ft = ((long) high << 32) | (low & 0xFFFFFFFFL);
		if (ft == 0)
			return 0;
		return (ft - EPOCH_DIFF) / 10000L;
	}

	public static boolean isFreeSpace(String path, long bytes) {
		File f = new File(path);
		while (f != null && !f.exists())
			f = f.getParentFile();
		return f != null && f.getUsableSpace() >= bytes;
	}

	/** The folder the mapped disk lives under. */
	public static String getUserHome() {
		return android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * The volumes present now, keyed by absolute path: the readable roots, or on Android the
	 * "ralbenia" folder of the storage card that DiskManager maps.
	 */
	public static HashMap getDiskAll() {
		HashMap<String, String> disks = new HashMap<String, String>();
		boolean android = Constants.OS == Constants.ANDROID;
		File[] files = android ? new File("/sdcard").listFiles() : File.listRoots();
		if (files != null)
			for (File f : files)
				if (f.canRead() && (!android || f.getName().equalsIgnoreCase("ralbenia")))
					disks.put(f.getAbsolutePath(), f.getName());
		return disks;
	}
}
