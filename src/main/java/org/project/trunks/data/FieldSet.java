/*
 * Holds a legend string and a list that is set only through setVFieldID, so the list is null after
 * either constructor until it is set.
 */
package org.project.trunks.data;

import java.util.List;

public class FieldSet extends DataObject
{
    protected String legend;
    protected List vFieldID;



  /**
   * constructor
   */
  public FieldSet()
  {
  }



  /**
   * destructor
   */
  public void finalize() throws Throwable
  {
    legend = null ;
    vFieldID = null;
    super.finalize() ;
  }



     /**
      * constructor
      */
     public FieldSet(String legend)
     {
         this.legend = legend;
     }


     public String getLegend()
     {
         return legend;
     }

     public void setLegend(String str)
     {
         legend = str;
     }

     public List getVFieldID()
     {
         return vFieldID;
     }

     public void setVFieldID(List v)
     {
         vFieldID = v;
     }
}
