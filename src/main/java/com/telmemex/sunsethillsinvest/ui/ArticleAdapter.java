/*
 * Binds a list of row maps to the template_row_place layout, one row per map. Inflated views are
 * reused, and their child views are cached in a holder stored as the view tag. Text comes from
 * fixed map keys, while the category labels come from keys suffixed with the session's getCodlan
 * value. The photo is loaded asynchronously from a URL built on the web app base URL.
 */
package com.telmemex.sunsethillsinvest.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.HashMap;
import java.util.List;

import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.mobile.util.ICallbackListener;
import org.project.trunks.utilities.StringUtilities;

public class ArticleAdapter extends ArrayAdapter<HashMap<String, String>>
{
	static TLogger logger = new TLogger(ArticleAdapter.class);

	/**
	 * Used only to look up the budget label string that follows the price.
	 */
	Activity parentActivity;

	public ArticleAdapter(Context context, List<HashMap<String, String>> listData, Activity activity)
	{
		super(context, 0, listData);
		parentActivity = activity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled: a view handed in by the list is reused, and a new one is inflated
		// only when none is given.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.template_row_place, parent, false);
		}

		// The holder saves repeated findViewById calls, and a reused view already carries one from
		// an earlier binding.
		ParticipantViewHolder viewHolder = (ParticipantViewHolder) convertView.getTag();
		if(viewHolder == null)
		{
			viewHolder = new ParticipantViewHolder();
			viewHolder.PHOTO = (ImageView) convertView.findViewById(R.id.PHOTO);
			viewHolder.LABEL = (TextView) convertView.findViewById(R.id.LABEL);
			viewHolder.DESCRIPTION = (TextView) convertView.findViewById(R.id.DESCRIPTION);
			viewHolder.CITY = (TextView) convertView.findViewById(R.id.CITY);
			viewHolder.PLACE = (TextView) convertView.findViewById(R.id.PLACE);
			viewHolder.LIB_CAT = (TextView) convertView.findViewById(R.id.LIB_CAT);
			viewHolder.LIB_CAT2 = (TextView) convertView.findViewById(R.id.LIB_CAT2);
			viewHolder.PRICE = (TextView) convertView.findViewById(R.id.PRICE);

			convertView.setTag(viewHolder);
		}

		HashMap<String, String> row = getItem(position);
		String PHOTO = UserSession.getInstance().getWebappURL() + row.get("PHOTO");
		// The bitmap is fetched in the background; the default_place drawable shows until it
		// comes, and stays when it fails or when the view has been bound to another row since.
		final ImageView photo = viewHolder.PHOTO;
		photo.setImageDrawable(DefaultApplication.getContext().getResources().getDrawable(R.drawable.default_place));
		photo.setTag(Integer.valueOf(position));
		UIManager.loadBitmapFromURL(PHOTO, DefaultApplication.getContext(), new ICallbackListener() {
			@Override
			public void callback(Object... parameters) {
				Bitmap bm = (Bitmap) parameters[0];
				// The boxed values are compared with equals because the tag holds an Integer
				// object, and == would test identity instead of value.
				if(bm != null && Integer.valueOf(position).equals(photo.getTag()))
					photo.setImageBitmap(bm);
			}
		});

		viewHolder.LABEL.setText(StringUtilities.getNString(row.get("LABEL")));
		viewHolder.DESCRIPTION.setText(StringUtilities.getNString(row.get("DESCRIPTION")));
		viewHolder.CITY.setText(StringUtilities.getNString(row.get("CITY")));
		viewHolder.PLACE.setText(StringUtilities.getNString(row.get("P_ADRESSE")));
		// The key is LIB_CAT_ followed by the session's getCodlan value, so the label shown
		// follows the current session setting; LIB_CAT2_ below works the same way.
		String lib_cat = StringUtilities.getNString(row.get("LIB_CAT_" + UserSession.getInstance().getCodlan()));
		viewHolder.LIB_CAT.setText(lib_cat);
		String lib_cat2 = StringUtilities.getNString(row.get("LIB_CAT2_" + UserSession.getInstance().getCodlan()));
		viewHolder.LIB_CAT2.setText(lib_cat2);

		// The price text is followed by a string resource looked up by name, default_lbl_budget
		// plus FK_CAT1. For example, FK_CAT1 2 gives default_lbl_budget2.
		viewHolder.PRICE.setText(StringUtilities.formatNumber("", "", row.get("PRICE"), 0) + " "
		        + ActivityUtilities.getString(parentActivity, "default_lbl_budget" + row.get("FK_CAT1")));

		return convertView;
	}

	private class ParticipantViewHolder
	{
		public ImageView PHOTO;
		public TextView LABEL;
		public TextView DESCRIPTION;
		public TextView CITY;
		public TextView PLACE;
		public TextView LIB_CAT;
		public TextView LIB_CAT2;
		public TextView PRICE;
	}
}
