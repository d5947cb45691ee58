/*
 * Holds the destination rectangle (x, y, width cx, height cy) and the raster operation code of the
 * blit orders that extend it, as plain fields that stay zero until set.
 */
package com.ralbenia.elcloud.rdp.orders;

/**
 * The destination rectangle and raster operation that the blit orders share.
 */
public class BltOrder implements Order {
	private int x;
	private int y;
	private int cx;
	private int cy;
	private int opcode;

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

	public int getCX() {
		return cx;
	}

	public void setCX(int cx) {
		this.cx = cx;
	}

	public int getCY() {
		return cy;
	}

	public void setCY(int cy) {
		this.cy = cy;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}
}
