/*
 * Builds an XML data document as text, held in two pieces on the instance: a layout string that
 * setLayout replaces and a content buffer that the add methods extend in call order.
 * writeXml(String) joins them between the prolog with its opening ROOT tag and the closing ROOT
 * tag, then sends the result to a file or to an HTTP URL. Values are wrapped in CDATA sections by
 * putContent. The open and close methods only append tags, so the caller must pair and nest them
 * in order for the output to be well formed. The nl separator applies to every piece built after
 * it is set.
 */
package org.project.trunks.generation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.StringUtilities;

/**
 * 
 * Cette class permet de generer du contenu XML de donnees (layout + contenu).
 * Le document genere peut etre ecrit dans un fichier ou envoye vers une URL.
 * 
 */

public class GenXml {

	/**
	 * CDATA. <br>
	 */
	public static final String cdata_end = "]]>";

	/**
	 * CDATA. <br>
	 */
	public static final String cdata_start = "<![CDATA[";

	/**
	 * Shared logger, written to only by writeXml(String, String) and only at debug level.
	 */
	private static Log log = LogFactory.getLog(GenXml.class);
	
	/**
	 * new line. <br>
	 */
	protected String nl = "\n";

	/**
	 * noms de tags sensibles a la casse. <br>
	 */
	protected boolean caseSensitive;
	
	/**
	 * layout. <br>
	 */
	protected String _layout = "";

	/**
	 * content. <br>
	 */
	protected StringBuffer _content = new StringBuffer("");
	
	/**
	 * Starts with an empty layout, an empty content buffer, "\n" line breaks and caseSensitive
	 * false, so tag names given to the tag methods are uppercased.
	 */
	public GenXml() {}

	/**
	 * Entoure le contenu d'une section CDATA. <br>
	 * 
	 * @param sContenu contenu
	 * 
	 * @return contenu en CDATA
	 * 
	 */
	public static String putContent(String sContenu) {
		// The section ends at the first "]]>", so each "]]>" of sContenu is split across two
		// sections. A null sContenu is appended as the text "null".
		StringBuffer sForme = new StringBuffer("");
		// Worked example: "a]]>b" becomes "<![CDATA[a]]]]><![CDATA[>b]]>", which a parser reads
		// back as "a]]>b".
		sForme.append(cdata_start).append(String.valueOf(sContenu).replace("]]>", "]]]]><![CDATA[>")).append(cdata_end);
		return sForme.toString();
	}
	
	
	/**
	 * cree la chaine d'un document XML d'exemple. <br>
	 *
	 * @return document XML
	 */
	public String createXml() throws Exception {
		try {
			// Fixed sample with the same ROOT / ROOTLAYOUT / ROOTCONTENT shape the builder methods
			// produce; it reads no instance state except nl, so earlier setLayout or add calls do
			// not change it.
			String sFile = new StringBuffer()
							.append("<?xml version=\"1.0\" encoding=\"").append(StringUtilities.XML_DEFAULT_ENCODING).append("\"?> ").append(nl)						
							.append("   <ROOT> ").append(nl)
							.append("        <ROOTLAYOUT> ").append(nl)
							.append("          <TITLE>Web Project</TITLE> ").append(nl)
							.append("          <SUBTITLE>Liste</SUBTITLE> ").append(nl)
							.append("          <FOOTER> ").append(nl)
							.append("             <LINE> ").append(nl)
							.append("                <CONTENT_L>Trunks - Date de creation : 03/05/2002</CONTENT_L> ").append(nl)
							.append("                <CONTENT_R>Web Project - Liste</CONTENT_R> ").append(nl)
							.append("             </LINE> ").append(nl)
							.append("             <LINE> ").append(nl)
							.append("               <CONTENT_L> </CONTENT_L> ").append(nl)
							.append("               <CONTENT_R> </CONTENT_R> ").append(nl)
							.append("             </LINE> ").append(nl)
							.append("           </FOOTER> ").append(nl)
							.append("        </ROOTLAYOUT> ").append(nl)
							.append("").append(nl)
							.append("        <ROOTCONTENT> ").append(nl)
							.append("          <LIST> ").append(nl)
							.append("             <T_ELM> ").append(nl)
							.append("                <T_COL_1>ID</T_COL_1> ").append(nl)
							.append("                <T_COL_2>Title</T_COL_2> ").append(nl)
							.append("             </T_ELM> ").append(nl)
							.append("             <ELM> ").append(nl)
							.append("                <COL_1>1</COL_1> ").append(nl)
							.append("                <COL_2>aaaaaaaaaaaaaaaaaaaaa</COL_2> ").append(nl)
							.append("             </ELM> ").append(nl)
							.append("             <ELM> ").append(nl)
							.append("                <COL_1>2</COL_1> ").append(nl)
							.append("                <COL_2>bbbbbbbbbbbbbbbbbbbbb</COL_2> ").append(nl)
							.append("             </ELM> ").append(nl)
							.append("         </LIST> ").append(nl)
							.append("         <INFO> ").append(nl)
							.append("           <T_INFO> ").append(nl)
							.append("             Informations ").append(nl)
							.append("           </T_INFO> ").append(nl)
							.append("           <LINE> ").append(nl)
							.append("                <CONTENT_L>Resultat : </CONTENT_L> ").append(nl)
							.append("                <CONTENT_R>4</CONTENT_R> ").append(nl)
							.append("           </LINE> ").append(nl)
							.append("           <LINE> ").append(nl)
							.append("                <CONTENT_L> </CONTENT_L> ").append(nl)
							.append("                <CONTENT_R> </CONTENT_R> ").append(nl)
							.append("           </LINE> ").append(nl)
							.append("         </INFO> ").append(nl)
							.append("       </ROOTCONTENT> ").append(nl)
							.append("   </ROOT>")
							.toString();							
			return(sFile);
		}
		catch (Exception e) {
			// Rethrows a plain Exception carrying only the original message prefixed by the method
			// name; every other method here follows the same pattern.
			throw new Exception(" Exception - CreateXml : " + e.getMessage());
		}
	}

	/**
	 * getBOF. <br>
	 *
	 * @return debut du document
	 */
	public String getBOF() {
		// Opening half of the document; writeXml puts it first and getEOF's closing tag last, so
		// the two must stay paired.
		return new StringBuffer()
					.append("<?xml version=\"1.0\" encoding=\"").append(StringUtilities.XML_DEFAULT_ENCODING).append("\"?> ").append(nl)						
					.append("   <ROOT> ").append(nl)
					.toString();
	}

	/**
	 * getLayout. <br>
	 *
	 * @return layout
	 */
	public String getLayout() {
		// Empty until setLayout is called; in that case writeXml emits no ROOTLAYOUT element.
		return(_layout);
	}
	
	/**
	 * getContent. <br>
	 *
	 * @return contenu entoure de ROOTCONTENT
	 */
	public String getContent() {
		// Wraps the buffer without clearing it, so repeated calls return the same text plus
		// anything appended since the last call.
		return new StringBuffer("")
					.append(nl)
					.append("        <ROOTCONTENT> ").append(nl)
					.append(_content)
					.append("        </ROOTCONTENT> ").append(nl)
					.toString();
	}

	/**
	 * getEOF. <br>
	 *
	 * @return fin du document
	 */
	public String getEOF() {
		// Ends the document with no trailing line separator.
		return("   </ROOT>");
	}
	
	/**
	 * setLayout. <br>
	 *
	 * @param sTitle titre
	 * @param sSubTitle sous-titre
	 * @param vFooter lignes de pied de page (paires gauche / droite)
	 */
	public void setLayout(String sTitle, String sSubTitle, List vFooter) throws Exception {	
		// Passes "" as the second subtitle, so the layout still holds a SUBTITLE2 element.
		setLayout(sTitle, sSubTitle, "", vFooter);
	}
	
	/**
	 * setLayout. <br>
	 *
	 * @param sTitle titre
	 * @param sSubTitle sous-titre
	 * @param sSubTitle2 second sous-titre
	 * @param vFooter lignes de pied de page (paires gauche / droite)
	 */
	public void setLayout(String sTitle, String sSubTitle, String sSubTitle2, List vFooter) throws Exception {			
		// Null title and subtitle become empty CDATA sections rather than the text "null" that
		// putContent would produce.
		if (sTitle == null) sTitle ="";
		if (sSubTitle == null) sSubTitle ="";
		// A null footer list gives an empty FOOTER element.
		if (vFooter == null) vFooter = new ArrayList();		
						
		// initialisations
		_layout = new StringBuffer()								
					.append("        <ROOTLAYOUT> ").append(nl)
					.append("          <TITLE>").append(putContent(sTitle)).append("</TITLE> ").append(nl)
					.append("          <SUBTITLE>").append(putContent(sSubTitle)).append("</SUBTITLE> ").append(nl)
					.append("          <SUBTITLE2>").append(putContent(StringUtilities.getNString(sSubTitle2))).append("</SUBTITLE2> ").append(nl)
					.append("          <FOOTER> ").append(nl)
					.toString();
		
		// Footer items are read in pairs, left then right: ["A","B","C","D"] gives two LINE
		// elements, A|B and C|D. An odd count makes the last get(i+1) throw
		// IndexOutOfBoundsException, and each item must be a String or the cast fails.
		for (int i=0; i<vFooter.size(); i+=2) {
			_layout = new StringBuffer("")
								.append(_layout)
								.append("             <LINE> ").append(nl)
								.append("                <CONTENT_L>").append(putContent((String) vFooter.get(i))).append("</CONTENT_L> ").append(nl)
								.append("                <CONTENT_R>").append(putContent((String) vFooter.get(i+1))).append("</CONTENT_R> ").append(nl)
								.append("             </LINE> ").append(nl)
								.toString();
		}
		
		// Closes FOOTER and ROOTLAYOUT; each setLayout call replaces the whole layout rather than
		// adding to it.
		_layout = new StringBuffer("")			
					.append(_layout)
					.append("          </FOOTER> ").append(nl)
					.append("        </ROOTLAYOUT> ").append(nl)
					.toString();
	}
	
	
	/**
	 * addContentList. <br>
	 *
	 * @param tagListName 
	 * @param vListTitle 
	 * @param vListElm 
	 */
	public void addContentList(String tagListName, List vListTitle, List vListElm) throws Exception {
		try {			
			// A null or blank list name falls back to LIST.
			if (tagListName == null || tagListName.trim().equals(""))
				tagListName = "LIST";
			// List names are always uppercased, whatever caseSensitive says.
			tagListName = tagListName.toUpperCase();
			
			// 1. titres -------------------------------------------------------------------------
			_content				
				.append("          <").append(tagListName).append("> ").append(nl)
				.append("             <T_ELM> ").append(nl);
			
			// The title count fixes the column count; vListElm is a flat list read nbCol items per
			// ELM row.
			int nbCol = vListTitle.size();
			for (int i=0; i<nbCol; i++) {
				// Column tags are numbered from 1, so the first title goes into T_COL_1.
				_content.append("                <T_COL_").append(i+1).append(">").append(putContent((String) vListTitle.get(i))).append("</T_COL_").append(i+1).append("> ").append(nl);
			}
			_content.append("             </T_ELM> ").append(nl);

			// 2. elements	-------------------------------------------------------------------------
			int nbElm = 0;
			// Worked example: with 2 titles and 5 elements, rows read indexes (0,1) and (2,3),
			// then j=4 reads index 5 and throws, so vListElm.size() must be a multiple of nbCol.
			// nbCol must be above zero whenever vListElm has items, since j advances by nbCol.
			for (int j=0; j<vListElm.size(); j+=nbCol) {				
				nbElm++;
				_content.append("             <ELM> ").append(nl);
				for (int i=0; i<nbCol; i++) {
					// j + i is the flat index of column i in the row that starts at j.
					_content.append("                <COL_").append(i+1).append(">").append(putContent((String) vListElm.get(j + i))).append("</COL_").append(i+1).append("> ").append(nl);					
				}
				_content.append("             </ELM> ").append(nl);
			}			
					
			_content
					.append("          </").append(tagListName).append("> ").append(nl);
		} catch (Exception e) {
			// Tags appended before a failure stay in the content buffer, which may then hold an
			// unclosed list element.
			throw new Exception(" Exception - addContentList : " + e.getMessage());
		}
	}
	
	/**
	 * addContentList. <br>
	 *
	 * @param tagListName 
	 * @param nbCol 
	 * @param vListElm 
	 */
	public void addContentList(String tagListName, int nbCol, List vListElm) throws Exception {
		// Same flat-list layout as the other overload, with no T_ELM title row; the caller
		// supplies nbCol directly.
		try {			
			if (tagListName == null || tagListName.trim().equals(""))
				tagListName = "LIST";
			tagListName = tagListName.toUpperCase();			
			
			// 1 - debut			
			_content
					.append("          <").append(tagListName).append("> ").append(nl);
			
			// 2. elements	-------------------------------------------------------------------------
			int nbElm = 0;
			// vListElm.size() must be a multiple of nbCol, and nbCol must be positive when the
			// list has items; e.g. nbCol 3 and 6 items give two ELM rows.
			for (int j=0; j<vListElm.size(); j+=nbCol) {				
				nbElm++;
				_content.append("             <ELM> ").append(nl);
				for (int i=0; i<nbCol; i++) {
					_content.append("                <COL_").append(i+1).append(">").append(putContent((String) vListElm.get(j + i))).append("</COL_").append(i+1).append("> ").append(nl);					
				}
				_content.append("             </ELM> ").append(nl);
			}			
					
			_content
					.append("          </").append(tagListName).append("> ").append(nl);
		} catch (Exception e) {
			throw new Exception(" Exception - addContentList : " + e.getMessage());
		}
	}
	
	/**
	 * addContentTag. <br>
	 *
	 * @param tagName 
	 * @param value 
	 * @throws Exception 
	 */
	public void addContentTag(String tagName, String value) throws Exception {
		// Unlike the list methods, tag case here follows caseSensitive; a null value is written as
		// the text "null" inside CDATA.
		try {
			if (tagName == null || tagName.trim().equals("")) 
				throw new Exception(" Invalid tag name in addContentTag ");
			if (!caseSensitive) tagName = tagName.toUpperCase();
			_content				
					.append("          <").append(tagName).append(">").append(putContent(value)).append("</").append(tagName).append("> ").append(nl);					
		} catch (Exception e) {
			throw new Exception(" Exception - addContentTag : " + e.getMessage());
		}
	}
	
	/**
	 * addOpenContentTag. <br>
	 *
	 * @param tagName 
	 * @throws Exception 
	 */
	public void addOpenContentTag(String tagName) throws Exception {
		try {
			if (tagName == null || tagName.trim().equals("")) 
				throw new Exception(" Invalid tag name in addOpenContentTag ");
			// With caseSensitive false, "row" and "ROW" give the same tag, which keeps open and
			// close calls matching whatever case the caller uses.
			tagName = (caseSensitive? tagName : tagName.toUpperCase());			
			
			// Only the opening tag is written; a later addCloseContentTag with the same name must
			// close it.
			_content				
					.append("          <").append(tagName).append("> ").append(nl);					
		} catch (Exception e) {
			throw new Exception(" Exception - addOpenContentTag : " + e.getMessage());
		}
	}	
	
	/**
	 * addCloseContentTag. <br>
	 *
	 * @param tagName 
	 * @throws Exception 
	 */
	public void addCloseContentTag(String tagName) throws Exception {
		try {
			if (tagName == null || tagName.trim().equals("")) 
				throw new Exception(" Invalid tag name in addCloseContentTag ");
			// Apply the same case rule as the opening call, or the closing tag will not match.
			tagName = (caseSensitive? tagName : tagName.toUpperCase());			
			
			_content				
					.append("          </").append(tagName).append("> ").append(nl);					
		} catch (Exception e) {
			throw new Exception(" Exception - addCloseContentTag : " + e.getMessage());
		}
	}	
	
	/**
	 * addContentInfo. <br>
	 *
	 * @param vList 
	 * @param vListElm 
	 * @throws Exception 
	 */
	public void addContentInfo(List vList, List vListElm) throws Exception {		
		try {
			_content
				.append("");		
		} catch (Exception e) {
			throw new Exception(" Exception - addContentInfo : " + e.getMessage());
		}
	}
	
	/**
	 * addOpenBlock. <br>
	 *
	 * @param tagName 
	 * @throws Exception 
	 */
	public void addOpenBlock(String tagName) throws Exception {
		try {
			if (tagName == null || tagName.trim().equals("")) 
				throw new Exception(" Invalid tag name in addOpenContentTag ");
			// Writes the same opening tag as addOpenContentTag and is meant to pair with
			// addClosedBlock.
			tagName = (caseSensitive? tagName : tagName.toUpperCase());			
			
			_content				
					.append("          <").append(tagName).append("> ").append(nl);					
		} catch (Exception e) {
			throw new Exception(" Exception - addOpenBlock : " + e.getMessage());
		}
	}
	
	/**
	 * addOpenBlockElm. <br>
	 * 
	 * @throws Exception 
	 */
	public void addOpenBlockElm() throws Exception {		
		// The row tag is always lowercase and is never affected by caseSensitive; pair each call
		// with addClosedBlockElm.
		try {			
			// 1 - debut			
			_content
					.append("             <row> ").append(nl);
		} catch (Exception e) {
			throw new Exception(" Exception - addOpenBlockElm : " + e.getMessage());
		}
	}	

	/**
	 * addClosedBlock. <br>
	 *
	 * @param tagName 
	 * @throws Exception 
	 */
	public void addClosedBlock(String tagName) throws Exception {
		try {
			if (tagName == null || tagName.trim().equals("")) 
				throw new Exception(" Invalid tag name in addClosedBlock ");
			// The case rule must match the one used when the block was opened.
			tagName = (caseSensitive? tagName : tagName.toUpperCase());			
			
			_content				
					.append("          </").append(tagName).append("> ").append(nl);					
		} catch (Exception e) {
			throw new Exception(" Exception - addClosedBlock : " + e.getMessage());
		}
	}	
	
	/**
	 * addClosedBlockElm. <br>
	 * 
	 * @throws Exception 
	 */
	public void addClosedBlockElm() throws Exception {		
		// Closes the element opened by addOpenBlockElm.
		try {			
			// fin
			_content
					.append("             </row> ").append(nl);
		} catch (Exception e) {
			throw new Exception(" Exception - addClosedBlockElm : " + e.getMessage());
		}
	}	
	
	
	/**
	 * writeXml. <br>
	 *
	 * @param xmlName fichier ou URL de destination
	 * @throws Exception 
	 */
	public void writeXml(String xmlName) throws Exception {
		// Each call appends another _SYSDATE_ tag to the shared buffer, so writing the same
		// instance twice puts two dates in the second document.
		addContentTag("_SYSDATE_", DateUtil.getSysdate());

		// Order is BOF, an XML comment, layout, content, EOF; the comment sits inside ROOT right
		// after its opening tag.
		StringBuffer sFile = new StringBuffer("");
		sFile.append(getBOF());
		sFile.append(new String("<!-- Generation d'un document XML de donnees ( format '" + StringUtilities.XML_DEFAULT_ENCODING + "') -->"));
		sFile.append(getLayout());
		sFile.append(getContent());
		sFile.append(getEOF());
				
		writeXml(xmlName, sFile.toString());
	}
	
	/**
	 * writeXml. <br>
	 * Ecrit dans un fichier, ou vers l'URL si le nom contient "http:". <br>
	 *
	 * @param xmlName fichier ou URL de destination
	 * @param sFile document XML
	 * @throws Exception 
	 */
	protected void writeXml(String xmlName, String sFile) throws Exception {		
		// The first write is the debug log of the destination before the branch is chosen.
		log.debug("<< GenXml.writeXml xmlName = " + xmlName);
		
		try {
			// The URL branch is taken whenever "http:" appears anywhere in the name; any other
			// name is opened as a file path, which FileOutputStream creates or overwrites.
			if (xmlName.indexOf("http:") == -1) {
				log.debug("<< GenXml.writeXml - file - BufferedWriter");
				File f = new File(xmlName);				
				// The file encoding matches the one getBOF declares in the prolog.
				Writer out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f), StringUtilities.XML_DEFAULT_ENCODING));
				out.write(sFile);
				out.flush();
				out.close();
			} else {
				log.debug("<< GenXml.writeXml - url");
				// A malformed URL throws here and is rethrown below with the writeXml prefix.
				URL url = new URL(xmlName);
				URLConnection connection = url.openConnection();
				
				// Must be set before getOutputStream, which URLConnection otherwise refuses.
				connection.setDoOutput(true);
	
				// This writer uses XML_DEFAULT_ENCODING, the encoding the prolog declares.
				PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(connection.getOutputStream(), StringUtilities.XML_DEFAULT_ENCODING));
				printWriter.write(sFile);
				printWriter.flush();
				printWriter.close();
				// the request is only sent when the response is asked for
				connection.getInputStream().close();
			}		
		} catch (Exception e) {
			log.debug("<< GenXml.writeXml - Exception : '" + e.getMessage() + "'");
			// Logs at debug level and rethrows with the message only.
			throw new Exception(" Exception - writeXml : " + e.getMessage());
		}
	}
	
	/**
	 * addCustomTagContentList. <br>
	 *
	 * @param tagListName 
	 * @param vColumn noms des tags de colonnes
	 * @param vListElm 
	 */
	public void addCustomTagContentList(String tagListName, List vColumn, List vListElm) throws Exception {
		try {			
			if (tagListName == null || tagListName.trim().equals(""))
				tagListName = "LIST";
			// Like the other list methods, the list name is uppercased, but the column tag names
			// below are used as given.
			tagListName = tagListName.toUpperCase();
			
			// 1. entete -------------------------------------------------------------------------
			_content				
				.append("          <").append(tagListName).append("> ").append(nl);
			// 2. elements	-------------------------------------------------------------------------
			int nbElm = 0;
			// Column tag names come from vColumn, and its size sets how many flat items form one
			// ELM row.
			int nbCol = vColumn.size();
			// The same flat-list rule applies: vListElm.size() must be a multiple of
			// vColumn.size(), which must be positive when the list has items.
			for (int j=0; j<vListElm.size(); j+=nbCol) {				
				nbElm++;
				_content.append("             <ELM> ").append(nl);
				for (int i=0; i<nbCol; i++) {
					String tag_nomCol = (String) vColumn.get(i);
					// A column whose name getNString turns into an empty string gets COL_n
					// instead; for the second column that is COL_2.
					if (StringUtilities.getNString(tag_nomCol).equals(""))
						tag_nomCol = "COL_" + (i+1);
					_content
						.append("                <").append(tag_nomCol)
								.append(">")
									.append(putContent((String) vListElm.get(j + i)))
								.append("</")
									.append(tag_nomCol)
									.append("> ").append(nl);					
				}
				_content.append("             </ELM> ").append(nl);
			}			
					
			_content
					.append("          </").append(tagListName).append("> ").append(nl);
		} catch (Exception e) {
			throw new Exception(" Exception - addContentList : " + e.getMessage());
		}
	}
	
	/**
	 * setReportType. <br>
	 *
	 * @param reportType 
	 * @throws Exception 
	 */
	public void setReportType(String reportType) throws Exception {
		// Stores the report type as a REPORT_TYPE tag at the current position in the content
		// buffer, so its place depends on when it is called.
		addContentTag("REPORT_TYPE", reportType);
	}
	

	public boolean isCaseSensitive() {
		return caseSensitive;
	}

	/**
	 * Affects only tags appended after the call; the list methods ignore it.
	 */
	public void setCaseSensitive(boolean b) {
		caseSensitive = b;
	}

	public String getNl() {
		return nl;
	}

	/**
	 * Used by every later builder call; text already in the layout or content keeps the separator
	 * it was built with.
	 */
	public void setNl(String nl) {
		this.nl = nl;
	}
}
