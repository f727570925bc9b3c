package org.project.trunks.generation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.generation.pdf.GenPdf;
import org.project.trunks.generation.rtf.GenRtf;
import org.project.trunks.utilities.HtmlUtilities;
import org.project.trunks.utilities.StringUtilities;

/**
 * Entry points that write a Report's XML to report.getXmlName() and then render it with its XSL.
 * Each overload that has no flag reads DELETE_OUTPUT_FILES, which defaults to false.
 */
public class Generation {

	private static Log log = LogFactory.getLog(Generation.class);


	/**
	 * Permet la création du PDF à partir d'un document XML définit par le rapport.
	 * @param report Rapport. Le rapport permet à travers sa structure
	 * de rassembler les ressources nécessaires pour créer tous les autres documents.
	 * @param out OutputStream dans lequel le PDF est écrit.
	 * @throws Exception
	 */
	public void createPDF(Report report, OutputStream out) throws Exception  {

		boolean deleteFiles = StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false);

		createPDF(report, out, deleteFiles);
	}


	/**
	 * Permet la création du PDF à partir d'un document XML définit par le rapport.
	 * @param report Rapport. Le rapport permet à travers sa structure
	 * de rassembler les ressources nécessaires pour créer tous les autres documents.
	 * @param out OutputStream dans lequel le PDF est écrit.
	 * @throws Exception
	 */
	public void createPDF(Report report, OutputStream out, boolean deleteOutputFiles) throws Exception  {

		GenXml genXml;

		genXml = new GenXml();
		report.createXml(genXml);
		// The XML is written to disk first, because the renderer reads the file by name rather
		// than from memory.
		genXml.writeXml(report.getXmlName());

		GenPdf.writePDF(report.getXmlName(), report.getXslName(), out);

		// Deletion happens only after a successful render. If an exception is thrown earlier, the
		// intermediate files are left on disk.
		if ( deleteOutputFiles )
		    deleteOutputFiles(report.getXmlName(), report.getXslName());
	}



	/**
	 * Permet la création du PDF à partir d'un document XML définit par le rapport.
	 * @param report Rapport. Le rapport permet à travers sa structure
	 * de rassembler les ressources nécessaires pour créer tous les autres documents.
	 * @param pdfName String Le nom du fichier PDF à créer.
	 * @throws Exception
	 */
	public static void createPDF(Report report, String pdfName) throws Exception  {

		boolean deleteFiles = StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false);

		createPDF(report, pdfName, deleteFiles);
	}


	/**
	 * Permet la création du PDF à partir d'un document XML définit par le rapport.
	 * @param report Rapport. Le rapport permet à travers sa structure
	 * de rassembler les ressources nécessaires pour créer tous les autres documents.
	 * @param pdfName String Le nom du fichier PDF à créer.
	 * @throws Exception
	 */
	public static void createPDF(Report report, String pdfName, boolean deleteOutputFiles) throws Exception  {

		GenXml genXml;

		genXml = new GenXml();
		report.createXml(genXml);
		genXml.writeXml(report.getXmlName());

		// Unlike the stream overloads, this path does not check xslName for null.
		log.debug("<< Generation.createPDF - writePDF from file");

		GenPdf.writePDF(report.getXmlName(), report.getXslName(), pdfName);

		if ( deleteOutputFiles )
		    deleteOutputFiles(report.getXmlName(), report.getXslName());
	}


	/**
	 * Permet la création du PDF à partir de 2 fichiers XML et XSL
	 * @param xmlName String Le nom avec le chemin sur le serveur du fichier XML. Les points d'insertion sont dedans.
	 * @param xslName String Le nom avec le chemin sur le serveur du fichier XSL. Les points d'insertion sont dedans.
	 * @param out OutputStream dans lequel le PDF est écrit.
	 * @throws Exception
	 */
	public static void createPDF(String xmlName, String xslName, OutputStream out) throws Exception  {

		boolean deleteFiles = StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false);

		createPDF(xmlName, xslName, out, deleteFiles);
	}



	public static void createPDF(String xmlName, String xslName, OutputStream out, boolean deleteOutputFiles) throws Exception  {

		if ( xslName == null ) {
			log.error("<< Generation.createPDF - xslName = null" );
			throw new Exception("<< Generation.createPDF - xslName = null" );
		}

		log.debug("<< Generation.createPDF - writePDF into OutputStream" );

		GenPdf.writePDF(xmlName, xslName, out);

		log.debug("<< Generation.createPDF - writePDF into OutputStream : OK" );

		if ( deleteOutputFiles )
		    deleteOutputFiles(xmlName, xslName);
	}



	/**
	 * Permet la création du PDF à partir de 2 fichiers XML et XSL
	 * @param xmlName String Le nom avec le chemin sur le serveur du fichier XML. Les points d'insertion sont dedans.
	 * @param xslName String Le nom avec le chemin sur le serveur du fichier XSL. Les points d'insertion sont dedans.
	 * @param pdfName String Le nom du fichier PDF à créer.
	 * @throws Exception
	 */
	public static void createPDF(String xmlName, String xslName, String pdfName) throws Exception  {

		// This overload never deletes files and ignores DELETE_OUTPUT_FILES, unlike its
		// OutputStream counterpart.
		createPDF(xmlName, xslName, pdfName, false);
	}



	public static void createPDF(String xmlName, String xslName, String pdfName, boolean deleteOutputFiles) throws Exception  {

		if ( xslName == null ) {
			log.error("<< Generation.createPDF - xslName = null" );
			throw new Exception("<< Generation.createPDF - xslName = null" );
		}

		GenPdf.writePDF(xmlName, xslName, pdfName);

		if ( deleteOutputFiles )
		    deleteOutputFiles(xmlName, xslName);
	}




	/**
	 * Permet la création du HTML à partir d'un document XML définit par le rapport.
	 * @param report Rapport. Le rapport permet à travers sa structure
	 * de rassembler les ressources nécessaires pour créer tous les autres documents.
	 * @throws Exception
	 */
	public static void createHTML(Report report, String htmlName) throws Exception  {

		// The HTML path always keeps the intermediate XML; it has no delete option.
		GenXml genXml = new GenXml();
		report.createXml(genXml);
		genXml.writeXml(report.getXmlName());
		HtmlUtilities.generateHtml(report.getXmlName(), report.getXslName(), htmlName);
	}



	/**
	 * Permet la création du fichier RTF à partir d'un document XML définit par le rapport.
	 * @param report Rapport. Le rapport permet à travers sa structure
	 * de rassembler les ressources nécessaires pour créer tous les autres documents.
	 * @throws Exception
	 */
	public static void createRTF(Report report, String rtfName) throws Exception  {

		boolean deleteFiles = StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false);

		createRTF(report, rtfName, deleteFiles);
	}



	/**
	 * Permet la création du fichier RTF à partir d'un document XML définit par le rapport.
	 * @param report Rapport. Le rapport permet à travers sa structure
	 * de rassembler les ressources nécessaires pour créer tous les autres documents.
	 * @throws Exception
	 */
	public static void createRTF(Report report, String rtfName, boolean deleteOutputFiles) throws Exception  {

		GenXml genXml;

		genXml = new GenXml();
		report.createXml(genXml);
		genXml.writeXml(report.getXmlName());

		log.debug("<< Generation.createRTF - writeRTF from file");

		GenRtf.writeRTF(report.getXmlName(), report.getXslName(), rtfName);

		if ( deleteOutputFiles )
		    deleteOutputFiles(report.getXmlName(), report.getXslName());
}


	/**
	 * Permet la création du RTF dans un OutputStream à partir d'un document XML définit par le rapport.
	 *
	 * @param report Report
	 * @param os OutputStream
	 * @throws Exception
	 */
	public static void createRTF(Report report, OutputStream os) throws Exception {

		boolean deleteFiles = StringUtilities.stringToBoolean(ApplicationProperties.getProperty("DELETE_OUTPUT_FILES"), false);

		createRTF(report, os, deleteFiles);
    }


	/**
	 * Permet la création du RTF dans un OutputStream à partir d'un document XML définit par le rapport.
	 *
	 * @param report Report
	 * @param os OutputStream
	 * @param deleteOutputFiles boolean
	 * @throws Exception
	 */
	public static void createRTF(Report report, OutputStream os, boolean deleteOutputFiles) throws Exception {

		GenXml genXml;

		genXml = new GenXml();
		report.createXml(genXml);
		genXml.writeXml(report.getXmlName());

		log.debug("<< Generation.createRTF - writeRTF from file to output stream");


		GenRtf.writeRTF(report.getXmlName(), report.getXslName(), os);


		if ( deleteOutputFiles )
		    deleteOutputFiles(report.getXmlName(), report.getXslName());
    }



	/**
	 * deleteOutputFiles
	 *
	 * suppression des fichiers xml et xsl
	 *
	 * @param xmlName String
	 * @param xslName String
	 */
	public static void deleteOutputFiles(String xmlName, String xslName) {

		log.debug("Generation.deleteOutputFiles - Begin");

		try {
			if (xmlName != null) {
				// Only files whose path contains a directory named "output" are deleted. Templates
				// and inputs elsewhere are kept. For example, "/app/output/r.xml" is removed but
				// "/app/xsl/r.xsl" is not.
				if ( xmlName.indexOf(File.separator + "output" + File.separator) != -1 ) {
				  // The boolean result of delete is ignored, so a failed deletion is still logged
				  // as deleted.
				  new File(xmlName).delete();
				  log.debug("Generation.deleteOutputFiles - xml file["+xmlName+"] deleted");
				}
			}

			if (xslName != null) {
				if ( xslName.indexOf(File.separator + "output" + File.separator) != -1 ) {
				  new File(xslName).delete();
				  log.debug("Generation.deleteOutputFiles - xsl file["+xslName+"] deleted");
				}
			}
		} catch (Exception e) {
				log.error("Generation.deleteOutputFiles - EXCEPTION : '"+e.getMessage()+"'") ;
		}


		log.debug("Generation.deleteOutputFiles - End");
	}


    /**
     * Prend le fichier xml formaté en entrée et le transforme via le fichier xsl
     * @param xmlName String
     * @param xslName String
     * @param outName String
     * @throws Exception
     */
	public static void transform(String xmlName, String xslName, String outName) throws
		Exception {
		// The FileOutputStream is closed here once the transform ends.
		OutputStream out = new FileOutputStream(outName);
		try {
			transform(new StreamSource(xmlName), new StreamSource(xslName),
					  out);
		} finally {
			out.close();
		}
	}


    /**
     * Prend le fichier xml formaté en entrée et le transforme via le fichier xsl
     * @param xml
     * @param xsl
     * @param outStream
     * @throws Exception
     */
	public static void transform(StreamSource xml, StreamSource xsl,
								 OutputStream outStream) throws Exception {
		log.debug("<< Generation.transform - Begin >>>" );
		try {
			TransformerFactory tFactory = TransformerFactory.newInstance();


			// A new factory and transformer are built on every call, so no compiled stylesheet is
			// reused between calls.
			Transformer transformer = tFactory.newTransformer(xsl);

			transformer.transform(xml, new StreamResult(outStream));


		} catch (Exception e) {
			// The original exception is replaced, and only its message is kept; the stack trace is
			// lost.
			throw new Exception(" Exception - GenUtilities.transform : " + e.getMessage());
		}
		log.debug("<< Generation.transform - End >>>" );
	}

}
