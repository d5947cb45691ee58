package com.ralbenia.elcloud.rdp.orders;

/**
 * ScrBlt: a screen area copied to another place.
 */
public class ScreenBltOrder extends BltOrder {
	private int srcX;
	private int srcY;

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
}
