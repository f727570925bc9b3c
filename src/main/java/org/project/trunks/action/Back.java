/*
 * Handles a request to go back to the previous page. It first rejects timed-out sessions, then
 * runs the base navigation pre-processing, pops the top entry from the user session's history and
 * forwards to the page that pop returns. An empty history goes to the error page with a
 * stack-empty message. A UserException, raised here for a timeout, leads to the timeout page, and
 * any other exception goes to the error page with its message.
 */
package org.project.trunks.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.StringUtilities;

public final class Back extends DefaultAction
{
    /** logging. */
    private static Log log = LogFactory.getLog(Back.class);

    /**
     * Exec Back action (display previous page).
     * 
     * @param req
     *            request parameters.
     * @param resp
     *            response parameters.
     */
    public void service(HttpServletRequest req, HttpServletResponse resp)
    {
        log.debug("\n\n<<<<<<<< Back.Service >>>>>>>>");
        try
        {
            // This is also true when the session is new or SessionManager holds no user session,
            // so the later getSession call here returns a non-null object.
            if (DefaultAction.isSessionTimeout(req))
            {
                throw new UserException("Session timeout");
            }

            // Session to handle history
            super.preProcess(req, resp);

            // Get session object in session if it exists
            IGenericUserSession userSession = SessionManager.getInstance().getSession(req);

            if (userSession.getHistory().size() > 0)
            {
                String sPage = userSession.pop(req, resp);

                // Nothing is forwarded here if the GOTO_PAGE request attribute equals _NONE; an
                // absent attribute reads as empty, so the popped page is dispatched.
                if (!StringUtilities.getNString((String) req.getAttribute("GOTO_PAGE")).equals(DefaultAction._NONE))
                {
                    log.debug("<<<<<<<< Back.Service - dispatch page = '" + sPage + "'");
                    dispatchPage(sPage, req, resp);
                }
            }
            else
            {
                dispatchPage("errorPage.jsp?titre=Back&msg=Exception : Stack is empty !", req, resp);
            }
        }
        catch (UserException ue)
        {
            // This catch comes before the generic one, so only the timeout path reaches the
            // timeout page.
            log.error("<<<< Back.service - USER EXCEPTION : " + ue.getMessage());
            dispatchTimeOutPage(req, resp);
        }
        catch (Exception e)
        {
            log.error("<<<< Back.service - EXCEPTION : " + e.getMessage());
            dispatchPage("errorPage.jsp?titre=Back&msg=Exception : " + e.getMessage(), req, resp);
        }
    }
}
