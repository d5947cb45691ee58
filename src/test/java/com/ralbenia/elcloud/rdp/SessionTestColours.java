/*
 * Counts the distinct colours sampled every fifth pixel in both directions, a cheap measure of how
 * much a screen shows.
 */
package com.ralbenia.elcloud.rdp;

import android.graphics.Bitmap;

import java.util.HashSet;

class SessionTestColours {
	/** Distinct colours on a coarse grid. */
	static int count(Bitmap b) {
		HashSet<Integer> c = new HashSet<Integer>();
		for (int y = 0; y < b.getHeight(); y += 5)
			for (int x = 0; x < b.getWidth(); x += 5)
				c.add(b.getPixel(x, y));
		return c.size();
	}
}
