/*
 * Drives the running webapp over HTTP to fetch PDF, RTF and Excel reports of the article and city
 * lists and of the article form, then inspects each format. PDF text is pulled from its compressed
 * content streams after pdftoppm proves the file renders. RTF is searched as plain text, and Excel
 * is read back with jxl. Tests open the page in the signed-in session before asking for its
 * report, and the report request itself names only the form id, its type and the format.
 */
package org.project.trunks.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.project.trunks.webform.WebTestSupport.link;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.project.trunks.webform.WebTestSupport;
import org.project.trunks.webform.action.WebAppTest;

/** Reports asked for from the list and form pages (GestAction, ACTION=CreateReport), the webapp run in Jetty. */
public class ReportTest {

    /**
     * JUnit builds a new test object for each test method, so each test gets its own WebAppTest,
     * while the server started below is shared by the whole class.
     */
    private final WebAppTest web = new WebAppTest();

    /**
     * Starts the server once, before the first test; stopServer stops it after the last test.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        WebAppTest.stopServer();
    }

    private byte[] get(String path) throws Exception {
        return web.download(path).body();
    }

    /** Signs in and opens a page (a list or a form) whose report buttons are then used. */
    private String open(String path) throws Exception {
        web.signIn();
        return web.get(path);
    }

    /** The articles list from the menu, searched (as its search form posts) for a city that has none. */
    private String emptyList() throws Exception {
        String page = web.get(link(web.signIn(), "Articles (list)", 0));
        // The search post must send back the list's CURRENT_TIMESTAMP, which the list page renders
        // in a hidden field; WebJobsTest shows that a page whose timestamp is not current is
        // refused.
        Matcher ts = Pattern.compile("name=\"CURRENT_TIMESTAMP\" value=\"(\\d+)\"").matcher(page);
        assertTrue(ts.find());
        // A blank label and category with a city that no article has leaves zero rows, which the
        // empty-report checks rely on.
        return web.post("ListServlet", "ACTION", "SEARCH", "ID_LIST", "ARTICLES", "CURRENT_TIMESTAMP", ts.group(1),
                "ARTICLES.LABEL", "", "ARTICLES.CITY", "nowhere", "ARTICLES.FK_CAT1", "");
    }

    private byte[] report(String id, String type, String reportType) throws Exception {
        // CreateReport takes the form id, whether it is a LIST or a FORM, and the format: PDF, RTF
        // or EXCEL.
        return get("GestAction?ACTION=CreateReport&ID_WEBFORM=" + id + "&TYPE_WEBFORM=" + type + "&REPORT_TYPE=" + reportType);
    }

    /** The text that the PDF's (deflated) page streams draw, one shown string a line. */
    private static String pdfText(byte[] pdf) throws Exception {
        String raw = new String(pdf, StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one char, so offsets in raw equal byte offsets in pdf,
        // which the inflater below relies on.
        assertTrue(raw.startsWith("%PDF") && raw.trim().endsWith("%%EOF"));
        // it opens: pdftoppm (poppler-utils) renders its first page
        java.io.File file = java.io.File.createTempFile("report", ".pdf");
        java.nio.file.Files.write(file.toPath(), pdf);
        // Renders only the first page, at 20 dpi, into one PNG named after the PDF path plus .png,
        // which the length check then finds.
        Process render = new ProcessBuilder("pdftoppm", "-png", "-r", "20", "-singlefile", file.getPath(), file.getPath())
                .redirectErrorStream(true).start();
        // Draining the merged output keeps the process from blocking on a full pipe before waitFor
        // returns its exit code.
        render.getInputStream().readAllBytes();
        assertEquals(0, render.waitFor());
        assertTrue(new java.io.File(file.getPath() + ".png").length() > 0);
        StringBuilder text = new StringBuilder();
        // Each "stream" keyword followed by a line break marks a possible start of page content;
        // each match is tried as deflate data.
        Matcher m = Pattern.compile("stream\r?\n").matcher(raw);
        while (m.find()) {
            Inflater inflater = new Inflater();
            // The input runs to the end of the file; the inflater stops at the end of the deflate
            // data, so the bytes after it are not read.
            inflater.setInput(pdf, m.end(), pdf.length - m.end());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Data that is not deflated throws DataFormatException, and that match is skipped;
            // inflation also stops when inflate returns 0.
            try {
                while (!inflater.finished() && (n = inflater.inflate(buf)) > 0) out.write(buf, 0, n);
            } catch (DataFormatException notDeflated) {
                continue;
            }
            // The pattern matches TJ text arrays and turns each into one line: for [(Villa) -250
            // (with)] TJ, group 1 is "Villa) -250 (with", and the replacement of the kerning
            // number gives "Villa with".
            Matcher s = Pattern.compile("\\[\\((.*?)\\)\\s*\\]\\s*TJ").matcher(out.toString("ISO-8859-1"));
            while (s.find()) text.append(s.group(1).replaceAll("\\)\\s*-?[0-9.]+\\s*\\(", " ")).append('\n');
        }
        return text.toString();
    }

    /** The price total that the list page shows (other tests may have changed a price). */
    private static String total(String listPage) {
        // Takes the first <th> holding digits with optional space separators and two decimals, for
        // example 1 234 500.00; the Excel test strips the spaces before parsing it.
        Matcher m = Pattern.compile("<th>([0-9 ]+\\.[0-9]{2})</th>").matcher(listPage);
        assertTrue(m.find());
        return m.group(1);
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so the number of pieces minus one equals the
        // number of occurrences, even at the very end: "a\nb\n" split on "\n" gives 3 pieces, so 2
        // occurrences.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    @Test
    public void pdfShowsTheListWithItsSumsTheFormOnceEachRecordAndAnEmptyList() throws Exception {
        String page = open("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES");
        // The list page must offer the PDF button, whose href escapes & as &amp;.
        assertTrue(page.contains("TYPE_WEBFORM=LIST&amp;REPORT_TYPE=PDF"));
        String list = pdfText(report("ARTICLES", "LIST", "PDF"));
        assertTrue(list.contains("Villa with pool\n") && list.contains("Apartment in Talborjt\n"));
        // The PDF prints the label and the sum on separate lines, and the sum must equal the
        // footer total of the list page.
        assertTrue(list.contains("Total price :\n" + total(page) + "\n"));

        assertTrue(web.get("ListServlet?ID_LIST=ARTICLES&ACTION=OPEN_FORM&NR_ROW=1")
                .contains("TYPE_WEBFORM=FORM&amp;REPORT_TYPE=PDF"));
        String form = pdfText(report("ARTICLE", "FORM", "PDF"));
        // Only the record opened at NR_ROW=1 appears, and only once, not the whole list.
        assertEquals(1, count(form, "Villa with pool\n"));
        assertEquals(1, count(form, "Price :"));

        // Goes back to the menu and opens the form-list entry; the second PDF link (index 1) on
        // that page is the one used.
        String formList = web.get(link(web.get(link(page, "Menu", 0)), "Articles one by one (form list)", 0));
        String all = pdfText(get(link(formList, "PDF", 1)));
        // There are eight Price labels, one form block for each article.
        assertEquals(8, count(all, "Price :"));
        assertTrue(all.contains("Villa with pool\n") && all.contains("Town house\n"));

        page = emptyList();
        assertTrue(page.contains("0 row(s)"));
        // The empty list still prints its column headings and a total of 0.00.
        String empty = pdfText(get(link(page, "PDF", 0)));
        assertTrue(empty.contains("Price\n") && !empty.contains("Villa with pool"));
        assertTrue(empty.contains("Total price :\n0.00\n"));
    }

    @Test
    public void rtfHoldsTheRowsTextOfTheListAndTheForm() throws Exception {
        String page = open("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES");
        String list = new String(report("ARTICLES", "LIST", "RTF"), StandardCharsets.US_ASCII);
        assertTrue(list.startsWith("{\\rtf1"));
        // The \row count is fixed, so adding rows to the test data changes it.
        assertEquals(10, count(list, "\\row"));
        assertTrue(list.contains("\\pard\\intbl Villa with pool\\cell"));
        assertTrue(list.contains("Total price : " + total(page)));

        get("ListServlet?ID_LIST=ARTICLES&ACTION=OPEN_FORM&NR_ROW=1");
        // The page fetched just before is discarded; that request only makes row 1 the current
        // record for this FORM report.
        String form = new String(report("ARTICLE", "FORM", "RTF"), StandardCharsets.US_ASCII);
        assertEquals(1, count(form, "\\pard\\intbl Villa with pool\\cell"));
        assertTrue(form.contains("\\pard\\intbl Price :\\cell"));

        assertTrue(new String(get(link(emptyList(), "RTF", 0)), StandardCharsets.US_ASCII).contains("Total price : 0.00"));
    }

    @Test
    public void excelReadsBackTheListRowsAndTheirSum() throws Exception {
        String page = open("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES");
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(report("ARTICLES", "LIST", "EXCEL"))).getSheet(0);
        // Nine rows: the heading row plus eight data rows, each summed below.
        assertEquals(9, sheet.getRows());
        // jxl's getCell takes the column, then the row, so (1, 0) is the second heading and (1, 2)
        // is the second data row.
        assertEquals("Title", sheet.getCell(1, 0).getContents());
        assertEquals("Villa with pool", sheet.getCell(1, 2).getContents());
        // The price column is found by its heading rather than by a fixed index.
        int price = sheet.findCell("Price").getColumn();
        double sum = 0;
        // Every data row's price cell must be a NumberCell; a text cell would fail the cast.
        for (int i = 1; i < sheet.getRows(); i++) sum += ((NumberCell) sheet.getCell(price, i)).getValue();
        // The footer separates thousands with spaces, which parseDouble rejects, so they are
        // removed; the 0.001 delta absorbs floating-point rounding in the sum.
        assertEquals(Double.parseDouble(total(page).replace(" ", "")), sum, 0.001);
    }

    @Test
    public void templateReportsShowTheExportedRows() throws Exception {
        open("InitServlet?ACTION=OPEN_LIST&ID_LIST=CITIES");
        String pdf = pdfText(report("CITIES", "LIST", "PDF"));
        assertTrue(pdf.contains("CITIES\n") && pdf.contains("Essaouira\n") && pdf.contains("Tanger\n"));
        String rtf = new String(report("CITIES", "LIST", "RTF"), StandardCharsets.US_ASCII);
        // There is one \row per CITY row plus one, and the rows are counted from the database so
        // the check follows the data.
        assertEquals(WebTestSupport.rows("SELECT ID_CITY FROM CITY").size() + 1, count(rtf, "\\row"));
        assertTrue(rtf.contains("\\pard\\intbl Marrakech\\cell"));
    }
}
