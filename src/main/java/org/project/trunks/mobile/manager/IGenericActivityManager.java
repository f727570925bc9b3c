package org.project.trunks.mobile.manager;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.util.Calendar;

import org.project.trunks.mobile.SimpleForm;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.activity.GenericActivity;

/**
 * Generic interface to apply in many context according to design pattern bridge
 */
public interface IGenericActivityManager {

	/**
	 * Bridge hooks that an activity forwards to its manager so behavior can vary without
	 * subclassing the activity.
	 */
	public void onCreate(final Bundle savedInstanceState);

	public void setContentView(int layoutResID);

	public void setContentView(View view);

	/**
	 * Called when the managed activity becomes active.
	 */
	public void activate();


	/**
	 * Called after a form has been saved.
	 */
	public void postSaveItem(SimpleForm form);

	/**
	 * Called after a row has been deleted.
	 */
	public void postDeleteItem(SimpleRow rowToDelete);


	/**
	 * Call when press button back (Android hard buttons)
	 */
	public boolean onKeyDown (int keyCode, KeyEvent event);

	/**
	 * Called when presses preferences button in menu bar
	 * @param v
	 */
	public void gestPreferences(View v);
	
	/**
	 * Called when presses tools button in menu bar
	 * @param v
	 */
	public void gestTools(View v);

	/**
	 * Called when presses share button in menu bar
	 * @param v
	 */
	public void gestShare(View v);

	/**
	 * Called when presses connectbutton in slide menu bar
	 * @param v
	 */
	public void gestConnect(View v);

	/**
	 * Called when presses disconnect button in slide menu bar
	 * @param v
	 */
	public void gestDisconnect(View v);

	/**
	 * Called when presses back on slide menu or actionbar
	 * @param v
	 */
	public void gestBack(View v);

	/**
	 * Called when you press an icon in the Actionbar
	 * @param v
	 */
	public void gestActionMenuBar(View v);
	
	/**
	 * Called when press a button in slide menu or menu icon overflow menubar
	 * 
	 * @param v
	 */
	public void gestActionSlideMenu(View v);
	
	/**
	 * Return app version, database version and user login if exist
	 * @param activityToManage
	 */
	public void showAboutDialog (GenericActivity activityToManage);
	
	/**
	 * Get datetime now
	 */
	public Calendar getDateNow();
	
	/**
	 * Update datas after change (to overload)
	 */
	public void updateAfterChangeLocale ();

}
