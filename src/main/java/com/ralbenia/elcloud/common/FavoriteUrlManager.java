/*
 * Stores all favourites as one preference string. getUrlList splits it on tabs into entries, while
 * addFavoriteURL and updateItems build a new list and save joins it back with tabs. Each call
 * reads the preferences afresh, so the stored string is the only shared state. With no preferences
 * available, the list is empty and saves are skipped.
 */
package com.ralbenia.elcloud.common;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * The saved favourites, each kept as "name\nurl" in the program's preferences, in the order added.
 */
public class FavoriteUrlManager {
	private static final String PREF_FAVORITES = "favorite_urls";
	private static final String SEPARATOR = "\t";
	/**
	 * Created lazily by the first getInstance call.
	 */
	private static FavoriteUrlManager fm = null;

	private FavoriteUrlManager() {
	}

	public static FavoriteUrlManager getInstance() {
		if (fm == null)
			fm = new FavoriteUrlManager();
		return fm;
	}

	public boolean addFavoriteURL(String name, String url) {
		ArrayList<String> list = getUrlList();
		String item = name + "\n" + url;
		// Duplicates are matched on the whole name-plus-url string, so the same url under another
		// name is still added.
		if (list.contains(item))
			return false;
		list.add(item);
		save(list);
		return true;
	}

	public ArrayList<String> getUrlList() {
		ArrayList<String> list = new ArrayList<String>();
		SharedPreferences prefs = PreferenceManager.getInstance().getPreference();
		String saved = prefs == null ? "" : prefs.getString(PREF_FAVORITES, "");
		// An empty saved string splits into one empty item, which the length check drops, giving
		// an empty list.
		for (String item : saved.split(SEPARATOR))
			if (item.length() > 0)
				list.add(item);
		return list;
	}

	/** Removes the selected positions of all, saves and returns what is left. */
	public ArrayList<String> updateItems(ArrayList<String> all, ArrayList<Integer> selected) {
		ArrayList<String> left = new ArrayList<String>();
		// selected holds indexes into all: for all [a, b, c] and selected [1], the result is [a,
		// c].
		for (int i = 0; i < all.size(); i++)
			if (!selected.contains(i))
				left.add(all.get(i));
		save(left);
		return left;
	}

	private void save(ArrayList<String> list) {
		SharedPreferences prefs = PreferenceManager.getInstance().getPreference();
		if (prefs != null)
			prefs.edit().putString(PREF_FAVORITES, android.text.TextUtils.join(SEPARATOR, list)).commit();
	}
}
