/*
 * String constants that name the areas of the program in one place: activity, view, browser,
 * keyboard, pointer and input events, the RDP main, channel, order, raster, disk mapping and
 * packet parts, errors, and tests.
 */
package com.ralbenia.elcloud.common;

public class TagNames {

	public static final String TAG_ACTIVITY = "Activity";
	public static final String TAG_VIEW = "RDP View";
	public static final String TAG_FB = "Full browser";
	public static final String TAG_KEYBOARD = "Keyboard";
	public static final String TAG_POINTER = "Pointer";
	public static final String TAG_INPUT = "INPUT Event";
	public static final String TAG_RDP = "RDP";
	public static final String TAG_RDP_MAIN = "RDP Main";
	public static final String TAG_RDP_TPA = "RDP TP Android channel";
	public static final String TAG_RDP_TPS = "RDP TPS channel";
	public static final String TAG_EVENT_KEYBOARD = "EVENT KEYBOARD";
	public static final String TAG_EVENT_MOUSE = "EVENT MOUSE";
	public static final String TAG_ERR_WARN = "ERROR WARNING";
	public static final String TAG_ERR_FATAL = "ERROR fatal";
	public static final String TAG_ORDERS = "RDP Orders";
	public static final String TAG_RASTEROP = "RasterOP";
	public static final String TAG_TEST_MAIN = "RDP Test Main";
	public static final String TAG_RDP_DISK = "RDP Disk mapping";
	public static final String TAG_RDP_PACKET = "RDP packet";
	/**
	 * Dump label kept beside the packet label so hex output can be told apart from ordinary packet
	 * messages.
	 */
	public static final String TAG_HEX = "RDP packet dump";

	/**
	 * One label for each RDP protocol layer: MCS, ISO and Secure.
	 */
	public static final String TAG_MCS = "RDP MCS Layer";
	public static final String TAG_ISO = "RDP ISO Layer";
	public static final String TAG_SECURE = "RDP Secure Layer";

	/**
	 * A message text rather than a label.
	 */
	public static final String NOT_IMP = "Not implemeted yet.";

	public static final String TEST = "TEST";
	public static final String TEST_CACHE = "Cache";

}
