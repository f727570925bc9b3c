package org.project.trunks.utilities;

import java.util.ArrayList;

/**
 * String_Tokenizer class is a tool to parse a string according specified delim.
 *
 */
public class String_Tokenizer {

    /* String to parse */
    private String str;
    /* Delimiter string */
    private String delim;
    /* True if the string begins with the delimiter */
    private boolean beginWithDelim;

    /**
     * The constructor
     */
    public String_Tokenizer() {
        str = "";
        delim = "";
        beginWithDelim = true;
    }

    /**
     * This constructor sets beginWithDelim to true by default
     *
     * @param newStr String to parse
     * @param newDelim String as delimiter
     */
    public String_Tokenizer(String newStr, String newDelim) {
        str = newStr;
        delim = newDelim;
        beginWithDelim = true;
    }

    /**
     * The constructor
     *
     * @param newStr String to parse
     * @param newDelim String as delimiter
     * @param beginWithSep boolean true if string begin with the delimiter
     */
    public String_Tokenizer(String newStr, String newDelim, boolean beginWithSep) {
        str = newStr;
        delim = newDelim;
        beginWithDelim = beginWithSep;
    }

    /**
     * Returns true if the remaining string still contains the delimiter,
     * else returns false.
     *
     * @return true if there is another Delimiter otherwise false
     */
    public boolean hasMoreTokens() {
        // The delimiter is located by string search; with an empty delim this is always true, so
        // parse never stops.
        return str.indexOf(delim) != -1;
    }

    /**
     * Call the tokenizer according the booleen beginWithDelim
     *
     * @return nextToken(new token)
     * @throws Exception If the delimiters are not found in the string
     */
    public String nextToken() throws Exception {
        return (beginWithDelim) ? nextTokenBeginWithDelim() : nextTokenFinishWithDelim();
    }

    /**
     * Returns the next token from this string tokenizer.
     *
     * @return the token from the string
     * @throws Exception If the delimiters are not found in the string
     */
    public String nextTokenFinishWithDelim() throws Exception {
        String whatItReturns;

        // Finds the index of the delimiter
        int position = str.indexOf(delim);

        // If the delimiter was not found
        if (position == -1) {
            throw new Exception(" No Delimiter found in [ " + str + " ] ");
        } else {
            // Returns the removed token
            whatItReturns = str.substring(0, position);

            // Remove the token and the delimiter
            str = str.substring(position + delim.length());
        }

        return whatItReturns;
    }

    /**
     *
     * Returns the next token from this string tokenizer.
     *
     * @return the token from the string following the first delimiter
     * @throws Exception If the delimiters are not found in the string or if the first
     * string is not the delimiter
     */
    public String nextTokenBeginWithDelim() throws Exception {
        String whatItReturns;

        // Finds the index of the delimiter
        int position = str.indexOf(delim);

        // If the delimiter was not found
        if (position == -1) {
            throw new Exception(" No Delimiter found in [ " + str + " ] ");
        }

        if (position != 0) {
            throw new Exception(" The tokenizer string doesn't begin by the delimiter, String = " + str);
        }

        // Get the position of the next delimiter
        int posNextDelimiter = str.indexOf(delim, delim.length());
        if (posNextDelimiter == -1) {
            // The last token is taken from the string
            whatItReturns = str.substring(delim.length());
            // Emptying str ends hasMoreTokens, so the last token after the final delimiter is
            // returned.
            str = "";
        } else {
            // Returns the removed token according the 2nd position marqueur
            whatItReturns = str.substring(delim.length(), posNextDelimiter);

            // Remove the token, keep the next delimiter
            str = str.substring(posNextDelimiter);
        }

        return whatItReturns;
    }

    /**
     * This function call the parse(String, String, boolean) method with a
     * default true to the third parameter
     *
     * @param stringToParse string to parse
     * @param delimiter delimiter string to take into account
     * @return String array of fields which have been extracted from stringToParse
     */
    public static String[] parse(String stringToParse, String delimiter) throws Exception {

        // Example: ";a;b" with ";" gives [a, b]; a string not starting with ";" throws.
        return parse(stringToParse, delimiter, true);
    }

    /**
     * Parse a string according the delimiter and fill an array of string Output
     * example with beginWithSep false, stringToParse = a;b;c delimiter = ; output = (a)(b)
     *
     * @param stringToParse string to parse
     * @param delimiter delimiter string to take into account
     * @param beginWithSep boolean specifying if the string begin by the delimiter
     * @return String array of fields which have been extracted from stringToParse
     */
    public static String[] parse(String stringToParse, String delimiter, boolean beginWithSep) throws Exception {
        String[] arrayToFill;
        ArrayList list = new ArrayList();

        String_Tokenizer token = new String_Tokenizer(stringToParse, delimiter, beginWithSep);

        // hasMoreTokens only checks for a delimiter anywhere, so with beginWithSep a leading
        // non-delimiter still makes nextToken throw.
        while (token.hasMoreTokens()) {
            String str = token.nextToken();
            list.add(str);
        }

        arrayToFill = new String[list.size()];
        arrayToFill = (String[]) list.toArray(arrayToFill);
        return arrayToFill;
    }

}
