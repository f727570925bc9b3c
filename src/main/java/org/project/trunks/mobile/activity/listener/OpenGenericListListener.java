/*
 * Click listener that opens a list screen for result with request code 0 and passes the list
 * identifier under the key ID_LIST. onClick calls getActivityToOpen and then createBundle, so a
 * subclass changes the target screen and the extras by overriding those two methods.
 */
package org.project.trunks.mobile.activity.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import org.project.trunks.mobile.activity.GenericListActivity;
import org.project.trunks.mobile.logger.TLogger;

public class OpenGenericListListener implements View.OnClickListener {

	static TLogger logger = new TLogger(OpenGenericListListener.class);

	protected Activity activity = null;
	protected String ID_LIST = null;

	/**
	 * Constructeur
	 * 
	 * @param _activity
	 * @param _ID_LIST
	 */
	public OpenGenericListListener(Activity _activity, String _ID_LIST) {
		activity = _activity;
		ID_LIST = _ID_LIST;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent myIntent = new Intent(v.getContext(), getActivityToOpen());
			Bundle bundle = createBundle();
			myIntent.putExtras(bundle);
			activity.startActivityForResult(myIntent, 0);
		} catch (Throwable e) {
			logger.e("<<<<<< OpenGenericListListener.onClick - ERROR : "
					+ e.getMessage());
			throw new RuntimeException(e);
		}
	}

	/**
	 * Construction du Bundle
	 * 
	 * @return
	 */
	protected Bundle createBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("ID_LIST", ID_LIST);
		return bundle;
	}
	
	/**
	 * Retourne la classe de l'activity à ouvrir
	 * 
	 * @return
	 */
	protected Class getActivityToOpen() {
		return GenericListActivity.class;
	}
}
