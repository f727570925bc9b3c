/*
 * Pins down the string and date helpers: date comparison by calendar with an optional pattern,
 * strict date checks, half-up decimal rounding, and yes/no flags read as booleans.
 */
package org.project.trunks.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilitiesTest {

    @Test
    public void compareDateOrdersByCalendarNotByText() {
        // "02/01/2024" sorts after "31/12/2023" although its text is smaller
        assertEquals(1, StringUtilities.compareDate("02/01/2024", "31/12/2023"));
        // An empty date sorts before any real one.
        assertEquals(-1, StringUtilities.compareDate("", "31/12/2023"));
        assertEquals(0, StringUtilities.compareDate("05/03/2023 14:25", "05/03/2023 14:25", "dd/MM/yyyy HH:mm"));
    }

    @Test
    public void isValidDateRefusesOverflowingFieldsAndTrailingText() {
        assertTrue(DateUtil.isValidDate("31/01/2020"));
        assertFalse(DateUtil.isValidDate("32/01/2020"));
        assertFalse(DateUtil.isValidDate("31/01/2020x"));
    }

    @Test
    public void numberToStringRoundsTheDecimalValueHalfUp() {
        // As a double, 1.005 lies just under 1.005, so the result 1.01 shows that rounding works
        // on the decimal value and not on the raw binary one.
        assertEquals("1.01", StringUtilities.numberToString(1.005, 2));
    }

    @Test
    public void stringToBooleanTakesTheDatabaseFlags() {
        assertTrue(StringUtilities.stringToBoolean("Y"));
        assertTrue(StringUtilities.stringToBoolean(" oui "));
        // Only the short flags count, so the whole word YES is false, while the blanks around oui
        // are tolerated and null gives false.
        assertFalse(StringUtilities.stringToBoolean("YES"));
        assertFalse(StringUtilities.stringToBoolean(null));
    }
}
