package com.ralbenia.elcloud.rdp;

import java.nio.charset.StandardCharsets;

/**
 * A byte buffer with a position (where each get and set reads or writes, then moves on), an
 * end marker, and the start offsets of the protocol headers that the layers reserve in it.
 * The copy methods take absolute offsets and leave the position where it is.
 */
public abstract class RdpPacket {
	public static final int MCS_HEADER = 1;
	public static final int SECURE_HEADER = 2;
	public static final int RDP_HEADER = 3;
	public static final int CHANNEL_HEADER = 4;

	protected byte[] bb;
	protected int position = 0;
	protected int end = 0;
	protected int start = 0;
	private final int[] headers = new int[5];

	protected RdpPacket(int capacity) {
		bb = new byte[capacity];
		end = capacity;
	}

	public int get8() {
		return bb[position++] & 0xff;
	}

	public void set8(int value) {
		bb[position++] = (byte) value;
	}

	public void set8(int where, int value) {
		bb[where] = (byte) value;
	}

	public int getLittleEndian16() {
		int v = (bb[position] & 0xff) | ((bb[position + 1] & 0xff) << 8);
		position += 2;
		return v;
	}

	public void setLittleEndian16(int value) {
		bb[position++] = (byte) value;
		bb[position++] = (byte) (value >> 8);
	}

	public int getBigEndian16() {
		int v = ((bb[position] & 0xff) << 8) | (bb[position + 1] & 0xff);
		position += 2;
		return v;
	}

	public void setBigEndian16(int value) {
		bb[position++] = (byte) (value >> 8);
		bb[position++] = (byte) value;
	}

	public int getLittleEndian32() {
		return getLittleEndian16() | (getLittleEndian16() << 16);
	}

	public void setLittleEndian32(int value) {
		setLittleEndian16(value);
		setLittleEndian16(value >>> 16);
	}

	public int getBigEndian32() {
		return (getBigEndian16() << 16) | getBigEndian16();
	}

	public void setBigEndian32(int value) {
		setBigEndian16(value >>> 16);
		setBigEndian16(value);
	}

	public void copyToByteArray(byte[] dst, int dstOffset, int pktOffset, int length) {
		System.arraycopy(bb, pktOffset, dst, dstOffset, length);
	}

	public void copyFromByteArray(byte[] src, int srcOffset, int pktOffset, int length) {
		System.arraycopy(src, srcOffset, bb, pktOffset, length);
	}

	public void copyFromPacket(RdpPacket src, int srcOffset, int dstOffset, int length) {
		System.arraycopy(src.bb, srcOffset, bb, dstOffset, length);
	}

	/** Reads length bytes and moves past them. */
	public byte[] getBytes(int length) {
		byte[] b = new byte[length];
		System.arraycopy(bb, position, b, 0, length);
		position += length;
		return b;
	}

	/** Writes the bytes and moves past them. */
	public void putBytes(byte[] b) {
		System.arraycopy(b, 0, bb, position, b.length);
		position += b.length;
	}

	/** Writes len bytes of s (zero padded or cut) and moves past them. */
	public void out_uint8p(String s, int len) {
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		System.arraycopy(b, 0, bb, position, Math.min(len, b.length));
		position += len;
	}

	/** Writes len bytes of s in UTF-16LE and a 16-bit NUL, and moves past them. */
	public void outUnicodeString(String s, int len) {
		byte[] b = s.getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(b, 0, bb, position, Math.max(0, Math.min(len, b.length)));
		position += len;
		setLittleEndian16(0);
	}

	/** Reads len bytes of UTF-16LE from p, without the trailing NULs. */
	public String getUnistr(RdpPacket p, int len) {
		String s = new String(p.bb, p.position, len, StandardCharsets.UTF_16LE);
		p.position += len;
		int n = s.indexOf('\0');
		return n < 0 ? s : s.substring(0, n);
	}

	public int size() {
		return bb.length;
	}

	public int getBufferSize() {
		return bb.length;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void incrementPosition(int length) {
		position += length;
	}

	public void markEnd() {
		end = position;
	}

	public void markEnd(int end) {
		this.end = end;
	}

	public int getEnd() {
		return end;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public void setHeader(int header) {
		headers[header] = position;
	}

	public int getHeader(int header) {
		return headers[header];
	}
}
