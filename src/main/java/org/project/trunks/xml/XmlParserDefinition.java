/*
 * Acts as a SAX handler that copies, for each element, the value of the attribute named by the
 * language code into the caller's hashtable. Each value is keyed by the element's raw name, with
 * an optional prefix and a dot in front. A later element with the same key overwrites the earlier
 * value.
 */
package org.project.trunks.xml;

import java.util.Hashtable;

import org.project.trunks.utilities.StringUtilities;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserDefinition extends DefaultHandler
{

  /** langue */
  protected String language;

  /** gui hastatable */
  protected Hashtable guiHashtable;

  protected String prefix;

  public XmlParserDefinition(String _language, Hashtable _guiHashtable)
  {

    language = _language;
    guiHashtable = _guiHashtable;

    prefix = "";

  }
  
  public XmlParserDefinition(String _language , Hashtable _guiHashtable, String _prefix) 
  {
    this(_language, _guiHashtable); 
    // A null or empty prefix leaves the prefix empty, so keys are bare element names; for example,
    // prefix "menu" and element "title" give the key "menu.title".
    _prefix = StringUtilities.getNString(_prefix);
    
    if (!_prefix.equals(""))
    {
      prefix = _prefix + "." ;
    }
  } // constructeur avec préfixe

  public void finalize() throws Throwable
  {
    language = null;
    guiHashtable = null;
    prefix = null;
    super.finalize();
  }

  public void startDocument() throws SAXException
  {
  }

  public void endDocument() throws SAXException
  {
  }

  public void startElement(String namespaceURI, String localName, String rawName, Attributes atts)
      throws SAXException
  {
    String value = atts.getValue(language);

    // An element without the language attribute adds nothing to the table.
    if (value != null)
    {
      guiHashtable.put((prefix + rawName), value);
    }
  }

} // XmlParserDefinition
