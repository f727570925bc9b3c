package org.project.trunks.utilities;

import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.LogFactory;

/**
 * This class contains the mechanisms that allows you to find the values of an
 * properties file.
 */
public class Properties {
    static Class propertiesClass;
    private static org.apache.commons.logging.Log log;

    static {
        if (propertiesClass == null) {
            propertiesClass = classForName("org.project.trunks.utilities.Properties");
        }
        log = LogFactory.getLog(propertiesClass);

    }

    /**
     * Returns the class for a given name
     *
     * @param classname class's name
     * @return class
     */
    static Class classForName(String classname) {
        Class klass = null;
        try {
            klass = Class.forName(classname);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }

        return klass;
    }

    /**
     * The way to access to a properties table in the Hash table.
     *
     * @param hsProperties a table (hashtable) of property in each put are
     * referenced by their key. Thus, the value of the corresponding key can be
     * found more quickly. If the table is used the first time, need to create
     * it. If the key doesn't found in the table, need to fill it with the
     * corresponding value. The table is treated in reference, that facilitates
     * much the use. The modification is taken into account by the caller.
     * @param sBundle property file name
     * @param sKey the corresponding research key there to the wanted property.
     * @param bTrace unused
     * @return null if nothing found, otherwise returns a string corresponding
     * to the key given in parameter.
     */
    protected static String getProperty(Hashtable hsProperties, String sBundle, String sKey, boolean bTrace) {
        // When hsProperties is null a local table is made, so the value is not cached for the
        // caller.
        ResourceBundle rb = null;
        String sValue = null;

        try {
            if (hsProperties == null) {
                hsProperties = new Hashtable();
            }

            // Only found values are cached; a missing key goes back to the bundle on every call.
            sValue = (String) hsProperties.get(sKey);

            if (sValue == null) {
                rb = ResourceBundle.getBundle(sBundle);
                // A missing bundle or a missing key both end as null through
                // MissingResourceException.
                sValue = rb.getString(sKey);
                hsProperties.put(sKey, sValue);
            }
        } catch (MissingResourceException e) {
            sValue = null;
        } finally {
            rb = null;
        }

        return sValue;
    }

    /**
     * This method returns a value of a property corresponding to the key.
     *
     * @param filename name of properties file
     * @param key the corresponding research key there to the wanted property.
     * @return value of the corresponding key given in parameter, or null if not found
     */
    public static String getProperty(String filename, String key) {
        String sProperties = null;
        ResourceBundle rb = null;

        try {
            // No cache here: the bundle is looked up on every call, relying on ResourceBundle's
            // own caching.
            rb = ResourceBundle.getBundle(filename);
            sProperties = rb.getString(key);
        } catch (MissingResourceException e) {
            sProperties = null;
        }
        return sProperties;
    }
}
