/*
 * Keeps a per-user navigation history as a stack held in a caller-supplied List, whose last
 * element is the current page, and keeps session attributes in step with it. push appends a
 * NavigationItem and records its stack position on its page, peek renders the top item, and pop
 * removes the top, renders the new top, then clears the popped page's session entries and
 * publishes the new top as CURRENT_ID_WEBFORM and CURRENT_WEBFORM. Session keys come from
 * getWebFormCodeNavigationItem, which the lookup, cleanup and publishing methods all share.
 * gestNavigationForCurrentWebForm pops back to a position given in the request so the stack
 * matches the page an action came from.
 */
package org.project.trunks.user;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.navigation.IPage;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.Form;
import org.project.trunks.webform.IWebForm;
import org.project.trunks.webform.MasterList;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.StandardList;
import org.project.trunks.webform.WebForm;

public class HistoryManager
{
    private static Log log = LogFactory.getLog(HistoryManager.class);

    /**
     * Appends item as the new top unless it equals the current top, as judged by
     * NavigationItem.equals, so reloading the same page does not stack duplicates. An empty
     * history always accepts the item.
     */
    public static void push(List _history, NavigationItem item)
    {
        HistoryManager.log.debug("<<<<<<< push history : "+_history.toString());
        HistoryManager.log.debug("<<<<<<< push history : "+_history.size());
        if (_history.size()>0)
        {
            if (!item.equals((NavigationItem)_history.get(_history.size()-1)))
            {
                _history.add(item);
                HistoryManager.log.debug("<<<<<<< push >>>>> OK - item : ["+item+"]");
            }
            else
            {
                HistoryManager.log.debug("<<<<<<< push >>>>> NOK - identique au precedent");
            }
        }
        else
        {
            _history.add(item);
            HistoryManager.log.debug("<<<<<<< push >>>>> OK - first item : ["+item+"]");
        }

        // Runs on both branches: size-1 is the index of the top, which is either the item just
        // added or the equal item it matched. For example, pushing onto a stack of 3 whose top is
        // equal leaves 3 items and records position 2.
        if (item.getIPage()!=null) item.getIPage().setCurrentHistoryPos(_history.size()-1);
    }


    /**
     * Renders the top page with no popup skip and no source item, so the page is always processed.
     */
    public static String peek (List _history, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        return peek(_history, false, request, response, null);
    }


    /**
     * Renders the top item without removing it. The history must not be empty, since get(size-1)
     * throws IndexOutOfBoundsException on an empty list. popItemFirstInPopup and fromItem are
     * passed on unchanged to getNavigation.
     */
    public static String peek (List _history, boolean popItemFirstInPopup, HttpServletRequest request, HttpServletResponse response, NavigationItem fromItem) throws Exception
    {
        NavigationItem item = (NavigationItem)_history.get(_history.size()-1);

        HistoryManager.log.debug("<<<<<<< peek history : "+item+"");
        return getNavigation(item, popItemFirstInPopup, request, response, fromItem);
    }

    /**
     * Steps back one page and returns the JSP path to dispatch to. An item is removed only when
     * more than one is held, so the bottom page stays; with one item the method just re-renders
     * it. A WebForm on top can refuse through prePop, in which case NO_PAGE_TO_DISPATCH is
     * returned and the stack is unchanged. If rendering the new top throws, the removed item is
     * added back so the stack is as before, and the error is rethrown wrapped in an Exception.
     */
    public static String pop(List _history, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        boolean errorOccured = false;
        String  page         = "NO_PAGE_TO_DISPATCH";
        NavigationItem item             = null;
        try
        {
            HistoryManager.log.debug("<<<<<<< pop history : "+_history+"");
            boolean popItemFirstInPopup = false;
            if (_history.size()>1)
            {
                NavigationItem currentItem = (NavigationItem)_history.get(_history.size()-1);

                if (currentItem.getIPage() instanceof WebForm && !((WebForm)currentItem.getIPage()).prePop(request, response)) return page;


                // The top is removed only after prePop has agreed, so a refusal never needs to be
                // undone.
                item = (NavigationItem)_history.remove(_history.size()-1);
                HistoryManager.log.debug("<<<<<<< pop - item : "+item+"");


                if (item.getIPage() instanceof WebForm)
                {
                    // on verifie si l'item est une popup
                    ((WebForm)item.getIPage()).isInPopup();
                    // on verifie si l'item est la premiere popup
                    popItemFirstInPopup = ((WebForm)item.getIPage()).isFirstInPopup();

                    HistoryManager.log.debug("<<<<<<< pop - item.isFirstInPopup : "+popItemFirstInPopup+"");

                }
            }


            // The popped item is passed as fromItem so the page underneath can see where the user
            // came back from.
            page = peek(_history, popItemFirstInPopup, request, response, item);
        }
        catch (Throwable e)
        {
            errorOccured = true;
            if (item!=null) _history.add(item);
            throw new Exception(e);
        }
        finally
        {
            // Runs only after a removal that rendered without error. It first removes the popped
            // page's session objects, then stores the new top's WebForm under its key and
            // refreshes CURRENT_ID_WEBFORM and CURRENT_WEBFORM, so later requests see the page
            // below.
            if (item!=null && !errorOccured)
            {
                HistoryManager.log.debug("<<<<<<< pop - finally ");
                removeNavigationItem(request, item);
                // on recharge la page d'avant
                NavigationItem currentItem = (NavigationItem)_history.get(_history.size()-1);

                treatNavigationItemAfterBack(_history, currentItem, request, item);
                HistoryManager.log.debug("<<<<<<< pop - CURRENT_ID_WEBFORM = '"+currentItem.getIdType()+"'");
            }
        }
        return page;
    }

    /**
     * Publishes currentItem as the session's current page; a null currentItem leaves the session
     * untouched. With an id type, a WebForm page is stored under its derived key, and
     * CURRENT_WEBFORM is read back through getCurrentWebForm. That method uses the top of
     * _history, which is the same item in both callers here. Without an id type, both attributes
     * are cleared.
     */
    public static void treatNavigationItemAfterBack(List _history, NavigationItem currentItem, HttpServletRequest request, NavigationItem fromItem)
    {
        if (currentItem!=null)
        {
            if (currentItem.getIdType()!=null)
            {
                if (currentItem.getIPage() instanceof WebForm)
                {
                    String currentWebFormCodeNavigationItem = getWebFormCodeNavigationItem(request, currentItem);
                    HistoryManager.log.debug("<<<<<<< pop - currentWebFormCodeNavigationItem : "+currentWebFormCodeNavigationItem+"");
                    request.getSession().setAttribute(currentWebFormCodeNavigationItem, (WebForm)currentItem.getIPage());
                }

                if (currentItem.getNavCode().equals(NavigationItem.NC_MASTER))
                {
                    // For a master item the id published is the detail id of its page, which must
                    // be a MasterList or the cast throws ClassCastException. Every other item
                    // publishes its own id type.
                    request.getSession().setAttribute("CURRENT_ID_WEBFORM", ((MasterList)currentItem.getIPage()).getId_detail());
                }
                else
                {
                    request.getSession().setAttribute("CURRENT_ID_WEBFORM", currentItem.getIdType());
                }


                request.getSession().setAttribute("CURRENT_WEBFORM", getCurrentWebForm(_history, request));
            }
            else
            {
                request.getSession().setAttribute("CURRENT_ID_WEBFORM", "");
                request.getSession().setAttribute("CURRENT_WEBFORM", null);
            }
        }
    }

    /**
     * Same as the full overload with popItemFirstInPopup false, so the page is always processed.
     */
    protected static String getNavigation (NavigationItem item, HttpServletRequest request, HttpServletResponse response, NavigationItem fromItem) throws Exception
    {
        return getNavigation(item, false, request, response, fromItem);
    }

    /**
     *  Recuper une IPage en fonction de l'item stocke.
     */
    protected static String getNavigation (NavigationItem item, boolean popItemFirstInPopup, HttpServletRequest request, HttpServletResponse response, NavigationItem fromItem) throws Exception
    {
        // Any failure, from process or postTreatment alike, is rethrown as a GeneralException
        // under the key HistoryManager.processNavigation carrying the original message.
        try
        {
            IPage iPage = item.getIPage();

            // When not skipped, the page is processed afresh with fromItem readable as the request
            // attribute NAVIGATION.FROM_ITEM. postTreatment runs in both cases before the page's
            // JSP path is returned.
            if (!popItemFirstInPopup)
            {
                HistoryManager.log.debug("<<<<<<< getNavigation => iPage.process");
                request.setAttribute("NAVIGATION.FROM_ITEM", fromItem);
                iPage.process(request, response);
            }

            iPage.postTreatment(false, request, response);

            return iPage.getJspPage();
        }
        catch(Exception e)
        {
            throw new GeneralException("HistoryManager.processNavigation", e.getMessage());
        }
    }


    /**
     * Reads CURRENT_HISTORY_POS from the request. When the value obtained through getNString is
     * the empty string, -1 is used, which makes the positional overload leave the stack alone. A
     * non-numeric value makes Integer.parseInt throw NumberFormatException.
     */
    public static void gestNavigationForCurrentWebForm(List _history, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        RequestManager rm = new RequestManager(request);

        int posCURRENT_HISTORY = -1;
        String CURRENT_HISTORY_POS             = StringUtilities.getNString(rm.getParameter("CURRENT_HISTORY_POS"));
        if (!CURRENT_HISTORY_POS.equals(""))
        {
            posCURRENT_HISTORY = Integer.parseInt(CURRENT_HISTORY_POS);
        }

        gestNavigationForCurrentWebForm(posCURRENT_HISTORY, _history, request, response);
    }
    /**
     * Delegates to the overload that reads the position from the request.
     */
    public static void gestNavigationForCurrentWebForm(WebForm webForm, List _history, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        gestNavigationForCurrentWebForm(_history, request, response);
    }

    /**
     *  Ce methode va gerer la pile d'historique pour correspondre a l'endroit d'ou a eu lieu l'action.
     */
    public static void gestNavigationForCurrentWebForm(int posCURRENT_HISTORY, List _history, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm >>>>>");

        // on verifie si on est bien dans la bonne pile

        RequestManager rm = new RequestManager(request);

        String CURRENT_ID_WEBFORM              = StringUtilities.getNString(rm.getParameter("CURRENT_ID_WEBFORM"));
        String CURRENT_WEBFORM_TO_STRING       = StringUtilities.getNString(rm.getParameter("CURRENT_WEBFORM_TO_STRING"));

        HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm => history : '"+_history.toString()+"'");
        HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm - CURRENT_HISTORY_POS  = '"+posCURRENT_HISTORY+"'");
        HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm - CURRENT_ID_WEBFORM        = '"+CURRENT_ID_WEBFORM+"'");
        HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm - CURRENT_WEBFORM_TO_STRING = '"+CURRENT_WEBFORM_TO_STRING+"'");




        // si l'on vient d'une page
        if (posCURRENT_HISTORY!=-1)
        {
            boolean bPop = false;

            // The original top is captured before any pop so it can be passed as fromItem when the
            // new top is published.
            NavigationItem itemToPop = (NavigationItem)_history.get(_history.size()-1);

            // Pops until the top index size-1 is no greater than the given position, never going
            // below one item. For example, with 5 items and position 2, it pops twice and leaves
            // indexes 0 to 2. A pop that does not shrink the stack, as when prePop refuses, ends
            // the loop.
            while( _history.size()>1 && posCURRENT_HISTORY<(_history.size()-1))
            {
                int sizeBefore = _history.size();
                String page = pop(_history, request, response);
                if (_history.size()>=sizeBefore) break;
                bPop = true;
                HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm - pop '"+page+"'");
            }
            // Only after at least one pop succeeded is the new top published again, this time with
            // the original top as the source item.
            if (bPop)
            {
                // on recharge la page d'avant
                NavigationItem currentItem = (NavigationItem)_history.get(_history.size()-1);
                treatNavigationItemAfterBack(_history, currentItem, request, itemToPop);
            }
        }

        HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm => history : '"+_history.toString()+"'");
        HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm => CURRENT_ID_WEBFORM = '"+request.getSession().getAttribute("CURRENT_ID_WEBFORM")+"'");
        HistoryManager.log.debug("<<<<<<< gestNavigationForCurrentWebForm => CURRENT_WEBFORM    = '"+request.getSession().getAttribute("CURRENT_WEBFORM")+"'");

    }

    /**
     * Returns the session object stored under the top item's derived key, but only if it is a
     * WebForm. An empty history, or a key with nothing stored under it, gives null.
     */
    public static WebForm getCurrentWebForm(List _history, HttpServletRequest request)
    {
        Object o = null;
        if (_history.size()>0)
        {
            NavigationItem currentItem = (NavigationItem)_history.get(_history.size()-1);
            String webFormCodeNavigationItem = getWebFormCodeNavigationItem(request, currentItem);


            o = request.getSession().getAttribute(webFormCodeNavigationItem);
        }
        return o!=null && o instanceof WebForm ? (WebForm)o : null;
    }

    /**
     * Takes the page straight from the top item without any session lookup, so it can differ from
     * getCurrentWebForm. Returns null when the history is empty.
     */
    public static IPage getCurrentPage(List _history, HttpServletRequest request)
    {
        IPage iPage;

        if (_history.size()>0)
        {
            NavigationItem currentItem = (NavigationItem)_history.get(_history.size()-1);
            iPage = currentItem.getIPage();
        }
        else
        {
            iPage = null;
        }

        return iPage;
    }

    /**
     * Clears the session entries belonging to item. When its stored object is a CompleteForm, the
     * LIST_ or FORM_ entry of each contained StandardList or Form is also removed. When it is a
     * Form, the LIST_ entry of each detail id is removed.
     */
    public static void removeNavigationItem(HttpServletRequest request, NavigationItem item)
    {
        String webFormCodeNavigationItem = getWebFormCodeNavigationItem(request, item);
        if (request.getSession().getAttribute(webFormCodeNavigationItem)!=null)
        {
            String navID = "";
            // split takes the separator as a regular expression. Only the second segment is kept,
            // and it is re-attached to each child key. For example, a detail id D under a key
            // ending in separator+X is cleared as LIST_D followed by separator+X.
            String[] parts = webFormCodeNavigationItem.split(WebForm.ID_SUFFIX_SEPARATOR);
            String suffix = "";
            if (parts.length>1)
            {
                suffix = WebForm.ID_SUFFIX_SEPARATOR+parts[1];
            }
            if (request.getSession().getAttribute(webFormCodeNavigationItem) instanceof CompleteForm)
            {
                CompleteForm cForm = (CompleteForm)request.getSession().getAttribute(webFormCodeNavigationItem);
                for(int iW=0; iW<cForm.getVWebForm().size(); iW++)
                {
                    IWebForm webForm = (IWebForm)cForm.getVWebForm().get(iW);

                    if (webForm instanceof StandardList)
                    {
                        navID = "LIST_" + webForm.getID()+suffix;
                        request.getSession().removeAttribute(navID);
                        HistoryManager.log.debug("<<<<<<< removeNavigationItem - '"+navID+"' removed");
                    }
                    else if (webForm instanceof Form)
                    {
                        navID = "FORM_"+webForm.getID()+suffix;
                        request.getSession().removeAttribute(navID);
                        HistoryManager.log.debug("<<<<<<< removeNavigationItem - '"+navID+"' removed");
                    }
                }
            }
            if (request.getSession().getAttribute(webFormCodeNavigationItem) instanceof Form)
            {
                Form form = (Form)request.getSession().getAttribute(webFormCodeNavigationItem);
                for(int k=0; k<form.getVDetailsID().size(); k++)
                {
                    navID = "LIST_"+(String)form.getVDetailsID().get(k)+suffix;
                    if (request.getSession().getAttribute(navID)!=null)
                    {
                        request.getSession().removeAttribute(navID);
                        HistoryManager.log.debug("<<<<<<< removeNavigationItem - '"+navID+"' removed");
                    }
                }
            }
        }
        // The item's own key is removed whether or not anything was stored under it.
        request.getSession().removeAttribute(webFormCodeNavigationItem);
        HistoryManager.log.debug("<<<<<<< removeNavigationItem - '"+webFormCodeNavigationItem+"' removed");
    }

    /**
     * Builds the session key by mapping the navigation code to a prefix and appending the id type,
     * so a list item with id type 4 gives LIST_4. A null item or an unrecognised code gives the
     * empty string. getNavCode must not return null, since equals is called on its result.
     */
    public static String getWebFormCodeNavigationItem(HttpServletRequest request, NavigationItem item)
    {
        if (item!=null)
        {
            if (item.getNavCode().equals(NavigationItem.NC_MASTER))
            {
                return "MASTER_"+item.getIdType();
            }
            else if (item.getNavCode().equals(NavigationItem.NC_CFORM))
            {
                return "CFORM_"+item.getIdType();
            }
            else if (item.getNavCode().equals(NavigationItem.NC_LIST))
            {
                return "LIST_"+item.getIdType();
            }
            else if (item.getNavCode().equals(NavigationItem.NC_FORM))
            {
                return "FORM_"+item.getIdType();
            }
            else if (item.getNavCode().equals(NavigationItem.NC_LINK_DETAIL))
            {
                return "DETAIL_"+item.getIdType();
            }
            else if (item.getNavCode().equals(NavigationItem.NC_SUB_PAGE))
            {
                return "SUB_PAGE_"+item.getIdType();
            }
        }
        return "";
    }

    public static void resetHistory(List _history, HttpServletRequest request)
    {
        HistoryManager.log.debug("<<<<<<< reset history : "+_history+"");
        // Empties the stack from the top down, clearing each item's session entries as it goes.
        while(_history.size() > 0)
        {
            NavigationItem item = (NavigationItem)_history.remove(_history.size()-1);
            removeNavigationItem(request, item);
        }
        // Asks the JVM to run pending finalizers once the items and their session objects have
        // been released.
        Runtime.getRuntime().runFinalization();
    }
}
