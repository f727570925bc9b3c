/*
 * User error with back action disabled, titled "User Exception" unless a title is given.
 */
package org.project.trunks.exceptions;

public class UserException extends GeneralException {

    public UserException(String msg) {
        super("User Exception", msg);
    }

    public UserException(String titre, String msg) {
        super(titre, msg);
    }
}
