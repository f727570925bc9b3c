/*
 * Implementations write their content into the GenXml root passed in.
 */
package org.project.trunks.mobile.interfaces;

import org.project.trunks.generation.GenXml;

public interface IXMLSerializer {

	public void exportToXml (GenXml p_xmlRoot) throws Exception;
	
}
