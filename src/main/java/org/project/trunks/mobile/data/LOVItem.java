/*
 * Builds lists of value/label choices for a field, either from a raw XML resource or from the rows
 * of a loaded list. Both static loaders return a new list in source order. Each one logs any
 * failure and wraps it in a checked Exception that names the field or list id and keeps the
 * original as cause.
 */
package org.project.trunks.mobile.data;

import java.util.ArrayList;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.project.trunks.mobile.SimpleList;
import org.project.trunks.mobile.SimpleLovItem;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.application.DefaultApplication;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSessionManager;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XMLUtilities;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Cette classe représente une ligne de la liste des valeurs
 * 
 */
public class LOVItem extends SimpleLovItem {

	static TLogger logger = new TLogger(LOVItem.class);

	/**
	 * Constructeur
	 */
	public LOVItem() {
	}

	/**
	 * Constructeur
	 * 
	 * @param String
	 *            value
	 * @param String
	 *            label
	 */
	public LOVItem(String value, String label) {
		super(value, label);
	}

	/**
	 * Obtient les valeurs pour le champs
	 */
	@SuppressWarnings("unused")
	public static ArrayList<SimpleLovItem> loadValuesFromXML(int ressource,
			String fieldId) throws Exception {
		try {
			String codlan = StringUtilities
					.getNString((MobileUserSessionManager.getUserSession())
							.getCodlan());
			String attrValue = "value";
			String attrLabel = "label";
			// The translated attribute name joins label and the session language code; for
			// example, codlan FR gives label_FR.
			String attrLabelTRAD = attrLabel + "_" + codlan;

			ArrayList<SimpleLovItem> lovItems = new ArrayList<SimpleLovItem>();

			InputSource raw = new InputSource(DefaultApplication.getContext()
					.getResources().openRawResource(ressource));
			Document doc = XMLUtilities.getXmlFileDocument(raw);
			XPath xpath = XPathFactory.newInstance().newXPath();

			// fieldId is placed unescaped between single quotes, so it must not contain a quote.
			// With NODE, only the first matching field is used.
			String expression = "//fields/field[@id='" + fieldId + "']";
			Element elem = (Element) xpath.evaluate(expression, doc,
					XPathConstants.NODE);
			// A missing field only logs a warning and returns an empty list, not an error.
			if (elem != null) {
				// getElementsByTagName finds item elements at any depth below the field, not only
				// its direct children.
				NodeList nodeList = elem.getElementsByTagName("item");
				if (nodeList != null) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Element item = (Element) nodeList.item(i);
						// The value comes from the value attribute. StringUtilities.getEString
						// picks the label from the translated and the plain label attributes.
						LOVItem lovItem = new LOVItem(item
								.getAttribute(attrValue),
								StringUtilities.getEString(item
										.getAttribute(attrLabelTRAD), item
										.getAttribute(attrLabel)));
						lovItems.add(lovItem);
					}
				} else {
					logger
							.w("LOVItem.loadValuesFromXML["
									+ fieldId
									+ "] - nodeList is null");
				}
			} else {
				logger.w("LOVItem.loadValuesFromXML[" + fieldId
						+ "] - elem is null");
			}

			return lovItems;
		} catch (Throwable e) {
			logger.e("A general error occured in LOVItem.loadValuesFromXML["
					+ fieldId + "]", e);
			throw new Exception(
					"A general error occured in LOVItem.loadValuesFromXML["
							+ fieldId + "] - Exception : " + e.getMessage(), e);
		}
	}

	/**
	 * Obtient les valeurs pour le champs
	 */
	@SuppressWarnings("unused")
	public static ArrayList<SimpleLovItem> loadValuesFromList(SimpleList list)
			throws Exception {
		try {
			logger.i("<<<< LOVItem.loadValuesFromList[" + list.getId() + "]...");

			// masterFieldId names the column shown as the label, and pkField names the column used
			// as the value.
			String masterFieldId = list.getMasterFieldId();
			String pkField = list.getPkFieldId();
			logger.i("<<<< LOVItem.loadValuesFromList[" + list.getId()
					+ "] - masterField : '" + masterFieldId + "' - pkField : '"
					+ pkField + "'");

			ArrayList<SimpleLovItem> lovItems = new ArrayList<SimpleLovItem>();

			SimpleRow row = null;
			// Each row gives one item, in row order. Every row is read for both fields, and an
			// exception on any row stops the whole load.
			for (int i = 0; i < list.getRows().size(); i++) {
				row = (SimpleRow) list.getRows().get(i);

				String pk = row.getFieldById(pkField).getValue();
				String label = row.getFieldById(masterFieldId).getValue();
				LOVItem lovItem = new LOVItem(pk, label);
				lovItems.add(lovItem);

			}

			return lovItems;
		} catch (Throwable e) {
			logger.e("A general error occured in LOVItem.loadValuesList["
					+ list.getId() + "]", e);
			throw new Exception(
					"A general error occured in LOVItem.loadValuesFromList["
							+ list.getId() + "] - Exception : "
							+ e.getMessage(), e);
		}
	}
}
