/*
 * Holds one table row as an array of Field objects, plus a row number, a state string from
 * TRowState and a changed flag. Lookups scan the array in order, either by index or by field ID.
 * The filter methods build new ArrayLists of primary-key, foreign-key or non-key fields. Other
 * helpers render labels and values as strings, build key strings from primary-key fields, reset or
 * restore field values, and write exportable fields to a GenXml. Every constructor sets the state
 * to UNCHANGED, and setModifiedState moves it to MODIFIED unless the row is NEW or DELETED.
 */
package org.project.trunks.webform;

import java.util.ArrayList;
import java.util.List;

import org.project.trunks.data.DataObject;
import org.project.trunks.data.Field;
import org.project.trunks.generation.GenXml;
import org.project.trunks.utilities.StringUtilities;

/** Table Row Object.
 * Row is a list of values for each columns. 
 */
public class TRow extends DataObject
{
    protected int nrRow;						// row number
	/**
	 * May be null when a row is built from a null array. The label, value, clear, restore,
	 * toString and XML helpers then return empty or do nothing.
	 */
	protected Field[] fields; 					// List de Fields 
	protected String rowState;					// row state :  new, modified...
	/**
	 * No constructor sets this, so it stays false until setHasChanged is called.
	 */
	protected boolean hasChanged;				// has the row changed

	/** Default constructor
	 * 
	 */
	public TRow()
	{
        fields = new Field[0];
        rowState = TRowState.UNCHANGED;
	}

	/** Constructor
	 * @param String id 
	 */
	public TRow( String id)
	{
		ID = id;
        fields = new Field[0];
        rowState = TRowState.UNCHANGED;
	}

	/** Constructor
	 * @param Field[] fields 
	 */
	public TRow( Field[] fields)
	{
		// The array is stored as given, not copied, so later changes the caller makes to it show
		// in this row.
		this.fields = fields;
        rowState = TRowState.UNCHANGED;
	}

	/** Constructor
	 * @param Field field 
	 */
	public TRow( Field field)
	{
		this.fields = new Field[1];
		this.fields[0] = field;
        rowState = TRowState.UNCHANGED;
	}

	/** Constructor
	 * @param String id 
	 * @param Field[] fields 
	 */
	public TRow( String id, Field[] fields)
	{
		this.ID = id;
		this.fields = fields;
        rowState = TRowState.UNCHANGED;
	}
	
	public void finalize() throws Throwable
	{
		fields = null;
		rowState = null;
		super.finalize();
	}

	/** 
	 * @return Field[] getFields
	 */
	public Field[] getFields()
	{
		return this.fields;
	}
	
	/** 
	 * @param Field[] 
	 */
	public void setFields( Field[] fields)
	{
		this.fields = fields;
	}

	/** 
	 * @return Field getField
	 */
	public Field getField( int i)
	{
		// Throws ArrayIndexOutOfBoundsException for an index outside 0 to fields.length-1.
		return this.fields[i];
	}

	/** 
	 * @return Field getField
	 */
	public Field getField( String sFieldID)
	{
		// Returns the first field whose ID equals sFieldID, or null when none matches. If IDs are
		// duplicated, later fields with the same ID are never returned.
		Field field;
		for ( int i = 0; i < fields.length; i++)
		{
			if ( fields[i].getID().equals( sFieldID))
			{
				field = fields[i];
				return field; 
			}
		}
		field = null;
		return field; 
	}

	/** 
	 * @return List getPkFields
	 */
	public List getPkFields()
	{
		List vPkField = new ArrayList();
		for ( int i = 0; i < fields.length; i++)
		{
			if ( fields[i].isPrimaryKey())
			{
				vPkField.add( fields[i]);
			}
		}
		return vPkField; 
	}

	/** 
	 * @return List getVFields
	 */
	public List getVFields()
	{
		// Builds a new list on each call, so adding to or removing from it leaves the row's array
		// unchanged.
		List vField = new ArrayList();
		for ( int i = 0; i < fields.length; i++)
		{
			vField.add( fields[i]);
		}
		return vField; 
	}

	/** 
	 * @return List getFkFields
	 */
	public List getFkFields()
	{
		List v = new ArrayList();
		for ( int i = 0; i < fields.length; i++)
		{
			if ( fields[i].isForeignKey())
			{
				v.add( fields[i]);
			}
		}
		return v; 
	}

	/** 
	 * @return List getnotPkFields
	 */
	public List getNotPkFields()
	{
		List vField = new ArrayList();
		for ( int i = 0; i < fields.length; i++)
		{
			// Leaves out fields with an empty name as well as primary-key fields.
			if ( (!fields[i].isPrimaryKey())
			  && (!fields[i].getName().equals("")) )
			{
				vField.add( fields[i]);
			}
		}
		return vField; 
	}

	/** 
	 * @param bQuoted (true : with quote)
	 * @return getLisFieldLabel : list of all the labels Fields
	 */
	public String[] getListFieldLabel( boolean bQuoted)
	{
	    String[] labels;
		if ( fields == null)
		{
			labels = new String[0];
		}
		else
		{
		    // When bQuoted is true, each label is wrapped in double quotes; otherwise the
		    // delimiter is empty.
		    String del = "";
			if ( bQuoted)
			{
				del = "\"";
			}
			labels = new String[ fields.length];
			for ( int i = 0; i < fields.length; i++)
			{
				labels[i] = del + StringUtilities.getNString( fields[i].getLabel()) + del;
			}
		} // end_if
		return labels;
	}

	/** 
	 * @param bQuoted (true : with quote)
	 * @return getLisFieldValue : list of all the values Fields
	 */
	public String[] getListFieldValue( boolean bQuoted)
	{
	    String[] values;
		if ( fields == null)
		{
			values = new String[0];
		}
		else
		{
		    String del = "";
			if ( bQuoted)
			{
				del = "\"";
			}
			values = new String[ fields.length];
			for ( int i = 0; i < fields.length; i++)
			{
				values[i] = del + StringUtilities.getNString( fields[i].getValue()) + del;
			}
		} // end_if
		return values;
	}
	
	/**
	 * Rows already NEW or DELETED keep that state, so a row that is inserted and then edited still
	 * counts as new. UNCHANGED and MODIFIED rows become MODIFIED.
	 */
	public void setModifiedState() 
	{
		if ( !getRowState().equals( TRowState.NEW)
		&&   !getRowState().equals( TRowState.DELETED))
		{
			setRowState( TRowState.MODIFIED);
		}
	}


    public String getRowState() {
        return rowState;
    }
    
    
    public void setRowState( String rowState ) {
        this.rowState = rowState;
    }

	/**
	 * Empties the value, the value list and the initial value of each field. A later restore
	 * therefore also yields empty values.
	 */
	public void clear()
	{
		if ( this.getFields() != null)
		{
			for ( int i = 0; i < this.getFields().length; i++)
			{
				this.getField( i).setValue( "");
				this.getField( i).setValues( new ArrayList());
				this.getField( i).setInitialValue( "");
			}
		} // end if
	}

	/**
	 * Undoes edits by copying each field's initial value back into its current value. The value
	 * list is left as it is.
	 */
	public void restore()
	{
		if ( this.getFields() != null)
		{
			for ( int i = 0; i < this.getFields().length; i++)
			{
				this.getField( i).setValue( this.getField( i).getInitialValue());
			}
		} // end if
	}
	/**
	 * Example: fields a='1' and b='2' give "[ a('1') ], [ b('2') ], ", including a trailing
	 * separator.
	 */
	public String toString()
	{
		String s = "";
		if ( this.fields != null)
		{
			for ( int i = 0; i < fields.length; i++)
			{
				s = s + "[ " + fields[i].getID() + "('" + fields[i].getValue() + "') ], ";
			}
		}
		return s;
	}

	public String pkFieldsToString()
	{
		return pkFieldsToString( "&" );
	}

	public String pkFieldsToString( String sep )
	{
		return pkFieldsToString( sep, true );
	}

	/**
	 * Joins primary-key fields in array order, with sep placed only between entries. With the
	 * defaults, keys id=5 and code=X give "id=5&code=X"; with bFieldID false they give "5&X". An
	 * empty first value with bFieldID false leaves s empty, so no separator is placed before the
	 * next value.
	 */
	public String pkFieldsToString( String sep, boolean bFieldID )
	{
		String s = "";
		for ( int i = 0; i < fields.length; i++)
		{
			if ( fields[i].isPrimaryKey())
			{
				if (!s.equals( ""))
				{
					s = s + sep;
				}
				if ( bFieldID )
				    s += fields[i].getID() + "=";
				s += fields[i].getValue();
			}
		}
		return s;
	}

	
	    
	/**
	 * @param Row
	 * @throws Exception
	 * @return Row "clone"
	 */
	public static TRow clone( TRow tRow ) throws Exception
	{
	    // Builds a new row from Field.clone of each field. The ID, row number, state and changed
	    // flag are not copied, so the new row starts UNCHANGED with row number 0.
	    Field fieldsCloned[] = new Field[tRow.fields.length];
	    
		for ( int i = 0; i < tRow.fields.length; i++)
		{
		    fieldsCloned[i] = org.project.trunks.data.Field.clone( tRow.fields[i]);
		}
		return new TRow( fieldsCloned );
	}


    public int getNrRow()
    {
        return nrRow;
    }
    public void setNrRow( int nrRow )
    {
        this.nrRow = nrRow;
    }


    /**
     * Each field marked for XML export becomes a tag. The tag name is
     * StringUtilities.addSuffix(id_web_form, ".") followed by the field ID, and its content is
     * getFieldValue computed against the base fields and this row's fields.
     */
    public void exportToXml( GenXml genXML
                            , String id_web_form
                            , Field[] baseFields) throws Exception
    {
        if ( fields != null)
        {
            for ( int i = 0; i < fields.length; i++)
            {
                if ( fields[i].isExportXml())
                {
                    genXML.addContentTag(   StringUtilities.addSuffix( id_web_form, ".") + fields[i].getID()
                                          , fields[i].getFieldValue( baseFields, fields, false));
                }
            }
        }
    }
    

    public boolean hasChanged() 
    {
        return hasChanged;
    }
    public void setHasChanged(boolean hasChanged) 
    {
        this.hasChanged = hasChanged;
    }
	
}
