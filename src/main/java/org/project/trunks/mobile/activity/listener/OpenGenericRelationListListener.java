/*
 * Opens the relation list screen instead of the generic list. Next to ID_LIST, it adds the detail
 * identifier and its source to the extras, so the opened list can be tied to one detail.
 */
package org.project.trunks.mobile.activity.listener;

import android.app.Activity;
import android.os.Bundle;

import org.project.trunks.mobile.activity.GenericRelationListActivity;

public class OpenGenericRelationListListener extends OpenGenericListListener {

	protected String ID_DETAIL = null;
	protected String ID_DETAIL_SOURCE = null;
	
	/**
	 * Constructeur
	 * 
	 * @param _activity
	 * @param _ID_LIST
	 * @param _ID_DETAIL
	 * @param _ID_DETAIL_SOURCE
	 */
	public OpenGenericRelationListListener(Activity _activity, String _ID_LIST, String _ID_DETAIL, String _ID_DETAIL_SOURCE) {
		super(_activity, _ID_LIST);
		ID_DETAIL = _ID_DETAIL;
		ID_DETAIL_SOURCE = _ID_DETAIL_SOURCE;
	}

	@Override
	protected Bundle createBundle() {
		// The bundle starts from the parent bundle, so ID_LIST is still sent.
		Bundle bundle = super.createBundle();
		bundle.putString("ID_DETAIL", ID_DETAIL);
		bundle.putString("ID_DETAIL_SOURCE", ID_DETAIL_SOURCE);
		return bundle;
	}
	
	@Override
	protected Class getActivityToOpen() {
		return GenericRelationListActivity.class;
	}

}
