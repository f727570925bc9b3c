package org.project.trunks.connection;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.project.trunks.data.Field;
import org.project.trunks.data.FieldAttribute;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldType;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;

/**
 * DBManager of the application: binds and reads field values by their type, deletes and selects
 * by key, loads the lists of values of the fields and turns database errors into messages.
 */
public class ApplicDBManager extends DBManager
{
  /**
   * The first "ORA-" followed by five digits in a message is taken as its error code.
   */
  private static final Pattern DB_CODE = Pattern.compile("ORA-\\d{5}");

  public ApplicDBManager()
  {
    super();
  }

  public ApplicDBManager(String connect_id)
  {
    super(connect_id);
  }

  /**
   * Binds the field's value by its type: a date as a timestamp in the field's format, an integer
   * or a number as a decimal, anything else as text; an empty value binds NULL of that type.
   */
  public void setPreparedStatementValue(PreparedStatement pStmt, int index, Field field) throws Exception
  {
    String value = field.getValue();
    boolean empty = StringUtilities.getNString(value).equals("");
    FieldType type = field.getType();
    // A field without a type is bound as text.
    if (type != null && type.equals(FieldType.DATE))
    {
      if (empty) pStmt.setNull(index, Types.TIMESTAMP);
      else pStmt.setTimestamp(index, field.getTimestampValue(value));
    }
    else if (type != null && (type.equals(FieldType.INTEGER) || type.equals(FieldType.NUMBER)))
    {
      // The text is trimmed first, so " 12.50 " binds 12.50. A text that is not a number throws
      // NumberFormatException.
      if (empty) pStmt.setNull(index, Types.NUMERIC);
      else pStmt.setBigDecimal(index, new BigDecimal(value.trim()));
    }
    else
    {
      // Text is written through encodeValue. getColumnText reads it back through decodeValue.
      if (empty) pStmt.setNull(index, Types.VARCHAR);
      else pStmt.setString(index, encodeValue(value));
    }
  }

  public void setPreparedStatementValue(PreparedStatement pStmt, int index, Field field, boolean flag) throws Exception
  {
    setPreparedStatementValue(pStmt, index, field);
  }

  /**
   * Sets the field's value from the column, by the field's type, then makes it the field's initial
   * and previous value too. A BLOB field is left as it is.
   */
  public void setFieldValueFromResultSet(ResultSet rs, int index, Field field) throws Exception
  {
    FieldType type = field.getType();
    // Returns before the initial and previous values are set, so a BLOB field keeps its old ones.
    if (type != null && type.equals(FieldType.BLOB))
      return;
    if (type != null && type.equals(FieldType.DATE))
    {
      Timestamp ts;
      try
      {
        // The catch below treats only a zero date as no date and rethrows any other error.
        ts = rs.getTimestamp(index);
      }
      catch (SQLException e)
      {
        // MySQL's zero date stands for no date
        if (!StringUtilities.getNString(rs.getString(index)).startsWith("0000-00-00")) throw e;
        ts = null;
      }
      if (ts == null) field.setValue("");
      else field.setTimestampValue(ts);
    }
    else
    {
      field.setValue(getColumnText(rs, index));
    }
    // Right after a load, the current, initial and previous values are the same.
    field.setInitialValue(field.getValue());
    field.setPreviousValue(field.getValue());
  }

  /**
   * Column value as text: a decimal in plain notation without trailing zeros, null as "".
   */
  protected String getColumnText(ResultSet rs, int index) throws SQLException
  {
    Object o = rs.getObject(index);
    // SQL NULL reads as "". An empty value is bound back as NULL.
    if (o == null) return "";
    // For example, 12.500 gives "12.5". Plain notation keeps 100, which strips to 1E+2, as "100".
    if (o instanceof BigDecimal) return ((BigDecimal) o).stripTrailingZeros().toPlainString();
    return StringUtilities.getNString(decodeValue(rs.getString(index)));
  }

  /**
   * A message holding a database error code becomes the message of that code, when there is one;
   * otherwise the text comes back unchanged.
   */
  public String formatMessage(String msg)
  {
    if (msg == null) return null;
    Matcher m = DB_CODE.matcher(msg);
    if (m.find())
    {
      String code = m.group();
      String message = getContextualMessage(code);
      // A code with no property comes back as itself, so equality with the code means there is no
      // message.
      if (message != null && !message.equals(code)) return message;
    }
    return msg;
  }

  /**
   * Message of the code from the application properties, or the code when there is none.
   */
  public String getContextualMessage(String CODE_MESSAGE)
  {
    return StringUtilities.getEString(ApplicationProperties.getProperty(CODE_MESSAGE), CODE_MESSAGE);
  }

  /**
   * Logs the error and throws it again with its formatted message; an SQLException stays one.
   */
  public void manageException(Throwable e, String method) throws Exception
  {
    log.error("ApplicDBManager." + method + " - EXCEPTION : " + e.getMessage());
    String msg = StringUtilities.getNString(e.getMessage());
    String msgFormatted = formatMessage(msg);
    // With no message for the code, the method name is added before the raw text.
    if (msgFormatted.equals(msg)) msgFormatted = method + " - Erreur : " + msg;
    // The new exception carries only the formatted message.
    if (e instanceof SQLException) throw new SQLException(msgFormatted);
    throw new Exception(msgFormatted);
  }

  /**
   * First value of "SELECT expr FROM table [WHERE where]", or null without a row.
   */
  public String executeSelect(String table, String expr, String where, Connection conn) throws Exception
  {
    String query = "SELECT " + expr + " FROM " + table;
    // The WHERE clause is added only when it holds more than blanks.
    if (!StringUtilities.getNString(where).trim().equals("")) query += " WHERE " + where;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    try
    {
      pStmt = conn.prepareStatement(query);
      rs = pStmt.executeQuery();
      // A row whose first column is NULL also gives null, not "".
      return rs.next() && rs.getObject(1) != null ? getColumnText(rs, 1) : null;
    }
    finally
    {
      closeQueryObjects(rs, pStmt);
    }
  }

  public int executeDelete(String table, List keyFields, Connection conn) throws Exception
  {
    return executeDelete(table, keyFields, null, null, conn);
  }

  /**
   * Deletes the rows of the table whose key columns hold the key fields' values, and that meet the
   * supplementary clause, whose fields are bound after the keys. An empty key list is refused, as
   * it would empty the table. Without a connection, one is opened, committed and closed.
   */
  public int executeDelete(String table, List keyFields, String supplWhere, List supplFields, Connection conn) throws Exception
  {
    if (keyFields == null || keyFields.size() == 0)
      throw new Exception("ApplicDBManager.executeDelete(" + table + ") - no key field");
    // The method commits, rolls back and closes only a connection it opened itself. A given
    // connection is left to the caller.
    boolean givenConnection = conn != null;
    PreparedStatement pStmt = null;
    String query = "DELETE FROM " + table + " WHERE ";
    try
    {
      for (int k = 0; k < keyFields.size(); k++)
      {
        if (k != 0) query += " AND ";
        query += StringUtilities.getStringExtracted(((Field) keyFields.get(k)).getName()) + " = ?";
      }
      if (!StringUtilities.getNString(supplWhere).trim().equals("")) query += " AND " + supplWhere;
      log.debug("ApplicDBManager.executeDelete - query : '" + query + "'");
      if (!givenConnection) conn = getConnection();
      pStmt = conn.prepareStatement(query);
      // Placeholders are numbered from 1: the keys first, then the supplementary fields, in the
      // order the query names them. For example, two keys and one extra field bind 1, 2 and 3.
      int index = 1;
      for (int k = 0; k < keyFields.size(); k++)
        setPreparedStatementValue(pStmt, index++, (Field) keyFields.get(k));
      if (supplFields != null)
        for (int k = 0; k < supplFields.size(); k++)
          setPreparedStatementValue(pStmt, index++, (Field) supplFields.get(k));
      int rc = pStmt.executeUpdate();
      if (!givenConnection) commit(conn);
      return rc;
    }
    catch (Exception e)
    {
      if (!givenConnection) rollback(conn);
      // manageException always throws, so the return below is never reached.
      manageException(e, "executeDelete - Requete : '" + query + "'");
      return 0;
    }
    finally
    {
      closeQueryObjects(null, pStmt);
      if (!givenConnection) closeConnection(conn);
    }
  }

  /**
   * List of values of a field: one LabelValueBean per row of its LOV query (label, value and the
   * option attributes), the query's parameters bound from the field's parameter fields.
   */
  public List loadValuesForLOV(FieldDB field) throws Exception
  {
    List list = new ArrayList();
    Connection conn = null;
    PreparedStatement pStmt = null;
    ResultSet rs = null;
    String query = field.buildQueryLOV();
    try
    {
      // The field's own connection id takes precedence over the manager's.
      conn = getConnection(field.getConnect_id() != null ? field.getConnect_id() : connect_id);
      pStmt = conn.prepareStatement(query);
      // The parameter fields are bound first, then the supplementary ones, numbered from 1.
      int index = 1;
      List vFieldParam = field.getVFieldParam();
      if (vFieldParam != null)
        for (int i = 0; i < vFieldParam.size(); i++)
          setPreparedStatementValue(pStmt, index++, (Field) vFieldParam.get(i));
      List vSupplFieldParam = field.getVSupplFieldParam();
      if (vSupplFieldParam != null)
        for (int i = 0; i < vSupplFieldParam.size(); i++)
          setPreparedStatementValue(pStmt, index++, (Field) vSupplFieldParam.get(i));
      FieldAttribute[] attributes = field.getOptionAttributes();
      if (attributes == null) attributes = new FieldAttribute[0];
      // Column 1 is the label and column 2 the value. A join adds one more column, so attributes
      // start at column 4 instead of 3. For example, with a join and two attributes they are read
      // from columns 4 and 5.
      int firstAttr = field.getF_join() != null ? 4 : 3;
      rs = pStmt.executeQuery();
      while (rs.next())
      {
        LabelValueBean[] attrs = new LabelValueBean[attributes.length];
        for (int i = 0; i < attributes.length; i++)
          attrs[i] = new LabelValueBean(attributes[i].getID(), getColumnText(rs, firstAttr + i));
        list.add(new LabelValueBean(getColumnText(rs, 1), getColumnText(rs, 2), attrs));
      }
      return list;
    }
    catch (Exception e)
    {
      log.error("ApplicDBManager.loadValuesForLOV - EXCEPTION : " + e.getMessage() + " - query : " + query);
      throw e;
    }
    finally
    {
      closeQueryObjects(rs, pStmt);
      closeConnection(conn);
    }
  }
}
