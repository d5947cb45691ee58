/*
 * Holds a polyline's start point, ROP2, colour, segment count and encoded point data.
 */
package com.ralbenia.elcloud.rdp.orders;

/**
 * Polyline: connected segments from (x, y); data holds the flag bytes, then the deltas; opcode is the wire ROP2 (1-based).
 */
public class PolyLineOrder implements Order {
	private int x;
	private int y;
	private int opcode;
	private int foregroundColor;
	/**
	 * The number of segments encoded in data.
	 */
	private int lines;
	/**
	 * Stored separately from data; this class keeps no link between dataSize and data.length.
	 */
	private int dataSize;
	/**
	 * Starts empty, so getData returns null only after setData(null).
	 */
	private byte[] data = new byte[0];

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public int getLines() {
		return lines;
	}

	public void setLines(int lines) {
		this.lines = lines;
	}

	public int getDataSize() {
		return dataSize;
	}

	public void setDataSize(int dataSize) {
		this.dataSize = dataSize;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
