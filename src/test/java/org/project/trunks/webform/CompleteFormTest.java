/*
 * Tests CompleteForm, a page whose members are the ITEM form and the ITEMS edit list, against a
 * WT_ITEM table rebuilt before each test. Opened from the menu, the page starts on an empty form
 * row. Opened for a key row, it loads that record. A single save writes the changes of every
 * member.
 */
package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.webform.action.CompleteFormServlet;

public class CompleteFormTest {

  private WebTestSupport web;

  @Before
  public void setUp() throws Exception {
    // Dropping and recreating the table and its sequence gives every test the same two rows, 1 fig
    // and 2 kiwi.
    WebTestSupport.execute("DROP TABLE IF EXISTS WT_ITEM", "DROP SEQUENCE IF EXISTS SEQ_WT_ITEM",
        "CREATE TABLE WT_ITEM (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(40), QTY NUMBER(10), SOLD DATE)",
        "CREATE SEQUENCE SEQ_WT_ITEM", "INSERT INTO WT_ITEM VALUES (1, 'fig', 2, NULL)",
        "INSERT INTO WT_ITEM VALUES (2, 'kiwi', 5, NULL)");
    web = new WebTestSupport();
  }

  @Test
  public void loadsItsMemberListsAndForms() throws Exception {
    // as InitServlet opens it from the menu: no opener row, the form starts on a new row
    CompleteForm cForm = CompleteFormServlet.loadCompleteForm("ITEM_PAGE", web.request);
    // The label comes from the page definition.
    assertEquals("Item page", cForm.getLabel());
    assertEquals(2, cForm.getVWebForm().size());
    // Member order follows the page definition: index 0 is the form, index 1 is the list.
    Form form = (Form) cForm.getVWebForm().get(0);
    EditList list = (EditList) cForm.getVWebForm().get(1);
    assertEquals(2, list.getTTable().getVRow().size());
    assertEquals("kiwi", ((TRow) list.getTTable().getVRow().get(1)).getField("NAME").getValue());
    assertEquals("", form.getTRow().getField("NAME").getValue());
    // Loading also stores each member in the session under its own key, the same instances that
    // the page holds.
    assertSame(list, web.sessionAttributes.get("LIST_ITEMS"));
    assertSame(form, web.sessionAttributes.get("FORM_ITEM"));
  }

  @Test
  public void loadsTheFormForTheOpenerRowAndSavesThroughItsMembers() throws Exception {
    CompleteForm cForm = WebFormManager.getCompleteForm("ITEM_PAGE", web.request);
    // A one-field row with ID 2 stands for the row the page is opened from; loadFromDB reads the
    // form's record for that key.
    Field key = new FieldDB();
    key.setID("ID");
    key.setValue("2");
    assertTrue(cForm.loadFromDB(new TRow(key), web.request));
    Form form = (Form) cForm.getVWebForm().get(0);
    assertEquals("kiwi", form.getTRow().getField("NAME").getValue());

    // Form fields post as <form>.<field> and list cells as <list>.<field>@@<row>, so the second
    // parameter targets fig, list row 0.
    web.param("ITEM.NAME", "kiwano");
    web.param("ITEMS.QTY@@0", "9");
    assertTrue(cForm.save(web.request));
    // One call saved both members: the list changed fig's quantity and the form renamed kiwi,
    // whose quantity 5 stays because list row 1 was not posted.
    assertEquals(java.util.Arrays.asList("1|fig|9", "2|kiwano|5"),
        WebTestSupport.rows("SELECT ID, NAME, QTY FROM WT_ITEM ORDER BY ID"));
  }
}
