package org.project.trunks.data;

/**
 * Provides a way to customize the format of the fields' values.
 */
public class FieldValueFormatter {

    public FieldValueFormatter() {

    }

    /**
     * this method provides the possibility to apply a specific formatting to the value of the provided field
     */
    public String getFormattedValue(String fieldID, String value) throws Exception {
        // Default is the identity: subclasses override this to change how a value is shown.
        return value;
    }

    /**
     *  this method provides the possibility to apply a specific formatting to the value of the provided field
     *  specifying a display context (list / detail)
     */
    public String getFormattedValue(String fieldID, String context, String value) throws Exception {
        // Same identity default with a context such as list or detail; it does not delegate to the
        // two-argument form.
        return value;
    }
}
