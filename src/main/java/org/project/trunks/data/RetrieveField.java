/*
 * Pairs a field ID, kept in the inherited ID, with a second identifier, source_id_field, both
 * stored without checks.
 */
package org.project.trunks.data;

public class RetrieveField extends DataObject {

  public String source_id_field;
  

  public RetrieveField(String p_fieldID, String p_source_id_field) {
    super.ID = p_fieldID;
    this.source_id_field = p_source_id_field;
  }
  
  public String getSource_id_field() {
    return source_id_field;
  }
  
  public void setSource_id_field(String source_id_field) {
    this.source_id_field = source_id_field;
  }
}
