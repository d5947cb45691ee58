/*
 * Holds the style, width and colour of a line order's pen as plain fields, zero until set.
 */
package com.ralbenia.elcloud.rdp.orders;

/**
 * The pen of a line order.
 */
public class Pen implements Order {
	private int style;
	private int width;
	private int color;

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
