/*
 * Common base for the mobile form and list snapshots, holding the id, label, mobile table name and
 * delete where-clause that SimpleList fills from its list's custom parameters. As a
 * SoapObjectSerializable, these fields are picked up by toSoapObject through reflection.
 */
package org.project.trunks.mobile;

public class SimpleWebForm extends SoapObjectSerializable {
	
	protected String id;
	protected String label;
	protected String mobile_table;
	protected String mobile_deleteWhereClause;
	
	public String getId() {
		return id;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getMobile_deleteWhereClause() {
		return mobile_deleteWhereClause;
	}
	
	public String getMobile_table() {
		return mobile_table;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setMobile_deleteWhereClause(
			String mobile_deleteWhereClause) {
		this.mobile_deleteWhereClause = mobile_deleteWhereClause;
	}
	
	public void setMobile_table(String mobile_table) {
		this.mobile_table = mobile_table;
	}
}
