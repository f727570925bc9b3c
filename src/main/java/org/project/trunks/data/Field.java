/*
 * Models one form field: its display and validation settings, its current value with three
 * companion snapshots, and its list of selectable label/value pairs, plus static helpers that
 * search, convert, clone and render lists of fields. Incoming request text goes through
 * setFieldValue, which maps checkbox input to configured true/false strings and checks dates
 * against the field's format. Outgoing text goes through getFieldValue, which swaps codes for
 * labels from a separate base field's list, can format numbers, then translates and truncates.
 * Number formatting rewrites separator characters held in static fields shared by every instance,
 * and gestFieldDependencies writes filtered_by and idFieldGestBy on fields of a list from links
 * held by other fields of that list. All three clone helpers copy through copyProperties.
 */
package org.project.trunks.data;

import java.io.File;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.exceptions.FormatException;
import org.project.trunks.fileupload.FileItem;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

/**
 * Cloning builds instances through the runtime class's public no-argument constructor, so a
 * subclass must keep one for clone and cloneList to work.
 */
public class Field extends DataObject {
	
	/**
	 * Shared by every Field and every thread; each getNumberFormatter call rewrites it from the
	 * SEPARATOR.DECIMAL property, and if that read throws, the previous character stays.
	 */
	static char decimalSeparator;
	/**
	 * Shared like decimalSeparator and rewritten from SEPARATOR.GROUPING on each
	 * getNumberFormatter call, with a space as the fallback text.
	 */
	static char groupingSeparator;
	
	/**
	 * Caches the Class object used to name the logger; the static block below fills it once.
	 */
	static Class fieldClass;

    static {
        Class clazz;
        // On first class load fieldClass is still null, so loadClass runs here, and a missing
        // class surfaces as NoClassDefFoundError.
        if (fieldClass == null) { clazz = loadClass("org.project.trunks.data.Field"); fieldClass = clazz; } else clazz = fieldClass;
        log = LogFactory.getLog(clazz);
    }

    /**
     * Wraps Class.forName so the checked ClassNotFoundException becomes an Error, which a static
     * initialiser may throw.
     */
    static Class loadClass(String className) {
    	try {
    		return Class.forName(className);
    	}
    	catch(ClassNotFoundException x) { throw new NoClassDefFoundError(x.getMessage()); }
    }
    
	/**
	 * Assigned by the static block above even though declared after it; because this declaration
	 * has no initialiser it does not overwrite that value, whereas adding one would reset the
	 * logger once the block had run.
	 */
	private static Log log;
    
	
	protected String label; 
	protected FieldType type;
	protected boolean visible;
	/**
	 * Affects getListOfValues: a mandatory field only gets the blank entry while its value is
	 * empty or when valueBlankLOV is set.
	 */
	protected boolean mandatory;
	/**
	 * getListOfValues clones this through a cast to ArrayList, so any list stored here must be an
	 * ArrayList; getFieldValue looks labels up in the base field's list, not in this one.
	 */
	protected List vValue; //list of LabelValueBean
	/**
	 * Plain values filled by setValues; getListOfValues and copyProperties do not touch it.
	 */
	protected List values;
	/**
	 * The constructors that take a value seed initialValue, previousValue and startValue with the
	 * same text; setFieldValue and setValue later change only this one.
	 */
	protected String value;
	protected String initialValue;
	protected String previousValue;
	protected String startValue;
	protected String defaultSearchValue;
	/**
	 * Selects the branch taken in getFieldValue, setFieldValue, isInputField and the class-name
	 * suffix test in getClassName.
	 */
	protected FieldKind kind;
	protected int maxLength;
	protected int minLength;
	protected String name;
	protected String sortField;
	protected boolean primaryKey;
	protected boolean foreignKey;
	protected String action;
	protected boolean autoComplete;
	protected boolean visible_add;
	protected boolean visible_print;
	protected String tooltip;
	protected boolean bTooltip_icon;//set to true if you want to display the tooltip value above the field as small icon, not as text
	protected String tooltip_fieldID;
	protected String hiddenWhen;
	protected String annotation;
	protected boolean bAnnotationStar;
	protected int width;
	protected int height;
	protected String multiple;
	/**
	 * Shared by date and number handling: getFormatDate writes dd/MM/yyyy here when it is empty,
	 * getNumberFormatter uses it as a DecimalFormat pattern, and the text - turns number
	 * formatting off.
	 */
	protected String format;
	protected boolean forceMatch; //force azk user to select a LOV value
	protected String expression;
	protected boolean bSeq;
	protected boolean bSum;
	/**
	 * Number of decimals, used only while format is empty: 2 builds the pattern #,##0.00.
	 */
	protected int precision;
	protected String custom_precision;
	protected boolean updateable;
	protected boolean insertable;
	/**
	 * Read by getFieldValue for PICK_UP fields and by gestFieldDependencies, which sets the named
	 * field's idFieldGestBy to this field's ID.
	 */
	protected String idFieldAUTR; //ID du champ aut-r
	protected String idFieldGestBy; //ID du champ qui gère le champ courant (champ commun à plusieurs webforms pour filtrer une liste par ex.)
	protected String minVal;
	protected String maxVal;
	protected String data_prefix;
	protected String data_suffix;
	/**
	 * Joined with ID to build the property context in getVALUE_TRUE and getVALUE_FALSE.
	 */
	protected String owner;
	protected int size;
	protected String sumLabel;
	protected String defaultValue;
	protected String forcedValue;
	protected String jspPage;
	protected boolean bDisabled;//traduction du disabled HTML
	protected boolean bReadOnly; //traduction du readonly HTML pour un TEXTFIELD	
	protected boolean bFilterable;//true if the field can be used for filtering data in another webgroup.forms
	/**
	 * Written by gestFieldDependencies only when this field isFilterable; with several sources the
	 * last one in list order wins.
	 */
	protected String filtered_by; //ID du champ continant une valeur utilisé pour filtre le contenu de la LOV courante (typiquement pour une liste en cascade)	
	protected String onChangeEvent;	
	protected boolean hasSearch;
	protected boolean hasSearchWildCard_begin;
	protected boolean hasSearchWildCard_end;
	protected boolean hasSearchNULL;//show a checkbox to search the attribute for NULL value
	/**
	 * Set here rather than in a constructor, so the constructors that skip this() still start at
	 * 1.
	 */
	protected int colspan=1;
	protected int rowspan=1;
	protected String imageUrl;
	protected String headerImageUrl;
	protected String className;
	protected boolean bForceFiltering;//check each extra parameter for filtering (for ex.when the Field is part of a WebGroup and the field is linked with another field)
	protected boolean bDisplayLOVValue;//display descritpion only (or value only when description is not available)
	protected String classNameManagerFieldID;
	protected String labelBlankLOV;//whem defaultValue is not set & the field is not mandatory, display this blank label at first position in the LOV
	/**
	 * A non-empty value here makes getListOfValues add the blank entry even to a mandatory field
	 * that already has a value.
	 */
	protected String valueBlankLOV;
	/**
	 * Maps a manager field's value to a CSS class name for getClassName; only the base field's
	 * table is consulted there, and copyProperties does not copy it.
	 */
	protected Hashtable hsClassName;
	protected String onClickEvent;
	protected boolean nowrap; //wrap the text or keep all the text on a single line when the text is too long for a cell in a SubForm 
	protected UrlHelp urlHelp;//URL of an external site
	protected boolean bGestPageChanged;//set this property to TRUE if you need to manage the PageChanged event by yourself, displaying a message and calling the WebAction.gestPageChanged(.) method
	protected boolean bDisplayLOVBlankItem;//set this property to FALSE if you need to remove the blank item
	protected String onKeyPressEvent;
	protected boolean bKeepCompletePath_file;//keep the complete file path (a la IExplorer) when uploading a new image 
	protected String file_webappContextPath;	
	protected String fctValidate;//extra javascript function called to validate the field
	protected String custom_type;//replace the type by a standard type, integer, string or date that will be used for functionality mainly : sorting numbers, comparing fields to validate 'between A and B'. It can be unknown and if the type is unknown, it is replaced by String
	protected boolean bAvailableAsLink;//link the field to ex. a mailto, a URL
	protected String htmlSupplAttributes; //put some extra HTML attributes at the end of the HTML tag
	protected boolean isReset;//When record is saved/deleted in a SubForm, reset all entries for next record ?
	protected String ajax_action;
	protected boolean currentlySorted;//sorting in DEC|ASC or none is front of the field ? Needed to know because the sorting action applies to the SearchField (though the label shown in the GUI is the one of the DB field)
	protected boolean sortAscending; //sort asc or desc
	protected String popup_width;
	protected String popup_height;
	protected String regexp;
	protected String key_msg_regexp; //message (from the browser locale's app {nls} JSON) setup to throw an alert to the end-user when the field (with REGEXP) doesn't match
	protected boolean bExportXml;
	/**
	 * Package-private; getFieldValue reads it from the base field, and copyProperties does not
	 * copy it.
	 */
	int nbVisibleChar;//display the first <#> char of the field (Read-Only case - display entirely it it's smaller than <#>) and display an ellipsis
	/**
	 * Created with every instance, so getCustomObjectParams only throws after it is set to null;
	 * getFieldValue reads the TRANSLATION_LABEL entry from the base field's table, and
	 * copyProperties gives each copy its own table.
	 */
	protected Hashtable hsCustomObjectParams = new Hashtable();
	protected List vButtonAction;
	protected String onFocusEvent;
	protected String onBlurEvent;
	protected String onKeyDownEvent;
	protected String onKeyUpEvent;
	protected FileItem fileItem;
	protected String betweenValInf;
	protected String betweenValSup;
	protected XmlObject xmlObject;
	protected int nr;//number of field in subform (used for the gestion of the sum of each column)
	protected boolean bSumGlobal; //sum the values of the field on a SubForm 
	protected String valueSumGlobal; //value of the sum  
	
	/**
	 * Sets the commonly read strings to empty text, starts type as UNKNOWN and kind as TEXTFIELD,
	 * and enables the blank list entry; name and the remaining strings stay null.
	 */
	public Field() {
		super();
		ID = "";
		label = ""; 
		type = new FieldType(FieldType.UNKNOWN);		
		visible = true;
		mandatory = false;
		vValue = null;
		value = "";
		initialValue = "";
		previousValue = "";
		startValue = ""; 
		defaultSearchValue = "";
		kind = new FieldKind(FieldKind.TEXTFIELD);		
		maxLength = -1;
		minLength = -1;
		tooltip = "";
		tooltip_fieldID= "";
		hiddenWhen = null;
		annotation = "";
		multiple = null;
		format = null;
		labelBlankLOV = " ";
		valueBlankLOV = "";
		bDisplayLOVBlankItem = true;
		file_webappContextPath="";
		htmlSupplAttributes = "";
		betweenValInf="";
		betweenValSup="";
	}
	
	/**
	 * Skips this(), so labelBlankLOV, tooltip, annotation and similar strings stay null and
	 * bDisplayLOVBlankItem stays false, which keeps getListOfValues from adding a blank entry; ID,
	 * name and label all take id, and value and its three snapshots all take value.
	 */
	public Field(String id, FieldType type, String value) {
		ID = id;
		name = id;
		label = id; 
		this.type = type;		
		visible = true;
		mandatory = false;
		vValue = null;
		this.value = value;
		this.initialValue = value;	
		this.previousValue = value;	
		this.startValue = value;	
		kind = new FieldKind(FieldKind.TEXTFIELD);
		maxLength = -1;
		minLength = -1;
	}

	/**
	 * Also skips this(): the label doubles as ID and name, value and its snapshots start empty,
	 * and the defaults set by the no-argument constructor are absent.
	 */
	public Field(String label, FieldType type, boolean bVisible, boolean bMandatory) {
		ID = label;
		name = label;
		this.label = label; 
		this.type = type;
		visible = bVisible;
		mandatory = bMandatory;
		vValue = null;
		value = "";
		this.initialValue = value;
		this.previousValue = value;
		this.startValue = value;		
		kind = new FieldKind(FieldKind.TEXTFIELD);
		maxLength = -1;
		minLength = -1;
	}

	/**
	 * Starts from the no-argument defaults and uses id for ID, name and label.
	 */
	public Field(String id) {
		this();			
		ID = id;
		name = id;
		label = id; 
	}
	
	/**
	 * Starts from the no-argument defaults, uses id for ID, name and label, and seeds value and
	 * its three snapshots with the same text.
	 */
	public Field(String id, String value) {
		this();			
		ID = id;
		name = id;
		label = id;
		this.value = value;
		this.initialValue = value;
		this.startValue = value;
		this.previousValue = value;
	}
	
	/**
	 * Delegates with name, so name and label both hold name, then replaces ID: ("c1", "Country",
	 * ...) gives ID c1, while name and label are Country.
	 */
	public Field(String id, String name, FieldType type, boolean bVisible, boolean bMandatory) {
		this(name, type, bVisible, bMandatory);			
		ID = id;
	}
	
	/**
	 * Drops its references to strings, lists and tables before handing over to the superclass
	 * finaliser.
	 */
	public void finalize() throws Throwable {
		ID = null;
		label = null; 
		type = null;
		vValue = null;
		value = null;
		initialValue = null;
		previousValue = null;
		startValue = null; 		
		defaultSearchValue = null;
		kind = null;
		tooltip = null;
		tooltip_fieldID= null;
		hiddenWhen = null;
		annotation = null;
		multiple = null;
		format = null;
		labelBlankLOV = null;
		valueBlankLOV = null;
		file_webappContextPath=null;
		htmlSupplAttributes = null;
		betweenValInf = null;
		betweenValSup = null;
		hsClassName = null;
		hsCustomObjectParams = null;
		vButtonAction = null;
		
		super.finalize();
	}
	
	/**
	 * getField
	 * search field for an ID
	 * @param String name
	 * @param List vField
	 * @return Field 
	 */
	public static Field getField(String name, List vField) {
		// Case-insensitive linear scan that returns the first match, so with duplicate IDs the
		// earlier field wins; no match gives null, and a null name or list throws
		// NullPointerException.
		for (int i=0; i<vField.size(); i++) {
			if (name.equalsIgnoreCase(((Field)vField.get(i)).getID())) {
				return (Field)vField.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Shallow copy: type, kind, urlHelp and the strings become shared references, so mutating a
	 * shared FieldType or FieldKind affects both fields. Properties not assigned here, among them
	 * vValue, values, sortField, action, hsClassName, classNameManagerFieldID, nbVisibleChar,
	 * fileItem, xmlObject and the global-sum data, keep the target's own values.
	 */
	public void copyProperties(Field field) {
		ID = field.getID();
		nr=field.getNr();
		label = field.getLabel();
		name = field.getName();
		type = field.getType();
		visible = field.isVisible();
		visible_add = field.isVisible_add();
		visible_print = field.isVisible_print();
		mandatory = field.isMandatory();
		primaryKey = field.isPrimaryKey();
		foreignKey = field.isForeignKey();
		kind = field.getKind();
		maxLength = field.getMaxLength();
		precision = field.getPrecision();
		custom_precision = field.getCustom_precision();
		format = field.getFormat();
		tooltip = field.getTooltip();
		bTooltip_icon = field.isTooltip_icon();
		tooltip_fieldID = field.getTooltip_fieldID();
		urlHelp = field.getUrlHelp();
		hiddenWhen = field.getHiddenWhen();
		annotation = field.getAnnotation();
		bAnnotationStar = field.isAnnotationStar();
		width = field.getWidth();
		height = field.getHeight();
		expression = field.getExpression();
		insertable = field.isInsertable();
		updateable = field.isUpdateable();
		bSum = field.hasSum();
		sumLabel = field.getSumLabel();
		value = field.getValue();
		idFieldAUTR = field.getIdFieldAUTR();
		idFieldGestBy = field.getIdFieldGestBy();
		minVal = field.getMinVal();
		maxVal = field.getMaxVal();
		data_prefix = field.getData_prefix();
		data_suffix = field.getData_suffix();
		owner = field.getOwner();
		size = field.getSize();
		defaultValue = field.getDefaultValue();
		forcedValue = field.getForcedValue();
		jspPage = field.getJspPage();
		bDisabled = field.isDisabled();
		bReadOnly = field.isReadOnly();
		bFilterable = field.isFilterable();
		filtered_by = field.getFiltered_by();
		bForceFiltering = field.isForceFiltering();
		autoComplete = field.isAutoComplete();
		forceMatch = field.isForceMatch();
		onChangeEvent = field.getOnChangeEvent();
		colspan = field.getColspan();
		rowspan = field.getRowspan();
		hasSearch = field.hasSearch();
	    hasSearchWildCard_begin = field.hasSearchWildCard_begin();
	    hasSearchWildCard_end = field.hasSearchWildCard_end();
	    hasSearchNULL = field.hasSearchNULL();
	    imageUrl = field.getImageUrl();
	    className = field.getClassName();
	    nowrap = field.isNowrap();
	    labelBlankLOV = field.getLabelBlankLOV();
	    valueBlankLOV = field.getValueBlankLOV();
	    bDisplayLOVValue = field.isDisplayLOVValue();
	    bDisplayLOVBlankItem = field.isDisplayLOVBlankItem();
	    onKeyPressEvent = field.getOnKeyPressEvent();
	    initialValue = field.getInitialValue();
	    previousValue = field.getPreviousValue();
	    startValue = field.getStartValue();	    
	    fctValidate = field.getFctValidate();
	    bKeepCompletePath_file = field.isKeepCompletePath_file();
	    file_webappContextPath = field.getFile_webappContextPath();
	    bAvailableAsLink = field.isAvailableAsLink();
	    defaultSearchValue = field.getDefaultSearchValue();
	    htmlSupplAttributes = field.getHtmlSupplAttributes();
	    isReset = field.isReset();
	    minLength = field.getMinLength();
	    headerImageUrl = field.getHeaderImageUrl();
	    ajax_action = field.getAjax_action();
	    popup_height = field.getPopup_height();
	    popup_width = field.getPopup_width();
	    regexp = field.getRegexp(); 
	    key_msg_regexp = field.getKey_msg_regexp();
	    bExportXml = field.isExportXml();
	    onKeyDownEvent = field.getOnKeyDownEvent();
	    onKeyUpEvent = field.getOnKeyUpEvent();
	    // Hashtable.clone copies the table but not its entries' objects, so the copy can add or
	    // remove keys on its own while the stored objects stay shared; a source whose table is
	    // null makes this line throw.
	    hsCustomObjectParams = (Hashtable)field.getHsCustomObjectParams().clone();
	    
	}
	
	/**
	 * getListOfValues
	 * @return vItems with a first blank element 
	 */
	public List getListOfValues() {
		// Starts with an empty list so a field without vValue still returns a list, which may hold
		// just the blank entry.
		List v = new ArrayList();
		
		// The clone is shallow: adding the blank entry leaves vValue alone, but the LabelValueBean
		// objects stay shared with it.
		if (vValue != null) { v = (List)((ArrayList)vValue).clone(); }
				
		if (isDisplayLOVBlankItem()) {
			// The blank entry goes first when the field is optional, when a mandatory field has no
			// value yet, or when valueBlankLOV is non-empty; a mandatory field with value 3 and an
			// empty valueBlankLOV gets none.
			if (!isMandatory() || (isMandatory() && StringUtilities.getNString(value).equals("")) || (isMandatory() && !StringUtilities.getNString(valueBlankLOV).equals(""))) {
				v.add(0, getDummyLabelValueBean());
			}
		}
		
		return v;		
	}
	
	/**
	 * getListOfValues
	 * @param String currentVal : to keep in memory the value already set and typed by the end-user
	 * @return vItems with a first blank element 
	 */
	public List getListOfValues(String currentVal) {
		List v = new ArrayList();
		
		if (vValue != null) { v = (List)((ArrayList)vValue).clone(); }
				
		if (isDisplayLOVBlankItem()) {
			if ((!isMandatory()) || (isMandatory() && StringUtilities.getNString(value).equals("")) || (isMandatory() && !StringUtilities.getNString(valueBlankLOV).equals(""))) {
				v.add(0, getDummyLabelValueBean());
			}
		}
		
		return v;		
	}
	
	public LabelValueBean getDummyLabelValueBean() {
		return new LabelValueBean(" ", "");
	}
	
	/**
	 * getFieldValue
	 * @param Field[] baseFields
	 * @param Field[] fields (from DB)
	 */
	public String getFieldValue(Field[] baseFields, Field[] fields) {
		// Passes false, so for kinds outside the label-lookup branches the stored value comes back
		// without number formatting.
		return getFieldValue(baseFields, fields, false);
	}
	
	/**
	 * getFieldValue
	 * @param Field[] baseFields
	 * @param Field[] fields (from DB)
	 */
	public String getFieldValue(Field[] baseFields, Field[] fields, boolean bFormat) {
		// The marker value compared with PICK_UP values, taken from the ID_AUTR property, with -5
		// when that is unset.
		String ID_AUTR = StringUtilities.getEString((String)ApplicationProperties.getProperty("ID_AUTR"), "-5");
		String val = StringUtilities.getNString(getValue());
		
		// The list used for label lookup, the translation prefix and the truncation length all
		// come from the base field with this ID; only the kind, the value and number formatting
		// come from this field.
		Field baseField = getFieldById(getID(), baseFields);
		
		if (baseField == null) {
			// A field that is not a SearchField and has no base field returns its raw value at
			// once, skipping label lookup, translation and truncation.
			if (!(this instanceof SearchField)) { 
				log.error("Field.getFieldValue - baseField[" + getID() + "] not found !"); 
				return val; 
			}
			else {
				log.debug("Field.getFieldValue - baseField[" + getID() + "] not found but this field is a SearchField");
				baseField = this; //case for a SearchField that has no relation with any other Field in the source Database 
			}
		}
		
		// PICK_UP: the marker value is redirected to the value of the field named by the base
		// field's idFieldAUTR in fields, which must be a FieldDB, while any other non-empty value
		// is swapped for its label from the base field's list.
		if (kind.equals(FieldKind.PICK_UP)) {
			if (val.equals(ID_AUTR) && !baseField.getIdFieldAUTR().equals("")) { 
				FieldDB fieldAUTR = (FieldDB)getFieldById(baseField.getIdFieldAUTR(), fields); 
				// When the redirect target is missing, the marker value itself is kept and an
				// error is logged.
				if (fieldAUTR != null) { val = fieldAUTR.getValue(); }  
				else { log.error("Field.getFieldValue - fieldAUTR[" + baseField.getIdFieldAUTR() + "] not found !"); }
			}
			else { if (!val.equals("")) val = StringUtilities.getNString(ListUtil.findLabelForValue(baseField.getVValue(), val)); }
		}
		else if (kind.equals(FieldKind.SELECT) || kind.equals(FieldKind.LIST_VAL) || kind.equals(FieldKind.RADIOBUTTON)
				 || (kind.equals(FieldKind.LABEL) && baseField.getVValue() != null && baseField.getVValue().size() > 0)) {
			// SELECT, LIST_VAL and RADIOBUTTON always map to a label; LABEL does so only when the
			// base field's list is non-empty, and the lookup result passes through getNString.
			val = StringUtilities.getNString(ListUtil.findLabelForValue(baseField.getVValue(), val));
		}
		else if (bFormat) { val = getFormattedValue(); }
				
		// Any exception or error raised while translating is swallowed, leaving val as it was
		// before this block.
		try {
			String TRANSLATION_LABEL = (String)baseField.getCustomObjectParams("TRANSLATION_LABEL");
			if (!StringUtilities.getNString(TRANSLATION_LABEL).equals("")) {
				HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
				IGenericUserSession userSession = ((IGenericUserSession)SessionManager.getInstance().getSession(request));
				// The translation key is the prefix followed by the value: prefix STATUS_ and
				// value A look up STATUS_A.
				val = userSession.getTranslation(TRANSLATION_LABEL+val);
			}
		}
		catch(Throwable e) { }
		
		val = StringUtilities.getNString(val);
		
		
		// A value at least as long as the limit is cut and given an ellipsis: with nbVisibleChar
		// 5, Brussels becomes Bruss..., and a five-character value also gets the ellipsis; 0 or
		// less turns this off.
		if (baseField.getNbVisibleChar() > 0 && val.length() >= baseField.getNbVisibleChar()) { //display only the first <nbVisibleChar> char
			val = val.substring(0,baseField.getNbVisibleChar()) + "...";
		}
		
		val = StringUtilities.getNString(val);		
		
		return val;
	}
	
	/**
	 * getVALUE_TRUE
	 * @return String
	 */
	public String getVALUE_TRUE() {
		// The context is owner and ID joined by a dot: owner List and ID active give List.active.
		return getVALUE_TRUE(owner + "." + ID);
	}
	
	/**
	 * getVALUE_FALSE
	 * @return String
	 */
	public String getVALUE_FALSE() {
		return getVALUE_FALSE(owner + "." + ID);
	}
	
	/**
	 * getVALUE_TRUE
	 * @param String cntxt : usually this field owner & name, eg "List.club_affiltype_id"
	 * @return String
	 */
	public static String getVALUE_TRUE(String cntxt) {
		return getVALUE_FOR_BOOLEAN(cntxt, "TRUE", "1");
	}
	
	/**
	 * getVALUE_FALSE
	 * @param String cntxt : usually this field owner & name, eg "List.club_affiltype_id"
	 * @return String
	 */
	public static String getVALUE_FALSE(String cntxt) {
		return getVALUE_FOR_BOOLEAN(cntxt, "FALSE", "0");
	}
	
	/**
	 * getVALUE_FOR_BOOLEAN
	 * @param String cntxt : usually the field owner, eg "List"
	 * @param String S_BOOLEAN : "TRUE" or "FALSE"
	 * @return String
	 */	
	public static String getVALUE_FOR_BOOLEAN(String cntxt, String S_BOOLEAN, String defaultValue) {
		String s;
		// An empty context adds no dot, so the first lookup key is just VALUE.TRUE or VALUE.FALSE.
		if (!StringUtilities.getNString(cntxt).equals("")) { s = cntxt + "."; } else { s = cntxt; }
		
		// The most specific property is preferred: for context List.active and TRUE it tries
		// List.active.VALUE.TRUE, then VALUE.TRUE, then the given default, which is 1 for TRUE and
		// 0 for FALSE from the callers above.
		return StringUtilities.getEString((String)ApplicationProperties.getProperty(s + "VALUE."+S_BOOLEAN), 
				StringUtilities.getEString((String)ApplicationProperties.getProperty("VALUE."+S_BOOLEAN), defaultValue));		
	}		
	
	/**
	 * setFieldValue
	 * @param String val
	 * @return boolean = true if the field has changed)
	 */
	public boolean setFieldValue(String val) throws Exception {
		boolean hasChanged = false;
		
		// Checkbox branch: val is the posted text, and whenever the value is rewritten it receives
		// the configured true or false string, never val itself.
		if (getKind().equals(FieldKind.CHECKBOX)) { 
			String _VALUE_TRUE = getVALUE_TRUE();
			String _VALUE_FALSE = getVALUE_FALSE();
			 
			if (!(val== null || val.equals(""))) {					
				// Only a field that is not currently true is changed; one already true keeps its
				// value even if val reads as false, and reports no change.
				if (!StringUtilities.stringToBoolean(getValue())) { 
					if (StringUtilities.stringToBoolean(val)) { setValue(_VALUE_TRUE); }
					else { setValue(_VALUE_FALSE); }
					
					hasChanged = true;
				}		
			}
			else {
				// An absent or empty val counts as unticked: a true value flips to the false
				// string and counts as a change.
				if (StringUtilities.stringToBoolean(getValue())) {
					setValue(_VALUE_FALSE); 
					hasChanged = true;
				}
				// An empty value is also set to the false string, but without setting hasChanged,
				// so a field's first fill reports no change.
				if (StringUtilities.getNString(getValue()).equals("")) { setValue(_VALUE_FALSE); }
			}					
		}								
		else {
			// A null val leaves the value untouched, while an empty string is stored like any
			// other text.
			if (val != null) {
				if (!val.equals(getValue())) {
					// The value is stored before the date check below, so a date that fails to
					// parse stays in the field when FormatException propagates.
					setValue(val);
					hasChanged = true;
				}					
			
				//validation zone
				if (!StringUtilities.getNString(val).equals("")) {
					if (getType().equals(FieldType.DATE)) {
						// Called only for its exception: a date that does not match the field's
						// format aborts the method before hasChanged is returned.
						getTimestampValue(val);
					}
				}								
			}
		}
		
		return hasChanged;
	}
	
	
	public String getFormatDate() {
		// Writes the default back into format, so after the first call getFormat and
		// getNumberFormatter see dd/MM/yyyy instead of an empty format.
		return this.format = StringUtilities.getEString(this.format, "dd/MM/yyyy");
	}
	
	/**
	 * setTimestampValue
	 * @param Timestamp tsValue : set this field value with a date that will be formatted with the 'format' field Attribute
	 */
	public void setTimestampValue(Timestamp tsValue) throws Exception {
		this.format = getFormatDate();
		
		this.value = DateUtil.timestampToString(tsValue, this.format);
	}

	/**
	 * getTimestampValue
	 * @param String val
	 * @return Timestamp
	 */
	public Timestamp getTimestampValue(String val) throws Exception {
		this.format = getFormatDate();
		
		java.sql.Timestamp tsValue = DateUtil.stringToSqlTimestamp(val, this.format);
		// A null result from DateUtil is the parse-failure signal; it becomes a FormatException
		// carrying the raw value, the DATE category and the format used.
		if (tsValue == null) throw new FormatException("[" + val + "] n'est pas une date valide - Format '" + this.format + "'", "DATE", val, this.format);
		
		return tsValue;
	}
	
	public boolean isInputField() {
		// True for the ten editing kinds listed; LABEL and any other kind return false.
		return (getKind().equals(FieldKind.CHECKBOX) || getKind().equals(FieldKind.LIST_VAL) || getKind().equals(FieldKind.PASSWORD) || getKind().equals(FieldKind.PICK_UP)
		|| getKind().equals(FieldKind.SELECT) || getKind().equals(FieldKind.TEXTAREA) 
		|| getKind().equals(FieldKind.TEXTFIELD) || getKind().equals(FieldKind.HIDDEN) || getKind().equals(FieldKind.RADIOBUTTON)
		|| getKind().equals(FieldKind.MS_PICK_UP));
	}
	
	/**
	 * Same case-insensitive first-match scan as getField; a null id or list throws
	 * NullPointerException.
	 */
	public static Field getFieldById(String id, List vField) {
		for (int i=0; i<vField.size(); i++) {
			if (id.equalsIgnoreCase(((Field)vField.get(i)).getID())) {
				return (Field)vField.get(i);
			}
		}
		return null;
	}
	
	public static Field getFieldById(String id, Field[] fields) {
		// Unlike the List version, a null id or a null array simply yields null.
		if (id != null && fields != null) {
			for (int i = 0; i < fields.length; i++) {
				if (id.equalsIgnoreCase(fields[i].getID())) {
					return fields[i];
				}
			}
		}
		return null;		
	}
	
	/**
	 * Keeps element order; a null list maps to null, and an element that is not a Field throws
	 * ClassCastException.
	 */
	public static Field[] listToArray(List v) {
		Field[] fields;
		
		if (v == null) {
			fields = null;
		}
		else {
			fields = new Field[v.size()];
			for (int i=0; i<v.size(); i++) {
				fields[i] = (Field)v.get(i);
			}
		}
		
		return fields;		
	}
	
	/**
	 * Reverse of listToArray, with the same null-to-null rule.
	 */
	public static List arrayToList(Field[] fields) {
		List v;
		
		if (fields == null) {
			v = null;
		}
		else {
			v = new ArrayList(fields.length);
			for (int i=0; i<fields.length; i++) {
				v.add(fields[i]);
			}
		}
		
		return v;		
	}
	
	public static String[] getListFieldLabel(List vField, boolean bQuoted) {
		return getListFieldLabel(listToArray(vField), bQuoted);
	}
	
	/**
	 * Hidden fields are included, so entry i belongs to fields[i]; each label passes through
	 * getNString and is wrapped in double quotes when bQuoted is set.
	 */
	public static String[] getListFieldLabel(Field[] fields, boolean bQuoted) {
		String[] labels;
		if (fields == null) {
			labels = new String[0];
		}
		else {
			String del = "";
			if (bQuoted) del = "\"";
			
			labels = new String[fields.length];
			for (int i=0; i<fields.length; i++) {
				labels[i] = (del + StringUtilities.getNString(fields[i].getLabel()) + del);
			}				
		}
		
		return labels; 
	}
	
	public static String[] getListFieldID_html(List vField, boolean bQuoted) {
		return getListFieldID_html(listToArray(vField), bQuoted);
	}
	
	public static String[] getListFieldID_html(Field[] fields, boolean bQuoted) {
		return getListField_XXX_html("ID", fields, bQuoted);
	}
	
	public static String[] getListFieldLabel_html(List vField, boolean bQuoted) {
		return getListFieldLabel_html(listToArray(vField), bQuoted);
	}
	
	public static String[] getListFieldLabel_html(Field[] fields, boolean bQuoted) {
		return getListField_XXX_html("LABEL", fields, bQuoted);
	}

	/**
	 * Visible fields are counted first to size the array, so hidden ones are dropped and positions
	 * no longer match the input: three fields with the middle one hidden give two entries.
	 */
	public static String[] getListField_XXX_html(String type, Field[] fields, boolean bQuoted) {		
		String[] labels;
		if (fields == null) {
			labels = new String[0];
		}
		else {
			String del = "";
			if (bQuoted) del = "\"";
			
			int sizeFieldsVisible = 0;
			int i;
			for (i=0; i<fields.length; i++) {
				if (fields[i].isVisible()) sizeFieldsVisible++;
			}
			
			labels = new String[sizeFieldsVisible];
			int cpt = 0;
			for (i=0; i<fields.length; i++) {
				if (fields[i].isVisible()) {
					String XXX = null;
					// type chooses between the raw ID and the label, which passes through
					// getNString.
					if (type.equals("ID")) {
						XXX = fields[i].getID();
					}
					else if (type.equals("LABEL")) {
						XXX = StringUtilities.getNString(fields[i].getLabel());
					}
					labels[cpt] = (del + XXX + del);							
					cpt++;
				}
			}
		}
		
		return labels;
	}
	
	public static String[] getListFieldValue(List vField, boolean bQuoted) {
		return getListFieldValue(listToArray(vField), bQuoted);		
	}
	
	/**
	 * Values of all fields, hidden ones included, in input order, each passed through getNString.
	 */
	public static String[] getListFieldValue(Field[] fields, boolean bQuoted) {
		String[] values;
		if (fields == null) {
			values = new String[0];
		}
		else {
			String del = "";
			if (bQuoted) del = "\"";
			
			values = new String[fields.length];
			for (int i=0; i<fields.length; i++) {
				values[i] = (del + StringUtilities.getNString(fields[i].getValue()) + del);
			}			
		}
		
		return values; 
	}

	public static String[] getListFieldValue_html(List vField, boolean bQuoted) {
		return getListFieldValue_html(listToArray(vField), bQuoted);
	}
	
	public static String[] getListFieldValue_html(Field[] fields, boolean bQuoted) {
		String[] values; 
		if (fields == null) {
			values = new String[0];
		}
		else {
			String del = "";
			if (bQuoted) del = "\"";
			
			int sizeFieldsVisible = 0;
			int i;
			// Same visible-only sizing as getListField_XXX_html.
			for (i=0; i<fields.length; i++) {
				if (fields[i].isVisible()) sizeFieldsVisible++;
			}
			
			values = new String[sizeFieldsVisible];
			int cpt = 0;
			for (i=0; i<fields.length; i++) {
				if (fields[i].isVisible()) {
					// Double quotes become single quotes before HTML escaping: the text say "hi"
					// turns into say 'hi' and is then passed to escapeHtml.
					String value = StringEscapeUtils.escapeHtml(StringUtilities.getNString(fields[i].getValue()).replaceAll("\"","'"));
					if (fields[i].getTooltip() != null && !"".equals(fields[i].getTooltip())){
						// The tooltip goes into a single-quoted title attribute: its double quotes
						// become single quotes, then every single quote is doubled.
						value = "<FONT  class='fieldWithTooltip' title='"+fields[i].getTooltip().replaceAll("\"","'").replaceAll("'","''")+"'"+">"+value+"</FONT>";
					}
					// Runs after the tooltip wrap, so only an empty value without a tooltip
					// becomes &nbsp;.
					if (value.equals("")) { value = "&nbsp;"; }
					values[cpt] = (del + value + del);
					cpt++;
				}
			}
		}
		
		return values;		
	}
	
	/**
	 * Always replaces values with a new list; a null array gives an empty list rather than null.
	 */
	public void setValues(String[] listVal) {
		values = new ArrayList();
		if (listVal != null) {
			for (int i=0; i<listVal.length; i++) {
				values.add(listVal[i]);
			}
		}
	}
	
	public String getExpressionValue() {		
		// With an expression set, the value is passed as the single parameter to
		// replaceParametersInExpression; otherwise the raw value, possibly null, is returned.
		return (!StringUtilities.getNString(expression).equals("")) ? StringUtilities.replaceParametersInExpression(expression, new String[]{StringUtilities.getNString(value)}) : value;
	}
	
	/**
	 * Builds the copy with the runtime class's public no-argument constructor, so a subclass stays
	 * a subclass, and a class without such a constructor makes getConstructor throw
	 * NoSuchMethodException; copyProperties is called virtually, so a subclass override also runs.
	 */
	public static Field clone(Field basefield) throws Exception {
		Class classField = basefield.getClass();		
		java.lang.Object[] tObjects = new Object[0];
		java.lang.Class[] tClasses = new Class[0];
		java.lang.reflect.Constructor ctor = classField.getConstructor(tClasses);
		Field newField = (Field)ctor.newInstance(tObjects);
		
		newField.copyProperties(basefield);
		
		return newField;
	}
	
	public static List cloneList(List vField) throws Exception {
		List v = new ArrayList();
		
		// Same construction as clone(Field), repeated per element; the result has the same order
		// and length as the input.
		for (int j=0; j<ListUtil.getNList(vField).size(); j++) {
			Field aField = (Field)vField.get(j);
			Class classField = aField.getClass();		
			java.lang.Object[] tObjects = new Object[0];
			java.lang.Class[] tClasses = new Class[0];
			java.lang.reflect.Constructor ctor = classField.getConstructor(tClasses);
			Field newField = (Field)ctor.newInstance(tObjects);
			
			newField.copyProperties(aField);
			
			v.add(newField);
		}
		
		return v;
	}	
	
	public static Field[] clone(Field[] fields) throws Exception {
		// Every element is cloned on its own, so the array and each Field in it are new, while
		// inner objects are shared as copyProperties shares them.
		Field[] fieldsCloned = new Field[fields.length];
		for(int i=0;i<fields.length;i++){
			fieldsCloned[i] = clone(fields[i]);
		}
		return fieldsCloned;
	}
	
	public void initProperties(XmlObject xoField, String lang) {
		
		// Stores the node for later reads through getXmlObject.
		xmlObject = xoField;
	}
	
	/**
	 * gestFieldDependencies
	 * @param List vField
	 * @return void : register each WebFormField requiring data from another Field in the the attributes of the other Fields as 'filtered_by=<fieldID>'
	 */
	public static void gestFieldDependencies(List vField) {
		// Every element must be a FieldDB, or the cast throws ClassCastException. Each field's
		// option-attribute links, its own linked field and its idFieldAUTR are followed in turn,
		// and a missing target is logged, not thrown.
		for (int j=0; j<vField.size(); j++) {
			FieldDB aField = (FieldDB)vField.get(j);	
			if (aField.getOptionAttributes() != null) {
				for (int k=0; k<aField.getOptionAttributes().length; k++) {
					FieldAttribute attr = aField.getOptionAttributes()[k];
					String linked_fieldId = attr.getLinkedField();
					if (!StringUtilities.getNString(linked_fieldId).equals("")) {
						// A target that is not filterable is left alone; when several fields point
						// at one target, the last one in list order sets filtered_by.
						Field linked_field = (Field)getFieldById(linked_fieldId, vField);
						if (linked_field == null) { log.error("Field.gestFilteredFields - linked_field[" + linked_fieldId + "] not found ! "); }
						else if (linked_field.isFilterable()) { linked_field.setFiltered_by(aField.getID()); }
					}
				}				
			}
			
			//filter also the value by using another Field
			if (!StringUtilities.getNString(aField.getLinked_field()).equals("")) {
				Field linked_field = (Field)getFieldById(aField.getLinked_field(), vField);
				if (linked_field == null) { log.error("Field.gestFilteredFields - linked_field-2[" + aField.getLinked_field() + "] not found ! "); }
				else if (linked_field.isFilterable()) { linked_field.setFiltered_by(aField.getID()); }				
			}
			
			//set "idFieldGestBy" for the field marked as "AUTR" equal to id of the current field
			if (!StringUtilities.getNString(aField.getIdFieldAUTR()).equals("")) {
				// This back-link is set whether or not the target is filterable.
				Field autr_field= (Field)getFieldById(aField.getIdFieldAUTR(), vField);
				if (autr_field == null) { log.error("WebForm.initFields - autr_field[" + aField.getIdFieldAUTR() + "] not found ! "); }
				else { autr_field.setIdFieldGestBy(aField.getID()); }				
			}			
		}
	}	
	
	public boolean hasCustomClassName() {
		// Either a fixed class name or a non-empty value-to-class table counts as custom.
		return (!StringUtilities.getNString(className).equals("") || (hsClassName != null && hsClassName.size()>0)); 
	}
	
	/**
	 * getClassName
	 * @param Field baseField : to get properties ; Set in the instance of the WebGroup fields;
	 * @param Field[] fields : to retrieve field to test by 'classNameManagerFieldID'  
	 * @param String defaultClass : to get a default class in case no class is retrieve from hsClassName
	 * @return String className
	 */
	public String getClassName(Field baseField, Field[] fields, String defaultClass) throws Exception {
		return getClassName(baseField, fields, defaultClass, null);
		
	}	
	/**
	 * getClassName
	 * @param Field baseField : to get properties ; Set in the instance of the WebGroup fields;
	 * @param Field[] fields : to retrieve field to test by 'classNameManagerFieldID'  
	 * @param String defaultClass : to get a default class in case no class is retrieve from hsClassName
	 * @param FieldKind renderKind: use a suffixe to extract the good className from the new render
	 * @return String className
	 */
	public String getClassName(Field baseField, Field[] fields, String defaultClass, FieldKind renderKind) throws Exception {
		String suffixe = "";
		// A suffix is added only when a render kind is given and differs from the base field's
		// kind: a description X gives the suffix _X.
		if(renderKind!=null && !renderKind.equals(baseField.getKind())){
			suffixe = "_"+renderKind.getDescription();
		}
		if (baseField != null && baseField.hsClassName != null && baseField.hsClassName.size()>0) {
			Field cssManagerField = this; 
			
			// The manager defaults to this field; another field from fields is used only when
			// classNameManagerFieldID is set and differs from this field's ID.
			if (!StringUtilities.getNString(baseField.classNameManagerFieldID).equals("") && !StringUtilities.getNString(baseField.classNameManagerFieldID).equals(ID)) { 
				cssManagerField = getFieldById(baseField.classNameManagerFieldID, fields); 				
				
				// A named manager missing from fields is thrown as an exception instead of being
				// ignored.
				if (cssManagerField == null) throw new Exception("Field.getClassName - cssManagerField[" + baseField.classNameManagerFieldID + "] cannot be retrieved");				
			}			
			
			// A table mapping 1 to red, a manager value of 1 and suffix _X return red_X; values
			// without an entry fall through to the fixed class names below.
			if (baseField.hsClassName.containsKey(cssManagerField.getValue())) { defaultClass = ((String)baseField.hsClassName.get(cssManagerField.getValue()))+suffixe; return defaultClass; }
		}  
		
		// This field's className takes precedence over the base field's, and the suffix is added
		// to it; defaultClass itself is never suffixed and is returned unchanged when neither name
		// is set.
		if (!StringUtilities.getEString(this.className, StringUtilities.getNString(baseField.className)).equals("")) { defaultClass = StringUtilities.getEString(this.className, StringUtilities.getNString(baseField.className))+suffixe; }
		
		return defaultClass;
	}
	
	/**
	 * getFormattedValue
	 * @return String formated according SEPARATOR.DECIMAL, SEPARATOR.GROUPING and field's PRECISION
	 */
	public String getFormattedValue() {
		// Only INTEGER and NUMBER values are formatted; other types return value unchanged.
		return (!type.equals(FieldType.INTEGER) && !type.equals(FieldType.NUMBER)) ? value : formatNumber();
	}
		
	public DecimalFormat getNumberFormatter() {
		// The static separators are refreshed on every call from the properties; an exception
		// here, such as charAt on empty text, keeps the previous separator.
		try { decimalSeparator = StringUtilities.getNString(ApplicationProperties.getProperty("SEPARATOR.DECIMAL"), ".").charAt(0); } catch (Exception e) {  }
		
		try { 
			String sGroupingSeparator = " ";
			groupingSeparator = StringUtilities.getNString(ApplicationProperties.getProperty("SEPARATOR.GROUPING"), sGroupingSeparator).charAt(0); 
		} 
		catch (Exception e) {  }
		
		DecimalFormat df;
		
		String sFormat = StringUtilities.getNString(format);
		String sDecimals;
		int nbDec = precision;
		
		// A format of - means no formatting: null is returned and formatNumber(double) falls back
		// to Double.toString text.
		if (sFormat.equals("-")) df = null;
		else {
			// Without a format the pattern comes from precision: 0 or less gives #,##0, and 3
			// gives #,##0.000.
			if (sFormat.equals("")) {
				sDecimals = "";
				if (nbDec > 0) {
					sDecimals = "." + StringUtilities.repeat("0", nbDec);
				}						
				sFormat = "#,##0" + sDecimals;
			}
					
			// Decimal separator , and grouping separator space with #,##0.00 turn 1234567.891 into
			// 1 234 567,89.
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator(decimalSeparator);
			symbols.setGroupingSeparator(groupingSeparator);
			df = new DecimalFormat(sFormat, symbols);
			df.setGroupingSize(3);
		}
		
		return df;
	}

	public String formatNumber() {
		String val = getValue();
		try {
			if (type.equals(FieldType.INTEGER) || type.equals(FieldType.NUMBER)) {
				// Empty text stays empty instead of failing to parse.
				if (StringUtilities.getNString(val).equals("")) val = "";
				else {
					// Non-numeric text throws here; the catch logs it and the unformatted value is
					// returned.
					double d = Double.parseDouble(val);
					
					val = this.formatNumber(d);
					
				}
			}
			
		} catch (java.lang.Throwable e) {
			String msg= "Field.formatNumber - EXCEPTION : [" + e.getCause() + "] caused by [" + e.getMessage() + "]"; 
			log.error(msg);
		}
		
		return val;
	}
	
	public String formatNumber(double val) {
		// Double.toString text is kept when getNumberFormatter returns null, so 1234.5 stays
		// 1234.5.
		String valFormatted = val + "";
		DecimalFormat df;
		
		df = getNumberFormatter();
		
		if (df != null) valFormatted = df.format(val);
		
		return valFormatted;
	}
	
	//accesseurs
	public String getLabel() {
		return label;
	}
	
	
	public FieldType getType() {
		return type;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setType(FieldType type) {
		this.type = type;
	}
	
	public boolean isMandatory() {
		return mandatory;	
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	public List getVValue() {
		return vValue;
	}
	
	public String getValue() {
		return value;
	}
	
	public List getValues() {
		return values;
	}
	
	public void setValues(List values) {
		this.values = values;
	}
	
	public String getInitialValue() {
		return initialValue;
	}
	
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public void setVValue(List vValue) {
		this.vValue = vValue;
	}
	
	/**
	 * Plain assignment: unlike setFieldValue it does no checkbox mapping, no date check and
	 * reports no change.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}
	
	public FieldKind getKind() {
		return kind;
	}
	
	public void setKind(FieldKind k) {
		this.kind = k;
	}
	
	public int getMaxLength() {
		return maxLength;
	}
	
	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getSortField() {
		return sortField;
	}

	public void setSortField(String sortField) {
		this.sortField = sortField;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isForeignKey() {
		return foreignKey;
	}

	public void setForeignKey(boolean foreignKey) {
		this.foreignKey = foreignKey;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isAutoComplete() {
		return autoComplete;
	}

	public void setAutoComplete(boolean autoComplete) {
		this.autoComplete = autoComplete;
	}
	
	public boolean isVisible_add() {
		return visible_add;
	}

	public void setVisible_add(boolean visible_add) {
		this.visible_add = visible_add;
	}

	public boolean isVisible_print() {
		return visible_print;
	}

	public void setVisible_print(boolean visible_print) {
		this.visible_print = visible_print;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
	
	public boolean isTooltip_icon() {
		return bTooltip_icon;
	}

	public void setTooltip_icon(boolean bTooltip_icon) {
		this.bTooltip_icon = bTooltip_icon;
	}

	public String getTooltip_fieldID() {
		return tooltip_fieldID;
	}

	public void setTooltip_fieldID(String tooltip_fieldID) {
		this.tooltip_fieldID = tooltip_fieldID;
	}
	public String getHiddenWhen() {
		return hiddenWhen;
	}

	public void setHiddenWhen(String hiddenWhen) {
		this.hiddenWhen = hiddenWhen;
	}

	public String getAnnotation() {
		return annotation;
	}

	public void setAnnotation(String annotation) {
		this.annotation = annotation;
	}

	public boolean isAnnotationStar() {
		return bAnnotationStar;
	}

	public void setAnnotationStar(boolean bAnnotationStar) {
		this.bAnnotationStar = bAnnotationStar;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getMultiple() {
		return multiple;
	}

	public void setMultiple(String multiple) {
		this.multiple = multiple;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public boolean isForceMatch() {
		return forceMatch;
	}

	public void setForceMatch(boolean forceMatch) {
		this.forceMatch = forceMatch;
	}

	public String getExpression() {
		return expression;
	}

	public void setExpression(String expression) {
		this.expression = expression;
	}

	public boolean isSeq() {
		return bSeq;
	}

	public void setSeq(boolean seq) {
		this.bSeq = seq;
	}

	public boolean hasSum() {
		return bSum;
	}

	public void setSum(boolean hasSum) {
		this.bSum = hasSum;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public String getCustom_precision() {
		return custom_precision;
	}

	public void setCustom_precision(String custom_precision) {
		this.custom_precision = custom_precision;
	}
	
	public boolean isUpdateable() {
		return updateable;
	}

	public void setUpdateable(boolean updateable) {
		this.updateable = updateable;
	}

	public boolean isInsertable() {
		return insertable;
	}

	public void setInsertable(boolean insertable) {
		this.insertable = insertable;
	}
	
	public String getIdFieldAUTR() {
		return idFieldAUTR;
	}

	public void setIdFieldAUTR(String idFieldAUTR) {
		this.idFieldAUTR = idFieldAUTR;
	}

	public String getMinVal() {
		return minVal;
	}
	public void setMinVal(String minVal) {
		this.minVal = minVal;
	}
	public String getMaxVal() {
		return maxVal;
	}
	public void setMaxVal(String maxVal) {
		this.maxVal = maxVal;
	}
	public String getData_suffix() {
		return data_suffix;
	}
	public void setData_suffix(String data_suffix) {
		this.data_suffix = data_suffix;
	}
	public String getData_prefix() {
		return data_prefix;
	}
	public void setData_prefix(String data_prefix) {
		this.data_prefix = data_prefix;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
	}

	public String getSumLabel() {
		return sumLabel;
	}

	public void setSumLabel(String sumLabel) {
		this.sumLabel = sumLabel;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getForcedValue() {
		return forcedValue;
	}

	public void setForcedValue(String forcedValue) {
		this.forcedValue = forcedValue;
	}

	public String getJspPage() {
		return jspPage;
	}

	public void setJspPage(String jspPage) {
		this.jspPage = jspPage;
	}
	
	public boolean isDisabled() {
		return bDisabled;
	}

	public void setDisabled(boolean bDisabled) {
		this.bDisabled = bDisabled;
	}
	
	public boolean isReadOnly() {
		return this.bReadOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.bReadOnly = readOnly;
	}

	public boolean isFilterable() {
		return bFilterable;
	}
	
	/**
	 * Controls whether gestFieldDependencies may set filtered_by on this field.
	 */
	public void setIsFilterable(boolean isFilterable) {
		this.bFilterable = isFilterable;
	}
	
	public String getFiltered_by() {
		return filtered_by;
	}
	
	public void setFiltered_by(String filtered_by) {
		this.filtered_by = filtered_by;
	}
	
	public String getOnChangeEvent() {
	    return onChangeEvent;
	}
	
	public void setOnChangeEvent(String onChangeEvent) {
	    this.onChangeEvent = onChangeEvent;
	}
	
	public boolean hasSearch() {
		return hasSearch;
	}

	public void setHasSearch(boolean hasSearch) {
		this.hasSearch = hasSearch;
	}
	
	public boolean hasSearchNULL() {
		return hasSearchNULL;
	}

	public void setHasSearchNULL(boolean hasSearchNULL) {
		this.hasSearchNULL = hasSearchNULL;
	}

	public int getColspan() {
		return colspan;
	}

	public void setColspan(int colspan) {
		this.colspan = colspan;
	}

	public int getRowspan() {
		return rowspan;
	}

	public void setRowspan(int rowspan) {
		this.rowspan = rowspan;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	
	public boolean hasSearchWildCard_end() {
		return hasSearchWildCard_end;
	}

	public void setHasSearchWildCard_end(boolean hasSearchWildCard_end) {
		this.hasSearchWildCard_end = hasSearchWildCard_end;
	}
	
	public boolean hasSearchWildCard_begin() {
		return hasSearchWildCard_begin;
	}

	public void setHasSearchWildCard_begin(boolean hasSearchWildCard_begin) {
		this.hasSearchWildCard_begin = hasSearchWildCard_begin;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isForceFiltering() {
		return bForceFiltering;
	}
	
	public void setIsForceFiltering(boolean forceFiltering) {
		this.bForceFiltering = forceFiltering;
	}
	
	public boolean isDisplayLOVValue() {
		return bDisplayLOVValue;
	}

	public void setDisplayLOVValue(boolean bDisplayLOVValue) {
		this.bDisplayLOVValue = bDisplayLOVValue;
	}
	
	public boolean isDisplayLOVBlankItem() {
		return bDisplayLOVBlankItem;
	}

	public void setDisplayLOVBlankItem(boolean bDisplayLOVBlankItem) {
		this.bDisplayLOVBlankItem = bDisplayLOVBlankItem;
	}
	
	public String getClassNameManagerFieldID() {
		return classNameManagerFieldID;
	}

	public void setClassNameManagerFieldID(String classNameManagerFieldID) {
		this.classNameManagerFieldID = classNameManagerFieldID;
	}
	
	public Hashtable getHsClassName() {
		return hsClassName;
	}

	public void setHsClassName(Hashtable hsClassName) {
		this.hsClassName = hsClassName;
	}
	
	public String getOnClickEvent() {
	    return onClickEvent;
	}
	
	public void setOnClickEvent(String onClickEvent) {
	    this.onClickEvent = onClickEvent;
	}
	
	public boolean isNowrap() {
		return nowrap;
	}

	public void setNowrap(boolean nowrap) {
		this.nowrap = nowrap;
	}
	
	public UrlHelp getUrlHelp() {
		return urlHelp;
	}

	public void setUrlHelp(UrlHelp urlHelp) {
		this.urlHelp = urlHelp;
	}

	public boolean isGestPageChanged() {
		return this.bGestPageChanged;
	}

	public void setGestPageChanged(boolean gestPageChanged) {
		this.bGestPageChanged = gestPageChanged;
	}
	
	public String getLabelBlankLOV() {
		return this.labelBlankLOV;
	}

	public void setLabelBlankLOV(String labelBlankLOV) {
		this.labelBlankLOV = labelBlankLOV;
	}
	
	public String getValueBlankLOV() {
		return this.valueBlankLOV;
	}

	public void setValueBlankLOV(String valueBlankLOV) {
		this.valueBlankLOV = valueBlankLOV;
	}
	
	public String getOnKeyPressEvent() {
	    return this.onKeyPressEvent;
	}
	
	public void setOnKeyPressEvent(String onKeyPressEvent) {
	    this.onKeyPressEvent = onKeyPressEvent;
	}
	
	public String getStartValue() {
		return this.startValue;
	}

	public void setStartValue(String startValue) {
		this.startValue = startValue;
	}
	
	public String getFctValidate() {
	    return this.fctValidate;
	}
	
	public void setFctValidate(String fctValidate) {
	    this.fctValidate = fctValidate;
	}
	
	public String getCustom_type() {
		return this.custom_type;
	}

	public void setCustom_type(String custom_type) {
		this.custom_type = custom_type;
	}
	
	public boolean isKeepCompletePath_file() {
		return this.bKeepCompletePath_file;
	}

	public void setKeepCompletePath_file(boolean b) {
		this.bKeepCompletePath_file = b;
	}
	
	public String getFile_webappContextPath() {
		return this.file_webappContextPath;
	}

	public void setFile_webappContextPath(String s) {
		this.file_webappContextPath = s;
	}
			
	public boolean isAvailableAsLink() {
		return bAvailableAsLink;
	}

	public void setAvailableAsLink(boolean availableAsLink) {
		this.bAvailableAsLink = availableAsLink;
	}
	
	public String getDefaultSearchValue() {
		return this.defaultSearchValue;
	}

	public void setDefaultSearchValue(String defaultSearchValue) {
		this.defaultSearchValue = defaultSearchValue;
	}

	public String getHtmlSupplAttributes() {
		return this.htmlSupplAttributes;
	}

	public void setHtmlSupplAttributes(String htmlSupplAttributes) {
		this.htmlSupplAttributes = htmlSupplAttributes;
	}

	public boolean isReset() {
		return this.isReset;
	}

	public void setReset(boolean isReset) {
		this.isReset = isReset;
	}
	
	public boolean isSortAscending() {
		return this.sortAscending;
	}

	public void setSortAscending(boolean sortAscending) {
		this.sortAscending = sortAscending;
	}
	
	public boolean isCurrentlySorted() {
		return this.currentlySorted;
	}

	public void setCurrentlySorted(boolean currentlySorted) {
		this.currentlySorted = currentlySorted;
	}

	public int getMinLength() {
		return minLength;
	}

	public void setMinLength(int minLength) {
		this.minLength = minLength;
	}
	
	public String getHeaderImageUrl() {
		return headerImageUrl;
	}

	public void setHeaderImageUrl(String headerImageUrl) {
		this.headerImageUrl = headerImageUrl;
	}

	public String getAjax_action() {
	    return this.ajax_action;
	}
	
	public void setAjax_action(String ajax_action) {
	    this.ajax_action = ajax_action;
	}
	
	public String getKey_msg_regexp() {
	    return this.key_msg_regexp;
	}
	
	public void setKey_msg_regexp(String key_msg_regexp) {
	    this.key_msg_regexp = key_msg_regexp;
	}
	
	public String getPopup_height() {
	    return this.popup_height;
	}
	
	public void setPopup_height(String popup_height) {
	    this.popup_height = popup_height;
	}
	
	public String getPopup_width() {
	    return this.popup_width;
	}
	
	public void setPopup_width(String popup_width) {
	    this.popup_width = popup_width;
	}
	
	public String getRegexp() {
	    return this.regexp;
	}
	
	public void setRegexp(String regexp) {
	    this.regexp = regexp;
	}
	
	public boolean isExportXml() {
			return bExportXml;
		}

	public void setExportXml(boolean b) {
			this.bExportXml = b;
	}
	
	public int getNbVisibleChar() {
			return nbVisibleChar;
		}

	public void setNbVisibleChar(int nbVisibleChar) {
			this.nbVisibleChar = nbVisibleChar;
	}
	
	/**
	 * putCustomObjectParams
	 * add a custom object of with the key <key> 
	 * @param String key
	 * @param Object o
	 * @return void
	 */	 
	public void putCustomObjectParams(String key, Object o) {
		// The table is created on demand, so a put works even after setHsCustomObjectParams(null);
		// Hashtable rejects a null key or value with NullPointerException.
		if (hsCustomObjectParams == null) { hsCustomObjectParams = new Hashtable(); }
		hsCustomObjectParams.put(key, o);
	}

	/**
	 * getCustomObjectParams
	 * get the custom object of with the key <key> 
	 * @param String key
	 * @return Object
	 * @throws Exception 
	 */	
	public Object getCustomObjectParams(String key) throws Exception {
		
		// Unlike put, a null table is an error here; getFieldValue swallows that exception along
		// with any other translation failure.
		if (hsCustomObjectParams == null) { throw new Exception("CustomObjectParams hashtable of " + ID + " is null"); }
		return hsCustomObjectParams.get(key);
		 
	}
	
	/**
	 * deleteFilename
	 * delete the filename absolute path from the servlet's directory hierarchy
	 * @param HttpServletRequest request
	 * @param String value : path relative to the web application root
	 * @return void
	 */
	public static void deleteFilename(HttpServletRequest request, String value) {
		try {
		    // The path is resolved against the servlet context root, and both sides are made
		    // canonical so that .. segments and links are resolved before the prefix test.
		    String webAppPath = request.getSession().getServletContext().getRealPath("");
		    String filename = webAppPath + File.separator + value;		    
		    String basePath = new File(webAppPath).getCanonicalPath();
		    // The trailing separator stops a sibling folder whose name starts with the root's
		    // name, such as /app-old against root /app, from passing the test.
		    if (!basePath.endsWith(File.separator)) { basePath = basePath + File.separator; }
		    File file = new File(filename).getCanonicalFile();
		    // A path that resolves outside the root is only logged, never deleted.
		    if (!file.getPath().startsWith(basePath)) {
		    	log.debug("<<<<<<< Field.deleteFilename("+filename+") is outside the web application root");
		    	return;
		    }
		    // The outcome of File.delete is only logged, and any exception is swallowed, so
		    // callers get no sign of failure.
		    log.debug("<<<<<<< Field.deleteFilename("+filename+") = " + file.delete() );
		}
		catch (Throwable e) { }
	}

	public List getVButtonAction() {
		return vButtonAction;
	}
	
	public void setVButtonAction(List vButtonAction) {
		this.vButtonAction = vButtonAction;
	}
	
	public String getOnFocusEvent() {
	    return onFocusEvent;
	}
	
	public void setOnFocusEvent(String onFocusEvent) {
	    this.onFocusEvent = onFocusEvent;
	}	
	
	public String getOnBlurEvent() {
	    return onBlurEvent;
	}
	
	public void setOnBlurEvent(String onBlurEvent) {
	    this.onBlurEvent = onBlurEvent;
	}
	
	public String getOnKeyDownEvent() {
	    return onKeyDownEvent;
	}
	
	public void setOnKeyDownEvent(String onKeyDownEvent) {
	    this.onKeyDownEvent = onKeyDownEvent;
	}
	
	public String getOnKeyUpEvent() {
	    return onKeyUpEvent;
	}
	
	public void setOnKeyUpEvent(String onKeyUpEvent) {
	    this.onKeyUpEvent = onKeyUpEvent;
	}
	
	public String getIdFieldGestBy() {
		return idFieldGestBy;
	}

	public void setIdFieldGestBy(String idFieldGestBy) {
		this.idFieldGestBy = idFieldGestBy;
	}
	
	public FileItem getFileItem() {
		return this.fileItem;
	}
	
	public void setFileItem(FileItem fileItem) {
		this.fileItem = fileItem;
	}
	
	public Hashtable getHsCustomObjectParams() {
		return hsCustomObjectParams;
	}

	/**
	 * A null table makes getCustomObjectParams throw and makes copying from this field throw in
	 * copyProperties, until putCustomObjectParams creates a new table.
	 */
	public void setHsCustomObjectParams(Hashtable hsCustomObjectParams) {
		this.hsCustomObjectParams = hsCustomObjectParams;
	}
	
	public String getBetweenValInf() {
		return betweenValInf;
	}

	public void setBetweenValInf(String betweenValInf) {
		this.betweenValInf = betweenValInf;
	}
	
	public String getBetweenValSup() {
		return betweenValSup;
	}

	public void setBetweenValSup(String betweenValSup) {
		this.betweenValSup = betweenValSup;
	}

	public XmlObject getXmlObject() {
		return xmlObject;
	}

	public void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}

	public int getNr() {
		return nr;
	}
	public void setNr(int nr) {
		this.nr = nr;
	}

	public boolean hasSumGlobal() {
		return bSumGlobal;
	}
	public void setSumGlobal(boolean hasSumGlobal) {
		this.bSumGlobal = hasSumGlobal;
	}
	
	public String getValueSumGlobal() {
		return valueSumGlobal;
	}

	public void setValueSumGlobal(String valueSumGlobal) {
		this.valueSumGlobal = valueSumGlobal;
	}

	public String getPreviousValue() {
		return previousValue;
	}

	/**
	 * setFieldValue does not touch this snapshot; callers keep it in step themselves.
	 */
	public void setPreviousValue(String previousValue) {
		this.previousValue = previousValue;
	}
}
