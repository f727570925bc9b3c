/*
 * Stand-in for the app's SOAP server (services WSProject and WSWebForm), which is not in the tree.
 * One servlet mapped at /services/*: it reads the SOAP 1.1 request, dispatches on the operation
 * the app calls and answers from the database, as the app's ksoap client parses the answer.
 */
package org.project.trunks.standin;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.project.trunks.connection.DBManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn extends HttpServlet {

	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	/** A refusal, answered as a SOAP Fault. */
	static class Fault extends Exception {
		Fault(String message) {
			super(message);
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String ns = "";
		String op = "";
		StringBuilder body = new StringBuilder();
		int status = 200;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			Document doc = dbf.newDocumentBuilder().parse(request.getInputStream());
			Element opElement = firstChild(firstChild(doc.getDocumentElement(), "Body"), null);
			if (opElement == null)
				throw new Fault("Empty SOAP body");
			op = opElement.getLocalName();
			ns = opElement.getNamespaceURI() == null ? "" : opElement.getNamespaceURI();
			String service = request.getPathInfo() == null ? "" : request.getPathInfo().substring(1);
			List<String> returns = dispatch(service, op, opElement, request);
			for (String r : returns)
				body.append("<return>").append(r).append("</return>");
			body.insert(0, "<ns:" + op + "Response xmlns:ns=\"" + escape(ns) + "\">").append("</ns:" + op + "Response>");
		} catch (Throwable e) {
			log("WebServiceStandIn." + op, e);
			status = 500;
			body.setLength(0);
			body.append("<soapenv:Fault><faultcode>soapenv:").append(e instanceof Fault ? "Client" : "Server")
					.append("</faultcode><faultstring>").append(escape(String.valueOf(e.getMessage())))
					.append("</faultstring></soapenv:Fault>");
		}
		response.setStatus(status);
		response.setContentType("text/xml; charset=utf-8");
		response.getWriter().write("<?xml version=\"1.0\" encoding=\"utf-8\"?><soapenv:Envelope xmlns:soapenv=\"" + SOAP_NS
				+ "\"><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>");
	}

	/** Each returned string is the (escaped) content of one return element. */
	List<String> dispatch(String service, String op, Element in, HttpServletRequest request) throws Exception {
		if (service.equals("WSProject")) {
			switch (op) {
			case "checkLogin":
				return checkLogin(text(in, "login"), text(in, "pwd"));
			case "register":
				return one(escape(saveUser(null, in)));
			case "saveUser":
				return one(escape(saveUser(text(in, "id"), in)));
			case "getListExtraPhotos":
				return getListExtraPhotos(text(in, "id_item"), request);
			case "checkUpdate":
				return one(checkUpdate(text(in, "versionCode"), request));
			case "test1":
				return one(test1(text(in, "login")));
			}
		}
		throw new Fault("Unknown operation " + service + "." + op);
	}

	// ---------------------------------------------------------------- WSProject

	static final String[] USER_COLUMNS = { "LOGIN", "PWD", "FIRSTNAME", "LASTNAME", "EMAIL", "TEL", "ADDRESS", "CP", "CITY", "CODLAN" };

	List<String> checkLogin(String login, String pwd) throws Exception {
		List<Map<String, String>> users = select("SELECT * FROM USERS WHERE LOGIN = ?", login);
		if (users.isEmpty() || !users.get(0).get("PWD").equals(pwd))
			throw new Fault("Invalid login or password");
		Map<String, String> u = users.get(0);
		String[][] leaves = { { "ID_User", "ID_USER" }, { "firstName", "FIRSTNAME" }, { "lastName", "LASTNAME" }, { "EMAIL", "EMAIL" }, { "TEL", "TEL" },
				{ "ADDRESS", "ADDRESS" }, { "CP", "CP" }, { "CITY", "CITY" }, { "profile", "PROFILE" } };
		StringBuilder sb = new StringBuilder();
		for (String[] leaf : leaves)
			sb.append(leaf(leaf[0], u.get(leaf[1])));
		return one(sb.append("<msgerr/>").toString());
	}

	/** register (id null) or saveUser: answers the user's id. */
	String saveUser(String id, Element in) throws Exception {
		String login = text(in, "login");
		if (login.trim().isEmpty() || text(in, "pwd").isEmpty())
			throw new Fault("Login and password are mandatory");
		Object[] values = new Object[USER_COLUMNS.length + 1];
		for (int k = 0; k < USER_COLUMNS.length; k++)
			values[k] = text(in, USER_COLUMNS[k].toLowerCase());
		try (Connection conn = new DBManager().getConnection()) {
			if (id == null) {
				if (!select(conn, "SELECT ID_USER FROM USERS WHERE LOGIN = ?", login).isEmpty())
					throw new Fault("The login '" + login + "' is already used");
				id = select(conn, "SELECT COALESCE(MAX(ID_USER), 0) + 1 AS ID FROM USERS").get(0).get("ID");
				values[USER_COLUMNS.length] = id;
				update(conn, "INSERT INTO USERS (" + String.join(", ", USER_COLUMNS) + ", PROFILE, ID_USER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'USER', ?)", values);
			} else {
				values[USER_COLUMNS.length] = id;
				if (update(conn, "UPDATE USERS SET " + String.join(" = ?, ", USER_COLUMNS) + " = ? WHERE ID_USER = ?", values) == 0)
					throw new Fault("Unknown user " + login);
			}
			conn.commit();
		}
		return id;
	}

	/** Files of the article's photo folder _site/<ID_ART>/, less the article's main photo. */
	List<String> getListExtraPhotos(String idArt, HttpServletRequest request) throws Exception {
		List<Map<String, String>> art = select("SELECT PHOTO FROM ARTICLE WHERE ID_ART = ?", idArt);
		if (art.isEmpty())
			throw new Fault("Unknown article " + idArt);
		String[] files = new File(request.getServletContext().getRealPath("_site/" + idArt)).list();
		List<String> names = new ArrayList<String>();
		if (files != null) {
			Arrays.sort(files);
			for (String f : files)
				if (!art.get(0).get("PHOTO").endsWith("/" + f))
					names.add(escape(f));
		}
		return names;
	}

	/** The newest version folder under update/ above the app's versionCode; COMING_SOON while it is still empty. */
	String checkUpdate(String versionCode, HttpServletRequest request) {
		File[] dirs = new File(request.getServletContext().getRealPath("update")).listFiles(File::isDirectory);
		File newest = null;
		int current = Integer.parseInt(versionCode.trim());
		for (File d : dirs == null ? new File[0] : dirs) {
			if (d.getName().matches("\\d+") && Integer.parseInt(d.getName()) > current
					&& (newest == null || Integer.parseInt(d.getName()) > Integer.parseInt(newest.getName())))
				newest = d;
		}
		if (newest == null)
			return "NO_UPDATE";
		String[] content = newest.list();
		return content == null || content.length == 0 ? "COMING_SOON" : newest.getName();
	}

	String test1(String login) throws Exception {
		List<Map<String, String>> users = select("SELECT FIRSTNAME, LASTNAME FROM USERS WHERE LOGIN = ?", login);
		return escape(users.isEmpty() ? "WSProject: unknown login '" + login + "'"
				: "WSProject: hello " + users.get(0).get("FIRSTNAME") + " " + users.get(0).get("LASTNAME"));
	}

	// ---------------------------------------------------------------- helpers

	static List<String> one(String escapedContent) {
		List<String> l = new ArrayList<String>();
		l.add(escapedContent);
		return l;
	}

	static String leaf(String name, String value) {
		return "<" + name + ">" + escape(value == null ? "" : value) + "</" + name + ">";
	}

	static Element firstChild(Element parent, String localName) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName())))
				return (Element) n;
		return null;
	}

	/** Text of the named child, whatever its namespace; "" when absent or nil. */
	static String text(Element parent, String localName) {
		Element e = firstChild(parent, localName);
		return e == null ? "" : e.getTextContent();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static List<Map<String, String>> select(String sql, Object... params) throws Exception {
		try (Connection conn = new DBManager().getConnection()) {
			return select(conn, sql, params);
		}
	}

	/** Rows as column name (upper case) to value, null read as "". */
	static List<Map<String, String>> select(Connection conn, String sql, Object... params) throws Exception {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int k = 0; k < params.length; k++)
				ps.setObject(k + 1, params[k]);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, String> row = new LinkedHashMap<String, String>();
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
						Object v = rs.getObject(c);
						row.put(rs.getMetaData().getColumnLabel(c).toUpperCase(),
								v == null ? "" : v instanceof java.math.BigDecimal ? ((java.math.BigDecimal) v).toPlainString() : v.toString());
					}
					rows.add(row);
				}
			}
		}
		return rows;
	}

	static int update(Connection conn, String sql, Object... params) throws Exception {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int k = 0; k < params.length; k++)
				ps.setObject(k + 1, params[k]);
			return ps.executeUpdate();
		}
	}
}
