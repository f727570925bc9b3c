/*
 * Converts ksoap2 SoapObject responses into SimpleList and SimpleForm objects and calls the remote
 * list web method. The namespace and endpoint are read once in the static initializer and shared
 * by every request. getProperty reads one named primitive child and falls back to an empty string,
 * and both converters use getListSimpleField to turn "listFields" children into SimpleField
 * objects. loadSimpleList builds the request from the current user session and hands the response
 * conversion to SoapWS.
 */
package org.project.trunks.mobile.ksoap;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleForm;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.mobile.webservices.SoapWS;
import org.project.trunks.utilities.StringUtilities;

public class WsUtilities {
	
	static TLogger logger = new TLogger (WsUtilities.class);


	protected static String NAMESPACE = null;

	protected static String URL = null;

	static {
		NAMESPACE = ApplicationProperties.getProperty("WS_WEBFORM_NAMESPACE");
		// Built once when the class loads, so a later change to SoapWS's default URL is not seen
		// here unless URL itself is reassigned.
		URL = SoapWS.getWS_DEFAULT_URL() + "WSWebForm?WSDL";
	}


	

	
	/**
	 * Get a property
	 * 
	 * @param so
	 *            a SoapObject
	 * @param name
	 *            the property to get
	 * @return a String
	 */
	public static String getProperty (SoapObject so, String name) {
		String s = "";
		try {
			// The Throwable catch turns a failed lookup or a value that is not a SoapPrimitive
			// into the empty string set above, so callers never get an exception from here.
			s = StringUtilities.getNString (((SoapPrimitive) so.getProperty(name)).toString());
		} catch (Throwable e) {
		}
		return s;
	}

	/**
	 * @param so
	 *            a SoapObject
	 * @return a filled SimpleList
	 */
	public static SimpleList soapObjectToSimpleList (SoapObject so) {
		logger.v("<<<< WsUtilities.soapObjectToSimpleList - start...");

		List<SimpleRow> rows = new ArrayList<SimpleRow>();

		SimpleList list = new SimpleList();
		Object oProp;
		List<SimpleField> listFields = null;
		// These five header values are read by name, and the loop below skips the same five names.
		list.setId(getProperty(so, "id"));
		list.setLabel(getProperty(so, "label"));
		list.setHash(getProperty(so, "hash"));
		list.setMasterFieldId(getProperty(so, "masterFieldId"));
		list.setErrorMessage(getProperty(so, "errorMessage"));

		for (int i = 0; i < so.getPropertyCount(); i++) {
			oProp = so.getProperty(i);
			PropertyInfo pi = new PropertyInfo();
			so.getPropertyInfo(i, pi);
			// Only nested SoapObject children that are not header properties become rows.
			// Primitive children are skipped whatever their name.
			if (! (oProp instanceof SoapPrimitive) && (!pi.getName().equals("id")) && (!pi.getName().equals("label")) && (!pi.getName().equals("hash")) && (!pi.getName().equals("masterFieldId")) && (!pi.getName().equals("errorMessage"))) {
				if (oProp instanceof SoapObject) {
					SoapObject soR = (SoapObject) oProp;
					// A child named "baseRow" becomes the list's template row, and if several
					// appear the last one wins. Any other SoapObject child is added as a data row
					// in response order.
					if (pi.getName().equals("baseRow")) {
						listFields = getListSimpleField(soR);
						list.setBaseRow(new SimpleRow(listFields));
					} else {
						listFields = getListSimpleField(soR);
						rows.add(new SimpleRow(listFields));
					}
				}
			}
		}
		list.setRows(rows);
		logger.v("<<<< WsUtilities.soapObjectToSimpleList - end");

		return list;
	}

	/**
	 * Scans the children of soR and keeps only those named "listFields", in order, so other
	 * children are ignored. Each such child is cast to SoapObject. Its attributes go through
	 * getProperty, so a missing attribute becomes "", and the four flags are parsed with
	 * stringToBoolean.
	 */
	protected static List<SimpleField> getListSimpleField (SoapObject soR) {
		List<SimpleField> listFields = new ArrayList<SimpleField>();
		for (int j = 0; j < soR.getPropertyCount(); j++) {
			PropertyInfo pi = new PropertyInfo();
			soR.getPropertyInfo(j, pi);
			if (pi.getName().equals("listFields")) {
				SoapObject soF = (SoapObject) soR.getProperty(j);
				SimpleField sf = new SimpleField(getProperty(soF, "id"), getProperty(soF, "value"), getProperty(soF, "label"), getProperty(soF, "fieldkind"), getProperty(soF, "fieldtype"));
				sf.setWidth(getProperty(soF, "width"));
				sf.setMandatory(StringUtilities.stringToBoolean(getProperty(soF, "mandatory")));
				sf.setPrimaryKey(StringUtilities.stringToBoolean(getProperty(soF, "primaryKey")));
				sf.setVisible(StringUtilities.stringToBoolean(getProperty(soF, "visible")));
				sf.setSynchro(StringUtilities.stringToBoolean(getProperty(soF, "synchro")));
				listFields.add(sf);
			}
		}
		return listFields;
	}

	/**
	 * Get a SimpleForm from a SoapObject
	 * 
	 * @param so
	 * @return a filled SimpleForm
	 */
	public static SimpleForm soapObjectToSimpleForm (SoapObject so) {
		List<SimpleRow> rows = new ArrayList<SimpleRow>();
		SimpleForm form = new SimpleForm();
		SimpleRow row = new SimpleRow();

		// An empty response still yields a form, with default values and an empty SimpleRow.
		if (so.getPropertyCount() > 0) {
			form.setId(getProperty(so, "id"));
			form.setLabel(getProperty(so, "label"));
			form.setLoadSuccess(StringUtilities.stringToBoolean(getProperty(so, "loadSuccess")));

			SoapObject so1 = (SoapObject) so.getProperty("row");
			List<SimpleField> listFields = getListSimpleField(so1);

			// The array has one slot and only the first primary-key field is recorded. For
			// example, fields [name, id(pk), code(pk)] give {"id"}, and with no primary key the
			// slot stays null.
			String[] pkFields = new String[1];
			for (int k = 0; k < listFields.size(); k++) {
				if (listFields.get(k).isPrimaryKey()) {
					pkFields[0] = listFields.get(k).getId();
					break;
				}
			}
			form.setPk_fields(pkFields);
			row = new SimpleRow(listFields);

		}
		form.setRow(row);

		return form;
	}
	
	/**
	 * method to load List with all items in table with given id_list
	 * 
	 * @param ID_LIST
	 * @return SimpleList
	 * @throws Throwable
	 */
	public static SimpleList loadSimpleList(String ID_LIST) throws Throwable {
		// Sends id_list, id_user and login without a namespace, then a "params" object filled by
		// the session's custom parameters. The result of invokeMethodForObject is cast to
		// SimpleList.
		logger.d("<<<<  WsUtilities.loadSimpleList(" + ID_LIST + ")...");
		SoapWS sws = new SoapWS();
		String METHOD_NAME = "getList_zippedAndBase64encoded";

		SoapObject request = null;
		request = new SoapObject(NAMESPACE, METHOD_NAME);
		sws.addParam("id_list", ID_LIST, request, SoapWS._NO_NAMESPACE);
		sws.addParam("id_user", MobileUserSessionManager.getUserSession().getId_user(), request, SoapWS._NO_NAMESPACE);
		sws.addParam("login", MobileUserSessionManager.getUserSession().getLogin(), request, SoapWS._NO_NAMESPACE);

		SimpleRow params = new SimpleRow();
		MobileUserSessionManager.getUserSession().addCustomParams(params);
		request.addSoapObject(params.toSoapObject("params"));

		SimpleList list = (SimpleList) sws.invokeMethodForObject(request, URL, METHOD_NAME);
		// Reading getRows() here assumes the web call returned a list object.
		logger.d("<<<< WsUtilities.loadSimpleList(" + ID_LIST + ") - list.size = " + list.getRows().size());

		return list;
	}

}
