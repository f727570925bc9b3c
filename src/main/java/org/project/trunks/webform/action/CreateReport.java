/*
 * Builds a report for a list or form already stored in the session. It reads ID_WEBFORM and
 * TYPE_WEBFORM, picks the session key from the type, and hands the request to that object's
 * processReport along with the type. Any failure is logged and shown on the message page.
 */
package org.project.trunks.webform.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.WebForm;

public class CreateReport extends DefaultAction
{
  static Class webFormClass;

  /**
   * The logger is named after the WebForm class, resolved once and cached.
   */
  private static Log log = LogFactory.getLog(webFormClass == null
      ? (webFormClass = loadClass("org.project.trunks.webform.WebForm"))
      : webFormClass);

  public void process(HttpServletRequest request, HttpServletResponse response)
  {
    try
    {
      try
      {
        log.debug("<<<<< CreateReport >>>>> ");
        RequestManager rm = new RequestManager(request);
        SessionManager.getInstance().getSession(request);
        String ID_WEBFORM   = StringUtilities.getNString(rm.getParameter("ID_WEBFORM"));
        String TYPE_WEBFORM = StringUtilities.getNString(rm.getParameter("TYPE_WEBFORM"));
        
        
        WebForm webForm = null;
        // LIST reads "LIST_" plus the id, while FORM and FORM_LIST both read "FORM_" plus it; for
        // example type "FORM_LIST" with id "7" reads "FORM_7". The type is passed on so that
        // processReport can tell the two form kinds apart.
        if (TYPE_WEBFORM.equals("LIST")) 
        {
          webForm = (StandardList)request.getSession().getAttribute("LIST_" + ID_WEBFORM);
        } 
        else if (TYPE_WEBFORM.equals("FORM")) 
        {
           webForm = (Form)request.getSession().getAttribute("FORM_"+ID_WEBFORM);
        } 
        else if (TYPE_WEBFORM.equals("FORM_LIST")) 
        {
          webForm = (Form)request.getSession().getAttribute("FORM_"+ID_WEBFORM);
        } 
        else
        {
          // An unknown or empty type ends here and is shown on the message page.
          throw new Exception("CreateReport.process - Unknown TYPE_WEBFORM["+TYPE_WEBFORM+"]");
        }
        // If nothing is stored under the key, webForm is null here and the resulting exception is
        // shown on the message page.
        webForm.processReport(TYPE_WEBFORM, request, response);

      }
      catch (Throwable exc)
      {
        log.error("<<<<<< CreateReport.process - ERROR : " + exc.getMessage(), exc);
        displayMessagePage(request, response, "CreateReport action", exc.getMessage());
      }
    }
    catch (Throwable t)
    {
      // This is reached only if showing the message page fails; the throwable escapes undeclared.
      throw rethrow(t);
    }
  }
  
  static Class loadClass(String s) {
  	try {
  		return Class.forName(s);
  	} catch (ClassNotFoundException e) {
  		throw new NoClassDefFoundError(e.getMessage());
  	}
  }

  // Rethrows any throwable without having to declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
  	throw (T) thrown;
  }
}
