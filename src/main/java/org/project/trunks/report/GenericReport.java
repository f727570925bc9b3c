/*
 * Abstract base for generated reports built on Report. The constructor normalises the generation
 * directory and derives the XML and XSL output names under its "output" subfolder. createXml
 * writes the base content, the layout and a FILTER tag, then passes a new Hashtable to
 * processXSLContent, which is empty here and meant for subclasses to override. Any failure is
 * logged and rethrown as a new Exception.
 */
package org.project.trunks.report;

import java.io.File;
import java.util.Hashtable;

import org.project.trunks.data.Field;
import org.project.trunks.generation.GenXml;
import org.project.trunks.generation.Report;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.Log;
import org.project.trunks.utilities.StringUtilities;

/*
 ** Generic report
 */

public abstract class GenericReport extends Report {
	protected static Log log = new Log();

	protected Field[] titles;
	
	protected String filter; 
	
	/**
	 * Width passed to the column width helpers by subclasses; 190 by default.
	 */
	protected int g_tableWidth = 190;
	
	public GenericReport(String reportTitle, String p_pathGen, Field[] p_titles, String p_reportType) {
		// The output names follow the pattern "genReport_<time>.xml" and
		// "filled_genReport_<time>.xsl", each using its own getUniqueTime call.
		super(reportTitle, 
			getValidPathGen(p_pathGen) + "output" + File.separator + 
				"genReport_" + 
				new DateUtil().getUniqueTime() + ".xml",
			getValidPathGen(p_pathGen) + "output" + File.separator + 
				"filled_genReport_" + 
				new DateUtil().getUniqueTime() + ".xsl");
		
		pathGen = getValidPathGen(p_pathGen);
		
		titles = p_titles;

		reportType = p_reportType;
	}
	
	public static String getValidPathGen(String p_pathGen) {
		// Adds a separator when it is missing; for example "gen" becomes "gen/" on Unix and "gen/"
		// is left as is. The argument must be non-null and non-empty for substring to work.
		if (!p_pathGen.substring(p_pathGen.length() -1).equals(File.separator)) {
			p_pathGen += File.separator;
		}
		return p_pathGen;
	}

	public void createXml(GenXml genXml) throws Exception {
		try {
			log.debug("GenericReport.createXml - Begin ");

			super.createXml(genXml);
						
			genXml.setLayout(getTitle(), getSubTitle(), getSubTitle2(), getFooter().getVLines());
			
			genXml.addContentTag("FILTER", StringUtilities.getNString(getFilter()));

			Hashtable hs = new Hashtable();

			// hs is local, so whatever the override puts into it is used only inside that call.
			processXSLContent(hs);
		}
		catch (Exception e) {
			log.error("GenericReport.createXml - EXCEPTION : " + e.getMessage());
			// The new exception carries only the original message text.
			throw (new Exception("ReportCadre.generate - EXCEPTION : '" + e.getMessage() + "'"));
		}
	}
	
	public void processXSLContent(Hashtable hs) throws Exception {
	}
		
	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public int getTableWidth() {
		return g_tableWidth;
	}

	public void setTableWidth(int tableWidth) {
		g_tableWidth = tableWidth;
	}
}
