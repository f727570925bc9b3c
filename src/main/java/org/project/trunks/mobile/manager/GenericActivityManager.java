package org.project.trunks.mobile.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.SimpleForm;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.sqlite.SQLiteConnectionManager;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;

/**
 * Default manager whose hooks do nothing; subclasses override only the ones they need.
 */
public class GenericActivityManager implements IGenericActivityManager {

	static TLogger logger = new TLogger (GenericActivityManager.class);

	protected GenericActivity activityToManage = null;


	public GenericActivityManager(GenericActivity activity) {
		activityToManage = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) { 
	}

	@Override
	public void setContentView(int layoutResID) {
	}

	@Override
	public void setContentView(View view) {
	}

	@Override
	public void activate() {
	}


	@Override
	public void postSaveItem(SimpleForm form) {

	}

	@Override
	public void postDeleteItem(SimpleRow rowToDelete) {

	}


	/**
	 * Called when stop pressing hard key
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Delegates to the activity's own super handling so the default key behavior is kept.
		return activityToManage.superOnKeyDown (keyCode, event);
	}



	//-------------------------------------------------------------------
	// LAUNCH DIALOG COMPONENTS
	//-------------------------------------------------------------------

	public static void launchActivityPopup(GenericActivity currentActivity, Class activityClass) {
		launchActivityPopup(currentActivity, activityClass, null);
	}

	public static void launchActivityPopup(GenericActivity currentActivity, Class activityClass, Bundle extras) {
		logger.d("<<<< ProjectActivityManager.launchActivityPopup(" + activityClass.getName() + ")...");
		// Marked before starting, so the activity can tell a popup is being opened while it is
		// paused.
		currentActivity.setOpenPopupInProgress(true);
		Intent intent = new Intent(currentActivity.getActivityContext(), activityClass);
		if (extras!=null) {
			intent.putExtras(extras);
		}
		// Always uses request code 1, so results from every popup launched this way share one
		// code.
		currentActivity.getActivityContext().startActivityForResult(intent, 1);
	}

	//-------------------------------------------------------------------
	// ACTIONBAR
	//-------------------------------------------------------------------	
	/**
	 * Called when presses preferences button in menu bar
	 * @param v
	 */
	@Override
	public void gestPreferences(View v) {

	}

	/**
	 * Called when presses tools button in menu bar
	 * @param v
	 */
	@Override
	public void gestTools(View v) {

	}

	/**
	 * Called when presses share button in menu bar
	 * 
	 * @param v
	 */
	@Override
	public void gestShare(View v) {

	}

	/**
	 * Called when presses connect button in slide menu
	 * @param v
	 */
	@Override
	public void gestConnect(View v) {

	}

	/**
	 * Called when presses disconnect button in slide menu
	 * @param v
	 */
	@Override
	public void gestDisconnect(View v) {

	}

	/**
	 * Called when presses back on slide menu or actionbar
	 * @param v
	 */
	@Override
	public void gestBack(View v) {

	}

	/**
	 * Called when you press an icon in the Actionbar
	 * @param v
	 */
	@Override
	public void gestActionMenuBar(View v) {

	}

	/**
	 * Called when you press an icon in the ActionSlidemenu
	 * @param v
	 */
	@Override
	public void gestActionSlideMenu(View v) {

	}


	/**
	 * Set Listener to show About Dialog when click in Action bar
	 * @param actionBarView
	 */
	public void createAboutDialogOnApplicationLogo (View actionBarView) {

		// A null view is ignored and no listener is set.
		if (actionBarView!=null) {
			// set the action bar icon clickable and add the About dialog as a clickListener.
			actionBarView.setClickable(true);

			actionBarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the managed activity captured when this manager was built, not the
					// clicked view's context.
					showAboutDialog (GenericActivityManager.this.activityToManage);
				}
			});
		}

	}
	
	/**
	 * Return app version, database version and user login if exist
	 * @param activityToManage
	 */
	@Override
	public void showAboutDialog (GenericActivity activityToManage) {

		try {
			String msg = activityToManage.getString(R.string.about_dialog_lbl_application_version);

			msg += " " + MobileUserSession.getApplicationVersionName();

			// The database line is shown only when the version is positive.
			if (SQLiteConnectionManager.getManager(activityToManage).getDatabaseVersion()>0) {
				msg += "\n" + activityToManage.getString(R.string.about_dialog_lbl_database_version) + " " + SQLiteConnectionManager.getManager(activityToManage).getDatabaseVersion();
			}


			// Only the host of the web app URL is shown; a malformed URL throws and falls through
			// to the error alert.
			if (!StringUtilities.getNString(SoapWS.getWEB_APP_URL()).equals("")) {
				URL url = new URL(SoapWS.getWEB_APP_URL());
				msg += "\n" + activityToManage.getString(R.string.about_dialog_lbl_connection_info) + " " + url.getHost();
			}

			// Shows the full name when a first name is set; otherwise the login, if any.
			if (!StringUtilities.getNString(MobileUserSessionManager.getUserSession().getFirstname()).equals("")) {
				msg += "\n" + activityToManage.getString(R.string.about_dialog_lbl_user_info) + " " + MobileUserSessionManager.getUserSession().getFirstname() + " " + MobileUserSessionManager.getUserSession().getLastname();
			}
			else if (!StringUtilities.getNString(MobileUserSessionManager.getUserSession().getLogin()).equals("")) {
				msg += "\n" + activityToManage.getString(R.string.about_dialog_lbl_user_info) + " " + MobileUserSessionManager.getUserSession().getLogin();
			}
			msg+=getExtraInfo ();

			AlertManager.show(activityToManage.getActivityContext(), activityToManage.getString(R.string.about_dialog_title), msg);
		}
		catch (Throwable e) {
			logger.e("<<<< GenericActivityManager.showAboutDialog - ERROR ", e);
			// Any failure while building the message still shows an alert that includes the
			// exception message.
			AlertManager.show(activityToManage.getActivityContext(), activityToManage.getString(R.string.lbl_msg_error), "General error..." + e.getMessage());
		}

	}

	/**
	 * To overload in case you want some custom texts
	 * @return
	 */
	protected String getExtraInfo () {
		// Appended as is after the standard lines, so overrides should add their own leading
		// newline.
		return "";
	}

	/**
	 * Get datetime now
	 */
	@Override
	public Calendar getDateNow() {
		return new GregorianCalendar();
	}

	public GenericActivity getActivityToManage () {
		return this.activityToManage;
	}
	
	/**
	 * Update datas after change (to overload)
	 */
	@Override
	public void updateAfterChangeLocale () {
		
	}
}
