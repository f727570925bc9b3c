package org.project.trunks.connection;

import java.sql.Connection;

import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

/**
 * Hook for writing file fields of a row after its insert or update, using the caller's connection
 * and transaction.
 */
public interface IExtendedWebFormManager {
 
	/**
	 * 
	 * @param wf - the webform to change
	 * @param trow - the row to change
	 */
	public void gestRowBlob(WebForm wf, TRow trow, Connection conn)
		throws Exception;
	
}
