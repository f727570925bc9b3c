package org.project.trunks.mobile.activity.support;

import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.File;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.R;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.util.MobileUtilities;

/**
 * Cette activité restaure l'application en téléchargeant puis en installant
 * l'apk de l'environnement de l'utilisateur.
 * 
 */
public class RestoreActivity extends GenericActivity {

	/** La gestion des traces */
	static TLogger logger = new TLogger(RestoreActivity.class);

	/** La session utilisateur */
	private MobileUserSession userSession = null;
	/** L'image pour indiquer l'état de la restauration */
	private ImageView copy_check = null;
	/** Le PrgressBar du chargement */
	private ProgressBar progressBarSynchro = null;

	/**
	 * Initialisation
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_activity);

		// Informations de connexion
		userSession = MobileUserSessionManager.getUserSession();

		// Progressbar
		progressBarSynchro = (ProgressBar) findViewById(R.id.progressBarSynchro);

		// Informations
		copy_check = (ImageView) findViewById(R.id.sync_lbl_copy_check);
		// Starts hidden. Message code 0 from the worker thread makes it visible.
		copy_check.setVisibility(View.INVISIBLE);
		// On tablets a weight of 0.5 gives the check image half of the free width in its row.
		if (userSession.isTablet()) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 0.5f;
			copy_check.setLayoutParams(params);
		}

		try {
			// This only starts the thread. Errors during the restore itself are handled inside the
			// thread, not by this catch.
			doSynchronize();
		} catch (Exception ex) {
			logger.e("<<<< SyncActivity2.onCreate ERROR.... ", ex);
		}
	}

	/**
	 * Lancement dans un thread de la restauration
	 */
	private void doSynchronize() {
		// Sleeps and the download run off the UI thread. Results reach the views only through
		// mHandler messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = null;

				try {

					// Restauration de l'apk
					if (restoreApk()) {

						// A 2 s pause after success keeps the OK check visible before code 10
						// closes the activity.
						Thread.sleep(2000);

						msg = mHandler.obtainMessage(10, "FINISH");
						mHandler.sendMessage(msg);
					}
				} catch (Throwable e) {
					logger.e("<<<< RestoreActivity.doSynchronize error... ", e);
					msg = mHandler.obtainMessage(-100,
							"A general error occured : " + e.getMessage());
					mHandler.sendMessage(msg);
				} finally {
					// Sent after every outcome, success or error, so the progress bar is always
					// hidden.
					msg = mHandler.obtainMessage(100, "");
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Gestion des messages
	 */
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0, 1, -1 and -2 need an ImageView in obj. Code -100 shows obj as a toast, 10
			// confirms, resets the session and finishes, and 100 hides the progress bar.
			switch (msg.what) {
			// Affichage de la coche EN COURS
			case 0:
				ImageView imgChecking = (ImageView) msg.obj;
				imgChecking.setVisibility(View.VISIBLE);
				break;
			// Affichage de la coche OK
			case 1:
				ImageView imgChecked = (ImageView) msg.obj;
				imgChecked.setVisibility(View.VISIBLE);
				imgChecked.setImageResource(R.drawable.check);
				break;
			// Affichage de la coche ERROR
			case -1:
				imgChecked = (ImageView) msg.obj;
				imgChecked.setVisibility(View.VISIBLE);
				imgChecked.setImageResource(R.drawable.check_error);
				break;
			// Affichage de la coche WARN
			case -2:
				imgChecked = (ImageView) msg.obj;
				imgChecked.setVisibility(View.VISIBLE);
				imgChecked.setImageResource(R.drawable.check_warning);
				break;
			// Affichage d'un message d'erreur
			case -100:
				Toast.makeText(RestoreActivity.this, (String) msg.obj,
						Toast.LENGTH_LONG).show();
				break;
			// Affichage d'un message de confirmation
			case 10:
				Toast.makeText(
						RestoreActivity.this,
						RestoreActivity.this
								.getString(R.string.sync_msg_support_ok),
						Toast.LENGTH_LONG).show();

				// On supprime la session et on ferme l'activité
				MobileUserSessionManager.getUserSession().resetInstance();
				RestoreActivity.this.finish();
				break;
			// Cacher la progressBar
			case 100:
				if (progressBarSynchro != null) {
					progressBarSynchro.setVisibility(View.GONE);
				}
				break;
			}
		}
	};

	/**
	 * Restauration de l'apk : récupère l'apk de l'environnement de
	 * l'utilisateur auprès du service de restauration puis lance son
	 * installation.
	 * 
	 */
	public boolean restoreApk() throws Exception {
		logger.d("<<<< RestoreActivity.restoreApk... ");
		Message msg = mHandler.obtainMessage(0, copy_check); // Coche EN COURS
		mHandler.sendMessage(msg);

		// Together with the next sleep, the download starts about 17 s after the EN COURS check
		// appears.
		Thread.sleep(2000);

		boolean retStatus = true;

		try {
			Thread.sleep(15000);

			String restore_webappUrl = ApplicationProperties
					.getProperty("RESTORE_WEB_APP_URL");
			logger.d("<<<< RestoreActivity.restoreApk - restore_webappUrl = '"
					+ restore_webappUrl + "'");

			String key_prefix = ApplicationProperties
					.getProperty("START_RESTORE_LOGIN");
			logger.d("<<<< RestoreActivity.restoreApk - key_prefix = '"
					+ key_prefix + "'");
			// replaceFirst treats key_prefix as a regex and removes only its first match. For
			// example, login "abcxyz" with prefix "abc" gives "XYZ". A null login or prefix throws
			// and ends in the WARN check.
			String environnement = userSession.getLogin()
					.replaceFirst(key_prefix, "").toUpperCase();
			logger.i("<<<< RestoreActivity.restoreApk - environnement = '"
					+ environnement + "'");

			// On recupere l'apk dans un fichier
			ContextWrapper cw = new ContextWrapper(getApplicationContext());
			File directory = cw.getDir(
					ApplicationProperties.getProperty("APK_FOLDER"),
					cw.MODE_PRIVATE);
			String apkName = ApplicationProperties.getProperty("APK_FILE_NAME");
			logger.d("<<<< RestoreActivity.restoreApk - apkName = " + apkName);
			// The base URL must end with a slash. For example, base + "restore/XYZ/" + apkName.
			String sURL = restore_webappUrl + "restore/" + environnement + "/"
					+ apkName;
			File fOutputFile = new File(directory, apkName);

			try {
				// A download failure shows the ERROR check and a toast, then returns false. The
				// outer catch is skipped, but the thread's finally block still hides the progress
				// bar.
				MobileUtilities.getApk(sURL, fOutputFile);

			} catch (Throwable e) {
				msg = mHandler.obtainMessage(-1, copy_check); // Coche ERRROR
				mHandler.sendMessage(msg);

				msg = mHandler.obtainMessage(-100,
						getString(R.string.restore_msg_error_retrieve_apk));
				mHandler.sendMessage(msg);
				retStatus = false;
				return false;
			}

			// Installation de l'apk
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The OK check is shown once the installer has been launched, not after installation
			// has finished.
			intent.setDataAndType(Uri.fromFile(fOutputFile),
					"application/vnd.android.package-archive");
			startActivity(intent);

			msg = mHandler.obtainMessage(1, copy_check); // Coche OK
			mHandler.sendMessage(msg);

		} catch (Throwable e) {
			logger.e("<<<< RestoreActivity.restoreApk - ERROR", e);
			// Failures outside the download, such as reading properties or launching the
			// installer, show the WARN check instead of ERROR.
			msg = mHandler.obtainMessage(-2, copy_check); // Coche WARN
			mHandler.sendMessage(msg);
			retStatus = false;
		}

		return retStatus;
	}

}
