/*
 * Static lookup of layout styling. getProperty reads a key from the "layout" properties through
 * Properties.getProperty, passing a shared static Hashtable. Each getter adds a suffix such as
 * ".COLOR" to a style key and, when that property is null, returns a built-in default chosen by
 * key. A key not matched by a getter's branches gets that getter's generic fallback.
 */
package org.project.trunks.report;

import java.util.Hashtable;

import org.project.trunks.utilities.Properties;

/**
 ** Layout properties with default values
 */

public class LayoutProperties extends Properties {
	/**
	 * Style keys used as prefixes for property names.
	 */
	public static final String form = "form";
	public static final String formLabel = "formLabel";
	public static final String formValue = "formValue";
	public static final String headerTable = "headerTable";
	public static final String sum = "sum";
	public static final String table_AlternateItem = "table_AlternateItem";
	public static final String table_Item = "table_Item";
	
	/**
	 * Shared by every lookup through getProperty.
	 */
	private static Hashtable hs = new Hashtable();

	public static String getProperty(String key) {
		return Properties.getProperty(hs, "layout", key, false);
	}

	// COLOR
	public static String getCOLOR(String key) {
		// For example, getCOLOR("sum") reads "sum.COLOR" and returns "#2B547D" when that is unset;
		// an unmatched key such as "foo" gives "black".
		String val = LayoutProperties.getProperty(key + ".COLOR");
		
		if (val == null) {
			if (val == null && key.equals(headerTable)) {
				val = "#FFFFFF";
			}
			else if	(val == null && key.equals(table_Item)) {				
				val = "black";
			}
			else if	(val == null && key.equals(table_AlternateItem)) {				
				val = "black";
			}
			else if	(val == null && key.equals(sum)) {				
				val = "#2B547D";
			}
			else if	(val == null && key.equals(formLabel)) {				
				val = "#FFFFFF";
			}
			else if	(val == null && key.equals(formValue)) {				
				val = "black";
			}
			else {
				val = "black";
			}
		}
			
		return val;
	}
	
	public static String getCELL_BORDER_WIDTH(String key) {
		// Both branches give "0.1", so every key falls back to the same width.
		String val = LayoutProperties.getProperty(key + ".CELL_BORDER_WIDTH");
		
		if (val == null) {
			if (val == null && key.equals(form)) {
				val = "0.1";
			}
			else {
				val = "0.1";
			}
		}
		
		return val;
	}
	
	// BACKGROUND-COLOR
	public static String getBACKGROUND_COLOR(String key) {
		// The suffix is hyphenated. An unset table_AlternateItem gives "#C4D3E1", and an unmatched
		// key gives "#EFEFEF".
		String val = LayoutProperties.getProperty(key + ".BACKGROUND-COLOR");
		
		if (val == null) {
			if (val == null && key.equals(headerTable)) {
				val = "#87A8C2";
			}
			else if	(val == null && key.equals(table_Item)) {				
				val = "#EFEFEF";
			}
			else if	(val == null && key.equals(table_AlternateItem)) {				
				val = "#C4D3E1";
			}
			else if	(val == null && key.equals(sum)) {				
				val = "#FFFFFF";
			}
			else if	(val == null && key.equals(form)) {				
				val = "#EFEFEF";
			}
			else if	(val == null && key.equals(formLabel)) {				
				val = "#87A8C2";
			}
			else if	(val == null && key.equals(formValue)) {				
				val = "#C4D3E1";
			}
			else {
				val = "#EFEFEF";
			}
		}
		
		return val;
	}

	// BACKGROUND-IMAGE
	public static String getBACKGROUND_IMAGE(String key) {
		// Only headerTable, formLabel and formValue have default images; any other key gives an
		// empty string rather than null.
		String val = LayoutProperties.getProperty(key + ".BACKGROUND-IMAGE");
		
		if (val == null) {
			if (val == null && key.equals(headerTable)) {
				val = "bgHeaderTable.png";
			}
			else if	(val == null && key.equals(formLabel)) {				
				val = "bgFormLabel.png";
			}
			else if	(val == null && key.equals(formValue)) {				
				val = "bgFormValue.png";
			}
			else {
				val = "";
			}
		}
		
		return val;
	}

	// FONT-SIZE
	public static String getFONT_SIZE(String key) {
		// Every key falls back to "10pt".
		String val = LayoutProperties.getProperty(key + ".FONT-SIZE");
		
		if (val == null) {
			if (val == null && key.equals(headerTable)) {
				val = "10pt";
			}
			else if	(val == null && key.equals(table_Item)) {				
				val = "10pt";
			}
			else if	(val == null && key.equals(table_AlternateItem)) {				
				val = "10pt";
			}
			else if	(val == null && key.equals(sum)) {				
				val = "10pt";
			}
			else if	(val == null && key.equals(formLabel)) {				
				val = "10pt";
			}
			else if	(val == null && key.equals(formValue)) {				
				val = "10pt";
			}
			else {
				val = "10pt";
			}
		}
		
		return val;
	}
	
}
