/*
 * Checks XMLValidator on small files written into fresh temporary directories: a document that
 * cites a DTD by a relative SYSTEM id, and documents checked against a separate XSD. Each test
 * expects a valid file back as a parsed DOM and an invalid one to raise SAXParseException; the XSD
 * test also validates a stream with a CReporterHandler.
 */
package org.project.trunks.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class XMLValidatorTest {

  private static File write(Path dir, String name, String text) throws Exception {
    // Writes UTF-8 bytes, replacing any existing file of that name, and returns the path as a
    // File.
    return Files.write(dir.resolve(name), text.getBytes("UTF-8")).toFile();
  }

  @Test
  public void validatesAgainstTheDocumentsDtdAndRejectsAnInvalidOne() throws Exception {
    Path dir = Files.createTempDirectory("dtd");
    // The DTD allows a note with exactly one to child, so the from element below is undeclared.
    write(dir, "note.dtd", "<!ELEMENT note (to)><!ELEMENT to (#PCDATA)>");
    String doctype = "<?xml version=\"1.0\"?><!DOCTYPE note SYSTEM \"note.dtd\">";
    File valid = write(dir, "valid.xml", doctype + "<note><to>Ann</to></note>");
    assertEquals("Ann", XMLValidator.validationXMLwithDTD(valid).getDocumentElement().getTextContent());
    try {
      XMLValidator.validationXMLwithDTD(write(dir, "invalid.xml", doctype + "<note><from>Bob</from></note>"));
      fail("an element the DTD does not declare was accepted");
    } catch (SAXParseException refused) {
      assertEquals(1, refused.getLineNumber());
    }
  }

  @Test
  public void validatesAgainstAnXsdAndRejectsOrReportsAnInvalidDocument() throws Exception {
    Path dir = Files.createTempDirectory("xsd");
    File xsd = write(dir, "note.xsd", "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
        + "<xs:element name=\"note\"><xs:complexType><xs:sequence>"
        + "<xs:element name=\"qty\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element></xs:schema>");
    File valid = write(dir, "valid.xml", "<note><qty>3</qty></note>");
    // Only the text differs from the valid file: three cannot be parsed as an xs:int.
    File invalid = write(dir, "invalid.xml", "<note><qty>three</qty></note>");
    assertEquals("3", XMLValidator.getValidXmlFileDocument(valid, xsd).getDocumentElement().getTextContent());
    try {
      XMLValidator.getValidXmlFileDocument(invalid, xsd);
      fail("a text in an xs:int element was accepted");
    } catch (SAXParseException refused) {
      assertTrue(refused.getMessage(), refused.getMessage().contains("three"));
    }
    // CReporterHandler collects the errors instead of stopping
    CReporterHandler reporter = new CReporterHandler();
    try (InputStream in = new FileInputStream(invalid)) {
      XMLValidator.getValidXmlFileDocument(in, xsd, reporter);
    }
    assertTrue(reporter.hasErrorStatus());
  }
}
