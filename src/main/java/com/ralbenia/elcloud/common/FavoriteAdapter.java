/*
 * Backs a list of favourite strings in which each row shows its text and a check box. The
 * positions of checked rows are kept in one list, which callers read through getSelectedItems.
 */
package com.ralbenia.elcloud.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralbenia.elcloud.fbie.R;

import java.util.ArrayList;

/**
 * Rows of the favourites list, each with a check box that marks it for Delete.
 */
public class FavoriteAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList<String> items;
	/**
	 * Holds row positions, not strings, so it only has meaning for the current items list.
	 */
	private final ArrayList<Integer> selected = new ArrayList<Integer>();

	public FavoriteAdapter(Context ctx, ArrayList<String> items) {
		this.inflater = LayoutInflater.from(ctx);
		this.items = items;
	}

	public ArrayList<String> getItems() {
		return items;
	}

	public void setItems(ArrayList<String> items) {
		this.items = items;
		// Cleared because old positions would point at different entries of the new list.
		selected.clear();
	}

	public ArrayList<Integer> getSelectedItems() {
		// Returns the live list itself, so later checks keep changing what the caller holds.
		return selected;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View row, ViewGroup parent) {
		if (row == null)
			row = inflater.inflate(R.layout.favorite_item, parent, false);
		((TextView) row.findViewById(R.id.favorite_list_item)).setText(items.get(position));
		CheckBox check = (CheckBox) row.findViewById(R.id.favorite_list_check);
		// Rows are recycled, so the old listener, which is bound to another position, is dropped
		// before setChecked; otherwise restoring the state would edit that other position's
		// selection.
		check.setOnCheckedChangeListener(null);
		check.setChecked(selected.contains(position));
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// Removes by value through Integer.valueOf, because remove(int) would remove by
				// index. Removing first keeps each position in the list at most once.
				selected.remove(Integer.valueOf(position));
				if (isChecked)
					selected.add(position);
			}
		});
		return row;
	}
}
