package org.project.trunks.xml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.apache.xpath.XPathAPI;
import org.project.trunks.utilities.StringUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * DOM, XPath and serialization helpers. The parsers built here turn off external general and
 * parameter entities.
 */
public class XMLUtilities 
{
	private static Log log = LogFactory.getLog(XMLUtilities.class);
//------------------------------------------------------------------------------------------------------------------------------
  /**
   * Returns a new DocumentBuilder
   * @exception ParserConfigurationException if the builder can't be created
   */
  protected static DocumentBuilder getDocumentBuilder() throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // don't resolve external entities
    try { factory.setFeature("http://xml.org/sax/features/external-general-entities", false); } catch (ParserConfigurationException ignore) {}
    try { factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); } catch (ParserConfigurationException ignore) {}
    return (factory.newDocumentBuilder());
  }
//------------------------------------------------------------------------------------------------------------------------------
  /**
   * Returns a document representation of the parameter file
   * @param xmlFile a File reference containing an xml document
   * @exception Exception if any error occured
   */
  public static Document getXmlFileDocument(File xmlFile) throws Exception
  {
    Document document = getDocumentBuilder().parse(xmlFile);

    return (document);
  }

  /**
   * Returns a document representation of the parameter input source
   * @param is an InputSource containing an xml document
   * @exception Exception if any error occured
   */
  public static Document getXmlFileDocument(InputSource is) throws Exception
  {
    Document document = getDocumentBuilder().parse(is);

    return (document);
  }

  /**
   * Returns a document representation of the parameter stream
   * @param iStream an InputStream containing an xml document
   * @exception Exception if any error occured
   */
  public static Document getXmlFileDocument(InputStream iStream) throws Exception
  {
    Document document = getDocumentBuilder().parse(iStream);

    return (document);
  }

  /**
   * Returns a document representation of the parameter string
   * @param xmlString a String reference containing an xml document
   * @exception Exception if any error occured
   */
  public static Document getXmlFileDocument(String xmlString) throws Exception
  {
    // The string is read as characters, so its text does not depend on the platform charset or
    // on the encoding named in the prolog.
    Document document = getDocumentBuilder().parse(new InputSource(new StringReader(xmlString)));

    return (document);
  }

  /**
   * Saves into a xml file a document
   * @param doc a Document to save
   * @param outputFilename a String referencing the path where to save the file
   * @exception Exception if any error occured
   */
  public static void saveXmlFileDocument(Document doc, String outputFilename) throws Exception
  {
    FileOutputStream fos = new FileOutputStream(new File(outputFilename));
    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer t = tf.newTransformer();
    // The writer's charset must equal the declared output encoding, otherwise the bytes would not
    // match the XML declaration.
    t.setOutputProperty(OutputKeys.ENCODING, "iso-8859-1");
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.setOutputProperty(OutputKeys.METHOD, "xml");
    t.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
    OutputStreamWriter writer = new OutputStreamWriter(fos, "iso-8859-1");
    try
    {
      t.transform(new DOMSource(doc), new StreamResult(writer));
    }
    finally
    {
      // Closing the writer also closes fos. If the transformer cannot be created, fos is opened
      // before the try and stays open.
      writer.close();
    }
  }
  
	public static String xmlToString(Document document) throws Exception
	{
	  try
	  {
		// Only the root element of the document is serialized.
		Source source = new DOMSource(document.getDocumentElement());

		StringWriter stringWriter = new StringWriter();
		Result result = new StreamResult(stringWriter);

		Properties proprietes = new Properties();
		proprietes.put(OutputKeys.METHOD, "xml");
		proprietes.put(OutputKeys.ENCODING, "ISO-8859-1");
		proprietes.put(OutputKeys.INDENT, "yes");

		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperties(proprietes);

		transformer.transform(source, result);

		return stringWriter.getBuffer().toString();
	  }
	  catch (Exception e)
	  {
	  	// Only the message is kept; the cause and its stack trace are dropped.
	  	throw new Exception("XmlUtilities.xmlToString - EXCEPTION : '" + e.getMessage() + "'");
	  }
	}

  /**
   * Get the Value of the first node having the specified name
   * @param document a Document representation of a xml file
   * @param nodeName the name looked for
   * @return the value of the node having the specified name, or an empty string if there is none
   */
  public static String getNodeValue(Document document, String nodeName) throws Exception
  {
  	String s = null;
	// The lookup is repeated, and only the first child node is read. For mixed or split content
	// this is just the first text piece, and an element whose first child is an element gives "".
	if (document.getElementsByTagName (nodeName).item(0) != null)
	{
	  Node node = document.getElementsByTagName (nodeName).item(0).getFirstChild();
	  if (node != null)
		s = node.getNodeValue ();
	}
    if (s == null)
		s = "";
    return (s);
  }

  public static String getNodeValue(Node node)
  {
	  String s = null;
	  // The cast throws ClassCastException for a node that is not an element.
	  Element elm = (Element) node;
	  if (elm != null && elm.getFirstChild() != null)
		  s = (elm.getFirstChild()).getNodeValue();
	  return s;
  }
  
	public static String getChildNodeValue(Node node, String childName) throws Exception
	{
	  String s = null;
	  if (node != null)
	  {
	  	Node childNode = XPathAPI.selectSingleNode(node, childName);
	  	if (childNode != null)
			s = (XPathAPI.eval(childNode, "string()")).str();
	  }
	  // Returns an empty string rather than null when nothing matches.
	  return (StringUtilities.getNString(s));
	}

	public static String getChildAttributeValue(Document doc, String elmName, String attrName)
	{
	  String s = null;
		try
		{
		    // XPath is relative to the document's first child, normally the root element. XPath
		    // errors are swallowed and give null.
		    Node node = XPathAPI.selectSingleNode(doc.getFirstChild(), elmName);
		    Element elm = (Element) node;
		    if (elm != null && elm.hasAttribute(attrName))
				s = elm.getAttribute(attrName);
		}
		catch (Exception e)
		{
		}
	  return s;
	}

	public static String getChildAttributeValue(Element element, String childElementName, String attrName)
	{
	  String s = null;
		try
		{
		    Node node = XPathAPI.selectSingleNode(element, childElementName);
		    Element elm = (Element) node;
		    if (elm != null && elm.hasAttribute(attrName))
				s = elm.getAttribute(attrName);
		}
		catch (Exception e)
		{
		}
	  return s;
	}

	public static String getAttributeValue(Element elm, String name)
	{
		String s = null;
		if (elm != null && elm.hasAttribute(name))
			s = elm.getAttribute(name);
	  return s;
	}
	
  /**
   * Get the Value of the child node having the specified 'name'
   * @param doc a Document representation of a xml file
   * @param name the name looked for
   * @exception Exception if the XPath evaluation fails
   * @return the value of the child node having the specified name, or null if there is none
   */
	public static String getChildValue(Document doc, String name) throws Exception
	{
	  Node node = XPathAPI.selectSingleNode(doc.getFirstChild(), name);
	  return (node != null) ? XMLUtilities.getNodeValue(node) : null;
	}

  /**
   * Get a list of Value of the child nodes having the specified 'name'
   * @param doc a Document representation of a xml file
   * @param name the name looked for
   * @exception Exception if the XPath evaluation fails
   * @return a list of Value of the child nodes having the specified name
   */
  public static List getChildValues(Document doc, String name) throws Exception
  {
    List v  = new ArrayList();
    NodeList nodeList = XPathAPI.selectNodeList (doc.getFirstChild(), name);

    for (int i = 0; i < nodeList.getLength(); i++)
    {
	  Node node = nodeList.item(i);
      Element elm = (Element) node;
      // An element without children gives ""; a non-element match throws ClassCastException.
      if (elm.getFirstChild() == null)
			v.add("");
      else
      		v.add((elm.getFirstChild ()).getNodeValue ());
    }

    return (v);
  }

  /**
  * returns an Element corresponding to a unique child of the given nodeParent
  * identified by its name (elmName). Return null if childName not found
  */
  public static Element getChild(Node nodeParent, String elmName)
  {
	  Element element = null;
	  try
	  {
			Node node = XPathAPI.selectSingleNode(nodeParent, elmName);
			element = (Element) node;
	  }
	  catch (Exception e)
	  {
	  	log.error("XMLUtilities.getChild - EXCEPTION : '" + e.getMessage() + "'");
	  }
	  return element;
  }

	/**
	 * get the subNodes of nodeParent matching the xpath expression elmName
	 * @param nodeParent the node the expression is applied to
	 * @param elmName the xpath expression
	 * @return the list of matching elements, empty if none or on error
	 */
	public static List getChildren(Node nodeParent, String elmName)
	{
		List v = new ArrayList();
		
		try
		{
			NodeList nodeList = XPathAPI.selectNodeList(nodeParent, elmName);
			// Returns an empty list, never null, on no match or on error.
			if (nodeList != null)
			{
				for (int i=0; i < nodeList.getLength(); i++)
				{
					// An XPath that selects attributes or text makes this cast fail; the exception
					// is logged and the elements collected so far are returned.
					Element elm = (Element) nodeList.item(i);
					v.add(elm);
				}
			}
			else
			{
				if (nodeParent == null)
					log.debug("XMLUtilities.getChildren - no child '" + elmName + "' for parent null");
				else
					log.debug("XMLUtilities.getChildren - no child '" + elmName + "' for parent '" + nodeParent.getNodeName() + "'");					
			}
		}
		catch (Exception e)
		{
			log.error("XMLUtilities.getChildren '" + elmName + "' - EXCEPTION : '" + e.getMessage() + "'"); 
		}
		return v;
	}

  public static String getSerializedXmlFragment(Document doc, String xpathExpression) throws Exception
  {
    String serialized = "";
	// If nothing matches, node is null and serialization of it fails with an exception.
	Node node = XPathAPI.selectSingleNode(doc.getDocumentElement(), xpathExpression);
	serialized = getSerializedXmlFragment(node);
    return serialized;
  }

  public static String getSerializedXmlFragment(Node node) throws Exception
  {
    try
    {
      XMLSerializer serializer = new XMLSerializer();
      OutputFormat of = new OutputFormat();
      of.setPreserveSpace(true);
      of.setStandalone(true);
      serializer.setOutputFormat(of);
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      serializer.setOutputByteStream(bos);
      serializer.serialize((Element) node);
      serializer.endDocument();
      // The bytes are decoded with the serializer's output encoding, and the serializer output
      // starts with an XML declaration that is stripped here.
      return removeXmlHeader(new String(bos.toByteArray(), of.getEncoding()));
    }
    catch (Exception e1)
    {
      log.error("XMLUtilities.getSerializedXmlFragment - EXCEPTION : '" + e1.getMessage() + "'");
      throw new Exception("XMLUtilities.getSerializedXmlFragment - EXCEPTION : '" + e1.getMessage() + "'");
    }
  }
  
  public static String removeXmlHeader(String s) throws Exception
  {
    // Without "?>", pos is -1 and substring(1) cuts off the first character.
    int pos = s.indexOf("?>");
    String s1 = s.substring(pos + 2);
    // Only leading newlines are removed, so a carriage return left from a CRLF line end remains.
    s1 = StringUtilities.ltrim(s1,'\n');
    return s1;
  }
//------------------------------------------------------------------------------------------------------------------------------
}
