package org.project.trunks.mobile.config;

import org.project.trunks.connection.ApplicationProperties;

/**
 * Cette classe gère le fichier source de la configuration de l'application
 * MOBILE.
 * 
 */
public class AppMobileProperties {

    /** Le TAG pour la journalisation */
    public static String LOG_TAG = "";

    static {
        // Read once when the class loads. Later changes to the property are not seen.
        LOG_TAG = ApplicationProperties.getProperty("LOG_TAG");
    }
}
