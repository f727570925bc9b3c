/*
 * Runs the web application in Jetty for the whole class and walks its pages as a browser would. It
 * covers sign-in and sign-out, the menu, lists with search, sort, paging and sums, forms that
 * save, create and delete, editable grids, master/detail pages, a list chooser, link details,
 * lookups and autocomplete. JUnit makes a new instance for each test, so each test has its own
 * client, whose cookie manager keeps one session across its requests. Later requests act on what
 * earlier ones left in that session, such as the list or form last opened. get, post and click
 * return response bodies as text, and db reads back the rows the pages wrote.
 */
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
import org.project.trunks.utilities.HtmlUtilities;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.project.trunks.webform.WebTestSupport;

/** Drives the web application (src/main/webapp) over HTTP in a Jetty started here. */
public class WebAppTest {

    /**
     * Shared by every test and stopped after the last one; root is read from the running server,
     * and each request path is appended to it.
     */
    private static Server server;
    static String root;

    /**
     * The cookie manager keeps the session cookie between calls. Redirects are followed, so a body
     * is the page finally reached and not the redirect.
     */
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

    public String get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(root + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Returns the whole response rather than only the body, so status and headers can be checked
     * with the raw bytes.
     */
    public HttpResponse<byte[]> download(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create(root + path)).build(),
                HttpResponse.BodyHandlers.ofByteArray());
    }

    /**
     * params alternate name and value, so an odd count throws on the last name. Only values are
     * URL-encoded: post("X", "A", "1 2") sends the body A=1+2.
     */
    public String post(String path, String... params) throws Exception {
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

    /**
     * What a browser sends for a click on the first button whose tag contains button: the controls
     * of its form (values given as name, value pairs replace theirs), the button's name and value,
     * to its formaction else the form's action, in its formenctype else the form's enctype.
     */
    String click(String page, String button, String... values) throws Exception {
        // The first button start tag whose text contains the fragment is taken, so a fragment such
        // as value="SAVE" or a query piece in formaction picks it. The assertion fails the test
        // when none matches.
        Matcher b = Pattern.compile("<button\\b[^>]*" + Pattern.quote(button) + "[^>]*>").matcher(page);
        assertTrue("no button " + button, b.find());
        // The form runs from the last form start before the button to the next closing form tag
        // after it; tag keeps the form's start tag for its action and enctype. A button outside
        // any form makes f -1, and substring then throws.
        int f = page.lastIndexOf("<form", b.start());
        String form = page.substring(f, page.indexOf("</form>", b.start())), tag = form.substring(0, form.indexOf('>'));
        List<String[]> fields = new java.util.ArrayList<>();
        // Inputs are matched by start tag, selects up to their closing tag with all their options,
        // and textareas with their body in group 1; DOTALL lets those bodies span lines.
        Matcher c = Pattern.compile("<input\\b[^>]*>|<select\\b.*?</select>|<textarea\\b[^>]*>(.*?)</textarea>", Pattern.DOTALL).matcher(form);
        while (c.find()) {
            String t = c.group(), type = attr(t, "type"), name = attr(t, "name"), v = attr(t, "value");
            if (t.startsWith("<select")) {
                Matcher o = Pattern.compile("<option value=\"([^\"]*)\"( selected)?").matcher(t);
                // The first option is the default and each later option marked selected replaces
                // it, so the last selected one wins; a select with no options sends an empty
                // value.
                for (v = null; o.find(); ) if (v == null || o.group(2) != null) v = o.group(1);
            } else if (t.startsWith("<textarea")) v = c.group(1);
            // Nameless controls are skipped, as are unchecked checkboxes and radios. Each field
            // holds name, entity-decoded value, and a third slot that is set only for file inputs,
            // so they go as an empty file part.
            if (name != null && !(("checkbox".equals(type) || "radio".equals(type)) && !t.contains(" checked")))
                fields.add(new String[] { name, HtmlUtilities.decode(v == null ? "" : v), "file".equals(type) ? "" : null });
        }
        // Override pairs replace the value of the first field with that name, or add a field when
        // no control has it.
        for (int i = 0; i < values.length; i += 2) {
            String[] field = null;
            for (String[] x : fields) if (field == null && x[0].equals(values[i])) field = x;
            if (field == null) fields.add(new String[] { values[i], values[i + 1], null }); else field[1] = values[i + 1];
        }
        // The clicked button goes last with its own name and value, as the server needs to tell
        // which action was asked for.
        fields.add(new String[] { attr(b.group(), "name"), attr(b.group(), "value"), null });
        // formaction on the button wins over the form's action. It is decoded so &amp; becomes &,
        // then resolved against root, so a relative action keeps root's directory.
        String action = HtmlUtilities.decode(attr(b.group(), "formaction") != null ? attr(b.group(), "formaction") : attr(tag, "action"));
        String enctype = attr(b.group(), "formenctype") != null ? attr(b.group(), "formenctype") : attr(tag, "enctype");
        HttpRequest.Builder rq = HttpRequest.newBuilder(URI.create(root).resolve(action));
        StringBuilder body = new StringBuilder();
        // Without multipart, fields are joined as a URL-encoded body. With it, each becomes a part
        // after the fixed boundary XYZ, its value unencoded, and file fields get an empty filename
        // and the octet-stream type.
        for (String[] x : fields) {
            if (!"multipart/form-data".equals(enctype)) body.append(body.length() == 0 ? "" : "&").append(x[0]).append('=')
                    .append(URLEncoder.encode(x[1], StandardCharsets.UTF_8));
            else body.append("--XYZ\r\nContent-Disposition: form-data; name=\"").append(x[0])
                    .append(x[2] == null ? "\"\r\n\r\n" : "\"; filename=\"\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(x[1]).append("\r\n");
        }
        // The closing --XYZ-- marker ends the multipart body; the header must name the same
        // boundary.
        if ("multipart/form-data".equals(enctype)) rq.header("Content-Type", "multipart/form-data; boundary=XYZ").POST(
                HttpRequest.BodyPublishers.ofString(body + "--XYZ--\r\n"));
        else rq.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        return client.send(rq.build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    /**
     * Returns the raw value of the first name="value" pair that follows whitespace, or null when
     * there is none. The leading \s keeps action from matching inside formaction. Single-quoted or
     * unquoted attributes are not found.
     */
    private static String attr(String tag, String name) {
        Matcher m = Pattern.compile("\\s" + name + "=\"([^\"]*)\"").matcher(tag);
        return m.find() ? m.group(1) : null;
    }

    /**
     * The body returned is the page reached after signing in, which w1 expects to be the menu.
     */
    public String signIn() throws Exception {
        return post("SignIn", "LOGIN", "tester", "PASSWORD", "x");
    }

    /**
     * Counts non-overlapping matches, such as the five Open links on a list's first page.
     */
    static int count(String html, String regex) {
        Matcher m = Pattern.compile(regex).matcher(html);
        int n = 0;
        while (m.find()) n++;
        return n;
    }

    @Test
    public void w1SignInOpensTheMenuAndSignOutEndsTheSession() throws Exception {
        // Before sign-in, and again after LOGOUT, the init servlet answers with the
        // expired-session page, so signing out really drops the session.
        assertTrue(get("InitServlet").contains("Session expired"));
        assertTrue(signIn().contains("<h1>Menu</h1>"));
        assertTrue(get("SignIn?ACTION=LOGOUT").contains("Sign in"));
        assertTrue(get("InitServlet").contains("Session expired"));
    }

    @Test
    public void w2MenuLinksTheDefinitionsAndReloadsThem() throws Exception {
        // Reloading the definitions needs a session too; once signed in, the same call reports the
        // reload.
        assertTrue(get("InitServlet?ACTION=LOAD_XML_FILES").contains("Session expired"));
        String menu = signIn();
        // The menu's link query carries &amp; as the escaped separator, as HTML requires.
        assertTrue(menu.contains("ACTION=OPEN_LIST&amp;ID_LIST=ARTICLES"));
        assertTrue(get("InitServlet?ACTION=LOAD_XML_FILES").contains("reloaded"));
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=CITIES").contains("Marrakech"));
        // a where clause sent by the browser is not added to the list's query
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=CITIES&SUPPL_WHERE_CLAUSE=C.ID_CITY%3D2").contains("Marrakech"));
    }

    @Test
    public void w3ListSearchesSortsPagesAndSums() throws Exception {
        String menu = signIn();
        String page = get(link(menu, "Articles (list)", 0));
        // The first page shows 5 of the 8 rows, so 5 Open links, and a summed amount written with
        // spaces between thousands.
        assertEquals(5, count(page, ">Open</a>"));
        assertTrue(page.contains("8 row(s)"));
        assertTrue(page.contains("1 948 000.00"));
        assertTrue(get("ListServlet?ID_LIST=ARTICLES&ACTION=PAGING&PAGE_INDEX=1").contains("Apartment in Talborjt"));
        // With a page size of 10, all 8 rows fit on one page, so there are 8 Open links.
        assertEquals(8, count(post("ListServlet", "ID_LIST", "ARTICLES", "ACTION", "PAGE_RESIZING", "PAGE_SIZE", "10"), ">Open</a>"));
        // The same SORT request sent twice flips the order, so the second call must reverse where
        // the plot and the villa sit.
        page = get("ListServlet?ID_LIST=ARTICLES&ACTION=SORT&SORT_FIELD=PRICE");
        assertTrue(page.indexOf("Building plot") < page.indexOf("Villa with pool"));
        page = get("ListServlet?ID_LIST=ARTICLES&ACTION=SORT&SORT_FIELD=PRICE");
        assertTrue(page.indexOf("Villa with pool") < page.indexOf("Building plot"));
        // The search posts a lowercase city and an empty category, and expects 2 rows whose sum is
        // 165 000.00.
        page = post("ListServlet", "ID_LIST", "ARTICLES", "ACTION", "SEARCH", "ARTICLES.CITY", "essaouira", "ARTICLES.FK_CAT1", "");
        assertTrue(page.contains("2 row(s)"));
        assertTrue(page.contains("165 000.00"));
        // Only the checked column stays visible: LABEL keeps its sort link, while CITY loses its
        // own.
        page = post("ListServlet", "ID_LIST", "ARTICLES", "ACTION", "CHOOSE_VISIBLE_FIELDS", "cbVisibleARTICLES.LABEL", "Y");
        assertFalse(page.contains("SORT_FIELD=CITY"));
        assertTrue(page.contains("SORT_FIELD=LABEL"));
        // a list at its row cap shows all rows on request; a list with no form opens no row
        page = get(link(menu, "Last articles (capped list)", 0));
        assertTrue(page.contains("3 row(s)") && page.contains("The maximum number of rows has been reached"));
        // After Show all rows, the count must equal every row of the ARTICLE table, read straight
        // from the database.
        assertTrue(get(link(page, "Show all rows", 0)).contains(db("SELECT ID_ART FROM ARTICLE").size() + " row(s)"));
        assertFalse(get(link(menu, "Cities (list)", 0)).contains(">Open</a>"));
    }

    @Test
    public void w5FormSavesCreatesDeletesAndRefusesAnEmptyMandatoryField() throws Exception {
        String menu = signIn();
        String list = get(link(menu, "Articles (list)", 0));
        // The second Card link opens a read-only view of row 2, a table with no form.
        String card = get(link(list, "Card", 1));
        assertTrue(card.contains("<tr><th>No</th><td>2</td></tr>") && !card.contains("<form"));
        String form = get(link(list, "Open", 0));
        assertTrue(form.contains("Studio near the Koutoubia"));
        assertTrue(form.contains("<option value=\"1\" selected>Apartment</option>"));
        // All fields of article 1 are posted. With no error class in the reply, the update passed
        // its checks, and the list shows the new label.
        form = post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "SAVE", "ARTICLE.ID_ART", "1",
                "ARTICLE.LABEL", "Studio near the medina", "ARTICLE.FK_CAT1", "1", "ARTICLE.PRICE", "70000",
                "ARTICLE.DATCRE", "15/01/2024", "ARTICLE.YN_POOL", "N");
        assertFalse(form.contains("class=\"error\""));
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES").contains("Studio near the medina"));

        get("ListServlet?ID_LIST=ARTICLES&ACTION=NEW_FORM");
        // NEW_FORM has just opened an empty form in the session; saving it with an empty LABEL is
        // refused with an error naming that field.
        form = post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "SAVE", "ARTICLE.LABEL", "", "ARTICLE.FK_CAT1", "2");
        assertTrue(form.contains("class=\"error\"") && form.contains("LABEL"));
        form = post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "SAVE", "ARTICLE.LABEL", "New house",
                "ARTICLE.FK_CAT1", "2", "ARTICLE.PRICE", "150000", "ARTICLE.DATCRE", "01/02/2025");
        // A successful insert drops the new marker and the list grows to 9 rows. The new record is
        // then NR_ROW 8, counting from 0, and deleting it brings the list back to 8.
        assertFalse(form.contains("(new)"));
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES").contains("9 row(s)"));
        assertTrue(get("ListServlet?ID_LIST=ARTICLES&ACTION=OPEN_FORM&NR_ROW=8").contains("New house"));
        assertFalse(post("FormServlet", "ID_FORM", "ARTICLE", "ACTION", "DELETE").contains("class=\"error\""));
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLES").contains("8 row(s)"));
        // the form list: one record, the others to choose from
        form = get(link(menu, "Articles one by one (form list)", 0));
        // A record picked by its link text loads into the same form.
        assertTrue(get(link(form, "Town house", 0)).contains("value=\"Town house\""));
    }

    // --- editable grid, master/detail, chooser, link detail, lookup, autocomplete ---

    private static List<String> db(String sql) throws Exception {
        return WebTestSupport.rows(sql);
    }

    @Test
    public void w4GridAddsInTheFooterAndPopupSavesCellsDeletesAndRefusesADuplicateCode() throws Exception {
        signIn();
        // Grid cells are named FIELD@@row, rows counting from 0.
        assertTrue(get("InitServlet?ACTION=OPEN_EDIT_LIST&ID_LIST=PRICES_GRID").contains("name=\"PRICES_GRID.LABEL@@0\""));
        // Adding from the footer takes the grid to 11 rows; a second add with the same ID 5A is
        // refused.
        assertTrue(post("ListServlet", "ID_LIST", "PRICES_GRID", "ACTION", "ADD", "PRICES_GRID.ID", "5A",
                "PRICES_GRID.LABEL", "cheap", "PRICES_GRID.FK_CAT", "4").contains("11 row(s)"));
        assertTrue(post("ListServlet", "ID_LIST", "PRICES_GRID", "ACTION", "ADD", "PRICES_GRID.ID", "5A",
                "PRICES_GRID.LABEL", "again", "PRICES_GRID.FK_CAT", "4").contains("class=\"error\""));
        assertTrue(get("GestAction?ACTION=DISPLAYPAGE&PAGE=popupAddListItem.jsp&ID_LIST=PRICES_GRID").contains("PRICES_GRID.ID"));
        // The popup add answers with a confirmation, and ADD_POST_TREATMENT then shows 12 rows.
        assertTrue(post("ListServlet", "ID_LIST", "PRICES_GRID", "ACTION", "ADD_FROM_POPUP", "POP_HISTORY", "Y",
                "PRICES_GRID.ID", "5B", "PRICES_GRID.LABEL", "popup", "PRICES_GRID.FK_CAT", "4").contains("Added."));
        assertTrue(get("ListServlet?ID_LIST=PRICES_GRID&ACTION=ADD_POST_TREATMENT").contains("12 row(s)"));
        // Row 10 must be 5A and row 11 must be 5B, so the final query finds 5A with the saved
        // cells and no 5B.
        post("ListServlet", "ID_LIST", "PRICES_GRID", "ACTION", "SAVE", "PRICES_GRID.LABEL@@10", "cheaper", "PRICES_GRID.FK_CAT@@10", "3");
        assertTrue(get("ListServlet?ID_LIST=PRICES_GRID&ACTION=DELETE&NR_ROW=11").contains("11 row(s)"));
        assertEquals(Arrays.asList("5A|cheaper|3"), db("SELECT ID, LABEL, FK_CAT FROM PRICE WHERE ID LIKE '5%'"));
    }

    @Test
    public void w6MasterListAndMasterFormShowTheirDetailsIncludedDetailSavesWithItsMasterDeleteCascades() throws Exception {
        signIn();
        assertTrue(get("InitServlet?ACTION=OPEN_LIST&ID_LIST=CITIES_MASTER").contains("Hivernage"));
        // Selecting master row 1 shows its places. Adds to the detail list then belong to that
        // master, and the same name is refused the second time, leaving one row with FK_CITY 2.
        assertTrue(get("ListServlet?ID_LIST=CITIES_MASTER&ACTION=SELECT_MASTER&NR_ROW=1").contains("Founty"));
        assertTrue(post("ListServlet", "ID_LIST", "CITY_PLACES", "ACTION", "ADD", "CITY_PLACES.NAME", "Marina").contains("Marina"));
        assertTrue(post("ListServlet", "ID_LIST", "CITY_PLACES", "ACTION", "ADD", "CITY_PLACES.NAME", "Marina").contains("class=\"error\""));
        assertEquals(1, db("SELECT NAME FROM PLACE WHERE FK_CITY = 2 AND NAME = 'Marina'").size());

        // click submits the whole new-city form. ADD_MEMORY adds an included detail row before the
        // master exists, and the typed name is kept.
        String form = click(get("InitServlet?ACTION=OPEN_NEW_FORM&ID_FORM=CITY"), "value=\"ADD_MEMORY\"", "CITY.NAME", "Rabat");
        assertTrue(form.contains("value=\"Rabat\"") && form.contains("CITY_PLACES_INC.NAME@@0"));
        // The first save writes the city with its included row. Saving again with the row renamed
        // leaves one place, so the row is updated, not added twice.
        form = click(form, "value=\"SAVE\"", "CITY_PLACES_INC.NAME@@0", "Agdal");
        assertTrue(form.contains("Record added"));
        assertFalse(click(form, "value=\"SAVE\"", "CITY_PLACES_INC.NAME@@0", "Hassan").contains("class=\"error\""));
        assertEquals(Arrays.asList("Hassan"), db("SELECT NAME FROM PLACE WHERE FK_CITY = (SELECT ID_CITY FROM CITY WHERE NAME = 'Rabat')"));

        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=USERS_LIST");
        form = get("ListServlet?ID_LIST=USERS_LIST&ACTION=NEW_FORM");
        // An empty login is refused, while a valid one saves the user and shows the favourites
        // detail under the form.
        assertTrue(click(form, "value=\"SAVE\"", "USER.LOGIN", "").contains("class=\"error\""));
        assertTrue(click(form, "value=\"SAVE\"", "USER.LOGIN", "zoe").contains("<h2>Favourites</h2>"));
        assertTrue(post("ListServlet", "ID_LIST", "USER_FAVOURITES", "ACTION", "ADD", "USER_FAVOURITES.FK_ART", "4").contains("Building plot"));
        // MASTER_FORM_DETAIL switches the detail shown under the form to the one named by
        // DETAIL_ID.
        form = get("FormServlet?ID_FORM=USER&ACTION=MASTER_FORM_DETAIL&DETAIL_ID=USER_ARTICLES");
        assertTrue(form.contains("<h2>Articles</h2>"));
        form = click(form, "value=\"SAVE\"", "USER.FIRSTNAME", "Zoe");
        assertTrue(form.contains("Record saved") && !form.contains("(new)"));
        // A second save must leave one favourite row. Deleting the user must then leave no
        // favourite whose user is gone.
        click(form, "value=\"SAVE\"");
        assertEquals(Arrays.asList("Zoe"), db("SELECT FIRSTNAME FROM USERS WHERE LOGIN = 'zoe'"));
        assertEquals(1, db("SELECT FK_ART FROM USER_ART_FAV F JOIN USERS U ON U.ID_USER = F.FK_USER WHERE U.LOGIN = 'zoe'").size());
        assertTrue(click(form, "value=\"DELETE\"").contains("Record deleted"));
        assertEquals(0, db("SELECT FK_ART FROM USER_ART_FAV F WHERE NOT EXISTS (SELECT 1 FROM USERS U WHERE U.ID_USER = F.FK_USER)").size());
    }

    @Test
    public void w7ChooserOpensTheChosenListWhichAddsAndRefusesAnEmptyName() throws Exception {
        signIn();
        // MASTER_INDEX=1 picks the cities grid from the chooser. Its add keeps the chooser around
        // the grid and refuses an empty name, so exactly one Fes ends up in the table.
        assertTrue(get("InitServlet?ACTION=OPEN_MASTER_LIST&ID_LIST=REFERENCES").contains("<b>Price ranges</b>"));
        assertTrue(get("MasterListServlet?ACTION=SELECT&MASTER_INDEX=1").contains("CITIES_GRID.NAME@@0"));
        String page = post("ListServlet", "ID_LIST", "CITIES_GRID", "ACTION", "ADD", "CITIES_GRID.NAME", "Fes");
        assertTrue(page.contains("<b>Cities</b>") && page.contains("value=\"Fes\""));
        assertTrue(post("ListServlet", "ID_LIST", "CITIES_GRID", "ACTION", "ADD", "CITIES_GRID.NAME", "").contains("class=\"error\""));
        assertEquals(1, db("SELECT ID_CITY FROM CITY WHERE NAME = 'Fes'").size());
    }

    @Test
    public void w8LinkDetailAddsAndRemovesLinksSavedWithTheForm() throws Exception {
        signIn();
        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLE_CONTACTS");
        String form = get("ListServlet?ID_LIST=ARTICLE_CONTACTS&ACTION=OPEN_FORM&NR_ROW=2");
        // Row 2 opens article 3 with user 1 linked. The link detail shows user 1 checked, and
        // choosing user 2 instead keeps the count at one.
        assertTrue(form.contains("1 linked"));
        assertTrue(click(form, "value=\"LINK_DETAIL\"").contains("value=\"1\" checked"));
        form = post("DetailServlet", "DETAIL_ID", "ARTICLE_FANS", "ACTION", "SAVE_LINK_DETAIL", "lov_ARTICLE_FANS", "2");
        assertTrue(form.contains("1 linked"));
        // Link changes wait for the form's save. A save refused for the empty label leaves user 1
        // in the table, and a good save replaces it with user 2.
        form = click(form, "value=\"SAVE\"", "ARTICLE_CONTACT.LABEL", "");
        assertTrue(form.contains("class=\"error\""));
        assertEquals(Arrays.asList("1"), db("SELECT FK_USER FROM USER_ART_FAV WHERE FK_ART = 3"));
        assertTrue(click(form, "value=\"SAVE\"", "ARTICLE_CONTACT.LABEL", "Sea view duplex").contains("Record saved"));
        assertEquals(Arrays.asList("2"), db("SELECT FK_USER FROM USER_ART_FAV WHERE FK_ART = 3"));
    }

    @Test
    public void w9LookupFillsTheFormFieldAndTheSelectedRowsAreAddedOnce() throws Exception {
        signIn();
        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=ARTICLE_CONTACTS");
        String form = get("ListServlet?ID_LIST=ARTICLE_CONTACTS&ACTION=OPEN_FORM&NR_ROW=7");
        // The button whose tag holds CALLER_ID_FIELD=LOGIN opens a lookup list of 2 users.
        // Selecting row 1 fills the form's fields, and saving stores that user's key, login and
        // e-mail on article 8.
        assertTrue(click(form, "CALLER_ID_FIELD=LOGIN", "ARTICLE_CONTACT.LOGIN", "").contains("2 row(s)"));
        form = get("ListServlet?ID_LIST=USERS_LOOKUP&ACTION=SELECT&NR_ROW=1");
        assertTrue(form.contains("value=\"demo@localhost\""));
        assertTrue(click(form, "value=\"SAVE\"").contains("Record saved"));
        assertEquals(Arrays.asList("1|demo|demo@localhost"), db("SELECT FK_USER, LOGIN, EMAIL FROM ARTICLE WHERE ID_ART = 8"));

        get("InitServlet?ACTION=OPEN_LIST&ID_LIST=USERS_LIST");
        get("ListServlet?ID_LIST=USERS_LIST&ACTION=OPEN_FORM&NR_ROW=1");
        // FOREIGN_ADD opens a pick list with one checkbox per row, named SEL@@row. Adding rows 0
        // and 4 stores articles 1 and 5 for user 2, and picking row 0 again fails on the primary
        // key, so each pair is stored once.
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
        String form = get("ListServlet?ID_LIST=ARTICLE_CONTACTS&ACTION=OPEN_FORM&NR_ROW=6");
        assertTrue(form.contains("LOAD_VALUES_STARTING_WITH"));
        // startText is added per call. The JSON answer gives a total and, for each match, a label
        // and a value: the lowercase ag matches only Agadir, and zz matches nothing.
        String url = "FormServlet?ID_FORM=ARTICLE_CONTACT&ACTION=LOAD_VALUES_STARTING_WITH&ARTICLE_CONTACT.setAllFieldsValue=N"
                + "&CALLER_ID_FIELD=CITY&startText=";
        String json = get(url + "ag");
        assertTrue(json, json.contains("\"total\":1") && json.contains("\"sLabel\":\"Agadir\"") && json.contains("\"value\":\"Agadir\""));
        assertTrue(get(url + "zz").contains("\"total\":0"));
        // The autocomplete input is named entry_ plus the field. The typed city is saved, and the
        // reopened form shows it in an input that carries a list attribute.
        click(form, "value=\"SAVE\"", "entry_ARTICLE_CONTACT.CITY", "Taroudant");
        assertEquals(Arrays.asList("Taroudant"), db("SELECT CITY FROM ARTICLE WHERE ID_ART = 7"));
        assertTrue(get("ListServlet?ID_LIST=ARTICLE_CONTACTS&ACTION=OPEN_FORM&NR_ROW=6").contains("value=\"Taroudant\" list="));
    }
}
