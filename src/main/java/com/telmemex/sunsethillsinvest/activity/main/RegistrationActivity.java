/*
 * Collects a new user's details, validates them and registers the account through a SOAP call. It
 * also serves as the base of the profile screen, which reuses its protected views, string fields
 * and view binding. onCreate calls onCreateCustom, which sets the layout and binds the views
 * through referencesComponents. A valid click copies the form into the string fields and starts
 * RegistrationServiceTask, which encrypts the password and invokes "register".
 * updateAfterChangeLocale relabels the form and checks the exact runtime class to tell the
 * registration screen apart from a subclass.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.ui.UIManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.ui.ToastManager;
import org.project.trunks.mobile.webservices.SoapWS;

public class RegistrationActivity extends GenericActivity implements View.OnClickListener{

	static  TLogger			logger    	 = new TLogger(RegistrationActivity.class);

	/**
	 * Protected so the subclass can read and prefill the same widgets after calling
	 * referencesComponents.
	 */
	protected TextView txt_username 	= null; 
	protected EditText txt_firstname 	= null; 
	protected EditText txt_lastname 	= null; 
	protected EditText txt_mail 		= null; 
	protected EditText txt_tel 			= null; 
	protected EditText txt_address 		= null; 
	protected EditText txt_cp 			= null; 
	protected EditText txt_city			= null; 
	protected EditText txt_password1  	= null; 
	protected EditText txt_password2  	= null; 
	protected CheckBox cbCGU	 	  	= null; 
	protected Button btn_valid	 	  	= null; 

	/**
	 * Package-private state written by onClick on the UI thread before the task starts and read by
	 * the inner task; the subclass writes the same fields.
	 */
	String login	 		= null;	
	String firstname 		= null;
	String lastname 		= null;
	String mail 			= null;
	String tel 				= null;
	String address 			= null;
	String cp 				= null;
	String city 			= null;
	String pwd1 			= null;

	/* --------------------- BACK TO FRONT -----------------------*/

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Exceptions from super.onCreate or the layout setup end up in an alert rather than
	    // propagating out of onCreate.
	    try{

			super.onCreate(savedInstanceState);

			// Dispatches to the subclass override when one exists.
			onCreateCustom(savedInstanceState);

	    }catch(Throwable e){
			logger.e("<<<< RegistrationActivity.onCreate - ERROR",e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	public void onCreateCustom(Bundle savedInstanceState) {

		setContentView(R.layout.registration_activity);
		logger.v("<<<<< RegistrationActivity.onCreate.....");
		
		//Progress dialog
		progressDialogTitle = getString(R.string.msg_progress_dialog_title);
		progressDialogMessage = getString(R.string.msg_progress_msg_registration);
		
		// Runs after setContentView so the views exist to be found.
		referencesComponents();
	}
	/**
	 * Set references of components 
	 */
	protected void referencesComponents() {
		
		// Each cast requires the matching widget type in the layout; a mismatch or a missing id
		// fails here or at setOnClickListener and is caught by onCreate.
		txt_username = (TextView) findViewById(R.id.et_user);
		txt_firstname = (EditText) findViewById(R.id.et_firstname);
		txt_lastname = (EditText) findViewById(R.id.et_lastname);
		txt_mail = (EditText) findViewById(R.id.et_mail);
		txt_tel = (EditText) findViewById(R.id.et_tel);
		txt_address = (EditText) findViewById(R.id.et_address);
		txt_cp = (EditText) findViewById(R.id.et_cp);
		txt_city = (EditText) findViewById(R.id.et_city);
		txt_password1 = (EditText) findViewById(R.id.et_mdp1);
		txt_password2 = (EditText) findViewById(R.id.et_mdp2);
		cbCGU	      = (CheckBox) findViewById(R.id.cbCGU);
		btn_valid = (Button) findViewById(R.id.btn_valider);
		
		// The activity is the listener, so a subclass that overrides onClick gets this same button
		// wired to its own save logic.
		btn_valid.setOnClickListener(this);
		UIManager.setTypeface(this, btn_valid);
	}



	/* --------------------- METHOD -----------------------*/

	/**
	 * Validates the form and registers the user
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Checks stop at the first failure, in this order: login, last name, first name, mail,
		// passwords, then address, postal code and city; phone is optional.
		try{
			logger.d("<<<<< RegistrationActivity.onClick...");

			if(txt_username.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_login));

			}else if(txt_lastname.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_lastname));

			}else if(txt_firstname.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_firstname));

			}else if( txt_mail.getText().toString().equals("") || checkMail(txt_mail.getText().toString())){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_mail));
				
			}else if(txt_password1.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_pwd));

			}else if(txt_password2.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_pwd));

			}else if(!txt_password1.getText().toString().equals(txt_password2.getText().toString())){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.login_msg_error_no_same_pwd));

			}else if(txt_address.getText().toString().equals("") || txt_cp.getText().toString().equals("") || txt_city.getText().toString().equals("")){
				AlertManager.show(this, getString(R.string.lbl_msg_error), getString(R.string.registr_msg_error_address));

			}else{

				// The dialog is dismissed in onPostExecute once the call finishes.
				mProgressDialog = ProgressDialog.show(this,progressDialogTitle, progressDialogMessage, true);
				
				// Login comes from the form here, unlike the profile save, which uses the session.
				login = txt_username.getText().toString();
				firstname = txt_firstname.getText().toString();
				lastname = txt_lastname.getText().toString();
				mail = txt_mail.getText().toString();
				tel = txt_tel.getText().toString();
				address = txt_address.getText().toString();
				cp = txt_cp.getText().toString();
				city = txt_city.getText().toString();

				pwd1 = txt_password1.getText().toString();
				
				// One task per click, as an AsyncTask can run only once.
				RegistrationServiceTask registTask = new RegistrationServiceTask();
				registTask.execute();
			}
			
		}catch(Throwable e){
			logger.e("<<<< RegistrationActivity.onClick - ERROR",e);
			AlertManager.show(this, getString(R.string.msg_error_occurred), e.getMessage());
		}
	}

	/**
	 * Check the mail against the pattern; returns true when it does not match
	 * @param mail
	 * @return
	 */
	private boolean checkMail(String mail) {
		// The domain needs no dot, so "a@b" matches and yields false; a space or an empty segment
		// such as "a..b@c" yields true.
		Pattern p  = Pattern.compile("^[_a-z0-9+-]+(\\.[_a-z0-9+-]+)*@[a-z0-9-]+(\\.[a-z0-9-]+)*$", Pattern.CASE_INSENSITIVE);
		Matcher m  = p.matcher(mail);
		boolean b  = m.matches();
		boolean b2 = true;
		if(!b){	
			logger.e("<<<< RegistrationActivity.checkMail - TRUE - mail : "+mail);
			b2 = true;
		}else{
			logger.e("<<<< RegistrationActivity.checkMail - FALSE - mail : "+mail);
			b2 = false;
		}

		return b2;

	}

	/**
	 * Creates a pdf folder on external storage and a cgu.pdf file inside it, downloads the terms
	 * into that file, then asks the system to display it as a PDF.
	 */
	public void openCGU(View v){
		try{
			String extStorageDirectory = Environment.getExternalStorageDirectory().toString();
			File folder = new File(extStorageDirectory, "pdf");
			// The results of mkdir and createNewFile are ignored, so an existing folder or file is
			// reused as the download target.
			folder.mkdir();
			File file = new File(folder, "cgu.pdf");
			file.createNewFile();

			// The document URL is the web app base from SoapWS with "_doc/CGU.pdf" appended.
			UIManager.downloadFile(SoapWS.getWEB_APP_URL()+"_doc/CGU.pdf", file);

			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(file);
			intent.setDataAndType(uri, "application/pdf");
			// If no installed app handles application/pdf, startActivity throws and the catch
			// shows the error.
			startActivity(intent);

		}catch(Exception e){
			logger.e("<<<< RegistrationServiceTask.openCGU - ERROR",e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}

	/* --------------------- MAIN METHOD -----------------------*/
	
	
	/**
	 * Update this activity on change locale
	 */
	@Override
	public void updateAfterChangeLocale(){

		// The parent relabels first; this method then sets the form's own texts.
		super.updateAfterChangeLocale();

		// An exact class match, not instanceof, so the subclass takes the else branch: its button
		// reads "save", and the login hint and terms text are left unchanged.
		if(this.getClass()==RegistrationActivity.class){
			
			txt_username.setHint(getString(R.string.registr_lbl_login));

			TextView tv = (TextView) findViewById(R.id.tv_cgu);
			tv.setText(getString(R.string.registr_lbl_cgu));
			btn_valid.setText(getString(R.string.registr_lbl_register));
			
		}else{
			btn_valid.setText(getString(R.string.btn_save));
		}
		
		
		txt_password1.setHint(getString(R.string.registr_lbl_pwd));
		txt_password2.setHint(getString(R.string.registr_lbl_conf_pwd));
		txt_lastname.setHint(getString(R.string.registr_lbl_lastname));
		txt_firstname.setHint(getString(R.string.registr_lbl_firstname));
		txt_mail.setHint(getString(R.string.registr_lbl_mail));
		txt_tel.setHint(getString(R.string.registr_lbl_tel));
		txt_address.setHint(getString(R.string.registr_lbl_address));
		txt_cp.setHint(getString(R.string.registr_lbl_cp));
		txt_city.setHint(getString(R.string.registr_lbl_city));
		
		// For both classes, the progress texts after a locale change use the login message string
		// in place of the one set in onCreateCustom.
		setProgressDialogTitle(getString(R.string.msg_progress_dialog_title));
		setProgressDialogMessage(getString(R.string.msg_progress_msg_login));
		
	}

	/*---------------------- SERVICE TASK ---------------------*/

	private class RegistrationServiceTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Fields filled in the background and read in onPostExecute, which AsyncTask runs after
		 * doInBackground returns.
		 */
		String encryptedPwd = null;
		SoapPrimitive response	 	 = null;	
		Throwable  throwable			  	 = null;
		
		@Override
		protected Void doInBackground(Void... params) {

			logger.d("<<<<< RegistrationServiceTask.doInBackground... - call WS...");

			try {

				// Encryption runs on the background thread with the rest of the call.
				encryptedPwd	= CryptoManager.encryptAES(pwd1);

				logger.d("<<<<< RegistrationServiceTask.doInBackground... password encrypted");

				// The service address is the session's base URL plus "WSProject?WSDL", with the
				// namespace taken from the application properties.
				final String METHOD_NAME = "register";		
				final String NAMESPACE = ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");
				final String URL= UserSession.getInstance().getWebappURLServices() +"WSProject?WSDL";

				// Create SOAP request
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

				// Propriétés
				request.addProperty("login"		,login);
				request.addProperty("pwd"		,encryptedPwd);
				request.addProperty("firstname", firstname);
				request.addProperty("lastname"	, lastname);
				request.addProperty("email"		, mail);
				request.addProperty("tel"		, tel);
				request.addProperty("address"	, address);
				request.addProperty("cp"		, cp);
				request.addProperty("city"		, city);
				request.addProperty("codlan"	,UserSession.getInstance().getCodlan());

				logger.d("<<<<< RegistrationServiceTask.doInBackground... invokeMethod "+METHOD_NAME+"...");
				// The reply is a primitive, read in onPostExecute as the new user id.
				response = new SoapWS().invokeMethodPrimitive(request,URL,METHOD_NAME);
				logger.d("<<<<< RegistrationServiceTask.doInBackground... invokeMethod "+METHOD_NAME+" - done");

			} catch (SoapFault e) {
				logger.e("<<<< RegistrationServiceTask.doInBackground - SoapFault",e);
				// Only the fault string is kept, so the alert shows the server's text.
				throwable = new Exception(e.faultstring);	    	
			} catch (Throwable e) {
				logger.e("<<<< RegistrationServiceTask.doInBackground - ERROR",e);
				throwable = e;
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void result) {

			// Dismissed first so the dialog is gone on every path below.
			killProgressDialog();

			try{

				if(response == null){

					// A null reply with no recorded error is thrown and reported by the outer
					// catch.
					if(throwable==null)
						throw new Exception("Communication Error.");
					else
						AlertManager.show(RegistrationActivity.this, getString(R.string.msg_warning), throwable.getMessage());

				}else if("".equals(response.toString())){
					
					// An empty reply string is treated as a failed registration.
					AlertManager.show(RegistrationActivity.this, "Connexion...", "Erreur d'inscription !");

				}else{

					// Resets the session singleton once registration succeeds.
					UserSession.getInstance().resetInstance();
					logger.d("<<<<< RegistrationServiceTask.onPostExecute... ID_USER   = '"+response+"'");

					ToastManager toast = new ToastManager();
					toast.showSuccessToast(RegistrationActivity.this, R.string.registr_msg_welcome);
					// Closes the form and returns to the previous screen.
					finish();
				}

			}catch(Exception e){
				logger.e("<<<< RegistrationServiceTask.onPostExecute - ERROR",e);
				AlertManager.show(RegistrationActivity.this, getString(R.string.lbl_msg_error), e.getMessage());
			}

		}
	}

}
