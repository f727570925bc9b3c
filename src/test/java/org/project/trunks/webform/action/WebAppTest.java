package org.project.trunks.webform.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the web application (src/main/webapp) over HTTP in a Jetty started here. */
public class WebAppTest {

    private static Server server;
    static String root;

    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    @BeforeClass
    public static void startServer() throws Exception {
        server = new Server(0);
        WebAppContext ctx = new WebAppContext(new java.io.File("src/main/webapp").getAbsolutePath(), "/trunks");
        ctx.setParentLoaderPriority(true);
        ctx.addBean(new ServletContextHandler.Initializer(ctx, new JettyJasperInitializer()), true);
        server.setHandler(ctx);
        server.start();
        root = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/trunks/";
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    String get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(root + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    String post(String path, String... params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            sb.append(i == 0 ? "" : "&").append(params[i]).append('=')
              .append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(URI.create(root + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(sb.toString())).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    String signIn() throws Exception {
        return post("SignIn", "LOGIN", "tester", "PASSWORD", "x");
    }

    static int count(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    @Test
    public void w1SignInOpensTheMenuAndSignOutEndsTheSession() throws Exception {
        assertTrue(get("InitServlet").contains("Session expired"));
        assertTrue(signIn().contains("<h1>Menu</h1>"));
        assertTrue(get("SignIn?ACTION=LOGOUT").contains("Sign in"));
        assertTrue(get("InitServlet").contains("Session expired"));
    }

    @Test
    public void w2MenuLinksTheDefinitionsAndReloadsThem() throws Exception {
        String menu = signIn();
        assertTrue(menu.contains("ACTION=OPEN_LIST&amp;ID_LIST=ARTICLES"));
        assertTrue(get("InitServlet?ACTION=LOAD_XML_FILES").contains("reloaded"));
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=CITIES").contains("Marrakech"));
    }

    @Test
    public void w3ListSearchesSortsPagesAndSums() throws Exception {
        signIn();
        String page = get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES");
        assertEquals(5, count(page, "NR_ROW=\\d"));
        assertTrue(page.contains("8 row(s)"));
        assertTrue(page.contains("1 948 000.00"));
        assertTrue(get("ListServlet?ID_LIST=ARTICLES&ACTION=PAGING&PAGE_INDEX=1").contains("Apartment in Talborjt"));
        assertEquals(8, count(post("ListServlet", "ID_LIST", "ARTICLES", "ACTION", "PAGE_RESIZING", "PAGE_SIZE", "10"), "NR_ROW=\\d"));
        page = get("ListServlet?ID_LIST=ARTICLES&ACTION=SORT&SORT_FIELD=PRICE");
        assertTrue(page.indexOf("Building plot") < page.indexOf("Villa with pool"));
        page = get("ListServlet?ID_LIST=ARTICLES&ACTION=SORT&SORT_FIELD=PRICE");
        assertTrue(page.indexOf("Villa with pool") < page.indexOf("Building plot"));
        page = post("ListServlet", "ID_LIST", "ARTICLES", "ACTION", "SEARCH", "ARTICLES.CITY", "essaouira", "ARTICLES.FK_CAT1", "");
        assertTrue(page.contains("2 row(s)"));
        assertTrue(page.contains("165 000.00"));
        page = post("ListServlet", "ID_LIST", "ARTICLES", "ACTION", "CHOOSE_VISIBLE_FIELDS", "cbVisibleARTICLES.LABEL", "Y");
        assertFalse(page.contains("SORT_FIELD=CITY"));
        assertTrue(page.contains("SORT_FIELD=LABEL"));
    }

    @Test
    public void w5FormSavesCreatesDeletesAndRefusesAnEmptyMandatoryField() throws Exception {
        signIn();
        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES");
        String form = get("ListServlet?ID_LIST=ARTICLES&ACTION=OPEN_FORM&NR_ROW=0");
        assertTrue(form.contains("Studio near the Koutoubia"));
        assertTrue(form.contains("<option value=\"1\" selected>Apartment</option>"));
        form = post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "SAVE", "ARTICLE.ID_ART", "1",
                "ARTICLE.LABEL", "Studio near the medina", "ARTICLE.FK_CAT1", "1", "ARTICLE.PRICE", "70000",
                "ARTICLE.DATCRE", "15/01/2024", "ARTICLE.YN_POOL", "N");
        assertFalse(form.contains("class=\"error\""));
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES").contains("Studio near the medina"));

        get("ListServlet?ID_LIST=ARTICLES&ACTION=NEW_FORM");
        form = post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "SAVE", "ARTICLE.LABEL", "", "ARTICLE.FK_CAT1", "2");
        assertTrue(form.contains("class=\"error\"") && form.contains("LABEL"));
        form = post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "SAVE", "ARTICLE.LABEL", "New house",
                "ARTICLE.FK_CAT1", "2", "ARTICLE.PRICE", "150000", "ARTICLE.DATCRE", "01/02/2025");
        assertFalse(form.contains("(new)"));
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES").contains("9 row(s)"));
        assertTrue(get("ListServlet?ID_LIST=ARTICLES&ACTION=OPEN_FORM&NR_ROW=8").contains("New house"));
        assertFalse(post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "DELETE").contains("class=\"error\""));
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES").contains("8 row(s)"));
    }
}
