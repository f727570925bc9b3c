/*
 * Turns an XML file into RTF through an XSL stylesheet. getRTFContent builds XSL-FO text with
 * GenFromFO.getFOString, fills its path placeholders and has jfor's Converter write RTF to the
 * rtfOutput file. It then reads that file back with further text replacements. The writeRTF
 * overloads either rewrite that file with the result or, for an OutputStream target, write the
 * result to the stream and delete a temporary file.
 */
package org.project.trunks.generation.rtf;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jfor.jfor.converter.Converter;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.generation.GenFromFO;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.StringUtilities;
import org.xml.sax.InputSource;

/**
 * Generation de fichier rtf.
 * 
 */
public class GenRtf extends GenFromFO {

    static Class genRtfClass = null;
    
    private static Log log = LogFactory.getLog(genRtfClass == null 
                                               ? (genRtfClass = loadClass("org.project.trunks.generation.rtf.GenRtf")) 
											   : genRtfClass);

	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so it can be
	 * called from the static initializer of log.
	 */
	static Class loadClass(String className) {
		try {
		   return Class.forName(className);
		} catch (ClassNotFoundException e) {
		   throw new NoClassDefFoundError(e.getMessage());
		}
    }
	
	
    /**
     * Convertie un fichier xml (via une feuille xsl) en rtf.
     * 
     * @param xmlName
     *                le nom du fichier xml
     * @param xslName
     *                le nom de la feuille xsl
     * @param rtfOutput
     *                le nom du fichier rtf
     */
    public static void writeRTF(String xmlName, String xslName, String rtfOutput) throws Exception {
		writeRTF(xmlName, xslName, rtfOutput, null);
	}
		
    public static void writeRTF(String xmlName, String xslName, String rtfOutput, String imagePath) throws Exception {
        log.debug("<< GenRtf.writeRTF to '" + rtfOutput + "' >>");
        log.debug("GenRtf.writeRTF - xmlName : '" + xmlName + "'");
        log.debug("GenRtf.writeRTF - xslName : '" + xslName + "'");
        
        InputStream isXml = new FileInputStream(xmlName);
		// a null imagePath falls back to the xsl's image path in getRTFContent
		writeRTF(isXml, xslName, rtfOutput, imagePath);
    }

    public static void writeRTF(String xmlName, String xslName, OutputStream os) throws Exception {
		writeRTF(xmlName, xslName, os, GenFromFO.getImagePathForFilePath(xslName));
	}
	
    public static void writeRTF(String xmlName, String xslName, OutputStream os, String imagePath) throws Exception {
        log.debug("<< GenRtf.writeRTF to outputStream>>");
        log.debug("GenRtf.writeRTF - xmlName : '" + xmlName + "'");
        log.debug("GenRtf.writeRTF - xslName : '" + xslName + "'");

        String directoryName = "";
        // When the xml path has no "<sep>output<sep>" segment, the temporary file goes one level
        // down into "output"; for example "C:\data\in.xml" gives directoryName "output\".
        if (xmlName.indexOf(File.separator + "output" + File.separator) == -1) {
          directoryName = "output" + File.separator;
        }				
        // The temporary RTF path is built from the xsl file's path plus a name taken from
        // DateUtil's unique time, since getRTFContent needs a real file to write to.
        String rtfOutput = GenFromFO.buildDirectoryPath(xslName, directoryName) + "temp_" + new DateUtil().getUniqueTime() + ".rtf";
		
		InputStream isXml = new FileInputStream(xmlName);
		String outputContent = getRTFContent(isXml, xslName, rtfOutput, imagePath);
		
        // getBytes uses the platform default charset, not the ENCODING read in getRTFContent.
        os.write(outputContent.getBytes());
		os.flush();
		// The caller's stream is closed here, so it cannot be written to after this call.
		os.close();

		// A failed or refused delete only logs; the generated content has already been sent.
		try {
		    boolean b = new File(rtfOutput).delete();
            log.debug("GenRtf.writeRTF - delete temp rtf : '" + rtfOutput + "' : " + b);
		} catch (Throwable e) {
	        log.error("GenRtf.writeRTF - Exception when deleting temp rtf : '" + rtfOutput + "' : '" + e.getMessage() + "'");
		}        
    }

    public static void writeRTF(InputStream isXml, String xslName, String rtfOutput) throws Exception {
		writeRTF(isXml, xslName, rtfOutput, null);
	}
		
    public static void writeRTF(InputStream isXml, String xslName, String rtfOutput, String imagePath) throws Exception {
        log.debug("<< GenRtf.writeRTF >>");
		
		String outputContent = getRTFContent(isXml, xslName, rtfOutput, imagePath);
		// Overwrites the file that getRTFContent just wrote with the post-processed text.
		FileWriter fw = new FileWriter(new File(rtfOutput));
		fw.write(outputContent);
		fw.flush();
		fw.close();
	}
		
    public static String getRTFContent(InputStream isXml, String xslName, String rtfOutput, String imagePath) throws Exception {
		// Uses the APPLICATION_ENCODING.JFOR property when set, else the default; the same
		// encoding produces the FO string and the bytes handed to jfor.
		String ENCODING = StringUtilities.getEString(ApplicationProperties.getProperty("APPLICATION_ENCODING.JFOR"), StringUtilities.DEFAULT_ENCODING);
        log.debug("<< GenRtf2.getFOInput - ENCODING = '" + ENCODING + "'");

        String foString = GenFromFO.getFOString(isXml, xslName, ENCODING);
        log.debug("GenRtf.writeRTF - getFOString : OK");
        
		foString = foString.replaceAll(", sans-serif", "");
		// Puts a non-breaking space before each fo:leader that directly follows a closing '>'.
		foString = foString.replaceAll("><fo:leader", ">&#160;<fo:leader");
	
		int pos = xslName.lastIndexOf(File.separator);
		// Backslashes are doubled because replaceAll reads them as escapes in the replacement;
		// "C:\xsl\a.xsl" becomes "C:\\xsl", which inserts "C:\xsl".
		String path = xslName.substring(0, pos).replaceAll("\\\\", "\\\\\\\\");
		log.debug("GenRtf.writeRTF - path : '" + path + "'");
		foString = foString.replaceAll("#XSLDOCUMENT_PATH#", path);
		
		if (imagePath == null) imagePath = GenFromFO.getImagePathForFilePath(xslName);

		imagePath = imagePath.replaceAll("\\\\", "\\\\\\\\");
		log.debug("GenRtf.writeRTF - imagePath : '" + imagePath + "'");
		foString = foString.replaceAll("#IMAGE_PATH#", imagePath);

		InputSource input = new InputSource(new ByteArrayInputStream(foString.getBytes(ENCODING)));
		Writer output = new BufferedWriter(new FileWriter(rtfOutput));

		// setUserDir changes the JVM-wide user.dir property, so other code in the same process
		// sees the image path as its working directory.
		if (! (StringUtilities.getNString(imagePath)).equals("")) {
            setUserDir(imagePath);
		}

        log.debug("GenRtf.writeRTF - Converting XSL:FO file '" + xslName + "' to RTF output '" + rtfOutput + "'...");
		// The constructor itself runs the conversion and writes the RTF to output.
		new Converter(input, output, Converter.createConverterOption());
        log.debug("GenRtf.writeRTF - Done writing RTF output '" + rtfOutput + "'.");

		// Reads the written RTF back; @TRK_EXP(x) becomes {\fs20\super x}, a 10pt superscript,
		// since RTF font sizes count half-points.
		String rtfContent = FileUtilities.getStringContentFile(new File(rtfOutput))
		                                   .replaceAll("@TRK_EXP\\(([^)]*)\\)", "{\\\\fs20\\\\super $1}")
                                 		   .replaceAll("&nbsp;", " ")
		                                   .replaceAll("&euro;", "E");
	    return rtfContent;
	}

	private static void setUserDir(String dir) {
		if (dir == null) {
            log.debug("relative image path is not supported");
		} else {
		    Properties p = System.getProperties();
		    p.put("user.dir", dir);
		    System.setProperties(p);
		}
	}
		
}
