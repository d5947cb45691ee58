package com.ralbenia.elcloud.rdp;

import java.util.ArrayList;

public class Utilities {

	/** Splits s at each delimiter; empty pieces are kept, a trailing delimiter ends the list. */
	public static String[] split(String s, String delimiter) {
		ArrayList<String> out = new ArrayList<String>();
		int from = 0, at;
		while ((at = s.indexOf(delimiter, from)) >= 0) {
			out.add(s.substring(from, at));
			from = at + delimiter.length();
		}
		if (from < s.length())
			out.add(s.substring(from));
		return out.toArray(new String[out.size()]);
	}

	public static long unsigned32(int value) {
		return value & 0xFFFFFFFFL;
	}
}
