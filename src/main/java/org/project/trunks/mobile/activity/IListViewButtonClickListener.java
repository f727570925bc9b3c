/*
 * Callback for a button clicked inside a list row, given its view and id.
 */
package org.project.trunks.mobile.activity;

import android.view.View;

public interface IListViewButtonClickListener {
	public void onClickListViewButton(View v, int id);
}
