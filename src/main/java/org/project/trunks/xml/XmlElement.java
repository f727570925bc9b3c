package org.project.trunks.xml;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * One element met while parsing: its names, a copy of its attributes (SAX reuses the original)
 * and its text.
 */
public class XmlElement
{
  private String uri;
  private String localName;
  private String qName;
  private Attributes attributes;
  /**
   * Null until setValue is called; the constructor never sets it.
   */
  private String value;

  public XmlElement(String uri, String localName, String qName, Attributes atts)
  {
    this.uri = uri;
    this.localName = localName;
    this.qName = qName;
    this.attributes = new AttributesImpl(atts);
  }

  public String getUri()
  {
    return uri;
  }

  public String getLocalName()
  {
    return localName;
  }

  public String getQName()
  {
    return qName;
  }

  public Attributes getAttributes()
  {
    return attributes;
  }

  public String getValue()
  {
    return value;
  }

  /**
   * The value is set separately from the constructor, once the element's text is known.
   */
  public void setValue(String value)
  {
    this.value = value;
  }
}
