package com.telmemex.sunsethillsinvest.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

/**
 * Auto-complete adapter whose filter keeps, for each shown item, its index in the original array
 * (getFilterIndexes), so that a picked position can be mapped back to the original list.
 */
public class TArrayAdapter<T> extends ArrayAdapter<T> {

	/**
	 * The full, unfiltered array. The filter always searches all of it, and every filter index
	 * points into it.
	 */
	protected T[] objects;

	/**
	 * Items shown now. getCount and getItem read this list, not the superclass's, so the filter
	 * below replaces ArrayAdapter's own.
	 */
	protected List<T> visible;

	/** Index in objects of each visible item; null when no filter is active. */
	protected ArrayList<Integer> filterIndexes = null;

	protected Activity activity = null;

	protected Filter filter = new Filter() {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			ArrayList<T> items = new ArrayList<T>();
			ArrayList<Integer> indexes = new ArrayList<Integer>();
			// A null constraint becomes an empty text, which every item contains, so all items are
			// kept.
			String text = constraint == null ? "" : constraint.toString().toLowerCase();
			for (int i = 0; i < objects.length; i++) {
				// Case-insensitive substring match on the item's text. For example, "ab" over
				// ["Cab", "dog", "abc"] keeps Cab and abc with indexes [0, 2].
				if (String.valueOf(objects[i]).toLowerCase().contains(text)) {
					items.add(objects[i]);
					indexes.add(i);
				}
			}
			FilterResults results = new FilterResults();
			// Items and indexes travel together, so publishResults receives matching lists.
			results.values = new Object[] { items, indexes };
			results.count = items.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			Object[] values = (Object[]) results.values;
			visible = (List<T>) values[0];
			// From now on filterIndexes is non-null, even when every item matched.
			filterIndexes = (ArrayList<Integer>) values[1];
			notifyDataSetChanged();
		}
	};

	public TArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
		this.objects = objects;
		this.visible = Arrays.asList(objects);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ArrayList<Integer> getFilterIndexes() {
		return filterIndexes;
	}

	/** Sets the index map; null restores the full list. */
	public void setFilterIndexes(ArrayList<Integer> filterIndexes) {
		this.filterIndexes = filterIndexes;
		// Only null rebuilds the full list. A non-null map leaves the visible items as they are.
		if (filterIndexes == null)
			visible = Arrays.asList(objects);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return visible.size();
	}

	@Override
	public T getItem(int position) {
		return visible.get(position);
	}

	@Override
	public Filter getFilter() {
		return filter;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The typeface is applied only once an activity is set, and only to text views.
		if (activity != null && view instanceof TextView)
			UIManager.setTypeface(activity, (TextView) view);
		return view;
	}
}
