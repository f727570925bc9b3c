/*
 * Base application exception carrying a title, a message, a back-action flag and a
 * formatted-message flag. Every constructor funnels into the four-argument one, which defaults the
 * title to "Exception" and both flags to false when they are not given.
 */
package org.project.trunks.exceptions;

public class GeneralException extends Exception {
    public String titre;
    public String msg;
    public boolean backAction;
    public boolean formattedMessage;

    public String getTitre() {
        return titre;
    }

	/**
	 * Returns the msg field rather than the superclass text; both hold the same value after
	 * construction, but msg can change through the public field.
	 */
	public String getMessage() {
		return this.msg;
	}

    public boolean isBackAction() {
        return backAction;
    }

    public boolean isFormattedMessage() {
        return formattedMessage;
    }
    
    public void setFormattedMessage(boolean b){
    	this.formattedMessage = b;
    }

    public GeneralException(String msg) {
        this(msg, false);

    }

    public GeneralException(String msg, boolean backAction) {
        this("Exception", msg, backAction, false);
    }

    public GeneralException(String msg, boolean backAction, boolean formatted) {
        this("Exception", msg, backAction, formatted);
    }

    public GeneralException(String titre, String msg) {
        this(titre, msg, false, false);
    }

    public GeneralException(String titre, String msg, boolean backAction) {
        this(titre, msg, backAction, false);
    }

    public GeneralException(String titre, String msg, boolean backAction, boolean formatted) {
        super(msg);
        this.titre = titre;
        this.msg = msg;
        this.backAction = backAction;
        this.formattedMessage = formatted;        
    }
}
