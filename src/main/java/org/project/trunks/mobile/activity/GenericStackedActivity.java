/*
 * Base for activities shown inside the "CURRENT" tab of the main tab activity that the user
 * session holds. Going back either pops one entry off that tab's stack activity, or pops it back
 * to its first entry and then switches to the "TASK" tab; in both cases the String returned by the
 * pop becomes the new tab title. A back press first asks for confirmation while
 * bConfirmBackPressed is true, then calls backPressedAction, whose default runs
 * closeAndBackToTaskList. That method shows a waiting dialog and starts a background task, which
 * posts the stack and tab changes back to the UI thread.
 */
package org.project.trunks.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;

public class GenericStackedActivity extends GenericActivity {

	static TLogger logger = new TLogger(GenericStackedActivity.class);

	/**
	 * While true, onBackPressed asks for confirmation before acting; subclasses can set it to
	 * false to act at once.
	 */
	protected boolean bConfirmBackPressed = true;

	@Override
	public Activity getActivityContext() {
		// When embedded in a tab, the parent activity is returned so that dialogs are built on the
		// hosting activity rather than on the embedded child.
		return this.getParent() != null ? this.getParent() : this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	public void customOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Public entry that forwards to the inherited onActivityResult, so outside code can pass a
		// result to this activity.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Recharger l'activity Tâche et replacer la premiere activité
	public void closeAndBackToTaskList() {

		// Afficher boite d'attente
		MobileUserSession userSession = MobileUserSessionManager.getUserSession();
		userSession.showProgressDialogWaiting(this);

		// Lancer une tache asynchrone pour ne pas bloquer le thread UI
		CloseAndBackToTaskListAsyncTask asyncTask = new CloseAndBackToTaskListAsyncTask();
		asyncTask.execute();

	}

	/**
	 * Retourne à l'activity précédente
	 */
	public void closeLastActivity() {
		try {
			logger.d("<<<< GenericStackedActivity.closeLastActivity...");
			
			MobileUserSession userSession = MobileUserSessionManager.getUserSession();
			// With no main tab activity in the session, this activity simply finishes; otherwise
			// the top of the "CURRENT" stack is popped.
			GenericTabActivity mainActivity = userSession.getMainActivity();
			if (mainActivity == null) {
				this.finish();
			} else {
				
				GenericStackActivity activityStack = (GenericStackActivity) mainActivity
						.getLocalActivityManager().getActivity("CURRENT");
				String tab_name = activityStack.pop();

				mainActivity.changeTabName(GenericTabActivity.TAB_CURRENT, tab_name);
			}
		} catch (Throwable e) {
			// Any failure, including a failed cast or lookup of the stack, is logged and shown to
			// the user as an alert.
			logger.e("<<<< GenericStackedActivity.closeAndBackToTaskList - ERROR", e);
			AlertManager.show(this, "Erreur", e.getMessage());
		}
	}

	/**
	 * Only the session lookup runs off the UI thread; every stack and tab change is posted through
	 * runOnUiThread, because views may only be touched there.
	 */
	private class CloseAndBackToTaskListAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {

			try {

				logger.d("<<<< GenericStackedActivity.closeAndBackToTaskList...");

				MobileUserSession userSession = MobileUserSessionManager.getUserSession();
				final GenericTabActivity mainActivity = userSession.getMainActivity();

				// Refresh User interface
				runOnUiThread(new Runnable() {
					public void run() {
						
						GenericStackActivity activityStack = (GenericStackActivity) mainActivity
								.getLocalActivityManager().getActivity("CURRENT");
						// The label returned for the first entry becomes the tab title, and then
						// the "TASK" tab is selected.
						String tab_name = activityStack.popToFirst();

						mainActivity.changeTabName(GenericTabActivity.TAB_CURRENT, tab_name);
						mainActivity.reloadTabTASK();
					}
				});

			} catch (Throwable e) {
				// This catch covers only the lookup and the posting; an exception thrown inside
				// the Runnable happens later, on the UI thread, and is not caught here.
				logger.e("<<<< GenericStackedActivity.closeAndBackToTaskList - ERROR", e);

				MobileUserSessionManager.getUserSession().showAlertDialog(GenericStackedActivity.this, e.getMessage());
			}

			return null;
		}
	}

	@Override
	public void onBackPressed() {
		logger.d("<<<< GenericStackedActivity.onBackPressed...");
		if (bConfirmBackPressed) {
			// Cancel passes a null listener, so that button only closes the dialog and nothing
			// else happens.
			new AlertDialog.Builder(getActivityContext()).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(getString(R.string.msg_confirm_title_back))
					.setMessage(getString(R.string.msg_confirm_back))
					.setPositiveButton(getString(R.string.msg_confirm_back_ok), new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// accion aprobatoria
							backPressedAction();
						}
					}).setNegativeButton(getString(R.string.msg_confirm_back_cancel), null).show();
		} else {
			backPressedAction();
		}
	}

	/**
	 * Hook for subclasses; the default goes all the way back to the task list rather than closing
	 * a single level.
	 */
	public void backPressedAction() {
		closeAndBackToTaskList();
	}

}
