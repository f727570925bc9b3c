/*
 * Sorts one-field rows with FieldArrayComparator to check that the order follows each field's
 * FieldType rather than plain text order, in both directions.
 */
package org.project.trunks.data;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class FieldArrayComparatorTest {

    /**
     * Wraps each value as a single-field row named C, sorts the rows on C, and joins the sorted
     * values with spaces, so each assertion compares one string.
     */
    private static String sorted(FieldType type, boolean asc, String... values) {
        List rows = new ArrayList();
        for (String v : values) {
            rows.add(new Field[] { new Field("C", type, v) });
        }
        Collections.sort(rows, new FieldArrayComparator("C", asc));
        StringBuilder sb = new StringBuilder();
        for (Object row : rows) {
            sb.append(((Field[]) row)[0].getValue()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void sortsByTheFieldType() {
        // As text, the value starting with 31 would sort last; compared as a date, it comes first
        // because its year is the earlier one.
        assertEquals("31/12/2023 02/01/2024 15/01/2024", sorted(FieldType.DATE, true, "02/01/2024", "15/01/2024", "31/12/2023"));
        // Numeric comparison puts 9.5 before 10 and 100, where text order would put it last.
        assertEquals("9.5 10 100", sorted(FieldType.NUMBER, true, "10", "9.5", "100"));
        // B sorts between a and c, so letter case is ignored; plain String order would put B
        // first.
        assertEquals("a B c", sorted(FieldType.VARCHAR, true, "c", "a", "B"));
        // Descending integers give 10, 9, 2, although "10" sorts before "9" as text.
        assertEquals("10 9 2", sorted(FieldType.INTEGER, false, "9", "10", "2"));
    }
}
