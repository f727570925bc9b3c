/*
 * Holds one entry of a field's list of values, a stored value plus its display label, and writes
 * it as a LOVITEM block containing value and label tags. hmFields starts empty and is reachable
 * only through its getter; toSoapObject skips HashMap values, so it never appears in SOAP output.
 */
package org.project.trunks.mobile;

import java.util.HashMap;

import org.project.trunks.generation.GenXml;
import org.project.trunks.mobile.interfaces.IXMLSerializer;

public class SimpleLovItem extends SoapObjectSerializable implements IXMLSerializer  {
	
	protected HashMap<String, String> hmFields = new HashMap<String, String>();
	protected String value;
	protected String label;
	
	public SimpleLovItem() {
		
	}
	
	public SimpleLovItem(String value, String label) {
		this();
		this.value = value;
		this.label = label;
	}
	
	public String getLabel() {
		return this.label;
	}
	
	public String getValue() {
		return this.value;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public HashMap<String, String> getHmFields() {
		return hmFields;
	}

	@Override
	public void exportToXml(GenXml genXML) throws Exception {
		
		genXML.addOpenBlock("LOVITEM");
		genXML.addOpenBlockElm();
		
		genXML.addContentTag("value", this.value);
		genXML.addContentTag("label", this.label);
		
		genXML.addClosedBlockElm();
		genXML.addClosedBlock("LOVITEM");
		
	}	
}
