package org.project.trunks.webform.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.project.trunks.webform.WebTestSupport.link;

import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.project.trunks.TestWebApp;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.project.trunks.webform.WebTestSupport;

/** Drives the web application (src/main/webapp) over HTTP in a Jetty started here. */
public class WebAppTest {

    private static Server server;
    static String root;

    final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
            .followRedirects(HttpClient.Redirect.NORMAL).build();

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestWebApp.start(0);
        root = TestWebApp.root(server);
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
        String menu = signIn();
        String page = get(link(menu, "Articles (list)", 0));
        assertEquals(5, count(page, ">Open</a>"));
        assertTrue(page.contains("8 row(s)"));
        assertTrue(page.contains("1 948 000.00"));
        assertTrue(get("ListServlet?ID_LIST=ARTICLES&ACTION=PAGING&PAGE_INDEX=1").contains("Apartment in Talborjt"));
        assertEquals(8, count(post("ListServlet", "ID_LIST", "ARTICLES", "ACTION", "PAGE_RESIZING", "PAGE_SIZE", "10"), ">Open</a>"));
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
        // a list at its row cap shows all rows on request; a list with no form opens no row
        page = get(link(menu, "Last articles (capped list)", 0));
        assertTrue(page.contains("3 row(s)") && page.contains("The maximum number of rows has been reached"));
        assertTrue(get(link(page, "Show all rows", 0)).contains(db("SELECT ID_ART FROM ARTICLE").size() + " row(s)"));
        assertFalse(get(link(menu, "Cities (list)", 0)).contains(">Open</a>"));
    }

    @Test
    public void w5FormSavesCreatesDeletesAndRefusesAnEmptyMandatoryField() throws Exception {
        String menu = signIn();
        String list = get(link(menu, "Articles (list)", 0));
        String card = get(link(list, "Card", 1));
        assertTrue(card.contains("<tr><th>No</th><td>2</td></tr>") && !card.contains("<form"));
        String form = get(link(list, "Open", 0));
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
        // the form list: one record, the others to choose from
        form = get(link(menu, "Articles one by one (form list)", 0));
        assertTrue(get(link(form, "Town house", 0)).contains("value=\"Town house\""));
    }

    // --- issue 6: editable grid, master/detail, chooser, link detail, lookup, autocomplete ---

    private static List<String> db(String sql) throws Exception {
        return WebTestSupport.rows(sql);
    }

    @Test
    public void w4GridAddsInTheFooterAndPopupSavesCellsDeletesAndRefusesADuplicateCode() throws Exception {
        signIn();
        assertTrue(get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=PRICES_GRID").contains("name=\"PRICES_GRID.LABEL@@0\""));
        assertTrue(post("ListServlet", "ID_LIST", "PRICES_GRID", "ACTION", "ADD", "PRICES_GRID.ID", "5A",
                "PRICES_GRID.LABEL", "cheap", "PRICES_GRID.FK_CAT", "4").contains("11 row(s)"));
        assertTrue(post("ListServlet", "ID_LIST", "PRICES_GRID", "ACTION", "ADD", "PRICES_GRID.ID", "5A",
                "PRICES_GRID.LABEL", "again", "PRICES_GRID.FK_CAT", "4").contains("class=\"error\""));
        assertTrue(get("GestAction?ACTION=DISPLAYPAGE&PAGE=popupAddListItem.jsp&ID_LIST=PRICES_GRID").contains("PRICES_GRID.ID"));
        assertTrue(post("ListServlet", "ID_LIST", "PRICES_GRID", "ACTION", "ADD_FROM_POPUP", "POP_HISTORY", "Y",
                "PRICES_GRID.ID", "5B", "PRICES_GRID.LABEL", "popup", "PRICES_GRID.FK_CAT", "4").contains("Added."));
        assertTrue(get("ListServlet?ID_LIST=PRICES_GRID&ACTION=ADD_POST_TREATMENT").contains("12 row(s)"));
        post("ListServlet", "ID_LIST", "PRICES_GRID", "ACTION", "SAVE", "PRICES_GRID.LABEL@@10", "cheaper", "PRICES_GRID.FK_CAT@@10", "3");
        assertTrue(get("ListServlet?ID_LIST=PRICES_GRID&ACTION=DELETE&NR_ROW=11").contains("11 row(s)"));
        assertEquals(Arrays.asList("5A|cheaper|3"), db("SELECT ID, LABEL, FK_CAT FROM PRICE WHERE ID LIKE '5%'"));
    }

    @Test
    public void w6MasterListAndMasterFormShowTheirDetailsIncludedDetailSavesWithItsMasterDeleteCascades() throws Exception {
        signIn();
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=CITIES_MASTER").contains("Hivernage"));
        assertTrue(get("ListServlet?ID_LIST=CITIES_MASTER&ACTION=SELECT_MASTER&NR_ROW=1").contains("Founty"));
        assertTrue(post("ListServlet", "ID_LIST", "CITY_PLACES", "ACTION", "ADD", "CITY_PLACES.NAME", "Marina").contains("Marina"));
        assertTrue(post("ListServlet", "ID_LIST", "CITY_PLACES", "ACTION", "ADD", "CITY_PLACES.NAME", "Marina").contains("class=\"error\""));
        assertEquals(1, db("SELECT NAME FROM PLACE WHERE FK_CITY = 2 AND NAME = 'Marina'").size());

        get("InitServlet?ACTION=OPEN_NEW_FORM&ID_FORM=CITY");
        get("ListServlet?ID_LIST=CITY_PLACES_INC&ACTION=ADD_MEMORY");
        assertTrue(post("FormServlet", "ID_FORM", "CITY", "ACTION", "SAVE", "CITY.NAME", "Rabat", "CITY_PLACES_INC.NAME@@0", "Agdal")
                .contains("Record added"));
        assertTrue(post("FormServlet", "ID_FORM", "CITY", "ACTION", "SAVE", "CITY.NAME", "Rabat", "CITY_PLACES_INC.NAME@@0", "Hassan")
                .contains("Record saved"));
        assertEquals(Arrays.asList("Hassan"), db("SELECT NAME FROM PLACE WHERE FK_CITY = (SELECT ID_CITY FROM CITY WHERE NAME = 'Rabat')"));

        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=USERS_LIST");
        get("ListServlet?ID_LIST=USERS_LIST&ACTION=NEW_FORM");
        assertTrue(post("FormServlet", "ID_FORM", "USER", "ACTION", "SAVE", "USER.LOGIN", "").contains("class=\"error\""));
        assertTrue(post("FormServlet", "ID_FORM", "USER", "ACTION", "SAVE", "USER.LOGIN", "zoe").contains("<h2>Favourites</h2>"));
        assertTrue(post("ListServlet", "ID_LIST", "USER_FAVOURITES", "ACTION", "ADD", "USER_FAVOURITES.FK_ART", "4").contains("Building plot"));
        assertTrue(get("FormServlet?ID_FORM=USER&ACTION=MASTER_FORM_DETAIL&DETAIL_ID=USER_ARTICLES").contains("<h2>Articles</h2>"));
        assertEquals(1, db("SELECT FK_ART FROM USER_ART_FAV F JOIN USERS U ON U.ID_USER = F.FK_USER WHERE U.LOGIN = 'zoe'").size());
        assertTrue(post("FormServlet", "ID_FORM", "USER", "ACTION", "DELETE").contains("Record deleted"));
        assertEquals(0, db("SELECT FK_ART FROM USER_ART_FAV F WHERE NOT EXISTS (SELECT 1 FROM USERS U WHERE U.ID_USER = F.FK_USER)").size());
    }

    @Test
    public void w7ChooserOpensTheChosenListWhichAddsAndRefusesAnEmptyName() throws Exception {
        signIn();
        assertTrue(get("InitServlet?ACTION=OPEN_MASTER_LIST&ID_LIST=REFERENCES").contains("<b>Price ranges</b>"));
        assertTrue(get("MasterListServlet?ACTION=SELECT&MASTER_INDEX=1").contains("CITIES_GRID.NAME@@0"));
        String page = post("ListServlet", "ID_LIST", "CITIES_GRID", "ACTION", "ADD", "CITIES_GRID.NAME", "Fes");
        assertTrue(page.contains("<b>Cities</b>") && page.contains("value=\"Fes\""));
        assertTrue(post("ListServlet", "ID_LIST", "CITIES_GRID", "ACTION", "ADD", "CITIES_GRID.NAME", "").contains("class=\"error\""));
        assertEquals(1, db("SELECT ID_CITY FROM CITY WHERE NAME = 'Fes'").size());
    }

    private static final String[] ARTICLE_3 = { "ID_FORM", "ARTICLE_CONTACT", "ARTICLE_CONTACT.ID_ART", "3",
        "ARTICLE_CONTACT.LABEL", "Sea view duplex", "ARTICLE_CONTACT.FK_USER", "2", "ARTICLE_CONTACT.LOGIN", "agent",
        "ARTICLE_CONTACT.EMAIL", "agent@localhost", "ARTICLE_CONTACT.TEL", "1", "ARTICLE_CONTACT.CITY", "",
        "entry_ARTICLE_CONTACT.CITY", "Agadir" };

    private String postForm(String[] form, String... more) throws Exception {
        String[] all = Arrays.copyOf(form, form.length + more.length);
        System.arraycopy(more, 0, all, form.length, more.length);
        return post("FormServlet", all);
    }

    @Test
    public void w8LinkDetailAddsAndRemovesLinksSavedWithTheForm() throws Exception {
        signIn();
        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLE_CONTACTS");
        assertTrue(get("ListServlet?ID_LIST=ARTICLE_CONTACTS&ACTION=OPEN_FORM&NR_ROW=2").contains("1 linked"));
        assertTrue(postForm(ARTICLE_3, "ACTION", "LINK_DETAIL", "DETAIL_ID", "ARTICLE_FANS").contains("value=\"1\" checked"));
        assertTrue(post("DetailServlet", "DETAIL_ID", "ARTICLE_FANS", "ACTION", "SAVE_LINK_DETAIL", "lov_ARTICLE_FANS", "2")
                .contains("1 linked"));
        String[] noTitle = ARTICLE_3.clone();
        noTitle[5] = "";
        assertTrue(postForm(noTitle, "ACTION", "SAVE").contains("class=\"error\""));
        assertEquals(Arrays.asList("1"), db("SELECT FK_USER FROM USER_ART_FAV WHERE FK_ART = 3"));
        assertTrue(postForm(ARTICLE_3, "ACTION", "SAVE").contains("Record saved"));
        assertEquals(Arrays.asList("2"), db("SELECT FK_USER FROM USER_ART_FAV WHERE FK_ART = 3"));
    }

    @Test
    public void w9LookupFillsTheFormFieldAndTheSelectedRowsAreAddedOnce() throws Exception {
        signIn();
        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLE_CONTACTS");
        get("ListServlet?ID_LIST=ARTICLE_CONTACTS&ACTION=OPEN_FORM&NR_ROW=7");
        String[] article8 = { "ID_FORM", "ARTICLE_CONTACT", "ARTICLE_CONTACT.ID_ART", "8", "ARTICLE_CONTACT.LABEL",
            "Apartment in Talborjt", "ARTICLE_CONTACT.FK_USER", "2", "ARTICLE_CONTACT.EMAIL", "", "ARTICLE_CONTACT.TEL", "",
            "ARTICLE_CONTACT.CITY", "", "entry_ARTICLE_CONTACT.CITY", "Agadir" };
        assertTrue(postForm(article8, "ACTION", "FOREIGN_LIST", "CALLER_ID_FIELD", "LOGIN", "ARTICLE_CONTACT.LOGIN", "")
                .contains("2 row(s)"));
        String form = get("ListServlet?ID_LIST=USERS_LOOKUP&ACTION=SELECT&NR_ROW=1");
        assertTrue(form.contains("value=\"demo@localhost\""));
        assertTrue(post("FormServlet", "ID_FORM", "ARTICLE_CONTACT", "ACTION", "SAVE", "ARTICLE_CONTACT.ID_ART", "8",
                "ARTICLE_CONTACT.LABEL", "Apartment in Talborjt", "ARTICLE_CONTACT.FK_USER", "1", "ARTICLE_CONTACT.LOGIN", "demo",
                "ARTICLE_CONTACT.EMAIL", "demo@localhost", "entry_ARTICLE_CONTACT.CITY", "Agadir").contains("Record saved"));
        assertEquals(Arrays.asList("1|demo|demo@localhost"), db("SELECT FK_USER, LOGIN, EMAIL FROM ARTICLE WHERE ID_ART = 8"));

        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=USERS_LIST");
        get("ListServlet?ID_LIST=USERS_LIST&ACTION=OPEN_FORM&NR_ROW=1");
        assertTrue(get("ListServlet?ID_LIST=USER_FAVOURITES&ACTION=FOREIGN_ADD").contains("ARTICLES_PICK.SEL@@4"));
        assertTrue(post("ListServlet", "ID_LIST", "ARTICLES_PICK", "ACTION", "ADD_SELECTED", "ARTICLES_PICK.SEL@@0", "Y",
                "ARTICLES_PICK.SEL@@4", "Y").contains("Shop in the medina"));
        get("ListServlet?ID_LIST=USER_FAVOURITES&ACTION=FOREIGN_ADD");
        assertTrue(post("ListServlet", "ID_LIST", "ARTICLES_PICK", "ACTION", "ADD_SELECTED", "ARTICLES_PICK.SEL@@0", "Y")
                .contains("primary key violation"));
        assertEquals(Arrays.asList("1", "5"), db("SELECT FK_ART FROM USER_ART_FAV WHERE FK_USER = 2 AND FK_ART IN (1, 5) ORDER BY 1"));
    }

    @Test
    public void w10AutocompleteAnswersTheValuesStartingWithTheTextAndTheChoiceIsSaved() throws Exception {
        signIn();
        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLE_CONTACTS");
        assertTrue(get("ListServlet?ID_LIST=ARTICLE_CONTACTS&ACTION=OPEN_FORM&NR_ROW=6").contains("LOAD_VALUES_STARTING_WITH"));
        String url = "FormServlet?ID_FORM=ARTICLE_CONTACT&ACTION=LOAD_VALUES_STARTING_WITH&ARTICLE_CONTACT.setAllFieldsValue=N"
                + "&CALLER_ID_FIELD=CITY&startText=";
        String json = get(url + "ag");
        assertTrue(json, json.contains("\"total\":1") && json.contains("\"sLabel\":\"Agadir\"") && json.contains("\"value\":\"Agadir\""));
        assertTrue(get(url + "zz").contains("\"total\":0"));
        post("FormServlet", "ID_FORM", "ARTICLE_CONTACT", "ACTION", "SAVE", "ARTICLE_CONTACT.ID_ART", "7",
                "ARTICLE_CONTACT.LABEL", "Office in Hivernage", "ARTICLE_CONTACT.FK_USER", "1", "ARTICLE_CONTACT.LOGIN", "demo",
                "ARTICLE_CONTACT.EMAIL", "demo@localhost", "ARTICLE_CONTACT.CITY", "", "entry_ARTICLE_CONTACT.CITY", "Agadir");
        assertEquals(Arrays.asList("Agadir"), db("SELECT CITY FROM ARTICLE WHERE ID_ART = 7"));
    }
    // --- end of issue 6 ---
}
