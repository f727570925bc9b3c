/*
 * Describes a list component that builds SQL select, insert and update text from Field arrays and
 * exposes a base row template along with the TTable of rows. It also reports whether retrieval
 * should take all rows or has hit a row limit, and carries an info message. The
 * getRowFieldsParameter overloads return a list for a given row.
 */
package org.project.trunks.webform;

import java.util.List;

import org.project.trunks.data.Field;

public interface IGeneralDataList 
{
	/**
	 * The four buildUpdate overloads differ in which of table, where clause and order-by the
	 * caller supplies.
	 */
	public String buildUpdate(Field[] fields_) throws Exception;
	public String buildUpdate(Field[] fields_,String where) throws Exception;
	public String buildUpdate(String table,Field[] fields_,String where) throws Exception;
	public String buildUpdate(String table,String where,Field[] fields_,String orderBy) throws Exception;
	public String buildInsert(Field[] fields_) throws Exception;
	public TRow getBaseRow() throws Exception;
	public List getRowFieldsParameter(String type, TRow el, boolean onCondition) throws Exception;
	public boolean isRetrieveAll();
	public boolean isMaxRowToRetrieveReached();
	public void setMaxRowToRetrieveReached(boolean maxRowToRetrieveReached);
	public String getID();
	public TTable getTTable();
	public void setTTable(TTable table_);
	public String buildSelect(String keyID);
	public String buildSelect();
	public List getRowFieldsParameter(String type, String baseTableName, TRow el, boolean onCondition_) throws Exception;
	public List getRowFieldsParameter(TRow el, boolean onCondition_) throws Exception;
	public Object getCustomObjectParams(String id) throws Exception;
	public String getInfoMessage();
	public void setInfoMessage(String infoMessage);
}
