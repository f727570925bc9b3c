package org.project.trunks.factory;

/**
 * Builds the project's own data objects (lists, forms, details, fields) from the class names of
 * the given bundle, such as data_object or field_object.
 */
public class DataObjectFactory extends DefaultObjectFactory {

    /**
     * The bundle name goes to DefaultObjectFactory unchanged.
     */
    public DataObjectFactory(String propertiesFileName) {
        super(propertiesFileName);
    }
}
