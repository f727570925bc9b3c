/*
 * Turns a web form ID (list, form, complete form, master list, detail or tree view) into an
 * XmlObject parsed from an XML file under the web application's "xml" directory, then builds the
 * matching component from it. getWebFormXmlSource picks which file to read from application
 * properties. loadXmlFiles can preload the list, form, detail and completeForm files into static
 * strings, and the get*XmlObject methods parse those strings while the matching loaded flag is
 * set. Lists, forms and details are kept in one static map, keyed by type, ID and, where
 * configured, the user cache key and a session parameter value. Most entry points are static
 * synchronized, so requests reach the shared cache one at a time.
 */
package org.project.trunks.webform;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.FileUtilities;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.xml.ParseXmlFile;
import org.project.trunks.xml.XmlObject;
import org.xml.sax.InputSource;

public class WebFormManager {

    /**
     * Default file names, resolved under webapp_path/xml. The ".xml" suffix also matters to
     * getWebFormXmlSource, which rewrites it when a custom directory applies, e.g. list.xml
     * becomes list_abc.xml.
     */
    public static final String xmlFile_list         = "list.xml";
	public static final String xmlFile_master       = "master.xml";
	public static final String xmlFile_form         = "form.xml";
	public static final String xmlFile_cForm        = "cForm.xml";
	public static final String xmlFile_completeForm = "completeForm.xml";
	public static final String xmlFile_detail       = "detail.xml";
	public static final String xmlFile_treeview     = "treeView.xml";

	private static Log log = LogFactory.getLog(WebFormManager.class);

    /**
     * Shared cache of built components, keyed by strings such as "LIST_<id>",
     * "LIST_<id>_<userPK>", "LIST_<id>_<contextValue>" or "LIST_<id>_<userPK>_<contextValue>",
     * with FORM_ and DETAIL_ prefixes used the same way. Only getList, getForm and getDetail write
     * to it, and entries are never removed here.
     */
    private static HashMap hmWebFormCache = new HashMap();

    /**
     * Read once when the class initializes, with "/js" passed to getEString as the alternative
     * value, so a change to the property has no effect until the class is loaded again.
     */
    private static String webformJsContext  = StringUtilities.getEString(ApplicationProperties.getProperty("WEBFORM_JS_CONTEXT"), "/js");
    /**
     * Also fixed at class initialization. The property value passes through getNString before it
     * is stored.
     */
    private static String webformJspContext = StringUtilities.getNString(ApplicationProperties.getProperty("WEBFORM_JSP_CONTEXT"));

    /**
     * Names of the cache contexts seen so far, that is, keys into the user's custom params. The
     * lookup loops walk this list to rebuild context keys. A name is added only if the list does
     * not already contain it, so there are no duplicates, and the list only grows.
     */
    private static List vCacheContext       = new ArrayList();

    /**
     * Preloaded file contents. A string is used only while its matching flag below is true, so an
     * old string left behind after a reload that did not run is ignored.
     */
    private static String xmlContent_list         = null;
    private static String xmlContent_form         = null;
    private static String xmlContent_detail       = null;
    private static String xmlContent_completeForm = null;

    /**
     * Each flag is set only after its file has been read without error. The get*XmlObject methods
     * check these flags to choose between the in-memory string and a fresh disk read.
     */
    private static boolean xmlFile_list_loaded          = false;
    private static boolean xmlFile_form_loaded          = false;
    private static boolean xmlFile_detail_loaded        = false;
    private static boolean xmlFile_completeForm_loaded  = false;

	/*
	 * getter
	 */

	public static String getWebformJsContext() {
	    return webformJsContext;
	}

    public static String getWebformJspContext() {
        return webformJspContext;
    }


	/*
	 * load xml files
	 */

	public static synchronized void loadXmlFiles(String webapp_path, boolean bForceLoading) {
	    // Clearing every flag first means an unforced call with LOAD_XML_FILES false, or a run
	    // where a file is missing, sends the affected lookups back to disk rather than to stale
	    // content.
	    xmlFile_list_loaded         = false;
	    xmlFile_form_loaded         = false;
	    xmlFile_detail_loaded       = false;
	    xmlFile_completeForm_loaded = false;

        // Preloading runs only when the caller forces it or the LOAD_XML_FILES property converts
        // to true. stringToBoolean is given false as its default for a missing value.
        if (bForceLoading || StringUtilities.stringToBoolean(ApplicationProperties.getProperty("LOAD_XML_FILES"), false)) {

            // master.xml and treeView.xml are never preloaded, so master lists and tree views are
            // always read from disk.
            String xml_files_path = webapp_path+File.separator+"xml"+File.separator;

            log.debug("<<<< **** WebFormManager.loadXmlFiles **** >>>>");

            // Each file has its own try block, so a failure on one file is logged and the other
            // three are still attempted. A failed file leaves its flag false.
            try {
                if ((new File(xml_files_path+xmlFile_list)).exists()) {
                    log.debug("<<<< **** WebFormManager.loadXmlFiles : load "+xml_files_path+xmlFile_list);
                    xmlContent_list = FileUtilities.getStringContentFile(new File(xml_files_path+xmlFile_list));
                    xmlFile_list_loaded = true;
                }
                else {
                    log.debug("<<<< **** WebFormManager.loadXmlFiles - "+xmlFile_list+" does not exist.");
                }
            }
            catch (Exception e) {
                log.error("<<<< **** WebFormManager.loadXmlFiles (load "+xmlFile_list+") - EXCEPTION : '"+e.getMessage()+"'");
            }

            // Same pattern as the list file: check that the file exists, read it into a string,
            // and only then set the flag.
            try {
                if ((new File(xml_files_path+xmlFile_form)).exists()) {
                    log.debug("<<<< **** WebFormManager.loadXmlFiles : load "+xml_files_path+xmlFile_form);
                    xmlContent_form = FileUtilities.getStringContentFile(new File(xml_files_path+xmlFile_form));
                    xmlFile_form_loaded = true;
                }
                else {
                    log.debug("<<<< **** WebFormManager.loadXmlFiles - "+xmlFile_form+" does not exist.");
                }
            }
            catch (Exception e) {
                log.error("<<<< **** WebFormManager.loadXmlFiles (load "+xmlFile_form+") - EXCEPTION : '"+e.getMessage()+"'");
            }

            // Same existence check, read and flag pattern, applied to the detail file.
            try {
                if ((new File(xml_files_path+xmlFile_detail)).exists()) {
                    log.debug("<<<< **** WebFormManager.loadXmlFiles : load "+xml_files_path+xmlFile_detail);
                    xmlContent_detail = FileUtilities.getStringContentFile(new File(xml_files_path+xmlFile_detail));
                    xmlFile_detail_loaded = true;
                }
                else {
                    log.debug("<<<< **** WebFormManager.loadXmlFiles - "+xmlFile_detail+" does not exist.");
                }
            }
            catch (Exception e) {
                log.error("<<<< **** WebFormManager.loadXmlFiles (load "+xmlFile_detail+") - EXCEPTION : '"+e.getMessage()+"'");
            }

            // The preloaded completeForm content is parsed directly, so the cForm.xml default and
            // any custom source chosen by getWebFormXmlSource are skipped while it is loaded.
            try {
                if ((new File(xml_files_path+xmlFile_completeForm)).exists()) {
                    log.debug("<<<< **** WebFormManager.loadXmlFiles : load "+xml_files_path+xmlFile_completeForm);
                    xmlContent_completeForm = FileUtilities.getStringContentFile(new File(xml_files_path+xmlFile_completeForm));
                    xmlFile_completeForm_loaded = true;
                }
                else {
                    log.debug("<<<< **** WebFormManager.loadXmlFiles - "+xmlFile_completeForm+" does not exist.");
                }
            }
            catch (Exception e) {
                log.error("<<<< **** WebFormManager.loadXmlFiles (load "+xmlFile_completeForm+") - EXCEPTION : '"+e.getMessage()+"'");
            }
		}
    }

	/*
	 * get list
	 */

	public static synchronized StandardList getList(String ID_LIST, boolean bEdit, HttpServletRequest request) throws Exception {
        // Cache lookups run in a fixed order: the per-user key, then the shared key, then each
        // known context with its shared and per-user variants. A miss on all of them builds the
        // list from XML and may store it under one key.
        try {
            StandardList list = null;
            String idCacheObject = null;

            // Without a user session only the plain "LIST_<id>" key is searched and written.
            // Context and per-user caching both need the session.
            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            if (userSession!=null) {
                // Example: ID "CUST" and a user cache PK of "42" give the key "LIST_CUST_42".
                idCacheObject = "LIST_"+ID_LIST+"_"+userSession.getUserCacheWebFormPK();
                list = (StandardList)hmWebFormCache.get(idCacheObject);
            }

            if (list!=null) {
            	// userSession cannot be null here, because a non-null list at this point could
            	// only come from the per-user lookup above.
            	log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - FROM CACHE (USER) - count = "+list.getTTable().getVRow().size()+" for "+userSession.getLogin());
            	log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - FROM CACHE (USER) -> '"+idCacheObject+"'");
            }
            else {
                // The shared key that does not depend on the user, e.g. "LIST_CUST".
                idCacheObject = "LIST_"+ID_LIST;
    	        list = (StandardList)hmWebFormCache.get(idCacheObject);

    	        if (list!=null) {
                    log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - FROM CACHE - count = "+list.getTTable().getVRow().size());
                    log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - FROM CACHE -> '"+idCacheObject+"'");
    	        }
    	        else {
    	            // Is in user cache Web form ? //
    	            if (userSession!=null) {
                        // For each context name, the user's value for that name is read from their
                        // custom params. With context "COUNTRY" and value "BE", the keys tried are
                        // "LIST_CUST_BE" and then "LIST_CUST_42_BE".
                        for (int k = 0; k < vCacheContext.size(); k++) {
                            String aContext = (String)vCacheContext.get(k);
                            // If the user has no value for this context, valContext is null and
                            // string concatenation produces keys ending in "_null".
                            String valContext = (String)userSession.getHsCustomParams().get(aContext);

                            idCacheObject = "LIST_"+ID_LIST+"_"+valContext;
                            list = (StandardList)hmWebFormCache.get(idCacheObject);
                            // The hit counts only if the cached list was itself stored under this
                            // same context name. This stops a value from one context from matching
                            // an entry keyed by another context that happens to share the value.
                            if (list!=null && aContext.equals(list.getCacheContext())) {
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - FROM CACHE - CONTEXT["+list.getCacheContext()+"] = '"+valContext+"' - count = "+list.getTTable().getVRow().size()+" for "+userSession.getLogin());
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - FROM CACHE -> '"+idCacheObject+"'");
                                return list;
                            }


                            idCacheObject = "LIST_"+ID_LIST+"_"+userSession.getUserCacheWebFormPK()+"_"+valContext;
                            list = (StandardList)hmWebFormCache.get(idCacheObject);
                            if (list!=null && aContext.equals(list.getCacheContext())) {
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - FROM USER CACHE - CONTEXT["+list.getCacheContext()+"] = '"+valContext+"' - count = "+list.getTTable().getVRow().size()+" for "+userSession.getLogin());
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - FROM CACHE -> '"+idCacheObject+"'");
                                return list;
                            }
                        }
    	            }

                    // Building the list requires the session checks in getListXmlObject, so an
                    // expired session fails here even though the cache lookups above did not need
                    // one.
                    XmlObject xo = WebFormManager.getListXmlObject(ID_LIST, request);

                    list = StandardList.getStandardList(xo, bEdit, request);

                    // A list flagged for the shared cache takes this branch. The else-if below
                    // means such a list is never also stored in the per-user cache.
                    if (list!=null && list.isInCache()) {
                        // An empty cache context (after getNString) means one copy is shared by
                        // every user under "LIST_<id>". Otherwise the key carries the user's value
                        // for that context.
                        if (StringUtilities.getNString(list.getCacheContext()).equals("")) {
                            idCacheObject = "LIST_"+ID_LIST;
                            hmWebFormCache.put(idCacheObject, list);
                            log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - PUT INTO CACHE -> '"+idCacheObject+"'");
                        }
                        else {
                            // A shared list with a context is cached only when a session exists to
                            // supply the context value. Without one, it is built again on every
                            // call.
                            if (userSession!=null) {
                                if (!vCacheContext.contains(list.getCacheContext()))
                                    vCacheContext.add(list.getCacheContext());

                                // The context name is recorded before the put, so later lookup
                                // loops in any request can rebuild this key.
                                String valContext = (String)userSession.getHsCustomParams().get(list.getCacheContext());
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - PUT INTO CACHE - CONTEXT["+list.getCacheContext()+"] = '"+valContext+"' - count = "+list.getTTable().getVRow().size()+" for "+userSession.getLogin());

                                idCacheObject = "LIST_"+ID_LIST+"_"+valContext;
                                hmWebFormCache.put(idCacheObject, list);
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - PUT INTO CACHE -> '"+idCacheObject+"'");
                            }
                        }
                    }
                    else if (list!=null && list.isInUserCache()) {
                        if (userSession!=null) {
                            if (StringUtilities.getNString(list.getCacheContext()).equals("")) {
                                idCacheObject = "LIST_"+ID_LIST+"_"+userSession.getUserCacheWebFormPK();
                                hmWebFormCache.put(idCacheObject, list);
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - PUT INTO USER CACHE -> '"+idCacheObject+"'");
                            }
                            else {
                                if (!vCacheContext.contains(list.getCacheContext()))
                                    vCacheContext.add(list.getCacheContext());

                                String valContext = (String)userSession.getHsCustomParams().get(list.getCacheContext());
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - PUT INTO USER CACHE - CONTEXT["+list.getCacheContext()+"] = '"+valContext+"' - count = "+list.getTTable().getVRow().size()+" for "+userSession.getLogin());

                                // Example key: "LIST_CUST_42_BE" for user PK 42 and context value
                                // BE. This matches the second key tried in the lookup loop.
                                idCacheObject = "LIST_"+ID_LIST+"_"+userSession.getUserCacheWebFormPK()+"_"+valContext;
                                hmWebFormCache.put(idCacheObject, list);
                                log.info("<<<<< WebFormManager.getList["+ID_LIST+"] - PUT INTO USER CACHE -> '"+idCacheObject+"'");
                            }
                        }
                    }
    	        }
            }

            // This can be null if StandardList.getStandardList returned null. A null result is
            // never cached, so it is rebuilt on the next call.
            return list;
        }
        catch (Exception e) {
            // Every failure is rethrown as a plain Exception that keeps only the message text, so
            // callers cannot tell a session failure from a parse failure by type.
            throw new Exception("WebFormManager.getList - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {

        }
    }

	public static synchronized XmlObject getListXmlObject(String ID_LIST, HttpServletRequest request) throws Exception {
        // Throws when there is no request or session, or when the session is new and has no
        // "Session" attribute. That attribute is how a fresh, unset-up session is told apart from
        // a working one.
        try {
            // *** check parameters *** //

            if (request==null || request.getSession()==null || (request.getSession().isNew() && (request.getSession().getAttribute("Session")==null)))
                throw new Exception("WebFormManager.getListXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            XmlObject object = null;

            // The preloaded content is parsed on every call. Only the raw XML string is kept, not
            // a parsed tree, so each call builds a new XmlObject.
            if (xmlFile_list_loaded) {
                log.debug("<<<<< WebFormManager.getListXmlObject - loadXmlObject from static xmlContent_list");

                object = WebFormManager.loadXmlObject(userSession, new InputSource(new StringReader(xmlContent_list)), "LIST", ID_LIST);
            }
            else {
                log.debug("<<<<< WebFormManager.getListXmlObject - loadXmlObject from xml file");

                // The file name can be redirected by the CUSTOM_XML properties. Otherwise it is
                // list.xml, relative to the webapp's "xml" directory.
                String xmlFile = WebFormManager.getWebFormXmlSource(ID_LIST, "LIST", xmlFile_list);

                // getRealPath("") gives the file-system root of the deployed web application. The
                // XML path is built under it with the platform separator.
                String webAppPath = request.getSession().getServletContext().getRealPath("");

                try {
                    InputSource is = FileUtilities.getInputSourceForFile(new File(webAppPath+File.separator+"xml"+File.separator+xmlFile));
                    object = WebFormManager.loadXmlObject(userSession, is, "LIST", ID_LIST);
                }
                finally {
                }
            }

            return object;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getListXmlObject - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {
        }
    }


	/*
	 * get form
	 */

	public static synchronized Form getForm(String ID_FORM, HttpServletRequest request) throws Exception {
	    // Shorthand for the non-list form case, which passes isFormList as false.
	    return getForm(ID_FORM, request, false);
	}

	public static synchronized Form getForm(String ID_FORM, HttpServletRequest request, boolean isFormList) throws Exception {
        // Follows the same lookup order and key scheme as getList, using the FORM_ prefix.
        try {
            Form form = null;
            String idCacheObject = null;

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            if (userSession!=null) {
                idCacheObject = "FORM_"+ID_FORM+"_"+userSession.getUserCacheWebFormPK();
                form = (Form)hmWebFormCache.get(idCacheObject);
            }

            if (form!=null) {
                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - FROM CACHE (USER)");
                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - FROM CACHE (USER) -> '"+idCacheObject+"'");
            }
            else {
                idCacheObject = "FORM_"+ID_FORM;
                form = (Form)hmWebFormCache.get(idCacheObject);

                if (form!=null) {
                    log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - FROM CACHE");
                    log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - FROM CACHE -> '"+idCacheObject+"'");
                }
                else {
                    // Is in user cache Web form ? //
                    if (userSession!=null) {
                        // Context entries are stored by getList, getForm and getDetail alike, so
                        // this loop can try context names that were first registered by lists or
                        // details. The cacheContext equality check filters those out.
                        for (int k = 0; k < vCacheContext.size(); k++) {
                            String aContext = (String)vCacheContext.get(k);
                            String valContext = (String)userSession.getHsCustomParams().get(aContext);

                            idCacheObject = "FORM_"+ID_FORM+"_"+valContext;
                            form = (Form)hmWebFormCache.get(idCacheObject);
                            if (form!=null && aContext.equals(form.getCacheContext())) {
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - FROM CACHE - CONTEXT["+form.getCacheContext()+"] = '"+valContext+"'");
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - FROM CACHE -> '"+idCacheObject+"'");
                                return form;
                            }

                            idCacheObject = "FORM_"+ID_FORM+"_"+userSession.getUserCacheWebFormPK()+"_"+valContext;
                            form = (Form)hmWebFormCache.get(idCacheObject);
                            if (form!=null && aContext.equals(form.getCacheContext())) {
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - FROM USER CACHE - CONTEXT["+form.getCacheContext()+"] = '"+valContext+"'");
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - FROM USER CACHE -> '"+idCacheObject+"'");
                                return form;
                            }
                        }
                    }

                    // isFormList is passed to Form.getForm only. It plays no part in any cache
                    // key, so a form cached from one mode is returned for the other.
                    XmlObject xo = WebFormManager.getFormXmlObject(ID_FORM, request);

                    form = Form.getForm(xo, request, isFormList);

                    // Unlike getList, the shared and per-user checks here are two separate ifs. A
                    // form flagged both ways is stored under both keys, and the per-user entry is
                    // found first on the next call.
                    if (form!=null && form.isInCache()) {
                        if (StringUtilities.getNString(form.getCacheContext()).equals("")) {
                            idCacheObject = "FORM_"+ID_FORM;
                            hmWebFormCache.put(idCacheObject, form);
                            log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - PUT INTO CACHE -> '"+idCacheObject+"'");
                        }
                        else {
                            if (userSession!=null) {
                                if (!vCacheContext.contains(form.getCacheContext()))
                                    vCacheContext.add(form.getCacheContext());

                                String valContext = (String)userSession.getHsCustomParams().get(form.getCacheContext());
                                idCacheObject = "FORM_"+ID_FORM+"_"+valContext;
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - PUT INTO CACHE - CONTEXT["+form.getCacheContext()+"] = '"+valContext+"'");
                                hmWebFormCache.put(idCacheObject, form);
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - PUT INTO CACHE -> '"+idCacheObject+"'");
                            }
                        }
                    }

                    if (form!=null && form.isInUserCache()) {
                        if (userSession!=null) {
                            if (StringUtilities.getNString(form.getCacheContext()).equals("")) {
                                idCacheObject = "FORM_"+ID_FORM+"_"+userSession.getUserCacheWebFormPK();
                                hmWebFormCache.put(idCacheObject, form);
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - PUT INTO USER CACHE -> '"+idCacheObject+"'");
                            }
                            else {
                                if (!vCacheContext.contains(form.getCacheContext()))
                                    vCacheContext.add(form.getCacheContext());

                                String valContext = (String)userSession.getHsCustomParams().get(form.getCacheContext());
                                idCacheObject = "FORM_"+ID_FORM+"_"+userSession.getUserCacheWebFormPK()+"_"+valContext;
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - PUT INTO USER CACHE - CONTEXT["+form.getCacheContext()+"] = '"+valContext+"'");
                                hmWebFormCache.put(idCacheObject, form);
                                log.debug("<<<<< WebFormManager.getForm["+ID_FORM+"] - PUT INTO USER CACHE -> '"+idCacheObject+"'");
                            }
                        }
                    }
                }
            }
            // This can be null when Form.getForm returns null, and nothing is cached in that case.
            return form;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getForm - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {

        }
    }

	public static synchronized XmlObject getFormXmlObject(String ID_FORM, HttpServletRequest request) throws Exception {
        // Same new-session check as the other entry points. It runs before the user session is
        // looked up, so the overload below never sees a missing session from this path.
        if (request==null || request.getSession()==null || (request.getSession().isNew() && (request.getSession().getAttribute("Session")==null)))
            throw new Exception("WebFormManager.getFormXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");

        IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

        // Hands off to the overload that takes the session explicitly. Only this request-based
        // version performs the session checks.
        return WebFormManager.getFormXmlObject(userSession, ID_FORM, request);
	}

	/**
	 * Callers that already hold a user session can call this directly and skip the session checks.
	 * A null request still fails when form.xml is not preloaded, because the path is taken from
	 * request.getSession().
	 */
	public static synchronized XmlObject getFormXmlObject(IGenericUserSession userSession, String ID_FORM, HttpServletRequest request) throws Exception {
        try {
            XmlObject object = null;

            // Preloaded form content takes precedence, so any per-ID custom source for FORM is not
            // consulted while form.xml is loaded.
            if (xmlFile_form_loaded) {
                log.debug("<<<<< WebFormManager.getFormXmlObject - loadFormXmlObject from static xmlContent_form");

                object = WebFormManager.loadXmlObject(userSession, new InputSource(new StringReader(xmlContent_form)), "FORM", ID_FORM);
            }
            else {
                log.debug("<<<<< WebFormManager.getFormXmlObject - loadFormXmlObject from xml file");

                // FORM uses form.xml both as the base for the custom-directory name and as the
                // fallback.
                String xmlFile = WebFormManager.getWebFormXmlSource(ID_FORM, "FORM", xmlFile_form);

                String webAppPath = request.getSession().getServletContext().getRealPath("");

                try {
                    InputSource is = FileUtilities.getInputSourceForFile(new File(webAppPath+File.separator+"xml"+File.separator+xmlFile));
                    object = WebFormManager.loadXmlObject(userSession, is, "FORM", ID_FORM);
                }
                finally {
                }
            }

            return object;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getFormXmlObject - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {
        }
    }


	/*
	 * get Complete Form
	 */

	public static synchronized CompleteForm getCompleteForm(String ID_CFORM, HttpServletRequest request) throws Exception {
        // Complete forms are not cached. Each call parses the XML and builds a new CompleteForm.
        try {
            CompleteForm completeForm = null;

            XmlObject xo = WebFormManager.getCompleteFormXmlObject(ID_CFORM, request);

            completeForm = CompleteForm.getCompleteForm(xo, request);

            return completeForm;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getCompleteForm - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {

        }
    }

	public static synchronized XmlObject getCompleteFormXmlObject(String ID_CFORM, HttpServletRequest request) throws Exception {
        try {
            // *** check parameters *** //

            if (request==null || request.getSession()==null || (request.getSession().isNew() && (request.getSession().getAttribute("Session")==null)))
                throw new Exception("WebFormManager.getCompleteFormXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            XmlObject object = null;

            // Preloaded content comes from completeForm.xml, the same file used as the fallback
            // below.
            if (xmlFile_completeForm_loaded) {
                log.debug("<<<<< WebFormManager.getCompleteFormXmlObject - loadXmlObject from static xmlContent_completeForm");

                object = WebFormManager.loadXmlObject(userSession, new InputSource(new StringReader(xmlContent_completeForm)), "CFORM", ID_CFORM);
            }
            else {
                log.debug("<<<<< WebFormManager.getCompleteFormXmlObject - loadXmlObject from xml file");

                // Two different names are passed. A custom-directory match rewrites cForm.xml,
                // e.g. to cForm_abc.xml, while the plain fallback is completeForm.xml.
                String xmlFile = WebFormManager.getWebFormXmlSource(ID_CFORM, "CFORM", xmlFile_cForm, xmlFile_completeForm);

                String webAppPath = request.getSession().getServletContext().getRealPath("");

                try {
                    InputSource is = FileUtilities.getInputSourceForFile(new File(webAppPath+File.separator+"xml"+File.separator+xmlFile));
                    object = WebFormManager.loadXmlObject(userSession, is, "CFORM", ID_CFORM);
                }
                finally {
                }
            }

            return object;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getCompleteFormXmlObject - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {
        }
    }

	/*
	 * get master list
	 */

	public static synchronized MasterList getMasterList(String ID_MASTER, HttpServletRequest request) throws Exception {
        // Master lists are not cached and are always parsed from disk, because master.xml is never
        // preloaded.
        try {
            XmlObject xo = WebFormManager.getMasterListXmlObject(ID_MASTER, request);
            MasterList masterList = MasterList.getMasterList(xo, request);

            return masterList;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getMasterList - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {

        }
    }

	/**
	 * Resolves the file name before looking up the user session. A missing CUSTOM_XML definition
	 * therefore fails even when the session is valid.
	 */
	public static synchronized XmlObject getMasterListXmlObject(String ID_MASTER, HttpServletRequest request) throws Exception {
        try {
            // *** check parameters *** //

            if (request==null || request.getSession()==null || (request.getSession().isNew() && (request.getSession().getAttribute("Session")==null)))
                throw new Exception("WebFormManager.getMasterListXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");

            String xmlFile = WebFormManager.getWebFormXmlSource(ID_MASTER, "MASTER", xmlFile_master);

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            String webAppPath = request.getSession().getServletContext().getRealPath("");

            try {
                // The XmlObject comes straight from the parser. There is no preloaded string to
                // check for master lists.
                InputSource is = FileUtilities.getInputSourceForFile(new File(webAppPath+File.separator+"xml"+File.separator+xmlFile));
                return WebFormManager.loadXmlObject(userSession, is, "MASTER", ID_MASTER);
            }
            finally {
            }
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getMasterListXmlObject - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {
        }
    }


    /*
     * get detail
     */

    public static synchronized Detail getDetail(String ID_DETAIL, HttpServletRequest request) throws Exception {
        // Same lookup order and key scheme as getList, using the DETAIL_ prefix. The local is
        // named list but holds a Detail.
        try {
            Detail list = null;
            String idCacheObject = null;

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            if (userSession!=null) {
                idCacheObject = "DETAIL_"+ID_DETAIL+"_"+userSession.getUserCacheWebFormPK();
                list = (Detail)hmWebFormCache.get(idCacheObject);
            }

            if (list!=null) {
                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - FROM CACHE (USER)");
                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - FROM CACHE (USER) -> '"+idCacheObject+"'");
            }
            else {
                idCacheObject = "DETAIL_"+ID_DETAIL;
                list = (Detail)hmWebFormCache.get(idCacheObject);

                if (list!=null) {
                    log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - FROM CACHE");
                    log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - FROM CACHE -> '"+idCacheObject+"'");
                }
                else {
                    // Is in user cache Web form ? //
                    if (userSession!=null) {
                        // Each context name yields two keys, "DETAIL_<id>_<value>" and then
                        // "DETAIL_<id>_<userPK>_<value>". A hit counts only if the detail's own
                        // cache context equals that name.
                        for (int k = 0; k < vCacheContext.size(); k++) {
                            String aContext = (String)vCacheContext.get(k);
                            String valContext = (String)userSession.getHsCustomParams().get(aContext);

                            idCacheObject = "DETAIL_"+ID_DETAIL+"_"+valContext;
                            list = (Detail)hmWebFormCache.get(idCacheObject);
                            if (list!=null && aContext.equals(list.getCacheContext())) {
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - FROM CACHE - CONTEXT["+list.getCacheContext()+"] = '"+valContext+"'");
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - FROM CACHE -> '"+idCacheObject+"'");
                                return list;
                            }

                            idCacheObject = "DETAIL_"+ID_DETAIL+"_"+userSession.getUserCacheWebFormPK()+"_"+valContext;
                            list = (Detail)hmWebFormCache.get(idCacheObject);
                            if (list!=null && aContext.equals(list.getCacheContext())) {
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - FROM USER CACHE - CONTEXT["+list.getCacheContext()+"] = '"+valContext+"'");
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - FROM USER CACHE -> '"+idCacheObject+"'");
                                return list;
                            }
                        }
                    }

                    // Parsing and building happen in one step. Any session check failure inside
                    // getDetailXmlObject surfaces here wrapped twice, once by each method.
                    list = Detail.getDetail(WebFormManager.getDetailXmlObject(ID_DETAIL, request), request);

                    // As in getForm, the shared-cache and user-cache checks are independent, so
                    // one detail can be stored under two keys.
                    if (list!=null && list.isInCache()) {
                        if (StringUtilities.getNString(list.getCacheContext()).equals("")) {
                            idCacheObject = "DETAIL_"+ID_DETAIL;
                            hmWebFormCache.put(idCacheObject, list);
                            log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - PUT INTO CACHE -> = '"+idCacheObject+"'");
                        }
                        else {
                            if (userSession!=null) {
                                if (!vCacheContext.contains(list.getCacheContext()))
                                    vCacheContext.add(list.getCacheContext());

                                String valContext = (String)userSession.getHsCustomParams().get(list.getCacheContext());
                                idCacheObject = "DETAIL_"+ID_DETAIL+"_"+valContext;
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - PUT INTO CACHE - CONTEXT["+list.getCacheContext()+"] = '"+valContext+"'");
                                hmWebFormCache.put(idCacheObject, list);
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - PUT INTO CACHE -> = '"+idCacheObject+"'");
                            }
                        }
                    }

                    // Per-user storage needs a session. Without one, a detail flagged only for the
                    // user cache is rebuilt on every call.
                    if (list!=null && list.isInUserCache()) {
                        if (userSession!=null) {
                            if (StringUtilities.getNString(list.getCacheContext()).equals("")) {
                                idCacheObject = "DETAIL_"+ID_DETAIL+"_"+userSession.getUserCacheWebFormPK();
                                hmWebFormCache.put(idCacheObject, list);
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - PUT INTO USER CACHE -> = '"+idCacheObject+"'");
                            }
                            else {
                                if (!vCacheContext.contains(list.getCacheContext()))
                                    vCacheContext.add(list.getCacheContext());

                                String valContext = (String)userSession.getHsCustomParams().get(list.getCacheContext());
                                idCacheObject = "DETAIL_"+ID_DETAIL+"_"+userSession.getUserCacheWebFormPK()+"_"+valContext;
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - PUT INTO USER CACHE - CONTEXT["+list.getCacheContext()+"] = '"+valContext+"'");
                                hmWebFormCache.put(idCacheObject, list);
                                log.debug("<<<<< WebFormManager.getDetail["+ID_DETAIL+"] - PUT INTO USER CACHE -> = '"+idCacheObject+"'");
                            }
                        }
                    }
                }
            }

            return list;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getDetail - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {

        }
    }

    /**
     * Mirrors getListXmlObject, using detail.xml, the DETAIL tag and xmlFile_detail_loaded.
     */
    public static synchronized XmlObject getDetailXmlObject(String ID_DETAIL, HttpServletRequest request) throws Exception {
        try {
            // *** check parameters *** //

            if (request==null || request.getSession()==null || (request.getSession().isNew() && (request.getSession().getAttribute("Session")==null)))
                throw new Exception("WebFormManager.getDetailXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            XmlObject object = null;

            // When detail.xml is preloaded it is parsed from memory, and any per-ID CUSTOM_XML
            // source for DETAIL is not consulted.
            if (xmlFile_detail_loaded) {
                log.debug("<<<<< WebFormManager.getDetailXmlObject - loadXmlObject from static xmlContent_detail");

                object = WebFormManager.loadXmlObject(userSession, new InputSource(new StringReader(xmlContent_detail)), "DETAIL", ID_DETAIL);
            }
            else {
                log.debug("<<<<< WebFormManager.getDetailXmlObject - loadXmlObject from xml file");

                String xmlFile = WebFormManager.getWebFormXmlSource(ID_DETAIL, "DETAIL", xmlFile_detail);

                String webAppPath = request.getSession().getServletContext().getRealPath("");

                try {
                    InputSource is = FileUtilities.getInputSourceForFile(new File(webAppPath+File.separator+"xml"+File.separator+xmlFile));
                    object = WebFormManager.loadXmlObject(userSession, is, "DETAIL", ID_DETAIL);
                }
                finally {
                }
            }

            return object;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getDetailXmlObject - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {
        }
    }

    /**
     * Fills the caller's list vXoDetail with parsed DETAIL objects rather than returning one.
     * Which objects are added, and whether existing entries are kept, is up to ParseXmlFile.parse.
     */
    public static synchronized void loadDetailXmlObjects(List vXoDetail, HttpServletRequest request) throws Exception {
        try {
            // *** check parameters *** //

            if (request==null || request.getSession()==null || (request.getSession().isNew() && (request.getSession().getAttribute("Session")==null)))
                throw new Exception("WebFormManager.getDetailXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            // No ID is involved, so getWebFormXmlSource is never called. Reading always uses the
            // preloaded string or the default detail.xml.
            if (xmlFile_detail_loaded) {
                log.debug("<<<<< WebFormManager.loadDetailXmlObjects - loadXmlObject from static xmlContent_detail");

                WebFormManager.loadXmlObjects(userSession, new InputSource(new StringReader(xmlContent_detail)), "DETAIL", vXoDetail);
            }
            else {
                log.debug("<<<<< WebFormManager.loadDetailXmlObjects - loadXmlObject from xml file");

                String webAppPath = request.getSession().getServletContext().getRealPath("");

                try {
                    // Always the default file name, even where custom sources would redirect
                    // single-detail lookups.
                    InputSource is = FileUtilities.getInputSourceForFile(new File(webAppPath+File.separator+"xml"+File.separator+xmlFile_detail));
                    WebFormManager.loadXmlObjects(userSession, is, "DETAIL", vXoDetail);
                }
                finally {
                }
            }
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getDetailXmlObject - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {
        }
    }

    /*
     * get Tree View
     */

    public static synchronized TreeView getTreeView(String ID_TREE_VIEW, HttpServletRequest request) throws Exception {
        // Tree views are not cached. Each call parses treeView.xml, or a custom source, and builds
        // a new TreeView.
        try {
            XmlObject xo = WebFormManager.getTreeViewXmlObject(ID_TREE_VIEW, request);
            TreeView treeView = TreeView.getTreeView(xo, request);

            return treeView;
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getTreeView - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {

        }
    }

    /**
     * Tree views have no preload flag, so this always reads the file named by getWebFormXmlSource.
     */
    public static synchronized XmlObject getTreeViewXmlObject(String ID_TREE_VIEW, HttpServletRequest request) throws Exception {
        try {
            // *** check parameters *** //

            if (request==null || request.getSession()==null || (request.getSession().isNew() && (request.getSession().getAttribute("Session")==null)))
                throw new Exception("WebFormManager.getTreeViewXmlObject - session is null, expired or RequestContextFilter is maybe not defined (see web.xml)");

            IGenericUserSession userSession = SessionManager.getInstance().getSession(request);

            log.debug("<<<<< WebFormManager.getTreeViewXmlObject - loadXmlObject from xml file");

            // The custom-source properties are keyed by the type string "TREE_VIEW", e.g.
            // "<id>.CUSTOM_XML.TREE_VIEW".
            String xmlFile = WebFormManager.getWebFormXmlSource(ID_TREE_VIEW, "TREE_VIEW", xmlFile_treeview);

            String webAppPath = request.getSession().getServletContext().getRealPath("");

            try {
                InputSource is = FileUtilities.getInputSourceForFile(new File(webAppPath+File.separator+"xml"+File.separator+xmlFile));
                return WebFormManager.loadXmlObject(userSession, is, "TREE_VIEW", ID_TREE_VIEW);
            }
            finally {
            }
        }
        catch (Exception e) {
            throw new Exception("WebFormManager.getTreeViewXmlObject - EXCEPTION : '"+e.getMessage()+"'");
        }
        finally {
        }
    }


	/*
	 * loadXmlObject
	 */

    public static XmlObject loadXmlObject(IGenericUserSession userSession, InputSource is, String tagName, String id) throws Exception {

        // Not synchronized. Each call creates its own ParseXmlFile, so nothing parser-related is
        // shared between threads.
        try {
            log.debug("<<< WebFormManager.loadXmlObject ["+tagName+"]["+id+"] >>>");

            // ** Optimisation : On ne recupere que l'objet demandee

            log.debug("<<< WebFormManager.loadXmlObject - optimisation retrieve only the needed object");

            try {
                // A new parser per call means criteria set for one user cannot carry over to
                // another user's parse.
                ParseXmlFile pxf = new ParseXmlFile();

                // The session's criteria are handed to the parser before parsing. A null
                // userSession makes getCriteria throw a NullPointerException, which the catch
                // below reports like any other parse error.
                pxf.setCriteres(userSession.getCriteria());

                // Asks the parser for the single element with this tag name and id, instead of
                // building every object in the source.
                return pxf.parse(is, tagName, id);
            }
            catch (Exception e) {
                // The error is logged here, and the callers wrap the message again. A single
                // failure therefore appears as a chain of prefixed messages.
                log.error("<<< WebFormManager.loadXmlObject - Exception : "+e.getMessage());
                throw new Exception("WebFormManager.loadXmlObject : "+e.getMessage());
            }
            finally {
            }
        }
        finally {
        }
    }

    /**
     * The list-filling counterpart of loadXmlObject. Only loadDetailXmlObjects calls it here.
     */
    public static void loadXmlObjects(IGenericUserSession userSession, InputSource is, String tagName, List v) throws Exception {

        try {
            log.debug("<<< WebFormManager.loadXmlObjects ["+tagName+"] >>>");

            try {
                ParseXmlFile pxf = new ParseXmlFile();

                pxf.setCriteres(userSession.getCriteria());

                // Results are added to v through the parser. This method returns nothing, so v
                // must be a list the caller can modify.
                pxf.parse(is, tagName, v);
            }
            catch (Exception e) {
                log.error("<<< WebFormManager.loadXmlObjects - Exception : "+e.getMessage());
                throw new Exception("WebFormManager.loadXmlObjects : "+e.getMessage());
            }
            finally {
            }
        }
        finally {
        }
    }

    /**
     * With a single default, the same name serves both for custom-directory rewriting and as the
     * plain fallback.
     */
    public static String getWebFormXmlSource(String id, String webFormType, String defaultXml) throws Exception {
        return getWebFormXmlSource(id, webFormType, defaultXml, defaultXml);
    }

    /**
     * Three rules are checked in order, and the first that applies wins: an ID prefix listed in
     * CUSTOM_XML.DIRECTORY, then a "prefix.TYPE" entry in CUSTOM_XML.STARTING_WITH, then a per-ID
     * "<id>.CUSTOM_XML.<type>" property. Otherwise fallbackXml is used.
     */
    public static String getWebFormXmlSource(String id, String webFormType, String defaultXml, String fallbackXml) throws Exception {
        String cxd = StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML.DIRECTORY"));

        // The directory rule ignores webFormType, so one prefix redirects every form type whose ID
        // starts with it.
        if (!cxd.equals("")) {
            String[] parts_cxd = cxd.split(";");
            for (int i = 0; i < parts_cxd.length; i++) {
                // Prefixes are tested in the order they are listed. With "ab;abc", the ID
                // "abcList" matches "ab" first.
                if (id.startsWith(parts_cxd[i])) {
                    // Example: with prefix "abc" and default "list.xml", the result is "abc" +
                    // separator + "list_abc.xml". replaceAll takes a regex, so the dot is escaped
                    // to match a literal ".xml".
                    return parts_cxd[i]+File.separator+defaultXml.replaceAll("\\.xml","_"+parts_cxd[i]+".xml");
                }
            }
        }

        String cxsw = StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML.STARTING_WITH"));

        if (!cxsw.equals("")) {
            String[] parts_cxsw = cxsw.split(";");
            for (int i = 0; i < parts_cxsw.length; i++) {
                // Each entry has the form "<prefix>.<TYPE>", e.g. "INV%.LIST". Splitting on a
                // literal dot gives the prefix and the type.
                String[] parts_sw = parts_cxsw[i].split("\\.");
                // Entries with no dot, or with more than one, split into other than two parts and
                // are skipped without any error.
                if (parts_sw.length==2) {
                    // The prefix is passed through rtrim with '%' before the startsWith test, so
                    // the '%' in "INV%" is not required in the ID.
                    String sw = StringUtilities.rtrim(parts_sw[0],'%');
                    if (webFormType.equals(parts_sw[1]) && id.startsWith(sw)) {
                        // The target is looked up under the whole entry, e.g. property
                        // "CUSTOM_XML.INV%.LIST". Unlike the directory rule, its value is returned
                        // exactly as configured.
                        String s = StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML."+parts_cxsw[i]));
                        if (s.equals(""))
                            throw new Exception("WebFormManager.getWebFormXmlSource - Custom xml source [starting with] '"+parts_cxsw[i]+"' is not defined.");
                        return s;
                    }
                }
            }
        }

        // The per-ID rule, e.g. property "CUST.CUSTOM_XML.LIST" = "alt", points to a second
        // property "CUSTOM_XML.alt" whose value is the file name.
        String cxs = StringUtilities.getNString(ApplicationProperties.getProperty(id+".CUSTOM_XML."+webFormType));

        String s = "";
        // A per-ID entry that names an undefined source is an error, not a quiet fallback. This
        // makes a broken configuration fail loudly.
        if (!cxs.equals("")) {
            s = StringUtilities.getNString(ApplicationProperties.getProperty("CUSTOM_XML."+cxs));
            if (s.equals(""))
                throw new Exception("WebFormManager.getWebFormXmlSource - Custom xml source '"+cxs+"' is not defined.");
        }
        else {
            // No custom rule applied, so the caller's fallback name is used.
            s = fallbackXml;
        }

        return s;
    }


    /*
     * getter
     */

    public static HashMap getHmWebFormCache() {
        // Returns the shared cache map itself. Clearing or changing it affects every later get*
        // call, and such changes happen outside this class's synchronized methods.
        return hmWebFormCache;
    }

    /**
     * Returns the shared list of context names itself, not a copy. The lookup loops in getList,
     * getForm and getDetail read it directly.
     */
    public static List getVCacheContext() {
        return vCacheContext;
    }
}
