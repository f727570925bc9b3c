/*
 * Menu screen whose button calls a SOAP web service in the background and reports the reply in an
 * alert. A click opens the session's waiting dialog and starts WsTask. doInBackground builds a
 * test1 request with login and pwd parameters and stores either the primitive response or the
 * error in the task's fields. onPostExecute, back on the UI thread, calls killProgressDialog and
 * shows whichever result it got. onActivityResult also closes the waiting dialog and refreshes the
 * action bar title when a child screen returns.
 */
package com.telmemex.sunsethillsinvest.activity.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.activity.parent.ProjectActivity;
import com.telmemex.sunsethillsinvest.manager.ProjectActivityManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.webservices.SoapWS;

public class MenuActivity extends ProjectActivity {

	static TLogger logger = new TLogger(MenuActivity.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.menu_activity);
			logger.i("<<<< MenuActivity.onCreate...");




			Button btn = (Button) findViewById(R.id.menu_btn_ws1);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The dialog is opened before execute so it covers the whole call;
						// onPostExecute calls killProgressDialog before showing any result.
						UserSession.getInstance().showProgressDialogWaiting(MenuActivity.this);
						WsTask asyncTask = new WsTask();
						asyncTask.execute();
					} catch (Throwable e) {
						logger.e("<<<< MenuActivity [CLASSEMENT].onClick - ERROR",e);
						AlertManager.show(MenuActivity.this, getString(R.string.lbl_msg_error), e.getMessage());
					}
				}
			});
		} catch (Throwable e) {
			logger.e("<<<< MenuActivity.onCreate - ERROR",e);
			AlertManager.show(this, getString(R.string.lbl_msg_error), e.getMessage());
		}
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		logger.d("<<<< MenuActivity.onActivityResult...");
		super.onActivityResult(requestCode, resultCode, data);
		UserSession.getInstance().killProgressDialogWaiting(this);
		// The title refresh goes through the project-specific manager, reached by casting the
		// generic one.
		ProjectActivityManager activityManager = (ProjectActivityManager)this.getActivityManager();
		activityManager.gestActionBarTitle();
	}

	// ACTIONS ///////////////////////////////////////
	@Override
	public void openURL(View v) {
		logger.w("<<<<< MenuActivity.openURL...");
		v.getId();
	}




	// WEBSERVICES ///////////////////////////////
	/**
	 * AsyncTask - asynchronous call to SOAP WS
	 *
	 */
	private class WsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Results handed from doInBackground to onPostExecute; when both stay null the call
		 * returned nothing and a generic communication error is reported.
		 */
		SoapPrimitive response = null;
		Throwable throwable = null;

		@Override
		protected Void doInBackground(Void... taskParams) {
			logger.i("<<<< WsTask.doInBackground...");
			UserSession userSession = UserSession.getInstance();

			//Call WS
			logger.d("<<<<< WsTask.doInBackground... - call WS...");

			try {
				String METHOD_NAME = "test1";
				String NAMESPACE = ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");
				String URL = SoapWS.getWS_DEFAULT_URL()+"WSProject?WSDL";

				/*************************************************************************/
				//build request
				SoapWS sws = new SoapWS ();				
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				sws.addParam("login", userSession.getLogin(), request, NAMESPACE);
				sws.addParam("pwd", "xxx", request, NAMESPACE);

				//invoke WS
				logger.d("<<<<< Wsask.doInBackground... invokeMethod "+METHOD_NAME+"...");
				response = sws.invokeMethodPrimitive (request, URL, METHOD_NAME);
				logger.d("<<<<< WsTask.doInBackground... invokeMethod "+METHOD_NAME+" - done");
			}
			catch (SoapFault e) {
				logger.e("<<<< WsTask.doInBackground - SoapFault",e);
				// Rewraps the SOAP fault as a plain Exception carrying only the fault string, so
				// the alert shows the server's message.
				throwable = new Exception(e.faultstring);
			} catch (Throwable e) {
				logger.e("<<<< WsTask.doInBackground - ERROR",e);
				throwable = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			killProgressDialog();
			try {
				if (response==null){
					
					// Throwing here routes to the catch below, which shows Communication Error
					// under the lbl_msg_error title instead of msg_error_occurred.
					if (throwable==null)
						throw new Exception("Communication Error.");
					AlertManager.show(MenuActivity.this, getString(R.string.msg_error_occurred), throwable.getMessage());
				}
				else {
					// An empty reply gets its own alert rather than an empty message box.
					if ("".equals(response.toString())) {
						AlertManager.show(MenuActivity.this, "WS...", "Aucune r\u00e9ponse !");
					}
					else {
						logger.d("<<<<< WsTask.onPostExecute... OK   = '"+response+"'");						
						AlertManager.show(MenuActivity.this, "WS - Response", response+"");
					}						
				}
			} catch (Exception e) {
				logger.e("<<<< WsTask.onPostExecute - ERROR",e);
				AlertManager.show(MenuActivity.this, getString(R.string.lbl_msg_error), e.getMessage());
			}
		}
	}



}
