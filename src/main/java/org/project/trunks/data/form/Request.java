/*
 * Describes an input form built from an XML node. init reads its label, redirect, target layer,
 * business object, auto-submit flag and optional DETAIL block. It then turns each FIELD child into
 * a FieldDB, fills that field's join values from F_JOIN/LOV children, and finally links field
 * dependencies across the whole list. The no-argument constructor leaves the strings empty and the
 * detail settings null, so a Request can exist before init runs.
 */
package org.project.trunks.data.form;

import java.util.ArrayList;
import java.util.List;

import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldHelper;
import org.project.trunks.utilities.Log;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.IXmlBasedObject;
import org.project.trunks.xml.XmlObject;

/**Element central autour duquel vont tourner les pages de saisie
 * 
 * 
 */
public class Request extends DataObject implements IXmlBasedObject {

	protected static Log log = new Log();

	protected boolean autoSubmit;
	protected String label;
	protected String redirect;
	/**Objet métier à utiliser 
	 */
	protected String businessObject;
	/**Zone d'affichage des résultats
	 */
	protected String targetLayer;
	
	/**Objet métier à utiliser pour le détail des résultats
	 */
	protected String detail_businessObject;
	/**Id d'un appel externe à réaliser pour le détail des résultats
	 */
	protected String detail_idXmlSelect;


	/**
	 * init appends one entry per FIELD element, in document order.
	 */
	protected List vFormField; // liste des champs du formulaire


	public Request() {
		this.ID = "";
		this.label = "";
		this.redirect = "";
		this.businessObject = "";
		this.targetLayer = "";
		
		this.detail_businessObject = null;
		this.detail_idXmlSelect = null;

		this.vFormField = new ArrayList();		
	}

	/**
	 * Méthodes d'initialisation / chargement des valeurs
	 */	
	public void init(XmlObject xo) throws Exception {
		this.ID = xo.getID(); // identifiant du formulaire
		this.label = xo.getChildValue("LABEL"); // libellé du formulaire
		this.redirect =  xo.getChildValue("REDIRECT");
		this.targetLayer = xo.getChildValue("TARGET_LAYER");
		this.businessObject = xo.getChildValue("BUSINESS_OBJECT");
		// The attribute is parsed with false passed as the default value.
		this.autoSubmit = StringUtilities.stringToBoolean(xo.getAttributeValue("AUTO_SUBMIT"),false);
		
		// Without a DETAIL child both detail settings stay null. With one, a missing or blank
		// BUSINESS_OBJECT attribute falls back to DETAIL_IDENTIFY_RESULT, while REQUEST_SELECT is
		// copied as is.
		XmlObject xoDetail = xo.getChild("DETAIL");
		if (xoDetail == null) {
	        this.detail_businessObject = null;
	        this.detail_idXmlSelect = null;
		} else {			
			this.detail_businessObject = xoDetail.getAttributeValue("BUSINESS_OBJECT");
			if (this.detail_businessObject == null || this.detail_businessObject.trim().equals(""))
				this.detail_businessObject = "DETAIL_IDENTIFY_RESULT";
			this.detail_idXmlSelect = xoDetail.getAttributeValue("REQUEST_SELECT");
		}

		List vChildren = xo.getChildren("FIELD");
		for(int i=0;i<vChildren.size();i++){
			XmlObject xoField = (XmlObject)vChildren.get(i);
			// The cast requires FieldHelper to return a FieldDB for every FIELD element; otherwise
			// a ClassCastException ends init.
			FieldDB fieldDB = (FieldDB)new FieldHelper().initField(xoField);			
			//Chargement des différentes valeurs possibles 
			XmlObject xoF_JOIN = ((XmlObject)vChildren.get(i)).getChild("F_JOIN");
			// The F_JOIN id becomes the field's join reference. Each LOV under it puts its VALUE
			// attribute as key and its DECODE attribute as value into the field's join values, so
			// two LOV entries give two put calls.
			if (xoF_JOIN!=null){
				fieldDB.setF_join(xoF_JOIN.getID());
				List vLOV = xoF_JOIN.getChildren("LOV");
				
				log.debug("<<<<< Request.loadValues - vLOV.size = " + vLOV.size());
				for(int k=0; k<vLOV.size(); k++){
					fieldDB.getHsJoinValues().put(((XmlObject)vLOV.get(k)).getAttributeValue("VALUE"),((XmlObject)vLOV.get(k)).getAttributeValue("DECODE"));
				}
			}
			// Fields are appended rather than replacing earlier ones, so a second init call adds
			// to the list left by the first.
			this.vFormField.add((Field)fieldDB);
		}
		
		// Gestion des champs Dépendants
		Field.gestFieldDependencies(vFormField);
	}
	
	// Accesseurs
	public String getBusinessObject() {
		return businessObject;
	}

	public void setBusinessObject(String businessObject) {
		this.businessObject = businessObject;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers affect this Request.
	 */
	public List getVFormField() {
		return vFormField;
	}

	public void setVFormField(List formField) {
		vFormField = formField;
	}

	public String getTargetLayer() {
		return targetLayer;
	}

	public void setTargetLayer(String targetLayer) {
		this.targetLayer = targetLayer;
	}

	public String getDetail_businessObject() {
		return detail_businessObject;
	}

	public void setDetail_businessObject(String detail_businessObject) {
		this.detail_businessObject = detail_businessObject;
	}

	public String getDetail_idXmlSelect() {
		return detail_idXmlSelect;
	}

	public void setDetail_idXmlSelect(String detail_idXmlSelect) {
		this.detail_idXmlSelect = detail_idXmlSelect;
	}

	public boolean isAutoSubmit() {
		return autoSubmit;
	}

	public void setAutoSubmit(boolean autoSubmit) {
		this.autoSubmit = autoSubmit;
	}
}
