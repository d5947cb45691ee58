package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

/**
 * A Windows FILETIME (100 ns units since 1601) as its two 32-bit halves.
 */
public class RdpFileTime {
	private final int low;
	private final int high;

	public RdpFileTime(long filetime) {
		low = (int) filetime;
		high = (int) (filetime >>> 32);
	}

	public int getLow() {
		return low;
	}

	public int getHigh() {
		return high;
	}
}
