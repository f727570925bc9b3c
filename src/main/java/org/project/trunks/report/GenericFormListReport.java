package org.project.trunks.report;

import java.util.Hashtable;
import java.util.List;

import org.project.trunks.data.Field;
import org.project.trunks.utilities.Log;

/**
 * Execution d'un état sur la base d'une liste de Form.
 * 
 */
public class GenericFormListReport extends GenericFormReport {
  	/** Logger for this class */
	protected static Log log = new Log();

	// Liste des valeurs
	List vRecord ;


	/**
	 * @param reportTitle
	 * @param p_pathGen
	 * @param p_titles
	 * @param p_vRecord
	 * @param p_reportType
	 */
	public GenericFormListReport(String reportTitle, String p_pathGen, Field[] p_titles, List p_vRecord, String p_reportType) {
		super(reportTitle, p_pathGen, p_titles, p_reportType);
		vRecord = p_vRecord;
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

		for (int i = 0; i < vRecord.size(); i++) {
			// Each element of vRecord must be a Field[], otherwise the cast throws
			// ClassCastException.
			Field[] fields = (Field[]) vRecord.get(i); 
			this.fillContent(fields, sForm, sFormContent,tableWidth);
			sForm.append("<!-- Espace --><fo:block line-height='10pt'>&#160;</fo:block>" + nl);
			sFormContent.append("<fo:table-row keep-with-previous='always' space-before.optimum='6pt' font-size='10pt'><fo:table-cell number-columns-spanned='4'>" +
							   "<!-- Espace --><fo:block line-height='10pt'>&#160;</fo:block></fo:table-cell></fo:table-row>" + nl );
		}

		hs.put(id, sForm.toString());
		hs.put(id + "_CONTENT", sFormContent.toString());
	}

}
