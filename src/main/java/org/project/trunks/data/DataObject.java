/*
 * Base type for data records identified by a string ID, with three further ID strings that
 * subclasses may fill. It also provides a helper that joins the IDs of a list of such records.
 */
package org.project.trunks.data;

import java.util.List;

import org.project.trunks.utilities.Log;

public abstract class DataObject{

  protected static Log log = new Log();
  protected String ID;
  protected String ID_start;
  protected String ID_extended;
  protected String ID_child;

  public DataObject() {
	  ID = "";
  }

  public DataObject(String p_id) {
    ID = p_id;
  }

  public void finalize() throws Throwable {
    ID = null;
    ID_start = null;
    ID_extended = null;
    ID_child = null;
    super.finalize();
  }

  public static String getListOfID(List vDataObject){
    return getListOfID(vDataObject, ",");
  }

  /**
   * Every element must be a DataObject, or a ClassCastException follows. The separator is added
   * only once s is non-empty, so IDs "", "b", "c" join as "b,c". An empty list gives "".
   */
  public static String getListOfID(List vDataObject, String sep){
    String s = "";
    for ( int i = 0 ; i < vDataObject.size() ; i++ ){
      if ( ! s.equals("") ) s += sep;
      s += ((DataObject)vDataObject.get(i)).getID();
    }
    return s;
  }

  public String getID() {
    return ID;
  }

  public void setID(String ID) {
    this.ID = ID;
  }

  public String getID_child() {
    return ID_child;
  }

  public void setID_child(String ID_child) {
    this.ID_child = ID_child;
  }

  public String getID_extended() {
    return ID_extended;
  }

  public void setID_extended(String ID_extended) {
    this.ID_extended = ID_extended;
  }

  public String getID_start() {
    return ID_start;
  }

  public void setID_start(String ID_start) {
    this.ID_start = ID_start;
  }
}
