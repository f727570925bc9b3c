/*
 * Shows the login screen and turns the entered credentials into a filled UserSession. A click on
 * the connect button starts LoginServiceTask, which resets the session, flags tablets by screen
 * size and, off the UI thread, either handles a configured debug account by opening
 * SupportActivity or calls the checkLogin SOAP method with the AES-encrypted password. Its
 * onPostExecute, back on the UI thread, copies the reply into UserSession, rewrites the USER_INFO
 * table and runs a LoadDataServiceTask whose callback finishes this activity. A click on the logo
 * instead checks the password against the user cached by SplashScreenActivity and opens
 * DefaultActivity without calling the server.
 */
package com.telmemex.sunsethillsinvest.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.main.DefaultActivity;
import com.telmemex.sunsethillsinvest.activity.main.RegistrationActivity;
import com.telmemex.sunsethillsinvest.activity.main.SupportActivity;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.manager.ProjectActivityManager;
import com.telmemex.sunsethillsinvest.task.LoadDataServiceTask;
import com.telmemex.sunsethillsinvest.ui.UIManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.ksoap.WsUtilities;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.ICallbackListener;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;

public class LoginActivity extends GenericActivity implements View.OnClickListener {
	static TLogger				logger				= new TLogger(LoginActivity.class);

	/**
	 * Credentials copied from the text fields just before LoginServiceTask starts; the background
	 * task reads these fields rather than touching the views.
	 */
	protected String				login 				= null;
	protected String				pwd 				= null;
	
	private EditText				txt_username 		= null;
	private EditText				txt_password 		= null;
	private Button 					btn_connect 		= null;
	private Button 					btn_registration  	= null;
	private Button 					btn_close 			= null;
	private ImageView 				imageViewLogo 		= null;
	/**
	 * Its text is reset in updateAfterChangeLocale, and its click is routed through openURL by
	 * view id.
	 */
	private TextView				login_lbl_forgotten_pwd = null;
	
	/**
	 * Set only by the debug-account branch of LoginServiceTask so that onPostExecute skips all
	 * reply handling; nothing in this class sets it back to false.
	 */
	protected boolean				exitMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			logger.i("<<<<< LoginActivity.onCreate...");
			super.onCreate(savedInstanceState);
			displayFacebookHashKey();

			Bundle b = this.getIntent().getExtras();
			if (b != null) {
				// A Throwable passed in the ERROR extra is rethrown so it reaches the catch below
				// and is shown by showGeneralErrorAlert; in that case the layout is never set.
				Throwable t = (Throwable) b.getSerializable("ERROR");
				if (t != null)
					throw t;
			}

			// Must come before onCreate_suite, which looks up views from this layout.
			setContentView(R.layout.login_activity);

			onCreate_suite();
		} catch (Throwable e) {
			logger.e("<<<< LoginActivity.onCreate - ERROR", e);
			showGeneralErrorAlert(e);
		}
	}

	/*
	 * All the initialization which will be done after the layout initialisation
	 */
	public void onCreate_suite() {
		try {
			logger.w("<<<<< LoginActivity.onCreate_suite...");
			// Stored for the ProgressDialog shown in onClick; the message is also reused as the
			// alert title when the server refuses a login.
			this.setProgressDialogTitle(this.getString(R.string.msg_progress_dialog_title));
			this.setProgressDialogMessage(this.getString(R.string.msg_progress_msg_login));
			
			this.txt_username = (EditText) this.findViewById(R.id.txt_username);
			this.txt_password = (EditText) this.findViewById(R.id.txt_password);
			
			this.btn_connect = (Button) this.findViewById(R.id.btn_connect);
			// Connect, registration and logo share this listener; onClick tells them apart by
			// reference comparison.
			this.btn_connect.setOnClickListener(this);
			this.btn_registration = (Button) this.findViewById(R.id.btn_register);
			this.btn_registration.setOnClickListener(this);

			this.imageViewLogo = (ImageView) this.findViewById(R.id.logo);
			this.imageViewLogo.setOnClickListener(this);
			
			this.login_lbl_forgotten_pwd = (TextView) this.findViewById(R.id.lbl_forgotten_pwd);
			
			// Set typeface
			UIManager.setTypeface(this, this.btn_connect);
			UIManager.setTypeface(this, this.btn_registration);
			
			// don't set default login unless debug mode
			if (!StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DEBUG_MODE"))) {
				// Outside debug mode the username field is emptied, dropping any text the layout
				// set.
				this.txt_username.setText("");
			}
			
			// Debug mode only: prefill the password field for the test account
			if (StringUtilities.getNString(UserSession.getInstance().getLogin()).equals("testuser") && StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DEBUG_MODE"))) {
				this.txt_password.setText(UserSession.getInstance().getLogin());
			}

		} catch (Throwable e) {
			logger.e("<<<< LoginActivity.onCreate_suite - ERROR", e);
			AlertManager.show(this, "Erreur", e.getMessage());
		}
	}

	/*
	 * Manage events
	 */
	@Override
	public void onClick(View v) {
		try {
			logger.d("<<<<< LoginActivity.onClick...");

			// Views are matched by identity; anything not matched here (connect button or logo)
			// falls through to the credential checks.
			if (v == this.btn_close) {
				android.os.Process.killProcess(android.os.Process.myPid());
			} else if (v == this.btn_registration) {
				// The language code is saved before resetInstance wipes the session and restored
				// right after, so registration keeps the current language.
				String svg_codlan = UserSession.getInstance().getCodlan();
				UserSession.getInstance().resetInstance();
				UserSession.getInstance().setCodlan(svg_codlan); // keep user codlan
				
				Intent myIntent = new Intent(this.getActivityContext(), RegistrationActivity.class);
				// Every activity launched here uses request code 0; onActivityResult only logs the
				// result.
				this.startActivityForResult(myIntent, 0);
			} else {
				// Both fields must be non-empty before either login path runs, e.g. an empty
				// username shows the no-login error even when a password is typed.
				if (this.txt_username.getText().toString().equals("")) {
					AlertManager.show(this, this.getString(R.string.lbl_msg_error), this.getString(R.string.login_msg_error_no_login));
				} else if (this.txt_password.getText().toString().equals("")) {
					AlertManager.show(this, this.getString(R.string.lbl_msg_error), this.getString(R.string.login_msg_error_no_pwd));
				} else {
					if(v == this.imageViewLogo) {
						// The typed password is encrypted and compared with the cached PWD column,
						// which LoginServiceTask stores already encrypted; the typed username is
						// not used here. On a mismatch or with no cached user nothing happens.
						if (SplashScreenActivity.hmUser != null && CryptoManager.encryptAES(this.txt_password.getText().toString()).equals(SplashScreenActivity.hmUser.get("PWD"))) {
							
							// Set user info in UserSession
							UserSession userSession = UserSession.getInstance();
							// from cache info
							userSession.setLogin(SplashScreenActivity.hmUser.get("LOGIN"));
							userSession.setPwd(SplashScreenActivity.hmUser.get("PWD"));
							userSession.setId_user(SplashScreenActivity.hmUser.get("ID_USER"));
							userSession.setFirstname(SplashScreenActivity.hmUser.get("FIRSTNAME"));
							userSession.setLastname(SplashScreenActivity.hmUser.get("LASTNAME"));
							userSession.setProfile(SplashScreenActivity.hmUser.get("PROFILE"));
							userSession.setCodlan(SplashScreenActivity.hmUser.get("CODLAN"));
							// Marks this cached session as not connected, unlike the server path,
							// which sets connected to true.
							UserSession.getInstance().setConnected(false);

							Intent myIntent = new Intent(this.getActivityContext(), DefaultActivity.class);
							this.startActivityForResult(myIntent, 0);
							}
					}else{
						// The dialog is removed by killProgressDialog in onPostExecute, and again
						// in onPostResume.
						this.setProgressDialog(ProgressDialog.show(this, this.getProgressDialogTitle(), this.getProgressDialogMessage(), true));
						this.login = this.txt_username.getText().toString();
						this.pwd = this.txt_password.getText().toString();
						// A new task is created on every click, because an AsyncTask instance can
						// be executed only once.
						LoginServiceTask loginTask = new LoginServiceTask();
						loginTask.execute();
					}

				}
			}
		} catch (Throwable e) {
			logger.e("<<<< LoginActivity.onClick - ERROR", e);
			AlertManager.show(this, this.getString(R.string.msg_error_occurred), e.getMessage());
		}
	}

	@Override
	public void onResume() {
		logger.w("<<<<< LoginActivity.onResume.....");
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.w("<<<<< -----------------------------------------------------------------------------------------");
		logger.w("<<<<< LoginActivity.onActivityResult.....");
		logger.d("<<<<< LoginActivity.onActivityResult("+resultCode+")");
		// Guarded against a null intent before reading the EXIT extra.
		logger.d("<<<<< LoginActivity.onActivityResult - data : "+data+" EXIT ? "+(data==null?"":data.getBooleanExtra("EXIT", false)));
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		logger.w("<<<<< LoginActivity.onSaveInstanceState...");
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Finish the LoginActivity
	 */
	private void leaveLoginActivity() {
	    // Finishing returns control to whatever activity started this one.
	    finish();
	}
	
	/*
	 * Web service call to Login and get additional user info
	 */
	private class LoginServiceTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Kept on the task so onPostExecute can put the encrypted form into the session and the
		 * database.
		 */
		String			encryptedPwd	= null;

		/**
		 * The reply and any error are handed from doInBackground to onPostExecute through these
		 * fields; both left null means neither a reply nor an error arrived.
		 */
		SoapObject		response		= null;
		Throwable		throwable		= null;

		@Override
		protected Void doInBackground(Void... params) {
			logger.i("<<<< LoginServiceTask.doInBackground...");
				
			// Reset instance
			UserSession.getInstance().resetInstance();
			UserSession.getInstance().setSessionActive(true);
			
			// Set user screen resolution
			DisplayMetrics metrics = new DisplayMetrics();
			getActivityContext().getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int height = metrics.heightPixels;
			int width = metrics.widthPixels;
			logger.i("<<<<< LoginServiceTask.doInBackground... Resolution = " + width + "x" + height);
			
			// Either dimension above 1000 pixels counts as a tablet: 1080x1920 sets the flag,
			// 720x1280 does not.
			if (width > 1000 || height > 1000) {
				UserSession.getInstance().setTablet(true);
			}
			
			// Call web service
			logger.d("<<<<< LoginServiceTask.doInBackground... - call WS...");
			try {
				// Missing properties become empty strings, and the debug branch runs only when
				// both are non-empty.
				String debugLogin = StringUtilities.getNString(ApplicationProperties.getProperty("DEBUG_LOGIN"));
				String debugPwd = StringUtilities.getNString(ApplicationProperties.getProperty("DEBUG_PWD"));
				// Special account for debugging
				if (!debugLogin.equals("") && !debugPwd.equals("") && login.equalsIgnoreCase(debugLogin)
						&& pwd.equalsIgnoreCase(debugPwd)) {
					// This is the special case for developer support purpose
					try {
						logger.i("<<<<< LoginActivity.onClick... special account '" + debugLogin + "' treatment");
			
						// Set user info in UserSession
						UserSession userSession = UserSession.getInstance();
						userSession.setLogin(login);
						userSession.setLastname(login);
						userSession.setFirstname("");
			
						// Go to SupportActivity activity and ends
						Intent myIntent = new Intent(getActivityContext(), SupportActivity.class);
						startActivityForResult(myIntent, 0);
			
						// Makes onPostExecute do nothing further; response stays null on this
						// path.
						exitMode = true;
					} catch (Throwable e) {
						logger.e("<<<< LoginActivity.onClick(special account '" + debugLogin + "')", e);
						// If launching fails, exitMode stays false and the outer catch records the
						// error for onPostExecute to show.
						throw new RuntimeException(e);
					}
				} else {				

					// Encrypt password
					encryptedPwd = CryptoManager.encryptAES(pwd);
					logger.d("<<<<< LoginActivity.onClick... password encrypted");

					// Connection to server
					String METHOD_NAME = "checkLogin";
					String NAMESPACE = ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");
					String URL = UserSession.getInstance().getWebappURLServices() + "WSProject?WSDL";
					
					SoapWS sws = new SoapWS();
					SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
					sws.addParam("login", login, request, NAMESPACE);
					sws.addParam("pwd", encryptedPwd, request, NAMESPACE);
					logger.d("<<<<< LoginServiceTask.doInBackground... invokeMethod " + METHOD_NAME + "...");
					// Blocking network call, which runs here on the background thread.
					response = sws.invokeMethod(request, URL, METHOD_NAME);
					logger.d("<<<<< LoginServiceTask.doInBackground... invokeMethod " + METHOD_NAME + " - done");
				}
			} catch (SoapFault e) {
				logger.e("<<<< LoginServiceTask.doInBackground - SoapFault", e);
				// The fault is reduced to an Exception carrying only the server's fault string, so
				// the alert shows the server's text.
				throwable = new Exception(e.faultstring);
			} catch (Throwable e) {
				logger.e("<<<< LoginServiceTask.doInBackground - ERROR", e);
				throwable = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Remove progress dialog
			killProgressDialog();

			try {
				if (!exitMode) {
					if (response == null) {
						if (throwable == null) {
							// Thrown inside the try so the catch below shows a "Communication
							// Error." alert.
							throw new Exception("Communication Error.");
						} else {
							showGeneralErrorAlert(throwable);
						}
					} else {
						logger.d("<<<<< LoginServiceTask.onPostExecute... ID_User   = '"	+ WsUtilities.getProperty(response, "ID_User") + "'");
						logger.d("<<<<< LoginServiceTask.onPostExecute... firstName = '"	+ WsUtilities.getProperty(response, "firstName") + "'");
						logger.d("<<<<< LoginServiceTask.onPostExecute... lastName  = '"	+ WsUtilities.getProperty(response, "lastName") + "'");

						
						// An empty user id means the login was refused
						if (WsUtilities.getProperty(response, "ID_User").equals("")) {
							// The server's msgerr text is preferred, with the generic login error
							// string as fallback.
							final String msgerr = WsUtilities.getProperty(response, "msgerr");
							String msg;
							if (!msgerr.equals(""))
								msg = msgerr;
							else
								msg = getString(R.string.msg_error_login);
							AlertManager.show(LoginActivity.this, getProgressDialogMessage(), msg);
						} else {
							// Set user info in UserSession
							UserSession userSession = UserSession.getInstance();
							userSession.setId_user(WsUtilities.getProperty(response, "ID_User"));
							userSession.setLogin(LoginActivity.this.login);
							userSession.setPwd(encryptedPwd);
							userSession.setFirstname(WsUtilities.getProperty(response, "firstName"));
							userSession.setLastname(WsUtilities.getProperty(response, "lastName"));
							userSession.setEMAIL(WsUtilities.getProperty(response, "EMAIL"));
							userSession.setTEL(WsUtilities.getProperty(response, "TEL"));
							userSession.setADDRESS(WsUtilities.getProperty(response, "ADDRESS"));
							userSession.setCP(WsUtilities.getProperty(response, "CP"));
							userSession.setCITY(WsUtilities.getProperty(response, "CITY"));
							userSession.setProfile(WsUtilities.getProperty(response, "profile"));
							// The language is forced to FR, whatever the reply or the earlier
							// session held.
							userSession.setCodlan("FR");
							userSession.setConnected(true);	
							userSession.setSessionActive(true);
							
							// Store user info in internal database
							ProjectDBManager dbm = new ProjectDBManager(LoginActivity.this);
							// A database failure is only logged; the login still continues, and
							// the finally block closes the manager in every case.
							try {
								dbm.open();
								
								// Clear USER_INFO
								dbm.delete("USER_INFO", "");

								// Stored new user info
								ContentValues values = new ContentValues();

								values.put("LOGIN", LoginActivity.this.login);
								// Stored encrypted, which is the form the logo click compares
								// against.
								values.put("PWD", encryptedPwd);
								values.put("ID_USER", userSession.getId_user());
								values.put("FIRSTNAME", userSession.getFirstname());
								values.put("LASTNAME", userSession.getLastname());
								values.put("EMAIL", userSession.getEMAIL());
								values.put("TEL", userSession.getTEL());
								values.put("ADDRESS", userSession.getADDRESS());
								values.put("CP", userSession.getCP());
								values.put("CITY", userSession.getCITY());
								values.put("CODLAN", userSession.getCodlan());
								values.put("PROFILE", userSession.getProfile());
								// SplashScreenActivity selects rows with STATUS = 'LOGIN', so this
								// row becomes the cached user at the next start.
								values.put("STATUS", "LOGIN");
								dbm.insert("USER_INFO", values);
								
							} catch (Throwable e) {
								logger.e("<<<< LoginServiceTask.onPostExecute - ERROR", e);
							} finally {
								dbm.close();
							}
							
							// Refresh favourite data then leave the login activity
							LoadDataServiceTask dataTask = new LoadDataServiceTask(LoginActivity.this, "C_DATA_FAV", null, new ICallbackListener() {
																		@Override
																		public void callback(Object... params) {
																			UserSession.getInstance().setCallerActivityClass(null);
																			leaveLoginActivity();
																		}
																	});
							dataTask.execute();
						}
					}
				}
			} catch (Exception e) {
				logger.e("<<<< LoginServiceTask.onPostExecute - ERROR", e);
				AlertManager.show(LoginActivity.this, LoginActivity.this.getString(R.string.lbl_msg_error), e.getMessage());
			}
		}
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// Removes any dialog still showing when the user comes back to this screen.
		killProgressDialog();

		// Registers this activity and its manager in the shared UserSession each time it returns
		// to the foreground.
		UserSession.getInstance().setCurrentActivity(this);
		UserSession.getInstance().setCurrentProjectActivityManager((ProjectActivityManager) this.activityManager);
	}

	/**
	 * openURL
	 * 
	 * @param v
	 */
	@Override
	public void openURL(View v) {
		logger.w("<<<<< LoginActivity.openURL...");
		// Only the forgotten-password label is handled; any other id is ignored.
		switch (v.getId()) {
		case R.id.lbl_forgotten_pwd:
			// Open specific URL
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(UserSession.getInstance().getWebappURL() + "ForgottenPwd?LANGUAGE=" + UserSession.getInstance().getCodlan()));
			startActivity(intent);

			break;

		default:
			break;
		}
	}

	public void displayFacebookHashKey() {

		
	}

	public static long convertGMT_to_localeDate(long time) {
		Date localTime = new Date(time);

		String format = "yyyy/MM/dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

		// Shift the time by the default time zone offset
		Date gmtTime = new Date(localTime.getTime());
		// Adds the default zone's offset at that instant to the input millis, e.g. with UTC+2 in
		// effect an input of 0 returns 7200000.
		Date fromGmt = new Date(gmtTime.getTime()
				+ TimeZone.getDefault().getOffset(localTime.getTime()));
		return fromGmt.getTime();

	}
	/**
	 * Shows the activity manager's about dialog.
	 */
	public void gestClickActivity(View v) {
		((ProjectActivityManager) this.getActivityManager()).showAboutDialog(this);
	}
	
	
	/**
	 * Update all the UI elements after locale have been changed.
	 */
	@Override
	public void updateAfterChangeLocale() {
		// Re-applies every translated label set at startup, plus the progress texts, so the screen
		// matches the new locale.
		super.updateAfterChangeLocale();

		// Set Text view
		this.txt_username.setHint(this.getString(R.string.registr_lbl_login));
		this.txt_password.setHint(this.getString(R.string.registr_lbl_pwd));
		this.btn_connect.setText(this.getString(R.string.login_btn_connect));
		this.btn_registration.setText(this.getString(R.string.login_lbl_register));
		this.login_lbl_forgotten_pwd.setText(this.getString(R.string.login_lbl_forgotten_pwd));
		// set progress dialog
		this.setProgressDialogTitle(this.getString(R.string.msg_progress_dialog_title));
		this.setProgressDialogMessage(this.getString(R.string.msg_progress_msg_login));
	}

}
