/*
 * Builds a FieldDB from an XML description, then replaces placeholder tokens in its values with
 * the current date, user session data, session custom parameters or the result of a single-value
 * database query. initField reads the session from the request's "Session" attribute and builds
 * the field in the user's language. It then substitutes the value, default, forced and
 * default-search values and every list entry, and finally swaps one #ID...# token for an ID of the
 * held DataObject. replaceValue uses whatever session is held at the time of the call.
 */
package org.project.trunks.data;

import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.WebFormDBManager;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.XmlObject;

/**
 * WebFieldHelper
 * Helper for fields
 * Initialize a field according to session info
 */

public class WebFieldHelper extends FieldHelper {

    private static Log log = LogFactory.getLog(WebFieldHelper.class);

    /**
     * Set by the second constructor, and overwritten from the request (even with null) each time
     * initField reads the session.
     */
    IGenericUserSession userSession = null;
    /**
     * Only the first constructor sets this; it supplies the IDs for the #ID#, #ID_START#,
     * #ID_EXTENDED# and #ID_CHILD# tokens.
     */
    protected DataObject dataObject;

    public WebFieldHelper(DataObject p_dataObject, HttpServletRequest request) {
        super(request);
        this.dataObject = p_dataObject;
    }

    public WebFieldHelper(IGenericUserSession p_userSession) {
        super();
        this.userSession = p_userSession;
    }

    public FieldDB initField(XmlObject xoField) {
        FieldDB field = null;

        try {
            // The session attribute is read only when the request's session is not new or already
            // holds "Session"; otherwise the outer else logs and builds the field without a
            // language.
            if (request != null && request.getSession() != null && (!request.getSession().isNew() || request.getSession().getAttribute("Session") != null)) {
                userSession = (IGenericUserSession) request.getSession().getAttribute("Session");
                if (userSession != null) {
                    field = super.initField(xoField, userSession.getLanguage());
                    // Each value is passed as both startValue and value, so text that matches no
                    // token comes back only normalised by getNString.
                    field.setValue(replaceValue(field.getValue(), field.getValue(), "VALUE", field));
                    field.setDefaultValue(replaceValue(field.getDefaultValue(), field.getDefaultValue(), "DEFAULT_VALUE", field));
                    // FORCED_VALUE is not a context that accepts #SYSDATE#, so a forced #SYSDATE#
                    // stays as it is unless a session custom parameter uses that text as its key.
                    field.setForcedValue(replaceValue(field.getForcedValue(), field.getForcedValue(), "FORCED_VALUE", field));
                    field.setDefaultSearchValue(replaceValue(field.getDefaultSearchValue(), field.getDefaultSearchValue(), "DEFAULT_SEARCH_VALUE", field));

                    if (field.getVValue() != null) {
                        for (int i = 0; i < field.getVValue().size(); i++) {
                            LabelValueBean lvb = (LabelValueBean) field.getVValue().get(i);
                            lvb.setLabel(replaceValue(lvb.getLabel(), lvb.getLabel(), "VALUE", field));
                            lvb.setValue(replaceValue(lvb.getValue(), lvb.getValue(), "VALUE", field));

                            if (lvb.getAttributes() != null) {
                                for (int k = 0; k < lvb.getAttributes().length; k++) {
                                    // Attributes go through the three-argument replaceValue, which
                                    // gets no field.
                                    lvb.getAttributes()[k].setLabel(replaceValue(lvb.getAttributes()[k].getLabel(), lvb.getAttributes()[k].getLabel(), "VALUE"));
                                    lvb.getAttributes()[k].setValue(replaceValue(lvb.getAttributes()[k].getValue(), lvb.getAttributes()[k].getValue(), "VALUE"));
                                }

                            }
                        }
                    }

                } else {
                    // Without a user session, no session or date tokens are replaced, but the
                    // #ID...# chain below still runs.
                    field = super.initField(xoField);
                }
                // SPECIFIC FOR DATAOBJECT
                if (StringUtilities.getNString(field.getValue()).equals("#ID#")) {
                    field.setValue(dataObject.getID());
                } else if (StringUtilities.getNString(field.getDefaultValue()).equals("#ID#")) {
                    field.setDefaultValue(dataObject.getID());
                } else if (StringUtilities.getNString(field.getForcedValue()).equals("#ID#")) {
                    field.setForcedValue(dataObject.getID());
                } else if (StringUtilities.getNString(field.getValue()).equals("#ID_START#")) {
                    field.setValue(dataObject.getID_start());
                } else if (StringUtilities.getNString(field.getDefaultValue()).equals("#ID_START#")) {
                    field.setDefaultValue(dataObject.getID_start());
                } else if (StringUtilities.getNString(field.getForcedValue()).equals("#ID_START#")) {
                    field.setForcedValue(dataObject.getID_start());
                } else if (StringUtilities.getNString(field.getValue()).equals("#ID_EXTENDED#")) {
                    field.setValue(dataObject.getID_extended());
                } else if (StringUtilities.getNString(field.getDefaultValue()).equals("#ID_EXTENDED#")) {
                    field.setDefaultValue(dataObject.getID_extended());
                } else if (StringUtilities.getNString(field.getForcedValue()).equals("#ID_EXTENDED#")) {
                    field.setForcedValue(dataObject.getID_extended());
                } else if (StringUtilities.getNString(field.getValue()).equals("#ID_CHILD#")) {
                    field.setValue(dataObject.getID_child());
                } else if (StringUtilities.getNString(field.getDefaultValue()).equals("#ID_CHILD#")) {
                    field.setDefaultValue(dataObject.getID_child());
                } else if (StringUtilities.getNString(field.getForcedValue()).equals("#ID_CHILD#")) {
                    field.setForcedValue(dataObject.getID_child());
                }
            } else {
                log.error("WebFieldHelper.initField - session is null - RequestContextFilter is maybe not defined (see web.xml)");
                field = super.initField(xoField);
            }
        } catch (Exception e) {
            // Any exception is logged, and field is returned as it stood at that point, possibly
            // null, instead of being thrown.
            log.error("WebFieldHelper.initField - EXCEPTION : '" + e.getMessage() + "'", e);
        }
        return field;
    }

    /**
     * Tries, in order, #SYSDATE# (only in the VALUE, DEFAULT_VALUE and DEFAULT_SEARCH_VALUE
     * contexts), then the session tokens and custom parameters, then #DB#, and returns value if
     * none applies. Example: #LOGIN# with a session returns the login; with no session it falls
     * through and value comes back.
     */
    public String replaceValue(String startValue, String value, String cntxt, Field field) {

        String normStart = StringUtilities.getNString(startValue);
        String normValue = StringUtilities.getNString(value);
        String normContext = StringUtilities.getNString(cntxt);

        if (normStart.equals("#SYSDATE#") && (normContext.equals("VALUE") || normContext.equals("DEFAULT_VALUE") || normContext.equals("DEFAULT_SEARCH_VALUE")) ) {
            if (field != null) {
                // The current time is formatted with the field's date pattern; with no field,
                // DateUtil's sysdate form is used.
                return DateUtil.currentTimeToString(new SimpleDateFormat(field.getFormatDate()));
            } else {
                return DateUtil.getSysdate();
            }
        }

        if (userSession != null) {
            if (normStart.equals("#USER#") || normStart.equals("#LOGIN#")) {
                return userSession.getLogin();
            } else if (normStart.equals("#ID_USER#")) {
                return userSession.getID_User();
            } else if (normStart.equals("#PROFILE#")) {
                return userSession.getProfile();
            } else if (normStart.equals("#LANGUAGE#")) {
                return userSession.getLanguage();
            } else {
                // Any other text is looked up as a custom parameter key, so a custom parameter
                // takes precedence over the #DB# handling below for the same text.
                String result = (String) userSession.getHsCustomParams().get(normStart);
                if (result != null) {
                    return result;
                }
            }
        }

        if (normStart.startsWith("#DB#")) {
            try {
                // The query is the text after the marker: #DB#SELECT X FROM T splits into an empty
                // string and SELECT X FROM T, and index 1 is taken. A bare #DB# has no index 1, so
                // the exception is logged and value is returned.
                String query = normStart.split("#DB#")[1];
                WebFormDBManager dbm = new WebFormDBManager();
                // A new WebFormDBManager is created on each call, and the single selected value is
                // normalised by getNString.
                return StringUtilities.getNString(dbm.selectSingleValue(query));
            } catch (Throwable e) {
                log.error("WebFieldHelper.replaceValue[" + normStart + "][#DB#] - ERROR : '" + e.getMessage() + "'", e);
            }
        }

        return normValue;
    }
}
