/*
 * A navigation entry pairs a navigation code (one of the NC_ constants) with an optional linked
 * type name, the IPage that renders it and an action string. toString builds a trace of these
 * parts together with the page's JSP and history position. equals decides whether two entries
 * point at the same screen, and for two Form pages it also compares primary key values.
 */
package org.project.trunks.navigation;

import org.project.trunks.data.FieldDB;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Form;

public class NavigationItem  {
	public static String NC_LIST = "LIST";	
	public static String NC_FORM = "FORM";	
	public static String NC_CFORM = "CFORM";	
	public static String NC_SUB_PAGE = "SUB_PAGE";	
	public static String NC_LINK_DETAIL = "LINK_DETAIL";	
	public static String NC_MASTER = "MASTER";
	public static String NC_PAGE = "PAGE";
	public static String NC_FILTER_RESULT = "FILTER_RESULT";
	  
	// Code de navigation (NC_...)
	String navCode;

	// Nom du type de l'objet lié
	String idType;			
	
	// Page gérant l'affichage
	IPage iPage;			
	
	// Action à mener sur l'objet.
	String action;
	
	public NavigationItem(String p_code, String p_id, IPage p_iPage, String p_action){
		navCode = p_code;
		idType = p_id;
		iPage = p_iPage;
		action = p_action;
	}
	
	/**
	 * idType stays null, so toString uses its short form and equals treats the type as a wildcard.
	 */
	public NavigationItem(String p_code, IPage p_iPage){
		navCode = p_code;
		iPage = p_iPage;
		action = "";
	}

	public void finalize() throws Throwable {
		navCode = null; idType = null; iPage = null;
		action = null;
		super.finalize();
	}

	/**
	 * The output format depends on which parts are present. With action "edit" it looks like
	 * 'edit'-'FORM,Client(x.jsp)[2]'; with no action and no idType it looks like 'LIST(x.jsp)[2]'.
	 */
	public String toString(){
		if (!StringUtilities.getNString(action).equals("")){
			return "'" + action + "'-'" + navCode + "," + idType + "(" + iPage.getJspPage() + ")[" + iPage.getCurrentHistoryPos() + "]'";
		}else{
			if (idType != null){
				return "'" + navCode + "," + idType + "(" + iPage.getJspPage() + ")[" + iPage.getCurrentHistoryPos() + "]'";
			}else{
				return "'" + navCode + "(" + iPage.getJspPage() + ")[" + iPage.getCurrentHistoryPos() + "]'";
			}
		}
		
	}

	/**
	 * This overloads Object.equals rather than overriding it, so it runs only when the argument's
	 * static type is NavigationItem.
	 */
	public boolean equals(NavigationItem ni){
		boolean returnValue = false;
		// Nav codes and actions must be equal. The idType and the JSP name each count as matching
		// when either side is null.
		if (navCode.equals(ni.getNavCode()) && (idType == null || ni.getIdType() == null || idType.equals(ni.getIdType()))
				&& (iPage.getJspPage() == null || ni.getIPage().getJspPage() == null ||iPage.getJspPage().equals(ni.getIPage().getJspPage()))
				&& action.equals(ni.getAction()) ){
			// Cas où les deux pages sont des Form : comparaison des valeurs des clés primaires
			if (getIPage() instanceof Form && ni.getIPage() instanceof Form){
				Form thisForm = (Form) getIPage();
				Form niForm = (Form) ni.getIPage();
				// The key check runs only when both forms share an ID and this form's base row
				// defines primary key fields. Otherwise the entries match on the tests above
				// alone.
				if (thisForm.getID().equals(niForm.getID()) && thisForm.getBaseRow() != null && thisForm.getBaseRow().getPkFields() != null){
					for (int i = 0; i < thisForm.getBaseRow().getPkFields().size(); i++) {
						FieldDB pkField = (FieldDB) thisForm.getBaseRow().getPkFields().get(i);
						String thisFormValue = thisForm.getTRow().getField(pkField.getID()).getValue();
						String niFormValue = niForm.getTRow().getField(pkField.getID()).getValue();
						// Both values pass through getNString before comparison. For example, key
						// values "12" and "13" return false at once.
						if (!StringUtilities.getNString(thisFormValue).equals(StringUtilities.getNString(niFormValue))){
							return false;
						}
					}
				}
			}
			returnValue = true;
		}
		return returnValue;
	}
	
	public String getIdType() {
		return idType;
	}

	public void setIdType(String string) {
		idType = string;
	}

	public String getNavCode() {
		return navCode;
	}

	public void setNavCode(String string) {
		navCode = string;
	}

	public IPage getIPage() {
		return iPage;
	}

	public void setIPage(IPage ipage) {
		iPage = ipage;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String string) {
		action = string;
	}
}
