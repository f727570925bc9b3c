/*
 * UserSession keeps one app-wide session holding search criteria, contact details, the selected
 * item, listing data, a photo list and the class of the calling activity. getInstance creates the
 * shared instance on first use and registers it with MobileUserSessionManager. resetInstance
 * clears the login fields and registers the instance again, while keeping its language and caller
 * class. addCustomParams copies the user id, the language and every search criterion into a
 * SimpleRow as placeholder fields.
 */
package com.telmemex.sunsethillsinvest.user;

import com.telmemex.sunsethillsinvest.manager.ProjectActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.mobile.SimpleField;
import org.project.trunks.mobile.SimpleRow;
import org.project.trunks.mobile.activity.data.ListItemsProperties;
import org.project.trunks.mobile.logger.TLogger;
import org.project.trunks.mobile.user.MobileUserSession;
import org.project.trunks.mobile.user.MobileUserSessionManager;

public class UserSession extends MobileUserSession {

    static TLogger logger = new TLogger(UserSession.class);
    /**
     * Shared instance, built by the first getInstance or resetInstance call and reused afterwards.
     */
    private static UserSession _instance;
    /**
     * Search criteria; the constructor sets each to "", and addCustomParams sends each one under
     * its own placeholder key.
     */
    protected String SEARCH_CATEG;
    protected String SEARCH_CATEG2;
    protected String SEARCH_CITY;
    protected String SEARCH_PLACE;
    protected String MAX_ID;
    protected String SEARCH_BUDGET;
    protected String SEARCH_NB_BEDROOMS;

    /**
     * Contact fields are never set in the constructor, so they stay null until their setters run,
     * and addCustomParams does not send them.
     */
    protected String TEL;
    protected String EMAIL;
    protected String ADDRESS;
    protected String CP;
    protected String CITY;
    protected boolean synchroInProgress;
    /**
     * Kept across resetInstance, which saves it and writes it back.
     */
    protected Class callerActivityClass = null;
    protected ProjectActivityManager currentProjectActivityManager = null;
    protected String ID_ITEM = null;
    ArrayList<HashMap<String,String>> listItems = null;
    protected HashMap<String, String>  hmItem = null;
    protected ArrayList<String> photoGallery = null;
    public UserSession() {
        super();
        // The language comes from the default locale, upper-cased, so "fr" becomes "FR". If
        // reading it throws anything, "FR" is used instead.
        try {
            codlan = Locale.getDefault().getLanguage().toUpperCase();
        } catch (Throwable e) {
            codlan = "FR";
        }
        SEARCH_CATEG = "";
        SEARCH_CATEG2 = "";
        SEARCH_CITY = "";
        SEARCH_PLACE = "";
        MAX_ID = "";
        SEARCH_BUDGET = "";
        SEARCH_NB_BEDROOMS = "";
    }
    /**
     * Builds and registers the instance only on the first call; every later call returns the same
     * object.
     */
    public static UserSession getInstance() {
        if(_instance == null) {
            _instance = new UserSession();
            MobileUserSessionManager.createUserSession(_instance);
        }
        return _instance;
    }

    /**
     * Method in charge to init the session :
     */
    @Override
    public void resetInstance()
    {
        // Works on the shared _instance, which is not necessarily this.
        logger.w( "<<<<< UserSession.resetInstance...  Locale.getDefault() = "+Locale.getDefault());
        String codlan = null;
        Class callClass = null;
        // Language and caller class are saved before the reset. When no instance existed yet, both
        // stay null and a new instance is built with its constructor defaults.
        if (_instance != null) {
            codlan = _instance.getCodlan();
            callClass = _instance.getCallerActivityClass();
        } else
            _instance = new UserSession();
        // Clears the identity and credential fields and marks the session as disconnected and
        // inactive; the search criteria are left as they were.
        _instance.setLastname("");
        _instance.setFirstname("");
        _instance.setId_user("");
        _instance.setLogin("");
        _instance.setPwd("");
        _instance.setConnected(false);
        _instance.setSessionActive(false);
        MobileUserSessionManager.createUserSession(_instance);
        logger.w( "<<<<< ------------------------------------------------------------------------");
        logger.w( "<<<<< UserSession.resetInstance... => this = "+this+" / previous codlan = "+codlan);
        logger.w( "<<<<< ------------------------------------------------------------------------");
        // Force code LAN
        if (codlan != null) {
            _instance.setCodlan(codlan);
        }
        // Restores the saved class; for a freshly built instance this sets it to null.
        _instance.setCallerActivityClass(callClass);
    }
    public String getWebappURL()
    {
        // Reads the base address from the application properties on every call rather than storing
        // it.
        return ApplicationProperties.getProperty("WEB_APP_URL");
    }
    public String getWebappURLServices()
    {
        // Appends "services/" without adding a separator, so a base ending in "/" gives
        // "base/services/" and a base without one gives "baseservices/".
        return getWebappURL()+"services/";
    }

    /**
     * Appends nine fields whose keys are wrapped in "#" marks, each taking the current field
     * value. Because the search fields start as "", their placeholders get "" until a setter
     * changes them.
     */
    @Override
    public void addCustomParams(SimpleRow params)
    {
        // Add custom parameters :
        params.getListFields().add(new SimpleField("#ID_USER#", id_user));
        params.getListFields().add(new SimpleField("#LANGUAGE#", codlan));
        params.getListFields().add(new SimpleField("#CITY#", SEARCH_CITY));
        params.getListFields().add(new SimpleField("#PLACE#", SEARCH_PLACE));
        params.getListFields().add(new SimpleField("#CATEG#", SEARCH_CATEG));
        params.getListFields().add(new SimpleField("#CATEG2#", SEARCH_CATEG2));
        params.getListFields().add(new SimpleField("#BUDGET#", SEARCH_BUDGET));
        params.getListFields().add(new SimpleField("#MAX_ID#", MAX_ID));
        params.getListFields().add(new SimpleField("#NB_BEDROOMS#", SEARCH_NB_BEDROOMS));
    }
    /**
     * Empty override, so this session applies no extra data access to list items.
     */
    @Override
    public void gestListItemsDataAccess(ListItemsProperties listItemsProperties, ArrayList<HashMap<String, String>> listItems){}

    /**
     * Holds whatever manager was last passed to the setter; null until then.
     */
    public ProjectActivityManager getCurrentProjectActivityManager()
    {
        return currentProjectActivityManager;
    }
    public void setCurrentProjectActivityManager(ProjectActivityManager currentProjectActivityManager) {
        this.currentProjectActivityManager = currentProjectActivityManager;
    }


    public String getEMAIL() {
        return EMAIL;
    }
    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }
    public Class getCallerActivityClass() {
        return callerActivityClass;
    }
    public void setCallerActivityClass(Class callerActivityClass) {
        this.callerActivityClass = callerActivityClass;
    }
    public ArrayList<String> getPhotoGallery() {
        return photoGallery;
    }
    public void setPhotoGallery(ArrayList<String> photoGallery) {
        this.photoGallery = photoGallery;
    }
    public String getID_ITEM() {
        return ID_ITEM;
    }
    public void setID_ITEM(String ID_ITEM) {
        this.ID_ITEM = ID_ITEM;
    }
    public HashMap<String, String> getHmItem() {
        return hmItem;
    }
    public void setHmItem(HashMap<String, String> hmItem) {
        this.hmItem = hmItem;
    }
    public ArrayList<HashMap<String, String>> getListItems() {
        return listItems;
    }
    public void setListItems(ArrayList<HashMap<String, String>> listItems) {
        this.listItems = listItems;
    }
    public String getSEARCH_CATEG() {
        return SEARCH_CATEG;
    }
    public void setSEARCH_CATEG(String SEARCH_CATEG) {
        this.SEARCH_CATEG = SEARCH_CATEG;
    }
    public String getSEARCH_CITY() {
        return SEARCH_CITY;
    }
    public void setSEARCH_CITY(String SEARCH_CITY) {
        this.SEARCH_CITY = SEARCH_CITY;
    }
    public String getSEARCH_CATEG2() {
        return SEARCH_CATEG2;
    }
    public void setSEARCH_CATEG2(String SEARCH_CATEG2) {
        this.SEARCH_CATEG2 = SEARCH_CATEG2;
    }
    public String getTEL() {
        return TEL;
    }

    public void setTEL(String TEL) {
        this.TEL = TEL;
    }

    public String getADDRESS() {
        return ADDRESS;
    }

    public void setADDRESS(String ADDRESS) {
        this.ADDRESS = ADDRESS;
    }

    public String getCP() {
        return CP;
    }

    public void setCP(String CP) {
        this.CP = CP;
    }

    public String getCITY() {
        return CITY;
    }

    public void setCITY(String CITY) {
        this.CITY = CITY;
    }
    public String getMAX_ID() {
        return MAX_ID;
    }
    public String getSEARCH_PLACE() {
        return SEARCH_PLACE;
    }
    public void setSEARCH_PLACE(String SEARCH_PLACE) {
        this.SEARCH_PLACE = SEARCH_PLACE;
    }
    public String getSEARCH_NB_BEDROOMS() {
        return SEARCH_NB_BEDROOMS;
    }
    public void setSEARCH_NB_BEDROOMS(String SEARCH_NB_BEDROOMS) {
        this.SEARCH_NB_BEDROOMS = SEARCH_NB_BEDROOMS;
    }
    /**
     * Whatever is stored here is sent as the #MAX_ID# parameter by addCustomParams.
     */
    public void setMAX_ID(String MAX_ID) {
        this.MAX_ID = MAX_ID;
    }
    public String getSEARCH_BUDGET() {
        return SEARCH_BUDGET;
    }
    public void setSEARCH_BUDGET(String SEARCH_BUDGET) {
        this.SEARCH_BUDGET = SEARCH_BUDGET;
    }
}
