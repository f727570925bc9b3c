/*
 * Contract for a navigable page: its JSP name, label, ID, a position in navigation history, and
 * request hooks that may throw any exception.
 */
package org.project.trunks.navigation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IPage  {

	public abstract String getJspPage();
	
	/**
	 * Handles the current request and response for this page.
	 */
	public abstract void process(HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public abstract void postTreatment(boolean bLoading,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception;

	public abstract String getLabel();
	
	public abstract String getID();

	public abstract int getCurrentHistoryPos();

	public abstract void setCurrentHistoryPos(int currentHistoryPos);

}
