/*
 * Holds one row as an ordered list of SimpleFields and moves those values to and from webform
 * structures. Lookups by id scan the list linearly and return the first match, so a duplicate id
 * hides any later field with the same id. setFormValues and setRowValues copy values onto Form or
 * TRow fields matched by id, and exportToXml writes each field as a content tag named after its
 * id. New rows start in the UNCHANGED state.
 */
package org.project.trunks.mobile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.generation.GenXml;
import org.project.trunks.mobile.interfaces.IXMLSerializer;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowState;

public class SimpleRow extends SoapObjectSerializable implements IXMLSerializer {
	
	protected List<SimpleField> listFields;
	protected int nrRow;
	protected String rowID;
	protected String rowState;
	
	public SimpleRow() {
		rowState = TRowState.UNCHANGED;
		listFields = new ArrayList<SimpleField>();
	}
	
	/**
	 * The caller's list is stored, not copied, so later changes to it show up in this row.
	 */
	public SimpleRow(List<SimpleField> p_fields) {
		this();
		listFields = p_fields;
	}

	public SimpleRow(SimpleField... fields) {
		this();
		listFields = new ArrayList<SimpleField>();
		for (int k = 0; k < fields.length; k++) {
			listFields.add(fields[k]);
		}
	}
	
	/**
	 * A later duplicate id overwrites an earlier one in the map; getFieldById returns the first.
	 */
	public HashMap<String, String> toHsFields() {
		HashMap<String, String> hsFields = new HashMap<String, String>();
		if (listFields != null) {
			for (int k = 0; k < listFields.size(); k++) {
				hsFields.put(listFields.get(k).getId(), listFields.get(k).getValue());
			}
		}
		return hsFields;
	}

	public SimpleField getField(int k) {
		return listFields.get(k);
	}
	
	public SimpleField getField(String id) {
		return getFieldById(id);
	}
	
	/**
	 * Calls equals on each field's id, so a field with a null id throws NPE. An unknown id returns
	 * null, which getFieldValue and setFieldValue treat as absent.
	 */
	public SimpleField getFieldById(String id) {
		
		for (int k = 0; k < listFields.size(); k++) {
			if (listFields.get(k).getId().equals(id)) {
				return listFields.get(k);
			}
		}

		return null;
	}

	public void setFieldValue(String id, String value) {
		
		SimpleField field = getFieldById(id);
		if (field != null) {
			field.setValue(value);
		}
	}

	public String getFieldValue(String id) {
		
		SimpleField field = getFieldById(id);
		if (field != null) {
			return field.getValue();
		}
			
		return null;
	}
	
	/**
	 * For key and foreign-key fields, the base-row field at the same index also gets the value and
	 * initial value, so the Form's TRow and base row must align by index. setModifiedState runs
	 * even when no value was copied.
	 */
	public void setFormValues(Form form) {
		
		for (int k = 0; k < form.getTRow().getFields().length; k++) {
			Field field = form.getTRow().getFields()[k];

			String value = this.getFieldValue(field.getID());
			if (value != null) {
				LogFactory.getLog(SimpleRow.class).debug("<<< SimpleRow.setFormValues - ["+field.getID()+"] => '"+value+"'");
				field.setValue(value);
				if (field.isPrimaryKey() || field.isForeignKey()) {
					Field baseField = form.getBaseRow().getFields()[k];
					baseField.setInitialValue(value);
					baseField.setValue(value);
					field.setInitialValue(value);
				}
			}
		}
		form.setModifiedState();
	}
	
	@Override
	public void exportToXml(GenXml genXML) throws Exception {

		if (listFields != null) {
			for (int i = 0; i < listFields.size(); i++) {
				genXML.addContentTag(listFields.get(i).getId(), listFields.get(i).getValue());
			}
		}				
	}
	
	/**
	 * Unlike setFormValues, this changes only current values, never initial values, the base row
	 * or any state.
	 */
	public void setRowValues(TRow tRow) {

		for (int k = 0; k < tRow.getFields().length; k++) {
			Field field = tRow.getFields()[k];

			String value = this.getFieldValue(field.getID());
			if (value != null) {
				LogFactory.getLog(SimpleRow.class).debug("<<< SimpleRow.setRowValues - ["+field.getID()+"] => '"+value+"'");
				field.setValue(value);
			}
		}
	}
	
	/**
	 * For fields A="1" and B=null, this gives "[ A('1') ], [ B('null') ], ".
	 */
	@Override
	public String toString() {
		String s = "";

		if (listFields != null) {
			for (int i = 0; i < listFields.size(); i++) {
				s += "[ " + listFields.get(i).getId() +"('"+ listFields.get(i).getValue() +"') ], ";
			}
		}				
		
		return s;
	}
		
	public List<SimpleField> getListFields() {
		return listFields;
	}
	
	public void setListFields(List<SimpleField> listFields) {
		this.listFields = listFields;
	}
	
	public String getRowID() {
		return this.rowID;
	}

	public void setRowID(String rowID) {
		this.rowID = rowID;
	}

	public int getNrRow() {
		return nrRow;
	}

	public String getRowState() {
		return rowState;
	}

	public void setNrRow(int nrRow) {
		this.nrRow = nrRow;
	}

	public void setRowState(String rowState) {
		this.rowState = rowState;
	}

}
