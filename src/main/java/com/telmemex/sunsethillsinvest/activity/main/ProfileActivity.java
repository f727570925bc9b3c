/*
 * Lets the logged-in user edit and save their profile, reusing the registration screen's view
 * lookup, fields and validation style. onCreateCustom loads the profile layout and fills the form
 * from the UserSession singleton. A valid click copies the form text into the inherited string
 * fields, which are the state shared with the background task, and only then starts
 * ProfileServiceTask. That task encrypts the password and calls the SOAP method "saveUser". On a
 * non-empty reply, the new values go to the local USER_INFO table and to the session before the
 * screen closes.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.webservices.SoapWS;

public class ProfileActivity extends RegistrationActivity implements View.OnClickListener{

	static  TLogger			logger    	 = new TLogger(ProfileActivity.class);

	private Button btn_valid = null;

	/* --------------------- BACK TO FRONT -----------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // A failure while building the screen is logged and shown in an alert rather than left to
	    // propagate out of onCreate.
	    try{

			super.onCreate(savedInstanceState);

			// super.onCreate passes through RegistrationActivity.onCreate, which already
			// dispatches to this class's onCreateCustom, so layout setup and prefill run again
			// here; onCreateCustom must stay safe to call twice.
			onCreateCustom(savedInstanceState);

	    }catch(Throwable e){
			logger.e("<<<< ProfileActivity.onCreate - ERROR",e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	@Override
	public void onCreateCustom(Bundle savedInstanceState) {

		
		// This layout must contain the same view ids as the registration layout, because
		// referencesComponents looks each one up and sets the click listener on btn_valider.
		setContentView(R.layout.profile_activity);
		logger.v("<<<<< ProfileActivity.onCreate.....");
		
		//Progress dialog
		progressDialogTitle = getString(R.string.msg_progress_dialog_title);
		progressDialogMessage = getString(R.string.msg_progress_msg_save);
		
		// Must come after setContentView so findViewById resolves against this layout, and before
		// the setText calls below, which need the bound views.
		referencesComponents();

		// The login is only displayed; the save request takes id and login from the session, not
		// from this field.
		txt_username.setText(UserSession.getInstance().getLogin());
		txt_firstname.setText(UserSession.getInstance().getFirstname());
		txt_lastname.setText(UserSession.getInstance().getLastname());
		txt_mail.setText(UserSession.getInstance().getEMAIL());
		txt_tel.setText(UserSession.getInstance().getTEL());
		txt_address.setText(UserSession.getInstance().getADDRESS());
		txt_cp.setText(UserSession.getInstance().getCP());
		txt_city.setText(UserSession.getInstance().getCITY());

		
	}
	


	/* --------------------- METHOD -----------------------*/

	/**
	 * Validates the form and saves the profile
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Checks run in order and the first one that fails shows one alert and stops; both
		// password fields are required, so every profile save also sends a password.
		try{
			logger.d("<<<<< ProfileActivity.onClick...");

			if(txt_password1.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_pwd));

			}else if(txt_password2.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_pwd));

			}else if(!txt_password1.getText().toString().equals(txt_password2.getText().toString())){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_same_pwd));

			}else if( txt_mail.getText().toString().equals("") || checkMail(txt_mail.getText().toString())){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_mail));

			}else if(txt_address.getText().toString().equals("") || txt_cp.getText().toString().equals("") || txt_city.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.registr_msg_error_address));

			}else{

				// The dialog stays up until killProgressDialog in onPostExecute, which runs on
				// every outcome of the task.
				mProgressDialog = ProgressDialog.show(this,progressDialogTitle, progressDialogMessage, true);
				
				// Text is copied on the UI thread so the background task reads plain strings and
				// never touches views.
				firstname = txt_firstname.getText().toString();
				lastname = txt_lastname.getText().toString();
				mail = txt_mail.getText().toString();
				tel = txt_tel.getText().toString();
				address = txt_address.getText().toString();
				cp = txt_cp.getText().toString();
				city = txt_city.getText().toString();

				// Only the first password is kept, since equality with the second was checked
				// above.
				pwd1 = txt_password1.getText().toString();
				
				// A fresh task per click, because an AsyncTask instance can be executed only once.
				ProfileServiceTask rTask = new ProfileServiceTask();
				rTask.execute();
			}
			
		}catch(Throwable e){
			logger.e("<<<< ProfileActivity.onClick - ERROR",e);
			AlertManager.show(this, getString(R.string.msg_error_occurred), e.getMessage());
		}
	}

	/**
	 * Check the mail against the pattern; returns true when it does not match
	 * @param mail
	 * @return
	 */
	private boolean checkMail(String mail) {
		Pattern p  = Pattern.compile("^[_a-z0-9+-]+(\\.[_a-z0-9+-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*$", Pattern.CASE_INSENSITIVE);
		Matcher m  = p.matcher(mail);
		boolean b  = m.matches();
		boolean b2 = true;
		if(!b){	
			logger.e("<<<< ProfileActivity.checkMail - TRUE - mail : "+mail);
			b2 = true;
		}else{
			logger.e("<<<< ProfileActivity.checkMail - FALSE - mail : "+mail);
			b2 = false;
		}

		return b2;

	}

	public void gestImage(View v){

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		Intent chooser = Intent.createChooser(intent, "Choose a Picture");

	}


	/*---------------------- SERVICE TASK ---------------------*/

	private class ProfileServiceTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order.
		 * The ciphertext is kept so the local table stores the same value sent to the server.
		 */
		String encryptedPwd = null;
		SoapPrimitive response	 	 = null;	
		/**
		 * Holds the failure, if any; a null response with no throwable means the call returned
		 * nothing without raising.
		 */
		Throwable  throwable			  	 = null;
		
		@Override
		protected Void doInBackground(Void... params) {

			logger.d("<<<<< ProfileServiceTask.doInBackground... - call WS...");

			try {

				encryptedPwd	= CryptoManager.encryptAES(pwd1);

				logger.d("<<<<< ProfileServiceTask.doInBackground... password encrypted");

				final String METHOD_NAME = "saveUser";		
				final String NAMESPACE = ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");
				final String URL= UserSession.getInstance().getWebappURLServices() +"WSProject?WSDL";

				// Create SOAP request
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

				// Propriétés
				request.addProperty("id"		,UserSession.getInstance().getId_user());
				request.addProperty("login"		,UserSession.getInstance().getLogin());
				request.addProperty("pwd"		,encryptedPwd);
				request.addProperty("firstname", firstname);
				request.addProperty("lastname"	, lastname);
				request.addProperty("email"		, mail);
				request.addProperty("tel"		, tel);
				request.addProperty("address"	, address);
				request.addProperty("cp"		, cp);
				request.addProperty("city"		, city);
				request.addProperty("codlan"	,UserSession.getInstance().getCodlan());

				logger.d("<<<<< ProfileServiceTask.doInBackground... invokeMethod "+METHOD_NAME+"...");
				response = new SoapWS().invokeMethodPrimitive(request,URL,METHOD_NAME);
				logger.d("<<<<< ProfileServiceTask.doInBackground... invokeMethod "+METHOD_NAME+" - done");

			} catch (SoapFault e) {
				logger.e("<<<< ProfileServiceTask.doInBackground - SoapFault",e);
				// Only the fault string is kept, so the alert shows the server's message.
				throwable = new Exception(e.faultstring);	    	
			} catch (Throwable e) {
				logger.e("<<<< ProfileServiceTask.doInBackground - ERROR",e);
				throwable = e;
			}

			// The outcome is passed to onPostExecute through the fields, not the return value.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			killProgressDialog();

			try{

				// Three outcomes: null means an error, an empty string means the server refused,
				// anything else means success.
				if(response == null){

					// A null response with no recorded error is turned into an exception so the
					// outer catch reports it.
					if(throwable==null)
						throw new Exception("Communication Error.");
					else
						AlertManager.show(ProfileActivity.this, getString(R.string.msg_warning), throwable.getMessage());

				}else if("".equals(response.toString())){
					
					AlertManager.show(ProfileActivity.this, "Connexion...", "Erreur d'inscription !");

				}else{
					
					logger.d("<<<<< ProfileServiceTask.onPostExecute... ID_USER   = '"+response+"'");

					// Local storage errors are only logged; the session update, toast and finish
					// below still happen.
					ProjectDBManager dbm = new ProjectDBManager(ProfileActivity.this);
					try{

						dbm.open();

						ContentValues values = new ContentValues();	
						values.put("PWD", encryptedPwd);
						values.put("FIRSTNAME", firstname);
						values.put("LASTNAME", lastname);
						values.put("EMAIL", mail);
						values.put("TEL", tel);
						values.put("ADDRESS", address);
						values.put("CP", cp);
						values.put("CITY", city);
						dbm.update("USER_INFO", values, "");
						
					}catch(Throwable e){
						logger.e("<<<< ToolsActivity.onPostExecute - ERROR",e);
					}finally{
						// Runs in finally so the database is closed even when open or update
						// throws.
						dbm.close();
					}
					
					// The session is updated so other screens see the new values; the password is
					// not stored in the session.
					UserSession.getInstance().setFirstname(firstname);
					UserSession.getInstance().setLastname(lastname);
					UserSession.getInstance().setEMAIL(mail);
					UserSession.getInstance().setTEL(tel);
					UserSession.getInstance().setADDRESS(address);
					UserSession.getInstance().setCP(cp);
					UserSession.getInstance().setCITY(city);
					
					ToastManager toast = new ToastManager();
					toast.showSuccessToast(ProfileActivity.this, R.string.msg_form_ok_update);
					finish();
				}

			}catch(Exception e){
				logger.e("<<<< ProfileServiceTask.onPostExecute - ERROR",e);
				AlertManager.show(ProfileActivity.this, getString(R.string.lbl_msg_error), e.getMessage());
			}

		}
	}

}
