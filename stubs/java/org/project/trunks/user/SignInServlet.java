/*
 * Stand-in for a sign-in service: nothing in the framework logs a user in, so this servlet
 * accepts any login (the password is not checked), creates the GenericUserSession, keeps it as
 * the session attribute "Session", registers it with SessionManager and opens the menu
 * (InitServlet). ACTION=LOGOUT signs out through SessionManager.disconnectUser.
 */
package org.project.trunks.user;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.utilities.StringUtilities;

public class SignInServlet extends HttpServlet
{
    protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        String login = StringUtilities.getNString(request.getParameter("LOGIN")).trim();
        if ("LOGOUT".equals(request.getParameter("ACTION")))
        {
            if (request.getSession(false) != null)
                SessionManager.getInstance().disconnectUser(request);
            response.sendRedirect(request.getContextPath() + "/");
            return;
        }
        if (login.equals(""))
        {
            response.sendRedirect(request.getContextPath() + "/");
            return;
        }
        if (request.getSession(false) != null)
            SessionManager.getInstance().disconnectUser(request);
        request.getSession(true).setAttribute("Session", new GenericUserSession(request, login, login, "EN"));
        SessionManager.getInstance().addSession(request);
        response.sendRedirect(request.getContextPath() + "/InitServlet");
    }
}
