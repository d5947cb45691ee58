package com.ralbenia.elcloud.rdp.rdp5.rdpdr;

/**
 * What the mapped disk reports as its volume: serial number, label and file-system name.
 */
public class FsInfoType {
	private final long serial;
	private final String label;
	private final String type;

	public FsInfoType() {
		serial = 0x20110501L;
		label = "Device";
		type = "FAT32";
	}

	public long getSerial() {
		return serial;
	}

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}
}
