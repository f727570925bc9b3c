/*
 * Runs end-to-end scenarios against the webapp served by WebAppTest. Each test signs in, then
 * drives pages by GET, by form POST or by a hand-built multipart POST. The scenarios cover static
 * pages, tree views, charts, a composite page, uploads and blobs, a stored procedure button,
 * language switching, history, read-only profiles and the administration password. All tests share
 * one server and its database, and the photo test restores the photo file and the database value
 * it changes.
 */
package org.project.trunks.webform.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.project.trunks.webform.WebTestSupport.link;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jxl.Sheet;
import jxl.Workbook;

/** Web jobs over HTTP, with WebAppTest's Jetty start and requests. */
public class WebJobsTest {

    /**
     * Each test method gets its own WebAppTest, while the server is started once for the class.
     */
    private final WebAppTest web = new WebAppTest();

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        WebAppTest.stopServer();
    }

    /** Posts the fields and one file as multipart/form-data. */
    private String multipart(String path, String fileField, String fileName, byte[] content, String... fields) throws Exception {
        // Each field part is a boundary line, a Content-Disposition header, a blank line and then
        // the value; fields holds a name followed by its value, so its length must be even.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--XYZ\r\nContent-Disposition: form-data; name=\"" + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes("UTF-8"));
        }
        // The filename may be empty, as a browser sends when no file is chosen; w15 uses that to
        // clear a photo.
        body.write(("--XYZ\r\nContent-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + fileName
                + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(content);
        // The closing boundary ends with two extra dashes.
        body.write("\r\n--XYZ--\r\n".getBytes("UTF-8"));
        // The boundary in the Content-Type header must match the XYZ lines written above.
        return web.client.send(HttpRequest.newBuilder(URI.create(WebAppTest.root + path))
                .header("Content-Type", "multipart/form-data; boundary=XYZ")
                .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void w2StaticPageIsDisplayedAndAPageOutsideThePagesRefused() throws Exception {
        web.signIn();
        // LABEL supplies the heading of the static page.
        assertTrue(web.get("InitServlet?ACTION=DISPLAY_PAGE&PAGE=about.jsp&LABEL=About+us").contains("<h1>About us</h1>"));
        // A relative path that climbs out of the pages folder is refused with an error rather than
        // served.
        assertTrue(web.get("InitServlet?ACTION=DISPLAY_PAGE&PAGE=../web.xml").contains("Invalid page"));
    }

    @Test
    public void w11TreeViewGroupsRegroupsAndExportsToExcel() throws Exception {
        web.signIn();
        String page = web.get("InitServlet?ACTION=OPEN_TREE_VIEW&ID_LIST=ARTICLES_TREE");
        // The opened tree shows four City group headings.
        assertEquals(4, WebAppTest.count(page, "City: "));
        // Adding FK_CAT1 at position 0 groups by category first, so category headings come before
        // the city groups.
        page = web.get("ListServlet?ID_LIST=ARTICLES_TREE&ACTION=GROUP_BY&idNewGroupByField=FK_CAT1&posNewGroupByField=0");
        assertTrue(page.indexOf("Category: 1") < page.indexOf("City: Agadir"));
        // Sorting on a field the list lacks returns an error text that names the field.
        assertTrue(web.get("ListServlet?ID_LIST=ARTICLES_TREE&ACTION=SORT&SORT_FIELD=NOPE").contains("baseField[NOPE] not found"));
        // In the Excel export of the tree, Category and City are the first two columns.
        HttpResponse<byte[]> xls = web.download("GestAction?ACTION=CreateReport&ID_WEBFORM=ARTICLES_TREE&TYPE_WEBFORM=LIST&REPORT_TYPE=EXCEL");
        assertEquals("application/vnd.ms-excel", xls.headers().firstValue("Content-Type").get());
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls.body())).getSheet(0);
        assertEquals("Category", sheet.getCell(0, 0).getContents());
        assertEquals("City", sheet.getCell(1, 0).getContents());
    }

    @Test
    public void w12ChartDrawsOneBarPerGroup() throws Exception {
        web.signIn();
        String page = web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES_CHART");
        // Grouped by city by default, each city is a row heading, and a 300px-wide bar is drawn.
        assertTrue(page.contains("<tr><th>Marrakech</th>"));
        assertTrue(page.contains("width:300px"));
        // Regrouping by FK_CAT1 gives four bars, and no city label remains on the page.
        page = web.post("ListServlet", "ACTION", "CHANGE_GROUP_BY_FIELD", "ID_LIST", "ARTICLES_CHART", "GROUP_BY_FIELD", "FK_CAT1");
        assertEquals(4, WebAppTest.count(page, "class=\"bar\""));
        assertFalse(page.contains("Marrakech"));
    }

    @Test
    public void w13CompositePageOpensEditsAndSavesItsMembers() throws Exception {
        // The second Page link of the article list opens the composite page of article 2.
        String page = web.get(link(web.get(link(web.signIn(), "Articles (list)", 0)), "Page", 1));
        assertTrue(page.contains("value=\"Villa with pool\"") && page.contains("value=\"01/09/2024\""));
        assertTrue(page.contains("<option value=\"2\" selected>House</option>") && page.contains("<option value=\"Y\" selected>Yes</option>"));
        // Even indexes hold names and odd indexes hold values: save[9] is DATCRE of row 0 of
        // ARTICLE_FAVS, and save[11] is that member's DIV_OPEN flag.
        String[] save = { "CURRENT_ID_WEBFORM", "ARTICLE_PAGE", "ACTION", "SAVE", "ARTICLE.ID_ART", "2",
                "ARTICLE.LABEL", "Villa with pool, renovated", "ARTICLE_FAVS.DATCRE@@0", "45/13/2024",
                "ARTICLE_PAGE.ARTICLE_FAVS.DIV_OPEN", "N", "ARTICLE.FK_CAT1", "2", "ARTICLE.CITY", "Marrakech",
                "ARTICLE.PRICE", "850000", "ARTICLE.SURFACE", "420", "ARTICLE.DATCRE", "03/02/2024" };
        page = web.post("CompleteFormServlet", save);
        // Day 45 and month 13 fail the dd/MM/yyyy check, and the page shows the error.
        assertTrue(page.contains("'45/13/2024' does not match the format dd/MM/yyyy"));
        // With DIV_OPEN set to N, the favourites member stays closed, and its row inputs are
        // absent from the page.
        assertFalse(page.contains("name=\"ARTICLE_FAVS.DATCRE@@0\""));
        // A trailing character must also be reported, not silently dropped by the parse.
        save[9] = "45/13/2024$";
        assertTrue(web.post("CompleteFormServlet", save).contains("'45/13/2024$' does not match the format dd/MM/yyyy"));
        save[9] = "05/09/2024";
        // With DIV_OPEN set to Y and a valid date, the member is open, and the saved date shows
        // again as an input value.
        save[11] = "Y";
        page = web.post("CompleteFormServlet", save);
        assertFalse(page.contains("class=\"error\""));
        assertTrue(page.contains("value=\"05/09/2024\""));
        // The new label shows in the list, so the form member was saved along with the favourites.
        assertTrue(web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES").contains("Villa with pool, renovated"));
    }

    @Test
    public void w15FilesAreUploadedResizedOpenedAndDeletedAndBlobsWrittenAndReadBack() throws Exception {
        web.signIn();
        // Opening the list, then the form at NR_ROW 2, makes the photo form current before
        // FormServlet receives the upload.
        web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLE_PHOTOS");
        web.get("ListServlet?ID_LIST=ARTICLE_PHOTOS&ACTION=OPEN_FORM&NR_ROW=2");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The upload is a blank 400x300 PNG, and the stored copy is expected to be 200 wide.
        ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_ARGB), "png", png);
        // the upload replaces, and so deletes, article 3's shipped photo: it is put back afterwards
        File shipped = new File("src/main/webapp/_site/3/photo.png");
        byte[] shippedPhoto = java.nio.file.Files.readAllBytes(shipped.toPath());
        try {
            // The file goes in fileARTICLE_PHOTO.PHOTO while ARTICLE_PHOTO.PHOTO posts empty; the
            // stored path is named after key 3.
            String page = multipart("FormServlet", "fileARTICLE_PHOTO.PHOTO", "plan.png", png.toByteArray(),
                    "ID_FORM", "ARTICLE_PHOTO", "ACTION", "SAVE", "ARTICLE_PHOTO.ID_ART", "3", "ARTICLE_PHOTO.PHOTO", "");
            assertTrue(page.contains("value=\"upload/article_3.png\""));
            File photo = new File("src/main/webapp/upload/article_3.png");
            assertEquals(200, ImageIO.read(photo).getWidth());
            // The served file has the same length as the file on disk.
            assertEquals(photo.length(), web.download("upload/article_3.png").body().length);
            // An empty file part with an empty name clears the photo, and its file is deleted.
            multipart("FormServlet", "fileARTICLE_PHOTO.PHOTO", "", new byte[0],
                    "ID_FORM", "ARTICLE_PHOTO", "ACTION", "SAVE", "ARTICLE_PHOTO.ID_ART", "3", "ARTICLE_PHOTO.PHOTO", "");
            assertFalse(photo.exists());
        } finally {
            // Puts the shipped photo and its database path back, whether or not the assertions
            // passed.
            java.nio.file.Files.write(shipped.toPath(), shippedPhoto);
            org.project.trunks.webform.WebTestSupport.execute("UPDATE ARTICLE SET PHOTO = '_site/3/photo.png' WHERE ID_ART = 3");
        }

        web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLE_DOCS");
        web.get("ListServlet?ID_LIST=ARTICLE_DOCS&ACTION=NEW_FORM");
        byte[] doc = "Floor plan".getBytes("UTF-8");
        // An empty FK_ART violates the NOT NULL column, and the database message is shown
        // HTML-escaped.
        assertTrue(multipart("FormServlet", "ARTICLE_DOC.DOC", "plan.txt", doc, "ID_FORM", "ARTICLE_DOC", "ACTION", "SAVE",
                "ARTICLE_DOC.FK_ART", "").contains("NULL not allowed for column &quot;FK_ART&quot;"));
        multipart("FormServlet", "ARTICLE_DOC.DOC", "plan.txt", doc, "ID_FORM", "ARTICLE_DOC", "ACTION", "SAVE", "ARTICLE_DOC.FK_ART", "3");
        assertTrue(web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLE_DOCS").contains("<td>plan.txt</td>"));
        // OPEN_BLOB sends the DOC blob of row 0 as an attachment named after the uploaded file.
        HttpResponse<byte[]> blob = web.download("ListServlet?ID_LIST=ARTICLE_DOCS&ACTION=OPEN_BLOB&CALLER_ID_FIELD=DOC&NR_ROW=0");
        assertEquals("attachment; filename=plan.txt", blob.headers().firstValue("Content-Disposition").get());
        assertEquals("Floor plan", new String(blob.body(), "UTF-8"));
        web.get("ListServlet?ID_LIST=ARTICLE_DOCS&ACTION=DELETE_BLOB&CALLER_ID_FIELD=DOC&NR_ROW=0");
        // After DELETE_BLOB, the same request returns an empty body.
        assertEquals(0, web.download("ListServlet?ID_LIST=ARTICLE_DOCS&ACTION=OPEN_BLOB&CALLER_ID_FIELD=DOC&NR_ROW=0").body().length);
    }

    @Test
    public void w16ListButtonRunsTheStoredProcedure() throws Exception {
        web.signIn();
        // Before the button runs, the list shows row 3's old renewal date.
        assertTrue(web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES_RENEW").contains("<td>21/04/2024</td>"));
        // EXECUTE_STORED_PROC runs the procedure tied to the RENEW button for row 3.
        String page = web.get("ListServlet?ID_LIST=ARTICLES_RENEW&ACTION=EXECUTE_STORED_PROC&CALLER_ID_FIELD=RENEW&NR_ROW=3");
        assertTrue(page.contains("The ad is renewed"));
        // The renewed date is today's, in the list's dd/MM/yyyy format.
        assertTrue(page.contains("<td>" + new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()) + "</td>"));
        assertFalse(page.contains("<td>21/04/2024</td>"));
        // A row index past the end shows an error on the page.
        page = web.get("ListServlet?ID_LIST=ARTICLES_RENEW&ACTION=EXECUTE_STORED_PROC&CALLER_ID_FIELD=RENEW&NR_ROW=99");
        assertTrue(page.contains("class=\"error\""));
    }

    @Test
    public void w17LanguageSwitchRetranslatesThePage() throws Exception {
        web.signIn();
        // Switching language with no current page shows that it cannot dispatch one.
        assertTrue(web.get("GestAction?ACTION=Translate&LANGUAGE=EN").contains("Cannot dispatchCurrentPage"));
        assertTrue(web.get("InitServlet?ACTION=OPEN_TREE_VIEW&ID_LIST=ARTICLES_TREE").contains("<h1>Articles by city</h1>"));
        // Switching to FR while the tree view is current redraws it in French, headings and group
        // labels included.
        String page = web.get("GestAction?ACTION=Translate&LANGUAGE=FR");
        assertTrue(page.contains("<h1>Articles par ville</h1>") && page.contains("Ville: Agadir"));
    }

    @Test
    public void w18BackPopsTheHistoryAndAStalePageIsRefused() throws Exception {
        web.signIn();
        // A fresh sign-in has no history, so Back reports an empty stack.
        assertTrue(web.get("Back").contains("Stack is empty"));
        String list = web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES");
        assertTrue(web.get("ListServlet?ID_LIST=ARTICLES&ACTION=OPEN_FORM&NR_ROW=1").contains("<h1>Article</h1>"));
        assertTrue(web.get("Back").contains("<h1>Articles</h1>"));
        web.get("ListServlet?ID_LIST=ARTICLES&ACTION=OPEN_FORM&NR_ROW=1");
        // With POP_HISTORY=Y, the about page is shown, and Back then lands on the list rather than
        // on the form opened before it.
        assertTrue(web.get("InitServlet?ACTION=DISPLAY_PAGE&PAGE=about.jsp&POP_HISTORY=Y").contains("<h1>About</h1>"));
        assertTrue(web.get("Back").contains("<h1>Articles</h1>"));
        // The pause makes the reopened list get a later CURRENT_TIMESTAMP than the first list, so
        // the old timestamp is stale.
        Thread.sleep(5);
        web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES");
        java.util.regex.Matcher stale = java.util.regex.Pattern.compile("CURRENT_TIMESTAMP=\\d+").matcher(list);
        assertTrue(stale.find());
        // Paging with the first list's timestamp is refused because a newer list has replaced it.
        assertTrue(web.get("ListServlet?ID_LIST=ARTICLES&ACTION=PAGING&PAGE_INDEX=1&" + stale.group())
                .contains("This page is no longer the current one"));
    }

    @Test
    public void w19ReadOnlyFormsAndListsForAProfileAreEnforced() throws Exception {
        // Signs in as agent, a profile whose rights the checks below restrict.
        String menu = web.post("SignIn", "LOGIN", "agent", "PASSWORD", "x");
        // The fourth Open link of the photo list opens a form with no SAVE button for agent.
        assertFalse(web.get(link(web.get(link(menu, "Article photos (files)", 0)), "Open", 3)).contains("value=\"SAVE\""));
        // A direct save from agent is refused on the server, and no file is written.
        assertTrue(multipart("FormServlet", "fileARTICLE_PHOTO.PHOTO", "plan.png", new byte[] { 1 }, "ID_FORM", "ARTICLE_PHOTO",
                "ACTION", "SAVE", "ARTICLE_PHOTO.ID_ART", "4", "ARTICLE_PHOTO.PHOTO", "").contains("You may not change this page"));
        assertFalse(new File("src/main/webapp/upload/article_4.png").exists());
        String articles = web.get(link(menu, "Articles (list)", 0));
        String page = web.get(link(articles, "Page", 1));
        // On the composite page, the ARTICLE form stays editable while the favourites grid is not
        // rendered.
        assertTrue(page.contains("name=\"ARTICLE.LABEL\"") && !page.contains("ARTICLE_FAVS.DATCRE@@0"));
        // The plain article form keeps its SAVE button for agent.
        assertTrue(web.get(link(articles, "Open", 1)).contains("value=\"SAVE\""));

        // Back as the default user, the fourth Card view has no form, and a direct post to it is
        // refused.
        articles = web.get(link(web.signIn(), "Articles (list)", 0));
        assertFalse(web.get(link(articles, "Card", 3)).contains("<form"));
        assertTrue(web.post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "SAVE", "ARTICLE.ID_ART", "4",
                "ARTICLE.LABEL", "x").contains("You may not change this page"));
    }

    @Test
    public void w20AdministrationRefusesWithoutAKey() throws Exception {
        web.signIn();
        assertTrue(web.get("InitServlet?ACTION=DISPLAY_PAGE&PAGE=webappManagerPage.jsp").contains("<h1>Webapp administration</h1>"));
        // An empty PWD is refused with a French message, and the message text is not shown on the
        // start page.
        assertTrue(web.post("WebappManagerServlet", "ACTION", "MESSAGE", "MESSAGE", "Stop at noon", "PWD", "")
                .contains("Mot de passe invalide"));
        assertFalse(web.get("InitServlet").contains("Stop at noon"));
        // The update upload and ZIP, the second with no PWD at all, are refused the same way.
        assertTrue(multipart("WebappManagerServlet", "theFile", "update.zip", new byte[] { 'P', 'K' }, "ACTION", "UPDATE", "PWD", "x")
                .contains("Mot de passe invalide"));
        assertTrue(web.post("WebappManagerServlet", "ACTION", "ZIP").contains("Mot de passe invalide"));
    }
}
