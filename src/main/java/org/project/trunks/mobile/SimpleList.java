/*
 * Converts a StandardList into a mobile-friendly list of SimpleRows and back, and writes it as
 * XML. The StandardList constructor builds baseRow as a field description (labels, kinds, lists of
 * values) and one value-only SimpleRow per table row, skipping fields whose MOBILE parameter is
 * false. simpleListToList goes the other way: it writes row values either into cached TRows found
 * by primary key or into fresh copies of the base row, which then replace the table's rows.
 * exportToXml emits each row as an element with row-number markers followed by its field tags.
 */
package org.project.trunks.mobile;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.generation.GenXml;
import org.project.trunks.mobile.interfaces.IXMLSerializer;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowState;

public class SimpleList extends SimpleWebForm implements IXMLSerializer {

	/**
	 * Read and written through two accessor pairs, getHash/getSHash and setHash/setSHash, that
	 * share this single value.
	 */
	protected String sHash;
	
	protected SimpleRow baseRow;
	protected List<SimpleRow> rows;
	protected String masterFieldId;
	
	protected String errorMessage;
	
	/**
	 * Leaves id, masterFieldId and sHash null but makes baseRow and rows non-null, so add() works
	 * straight away.
	 */
	public SimpleList() {
		baseRow = new SimpleRow();
		this.rows = new ArrayList<SimpleRow>();
		this.errorMessage = "";
	}

	public SimpleList(String id) {
		this();
		this.id = id;
	}

	public SimpleList(StandardList list) {
		this(list, null);
	}

	/**
	 * When sbRowsToString is non-null, it receives each row's toString followed by ';'; pass null
	 * to skip this. MOBILE_TABLE is read with the list id as the fallback argument.
	 */
	public SimpleList(StandardList list, StringBuffer sbRowsToString) {
		
		this.id = list.getID();
		this.mobile_table = StringUtilities.getEString((String)list.getCustomObjectParams("MOBILE_TABLE"), list.getID());
		this.mobile_deleteWhereClause = StringUtilities.getNString((String)list.getCustomObjectParams("MOBILE_DELETE_WHERE_CLAUSE"));
		this.label = list.getLabel();
		this.masterFieldId = list.getMasterFieldId();
		
		baseRow = null;
		baseRow = new SimpleRow();
		TRow tBaseRow = list.getTTable().getBaseRow();
		
		List<SimpleField> listFields = new ArrayList<SimpleField>();
		
		if (tBaseRow != null) {
			for (int k = 0; k < tBaseRow.getFields().length; k++) {
				Field field = tBaseRow.getFields()[k];
				
				// Any failure while reading MOBILE is ignored and the field is kept.
				try {
					// fields flagged MOBILE=false are not sent to the device
					if (!StringUtilities.stringToBoolean((String)field.getCustomObjectParams("MOBILE"), true)) {
						continue;
					}
				}
				catch (Throwable t) { }
				
				SimpleField simpleField = new SimpleField(
						field.getID(),
						field.getValue(),
						field.getLabel(),
						field.getKind().getDescription(),
						field.getType().getDescription());
				simpleField.setPrimaryKey(field.isPrimaryKey());
				simpleField.setMandatory(field.isMandatory());
				simpleField.setWidth(""+field.getWidth());
				simpleField.setVisible(field.isVisible());
				try {
					simpleField.setSynchro(StringUtilities.stringToBoolean((String)field.getCustomObjectParams("SYNCHRO"), true));
				} catch (Throwable t) {
				}
				
				// A list of values is attached only when getVValue is non-empty; the items are
				// then read from getListOfValues, and each one is cast to LabelValueBean.
				if (field.getVValue() != null && field.getVValue().size() > 0) {
					List<SimpleLovItem> values = new ArrayList<SimpleLovItem>();
					List vListOfValues = field.getListOfValues();
					for (int j = 0; j < vListOfValues.size(); j++) {
						LabelValueBean lvb = (LabelValueBean)vListOfValues.get(j);
						values.add(new SimpleLovItem(lvb.getValue(), lvb.getLabel()));
					}
					simpleField.setValues(values);
				}
				
				listFields.add(simpleField);
			}
		}
		
		baseRow.setListFields(listFields);
		
		rows = null;
		rows = new ArrayList<SimpleRow>();
		
		SimpleRow row;
		for (int i = 0; i < list.getTTable().getVRow().size(); i++) {
			row = new SimpleRow();
			
			TRow tRow = (TRow)list.getTTable().getVRow().get(i);
			
			List<SimpleField> listFields1 = new ArrayList<SimpleField>();
			
			// copy linked values into their primary key fields
			for (int k = 0; k < tRow.getFields().length; k++) {
				// Every row field is cast to FieldDB, so rows holding other Field types fail here
				// with ClassCastException. For example, if field NAME names ID as its linked key
				// and holds "7", then ID's value and initial value both become "7".
				FieldDB aField = (FieldDB)tRow.getFields()[k];
				String pkField_linked = StringUtilities.getNString(aField.getPkField_linked());
				if (!pkField_linked.equals("")) {
					Field pkField = Field.getFieldById(pkField_linked, tRow.getFields());
					if (pkField != null) {
						pkField.setValue(aField.getValue());
						pkField.setInitialValue(aField.getValue());
					}
				}
			}
			
			// The skip test uses the base-row field at the same index, so data rows keep the same
			// fields in the same order as baseRow only while the TRow and the base row share a
			// layout. Data-row fields carry just id and value.
			for (int k = 0; k < tRow.getFields().length; k++) {
				if (tBaseRow != null) {
					try {
						if (!StringUtilities.stringToBoolean((String)tBaseRow.getField(k).getCustomObjectParams("MOBILE"), true)) {
							continue;
						}

					}
					catch (Throwable t) { }
				}
				
				Field field = tRow.getFields()[k];
				
				SimpleField simpleField = new SimpleField(field.getID(), field.getValue());
				
				listFields1.add(simpleField);
			}
			
			row.setListFields(listFields1);
			
			if (sbRowsToString != null) {
				sbRowsToString.append(row.toString()).append(";");
			}

			rows.add(row);
		}
	}

	/**
	 * Appends to the live rows list, which is null, and this throws NPE, if setRows(null) was
	 * called.
	 */
	public void add(SimpleRow row) {
		getRows().add(row);
	}

	@SuppressWarnings("unused")
	public void simpleListToList(StandardList list, String rowState) throws Exception {
		
		boolean cache = false;
		
		if ((list.isInCache() || list.isInUserCache()) && list.isInCacheDataLoaded()) {
			cache = true; 
		}

		TRow tRow = null;
		List vRows = new ArrayList();
		List vPkToFind;
		for (int i = 0; i < getRows().size(); i++) {
			SimpleRow simpleRow = getRows().get(i);
			
			tRow = null;
			// In cache mode, a row whose key is not found is logged and skipped. Otherwise each
			// simple row becomes a new copy of the base row, and the table's rows are replaced
			// wholesale at the end, discarding the rows it held before.
			if (cache) {
				// cached data: update the existing row found by primary key
				vPkToFind = new ArrayList();
				Field pkField;
				for (int k = 0; k < list.getBaseRow().getPkFields().size(); k++) {
					pkField = (Field)list.getBaseRow().getPkFields().get(k);
					vPkToFind.add(new Field(pkField.getID(), simpleRow.getFieldValue(pkField.getID())));
				}
				int pos = list.findRowForPk(vPkToFind);
				if (pos != -1) {
					tRow = (TRow)list.getTTable().getVRow().get(pos);					
				}
				if (tRow == null) {
					LogFactory.getLog(SimpleList.class).error("<<< SimpleList.simpleListToList - ERROR ROW CANNOT BE RETRIEVED" );
					continue;
				}
			}
			else {
				tRow = list.getTTable().duplicateBaseRow();
			}

			if (rowState != null) {
				tRow.setRowState(rowState);
			}
			else {
				if (simpleRow.getFieldById("SYNC_STATUS") != null) {
					tRow.setRowState(StringUtilities.getEString(simpleRow.getFieldById("SYNC_STATUS").getValue(), TRowState.UNCHANGED));
				}
			}

			for (int k = 0; k < tRow.getFields().length; k++) {
				Field field = tRow.getFields()[k];

				// MOBILE comes from the base-row field at the same index. A mobile field missing
				// from the simple row makes getFieldById return null; the NPE is logged and
				// rethrown, which aborts the call. In non-cache mode the table is then unchanged,
				// because setVRow has not run. In cache mode, rows handled earlier stay modified
				// in place.
				boolean mobile = StringUtilities.stringToBoolean((String)list.getBaseRow().getField(k).getCustomObjectParams("MOBILE"), true);
				
				if (mobile) {
					try {
						field.setInitialValue(simpleRow.getFieldById(field.getID()).getInitialValue());
						field.setValue(simpleRow.getFieldValue(field.getID()));
					}
					catch (Exception e) {
						LogFactory.getLog(SimpleList.class).error("<<< SimpleList.simpleListToList - ERROR ["+field.getID()+"] : " + e.getMessage());
						throw e;
					}
				}
			}
			
			if (!cache) {
				vRows.add(tRow);
			}
		}
		
		if (!cache) {
			list.getTTable().setVRow(vRows);
		}
		
	}
	

	@Override
	public void exportToXml(GenXml genXML) throws Exception {
		
		genXML.addOpenBlock(getId());

		for (int i = 0; i < getRows().size(); i++) {
			genXML.addOpenBlockElm();
			
			subExportXml(genXML, i);
			
			genXML.addClosedBlockElm();
		}
		
		genXML.addClosedBlock(getId());
		System.gc();
	}
	
	/**
	 * Row numbers are 1-based. For three rows: row 1 gets __NR_ROW 1 and __FIRST_ROW, row 2 gets
	 * 2, row 3 gets 3 and __LAST_ROW. A one-row list gets both markers.
	 */
	private SimpleRow subExportXml(GenXml genXML, int i) throws Exception {
		
		genXML.addContentTag("__NR_ROW", ""+(i+1));
		
		if (i == 0) {
			genXML.addContentTag("__FIRST_ROW", "1");
		} 
		if (i == getRows().size() - 1) {
			genXML.addContentTag("__LAST_ROW", "1");
		}
		
		SimpleRow aRow = getRows().get(i);
		
		aRow.exportToXml(genXML);
		
		return aRow;
	}
	
	/**
	 * Scans baseRow in order and returns the id of the first field flagged as primary key, or null
	 * if none is flagged. With a composite key, only the first key field is reported.
	 */
	public String getPkFieldId() {
		String pkField = null;
		for (SimpleField field : this.getBaseRow().getListFields())
		{
			if (field.isPrimaryKey())
			{
				pkField = field.getId();
				break;
			}
		}
		return pkField;
	}
	
	@Override
	public String toString() {
		String s = "";
		
		if (rows != null) {
			s += "{";
			for (int i = 0; i < rows.size(); i++) {
				s += "[" + rows.get(i).toString() + "], ";
			}
			s += "}";
		}

		return s;
	}
	
	
	
	public SimpleRow getBaseRow() {
		return this.baseRow;
	}
	
	public void setBaseRow(SimpleRow baseRow) {
		this.baseRow = baseRow;
	}
	
	public List<SimpleRow> getRows() {
		return this.rows;
	}
	
	public String getHash() {
		return sHash;
	}
	
	public String getSHash() {
		return sHash;
	}
	
	public String getMasterFieldId() {
		return masterFieldId;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
	
	public void setRows(List<SimpleRow> rows) {
		this.rows = rows;
	}
	
	public void setHash(String sHash) {
		this.sHash = sHash;
	}
	
	public void setSHash(String sHash) {
		this.sHash = sHash;
	}
	
	public void setMasterFieldId(String masterFieldId) {
		this.masterFieldId = masterFieldId;
	}
	
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
}
