package org.project.trunks.webform;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.manager.ISpringResourceManager;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

public class Detail extends EditList {

	static Class	detailClass;
	/**
	 * Looks the class up once and keeps it in detailClass, so the logger is bound to Detail; a
	 * wrong name fails class loading with NoClassDefFoundError.
	 */
	private static Log	log	= LogFactory.getLog((detailClass == null) ? (detailClass = classForName("org.project.trunks.webform.Detail")) : detailClass);

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Condition where to JION détails with table master
	 */
	protected String	whereClauseFK;

	/**
	 * Line of master table that contain all fields detail FK
	 */	
	protected TRow	rowMaster;

	/**
	 * Web form master
	 */
	protected WebForm webFormMaster;

	/**
	 * Specify is details are read write or read only
	 */
	protected boolean  bDetailRW;
	
	/**
	 * Constructor for Detail
	 * @param xo XmlObject which contains informations about table
	 * @param request HttpServletRequest
	 */
	public Detail(XmlObject xo, HttpServletRequest request) {
		this();
		initList(xo,request);
	}

	/**
	 * Constructor for Detail
	 */
	public Detail() {
		super();
	}


	/*
	 * (non-Javadoc)
	 * @see org.project.trunks.webform.EditList#finalize()
	 */
	@Override
	public void finalize() throws Throwable {
		whereClauseFK = null;
		rowMaster = null;
		webFormMaster = null;
		super.finalize();
	}

	/*
	 * (non-Javadoc)
	 * @see org.project.trunks.webform.EditList#initList(org.project.trunks.xml.XmlObject, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void initList(XmlObject xo, HttpServletRequest request) {
		// Resets the FK state before super.initList, so a reused instance does not carry a
		// previous master's clause or row.
		whereClauseFK = "";
		rowMaster = null;

		// This detail list must be included
		bIncluded = StringUtilities.stringToBoolean( xo.getAttributeValue("INCLUDED"), false);

		// Detail read write
		bDetailRW = StringUtilities.stringToBoolean( xo.getAttributeValue("DETAIL_RW"), true);

		// initialise this EditList
		super.initList(xo,request);
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.project.trunks.webform.StandardList#initExtendedListSuite(org.project.trunks.xml.XmlObject, org.project.trunks.webform.StandardList, javax.servlet.http.HttpServletRequest)
	 */
	@Override
	public void initExtendedListSuite(XmlObject xo, StandardList parentList, HttpServletRequest request) throws Exception {
		log.debug("<<< Detail.initExtendedListSuite...");

		// The parent list is set up first. INCLUDED and DETAIL_RW are then read again, and when an
		// attribute is absent the parent's value is used instead of the plain defaults.
		super.initExtendedListSuite(xo, parentList, request);

		// This detail list must be included
		bIncluded = StringUtilities.stringToBoolean( xo.getAttributeValue("INCLUDED"), ((Detail)parentList).isIncluded());

		// Detail read write
		bDetailRW = StringUtilities.stringToBoolean( xo.getAttributeValue("DETAIL_RW"), ((Detail)parentList).isDetailRW());
	}

	/**
	 * Return new Detail retrieved from detail object in xml data file
	 * @param xo Detail XmlObject
	 * @param request HttpServletRequest
	 * @return Detail
	 * @throws Exception
	 */
	public static Detail getDetail(XmlObject xo, HttpServletRequest request) throws Exception {
		
		Detail detail;

		if(xo == null) {
			log.debug("<<< Detail.getDetail - object NOT found !");
			detail = null;
		} else {
			// Get object name
			String dataObjectName = StringUtilities.getNString(xo.getAttributeValue("DETAIL_OBJECT"));
			log.debug("<<< Detail.getDetail - DETAIL_OBJECT = '" + dataObjectName + "'");

			if(!dataObjectName.equals("")) {
				// The factory resource must be a Detail or the cast fails. initList is called
				// explicitly because the factory gives an uninitialised object.
				detail = (Detail)(new DataObjectFactory("data_object")).getResource(dataObjectName);
				detail.initList(xo, request);
			} else {
				// Get spring object name
				String springObjectName = StringUtilities.getNString(xo.getAttributeValue("SPRING_OBJECT"));
				log.debug("<<< Detail.getDetail - SPRING_OBJECT = '" + springObjectName + "'");
				if(!springObjectName.equals("")) {
					// Retrieve spring resource manager
					String className = Properties.getProperty("managerFactory","SPRING_RESOURCE_MANAGER");
					// Without SPRING_OBJECT and DETAIL_OBJECT a plain Detail is built instead;
					// this check applies only to the Spring path.
					if( StringUtilities.getNString(className).equals("") )
					throw new Exception("Detail.getDetail - Spring resource manager is not defined");

					// The configured manager class needs a public no-argument constructor.
					ISpringResourceManager spr = (ISpringResourceManager)Class.forName( className).getConstructor().newInstance();

					detail = (Detail)spr.getResource(springObjectName);
						detail.initList(xo, request);
				} else {
					detail = new Detail(xo, request);
				}
			}
		}
		return detail;
	}

	/**
	 * Return Hashtable of detail linked to xm object detais
	 * @param detailIds List of details ID
	 * @param request HttpServletRequest
	 * @return Hashtable of details keyed by detail ID
	 * @throws Exception
	 */	
	static public Hashtable loadDetails(List detailIds, HttpServletRequest request) throws Exception {
		
		try {
			IGenericUserSession userSession = SessionManager.getInstance().getSession( request);

			Hashtable hs = new Hashtable();
	
			log.debug("<<<<< Detail.loadDetails");
	
			//
			// for each details
			for( int i=0; i<detailIds.size(); i++ ) {
				String detailId = (String)detailIds.get(i);
	
				Detail detail = null;
	
				// DETAIL FROM USER CACHE
				if( userSession != null ) {
					// The user cache key without context is "DETAIL_<id>_<userPK>". It is only
					// tried when a user session exists.
					detail = (Detail)WebFormManager.getHmWebFormCache().get("DETAIL_" + detailId + "_" + userSession.getUserCacheWebFormPK());
				}
	
				if( detail != null ) {
					// DETAIL FROM USER CACHE WITHOUT CACHE CONTEXT
					log.debug("<<< Detail.loadDetails - DETAIL["+detailId+"] - FROM CACHE (USER)");
					hs.put(detailId, detail);
					continue;
				}
	
				// CACHE CONTEXT
				for( int k=0; userSession != null && k<WebFormManager.getVCacheContext().size(); k++ ) {
					String context = (String)WebFormManager.getVCacheContext().get(k);
	
					// Custom parameter to calculate context value
					String valContext = (String)userSession.getHsCustomParams().get(context);
	
					// DETAIL FROM CACHE WITH CACHE CONTEXT
					detail = (Detail)WebFormManager.getHmWebFormCache().get("DETAIL_" + detailId + "_" + valContext);
					// The key holds only the context value, so the stored detail's own cache
					// context must also equal this context name before it is accepted.
					if( detail != null && context.equals(detail.getCacheContext()) ) {
						log.debug("<<< Detail.loadDetails - DETAIL["+detailId+"] - FROM CACHE - CONTEXT["+ detail.getCacheContext() +"] = '" + valContext + "'");
						break;
					}
	
					// DETAIL FROM CACHE FOR USER WITH CACHE CONTEXT
					detail = (Detail)WebFormManager.getHmWebFormCache().get("DETAIL_" + detailId + "_" + userSession.getUserCacheWebFormPK() + "_" + valContext );
					if( detail != null && context.equals(detail.getCacheContext())) {
						log.debug("<<< Detail.loadDetails - DETAIL["+detailId+"] - FROM USER CACHE - CONTEXT["+ detail.getCacheContext() +"] = '" + valContext + "'");
						break;
					}
					// Cleared so a detail fetched under a non-matching context is not kept when
					// the loop ends without a match.
					detail = null;
				}
	
				// This is the last step: the plain "DETAIL_<id>" key, then a new build from the
				// XML when nothing is cached.
				if( detail == null ) {
	
					// DETAIL FROM CACHE
					detail = (Detail)WebFormManager.getHmWebFormCache().get("DETAIL_" + detailId);
	
					if( detail != null ) {
						log.debug("<<< Detail.loadDetails - DETAIL["+detailId+"] - FROM CACHE");
	
					} else {
	
						//
						// retrieve list from xml file
						XmlObject xo = WebFormManager.getDetailXmlObject(detailId, request );
	
						// Get DataObject name
						String detailObject = StringUtilities.getNString(xo.getAttributeValue("DETAIL_OBJECT"));
						log.debug("<<< Detail.loadDetails - DETAIL["+xo.getID()+"] - DETAIL_OBJECT = '" + detailObject + "'");
	
						if( ! detailObject.equals("") ) {
							detail = (Detail)(new DataObjectFactory("data_object")).getResource(detailObject);
							detail.initList(xo, request);
	
						} else {
							detail = new Detail(xo, request);
						}
	
						// CACHE NO CTX
						String contexte = "";
	
						// CACHE CONTEXT FOR USER CACHE
						if( userSession!= null && ! StringUtilities.getNString(detail.getCacheContext()).equals("") ) {
	
							// The context name is registered once, so later lookups in the context
							// loop above try it for every detail.
							if( ! WebFormManager.getVCacheContext().contains(detail.getCacheContext()) )
								WebFormManager.getVCacheContext().add(detail.getCacheContext());
	
							// Custom parameter to calculate context value
							String valContext = (String)userSession.getHsCustomParams().get(detail.getCacheContext());
							// The context value becomes a key suffix: a context value of "FR" for
							// detail "X" stores it under "DETAIL_X_FR", or "DETAIL_X_<userPK>_FR"
							// in the user cache.
							contexte = "_" + valContext;
						}
	
						// A detail may go into the shared cache, the user cache, both or neither,
						// and the same instance is stored under each key.
						if( detail.isInCache() )
							WebFormManager.getHmWebFormCache().put("DETAIL_" + detailId + contexte, detail);
	
						if( userSession != null && detail.isInUserCache() )
							WebFormManager.getHmWebFormCache().put("DETAIL_" + detailId + "_" + userSession.getUserCacheWebFormPK() + contexte, detail);
	
					}
				}
	
				hs.put(detailId, detail);
			}
	
			return hs;
			
		} catch( Exception e ) {
			log.error("<<<<< Detail.loadDetails - EXCEPTION : " + e.getMessage(), e);
			// The original exception is only logged; the caller gets a new Exception carrying just
			// its message, prefixed with the method name.
			throw new Exception("Detail.loadDetails : " + e.getMessage() );
		}
	}


	/**
	 * Initialise all data needed for detail
	 * @param tRowForm TRow
	 * @throws Exception
	 */
	public void initDetailForTRowForm(TRow tRowForm) throws Exception {
		
		rowMaster = tRowForm;
		
		//
		// init FK values
		whereClauseFK = setForeignKeyValue(tRowForm);

		//
		// init field param value
		initDetailFieldParam(tRowForm);

		//
		// actualiser la structure des fields
		retrieveFields(tRowForm);

	}
	
	/**
	 * Retrieve data from database and load itself, without a given connection
	 * @param tRowForm TRow
	 * @return boolean
	 * @throws Exception
	 */
	public boolean loadFromDB( TRow tRowForm ) throws Exception {
		return loadFromDB( tRowForm, null);
	}

	/**
	 * Retrieve data from database and load itself
	 * @param tRowForm TRow
	 * @param conn Connection
	 * @return boolean
	 * @throws Exception
	 */
	public boolean loadFromDB( TRow tRowForm, Connection conn ) throws Exception {

		log.debug("<<<<< Detail.loadFromDB - ID = '" + ID + "'");
		try {
			initDetailForTRowForm(tRowForm);
			
			//
			// charger les données
			loadFromDB(conn);
			
			return true;
		} catch( Exception e ) {
			log.error("<<<<< Detail.loadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
			// errorMessage is set before the exception is thrown, so the list keeps the failure
			// text either way.
			throw new GeneralException("Detail.loadFromDB ["+ID+"]", e.getMessage() );
		}
	}
	
	/**
	 * Reload data from database and the list of values of SELECT fields
	 * @param bKeepAscendingState boolean
	 * @param conn Connection
	 */
	public void reloadFromDB(boolean bKeepAscendingState, Connection conn) {

		log.debug("<<<<< Detail.reloadFromDB - ID = '" + ID + "'");
		try {
			//
			// charger les données
			loadFromDB(bKeepAscendingState, conn);

			//
			// reload list of values
			reloadListOfValuesForSELECTField();
			
		} catch( Exception e ) {
			log.error("<<<<< Detail.reloadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
		}
	}

	/**
	 * Initialise la valeur de(s) FKey(s) et retourne la partie de la clause WHERE relative à la FK
	 * @param tRowForm TRow
	 * @return String where condition
	 * @throws Exception
	 */
	protected String setForeignKeyValue(TRow tRowForm) throws Exception {
		String whereClause = "";
		
		//
		// setup setting FK fiels
		List vFkFields = tTable.getBaseRow().getFkFields();
		for( int i=0; i<vFkFields.size(); i++) {
			Field aFkField = (Field)vFkFields.get(i);
		
			Field aTRowFormField = tRowForm.getField( aFkField.getID() );
			if( aTRowFormField == null )
				log.debug("<<<< Detail.setForeignKeyValue - FK field("+aFkField.getID()+") is not present in tRowForm !");
			else {
				// set field value
				aFkField.setValue( aTRowFormField.getValue() );
				// Value, initial value and default value are all set to the master value, so the
				// FK field starts at the master key whichever of the three is read.
				aFkField.setInitialValue( aTRowFormField.getValue() );
				aFkField.setDefaultValue( aTRowFormField.getValue() );
				
				// set TTable value
				tTable.setRowsFieldValue( aFkField.getID(), aTRowFormField.getValue() );
				
				// One "AND name = ? " is added per FK field found in tRowForm, in getFkFields
				// order; for FK fields A and B this gives "AND A = ? AND B = ? ". FK fields
				// missing from tRowForm add no placeholder.
				whereClause += "AND " + aFkField.getName() + " = ? ";
			}
		}
		return whereClause;
	}
	
	/**
	 * Initialise les valeurs de(s) champ(s) parametre(s) 
	 * @param tRowForm TRow
	 * @throws Exception
	 */
	protected void initDetailFieldParam(TRow tRowForm) throws Exception {

		//
		// retrieve userSession
		HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
		// The request comes from the thread-local table, so this only works on a thread where that
		// table holds "request".
		IGenericUserSession userSession = SessionManager.getInstance().getSession( request );

		//
		// setup setting param fields
		updateFieldValue( vFieldParam, userSession );
		for( int i=0; i<vFieldParam.size(); i++ ) {
			Field fieldParam = (Field)vFieldParam.get(i);
			
			// An empty ID marks a system parameter whose value comes from updateFieldValue, not
			// from the master row.
			if( fieldParam.getID().equals("") )
				log.debug("<<<<< Detail.initDetailFieldParam - Param system value : '" + fieldParam.getValue() + "'");
			else {
				Field aTRowFormField = tRowForm.getField( fieldParam.getID() );
				if( aTRowFormField == null )
					log.debug("<<<< Detail.initDetailFieldParam - Field("+ fieldParam.getID() +") is not present in tRowForm !");
				else {
					fieldParam.setValue( aTRowFormField.getValue() );
					// The type is copied along with the value so the parameter keeps the master
					// field's type.
					fieldParam.setType( aTRowFormField.getType() );
				}
			}
		}
	}
	
	/**
	 * Treatment before detail processing, does nothing by default
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @throws Exception
	 */
	public void preDetailTreatment(HttpServletRequest request, HttpServletResponse response) throws Exception {
	}

	/*
	 * GETTER AND SETTER FOR FIELDS
	 */

	/**
	 * Returns the whereClause.
	 * @return String
	 */
	public String getWhereClauseFK() {
		return whereClauseFK;
	}

	/**
	 * Sets the whereClause.
	 * @param whereClauseFK The whereClause to set
	 */
	public void setWhereClauseFK(String whereClauseFK) {
		this.whereClauseFK = whereClauseFK;
	}

	/**
	 * Returns the rowMaster.
	 * @return TRow
	 */
	public TRow getRowMaster() {
		return rowMaster;
	}

	/**
	 * Sets the rowMaster.
	 * @param rowMster The rowMaster to set
	 */
	public void setRowMaster(TRow rowMster) {
		this.rowMaster = rowMster;
	}
	
	/**
	 * Returns the webFormMaster.
	 * @return WebForm
	 */
	public WebForm getWebFormMaster() {
		return webFormMaster;
	}

	/**
	 * Sets the webFormMaster.
	 * @param webFormMaster The WebForm to set
	 */
	public void setWebFormMaster(WebForm webFormMaster) {
		this.webFormMaster = webFormMaster;
	}

	/**
	 * Returns whether details are read write
	 * @return boolean
	 */
	public boolean isDetailRW() {
		return bDetailRW;
	}

	/**
	 * Sets whether details are read write
	 * @param bDetailRW boolean
	 */
	public void setDetailRW(boolean bDetailRW) {
		this.bDetailRW = bDetailRW;
	}

	/*
	 * (non-Javadoc)
	 * @see org.project.trunks.webform.StandardList#getOtherWhereClause()
	 */
	@Override
	public String getOtherWhereClause() {
		// The FK condition is the only extra WHERE part this list adds.
		return whereClauseFK;
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.project.trunks.webform.StandardList#getAllFieldParameters()
	 */
	@Override
	public List getAllFieldParameters() {
		List vAllParam = new ArrayList();
		vAllParam.addAll(vFieldParam);
		// Parameters are gathered in this order: field params, then FK fields, then search params.
		// Changing the order changes the position each value takes in the returned list.
		vAllParam.addAll(tTable.getBaseRow().getFkFields());
		vAllParam.addAll(vSearchFieldParam);
		return vAllParam;
	}

	/*
	 * (non-Javadoc)
	 * @see org.project.trunks.webform.StandardList#getListObject()
	 */
	@Override
	public StandardList getListObject() {
		// Subclasses that need copies of their own type must override this.
		return new Detail();
	}

	@Override
	public StandardList makeCopy() throws Exception {
		// Only the FK clause and the read-write flag are copied here. rowMaster and webFormMaster
		// stay null on the copy until set again.
		Detail d = (Detail)makeCopy(getListObject());
		d.setWhereClauseFK(getWhereClauseFK());
		d.setDetailRW(isDetailRW());
		return d;
	}

}
