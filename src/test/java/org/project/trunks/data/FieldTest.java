/*
 * Checks that a field's HTML value escapes the ampersand and the angle brackets, so markup in the
 * data shows as text.
 */
package org.project.trunks.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FieldTest {

    @Test
    public void htmlValuesShowTheTextOfTheValue() {
        Field field = new Field("NAME", FieldType.VARCHAR, "Rock & <b>Roll</b>");
        assertEquals("Rock &amp; &lt;b&gt;Roll&lt;/b&gt;", Field.getListFieldValue_html(new Field[] { field }, false)[0]);
    }
}
