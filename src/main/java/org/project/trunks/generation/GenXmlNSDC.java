package org.project.trunks.generation;

import java.util.List;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.utilities.StringUtilities;

/**
 * Writes the XML as text whose elements carry the XSL_NAMESPACE prefix. Every add method appends
 * to _content, so callers must close what they open, in reverse order, or the document is
 * malformed.
 */
public class GenXmlNSDC extends GenXml {
	protected String XSL_NAMESPACE; // le nom du namespace pour le fichier xsl

	public GenXmlNSDC() {
		// The property falls back to "nsdc". An empty value means elements are written with no
		// prefix at all.
		this.XSL_NAMESPACE = StringUtilities.getEString(ApplicationProperties.getProperty("XSL.NAMESPACE"), "nsdc");
		if(!this.XSL_NAMESPACE.equals("")) {
			// The colon is kept inside the field so each tag can be built as prefix + local name.
			// With "nsdc" this gives "<nsdc:field>"; with "" it gives "<field>".
			this.XSL_NAMESPACE = this.XSL_NAMESPACE +":";
		}
	}

	/**
	 * The argument must not be null, because equals is called on it directly. Passing "" turns off
	 * the prefix.
	 */
	public GenXmlNSDC(String p_XSL_NAMESPACE) {
		XSL_NAMESPACE = p_XSL_NAMESPACE;
		if(!this.XSL_NAMESPACE.equals("")) {
			this.XSL_NAMESPACE = this.XSL_NAMESPACE +":";
		}
	}

	/**
	 * Crée la structure de base du fichier pour une non gestion des tables
	 *
	 * @return String - Le contenu XML d'exemple.
	 *
	 * @exception Exception
	 */
	public String createXml() throws Exception {

		try {

			// A declaration is only valid at the very start of a document, so nothing is written
			// before it.
			String sFile = "<?xml version=\"1.0\" encoding=\"" + StringUtilities.XML_DEFAULT_ENCODING + "\"?>"+nl;
					// Unlike every other tag in this class, the root start tag and its xmlns
					// declaration are hard-coded to "nsdc". If XSL_NAMESPACE is anything else, the
					// closing tag written further down will not match this one.
					sFile += "  <nsdc:data xmlns:nsdc=\"http://www.rtf2fo.com/NSDC\">"+nl;

					sFile += "      <" + this.XSL_NAMESPACE +"field name=\"_0__NUM_DOSSIER_DPE\">_0__NUM_DOSSIER_DPE_Valeur</" + this.XSL_NAMESPACE +"field>"+nl;
					sFile += "      <" + this.XSL_NAMESPACE +"field name=\"_0__NUM_DOSSIER_OWD\">_0__NUM_DOSSIER_OWD_Valeur</" + this.XSL_NAMESPACE +"field>"+nl;

					// cell-count="3" must equal the number of cell elements in each row below.
					sFile += "      <" + this.XSL_NAMESPACE +"table-cycle cell-count=\"3\" id=\"1\">"+nl;
					sFile += "        <" + this.XSL_NAMESPACE +"row >"+nl;
					sFile += "          <" + this.XSL_NAMESPACE +"cell no=\"1\">1</" + this.XSL_NAMESPACE +"cell>"+nl;
					sFile += "          <" + this.XSL_NAMESPACE +"cell no=\"2\">Ballon</" + this.XSL_NAMESPACE +"cell>"+nl;
					sFile += "          <" + this.XSL_NAMESPACE +"cell no=\"3\">7</" + this.XSL_NAMESPACE +"cell>"+nl;
					sFile += "        </" + this.XSL_NAMESPACE +"row>"+nl;
					sFile += " "+nl;
					sFile += "        <" + this.XSL_NAMESPACE +"row >"+nl;
					sFile += "          <" + this.XSL_NAMESPACE +"cell no=\"1\">2</" + this.XSL_NAMESPACE +"cell>"+nl;
					sFile += "          <" + this.XSL_NAMESPACE +"cell no=\"2\">Roue</" + this.XSL_NAMESPACE +"cell>"+nl;
					sFile += "          <" + this.XSL_NAMESPACE +"cell no=\"3\">8</" + this.XSL_NAMESPACE +"cell>"+nl;
					sFile += "        </" + this.XSL_NAMESPACE +"row>"+nl;
					sFile += "      </" + this.XSL_NAMESPACE +"table-cycle>"+nl;
					sFile += "      <" + this.XSL_NAMESPACE +"field name=\"_0__TOTAL\">_0__TOTAL</" + this.XSL_NAMESPACE +"field>"+nl;

					// The closing tag uses XSL_NAMESPACE, while the opening tag is fixed to
					// "nsdc". The two only match with the default prefix.
					sFile += "  </" + this.XSL_NAMESPACE +"data>"+nl;

			return sFile;
		} catch (Exception e) { throw new Exception(" Exception - CreateXml : " + e.getMessage()); }
	}


	/**
	 * Retourne les données du fichier XML
	 * (un saut de ligne suivi du _content).
	 *
	 * @return String - Le contenu du fichier XML
	 */

	public String getContent(){
		String sReturn = "";

		// A newline always comes before _content. With empty content the result is just nl.
		sReturn += ""  + nl + _content;

		return sReturn;
	}


	/**
	 * Retourne la balise de début pour ouvrir le fichier XML
	 *
	 * @return String - L'en-tête du fichier XML
	 */

	public String getBOF(){
		String sReturn = "";

		sReturn += "<?xml version=\"1.0\" encoding=\"" + StringUtilities.XML_DEFAULT_ENCODING + "\"?>" + nl;
		// The element prefix follows XSL_NAMESPACE, and the namespace declaration binds that same
		// prefix ("nsdc" when no prefix is used).
		sReturn += "   <" + this.XSL_NAMESPACE +"data xmlns:" + (this.XSL_NAMESPACE.equals("") ? "nsdc" : this.XSL_NAMESPACE.substring(0, this.XSL_NAMESPACE.length() - 1)) + "=\"http://www.rtf2fo.com/NSDC\">" + nl;

		return sReturn;
	}


	/**
	 * Retourne la balise de fin pour fermer le fichier XML
	 *
	 * @return String - La balise de fin du fichier XML
	 */

	public String getEOF(){
		String sReturn = "";

		sReturn += "   </" + this.XSL_NAMESPACE +"data>";

		return sReturn;
	}

	/**
	 * Rajoute une liste de lignes dans le contenu XML
	 *
	 *
	 * @exception Exception
	 */

	@SuppressWarnings("unchecked")
	public void addContentList(String tagListId, List vListFieldName, List vListElm) throws Exception{

		try {
			// vListElm is a flat list in row-major order, with nbCol values per row. For example,
			// 2 field names and 6 elements give 3 rows.
			int nbCol = vListFieldName.size();

			_content.append(  "          " + "<" + XSL_NAMESPACE+ "" + tagListId + "> " + nl);
			// An element count that is not a multiple of nbCol makes get(j+i) go out of range on
			// the last row. That error is rethrown as a generic Exception. If nbCol is 0 and
			// vListElm is not empty, j never advances and the loop does not end.
			for (int j=0; j<vListElm.size(); j+=nbCol ) {
				_content.append(  "          " + "   " + "<" + XSL_NAMESPACE+ "row> " + nl);
				for(int i=0; i<nbCol; i++){
					// Cell values must be Strings; anything else fails the cast.
					_content.append(  "          " + "   " + "   " + "<" + XSL_NAMESPACE+ "field name=\"" + vListFieldName.get(i) + "\">" + GenXml.putContent((String)vListElm.get(j+i)) + "</" + XSL_NAMESPACE+ "field> " + nl);
				}
				_content.append(  "          " + "   " + "</" + XSL_NAMESPACE+ "row> " + nl);
			}


			_content.append(  "          " + "</" + XSL_NAMESPACE+ "" + tagListId + "> " + nl);
		} catch (Exception e) { throw new Exception(" Exception - addContentList : " + e.getMessage()); }
	}



    /**
     * Ajout un tag a la chaine
     *
     * @param tagName String
     * @param value String
     *
     * @throws Exception
     */
	public void addContentTag(String tagName, String value) throws Exception {
		try {
			if ((tagName == null) || tagName.trim().equals(""))
				throw new Exception(" Invalid tag name in addContentTag ");

			// If caseSensitive is false, names are upper-cased. "total" then becomes "TOTAL", so
			// the XSL has to match the upper-case form.
			tagName = (caseSensitive) ? tagName : tagName.toUpperCase();

			String xmlLine = "";

			xmlLine = "          " + "<" + XSL_NAMESPACE+ "field name=\"" + tagName + "\">" + GenXml.putContent(value) + "</" + XSL_NAMESPACE+ "field> " + nl;

			_content.append(xmlLine);
		} catch (Exception e) {

			throw new Exception(" Exception - addContentTag : " + e.getMessage());
		}
	}

	/**
	 * Rajoute une balise ouverte à la chaine XML
	 *
	 * @param tagName String
	 * @throws Exception
	 */
	public void addOpenContentTag(String tagName) throws Exception {
		try {
			if ((tagName == null) || tagName.trim().equals(""))
				throw new Exception(" Invalid tag name in addOpenContentTag ");

			tagName = (caseSensitive) ? tagName : tagName.toUpperCase();

			String xmlLine = "";

			// This opens a field element with no closing tag. It must be paired with
			// addCloseContentTag.
			xmlLine = "          " + "<" + XSL_NAMESPACE+ "field name=\"" + tagName + "\"> " + nl;

			_content.append(xmlLine);
		} catch (Exception e) {
			throw new Exception(" Exception - addOpenContentTag : " + e.getMessage());
		}
	}


	/**
	 * Rajoute une balise ouverte à la chaine XML
	 *
	 * @param tagName String
	 * @throws Exception
	 */
	public void addOpenBlock(String tagName) throws Exception {
		try {
			if ((tagName == null) || tagName.trim().equals(""))
				throw new Exception(" Invalid tag name in addOpenContentTag ");

			tagName = (caseSensitive) ? tagName : tagName.toUpperCase();

			String xmlLine = "";

			// The tag name is used as the element name, so it must be a valid XML name. It is
			// closed with addClosedBlock.
			xmlLine = "          " + "<" + XSL_NAMESPACE+ "" + tagName + "> " + nl;

			_content.append(xmlLine);
		} catch (Exception e) {
			throw new Exception(" Exception - addOpenBlock : " + e.getMessage());
		}
	}


	/**
	 * Rajoute une balise ouverte de ligne à la chaine XML
	 *
	 * @throws Exception
	 */
	public void addOpenBlockElm() throws Exception {
		try {

			String xmlLine = "";


			xmlLine = "             " + "<" + XSL_NAMESPACE+ "row> " + nl;

			_content.append(xmlLine);
		} catch (Exception e) {
			throw new Exception(" Exception - addOpenBlock : " + e.getMessage());
		}
	}



	/**
	 *  Rajoute une balise de fermeture à la chaine XML
	 *
	 * @throws Exception
	 */
	public void addCloseContentTag() throws Exception {
		try {
			String xmlLine = "";
			xmlLine = "          " + "</" + XSL_NAMESPACE+ "field> " + nl;
			_content.append(xmlLine);
		} catch (Exception e) {
			throw new Exception(" Exception - addCloseContentTag : " + e.getMessage());
		}
	}

	/**
	 *  Rajoute une balise de fermeture à la chaine XML qui ont été ouvert par une addOpenBlock
	 *
	 * @throws Exception
	 */
	public void addClosedBlock(String tagName) throws Exception {
		try {
			String xmlLine = "";
			// With caseSensitive false the name is upper-cased, as addOpenBlock does, so the tags match.
			tagName = (caseSensitive) ? tagName : tagName.toUpperCase();
			xmlLine = "          " + "</" + XSL_NAMESPACE+ "" + tagName + "> " + nl;
			_content.append(xmlLine);
		} catch (Exception e) {
			throw new Exception(" Exception - addCloseContentTag : " + e.getMessage());
		}
	}


	/**
	 *  Rajoute une balise de fermeture à la chaine XML qui ont été ouvert par une addOpenBlockElm
	 *
	 * @throws Exception
	 */
	public void addClosedBlockElm() throws Exception {
		try {
			String xmlLine = "";
			xmlLine = "             " + "</" + XSL_NAMESPACE+ "row> " + nl;
			_content.append(xmlLine);
		} catch (Exception e) {
			throw new Exception(" Exception - addOpenBlock : " + e.getMessage());
		}
	}


}
