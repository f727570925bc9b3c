/*
 * Holds a selectable list of label/value pairs in which the selected value names the list or
 * detail form to show beneath it. loadMainList fills vMainList from one of three sources: the rows
 * of the inherited table when fields are defined, an LOV query over the list's tables when
 * LIST_LABEL and LIST_VALUE are set, or the LIST_DATA children. getMasterList builds the instance,
 * either through a configured subclass or directly. getDetailObject(int) stores the index in
 * currentIndex, resolves the value at that index to a list or Detail, records its id in the
 * session, links it to this master's ID and loads it. When fields are defined, currentIndex must
 * point at the same entry in vMainList and in the table rows.
 */
package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.FieldDB;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.action.DetailServlet;
import org.project.trunks.xml.XmlObject;

/***************************** MasterList.java ***************************************
 * 
 * A list whose selected entry gives the detail object to display.
 * Attributes of this object :
 * 		- MASTER_LIST_OBJECT (optional) resource name of the MasterList class to instantiate
 * 		- DETAIL_TITLE (optional) whether the detail has a title, true by default
 * Elements of the object :
 * 		<LIST_TITLE>
 * 		<LIST_LABEL>
 * 		<LIST_VALUE>
 * 		<LIST_DATA LABEL="label1" VALUE="value1">	(used when the values are not read from the DB)
*******************************************************************************/

public class MasterList extends EditList
{
	
static Class masterListClass;
/**
 * The class is resolved by name once and cached in masterListClass, so the logger is keyed to
 * MasterList.
 */
private static Log log = LogFactory.getLog(masterListClass == null ?
		(masterListClass = classForName("org.project.trunks.webform.MasterList")) : masterListClass);
	
	protected List vMainList;
		
	protected FieldDB 	fieldForMainList;
	
	protected String	listTitle;
	protected String	listLabel;
	protected String	listValue;

	protected boolean	bDetailTitle;
	
	/**
	 * Index of the selected entry, shared by getId_detail and the master-row lookup in
	 * getDetailObject.
	 */
	protected int		currentIndex = 0;

	protected TRow tRow = new TRow();
	
//*****************************************************************************************
//
public MasterList()
{}

public MasterList(XmlObject xo,  HttpServletRequest request)
{
	super(xo, request);
}
//*****************************************************************************************
//
public void finalize() throws Throwable
{
	vMainList = null;
	fieldForMainList = null;
	listTitle = null;
	listLabel = null;
	listValue = null;
	tRow = null;
	super.finalize();
}
//*****************************************************************************************
//
public void initList(XmlObject xo,  HttpServletRequest request)
{
	try
	{
		super.initList(xo, request);
		
		// When the DETAIL_TITLE attribute is absent, the default passed here is true.
		bDetailTitle = StringUtilities.stringToBoolean(xo.getAttributeValue("DETAIL_TITLE"), true);
		listTitle = (String)xo.getChildValue("LIST_TITLE");			
		listLabel = (String)xo.getChildValue("LIST_LABEL");			
		listValue = (String)xo.getChildValue("LIST_VALUE");			

		// Must come after the three child values are read, because loadMainList builds its entries
		// from listLabel and listValue.
		loadMainList(xo);
	}
	catch (Exception e)
	{
		// Failures are not rethrown; the message is kept in errorMessage and the object is left
		// partly initialised.
		log.error(" MasterList - EXCEPTION : '" + e.getMessage() + "'");
		this.errorMessage = e.getMessage();
	}	
}
//*****************************************************************************************
//
public static MasterList getMasterList(XmlObject xo, HttpServletRequest request) throws Exception
{
	String			MASTER_LIST_OBJECT;
	MasterList		masterList;

	if (xo == null)
	{
		log.debug("<<< MasterList.getMasterList - object NOT found !");
		masterList = null;
	}
	else
	{
		MASTER_LIST_OBJECT = StringUtilities.getNString(xo.getAttributeValue("MASTER_LIST_OBJECT"));

		log.debug("<<< MasterList.getMasterList - MASTER_LIST_OBJECT = '"+MASTER_LIST_OBJECT+"'");
		// An empty attribute selects the plain constructor. Otherwise the name is looked up as a
		// data_object factory resource and cast, so it must name a MasterList subclass.
		if (!MASTER_LIST_OBJECT.equals("")){
			DataObjectFactory factory = new DataObjectFactory("data_object");
			masterList = (MasterList)factory.getResource(MASTER_LIST_OBJECT);
			// The factory instance is built without xo or the request, so initList has to be
			// called here to configure it.
			masterList.initList(xo, request);
		}else{
			masterList =  new MasterList(xo, request);
		}
	}
	return masterList;
}
//*****************************************************************************************
//
public String getValueOfFirstOfList()
{
	// Gives "" for a missing or empty list, so callers always get a string as the default
	// selection.
	if (vMainList == null || vMainList.size() == 0)
		return "";
	else
		return ((LabelValueBean)vMainList.get(0)).getValue();
}
//*****************************************************************************************
//
public String getId_detail()
{
	// Needs a non-null vMainList and a currentIndex within its bounds, otherwise the get call
	// throws; getDetailObject checks for emptiness before calling.
	return ((LabelValueBean)vMainList.get(currentIndex)).getValue();
}
//*****************************************************************************************
// The id of the selected detail is stored in the session
//
public StandardList getDetailObject(int idx,  HttpServletRequest request) throws Exception
{
	StandardList 	detail;
	
	String			id_detail;
	TRow			row_master;
	boolean			hasMasterRow;
	IGenericUserSession 	userSession;

	userSession = SessionManager.getInstance().getSession(request);
	// The previous id is removed first, so CURRENT_ID_WEBFORM is set again only when a detail is
	// actually found.
	request.getSession().removeAttribute("CURRENT_ID_WEBFORM");

	hasMasterRow = false;
	row_master = null;
	detail = null;
	id_detail = null;
	// Set before the lookups, so getId_detail and the master-row lookup both use the requested
	// index.
	currentIndex = idx;
	try
	{
		// With no fields, the value names a list that is fetched in edit mode. With fields, the
		// value names a Detail, and the matching table row is kept so it can supply foreign-key
		// values.
		if (getFieldCount() == 0)			// If LIST is from direct data, return object corresponding to the selection
		{
			if ((vMainList == null) || (vMainList.size() == 0))
				return null;
			id_detail = this.getId_detail();
			detail = getDetailObject(id_detail, true, request);
		}
		else if (getFieldCount() != 0){
			// If LIST is from DB, return object corresponding to the selection
			if ((vMainList == null) || (vMainList.size() == 0))
				return null;
			
			id_detail = this.getId_detail();
			
			detail = (StandardList)getDetailObject(id_detail, request);
			
			// The row index matches the vMainList index because loadMainList adds one entry per
			// table row, in row order.
			row_master = (TRow)(this.getTTable().getVRow().get(currentIndex));
			hasMasterRow = true;
		}
		
	}
	catch (Exception e)
	{
		log.error(" MasterList.getDetailObject - EXCEPTION : '" + e.getMessage() + "'");
		this.errorMessage = e.getMessage();
	}
	finally
	{
		// Runs even after an early return or an exception. If detail is still null, nothing is
		// pushed or loaded and null is returned.
		if (detail != null)
		{	
			request.getSession().setAttribute("CURRENT_ID_WEBFORM", id_detail);
			DetailServlet.pushDetail(detail, id_detail, request, userSession);
			
			// A cached detail keeps its existing timestamp unless that timestamp is empty. A
			// detail that is not cached always gets the current time in milliseconds.
			if (!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals("")) )
				detail.setCurrentTimestamp("" + new Date().getTime()); 
			try
			{
				// ID is this master's own identifier, recorded on the detail as its master.
				detail.setId_master(ID);		// Link Detail to Master List
				if (hasMasterRow)
				{
					// Only Detail instances are filtered by the selected master row, through the
					// where clause built from its foreign-key values.
					if (detail instanceof Detail)
						detail.setSupplWhereClause(((Detail)detail).setForeignKeyValue(row_master));
				}
				detail.loadFromDB();
				detail.setJspPage(jspPage);
			}
			catch (Exception e)
			{
				log.error(" MasterList.getDetailObject [detail.loadFromDB()] - EXCEPTION : '" + e.getMessage() + "'");
				// Load errors are stored on the detail instead of the master, and the detail is
				// still returned.
				detail.setErrorMessage(e.getMessage());
			}
		}
	}
	return detail;
}
//*****************************************************************************************
//
protected StandardList getDetailObject(String id_detail, boolean bEdit, HttpServletRequest request) throws Exception
{
	StandardList	detail;

	// A null result raises an exception naming list.xml. The caller catches it and copies the
	// message into errorMessage.
	detail = (StandardList)WebFormManager.getList(id_detail, bEdit, request);
	if (detail == null)
		throw new Exception("L'objet ['" + id_detail + "'] n'est pas defini dans " + "list.xml");
	else
		return detail;
}
//*****************************************************************************************
//
protected Detail getDetailObject(String id_detail, HttpServletRequest request) throws Exception
{
	Detail		detail;

	// Same contract as the list lookup, but the message refers to detail.xml.
	detail = WebFormManager.getDetail(id_detail, request);
	if (detail == null)
		throw new Exception("L'objet ['" + id_detail + "'] n'est pas defini dans " + "detail.xml");
	else
		return detail;
}
//*****************************************************************************************
// Load the list values into vMainList
// - from the rows of the list, from a LOV query on the list tables, or from LIST_DATA
//		
public void loadMainList(XmlObject xo)
{
	List				vVal;
	StringUtilities		util;
	
	try
	{
		log.debug("<<< MasterList.loadMainList ");
		// The list is reset on every call, so reloading never accumulates entries.
		vMainList = new ArrayList();
		
		util = new StringUtilities();
		
		if (getFieldCount() > 0)
		{
			log.debug("<<< MasterList.loadMainList - FROM DB");
			log.debug("<<< MasterList.loadMainList - isStartLoading ? " + startLoading);
			log.debug("<<< MasterList.loadMainList - getFieldCount : " + getFieldCount());
			// Rows are fetched only when startLoading is set; otherwise the table's current rows
			// are used, and there may be none.
			if (isStartLoading()){
				loadFromDB();
			}
			for (int i=0; i < getTTable().getVRow().size(); i++)
			{
				TRow aRow = (TRow)(getTTable().getVRow().get(i));
				// listLabel and listValue name fields of each row. The label goes through
				// getNString, while the value is taken as it is.
				LabelValueBean attr = new LabelValueBean(StringUtilities.getNString(aRow.getField(listLabel).getValue()), aRow.getField(listValue).getValue());
				vMainList.add(attr);
			}
		}
		else if ((ListUtil.getNList(getVTableName()).size() != 0) && !StringUtilities.getNString(listLabel).equals("") && !StringUtilities.getNString(listValue).equals(""))
		{
			log.debug("<<< MasterList.loadMainList - FROM DB");
			log.debug("<<< MasterList.loadMainList - isStartLoading ? " + startLoading);

			fieldForMainList = new FieldDB();
			fieldForMainList.setConnect_id(connect_id);
			String table = "";
			for (int i=0; i < getVTableName().size(); i++){
				if (i > 0)
					table += ", ";
				// Builds a FROM list, for example tables [A, B] with aliases [a, b] give "A a, B
				// b".
				table += getVTableName().get(i) + " " + getVTableAlias().get(i);
			};
			fieldForMainList.setTableName(table);
			fieldForMainList.setOptionValue(listValue);
			fieldForMainList.setOptionLabel(listLabel);
			fieldForMainList.setWhereClause(getWhereClause());
			fieldForMainList.setOrderByClause(getOrderByClause());
			// The list's parameters are copied so the LOV query can bind the same values that its
			// where clause refers to.
			fieldForMainList.getVFieldParam().addAll(vFieldParam);
			// When startLoading is false, vMainList stays empty until loadMainListFromDB is
			// called.
			if (isStartLoading()){
				loadMainListFromDB();
			}
		}
		else
		{
			log.debug("<<< MasterList.loadMainList - FROM <LIST_DATA");
			
			vVal = new ArrayList();
			
			vVal = (List)xo.getChildren("LIST_DATA");
			log.debug("<<< FieldHelper.initField - loadListVal - count - : " + vVal.size());
			XmlObject xoChild = null;
			for(int iVal = 0; iVal < vVal.size(); iVal++){
				xoChild = (XmlObject)vVal.get(iVal);
				// Entries keep the document order of the LIST_DATA elements.
				vMainList.add(new LabelValueBean(xoChild.getAttributeValue("LABEL"),xoChild.getAttributeValue("VALUE")));
			}
		}
		log.debug("<<< MasterList.loadMainList - vMainList.size = " + vMainList.size());
	}
	catch (Exception e)
	{
		log.error(" MasterList.loadListFromDB - EXCEPTION : '" + e.getMessage() + "'");
		this.errorMessage = e.getMessage();
	}
}
//*****************************************************************************************
// Fill vMainList with values from the list on DB !!
//
public void loadMainListFromDB() throws Exception
{
	log.debug("<<< MasterList.loadMainListFromDB - Begin");
	String language;
	// This method takes no request parameter, so it reads the current request from the
	// thread-local table and must run on a thread where it was stored.
	HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
	IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
	// Without a user session the language is empty.
	language = userSession == null ? "" : ((IGenericUserSession)userSession).getLanguage();
	
	WebFormDBManager dbm = new WebFormDBManager(connect_id, language, ID, userSession);
	// Replaces vMainList entirely with the LOV result built from fieldForMainList, so loadMainList
	// must have configured that field first.
	vMainList = dbm.loadValuesForLOV(fieldForMainList);
	log.debug("<<< MasterList.loadMainListFromDB - vMainList.size = " + vMainList.size());
	log.debug("<<< MasterList.loadMainListFromDB - End");
}
//*****************************************************************************************
//
public int getCurrentIndex()
{
	return currentIndex;
}
//*****************************************************************************************
//
public void setCurrentIndex(int currentIndex)
{
	this.currentIndex = currentIndex;
}
//*****************************************************************************************
//
public String getListLabel()
{
	return listLabel;
}
//*****************************************************************************************
//
public void setListLabel(String listLabel)
{
	this.listLabel = listLabel;
}
//*****************************************************************************************
//
public String getListTitle()
{
	return listTitle;
}
//*****************************************************************************************
//
public void setListTitle(String listTitle)
{
	this.listTitle = listTitle;
}
//*****************************************************************************************
//
public String getListValue()
{
	return listValue;
}
//*****************************************************************************************
//
public void setListValue(String listValue)
{
	this.listValue = listValue;
}
//*****************************************************************************************
//
public List getVMainList()
{
	return vMainList;
}
//*****************************************************************************************
//
public void setVMainList(List vMainList)
{
	this.vMainList = vMainList;
}
//*****************************************************************************************
//
public boolean hasDetailTitle()
{
	return bDetailTitle;
}
//*****************************************************************************************
//
public void setDetailTitle(boolean bDetailTitle)
{
	this.bDetailTitle = bDetailTitle;
}

/**
 * Turns the checked ClassNotFoundException into an Error, so the method can be used in static
 * field initialisers.
 */
static Class classForName(String x0)
{
	try
	{
		return Class.forName(x0);
	}catch(ClassNotFoundException x1)
	{
		throw new NoClassDefFoundError(x1.getMessage());
	}
}
}
