/*
 * Runs the report generators end to end in a temporary directory. One error report is written as
 * PDF and RTF with the web app's error stylesheet. Its stylesheet is then swapped for a small
 * inline one and it is written as HTML. Each output is read back as UTF-8 text and checked by its
 * leading signature or its exact content. Two smaller tests check that an XML block opened under a
 * lowercase name closes under the same uppercase tag, and that the WordML marks for an exponent
 * and a page break become the matching WordML runs.
 */
package org.project.trunks.generation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.project.trunks.generation.xfc.GenWml;

public class GenerationTest {

  private static String read(Path file) throws Exception {
    return new String(Files.readAllBytes(file), "UTF-8");
  }

  @Test
  public void rendersAnErrorReportAsPdfRtfAndHtml() throws Exception {
    Path dir = Files.createTempDirectory("report");
    String xsl = new File("src/main/webapp/xsl/genError.xsl").getAbsolutePath();
    ErrorReport report = new ErrorReport("Orders", dir.resolve("error.xml").toString(), xsl, "The list could not be read.");
    report.setFooter(new Footer("Trunks", "page footer"));

    Generation.createPDF(report, dir.resolve("error.pdf").toString(), false);
    assertTrue(read(dir.resolve("error.pdf")).startsWith("%PDF"));
    // The XML data file named in the constructor is read only after the PDF run, and it must carry
    // the message wrapped in CDATA.
    assertTrue(read(dir.resolve("error.xml")).contains("<MESSAGE><![CDATA[The list could not be read.]]></MESSAGE>"));

    Generation.createRTF(report, dir.resolve("error.rtf").toString(), false);
    String rtf = read(dir.resolve("error.rtf"));
    assertTrue(rtf, rtf.startsWith("{\\rtf") && rtf.contains("Orders") && rtf.contains("The list could not be read."));

    Path html = Files.write(dir.resolve("error-html.xsl"), ("<xsl:stylesheet version=\"1.0\" "
        + "xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/><xsl:template match=\"/\">"
        + "<h1><xsl:value-of select=\"/ROOT/ROOTLAYOUT/TITLE\"/></h1><p><xsl:value-of select=\"//MESSAGE\"/></p>"
        + "</xsl:template></xsl:stylesheet>").getBytes("UTF-8"));
    // With the inline stylesheet, the HTML output can be compared whole: the heading takes TITLE
    // under ROOTLAYOUT and the paragraph takes the first MESSAGE found anywhere.
    report.setXslName(html.toString());
    Generation.createHTML(report, dir.resolve("error.html").toString());
    assertEquals("<h1>Orders</h1><p>The list could not be read.</p>", read(dir.resolve("error.html")).trim());
  }

  @Test
  public void aTemplateBlockClosesUnderTheNameItOpensWith() throws Exception {
    GenXmlNSDC xml = new GenXmlNSDC("");
    xml.addOpenBlock("total");
    xml.addClosedBlock("total");
    assertEquals("<TOTAL>", xml.getContent().trim().split("\\s+")[0]);
    assertEquals("</TOTAL>", xml.getContent().trim().split("\\s+")[1]);
  }

  @Test
  public void wordMlMarksBecomeSuperscriptsAndPageBreaks() {
    assertEquals("m<w:rPr><w:vertAlign w:val=\"superscript\"/></w:rPr><w:t>2</w:t><w:rPr><w:vertAlign w:val=\"baseline\"/></w:rPr>"
        + "<w:br w:type=\"page\" />", GenWml.replaceContent("m@TRK_EXP(2)@TRK_PAGE_BREAK"));
  }
}
