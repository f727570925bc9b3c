/*
 * Routes requests made from form pages to the matching operation and renders the resulting JSP.
 * service reads ACTION and ID_FORM, finds the form kept in the HTTP session under FORM_ plus its
 * id, and checks the page's timestamp against that form. It then branches to open, save, delete,
 * detail, list, popup or blob handlers, and resolves any other action by reflection to a process
 * method on the form. Shared state lives in the session attributes CURRENT_WEBFORM,
 * CURRENT_ID_WEBFORM, FORM_* and DETAIL_* and in the user's navigation history. The static
 * pushForm and dispatchForm helpers write that state, and later requests read it back.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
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
import org.project.trunks.webform.Form;
import org.project.trunks.webform.LinkDetail;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowState;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;

/**
 * Instance handlers are reached only through service, while the public static helpers take the
 * form, request and response as arguments and keep no servlet state of their own.
 */
public class FormServlet extends DefaultAction
{
	
	private static Log log = LogFactory.getLog(FormServlet.class);   

	/**
	 * The order of the checks matters. Session timeout is tested first, then a list refresh is
	 * served before the form is required, so an empty or REFRESH action still works when the
	 * session holds a list for the current webform id but no form for ID_FORM.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {

		String action = "";
		String id_form = "";
		String LIST_ID = "";
		String CURRENT_TIMESTAMP = "";
        
		try {

			log.debug("\n\n<<<< FormServlet.service - Begin >>>>");	
			
			// A timed-out session raises UserException, which the first catch turns into the
			// timeout page before any session attribute is read.
			if (DefaultAction.isSessionTimeout(request)) {
				throw new UserException("Session timeout");
			}
			
			RequestManager rm = new RequestManager(request);
			action = rm.getParameter("ACTION");
			log.debug("<<<< FormServlet.service - action = '"+action+"'");
			id_form = rm.getParameter("ID_FORM");
			log.debug("<<<< FormServlet.service - id_form = '"+id_form+"'");
			// A missing ACTION becomes the empty string so the equals tests below never run on
			// null; an empty action means a plain redisplay.
			if (action == null) action = "";
			// CURRENT_ID_WEBFORM is the id last written by pushForm, possibly with a suffix, so
			// the list looked up below is the one most recently registered, not necessarily the
			// one named by ID_FORM.
			String idList = (String)request.getSession().getAttribute("CURRENT_ID_WEBFORM");
			Form form = (Form)request.getSession().getAttribute("FORM_" + id_form);
			if (form != null) {
				log.debug("<<<< FormServlet.service id form = " + form.getID());
			}
			LIST_ID = rm.getParameter("LIST_ID");
			super.preProcess(form, request, response);
			specialTreatmentForHistory(request,response);
			
			// Le traitement est donc delegue a la JSP appelante
			StandardList list = (StandardList)request.getSession().getAttribute("LIST_" + idList);
			// Only an empty or REFRESH action reloads the list; any other action falls through to
			// the form handling even when a list is present.
			if (list != null && (action.equals("") || action.equals("REFRESH"))) {
				list.loadFromDB();
				dispatchPage(list.getJspPage(), request, response);
				return;
			}
			
			// Reached only after the list path, so a request whose form is no longer in the
			// session ends on the message page with this text.
			if (form == null) {
				throw new Exception("Form [" + id_form + "] could not be retrieved. Maybe it was removed from history.");
			}
			
			String currentTimestampFromPage = rm.getParameter("CURRENT_TIMESTAMP");
			String currentTimestampFromJSP = rm.getParameter(id_form + ".CURRENT_TIMESTAMP");
			// The form-scoped parameter and the page-level one are combined into a single stamp,
			// with getNString normalising the page value first.
			CURRENT_TIMESTAMP = StringUtilities.getEString(currentTimestampFromJSP, StringUtilities.getNString(currentTimestampFromPage));
			// pushForm stamps each form with a millisecond time and the page sends it back. A
			// non-empty stamp that differs from the form now in the session means the page was
			// built from another instance, so the request is refused with a translated message on
			// a page offering no way back. An empty stamp skips the check.
			if (!CURRENT_TIMESTAMP.equals("") && !CURRENT_TIMESTAMP.equals(form.getCurrentTimestamp())) {
				//verification que l'objet a la bonne clef
				IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
				throw new NoBackException(userSession.getTranslation("MSG_SESSION_MISMATCH"));				
			}
			
			if (action.equals("SELECT_FL")) { 
				// 	Validation d'une selection
				selectForm(form, request, response); 
			}			
			else if (action.equals(InitServlet.OPEN_LIST_ACTION) || action.equals(InitServlet.OPEN_LIST_POPUP_ACTION) || action.equalsIgnoreCase(InitServlet.OPEN_EDIT_LIST_ACTION) || action.equalsIgnoreCase(InitServlet.OPEN_EDIT_LIST_POPUP_ACTION)) {
				openList(form, request, response, action);
			}
			else if (action.equals("NEW")) { 
				//	Creation d'une page de saisie pour un nouvel enregistrement
				newForm(form, request, response); 
			}
			else if (action.equals("SAVE")) {
				// 	Sauvegarde de la page en cours (UPDATE ou INSERT)
				saveForm(form, action, request, response); 
			} 
			else if (action.equals("DELETE")) {
				// 	Suppression de l'enregistrement en cours
				saveForm(form, action, request, response); 
			} 
			else if (action.equals("LINK_DETAIL") || action.equals("LINK_DETAIL_POPUP")) {
				// The boolean records whether this request opened the link detail as a new popup
				// window.
				openLinkDetail(form, request, response, action.equals("LINK_DETAIL_POPUP"));
			}
			else if (action.equals("FOREIGN_LIST")) {
				openForeignList(form, request, response);
			}
			else if (action.equals(InitServlet.OPEN_LIST_ACTION) || action.equals(InitServlet.OPEN_LIST_POPUP_ACTION) || action.equals(InitServlet.OPEN_EDIT_LIST_ACTION) || action.equals(InitServlet.OPEN_EDIT_LIST_POPUP_ACTION)) { 
				openList(form, request, response, action);
			}
			else if (action.equals("DETAIL") || action.equals("OPEN_DETAIL")) { 
				openDetail(form, request, response); 
			}
			else if (action.equals("DETAIL_POPUP") || action.equals("OPEN_DETAIL_POPUP")) {
				openDetailPopup(form, request, response);
			}
			else if (action.equals("FORM") || action.equals("OPEN_FORM")) { 
				// The two booleans are bNew and inPopup: FORM reads an existing record, NEW_FORM
				// prepares an empty one, and the _POPUP variants open the target first in a popup.
				openFormFromForm(form, request, response, false, false); 
			}
			else if (action.equals("FORM_POPUP") || action.equals("OPEN_FORM_POPUP")) { 
				openFormFromForm(form, request, response, false, true); 
			}
			else if (action.equals("NEW_FORM") || action.equals("OPEN_NEW_FORM")) {
				openFormFromForm(form, request, response, true, false);
			}
			else if (action.equals("NEW_FORM_POPUP") || action.equals("OPEN_NEW_FORM_POPUP")) {
				openFormFromForm(form, request, response, true, true);
			}
			else if (action.equals("OPEN_CFORM") || action.equals("OPEN_COMPLETE_FORM")) { 
				openCFormFromForm(form, request, response, false); 
			}
			else if (action.equals("OPEN_CFORM_POPUP") || action.equals("OPEN_COMPLETE_FORM_POPUP")) { 
				openCFormFromForm(form, request, response, true); 
			}
			else if (action.equals("MASTER_FORM_DETAIL")) {
				openMasterFormDetail(form, request, response);
			}
			else if (action.equals("SAVE_LINK_DETAIL")) {
				saveLinkDetail(form, request, response);
			}
			else if (action.equals("REFRESH_FORM")) {
				refreshForm(form, request, response);
			}
			else if (action.equals("CLOSE_POPUP_POST_TREATMENT")) {
				closePopupPostTreatment(form, request, response);
			}
			else if (action.equals("OPEN_BLOB") || action.equals("OPEN_BLOB_POPUP")) { 
				openBlob(form, request, response); 
			}
			else {
				// Any action without its own branch is resolved by reflection against the form's
				// class; see customAction.
				customAction(form, action, request, response);
			}
    }
    catch (UserException e){
      // Session timeouts and other UserExceptions are sent to the timeout page.
      log.error("<<<< FormServlet.service - USER EXCEPTION : "+e.getMessage());
      dispatchTimeOutPage(request, response);
		}
    catch (NoBackException nbExc){
      log.error("<<<< FormServlet.service - NO BACK EXCEPTION : "+nbExc.getMessage());
      // Ne fait aucun retour arriere dans la navigation, affiche le message dans une page sans retour
      displayMessageInNoBackPage(request, response, "FormServlet.service", nbExc.getMessage());
		}
		catch (Throwable e) {
			// Everything else, including the ServletException wrappers thrown by the handlers, is
			// logged with its stack trace and shown on the standard message page.
			log.error("<<<< FormServlet.service - EXCEPTION : "+e.getMessage(), e);
			displayMessagePage(request, response, "FormServlet.service", e.getMessage());
		}
	}

	/** The per-form message (code_formID) if translated, else the general one (code), else dflt. */
	private static String okMessage(IGenericUserSession userSession, String code, String formID, String dflt) {
		// getTranslation is taken to return its key unchanged when no translation exists. With
		// code MSG_FORM_OK_ADD and form id F1, MSG_FORM_OK_ADD_F1 is tried first; if it comes back
		// unchanged, MSG_FORM_OK_ADD is tried; if that also comes back unchanged, dflt is
		// returned.
		String msg = userSession.getTranslation(code + "_" + formID);
		if (msg.equals(code + "_" + formID)) msg = userSession.getTranslation(code);
		return msg.equals(code) ? dflt : msg;
	}

	/**
	 * Convenience overload that opens the form inline, not in a popup.
	 */
	public static void openForm(TRow currentRow, String idForm, boolean bForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		openForm(currentRow, idForm, bForm, false, false, request, response);
	}
	
	/**
	 * Ouverture d'une fiche
	 * Si l'enregistrement n'existe pas, la fiche est presentee en creation
	 */
	public static synchronized void openForm(TRow currentRow, String idForm, boolean bForm, boolean bInPopup, boolean bFirstInPopup, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// Chargement de la fiche
		Form form = loadForm(currentRow, idForm, bForm, request, response);
		// The popup flags are set before the action is chosen, so isInPopup below reflects this
		// request rather than whatever the loaded form carried.
		form.setInPopup(bInPopup);
		form.setFirstInPopup(bFirstInPopup);
		
		// Dispatch de la page JSP	
		String action = InitServlet.OPEN_FORM_ACTION;
		if (form.isInPopup()) {
			action = InitServlet.OPEN_FORM_POPUP_ACTION;
		}
		// Chargement sans erreur mais sans enregistrement : presenter un nouveau record
		if (!form.isLoadSuccess() && StringUtilities.getNString(form.getErrorMessage()).equals("")) {
			log.debug("<<<< FormServlet.openForm - Le form n'existe pas en DB -> presenter un nouveau record");
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			// This pushForm only stores the form in the session and returns its id. That id is
			// used to drop any history entry for the form, and dispatchForm below then pushes a
			// fresh one with the NEW action.
			String id = pushForm(form, form.getID(), request, userSession); 	// Sauvegarde du form dans la session
			// supprimer l'item de l'history
			HistoryManager.removeNavigationItem(request, new NavigationItem(NavigationItem.NC_FORM, id, form, ""));

			String nav_action = InitServlet.NEW_FORM_ACTION;
			if (form.isInPopup()) {
				nav_action = InitServlet.NEW_FORM_POPUP_ACTION;
			}
			// The caller's row is bound again before the form is reset for a new record.
			form.retrieveFields(currentRow);
			form.loadForNewRow(request);
			form.postTreatment(true, request, response);
			// bForm is forced to true here, so when no JSP is configured, pushForm picks the
			// editable form page rather than the card page.
			dispatchForm(form, true, nav_action, request, response);
		}
		else {
			dispatchForm(form, bForm, action, request, response);
		}
	}

	/**
	 * Overload that reads the record from the database rather than preparing a new one.
	 */
	public static Form loadForm(TRow currentRow, String idForm, boolean bFormRW, HttpServletRequest request, HttpServletResponse response) throws GeneralException {
		return loadForm(currentRow, idForm, bFormRW, false, request, response);
	}

	/**
	 * Builds a form from its definition, binds it to the caller's row, and then either reads the
	 * record or prepares an empty one. Being static synchronized, it shares the FormServlet class
	 * lock with openForm, so form loading is serialised across requests. Only bFormRW false is
	 * applied to the form; true keeps the definition's own mode. An undefined id raises
	 * GeneralException. Any other failure is logged and returned as a form carrying the error
	 * message, which openForm uses to tell an error from a missing record.
	 */
	public static synchronized Form loadForm(TRow currentRow, String idForm, boolean bFormRW, boolean bNew, HttpServletRequest request, HttpServletResponse response) throws GeneralException {
		
		Form form = null;
		
		try	{
			RequestManager rm = new RequestManager(request);

			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			log.info("<<<< FormServlet.loadForm("+idForm+") for ("+userSession.getLogin()+")["+currentRow+"]...");

	// Chargement de la classe WebForm generiquement dans le manager
			form = WebFormManager.getForm(idForm, request);
			if (form == null) {
				throw new GeneralException("FORM["+idForm+"] is not defined in " + "form.xml");
			}
			// Si on force le bFormRW.
			if (!bFormRW)
				form.setFormRW(bFormRW);
			
			form.retrieveFields(currentRow);
			// The optional SUPPL_WHERE_CLAUSE request attribute narrows the load; when it is
			// absent or empty, the form's existing clause is left untouched.
			String supplWhereClause = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
			if (!supplWhereClause.equals("")) {
				form.setSupplWhereClause(supplWhereClause);
			}
				// Chargement des donnees (nouvel enregistrement ou lecture en DB)
			if (bNew) {
				form.loadForNewRow(request);
			}
			else {
				form.loadFromDB(currentRow.getVFields());
			}
			form.postTreatment(true, request, response);
			form.postInitForm(true, request);
			return form;
		}
		catch (GeneralException e) {
			throw e;
		}
		catch (Exception dbe) {
			log.error("FormServlet - EXCEPTION : '" + dbe.getMessage() + "'", dbe);
			// If getForm itself failed, an empty Form is created so the caller still receives an
			// object carrying the error message.
			if (form == null)
				form = new Form();
			form.setErrorMessage(dbe.getMessage());
			return form;
		}
	}
	
	/**
	 * Instance-synchronized, so it locks the servlet object rather than the class lock used by
	 * openForm and loadForm; it rereads the form and redisplays its JSP with no parameters.
	 */
	protected synchronized void refreshForm(Form form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		form.loadFromDB();
		dispatchPage(form, null, request, response);
	}

	/**
	 * Applies the selection posted from the page through the form's manager, then redisplays the
	 * current page; any failure is wrapped in ServletException for service to show.
	 */
	protected void selectForm(Form form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			log.error("\n\n<<<< FormServlet.selectForm >>>>");
			form.getManager().select(request);
			
			// Le traitement est donc delegue a la JSP appelante
			dispatchCurrentPage(form, form.getJspPage(), null, request, response);
		}
		catch (Exception e) {
			throw new ServletException(e);
		}
	}
	
	protected void newForm(Form form, HttpServletRequest request, HttpServletResponse response)	throws javax.servlet.ServletException {
		try {
			log.debug("<<<< FormServlet.newForm");
			// Demande d'autorisation a la session
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			// If the access check throws, the form is not reset and no page is dispatched.
			userSession.gestAccess("FormServlet.newForm");
			

			// When loadForNewRow returns NO_PAGE_TO_DISPATCH, nothing is dispatched here; any
			// other value, including null, redisplays the form's JSP.
			String rc = form.loadForNewRow(request);
			
			form.postTreatment(true, request, response);

			// Le traitement est donc delegue a la JSP appelante
			if ("NO_PAGE_TO_DISPATCH".equals(rc)) {
				log.debug("<<<< FormServlet.newForm - no dispatch");
			}
			else {
				dispatchCurrentPage(form, form.getJspPage(), null, request, response);
			}
		}
		catch (Exception e) {
			throw new ServletException(e);
		}
	}

	/**
	 * Handles both SAVE and DELETE. The branch is picked by the action first and then by the row
	 * state: DELETE deletes, a NEW row is inserted, and anything else is updated. Each successful
	 * branch builds listParam, a query string such as ?ADD=OK&MESSAGE=<url-encoded text>&<primary
	 * key fields>, which is appended when the current page is redisplayed. A failed save or delete
	 * leaves listParam empty.
	 */
	protected synchronized void saveForm(Form form, String action, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		
		try {
			log.debug("<<<< FormServlet.saveForm");
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

			// Demande d'autorisation a la session
			userSession.gestAccess("FormServlet.saveForm");
			
			String listParam="";
			// Sinon si le record etait en DELETION dans le formulaire
			if (action.equalsIgnoreCase("DELETE")) {
				boolean bOK = form.delete(request);
				if (bOK) {
					listParam="?DELETE=OK" + "&MESSAGE=" + URLEncoder.encode(okMessage(userSession, "MSG_FORM_OK_DELETE", form.getID(), "Suppression effectuee correctement"), StringUtilities.DEFAULT_ENCODING)
					+ "&"+form.getTRow().pkFieldsToString();
				}
			}
			// Si le TRow etait en INSERTION dans le formulaire
			else if (form.getTRow().getRowState().equals(TRowState.NEW)) {


				boolean bOK = form.save(request);			
				if (bOK) {

					// Construction du message a afficher au retour dans la liste
					listParam = "?ADD=OK" + "&MESSAGE=" + URLEncoder.encode(okMessage(userSession, "MSG_FORM_OK_ADD", form.getID(), "Ajout effectue correctement"), StringUtilities.DEFAULT_ENCODING)
					+ "&"+form.getTRow().pkFieldsToString();
					
					// Both the insert and the update branches hand the saved row to an opening
					// StandardList; the delete branch does not.
					if (form.getWebFormOpener() != null && form.getWebFormOpener() instanceof StandardList) {
						((StandardList)form.getWebFormOpener()).setRowWhichHasJustBeenSaved(form.getTRow());
					}
					
					log.debug("<<<< FormServlet.saveForm - form.add OK");
					log.debug("<<<< FormServlet.saveForm - show history");

					for (int i=0; i<userSession.getHistory().size(); i++) {
						log.debug(userSession.getHistory().get(i).toString());
					}
					// Direct add from a foreign list requires more than two history entries, with
					// the entry just below the top pushed under FOREIGN_LIST_ACTION. With four
					// entries, index 2 is examined.
					if (userSession.getHistory().size() > 2) {
						NavigationItem prevNav = (NavigationItem)userSession.getHistory().get(userSession.getHistory().size() - 2);
						if (prevNav.getAction().equals(InitServlet.FOREIGN_LIST_ACTION)) {
							StandardList foreignList = (StandardList)prevNav.getIPage();
							WebForm webFormOpener = foreignList.getWebFormOpener();
							// The caller field is looked up on the opener's base row, and the
							// automatic selection below runs only when that field allows direct
							// add.
							FieldDB callerField = (FieldDB)webFormOpener.getBaseRow().getField(webFormOpener.getCaller_field_id());
							
							if (callerField.isForeignDirectAdd()) {
								log.debug("<<<< FormServlet.saveForm - foreignList.getIdForm() = '" + foreignList.getIdForm() + "'");
								// The list is filtered on the primary key of the row just
								// inserted. Exactly one match lets the new record be chosen
								// automatically; zero or several matches fall through to the
								// normal redisplay.
								foreignList.filterForFields(form.getTRow().getPkFields());
								if (foreignList.getTTable().getVRow().size() == 1) {
									// The new form is popped from the history before the foreign
									// list is shown or selects its row.
									userSession.pop(request, response); // dequiller le form
									// A list first opened in a popup is given an onload event so
									// the page performs the selection when it loads; otherwise the
									// single row is selected on the server.
									if (foreignList.isFirstInPopup()) { // si initialement ouvert en popup fenetre : selectionner la ligne et fermer la fenetre
										TRow tr = (TRow)foreignList.getTTable().getVRow().get(0);
										Field baseFieldSEL = foreignList.getTTable().getBaseRow().getField("SEL");
										Field fieldSEL = tr.getField("SEL");
										if (baseFieldSEL != null) {
											// A radio-button SEL column is set to Y and validated
											// on load. Otherwise the base SEL field's handler is
											// reused: with action A, list id L1 and no onClick
											// set, the event becomes gestAction('A', 'L1', 0,
											// 'SEL'); with a custom handler h, it becomes h('A',
											// 'L1', 0, ''). Row 0 is the single filtered row.
											if (fieldSEL.getKind().equals(FieldKind.RADIOBUTTON)) {
												fieldSEL.setValue("Y");
												foreignList.setOnLoadEvent("validateChoice");
											}
											else
											    if (StringUtilities.getNString(baseFieldSEL.getOnClickEvent()).equals("")) {
											    	foreignList.setOnLoadEvent("gestAction('" + baseFieldSEL.getAction() + "', '" + foreignList.getID() + "', 0, 'SEL')");
											    }
											    else {
											    	foreignList.setOnLoadEvent(baseFieldSEL.getOnClickEvent()+"('" + baseFieldSEL.getAction() + "', '" + foreignList.getID() + "', 0, '')");
											    }
										}
										// Both automatic-selection paths return early and skip the
										// GOTO_PAGE handling at the end.
										dispatchCurrentPage(foreignList, foreignList.getJspPage(), "", request, response);
										return;
									}
									else {
										foreignList.selectItem(0, request, response);
										return;
									}
								}
							}
						}
					}
				}				
			}
			// Sinon si le TRow etait en MISE A JOUR dans le formulaire
			else {
				// In update mode, save returns whether anything changed; an unchanged row produces
				// no SAVE=OK message.
				boolean hasChanged = form.save(request);
				if (hasChanged) {
					// Construction du message a afficher au retour dans la liste
					listParam = "?SAVE=OK" + "&MESSAGE=" + URLEncoder.encode(okMessage(userSession, "MSG_FORM_OK_UPDATE", form.getID(), "Modification effectuee correctement"), "utf-8")
					+ "&"+form.getTRow().pkFieldsToString();
				}
				if (form.getWebFormOpener() != null && form.getWebFormOpener() instanceof StandardList) {
					((StandardList)form.getWebFormOpener()).setRowWhichHasJustBeenSaved(form.getTRow());
				}
			} 

			// Page de destination forcee via l'attribut GOTO_PAGE
			if (!StringUtilities.getNString((String)request.getAttribute("GOTO_PAGE")).equals("NO_PAGE_TO_DISPATCH")) {
				if (!StringUtilities.getNString((String)request.getAttribute("GOTO_PAGE")).equals("")) {
					dispatchPage((String)request.getAttribute("GOTO_PAGE"), request, response);
				}
			else {
				dispatchCurrentPage(form, form.getJspPage(), listParam, request, response);
			}
			}
		}	
		catch (Exception e) {
			throw new ServletException(e);
		}		
	}
	
	/**
	 * Opens a link detail of the current form. Values posted from the form page are first copied
	 * into the form without dispatching a page, so they are kept while the detail is shown.
	 */
	protected void openLinkDetail(Form form, HttpServletRequest request, HttpServletResponse response, boolean isLinkDetailPopup) throws ServletException {
		try {
			log.debug("<<<< FormServlet.openLinkDetail");
			RequestManager rm = new RequestManager(request);
			// Modification et sauvegarde des champs, sans dispatcher de page
			boolean hasChanged = form.getManager().setAllFieldsValue(request);
			log.debug("<<<< FormServlet.openLinkDetail - Sauvegarde des changements sur la page principale : hasChanged = " + hasChanged);
			
			String detailID = rm.getParameter("DETAIL_ID");
			log.debug("<<<< FormServlet.openLinkDetail detailID = '" + detailID + "'");
			LinkDetail detail = (LinkDetail)form.getHsLinkDetails().get(detailID);
			// An unknown DETAIL_ID stops here with an exception naming the id, which service shows
			// on the message page.
			if (detail == null) {
				throw new Exception("L'objet ['" + detailID + "'] n'est pas defini dans " + "detail.xml");
			}
			
			// A detail already set to popup keeps that setting; otherwise it inherits the form's
			// popup state.
			if (!detail.isInPopup()) {
				detail.setInPopup(form.isInPopup());
			}
			detail.setFirstInPopup(isLinkDetailPopup);
			// The detail now becomes the session's current webform, replacing the form in
			// CURRENT_ID_WEBFORM and CURRENT_WEBFORM.
			request.getSession().setAttribute("CURRENT_ID_WEBFORM", detail.getID());
			request.getSession().setAttribute("CURRENT_WEBFORM", detail);
			request.getSession().setAttribute("DETAIL_" + detail.getID(), detail);	// Sauvegarde du detail dans la session
			// A fresh millisecond stamp is set unless the detail is cached and already has one: a
			// cached detail holding 123 keeps 123, while a detail that is not cached always gets a
			// new stamp.
			if (!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals(""))) {
				detail.setCurrentTimestamp("" + new Date().getTime());
			}
			
			detail.setWebFormOpener(form); // par exemple pour fermer la popup
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			userSession.push(new NavigationItem(NavigationItem.NC_LINK_DETAIL, detail.getID(), detail, InitServlet.LINK_DETAIL_ACTION));
			
			dispatchPageDetail(detail, null, request, response);
		}
		catch (Exception e) {
			throw new ServletException(e);
		}
	}
	
	/**
	 * Makes the tab named by DETAIL_ID the form's current tab, then loads that detail for the
	 * form's current row, stores it and dispatches its page.
	 */
	public static void openMasterFormDetail(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			log.debug("<<<< FormServlet.openMasterFormDetail - BEGIN ");
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
			RequestManager manager = new RequestManager(request);
			
			String DETAIL_ID = manager.getParameter("DETAIL_ID");
    		log.debug("<<<< FormServlet.openMasterFormDetail - DETAIL_ID = '" + DETAIL_ID + "'");
			form.setCurrentTabID(DETAIL_ID);
			Detail detail = (Detail)form.getHsDetails().get(form.getCurrentTabID());

    		// On charge les donnees de la requete.
    		detail.loadFromDB(form.getTRow());
    		
    		detail.postTreatment(true, request, response);

    		// Valeurs par defaut de la page JSP
    		if (StringUtilities.getNString(detail.getJspPage()).equals("")) {
				detail.setJspPage(InitServlet.MASTER_FORM_DETAIL_PAGE);
    		}

			DetailServlet.pushDetail(detail, detail.getID(), request, userSession); // Sauvegarde du detail dans la session		
			// Same stamping rule as pushForm: the stamp is set only when the detail is not cached
			// or has no stamp yet.
			if (!detail.isInCache() || (detail.isInCache() && detail.getCurrentTimestamp().equals(""))) {
				detail.setCurrentTimestamp("" + new Date().getTime());
			}
			log.debug("<<<< FormServlet.openMasterFormDetail - END");
			// Dispatch de la page JSP
			String param = DefaultAction.addFormattedParam("ID_WEBFORM_DISPATCHED", DETAIL_ID, detail.getJspPage());
    		DefaultAction.dispatchPage(detail.getJspPage() + param, request, response);
		}
		catch (Exception e) {
			throw new ServletException(e);
		}
	}
	
    /**
     * The list to open comes from LIST_ID, and the action is passed unchanged to
     * ListServlet.openList; any Throwable is wrapped in ServletException.
     */
    public static void openList(Form form, HttpServletRequest request, HttpServletResponse response, String ACTION) throws ServletException {
        
		try {
		    RequestManager rm = new RequestManager(request);
		    String ID_LIST_TO_OPEN = rm.getParameter("LIST_ID");
	        ListServlet.openList(form, ID_LIST_TO_OPEN, request, response, ACTION);
		}
		catch (Throwable e) {
            throw new ServletException(e);
		}
    }	


	/**
	 * Ouverture d'un detail sur un formulaire courant
	 */
	public static void openDetail(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException	{
		try {
			Detail detail = loadDetail(form, request, response);
			// The detail follows the form's popup state, whereas openDetailPopup forces it into a
			// new popup.
			detail.setInPopup(form.isInPopup());
			// Dispatch de la page JSP
			dispatchDetail(detail, request, response);
		}
		catch (Throwable e) {
			throw new ServletException(e);
		} 
	}
	
	/**
	 * Opens another form keyed on the current form's row. bFormRW is true, so the target keeps its
	 * own read/write mode, and bNew chooses between a database read and an empty record. The
	 * current form becomes the opener. The navigation action is OPEN_FORM_ACTION even for new or
	 * popup requests.
	 */
	public static void openFormFromForm(Form form, HttpServletRequest request, HttpServletResponse response, boolean bNew, boolean inPopup) throws javax.servlet.ServletException {
        
		try {
		    RequestManager manager = new RequestManager(request);
		    String ID_FORM_TO_OPEN = manager.getParameter("FORM_ID");
			log.debug("FormServlet.openFormFromForm("+bNew+") - ID_FORM_TO_OPEN : '" + ID_FORM_TO_OPEN + "'");
			Form formToOpen = loadForm(form.getTRow(), ID_FORM_TO_OPEN, true, bNew, request, response);
			formToOpen.setWebFormOpener(form);
			if (inPopup) {
			    formToOpen.setFirstInPopup(true);
			    formToOpen.setInPopup(true);
			}
			dispatchForm(formToOpen, true, InitServlet.OPEN_FORM_ACTION, request, response);
		}
		catch (Throwable e) {
            throw new ServletException(e);
		}
	}
	
	/**
	 * Same pattern for a complete form named by CFORM_ID: it is loaded from the current form's
	 * row, linked to its opener, stored through CompleteFormServlet, and its JSP is dispatched
	 * with no extra parameters.
	 */
	public static void openCFormFromForm(Form form, HttpServletRequest request, HttpServletResponse response, boolean inPopup) throws javax.servlet.ServletException {
        
		try {
		    RequestManager manager = new RequestManager(request);
		    String ID_CFORM_TO_OPEN = manager.getParameter("CFORM_ID");
			log.debug("FormServlet.openFormFromForm - ID_CFORM_TO_OPEN : '" + ID_CFORM_TO_OPEN + "'");
			CompleteForm cForm = WebFormManager.getCompleteForm(ID_CFORM_TO_OPEN, request);
			cForm.loadFromDB(form.getTRow(), request);
			cForm.setWebFormOpener(form);
			if (inPopup) {
			    cForm.setFirstInPopup(true);
			    cForm.setInPopup(true);
			}
			CompleteFormServlet.pushCompleteForm(cForm, request);
		    CompleteFormServlet.dispatchPage(cForm.getJspPage(), request, response);
		}
		catch (Throwable e) {
            throw new ServletException(e);
		}
	}

    public static void openDetailPopup(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException   {
		try {
			Detail detail = loadDetail(form, request, response);
			detail.setFirstInPopup(true);
			detail.setInPopup(true);
			dispatchDetail(detail, request, response);
		}
		catch (Exception e) {
   		    throw new ServletException(e);
		}
	}
	
	/**
	 * Ouverture d'un blob en download ou affichage
	 */
	public static void openBlob(Form form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Declared outside the try block so the catch block can still tell whether the request
        // came from a popup.
        boolean YN_POPUP_ACTION = false;
		try {
			log.debug("<<<< FormServlet.openBlob");
			RequestManager manager = new RequestManager(request);
			YN_POPUP_ACTION = StringUtilities.stringToBoolean(manager.getParameter("YN_POPUP_ACTION"));
		    List vAllFieldParameters = form.getAllFieldParameters();
			// No page is dispatched here on success; the response is left to form.openBlob.
			form.openBlob(form.getTRow(), vAllFieldParameters, request, response);
		}
		catch (Throwable e) {
			log.error("<<<< FormServlet.openBlob - EXCEPTION : '" + e.getMessage() + "'", e);
			// Suite au probleme ci-dessus, on va sur la page en cours
  		    if (YN_POPUP_ACTION) {
  		        dispatchPage("popupError.jsp?CTX_POPUP_ERROR=CTX_OPEN_BLOB&msg=" + URLEncoder.encode(e.getMessage(), StringUtilities.DEFAULT_ENCODING), request, response);
  		    }
  		    else {
				form.setErrorMessage(e.getMessage() + " ");
			    InitServlet.dispatchCurrentPage(request, response);
  		    }
		}
	}

	/**
	 * Le passage par formServlet.openDetail est impossible comme openForm()
	 * car ce dernier dispatch toujours une responsePage
	 * et ne retourne rien
	 */
	public static Detail loadDetail(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		// Always copies the form page's values before loading; pass bSaveCurrentForm false to the
		// other overload to skip that.
		return loadDetail(form, true, request, response);
	}

	/**
	 * Prepares the detail named by DETAIL_ID without dispatching it, so callers can adjust it
	 * first. The steps run in order: reset the selected index to -1, optionally copy the page
	 * values into the form, reInit, apply SUPPL_WHERE_CLAUSE, preTreatment, load rows for the
	 * form's current row, postTreatment, then set the sub-label. Any exception is wrapped in
	 * ServletException.
	 */
	public static Detail loadDetail(Form form, boolean bSaveCurrentForm, HttpServletRequest request, HttpServletResponse response) throws ServletException	{
		try	{
			log.debug("<<<< FormServlet.loadDetail");
			RequestManager rm = new RequestManager(request);
			
    		// On recupere ID du details souhaite.
			String detailID = rm.getParameter("DETAIL_ID");
			log.debug("<<<< FormServlet.loadDetail detailID = '" + detailID + "'");
    		Detail detail = (Detail)form.getHsDetails().get(detailID);
    		detail.setSelectedIndex(-1);
    						
    		// Modification et sauvegarde des champs, sans dispatcher de page
    		if (bSaveCurrentForm && StringUtilities.stringToBoolean(rm.getParameter(form.getID()+".setAllFieldsValue"), true)) { 
    			// Values are copied only when bSaveCurrentForm is true and the
    			// <formID>.setAllFieldsValue parameter does not read as false, with a missing
    			// parameter counting as true. For form F1, the parameter is F1.setAllFieldsValue.
    			boolean hasChanged = form.getManager().setAllFieldsValue(request);
    			log.debug("<<<< FormServlet.loadDetail - Sauvegarde des changements sur la page principale : hasChanged = " + hasChanged);
    		}
    		else {
    			log.debug("<<<< FormServlet.loadDetail - Ne pas sauvegarder les changements sur la page principale");
    		}
    		
			detail.reInit();
		    
    		String supplWhereClause = StringUtilities.getNString((String) request.getAttribute("SUPPL_WHERE_CLAUSE"));
    		if (!supplWhereClause.equals("")) {
    			// The extra clause is set before loadFromDB, so the database read below uses it.
    			detail.setSupplWhereClause(supplWhereClause);
    		}
	
    		detail.preTreatment(true, request, response);
    		
    		// On charge les donnees de la requete.
    		detail.loadFromDB(form.getTRow());
    		
    		detail.postTreatment(true, request, response);
    		
    		// The sub-label is read from the form after the page values were copied, so it
    		// reflects what the user just entered.
    		detail.setSubLabel(form.getValueForTitleField());
	 		return detail;
		}
		catch (Exception e) {
   		    throw new ServletException(e);
		}
	}
	
	/**
	 * Stores the detail through DetailServlet and dispatches its JSP with ID_WEBFORM_DISPATCHED
	 * set to the detail's id; unlike openMasterFormDetail, it neither defaults the JSP nor sets
	 * the stamp.
	 */
	public static void dispatchDetail(Detail detail, HttpServletRequest request, HttpServletResponse response) throws ServletException	{
		try {
			DetailServlet.pushDetail(detail, request);

			// Dispatch de la page JSP
			log.debug("<<<< FormServlet.openDetail - End");
			String param = DefaultAction.addFormattedParam("ID_WEBFORM_DISPATCHED", detail.getID(), detail.getJspPage());
    		DefaultAction.dispatchPage(detail.getJspPage() + param, request, response);
		}
		catch (Exception e) {
   		    throw new ServletException(e);
		}
	}
	
	/**
	 * Opens the lookup list for the field named by CALLER_ID_FIELD after keeping the page values.
	 * The list is displayed on the edit-list page under FOREIGN_LIST_ACTION, the action saveForm
	 * looks for in the history to select a newly added record automatically.
	 */
	protected void openForeignList(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			log.debug("<<<< FormServlet.openForeignList");
			RequestManager rm = new RequestManager(request);
			// Modification et sauvegarde des champs, sans dispatcher de page
			boolean hasChanged = form.getManager().setAllFieldsValue(request);
			log.debug("<<<< FormServlet.openForeignList - Sauvegarde des changements sur la page principale : hasChanged = " + hasChanged);
			
			String CALLER_ID_FIELD = rm.getParameter("CALLER_ID_FIELD");
			log.debug("<<<< FormServlet.openForeignList - CALLER_ID_FIELD = '" + CALLER_ID_FIELD + "'");
			StandardList list = form.openForeignList(CALLER_ID_FIELD, request, response);
			ListServlet.displayStandardListPage(list, InitServlet.EDIT_LIST_PAGE, InitServlet.FOREIGN_LIST_ACTION, request, response);
		}
		catch (Throwable e) {
            throw new ServletException(e);
		}
        
	}
	
    /**
     * Copies the posted values into the link detail, and a change marks the owning form as
     * modified. The top history entry is then popped, and the page returned by pop is dispatched.
     */
    protected void saveLinkDetail(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			log.debug("<<<< FormServlet.saveLinkDetail");
			RequestManager rm = new RequestManager(request);
			IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

			// Demande d'autorisation a la session
			userSession.gestAccess("FormServlet.saveLinkDetail");
			
    		// Recuperation du detail demande
			String detailID = rm.getParameter("DETAIL_ID");
			log.debug("<<<< FormServlet.saveLinkDetail detailID = '" + detailID + "'");
			LinkDetail detail = (LinkDetail)form.getHsLinkDetails().get(detailID);
			
			boolean hasChanged = detail.setAllFieldsValue(request);
			if (hasChanged) {
				form.setModifiedState();
			}
			
			// Menage dans l'historique gere (et dequilleur d'un stack de la Form en cours d'edition)
  	    	String sPage = userSession.pop(request, response);
  	    	
	 		DefaultAction.dispatchPage(sPage, request, response);
		}
		catch (Exception e) {
   		    throw new ServletException(e);
		}
    }
    
	/**
	 * Fallback for actions without a dedicated branch. Unless <formID>.setAllFieldsValue reads as
	 * false, the page values are copied into the form first. The form's class is then searched for
	 * a public method named process plus the action that takes the request and response; action
	 * EXPORT would call processEXPORT. Its String result is the page to dispatch, and null or
	 * NO_PAGE_TO_DISPATCH dispatches nothing.
	 */
	protected void customAction(Form form, String action, HttpServletRequest request, HttpServletResponse response) throws Throwable	{
		
		try {
			log.debug("<<<< FormServlet.customAction - form["+form+"] - USE REFLECTION");

			RequestManager rm = new RequestManager(request);
			if (StringUtilities.stringToBoolean(rm.getParameter(form.getID()+".setAllFieldsValue"), true)) { 
				// Modification et sauvegarde des champs, sans dispatcher de page
				boolean hasChanged = form.getManager().setAllFieldsValue(request);
				log.debug("<<<< FormServlet.customAction - form["+form.getID()+"] - Sauvegarde des changements sur la page principale : hasChanged = " + hasChanged);
			}
			else {
				log.debug("<<<< FormServlet.customAction - form["+form.getID()+"] - Ne pas sauvegarder les changements sur la page principale");
			}
			
			// Appel par reflexion de la methode "process" + action du formulaire
			Class[] types = new Class[] { HttpServletRequest.class, HttpServletResponse.class };
						
			Object[] params = new Object[] { request, response };
			// getMethod matches the name case-sensitively and finds only public methods, including
			// inherited ones, so the action text must equal the method suffix exactly.
			Method methode = form.getClass().getMethod("process" + action, types);
			String sPage = (String)methode.invoke(form, params);
			if (sPage != null && !sPage.equals("NO_PAGE_TO_DISPATCH")) {
				dispatchPage(sPage, request, response);
			}
		}
		catch (InvocationTargetException ite) {
			log.error("FormServlet.customAction - form[" + form.getID() + "] - InvocationTargetException : " + ite.toString(), ite.getTargetException());
			if (ite.getTargetException() instanceof NoBackException) {
				throw (NoBackException)ite.getTargetException();
			}
			else {
				throw ite.getTargetException();
			}
		}
		catch (Exception e) {
			log.error("FormServlet.customAction - form[" + form.getID() + "] - EXCEPTION : " + e.getMessage());
			throw new ServletException("FormServlet.customAction - form[" + form.getID() + "] - No method defined for value ["+action+"]");
		}
    }
	
    /**
     * Appends the trimmed params to the form's JSP: page form.jsp with params " ?SAVE=OK " gives
     * form.jsp?SAVE=OK.
     */
    public static void dispatchPage(Form form, String params, HttpServletRequest req, HttpServletResponse resp) {
    	
    	String s = StringUtilities.getNString(params).trim();
    	DefaultAction.dispatchPage(form.getJspPage() + s, req, resp);
    }	
	
    /**
     * When no JSP is configured, a default is chosen from the relation type: the one-to-one and
     * one-to-many single-field relations share one page, multiselect has its own, and any other
     * type uses the standard page. The default is stored on the detail, so later calls skip the
     * choice.
     */
    public static void dispatchPageDetail(LinkDetail detail, String params, HttpServletRequest req, HttpServletResponse resp) {
    	// Valeurs par defaut de la page JSP
    	String sPage = detail.getJspPage();
		if (StringUtilities.getNString(sPage).equals("")) {
			if (detail.getRelationType().equals(LinkDetail.ONE_FIELD_RELATION_TO_N))  {
				detail.setJspPage("link_detail_one_field_relation.jsp");
    		}
			else if (detail.getRelationType().equals(LinkDetail.ONE_FIELD_RELATION_TO_ONE)) {
	  			detail.setJspPage("link_detail_one_field_relation.jsp");
			}
        	else if (detail.getRelationType().equals(LinkDetail.ONE_FIELD_RELATION_MULTISELECT)) {
        		detail.setJspPage("link_detail_multiselect_relation.jsp");
        	}
        	else {
        		detail.setJspPage("link_detail_standard.jsp");
        	}
    	}
    	String s = StringUtilities.getNString(params).trim();
    	DefaultAction.dispatchPage(detail.getJspPage() + s, req, resp);
    }	
	
	/**
	 * Stores a webform in the session under FORM_ plus an id and returns the id used. When that
	 * key is already taken and the ALLOW_MULTIPLE_INSTANCE parameter is true, the separator and
	 * the history size minus one are appended: id F1 with four history entries gets the suffix 3.
	 * Otherwise any existing entry is overwritten, and a missing parameter counts as false.
	 */
	public static String pushForm(WebForm webForm, String id, HttpServletRequest request, IGenericUserSession userSession) throws Exception {
		
		// Mettre WebForm dans la session
		if (request.getSession().getAttribute("FORM_" + id) != null && StringUtilities.stringToBoolean((String)webForm.getCustomObjectParams("ALLOW_MULTIPLE_INSTANCE"), false)) {
			id = id + WebForm.ID_SUFFIX_SEPARATOR + (userSession.getHistory().size() - 1);
			log.debug("<<<<<<<<<<<<< FormServlet.pushForm - "+id+" already exists in the stack => new id = '"+id+"'");	
		}
		request.getSession().setAttribute("FORM_" + id, webForm);
		return id;
	}
	
	/**
	 * pushForm runs before the dispatch, so the session and the history already hold the form when
	 * the JSP renders.
	 */
	public static void dispatchForm(Form form, boolean bForm, String action, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Sauvegarde du form dans la session
		pushForm(form, bForm, action, request, response);

		dispatchPage(form, null, request, response);
			
	}
	
	/**
	 * Registers a form as the current one. It sets a default JSP if none is configured, gives
	 * included details the same JSP, writes CURRENT_WEBFORM, FORM_<id> and CURRENT_ID_WEBFORM,
	 * stamps the form, and pushes a navigation entry with the given action.
	 */
	public static void pushForm(Form form, boolean bForm, String action, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Sauvegarde du form dans la session
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

    	String sPage = form.getJspPage();
		// A master form gets the master-details page; otherwise bForm selects the editable form
		// page over the card page.
		if (StringUtilities.getNString(sPage).equals("")) {
			if (form.isMasterForm()) {
				form.setJspPage(InitServlet.MASTER_FORM_DETAILS_PAGE);
			}
			else if (bForm) {
				form.setJspPage(InitServlet.FORM_PAGE);
			}
			else {
				form.setJspPage(InitServlet.CARD_PAGE);
			}
    	}
		
		// This runs after the default is chosen, so included details receive the form's final JSP
		// rather than an empty one.
		Enumeration en = form.getHsDetails().elements();
		while(en.hasMoreElements()) {
			Detail aDetail = (Detail)en.nextElement();
			if (aDetail.isIncluded()) {
				aDetail.setJspPage(form.getJspPage());
			}
		}
		 
		request.getSession().setAttribute("CURRENT_WEBFORM", form);
	    String id = pushForm(form, form.getID(), request, userSession);
		// The returned, possibly suffixed id is what is stored here, so later requests resolve
		// this instance.
		request.getSession().setAttribute("CURRENT_ID_WEBFORM", id);
		
		// The stamp is the current time in milliseconds as a string, the value service compares
		// with the CURRENT_TIMESTAMP sent back by the page.
		if (!form.isInCache() || (form.isInCache() && form.getCurrentTimestamp().equals(""))) {
			form.setCurrentTimestamp("" + new Date().getTime());
		}
			
		userSession.push(new NavigationItem(NavigationItem.NC_FORM, id, form, action));
	}
	
	/**
	 * Opens the form first in a new popup window, with the list as its opener.
	 */
	public static void dispatchFormPopup(StandardList list, Form form, boolean bForm, String action, HttpServletRequest request, HttpServletResponse response) throws Exception {
		form.setInPopup(true);
		form.setFirstInPopup(true);
		form.setWebFormOpener(list);
		dispatchForm(form, bForm, action, request, response);
	}
	
	public static Form loadNewForm(StandardList list, String id_form, TRow rowValues, HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// This initial instance is what callers receive if WebFormManager.getForm itself fails
		// with an exception other than GeneralException.
		Form form = new Form();	
		try	{
			form = WebFormManager.getForm(id_form, request);
			if (form == null) {
				throw new GeneralException("FORM["+id_form+"] is not defined in " + "form.xml");
			}
			form.retrieveFields(rowValues);	
			// On recupere les valeurs appli de la liste dans le formulaire afin de pre-renseigner les valeurs
			form.setFkValues(rowValues);
			
			// setFkValues runs before loadForNewRow, so the list row's values are already in place
			// when the new row is prepared.
			form.loadForNewRow(request);
			form.initForOpeningList(list, request);
			form.postTreatment(true, request, response);
		}
		catch (GeneralException e) {
			throw e;
		}
		catch (Exception dbe) {
			log.error("FormServlet.loadNewForm - EXCEPTION : '" + dbe.getMessage() + "'");
			form.setErrorMessage(dbe.getMessage() + "");
		}
		return form;
	}
	
	/**
	 * The opener is set after loading and may differ from the list used for prefilling; the form
	 * is dispatched under NEW_FORM_ACTION.
	 */
	public static void dispatchNewForm(StandardList list, String id_form, TRow rowValues, WebForm opener, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Form form = loadNewForm(list, id_form, rowValues, request, response);
		form.setWebFormOpener(opener);
		dispatchForm(form, true, InitServlet.NEW_FORM_ACTION, request, response);			
	}
		
    	
	/**
	 * Posted values are copied into the form, and its page is redisplayed with no parameters.
	 */
	protected void closePopupPostTreatment(Form form, HttpServletRequest request, HttpServletResponse response) throws ServletException {
		try {
			log.debug("<<<< FormServlet.closePopupPostTreatment ");
			
			form.getManager().setAllFieldsValue(request);
 			dispatchCurrentPage(form, form.getJspPage(), null, request, response);
 			
		}
		catch (Exception e) {
			throw new ServletException(e);
		} 
	}
	
	

}
