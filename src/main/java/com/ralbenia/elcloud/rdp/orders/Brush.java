package com.ralbenia.elcloud.rdp.orders;

/**
 * A brush: style (0 solid, 2 hatch, 3 pattern), origin and, for a pattern, eight rows where bit 0 is the leftmost pixel and a clear bit takes the foreground colour.
 */
public class Brush implements Order {
	private int xOrigin;
	private int yOrigin;
	private int style;
	private byte[] pattern = new byte[0];

	public int getXOrigin() {
		return xOrigin;
	}

	public void setXOrigin(int xOrigin) {
		this.xOrigin = xOrigin;
	}

	public int getYOrigin() {
		return yOrigin;
	}

	public void setYOrigin(int yOrigin) {
		this.yOrigin = yOrigin;
	}

	public int getStyle() {
		return style;
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public byte[] getPattern() {
		return pattern;
	}

	public void setPattern(byte[] pattern) {
		this.pattern = pattern;
	}
}
