/*
 * Collects SAX parser diagnostics into three lists of fatal errors, errors and warnings, then
 * rewrites schema-validation messages into readable French text. Each callback prefixes the
 * message with its severity and its "(line, column)" position. formatAllMessages runs fatal errors
 * and errors, but not warnings, through formatMessage with one shared Hashtable. Facet messages
 * such as minLength, pattern, enumeration and maxLength are dropped after storing a hint keyed by
 * their position text. A later "The value ... of element ... is not valid" message at the same
 * position uses that hint to build its sentence, so the facet message must come first in the list.
 */
package org.project.trunks.xml;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * CReporterHandler.
 */
public class CReporterHandler extends DefaultHandler {
    /** Logger */
    private static Log log = LogFactory.getLog(CReporterHandler.class);
    /**
     * The lists are raw and filled by the callbacks below. The setters can swap them, after which
     * the callbacks add to the new lists.
     */
    protected List vFatalErrors = new ArrayList();
    protected List vErrors = new ArrayList();
    protected List vWarnings = new ArrayList();

    /**
     * CReporterHandler.
     */
    public CReporterHandler() {
        super();
    }

    /**
     * hasValidStatus
     *
     * @return valid status
     */
    public boolean hasValidStatus() {
        // The status is valid only when all three lists are empty. Warnings alone make it not
        // valid, yet hasErrorStatus stays false.
        return ((vFatalErrors.size() == 0) && (vErrors.size() == 0) &&
        (vWarnings.size() == 0));
    }

    /**
     * hasErrorStatus
     *
     * @return error status
     */
    public boolean hasErrorStatus() {
        return ((vFatalErrors.size() > 0) || (vErrors.size() > 0));
    }

    /**
     * hasWarningStatus
     *
     * @return warning status
     */
    public boolean hasWarningStatus() {
        return (vWarnings.size() > 0);
    }

    /**
     * get the message formatted for displying
     * @param e the parse exception
     * @return "(line, column) : 'message'"
     */
    protected String getFormattedMessage(SAXParseException e) {
        return ("(" + e.getLineNumber() + ", " + e.getColumnNumber() + ") : '" +
        e.getMessage() + "'");
    }

    /**
     * Override SAXHandlers
     */
    public void fatalError(SAXParseException e) throws SAXException {
        // The callbacks record the message instead of throwing, so this handler never aborts the
        // parse itself.
        String msg = "[Fatal error] " + this.getFormattedMessage(e);
        vFatalErrors.add(msg);
    }

    /**
     * Override SAXHandlers
     */
    public void error(SAXParseException e) throws SAXException {
        String msg = "[Error] " + this.getFormattedMessage(e);
        vErrors.add(msg);
    }

    /**
     * Override SAXHandlers
     */
    public void warning(SAXParseException e) throws SAXException {
        String msg = "[Warning] " + this.getFormattedMessage(e);
        vWarnings.add(msg);
    }

    public void formatAllMessages() {
        //Les messages
        Hashtable hs = new Hashtable();
        int i;
        String s;

        // After a remove, i is stepped back so that the element shifted into slot i is not
        // skipped. For [a, b] with a dropped, a is removed, i becomes -1, the loop increments it
        // to 0, and b is processed there.
        for (i = 0; i < this.getVFatalErrors().size(); i++) {
            s = formatMessage((String) this.getVFatalErrors().get(i), hs);

            if (s == null) {
                this.getVFatalErrors().remove(i);
                i--;
            } else {
                this.getVFatalErrors().set(i, s);
            }
        }

        // Errors reuse the same Hashtable, so a hint stored while processing a fatal error can
        // shape an error at the same position.
        for (i = 0; i < this.getVErrors().size(); i++) {
            s = formatMessage((String) this.getVErrors().get(i), hs);

            if (s == null) {
                this.getVErrors().remove(i);
                i--;
            } else {
                this.getVErrors().set(i, s);
            }
        }
    }

    /**
     * Consume error message in order to demystify them for final users.
     * @param s the raw message
     * @param hs information collected per error position, shared between calls
     * @return the readable message, or null if the message is dropped
     */
    public static String formatMessage(String s, Hashtable hs) {
        log.debug("<<< CReportHandler.formatMessage : '" + s + "'");

        if (s == null) {
            return null;
        }

        // This key decides which hints match. For "[Error] (12, 5) : '...'" it gives "[Erreur]
        // (12, 5)". "[Fatal error]" is left unchanged, because the replacement is case-sensitive.
        String epi = getErrorPositionInfo(s).replaceFirst("Error", "Erreur");
        //Enleve le for type 'null'
        String result = s.replaceAll(" for type 'null'", "");
        // Every ".'" sequence is removed, which strips a period followed by the closing quote of
        // the wrapped parser text before the patterns below are tried.
        result = result.replaceAll("\\.'", "");

        // minLength messages are always dropped. Only the empty-value case records a MANDATORY
        // hint.
        if (result.indexOf("cvc-minLength-valid") != -1) {
            if (result.indexOf(
                        "Value '' with length = '0' is not facet-valid with respect to minLength '1'") != -1) {
                hs.put(epi, "MANDATORY");
            }

            return null;
        } else if (result.indexOf("cvc-datatype-valid") != -1) {
            // Datatype messages about list type 'null' are dropped; other datatype messages
            // continue to the checks below.
            Pattern pattern = Pattern.compile(".*cvc-datatype-valid.*list type 'null'.*");
            Matcher matcher = pattern.matcher(result);

            if (matcher.find()) {
                return null;
            }
        }

        //Verification d'une clé unique
        if (result.indexOf("Duplicate unique value") != -1) {
            // Each pattern begins and ends with .*, so a match covers the whole string and
            // replaceAll("$1") returns the captured group alone.
            Pattern pattern = Pattern.compile(".*Duplicate unique value \\[ID Value:(.*)\\].*");
            Matcher matcher = pattern.matcher(result);

            if (matcher.find()) {
                result = epi +
                    " : L'unicité des éléments n'est pas respectée. Clé '" +
                    matcher.replaceAll("$1").trim() + "'.";

                return result;
            }
        }

        if (result.indexOf("Invalid content starting with element") != -1) {
            // The greedy groups take everything up to the last quote that still lets the rest of
            // the pattern match.
            Pattern pattern = Pattern.compile(".*Invalid content starting with element '(.*)'.* match '(.*)'");
            Matcher matcher = pattern.matcher(result);

            if (matcher.find()) {
                result = epi + " : L'élément '" + matcher.replaceAll("$1").trim() +
                    "' n'est pas autorisé. Les éléments autorisés sont '" +
                    matcher.replaceAll("$2").trim() + "'.";

                return result;
            }
        }

        if (result.indexOf("cvc-pattern-valid") != -1) {
            Pattern pattern = Pattern.compile(".*cvc-pattern-valid: Value '(.*)' is .* pattern '(.*)'");
            Matcher matcher = pattern.matcher(result);

            if (matcher.find()) {
                // Only the pattern text is kept, stored as "PATTERN##<pattern>"; the offending
                // value is taken later from the element message.
                hs.put(epi, "PATTERN##" + matcher.replaceAll("$2"));

                return null;
            }
        }

        if (result.indexOf("cvc-enumeration-valid") != -1) {
            // This takes the text between the last two single quotes. For "... 'x' ... '[a, b]'"
            // it stores "ENUM##[a, b]".
            int lastPos = result.substring(0, result.length()).lastIndexOf("'");
            String sEnum = result.substring(result.substring(0, lastPos - 1)
                                                  .lastIndexOf("'") + 1, lastPos);
            hs.put(epi, "ENUM##" + sEnum);

            return null;
        } else if (result.indexOf("cvc-maxLength-valid") != -1) {
            Pattern pattern = Pattern.compile(".*Value '(.*)' with length = '(.*)' is not facet-valid with respect to maxLength '(.*)'.*");
            Matcher matcher = pattern.matcher(result);

            if (matcher.find()) {
                // Stored as "LENGTH##<length>##<max>", with any trailing quote trimmed from each
                // part.
                hs.put(epi,
                    "LENGTH##" +
                    StringUtilities.rtrim(matcher.replaceAll("$2"), '\'') +
                    "##" + StringUtilities.rtrim(matcher.replaceAll("$3"), '\''));

                return null;
            }
        }

        // This is the element-level message. The hint stored for the same position decides its
        // wording; without a hint, execution falls through to the type check below.
        Pattern pattern = Pattern.compile(".*The value '(.*)' of element '(.*)' is not valid.*");
        Matcher matcher = pattern.matcher(result);

        if (matcher.find()) {
            String valForEPI = (String) hs.get(epi);
            valForEPI = StringUtilities.getFString(valForEPI);

            if (valForEPI.equals("MANDATORY")) {
                String param = matcher.replaceAll("$2");
                result = epi + " : La valeur du champ [" + param +
                    "] est obligatoire.";

                return result;
            } else if (valForEPI.startsWith("PATTERN")) {
                String[] parts_PATTERN = valForEPI.split("##");

                String detail = epi + " : La valeur '" + matcher.replaceAll("$1") +
                    "' du champ [" + matcher.replaceAll("$2") + "] est incorrecte";

                // The stored hint may lack a part after "##"; in that case the format detail is
                // left out.
                if (parts_PATTERN.length > 1) {
                    detail += (" - Format : '" + parts_PATTERN[1] + "'");
                }

                result = detail + ".";

                return result;
            } else if (valForEPI.startsWith("ENUM")) {
                String[] parts_ENUM = valForEPI.split("##");

                String detail = epi + " : La valeur '" + matcher.replaceAll("$1") +
                    "' du champ [" + matcher.replaceAll("$2") + "] est incorrecte";

                if (parts_ENUM.length > 1) {
                    detail += (" - Valeurs permises : '" + parts_ENUM[1] +
                    "'");
                }

                result = detail + ".";

                return result;
            } else if (valForEPI.startsWith("LENGTH")) { //Length error

                String[] parts_L = valForEPI.split("##");

                // Both the actual length and the maximum must be present; otherwise no length
                // sentence is built.
                if (parts_L.length > 2) {
                    result = epi + " : La valeur '" + matcher.replaceAll("$1") +
                        "' du champ [" + matcher.replaceAll("$2") +
                        "] dont la longueur est '" + parts_L[1] +
                        "' dépasse le maximum de caractères autorisés : '" +
                        parts_L[2] + "'.";

                    return result;
                }
            }
        }

        //Type errors
        if (result.indexOf("cvc-type") != -1) {
            // If no rule above returned, cvc-type messages that name a value and an element are
            // rewritten. Any other message is returned with only the earlier text removals
            // applied.
            pattern = Pattern.compile(".*cvc-type.* The value '(.*)' of element '(.*)'.*");
            matcher = pattern.matcher(result);

            if (matcher.find()) {
                result = epi + " : La valeur '" + matcher.replaceAll("$1") +
                    "' ne référence pas une valeur de la collection '" +
                    matcher.replaceAll("$2") + "'.";
            }
        }

        return result;
    }

    /**
     * Return the point of error from the message returned from the parser
     *          " cvc-complex-type.2.4.b: The content of element 'maillage' is nto complete...."
     *
     * @return The point of error from the message returned from the parser
     */
    public static String getErrorPositionInfo(String s) {
        // The colon is expected to follow a space, so the substring stops one character early to
        // leave that space out.
        int pos = s.indexOf(':');

        if (pos != -1) {
            return s.substring(0, pos - 1);
        } else {
            return s;
        }
    }

    /**
     * @return the vErrors
     */
    public List getVErrors() {
        return vErrors;
    }

    /**
     * @param errors the vErrors to set
     */
    public void setVErrors(List errors) {
        vErrors = errors;
    }

    /**
     * @return the vFatalErrors
     */
    public List getVFatalErrors() {
        return vFatalErrors;
    }

    /**
     * @param fatalErrors the vFatalErrors to set
     */
    public void setVFatalErrors(List fatalErrors) {
        vFatalErrors = fatalErrors;
    }

    /**
     * @return the vWarnings
     */
    public List getVWarnings() {
        return vWarnings;
    }

    /**
     * @param warnings the vWarnings to set
     */
    public void setVWarnings(List warnings) {
        vWarnings = warnings;
    }
}
