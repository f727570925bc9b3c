package org.project.trunks.user;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.data.Field;
import org.project.trunks.filter.ThreadLocalHashtable;
import org.project.trunks.navigation.IPage;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.utilities.Translation;
import org.project.trunks.webform.Detail;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.IGeneralDataList;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

/**
 * The signed-in user: identity, language and translations, navigation history (kept by
 * HistoryManager) and the access hooks: write access follows FORM_RW, DETAIL_RW and the webforms'
 * PROFILE; applications subclass it to restrict more. It is kept in the HTTP session as "Session" and registered in SessionManager under
 * the HTTP session id.
 */
public class GenericUserSession implements IGenericUserSession
{
    /** Translation file under the web application root: &lt;KEY FR="..." EN="..."/&gt; entries. */
    public static final String TRANSLATION_FILE = "xml" + File.separator + "translation.xml";

    /** Translations already read, by file and language. */
    protected static Hashtable hsTranslations = new Hashtable();

    protected String sessionID;
    protected String login;
    protected String ID_User;
    /**
     * The profile stays null until setProfile is called. While it is null, hasWebFormAccessRW does
     * not restrict by PROFILE.
     */
    protected String profile;
    protected String language;
    protected String webAppPath;
    protected List history = new ArrayList();
    protected Hashtable hsCustomParams = new Hashtable();
    /**
     * This is the same table that is cached in hsTranslations, not a copy.
     */
    protected Hashtable hsTranslation = new Hashtable();

    public GenericUserSession(HttpServletRequest request, String login, String ID_User, String language)
    {
        // getSession() creates the HTTP session when there is none, so the id is always set.
        this.sessionID = request.getSession().getId();
        // getRealPath can return null. loadTranslation then returns an empty table, so every code
        // translates to itself.
        this.webAppPath = request.getSession().getServletContext().getRealPath("");
        this.login = login;
        this.ID_User = ID_User;
        // This must run after webAppPath is set, because setLanguage loads the translations from
        // it.
        setLanguage(language);
    }

    public String getSessionID()
    {
        return sessionID;
    }

    /**
     * Switches to the language posted as LANGUAGE (kept when absent) and reloads the translations.
     */
    public void gestLanguage(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        // When LANGUAGE is absent, the current language stays and its translations are taken again
        // from the cache.
        setLanguage(StringUtilities.getEString(new RequestManager(request).getParameter("LANGUAGE"), language));
    }

    public void setLanguage(String language)
    {
        this.language = StringUtilities.getNString(language);
        this.hsTranslation = loadTranslation(webAppPath, this.language);
    }

    /**
     * Each table is cached per file and language once it is first read, whether the file exists or
     * not. Later changes to the file are not seen by this class. The synchronized keyword makes
     * concurrent first calls read the file once.
     */
    protected static synchronized Hashtable loadTranslation(String webAppPath, String lang)
    {
        if (webAppPath == null)
            return new Hashtable();
        File file = new File(webAppPath, TRANSLATION_FILE);
        // Example key: "/srv/app/xml/translation.xml|EN".
        String key = file.getPath() + "|" + lang;
        Hashtable hs = (Hashtable) hsTranslations.get(key);
        if (hs == null)
        {
            Translation translation = new Translation();
            if (file.exists())
                translation.readXmlFile(file.getPath(), lang);
            hs = translation.getHsTranslation();
            hsTranslations.put(key, hs);
        }
        return hs;
    }

    /**
     * Translation of code for the user of the request; the code itself without a user session or
     * translation.
     */
    public static String getTranslation(HttpServletRequest req, String code)
    {
        GenericUserSession gus = SessionManager.getInstance().getSession(req);
        return gus == null ? code : gus.getTranslation(code);
    }

    public String getTranslation(String code)
    {
        return getTranslation(code, language);
    }

    public String getTranslation(String code, String langue)
    {
        // Another language goes through the shared cache; the user's own language uses the table
        // already held.
        Hashtable hs = StringUtilities.getNString(langue).equals(language) ? hsTranslation : loadTranslation(webAppPath, langue);
        // A null code, or a code with no entry, comes back unchanged.
        String translation = code == null ? null : (String) hs.get(code);
        return translation == null ? code : translation;
    }

    // --- navigation (HistoryManager) ---

    public void push(NavigationItem navItem)
    {
        HistoryManager.push(history, navItem);
    }

    public String pop(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        return HistoryManager.pop(history, request, response);
    }

    public String peek(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        return HistoryManager.peek(history, request, response);
    }

    public void resetHistory(HttpServletRequest request)
    {
        HistoryManager.resetHistory(history, request);
    }

    public String getHistoryTopPage()
    {
        IPage page = HistoryManager.getCurrentPage(history, null);
        // Returns "" when there is no current page or the page has no JSP.
        return page == null ? "" : StringUtilities.getNString(page.getJspPage());
    }

    public List getHistory()
    {
        // Returns the list itself, not a copy.
        return history;
    }

    public WebForm getCurrentWebForm(HttpServletRequest request)
    {
        return HistoryManager.getCurrentWebForm(history, request);
    }

    public IPage getCurrentPage(HttpServletRequest request)
    {
        return HistoryManager.getCurrentPage(history, request);
    }

    public void gestNavigationForCurrentWebForm(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        HistoryManager.gestNavigationForCurrentWebForm(history, request, response);
    }

    public void gestNavigationForCurrentWebForm(WebForm webForm, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        HistoryManager.gestNavigationForCurrentWebForm(webForm, history, request, response);
    }

    /** Back to the menu: the navigation starts again. */
    public void initWhenMenu(HttpServletRequest request)
    {
        resetHistory(request);
    }

    // --- access ---

    /** Refuses the action (param names it) when the user has no access, or no write access to the current webform. */
    public void gestAccess(String param) throws Exception
    {
        // The request is taken from the thread-local table. Outside a request, only hasAccess() is
        // checked.
        HttpServletRequest request = (HttpServletRequest) ThreadLocalHashtable.getInstance().get("request");
        WebForm current = request == null ? null : getCurrentWebForm(request);
        // hasAccess() is evaluated first; the webform rule applies only when there is a current
        // webform.
        if (!hasAccess() || (current != null && !hasWebFormAccessRW(request, current)))
            throw new Exception(param + " - " + getTranslation("MSG_ACCESS_DENIED"));
    }

    /**
     * Every user has access here; subclasses override to restrict.
     */
    public boolean hasAccess()
    {
        return true;
    }

    public boolean hasWebFormAccess(HttpServletRequest request, WebForm webForm)
    {
        return true;
    }

    public boolean hasWebFormAccess(HttpServletRequest request, WebForm webForm, TRow rw, int indexCurrentRow)
    {
        return true;
    }

    /**
     * Write access: refused on a read-only form (FORM_RW="N", or opened read-only) or detail
     * (DETAIL_RW="N"), and, when the webform's PROFILE lists profiles (";"-separated, "*" for all),
     * to a user whose profile is not one of them. A user without a profile is not restricted.
     */
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm)
    {
        // A read-only form or detail refuses writing whatever the user's profile.
        if ((webForm instanceof Form && !((Form) webForm).isFormRW()) || (webForm instanceof Detail && !((Detail) webForm).isDetailRW()))
            return false;
        String profiles = StringUtilities.getNString(webForm.getProfile());
        // For example, PROFILE "ADMIN;MANAGER" lets profile "MANAGER" write. Entries are not
        // trimmed, so "ADMIN; MANAGER" would not match "MANAGER".
        return profile == null || profiles.equals("") || profiles.equals("*") || Arrays.asList(profiles.split(";")).contains(profile);
    }

    /**
     * The overloads carrying an id, row, row index or field are hooks for subclasses. Here they
     * all fall back to the webform rule.
     */
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, String id)
    {
        return hasWebFormAccessRW(request, webForm);
    }

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, TRow rw)
    {
        return hasWebFormAccessRW(request, webForm);
    }

    public boolean hasWebFormAccessRW(WebForm webForm, TRow rw, Connection cn)
    {
        // No request is passed; the webform rule does not use it.
        return hasWebFormAccessRW(null, webForm);
    }

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, TRow rw, int indexCurrentRow)
    {
        return hasWebFormAccessRW(request, webForm);
    }

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, TRow rw, int indexCurrentRow, Field field)
    {
        return hasWebFormAccessRW(request, webForm);
    }

    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, TRow rw, Field field)
    {
        return hasWebFormAccessRW(request, webForm);
    }

    // --- hooks of WebFormDBManager.mergeData (true lets the merge go on) ---

    public boolean postActionMergeDataUpdateRow(Connection conn, IGeneralDataList list, TRow tRow, int rc) throws Exception
    {
        return true;
    }

    public boolean postActionMergeDataInsertRow(Connection conn, IGeneralDataList list, TRow tRow, int rc) throws Exception
    {
        return true;
    }

    public boolean postActionMergeDataDeleteRow(Connection conn, IGeneralDataList list, TRow tRow, int rc) throws Exception
    {
        return true;
    }

    public boolean postActionMergeData(Connection conn, IGeneralDataList list, int nbRecordInserted, int nbRecordUpdated, int nbRecordDeleted) throws Exception
    {
        return true;
    }

    // --- identity ---

    public boolean isConnected()
    {
        // Always true here; a subclass decides otherwise.
        return true;
    }

    public String getUserCacheWebFormPK()
    {
        return ID_User;
    }

    /** No criteria: every definition applies to this user. */
    public LabelValueBean[] getCriteria()
    {
        return null;
    }

    public String getID_User()
    {
        return ID_User;
    }

    public Hashtable getHsCustomParams()
    {
        return hsCustomParams;
    }

    public String getLogin()
    {
        return login;
    }

    public String getProfile()
    {
        return profile;
    }

    public void setProfile(String profile)
    {
        this.profile = profile;
    }

    public String getLanguage()
    {
        return language;
    }
}
