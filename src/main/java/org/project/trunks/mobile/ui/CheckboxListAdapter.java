package org.project.trunks.mobile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.ICheckBoxListActivity;
import org.project.trunks.mobile.logger.TLogger;

public class CheckboxListAdapter extends GenericListAdapter {
  
	/** Logger. */
	static TLogger logger = new TLogger(CheckboxListAdapter.class);

  boolean       enabled 				= false;
  boolean[]     checkBoxesState = null;
  
  ICheckBoxListActivity	listActivity	= null;

  /**
   * @param context
   * @param textViewResourceId
   * @param mData
   * @param listActivity
   * @param enabled
   */
  public CheckboxListAdapter(Context context, int textViewResourceId, 
      ArrayList<HashMap<String, String>> mData, ICheckBoxListActivity listActivity
      , boolean enabled) {
    super(context, textViewResourceId, mData);
    this.listActivity = listActivity;
    
    // The activity supplies one state per row; the array must be as long as mData, or row indexing
    // throws.
    checkBoxesState = listActivity.initCheckboxStateValue(super.mData);
    
    this.enabled = enabled;
  }
  
  /**
   * @param context
   * @param textViewResourceId
   * @param mData
   * @param listActivity
   */
  public CheckboxListAdapter(Context context, int textViewResourceId, 
      ArrayList<HashMap<String, String>> mData, ICheckBoxListActivity listActivity) {
    this(context, textViewResourceId, mData, listActivity, false); // False means items not enabled
  }
  
  /**
   * Get checkbox state for index
   * @param index
   * @return boolean
   */
  public boolean getCheckBoxState(int index) {
    return this.checkBoxesState[index];
  }
  
  /**
   * Set checkbox state for an index
   * @param index
   */
  public void setCheckBoxState(int index, boolean state) {
    // The array is not resized, so the index must stay inside the length set when the adapter was
    // built.
    this.checkBoxesState[index] = state;
  }

  
  /**
   * Builds a new view for every row, so the checkbox state is always restored from checkBoxesState
   * and not from a recycled view.
   */
  @Override
  public View getView(int itemPosition, View recycledView, ViewGroup parent) {
    // The recycled view is ignored: a new view is always built
    View convertView = null;
    
    int     position = itemPosition;
    
    CheckBox checkbox = null;

    if (convertView == null) { 
      convertView = inflater.inflate(this.layoutResource, null);
      
      checkbox = (CheckBox) convertView.findViewById(R.id.CHECKBOX);

        // Associate the checkbox container and the View
      convertView.setTag(checkbox);

        // Build the ViewHolder
      ViewHolder holder = new ViewHolder();
      holder.position 	= itemPosition;
      holder.view 			= (LinearLayout)convertView;
      holder.checkBox 	= checkbox;
      
      // Associate the viewholder to the view
      convertView.setTag(holder);
      
    }
    else { // Reuse our Views
      
      // Get the holder for this recycled View
      ViewHolder holder = (ViewHolder)convertView.getTag();
      
      convertView 	= (LinearLayout)holder.view;
      
      position 			= holder.position;
      checkbox 			= (CheckBox)holder.checkBox;
      
    }

    //
    // GESTION DES DONNEES DE L'ELEMENT
    gestViewItemData(convertView, position);
    
    gestButtonEvent(convertView, position);

    // We reset the state because in case of recycling the state may be wrong. 
    checkbox.setChecked(checkBoxesState[position]);
    
    // The listener needs a final copy of the position.
    final int i = position;
    
    // Handle the click on the checkbox
    checkbox.setOnClickListener(new View.OnClickListener() {  
       public void onClick(View v) { 

    		 CheckBox cb = (CheckBox) v;
    		 
    		 // The activity sees the click before the stored state is updated.
    		 listActivity.checkBoxClickEvent(cb, i);

    		 // Check if is now checked
    		 if (cb.isChecked())
    			 checkBoxesState[i] = true;
    		 else
    			 checkBoxesState[i] = false;
       }  
    });  

    return convertView;

  }
  

  /* (non-Javadoc)
   * @see org.project.trunks.mobile.ui.GenericListAdapter#isEnabled(int)
   */
  @Override
  public boolean isEnabled(int position) {
    // The same value applies to every row.
    return enabled;
  }
  
	/**
	 * @param enabled the enabled to set
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
  
    
  /**
   * Holder for the rows
   */
  private static class ViewHolder {
    // View
    public  LinearLayout  view;
    
    // Position ouf the element in the list
    public  int           position;
    
    // Checkbox
    public  CheckBox      checkBox;
    
  }

}
