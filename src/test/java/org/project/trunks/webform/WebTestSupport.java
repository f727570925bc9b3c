/*
 * Builds a fake servlet request from dynamic proxies. The request, its session and its servlet
 * context answer only the calls named in their handlers, backed by this instance's public maps and
 * fields, so tests set parameters, attributes and a body directly. The constructor reloads the
 * webapp's form definitions and puts the request in the thread-local table. It then stores a
 * signed-in French user session and registers it with SessionManager. Static helpers open
 * connections from the db resource bundle, run statements, and read query results as strings.
 */
package org.project.trunks.webform;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.SessionManager;

/**
 * Test helper: an HTTP request (java.lang.reflect.Proxy) whose session is signed in and whose
 * webapp root is src/test/resources/webapp, and the H2 database of db.properties.
 */
public class WebTestSupport {

  /** Posted parameters; tests put their values here. */
  public final Map<String, String[]> params = new HashMap<String, String[]>();
  /**
   * Request attributes, read and written through getAttribute and setAttribute on the request
   * proxy.
   */
  public final Map<String, Object> attributes = new HashMap<String, Object>();
  /**
   * Backing store of the session proxy: the constructor puts the user session here under
   * "Session", and the code under test stores its forms and lists here.
   */
  public final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
  /**
   * Returned as the request's content type; it stays null until a test sets it.
   */
  public String contentType;
  /**
   * The input stream reads this field on its first read, so a test may set it after construction,
   * before the request is parsed; the content-length calls report its current length.
   */
  public byte[] body = new byte[0];
  public final HttpServletRequest request;

  public WebTestSupport() throws Exception {
    final String webapp = WebTestSupport.class.getResource("/webapp").getPath();
    final ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { ServletContext.class }, (p, m, a) -> m.getName().equals("getRealPath") ? webapp : null);
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { HttpSession.class }, (p, m, a) -> {
          switch (m.getName()) {
          case "getId": return "TEST-SESSION";
          case "getServletContext": return context;
          case "getAttribute": return sessionAttributes.get(a[0]);
          case "setAttribute": return sessionAttributes.put((String) a[0], a[1]);
          case "removeAttribute": return sessionAttributes.remove(a[0]);
          case "isNew": return false;
          default: return null;
          }
        });
    final ServletInputStream in = new ServletInputStream() {
      ByteArrayInputStream bytes;
      public int read() {
        // The byte stream is built once, from the body at that moment, and never rebuilt; after
        // one full read, later reads return -1.
        if (bytes == null) bytes = new ByteArrayInputStream(body);
        return bytes.read();
      }
      public boolean isFinished() { return false; }
      public boolean isReady() { return true; }
      public void setReadListener(ReadListener l) { }
    };
    request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] { HttpServletRequest.class }, (p, m, a) -> {
          switch (m.getName()) {
          // getParameter gives the first posted value, or null when the name was never set.
          case "getParameter": return params.containsKey(a[0]) ? params.get(a[0])[0] : null;
          case "getParameterValues": return params.get(a[0]);
          case "getParameterNames": return Collections.enumeration(params.keySet());
          case "getAttribute": return attributes.get(a[0]);
          case "setAttribute": return attributes.put((String) a[0], a[1]);
          case "getSession": return session;
          // The method is always POST.
          case "getMethod": return "POST";
          case "getContentType": return contentType;
          case "getContentLength": return body.length;
          case "getContentLengthLong": return (long) body.length;
          case "getInputStream": return in;
          case "getRequestURL": return new StringBuffer("http://localhost/trunks/ListServlet");
          case "getContextPath": return "/trunks";
          // Any other method returns false when its return type is boolean, and null otherwise, so
          // checks such as isUserInRole or isSecure answer false.
          default: return m.getReturnType() == boolean.class ? (Object) false : null;
          }
        });
    // the definitions of this webapp, whatever another test loaded before
    WebFormManager.loadXmlFiles(webapp, true);
    // Stores the request under "request" in the thread-local table, for code that looks it up
    // there.
    ThreadLocalHashtable.getInstance().put("request", request);
    // The user session is for login tester in language FR, which is why GenericUserSessionTest
    // first expects French messages.
    GenericUserSession userSession = new GenericUserSession(request, "tester", "1", "FR");
    sessionAttributes.put("Session", userSession);
    // This runs after the user session is stored in the session attributes, so SessionManager can
    // find it for this request.
    SessionManager.getInstance().addSession(request);
  }

  /**
   * Replaces any earlier values for the name; passing several values makes a multi-valued
   * parameter, as a repeated form field posts.
   */
  public void param(String name, String... values) {
    params.put(name, values);
  }

  /** The href of a page's n-th link (from 0) whose text is text, below the context root, as a browser sends it. */
  public static String link(String page, String text, int n) {
    // Only links whose href starts with /trunks/ and whose whole text equals text are counted;
    // group 1 is the href without that prefix.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("<a href=\"/trunks/([^\"]*)\"[^>]*>"
        + java.util.regex.Pattern.quote(text) + "</a>").matcher(page);
    // The loop finds matches 0 to n, so n = 1 returns the second matching link; with fewer
    // matches, the test fails.
    for (int i = 0; i <= n; i++) {
      if (!m.find()) throw new AssertionError("no link " + text + " (" + n + ")");
    }
    // Pages escape & as &amp; in hrefs, and undoing that gives the query string a browser would
    // send.
    return m.group(1).replace("&amp;", "&");
  }

  /** A connection to the database of the db bundle, as the application gets it. */
  public static Connection connect() throws Exception {
    ResourceBundle db = ResourceBundle.getBundle("db");
    // Loads the JDBC driver class named in the bundle so that DriverManager can find it.
    Class.forName(db.getString("DRIVER_CLASS"));
    return DriverManager.getConnection(db.getString("CONNECT_STRING"), db.getString("USER"), db.getString("PASSWORD"));
  }

  /** Runs the statements on a fresh connection (auto-commit). */
  public static void execute(String... sql) throws Exception {
    try (Connection conn = connect(); Statement st = conn.createStatement()) {
      // The statements run in order; the first one that fails throws, and the rest are skipped.
      for (String s : sql) st.execute(s);
    }
  }

  /** The rows of a query, each as its columns' text joined by "|". */
  public static List<String> rows(String sql) throws Exception {
    List<String> rows = new ArrayList<String>();
    try (Connection conn = connect(); Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
      while (rs.next()) {
        StringBuilder sb = new StringBuilder();
        // JDBC columns start at 1, and a NULL column prints as null: a row 1, fig, NULL becomes
        // 1|fig|null.
        for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) sb.append(i > 1 ? "|" : "").append(rs.getString(i));
        rows.add(sb.toString());
      }
    }
    return rows;
  }
}
