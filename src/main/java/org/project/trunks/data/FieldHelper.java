/*
 * Builds a fully configured FieldDB from an XmlObject that describes one field, reading many
 * attributes and child elements, each with its own default when absent. initField picks the
 * concrete object (a class named for a factory, a FieldTextArea, or a plain FieldDB) and fills it
 * in a fixed order, because later defaults depend on values set earlier. It calls itself for
 * nested F_PARAM and FOREIGN_LIST_WHERE_CLAUSE_PARAM fields. initFieldParams attaches the
 * parameter fields and then loads the field's list of values, and static VAL children are used
 * only when that load yields nothing. replaceValue lets subclasses rewrite CSS class names.
 */
package org.project.trunks.data;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

/**
 * Holds no state apart from the optional request and the static logger, so one instance can build
 * many fields in turn.
 */
public class FieldHelper {
    
    /**
     * Stays null unless the second constructor or setRequest supplies it; the builder methods here
     * only store it and hand it back through getRequest.
     */
    HttpServletRequest request = null;
	

	/** Log */
	private static Log log = LogFactory.getLog(FieldHelper.class);

	
	public FieldHelper() {
		
	}
	
	public FieldHelper(HttpServletRequest req) {
		request = req;
	}
	
	/**
	 * Passes an empty language to the suffixed lookups; both recursive builds of nested parameter
	 * fields go through this overload, so those nested fields never get language-specific labels
	 * or values.
	 */
	public FieldDB initField(XmlObject xoField) throws Exception {
		return initField(xoField, "");
	}

	public FieldDB initField(XmlObject xoField, String lang) throws Exception {
	 
		// Never changes from empty; its only use is as the context argument to replaceValue for
		// CSS class names.
		String cntxt = "";
		// The kind is resolved first because it decides which object is created and changes
		// several defaults further down (insertable, readOnly, blank LOV item, list loading).
		FieldKind fieldKind = FieldKind.getFieldKind(xoField.getAttributeValue("KIND"));
		FieldDB fieldDB;
		String FIELD_OBJECT = StringUtilities.getNString(xoField.getAttributeValue("FIELD_OBJECT"));
		// A non-empty FIELD_OBJECT names a resource in the "field_object" factory, and the result
		// is cast to FieldDB; any failure, a failed cast included, is rethrown as a new Exception
		// that keeps only the message text.
		if (!FIELD_OBJECT.equals("")) {
      try {
      DataObjectFactory doFactory = new DataObjectFactory("field_object");
        fieldDB = (FieldDB)doFactory.getResource(FIELD_OBJECT);
      }
      catch (Exception e) {
        throw new Exception("Field.initField - EXCEPTION while using Factory for [" + FIELD_OBJECT + "] : '" + e.getMessage() + "'");
      }
		}
		else {
		 // Without a factory object, a TEXTAREA kind gets a FieldTextArea so that the ROWS, COLS
		 // and POPUP block below can cast to it.
		 if (fieldKind.equals(FieldKind.TEXTAREA))
		    fieldDB = new FieldTextArea();
		 else   
		    fieldDB = new FieldDB();
		}
		fieldDB.setID(StringUtilities.getNString(xoField.getAttributeValue("ID")));
		fieldDB.setName(StringUtilities.getNString(xoField.getAttributeValue("NAME")));
		// The label is looked up with the language suffix, and the field ID is passed as the
		// fallback value.
		String fieldLabel = StringUtilities.getEString(xoField.getSuffixedAttributeValue("LABEL", lang), fieldDB.getID());
		fieldDB.setLabel(fieldLabel);
		fieldDB.setFormat(xoField.getAttributeValue("FORMAT"));
		fieldDB.setRegexp(xoField.getAttributeValue("REGEXP"));
        fieldDB.setKey_msg_regexp(StringUtilities.getNString(xoField.getAttributeValue("KEY_MSG_REGEXP")));
        fieldDB.setExpression(xoField.getAttributeValue("EXPR"));

		fieldDB.setKind(fieldKind);
		String isVisible = xoField.getAttributeValue("VISIBLE");
		// VISIBLE defaults to true, and VISIBLE_ADD and VISIBLE_PRINT then default to whatever
		// visibility was resolved, so setVisible must stay above them; for example VISIBLE="false"
		// with no VISIBLE_ADD gives visible_add false.
		fieldDB.setVisible(StringUtilities.stringToBoolean(isVisible, true));
		String isVisible_add = xoField.getAttributeValue("VISIBLE_ADD");
		fieldDB.setVisible_add(StringUtilities.stringToBoolean(isVisible_add, fieldDB.isVisible()));
		String isVisible_print = xoField.getAttributeValue("VISIBLE_PRINT");
		fieldDB.setVisible_print(StringUtilities.stringToBoolean(isVisible_print, fieldDB.isVisible()));
		String isAutoComplete = xoField.getAttributeValue("AUTOCOMPLETE");
		fieldDB.setAutoComplete(StringUtilities.stringToBoolean(isAutoComplete, false));
		fieldDB.setForceMatch(StringUtilities.stringToBoolean(xoField.getAttributeValue("FORCE_MATCH"), true));
		fieldDB.setSeqName(xoField.getAttributeValue("SEQ_NAME"));
		fieldDB.setSum(StringUtilities.stringToBoolean(xoField.getAttributeValue("SUM"), false));
		fieldDB.setSumLabel(StringUtilities.getNString(xoField.getAttributeValue("SUM_LABEL")));		
		fieldDB.setSumGlobal(StringUtilities.stringToBoolean(xoField.getAttributeValue("SUM_GLOBAL"), false));
		String itemChoice = xoField.getAttributeValue("ITEM_CHOICE");
    fieldDB.setItemChoice(itemChoice);
    // MULTIPLE is read only for SELECT and LIST_VAL kinds and stored in lower case; when the
    // attribute is absent the object keeps its own default.
    if (fieldKind.equals(FieldKind.SELECT) || fieldKind.equals(FieldKind.LIST_VAL)) {
      String multiple = xoField.getAttributeValue("MULTIPLE");
      if (multiple != null)
        fieldDB.setMultiple(multiple.toLowerCase());
    }
		
		fieldDB.setSeq(StringUtilities.stringToBoolean(xoField.getAttributeValue("SEQ"), false));

		// A missing or non-numeric width or height becomes -1, while the length limits below fall
		// back to 0.
		String width = xoField.getAttributeValue("WIDTH");
		fieldDB.setWidth(StringUtilities.stringToInt(width, -1));
		
		String height = xoField.getAttributeValue("HEIGHT");
		fieldDB.setHeight(StringUtilities.stringToInt(height, -1));
		
		String maxlength = xoField.getAttributeValue("MAXLENGTH");
		fieldDB.setMaxLength(StringUtilities.stringToInt(maxlength, 0));
    
    String minlength = xoField.getAttributeValue("MINLENGTH");
    fieldDB.setMinLength(StringUtilities.stringToInt(minlength, 0));
    
    // The #SYSDATE# token is replaced by DateUtil.getSysdate() once, while the field is built, so
    // the stored bound is a fixed string from that moment and is not recomputed on later use.
    fieldDB.setMinVal(StringUtilities.getNString(xoField.getAttributeValue("MIN_VAL")));
    if (fieldDB.getMinVal().equals("#SYSDATE#"))
      fieldDB.setMinVal(DateUtil.getSysdate());
    fieldDB.setMaxVal(StringUtilities.getNString(xoField.getAttributeValue("MAX_VAL")));
    if (fieldDB.getMaxVal().equals("#SYSDATE#"))
      fieldDB.setMaxVal(DateUtil.getSysdate());
    
    fieldDB.setData_prefix(StringUtilities.getNString(xoField.getSuffixedAttributeValue("DATA_PREFIX", lang)));
    fieldDB.setData_suffix(StringUtilities.getNString(xoField.getSuffixedAttributeValue("DATA_SUFFIX", lang)));
    
		// TYPE is read twice: once parsed into a FieldType and once kept as the raw string in
		// custom_type.
		fieldDB.setType(FieldType.getFieldType(xoField.getAttributeValue("TYPE")));
		fieldDB.setCustom_type(StringUtilities.getNString(xoField.getAttributeValue("TYPE")));
		fieldDB.setSortField(xoField.getAttributeValue("SORT"));
		fieldDB.setAction(xoField.getAttributeValue("ACTION"));
		
		fieldDB.setPkField_linked(xoField.getAttributeValue("PK_FIELD_LINKED"));
		fieldDB.setLinked_field(xoField.getAttributeValue("LINKED_FIELD"));
		fieldDB.setLinked_attr(xoField.getAttributeValue("LINKED_ATTR"));
		
    fieldDB.setValue(StringUtilities.getNString(xoField.getSuffixedAttributeValue("VALUE", lang)));
    // The start value is given the same language-suffixed VALUE that was just stored.
    fieldDB.setStartValue(fieldDB.getValue());
    fieldDB.setDefaultValue(StringUtilities.getNString(xoField.getAttributeValue("DEFAULT_VALUE")));
    fieldDB.setForcedValue(StringUtilities.getNString(xoField.getAttributeValue("FORCED_VALUE")));
    fieldDB.setDefaultSearchValue(StringUtilities.getNString(xoField.getAttributeValue("DEFAULT_SEARCH_VALUE")));
    fieldDB.setBetweenValInf(StringUtilities.getNString(xoField.getAttributeValue("DEFAULT_SEARCH_BETWEEN_VAL_INF")));
    fieldDB.setBetweenValSup(StringUtilities.getNString(xoField.getAttributeValue("DEFAULT_SEARCH_BETWEEN_VAL_SUP")));    
		fieldDB.setMandatory(StringUtilities.stringToBoolean(xoField.getAttributeValue("MANDATORY"), false));
		// A LABEL kind defaults to neither insertable nor updateable; explicit INSERTABLE or
		// UPDATEABLE attributes still override this.
		boolean defaultValue = true;
		if (fieldKind.equals(FieldKind.LABEL))
		  defaultValue = false;
		fieldDB.setInsertable(StringUtilities.stringToBoolean(xoField.getAttributeValue("INSERTABLE"), defaultValue));
		fieldDB.setUpdateable(StringUtilities.stringToBoolean(xoField.getAttributeValue("UPDATEABLE"), defaultValue));
		fieldDB.setIdFieldAUTR(StringUtilities.getNString(xoField.getAttributeValue("ID_FIELD_AUTR")));
		fieldDB.setDisabled(StringUtilities.stringToBoolean(xoField.getAttributeValue("DISABLED"), false));
    // A PICK_UP field is read-only unless READONLY says otherwise; every other kind defaults to
    // editable.
    if (fieldDB.getKind().equals(FieldKind.PICK_UP))
      fieldDB.setReadOnly(StringUtilities.stringToBoolean(xoField.getAttributeValue("READONLY"), true));
    else
      fieldDB.setReadOnly(StringUtilities.stringToBoolean(xoField.getAttributeValue("READONLY"), false));
		fieldDB.setIsFilterable(StringUtilities.stringToBoolean(xoField.getAttributeValue("FILTERABLE"), false));
		fieldDB.setIsForceFiltering(StringUtilities.stringToBoolean(xoField.getAttributeValue("FORCE_FILTERING"), true));
		fieldDB.setAjax_action(StringUtilities.getNString(xoField.getAttributeValue("AJAX_ACTION")));

    // When ON_CHANGE is absent, the fallback is built from AJAX_ACTION with the "process" prefix,
    // which is why the ajax action has to be set on the line above.
    fieldDB.setOnChangeEvent(StringUtilities.getNString(xoField.getAttributeValue("ON_CHANGE"),
                                                        StringUtilities.addPrefix(fieldDB.getAjax_action(), "process")));
    fieldDB.setOnKeyPressEvent(StringUtilities.getNString(xoField.getAttributeValue("ON_KEY_PRESS")));
    fieldDB.setOnKeyDownEvent(StringUtilities.getNString(xoField.getAttributeValue("ON_KEY_DOWN")));
    fieldDB.setOnKeyUpEvent(StringUtilities.getNString(xoField.getAttributeValue("ON_KEY_UP")));
    fieldDB.setOnClickEvent(StringUtilities.getNString(xoField.getAttributeValue("ON_CLICK")));
    fieldDB.setOnFocusEvent(StringUtilities.getNString(xoField.getAttributeValue("ON_FOCUS")));
    fieldDB.setOnBlurEvent(StringUtilities.getNString(xoField.getAttributeValue("ON_BLUR")));
    
    // Search is on by default, with a trailing wildcard and NULL search enabled and a leading
    // wildcard disabled.
    fieldDB.setHasSearch(StringUtilities.stringToBoolean(xoField.getAttributeValue("SEARCH"), true));
    fieldDB.setHasSearchWildCard_begin(StringUtilities.stringToBoolean(xoField.getAttributeValue("SEARCH_WILDCARD_BEGIN"), false));
    fieldDB.setHasSearchWildCard_end(StringUtilities.stringToBoolean(xoField.getAttributeValue("SEARCH_WILDCARD_END"), true));
    fieldDB.setHasSearchNULL(StringUtilities.stringToBoolean(xoField.getAttributeValue("SEARCH_NULL"), true));

		fieldDB.setImageUrl(StringUtilities.getNString(xoField.getAttributeValue("IMAGE_URL")));
		fieldDB.setHeaderImageUrl(StringUtilities.getNString(xoField.getAttributeValue("HEADER_IMAGE_URL")));

		fieldDB.setNowrap(StringUtilities.stringToBoolean(xoField.getAttributeValue("NOWRAP"), false));		
		
		fieldDB.setClassName(StringUtilities.getNString(xoField.getAttributeValue("CLASS_NAME")));
		fieldDB.setClassNameManagerFieldID(StringUtilities.getNString(xoField.getAttributeValue("CLASS_NAME_MANAGER_FIELD")));
		
		// Each CLASS_NAME child maps its text value to its NAME attribute passed through
		// replaceValue; a repeated text value replaces the earlier entry, and a null key or value
		// makes Hashtable.put throw NullPointerException.
		fieldDB.setHsClassName(new Hashtable<String, String>());
		List<XmlObject> vCSS = new ArrayList<XmlObject>();
		vCSS = xoField.getChildren("CLASS_NAME");
		for (int iCSS=0; iCSS<vCSS.size();iCSS++) {
		  XmlObject xoChild =vCSS.get(iCSS);
      fieldDB.getHsClassName().put(xoChild.getValue(), replaceValue(xoChild.getAttributeValue("NAME"), xoChild.getAttributeValue("NAME"), cntxt));
		}
    
		fieldDB.setTooltip(StringUtilities.getNString(xoField.getSuffixedAttributeValue("TOOLTIP", lang)));
		fieldDB.setTooltip_icon(StringUtilities.stringToBoolean(xoField.getAttributeValue("TOOLTIP_ICON"), false));
		fieldDB.setTooltip_fieldID(StringUtilities.getNString(xoField.getAttributeValue("TOOLTIP_FIELD")));

		// URL_HELP is optional; without it the field keeps whatever help object it already had,
		// and with it the type defaults to "ICON".
		XmlObject xoUrlHelp = xoField.getChild("URL_HELP");
		if (xoUrlHelp != null) {
			UrlHelp urlHelp = new UrlHelp();
			urlHelp.setType(StringUtilities.getEString(xoUrlHelp.getAttributeValue("TYPE"), "ICON"));
			urlHelp.setUrl(StringUtilities.getNString(xoUrlHelp.getChildValue("URL")));
			urlHelp.setMessage(StringUtilities.getNString(xoUrlHelp.getChildValue("MESSAGE")));
			urlHelp.setTooltip(StringUtilities.getNString(xoUrlHelp.getChildValue("TOOLTIP")));
			fieldDB.setUrlHelp(urlHelp);
		}
		
		fieldDB.setDisplayLOVValue(StringUtilities.stringToBoolean(xoField.getAttributeValue("DISPLAY_LOV_VALUE"), false));
		fieldDB.setGestPageChanged(StringUtilities.stringToBoolean(xoField.getAttributeValue("GEST_PAGE_CHANGED"), true));
		fieldDB.setAnnotationStar(StringUtilities.stringToBoolean(xoField.getAttributeValue("ANNOTATION_STAR"), true));
		fieldDB.setFctValidate(StringUtilities.getNString(xoField.getAttributeValue("FCT_VALIDATE")));
		// The child HTML_SUPPL_ATTRIBUTES_ followed by the language is preferred, with the
		// unsuffixed child as the fallback; with an empty language the first name is just
		// "HTML_SUPPL_ATTRIBUTES_".
		fieldDB.setHtmlSupplAttributes(StringUtilities.getEString(xoField.getChildValue("HTML_SUPPL_ATTRIBUTES_" + lang), StringUtilities.getNString(xoField.getChildValue("HTML_SUPPL_ATTRIBUTES"))));
        // RESET is read from a child element rather than an attribute, and it defaults to true.
        fieldDB.setReset(StringUtilities.stringToBoolean(xoField.getChildValue("RESET"), true));
  
		// The raw PRECISION text is stored before parsing, so a non-numeric value such as "2,5"
		// stays in custom_precision while precision drops to 0; a missing attribute makes
		// Integer.parseInt(null) throw NumberFormatException, which also gives 0.
		try {
      fieldDB.setCustom_precision(StringUtilities.getNString(xoField.getAttributeValue("PRECISION")));
      fieldDB.setPrecision(Integer.parseInt(xoField.getAttributeValue("PRECISION")));
    }
    catch(Exception e) {
      fieldDB.setPrecision(0);
    }    
		// A missing or bad SIZE gives 0, and COLSPAN and ROWSPAN below fall back to 1, so a layout
		// cell always spans at least one column and row.
		try {
		  fieldDB.setSize(Integer.parseInt(xoField.getAttributeValue("SIZE")));
		}
		catch(Exception e) {
		  fieldDB.setSize(0);
		}    
    
    try {
      fieldDB.setColspan(Integer.parseInt(xoField.getAttributeValue("COLSPAN")));
    }
    catch(Exception e) {
      fieldDB.setColspan(1);
    }    
    try {
      fieldDB.setRowspan(Integer.parseInt(xoField.getAttributeValue("ROWSPAN")));
    }
    catch(Exception e) {
      fieldDB.setRowspan(1);
    }  
    // A missing or bad VISIBLE_CHAR is ignored, so the object keeps its existing count.
    try {
      fieldDB.setNbVisibleChar(Integer.parseInt(xoField.getAttributeValue("VISIBLE_CHAR")));
    }
    catch(Exception e) {
    }    
    
    // Each text-area setting sits in its own try so one bad value does not stop the others; any
    // exception, a failed cast of a factory-made object included, is silently ignored.
    if (fieldDB.getKind().equals(FieldKind.TEXTAREA)) {
      try {
        ((FieldTextArea)fieldDB).setRows(Integer.parseInt(xoField.getAttributeValue("ROWS")));
      }
      catch(Exception e) {
      }
      try {
        ((FieldTextArea)fieldDB).setCols(Integer.parseInt(xoField.getAttributeValue("COLS")));
      }
      catch(Exception e) {
      }    
      try {
        ((FieldTextArea)fieldDB).setIsPopup(StringUtilities.stringToBoolean(xoField.getAttributeValue("POPUP"), false));
      }
      catch(Exception e) {
      }    
    
    }
    
    // Table, connection, option label and option value are read from child elements; the option
    // label prefers F_LABEL followed by the language and falls back to plain F_LABEL. All of these
    // are set before initFieldParams runs further down.
    fieldDB.setTableName(xoField.getChildValue("F_TABLE"));
	fieldDB.setConnect_id(xoField.getChildValue("F_CONNECT_ID"));
	fieldDB.setOptionLabel(StringUtilities.getNString(xoField.getChildValue("F_LABEL_" + lang),
			xoField.getChildValue("F_LABEL")));
	fieldDB.setOptionValue(xoField.getChildValue("F_VALUE"));
    List<XmlObject> vOptionAttributes = xoField.getChildren("F_ATTRIBUTE");
    // The array has one slot per F_ATTRIBUTE child, in document order, and each slot takes the
    // child's ID plus its NAME, LINKED_FIELD and LINKED_ATTR attributes.
    FieldAttribute[] optionAttributes = new FieldAttribute[vOptionAttributes.size()];
    for (int i = 0; i < vOptionAttributes.size(); i ++) {
    	XmlObject xoOA = (XmlObject)vOptionAttributes.get(i);
    	optionAttributes[i] = new FieldAttribute(xoOA.getID(),
                                   xoOA.getAttributeValue("NAME"),
                                   xoOA.getAttributeValue("LINKED_FIELD"),
                                   xoOA.getAttributeValue("LINKED_ATTR"));
	}
	fieldDB.setOptionAttributes(optionAttributes);
	fieldDB.setWhereClause(xoField.getChildValue("F_WHERE_CLAUSE"));
	fieldDB.setOrderByClause(xoField.getChildValue("F_ORDER_BY_CLAUSE"));
    // For these list kinds the blank entry is configured and list loading is switched on by
    // default; RADIOBUTTON hides the blank item unless told otherwise, while the other kinds show
    // it.
    if (fieldDB.getKind().equals(FieldKind.SELECT) ||
        fieldDB.getKind().equals(FieldKind.PICK_UP) ||
        fieldDB.getKind().equals(FieldKind.MS_PICK_UP) ||
        fieldDB.getKind().equals(FieldKind.CUSTOM) ||
		fieldDB.getKind().equals(FieldKind.RADIOBUTTON)) {
    	fieldDB.setValueBlankLOV(StringUtilities.getNString(xoField.getAttributeValue("VALUE_BLANK_LOV"), ""));
    	fieldDB.setLabelBlankLOV(StringUtilities.getNString(xoField.getSuffixedAttributeValue("LABEL_BLANK_LOV", lang), " "));
    	if (!fieldDB.getKind().equals(FieldKind.RADIOBUTTON))
    		fieldDB.setDisplayLOVBlankItem(StringUtilities.stringToBoolean(xoField.getAttributeValue("DISPLAY_BLANK_ITEM"), true));
    	else
    		fieldDB.setDisplayLOVBlankItem(StringUtilities.stringToBoolean(xoField.getAttributeValue("DISPLAY_BLANK_ITEM"), false));
      
      String isLoadValues = xoField.getAttributeValue("LOADVALUES");
      fieldDB.setLoadValues(StringUtilities.stringToBoolean(isLoadValues, true));
      fieldDB.setForceReloadValues(StringUtilities.stringToBoolean(xoField.getAttributeValue("FORCE_RELOADVALUES"), false));
	}
    
    // Must run after LOADVALUES is read, because initFieldParams checks isLoadValues; for kinds
    // outside the list above the flag keeps the object's own default.
    initFieldParams(xoField, fieldDB);
    
	  // This second pass reads VALUE_BLANK_LOV with the language suffix, so for CUSTOM and
	  // RADIOBUTTON it replaces the unsuffixed value set in the first pass.
	  if (fieldDB.getKind().equals(FieldKind.LIST_VAL) ||
	      fieldDB.getKind().equals(FieldKind.CUSTOM) ||
		  fieldDB.getKind().equals(FieldKind.RADIOBUTTON)) {
	    fieldDB.setValueBlankLOV(StringUtilities.getNString(xoField.getSuffixedAttributeValue("VALUE_BLANK_LOV", lang), ""));
	    fieldDB.setLabelBlankLOV(StringUtilities.getNString(xoField.getSuffixedAttributeValue("LABEL_BLANK_LOV", lang), " "));
		if (!fieldDB.getKind().equals(FieldKind.RADIOBUTTON))
			fieldDB.setDisplayLOVBlankItem(StringUtilities.stringToBoolean(xoField.getAttributeValue("DISPLAY_BLANK_ITEM"), true));
		else
			fieldDB.setDisplayLOVBlankItem(StringUtilities.stringToBoolean(xoField.getAttributeValue("DISPLAY_BLANK_ITEM"), false));
	    
	    // Lecture valeurs par défaut
	    if (fieldDB.getVValue() == null
	    || fieldDB.getVValue().size() == 0) {
		    // Static VAL children are used only when loading left the list null or empty; each
		    // becomes a LabelValueBean with a language-suffixed LABEL and a VALUE, so two VAL
		    // children give two entries in document order.
		    List<LabelValueBean> vValue = new ArrayList<LabelValueBean>();
	    	List<XmlObject> vVal = xoField.getChildren("VAL");
		    log.debug("<<< FieldHelper.initField[" + fieldDB.getID() + "] - loadListVal - count - : " + vVal.size());
			for (int iVal=0; iVal<vVal.size();iVal++) {
			  XmlObject xoChild =vVal.get(iVal);
				LabelValueBean lvb = new LabelValueBean(xoChild.getSuffixedAttributeValue("LABEL", lang), xoChild.getAttributeValue("VALUE"));
				vValue.add(lvb);
			}
		    fieldDB.setVValue(vValue);
	    }
	}
		
	// Each BUTTON_ACTION child becomes one ButtonAction, in document order, with its ID, ACTION,
	// language-suffixed LABEL and IMAGE_URL.
	List<ButtonAction> vBA = new ArrayList<ButtonAction>();
	List<XmlObject> vVal = new ArrayList<XmlObject>();
	vVal = xoField.getChildren("BUTTON_ACTION");
	for (int iVal=0; iVal<vVal.size();iVal++) {
	  XmlObject xoChild =vVal.get(iVal);
	  vBA.add(new ButtonAction(StringUtilities.getNString(xoChild.getAttributeValue("ID")),
			  			StringUtilities.getNString(xoChild.getAttributeValue("ACTION")),
			  			StringUtilities.getNString(xoChild.getSuffixedAttributeValue("LABEL", lang)),
						StringUtilities.getNString(xoChild.getAttributeValue("IMAGE_URL"))));
	}
	fieldDB.setVButtonAction(vBA);
	
	fieldDB.setJspPage(StringUtilities.getNString(xoField.getAttributeValue("JSP_PAGE")));
	fieldDB.setExportXml(StringUtilities.stringToBoolean(xoField.getAttributeValue("EXPORT_XML"), true));
	
	// Pairs are separated by ";" and split on "="; for example "a=1;b=2;c;d=x=y" stores a→1, b→2
	// and d→x, and skips c because it has no "=".
	String sCUSTOM_OBJECT_PARAMS = StringUtilities.getNString(xoField.getAttributeValue("CUSTOM_OBJECT_PARAMS"));
	if (!sCUSTOM_OBJECT_PARAMS.equals("")) {
		String[] partsCUSTOM_OBJECT_PARAMS = sCUSTOM_OBJECT_PARAMS.split(";");
		for (int k=0;k<partsCUSTOM_OBJECT_PARAMS.length;k++) {
			String[] partsParam = partsCUSTOM_OBJECT_PARAMS[k].split("=");
			if (partsParam.length > 1)
				fieldDB.putCustomObjectParams(partsParam[0], partsParam[1]);
		}
	}

	// Each RETRIEVE_FIELD child, and each FOREIGN_FIELD child below, is reduced to its ID_FIELD
	// and LIST_ID_FIELD pair, in document order.
	List<RetrieveField> vRetrieveField = new ArrayList<RetrieveField>();
	List<XmlObject> vXoRetrieveField = xoField.getChildren("RETRIEVE_FIELD");
	for (int iVal=0;iVal<vXoRetrieveField.size();iVal++) {
		XmlObject xoChild = vXoRetrieveField.get(iVal);
		vRetrieveField.add(new RetrieveField(
			xoChild.getAttributeValue("ID_FIELD"),
			xoChild.getAttributeValue("LIST_ID_FIELD")
		));
	}
	fieldDB.setVRetrieveField(vRetrieveField);

	List<ForeignField> vForeignField = new ArrayList<ForeignField>();
	List<XmlObject> vXoForeignField = xoField.getChildren("FOREIGN_FIELD");
	for (int iVal=0;iVal<vXoForeignField.size();iVal++) {
		XmlObject xoChild = vXoForeignField.get(iVal);
		vForeignField.add(new ForeignField(
			xoChild.getAttributeValue("ID_FIELD"),
			xoChild.getAttributeValue("LIST_ID_FIELD")
		));
	}
	fieldDB.setVForeignField(vForeignField);
	
	fieldDB.setForeignButtonLabel(StringUtilities.getNString(xoField.getChildValue("FOREIGN_BUTTON_LABEL")));
	fieldDB.setForeignIdList(StringUtilities.getNString(xoField.getChildValue("FOREIGN_ID_LIST")));
	fieldDB.setForeignList_whereClause(StringUtilities.getNString(xoField.getChildValue("FOREIGN_LIST_WHERE_CLAUSE")));
	// Where-clause parameters are built by a full recursive initField with an empty language, so
	// each nested field runs its own initFieldParams and may load its own values.
	List<XmlObject> vChildren = xoField.getChildren("FOREIGN_LIST_WHERE_CLAUSE_PARAM");		
    List<Field> vFieldParam = new ArrayList<Field>();
	for (int i=0; i< vChildren.size(); i++) {
		Field field = initField(vChildren.get(i));
		vFieldParam.add(field);
	}
	fieldDB.setVForeignList_whereClauseFields(vFieldParam);
	
	fieldDB.setForeignList_labelField(StringUtilities.getNString(xoField.getChildValue("FOREIGN_LIST_LABEL_FIELD")));
	fieldDB.setForeignReset(StringUtilities.stringToBoolean(xoField.getChildValue("FOREIGN_RESET"), false));
	fieldDB.setForeignListPopup(StringUtilities.stringToBoolean(xoField.getChildValue("FOREIGN_LIST_POPUP"), false));
	fieldDB.setForeignDirectAdd(StringUtilities.stringToBoolean(xoField.getChildValue("FOREIGN_DIRECT_ADD"), false));
	// The popup variant gets default names for its open and select callbacks, and
	// reloadRetrieveFields (default true) is set only when the foreign list is not a popup.
	if (fieldDB.isForeignListPopup()) {
	  fieldDB.setFctOpenForeignList(StringUtilities.getEString(xoField.getChildValue("FCT_OPEN_FOREIGN_LIST"), "openForeignList_LIST_POPUP"));
	  fieldDB.setFctCallbackSelectForeignList(StringUtilities.getEString(xoField.getChildValue("FCT_CALLBACK_SELECT_FOREIGN_LIST"), "selectItemFromForeignList_LIST_POPUP"));
	}
	else {
	  fieldDB.setReloadRetrieveFields(StringUtilities.stringToBoolean(xoField.getChildValue("FOREIGN_RELOAD_RETRIEVE_FIELDS"),true));
	}
	
	fieldDB.setKeepCompletePath_file(StringUtilities.stringToBoolean(xoField.getAttributeValue("KEEP_COMPLETE_PATH"), false));
	fieldDB.setFile_webappContextPath(StringUtilities.getNString(xoField.getAttributeValue("WEBAPP_CONTEXT_PATH")));
	fieldDB.setAvailableAsLink(StringUtilities.stringToBoolean(xoField.getAttributeValue("AVAILABLE_AS_LINK"), false));
	fieldDB.setPopup_height(StringUtilities.getNString(xoField.getAttributeValue("POPUP_HEIGHT")));
	fieldDB.setPopup_width(StringUtilities.getNString(xoField.getAttributeValue("POPUP_WIDTH")));
	fieldDB.setGroupByChecked(StringUtilities.stringToBoolean(xoField.getAttributeValue("GROUP_BY_CHECKED"), false));
	// initProperties runs last, after every setter above, and gets the same XML and language.
	fieldDB.initProperties(xoField, lang);
	return fieldDB;
	}
	
	
	/**
	 * Every F_PARAM child is built into a complete field by the one-argument initField, and the
	 * list is set even when it is empty; values are then loaded only when the load flag was set
	 * beforehand, and an empty list is stored otherwise.
	 */
	protected void initFieldParams(XmlObject xoField, FieldDB fieldDB) throws Exception{
		List<XmlObject> vChildren = xoField.getChildren("F_PARAM");
	    List<Field> vFieldParam = new ArrayList<Field>();
		if (vChildren.size() != 0) {
			log.debug("<<< FieldHelper.initField - fieldDB[" + fieldDB.getID() + "] is a parameterized LOV");
		}
		for (int i=0; i< vChildren.size(); i++) {
			Field field = initField(vChildren.get(i));
			vFieldParam.add(field);
		}
		fieldDB.setVFieldParam(vFieldParam);
	    
		if (fieldDB.isLoadValues())
	      fieldDB.setVValue(fieldDB.loadValues());
	    else
	      fieldDB.setVValue(new ArrayList());
	}

	/**
	 * Builds parameter fields only from the text of the F_PARAM children, as new Field(id, "")
	 * with nothing else read from XML, and sets vFieldParam only when at least one ID exists;
	 * values are then loaded or cleared as in initFieldParams.
	 */
	protected void initFieldParams_bak(XmlObject xoField, FieldDB fieldDB) {
	    List<String> vParamId = xoField.getChildValues("F_PARAM");
		if (vParamId.size() != 0) {
			log.debug("<<< FieldHelper.initField - fieldDB[" + fieldDB.getID() + "] is a parameterized LOV");
			log.debug("<<< FieldHelper.initField - Param id list = " + ListUtil.toString(vParamId));
			List<Field> vFieldParam = new ArrayList<Field>();
			for (int k=0; k< vParamId.size(); k++) {
				vFieldParam.add(new Field(
						(String)vParamId.get(k),""));
			}
			fieldDB.setVFieldParam(vFieldParam);
		}
	    
		log.debug("<<< FieldHelper.initField - fieldDB[" + fieldDB.getID() + "].loadValues()");
		if (fieldDB.isLoadValues())
	      fieldDB.setVValue(fieldDB.loadValues());
	    else
	      fieldDB.setVValue(new ArrayList()); 
	}


    
	// Hook for subclasses; returns the value unchanged by default
	public String replaceValue (String startValue, String value, String cntxt) {
      return value;
    }
    
    /**
     * Returns the request given to the constructor or setter, or null if none was given.
     */
    public HttpServletRequest getRequest() {
        return request;
    }
    
    public void setRequest(HttpServletRequest request) {
        this.request = request;
    }
}
