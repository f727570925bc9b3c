package org.project.trunks.xml;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that collects every element of a document as an XmlElement and builds XmlObject
 * trees for one main tag. One instance keeps state across callbacks, so it is not meant to be
 * reused for a second parse or shared between threads.
 */
public class ParseXmlFile extends DefaultHandler
{
	private String tagName;
	private String text;
	
	private List vXmlObject;
	private String requestedId;
	private List list = new ArrayList();
	private XmlElement current = null;
	private XmlObject aBean = null;
	private List vBean = null;
	private XmlObject currentBean = null;
	private XmlObject aChild = null;
	private XmlObject foundObject = null;
	private int currentLevel = 0;
	/**
	 * Nesting depth of the main tag. Only the outermost occurrence (count 1) starts a new bean;
	 * nested elements with the same name become children.
	 */
	private int cptMainElement = 0;

	private LabelValueBean[] criteres = new LabelValueBean[0];
	
	private static Log log = LogFactory.getLog(ParseXmlFile.class);

	/**
	 * Message of the SAXException thrown to stop parsing once the requested object is complete;
	 * parse(InputSource, String, String) recognises it by this text.
	 */
	private static String OBJECT_FOUND = "OBJECT_FOUND";
	
	@Override
	public void finalize() throws Throwable
	{
		text = null;
		list = null;
		current = null;
		tagName = null;
		aBean = null;
		vBean = null;
		currentBean = null;
		aChild = null;

		vXmlObject = null;
		requestedId = null;
		foundObject = null;
		criteres = null;
		super.finalize();
	}

	public static List loadObjects(String uri, String tagName, IXmlBasedObject iXmlObject) throws Exception
	{
		return loadObjects(new InputSource(uri), tagName, iXmlObject, null);
	}

	public static List loadObjects(String uri, String tagName, IXmlBasedObject iXmlObject, LabelValueBean[] criteres) throws Exception
	{
		return loadObjects(new InputSource(uri), tagName, iXmlObject, criteres);
	}

	public static List loadObjects(File file, String tagName, IXmlBasedObject iXmlObject) throws Exception
	{
		return loadObjects(FileUtilities.getInputSourceForFile(file), tagName, iXmlObject, null);
	}

	public static List loadObjects(File file, String tagName, IXmlBasedObject iXmlObject, LabelValueBean[] criteres) throws Exception
	{
		InputSource is = FileUtilities.getInputSourceForFile(file);
		return loadObjects(is, tagName, iXmlObject, criteres);
	}

	/**
	 * Parses the source, keeps the top-level objects that respect the criteria and turns each into
	 * a new instance of iXmlObject's class. That class needs a public no-argument constructor and
	 * a public init(XmlObject) method, otherwise reflection fails and the error is rethrown. Null
	 * criteria are replaced by an empty array.
	 */
	protected static List loadObjects(InputSource is, String tagName, IXmlBasedObject iXmlObject, LabelValueBean[] lvb_criteres) throws Exception
	{
		List vObjects = new ArrayList();
		List v = new ArrayList();
		ParseXmlFile pxf = new ParseXmlFile();
		try
		{
			if (lvb_criteres == null)
				lvb_criteres = new LabelValueBean[0];
			pxf.setCriteres(lvb_criteres);
			pxf.parse(is, tagName, v);
			log.debug("<<< ParseXmlFile.loadObjects('" + tagName + "') - count = " + v.size());
			Iterator it = v.iterator();
			while (it.hasNext())
			{
				XmlObject xo = (XmlObject) it.next();
				// only build objects matching the required criteria
				boolean ok = xo.respectCriteria(lvb_criteres);
				if (ok)
				{
					String className = iXmlObject.getClass().getName();
					// call the default constructor
		   			Object[] tObjects = new Object[0];
		   			Class[] tClasses = new Class[0];
					IXmlBasedObject anObject = (IXmlBasedObject) Class.forName(className).getConstructor(tClasses).newInstance(tObjects);
					// call the init method
		   			Class[] types = new Class[1];
		   			types[0] = (xmlObjectClass == null) ? (xmlObjectClass = loadClass("org.project.trunks.xml.XmlObject")) : xmlObjectClass;
		   			Object[] params = new Object[]{xo};
		   			Method methode = anObject.getClass().getMethod("init", types);
		   			methode.invoke(anObject, params);
					vObjects.add(anObject);
				}
			}
		}
		catch (Exception e)
		{
			log.error("<<< ParseXmlFile.loadObjects('" + tagName + "') - Exception : " + e.getMessage(), e);
			// The new exception carries only the message, not the cause; the stack trace appears
			// only in the log line above.
			throw new Exception("ParseXmlFile.loadObjects('" + tagName + "') : " + e.getMessage());
		}
		finally
		{
		}
		return vObjects;
	}

	/**
	 * Returns the flat list of every element in document order. The list accumulates across calls
	 * on the same instance.
	 */
	public List parse(final String filename) throws Exception
	{
		try
		{
			// Use an instance of ourselves as the SAX event handler
			// create a new SAXParserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();

			// Indicate that we don't want validation
			spf.setValidating(false);

			// don't resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// get a new SAXParser from the SAXParserFactory
			SAXParser parser = spf.newSAXParser();

			// get the XMLReader used by the SAXParser
			XMLReader reader = parser.getXMLReader();

			// use the supplied filename to get a file reader
			FileReader file = new FileReader(filename);

			// we use ourselves as the content handler
			reader.setContentHandler(this);

			// parse the file
			reader.parse(new InputSource(file));

			return list;
		}
		finally
		{
		}
	}
	
	public void parse(String filename, String tagName, List vXmlObject) throws Exception
	{
		try
		{
			InputSource is = new InputSource(filename);
			parse(is, tagName, vXmlObject);
		}
		finally
		{
		}
	}

	public void parse(File file, String tagName, List vXmlObject) throws Exception
	{
		try
		{
			InputSource is = FileUtilities.getInputSourceForFile(file);
			parse(is, tagName, vXmlObject);
		}
		finally
		{
		}
	}
	
	/**
	 * The tag name is upper-cased here, but matching uses equalsIgnoreCase, so case in the
	 * document does not matter. A null tagName throws a NullPointerException.
	 */
	public void parse(InputSource is, String tagName, List vXmlObject) throws Exception
	{
		this.tagName = tagName.toUpperCase();
		this.vXmlObject = vXmlObject;
		try
		{
			// Use an instance of ourselves as the SAX event handler
			// create a new SAXParserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();

			// Indicate that we don't want validation
			spf.setValidating(false);

			// don't resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// get a new SAXParser from the SAXParserFactory
			SAXParser parser = spf.newSAXParser();

			// get the XMLReader used by the SAXParser
			XMLReader reader = parser.getXMLReader();

			// we use ourselves as the content handler
			reader.setContentHandler(this);

			// parse the file
			reader.parse(is);
		}
		finally
		{
		}
	}

	public XmlObject parse(String filename, String tagName, String object_id) throws Exception
	{
		return parse(new InputSource(filename), tagName, object_id);
	}
	
	public XmlObject parse(File file, String tagName, String object_id) throws Exception
	{
		try
		{
			InputSource is = FileUtilities.getInputSourceForFile(file);
			return parse(is, tagName, object_id);
		}
		finally
		{
		}
	}

	/**
	 * Returns the first top-level object whose ID attribute equals object_id, or null when the
	 * whole document is read without a match.
	 */
	public XmlObject parse(InputSource is, String tagName, String object_id) throws Exception
	{
		this.tagName = tagName.toUpperCase();
		requestedId = object_id;
		try
		{
			// Use an instance of ourselves as the SAX event handler
			// create a new SAXParserFactory
			SAXParserFactory spf = SAXParserFactory.newInstance();

			// Indicate that we don't want validation
			spf.setValidating(false);

			// don't resolve external entities
			spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// get a new SAXParser from the SAXParserFactory
			SAXParser parser = spf.newSAXParser();

			// get the XMLReader used by the SAXParser
			XMLReader reader = parser.getXMLReader();

			// we use ourselves as the content handler
			reader.setContentHandler(this);

			// parse the file; parsing is aborted with OBJECT_FOUND once the requested object is read
			try
			{
				reader.parse(is);
				return null;
			}
			catch (Exception e)
			{
				// Only the OBJECT_FOUND abort is turned into a result. A parse error with a null
				// message would throw a NullPointerException here instead of the original error.
				if (e.getMessage().equals(OBJECT_FOUND))
				{
					return foundObject;
				}
				else
				{
					throw e;
				}
			}
		}
		finally
		{
		}
	}

	@Override
	public void startElement(String uri, String name, String qName, Attributes atts) throws SAXException
	{
		if (qName.equalsIgnoreCase(tagName) ||
			(StringUtilities.getNString(tagName).equals("") && currentLevel == 0))
			cptMainElement++;

		// A bean starts at the outermost main tag. When tagName is empty, the first element at
		// level 0, normally the root, is taken as the main tag and its name is adopted.
		if (cptMainElement == 1 && (
			qName.equalsIgnoreCase(tagName) ||
			(StringUtilities.getNString(tagName).equals("") && currentLevel == 0)))
		{
			// With a requested ID, main elements with another ID are skipped, so aBean stays null
			// and their descendants are ignored.
			if (requestedId == null || requestedId.equals(atts.getValue("ID")))
			{
				if (StringUtilities.getNString(tagName).equals(""))
					tagName = qName;
				aBean = new XmlObject(tagName);

				aBean.setID(atts.getValue("ID"));

				// The bean's level is reset to 0 because currentLevel is also decremented for
				// elements read outside a bean.
				currentLevel = 0;
				aBean.setLevel(currentLevel);

				for (int i = 0; i < atts.getLength(); i++)
				{
					aBean.getHsAttributes().put(atts.getQName(i), atts.getValue(i));
				}
				vBean = new ArrayList();
				vBean.add(aBean);
				currentBean = aBean;
			}
		}
		else if (aBean != null)
		{
			aChild = new XmlObject(qName);
			aChild.setID(atts.getValue("ID"));

			// Depth is counted relative to the main element. For example, a grandchild of the main
			// element gets level 2.
			aChild.setLevel(++currentLevel);
			
			for (int i = 0; i < atts.getLength(); i++)
			{
				aChild.getHsAttributes().put(atts.getQName(i), atts.getValue(i));
			}
			// if this child respects criteria, we add it to the list of children of current parent 
			boolean apply = aChild.respectCriteria(criteres);
			// A child failing the criteria is left out of its parent's children but still pushed
			// on vBean, so its own descendants attach to it and end up dropped with it.
			if (apply)
				currentBean.getVChildren().add(aChild);
			// vBean works as a stack of open elements, with the main bean at the bottom;
			// endElement pops it.
			vBean.add(aChild);
			currentBean = aChild;
		}

		// create a new XmlElement and add it to our List
		current = new XmlElement(uri, name, qName, atts);
		list.add(current);

		// reset the element's text, since SAX might deliver it in pieces
		text = new String();
	}

	@Override
	public void endElement(String uri, String name, String qName) throws SAXException
	{
		// Decremented for every end tag, including those outside a bean, so the counter can go
		// negative between main elements.
		currentLevel--;
				
		if (qName.equalsIgnoreCase(tagName))
		{
			cptMainElement--;
			if (cptMainElement == 0)
			{
				// In list mode the finished bean is handed over and cleared, so elements until the
				// next main tag are not attached to it.
				if (requestedId == null)
				{
					vXmlObject.add(aBean);
					aBean = null;
				}
				else if (aBean != null && requestedId.equals(aBean.getID()))
				{
					foundObject = aBean;
					// Aborts the SAX parse as soon as the requested object is complete, so the
					// rest of the input is not read.
					throw new SAXException(OBJECT_FOUND);
				}
			}	
		}

		if (current != null && text != null)
		{
			// set the element's value
			current.setValue(text.trim());
		}

		// Only a leaf child still referenced by aChild gets the text; a parent's own text is lost
		// once a nested child has cleared aChild.
		if (aBean != null && aChild != null)
		{
			aChild.setValue(text.trim());
			aChild = null;
		}
		
		// The main bean is never popped, so a size of 1 means only the main bean remains open.
		if (aBean != null && vBean != null && vBean.size() > 1)
		{
			vBean.remove(vBean.size() - 1);
			currentBean = (XmlObject) vBean.get(vBean.size() - 1);
		}

		current = null;
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		// Text is accumulated because SAX may split one text node over several characters calls.
		// It is only collected while current is set, that is, until the next end tag.
		if (current != null && text != null)
		{
			String value = new String(ch, start, length);
			text += value;
		}
	}

	public String getTagName()
	{
		return tagName;
	}

	public LabelValueBean[] getCriteres()
	{
		return criteres;
	}

	public void setCriteres(LabelValueBean[] criteres)
	{
		this.criteres = criteres;
	}

    // cached class of XmlObject, used to look up the init method
    static Class xmlObjectClass;
    /**
     * A missing class is rethrown as an Error, so callers catching Exception do not see it.
     */
    static Class loadClass(String className) {
    	try {
			return (Class.forName(className));
		}
		catch (java.lang.ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
    }
}
