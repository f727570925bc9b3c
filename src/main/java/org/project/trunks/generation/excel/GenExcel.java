package org.project.trunks.generation.excel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.WritableCell;
import jxl.write.WritableCellFeatures;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import org.project.trunks.data.Field;
import org.project.trunks.data.FieldKind;
import org.project.trunks.data.FieldType;
import org.project.trunks.utilities.Log;
import org.project.trunks.utilities.StringUtilities;

/**
 * <p>
 * Permet de créer un fichier .XLS
 * <p>
 * Utilisation:<br>
 * 
 * <pre>
 * try {
 * 	GenExcel genXLS = new GenExcel(&quot;c:/mon_fichier.xls&quot;);
 * 	List records = new ArrayList();
 * 	Record r = new Record();
 * 	r.addField(new Field(&quot;COL-A&quot;, FieldType.TEXT, FieldKind.VISIBLE, &quot;Prenom&quot;));
 * 	r.addField(new Field(&quot;COL-B&quot;, FieldType.TEXT, FieldKind.VISIBLE, &quot;Nom&quot;));
 * 	r.addField(new Field(&quot;COL-B&quot;, FieldType.TEXT, FieldKind.VISIBLE, &quot;Autre&quot;));
 * 
 * 	Record r1 = new Record();
 * 	r1.addField(new Field(&quot;COL-A&quot;, FieldType.TEXT, FieldKind.VISIBLE, &quot;Jean&quot;));
 * 	r1.addField(new Field(&quot;COL-B&quot;, FieldType.TEXT, FieldKind.VISIBLE, &quot;Dupont&quot;));
 * 	r1.addField(new Field(&quot;COL-B&quot;, FieldType.TEXT, FieldKind.VISIBLE, &quot;Autre&quot;));
 * 	records.add(r1);
 * 	...
 * 	genXLS.createListingFile(r.getFields(), records, new String[] { &quot;COL-A&quot;, &quot;COL-B&quot; });
 * } catch (Exception e) {
 * 	...
 * }
 * </pre>
 * 
 * <p>
 */
public class GenExcel {

	/** traces */
	private static Log log = new Log();

	private String filename;

	/**
	 * Constructeur, fichier destination par défaut
	 */
	public GenExcel() {
		this.filename = "C://undefined.xls";
	}
	/**
	 * Constructeur <blockquote>
	 * 
	 * <pre>
	 * &lt;center&gt;
	 * 	 &lt;table border=&quot;2&quot; &gt;
	 *  &lt;tr&gt;&lt;td colspan=&quot;2&quot; align=&quot;center&quot;&gt; &lt;b&gt;GenExcel&lt;/b&gt;&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;fn&lt;/u&gt;&lt;/td&gt;&lt;td&gt;nom fichier destination&lt;/td&gt;&lt;/tr&gt;
	 *  
	 * &lt;/table&gt;
	 * &lt;center&gt;
	 * 
	 * </pre>
	 * 
	 * </blockquote>
	 */
	public GenExcel(String fn) {
		this.filename = fn;
	}

	/**
	 * Création d'un listing Excel pour affichage des données de la vue (XLS)
	 * <blockquote>
	 * 
	 * <pre>
	 * &lt;center&gt;
	 * 	 &lt;table border=&quot;2&quot; &gt;
	 *  &lt;tr&gt;&lt;td colspan=&quot;2&quot; align=&quot;center&quot;&gt; &lt;b&gt;createListingFile&lt;/b&gt;&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;f_titles&lt;/u&gt;&lt;/td&gt;&lt;td&gt;libellés des titres des seauils de données&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;vRecord&lt;/u&gt;&lt;/td&gt;&lt;td&gt;Données d'exemple pour la saisie (1 enregistrement -&gt; 1 seauil de données)&lt;/td&gt;&lt;/tr&gt;
	 * &lt;/table&gt;
	 * &lt;center&gt;
	 * 
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * @param f_titles
	 *            Description des champs (tableau de {@link Field})
	 * @param vRecord
	 *            Liste de {@link Field}[], les champs fournis doivent être
	 *            parfaitement identiques à {@link f_titles} (même valeur et
	 *            nombre)
	 */
	public void createListingFile(Field[] f_titles, List vRecord)
			throws Exception {
		createListingFile(f_titles, vRecord, null);
	}

	/**
	 * Création d'un listing Excel pour affichage des données de la vue (XLS)
	 * <blockquote>
	 * 
	 * <pre>
	 * &lt;center&gt;
	 * 	 &lt;table border=&quot;2&quot; &gt;
	 *  &lt;tr&gt;&lt;td colspan=&quot;2&quot; align=&quot;center&quot;&gt; &lt;b&gt;createListingFile&lt;/b&gt;&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;f_titles&lt;/u&gt;&lt;/td&gt;&lt;td&gt;libellés des titres des seauils de données&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;vRecord&lt;/u&gt;&lt;/td&gt;&lt;td&gt;Données d'exemple pour la saisie (1 enregistrement -&gt; 1 seauil de données)&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;lRuptFieldId&lt;/u&gt;&lt;/td&gt;&lt;td&gt;Liste des champs à utiliser comme rupture&lt;/td&gt;&lt;/tr&gt;
	 * &lt;/table&gt;
	 * &lt;center&gt;
	 * 
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * @param f_titles
	 *            Description des champs (tableau de {@link Field})
	 * @param vRecord
	 *            Liste de {@link Field}[], les champs fournis doivent être
	 *            parfaitement identiques à {@link f_titles} (même valeur et
	 *            nombre)
	 * @param lRuptFieldId
	 *            ID des champs utiliser comme rupture. Pas de rupture si
	 *            null/vide
	 */

	public void createListingFile(Field[] f_titles, List vRecord, String[] lRuptFieldId)
			throws Exception {
		// Sized to all fields; if a rupture id repeats or is absent from f_titles, the slots and
		// the null from getFieldById no longer line up with this count.
		TitleCell titles[]=new TitleCell[f_titles.length];
		int cptField=0;
		// Champs de rupture
		if (lRuptFieldId == null) {
			lRuptFieldId = new String[0];
		} else {

			for(int k=0;k<lRuptFieldId.length;k++) {
				Field aRuptField = Field.getFieldById(lRuptFieldId[k],
						f_titles);
				// Rupture fields go first, in the order given, so they become the leftmost columns
				// and index j < lRuptFieldId.length marks them later on.
				titles[cptField++]=new TitleCell(aRuptField,getAlignement(aRuptField));
			}
		}
		// Autres champs
		for (int j = 0; j < f_titles.length; j++) {
			// Fields already placed as rupture columns are skipped, so each field appears once.
			if(!StringUtilities.findIn(lRuptFieldId, f_titles[j].getID())) {
				titles[cptField++]=new TitleCell(f_titles[j],getAlignement(f_titles[j]));
			}
		}
		createListingFile(titles, vRecord, lRuptFieldId);
	}
	/** une cellule doit-elle être alignée à droite, à gauche ou au centre ?
	 * 
	 * @param field
	 * @return l'alignement de la cellule
	 */
	public Alignment getAlignement(Field field) {
		Alignment alignment;
		// Alignement
		if (!field.getKind().equals(FieldKind.PICK_UP)
				&& !field.getKind().equals(FieldKind.SELECT)) {
			if (field.getType().equals(FieldType.INTEGER)
					|| field.getType().equals(FieldType.NUMBER)) {
				alignment = Alignment.RIGHT;
			} else if (field.getType().equals(FieldType.BOOLEAN)
					|| field.getKind().equals(FieldKind.CHECKBOX)) {
				alignment = Alignment.CENTER;
			} else {
				alignment = Alignment.LEFT;
			}
		} else {
			alignment = Alignment.LEFT;
		}
		return alignment;
	}
	/**
	 * Création d'un listing Excel pour affichage des données de la vue (XLS)
	 * <blockquote>
	 * 
	 * <pre>
	 * &lt;center&gt;
	 * 	 &lt;table border=&quot;2&quot; &gt;
	 *  &lt;tr&gt;&lt;td colspan=&quot;2&quot; align=&quot;center&quot;&gt; &lt;b&gt;createListingFile&lt;/b&gt;&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;titles&lt;/u&gt;&lt;/td&gt;&lt;td&gt;libellés des titres des seauils de données&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;vRecord&lt;/u&gt;&lt;/td&gt;&lt;td&gt;Données d'exemple pour la saisie (1 enregistrement -&gt; 1 seauil de données)&lt;/td&gt;&lt;/tr&gt;
	 *  &lt;tr&gt;&lt;td&gt;&lt;u&gt;lRuptFieldId&lt;/u&gt;&lt;/td&gt;&lt;td&gt;Liste des champs à utiliser comme rupture&lt;/td&gt;&lt;/tr&gt;
	 * &lt;/table&gt;
	 * &lt;center&gt;
	 * 
	 * </pre>
	 * 
	 * </blockquote>
	 * 
	 * @param titles
	 *            Description des champs (tableau de {@link TitleCell})
	 * @param vRecord
	 *            Liste de {@link Field}[]
	 * @param lRuptFieldId
	 *            ID des champs utiliser comme rupture. Pas de rupture si
	 *            null/vide
	 */

	public void createListingFile(TitleCell titles[], List vRecord, String[] lRuptFieldId)
			throws Exception {

		int cpt = 0;
		int i=0;
		int j=0;
		try {
		    int k;
			// Definition du fichier destination et de son contenu
			WritableWorkbook workbook = Workbook.createWorkbook(new File(filename));
			WritableSheet sheet = workbook.createSheet("Data", 0);

			WritableFont writableFontTitle = new WritableFont(
					WritableFont.ARIAL, 10);
			try {
				writableFontTitle.setBoldStyle(WritableFont.BOLD);
				writableFontTitle.setColour(Colour.WHITE);
			} catch (Exception e) {
				throw e;
			}

			WritableFont writableFontData = new WritableFont(WritableFont.ARIAL, 10);
			try {
				writableFontData.setColour(Colour.BLACK);
			} catch (Exception e) {
				throw e;
			}

			// Calcul de largeur de colonnes
			List vColWidth = new ArrayList();

			// Titres
			cpt = 0;
			for (j = 0; j < titles.length; j++) {
				TitleCell aTitleCell = titles[j];
				// Only columns that are not HIDDEN and are printable get a header, and cpt counts
				// them; data rows must use the same filter so column indexes match.
				if (!aTitleCell.getField().getKind().equals(FieldKind.HIDDEN)
						&& aTitleCell.getField().isVisible_print()) {
					// Niveau supérieur
					WritableCellFormat cellTitle = new WritableCellFormat(writableFontTitle);
					cellTitle.setVerticalAlignment(VerticalAlignment.CENTRE);
					cellTitle.setWrap(!aTitleCell.getField().isNowrap());
					cellTitle.setBorder(Border.ALL, BorderLineStyle.THIN);
					cellTitle.setBackground(Colour.DARK_TEAL);
					if (aTitleCell.getAlignment().equals(Alignment.CENTER)) {
						cellTitle.setAlignment(jxl.format.Alignment.CENTRE);
					} else if (aTitleCell.getAlignment().equals(Alignment.LEFT)) {
						cellTitle.setAlignment(jxl.format.Alignment.LEFT);
					} else {
						cellTitle.setAlignment(jxl.format.Alignment.RIGHT);
					}

					// 0: Titre colonne
					Label label = new Label(cpt, 0, aTitleCell.getField().getLabel(), cellTitle);
					// tooltip for Header ?
					if (aTitleCell.getField().isTooltip_icon()
							&& !StringUtilities.getNString(aTitleCell.getField().getTooltip())
									.equals("")) {
						WritableCellFeatures cellFeatures = new WritableCellFeatures();
						cellFeatures.setComment(aTitleCell.getField().getTooltip());
						label.setCellFeatures(cellFeatures);
					}
					sheet.addCell(label);

					// An explicit width is scaled down by 4.5 into a character count, e.g. width
					// 90 gives 20; otherwise the label length is the starting width.
					if (aTitleCell.getField().getWidth() > 0) {
						vColWidth.add(new Integer((int) (aTitleCell.getField().getWidth() / 4.5)));
					} else {
						vColWidth.add(new Integer(aTitleCell.getField().getLabel().length()));
					}

					cpt++;
				}
			}

			// Valeurs des champs
			String lCurrentRupt[];
			String val;
			Field aField;
			WritableCellFormat cellData;
			WritableCellFormat dataFormats[] = new WritableCellFormat[titles.length];
			Map numberFormats = new HashMap();
			int cpt1 = 0;
			// With rupture fields, rows are grouped; lig is the next sheet row, and row 0 holds
			// the headers.
			if (lRuptFieldId != null && lRuptFieldId.length > 0) {
				// Every level starts at the marker value, so the first record always opens a new
				// group at every level.
				lCurrentRupt = createDummyRuptureArray(
						new String[lRuptFieldId.length], 0);
				int lIdxLigneRupt[] = new int[lRuptFieldId.length];
				List vArrayLignesForGroup = new ArrayList();
				int lig=0;
				for (i = 0; i < vRecord.size(); i++) {
					Field[] fields = (Field[]) vRecord.get(i);
					// Starts at -1 so the first visible field makes it 0 and cpt1 is the column
					// index.
					cpt1 = -1;
					for (j = 0; j < titles.length; j++) {
						// Values are looked up by title id, not by position, so each record may
						// order its fields differently from titles.
						aField = Field.getFieldById(titles[j].getField().getID(), fields);
						if (!aField.getKind().equals(FieldKind.HIDDEN) && aField.isVisible_print()) {
							cpt1++;
							if (dataFormats[j] == null) {
								dataFormats[j] = getCellData(titles[j], writableFontData);
							}
							cellData = dataFormats[j];
							val = aField.getFieldValue(TitleCell.toFields(titles), fields);
							if (aField.getType().equals(FieldType.BOOLEAN)
									|| aField.getKind().equals(FieldKind.CHECKBOX)) {
								if (StringUtilities.stringToBoolean(val, false)) {
									val = "X";
								} else {
									val = "";
								}
							}


							// The first lRuptFieldId.length titles are the rupture columns, placed
							// first by the caller.
							if (j < lRuptFieldId.length) {
								// cette valeur définit une rupture
								if (val.equals(lCurrentRupt[j]))
									continue; // même valeur

								// Groups are closed only once a level has started (index not 0)
								// and, below the top level, only when it started after its parent;
								// this avoids grouping an empty range.
								if (lIdxLigneRupt[j] != 0
										&& (j == 0 || (j > 0 && lIdxLigneRupt[j] > lIdxLigneRupt[j - 1]))) {
									// Important : si lIdxLigneRupt [J] > lIdxLigneRupt[J-1], nous
									// nous
									// assurons que nous ne faisons pas de groupe sur une case
									// vide

									for (k = lRuptFieldId.length - 1; k >= j; k--) {
										vArrayLignesForGroup.add(new int[] { lIdxLigneRupt[k] + 1,
												lig });
										log.debug("<<<<< sheet.setRowGroup[" + k + "][" + lig
												+ "](" + (lIdxLigneRupt[k] + 1) + ", " + lig + ", false);");
									}
								}
								// A rupture header gets its own row; its index is kept as the
								// start of the group.
								lig++;
								lIdxLigneRupt[j] = lig;
								// Resetting deeper levels forces their next value to open a new
								// group even if it equals the previous one, e.g. same city under a
								// new country.
								lCurrentRupt = createDummyRuptureArray(lCurrentRupt, j);
								lCurrentRupt[j] = val;
							} else if (cpt1 == lRuptFieldId.length) {
								// la premiere valeur no rupture créee une nouvelle ligne
								lig++;
							}

							// Ajout de la Cellule;
							if ((aField.getType().equals(FieldType.INTEGER) || aField.getType()
									.equals(FieldType.NUMBER))
									&& !aField.getKind().equals(FieldKind.LIST_VAL)
									&& !aField.getKind().equals(FieldKind.SELECT)
									&& !aField.getKind().equals(FieldKind.RADIOBUTTON)) {
								WritableCellFormat wcfN = getNumberCellFormat(numberFormats, aField.getPrecision());
								jxl.write.Number labelNF = new jxl.write.Number(cpt1, lig,
										StringUtilities.stringDoubleToValue(val, aField.getPrecision()), wcfN);

								sheet.addCell(labelNF);
							} else {
								Label label = new Label(cpt1, lig, val, cellData);
								sheet.addCell(label);
							}

							// Largeur de colonne si valeur plus grande
							if (val.length() > ((Integer) vColWidth.get(cpt1)).intValue()
									&& fields[j].getWidth() <= 0) {
								vColWidth.set(cpt1, new Integer(val.length()));
							}

						}
					}
					Runtime.getRuntime().runFinalization();
				}
				// Dernière rupture
				for (k = lRuptFieldId.length - 1; k >= 0; k--) {

					vArrayLignesForGroup.add(new int[] { lIdxLigneRupt[k] + 1, lig });
					log.debug("<<<<< [Final] sheet.setRowGroup(" + (lIdxLigneRupt[k] + 1) + ", "
							+ lig + ", false);");
				}

				// Groups are applied only after all cells are added, collected in closing order.
				for (i = 0; i < vArrayLignesForGroup.size(); i++) {

					int[] arrayLignesForGroup = (int[]) vArrayLignesForGroup.get(i);
					sheet.setRowGroup(arrayLignesForGroup[0], arrayLignesForGroup[1], false);
				}
			} else {
				// Pas de groupes

				for (i = 0; i < vRecord.size(); i++) {
					Field[] fields = (Field[]) vRecord.get(i);
					cpt1 = 0;
					// Without ruptures the record fields are read by position, so each record must
					// line up with titles index by index.
					for (j = 0; j < fields.length; j++) {
						if (!fields[j].getKind().equals(FieldKind.HIDDEN) && fields[j].isVisible_print()) {
							aField = fields[j];
							if (dataFormats[j] == null) {
								dataFormats[j] = getCellData(titles[j], writableFontData);
							}
							cellData = dataFormats[j];

							val = fields[j].getFieldValue(TitleCell.toFields(titles), fields);
							// Libellé pour les boolean
							if (titles[j].getField().getType().equals(FieldType.BOOLEAN)
									|| titles[j].getField().getKind().equals(FieldKind.CHECKBOX)) {
								if (StringUtilities.stringToBoolean(val, false)) {
									val = "X";
								} else {
									val = "";
								}
							}

							// Ajout de la cellule
							WritableCell label;
							if ((aField.getType().equals(FieldType.INTEGER) || aField.getType()
									.equals(FieldType.NUMBER))
									&& !aField.getKind().equals(FieldKind.LIST_VAL)
									&& !aField.getKind().equals(FieldKind.SELECT)
									&& !aField.getKind().equals(FieldKind.RADIOBUTTON)) {
								WritableCellFormat wcfN = getNumberCellFormat(numberFormats, aField.getPrecision());
								// Row i + 1 because row 0 holds the headers.
								label = new jxl.write.Number(cpt1, i + 1, StringUtilities
										.stringDoubleToValue(val, aField.getPrecision()), wcfN);
							} else {
								label = new Label(cpt1, i + 1, val, cellData);
							}

							// Tooltip
							String valToolTip = "";
							// The cell note is only set when the field has no tooltip icon; the
							// header carries the note otherwise.
							if (!fields[j].isTooltip_icon()) {
								if (!StringUtilities.getNString(fields[j].getTooltip_fieldID())
										.equals("")) {
									// Tooltip issu d'un autre champ de l'enregistrement
									Field refToolTip_field = Field.getFieldById(fields[j]
											.getTooltip_fieldID(), fields);
									if (refToolTip_field != null) {
										valToolTip = StringUtilities.getNString(refToolTip_field
												.getData_prefix())
												+ refToolTip_field.getFormattedValue()
												+ " "
												+ StringUtilities.getNString(refToolTip_field
														.getData_suffix());
									}
								} else {
									// Tooltip du champ
									valToolTip = fields[j].getTooltip();
								}
							}

							if (!StringUtilities.getNString(valToolTip).equals("")) {
								WritableCellFeatures cellFeatures = new WritableCellFeatures(); 
								cellFeatures.setComment(valToolTip);
								label.setCellFeatures(cellFeatures);
							}

							sheet.addCell(label);

							// Largeur de colonne si valeur plus grande
							if (val.length() > ((Integer) vColWidth.get(cpt1)).intValue()
									&& fields[j].getWidth() <= 0) {
								vColWidth.set(cpt1, new Integer(val.length()));
							}

							cpt1++;
						}
					}
				}
				Runtime.getRuntime().runFinalization();
			}

			// Tailles colonnes
			for (j = 0; j < vColWidth.size(); j++) {
				// Two extra characters of margin on each column.
				sheet.setColumnView(j, (((Integer) vColWidth.get(j)).intValue() + 2));
			}

			// Nothing is in the file until write; close must follow to flush it.
			workbook.write();
			workbook.close();

		} catch (Exception e) {
			log.error("GenExcel.createListingFile - ERREUR - '" + e.getMessage() + "'");
			throw e;
		} finally {
			Runtime.getRuntime().runFinalization();
		}

	}

	protected WritableCellFormat getCellData(TitleCell titleCell,
			WritableFont writableFontData) throws WriteException {
		// A new format is made per call; the font is shared.
		WritableCellFormat cellData = new WritableCellFormat(writableFontData);
		cellData.setWrap(false);
		TitleCell aTitleCell = titleCell;
		// Booleans and checkboxes are centred whatever the title alignment, matching the "X" mark.
		if (aTitleCell.getAlignment().equals(Alignment.CENTER)
				|| titleCell.getField().getType().equals(FieldType.BOOLEAN)
				|| titleCell.getField().getKind().equals(FieldKind.CHECKBOX)) {
			cellData.setAlignment(jxl.format.Alignment.CENTRE);
		} else {
			if (aTitleCell.getAlignment().equals(Alignment.LEFT)) {
				cellData.setAlignment(jxl.format.Alignment.LEFT);
			} else {
				cellData.setAlignment(jxl.format.Alignment.RIGHT);
			}
		}
		return cellData;
	}


	/**
	 * The number format of a precision, made once per precision and kept in numberFormats.
	 * Pattern is "0" plus "." and precision zeros, e.g. precision 2 gives "0.00" when addPrefix
	 * prefixes only non-empty text.
	 */
	private WritableCellFormat getNumberCellFormat(Map numberFormats, int precision) {
		WritableCellFormat wcfN = (WritableCellFormat) numberFormats.get(new Integer(precision));
		if (wcfN == null) {
			NumberFormat nf = new NumberFormat("0" + StringUtilities
					.addPrefix(StringUtilities.repeat("0", precision), "."));
			wcfN = new WritableCellFormat(nf);
			numberFormats.put(new Integer(precision), wcfN);
		}
		return wcfN;
	}

	/**
	 * Fills from index from to the end with a marker that data values are expected never to equal,
	 * and changes the passed array in place.
	 */
	protected String[] createDummyRuptureArray(String[] dummyRuptureArray, int from) {
		for (int k = from; k < dummyRuptureArray.length; k++) {
			dummyRuptureArray[k] = "#DUMMY#";
		}
		return dummyRuptureArray;
	}

	/**
	 * Ecriture dans fichier XLS de données d'exemple <blockquote>
	 * 
	 * <pre>
	 * &lt;center&gt;
	 * 	 &lt;table border=&quot;2&quot; &gt;
	 *  &lt;tr&gt;&lt;td colspan=&quot;2&quot; align=&quot;center&quot;&gt; &lt;b&gt;exemple&lt;/b&gt;&lt;/td&gt;&lt;/tr&gt;
	 * &lt;/table&gt;
	 * &lt;center&gt;
	 * 
	 * </pre>
	 * 
	 * </blockquote>
	 */
	public void exemple() {

		try {
			// Definition du fichier destination et de son contenu
			WritableWorkbook workbook = Workbook.createWorkbook(new File("C://",
					"Liste Films (MFR).xls"));
			WritableSheet sheet = workbook.createSheet("Liste Films", 0);

			// Definition formatage cellule
			WritableFont writableFontData = new WritableFont(WritableFont.ARIAL, 10, WritableFont.BOLD);
			WritableCellFormat cellData = new WritableCellFormat(writableFontData);
			cellData.setAlignment(jxl.format.Alignment.CENTRE);
			cellData.setVerticalAlignment(VerticalAlignment.CENTRE);
			cellData.setWrap(false);
			cellData.setBorder(Border.ALL, BorderLineStyle.MEDIUM);
			cellData.setBackground(Colour.YELLOW);

			// Title
			Label label = new Label(4, 1, " Trunks Java Excel", cellData);
			sheet.addCell(label);
			sheet.setColumnView(4, 30);

			workbook.write();
			workbook.close();
		} catch (Exception e) {
			log.error("GenExcel.example - ERREUR - " + e.getMessage());
		}
	}

}
