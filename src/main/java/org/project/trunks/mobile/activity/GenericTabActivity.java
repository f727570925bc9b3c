/*
 * Tab host that keeps a stack of child activities in the tab tagged "CURRENT" and keeps that tab's
 * title up to date. changeActivityInTabCURRENT sets the session's resetting flag, then on the UI
 * thread selects the CURRENT tab and takes its GenericStackActivity from the local activity
 * manager. It then optionally pops the stack back to the first entry, clears the flag, pushes the
 * new activity and relabels the tab. Tab changes are recorded in the user session, and
 * reloadTabTASK switches to the "TASK" tab. Stacked child activities call changeTabName and
 * reloadTabTASK on this class.
 */
package org.project.trunks.mobile.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TabHost;
import android.widget.TextView;

import org.project.trunks.mobile.R;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.user.MobileUserSessionManager;

@SuppressWarnings("deprecation")
public class GenericTabActivity extends TabActivity {

	static TLogger logger = new TLogger(GenericTabActivity.class);

	/**
	 * Only read and written through its accessors in this class.
	 */
	protected TabHost.TabSpec tabCURRENT = null;

	/**
	 * This method change the current acivity inside current Tab
	 * 
	 * @param activity
	 * @param label_id
	 * @param resetStack
	 * @param extras
	 */
	public void changeActivityInTabCURRENT(final Class activity, int label_id, final boolean resetStack,
			final Bundle extras) {

		// Resolves the label from a string resource, then delegates to the String overload.
		changeActivityInTabCURRENT(activity, getString(label_id), resetStack, extras);
	}

	/**
	 * This method change the current activity inside current Tab
	 * 
	 * @param activity
	 * @param label
	 * @param resetStack
	 * @param extras
	 */
	public void changeActivityInTabCURRENT(final Class activity, final String label, final boolean resetStack,
			final Bundle extras) {

		try {

			// Run on main thread
			logger.d("<<<< GenericTabActivity.changeActivityInTabCURRENT(" + activity.getName() + ")[" + resetStack
					+ "]...");

			logger.d("<<<< GenericTabActivity.changeActivityInTabCURRENT(" + activity.getName()
					+ ") - setCurrentTabByTag(CURRENT)");

			// Passer à l'tape suivante
			MobileUserSessionManager.getUserSession().setResettingStackActivity(resetStack);

			// The flag stays true from here until the Runnable has finished any pop, so it spans
			// the whole reset.
			runOnUiThread(new Runnable() {
				public void run() {
					getTabHost().setCurrentTabByTag("CURRENT");

					// "CURRENT" names both the tab tag and the local activity manager entry that
					// holds the stack activity.
					GenericStackActivity activityStack = (GenericStackActivity) getLocalActivityManager().getActivity(
							"CURRENT");

					logger.d("<<<< GenericTabActivity.changeActivityInTabCURRENT(" + activity.getName()
							+ ") - activityStack = " + activityStack);

					// Si premiere activité on réinitialise le stack

					if (activityStack != null && resetStack) {
						// With resetStack true, the stack is brought back to its first entry
						// before the push.
						activityStack.popToFirst();
					}

					logger.d("<<<< GenericTabActivity.changeActivityInTabCURRENT(" + activity.getName()
							+ ") - setResettingStackActivity(false)");

					// Passer à l'tape suivante
					MobileUserSessionManager.getUserSession().setResettingStackActivity(false);

					// Changer l'activity
					activityStack.push(activityStack, activity, label, extras);

					changeTabName(label);
				}
			});

		} catch (Exception e) {
			logger.e("<<<< GenericTabActivity.changeActivityInTabCURRENT - ERROR", e);
			// The catch only sees exceptions thrown while the work is being set up, and the alert
			// is posted to the UI thread because this method may run on another thread.
			runOnUiThread(new Runnable() {
				public void run() {
					AlertManager.show(GenericTabActivity.this, GenericTabActivity.this.getString(R.string.lbl_msg_error),
							e.getMessage());
				}
			});

		}
	}

	public void changeTabName(String label) {

		changeTabName(GenericTabActivity.TAB_CURRENT, label);

	}

	/**
	 * Index of the stack tab in the tab widget, e.g. 2 means the third tab view; it is a mutable
	 * static, so all instances share it.
	 */
	public static int TAB_CURRENT = 2;

	public void changeTabName(int nrTab, String label) {

		// Modifier le nom de l'onglet STACK
		TextView tabTitle = (TextView) getTabHost().getTabWidget().getChildTabViewAt(nrTab)
				.findViewById(android.R.id.title);

		if (tabTitle == null) {

			int ressourceId = this.getResources().getIdentifier("tab_text", "id",
					DefaultApplication.getContext().getPackageName());
			tabTitle = (TextView) getTabHost().getTabWidget().getChildTabViewAt(nrTab).findViewById(ressourceId);

		}
		if (tabTitle != null) {
			tabTitle.setText(label);
		}
	}

	/**
	 * This method keep the current tab in memory
	 */
	public void onTabChanged(String tabId) {
		// Stores the selected tab id in the session so the active tab can be looked up there
		// later.
		logger.w("<<<< GenericTabActivity.onTabChanged -> " + tabId);
		// Garder le tab actif en mémoire
		MobileUserSessionManager.getUserSession().setCurrentTabId(tabId);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		logger.w("<<<< GenericTabActivity.onSaveInstanceState" + " - this.getLocalActivityManager().getCurrentId() = "
				+ this.getLocalActivityManager().getCurrentId());
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		logger.d("<<<< GenericTabActivity.onMenuItemSelected");
		logger.w("<<<< GenericTabActivity.onMenuItemSelected" + " - this.getLocalActivityManager().getCurrentId() = "
				+ this.getLocalActivityManager().getCurrentId());
		return super.onMenuItemSelected(featureId, item);
	}

	public void reloadTabTASK() {

		logger.d("<<<< GenericTabActivity.reloadTabTASK");

		// The tag must match the one the "TASK" tab was registered with; otherwise no tab is
		// selected.
		this.getTabHost().setCurrentTabByTag("TASK");
	}

	/**
	 * This method close this activity
	 */
	public void exitApplication() {
		try {
			logger.v("---------------------------------------------------------");
			logger.v(" EXIT APPLICATION.....");
			logger.v("---------------------------------------------------------");
			this.finish();
		} catch (Throwable e) {
			logger.e(" EXIT APPLICATION - ERROR ", e);
			// System.exit(0) is a fallback that ends the process only when finish itself throws.
			System.exit(0);
		}
	}

	public TabHost.TabSpec getTabCURRENT() {
		return tabCURRENT;
	}

	public void setTabCURRENT(TabHost.TabSpec tabCURRENT) {
		this.tabCURRENT = tabCURRENT;
	}
}
