/*
 * Keeps the local database in step with SOAP web services through one shared instance. sendData
 * uploads each local table whose DATA_TO_SEND_STATUS row is 'R' through mergeData. getData
 * downloads referential lists in two steps, getData_request and then getData_response, and writes
 * them locally. Both methods share the isWorking flag, so while one of them runs, any call to
 * either returns "OK" at once and does nothing. checkConnection, checkUpdate and getCurrentTime
 * are single service calls whose URL is built from the session's service base address.
 */
package com.telmemex.sunsethillsinvest.manager;

import android.content.Context;

import com.telmemex.sunsethillsinvest.connection.ProjectDBManager;
import com.telmemex.sunsethillsinvest.user.UserSession;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.activity.GenericActivity;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;

/**
 * (DataManager Model file)
 */
public class DataManager {

	/** instance du logger pour log */
	static TLogger logger = new TLogger(DataManager.class);

	/** Object du singleton */
	static DataManager _instance = null;

	/** flag to not have 2 sync at same time */
	boolean isWorking = false;

	/**
	 * getInstance
	 */
	public static DataManager getInstance() {
		// Created on the first call and returned unchanged by every later call.
		if (_instance == null)
			_instance = new DataManager();
		return _instance;
	}

	/** verificación de conexión del servidor */
	public boolean checkConnection() throws Throwable {
		String METHOD_NAME = "checkConnection";
		String NAMESPACE = ApplicationProperties.getProperty("WS_WEBFORM_NAMESPACE");
		String URL = UserSession.getInstance().getWebappURLServices() + "WSWebForm?WSDL";

		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		SoapPrimitive response = null;
		// Makes up to three attempts. When a call throws, the loop waits 15000 ms before the next
		// try, and on the third failure it marks the session disconnected and rethrows. A null
		// reply retries at once with no pause. For example, a failure, then a 15 s pause, then a
		// non-null reply ends the loop and the session is marked connected.
		int nbTry = 1;
		int nbMaxTry = 3;
		for (int i = nbTry; i <= nbMaxTry; i++) {
			try {
				response = new SoapWS().invokeMethodPrimitive(request, URL, METHOD_NAME);
				if (response != null) {
					break;
				}
			} catch (Throwable ex) {
				logger.w("<<<<< DataManager.checkConnection(call ws) [" + i + "/" + nbMaxTry + "] - ERROR = '" + ex.getMessage());
				if (i == nbMaxTry) {
					MobileUserSessionManager.getUserSession().setConnected(false);
					throw ex;
				} else {
					Thread.sleep(15000L);
				}
			}
		}

		// Null is left here only when all three attempts returned null without throwing; the
		// session is then marked disconnected and an Exception with no message is raised. The
		// method never returns false: it returns true or throws.
		if (response == null) {
			MobileUserSessionManager.getUserSession().setConnected(false);
			throw new Exception();
		} else {
			logger.d("<<<<< DataManager.checkConnection... result  = '" + response.toString() + "'");
			MobileUserSessionManager.getUserSession().setConnected(true);
		}
		return true;
	}

	/**
	 * sendData [mergeData]
	 */
	public String sendData(Context context) throws Throwable {
		// Contrôle d'exploitation
		synchronized (this) {
			// The flag is checked and set under the instance lock, so only one sendData or getData
			// goes ahead. This early return sits before the try, so it does not clear the flag
			// that the running call still holds.
			if (isWorking)
				return "OK";
			isWorking = true;
		}

		ProjectDBManager dbm = new ProjectDBManager(context);

		String s = "OK";
		try {
			String NAMESPACE_WSWebForm = ApplicationProperties.getProperty("WS_WEBFORM_NAMESPACE");
			String URL_WSWebForm = UserSession.getInstance().getWebappURLServices() + "WSWebForm?WSDL";

			dbm.open();

			// INFORMATION UTILISATEUR...
			String login = "";
			String pwd = "";
			String id = "";
			// Credentials come from the first USER_INFO row only. With no row, login and password
			// stay empty strings and are still sent.
			ArrayList<HashMap<String, String>> arrayDataUser = dbm.selectData("USER_INFO", new String[] { "LOGIN", "PWD", "ID_USER" }, "");
			if (arrayDataUser.size() >= 1) {
				login = arrayDataUser.get(0).get("LOGIN");
				pwd = arrayDataUser.get(0).get("PWD");
				id = arrayDataUser.get(0).get("ID_USER");
			}

			// Only table names with STATUS 'R' are picked; an empty result is just logged and the
			// method returns "OK".
			ArrayList<HashMap<String, String>> arrayDataToSend;
			// Synchronize this block in order to avoid conflict with [gestCheckData]
			synchronized (this) {
				// Select all data to send
				arrayDataToSend = dbm.selectData("DATA_TO_SEND_STATUS", new String[] { "TABLE_NAME" }, " STATUS = 'R'");
			}
			// Empty => nothing to send
			if (arrayDataToSend.size() == 0) {
				logger.d("<<<< DataManager.sendData - nothing to send");
			}
			// Send all data
			for (HashMap<String, String> hsDataToSend : arrayDataToSend) {
				String TABLE_NAME = hsDataToSend.get("TABLE_NAME");
				logger.w("<<<< DataManager.sendData - Send data from [" + TABLE_NAME + "]...");

				// Synchronize this block in order to avoid conflict with [gestCheckData]
				synchronized (this) {
					// Each table has its own try, so a failing table sets the result to "KO" while
					// the loop goes on with the next one. For each table, every row whose
					// SYNC_STATUS is set goes out in one mergeData call with the stored login and
					// password.
					try {
						// on recupere les données
						SimpleList list = dbm.getSimpleListFromDB(TABLE_NAME, " SYNC_STATUS is not null");

						// on prépare l'appel SOAP
						String METHOD_NAME = "mergeData";
						SoapObject request = new SoapObject(NAMESPACE_WSWebForm, METHOD_NAME);
						request.addProperty("login", login);
						request.addProperty("pwd", pwd);
						SoapObject soList = list.toSoapObject("simpleList");
						request.addSoapObject(soList);

						// on invoque le WS
						SoapPrimitive response = new SoapWS().invokeMethodPrimitive(request, URL_WSWebForm, METHOD_NAME);
						// on lit le résultat
						if (response == null) {
							throw new Exception("Response [mergeData] is null");
						} else {
							String sResponse = StringUtilities.getNString(response.toString());
							logger.d("<<<< DataManager.sendData[" + TABLE_NAME + "] - sResponse = " + sResponse);
							// A table is marked 'Y' only after a non-null reply, so a failed table
							// keeps 'R' and is picked again by the next sendData.
							dbm.updateDataToSendStatus(TABLE_NAME, "Y");

							// Favourites sent => delete them locally
							if (TABLE_NAME.equals("USER_ART_FAV")) {
								// Once the service has answered, USER_ART_FAV is deleted locally
								// through a delete with no where clause.
								dbm.delete("USER_ART_FAV", null);
							}
						}

					} catch (Throwable e) {
						logger.e("<<<< DataManager.sendData[" + TABLE_NAME + "] - ERROR", e);
						s = "KO";
					}
				}
			}

		} catch (ConnectException e) {
			// Every mergeData call has its own catch for Throwable, so a ConnectException from it
			// gives "KO". This branch only receives one raised outside that block, such as from
			// the steps before the loop.
			logger.e("<<<< DataManager.sendData - ERROR :" + e.getMessage());
			return "NO_CONNECTION";
		} catch (Throwable e) {
			logger.e("<<<< DataManager.sendData - ERROR", e);
			throw e;
		} finally {
			// The flag is cleared on every exit, including the "NO_CONNECTION" return and rethrown
			// errors, so later calls are not blocked.
			isWorking = false;
			if (dbm != null)
				dbm.close();
		}
		// "OK" when every selected table was sent or none was selected; "KO" when at least one
		// table failed.
		return s;
	}

	/**
	 * getData [loadREF]
	 */
	public String getData(Context context, UserSession userSession, StringBuffer sbErrorMessage) throws Throwable {
		// Contrôle d'exploitation
		synchronized (this) {
			// Same guard as in sendData. Because isWorking is shared, a download never starts
			// while an upload runs, and an upload never starts during a download.
			if (isWorking)
				return "OK";
			isWorking = true;
		}

		ProjectDBManager dbm = new ProjectDBManager(context);
		try {
			// Nothing is written until the whole request step has returned. An exception from
			// either step is logged and rethrown after the flag is cleared.
			List<SimpleList> response = getData_request(context, userSession, sbErrorMessage);
			return getData_response(context, response, sbErrorMessage);
		} catch (Throwable e) {
			logger.e("<<<< DataManager.getData - ERROR", e);
			throw e;
		} finally {
			isWorking = false;
			if (dbm != null)
				dbm.close();
		}
	}

	public List<SimpleList> getData_request(Context context, UserSession userSession, StringBuffer sbErrorMessage) throws Throwable {
		ProjectDBManager dbm = new ProjectDBManager(context);

		List<SimpleList> response;
		try {
			ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");

			dbm.open(false);
			// Load referential optionnal
			if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty("LOAD_REF"), true)) {
				// Constants
				String METHOD_NAME = "loadREF_zippedAndBase64encodedList";
				String NAMESPACE = ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");
				String URL = UserSession.getInstance().getWebappURLServices() + "WSProject?WSDL";

				// request
				SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
				request.addProperty("login", userSession.getLogin());
				request.addProperty("pwd", userSession.getPwd());
				logger.d("<<<< DataManager.getData_request - login = " + userSession.getLogin());
				// params carries, in this order, the session's custom parameters, the local
				// reference version fields and the stored hash fields, which tells the service the
				// local state of each referential.
				SimpleRow params = new SimpleRow();
				// Object customParams
				userSession.addCustomParams(params);
				// NUMVER_REF list => concat all field names in orderFieldsNameList
				List<SimpleField> vRefVersion = dbm.getRefVersion();
				for (SimpleField field : vRefVersion) {
					params.getListFields().add(field);
				}
				// check if HASHCODE (data information) of importer file changes
				List<SimpleField> vHashDataInformation = dbm.getHashDataInformation();
				for (SimpleField field : vHashDataInformation) {
					params.getListFields().add(field);
					logger.d("<<<< DataManager.getData_request - Hash data information : " + field.toString());
				}
				// request invoke ws method
				request.addSoapObject(params.toSoapObject("params"));
				// The reply is cast to a list of SimpleList without a check; getData_response
				// casts each element again.
				response = (List<SimpleList>) new SoapWS().invokeMethodForObject(request, URL, METHOD_NAME);
			} else {
				logger.w("<<<< DataManager.getData_request - Don't load referential");
				response = new ArrayList<SimpleList>();
			}
		} catch (Throwable e) {
			logger.e("<<<< DataManager.getData_request - ERROR", e);
			throw e;
		} finally {
			if (dbm != null) {
				dbm.close();
			}
		}

		return response;
	}

	public String getData_response(Context context, List<SimpleList> response, StringBuffer sbErrorMessage) throws Throwable {
		ProjectDBManager dbm = new ProjectDBManager(context);
		String rcFinal = "OK";
		try {
			// A null reply fails the whole step, while an empty list simply returns "OK".
			if (response == null) {
				throw new Exception("Response loadREF is null");
			}
			int nbList = response.size();
			logger.d("<<<< DataManager.getData_response - Nb REF to treat : " + nbList);
			for (int k = 0; k < nbList; k++) {
				SimpleList list = (SimpleList) response.get(k);
				logger.d("<<<< DataManager.getData_response - ref(" + k + ") [loadREF][" + list.getId() + "][" + list.getMobile_table() + "] list.count = " + list.getRows().size() + " / list.hash = "
						+ list.getHash()	+ " [" + list.getMobile_deleteWhereClause() + "] - " + list.getErrorMessage());
				// The referential is not loaded=> detect status to manage result of the update ref
				if (!StringUtilities.getNString(list.getErrorMessage()).equals("")) {
					sbErrorMessage.append(list.getErrorMessage() + "\n");
					rcFinal = "W";
				}
				// UPDATE NUMVER_REF => TBLNAM value is referential name
				else if (list.getId().equals("NUMVER_REF")) {
					// The NUMVER_REF list updates the version rows matched on TBLNAM, which holds
					// the referential name.
					dbm.updateList(list, "TBLNAM");
				}
				// Et on le sync en base
				else {
					// Quotes in the id are doubled before it goes into the SQL literal, so O'X
					// becomes 'O''X'.
					String data_status = dbm.selectSingleValue("SELECT STATUS FROM DATA_TO_SEND_STATUS WHERE TABLE_NAME = '" + list.getId().replace("'", "''") + "'");
					// DATA_STATUS = 'R' => UPDATE IS IGNORED
					if (StringUtilities.getNString(data_status).equals("R") && !StringUtilities.stringToBoolean(ApplicationProperties.getProperty("FORCE_RELOAD_REF"))) {
						logger.w("<<<< DataManager.getData_response - DATA STATUS of '" + list.getId() + "' is 'R' => don't update");
					}
					// Otherwise => UPDATE IS NOT IGNORED
					else {
						// synchroList receives the list with the delete clause sent by the
						// service. The new hash is stored only after that call returns without
						// error, so the next getData_request reports it.
						dbm.synchroList(list, list.getMobile_deleteWhereClause());
						// Update HASHCODE for data information
						dbm.setHashDataInformation(list.getId(), list.getHash());
					}
				}
			}
		} catch (Throwable e) {
			logger.e("<<<< DataManager.getData_response - ERROR", e);
			throw e;
		} finally {
			if (dbm != null)
				dbm.close();
		}

		// "OK" when every list was written or skipped; "W" when at least one carried an error
		// message.
		return rcFinal;
	}

	/** verifica la existencia de actualización */
	public String checkUpdate() throws Throwable {
		String METHOD_NAME = "checkUpdate";
		String NAMESPACE = ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");
		String URL = UserSession.getInstance().getWebappURLServices() + "WSProject?WSDL";

		// on prépare l'appel SOAP
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
		// on place la version locale
		int versionCode = 0;
		// Sends the installed app's versionCode from the package manager together with the
		// session's custom parameters, and returns the service's answer as a string. A null answer
		// throws "Communication Error.".
		versionCode = DefaultApplication.getContext().getPackageManager().getPackageInfo(DefaultApplication.getContext().getPackageName(), 0).versionCode;
		logger.d("<<<<< DataManager.checkUpdate... local version  = '" + versionCode + "'");
		request.addProperty("versionCode", versionCode);

		// Object customParams
		SimpleRow params = new SimpleRow();
		UserSession.getInstance().addCustomParams(params);
		request.addSoapObject(params.toSoapObject("params"));

		// on invoque le WS
		SoapPrimitive response = new SoapWS().invokeMethodPrimitive(request, URL, METHOD_NAME);

		// on lit le résultat
		if (response == null) {
			throw new Exception("Communication Error.");
		} else {
			String s = StringUtilities.getNString(response.toString());
			return s;
		}
	}

	/**
	 * Permet de récupérer l'heure courant du serveur
	 */
	public String getCurrentTime() throws Throwable {
		// The request carries no parameters. The server's time comes back in whatever string form
		// the service returns, and a null reply raises "Communication Error.".
		String METHOD_NAME = "getCurrentTime";
		String NAMESPACE = ApplicationProperties.getProperty("WS_DEFAULT_NAMESPACE");
		String URL = UserSession.getInstance().getWebappURLServices() + "WSProject?WSDL";

		// on prépare l'appel SOAP
		SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

		// on invoque le WS
		SoapPrimitive response = new SoapWS().invokeMethodPrimitive(request, URL, METHOD_NAME);

		// on lit le résultat
		if (response == null) {
			throw new Exception("Communication Error.");
		} else {
			String s = StringUtilities.getNString(response.toString());
			return s;
		}
	}

	public void setLastSyncDate(GenericActivity activity) throws Throwable {
	}

}
