package org.project.trunks.mobile.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.HashMap;
import java.util.List;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;

/**
 * This class provide list view adapter
 */
public class TListViewAdapter extends ArrayAdapter<HashMap<String, String>> {

  /** Logger. */
  static TLogger logger = new TLogger(TListViewAdapter.class);

  GenericActivity parentActivity;
  int template_row_layout;

  /**
   * Constructor.
   * @param activity
   * @param context
   * @param listData
   * @param template_row_layout
   */
  public TListViewAdapter(GenericActivity activity, Context context,
      List<HashMap<String, String>> listData, int template_row_layout) {
    
    // The resource id 0 is not used, because getView inflates template_row_layout itself.
    super(context, 0, listData);
    
    this.parentActivity = activity;
    this.template_row_layout = template_row_layout;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    
    if (convertView == null) {
      // Inflated with the parent but not attached, so the parent's layout params apply.
      convertView = LayoutInflater.from(getContext()).inflate(this.template_row_layout, parent, false);
    }

    // Attach a view holder if the view has none
    TViewHolder viewHolder = (TViewHolder) convertView.getTag();
    if (viewHolder == null) {
      viewHolder = new TViewHolder();
      
      // Holders are reused with recycled views; hmView starts empty and is not filled here.
      convertView.setTag(viewHolder);
    }
    
    // Get the data item from current position in the list
    HashMap<String, String> row = getItem(position);
    
    // Tag position
    convertView.setTag(R.id.POSITION, "" + position);
    
    // Fill convertView
    this.parentActivity.fillConvertView(convertView, position, row);
    
    // The position tag is stored as a string.
    return convertView;
  }

  private class TViewHolder {
    
    public HashMap<String, View> hmView = new HashMap<String, View>();
    
  }

}
