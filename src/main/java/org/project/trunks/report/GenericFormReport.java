/*
 * Renders one record of Fields as an XSL-FO form and fills an XSL template with it.
 * processXSLContent calls createForm, which has fillContent write the nested table into one buffer
 * and the bare rows into another. Both strings are stored in the hashtable under the given id and
 * id + "_CONTENT", and FileTransformer.fill then applies them to the template found under pathGen,
 * writing to xslName. The colour, font and border settings are static, loaded once when the class
 * initialises, and shared by every instance.
 */
package org.project.trunks.report;

import java.io.File;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.generation.FileTransformer;
import org.project.trunks.utilities.StringUtilities;

/**
 * Execution d'un état sur la base d'un Form.
 * 
 */


public class GenericFormReport extends GenericReport{
  	/** Logger for this class */
	private static Log log = LogFactory.getLog(GenericFormReport.class);

	protected static LayoutProperties lp = new LayoutProperties(); 
	/**
	 * Set from LayoutProperties in the static block below. They are class-wide, so every report
	 * uses the same styling.
	 */
	protected static String form_BACKGROUND_COLOR = null;
	protected static String form_CELL_BORDER_WIDTH = null;
	
	protected static String formLabel_COLOR = null;
	protected static String formLabel_BACKGROUND_COLOR = null;
	protected static String formLabel_BACKGROUND_IMAGE = null;
	protected static String formLabel_FONT_SIZE = null;
	
	protected static String formValue_COLOR = null;
	protected static String formValue_BACKGROUND_COLOR = null;
	protected static String formValue_BACKGROUND_IMAGE = null;
	protected static String formValue_FONT_SIZE = null;

	
	/**
	 * Relative path. processXSLContent prefixes it with pathGen.
	 */
	protected String templateXslFileName_form = "xsl" + File.separator + "genForm.xsl"; 

	
	static {
		// The keys "form", "formLabel" and "formValue" select the style group for the outer table,
		// the label cells and the value cells.
		form_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("form");
		form_CELL_BORDER_WIDTH = LayoutProperties.getCELL_BORDER_WIDTH("form");
		
		formLabel_COLOR = LayoutProperties.getCOLOR("formLabel");
		formLabel_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("formLabel");
		formLabel_BACKGROUND_IMAGE = LayoutProperties.getBACKGROUND_IMAGE("formLabel");
		formLabel_FONT_SIZE = LayoutProperties.getFONT_SIZE("formLabel");
		
		formValue_COLOR = LayoutProperties.getCOLOR("formValue");
		formValue_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("formValue");
		formValue_BACKGROUND_IMAGE = LayoutProperties.getBACKGROUND_IMAGE("formValue");
		formValue_FONT_SIZE = LayoutProperties.getFONT_SIZE("formValue");
	}
	
	
	// Liste des valeurs
	protected Field[] fields;

	/**
	 * @param reportTitle
	 * @param p_pathGen
	 * @param p_titles
	 * @param p_reportType
	 */
	public GenericFormReport(String reportTitle, String p_pathGen, Field[] p_titles, String p_reportType) {
		// This constructor leaves fields unset, so createForm here needs the five-argument
		// constructor or a subclass that supplies its own records.
		super(reportTitle, p_pathGen, p_titles, p_reportType);
	}

	public GenericFormReport(String reportTitle, String p_pathGen, Field[] p_titles,Field[] p_fields, String p_reportType) {
		super(reportTitle, p_pathGen, p_titles, p_reportType);
		
		fields = p_fields;
	}

	
	/**
	 * Traitement du fichier XSL.
	 * 
	 * @param hs	HashTable contenant les données à afficher
	 */
	public void processXSLContent(Hashtable hs) throws Exception{
		
		// The entries must be in hs before fill runs, because fill reads them from the same table.
		createForm("FORM", hs, g_tableWidth);		
		log.debug("GenericFormReport.processXSLContent - createForm - OK ");
		FileTransformer.fill(pathGen + File.separator + templateXslFileName_form, xslName, hs);
	}

		
	/**
	 * Génération du Formulaire.
	 * 
	 * @param id					ID du Report du XSL à remplacer
	 * @param hs					HashTable contenant les données à afficher
	 * @param tableWidth			La largeur de l'écran 
	 */
	protected void createForm(String id, Hashtable hs, int tableWidth){
		StringBuffer sForm = new StringBuffer("");

		StringBuffer sFormContent = new StringBuffer("");
		
		fillContent(fields, sForm, sFormContent,tableWidth);

		// The first entry holds the complete wrapped table. The second holds only the field rows.
		hs.put(id, sForm.toString());
		hs.put(id + "_CONTENT", sFormContent.toString());
	}

	
	/**
  	 * @param fields
  	 * @param sForm
  	 * @param sFormContent
  	 * @param tableWidth
	 */
	protected void fillContent(Field[] fields, StringBuffer sForm, StringBuffer sFormContent,int tableWidth) {
	  
		// If the request lookup fails, this stays empty and any background-image attribute
		// contains only the configured file name.
		String reportImagePath = "";
		try {
			// Accès à l'objet requête
			HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
			String webAppPath = request.getSession().getServletContext().getRealPath("");
			// On extrait le répertoire principal pour récupérer le path des images 
			reportImagePath = webAppPath + File.separator + "images" + File.separator + "report" + File.separator;
		} catch (Throwable  tw) {
			// Erreur ignorée : l'état est généré sans les images de fond
		}

		sForm.append("<fo:table table-layout='fixed'>" + nl);
		// The outer single-column table takes its width from tableWidth in millimetres. The inner
		// columns are fixed at 10 + 60 + 110 + 10 = 190 mm whatever that width is.
		sForm.append("<fo:table-column column-width='" + (tableWidth) + "mm'/>" + nl);
		sForm.append("<fo:table-body>" + nl);
		sForm.append("<fo:table-row keep-with-previous='always'>" + nl);
		sForm.append("<fo:table-cell background-color='" + form_BACKGROUND_COLOR + "'  border-color='black' border-width='0.6pt' border-style='solid' >" + nl);
		sForm.append("<fo:block>" + nl);
		
		sForm.append("<fo:table table-layout='fixed' start-indent='6pt'>" + nl);
		sForm.append("  <fo:table-column column-width='10mm'/>" + nl);
		sForm.append("  <fo:table-column column-width='60mm'/>" + nl);
		sForm.append("  <fo:table-column column-width='110mm'/>" + nl);
		sForm.append("  <fo:table-column column-width='10mm'/>" + nl);
		sForm.append("  <fo:table-body>" + nl);
		sForm.append("  <fo:table-row keep-with-previous='always' space-before.optimum='6pt' font-size='10pt'>" + nl);
		sForm.append("  \t<fo:table-cell number-columns-spanned='4'>" + nl);
		sForm.append("    <!-- Espace --><fo:block line-height='10pt'>&#160;</fo:block>" + nl);
		sForm.append("    </fo:table-cell>" + nl);
		sForm.append("  </fo:table-row>" + nl);
		// This marks where this call's rows begin. A caller can reuse one sFormContent across
		// several records, and substring(start) then copies only the new rows into sForm.
		int start = sFormContent.length();
		for (int i= 0 ; i < fields.length; i++) {
			Field field = fields[i];
			// Each remaining field produces one four-cell row: a blank cell, the label, the value
			// and another blank cell.
			if (!field.getKind().equals(FieldKind.HIDDEN) && field.isVisible_print()){	// Les champs HIDDEN ne sont pas imprimés
				String val = field.getFieldValue(titles, fields);// Valeur à imprimer
				String sVal = "";
				// The prefix and suffix are added only to non-empty values. Any "]]>" is split
				// across two CDATA sections so it cannot end the section early: "a]]>b" becomes
				// "<![CDATA[a]]]]><![CDATA[>b]]>".
				if (!val.equals("")){	// On n'applique pas les règles de gestion s'il n'y a aucune valeur
					sVal = "<![CDATA["+(StringUtilities.addPrefix(field.getData_prefix()) + val + StringUtilities.addSuffix(field.getData_suffix())).replace("]]>", "]]]]><![CDATA[>") + "]]>";
				}
				sFormContent.append("  <!-- " + field.getID() + " -->" + nl);
				sFormContent.append("  <fo:table-row keep-with-previous='always' space-before.optimum='6pt' font-size='10pt'>" + nl);
				sFormContent.append("  \t\t<fo:table-cell><fo:block>&#160;</fo:block></fo:table-cell>" + nl); 
				// A background-image attribute is emitted only when an image name is configured,
				// and it is resolved under the webapp's images/report folder.
				sFormContent.append("  \t\t<fo:table-cell color='" + formLabel_COLOR +"' " +
										 "background-color='" + formLabel_BACKGROUND_COLOR + "'" +
										 ((!StringUtilities.getNString(formLabel_BACKGROUND_IMAGE).equals(""))?" background-image='" + reportImagePath + formLabel_BACKGROUND_IMAGE + "'" :"") +
										 " background-repeat='repeat-y' background-attachment='fixed' " +
										 " font-size='" + formLabel_FONT_SIZE + "'" +
										 " border-color='black' border-width='" + form_CELL_BORDER_WIDTH + "pt' border-style='solid'>" + nl);
				// Labels alignés à droite
				sFormContent.append("  \t\t\t<fo:block text-align='end'><![CDATA[" + String.valueOf(field.getLabel()).replace("]]>", "]]]]><![CDATA[>") + " : ]]></fo:block>" + nl);
				sFormContent.append("  \t\t</fo:table-cell>" + nl);
				sFormContent.append("  \t\t<fo:table-cell text-align='start' color='" + formValue_COLOR + "' " +
								 						"background-color='" + formValue_BACKGROUND_COLOR + "'" +
								 						((!StringUtilities.getNString(formValue_BACKGROUND_IMAGE).equals(""))?" background-image='" + reportImagePath + formValue_BACKGROUND_IMAGE + "'" :"") +
								 						" background-repeat='repeat-y' background-attachment='fixed' " +
								 						" font-size='" + formValue_FONT_SIZE + "' " +
														" border-color='black' border-width='" + form_CELL_BORDER_WIDTH + "pt' border-style='solid'>" + nl);
				// A checkbox ignores sVal. The raw value is turned into a boolean and passed to
				// the stylesheet's checkBox template.
				if (field.getKind().equals(FieldKind.CHECKBOX)){
					sFormContent.append("    <fo:block>" + nl);
					sFormContent.append("\t\t\t\t\t<xsl:call-template name='checkBox'>" + nl + 
										"           <xsl:with-param name='val'><xsl:text>" + StringUtilities.stringToBoolean(val)  + "</xsl:text></xsl:with-param>" + nl  +
										"         </xsl:call-template>" + nl);
					sFormContent.append("    </fo:block>" + nl);
				}else{
					// An empty value gives an empty block, so the row still appears with its
					// label.
					sFormContent.append("  \t\t\t<fo:block text-align='start'>" + sVal + "</fo:block>" + nl);
				}
				sFormContent.append("  \t\t</fo:table-cell>" + nl);
				sFormContent.append("  \t\t<fo:table-cell><fo:block>&#160;</fo:block></fo:table-cell>" + nl); 
				sFormContent.append("  </fo:table-row>" + nl);
			}
		}
		// The rows are copied into the form after the opening spacer and before the closing
		// spacer.
		sForm.append(sFormContent.substring(start));
		// Closing spacer row, then the inner table, the outer cell and the outer table are closed
		// in reverse order of opening.
		sForm.append("  <fo:table-row keep-with-previous='always' space-before.optimum='6pt' font-size='10pt'>" + nl);
		sForm.append("  \t<fo:table-cell number-columns-spanned='4'>" + nl);
		sForm.append("    <!-- Espace --><fo:block line-height='10pt'>&#160;</fo:block>" + nl);
		sForm.append("    </fo:table-cell>" + nl);
		sForm.append("  </fo:table-row>" + nl);
		sForm.append("  </fo:table-body>" + nl);

		sForm.append("  </fo:table>" + nl);
		sForm.append("  </fo:block>" + nl);
		sForm.append("  </fo:table-cell>" + nl);
		sForm.append("  </fo:table-row>" + nl);
		sForm.append("  </fo:table-body>" + nl);
		sForm.append("  </fo:table>" + nl);
		
	}


	public String getTemplateXslFileName_form() {
		return templateXslFileName_form;
	}

	/**
	 * @param p_templateXslFileName The templateXslFileName_form to set.
	 */
	public void setTemplateXslFileName_form(String p_templateXslFileName) {
		// The new path is still resolved relative to pathGen.
		templateXslFileName_form = p_templateXslFileName;
	}


}
