/*
 * Handles requests for a CompleteForm that is kept in the HTTP session. service checks for a
 * session timeout, reads ACTION and CURRENT_ID_WEBFORM, and fetches the form stored under "CFORM_"
 * plus that id. It parks the form in a request attribute and runs the base pre-processing and
 * history handling. It then either saves the form or calls the form's own process method for the
 * action through reflection. The static helpers load a form definition and register it in the
 * session and the navigation history under a key no other form holds, and service later finds the
 * form by that key.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.NoBackException;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;

public class CompleteFormServlet extends DefaultAction
{
  // For reflection purpose
  static Class httpServletRequestClass;
  static Class httpServletResponseClass;
  
  static Class completeFormServletClass;

  /**
   * The logger is named after this class, which is resolved once through loadClass and cached in
   * the static field.
   */
  private static Log log = LogFactory.getLog(completeFormServletClass == null
      ? (completeFormServletClass = loadClass("org.project.trunks.webform.action.CompleteFormServlet"))
      : completeFormServletClass);

  String idCForm   = null;
  CompleteForm cForm     = null;
  String action    = null;

  public void destroy()
  {
    idCForm   = null;
    cForm     = null;
    action    = null;
    super.destroy();
  }

  public void service(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException
  {

    try
    {

      RequestManager rm = null;

      try
      {
        // The timeout test runs before anything reads the session, so an expired session ends on
        // the timeout page through the UserException handler below.
        if (isSessionTimeout(request))
        {
          throw new UserException("Session timeout");
        }

        rm = new RequestManager(request);
        log.debug("\n\n<<<< CompleteFormServlet.service - Begin >>>>");

        String action = rm.getParameter("ACTION");
        log.debug("<<<< CompleteFormServlet.service - action = '" + action + "'");
        if (action == null)
        {
          // A missing ACTION becomes an empty string, so the equals tests cannot throw; an empty
          // action falls through to the reflective lookup of a method named just "process".
          action = "";
        }

        String idCForm   = rm.getParameter("CURRENT_ID_WEBFORM");
        CompleteForm cForm     = (CompleteForm) request.getSession().getAttribute("CFORM_" + idCForm);
        // save reads the form back from this request attribute, so it must be set before
        // dispatching.
        request.setAttribute("CompleteFormServlet.cForm", cForm);

        super.preProcess(cForm, request, response);
        super.specialTreatmentForHistory(request, response);

        if (action.equals("SAVE"))
        {
          save(request, response);
        }
        else
        {
          customAction(cForm, action, request, response);
        }

      }
      catch (UserException ue)
      {
        log.error("<<<< CompleteFormServlet.service - USER EXCEPTION : "
            + ue.getMessage(), ue);
        // Only UserException leads to the timeout page; any other throwable gets the generic
        // message page.
        dispatchTimeOutPage(request, response);
      }
      catch (Throwable exc)
      {
        log.error("<<<< CompleteFormServlet.service - EXCEPTION : "
            + exc.getMessage(), exc);
        displayMessagePage(request, response, "CompleteFormServlet.service",
            exc.getMessage());
      }

    }
    catch (Throwable t)
    {
       // This is reached only if showing an error page itself fails; rethrow lets checked
       // throwables escape without being wrapped or declared.
       throw rethrow(t);
    }
  }

  public static CompleteForm loadCompleteForm(String ID_CFORM, HttpServletRequest request) throws Exception
  {
    // A null result means the id has no definition, and this is reported as an exception;
    // otherwise the form is filled from the database using an empty TRow.
    CompleteForm cForm = WebFormManager.getCompleteForm(ID_CFORM, request);
    if (cForm == null)
    {
      throw new Exception("L'objet ['" + ID_CFORM + "'] n'est pas dÃ©fini dans completeForm.xml");
    }
    cForm.loadFromDB(new TRow(), request);
    return cForm;
  }

  public static void pushCompleteForm(CompleteForm cForm, HttpServletRequest request)
  {
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    // A form with no JSP page of its own gets the default complete-form page.
    if (StringUtilities.getNString(cForm.getJspPage()).equals(""))
    {
      cForm.setJspPage(InitServlet.COMPLETE_FORM_PAGE);
    }
    request.getSession().setAttribute("CURRENT_WEBFORM", cForm);
    // The returned id may carry a suffix, and that id, not cForm.getID(), is stored as
    // CURRENT_ID_WEBFORM and in the navigation item, so service later looks up "CFORM_" plus it.
    String id = pushCompleteForm(cForm, cForm.getID(), request, userSession);
    request.getSession().setAttribute("CURRENT_ID_WEBFORM", id);
    userSession.push(new NavigationItem(NavigationItem.NC_CFORM, id, cForm, InitServlet.OPEN_COMPLETE_FORM_ACTION));
  }

  public static String pushCompleteForm(WebForm webForm, String id, HttpServletRequest request, IGenericUserSession userSession)
  { 
    if (request.getSession().getAttribute("CFORM_" + id) != null)
    {
      // Example: if "CFORM_X" is already set and the history holds 3 entries, the new id is "X"
      // plus ID_SUFFIX_SEPARATOR plus "2".
      id = id + WebForm.ID_SUFFIX_SEPARATOR + (userSession.getHistory().size() - 1);
      log.debug("<<<<<<<<<<<<< CompleteFormServlet.pushCompleteForm - " + id
          + " already exists in the stack => new id = '" + id + "'");
    }
    request.getSession().setAttribute("CFORM_" + id, webForm);
    return id;
  }
  
  
  protected void save(HttpServletRequest request,
      HttpServletResponse response)
    throws ServletException
  {
    try
    {
      SessionManager.getInstance().getSession(request).gestAccess("CompleteFormServlet.save");
      CompleteForm cForm = (CompleteForm) request.getAttribute("CompleteFormServlet.cForm");
      // Request values are copied into the form before save runs, so the save works on what the
      // user submitted.
      cForm.saveWebFormProperties(request);
      cForm.save(request);
      // The private overload goes to the top page of the user's navigation history; a null params
      // value adds nothing to the URL.
      dispatchPage(cForm.getJspPage(), null, request, response);
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }
  }
  
  protected void customAction(CompleteForm cForm, String action, HttpServletRequest request,
      HttpServletResponse response)
    throws Throwable
  {
    String sPage = null;
    try
    {
      log.debug("<<<< CompleteFormServlet.customAction - USE REFLECTION");
      cForm.saveWebFormProperties(request);

      Class[] params = new Class[2];
      // Both parameter types are resolved once and cached in static fields for later calls.
      params[0] = (httpServletRequestClass == null ? (httpServletRequestClass = loadClass("javax.servlet.http.HttpServletRequest")) : httpServletRequestClass );
      params[1] = (httpServletResponseClass == null ? (httpServletResponseClass = loadClass("javax.servlet.http.HttpServletResponse")) : httpServletResponseClass );
      Object[] args   = new Object[2];
      args[0] = request;
      args[1] = response;
      // Example: ACTION "Validate" looks up a public method processValidate(HttpServletRequest,
      // HttpServletResponse) on the form's runtime class, including inherited ones.
      Method method = cForm.getClass().getMethod("process" + action, params);
      sPage = (String) method.invoke(cForm, args);

      // Dispatch ?
      if ((sPage != null) && !sPage.equals("NO_PAGE_TO_DISPATCH"))
      {
        dispatchPage(sPage, request, response);
      }

    }
    catch (InvocationTargetException ex)
    {
      log.error(
          "CompleteFormServlet.customAction - InvocationTargetException : "
              + ex.toString(), ex.getTargetException());
      
      if (ex.getTargetException() instanceof NoBackException)
      {
        throw (NoBackException) (ex.getTargetException());
      }
      
      // The exception thrown by the process method is passed on unwrapped, so service reports its
      // own message.
      throw ex.getTargetException();
    }
    catch (Exception ex)
    {
      log.error("CompleteFormServlet.customAction - EXCEPTION : "
          + ex.getMessage());
      // Any other failure, such as no matching method or a result that is not a String, is
      // reported as having no method for the action.
      throw new ServletException(
          "CompleteFormServlet.customAction - No method defined for value ["
              + action + "]");
    }

  }
  
  private static void dispatchPage(String sPage, String params, HttpServletRequest req, HttpServletResponse resp)
  throws Exception
  {
    String s = StringUtilities.getNString(params).trim();
    IGenericUserSession userSession = SessionManager.getInstance().getSession(req);
    // The trimmed params string is appended to the history's top page to form the dispatch target.
    dispatchPage(userSession.getHistoryTopPage() + s, req, resp);
  }
  
  static Class loadClass(String s) {
  	try {
  		return Class.forName(s);
  	} catch (ClassNotFoundException e) {
  		// A class that cannot be found becomes an error, so the static initialisers that call this
  		// need no checked exception handling.
  		throw new NoClassDefFoundError(e.getMessage());
  	}
  }

  // Rethrows any throwable without having to declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
  	// The cast is erased at runtime and T is inferred as RuntimeException at the call site, so any
  	// throwable propagates without a throws clause.
  	throw (T) thrown;
  }
}
