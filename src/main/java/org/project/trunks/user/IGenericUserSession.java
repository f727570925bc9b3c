/*
 * Declares what a per-user session offers. This includes a navigation history with push, pop and
 * peek, named like HistoryManager's static operations but without the list argument, and
 * current-page lookups. It also covers identity and profile data, custom parameters, the current
 * language, translations, and access checks on WebForms. The hasWebFormAccess and
 * hasWebFormAccessRW overloads accept increasing context, from the form alone up to a row, a row
 * index and a field. This lets callers check access with whatever they hold.
 * gestNavigationForCurrentWebForm exists in a request-only form and one that also takes the
 * WebForm involved.
 */
package org.project.trunks.user;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.data.Field;
import org.project.trunks.navigation.IPage;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.utilities.LabelValueBean;
import org.project.trunks.webform.TRow;
import org.project.trunks.webform.WebForm;

public interface IGenericUserSession
{

    public void push(NavigationItem navItem);
    public String pop(HttpServletRequest request, HttpServletResponse response) throws Exception;
    public String peek(HttpServletRequest request, HttpServletResponse response) throws Exception;


    public void    gestAccess             (String param) throws Exception;

    public void    resetHistory(HttpServletRequest request);

    public String  getUserCacheWebFormPK  ();

    public LabelValueBean[] getCriteria();

    public String  getHistoryTopPage    ();
    public boolean isConnected         ();
    public List    getHistory          ();
    public String  getID_User          ();
    public Hashtable getHsCustomParams ();
    public String  getLogin            ();
    public String  getProfile          ();
    public String  getTranslation      (String code);

    public boolean hasAccess();

    public boolean hasWebFormAccess(HttpServletRequest request, WebForm webForm);
    // un utilisateur a un accès
    public boolean hasWebFormAccess(HttpServletRequest request, WebForm webForm, TRow rw, int indexCurrentRow);
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm);
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, String id);
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, TRow rw);
    /**
     * The only access check that takes no request; it works from a row and a JDBC Connection
     * instead.
     */
    public boolean hasWebFormAccessRW(WebForm webForm, TRow rw, Connection cn);
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, TRow rw, int indexCurrentRow);
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, TRow rw, int indexCurrentRow, Field field);
    public boolean hasWebFormAccessRW(HttpServletRequest request, WebForm webForm, TRow rw, Field field);

    public WebForm getCurrentWebForm(HttpServletRequest request);
    public IPage   getCurrentPage(HttpServletRequest request);

    public String  getLanguage         ();
    /**
     * Unlike the one-argument getTranslation, this one takes the language explicitly.
     */
    public String  getTranslation      (String code, String langue);

    /**
     *  Ce methode va gerer la pile d'historique pour correspondre a l'endroit d'ou a eu lieu l'action.
     */
    public void gestNavigationForCurrentWebForm(HttpServletRequest request, HttpServletResponse response) throws Exception;
    /**
     *  Ce methode va gerer la pile d'historique pour correspondre a l'endroit d'ou a eu lieu l'action.
     */
    public void gestNavigationForCurrentWebForm(WebForm webForm, HttpServletRequest request, HttpServletResponse response) throws Exception;

    public void initWhenMenu(HttpServletRequest request);
}
