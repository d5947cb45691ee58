package com.ralbenia.elcloud.rdp.orders;

/**
 * Mem3Blt: a cached bitmap, a brush and the destination; opcode is the wire ROP3.
 */
public class TriBltOrder extends MemBltOrder {
	private int backgroundColor;
	private int foregroundColor;
	private Brush brush = new Brush();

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
}
