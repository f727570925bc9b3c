/*
 * Holds an ID, a name, a linked field and a linked attribute, which is empty unless given. Copies
 * can be made one at a time or for a whole array.
 */
package org.project.trunks.data;

public class FieldAttribute extends DataObject {
  protected String name;
  protected String linkedField;
  protected String linkedAttr;

  public FieldAttribute(String p_id, String p_name, String p_linkedField) {
    ID = p_id;
    name = p_name;
    linkedField = p_linkedField;
    linkedAttr = "";
  }
  
  public FieldAttribute(String p_id, String p_name, String p_linkedField, String p_linkedAttr) {
	this(p_id,p_name,p_linkedField);
	linkedAttr = p_linkedAttr;
  }
  
  public void finalize() throws Throwable {
    ID = null;
    name = null;
    linkedField = null;
    linkedAttr = null;
    super.finalize();
  }
  
  /**
   * The copy shares the same String values. It carries none of ID_start, ID_extended or ID_child,
   * which stay null in the new object.
   */
  public Object clone(){
    return new FieldAttribute(ID, name, linkedField, linkedAttr);
  }
  
  public static FieldAttribute[] clone(FieldAttribute[] attr){
    FieldAttribute[] newAttr = new FieldAttribute[attr.length];
    // Each element is copied through clone, so a null entry throws NullPointerException. The
    // result array has the same length as the input.
    for(int i = 0 ; i < attr.length ; i++)
      newAttr[i] = (FieldAttribute)attr[i].clone();
    return newAttr;
  }

  public String getLinkedField() {
    return linkedField;
  }

  public void setLinkedField(String linkedField) {
    this.linkedField = linkedField;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getLinkedAttr() {
    return linkedAttr;
  }

  public void setLinkedAttr(String linkedAttr) {
    this.linkedAttr = linkedAttr;
  }
}
