/*
 * Fills in a FieldDB's table, mandatory flag, maximum length, precision and type from the Oracle
 * USER_TAB_COLUMNS row for its column. Values already set or customised on the field are kept. A
 * caller may pass an open connection, which it then commits and closes itself. With none, the
 * method opens, commits and closes its own.
 */
package org.project.trunks.data;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.project.trunks.connection.DBManager;
import org.project.trunks.utilities.StringUtilities;

public class Dictionnary extends DBManager {
  public Dictionnary() {
  }

  public Dictionnary(String connect_id) {
    super(connect_id);
  }

  public void setFieldProperties(String tableName, FieldDB field) throws Exception{
    setFieldProperties(null, tableName, field);
  }

  public void setFieldProperties(Connection conn, String tableName, FieldDB field) throws Exception{
    boolean givenConnection = true ;
    try {
      if ( conn == null ) {
        conn = this.getConnection();
        givenConnection = false ;
      }

      String colName = StringUtilities.getStringExtracted(field.getName());

      String query = "SELECT NULLABLE" +
                     ", DATA_TYPE" +
                     "      , DATA_LENGTH" +
                     ", DATA_PRECISION" +
                     "      , DATA_SCALE" +
                     "   FROM USER_TAB_COLUMNS" +
                     "  WHERE TABLE_NAME = ?" +
                     "   AND COLUMN_NAME = ?";
      PreparedStatement pStmt = conn.prepareStatement(query);
      // Names are upper-cased because the data dictionary stores unquoted identifiers in upper
      // case.
      pStmt.setString(1, tableName.toUpperCase());
      pStmt.setString(2, colName.toUpperCase());

      ResultSet rs = pStmt.executeQuery();
      // With no matching row the field is left unchanged.
      if(rs.next()){
        boolean nullable = StringUtilities.stringToBoolean(rs.getString(1));
        String  dataType = rs.getString(2);
        // JDBC getInt returns 0 for a NULL column, which is how the NUMBER branch below detects an
        // unsized NUMBER.
        int   dataLength = rs.getInt(3);
        int    dataPrecision = rs.getInt(4);
        int    dataScale = rs.getInt(5);

        field.setFieldTable(tableName);

        if (!field.isMandatory())
          field.setMandatory(!nullable);

        // Length is derived only when unset. VARCHAR2(50) gives 50, an unsized NUMBER gives 38,
        // and NUMBER(10,2) gives its precision, 10.
        if (field.getMaxLength() < 1){
          if (dataType.indexOf("VARCHAR") == 0 || dataType.indexOf("NVARCHAR") == 0)
            field.setMaxLength(dataLength);
          else if (dataType.equals(FieldType.NUMBER.getDescription()) &&  dataPrecision == 0 && dataScale == 0){
            field.setMaxLength(38);
            field.setPrecision(8);
          }
          else
            field.setMaxLength(dataPrecision);
        }

        // This runs after the NUMBER branch, so with no custom precision the 8 set there is
        // replaced by the scale, 0.
        if (StringUtilities.getNString(field.getCustom_precision()).equals(""))
          field.setPrecision(dataScale);

        if (StringUtilities.getNString(field.getCustom_type()).equals(""))
          field.setType(FieldType.getFieldType(dataType));

        // Scale-0 numbers of at most 8 digits become INTEGER unless the custom type names NUMBER.
        // NUMBER(5) becomes INTEGER, while an unsized NUMBER has maxLength 38 and stays NUMBER.
        if ( field.getType().equals(FieldType.NUMBER) && 
        	 field.getPrecision() == 0 && 
        	 !StringUtilities.getNString(field.getCustom_type()).equalsIgnoreCase(FieldType.NUMBER.getDescription()) && 
        	 field.getMaxLength() <= 8)
          field.setType(FieldType.INTEGER);

      }
      rs.close();
      pStmt.close();
      if ( !givenConnection ){
        conn.commit();
        this.closeConnection(conn);
      }
    }catch (Exception e) {
      // Only a connection this method opened is rolled back and closed; a given one is left to the
      // caller. If that cleanup fails, its message is thrown in place of the original error.
      if ( !givenConnection ){
        try {
          if ( conn != null ) conn.rollback();
          this.closeConnection(conn);
        }catch (Exception e2) {
          throw new Exception ("Dictionnary * setFieldProperties Exception : " + e2.getMessage());
        }
      }
      throw new Exception ("Dictionnary - setFieldProperties Exception : " + e.getMessage());
    }
  }
}
