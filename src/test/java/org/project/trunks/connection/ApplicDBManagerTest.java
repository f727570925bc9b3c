/*
 * Checks that ApplicDBManager writes typed Field values into prepared statements and reads them
 * back with their types and text form. It also checks that executeDelete removes only the rows its
 * keys match. Each test works on table T in an in-memory H2 database, created before the test and
 * dropped with the connection after it.
 */
package org.project.trunks.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldType;

public class ApplicDBManagerTest {

    private final ApplicDBManager dbm = new ApplicDBManager();
    private Connection conn;

    // H2 in Oracle mode stands in for Oracle; the in-memory database ends with its connection
    @Before
    public void createTable() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:applicdbmanagertest;MODE=Oracle", "sa", "");
        conn.createStatement().execute("CREATE TABLE T (ID NUMBER(10), AMOUNT NUMBER(12,2), D DATE, NAME VARCHAR2(50))");
    }

    @After
    public void close() throws Exception {
        // Closing through the manager also ends the in-memory database, so the next test starts
        // with no table T.
        dbm.closeConnection(conn);
    }

    /**
     * Values go in as text, the way a form holds them, with dates written day/month/year, and each
     * value is bound by its FieldType.
     */
    private void insert(String id, String amount, String date, String name) throws Exception {
        PreparedStatement ps = conn.prepareStatement("INSERT INTO T (ID, AMOUNT, D, NAME) VALUES (?, ?, ?, ?)");
        dbm.setPreparedStatementValue(ps, 1, new Field("ID", FieldType.INTEGER, id));
        dbm.setPreparedStatementValue(ps, 2, new Field("AMOUNT", FieldType.NUMBER, amount));
        dbm.setPreparedStatementValue(ps, 3, new Field("D", FieldType.DATE, date));
        dbm.setPreparedStatementValue(ps, 4, new Field("NAME", FieldType.VARCHAR, name), true);
        ps.executeUpdate();
        ps.close();
    }

    private Field[] read(String id) throws Exception {
        PreparedStatement ps = conn.prepareStatement("SELECT ID, AMOUNT, D, NAME FROM T WHERE ID = ?");
        ps.setString(1, id);
        ResultSet rs = ps.executeQuery();
        assertTrue(rs.next());
        // Each Field starts as "x", so a column the read leaves unset shows up in the assertions.
        Field[] fields = { new Field("ID", FieldType.INTEGER, "x"), new Field("AMOUNT", FieldType.NUMBER, "x"),
                new Field("D", FieldType.DATE, "x"), new Field("NAME", FieldType.VARCHAR, "x") };
        for (int i = 0; i < fields.length; i++) {
            // Result-set columns count from 1.
            dbm.setFieldValueFromResultSet(rs, i + 1, fields[i]);
        }
        rs.close();
        return fields;
    }

    @Test
    public void fieldsKeepTheirTypeThroughTheDatabase() throws Exception {
        // The date reads day first: 05/03/2023 is 5 March 2023, as the DATE literal below shows.
        insert("7", "1234.50", "05/03/2023", "Zo\u00e9");
        // Every column gets empty text, and the read below gives empty strings back.
        insert("8", "", "", "");

        // stored as a date and a number, not as text
        ResultSet rs = conn.createStatement().executeQuery(
                "SELECT COUNT(*) FROM T WHERE D = DATE '2023-03-05' AND AMOUNT > 1000");
        rs.next();
        assertEquals(1, rs.getInt(1));

        Field[] row = read("7");
        // The amount loses its trailing zero, so 1234.50 reads back as 1234.5.
        String[] expected = { "7", "1234.5", "05/03/2023", "Zo\u00e9" };
        for (int i = 0; i < row.length; i++) {
            assertEquals(expected[i], row[i].getValue());
            // the value read is also the one a refused save restores and an update keys on
            assertEquals(expected[i], row[i].getInitialValue());
            assertEquals(expected[i], row[i].getPreviousValue());
        }
        Field[] empty = read("8");
        // Index 0 is skipped because the ID of row 8 is not empty.
        for (int i = 1; i < empty.length; i++) {
            assertEquals("", empty[i].getValue());
        }
    }

    @Test
    public void executeDeleteRemovesOnlyTheKeyedRow() throws Exception {
        insert("1", "1", "01/01/2024", "a");
        insert("2", "2", "02/01/2024", "b");
        insert("3", "3", "02/01/2024", "c");

        List keys = Arrays.asList(new Field("ID", FieldType.INTEGER, "2"));
        assertEquals(1, dbm.executeDelete("T", keys, conn));
        // supplementary clause, its fields bound after the keys
        List keys3 = Arrays.asList(new Field("D", FieldType.DATE, "02/01/2024"));
        // After the first delete, key D = 02/01/2024 leaves only row 3, and the clause NAME = b
        // must hold too, so no row matches and 0 are deleted.
        assertEquals(0, dbm.executeDelete("T", keys3, "NAME = ?", Arrays.asList(new Field("NAME", FieldType.VARCHAR, "b")), conn));

        ResultSet rs = conn.createStatement().executeQuery("SELECT ID FROM T ORDER BY ID");
        StringBuilder ids = new StringBuilder();
        while (rs.next()) ids.append(rs.getInt(1));
        // IDs 1 and 3 are concatenated, which shows only row 2 was deleted.
        assertEquals("13", ids.toString());
    }

    @Test
    public void executeDeleteRefusesAnEmptyKeyList() throws Exception {
        insert("1", "1", "01/01/2024", "a");
        try {
            // An empty key list must throw before any delete runs, and the count below proves the
            // row stayed.
            dbm.executeDelete("T", new ArrayList(), conn);
            fail("an empty key list would empty the table");
        } catch (Exception expected) {
        }
        ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM T");
        rs.next();
        assertEquals(1, rs.getInt(1));
    }
}
