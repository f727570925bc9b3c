/*
 * Encodes and decodes database values; both methods return input unchanged.
 */
package org.project.trunks.connection;

public class DBValueConverter
{
	public String encode(String s){
		return s;
	}
	public String decode(String s){
		return s;
	}
}
