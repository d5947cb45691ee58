/*
 * Adds the single fill colour to the blit rectangle.
 */
package com.ralbenia.elcloud.rdp.orders;

/**
 * OpaqueRect: a solid rectangle.
 */
public class RectangleOrder extends BltOrder {
	private int color;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
