/*
 * Wraps one SQLiteDatabase handle taken from a SQLiteManager helper and offers retrying open,
 * insert/update/delete, several query-to-collection helpers and a delete-then-insert table
 * synchronisation. Each data method opens the handle itself when db is null and closes it in its
 * finally block only in that case. A caller that opened the handle first therefore keeps it open
 * across several calls, as checkDataToSendStatus does for its nested selectData and count calls.
 * Query results come back as SimpleList rows, maps keyed by uppercased column names, or
 * SimpleLovItem lists. Subclasses supply the database name, version and status hooks, and
 * projectSQLiteDB must be set before open is reached.
 */
package org.project.trunks.mobile.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.data.LOVItem;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

public abstract class GenericDBManager {

	static TLogger logger = new TLogger(GenericDBManager.class);

	/**
	 * The one handle shared by every method; null means no open connection, and that nullness
	 * decides whether a method owns and must close the connection it uses.
	 */
	protected SQLiteDatabase db;
	protected SQLiteManager projectSQLiteDB;

	// To be implemented in specific
	abstract public String getDatabaseName();
	abstract public int getDatabaseVersion();
	abstract public void updateDataToSendStatus(String TABLE_NAME, String operation) throws Throwable;
	/**
	 * Hook with an empty body here, so calling it on a subclass that does not override it does
	 * nothing.
	 */
	public void setHashDataInformation(String TBLNAM, String HASH) throws Throwable {}
	/**
	 * Same as the hash hook: a no-op unless a subclass overrides it.
	 */
	public void setNUMVER_REFInformation(String TBLNAM, String NUMVER) throws Throwable {}
	//-----------------------------------------------------------------------------------
	
	public SQLiteDatabase open()
	{
		return open(true);
	}
	// Open by default in a manner that foreign_key constraints are activate.
	public SQLiteDatabase open(boolean activateConstraints)
	{	
		// Cleared so the loop below always makes at least one fresh attempt.
		db = null;
		int nrTry = 0;
		int maxTry = 3;
		
		// At most three attempts with a 3 second pause after each failure; when all three fail,
		// the pause still runs before the third rethrow, so about 9 seconds pass before the caller
		// sees the exception.
		while (db == null && nrTry < maxTry) {
			try {
				db = projectSQLiteDB.getWritableDatabase();
				if (activateConstraints) {
					db.execSQL("PRAGMA foreign_keys = on;");
				}
			} catch (SQLiteException e) {
				logger.w("<<<< GenericDBManager.open - SQLiteException[" + e.getClass() + "] : " + e.getMessage(), e);
				// Cas du downgrade : On bloque le processus
				if (StringUtilities.getNString(e.getMessage()).startsWith(SQLiteManager.ERROR_MESSAGE_DOWNGRADE_VERSION)) {
					throw e;
				}
				// Attente avant une nouvelle tentative
				try {
					Thread.sleep(3000);
				} catch(Exception ex) {}
				nrTry ++;
				logger.w("<<<< GenericDBManager.open - SQLiteException[" + e.getClass() + "] nextTry : " + nrTry + " - db = " + db);
				// After the third failure the last SQLiteException is passed to the caller.
				if (nrTry == maxTry) { // on a atteind le nombre maximum de tentative
					throw e;
				}
			} 
		}
		return db;
	}
	
	public boolean isOpen()
	{
		// False both when open was never called and after close has reset db to null.
		return (db != null ? db.isOpen() : false);
	}
		
	public void close()
	{
		try
		{
			if (db != null)	{
				db.close();
				// Reset so the next data method sees null and opens its own connection again.
				db = null;
			}
		}
		catch(Exception e)
		{
			logger.e("<<<< GenericDBManager.close - Exception ", e);
		}
	}
	
	public SQLiteDatabase getDatabase() {
		return db;
	}
	
	public void synchroList(SimpleList list) throws Throwable
	{
		// The table name is the list's mobile table, falling back to the list id when that is
		// empty.
		synchroList(StringUtilities.getEString(list.getMobile_table(), list.getId()), list, 
				list.getMobile_deleteWhereClause());
	}
	
	public void synchroList(SimpleList list, String deleteWhereClause) throws Throwable
	{
		synchroList(StringUtilities.getEString(list.getMobile_table(), list.getId()), list, deleteWhereClause);
	}
	
	public void synchroList(String TABLENAME, SimpleList list) throws Throwable
	{
		synchroList(
				TABLENAME, 
				list,
				list.getMobile_deleteWhereClause());
	}
	
	/**
	 * Replaces the rows matching deleteWhereClause with the rows of the list. The delete and all
	 * inserts run in one transaction, so a failed insert leaves the table as it was before the
	 * call.
	 */
	public void synchroList(String TABLENAME, SimpleList list, String deleteWhereClause) throws Throwable
	{
		// True means the caller already had db open; it becomes false only when this method opened
		// the handle, and only then does the finally block close it.
		boolean bConnectionOpen = true;
		// Tracks whether beginTransaction ran, so endTransaction is never called on a handle that
		// has no transaction.
		boolean bTransaction = false;
        try
        {
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
        	// DELETE ALL
    		logger.v("<<<< GenericDBManager.synchroList - DELETE ALL ["+TABLENAME+"] WHERE ["+deleteWhereClause+"]");
    		// Every row matching deleteWhereClause is removed before any insert; both steps run in
    		// one transaction, so a failed insert leaves the table as it was before the call.
    		// A null clause deletes every row of the table.
    		db.beginTransaction();
    		bTransaction = true;
    		db.delete(TABLENAME, deleteWhereClause, null);
    		// INSERT ALL
    		logger.v("<<<< GenericDBManager.synchroList - INSERT ALL ["+TABLENAME+"] nbr record : " + list.getRows().size());
    		SimpleRow row;
    		for (int i = 0; i < list.getRows().size(); i++ )
    		{
    			row = list.getRows().get(i);
    			ContentValues values = new ContentValues();
    			for (int j = 0; j < row.getListFields().size(); j++ )
    				if (list.getBaseRow().getListFields().size() <=0 
    						|| list.getBaseRow().getListFields().get(j).isSynchro()) {
    					SimpleField field = (SimpleField) row.getListFields().get(j); 
    					String val = field.getValue();
    					// Null and empty values are both stored as SQL NULL.
    					if (StringUtilities.getNString(val).equals("")) {
    						val = null;
    					}
    					values.put(field.getId(), val);
    				}
    			// insertOrThrow throws on a constraint violation, so one bad row aborts the whole
    			// transaction.
    			db.insertOrThrow(TABLENAME, null, values);
    		}
    		// Marked successful only after every insert, so the endTransaction in finally commits;
    		// any exception before this makes it roll back, including the delete.
    		db.setTransactionSuccessful();
        }
        // Si on echoue pendant la synchronisation
        // On leve une exception afin de terminer le traitement et d'avertir que quelque chose c'est mal passe
        catch (Throwable ex){
            logger.e("<<<< GenericDBManager.executeSQL - Error : " + ex.toString());
    		throw ex;
        } 
        finally
        {
    		if (bTransaction) {
    			db.endTransaction();
    		}
    		if (!bConnectionOpen) {
    			close();
    		}
        }
	}
	
	public SimpleList getSimpleListFromDB(String sTable) throws Throwable {
		// An empty selection adds no WHERE clause, so every row of the table is read.
		return getSimpleListFromDB(sTable, "");
	}
	
	public SimpleList getSimpleListFromDB(String sTable, String sWhere) throws Throwable {
		// The list id is the table name.
		return getSimpleListFromDB(sTable, sTable, sWhere);
	}
	
	public SimpleList getSimpleListFromDB(String id_list, String sTable, String sWhere) throws Throwable {
		boolean bConnectionOpen = true;
		Cursor c = null;
		SimpleList list = new SimpleList(id_list);
		String sListFields = ""; 
		logger.v("<<<< GenericDBManager.getSimpleListFromDB["+id_list+"] - SELECT * FROM ["+ sTable + "] WHERE " + sWhere);
		try
		{
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
	        // The single string "rowid, *" goes into the SELECT column list as written, so rowid
	        // is column 0 and the table columns follow.
	        c = db.query(sTable, new String[] {"rowid, *"}, // rowid en premiere colonne, puis toutes les colonnes
	        		sWhere, null, null, null, null);
	        logger.v("<<<< GenericDBManager.getSimpleListFromDB["+sTable+"] - Count : " +c.getCount());
	        SimpleField sf;
	        SimpleRow sr;
	        if (c.moveToFirst())
	        {
	        	do {
	        		sr = new SimpleRow();
	        		List<SimpleField> fields = new ArrayList<SimpleField>();
	        		// rowid is kept on the row itself, not as a field, so the field loop starts at
	        		// column 1.
	        		sr.setRowID(c.getString(0)); // se place sur la premiere colonne __ROWID__
	        		for (int i=1; i < c.getColumnCount();i++) {
	        			// A null column value becomes an empty string.
	        			sf = new SimpleField(c.getColumnName(i), StringUtilities.getNString(c.getString(i)));
	        			fields.add(sf);
	        			// Column names collected once for the log
	        			if (list.getRows().size() == 0)
	        				sListFields += c.getColumnName(i) + ", ";
	        		}
	        		sr.setListFields(fields);
	        		// An empty result still returns a list, with no rows.
	        		list.getRows().add(sr);
        		} while (c.moveToNext());
	        }
	        logger.v("<<<< GenericDBManager.getSimpleListFromDB["+sTable+"] - Fields : " + sListFields);
        }
        catch (Throwable ex){
        	logger.e("<<<< GenericDBManager.getSimpleListFromDB["+sTable+"] - Error : " + ex.toString());
    		throw ex;
        }
		finally
		{
	        if (c != null) {
	        	c.close();
	        }
    		if (!bConnectionOpen) {
    			close();
    		}
		}
		return list;
	}

	public ArrayList<HashMap<String, String>> selectData(String sTable, String sfields[], String sWhere) throws Throwable
	{
		return selectData(sTable, sfields, sWhere, null);
	}
	
	public ArrayList<HashMap<String, String>> selectData(String sTable, String sfields[], String sWhere, String orderByClause) throws Throwable
	{
		return selectData(sTable, sfields, sWhere, orderByClause, null);
	}	
	
	public ArrayList<HashMap<String, String>> selectData(String sTable, String sfields[], String sWhere, String orderByClause, String[] params) throws Throwable
	{
		try
		{        
		 	// rowid always comes first so that the raw query overload can detect it and expose it
		 	// as __ROWID__; the alias keeps its name where an INTEGER PRIMARY KEY would lend it its own.
		 	String sColumns = "rowid AS rowid";
			// A null sfields selects every column after rowid. Example: sfields {"A","B"}, where
			// "X=1", order "A" gives "SELECT rowid AS rowid, A, B FROM T WHERE X=1 ORDER BY A".
			if (sfields != null)
				for (String col : sfields)
					sColumns += ", " + col;
			else
				sColumns += ", *";
			
			String query = "SELECT " + sColumns + " FROM " + sTable;
			// Empty or null where and order clauses are left out of the query entirely.
			if (!StringUtilities.getNString(sWhere).equals("")) // prise en compte du Where
				query += " WHERE " + sWhere;
			if (!StringUtilities.getNString(orderByClause).equals("")) // prise en compte du order by
				query += " ORDER BY " + orderByClause;
			
			// params are bound to the ? placeholders of the WHERE clause; null means none.
			return selectData(query, params);
		}
	    catch (Throwable ex){
	    	logger.e("<<<< GenericDBManager.selectData - Error : " + ex.toString());
			throw ex;
	    }
	}
	
	/**
	 * Each row becomes a map with an uppercased key for each column, plus row-number keys and,
	 * when the first column is rowid, a __ROWID__ key.
	 */
	public ArrayList<HashMap<String, String>> selectData(String query, String[] params) throws Throwable
	{
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		Cursor c = null;
		boolean bConnectionOpen = true;
		
		logger.v("<<<< GenericDBManager.selectData - Query : " + query);
		
		if (params != null)
			for (int k = 0; k < params.length; k++)
				logger.v("<<<< GenericDBManager.selectData - params["+k+"] = '"+params[k] + "'");
        try
        {
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
	        c = db.rawQuery(query, params);
	        logger.v("<<<< GenericDBManager.selectData - Count : " +c.getCount());
	        if (c.moveToFirst())
	        {
	        	HashMap<String, String> hsFields;
	        	// __NR_ROW__ is zero-based and __NUM_LIGNE__ one-based, so the first row gets 0
	        	// and 1.
	        	int cpt = 0;
	        	do
	        	{
        			hsFields = new HashMap<String, String>();
        			cpt++;
        			hsFields.put("__NR_ROW__", "" + (cpt - 1));
        			hsFields.put("__NUM_LIGNE__", "" + (cpt));
        			int i = 0;
	        		// Only the first column is tested, case-insensitively. A query whose first
	        		// column is not rowid maps every column by name.
	        		if (c.getColumnName(0).equalsIgnoreCase("rowid")) {
	        			hsFields.put("__ROWID__", c.getString(0));
	        			i = 1;
	        		}
        			for (; i < c.getColumnCount();i++)
	        			hsFields.put(c.getColumnName(i).toUpperCase(), StringUtilities.getNString(c.getString(i)));
        			listItem.add(hsFields);
	        	} while (c.moveToNext());
	        }
        }
	    catch (Throwable ex){
	    	logger.e("<<<< GenericDBManager.selectData - Error : " + ex.toString());
			throw ex;
	    }
        finally {
	        if (c != null) {
	        	c.close();
	        }
    		if (!bConnectionOpen) {
    			close();
    		}
        }
		// No matching rows gives an empty list, never null.
		return listItem;
	}
	
	public ArrayList<SimpleLovItem> selectData(
			String sTable, String valueFieldName, String labelFieldName, String sWhere, String orderByClause) throws Throwable
	{
		// Defaults to a leading blank item with an empty label.
		return selectData(sTable, valueFieldName, labelFieldName, sWhere, orderByClause, true);
	}
	
	public ArrayList<SimpleLovItem> selectData(
			String sTable, String valueFieldName, String labelFieldName, 
			String sWhere, String orderByClause, boolean firstBlankItem) throws Throwable
	{
		return selectData(sTable, valueFieldName, labelFieldName, sWhere, orderByClause, firstBlankItem, "");
	}

	public ArrayList<SimpleLovItem> selectData(
			String sTable, String valueFieldName, String labelFieldName, 
			String sWhere, String orderByClause, String hintBlankItem) throws Throwable
	{
		return selectData(sTable, valueFieldName, labelFieldName, sWhere, orderByClause, true, hintBlankItem);
	}
	
	public ArrayList<SimpleLovItem> selectData(
			String sTable, String valueFieldName, String labelFieldName, 
			String sWhere, String orderByClause, boolean firstBlankItem, String hintBlankItem) throws Throwable
	{
		return selectData(sTable, valueFieldName, labelFieldName, null, sWhere, orderByClause, firstBlankItem, hintBlankItem);
	}
	
	public ArrayList<SimpleLovItem> selectData(
			String sTable, String valueFieldName, String labelFieldName,  String[] otherFields,
			String sWhere, String orderByClause, boolean firstBlankItem, String hintBlankItem) throws Throwable
	{
		// A null otherFields is treated as no extra columns.
		if (otherFields == null)
			otherFields = new String[0];
		
		// Value column at index 0, label at 1, extras from 2. Example: value "ID", label "LIB",
		// extras {"CAT"} gives ["ID","LIB","CAT"].
		String[] all_fields = new String[otherFields.length + 2];
		all_fields[0] = valueFieldName;
		all_fields[1] = labelFieldName;
		int k = 0;
		for (; k < otherFields.length; k++)
			all_fields[k + 2] = otherFields[k];
		
		ArrayList<SimpleLovItem> listItem = new ArrayList<SimpleLovItem>();
		Cursor c = null;
		boolean bConnectionOpen = true;
		
		logger.v("<<<< GenericDBManager.selectData - SELECT " + StringUtilities.stringArrayToString(all_fields) 
				+ " FROM [" + sTable + "] WHERE ( " + sWhere + " )");
        try
        {
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
	        // No selection arguments are passed, so sWhere must be complete literal SQL.
	        c = db.query(sTable, all_fields, 
	        		sWhere, null, null, null, orderByClause);
	        logger.v("<<<< GenericDBManager.selectData - Count : " +c.getCount());
	        LOVItem item;
	        // The blank entry (value "", label hintBlankItem) is added before any row, so a query
	        // with no rows still returns a list of size one.
	        if (firstBlankItem) // first blank item
        	{
	        	item = new LOVItem("", hintBlankItem);
	        	listItem.add(item);
        	}	        
	        if (c.moveToFirst())
	        {
	        	do
	        	{
	        		item = new LOVItem(StringUtilities.getNString(c.getString(0)), 
	        				StringUtilities.getNString(c.getString(1)));
	        		// Extra columns are stored in the item's field map under their uppercased
	        		// names, read from cursor position k + 2.
	        		for (k = 0; k < otherFields.length; k++)
	        			item.getHmFields().put(c.getColumnName(k + 2).toUpperCase(), StringUtilities.getNString(c.getString(k + 2)));
	        		listItem.add(item);
	        	} while (c.moveToNext());
	        }
        }
	    catch (Throwable ex){
	    	logger.e("<<<< GenericDBManager.selectData - Error : " + ex.toString());
			throw ex;
	    }
        finally{
	        if (c != null) {
	        	c.close();
	        }
    		if (!bConnectionOpen) {
    			close();
    		}
        }
		return listItem;
	}

	/**
	 * The raw query must return the value in column 0 and the label in column 1; any further
	 * columns are ignored.
	 */
	public ArrayList<SimpleLovItem> selectData(String sQuery, boolean firstBlankItem, String hintBlankItem,
			String[] params) throws Throwable {
		ArrayList<SimpleLovItem> listItem = new ArrayList<SimpleLovItem>();
		Cursor c = null;
		boolean bConnectionOpen = true;
		
		logger.v("<<<< GenericDBManager.selectData - " + sQuery);
        try
        {
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
	        c = db.rawQuery(sQuery, params);
	        logger.v("<<<< GenericDBManager.selectData - Count : " +c.getCount());
	        SimpleLovItem item;
	        if (firstBlankItem) {
	        	item = new LOVItem("", hintBlankItem);
	        	listItem.add(item);
        	}	        
	        if (c.moveToFirst()) {
	        	do {
	        		item = new LOVItem(StringUtilities.getNString(c.getString(0)), 
	        				StringUtilities.getNString(c.getString(1)));
	        		listItem.add(item);
	        	} while (c.moveToNext());
	        }
        }
	    catch (Throwable ex){
	    	logger.e("<<<< GenericDBManager.selectData - Error : " + ex.toString());
			throw ex;
	    }
        finally{
	        if (c != null) {
	        	c.close();
	        }
    		if (!bConnectionOpen) {
    			close();
    		}
        }
		return listItem;
	}

	public long insert(String sTable, ContentValues values) throws Throwable
	{
		logger.v("<<<< GenericDBManager.insert - INSERT INTO " + sTable + " VALUES (" + values.toString() + ")");
		boolean bConnectionOpen = true;
		try
    	{
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
    		// insertOrThrow throws on failure instead of returning -1, so the returned value is
    		// the new row id.
    		return db.insertOrThrow(sTable, null, values);
    	}
	    catch (Exception ex){
	    	logger.e("<<<< GenericDBManager.insert - Error : " + ex.toString());
			throw ex;
	    }
	    finally
	    {
    		if (!bConnectionOpen) {
    			close();
    		}
	    }
	}

	public int delete(String sTable, String sWhere) throws Throwable
	{
		logger.v("<<<< GenericDBManager.delete - DELETE FROM " + sTable + " WHERE " + sWhere );
		boolean bConnectionOpen = true;
		try
    	{
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
    		// Returns the number of rows deleted; a null where deletes every row.
    		return db.delete(sTable, sWhere, null);
    	}
	    catch (Exception ex){
	    	logger.e("<<<< GenericDBManager.delete - Error : " + ex.toString());
			throw ex;
	    }
	    finally
	    {
    		if (!bConnectionOpen) {
    			close();
    		}
	    }
	}

	public int update(String sTable, ContentValues values, String sWhere) throws Throwable
	{
		logger.v("<<<< GenericDBManager.update - UPDATE " + sTable + " SET (" + values.toString() + ") WHERE " + sWhere );
		boolean bConnectionOpen = true;
		try
    	{
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
    		// Returns the number of rows changed.
    		return db.update(sTable, values, sWhere, null);
    	}
	    catch (Exception ex){
	    	logger.e("<<<< GenericDBManager.update - Error : " + ex.toString());
			throw ex;
	    }
	    finally
	    {
    		if (!bConnectionOpen) {
    			close();
    		}
	    }
	}

	/*
	 * Permet d'updater une liste en base...
	 * La difference avec synchroList, est que la fonction ne detruit pas la liste d'origine
	 * mais synchronise seulement les elements parametres
	 */
	public void updateList(SimpleList list, String pkFieldName) throws Throwable {
		// Builds an IN list of quoted key values, doubling single quotes. Example: keys O'Neil and
		// 7 give "CODE in ('O''Neil', '7')". synchroList then deletes only those rows and
		// reinserts the list, so other rows stay.
		String deleteWhereClause = pkFieldName + " in (";
		int cpt = 0;
		for (SimpleRow row : list.getRows()) {
			if (cpt != 0) {
				deleteWhereClause += ", ";
			}
			deleteWhereClause += "'" + String.valueOf(row.getFieldValue(pkFieldName)).replace("'", "''") + "'";
			cpt++;
		}
		deleteWhereClause += ")";
		// An empty list leaves the table untouched.
		if (list.getRows().size() > 0)
			synchroList(list, deleteWhereClause);
	}

	public int count(String TABLE_NAME, String where_clause) throws Throwable {
		boolean bConnectionOpen = true;
		int jcount;
		try
    	{
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
    		// The where clause goes through manageWHERE_CLAUSE, so callers may pass it with or
    		// without the WHERE keyword.
    		Cursor dataCount = db.rawQuery("select count(*) from " + TABLE_NAME + manageWHERE_CLAUSE(where_clause), null);        
	        dataCount.moveToFirst();
	        jcount = dataCount.getInt(0); 
	        dataCount.close();
    	}
	    catch (Exception ex){
	    	logger.e("<<<< GenericDBManager.update - Error : " + ex.toString());
			throw ex;
	    }
	    finally
	    {
    		if (!bConnectionOpen) {
    			close();
    		}
	    }
		return jcount;
	}
	
	
	/**
	 * Examples: null or "" gives ""; "A=1" gives " WHERE A=1"; " where A=1" is kept as written
	 * after a leading space. The test needs "where " with a trailing space after leading blanks
	 * are trimmed.
	 */
	public String manageWHERE_CLAUSE(String where_clause)
	{
		return (!StringUtilities.getNString(where_clause).equals("") ? 
					" " + (!StringUtilities.ltrim(where_clause).toLowerCase().startsWith("where ") ? "WHERE " + where_clause : where_clause) 
						: "");
	}
	
	public String selectSingleValue(String query) throws Throwable
	{
		return selectSingleValue(query, null);
	}
	
	/**
	 * Returns the first column of the first row, null when there are no rows, and "" when that
	 * value is NULL.
	 */
	public String selectSingleValue(String query, String[] params) throws Throwable
	{
		Cursor c = null;
		String val;
		boolean bConnectionOpen = true;
		try
    	{
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
	        c = db.rawQuery(query, params);
	        if (c.moveToFirst())
	        {
	        	val = StringUtilities.getNString(c.getString(0));
	        	logger.v("<<<< GenericDBManager.selectSingleValue - query : '" + query + "' => val = '" + val + "'");
	        	// Returning from inside try still runs finally, so the cursor is closed and an
	        	// owned connection released.
	        	return val;
	        }
	        else
	        	return null;
    	}
	    catch (Exception ex){
	    	logger.e("<<<< GenericDBManager.selectSingleValue - Error : " + ex.toString());
			throw ex;
	    }
	    finally{
			if (c != null) c.close();
    		if (!bConnectionOpen) {
    			close();
    		}
	    }
	}
	
	// return the metadata of the columns of the sTable  
	public HashMap<String,ColumnMetadata> getColumnsMetadata(String sTable) throws Throwable {
		// Keys are column names exactly as table_info reports them, so lookups are case-sensitive.
		HashMap<String,ColumnMetadata> hmColumnsMetadata = new HashMap<String, ColumnMetadata>();
		Cursor c = null;
		boolean bConnectionOpen = true;
		logger.v("<<<< GenericDBManager.getColumnsMetadata(" + sTable + ")");
		try
    	{
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
	        c = db.rawQuery("pragma table_info(" + sTable + ")", null);       
	        logger.v("<<<< GenericDBManager.getColumnsMetadata - Count : " +c.getCount());
	        if (c.moveToFirst())
	        {
	        	do
	        	{
	        		String fieldName = StringUtilities.getNString(c.getString(c.getColumnIndex("name")));
	        		String fieldType = StringUtilities.getNString(c.getString(c.getColumnIndex("type")));
	        		boolean mandatory = StringUtilities.stringToBoolean(c.getString(c.getColumnIndex("notnull")));
	        		boolean pk = StringUtilities.stringToBoolean(c.getString(c.getColumnIndex("pk")));
	        		hmColumnsMetadata.put(fieldName, new ColumnMetadata(fieldName, fieldType, mandatory, pk));
	        	} while (c.moveToNext());
	        }
	        return hmColumnsMetadata;
    	}
	    catch (Throwable ex){
	    	logger.e("<<<< GenericDBManager.getColumnsMetadata - Error : " + ex.toString());
			throw ex;
	    }
	    finally
	    {
			if (c != null) c.close(); 
    		if (!bConnectionOpen) {
    			close();
    		}
	    }
	}
	
	// return the list of columns of the sTable  
	public String[] getListColumns(String sTable) throws Throwable {
		Cursor c = null;
		boolean bConnectionOpen = true;
		logger.v("<<<< GenericDBManager.getListColumns(" + sTable + ")");
		try
    	{
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
	        c = db.rawQuery("pragma table_info(" + sTable + ")", null);      
	        // The array is sized to the row count, so every slot is filled in table_info order; an
	        // unknown table gives an empty array.
	        String[] listColumns = new String[c.getCount()];
	        int i = 0;
	        if (c.moveToFirst())
	        {
	        	do
	        	{
	        		listColumns[i++] = StringUtilities.getNString(c.getString(c.getColumnIndex("name")));
	        	} while (c.moveToNext());
	        }
	        logger.v("<<<< GenericDBManager.getListColumns - listColumns : " + StringUtilities.stringArrayToString(listColumns));
	        return listColumns;
    	}
	    catch (Throwable ex){
	    	logger.e("<<<< GenericDBManager.getListColumns - Error : " + ex.toString());
			throw ex;
	    }
	    finally
	    {
			if (c != null) c.close();
    		if (!bConnectionOpen) {
    			close();
    		}
	    }
	}
	
	/**
	 * Executes simple requests
	 * @param query = query to run
	 */
	public void executeSQL(String query) throws Throwable {
		// An empty parameter array means the statement has no placeholders.
		executeSQL(query, new String[]{});
	}
	
	public void executeSQL(String query, String[] params) throws Throwable {
		boolean bConnectionOpen = true;
		
		logger.v("<<<< GenericDBManager.executeSQL(" + query + ")");
		try
        {
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}
            db.execSQL(query, params);
            logger.v("<<<< GenericDBManager.executeSQL - OK");            
        }
        catch (Throwable ex){
        	logger.e("<<<< GenericDBManager.executeSQL - Error : " + ex.toString());
    		throw ex;
        } 
        finally
        {
    		if (!bConnectionOpen) {
    			close();
    		}
        }
	} // End Method
	
	/**
	 * Permet d'inserer des information de log en base.
	 * @param TXTLOG = Information sur le log
	 */
	public void insertLog(String TXTLOG)
	{
		// Logged as type "I" with no extra information, which is stored as an empty string.
		insertLog(TXTLOG, "I", null);
	}
	
	public void insertLog(String TXTLOG, String TYPLOG, String INFLOG)
	{
    	try
    	{
			ContentValues values = new ContentValues();	
			// The timestamp comes from the user session's application time, so a missing session
			// makes this step fail. That failure is then only logged.
			values.put("DATLOG", DateUtil.completeFormatter_ss.format(MobileUserSessionManager.getUserSession().getApplicationTime()));
			values.put("TXTLOG", TXTLOG);
			values.put("TYPLOG", StringUtilities.getNString(TYPLOG));
			values.put("INFLOG", StringUtilities.getNString(INFLOG));
	        // Any failure is caught and logged, so writing a log entry never throws to the caller.
	        insert("_LOGS", values);
    	}
    	catch(Throwable e)
    	{
    		logger.e("<<<< GenericDBManager.insertLog - Exception : " + e.getMessage());
    		logger.e("<<<< GenericDBManager.insertLog - TXTLOG : '"+TXTLOG+"', TYPLOG="+TYPLOG+", INFLOG ='"+INFLOG+"'");
    	}
	}
	
	/**
	 * Provide a list of the TABLE with the status of the CREATION and MODIFICATION 
	 * @return la liste des operations
	 * @throws Throwable
	 */
	public ArrayList<HashMap<String, String>> checkDataToSendStatus() throws Throwable
	{
		logger.i("<<<< ProjectDBManager.checkDataToSendStatus...");
		boolean bConnectionOpen = true;
		try {
    		// Opened once here so the selectData and count calls below reuse the handle instead of
    		// opening and closing it per table.
    		if (db == null) {
    			open();
    			bConnectionOpen = false;
    		}		
    		
			// Reads every row of DATA_TO_SEND_STATUS; column names come back uppercased, hence the
			// TABLE_NAME key.
			ArrayList<HashMap<String, String>>  arrayHmDTSS = selectData("DATA_TO_SEND_STATUS", null, null);
			for (int i = 0; i < arrayHmDTSS.size(); i++) {
				HashMap<String, String> hmDTSS = arrayHmDTSS.get(i);
				String table = hmDTSS.get("TABLE_NAME");
				logger.i("<<<< ProjectDBManager.checkDataToSendStatus - table = '" + table + "'");
				// Label of the table, or the table name by default
				hmDTSS.put("LABEL", StringUtilities.getEString(SQLiteManager.getLabelForTable(table), table));
				// COUNT is "rows with SYNC_STATUS set / all rows", e.g. "3/10". Every listed table
				// must have a SYNC_STATUS column.
				int countNS = count(table, " SYNC_STATUS is not null");
				int countTOT = count(table, null);
				hmDTSS.put("COUNT", countNS + "/" + countTOT);
			}		
    		// There is no catch here: errors propagate to the caller after finally has closed an
    		// owned connection.
    		return arrayHmDTSS;
    	}
	    finally
	    {
    		if (!bConnectionOpen) {
    			close();
    		}
	    }
	}
	
	public class ColumnMetadata {
		
		protected String name;
		protected String type;
		protected boolean mandatory;
		protected boolean pk;
		
		public ColumnMetadata(String name, String type, boolean mandatory, boolean pk) {
			super();
			this.name = name;
			this.type = type;
			this.mandatory = mandatory;
			this.pk = pk;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public boolean isMandatory() {
			return mandatory;
		}

		public void setMandatory(boolean mandatory) {
			this.mandatory = mandatory;
		}

		public boolean isPk() {
			return pk;
		}

		public void setPk(boolean pk) {
			this.pk = pk;
		}
	}
	
}
