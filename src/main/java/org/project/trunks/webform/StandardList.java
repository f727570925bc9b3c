/*
 * Builds a data list web form from an XML definition, taking its settings either from its own
 * attributes or from a parent definition named in EXTENDS. It fills a table of rows from the
 * database and offers paging, sorting, searching, grouping, sums and export to reports and XML.
 * initList sets everything up and applies the default search values; search rebuilds the WHERE
 * clauses and bound parameters from the request before fillTable runs the query through
 * WebFormDBManager. The clause strings and parameter lists are shared state whose order must match
 * the query's placeholders, and getAllFieldParameters assembles them in that order. Picking a row
 * copies values back into an opener Form or EditList, loads detail tabs in a master list, or
 * inserts the selected rows into the opener in one transaction.
 */
package org.project.trunks.webform;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.data.ForeignField;
import org.project.trunks.data.GroupField;
import org.project.trunks.data.RetrieveField;
import org.project.trunks.data.SearchField;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.exceptions.MessageUserException;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.Footer;
import org.project.trunks.generation.GenXml;
import org.project.trunks.generation.Report;
import org.project.trunks.report.GenericListReport;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.action.DetailServlet;
import org.project.trunks.webform.action.InitServlet;
import org.project.trunks.xml.XmlObject;

/**
 * Most request-facing methods (initList, search, loadFromDB, chooseVisibleFields,
 * changeGroupByClause) catch their exceptions and put the message in errorMessage instead of
 * throwing, so callers and pages must check errorMessage afterwards. selectItem, selectMasterItem
 * and addSelected rethrow instead.
 */
public class StandardList extends WebForm implements IGeneralDataList {
  /**
   * Static, so one logger is shared by every list instance.
   */
  private static Log log = LogFactory.getLog(StandardList.class);

  /**
   * Holds the base row describing the columns plus the loaded rows. initList first gives it an
   * empty field array and then rebuilds it from vColumn once the fields are known.
   */
  protected TTable tTable;

  /** Indicates if Paging is included in the list. */
  protected boolean hasPaging;

  /**
   * Whether the user may change the page size. The offered sizes come from nrPageResizer, and
   * changePageSize stores the chosen size.
   */
  protected boolean hasPageResizer;

  /** Indicates the Page Size to be displayed. */
  protected int pageSize;

  /** Indicates the current page number displayed. (Default value is 0) */
  protected int currentPageIndex;

  /** Contains the sort expression so that we know which column to sort. (Default value null) */
  protected String sortExpression;

  /** Indicates whether the data is sorted in an ascending order (true) or descending order (false). */
  protected boolean ascending = true;

  /** Indicates whether the List has Add Labels. */
  protected boolean bAddLabels = true;

  /** Number of lines of the Add Labels. */
  protected int nbLineAddLabels = 1;

  /** Indicates whether the List has Add Memory. */
  protected boolean bAddMemory = false;

  /** Indicates whether the List has Add Footer. */
  protected boolean bAddFooter = false;

  /** Indicates whether the List has a Card. */
  protected boolean bCard = false;

  /** Indicates whether the List has a Card in Popup. */
  protected boolean bCardPopup = false;

  /** Indicates whether the List has a Add in Popup. */
  protected boolean bAddPopup = false;

  /** Indicates whether the List has a New in Popup. */
  protected boolean bNewPopup = false;

  /** Indicates whether the List has a Edit in Popup. */
  protected boolean bEditPopup = false;

  /** Add Footer Form ID. */
  protected String idForm;

  /** Card Form ID. */
  protected String idCForm;

  /** Card ID. */
  protected String idCard;

  /** Add Footer Form Jsp Add Page. */
  protected String jspAddFooter;

  /** Add Page Jsp in Popup. */
  protected String jspAddPopup;

  /** Indicates whether the List is sortable. */
  protected boolean bSortable = true;

  /** Indicates whether the List makes the sorting in the DB. */
  protected boolean bDBSort = true;

  /** Indicates whether the List' Add Footer is out of the List. */
  protected boolean bAddFooterOut = true;

  /** Indicates whether the List' Add Footer is in the List's table. */
  protected boolean bAddFooterInTable = false;

  /** Indicates whether the List' Header is out of the List. */
  protected boolean bHeaderOut = true;

  /** Indicates whether the List has a Header. */
  protected boolean bHasHeader = true;

  /** Contains the Xml Objects of SUMs for each Fields. */
  protected List vXoSUM = new ArrayList();

  /** Indicates if Sum is in the List. */
  protected boolean bSumOut = true;

  /** Contains the value of the SUMs for each Fields. */
  protected Hashtable hsSumByField = new Hashtable();

  /** Start the loading of the List on startup. */
  protected boolean startLoading = true;

  /** Indicates whether a record can be selected by clicking on the line. */
  protected boolean bItemSelection = false;

  /** Indicates whether it is a Master List (Update Details). */
  boolean bMasterList;

  /**
   * Popup dimensions are kept as the raw attribute strings and are blank when not configured. An
   * extending list uses its parent's values when its own attribute is absent.
   */
  protected String popup_width;

  protected String popup_height;

  /** List choose visable fields. */
  protected boolean hasChooseVisibleFields;

  /**
   * Subset of vColumn that the user may show or hide. initList fills it with the visible columns
   * of the display kinds it checks, and chooseVisibleFields sets each one's visibility from the
   * request checkboxes.
   */
  protected List vChooseVisibleFields;

  /**
   * Number of columns used to lay out the choose-visible-fields checkboxes. It defaults to 5 and
   * is changed only through its setter.
   */
  protected int nbColChooseVisibleFields = 5;

  /** Has search done. */
  protected boolean bhasSearchDone = false;

  /**
   * RETRIEVE_ALL attribute, false by default. An extending list inherits the parent's value, and
   * makeCopy carries it over.
   */
  protected boolean bRetrieveAll;

  /**
   * When this list is the EditList opener of a pick list, a value picked into this field with no
   * target row inserts the add row at once (see selectItem). addSelected reads the opener's value
   * to find the field to fill.
   */
  protected String idField_forForeign_add;

  /**
   * ROW_NUMBER attribute, true by default.
   */
  protected boolean hasRowNumber;

  protected String addFooterLegend;

  /**
   * When true on a master list that has rows, postTreatment selects row 0 so the details show the
   * first record without a click.
   */
  protected boolean ynSelectFirstMaster;

  /**
   * Index into the loaded rows of the selected row, or -1 for none. paging and changePageSize
   * reset it to -1, and getSelectedTRow range-checks it before use.
   */
  protected int selectedIndex = -1;

  /**
   * ADD_FOOTER_FIELDSET attribute, true by default in a list without EXTENDS. An extending list
   * inherits the parent's value.
   */
  protected boolean bAddFooterFieldSet;

  /**
   * MESSAGE_ID_FIELD attribute, blank when absent.
   */
  protected String idField_forMessage;

  protected TRow rowSelected;

  protected int rowSelectedIndex;

  /**
   * Page sizes offered by the resizer, parsed from NR_PAGE_RESIZER by splitting on semicolons. The
   * array stays empty when the attribute is absent or "-".
   */
  protected String[] nrPageResizer = new String[] {};

  protected TRow rowWhichHasJustBeenSaved;

  /**
   * Grouping fields in level order, one GroupField per GROUP_BY_FIELD child. buildGroupByClause
   * walks this list to build the SQL GROUP BY.
   */
  protected List vGroupField;

  /**
   * The same GroupField objects keyed by field ID. In an extending list the parent's entries are
   * merged in, and this list's entries win for the same ID.
   */
  protected Hashtable hsDefaultGroupField;

  /**
   * MASTER_FIELD_ID child value, blank when absent. An extending list falls back to the parent's
   * value.
   */
  protected String masterFieldId;

  /**
   * Overrides a method of Object. All fields are set to null to free memory, then the superclass's finalize method is
   * called.
   */
  @Override
  public void finalize() throws Throwable {
    tTable = null;
    sortExpression = null;
    idForm = null;
    idCForm = null;
    idCard = null;
    popup_width = null;
    popup_height = null;
    jspAddPopup = null;
    jspAddFooter = null;
    addFooterLegend = null;
    vXoSUM = null;
    hsSumByField = null;
    rowSelected = null;
    idField_forMessage = null;
    vChooseVisibleFields = null;
    idField_forForeign_add = null;
    nrPageResizer = null;
    rowWhichHasJustBeenSaved = null;
    vGroupField = null;
    hsDefaultGroupField = null;
    super.finalize();
  }
  /** Startup List Constructor. */
  public StandardList() {
  }

  /**
   * Identifies this web form as a list. Subclasses can override it to report another type.
   */
  public String getType()
  {
    return "LIST";
  }

  /**
   * Builds and initialises the list in one step. Failures inside initList are not thrown; they are
   * left in errorMessage.
   */
  public StandardList(XmlObject xo, HttpServletRequest request) {
    this();
    initList(xo, request);
  }

  /** Initialize Variables. */
  public void initList(XmlObject xo, HttpServletRequest request) {
    try {
      // Resets the error and every search clause and parameter list, so an object that is
      // initialised again starts from an empty search.
      errorMessage = "";
      vSearchFieldParam = new ArrayList();
      vInnerSearchFieldParam = new ArrayList();
      searchFieldWhereClause = "";
      innerSearchFieldWhereClause = "";
      // A table with no fields is set up first so the initialisation below works on a non-null
      // table. It is replaced once vColumn has been filled.
      tTable = new TTable(xo.getID(), new Field[] {});
      currentPageIndex = 0;

      vGroupField = new ArrayList();
      hsDefaultGroupField = new Hashtable();
      
      // Shared WebForm initialisation from the XML definition runs before the list-specific
      // properties. Those properties fall back to the ID when a form ID is blank.
      init(xo, new WebFieldHelper(this, request));

      // A non-blank EXTENDS names a parent definition whose properties and fields are inherited
      // and then overridden. Without EXTENDS, everything is read from this XML object.
      String sExtends = StringUtilities.getNString(xo.getAttributeValue("EXTENDS"));
      if (sExtends.equals("")) {
        // --- initialize All: Properties AND Fields
        initListPropertiesAndFields(xo, request);
      } else {
        // --- initialize All from the extended list
        initExtendedList(xo, sExtends, request);
      }
      // anyway !
      tTable = new TTable(ID, Field.listToArray(vColumn));
      // The user's language goes to the database manager. Without a session, an empty language is
      // used.
      IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
      String user_code_lang;
      if (userSession == null) {
        user_code_lang = "";
      } else {
        user_code_lang = userSession.getLanguage();
      }
      // This manager is used only to build the default search clauses below; initSearch creates
      // its own for each request.
      WebFormDBManager dbm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
      int i = 0;
      // Applies each search field's default value as if it had been submitted, so the first load
      // already carries the default filter. No RequestManager is passed here, so operator, null,
      // between and checkbox choices are not read from the request.
      for (i = 0; i < rowSearchField.getFields().length; i++) {
        SearchField field = (SearchField) rowSearchField.getFields()[i];
        StringBuffer sbsf = new StringBuffer();
        // A group head (IS_SF_GROUP) collects the fields whose SF_GROUP equals its ID and ORs
        // their conditions inside one parenthesised AND term. Only members returning 1, which are
        // custom checkbox expressions, are counted. Example: members A and B both checked give "
        // AND ( A OR B ) ".
        if (StringUtilities.stringToBoolean((String) field.getHsCustomObjectParams().get("IS_SF_GROUP"))) {
          // debut groupe
          int cptSF_GROUP = 0;
          int typeSF_GROUP = -1;
          for (int k = 0; k < rowSearchField.getFields().length; k++) {
            SearchField grField = (SearchField) rowSearchField.getFields()[k];
            if (StringUtilities.getNString((String) grField.getHsCustomObjectParams().get("SF_GROUP")).equals(
                field.getID())) {
              StringBuffer sb = new StringBuffer();
              // The default value first goes through the session's substitution of
              // DEFAULT_SEARCH_VALUE, and the result is treated as the submitted value.
              String val = new WebFieldHelper(userSession).replaceValue(grField.getDefaultSearchValue(), grField
                  .getDefaultSearchValue(), "DEFAULT_SEARCH_VALUE");
              // With isGroupSearchField true, a member writes its expression into sb rather than
              // into the shared clause, so the group can join members with OR.
              int rc = treatSearchFieldParam(grField, val, null, dbm, true, sb);
              if (rc == 1 && !sb.toString().equals("")) {
                // WHERE OK
                cptSF_GROUP++;
                if (cptSF_GROUP == 1) {
                  typeSF_GROUP = rc;
                  addInnerSearchFieldWhereClause(new StringBuffer().append(" AND ( ").append(sb.toString())
                      .toString());
                } else {
                  addInnerSearchFieldWhereClause(new StringBuffer().append(" OR ").append(sb.toString())
                      .toString());
                }
              } // where ok
            } // group attribut ok
          } // int k
          // The closing parenthesis is added only when the opening " AND ( " was added, which
          // happens once at least one member contributed.
          if (cptSF_GROUP > 0 && typeSF_GROUP == 1) {
            addInnerSearchFieldWhereClause(" ) ");
          }
        } // IS_SF_GROUP
        else {
          // Fields without a name only keep their value. Group members reach treatSearchFieldParam
          // here too but return -1 at once, because only their group head treats them.
          if (field.getName() != null) {
            String val = new WebFieldHelper(userSession).replaceValue(field.getDefaultSearchValue(), field
                .getDefaultSearchValue(), "DEFAULT_SEARCH_VALUE");

            treatSearchFieldParam(field, val, null, dbm, false, sbsf);
          }
        }
      } // for i

      for (i = 0; i < rowSearchField.getFields().length; i++) {
        SearchField field = (SearchField) rowSearchField.getFields()[i];
        // Values of fields flagged PUT_SESSION are published into the session's custom params
        // under "#<field ID>#". This initial pass stores only non-empty defaults, while initSearch
        // stores every value, including empty ones.
        if (StringUtilities.stringToBoolean((String) field.getCustomObjectParams("PUT_SESSION"))
            && !field.getValue().equals("")) {
          userSession.getHsCustomParams().put(new StringBuffer().append("#").append(field.getID()).append("#")
              .toString(), field.getValue());
        }
      }

      // The parameters of inner-clause (custom expression) conditions come first, followed by the
      // ordinary search parameters. The merged list becomes vSearchFieldParam, which
      // getAllFieldParameters places after the field and supplementary parameters.
      vInnerSearchFieldParam.addAll(vSearchFieldParam);
      vSearchFieldParam = vInnerSearchFieldParam;

      // Fields which the user may choose to display (hasChooseVisibleFields)
      vChooseVisibleFields = new ArrayList();
      // Only visible columns of the listed display kinds are offered for user choice. Columns of
      // other kinds, such as buttons, keep their configured visibility.
      for (int k = 0; k < vColumn.size(); k++) {
        Field fieldC = (Field) vColumn.get(k);
        if (fieldC.isVisible() && (fieldC.getKind().equals(FieldKind.LABEL) || fieldC.getKind().equals(FieldKind.TEXTFIELD)
            || fieldC.getKind().equals(FieldKind.TEXTAREA) || fieldC.getKind().equals(FieldKind.SELECT)
            || fieldC.getKind().equals(FieldKind.PICK_UP) || fieldC.getKind().equals(FieldKind.MS_PICK_UP) 
            || fieldC.getKind().equals(FieldKind.LIST_VAL) || fieldC.getKind().equals(FieldKind.PASSWORD)
        	|| fieldC.getKind().equals(FieldKind.CHECKBOX) || fieldC.getKind().equals(FieldKind.PASSWORD))) {
          vChooseVisibleFields.add(fieldC);
        }
      }
      // Lecture du nombre de page du cookie
      RequestManager rm = new RequestManager(request);
      // A page size saved in a cookie is restored only when the global KEEP.STATE.PAGE_RESIZER
      // property is true (default false) and the per-list property is not false (default true).
      // changePageSize writes the cookie under the same name.
      if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty("KEEP.STATE.PAGE_RESIZER"), false)
          && StringUtilities.stringToBoolean(ApplicationProperties.getProperty(this.ID + ".KEEP.STATE.PAGE_RESIZER"),
              true)) {
        String cookieName = ApplicationProperties.getProperty("CODE_PROJET") + "." + this.ID + ".STATE.PAGE_RESIZER";
        Cookie cookie = rm.getCookie(cookieName);
        if (cookie != null) {
          String value = cookie.getValue();
          try {
            // A non-numeric cookie value is logged, and the configured page size is kept.
            i = Integer.parseInt(value);
            this.pageSize = i;
          } catch (Throwable e) {
            log.error(" StandardList.initList - EXCEPTION[retrieve cookie '" + cookieName + "'] : '"
                + e.getMessage() + "'");
          }
        }
      }
      // The GROUP BY clause is built only now because buildGroupByClause looks the group fields up
      // in the rebuilt base row.
      groupByClause = buildGroupByClause();
      // Subclass hook, run last, once the table, search clauses and grouping are in place.
      postInitWebForm(request);
    } catch (MessageUserException e) {
      // A MessageUserException supplies a message translated for the request's user. Any other
      // failure stores its raw message.
      String msg = e.getUserMesssage(request);
      log.error(" StandardList.initList - MESSAGE USER EXCEPTION : '" + msg + "'");
      errorMessage = msg;
    } catch (Exception e) {
      log.error(" StandardList.initList - EXCEPTION : '" + e.getMessage() + "'", e);
      errorMessage = e.getMessage();
    }
  }

  /**
   * Initialize the List Properties.
   * 
   * @param xo Object initializing values
   * @param request HTTP Request
   * @throws Exception
   */
  public void initListPropertiesAndFields(XmlObject xo, HttpServletRequest request) throws Exception {
    // Page Size
    String sPageSize = (String) xo.getAttributeValue("PAGE_SIZE");
    // A missing or non-numeric PAGE_SIZE turns paging off with a size of 0. For example, "20"
    // enables paging at 20 rows per page.
    try {
      pageSize = Integer.parseInt(sPageSize);
      hasPaging = true;
    } catch (Exception e) {
      hasPaging = false;
      pageSize = 0;
    }
    // has Page Resizer
    hasPageResizer = StringUtilities.stringToBoolean((String) xo.getAttributeValue("PAGE_RESIZER"), false);
    // For example, "5;10;50" yields the choices 5, 10 and 50, while "-" leaves the default empty
    // array.
    String sNR_PAGE_RESIZER = StringUtilities.getNString((String) xo.getAttributeValue("NR_PAGE_RESIZER"));
    if (!sNR_PAGE_RESIZER.equals("")) {
      try {
        if (!sNR_PAGE_RESIZER.equals("-")) {
          nrPageResizer = sNR_PAGE_RESIZER.split(";");
        }
      } catch (Throwable e) {
      }
    }
    // start on request
    startLoading = StringUtilities.stringToBoolean((String) xo.getAttributeValue("START_LOADING"), true);
    // has Row Number
    hasRowNumber = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ROW_NUMBER"), true);
    // Add Footer ID Form
    idForm = StringUtilities.getNString((String) xo.getAttributeValue("ID_FORM"));
    // Blank form IDs fall back to this list's own ID, both here and for the card form below.
    if (idForm.trim().equals("")) {
      idForm = ID;
    }
    // Card Form
    idCForm = StringUtilities.getNString((String) xo.getAttributeValue("ID_CFORM"));
    if (idCForm.trim().equals("")) {
      idCForm = ID;
    }
    // Card
    idCard = StringUtilities.getNString((String) xo.getAttributeValue("ID_CARD"));
    bCard = StringUtilities.stringToBoolean((String) xo.getAttributeValue("CARD"), false);
    bCardPopup = StringUtilities.stringToBoolean((String) xo.getAttributeValue("CARD_POPUP"), false);
    bSortable = StringUtilities.stringToBoolean((String) xo.getAttributeValue("SORTABLE"), true);
    // DB_SORT defaults to false here even though the field starts as true, so a list read from XML
    // sorts in memory unless DB_SORT is set.
    bDBSort = StringUtilities.stringToBoolean((String) xo.getAttributeValue("DB_SORT"), false);
    bItemSelection = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ITEM_SELECTION"), false);
    // New
    bNew = StringUtilities.stringToBoolean((String) xo.getAttributeValue("NEW"), false);
    bNewPopup = StringUtilities.stringToBoolean((String) xo.getAttributeValue("NEW_POPUP"), false);
    // Add
    bAddPopup = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_POPUP"), false);
    // The popup add page defaults to popupAddListItem.jsp.
    jspAddPopup = StringUtilities.getEString((String) xo.getAttributeValue("ADD_POPUP_JSP"), "popupAddListItem.jsp");
    popup_width = StringUtilities.getNString((String) xo.getAttributeValue("POPUP_WIDTH"));
    popup_height = StringUtilities.getNString((String) xo.getAttributeValue("POPUP_HEIGHT"));
    // Save
    bSave = StringUtilities.stringToBoolean((String) xo.getAttributeValue("SAVE"), true);
    // Edition
    bEdit = StringUtilities.stringToBoolean((String) xo.getAttributeValue("EDIT"), false);
    bEditPopup = StringUtilities.stringToBoolean((String) xo.getAttributeValue("EDIT_POPUP"), false);
    // Suppression
    bDelete = StringUtilities.stringToBoolean((String) xo.getAttributeValue("DELETE"), false);
    // Search
    bSearch = StringUtilities.stringToBoolean((String) xo.getAttributeValue("SEARCH"), false);
    // Reports
    String defaultReports = StringUtilities.getEString(ApplicationProperties.getProperty("LIST_REPORT"), "PDF");
    // Report formats come from the list's REPORT attribute, then the LIST_REPORT application
    // property, then PDF.
    reports = StringUtilities.getEString((String) xo.getAttributeValue("REPORT"), defaultReports);
    // Add Memory
    bAddMemory = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_MEMORY"), false);
    // Add Footer
    bAddFooter = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_FOOTER"), false);
    bAddFooterInTable = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_FOOTER_IN_TABLE"), false);
    // ADD_FOOTER_OUT defaults to false here, replacing the field's initial true.
    bAddFooterOut = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_FOOTER_OUT"), false);
    // Add Footer Fieldset
    bAddFooterFieldSet = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_FOOTER_FIELDSET"), true);
    // Jsp Footer
    jspAddFooter = StringUtilities.getNString((String) xo.getAttributeValue("ADD_JSP"));

    // Adds labels to initialize Add Footer
    bAddLabels = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_LABELS"), true);
    try {
      // NB_LINE_ADD_LABELS is parsed only when present. A non-numeric value is logged, and the
      // default of one line is kept.
      if (xo.getAttributeValue("NB_LINE_ADD_LABELS") != null) {
        this.nbLineAddLabels = Integer.parseInt((String) xo.getAttributeValue("NB_LINE_ADD_LABELS"));
      }
    } catch (Throwable e) {
      log.error("StandardList.initListPropertiesAndFields - NB_LINE_ADD_LABELS - Exception : '" + e.getMessage()
          + "'");
    }
    // Add Footer Legend
    addFooterLegend = StringUtilities.getNString((String) xo.getAttributeValue("ADD_FOOTER_LEGEND"));
    // Header out
    bHeaderOut = StringUtilities.stringToBoolean((String) xo.getAttributeValue("HEADER_OUT"), !hasPaging());
    // has Header in List
    bHasHeader = StringUtilities.stringToBoolean((String) xo.getAttributeValue("HEADER"), true);
    // FK field for add with chooseForMessages form
    idField_forMessage = StringUtilities.getNString((String) xo.getAttributeValue("MESSAGE_ID_FIELD"));
    idField_forForeign_add = StringUtilities.getNString((String) xo.getAttributeValue("FOREIGN_ADD_ID_FIELD"));
    ynSelectFirstMaster = StringUtilities.stringToBoolean((String) xo.getAttributeValue("YN_SELECT_FIRST_MASTER"),
        false);

    // Sum Fields
    vXoSUM = xo.getChildren("SUM");
    // SUM for the entire List
    bSumOut = StringUtilities.stringToBoolean((String) xo.getAttributeValue("SUM_OUT"), true);
    // nombre de colonnes pour displaySearchPanel.jsp
    try {
      // A blank NB_COL_CRITERIA keeps the current nbColumnCriteria, and a non-numeric value sets
      // it to 2. FIXED_SIZE_CRITERIA below follows the same pattern with -1.
      String sNB_COL_CRITERIA = StringUtilities.getNString((String) xo.getAttributeValue("NB_COL_CRITERIA"));
      if (!sNB_COL_CRITERIA.equals("")) {
        nbColumnCriteria = Integer.parseInt(sNB_COL_CRITERIA);
      }
    } catch (Exception e) {
      nbColumnCriteria = 2;
    }
    try {
      String sFIXED_SIZE_CRITERIA = StringUtilities.getNString((String) xo.getAttributeValue("FIXED_SIZE_CRITERIA"));
      if (!sFIXED_SIZE_CRITERIA.equals("")) {
        fixedSizeCriteria = Integer.parseInt(sFIXED_SIZE_CRITERIA);
      }
    } catch (Exception e) {
      fixedSizeCriteria = -1;
    }
    // The JSP page and the custom fragments come from child elements rather than attributes, and
    // they are blank when absent.
    jspPage = StringUtilities.getNString(xo.getChildValue("JSP_PAGE"));
    jspCustomButtons = StringUtilities.getNString(xo.getChildValue("JSP_CUSTOM_BUTTONS"));
    jspCustomButtonsOnRight = StringUtilities.getNString((String) xo.getChildValue("JSP_CUSTOM_BUTTONS_R"));
    jspCustomHiddenVariables = StringUtilities.getNString(xo.getChildValue("JSP_CUSTOM_HIDDEN_VARIABLES"));
    jspCustomContext = StringUtilities.getNString(xo.getChildValue("JSP_CUSTOM_CONTEXT"));
    // FIELDS
    initFields(xo, request, StringUtilities.getEString(this.ID_start, this.ID));

    // Read after initFields, so the field setup sees this list's previous master-list flag.
    this.bMasterList = StringUtilities.stringToBoolean((String) xo.getAttributeValue("MASTER_LIST"), false);

    hasChooseVisibleFields = StringUtilities.stringToBoolean((String) xo
        .getAttributeValue("HAS_CHOOSE_VISIBLE_FIELDS"), false);
    bRetrieveAll = StringUtilities.stringToBoolean((String) xo.getAttributeValue("RETRIEVE_ALL"), false);

    this.masterFieldId = StringUtilities.getNString(xo.getChildValue("MASTER_FIELD_ID"));

    //Contient les champ pour la relevee par rupture
    List vXOGroupByField = (List) xo.getChildren("GROUP_BY_FIELD");
    // Each GROUP_BY_FIELD child must name a column in vColumn; an unknown ID sets errorMessage and
    // removes that child from the list. A valid child becomes a GroupField tied to the column's
    // linked PK field. Its defaults are OPEN false, HAS_CHECKBOX false, and true for both icons
    // and JAVA_MODE.
    String aGroupByFieldId = null;
    for (int i = 0; i < vXOGroupByField.size(); i++) {
      XmlObject xoField = (XmlObject) vXOGroupByField.get(i);
      aGroupByFieldId = xoField.getID();
      FieldDB baseField = (FieldDB) ListUtil.findObjectIn(vColumn, aGroupByFieldId);
      if (baseField == null) {
        errorMessage = "StandardList - La rupture [" + aGroupByFieldId + "] ne correspond a aucun champ";        
        vXOGroupByField.remove(i);
      } else {
        GroupField gp = new GroupField(aGroupByFieldId, StringUtilities.stringToBoolean((String) xoField
            .getAttributeValue("OPEN"), false), StringUtilities.stringToBoolean((String) xoField
            .getAttributeValue("HAS_CHECKBOX"), false), StringUtilities.stringToBoolean((String) xoField
            .getAttributeValue("HAS_NODE_ICON"), true), StringUtilities.stringToBoolean((String) xoField
            .getAttributeValue("HAS_FOLDER_ICON"), true));
        gp.setIconUrlOpen(StringUtilities.getNString((String) xoField.getAttributeValue("ICON_URL_OPEN")));
        gp.setIconUrlClosed(StringUtilities.getNString((String) xoField.getAttributeValue("ICON_URL_CLOSED")));
        gp.setJavaMode(StringUtilities.stringToBoolean((String) xoField.getAttributeValue("JAVA_MODE"), true));
        gp.setRefFieldID(baseField.getPkField_linked());
        vGroupField.add(gp);

        this.hsDefaultGroupField.put(aGroupByFieldId, gp);
        // A grouping column is marked as currently sorted, in the group's SORT_ASCENDING direction
        // (ascending by default).
        baseField.setCurrentlySorted(true);
        baseField.setSortAscending(StringUtilities.stringToBoolean((String) xoField.getAttributeValue("SORT_ASCENDING"),
            true));
      }
    }

    // The remaining WebForm properties are read last, after the fields exist.
    initOtherProperties(xo, request);
  }

  /**
   * Initialize Extended List Properties
   * 
   * @param xo Object initializing values
   * @param sExtends List extended
   * @param request HTTP Request
   * @throws Exception
   */
  public void initExtendedList(XmlObject xo, String sExtends, HttpServletRequest request) throws Exception {
    // A list that names itself in EXTENDS is rejected with an exception.
    if (this.ID.equals(sExtends)) {
      throw new Exception("L'objet ne peut pas heriter de lui-meme (" + this.ID + " extends [" + sExtends + "] )");
    }
    StringUtilities stringUtilities = new StringUtilities();
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    // Instanciation de la liste mere....
    XmlObject xoParentList;
    // A Detail inherits from a definition found among the detail definitions; any other list uses
    // the list definitions. An unknown name raises an exception.
    if (this instanceof Detail) {
      xoParentList = (XmlObject) WebFormManager.getDetailXmlObject(sExtends, request);
      if (xoParentList == null) {
        throw new Exception("L'objet ['" + sExtends + "'] n'est pas defini dans detail.xml (" + this.ID + " extends ["
            + sExtends + "] )");
      }
    } else {
      xoParentList = (XmlObject) WebFormManager.getListXmlObject(sExtends, request);
      if (xoParentList == null) {
        throw new Exception("L'objet ['" + sExtends + "'] n'est pas defini dans list.xml (" + this.ID + " extends ["
            + sExtends + "] )");
      }
    }
    // The parent is created through getListObject, so a subclass can supply its parent's type.
    // ID_start records the first list of the inheritance chain and is handed up, so every ancestor
    // initialises its fields under that ID. ID_child and ID_extended link parent and child.
    StandardList parentList = this.getListObject();
    if (this.ID_start == null) {
      this.ID_start = this.ID;
    }
    parentList.setID_start(this.ID_start);
    parentList.setID_child(this.ID);
    this.setID_extended(sExtends);
    // Initialising the parent runs initList on its definition, which follows any further EXTENDS.
    // A chain A extends B extends C is therefore resolved from C downwards.
    parentList.initList(xoParentList, request);

    // This list's own WebForm properties are read before the parent's state is copied over.
    this.initOtherProperties(xo, request);

    // Copies the inherited WebForm state from the parent. The parent's search fields then replace
    // this list's own.
    initFromExtendingWebForm(xo, parentList, userSession);
    rowSearchField.setFields(parentList.getRowSearchField().getFields());
    // Page Size
    String sPageSize = (String) xo.getAttributeValue("PAGE_SIZE");
    // Every property below follows the same rule: this list's attribute wins when present,
    // otherwise the parent's value is used. For PAGE_SIZE, a missing or non-numeric value takes
    // both the paging flag and the size from the parent.
    try {
      pageSize = Integer.parseInt(sPageSize);
      hasPaging = true;
    } catch (Exception e) {
      hasPaging = parentList.hasPaging();
      pageSize = parentList.getPageSize();
    }
    // has Page Resizer
    hasPageResizer = StringUtilities.stringToBoolean((String) xo.getAttributeValue("PAGE_RESIZER"), parentList
        .hasPageResizer());
    // A blank NR_PAGE_RESIZER inherits the parent's choices, while "-" keeps this list's current,
    // empty array.
    String sNR_PAGE_RESIZER = StringUtilities.getNString((String) xo.getAttributeValue("NR_PAGE_RESIZER"));
    if (!sNR_PAGE_RESIZER.equals("")) {
      try {
        if (!sNR_PAGE_RESIZER.equals("-")) {
          nrPageResizer = sNR_PAGE_RESIZER.split(";");
        }
      } catch (Throwable e) {
        nrPageResizer = parentList.getNrPageResizer();
      }
    } else {
      nrPageResizer = parentList.getNrPageResizer();
    }
    // start on request ?
    startLoading = StringUtilities.stringToBoolean((String) xo.getAttributeValue("START_LOADING"), parentList
        .isStartLoading());
    // has Row Number
    hasRowNumber = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ROW_NUMBER"), parentList
        .hasRowNumber());
    // Add Footer ForParentlist
    idForm = StringUtilities.getNString((String) xo.getAttributeValue("ID_FORM"), parentList.getIdForm());
    // A form ID that is still blank after inheritance falls back to this list's own ID.
    if (idForm.trim().equals("")) {
      idForm = ID;
    }
    // Card Form
    idCForm = StringUtilities.getNString((String) xo.getAttributeValue("ID_CFORM"), parentList.getIdCForm());
    if (idCForm.trim().equals("")) {
      idCForm = ID;
    }
    // idCard
    idCard = StringUtilities.getNString((String) xo.getAttributeValue("ID_CARD"), parentList.getIdCard());
    bCard = StringUtilities.stringToBoolean((String) xo.getAttributeValue("CARD"), parentList.hasCard());
    bCardPopup = StringUtilities.stringToBoolean((String) xo.getAttributeValue("CARD_POPUP"), parentList
        .hasCardPopup());
    bSortable = StringUtilities.stringToBoolean((String) xo.getAttributeValue("SORTABLE"), parentList.isSortable());
    bDBSort = StringUtilities.stringToBoolean((String) xo.getAttributeValue("DB_SORT"), parentList.isDBSort());
    bItemSelection = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ITEM_SELECTION"), parentList
        .hasItemSelection());
    // bNew ++
    bNewPopup = StringUtilities.stringToBoolean((String) xo.getAttributeValue("NEW_POPUP"), parentList.hasNewPopup());
    // Add ++
    bAddPopup = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_POPUP"), parentList.hasAddPopup());
    popup_width = StringUtilities
        .getNString((String) xo.getAttributeValue("POPUP_WIDTH"), parentList.getPopup_width());
    popup_height = StringUtilities.getNString((String) xo.getAttributeValue("POPUP_HEIGHT"), parentList
        .getPopup_height());
    jspAddPopup = StringUtilities.getEString((String) xo.getAttributeValue("ADD_POPUP_JSP"), parentList
        .getJspAddPopup());
    // Save ++
    bSave = StringUtilities.stringToBoolean((String) xo.getAttributeValue("SAVE"), parentList.hasSave());
    // Edit ++
    bEdit = StringUtilities.stringToBoolean((String) xo.getAttributeValue("EDIT"), parentList.hasEdit());
    bEditPopup = StringUtilities.stringToBoolean((String) xo.getAttributeValue("EDIT_POPUP"), parentList
        .hasEditPopup());
    // Search
    bSearch = StringUtilities.stringToBoolean((String) xo.getAttributeValue("SEARCH"), parentList.hasSearch());
    // Add Memory
    bAddMemory = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_MEMORY"), parentList.hasAddMemory());
    // Add Footer
    bAddFooter = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_FOOTER"), parentList.hasAddFooter());
    // Add Footer Out
    bAddFooterOut = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_FOOTER_OUT"), parentList
        .hasAddFooterOut());
    // Add Footer FieldSet
    bAddFooterFieldSet = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_FOOTER_FIELDSET"),
        parentList.hasAddFooterFieldSet());
    // Jsp Footer
    jspAddFooter = StringUtilities.getEString((String) xo.getAttributeValue("ADD_JSP"), parentList.getJspAddFooter());
    // Add Footer Legend
    addFooterLegend = StringUtilities.getEString((String) xo.getAttributeValue("ADD_FOOTER_LEGEND"), parentList
        .getAddFooterLegend());
    // Adds labels to initialize Add Footer
    bAddLabels = StringUtilities.stringToBoolean((String) xo.getAttributeValue("ADD_LABELS"), parentList
        .hasAddLabels());
    try {
      // The parent's line count is turned into a string so one parse handles both sources. A bad
      // value is logged, and the current count is kept.
      String NB_LINE_ADD_LABELS = StringUtilities.getEString((String) xo.getAttributeValue("NB_LINE_ADD_LABELS"),
          parentList.getNbLineAddLabels() + "");
      if (NB_LINE_ADD_LABELS != null) {
        this.nbLineAddLabels = Integer.parseInt(NB_LINE_ADD_LABELS);
      }
    } catch (Throwable e) {
      log.error("StandardList.initExtendedList - NB_LINE_ADD_LABELS - Exception : '" + e.getMessage() + "'");
    }
    // Header out ++
    bHeaderOut = StringUtilities.stringToBoolean((String) xo.getAttributeValue("HEADER_OUT"), parentList.hasHeaderOut());
    // has Header in List ++
    bHasHeader = StringUtilities.stringToBoolean((String) xo.getAttributeValue("HEADER"), parentList.hasHeader());
    this.bMasterList = StringUtilities.stringToBoolean((String) xo.getAttributeValue("MASTER_LIST"), parentList
        .isMasterList());
    hasChooseVisibleFields = StringUtilities.stringToBoolean((String) xo
        .getAttributeValue("HAS_CHOOSE_VISIBLE_FIELDS"), parentList.hasChooseVisibleFields());
    bRetrieveAll = StringUtilities
        .stringToBoolean((String) xo.getAttributeValue("RETRIEVE_ALL"), parentList.isRetrieveAll());
    idField_forMessage = StringUtilities.getEString((String) xo.getAttributeValue("MESSAGE_ID_FIELD"), parentList
        .getIdField_forMessage());
    idField_forForeign_add = StringUtilities.getEString((String) xo.getAttributeValue("FOREIGN_ADD_ID_FIELD"), parentList
        .getIdField_forForeign_add());
    ynSelectFirstMaster = StringUtilities.stringToBoolean(
        (String) xo.getAttributeValue("YN_SELECT_FIRST_MASTER"), parentList.isSelectFirstMaster());

    // Sum Fields ++
    this.vXoSUM.addAll(parentList.vXoSUM);
    // SUM for the entire List
    this.bSumOut = StringUtilities.stringToBoolean((String) xo.getAttributeValue("SUM_OUT"), parentList.hasSumOut());
    // nombre de colonnes pour displaySearchPanel.jsp
    try {
      // Unlike the path without EXTENDS, a missing attribute also reaches the catch, because
      // Integer.parseInt(null) throws NumberFormatException, so the parent's value is taken.
      // FIXED_SIZE_CRITERIA below works the same way.
      nbColumnCriteria = Integer.parseInt((String) xo.getAttributeValue("NB_COL_CRITERIA"));
    } catch (Exception e) {
      nbColumnCriteria = parentList.getNbColumnCriteria();
    }
    // FIXED_SIZE_CRITERIA
    try {
      fixedSizeCriteria = Integer.parseInt((String) xo.getAttributeValue("FIXED_SIZE_CRITERIA"));
    } catch (Exception e) {
      fixedSizeCriteria = parentList.getFixedSizeCriteria();
    }

    this.masterFieldId = StringUtilities.getNString(xo.getChildValue("MASTER_FIELD_ID"), parentList
        .getMasterFieldId());

    // The parent's group fields are inserted first, so its grouping levels come before this
    // list's.
    vGroupField.addAll(0, parentList.vGroupField);

    // Parent entries go in first and this list's entries second, so this list replaces any parent
    // entry with the same ID.
    Hashtable hsAll = new Hashtable();
    hsAll.putAll(parentList.hsDefaultGroupField);
    hsAll.putAll(this.hsDefaultGroupField);
    this.hsDefaultGroupField = hsAll;

    // Subclass hook that receives the parent. It runs before this list's own field definitions are
    // applied by initFields.
    this.initExtendedListSuite(xo, parentList, request);
    this.initFields(xo, request, StringUtilities.getEString(this.ID_start, this.ID));
  }

  /**
   * Initialize Extended List Suite
   * 
   * @param xo Object initializing values
   * @throws Exception
   */
  public void initExtendedListSuite(XmlObject xo, StandardList parentList, HttpServletRequest request) throws Exception {
  }

  /**
   * Convenience overload: the current sort is not re-applied, and a null connection is passed on.
   */
  public boolean loadFromDB() throws Exception {
    return this.loadFromDB(false, null);
  }

  /**
   * Load List from Database. This method displays a List filled with content of involved tables in Database.
   * 
   * @return boolean
   */
  public boolean loadFromDB(Connection conn) throws Exception {
    return this.loadFromDB(false, conn);
  }

  /**
   * Load List from Database.
   * 
   * @param bKeepAscendingState boolean
   * @return boolean
   */
  public boolean loadFromDB(boolean bKeepAscendingState) throws Exception {
    return this.loadFromDB(bKeepAscendingState, null);
  }

  /**
   * Load List from Database. This method displays a List filled with content of involved tables in Database.
   * 
   * @param bKeepAscendingState boolean
   * @param conn Connection
   * @return boolean
   */
  public boolean loadFromDB(boolean bKeepAscendingState, Connection conn) throws Exception {
    // On failure the method returns false and sets errorMessage instead of throwing. A list
    // without table names is left as it is and reported as loaded.
    boolean loaded = true;
    // Remplisage de la Liste
    try {
      if (vTableName.size() == 0) {
        log.debug("<<< StandardList.loadFromDB - list not based table");
      } else {
        // The flag reaches fillTable as bApplySort. loadFromDB(true) therefore re-applies the
        // current sort after loading, while loadFromDB(false) leaves the rows in query order.
        this.fillTable(bKeepAscendingState, conn);
        // LOV parameters are rebuilt from the freshly loaded base row and the search fields.
        initParametersOfLOVField(this.getTTable().getBaseRow().getFields(), null, this.getRowSearchField()
            .getFields());
      }
    } catch (Exception e) {
      log.error(" StandardList.loadFromDB[" + this.ID + "] - EXCEPTION : '" + e.getMessage() + "'", e);
      errorMessage = e.getMessage();
      loaded = false;
    }
    return loaded;
  }

  /**
   * Reload List from Database.
   * 
   * @param bKeepAscendingState boolean
   */
  public void reloadFromDB(boolean bKeepAscendingState) throws Exception {
    // Same as loadFromDB, which catches its own errors, so callers must read the outcome from
    // errorMessage.
    this.loadFromDB(bKeepAscendingState);
  }

  /**
   * Set All Field Values. This method is not used in a List.
   * 
   * @param request HttpServletRequest
   * @return boolean
   */
  public boolean setAllFieldsValue(HttpServletRequest request) throws Exception {
    // A read-only list takes no values from the request.
    log.debug("<<< StandardList.setAllFieldsValue - Nothing to save : readonly list");

    return false;
  }

  /**
   * Select Entry of a dropdown list, LOV.
   */
  public void select(HttpServletRequest request) throws Exception {
    // Throws unconditionally here; subclasses that support this kind of selection must override
    // it.
    throw new Exception("<<< StandardList.select - has no implementation of ths method");
  }

  /**
   * Save List in Database. Nothing is saved in a read-only list.
   * 
   * @return boolean
   */
  public boolean save(HttpServletRequest request) throws Exception {
    log.debug("<<< StandardList.save - Nothing to save : readonly list");
    return false;
  }

  /**
   * A plain list does nothing on post-back.
   */
  public void postBack(HttpServletRequest request, HttpServletResponse response) throws Exception {
  }

  /**
   * Select row of List.<br>
   * Copy the selected values into the opener (Form or EditList) and dispatch the opener page.
   * 
   * @param nrRow int
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   */
  public void selectItem(int nrRow, HttpServletRequest request, HttpServletResponse response) throws Exception {

    log.debug("<<< List.selectItem [" + this.getID() + "][" + nrRow + "]  - BEGIN");

    try {
      RequestManager rm = new RequestManager(request);
      // nrRow indexes all loaded rows, not the current page. An out-of-range index ends up as a
      // GeneralException.
      TRow selectedRow = (TRow) getTTable().getVRow().get(nrRow);

      IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
      // The session's page stack is popped before the values are copied back to the opener.
      userSession.pop(request, response);

      String dispachPage = "";
      WebForm webForm = this.getWebFormOpener();
      if (webForm instanceof Form) {
        // Liste Appelante = Formulaire
        Form form = (Form) webForm;
        log.debug("<<< List.selectItem - caller FORM = '" + form.getID() + "'");

        // The opener recorded which of its fields launched this pick list. That field's
        // foreign-field mapping says which column of the chosen row feeds each foreign key.
        FieldDB callerField = (FieldDB) form.getBaseRow().getField(form.getCaller_field_id());
        if (callerField != null) {
          String foreignList_labelField = callerField.getForeignList_labelField();
          boolean hasChanged = false;
          for (int k = 0; k < callerField.getVForeignField().size(); k++) {
            ForeignField foreignField = (ForeignField) callerField.getVForeignField().get(k);
            String newVal = selectedRow.getField(foreignField.getList_PkField()).getValue();
            log.debug("<<< List.selectItem - Foreign field [" + foreignField.getID() + ", '"
                + form.getFieldValue(foreignField.getID()) + "'] <= [" + foreignField.getList_PkField() + ", '"
                + newVal + "']");
            // The form is marked modified only when a foreign key really changes, as reported by
            // setFieldValue. The retrieved fields below are copied without affecting that state.
            if (form.setFieldValue(foreignField.getID(), newVal)) {
              hasChanged = true;
            }
          }
          // Retrieve 
          for (int k = 0; k < callerField.getVRetrieveField().size(); k++) {
            RetrieveField rField = (RetrieveField) callerField.getVRetrieveField().get(k);
            String newVal = selectedRow.getField(rField.getSource_id_field()).getValue();
            log.debug("<<< List.selectItem - Retrieve field [" + rField.getID() + ", '"
                + form.getFieldValue(rField.getID()) + "'] <= [" + rField.getSource_id_field() + ", '" + newVal + "']");
            form.setFieldValue(rField.getID(), newVal);
          }
          if (hasChanged) {
            form.setModifiedState();
          }
          // The caller field itself receives the chosen row's label column, when this list has
          // that column.
          if (selectedRow.getField(foreignList_labelField) != null) {
            form.setFieldValue(callerField.getID(), selectedRow.getField(foreignList_labelField).getValue());
          }

          // Clearing the caller field ID ends this pick, so a later selection is not routed to the
          // same field.
          form.setCaller_field_id("");
        } else {
          log.error("<<< List.selectItem - form.getCaller_field_id() : '" + form.getCaller_field_id()
              + "' is null");
        }
        dispachPage = ((WebForm) form.getManager()).getJspPage();
      } else if (webForm instanceof EditList) {
        // Liste Appelante = Liste FK
        EditList list = (EditList) webForm;
        log.debug("<<< List.selectItem - caller LIST = '" + webForm.getID() + "'");

        //Prendre le champ appel FOREIGN_LIST_PK_FIELD
        FieldDB callerField = (FieldDB) list.getTTable().getBaseRow().getField(list.getCaller_field_id());
        if (callerField != null) {
          String foreignList_labelField = callerField.getForeignList_labelField();
          // sNrRow comes from the opener. When it names an existing row, it is parsed with
          // Integer.parseInt as an index into the opener's loaded rows.
          String sNrRow = StringUtilities.getNString(list.getCaller_nr_row());
          log.debug("<<< List.selectItem - sNrRow = '" + sNrRow + "'");
          boolean hasChanged = false;
          for (int k = 0; k < callerField.getVForeignField().size(); k++) {
            ForeignField foreignField = (ForeignField) callerField.getVForeignField().get(k);
            String newVal = selectedRow.getField(foreignField.getList_PkField()).getValue();
            // An empty or -1 caller row number means the value goes to the add row; otherwise it goes
            // to that existing row, which is then marked modified.
            if (StringUtilities.getNString(sNrRow).equals("") || sNrRow.equals("-1")) {
              list.getRowForAdd().getField(foreignField.getID()).setValue(newVal);
            } else {
              ((TRow) list.getTTable().getVRow().get(Integer.parseInt(sNrRow))).getField(foreignField.getID())
                  .setValue(newVal);
              log.debug("<<< List.selectItem Row[" + sNrRow + "][" + foreignField.getID() + "] <= '" + newVal + "'");
              hasChanged = true;
            }
          }
          // The label column fills the caller field in the same target row. Writing it into an
          // existing row also counts as a change.
          if (selectedRow.getField(foreignList_labelField) != null) {
            if (StringUtilities.getNString(sNrRow).equals("") || sNrRow.equals("-1")) {
              list.getRowForAdd().getField(callerField.getID()).setValue(
                  selectedRow.getField(foreignList_labelField).getValue());
            } else {
              ((TRow) list.getTTable().getVRow().get(Integer.parseInt(sNrRow))).getField(callerField.getID()).setValue(
                  selectedRow.getField(foreignList_labelField).getValue());
              hasChanged = true;
            }
          }
          list.setCaller_field_id("");
          // hasChanged
          if (hasChanged && (list instanceof EditList) && !StringUtilities.getNString(sNrRow).equals("")) {
            ((TRow) list.getTTable().getVRow().get(Integer.parseInt(sNrRow))).setModifiedState();
          }
          // When the picked field is the opener's foreign-add field and the target is the add row,
          // the row is inserted at once and the opener reloaded. In a master list, the new row is
          // then found by its key, its page is shown and its details are loaded.
          if (callerField.getID().equals(list.getIdField_forForeign_add())
              && (sNrRow.equals("") || sNrRow.equals("-1"))) {
            List vPkOfRowsAdded = list.add(request, true);
            // The reload re-applies the current sort, so the index found next matches the
            // displayed order.
            list.reloadFromDB(true);
            // synchroniser les details
            if (list.isMasterList() && vPkOfRowsAdded != null && vPkOfRowsAdded.size() > 0) {
              list.setSelectedIndex(list.findRowForPk((List) vPkOfRowsAdded.get(0)));
              list.setPageIndexForRowIndex(list.getSelectedIndex());

              list.selectMasterItem(list.getSelectedIndex(), request, response);
            }
          }
        }// if (callerField != null)
        else {
          log.error("<<< List.selectItem - list.getCaller_field_id() : '" + list.getCaller_field_id()
              + "' is null");
        }
        // A pick started directly in a popup closes the popup and refreshes the list; otherwise
        // the opener's manager page is shown.
        if (isFirstInPopup()) {
          dispachPage = "closePopupAndDisplayList.jsp";
        } else {
          dispachPage = ((WebForm) list.getManager()).getJspPage();
        }
      } // if (webForm instanceof Form)

      log.debug("<<< List.selectItem [" + this.getID() + "] - END");
      // dispatch
      InitServlet.dispatchCurrentPage(webForm, dispachPage, null, request, response);
    } catch (Exception e) {
      // Any failure, including a bad row index, is rethrown as a GeneralException carrying the
      // original message.
      throw new GeneralException(e.getMessage(), false);
    }
  }

  /**
   * Select row of a Master List.<br>
   * Load Details.<br>
   * 
   * @param nrRow int
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   */
  public void selectMasterItem(int nrRow, HttpServletRequest request, HttpServletResponse response) throws Exception {
    log.debug("<<< List.selectMasterItem [" + this.getID() + "]  - BEGIN");
    try {
      // The index is stored before the check, so a negative value also leaves the master with no
      // selection.
      selectedIndex = nrRow;
      if (selectedIndex < 0) {
        log.debug("<<< List.selectMasterItem [" + this.getID()
            + "]  - On n'a pas reussi e recuperer le row master (selectedIndex = " + selectedIndex
            + ") => ignorer la selection des details");
        return;
      }
      TRow selectedRow = (TRow) getTTable().getVRow().get(nrRow);

      IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

      // CHARGEMENT du detail de l'onglet courant
      if (!StringUtilities.getNString(this.currentTabID).equals("") && this.vDetailsID.size() > 0) {
        // Only the detail of the current tab is loaded, and the other tabs stay as they were.
        // Nothing happens when no tab is current or the list has no details.
        Detail detail = (Detail) getHsDetails().get(this.getCurrentTabID());
        // The detail loads its rows for the selected master row, then runs its post-treatment as a
        // load.
        detail.loadFromDB(selectedRow);
        detail.postTreatment(true, request, response);
        // The refreshed detail starts with no row selected.
        detail.setSelectedIndex(-1);
        // JSP
        if (StringUtilities.getNString(detail.getJspPage()).equals("")) {
          // A detail without its own JSP uses the standard master-list detail page.
          detail.setJspPage(InitServlet.MASTER_LIST_DETAIL_PAGE);
        }
        // pushDetail
        DetailServlet.pushDetail(detail, detail.getID(), request, userSession);

        // A detail outside the cache gets a fresh timestamp on every selection. A cached detail is
        // stamped only when it has none yet, so it keeps the stamp of its first load.
        if (!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals(""))) {
          detail.setCurrentTimestamp(new StringBuffer().append("").append(new java.util.Date().getTime()).toString());
        }
      }// if (!currentTabID.equals(""))...
    } catch (Exception e) {
      throw new GeneralException(e.getMessage(), false);
    } finally {
      log.debug("<<< List.selectMasterItem [" + this.getID() + "] - END");
    }
  }

  /**
   * Find Row whose PK is conform to PK values/Fields in the List (vPkFieldsToFind)
   * 
   * @param vPkFieldsToFind List
   * @return int (-1 if none finds)
   */
  public int findRowForPk(List vPkFieldsToFind) {
    // A row matches when every given PK field exists in it with an equal value, and the first
    // match wins. An empty PK list matches row 0 when there is one, and an empty table returns -1.
    for (int i = 0; i < tTable.getVRow().size(); i++) {
      TRow tRow = (TRow) tTable.getVRow().get(i);
      boolean bRowFound = true;
      for (int k = 0; k < vPkFieldsToFind.size(); k++) {
        Field aPkFieldToFind = (Field) vPkFieldsToFind.get(k);
        Field aTRowField = tRow.getField(aPkFieldToFind.getID());
        if (aTRowField == null) {
          log.debug("<<<< StandardList.findRowForPk - PK field(" + aPkFieldToFind.getID()
              + ") is not present in tRow !");
          bRowFound = false;
        } else if (!aPkFieldToFind.getValue().equals(aTRowField.getValue())) {
          bRowFound = false;
        }
      } // for (int k = 0; k < vPkFieldsToFind.size(); k++)
      if (bRowFound) {
        return (i);
      }
    }
    return -1;
  }

  /**
   * Calcul le numero de la page en fonction du numero de la ligne(rowIndex).
   * 
   * @param rowIndex int
   * @return void
   */
  public void setPageIndexForRowIndex(int rowIndex) {
    // Without paging, the page index is left unchanged. Example: row 25 at 10 rows per page gives
    // page 2, the third page, while row 9 gives page 0.
    if (hasPaging) {
      if (rowIndex == 0 || rowIndex < 0) {
        currentPageIndex = 0;
      } else {
        currentPageIndex = rowIndex / pageSize;
      }
    }
  }

  /**
   * Filtre une liste sur une liste de champ.
   * 
   * @param vFields List
   * @return void
   */
  public void filterForFields(List vFields) throws Exception {
    // Replaces the whole search clause and its parameters with equality tests on the given fields
    // that also exist in this list's base row, then reloads. Example: fields X and Y give " AND X
    // =  ?  AND Y =  ? ", with their parameters in the same order.
    String filterWhereClause = "";
    List vFilterFieldParam = new ArrayList();
    FieldDB aField;
    FieldDB aListField;
    for (int k = 0; k < vFields.size(); k++) {
      aField = (FieldDB) vFields.get(k);
      log.debug("<<< StandardList.filterForFields - [" + aField.getID() + ", '" + aField.getValue() + "']");
      aListField = (FieldDB) getTTable().getBaseRow().getField(aField.getID());
      if (aListField != null) {
        // The field's ID is used as the column name, and the passed field itself, not this list's,
        // is bound, so its value is the one compared.
        filterWhereClause += (" AND " + aListField.getID() + " =  ? ");
        vFilterFieldParam.add(aField);
      }
    }
    setSearchFieldWhereClause(filterWhereClause);
    setVSearchFieldParam(vFilterFieldParam);
    // populate list
    this.loadFromDB();
  }

  /**
   * Sort table according to specified column.
   * 
   * @param sortField String
   * @return void
   */
  public void sort(String sortField) throws Exception {
    sort(sortField, false, null);
  }

  /**
   * Sort table according to specified column.
   * 
   * @param sortField String
   * @param bKeepAscendingState boolean
   * @return void
   */
  public void sort(String sortField, boolean bKeepAscendingState, java.sql.Connection conn) throws GeneralException,
      Exception {
    // A null sortField does nothing.
    if (sortField != null) {
      // Sorting again on the current column flips the direction, while a new column starts
      // ascending. With bKeepAscendingState the direction stays unchanged, which is how fillTable
      // re-applies a sort after loading.
      if (!bKeepAscendingState) {
        if (sortExpression != null && sortExpression.equals(sortField)) {
          ascending = (ascending) ? false : true;
        } else {
          ascending = true;
        }
      }
      sortExpression = sortField;

      // recuperer le Field
      Field baseFieldSort = tTable.getBaseRow().getField(sortField);
      // The column must exist in the base row; otherwise a GeneralException is thrown.
      if (baseFieldSort == null) {
        throw new GeneralException("Sort list", " baseField[" + sortField + "] not found ( see list.xml )");
      }
      if (!isDBSort()) {
        // Comparator
        TRowComparator nc = new TRowComparator(baseFieldSort, ascending, this.getTTable().getBaseRow().getFields());
        // The in-memory sort reorders the loaded rows in place, using a comparator on that column
        // and direction.
        Collections.sort(tTable.getVRow(), nc);
      } else {
        // A database sort temporarily replaces the ORDER BY with the column's DB name and
        // direction, reloads, and then restores the configured clause. fillTable is called with
        // bApplySort false, so it does not call sort again.
        String svgOrderByClause = this.orderByClause;
        this.orderByClause = baseFieldSort.getName() + (ascending ? " ASC" : " DESC");
        this.fillTable(false, conn);
        this.orderByClause = svgOrderByClause;
      }
    }
  }

  /**
   * Initialize temporary variables for a search.
   * 
   * @param request HttpServletRequest
   * @return void
   */
  protected void initSearch(HttpServletRequest request) throws Exception {
    // Rebuilds every search clause and parameter from the request. Each field's value is read from
    // the parameter "<list ID>.<field ID>", and group heads combine their members as in initList.
    RequestManager rm = new RequestManager(request);
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    String user_code_lang;
    if (userSession == null) {
      user_code_lang = "";
    } else {
      user_code_lang = userSession.getLanguage();
    }
    WebFormDBManager dbm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
    searchFieldWhereClause = "";
    innerSearchFieldWhereClause = "";
    vSearchFieldParam = new ArrayList();
    vInnerSearchFieldParam = new ArrayList();
    int i = 0;
    for (i = 0; i < rowSearchField.getFields().length; i++) {
      SearchField field = (SearchField) rowSearchField.getFields()[i];
      StringBuffer sbsf = new StringBuffer();
      if (StringUtilities.stringToBoolean((String) field.getHsCustomObjectParams().get("IS_SF_GROUP"))) {
        // debut groupe
        int cptSF_GROUP = 0;
        int typeSF_GROUP = -1;
        for (int k = 0; k < rowSearchField.getFields().length; k++) {
          SearchField grField = (SearchField) rowSearchField.getFields()[k];
          if (StringUtilities.getNString((String) grField.getHsCustomObjectParams().get("SF_GROUP")).equals(
              field.getID())) {
            StringBuffer sb = new StringBuffer();
            // Because a RequestManager is passed, treatSearchFieldParam also reads the operator,
            // null, between and checkbox choices from the request.
            int rc = treatSearchFieldParam(grField, rm.getParameter(this.getID() + "." + grField.getID()), rm, dbm,
                true, sb);
            if (rc == 1 && !sb.toString().equals("")) {
              // WHERE OK
              cptSF_GROUP++;
              if (cptSF_GROUP == 1) {
                typeSF_GROUP = rc;
                addInnerSearchFieldWhereClause(new StringBuffer().append(" AND ( ").append(sb.toString()).toString());
              } else {
                addInnerSearchFieldWhereClause(new StringBuffer().append(" OR ").append(sb.toString()).toString());
              }
            } // where ok
          } // group attribut ok
        } // int k
        if (cptSF_GROUP > 0 && typeSF_GROUP == 1) {
          addInnerSearchFieldWhereClause(" ) ");
        }
      } // IS_SF_GROUP
      else {
        if (field.getName() != null) {
          treatSearchFieldParam(field, rm.getParameter(this.getID() + "." + field.getID()), rm, dbm, false, sbsf);
        }
      }
    } // for i
    // POUR MEMORISATION
    for (i = 0; i < rowSearchField.getFields().length; i++) {
      SearchField field = (SearchField) rowSearchField.getFields()[i];
      // Every PUT_SESSION value is stored under "#<field ID>#", including empty ones, so clearing
      // a criterion also clears its session copy.
      if (StringUtilities.stringToBoolean((String) field.getCustomObjectParams("PUT_SESSION"))) {
        userSession.getHsCustomParams().put(new StringBuffer().append("#").append(field.getID()).append("#").toString(),
            field.getValue());
      }
    }
    // Same parameter order as in initList: inner-clause parameters first, then the ordinary ones.
    vInnerSearchFieldParam.addAll(vSearchFieldParam);
    vSearchFieldParam = vInnerSearchFieldParam;
  }

  /**
   * Construit les conditions de recherche d'un champ de criteria et met a jour les parametres. Renvoie 1 si une
   * expression de checkbox personnalisee a ete ajoutee, 0 si une condition a ete ajoutee, -1 sinon.
   * 
   * @param field
   * @param val
   * @param rm
   * @param dbm
   * @param isGroupSearchField
   * @param sbFieldExpression
   * @return
   * @throws Exception
   */
  protected int treatSearchFieldParam(SearchField field, String val, RequestManager rm, WebFormDBManager dbm,
      boolean isGroupSearchField, StringBuffer sbFieldExpression) throws Exception {
    // A group member treated outside its group contributes nothing; only its group head treats it,
    // with isGroupSearchField true.
    if (!StringUtilities.getNString((String) field.getHsCustomObjectParams().get("SF_GROUP")).equals("")
        && !isGroupSearchField) {
      return (-1);
    } else {
      // A field without a DB name only records the submitted value. A custom-expression checkbox
      // is normalised to "Y" when true and "" otherwise.
      if (StringUtilities.getNString(field.getName()).equals("")) {
        if (field.getKind().equals(FieldKind.CHECKBOX)) {
          if (field.isCustom_expression()) {
            if (val != null && StringUtilities.stringToBoolean(val)) {
              field.setValue("Y");
            } else {
              field.setValue("");
            }
          } else {
            field.setValue(StringUtilities.getNString(val));
          }
        } else {
          field.setValue(StringUtilities.getNString(val));
        }
        return (-1);
      }
      // CriteriaFromDB
      String exprName = field.getID();
      // Custom fields are filtered on their name, which holds an expression; other fields are
      // filtered on their ID.
      if (field.isCustom()) {
        exprName = field.getName();
      }
      // CheckBox
      if (field.getKind().equals(FieldKind.CHECKBOX)) {
        // A checked custom checkbox appends its whole expression and returns 1. Ungrouped
        // expressions go straight into the inner clause, grouped ones into sbFieldExpression for
        // the OR group. When unchecked, the value is cleared and nothing is added.
        if (field.isCustom_expression()) {
          if (val != null && StringUtilities.stringToBoolean(val)) {
            // CONTROLE DU GROUPE
            if (StringUtilities.getNString((String) field.getHsCustomObjectParams().get("SF_GROUP")).equals("")) {
              addInnerSearchFieldWhereClause(new StringBuffer().append(" AND ").append(field.getName()).toString());
            } else {
              sbFieldExpression.append(field.getName());
            }
            field.setValue("Y");
            return (1);
          }
          field.setValue("");
          return (-1);
        }
        String valListYN = val;
        // A plain checkbox takes its value from the "listYN<list ID>.<field ID>" parameter when a
        // request is given, otherwise from val. A blank value means no condition.
        if (rm != null) {
          valListYN = StringUtilities.getNString(rm.getParameter("listYN" + this.ID + "." + field.getID()));
        }
        field.setValue(valListYN);
        if (valListYN.equals("")) {
          return (-1);
        }
        String sep = "";
        // VARCHAR values are quoted when they are written as literals.
        if (field.getType().equals(FieldType.VARCHAR)) {
          sep = "'";
        }
        // ACCESS
        if (dbm.getConnectionType().equals("ACCESS")) {
          // recuperer valeur boolean initiales
          String _VALUE_TRUE = field.getVALUE_TRUE();
          String _VALUE_FALSE = field.getVALUE_FALSE();
          // When the FALSE boolean lookup returns its "#FALSE#" fallback, the literals below are
          // written without quotes.
          if (SearchField.getVALUE_FOR_BOOLEAN(field.getOwner(), "FALSE", "#FALSE#").equals("#FALSE#")) {
            sep = "";
          }
          // On this connection type the value is written into the SQL rather than bound. The true
          // value means "not null and different from the false value"; anything else means "equal
          // to the false value".
          if (valListYN.equalsIgnoreCase(_VALUE_TRUE)) {
            addSearchFieldWhereClause(field, new StringBuffer().append(" AND ( ").append(exprName).append(
                " is not null and ").append(exprName).append(" <> ").append(sep).append(_VALUE_FALSE).append(sep)
                .append(" )").toString());
          } else {
            addSearchFieldWhereClause(field, new StringBuffer().append(" AND ").append(exprName).append(" = ").append(
                sep).append(_VALUE_FALSE).append(sep).append(" ").toString());
          }
        } else {
          // the value comes from the request: bind it as a parameter
          addSearchFieldWhereClause(field, new StringBuffer().append(" AND ").append(exprName).append(" = ").append(
              buildSearchFieldParamValueExpression(field, dbm)).append(" ").toString());
          addSearchFieldParam(field, valListYN);
        }
      } // CheckBox
      else {
        String fieldID = this.ID + "." + field.getID();
        // autocomplete sans force match : prendre le texte saisi
        if (field.isCustom() && field.getKind().equals(FieldKind.SELECT) && field.isAutoComplete()
            && !field.isForceMatch() && rm != null) {
          // For a free-text autocomplete select (custom, without force match), the typed text in
          // "entry_<list ID>.<field ID>" replaces the selected value.
          val = rm.getParameter("entry_" + fieldID);
        }
        String valListNull = null;
        if (rm != null) {
          valListNull = rm.getParameter("listNull" + this.ID + "." + field.getID());
        }
        String valListOper = null;
        if (rm != null) {
          valListOper = rm.getParameter("listOper" + this.ID + "." + field.getID());
        }
        // A submitted operator replaces the field's stored one. The null and not-null flags are
        // reset each time, so an earlier choice does not linger.
        if (valListOper != null) {
          field.setOperator(valListOper);
        }
        field.setIsNull(false);
        field.setIsNotNull(false);
        // A between field reads its two bounds from the request. Both bounds give "between ... and
        // ..." with the lower bound bound first; a single bound gives a >= or <= condition; no
        // bound gives no condition. Example: lower "10" with an empty upper adds a >= test bound
        // to "10".
        if (field.isBetween() && rm != null) {
          field.setBetweenValInf(StringUtilities.getNString(rm.getParameter("valInf" + this.ID + "." + field.getID())));
          field.setBetweenValSup(StringUtilities.getNString(rm.getParameter("valSup" + this.ID + "." + field.getID())));
          if (!field.getBetweenValInf().equals("") && !field.getBetweenValSup().equals("")) {
            addSearchFieldWhereClause(field, new StringBuffer().append(" AND ").append(
                getSearchFieldExpression(field, dbm)).append(" between ").append(
                buildSearchFieldParamValueExpression(field, dbm)).append(" and ").append(
                buildSearchFieldParamValueExpression(field, dbm)).toString());
            addSearchFieldParam(field, field.getBetweenValInf());
            addSearchFieldParam(field, field.getBetweenValSup());
          } else if (!field.getBetweenValInf().equals("")) {
            buildSearchFieldWhereClause(field, ">=", field.getBetweenValInf(), dbm);
            addSearchFieldParam(field, field.getBetweenValInf());
          } else if (!field.getBetweenValSup().equals("")) {
            buildSearchFieldWhereClause(field, "<=", field.getBetweenValSup(), dbm);
            addSearchFieldParam(field, field.getBetweenValSup());
          } else {
            return (-1);
          }
        } else {
          // is null / is not null
          if (valListNull != null && valListNull.equals("NULL")) {
            // The "NULL" or "NOT_NULL" selector replaces any value comparison with an IS NULL or
            // IS NOT NULL test that binds nothing.
            field.setIsNull(true);
            addSearchFieldWhereClause(field, new StringBuffer().append(" AND ").append(exprName).append(" is null ")
                .toString());
          } else if (valListNull != null && valListNull.equals("NOT_NULL")) {
            field.setIsNotNull(true);
            addSearchFieldWhereClause(field, new StringBuffer().append(" AND ").append(exprName).append(
                " is not null ").toString());
          } else {
            // Normal
            if (val == null) {
              val = "";
            }
            field.setValue(val);
            if (val.equals("")) {
              return (-1);
            }

            // Les criteres vont intervenir dans une requete a part
            if (field.isCustom_expression()) {
              // The value is bound getRepeat() times in a row; for example, repeat 2 with "abc"
              // adds two "abc" parameters. The method then returns -1 even though a condition was
              // added.
              addInnerSearchFieldWhereClause(new StringBuffer().append(" AND ").append(exprName).toString());
              for (int k = 0; k < field.getRepeat(); k++) {
                addInnerSearchFieldParam(field, val);
              }
              return (-1);
            }
            // With an AUTR field configured, the test is a LIKE against one of two things. When
            // the criterion's column holds the ID_AUTR code, it is the AUTR column; otherwise it
            // is the LOV label produced by a subquery tied to that column.
            String idFieldAUTR = StringUtilities.getNString(field.getIdFieldAUTR());
            String ID_AUTR = WebForm.getID_AUTR();
            if (!idFieldAUTR.equals("")) {
              Field[] baseFields = this.tTable.getBaseRow().getFields();
              FieldDB fieldAUTR = (FieldDB) Field.getFieldById(idFieldAUTR, baseFields);
              if (fieldAUTR == null) {
                throw new Exception("initSearch - fieldAUTR[" + idFieldAUTR + "] not found");
              }
              FieldDB baseField = (FieldDB) Field.getFieldById(field.getID(), baseFields);
              // Ajouter la clause suppl du champ base pour generer queryLOV propre a cette selection
              baseField.setSupplWhereClause(baseField.getOptionValue() + " = " + exprName);
              // The LOV query is built while the extra WHERE is set, and the WHERE is cleared
              // straight after. The base field belongs to this list's table and would otherwise
              // keep that condition.
              String queryLOV = baseField.buildQueryLOV(true);
              // NE PAS OUBLIER DE REINITIALISER LA supplWhereClause
              baseField.setSupplWhereClause("");

              // This connection type uses iif where other databases use decode, to make the same
              // two-way choice.
              if (dbm.getConnectionType().equals("ACCESS")) {
                addSearchFieldWhereClause(field, new StringBuffer().append(" AND iif(").append(exprName).append(
                    " = '").append(ID_AUTR).append("', ").append("").append(idFieldAUTR)
                    .append(", ").append("(").append(queryLOV).append(")) like ").append(
                    getSearchFieldParamExpression(field, dbm)).toString());
              } else {
                addSearchFieldWhereClause(field, new StringBuffer().append(" AND decode(").append(exprName).append(
                    ", '").append(ID_AUTR).append("', ").append("").append(idFieldAUTR)
                    .append(", ").append("(").append(queryLOV).append(")) like ").append(
                    getSearchFieldParamExpression(field, dbm)).toString());
              }
            }// if (!idFieldAUTR.equals(""))
            else {
              // An ordinary criterion is built with the submitted operator, and its value is bound
              // next.
              buildSearchFieldWhereClause(field, valListOper, val, dbm);
            }
            addSearchFieldParam(field, val);
          }
        } // between
      } // autres que checkBox<->CheckBox
    } // Autre que ( debut et (!isGroupSearchField) )
    // Reached after a regular condition, a between range or a null test has been added.
    return (0);
  }

  /**
   * Add a new row to the List and saves it in the Database.
   * 
   * @param request HttpServletRequest
   * @return List
   */
  public List add(HttpServletRequest request) throws Exception {
    // Throws unconditionally here; subclasses provide adding.
    throw new Exception("StandardList.add - Add method is not implemented");
  }

  /**
   * Add a new row to the List and does not save it in the Database.
   * 
   * @param request HttpServletRequest
   */
  public void addMemory(HttpServletRequest request, HttpServletResponse response) throws Exception {
    throw new Exception("StandardList.addMemory - Add memory method is not implemented");
  }

  /**
   * Search rows in DataBase.
   * 
   * @param request HttpServletRequest
   */
  public void search(HttpServletRequest request) {
    // The search-done flag is set first, so process keeps loading a list that does not start
    // loading on its own. The clauses are then rebuilt, grouping is updated from the request, and
    // the table is reloaded with the current sort. Errors go to errorMessage.
    try {
      setHasSearchDone(true);

      initSearch(request);
      changeGroupByClause(request);
      fillTable();
    } catch (MessageUserException e) {
      String msg = e.getUserMesssage(request);
      log.error(" StandardList.search - MESSAGE USER EXCEPTION : '" + msg + "'");
      errorMessage = msg;
    } catch (Exception e) {
      log.error(" StandardList.search - EXCEPTION : '" + e.getMessage() + "'", e);
      errorMessage = e.getMessage();
    }
  }

  /**
   * Choose fields to show in the List.
   * 
   * @param request HttpServletRequest
   */
  public void chooseVisibleFields(HttpServletRequest request) {
    try {
      RequestManager rm = new RequestManager(request);
      for (int i = 0; i < vChooseVisibleFields.size(); i++) {
        Field visField = (Field) vChooseVisibleFields.get(i);
        boolean z;
        // A submitted checkbox "cbVisible<list ID>.<field ID>" shows the field on screen and in
        // print, and an absent one hides it, so unticking every box hides every choosable column.
        if (rm.getParameter("cbVisible" + this.ID + "." + visField.getID()) != null) {
          z = true;
        } else {
          z = false;
        }
        visField.setVisible(z);
        visField.setVisible_print(z);
      }
    } catch (MessageUserException e) {
      String msg = e.getUserMesssage(request);
      log.error(" StandardList.chooseVisibleFields - MESSAGE USER EXCEPTION : '" + msg + "'");
      errorMessage = msg;
    } catch (Exception e) {
      log.error(" StandardList.chooseVisibleFields - EXCEPTION : '" + e.getMessage() + "'", e);
      errorMessage = e.getMessage();
    }
  }

  public void loadRowFromDB(TRow tRow) throws Exception {
    loadRowFromDB(tRow, null);
  }

  /**
   * Load a row From DB.
   * 
   * @param tRow : Row to be reloaded
   * @param conn Connection
   */
  public void loadRowFromDB(TRow tRow, Connection conn) throws Exception {
    // The FK placeholders come before the PK placeholders in the key clause, so FK fields are
    // appended to the parameters before PK fields. The list's own parameters come first, matching
    // their position in the query.
    List vAllFieldParameters = getAllFieldParameters();
    vAllFieldParameters.addAll(tRow.getFkFields());
    vAllFieldParameters.addAll(tRow.getPkFields());
    String keyWhereClause = "";
    // --- add all Fk fields.
    for (int k = 0; k < tRow.getFkFields().size(); k++) {
      keyWhereClause += " AND " + ((Field) tRow.getFkFields().get(k)).getName() + " = ?";
    }
    // --- add the PK fields.
    for (int k = 0; k < tRow.getPkFields().size(); k++) {
      keyWhereClause += " AND " + ((Field) tRow.getPkFields().get(k)).getName() + " = ?";
    }
    // The request is taken from the thread-local store rather than a parameter, and is used for
    // the user's session and language.
    HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    String s;
    if (userSession == null) {
      s = "";
    } else {
      s = userSession.getLanguage();
    }
    WebFormDBManager dbm = new WebFormDBManager(getConnect_id(), s, getID(), userSession);
    // Refills the given row in place from the query restricted by its keys.
    dbm.fillRow(tRow, this, keyWhereClause, vAllFieldParameters, conn);
  }

  /**
   * Fill WebBaseTable from Table in DataBase.
   * 
   * @return boolean
   */
  public boolean fillTable() throws Exception {
    return fillTable(true, null);
  }

  /**
   * Fill WebBaseTable from Table in DataBase.
   * 
   * @param bApplySort apply the current sort after loading
   * @param conn Connection
   * @return boolean
   */
  public synchronized boolean fillTable(boolean bApplySort, Connection conn) throws Exception {
    // Loads when the list is in neither cache, or when its data has not been loaded yet. A cached
    // list that already holds data returns false and keeps its rows.
    if (!this.inCache && !this.inUserCache || !this.inCacheDataLoaded) {
      HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
      IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
      String user_code_lang;
      if (userSession == null) {
        user_code_lang = "";
      } else {
        user_code_lang = userSession.getLanguage();
      }
      WebFormDBManager dbm = new WebFormDBManager(connect_id, user_code_lang, ID, userSession);
      // The parameter order must match the clause order: field, then supplementary, then search
      // parameters.
      List vAllParam = getAllFieldParameters();
      // Runs the query with the subclass's extra clause and the combined parameters, and the rows
      // land in this list's table.
      dbm.fillTable(this, getOtherWhereClause(), vAllParam, conn);
      // With bApplySort, the current sort is re-applied with its direction kept.
      if (bApplySort && sortExpression != null) {
        sort(sortExpression, true, null);
      }
      // par defaut, premiere page
      this.currentPageIndex = 0;
      Field[] baseFields = tTable.getBaseRow().getFields();
      // Each BAR column's total is recomputed from the new rows and stored as a Double under its
      // field ID.
      for (int i = 0; i < baseFields.length; i++) {
        if (baseFields[i].getKind().equals(FieldKind.BAR)) {
          this.hsSumByField.put(baseFields[i].getID(), new Double(getSumByField(baseFields[i].getID())));
        }
      }

      // Marking the data as loaded is what lets a cached list skip the next load.
      this.inCacheDataLoaded = true;
    } else {
      log.debug("<<<<<<<<< StandardList.fillTable[" + this.ID + "]... DATA FROM CACHE");
      return false;
    }
    return true;
  }

  /**
   * Get other WHERE clause.
   * 
   * @return String
   */
  public String getOtherWhereClause() {
    // Hook for subclasses to add conditions; this version adds none.
    return "";
  }

  /**
   * Get all Field Parameters (field params, supplFieldParam and search Field Param).
   * 
   * @return List
   */
  public List getAllFieldParameters() throws Exception {
    List vAllParam = new ArrayList();
    // Field parameters are rebuilt first, so they reflect the current field values.
    initFieldParam();
    vAllParam.addAll(vFieldParam);
    vAllParam.addAll(vSupplFieldParam);
    vAllParam.addAll(vSearchFieldParam);
    return vAllParam;
  }

  /**
   * Action: Choose the page index to be displayed
   * 
   * @param newPageIndex String
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return void
   */
  public void paging(String newPageIndex, HttpServletRequest request, HttpServletResponse response) {
    // The index is parsed as given, so a non-numeric string throws NumberFormatException, while
    // null leaves the page unchanged. After any page change the selection is cleared.
    if (newPageIndex != null) {
      setCurrentPageIndex(Integer.parseInt(newPageIndex));
    }
    // reset selection
    this.setSelectedIndex(-1);
  }

  /**
   * Action: change the page size of the List
   * 
   * @param pageSize int
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return void
   */
  public void changePageSize(int pageSize, HttpServletRequest request, HttpServletResponse response) {
    // Switches to the first page and clears the selection, then stores the size in the cookie
    // "<CODE_PROJET>.<list ID>.STATE.PAGE_RESIZER", which initList reads back.
    setPageSize(pageSize);
    setCurrentPageIndex(0);
    // reset selection
    this.setSelectedIndex(-1);
    // sauvegardge du nombre de page
    try {
      String cookieName = ApplicationProperties.getProperty("CODE_PROJET") + "." + this.ID + ".STATE.PAGE_RESIZER";
      Cookie cookie = new Cookie(cookieName, Integer.toString(pageSize));
      // A max age of 0 tells the browser to delete the cookie, so without the persistence
      // properties no size survives. With them, the cookie lasts a year: 60*60*24*365 = 31,536,000
      // seconds.
      int maxAge = 0;
      // > 0 : cookie persistant
      if (StringUtilities.stringToBoolean(ApplicationProperties.getProperty("KEEP.STATE.PAGE_RESIZER"), false)
          && StringUtilities.stringToBoolean(ApplicationProperties.getProperty(this.ID + ".KEEP.STATE.PAGE_RESIZER"),
              true)) {
        maxAge = 60 * 60 * 24 * 365; // 1 an
      }
      cookie.setMaxAge(maxAge);
      response.addCookie(cookie);
    } catch (Throwable e) {
      // Cookie failures are only logged, and the new size stays in effect.
      log.error("<<<<<<<<< StandardList.changePageSize... ERROR : " + e.getMessage());

    }
  }

  /**
   * changeGroupByClause from user selection.
   * 
   * @param request HttpServletRequest
   */
  public void changeGroupByClause(HttpServletRequest request) throws Exception {
    if (this.vGroupField.size() == 0) {
      log.debug("<<<<<<<<< StandardList.changeGroupByClause... no vGroupField => return");
    } else {
      log.debug("<<<<<<<<< StandardList.changeGroupByClause...");
      String newGroupByClause;
      try {
        RequestManager rm = new RequestManager(request);
        // GROUPING
        boolean z;
        GroupField gf;
        for (int i = 0; i < this.vGroupField.size(); i++) {
          gf = (GroupField) this.vGroupField.get(i);
          // Opens each group whose checkbox "cbGroupBy<list ID>.<group ID>" was submitted. A group
          // without a submitted box keeps its current open state.
          z = rm.getParameter("cbGroupBy" + this.ID + "." + gf.getID()) != null;
          if (z) {
            gf.setOpen(true);
          }
        }
        newGroupByClause = buildGroupByClause();
        changeGroupByClause(newGroupByClause);
      } catch (MessageUserException e) {
        String msg = e.getUserMesssage(request);
        log.error(" StandardList.changeGroupByClause - MESSAGE USER EXCEPTION : '" + msg + "'");
        errorMessage = msg;
      } catch (Exception e) {
        log.error(" StandardList.changeGroupByClause - EXCEPTION : '" + e.getMessage() + "'", e);
        errorMessage = e.getMessage();
      }
    }
  }

  public String buildGroupByClause() throws Exception {
    String newGroupByClause;
    // Without group fields, the current clause is returned unchanged. Otherwise the DB names of
    // open, non-Java-mode groups are joined with ", "; for example, open groups on DEPT and CITY
    // give "DEPT, CITY". Java-mode groups add nothing to the SQL.
    if (this.vGroupField.size() == 0) {
      log.debug("<<<<<<<<< StandardList.buildGroupByClause... no vGroupField => return");
      newGroupByClause = this.groupByClause;
    } else {
      log.debug("<<<<<<<<< StandardList.buildGroupByClause...");
      newGroupByClause = "";
      try {
        // CREATE A NEW GROUP BY CLAUSE
        GroupField gf;
        for (int i = 0; i < this.vGroupField.size(); i++) {
          gf = (GroupField) this.vGroupField.get(i);
          if (gf.isOpen() && gf.isJavaMode() == false) {
            FieldDB field = (FieldDB) this.getBaseRow().getField(gf.getID());
            // A group whose field is not in the base row throws. The catch below logs it, sets
            // errorMessage and returns the part of the clause built so far.
            if (field == null) {
              throw new Exception("Group field '" + gf.getID() + "' is missing");
            }
            if (!newGroupByClause.equals("")) {
              newGroupByClause += ", ";
            }
            newGroupByClause += (field.getName());
          }
        }
      } catch (Exception e) {
        log.error(" StandardList.buildGroupByClause - EXCEPTION : '" + e.getMessage() + "'", e);
        errorMessage = e.getMessage();
      }
      log.debug("<<<<<<<<< StandardList.buildGroupByClause : " + newGroupByClause);
    }
    return newGroupByClause;
  }

  /**
   * changeGroupByClause.
   * 
   * @param newGroupByClause String
   */
  public void changeGroupByClause(String newGroupByClause) throws Exception {
    log.debug("<<<<<<<<< StandardList.changeGroupByClause(" + newGroupByClause + ")...");
    this.groupByClause = newGroupByClause;
  }

  /**
   * Get StandardList object.
   * 
   * @param xo XmlObject
   * @param bEdit boolean
   * @return StandardList
   */
  public static StandardList getStandardList(XmlObject xo, boolean bEdit, HttpServletRequest request) throws Exception {
    StandardList list;
    String LIST_OBJECT;
    // Chooses the implementation from the definition. A LIST_OBJECT name is created by the
    // "data_object" factory, CHART gives a StandardChart, bEdit gives an EditList, and otherwise a
    // plain StandardList is built. A null definition gives null.
    if (xo == null) {
      log.debug("<<< StandardList.getStandardList - object NOT found !");
      list = null;
    } else {
      LIST_OBJECT = StringUtilities.getNString((String) xo.getAttributeValue("LIST_OBJECT"));
      log.debug("<<< StandardList.getStandardList - LIST_OBJECT = '" + LIST_OBJECT + "'");
      if (!LIST_OBJECT.equals("")) {
        // The factory object must be a StandardList. It receives only the name, so initList is
        // called on it explicitly with the definition.
        list = (StandardList) (new DataObjectFactory("data_object").getResource(LIST_OBJECT));
        list.initList(xo, request);
      } else if (StringUtilities.stringToBoolean((String) xo.getAttributeValue("CHART"))) {
        // Liste represente sous forme de graphique
        list = new StandardChart(xo, request);
      } else if (bEdit) {
        // Liste Editable
        list = new EditList(xo, request);
      } else {
        // Liste
        list = new StandardList(xo, request);
      }
    }
    return list;
  }

  /**
   * See super.
   */
  public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Loads when the list starts loading on its own, already has search parameters or an extra
    // WHERE clause, or a search has been done. A list with startLoading false and no search stays
    // empty until the user searches.
    if (startLoading || ListUtil.getNList(this.vSearchFieldParam).size() > 0
        || !StringUtilities.getNString(this.supplWhereClause).equals("") || !startLoading && hasSearchDone()) {
      // The page index is saved because fillTable resets it to 0.
      int svg = currentPageIndex;
      this.fillTable();
      // keep the current page if it still exists
      if (hasPaging() && svg < (double) tTable.getVRow().size() / (double) pageSize) {
        // Example: 25 rows at 10 per page gives 2.5, so a saved page from 0 to 2 is kept, while
        // page 3 stays at 0.
        currentPageIndex = svg;
      }
    }

    // The values of every SELECT column are reloaded on each call.
    for (int j = 0; j < this.getBaseRow().getFields().length; j++) {
      FieldDB baseField = (FieldDB) this.getBaseRow().getFields()[j];
      if (baseField.getKind().equals(FieldKind.SELECT)) {
        getBaseRow().getFields()[j].setVValue(baseField.loadValues());
      }
    }
  }

  /**
   * See super.
   */
  public void preTreatment(boolean bLoading, HttpServletRequest request, HttpServletResponse response) throws Exception {
  }

  /**
   * See super.
   */
  public void postTreatment(boolean bLoading, HttpServletRequest request, HttpServletResponse response) throws Exception {
    // Every detail runs its pre-treatment before any automatic selection, so the details are
    // prepared before the first master row loads them.
    Enumeration details = this.hsDetails.elements();
    while (details.hasMoreElements()) {
      Detail aDetail = (Detail) details.nextElement();
      aDetail.preDetailTreatment(request, response);
    }

    // Synchroniser les details avec la 1ere ligne du master list
    if (this.ynSelectFirstMaster && this.isMasterList() && tTable.getVRow().size() > 0) {
      log.debug("<<<<<<<<< StandardList.postTreatment - auto select first record");
      selectMasterItem(0, request, response);
    }
  }

  /**
   * Add selected rows to the opener list.
   * 
   * @throws Throwable
   */
  public void addSelected(HttpServletRequest request, HttpServletResponse response) throws Throwable {
    log.debug("<<<< addSelected - BEGIN >>>>");
    GenericUserSession userSession = (GenericUserSession) SessionManager.getInstance().getSession(request);
    // A pending error redisplays this list's page instead of adding rows.
    if (!this.errorMessage.equals("")) {
      // dispatch in error
      DefaultAction.dispatchPage(this.getJspPage(), request, response);

    } else {
      // Liste Appelante = Liste FK
      WebForm webForm = this.getWebFormOpener();
      // The opener must be an EditList, and its FOREIGN_ADD_ID_FIELD column, which must exist, is
      // the field whose foreign mapping is filled.
      EditList listOpener = (EditList) webForm;
      log.debug("<<< addSelected - caller LIST = '" + webForm.getID() + "'");
      log.debug("<<< addSelected - getIdField_forForeign_add = '" + listOpener.getIdField_forForeign_add() + "'");
      FieldDB callerField = (FieldDB) listOpener.getTTable().getBaseRow().getField(
          listOpener.getIdField_forForeign_add());
      if (callerField == null) {
        throw new Exception("Le champ '" + listOpener.getIdField_forForeign_add()
            + "' n'est pas defini dans la liste appelante.");
      }
      WebFormDBManager dbm = new WebFormDBManager(getConnect_id(), userSession.getLanguage(), getID(), userSession);
      Connection conn = null;
      // All inserts share one connection and are committed together. If preAddSelected returns
      // false, everything is rolled back and nothing is dispatched. Any failure rolls back, closes
      // the connection and is rethrown wrapped.
      try {
        conn = dbm.getConnection();
        if (this.preAddSelected(conn, request, response)) {
          for (int i = 0; i < this.getTTable().getVRow().size(); i++) {
            TRow selectedRow = (TRow) getTTable().getVRow().get(i);
            // Rows are selected through the "SEL" field, and every row must have it. Each selected
            // row triggers one insert of the opener's add row once all its foreign fields are set.
            if (StringUtilities.stringToBoolean(selectedRow.getField("SEL").getValue())) {
              for (int k = 0; k < callerField.getVForeignField().size(); k++) {
                ForeignField foreignField = (ForeignField) callerField.getVForeignField().get(k);
                String val = selectedRow.getField(foreignField.getList_PkField()).getValue();
                // The opener's single add row is reused for each insert, so only its foreign
                // fields change between rows; its other fields keep what earlier rows or the user
                // set.
                listOpener.getRowForAdd().getField(foreignField.getID()).setValue(val);
              }
              // The per-row hook can skip one row without aborting the others.
              if (this.preAddSelectedRow(listOpener, listOpener.getRowForAdd(), conn, request, response)) {
                dbm.insertRow(listOpener, listOpener.getRowForAdd(), conn);
                this.postAddSelectedRow(listOpener, listOpener.getRowForAdd(), conn, request, response);
              }
            }
          }
          this.postAddSelected(conn, request, response);
          dbm.commit(conn);
          dbm.closeConnection(conn);
          // post
          this.postAddSelectedCommit(request, response);
          // Pop & dispatch
          String popPage = userSession.pop(request, response);
          log.debug("<<<< addSelected - END - dispatch : '" + popPage + "'");

          DefaultAction.dispatchPage(popPage, request, response);
        } else {
          dbm.rollback(conn);
          dbm.closeConnection(conn);
        }
      } catch (Throwable e) {
        dbm.rollback(conn);
        dbm.closeConnection(conn);
        log.error("<<<< addSelected - ERROR ", e);
        throw new Exception(e);
      }
    }
  }

  /**
   * To override. Surchargeable pour faire un traitement particulier avant l'ajout des lignes selectionnees.
   * 
   * @param conn Connection
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return boolean: <b>true</b> if the selected rows will be added. <b>false</b> otherwise.
   * @throws Throwable
   */
  public boolean preAddSelected(Connection conn, HttpServletRequest request, HttpServletResponse response)
      throws Throwable {
    // By default the add goes ahead; returning false rolls back without inserting anything.
    return true;
  }

  /**
   * To override. Surchargeable pour faire un traitement particulier apres l'ajout des lignes, avant le commit.
   * 
   * @param conn Connection
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws Throwable
   */
  public void postAddSelected(Connection conn, HttpServletRequest request, HttpServletResponse response)
      throws Throwable {
  }

  /**
   * To override. Surchargeable pour faire un traitement particulier avant chaque ajout..
   * 
   * @param listOpener EditList
   * @param rowToAdd TRow
   * @param conn Connection
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @return boolean: <b>true</b> if will save the row. <b>false</b> otherwise.
   * @throws Throwable
   */
  public boolean preAddSelectedRow(EditList listOpener, TRow rowToAdd, Connection conn, HttpServletRequest request,
      HttpServletResponse response) throws Throwable {
    // By default every selected row is inserted.
    return true;
  }

  /**
   * To override. Surchargeable pour faire un traitement particulier apres chaque ajout..
   * 
   * @param listOpener EditList
   * @param rowAdded TRow
   * @param conn Connection
   * @param request HttpServletRequest
   * @param response HttpServletResponse
   * @throws Throwable
   */
  public void postAddSelectedRow(EditList listOpener, TRow rowAdded, Connection conn, HttpServletRequest request,
      HttpServletResponse response) throws Throwable {
  }

  /**
   * To override. Surchargeable pour faire un traitement particulier apres addSelectedCommit
   * 
   * @param request
   * @param response
   * @throws Throwable
   */
  public void postAddSelectedCommit(HttpServletRequest request, HttpServletResponse response) throws Throwable {
  }

  /**
   * Get State.
   * 
   * @return String
   */
  public String getState() {
    // A modified row returns MODIFIED at once. Otherwise an included detail that is modified also
    // gives MODIFIED, then any new row gives NEW, and anything else gives UNCHANGED. Example: one
    // NEW and one UNCHANGED row with no modified detail give NEW.
    int nbRow_NEW = 0;
    if (tTable != null && tTable.getVRow() != null) {
      for (int i = 0; i < tTable.getVRow().size(); i++) {
        TRow tr = (TRow) tTable.getVRow().get(i);
        if (tr.getRowState().equals(TRowState.NEW)) {
          nbRow_NEW++;
        } else if (tr.getRowState().equals(TRowState.MODIFIED)) {
          return TRowState.MODIFIED;
        }
      }
    }
    for (int k = 0; k < this.vDetailsID.size(); k++) {
      Detail detail = (Detail) this.hsDetails.get((String) this.vDetailsID.get(k));
      if (detail.isIncluded() && detail.getState().equals(TRowState.MODIFIED)) {
        return TRowState.MODIFIED;
      }
    }
    if (nbRow_NEW > 0) {
      return TRowState.NEW;
    } else {
      return TRowState.UNCHANGED;
    }
  }

  /**
   * Indique si la liste contient au moins un champ avec somme et sans libelle de somme.
   * 
   * @return boolean
   */
  public boolean hasSum() {
    // True when some column has a sum with no sum label of its own. A null table or null base
    // fields give false.
    if (tTable != null) {
      Field[] baseFields = tTable.getBaseRow().getFields();
      if (baseFields != null) {
        for (int j = 0; j < baseFields.length; j++) {
          if (baseFields[j].hasSum() && baseFields[j].getSumLabel().equals("")) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * This method builds Retrieve Fields and set value in them
   * 
   * @param currentRow TRow
   */
  public void retrieveFields(TRow currentRow) throws Exception {
    List vRF = new ArrayList();
    // Each retrieve ID copies the field of the same ID from currentRow, and the configured
    // RetrieveFields can map from a different source field. Sources missing from currentRow are
    // skipped.
    for (int i = 0; i < this.vRetrieveFieldsId.size(); i++) {
      String retrieveFieldID = (String) vRetrieveFieldsId.get(i);
      vRF.add(new RetrieveField(retrieveFieldID, retrieveFieldID));
    }
    vRF.addAll(this.vRetrieveFieldsForSourceField);
    if (vRF.size() > 0) {
      String retrieveFieldID;
      String source_retrieveFieldID;
      for (int i = 0; i < vRF.size(); i++) {
        RetrieveField rf = (RetrieveField) vRF.get(i);
        retrieveFieldID = rf.getID();
        source_retrieveFieldID = rf.getSource_id_field();
        Field retrieveField = currentRow.getField(source_retrieveFieldID);
        if (retrieveField != null) {
          // The copied value becomes the field's current, initial and default value, so new rows
          // also start with it.
          getTTable().getBaseRow().getField(retrieveFieldID).setFieldValue(retrieveField.getValue());
          getTTable().getBaseRow().getField(retrieveFieldID).setInitialValue(retrieveField.getValue());
          // default value for new row
          getTTable().getBaseRow().getField(retrieveFieldID).setDefaultValue(retrieveField.getValue());
        }//if (retrieveField != null)
      }
      // LOV parameters are rebuilt whenever retrieve definitions exist.
      initParametersOfLOVField(this.getTTable().getBaseRow().getFields(), null, this.getRowSearchField().getFields());
    }
  }

  /**
   * To string: hasfilter.
   * 
   * @param IGenericUserSession userSession
   * @return String
   */
  public String filterToString(IGenericUserSession userSession) {
    String s = "";

    // Lists each criterion that has a value or a null test, separated by ", ". Checkboxes show the
    // translated yes or no, null tests show "= null" or "<> null", and other fields show Label =
    // 'value'; for example, "Name = 'Smith'".
    for (int i = 0; i < rowSearchField.getFields().length; i++) {
      SearchField searchField = (SearchField) rowSearchField.getFields()[i];
      if (!searchField.getValue().equals("") || searchField.isNull() || searchField.isNotNull()) {
        if (!s.equals("")) {
          s += ", ";
        }
        if (searchField.getKind().equals(FieldKind.CHECKBOX)) {
          if (searchField.getValue().equals("Y")) {
            s += (searchField.getLabel() + " = " + userSession.getTranslation("LBL_YES"));
          } else if (searchField.getValue().equals("N")) {
            s += (searchField.getLabel() + " = " + userSession.getTranslation("LBL_NO"));
          }
        } else {
          if (searchField.isNull()) {
            s += (searchField.getLabel() + " = null ");
          } else if (searchField.isNotNull()) {
            s += (searchField.getLabel() + " <> null ");
          } else {
            s += (searchField.getLabel() + " = '" + searchField.getValue() + "'");
          }
        }
      }
    }
    return s;
  }

  /**
   * @see super.
   */
  public Field[] processReportData(String TYPE_WEBFORM, List vRecord) throws Exception {
    // The report columns are the base fields, in base-row order, minus the hyperlink, button,
    // image and delete kinds.
    Field[] allTitles = getTTable().getBaseRow().getFields();

    List vTitles = new ArrayList();
    for (int j = 0; j < allTitles.length; j++) {
      if (!allTitles[j].getKind().equals(FieldKind.HYPERLINK) &&
          !allTitles[j].getKind().equals(FieldKind.BUTTON) &&
          !allTitles[j].getKind().equals(FieldKind.IMAGE) &&
          !allTitles[j].getKind().equals(FieldKind.DELETE)
      ) {
        vTitles.add(allTitles[j]);
      }
    }
    Field[] titles = new Field[vTitles.size()];
    for (int j = 0; j < vTitles.size(); j++) {
      titles[j] = (Field) vTitles.get(j);
    }
    Field[] aRecord;
    TRow aRow;
    // Every loaded row, not just the current page, is appended to the caller's vRecord as an array
    // aligned with the returned titles.
    for (int i = 0; i < getTTable().getVRow().size(); i++) {
      aRow = (TRow) getTTable().getVRow().get(i);
      aRecord = new Field[titles.length];
      for (int j = 0; j < titles.length; j++) {
        aRecord[j] = aRow.getField(titles[j].getID());
      }
      vRecord.add(aRecord);
    }
    return titles;
  }

  /**
   * @see super.
   */
  public Report createReportObject(String TYPE_WEBFORM, Field[] titles, List vRecord, String rootPath, Footer footer,
      String REPORT_TYPE, IGenericUserSession userSession) throws Exception {
    // The application TITLE property heads the report, with placeholder text when the property is
    // unset.
    String applicTitle = StringUtilities.getNString(ApplicationProperties.getProperty("TITLE"),
        "[Titre de l'application]");
    GenericListReport report = getListReportObject(applicTitle, rootPath, titles, vRecord, REPORT_TYPE, userSession);
    report.setSubTitle(getLabel());
    report.setSubTitle2(StringUtilities.getNString(getSubLabel()));
    report.setFilter(filterToString(userSession));
    report.setFooter(footer);
    List vSumRows = new ArrayList();
    XmlObject xo;
    // Each SUM definition becomes a pair of its label in the user's language and its ID.
    for (int i = 0; i < vXoSUM.size(); i++) {
      xo = (XmlObject) vXoSUM.get(i);
      vSumRows.add(new LabelValueBean(xo.getSuffixedAttributeValue("LABEL", userSession.getLanguage()), xo.getID()));
    }
    report.setVSumRows(vSumRows);
    if (vSumRows != null) {
      vSumRows.clear();
    }
    return report;
  }

  /**
   * Create the report object of the list.
   */
  public GenericListReport getListReportObject(String applicTitle, String rootPath, Field[] titles, List vRecord,
      String REPORT_TYPE, IGenericUserSession userSession) {
    // Override point for a different report class.
    return new GenericListReport(applicTitle, rootPath, titles, vRecord, REPORT_TYPE);
  }

  /**
   * Get selected TRow.
   * 
   * @return TRow
   */
  public TRow getSelectedTRow() {
    // Returns null for -1 or for an index beyond the loaded rows.
    return this.selectedIndex >= 0 && this.selectedIndex < this.tTable.getVRow().size() ? (TRow) this.tTable.getVRow()
        .get(this.selectedIndex) : null;
  }

  /**
   * SubExportXml
   * 
   * @param genXML
   * @param i row index
   * @throws Exception
   */
  protected TRow subExportXml(GenXml genXML, int i) throws Exception {
    // Row numbers are 1-based. The first and last rows get marker tags, and a single row gets
    // both.
    genXML.addContentTag("__NR_ROW", "" + (i + 1));
    if (i == 0) {
      genXML.addContentTag("__FIRST_ROW", "1");
    }
    if (i == (this.getTTable().getVRow().size() - 1)) {
      genXML.addContentTag("__LAST_ROW", "1");
    }
    TRow aRow = (TRow) this.getTTable().getVRow().get(i);
    aRow.exportToXml(genXML, "", this.getTTable().getBaseRow().getFields());

    return aRow;
  }

  /**
   * Exporte le contenu de la liste dans un format xml.<br>
   * Les details ne sont pas pris en compte dans cette methode.
   * 
   * @param genXML
   * @throws Exception
   */
  public void exportToXml(GenXml genXML) throws Exception {
    // The block name is the CUSTOM_ID custom parameter, or the list ID when that is blank.
    exportToXml(genXML, StringUtilities.getEString((String) this.getCustomObjectParams("CUSTOM_ID"), this.ID));
  }

  public void exportToXml(GenXml genXML, String CUSTOM_ID) throws Exception {
    genXML.addOpenBlock(CUSTOM_ID);
    for (int i = 0; i < this.getTTable().getVRow().size(); i++) {
      genXML.addOpenBlockElm();
      subExportXml(genXML, i);
      genXML.addClosedBlockElm();
    }
    genXML.addClosedBlock(CUSTOM_ID);
    System.gc();
  }

  /**
   * Exporte le contenu du Master-Detail dans un format xml.<br>
   * 
   * @param genXML
   * @throws Exception
   */
  public void exportToXmlWithDetail(GenXml genXML) throws Exception {
    exportToXmlWithDetail(genXML, this.ID);
  }

  public void exportToXmlWithDetail(GenXml genXML, String CUSTOM_ID) throws Exception {
    genXML.addOpenBlock(CUSTOM_ID);
    // For each master row, every detail is reloaded with that row and exported inside the row's
    // element, so afterwards the details hold the last row's data.
    for (int i = 0; i < this.getTTable().getVRow().size(); i++) {
      genXML.addOpenBlockElm();
      TRow aRow = subExportXml(genXML, i);
      Detail detail;
      String detail_id;
      for (int j = 0; j < this.getVDetailsID().size(); j++) {
        detail_id = (String) this.getVDetailsID().get(j);
        detail = (Detail) this.getHsDetails().get(detail_id);
        detail.loadFromDB(aRow);
        // Each detail uses its own CUSTOM_ID, or its ID, and exports its own details in turn.
        detail.exportToXmlWithDetail(genXML, StringUtilities.getEString((String) detail
            .getCustomObjectParams("CUSTOM_ID"), detail.getID()));
      }
      genXML.addClosedBlockElm();
    }
    genXML.addClosedBlock(CUSTOM_ID);
    System.gc();
  }

  /**
   * Factory hook used by initExtendedList for the parent and by makeCopy for the copy; override it
   * to create another type.
   */
  public StandardList getListObject() {
    return (new StandardList());
  }

  /**
   * Create a copy of a list.
   * 
   * @return StandardList
   */
  public StandardList makeCopy() throws Exception {
    return makeCopy(getListObject());
  }

  /**
   * Create a copy of a list.
   * 
   * @return StandardList.
   */
  public StandardList makeCopy(StandardList l) throws Exception {
    // The copy gets a table holding a clone of this base row; the loaded rows are not passed. It
    // also gets fresh empty parameter lists and the definition lists returned by this list's
    // getters.
    l.setID(this.getID());
    l.setTTable(new TTable("", null, TRow.clone(this.getTTable().getBaseRow())));
    l.setVTableName(this.getVTableName());
    l.setVTableAlias(this.getVTableAlias());
    l.setVTableToSave(this.getVTableToSave());
    l.setVColumn(this.getVColumn());
    l.setVJoinClause(this.getVJoinClause());
    l.setOrderByClause(this.getOrderByClause());
    l.setVFieldParam(new ArrayList());
    l.setVSupplFieldParam(new ArrayList());
    l.setVSearchFieldParam(new ArrayList());
    l.setConnect_id(this.getConnect_id());
    l.setHasPaging(this.hasPaging());
    l.setPageSize(this.getPageSize());
    l.setHasPageResizer(this.hasPageResizer());
    // The resizer choices are copied one by one, so the copy has its own array.
    l.setNrPageResizer(new String[this.nrPageResizer.length]);
    for (int i = 0; i < this.nrPageResizer.length; i++) {
      l.nrPageResizer[i] = this.nrPageResizer[i];
    }
    l.setHasNumberRecords(this.hasNumberRecords());
    l.setHasRowNumber(this.hasRowNumber());
    l.setHasSumOut(this.hasSumOut());
    l.setDBSort(this.isDBSort());
    // forms
    l.setIdForm(this.getIdForm());
    l.setIdCForm(this.getIdCForm());
    l.setIdCard(this.getIdCard());
    l.setJspPage(this.getJspPage());
    l.setJspCustomButtons(this.getJspCustomButtons());
    l.setJspCustomContext(this.getJspCustomContext());
    l.setJspCustomHiddenVariables(this.getJspCustomHiddenVariables());
    l.setHasAddFooter(this.hasAddFooter());
    l.setHasAddFooterInTable(this.hasAddFooterInTable());
    l.setAddFooterFieldSet(this.hasAddFooterFieldSet());
    l.setHasAddFooterOut(this.hasAddFooterOut());
    l.setHasAddLabels(this.hasAddLabels());
    l.setHasAddPopup(this.hasAddPopup());
    l.setHasCard(this.hasCard());
    l.setHasAddPopup(this.hasAddPopup());
    l.setHasCardPopup(this.hasCardPopup());
    l.setHasDelete(this.hasDelete());
    l.setHasEdit(this.hasEdit());
    l.setHasEditPopup(this.hasEditPopup());
    l.setHasHeaderOut(this.hasHeaderOut());
    l.setHasNew(this.hasNew());
    l.setHasNewPopup(this.hasNewPopup());
    l.setHasSave(this.hasSave());
    l.setHasSearch(this.hasSearch());
    l.setHeader(this.hasHeader());
    l.setReloadAfterSave(bReloadAfterSave);
    l.setIncluded(this.bIncluded);
    l.setPopup_width(this.popup_width);
    l.setPopup_height(this.popup_height);
    l.setRetrieveAll(this.bRetrieveAll);
    l.setSelectFirstMaster(this.ynSelectFirstMaster);
    // The custom params go into a new table with the same entries, so adding keys to the copy
    // leaves this list's table unchanged.
    Hashtable hsCustomObjectParamsAll = new Hashtable();
    hsCustomObjectParamsAll.putAll(this.hsCustomObjectParams);
    l.hsCustomObjectParams = hsCustomObjectParamsAll;
    return l;
  }

  /**
   * Obtain The Sum for the list by fieldID.
   * 
   * @param fieldID
   * @return double
   * @throws Exception
   */
  public double getSumByField(String fieldID) throws Exception {
    return getSumByField(fieldID, null);
  }

  /**
   * Obtain The Sum for the list by fieldID.
   * 
   * @param fieldID
   * @param method static filter (list, row index) returning Boolean, or null for all rows
   * @return double
   * @throws Exception
   */
  public double getSumByField(String fieldID, Method method) throws Exception {
    double sum;
    // With no table, no rows or no base row, the sum is 0. A column unknown to the base row
    // throws.
    if (this.tTable == null || this.tTable.getVRow() == null || this.tTable.getBaseRow() == null) {
      sum = 0;
    } else {
      if (this.tTable.getBaseRow().getField(fieldID) == null) {
        throw new Exception("StandardList.getSumByField - Field [" + fieldID + "] does not exist !");
      }
      sum = 0;
      double fieldValue;
      for (int i = 0; i < this.tTable.getVRow().size(); i++) {
        fieldValue = 0;
        try {
          // Non-numeric or empty values count as 0. Example: "10", "abc" and "5.5" sum to 15.5.
          fieldValue = Double.parseDouble(((TRow) this.tTable.getVRow().get(i)).getField(fieldID).getValue());
        } catch (Exception e) {
          // non numeric value counts as 0
        }
        // The optional filter is a static method called with this list and the row index as an
        // Integer, returning Boolean. A false result leaves that row out.
        if (method == null || ((Boolean) method.invoke(null, new Object[] { this, new Integer(i) })).booleanValue()) {
          sum += fieldValue;
        }
      }
    }
    return sum;
  }

  /**
   * Get class name for the row passed in parameter.
   * 
   * @param tRow
   * @return String
   */
  public String getClassNameForRow(TRow tRow) {
    String cssClass;
    int i = tRow.getNrRow();
    // The selected row is highlighted only when selection is shown, through item selection or a
    // master list. Other rows alternate by row number: even gives table_Item and odd gives
    // table_AlternateItem, so row 3 is alternate.
    if (getSelectedIndex() == i && (hasItemSelection() || this.isMasterList())) {
      cssClass = "table_ItemSel";
    } else if (i % 2 == 0) {
      cssClass = "table_Item";
    } else {
      cssClass = "table_AlternateItem";
    }
    return cssClass;
  }

  /**
   * Base row of the current table, which changes whenever initList rebuilds the table.
   */
  public TRow getBaseRow() {
    return getTTable().getBaseRow();
  }

  public Log getLog() {
    return log;
  }

  /**
   * Assigns the static logger, so the change applies to every list instance.
   */
  public void setLog(Log log) {
    StandardList.log = log;
  }

  public TTable getTTable() {
    return tTable;
  }

  public void setTTable(TTable tTable) {
    this.tTable = tTable;
  }

  public boolean hasPaging() {
    return hasPaging;
  }

  public void setHasPaging(boolean hasPaging) {
    this.hasPaging = hasPaging;
  }

  public boolean hasPageResizer() {
    return hasPageResizer;
  }

  public void setHasPageResizer(boolean hasPageResizer) {
    this.hasPageResizer = hasPageResizer;
  }

  public int getPageSize() {
    return pageSize;
  }

  /**
   * Does not move the current page; changePageSize also resets the page to 0.
   */
  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public int getCurrentPageIndex() {
    return currentPageIndex;
  }

  /**
   * Stored as given. process restores a saved index only while that page still exists.
   */
  public void setCurrentPageIndex(int currentPageIndex) {
    this.currentPageIndex = currentPageIndex;
  }

  public String getSortExpression() {
    return sortExpression;
  }

  /**
   * Changes which column sort treats as current, so sorting that column next flips its direction.
   */
  public void setSortExpression(String sortExpression) {
    this.sortExpression = sortExpression;
  }

  public boolean hasAddLabels() {
    return bAddLabels;
  }

  public void setHasAddLabels(boolean bAddLabels) {
    this.bAddLabels = bAddLabels;
  }

  public boolean hasAddMemory() {
    return bAddMemory;
  }

  public void setHasAddMemory(boolean bAddMemory) {
    this.bAddMemory = bAddMemory;
  }

  public boolean hasAddFooter() {
    return bAddFooter;
  }

  public void setHasAddFooter(boolean bAddFooter) {
    this.bAddFooter = bAddFooter;
  }

  public boolean hasCard() {
    return bCard;
  }

  public void setHasCard(boolean bCard) {
    this.bCard = bCard;
  }

  public boolean hasCardPopup() {
    return bCardPopup;
  }

  public void setHasCardPopup(boolean bCardPopup) {
    this.bCardPopup = bCardPopup;
  }

  public boolean hasNewPopup() {
    return bNewPopup;
  }

  public void setHasNewPopup(boolean bNewPopup) {
    this.bNewPopup = bNewPopup;
  }

  public boolean hasAddPopup() {
    return bAddPopup;
  }

  public void setHasAddPopup(boolean bAddPopup) {
    this.bAddPopup = bAddPopup;
  }

  public boolean hasEditPopup() {
    return bEditPopup;
  }

  public void setHasEditPopup(boolean bEditPopup) {
    this.bEditPopup = bEditPopup;
  }

  public boolean hasSearch() {
    return bSearch;
  }

  public void setHasSearch(boolean bSearch) {
    this.bSearch = bSearch;
  }

  /**
   * Direction of the current sort, toggled or kept by sort.
   */
  public boolean isSortAscending() {
    return ascending;
  }

  public String getIdForm() {
    return idForm;
  }

  public void setIdForm(String idForm) {
    this.idForm = idForm;
  }

  public String getIdCForm() {
    return idCForm;
  }

  public void setIdCForm(String idCForm) {
    this.idCForm = idCForm;
  }

  public String getIdCard() {
    return idCard;
  }

  public void setIdCard(String idCard) {
    this.idCard = idCard;
  }

  public boolean hasRowNumber() {
    return hasRowNumber;
  }

  public void setHasRowNumber(boolean hasRowNumber) {
    this.hasRowNumber = hasRowNumber;
  }

  public boolean hasAddFooterOut() {
    return bAddFooterOut;
  }

  public void setHasAddFooterOut(boolean bAddFooterOut) {
    this.bAddFooterOut = bAddFooterOut;
  }

  public boolean hasAddFooterInTable() {
    return bAddFooterInTable;
  }

  public void setHasAddFooterInTable(boolean bAddFooterInTable) {
    this.bAddFooterInTable = bAddFooterInTable;
  }

  public boolean hasHeaderOut() {
    return bHeaderOut;
  }

  public void setHasHeaderOut(boolean bHeaderOut) {
    this.bHeaderOut = bHeaderOut;
  }

  public List getVXoSUM() {
    return vXoSUM;
  }

  public void setVXoSUM(List vXoSUM) {
    this.vXoSUM = vXoSUM;
  }

  public String getJspAddFooter() {
    return jspAddFooter;
  }

  public void setJspAddFooter(String jspAddFooter) {
    this.jspAddFooter = jspAddFooter;
  }

  public String getJspAddPopup() {
    return jspAddPopup;
  }

  public void setJspAddPopup(String jspAddPopup) {
    this.jspAddPopup = jspAddPopup;
  }

  public boolean isSortable() {
    return bSortable;
  }

  public void setSortable(boolean bSortable) {
    this.bSortable = bSortable;
  }

  public boolean isDBSort() {
    return bDBSort;
  }

  /**
   * True makes sort reload from the database with an ORDER BY; false sorts the loaded rows in
   * memory.
   */
  public void setDBSort(boolean b) {
    bDBSort = b;
  }

  public boolean isStartLoading() {
    return this.startLoading;
  }

  public void setStartLoading(boolean startLoading) {
    this.startLoading = startLoading;
  }

  public boolean hasSumOut() {
    return bSumOut;
  }

  public void setHasSumOut(boolean bSumOut) {
    this.bSumOut = bSumOut;
  }

  public boolean hasItemSelection() {
    return bItemSelection;
  }

  public void setItemSelection(boolean bItemSelection) {
    this.bItemSelection = bItemSelection;
  }

  public boolean hasAddFooterFieldSet() {
    return bAddFooterFieldSet;
  }

  public void setAddFooterFieldSet(boolean bAddFooterFieldSet) {
    this.bAddFooterFieldSet = bAddFooterFieldSet;
  }

  public boolean hasHeader() {
    return bHasHeader;
  }

  public void setHeader(boolean bHasHeader) {
    this.bHasHeader = bHasHeader;
  }

  public void setMainTitle(boolean bDisplayTitle) {
    this.bDisplayTitle = bDisplayTitle;
  }

  public boolean isMasterList() {
    return bMasterList;
  }

  public void setIsMasterList(boolean isMasterList) {
    this.bMasterList = isMasterList;
  }

  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * -1 means no selection. getSelectedTRow and getClassNameForRow read this value.
   */
  public void setSelectedIndex(int selectedIndex) {
    this.selectedIndex = selectedIndex;
  }

  public String getAddFooterLegend() {
    return addFooterLegend;
  }

  public void setAddFooterLegend(String addFooterLegend) {
    this.addFooterLegend = addFooterLegend;
  }

  public String getIdField_forMessage() {
    return idField_forMessage;
  }

  public void setIdField_forMessage(String idField_forMessage) {
    this.idField_forMessage = idField_forMessage;
  }

  public int getNbLineAddLabels() {
    return nbLineAddLabels;
  }

  public void setNbLineAddLabels(int nbLineAddLabels) {
    this.nbLineAddLabels = nbLineAddLabels;
  }

  /**
   * Totals of BAR columns keyed by field ID, recomputed on each database load.
   */
  public Hashtable getHsSumByField() {
    return hsSumByField;
  }

  public void setHsSumByField(Hashtable hsSumByField) {
    this.hsSumByField = hsSumByField;
  }

  public String getPopup_width() {
    return popup_width;
  }

  public void setPopup_width(String popup_width) {
    this.popup_width = popup_width;
  }

  public String getPopup_height() {
    return popup_height;
  }

  public void setPopup_height(String popup_height) {
    this.popup_height = popup_height;
  }

  public boolean hasChooseVisibleFields() {
    return hasChooseVisibleFields;
  }

  public void setHasChooseVisibleFields(boolean hasChooseVisibleFields) {
    this.hasChooseVisibleFields = hasChooseVisibleFields;
  }

  public List getVChooseVisibleFields() {
    return vChooseVisibleFields;
  }

  public void setVChooseVisibleFields(List vChooseVisibleFields) {
    this.vChooseVisibleFields = vChooseVisibleFields;
  }

  public int getNbColChooseVisibleFields() {
    return nbColChooseVisibleFields;
  }

  public void setNbColChooseVisibleFields(int nbColChooseVisibleFields) {
    this.nbColChooseVisibleFields = nbColChooseVisibleFields;
  }

  public boolean isRetrieveAll() {
    return bRetrieveAll;
  }

  public void setRetrieveAll(boolean bRetrieveAll) {
    this.bRetrieveAll = bRetrieveAll;
  }

  public String getIdField_forForeign_add() {
    return idField_forForeign_add;
  }

  public void setIdField_forForeign_add(String idField_forForeign_add) {
    this.idField_forForeign_add = idField_forForeign_add;
  }

  public boolean isSelectFirstMaster() {
    return ynSelectFirstMaster;
  }

  public void setSelectFirstMaster(boolean ynSelectFirstMaster) {
    this.ynSelectFirstMaster = ynSelectFirstMaster;
  }

  public boolean hasSearchDone() {
    return bhasSearchDone;
  }

  /**
   * Once true, process loads the list even when startLoading is false.
   */
  public void setHasSearchDone(boolean hasSearchDone) {
    this.bhasSearchDone = hasSearchDone;
  }

  public String[] getNrPageResizer() {
    return nrPageResizer;
  }

  /**
   * Stores the array as given; makeCopy copies its elements into a new array.
   */
  public void setNrPageResizer(String[] nrPageResizer) {
    this.nrPageResizer = nrPageResizer;
  }

  public TRow getRowWhichHasJustBeenSaved() {
    return rowWhichHasJustBeenSaved;
  }

  public void setRowWhichHasJustBeenSaved(TRow rowWhichHasJustBeenSaved) {
    this.rowWhichHasJustBeenSaved = rowWhichHasJustBeenSaved;
  }

  public TRow getRowSelected() {
    return rowSelected;
  }

  public void setRowSelected(TRow rowSelected) {
    this.rowSelected = rowSelected;
  }
  
  public int getRowSelectedIndex() {
    return rowSelectedIndex;
  }

  public void setRowSelectedIndex(int rowSelectedIndex) {
    this.rowSelectedIndex = rowSelectedIndex;
  }  

  public String getMasterFieldId() {
    return this.masterFieldId;
  }

  public void setMasterFieldId(String masterFieldId) {
    this.masterFieldId = masterFieldId;
  }  

  public List getVGroupField() {
    return this.vGroupField;
  }

  /**
   * Sets vGroupField, which buildGroupByClause and changeGroupByClause walk.
   */
  public void setVGroupByField(List vGroupField) {
    this.vGroupField = vGroupField;
  }  
  
  public Hashtable getHsDefaultGroupField() {
    return this.hsDefaultGroupField;
  }

  /**
   * Replaces the map of group fields keyed by ID without touching vGroupField.
   */
  public void setHsDefaultGroupField(Hashtable hsDefaultGroupField) {
    this.hsDefaultGroupField = hsDefaultGroupField;
  }  
}
