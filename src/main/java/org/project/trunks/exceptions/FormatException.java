package org.project.trunks.exceptions;

/**
 * A value that does not match the format of its type, such as a date that does not follow the
 * field's date format.
 */
public class FormatException extends GeneralException {
    private String type;
    private String value;
    private String format;

    public FormatException(String msg, String type, String value, String format) {
        // The fixed title and the message go to GeneralException. Type, value and format are kept
        // apart for the caller.
        super("Format Exception", msg);
        this.type = type;
        this.value = value;
        this.format = format;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public String getFormat() {
        return format;
    }
}
