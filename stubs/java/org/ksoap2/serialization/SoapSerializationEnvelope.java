// Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope (ksoap2 is not on Maven
// Central): writes a SOAP 1.1 request envelope and reads the reply into SoapObject/SoapPrimitive.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope {

	public static final int VER11 = 110;

	static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Never read here, so it has no effect; ksoap2 uses it to change how request elements are
	 * written.
	 */
	public boolean dotNet;

	/**
	 * Stored but unused: write always emits the SOAP 1.1 envelope namespace, whereas ksoap2 picks
	 * that namespace from this version.
	 */
	int version;

	Object bodyOut;

	Object bodyIn;

	private int prefixes;

	public SoapSerializationEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The reply: null, one child of the response element, or a List of them. */
	public Object getResponse() throws SoapFault {
		// Any body other than a fault or a SoapObject gives null here, where ksoap2 would fail
		// casting it; several properties come back as an ArrayList rather than ksoap2's Vector.
		if (bodyIn instanceof SoapFault)
			throw (SoapFault) bodyIn;
		if (!(bodyIn instanceof SoapObject))
			return null;
		SoapObject response = (SoapObject) bodyIn;
		int count = response.getPropertyCount();
		if (count == 0)
			return null;
		if (count == 1)
			return response.getProperty(0);
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < count; i++)
			list.add(response.getProperty(i));
		return list;
	}

	/** The request as SOAP 1.1 envelope text. */
	public String write() {
		prefixes = 0;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI).append("\"><soapenv:Body>");
		if (bodyOut instanceof SoapObject) {
			SoapObject so = (SoapObject) bodyOut;
			writeElement(sb, so.getName(), so.getNamespace(), so);
		}
		sb.append("</soapenv:Body></soapenv:Envelope>");
		return sb.toString();
	}

	private void writeElement(StringBuilder sb, String name, String namespace, Object value) {
		String tag = name;
		sb.append('<');
		if (namespace != null && namespace.length() > 0) {
			tag = "n" + (prefixes++) + ":" + name;
			sb.append(tag).append(" xmlns:").append(tag, 0, tag.indexOf(':')).append("=\"").append(escape(namespace)).append('"');
		} else {
			sb.append(tag);
		}
		if (value == null) {
			sb.append(" xsi:nil=\"true\"/>");
			return;
		}
		sb.append('>');
		if (value instanceof SoapObject) {
			for (PropertyInfo pi : ((SoapObject) value).properties) {
				String ns = pi.namespace;
				if (ns == null && pi.value instanceof SoapObject)
					ns = ((SoapObject) pi.value).getNamespace();
				writeElement(sb, pi.name, ns, pi.value);
			}
		} else {
			sb.append(escape(value.toString()));
		}
		sb.append("</").append(tag).append('>');
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Reads a reply envelope: a Fault, or the first element of the Body as a SoapObject. */
	public void parse(InputStream in) throws IOException {
		Element root;
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("Unreadable SOAP reply: " + e.getMessage(), e);
		}
		Element body = firstChild(root, "Body");
		Element first = body == null ? null : firstChild(body, null);
		if (first == null)
			throw new IOException("SOAP reply without Body content");
		if ("Fault".equals(localName(first)) && ENV.equals(first.getNamespaceURI())) {
			Element code = firstChild(first, "faultcode");
			Element string = firstChild(first, "faultstring");
			bodyIn = new SoapFault(code == null ? null : code.getTextContent().trim(),
					string == null ? null : string.getTextContent());
		} else {
			bodyIn = read(first);
		}
	}

	private Object read(Element e) {
		if ("true".equals(e.getAttributeNS(XSI, "nil")))
			return null;
		if (firstChild(e, null) == null)
			return new SoapPrimitive(e.getNamespaceURI(), localName(e), e.getTextContent());
		SoapObject so = new SoapObject(e.getNamespaceURI(), localName(e));
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				so.addProperty(localName((Element) n), read((Element) n));
		return so;
	}

	private static String localName(Element e) {
		return e.getLocalName() != null ? e.getLocalName() : e.getNodeName();
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (localName == null || localName.equals(localName((Element) n))))
				return (Element) n;
		return null;
	}
}
