/*
 * User-facing exception whose text is resolved per request: the message acts as a translation key,
 * and subsMessage with params serves as a fallback.
 */
package org.project.trunks.exceptions;

import javax.servlet.http.HttpServletRequest;

import org.project.trunks.user.GenericUserSession;
import org.project.trunks.utilities.StringUtilities;

public class MessageUserException extends GeneralException {
	
	
	protected String subsMessage;
	protected String[] params;
	
	public MessageUserException(String msg) {
        super("User Exception", msg);
        this.subsMessage = msg;
    }

    public MessageUserException(String titre, String msg) {
        super(titre, msg);
    }
    
    public MessageUserException(String titre, String leMessage,String subsMessage,String[] params) {
        super(titre,leMessage);
        this.subsMessage = subsMessage;
        this.params = params;
    }

    
	/**
	 * The message is translated through GenericUserSession and its parameters filled in. If the
	 * result equals the raw message, subsMessage is filled with the same params instead. For
	 * example, when translation and substitution leave the text unchanged, the subsMessage text is
	 * returned. The two-argument constructor leaves subsMessage and params unset.
	 */
	public String getUserMesssage(HttpServletRequest req){
		String msg = StringUtilities.replaceParametersInExpression( GenericUserSession.getTranslation(req,getMessage()),getParams());
		if (msg.equals(getMessage()))
			msg = StringUtilities.replaceParametersInExpression(getSubsMessage(),getParams());
		return msg;
	}
    

	public String[] getParams() {
		return params;
	}
	
	public String getSubsMessage() {
		return subsMessage;
	}

	public void setParams(String[] params) {
		this.params = params;
	}
	
	public void setSubsMessage(String subsMessage) {
		this.subsMessage = subsMessage;
	}

}
