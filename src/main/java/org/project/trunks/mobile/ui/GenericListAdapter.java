/*
 * Fills list rows from a list of string maps, one map per row. getView inflates a fresh row on
 * each call, optionally nested inside a container layout. When a SimpleList is set, it adds one
 * TextView per base-row field. Then gestViewItemData binds each map entry to the child view whose
 * id name or tag equals the key. Last, gestButtonEvent wires the listeners registered through
 * addButtonClickListener.
 */
package org.project.trunks.mobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.activity.IListViewButtonClickListener;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.util.ActivityUtilities;
import org.project.trunks.utilities.StringUtilities;

public class GenericListAdapter extends ArrayAdapter<HashMap<String, String>> {

	/** Logger. */
	static TLogger logger = new TLogger(GenericListAdapter.class);
	
	/**
	 * Marker values stored in row maps. DISABLED and LOCKED apply to checkboxes, DEFAULT leaves an
	 * image unchanged, and HIDDENABLE is compared with a label's tag.
	 */
	public static String DEFAULT 	= "#DEFAULT#";
	public static String LOCKED 	= "#LOCKED#";
	public static String DISABLED = "#DISABLED#";
	public static String HIDDENABLE = "#HIDDENABLE#";
	
	protected GenericActivity activity;

	protected SimpleList list;

	/**
	 * Zero means no container; only the four-argument constructor sets it.
	 */
	protected int layoutResourceContainer;
	
	protected LayoutInflater inflater 	= null;
	protected ArrayList<HashMap<String, String>> mData 		= null;

	/**
	 * Keyed by view id; every listener here is attached to the matching view of every row built
	 * afterwards.
	 */
	protected HashMap<Integer, IListViewButtonClickListener> hmButtonId = null;

	protected HashMap<Integer, View> hmConvertView = null;

	protected int layoutResource;

	public GenericListAdapter(Context context, int layoutResourceId, 
			ArrayList<HashMap<String, String>> mData) {
		// The superclass gets the same list, so getCount and mData.get(position) refer to one
		// list.
		super(context, layoutResourceId, mData);

		this.mData 					= mData;
		this.inflater 			= LayoutInflater.from(context);

		hmButtonId = new HashMap<Integer, IListViewButtonClickListener>();

		hmConvertView = new HashMap<Integer, View>();

		this.layoutResource = layoutResourceId;
	}

	public GenericListAdapter(Context context, int layoutResourceId, 
			int layoutResourceContainer,
			ArrayList<HashMap<String, String>> mData) {
		this(context, layoutResourceId, mData);
		
		this.layoutResourceContainer = layoutResourceContainer;
	}


	public void addButtonClickListener(int buttonId, IListViewButtonClickListener listener) {
		hmButtonId.put(buttonId, listener);
	}

	@Override
	public View getView(int itemPosition, View recycledView, ViewGroup parent) {

		// The recycled view is ignored: a new view is always built
		View convertView = null;

		int position = itemPosition;

		if (convertView == null) {
			
			// The row layout goes at index 0 of the container's mainLinearLayout. If the container
			// has no view with that id, the row layout is dropped.
			if (layoutResourceContainer != 0) {
			  convertView = inflater.inflate(this.layoutResourceContainer, null);
			  View inflate = inflater.inflate(this.layoutResource, null);

        LinearLayout ll = (LinearLayout) convertView.findViewById(R.id.mainLinearLayout);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        if (ll != null) {
          ll.addView(inflate, 0, lp);
          ll.requestLayout();
        }
			}
			else {
	      convertView = inflater.inflate(this.layoutResource, null);
	    }
			
			
			
			// Build the ViewHolder
			ViewHolder holder = new ViewHolder();
			holder.position 	= itemPosition;
			// The root of the inflated layout must be a LinearLayout. A ClassCastException here is
			// outside the try block below.
			holder.view 			= (LinearLayout)convertView;

			// Associate the viewholder to the view
			convertView.setTag(holder);

		}
		else { // Reuse our Views

			// Get the holder for this recycled View
			ViewHolder holder = (ViewHolder)convertView.getTag();

			convertView 	= (LinearLayout)holder.view;

			position 			= holder.position;

		}
		
		try {
		  if (this.list != null) {
		    if (this.list.getBaseRow() != null) {
		      logger.d("<<<<< GenericListAdapter.getView"
	          + " - list.getBaseRow().getListFields().size = " 
	            + this.list.getBaseRow().getListFields().size());
		    }
		    // When the base row has fields, the layout needs a tableRow view; a missing one ends
		    // in the RuntimeException below.
		    TableRow row = (TableRow)convertView.findViewById(R.id.tableRow);
		    // A list with no base row adds no fields to the row.
		    if (this.list.getBaseRow() != null) {
		      for (SimpleField f : this.list.getBaseRow().getListFields()) {
		        TextView t = new TextView(this.getContext());
		        // Tagged with the field id so that it can be found later by tag.
		        t.setTag(f.getId());
		        row.addView(t);
		      }
		    }
		  }

		  //
		  // GESTION DES DONNEES DE L'ELEMENT
		  gestViewItemData(convertView, position);

		  gestButtonEvent(convertView, position);

		  return convertView;
		}
		catch(Throwable e) {
      logger.e("<<<<<<< GenericListAdapter.getView - ERROR", e);
      // Any binding failure aborts the row as an unchecked exception rather than returning a
      // half-filled view.
      throw new RuntimeException(e);
    }

	}
	
	/**
	 * 
	 * @param convertView
	 * @param position
	 */
	protected void gestViewItemData(View convertView, int position) {
		if (convertView == null) {
			logger.w("<<<<<<< GenericListAdapter.gestViewItemData "
				+ "- convertView is null !!!");
		}
		else {
			for (String key : mData.get(position).keySet()) {
				
				// The id lookup, the tag lookup and the mData.get(key) value lookup all use this
				// upper-case form. A map key that is not already upper case finds no value.
				key = key.toUpperCase();
				
				// This entry's value is a color resource id written as a decimal integer.
				if (key.equals("#ITEM_BACKGROUND-COLOR#")) {
					convertView.setBackgroundColor(super.getContext().getResources().getColor(
							Integer.parseInt(mData.get(position).get(key))));
				}
				else {

					// When no id named key exists, getIdentifier returns 0, no view matches, and
					// the tag lookup below is tried instead.
					int ressourceId = super.getContext().getResources().getIdentifier(
							key, "id",
							super.getContext().getPackageName());

					try {
						View o = (View)convertView.findViewById(ressourceId);
						if (o == null) {
						  // Try using the key as tag
							o = (View)convertView.findViewWithTag(key);
						}
						
						if (o != null) {

							String val = (String)mData.get(position).get(key);

							// An empty value hides the button. A hiddenable button becomes GONE
							// and frees its space; otherwise it becomes INVISIBLE and keeps its
							// space.
							if (o instanceof TImageButton) {

								if (val.equals("")) {
									TImageButton btn = (TImageButton)o;

									if (btn.isHiddenable()) {
										btn.setVisibility(View.GONE);
									}
									else {
										btn.setVisibility(View.INVISIBLE);	
									}
								}
							}
							else if ((o instanceof Button) || (o instanceof ImageView)) {
								// CheckBox and Button are TextView subclasses, so such views also
								// reach the TextView branch below. A Button with "OK" gets that
								// text; with "" it becomes INVISIBLE and its text is cleared.
								if (val.equals("")) {
									View btn = o;
									btn.setVisibility(View.INVISIBLE);
								}
							}

							// A plain if, not else-if: a view already handled above can also be
							// handled here.
							if (o instanceof CheckBox) {

								if (val.equals(DISABLED)) {
									CheckBox cb = (CheckBox)o;

									cb.setEnabled(false);
									cb.setClickable(false);
								}
								else if (val.equals(LOCKED)) {
									CheckBox cb = (CheckBox)o;

									cb.setButtonDrawable(R.drawable.locked);
									cb.setEnabled(false);
									cb.setClickable(false);
								}

							}
							else if (o instanceof TextView) {

							  // An empty value hides the view named "lbl_" plus the key. The text
							  // view itself becomes GONE only when that label's tag is HIDDENABLE.
							  TextView tv = (TextView)o;
								tv.setText(val);
								
								if (val.equals("")) {
									View label = ActivityUtilities.findViewById(
											convertView, "lbl_" + key);
									
									if (label != null) {
										if (StringUtilities.getNString((String)label.getTag()).equals(
												GenericListAdapter.HIDDENABLE)) {

										  tv.setVisibility(View.GONE);
									  }
										
										label.setVisibility(View.GONE);
									}
								}

							} 
							else if (o instanceof ImageView) {
								// The value is either a numeric drawable resource id or a drawable
								// name. A name makes parseInt throw, and the catch resolves it in
								// lower case, so "ICON_OK" looks up drawable icon_ok.
								if (!(val.equals(GenericListAdapter.DEFAULT)) && (!val.equals(""))) {
									ImageView iv = (ImageView)o;

									try {
									  Integer.parseInt(val);
										iv.setImageDrawable(
												super.getContext().getResources().getDrawable(
														Integer.parseInt(val)));
										// Marks the image with the resource id as tag key and "1"
										// as value.
										iv.setTag(Integer.parseInt(val), "1");
									}
									catch (Throwable e) {
										int id = super.getContext().getResources().getIdentifier(
												val.toLowerCase(), "drawable",
												super.getContext().getPackageName());
										iv.setImageDrawable(
												super.getContext().getResources().getDrawable(id));
										iv.setTag(id, "1");
									}
								}
							}
						}
					}
					catch (Throwable e) {
						// A failure on one key is logged, and the loop goes on with the remaining
						// keys of the row.
						logger.e("<<<<<<< GenericListAdapter.gestViewItemData["
								+ position + "][key:'" + key + "'] - ERROR", e);
					}
				}
			}
		}
	}

	/**
	 * gestButton event.
	 * @param convertView
	 * @param position
	 */
	protected void gestButtonEvent(View convertView, final int position) {

		// A registered id missing from this row throws on setOnClickListener. That is logged, and
		// the other buttons are still wired.
		for (final Integer key : hmButtonId.keySet()) {

			try {

				View btn = (View)convertView.findViewById(key);

				btn.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						// Looked up at click time, so a later addButtonClickListener for the same
						// id also changes what existing rows call.
						IListViewButtonClickListener listener = hmButtonId.get(key);
						listener.onClickListViewButton(v, position);
					}

				});

			}
			catch (Throwable e) {
				logger.e("GenericListAdapter.gestButtonEvent "
						+ "[set button.onClick event] ERROR :" + e.getMessage());
			}

		}

	}

	public ArrayList<HashMap<String, String>> getItems() {
		return this.mData;
	}
	
	/**
	 * @return the list
	 */
	public SimpleList getList() {
		return list;
	}

	/**
	 * @param list the list to set
	 */
	public void setList(SimpleList list) {
		this.list = list;
	}

	
	/**
	 * Rows are selectable only while no SimpleList is set; setting one disables every position.
	 */
	@Override
	public boolean isEnabled(int position) {
	  boolean enabled = true;
	  if (this.list != null) {
	    enabled = false;
	  }
	  return enabled;
	}


	/**
	 * Holder for the rows
	 */
	private static class ViewHolder {
		// View
		public LinearLayout	view;
		// Position ouf the element in the list
		public int          position;

	}

}
