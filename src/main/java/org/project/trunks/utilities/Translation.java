package org.project.trunks.utilities;

import java.util.Hashtable;

import org.apache.commons.logging.LogFactory;
import org.project.trunks.xml.XmlParserDefinition;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class Translation {

    /**
     * Filled by each readXmlFile call through XmlParserDefinition; successive files add to the
     * same table.
     */
    protected Hashtable hsTranslation = new Hashtable();
    static Class translationClass;
    private static org.apache.commons.logging.Log log;

    static {
        if (translationClass == null) {
            translationClass = classForName("org.project.trunks.utilities.Translation");
        }

        log = LogFactory.getLog(translationClass);

    }

    /**
     * Returns the class for a given name
     *
     * @param classname class's name
     * @return class
     */
    static Class classForName(String classname) {
        Class klass = null;
        try {
            klass = Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }

        return klass;
    }

    public void finalize() throws Throwable {
        // Dropping the table reference only clears this field; callers holding the table from
        // getHsTranslation keep it.
        hsTranslation = null;
        super.finalize();
    }

    /**
     * This method is a getter of the attribute hsTranslation.
     *
     * @return the values hsTranslation.
     */
    public Hashtable getHsTranslation() {
        // The live table is returned, so changes by the caller change this translation.
        return this.hsTranslation;
    }

    /**
     * This method parses the translation xml file.
     *
     * @param sFileName file's name.
     * @param sLang the language to read.
     */
    public void readXmlFile(String sFileName, String sLang) {
        readXmlFile(sFileName, sLang, "");
    }

    /**
     * This method parses the translation xml file.
     *
     * @param sFileName file's name.
     * @param sLang the language to read.
     * @param sPrefix prefix given to the parser definition.
     */
    public void readXmlFile(String sFileName, String sLang, String sPrefix) {
        log.debug("<<<<< Translation.readXmlFile >>>>> BEGIN ");
        try {
            XMLReader myparsor = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // Do not resolve external entities
            myparsor.setFeature("http://xml.org/sax/features/external-general-entities", false);
            myparsor.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The handler writes entries for sLang into hsTranslation, applying sPrefix to what it
            // reads.
            myparsor.setContentHandler(new XmlParserDefinition(sLang, hsTranslation, sPrefix));
            myparsor.parse(sFileName);
            log.debug("<<<<< Translation.readXmlFile >>>>> END : parsing reussi");
        } catch (SAXException e) {
            Log.error(new StringBuffer().append("<<<<< Translation.readXmlFile >>>>> erreur de parsing : ").append(e.getMessage()).toString());
        } catch (Throwable t) {
            Log.error(new StringBuffer().append("<<<<< Translation.readXmlFile >>>>> erreur autre que parsing : ").append(t.getMessage()).toString());
        }
    }

    /**
     * This method parses the translation xml file.
     *
     * @param sFileName input source of the xml file.
     * @param sLang the language to read.
     */
    public void readXmlFile(InputSource sFileName, String sLang) {
        readXmlFile(sFileName, sLang, "");
    }

    /**
     * This method parses the translation xml file.
     *
     * @param sFileName input source of the xml file.
     * @param sLang the language to read.
     * @param sPrefix prefix given to the parser definition.
     */
    public void readXmlFile(InputSource sFileName, String sLang, String sPrefix) {
        log.debug("<<<<< Translation.readXmlFile >>>>> BEGIN ");
        try {
            XMLReader myparsor = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // Do not resolve external entities
            myparsor.setFeature("http://xml.org/sax/features/external-general-entities", false);
            myparsor.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Same parser set-up as the file-name variant, reading from the given InputSource
            // instead.
            myparsor.setContentHandler(new XmlParserDefinition(sLang, hsTranslation, sPrefix));
            myparsor.parse(sFileName);
            log.debug("<<<<< Translation.readXmlFile >>>>> END : parsing reussi");
        } catch (SAXException e) {
            Log.error(new StringBuffer().append("<<<<< Translation.readXmlFile >>>>> erreur de parsing : ").append(e.getMessage()).toString());
        } catch (Throwable t) {
            Log.error(new StringBuffer().append("<<<<< Translation.readXmlFile >>>>> erreur autre que parsing : ").append(t.getMessage()).toString());
        }
    }
}
