package org.project.trunks.generation.pdf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.logger.Log4JLogger;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Driver;
import org.apache.fop.image.FopImageFactory;
import org.apache.fop.messaging.MessageHandler;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.project.trunks.generation.GenFromFO;
import org.project.trunks.generation.GenXsl;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XMLUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Generation de fichier pdf.
 * 
 */
public class GenPdf extends GenFromFO {

    static Class genPdfClass = null;
    static Class driverClass = null;

    /**
     * The logger is keyed on the class object, resolved by name once and cached in genPdfClass so
     * later lookups reuse it.
     */
    private static Log log = LogFactory.getLog(genPdfClass == null 
                                                  ? (genPdfClass = loadClass("org.project.trunks.generation.pdf.GenPdf")) 
												  : genPdfClass);

	/**
	 * Turns a missing class into a NoClassDefFoundError, an unchecked error, so it can be used
	 * inside static field initializers.
	 */
	static Class loadClass(String className) {
		try {
		   return Class.forName(className);
		} catch (ClassNotFoundException e) {
		   throw new NoClassDefFoundError(e.getMessage());
		}
    }
	
    /**
     * Get an instance of a parser configured the way we need it.
     */
    protected static XMLReader getParser() throws Exception {
		
        // try to get the name of a SAX parser from the system properties
		String parserClassName = System.getProperty("org.xml.sax.parser");

        // no parser named by a property? then use a default parser
        if (parserClassName == null) parserClassName = "org.apache.xerces.parsers.SAXParser";
		
        // now try to create the java class for the parser
        XMLReader xmlReader = null;
		// Any failure to load or instantiate the named parser is rethrown unchanged to the caller.
		try {
		    Class parserClass = Class.forName(parserClassName);
		    xmlReader = (XMLReader) parserClass.newInstance();
		} catch (Exception exception) {
            throw exception;
		}

        // ok, we have a SAX parser, but does it do SAX version 2?
		try {
		    // Enabling namespace-prefixes is used as the SAX 2 probe; a parser rejecting it makes
		    // getParser fail rather than return a reader.
		    xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
	    } catch (SAXException exception) {
	    	log.debug("Error in setting up parser feature namespace-prefixes");
			log.debug("You need a parser which supports SAX version 2");
            throw exception;
		}

		return xmlReader;

	}	
	
	    
    /**
     * Convertie un fichier xml (via une feuille xsl) en pdf.
     * 
     * @param xmlName
     *                le nom du fichier xml
     * @param xslName
     *                le nom de la feuille xsl
     * @param pdfName
     *                le nom du fichier pdf
     */
    public static void writePDF(String xmlName, String xslName, String pdfName) throws Exception {
    	// The image path is derived from the stylesheet location, not the xml file.
    	writePDF(xmlName, xslName, pdfName, GenFromFO.getImagePathForFilePath(xslName));
    }

    public static void writePDF(String xmlName, String xslName, String pdfName, String imagePath) throws Exception {
        log.debug("<<< writePDF - Begin >>> : " + pdfName);
        log.debug("<<< writePDF - xmlName = '" + xmlName + "'");
		log.debug("<<< writePDF - xslName = '" + xslName + "'");
        try {
            File xmlfile = new File(xmlName);
            File xsltfile = new File(xslName);
            File pdffile = new File(pdfName);
            // The pdf file is created or truncated before conversion starts, so a failed
            // conversion can leave a partial or empty file behind.
            convertXML2PDF(xmlfile, xsltfile, pdffile, imagePath);
        } catch (Exception e) {
	        log.error("<<< writePDF - EXCEPTION : '" + e.getMessage() + "'");
			throw e;
        }
        log.debug("<<< writePDF - End >>>");
    }

    public static void writePDF(String xmlName, String xslName, OutputStream out) throws Exception {
    	writePDF(xmlName, xslName, out, GenFromFO.getImagePathForFilePath(xslName));
    }

    public static void writePDF(String xmlName, String xslName, OutputStream out, String imagePath) throws Exception {
        log.debug("<<< writePDF to output stream- Begin >>> ");
        log.debug("<<< writePDF to output stream - xmlName = '" + xmlName + "'");
		log.debug("<<< writePDF to output stream - xslName = '" + xslName + "'");
        
		File xmlfile = new File(xmlName);
        File xsltfile = new File(xslName);
        convertXML2PDF(xmlfile, xsltfile, out, imagePath);

        log.debug("<<< writePDF to output stream - End1 >>>");
        log.debug("<<< writePDF to output stream - End2 >>>");
    }


    /**
     * Do the actual conversion of the XML Document to PDF.
     */
    public static void convertXML2PDF(File xml, File xslt, File pdf) throws Exception {
    	convertXML2PDF(xml, xslt, pdf, null);
    }


    /**
     * Convert XML text to a PDF
     * 
     * @param xml
     *                xml content
     * @param xslt
     *                XSL stylesheet used for conversion
     * @param pdf
     *                PDF output
     * @throws Exception
     */
    public static void convertXML2PDF(File xml, File xslt, File pdf, String imagePath) throws Exception {
		// The stream opened here is closed by the four-argument overload in its finally block, so
		// it is not closed again here.
		OutputStream out = new FileOutputStream(pdf);
		convertXML2PDF(xml, xslt, out, imagePath);
    }

     /**
     * Convert XML text to a PDF
     * 
     * @param xml
     *                xml content
     * @param xslt
     *                XSL stylesheet used for conversion
     * @param out
     *                PDF output stream, closed when done
     * @throws Exception
     */
    public static void convertXML2PDF(File xml, File xslt, OutputStream out, String imagePath) throws Exception {

        log.debug("<<<< convertXML2PDF (Fop 0.20.5) - Begin >>>>");

        // The FOP image cache is cleared on every call so images changed on disk since an earlier
        // conversion are reloaded.
        FopImageFactory.resetCache();

        // basic driver for Fop
		Driver driver = new Driver();

        // set default logger
		Logger logger = Logger.getLogger(driverClass == null 
                                         ? (driverClass = loadClass("org.apache.fop.apps.Driver")) 
										 : driverClass);
        // FOP logs through Avalon, so the Log4j logger for the Driver class is wrapped and also
        // set as the static MessageHandler logger, shared by every conversion.
        org.apache.avalon.framework.logger.Logger avalonLogger = new Log4JLogger(logger);
        MessageHandler.setScreenLogger(avalonLogger);
        driver.setLogger(avalonLogger);

		// set the renderer. PDF in our case.
        driver.setRenderer(Driver.RENDER_PDF);

        try {	                       
			// The stream where to produce the pdf
            driver.setOutputStream(out);

			// Setup the XSLT transformer
			TransformerFactory factory = TransformerFactory.newInstance();
			// The stylesheet is not read from disk by the transformer; it is first rewritten as
			// text by processXSLContent and compiled from that string.
			String outputContent = processXSLContent(xml, xslt, imagePath);
			Transformer transformer = null;
			// Under Cp1252 the stylesheet text is fed as bytes in the platform default encoding;
			// otherwise it is read as characters, avoiding any byte decoding. This assumes
			// file.encoding is set, as it is on standard JVMs.
			if (System.getProperty("file.encoding").equalsIgnoreCase("Cp1252")) {
				
			  log.debug("GenPdf.convertXML2PDF - use ByteArrayInputStream...");

              byte[] bytes = outputContent.getBytes();
              ByteArrayInputStream isXSLT = new ByteArrayInputStream(bytes);
              transformer = factory.newTransformer(new StreamSource(isXSLT));

			} else {

              log.debug("GenPdf.convertXML2PDF - use StringReader...");
			  
			  StringReader sr = new StringReader(outputContent);
			  transformer = factory.newTransformer(new StreamSource(sr));

			}
			
			// Setup input for XSLT transformation
            Source src = new StreamSource(xml);
		
			// Resulting SAX events (the generated FO) must be piped through to
			// FOP
            ContentHandler contentHandler = driver.getContentHandler();
			// The transformer output is never serialized; its SAX events go straight into FOP,
			// which renders the PDF as they arrive.
			Result res = new SAXResult(contentHandler);

			// Start XSLT transformation and FOP processing
			transformer.transform(src, res);

        } catch (Exception e) {
	        log.error("<<<< convertXML2PDF (v1.0.1) - EXCEPTION : '" + e.getMessage() + "'", e);
			throw e;
        } finally {
			log.debug("<<<< convertXML2PDF (v1.0.1) - End >>>>");
			// The caller's stream is always closed here, on success and on failure alike.
			if (out != null) out.close();
        }

    }

    public static String processXSLContent(File xml, File xslt, String imagePath) throws Exception {
		// The stylesheet is parsed and reserialized, so the placeholder rewrites below work on
		// normalized XML text.
		String outputContent = XMLUtilities.xmlToString(XMLUtilities.getXmlFileDocument(xslt));
		// gestion des exposants
		outputContent = outputContent.replaceAll("@TRK_EXP\\(([^)]*)\\)", "<fo:inline vertical-align=\"super\" font-size=\"6pt\">$1</fo:inline>");
	    // The entities are replaced with plain text, so they never reach the XSLT parser as
	    // undeclared entities.
	    outputContent = outputContent.replaceAll("&nbsp;", " ");
		outputContent = outputContent.replaceAll("&euro;", "E");
		if (! (StringUtilities.getNString(imagePath)).equals("")) {
			// Backslashes are doubled because replaceAll treats them as escapes in the
			// replacement; C:\img becomes C:\\img in the pattern argument and C:\img in the
			// output.
			outputContent = outputContent.replaceAll("#IMAGE_PATH#", imagePath.replaceAll("\\\\", "\\\\\\\\"));
		}

		// xslPath
		String xslPath = xslt.getCanonicalFile().getParent();
		log.debug("<<<< convertXML2PDF (v1.0.1) - xslPath : '" + xslPath + "'");

		// An empty parent leaves #XSL_PATH# unreplaced, and the html-to-fo stylesheet path below
		// then starts at the file separator.
		if (! (StringUtilities.getNString(xslPath)).equals("")) {
			xslPath = xslPath.replaceAll("\\\\", "\\\\\\\\");
			outputContent = outputContent.replaceAll("#XSL_PATH#", xslPath);
		}

		// Traitement des nodes '@TRK_HTML' ...
		boolean atLeastTRK_HTML_TAG = false;
		// The conversion stylesheet for HTML fields must sit beside the main stylesheet.
		String xslFileName_htmltoXsl = xslPath + File.separator + "xhtml-to-xslfo.xsl";
		StringBuffer sbSupplTemplateForHtmlText = new StringBuffer("");

		Pattern pattern = Pattern.compile(GenXsl.TRK_HTML_TAG + "\\(([^)]*)\\)" );
		Matcher matcher  = pattern.matcher(outputContent);
		// Each distinct @TRK_HTML(name) field yields one named template; a field used twice
		// shares a single template.
		Set doneFieldNames = new HashSet();
		while (matcher.find() ) {
		  atLeastTRK_HTML_TAG = true;
          String group = matcher.group(0);
          // Strips the marker to leave only the field name inside the parentheses.
          String fieldName_TRK_HTML = pattern.matcher(group).replaceFirst("$1");
          if (!doneFieldNames.add(fieldName_TRK_HTML)) continue;

		  sbSupplTemplateForHtmlText.append("\n\n");
		  sbSupplTemplateForHtmlText.append("<!-- " + GenXsl.TRK_HTML_TAG + "(" + fieldName_TRK_HTML + ")-->\n");
		  sbSupplTemplateForHtmlText.append("<xsl:template name='" + fieldName_TRK_HTML + "'>\n");
		  sbSupplTemplateForHtmlText.append("<xsl:param name='NR_ROW'/>\n");
		  sbSupplTemplateForHtmlText.append("  <xsl:choose>\n");
		  // The xml file is parsed again for every marker found.
		  Document doc = XMLUtilities.getXmlFileDocument(xml);
		  NodeList nodeList = doc.getElementsByTagName("nsdc:field");
		  for (int i=0;i<nodeList.getLength();i++) {
			Element element = (Element) nodeList.item(i);
			// Every nsdc:field whose name attribute matches adds a branch keyed on its row number,
			// so one template covers all rows of that field.
			if (StringUtilities.getNString(XMLUtilities.getAttributeValue(element, "name")).equals(fieldName_TRK_HTML)) {
                String valeurHTML = XMLUtilities.getNodeValue(element);

		        // The row number comes from the sibling field named __NR_ROW under the same
		        // parent.
		        String nr_row = XMLUtilities.getNodeValue(XPathAPI.selectSingleNode(element.getParentNode(), "field[@name='__NR_ROW']"));
				String valeurXSL = GenXsl.transformHtmlToXsl(valeurHTML, xslFileName_htmltoXsl);
				sbSupplTemplateForHtmlText.append("    <xsl:when test=\"$NR_ROW='" + nr_row + "'\">" + valeurXSL + "</xsl:when>\n");
			}
		  }

		  // Rows with no matching field render a dash.
		  sbSupplTemplateForHtmlText.append("    <xsl:otherwise>-</xsl:otherwise>\n");
		  sbSupplTemplateForHtmlText.append("  </xsl:choose>\n");
		  sbSupplTemplateForHtmlText.append("</xsl:template>\n");
		}

		if (atLeastTRK_HTML_TAG) {
		  // Markers become calls passing the current row's __NR_ROW value, matching the xsl:when
		  // tests built above.
		  outputContent = outputContent.replaceAll("@TRK_HTML\\(([^)]*)\\)", "<xsl:call-template name='$1'><xsl:with-param name='NR_ROW'><xsl:value-of select=\"nsdc:field[@name=&quot;__NR_ROW&quot;]\"/></xsl:with-param></xsl:call-template>");

		  String supplTemplateForHtmlText = sbSupplTemplateForHtmlText.toString();
		  // escape '$' so it is not read as a group reference in the replacement
		  supplTemplateForHtmlText = supplTemplateForHtmlText.replaceAll("\\$", "\\\\\\$");
		  // The generated templates are inserted just before the closing stylesheet tag so they
		  // become top-level templates.
		  outputContent = outputContent.replaceFirst("</xsl:stylesheet>", supplTemplateForHtmlText + "</xsl:stylesheet>");
		}

		return outputContent;
	}

}
