/*
 * Handles list-screen requests: `service` checks for a session timeout and finds the
 * `StandardList` kept in the session under "LIST_" plus ID_LIST, with an optional instance suffix.
 * It then compares the posted timestamp with the list's own and routes on the ACTION parameter to
 * a handler. When no built-in branch matches a non-empty action, the list's public method
 * process<ACTION> is invoked by reflection. Most handlers apply the posted page values through the
 * list's manager, change or reload the list, and forward to a JSP through `dispatchCurrentPage`,
 * `dispatchPage` or `dispatchListAfterAction`. The static helpers `loadList`, `pushList` and
 * `displayStandardListPage` build a list, store it in the session and the navigation history, and
 * render it; they also serve lists opened from other webforms, such as foreign lists. Failures
 * become a timeout page, a no-back page or a message page.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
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
import org.project.trunks.data.ForeignField;
import org.project.trunks.data.GroupField;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.exceptions.NoBackException;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.user.HistoryManager;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.EditList;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardChart;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowState;
import org.project.trunks.webform.TreeView;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;

/**
 * Holds no per-request state of its own: everything a request changes lives in the session-stored
 * webform objects, and the only field is the shared logger.
 */
public class ListServlet extends DefaultAction {

	/**
	 * logger
	 */
	private static Log log = LogFactory.getLog(ListServlet.class);


	/**
	 * Entry point for every list request; the timeout check, the session lookup and the timestamp
	 * check all run before any handler, so a handler can assume its list exists and matches the
	 * page that posted.
	 */
	public void service (HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		try {

			// Analyse de la requete
			log.debug ("\n\n<<<< ListServlet.doPost - Begin >>>>");
			
			// Gestion du timeOut de la session
			if (isSessionTimeout(request)) {
				// Caught by the first catch clause below, which sends the timeout page instead of
				// a message page.
				throw new UserException("Session timeout");
			}
			
			// The `RequestManager` built here is used for this method's own parameter reads; each
			// handler builds its own from the same request.
			RequestManager rm = new RequestManager(request);
			String action  = rm.getParameter("ACTION");
			log.debug("<<<< ListServlet.service - ------------------------- >>>>");
			log.debug("<<<< ListServlet.service - action = '"+action+"'");
			log.debug("<<<< ListServlet.service - ------------------------- >>>>");
			// An absent ACTION becomes "" so that the equals chain below cannot hit null, and an
			// empty action falls through to plain display of the list page.
			if (action == null) {
				action = "";
			}

			String idList = rm.getParameter ("ID_LIST");
			
			// Instance multiple de la liste : CURRENT_ID_WEBFORM porte le suffixe de l'instance courante
			String CURRENT_ID_WEBFORM = StringUtilities.getNString(rm.getParameter("CURRENT_ID_WEBFORM"));			
			// `String.split` treats `WebForm.ID_SUFFIX_SEPARATOR` as a regular expression; only
			// `parts[1]` is kept. For example, with a separator S and CURRENT_ID_WEBFORM "L1S3",
			// idList "L1" becomes "L1S3", the session key that the four-argument `pushList` gives
			// a second instance of L1.
			String[] parts = CURRENT_ID_WEBFORM.split(WebForm.ID_SUFFIX_SEPARATOR);
			if (parts.length > 1) {
				idList += WebForm.ID_SUFFIX_SEPARATOR+parts[1];
				log.debug("<<<< ListServlet.service - multiple instance of this LIST => suffixed by '"+parts[1]+"'");
			}					
			log.debug("<<<< ListServlet.service - idList = '"+idList+"'");
			
			// Recuperation de l'objet "en cours"
			StandardList list = (StandardList) request.getSession().getAttribute("LIST_"+idList);
			
			// Identifier of the list to open for the OPEN_LIST and OPEN_EDIT_LIST actions; the
			// other actions ignore it.
			String LIST_ID = rm.getParameter ("LIST_ID");

			// The list may never have been pushed for this suffixed id, or it may have been
			// removed from the session; the plain Exception ends in the generic message page.
			if (list == null) {
				throw new Exception("List ["+idList+"] could not be retrieved. " +
						"Maybe it was removed from history.") ;
			} else {

				// Gestion de l'historique
				String CURRENT_TIMESTAMP = StringUtilities.getNString(rm.getParameter("CURRENT_TIMESTAMP"));
				// A page rendered before the list's latest timestamp was set, for instance one
				// reached with the browser's back button, posts an older value and is refused with
				// the translated session-mismatch message. An empty posted timestamp skips this
				// check entirely.
				if (!CURRENT_TIMESTAMP.equals("") &&
						!CURRENT_TIMESTAMP.equals(list.getCurrentTimestamp())) {
					IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
					throw new NoBackException(userSession.getTranslation("MSG_SESSION_MISMATCH"));
				}

				// Runs the shared `DefaultAction` preprocessing on the list before any
				// action-specific work.
				super.preProcess(list, request, response);
				
				// The history handling inherited from `DefaultAction` runs after the timestamp
				// check, so it only sees requests that match the current list state.
				specialTreatmentForHistory (request, response);
				
				// Reinitialiser l'index de la page courante et le message d'information
				if (StringUtilities.findIn(new String[] {
						InitServlet.OPEN_DETAIL_ACTION,
						InitServlet.OPEN_DETAIL_POPUP_ACTION, 
						"NEW_FORM", "NEW_FORM_POPUP",
						"OPEN_FORM", "OPEN_FORM_RO",
						"OPEN_FORM_POPUP", "OPEN_FORM_RO_POPUP",
						"OPEN_CFORM", "OPEN_CFORM_POPUP",
						"OPEN_COMPLETE_FORM", "OPEN_COMPLETE_FORM_POPUP",
						"OPEN_CARD", "OPEN_CARD_POPUP",
						"SELECT",
						"SEARCH", "CHOOSE_VISIBLE_FIELDS",
						"GROUP_BY",
						"ADD", "ADD_FROM_POPUP", "ADD_POST_TREATMENT",
						"CLOSE_POPUP_POST_TREATMENT",
						"FOREIGN_LIST", "MASTER_LIST_DETAIL",
						"RETRIEVE_ALL", "FOREIGN_ADD",
						"OPEN_LIST", "OPEN_LIST_POPUP",
						"OPEN_EDIT_LIST", "OPEN_EDIT_LIST_POPUP"
				}, action)) 
				{
					// Only actions that open a new screen or change the row set start again at
					// page 0 and drop the info message. PAGING, SORT, REFRESH and CHANGE_GROUP_BY
					// are absent from the set, so they keep the current page index here; SORT
					// resets it itself in `sort`.
					list.setCurrentPageIndex(0);
					list.setInfoMessage(null);
				}
				
				// Branch order matters only for readability: each action string matches one
				// branch. The edit-list actions are compared ignoring case, unlike most others.
				if (action.equals(InitServlet.OPEN_DETAIL_ACTION) || action.equals(InitServlet.OPEN_DETAIL_POPUP_ACTION)) {
					openDetail(list, action, request, response);
				} else if (action.equals(InitServlet.OPEN_LIST_ACTION) || action.equals(InitServlet.OPEN_LIST_POPUP_ACTION) 
						|| action.equalsIgnoreCase(InitServlet.OPEN_EDIT_LIST_ACTION) || action.equalsIgnoreCase(InitServlet.OPEN_EDIT_LIST_POPUP_ACTION)) {
					openList(list, LIST_ID, request, response, action);
				} else if (action.equals("NEW_FORM")) {
					// A plain NEW_FORM inherits the popup state of the list's manager and is not a
					// first-level popup; NEW_FORM_POPUP forces both flags to true.
					newForm(list, request, response, ((WebForm) list.getManager()).isInPopup(), false);
				} else if (action.equals("NEW_FORM_POPUP")) {
					newForm(list, request, response, true, true);
				} else if (action.equals("OPEN_FORM")) {
					// The openForm flags are read-write, in-popup and first-in-popup. OPEN_FORM_RO
					// and OPEN_CARD pass the same arguments, so they behave identically.
					openForm(list, request, response, true, ((WebForm) list.getManager()).isInPopup(), false);
				} else if (action.equals("OPEN_FORM_RO")) {
					openForm(list, request, response, false, ((WebForm) list.getManager()).isInPopup(), false);
				} else if (action.equals("OPEN_FORM_POPUP")) {
					openForm(list, request, response, true, true, true);
				} else if (action.equals("OPEN_FORM_RO_POPUP")) {
					openForm(list, request, response, false, true, true);
				} else if (action.equals("OPEN_CFORM") || action.equals("OPEN_COMPLETE_FORM") || action.equals("OPEN_NEW_CFORM")) {
					// Every complete-form action opens read-write; the three action names in each
					// branch are synonyms.
					openCForm(list, request, response, true, ((WebForm) list.getManager()).isInPopup(), false);
				} else if (action.equals("OPEN_CFORM_POPUP") || action.equals("OPEN_COMPLETE_FORM_POPUP") || action.equals("OPEN_NEW_CFORM_POPUP")) {
					openCForm(list, request, response, true, true, true);
				} else if (action.equals("OPEN_CARD")) {
					openForm(list, request, response, false, ((WebForm) list.getManager()).isInPopup(), false);
				} else if (action.equals("OPEN_CARD_POPUP")) {
					openForm(list, request, response, false, true, true);
				} else if (action.equals("SELECT")) {	
					selectItem(list, request, response);
				} else if (action.equals("SELECT_MASTER")) {	
					selectMasterItem(list, request, response);
				} else if (action.equals("SEARCH")) {
					search(list, request, response);
				} else if (action.equals("CHOOSE_VISIBLE_FIELDS")) {
					chooseVisibleFields(list, request, response);
				} else if (action.equals("GROUP_BY")) {
					groupBy(list, request, response);
				} else if (action.equals("SORT")) {
					sort(list, request, response);
				} else if (action.equals("PAGING")) {
					paging(list, request, response);
				} else if (action.equals("PAGE_RESIZING")) {
					pageResizing(list, request, response);
				} else if (action.equals("CHANGE_GROUP_BY")) {
					// CHANGE_GROUP_BY reuses the search path but, unlike SEARCH, is not in the
					// reset set above, so the current page index survives into the search.
					search(list, request, response);
				} else if (action.equals("SAVE")) {
					save(list, request, response);
				} else if (action.equals("ADD")) {
					add(list, request, response);
				} else if (action.equals("ADD_MEMORY")) {
					addMemory(list, request, response);
				} else if (action.equals("ADD_SELECTED")) {
					addSelected(list, request, response);
				} else if (action.equals("ADD_FROM_POPUP")) {
					addFromPopup(list, request, response);
				} else if (action.equals("ADD_POST_TREATMENT")) {
					addPostTreatment(list, request, response);
				} else if (action.equals("CLOSE_POPUP_POST_TREATMENT")) {
					closePopupPostTreatment(list, request, response);
				} else if (action.equals("DELETE")) {
					delete(list, request, response);
				} else if (action.equals("FOREIGN_LIST")) {
					openForeignList(list, request, response);
				} else if (action.equals("FOREIGN_ADD")) {
					openForeignAdd(list, request, response);
				} else if (action.equals("MASTER_LIST_DETAIL")) {
					openMasterListDetail(list, request, response);
				} else if (action.equals("OPEN_BLOB") || action.equals("OPEN_BLOB_POPUP")) {
					openBlob(list, request, response);
				} else if (action.equals("DELETE_BLOB")) {
					deleteBlob(list, request, response);
				} else if (action.equals("EXECUTE_STORED_PROC")) {
					executeStoredProc(list, request, response);
				} else if (action.equals("RETRIEVE_ALL")) {
					retrieveAll(list, request, response);
				} else if (action.equals("REFRESH")) {
					refreshList(list, request, response);
				} else if (action.equals("POSTBACK")) {
					postBack(list, request, response);
				} else if (action.equals("DISPLAY")) {
					displayList(list, request, response);
				} else if (action.equals("CHANGE_GROUP_BY_FIELD")){
					changeGroupByField(list, request, response);
				} else if (!action.equals("")) {
	    			// Any non-empty action without a branch here is resolved by name on the list
	    			// object itself.
	    			customAction(list, action, request, response);	    					
				} else {
					// Affichage de la page de la liste
					dispatchPage (list.getJspPage(), request, response);
				}
			}
		}
		catch (UserException e) {
			// The catch order sends each specific exception type to its own page. A
			// ServletException thrown by a handler wrapping one of these types is not unwrapped,
			// so it reaches the last clause.
			log.error("<<<< ListServlet.service - USER EXCEPTION : "+e.getMessage());
			DefaultAction.dispatchTimeOutPage (request, response);
		} catch (NoBackException e) {
			log.error("<<<< ListServlet.service - NO BACK EXCEPTION : "+e.getMessage() );
			// The `openForm` variants throw `NoBackException` directly rather than wrapping it,
			// which is how a failed first-level popup form reaches this page.
			DefaultAction.displayMessageInNoBackPage (request, response, e.getTitre(), e.getMessage());				
		} catch (GeneralException e) {
			log.error("<<<< ListServlet.service - GENERAL EXCEPTION : "+e.getMessage(), e);
			DefaultAction.displayMessagePage (request, response, e.getTitre(), e.getMessage());
		} catch (Throwable e) {
			log.error("<<<< ListServlet.service - EXCEPTION : "+e.getMessage(), e);
			// The generic page uses the method name as its title, with the exception's own
			// message.
			DefaultAction.displayMessagePage (request, response, "ListServlet.service", e.getMessage());
		} 

	}


	/**
     * Appelle par reflexion la methode process<action>(request, response) de la liste
     * @param list l'objet qui gere les actions
     * @param action le nom de l'action a executer
     * @param request la requete HTTP que l'on a recu
     * @param response la reponse que l'on va envoyer
     * @throws Throwable
     */
    protected void customAction (StandardList list, String action, HttpServletRequest request, HttpServletResponse response) throws Throwable {
    	// Action "EXPORT", for example, resolves to a public `processEXPORT(HttpServletRequest,
    	// HttpServletResponse)` on the list's runtime class, including inherited public methods.
    	// The called method owns the response, and nothing is dispatched here afterwards.
    	try {
			log.debug("<<<< ListServlet.customAction - USE REFLECTION");
			RequestManager rm = new RequestManager (request);
			
			// Ne pas sauvegarder les valeurs de la page courante si setAllFieldsValue = N
			// Parametre concernant la sauvegarde (ou non) des donnees de la page principale
			boolean ynSetAllFieldsValue = StringUtilities.stringToBoolean(rm.getParameter(list.getID()+".setAllFieldsValue"), true);		
			if (ynSetAllFieldsValue) {
				boolean hasChanged = list.getManager().setAllFieldsValue(request);
				log.debug("<<<< ListServlet.customAction - Sauvegarde des changements sur la page principale : hasChanged = "+hasChanged);
			} else {
				log.debug("<<<< ListServlet.customAction - Ne pas sauvegarder les changements sur la page principale");				
			}

			Class[] mgrTypes = new Class[2];
			mgrTypes[0] = HttpServletRequest.class;
			mgrTypes[1] = HttpServletResponse.class;
			Object[] parameters = new Object[2];
			parameters[0] = request;
			parameters[1] = response;
			Method meth = null;
			try {
				// `getMethod` throws `NoSuchMethodException` instead of returning null. The
				// ServletException raised here is itself caught by the general clause at the end
				// and rewrapped with a "ListServlet.customAction" prefix on the message.
				meth = list.getClass().getMethod("process"+action , mgrTypes);
			}
			catch(Exception exception) {
				throw new ServletException("No method defined for value ["+action+"]");
			}
			if (meth == null)
				throw new ServletException("No method defined for value ["+action+"]");
			meth.invoke(list, parameters);
		}
		catch(InvocationTargetException exception) {
			// The exception thrown inside the custom method is unwrapped and rethrown as itself,
			// so a `NoBackException` or `GeneralException` reaches the matching branch of
			// `service` rather than the generic one.
			log.error("ListServlet.customAction - InvocationTargetException : "+exception.toString(), exception.getTargetException());
			
			if(exception.getTargetException() instanceof NoBackException) 
				throw (NoBackException) exception.getTargetException();
			else
				throw exception.getTargetException();
		} catch(Exception exception) {
		    log.error("ListServlet.customAction - EXCEPTION : "+exception.getMessage(), exception);	    
			throw new ServletException("ListServlet.customAction - '"+exception.getMessage()+"'");
		}
	}

    
	/**
	 * Opens the detail named by DETAIL_ID for row NR_ROW. NR_ROW must parse as an int; a missing
	 * or non-numeric value fails `parseInt` and ends as a ServletException.
	 */
	protected void openDetail (StandardList list, String action, HttpServletRequest request, HttpServletResponse response) throws ServletException{
		try {
			RequestManager rm = new RequestManager (request);
			list.getManager().setAllFieldsValue(request);				

			String sNrRow = rm.getParameter("NR_ROW");
			int nrRow = Integer.parseInt(sNrRow);
			list.setSelectedIndex(nrRow);
			
			// When no row is selected for that index, the list's base row serves as the reference
			// row, so the detail still opens, loaded against the base row.
			TRow selectedRow = list.getSelectedTRow();
			if (selectedRow == null) 
				selectedRow = list.getBaseRow();
			list.setRowSelected(selectedRow);
			list.setRowSelectedIndex(nrRow);
			
			// Details are looked up only among those declared on this list; an unknown id shows an
			// error on the current page instead of failing.
			String DETAIL_ID = rm.getParameter("DETAIL_ID");
			Detail detail = (Detail) list.getHsDetails().get(DETAIL_ID);
			
			if (detail == null) {
				list.setErrorMessage("Detail ["+DETAIL_ID+"] must be specified as DETAIL of '"+list.getID()+"'");
				dispatchCurrentPage (request, response);						
			} else {
				// Integration de l'action OPEN_DETAIL_POPUP
				if (action.equals(InitServlet.OPEN_DETAIL_POPUP_ACTION)) {
					// Both popup flags are set only for the popup action; the plain action leaves
					// whatever flags the detail already carries.
					detail.setFirstInPopup(true);
					detail.setInPopup(true);
				}
				// The detail is set up in a fixed order: opener link, reset, pre-treatment,
				// database load for the reference row, then post-treatment. Loading before the
				// pre-treatment would skip whatever the pre-treatment prepares.
				detail.setWebFormOpener(list);
				
				detail.reInit();

				detail.preTreatment (true, request, response);
				
	        	detail.loadFromDB(selectedRow);
				
				detail.postTreatment (true, request, response);

				// The sub-label is taken from the reference row's field named by the list's
				// message-field id, when that id is configured.
				if (!list.getIdField_forMessage().equals("")) {
					detail.setSubLabel(selectedRow.getField(list.getIdField_forMessage()).getValue());
				}
			
				// Affichage du formulaire
				DetailServlet.pushDetail(detail, request);

				// The ID_WEBFORM_DISPATCHED parameter, formatted against the target JSP path by
				// `addFormattedParam`, tells the page which webform is being rendered.
				String param = DefaultAction.addFormattedParam("ID_WEBFORM_DISPATCHED", DETAIL_ID, detail.getJspPage());
				DetailServlet.dispatchPage (detail.getJspPage()+param, request, response);

			}
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	
	/**
	 * Builds a child list from LIST_ID and shows it; `webFormOpener` may be null, in which case no
	 * caller fields are retrieved and the popup state is left as loaded.
	 */
	public static void openList (WebForm webFormOpener, String LIST_ID, HttpServletRequest request, HttpServletResponse response,
			String action) throws ServletException {

		try {
			log.debug("<<<< ListServlet.openList - LIST_ID : '"+LIST_ID+"'");
			
			new RequestManager (request);
			String thePage = InitServlet.STANDARD_LIST_PAGE;
			
			boolean bEdit = false;
			// The edit actions switch both the JSP, from the standard list page to the edit list
			// page, and the kind of list requested from `WebFormManager` through the `bEdit` flag.
			if (action.equalsIgnoreCase(InitServlet.OPEN_EDIT_LIST_ACTION) || action.equalsIgnoreCase(InitServlet.OPEN_EDIT_LIST_POPUP_ACTION)) {
				thePage = InitServlet.EDIT_LIST_PAGE;
				bEdit = true;
			}
			
			StandardList list = loadList(LIST_ID, request, response, bEdit, webFormOpener);
			// Popup actions make the new list a first-level popup; otherwise it inherits the
			// opener's popup state, so a list opened from within a popup stays inside it.
			if (action.equalsIgnoreCase(InitServlet.OPEN_LIST_POPUP_ACTION) || action.equalsIgnoreCase(InitServlet.OPEN_EDIT_LIST_POPUP_ACTION)) {
				list.setInPopup(true);
				list.setFirstInPopup(true);
			} else {
				if (webFormOpener != null) 
					list.setInPopup(webFormOpener.isInPopup());
			}

			displayStandardListPage (list, thePage, action, request, response);

		} catch (Exception e) {
			log.error("<<<< ListServlet.openList - EXCEPTION : '"+e.getMessage()+"'", e);
			throw new ServletException(e);
		}
	}

	
	/**
	 * Being static and synchronized, this locks on the `ListServlet` class, so it runs one at a
	 * time across all requests together with the static `openForm` and `loadList`.
	 */
	public synchronized static Form loadSelectedForm(StandardList list, TRow currentRow, String id_form, HttpServletRequest request, HttpServletResponse response,
			boolean bFormRW, boolean bInPopup, boolean bFirstInPopup) throws Exception {

		// Recuperation du formulaire a afficher avec le bon identifiant
		Form form = FormServlet.loadForm(currentRow, id_form, bFormRW, request, response);

		// The popup flags, the opener and the opener row are set after `FormServlet.loadForm`
		// returns, so they override whatever the loaded form carried.
		form.setInPopup(bInPopup);
		form.setFirstInPopup(bFirstInPopup);
		form.setWebFormOpener(list);
		
		form.setRowOpener(currentRow);
		
		return form;
	}
	
	
	/**
	 * Resolves the reference row and form id the same way as `openForm`, except that NR_ROW -1
	 * selects the table's base row instead of a data row.
	 */
	protected CompleteForm loadSelectedCForm(StandardList list, HttpServletRequest request, HttpServletResponse response,
			boolean bFormRW, boolean bInPopup, boolean bFirstInPopup) throws Exception {

		RequestManager rm = new RequestManager(request);
		list.getManager().setAllFieldsValue(request);				
		
		// NR_ROW is required and must be -1 or a valid index into the table's full row vector; any
		// other value throws before a form is loaded.
		String sNrRow = rm.getParameter("NR_ROW");
		int nrRow = Integer.parseInt(sNrRow);
		
		TRow currentRow;
		if (nrRow == -1)
			currentRow = list.getTTable().getBaseRow();
		else
			currentRow = (TRow) list.getTTable().getVRow().get(nrRow);
		
		String id_form = rm.getParameter("CFORM_ID");
		// When no CFORM_ID is posted, the list's form id is used; read-only opens pass the list's
		// card id first and that form id as the fallback to `getEString`.
		if (StringUtilities.getNString(id_form).equals("")) {
			id_form = list.getIdForm();
			if (!bFormRW)
				id_form = StringUtilities.getEString(list.getIdCard(), id_form);
		}
		
		CompleteForm cForm = WebFormManager.getCompleteForm(id_form, request);
		cForm.setWebFormOpener(list);
		cForm.setRowOpener(currentRow);
		cForm.setInPopup(bInPopup);
		cForm.setFirstInPopup(bFirstInPopup);
		// The row is loaded before the post-treatment runs, so the post-treatment sees the row's
		// data; nothing here runs a pre-treatment for complete forms.
		cForm.loadFromDB(currentRow, request);
		cForm.postTreatment (true, request, response);
		return cForm;
	}
	
	
	/**
	 * NR_ROW indexes the table's full row vector, not the visible page, and -1 is not accepted
	 * here. Any failure, including a bad index, is rethrown as a `NoBackException` for a
	 * first-level popup and otherwise as a `GeneralException`, carrying only the message.
	 */
	protected void openForm (StandardList list, HttpServletRequest request, HttpServletResponse response, 
			boolean bFormRW, boolean bInPopup, boolean bFirstInPopup) throws Exception {
		try {
			RequestManager rm = new RequestManager (request);
			list.getManager().setAllFieldsValue(request);				
			
			String sNrRow = rm.getParameter("NR_ROW");
			int nrRow = Integer.parseInt(sNrRow);
			TRow currentRow = (TRow) list.getTTable().getVRow().get(nrRow);
			// The chosen row and its index are recorded on the list before loading, so the list
			// keeps track of the row whose form is open.
			list.setRowSelected(currentRow);
			list.setRowSelectedIndex(nrRow);
			
			// FORM_ID overrides the list's configured form; read-only opens pass the card id to
			// `getEString` first, with the form id as the fallback.
			String id_form = rm.getParameter("FORM_ID");
			if (StringUtilities.getNString(id_form).equals("")) {
				id_form = list.getIdForm();
				if (!bFormRW)
					id_form = StringUtilities.getEString(list.getIdCard(), id_form);
			}
				
			openForm(list, currentRow, id_form, request, response, bFormRW, bInPopup, bFirstInPopup);			
		} catch (Exception e) {
			if (bFirstInPopup)
				throw new NoBackException(e.getMessage());
			else
				throw new GeneralException(e.getMessage(), false);
		}
	}

	
	/**
	 * A failed load with an empty error message means the row was not found in the database, so a
	 * new-record form is shown instead. A failed load with a message is dispatched like a success,
	 * so the page can show that message.
	 */
	public synchronized static void openForm (StandardList list, TRow currentRow, String id_form, HttpServletRequest request, HttpServletResponse response, 
			boolean bFormRW, boolean bInPopup, boolean bFirstInPopup) throws Exception {
		try {
			Form form = loadSelectedForm(list, currentRow, id_form, request, response, bFormRW, bInPopup, bFirstInPopup);
			String nav_action = InitServlet.OPEN_FORM_ACTION;
			if (bInPopup)
				nav_action = InitServlet.OPEN_FORM_POPUP_ACTION;
			
			// Cas ou le record selectionne N'EXISTE PAS dans la DB
			// ===> on presente un nouveau record qui ne doit pas etre present dans l'historique
			log.debug("<<<< ListServlet.openForm - after loadSelectedForm has return "+form.isLoadSuccess());
			log.debug("<<<< ListServlet.openForm - form.errorMessage : "+form.getErrorMessage());			
			if (!form.isLoadSuccess() && StringUtilities.getNString(form.getErrorMessage()).equals("")) {
				log.debug("<<<< ListServlet.openForm - Le form n'existe pas en DB -> presenter un nouveau record");
				IGenericUserSession userSession = SessionManager.getInstance().getSession(request);				
				// The form is pushed only to obtain the id of its navigation item, and that item
				// is then removed, so a record that does not exist never appears in the back
				// history.
				String id = FormServlet.pushForm(form, form.getID(), request, userSession);
				// Retrait de l'historique
				HistoryManager.removeNavigationItem(request, new NavigationItem(NavigationItem.NC_FORM, id, form, ""));
				
				// The replacement form is created from the same row, so it can start from that
				// row's values, and it is always dispatched read-write with a new-form navigation
				// action.
				form = FormServlet.loadNewForm (list, id_form, currentRow, request, response);

				form.setInPopup(bInPopup);
				form.setFirstInPopup(bFirstInPopup);
				
				String nav_action1 = InitServlet.NEW_FORM_ACTION;
				form.setWebFormOpener(list);
				form.setRowOpener(currentRow);
					
				if (bInPopup) {
					nav_action1 = InitServlet.NEW_FORM_POPUP_ACTION;
				}
				FormServlet.dispatchForm(form, true, nav_action1, request, response);
			} else {
				if (StringUtilities.getNString(ApplicationProperties.getProperty("CODE_PROJET")).equals("PREDICT"))
					log.warn("<<<< ListServlet.openForm - form : "+form.getTRow().toString());				
				else
					log.debug("<<<< ListServlet.openForm - form : "+form.getTRow().toString());				
				// `postInitForm` runs only on the branch where the form was found; the new-record
				// branch skips it.
				form.postInitForm (true, request);
				FormServlet.dispatchForm(form, bFormRW, nav_action, request, response);
			}
		} catch (Exception e) {
			if (bFirstInPopup)
				throw new NoBackException(e.getMessage());
			else
				throw new GeneralException(e.getMessage(), false);
		}
	}

	
	/**
	 * Errors here do not propagate: the message is put on the list and the current page is shown
	 * again.
	 */
	protected void openCForm (StandardList list, HttpServletRequest request, HttpServletResponse response, 
			boolean bFormRW, boolean bInPopup, boolean bFirstInPopup) throws Exception {
		
		try {

			CompleteForm cForm = loadSelectedCForm (list, request, response, bFormRW, bInPopup, bFirstInPopup);
			
			// GOTO_PAGE is a request attribute set by server-side code during loading;
			// "NO_PAGE_TO_DISPATCH" suppresses forwarding entirely, any other non-empty value is
			// forwarded to, and an empty one shows the complete form's own page.
			if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("NO_PAGE_TO_DISPATCH")) {
				if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals("")) {
					dispatchPage ((String) request.getAttribute("GOTO_PAGE"), request, response);
				} else {
					CompleteFormServlet.pushCompleteForm (cForm, request);
					CompleteFormServlet.dispatchPage (cForm.getJspPage(), request, response);
				}
			}
		} catch (Exception e) {
			log.error(">>>>> ListServlet.openCForm - EXCEPTION : "+e.getMessage(), e);
			if (list == null) {
				throw new GeneralException(e.getMessage(), false);
			} else {
				list.setErrorMessage(e.getMessage());			
				dispatchCurrentPage (request, response);
			}
				
		}
	}
	
	
    /**
     * Nothing is dispatched here; `list.selectItem` receives the response together with the parsed
     * row number.
     */
    protected void selectItem (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
		RequestManager rm = new RequestManager (request);
		String sNrRow = rm.getParameter("NR_ROW");
		int nrRow = Integer.parseInt(sNrRow);
		list.selectItem(nrRow, request, response);
	}
	
    
    /**
     * The retrieve-all flag is set before the reload so that this load already runs with it;
     * `service` has already reset the page index for RETRIEVE_ALL.
     */
    protected void retrieveAll (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	log.debug("<<<< ListServlet.retrieveAll... ");
    	
    	list.setRetrieveAll(true);
    	list.loadFromDB(true);
    	
		dispatchCurrentPage(list , list.getJspPage(), null, request, response);
	}

    
    /**
     * REFRESH reloads from the database but, since it is not in the reset set of `service`, keeps
     * the current page index and info message.
     */
    protected void refreshList (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	log.debug("<<<< ListServlet.refreshList... ");
    	
    	list.loadFromDB(true);
    	
		dispatchCurrentPage(list , list.getJspPage(), null, request, response);
	}
    
    
    /**
     * The posted values are applied before `postBack` so that the list's post-back logic sees what
     * the user typed.
     */
    protected void postBack (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	log.debug("<<<< ListServlet.postBack... ");
    	
    	// Mettre a jour les donnees de la page avant de faire un appel via POST
		list.getManager().setAllFieldsValue(request);
    	
    	list.postBack (request, response);
    	
		dispatchCurrentPage(list , list.getJspPage(), null, request, response);
	}

    
    /**
     * Shows the list without reloading it, under the REFRESH action, so that a detail's
     * REFRESH_MASTER and REFRESH_TARGET_FORM settings still take effect.
     */
    protected void displayList (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	log.debug("<<<< ListServlet.displayList... ");
    	
		dispatchListAfterAction("REFRESH", list, request, response);
	}

    
    /**
     * The session list must be a `StandardChart`; any other list fails the cast and the request
     * ends on the generic message page.
     */
    protected void changeGroupByField (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
    	
    	log.debug("<<<< ListServlet.changeGroupByField... ");
    	
    	RequestManager rm = new RequestManager(request);
    	((StandardChart) list).changeGroupByField(rm.getParameter("GROUP_BY_FIELD"));
    	
    	list.loadFromDB(true);
    	
		dispatchCurrentPage(list , list.getJspPage(), null, request, response);
	}
    
    
    // Selection dans une liste maitre (listes chainees)
	protected void selectMasterItem (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Selects row NR_ROW in a master list, which can update chained lists, then redisplays the
		// current page.
		RequestManager rm = new RequestManager (request);
		String sNrRow = rm.getParameter("NR_ROW");
		int nrRow = Integer.parseInt(sNrRow);
		list.selectMasterItem(nrRow, request, response);
		dispatchCurrentPage(list , list.getJspPage(), null, request, response);
	}

	/**
	 * The current tab is set first because the detail is then read back through `getCurrentTabID`;
	 * DETAIL_ID must name a declared detail, and its data comes from the list's selected row.
	 */
	public static void openMasterListDetail (StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		
		try {
			log.debug("<<<< ListServlet.openMasterListDetail - BEGIN ");			
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			RequestManager rm = new RequestManager(request);
			String DETAIL_ID = rm.getParameter("DETAIL_ID");
			log.debug("<<<< ListServlet.openMasterListDetail - DETAIL_ID = '"+DETAIL_ID+"'");
			
			list.setCurrentTabID(DETAIL_ID);
			Detail detail = (Detail) list.getHsDetails().get(list.getCurrentTabID());
			detail.loadFromDB(list.getSelectedTRow());
			detail.postTreatment (true, request, response);
			// A detail without its own JSP falls back to the master-list detail page.
			if (StringUtilities.getNString(detail.getJspPage()).equals(""))
				detail.setJspPage(InitServlet.MASTER_LIST_DETAIL_PAGE);
			// The detail is pushed before its timestamp is set; the stored object is the same
			// instance, so the later timestamp is still seen by the next request.
			DetailServlet.pushDetail(detail, detail.getID(), request, userSession);

			// Si le detail n'est pas en cache => lui affecter un nouveau timestamp
			if (!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals("")))
				detail.setCurrentTimestamp(""+(new Date().getTime()));

			log.debug("<<<< ListServlet.openMasterListDetail - END");			

			String param = DefaultAction.addFormattedParam("ID_WEBFORM_DISPATCHED", DETAIL_ID, detail.getJspPage());
			DefaultAction.dispatchPage(detail.getJspPage()+param, request, response);

		} catch (Exception e) {
			throw new ServletException(e);
		}
	}	
	
	/**
	 * The parameters used to find the file are all of the list's field parameters followed by the
	 * primary-key fields of row NR_ROW.
	 */
	public static void openBlob (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {

		try {
			log.debug("<<<< ListServlet.openBlob");			
			RequestManager rm = new RequestManager(request);			
			String NR_ROW = rm.getParameter("NR_ROW");
			log.debug("<<<< ListServlet.openBlob - NR_ROW = '"+NR_ROW+"'");
			
			TRow tRow = (TRow) list.getTTable().getVRow().get(Integer.parseInt(NR_ROW));
			
			// Parametres de recherche du fichier : tous les champs parametres + les PK de la ligne
			List vAllFieldParameters = list.getAllFieldParameters();
			vAllFieldParameters.addAll(tRow.getPkFields());			
			// On success `list.openBlob` owns the response and nothing else is dispatched; on any
			// failure the message goes onto the list and the current page is shown again.
			list.openBlob(tRow, vAllFieldParameters, request, response);
			
		} catch (Throwable e) {
			log.error("<<<< ListServlet.openBlob - EXCEPTION : '"+e.getMessage()+"'", e);
			list.setErrorMessage(e.getMessage()+" ");
			InitServlet.dispatchCurrentPage(request, response);
		} 
	}

	
	/**
	 * Unlike `openBlob`, this always redisplays the current page afterwards, whether the deletion
	 * worked or not.
	 */
	public static void deleteBlob (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			log.debug("<<<< ListServlet.deleteBlob");			
			RequestManager rm = new RequestManager(request);			
			String NR_ROW = rm.getParameter("NR_ROW");
			log.debug("<<<< ListServlet.deleteBlob - NR_ROW = '"+NR_ROW+"'");
			
			TRow tRow = (TRow) list.getTTable().getVRow().get(Integer.parseInt(NR_ROW));
			
			list.deleteBlob(tRow, request, response);
		} catch (Throwable e) {
			log.error("<<<< ListServlet.deleteBlob - EXCEPTION : '"+e.getMessage()+"'", e);
			list.setErrorMessage(e.getMessage()+" ");
		} 
		InitServlet.dispatchCurrentPage(request, response);
	}

	
	/**
	 * The stored-procedure call is configured through custom params of the calling field in the
	 * base row: STORED_PROC_NAME, LIST_PARAM_FIELD, MESSAGE_RESULT and YN_REFRESH_LIST. The
	 * current page is always redisplayed at the end, with any error message put on the list.
	 */
	public static void executeStoredProc (StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		try {
			log.debug("<<<< ListServlet.executeStoredProc");			
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			String user_code_lang = "";

			// Without a user session the database manager gets an empty language code.
			if (userSession == null)
				user_code_lang = "";				
			else
				user_code_lang = userSession.getLanguage();

			RequestManager rm = new RequestManager(request);			
			String CALLER_ID_FIELD = rm.getParameter("CALLER_ID_FIELD");
			String NR_ROW = rm.getParameter("NR_ROW");
			log.debug("<<<< ListServlet.executeStoredProc - CALLER_ID_FIELD = '"+CALLER_ID_FIELD+"'");
			log.debug("<<<< ListServlet.executeStoredProc - NR_ROW = '"+NR_ROW+"'");
			
			// CALLER_ID_FIELD names the base-row field carrying the configuration; the values
			// passed to the procedure come from the data row NR_ROW instead.
			FieldDB callerBaseField = (FieldDB) list.getTTable().getBaseRow().getField(CALLER_ID_FIELD);
			// Autres parametres possibles
			TRow tRow = (TRow) list.getTTable().getVRow().get(Integer.parseInt(NR_ROW));
			String STORED_PROC_NAME = (String) callerBaseField.getCustomObjectParams("STORED_PROC_NAME");
			String LIST_PARAM_FIELD = StringUtilities.getNString((String) callerBaseField.getCustomObjectParams("LIST_PARAM_FIELD"));
			String MESSAGE_RESULT = StringUtilities.getNString((String) callerBaseField.getCustomObjectParams("MESSAGE_RESULT"));
			// Rafraichissement de la liste si on le veut (relancer les requetes de fond)
			boolean ynRefreshList = StringUtilities.stringToBoolean((String) callerBaseField.getCustomObjectParams("YN_REFRESH_LIST"), true);
			
			// Recherche des parametres de la procedure stockee - s'ils sont definis
			List vParamFields = new ArrayList();
			if (!LIST_PARAM_FIELD.equals("")) {
				// LIST_PARAM_FIELD is a comma-separated list of field ids taken from the chosen
				// row, in order. "A,B" passes field A then field B of that row; an empty value
				// passes no parameters.
				String[] parts = LIST_PARAM_FIELD.split(",");
				for (int k=0; k < parts.length; k++) {
					vParamFields.add(tRow.getField(parts[k]));
				}
			}
			
			// Call de StoredProc
			WebFormDBManager dbm = new WebFormDBManager(list.getConnect_id(), user_code_lang, list.getID(), userSession);
			dbm.executeStoredProc(STORED_PROC_NAME, vParamFields);
			
			// MESSAGE_RESULT is a translation key, shown as the list's info message after the call
			// succeeds.
			if (!MESSAGE_RESULT.equals("")) 
				list.setInfoMessage(userSession.getTranslation(MESSAGE_RESULT));
			
			// YN_REFRESH_LIST defaults to true, so the list is reloaded unless the field sets it
			// to N.
			if (ynRefreshList)
				list.reloadFromDB(true);			
			
		} catch (Throwable e) {
			log.error("<<<< ListServlet.executeStoredProc - EXCEPTION : '"+e.getMessage()+"'", e);
			list.setErrorMessage(e.getMessage()+" ");
		} 
		InitServlet.dispatchCurrentPage(request, response);
	}

	
    /**
     * `gestAccess` is called with this method's label before any page values are applied or a form
     * is created.
     */
    protected void newForm (StandardList list, HttpServletRequest request, HttpServletResponse response, 
    		boolean bInPopup, boolean bFirstInPopup) throws ServletException {
		try {
            // Securisation de l'enregistrement en BDD
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			userSession.gestAccess("ListServlet.newForm");
			
			list.getManager().setAllFieldsValue(request);				
			RequestManager rm = new RequestManager (request);
			
			String id_form = rm.getParameter("FORM_ID");
			if (StringUtilities.getNString(id_form).equals(""))
				id_form = list.getIdForm();

			// Ligne de reference : celle de NR_ROW si elle est donnee, sinon la ligne de base
			TRow rowReference = list.getTTable().getBaseRow();
			String sNrRow = StringUtilities.getNString(rm.getParameter("NR_ROW"));
			if (!sNrRow.equals("") && !sNrRow.equals("-1")) {
				int nrRow = Integer.parseInt(sNrRow);
				rowReference = (TRow) list.getTTable().getVRow().get(nrRow);
			}
			
			// A new form is always dispatched read-write; the opener is set, but unlike `openForm`
			// no opener row is recorded.
			Form form = FormServlet.loadNewForm (list, id_form, rowReference, request, response);
			form.setInPopup(bInPopup);
			form.setFirstInPopup(bFirstInPopup);				
			
			String nav_action = InitServlet.NEW_FORM_ACTION;
			form.setWebFormOpener(list);
			if (bInPopup) {
				nav_action = InitServlet.NEW_FORM_POPUP_ACTION;
			}
			FormServlet.dispatchForm(form, true, nav_action, request, response);

		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
    
    
    
    /**
     * SORT_FIELD is applied after the page values, then the view returns to page 0 with no
     * selected row, because the previous positions refer to the old order.
     */
    protected void sort (StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			RequestManager rm = new RequestManager (request);
			String sortField = rm.getParameter("SORT_FIELD");
			log.debug("<<<< ListServlet.service - sortField = '"+sortField+"'");
			list.getManager().setAllFieldsValue(request);				
			
			list.sort(sortField);
			list.setCurrentPageIndex(0);
			list.setSelectedIndex(-1);
			dispatchCurrentPage (list , list.getJspPage(), null, request, response);			
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

    
    /**
     * The page index was already reset by `service` for SEARCH but not for CHANGE_GROUP_BY; both
     * clear the selection here.
     */
    protected void search(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			log.debug("<<<< ListServlet.search ");

			list.getManager().setAllFieldsValue(request);
			list.search(request);

			list.setSelectedIndex(-1);		
			dispatchCurrentPage (list, list.getJspPage(), null, request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
    
    
    /**
     * The posted values are applied before the list reads its new visible-field choice from the
     * same request.
     */
    protected void chooseVisibleFields(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			log.debug("<<<< ListServlet.chooseVisibleFields ");
			list.getManager().setAllFieldsValue(request);
		
			list.chooseVisibleFields(request);

			dispatchCurrentPage (list, list.getJspPage(), null, request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
    }
    
    
    /**
     * Moves, inserts or removes a grouping level on a `TreeView`; any other list is simply
     * redisplayed. A posNewGroupByField of -1 removes the field from the grouping, and any other
     * value is the insertion position.
     */
    protected void groupBy (StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
    	try {
        	RequestManager rm = new RequestManager (request);

        	String idNewGroupByField = rm.getParameter("idNewGroupByField");
    		// A missing or non-numeric position fails `parseInt` and ends as a ServletException.
    		int posNewGroupByField = Integer.parseInt(rm.getParameter("posNewGroupByField"));

    		log.debug("<<<< ListServlet.groupBy - idNewGroupByField : '"+idNewGroupByField+"', pos = "+posNewGroupByField);
    		

    		if (list instanceof TreeView) {

    			TreeView tv = (TreeView) list;
    			
    			// The field must exist in the base row and be a `FieldDB`. When it is being
    			// placed, its sort flags are cleared first, and only ascending order is turned
    			// back on before the insertion.
    			FieldDB baseFieldSort = (FieldDB) list.getTTable().getBaseRow().getField(idNewGroupByField);
    			if (posNewGroupByField != -1) {
    				baseFieldSort.setCurrentlySorted(false);
        			baseFieldSort.setSortAscending(false);
    			}
    			
    			// Any existing entry for the field is removed first, and the target position is
    			// shifted down if the removal came before it. With groups [A,B,C], moving A to 2
    			// removes it at index 0, lowers the position to 1 and gives [B,A,C]; moving C to 0
    			// gives [C,A,B].
    			for (int k=0; k < tv.getVGroupField().size(); k++) {
    				if (((GroupField) tv.getVGroupField().get(k)).getID().equals(idNewGroupByField)) {
    					tv.getVGroupField().remove(k);
    					if (k<posNewGroupByField) posNewGroupByField--;     					
    				}
    			}
    			
    			if (posNewGroupByField != -1) {
    				// A group definition declared by default for this field is reused when
    				// present; otherwise a new one is built, linked to the field's linked
    				// primary-key field.
    				GroupField gp = (GroupField) tv.getHsDefaultGroupField().get(idNewGroupByField);
					if (gp == null) {
						gp = new GroupField(idNewGroupByField, false, false, true, true); 
						gp.setRefFieldID(baseFieldSort.getPkField_linked());
					}
    				
					baseFieldSort.setSortAscending(true);    				
    				tv.getVGroupField().add(posNewGroupByField, gp);
    			}
    			
    			// The ORDER BY clause is rebuilt from the new grouping and the tree is reloaded,
    			// so the rows come back already in group order.
    			String newOrderByClause = tv.buildOrderByClause("");
    			
    			log.debug("<<<< ListServlet.groupBy - newOrderByClause : '"+newOrderByClause+"'");    			
    			tv.setOrderByClause(newOrderByClause);
    			tv.loadFromDB();				
    		} 
    		
    		dispatchCurrentPage (list , list.getJspPage(), null, request, response);
    	} catch (Exception e) {
    		throw new ServletException(e);
    	}
    }

    
    // Obsolete : ne plus utiliser
    protected void groupBy_old(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
    	// Takes a semicolon-separated list of field ids and replaces the whole grouping. An empty
    	// list clears the grouping without reloading the tree.
    	try {
    		RequestManager rm = new RequestManager (request);
    		
    		String listIDGroupByField = rm.getParameter("listIDGroupByField");         		
    		log.debug("<<<< ListServlet.groupBy - listIDGroupByField : '"+listIDGroupByField+"'");    		
    		if (list instanceof TreeView) {
    			
    			TreeView tv = (TreeView) list;
    			
    			tv.getVGroupField().clear();
    			
    			if (!listIDGroupByField.equals("")) {
    				String newOrderByClause = "";
    				
    				String[] parts_listIDGroupByField = listIDGroupByField.split(";");
    				boolean bFound;
    				
    				for (int k=0; k < parts_listIDGroupByField.length; k++) {
    					
    					tv.getVGroupField().add(new GroupField(parts_listIDGroupByField[k],false,false,true,true));
    					
    					// Construction de la clause ORDER BY => position du sort par rapport a la liste des champs
    					bFound = false;
    					// ORDER BY uses the 1-based positions of the fields in the base row. With
    					// base fields [A,B,C] and input "B;A", the clause becomes "2, 1"; an id
    					// not found in the base row adds nothing to the clause.
    					for(int j=0; j< tv.getTTable().getBaseRow().getFields().length && !bFound; j++) {
    						if (tv.getTTable().getBaseRow().getFields()[j].getID().equals(parts_listIDGroupByField[k])) {
    							if (!newOrderByClause.equals("")) newOrderByClause += ", ";
    							newOrderByClause += j+1;
    							bFound = true;
    						}
    					}
    				}
    				log.debug("<<<< ListServlet.groupBy - newOrderByClause : '"+newOrderByClause+"'");    			
    				tv.setOrderByClause(newOrderByClause);
    				tv.loadFromDB();
    			}
    			
    		} 
    		
    		dispatchCurrentPage (list , list.getJspPage(), null, request, response);
    	} catch (Exception e) {
    		throw new ServletException(e);
    	}
    }

    
    /**
     * The list must be an `EditList`; the access check runs before saving, and a GOTO_PAGE request
     * attribute set during the save overrides the normal redisplay.
     */
    protected void save(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			log.debug("<<<< ListServlet.save ");

            // Securisation de l'enregistrement en BDD
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			userSession.gestAccess("ListServlet.save");			

			((EditList) list).save(request);

			if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals(""))
				dispatchPage ((String) request.getAttribute("GOTO_PAGE"), request, response);
			else
				dispatchListAfterAction("SAVE", list, request, response);

		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

    
    /**
     * The page values are applied before `add`, and the list is reloaded afterwards so that the
     * primary keys returned by `add` can be found in the fresh rows.
     */
    protected void add(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			log.debug("<<<< ListServlet.add ");

            // Securisation de l'enregistrement en BDD
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			userSession.gestAccess("ListServlet.add");			

			list.getManager().setAllFieldsValue(request);				
			List vPkOfRowsAdded = list.add(request);
			list.reloadFromDB(true);					

			// Aspect LISTE EXCLUSIVE ===> un record est systematiquement selectionne
			if (list.isMasterList() && vPkOfRowsAdded != null && vPkOfRowsAdded.size() > 0) {
				list.setSelectedIndex(list.findRowForPk((List) vPkOfRowsAdded.get(0)));
				list.setPageIndexForRowIndex(list.getSelectedIndex());
				list.selectMasterItem(list.getSelectedIndex(), request, response); // synchro des listes chainees
			}

			if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals(""))
				dispatchPage ((String) request.getAttribute("GOTO_PAGE"), request, response);
			else
				dispatchListAfterAction("ADD", list, request, response);

		} catch (Exception e) {
			log.debug("ListServlet.add - EXCEPTION : '"+e.getMessage()+"'", e);
			throw new ServletException(e);
		}
	}

	
    /**
     * The same "<listID>.setAllFieldsValue" switch as `customAction` controls whether the posted
     * values are applied first, defaulting to true.
     */
    protected void addMemory(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			log.debug("<<<< ListServlet.addMemory ");

            // Securisation de l'enregistrement en BDD
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			userSession.gestAccess("ListServlet.addMemory");			

			RequestManager rm = new RequestManager(request);			

			// Ne pas sauvegarder les valeurs de la page courante si setAllFieldsValue = N
			// Parametre concernant la sauvegarde (ou non) des donnees de la page principale
			boolean ynSetAllFieldsValue = StringUtilities.stringToBoolean(rm.getParameter(list.getID()+".setAllFieldsValue"), true);		
			if (ynSetAllFieldsValue) {
				boolean hasChanged = list.getManager().setAllFieldsValue(request);
				log.debug("<<<< ListServlet.addMemory - Sauvegarde des changements sur la page principale : hasChanged = "+hasChanged);
			} else {
				log.debug("<<<< ListServlet.addMemory - Ne pas sauvegarder les changements sur la page principale");				
			}

			list.addMemory(request, response);

			if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals(""))
				dispatchPage ((String) request.getAttribute("GOTO_PAGE"), request, response);
			else
				dispatchListAfterAction("ADD_MEMORY", list, request, response);

		} catch (Exception e) {
			log.debug("ListServlet.addMemory - EXCEPTION : '"+e.getMessage()+"'", e);
			throw new ServletException(e);
		}
	}
	
	
	/**
	 * Runs in two steps for a `Detail`: first it may reload the master, then it picks which page
	 * to show. For a plain list only the last branch applies.
	 */
	protected void dispatchListAfterAction(String action, StandardList list, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Cas des Details avec REFRESH_MASTER=Y : recharger le maitre
		WebForm webFormMaster;
		if (list instanceof Detail) {
			// A reload of the master is asked for either by the text "REFRESH_MASTER=Y" anywhere
			// in the custom-properties string or by a true REFRESH_MASTER custom param.
			if ((list.getCustomProperties().indexOf("REFRESH_MASTER=Y") != -1 || StringUtilities.stringToBoolean((String) list.getCustomObjectParams("REFRESH_MASTER"))) 
					&& !action.equals("ADD_MEMORY")) {
				webFormMaster = ((Detail) list).getWebFormMaster();
				if (webFormMaster == null)
					throw new Exception( "WebFormMaster is not defined for detail["+list.getID()+"]");
				// A master list reloads unconditionally; a master form reloads only if it is not
				// in the NEW state, since a new record has nothing to reload yet.
				if  (((Detail) list).getWebFormMaster() instanceof StandardList) {
					((StandardList) webFormMaster).loadFromDB(true);
				}
				if (((Detail) list).getWebFormMaster() instanceof Form) {
					if (!webFormMaster.getState().equals(TRowState.NEW))
						((Form) webFormMaster).loadFromDB();
				}				
			}
		}
		
		// Cas des Details avec SAVE_TARGET_FORM / DELETE_TARGET_FORM / REFRESH_TARGET_FORM => afficher le maitre pour voir les changements
		if (list instanceof Detail && 
				( ( (list.getCustomProperties().indexOf("SAVE_TARGET_FORM=_top") != -1 || list.getCustomProperties().indexOf("SAVE_TARGET_FORM=_parent") != -1) &&
					(action.equals("ADD") || action.equals("SAVE")) ) 
						||
					( (list.getCustomProperties().indexOf("DELETE_TARGET_FORM=_top") != -1 || list.getCustomProperties().indexOf("DELETE_TARGET_FORM=_parent") != -1) &&
							action.equals("DELETE") ) 
						||
					( (list.getCustomProperties().indexOf("REFRESH_TARGET_FORM=_top") != -1 || list.getCustomProperties().indexOf("REFRESH_TARGET_FORM=_parent") != -1) &&
							action.equals("REFRESH") ) 
				)
			) 
		{
			// The master's page is shown instead of this one when the detail's target setting for
			// the current action is _top or _parent: SAVE_TARGET_FORM for ADD and SAVE,
			// DELETE_TARGET_FORM for DELETE, REFRESH_TARGET_FORM for REFRESH.
			webFormMaster = ((Detail) list).getWebFormMaster();
			if (webFormMaster == null)
				throw new Exception( "WebFormMaster is not defined for detail["+list.getID()+"]");
			DefaultAction.dispatchCurrentPage (webFormMaster, webFormMaster.getJspPage(), "?ACTION="+action, request, response);				
		} else {			
			// Mise a jour de la liste dans la page courante
			String supplParams = "";
			// SAVE=OK quand aucune erreur n'est survenue
			if (list.getErrorMessage().equals(""))
				supplParams = "&SAVE=OK";
			// The action is echoed to the page, with SAVE=OK added only when the list has no error
			// message. For example, a clean SAVE gives "?ACTION=SAVE&SAVE=OK", while a failed one
			// gives "?ACTION=SAVE".
			dispatchCurrentPage (list, list.getJspPage(), "?ACTION="+action+supplParams, request, response);
		}		
	}
	
	
	/**
	 * Always answers with the add-popup JSP: ADD_OK=1 on success, or the URL-encoded message and
	 * the posted POPUP_HEIGHT on failure. The page values are not applied before adding here.
	 */
	protected void addFromPopup(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			try {
				log.debug("<<<< ListServlet.addFromPopup ");

				// Securisation de l'enregistrement en BDD
				IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
				userSession.gestAccess("ListServlet.addFromPopup");			

				List vPkOfRowsAdded = list.add(request);

				list.reloadFromDB(true);					

				// Aspect LISTE EXCLUSIVE ===> un record est systematiquement selectionne
				if (list.isMasterList() && vPkOfRowsAdded != null && vPkOfRowsAdded.size() > 0) {
					list.setSelectedIndex(list.findRowForPk((List) vPkOfRowsAdded.get(0)));
					list.setPageIndexForRowIndex(list.getSelectedIndex());
					list.selectMasterItem(list.getSelectedIndex(), request, response); // synchro des listes chainees
				}
				
				// An error that `add` or the reload only recorded on the list is turned into an
				// exception, so it reaches the popup as msg instead of showing as success.
				if (!"".equals(list.getErrorMessage()))
					throw new Exception(list.getErrorMessage());
				DefaultAction.dispatchPage (list.getJspAddPopup()+"?ID_LIST="+list.getID()+"&ADD_OK=1", request, response);
			} catch (Exception e) {
				RequestManager rm = new RequestManager (request);
				// Retour du message d'erreur vers la popup
				DefaultAction.dispatchPage (list.getJspAddPopup()+"?ID_LIST="+list.getID()+"&msg="+
						URLEncoder.encode(e.getMessage(), StringUtilities.DEFAULT_ENCODING)+
						"&POPUP_HEIGHT="+rm.getParameter("POPUP_HEIGHT"), request, response);
			}

		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	
	protected void addPostTreatment(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			log.debug("<<<< ListServlet.addPostTreatment ");
			list.reloadFromDB(true);					
			dispatchCurrentPage (list, list.getJspPage(), null, request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	
	/**
	 * Reloads the list after a popup closes while keeping the state of certain checkboxes. These
	 * are fields whose kind is CHECKBOX and whose name is empty or whose onChange event is "-";
	 * their ticked state is restored afterwards by matching rows on primary key.
	 */
	protected void closePopupPostTreatment(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			log.debug("<<<< ListServlet.closePopupPostTreatment ");
			list.getManager().setAllFieldsValue(request);
			
			// Analyse des CHECKBOXES
			List vRowBackup = new ArrayList();
			boolean existsCheckBoxes = false;
			ArrayList lIndexCbField = new ArrayList();
			for (int j=0; j<list.getBaseRow().getFields().length; j++) {
				Field field = (Field) list.getBaseRow().getField(j);
				if (field.getKind().equals(FieldKind.CHECKBOX) && (field.getName().equals("") || field.getOnChangeEvent().equals("-"))) { 
					lIndexCbField.add(new Integer(j));
					log.debug("<<<< ListServlet.closePopupPostTreatment - Field["+field.getID()+"] must be restored after reload list");					
					existsCheckBoxes = true;
				}
			}

			// On recupere les lignes qui sont cochees afin de remettre l'etat apres reload de la liste
			int i, j, pos;
			if (existsCheckBoxes) {
				// Only rows with at least one of those checkboxes true are remembered, as the row
				// objects themselves.
				for (i=0; i<list.getTTable().getVRow().size(); i++) {
					TRow tRow = (TRow) list.getTTable().getVRow().get(i);
					boolean b = false;
					for (j = 0 ; j<lIndexCbField.size() ; j++) {
						if (StringUtilities.stringToBoolean(tRow.getField(((Integer) lIndexCbField.get(j)).intValue()).getValue())) {
							b = true;
							break;
						}
					}
					if (b)
						vRowBackup.add(tRow);
				}
			}
			
			log.debug("<<<< ListServlet.closePopupPostTreatment - (1) vRowBackup = "+vRowBackup.size());

			list.reloadFromDB(true);					
			list.setCurrentPageIndex(0);
			list.setSelectedIndex(-1);
			
			// Se positionner sur l'objet qui vient d'etre sauvegarde (si paging)
			if (list.getRowWhichHasJustBeenSaved() != null && list.hasPaging()) {			
				list.setSelectedIndex(list.findRowForPk(list.getRowWhichHasJustBeenSaved().getPkFields()));
				list.setPageIndexForRowIndex(list.getSelectedIndex());
				list.setRowWhichHasJustBeenSaved(null);
			}	

			log.debug("<<<< ListServlet.closePopupPostTreatment - (2) vRowBackup = "+vRowBackup.size());
			// On parcourt les lignes et on cherche dans la liste les correspondants à vRowBackup
			// Si une ligne dans la liste correspond à une de celle de vRowBackup
			// Alors on affecte les valeurs des cases à cocher de la ligne de vRowBackup
			if (existsCheckBoxes) {
				// Each remembered row is found again by its primary-key fields. For rows still
				// present, every tracked checkbox is copied over, including unticked ones; for
				// example, if fields 2 and 5 are tracked and only 5 was ticked, both values are
				// copied to the matching reloaded row.
				for (int k=0; k<vRowBackup.size(); k++) {
					TRow tRow = (TRow) vRowBackup.get(k);
					pos = list.findRowForPk(tRow.getPkFields());
					if (pos != -1) {
						TRow tRowList = (TRow) list.getTTable().getVRow().get(pos);
						for (j=0 ; j<lIndexCbField.size() ; j++) {
							int nrField = ((Integer) lIndexCbField.get(j)).intValue();
							tRowList.getField(nrField).setValue(tRow.getField(nrField).getValue());
						}
					}	
				}
			}
			if (vRowBackup != null)
				vRowBackup.clear();
			if (lIndexCbField != null)
				lIndexCbField.clear();
			
			// Shown under REFRESH, so a detail's REFRESH_MASTER and REFRESH_TARGET_FORM settings
			// apply.
			dispatchListAfterAction("REFRESH", list, request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}


	protected void delete(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
			log.debug("<<<< ListServlet.delete ");

            // Securisation de l'enregistrement en BDD
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			userSession.gestAccess("ListServlet.delete");

			list.getManager().setAllFieldsValue(request);
			// Selection and page index are reset only when the `EditList`'s `delete` returns 1;
			// any other result keeps the current position.
			if (((EditList) list).delete(request) == 1) {
				list.setSelectedIndex(-1);
				list.setCurrentPageIndex(0);
			}

			if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals(""))
				dispatchPage ((String) request.getAttribute("GOTO_PAGE"), request, response);
			else				
				dispatchListAfterAction("DELETE", list, request, response);

		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
	

	protected void paging(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
	    	RequestManager rm = new RequestManager (request);
			list.getManager().setAllFieldsValue(request);

	    	String newPageIndex = rm.getParameter("PAGE_INDEX");
			log.debug("<<<< ListServlet.paging - newPageIndex = '"+newPageIndex+"'");
			// The raw PAGE_INDEX string is handed to the list unparsed, so its format is whatever
			// `list.paging` accepts.
			list.paging(newPageIndex, request, response);
			
			dispatchCurrentPage (list, list.getJspPage(), null, request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
	

	
	protected void pageResizing(StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {			
	    	RequestManager rm = new RequestManager (request);
			list.getManager().setAllFieldsValue(request);

			// PAGE_SIZE must parse as an int; a missing value ends as a ServletException before
			// the size changes.
			list.changePageSize(Integer.parseInt (rm.getParameter("PAGE_SIZE")), request, response);
			
			log.debug("<<<< ListServlet.paging - newPageSize = '"+list.getPageSize()+"'");
			dispatchCurrentPage (list, list.getJspPage(), null, request, response);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}


	/**
	 * Static and synchronized, so concurrent requests queue on the `ListServlet` class. The list
	 * definition comes from `WebFormManager`, and a null result means the id is not declared.
	 */
	public synchronized static StandardList loadList (String ID_LIST, HttpServletRequest request, HttpServletResponse response, boolean bEdit, WebForm webFormCaller) throws ServletException {

		try {
			log.debug("<<<< ListServlet.loadList - Begin - ID_LIST = '"+ID_LIST+"'");
			RequestManager rm = new RequestManager (request);

			StandardList list = WebFormManager.getList(ID_LIST, bEdit, request);
			if (list == null) {
				throw new Exception("L'objet ['"+ID_LIST+"'] n'est pas defini dans list.xml");
			} else {
				// retrieveFields dans le cas ou la liste est appelee depuis un autre objet WEBFORM
				if (webFormCaller != null) {
					// Caller fields come from the caller's current row: for a list caller, the row
					// NR_ROW of this request, with a missing value meaning -1 and so the base row;
					// for a form caller, its record; for any other webform, an empty `TRow`.
					TRow currentRow;
					if (webFormCaller instanceof StandardList) {
						int nrRow = Integer.parseInt(StringUtilities.getEString(rm.getParameter("NR_ROW"), "-1"));
						if (nrRow == -1)
							currentRow = ((StandardList) webFormCaller).getTTable().getBaseRow();
						else				
							currentRow = (TRow) ((StandardList) webFormCaller).getTTable().getVRow().get(nrRow);
					}
					else if (webFormCaller instanceof Form) {
						currentRow = ((Form) webFormCaller).getTRow();
					}
					else {
						currentRow = new TRow();
					}
					list.retrieveFields(currentRow);
				}
				
				// The pre-treatment always runs, even when loading is then suppressed.
				list.preTreatment (true, request, response);
				
				// Permettre de ne pas charger la liste (parametre <ID_LIST>.LOAD_LIST)
				boolean ynloadList = StringUtilities.stringToBoolean(rm.getParameter(ID_LIST+".LOAD_LIST"), true);

				if (ynloadList) {
					String action = StringUtilities.getNString(rm.getParameter("ACTION"));

					// The ACTION read here is the current request's: opening a foreign add posts
					// FOREIGN_ADD and reaches this branch, while FOREIGN_LIST does not.
					if (action.equals("LIST_SELECT") || action.equals("FOREIGN_ADD")) {
						String OPENER_FIELD_ID = StringUtilities.getNString(request.getParameter("OPENER_FIELD_ID"));
						String supplWhereClause;

						String OPENER_WEBFORM_ID = StringUtilities.getNString(request.getParameter("OPENER_WEBFORM_ID"));
						String OPENER_WEBFORM_TYPE = StringUtilities.getNString(request.getParameter("OPENER_WEBFORM_TYPE"));
						log.debug("<<<< ListServlet.loadList - OPENER_WEBFORM_TYPE_OPENER_WEBFORM_ID = '"+OPENER_WEBFORM_TYPE+"_"+OPENER_WEBFORM_ID+"'");
						log.debug("<<<< ListServlet.loadList - OPENER_FIELD_ID = '"+OPENER_FIELD_ID+"'");

						// The opener is looked up in the session under
						// "<OPENER_WEBFORM_TYPE>_<OPENER_WEBFORM_ID>". If it is not found, no
						// foreign where clause or parameters are applied.
						WebForm webFormOpener = (WebForm) request.getSession().getAttribute(OPENER_WEBFORM_TYPE+"_"+OPENER_WEBFORM_ID);
						if (webFormOpener != null) {
							log.debug("<<<< ListServlet.loadList - webFormOpener = '"+webFormOpener.getID()+"'");
							// OPENER_FIELD_ID combines a field id with a context part;
							// `getFieldID` and `getCntxtField` split it, and the context part is
							// appended to request parameter names below.
							String field_id = WebForm.getFieldID(OPENER_FIELD_ID);
							String cntxtField = WebForm.getCntxtField(OPENER_FIELD_ID);
							FieldDB foreignField = (FieldDB) webFormOpener.getBaseRow().getField(field_id);
							supplWhereClause = StringUtilities.getNString(foreignField.getForeignList_whereClause());
							if (!supplWhereClause.equals("")) {
								log.debug("<<<< ListServlet.loadList - supplWhereClause => '"+supplWhereClause+"'");
								list.setSupplWhereClause(supplWhereClause);
							}
							for (int k=0; k<foreignField.getVForeignList_whereClauseFields().size(); k++) {
								Field fieldWhereClause = (Field) foreignField.getVForeignList_whereClauseFields().get(k);
								if (!fieldWhereClause.getID().equals("")) {
									String value;
									// For FOREIGN_ADD the parameter values come from the opener's
									// stored base row. For LIST_SELECT they come from the posted
									// parameter "<OPENER_WEBFORM_ID>.<fieldID><context>", read
									// from the page that is open.
									if (action.equals("FOREIGN_ADD"))
										value = webFormOpener.getBaseRow().getField(fieldWhereClause.getID()).getValue();
									else
										value = StringUtilities.getNString(rm.getParameter(OPENER_WEBFORM_ID+"."+fieldWhereClause.getID()+cntxtField));
									log.debug("<<<< ListServlet.loadList - supplWhereClause-param["+fieldWhereClause.getID()+"] = '"+webFormOpener.getID()+"' - value = '"+value+"'");
									fieldWhereClause.setValue(value);
									// Each value is also copied into this list's base-row field
									// with the same id, when such a field exists.
									if (list.getBaseRow().getField(fieldWhereClause.getID()) != null)
										list.getBaseRow().getField(fieldWhereClause.getID()).setValue(value);
								}
							}
							// The opener field's where-clause fields, now holding their values,
							// become this list's supplementary query parameters.
							list.setVSupplFieldParam(foreignField.getVForeignList_whereClauseFields());
						}
					}

					if (list.isStartLoading()) {
						// Possibilite de rajouter une clause WHERE supplementaire 
						// avec l'attribut de requete SUPPL_WHERE_CLAUSE, pose par le code serveur
						String supplWhereClause = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
						if (!supplWhereClause.equals(""))
							list.setSupplWhereClause(supplWhereClause);

						list.loadFromDB();
						// The post-treatment runs only when the list was actually loaded.
						list.postTreatment (true, request, response);
					}
				} else {				
					list.setStartLoading(false);
				}


				return list;
			}
		} catch (Exception e) {
			log.error("<<<< ListServlet.loadList - EXCEPTION : '"+e.getMessage()+"'", e);
			throw new ServletException(e);
		}
	}
	
	
	/**
	 * The calling field and row are recorded on this list before the foreign list opens.
	 */
	protected void openForeignList (StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			log.debug("<<<< ListServlet.openForeignList");			
			RequestManager rm = new RequestManager(request);			
			String CALLER_ID_FIELD = rm.getParameter("CALLER_ID_FIELD");
			String CALLER_NR_ROW = rm.getParameter("NR_ROW");
			list.setCaller_field_id(CALLER_ID_FIELD);
			list.setCaller_nr_row(CALLER_NR_ROW);
			openForeign_treatment(list, CALLER_ID_FIELD, request, response);			
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	
	protected void openForeignAdd (StandardList list, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			log.debug("<<<< ListServlet.openForeignAdd");			
			new RequestManager(request);			

			// A foreign add uses the field configured on the list and an empty row number, because
			// it does not start from a row.
			String CALLER_ID_FIELD = list.getIdField_forForeign_add();
			String CALLER_NR_ROW = "";
			list.setCaller_field_id(CALLER_ID_FIELD);
			list.setCaller_nr_row(CALLER_NR_ROW);
			openForeign_treatment(list, CALLER_ID_FIELD, request, response);			
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	

	/**
	 * Opens the list named by the calling field's foreign list id, always on the edit-list page
	 * with the foreign-list action. The posted page values are applied first, so the calling
	 * field's current value decides whether a filter is built.
	 */
	protected void openForeign_treatment (StandardList list, String CALLER_ID_FIELD, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			new RequestManager(request);			
			log.debug("<<<< ListServlet.openForeign_treatment - CALLER_ID_FIELD = '"+list.getCaller_field_id()+"'");
			log.debug("<<<< ListServlet.openForeign_treatment - CALLER_NR_ROW = '"+list.getCaller_nr_row()+"'");
			
			// Sauvegarde des donnees de la page principale
			boolean hasChanged = list.getManager().setAllFieldsValue(request);
			log.debug("<<<< ListServlet.openForeign_treatment - Sauvegarde des changements sur la page principale : hasChanged = "+hasChanged);
			
			FieldDB callerBaseField = (FieldDB) list.getTTable().getBaseRow().getField(CALLER_ID_FIELD);
			FieldDB callerField = (FieldDB) list.getTTable().getBaseRow().getField(CALLER_ID_FIELD);

			String foreignIdList = callerBaseField.getForeignIdList();
			log.debug("<<<< ListServlet.openForeign_treatment - foreignIdList = '"+foreignIdList+"'");
			
			// Creation avec le bon identifiant
			// La nouvelle liste doit connaître l'objet qui l'ouvre => ajout list en parametre
			StandardList foreignList = loadList(foreignIdList, request, response, true, list);
			foreignList.setWebFormOpener(list);
			
			// Possibilite d'ouvrir une foreign list en popup
			if (callerBaseField.isForeignListPopup()) {
				foreignList.setFirstInPopup(true);
				foreignList.setInPopup(true);
			} else {
				foreignList.setInPopup(list.isInPopup());
			}

			// On positionne une condition de recherche (searchFieldWhereClause) sur la foreign list 
			// si la valeur du champs foreign n'est pas vide
			log.debug("<<<< ListServlet.openForeign_treatment - callerField.getValue() = '"+callerField.getValue()+"'");
			// An empty calling value shows the foreign list as `loadList` left it; a non-empty one
			// filters it on the key fields.
			if (!callerField.getValue().equals("")) {

				// Les champs FOREIGN LIST sont traites comme des "searchField" implicites multiples 
				// creation des SEARCHFIELDS a partir des donnees FORMULAIRE
				String supplWhereClause = "";
				List vSuppFieldParam = new ArrayList();

				// Version multiples FIELDS
				for (int k=0 ; k < callerBaseField.getVForeignField().size(); k++) {
					ForeignField foreignField = (ForeignField) callerBaseField.getVForeignField().get(k);
					FieldDB aField = (FieldDB) list.getField(foreignField.getID());
					log.debug("<<<< ListServlet.openForeign_treatment - ["+foreignField.getID()+", '"+aField.getValue()+"']");
					FieldDB aListField = (FieldDB) foreignList.getTTable().getBaseRow().getField(foreignField.getList_PkField());
					supplWhereClause += " AND "+aListField.getName()+" =  ? ";
					vSuppFieldParam.add(aField);				

				}

				// The filter is set as the search clause and the list reloaded right away, so the
				// displayed rows reflect the current value even if `loadList` had already loaded
				// them.
				foreignList.setSearchFieldWhereClause(supplWhereClause);
				foreignList.setVSearchFieldParam(vSuppFieldParam);
				
				// Recharger TOUJOURS la liste depuis la base afin d'obtenir le bon resultat
				foreignList.loadFromDB();
			}

			log.debug("<<<< ListServlet.openForeign_treatment : displayStandardListPage - End");
			displayStandardListPage (foreignList, InitServlet.EDIT_LIST_PAGE, InitServlet.FOREIGN_LIST_ACTION, request, response);		
			
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}
	
	
	/**
	 * The page values are applied first; `list.addSelected` owns both the change and the response.
	 */
	public void addSelected (StandardList list, HttpServletRequest request, HttpServletResponse response) 
			throws Throwable {
		
		log.debug("<<<<<<<< ListServlet.addSelected...");
		new RequestManager(request);			
		
		// Sauvegarde des donnees de la page principale
		list.getManager().setAllFieldsValue(request);

		list.addSelected (request, response);		
	}
	

	/**
	 * When the list has no JSP of its own, it gets the page passed in, except that a master list
	 * gets the master-list-details page and the matching navigation action. Included details are
	 * then given the list's page.
	 */
	public static void pushList (StandardList list, String thePage, String action, HttpServletRequest request, HttpServletResponse response) 
		throws Exception {

		log.debug("<<<<<<<<<<<<<<< ListServlet.pushList("+list.getID()+")...");
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

		String ID_LIST = list.getID();

		// La page d'origine reste celle definie ; sinon page par defaut
		if (StringUtilities.getNString(list.getJspPage()).equals("")) {
			if (list.isMasterList()) {
				thePage = InitServlet.MASTER_LIST_DETAILS_PAGE;
				action = InitServlet.OPEN_MASTER_LIST_DETAILS_ACTION;
			}
			list.setJspPage(thePage);
		}
		
		// Transfert de la page aux details inclus
		Enumeration details = list.getHsDetails().elements();
		Detail aDetail;
		while (details.hasMoreElements()) {
			aDetail = (Detail) details.nextElement();
			if (aDetail.isIncluded())
				aDetail.setJspPage(list.getJspPage());	
		}
		
		// The list becomes the session's current webform before it is stored, and
		// CURRENT_ID_WEBFORM receives the possibly suffixed id under which it was stored.
		request.getSession().setAttribute("CURRENT_WEBFORM", list);
		
		String id = pushList(list, ID_LIST, request, userSession);
		request.getSession().setAttribute("CURRENT_ID_WEBFORM", id);
	
		// Si la liste n'est pas en cache => lui affecter un nouveau timestamp
		if (!list.isInCache() || (list.isInCache() && list.getCurrentTimestamp().equals("")))
			list.setCurrentTimestamp(""+(new Date().getTime()));
		
		// The history entry uses the possibly suffixed id and the possibly replaced action, so
		// going back leads to the same stored instance.
		userSession.push(new NavigationItem(NavigationItem.NC_LIST, id, list, action));
	}

	
	// ================================================= HISTORY MANAGEMENT ================================================= //

	// Retourne l'ID (suffixe en cas d'instance multiple) sous lequel la liste est stockee en session
	public static String pushList (WebForm webForm, String id, HttpServletRequest request, IGenericUserSession userSession) throws Exception {
		// On regarde si l'objet existe en session et si ALLOW_MULTIPLE_INSTANCE est a Y
		if (request.getSession().getAttribute("LIST_"+id) != null && 
				StringUtilities.stringToBoolean((String) webForm.getCustomObjectParams("ALLOW_MULTIPLE_INSTANCE"), false)) {
			// A second instance is made only when "LIST_<id>" already exists and
			// ALLOW_MULTIPLE_INSTANCE is true; its suffix is the history size minus one. With four
			// history entries, list X gets X, the separator and 3. Otherwise an existing entry
			// under the same key is replaced.
			id += WebForm.ID_SUFFIX_SEPARATOR+(userSession.getHistory().size()-1);
			log.debug("<<<<<<<<<<<<< ListServlet.pushList - "+id+" already exists in the stack => new id = '"+id+"'" );					
		}

		request.getSession().setAttribute("LIST_"+id, webForm);
		return id;
    }
	
	
	/**
	 * A GOTO_PAGE request attribute skips both the push and the list page, so the list is neither
	 * stored nor added to history in that case.
	 */
	public static void displayStandardListPage(StandardList list, String thePage, String action, HttpServletRequest request, HttpServletResponse response) throws Exception {
		if (!StringUtilities.getNString((String) request.getAttribute("GOTO_PAGE")).equals(""))
			dispatchPage ((String) request.getAttribute("GOTO_PAGE"), request, response);
		else {
			pushList(list, thePage, action, request, response);
			log.debug(" <<<< ListServlet.displayStandardListPage - OK");
			// The list's own JSP wins; thePage is used only when the list has none.
			dispatchPage (StringUtilities.getEString(list.getJspPage(), thePage), request, response);
		}			
	}
	

}
