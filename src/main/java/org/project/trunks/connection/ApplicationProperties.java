package org.project.trunks.connection;

import java.util.Hashtable;

import org.project.trunks.utilities.Properties;

/**
 * Use the Application properties of your project in JSP pages.
 * <br><br>
 * This class allows you to use it as shown below :
 * <br>&lt;%=ApplicationProperties.getProperty("DEFAULT_LOGIN")%&gt; 
 */
public class ApplicationProperties extends Properties{

	/**
	 * Cache of loaded "application" properties, shared by all callers and used by the inherited
	 * getProperty lookup.
	 */
	private static Hashtable hs = new Hashtable();

  /**
   * Get the property value
   * @param key
   * @return the wanted property value
   */
	public static String getProperty(String key){
		return getProperty(key, false);
	}

  /**
   * Get the property value. The properties are reloaded if specified.
   * @param key
   * @return the wanted property value
   */
	public static String getProperty(String key, boolean reload){
		// reload asks the parent lookup to read the "application" file again instead of using the
		// cached table.
		return getProperty(hs, "application", key, reload);
	}
}
