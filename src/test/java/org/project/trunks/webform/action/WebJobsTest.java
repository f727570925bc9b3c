package org.project.trunks.webform.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import jxl.Sheet;
import jxl.Workbook;

/** Issue 7's web jobs over HTTP, with WebAppTest's Jetty start and requests. */
public class WebJobsTest {

    private final WebAppTest web = new WebAppTest();

    @BeforeClass
    public static void startServer() throws Exception {
        WebAppTest.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        WebAppTest.stopServer();
    }

    private HttpResponse<byte[]> download(String path) throws Exception {
        return web.client.send(HttpRequest.newBuilder(URI.create(WebAppTest.root + path)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    @Test
    public void w2StaticPageIsDisplayedAndAPageOutsideThePagesRefused() throws Exception {
        web.signIn();
        assertTrue(web.get("InitServlet?ACTION=DISPLAY_PAGE&PAGE=about.jsp&LABEL=About+us").contains("<h1>About us</h1>"));
        assertTrue(web.get("InitServlet?ACTION=DISPLAY_PAGE&PAGE=../web.xml").contains("Invalid page"));
    }

    @Test
    public void w11TreeViewGroupsRegroupsAndExportsToExcel() throws Exception {
        web.signIn();
        String page = web.get("InitServlet?ACTION=OPEN_TREE_VIEW&ID_LIST=ARTICLES_TREE");
        assertEquals(4, WebAppTest.count(page, "City: "));
        page = web.get("ListServlet?ID_LIST=ARTICLES_TREE&ACTION=GROUP_BY&idNewGroupByField=FK_CAT1&posNewGroupByField=0");
        assertTrue(page.indexOf("Category: 1") < page.indexOf("City: Agadir"));
        assertTrue(web.get("ListServlet?ID_LIST=ARTICLES_TREE&ACTION=SORT&SORT_FIELD=NOPE").contains("baseField[NOPE] not found"));
        HttpResponse<byte[]> xls = download("GestAction?ACTION=CreateReport&ID_WEBFORM=ARTICLES_TREE&TYPE_WEBFORM=LIST&REPORT_TYPE=EXCEL");
        assertEquals("application/vnd.ms-excel", xls.headers().firstValue("Content-Type").get());
        Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(xls.body())).getSheet(0);
        assertEquals("Category", sheet.getCell(0, 0).getContents());
        assertEquals("City", sheet.getCell(1, 0).getContents());
    }

    @Test
    public void w12ChartDrawsOneBarPerGroup() throws Exception {
        web.signIn();
        String page = web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES_CHART");
        assertTrue(page.contains("<tr><th>Marrakech</th>"));
        assertTrue(page.contains("width:300px"));
        page = web.post("ListServlet", "ACTION", "CHANGE_GROUP_BY_FIELD", "ID_LIST", "ARTICLES_CHART", "GROUP_BY_FIELD", "FK_CAT1");
        assertEquals(4, WebAppTest.count(page, "class=\"bar\""));
        assertFalse(page.contains("Marrakech"));
    }

    @Test
    public void w13CompositePageOpensEditsAndSavesItsMembers() throws Exception {
        web.signIn();
        web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES");
        String page = web.get("ListServlet?ID_LIST=ARTICLES&ACTION=OPEN_CFORM&CFORM_ID=ARTICLE_PAGE&NR_ROW=1");
        assertTrue(page.contains("value=\"Villa with pool\"") && page.contains("value=\"01/09/2024\""));
        String[] save = { "CURRENT_ID_WEBFORM", "ARTICLE_PAGE", "ACTION", "SAVE", "ARTICLE.ID_ART", "2",
                "ARTICLE.LABEL", "Villa with pool, renovated", "ARTICLE_FAVS.DATCRE@@0", "45/13/2024",
                "ARTICLE_PAGE.ARTICLE_FAVS.DIV_OPEN", "N", "ARTICLE.FK_CAT1", "2", "ARTICLE.CITY", "Marrakech",
                "ARTICLE.PRICE", "850000", "ARTICLE.SURFACE", "420", "ARTICLE.DATCRE", "03/02/2024" };
        page = web.post("CompleteFormServlet", save);
        assertTrue(page.contains("'45/13/2024' does not match the format dd/MM/yyyy"));
        assertFalse(page.contains("name=\"ARTICLE_FAVS.DATCRE@@0\""));
        save[9] = "05/09/2024";
        save[11] = "Y";
        page = web.post("CompleteFormServlet", save);
        assertFalse(page.contains("class=\"error\""));
        assertTrue(page.contains("value=\"05/09/2024\""));
        assertTrue(web.get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES").contains("Villa with pool, renovated"));
    }
}
