package org.project.trunks.xml;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Validation handler that stops the parse on the first error; warnings are only logged. Sibling
 * CReporterHandler collects the messages instead.
 */
public class CHandler extends DefaultHandler
{
  private static Log log = LogFactory.getLog(CHandler.class);

  /**
   * Warnings never stop the parse; they are only logged.
   */
  public void warning(SAXParseException e) throws SAXException
  {
    log.warn("CHandler.warning - line " + e.getLineNumber() + " : " + e.getMessage());
  }

  public void error(SAXParseException e) throws SAXException
  {
    log.error("CHandler.error - line " + e.getLineNumber() + " : " + e.getMessage());
    // Rethrowing aborts the parse at the first validation error instead of letting it go on.
    throw e;
  }

  public void fatalError(SAXParseException e) throws SAXException
  {
    log.error("CHandler.fatalError - line " + e.getLineNumber() + " : " + e.getMessage());
    // Fatal errors are rethrown too, so the caller always sees the exception.
    throw e;
  }
}
