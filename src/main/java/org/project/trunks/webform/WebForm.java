package org.project.trunks.webform;

import static org.project.trunks.utilities.StringUtilities.getEString;
import static org.project.trunks.utilities.StringUtilities.getNString;
import static org.project.trunks.utilities.StringUtilities.stringToBoolean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.SocketException;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.connection.DBManager;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Dictionnary;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldAttribute;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldHelper;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.data.RetrieveField;
import org.project.trunks.data.SearchField;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.exceptions.MessageUserException;
import org.project.trunks.fileupload.FileItem;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.Footer;
import org.project.trunks.generation.GenXml;
import org.project.trunks.generation.GenXmlNSDC;
import org.project.trunks.generation.Generation;
import org.project.trunks.generation.Report;
import org.project.trunks.generation.excel.GenExcel;
import org.project.trunks.generation.pdf.GenPdf;
import org.project.trunks.generation.rtf.GenRtf;
import org.project.trunks.navigation.IPage;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.XmlSelect;
import org.project.trunks.webform.action.DetailServlet;
import org.project.trunks.xml.XmlObject;

/**
 * This class must be infered to achieve a page of the application. It is useful for make a Form, a cForm, a tree...
 **/

public abstract class WebForm extends XmlSelect implements IPage, IWebForm{

	private static Log log = LogFactory.getLog(WebForm.class);
	/**
	 * Made of two section-sign characters; it is public and not final, so any code can reassign it
	 * for every form at once.
	 */
	public static String ID_SUFFIX_SEPARATOR = "\u00a7\u00a7";
	
	protected WebForm webFormOpener;
	protected TRow rowOpener;
	/**
	 * Defaults to the form itself until setManager puts another IWebForm in its place.
	 */
	protected IWebForm manager = this;
	protected String label;
	protected String subLabel;
	protected String id_master;
	protected String jspPage;
	protected String jspCustomButtons;
	protected String jspCustomButtonsOnCenter;
	protected String jspCustomButtonsOnRight;
	protected String jspCustomHiddenVariables;
	protected String jspCustomContext;
	protected String jspCustomContentLeft;
	protected String jspCustomContentRight;
	/**
	 * Read from DISPLAY_TITLE, which is true when the descriptor leaves it out; an extending form
	 * falls back to its parent's value.
	 */
	protected boolean bDisplayTitle;
	protected boolean bSearch = false;
	protected String errorMessage;
	protected String infoMessage;
	/**
	 * Column count of the criteria area; nothing in this class changes it from 2 except its
	 * setter.
	 */
	protected int nbColumnCriteria = 2;
	/**
	 * Stays -1 unless setFixedSizeCriteria is called; no code here gives -1 a meaning.
	 */
	protected int fixedSizeCriteria = -1;
	protected boolean bSave = true;
	/**
	 * Comes from the PRE_SAVE_FUNCTION attribute, or from the parent form for an extending form.
	 */
	protected String preSaveFunction = "";//methode definie dans le webform
	protected boolean bNew = false;
	protected boolean bNewCForm = false;
	protected boolean bEdit = false;
	protected boolean bDelete = false;
	/**
	 * Semicolon-separated report types checked by supportReport, for example "PDF;EXCEL"; init
	 * leaves it empty, and only initFromExtendingWebForm fills it, from the REPORT attribute.
	 */
	protected String reports = "";
	/**
	 * Semicolon-separated export types checked by supportExport; filled from the EXPORT attribute.
	 */
	protected String exports = "";
	protected String customProperties = "";
	/**
	 * Key/value settings parsed from CUSTOM_OBJECT_PARAMS and read back with
	 * getCustomObjectParams, such as MULTI_SAVE.* key lists, REPORT_NAME.* file names and
	 * YN_IGNORE_METADATA.
	 */
	protected Hashtable hsCustomObjectParams = new Hashtable();
	protected boolean bInPopup;
	protected boolean bIncluded;
	protected boolean bFirstInPopup;
	protected boolean bLoadSuccess;
	protected boolean bSaveSuccess;
	protected String caller_field_id;
	protected String caller_nr_row;
	/**
	 * Starts at -1 and changes only through its setter in this class.
	 */
	protected int currentHistoryPos = -1;
	/**
	 * postInitWebForm writes the epoch time in milliseconds as text into the included details; a
	 * cached detail keeps the first stamp it gets.
	 */
	protected String currentTimestamp="";//date ou date et heure creation du webform en format timestamp
	/**
	 * Holds the search criteria as fields; initFields rebuilds its array from FIELD and
	 * SEARCH_FIELD elements, and reloadAttributesToTranslate may swap the whole row.
	 */
	protected TRow rowSearchField = new TRow();	
	/**
	 * Bind values for ordinary criteria, in the order their "?" were appended to
	 * searchFieldWhereClause; it starts as null and must be assigned before addSearchFieldParam or
	 * clearSearchCriteria use it.
	 */
	protected List vSearchFieldParam;	
	/**
	 * Bind values for custom criteria, kept in step with innerSearchFieldWhereClause; like the
	 * other list it starts as null and must be set before use.
	 */
	protected List vInnerSearchFieldParam;
	/**
	 * Ids listed in LINK_DETAIL elements; they are the keys of hsLinkDetails.
	 */
	protected List vLinkDetailsID = new ArrayList();
	/**
	 * Ids of DETAIL elements, in descriptor order; the loops that save, delete and pick the
	 * default tab all follow this order.
	 */
	protected List vDetailsID = new ArrayList();
	/**
	 * Detail forms by id, loaded by initOtherProperties and merged with the parent's by
	 * initFromExtendingWebForm.
	 */
	protected Hashtable hsDetails = new Hashtable();
	protected Hashtable hsLinkDetails = new Hashtable();
	/**
	 * Id of the detail tab being shown; getDefaultCurrentTabId sets it, and updateForTranslation
	 * reloads only the detail whose id equals it.
	 */
	protected String currentTabID;	
	/**
	 * Holds "-" when ON_LOAD is absent, which getOnLoadEventForHtmlPage reads as "no script".
	 */
	protected String onLoadEvent;
	/**
	 * Read once: getOneShotOnLoadEventForHtmlPage clears it each time it is called.
	 */
	protected String oneShotOnLoadEvent;
	protected boolean bReloadAfterSave;
	protected String width;
	protected String height;
	protected String profile;
	protected List vResultValidation=new ArrayList();	
	protected boolean bOnDeleteCascade=false;//si vrai alors on supprime dans les details via les relations pk/fk 
	protected String encType;
	protected String pdf_template;
	protected String rtf_template;
	protected String rtf2_template;
	protected XmlObject xmlObject;	
	protected String view_object; //personnalisation du client	
	protected boolean hasNumberRecords;//pour gerer le comptage des document d'une table
	/**
	 * CACHE flag; postInitWebForm keeps the first timestamp of a cached detail, and autocomplete
	 * filters a cached list in memory instead of querying.
	 */
	protected boolean inCache;
	/**
	 * USER_CACHE flag; autocomplete treats it like inCache when choosing between a query and a
	 * filter of the loaded rows.
	 */
	protected boolean inUserCache;
	protected boolean inCacheDataLoaded;
	protected String cacheContext;

	
	
	//---------------------------------------------------------------------------	
	public WebForm(){
		super();
	}
	
	//--------------------------------------------------------------------------- 
	public void finalize() throws Throwable{
		// Nulls most object references declared in this class before delegating to the superclass
		// finalize; primitive flags and cacheContext are left as they are.
		vResultValidation = null;
		manager = null;		
		id_master = null;
		label = null;
		subLabel = null;
		rowSearchField = null;
		vSearchFieldParam = null;		
		vInnerSearchFieldParam = null;
		jspPage = null;
		jspCustomButtons = null;
		jspCustomButtonsOnCenter = null;
		jspCustomButtonsOnRight = null;
		jspCustomHiddenVariables = null;
		jspCustomContext = null;
		jspCustomContentLeft = null;
		jspCustomContentRight = null;
		errorMessage = null;
		infoMessage = null;		
		preSaveFunction = null;
		reports = null;
		exports = null;
		customProperties = null;
		hsCustomObjectParams = null;
		caller_field_id = null;
		caller_nr_row = null;
		webFormOpener = null;
		rowOpener = null;
		onLoadEvent = null;
		oneShotOnLoadEvent = null;;
		vLinkDetailsID = null;			
		vDetailsID = null;			
		hsDetails = null;
		hsLinkDetails = null;
		currentTabID = null;
		profile = null;
		width = null;
		height = null;
		encType = null;
		pdf_template = null;
		rtf_template = null;
		rtf2_template = null;
		currentTimestamp = null;
		xmlObject = null;	
		view_object = null;
		super.finalize();
	}
  
	//------------------------------------------------------------------------	
	/**
	 * Initialisation des attributs generiques utiles a l'ensemble des formulaires et listes sauf treeview
	 */
	public void init(XmlObject xo, FieldHelper fh) throws Exception{	
		// Keeps the descriptor for getXmlObject; the rest of this method copies attributes and
		// child values out of it, each with a fallback when absent.
		xmlObject = xo;
		// Stays empty when there is no request or the session lookup throws; it is also passed to
		// the language-suffixed template lookups further down.
		String code_lang = "";
		
		//Gestion des labels pour l'affichage
		//le label peut etre suffixe par le code langue de l'utilisateur
		if (fh.getRequest() != null) {
			// Any failure while reading the session or the suffixed label is swallowed so the
			// plain LABEL attribute can still be used below.
			try {
				IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(fh.getRequest());
				code_lang = userSession.getLanguage();			
				label = getNString(xo.getSuffixedAttributeValue("LABEL", code_lang));		
			}catch(Exception e){}
		}		
		// Falls back to the plain LABEL when no label exists for the user's language.
		if( getNString(label).equals("") ){
			label = getNString(xo.getAttributeValue("LABEL"));
		}
		
		// Each flag is converted from the attribute text, with the second argument as the value
		// used when the attribute gives none.
		inCache = stringToBoolean(xo.getAttributeValue("CACHE"), false);
		inUserCache = stringToBoolean(xo.getAttributeValue("USER_CACHE"), false);
		cacheContext = getNString(xo.getAttributeValue("CACHE_CONTEXT"));		
		hasNumberRecords = stringToBoolean(xo.getAttributeValue("RECORDS_NUMBER"), true);
		jspPage = xo.getChildValue("JSP_PAGE");	
				
		jspCustomButtons = getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS_L"));
		// JSP_CUSTOM_BUTTONS_L wins; the older JSP_CUSTOM_BUTTONS is read only when the left
		// variant is empty.
		if( getNString(jspCustomButtons).equals("") ){
			jspCustomButtons = getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS"));
		}
		jspCustomButtonsOnCenter = getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS_C"));
		jspCustomButtonsOnRight = getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS_R"));		
		jspCustomHiddenVariables = getNString(xo.getChildValue("JSP_CUSTOM_HIDDEN_VARIABLES"));
		jspCustomContext = getNString(xo.getChildValue("JSP_CUSTOM_CONTEXT"));
		jspCustomContentLeft = getNString(xo.getChildValue("JSP_CUSTOM_CONTENT_LEFT"));
		jspCustomContentRight = getNString(xo.getChildValue("JSP_CUSTOM_CONTENT_RIGHT"));		
		bDisplayTitle = stringToBoolean(xo.getAttributeValue("DISPLAY_TITLE"), true);
		bNew = stringToBoolean(xo.getAttributeValue("NEW"), true);
		bNewCForm = stringToBoolean(xo.getAttributeValue("NEW_CFORM"), false);
		bSave = stringToBoolean(xo.getAttributeValue("SAVE"), true);
		preSaveFunction = getNString(xo.getAttributeValue("PRE_SAVE_FUNCTION"));
		bEdit = stringToBoolean(xo.getAttributeValue("EDIT"), false);
		bDelete = stringToBoolean(xo.getAttributeValue("DELETE"), true);		
		// "-" is stored instead of an empty value; the script builders treat "-" and "" alike and
		// produce no script.
		onLoadEvent = getEString(xo.getAttributeValue("ON_LOAD"), "-"); 
		oneShotOnLoadEvent = getEString(xo.getAttributeValue("ONE_SHOT_ON_LOAD"), "-"); 
		// RELOAD_AFTER_UPDATE is read second with the SAVE result as fallback, so it overrides:
		// SAVE="true" with UPDATE="false" ends as false, and SAVE="true" alone ends as true.
		bReloadAfterSave = stringToBoolean(xo.getAttributeValue("RELOAD_AFTER_SAVE"), false);
		bReloadAfterSave = stringToBoolean(xo.getAttributeValue("RELOAD_AFTER_UPDATE"), bReloadAfterSave);
		bIncluded = stringToBoolean(xo.getAttributeValue("INCLUDED"), false);
		customProperties = getNString(xo.getAttributeValue("CUSTOM_PROPERTIES"));

		//CUSTOM_OBJECT_PARAMS
		String sCUSTOM_OBJECT_PARAMS = getNString(xo.getAttributeValue("CUSTOM_OBJECT_PARAMS"));		
		// Parses "k1=v1;k2=v2" by splitting on ";" and then at the first "=" only, so
		// "A=1;B=x=y;C" gives A to "1" and B to "x=y", and C, having no "=", is skipped.
		if( !sCUSTOM_OBJECT_PARAMS.equals("") ){
			String[] partsCUSTOM_OBJECT_PARAMS = sCUSTOM_OBJECT_PARAMS.split(";");
			int posEQUAL;
			for(int k = 0; k < partsCUSTOM_OBJECT_PARAMS.length; k++){
				posEQUAL = partsCUSTOM_OBJECT_PARAMS[k].indexOf("=");
				if( posEQUAL != -1 ){
					putCustomObjectParams(partsCUSTOM_OBJECT_PARAMS[k].substring(0, posEQUAL), partsCUSTOM_OBJECT_PARAMS[k].substring(posEQUAL+1));
				}
			}
		}
		
		profile = getNString(xo.getAttributeValue("PROFILE"));
		width = getNString(xo.getAttributeValue("WIDTH"));
		height = getNString(xo.getAttributeValue("HEIGHT"));
		bOnDeleteCascade = stringToBoolean(xo.getAttributeValue("ON_DELETE_CASCADE"), false);
		encType = getNString(xo.getAttributeValue("ENC_TYPE"));
		exports = getNString(xo.getAttributeValue("EXPORT"));
		// Templates are looked up with the user's language suffix, unlike
		// initFromExtendingWebForm, which reads the plain attribute names.
		pdf_template = getNString(xo.getSuffixedAttributeValue("PDF_TEMPLATE", code_lang));
		rtf_template = getNString(xo.getSuffixedAttributeValue("RTF_TEMPLATE", code_lang));
		rtf2_template = getNString(xo.getSuffixedAttributeValue("RTF2_TEMPLATE", code_lang));
		view_object = getNString(xo.getAttributeValue("VIEW_OBJECT"));
		// The superclass initialisation runs last, after every attribute of this form has been
		// set.
		super.init(xo, fh);
	}

	
	
	//--------------------------------------------------------------------------- 
	protected void initOtherProperties(XmlObject xo, HttpServletRequest request) throws Exception{
		//LINK_DETAIL
		vLinkDetailsID = xo.getChildValues("LINK_DETAIL");
		// link_detail.xml is read from an xml folder, with the platform separator, only when
		// LINK_DETAIL elements exist; otherwise hsLinkDetails keeps its empty initial table.
		if( vLinkDetailsID.size()>0 ){
			hsLinkDetails = LinkDetail.loadLinkDetails(File.separator+"xml"+File.separator+"link_detail.xml", vLinkDetailsID, request);
		}else{
			log.debug("<<< WebForm["+ID+"].initOtherProperties - no link_detail");
		}	
		
		// Second pass over the same elements sets the POPUP flag; each element's value must be a
		// key loaded just above, or the lookup gives null.
		List vxoLinkDetails = xo.getChildren("LINK_DETAIL");
		for(int i = 0; i < vxoLinkDetails.size(); i++){
			XmlObject tmp = (XmlObject)vxoLinkDetails.get(i);
			boolean popup = stringToBoolean(tmp.getAttributeValue("POPUP"));
			((LinkDetail)hsLinkDetails.get(tmp.getValue())).setInPopup(popup);
		}
		
	
		//DETAIL	
		vDetailsID = xo.getChildValues("DETAIL");
		// The default tab is chosen before postInitWebForm links each detail back to this form.
		if( vDetailsID.size()>0 ){
			hsDetails = Detail.loadDetails(vDetailsID, request);
			currentTabID = getDefaultCurrentTabId();
			postInitWebForm(request);
		}else{
			log.debug("<<< WebForm["+ID+"].initOtherProperties - no detail");
		}		
	}
	
	//--------------------------------------------------------------------------- 
	protected void initFields(XmlObject xo, HttpServletRequest request, String ID_OWNER) throws Exception{
		// Metadata lookups share one connection that is opened only when a field needs it; the
		// finally block commits and closes it in every case.
		log.debug("<<<<< WebForm.initFields - BEGIN");
		Dictionnary dico = new Dictionnary(connect_id);
		Connection conn = null;
		
		try{	
			// Ids are appended, so any PK, FK or retrieve ids already in these lists, such as
			// those copied from a parent form, are kept.
			vPkFieldsId.addAll(xo.getChildValues("PK_FIELD"));
			vFkFieldsId.addAll(xo.getChildValues("FK_FIELD"));
			vRetrieveFieldsId.addAll(xo.getChildValues("RETRIEVE_FIELD"));
			
			// Each SOURCE_RETRIEVE_FIELD pairs a target field id with the id of the field it takes
			// its value from.
			List vXoSourceRetrieveField = xo.getChildren("SOURCE_RETRIEVE_FIELD");
			for(int iVal = 0; iVal < vXoSourceRetrieveField.size(); iVal++){
				XmlObject xoChild = (XmlObject)vXoSourceRetrieveField.get(iVal);				
				vRetrieveFieldsForSourceField.add( new RetrieveField(xoChild.getAttributeValue("ID_FIELD"), xoChild.getAttributeValue("SOURCE_ID_FIELD")) ); 
			}
			
			// Starts from the criteria already in the search row so that FIELD and SEARCH_FIELD
			// elements can replace them by id or add new ones.
			List vSearchField = new ArrayList();
			vSearchField.addAll(Field.arrayToList(rowSearchField.getFields()));
	
			// Comma list of secondary table aliases whose fields keep the MANDATORY flag set by
			// the metadata.
			String[] lTableAlias = getNString((String) getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(","); 
			//liste d'alias de tables secondaires dont les champs conservent leur flag MANDATORY
			//pour les autres tables secondaires, le flag MANDATORY n'est conserve que s'il est indique sur le champ
	
			FieldDB fieldDB;
			SearchField searchField;
			XmlObject xoField;
			
			List vChildren = xo.getChildren("FIELD");
			WebFieldHelper wfh = new WebFieldHelper(this, request);
			for(int i = 0; i < vChildren.size(); i++){
				xoField = (XmlObject)vChildren.get(i);
				// WebFieldHelper builds a configured FieldDB from the element; the lines that
				// follow only adjust its key and mandatory flags and its position.
				fieldDB = wfh.initField(xoField);
				fieldDB.setOwner(ID_OWNER);
				
				//gestion des flags
				if( vFkFieldsId != null && ListUtil.findIn(vFkFieldsId, fieldDB.getID()) ){
					fieldDB.setForeignKey(true);
				}
				if( vPkFieldsId != null && ListUtil.findIn(vPkFieldsId, fieldDB.getID()) ){
					fieldDB.setPrimaryKey(true);
					// A primary key column is not updateable unless the element says
					// UPDATEABLE="true".
					fieldDB.setUpdateable(stringToBoolean(xoField.getAttributeValue("UPDATEABLE"), false)); 
				}
				
				//gestion des proprietes du type, taille, edit mask longueur max etc...
				if( !getNString(fieldDB.getName()).equals("") &&
						vTableName.size() != 0 && //pas de metadonnees pour les requetes du type select count(distinct VALEUR_1),... ... FROM ...
						!stringToBoolean((String) getCustomObjectParams("YN_IGNORE_METADATA"), false) ){ 							
					// Reached only for a field with a column name, when the query declares tables
					// and YN_IGNORE_METADATA is not true; aggregated queries with no table list
					// are thus skipped.
					String table; 
					String[] partFieldName = fieldDB.getName().split("\\.");
					int idxTable = 0;
					String tableAlias = "";
					// "ALIAS.COL" selects the table whose alias matches ignoring case; a name
					// without exactly one dot keeps index 0, the first table, and an unknown alias
					// gives -1 and no metadata.
					if( partFieldName.length == 2 ){
						tableAlias = fieldDB.getName().split("\\.")[0];
						idxTable = ListUtil.findPosition(vTableAlias, tableAlias, false);
					}
					if( idxTable != -1){
						table = (String)vTableName.get(idxTable);
						fieldDB.setFieldTable(table);
						// The connection is opened on the first field that needs metadata and
						// reused for the rest.
						if( conn == null ){conn = dico.getConnection();}
						dico.setFieldProperties(conn, table, fieldDB);
						//le champ n'est pas obligatoire si sa table n'est pas dans la liste definie precedemment et si le flag est a false
						//La table principale de la requete est consideree de toute facon comme "mandatory"
						if( idxTable != 0 &&  
								!StringUtilities.findIn(lTableAlias, tableAlias) &&
								!stringToBoolean(xoField.getAttributeValue("MANDATORY"), false) ){
							// With tables [A, B] and the list "B", a field B.X keeps its metadata
							// mandatory flag, while C.Y with no MANDATORY="true" loses it; fields
							// of the first table are never touched here.
							fieldDB.setMandatory(false);
						}
					}
				}			
				
				// A column with the same id is replaced in place and keeps its position; otherwise
				// the field is appended with Nr set to the column count, so with 3 columns it gets
				// Nr 3.
				int pos = ListUtil.findPosition(vColumn, fieldDB.getID());
				if( pos != -1 ){
					vColumn.remove(pos);
					fieldDB.setNr(pos);
					vColumn.add(pos, fieldDB);
				}else{
					fieldDB.setNr(vColumn.size());
					vColumn.add(fieldDB);
				}		
				
				// FORCE_SEARCH makes a criterion even for hidden, nameless or non-searchable
				// fields.
				boolean bFORCE_SEARCH = stringToBoolean((String)fieldDB.getCustomObjectParams("FORCE_SEARCH"), false);
				if( (fieldDB.isVisible() &&
						!fieldDB.getKind().equals(FieldKind.HIDDEN) &&
						!getNString(fieldDB.getName()).equals("") &&
						fieldDB.hasSearch() 
					) ||
					bFORCE_SEARCH ){
					// The SearchField copies the display, value-list, wildcard and range settings
					// of the column so criteria render and query like the column.
					searchField = new SearchField();
					searchField.setID(fieldDB.getID());
					searchField.setLabel(fieldDB.getLabel());
					searchField.setName(fieldDB.getName());					
					searchField.setType(fieldDB.getType());
					searchField.setKind(fieldDB.getKind());
					searchField.setIdFieldAUTR(fieldDB.getIdFieldAUTR());
					searchField.setLoadValues(fieldDB.isLoadValues());
					searchField.setForceReloadValues(fieldDB.isForceReloadValues());
					searchField.setDefaultSearchValue(fieldDB.getDefaultSearchValue());
					searchField.setBetweenValInf(fieldDB.getBetweenValInf());
					searchField.setBetweenValSup(fieldDB.getBetweenValSup());
					searchField.setMaxLength(fieldDB.getMaxLength());
					searchField.setSize(fieldDB.getSize());
					searchField.setHasSearchNULL(fieldDB.hasSearchNULL());
					searchField.setHasSearchWildCard_begin(fieldDB.hasSearchWildCard_begin());		
					searchField.setHasSearchWildCard_end(fieldDB.hasSearchWildCard_end());
					searchField.setOwner(fieldDB.getOwner());
					searchField.setHsCustomObjectParams(fieldDB.getHsCustomObjectParams());
								
					// Same replace-or-append rule as for columns, keyed by id.
					int posSF = ListUtil.findPosition(vSearchField, searchField.getID());
					if( posSF != -1 ){
						vSearchField.remove(posSF);
						vSearchField.add(posSF, searchField);
					}else{
						vSearchField.add(searchField);
					}
				}else{
					// A field marked as not searchable removes any criterion with its id already
					// present in the row.
					if( !fieldDB.hasSearch() ){
						int posSF = ListUtil.findPosition(vSearchField, fieldDB.getID());
						if( posSF != -1 ){
							vSearchField.remove(posSF);
						}
					}
				}
	
			}
			
			
			//on globalise les flags PK et FK sur l'ensemble des colonnes
			for(int i = 0; i < vColumn.size(); i++){
				// Second pass covering every column, including those already in the list before
				// this call, which the loop above never saw.
				fieldDB = (FieldDB)vColumn.get(i);
				if( vFkFieldsId != null && ListUtil.findIn(vFkFieldsId, fieldDB.getID()) ){
					fieldDB.setForeignKey(true);
				}
				if( vPkFieldsId != null && ListUtil.findIn(vPkFieldsId, fieldDB.getID()) ){
					fieldDB.setPrimaryKey(true);
				}	
			}
			
			
			//traitement de champs de criteres de recherche
			Field.gestFieldDependencies(vColumn);
			// SEARCH_FIELD elements become custom criteria: their where clauses use the field name
			// as an SQL expression and go to the inner clause and inner bind list.
			vChildren = xo.getChildren("SEARCH_FIELD");
			for(int i = 0; i < vChildren.size(); i++){
				xoField = (XmlObject)vChildren.get(i);			
				fieldDB = wfh.initField(xoField);
				fieldDB.setOwner(ID_OWNER);
				
				searchField = new SearchField();
				searchField.copyProperties(fieldDB);
				searchField.assignProperties(fieldDB);
				searchField.setVFieldParam(fieldDB.getVFieldParam());
				searchField.setVValue(fieldDB.getVValue());
				searchField.setIsCustom(true); //critere a traiter differemment,
				searchField.setHasSearchNULL(stringToBoolean(xoField.getAttributeValue("SEARCH_NULL"), false));
				searchField.setGestPageChanged(false);
				searchField.setOptionAttributes(FieldAttribute.clone(fieldDB.getOptionAttributes()));

				
				String[] opers = StringUtilities.toStringArray(xoField.getChildValues("OPERATOR")); 					
				searchField.setOperators(opers);
				searchField.setBetween(StringUtilities.stringToBoolean(xoField.getAttributeValue("BETWEEN"), false));
				searchField.setCustom_expression(StringUtilities.stringToBoolean(xoField.getAttributeValue("CUSTOM_EXPRESSION"), false));
				try{
					// A missing or non-numeric REPEAT gives 0.
					searchField.setRepeat(Integer.parseInt(xoField.getAttributeValue("REPEAT")));
				}catch(Throwable e){
					searchField.setRepeat(0);
				}				
				
				int posSF = ListUtil.findPosition(vSearchField, searchField.getID());
				if( posSF != -1 ){
					vSearchField.remove(posSF);
					vSearchField.add(posSF, searchField);
				}else{
					vSearchField.add(searchField);
				}
				// Set after insertion; the list holds this same object, so the criterion in the
				// row gets the params too.
				searchField.setHsCustomObjectParams(fieldDB.getHsCustomObjectParams());
			}
			
			if( vSearchField.size() > 0 ){
				Field.gestFieldDependencies(vSearchField);
			}
			// The criteria row is rebuilt from the merged list, replacing the array it had before.
			rowSearchField.setFields( Field.listToArray(vSearchField) );
			
			if( vChildren != null ){
				vChildren.clear();
			}				
		} catch (Exception e) {
			// Logged and rethrown; the finally block still commits and closes the metadata
			// connection.
			log.error("WebForm.initFields - EXCEPTION : '" + e.getMessage() + "'");
			throw e;
		} finally {
			// Runs even when no connection was opened.
			dico.commit(conn);
			dico.closeConnection(conn);
			log.debug("<<<<< WebForm.initFields - END");
		}
	}
	
	//--------------------------------------------------------------------------- 
	protected void initFromExtendingWebForm(XmlObject xo, WebForm parentWebForm, IGenericUserSession userSession) throws Exception{
		// Parent lists are inserted at index 0, so the parent's columns, tables, joins and params
		// come before this form's own.
		connect_id = parentWebForm.connect_id;
		vColumn.addAll(0, parentWebForm.vColumn);
		vTableAlias.addAll(0, parentWebForm.vTableAlias);
		vTableName.addAll(0, parentWebForm.vTableName);
		vTableToSave.addAll(0, parentWebForm.vTableToSave);
		customTable = StringUtilities.getEString(customTable, parentWebForm.customTable);
		vJoinClause.addAll(0, parentWebForm.vJoinClause);
		// Parent where clause first, then this form's clause as built by getKeyword_AND_clause.
		whereClause = parentWebForm.whereClause + getKeyword_AND_clause(whereClause);
		// Parent clause first, then this form's after a comma; ltrim then strips a leading comma,
		// as when the parent has no order by.
		orderByClause = parentWebForm.orderByClause.trim() + StringUtilities.addPrefix(orderByClause.trim(), ",");
		orderByClause =  org.project.trunks.utilities.StringUtilities.ltrim(orderByClause, ',');
		groupByClause = parentWebForm.groupByClause.trim() + StringUtilities.addPrefix(groupByClause.trim(), ",");
		groupByClause =  org.project.trunks.utilities.StringUtilities.ltrim(groupByClause, ',');
		vFieldParam.addAll(0, parentWebForm.vFieldParam);
		vPkFieldsId.addAll(0, parentWebForm.vPkFieldsId);
		vFkFieldsId.addAll(0, parentWebForm.vFkFieldsId);
		vRetrieveFieldsId.addAll(0, parentWebForm.vRetrieveFieldsId);	
		vRetrieveFieldsForSourceField.addAll(0, parentWebForm.vRetrieveFieldsForSourceField);
		// Each setting below takes this descriptor's attribute when given and the parent form's
		// value otherwise.
		bDisplayTitle = stringToBoolean(xo.getAttributeValue("DISPLAY_TITLE"), parentWebForm.isDisplayTitle());
		label = getEString(xo.getSuffixedAttributeValue("LABEL", userSession.getLanguage()), parentWebForm.getLabel());
		hasNumberRecords = stringToBoolean(xo.getAttributeValue("RECORDS_NUMBER"), parentWebForm.hasNumberRecords());
		reports = getEString(xo.getAttributeValue("REPORT"), parentWebForm.getReports());
		exports = getEString(xo.getAttributeValue("EXPORT"), parentWebForm.getExports());		
		jspPage = getNString(xo.getChildValue("JSP_PAGE"), parentWebForm.getJspPage());		
		jspCustomButtons = getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS_L"), parentWebForm.getJspCustomButtons());
		if( getNString(jspCustomButtons).equals("") ){
			jspCustomButtons = getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS"), parentWebForm.getJspCustomButtons());
		}
		jspCustomButtonsOnCenter = getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS_C"), parentWebForm.getJspCustomButtonsOnCenter());
		jspCustomButtonsOnRight = getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS_R"), parentWebForm.getJspCustomButtonsOnRight());
		jspCustomHiddenVariables = getNString(xo.getChildValue("JSP_CUSTOM_HIDDEN_VARIABLES"), parentWebForm.getJspCustomHiddenVariables());
		jspCustomContext = getNString(xo.getChildValue("JSP_CUSTOM_CONTEXT"), parentWebForm.getJspCustomContext());
		jspCustomContentLeft = getNString(xo.getChildValue("JSP_CUSTOM_CONTENT_LEFT"), parentWebForm.getJspCustomContentLeft());
		jspCustomContentRight = getNString(xo.getChildValue("JSP_CUSTOM_CONTENT_RIGHT"), parentWebForm.getJspCustomContentRight());
		customProperties = getNString(xo.getAttributeValue("CUSTOM_PROPERTIES"), parentWebForm.getCustomProperties());
		
		// Parent params are copied first and this form's afterwards, so a key defined in both
		// keeps this form's value.
		Hashtable hsCustomObjectParamsAll = new Hashtable();
		hsCustomObjectParamsAll.putAll(parentWebForm.hsCustomObjectParams);
		hsCustomObjectParamsAll.putAll(hsCustomObjectParams);
		hsCustomObjectParams = hsCustomObjectParamsAll;
		
		preSaveFunction = getNString(xo.getAttributeValue("PRE_SAVE_FUNCTION"), parentWebForm.getPreSaveFunction());
		bReloadAfterSave = stringToBoolean(xo.getAttributeValue("RELOAD_AFTER_SAVE"), parentWebForm.isReloadAfterSave());
		bReloadAfterSave = stringToBoolean(xo.getAttributeValue("RELOAD_AFTER_UPDATE"), bReloadAfterSave);
		bIncluded = stringToBoolean(xo.getAttributeValue("INCLUDED"), parentWebForm.isIncluded());
		
		profile = getNString(xo.getAttributeValue("PROFILE"), parentWebForm.getProfile());
		width = getNString(xo.getAttributeValue("WIDTH"), parentWebForm.getWidth());
		height = getNString(xo.getAttributeValue("HEIGHT"), parentWebForm.getHeight());		
		bOnDeleteCascade = stringToBoolean(xo.getAttributeValue("ON_DELETE_CASCADE"), parentWebForm.isOnDeleteCascade());
		bSave = stringToBoolean(xo.getAttributeValue("SAVE"), parentWebForm.hasSave());	
		bEdit = stringToBoolean(xo.getAttributeValue("EDIT"), parentWebForm.hasEdit());
		bNew = stringToBoolean(xo.getAttributeValue("NEW"), parentWebForm.hasNew());
		bNewCForm = stringToBoolean(xo.getAttributeValue("NEW_CFORM"), parentWebForm.hasNewCForm());	
		bDelete = stringToBoolean(xo.getAttributeValue("DELETE"), parentWebForm.hasDelete());	
		encType = getNString(xo.getAttributeValue("ENC_TYPE"), parentWebForm.getEncType());
		// Templates here use the plain attribute names, without the language suffix that init
		// uses.
		pdf_template = getNString(xo.getAttributeValue("PDF_TEMPLATE"), parentWebForm.getPdf_template());
		rtf_template = getNString(xo.getAttributeValue("RTF_TEMPLATE"), parentWebForm.getRtf_template());
		rtf2_template = getNString(xo.getAttributeValue("RTF2_TEMPLATE"), parentWebForm.getRtf2_template());

		
		// Parent detail ids come first; putAll then lets the parent's entry win when both maps
		// hold the same id.
		vLinkDetailsID.addAll(0, parentWebForm.vLinkDetailsID);
		vDetailsID.addAll(0, parentWebForm.vDetailsID);	
		hsLinkDetails.putAll(parentWebForm.hsLinkDetails);
		hsDetails.putAll(parentWebForm.hsDetails);
		
		// The default tab is recomputed over the merged details.
		if( vDetailsID.size() > 0 ){			
			currentTabID = getDefaultCurrentTabId();
		}
	}
	
	//--------------------------------------------------------------------------- 
	public String getDefaultCurrentTabId() throws Exception{
		// Returns the id of the first detail, in vDetailsID order, that is not included; with D1
		// included and D2 not, the result is D2.
		Detail detail;
		String ret = null;
		// Every id must be a key of hsDetails; a missing one gives a null detail and the call
		// below throws.
		for(int k = 0; k < vDetailsID.size(); k++) {
			detail = (Detail)hsDetails.get((String)vDetailsID.get(k));
			try{
				if( !detail.isIncluded() ) {
					ret = detail.getID();
					break;
				}
			}catch(Throwable t){
				throw t;
			}
		}
		// When every detail is included, a master Form or master StandardList must have a tab, so
		// an exception is thrown; any other form returns null.
		if( ret == null && 
				( (this instanceof Form && ((Form)this).isMasterForm()) ||
				 (this instanceof StandardList && ((StandardList)this).isMasterList()) ) ){
			throw new Exception("WebForm.getDefaultCurrentTabId - Parmi les "+vDetailsID.size()+", impossible de trouver un detail, peut-etre sont-ils tous 'included'");
		}
		return ret;
	}
	
	public void postInitWebForm(HttpServletRequest request) throws Exception{
		//pour chaque detail, on memorise le webform master
		WebForm detail;
		
		// Every detail gets this form as its master; included details are also pushed through
		// DetailServlet and given a timestamp.
		IGenericUserSession userSession = (IGenericUserSession) SessionManager.getInstance().getSession(request);
		Enumeration elements = hsDetails.elements();
		while( elements.hasMoreElements() ) {
			detail = (WebForm)elements.nextElement();
			((Detail)detail).setWebFormMaster(this);
			if( detail.isIncluded() ){
				DetailServlet.pushDetail((Detail)detail, detail.getID(), request, userSession);
				// Stamps a detail that is not cached, or a cached one that has no stamp yet; a
				// cached detail therefore keeps the time of its first push.
				if( !detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals("")) ){
					detail.setCurrentTimestamp(new Date().getTime()+"");
				}
			}
		}
	}
	
	//--------------------------------------------------------------------------- 
	public boolean prePop(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Default hook returning true; overriding forms decide what a false result means.
		return true;
	}
	

	/**retourne la requete d'insertion dans la table de base.

	@param fields - tableau des champs
	@exception Exception
	*/
	public String buildInsert(Field[] fields) throws Exception{
		// The alias is upper-cased because the three-argument builder compares it with upper-cased
		// field names.
		String table = getBaseTable();
		String tableAlias = getBaseTableAlias().toUpperCase();
		return buildInsert(table, tableAlias, fields);
	}
	
	/**retourne la requete d'insertion dans la table correspondant a l'alias.

	@param tableAlias - alias de la table
	@param fields - tableau des champs
	@exception Exception
	*/
	public String buildInsert(String tableAlias, Field[] fields) throws Exception{
		int pos = ListUtil.findPosition(vTableAlias, tableAlias, false); // doit etre case insensitive pour utiliser le cache des metadonnees
		if( pos == -1 ){
			throw new Exception("Form.buildInsert - Impossible to retrieve table for alias ["+tableAlias+"]");
		}
		// The alias is passed on unchanged while field names are upper-cased before comparison, so
		// only an upper-case alias matches any field.
		String table = (String)vTableName.get(pos);
		return buildInsert(table, tableAlias, fields);
	}
	
	/**retourne la requete d'insertion des champs "isInsertable" de la table correspondant a l'alias.

	@param table - table a alimenter
	@param tableAlias - alias de la table
	@param fields - tableau des champs
	@exception Exception
	*/
	public String buildInsert(String table, String tableAlias, Field[] fields) throws Exception{		  	
		// Builds "INSERT INTO T(c1, c2) VALUES (?, ?)" from the insertable fields whose name
		// starts with the alias and a dot.
		String sColNameList = "", colName, sColParamList = "";
	  	for(int j = 0; j < fields.length; j++){
	  		// The FieldDB insertable flag decides; getRowFieldsParameter applies the same test so
	  		// placeholders and values line up.
	  		if( !((FieldDB)fields[j]).isInsertable() ){ 
	  			continue; 
	  		}	  		
	  		if( !fields[j].getName().toUpperCase().startsWith(tableAlias+".") ){
	  			continue;
	  		}
	  		// Only the column part of "ALIAS.COL" goes into the column list.
	  		colName = org.project.trunks.utilities.StringUtilities.getStringExtracted(fields[j].getName());

	  		//une virgule entre les noms
	  		if( !sColNameList.equals("") ){
	  			sColNameList = sColNameList+", ";
	  		}
	  		sColNameList = sColNameList+colName;
	  		
	  		//une virgule entre les parametres
	  		if( !sColParamList.equals("") ){
	  			sColParamList = sColParamList+", ";
	  		}
	  		// A BLOB takes no bind parameter: empty_blob() when mandatory, the null literal
	  		// otherwise; getRowFieldsParameter skips BLOBs too, so positions stay aligned.
	  		if( fields[j].getType().equals(FieldType.BLOB) ){
	  			if( fields[j].isMandatory() ){
	  				sColParamList = sColParamList+"empty_blob()";
	  			}else{
	  				sColParamList = sColParamList+"null";
	  			}
	  		}else{
	  			sColParamList = sColParamList+"?";
	  		}
	  	}
	  	// Example: insertable A.ID (number) and A.DOC (mandatory BLOB) into table T with alias A
	  	// give "INSERT INTO T(ID, DOC) VALUES (?, empty_blob())".
	  	String sQuery = ("INSERT INTO "+table+"("+sColNameList+") VALUES ("+sColParamList+")");
	  	return sQuery;
	}	
		 
	/**retourne la requete de mise a jour de la table de base.

	@param fields - tableau des champs
	@exception Exception
	*/
	public String buildUpdate(Field[] fields) throws Exception{
		// Base table, no extra where clause, every field.
		return buildUpdate(fields, null, null);
	}
	
	public String buildUpdate(Field[] fields, String[] fieldToUpdate) throws Exception{
		// Base table, restricted to the listed field ids.
		return buildUpdate(fields, null, fieldToUpdate);		
	}	

	/**retourne la requete de mise a jour de la table de base.

	@param fields - tableau des champs
	@param supplWhereClause - clause where supplementaire
	@exception Exception
	*/
	public String buildUpdate(Field[] fields, String supplWhereClause) throws Exception{
		return buildUpdate(fields, supplWhereClause, null);
	}
	
	public String buildUpdate(Field[] fields, String supplWhereClause, String[] fieldToUpdate) throws Exception{
		// Same upper-casing of the base alias as buildInsert.
		String table = getBaseTable();
		String tableAlias = getBaseTableAlias().toUpperCase();
		return buildUpdate(table, tableAlias, fields, supplWhereClause, fieldToUpdate);
	}	

	/**retourne la requete de mise a jour de la table correspondant a l'alias.

	@param tableAlias - alias de la table a mettre a jour
	@param fields - tableau des champs
	@param supplWhereClause - clause where supplementaire
	@exception Exception
	*/
	public String buildUpdate(String tableAlias, Field[] fields, String supplWhereClause) throws Exception{
		return buildUpdate(tableAlias, fields, supplWhereClause, null);
	}
	
	public String buildUpdate(String tableAlias, Field[] fields, String supplWhereClause, String[] fieldToUpdate) throws Exception{
		// The alias finds its table ignoring case, but is passed on as given, so field names match
		// it only if it is upper case.
		int pos = ListUtil.findPosition(vTableAlias, tableAlias, false); // doit etre case insensitive pour utiliser le cache des metadonnees		
		if( pos == -1 ){
			throw new Exception("Form.buildUpdate - Impossible to retrieve table for alias ["+tableAlias+"]");
		}
		String table = (String)vTableName.get(pos);
		return buildUpdate(table, tableAlias, fields, supplWhereClause, fieldToUpdate);
	}
	
	/**retourne la requete de mise a jour de la table.

	@param table - table a mettre a jour
	@param tableAlias - alias de la table a mettre a jour
	@param fields - tableau des champs
	@param supplWhereClause - clause where supplementaire
	@exception Exception
	*/
	public String buildUpdate(String table, String tableAlias, Field[] fields, String supplWhereClause) throws Exception{
		return buildUpdate(table, tableAlias, fields, supplWhereClause, null);
	}
	
	/**retourne la requete de mise a jour de la table, vide si aucun champ n'est a mettre a jour.

	@param table - table a mettre a jour
	@param tableAlias - alias de la table a mettre a jour
	@param fields - tableau des champs
	@param supplWhereClause - clause where supplementaire
	@param fieldToUpdate - ids des champs a mettre a jour (tous si null ou vide)
	@exception Exception
	*/ 
	public String buildUpdate(String table, String tableAlias, Field[] fields, String supplWhereClause, String[] fieldToUpdate) throws Exception{		  
		// Counts the SET columns and the key columns; the SET count decides whether any statement
		// is returned.
		int cptFieldToUpdate = 0, cptPkField = 0;
		// MULTI_SAVE.PK_FIELD.LIST.<alias> names extra key field ids for this alias,
		// comma-separated; getRowFieldsParameter reads the same list.
		String[] lPkFields = getNString((String) getCustomObjectParams("MULTI_SAVE.PK_FIELD.LIST."+tableAlias)).split(",");
				
		String colName;
		boolean isPkField, bUpdate;
		String sQuery = ""; 
		String sWhereClause = "";
		
		//colonnes
		sQuery = sQuery+("UPDATE "+table+" SET ");
		for(int j = 0; j < fields.length; j++){
			// Fields of other table aliases are skipped.
			if( !fields[j].getName().toUpperCase().startsWith(tableAlias+".") ){
				continue;
			}

			colName = org.project.trunks.utilities.StringUtilities.getStringExtracted(fields[j].getName());
			
			isPkField = false;
			if( StringUtilities.findIn(lPkFields, fields[j].getID()) ){
				isPkField = true;			
			}
			
			// Key columns, by flag or by list, go to the WHERE clause in field order, joined by
			// AND; getRowFieldsParameter appends their bind values in the same order.
			if( fields[j].isPrimaryKey() || isPkField ){
				if( cptPkField != 0 ){
					sWhereClause = sWhereClause+" AND ";				 	
				}
				sWhereClause = sWhereClause+colName+" = ? ";
				cptPkField++;
			}
			
			// Whatever the key and input flags, the test comes down to skipping fields whose
			// FieldDB is not updateable.
			if( !( ((!fields[j].isPrimaryKey() || !isPkField || fields[j].isForeignKey() || fields[j].isInputField()) &&
					((FieldDB)fields[j]).isUpdateable()) || ((FieldDB)fields[j]).isUpdateable() ) ){
				continue;
			}
			
 			// BLOB columns are never set here, and getRowFieldsParameter skips them too, so bind
 			// positions stay aligned.
 			if( fields[j].getType().equals(FieldType.BLOB) ){ 
 				continue; 
 			}
 			
 			// With a non-empty fieldToUpdate only the listed ids are set.
 			bUpdate = mustBeTreated( fields[j].getID(), fieldToUpdate);
 			if( !bUpdate ){
 				continue;
 			}
				
			//une virgule entre les changements
			if( cptFieldToUpdate != 0 ){
				sQuery = sQuery +", ";				 	
			}
	
			sQuery = sQuery +colName+" = ? ";
			cptFieldToUpdate++;
		}
				
		//where
		if( !getNString(sWhereClause).trim().equals("") ){
			sQuery = sQuery+"WHERE "+sWhereClause;
		}else{
			if( getNString(supplWhereClause).equals("") ){
				throw new Exception("No PK defined for this statement ["+sQuery+"]");
			}
		}
		
		//supplemental statement
		if( !getNString(supplWhereClause).equals("") ){
			// The clause is appended as is, so after key columns it must start with AND, and
			// without them it must carry its own WHERE.
			sQuery = sQuery+supplWhereClause;			
		}
		
		// No column to set gives an empty string; callers can take that as nothing to update.
		if( cptFieldToUpdate == 0 ){
			sQuery = "";
		}
		
		return sQuery;  	
	}
	
	public boolean mustBeTreated(String fieldID, String[] fieldToTreat){
		// A null or empty list means every field is treated; otherwise only an id equal to an
		// entry is, so ["A","B"] accepts "B" and rejects "C".
		boolean bToTreat = true;
		if( fieldToTreat == null || 
				fieldToTreat.length == 0 ){
			return bToTreat;
		}
		for(int k = 0; k < fieldToTreat.length; k++){
			if( fieldToTreat[k].equals(fieldID) ){
				bToTreat = true;
				break;
			}else{
				bToTreat = false;
			}
		}
		return bToTreat;
	}
	
	/**retourne les parametres de la requete d'insertion ou de mise a jour de la table de base.

	@param tRow - TRow
	@param bForUpdate - booleen true|false
	@exception Exception
	*/
	public List getRowFieldsParameter(TRow tRow, boolean bForUpdate) throws Exception{
		// Base table, every field.
		return getRowFieldsParameter(tRow, bForUpdate, null);
	}
	
	/**retourne les parametres de la requete d'insertion ou de mise a jour de la table de base.

	@param tRow - TRow
	@param bForUpdate - booleen true|false
	@param fieldToSave - ids des champs a traiter
	@exception Exception
	*/
	public List getRowFieldsParameter(TRow tRow, boolean bForUpdate, String[] fieldToSave) throws Exception{	
		// Same upper-casing of the base alias as the builders, so the result matches their
		// placeholders.
		String table = getBaseTable();
		String tableAlias = getBaseTableAlias().toUpperCase();
		return getRowFieldsParameter(table, tableAlias, tRow, bForUpdate, fieldToSave);
	}	
	
	public List getRowFieldsParameter(String tableAlias, TRow tRow, boolean bForUpdate) throws Exception{
		return getRowFieldsParameter(tableAlias, tRow, bForUpdate, null);
	}
	
	/**retourne les parametres de la requete d'insertion ou de mise a jour de la table correspondant a l'alias.

	@param tableAlias - alias de la table
	@param tRow - TRow
	@param bForUpdate - booleen true|false
	@param fieldToSave - ids des champs a traiter
	@exception Exception
	*/
	public List getRowFieldsParameter(String tableAlias, TRow tRow, boolean bForUpdate, String[] fieldToSave) throws Exception{		
		// The alias finds its table ignoring case, but field names are compared with it as given,
		// upper-cased.
		int pos = ListUtil.findPosition(vTableAlias, tableAlias, false);
		if( pos == -1 ){
			throw new Exception("Form.getRowFieldsParameter - Impossible to retrieve table for alias ["+tableAlias+"]");
		}
		String table = (String)vTableName.get(pos);
		return getRowFieldsParameter(table, tableAlias, tRow, bForUpdate, fieldToSave);
	}
	
	/**retourne les parametres de la requete d'insertion ou de mise a jour de la table.

	@param table - table
	@param tableAlias - alias de la table
	@param tRow - TRow
	@param bForUpdate - booleen true|false
	@exception Exception
	*/
	public List getRowFieldsParameter(String table, String tableAlias, TRow tRow, boolean bForUpdate) throws Exception{
		return getRowFieldsParameter(table, tableAlias, tRow, bForUpdate, null);
	}	
	
	/**retourne la liste contenant les parametres de la requete d'insertion ou de mise a jour de la table.

	@param table - table
	@param tableAlias - alias
	@param tRow - TRow
	@param bForUpdate - booleen true|false
	@param fieldToSave - ids des champs a traiter
	@exception Exception
	*/
	public List getRowFieldsParameter(String table, String tableAlias, TRow tRow, boolean bForUpdate, String[] fieldToSave) throws Exception{
		// Returns the fields to bind: first the INSERT or SET values, then, for an update, the key
		// values for the WHERE clause, matching the order the builders write.
		ArrayList vFieldsParameter = new ArrayList();		
		ArrayList vFieldsToSave = new ArrayList();
		ArrayList vPkFieldsForUpdate = new ArrayList();
		String[] lPkFields = getNString((String) getCustomObjectParams("MULTI_SAVE.PK_FIELD.LIST."+tableAlias)).split(",");

		boolean isPkField, bToTreat;
		Field initialPKField;
		Field[] fields = tRow.getFields();
		for(int j = 0; j < fields.length; j++){
			// BLOB fields take no placeholder in the builders, so they are skipped first.
			if( fields[j].getType().equals(FieldType.BLOB) ){ 
				continue; 
			}
	  		if( !fields[j].getName().toUpperCase().startsWith(tableAlias+".") ){
	  			continue;
	  		}
	  		org.project.trunks.utilities.StringUtilities.getStringExtracted(fields[j].getName());
	  		
			isPkField = false;
			if( StringUtilities.findIn(lPkFields, fields[j].getID()) ){
				isPkField = true;			
			}	  		

	  		// For an update, each key field is copied with its initial value, or its current value
	  		// when none, so the WHERE clause finds the row as it was loaded: a key loaded as 10
	  		// and edited to 11 is matched on 10.
	  		if( bForUpdate && 
	  				(fields[j].isPrimaryKey() || isPkField) ){
	  			initialPKField = new Field();
	  			initialPKField.copyProperties(fields[j]);
	  			initialPKField.setValue(StringUtilities.getEString(fields[j].getInitialValue(), fields[j].getValue()));
	  			vPkFieldsForUpdate.add(initialPKField);
	  		}
	  		
			// Inserts keep only fields whose FieldDB is insertable, as buildInsert does.
			if( !bForUpdate && !((FieldDB)fields[j]).isInsertable() ){ 
	  			continue; 
	  		}
	  		
			// Updates keep only updateable fields, as buildUpdate does.
			if( bForUpdate && !((FieldDB)fields[j]).isUpdateable() ){
				continue;
			}
			
			// The same field filter as buildUpdate must be passed, or the value list and the SET
			// list differ.
			bToTreat = mustBeTreated( fields[j].getID(), fieldToSave);
			if( !bToTreat ){ 
  				continue; 
			}
	  		
  		    // An insert also needs the field's own insertable flag on top of the FieldDB check
  		    // above.
  		    if( !bForUpdate ){ 
  		    	if( fields[j].isInsertable() ){
  		    		vFieldsToSave.add(fields[j]);
  		    	}
  		    }else{
  		    	// Both branches add any updateable field, which the earlier check already ensures,
  		    	// so an updateable key is both set and used in the WHERE clause.
  		    	if( (!fields[j].isPrimaryKey() || fields[j].isForeignKey() || fields[j].isInputField()) &&
  					((FieldDB)fields[j]).isUpdateable() ){
  		    		vFieldsToSave.add(fields[j]);
  		    	}else{
  		    		if( ((FieldDB)fields[j]).isUpdateable() ){ //une colonne PK modifiable est aussi mise a jour
  		    			vFieldsToSave.add(fields[j]);
  		    		}
  		    	}  		    	
  		    }
  		
	  	}
		// Values first, then keys: for "UPDATE T SET NAME = ? WHERE ID = ?" this gives [NAME, copy
		// of ID].
		vFieldsParameter.addAll(vFieldsToSave);
		if( bForUpdate ){
			vFieldsParameter.addAll(vPkFieldsForUpdate);
		}		
		return vFieldsParameter;
	}
	
	public void copyProperties(WebForm webForm) throws Exception{
		// Columns are cloned, while tables, aliases, joins and params are appended to whatever
		// this form already holds.
		connect_id = webForm.getConnect_id();
		vColumn = Field.cloneList(webForm.getVColumn());
		vTableName.addAll(webForm.getVTableName());
		vTableAlias.addAll(webForm.getVTableAlias());
		vTableToSave.addAll(webForm.getVTableToSave());
		vJoinClause.addAll(webForm.getVJoinClause());
		whereClause = webForm.getWhereClause();
		customTable = webForm.getCustomTable();
		orderByClause = webForm.getOrderByClause();
		vFieldParam.addAll(webForm.getVFieldParam());
	}

	//---------------------------------------------------------------------------
	/**
	 *  reinitialisation des parametres de recherche
	 */
	public void clearSearchCriteria(){
		// Empties each criterion value, both where clauses and both bind lists; an exception at
		// any step is only logged and the steps after it are skipped.
		int i=0;
		try {				
			for(; i<rowSearchField.getFields().length; i++){
				rowSearchField.getFields()[i].setFieldValue("");
			}
			searchFieldWhereClause = "";
			innerSearchFieldWhereClause = "";
			vSearchFieldParam.clear();
			vInnerSearchFieldParam.clear();			
		} catch (Exception e) {
			log.error("WebForm.clearSearchCriteria - EXCEPTION : '"+e.getMessage()+"'");
		}	
	}	
	
	//---------------------------------------------------------------------------
	/**
	 *  Initialisation des parametres generaux : un parametre identifie par l'id d'un champ et sans valeur
	 *  est remplace par le champ de la ligne de base ; un parametre ayant une valeur de depart
	 *  prend la valeur du parametre de session correspondant.
	 */ 	
	public void initFieldParam() throws Exception{
		//param generale name field
		for(int k = 0; k < vFieldParam.size(); k++){			
			// A param with an id and an empty value is replaced in the list by the base row field
			// with that id, so it follows that field's value from then on; an unknown id throws.
			Field fieldParam = (Field)vFieldParam.get(k);
			
			if( !fieldParam.getID().equals("") && 
					"".equals(fieldParam.getValue()) ){
				log.debug("<<<<< WebForm.initFieldParam - set Param Field -> Param ("+fieldParam.getID()+") value ");
				Field baseFieldForParam = (Field)getBaseRow().getField(fieldParam.getID());
				if(baseFieldForParam == null){
					throw new Exception("[initFieldParam] baseFieldForParam("+fieldParam.getID()+") could not be retrieved"); 
				}
				vFieldParam.set(k, baseFieldForParam);
			}
			
			// The session lookup below works on the object read at the top of the loop, not on the
			// base field just put in its place.
			if( !fieldParam.getStartValue().equals("") ){
				//prise en compte du parametre de session designe par la valeur de depart
				HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
				IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
				if( userSession != null ){
					String sessionParamValue = (String) userSession.getHsCustomParams().get(fieldParam.getStartValue());
					if( sessionParamValue != null ){
						fieldParam.setValue(sessionParamValue);
					}
				}
			}
		}
	}
	
	/**
	 * Modifie les parametres de LOVs en les basant sur les champs de la ligne, sinon sur ceux de la ligne de base.
	 * Puis on charge la liste des valeurs.
	 * 
	 * @param basefields the base fields whose FieldParam lists must be reset.
	 * @param rowfields any TRow's fields.
	 * @throws Exception
	 */
	public void initParametersOfLOVField( Field[] basefields, Field[] rowfields ) throws Exception
	{
		// Same as the three-argument form without search criteria.
		initParametersOfLOVField(basefields, rowfields, null);		
	}
	
	public void initParametersOfLOVField( Field[] basefields, Field[] rowfields, Field[] searchFields ) throws Exception
	{
		for( int j = 0; j < basefields.length; j++)
	    {
			// Each list field's params are resolved, then its values reloaded.
			List vBaseField_params = ((FieldDB)basefields[j]).getVFieldParam();
			for( int k = 0; k < vBaseField_params.size(); k++)
		    {
				Field fieldParam = (Field)vBaseField_params.get(k);
				// A param without an id is a fixed value and is left unchanged.
				if( fieldParam.getID().equals("") ){
					log.debug("<<<<< WebForm.initParametersOfLOVField - set LOV Field ["+basefields[j].getID()+"] Param system value : '"+fieldParam.getValue()+"'");
				}else{
					String valueFieldForParam = "";
					// With a record, the param becomes that record's field of the same id, and an
					// unknown id throws.
					if( rowfields != null ){//record
						Field rowFieldForParam = Field.getFieldById(fieldParam.getID(), rowfields);
						
						if(rowFieldForParam == null){
							throw new Exception("[initParametersOfLOVField] rowFieldForParam("+fieldParam.getID()+") could not be retrieved");
						}
						
						valueFieldForParam = rowFieldForParam.getValue();
						vBaseField_params.set(k, rowFieldForParam);
					}
					// When the record value is empty or there is no record, the base field of the
					// same id takes its place: a row CODE of "" makes the base CODE the param.
					if( "".equals(valueFieldForParam) ){					
						Field baseFieldForParam = Field.getFieldById(fieldParam.getID(), basefields);
						
						if(baseFieldForParam == null){
							throw new Exception("[initParametersOfLOVField] baseFieldForParam("+fieldParam.getID()+") could not be retrieved");
						}
						
						valueFieldForParam = baseFieldForParam.getValue(); 					
						vBaseField_params.set(k, baseFieldForParam);
					}
					log.debug("<<<<< WebForm.initParametersOfLOVField - set LOV Field ["+basefields[j].getID()+"] Param ("+fieldParam.getID()+") value : '"+valueFieldForParam+"'");
				}
		    }
			
			//perform LOV query
			if( basefields[j].getKind().equals(FieldKind.SELECT) ||
					basefields[j].getKind().equals(FieldKind.PICK_UP) ||
					basefields[j].getKind().equals(FieldKind.MS_PICK_UP) ){
				// Only select, pick-up and multi pick-up fields with at least one param are
				// reloaded; others keep the values they had.
				if( vBaseField_params.size() > 0 ){
					basefields[j].setVValue(((FieldDB)basefields[j]).loadValues());
				}
			}
	    }
				
		//au cas ou on est dans une recherche
		if( searchFields != null ) 
		{
			// Criteria params are resolved against the base fields only, never against the record.
			FieldDB sf;
			FieldAttribute attr;
			Field linkedField, fieldParam, searchFieldForParam;
			for( int j = 0; j < searchFields.length; j++)
		    {
				List vSearchField_params = ((FieldDB)searchFields[j]).getVFieldParam();
				if( (searchFields[j].getKind().equals(FieldKind.SELECT) ||
						searchFields[j].getKind().equals(FieldKind.PICK_UP) ||
						searchFields[j].getKind().equals(FieldKind.MS_PICK_UP) ) 
						&& vSearchField_params.size() > 0 ){
					for( int k = 0; k < vSearchField_params.size(); k++){							
						fieldParam = (Field)vSearchField_params.get(k);
						if( fieldParam.getID().equals("") ){
							log.debug("<<<<< WebForm.initParametersOfLOVField - set LOV Field ["+searchFields[j].getID()+"] Param system value : '"+fieldParam.getValue()+"'");
						}else{
							log.debug("<<<<< WebForm.initParametersOfLOVField - set LOV Field ["+searchFields[j].getID()+"] Param ("+fieldParam.getID()+") value ");
							searchFieldForParam = Field.getFieldById(fieldParam.getID(), basefields);
							if(searchFieldForParam == null){
								throw new Exception("[initParametersOfLOVField] searchFieldForParam("+fieldParam.getID()+") could not be retrieved");
							}
							vSearchField_params.set(k, searchFieldForParam);
						}
					}

					// Reloads values only for the criteria that passed the kind and param test
					// above.
					searchFields[j].setVValue(((FieldDB)searchFields[j]).loadValues());
				}
		    }
			
			// For each option attribute of a criterion, a linked criterion the user cannot type
			// into (label, hidden, disabled checkbox, disabled or read-only text field) gets the
			// attribute value matching the current choice; an absent linked field is skipped.
			for( int j = 0; j < searchFields.length; j++)
		    {
				sf = (FieldDB)searchFields[j];
				for(int k = 0; k < sf.getOptionAttributes().length; k++){
					attr = sf.getOptionAttributes()[k];
					linkedField = Field.getFieldById(attr.getLinkedField(), searchFields);

					//Gestion des champs lies non saisissables (le champ lie peut ne pas etre trouve)
					if( linkedField != null &&
							(linkedField.getKind().equals(FieldKind.LABEL) ||
							linkedField.getKind().equals(FieldKind.HIDDEN) || 
							(linkedField.getKind().equals(FieldKind.CHECKBOX) && linkedField.isDisabled())||
							(linkedField.getKind().equals(FieldKind.TEXTFIELD) && (linkedField.isDisabled() || linkedField.isReadOnly())
							))
					){
						String attrVal = sf.getAttributeValueForGivenValue(attr.getID(), sf.getValue());
						linkedField.setValue(attrVal);
						log.debug("<<<<< WebForm.initParametersOfLOVField - update '"+linkedField.getID()+"' new value : '"+attrVal+"', linked with "+sf.getID());
					}					
				}
			}
		}
	}
	
	
	//---------------------------------------------------------------------------
	
	/**
	 *  Ajout d'une clause de recherche
	 *
	 * @param  field  champ de recherche
	 * @param  clause  clause a ajouter
	 */
	public void addSearchFieldWhereClause(Field field, String clause) {
		// Custom criteria from SEARCH_FIELD go to the inner clause; others are appended to
		// searchFieldWhereClause; callers pass fragments that start with " AND ".
		if (field instanceof SearchField && ((SearchField)field).isCustom()) {
			addInnerSearchFieldWhereClause(clause);	
		} else {
			searchFieldWhereClause = searchFieldWhereClause + clause;
		}
	}	
	
	/**
	 * Ajout d'une clause de recherche interne
	 */
	public void addInnerSearchFieldWhereClause(String clause) {
			// Appended as given; the matching value goes to vInnerSearchFieldParam.
			innerSearchFieldWhereClause = innerSearchFieldWhereClause + clause;
	}	

	/**
	 *  Ajout d'un parametre de recherche a la liste des parametres de recherche pour la requete select
	 */
	public void addSearchFieldParam(SearchField field, String val) {
		// Custom criteria bind into the inner list, others into vSearchFieldParam, in the order
		// their clauses were added, so each buildSearchFieldWhereClause call needs one value added
		// right after it.
		if (field instanceof SearchField &&  field.isCustom()) {
			addInnerSearchFieldParam(field, val);
		} else {
			// The value is bound as VARCHAR text whatever the criterion type.
			Field fieldParam = new Field();
			fieldParam.setType(FieldType.VARCHAR);
			fieldParam.setValue(val);
			vSearchFieldParam.add(fieldParam);
		}
	}
	
	/**
	 *  Ajout d'un parametre de recherche interne pour la requete select
	 */
	public void addInnerSearchFieldParam(SearchField field, String val) {
		// Bound as VARCHAR text, like the ordinary params.
		Field fieldParam = new Field();
		fieldParam.setType(FieldType.VARCHAR);
		fieldParam.setValue(val);
		vInnerSearchFieldParam.add(fieldParam);
	}	

	
	/**
	 * Methode servant a la mise en forme du format date venant d'un formulaire pour la base de donnees
	 * @param format date venant d'un formulaire (exemple dd/MM/yyyy)
	 * @param dbm WebFormDBManager ayant les informations de type de connexion en base pour formater la date.
	 * @return retourne le format traite selon le type de bd, inchange pour les autres types
	 */
	public String convertDateForm(String format, WebFormDBManager dbm) {
		// Oracle turns "dd/MM/yyyy HH:mm" into "dd/MM/yyyy hh24:mi"; MySQL turns "dd/MM/yyyy
		// HH:mm:ss" into "%d/%m/%Y %H:%i:%S"; other types get the format unchanged.
		if(dbm.getConnectionType().equals(DBManager.ORACLE)){				
			format = format.replaceAll("HH", "hh24").replaceAll("mm", "mi");
		}else if(dbm.getConnectionType().equals(DBManager.MYSQL)){
			format = format.replaceAll("dd", "%d").replaceAll("MM", "%m").replaceAll("yyyy", "%Y").replaceAll("HH", "%H").replaceAll("mm", "%i").replaceAll("ss", "%S");
		}			
		return format;
	}
	
	public String buildSearchFieldParamValueExpression(SearchField field, WebFormDBManager dbm){
		// Dates get a plain "?" on Access, str_to_date(?, fmt) on MySQL and to_date(?, fmt)
		// elsewhere; other types get the possibly upper-cased "?" of
		// getSearchFieldParamExpression.
		String res = "";
		if(field.getType().equals(FieldType.DATE) ){
			if(dbm.getConnectionType().equals(DBManager.ACCESS)){	
				res = "?";
			}else if(dbm.getConnectionType().equals(DBManager.MYSQL)){		
				res = " str_to_date(?, '"+convertDateForm(field.getFormatDate(), dbm)+"')";
			}else {
				res = " to_date(?, '"+convertDateForm(field.getFormatDate(), dbm)+"')";
			}		
		}else{
			res = getSearchFieldParamExpression(field, dbm);
		}
		return res;
	}

	
	/**
	 *  Construit la clause de recherche
	 */	
	// =============================================		
	public void buildSearchFieldWhereClause(SearchField field, String oper, String val, WebFormDBManager dbm) throws Exception{	
		// Ordinary criteria compare the field id, custom ones the SQL expression in their name.
		String exprName = field.getID();
		if(field.isCustom()){ exprName = field.getName(); }
		
		if(field.getType().equals(FieldType.DATE)) {	
			// A date shorter than 8 characters is a partial entry and gets a trailing "%", turning
			// the test into a LIKE pattern.
			if(val.length()<8) {
				//date incomplete : on traite comme un like 
				val = val+"%";
			}
			//si l'utilisateur a saisi un pattern avec un '%', la validation devient impossible
			if( val.indexOf('%') == -1 && 
					!org.project.trunks.utilities.DateUtil.isValidDate(val, field.getFormatDate()) ){
				// A value without "%" must be a valid date in the field format; otherwise the user
				// gets MSG_SEARCH_INVALID_DATE with the criterion label.
				throw new MessageUserException("-",
						"MSG_SEARCH_INVALID_DATE", 
						"La valeur du critere de recherche [#1#] est incorrecte - Champ 'Date'.", 
						new String[]{field.getLabel()});
			}
			
			// With no operator: Access compares with = or LIKE, MySQL uses = on str_to_date or
			// LIKE on date_format, and other types always use LIKE on to_char with the
			// connection's date format.
			if( oper == null ){
				if( dbm.getConnectionType().equals(DBManager.ACCESS)){					
					if( val.indexOf('%') == -1 ){	
						addSearchFieldWhereClause(field, " AND "+ exprName + " = "+buildSearchFieldParamValueExpression(field, dbm));
					}else{
						addSearchFieldWhereClause(field, " AND "+ exprName + " like ? ");
					}
				}else if(dbm.getConnectionType().equals(DBManager.MYSQL)){
					if( val.indexOf('%') == -1 ){	
						addSearchFieldWhereClause(field, " AND "+ exprName + " = "+buildSearchFieldParamValueExpression(field, dbm));
					}else{
						addSearchFieldWhereClause(field, " AND "+ "date_format("+exprName+", '"+dbm.getSqlDateFormat()+"')" + " like ? ");
					}					
				}else{
					addSearchFieldWhereClause(field, " AND "+ "to_char("+exprName+", '"+dbm.getSqlDateFormat()+"')" + " like ? ");
				}
			}else{			
				// With an operator, LIKE and NOT LIKE compare to_char in the field's own format,
				// and any other operator compares the column with the converted parameter.
				if( dbm.getConnectionType().equals(DBManager.ACCESS) ){					
					addSearchFieldWhereClause(field, " AND "+ exprName + " " + oper +""+buildSearchFieldParamValueExpression(field, dbm));
				}else{
					if( oper.equalsIgnoreCase("LIKE") || oper.equalsIgnoreCase("NOT LIKE") ) {
						addSearchFieldWhereClause(field, " AND "+ "to_char(" + exprName + ", '"+field.getFormatDate()+"')" + " " + oper +" ? ");
					}else{						
						addSearchFieldWhereClause(field, " AND "+ exprName + " " + oper + buildSearchFieldParamValueExpression(field, dbm));
					}
				}
			}
		}else{
			// Select and value-list fields and integer or number types without "%" use an exact "=
			// ?" on the bare column; everything else goes through the upper-case and wildcard
			// helpers.
			boolean isTypeRechEquals = false;
			if((field.getKind().equals(FieldKind.SELECT) || field.getKind().equals(FieldKind.LIST_VAL)
					|| field.getType().equals(FieldType.INTEGER) || field.getType().equals(FieldType.NUMBER)) && val.indexOf('%') == -1
					){
				isTypeRechEquals = true;
			}
			
			if(oper==null){
				if(isTypeRechEquals){
					// Example: a number criterion on AMOUNT with value 12 adds " AND AMOUNT= ?".
					addSearchFieldWhereClause(field, " AND "+ exprName +"= ?");
				}else{
					// Example on Oracle with a VARCHAR criterion NAME and both wildcards: " AND
					// UPPER(CONVERT(NAME,...)) like " followed by the concatenation of '%', the
					// upper-cased ? and '%'.
					addSearchFieldWhereClause(field, " AND "+ getSearchFieldExpression(field, dbm) + gestSearchFieldParamWildCard(field, dbm,"like"));
				}						
			}else{
				if(isTypeRechEquals){ 
					addSearchFieldWhereClause(field, " AND "+ exprName + " " + oper + " ? ");
				}else{					
					addSearchFieldWhereClause(field, " AND "+ getSearchFieldExpression(field, dbm) + gestSearchFieldParamWildCard(field, dbm,oper));
				}
			}
		}
	}
	
	public String gestSearchFieldParamWildCard(Field field, WebFormDBManager dbm, String oper){
		// The "%" pieces are SQL literals; each goes through the one-argument getUpperExpression,
		// which uses a newly built WebFormDBManager rather than dbm.
		String s;
		String UCASE = "'%'";
		// For LIKE and NOT LIKE the bound value is wrapped in "%" on each side whose wildcard flag
		// is set, joined by the connection's concat function.
		if(oper.equalsIgnoreCase("LIKE") || oper.equalsIgnoreCase("NOT LIKE") ){
			String expr = " "+oper+" ";
			ArrayList vParts = new ArrayList();				
			if( field.hasSearchWildCard_begin() ){
				vParts.add(" "+getUpperExpression(UCASE)+" ");
			}
			vParts.add(getSearchFieldParamExpression(field, dbm));
			if( field.hasSearchWildCard_end() ){
				vParts.add(" "+getUpperExpression(UCASE)+" ");
			}			
			String[] lParts = StringUtilities.toStringArray(vParts);
			s = expr + dbm.concat(lParts);
			vParts.clear();
		
		} else{
			// Any other operator compares directly with the parameter expression.
			s=" "+oper+" "+getSearchFieldParamExpression(field, dbm);
		}
		return s;
	}
	
	public String getSearchFieldExpression(Field field, WebFormDBManager dbm){
		// Text and unknown types are wrapped in the upper-case expression so that, with the
		// parameter wrapped the same way, the match ignores case.
		String exprName = field.getID();
		if( field instanceof SearchField && ((SearchField)field).isCustom() ){ 
			exprName = field.getName(); 
		}
		
		if( field.getType().equals(FieldType.VARCHAR) ||
				field.getType().equals(FieldType.UNKNOWN) ){
			exprName = getUpperExpression(exprName, dbm);				
		}
		
		return exprName; 
	}
	
	public String getSearchFieldParamExpression(Field field){
		// Uses a newly built WebFormDBManager, so the database type is whatever that default
		// gives.
		return getSearchFieldParamExpression(field, new WebFormDBManager());
	}
	
	public String getSearchFieldParamExpression(Field field, WebFormDBManager dbm){
		String exprParamVal;
		if( field.getType().equals(FieldType.VARCHAR) ||
				field.getType().equals(FieldType.UNKNOWN) ){
			// Text and unknown types wrap the "?" the same way as the column.
			exprParamVal = getUpperExpression("?", dbm);				
		}else{
			exprParamVal = "?";
		}
		return exprParamVal;
	}
	
	public String getUpperExpression(String expr){
		// Uses a newly built WebFormDBManager, so the database type is whatever that default
		// gives.
		return getUpperExpression(expr, new WebFormDBManager());
	}
	
	public String getUpperExpression(String expr, WebFormDBManager dbm){
		String res;
		String colName = expr;
		// Access and MySQL use UCASE.
		if (dbm.getConnectionType().equals("ACCESS")) {
			res = "UCASE("+expr+")";
		}else if (dbm.getConnectionType().equals("MYSQL")) {
			res = "UCASE("+expr+")";
		}else{
			colName = expr;
			// Other databases use DB.CONVERT.FUNCTION, CONVERT by default; with defaults, "?"
			// becomes "UPPER(CONVERT(?, 'US7ASCII', 'WE8ISO8859P1' ))", charsets taken from
			// DB.CONVERT.CHARSET_DEST and DB.CONVERT.CHARSET_SRC.
			String DB_CONVERT_FUNCTION = StringUtilities.getNString(ApplicationProperties.getProperty("DB.CONVERT.FUNCTION"), "CONVERT");
			if( "CONVERT".equalsIgnoreCase(DB_CONVERT_FUNCTION) ){
				res = "UPPER(CONVERT("+colName+", '"+
						StringUtilities.getNString(ApplicationProperties.getProperty("DB.CONVERT.CHARSET_DEST"), "US7ASCII")+"', '"+
						StringUtilities.getNString(ApplicationProperties.getProperty("DB.CONVERT.CHARSET_SRC"), "WE8ISO8859P1")+"' ))";
			}else{
				// Any other property value is used as a one-argument function name, giving
				// "UPPER(fn(expr))".
				res = "UPPER("+ApplicationProperties.getProperty("DB.CONVERT.FUNCTION") +"("+colName+"))"; //indique un nom de fonction ! un alias de fonction !
			}
		}			
		return res; 
	}
	
	/**
	 * Selon le type de processReport souhaite (rtf, pdf, excel...)
	 * @param TYPE_WEBFORM
	 * @param request
	 * @param response
	 * @throws Throwable
	 */
	public void processReport(String TYPE_WEBFORM, HttpServletRequest request, HttpServletResponse response) throws Throwable{
		log.debug("<<< WebForm.processReport - BEGIN >>>");
		
		//Recuperation du parametre REPORT_TYPE
		RequestManager rm = new RequestManager(request);
		// An absent REPORT_TYPE parameter becomes an empty string, which reaches the unknown-type
		// branch of the overload.
		String REPORT_TYPE = getNString(rm.getParameter("REPORT_TYPE"));
		processReport(TYPE_WEBFORM, REPORT_TYPE, request, response);
	}

	public String getProcessReportFileName(String TYPE_WEBFORM, String REPORT_TYPE){
		// Default download name: the form label made valid as a file name; subclasses can override
		// it.
		String validName = FileUtilities.getValidFileName(getLabel());
		return validName;
	}
	
	public void processReport(String TYPE_WEBFORM, String REPORT_TYPE, HttpServletRequest request, HttpServletResponse response) throws Throwable{
		log.debug("<<< WebForm.processReport - BEGIN >>>");
		IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
		
		// Reports are written under an output folder of the web application's real root, and
		// templates are read from its xsl folder.
		String  rootPath = request.getSession().getServletContext().getRealPath("").replaceAll("/", File.separator)+File.separator, pathGen = rootPath+"output"+File.separator;		
		new File(pathGen).mkdirs();
		String validName = getProcessReportFileName(TYPE_WEBFORM, REPORT_TYPE);
		// REPORT_NAME.<type>.<language> wins, then REPORT_NAME.<type>, then the file name: with
		// type PDF and language FR the first key is REPORT_NAME.PDF.FR.
		validName = StringUtilities.getEString((String)getCustomObjectParams(String.format("REPORT_NAME.%s.%s", REPORT_TYPE, userSession.getLanguage())), 
				StringUtilities.getEString((String)getCustomObjectParams(String.format("REPORT_NAME.%s", REPORT_TYPE)), validName) );

		log.debug("<<< WebForm.processReport - pathGen = '"+pathGen+"'");
		log.debug("<<< WebForm.processReport - REPORT_TYPE = '"+REPORT_TYPE+"'");
		log.debug("<<< WebForm.processReport - validName = '"+validName+"'");
		// DELETE_OUTPUT_FILES asks for temporary files to be removed; only the PDF-template and
		// Excel branches delete theirs.
		boolean b = stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false);
		// With an RTF template the form is exported to an XML file named after the id and a unique
		// time, which GenRtf combines with the template under xsl into the response.
		if( REPORT_TYPE.equals("RTF") && !getNString(rtf_template).equals("") ){
			response.setHeader("Pragma", "no-cache");
			response.setContentType("application/msword");
			response.setHeader("Content-disposition", "attachment; filename="+StringUtilities.addSuffix(validName, ".rtf"));
			
			String fileName = pathGen+ID+"_"+new DateUtil().getUniqueTime()+".xml";
			GenXml genXml = new GenXml();		
			exportToXml(genXml);
			genXml.writeXml(fileName);			
			GenRtf.writeRTF(fileName, rootPath+"xsl"+File.separator+rtf_template, response.getOutputStream());
		
		}else if( REPORT_TYPE.equals("PDF") && !getNString(pdf_template).equals("") ){
			response.setContentType("application/pdf");
			response.setHeader("Content-disposition", "attachment; filename="+StringUtilities.addSuffix(validName, ".pdf"));

			String fileName = pathGen+ID+"_"+new DateUtil().getUniqueTime()+".xml";
			GenXmlNSDC genXml = new GenXmlNSDC();			
			exportToXml(genXml);
			genXml.writeXml(fileName);
			
			GenPdf.writePDF(fileName, rootPath+"xsl"+File.separator+pdf_template, response.getOutputStream());
			if(b)Generation.deleteOutputFiles(fileName, null);			
			
		}else{		
			//prepare le pied de page
			String subLabel = "";
			// The footer title reads "subLabel - label" when a sub label exists, else just the
			// label.
			if( !org.project.trunks.utilities.StringUtilities.getNString(getSubLabel()).equals("") ){
				subLabel = org.project.trunks.utilities.StringUtilities.getNString(getSubLabel()) +" - ";
			}
			Footer footer = new Footer(
					StringUtilities.getEString(userSession.getTranslation("LBL_DATE_CREATION"), "Date de creation")+" : "+DateUtil.getSysdate(), 
					subLabel+""+this.getLabel()
			);		
			ArrayList vRecord = new ArrayList();
			// processReportData fills the records and returns column titles; the base version
			// throws, so generic reports need an override.
			Field[] titles = processReportData(TYPE_WEBFORM, vRecord);
			
			// EXCEL is matched ignoring case; the other types are matched exactly.
			if( REPORT_TYPE.equalsIgnoreCase("EXCEL") ){	
				String fileName = pathGen+validName+"_"+new DateUtil().getUniqueTime()+".xls";
				
				try{
					// The temporary xls is deleted in finally, even if sending it fails, when the
					// property asks for it.
					processGenExcel(fileName, titles, vRecord, request, response);
				}finally{
					if(b)Generation.deleteOutputFiles(fileName, null);
				}
			
			}else if(REPORT_TYPE.equals("RTF") || REPORT_TYPE.equals("RTF2") || REPORT_TYPE.equals("PDF")){				
				
				// RTF2 falls into the PDF branch below; createReportObject, which throws in the
				// base class, builds the report content.
				response.setHeader("Cache-Control", "public");
				validName = StringUtilities.getEString((String)getCustomObjectParams(String.format("REPORT_NAME.%s.%s", REPORT_TYPE, userSession.getLanguage())), 
						StringUtilities.getEString((String)getCustomObjectParams(String.format("REPORT_NAME.%s", REPORT_TYPE)), validName) );					
				Report report = createReportObject(TYPE_WEBFORM, titles, vRecord, rootPath, footer, REPORT_TYPE, userSession);
				if( REPORT_TYPE.equals("RTF") ){
					response.setContentType("application/msword");
					response.setHeader("Content-disposition", "attachment; filename="+org.project.trunks.utilities.StringUtilities.addSuffix(validName, ".rtf"));
					Generation.createRTF(report, response.getOutputStream());

				}else{							
					response.setContentType("application/pdf");
					response.setHeader("Content-disposition", "attachment; filename="+org.project.trunks.utilities.StringUtilities.addSuffix(validName, ".pdf"));
					new Generation().createPDF(report, response.getOutputStream());
				}				
			}else{			
				// Unknown types raise a translated message with #1# replaced by the type.
				throw new Exception(StringUtilities.replaceParametersInExpression(StringUtilities.getEString(userSession.getTranslation("MSG_REPORT_UNKNOWN_TYPE"),
						"Le type de rapport #1# n'est pas gere."), new String[]{ REPORT_TYPE }));
			}
			log.debug("<<< WebForm.processReport - END >>>");
		}
	}
	
	protected void processGenExcel(String filename, Field[] titles, ArrayList vRecord, HttpServletRequest request, HttpServletResponse response) throws Throwable{
		// Writes the xls file first, then sets headers and streams it from disk.
		IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
		new GenExcel(filename).createListingFile(titles, vRecord);
		
		response.setHeader("Cache-Control", "public");
		response.setContentType("application/vnd.ms-excel");			
		// Base name from getProcessReportFileName for a list Excel report, falling back to the
		// valid label.
		String validName = StringUtilities.getEString(getProcessReportFileName("LIST", "EXCEL"), FileUtilities.getValidFileName(getLabel()));
		
		// REPORT_NAME.EXCEL.<language> wins, then REPORT_NAME.EXCEL, then the base name.
		String displayFilename = StringUtilities.getEString((String)getCustomObjectParams(String.format("REPORT_NAME.EXCEL.%s", userSession.getLanguage())), 
				StringUtilities.getEString((String)getCustomObjectParams("REPORT_NAME.EXCEL"), validName) );	
		
		response.setHeader("Content-disposition", "attachement; filename="+org.project.trunks.utilities.StringUtilities.addSuffix(displayFilename, ".xls"));
		//Affichage du fichier
		FileUtilities.displayFile(response, filename);
	}
		
			
	/**
	 * Met a jour les traductions des chaines, sur l'ensemble des onglets du formulaire
	 * @param reload Si vrai, recharge les donnees depuis la base
	 * @param userSession
	 * @param request
	 * @param response
	 * @throws Throwable 
	 */
	public void updateForTranslation( boolean reload, IGenericUserSession userSession, HttpServletRequest request, HttpServletResponse response )  throws Throwable {
		
		//On sauvegarde le pk de la ligne courante 
		List vPk = new ArrayList();
		// A master list remembers the keys of its selected row so it can reselect the same record
		// after reloading.
		if( this instanceof org.project.trunks.webform.StandardList && ((StandardList)this).isMasterList() ) {
			StandardList list = (StandardList)this;
			if( list.getSelectedIndex() != -1 ){
				vPk = ((org.project.trunks.webform.StandardList)this).getSelectedTRow().getPkFields();
			}
		}
		
		// Labels and value lists are refreshed first, then start values recomputed for the general
		// params.
		reloadAttributesToTranslate();	

		//mise a jour des valeurs par defaut de champs via token ou autres methodes customisees
		updateFieldValue(getVFieldParam(), userSession);
		
		//on ne recharge pas les donnees d'un enregistrement NEW, ni d'une liste qui n'a pas encore ete chargee
		if((!(this instanceof org.project.trunks.webform.StandardList)
				|| (this instanceof org.project.trunks.webform.StandardList && ((StandardList) this).isStartLoading()) 
				|| (this instanceof org.project.trunks.webform.StandardList && ((StandardList) this).hasSearchDone())
			) 
			&& !this.getState().equals(TRowState.NEW)
			&& reload){
			// Reached only when reload is true, the state is not NEW and the form is either not a
			// list or a list that has started loading or run a search.
			loadFromDB();
			//Repositionnement sur la page et l'enregistrement courant
			if ( this instanceof org.project.trunks.webform.StandardList && ((StandardList)this).isMasterList() ) {
				// The saved keys locate the row again, and the page is moved to show it.
				StandardList list = (StandardList)this;
				list.setSelectedIndex(list.findRowForPk(vPk));
				list.setPageIndexForRowIndex(list.getSelectedIndex());
			}
		}

		//on ne traite pas les details des formulaires complets
		if (!(this instanceof CompleteForm)) {
			// Complete forms skip this; each detail is refreshed without reloading, and only the
			// one on the current tab reloads data from the selected list row or the form row.
			Enumeration elements = getHsDetails().elements();
			while( elements.hasMoreElements() ) {
				Detail aDetail = (Detail)elements.nextElement();
				aDetail.updateForTranslation( false, userSession, request, response );
				if ( org.project.trunks.utilities.StringUtilities.getNString(getCurrentTabID()).equals(aDetail.getID()) ) {
					if( this instanceof org.project.trunks.webform.StandardList ) {					
						//l'onglet selectionne appartient a la liste
						if( ((StandardList)this).getSelectedTRow() != null ){
							aDetail.loadFromDB( ((StandardList)this).getSelectedTRow() );
						}
					} else if ( this instanceof org.project.trunks.webform.Form ){
						//l'onglet appartient au formulaire
						aDetail.loadFromDB( ( (Form)this ).getTRow() );
					}
				}
			}
		}
		// Runs after the form and its details have been refreshed.
		postTreatment(true, request, response);
	}
	
		
	public void reloadAttributesToTranslate()  throws Throwable {
		// Needs the request in the thread-local table and a user session; without a session an
		// exception is thrown.
		HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
		WebForm wfReloaded = null;
		if(userSession == null){
			throw new Exception("<<< WebForm.reloadAttributesToTranslate - userSession = null");
		}
		String code_lang = userSession.getLanguage();
		log.debug("WebForm.reloadAttributesToTranslate - userSession.getLanguage() ["+code_lang+"]");

		// Another instance of the same kind and id, obtained through WebFormManager, serves as the
		// source of labels; the checks run in this order, so a form matching several kinds takes
		// the first branch.
		if ( this instanceof org.project.trunks.webform.Form ){
			wfReloaded = WebFormManager.getForm(this.getID(), request);
						
		} else if( this instanceof org.project.trunks.webform.TreeView ){
			wfReloaded = WebFormManager.getTreeView(this.getID(), request);	

		} else if( this instanceof Detail ){
			//on conserve la ligne de base du detail courant pour le rechargement
			TRow baseRow = ((Detail)this).getBaseRow();
			wfReloaded = WebFormManager.getDetail(this.getID(), request);
			((Detail)wfReloaded).getTTable().setBaseRow(baseRow);
			
		} else if( this instanceof StandardList ){
			wfReloaded = WebFormManager.getList(this.getID(), false, request);
	
		} else if( this instanceof CompleteForm ){
			CompleteForm cForm = (CompleteForm)this;
			log.debug("WebForm.reloadAttributesToTranslate - Recharger les webform du CompleteForm...");
			// A complete form refreshes each of its forms and then uses itself as the source,
			// since it has no fields of its own.
			for(int i = 0; i < cForm.getVWebForm().size(); i++){
				((WebForm)cForm.getVWebForm().get(i)).reloadAttributesToTranslate();
			}
			wfReloaded = cForm;
		}
		
		if(wfReloaded == null){
			throw new Exception("<<< WebForm.reloadAttributesToTranslate - wfReloaded = null - WebForm.getID()["+getID()+"]");
		}
			
		// Only the label is copied for a complete form; field updates are skipped for it.
		label = wfReloaded.getLabel();
		if (!(this instanceof CompleteForm)) {
			// Row fields are paired with base fields by position, so both must be in the same
			// order; a shorter row leaves later base fields without a row counterpart.
			Field[] vBaseField = getBaseRow().getFields();
			Field[] vField = null;
			
			if ( this instanceof org.project.trunks.webform.Form ){
				vField = ((Form)this).getTRow().getFields();
				((Form)this).labelTitleField = ((Form)wfReloaded).labelTitleField;
			}
			
			Field currentBaseField;		
			Field reloadedField, currentField, reloadedFieldBaseRow;
			for( int i = 0; i < vBaseField.length; i++ ){
				currentBaseField = vBaseField[i];
				currentField = null;
		
				// Fields absent from the other instance are left untouched.
				reloadedField = wfReloaded.getField(currentBaseField.getID());
				reloadedFieldBaseRow = wfReloaded.getBaseRow().getField(currentBaseField.getID());
				if( vField != null && vField.length > i ){ //pour standardList ou form 
					currentField = vField[i];
				}
	
				if( reloadedField != null ){
					currentBaseField.setLabel(reloadedField.getLabel());
	
					currentBaseField.setData_prefix(reloadedField.getData_prefix());
					currentBaseField.setData_suffix(reloadedField.getData_suffix());
					
					//important pour la gestion du webform
					if( reloadedFieldBaseRow.isPrimaryKey() || reloadedFieldBaseRow.isForeignKey() ||
							ListUtil.findIn(vRetrieveFieldsId, reloadedFieldBaseRow.getID()) ){
						// Key and retrieve fields take the other instance's base row value and
						// initial value, since they tie the form to its record.
						currentBaseField.setValue(reloadedFieldBaseRow.getValue());
						currentBaseField.setInitialValue(reloadedFieldBaseRow.getInitialValue());
					}
					else{
						// Other fields take the other instance's value, and the initial value is
						// reset to it so the field does not differ from its start.
						currentBaseField.setValue(reloadedField.getValue());
						currentBaseField.setInitialValue(currentBaseField.getValue());
					}
					
					currentBaseField.setTooltip(reloadedField.getTooltip());
					currentBaseField.setVValue(reloadedField.getVValue());
	
					currentBaseField.setLabelBlankLOV(reloadedField.getLabelBlankLOV());
					currentBaseField.setValueBlankLOV(reloadedField.getValueBlankLOV());
	
					// Row fields only get display text and value lists; their data values stay as
					// entered.
					if( currentField != null ){
						currentField.setLabel(reloadedField.getLabel());
	
						currentField.setData_prefix(reloadedField.getData_prefix());						
						currentField.setData_suffix(reloadedField.getData_suffix());
						
						currentField.setTooltip(reloadedField.getTooltip());
						currentField.setVValue(reloadedField.getVValue());
						
						currentField.setLabelBlankLOV(reloadedField.getLabelBlankLOV());
						currentField.setValueBlankLOV(reloadedField.getValueBlankLOV());
					}
				}			
			}
			// The search row is swapped for the other instance's, including its criterion values.
			setRowSearchField(wfReloaded.getRowSearchField());
		}
	}
	
	public Field[] processReportData(String TYPE_WEBFORM, List vRecord) throws Exception {
		// Generic reports need this override; the base version always throws.
		throw new Exception("WebForm.processReportData - method not implemented");
	}
	
	public Report createReportObject(String TYPE_WEBFORM, Field[] titles, List vRecord, String rootPath, Footer footer, String REPORT_TYPE, IGenericUserSession userSession) throws Exception{
		// Generic RTF and PDF reports need this override; the base version always throws.
		throw new Exception("WebForm.createReportObject - method not implemented");
	}
	
	public boolean supportReport(String reportType){
		// Exact match against the ";" split list: "PDF;EXCEL" supports "PDF" and not "RTF".
		return StringUtilities.findIn(getNString(reports).split(";"), reportType);
	}
	
	public boolean supportExport(String reportType){
		return StringUtilities.findIn(org.project.trunks.utilities.StringUtilities.getNString(exports).split(";"), reportType);
	}
	
	public String getOnLoadEventForHtmlPage(){
		// "" and "-" give no script; text holding both "(" and ")" is used as a call, so "init(1)"
		// gives "init(1);" and "init" gives "init(document.forms[0]);".
		String cScript = "";
		if( !getNString(onLoadEvent).equals("") && 
				!org.project.trunks.utilities.StringUtilities.getNString(onLoadEvent).equals("-") ){
			if( org.project.trunks.utilities.StringUtilities.getNString(onLoadEvent).indexOf("(") != -1 &&
					org.project.trunks.utilities.StringUtilities.getNString(onLoadEvent).indexOf(")") != -1 ){				
				cScript = onLoadEvent+";";
				
			}else{
				cScript = onLoadEvent+"(document.forms[0]);";
			}
		}
		return cScript;
	}
	
	public String getOneShotOnLoadEventForHtmlPage(){
		String cScript = "";
		
		// The event is cleared before building, so only the first call after it is set returns a
		// script.
		String svgOneShotOnLoadEvent = oneShotOnLoadEvent;
		oneShotOnLoadEvent = null;
		if( !getNString(svgOneShotOnLoadEvent).equals("") &&
				!org.project.trunks.utilities.StringUtilities.getNString(svgOneShotOnLoadEvent).equals("-") ){
			if( org.project.trunks.utilities.StringUtilities.getNString(svgOneShotOnLoadEvent).indexOf("(") != -1 &&
					org.project.trunks.utilities.StringUtilities.getNString(svgOneShotOnLoadEvent).indexOf(")") != -1 ){				
				//l'evenement fourni contient deja ses arguments
				cScript = svgOneShotOnLoadEvent+";";
			}else{
				cScript = svgOneShotOnLoadEvent+"(document.forms[0]);";
			}
		}
		return cScript;
	}
	
	/**
	 * Methode utilisee pour un chargement personnalise de(s) TRow(s) d'un WebForm
	 * @return true si le chargement a reussi
	 */
	public boolean loadFromDB() throws Exception{
		// Default does nothing and reports success; forms with their own loading override it.
		return true;
	}
	
	protected void deleteDetails(HttpServletRequest request, Connection conn, Field[] pkFields) throws Exception{
		// Deletes link-detail rows, then detail rows, on the caller's connection, before the
		// master row is removed.
		log.debug("<<< WebForm.deleteDetails - BEGIN ");
		Detail detail;
		IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
		String user_code_lang;
		// Without a session the language is empty for the DB manager.
		if ( userSession == null ){
			user_code_lang = "";
		}else{
			user_code_lang = userSession.getLanguage();
		}
		WebFormDBManager dm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
		
		//Supprimer les enregistrements LINK_DETAIL
		Enumeration elements = hsLinkDetails.elements();
		while( elements.hasMoreElements() ) {
			LinkDetail aDetail = (LinkDetail)elements.nextElement();
			// Link-detail rows are deleted from their base table by the FK values of the first
			// loaded row.
			if( aDetail.getTTable().getVRow().size() > 0 ){
				dm.executeDelete(aDetail.getBaseTable(), ((TRow)aDetail.getTTable().getVRow().get(0)).getFkFields(), conn);
			}
		}
		for(int k = 0; k < vDetailsID.size(); k++){
			detail  = (Detail)hsDetails.get( (String)vDetailsID.get(k) );
			
			//gestion des droits
			if( detail.isIncluded() && 
					detail.isDetailRW() && 
					userSession.hasWebFormAccessRW(request, detail) &&
					detail.hasDelete() ){
				if( detail.getTTable().getVRow().size() > 0 ){
					dm.executeDelete(detail.getBaseTable(), ((TRow)detail.getTTable().getVRow().get(0)).getFkFields(), conn);
				}
			}else{
				if( bOnDeleteCascade ){//on supprime par les relations de PK/FK
					dm.deleteOnCascade(detail, conn, pkFields);
				}
			}
		}
		log.debug("<<< WebForm.deleteDetails - END ");
	}
	
	public String getFilenameForFileField(FileItem item, String fieldID) throws Exception{
		// Returns the uploaded file's name with any client path removed as extractName does it,
		// never null.
		String value = item.getName();
		log.debug("<<< WebForm.getFilenameForFileField - FileItem["+fieldID+"] path + filename : '"+value+"'");
		
		//on retire le chemin
		String filename = item.getName();
		filename = org.project.trunks.utilities.StringUtilities.extractName(filename);
		value = filename;
		log.debug("<<< WebForm.getFilenameForFileField - FileItem["+fieldID+"] filename : '"+value+"'");
		
		value = org.project.trunks.utilities.StringUtilities.getNString(value);		
		return value;
	}
	
	public boolean hasFieldAccessRW(Field field, TRow tr){
		// Default grants read-write on every field; subclasses restrict it.
		return true;
	}
	
	public TRow getBaseRow() throws Exception{
		// Each concrete form must supply its base row; the base version throws.
		throw new Exception("WebForm.getBaseRow is not implemented");
	}	
	
	public String processLOAD_VALUES_STARTING_WITH(HttpServletRequest request, HttpServletResponse response) throws Exception{
		IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
		
		RequestManager rm = new RequestManager(request);
		// The caller field must be a field of the base row; NR_ROW gives the list row being
		// edited.
		String CALLER_ID_FIELD = rm.getParameter("CALLER_ID_FIELD");
		String NR_ROW = rm.getParameter("NR_ROW");
		
		log.debug("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - CALLER_ID_FIELD = '"+CALLER_ID_FIELD+"'");
		log.debug("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - NR_ROW = '"+NR_ROW+"'");
		
		FieldDB callerBaseField = (FieldDB)getBaseRow().getField(CALLER_ID_FIELD);
		
		String startText = request.getParameter("startText");
		log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH - startText = '"+startText+"'");
		
		//recuperation de la ligne en cours sous conditions
		TRow currentRow = null;
		// The current row is the form's row, or the list row at NR_ROW when NR_ROW is neither
		// empty nor "-1"; any failure is logged and leaves no row.
		try{
			if( this instanceof Form ){
				currentRow = ((Form)this).getTRow();
			}else if( !NR_ROW.equals("") && !NR_ROW.equals("-1") ){
				currentRow = (TRow)((StandardList)this).getTTable().getVRow().get(Integer.parseInt(NR_ROW)); 
			}
		}catch(Throwable e){
			log.warn("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - retrieve current row - ERROR : "+e.getMessage());			
		}

		// Values are written into the param objects held by the caller's base field, so they
		// persist on that field after this request.
		if( currentRow != null ){
			//actualisation des parametres de l'autocompleter avec les valeurs de la ligne en cours
			Field paramField;
			for( int i = 0; i < callerBaseField.getVFieldParam().size(); i++){
				paramField = ((Field)callerBaseField.getVFieldParam().get(i));
	
				if( !paramField.getID().equals("") ){
					Field currentRowField = currentRow.getField(paramField.getID());
					if( currentRowField != null ){
						String val = currentRowField.getValue();
						paramField.setValue(val);
						log.info("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - setFieldParam("+paramField.getID()+", "+val+")");	
					}else{
						log.info("<<<< ListServlet.processLOAD_VALUES_STARTING_WITH - setFieldParam - couldn't find row field '"+paramField.getID()+"'");
					}
				}
			}
		}
		
		JSONObject jso;
		boolean bFound;
		JSONArray jsa = new JSONArray();
		
		// AUTOCOMPLETE_LIST names a list form supplying suggestions; without it the DB manager
		// queries values for the caller field directly.
		String AUTOCOMPLETE_LIST = org.project.trunks.utilities.StringUtilities.getNString((String)callerBaseField.getCustomObjectParams("AUTOCOMPLETE_LIST"));
		
	log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH - AUTOCOMPLETE_LIST = '"+AUTOCOMPLETE_LIST+"'");
	if(!AUTOCOMPLETE_LIST.equals("")){
			StandardList listAC = WebFormManager.getList(AUTOCOMPLETE_LIST, false, request);
			// An uncached list is searched in the database on its "label" criterion; the clause
			// and its one value are added in that order so placeholders match.
			if( !listAC.isInCache() &&
					!listAC.inUserCache ){
		log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH - AUTOCOMPLETE_LIST => from DB");
				
				//Construction de la clause where sur le champ "label"
				WebFormDBManager dbm = new WebFormDBManager(connect_id, userSession.getLanguage(), ID, userSession);
				// The list must have a search criterion with id "label".
				SearchField searchField = (SearchField)listAC.getRowSearchField().getField("label");
				searchField.setValue(startText);
				listAC.buildSearchFieldWhereClause(searchField, null, searchField.getValue(), dbm);
				listAC.addSearchFieldParam(searchField, searchField.getValue());
				
				//chargement des donnees
				listAC.loadFromDB();
				
				// Each row becomes a JSON object keyed by field id; "sLabel" is added from "label"
				// when the row has no such field.
				for(int i = 0; i < listAC.getTTable().getVRow().size(); i++){
					TRow tRow = (TRow)listAC.getTTable().getVRow().get(i);
					jso = new JSONObject();
					for(int k = 0; k < tRow.getFields().length; k++){
						jso.put(tRow.getFields()[k].getID(), tRow.getFields()[k].getValue());
					}
					if( tRow.getField("sLabel") == null ){
						jso.put("sLabel", tRow.getField("label").getValue());
					}
					jsa.put(jso);
				}
				
			}else{
				
				//chargement des donnees via le cache de la liste
				listAC.loadFromDB();
				log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH - AUTOCOMPLETE_LIST => from cache - size = "+listAC.getTTable().getVRow().size());
				TRow tRow;				
				String label;
				bFound=false;
				for(int i = 0; i < listAC.getTTable().getVRow().size(); i++){
					tRow = (TRow)listAC.getTTable().getVRow().get(i);
					label = tRow.getField("label").getValue();
					if( label.toLowerCase().startsWith(startText.toLowerCase()) ){
						bFound = true;
						jso = new JSONObject();
						for(int k = 0; k < tRow.getFields().length; k++){
							jso.put(tRow.getFields()[k].getID(), tRow.getFields()[k].getValue());
						}
						if( tRow.getField("sLabel") == null ){//ATTENTION, si l'utilisateur utilise "sLabel" comme id d'un champ !!!
							jso.put("sLabel", label);
						}
						jsa.put(jso);
					}else{
						// Stops at the first miss after a hit, so rows are expected to be ordered
						// by label with matches next to each other.
						if( bFound )
							break;
					}
				}
			}
		
		}else{
			new WebFormDBManager().loadValuesStartingWith(startText, jsa, this, callerBaseField); 
		}
		
		// envoi de la reponse au format JSON
		JSONObject jsoToReturn = new JSONObject();
		// Reply shape: {"total": n, "values": [...]}, written as UTF-8 JSON.
		jsoToReturn.put("total", jsa.length());
		jsoToReturn.put("values", jsa);

		response.setContentType("application/json;charset=UTF-8");
		String jsonToString = jsoToReturn.toString();
		
		log.debug("<<<<< WebForm.processLOAD_VALUES_STARTING_WITH => '"+jsonToString+"'");
		response.getWriter().write(jsonToString);
		
		// Returns null because the reply has already been written.
		return null;
	}
	
	/**
	 * Met a jour les valeurs des champs a partir de leur valeur de depart
	 * @param vField
	 * @param userSession
	 */
	public void updateFieldValue( List vField, IGenericUserSession userSession ){
		Field field;
		// Each field's value is recomputed from its start value by WebFieldHelper with the VALUE
		// mode.
		for ( int i = 0; i < vField.size(); i++ ) {
			field = (Field) vField.get(i);
			field.setValue( (new WebFieldHelper(userSession)).replaceValue( field.getStartValue(), field.getValue(), "VALUE", field) );
		}
	}
	
	public void setSequenceFieldValue(Field field, String res){
		// Value, initial value and previous value all receive the sequence value.
		log.debug("<<<< WebForm.setSequenceFieldValue - seq value = '"+res+"'");
		field.setValue(res);
		field.setInitialValue(res);
		field.setPreviousValue(res);
	}
	
	public List getVDetailsID(IGenericUserSession userSession){
		// The session argument is ignored; the same list as the no-argument getter is returned.
		return vDetailsID;
	}
	
  /*
   * Methodes utilisees a partir de l'identifiant complet du champ, au format :
   * ex.: CHDV_0_FORFAIT_QUALITE_THD.INDEX_TOKEN_FORFAIT_THD@@ValueStatus
   * le prefixe est optionnel, ex.: INDEX_TOKEN_FORFAIT_THD@@ValueStatus 
   * 
   * @@ValueStatus => indication de la valeur de l'etat d'une liste
   * CHDV_0_FORFAIT_QUALITE_THD.INDEX_TOKEN_FORFAIT_THD => indication de l'id du formulaire, separateur "."
   * 
   * La methode getFieldID retourne l'id du champ sans le prefixe du formulaire et le postfixe d'etat
   */
  
  public static String getWebFormId(String ctrlId) {
  	// The form part is everything before the last dot: "LIST_A.CODE@@ValueStatus" gives "LIST_A",
  	// and an id without a dot gives "".
  	String webFormId = "";
  	int pos = ctrlId.lastIndexOf(".");
  	if( pos != -1 ) { webFormId = ctrlId.substring(0, pos); }
  	return webFormId;
  }
  
  public static String getCntxtForm(String ctrlId) {
  	String webFormId = getWebFormId(ctrlId); 
    // Returns the form id followed by a dot, "LIST_A." in the example, or "" when there is no form
    // part.
    return (webFormId != "") ?  webFormId+"." : "" ;
  } 

  /*
     * retourne le postfixe d'etat de la ligne
     * ex @@ValueStatus
     */
  public static String getCntxtField(String ctrlId) {
	  	// The state suffix runs from the last "@@" to the end, "@@ValueStatus" in the example, and
	  	// is "" when absent.
	  	String cntxtField = "";
		int posDOUBLEAROBAS = ctrlId.lastIndexOf("@@");
		
	  	if( posDOUBLEAROBAS != -1 ) {
	  		cntxtField = ctrlId.substring(posDOUBLEAROBAS);
	  	}
	  	
	  	return cntxtField;
  }
  
  public static boolean isListField(String ctrlId) {
  	// An "@@" suffix marks a field of a list row.
  	return (ctrlId.lastIndexOf("@@")!=-1);
  }
    
  public static String getFieldID(String completeFieldID) {
	  // Removes both parts: "LIST_A.CODE@@ValueStatus" drops 7 leading and 13 trailing characters,
	  // leaving "CODE".
	  String cntxtForm = getCntxtForm(completeFieldID);
	  String cntxtField = getCntxtField(completeFieldID);
  	return completeFieldID.substring(cntxtForm.length(),completeFieldID.length()-cntxtField.length());  	 
  }
  
  public static String getID_AUTR() {
	// Reads ID_AUTR from the application properties, with "-5" when it is unset.
	return org.project.trunks.utilities.StringUtilities.getEString( ApplicationProperties.getProperty("ID_AUTR"), "-5" );
  }


	public void saveDetailsToDB( TRow referenceRow, Connection conn ) throws Exception{
		// Needs the request in the thread-local table; everything runs on the caller's connection
		// and nothing is committed here.
		HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
		Detail detail;
		
		// Every link detail saves against the reference row first.
		Enumeration elements = hsLinkDetails.elements();
		while( elements.hasMoreElements() ) {
			LinkDetail aDetail = (LinkDetail)elements.nextElement();
			aDetail.saveToDB(referenceRow, conn);
		}
	
		String detailID;
		// Details are handled in vDetailsID order; an id missing from the map is only logged.
		for(int k = 0; k < vDetailsID.size(); k++){
			detailID = (String)vDetailsID.get(k);
			log.debug("<<<< WebForm.saveDetailsToDB - Detail["+detailID+"]...");
			detail  = (Detail)hsDetails.get(detailID);
			
			if( detail == null ){
				log.error("<<<< WebForm.saveDetailsToDB - detail["+k+"]["+detailID+"] is null ");
			}else{
				// Only included, writable details the user may edit are saved, after their FK
				// values are copied from the reference row.
				if( detail.isIncluded() && detail.isDetailRW() && userSession.hasWebFormAccessRW(request, detail) ){
					detail.setForeignKeyValue(referenceRow);
					detail.saveToDB( request, conn ); 
				}else{
					log.debug("<<<< WebForm.saveDetailsToDB - detail["+k+"]["+detailID+"] no calling to saveToDB.");
				}
			}
		}
	}
	
	public void postSaveDetailsToDB( Connection conn ) throws Exception {
		// Marks saved rows unchanged after the save, using the same detail filter as
		// saveDetailsToDB.
		HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
		TRow tRow;
		Detail detail;
		
		Enumeration elements = hsLinkDetails.elements();
		LinkDetail aDetail;
		while( elements.hasMoreElements() ) {
			aDetail = (LinkDetail)elements.nextElement();
			aDetail.setState(TRowState.UNCHANGED);
		}
	
		for(int k = 0; k < vDetailsID.size(); k++){
			detail  = (Detail)hsDetails.get((String)vDetailsID.get(k));
			if( detail.isIncluded() && detail.isDetailRW() && userSession.hasWebFormAccessRW(request, detail) ){
				// SAVE_NEW_ROW_NOT_CHANGED defaults to true; when false, a new row the user never
				// touched keeps the NEW state.
				boolean bSAVE_NEW_ROW_NOT_CHANGED = StringUtilities.stringToBoolean((String)detail.getCustomObjectParams("SAVE_NEW_ROW_NOT_CHANGED"), true);
				for(int i = 0; i < detail.getTTable().getVRow().size(); i++){
					tRow = (TRow)detail.getTTable().getVRow().get(i);
					//une nouvelle ligne non modifiee reste NEW si elle ne doit pas etre sauvegardee
					if( !tRow.getRowState().equals(TRowState.NEW) || tRow.hasChanged() || bSAVE_NEW_ROW_NOT_CHANGED ){
						tRow.setRowState(TRowState.UNCHANGED);
					}
				}
			}
		}
	}
	
	/**
	 * No-op by default; overriding classes can act on the row about to be deleted, with the same
	 * connection.
	 */
	@Override
	public void preDelete(TRow rowToDelete, HttpServletRequest request, Connection conn) throws Exception{
	}

	/**
	 * No-op by default; overriding classes can act once the row is deleted, with the same
	 * connection.
	 */
	@Override
	public void postDelete(TRow rowDeleted, HttpServletRequest request, Connection conn) throws Exception{
	}

	/**
	 * Deletes the stored file of each SAVE_AS_PATTERN file field of row whose value the save
	 * replaced or cleared; called once the save is committed.
	 */
	protected void deleteReplacedFiles(HttpServletRequest request, TRow row) throws Exception {
		// The SAVE_AS_PATTERN setting is read from the base row field at the same index, so row
		// and base row must list fields in the same order.
		for (int i = 0; i < row.getFields().length; i++) {
			Field field = row.getField(i);
			// Compared as non-null strings: a previous "a_1.pdf" with a current "" deletes the
			// file named by the previous value.
			if (field.getKind().equals(FieldKind.FILE) && !StringUtilities.getNString((String)getBaseRow().getField(i).getCustomObjectParams("SAVE_AS_PATTERN")).equals("")
					&& !StringUtilities.getNString(field.getPreviousValue()).equals(StringUtilities.getNString(field.getValue())))
				Field.deleteFilename(request, field.getPreviousValue());
		}
	}

	/**
	 * No-op by default; overriding classes can process a file once it is saved.
	 */
	public void saveFieldFileAsPostTreatment(String complete_filename, Field aField, TRow tRow) throws Exception{	        
    }
	
	/**
	 * Envoie dans la reponse le contenu du BLOB du champ appelant
	 */
	public void openBlob(TRow tRow, List vAllFieldParameters, HttpServletRequest request, HttpServletResponse response) throws Exception{		
		 try {
			 // The caller field's BLOB_DB_EXPR names the column to read, and the key clause picks
			 // the row.
			 log.debug("<<<< WebForm.openBlob - Begin");
			 RequestManager rm = new RequestManager(request);
			 String CALLER_ID_FIELD = rm.getParameter("CALLER_ID_FIELD");
			 log.debug("<<<< WebForm.openBlob - CALLER_ID_FIELD = '"+CALLER_ID_FIELD+"'");			
			 
			 FieldDB callerBaseField = (FieldDB)getBaseRow().getField(CALLER_ID_FIELD); 
			 String BLOB_DB_EXPR  = (String)callerBaseField.getCustomObjectParams("BLOB_DB_EXPR");
			 
			 String keyWhereClause = "";
			 int k;  
			 // Lists add their FK fields before the PK fields, each as " AND name = ?"; forms use
			 // only PK fields, and vAllFieldParameters must give values in that order.
			 if( !(this instanceof Form) ){
				 for(k = 0; k < tRow.getFkFields().size(); k++){
					 keyWhereClause = keyWhereClause+" AND "+((Field)tRow.getFkFields().get(k)).getName()+" = ?" ;
				 }
			 }
			 for(k = 0; k < tRow.getPkFields().size(); k++){
				 keyWhereClause = keyWhereClause+" AND "+((Field)tRow.getPkFields().get(k)).getName()+" = ?" ;
			 }
			 
			 IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
			 String user_code_lang;
			if( userSession == null ){
				user_code_lang = "";
			}else{
				user_code_lang = userSession.getLanguage();
			}
			 // The buffer starts at 2048 bytes and grows to hold the whole BLOB before anything is
			 // sent.
			 ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
			 WebFormDBManager dbm = new WebFormDBManager(getConnect_id(), user_code_lang, getID(), userSession);
			 dbm.selectBlob(this, BLOB_DB_EXPR, keyWhereClause, vAllFieldParameters, bos);
			
			 String ID_MIME_FIELD =  (String)callerBaseField.getCustomObjectParams("MIME_FIELD");			 
			 // Without MIME_FIELD the content is sent as an attachment named by FILENAME_FIELD's
			 // value, or "Document"; with it, that field's value becomes the content type.
			 if( ID_MIME_FIELD == null ){
				 String FILENAME_FIELD =  (String)callerBaseField.getCustomObjectParams("FILENAME_FIELD");
				 String docName = "";
				 if( FILENAME_FIELD != null ){
					 docName = tRow.getField(FILENAME_FIELD).getValue();
				 }
				 if ( docName.equals("") ) { docName = "Document";}
				 response.setHeader( "Content-Disposition","attachment; filename="+docName);
			 }else{
				 response.setContentType(tRow.getField(ID_MIME_FIELD).getValue());
			 }
	
			 ServletOutputStream stream = response.getOutputStream();
			 stream.write(bos.toByteArray());
			 stream.flush();
			 stream.close();
			 log.debug("<<<< WebForm.openBlob - End");
		 } catch (SocketException se) {
			 log.debug("<<<< WebForm.openBlob - (Annulation de l'ouverture du document ?) - EXCEPTION : "+se.getMessage());
		 }
	}
	
	/**
	 * Met a null le BLOB du champ appelant, ainsi que le nom de fichier associe s'il est defini
	 */
	public void deleteBlob(TRow tRow, HttpServletRequest request, HttpServletResponse response) throws Exception{		
		log.debug("<<<< WebForm.deleteBlob - Begin");
		// Reset first, so after the call it is empty on success and holds the error text on
		// failure; the exception itself is not rethrown.
		errorMessage = ""; 
		RequestManager rm = new RequestManager(request);
		String CALLER_ID_FIELD = rm.getParameter("CALLER_ID_FIELD");
		log.debug("<<<< WebForm.deleteBlob - CALLER_ID_FIELD = '"+CALLER_ID_FIELD+"'");
		FieldDB callerBaseField = (FieldDB)getBaseRow().getField(CALLER_ID_FIELD); 
		String BLOB_DB_EXPR  = (String)callerBaseField.getCustomObjectParams("BLOB_DB_EXPR");	
		String FILENAME_FIELD  = (String)callerBaseField.getCustomObjectParams("FILENAME_FIELD");
		IGenericUserSession userSession = (IGenericUserSession)SessionManager.getInstance().getSession(request);
		String user_code_lang;
		if( userSession == null ){
			user_code_lang = "";
		}else{
			user_code_lang = userSession.getLanguage();
		}
		
		Connection conn = null;		
		WebFormDBManager dbm = new WebFormDBManager(getConnect_id(), user_code_lang, getID(), userSession);
		try{
			// The BLOB, the optional file name column and postSaveToDB share one connection and
			// one commit, and any failure rolls them all back.
			conn = dbm.getConnection();			
			dbm.setDB_expr_to_null(this, BLOB_DB_EXPR, tRow, conn);		
			//On efface aussi la trace du nom du fichier sur la table 
			if( !org.project.trunks.utilities.StringUtilities.getNString(FILENAME_FIELD).equals("") ){
				// The file name column comes from the base row field named by FILENAME_FIELD.
				Field baseField = getBaseRow().getField(FILENAME_FIELD);
				dbm.setDB_expr_to_null(this, baseField.getName(), tRow, conn);			
			}			
   			postSaveToDB( request, conn );
   			
   			dbm.commit(conn);
		}catch(Exception e){
			log.error("WebForm.deleteBlob - EXCEPTION : '"+e.getMessage()+"'", e);
			errorMessage = " "+e.getMessage()+" ";
			dbm.rollback(conn);
		}finally{
			log.debug("<<<< WebForm.deleteBlob - End");
			dbm.closeConnection(conn);
		}
	}
	
	/**
	 * No-op by default; deleteBlob calls it before committing so overriding classes can join the
	 * transaction.
	 */
	public void postSaveToDB( HttpServletRequest request, Connection conn ) throws Exception {
    }

	/**
	 * No-op by default.
	 */
	public void setDetailAllFieldsValue(HttpServletRequest request) throws Exception{
    }
	
	public IWebForm getManager() {
		return manager;
	}


	public void setManager(IWebForm manager) {
		this.manager = manager;
	}


	public String getLabel(){
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSubLabel() {
		return subLabel;
	}

	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}


	public String getId_master() {
		return id_master;
	}

	public void setId_master(String id_master) {
		this.id_master = id_master;
	}

	public String getJspPage() {
		return jspPage;
	}

	public void setJspPage(String jspPage) {
		this.jspPage = jspPage;
	}


	public String getErrorMessage() {
		return errorMessage;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}


	public String getInfoMessage() {
		return infoMessage;
	}
	
	public void setInfoMessage(String infoMessage) {
		this.infoMessage = infoMessage;
	}

	
	public TRow getRowSearchField() {
		return rowSearchField;
	}

	
	public void setRowSearchField(TRow rowSearchField) {
		this.rowSearchField = rowSearchField;
	}

	
	public int getNbColumnCriteria() {
		return nbColumnCriteria;
	}

	
	public void setNbColumnCriteria(int nbColumnCriteria) {
		this.nbColumnCriteria = nbColumnCriteria;
	}

	
	public String getJspCustomButtons() {
		return jspCustomButtons;
	}

	
	public void setJspCustomButtons(String jspCustomButtons) {
		this.jspCustomButtons = jspCustomButtons;
	}

	public String getJspCustomButtonsOnCenter() {
		return jspCustomButtonsOnCenter;
	}

	
	public void setJspCustomButtonsOnCenter(String jspCustomButtons) {
		this.jspCustomButtonsOnCenter = jspCustomButtons;
	}

	public String getJspCustomButtonsOnRight() {
		return jspCustomButtonsOnRight;
	}

	
	public void setJspCustomButtonsOnRight(String jspCustomButtons) {
		this.jspCustomButtonsOnRight = jspCustomButtons;
	}


	public String getJspCustomHiddenVariables() {
		return jspCustomHiddenVariables;
	}
	
	
	public void setJspCustomHiddenVariables(String jspCustomHiddenVariables) {
		this.jspCustomHiddenVariables = jspCustomHiddenVariables;
	}


	public String getJspCustomContext() {
		return jspCustomContext;
	}

	
	public void setJspCustomContext(String jspCustomContext) {
		this.jspCustomContext = jspCustomContext;
	}	

	
	public List getVSearchFieldParam() {
		return vSearchFieldParam;
	}

	
	public void setVSearchFieldParam(List vSearchFieldParam) {
		this.vSearchFieldParam = vSearchFieldParam;
	}

	public String getReports() {
		return reports;
	}
	
	public void setReports(String reports) {
		this.reports = reports;
	}	
	
	public boolean hasSave() {
		return bSave;
	}
	

	public void setHasSave(boolean bSave) {
		this.bSave = bSave;
	}

	public boolean hasNew() {
		return bNew;
	}

	public void setHasNew(boolean bNew) {
		this.bNew = bNew;
	}		
	
	public boolean hasNewCForm() {
		return bNewCForm;
	}


	public void setHasNewCForm(boolean bNewCForm) {
		this.bNewCForm = bNewCForm;
	}

	public boolean hasEdit() {
		return bEdit;
	}
	
	public void setHasEdit(boolean bEdit) {
		this.bEdit = bEdit;
	}	
	
	public boolean hasDelete() {
		return bDelete;
	}
	
	public void setHasDelete(boolean bDelete) {
		this.bDelete = bDelete;
	}
			

	public int getFixedSizeCriteria() {
		return fixedSizeCriteria;
	}

	public void setFixedSizeCriteria(int fixedSizeCriteria) {
		this.fixedSizeCriteria = fixedSizeCriteria;
	}
	
	public String getCaller_field_id() {
		return caller_field_id;
	}
	
	public void setCaller_field_id(String from_field_id) {
		this.caller_field_id = from_field_id;
	}
	
	
	public String getCaller_nr_row() {
		return caller_nr_row;
	}
	
	
	public void setCaller_nr_row(String caller_nr_row) {
		this.caller_nr_row = caller_nr_row;
	}
	
	
	public boolean isInPopup() {
		return bInPopup;
	}



	public void setInPopup(boolean inPopup) {
		this.bInPopup = inPopup;
	}
	
	

	/**
	 * @return the bFirstInPopup
	 */
	public boolean isFirstInPopup() {
		return bFirstInPopup;
	}


	/**
	 * @param firstInPopup the bFirstInPopup to set
	 */
	public void setFirstInPopup(boolean firstInPopup) {
		this.bFirstInPopup = firstInPopup;
	}


	public WebForm getWebFormOpener() {
		return webFormOpener;
	}
	
	public void setWebFormOpener(WebForm webFormOpener) {
		this.webFormOpener = webFormOpener;
	}
	
	
	public String getOnLoadEvent() {
		return onLoadEvent;
	}
	
	public void setOnLoadEvent(String onLoadEvent) {
		this.onLoadEvent = onLoadEvent;
	}
	
	
	public String getCustomProperties() {
		return customProperties;
	}
	
	public void setCustomProperties(String customProperties) {
		this.customProperties = customProperties;
	}

	public boolean isIncluded() {
		return bIncluded;
	}


	public void setIncluded(boolean bIncluded) {
		this.bIncluded = bIncluded;
	}
	
	public String getCurrentTabID() {
		return currentTabID;
	}

	
	public void setCurrentTabID(String currentTabID) {
		this.currentTabID = currentTabID;
	}

	
	public List getVDetailsID() {
		return vDetailsID;
	}

	
	public void setVDetailsID(List vDetailsID) {
		this.vDetailsID = vDetailsID;
	}


	public List getVLinkDetailsID() {
		return vLinkDetailsID;
	}

	
	public void setVLinkDetailsID(List vLinkDetailsID) {
		this.vLinkDetailsID = vLinkDetailsID;
	}

	
	public Hashtable getHsDetails() {
		return hsDetails;
	}

	
	public void setHsDetails(Hashtable hsDetails) {
		this.hsDetails = hsDetails;
	}

	
	public Hashtable getHsLinkDetails() {
		return hsLinkDetails;
	}

	
	public void setHsLinkDetails(Hashtable hsLinkDetails) {
		this.hsLinkDetails = hsLinkDetails;
	}
	
	public String getPreSaveFunction() {
		return preSaveFunction;
	}
	
	public void setPreSaveFunction(String preSaveFunction) {
		this.preSaveFunction = preSaveFunction;
	}

	
	public String getProfile() {
		return profile;
	}

	
	public void setProfile(String profile) {
		this.profile = profile;
	}

	
	public List getVResultValidation() {
		return vResultValidation;
	}

	
	public void setVResultValidation(List vResultValidation) {
		this.vResultValidation = vResultValidation;
	}
	
	public boolean isReloadAfterSave() {
		return bReloadAfterSave;
	}

	public void setReloadAfterSave(boolean bReloadAfterSave) {
		this.bReloadAfterSave = bReloadAfterSave;
	}
	
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWidth() {
		return width;
	}
	
	public void setWidth(String width) {
		this.width = width;
	}


	public boolean isOnDeleteCascade() {
		return bOnDeleteCascade;
	}

	
	public void setOnDeleteCascade(boolean bOnDeleteCascade) {
		this.bOnDeleteCascade = bOnDeleteCascade;
	}	
	
	public String getEncType() {
		return encType;
	}
	
	public void setEncType(String encType) {
		this.encType = encType;
	}
	
	public String getPdf_template() {
		return pdf_template;
	}
	
	public void setPdf_template(String pdf_template) {
		this.pdf_template = pdf_template;
	}

    /**
     * @return rtf_template
     */
    public String getRtf_template() {
        return this.rtf_template;
    }
    
    
    /**
     * @param rtf_template
     */
    public void setRtf_template(String rtf_template) {
        this.rtf_template = rtf_template;
    }

	public String getRtf2_template() {
		return rtf2_template;
	}
	
	public void setRtf2_template(String rtf2_template) {
		this.rtf2_template = rtf2_template;
	}
	
	/**
	 * The table is recreated if null, as it is after finalize.
	 */
	public void putCustomObjectParams(String key, Object o){
		if( hsCustomObjectParams == null ){
			hsCustomObjectParams = new Hashtable();
		}
		hsCustomObjectParams.put(key, o);
	}
		
	public Object getCustomObjectParams(String key){
		// Returns "" when the table is null but null for a missing key, so callers wrap the result
		// in getNString.
		return hsCustomObjectParams == null ? "" : hsCustomObjectParams.get(key);
	}
	
	/**
	 * @description Donne un nom de fichier construit a partir du pattern, avec l'extension de sFilename.
	 * @param sPattern
	 * @param sFilename
	 * @param tRow
	 * @return
	 */
	public static String applyPatternForFilename(String sPattern, String sFilename, TRow tRow){
		// An empty or null file name gives ""; otherwise the pattern result gets the file's
		// extension: "DOC_#ID#" with "scan.pdf" and ID 42 gives "DOC_42.pdf".
		String res = "";
		if( org.project.trunks.utilities.StringUtilities.getNString(sFilename).equals("") ){//sFilename non recu
			
		}else{
			String ext = org.project.trunks.utilities.FileUtilities.getFileExtension(sFilename);
			String res1 = applyPatternForValue(sPattern, sFilename, tRow);
			res = res1+"."+ext;
			log.debug("<<< WebForm.applyPatternForFilename('"+sPattern+"', '"+sFilename+"') => '"+res+"'");
		}
		return res;
	}
	
	/**
	 * @description Donne une valeur à partir du pattern.
	 * Dans le pattern, #THIS# est remplace par sValue, #TIMESTAMP# et #YYYYMMDD# par la date courante,
	 * et les chaines #NOM_FIELD# par la valeur du champ ID "NOM_FIELD" de la ligne
	 * @param sPattern
	 * @param sValue
	 * @param tRow
	 * @return
	 */
	public static String applyPatternForValue(String sPattern, String sValue, TRow tRow){
		String res = sPattern;
		// sValue is quoted, so "$" or "\" in it stand for themselves.
		res = res.replaceAll("#THIS#", Matcher.quoteReplacement(StringUtilities.getNString(sValue)));
		// #TIMESTAMP# takes DateUtil's unique time, and #YYYYMMDD# today's date.
		res = res.replaceAll("#TIMESTAMP#", new DateUtil().getLUniqueTime()+"");
		res = res.replaceAll("#YYYYMMDD#", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		// Each "#NAME#" that names a row field is replaced by its value; unknown names stay as
		// they are. The value is quoted, so "$" or "\" in it stand for themselves.
		Pattern pattern = Pattern.compile("#(([^#]{1,}))#");
        // Tokens are found in the original pattern, not in the result, so text brought in by
        // #THIS# is not scanned for tokens.
        Matcher matcher = pattern.matcher(sPattern);
        String group, val, subVal;
        while (matcher.find()){
        	group = matcher.group(0);
        	// Removes the surrounding "#": "#ID#" gives "ID".
        	val = pattern.matcher(group).replaceFirst("$1");
        	subVal = group;
        	// A name that is not a row field is replaced by itself, so it stays in the result.
        	if( tRow.getField(val) != null ){
        		subVal = tRow.getField(val).getValue();
        	}
        	res = res.replaceAll(group, Matcher.quoteReplacement(subVal));
        }		
		log.debug("<<< WebForm.applyPatternForFilename('"+sPattern+"', '"+sValue+"') => '"+res+"'");
		return res;
	}
	

	public String getOneShotOnLoadEvent() {
		return oneShotOnLoadEvent;
	}

	
	public void setOneShotOnLoadEvent(String oneShotOnLoadEvent) {
		this.oneShotOnLoadEvent = oneShotOnLoadEvent;
	}

	
	public int getCurrentHistoryPos() {
		return currentHistoryPos;
	}

	
	public void setCurrentHistoryPos(int currentHistoryPos) {
		this.currentHistoryPos = currentHistoryPos;
	}

	public boolean isLoadSuccess() {
		return bLoadSuccess;
	}

	public void setLoadSuccess(boolean bLoadSuccess) {
		this.bLoadSuccess = bLoadSuccess;
	}

	public boolean isSaveSuccess() {
		return bSaveSuccess;
	}

	public void setSaveSuccess(boolean bSaveSuccess) {
		this.bSaveSuccess = bSaveSuccess;
	}

	public String getExports() {
		return exports;
	}
	 
	public void setExports(String exports) {
		this.exports = exports;
	}

	public boolean isDisplayTitle() {
		return bDisplayTitle;
	}

	public String getJspCustomContentLeft() {
		return jspCustomContentLeft;
	}

	public void setJspCustomContentLeft(String jspContentLeft) {
		this.jspCustomContentLeft = jspContentLeft;
	}

	public String getJspCustomContentRight() {
		return jspCustomContentRight;
	}

	public void setJspCustomContentRight(String jspContentRight) {
		this.jspCustomContentRight = jspContentRight;
	}

	public TRow getRowOpener() {
		return rowOpener;
	}

	public void setRowOpener(TRow rowOpener) {
		this.rowOpener = rowOpener;
	}

	public String getView_object() {
		return view_object;
	}

	public void setView_object(String view_object) {
		this.view_object = view_object;
	}

	public XmlObject getXmlObject() {
		return xmlObject;
	}

	public void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}

	public boolean hasNumberRecords() {
		return hasNumberRecords;
	}

	public void setHasNumberRecords(boolean b) {
		hasNumberRecords = b;
	}

	public String getCurrentTimestamp() {
		return currentTimestamp;
	}

	public void setCurrentTimestamp(String currentTimestamp) {
		this.currentTimestamp = currentTimestamp;
	}

	public boolean isInCache() {
		return inCache;
	}

	public void setInCache(boolean inCache) {
		this.inCache = inCache;
	}

	
	public boolean isInUserCache() {
		return inUserCache;
	}

	
	public void setInUserCache(boolean inUserCache) {
		this.inUserCache = inUserCache;
	}

	public boolean isInCacheDataLoaded() {
		return inCacheDataLoaded;
	}

	public void setInCacheDataLoaded(boolean inCacheDataLoaded) {
		this.inCacheDataLoaded = inCacheDataLoaded;
	}

	public String getCacheContext() {
		return cacheContext;
	}

	public void setCacheContext(String cacheContext) {
		this.cacheContext = cacheContext;
	}
}
