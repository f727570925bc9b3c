/*
 * Base IPage that stores the JSP name, label and history position. Its process and postTreatment
 * hooks have empty bodies.
 */
package org.project.trunks.navigation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.data.DataObject;

public class Page extends DataObject implements IPage {
	protected String jspPage;							// Nom de la JSP
	protected int currentHistoryPos;
	protected String label;

	
	public Page(){
		super();
		jspPage = "";
	}

	/**
	 * Calls the superclass constructor implicitly. The label stays null unless the three-argument
	 * constructor or setLabel sets it.
	 */
	public Page(String p_jspPage){
		jspPage = p_jspPage;
	}

	public Page(String p_jspPage,String p_label){
		jspPage = p_jspPage;
		label = p_label;
	}


	public void finalize() throws Throwable {
		jspPage = null; label = null;
		super.finalize();
	}

	public String getJspPage() {
		return jspPage;
	}

	public void setJspPage(String string) {
		jspPage = string;
	}

	/**
	 * Empty body: a Page does nothing with the request unless a subclass overrides this.
	 */
	public void process(HttpServletRequest request, HttpServletResponse response) throws Exception{
	}

	public void postTreatment(boolean bLoading, HttpServletRequest request, HttpServletResponse response) throws Exception{
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String string) {
		label = string;
	}

	public int getCurrentHistoryPos() {
		return currentHistoryPos;
	}

	public void setCurrentHistoryPos(int i) {
		currentHistoryPos = i;
	}

}
