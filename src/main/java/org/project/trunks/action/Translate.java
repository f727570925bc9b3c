package org.project.trunks.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.webform.IWebForm;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.WebForm;

/**
 * Switch the language of the application.
 * The new language is stored in the user session.
 * <BR>
 * <BR>Involved classes : Currently Display Form (WebForm Instance)
 * <BR>Modified data : None
 * <BR>JSP : Last displayed Page
 * <BR>Session : Currently Display Form, Langage.
 */
public class Translate extends DefaultAction {

  public Translate() {
    super();
  }

  /* (non-Javadoc)
	 * @see org.project.trunks.action.DefaultAction#process(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) {

    try {
      log.debug("<<<<< Translate >>>>> ");

      //Request
      new RequestManager(request);

      //Session
      GenericUserSession genericUserSession = SessionManager.getInstance().getSession(request);
      // The language switch comes first so that the form refresh and the redispatched page below
      // are built with the new language.
      genericUserSession.gestLanguage(request, response);

      IWebForm iCurrentForm = genericUserSession.getCurrentWebForm(request);
      if (iCurrentForm != null) {
        // Only concrete WebForm instances can be retranslated; any other IWebForm is redisplayed
        // unchanged.
        if (iCurrentForm instanceof WebForm) {
          WebForm currentWebForm = (WebForm) iCurrentForm;
          currentWebForm.updateForTranslation(true, genericUserSession, request, response);
        }
      }
      dispatchCurrentPage(request, response);
    } catch (Throwable e) {
      displayMessagePage(request, response, "Translate action", e.getMessage());
    }
  }
}
