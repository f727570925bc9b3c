/*
 * Converts @TRK_EXP(...) markers into superscript Word runs, and the GenXsl page-break tag
 * (applied as a regular expression) into a Word page break.
 */
package org.project.trunks.generation.xfc;

import org.project.trunks.generation.GenXsl;

public class GenWml {

	public static String replaceContent(String Content)
	{
		String sFormatedContent = Content;
		sFormatedContent = sFormatedContent.replaceAll("@TRK_EXP\\(([^)]*)\\)",  "<w:rPr><w:vertAlign w:val=\"superscript\"/></w:rPr><w:t>$1</w:t><w:rPr><w:vertAlign w:val=\"baseline\"/></w:rPr>");
		sFormatedContent = sFormatedContent.replaceAll(GenXsl.TRK_PAGE_BREAK_TAG                       ,  "<w:br w:type=\"page\" />");
		return sFormatedContent;
	}
}
