/*
 * Base SQLiteOpenHelper with no schema work of its own: onCreate and onUpgrade do nothing. It
 * keeps static, process-wide registries that callers share through the returned references. One
 * maps table names to labels; the other maps names to ViewMetadata. It also offers a helper that
 * pairs column names with values in a ContentValues.
 */
package org.project.trunks.mobile.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.project.trunks.mobile.logger.TLogger;

public class SQLiteManager extends SQLiteOpenHelper {
  
	/** Logger. */
	static TLogger logger = new TLogger(SQLiteManager.class);
  
  protected static boolean firstTime  = true;
  
  public static final String TABLE_LOGS                       = "_LOGS"; 
  public static final String TABLE_DATA_TO_SEND_STATUS        = "DATA_TO_SEND_STATUS";
  
  public static String DATA_TO_SEND_STATUS_REQUEST = "R";
  public static String DATA_TO_SEND_STATUS_TREATED = "Y";
  
  public static String SYNC_STATUS_NEW = "NEW";
  public static String SYNC_STATUS_MODIFIED = "MODIFIED";
  public static String SYNC_STATUS_UNCHANGED = "UNCHANGED";
  
  
  public static String ERROR_MESSAGE_DOWNGRADE_VERSION 
        = "Can't downgrade database from version";

  /**
   * All gest tables.
   */
  protected static ArrayList<String[]> listGEST_DATA_TABLE = new ArrayList<String[]>(); 
  
  
  /**
   * Keyed by name, filled by code outside this class. ViewMetadata is a non-static inner class, so
   * creating an entry needs a SQLiteManager instance.
   */
  protected static HashMap<String, ViewMetadata> hmViewMetadata = new HashMap<String, ViewMetadata>();
  
  
  public SQLiteManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
    super(context, name, factory, version);      
  }

  /**
   * on create database 
   */
  @Override
  public void onCreate(SQLiteDatabase db) {
    
  }

  /**
   * on upgrade database.
   */
  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    
  }
  
  /**
   * From column names and values to ContentValues.
   * @param cols
   * @param values
   * @return
   */
  protected ContentValues toContentValues(String[] cols, String ... values) {
    // Pairs by index for values.length entries, so cols must have at least that many names. With
    // cols {"A","B","C"} and values "1","2", the result holds A=1 and B=2, and C is ignored.
    ContentValues cv = new ContentValues();
    for (int k=0; k<values.length; k++) {
      cv.put(cols[k], values[k]);
    }
    return cv;
  }
  
  /**
   * Return the label of a table
   * @param TABLE_NAME
   * @return
   */
  public static String getLabelForTable(String TABLE_NAME) {
    // Linear search over entries shaped {tableName, label}, returning the label of the first
    // match.
    try {
      if (listGEST_DATA_TABLE != null) {
        for (int i=0; i<listGEST_DATA_TABLE.size(); i++) {
          if (listGEST_DATA_TABLE.get(i)[0].equals(TABLE_NAME)) {
            return listGEST_DATA_TABLE.get(i)[1];
          }
        }
      }
    }
    catch (Throwable e){
      // An entry that is null or shorter than two elements throws. That lands here, is only
      // logged, and the method then answers "" as if nothing matched.
      logger.w("<<<< SQLiteManager.getLabelForTable(" 
          + TABLE_NAME + ") - WARN " + e.getMessage());
    }
    // Reached when no entry matches or the list is empty.
    return "";
  }


  /**
   * 
   * @return the listGEST_DATA_TABLE
   */
  public static ArrayList<String[]> getListGEST_DATA_TABLE() {
    // Returns the live shared list, so changes by callers show up in getLabelForTable.
    return listGEST_DATA_TABLE;
  }

  /**
   * @return the hmViewMetadata
   */
  public static HashMap<String, ViewMetadata> getHmViewMetadata() {
    // Returns the live shared map, not a copy.
    return hmViewMetadata;
  }

  /**
   * Manage metadata about the views.
   */
  public class ViewMetadata {
    /**
     * The fkField stays null when built with the one-argument constructor.
     */
    protected String baseTable = null;
    protected String fkField = null;
    
    /**
     * @param baseTable
     */
    public ViewMetadata(String baseTable) {
      super();
      this.baseTable = baseTable;
    }
    /**
     * @param baseTable
     * @param fkField
     */
    public ViewMetadata(String baseTable, String fkField) {
      super();
      this.baseTable = baseTable;
      this.fkField = fkField;
    }
    /**
     * @return the baseTable
     */
    public String getBaseTable() {
      return baseTable;
    }
    /**
     * @param baseTable the baseTable to set
     */
    public void setBaseTable(String baseTable) {
      this.baseTable = baseTable;
    }
    /**
     * @return the fkField
     */
    public String getFkField() {
      return fkField;
    }
    /**
     * @param fkField the fkField to set
     */
    public void setFkField(String fkField) {
      this.fkField = fkField;
    }
    
  }
  
}
