/*
 * Orders TRow objects by one criterion field. For each pair it looks up that field by ID in both
 * rows and passes the two fields to a FieldComparator built from the criterion's type, the
 * direction, and the base and row field arrays. A pair in which either object is not a TRow
 * compares as equal.
 */
package org.project.trunks.webform;

import java.util.Comparator;

import org.project.trunks.data.Field;
import org.project.trunks.data.FieldComparator;

public class TRowComparator implements Comparator
{
	private org.project.trunks.data.Field   critere;
	private boolean					ascending;
	private org.project.trunks.data.Field[] baseFields;


	public TRowComparator( org.project.trunks.data.Field crit)
	{
		critere = crit;
		ascending = true;
	}

	public TRowComparator( org.project.trunks.data.Field crit, boolean asc)
	{
		critere = crit;
		ascending = asc;
	}


	public TRowComparator( org.project.trunks.data.Field crit, boolean asc, org.project.trunks.data.Field[] baseFields)
	{
		critere = crit;
		ascending = asc;
		this.baseFields = baseFields;
	}

	/**
	 * Either looked-up field may be null when a row lacks the criterion ID, and it is passed to
	 * FieldComparator as it is.
	 */
	private int compareCritere( TRow row1, TRow row2 )
	{
		org.project.trunks.data.Field field1 = row1.getField( critere.getID());
		org.project.trunks.data.Field field2 = row2.getField( critere.getID());
		try {
			FieldComparator fc = new FieldComparator( critere.getType(), ascending, baseFields, row1.getFields(), row2.getFields() );
			return fc.compare(field1, field2);
		} catch( Throwable e) {
			throw e;
		}
	}


	public int compare( Object o1, Object o2)
	{
		try {
			if (( o1 instanceof TRow ) && ( o2 instanceof TRow ))
			{
				TRow tr1 = ( TRow ) o1;
				TRow tr2 = ( TRow ) o2;
				return compareCritere( tr1, tr2 );
			}
			else
			{
				return  0;
			}
		} catch( Throwable e) {
			throw e;
		}
	}

	public boolean equals(Object obj)
	{ throw new UnsupportedOperationException("Method equals() not yet implemented."); }

}
