/*
 * Renders country items, each a flag drawable and a name, for a spinner. The same
 * spinner_item_country layout is used for the closed spinner and for its drop-down list. Views are
 * reused when given, and an item with an empty name has its flag container hidden.
 */
package com.telmemex.sunsethillsinvest.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.data.ItemCountry;

import java.util.ArrayList;

import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;

/**
 * <h2>CountryAdapter</h2>
 * </br> Adapter for the flag spinner
 */

public class CountryAdapter extends ArrayAdapter<ItemCountry>
{

	static TLogger logger = new TLogger(CountryAdapter.class);
	/**
	 * This is the same list passed to the superclass, and getDropDownView reads items from it by
	 * position.
	 */
	ArrayList<ItemCountry> data = null;
	private Activity context;

	/**
	 * <h2>CountryAdapter</h2>
	 * </br>
	 * 
	 * @param context
	 *            : context
	 * @param resource
	 *            : resource
	 * @param data
	 *            : Array List of ItemCountry for the spinner
	 */
	public CountryAdapter(Activity context, int resource, ArrayList<ItemCountry> data)
	{
		super(context, resource, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent)
	{
		// Delegating makes the selected item look exactly like a row in the open list.
		return getDropDownView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(final int position, View convertView, final ViewGroup parent)
	{
		View row = convertView;

		if(row == null)
			row = context.getLayoutInflater().inflate(R.layout.spinner_item_country, parent, false);

		ItemCountry item = data.get(position);

		if(item != null)
		{
			LinearLayout ll_flag = (LinearLayout) row.findViewById(R.id.ll_FLAG);
			ImageView flag = (ImageView) row.findViewById(R.id.FLAG);
			TextView tv = (TextView) row.findViewById(R.id.NAME);
			// INVISIBLE rather than GONE hides the flag container but keeps its space in the
			// layout.
			if(item.getName().equals(""))
				ll_flag.setVisibility(View.INVISIBLE);

			if(flag != null)
			{
				// getFlag is used as a drawable resource id. A failed lookup is logged, and the
				// image view keeps whatever it showed before.
				try
				{
					flag.setImageDrawable(DefaultApplication.getContext().getResources().getDrawable(item.getFlag()));
				} catch(Throwable e)
				{
					logger.e(">>>>>>> CountryAdapter.getDropDownView(" + item.getName() + "/" + item.getFlag() + ") - ERROR - "
					        + e.getMessage());
				}
			}

			if(tv != null)
				tv.setText(item.getName());
		}
		return row;
	}

}
