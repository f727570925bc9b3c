/*
 * Exercises EditList on the ITEMS list against a WT_ITEM table rebuilt before each test. The tests
 * cover adding rows from the add footer, saving posted grid cells and deleting a row. They also
 * cover refusing an invalid date without writing anything, and keeping the add row when an insert
 * fails. Keys come from SEQ_WT_ITEM.
 */
package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class EditListTest {

  private WebTestSupport web;

  @Before
  public void setUp() throws Exception {
    // The table starts empty and the sequence starts at 10, which the expected ID values assume.
    WebTestSupport.execute("DROP TABLE IF EXISTS WT_ITEM", "DROP SEQUENCE IF EXISTS SEQ_WT_ITEM",
        "CREATE TABLE WT_ITEM (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(40), QTY NUMBER(10), SOLD DATE)",
        "CREATE SEQUENCE SEQ_WT_ITEM START WITH 10");
    web = new WebTestSupport();
  }

  private EditList openList() throws Exception {
    EditList list = (EditList) WebFormManager.getList("ITEMS", true, web.request);
    // An empty error message means the list definition was found; loadFromDB then reads the
    // table's rows.
    assertEquals("", list.getErrorMessage());
    assertTrue(list.loadFromDB());
    return list;
  }

  @Test
  public void addsChangesAndDeletesRows() throws Exception {
    EditList list = openList();

    // the add footer posts the add row as <list>.<field>
    web.param("ITEMS.NAME", "apple");
    web.param("ITEMS.QTY", "3");
    // add returns one entry for each inserted row, each holding that row's fields with the key
    // first; here the key is 10, the first sequence value.
    List added = list.add(web.request);
    assertEquals("", list.getErrorMessage());
    assertEquals(Arrays.asList("10|apple|3"), WebTestSupport.rows("SELECT ID, NAME, QTY FROM WT_ITEM"));
    assertEquals("10", ((org.project.trunks.data.Field) ((List) added.get(0)).get(0)).getValue());

    // the grid posts each cell as <list>.<field>@@<row>
    list.reloadFromDB(true);
    web.params.clear();
    web.param("ITEMS.NAME@@0", "apple");
    web.param("ITEMS.QTY@@0", "7");
    assertTrue(list.save(web.request));
    assertEquals(Arrays.asList("10|apple|7"), WebTestSupport.rows("SELECT ID, NAME, QTY FROM WT_ITEM"));
    // After a successful save, the list's state is back to UNCHANGED.
    assertEquals(TRowState.UNCHANGED, list.getState());

    web.params.clear();
    // delete takes the row index from NR_ROW, returns how many rows it removed, and drops the row
    // from the loaded table as well.
    web.param("NR_ROW", "0");
    assertEquals(1, list.delete(web.request));
    assertEquals(0, WebTestSupport.rows("SELECT ID FROM WT_ITEM").size());
    assertEquals(0, list.getTTable().getVRow().size());
  }

  @Test
  public void multipleValuesInsertOneRowEachWithItsOwnSequenceKey() throws Exception {
    EditList list = openList();
    // The posted ID 99 is not used: each inserted row takes its key from the sequence, giving 10
    // and 11.
    web.param("ITEMS.ID", "99");
    // Two NAME values with a single QTY value insert two rows, and both rows get that quantity.
    web.param("ITEMS.NAME", "pear", "plum");
    web.param("ITEMS.QTY", "1");
    assertEquals(2, list.add(web.request).size());
    assertEquals(Arrays.asList("10|pear|1", "11|plum|1"), WebTestSupport.rows("SELECT ID, NAME, QTY FROM WT_ITEM ORDER BY ID"));
  }

  @Test
  public void anInvalidDateStopsTheSaveAndLeavesRowsNotPostedAlone() throws Exception {
    WebTestSupport.execute("INSERT INTO WT_ITEM VALUES (1, 'fig', 2, NULL)", "INSERT INTO WT_ITEM VALUES (2, 'kiwi', 5, NULL)");
    EditList list = openList();
    web.param("ITEMS.QTY@@1", "6");
    // The value with a trailing character fails date parsing, and the whole save is refused, so
    // the QTY 6 posted for the same row is not written either.
    web.param("ITEMS.SOLD@@1", "31/02/2024x");
    assertEquals(false, list.save(web.request));
    assertTrue(list.getErrorMessage(), list.getErrorMessage().length() > 0);
    assertEquals(Arrays.asList("1|fig|2", "2|kiwi|5"), WebTestSupport.rows("SELECT ID, NAME, QTY FROM WT_ITEM ORDER BY ID"));

    // row 0 is not in the request: its values stay, only row 1 changes
    web.param("ITEMS.SOLD@@1", "01/03/2024");
    // QTY 6 is still posted and only the date is now valid, so this save writes the new quantity
    // for row 1.
    assertTrue(list.save(web.request));
    assertEquals(Arrays.asList("1|fig|2", "2|kiwi|6"), WebTestSupport.rows("SELECT ID, NAME, QTY FROM WT_ITEM ORDER BY ID"));
  }

  @Test
  public void aFailedInsertReportsTheErrorAndKeepsTheAddRow() throws Exception {
    // Without the sequence, no key can be generated, so the insert fails and the error message
    // names the sequence.
    WebTestSupport.execute("DROP SEQUENCE SEQ_WT_ITEM");
    EditList list = openList();
    web.param("ITEMS.NAME", "lime");
    assertEquals(0, list.add(web.request).size());
    assertTrue(list.getErrorMessage().contains("SEQ_WT_ITEM"));
    // After the failure, the add row still holds the posted value.
    assertEquals("lime", list.getRowForAdd().getField("NAME").getValue());
    assertEquals(0, WebTestSupport.rows("SELECT ID FROM WT_ITEM").size());
  }
}
