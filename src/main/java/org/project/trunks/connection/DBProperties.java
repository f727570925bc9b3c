package org.project.trunks.connection;

import java.util.Hashtable;

import org.project.trunks.utilities.Properties;

/**
 * Use the Data Base properties of your Trunks project in JSP pages.
 * <br><br>
 * This class allows you to use it as shown below :
 * <br>&lt;%=DBProperties.getProperty("USER")%&gt; 
 */
public class DBProperties extends Properties{

	/**
	 * Cache of loaded "db" properties, shared across callers and filled by the inherited lookup.
	 */
	private static Hashtable hs = new Hashtable();

  /**
   * Get the property value
   * @param key
   * @return the wanted property value 
   */
	public static String getProperty(String key)
	{
		return getProperty(key, false);
	}
  
  /**
   * Get the property value. The file is reloaded if specified.
   * @param key
   * @return the wanted property value 
   */
	public static String getProperty(String key, boolean reload)
	{
		// reload asks the parent lookup to read the "db" file again instead of the cached values.
		return getProperty(hs, "db", key, reload);
	}
}
