/*
 * Contract for lists with a checkbox in each row: click handling and the initial checked state of
 * each row.
 */
package org.project.trunks.mobile.activity;

import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.HashMap;

public interface ICheckBoxListActivity {

	void checkBoxClickEvent(CheckBox checkBox, int position);
	
	boolean[] initCheckboxStateValue(ArrayList<HashMap<String, String>> object);
	
}
