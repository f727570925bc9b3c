/*
 * Writes uploaded file contents into Oracle BLOB columns of a row that already exists in a web
 * form's base table. For each field of kind FILE and type BLOB that has an upload, it selects that
 * column FOR UPDATE by the row's primary key values. It then opens the returned locator and pipes
 * the upload into it. The work runs on the caller's connection and does not commit. It uses
 * setPreparedStatementValue and closeQueryObjects inherited from WebFormDBManager.
 */
package org.project.trunks.connection;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import oracle.sql.BLOB;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

public class OracleWebFormManager
	extends WebFormDBManager
	implements IExtendedWebFormManager {

	private static Log log = LogFactory.getLog(OracleWebFormManager.class);
	
	public OracleWebFormManager(){
		super();
		
	}

	public void gestRowBlob(
		WebForm wf,
		TRow rowToAdd,
		Connection conn)
		throws Exception {

		log.debug("<<<< OracleWebFormDBManager.gestRowBlob...");

		PreparedStatement pStmt = null;
		ResultSet rs = null;

		String table = wf.getBaseTable();
		String tableAlias = wf.getBaseTableAlias().toUpperCase();

		// Example: primary keys ID and LANG give " AND ID = ?  AND LANG = ? ", appended after
		// "WHERE 1 = 1". The placeholder order follows the primary key list, and the binding loop
		// relies on it.
		String wcPkFields = "";
		for(int k=0; k<rowToAdd.getPkFields().size(); k++) {
			FieldDB pkField = (FieldDB)rowToAdd.getPkFields().get(k);
			wcPkFields +=
				" AND "
					+ pkField.getName()
					+ " = ? ";
		}
		
		for(int k=0; k<rowToAdd.getFields().length; k++) {
			FieldDB aField = (FieldDB)rowToAdd.getFields()[k];

			//Gestion particulière du BLOB
			if (
				aField.getKind().equals(FieldKind.FILE) 
				&& aField.getType().equals(FieldType.BLOB) 
				&& aField.getFileItem()!=null) {
					
				try	{
					
					//Get Blob locater
					String query = 
						" SELECT "+aField.getName()+" FROM "+table
						+" "+tableAlias+" " + " WHERE 1 = 1 " 
						+ wcPkFields
						+" FOR UPDATE ";

					// FOR UPDATE locks the row so the BLOB locator can be written. If no row
					// matches, rs.next() is false and the field is skipped without error.
					pStmt = conn.prepareStatement(query);

					log.debug("<<<< OracleWebFormDBManager.gestRowBlob - Query : '"+query+"'");

					for(int j=0; j<rowToAdd.getPkFields().size(); j++){
						FieldDB aPkField = (FieldDB)rowToAdd.getPkFields().get(j);
						
						// normalement c'est un PkFld donc type == VARCHAR -> setString
						setPreparedStatementValue(pStmt, j+1, aPkField);
					}

					rs = pStmt.executeQuery();
					if(rs.next()) {
    
						InputStream inputStream = aField.getFileItem().getInputStream();
    
						BLOB blob = (BLOB)rs.getObject(1);
						blob.open(BLOB.MODE_READWRITE);
						// BLOB offsets are 1-based, so 1L writes from the first byte.
						OutputStream out = blob.setBinaryStream(1L);
    
						FileUtilities.autoPipeStream(inputStream, out);
						out.flush();
						out.close();
						blob.close();

					}
				}
				catch(Throwable tx){
					log.error("<<<< OracleWebFormDBManager.gestRowBlob - Error : "+tx.getMessage());
					throw new Exception(tx);
				}
				finally{
					// Statements are closed after each field, since every field prepares a new
					// query.
					closeQueryObjects(rs, pStmt);
					rs = null;
					pStmt = null;
				}
			}
		}
	}
}
