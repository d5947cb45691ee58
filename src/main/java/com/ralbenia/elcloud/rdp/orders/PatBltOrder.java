/*
 * Adds to the blit rectangle the foreground and background colours and the brush that PatBlt
 * combines with the destination.
 */
package com.ralbenia.elcloud.rdp.orders;

/**
 * PatBlt: a brush combined with the destination.
 */
public class PatBltOrder extends BltOrder {
	private int backgroundColor;
	private int foregroundColor;
	/**
	 * Starts as a new Brush, so getBrush returns null only after setBrush(null).
	 */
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
