/*
 * Adds project behaviour to the generic activity manager for one activity: a session-timeout guard
 * in onCreate, action bar setup in activate, and handlers for the tools, profile, share, logout
 * and back actions. Both forms of setContentView only call activate. activate refreshes the action
 * bar labels, shows any global error toast and sets the orientation. For activable activities it
 * also records this activity and manager as the session's current ones. Logout resets the session,
 * marks the stored user as LOGOUT and restarts from DefaultActivity.
 */
package com.telmemex.sunsethillsinvest.manager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.LoginActivity;
import com.telmemex.sunsethillsinvest.activity.SplashScreenActivity;
import com.telmemex.sunsethillsinvest.activity.main.DefaultActivity;
import com.telmemex.sunsethillsinvest.activity.main.PhotoGalleryActivity;
import com.telmemex.sunsethillsinvest.activity.main.PlaceActivity;
import com.telmemex.sunsethillsinvest.activity.main.PlacesActivity;
import com.telmemex.sunsethillsinvest.activity.main.ProfileActivity;
import com.telmemex.sunsethillsinvest.activity.main.RegistrationActivity;
import com.telmemex.sunsethillsinvest.activity.main.SyncActivity;
import com.telmemex.sunsethillsinvest.activity.main.ToolsActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.concurrent.TimeoutException;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.activity.gest_data.GestDataActivity;
import org.project.trunks.mobile.activity.gest_data.GestDataTableActivity;
import org.project.trunks.mobile.activity.gest_data.GestDataTableEditItemActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.manager.GenericActivityManager;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.widget.ActionBar;
import org.project.trunks.utilities.StringUtilities;

public class ProjectActivityManager extends GenericActivityManager {

	/** Instance of the logger */
	static TLogger logger = new TLogger(ProjectActivityManager.class);

	/** actionbar du menu */
	protected ActionBar actionBar = null;
	boolean actionExit = false;

	/**
	 * ProjectActivityManager
	 * 
	 * @param activity
	 */
	public ProjectActivityManager(GenericActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Login, default, tools, data-management, registration and splash screens are exempt. Any
		// other screen with an inactive session exits the application, shows the timeout toast,
		// starts the splash screen and then throws a RuntimeException wrapping TimeoutException,
		// so onCreate ends with an exception instead of returning.
		if (!(activityToManage instanceof LoginActivity) && !(activityToManage instanceof DefaultActivity) && !(activityToManage instanceof ToolsActivity) && !(activityToManage instanceof GestDataActivity)
				&& !(activityToManage instanceof GestDataTableActivity) && !(activityToManage instanceof GestDataTableEditItemActivity) && !(activityToManage instanceof RegistrationActivity) && !(activityToManage instanceof SplashScreenActivity)) {

			if (!UserSession.getInstance().isSessionActive()) {
				logger.d("<<<< ProjectActivityManager(" + activityToManage.getClass().getName() + ").onCreate - Session reinitialized : Timeout application is reached ==> Relaunch Login");
				activityToManage.exitApplication();

				// Disconnect => back on splashScreen
				new ToastManager().showErrorToast(activityToManage, R.string.msg_timeout_multitask);
				Intent intent = new Intent(activityToManage, SplashScreenActivity.class);
				activityToManage.startActivity(intent);
				throw new RuntimeException(new TimeoutException());
			}
		}
	}

	/**
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(View view) {
		// The given view is not used. The call goes to the int overload with 0, which does not use
		// its layout id either, so both forms only run activate(). Errors from activate are
		// logged, not rethrown.
		setContentView(0);
	}

	@Override
	public void setContentView(int layoutResID) {
		logger.v("<<<< ProjectActivityManager(" + activityToManage.getClass() + ").setContentView...");

		try {
			activate();
		} catch (Throwable e) {
			logger.e("<<<< ProjectActivityManager.setContentView - ERROR ", e);
		}
	}

	/**
	 * Views are looked up in the current layout and may be absent, hence the null checks. Any
	 * error is logged and the labels stay as they were.
	 */
	public void gestActionBarTitle() {
		try {
			ImageView ivBack = (ImageView) activityToManage.findViewById(R.id.menu_imageBack);
			ImageView ivTools = (ImageView) activityToManage.findViewById(R.id.menu_imageTools);
			TextView lbl_connect = (TextView) activityToManage.findViewById(R.id.lbl_connect);
			TextView LBL_LOGIN = (TextView) activityToManage.findViewById(R.id.LBL_LOGIN);

			// Gestion spéciale pour la synchronisation
			if (activityToManage instanceof SyncActivity || activityToManage instanceof DefaultActivity) {
				if (ivBack != null)
					ivBack.setVisibility(View.GONE);
			}

			// Gestion speciale pour PhotoGalleryActivity
			if (activityToManage instanceof PhotoGalleryActivity) {
				// Suppression du bouton tools
				if (ivTools != null)
					ivTools.setVisibility(View.GONE);
			}

			// When connected, the connect label is hidden, and the login label shows the session
			// login except on the profile and gallery screens, where it is hidden. When not
			// connected, the login label is hidden and the connect label shows only on
			// DefaultActivity, PlacesActivity and PlaceActivity.
			if (LBL_LOGIN != null) {
				if (UserSession.getInstance().isConnected()) {
					lbl_connect.setVisibility(View.GONE);

					if (activityToManage instanceof ProfileActivity || activityToManage instanceof PhotoGalleryActivity) {
						LBL_LOGIN.setVisibility(View.GONE);
					} else {
						LBL_LOGIN.setVisibility(View.VISIBLE);
						LBL_LOGIN.setText(UserSession.getInstance().getLogin());
					}
				} else {
					LBL_LOGIN.setVisibility(View.GONE);

					if (activityToManage instanceof DefaultActivity || activityToManage instanceof PlacesActivity || activityToManage instanceof PlaceActivity) {
						lbl_connect.setVisibility(View.VISIBLE);
					} else {
						lbl_connect.setVisibility(View.GONE);
					}
				}
			}
		} catch (Throwable e) {
			logger.e("<<<< ProjectActivityManager.gestActionBarTitle - ERROR ", e);
		}
	}

	/**
	 * Activate the activity...
	 */
	@Override
	public void activate() {
		// Steps run in order: action bar labels, a toast when the session holds a non-empty global
		// error, orientation, then session registration.
		logger.i("<<<< ProjectActivityManager(" + activityToManage.getClass().getName() + ").activate..." + activityToManage.isActivable() + " reference usersession = " + UserSession.getInstance());

		// Gestion du titre de l'actionbar
		gestActionBarTitle();

		// Message global d'erreur
		if (!StringUtilities.getNString(UserSession.getInstance().getToastGlobalError()).equals("")) {
			new ToastManager().showErrorToast(activityToManage, UserSession.getInstance().getToastGlobalError());
		}

		// Orientation libre sur émulateur, portrait sinon
		if (UserSession.getInstance().isEmulator())
			activityToManage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		else
			activityToManage.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// *****************************************************************************************************
		// Register the current activity and manager in the session
		// *****************************************************************************************************
		if (activityToManage.isActivable()) {
			// Only activable activities become the session's current activity and manager; any
			// other activity leaves the previous registration in place.
			UserSession.getInstance().setCurrentActivity(activityToManage);
			UserSession.getInstance().setCurrentProjectActivityManager(this);
		}
	}

	@Override
	public void gestTools(View v) {
		logger.d("<<<< ProjectActivityManager.gestTools...(" + UserSession.getInstance() + ")");

		launchActivityPopup(activityToManage, ToolsActivity.class);
	}

	@Override
	public void gestActionMenuBar(View v) {
		// A null view or any id other than LBL_LOGIN does nothing; tapping the login label opens
		// ProfileActivity.
		if (v != null) {
			switch (v.getId()) {
			case R.id.LBL_LOGIN:
				Intent intent = new Intent(activityToManage, ProfileActivity.class);
				activityToManage.startActivity(intent);
				break;
			}
		}
	}

	/**
	 * gestShare => Partage de l'app
	 */
	@Override
	public void gestShare(View v) {
		logger.d("<<<< ProjectActivityManager.gestShare...");

		// Builds a plain-text share with a fixed subject and the msg_share text, shown through the
		// system chooser so the user picks the target app.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");

		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "HalalAdvisor");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, activityToManage.getString(R.string.msg_share));

		activityToManage.startActivity(Intent.createChooser(sharingIntent, "Share..."));
	}

	/** Gestion déconnexion */
	@Override
	public void gestDisconnect(View v) {

		logger.d("<<<< ProjectActivityManager.gestDisconnect...");

		// The negative button has no listener, so choosing "no" only closes the dialog.
		new AlertDialog.Builder(activityToManage.getActivityContext()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(activityToManage.getString(R.string.msg_confirm_title))
				.setMessage(activityToManage.getString(R.string.msg_confirm_logout))
				.setPositiveButton(activityToManage.getString(R.string.msg_confirm_oui), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The session is reset first. A database error while marking every
						// USER_INFO row as LOGOUT is logged and the logout carries on; all
						// activities then close and DefaultActivity starts.
						UserSession.getInstance().resetInstance();

						// met à jour le status en LOGOUT
						ProjectDBManager dbm = new ProjectDBManager(activityToManage);
						try {
							dbm.open();
							dbm.executeSQL("UPDATE USER_INFO SET STATUS = 'LOGOUT'");
						} catch (Throwable e) {
							logger.e("<<<< ProjectActivityManager.gestDisconnect - ERROR", e);
						} finally {
							dbm.close();
						}

						// ferme toutes les activités
						activityToManage.closeActivities();

						// démarre l'activité du menu
						Intent intent = new Intent(activityToManage, DefaultActivity.class);
						activityToManage.startActivityForResult(intent, 0);
					}
				}).setNegativeButton(activityToManage.getString(R.string.msg_confirm_non), null).show();
	}

	/** Gestion écran d'avant */
	@Override
	public void gestBack(View v) {

		// Navigates back first, then asks the activity to refresh for the current locale.
		logger.d("<<<< ProjectActivityManager.gestBack...");

		// retour en arrière
		activityToManage.onBackPressed();

		// mise à jour de la langue
		activityToManage.updateAfterChangeLocale();
	}

	@Override
	protected String getExtraInfo() {
		return "\n\nDeveloped and designed by\nExample Studio";
	}
}
