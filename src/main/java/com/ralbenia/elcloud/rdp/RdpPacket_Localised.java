package com.ralbenia.elcloud.rdp;

/**
 * A packet of capacity bytes, zero filled, at position 0.
 */
public class RdpPacket_Localised extends RdpPacket {

	public RdpPacket_Localised(int capacity) {
		super(capacity);
	}

	public RdpPacket_Localised(byte[] data, int length) {
		super(0);
		bb = data;
		end = length;
	}
}
