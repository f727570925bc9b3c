/*
 * Holds one field as an id, a current value and display metadata (label, kind, type, width,
 * visibility, mandatory and primary-key flags, and a list of choices). The constructors chain,
 * each one setting a few more fields on top of the shorter form. The two-argument form copies the
 * given value into initialValue, and setValue changes only value, so the starting value stays
 * available. The booleans visible, mandatory and primaryKey start false, while synchro starts
 * true.
 */
package org.project.trunks.mobile;

import java.util.List;

public class SimpleField extends SoapObjectSerializable {
	
	protected String id;
	protected String value;
	protected String label;
	protected String fieldkind;
	protected String fieldtype;
	
	protected boolean visible;
	protected boolean mandatory;
	protected String width;
	protected boolean primaryKey;
	protected String initialValue;
	protected List<SimpleLovItem> values;
	
	/**
	 * Defaults to true, unlike the other boolean flags, which stay false until set.
	 */
	protected boolean synchro = true;
	
	public SimpleField() {
		super();
	}

	/**
	 * Only the id is set here; value and initialValue remain null.
	 */
	public SimpleField(String id) {
		this();
		this.id = id;
	}
	
	/**
	 * initialValue receives the same string as value; only setValue or setInitialValue change
	 * either one afterwards.
	 */
	public SimpleField(String id, String value) {
		this();
		this.id = id;
		this.value = value;
		this.initialValue = value;
	}
	
	public SimpleField(String id, String value, String label, String fieldkind) {
		this(id, value);
		this.label = label;
		this.fieldkind = fieldkind;
	}
	
	public SimpleField(String id, String value, String label, String fieldkind, String fieldtype) {
		this(id, value, label, fieldkind);
		this.fieldtype = fieldtype;
	}

	@Override
	public String toString() {
		// Prints the id with its value in brackets, e.g. id "NAME" and value "Bob" give
		// "[NAME(Bob)]"; a null value prints as "null".
		return "[" + id + "(" + value + ")]";
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	public String getFieldkind() {
		return fieldkind;
	}

	public String getFieldtype() {
		return fieldtype;
	}
	
	public String getLabel() {
		return label;
	}
	
	public boolean isMandatory() {
		return mandatory;
	}

	public String getWidth() {
		return width;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public String getInitialValue() {
		return initialValue;
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Returns a raw List, so callers get no element type even though the field is declared as a
	 * list of SimpleLovItem.
	 */
	public List getValues() {
		return values;
	}

	public boolean isSynchro() {
		return synchro;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setFieldkind(String fieldkind) {
		this.fieldkind = fieldkind;
	}

	public void setFieldtype(String fieldtype) {
		this.fieldtype = fieldtype;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public void setInitialValue(String initialValue) {
		this.initialValue = initialValue;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Takes a raw List, so the element type is not checked when the field is assigned.
	 */
	public void setValues(List values) {
		this.values = values;
	}

	public void setSynchro(boolean synchro) {
		this.synchro = synchro;
	}
	
}
