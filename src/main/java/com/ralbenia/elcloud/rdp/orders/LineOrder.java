/*
 * Holds a line from (startX, startY) to (endX, endY) with its mix mode, background colour, ROP2
 * and the pen that gives its style, width and colour, as plain fields.
 */
package com.ralbenia.elcloud.rdp.orders;

/**
 * LineTo: opcode is the wire ROP2 (1-based).
 */
public class LineOrder implements Order {
	private int mixmode;
	private int startX;
	private int startY;
	private int endX;
	private int endY;
	private int backgroundColor;
	/**
	 * Being 1-based, a 0-based table index is opcode - 1; for example 13 gives 12.
	 */
	private int opcode;
	/**
	 * Starts as a new Pen, so getPen returns null only after setPen(null).
	 */
	private Pen pen = new Pen();

	public int getMixmode() {
		return mixmode;
	}

	public void setMixmode(int mixmode) {
		this.mixmode = mixmode;
	}

	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public int getStartY() {
		return startY;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getEndY() {
		return endY;
	}

	public void setEndY(int endY) {
		this.endY = endY;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}

	public Pen getPen() {
		return pen;
	}

	public void setPen(Pen pen) {
		this.pen = pen;
	}
}
