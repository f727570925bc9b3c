/*
 * Handles POSTs from a link detail screen. doPost checks for a timeout, runs the base
 * pre-processing, and reads ACTION and DETAIL_ID to find the LinkDetail stored under "DETAIL_"
 * plus the id. It also gets the Form that opened the detail. A submitted CURRENT_TIMESTAMP must
 * match the detail's own timestamp, which stops stale pages. It then saves the detail's fields and
 * navigates back, or opens a linked list or form list. The static pushDetail prepares a detail for
 * display, stores it under a "LIST_" session key, sets the timestamp that doPost checks, and
 * pushes it onto the navigation history.
 */
package org.project.trunks.webform.action;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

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
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.LinkDetail;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.WebForm;

public class DetailServlet extends DefaultAction
{

  static Class detailServletClass;

  private static Log log = LogFactory.getLog(detailServletClass == null
      ? (detailServletClass = loadClass("org.project.trunks.webform.action.DetailServlet"))
      : detailServletClass);

  public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException,
      ServletException
  {
		try
		{
			
      String action = null;

      try
      {
    		// The timeout test comes before pre-processing, so an expired session reaches the
    		// timeout page without touching session data.
    		if (isSessionTimeout(request)) throw new UserException("Session timeout");
    		super.preProcess(request, response);
    		super.specialTreatmentForHistory(request, response);
    		
        RequestManager rm = new RequestManager(request);
        log.debug("\n\n<<<< DetailServlet.service - Begin >>>>");
        action = rm.getParameter("ACTION");
        log.debug("<<<< DetailServlet.service - action = '" + action + "'");
        if (action == null)
        {
          action = "";
        }

        
        String detailID = rm.getParameter("DETAIL_ID");
        LinkDetail  detail  = (LinkDetail) request.getSession().getAttribute("DETAIL_" + detailID);
        
        // Field changes in the detail are recorded on this opener form through setModifiedState.
        Form form = (Form) detail.getWebFormOpener();
        
        String CURRENT_TIMESTAMP = StringUtilities.getNString(rm.getParameter("CURRENT_TIMESTAMP"));
        // An empty submitted timestamp skips the check. Example: the page sends "1000" but the
        // detail has since been pushed again with "2000", so the request is refused with the
        // translated MSG_SESSION_MISMATCH text.
        if (!CURRENT_TIMESTAMP.equals("") && !CURRENT_TIMESTAMP.equals(detail.getCurrentTimestamp()))
        {
          IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
          throw new NoBackException(userSession.getTranslation("MSG_SESSION_MISMATCH"));
        }

        // saveLinkDetail
        if (action.equals("SAVE_LINK_DETAIL"))
        {
          saveLinkDetail(form, detail, request, response);
        }        
        else if (action.equals("OPEN_LINK"))
        {
          openLink(form, detail, request, response);
        }
        else
        {
          // An unknown action is reported through the generic handler below, on the message page.
          throw new ServletException("DetailServlet.service - action ["
            + action + "] not managed");
        }
      }
      catch (UserException ue)
      {
        log.error("<<<< DetailServlet.service - USER EXCEPTION : " + ue.getMessage());
        dispatchTimeOutPage(request, response);
      }
      catch (NoBackException ue)
      {
        log.error("<<<< FormServlet.service - NO BACK EXCEPTION : " + ue.getMessage());
        // NoBackException, including the timestamp mismatch, is shown on a page that offers no way
        // back.
        displayMessageInNoBackPage(request, response, "FormServlet.service", ue.getMessage());
      }
      catch (Exception exc)
      {
        log.error("<<<< DetailServlet.service - EXCEPTION : " + exc.getMessage());
        displayMessagePage(request, response, "DetailServlet.service",
            exc.getMessage());
      }
		}
		catch (Throwable t)
		{
			throw rethrow(t);
		}
  }
  
  
  protected void saveLinkDetail(Form form, LinkDetail detail,
      HttpServletRequest request, HttpServletResponse response)
      throws ServletException
  {
    try
    {
      log.debug("<<<< DetailServlet.saveLinkDetail");
      // The form is marked modified only when at least one field value changed.
      boolean hasChanged = detail.setAllFieldsValue(request);
      if (hasChanged)
      {
        form.setModifiedState();
      }

      IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
      // A detail that is not the first screen of a popup pops the history and returns to the
      // previous page; the first popup screen shows its own page again with SAVE=OK.
      if (! detail.isFirstInPopup())
      {
        String sPage = userSession.pop(request, response);
        dispatchPage(sPage, request, response);
      }
      else
      {
        String listParam = "?SAVE=OK";
        dispatchCurrentPage(detail, detail.getJspPage(), listParam, request, response);
      }
      
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }

  }
  
  protected void openLink(Form form, LinkDetail detail, 
      HttpServletRequest request, HttpServletResponse response) 
      throws ServletException
  {
    try
    { 
      log.debug("<<<< DetailServlet.openLink");
      RequestManager rm = new RequestManager(request);
      boolean hasChanged = detail.setAllFieldsValue(request);
      if (hasChanged)
      {
        form.setModifiedState();
      }
      
      String linkID   = rm.getParameter("LINK_ID");
      String linkType = rm.getParameter("LINK_TYPE");
      // A missing LINK_TYPE fails here, and like every error in this method it ends as a
      // ServletException.
      if (linkType.equals("LIST"))
      {
        if (detail.isInPopup())
        {
          // Lists open in a popup or the main window to match where the detail itself is shown.
          InitServlet.openEditListPopup(linkID, request, response);
        }
        else
        {
          InitServlet.openEditList(linkID, request, response);
        }
      }
      else if (linkType.equals("FORM_LIST"))
      {
        InitServlet.openFormList(linkID, request, response, detail.isInPopup());
      }
      else
      {
        throw new Exception("DetailServlet.openLink - linkType ["+linkType+"] not managed");
      }
    }
    catch (Exception e)
    {
      throw new ServletException(e);
    }

  }
  
  public static void pushDetail(Detail detail, HttpServletRequest request) throws Exception
  {
    IGenericUserSession userSession = SessionManager.getInstance().getSession(request);
    // A detail with no JSP page gets the master-list details page or the edit-list page, depending
    // on isMasterList.
    if (StringUtilities.getNString(detail.getJspPage()).equals(""))
    {
      if (detail.isMasterList())
      {
        detail.setJspPage(InitServlet.MASTER_LIST_DETAILS_PAGE);
      }
      else
      {
        detail.setJspPage(InitServlet.EDIT_LIST_PAGE);
      }
    }
    
    // Included details use the same JSP page as their parent
    Enumeration elements = detail.getHsDetails().elements();
    // Each included sub-detail is given the parent's page, so it must run after the parent's page
    // has been set.
    while (elements.hasMoreElements())
    {
      Detail aDetail = (Detail) elements.nextElement();
      if (aDetail.isIncluded())
      {
        aDetail.setJspPage(detail.getJspPage());
      }
    }    
    
    request.getSession().setAttribute("CURRENT_WEBFORM", detail);
    String id = pushDetail(detail, detail.getID(), request, userSession);
    
    request.getSession().setAttribute("CURRENT_ID_WEBFORM", id);

    // A new millisecond timestamp is set unless the detail is cached and already has one, so a
    // cached detail keeps the value that open pages still carry.
    if (!detail.isInCache() || detail.isInCache() && detail.getCurrentTimestamp().equals(""))
    {
      detail.setCurrentTimestamp("" + new Date().getTime());
    }    
    // The navigation item records the final, possibly suffixed, id under which the detail was
    // stored.
    userSession.push(new NavigationItem(NavigationItem.NC_LIST, id, detail, InitServlet.OPEN_DETAIL_ACTION));

  }
  
  public static String pushDetail(WebForm webForm, String id, HttpServletRequest request, IGenericUserSession userSession)
    throws Exception
  { 

    // When the key is taken, a suffix is added only if ALLOW_MULTIPLE_INSTANCE is true; for
    // example, with 5 history entries the id becomes id plus ID_SUFFIX_SEPARATOR plus "4".
    // Otherwise the existing entry is replaced under the same id.
    if (request.getSession().getAttribute("LIST_" + id) != null)
    {
      String defaultOperation = (String) webForm.getCustomObjectParams("ALLOW_MULTIPLE_INSTANCE");
      
      if (StringUtilities.stringToBoolean(defaultOperation, false))
      {
        id = id + WebForm.ID_SUFFIX_SEPARATOR + (userSession.getHistory().size() - 1);
        log.debug("<<<<<<<<<<<<< DetailServlet.pushDetail - " + id
          + " already exists in the stack => new id = '" + id + "'");
      }
    }

    request.getSession().setAttribute("LIST_" + id, webForm);
    return id;
  }
  
  static Class loadClass(String s) {
  	try {
  		// A class that cannot be found becomes an error, so the static logger initialiser needs no
  		// exception handling.
  		return Class.forName(s);
  	} catch (ClassNotFoundException e) {
  		throw new NoClassDefFoundError(e.getMessage());
  	}
  }

  // Rethrows any throwable without having to declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
  	// The erased cast lets any throwable leave doPost without being declared or wrapped.
  	throw (T) thrown;
  }
}
