/*
 * Represents a generic web form, built from an XmlObject definition and backed by zero or more
 * database tables, that loads, edits, inserts, updates and deletes one record and can also list
 * records for a drop-down. Initialization builds baseRow as the reference row and then gives tRow
 * a clone of each of its fields; user input and loaded values go into tRow. An EXTENDS attribute
 * makes the form first build a parent Form and inherit from it. Database operations go through
 * WebFormDBManager with one connection per call: commit on success, rollback on a Throwable, and
 * the error text in errorMessage. Several methods read the request and response from
 * ThreadLocalHashtable, so those entries must be set for the current thread.
 */
package org.project.trunks.webform;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.crypto.CryptoManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldSet;
import org.project.trunks.data.ForeignField;
import org.project.trunks.data.RetrieveField;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.exceptions.FormatException;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.fileupload.FileItem;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.Footer;
import org.project.trunks.generation.GenXml;
import org.project.trunks.generation.Report;
import org.project.trunks.manager.ISpringResourceManager;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.report.GenericFormListReport;
import org.project.trunks.report.GenericFormReport;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.ServletToolKit;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.action.DetailServlet;
import org.project.trunks.webform.action.ListServlet;
import org.project.trunks.xml.XmlObject;
import org.xml.sax.InputSource;

/**
 * Formulaire generique (adosse ou non a une table)
 */
public class Form extends WebForm {

	/**
	 * Joins and splits composite primary key values: getValueForPkField joins tRow key values with
	 * it, and select and processReportData split on it. Example: keys "12" and "FR" become "12@FR"
	 * and split back into ["12", "FR"].
	 */
	public static final String sepPK_VAL = "@";

	/**
	 * Filled lazily the first time the logger is created, so the class lookup happens once.
	 */
	static Class formClass;

	/**
	 * The conditional either reuses formClass or assigns it through classForName, so the logger is
	 * always named after Form, subclasses included.
	 */
	private static Log log = LogFactory.getLog(formClass == null ? (formClass = classForName("org.project.trunks.webform.Form"))
			: formClass);

	/**
	 * Turns a missing class into an Error, so a failed lookup surfaces during static
	 * initialization instead of as a checked exception.
	 */
	static Class classForName(String className) {try {return Class.forName(className);}catch (ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}}
	
	/**
	 * Type tag that tells this kind of web form apart from other WebForm kinds.
	 */
	public String getType() {
		return "FORM";
	}

	/**
	 * Set from the isFormList argument of initForm. When true, add, save and delete refresh
	 * vListForm through loadListFromDB after committing.
	 */
	boolean bFormList = false; // si ce form est une liste.
	/**
	 * Read from the MASTER_FORM attribute, false by default. When true, postInitForm loads the
	 * detail of the current tab whenever the form is loading and has details.
	 */
	boolean bMasterForm = false; // bMasterForm=true=> ce form possede les
									// details
	protected TRow baseRow; // enregistrement de reference

	/**
	 * Holds LabelValueBean entries filled by loadListFromDB. Each value is the primary key string
	 * joined with sepPK_VAL, which select and processReportData split back into key values.
	 */
	protected List vListForm = new ArrayList(); // liste des enregistrements de
												// cette page qui
	// peuvent etre selectionnes en cas de form de type Liste
	// => pour liste deroulante
	protected TRow tRow = new TRow(); // celle qui est manipulee

	// => elle contient aussi les valeurs de previousValue hormis a l'initialisation du Form & du TRow !
	protected String labelTitleField; // label d'affichage du 1er retrieveField
										// ou du retrieveField a cote duquel
	// on veut afficher le titre
	protected List vTitleField = new ArrayList(); // liste des fields qui
													// servent a constituer le
													// label du form

	protected boolean bFormRW = true; // form en mode Read/Write. (false:
										// readonly)

	protected List vFieldSet = new ArrayList(); // regroupement d'un ou des
												// champs (objet FieldSet)

	private boolean bAutoActiveSaveForNewRow = true; // automatically actives the save button in 'new' mode when the form contains at least one field.
	
	/**
	 * Leaves baseRow null and tRow empty. Instances made this way, including those from factories
	 * in getForm, need initForm before any other use.
	 */
	public Form() {
		super();
	}
	
	/**
	 * Drops the references to rows and lists before delegating to the superclass finalizer. After
	 * this, getState falls back to UNCHANGED because tRow is null.
	 */
	public void finalize() throws Throwable {
		
		vListForm = null;
		tRow = null;
		baseRow = null;
		vTitleField = null;
		vFieldSet = null;
		vListForm = null;
		
		labelTitleField = null;
				
		super.finalize();
		
	}
	
	/**
	 * @param xo : XmlObject
	 * @param path : host and context URL
	 */
	public Form(XmlObject xo, String path, boolean isFormList,
			HttpServletRequest request) {
		// Errors during initialization are not thrown out of the constructor. They end up in
		// errorMessage, which callers have to check.
		this();
		initForm(xo, path, isFormList, request);
	}

	/**
	 * Order matters: common properties first, then either the form's own fields or the inherited
	 * ones, then baseRow from the collected columns, then tRow cloned from baseRow. Any exception
	 * is logged and its message stored in errorMessage, so a half-built form can come back without
	 * an exception.
	 */
	public void initForm(XmlObject xo, String path, boolean isFormList,
			HttpServletRequest request) {
		try {
			errorMessage = "";
			bFormList = isFormList;
			
			init(xo, new WebFieldHelper(this, request));

			// getNString turns a missing EXTENDS attribute into the empty string, and the empty
			// string selects the form's own definition.
			String sExtends = StringUtilities.getNString(xo
					.getAttributeValue("EXTENDS"));
			if (sExtends.equals("")) {
				initFormPropertiesAndFields(xo, path, isFormList, request);
			} else {
				initExtendedForm(xo, sExtends, path, isFormList, request);
			}

			// Builds the reference row from the columns gathered during field initialization, so
			// its field order is the column order.
			baseRow = new TRow(Field.listToArray(vColumn));

			// cloner les Field de baseRow pour constituer tRow
			Field[] fields = new Field[baseRow.getFields().length];

			// Each field is cloned so that values set on tRow never change baseRow. Index-based
			// code such as clearFields and setAllFieldsValue relies on both rows keeping the same
			// field order.
			for (int i = 0; i < fields.length; i++) {
				fields[i] = Field.clone(baseRow.getFields()[i]);
			}

			tRow.setFields(fields);

			// Runs only after baseRow and tRow both exist, so post-initialization logic can use
			// either row.
			postInitWebForm(request);

		} catch (Exception e) {
			log.error(" Form - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
		}
	}

	public void initFormPropertiesAndFields(XmlObject xo, String path,
			boolean isFormList, HttpServletRequest request) throws Exception {

		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		// With no user session the language is the empty string, and language-suffixed attributes
		// are looked up with that empty suffix.
		String language = userSession==null ? "" : userSession.getLanguage();
		// The text of the LABEL_TITLE_FIELD child is the fallback. A language-suffixed LABEL
		// attribute on that child replaces it when non-empty.
		labelTitleField = xo.getChildValue("LABEL_TITLE_FIELD");
		XmlObject xoLABEL_TITLE_FIELD = xo.getChild("LABEL_TITLE_FIELD");
		if (xoLABEL_TITLE_FIELD!=null)
			labelTitleField = StringUtilities.getEString((xoLABEL_TITLE_FIELD
					.getSuffixedAttributeValue("LABEL", language)),labelTitleField);
		vTitleField = xo.getChildValues("TITLE_FIELD");
		// A definition with no TITLE_FIELD children gives an empty list, so later size and addAll
		// calls on vTitleField need no null check.
		if (vTitleField == null) {
			vTitleField = new ArrayList();
		}

		// Passes ID_start when this form is being built as the parent of an extending form,
		// otherwise its own ID.
		initFields(xo, request, StringUtilities.getEString(ID_start, ID));
		
		bMasterForm = StringUtilities.stringToBoolean(xo.getAttributeValue("MASTER_FORM"), false);
		
		bFormRW = StringUtilities.stringToBoolean(xo.getAttributeValue("FORM_RW"), true);

		// Unlike the two flags above, this read gives no explicit default to stringToBoolean.
		bReloadAfterSave = StringUtilities.stringToBoolean(xo.getAttributeValue("RELOAD_AFTER_SAVE"));
		
		// Default=true => en mode ajout d'un nouvel enregistrement,
		// le bouton de sauvegarde est automatiquement actif
		// des que le formulaire comporte au moins un champ.
		bAutoActiveSaveForNewRow =
			StringUtilities.stringToBoolean(xo.getAttributeValue("ACTIVE_SAVE_FOR_NEW_ROW"),
					StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DEFAULT.ACTIVE_SAVE_FOR_NEW_ROW"), true));
		
		// The form's REPORT attribute wins. Otherwise the application-wide FORM_REPORT property is
		// used, and the empty string if that is unset too.
		String defaultReports = StringUtilities.getEString(ApplicationProperties.getProperty("FORM_REPORT"),"") ;
		reports = StringUtilities.getEString(xo.getAttributeValue("REPORT"), defaultReports);
		
		initFieldSet(xo, language);
		
		initOtherProperties(xo, request);
		
	}

	/**
	 * Initialisation d'un formulaire heritant d'un autre formulaire de form.xml
	 * 
	 * @throws Exception
	 */
	public void initExtendedForm(XmlObject xo, String sExtends, String path,
			boolean isFormList, HttpServletRequest request) throws Exception {

		// Rejects a definition that names itself in EXTENDS, which would otherwise rebuild the
		// same form again and again.
		if (ID.equals(sExtends)) {
			throw new Exception("L'objet ne peut pas heriter de lui-meme ("
					+ ID + " extends [" + sExtends + "] )");
		}

		new StringUtilities();
		IGenericUserSession userSession = SessionManager.getInstance()
				.getSession(request);
		String user_code_lang = userSession==null ? "" : userSession.getLanguage();

		// chercher la definition du formulaire a heriter
		XmlObject xoParentForm = WebFormManager.getFormXmlObject(sExtends, request) ;

		if (xoParentForm == null) {
			throw new Exception("L'objet ['" + sExtends
					+ "'] n'est pas defini dans form.xml (" + ID + " extends ["
					+ sExtends + "] )");
		}

		Form parentForm = new Form();
		// ID_start keeps the id of the first form in an inheritance chain. Example: A extends B
		// extends C. A sets ID_start to A and passes it to B. B finds it non-null and passes A on
		// to C, so the whole chain builds its fields with A.
		if (ID_start==null)
			ID_start = ID;
		parentForm.setID_start(ID_start);
		parentForm.setID_child(ID);
		this.setID_extended(sExtends);

		// The parent is fully initialized first, including its own EXTENDS chain, because the
		// steps below read its title label, flags, title fields and fieldsets.
		parentForm.initForm(xoParentForm, path, isFormList, request);

		initOtherProperties(xo, request);
		
		initFromExtendingWebForm(xo, parentForm, userSession);

		// Uses the child's LABEL_TITLE_FIELD text if present, else the parent's formatted label.
		// When the parent's label is non-empty, that formatted label already ends with " : ".
		labelTitleField = StringUtilities.getNString(xo
				.getChildValue("LABEL_TITLE_FIELD"), parentForm
				.getLabelForTitleField());
		
		XmlObject xoLABEL_TITLE_FIELD = xo.getChild("LABEL_TITLE_FIELD");
		if (xoLABEL_TITLE_FIELD!=null)
			labelTitleField = StringUtilities.getEString((xoLABEL_TITLE_FIELD
					.getSuffixedAttributeValue("LABEL", user_code_lang)),labelTitleField);
				
		// The child's title fields go in before the parent's, so the child's columns come first in
		// the list label and the displayed title.
		List vChildTitleField = xo.getChildValues("TITLE_FIELD");
		if (vChildTitleField != null)
			vTitleField.addAll(vChildTitleField);
		vTitleField.addAll(parentForm.vTitleField);

		// Each flag from here on uses the child's attribute when set and inherits the parent's
		// value otherwise.
		bMasterForm = StringUtilities.stringToBoolean(xo
				.getAttributeValue("MASTER_FORM"), parentForm.isMasterForm());
		
		bFormRW = StringUtilities.stringToBoolean(xo.getAttributeValue("FORM_RW"), parentForm.isFormRW());
		
		bReloadAfterSave = StringUtilities.stringToBoolean(xo.getAttributeValue("RELOAD_AFTER_SAVE"), parentForm.isReloadAfterSave());
		
		bAutoActiveSaveForNewRow = StringUtilities.stringToBoolean(xo.getAttributeValue("ACTIVE_SAVE_FOR_NEW_ROW"), parentForm.isAutoActiveSaveForNewRow());
		
		// The child's fieldsets are added first, then the parent's, so the child's groupings come
		// first in vFieldSet.
		initFieldSet(xo, user_code_lang);
		vFieldSet.addAll(parentForm.vFieldSet);

		// Fields are built only after the parent's definition has been merged, using the id of the
		// first form in the chain.
		initFields(xo, request, ID_start);

	}

	/**
	 * Appends one FieldSet per FIELDSET child: the legend comes from the language-suffixed LEGEND
	 * attribute and the member field ids from the FIELD children. Groups already in vFieldSet are
	 * kept.
	 */
	private void initFieldSet(XmlObject xo, String user_code_lang) {
		
		List vFS = xo.getChildren("FIELDSET");
		for (int i = 0; i < vFS.size(); i++) {
			XmlObject xoFS = (XmlObject) vFS.get(i);
			FieldSet fs = new FieldSet();
			fs.setLegend(StringUtilities.getNString(xoFS.getSuffixedAttributeValue("LEGEND", user_code_lang)));
			fs.setVFieldID(xoFS.getChildValues("FIELD"));
			vFieldSet.add(fs);
		}
	}

	/**
	 * Charge le formulaire (WebForm) a partir du form.xml global de
	 * l'application.
	 */
	public static Form loadForm(	GenericUserSession userSession, InputSource is, 
									String idForm, boolean isFormList, HttpServletRequest request) throws Exception {
		try {
			// Parses the definition of type FORM with id idForm, then builds the instance through
			// getForm. Any failure is rethrown as a plain Exception whose message starts with
			// "Form.loadForm : ".
			return getForm(WebFormManager.loadXmlObject(userSession, is, "FORM", idForm), request, isFormList);
		} catch (Exception e) {
			log.error("<<< Form.loadForm - Exception : " + e.getMessage(), e);
			throw new Exception(
					"Form.loadForm : " + e.getMessage());
		}finally{
		}
	}

	/**
	 * A null definition returns null. FORM_OBJECT takes precedence over SPRING_OBJECT. Instances
	 * from either factory come without a definition, so initForm is called on them explicitly,
	 * while the plain path uses the initializing constructor.
	 */
	public static Form getForm(XmlObject xo, HttpServletRequest request, boolean isFormList) throws Exception {
		try {
			Form form;
			if (xo == null) {
				log.debug("<<< Form.getForm - object NOT found !");
				form = null;
			} else {
				String FORM_OBJECT = StringUtilities.getNString(xo.getAttributeValue("FORM_OBJECT"));
				log.debug("<<< Form.getForm - FORM_OBJECT = '"+FORM_OBJECT+"'"); 
				// The host-and-context path is computed once, before the branches, and each branch
				// passes it to initialization.
				String path = new ServletToolKit().getHostAndContextURL(request);
				if (!FORM_OBJECT.equals("")) {
					DataObjectFactory fof = new DataObjectFactory("data_object");
					form = (Form) fof.getResource(FORM_OBJECT);
					form.initForm(xo, path, isFormList, request);
				}else{
					String SPRING_OBJECT = StringUtilities.getNString(xo.getAttributeValue("SPRING_OBJECT"));
					log.debug("<<< Form.getForm - SPRING_OBJECT = '"+SPRING_OBJECT+"'");
					if (!SPRING_OBJECT.equals("")) {
						// The Spring resource manager class is named in the "managerFactory"
						// properties under SPRING_RESOURCE_MANAGER and is created through its
						// public no-argument constructor.
						String className = Properties.getProperty("managerFactory", "SPRING_RESOURCE_MANAGER");
						if (StringUtilities.getNString(className).equals(""))
							throw new Exception("Form.getForm - Spring resource manager is not defined");
			            ISpringResourceManager spr = (ISpringResourceManager) Class.forName(className).getConstructor().newInstance();
			            form = (Form) spr.getResource(SPRING_OBJECT);
						form.initForm(xo, path, isFormList, request);
					}else{
						form = new Form(xo, path, isFormList, request);
					}
				}
			}
			
			return form;
		} catch (Exception e) {
			log.error("<<< Form.loadForm - Exception : " + e.getMessage(), e);
			throw new Exception("Form.loadForm : " + e.getMessage());
		}finally{
		}
	}

	/**
	 * If not saved yet => set state to NEW on the form 
	 */
	public void postInitForm(boolean bLoading, HttpServletRequest request) throws Exception {
		
		// Only a master form that is loading and has details loads the detail of the current tab,
		// using the key values in tRow and the response stored for the current thread.
		if (isMasterForm() && bLoading && getHsDetails().size() > 0) {
			
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			Detail detail = (Detail) getHsDetails().get(getCurrentTabID());
			detail.loadFromDB(getTRow());
			
			HttpServletResponse response = (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response");
			
			detail.postTreatment(true, request, response);

			// si l'affichage du detail n'est pas gere par un JSP,
			// memoriser ce detail dans la pile des objets pour affichage
			// du contenu
			if (StringUtilities.getNString(detail.getJspPage()).equals("")) {
				// A detail with no JSP of its own gets the shared master-form detail page and is
				// pushed on the detail stack, so that page can render it.
				detail.setJspPage(org.project.trunks.webform.action.InitServlet.MASTER_FORM_DETAIL_PAGE); // as FormServlet.openMasterFormDetail
				DetailServlet.pushDetail(detail, detail.getID(), request, userSession);
			}
			
			// The timestamp is refreshed when the detail is not cached, or when it is cached but
			// has no timestamp yet. A cached detail keeps its existing timestamp.
			if (!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals("")))
					detail.setCurrentTimestamp(""+(new Date()).getTime());

		}
		
		// si on a des pk-fields non peuples => mode ajout
		if (  ! getState().equals(TRowState.NEW)){
			boolean bContinuer = true;
			for (int k = 0; k < tRow.getPkFields().size() && bContinuer; k++) {
				Field aPkField = (Field) tRow.getPkFields().get(k);
				if (aPkField.getValue().equals("")){
					log.debug("<<< Form.postInitForm - ["+aPkField.getID()+"] is null => form state = NEW");
					tRow.setRowState(TRowState.NEW);
					bContinuer = false;
				}
			}
			
		}
		
	}

	/**
	 * Runs after the commit in add and save. It marks the load as successful.
	 */
	public void postCommit(boolean bFromAdd, HttpServletRequest request) throws Exception {
		
		setLoadSuccess(true);
		
	}

	/**
	 * Returns the value of the first list entry, or the empty string when the list is null or
	 * empty.
	 */
	public String getValueOfFirstOfList() {

		return vListForm == null || vListForm.size() == 0 ? ""
				: ((LabelValueBean) vListForm.get(0)).getValue();

	}

	/**
	 * Builds a FieldDB that describes a value-list query on this form's tables. On failure the
	 * message goes to errorMessage and vListForm keeps its previous contents.
	 */
	public void loadListFromDB() {

		try {
			log.debug(" Form.loadListFromDB ");
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			String s = userSession==null ? "" : userSession.getLanguage();

			WebFormDBManager dbm = new WebFormDBManager(connect_id, s, ID, userSession);
			// The separator comes from the database manager and is what getColumnForPkField and
			// getColumnForTitleField put between column names.
			String sep = dbm.getStringSeparator();
			
			// Chargement generique des valeurs de ce LOV
			FieldDB fieldDB = new FieldDB();

			fieldDB.setConnect_id(connect_id);
			fieldDB.setTableName(this.tablesToString());
			// The option value is the concatenated key columns, which matches the sepPK_VAL format
			// select splits. The option label is the concatenated title columns.
			fieldDB.setOptionValue(getColumnForPkField(sep));
			fieldDB.setOptionLabel(getColumnForTitleField(sep));
			fieldDB.setWhereClause(getWhereClause());
			fieldDB.setVFieldParam(getVFieldParam());
			// Sorts by orderByClause when set, else by the title columns.
			fieldDB.setOrderByClause(StringUtilities.getEString(orderByClause,getColumnForTitleField(sep)));

			vListForm = dbm.loadValuesForLOV(fieldDB);

		} catch (Exception e) {
			log.error(" Form.loadListFromDB - EXCEPTION : '" + e.getMessage()
					+ "'", e);
			errorMessage = e.getMessage();
		}
	}

	public void setPkValues(String[] pkValues) {

		log.debug("<<< Form.setPkValues - pkValues : '"
				+ StringUtilities.stringArrayToString(pkValues) + "'");

		// Values are applied only when their count equals the number of key fields. Example: two
		// key fields with ["12"] changes nothing.
		if (pkValues.length == baseRow.getPkFields().size()) {
			for (int i = 0; i < baseRow.getPkFields().size(); i++) {
				// BaseRow
				Field formPkField = (Field) baseRow.getPkFields().get(i);
				// Value, initial value and previous value are set to the same string in both rows,
				// so the new key does not count as a user change.
				formPkField.setValue(pkValues[i]);
				formPkField.setInitialValue(pkValues[i]);
				formPkField.setPreviousValue(pkValues[i]);

				// TRow
				Field formPkField1 = (Field) tRow.getPkFields().get(i);
				formPkField1.setValue(pkValues[i]);
				formPkField1.setInitialValue(pkValues[i]);
				formPkField1.setPreviousValue(pkValues[i]);

			}
		}
	}

	/**
	 * Chargement du formulaire pour un et un seul enregistrement.
	 * 
	 * @param pkValues
	 */
	public boolean loadFromDB(String[] pkValues, Connection conn) {

		boolean result = true;

		log.debug("<<< Form.loadFromDB - ID : '" + ID + "'");
		try {

			// Sets the keys in both rows before loading, because the load queries by the key
			// values in tRow.
			setPkValues(pkValues);
			result = loadFromDB(conn);

		} catch (Exception e) {
			log.error(" Form.loadFromDB - EXCEPTION : '" + e.getMessage()
					+ "'", e);
			errorMessage = e.getMessage();
			result = false;
		}

		return result;
	}

	/**
	 * Chargement du formulaire pour un et un seul enregistrement.
	 * 
	 * @param pkValues
	 */
	public boolean loadFromDB(String[] pkValues) {
		// Loads without a caller-supplied connection.
		return loadFromDB(pkValues, null);
	}

	/**
	 * Chargement des PK a partir des valeurs des champs de vRefField
	 */
	public void setPkValues(List vRefField) throws Exception {

		for (int i = 0; i < getBaseRow().getPkFields().size(); i++) {

			// BaseRow
			Field formPkField = (Field) getBaseRow().getPkFields().get(i);
			String aPkFieldId = formPkField.getID();

			// Key fields are matched by id in vRefField. A key with no match keeps its current
			// value in both rows.
			Field aField = (Field) ListUtil.findObjectIn(vRefField, aPkFieldId);
			if (aField != null) {
				formPkField.setValue(aField.getValue());
				formPkField.setInitialValue(aField.getValue());
				formPkField.setPreviousValue(aField.getValue());

				formPkField = tRow.getField(aPkFieldId);
				formPkField.setValue(aField.getValue());
				formPkField.setInitialValue(aField.getValue());
				formPkField.setPreviousValue(aField.getValue());
			}
		}
	}

	public boolean loadFromDB(List vRefField) {
		// Loads without a caller-supplied connection.
		return loadFromDB(vRefField, null);
	}

	/**
	 * Chargement du formulaire pour un et un seul enregistrement.
	 * 
	 * @param vRefField
	 *            liste des champs a partir desquels on retire les valeurs des
	 *            cles primaires.
	 */
	public boolean loadFromDB(List vRefField, Connection conn) {

		boolean result = true;

		log.debug("<<< Form.loadFromDB - ID : '" + ID + "'");
		try {

			// Takes the key values from the reference fields first, then loads the record they
			// identify.
			setPkValues(vRefField);
			result = loadFromDB(conn);

		} catch (Exception e) {
			log.error(" Form.loadFromDB - EXCEPTION : '" + e.getMessage()
					+ "'", e);
			errorMessage = e.getMessage();
			result = false;
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see org.project.trunks.webform.WebForm#retrieveFields(org.project.trunks.data.TRow)
	 */
	public void retrieveFields(TRow currentRow) throws Exception {
		
		List vRF = new ArrayList();
		
		// les champs simples
		int i = 0;
		// Each plain retrieve id maps a field of the current row to the field with the same id
		// here.
		for (; i < vRetrieveFieldsId.size(); i++) {
			String retrieveFieldID = (String) vRetrieveFieldsId.get(i);
			vRF.add(new RetrieveField(retrieveFieldID, retrieveFieldID));
		}
		
		// les champs de type liste
		vRF.addAll(vRetrieveFieldsForSourceField);
		
		if (vRF.size() > 0) {

			for (i = 0; i < vRF.size(); i++) {

				RetrieveField rf = (RetrieveField) vRF.get(i);

				String retrieveFieldID = rf.getID();
				String source_retrieveFieldID = rf.getSource_id_field();

				// Source fields missing from currentRow are skipped, so their target fields keep
				// their values.
				Field retrieveField = currentRow.getField(source_retrieveFieldID);

				if (retrieveField != null) {
					baseRow.getField(retrieveFieldID).setFieldValue(retrieveField.getValue()); 
					baseRow.getField(retrieveFieldID).setInitialValue(retrieveField.getValue()); 
					baseRow.getField(retrieveFieldID).setPreviousValue(retrieveField.getValue());
					// The retrieved value also becomes the default, so clearFields, which keeps
					// retrieve fields and fills empty fields from defaults, still shows it on a
					// new row.
					baseRow.getField(retrieveFieldID).setDefaultValue(retrieveField.getValue());

					// tRow receives only the value. Its initial and previous values stay as they
					// were, which leaves room for the change to be detected.
					tRow.getField(retrieveFieldID).setFieldValue(retrieveField.getValue()) ;
				}

			}
			
			// The value-list parameters are rebuilt from baseRow alone, with null given for the
			// tRow fields.
			initParametersOfLOVField(getBaseRow().getFields(), null);
			
		}
	}

	/**
	 * Copies foreign key values from a related row, matched by field id, into both rows. Value,
	 * initial value and previous value are all set, so the copy is not treated as a user edit.
	 */
	public void setFkValues(TRow tRowForm) throws Exception {

		List vFkFields = baseRow.getFkFields();

		for (int i = 0; i < vFkFields.size(); i++) {
			Field aFkField = (Field) vFkFields.get(i);
			Field aTRowFormField = tRowForm.getField(aFkField.getID());
			// A foreign key field missing from tRowForm is only logged, and that field keeps its
			// value.
			if (aTRowFormField == null){
				log.debug("<<<< Form.setFkValues - FK field("
						+ aFkField.getID() + ") is not present in tRowForm !");
			}else{
				aFkField.setValue(aTRowFormField.getValue());
				aFkField.setInitialValue(aTRowFormField.getValue());
				aFkField.setPreviousValue(aTRowFormField.getValue());
				
				tRow.getField(aFkField.getID()).setValue(aTRowFormField.getValue());
				tRow.getField(aFkField.getID()).setInitialValue(aTRowFormField.getValue());
				tRow.getField(aFkField.getID()).setPreviousValue(aTRowFormField.getValue());
				
			}
		}
	}

	/**
	 * Adds one " AND column = ? " per key field, skipping fields whose CUSTOM_WHERE_CLAUSE
	 * parameter is true. Example: columns ID and LANG give " AND ID = ?  AND LANG = ? ".
	 */
	public String getWhereClauseForPK() {
		
		String supplWhereClausePK = "";
		for (int i = 0; i < baseRow.getPkFields().size(); i++) {
			Field pkField = (Field)baseRow.getPkFields().get(i);
			// getAllFieldParameters uses the same skip rule, so the placeholders and parameters
			// stay aligned.
			if (!StringUtilities.stringToBoolean((String)pkField.getHsCustomObjectParams().get("CUSTOM_WHERE_CLAUSE"),false))
				supplWhereClausePK += " AND " + pkField.getName() + " = ? " ;
		}
		
		return supplWhereClausePK;

	}

	public String buildSelect() {
		
		String supplWhereClausePK = getWhereClauseForPK();
		// Hands the key condition to the base query builder, which appends it to the form's
		// select.
		return buildSelect(supplWhereClausePK);
		
	}
	
	/**
	 * @return la liste de tous les objets Field utilises dans la clause where
	 * @throws Exception
	 */
	public List getAllFieldParameters() throws Exception {

		List vAllParam = new ArrayList();

		// Rebuilds vFieldParam first, so the returned list reflects current values.
		initFieldParam();

		vAllParam.addAll(vFieldParam);

		// les pk
		for (int k = 0; k < getTRow().getPkFields().size(); k++) {
			Field pkField = (Field) getTRow().getPkFields().get(k);
			if (!StringUtilities.stringToBoolean((String)pkField.getHsCustomObjectParams().get("CUSTOM_WHERE_CLAUSE"),false))
				vAllParam.add(pkField);
		}

		return vAllParam;
	}

	/**
	 * Chargement du formulaire pour un et un seul enregistrement.
	 */
	public boolean loadFromDB() throws Exception {

		Connection conn = null;
		
		HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		
		String user_code_lang = userSession==null ? "" : userSession.getLanguage();
        
		WebFormDBManager dbm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
		
        try {

        	// Opens a connection for this load and commits or rolls it back depending on the inner
        	// load's result. The connection is closed in all cases.
        	conn = dbm.getConnection();
        	
        	// The cast selects the Connection overload instead of the no-argument method.
        	boolean rc = loadFromDB((Connection) null);
    		if (rc){
    			dbm.commit(conn);
    		}else
    			dbm.rollback(conn);        	
        	
            
        } catch (Exception e) {
        	dbm.rollback(conn);
            throw e;
        } finally {
            dbm.closeConnection(conn);
        }		
        
		// Returns true whenever no exception escapes. A false from the inner load shows only as
		// the rollback and in errorMessage.
		return true;
		
	}

	/**
	 * Chargement du formulaire pour un et un seul enregistrement.
	 */
	public boolean loadFromDB(Connection conn) throws Exception {

		log.debug("<<< Form.loadFromDB - ID : '" + ID);

		boolean result = true;

		try {

			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			HttpServletResponse response = (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response");

			errorMessage = "";

			// Three cases: a form with no tables counts as loaded without a query; a cached form
			// whose data is already loaded skips the query; otherwise the database manager fills
			// the form.
			if (vTableName.size() == 0) {
				log.debug("<<< Form.loadFromDB - form not based table");
				bLoadSuccess = true;
			} else if (((inCache || inUserCache) && inCacheDataLoaded)) {
				log.debug("<<<<<<<<< Form.loadFromDB["+ID+"]... DATA FROM CACHE");
			} else {
				
				IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
				String user_code_lang = userSession==null ? "" : userSession.getLanguage();
               
				WebFormDBManager dbm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
				
				try {
					
                    dbm.fillForm(this, conn);
                    // Marks the cached data as loaded, so later loads of a cached form skip the
                    // query.
                    inCacheDataLoaded = true;
                    
                 } catch (Throwable e) {
                     throw e;
                 }
				
			}

			// The loaded record starts UNCHANGED, so only later request values that differ make
			// the form MODIFIED.
			tRow.setRowState(TRowState.UNCHANGED);

			// Link details and included details are loaded after the main record, because they
			// read key values from tRow.
			for (Enumeration enumeration = hsLinkDetails.elements(); enumeration.hasMoreElements();) {
				LinkDetail aDetail = (LinkDetail) enumeration.nextElement();
				aDetail.loadFromDB(getTRow());
			}

			// The result is the included details' result. Any of them failing to load makes the
			// whole load false.
			result = loadDetailsIncluded(request, response, conn);

			// Value-list parameters are rebuilt from the freshly loaded values of both rows.
			initParametersOfLOVField(getBaseRow().getFields(), getTRow().getFields());
			
		} catch (Exception e) {
			log.error(" Form.loadFromDB - EXCEPTION : '" + e.getMessage()
					+ "'", e);
			errorMessage = e.getMessage();
			result = false;
		}

		return result;
	}

	/**
	 * Creation d'un nouvel enregistrement.
	 * @param request
	 * @return chaine vide
	 */
	public String loadForNewRow(HttpServletRequest request) {
		
		// Ignores the request argument. The request and response are taken from the current thread
		// instead.
		return loadForNewRow();
		
	}

	/**
	 * Creation d'un nouvel enregistrement.
	 * @return chaine vide
	 */
	public String loadForNewRow() {
		
		try {
			
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			HttpServletResponse response = (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response");
	
			errorMessage = "";
			// Sets NEW before clearing, so anything that runs during the reset already sees a
			// new-row state.
			tRow.setRowState(TRowState.NEW);
			
			// Clears fields first, then empties link details, then loads included details against
			// the emptied row, and finally rebuilds the value-list parameters. A Throwable is
			// logged and stored in errorMessage. The method always returns "".
			clearFields();
	
			for (Enumeration enumeration = hsLinkDetails.elements(); enumeration.hasMoreElements();) {
				
				LinkDetail aDetail = (LinkDetail) enumeration.nextElement();
				aDetail.clear();
				
			}
	
			loadDetailsIncluded(request, response) ;
			
			initParametersOfLOVField(getBaseRow().getFields(), getTRow().getFields());
				
		} catch (Throwable e) {
			log.error(" Form.loadForNewRow - EXCEPTION : '" + e.getMessage()
					+ "'", e);
			errorMessage = e.getMessage();
		}
		
		return "";
		
	}

	/**
	 * Per field: a key field is cleared unless it is also a foreign key or a retrieve field; other
	 * fields keep their values; FORCE_CLEAR_FIELDS set to true clears every field and skips
	 * defaults. Example: key ID = "12" with empty default becomes "", while a foreign key to the
	 * master record keeps its value.
	 */
	public void clearFields() throws Throwable {

		for (int i = 0; i < baseRow.getFields().length; i++) {
			boolean doClearField = false;

			if (baseRow.getField(i).isPrimaryKey()) {
				doClearField = true;
			}
			
			if (baseRow.getField(i).isForeignKey()) {
				doClearField = false;
			}
			if (ListUtil.findIn(vRetrieveFieldsId, baseRow.getField(i).getID())) {
				doClearField = false;
			}

			if (doClearField 
					|| StringUtilities.stringToBoolean((String)getCustomObjectParams("FORCE_CLEAR_FIELDS"), false)) {
				baseRow.getField(i).setValue("");
			}
			
			// An empty field takes its default value, with null turned into "". This is skipped
			// under FORCE_CLEAR_FIELDS, so forced clearing leaves fields empty.
			if (baseRow.getField(i).getValue().equals("") && !StringUtilities.stringToBoolean((String)getCustomObjectParams("FORCE_CLEAR_FIELDS"), false))
				baseRow.getField(i).setValue(StringUtilities.getNString(baseRow.getField(i).getDefaultValue()));

			// Initial and previous values are set equal to the value in both rows, and tRow gets
			// the value by index. The new row therefore starts with no detected changes, and
			// pending uploads are dropped.
			baseRow.getField(i).setInitialValue(baseRow.getField(i).getValue());
			baseRow.getField(i).setPreviousValue(baseRow.getField(i).getValue());
			tRow.getField(i).setValue(baseRow.getField(i).getValue());
			tRow.getField(i).setInitialValue(baseRow.getField(i).getValue());
			tRow.getField(i).setPreviousValue(baseRow.getField(i).getValue());
			tRow.getField(i).setFileItem(null); 
		}
	}

	/**
	 * Mise a jour du TRow associe a la base a partir des donnees de element
	 * request.
	 * 
	 * @return true si au moins un champ a ete modifie au niveau de la request
	 *         par rapport au tRow
	 */
	public boolean setAllFieldsValue(HttpServletRequest request) throws Exception {
		
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		RequestManager rm = new RequestManager(request);
		errorMessage = "";
		// Request parameters are named with the form ID, a dot, and the field ID. Example: field
		// NAME on form CLIENT reads "CLIENT.NAME".
		String pfx = ID + ".";

		boolean hasChanged = false;

		Hashtable hsFieldsToIgnore = new Hashtable(); 
		
		for (int i = 0; i < tRow.getFields().length; i++) {
			String fieldID = "???";
			String fieldLabel = "";
			try {
				Field baseField = baseRow.getField(i);
				Field field = tRow.getField(i);
				fieldLabel = baseField.getLabel();
				// A field is read if it is visible or the row is NEW, and, on a NEW row, only if
				// it is visible_add. Example: a hidden field on an existing record is skipped, and
				// a field with visible_add false is skipped when adding.
				if (field.isVisible() || getTRow().getRowState().equals(TRowState.NEW)) {
					if (field.isVisible_add() || !getTRow().getRowState().equals(TRowState.NEW)) {
						// Fields recorded as ignored were already set from an upload's file name
						// in an earlier iteration and must not be overwritten with the posted
						// value.
						if (hsFieldsToIgnore.get(field.getID())==null) {
							fieldID = pfx + field.getID();
							// previousValue takes the value from before this request, which the
							// password branch compares against.
							field.setPreviousValue(field.getValue());
							String value = StringUtilities.getNString(rm.getParameter(fieldID));
							// Auto-complete selects that accept free text read the typed text from
							// the "entry_" parameter instead of the selected code.
							if (field.getKind().equals(FieldKind.SELECT) && field.isAutoComplete() && !field.isForceMatch()) {
								value = rm.getParameter("entry_"+fieldID);
							}else if (field.getKind().equals(FieldKind.RADIOBUTTON)) {
								// Radio buttons read the raw parameter, without the empty-string
								// substitution used for the default read above.
								value = rm.getParameter(fieldID);
							}else if (field.getKind().equals(FieldKind.FILE)) {
								// With SAVE_AS_PATTERN, the upload part is named "file" plus the
								// parameter name. A chosen file's name is rewritten by the pattern
								// using tRow values, and no upload part keeps the current value.
								String sPattern = StringUtilities.getNString((String)baseField.getCustomObjectParams("SAVE_AS_PATTERN"));
								if (!sPattern.equals("")) {
									FileItem item = rm.getFileItem("file"+fieldID);
									if (item!=null){ 
										value = getFilenameForFileField(item, fieldID);
										// An empty upload name means no file was chosen, so the
										// posted path is kept. If that is empty too, save deletes
										// the stored file once it is committed.
										if (value.equals("")) {
											value = StringUtilities.getNString(rm.getParameter(fieldID)); // => chemin d'origine
										}else { 
											field.setFileItem(item);
											value = WebForm.applyPatternForFilename(sPattern, value, tRow);
										}
									}else
										value = field.getValue();
								}else{
									// Without a pattern, the upload part uses the parameter name
									// itself. The client's full path is kept only when
									// keepCompletePath_file is set.
									FileItem item = rm.getFileItem(fieldID);
									if (item!=null){ 
										if (baseField.isKeepCompletePath_file()) {
											value = item.getName();
										}else
											value = getFilenameForFileField(item, fieldID);
										// An empty upload name falls back to the original path
										// posted in the hidden "hFile_" parameter.
										if (value.equals("")) {
											value = StringUtilities.getNString(rm.getParameter("hFile_"+fieldID)); // => chemin d'origine
										}else { 
											field.setFileItem(item);
											// When FILENAME_FIELD names another field, the
											// uploaded name is written there directly and that
											// field is marked so the loop skips it if it comes
											// later.
											String FILENAME_FIELD = (String)baseField.getCustomObjectParams("FILENAME_FIELD");
											if (!StringUtilities.getNString(FILENAME_FIELD).equals("")) {
												tRow.getField(FILENAME_FIELD).setValue(value);
												hsFieldsToIgnore.put(FILENAME_FIELD, "1");
											}
										}
									}else
										value = field.getValue(); // => chemin d'origine
								}
							}
							// With no SAVE_ENCRYPT_MODE the password is stored as typed. With a
							// mode, it is encrypted only when it differs from the previous value.
							// Logging shows only as many stars as characters.
							if (field.getKind().equals(FieldKind.PASSWORD)) {
								String ENCRYPT_MODE = StringUtilities.getNString((String)baseField.getCustomObjectParams("SAVE_ENCRYPT_MODE"));
								if (ENCRYPT_MODE.equals(""))
									log.debug("<<< Form.setAllFieldsValue - "+fieldID+" = '{"+StringUtilities.repeat("*",value.length())+"}'"); 
								else if (!field.getPreviousValue().equals(value)){
									String pwdEncrypted = CryptoManager.encrypt(ENCRYPT_MODE, value);
									log.debug("<<< Form.setAllFieldsValue - "+fieldID+" = '{"+StringUtilities.repeat("*",value.length())+"}' => ["+ENCRYPT_MODE+"]"); 
									value = pwdEncrypted;
									field.setPreviousValue(value); // on garde la valeur encryptee => sinon crypage de la valeur existante au save sinon !
								}else
									log.debug("<<< Form.setAllFieldsValue - "+fieldID+" : value not changed");
							}else
								log.debug("<<< Form.setAllFieldsValue - "+fieldID+" = '"+value+"'");
							// setFieldValue reports whether the value changed. One changed field
							// is enough to mark the row MODIFIED below.
							if (field.setFieldValue(value)) 
								hasChanged = true;
							
						}
					}
				}
				
			} catch (FormatException e) {
				
				log.error("Form.setAllFieldsValue [" + fieldID + "] - FORMAT_EXCEPTION : '" + e.getMessage() + "'", e);
				
				if (!StringUtilities.getNString(errorMessage).equals(""))
					errorMessage += "\n";
				
				errorMessage +=	"'"
									+ StringUtilities.replaceParametersInExpression(userSession.getTranslation("MSG_FORM_INVALID_FORMAT")
																					, new String[] {fieldLabel
																									,e.getFormat()
																									,e.getValue()})
									+ "'";
				
			} catch (Exception e) {
				
				log.error("Form.setAllFieldsValue [" + fieldID + "] - EXCEPTION : '" + e.getMessage() + "'", e);
				
				if (!StringUtilities.getNString(errorMessage).equals(""))
					errorMessage += "\n";
				
				errorMessage +=	"'" + e.getMessage() + "'";
					
			}

		}
		
		if (hasChanged)
			setModifiedState();

		// details : faut-il faire la mise a jour des valeurs ?
		for (int k=0;k<vDetailsID.size();k++) {
			String detailID = (String)vDetailsID.get(k);
			Detail detail = (Detail) hsDetails.get(detailID);
			if (detail==null) {
				log.error("<<<< Form.setAllFieldsValue - detail["+k+"]["+detailID+"] is null ");
			}else if (detail.isIncluded() && detail.isDetailRW() && userSession.hasWebFormAccessRW(request, detail)) {
				detail.setAllFieldsValue(request);
			}else
				log.debug("<<<< Form.setAllFieldsValue - detail["+k+"]["+detailID+"] no calling to setAllFieldsValue.");
		}
		
		return hasChanged;
	}

	/**
	 * Selection de l'enregistrement identifie par son ID.
	 */
	public void select(HttpServletRequest request) throws Exception {
		// This local shadows the form's ID field and holds the selected record key, for example
		// "12@FR".
		String ID = new RequestManager(request).getParameter("ID");

		log.debug("<<<< Form.select - ID = '" + ID + "'");
		// Refreshes the list before loading, then splits the key on sepPK_VAL: "12@FR" becomes
		// ["12", "FR"].
		loadListFromDB();
		loadFromDB(StringUtilities.parseString(ID, sepPK_VAL));

	}

	/**
	 * Retourne la valeur du champ de type file identifie par fieldID.
	 * 
	 * @return valeur du champ
	 */
	public String getValueForFileField(String fieldID) throws Exception {
		// Returns what is stored in tRow for the field, which for file fields is the saved file
		// name or path.
		return getFieldValue(fieldID);
	}

	/**
	 * Ajout d'un nouvel enregistrement.
	 */
	public boolean add(HttpServletRequest request) throws Exception {
		
		boolean z = false;
		errorMessage = "";
		IGenericUserSession userSession = SessionManager.getInstance()
				.getSession(request);
		String user_code_lang = userSession==null ? "" : userSession.getLanguage();

		HttpServletResponse response = (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response");
		
		WebFormDBManager dm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
        Connection conn = null;
        
        try {
        	
        	// Request values are applied before a connection is opened. Any field error returns
        	// false, with errorMessage already set.
        	setAllFieldsValue(request) ;
        	if (!StringUtilities.getNString(errorMessage).equals(""))
				return z ;

        	conn = dm.getConnection();
        	
        	// preSave returning false ends the add with false, and the connection is closed by the
        	// finally block.
        	if (!preSave(true, request, conn))
        		return z;

        	// Insert, then details, then postSave and postInitForm, all on the same connection
        	// before the commit, so a failure in any of them rolls back the whole add.
        	dm.insertRow(this, tRow, conn);

            saveDetailsToDB(conn);

            postSave(	true, request, conn);
            // postSave has just set UNCHANGED, so if a key field is still empty after the insert,
            // postInitForm puts the form back in NEW.
            postInitForm(true, request); // doit etre place en fin du traitement comme pour l'update

            dm.commit(conn);
			postCommit(true, request); 

			// The list, the optional reload and the included details are refreshed only after the
			// commit, so they read committed data.
			if (isFormList())
				loadListFromDB();

			if (bReloadAfterSave) {
				loadFromDB();
				postTreatment(false, request, response);
			}

			loadDetailsIncluded(request, response) ;

			z = true;

        } catch (Throwable e) {

        	dm.rollback(conn);
			// A Throwable with no message yields ".", so translation always gets a non-null key.
			String msg = StringUtilities.getEString(e.getMessage(), ".");
			log.error("Form.add - EXCEPTION : '" + msg + "'", e);
			msg = userSession.getTranslation(msg);
			errorMessage = msg;

        }finally {

			dm.closeConnection(conn);

		}

        return z;
        
	}

	/**
	 * Mise a jour d'un enregistrement.
	 */
	public boolean save(HttpServletRequest request) throws Exception {

		boolean z = false ;
		boolean isNew = tRow.getRowState().equals(TRowState.NEW);
		
		// A NEW row goes through add; only existing rows take the update path below.
		if (isNew)
			z = add(request) ;
		else {

				errorMessage = "";
				
				Connection conn = null;
				IGenericUserSession userSession = SessionManager.getInstance()
						.getSession(request);
				String user_code_lang = userSession==null ? "" : userSession.getLanguage();

				
				WebFormDBManager dm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);

				try {

					setAllFieldsValue(request) ;
		        	if (!StringUtilities.getNString(errorMessage).equals(""))
						return z ;

					conn = dm.getConnection();

		            // Details are saved before preSave. If preSave refuses, the rollback below
		            // also undoes those detail changes.
		            saveDetailsToDB(conn);

		            if (!preSave(	false, request, conn)) {
		            	conn.rollback();
		            	return z ;
		            }
		            
					// Captured before postSave, because postSave resets the row state to
					// UNCHANGED.
					boolean isModified = tRow.getRowState().equals(TRowState.MODIFIED);

					if (isModified)
						update(request, conn);

					postSave(	false, request, conn);
					postInitForm(false, request); // doit etre place en fin du traitement comme pour l'add

					dm.commit(conn);
					// Replaced files are deleted only after the commit, once the new values are
					// stored.
					deleteReplacedFiles(request, tRow);
					postCommit(false, request); 
					
					// Returns true only when the main record was modified. A save that changed
					// only details commits but returns false.
					if (isModified) {
		
						if (isFormList())
							loadListFromDB();

						if (bReloadAfterSave) {
							loadFromDB();
							HttpServletResponse response = (HttpServletResponse) ThreadLocalHashtable.getInstance().get("response");	
							postTreatment(false, request, response);
						}
						
						z = true ;

					}
		            
				} catch (Throwable e) {

				// Any Throwable rolls back the whole save, and its translated message is put in
				// errorMessage.
				dm.rollback(conn);

				String msg = e.getMessage();
				log.error("Form.save - EXCEPTION : '" + msg + "'", e);
				msg = userSession.getTranslation(msg);
				errorMessage = msg;
			}finally {

					dm.closeConnection(conn);

				}
		}

		return z;

	}

	public void update(HttpServletRequest request, Connection conn) throws Exception {

		IGenericUserSession userSession = SessionManager.getInstance()
				.getSession(request);
		String s = (userSession == null ? "" : userSession.getLanguage());

		WebFormDBManager dm = new WebFormDBManager(connect_id, s, ID, userSession);

		// Writes tRow's changes with the caller's connection, so the update commits or rolls back
		// with the rest of the save.
		dm.saveForm(this, conn);
				
	}

	public boolean preSave(HttpServletRequest request, Connection conn) throws Exception {
		return preSave(false, request, conn);
	}

	/**
	 * Hook that by default allows the write. Returning false stops add before the insert and save
	 * before the update.
	 */
	public boolean preSave(boolean bFromAdd, HttpServletRequest request, Connection conn) throws Exception {
		return true;
	}

	public void postSave(HttpServletRequest request, Connection conn) throws Throwable {
		postSave(false, request, conn);
	}

	public void postSave(boolean bFromAdd, HttpServletRequest request, Connection conn) throws Throwable {

		// On the update path, each tRow field goes to saveFieldFileAs. The cast requires every
		// field in tRow to be a FieldDB.
		if (!bFromAdd) {
			
            IGenericUserSession userSession = SessionManager.getInstance()
                    .getSession(request);
            String user_code_lang = (userSession == null ? ""
                    : userSession.getLanguage());

            WebFormDBManager dm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);

            for (int k = 0; k < tRow.getFields().length; k++) {
                FieldDB aField = (FieldDB) tRow.getFields()[k];
                dm.saveFieldFileAs(aField, tRow, this, conn);
            }

		}

		// The saved row counts as unchanged from now on. Detail post-processing then runs on the
		// same connection.
		tRow.setRowState(TRowState.UNCHANGED);

		postSaveDetailsToDB(conn);
		
	}
	
	/**
	 * Empty hook, called with the list being opened and the request.
	 */
	public void initForOpeningList(StandardList list, HttpServletRequest request) throws Exception {
		
	}

	public void saveDetailsToDB() throws Exception{
		// Saves details against the current tRow with no caller-supplied connection.
		saveDetailsToDB(null);
	}
	public void saveDetailsToDB(Connection conn) throws Exception{
		saveDetailsToDB(getTRow(), conn);
	}
	
	/**
	 * @return true / false
	 */
	public boolean delete(HttpServletRequest request) throws Exception {

		errorMessage = "";

		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		String user_code_lang = userSession==null ? "" : userSession.getLanguage();
		WebFormDBManager dm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
		Connection conn = null;
        
        try {
        
        	conn = dm.getConnection();

			// Order: pre-delete hook, then details keyed by the record's key values, then the main
			// row, then the post-delete hook, all before one commit.
			preDelete(getTRow(), request, conn);

			deleteDetails(request, conn, Field.listToArray(tRow.getPkFields()));

			executeDelete(dm, tRow, conn);

			postDelete(getTRow(), request, conn);
			dm.commit(conn);

			// After the commit the form is reset to an empty NEW row and the list is refreshed, so
			// the deleted record no longer shows.
			loadForNewRow();
			if (isFormList())
				loadListFromDB();

			return true;

		} catch (Throwable e) {
			dm.rollback(conn);
			log.error("Form.delete - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = userSession.getTranslation(e.getMessage());
			return false;
		}finally {

			dm.closeConnection(conn);

		}
	}

	public void executeDelete(WebFormDBManager dbm, TRow tr, Connection conn) throws java.lang.Throwable {

		String table = getBaseTable();
		// Deletes from the base table only, using tRow's key fields as the condition.
		dbm.executeDelete(table, tr.getPkFields(), null, null, conn);

	}

	public void process(	HttpServletRequest request,
							HttpServletResponse response) throws Exception {

		RequestManager rm = new RequestManager(request);

		log
				.debug("<<< Form.process - ID : '" + ID + "' - BEGIN ");

		NavigationItem fromItem = (NavigationItem) request
				.getAttribute("NAVIGATION.FROM_ITEM");
		if (fromItem!=null)
				log
					.debug("<<< Form.process - fromItem : '" + fromItem + "' ");

		// && binds tighter than ||, so the reload is skipped when returning from a LinkDetail or
		// SubPage, or whenever the row is NEW or MODIFIED. Unsaved input therefore survives a
		// redisplay.
		if (fromItem != null
				&& (fromItem.getIPage() instanceof LinkDetail 
						|| fromItem.getIPage() instanceof SubPage)
				|| getState()==TRowState.NEW || getState()==TRowState.MODIFIED
				) {

			log.debug("<<< Form.process - ne pas recharger les donnees.");

		} else {

			loadFromDB();
			// A fresh load is followed by postInitForm in loading mode.
			postInitForm(true, request); // a master form reloads its current tab too

		}

		// Gestion des foreignList : coherence d'affichage entre
		// le code d'un champ ayant une foreignList et le label
		// qu'il occulte/remplace.
		for (int j = 0; j < baseRow.getFields().length; j++) {

			FieldDB baseField = (FieldDB) baseRow.getFields()[j];

			// Chargement des valeurs des champs de type SELECT
			if (baseField.getKind().equals(FieldKind.SELECT))
				baseRow.getFields()[j].setVValue(baseField.loadValues());

			// The caller field's foreign values are reloaded only when the action is not SELECT,
			// the field is the caller field, it has foreign fields and it asks for the reload.
			// fromItem must then be set and its page must be a StandardList.
			if ( ! StringUtilities.getNString(rm.getParameter("ACTION")).equals("SELECT")
					&& StringUtilities.getNString(caller_field_id).equals(baseField.getID())
					&& baseField.getVForeignField().size() > 0
					&& baseField.isReloadRetrieveFields()) {

				reloadForeignFieldFromDB(baseField.getID(),(StandardList) fromItem.getIPage());

			}
		}

		log
				.debug("<<< Form.process - ID : '" + ID + "' - END ");
	}

	/**
	 * Empty hook, called by add and save after a reload and by master-form detail handling.
	 */
	public void postTreatment(	boolean bLoading,
									HttpServletRequest request,
									HttpServletResponse response) throws Exception {
	}

	/**
	 * Ouverture d'une nouvelle liste associee a un champ dont la propriete
	 * foreignList != ""
	 */
	public StandardList openForeignList(String CALLER_ID_FIELD,HttpServletRequest request, HttpServletResponse response) throws java.lang.Throwable {
		
		// MAJ du champ origine
		setCaller_field_id(CALLER_ID_FIELD);

		// la liste est definie dans baseRow
		FieldDB callerBaseField = (FieldDB) getBaseRow().getField(CALLER_ID_FIELD);
		// The list settings come from baseRow, while the current value to match comes from tRow.
		FieldDB callerField = (FieldDB) getTRow().getField(CALLER_ID_FIELD);

		// Construction de la liste
		String foreignIdList = callerBaseField.getForeignIdList();
		
		log.debug("<<<< Form.openForeignList - foreignIdList = '"+foreignIdList+"'");
		
		// Loads the list by the caller field's foreignIdList, with this form as opener. A popup
		// foreign list starts its own popup; otherwise it inherits this form's popup mode.
		StandardList foreignList = ListServlet.loadList(foreignIdList, request, response, true, this);

		foreignList.setWebFormOpener(this);

		if (callerBaseField.isForeignListPopup()) {
			foreignList.setFirstInPopup(true) ;
			foreignList.setInPopup(true) ;
		}else
			foreignList.setInPopup(this.isInPopup()) ;

		FieldDB foreignField = callerBaseField;

		// formalisation de la clause where
		// sur les valeurs de champs du formulaire.
		String supplWhereClause_FL = StringUtilities.getNString(foreignField
				.getForeignList_whereClause());

		if (!supplWhereClause_FL.equals("")) {

			log.debug("<<<< Form.openForeignList - supplWhereClause_FL => '"
					+ supplWhereClause_FL + "'");

			foreignList.setSupplWhereClause(supplWhereClause_FL);

		}

		// Each where-clause parameter field takes its value from this form's tRow. The same value
		// is also pushed into the list's baseRow field with that id, if there is one.
		for (int k = 0; k < foreignField.getVForeignList_whereClauseFields()
				.size(); k++) {

			Field fieldWhereClause = (Field) foreignField
					.getVForeignList_whereClauseFields().get(k);

			if (!fieldWhereClause.getID().equals("")) {
				String value = getFieldValue(fieldWhereClause.getID());
				log
						.debug("<<<< Form.openForeignList - supplWhereClause_FL-param["
								+ fieldWhereClause.getID() + "] = '" + (webFormOpener == null ? "" : webFormOpener.getID()) + "' - value = '"+value+"'");
				fieldWhereClause.setValue(value);
				if (foreignList.getBaseRow().getField(fieldWhereClause.getID())!=null)
					foreignList.getBaseRow().getField(
							fieldWhereClause.getID()).setValue(value);
			}
		}

		// parametres de la clause where
		// sur les valeurs de champs du formulaire.
		foreignList
				.setVSupplFieldParam(foreignField
						.getVForeignList_whereClauseFields());

		
		// generation d'une clause where sur les PK de la liste
		log
				.debug("<<<< Form.openForeignList - callerField.getValue() = '"
						+ callerField.getValue() + "'");
		// When the caller field has a value, the list is filtered to the matching record. Each
		// list key field is paired with a form field through the caller's ForeignField entries.
		if (!callerField.getValue().equals("")) {

			String supplWhereClause = "";

			List vSuppFieldParam = new ArrayList();

			// PK de la liste etrangere
			List vFL_PK = foreignList.getTTable().getBaseRow()
					.getPkFields();

			if (vFL_PK.size() != 0) {
				for (int k = 0; k < vFL_PK.size(); k++) {

					Field fFL_PK = (Field) vFL_PK.get(k); // objet Field de
															// pk de la liste
					Field field = null;
					// When several ForeignField entries name the same list key, the last one found
					// wins.
					for (int c = 0; c < callerBaseField
							.getVForeignField().size(); c++) {
						ForeignField ff = (ForeignField) callerBaseField
								.getVForeignField().get(c);
						if (ff.getList_PkField().equals(fFL_PK.getID()))
							field = getTRow().getField(ff.getID()); // champ du formulaire correspondant
					}

					if (field == null) {

						log
								.error("<<< Form.openForeignList("
										+ foreignList.getID()
										+ ") - cannot retrieve matching pk field '"
										+ fFL_PK.getID() + "' !");

					} else {

						log
								.debug("<<< Form.openForeignList("
										+ foreignList.getID()
										+ ") - retrieve matching pk field '"
										+ fFL_PK.getID() + "'");

						// The list's key field is cloned, so setting the form's value here leaves
						// the list's own key field unchanged.
						Field aField = Field.clone(fFL_PK);
						aField.setValue(field.getValue());

						// Example: list key CUST_ID mapped from form field CUSTOMER = "7" adds "
						// AND CUST_ID = ? " with parameter "7".
						supplWhereClause += " AND " + fFL_PK.getID()
								+ " = ? ";

						vSuppFieldParam.add(aField);

					}

				}

			} else {
				log
						.debug("<<< Form.openForeignList - no PK defined for list '"
								+ foreignList.getID() + "' ");
			}

			foreignList.setSearchFieldWhereClause(supplWhereClause);
			foreignList.setVSearchFieldParam(vSuppFieldParam);

			foreignList.loadFromDB();

			log.debug("<<<< Form.openForeignList : loadFromDB - End");

		} else {
			
			// With no current value, the list loads immediately only if it is configured to start
			// loading.
			if (foreignList.isStartLoading())
				foreignList.loadFromDB() ;
			
		}

		foreignList.postTreatment(true, request, response);

		return foreignList;

	}

	/**
	 * Does the reverse of openForeignList: it finds the foreign record that matches the form's
	 * current values and copies that record's label and key values back into the form.
	 */
	public void reloadForeignFieldFromDB(String callerFieldID, StandardList foreignList) {

		log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - BEGIN ");

		try {

			errorMessage = "";

			List vFL_PK;

			// la liste est definie dans baseRow
			FieldDB callerBaseField = (FieldDB) getBaseRow().getField(getCaller_field_id());

			// PK de la liste etrangere
			vFL_PK = foreignList.getTTable().getBaseRow().getPkFields();

			// Returns early, leaving the form unchanged, when the list has no key, when a list key
			// has no mapped form field, or when no foreign row matches.
			if (vFL_PK.size() == 0) {
				log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - no PK defined for list '"+ foreignList.getID() + "' ");
				return;
			}

			for (int k = 0; k < vFL_PK.size(); k++) {

				// objet Field de pk de la liste
				Field fFL_PK = (Field) vFL_PK.get(k); 
				Field field = null;
				for (int c = 0;c < callerBaseField.getVForeignField().size();c++) {
					ForeignField ff = (ForeignField) callerBaseField.getVForeignField().get(c);
					if (ff.getList_PkField().equals(fFL_PK.getID())) {
						field = getTRow().getField(ff.getID()); // champ du formulaire correspondant
					}
				}

				if (field == null) {
					log.error("<<< Form.reloadForeignFieldFromDB(" + ID + ") - cannot retrieve matching pk field '"+ fFL_PK.getID() + "' !");
					return;

				} else {

					log.debug("<<< Form.reloadForeignFieldFromDB(" + ID+ ") - retrieve matching pk field '"+ fFL_PK.getID() + "'");
					// Unlike openForeignList, this sets the list's own key fields to the form
					// values, and filterForFields then uses them as the filter.
					fFL_PK.setValue(field.getValue());

				}
			}

			// OK, on a notre liste et ses PK
			foreignList.filterForFields(vFL_PK);
			
			if (foreignList.getTTable().getVRow().size() == 0) {
				
				log.warn("<<< Form.reloadForeignFieldFromDB(" + ID+ ") - cannot reselect foreign record !");
				return ;
				
			}
			
			// Only the first matching row is used.
			TRow tRowForeign = (TRow) foreignList.getTTable().getVRow().get(0); // le premier enregistrement

			// affectation de la valeur du champ
			FieldDB callerFieldBase = (FieldDB) getBaseRow().getField(callerFieldID);
			FieldDB callerField = (FieldDB) getTRow().getField(callerFieldID);
			
			// The caller field shows the label column of the foreign row when a label field is
			// configured.
			if (!callerFieldBase.getForeignList_labelField().equals("")) {
				
				callerField.setValue(tRowForeign.getField(callerFieldBase.getForeignList_labelField()).getValue());
				
			}else
				log.debug("<<< Form.reloadForeignFieldFromDB(" + ID+ ") - no foreignList_labelField defined");

			// MAj des foreignField
			List foreignFields = callerFieldBase.getVForeignField();
			// Each foreign field takes the value of its mapped list key column from the foreign
			// row.
			for (int i = 0; i < foreignFields.size(); i++) {
				
				ForeignField aForeignField = (ForeignField) foreignFields.get(i);
				FieldDB aForeignFieldDB = (FieldDB) getTRow().getField(aForeignField.getID());
				log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - set foreign field '"+aForeignField.getID()+"' value for field '"+aForeignField.getList_PkField()+"' of foreign list");
				aForeignFieldDB.setValue(tRowForeign.getField(aForeignField.getList_PkField()).getValue());
				
			}
			
		} catch (Exception e) {
			
			log.error(" Form.loadFromDB - EXCEPTION : '" + e.getMessage() + "'", e);
			errorMessage = e.getMessage();
			
		} finally {
			
			log.debug("<<< Form.reloadForeignFieldFromDB(" + ID + ") - END ");
			
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////
	// reporting

	/**
	 *  Pour ce form (FORM ou FORM_LIST), retourne les champs titles et une liste des enregistrements
	 *  sous la forme d'une liste d'objets titres (de type Field)
	 */
	public Field[] processReportData(String TYPE_WEBFORM, List vRecord) throws Exception {
		
		// A FORM_LIST report loads every entry of vListForm into a separate Form whose rows are
		// cloned from baseRow, so this form's tRow stays untouched. An empty list yields no
		// records. Any other type adds only the current tRow.
		if (TYPE_WEBFORM.equals("FORM_LIST")) {

			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			String user_code_lang = userSession==null ? "" : userSession.getLanguage();

			WebFormDBManager dbm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
				
			// pour chaque enregistrement
			for (int i = 0; i < vListForm.size(); i++) {
				
				LabelValueBean elm = (LabelValueBean) vListForm.get(i);

				// chargement du contenu de l'enregistrement
				Form aForm = new Form();
				aForm.copyProperties(this);
				aForm.setBaseRow(new TRow(Field.clone(baseRow.getFields())));
				aForm.setTRow(new TRow(Field.clone(baseRow.getFields())));
				// The entry value is split on sepPK_VAL to get that record's key values.
				aForm.setPkValues(StringUtilities.parseString(elm.getValue(), sepPK_VAL));
				dbm.fillForm(aForm);

				// Liste des champs de l'enregistrement courant
				vRecord.add(aForm.getTRow().getFields());

			}

		} else
			vRecord.add(getTRow().getFields());

		// The reference row's fields serve as column titles for every record.
		return baseRow.getFields();

	}

	/***************************************************************************
	 * Creation de l'objet Report (selon la cible).
	 */
	public Report createReportObject(String TYPE_WEBFORM, Field[] titles, List vRecord, String rootPath, Footer footer, String REPORT_TYPE, IGenericUserSession userSession) throws Exception {

		// Takes the application title from TITLE, with a bracketed default when it is unset.
		String applicTitle = StringUtilities.getNString(ApplicationProperties.getProperty("TITLE"), "[Titre de l'application]");
		GenericFormReport report;
		// A list report gets every record. A single-form report uses vRecord's first entry, so
		// vRecord must not be empty.
		if (TYPE_WEBFORM.equals("FORM_LIST"))
			report = new GenericFormListReport(applicTitle,rootPath, titles, vRecord, REPORT_TYPE);
		else
			report = new GenericFormReport(applicTitle, rootPath, titles, (Field[]) vRecord.get(0), REPORT_TYPE);
		report.setSubTitle(getLabel());
		report.setSubTitle2(StringUtilities.getNString(getSubLabel()));
		
		report.setFooter(footer);

		return report;

	}
	
	// ////////////////////////////////////////////////////////////////////////////////////
	// divers Getters and Setters

	public String getNFieldValue(String fieldId) throws Exception{
		try{
			// Returns null for an unknown field instead of throwing.
			return tRow.getField(fieldId) != null ? tRow.getField(fieldId).getValue() : null ;
		}catch(Exception e){
			throw new Exception("Form.getFieldValue - ["+fieldId+"] not found.");
		}
	}

	public String getFieldValue(String fieldId) throws Exception{
		try{
			// Any failure, including an unknown field id, is rethrown as a "not found" exception.
			return tRow.getField(fieldId).getValue();
		}catch(Exception e){
			throw new Exception("Form.getFieldValue - ["+fieldId+"] not found.");
		}
	}
	
	public boolean setFieldValue(String fieldId, String val) throws Exception{
		try{
			// Returns whether the value changed. Any failure is reported as "not found".
			boolean fieldHasChanged = tRow.getField(fieldId).setFieldValue(val);
			return fieldHasChanged;
		}catch(Exception e){
			throw new Exception("Form.setFieldValue - ["+fieldId+"] not found.");
		}
	}

	public String getState() {
		// A null tRow reads as UNCHANGED.
		return tRow == null ? TRowState.UNCHANGED : tRow.getRowState();
	}

	public void setModifiedState() {
		tRow.setModifiedState();
	}

	public String getLabelForTitleField() {
		// Example: "Name" becomes "Name : "; a null or empty label gives "".
		return StringUtilities.getNString(labelTitleField).equals("") ? "" : 
			labelTitleField + " : ";
	}
	/**
	 * Joins the title fields' column names with a quoted space between them, placing sep on each
	 * side of the quote. Any exception is swallowed and the partial string is returned.
	 */
	public String getColumnForTitleField(String sep) {

		String s = "";
		try {
			for (int i = 0; i < vTitleField.size(); i++) {

				String titleField = (String) vTitleField.get(i);
				if (i != 0)
					s += sep + "' '" + sep;// on separe par une espace
				
				// Title ids are resolved to column names through baseRow.
				s += Field.getFieldById(titleField, baseRow.getFields()).getName();
				
			}
		} catch (Exception e) {
		}

		return s;

	}
	/**
	 * Joins the current title values with single spaces, for example "Smith John". Errors are
	 * swallowed and the partial text is returned.
	 */
	public String getValueForTitleField() {

		String s = "";
		try {
			for (int i = 0; i < vTitleField.size(); i++) {
				String titleField = (String) vTitleField.get(i);
				if (i != 0)
					s = s + " ";
				s += tRow.getField(titleField).getValue();
			}
		} catch (Exception e) {
		}

		return s;
	}

	/**
	 * Each key column name is followed by a space, and the columns are joined by a quoted "@"
	 * placed between two seps. Example: ID and LANG give "ID ", then sep, "'@'", sep, then "LANG
	 * ".
	 */
	public String getColumnForPkField(String sep) {

		String s = "";
		try {
			for (int i = 0; i < baseRow.getPkFields().size(); i++) {
				Field pkField = (Field) baseRow.getPkFields().get(i);
				if (i != 0)
					s += sep + "'" + sepPK_VAL + "'" + sep;
				s += pkField.getName() + " ";
			}
		} catch (Exception e) {
		}

		return s;

	}

	/**
	 * Builds the same format from tRow values, for example "12@FR", which select splits back.
	 */
	public String getValueForPkField() {
		String s = "";
		try {
			for (int i = 0; i < tRow.getPkFields().size(); i++) {
				Field pkField = (Field) tRow.getPkFields().get(i);
				if (i != 0)
					s += sepPK_VAL;
				s += pkField.getValue();
			}
		} catch (Exception e) {
		}
		return s;
	}

	public void exportToXml(GenXml genXML) throws Exception {
		
		// Writes a row count of 1 under the form ID, then tRow under CUSTOM_ID when set (else the
		// form ID), then each link detail.
		genXML.addContentTag(getID() + ".__NR_ROW", "1");

		tRow.exportToXml(genXML, StringUtilities.getEString((String)getCustomObjectParams("CUSTOM_ID"), ID), baseRow.getFields());
		
		Enumeration enumeration = hsLinkDetails.elements();
		while (enumeration.hasMoreElements()) {
			LinkDetail aDetail = (LinkDetail) enumeration.nextElement();
			aDetail.exportToXml(genXML);
		}

		
	}
	public void exportToXmlWithDetail(GenXml genXML) throws Exception {
		
		exportToXml(genXML) ;

		// Each detail is reloaded from the current tRow just before being exported.
		for (int j = 0; j < getVDetailsID().size(); j++) {

			String detail_id = (String) getVDetailsID().get(j);
			Detail detail = (Detail) getHsDetails().get(detail_id);

			detail.loadFromDB(tRow);
			detail.exportToXmlWithDetail(genXML);

		}

		
	}

	public TRow getTRow() {
		return tRow;
	}

	public void setTRow(TRow tRow) {
		this.tRow = tRow;
	}

	public boolean isFormList() {
		return bFormList;
	}

	public void setIsFormList(boolean isFormList) {
		bFormList = isFormList;
	}

	public boolean isMasterForm() {
		return bMasterForm;
	}

	public void setIsMasterForm(boolean isMasterForm) {
		bMasterForm = isMasterForm;
	}

	public List getVListForm() {
		return vListForm;
	}

	public void setVListForm(List vListForm) {
		this.vListForm = vListForm;
	}

	public TRow getBaseRow() {
		return baseRow;
	}

	public void setBaseRow(TRow baseRow) {
		this.baseRow = baseRow;
	}

	public boolean isFormRW() {
		return bFormRW;
	}

	public void setFormRW(boolean bForm) {
		bFormRW = bForm;
	}
	
	public List getVFieldSet() {
		return vFieldSet;
	}

	public void setVFieldSet(List vFieldSet) {
		this.vFieldSet = vFieldSet;
	}

	public boolean loadDetailsIncluded(HttpServletRequest request, HttpServletResponse response) throws Exception {		
		return loadDetailsIncluded(request, response, null);
	}

    /**
     * Details not yet built, or built without an ID, are fetched and stored under their key first.
     * Every included detail is then pre-treated, loaded from tRow with the given connection and
     * post-treated. The result is false if any load failed, but all details are still processed.
     * Hashtable enumeration gives no defined order.
     */
    public boolean loadDetailsIncluded(HttpServletRequest request, HttpServletResponse response, Connection conn) throws Exception {

    	try {
	    	
            boolean rc = true;
            
            for (Enumeration enumeration = hsDetails.keys(); enumeration.hasMoreElements();) {
                String key = (String) enumeration.nextElement();
                Detail aDetail = (Detail) hsDetails.get(key);
                if (aDetail==null || aDetail.getID()==null) {
                    aDetail = WebFormManager.getDetail(key, request);
                    hsDetails.put(key, aDetail);
                }
                if (aDetail.isIncluded()){
                	aDetail.preDetailTreatment(request, response);
	                if (!aDetail.loadFromDB(getTRow(), conn))
	                    rc = false;
	                aDetail.postTreatment(true, request, response);
                }
            }
            
            return rc;
            
        } catch (Throwable e) {
            throw e;
        } finally {
        }
    }

	public boolean isAutoActiveSaveForNewRow() {
		return bAutoActiveSaveForNewRow;
	}

	public void setAutoActiveSaveForNewRow(boolean autoActiveSaveForNewRow) {
		bAutoActiveSaveForNewRow = autoActiveSaveForNewRow;
	}

}
