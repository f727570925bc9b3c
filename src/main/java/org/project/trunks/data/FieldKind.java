/*
 * Defines a fixed set of eighteen field kinds, each pairing a numeric code with its name.
 * getFieldKind turns a name into one of the shared constants. Kinds are compared by code through
 * equals(FieldKind), so a copy made with the copy constructor counts as equal to the constant it
 * came from.
 */
package org.project.trunks.data;

public class FieldKind
{
  public static final FieldKind LABEL = new FieldKind(1, "LABEL");
  public static final FieldKind TEXTFIELD = new FieldKind(2, "TEXTFIELD");
  public static final FieldKind CHECKBOX = new FieldKind(3, "CHECKBOX");
  public static final FieldKind LIST_VAL = new FieldKind(4, "LIST_VAL");
  public static final FieldKind SELECT = new FieldKind(5, "SELECT");
  public static final FieldKind PICK_UP = new FieldKind(6, "PICK_UP");
  public static final FieldKind HYPERLINK = new FieldKind(7, "HYPERLINK");
  public static final FieldKind TEXTAREA = new FieldKind(8, "TEXTAREA");
  public static final FieldKind PASSWORD = new FieldKind(9, "PASSWORD");
  public static final FieldKind HIDDEN = new FieldKind(10, "HIDDEN");
  public static final FieldKind CUSTOM = new FieldKind(11, "CUSTOM");
  public static final FieldKind RADIOBUTTON = new FieldKind(12, "RADIOBUTTON");
  public static final FieldKind BUTTON = new FieldKind(13, "BUTTON");
  public static final FieldKind IMAGE = new FieldKind(14, "IMAGE");
  public static final FieldKind DELETE = new FieldKind(15, "DELETE");
  public static final FieldKind FILE = new FieldKind(16, "FILE");
  public static final FieldKind MS_PICK_UP = new FieldKind(17, "MS_PICK_UP");
  public static final FieldKind BAR = new FieldKind(18, "BAR");


  /**
   * The code that equals(FieldKind) compares. Each constant has a distinct code from 1 to 18.
   */
  private int value ;
  private String description ;


  /**
   * constructor
   */
  public FieldKind(FieldKind ft)
  {
    // Makes a new object with the same code and name; == tells it apart from the constant, but
    // equals(FieldKind) does not.
    value = ft.getValue();
    description = ft.getDescription();
  }



  /**
   * constructor
   */
  protected FieldKind(int val, String s)
  {
    value = val;
    description = s;
  }


  /**
   * destructor
   */
  public void finalize() throws Throwable
  {
    description = null ;
    super.finalize() ;
  }


  /**
   * The name is matched without regard to case, and null or unknown names fall back to TEXTFIELD.
   * For example, "select" gives SELECT and "grid" gives TEXTFIELD.
   */
  public static FieldKind getFieldKind(String s)
  {
    if(s != null)
    {
      if(s.equalsIgnoreCase("LABEL"))
        return LABEL;
      if(s.equalsIgnoreCase("TEXTFIELD"))
        return TEXTFIELD;
      if(s.equalsIgnoreCase("CHECKBOX"))
        return CHECKBOX;
      if(s.equalsIgnoreCase("LIST_VAL"))
        return LIST_VAL;
      if(s.equalsIgnoreCase("SELECT"))
        return SELECT;
      if(s.equalsIgnoreCase("PICK_UP"))
        return PICK_UP;
      if(s.equalsIgnoreCase("HYPERLINK"))
        return HYPERLINK;
      if(s.equalsIgnoreCase("TEXTAREA"))
        return TEXTAREA;
      if(s.equalsIgnoreCase("PASSWORD"))
        return PASSWORD;
      if(s.equalsIgnoreCase("HIDDEN"))
        return HIDDEN;
      if(s.equalsIgnoreCase("CUSTOM"))
        return CUSTOM;
      if(s.equalsIgnoreCase("RADIOBUTTON"))
        return RADIOBUTTON;
      if(s.equalsIgnoreCase("BUTTON"))
        return BUTTON;
      if(s.equalsIgnoreCase("IMAGE"))
        return IMAGE;
      if(s.equalsIgnoreCase("DELETE"))
        return DELETE;
      if(s.equalsIgnoreCase("FILE"))
        return FILE;
      if(s.equalsIgnoreCase("MS_PICK_UP"))
        return MS_PICK_UP;
      if(s.equalsIgnoreCase("BAR"))
        return BAR;
    }

    return TEXTFIELD;
  }



  public int getValue()
  {
    return value;
  }


  public String getDescription()
  {
    return description;
  }


  /**
   * Overloads rather than overrides Object.equals, so a call through a reference typed as Object
   * compares identity instead of codes.
   */
  public boolean equals(FieldKind al)
  {
    return getValue() == al.getValue();
  }
}
