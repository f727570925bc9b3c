/*
 * Abstract Report that carries a DataObject and a report type. The full constructor passes the
 * title and file names to Report, while the no-argument constructor leaves dataObject null until
 * setDataObject is called.
 */
package org.project.trunks.report;

import org.project.trunks.data.DataObject;
import org.project.trunks.generation.Report;
import org.project.trunks.utilities.Log;

/*
 ** Report based on DataObject 
 */

public abstract class ReportDataObject extends Report {
	protected static Log log = new Log();

	private DataObject dataObject;

	public ReportDataObject() {
	}

	public ReportDataObject(
		String title,
		String xmlName,
		String xslName,
		DataObject dbo,
		String p_reportType) {
		super(title, xmlName, xslName);

		dataObject = dbo;

		reportType = p_reportType;
	}

	public DataObject getDataObject() {
		return dataObject;
	}

	public void setDataObject(DataObject t) {
		dataObject = t;
	}
}
