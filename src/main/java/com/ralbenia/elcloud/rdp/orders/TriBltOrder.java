package com.ralbenia.elcloud.rdp.orders;

/**
 * Mem3Blt: a cached bitmap, a brush and the destination; opcode is the wire ROP3.
 */
public class TriBltOrder implements Order {
	private int cacheID;
	private int colorTable;
	private int x;
	private int y;
	private int cx;
	private int cy;
	private int opcode;
	private int srcX;
	private int srcY;
	private int backgroundColor;
	private int foregroundColor;
	private Brush brush = new Brush();
	private int cacheIDX;

	public int getCacheID() {
		return cacheID;
	}

	public void setCacheID(int cacheID) {
		this.cacheID = cacheID;
	}

	public int getColorTable() {
		return colorTable;
	}

	public void setColorTable(int colorTable) {
		this.colorTable = colorTable;
	}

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

	public int getSrcX() {
		return srcX;
	}

	public void setSrcX(int srcX) {
		this.srcX = srcX;
	}

	public int getSrcY() {
		return srcY;
	}

	public void setSrcY(int srcY) {
		this.srcY = srcY;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getForegroundColor() {
		return foregroundColor;
	}

	public void setForegroundColor(int foregroundColor) {
		this.foregroundColor = foregroundColor;
	}

	public Brush getBrush() {
		return brush;
	}

	public void setBrush(Brush brush) {
		this.brush = brush;
	}

	public int getCacheIDX() {
		return cacheIDX;
	}

	public void setCacheIDX(int cacheIDX) {
		this.cacheIDX = cacheIDX;
	}
}
