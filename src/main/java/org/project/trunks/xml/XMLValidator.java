/*
 * Parses XML files or streams into DOM Documents with validation turned on, either against the DTD
 * the document declares or against a W3C XML Schema file that the caller passes in. For the schema
 * path, getBuilder sets up a DocumentBuilder with the JAXP schema attributes, and each
 * getValidXmlFileDocument overload parses with that builder. Validation problems go to the
 * DefaultHandler set as error handler, and a new CHandler is used when the caller gives none. Each
 * entry point logs at debug level on entry and on success, and logs a failure before rethrowing
 * it.
 */
package org.project.trunks.xml;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLValidator
{

  // ////////////////////////////////////////
  // CONSTANTS
  // ////////////////////////////////////////

  public static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";

  public static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";

  public static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";

  // ////////////////////////////////////////
  // ATTRIBUTES
  // ////////////////////////////////////////

  static Class xmlValidatorClass;

  private static Log log;

  /**
   * xmlValidatorClass is still null when this block runs, so the class is always loaded by its own
   * name here, and the logger is bound to it once for all static methods.
   */
  static
  {
    if (null == xmlValidatorClass)
    {
      xmlValidatorClass = loadClass("org.project.trunks.xml.XMLValidator");
    }

    log = LogFactory.getLog(xmlValidatorClass);

  }

  static Class loadClass(String className)
  {
    try
    {
      return (Class.forName(className));
    }
    catch (ClassNotFoundException e)
    {
      // Turns the checked exception into an Error, so a failure here makes class initialisation
      // itself fail.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  // ////////////////////////////////////////
  // STATIC METHODS
  // ////////////////////////////////////////

  public static Document validationXMLwithDTD(File sourceXML) throws Exception
  {
    log.debug("<<< XMLValidator.validationXMLwithDTD >>>");

    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Validation is on but no schema attributes are set, so the parser checks the document
      // against its declared DTD.
      factory.setValidating(true);
      factory.setNamespaceAware(true);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new CHandler());

      Document doc = builder.parse(sourceXML);

      log.debug("<<< XMLValidator.validationXMLwithDTD ['" + sourceXML.getPath() + "'] OK ");

      return doc;
    }
    catch (Exception e)
    {
      log.error("<<< XMLValidator.validationXMLwithDTD - Exception : '" + e.getMessage() + "'");
      throw e;
    }
  }

  public static Document getValidXmlFileDocument(File xmlFile, File xsdFile) throws Exception
  {
    // Supplies a fresh CHandler, so each call has its own error handler instance.
    return getValidXmlFileDocument(xmlFile, xsdFile, (new CHandler()));
  }

  public static DocumentBuilder getBuilder(File xsdFile, DefaultHandler defaultHandler) throws Exception
  {
    return getBuilder(xsdFile, defaultHandler, true);
  }

  public static DocumentBuilder getBuilder(File xsdFile, DefaultHandler defaultHandler,
      boolean parseNamespace) throws Exception
  {
    log.debug("<<< XMLValidator.getBuilder >>>");
    try
    {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setValidating(true);
      // The two-argument overload passes true, so namespace handling is off only when a caller
      // asks for it explicitly.
      factory.setNamespaceAware(parseNamespace);
      // The schema language attribute makes the parser validate against W3C XML Schema instead of
      // a DTD, and the next line points it at xsdFile.
      factory.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
      factory.setAttribute(JAXP_SCHEMA_SOURCE, xsdFile);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(defaultHandler);
      return builder;
    }
    catch (Exception e)
    {
      log.error("<<< XMLValidator.getBuilder - Exception : " + e.getMessage() + "'");
      throw e;
    }
  }

  public static Document getValidXmlFileDocument(File xmlFile, File xsdFile, DefaultHandler defaultHandler)
      throws Exception
  {
    log.debug("<<< XMLValidator.getValidXmlFileDocument >>>");

    try
    {
      DocumentBuilder builder = getBuilder(xsdFile, defaultHandler);
      Document doc = builder.parse(xmlFile);
      log.debug("<<< XMLValidator.getValidXmlFileDocument ['" + xmlFile.getPath() + "'] OK ");
      return doc;
    }
    catch (SAXParseException e)
    {
      log.error("<<< XMLValidator.getValidXmlFileDocument - Exception : ligne: " + e.getLineNumber()
          + " colonne: " + e.getColumnNumber() + "  '" + e.getMessage() + "'");
      throw e;
    }
  }

  public static Document getValidXmlFileDocument(InputStream inputStream, File xsdFile,
      DefaultHandler defaultHandler) throws Exception
  {
    log.debug("<<< XMLValidator.getValidXmlFileDocument >>>");

    try
    {
      DocumentBuilder builder = getBuilder(xsdFile, defaultHandler);
      Document doc = builder.parse(inputStream);
      log.debug("<<< XMLValidator.getValidXmlFileDocument [stream] OK ");
      return doc;
    }
    catch (SAXParseException e)
    {
      log.error("<<< XMLValidator.getValidXmlFileDocument - Exception : ligne: " + e.getLineNumber()
          + " colonne: " + e.getColumnNumber() + "  '" + e.getMessage() + "'");
      throw e;
    }
  }

}
