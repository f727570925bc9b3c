/*
 * Builds an XSL-FO table from a list of Field rows and feeds it into an XSL template.
 * processXSLContent calls createTable, which stores the table markup in the given Hashtable under
 * the key "LIST", then FileTransformer.fill fills the list template found under pathGen into
 * xslName using that Hashtable. createTable takes colours and font sizes from LayoutProperties and
 * writes column widths, a header row, one body row per record with alternating backgrounds, an
 * optional totals row and sub-sum lines. The titles array decides which columns show and which are
 * summed, and it is indexed in step with each record's fields.
 */
package org.project.trunks.report;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.generation.FileTransformer;
import org.project.trunks.utilities.HtmlUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.ListUtil;
import org.project.trunks.utilities.StringUtilities;

/*
 ** Generic list report
 ** 
 */

public class GenericListReport extends GenericReport {
	/** Logger */
	private static Log log = LogFactory.getLog(GenericListReport.class);
	/**
	 * Sub-sum lines as LabelValueBean items: the label is the text and the value is the ID of the
	 * summed column whose total goes into it; a null list is passed through ListUtil.getNList
	 * before use.
	 */
	protected List vSumRows;
	/**
	 * Path relative to pathGen, which processXSLContent puts in front of it.
	 */
	protected String templateXslFileName_list = "xsl" + File.separator + "genList.xsl";
	/**
	 * Each element must be a Field[] row whose positions match titles.
	 */
	protected List vRecords;

	/**
	 * The output file names come from GenericReport, and the record list is kept as given, not
	 * copied.
	 */
	public GenericListReport(String reportTitle, String p_pathGen, Field[] p_titles, List p_vRecords,
		String p_reportType) {
		super(reportTitle, p_pathGen, p_titles, p_reportType);
		vRecords = p_vRecords;
	}

	public void processXSLContent(Hashtable hs) throws Exception {
		// The table must be built first so that hs already holds the "LIST" entry when the
		// template is filled.
		createTable("LIST", hs, g_tableWidth);
		log.debug("GenericReport.processXSLContent - createTable - OK ");

		FileTransformer.fill(pathGen + File.separator + templateXslFileName_list, xslName, hs);
	}

	/**
	 * Uses the report's configured width, which is 190 unless setTableWidth changed it.
	 */
	protected void createTable(String id, Hashtable hs) {
		createTable(id, hs, g_tableWidth);
	}
	
	protected void createTable(String id, Hashtable hs, int tableWidth) {
		String sum_COLOR = LayoutProperties.getCOLOR("sum");
		String sum_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("sum");
		String sum_FONT_SIZE = LayoutProperties.getFONT_SIZE("sum");

		String headerTable_COLOR = LayoutProperties.getCOLOR("headerTable");
		String headerTable_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("headerTable");
		String headerTable_FONT_SIZE = LayoutProperties.getFONT_SIZE("headerTable");

		String table_Item_COLOR = LayoutProperties.getCOLOR("table_Item");
		String table_Item_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("table_Item");
		String table_Item_FONT_SIZE = LayoutProperties.getFONT_SIZE("table_Item");

		String table_AlternateItem_COLOR = LayoutProperties.getCOLOR("table_AlternateItem");
		String table_AlternateItem_BACKGROUND_COLOR = LayoutProperties.getBACKGROUND_COLOR("table_AlternateItem");
		String table_AlternateItem_FONT_SIZE = LayoutProperties.getFONT_SIZE("table_AlternateItem");

		// sums is sized to match, so a field's index j is also its index in titles and sums.
		int nbCol = titles.length;

		StringBuffer sTable  = new StringBuffer("");
			   
		StringBuffer sColumns = new StringBuffer("");

		StringBuffer sHeaderCells = new StringBuffer("");
		
		StringBuffer sRecordRows = new StringBuffer("");
		

		Field[] fields;
		Field f;

		float[] colProp;
		int[] colPropInt;
		int j;

		double[] sums = new double[nbCol];
		Hashtable hsSum = new Hashtable();
		// hasSum turns on the totals row only if some summed column has an empty sum label.
		boolean hasSum = false;

		// RTF gets absolute widths in millimetres and other types get proportional widths; a width
		// of zero or less writes no fo:table-column for that position.
		if (reportType.equalsIgnoreCase("RTF")) {
			// Columns
			colPropInt = HtmlUtil.getColumnWidth_field(titles, vRecords, tableWidth);
			for (j = 0; j < colPropInt.length; j++) {
				if (colPropInt[j] > 0) {
					sColumns.append(
						"  <fo:table-column column-width='" + colPropInt[j] + "mm'/>" + nl);
				}
			}
		}
		else {
			// Columns
			colProp = HtmlUtil.getColumnProportion_field(titles, vRecords, tableWidth);
			for (j = 0; j < colProp.length; j++) {
				if (colProp[j] > 0) {
					sColumns.append("  <fo:table-column column-width='proportional-column-width(" + colProp[j] + ")'/>" + nl);
				}
			}
		}

		// Entetes de colonnes
		for (j = 0; j < nbCol; j++) {
			// A header cell is written only when the title column is not HIDDEN and is visible for
			// print.
			if (!titles[j].getKind().equals(FieldKind.HIDDEN) && (titles[j].isVisible_print())) {
				sHeaderCells.append(
					"    <fo:table-cell background-color='" + headerTable_BACKGROUND_COLOR + "' border-color='white' border-width='0.5pt' border-style='solid'><fo:block language='en' hyphenate='true' "
						+
						" hyphenation-keep='page' start-indent='2pt' end-indent='2pt' text-align='center' space-before='0.1cm'>" +
						"<![CDATA[" +
						titles[j].getLabel() +
						"]]>" +
						"</fo:block></fo:table-cell>" +
						nl);
			}
		}

		// Liste d'enregistrements 
		for (int i = 0; i < vRecords.size(); i++) {
			// The cast requires each record to be a Field[].
			fields = (Field[]) vRecords.get(i);

			sRecordRows.append("  <fo:table-row keep-together=\"always\" font-size='" + table_Item_FONT_SIZE + "'>" + nl);

			// boucle sur les colonnes 
			for (j = 0; j < fields.length; j++) {
				
				f = fields[j];
				
				// ignoring hidden columns
				if (!f.getKind().equals(FieldKind.HIDDEN) && (titles[j].isVisible_print())) {
					// The raw value is used for summing and the styled value is used for display.
					String fValue = f.getValue();
					String fValueStyled = f.getFieldValue(titles, fields, true);
					
					// managing sums
					if (titles[j].hasSum()) {
						// sum displayed at the end of the list
						if (titles[j].getSumLabel().equals("")) {
							// A summed column with a non-empty sum label is still totalled, but
							// its total shows only through hsSum in the sub-sum lines.
							hasSum = true;
						}
						// For example "12.5" adds 12.5, while "1 200" or a null value throws and
						// is caught, leaving the total unchanged.
						try {
							sums[j] += Double.parseDouble(fValue);
						}
						catch (Exception e) {
						} // unparsable values are skipped
					}

					String align = "start";

					// PICK_UP, LIST_VAL and SELECT fields stay left-aligned even when their type
					// is numeric; otherwise INTEGER and NUMBER fields align to the end and all
					// other fields to the start.
					if (f.getKind().equals(FieldKind.PICK_UP) || f.getKind().equals(FieldKind.LIST_VAL) ||
						f.getKind().equals(FieldKind.SELECT)) {
						align = "start";
					}
					else if (f.getType().equals(FieldType.INTEGER) || f.getType().equals(FieldType.NUMBER)) {
						align = "end";
					}

					String tableCellStyle = "";
					try {
						// "-" is the default that means no style class; any other class name is
						// looked up as a layout property whose raw attribute text goes into the
						// cell tag. A failure is logged and the cell falls back to the default
						// style.
						String fieldStyle = f.getClassName(titles[j], fields, "-");

						if (!fieldStyle.equals("-")) {
							tableCellStyle = StringUtilities.getNString(LayoutProperties.getProperty(fieldStyle));
						}
					}
					catch (Throwable e) {
						log.error(
							"*** GenericListReport.createTable - get fieldStyle - EXCEPTION = '" + e.getMessage() + "'");
					} 
					
					// ajout du background-color si non chargé depuis fieldStyle
					if (tableCellStyle.indexOf("background-color") == -1) {
						// Row parity picks the shade: record 0 uses table_Item, record 1 uses
						// table_AlternateItem, record 2 uses table_Item again, and so on.
						tableCellStyle += " background-color='" +
							(((i % 2) == 0) ? table_Item_BACKGROUND_COLOR : table_AlternateItem_BACKGROUND_COLOR) + "'";
					}

					sRecordRows.append("    <fo:table-cell " +
						tableCellStyle +
						" border-color='white' border-width='0.5pt' border-style='solid'>");

					// Emits a call to an XSL template named checkBox with a boolean value, so the
					// stylesheet must define that template.
					if (f.getKind().equals(FieldKind.CHECKBOX)) {
						// checkbox => XSL
						sRecordRows.append("    <fo:block text-align='center'>" + nl +
							"					<xsl:call-template name='checkBox'>" + nl +
							"           <xsl:with-param name='val'><xsl:text>" + StringUtilities.stringToBoolean(fValueStyled) + "</xsl:text></xsl:with-param>" + nl +
							"         </xsl:call-template>" + nl);
					}
					else {
						String sVal = "";
						if (!fValueStyled.equals("")) {
							// Each "]]>" in the value is split across two CDATA sections so the
							// section cannot end early; for example "a]]>b" becomes
							// "<![CDATA[a]]]]><![CDATA[>b]]>". An empty styled value gives an
							// empty block with no prefix or suffix.
							sVal = "<![CDATA[" +
								       (StringUtilities.addPrefix(f.getData_prefix()) + 
	 								   fValueStyled + 
	 							   StringUtilities.addSuffix(f.getData_suffix())).replace("]]>", "]]]]><![CDATA[>") + 
	 							   "]]>";
						}
						sRecordRows.append("<fo:block language='en' hyphenate='true'  hyphenation-keep='page' " +
							"text-align='" + align + "' start-indent='2pt' end-indent='2pt'>" + nl + sVal);
					}

					// This closes the block opened by either branch, including the checkbox block.
					sRecordRows.append("</fo:block></fo:table-cell>" + nl);

				} // if (!f.getKind().equals(FieldKind.HIDDEN) && (titles[j].isVisible_print()))

			} // for (j = 0; j < fields.length; j++)

			sRecordRows.append("  </fo:table-row>" + nl);

		} // for (int i = 0; i < vRecords.size(); i++) 

		// the formatted total of each summed column, also with no records (0)
		for (j = 0; j < nbCol; j++) {
			if (titles[j].hasSum() && !titles[j].getKind().equals(FieldKind.HIDDEN) && titles[j].isVisible_print()) {
				hsSum.put(titles[j].getID(), titles[j].formatNumber(sums[j]));
			}
		}

		// adding sum Row
		if (hasSum) {
			// Every visible column gets a cell: summed columns with no sum label show their total
			// with the data prefix and suffix, and the rest get an empty cell in the sum
			// background.
			sRecordRows.append("  <fo:table-row keep-together=\"always\" font-size='" + table_Item_FONT_SIZE + "'>" + nl);

			for (j = 0; j < nbCol; j++) {
				// ignoring hidden columns
				if (!titles[j].getKind().equals(FieldKind.HIDDEN) && (titles[j].isVisible_print())) {
					if (titles[j].hasSum() && titles[j].getSumLabel().equals("")) {
						// sum
						String valSum = titles[j].formatNumber(sums[j]);

						sRecordRows.append(
							"    <fo:table-cell color='" + sum_COLOR + "' background-color='" + sum_BACKGROUND_COLOR + "' " +
								"border-top-width='1pt' border-top-color='" + sum_COLOR + "' border-color='white' border-width='0.5pt' border-style='solid'><fo:block language='en' hyphenate='true' "
								+
								" hyphenation-keep='page' start-indent='2pt' end-indent='2pt' text-align='right' space-before='0.1cm'>" +
								"<![CDATA[" +
								StringUtilities.addPrefix(titles[j].getData_prefix()) +
								valSum +
								StringUtilities.addSuffix(titles[j].getData_suffix()) +
								"]]>" +
								"</fo:block></fo:table-cell>" +
								nl);
					}
					else {
						sRecordRows.append(
							"    <fo:table-cell background-color='" + sum_BACKGROUND_COLOR + "' border-color='white' border-width='0.5pt' border-style='solid'><fo:block " +
								"></fo:block></fo:table-cell>" +
								nl);
					}
				}
			}

			sRecordRows.append("  </fo:table-row>" + nl);

		} // if (hasSum) 

		// XSL-FO requires fo:table-column elements before the header, and the header before the
		// body, which is why the pieces are joined in this order.
		sTable.append(" \t<fo:table table-layout='fixed'>" + nl);
		sTable.append(sColumns.toString() + nl);

		sTable.append(" \t\t\t<fo:table-header>" + nl);
		sTable.append(" \t\t\t\t<fo:table-row font-size='" + headerTable_FONT_SIZE + "' color='" +
			headerTable_COLOR + "' height='15pt' >" + nl);
		sTable.append(sHeaderCells.toString() + nl);
		sTable.append(" \t\t\t\t</fo:table-row>" + nl);
		sTable.append(" \t\t\t</fo:table-header>" + nl);

		sTable.append(" \t\t\t<fo:table-body>" + nl);
		sTable.append(sRecordRows.toString() + nl);
		sTable.append(" \t\t\t</fo:table-body>" + nl);

		sTable.append(" \t\t</fo:table>" + nl);
		
		// ajout des lignes de sous-somme
		vSumRows = ListUtil.getNList(vSumRows);
		// A small spacer block separates the table from the sub-sum lines and is written only when
		// at least one line follows.
		if (vSumRows.size() > 0) {
			// ajout d'une ligne vide 
			sTable.append("<fo:block line-height='5pt'>&#160;</fo:block>");
		}
		// Each sub-sum line puts the bold total whose column ID is the bean value into the label's
		// parameter; an ID that is no summed, printed column gives the text "null".
		for (int i = 0; i < vSumRows.size(); i++) {
			LabelValueBean lvb = (LabelValueBean) vSumRows.get(i);

			sTable.append(
				"<fo:block color='" + sum_COLOR + "' font-size='" + sum_FONT_SIZE + "'>" +
					StringUtilities.replaceParametersInExpression(lvb.getLabel(),
						new String[] { 
							"<fo:inline font-weight='bold'>" +
								(String) hsSum.get(lvb.getValue()) + 
							"</fo:inline>" 
					}) + "</fo:block>");
		}

		// adding table to global hashtable
		hs.put(id, sTable.toString());

	}

	/**
	 * Returns the stored list itself.
	 */
	public List getVSumRows() {
		return vSumRows;
	}

	public void setVSumRows(List vSumRows) {
		// Stores a copy of the list, so later changes to the caller's list do not change the
		// sub-sum lines; null stays null.
		this.vSumRows = vSumRows == null ? null : new ArrayList(vSumRows);
	}

	public String getTemplateXslFileName_list() {
		return templateXslFileName_list;
	}

	/**
	 * The new path is only used the next time processXSLContent runs.
	 */
	public void setTemplateXslFileName_list(String templateXslFileName_list) {
		this.templateXslFileName_list = templateXslFileName_list;
	}
}
