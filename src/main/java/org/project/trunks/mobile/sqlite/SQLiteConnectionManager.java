/*
 * Creates the application's database manager by reflection. The class name is read with
 * Properties.getProperty("manager", "DB_MANAGER"). That class must extend GenericDBManager and
 * have a public constructor that takes one Context.
 */
package org.project.trunks.mobile.sqlite;

import android.content.Context;

import org.project.trunks.utilities.Properties;

public class SQLiteConnectionManager {
  
  
  /**
   * Return bd manager class
   * @return bd manager class
   * @throws Exception 
   */
  public static GenericDBManager getManager(Context context) throws Exception {
    
    String className = Properties.getProperty("manager", "DB_MANAGER");
    if (className == null) {
      throw new Exception(className + " not found");
    }
    else {
      Object[] tObjects = { context };
      Class[] tClasses = new Class[] { Context.class };
      
      // If the class is missing, lacks a Context constructor or its constructor throws, the
      // reflection exception passes to the caller unchanged.
      return (GenericDBManager)Class.forName(className).getConstructor(tClasses).newInstance(tObjects);
    }
    
  }

}
