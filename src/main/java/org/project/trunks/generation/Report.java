/*
 * Abstract base for a report's metadata: title, subtitles, footer, report type and the XML and XSL
 * file paths. Generation calls createXml to fill a GenXml, writes that XML to getXmlName(), then
 * transforms it with the stylesheet at getXslName().
 */
package org.project.trunks.generation;

import java.io.File;

public abstract class Report implements IReport {
	public static final String PDF_TYPE = "PDF";
	public static final String RTF2_TYPE = "RTF2";
	public static final String EXCEL_TYPE = "EXCEL";
	public static final String RTF_TYPE = "RTF";

	protected String nl = "\n";
	protected final String cdata_start = "<![CDATA[";
	protected final String cdata_end = "]]>";

	/**
	 * Set to PDF_TYPE by both constructors; setReportType accepts any string, not just the four
	 * constants.
	 */
	protected String reportType = null;

	protected String title = "";
	protected String subTitle = "";
	protected String xmlName = "";
	protected String subTitle2 = "";
	protected String subTitle3 = "";
	/**
	 * Stays null under the no-arg constructor until setXslName is called, as does pathGen.
	 */
	protected String xslName;
	protected String pathGen;
	protected String reportName;

	protected Footer footer = new Footer();


	public Report() {
		reportType = PDF_TYPE;

	}

	public Report(String title, String xmlName, String xslName) {
		this();
		this.title = title;
		this.xmlName = xmlName;
		this.xslName = xslName;

		// Sous Windows (\), les / des chemins sont remplacés par \
		if(File.separator.equals("\\")) {
			this.xmlName = this.xmlName.replaceAll("/", "\\\\");
			this.xslName = this.xslName.replaceAll("/", "\\\\");
		}
		reportType = PDF_TYPE;
	}

	/**
	 * Overrides that don't call super.createXml leave out the REPORT_TYPE field.
	 */
	public void createXml(GenXml genXml) throws Exception {
		genXml.addContentTag("REPORT_TYPE", reportType);
	}

	public String getXmlName() {
		return xmlName;
	}

	/**
	 * Setters store paths as given, without the separator conversion the three-argument
	 * constructor applies.
	 */
	public void setXmlName(String xmlName) {
		this.xmlName = xmlName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle2() {
		return subTitle2;
	}

	public void setSubTitle2(String subTitle2) {
		this.subTitle2 = subTitle2;
	}

	public String getSubTitle3() {
		return subTitle3;
	}

	public void setSubTitle3(String subTitle3) {
		this.subTitle3 = subTitle3;
	}

	public Footer getFooter() {
		return footer;
	}

	public void setFooter(Footer footer) {
		this.footer = footer;
	}

	public String getXslName() {
		return xslName;
	}

	public void setXslName(String xslName) {
		this.xslName = xslName;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getPathGen() {
		return pathGen;
	}

	public void setPathGen(String pathGen) {
		this.pathGen = pathGen;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportType() {
		return reportType;
	}

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}
}
