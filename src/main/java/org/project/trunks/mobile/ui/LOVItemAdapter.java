/*
 * Views built by the base ArrayAdapter, for both the closed spinner and each drop-down row, go
 * through setLabel, so the item's label replaces the text ArrayAdapter would take from toString.
 */
package org.project.trunks.mobile.ui;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.project.trunks.mobile.SimpleLovItem;

/**
 * Spinner adapter over list-of-values items, showing each item's label.
 */
public class LOVItemAdapter extends ArrayAdapter<SimpleLovItem> {

	protected List<SimpleLovItem> items;

	public LOVItemAdapter(Context context, int textViewResourceId, List<SimpleLovItem> items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	public List<SimpleLovItem> getItems() {
		return items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setLabel(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setLabel(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * A view that is not a TextView comes back unchanged; position must be valid for getItem.
	 */
	protected View setLabel(View view, int position) {
		if (view instanceof TextView)
			((TextView) view).setText(getItem(position).getLabel());
		return view;
	}
}
