/*
 * Moves web form data between a JDBC connection and the form model of TTable, TRow and Field
 * objects. It loads result sets into rows and writes rows back through INSERT, UPDATE and DELETE
 * statements; it also cascades deletes into details, streams BLOBs, and runs plain queries, stored
 * procedures and functions. Most operations take an optional Connection: when it is null they open
 * their own, commit on success, roll back on failure and close it, and otherwise they leave all
 * three to the caller. SQL text comes from the form objects through buildSelect, buildInsert and
 * buildUpdate, and values are bound positionally through setPreparedStatementValue, so the order
 * of the parameter lists must match the placeholders. Saving flows from saveValuesOfTable to
 * saveRow, then to insertRow or the update path, and ends in gestTRowBlob.
 */
package org.project.trunks.connection;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldAttribute;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.images.ImageUtilities;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.GUIDManager;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.Properties;
import org.project.trunks.utilities.ServletToolKit;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.XmlSelect;
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.IGeneralDataList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowState;
import org.project.trunks.webform.TTable;
import org.project.trunks.webform.WebForm;

public class WebFormDBManager extends ApplicDBManager 
{
  /**
   * One logger shared by every instance of the class.
   */
  private static Log log = LogFactory.getLog(WebFormDBManager.class);
  /**
   * Name of the row field read by mergeData. An empty value or MODIFIED updates the row (an empty
   * value falls back to an insert when nothing was updated), NEW inserts it and DELETED deletes
   * it.
   */
  public static String MOBILE_FIELD_SYNC_STATUS = "SYNC_STATUS";
  public static String SYNC_STATUS_NEW = "NEW";
  public static String SYNC_STATUS_MODIFIED = "MODIFIED";
  public static String SYNC_STATUS_DELETED = "DELETED";
  
  /**
   * Session used for translations, the two read-write access checks in saveRow and the max-row
   * message in fillTable. It may be null; saveRow then skips its access checks and fillTable
   * builds its message from properties alone.
   */
  protected IGenericUserSession userSession = null;

/**
 * Constructeur Public 
 */
public WebFormDBManager()
{
  super();
}
/**
 * Constructeur Public 
 */
public WebFormDBManager(String connect_id)
{
  super(connect_id);
}
/**
 * Constructeur Public 
 */
public WebFormDBManager(String connect_id, String code_lang, String id_webForm, final IGenericUserSession userSession)
{
  super(connect_id);
  // code_lang and id_webForm are inherited fields. code_lang selects the language-specific max-row
  // message in fillTable, and id_webForm becomes the suffix of message codes in
  // getContextualMessage.
  this.code_lang    = code_lang;
  this.id_webForm   = id_webForm;
  this.userSession  = userSession;
}
/**
 * Libère les références
 * @exception Throwable Exception whatever goes wrong
 */
public void finalize() throws Throwable 
{
  super.finalize();
  code_lang       = null;
  id_webForm      = null;
  userSession     = null;
}
/**
 * fillTable
 */
public void fillTable(IGeneralDataList iGeneralDataList) throws Exception
{
  // No extra where clause and an empty parameter list, so the list's generated select must carry
  // no placeholders of its own.
  fillTable(iGeneralDataList, null, new ArrayList());
}
/**
 * fillTable
 */
public void fillTable(IGeneralDataList iGeneralDataList, List vFieldParam) throws Exception
{
  fillTable(iGeneralDataList, null, vFieldParam);
}
/**
 * fillTable
 */
public void fillTable(IGeneralDataList iGeneralDataList, String otherWhereClause, List vFieldParam) throws Exception
{
  fillTable(iGeneralDataList, otherWhereClause, vFieldParam, null);
}
/**
 * fillTable
 */
public void fillTable(IGeneralDataList iGeneralDataList, String otherWhereClause, List vFieldParam, Connection conn) throws Exception
{
  // Replaces the table's rows with the result of the list's select, then may cut the load at a
  // configured row limit and compute global sums. Columns are read by position, so the select's
  // column order must match the base row's field order. Each record gets fresh clones of the base
  // fields, so rows never share Field objects with the base row or with each other.
  log.debug("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - Begin ");
  // false means this method opened conn itself, so it alone commits, rolls back and closes it.
  boolean givenConnection = true;
  PreparedStatement pStmt = null;
  ResultSet         rs    = null;
  try
  {
    String sSelect     = null;
    int i;
    try
    { 
      if (conn == null)
      { conn = getConnection();
        givenConnection = false;
      }
      TTable tTable      = iGeneralDataList.getTTable();
      Field[] baseFields = (Field[])tTable.getBaseRow().getFields();
      int nbCol           = baseFields.length;
      // An existing row list is cleared in place, so any other holder of the same list also sees
      // it emptied before the reload.
      if (tTable.getVRow() != null)
      { tTable.getVRow().clear();
      }
      else
      { tTable.setVRow(new ArrayList());
      }
      sSelect            = iGeneralDataList.buildSelect(otherWhereClause);
      log.info("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - query : '"+sSelect+"'");
      pStmt          = conn.prepareStatement(sSelect);
      // Parameters are bound from index 1 in list order. vFieldParam must be non-null and cover
      // every placeholder in sSelect, including those of otherWhereClause.
      for (i = 0; i < vFieldParam.size(); i++)
      { Field field = (Field)vFieldParam.get(i);
        setPreparedStatementValue(pStmt, i+1, field);
      }
      rs = pStmt.executeQuery();
      int cpt = 0;
      int maxRowToRetrieve = -1;
      iGeneralDataList.setMaxRowToRetrieveReached(false);
      // -1 means no limit. The global property is read first and the list-specific one overrides
      // it. A missing or non-numeric value makes parseInt throw, which is ignored and keeps the
      // previous value. Example: LIST.MAX_ROW_TO_RETRIEVE=500 with no
      // LIST.<id>.MAX_ROW_TO_RETRIEVE gives 500; adding LIST.<id>.MAX_ROW_TO_RETRIEVE=50 gives 50.
      // Lists that retrieve all rows keep -1.
      if( !iGeneralDataList.isRetrieveAll() )
      {
        try
        { maxRowToRetrieve = Integer.parseInt(ApplicationProperties.getProperty("LIST.MAX_ROW_TO_RETRIEVE"));
        }
        catch(Exception e)
        {
        }
        try
        { maxRowToRetrieve = Integer.parseInt(ApplicationProperties.getProperty("LIST."+iGeneralDataList.getID()+".MAX_ROW_TO_RETRIEVE"));
        }
        catch(Exception e)
        {
        }      
      }
      int totalRowToRetrieve = 0;
      
      for (; rs.next(); ) 
      {
        cpt++;
        // The row key defaults to the 1-based record counter. It is replaced by each primary-key
        // field's value in turn, so with several key fields the last one wins.
        String rowPkVal = cpt+"";
        Field[] fields  = new Field[nbCol];
        boolean isNewRow = false;
        for (i = 0; i < nbCol; i++) 
        {
          fields[i] = Field.clone(baseFields[i]);
          setFieldValueFromResultSet(rs, i+1, fields[i]);
          
          if (baseFields[i].isPrimaryKey())
          {
            rowPkVal = fields[i].getValue();
            // An empty key value marks the row NEW, so a later saveRow inserts it instead of
            // updating it.
            if( rowPkVal.equals("") )
            {
              isNewRow = true;
            }
          }
        }
        TRow tRow = new TRow(rowPkVal, fields);
        if( isNewRow ) tRow.setRowState(TRowState.NEW);
        tTable.addRow(tRow);
        // The record that brings cpt up to the limit is still added, and then the loop breaks.
        // With a limit of 100 the table therefore holds exactly 100 rows and the info message is
        // set.
        if( maxRowToRetrieve != -1 && cpt >= maxRowToRetrieve )
        {
          // COUNT_MAX_TO_RETRIEVE defaults to true. When it is on, the full count is fetched and
          // stored, but only for an XmlSelect; failures are only logged. When it is off, the total
          // is -1 and the message shows "..." in its place.
          if( StringUtilities.stringToBoolean((String)iGeneralDataList.getCustomObjectParams("COUNT_MAX_TO_RETRIEVE"), true) )
          {
            PreparedStatement pStmt2 = null;
            ResultSet         rs2    = null;
            try
            {
              // Wraps the same select as derived table t1, so the same parameters bind in the same
              // order.
              pStmt2 = conn.prepareStatement("Select count(1) from ("+sSelect+") t1");
              log.debug("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - Count number records to retrieve...");
              for (i = 0; i < vFieldParam.size(); i++)
              { Field field = (Field)vFieldParam.get(i);
                setPreparedStatementValue(pStmt2, i+1, field);
              }
              rs2 = pStmt2.executeQuery();
              if( rs2.next() )
              {
                if( iGeneralDataList instanceof XmlSelect )
                {
                  totalRowToRetrieve  = rs2.getInt(1);
                  ((XmlSelect)iGeneralDataList).setMaxRowToRetrieve(totalRowToRetrieve);
                  log.debug("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - MaxRowToRetrieve = "+totalRowToRetrieve);
                }
              }
            }
            catch(Exception e)
            {
              log.error("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - MaxRowToRetrieve - EXCEPTION : '"+e.getMessage()+"'");
            }
            finally
            {
              closeQueryObjects(rs2, pStmt2); 
            }
          }
          else
          {
            log.debug("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - Don't count number records to retrieve!");
            totalRowToRetrieve = -1;
          }
          String msgForMaxRowToRetrieveReached = null;
          // The message comes from the session translation first, then the language-specific
          // property, then the generic property, then the built-in English text. Its parameters
          // are the limit and the total: a limit of 200 with a count of 1350 gives {"200","1350"},
          // and with counting off {"200","..."}.
          if( userSession != null ) msgForMaxRowToRetrieveReached = userSession.getTranslation("MSG_LIST_MAX_ROW_REACHED");
          String sTotalRowToRetrieve = "...";
          if( totalRowToRetrieve >= 0 ) sTotalRowToRetrieve = totalRowToRetrieve + "";
          msgForMaxRowToRetrieveReached = StringUtilities.replaceParametersInExpression(StringUtilities.getEString(msgForMaxRowToRetrieveReached, StringUtilities.getEString(ApplicationProperties.getProperty("LIST.MSG_MAX_ROW_REACHED."+code_lang),StringUtilities.getEString(ApplicationProperties.getProperty("LIST.MSG_MAX_ROW_REACHED"),"Maximum number of rows (#1#) has been reached. Change the search criteria.")))
                                                                                 ,new String[] {maxRowToRetrieve+"",sTotalRowToRetrieve});
          log.debug("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - !!! : "+msgForMaxRowToRetrieveReached);
          iGeneralDataList.setInfoMessage(msgForMaxRowToRetrieveReached);
          iGeneralDataList.setMaxRowToRetrieveReached(true);
          break;
        }
      }
      log.info("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - nbRecords : " + cpt);
      
      //Compute total sum if you have to
      String fieldSumGlobal = "";
      // Builds a comma-separated list of sums over the field IDs flagged for a global sum.
      // Example: AMOUNT and QTY flagged give "sum(AMOUNT), sum(QTY)" over the wrapped select. With
      // no flagged field the string stays empty and no extra query runs.
      for( int k = 0; k < iGeneralDataList.getBaseRow().getFields().length; k++ )
      { if( iGeneralDataList.getBaseRow().getFields()[k].hasSumGlobal() )
        { if( !fieldSumGlobal.equals("") ) fieldSumGlobal+=", ";
          fieldSumGlobal+="sum("+iGeneralDataList.getBaseRow().getFields()[k].getID()+")";
        }
      }
      if( !fieldSumGlobal.equals("") )
      {
        PreparedStatement pStmt2 = null;
        ResultSet         rs2    = null;
        try
        {
          pStmt2 = conn.prepareStatement("Select "+fieldSumGlobal+" from ("+sSelect+") t1");
          log.debug("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - sum...");
          for (i = 0; i < vFieldParam.size(); i++)
          { Field field = (Field)vFieldParam.get(i);
            setPreparedStatementValue(pStmt2, i+1, field);
          }
          rs2 = pStmt2.executeQuery();
          if( rs2.next() )
          { int nrS = 1;
            for( int k = 0; k < iGeneralDataList.getBaseRow().getFields().length; k++ )
            { 
              if( iGeneralDataList.getBaseRow().getFields()[k].hasSumGlobal() )
              {
                String sum = rs2.getString(nrS++);
                iGeneralDataList.getBaseRow().getFields()[k].setValueSumGlobal(sum);
                log.debug("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - SUM("+iGeneralDataList.getBaseRow().getFields()[k].getID()+") = "+sum);
              }
            }
          }
        }
        catch(Exception e)
        {
          log.error("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - sum - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally
        {
          closeQueryObjects(rs2, pStmt2); 
        }
      }

      // Commits only a connection this method owns; that ends its transaction even though it only
      // read.
      if (!givenConnection) conn.commit();
      log.debug("WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - End ");
    }
    catch(Throwable e)
    { log.error("<<<< WebFormDBManager.fillTable["+iGeneralDataList.getID()+"] - Error :"+e.getMessage(), e);
      if (!givenConnection)
      { rollback(conn);
      }
      String msgSuite = "";
      if (sSelect != null)
      { msgSuite += " - Requete : '"+sSelect+"'";
      }
      // Any throwable becomes a plain Exception with a formatted message, plus the query text once
      // it has been built.
      throw new Exception("Erreur : "+formatMessage(e.getMessage())+msgSuite);
    }
  }
  finally
  { closeQueryObjects(rs, pStmt);
    if (!givenConnection)
    { closeConnection(conn);
    }
  }
}

/**
 * fillRow
 */
public void fillRow(TRow tRow, IGeneralDataList iGeneralDataList, String keyWhereClause, List vFieldParam, Connection conn) throws Exception
{
  // Loads one record into tRow by running the list's select with keyWhereClause; only the first
  // matching record is used. The fields are clones of the base row filled by column position and
  // replace tRow's field array as a whole.
  log.debug("WebFormDBManager.fillRow - Begin ");
  boolean givenConnection = true;
  PreparedStatement pStmt = null;
  ResultSet         rs    = null;
  try
  {
    String sSelect     = null;
    int i;
    try
    { 
      if (conn == null)
      { conn = getConnection();
        givenConnection = false;
      }
      TTable tTable      = iGeneralDataList.getTTable();
      Field[] baseFields = (Field[])tTable.getBaseRow().getFields();
      int nbCol          = baseFields.length;
      sSelect            = iGeneralDataList.buildSelect(keyWhereClause);
      log.debug("WebFormDBManager.fillRow - query : '"+sSelect+"'");
      pStmt = conn.prepareStatement(sSelect);
      for (i = 0; i < vFieldParam.size(); i++)
      { Field field = (Field)vFieldParam.get(i);
        setPreparedStatementValue(pStmt, i+1, field);
      }
      rs = pStmt.executeQuery();
      if( !rs.next() )
      {
        // Finding no record is an error listing the key parameters; the catch below wraps it again
        // with the "Erreur : " prefix.
        throw new Exception("Row to load cannot be retrieved ["+vFieldParam.toString()+"]");
      }
      else
      {
        Field[] fields  = new Field[nbCol];
        for (i = 0; i < nbCol; i++) 
        {
          fields[i] = Field.clone(baseFields[i]);
          setFieldValueFromResultSet(rs, i+1, fields[i]);
        }
        tRow.setFields(fields);
      }
      
      if (!givenConnection) conn.commit();
      log.debug("WebFormDBManager.fillRow - End ");
    }
    catch(Throwable e)
    { log.error("<<<< WebFormDBManager.fillRow - Error :"+e.getMessage());
      if (!givenConnection)
      { rollback(conn);
      }
      String msgSuite = "";
      if (sSelect != null)
      { msgSuite += " - Requete : '"+sSelect+"'";
      }
      throw new Exception("Erreur : "+formatMessage(e.getMessage())+msgSuite);
    }
  }
  finally
  { closeQueryObjects(rs, pStmt);
    if (!givenConnection)
    { closeConnection(conn);
    }
  }
}
//************************************************************************************************
//*                                  T A B L E   O P E R A T I O N S                             *
//************************************************************************************************
/***********************************************************************
 *   Code    :     Ajoute les valeurs de table dans la base de données*
 **********************************************************************/
public void insertValuesOfTable(IGeneralDataList iGeneralDataList) throws Exception
{
  insertValuesOfTable(iGeneralDataList, null);
}
/***********************************************************************
 *   Methode    :  insertValuesOfTable(IGeneralDataList iGeneralDataList *
 *                     , Connection conn)                             *
 **********************************************************************/
public void insertValuesOfTable(IGeneralDataList iGeneralDataList, Connection conn) throws Exception
{
  // Inserts every row of the table with one statement text built from the base row's fields,
  // preparing a new statement for each row. Rows are inserted in list order, and the first failure
  // stops the loop, so later rows are not tried.
  log.debug("WebFormDBManager.insertValuesOfTable - Begin ");
  boolean givenConnection = true;
  PreparedStatement pStmt = null;
  try
  {
    String sQuery      = null;
    try
    {
      TTable tTable      = iGeneralDataList.getTTable();
      
      // The query is built and logged before the empty check, and no connection is opened when
      // there are no rows.
      sQuery = iGeneralDataList.buildInsert(tTable.getBaseRow().getFields());
      log.debug("WebFormDBManager.insertValuesOfTable - query : '"+sQuery+"'");
      if (tTable.getVRow().size() == 0)
      {
        log.debug("WebFormDBManager.insertValuesOfTable - no row to insert");
        return;
      }
      if( conn == null )
      { conn = getConnection();
        givenConnection = false;
      }
      //Execution Requete
      for (int i = 0; i < tTable.getVRow().size(); i++)
      { try
        {
          int cptParams   = 0;
          pStmt           = conn.prepareStatement(sQuery);
          Field[] fields  = ((TRow)tTable.getVRow().get(i)).getFields();
          for (int j = 0; j < fields.length; j++)
          { if (fields[j].isInsertable())
            { cptParams++;
              // cptParams advances only for insertable fields, so skipped fields leave no gaps.
              // Example: fields [ID not insertable, NAME, CODE] bind NAME at 1 and CODE at 2.
              setPreparedStatementValue(pStmt, cptParams, fields[j], true);
            }
          }
          pStmt.execute();
        }
        finally 
        { closeQueryObjects(null, pStmt);
          pStmt = null;
        }
      } 
      
      if (!givenConnection) conn.commit();
      log.debug("WebFormDBManager.insertValuesOfTable - End ");
    }
    catch(Exception e)
    { try
      { log.error("<<<< WebFormDBManager.insertValuesOfTable - Error :"+e.getMessage()); 
        if( !givenConnection )
        { rollback(conn);
        }
      }
      catch(Exception e2)
      { throw new Exception("WebFormDBManager * insertValuesOfTable Exception : "+e2.getMessage());
      }
      String msgSuite = "";
      if( sQuery != null )
      { msgSuite += " - Requete : '"+sQuery+"'";
      }
      // When formatMessage leaves the text unchanged, the method name and query are added. When it
      // returns a different text, that text is thrown alone.
      String msgException = StringUtilities.getNString(e.getMessage());
      String msgFormatted = formatMessage(StringUtilities.getNString(e.getMessage()));
      if( msgFormatted.equals(msgException) )
      { msgFormatted = "WebFormDBManager.insertValuesOfTable - Erreur : "+msgFormatted+msgSuite;
      }
      throw new Exception(msgFormatted);
    }
  }
  finally
  { log.debug("<<<<<< ApplicDBManager.executeDelete >>>>>> End");
    closeQueryObjects(null, pStmt);
    if (!givenConnection)
    { closeConnection(conn);    
    }
  }
}
/***********************************************************************
 *   Methode    :  deleteRow(WebForm webForm, TRow rowToDel)           *
 **********************************************************************/
public void deleteRow(WebForm webForm, TRow rowToDel) throws Exception
{
  deleteRow(webForm, rowToDel, null);
}
/***********************************************************************
 *   Methode    :  deleteRow(WebForm webForm, TRow rowToDel, Connection conn)
 **********************************************************************/
public int deleteRow(WebForm webForm, TRow rowToDel, Connection conn) throws Exception
{
  // Deletes one row from the base table, matching on the primary-key fields only. It returns the
  // affected row count, or 0 without touching the database when the form defines no table.
  // Example: keys ID and LANG give "DELETE FROM T WHERE ID = ? AND LANG = ?".
  log.debug("WebFormDBManager.deleteRow - Begin ");
  PreparedStatement pStmt = null;
  String sQuery = null;
  boolean givenConnection = true;
  try
  { int rc = 0;
    if( webForm.getVTableName().size() == 0 )
    { log.debug("WebFormDBManager.deleteRow - Aucune table definie pour ce form -> pas d'insert ");
      return rc;
    }
    if( conn == null )
    { conn = getConnection();
      givenConnection = false;
    }
  
    TRow baseRow   = webForm.getBaseRow();
    List v_pkFields = baseRow.getPkFields();
    sQuery = "DELETE FROM "+webForm.getBaseTable()+" WHERE";
    for( int k = 0; k < v_pkFields.size(); k++ )
    { Field pkField = (Field)v_pkFields.get(k);
      if( k != 0 ) sQuery += " AND ";
      sQuery += " "+StringUtilities.getStringExtracted(pkField.getName())+" = ?";
    }
    log.debug("WebFormDBManager.deleteRow - query : '"+sQuery+"'");
    pStmt           = conn.prepareStatement(sQuery);
    for( int k = 0; k < v_pkFields.size(); k++ )
    { Field pkField = (Field)v_pkFields.get(k);
      // Values come from rowToDel's fields with the same IDs as the base row's keys, bound in the
      // same order as the placeholders.
      setPreparedStatementValue(pStmt, k+1, rowToDel.getField(pkField.getID()), true);
    }
    rc = pStmt.executeUpdate();
      
    if (!givenConnection) conn.commit();
  
    return rc;
  }
  catch (Exception e)
  { try
    { log.error("<<<< WebFormDBManager.deleteRow - Error :"+e.getMessage());
      if( !givenConnection )
      { rollback(conn);
      }
    }
    catch(Exception e2)
    { throw new Exception("WebFormDBManager * deleteRow Exception : "+e2.getMessage());
    }
    String msgSuite = "";
    if( sQuery != null )
    { msgSuite += " - Requete : '"+sQuery+"'";
    }
    String msgException = StringUtilities.getNString(e.getMessage());
    String msgFormatted = formatMessage(StringUtilities.getNString(e.getMessage()));
    if( msgFormatted.equals(msgException) )
    { msgFormatted = "WebFormDBManager.deleteRow - Erreur : "+msgFormatted+msgSuite;
    }
    // The SQLException type is kept so callers can tell database errors apart; other failures
    // become a plain Exception with the same message.
    if( e instanceof SQLException )
    { throw new SQLException(msgFormatted);
    }
    throw new Exception(msgFormatted);
  }
  finally
  { log.debug("WebFormDBManager.deleteRow - End");
    closeQueryObjects(null, pStmt);
    if (!givenConnection)
    { closeConnection(conn);
    }
  }
}
/***********************************************************************
 *   Methode    :  insertRow(WebForm webForm, TRow rowToAdd)           *
 **********************************************************************/
public void insertRow(WebForm webForm, TRow rowToAdd) throws Exception
{
  insertRow(webForm, rowToAdd, null);
}
/***********************************************************************
 *   Methode    :  insertRow(WebForm webForm, TRow rowToAdd, Connection conn)
 **********************************************************************/
public int insertRow(WebForm webForm, TRow rowToAdd, Connection conn) throws Exception
{
  // Inserts one form row. It first fills generated keys and applies "BI" value patterns, then runs
  // the insert and recovers empty keys by max(). After that it applies "AI" value patterns and
  // file patterns and writes BLOBs; a Form with MULTI_SAVE also inserts into each listed alias
  // table. It returns the main insert's update count, or -1 when no table is defined.
  log.debug("WebFormDBManager.insertRow - Begin ");
  ResultSet         rs    = null;
  PreparedStatement pStmt = null;
  String sQuery = null;
  boolean givenConnection = true;
  int k;
  try
  { if( webForm.getVTableName().size() == 0 )
    { log.debug("WebFormDBManager.insertRow - Aucune table definie pour ce form -> pas d'insert ");
      return -1;
    }
    if( conn == null )
    { conn = getConnection();
      givenConnection = false;
    }
    sQuery = webForm.buildInsert(rowToAdd.getFields());  
    log.debug("WebFormDBManager.insertRow - query : '"+sQuery+"'");
    for( k = 0; k < rowToAdd.getFields().length; k++ )
    {
      FieldDB aField = (FieldDB)rowToAdd.getFields()[k];
      // A default of "#GUID#" gets a random UUID string; otherwise a field with a sequence name
      // gets that sequence's nextval from a "from dual" query. Both are stored through
      // setSequenceFieldValue.
      if( aField.getDefaultValue().equals("#GUID#") )
      { GUIDManager uuid = GUIDManager.randomUUID(); // Get a new id
        String id = uuid.toString();
        webForm.setSequenceFieldValue(aField, id);
      }
      else if( !StringUtilities.getNString(aField.getSeqName()).equals("") )
      {
        try
        {
          pStmt = conn.prepareStatement("Select "+aField.getSeqName()+".nextval from dual");
          rs    = pStmt.executeQuery();
          if( rs.next() )
          {
            webForm.setSequenceFieldValue(aField, rs.getString(1));
          }
          else
          {
            // A sequence that returns no row aborts the insert, and the catch below blanks the
            // sequence fields.
            throw new Exception("Error when retrieving nextval of sequence '"+aField.getSeqName()+"'");
          }
        }
        finally
        {
          closeQueryObjects(rs, pStmt);
          rs    = null;
          pStmt = null;
        }
      }
    }
    
    //PRE_TREATMENT 
    for( k = 0; k < rowToAdd.getFields().length; k++ )
    { 
      FieldDB aField = (FieldDB)rowToAdd.getFields()[k];
      // When a field names a linked key field and has a value, that value is copied into the key's
      // current and initial value before the insert, so the key comes from the linked field.
      String pkField_linked = StringUtilities.getNString(aField.getPkField_linked());
      if( !pkField_linked.equals("") )
      { Field pkField = Field.getFieldById(pkField_linked, rowToAdd.getFields());
        if( pkField != null && !aField.getValue().equals("") )
        { pkField.setValue(aField.getValue());
          pkField.setInitialValue(aField.getValue());
        }
      }
      
      // Context "BI" applies VALUE_PATTERN_BI to the value in memory only, before the values are
      // bound.
      saveFieldValueAs(aField, rowToAdd, webForm, conn, "BI");
    }
    
    pStmt = conn.prepareStatement(sQuery);
    // The bound values come from getRowFieldsParameter, in the order of the placeholders
    // buildInsert produced.
    List vFields = webForm.getRowFieldsParameter(rowToAdd, false);
    for (int j = 0; j < vFields.size(); j++ )
    { setPreparedStatementValue(pStmt, j+1, (Field)vFields.get(j), true);
    }
    int rc = pStmt.executeUpdate();
    closeQueryObjects(null, pStmt);
    pStmt = null;
    
    String wcPkFields = "";
    for( k = 0; k < rowToAdd.getPkFields().size(); k++ )
    { FieldDB pkField = (FieldDB)rowToAdd.getPkFields().get(k);
      // A key still empty after the insert is read back as max(column) of its table on the same
      // connection, which sees the uncommitted row. Example: with existing keys 1 to 41, a new row
      // holding 42 sets the field to 42.
      if( StringUtilities.getNString(pkField.getValue()).equals("") )
      {
        String table = pkField.getFieldTable();
        String name  = StringUtilities.getStringExtracted(pkField.getName());
        String res = executeSelect(table, "max("+name+")", null, conn);
        pkField.setValue(res);
        pkField.setInitialValue(res);
      }

      // Collects " AND name = ? " for each key; gestTRowBlob binds these placeholders from the key
      // fields in the same order.
      wcPkFields+=" AND "+pkField.getName()+" = ? ";
    } 
    
    //POST_TREATMENT 
    //update BLOB + autres tables
    for( k = 0; k < rowToAdd.getFields().length; k++ )
    { 
      FieldDB aField = (FieldDB)rowToAdd.getFields()[k];
      String pkField_linked = StringUtilities.getNString(aField.getPkField_linked());
      // The key is copied from the linked field again, this time even when the value is empty, so
      // later patterns and the BLOB update see the final key.
      if( !pkField_linked.equals("") )
      { Field pkField = Field.getFieldById(pkField_linked, rowToAdd.getFields());
        if( pkField != null )
        { pkField.setValue(aField.getValue());
          pkField.setInitialValue(aField.getValue());
        }
      }
      
      // In context "AI" a changed value is written back at once through updateRow, because the row
      // now exists; file renaming and writing follow.
      saveFieldValueAs(aField, rowToAdd, webForm, conn, "AI");
      saveFieldFileAs(aField, rowToAdd, webForm, conn);
    }
    // BLOB columns are written only after the row exists, because gestTRowBlob updates and selects
    // it by key.
    gestTRowBlob((WebForm)webForm, rowToAdd, conn, wcPkFields);
    
    if( webForm instanceof Form )
    { 
      Form form = (Form)webForm; 
      // MULTI_SAVE defaults to false. The alias list is comma-separated and empty entries are
      // skipped, so "T2,,T3" handles T2 and T3. Parameters come from form.getTRow(), the form's
      // own current row.
      if( StringUtilities.stringToBoolean((String)form.getCustomObjectParams("MULTI_SAVE"), false) )
      { String[] lTableAlias = StringUtilities.getNString((String)form.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
        for( int iAlias = 0; iAlias <  lTableAlias.length; iAlias++ )
        { String aTableAlias = lTableAlias[iAlias];
          if( !aTableAlias.equals("") )
          {
            sQuery = form.buildInsert(aTableAlias, form.getBaseRow().getFields());  
            log.debug("<<<< WebFormDBManager.insertRow - sQuery for ["+aTableAlias+"] : '"+sQuery+"'");
            try
            { pStmt = conn.prepareStatement(sQuery);
              vFields = form.getRowFieldsParameter(aTableAlias, form.getTRow(), false);
              int cptParam = 1;
              for (int j = 0; j < vFields.size(); j++ )
              { setPreparedStatementValue(pStmt, cptParam++, (Field)vFields.get(j));
              }
              boolean rcM = pStmt.execute();
              log.debug("<<<< WebFormDBManager.insertRow - OK for ["+aTableAlias+"] : "+rcM);
            }
            finally
            { if( pStmt != null ) pStmt.close();
              pStmt = null;
            }
            wcPkFields = "";
            // MULTI_SAVE.PK_FIELD.LIST.<alias> names fields whose empty values are recovered by
            // max() just like the main keys. Linked keys and file patterns are then applied again.
            String pk_field_list_ms = StringUtilities.getNString((String)form.getCustomObjectParams("MULTI_SAVE.PK_FIELD.LIST."+aTableAlias));
            log.debug("<<<< WebFormDBManager.insertRow - MULTI_SAVE.PK_FIELD.LIST.["+aTableAlias+"] : '"+pk_field_list_ms+"'");
            if( !pk_field_list_ms.equals("") )
            { 
              String[] lPkField = pk_field_list_ms.split(",");
              for( k = 0; k < lPkField.length; k++ )
              { FieldDB pkField = (FieldDB)rowToAdd.getField(lPkField[k]);
                if( StringUtilities.getNString(pkField.getValue()).equals("") )
                {
                  String table = pkField.getFieldTable();
                  String name  = StringUtilities.getStringExtracted(pkField.getName());
                  String res = executeSelect(table, "max("+name+")", null, conn);
                  pkField.setValue(res);
                  pkField.setInitialValue(res);
                }
                wcPkFields+=" AND "+pkField.getName()+" = ? ";
              } 
              for( k = 0; k < rowToAdd.getFields().length; k++ )
              { 
                FieldDB aField = (FieldDB)rowToAdd.getFields()[k];
                String pkField_linked = StringUtilities.getNString(aField.getPkField_linked());
                if( !pkField_linked.equals("") )
                { Field pkField = Field.getFieldById(pkField_linked, rowToAdd.getFields());
                  if( pkField != null )
                  { pkField.setValue(aField.getValue());
                    pkField.setInitialValue(aField.getValue());
                  }
                }
                
                // Only the "AI" context writes a changed value back, so here a pattern changes
                // only the value in memory.
                saveFieldValueAs(aField, rowToAdd, webForm, conn, "--------");
                saveFieldFileAs(aField, rowToAdd, webForm, conn);
              }
            }
          }
        }
      }
    }
    
    // When the connection is owned, one commit covers the insert, the pattern updates, the BLOBs
    // and the alias inserts together.
    if (!givenConnection) conn.commit();
    return rc;
  }
  catch (Throwable e)
  { 
    //Reset sequence fields to blank
    for( k = 0; k < rowToAdd.getFields().length; k++ )
    {
      FieldDB aField = (FieldDB)rowToAdd.getFields()[k];
      if( !StringUtilities.getNString(aField.getSeqName()).equals("") )
      { aField.setValue("");
        aField.setInitialValue("");
      }
    }
    
    try
    { log.error("<<<< WebFormDBManager.insertRow - Error :"+e.getMessage(), e);
      if( !givenConnection )
      { rollback(conn);
      }
    }
    catch(Exception e2)
    { throw new Exception("WebFormDBManager * insertRow Exception : "+e2.getMessage());
    }
    String msgSuite = "";
    if( sQuery != null )
    { msgSuite += " - Requete : '"+sQuery+"'";
    }
    String msgException = StringUtilities.getNString(e.getMessage());
    String msgFormatted = formatMessage(StringUtilities.getNString(e.getMessage()));
    if( msgFormatted.equals(msgException) )
    { msgFormatted = "WebFormDBManager.insertRow - Erreur : "+msgFormatted+msgSuite;
    }
    // Same error reshaping as deleteRow: the SQLException type is kept and the message is
    // formatted.
    if( e instanceof SQLException )
    { throw new SQLException(msgFormatted);
    }
    throw new Exception(msgFormatted);
  }
  finally
  { log.debug("WebFormDBManager.insertRow - End");
    closeQueryObjects(null, pStmt);
    if( !givenConnection )
    { closeConnection(conn);
    }
  }
}
/**
 * saveFieldValueAs 
 */
public void saveFieldValueAs(Field aField, TRow tRow, WebForm webForm, Connection conn, String context) throws Throwable
{
  // Reads VALUE_PATTERN_<context> and applies it with WebForm.applyPatternForValue. No pattern, or
  // a result equal to the current value, changes nothing. Only context "AI" persists the change,
  // through updateRow restricted to this one field. Example: context "BI" reads VALUE_PATTERN_BI.
  String sPattern = StringUtilities.getNString((String)aField.getCustomObjectParams("VALUE_PATTERN_"+context));
  if( !sPattern.equals("") )
  {
    String sValuePatternApplied = WebForm.applyPatternForValue(sPattern, aField.getValue(), tRow);
    if( !sValuePatternApplied.equals(aField.getValue()) )
    { aField.setValue(sValuePatternApplied);
      
      //update new value
      if( context.equals("AI") )
      { updateRow(tRow, webForm, new String[]{aField.getID()} , conn);
      }
    }     
  }
}
/**
 * saveFieldFileAs 
 */
public void saveFieldFileAs(Field aField, TRow tRow, WebForm webForm, Connection conn) throws Throwable
{
  // With a SAVE_AS_PATTERN set, this computes a file name from the pattern, renames the old file
  // to it and writes any uploaded content there. It may also resize the file as an image and copy
  // the final value into another field. It needs the current HttpServletRequest stored under
  // "request" in ThreadLocalHashtable, which supplies the web application's real path and base
  // URL.
  String sPattern = StringUtilities.getNString((String)aField.getCustomObjectParams("SAVE_AS_PATTERN"));
  if( !sPattern.equals("") )
  {           
    HttpServletRequest request = (HttpServletRequest)ThreadLocalHashtable.getInstance().get("request");
    String webAppPath = request.getSession().getServletContext().getRealPath("");
    String webAppUrl = ServletToolKit.getHostAndContextURL(request);
    String filename        = aField.getValue();
    String sValuePatternApplied_temp;
    // A FILE field gets the pattern only when a new upload with a non-empty name exists; otherwise
    // its stored value is kept. Other kinds always get the pattern.
    if( aField.getKind().equals(FieldKind.FILE) )
    {
      if( aField.getFileItem() != null && !StringUtilities.getNString(aField.getFileItem().getName()).equals("") )
      {
        sValuePatternApplied_temp = WebForm.applyPatternForFilename(sPattern, filename, tRow);
        log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("+aField.getID()+") - FILE input changed - value ('"+filename+"') => '"+sValuePatternApplied_temp+"'");
      }
      else
      { 
        log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("+aField.getID()+") - FILE input didn't changed => value = '"+filename+"'");
        sValuePatternApplied_temp = filename;
      }
    }
    else
    {
      sValuePatternApplied_temp = WebForm.applyPatternForFilename(sPattern, filename, tRow);
    }
    // The #WEBAPP_URL# token is removed for the disk path and replaced by the base URL plus "/"
    // for the stored value. Example: pattern result "#WEBAPP_URL#files/42.PNG" with base URL U
    // stores "U/files/42.PNG" and writes <webAppPath>/files/42.png.
    String sValuePatternApplied_toWrite       = sValuePatternApplied_temp.replaceAll("#WEBAPP_URL#", "");
    String sValuePatternApplied               = sValuePatternApplied_temp.replaceAll("#WEBAPP_URL#", webAppUrl+"/");
    String complete_filename = webAppPath + File.separator + sValuePatternApplied_toWrite;  
    //Change extension to lowercase
    int posExt = complete_filename.lastIndexOf(".");
    if( posExt != -1 )
    {
      String ext = complete_filename.substring(posExt);
      complete_filename = complete_filename.substring(0, posExt)+ext.toLowerCase();
    }
    
    // When the value changed, the new value is saved (if the field is updateable) before the file
    // is renamed. Rename errors, including paths outside the root, are only logged and do not stop
    // the save.
    if( !sValuePatternApplied.equals(aField.getValue()) )
    { aField.setValue(sValuePatternApplied);
      
      //update new value
      if( aField.isUpdateable() )
      { updateRow(tRow, webForm, new String[]{aField.getID()} , conn);
      }
      try
      {
        String initialFilename = webAppPath + File.separator + filename;  
        // Both the old and the new path must resolve inside webAppPath; see isInsideFolder.
        if( !isInsideFolder(webAppPath, initialFilename) || !isInsideFolder(webAppPath, complete_filename) )
        { throw new IOException("File '"+initialFilename+"' or '"+complete_filename+"' is outside of '"+webAppPath+"'");
        }
        File f = new File(initialFilename);
        File f1 = new File(complete_filename);
        boolean b = f.renameTo(f1);
        log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("+aField.getID()+") '"+initialFilename+"' renamed to '"+complete_filename+"' => "+b);
      }
      catch(Throwable t)
      {
        log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("+aField.getID()+") Rename ERROR", t);
      }
    }     
    // Uploaded content with a size above zero is written to the computed path after the same
    // containment check, which here throws. mkdirs returns false when the folders already exist,
    // so the log line appears only when something was created.
    if( !sValuePatternApplied.equals("") && aField.getFileItem() != null && aField.getFileItem().getSize() > 0 )
    { if( !isInsideFolder(webAppPath, complete_filename) )
      { throw new IOException("File '"+complete_filename+"' is outside of '"+webAppPath+"'");
      }
      File fToWrite = new File(complete_filename);
      if( fToWrite.getParentFile().mkdirs() )
      {
        log.debug("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("+aField.getID()+") folder(s) created");
      }
      try
      {
        // A write failure is logged and rethrown, which aborts the caller's save.
        if( aField.getFileItem().getSize() > 0 ) aField.getFileItem().write(fToWrite);
      }
      catch( Throwable t )
      {
        log.warn("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("+aField.getID()+") - FileItem().write - ERROR", t);
        throw t;
      }
      try
      {
        String RESIZED_IMAGE_W = StringUtilities.getNString((String)aField.getCustomObjectParams("RESIZED_IMAGE_W"));
        String RESIZED_IMAGE_H = StringUtilities.getNString((String)aField.getCustomObjectParams("RESIZED_IMAGE_H"));
        if( !RESIZED_IMAGE_W.equals("") || !RESIZED_IMAGE_H.equals("") )
        {
          // A missing size copies the other one: W=200 and H="" give a 200x200 box, with the ratio
          // kept and smaller images kept as they are. The result overwrites the same file as JPEG
          // whatever its extension. Any resize error, including a non-numeric size, is only
          // logged.
          RESIZED_IMAGE_W = StringUtilities.getEString(RESIZED_IMAGE_W, RESIZED_IMAGE_H);
          RESIZED_IMAGE_H = StringUtilities.getEString(RESIZED_IMAGE_H, RESIZED_IMAGE_W);
          String complete_filenameResized = complete_filename;
          InputStream is = new FileInputStream(new File(complete_filename));
          int scaledWidth   = Integer.parseInt(RESIZED_IMAGE_W);
          int scaledHeight  = Integer.parseInt(RESIZED_IMAGE_H);
          boolean preserveRatio = true;
          boolean keepIfSmaller = true;
          BufferedImage outBufferedImage = ImageUtilities.resizeImage(is, scaledWidth, scaledHeight, preserveRatio, keepIfSmaller);
          if( outBufferedImage != null)
          {
            FileOutputStream fos = new FileOutputStream(complete_filenameResized);
            ImageIO.write(outBufferedImage, "jpg", fos);  
            fos.flush();
            fos.close();
          }
        }
      }
      catch(Throwable t)
      {
        log.error("<<<<<<<<<<< WebFormDBManager.saveFieldFileAs("+aField.getID()+") RESIZE ERROR ", t);
      }
      
      // saveFieldFileAsPostTreatment is called even when the resize failed, because that failure
      // is only logged.
      webForm.saveFieldFileAsPostTreatment(complete_filename, aField, tRow);
    }
    
    //Rename filename value to another field if you have to
    String IMAGE_FIELD = StringUtilities.getNString((String)aField.getCustomObjectParams("IMAGE_FIELD"));
    if( !IMAGE_FIELD.equals("") && tRow.getField(IMAGE_FIELD) != null )
    { tRow.getField(IMAGE_FIELD).setValue(sValuePatternApplied);
    }
  }
}
/**
 * isInsideFolder
 */
private static boolean isInsideFolder(String baseFolder, String path) throws IOException
{
  // Canonical paths resolve ".", ".." and symbolic links before comparing, and the prefix ends in
  // a separator so a sibling folder with a longer name does not match. Example with base /srv/app:
  // /srv/app/files/a.png is inside, /srv/app/../etc/x is not, /srv/app2/x is not, and /srv/app
  // itself is.
  String base   = new File(baseFolder + File.separator).getCanonicalPath();
  String target = new File(path).getCanonicalPath();
  String prefix = base.endsWith(File.separator) ? base : base + File.separator;
  return target.equals(base) || target.startsWith(prefix);
}
/**
 * saveValuesOfTable
 */
public boolean saveValuesOfTable(IGeneralDataList iGeneralDataList) throws Exception
{
  return saveValuesOfTable(iGeneralDataList, null);
}
/**
 * saveValuesOfTable
 */
public boolean saveValuesOfTable(IGeneralDataList iGeneralDataList, String supplWhereClause, List vSupplFieldWhereClause) throws Exception
{
  return saveValuesOfTable(iGeneralDataList, supplWhereClause, vSupplFieldWhereClause, null);
}
/**
 * saveValuesOfTable
 */
public boolean saveValuesOfTable(IGeneralDataList iGeneralDataList, Connection conn) throws Exception
{
  return saveValuesOfTable(iGeneralDataList, conn, false);
}
/**
 * saveValuesOfTable
 */
public boolean saveValuesOfTable(IGeneralDataList iGeneralDataList, String supplWhereClause, List vSupplFieldWhereClause, Connection conn) throws Exception
{
  return saveValuesOfTable(iGeneralDataList, supplWhereClause, vSupplFieldWhereClause, conn, false);
}
/**
 * saveValuesOfTable
 */
public boolean saveValuesOfTable(IGeneralDataList iGeneralDataList, Connection conn, boolean applyUnchangedState) throws Exception
{
  return saveValuesOfTable(iGeneralDataList, null, null, conn, applyUnchangedState);
}
/**
 * saveValuesOfTable
 */
public boolean saveValuesOfTable(IGeneralDataList iGeneralDataList, String supplWhereClause, List vSupplFieldWhereClause, Connection conn, boolean applyUnchangedState) throws Exception
{
  // Saves every row through saveRow with one update text built once from the base row and
  // supplWhereClause. saveSuccess is set true first, and saveRow clears it when an access check
  // fails. Errors go to manageException; false is returned whenever that call returns normally.
  log.debug("WebFormDBManager.saveValuesOfTable - Begin ");
  boolean givenConnection = true;
  try
  {
    String sMainQueryUpdate = null;
    try
    {
      if( conn == null )
      { conn = getConnection();
        givenConnection = false;
      }
      ((WebForm)iGeneralDataList).setSaveSuccess(true);
      TTable tTable = iGeneralDataList.getTTable();
      sMainQueryUpdate = iGeneralDataList.buildUpdate(tTable.getBaseRow().getFields(), supplWhereClause);
      log.debug("WebFormDBManager.saveValuesOfTable - sMainQueryUpdate : '"+sMainQueryUpdate+"'");
      // SAVE_NEW_ROW_NOT_CHANGED defaults to true, which inserts NEW rows even when untouched;
      // false skips NEW rows that have no changes.
      boolean bSAVE_NEW_ROW_NOT_CHANGED = StringUtilities.stringToBoolean((String)iGeneralDataList.getCustomObjectParams("SAVE_NEW_ROW_NOT_CHANGED"), true);
      for( int i = 0; i < tTable.getVRow().size(); i++ )
      { TRow tRow = (TRow)tTable.getVRow().get(i);
        saveRow(tRow, userSession, iGeneralDataList, sMainQueryUpdate, vSupplFieldWhereClause, applyUnchangedState, bSAVE_NEW_ROW_NOT_CHANGED, conn);
      }
      
      if (!givenConnection) conn.commit();
      return true;
    }
    catch(Throwable e)
    { try
      { log.error("<<<< WebFormDBManager.saveValuesOfTable - Error :"+e.getMessage(), e);
        if( !givenConnection )
        { rollback(conn);
        }
      }
      catch(Exception e2)
      { throw new Exception("WebFormDBManager * saveValuesOfTable Exception : "+e2.getMessage());
      }
      String msgSuite = "";
      if( sMainQueryUpdate != null )
      { msgSuite += " - Requete : '"+sMainQueryUpdate+"'";
      }
      log.error("<<<< WebFormDBManager.saveValuesOfTable - msgSuite = "+msgSuite);
      manageException(e, "saveValuesOfTable");
      return false;
    }
  }
  finally
  { log.debug("WebFormDBManager.saveValuesOfTable - End ");
    if( !givenConnection )
    { closeConnection(conn);
    }
    // Every call, whatever its outcome, ends by requesting garbage collection and running pending
    // finalizers.
    System.gc();
    System.runFinalization();
  }
}
/**
 * saveRow
 */
public boolean saveRow(TRow tRow, IGenericUserSession userSession, IGeneralDataList iGeneralDataList, Connection conn) throws Throwable
{
  // Shortcut with an empty extra where clause and no extra parameters; rows end UNCHANGED, and NEW
  // rows are inserted even when untouched.
  String sMainQueryUpdate = iGeneralDataList.buildUpdate(iGeneralDataList.getTTable().getBaseRow().getFields(), "");
  log.debug("WebFormDBManager.saveRow - sMainQueryUpdate : '"+sMainQueryUpdate+"'");
  return saveRow(tRow, userSession, iGeneralDataList, sMainQueryUpdate, null, true, true, conn);
}
/**
 * saveRow
 */
public boolean saveRow(TRow tRow, IGenericUserSession userSession, IGeneralDataList iGeneralDataList, String sMainQueryUpdate, List vSupplFieldWhereClause, boolean applyUnchangedState, boolean bSAVE_NEW_ROW_NOT_CHANGED, Connection conn) throws Throwable
{
  // Works by row state: a MODIFIED row updates the main table and any MULTI_SAVE aliases; a NEW
  // row goes through insertRow, but only for a WebForm. Any other state does nothing and returns
  // true. Access is checked twice through the session, first with a null first argument and then
  // with the connection. A denial restores the row, clears saveSuccess and returns false without
  // an error, so saveValuesOfTable goes on with the next row.
  boolean givenConnection = true;
  PreparedStatement pStmt = null;
  try
  {
    if( conn == null )
    { conn = getConnection();
      givenConnection = false;
    }
    boolean bGestBlob = false;
    if( tRow.getRowState().equals(TRowState.MODIFIED) )
    { //UPDATE
      if( userSession != null && !userSession.hasWebFormAccessRW(null, (WebForm)iGeneralDataList, tRow) )
      { tRow.restore();
        log.warn("WebFormDBManager.saveValuesOfTable("+iGeneralDataList.getID()+") - hasWebFormAccessRW(row:"+tRow.toString()+") = false");
        ((WebForm)iGeneralDataList).setSaveSuccess(false);
        return false;
      }
      if( userSession != null && !userSession.hasWebFormAccessRW((WebForm)iGeneralDataList, tRow, conn) )
      { tRow.restore();
        log.warn("WebFormDBManager.saveValuesOfTable("+iGeneralDataList.getID()+") - hasWebFormAccessRW(row:"+tRow.toString()+") = false");
        ((WebForm)iGeneralDataList).setSaveSuccess(false);
        return false;
      }
      // An empty main update skips the main table, but alias updates and BLOB writes still run.
      if( sMainQueryUpdate.equals("") )
      { log.debug("<<<< WebFormDBManager.saveValuesOfTable - no MainQueryUpdate");
      }
      else
      { pStmt = conn.prepareStatement(sMainQueryUpdate);
        List vFields = iGeneralDataList.getRowFieldsParameter(tRow, true);
        int cptParam = 1;
        for( int j = 0; j < vFields.size(); j++ )
        { setPreparedStatementValue(pStmt, cptParam++, (Field)vFields.get(j));
        }
        // Extra where-clause values follow the row's values. Example: three row values then one
        // extra value binds the extra one at index 4.
        if( vSupplFieldWhereClause != null )
        { for( int j = 0; j < vSupplFieldWhereClause.size(); j++ )
          { setPreparedStatementValue(pStmt, cptParam++, (Field)vSupplFieldWhereClause.get(j));
          }
        }
        int r = pStmt.executeUpdate();
        log.debug("<<<< WebFormDBManager.saveValuesOfTable - sMainQueryUpdate for main table OK : "+r);
        closeQueryObjects(null, pStmt);
        pStmt = null;
      }
      
      if( StringUtilities.stringToBoolean((String)iGeneralDataList.getCustomObjectParams("MULTI_SAVE"), false) )
      { String aTableAlias = null;
        try
        { String[] lTableAlias = StringUtilities.getNString((String)iGeneralDataList.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
          for( int k = 0; k < lTableAlias.length; k++ )
          { aTableAlias = lTableAlias[k];
            if( !aTableAlias.equals("") )
            {
              // Alias updates get neither the extra where clause nor its values. Any failure is
              // wrapped and rethrown, which aborts the whole save.
              String sQueryUpdate = iGeneralDataList.buildUpdate(aTableAlias, iGeneralDataList.getBaseRow().getFields(), null);
              log.debug("<<<< WebFormDBManager.saveValuesOfTable - sQueryUpdate for ["+aTableAlias+"] : '"+sQueryUpdate+"'");
              pStmt = conn.prepareStatement(sQueryUpdate);
              List vFields = iGeneralDataList.getRowFieldsParameter(aTableAlias, tRow, true);
              int cptParam = 1;
              for( int j = 0; j < vFields.size(); j++ )
              { setPreparedStatementValue(pStmt, cptParam++, (Field)vFields.get(j));
              }
              int r = pStmt.executeUpdate();
              pStmt.close();
              pStmt = null;
              log.debug("<<<< WebFormDBManager.saveValuesOfTable - OK for ["+aTableAlias+"] : "+r);
            }
          }
        }
        catch(Throwable t)
        { log.error("<<<< WebFormDBManager.saveValuesOfTable - ERROR ["+aTableAlias+"] : "+t, t);
          throw new Exception(t);
        }
      }
      
      bGestBlob = true;
      // The row becomes UNCHANGED when this method owns the connection or the caller asks for it;
      // otherwise it stays MODIFIED until the caller changes it.
      if( !givenConnection || applyUnchangedState )
      { tRow.setRowState(TRowState.UNCHANGED);
      }
      // Each key's initial value is set to its current value, so the row's initial key matches
      // what was just written.
      for( int k = 0; k < tRow.getPkFields().size(); k++ )
      { FieldDB pkField = (FieldDB)tRow.getPkFields().get(k);
        pkField.setInitialValue(pkField.getValue());
      }
    }
    else if( tRow.getRowState().equals(TRowState.NEW) && iGeneralDataList instanceof WebForm )
    { //INSERT
      // An untouched NEW row is skipped when the flag is false; false is returned and saveSuccess
      // is left as it is.
      if( !bSAVE_NEW_ROW_NOT_CHANGED && !tRow.hasChanged() )
      { return false;
      }
      if( userSession != null && !userSession.hasWebFormAccessRW(null, (WebForm)iGeneralDataList, tRow) )
      { tRow.restore();
        log.warn("WebFormDBManager.saveValuesOfTable("+iGeneralDataList.getID()+") - hasWebFormAccessRW(row:"+tRow.toString()+") = false");
        ((WebForm)iGeneralDataList).setSaveSuccess(false);
        return false;
      }
      if( userSession != null && !userSession.hasWebFormAccessRW((WebForm)iGeneralDataList, tRow, conn) )
      { tRow.restore();
        log.warn("WebFormDBManager.saveValuesOfTable("+iGeneralDataList.getID()+") - hasWebFormAccessRW(row:"+tRow.toString()+") = false");
        ((WebForm)iGeneralDataList).setSaveSuccess(false);
        return false;
      }
      insertRow((WebForm)iGeneralDataList, tRow, conn);
      bGestBlob = true;
      if( !givenConnection || applyUnchangedState )
      { tRow.setRowState(TRowState.UNCHANGED);
      }
    }
    
    // Both branches set bGestBlob; the key clause is rebuilt from the key names in the same order
    // in which gestTRowBlob binds them.
    if( bGestBlob )
    { String wcPkFields = "";
      for( int k = 0; k < tRow.getPkFields().size(); k++ )
      { FieldDB pkField = (FieldDB)tRow.getPkFields().get(k);
        wcPkFields+=" AND "+pkField.getName()+" = ? ";
      }
      gestTRowBlob((WebForm)iGeneralDataList, tRow, conn, wcPkFields);
    }
    
    if (!givenConnection) conn.commit();
    return true;
  }
  catch(Throwable e)
  { log.error("WebFormDBManager.saveRow("+iGeneralDataList.getID()+") - ERROR :"+e.getMessage());
    // An owned connection is rolled back directly, and the original throwable is rethrown
    // unchanged.
    if( !givenConnection )
    { conn.rollback();
    }
    throw e;
  }
  finally
  { if (!givenConnection)
    { closeConnection(conn);
    }
    closeQueryObjects(null, pStmt);
  }
}
/***********************************************************************
 *   Methode    :  updateRow(tRow, WebForm webForm, String[] fieldToUpdate,Connection conn)*
 **********************************************************************/
public int updateRow(TRow tRow, WebForm webForm, String[] fieldToUpdate,Connection conn) throws Throwable
{
  // Updates only the listed field IDs of tRow. Each field must exist in the base row, have a
  // non-empty name, be updateable and be written as "alias.column" with an alias the form knows.
  // Any failed check returns -1 before any SQL runs. The update targets the alias of the last
  // listed field, and the method returns the update count.
  boolean givenConnection = true;

  PreparedStatement pStmt = null;
  try
  {
    if( conn == null )
    { conn = getConnection();
      givenConnection = false;
    }
    
    String query = "";
    String tableAlias = webForm.getBaseTableAlias();
    for( int k = 0; k < fieldToUpdate.length; k++ )
    { FieldDB fieldDB = (FieldDB)webForm.getBaseRow().getField(fieldToUpdate[k]);
      if( fieldDB == null )
      {
        log.debug("<<<< WebFormDBManager.updateRow - no update - '"+fieldToUpdate[k]+"' not found !");
        return -1;
      }
      if( fieldDB.getName().equals("") )
      {
        log.debug("<<<< WebFormDBManager.updateRow - no update - '"+fieldToUpdate[k]+"' name is empty");
        return -1;
      }
      if( !fieldDB.isUpdateable() )
      {
        log.debug("<<<< WebFormDBManager.updateRow - no update - '"+fieldToUpdate[k]+"' is not updateable field");
        return -1;
      }
      // Example: "T1.NAME" splits into T1 and NAME, and T1 is looked up among the aliases. "NAME"
      // alone leaves idxTable at -1. "UPPER(T1.NAME)" splits into "UPPER(T1" and "NAME)", which is
      // not a known alias; both cases return -1.
      String[] partFieldName = fieldDB.getName().split("\\.");
      int idxTable = -1;
      if( partFieldName.length == 2 )
      { tableAlias = fieldDB.getName().split("\\.")[0];
        idxTable = ListUtil.findPosition(webForm.getVTableAlias(), tableAlias, false);
      }
      if( idxTable == -1 )
      { log.debug("<<<< WebFormDBManager.updateRow - no update - '"+fieldToUpdate[k]+"' is not updateable expression");
        return -1;
      }
    }
    query = webForm.buildUpdate(tableAlias, webForm.getBaseRow().getFields(), null, fieldToUpdate);
    
    log.debug("<<<< WebFormDBManager.updateRow - Query : '"+query+"'");
    int i     = 0;
    pStmt = conn.prepareStatement(query);
    // The values come from getRowFieldsParameter restricted to the same array given to
    // buildUpdate, so they line up with its placeholders.
    List vFields = webForm.getRowFieldsParameter(tRow, true,fieldToUpdate);
    for (i = 0; i < vFields.size(); i++)
    { setPreparedStatementValue(pStmt, i+1, (Field)vFields.get(i));
    }
    i = pStmt.executeUpdate();
    log.debug("<<<< WebFormDBManager.updateRow => "+i);
    if (!givenConnection) conn.commit();
    return i;
  }
  catch(Throwable e)
  { log.error("WebFormDBManager.updateRow - ERROR :"+e.getMessage());
    if( !givenConnection )
    { conn.rollback();
    }
    throw e;
  }
  finally 
  { if (!givenConnection)
    { closeConnection(conn);
    }
    closeQueryObjects(null, pStmt);
  }
}
//************************************************************************************************
//*                                  F O R M   O P E R A T I O N S                               *
//************************************************************************************************
//************************* Fill Form ******************************
/***********************************************************************
 *   Method : fillForm(Form form)                                       *
 **********************************************************************/
public void fillForm(Form form) throws Exception
{
  fillForm(form, null);
}
/***********************************************************************
 *   Method : fillForm(Form form, Connection conn)                      *
 **********************************************************************/
public void fillForm(Form form, Connection conn) throws Exception
{
  // Loads the form's single row. It binds all of the form's field parameters, takes only the first
  // record and copies its columns by position into the form's own TRow fields, in place.
  // loadSuccess records whether a record was found; finding none is not an error.
  log.debug("WebFormDBManager.fillForm - Begin ");
  PreparedStatement stmt = null;
  ResultSet         rs   = null;
  int i = 0;
  String sSelect = null;
  boolean givenConnection = true;
  try
  { 
    if( conn == null )
    { conn = getConnection();
      givenConnection = false;
    }
    String query = form.buildSelect();
    log.debug("WebFormDBManager.fillForm - query : '"+query+"'");
    
    stmt = conn.prepareStatement(query);

    List vAllFieldParameters = form.getAllFieldParameters();
    for (int j = 0; j < vAllFieldParameters.size(); j++) 
    { Field field = (Field)vAllFieldParameters.get(j);
      setPreparedStatementValue(stmt,j+1, field);
    }

    rs = stmt.executeQuery();
    if (rs.next()) 
    {
      Field[] fields  = (Field[])form.getTRow().getFields();
      //Alim du Form d'apres le ResultSet
      for (int j = 0; j < fields.length; j++) 
      { setFieldValueFromResultSet(rs, j+1, fields[j]);
      }
      form.setLoadSuccess(true);
    }
    else
    { form.setLoadSuccess(false);
    }
    log.debug("WebFormDBManager.fillForm - OK ");
    if (!givenConnection) conn.commit();
    
    log.debug("WebFormDBManager.fillForm - End ");
  }
  catch(Throwable e)
  { try
    { log.error("<<<< WebFormDBManager.fillForm - Error :"+e.getMessage()); 
      if( !givenConnection )
      { rollback(conn);
      }
    }
    catch(Exception e2)
    { throw new Exception("WebFormDBManager * fillForm Exception : "+e2.getMessage());
    }
    String msgSuite = "";
    if( i != 0 )
    { msgSuite += " - Requete : '"+sSelect+"'";
    }
    throw new Exception("Erreur : "+e.getMessage()+msgSuite);
  }
  finally
  { closeQueryObjects(rs, stmt);
    if( !givenConnection )
    { closeConnection(conn);
    }
  }
}
//************************* Save Form ******************************
/***********************************************************************
 *   Method : saveForm(Form form)                                       *
 **********************************************************************/
public boolean saveForm(Form form) throws Exception
{
  return saveForm(form, null);
}
/***********************************************************************
 *   Method : saveForm(Form form, Connection conn)                      *
 **********************************************************************/
public boolean saveForm(Form form, Connection conn) throws Exception
{
  return saveForm(form, null, null, conn);
}
/***********************************************************************
 *   Method : saveForm(Form form, Connection conn)                      *
 **********************************************************************/
public boolean saveForm(Form form, String supplWhereClause, List vSupplFieldWhereClause, Connection conn) throws Exception
{
  // Writes the form's row only when it is MODIFIED; NEW or UNCHANGED rows run no statement. The
  // returned value is the last execute() result, which JDBC makes true only when a result set
  // comes back, not a success flag. Errors go through manageException, and false follows when that
  // call returns.
  log.debug("<<<< WebFormDBManager.saveForm - Begin ");
  PreparedStatement pStmt = null;
  String sQueryUpdate = null;
  boolean givenConnection = true;
  try
  { boolean rc = false;
    if( form.getVTableName().size() == 0 )
    { log.debug("WebFormDBManager.saveForm - Aucune table definie pour ce form -> pas d'insert ");
      return rc;
    }
    if( conn == null )
    { conn = getConnection();
      givenConnection = false;
    }
    
    TRow tRow = form.getTRow();
    if( tRow.getRowState().equals(TRowState.MODIFIED) )
    { int cptParam = 1;
      sQueryUpdate = form.buildUpdate(form.getBaseRow().getFields(), supplWhereClause);
      log.debug("<<<< WebFormDBManager.saveForm - sQueryUpdate : '"+sQueryUpdate+"'");
      // An empty update text skips the main table and its BLOBs, but alias updates still run.
      if (!"".equals(sQueryUpdate))
      { pStmt = conn.prepareStatement(sQueryUpdate);
        List vFields = form.getRowFieldsParameter(tRow, true);
        for( int j = 0; j < vFields.size(); j++ )
        { setPreparedStatementValue(pStmt, cptParam++, (Field)vFields.get(j));
        }
        if( vSupplFieldWhereClause != null )
        { for( int j = 0; j < vSupplFieldWhereClause.size(); j++ )
          { setPreparedStatementValue(pStmt, cptParam++, (Field)vSupplFieldWhereClause.get(j));
          }
        }
        rc = pStmt.execute();
        log.debug("<<<< WebFormDBManager.saveForm - OK for ["+form.getVTableName().get(0)+"] : "+rc);
        pStmt.close();
        pStmt = null;
        
        String wcPkFields = "";
        for( int k = 0; k < tRow.getPkFields().size(); k++ )
        { FieldDB pkField = (FieldDB)tRow.getPkFields().get(k);
          wcPkFields+=" AND "+pkField.getName()+" = ? ";
        } 
        gestTRowBlob((WebForm)form, tRow, conn, wcPkFields);
      }

      if( StringUtilities.stringToBoolean((String)form.getCustomObjectParams("MULTI_SAVE"), false) )
      { String[] lTableAlias = StringUtilities.getNString((String)form.getCustomObjectParams("MULTI_SAVE.TABLE_ALIAS.LIST")).split(",");
        for( int k = 0; k < lTableAlias.length; k++ )
        { String aTableAlias = lTableAlias[k];
          if( !aTableAlias.equals("") )
          {
            // Unlike saveRow, alias updates here also receive supplWhereClause and its extra
            // values.
            sQueryUpdate = form.buildUpdate(aTableAlias, form.getBaseRow().getFields(), supplWhereClause);
            log.debug("<<<< WebFormDBManager.saveForm - sQueryUpdate for ["+aTableAlias+"] : '"+sQueryUpdate+"'");
            pStmt = conn.prepareStatement(sQueryUpdate);
            List vFields = form.getRowFieldsParameter(aTableAlias, tRow, true);
            int cptParamAlias = 1;
            for( int j = 0; j < vFields.size(); j++ )
            { setPreparedStatementValue(pStmt, cptParamAlias++, (Field)vFields.get(j));
            }
            if( vSupplFieldWhereClause != null )
            { for( int j = 0; j < vSupplFieldWhereClause.size(); j++ )
              { setPreparedStatementValue(pStmt, cptParamAlias++, (Field)vSupplFieldWhereClause.get(j));
              }
            }
            rc = pStmt.execute();
            pStmt.close();
            pStmt = null;
            log.debug("<<<< WebFormDBManager.saveForm - OK for ["+aTableAlias+"] : "+rc);
          }
        }
      }
      
      // The row becomes UNCHANGED even when the caller owns the connection.
      tRow.setRowState(TRowState.UNCHANGED);
    }
      
    
    if (!givenConnection) conn.commit();
    log.debug("<<<< WebFormDBManager.saveForm - End ");
    return rc;
  }
  catch(Throwable e)
  { try
    { log.error("<<<< WebFormDBManager.saveForm - Error :"+e.getMessage()); 
      if( !givenConnection )
      { rollback(conn);
      }
    }
    catch(Exception e2)
    { throw new Exception("WebFormDBManager * saveForm Exception : "+e2.getMessage());
    }
    String msgSuite = "";
    if( sQueryUpdate != null )
    { msgSuite += " - Requete : '"+sQueryUpdate+"'";
    }
    log.error("<<<< WebFormDBManager.saveForm - msgSuite = "+msgSuite);
    manageException(e, "saveForm");
    return false;
  }
  finally
  { log.debug("<<<< WebFormDBManager.saveForm - End");
    closeQueryObjects(null, pStmt);
    if( !givenConnection )
    { closeConnection(conn);
    }
  }
}
//************************* DETAIL   *******************************
/**
 * delete Cascade
 */
public void deleteOnCascade(Detail detail, Connection conn, Field[] pkFieldsMaster) throws Exception
{
  // Deletes a detail's rows that belong to a master key, depth-first. It selects the detail keys
  // whose foreign-key fields equal the matching master keys. For each found row it first recurses
  // into the sub-details, when this detail is flagged for cascade, and then deletes the row
  // through executeDelete. It works only on the caller's connection and never commits or rolls
  // back.
  log.debug("<<<< WebFormDBManager.deleteOnCascade("+detail.getID()+") - BEGIN ");
  PreparedStatement pStmt = null;
	ResultSet 		  rs    = null;
  try
  { 
    try
    {
      TRow baseRow = detail.getTTable().getBaseRow();
      String list_pkFields = "";
      List vPkFieldsToDelete     = new ArrayList();
      int i;
      for( i = 0; i < baseRow.getPkFields().size(); i++ )
      { if( !list_pkFields.equals("") ) list_pkFields+=", ";
        Field field = (Field)baseRow.getPkFields().get(i);
        list_pkFields += field.getName();
        vPkFieldsToDelete.add(Field.clone(field));
      }
      
      //Ajout des clef etrangeres entre le detail en cours et son master dans le where
      String where_clause_fkFieldsForPkFieldsMaster = "";
      // Only foreign keys whose ID matches a master key ID enter the where clause; when none
      // match, the query keeps only "1=1" and selects every row of the detail table.
      for( i = 0; i < baseRow.getFkFields().size(); i++ )
      { 
        Field fkField = (Field)baseRow.getFkFields().get(i);
        Field pkField = Field.getFieldById(fkField.getID(), pkFieldsMaster);
        if( pkField != null )
        { where_clause_fkFieldsForPkFieldsMaster+=" AND "+fkField.getName()+" = ? ";
        }
      }
      
      String query  = " SELECT "+list_pkFields+
                      "   FROM "+detail.getBaseTable()+" "+detail.getBaseTableAlias()+
                      "  WHERE 1=1 "+where_clause_fkFieldsForPkFieldsMaster;
      
      log.debug("<<<< WebFormDBManager.deleteOnCascade("+detail.getID()+") - query : '"+query+"'");
      pStmt = conn.prepareStatement(query);
      int cpt = 1;
      // Values are bound in the same filtered order in which the clause was built.
      for( i = 0; i < baseRow.getFkFields().size(); i++ )
      { 
        Field fkField = (Field)baseRow.getFkFields().get(i);
        Field pkField = Field.getFieldById(fkField.getID(), pkFieldsMaster);
        if( pkField != null )
        { setPreparedStatementValue(pStmt, cpt++, pkField);
        }
      }
      
      rs = pStmt.executeQuery();
      while( rs.next() )
      {
        // Key values of the current record are read by position, in the order of list_pkFields.
        Field[] pkFieldsToDelete = Field.listToArray(vPkFieldsToDelete);
        for( i = 0; i < pkFieldsToDelete.length; i++ )
        { pkFieldsToDelete[i].setValue(rs.getString(i+1));
        }
        for( int k = 0; k < detail.getVDetailsID().size(); k++ )
        {
          Detail subDetail = (Detail)detail.getHsDetails().get((String)detail.getVDetailsID().get(k));
          // Recursion depends on this detail's own cascade flag, not on the sub-detail's flag.
          if( detail.isOnDeleteCascade() ) deleteOnCascade(subDetail, conn, pkFieldsToDelete);
        }
        
        //Ne pas s'occuper de ce delete si la table du détail n'est pas un enfant mais une table du master en 1-1 sur la même table!!!
        if( detail.getWebFormMaster().getBaseTable().equals(detail.getBaseTable()) && detail.getTTable().getBaseRow().getPkFields().equals(detail.getTTable().getBaseRow().getFkFields()) )
        {
          log.debug("<<<< WebFormDBManager.deleteOnCascade("+detail.getID()+") - Ne pas s'occuper de ce delete, il s'agit d'une relation 1-1 sur la table '"+detail.getBaseTable()+"'");
          continue;
        }
        
        executeDelete(detail.getBaseTable(), vPkFieldsToDelete, conn);
      }
    }
    finally
    {
      closeQueryObjects(rs, pStmt);
    }
  }
  catch(Throwable t)
  { log.error("<<<< WebFormDBManager.deleteOnCascade("+detail.getID()+") - EXCEPTION : '"+t.getMessage()+"'", t);
    // Any failure is logged and rethrown as an Exception that wraps it as its cause.
    throw new Exception(t);
  }
  finally
  {
    log.debug("<<<< WebFormDBManager.deleteOnCascade("+detail.getID()+") - END ");
  }
}

/***********************************************************************
 *   Method : selectBlob                                                *
 **********************************************************************/
public void selectBlob(WebForm webForm, String blob_db_expr, String otherWhereClause, List vFieldParam, OutputStream outputStream) throws Exception
{
  selectBlob(webForm, blob_db_expr, otherWhereClause, vFieldParam, outputStream, null);
}
/***********************************************************************
 *   Method : selectBlob                                                *
 **********************************************************************/
public void selectBlob(WebForm webForm, String blob_db_expr, String otherWhereClause, List vFieldParam, OutputStream outputStream, Connection conn) throws Exception
{
  // Writes the first column of the first matching record, blob_db_expr placed before the form's
  // columns, to outputStream. The order-by clause is removed for the build and restored in a
  // finally, even if buildSelect throws. The whole BLOB is read into one byte array with its
  // length cast to int. When no record matches or the BLOB is null, nothing is written and the
  // stream stays open.
  log.debug("WebFormDBManager.selectBlob - Begin ");
  boolean givenConnection = true;
  PreparedStatement pStmt = null;
  ResultSet         rs    = null;
  try
  {
    String sSelect     = null;
    try
    { 
      if (conn == null)
      { conn = getConnection();
        givenConnection = false;
      }
      //Ne pas mettre l'order by
      String svg_orderByClause = webForm.getOrderByClause();
      webForm.setOrderByClause(null);
      try
      { sSelect      = webForm.buildSelect(blob_db_expr+", "+webForm.columnsToString(), otherWhereClause); 
      }
      finally
      { webForm.setOrderByClause(svg_orderByClause);
      }
      
      log.debug("WebFormDBManager.selectBlob - query : '"+sSelect+"'");
      pStmt = conn.prepareStatement(sSelect);
      for( int i = 0; i < vFieldParam.size(); i++)
      { Field field = (Field)vFieldParam.get(i);
        setPreparedStatementValue(pStmt, i+1, field);
      }
      rs = pStmt.executeQuery();
      if (rs.next()) 
      {
        Blob blob= (Blob) rs.getObject(1);
     
        if (blob != null)
        {
         
          outputStream.write(blob.getBytes(1L,(int)blob.length()));
          outputStream.flush();
          outputStream.close();
        }

      }
      
      if (!givenConnection) conn.commit();
      log.debug("WebFormDBManager.selectBlob - End ");
    }
    catch(Throwable e)
    { log.error("<<<< WebFormDBManager.selectBlob - Error :"+e.getMessage());
      if (!givenConnection)
      { rollback(conn);
      }
      String msgSuite = "";
      if (sSelect != null)
      { msgSuite += " - Requete : '"+sSelect+"'";
      }
      throw new Exception("Erreur : "+formatMessage(e.getMessage())+msgSuite);
    }
  }
  finally
  { closeQueryObjects(rs, pStmt);
    if (!givenConnection)
    { closeConnection(conn);
    }
  }
}
/***********************************************************************
 *   Method : setDB_expr_to_null                                        *
 **********************************************************************/
public void setDB_expr_to_null(WebForm webForm, String blob_db_expr, TRow tRow) throws Exception
{
  setDB_expr_to_null(webForm, blob_db_expr, tRow, null);
}
/***********************************************************************
 *   Method : setDB_expr_to_null                                        *
 **********************************************************************/
public void setDB_expr_to_null(WebForm webForm, String db_expr, TRow tRow, Connection conn) throws Exception
{
  // Sets db_expr to NULL in the base table for the row given by its key fields, with the alias
  // uppercased. Example: key ID gives "update T X set PHOTO = null where 1=1 AND ID = ?".
  log.debug("WebFormDBManager.setDB_expr_to_null("+db_expr+") - Begin ");
  boolean givenConnection = true;
  PreparedStatement pStmt = null;
  ResultSet         rs    = null;
  int i = 0;
  String sSelect     = null;
  try
  { 
    if (conn == null)
    { conn = getConnection();
      givenConnection = false;
    }
    
    String wcPkFields = "";
    for( int k = 0; k < tRow.getPkFields().size(); k++ )
    { FieldDB pkField = (FieldDB)tRow.getPkFields().get(k);
      wcPkFields+=" AND "+pkField.getName()+" = ? ";
    } 
    
    String table      = webForm.getBaseTable();
    String tableAlias = webForm.getBaseTableAlias().toUpperCase();
    String query      = 
        "update "+table+" "+tableAlias +
        " set "+db_expr+" = null" +
        " where 1=1 "+wcPkFields;
    
    log.debug("<<<< WebFormDBManager.setDB_expr_to_null("+db_expr+") - Query : '"+query+"'");
    pStmt = conn.prepareStatement(query);
    for( int k = 0; k < tRow.getPkFields().size(); k++ )
    { FieldDB aPkField = (FieldDB)tRow.getPkFields().get(k);
      setPreparedStatementValue(pStmt, k+1, aPkField);
    }
    pStmt.execute();
    pStmt.close();
    
    if (!givenConnection) conn.commit();
    log.debug("WebFormDBManager.setDB_expr_to_null("+db_expr+") - End ");
  }
  catch(Throwable e)
  { log.error("<<<< WebFormDBManager.setDB_expr_to_null("+db_expr+") - Error :"+e.getMessage());
    if (!givenConnection)
    { rollback(conn);
    }
    String msgSuite = "";
    if (i != 0)
    { msgSuite += " - Requete : '"+sSelect+"'";
    }
    throw new Exception("Erreur : "+formatMessage(e.getMessage())+msgSuite);
  }
  finally
  { closeQueryObjects(rs, pStmt);
    if (!givenConnection)
    { closeConnection(conn);
    }
  }
}
/**
 * loadValuesStartingWith
 * Parmis la liste de valeurs, selectionne uniquement celles commencant par startText
 */
public void loadValuesStartingWith(String startText, JSONArray jsa, WebForm webForm, FieldDB field) throws Exception
{ 
  // Fills jsa with list-of-values options whose label starts with startText, using the connection
  // named by the field's connect_id. A prefix condition comparing the uppercased label with the
  // uppercased parameter followed by '%' is set as the field's extra where clause. It is used to
  // build the LOV query and then cleared, so later LOV queries of the field are not filtered. If
  // buildQueryLOV throws, the clause stays set.
  log.debug("<<<<<< WebFormDBManager.loadValuesStartingWith >>>>>> BEGIN");
  Connection conn = null;
  PreparedStatement pStmt = null;
  ResultSet         rs    = null;
  String sSelect     = null;
  try
  {
    conn =  getConnection(field.getConnect_id());
    FieldAttribute[] attributes = field.getOptionAttributes();
    if( attributes == null) attributes = new FieldAttribute[0];
    List vFieldParam = field.getVFieldParam();
    if( vFieldParam == null ) vFieldParam = new ArrayList(); 
    field.setSupplWhereClause(webForm.getUpperExpression(field.getOptionLabel(), this)+" like "+concat(new String[]{ webForm.getUpperExpression("?", this), " '%' "}));
    sSelect = field.buildQueryLOV();  
    field.setSupplWhereClause("");
    log.debug("WebFormDBManager.loadValuesStartingWith["+field.getID()+"] - sSelect : '"+sSelect+"'");
    pStmt = conn.prepareStatement(sSelect);
    int nbParam = vFieldParam.size();
	  for( int i = 1; i < nbParam+1; i++ )
  	{	setPreparedStatementValue(pStmt, i, (Field)vFieldParam.get(i-1));
	  }
    // The LOV's own values bind first and startText binds last, matching the condition appended at
    // the end. Example: two LOV values put startText at index 3.
    setPreparedStatementValue(pStmt, nbParam+1, new Field("", FieldType.VARCHAR, startText));
    rs = pStmt.executeQuery();
    while( rs.next() )
    { 
      // Column 1 is the label and column 2 the value; each option gets "value", "sLabel" and
      // "label", then one key per option attribute.
      String optionLabel = decodeValue(rs.getString(1));
      String optionValue = decodeValue(rs.getString(2));
      JSONObject jso = new JSONObject();
      jso.put("value"   , optionValue);
      jso.put("sLabel"      , optionLabel);
      jso.put("label"      , optionLabel);
      LabelValueBean[] beans = new LabelValueBean[attributes.length];
      for( int i = 0; i < attributes.length; i++ )
      { Object o = rs.getObject(i+3);
		String valAttr = "";
        if (!rs.wasNull())
        { valAttr += decodeValue(o.toString());                                 
        }
		jso.put(attributes[i].getID(), valAttr);
      }
      jsa.put(jso);      
    }
    log.debug("WebFormDBManager.loadValuesStartingWith["+field.getID()+"] - nbValues : "+jsa.length());
    // Commits on success; on failure nothing is rolled back here, and the connection is only
    // closed.
    conn.commit();
  }
  catch(Throwable e)
  { String msgSuite = "";
    if( sSelect != null )
    { msgSuite += " - Requete : '"+sSelect+"'";
    }
    log.error(">>>>>> WebFormDBManager.loadValuesStartingWith - EXCEPTION '"+e.getMessage()+"' - select : "+sSelect);
    throw new Exception("Erreur : "+formatMessage(e.getMessage())+msgSuite);
  }
  finally
  { log.debug("<<<<<< WebFormDBManager.loadValuesStartingWith >>>>>> END");
    if( rs != null ) rs.close();
    if( pStmt != null ) pStmt.close();
    closeConnection(conn);
  }
}
/**
 * selectSingleValue
 */
public String selectSingleValue(String query) throws Throwable
{
  // Runs query on the default connection and returns column 1 of the first row as a string, or
  // null when there are no rows. It always ends with a rollback because it only reads. Errors are
  // reported to manageException and the original throwable is rethrown.
  log.debug("WebFormDBManager.selectSingleValue - BEGIN ");
	Connection 	      conn 	= null;
  PreparedStatement stmt  = null;
	ResultSet 		    rs    = null;
	String s              = null;
	try
	{	
    log.debug("WebFormDBManager.selectSingleValue : '"+query+"'");
    conn= getConnection();

	  stmt= conn.prepareStatement(query);
    rs  = stmt.executeQuery();
    if( rs.next() )
    { 
      s = (String)rs.getString(1);
    }
    log.debug("WebFormDBManager.selectSingleValue - END => '"+s+"'");  
	  conn.rollback();
  }
	catch(Throwable e)
	{
    log.error("WebFormDBManager.selectSingleValue Exception : "+e.getMessage());
    rollback(conn);
    manageException(new Exception(e), "selectSingleValue");
    throw e;
  }
	finally
	{
    closeQueryObjects(rs, stmt);
    closeConnection	(conn);
	}
  return s;
}
/**
 * executeQuery
 */
public List executeQuery(String query) throws Exception
{
  // Turns each result row into a Field[] whose name, label and type come from the result set
  // metadata; values are set through setFieldValueFromResultSet. Errors are passed to
  // manageException, and the rows collected so far are returned whenever that call returns
  // normally.
  log.debug("WebFormDBManager.executeQuery - BEGIN ");
	Connection 	conn 	= null;
  PreparedStatement stmt  = null;
	ResultSet 		rs    = null;
  List v=new ArrayList();
	try
	{	
    log.debug("WebFormDBManager.executeQuery : '"+query+"'");
    conn= getConnection();

	  stmt= conn.prepareStatement(query);
    rs  = stmt.executeQuery();
    int nbCol = rs.getMetaData().getColumnCount();
	  while (rs.next()) 
    {
      Field[] fields  = new Field[nbCol];
      for (int j = 0; j < nbCol; j++) 
      { fields[j] = new Field(rs.getMetaData().getColumnName(j+1));
        fields[j].setLabel(rs.getMetaData().getColumnLabel(j+1));
        fields[j].setType(FieldType.getFieldType(rs.getMetaData().getColumnTypeName(j+1)));
        setFieldValueFromResultSet(rs, j+1, fields[j]);
      }
      v.add(fields);
	  }
    log.debug("WebFormDBManager.executeQuery - count = "+v.size());
    log.debug("WebFormDBManager.executeQuery - END ");  
	  conn.commit();
  }
	catch(Throwable e)
	{
    log.error("WebFormDBManager.executeQuery Exception : "+e.getMessage());
    rollback(conn);
    manageException(new Exception(e), "executeQuery");
  }
	finally
	{
    closeQueryObjects(rs, stmt);
    closeConnection	(conn);
	}
  return v;
}

public void executeStoredProc(String proc_name, List vFields) throws Exception
{
  log.debug("<<<<<< WebFormDBManager.executeStoredProc("+proc_name+") >>>>>> BEGIN");
  Connection conn      = null;
  CallableStatement cstmt = null;
  try
  {
    conn    = getConnection();
    // Uses the JDBC call escape with one placeholder per field, so three fields give three
    // placeholders, bound from index 1.
    cstmt   = conn.prepareCall("{ call "+proc_name+"("+StringUtilities.repeat("?", vFields.size(), ",")+") }");
    
    for( int j = 0; j < vFields.size(); j++ )
    { 
      setPreparedStatementValue(cstmt, j+1, (Field)vFields.get(j));
    }
    cstmt.execute();
    cstmt.close();

    conn.commit();
  }
  catch(Exception e)
  { log.error(">>>>>> WebFormDBManager.executeStoredProc - EXCEPTION '"+e.getMessage()+"'");
    conn.rollback();
    throw new Exception(formatMessage(e.getMessage()));
  }
  finally
  { log.debug("<<<<<< WebFormDBManager.executeStoredProc >>>>>> END");
    if( cstmt != null ) cstmt.close();
    closeConnection(conn);
  }
}

public String executeStoredFunction(String fct_name, List vFields) throws Exception
{
  log.debug("<<<<<< WebFormDBManager.executeStoredFunction("+fct_name+") >>>>>> BEGIN");
  Connection conn      = null;
  CallableStatement cstmt = null;
  try
  {
    conn    = getConnection();
    // Placeholder 1 is the function's return value, registered as VARCHAR, so the inputs start at
    // index 2. Example: two fields bind at 2 and 3, and the result is read from 1.
    cstmt   = conn.prepareCall("{ ? = call "+fct_name+"("+StringUtilities.repeat("?", vFields.size(), ",")+") }");
    
    cstmt.registerOutParameter(1, java.sql.Types.VARCHAR);

    for( int j = 0; j < vFields.size(); j++ )
    { 
      setPreparedStatementValue(cstmt, j+2, (Field)vFields.get(j));
    }
    cstmt.execute();
    String s = (String)cstmt.getString(1);
    cstmt.close();

    conn.commit();
    
    return s;
  }
  catch(Exception e)
  { log.error(">>>>>> WebFormDBManager.executeStoredFunction - EXCEPTION '"+e.getMessage()+"'");
    conn.rollback();
    throw new Exception(formatMessage(e.getMessage()));
  }
  finally
  { log.debug("<<<<<< WebFormDBManager.executeStoredFunction >>>>>> END");
    if( cstmt != null ) cstmt.close();
    closeConnection(conn);
  }
}
/**
 * getContextualMessage
 */
public String getContextualMessage(String CODE_MESSAGE) 
{
  // Looks up CODE_MESSAGE plus id_webForm prefixed with "_" in the session; a translation equal to
  // its own key counts as missing. Example: MSG_SAVED with form F1 tries MSG_SAVED_F1 first, then
  // falls back to the superclass lookup of MSG_SAVED.
  String context_webForm = StringUtilities.addPrefix(id_webForm,"_");
  if( userSession != null )
  { String translation = userSession.getTranslation(CODE_MESSAGE+context_webForm);
    if( !translation.equals(CODE_MESSAGE+context_webForm) )
    {
      return translation;
    }
  }
  String translation = super.getContextualMessage(CODE_MESSAGE); 
  return translation;
}

/**
 * gestTRowBlob - update blob
 */
private void gestTRowBlob(WebForm webForm, TRow rowToTreat, Connection conn, String wcPkFields) throws Exception
{
  ResultSet         rs    = null;
  PreparedStatement pStmt = null;
  // The property key is connect_id with a "." suffix added, followed by EXTENDED_WEBFORM_MANAGER.
  // A named class is built with its no-argument constructor and handles all BLOB work instead of
  // the code below.
  String className = Properties.getProperty("managerFactory", StringUtilities.addSuffix(connect_id,".")+"EXTENDED_WEBFORM_MANAGER");
  if( !StringUtilities.getNString(className).equals("") )
  { IExtendedWebFormManager iewfdm = (IExtendedWebFormManager)Class.forName(className).getConstructor().newInstance();
    iewfdm.gestRowBlob(webForm, rowToTreat, conn);
  }
  else
  {
    log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob)..."); 
    String table      = webForm.getBaseTable();
    String tableAlias = webForm.getBaseTableAlias().toUpperCase();
    for( int k = 0; k < rowToTreat.getFields().length; k++ )
    { FieldDB aField = (FieldDB)rowToTreat.getFields()[k];
      // Only FILE fields of type BLOB that carry an upload are written; each gets its own update
      // and select on the row given by wcPkFields.
      if( aField.getKind().equals(FieldKind.FILE) && 
          aField.getType().equals(FieldType.BLOB) &&
          aField.getFileItem() != null )
      {
        try
        {
          // The column is first set to empty_blob(), then selected FOR UPDATE, and the upload is
          // streamed into the returned BLOB; the row lock lasts until the transaction ends.
          String query = "update "+table+" "+tableAlias +
                         " set "+aField.getName()+" = empty_blob()" +
                         " where 1=1 "+wcPkFields;
          log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob) - Query : '"+query+"'");
          pStmt = conn.prepareStatement(query);
          for( int k1 = 0; k1 < rowToTreat.getPkFields().size(); k1++ )
          { FieldDB aPkField = (FieldDB)rowToTreat.getPkFields().get(k1);
            setPreparedStatementValue(pStmt, k1+1, aPkField);
          }
          pStmt.execute();
          pStmt.close();
          pStmt = null;
          
          query    = " SELECT "+aField.getName()+
                     " FROM "+table+" "+tableAlias+
                     "  WHERE 1 = 1 "+wcPkFields+
                     " FOR UPDATE ";
      
          pStmt = conn.prepareStatement(query);
          log.debug("<<<< WebFormDBManager.gestTRowBlob (update blob) - Query : '"+query+"'");
          for( int k1 = 0; k1 < rowToTreat.getPkFields().size(); k1++ )
          { FieldDB aPkField = (FieldDB)rowToTreat.getPkFields().get(k1);
            setPreparedStatementValue(pStmt, k1+1, aPkField);
          }
          rs = pStmt.executeQuery();
          if (rs.next())
          {
            InputStream inputStream = (InputStream)aField.getFileItem().getInputStream();
            Blob blob = (Blob) rs.getObject(1);
            OutputStream out = blob.setBinaryStream(1L);
            FileUtilities.autoPipeStream(inputStream,out);
            out.flush();
            out.close();
          }
        }
        catch(Throwable tx)
        {
          log.error("<<<< WebFormDBManager.gestTRowBlob (update blob) - Error : "+tx.getMessage());
          // Any error aborts the BLOB write, wrapped in an Exception, and the statement is closed
          // in the finally.
          throw new Exception(tx);
        }
        finally
        { closeQueryObjects(rs, pStmt);
        }
        rs    = null;
        pStmt = null;
      } 
    }
  }
}

/**
 * mergeData method
 */
public void mergeData(IGeneralDataList iGeneralDataList, GenericUserSession userSession, Connection conn) throws Exception
{  
  // Synchronizes rows by the SYNC_STATUS field. Empty means update, then insert when nothing was
  // updated; MODIFIED only updates, NEW inserts and DELETED deletes. Each action is followed by a
  // session callback, and a false result stops the loop. A final callback receives the counts, and
  // the whole batch commits only if every callback returned true. Rows failing an access check are
  // skipped and clear saveSuccess.
  log.debug("<<<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") >>>>>> BEGIN");
  PreparedStatement pStmt = null;
  boolean givenConnection = true;
  try
  {   
    int rc=0,nbRecordUpdated=0,nbRecordInserted=0,nbRecordDeleted=0;
    String sMainQueryUpdate = null;
    boolean rcPAMD = true;
    try
    {
      if( conn == null )
      {	conn = getConnection();
        givenConnection = false;
      }    
      TTable tTable      = iGeneralDataList.getTTable();
      sMainQueryUpdate = iGeneralDataList.buildUpdate(tTable.getBaseRow().getFields(), null);
      log.debug("WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - sMainQueryUpdate : '"+sMainQueryUpdate+"'");
      // An empty update text returns at once, before any row is handled, so even NEW and DELETED
      // rows are not processed.
      if (sMainQueryUpdate.equals(""))
      {
        log.debug("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - no MainQueryUpdate");
        return;
      }
      
      ((WebForm)iGeneralDataList).setSaveSuccess(true);
      TRow tRow = null;
      int nbRecord = tTable.getVRow().size();
      for( int i = 0; i < nbRecord; i++ )
      {
        tRow = ((TRow)tTable.getVRow().get(i));
        // The userSession parameter is used here, not the field, and it must not be null.
        if( !userSession.hasWebFormAccessRW(null, ((WebForm)iGeneralDataList), tRow) )
        { log.warn("WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - hasWebFormAccessRW(row:"+tRow.toString()+") = false");
          ((WebForm)iGeneralDataList).setSaveSuccess(false);
          continue;
        }
        if( !userSession.hasWebFormAccessRW((WebForm)iGeneralDataList, tRow, conn) )
        { log.warn("WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - hasWebFormAccessRW(row:"+tRow.toString()+") = false");
          ((WebForm)iGeneralDataList).setSaveSuccess(false);
          continue;
        }
        String SYNC_STATUS = "";
        if( tRow.getField(MOBILE_FIELD_SYNC_STATUS) != null ) 
        { SYNC_STATUS = tRow.getField(MOBILE_FIELD_SYNC_STATUS).getValue();
          log.debug("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") ******* ROW STATUS : "+SYNC_STATUS);
        }
          
        if( SYNC_STATUS.equals("") || SYNC_STATUS.equals(SYNC_STATUS_MODIFIED) )
        { //UPDATE
          if( SYNC_STATUS.equals("") ) log.debug("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") TRY to UPDATE... ");
          else log.debug("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") UPDATE... ");
          pStmt = conn.prepareStatement(sMainQueryUpdate);
          List vFields = iGeneralDataList.getRowFieldsParameter(tRow, true);
          int cptParam = 1;
          for( int j = 0; j < vFields.size(); j++ )
          { setPreparedStatementValue(pStmt, cptParam++, (Field)vFields.get(j)); 
          }
          // rc decides the fallback insert: with an empty status, an update touching 0 rows leads
          // to an insert, and one touching 1 row does not.
          rc = pStmt.executeUpdate();
          rcPAMD = userSession.postActionMergeDataUpdateRow(conn,iGeneralDataList,tRow,rc);
          if( rcPAMD )
          {
            nbRecordUpdated+=rc;
            log.debug("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - sMainQueryUpdate for main table OK : "+rc); 
            closeQueryObjects(null, pStmt);
            pStmt = null;
          }
          else
          {
            // Leaving here with rcPAMD false skips the rest of the rows, and the finally closes
            // the open statement.
            break;
          }
        }
        if( rcPAMD )
        { if( (rc == 0 && SYNC_STATUS.equals("")) || SYNC_STATUS.equals(SYNC_STATUS_NEW) )
          { //INSERT
            if( SYNC_STATUS.equals("") ) log.debug("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") --------- NO UPDATE => INSERT... ");
            else log.debug("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") INSERT... ");
            rc = insertRow(((WebForm)iGeneralDataList), tRow, conn);
            boolean rcPAMDIR = userSession.postActionMergeDataInsertRow(conn,iGeneralDataList,tRow,rc);
            if( !rcPAMDIR )
            { 
              rcPAMD = false;
              break;
            }
            // Counts one insert per row, whatever count insertRow returned.
            nbRecordInserted++;
          }
          if( SYNC_STATUS.equals(SYNC_STATUS_DELETED) )
          { log.debug("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") DELETE... ");
            rc = deleteRow(((WebForm)iGeneralDataList), tRow, conn);
            boolean rcPAMDDR = userSession.postActionMergeDataDeleteRow(conn,iGeneralDataList,tRow,rc);
            if( !rcPAMDDR )
            {
              rcPAMD = false;
              break;
            }
            nbRecordDeleted++;
          }
        }
      }
      if (rcPAMD)
      {
        rcPAMD = userSession.postActionMergeData(conn,iGeneralDataList,nbRecordInserted,nbRecordUpdated,nbRecordDeleted);
      }
      // An owned connection commits only when every callback returned true and is rolled back
      // otherwise; a given connection is left to the caller either way.
      if (!givenConnection && rcPAMD)
      {
        conn.commit();
      }
      else if (!givenConnection)
      {
        rollback(conn);
      }
      log.debug("<<<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - Number of record updated  : "+nbRecordUpdated+"/"+nbRecord);
      log.debug("<<<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - Number of record inserted : "+nbRecordInserted+"/"+nbRecord);
      log.debug("<<<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - Number of record deleted : "+nbRecordDeleted+"/"+nbRecord);
    }
    catch(Exception e)
    { try
      { log.error("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - Error :"+e.getMessage()); 
        if( !givenConnection )
        { rollback(conn);
        }
      }
      catch(Exception e2)
      { throw new Exception("WebFormDBManager * mergeData("+iGeneralDataList.getID()+") Exception : "+e2.getMessage());
      }
      String msgSuite = "";
      if( sMainQueryUpdate != null )
      { msgSuite += " - Query : '"+sMainQueryUpdate+"'";
      }
      log.error("<<<< WebFormDBManager.mergeData("+iGeneralDataList.getID()+") - msgSuite = "+msgSuite);
      // Errors go to manageException and are not rethrown here.
      manageException(e, "mergeData");
    }
  }
  finally
  {
    log.debug("<<<<<< DBProjectManager.mergeData("+iGeneralDataList.getID()+") >>>>>> END");
    if (pStmt!=null)
      pStmt.close();
    // The owned connection is closed directly here, not through closeConnection.
    if ((!givenConnection) && (conn!=null))
    {
      conn.close();
    }
  }
}

   
}
