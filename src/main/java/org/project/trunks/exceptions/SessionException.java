/*
 * Session error with back action disabled, titled "Session Exception" when only a message is
 * given.
 */
package org.project.trunks.exceptions;

public class SessionException extends  GeneralException {

    public SessionException(String msg) {
        super("Session Exception", msg);
    }

    public SessionException(String titre, String msg) {
        super(titre, msg);
    }
}
