/*
 * Error that names a servlet and an action to submit, in addition to a title and message; it
 * always sets the back-action flag of GeneralException to true.
 */
package org.project.trunks.exceptions;

public class ActionException extends GeneralException {

    public String servlet;
    public String actionToSubmit;

    public String getServlet() {
        return servlet;
    }

    public String getActionToSubmit() {
        return actionToSubmit;
    }


    public ActionException(String leTitre, String leMessage, String servlet, String actionToSubmit) {
        super(leTitre, leMessage, true);

        this.servlet = servlet;
        this.actionToSubmit = actionToSubmit;
    }
}
