// Stand-in for the Oracle BLOB writer (OracleWebFormManager, oracle.sql.BLOB): writes each uploaded
// BLOB file field of a saved row with an UPDATE binding the file's stream, as H2 cannot write
// through a Blob locator. Named by EXTENDED_WEBFORM_MANAGER in managerFactory.properties.
package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

public class H2BlobWriter extends WebFormDBManager implements IExtendedWebFormManager {

  public void gestRowBlob(WebForm wf, TRow row, Connection conn) throws Exception {
    List pkFields = row.getPkFields();
    String where = "";
    for (int k = 0; k < pkFields.size(); k++) {
      where += (k == 0 ? " WHERE " : " AND ") + StringUtilities.getStringExtracted(((FieldDB) pkFields.get(k)).getName()) + " = ?";
    }
    for (int k = 0; k < row.getFields().length; k++) {
      FieldDB field = (FieldDB) row.getFields()[k];
      if (field.getKind().equals(FieldKind.FILE) && field.getType().equals(FieldType.BLOB) && field.getFileItem() != null) {
        PreparedStatement st = conn.prepareStatement("UPDATE " + wf.getBaseTable() + " SET "
            + StringUtilities.getStringExtracted(field.getName()) + " = ?" + where);
        try {
          st.setBinaryStream(1, field.getFileItem().getInputStream(), field.getFileItem().getSize());
          for (int j = 0; j < pkFields.size(); j++) {
            setPreparedStatementValue(st, j + 2, (FieldDB) pkFields.get(j));
          }
          st.executeUpdate();
        } finally {
          st.close();
        }
      }
    }
  }
}
