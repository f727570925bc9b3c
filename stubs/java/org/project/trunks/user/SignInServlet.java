/*
 * Stand-in for a sign-in service: nothing in the framework logs a user in, so this servlet
 * accepts any login (the password is not checked), creates the GenericUserSession with the
 * ID_USER and profile of the login in the USERS table (none for an unknown login), keeps it as
 * the session attribute "Session", registers it with SessionManager and opens the menu
 * (InitServlet). ACTION=LOGOUT signs out through SessionManager.disconnectUser.
 */
package org.project.trunks.user;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.connection.DBManager;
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
        String[] user = userOf(login);
        GenericUserSession userSession = new GenericUserSession(request, login, user[0], "EN");
        userSession.setProfile(user[1]);
        request.getSession(true).setAttribute("Session", userSession);
        SessionManager.getInstance().addSession(request);
        response.sendRedirect(request.getContextPath() + "/InitServlet");
    }

    /** The ID_USER ("" when none) and PROFILE (null when none) of the login in the USERS table. */
    private static String[] userOf(String login) throws IOException
    {
        DBManager dbm = new DBManager();
        try
        {
            Connection conn = dbm.getConnection();
            try
            {
                PreparedStatement st = conn.prepareStatement("SELECT ID_USER, PROFILE FROM USERS WHERE LOGIN = ?");
                st.setString(1, login);
                ResultSet rs = st.executeQuery();
                String[] user = rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : new String[] { "", null };
                st.close();
                return user;
            }
            finally
            {
                dbm.closeConnection(conn);
            }
        }
        catch (Exception e)
        {
            throw new IOException(e);
        }
    }
}
