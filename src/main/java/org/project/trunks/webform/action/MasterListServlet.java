/*
 * Handles requests for a master list. It first rejects expired sessions, then runs the shared
 * pre-processing and the history handling, then reads the ACTION parameter. For SELECT, it finds
 * the current MasterList in the session through the id stored under CURRENT_ID_MASTER, has it load
 * the detail object at MASTER_INDEX, and forwards to that list's JSP page. A UserException,
 * including the timeout, leads to the timeout page. Any other failure leads to a message page.
 */
package org.project.trunks.webform.action;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;
import org.project.trunks.exceptions.UserException;
import org.project.trunks.webform.MasterList;
import org.project.trunks.webform.RequestManager;

/**
 * Manage one form
 */
public class MasterListServlet extends DefaultAction {
    private static Log log = LogFactory.getLog(MasterListServlet.class);
    String idMaster = null;
    MasterList master = null;
    String action = null;

    /**
     * destroy()
     *
     * @see org.project.trunks.action.DefaultAction#destroy
     */
    @Override
    public void destroy() {
        idMaster = null;
        master = null;
        action = null;
        super.destroy();
    }

    /**
     * @see org.project.trunks.action.DefaultAction#service(HttpServletRequest, HttpServletResponse)
     **/
    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException {
        try {
            // The timeout check comes before preProcess, so an expired session goes straight to
            // the timeout page and skips all pre-processing.
            if (isSessionTimeout(request)) {
                throw new UserException("Session timeout");
            }

            super.preProcess(request, response);

            specialTreatmentForHistory(request, response);

            RequestManager rm = new RequestManager(request);
            log.debug("\n\n<<<< MasterListServlet.service - Begin >>>>");

            String action = rm.getParameter("ACTION");
            log.debug("<<<< MasterListServlet.service - action = '" + action + "'");

            // A missing ACTION becomes an empty string, so the equals test below cannot throw and
            // the request simply produces no dispatch.
            if (action == null) {
                action = "";
            }

            // The match is case-sensitive and covers only SELECT; any other value ends the request
            // without dispatching from this method.
            if (action.equals("SELECT")) {
                selectMaster(request, response);
            }
        } catch (UserException e) {
            log.error("<<<< MasterListServlet.service - USER EXCEPTION : " + e.getMessage());
            // Every UserException reaches this page, not only the session timeout thrown above.
            dispatchTimeOutPage(request, response);
        } catch (Exception ex) {
            log.error("<<<< MasterListServlet.service - EXCEPTION : " + ex.getMessage(), ex);
            displayMessagePage(request, response, "MasterListServlet.service", ex.getMessage());
        }
    }

    /**
     * Select a form (page).
     *
     * @throws ServletException
     */
    protected void selectMaster(HttpServletRequest request, HttpServletResponse response)
            throws ServletException {
        try {
            RequestManager rm = new RequestManager(request);

            //On recupere l'index de l'element selectionne dans la master liste
            String MASTER_INDEX = rm.getParameter("MASTER_INDEX");
            log.debug("<<<< MasterListServlet.selectForm - MASTER_INDEX = '" + MASTER_INDEX + "'");

            //On recupere l'id de la master liste en cours
            String idMaster = (String) request.getSession().getAttribute("CURRENT_ID_MASTER");
            // The session key is built from the current id: an id of "7" looks up "MASTER_7". If
            // nothing is stored there, the next call fails and the failure is wrapped below.
            MasterList master = (MasterList) request.getSession().getAttribute("MASTER_" + idMaster);
            // parseInt throws NumberFormatException when MASTER_INDEX is missing or not numeric;
            // that exception also ends up wrapped.
            master.getDetailObject(Integer.parseInt(MASTER_INDEX), request);
            dispatchPage(master.getJspPage(), request, response);
        } catch (Exception ex) {
            // Because of the wrapping, service's general catch shows these failures on the message
            // page rather than the timeout page.
            throw new ServletException(ex);
        }
    }
}
