/*
 * Holds the row-state strings, which TRow.setModifiedState compares using equals.
 */
package org.project.trunks.webform;

public class TRowState
{
    public static String NEW  	   = "NEW";
    public static String MODIFIED  = "MODIFIED";
    public static String UNCHANGED = "UNCHANGED";
    public static String DELETED   = "DELETED";
}
