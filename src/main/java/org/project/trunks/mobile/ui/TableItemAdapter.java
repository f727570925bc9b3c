/*
 * Renders each row of a list of string maps as a wrapping run of "name : value" labels inside the
 * row layout that the parent adapter builds. getView takes the row view from the superclass,
 * clears its FlowLayout and adds two TextViews for each shown key: a label and a value. Keys
 * starting with "__" are skipped, and an empty value is shown as the word NULL in its own style.
 * Pairs follow the HashMap's key iteration order, which is not the order the keys were put in.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.utilities.StringUtilities;

public class TableItemAdapter extends GenericListAdapter {

	static TLogger logger = new TLogger(TableItemAdapter.class);

	boolean[] checkBoxState = null;
	LayoutInflater inflater = null;
	ArrayList<HashMap<String, String>> mData = null;

	CheckBox checkBox = null;

	int resourceId;

	public TableItemAdapter(Context context, int resourceId, ArrayList<HashMap<String, String>> data) {
		super(context,resourceId, data);

		this.mData = data;
		this.resourceId = resourceId;

		inflater = LayoutInflater.from(context);

		// One flag per data row, sized from the list length at construction, so rows added to the
		// list later have no entry.
		checkBoxState = new boolean[mData.size()];

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LinearLayout layoutItem = null;

		try {

			// ----------------
			// Get the element layout from the parent adapter
			// ----------------
			layoutItem = (LinearLayout) super.getView(position, convertView, parent);

			FlowLayout custom_linearLayout = (FlowLayout) layoutItem.findViewById(R.id.custom_linearLayout);
			// The row may come back recycled through convertView, so labels from an earlier row
			// are cleared before the new ones are added.
			custom_linearLayout.removeAllViews();
			HashMap<String, String> itemData = mData.get(position);

			// k counts displayed pairs so that only pairs after the first get a leading ", ". For
			// example, keys a and b give "a : ", value, ", b : ", value.
			int k = 0;
			for (String key : itemData.keySet()) {
				// Keys starting with "__" are internal and not displayed
				if (!key.startsWith("__")) {
					// ---------
					// Create text label of item attribute
					// ---------
					TextView tv = new TextView(getContext());
					tv.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
					String sFieldName = key + " : ";
					if (k != 0) {
						sFieldName = ", " + sFieldName;
					}
					tv.setText(sFieldName);

					tv.setTextAppearance(getContext(), R.style.gest_data_table_field_label);
					custom_linearLayout.addView(tv);

					// ---------
					// Create text value of item attribute
					// ---------
					TextView tv1 = new TextView(getContext());
					tv1.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));

					// Tagging with the key lets a value view be found by field name with
					// findViewWithTag.
					tv1.setTag(key);
					String value = StringUtilities.getNString(itemData.get(key));
					// An empty string returned by getNString is shown as NULL with the NULL style
					// instead of as a blank.
					if (value.equals("")) {
						value = "NULL";
						tv1.setTextAppearance(getContext(), R.style.gest_data_table_field_value_NULL);
					} else {
						tv1.setTextAppearance(getContext(), R.style.gest_data_table_field_value);
					}
					tv1.setText(value);
					custom_linearLayout.addView(tv1);

					k++;
				}
			}
			custom_linearLayout.requestLayout();
		}
		catch (Throwable ex) {
			// Any failure is only logged, and the method still returns layoutItem: null if the
			// superclass call or cast failed, or a partly filled row if a later step failed.
			logger.e("<<<< TableItemAdapter.getView - ERROR", ex);
		}
		return layoutItem;
	}
}
