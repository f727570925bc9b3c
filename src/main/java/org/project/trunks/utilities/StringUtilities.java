package org.project.trunks.utilities;

import java.io.File;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;

/**
 *  Utility class for Strings.
 */
public class StringUtilities {

    private static org.apache.commons.logging.Log log = LogFactory.getLog(StringUtilities.class);
    public static String DEFAULT_ENCODING = "UTF-8";
    public static String XML_DEFAULT_ENCODING = "iso-8859-1";
    public static String XSL_DEFAULT_ENCODING = "iso-8859-1";
    public static String OUT_DEFAULT_ENCODING = "iso-8859-1";
    private static String[] charExcluded = new String[]{"\u0000", "\u0001", "\u0002", "\u0003", "\u0004", "\u0005", "\u0006", "\u0007", "\b", "\u0010", "\u0011", "\u0012", "\u0013", "\u0014", "\u0015", "\u0016", "\u0017", "\u0018", "\u0019", "\u0010", "\u001A", "\u001B", "\u001C", "\u001D", "\u001E", "\u001F"};
    public static char decimalSeparator = '-';
    public static char groupingSeparator = '-';
    public static char decimalFormatType = '-';

    static {
        try {
            decimalSeparator = StringUtilities.getNString(Properties.getProperty("application", "SEPARATOR.DECIMAL"), ",").charAt(0);
        } catch (Throwable t) {
            System.out.println("StringUtilities - decimalSeparator - EXCEPTION : '" + t.getMessage() + "'");
        }
        try {
            groupingSeparator = StringUtilities.getNString(Properties.getProperty("application", "SEPARATOR.GROUPING"), " ").charAt(0);
        } catch (Throwable t) {
            System.out.println("StringUtilities - groupingSeparator - EXCEPTION : '" + t.getMessage() + "'");
        }
        try {
            decimalFormatType = StringUtilities.getNString(Properties.getProperty("application", "FORMAT_TYPE.DECIMAL"), "0").charAt(0);
        } catch (Throwable ignored) {
        }
        try {
            String DEC1 = Properties.getProperty("application", "DEFAULT_ENCODING");
            if (!getNString(DEC1).equals("")) {
                DEFAULT_ENCODING = DEC1;
            }
        } catch (Throwable ignored) {
        }
        try {
            String DEC2 = Properties.getProperty("application", "XML_DEFAULT_ENCODING");
            if (!getNString(DEC2).equals("")) {
                XML_DEFAULT_ENCODING = DEC2;
            }
        } catch (Throwable ignored) {
        }
        try {
            String DEC3 = Properties.getProperty("application", "XSL_DEFAULT_ENCODING");
            if (!getNString(DEC3).equals("")) {
                XSL_DEFAULT_ENCODING = DEC3;
            }
        } catch (Throwable ignored) {
        }
        try {
            String DEC4 = Properties.getProperty("application", "OUT_DEFAULT_ENCODING");
            if (!getNString(DEC4).equals("")) {
                OUT_DEFAULT_ENCODING = DEC4;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns if a string1 is greater than a string2
     * @param String str1
     * @param String str2
     * @return boolean
     */
    public static boolean greaterThan(String str1, String str2) {
        boolean greater = true;
        try {
            int res = str1.compareTo(str2);
            if (res > 0) {
                greater = true;
            } else {
                greater = false;
            }
        } catch (Exception e) {
            greater = false;
        }
        return greater;
    }

    /**
     * Verify if str1 or str2 Strings are empty 
     * 
     * @param str1 First String to verifiy
     * @param str2 Second string to verify
     * 
     * @return int
     *         (0) Strings are empty
     *         (-1) First string is empty, second one not
     *         (1) First string is not empty, second one is
     *         (2) Two string are not empty
     */
    protected static int verifyValues(String str1, String str2) {
        int resultValue = 0;

        if (((str1 != null) && (!str1.trim().equals("")))
                || ((str2 != null) && (!str2.trim().equals("")))) {
            if ((str1 != null) && (!str1.trim().equals(""))) {
                if ((str2 != null) && (!str2.trim().equals(""))) {
                    resultValue = 2;
                } else {
                    resultValue = 1;
                }
            } else {
                resultValue = -1;
            }
        }
        return resultValue;
    }

    /**
     * Returns if a int value of string1 is greater than a int value of string2
     * @param String str1
     * @param String str2
     * @return int
     */
    public static int compareIntFromString(String str1, String str2) {
        int returnCode = 0;
        try {
            int verifyValues = verifyValues(str1, str2);
            switch (verifyValues) {
                case 0:
                case -1:
                case 1:
                    returnCode = verifyValues;
                    break;

                case 2: {
                    int int1 = Integer.parseInt(str1);
                    int int2 = Integer.parseInt(str2);
                    if (int1 > int2) {
                        returnCode = 1;
                    } else if (int1 < int2) {
                        returnCode = -1;
                    } else //If equals
                    {
                        returnCode = 0;
                    }
                    break;
                }

            }
        } catch (Exception e) {
            returnCode = 0;
        }
        return returnCode;
    }

    /**
     * Returns if a float value of string1 is greater than a float value of string2
     * @param String str1
     * @param String str2
     * @return int
     */
    public static int compareNumberFromString(String str1, String str2) {

        int returnCode = 0;

        try {
            int verifyValues = verifyValues(str1, str2);
            switch (verifyValues) {
                case 0:
                case -1:
                case 1:
                    returnCode = verifyValues;
                    break;

                case 2: {
                    double float1 = Double.parseDouble(str1);
                    double float2 = Double.parseDouble(str2);
                    if (float1 > float2) {
                        returnCode = 1;
                    } else if (float1 < float2) {
                        returnCode = -1;
                    } else //If equals
                    {
                        returnCode = 0;
                    }
                    break;
                }

            }
        } catch (Exception e) {
            returnCode = 0;
        }
        return returnCode;
    }

    /**
     * Returns if a int value of string1 is greater than a int value of string2
     * @param String str1
     * @param String str2
     * @return int
     */
    public static int compareIntFromStringBeginWithHigherNullLast(String str1, String str2) {

        int returnCode = 0;

        try {
            if (((str1 == null) || (str1.trim().equals(""))) && ((str2 == null) || (str2.trim().equals("")))) {
                //sort same string values has equals
                returnCode = 0;
            } else if ((str1 == null) || (str1.trim().equals(""))) {
                //str1 is greater than str 2
                returnCode = 1;
            } else if ((str2 == null) || (str2.trim().equals(""))) {
                //str1 is smaller than str 2
                returnCode = -1;
            } else {
                int int1 = Integer.parseInt(str1);
                int int2 = Integer.parseInt(str2);
                if (int1 > int2) {
                    returnCode = -1;
                } else if (int1 < int2) {
                    returnCode = 1;
                } else //If equals
                {
                    returnCode = 0;
                }
            }
        } catch (Exception e) {
            returnCode = 0;
        }
        return returnCode;
    }

    /**
     * Returns boolean value of string1 is greater than boolean value of string2
     * @param String str1
     * @param String str2
     * @return int
     */
    public static int compareBooleanFromString(String str1, String str2) {

        int returnCode = 0;
        int boolean1 = 0;
        int boolean2 = 0;

        try {
            if (stringToBoolean(str1)) {
                boolean1 = 1;
            }
            if (stringToBoolean(str2)) {
                boolean2 = 1;
            }
            if (boolean1 > boolean2) {
                returnCode = 1;
            } else if (boolean1 < boolean2) {
                returnCode = -1;
            } else //If equals
            {
                returnCode = 0;
            }
        } catch (Exception e) {
            returnCode = 0;
        }
        return returnCode;
    }

    /**
     * Returns compareDate between date1 and date2 (format : dd/MM/yyyy)
     * @param String  date1
     * @param String  date2
     * @return int
     */
    public static int compareDate(String date1, String date2) {
        return compareDate(date1, date2, "dd/MM/yyyy");
    }

    /**
     * Returns compareDate between date1 and date2
     * @param String  date1
     * @param String  date2
     * @param String  format
     * @return int
     */
    public static int compareDate(String date1, String date2, String format) {

        int returnCode = 0;
        Date cDate1 = null;
        Date cDate2 = null;

        if (((date1 != null) && (!date1.trim().equals("")))
                || ((date2 != null) && (!date2.trim().equals("")))) {
            if ((date1 != null) && (!date1.trim().equals(""))) {
                if ((date2 != null) && (!date2.trim().equals(""))) {
                    SimpleDateFormat formatter;
                    format = getEString(format, "dd/MM/yyyy");
                    formatter = new SimpleDateFormat(format);
                    formatter.setLenient(false);
                    try {
                        cDate1 = formatter.parse(date1);
                    } catch (Exception e) {
                    }
                    try {
                        cDate2 = formatter.parse(date2);
                    } catch (Exception e) {
                    }
                    long time1 = (cDate1 != null) ? cDate1.getTime() : 0;
                    long time2 = (cDate2 != null) ? cDate2.getTime() : 0;
                    if (time1 > time2) {
                        returnCode = 1;
                    } else if (time1 < time2) {
                        returnCode = -1;
                    } else //If equals
                    {
                        returnCode = 0;
                    }
                } else {
                    returnCode = 1;
                }
            } else {
                returnCode = -1;
            }
        } else {
            returnCode = 0;
        }
        return returnCode;
    }

    /**
     *
     * @param value the String to test
     * @return true if value in 1 | O | Y | OUI | TRUE
     */
    public static boolean stringToBoolean(String value) {
        return (value != null) && (value.trim().equals("1")
                || value.trim().equalsIgnoreCase("O")
                || value.trim().equalsIgnoreCase("Y")
                || value.trim().equalsIgnoreCase("OUI")
                || value.trim().equalsIgnoreCase("TRUE"));
    }

    /**
     *
     * @param val the String to test
     * @param defaultValue value returned if val is null
     * @return boolean: true | false
     */
    public static boolean stringToBoolean(String val, boolean defaultValue) {
        if (val != null) {
            return stringToBoolean(val);
        } else {
            return defaultValue;
        }
    }

    /**
     *
     * @param val the String to parse
     * @param defaultValue value returned if val is null or not a number
     * @return int value of parameter
     */
    public static int stringToInt(String val, int defaultValue) {
        int result = defaultValue;
        if (val != null) {
            try {
                result = Integer.parseInt(val);
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Return ext value of boolean
     * @param value the boolean to test
     * @return VALUE.TRUE value | 1 if true or VALUE.FALSE value | 0 if false exist in application.properties
     */
    public static String booleanToString(boolean value) {
        String res = "";
        if (value) {
            res = getEString(ApplicationProperties.getProperty("VALUE.TRUE"), "1");
        } else {
            res = getEString(ApplicationProperties.getProperty("VALUE.FALSE"), "0");
        }
        return res;
    }

    /**
     * Return &nbsp if String in parameter is null or '', return value else
     * @param value the String to test
     * @return  &nbsp | parameter value (if value <> null or equals '')
     */
    public static String getFString(String value) {
        String res = "&nbsp;";
        if ((value != null) && !value.trim().equals("")) {
            res = value;
        }
        return res;
    }

    /**
     * Return '' if String in parameter is null, return value else
     * @param value the String to test
     * @return '' | parameter value (if value <> null)
     */
    public static String getNString(String value) {
        String res = "";
        if (value != null) {
            res = value;
        }
        return res;
    }

    /**
     * Return defValue if String in parameter is null, return value else
     * @param value the String to test
     * @param defValue default value
     * @return defValue | parameter value  (if value <> null)
     */
    public static String getNString(String value, String defValue) {
        if (value != null) {
            return value;
        } else {
            return defValue;
        }
    }

    /**
     * Return defValue if String in parameter is null or '', return value else
     * @param value the String to test
     * @param defValue default value
     * @return defValue | parameter value  (if value <> null or equals '')
     */
    public static String getEString(String value, String defValue) {
        String res = getNString(value);
        if (!res.equals("")) {
            res = value;
        } else {
            res = defValue;
        }
        return res;
    }

    /**
     * Decode method as in SQL  
     * @param values the String values
     * @param coupleValue the couple values (in test format) of values
     * @param defValue default value
     * @return defValue | parameter value  (if value <> null or equals '')
     * @throws Exception If parameters aren't coherent
     */
    public static String ndecode(String values, String[] coupleValue, String defValue) throws Exception {
        return decode(getNString(values), coupleValue, defValue);
    }

    /**
     * Decode method as in SQL 
     * @param values the String values
     * @param coupleValue the couple values (in test format) of values
     * @param defValue default value
     * @return defValue | parameter value  (if value <> null or equals '')
     * @throws Exception If parameters aren't coherent
     */
    public static String decode(String values, String[] coupleValue, String defValue) throws Exception {
        String result = defValue;
        if (coupleValue == null) {
            coupleValue = new String[]{};
        }
        if ((coupleValue.length % 2) != 0) {
            throw new Exception("StringUtilities.decode - Couple values hasn't an even number of values : [" + arrayToString(coupleValue) + "]");
        }
        for (int k = 0; k < coupleValue.length; k = k + 2) {
            if ((values == null) && (coupleValue[k] == null) || ((values != null) && (coupleValue[k] != null) && values.equals(coupleValue[k]))) {
                result = coupleValue[k + 1];
                break;
            }
        }
        return result;
    }

    /**
     * Add a prefix " " to the String in parameter (can be a empty String)
     * @param value the String to change
     * @return Prefixed String
     */
    public static String addPrefix(String value) {
        return addPrefix(value, " ");
    }

    /**
     * Add a prefix pfx to the String in parameter
     * @param value the String to change
     * @param pfx the prefix to add
     * @return Prefixed String
     */
    public static String addPrefix(String value, String pfx) {
        String modifiedValue = getNString(value);
        if (!modifiedValue.equals("") && !modifiedValue.startsWith(pfx)) {
            modifiedValue = pfx + modifiedValue;
        }
        return modifiedValue;
    }

    /**
     * Add a suffix " " to the String in parameter (can be a empty String)
     * @param value the String to change
     * @return suffixed String
     */
    public static String addSuffix(String value) {
        return addSuffix(value, " ");
    }

    /**
     * Add a suffix sxf to the String in parameter
     * @param value the String to change
     * @param sfx the suffix to add
     * @return suffixed String
     */
    public static String addSuffix(String value, String sfx) {
        String modifiedValue = getNString(value);
        if (!modifiedValue.equals("") && !modifiedValue.endsWith(sfx)) {
            modifiedValue = modifiedValue + sfx;
        }
        return modifiedValue;
    }

    /**
     * Return the String in parameter repeated cnt times
     * @param value the String to repeat
     * @param cnt number of repetition
     * @return the String repeated
     */
    public static String repeat(String value, int cnt) {
        return repeat(value, cnt, "");
    }

    /**
     * Return the String in parameter repeated cnt times
     * @param value the String to repeat
     * @param cnt number of repetition
     * @return the String repeated
     */
    public static String repeat(String value, int cnt, String sep) {
        String res = "";
        if (value != null) {
            StringBuffer temp = new StringBuffer("");
            for (int i = 0; i < cnt; i++) {
                if (!temp.toString().equals("")) {
                    temp.append(sep);
                }
                temp.append(value);
            }
            res = temp.toString();
        }
        return res;
    }

    /**
     * Return a truncated String :
     *   beginning or end
     *   according the boolean end : get the beginning or ending part
     *
     * @param value the String to truncate
     * @param length truncation position
     * @param end true to get the ending part
     * @return a truncated String
     */
    public static String getTString(String value, int length, boolean end) {
        String res = value;
        if ((value == null) || value.trim().equals("null")) {
            res = "";
        } else {
            if (value.length() > length) {
                if (end) {
                    res = value.substring(length);
                } else {
                    res = value.substring(0, length);
                }
            }
        }
        return res;
    }

    /**
     * Return the String after last sep
     *
     * @param value the String to truncate
     * @param sep the delimiter
     * @return the String after last sep
     */
    public static String getStringExtracted(String value, String sep) throws Exception {
        String res = null;
        try {
            if ((value == null) || value.trim().equals("null")) {
                res = "";
            } else {
                String[] tokens = value.split(Pattern.quote(sep));
                res = tokens[tokens.length - 1];
            }
        } catch (Exception ex) {
            log.debug("<<< getStringExtracted - Exception : " + ex.getMessage());
            throw ex;
        }
        return res;
    }

    /**
     * Return the String after last '.', empty String if null String in parameter
     *
     * @param value the String to truncate
     * @return the String after last '.'
     */
    public static String getStringExtracted(String value) throws Exception {
        String res = null;
        try {
            if ((value == null) || value.trim().equals("null")) {
                res = "";
            } else {
                String[] tokens = value.split("\\.");
                res = tokens[tokens.length - 1];
            }
        } catch (Exception ex) {
            log.debug("<<< getStringExtracted - Exception : " + ex.getMessage());
            throw ex;
        }
        return res;
    }

    /**
     * Return replace accentuated or cedilla characters in a String
     *
     * @param string the String to change
     * @return string without accentuated or cedilla characters
     */
    public static String replaceAccent(String string) {
        String result = "";
        if (getNString(string).equals("")) {
            result = "";
        } else {
            result = string.replaceAll("\u00e2", "a");
            result = result.replaceAll("\u00e0", "a");
            result = result.replaceAll("\u00e4", "a");
            result = result.replaceAll("\u00e9", "e");
            result = result.replaceAll("\u00ea", "e");
            result = result.replaceAll("\u00e8", "e");
            result = result.replaceAll("\u00eb", "e");
            result = result.replaceAll("\u00ee", "i");
            result = result.replaceAll("\u00ef", "i");
            result = result.replaceAll("\u00f4", "o");
            result = result.replaceAll("\u00f6", "o");
            result = result.replaceAll("\u00fb", "u");
            result = result.replaceAll("\u00fc", "u");
            result = result.replaceAll("\u00f9", "u");
            result = result.replaceAll("\u00e7", "c");
        }
        return result;
    }

    /**
     * Replace parameters by values
     * @param expression String with parameters in the forme #1#, #2# and so on
     * @param params String Array containing all replacements
     * @return String with parameters replaced by values
     */
    public static String replaceParametersInExpression(String expression, String params[]) {
        String s = expression;
        s = replaceParametersInExpression(s, params, '\u00a7');
        s = replaceParametersInExpression(s, params, '#');
        return s;
    }

    /**
     * Replace parameters by values
     * @param expression String with parameters in the forme #1#, #2# and so on
     * @param params String Array containing all replacements
     * @param del character thant delimit parameter
     * @return String with parameters replaced by values
     */
    public static String replaceParametersInExpression(String expression, String params[], char del) {
        String s = expression;
        if (params != null) {
            for (int j = 1; j < params.length + 1; j++) {
                s = s.replaceAll(del + "" + j + del + "", Matcher.quoteReplacement(getNString(params[j - 1])));
            }
        }
        return s;
    }

    /**
     * Replace simple quote in database Strings
     *
     * @param value the String to change
     * @return String without simple quote
     */
    public static String replaceSimpleQuote(String value) {
        return value.replaceAll("'", "''");
    }

    /**
     * Give the content of the array separated by ,
     *
     * @param sArray the Array to change
     * @return String separated by ,
     */
    public static String stringArrayToString(String[] sArray) {
        return stringArrayToString(sArray, ",", "");
    }

    /**
     * Give the content of the array separated by separator
     *
     * @param sArray the Array to change
     * @param separator the separator
     * @return String separated by separator
     */
    public static String stringArrayToString(String[] sArray, String separator) {
        return stringArrayToString(sArray, separator, "");
    }

    /**
     * Give the content of the array separated by separator
     *
     * @param sArray the Array to change
     * @param separator the separator
     * @param enclosure the enclosure for every object
     * @return String separated by separator and enclosed by enclosure
     */
    public static String stringArrayToString(String[] sArray, String separator, String enclosure) {
        String enclosure1 = StringUtilities.getNString(enclosure);
        if (sArray != null) {
            StringBuffer sb = new StringBuffer("");
            for (int i = 0; i < sArray.length; i++) {
                if (i != 0) {
                    sb.append(separator);
                }
                sb.append(enclosure1).append(sArray[i]).append(enclosure1);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Give the list of values separated by ',' 
     * @param list String[]
     * @return String value
     */
    public static String getStringFromList(String[] list) {
        return getStringFromList(list, ",");
    }

    /**
     * Give the list of values separated by sep
     * @param list String[]
     * @param sep String
     * @return String value
     */
    public static String getStringFromList(String[] list, String sep) {
        StringBuffer sb = new StringBuffer("");
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (i != 0) {
                    sb.append(sep).append(" ");
                }
                sb.append(list[i]);
            }
        }
        return sb.toString();
    }

    /**
     * Return the String in parameter without space in front
     * @param source String
     * @return String String without begin space
     */
    public static String ltrim(String source) {
        return ltrim(source, ' ');
    }

    /**
     * Return the String in parameter without trimColumn in front
     * @param source String
     * @return String String without begin trimColumn
     */
    public static String ltrim(String source, char trimColumn) {
        if (!getNString(source).equals("")) {
            while (source.length() > 0 && source.charAt(0) == trimColumn) {
                source = source.substring(1);
            }
        } else {
            source = "";
        }
        return source;
    }

    /**
     * Return the String in parameter without space in back
     * @param source String
     * @return String String without end space
     */
    public static String rtrim(String source) {
        return rtrim(source, ' ');
    }

    /**
     * Return the String in parameter without trimColumn in back
     * @param source String
     * @return String String without end trimColumn
     */
    public static String rtrim(String source, char trimColumn) {
        if (!getNString(source).equals("")) {
            while (source.length() > 0 && source.charAt(source.length() - 1) == trimColumn) {
                source = source.substring(0, source.length() - 1);
            }
        } else {
            source = "";
        }
        return source;
    }

    /**
     * Fill source with " " in front
     * @param source String
     * @param nbOfFillers length to reach
     * @return String the String source filled with fillers
     * @throws Exception in case of bad parameters
     */
    public static String lpad(String source, int nbOfFillers) throws Exception {
        return lpad(source, nbOfFillers, " ");
    }

    /**
     * Fill source with fillers in front
     * @param source String
     * @param nbOfFillers length to reach
     * @param filler String
     * @return String the String source filled with fillers
     * @throws Exception in case of bad parameters
     */
    public static String lpad(String source, int nbOfFillers, String filler) throws Exception {
        String res = "";
        res = padComplete(source, nbOfFillers, filler) + source;

        return res;
    }

    /**
     * Fill source with " " in back
     * @param source String
     * @param nbOfFillers length to reach
     * @return String the String source filled with fillers
     * @throws Exception in case of bad parameters
     */
    public static String rpad(String source, int nbOfFillers) throws Exception {
        return rpad(source, nbOfFillers, " ");
    }

    /**
     * Fill source with fillers in back
     * @param source String
     * @param nbOfFillers length to reach
     * @param filler String
     * @return String the String source filled with fillers
     * @throws Exception in case of bad parameters
     */
    public static String rpad(String source, int nbOfFillers, String filler) throws Exception {
        String s = "";
        s = source + padComplete(source, nbOfFillers, filler);

        return s;
    }

    /**
     * Calculate the filler characters needed to reach the length.
     * @param source String
     * @param nbOfFillers length to reach
     * @param filler String
     * @return String the fillers
     * @throws Exception in case of bad parameters
     */
    protected static String padComplete(String source, int nbOfFillers, String filler) throws Exception {
        if (filler == null || filler.length() == 0) {
            throw new Exception("Third parameter [repl] cannot be null nor empty");
        }

        String s2 = "";
        int nbDiffCar = nbOfFillers - source.length();

        while (s2.length() < nbDiffCar) {
            // Append the filler characters one by one until the missing width is filled
            for (int j = 0; j < filler.length() && s2.length() < nbDiffCar; j++) {
                s2 = s2 + filler.charAt(j);
            }
        }
        return s2;
    }

    /**
     * Give the content of the array separated by ', '
     *
     * @param list the Array to change
     * @return String separated by ', '
     */
    public static String arrayToString(String[] list) {
        StringBuffer sb = new StringBuffer("");
        for (int i = 0; i < list.length; i++) {
            if (i != 0) {
                sb.append(", ");
            }
            sb.append("").append(list[i]).append("");
        }
        return sb.toString();
    }

    /**
     * util method : split a string in several token according to a length
     *
     * @param val the string value to slit
     * @param length the length to fit to
     * @return substract of string val
     */
    public static String[] stringToArray(String val, int length) {
        String[] returnValues = new String[Math.max(1, Math.round((val.length() - 1) / length) + 1)];
        int i = 0;
        while (val.length() > length) {
            returnValues[i] = val.substring(0, length);
            val = val.substring(length, val.length());
            i++;
        }
        returnValues[returnValues.length - 1] = val;
        return returnValues;
    }

    /**
     * Replace a block by a new one, and get a BlockTreated object containing the beginPosition of block, the end one and the string replaced
     * the block is identify to the last instance of beginBlock before the pos number, and the first instance of endBlock after this pos
     *
     * @param theString the string where the block is to be replace
     * @param beginBlock the begin substract of the block
     * @param endBlock the end substract of the block
     * @param blockToInsert the block that will be added
     * @param pos number in the string where to clic to find the block
     * @return a BlockTreated that contain the string treated , the beginning (pos in theString), and the endPosition
     */
    public static BlockTreated replaceBlock(String theString, String beginBlock, String endBlock, String blockToInsert, int pos) {
        int posBeginBlock = theString.substring(0, pos).lastIndexOf(beginBlock);
        int posEndBlock = theString.indexOf(endBlock, pos) + endBlock.length();
        return new BlockTreated(replaceBlock(theString, blockToInsert, posBeginBlock, posEndBlock), posBeginBlock, posEndBlock);
    }

    /**
     * Replace a part of a string, from position beginBlock to positon endBlock by a block
     *
     * @param theString the string where the block is to be replace
     * @param blockToInsert the block that will be added
     * @param posBeginBlock where the block begin
     * @param posEndBlock where the block final position
     * @return a String with the block replace
     */
    public static String replaceBlock(String theString, String blockToInsert, int posBeginBlock, int posEndBlock) {
        String beforeBlock = theString.substring(0, posBeginBlock);
        String afterBlock = theString.substring(posEndBlock);
        return beforeBlock + blockToInsert + afterBlock;
    }

    /**
     * Convert a string representation of a numerical value to a double, rounded to positionAfterComma position after the coma
     * @param val the double to convert
     * @param prec the position after the coma
     * @return the double rounded to prec position after the coma
     */
    public static double stringDoubleToValue(String val, int prec) {
        double d = 0;
        try {
            d = Double.parseDouble(numberToString(val, prec));
        } catch (Throwable t) {
        }
        return d;
    }

    /**
     * Convert a string representation of a numerical value to a String, rounded to positionAfterComma position after the coma
     * @param val the String to convert
     * @param prec the position after the coma
     * @return the String rounded to prec position after the coma
     */
    public static String stringDoubleToStringValue(String val, int prec) {
        return numberToString(val, prec);
    }

    /**
     * Convert a String to a String, rounded to precision position after the coma, delete the unuseful and '0'
     * @param val the String value to convert
     * @param prec the position after the coma
     * @return the String rounded to prec position after the coma
     */
    public static String numberToString(String val, int prec) {
        if (getNString(val).equals("")) {
            return "";
        }
        return numberToString(new BigDecimal(val), prec);
    }

    /**
     * Convert a double to a String, rounded to precision position after the coma, delete the unuseful and '0'
     * @param d the double to convert
     * @param prec the position after the coma
     * @return the String rounded to prec position after the coma
     */
    public static String numberToString(double d, int prec) {
        BigDecimal bigD = BigDecimal.valueOf(d);
        String result = numberToString(bigD, prec);
        if (result.indexOf(".") > 0) {
            result = rtrim(rtrim(result, '0'), '.');
        }
        return result;

    }

    /**
     * Convert a BigDecimal to a String, rounded to precision position after the coma, delete the unuseful and '0'
     * @param d the BigDecimal to convert
     * @param prec the position after the coma
     * @return the String rounded to prec position after the coma
     */
    public static String numberToString(BigDecimal d, int prec) {
        BigDecimal res = d.setScale(prec, BigDecimal.ROUND_HALF_UP);
        String result = res.toString();
        if (result.indexOf(".") > 0) {
            result = rtrim(rtrim(result, '0'), '.');
        }
        return result;
    }

    /**
     * Convert a Double object to a String, delete the unuseful and '0'
     * @param d the Double to convert
     * @return the string representation of the object, remove useless '0' and '.'
     */
    public static String numberToString(Double d) {
        if (d == null) {
            return "";
        }
        return numberToString(d.doubleValue());
    }

    /**
     * Convert a double to a String, delete the unuseful and '0'
     * @param d the double to convert
     * @return the string representation of the object, remove useless '0' and '.'
     */
    public static String numberToString(double d) {
        String result = d + "";
        if (result.indexOf(".") > 0) {
            result = rtrim(rtrim(result, '0'), '.');
        }
        return result;
    }

    /**
     * Round a double
     *
     * @param number the double to round
     * @param nbDec the number of decimals
     * @return the number rounded
     */
    public static double round_To_X_Decimal(double number, int nbDec) {
        return (Math.round(number * Math.pow(10, nbDec))) / Math.pow(10, nbDec);
    }

    /**
     * Get the first characters of a String, and add suspen point clauses after (if suspen true)
     *
     * @param value the String
     * @param nbChar the number of character to return
     * @param suspen if true add suspen point clause after
     * @return the first <b>nbChar</b> of the String <b>value</b>
     */
    public static String getFirstCharacters(String value, int nbChar, boolean suspen) {
        String result = null;
        if (getNString(value).equals("")) {
            result = "";
        } else {
            int nb = Math.max(nbChar, 0);
            if (value.length() >= nb) {
                result = value.substring(0, nb) + (suspen ? "..." : "");
            } else {
                result = value;
            }
        }
        return result;
    }

    /**
     * split a String with ',' char
     *
     * @param sList
     * @return parts
     */
    public static String[] parseString(String sList) {

        List v = ListUtil.parseString(sList);

        return toStringArray(v);
    }

    /**
     * split a String with sep char
     *
     * @param sList
     * @param sep
     * @return parts
     */
    public static String[] parseString(String sList, String sep) {

        List v = ListUtil.parseString(sList, sep);

        return toStringArray(v);
    }

    /**
     * Transform a list into an array.
     * @param v List
     * @return String[]
     */
    public static String[] toStringArray(List v) {
        List nList = ListUtil.getNList(v);
        String[] parts = new String[nList.size()];
        for (int i = 0; i < nList.size(); i++) {
            parts[i] = (String) nList.get(i);
        }
        return parts;
    }

    /**
     * replace all occurencies in a string
     * @param sbSource StringBuffer
     * @param sTag String
     * @param sWith String
     * @return number of occurency
     */
    public static int replace(StringBuffer sbSource, String sTag, String sWith) {
        String page = sbSource.toString();
        int i, ofs = 0, at = 0, count = 0;

        while (true) {
            i = page.indexOf(sTag, at);
            if (i < 0) {
                return count;
            }
            sbSource.replace(i + ofs, i + sTag.length() + ofs, sWith);
            ofs += sWith.length() - sTag.length();
            at = i + sTag.length();
            count++;
        }
    }

    /**
     *
     * @param value the string to encode for url
     * @return the url encoding of the String, iso-8859-1 encode
     */
    public static String urlEncode(String value) {
        String result = null;
        try {
            value = value.replaceAll("\"", "'");
            result = URLEncoder.encode(value, "iso-8859-1");
        } catch (Exception ex) {
            result = "[" + value + "]_not_url_encoded";
        }
        return result;
    }

    /**
     * Tells whether the String contains one of the excluded control characters.
     *
     * @param aValue the String to test
     * @return true if an excluded character is found
     */
    public static boolean hasInvalidChar(String aValue) {
        boolean bInvalidChar = false;
        int counter = 0;
        for (bInvalidChar = false; ((!bInvalidChar) & (counter < charExcluded.length)); counter++) {
            if (aValue.indexOf(charExcluded[counter]) != -1) {
                bInvalidChar = true;
            } else {
                bInvalidChar = false;
            }
        }
        return bInvalidChar;
    }

    /**
     * Replace typographic special characters by plain ones.
     * @param source String
     * @return String
     */
    public String replaceSpecialChar(String source) {
        if (source == null) {
            return null;
        } else {
            source = source.replaceAll("\u2019", "'");
            source = source.replaceAll("\u00b4", "'");
            source = source.replaceAll("\u0153", "oe");
            source = source.replaceAll("\u2122", "TM");
            source = source.replaceAll("\u0152", "Oe");
            source = source.replaceAll("\u2013", "-");
            source = source.replaceAll("\u2022", "*");
        }
        return source;
    }

    /**
     * Or findIn(source, value, true).
     * @param source String
     * @param value String
     * @return boolean (true if value found in source list)
     */
    public static boolean findIn(String[] source, String value) {
        return findIn(source, value, true);
    }

    /**
     * Or find true if bMatchCase and (getNString(source[i]).equals(value) or not bMatchCase and getNString(source[i]).equalsIgnoreCase(value)).
     * @param source String
     * @param value String
     * @param bMatchCase boolean
     * @return boolean (true if value found in source list)
     */
    public static boolean findIn(String[] source, String value, boolean bMatchCase) {
        return (findPosition(source, value, bMatchCase) != -1);
    }

    /**
     * Find position of value in source list.
     * @param source String
     * @param value String
     * @return int (-1 if not found)
     */
    public static int findPosition(String[] source, String value) {
        return findPosition(source, value, true);
    }

    /**
     * Find position of value in source list. (if bMatchCase and (getNString(source[i]).equals(value) or not bMatchCase and getNString(source[i]).equalsIgnoreCase(value))).
     * @param source String
     * @param value String
     * @return int (-1 if not found)
     */
    public static int findPosition(String[] source, String value, boolean bMatchCase) {
        if (source != null) {
            for (int i = 0; i < source.length; i++) {
                if ((bMatchCase && getNString(source[i]).equals(value)) || (!bMatchCase && getNString(source[i]).equalsIgnoreCase(value))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Change format of value.
     * @param pgmName String
     * @param fieldName String
     * @param value String
     * @param defaultDec int
     * @return String
     */
    public static String formatNumber(String pgmName, String fieldName, String value, int defaultDec) {
        String result = "";
        try {
            if (getNString(value).equals("")) {
                result = "";
            } else {
                String propName = "FORMAT." + pgmName + "." + fieldName;
                String format = getNString(Properties.getProperty("application", propName));
                if (format.equals("-")) {
                    result = value;
                } else {
                    if (format.equals("")) {
                        String s = "";
                        if (defaultDec > 0) {
                            s = "." + repeat(decimalFormatType + "", defaultDec);
                        }
                        format = "#,##0" + s;
                    }
                    double d = Double.parseDouble(value);
                    DecimalFormatSymbols dfs = new DecimalFormatSymbols();
                    try {
                        dfs.setDecimalSeparator(decimalSeparator);
                        dfs.setGroupingSeparator(groupingSeparator);
                        DecimalFormat df = new DecimalFormat(format, dfs);
                        df.setGroupingSize(3);
                        result = df.format(d);
                        dfs = null;
                        df = null;
                    } catch (Error err) {
                        String msg = "StringUtilities.formatNumber(" + value + ") - ERROR : [" + err.getCause() + "] caused by [" + err.getMessage() + "]";
                        Log.error(msg);
                        result = value;
                    } catch (Exception ex) {
                        String msg = "StringUtilities.formatNumber(" + value + ") - EXCEPTION : [" + ex.getCause() + "] caused by [" + ex.getMessage() + "]";
                        Log.error(msg);
                        result = value;
                    } finally {
                        dfs = null;
                    }
                }
            }
        } catch (Error err) {
            String msg = "StringUtilities.formatNumber(" + value + ") - ERROR : [" + err.getCause() + "] caused by [" + err.getMessage() + "]";
            Log.error(msg);
            result = value;
        } catch (Exception ex) {
            String msg = "StringUtilities.formatNumber(" + value + ") - EXCEPTION : [" + ex.getCause() + "] caused by [" + ex.getMessage() + "]";
            Log.error(msg);
            result = value;
        }
        return result;
    }

    /**
     * Change first character of the string to upper case and lower others characters.
     * E.g. TYPE_SC = Type_sc
     * @param aValue String
     * @return String
     */
    public static String getFCUString(String aValue) {
        if (getNString(aValue).length() > 0) {
            return aValue.substring(0, 1).toUpperCase() + aValue.substring(1).toLowerCase();
        } else {
            return aValue;
        }
    }

    /**
     * Extract a name from a path.
     *
     * @param path String path of file.
     * @return String name of file.
     */
    public static String extractName(String path) {
        try {
            int pos;
            pos = path.lastIndexOf(File.separator);
            if (pos != -1) {
                path = path.substring(pos + 1);
            }
            pos = path.lastIndexOf("/");
            if (pos != -1) {
                path = path.substring(pos + 1);
            }
            pos = path.lastIndexOf("\\");
            if (pos != -1) {
                path = path.substring(pos + 1);
            }
        } catch (Exception e) {
            Log.error("<<<<<< StringUtilities.extractName[" + path + "] - EXCEPTION : '" + e.getMessage() + "'");
        }
        return path;
    }

    public static String keysToString(Map map) {
        return keysToString(map, ";");
    }

    public static String keysToString(Map map, String sep) {
        String sKeys = "";
        Iterator itr = map.keySet().iterator();
        while (itr.hasNext()) {
            String key = ((String) itr.next());
            if (!sKeys.equals("")) {
                sKeys = sKeys + sep;
            }
            sKeys = sKeys + key;
        }
        return sKeys;
    }
}
