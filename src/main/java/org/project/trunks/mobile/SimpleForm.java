/*
 * Builds a flat, serializable snapshot of a webform Form for a mobile client and writes
 * client-sent values back into a Form. The constructor copies the form's id, label and load flag
 * and collects the primary key ids from the base row. It then builds one SimpleField per TRow
 * field, taking the mandatory, key, width and synchro settings from the base-row field at the same
 * index. setFormValues later reads values by field id from the row held here and pushes them into
 * the form's TRow.
 */
package org.project.trunks.mobile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.TRow;

public class SimpleForm extends SimpleWebForm {
	private static Log log = LogFactory.getLog(SimpleForm.class);
	
	protected SimpleRow row;
	protected boolean loadSuccess;
	protected String[] pk_fields;
	
	public SimpleForm() {
	}
	
	/**
	 * The TRow and the base row are walked in parallel by index, so the base row must have at
	 * least as many fields as the TRow, or the lookup throws ArrayIndexOutOfBoundsException.
	 */
	public SimpleForm(Form form) {
		
		this.row = new SimpleRow();
		
		TRow tRow = form.getTRow();
		
		this.id = form.getID(); 
		this.label = form.getLabel();
		loadSuccess = form.isLoadSuccess();
		pk_fields = new String[form.getBaseRow().getPkFields().size()];
		for (int k = 0; k < form.getBaseRow().getPkFields().size(); k++) {
			pk_fields[k] = ((Field)form.getBaseRow().getPkFields().get(k)).getID();
		}
		
		List<SimpleField> listFields = new ArrayList<SimpleField>();
		
		for (int k = 0; k < tRow.getFields().length; k++) {
			Field field = tRow.getFields()[k];
			
			Field baseField = form.getBaseRow().getFields()[k];
			
			SimpleField simpleField = new SimpleField(field.getID(), field.getValue(), field.getLabel(), field.getKind().getDescription(), field.getType().getDescription());
			simpleField.setMandatory(baseField.isMandatory());
			simpleField.setPrimaryKey(baseField.isPrimaryKey());
			simpleField.setWidth(""+baseField.getWidth());
			// SYNCHRO is read with true as the default; any failure during the lookup or cast is
			// swallowed, leaving synchro as the SimpleField constructor set it.
			try {
				simpleField.setSynchro(StringUtilities.stringToBoolean((String)baseField.getCustomObjectParams("SYNCHRO"), true));
			} catch (Throwable t) {
			}
			
			listFields.add(simpleField);
		}
		
		this.row.setListFields(listFields);
	}

	/**
	 * Form fields whose id is not in this row get null from getFieldValue and are left untouched.
	 * Key and foreign-key fields also receive the value as their initial value. Unlike
	 * SimpleRow.setFormValues, this neither updates the base row nor calls setModifiedState.
	 */
	public void setFormValues(Form form) {
		
		for (int k = 0; k < form.getTRow().getFields().length; k++) {
			Field field = form.getTRow().getFields()[k];

			String value = this.getRow().getFieldValue(field.getID());
			if (value != null) {
				log.debug("<<< SimpleForm.setFormValues - ["+field.getID()+"] => '"+value+"'");
				field.setValue(value);
				if (field.isPrimaryKey() || field.isForeignKey()) {
					field.setInitialValue(value);
				}
			}
		}
	}
	
	public SimpleRow getRow() {
		return this.row;
	}
	
	public String[] getPk_fields() {
		return this.pk_fields;
	}
	
	public boolean isLoadSuccess() {
		return loadSuccess;
	}
	
	public void setRow(SimpleRow row) {
		this.row = row;
	}
	
	public void setPk_fields(String[] pk_fields) {
		this.pk_fields = pk_fields;
	}
	
	public void setLoadSuccess(boolean loadSuccess) {
		this.loadSuccess = loadSuccess;
	}
	
}
