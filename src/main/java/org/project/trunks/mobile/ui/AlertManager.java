package org.project.trunks.mobile.ui;

import android.app.AlertDialog;
import android.content.Context;

import org.project.trunks.mobile.logger.TLogger;

/**
 * Shows simple OK dialogs, or falls back to the log when there is no context.
 */
public class AlertManager {

	/** Logger. */
	static TLogger logger = new TLogger(AlertManager.class);

	/**
	 * Shows a dialog with the title, the message and an OK button. Without a context (for example
	 * getParent() outside a TabActivity) the message is only logged.
	 */
	public static void show(Context ctx, String title, String message) {
		if (ctx == null) {
			logger.w("<<<< AlertManager.show - no context : " + title + " - " + message);
			return;
		}
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
	}
}
