package com.ralbenia.elcloud.rdp.orders;

/**
 * MemBlt: a cached bitmap combined with the destination; the source is in the bitmap.
 */
public class MemBltOrder extends ScreenBltOrder {
	private int cacheID;
	private int colorTable;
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

	public int getCacheIDX() {
		return cacheIDX;
	}

	public void setCacheIDX(int cacheIDX) {
		this.cacheIDX = cacheIDX;
	}
}
