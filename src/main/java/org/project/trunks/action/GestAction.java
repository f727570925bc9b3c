/*
 * Routes a request to the action named by its ACTION parameter. It rejects timed-out sessions,
 * runs navigation pre-processing and then the history reset/pop handling in that order, asks
 * ActionFactory for the resource named by ACTION and calls its process. A timeout dispatches the
 * timeout page. Any other exception is shown as a message page with that exception's message.
 */
package org.project.trunks.action;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.exceptions.UserException;
import org.project.trunks.factory.ActionFactory;
import org.project.trunks.webform.RequestManager;

public class GestAction extends DefaultAction
{

    /**
     * Execute l'action selectionne par l'utilisateur.
     * 
     * @param request
     *            Objet requete.
     * @param response
     *            Objet reponse.
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException
    {
        try
        {
            // Manager to handle request (parameters)
            RequestManager rm = new RequestManager(request);

            log.debug("\n\n<<<<<<<< GestAction.Service >>>>>>>>");

            String action = rm.getParameter("ACTION");
            log.debug("---> Use an ActionFactory - action = '" + action + "'");

            // This check runs before preProcess and specialTreatmentForHistory because both call
            // methods on the user session, which is absent when this returns true.
            if (isSessionTimeout(request))
            {
                throw new UserException("Session timeout");
            }

            super.preProcess(request, response);

            // Manage history Stack (pop) with RequestParameters
            specialTreatmentForHistory(request, response);

            // If the resource is not an IDefaultAction, the cast throws ClassCastException, and
            // the generic handler below shows it as a message page.
            IDefaultAction iDefaultAction = (IDefaultAction) ((ActionFactory) ActionFactory.getInstance()).getResource(action);
            iDefaultAction.process(request, response);
        }
        catch (UserException ue)
        {
            log.error("<<<< GestAction.service - USER EXCEPTION : " + ue.getMessage());
            dispatchTimeOutPage(request, response);
        }
        catch (Exception e)
        {
            log.error("<<<< GestAction.service - EXCEPTION : " + e.getMessage());
            DefaultAction.displayMessagePage(request, response, "GestAction.service - use an ActionFactory'", e
                    .getMessage());
        }
    }
}
