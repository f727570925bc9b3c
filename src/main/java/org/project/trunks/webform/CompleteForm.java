package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.WebFieldHelper;
import org.project.trunks.factory.DataObjectFactory;
import org.project.trunks.generation.GenXml;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

/**
 * Several webforms on one page (CFORM in completeForm.xml, page completeFormPage.jsp). Its members
 * are its children in document order: &lt;LIST ID="..." EDIT="Y|N"/&gt; and &lt;FORM ID="..."/&gt;,
 * each with the optional display attributes DIV, DIV_OPEN, COLLAPSIBLE, VISIBLE, HEIGHT, WIDTH.
 * CFORM_OBJECT names a subclass (bundle data_object), whose process&lt;ACTION&gt; methods
 * CompleteFormServlet calls.
 */
public class CompleteForm extends WebForm {
	private static Log log = LogFactory.getLog(CompleteForm.class);

	/**
	 * The members are kept in document order. hsWebFormProperties is keyed by member ID, so two
	 * members with the same ID share the later one's properties.
	 */
	protected List vWebForm = new ArrayList();

	/** Display state of each member, by member ID. */
	protected Hashtable hsWebFormProperties = new Hashtable();

	public CompleteForm() {
	}

	public void finalize() throws Throwable {
		vWebForm = null;
		hsWebFormProperties = null;
		super.finalize();
	}

	public static CompleteForm getCompleteForm(XmlObject xo, HttpServletRequest request) throws Exception {
		if (xo == null) {
			log.debug("<<< CompleteForm.getCompleteForm - object NOT found !");
			return null;
		}
		String CFORM_OBJECT = StringUtilities.getNString(xo.getAttributeValue("CFORM_OBJECT"));
		// An empty CFORM_OBJECT uses this class. Otherwise the named object must be a
		// CompleteForm, or the cast fails.
		CompleteForm cForm = CFORM_OBJECT.equals("") ? new CompleteForm()
				: (CompleteForm) new DataObjectFactory("data_object").getResource(CFORM_OBJECT);
		// init runs on the instance the factory made, so a subclass's overrides take part.
		cForm.init(xo, request);
		return cForm;
	}

	/** Reads the CFORM attributes (label, JSP_PAGE, JSP_CUSTOM_BUTTONS...) and builds its members. */
	public void init(XmlObject xo, HttpServletRequest request) throws Exception {
		// The common attributes are read first. The member lists are then rebuilt, so a second
		// init keeps nothing from the first.
		init(xo, new WebFieldHelper(this, request));
		vWebForm = new ArrayList();
		hsWebFormProperties = new Hashtable();
		List vChildren = xo.getVChildren();
		for (int i = 0; i < vChildren.size(); i++) {
			XmlObject child = (XmlObject) vChildren.get(i);
			// The ID attribute is used, or the element's text when the ID is absent.
			String id = StringUtilities.getEString(child.getID(), child.getValue());
			WebForm webForm;
			if (child.getName().equals("LIST")) {
				webForm = WebFormManager.getList(id, StringUtilities.stringToBoolean(child.getAttributeValue("EDIT"), false), request);
			} else if (child.getName().equals("FORM")) {
				webForm = WebFormManager.getForm(id, request);
			} else {
				// Child elements other than LIST and FORM are ignored.
				continue;
			}
			if (webForm == null) {
				// An undefined member stops the whole init.
				throw new Exception("CompleteForm[" + ID + "] - " + child.getName() + " [" + id + "] is not defined");
			}
			vWebForm.add(webForm);
			WebFormProperties properties = new WebFormProperties();
			properties.setDiv(StringUtilities.stringToBoolean(child.getAttributeValue("DIV"), false));
			// The defaults are: no block, open, not collapsible, visible, height 0 and width 0.
			properties.setDivOpen(StringUtilities.stringToBoolean(child.getAttributeValue("DIV_OPEN"), true));
			properties.setCollapsible(StringUtilities.stringToBoolean(child.getAttributeValue("COLLAPSIBLE"), false));
			properties.setVisible(StringUtilities.stringToBoolean(child.getAttributeValue("VISIBLE"), true));
			properties.setHeight(StringUtilities.stringToInt(child.getAttributeValue("HEIGHT"), 0));
			properties.setWidth(StringUtilities.stringToInt(child.getAttributeValue("WIDTH"), 0));
			hsWebFormProperties.put(webForm.getID(), properties);
		}
	}

	/**
	 * Loads every member for the row of the opener (retrieved fields, form keys) and keeps each in
	 * the session as LIST_&lt;id&gt; or FORM_&lt;id&gt;, with the suffix that the CFORM itself gets
	 * there. Forms open on a new row for OPEN_NEW_CFORM or an opener row without fields.
	 * 
	 * @return false if a member failed to load (its errorMessage tells why)
	 */
	public boolean loadFromDB(TRow rowOpener, HttpServletRequest request) throws Exception {
		errorMessage = "";
		// Every form opens on a new row for OPEN_NEW_CFORM, or when the opener row has no fields.
		boolean bNew = StringUtilities.getNString(new RequestManager(request).getParameter("ACTION")).startsWith("OPEN_NEW_CFORM")
				|| rowOpener.getFields().length == 0;
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		String suffix = "";
		// When the CFORM itself is in the session, the members get a suffix from the current
		// history depth. With 3 history entries the suffix is ID_SUFFIX_SEPARATOR + "2", so each
		// level keeps its own copies.
		if (request.getSession().getAttribute("CFORM_" + ID) != null && userSession != null) {
			suffix = ID_SUFFIX_SEPARATOR + (userSession.getHistory().size() - 1);
		}
		boolean loaded = true;
		for (int i = 0; i < vWebForm.size(); i++) {
			WebForm webForm = (WebForm) vWebForm.get(i);
			if (webForm instanceof StandardList) {
				StandardList list = (StandardList) webForm;
				list.retrieveFields(rowOpener);
				// loadFromDB is called before "&& loaded", so every member still loads after one
				// fails.
				loaded = list.loadFromDB() && loaded;
				// The member is stored in the session even when its load failed.
				request.getSession().setAttribute("LIST_" + list.getID() + suffix, list);
			} else if (webForm instanceof Form) {
				Form form = (Form) webForm;
				form.retrieveFields(rowOpener);
				if (bNew) {
					// A new row is not read from the database and does not affect loaded.
					form.loadForNewRow(request);
				} else {
					loaded = form.loadFromDB(rowOpener.getVFields()) && loaded;
				}
				request.getSession().setAttribute("FORM_" + form.getID() + suffix, form);
			}
		}
		bLoadSuccess = loaded;
		return loaded;
	}

	/** Keeps the open or closed state of each member's block, posted as &lt;ID&gt;.&lt;member ID&gt;.DIV_OPEN. */
	public void saveWebFormProperties(HttpServletRequest request) throws Exception {
		RequestManager rm = new RequestManager(request);
		for (int i = 0; i < vWebForm.size(); i++) {
			String id = ((WebForm) vWebForm.get(i)).getID();
			// When the parameter is absent, the stored state stays.
			String divOpen = rm.getParameter(ID + "." + id + ".DIV_OPEN");
			if (divOpen != null) {
				getWebFormProperties(id).setDivOpen(StringUtilities.stringToBoolean(divOpen, true));
			}
		}
	}

	public WebFormProperties getWebFormProperties(String webFormID) {
		return (WebFormProperties) hsWebFormProperties.get(webFormID);
	}

	/**
	 * Saves each member that the user may change from the request (each in its own transaction).
	 * 
	 * @return true if no member reported an error
	 */
	public boolean save(HttpServletRequest request) throws Exception {
		errorMessage = "";
		IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
		for (int i = 0; i < vWebForm.size(); i++) {
			WebForm webForm = (WebForm) vWebForm.get(i);
			// A member without write access is skipped with no message.
			if (!userSession.hasWebFormAccessRW(request, webForm)) {
				continue;
			}
			// A failure does not stop the loop: every member's save is tried and the errors are
			// collected.
			webForm.getManager().save(request);
			if (!StringUtilities.getNString(webForm.getErrorMessage()).equals("")) {
				// The messages of failing members are joined with newlines.
				errorMessage += (errorMessage.equals("") ? "" : "\n") + webForm.getErrorMessage();
			}
		}
		bSaveSuccess = errorMessage.equals("");
		return bSaveSuccess;
	}

	public boolean setAllFieldsValue(HttpServletRequest request) throws Exception {
		boolean hasChanged = false;
		for (int i = 0; i < vWebForm.size(); i++) {
			// Every member is read, even after one has reported a change.
			if (((WebForm) vWebForm.get(i)).getManager().setAllFieldsValue(request)) {
				hasChanged = true;
			}
		}
		return hasChanged;
	}

	public void select(HttpServletRequest request) throws Exception {
		throw new Exception("<<< CompleteForm.select - has no implementation of this method");
	}

	public void exportToXml(GenXml genXML) throws Exception {
		for (int i = 0; i < vWebForm.size(); i++) {
			((WebForm) vWebForm.get(i)).exportToXml(genXML);
		}
	}

	/** MODIFIED if a member is, else NEW if a member is, else UNCHANGED. */
	public String getState() {
		// MODIFIED returns at once. NEW applies only when no member is MODIFIED. With no members
		// the state is UNCHANGED.
		String state = TRowState.UNCHANGED;
		for (int i = 0; i < vWebForm.size(); i++) {
			String memberState = ((WebForm) vWebForm.get(i)).getState();
			if (memberState.equals(TRowState.MODIFIED)) {
				return TRowState.MODIFIED;
			}
			if (memberState.equals(TRowState.NEW)) {
				state = TRowState.NEW;
			}
		}
		return state;
	}

	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception {
		for (int i = 0; i < vWebForm.size(); i++) {
			((WebForm) vWebForm.get(i)).process(request, response);
		}
	}

	public void postTreatment(boolean bLoading, HttpServletRequest request, HttpServletResponse response) throws Exception {
		for (int i = 0; i < vWebForm.size(); i++) {
			((WebForm) vWebForm.get(i)).postTreatment(bLoading, request, response);
		}
	}

	public List getVWebForm() {
		return vWebForm;
	}
}
