package org.project.trunks.generation;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringWriter;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.InputSource;

/**
 *  <p>Classe abstraite s'occupant de la création des rapports en xml, et compilant le tout en converssion fo.<br><br>
 *  Elle permet de créer un objet pour ce genre d'opération (et ainsi d'appeler la méthode) qui sera spécifique aux rapports finaux définis dans l'objet report.
 * En l'occurence les classes sur ceux-ci déclencheront la procédure et fourniront au document destiné la forme xml requise en appelant une des méthodes de la classe abstraite GenFromFO.<br></p>
 */

public abstract class GenFromFO
{
  private static Log log = LogFactory.getLog(GenFromFO.class);

  /**
   * Traite les retours à la ligne du document FO : ceux qui suivent une balise
   * sont supprimés, ceux qui coupent un texte dans un fo:inline ferment puis
   * rouvrent le fo:inline et son fo:block (avec une espace insécable si la
   * ligne suivante est vide).
   *
   * @param foString
   *
   * @return String
   */
  protected static String gestNewLine(String foString)
  {
    String lastCharacter;
    // Depends on the platform separator: line breaks written as another sequence are left alone.
    String lineSeparator = System.getProperty("line.separator");
    String foInline;
    String startDocument;
    String endDocument;
    String foBlock;

    int index;
    // Throws StringIndexOutOfBoundsException if the string contains no <fo:root.
    String foStringRoot = foString.substring(foString.indexOf(
        "<fo:root")); // on enleve la ligne < xml version...>

    String foStringTmp = foStringRoot;
    String foStringResult;

    // Works backwards, one line break per pass, cutting the last remaining separator each time.
    while (foStringTmp.lastIndexOf(lineSeparator) >= 0)
    {
      lastCharacter = foStringTmp.substring(0,
                                            foStringTmp.lastIndexOf(
          lineSeparator));

      // A break right after a tag is simply removed.
      if (!lastCharacter.endsWith(">"))
      {
        // Inside inline text the break becomes the close of the inline and block, followed by a
        // reopening of the same block and inline, so each line is its own block.
        if ( (index = lastCharacter.lastIndexOf("<fo:inline")) > 0)
        {
          foInline = lastCharacter.substring(index);
          foInline = foInline.substring(0, foInline.indexOf(">") + 1);
          foBlock = lastCharacter.substring(lastCharacter.lastIndexOf(
              "<fo:block"));
          foBlock = foBlock.substring(0, foBlock.indexOf(">") + 1);

          startDocument = foStringRoot.substring(0,
              foStringTmp.lastIndexOf(lineSeparator)) + "</fo:inline></fo:block>" +
              foBlock + foInline;

          endDocument = foStringRoot.substring(foStringTmp.lastIndexOf(
              lineSeparator) + lineSeparator.length());

          // An empty following line would give an empty block, so a non-breaking space keeps its
          // height.
          if (endDocument.startsWith("</fo:inline></fo:block>"))
            foStringRoot = startDocument + "&#160;" + endDocument;
          else
            foStringRoot = startDocument + endDocument;
        }
      }
      else
        foStringRoot = foStringRoot.substring(0,
            foStringTmp.lastIndexOf(lineSeparator)) + foStringRoot.substring(
            foStringTmp.lastIndexOf(lineSeparator) + lineSeparator.length());

      foStringTmp = lastCharacter;
    }

    // The prolog before <fo:root is put back unchanged.
    foStringResult = foString.substring(0, foString.indexOf("<fo:root")) +
        foStringRoot;
    return foStringResult;
  }

  /**
   * getImagePathForFilePath
   *
   * @param filePath
   *
   * @return String
   *
   * @exception Exception
   */
  public static String getImagePathForFilePath(String filePath) throws Exception
  {
    // Returns a URL to the images folder next to the file, with a trailing separator.
    return new File(new File(filePath).getCanonicalFile().getParent() +
                    File.separator + "images" + File.separator).toURL().toString() +
        File.separator;
  }

  /**
   * buildDirectoryPath
   *
   * @param filePath
   * @param directoryName
   *
   * @return String
   *
   * @exception Exception
   */
  public static String buildDirectoryPath(String filePath, String directoryName) throws
      Exception
  {
    // Path of a sibling directory of the given file, resolved from its canonical location.
    return new File(filePath).getCanonicalFile().getParent() + File.separator +
        directoryName;
  }

  /**
   * getFOStringBuffer
   *
   * @param isXml
   * @param xslName
   *
   * @return StringBuffer
   *
   * @exception Exception
   */
  protected static StringBuffer getFOStringBuffer(InputStream isXml,
      String xslName) throws Exception
  {
    // Collects the transform output as characters; the encoding in the stylesheet does not apply.
    StringWriter bufferResult = new StringWriter();
    try
    {
      BufferedInputStream bis = new BufferedInputStream(isXml);
      InputSource input = new InputSource(bis);

      StreamResult result = new StreamResult(bufferResult);

      SAXTransformerFactory stf = (SAXTransformerFactory)TransformerFactory.
          newInstance();

      File fileXSL = new File(xslName);

      StreamSource ssXSL = new StreamSource(fileXSL);

      Transformer transformer = stf.newTransformer(ssXSL);

      SAXSource transformSource = new SAXSource(input);

      transformer.transform(transformSource, result);

    }
    catch (Exception e)
    {
      throw e;
    }

    return bufferResult.getBuffer();
  }

  /**
   * getFOString
   *
   * @param isXml
   * @param xslName
   * @param encoding
   *
   * @return String
   *
   * @exception Exception
   */
  public static String getFOString(InputStream isXml, String xslName,
                                   String encoding) throws Exception
  {
    log.debug("<<<< GenFromFO.getFOString - encoding = '" + encoding + "' ");

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    try
    {
      BufferedInputStream bis = new BufferedInputStream(isXml);
      InputSource input = new InputSource(bis);

      StreamResult result = new StreamResult(baos);

      SAXTransformerFactory stf = (SAXTransformerFactory)TransformerFactory.
          newInstance();

      File fileXSL = new File(xslName);

      StreamSource ssXSL = new StreamSource(fileXSL);

      Transformer transformer = stf.newTransformer(ssXSL);

      SAXSource transformSource = new SAXSource(input);

      transformer.transform(transformSource, result);

    }
    catch (Exception e)
    {
      throw e;
    }

    // Output is collected as bytes and decoded with the given encoding, which should match the
    // output encoding of the stylesheet.
    return baos.toString(encoding);
  }

  /**
   * getFOString
   *
   * @param isXml
   * @param xslName
   *
   * @return String
   *
   * @exception Exception
   */
  protected static String getFOString(InputStream isXml, String xslName) throws
      Exception
  {
    StringBuffer bufferResult = getFOStringBuffer(isXml, xslName);

    return bufferResult.toString();
  }

  /**
   * getFOString
   *
   * @param xmlName
   * @param xslName
   *
   * @return String
   *
   * @exception Exception
   */
  protected static String getFOString(String xmlName, String xslName) throws
      Exception
  {
    // The file stream opened here is not closed by this method.
    StringBuffer bufferResult = getFOStringBuffer(new FileInputStream(xmlName),
        xslName);

    return bufferResult.toString();
  }
}
