package org.project.trunks.utilities;

import java.util.ArrayList;
import java.util.List;

import org.project.trunks.data.DataObject;

/**
 * Static helpers over raw lists whose elements may be DataObject, LabelValueBean or String; each
 * lookup compares a DataObject by its ID and a LabelValueBean by its value.
 */
public class ListUtil {

    /**
     * Find if a object is in a list
     *
     * @param list content all Strings
     * @param obj the Object to find.
     * @return true if the object is in the list.
     */
    public static boolean findIn(List list, Object obj) {
        boolean result = false;

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // A null obj throws NullPointerException once the list is non-empty; a null or
                // empty list returns false without touching obj.
                if (obj.equals((list.get(i)))) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Find if a string is in a list
     *
     * @param list content all Strings
     * @param target the String to find.
     * @return true if the string is in the list.
     */
    public static boolean findIn(List list, String target) {
        return findIn(list, target, true);
    }

    /**
     * Find if a string is in a list
     *
     * @param list content all Strings
     * @param target the String to find.
     * @param bMatchCase true if the search is case sensitive
     * @return true if the string is in the list.
     */
    public static boolean findIn(List list, String target, boolean bMatchCase) {
        return findPosition(list, target, bMatchCase) != -1;
    }

    /**
     * Find the position of a string in a list
     *
     * @param list content all Strings
     * @param target the String to find.
     * @return the position of the string, or -1 if it is not in the list.
     */
    public static int findPosition(List list, String target) {
        return findPosition(list, target, true);
    }

    /**
     * Find the position of a string in a list
     *
     * @param list content all Strings
     * @param target the String to find.
     * @param bMatchCase true if the search is case sensitive
     * @return the position of the string, or -1 if it is not in the list.
     */
    public static int findPosition(List list, String target, boolean bMatchCase) {
        String tmp;

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof DataObject) {
                    tmp = ((DataObject) list.get(i)).getID();
                    // tmp is the receiver, so an element whose ID is null throws
                    // NullPointerException rather than being skipped; a null target simply never
                    // matches.
                    if ((bMatchCase && tmp.equals(target)) || (!bMatchCase && tmp.equalsIgnoreCase(target))) {
                        return i;
                    }
                } else if (list.get(i) instanceof LabelValueBean) {
                    tmp = ((LabelValueBean) list.get(i)).getValue();
                    if ((bMatchCase && tmp.equals(target)) || (!bMatchCase && tmp.equalsIgnoreCase(target))) {
                        return i;
                    }
                } else {
                    // Any element that is not a DataObject or LabelValueBean is cast to String, so
                    // other element types throw ClassCastException.
                    if ((bMatchCase && ((String) list.get(i)).toString().equals(target)) || (!bMatchCase && ((String) list.get(i)).toString().equalsIgnoreCase(target))) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Returns the first element whose key starts with target, or null; an empty target matches the
     * first element, since indexOf("") is 0.
     */
    public static Object findFirstWhichBeginWith(List list, String target) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof DataObject) {
                    if (((DataObject) list.get(i)).getID().indexOf(target) == 0) {
                        return list.get(i);
                    }
                } else if (list.get(i) instanceof LabelValueBean) {
                    if (((LabelValueBean) list.get(i)).getValue().indexOf(target) == 0) {
                        return list.get(i);
                    }
                } else {
                    if (((String) list.get(i)).toString().indexOf(target) == 0) {
                        return list.get(i);
                    }
                }
            }
        }

        return null;
    }

    public static Object findObjectIn(List list, String target) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof DataObject) {
                    if (((DataObject) list.get(i)).getID().equals(target)) {
                        return (DataObject) list.get(i);
                    }
                } else if (list.get(i) instanceof LabelValueBean) {
                    if (((LabelValueBean) list.get(i)).getValue().equals(target)) {
                        return (LabelValueBean) list.get(i);
                    }
                } else {
                    // The search stops at the first element that is neither a DataObject nor a
                    // LabelValueBean, so matches after a plain String are never reached.
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Comparison of 2 lists of Strings
     * @param list1 first list
     * @param list2 second list
     * @return true if the 2 lists are equals, false otherwise
     */
    public static boolean equals(List list1, List list2) {
        boolean result = true;

        // Two null lists count as equal; one null list never equals a non-null one.
        if (list1 != null || list2 != null) {
            if ((list1 != null && list2 == null) || (list1 == null && list2 != null)) {
                result = false;
            } else if (list1.size() != list2.size()) {
                result = false;
            } else {
                for (int i = 0; i < list1.size(); i++) {
                    String val1 = getElementValue(list1.get(i));
                    String val2 = getElementValue(list2.get(i));
                    // Elements are compared by their string value, so a null element equals an
                    // empty string and a DataObject equals a String holding its ID.
                    if (!val1.equals(val2)) {
                        return false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Key used for comparing and joining: "" for null, the ID for a DataObject, toString()
     * otherwise.
     */
    protected static String getElementValue(Object obj) {
        if (obj == null) {
            return "";
        } else if (obj instanceof DataObject) {
            return ((DataObject) obj).getID();
        } else {
            return obj.toString();
        }
    }

    /**
     * Return a string conatining all elements of a list
     * @param list list to convert
     * @return list of string as a string delimitate by ','
     */
    public static String toString(List list) {
        return toString(list, ",");
    }

    /**
     * Return a string containing all elements of a list
     * @param list list to convert
     * @param sep separator
     * @return list of string as a string delimitate by sep
     */
    public static String toString(List list, String sep) {
        if (list != null) {
            // The capacity is only an initial size; longer output grows the buffer.
            StringBuffer sb = new StringBuffer(4096);

            for (int i = 0; i < list.size(); i++) {
                if (i != 0) {
                    sb.append(sep);
                }
                sb.append(getElementValue(list.get(i)));
            }

            return sb.toString();
        } else {
            // A null list and an empty list both give "".
            return "";
        }
    }

    /**
     * Return a list of String object by converting string
     * @param str list separate by ,
     * @return list Of String
     */
    public static List parseString(String str) {
        return parseString(str, ",");
    }

    /**
     * Return a list of String object by converting string
     * @param str list to convert
     * @param delim delimitator
     * @return list Of String
     */
    public static List parseString(String str, String delim) {
        List list = new ArrayList();

        // A null or empty string gives an empty list rather than one holding "".
        if (!StringUtilities.getNString(str).equals("")) {
            // split takes delim as a regular expression and drops trailing empty fields, so
            // "a,b,," gives [a, b].
            String strings[] = str.split(delim);
            for (int i = 0; i < strings.length; i++) {
                list.add(strings[i]);
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * Returns the label corresponding to a value.
     *
     * @param list the list to be mapped
     * @param value the value to be looked for
     * @return the label, or <code>null</code> if the value isn't found.
     */
    public static String findLabelForValue(List list, String value) {

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                // Every element is cast to LabelValueBean, so any other element type throws
                // ClassCastException.
                if (((LabelValueBean) list.get(i)).getValue().equals(value)) {
                    return ((LabelValueBean) list.get(i)).getLabel();
                }
            }
        }

        return null;
    }

    /**
     * Return the given list, or an empty list rather than null if src is null
     * @param src source list
     * @return list, or <code>new List()</code> if null
     */
    public static List getNList(List src) {
        // The same list instance is returned when non-null; only null is replaced by a fresh list.
        return src == null ? new ArrayList() : src;
    }

    /**
     * Return a String at the position i,
     * if list is null or size <= i return null
     * @param src : list
     * @param i : position
     * @return nString, or <code>null</code> if list is null or size <= i
     */
    public static String getString(List src, int i) {
        // A negative i is not guarded and throws IndexOutOfBoundsException; a non-String element
        // throws ClassCastException.
        return (src != null && i < src.size()) ? (String) src.get(i) : null;
    }

    /**
     * Return a nString at the position i, when list is null
     * @param src : list
     * @param i : position
     * @return nString, or <code>""</code> if list is null or size <= i
     */
    public static String getNString(List src, int i) {
        return StringUtilities.getNString(getString(src, i));
    }
}
