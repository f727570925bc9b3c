/*
 * Exception with back action disabled; the one-argument form uses the title "Exception".
 */
package org.project.trunks.exceptions;

public class NoBackException extends GeneralException {

    public NoBackException(String msg) {
        super("Exception", msg);
    }

    public NoBackException(String titre, String msg) {
        super(titre, msg);
    }
}
