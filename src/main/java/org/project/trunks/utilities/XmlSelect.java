package org.project.trunks.utilities;

import java.util.ArrayList;
import java.util.List;

import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldHelper;
import org.project.trunks.xml.IXmlBasedObject;
import org.project.trunks.xml.ParseXmlFile;
import org.project.trunks.xml.XmlObject;

/**
 * A select query definition read from a SELECT XML element and rendered into SQL text by
 * buildSelect.
 */
public class XmlSelect extends DataObject implements IXmlBasedObject
{
	protected static Log log = new Log();

	protected boolean bMaxRowToRetrieveReached;
	protected int maxRowToRetrieve;
	
	/**
	 * One flag per row position, and getListSelected reports these positions.
	 */
	protected boolean[] vSelected;

	/** where clause for the search field */
	protected String searchFieldWhereClause = "";
	
	/** where clause for the search field */
	protected String innerSearchFieldWhereClause = "";
	
	/** used to connect the request */
	protected String connect_id = null;

	/** List of fields that compose the select (list of Field) */
	protected List vColumn = new ArrayList();
	/** List of tables to query (String list) */
	protected List vTableName = new ArrayList();
	/** List of tables alias. e.g, Table1 t1 (String list) */
	protected List vTableAlias = new ArrayList();
	/** List of boolean. true if the correspondant table has to be saved */
	protected List vTableToSave = new ArrayList();

	/** join clause (no AND | OR) (String list) */
	protected List vJoinClause = new ArrayList();
	protected String whereClause = "";
	protected String orderByClause = "";
	protected String groupByClause = "";

	/** the parameters you can send to the where clause. 
	 * (Used for record lock or 
	 * to replace ?xxxx? string in the join, where or order by clause. Field) */
	protected List vFieldParam = new ArrayList();
	/** the corresponding parameters values. */

	protected List vRecord = new ArrayList();
	/** supplementary where_clause used when you want to have 2 sql which return different columns (child request) */
	protected String supplWhereClause = "";
	/** supplementary field parameters */
	protected List vSupplFieldParam = new ArrayList();

	/** when the request has a more complex process than a simple sql (ex: stored procedure or dynamic tables) */
	protected String customTable = "";

	/** used to store the primary key field ID */
	protected List vPkFieldsId = new ArrayList();

	/** used to store the foreign key field ID */
	protected List vFkFieldsId = new ArrayList();

	/** used to store the fields to retrive (string field ID) */
	protected List vRetrieveFieldsId = new ArrayList();
	
	/** used to store the fields to retrive (string field ID) to save for
	 * source field retrieve functions*/
	protected List vRetrieveFieldsForSourceField = new ArrayList();


	public void finalize() throws Throwable
	{
		// References are cleared before the superclass finalizer runs.
		ID = null;
		connect_id = null;
		vColumn = null;
		vTableName = null;
		vTableAlias = null;
		vTableToSave = null;
		vJoinClause = null;
		whereClause = null;
		orderByClause = null;
		groupByClause = null;
		vFieldParam = null;
		vRecord = null;
		supplWhereClause = null;
		vSupplFieldParam = null;
		customTable = null;
		vPkFieldsId = null;
		vFkFieldsId = null;
		vRetrieveFieldsId = null;
		vRetrieveFieldsForSourceField = null;
		super.finalize();
	}

	public XmlSelect()
	{
	}

	public int getFieldCount()
	{
		return vColumn.size();
	}
	/**
	 * Method getListSelected.
	 * @return String
	 * the indexes of the selected rows, separated by commas
	 */
	public String getListSelected()
	{
		// Returns the selected positions in ascending order. For example, {true, false, true}
		// gives "0,2", and a null or all-false array gives "".
		String list;
		int i;
		if (vSelected == null) 
		{
			list = "";
		} 
		else 
		{
			list = "";
			for (i = 0; i < vSelected.length; i++) 
			{
				if (vSelected[i]) 
				{
					if (!list.equals("")) 
					{
						list += ",";
					}
					list += "" + i;
				}
			}
		}
		return list;
	}

	/**
	 * Method getNbSelected.
	 * @return int
	 */
	public int getNbSelected()
	{
		// A null array counts as no selection.
		int i;
		int cpt = 0;

		if (vSelected == null) 
		{
			cpt = 0;
		} 
		else 
		{
			for (i = 0; i < vSelected.length; i++) 
			{
				if (vSelected[i]) 
				{
					cpt++;
				}
			}

		}
		return cpt;
	}

	/**
	 * Method getField.
	 * @param sFieldID
	 * @return Field
	 */
	public Field getField(String sFieldID)
	{
		// Returns the first column whose ID matches, or null when none does.
		Field field;
		for (int i = 0; i < vColumn.size(); i++)
		{
			if (((Field)vColumn.get(i)).getID().equals(sFieldID))
			{
				return (Field) vColumn.get(i);
			}
		}
		field = null;
		return field;
	}

	/** Get the field from a list of fields and a field ID
	 */
	public Field getField(Field[] fields, String sFieldID)
	{
		Field field;
		for (int i = 0; i < fields.length; i++)
		{
			if (StringUtilities.getNString(fields[i].getID()).equals(sFieldID))
			{
				return fields[i];
			}
		}
		field = null;
		return field;
	}
	/**
	 * Method getField.
	 * @param int pos
	 * @return Field
	 * Rend le champ à une certaine position dans la liste des columns
	 * Return null si la position n'existe pas
	 */
	public Field getField(int pos)
	{
		// Out-of-range positions return null instead of throwing.
		if (pos < 0 || pos > vColumn.size() - 1) 
		{
			return null;
		}
		return (Field) vColumn.get(pos);
	}

	public String buildSelect()
	{
		return buildSelect(null);
	}

	public String buildSelect(String otherWhereClause)
	{
		return buildSelect(columnsToString(), otherWhereClause);
	}
	
	/**
	 * Clauses are joined in a fixed order: joins, where, supplementary where, caller's clause,
	 * inner search, GROUP BY, ORDER BY. The cleanup at the end depends on "WHERE 1=1 " being
	 * written exactly as here.
	 */
	public String buildSelect(String columns, String otherWhereClause) 
	{
		StringBuffer sbSelect = new StringBuffer("SELECT ").append(columns);

		sbSelect.append(" FROM ").append(tablesToString());

		// fill the join and where clause
		sbSelect.append(" WHERE 1=1 ");
		for (int i = 0; i < vJoinClause.size(); i++) 
		{
			sbSelect.append(" AND ").append((String) vJoinClause.get(i));
		}

		if (whereClause != null && !whereClause.trim().equals("")) {
			sbSelect.append(getKeyword_AND_clause(whereClause));
		}

		String currentSupplWhereClause = getSupplWhereClause();
		if (currentSupplWhereClause != null && !currentSupplWhereClause.trim().equals("")) {
			sbSelect.append(getKeyword_AND_clause(currentSupplWhereClause));
		}

		if (otherWhereClause != null && !otherWhereClause.trim().equals("")) {
			sbSelect.append(getKeyword_AND_clause(otherWhereClause));
		}
		
		if (!StringUtilities.getNString(innerSearchFieldWhereClause).trim().equals("")) {
			sbSelect.append(getKeyword_AND_clause(innerSearchFieldWhereClause));
		}

		if (groupByClause != null && !groupByClause.trim().equals("")) 
		{
			sbSelect.append(" GROUP BY ").append(groupByClause);
		}

		String sLIMIT = "";
		String sORDER_BY = orderByClause;
		if (orderByClause != null && !orderByClause.trim().equals("")) 
		{
			// A LIMIT tail is split off so that it goes after the optional outer wrapper and
			// limits the final result. For example, "name LIMIT 10" gives ORDER BY "name" and "
			// LIMIT 10". Only an upper-case " LIMIT " with surrounding spaces is found.
			int posLIMIT = orderByClause.indexOf(" LIMIT ");
			if (posLIMIT != -1) 
			{
				sLIMIT = orderByClause.substring(posLIMIT);
				sORDER_BY = orderByClause.substring(0, posLIMIT);
			}

			sbSelect.append(" ORDER BY ").append(sORDER_BY);
		}
		
		// The search condition is applied to a wrapping select, so it can only see the inner
		// query's output columns, which are named by field ID. The base alias is required here, so
		// vTableAlias must not be empty.
		if (!StringUtilities.getNString(searchFieldWhereClause).trim().equals("")) {
			sbSelect = new StringBuffer("select * from (").append(sbSelect).append(") ")
					.append(getBaseTableAlias())
					.append(StringUtilities.addPrefix(
							getKeyword_NOT_AND_clause(searchFieldWhereClause), " WHERE "));
		}
		
		sbSelect.append(sLIMIT).append(";");

		// The replacements assume the built text starts its conditions as "WHERE 1=1 " plus " AND
		// x". The first collapses any spaces before AND, the second drops "1=1 AND", the third
		// empties a wrapped inner query with no conditions, and the fourth drops a bare trailing
		// "WHERE 1=1 ;". The trailing ';' is then trimmed. For example, "... WHERE 1=1  AND a=1;"
		// becomes "... WHERE  a=1". With only GROUP BY or ORDER BY after it, "WHERE 1=1" stays,
		// which is still valid SQL.
		return StringUtilities.rtrim(sbSelect.toString().replaceAll("1=1( )*AND", "1=1 AND")
				.replaceAll("1=1 AND", "")
				.replaceAll("WHERE 1=1 \\)", ")")
				.replaceAll("WHERE 1=1 ;", ""), ';');
	}

	/**
	 * Builds the column list of the select, each column aliased by its field ID.
	 * @return String
	 */
	public String columnsToString()
	{
		String sColumns = "";
		for (int i = 0; i < vColumn.size(); i++)
		{
			String colName = StringUtilities.getNString(getField(i).getName());

			// The column expression is the field name, otherwise its value as a quoted literal
			// with single quotes doubled. For example, O'Neil gives 'O''Neil'. A column with
			// neither falls back to '' so the select list keeps one entry per field.
			if (colName.equals("") && !StringUtilities.getNString(getField(i).getValue()).equals("")) {
				colName = "'" + getField(i).getValue().replaceAll("'", "''") + "'";
			}
			
			if (colName.equals("") && ListUtil.findIn(vRetrieveFieldsId, getField(i).getID())) {
				colName = "'" + getField(i).getValue().replaceAll("'", "''") + "'";
			}
			
			if (StringUtilities.getNString(colName).equals(""))
			{
				colName = "''";
			}

			if (i != 0)
			{
				sColumns += ", ";
			}
			// Field IDs are double-quoted, so the alias keeps its exact case and can be referenced
			// by the outer search wrapper.
			sColumns += colName + " AS \"" + getField(i).getID() + "\"";
		}
		return sColumns;
	}
	
	public String tablesToString()
	{
		String tables = ""; // FROM
		// A non-empty customTable replaces the whole table list. Otherwise vTableName and
		// vTableAlias are read by the same index and must have the same length.
		if (!StringUtilities.getNString(customTable).equals(""))
		{
			tables = customTable;
		} 
		else 
		{
			for (int i = 0; i < vTableName.size(); i++) // for each table
			{
				if (i != 0)
				{
					tables += ", ";
				}
				tables += (String) vTableName.get(i) + " " + (String)vTableAlias.get(i);
			}
		}
		return tables;
	}
	
	/**
	 * An empty clause adds nothing. A clause already starting with AND, in any case, is kept as is
	 * with a leading space, so AND is never doubled.
	 */
	protected String getKeyword_AND_clause(String clause) {
		if (StringUtilities.getNString(clause).equals("")) {
			return "";
		}
		
		if (StringUtilities.ltrim(clause.trim()).toUpperCase().startsWith("AND ")) {
			return " " + clause;
		}
		return " AND " + clause;
	}

	/**
	 * Removes the first "AND ", "and " and "And " found, so a clause written as "AND x = 1" can
	 * follow WHERE directly.
	 */
	protected String getKeyword_NOT_AND_clause(String clause) {
		return StringUtilities.getNString(clause.trim())
		.replaceFirst("AND ", "").replaceFirst("and ", "").replaceFirst("And ", "");
	}

	public void init(XmlObject xo) throws Exception
	{
		// Uses a fresh FieldHelper for PARAM elements.
		init(xo, new FieldHelper());
	}
	
	public void init(XmlObject xo, FieldHelper fh) throws Exception
	{
		ID = xo.getID();
		connect_id = xo.getChildValue("CONNECT_ID");
		List vChildren = new ArrayList();
		vChildren = xo.getChildren("COLUMN");
		for (int i = 0; i < vChildren.size(); i++)
		{
			XmlObject xoField = (XmlObject) vChildren.get(i);
			// Labels default to the field ID when ALIAS is absent or empty.
			FieldDB aField = new FieldHelper().initField(xoField);
			aField.setLabel(xoField.getAttributeValue("ALIAS"));
			if (StringUtilities.getNString(aField.getLabel()).equals(""))
			{
				aField.setLabel(aField.getID());
			}
			vColumn.add(aField);
		}
		XmlObject xoMainTable = xo.getChild("MAIN_TABLE");
		if (xoMainTable != null) 
		{
			String mainTable = StringUtilities.getNString(xoMainTable.getAttributeValue("NAME"));
			if (mainTable.equals(""))
			{
				// A MAIN_TABLE without NAME fails the whole load.
				throw new Exception("NAME is not defined for MAIN_TABLE element");
			}
			String mainTableAlias = StringUtilities.getNString(xoMainTable.getAttributeValue("ALIAS"));
			
			vTableName.add(mainTable);
			vTableAlias.add(mainTableAlias);
		}
		
		// on charge les TABLE
		vChildren = xo.getChildren("TABLE");
		// TABLE elements replace the lists, so a MAIN_TABLE read above is dropped whenever any
		// TABLE is present.
		if (vChildren.size() > 0) // si il y a des elements TABLE, on recree les vecteurs
		{
			vTableName = new ArrayList();
			vTableAlias = new ArrayList();			
		}
		for (int i = 0; i < vChildren.size(); i++)
		{
			XmlObject xoc = (XmlObject) vChildren.get(i);
			String table = xoc.getAttributeValue("NAME");
			String tableAlias = xoc.getAttributeValue("ALIAS");
			boolean tableToSave = StringUtilities.stringToBoolean(xoc.getAttributeValue("SAVE"), false);

			vTableName.add(table);
			vTableAlias.add(tableAlias);
			// vTableToSave gets entries only from TABLE elements, so with MAIN_TABLE alone it
			// stays shorter than vTableName.
			vTableToSave.add(new Boolean(tableToSave));
		}
		customTable = StringUtilities.getNString(xo.getChildValue("CUSTOM_TABLE"));
		vJoinClause = xo.getChildValues("JOIN_CLAUSE");
		whereClause = StringUtilities.getNString(xo.getChildValue("WHERE_CLAUSE"));
		orderByClause = StringUtilities.getNString(xo.getChildValue("ORDER_BY_CLAUSE"));
		groupByClause = StringUtilities.getNString(xo.getChildValue("GROUP_BY_CLAUSE"));
		vChildren = xo.getChildren("PARAM");
		for (int i = 0; i < vChildren.size(); i++)
		{
			// PARAM fields are built with the helper passed in by the caller.
			Field field = fh.initField((XmlObject) vChildren.get(i));
			vFieldParam.add(field);
		}
	}
	
	public static List loadRequestSelect(String filename) throws Exception
	{
		List listObjects = new ArrayList();
		try
		{
			// Each SELECT element of the file becomes one XmlSelect built from the template
			// instance passed here.
			listObjects = ParseXmlFile.loadObjects(filename, "SELECT", new XmlSelect());
		}
		catch (Exception e)
		{
			// The rethrown exception carries only the message, not the original type or cause.
			Log.error("<<< XmlSelect.loadRequestSelect - Exception : "+e.getMessage()); 
			throw new Exception("XmlSelect.loadRequestSelect : "+e.getMessage());
		}
		return listObjects;
	}
	
	/**
	 * returns the main table (the first table of the list)
	 * @return
	 */
	public String getBaseTable()
	{
		// Throws IndexOutOfBoundsException when no table is defined.
		return (String) vTableName.get(0);
	}
	
	/**
	 * returns the main table alias (the first alias of the list)
	 * @return
	 */
	public String getBaseTableAlias()
	{
		return (String) vTableAlias.get(0);
	}
	
	/**
	 * Returns the orderByClause.
	 * @return String
	 */
	public String getOrderByClause()
	{
		return orderByClause;
	}

	/**
	 * Returns the vColumn.
	 * @return List
	 */
	public List getVColumn()
	{
		return vColumn;
	}

	/**
	 * Method getVColumnAlias.
	 * @return List
	 */
	public List getVColumnAlias()
	{
		// Labels are returned in column order, parallel to vColumn.
		ArrayList v = new ArrayList();
		for (int i = 0; i < vColumn.size(); i++)
		{
			v.add(getField(i).getLabel());
		}
		return v;
	}

	/**
	 * Returns the vJoinClause.
	 * @return List
	 */
	public List getVJoinClause()
	{
		return vJoinClause;
	}

	/**
	 * Returns the vFieldParam.
	 * @return List
	 */
	public List getVFieldParam()
	{
		return vFieldParam;
	}

	/**
	 * Returns the vRecord.
	 * @return List
	 */
	public List getVRecord()
	{
		return vRecord;
	}

	/**
	 * Returns the vTableAlias.
	 * @return List
	 */
	public List getVTableAlias()
	{
		return vTableAlias;
	}


	/**
	 * Returns the whereClause.
	 * @return String
	 */
	public String getWhereClause()
	{
		return whereClause;
	}


	/**
	 * Returns the vTableName.
	 * @return List
	 */
	public List getVTableName()
	{
		return vTableName;
	}


	/**
	 * Sets the orderByClause.
	 * @param orderByClause The orderByClause to set
	 */
	public void setOrderByClause(String orderByClause)
	{
		this.orderByClause = orderByClause;
	}

	/**
	 * Sets the vJoinClause.
	 * @param vJoinClause The vJoinClause to set
	 */
	public void setVJoinClause(List vJoinClause)
	{
		this.vJoinClause = vJoinClause;
	}

	/**
	 * Sets the vFieldParam.
	 * @param vFieldParam The vFieldParam to set
	 */
	public void setVFieldParam(List vFieldParam)
	{
		this.vFieldParam = vFieldParam;
	}

	/**
	 * Sets the vRecord.
	 * @param vRecord The vRecord to set
	 */
	public void setVRecord(List vRecord)
	{
		this.vRecord = vRecord;
	}

	/**
	 * Sets the vTableAlias.
	 * @param vTableAlias The vTableAlias to set
	 */
	public void setVTableAlias(List vTableAlias)
	{
		this.vTableAlias = vTableAlias;
	}

	/**
	 * Sets the vTableName.
	 * @param vTableName The vTableName to set
	 */
	public void setVTableName(List vTableName)
	{
		this.vTableName = vTableName;
	}

	/**
	 * Sets the whereClause.
	 * @param whereClause The whereClause to set
	 */
	public void setWhereClause(String whereClause)
	{
		this.whereClause = whereClause;
	}

	/**
	 * Returns the connect_id.
	 * @return String
	 */
	public String getConnect_id()
	{
		return connect_id;
	}

	/**
	 * Sets the connect_id.
	 * @param connect_id The connect_id to set
	 */
	public void setConnect_id(String connect_id)
	{
		this.connect_id = connect_id;
	}

	/**
	 * Returns the supplimement_where_clause.
	 * @return String
	 */
	public String getSupplWhereClause()
	{
		return supplWhereClause;
	}

	/**
	 * Sets the supplimement_where_clause.
	 * @param supplimement_where_clause The supplimement_where_clause to set
	 */
	public void setSupplWhereClause(String supplimement_where_clause)
	{
		this.supplWhereClause = supplimement_where_clause;
	}

	/**
	 * Returns the vSupplFieldParam.
	 * @return List
	 */
	public List getVSupplFieldParam()
	{
		return vSupplFieldParam;
	}

	/**
	 * Sets the vSupplFieldParam.
	 * @param vSupplItem The vSupplFieldParam to set
	 */
	public void setVSupplFieldParam(List vSupplItem)
	{
		this.vSupplFieldParam = vSupplItem;
	}

	/**
	 * Returns the vSelected.
	 * @return boolean[]
	 */
	public boolean[] getVSelected()
	{
		return vSelected;
	}

	/**
	 * Sets the vSelected.
	 * @param vSelected The vSelected to set
	 */
	public void setVSelected(boolean[] vSelected)
	{
		this.vSelected = vSelected;
	}

	/**
	 * Returns the customTable.
	 * @return String
	 */
	public String getCustomTable()
	{
		return customTable;
	}

	/**
	 * Sets the customTable.
	 * @param customTable The customTable to set
	 */
	public void setCustomTable(String customTable)
	{
		this.customTable = customTable;
	}

	public String getSearchFieldWhereClause() {
		return searchFieldWhereClause;
	}

	public void setSearchFieldWhereClause(String searchWhereClause) {
		this.searchFieldWhereClause = searchWhereClause;
	}

	public boolean isMaxRowToRetrieveReached() {
		return bMaxRowToRetrieveReached;
	}

	public void setMaxRowToRetrieveReached(boolean bMaxRowReached) {
		bMaxRowToRetrieveReached = bMaxRowReached;
	}

	public int getMaxRowToRetrieve() {
		return maxRowToRetrieve;
	}

	public void setMaxRowToRetrieve(int i) {
		maxRowToRetrieve = i;
	}

	public void setVColumn(List vColumn) {
		this.vColumn = vColumn;
	}

	public List getVRetrieveFields() {
		return vRetrieveFieldsId;
	}

	public void setVRetrieveFields(List vRetrieveFields) {
		this.vRetrieveFieldsId = vRetrieveFields;
	}

	public String getGroupByClause() {
		return groupByClause;
	}

	public void setGroupByClause(String groupByClause) {
		this.groupByClause = groupByClause;
	}

	public List getVTableToSave() {
		return vTableToSave;
	}

	public void setVTableToSave(List vTableToSave) {
		this.vTableToSave = vTableToSave;
	}

	public String getInnerSearchFieldWhereClause() {
		return innerSearchFieldWhereClause;
	}

	public void setInnerSearchFieldWhereClause(
		String innerSearchFieldWhereClause) {
		this.innerSearchFieldWhereClause = innerSearchFieldWhereClause;
	}

	public List getVRetrieveFieldsForSourceField() {
		return vRetrieveFieldsForSourceField;
	}

	public void setVRetrieveFieldsForSourceField(
		List vRetrieveFieldsForSourceField) {
		this.vRetrieveFieldsForSourceField = vRetrieveFieldsForSourceField;
	}

}
