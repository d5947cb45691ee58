/*
 * Holds shared switches and codes for the protocol client: fixed flags, encryption and licence
 * toggles that can change at run time, and operating-system codes 1 to 4. OS starts at 0, which
 * matches none of those codes.
 */
package com.ralbenia.elcloud.rdp;

public class Constants
{
	public static final boolean desktop_save = true;
	public static final boolean SystemExit = true;

	public static boolean encryption = true;
	public static boolean licence = true;

	public static final String AS_HOME = "Device";
	public static final String EL_HOME = "Device";

	public static final int WINDOWS = 1;
	public static final int LINUX = 2;
	public static final int MAC = 3;
	public static final int ANDROID = 4;
	public static int OS = 0;
}
