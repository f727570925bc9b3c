/*
 * Models a table as a base row, which serves as the field template, and a list of data rows, with
 * display settings for subtotals, labels, visible lines and a scroll bar. Rows can be added whole
 * or built from field arrays, and duplicateBaseRow makes a fresh row shaped like the template.
 * find returns the first row whose fields match reference fields by ID and value. The
 * setRowsFieldValue overloads either replace all rows or set one field across the existing rows.
 */
package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.List;

import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;

public class TTable extends DataObject
{
	private boolean hasSubTotal;
	private String label_subTotal;
	private String label_total;

	private int nbVisibleLines;
	private boolean hasScrollBar;

	private Field pkField; 
	private TRow      baseRow;
	/**
	 * Holds TRow objects; find, getFieldValues and setRowsFieldValue cast each entry to TRow.
	 */
	private List vRow;

	
	/**
	 * Called first by every constructor, which sets the default labels and five visible lines.
	 */
	private void init()
	{
	    label_subTotal = "Sous-Total";
	    label_total = "Total";
	    nbVisibleLines = 5;
	    hasScrollBar = false;
	}

	
	
	public TTable( String id, Field pkField, TRow baseRow)
	{
	    init();
		ID = id;
		this.pkField  = pkField;
		this.baseRow = baseRow;
		vRow = new ArrayList();
	}
	
	public TTable( String id, Field pkField, Field[] fields)
	{
	    init();
		ID = id;
		this.pkField  = pkField;
		baseRow = new TRow( fields);
		vRow = new ArrayList();
	}
	
	public TTable( String id, Field[] fields)
	{
	    init();
		ID = id;
		this.pkField  = null;
		baseRow = new TRow( fields);
		vRow = new ArrayList();
	}
	
	public void finalize() throws Throwable
	{
		pkField = null;
		baseRow = null;
		vRow = null;
		
		label_subTotal = null;
		label_total = null;
		
		super.finalize();
	}

	
	public Field getPkField()
	{
		return pkField;
	}
	
	public TRow getBaseRow()
	{
		return baseRow;
	}
	public void setBaseRow( TRow baseRow)
	{
		this.baseRow = baseRow;
	}
	
	public List getVRow()
	{
		return vRow;
	}
	public void setVRow( List v)
	{
		vRow = v;
	}
	
	
	
	
	public boolean getHasSubTotal()
	{
		return hasSubTotal;
	}
	public void setHasSubTotal( boolean b)
	{
		hasSubTotal = b;
	}
	
	public String getLabel_subTotal()
	{
		return label_subTotal;
	}
	public void setLabel_subTotal( String s)
	{
		label_subTotal = s;
	}

	public String getLabel_total()
	{
		return label_total;
	}
	public void setLabel_total( String s)
	{
		label_total = s;
	}

	
	public int getNbVisibleLines()
	{
		return nbVisibleLines;
	}
	public void setNbVisibleLines( int n)
	{
		nbVisibleLines = n;
	}
	
	public boolean getHasScrollBar()
	{
		return hasScrollBar;
	}
	public void setHasScrollBar( boolean b)
	{
		hasScrollBar = b;
	}

	
	
	
	
	public void addRow( TRow tr)
	{
		vRow.add( tr);
	}
	
	public void addRow( Field[] fields)
	{
		vRow.add( new TRow( fields));
	}
	
	public void addRow( String idRow, Field[] fields)
	{
		vRow.add( new TRow( idRow, fields));
	}
	
	
	/**
	 * Returns one value per row, in row order. Every row must contain fieldId, because getField
	 * returns null for a missing ID.
	 */
	public List getFieldValues( String fieldId)
	{
		List v;
		v = new ArrayList();
		for ( int i = 0; i < vRow.size(); i ++)
		{
			TRow tRow = ( TRow )vRow.get( i);
			v.add( tRow.getField( fieldId).getValue());
		}
		return v;
	}
	
	
	/**
	 * Builds each field with Field.clone of the template field and then applies copyProperties
	 * from that field. The returned row is not added to the table.
	 */
	public TRow duplicateBaseRow() throws Exception
	{
		Field[] baseFields;
		Field[] fields;
		int nbField;
		
		baseFields = baseRow.getFields();
		nbField = baseFields.length;
		fields = new Field[nbField];
		
		for ( int i = 0; i < nbField; i ++)
		{
			fields[i] = Field.clone( baseFields[i]);
			fields[i].copyProperties( baseFields[i]);
		}
		return new TRow( fields);
	}

	
	
	/**
	 * find a row in vRow which is equal to the reference row @theRow2
	 * @param theRow2
	 */
	public TRow find(	TRow theRow2 ) 
	{
		List vRow2 = Field.arrayToList( theRow2.getFields() );
		return find( vRow2 );
	}

	/**
	 * find a row in vRow which is equal to the reference fields @vRow2
	 * @param vRow2
	 */
	public TRow find(	List vRow2 
	)
	{
		// A row matches only when every reference field's ID exists in it and its value equals the
		// reference value. The first match in list order is returned, or null if there is none. An
		// empty reference list matches the first row, and an empty table always gives null.
		TRow aRow1;
		Field aFieldToCompare;
		Field aRowField; 

		/* For each row of vRow
		 */
		rowLoop:
		for ( int i = 0; i < vRow.size(); i++)
		{
			aRow1 = (TRow) vRow.get(i);
			/* For each field of the vRow2 */
			for ( int k = 0; k < vRow2.size(); k++)
			{
				aFieldToCompare = (Field) vRow2.get( k );
				aRowField  = aRow1.getField( aFieldToCompare.getID()); 
				if ( aRowField == null )
				{
					log.debug( "TTable.find - Field[" + aFieldToCompare.getID() + "] is not present in the row of teh table" );
					continue rowLoop;
				}
				
				if ( !aRowField.getValue().equals( aFieldToCompare.getValue() )) 
				{
					continue rowLoop;
				}
			}
			return aRow1;
		}
		return null;
	}
	
	/**
	 * Discards every existing row and adds one single-field row per string, in list order. For
	 * example, ["a","b"] gives two rows whose field fieldId holds a and b.
	 */
	public void setRowsFieldValue( String fieldId, List vSingleValue)
	{
		vRow.clear();
		for ( int i = 0; i < vSingleValue.size(); i ++)
		{
			vRow.add( new TRow( new Field( fieldId, (String) vSingleValue.get(i) ) ) );
		}
	}
	
	/**
	 * Unlike the other overload, keeps the existing rows and overwrites fieldId in each one. Every
	 * row must contain that field.
	 */
	public void setRowsFieldValue( String fieldId, String value)
	{
		for ( int i = 0; i < vRow.size(); i ++)
		{
			((TRow)vRow.get(i)).getField( fieldId).setValue( value );
		}
	}
	
	
}
