/*
 * Builds HTML markup strings for tables and per-record cards ("fiche"), and computes column widths
 * and proportions from text length. Two data shapes are accepted: the Field-based methods take one
 * Field[] per record, indexed by column, while createTable, createVerticalTable, createFiche and
 * getColumnWidth read a flat list in row-major order, where cell (row i, column j) sits at index
 * i*nbCol+j. The instance builders append the shared nl field after each tag. The static width
 * methods split maxSize among columns in proportion to content length, and calculateProportion
 * turns those widths into float ratios between 1.5 and 5.
 */
package org.project.trunks.utilities;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;

/**
 * Cette classe permet de générer certains morceaux de code HTML pour tracer certains composants.
 *
 */
public class HtmlUtil {
	
	
	private static Log log = LogFactory.getLog(HtmlUtil.class);
	
	/**
	 * Separator appended through nl() by every builder; once a oneLine overload empties it, it
	 * stays empty for all later calls on this instance, because nothing sets it back.
	 */
	private String nl = "\n";
	
	public String nl() {
		return this.nl;
	}
	
	/**
	 * Empties nl before delegating, so the returned markup holds no line breaks; the change
	 * persists on the instance.
	 */
	public String createTableField(Field[] titles, List vRecord, boolean oneLine) {
		if (oneLine) {
			nl = "";
		}
		return createTableField(titles, vRecord);
	}
	
	/**
	 * @param     titles titres de la liste
	 * @return    String html code
	 */
	public String createTableField(Field[] titles, List vRecord) {
		// Null inputs are treated as empty; with no titles the method returns an empty string even
		// if records exist.
		if (titles == null) {titles = new Field[0];}
		if (vRecord == null) {vRecord = new ArrayList();}
		int nbCol = titles.length;
		if (nbCol == 0) {
			return "";
		}
		String sTable = "<TABLE class='table_List'>" + nl();
		// construction du header
		sTable += "  <TR class='headerTable'>" + nl();
		for (int j = 0 ; j < nbCol ; j++) {
			sTable += "    <TD>" + titles[j].getLabel() + "</TD>" + nl();
		}
		sTable += "  </TR>" + nl();
		// construction du detail
		for (int i = 0 ; i < vRecord.size() ; i++) {
			// Each record must be a Field[] with at least nbCol entries; titles supply only the
			// header labels, and cell j comes from fields[j].
			Field[] fields = (Field[])vRecord.get(i);
			// Row classes alternate by record index: i=0 gets table_Item, i=1 table_AlternateItem,
			// and so on.
			sTable += "  <TR class="+(i%2 == 0?"table_Item":"table_AlternateItem")+">" + nl();
			for (int j = 0 ; j < nbCol ; j++) {
				sTable += "    <TD class='genListData'>" + StringUtilities.getNString(fields[j].getValue()) + "</TD>" + nl();
			}
			sTable += "  </TR>" + nl();
		}
		sTable += "</TABLE>" + nl();
		return sTable;
	}
	
	/**
	 * @param     List contenant les titres des lignes
	 * @param     List contenant les valeurs de cellules la liste (par colonne)
	 * @return    String html code
	 */
	public String createVerticalTableField(List vTitle, List vRecord) {
		if (vTitle == null) {vTitle = new ArrayList();}
		if (vRecord == null) {vRecord = new ArrayList();}
		int nbCol = vTitle.size(); // correspond en fait au nombre de lignes
		if (nbCol == 0) {
			return "";
		}
		String sTable = "<TABLE cellpadding='2' cellspacing='0' border='1'>" + nl();
		// Records become columns: row j holds title j, then fields[j] of every record in list
		// order.
		for (int j = 0 ; j < nbCol ; j++) {
			sTable += "  <TR style='font-family:Arial;font-size:10'>" + nl();
			sTable += "    <TD bgcolor='#666699' style='color:#FFFF99;'>" + (String)vTitle.get(j) + "</TD>" + nl();
			for (int i = 0 ; i < vRecord.size() ; i++) {
				Field[] fields = (Field[])vRecord.get(i);
				sTable += "  <TD bgcolor='#FFFFFF' style='color:#OOOOOO;'>";
				// The value is concatenated without getNString, so a null value appears as the
				// text "null" through Java string concatenation.
				sTable += fields[j].getValue() + "</TD>" + nl();
			}
			sTable += "  </TR>" + nl();
		}
		sTable += "</TABLE>" + nl();
		return sTable;
	}
	
	/**
	 * @param     List contenant les titres des cellules par lignes
	 * @return    String html code
	 */
	public String createFicheField(Field[] titles, List vRecord) {
		// Defaults to no detail link and no record numbering.
		return createFicheField(null, titles, vRecord, false);
	}
	
	/**
	 * @param     List contenant les titres des cellules par lignes
	 * @return    String html code
	 */
	public String createFicheField(String jsFunction, Field[] titles, List vRecord, boolean bNumRecord) {
		if (titles == null) {titles = new Field[0];}
		if (vRecord == null) {vRecord = new ArrayList();}
		String sFiche = "";
		int nbCol = titles.length;
		if (nbCol == 0) {
			return "";
		}
		// Each record gets its own table, preceded by an anchor named fiche_i, where i is its
		// zero-based position in vRecord.
		for (int i = 0 ; i < vRecord.size() ; i++) {
			Field[] fields = (Field[])vRecord.get(i);
			String sTable = "<a id='fiche_"+i+"'/>";
			sTable += "<TABLE class='table_List' width='95%'>" + nl();
			for (int j = 0 ; j < nbCol ; j++) {
				// A row is skipped when the value's getNString text equals hiddenWhen; a null
				// hiddenWhen never hides a row.
				if (fields[j].getHiddenWhen() != null && fields[j].getHiddenWhen().equals(StringUtilities.getNString(fields[j].getValue()))) {
					continue;
				}
				
				// ne pas afficher cette colonne à l'impression
				if (! titles[j].isVisible_print())  {
					continue;
				}
				
				sTable += "  <TR class='headerTable'>" + nl();
				// The number cell is written only while handling column 0, so it is absent if that
				// row was skipped above; rowspan counts all nbCol titles. The cell shows i+1, so
				// record 2 is numbered 3.
				if (bNumRecord && j == 0) {
					sTable += "    <TD class='table_numRecord' width='5%' rowspan='"+ nbCol +"'><b>"+ (i + 1) +"</b></TD>" + nl();
				}
				String attTD = "";
				// sans label, la valeur occupe les deux cellules
				if (!StringUtilities.getNString(titles[j].getLabel()).equals("")) {
					// A labelled row has a 30% bold label cell followed by the value.
					sTable += "    <TD class='table_AlternateItem' width='30%'><b>" + titles[j].getLabel() + " : </b></TD>" + nl();
				} else {
					attTD = " colspan='2'";
				}
				sTable += "    <TD class='table_Item' "+attTD+">" + StringUtilities.getNString(fields[j].getValue()) + "</TD>" + nl();
				sTable += "  </TR>" + nl();
			}
			sTable += "  <TR class='headerTable'>" + nl();
			// The footer always carries a Zoom link calling zoomToRecord(i) with the zero-based
			// index; a Détail link calling jsFunction(i) is added only when jsFunction is not
			// null.
			sTable += "    <TD colspan='3'><b><a href='javascript:zoomToRecord("+i+")' class='link'>Zoom</a></b>";
			if (jsFunction != null) {
				sTable += "&nbsp;&nbsp;-&nbsp;&nbsp;<b><a href='javascript:"+jsFunction+"("+i+")' class='link'>Détail</a></b>";
			}
			sTable += "    </TD>" + nl();
			sTable += "  </TR>" + nl();
			sTable += "</TABLE>" + nl();
			// Cards are joined in record order, each followed by a horizontal rule.
			sFiche += sTable + "<hr width='50%'>" + nl();
		}
		return sFiche;
	}
	
	/**
	 * Same one-line switch as the Field[] overload, with the same lasting effect on nl.
	 */
	public String createTable(List vTitle, List vRecord, boolean oneLine) {
		if (oneLine) {
			nl = "";
		}
		return createTable(vTitle, vRecord);
	}
	
	/**
	 * @param     vTitle titres de la liste
	 * @return    String html code
	 */
	public String createTable(List vTitle, List vRecord) {
		if (vTitle == null) {vTitle = new ArrayList();}
		if (vRecord == null) {vRecord = new ArrayList();}
		int nbCol = vTitle.size();
		if (nbCol == 0) {
			return "";
		}
		String sTable = "<TABLE cellpadding='2' cellspacing='0' border='1'>" + nl();
		// construction du header
		sTable += "  <TR bgcolor='#666699' style='color:#FFFF99;font-family:Arial;font-size:10'>" + nl();
		for (int j = 0 ; j < nbCol ; j++) {
			// Each title is cast to String, so the list may hold only Strings or nulls.
			sTable += "    <TD>" + (String)vTitle.get(j) + "</TD>" + nl();
		}
		sTable += "  </TR>" + nl();
		// construction du detail
		for (int i = 0 ; i < vRecord.size()/nbCol ; i++) {
			sTable += "  <TR bgcolor='#FFFFFF' style='color:#OOOOOO;font-family:Arial;font-size:10'>" + nl();
			for (int j = 0 ; j < nbCol ; j++) {
				// Row-major lookup: with nbCol = 3, row i = 1 and column j = 2 read index 1*3+2 =
				// 5.
				sTable += "    <TD>" + (String)vRecord.get(i*nbCol+j) + "</TD>" + nl();
			}
			sTable += "  </TR>" + nl();
		}
		sTable += "</TABLE>" + nl();
		return sTable;
	}
	
	/**
	 * @param     List contenant les titres des lignes
	 * @param     List contenant les valeurs de cellules la liste (par colonne)
	 * @return    String html code
	 */
	public String createVerticalTable(List vTitle, List vRecord) {
		if (vTitle == null) {vTitle = new ArrayList();}
		if (vRecord == null) {vRecord = new ArrayList();}
		int nbCol = vTitle.size(); // correspond en fait au nombre de lignes
		if (nbCol == 0) {
			return "";
		}
		String sTable = "<TABLE cellpadding='2' cellspacing='0' border='1'>" + nl();
		for (int j = 0 ; j < nbCol ; j++) {
			sTable += "  <TR style='font-family:Arial;font-size:10'>" + nl();
			sTable += "    <TD bgcolor='#666699' style='color:#FFFF99;'>" + (String)vTitle.get(j) + "</TD>" + nl();
			// Transposed form of createTable: row j lists title j, then value j of each complete
			// group, so with nbCol = 2, group i = 1 supplies index 1*2+j.
			for (int i = 0 ; i < vRecord.size()/nbCol ; i++) {
				sTable += "  <TD bgcolor='#FFFFFF' style='color:#OOOOOO;'>";
				sTable += (String)vRecord.get(i*nbCol+j) + "</TD>" + nl();
			}
			sTable += "  </TR>" + nl();
		}
		sTable += "</TABLE>" + nl();
		return sTable;
	}
	
	/**
	 * @param     List contenant les titres des cellules par lignes
	 * @return    String html code
	 */
	public String createFiche(List vTitle, List vRecord) {
		// Defaults to no detail function with the Zoom link enabled.
		return createFiche(null, vTitle, vRecord);
	}
	
	/**
	 * @param     List contenant les titres des cellules par lignes
	 * @return    String html code
	 */
	public String createFiche(String jsFunction, List vTitle, List vRecord) {
		// Zoom link enabled by default.
		return createFiche(jsFunction, vTitle, vRecord, true);
	}
	
	/**
	 * @param     List contenant les titres des cellules par lignes
	 * @return    String html code
	 */
	public String createFiche(String jsFunction, List vTitle, List vRecord, boolean bZoomAction) {
		if (vTitle == null) {vTitle = new ArrayList();}
		if (vRecord == null) {vRecord = new ArrayList();}
		String sFiche = "";
		int nbCol = vTitle.size();
		if (nbCol == 0) {
			return "";
		}
		// One card per complete group of nbCol values; leftover values beyond the last full group
		// are not shown.
		for (int i = 0 ; i < vRecord.size()/nbCol ; i++) {
			String sTable = "<TABLE class='table_List' width='95%'>" + nl();
			for (int j = 0 ; j < nbCol ; j++) {
				sTable += "  <TR class='headerTable'>" + nl();
				sTable += "    <TD class='table_AlternateItem' width='30%'><b>" + (String)vTitle.get(j) + " : </b></TD>" + nl();
				sTable += "    <TD class='table_Item'>" + (String)vRecord.get(i*nbCol+j) + "</TD>" + nl();
				sTable += "  </TR>" + nl();
			}
			// The footer row is emitted only when at least one link is wanted, and the dash
			// separator only when both are.
			if (jsFunction != null || bZoomAction) {
				sTable += "  <TR class='headerTable'>" + nl();
				sTable += "    <TD colspan='2'>";
				if (bZoomAction) {
					sTable += "<b><a href='javascript:zoomToRecord("+i+")' class='link'> >> Zoom << </a></b>";
				}
				if (jsFunction != null) {
					if (bZoomAction) sTable += "&nbsp;-&nbsp;";
					sTable += "<b><a href='javascript:"+jsFunction+"("+i+")' class='link'> >> Détail << </a></b>";
				}
				sTable += "    </TD>" + nl();
				sTable += "  </TR>" + nl();
			}
			sTable += "</TABLE>" + nl();
			sFiche += sTable + "<hr width='50%'>" + nl();
		}
		return sFiche;
	}
	
	
	
	//--------- calcul des largeurs et proportions de colonnes ----------
	
	public static int[] getColumnWidth(List vTitle, List vRecord, int maxSize, String sColExcluded) {
		// vTitle is used without a null check. sColExcluded lists zero-based column indexes
		// separated by ';', for example "1;3".
		int nbCol = vTitle.size();
		int realNbCol = nbCol; // nbCol reel (moins les colonnes exclues)
		String sepCol = ";";
		String nString = StringUtilities.getNString(sColExcluded);
		if (! nString.equals("")) {
			if (! nString.endsWith(sepCol)) {
				nString += sepCol;
			}
			// A trailing ';' is ensured, and each token reduces realNbCol: "1;3" becomes "1;3;",
			// which splits into 2 tokens, so realNbCol = nbCol - 2.
			realNbCol -= nString.split(sepCol).length;
		}
		log.debug("HtmlUtil.getColumnWidth - nbCol = "+nbCol+" && realNbCol = "+realNbCol);
		int colWidth[];
		// A single column that is fully excluded still receives the whole maxSize as one width.
		if (nbCol == 1 && realNbCol == 0) {
			colWidth = new int[]{maxSize};
			return colWidth;
		}
		int colChar[] = new int[realNbCol];
		colWidth = new int[realNbCol];
		int totalColChar = 0;
		String s;
		int cpt = 0;
		for (int i = 0 ; i < nbCol ; i++) { // boucle-1 des cols
			// Wrapping the index in separators on both sides prevents partial matches: ";11;" does
			// not contain ";1;", so excluding column 11 leaves column 1 in.
			if ((sepCol + nString).indexOf(sepCol + i + sepCol) != -1) { // cette colonne est exclue
				continue;
			}
			s = (String)vTitle.get(i);
			// The title counts for at most 30 characters, while data values are not capped.
			if (s != null) {colChar[cpt] = Math.min(s.length(), 30);}
			else {colChar[cpt] = 0;}
			// Only complete rows are scanned, and null cells are ignored.
			for (int k = 0 ; k < vRecord.size()/nbCol ; k++) { // boucle-2 des lignes
				s = (String)vRecord.get(k*nbCol+i);
				if (s == null) continue;
				if (s.length() > colChar[cpt]) {
					colChar[cpt] = s.length();
				}
			}
			totalColChar += colChar[cpt];
			cpt++;
		}
		
		String res = "";
		String res2 = "";
		int totalColWidth = 0;
		// Every kept column except the last gets the truncated share colChar*maxSize/total, and
		// the last gets the remainder, so the widths add up to maxSize. For example, colChar 10,
		// 20, 30 with maxSize 100 give 16, 33 and 100-49 = 51. Math.max(total,1) avoids division
		// by zero when every length is 0.
		for (int i = 0 ; i < colChar.length ; i++) {
			if (i == colChar.length-1) {
			   colWidth[i] = maxSize - totalColWidth; // derniere colonne
			} else {
			   colWidth[i] = colChar[i]*maxSize/Math.max(totalColChar, 1);
			}
			res += colChar[i] + " - ";
			res2 += colWidth[i] + " - ";
			totalColWidth += colWidth[i];
		}
		log.debug("HtmlUtil.getColumnWidth - colChar = "+res);
		log.debug("HtmlUtil.getColumnWidth - colWidth = "+res2);
		log.debug("HtmlUtil.getColumnWidth - totalColWidth = "+totalColWidth);
		return colWidth;
	}
	
	/**
	 * Truncated square root, so widths grow slowly with text length: length 40 gives 6 and 100
	 * gives 10.
	 */
	private static int calculate(int length) {
		return (int)Math.sqrt(length);
	}
	
	public static int[] getColumnWidth_field(Field[] titles, List vRecord, int maxSize) {
		// A new boolean array is all false, so no column is excluded.
		boolean a_bExcludedColumn[] = new boolean[titles.length];
		return HtmlUtil.getColumnWidth_field(titles, vRecord, maxSize, a_bExcludedColumn);
	}
	
	/**
	 * Retourne un tableau contenant la largeur de chaque colonne du tableau.
	 * @param titles
	 * @param vRecord
	 * @param maxSize
	 * @param a_bExcludedColumn : donne la liste des colonnes qu'il ne faut pas prendre en compte dans le calcul de la largeur
	 * @return
	 */
	public static int[] getColumnWidth_field(Field[] titles, List vRecord, int maxSize, boolean a_bExcludedColumn[]) {
		// maxSize is reduced by each fixed width below; the original value is kept so the last
		// automatic column can take whatever remains of the full size.
		int initialMaxSize = maxSize;
		int nbExcludedColumns = 0; // nb de col exclues.
		for (int j = 0 ; j < a_bExcludedColumn.length ; j++) {
			if (a_bExcludedColumn[j]) {
				nbExcludedColumns++;
			}
		}
		log.debug("HtmlUtil.getColumnWidth_field - nbExcludedColumns = "+nbExcludedColumns);
		
		int nbHiddenColumns = 0; // nb de col hidden.
		boolean a_bHiddenColumn[] = new boolean[titles.length];
		for (int j = 0 ; j < a_bHiddenColumn.length ; j++) {				 
			// Columns of kind HIDDEN, or not visible in print, are dropped from the result just
			// like excluded ones.
			if (titles[j].getKind().equals(FieldKind.HIDDEN) || !titles[j].isVisible_print()) { 
				a_bHiddenColumn[j] = true;
				nbHiddenColumns++;
			}
		}
		log.debug("HtmlUtil.getColumnWidth_field - nbHiddenColumns = "+nbHiddenColumns);
		
		int nbCol = titles.length;
		// The arrays hold only kept columns; cpt maps each original index j to its position in
		// them.
		int colChar[] = new int[nbCol - nbExcludedColumns - nbHiddenColumns];
		int colWidth[] = new int[nbCol - nbExcludedColumns - nbHiddenColumns];
		int totalColChar = 0;
		String s;
		boolean bOKcolWidths[] = new boolean[nbCol - nbExcludedColumns - nbHiddenColumns];
		int cpt = 0;
		for (int j = 0 ; j < nbCol ; j++) { // boucle-1 des cols
			if (a_bExcludedColumn[j] || a_bHiddenColumn[j]) {continue;} 
			// A positive preset width is used as is and subtracted from maxSize, leaving the rest
			// for the automatic columns.
			if (titles[j].getWidth() > 0) {
				bOKcolWidths[cpt] = true;
				maxSize -= titles[j].getWidth();
				colWidth[cpt] = titles[j].getWidth();
			} else {
				s = titles[j].getLabel();
				if (s != null) {
					colChar[cpt] = HtmlUtil.calculate(s.length());
				} else {colChar[cpt] = 0;}
				
				// SELECT columns get the fixed weight calculate(40) = 6, replacing the value
				// derived from the label and ignoring the data.
				if (titles[j].getKind().equals(FieldKind.SELECT)) {
					colChar[cpt] = HtmlUtil.calculate(40);
				} else {
					for (int k = 0 ; k < vRecord.size() ; k++) { // boucle-2 des lignes
						Field fields[] = (Field[])vRecord.get(k);
						// Records are Field[] indexed by the original column j, not by cpt.
						s = StringUtilities.getNString(fields[j].getValue());
						if (HtmlUtil.calculate(s.length()) > colChar[cpt]) {
							colChar[cpt] = HtmlUtil.calculate(s.length());
						}
					}
				}
				totalColChar += colChar[cpt];
			}
			cpt++;
		}
		String res = "";
		String res2 = "";
		int totalColWidth = 0;
		for (int i = 0 ; i < colChar.length ; i++) {
			if (bOKcolWidths[i]) { // largeur prédéfinie
				res += "? - ";
			} else {
				res += colChar[i] + " - ";
				// When the last kept column is automatic, it receives initialMaxSize minus all
				// earlier widths, fixed ones included. With 100, one fixed column of 20 and two
				// automatic columns of weight 3, maxSize becomes 80, the first automatic column
				// gets 3*80/6 = 40, and the last gets 100-60 = 40.
				if (i == colChar.length-1) {
					colWidth[i] = initialMaxSize - totalColWidth; // derniere colonne
				} else {
					colWidth[i] = colChar[i]*maxSize/Math.max(totalColChar, 1);
				}
			}
			res2 += colWidth[i] + " - ";
			totalColWidth += colWidth[i];
		}
		log.debug("HtmlUtil.getColumnWidth_field - colChar = "+res);
		log.debug("HtmlUtil.getColumnWidth_field - colWidth = "+res2);
		return colWidth;
	}
	
	/**
	 * Variant for a List of Field titles and records given as Lists of Field. It has no
	 * hidden-column or SELECT rule, and every automatic column, including the last, gets the
	 * truncated share, so the total can fall slightly below maxSize.
	 */
	public static int[] getColumnWidth_field(List vTitles, List vRecord, int maxSize, boolean[] a_bExcludedColumn) {
		int nbExcludedColumns = 0; // nb de col exclues.
		for (int j = 0 ; j < a_bExcludedColumn.length ; j++) {
			if (a_bExcludedColumn[j]) {
				nbExcludedColumns++;
			}
		}
		log.debug("getColumnWidth_field - nbExcludedColumns = "+nbExcludedColumns);
		int nbCol = vTitles.size();
		int colChar[] = new int[nbCol - nbExcludedColumns];
		int colWidth[] = new int[nbCol - nbExcludedColumns];
		int totalColChar = 0;
		String s;
		boolean bOKcolWidths[] = new boolean[nbCol - nbExcludedColumns];
		int cpt = 0;
		for (int j = 0 ; j < nbCol ; j++) { // boucle-1 des cols
			// a_bExcludedColumn must have at least vTitles.size() entries, because it is read for
			// every index.
			Field title = (Field) vTitles.get(j);
			if (a_bExcludedColumn[j]) {continue;} 
			if (title.getWidth() > 0) {
				bOKcolWidths[cpt] = true;
				maxSize -= title.getWidth();
				colWidth[cpt] = title.getWidth();
			} else {
				s = title.getLabel();
				if (s != null) {
					colChar[cpt] = calculate(s.length());
				} else {colChar[cpt] = 0;}
				for (int k = 0 ; k < vRecord.size() ; k++) { // boucle-2 des lignes
					List vFields = (List)vRecord.get(k);
					Field aField = (Field) vFields.get(j);
					s = StringUtilities.getNString(aField.getValue());
					if (calculate(s.length()) > colChar[cpt]) {
						colChar[cpt] = calculate(s.length());
					}
				}
				totalColChar += colChar[cpt];
			}
			cpt++;
		}
		
		String res = "";
		String res2 = "";
		int totalColWidth = 0;
		for (int i = 0 ; i < colChar.length ; i++) {
			if (bOKcolWidths[i]) {
				res += "? - ";
			} else {
				res += colChar[i] + " - ";
				colWidth[i] = colChar[i]*maxSize/Math.max(totalColChar, 1);
			}
			res2 += colWidth[i] + " - ";
			totalColWidth += colWidth[i];
		}
		log.debug("HtmlUtil.getColumnWidth_field - colChar = "+res);
		log.debug("HtmlUtil.getColumnWidth_field - colWidth = "+res2);
		return colWidth;
	}
	
	
	public static float[] getColumnProportion(List vTitle, List vRecord, int maxSize) {
		// An empty exclusion string excludes no column.
		return getColumnProportion(vTitle, vRecord, maxSize, "");
	}
	
	public static float[] getColumnProportion(List vTitle, List vRecord, int maxSize, int[] lColExcluded) {
		String sColExcluded = "";
		// The indexes are converted to the "i;j;" form that getColumnWidth parses.
		for (int k = 0 ; k < lColExcluded.length ; k++) {
			sColExcluded += lColExcluded[k] + ";";
		}
		int colWidth[] = getColumnWidth(vTitle, vRecord, maxSize, sColExcluded);
		return calculateProportion(colWidth);
	}
	
	public static float[] getColumnProportion(List vTitle, List vRecord, int maxSize, String sColExcluded) {
		int colWidth[] = getColumnWidth(vTitle, vRecord, maxSize, sColExcluded);
		return calculateProportion(colWidth);
	}
	
	public static float[] getColumnProportion_field(Field[] titles, List vRecord, int maxSize) {
		boolean a_bExcludedColumn[] = new boolean[titles.length];
		return HtmlUtil.getColumnProportion_field(titles, vRecord, maxSize, a_bExcludedColumn);
	}
	
	/**
	 * Retourne un tableau contenant la proportion de chaque colonne du tableau.
	 * @param titles
	 * @param vRecord
	 * @param maxSize
	 * @param a_bExcludedColumn : donne la liste des colonnes qu'il ne faut pas prendre en compte dans le calcul
	 * @return
	 */
	public static float[] getColumnProportion_field(Field[] titles, List vRecord, int maxSize, boolean a_bExcludedColumn[]) {
		int colWidth[] = getColumnWidth_field(titles, vRecord, maxSize, a_bExcludedColumn);
		return calculateProportion(colWidth);
	}
	
	/**
	 * The divisor is the smallest width, clamped between 1 and 1000. Each ratio is
	 * floor(width/min), capped at 5 and raised to at least 1.5. Widths 20, 50 and 200 give min 20,
	 * then 1, 2 and 10, which become 1.5, 2.0 and 5.0.
	 */
	protected static float[] calculateProportion(int colWidth[]) {
		int min = 1000;
		for (int i = 0 ; i < colWidth.length ; i++) {
			min = Math.min(min, colWidth[i]);
			// Clamping keeps min at 1 or more even when widths are zero or negative, so the
			// division below never divides by zero.
			min = Math.max(min, 1);
		}
		float colProp[] = new float[colWidth.length];
		String res2 = "";
		for (int i = 0 ; i < colWidth.length ; i++) {
			colProp[i] = Math.min((float)Math.floor((float)colWidth[i]/min), 5);
			colProp[i] = Math.max(colProp[i], 1.5f); // au moins une proportion de 1,5 par col
			res2 += colProp[i] + " - ";
		}
		log.debug("HtmlUtil.calculateProportion - colProp = "+res2);
		return colProp;
	}
	
	
}
