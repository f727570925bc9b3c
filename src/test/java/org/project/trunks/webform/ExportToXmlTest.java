/*
 * Loads the ITEMS list over two WT_ITEM rows, exports it into a GenXml document and checks the
 * written file with XPath. It then gives writeXml an http address instead of a file path and
 * checks that the XML arrives as one request body at a local HTTP server.
 */
package org.project.trunks.webform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.project.trunks.generation.GenXml;
import org.w3c.dom.Document;

import com.sun.net.httpserver.HttpServer;

public class ExportToXmlTest {

  @Test
  public void writesTheRowsOfAListToAnXmlFile() throws Exception {
    WebTestSupport.execute("DROP TABLE IF EXISTS WT_ITEM", "DROP SEQUENCE IF EXISTS SEQ_WT_ITEM",
        "CREATE TABLE WT_ITEM (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(40), QTY NUMBER(10), SOLD DATE)",
        "CREATE SEQUENCE SEQ_WT_ITEM", "INSERT INTO WT_ITEM VALUES (1, 'fig', 2, NULL)",
        "INSERT INTO WT_ITEM VALUES (2, 'kiwi', 5, NULL)");
    WebTestSupport web = new WebTestSupport();
    StandardList list = (StandardList) WebFormManager.getList("ITEMS", true, web.request);
    assertTrue(list.loadFromDB());

    GenXml genXml = new GenXml();
    list.exportToXml(genXml);
    File file = File.createTempFile("items", ".xml");
    genXml.writeXml(file.getPath());

    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    XPath xpath = XPathFactory.newInstance().newXPath();
    // Each list row becomes a row element under ROOT/ROOTCONTENT/<list id>, with one child element
    // per field.
    assertEquals("2", xpath.evaluate("count(/ROOT/ROOTCONTENT/ITEMS/row)", doc));
    // The first row carries a __FIRST_ROW child with the value 1; row[__LAST_ROW] selects the row
    // that has a __LAST_ROW child, here the second row, whose QTY is 5.
    assertEquals("1", xpath.evaluate("/ROOT/ROOTCONTENT/ITEMS/row[1]/__FIRST_ROW", doc));
    assertEquals("2", xpath.evaluate("/ROOT/ROOTCONTENT/ITEMS/row[2]/ID", doc));
    assertEquals("5", xpath.evaluate("/ROOT/ROOTCONTENT/ITEMS/row[__LAST_ROW]/QTY", doc));

    // a name holding "http:" is posted there
    List<String> posted = new ArrayList<String>();
    // Port 0 lets the system choose a free port, which getAddress reports when the target address
    // is built.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // The body is decoded as ISO-8859-1 so that any byte maps to a char; status 204 with length
      // -1 sends a reply with no body.
      try (InputStream in = exchange.getRequestBody()) { posted.add(new String(in.readAllBytes(), "ISO-8859-1")); }
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    server.start();
    try {
      genXml.writeXml("http://127.0.0.1:" + server.getAddress().getPort() + "/items");
    } finally {
      // Stops the server even when writeXml throws.
      server.stop(0);
    }
    assertEquals(1, posted.size());
    assertTrue(posted.get(0), posted.get(0).contains("<ITEMS>"));
  }
}
