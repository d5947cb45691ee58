/*
 * Holds fixed-size tables that server orders fill and that later orders read back by index. Bitmap
 * and glyph lookups throw RdesktopException when a slot is empty. Text fragments and brushes
 * return null instead, and desktop areas come back as zeros. Each table treats indexes
 * differently, as noted on it.
 */
package com.ralbenia.elcloud.rdp;

/**
 * What the server tells the client to keep: bitmaps, colour tables, glyphs, brushes and
 * desktop save areas, by cache id and index.
 */
public class Cache {
	/**
	 * Three bitmap caches of 3000 entries each; putBitmap and getBitmap reject slots outside that
	 * range.
	 */
	private final Bitmap[][] bitmaps = new Bitmap[3][3000];
	/**
	 * Six slots, and ids wrap: putColourTable with id 7 fills slot 1.
	 */
	private final int[][] colourTables = new int[6][];
	private final Glyph[][] glyphs = new Glyph[10][256];
	/**
	 * Indexed by id & 0xff, so ids that differ only above the low byte overwrite each other.
	 */
	private final byte[][] fragments = new byte[256][];
	private final byte[][] brushes = new byte[64][];
	/**
	 * One flat area of saved screen pixels, addressed by offset.
	 */
	private final int[] desktop = new int[0x38400 * 4];

	public Bitmap getBitmap(int cacheId, int cacheIdx) throws RdesktopException {
		if (cacheId == 0xff)                        // the off-screen... not advertised
			throw new RdesktopException("Bitmap cache " + cacheId + " is not in use");
		if (cacheId < bitmaps.length && cacheIdx >= 0 && cacheIdx < bitmaps[cacheId].length
				&& bitmaps[cacheId][cacheIdx] != null)
			return bitmaps[cacheId][cacheIdx];
		throw new RdesktopException("No bitmap in cache " + cacheId + " at " + cacheIdx);
	}

	public void putBitmap(int cacheId, int cacheIdx, Bitmap bitmap) throws RdesktopException {
		if (cacheId >= bitmaps.length || cacheIdx < 0 || cacheIdx >= bitmaps[cacheId].length)
			throw new RdesktopException("Bad bitmap cache slot " + cacheId + "/" + cacheIdx);
		bitmaps[cacheId][cacheIdx] = bitmap;
	}

	public void putColourTable(int id, int[] table) {
		colourTables[id % colourTables.length] = table;
	}

	public Glyph getGlyph(int font, int character) throws RdesktopException {
		// Only the low byte of character is used, so 0x141 and 0x41 share a slot.
		Glyph g = font < glyphs.length ? glyphs[font][character & 0xff] : null;
		if (g == null)
			throw new RdesktopException("No glyph " + character + " in font " + font);
		return g;
	}

	public void putGlyph(int font, int character, Glyph glyph) {
		// A glyph for a font beyond the ten tables is dropped without error.
		if (font < glyphs.length)
			glyphs[font][character & 0xff] = glyph;
	}

	public byte[] getText(int id) {
		return fragments[id & 0xff];
	}

	public void putText(int id, byte[] text) {
		fragments[id & 0xff] = text;
	}

	public byte[] getBrush(int index) {
		// The index is masked to 0..63, so index 70 reads slot 6.
		return brushes[index & 0x3f];
	}

	public void putBrush(int index, byte[] pattern) {
		brushes[index & 0x3f] = pattern;
	}

	public int[] getDesktop(int offset, int cx, int cy) {
		// Copies cx*cy pixels in one run from offset, with no row stride; a range outside the area
		// returns all zeros.
		int[] data = new int[cx * cy];
		if (offset >= 0 && offset + data.length <= desktop.length)
			System.arraycopy(desktop, offset, data, 0, data.length);
		return data;
	}

	public void putDesktop(int offset, int cx, int cy, int[] data) {
		// Saves that fall outside the area are ignored.
		if (offset >= 0 && offset + cx * cy <= desktop.length)
			System.arraycopy(data, 0, desktop, offset, cx * cy);
	}

	/** A cached glyph: 1 bpp rows, most significant bit first, with its origin offset. */
	public static class Glyph {
		public final int offset, baseline, width, height;
		public final byte[] data;

		public Glyph(int offset, int baseline, int width, int height, byte[] data) {
			this.offset = offset;
			this.baseline = baseline;
			this.width = width;
			this.height = height;
			this.data = data;
		}
	}
}
