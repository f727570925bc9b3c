/*
 * Stand-in for the app's SOAP server (services WSProject and WSWebForm), which is not in the tree.
 * One servlet mapped at /services/*: it reads the SOAP 1.1 request, dispatches on the operation
 * the app calls and answers from the database, as the app's ksoap client parses the answer.
 */
package org.project.trunks.standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.codec.binary.Base64;
import org.project.trunks.connection.DBManager;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldDB;
import org.project.trunks.data.FieldType;
import org.project.trunks.mobile.SimpleCompleteForm;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleForm;
import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.SoapObjectSerializable;
import org.project.trunks.user.GenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.TRowState;
import org.project.trunks.webform.WebFormManager;
import org.project.trunks.webform.action.CompleteFormServlet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WebServiceStandIn extends HttpServlet {

	static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String XSI_NS = "http://www.w3.org/2001/XMLSchema-instance";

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
		if (service.equals("WSWebForm") || op.equals("loadREF_zippedAndBase64encodedList")) {
			try {
				signIn(request, text(in, "login"), in);
				return webForm(op, in, request);
			} finally {
				request.getSession().invalidate();
			}
		}
		throw new Fault("Unknown operation " + service + "." + op);
	}

	// ---------------------------------------------------------------- WSProject

	static final String[] USER_COLUMNS = { "PWD", "FIRSTNAME", "LASTNAME", "EMAIL", "TEL", "ADDRESS", "CP", "CITY", "CODLAN" };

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

	/** register (id null) or saveUser of the user with this id and login: answers the user's id. */
	String saveUser(String id, Element in) throws Exception {
		String login = text(in, "login");
		if (login.trim().isEmpty() || text(in, "pwd").isEmpty())
			throw new Fault("Login and password are mandatory");
		Object[] values = new Object[USER_COLUMNS.length + 2];
		for (int k = 0; k < USER_COLUMNS.length; k++)
			values[k] = text(in, USER_COLUMNS[k].toLowerCase());
		values[USER_COLUMNS.length] = login;
		try (Connection conn = new DBManager().getConnection()) {
			if (id == null) {
				if (!select(conn, "SELECT ID_USER FROM USERS WHERE LOGIN = ?", login).isEmpty())
					throw new Fault("The login '" + login + "' is already used");
				id = select(conn, "SELECT SEQ_USERS.NEXTVAL AS ID FROM DUAL").get(0).get("ID");
				values[USER_COLUMNS.length + 1] = id;
				update(conn, "INSERT INTO USERS (" + String.join(", ", USER_COLUMNS) + ", LOGIN, ID_USER, PROFILE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 'USER')", values);
			} else {
				values[USER_COLUMNS.length + 1] = id;
				if (update(conn, "UPDATE USERS SET " + String.join(" = ?, ", USER_COLUMNS) + " = ? WHERE LOGIN = ? AND ID_USER = ?", values) == 0)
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

	// ---------------------------------------------------------------- WSWebForm: handed to the framework

	/** A framework session for this call, its custom parameters (#CITY#, …, *_HASH) taken from the request's params. */
	void signIn(HttpServletRequest request, String login, Element in) throws Exception {
		List<Map<String, String>> users = select("SELECT * FROM USERS WHERE LOGIN = ?", login);
		Map<String, String> user = users.isEmpty() ? new LinkedHashMap<String, String>() : users.get(0);
		GenericUserSession userSession = new GenericUserSession(request, login, user.get("ID_USER"), user.containsKey("CODLAN") ? user.get("CODLAN") : "EN");
		userSession.setProfile(user.get("PROFILE"));
		Element params = firstChild(in, "params");
		if (params != null)
			for (SimpleField f : read(params, SimpleRow.class).getListFields())
				userSession.getHsCustomParams().put(f.getId(), f.getValue() == null ? "" : f.getValue());
		request.getSession().setAttribute("Session", userSession);
		SessionManager.getInstance().addSession(request);
	}

	List<String> webForm(String op, Element in, HttpServletRequest request) throws Exception {
		GenericUserSession userSession = SessionManager.getInstance().getSession(request);
		switch (op) {
		case "checkConnection":
			return one("OK " + select("SELECT COUNT(*) AS N FROM ARTICLE").get(0).get("N"));
		case "loadREF_zippedAndBase64encodedList": // WSProject: the reference data, as C_REF
		case "loadCompleteForm_zippedAndBase64encodedList": {
			CompleteForm completeForm = CompleteFormServlet.loadCompleteForm(op.startsWith("loadREF") ? "C_REF" : text(in, "idCForm"), request);
			SimpleRow params = firstChild(in, "params") == null ? null : read(firstChild(in, "params"), SimpleRow.class);
			return one(zip(new ArrayList<SimpleList>(new SimpleCompleteForm(completeForm, params).getVWebForm())));
		}
		case "mergeData": {
			List<Map<String, String>> users = select("SELECT PWD FROM USERS WHERE LOGIN = ?", text(in, "login"));
			if (users.isEmpty() || !users.get(0).get("PWD").equals(text(in, "pwd")))
				throw new Fault("Invalid login or password");
			SimpleList simpleList = read(firstChild(in, "simpleList"), SimpleList.class);
			StandardList list = WebFormManager.getList(simpleList.getId(), true, request);
			simpleList.simpleListToList(list, null);
			new WebFormDBManager().mergeData(list, userSession, null);
			return one(String.valueOf(list.getTTable().getVRow().size()));
		}
		case "getList_zippedAndBase64encoded": {
			StandardList list = WebFormManager.getList(text(in, "id_list"), false, request);
			search(list, userSession);
			list.loadFromDB();
			return one(zip(new SimpleList(list)));
		}
		case "getDetail": {
			StandardList list = WebFormManager.getList(text(in, "id_list"), false, request);
			List<FieldDB> filter = new ArrayList<FieldDB>();
			filter.add(new FieldDB(text(in, "fk_fieldId"), text(in, "fk_fieldId"), text(in, "fk_value")));
			list.filterForFields(filter);
			return one(write(new SimpleList(list)));
		}
		case "saveList": {
			SimpleList simpleList = read(firstChild(in, "simpleList"), SimpleList.class);
			StandardList list = WebFormManager.getList(text(in, "id_list"), true, request);
			simpleList.simpleListToList(list, TRowState.MODIFIED);
			new WebFormDBManager().saveValuesOfTable(list);
			return one(String.valueOf(simpleList.getRows().size()));
		}
		case "insertRow":
		case "deleteRow": {
			StandardList list = WebFormManager.getList(text(in, "id_list"), true, request);
			TRow row = list.getTTable().duplicateBaseRow();
			read(firstChild(in, "simpleRow"), SimpleRow.class).setRowValues(row);
			WebFormDBManager dbm = new WebFormDBManager();
			try (Connection conn = dbm.getConnection()) {
				int n = op.equals("insertRow") ? dbm.insertRow(list, row, conn) : dbm.deleteRow(list, row, conn);
				conn.commit();
				return one(String.valueOf(n));
			}
		}
		case "getForm":
		case "getNewForm": {
			Form form = WebFormManager.getForm(text(in, "id_form"), request);
			if (op.equals("getForm"))
				form.loadFromDB(new String[] { text(in, "pk") });
			else
				form.loadForNewRow();
			return one(write(new SimpleForm(form)));
		}
		case "saveForm": {
			SimpleForm simpleForm = read(firstChild(in, "form"), SimpleForm.class);
			Form form = WebFormManager.getForm(simpleForm.getId(), request);
			WebFormDBManager dbm = new WebFormDBManager();
			try (Connection conn = dbm.getConnection()) {
				if (Boolean.parseBoolean(text(in, "isNew"))) {
					form.loadForNewRow();
					simpleForm.setFormValues(form);
					dbm.insertRow(form, form.getTRow(), conn);
				} else {
					String pk = simpleForm.getRow().getFieldValue(form.getBaseRow().getPkFields().isEmpty() ? ""
							: ((org.project.trunks.data.Field) form.getBaseRow().getPkFields().get(0)).getID());
					form.loadFromDB(new String[] { pk });
					simpleForm.getRow().setFormValues(form);
					dbm.saveForm(form, conn);
				}
				conn.commit();
			}
			return one(write(new SimpleForm(form)));
		}
		}
		throw new Fault("Unknown operation WSWebForm." + op);
	}

	/**
	 * ListItemsActivity's search: the rows whose SEARCH_LIST_EXPRESSION_CONCAT (its parts, field IDs and
	 * literals, split by SEARCH_EXPRESSION_SEPARATOR) contains SEARCH_KEYWORD, ignoring case, through the
	 * list's search clause (as StandardList.filterForFields); all rows while the keyword is empty.
	 */
	static void search(StandardList list, GenericUserSession userSession) {
		Map<?, ?> params = userSession.getHsCustomParams();
		String keyword = (String) params.get("SEARCH_KEYWORD");
		String expression = (String) params.get("SEARCH_LIST_EXPRESSION_CONCAT");
		if (keyword == null || keyword.isEmpty() || expression == null || expression.isEmpty())
			return;
		WebFormDBManager dbm = new WebFormDBManager();
		String[] parts = expression.split(Pattern.quote((String) params.get("SEARCH_EXPRESSION_SEPARATOR")));
		list.setSearchFieldWhereClause(" AND INSTR(" + list.getUpperExpression(dbm.concat(parts), dbm) + ", "
				+ list.getUpperExpression("?", dbm) + ") > 0");
		Field value = new Field();
		value.setType(FieldType.VARCHAR);
		value.setValue(keyword);
		list.setVSearchFieldParam(new ArrayList<Field>(Arrays.asList(value)));
	}

	/** Base64 of GZIP of the Java serialisation, as SoapWS.invokeMethodForObject decodes it. */
	static String zip(Serializable o) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ObjectOutputStream oos = new ObjectOutputStream(new GZIPOutputStream(bos))) {
			oos.writeObject(o);
		}
		return Base64.encodeBase64String(bos.toByteArray());
	}

	/** Reads a payload element written by SoapObjectSerializable.toSoapObject back into its class. */
	static <T> T read(Element e, Class<T> cls) throws Exception {
		T o = cls.getDeclaredConstructor().newInstance();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element))
				continue;
			Element c = (Element) n;
			java.lang.reflect.Field f = null;
			for (Class<?> k = cls; f == null && k != null; k = k.getSuperclass())
				try {
					f = k.getDeclaredField(c.getLocalName());
				} catch (NoSuchFieldException ignore) {
				}
			if (f == null || Modifier.isStatic(f.getModifiers()) || "true".equals(c.getAttributeNS(XSI_NS, "nil")))
				continue;
			f.setAccessible(true);
			Class<?> t = f.getType();
			if (List.class.isAssignableFrom(t)) {
				if (f.get(o) == null)
					f.set(o, new ArrayList<Object>());
				((List<Object>) f.get(o)).add(read(c, (Class<?>) ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0]));
			} else if (SoapObjectSerializable.class.isAssignableFrom(t))
				f.set(o, read(c, t));
			else if (t == int.class)
				f.setInt(o, Integer.parseInt(c.getTextContent().trim()));
			else if (t == boolean.class)
				f.setBoolean(o, Boolean.parseBoolean(c.getTextContent().trim()));
			else if (t == String.class)
				f.set(o, c.getTextContent());
		}
		return o;
	}

	/** A payload object's content element by element, as SoapObjectSerializable.toSoapObject writes it. */
	static String write(Object o) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Class<?> k = o.getClass(); k != null; k = k.getSuperclass())
			for (java.lang.reflect.Field f : k.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()))
					continue;
				f.setAccessible(true);
				Object v = f.get(o);
				if (v instanceof List) {
					for (Object item : (List<?>) v)
						if (item instanceof SoapObjectSerializable)
							sb.append(leaf(f.getName(), item));
				} else if (v instanceof SoapObjectSerializable)
					sb.append(leaf(f.getName(), v));
				else if (v != null && !(v instanceof Object[]) && !(v instanceof Map))
					sb.append(leaf(f.getName(), v.toString()));
			}
		return sb.toString();
	}

	// ---------------------------------------------------------------- helpers

	static List<String> one(String escapedContent) {
		List<String> l = new ArrayList<String>();
		l.add(escapedContent);
		return l;
	}

	/** An element holding the text value, or the content of the payload object. */
	static String leaf(String name, Object value) throws Exception {
		return "<" + name + ">" + (value instanceof SoapObjectSerializable ? write(value) : escape(value == null ? "" : value.toString())) + "</" + name + ">";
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
