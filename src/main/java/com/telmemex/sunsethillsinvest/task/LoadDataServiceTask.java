/*
 * Runs a two-stage refresh of local data from a SOAP web service for one form id. The outer task
 * can show a waiting dialog, and it can push pending data through DataManager.sendData in the
 * background. InnerTask starts only if that stage throws nothing. InnerTask sends the form id, the
 * login, the session's custom parameters and the hash values stored in the local database. Back on
 * the UI thread it writes each returned list into the database and records its hash, then calls
 * the listener and opens the dispatch activity. Both flags are read in the background stage, so
 * their setters must be called before execute.
 */
package com.telmemex.sunsethillsinvest.task;

import android.content.Intent;
import android.os.AsyncTask;

import com.telmemex.sunsethillsinvest.R;
import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.manager.DataManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.ui.AlertManager;
import org.project.trunks.mobile.util.ICallbackListener;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;

/**
 * <h2>LoadDataServiceTask</h2>
 * </br> This class call the LoadData_ServiceTask - Inner Class
 */

public class LoadDataServiceTask extends AsyncTask<Void, Void, Void>
{
	static TLogger logger = new TLogger(LoadDataServiceTask.class);

	GenericActivity activity;
	// idCForm explicit autant que possible la provenance
	String idCFormToLoad = null;

	Class classToDispatch = null;
	ICallbackListener callbackListener;
	/**
	 * Holds an error caught in the background stage so that onPostExecute, on the UI thread, can
	 * report it; it stays null when the send stage succeeds.
	 */
	Throwable throwable = null;

	/**
	 * When false, the send stage is skipped and only the download in InnerTask runs.
	 */
	boolean bDoSendData = true;
	boolean bDisplayWaitingDialog = true;

	/**
	 * <h2>LoadDataServiceTask</h2>
	 * </br>
	 * 
	 * @param activity
	 *            : Activity to treat
	 * @param idCFormToLoad
	 *            : Form name to treat
	 * @param classToDispatch
	 *            : Class of dispatch
	 * @param callbackListener
	 *            : listener
	 */
	public LoadDataServiceTask(GenericActivity activity, String idCFormToLoad, Class classToDispatch, ICallbackListener callbackListener)
	{
		this.activity = activity;
		this.idCFormToLoad = idCFormToLoad;
		this.classToDispatch = classToDispatch;
		this.callbackListener = callbackListener;
	}

	@Override
	protected Void doInBackground(Void... task_params)
	{
		try
		{
			if(bDisplayWaitingDialog)
				UserSession.getInstance().showProgressDialogWaiting(activity);
			{
				if(bDoSendData)
				{
					String rc = new DataManager().sendData(activity);
					logger.d("<<<< LoadDataServiceTask.doInBackground - rc : " + rc);
				} else
					logger.d("<<<< LoadDataServiceTask.doInBackground - no need to call sendData");
			}
		} catch(Throwable e)
		{
			// Catching Throwable here stops the task from failing, so onPostExecute still runs and
			// shows the error.
			throwable = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// On failure the chain stops here. The message is shown and the dialog removed, and
		// InnerTask never starts, so neither the callback nor the dispatch happens.
		if(throwable != null)
		{
			logger.e("<<<< LoadDataServiceTask.onPostExecute - ERROR", throwable);
			AlertManager.show(activity, activity.getString(R.string.lbl_msg_error), throwable.getMessage());
			activity.killProgressDialog();
		} else
		{
			InnerTask dataTask = new InnerTask();
			dataTask.execute();
		}
	}

	/**
	 * <h2>doSendData</h2>
	 * </br> Get Send Data Value
	 * 
	 * @return data to send
	 */
	public boolean doSendData()
	{
		return bDoSendData;
	}

	/**
	 * <h2>setDoSendData</h2>
	 * </br> Set send Data value
	 * 
	 * @param bDoSendData
	 *            : data to send
	 */
	public void setDoSendData(boolean bDoSendData)
	{
		this.bDoSendData = bDoSendData;
	}

	/**
	 * <h2>isDisplayWaitingDialog</h2>
	 * </br> Get Display Waiting Dialog Value
	 * 
	 * @return display Waiting Dialog
	 */
	public boolean isDisplayWaitingDialog()
	{
		return bDisplayWaitingDialog;
	}

	/**
	 * <h2>setDisplayWaitingDialog</h2>
	 * </br> Set Display Waiting Dialog value
	 * 
	 * @param bDisplayWaitingDialog
	 *            : display Waiting Dialog
	 */
	public void setDisplayWaitingDialog(boolean bDisplayWaitingDialog)
	{
		this.bDisplayWaitingDialog = bDisplayWaitingDialog;
	}

	/**
	 * <h2>InnerTask</h2>
	 * </br> InnerTask extends AsyncTask<Void, Void, Void>
	 */
	private class InnerTask extends AsyncTask<Void, Void, Void>
	{
		/**
		 * Set only when the service call returns. It stays null on any failure, and onPostExecute
		 * treats null as a connection error.
		 */
		ArrayList<SimpleList> response = null;
		Throwable throwable = null;

		@Override
		protected Void doInBackground(Void... taskParams)
		{
			ProjectDBManager dbm = new ProjectDBManager(activity);
			logger.i("<<<< InnerTask.doInBackground...");
			try
			{
				// Creating SOAP request
				String METHOD_NAME = "loadCompleteForm_zippedAndBase64encodedList";
				String NAMESPACE_WS = ApplicationProperties.getProperty("WS_WEBFORM_NAMESPACE");
				String URL_WS = UserSession.getInstance().getWebappURLServices() + "WSWebForm?Wsdl";

				SoapObject request = new SoapObject(NAMESPACE_WS, METHOD_NAME);
				request.addProperty("idCForm", idCFormToLoad);
				request.addProperty("login", UserSession.getInstance().getLogin());

				// Carries the session's custom parameters, followed by one field for each stored
				// hash entry, and is serialised as the params child of the request.
				SimpleRow params = new SimpleRow();
				UserSession.getInstance().addCustomParams(params);

				dbm.open(false);
				List<SimpleField> vHashDataInformation = dbm.getHashDataInformation();
				for(SimpleField field : vHashDataInformation)
				{
					params.getListFields().add(field);
					logger.d("<<<< InnerTask.doInBackground - Hash data information : " + field.toString());
				}

				request.addSoapObject(params.toSoapObject("params"));

				@SuppressWarnings("unchecked")
				ArrayList<SimpleList> tmp = (ArrayList<SimpleList>) new SoapWS().invokeMethodForObject(request, URL_WS, METHOD_NAME);
				response = tmp;

			} catch(Throwable e)
			{
				logger.e("<<<< InnerTask.doInBackground - ERROR", e);
				throwable = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			ProjectDBManager dbm = new ProjectDBManager(activity);
			try
			{
				if(response == null)
					throw new Exception("Please check you connection.");
				int nbList = response.size();
				logger.d("<<<< InnerTask.onPostExecute - Nb REF to treat : " + nbList);
				for(int k = 0; k < nbList; k++)
				{
					SimpleList list = response.get(k);
					logger.d("<<<< InnerTask.onPostExecute - ref(" + k + ") [loadREF][" + list.getId() + "][" + list.getMobile_table()
					        + "] list.count = " + list.getRows().size() + " / list.hash = " + list.getHash() + " ["
					        + list.getMobile_deleteWhereClause() + "] - " + list.getErrorMessage());

					// A list that carries an error message is skipped entirely: its table is left
					// untouched and its stored hash is not updated.
					if(StringUtilities.getNString(list.getErrorMessage()).equals(""))
					{
						String deleteWhereClause = list.getMobile_deleteWhereClause();
						String MAX_ID = UserSession.getInstance().getMAX_ID();
						// ARTICLES_M may be loaded only in part, so when MAX_ID is set the delete
						// is limited to lower ids. With a server clause of X = 1 and MAX_ID 500,
						// the clause becomes "X = 1 AND  ID_ART < 500"; with an empty clause it is
						// just " ID_ART < 500".
						if(list.getId().equals("ARTICLES_M") && !MAX_ID.equals(""))
						{
							if(!deleteWhereClause.equals(""))
								deleteWhereClause += " AND ";
							deleteWhereClause += " ID_ART < " + MAX_ID;
						}

						dbm.synchroList(list, deleteWhereClause);
						// Because ARTICLES_M may be partial, its hash is not stored, and the value
						// held for it stays as it was before this load.
						if(!list.getId().equals("ARTICLES_M")) // Partialy load --- do not enregistrer hash
							                                   // value
							dbm.setHashDataInformation(list.getId(), list.getHash());
					}
				}
				// For C_DATA, an empty MAX_ID together with no returned lists clears the whole
				// ARTICLE table, using an empty where clause.
				if(idCFormToLoad.equals("C_DATA"))
					if(UserSession.getInstance().getMAX_ID().equals("") && nbList == 0)
					{
						// Suppression complète des articles sans condition
						dbm.delete("ARTICLE", "");
					}
				// The listener runs before the dispatch activity starts. Both happen only after
				// every list was processed without an exception.
				if(callbackListener != null)
				{
					callbackListener.callback(null);
				}
				if(classToDispatch != null)
				{

					Intent intent = new Intent(activity, classToDispatch);
					activity.startActivityForResult(intent, 0);
				}

			} catch(Throwable e)
			{
				logger.e("<<<< InnerTask.onPostExecute - ERROR", e);
				AlertManager.show(activity, activity.getString(R.string.lbl_msg_error), e.getMessage());
			} finally
			{
				// The database and the waiting dialog are released on both the success path and
				// the error path.
				if(dbm != null)
					dbm.close();
				activity.killProgressDialog();
			}
		}
	}
}
