/*
 * Shows a splash layout and, after a fixed delay on the main thread, reads the last logged-in user
 * from the local USER_INFO table. That row is kept in the static hmUser map and copied into
 * UserSession, and a LoadDataServiceTask for C_REF then starts with DefaultActivity as its target
 * class. LoginActivity later reads hmUser to allow a login against the cached password.
 */
package com.telmemex.sunsethillsinvest.activity;

import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.main.DefaultActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.task.LoadDataServiceTask;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;

public class SplashScreenActivity extends GenericActivity {
	static TLogger					logger					= new TLogger(SplashScreenActivity.class);

	/**
	 * Stays null until gestData finds a stored user; LoginActivity's logo click reads it.
	 */
	public static HashMap<String, String> hmUser = null;

	// Splash screen timer
	private static int				SPLASH_TIME_OUT			= 3000;
	/**
	 * Set by gestData: 1 when no user is stored, 2 when the stored login starts with TEMP_, 4
	 * otherwise; nothing in this class reads it.
	 */
	protected int					CODE_ACTIVITY			= 0;

	/**
	 * Logs native heap and memory usage
	 */
	public static void logHeap() {
		// Both divisors equal 1048576, so values are in megabytes, printed with exactly two
		// decimals.
		Double allocated = new Double(Debug.getNativeHeapAllocatedSize()) / new Double((1024 * 1024));
		Double available = new Double(Debug.getNativeHeapSize()) / 1048576.0;
		Double free = new Double(Debug.getNativeHeapFreeSize()) / 1048576.0;
		
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);
		
		logger.d("debug. =================================");
		logger.d("debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free)");
		// These runtime figures are divided as longs before becoming Doubles, so they are whole
		// megabytes, e.g. 5.9 MB prints as 5.00.
		logger.d("debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) + "MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) + "MB free)");
	}
	
	/**
	 * When starting the current activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		logger.v("<<<<< SplashScreenActivity.onCreate...");

		try {
			// OnCreate
			super.onCreate(savedInstanceState);

			
			// Layout init
			this.setContentView(R.layout.splash_screen_activity);

			// Load reference data once the splash delay is over
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					gestData();

					// DefaultActivity is passed as the class argument, with no callback.
					LoadDataServiceTask dataTask = new LoadDataServiceTask(SplashScreenActivity.this, "C_REF", DefaultActivity.class, null);
					dataTask.execute();
				}
			}, SPLASH_TIME_OUT);

		} catch (Throwable e) {
			logger.e("<<<< LoginActivity.onCreate - ERROR", e);
			AlertManager.show(this, "Error", e.getMessage());
		}
	}

	protected void gestData() {
		
		try {
			// Get last user
			ProjectDBManager dbm = new ProjectDBManager(this);
			// Matches the STATUS value that LoginActivity writes when it stores a user.
			ArrayList<HashMap<String, String>> lUser = dbm.selectData("USER_INFO", null, "STATUS = 'LOGIN'");
			
			if (lUser.size() == 0 ) { // No stored user
				CODE_ACTIVITY = 1;
			} else { 
				// Only the first matching row is used.
				hmUser = lUser.get(0);
				setLastUserInfo();
				// A row without a LOGIN value throws here, and the catch shows an alert.
				if (hmUser.get("LOGIN").startsWith("TEMP_")) { // Temporary user
					CODE_ACTIVITY = 2;
				} else {// User data saved locally
					CODE_ACTIVITY = 4;
				}
			}
		} catch (Throwable e) {
			logger.e("<<<< SplashScreenActivity.gestData - ERROR", e);
			AlertManager.show(this, this.getString(R.string.lbl_msg_error), e.getMessage());
		}
	}
	
	/**
	 * store user info
	 */
	protected void setLastUserInfo() {
		// Copies the cached row as stored, so the password stays in its encrypted form.
		UserSession userSession = UserSession.getInstance();
		// from cache info
		userSession.setId_user(hmUser.get("ID_USER"));
		userSession.setLogin(hmUser.get("LOGIN"));
		userSession.setPwd(hmUser.get("PWD"));
		userSession.setFirstname(hmUser.get("FIRSTNAME"));
		userSession.setLastname(hmUser.get("LASTNAME"));
		userSession.setCodlan(hmUser.get("CODLAN"));
		userSession.setEMAIL(hmUser.get("EMAIL"));
		userSession.setTEL(hmUser.get("TEL"));
		userSession.setADDRESS(hmUser.get("ADDRESS"));
		userSession.setCP(hmUser.get("CP"));
		userSession.setCITY(hmUser.get("CITY"));
		// Marks the session as connected, unlike LoginActivity's cached-password path, which sets
		// it to false.
		userSession.setConnected(true);
		UserSession.getInstance().setSessionActive(true);
	}
}
