/*
 * Holds a label/value pair plus an array of nested pairs used as attributes, which can be rendered
 * as name="value" text, looked up by label, or deep-copied through clone.
 */
package org.project.trunks.utilities;

public class LabelValueBean
{
  protected String label = null;
  protected String value = null;
  protected LabelValueBean[] attributes;

  public LabelValueBean(String label, String value)
  {
    this.label = label;
    this.value = value;
    // Starting with an empty array lets attributesToString, getAttributeValue and clone loop zero
    // times rather than hit a null.
    this.attributes = new LabelValueBean[0];
  }

  public LabelValueBean(String label, String value, LabelValueBean[] p_attributes)
  {
    this(label,value);
    // A null array passed here makes the attribute methods and clone throw NullPointerException.
    this.attributes = p_attributes;
  }

  @Override
  public void finalize() throws Throwable
  {
    this.attributes=null;
    this.value=null;
    this.label = null;
    super.finalize();
  }

  public String getLabel()
  {
    return (this.label);
  }

  public String getValue()
  {
    return (this.value);
  }

  public String attributesToString()
  {
    // The result starts with a space and each pair ends with one, so attributes (a,1),(b,2) give '
    // a="1" b="2" '.
    String s=" ";
    for(int i=0; i<this.attributes.length; i++)
    {
      s+=this.attributes[i].getLabel()+"=\""+this.attributes[i].getValue()+"\" ";
    }
    return(s);
  }

  public String getAttributeValue(String attr_name)
  {
    for(int i=0; i<this.attributes.length; i++)
    {
      // The first matching label wins; null is returned when none matches.
      if(this.attributes[i].getLabel().equals(attr_name)) return(this.attributes[i].getValue());
    }    
    return(null);
  }

  @Override
  public Object clone()
  {
    LabelValueBean newLvb = new LabelValueBean(this.getLabel(),this.getValue());

    LabelValueBean[] newAttributes = new LabelValueBean[this.getAttributes().length];
    // Each attribute is cloned recursively, so the copy shares no attribute beans with the
    // original.
    for(int i=0; i<this.getAttributes().length;i++)
      newAttributes[i] = (LabelValueBean)this.getAttributes()[i].clone();

    newLvb.setAttributes(newAttributes);
    return newLvb;
  }

  @Override
  public String toString()
  {
    StringBuffer sb = new StringBuffer("LabelValueBean[");
    sb.append(this.label);
    sb.append(", ");
    sb.append(this.value);
    sb.append("]");
    return (sb.toString());
  }

  public LabelValueBean[] getAttributes() {
    return attributes;
  }

  public void setAttributes(LabelValueBean[] attributes) {
    this.attributes = attributes;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setValue(String value) {
    this.value = value;
  }

}
