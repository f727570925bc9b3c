/*
 * Orders rows of Field arrays by comparing, in each row, the field that Field.getFieldById finds
 * for the criterion. The comparison is delegated to a FieldComparator built for that field's type.
 * Order is ascending unless the constructor is told otherwise.
 */
package org.project.trunks.data;

import java.util.Comparator;

public class FieldArrayComparator implements Comparator {

    private String critere;
    private boolean ascending;

    public FieldArrayComparator(String critere) {
        this.critere = critere;
        ascending = true;
    }
    
    public FieldArrayComparator(String critere, boolean asc) {
        this.critere = critere;
        ascending = asc;
    }

    private int compareCritere(Field[] row1, Field[] row2){
      Field field1 = Field.getFieldById(critere, row1);
      Field field2 = Field.getFieldById(critere, row2);
      FieldComparator fc = new FieldComparator(field1.getType());
      // Descending order negates the result, so a comparison of 1 becomes -1.
      return ascending ? fc.compare(field1, field2) : fc.compare(field1, field2) * -1;
    }

    public int compare(Object o1, Object o2) {
        int compareCritere;
        if( (o1 instanceof Field[]) && (o2 instanceof Field[]) ) {
            Field[] tr1 = (Field[])o1;
            Field[] tr2 = (Field[])o2;
            compareCritere = compareCritere(tr1, tr2);
        }
        else compareCritere = 0;
        return compareCritere;
    }

    public boolean equals(Object obj) {
        throw new UnsupportedOperationException("Method equals() not yet implemented.");
    }
}
