package org.project.trunks.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.navigation.Page;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.webform.RequestManager;

/**
 * Builds a page from the PAGE and LABEL parameters, pushes it onto the history and forwards to its
 * JSP.
 */
public class DisplayPage extends DefaultAction
{
    /**
     * process the action.
     * 
     * @param request
     *            request parameters.
     * @param response
     *            response parameters.
     */
    @Override
    public void process(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            log.debug("<<<<< DisplayPage >>>>> ");

            // Manager to handle request (parameters)
            RequestManager rm = new RequestManager(request);

            // Get session object in session if it exists
            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            // Manage history Stack (pop) with RequestParameters
            specialTreatmentForHistory(request, response);

            String thePage = rm.getParameter("PAGE");
            String label = rm.getParameter("LABEL");

            log.debug("<<<<< DisplayPage - page  = '" + thePage + "'");
            log.debug("<<<<< DisplayPage - label = '" + label + "'");

            Page page = new Page(thePage, label);

            // The push happens after specialTreatmentForHistory, so a reset or pop acts on the
            // earlier history and the new page ends up on top.
            userSession.push(new NavigationItem(NavigationItem.NC_PAGE, page));

            // return Page to jsp page
            DefaultAction.dispatchPage(page.getJspPage(), request, response);
        }
        catch (Exception e)
        {
            // Any failure shows a message page whose OK button goes back through the browser
            // history.
            DefaultAction.displayMessagePage(request, response, "DisplayPage action", e.getMessage());
        }
    }
}
