/*
 * Front controller for a web-form framework. service reads the ACTION request parameter and
 * handles an XML reload request first. It then rejects timed-out sessions, copies '#'-wrapped
 * parameters into the user session, runs preProcess and the history treatment, and hands off to
 * one static open* handler or, failing any match, to the default page. Each handler looks up a
 * list, form, master list, tree view or complete form through WebFormManager or the ListServlet,
 * FormServlet and CompleteFormServlet helpers, and dispatches to a JSP. Handler failures are
 * wrapped in ServletException, which service catches and turns into a message page.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.navigation.Page;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.ServletToolKit;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.MasterList;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TreeView;
import org.project.trunks.webform.WebFormManager;

/**
 * Static open* methods are public so that other actions can open a page the same way service does,
 * without building an ACTION request.
 */
public class InitServlet extends DefaultAction {

  private static Log log = LogFactory.getLog(InitServlet.class);

    /**
     * JSP names passed to the list and master handlers; MASTER_LIST_PAGE is only a fallback used
     * when a master list defines no page of its own.
     */
    public static String FORM_PAGE                     = "standardFormPage.jsp";
    public static String CARD_PAGE                     = "standardCardPage.jsp";
    public static String COMPLETE_FORM_PAGE            = "completeFormPage.jsp";
    public static String STANDARD_TREE_VIEW_PAGE       = "standardTreeViewPage.jsp";
    public static String STANDARD_LIST_PAGE            = "standardListPage.jsp";
    public static String EDIT_LIST_PAGE                = "editListPage.jsp";

    public static String MASTER_LIST_PAGE              = "masterListPage.jsp";
    public static String MASTER_FORM_DETAILS_PAGE      = "masterFormDetailsPage.jsp";
    public static String MASTER_FORM_DETAIL_PAGE       = "masterFormDetailPage.jsp";
    public static String MASTER_LIST_DETAILS_PAGE      = "masterListDetailsPage.jsp";
    public static String MASTER_LIST_DETAIL_PAGE       = "masterListDetailPage.jsp";

    /**
     * Action codes matched against the ACTION parameter in service; OPEN_LIST and OPEN_LIST_POPUP
     * are matched case-sensitively with equals, the other routed codes with equalsIgnoreCase.
     */
    public static String OPEN_LIST_ACTION              = "OPEN_LIST";            //$NON-NLS-1$
    public static String OPEN_EDIT_LIST_ACTION         = "OPEN_EDIT_LIST";
    public static String OPEN_LIST_POPUP_ACTION        = "OPEN_LIST_POPUP";
    public static String OPEN_EDIT_LIST_POPUP_ACTION   = "OPEN_EDIT_LIST_POPUP";
    public static String OPEN_FORM_ACTION              = "OPEN_FORM";            //$NON-NLS-1$
    public static String OPEN_NEW_FORM_ACTION          = "OPEN_NEW_FORM";        //$NON-NLS-1$
    public static String OPEN_FORM_LIST_ACTION         = "OPEN_FORM_LIST";       //$NON-NLS-1$
    public static String OPEN_TREE_VIEW_ACTION         = "OPEN_TREE_VIEW";       //$NON-NLS-1$
    public static String OPEN_MASTER_LIST_ACTION       = "OPEN_MASTER_LIST";     //$NON-NLS-1$
    public static String OPEN_COMPLETE_FORM_ACTION     = "OPEN_COMPLETE_FORM";   //$NON-NLS-1$
    public static String OPEN_DETAIL_ACTION            = "OPEN_DETAIL";          //$NON-NLS-1$
    public static String OPEN_DETAIL_POPUP_ACTION      = "OPEN_DETAIL_POPUP";    //$NON-NLS-1$

    public static String NEW_FORM_ACTION               = "NEW_FORM";             //$NON-NLS-1$
    public static String NEW_FORM_POPUP_ACTION         = "NEW_FORM_POPUP";       //$NON-NLS-1$
    public static String OPEN_FORM_POPUP_ACTION        = "OPEN_FORM_POPUP";      //$NON-NLS-1$

    public static String OPEN_MASTER_LIST_DETAILS_ACTION = "OPEN_MASTER_LIST_DETAILS"; //$NON-NLS-1$
    public static String OPEN_CARD_ACTION              = "OPEN_CARD";            //$NON-NLS-1$
    public static String OPEN_CARD_POPUP_ACTION        = "OPEN_CARD_POPUP";      //$NON-NLS-1$

    public static String LINK_DETAIL_ACTION            = "LINK_DETAIL";          //$NON-NLS-1$
    public static String LINK_DETAIL_POPUP_ACTION      = "LINK_DETAIL_POPUP";    //$NON-NLS-1$
    public static String FOREIGN_LIST_ACTION           = "FOREIGN_LIST";         //$NON-NLS-1$
    public static String DETAIL_ACTION                 = "DETAIL";               //$NON-NLS-1$
    public static String DISPLAY_PAGE_ACTION           = "DISPLAY_PAGE";         //$NON-NLS-1$

  /**
   * Loads the form definitions once at startup, with false as the second argument, before any
   * request is served.
   */
  public void init(ServletConfig config) throws ServletException {
    super.init(config);
    WebFormManager.loadXmlFiles(getServletContext().getRealPath(""),false);
  }

  /**
   * Reload used by the LOAD_XML_FILES action; it differs from init only in passing true as the
   * second argument.
   */
  protected void loadXmlFiles() {
    WebFormManager.loadXmlFiles(getServletContext().getRealPath(""),true);
  }

  public void service(HttpServletRequest  request,
                      HttpServletResponse response) throws IOException, ServletException {
      try {
        RequestManager rm = new RequestManager(request);
        // Every branch below calls equals or equalsIgnoreCase on action, so this relies on
        // getNString giving back a non-null string.
        String action = StringUtilities.getNString(rm.getParameter("ACTION"));
        log.debug("\n\n<<<< InitServlet.service - Begin\n" +
                "<<<< InitServlet.service ### ACTION = '"+action+"' ###");

        // The reload is tested before the timeout check and before any user session is fetched;
        // with a timed-out session the request falls through to the next check and throws.
        if (action.equals("LOAD_XML_FILES") && !isSessionTimeout(request)) {
          loadXmlFiles();
          dispatchPage("admin.jsp", request,response);
          return;
        }
        // The UserException thrown here is caught at the end of service and sends the user to the
        // timeout page rather than the message page.
        if ( isSessionTimeout(request) ) {
          throw new UserException("Session timeout");
        }
        IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
        // Each parameter whose name starts and ends with '#' is stored in the session's
        // custom-parameter map under its full name, hashes included; for example "#DEPT#"=12 goes
        // in under the key "#DEPT#". A name that is a single "#" also matches both tests.
        Enumeration params = request.getParameterNames();
        while (params.hasMoreElements()) {
          String theKey = (String)params.nextElement();
          if (theKey.startsWith("#")&& theKey.endsWith("#")) {
            userSession.getHsCustomParams().put(theKey,rm.getParameter(theKey));
          }
        }

        // Runs after the custom parameters are copied, so preProcess already sees them in the
        // session.
        super.preProcess(request, response);
        // Si on a un appel aux pages d'historique, on recharge les données 
        specialTreatmentForHistory(request, response); 

        // Read once for all list-type actions; the tree view and master list handlers also receive
        // this value as their own identifier.
        String ID_LIST = rm.getParameter("ID_LIST");

        if (action.equals(OPEN_LIST_ACTION)) {
          openStandardList(ID_LIST, request, response);
          return;
        }
        if (action.equals(OPEN_LIST_POPUP_ACTION)) {
          openStandardListPopup(ID_LIST, request, response);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_EDIT_LIST_ACTION)) {
          openEditList(ID_LIST, request, response);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_EDIT_LIST_POPUP_ACTION)) {
          openEditListPopup(ID_LIST, request, response);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_MASTER_LIST_DETAILS_ACTION)) {
          openMasterListDetails(ID_LIST, request, response);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_NEW_FORM_ACTION)) {
          String ID_FORM = rm.getParameter("ID_FORM");
          openNewForm(ID_FORM, request, response);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_FORM_ACTION)) {
          String ID_FORM = rm.getParameter("ID_FORM");
          openForm(ID_FORM, request, response);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_FORM_POPUP_ACTION)) {
          String ID_FORM = rm.getParameter("ID_FORM");
          openFormPopup(ID_FORM, request, response);
          return;
        }
        // Opened in page mode, not popup: isInPopup is false.
        if (action.equalsIgnoreCase(OPEN_FORM_LIST_ACTION)) { // Contexte de Edition de la LISTE
          String ID_FORM = rm.getParameter("ID_FORM");
          openFormList(ID_FORM, request, response, false);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_TREE_VIEW_ACTION)) {
          openTreeView(ID_LIST, request, response);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_MASTER_LIST_ACTION)) {
          openMasterList(ID_LIST, request, response);
          return;
        }
        if (action.equalsIgnoreCase(OPEN_COMPLETE_FORM_ACTION)) {
          String ID_CFORM = rm.getParameter("ID_CFORM");
          openCompleteForm(ID_CFORM, request, response);
          return;
        }
        // Pushes a page navigation item before dispatching, so the page becomes part of the
        // session's navigation history.
        if (action.equalsIgnoreCase(DISPLAY_PAGE_ACTION)) {
          String thePage = rm.getParameter("PAGE");
          String label = rm.getParameter("LABEL");
          log.debug("<<<<< InitServlet.service - page  = '"+thePage+"'");
          Page page = new Page(thePage,label);
          userSession.push(new NavigationItem(NavigationItem.NC_PAGE,page));
          dispatchPage(page.getJspPage(), request, response);
          return;

        }

        // Any action not matched above, including an empty one, resets the session state for a
        // menu entry and shows default.jsp.
        userSession.initWhenMenu(request);

        dispatchPage("default.jsp", request, response);
      }
      catch(UserException usrex) {
        log.error("<<<< InitServlet.service - USER EXCEPTION : "+usrex.getMessage());
        dispatchTimeOutPage(request, response);
      }
      catch (Throwable e) {
        log.error("<<<< InitServlet.service - EXCEPTION : "+e.getMessage(),e);
        displayMessagePage(request, response, "InitServlet.service", e.getMessage());
      }
  }

  //-------------------------------------------------------------------
  // PUBLIC METHODS
  //-------------------------------------------------------------------

  public static void openStandardList(String ID_LIST,
                                      HttpServletRequest request,
                                      HttpServletResponse response) throws ServletException {
    // Read-only list: bEdit is false and the page is registered under OPEN_LIST.
    openList(ID_LIST,request,response,STANDARD_LIST_PAGE,false,OPEN_LIST_ACTION);
  }

  public static void openStandardListPopup(String ID_LIST,
                                      HttpServletRequest request,
                                      HttpServletResponse response) throws ServletException {
    // Same page and action code as openStandardList, but built through openListPopup so the list
    // is flagged as a popup.
    openListPopup(ID_LIST,request,response,STANDARD_LIST_PAGE,false,OPEN_LIST_ACTION);
  }


  /**
   * Being static synchronized, this serialises every openEditList call across all requests on the
   * InitServlet class lock; the popup variant below is not synchronized.
   */
  public static synchronized void openEditList(String ID_LIST,
                                               HttpServletRequest request,
                                               HttpServletResponse response) throws ServletException {
    openList(ID_LIST,request,response,EDIT_LIST_PAGE,true,OPEN_EDIT_LIST_ACTION);

  }

  /**
   * Reuses the generic list path with editing enabled and the master-list-details page and action
   * code.
   */
  public static void openMasterListDetails(String ID_LIST,
                                           HttpServletRequest request,
                                           HttpServletResponse response) throws ServletException {
    openList(ID_LIST,request,response,MASTER_LIST_DETAILS_PAGE,true,OPEN_MASTER_LIST_DETAILS_ACTION);
  }

  public static void openEditListPopup(String ID_LIST,
                                       HttpServletRequest request,
                                       HttpServletResponse response) throws ServletException {
    openListPopup(ID_LIST,request,response,EDIT_LIST_PAGE,true,OPEN_EDIT_LIST_ACTION);
  }

  /**
   * Shared path for non-popup lists: the user session is fetched only to log the login,
   * ListServlet.loadList builds the list with editing set by bEdit, and displayStandardListPage
   * renders it with thePage and action. Any Throwable, errors included, is rethrown wrapped in
   * ServletException.
   */
  public static void openList(String ID_LIST,
                              HttpServletRequest request,
                              HttpServletResponse response,
                              String thePage,
                              boolean bEdit,
                              String action) throws ServletException {
    try {
      IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
      log.info("<<<< InitServlet.openStandardList("+ID_LIST+") for ("+userSession.getLogin()+")...");
      StandardList list = ListServlet.loadList(ID_LIST, request, response, bEdit, null);
      ListServlet.displayStandardListPage(list, thePage, action, request, response);
    }
    catch (Throwable e) {
      log.error("<<<< InitServlet.openStandardList - EXCEPTION : '"+e.getMessage()+"'",e);
      throw new ServletException(e);
    }
  }

  /**
   * Popup counterpart of openList: it does not fetch the user session and catches only Exception,
   * so an Error passes through unwrapped.
   */
  public static void openListPopup(String ID_LIST,
                              HttpServletRequest request,
                              HttpServletResponse response,
                              String thePage,
                              boolean bEdit,
                              String action) throws ServletException {
    try {
      StandardList list = ListServlet.loadList(ID_LIST, request, response, bEdit, null);
      // Both popup flags are set before display so the list page is rendered as the first page of
      // a popup.
      list.setInPopup(true);
      list.setFirstInPopup(true);
      ListServlet.displayStandardListPage(list, thePage, action, request, response);
    }
    catch (Exception e) {
      log.error("<<<< InitServlet.openListPopup - EXCEPTION : '"+e.getMessage()+"'",e);
      throw new ServletException(e);
    }
  }

  /**
   * Loads a master list definition, falls back to MASTER_LIST_PAGE when it names no JSP, publishes
   * it in the HTTP session, records navigation and dispatches. A null lookup is turned into an
   * exception, so an unknown ID_MASTER ends in ServletException.
   */
  public static void openMasterList(String ID_MASTER,
                              HttpServletRequest request,
                              HttpServletResponse response) throws ServletException {
    try {
      log.debug(" <<<< InitServlet.openMasterList - Begin - ID_MASTER = '"+ID_MASTER+"'");
      IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
      MasterList masterlist = WebFormManager.getMasterList(ID_MASTER,request);
      if (masterlist == null) {
        throw new Exception("L'objet ['"+ID_MASTER+"'] n'est pas defini dans "+"master.xml");
      }
      if (StringUtilities.getNString(masterlist.getJspPage()).equals("")) {
        masterlist.setJspPage(InitServlet.MASTER_LIST_PAGE);
      }
      // Three attributes are set: the current web form, the current master id, and a per-id copy;
      // for ID_MASTER "ORDERS" the last key is "MASTER_ORDERS".
      request.getSession().setAttribute("CURRENT_WEBFORM",masterlist);
      request.getSession().setAttribute("CURRENT_ID_MASTER",ID_MASTER);
      request.getSession().setAttribute("MASTER_"+ID_MASTER,masterlist);

      userSession.push(new NavigationItem(NavigationItem.NC_MASTER, ID_MASTER,masterlist, OPEN_MASTER_LIST_ACTION));
      log.debug(" <<<< InitServlet.openMasterList - OK");
      // Called after the session attributes and the navigation push, with its result discarded; if
      // it throws, those earlier changes remain in place.
      masterlist.getDetailObject(0,request);
      dispatchPage(masterlist.getJspPage(), request, response);
    }
    catch (Exception e) {
      log.error("<<<< InitServlet.openMasterList - EXCEPTION : '"+e.getMessage()+"'",e);
      throw new ServletException(e);
    }
  }

  /**
   * Loads the complete form, pushes it through CompleteFormServlet and dispatches to the JSP the
   * form itself names. The result of getSession is not used here.
   */
  public static void openCompleteForm(String ID_CFORM,
                                      HttpServletRequest request,
                                      HttpServletResponse response) throws ServletException {
    try {
      log.debug(" <<<< InitServlet.openCompleteForm - Begin - ID_CFORM = '"+ID_CFORM+"'");
      SessionManager.getInstance().getSession(request);
      CompleteForm cForm = CompleteFormServlet.loadCompleteForm(ID_CFORM,request);
      CompleteFormServlet.pushCompleteForm(cForm,request);

      log.debug(" <<<< InitServlet.openCompleteForm - OK");
      dispatchPage(cForm.getJspPage(), request, response);
    }
    catch (Exception e) {
      log.error("<<<< InitServlet.openCompleteForm - EXCEPTION : '"+e.getMessage()+"'",e);
      throw new ServletException(e);
    }
  }

  /**
   * Tree views are rendered through the same ListServlet display path as standard lists, with the
   * tree view page and action code. The error log here omits the stack trace, unlike openList.
   */
  public static void openTreeView(String ID_TREE_VIEW,
                            HttpServletRequest request,
                            HttpServletResponse response) throws ServletException {
    try {
      log.debug(" <<<< InitServlet.openTreeView - Begin - ID_TREE_VIEW = '"+ID_TREE_VIEW+"'");
      RequestManager rm = new RequestManager(request);
      SessionManager.getInstance().getSession(request);
      new ServletToolKit();
      ServletToolKit.getHostAndContextURL(request);
      TreeView treeView = WebFormManager.getTreeView(ID_TREE_VIEW, request);
      if (treeView == null) {
        throw new Exception("L'objet ['"+ID_TREE_VIEW+"'] n'est pas defini dans "+"treeView.xml");
      }
      // The extra where clause comes from a request attribute, not a parameter, so only a caller
      // that set it before forwarding can restrict the tree; an empty value leaves the tree's own
      // clause unchanged.
      String supplWhereClause = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
      if (!supplWhereClause.equals("")) {
        treeView.setSupplWhereClause(supplWhereClause);
      }
      treeView.loadFromDB();
      ListServlet.displayStandardListPage(treeView, STANDARD_TREE_VIEW_PAGE, OPEN_TREE_VIEW_ACTION, request, response);
    }
    catch (Exception e) {
      log.error("<<<< InitServlet.openTreeView - EXCEPTION : '"+e.getMessage()+"'");
      throw new ServletException(e);
    }
  }

  /**
   * Opens a form in list-edit mode. The inner try turns load failures into an error message on the
   * form, so a page is still pushed and shown; only failures in pushForm or dispatchPage reach the
   * outer catch and become a ServletException.
   */
  public static void openFormList(String  ID_FORM_LIST,
                                  HttpServletRequest request,
                                  HttpServletResponse response,
                                  boolean isInPopup) throws ServletException {
    try {
      log.debug(" <<<< InitServlet.openFormList - Begin - ID_FORM_LIST = '"+ID_FORM_LIST+"'");
      Form form = new Form();
      try {
        SessionManager.getInstance().getSession(request);
        RequestManager rm = new RequestManager(request);
        form = WebFormManager.getForm(ID_FORM_LIST,request,true);
        if (form == null) {
          throw new Exception("L'objet ['"+ID_FORM_LIST+"'] n'est pas defini dans form.xml");
        }
        // Data is loaded only when the form definition carries no error message; otherwise the
        // form is shown as is with that message.
        if (StringUtilities.getNString(form.getErrorMessage()).equals("")) {
          String supplWhereClause = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
          if (!supplWhereClause.equals("")) {
            form.setSupplWhereClause(supplWhereClause);
          }
          form.loadListFromDB();
          // The first list row decides the detail shown: with no rows the form is prepared for a
          // new row, otherwise pkOfFirst and the "@" separator are passed to parseString and the
          // result keys loadFromDB.
          String pkOfFirst = form.getValueOfFirstOfList();
          if (pkOfFirst.equals("")) {
            form.loadForNewRow();
          }
          else {
           form.loadFromDB(StringUtilities.parseString(pkOfFirst,"@"));
          }
        }
        // Skipped when an exception occurs above, so a failed load keeps its default popup
        // setting.
        form.setInPopup(isInPopup);
      }
      catch (Exception e) {
        log.error("InitServlet.openFormList - EXCEPTION : '"+e.getMessage()+"'");
        // The form is null here when getForm returned null, which is also what caused the
        // exception; a blank Form is created so the error message has somewhere to go.
        if (form == null) {
          form = new Form();
        }
        form.setErrorMessage(e.getMessage());
      }
      // Pushed with true and OPEN_FORM_LIST_ACTION before dispatch, so the navigation entry exists
      // even for a form that carries only an error message.
      FormServlet.pushForm(form, true, OPEN_FORM_LIST_ACTION, request, response);
      log.debug(" <<<< InitServlet.openFormList - End");
      FormServlet.dispatchPage(form, null, request, response);
    }
    catch (Exception e) {
      log.error("InitServlet.openFormList - GENERAL EXCEPTION : '"+e.getMessage()+"'");
      throw new ServletException(e);
    }
  }

  public static void openForm(String ID_FORM,
                              HttpServletRequest request,
                              HttpServletResponse response) throws ServletException {

    try {
      // Delegates to FormServlet with an empty row and true; the popup variant below passes two
      // more true flags to an overload.
      FormServlet.openForm(new TRow(), ID_FORM, true, request, response);
    }
    catch (Exception e) {
      log.error("InitServlet.openForm - GENERAL EXCEPTION : '"+e.getMessage()+"'");
      throw new ServletException(e);
    }
  }

  public static void openFormPopup(String ID_FORM,
                                   HttpServletRequest request,
                                   HttpServletResponse response) throws ServletException {

    try {
      FormServlet.openForm(new TRow(), ID_FORM, true, true, true, request, response);
    }
    catch (Exception e) {
      log.error("InitServlet.openForm - GENERAL EXCEPTION : '"+e.getMessage()+"'");
      throw new ServletException(e);
    }
  }

  public static void openNewForm(String       ID_FORM,
                             HttpServletRequest   request,
                             HttpServletResponse  response) throws ServletException {
    try {
      // New form entry: an empty row, with null for the first and fourth arguments, is handed to
      // FormServlet.dispatchNewForm.
      FormServlet.dispatchNewForm(null, ID_FORM, new TRow(), null, request, response);
    }
    catch (Exception e) {
      log.error("InitServlet.openNewForm - GENERAL EXCEPTION : '"+e.getMessage()+"'");
      throw new ServletException(e);
    }
  }

}
