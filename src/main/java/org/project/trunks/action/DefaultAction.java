package org.project.trunks.action;

import java.io.CharArrayWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.exceptions.ActionException;
import org.project.trunks.exceptions.GeneralException;
import org.project.trunks.exceptions.NoBackException;
import org.project.trunks.navigation.NavigationItem;
import org.project.trunks.user.IGenericUserSession;
import org.project.trunks.user.SessionManager;
import org.project.trunks.utilities.DateUtil;
import org.project.trunks.utilities.Log;
import org.project.trunks.utilities.StringUtilities;
import org.project.trunks.webform.CompleteForm;
import org.project.trunks.webform.IWebForm;
import org.project.trunks.webform.MasterList;
import org.project.trunks.webform.RequestManager;
import org.project.trunks.webform.WebForm;
import org.project.trunks.webform.WebFormManager;

/**
 * Description des parametres d'entr√©e (request) pour les actions.
 */
public class DefaultAction extends HttpServlet implements IDefaultAction
{
    /**
     * Constante writed in request to indicate that a page do not have to be displayed.
     */
    public static final String _NONE = "NO_PAGE_TO_DISPATCH";

    /** logging. */
    protected static Log log = new Log();

    /**
     * Init.
     * 
     * @param config
     *            parameters.
     * @exception ServletException
     *                error.
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);
    }

    /**
     * Returns <b>true</b> if a session timeout occured :<br>
     * - session is undefined in request<br>
     * - session is newly created<br>
     * - session is empty<br>.
     * 
     * @param req
     *            HttpServletRequest
     * @return boolean
     */
    public static boolean isSessionTimeout(HttpServletRequest req)
    {
        // The order of the checks matters because req is tested first. getSession() creates a
        // session when none exists, so a visitor without a session is caught by isNew(). A session
        // with no user session registered also counts as a timeout.
        return (req == null || req.getSession() == null || req.getSession().isNew() || SessionManager.getInstance()
                .getSession(req) == null);
    }

    /**
     * Method called to initialize pile of user actions.
     * 
     * @param req
     * @param resp
     * @throws Exception
     */
    public void specialTreatmentForHistory(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        // Manager to handle request (parameters)
        RequestManager rm = new RequestManager(req);

        // Get session object in session if it exists
        IGenericUserSession userSession = SessionManager.getInstance().getSession(req);

        // RESET_HISTORY is handled before POP_HISTORY. When both are set, the pop acts on the
        // history that was just cleared.
        if (StringUtilities.stringToBoolean(rm.getParameter("RESET_HISTORY")))
        {
            log.debug("<<<<<<<< DefaultAction.specialTreatmentForHistory - clear user history");
            userSession.resetHistory(req);
        }

        if (StringUtilities.stringToBoolean(rm.getParameter("POP_HISTORY")))
        {
            log.debug("<<<<<<<< DefaultAction.specialTreatmentForHistory - pop one user history");
            userSession.pop(req, resp);
        }
    }

    /**
     * This method manage NavigationItem's stack.<br>
     * By default, the model lets user to back one page before current one.<br>
     * Overload this method to customise behaviour.
     * 
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @throws Exception
     *             error
     */
    public void preProcess(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        // Get session object in session if it exists
        IGenericUserSession userSession = SessionManager.getInstance().getSession(req);

        userSession.gestNavigationForCurrentWebForm(req, resp);
    }

    /**
     * This method manage NavigationItem's stack.<br>
     * By default, the model lets user to back one page before current one.<br>
     * Overload this method to customise behaviour.<br>
     * Use the WebForm parameter to provide Navigation parameters (BOTTOM_BACK, TOP_BACK, ...)<br>
     * ex:<br>
     * <code>
     * public void preProcess(WebForm webform, HttpServletRequest req, HttpServletResponse resp) throws Exception
     * {
     *   webform.setBottomBlock(false);
     *   super.preProcess(webform, req, resp);
     * }
     * </code>
     * 
     * @param webForm
     *            current webform
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @throws Exception
     *             error
     */
    public void preProcess(WebForm webForm, HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        // Get session object in session if it exists
        IGenericUserSession userSession = SessionManager.getInstance().getSession(req);

        userSession.gestNavigationForCurrentWebForm(webForm, req, resp);
    }

    /**
     * Dispatche une page.
     * 
     * @param sPage
     *            Page a dispatcher.
     * @param req
     *            Objet requete.
     * @param resp
     *            Objet reponse.
     */
    public static void dispatchPage(String sPage, HttpServletRequest req, HttpServletResponse resp)
    {
        dispatchPage(sPage, req, resp, "");
    }

    /**
     * dispatch page.
     * 
     * @param sPage
     *            pageName to dispatch
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @param suppParams
     *            special jsp parameters
     */
    public static void dispatchPage(String sPage, HttpServletRequest req, HttpServletResponse resp, String suppParams)
    {
        try
        {
            // A page whose path climbs above the JSP context is refused. The exception is caught
            // below, so the caller gets a message page and never an exception.
            if (!isPathInsideJspContext(sPage))
            {
                throw new IllegalArgumentException("Invalid page '" + sPage + "'");
            }
            // TIMESTAMP is joined with "?" or "&" depending on whether sPage already has a query.
            // suppParams are appended after it with no separator added, so they must start with
            // "&".
            String params = addFormattedParam("TIMESTAMP", (new DateUtil()).getUniqueTime(), sPage);
            log.debug(">>>>>>>>> DefaultActiondispatchPage : '" + sPage + params + suppParams + "'");
            RequestDispatcher dispatcher = req.getRequestDispatcher(WebFormManager.getWebformJspContext() + "/"
                    + sPage + params + StringUtilities.getNString(suppParams));

            // Dispatch request to page
            dispatcher.forward(req, resp);
        }
        catch (Exception e)
        {
            log.logStackTrace(e);
            // Any failure, whether an invalid path or a failed forward, shows a message page
            // naming the page and is not rethrown.
            displayMessagePage(req, resp, "Error dispatching '" + sPage + "'", e.getMessage(), false);
        }
    }

    /**
     * Returns true if the path part of the page does not climb above the jsp context.
     * 
     * @param sPage
     *            page (with optional query string)
     * @return boolean
     */
    private static boolean isPathInsideJspContext(String sPage)
    {
        // The query string is cut off first, so "../" inside parameter values does not count.
        String path = StringUtilities.getNString(sPage);
        int queryIndex = path.indexOf('?');
        if (queryIndex >= 0)
        {
            path = path.substring(0, queryIndex);
        }
        // Depth is counted per path segment, and ".." dropping it below zero fails. For example,
        // "a/../b.jsp" goes 1, 0, 1 and passes, while "a/../../b.jsp" reaches -1 and fails. Empty
        // and "." segments leave the depth unchanged, so a leading "/" is allowed.
        int depth = 0;
        for (String segment : path.replace('\\', '/').split("/"))
        {
            // Backslashes count as separators. A ";..." suffix is dropped from each segment before
            // comparing.
            int paramIndex = segment.indexOf(';');
            if (paramIndex >= 0)
            {
                segment = segment.substring(0, paramIndex);
            }
            // "%2e" and "%2E" are decoded first, so "%2e%2e" counts as "..".
            segment = segment.replace("%2e", ".").replace("%2E", ".");
            if (segment.equals(".."))
            {
                if (--depth < 0)
                {
                    return false;
                }
            }
            else if (segment.length() > 0 && !segment.equals("."))
            {
                depth++;
            }
        }
        return true;
    }

    /**
     * Dispatch page to timeOut.
     * 
     * @param req
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     */
    public static void dispatchTimeOutPage(HttpServletRequest req, HttpServletResponse resp)
    {
        dispatchPage("isSessionTimeOut.jsp", req, resp);
    }

    /**
     * Dispatches page to display message status.
     * 
     * @param request
     *            HttpServletRequest.
     * @param resp
     *            HttpServletResponse.
     * @param Titre
     *            Title of the block region.
     * @param Msg
     *            Message to display.
     */
    public static void displayMessagePage(HttpServletRequest request, HttpServletResponse resp, String Titre, String Msg)
    {
        displayMessagePage(request, resp, Titre, Msg, false);
    }

    /**
     * Displays the message page described by an ActionException.
     * 
     * @param request
     *            HttpServletRequest
     * @param resp
     *            HttpServletResponse
     * @param ae
     *            ActionException.
     */
    public static void displayMessagePage(HttpServletRequest request, HttpServletResponse resp, ActionException ae)
    {
        // Title, message, back mode, target servlet and action are all taken from the exception.
        displayMessagePage(request, resp, ae.getTitre(), ae.getMessage(), ae.isBackAction(), ae.getServlet(), ae
                .getActionToSubmit());
    }

    /**
     * Dispatches page to display message status.
     * 
     * @param request
     *            HttpServletRequest.
     * @param resp
     *            HttpServletResponse.
     * @param Titre
     *            Title of the block region.
     * @param Msg
     *            Message to display.
     * @param backAction
     *            if true : the OK button executes a back action.
     */
    public static void displayMessagePage(HttpServletRequest request, HttpServletResponse resp, String Titre,
            String Msg, boolean backAction)
    {
        displayMessagePage(request, resp, Titre, Msg, backAction, "", "");
    }

    /**
     * Dispatches page to display message status.
     * 
     * @param request
     *            Objet requete.
     * @param resp
     *            Objet reponse.
     * @param Titre
     *            Title of the block region.
     * @param Msg
     *            Message to display.
     * @param backAction
     *            if true : back action instead of actionToSubmit can be exec.
     * @param servlet
     * @param actionToSubmit
     *            if defined and backAction set to true : exec actionToSubmit (backAction set to false : back action is
     *            exec)
     */
    public static void displayMessagePage(HttpServletRequest request, HttpServletResponse resp, String Titre,
            String Msg, boolean backAction, String servlet, String actionToSubmit)
    {
        try
        {
            // The page is written straight to the output stream, with no JSP. If the response
            // writer was already obtained, this throws, and the failure is only logged below.
            ServletOutputStream out = resp.getOutputStream();
            String applicTitle = StringUtilities.getNString(ApplicationProperties.getProperty("TITLE"),
                    "[Titre de l'application]");
            out.println("<HTML>");
            out.println("<HEAD><TITLE>" + applicTitle + "</TITLE>");
            out.println("<LINK href='" + request.getContextPath()
                    + "/styles/style.css' type='text/css' rel='stylesheet'>");
            out
                    .println("<SCRIPT LANGUAGE='JAVASCRIPT' SRC='" + request.getContextPath() + "/js/utilities.js'></SCRIPT>");
            out.println("<SCRIPT LANGUAGE='JAVASCRIPT' SRC='" + request.getContextPath()
                    + "/js/gestFormular.js'></SCRIPT>");
            out.println("</HEAD>");
            out.println("<BODY>");
            // When servlet is empty, the form posts to the context root followed by "/".
            out.println("<FORM method='POST' action='" + request.getContextPath() + "/" + servlet + "'>");
            out.println("<input type='hidden' name='contextPath' value='" + request.getContextPath() + "'>");
            out.println("<input type='hidden' name='ACTION' value='" + actionToSubmit + "'>");
            out.println("<h2><p align=\"center\">" + StringUtilities.getNString(Titre) + "</p></h2>");
            out.println("<table width='90%'><tr><td>");
            // Only the message is HTML-escaped. A null message is shown as "null".
            out.println("<p align=\"center\"><br/><pre>" + escapeHtml(Msg) + "</pre>" + "<br/></p>");
            out.println("</td></tr></table>");
            out.println("<p align=\"center\">");
            // There are three OK modes. With backAction and an action, the form is submitted with
            // ACTION set. With backAction alone, the back() script is called. Otherwise the
            // browser history is used.
            if (backAction && !StringUtilities.getNString(actionToSubmit).equals(""))
            {
                out.println("<input type='button' class='button' value='OK' onClick='document.forms[0].submit();'>");
            }
            else if (backAction)
            {
                out.println("<input type='button' class='button' value='OK' onClick='back();'>");
            }
            else
            {
                out.println("<input type='button' class='button' value='OK' onClick=\"history.go(-1);\">");
            }

            out.println("</p></FORM></BODY>");
            out.println("</HTML>");
            // Closing the stream ends the response, so nothing can be written or forwarded
            // afterwards.
            out.close();
        }
        catch (Exception e)
        {
            log.error("<<< displayMessagePage : Exception : " + e.getMessage());
        }
    }

    /**
     * Dispatches page to display message status.
     * 
     * @param request
     *            Objet requete.
     * @param resp
     *            Objet reponse.
     * @param Titre
     *            Title of the block region.
     * @param Msg
     *            Message to display.
     */
    public static void displayMessageInNoBackPage(HttpServletRequest request, HttpServletResponse resp, String Titre,
            String Msg)
    {
        // The default does not wrap the message in pre tags.
        displayMessageInNoBackPage(request, resp, Titre, Msg, false);
    }

    /**
     * Dispatches page to display message status.
     * 
     * @param request
     *            Objet requete.
     * @param resp
     *            Objet reponse.
     * @param Titre
     *            Title of the block region.
     * @param Msg
     *            Message to display.
     * @param formattedMessage
     *            if true : message is wrapped in pre tags.
     */
    public static void displayMessageInNoBackPage(HttpServletRequest request, HttpServletResponse resp, String Titre,
            String Msg, boolean formattedMessage)
    {
        try
        {
            ServletOutputStream out = resp.getOutputStream();
            String applicTitle = StringUtilities.getNString(ApplicationProperties.getProperty("TITLE"),
                    "[Titre de l'application]");
            out.println("<HTML>");
            out.println("<HEAD><TITLE>" + applicTitle + "</TITLE>");
            out.println("<LINK href='" + request.getContextPath()
                    + "/styles/style.css' type='text/css' rel='stylesheet'>");
            out
                    .println("<SCRIPT LANGUAGE='JAVASCRIPT' SRC='" + request.getContextPath() + "/js/utilities.js'></SCRIPT>");

            out.println("</HEAD>");
            out.println("<BODY bgcolor='#EFEFEF' text='#336699'>");
            out.println("<h2><p align=\"center\">" + StringUtilities.getNString(Titre) + "</p></h2>");
            out.println("<table align=\"center\"><tr><td>" + (formattedMessage ? "<pre>" : "") + escapeHtml(Msg)
                    + (formattedMessage ? "<pre>" : "") + "</td></tr></table>");

            out.println("<p align=\"center\">");
            // OK closes the window instead of navigating back.
            out.println("<input type='button' class='button' value='OK' onClick='window.close();'>");
            out.println("</p></BODY>");
            out.println("</HTML>");
            out.close();
        }
        catch (Exception e)
        {
            log.error("<<< displayMessagePage : Exception : " + e.getMessage());
        }
    }

    /**
     * Dispatch page on request context for current WebForm.
     * 
     * @param req
     * @param resp
     * @throws Exception
     */
    public static void dispatchCurrentPage(HttpServletRequest req, HttpServletResponse resp) throws Exception
    {
        // Get session object in session if it exists
        IGenericUserSession userSession = SessionManager.getInstance().getSession(req);

        IWebForm currentForm = userSession.getCurrentWebForm(req);

        // With a current form, the JSP page is taken from the top of the history.
        if (currentForm != null)
        {
            // Master form current jsp page is the top of the stack !!!
            dispatchPage(userSession.getHistoryTopPage(), req, resp);
        }
        else
        {
            // Without a current form, the last history entry is used only if it is a
            // NavigationItem. Otherwise an exception is thrown.
            if (userSession.getHistory().size() > 0
                    && userSession.getHistory().get(userSession.getHistory().size() - 1) instanceof NavigationItem)
            {
                NavigationItem navItem = (NavigationItem) userSession.getHistory().get(
                        userSession.getHistory().size() - 1);
                dispatchPage(navItem.getIPage().getJspPage(), req, resp);
            }
            else
            {
                throw new Exception("Cannot dispatchCurrentPage - currentForm is null");
            }
        }
    }

    /**
     * Dispatch page on request context for current WebForm.
     * 
     * @param webForm
     *            current WebForm to dispatch
     * @param defaultPage
     *            defaultPage to dispatch if WebForm top of pile is not returned.
     * @param params
     *            request parameters
     * @param req
     * @param resp
     * @throws Exception
     */
    public static void dispatchCurrentPage(WebForm webForm, String defaultPage, String params, HttpServletRequest req,
            HttpServletResponse resp) throws Exception
    {
        // params are trimmed and then appended to whichever page is chosen below.
        String trimmedParams = StringUtilities.getNString(params).trim();

        // Get session object in session if it exists
        IGenericUserSession userSession = SessionManager.getInstance().getSession(req);

        // A missing ACTION is treated as empty, so it never matches SELECT.
        String lastAction = StringUtilities.getNString(req.getParameter("ACTION"));

        IWebForm currentForm = userSession.getCurrentWebForm(req);

        // Certains WebForm comme CompleteForm, MasterList utilisent la pile pour supporter les actions
        // généralement on passe par le bouton SELECT dans ce cas on reste bien sur le defaultPage
        // dans tous les autre cas, on va changer de page et se mettre sur le haut de la pile.
        // Le dev peut ainsi changer la page jsp juste en changeant le top de la pile.
        if (currentForm != null && (currentForm instanceof CompleteForm || currentForm instanceof MasterList)
                && !lastAction.equals("SELECT"))
        {
            // For CompleteForm and MasterList, unless the action is SELECT, the top of the history
            // replaces defaultPage. If the top page is empty, defaultPage is kept.
            String currentJspPage = userSession.getHistoryTopPage();
            defaultPage = StringUtilities.getNString(currentJspPage, defaultPage);
        }

        defaultPage += trimmedParams;
        String supplParams = "";

        if (webForm != null)
        {
            // The separator is chosen from defaultPage after params are added. For example,
            // "list.jsp?a=1" gets "&ID_WEBFORM_DISPATCHED=" plus the form ID, and dispatchPage
            // then adds "&TIMESTAMP=...".
            supplParams += addFormattedParam("ID_WEBFORM_DISPATCHED", webForm.getID(), defaultPage);
        }
        // Dispatch request to page
        dispatchPage(StringUtilities.getNString(defaultPage) + supplParams, req, resp);
    }

    /**
     * Should be overloaded.
     * 
     * @param req
     * @param resp
     */
    @Override
    public void process(HttpServletRequest req, HttpServletResponse resp) throws GeneralException
    {
        // Subclasses must override this, because the base version always throws.
        throw new GeneralException("DefaultAction.process", "This method must overloaded");
    }

    /**
     * Dispatch page based on request parameter :"ACTION" method which contains lots of actions.<br>
     * Calls the method "process" + ACTION and dispatches the page it returns (defaultPage if null).
     * 
     * @param request
     * @param response
     * @param defaultPage
     *            to dispatch
     */
    public void processACTION(HttpServletRequest request, HttpServletResponse response, String defaultPage)
            throws Throwable
    {
        try
        {
            // ACTION names the handler method. For example, "SAVE" calls the public method
            // processSAVE(HttpServletRequest, HttpServletResponse). If there is no such method,
            // getMethod throws NoSuchMethodException, which is not caught here.
            String action = new RequestManager(request).getParameter("ACTION");

            log.debug("<<<<<<<< DefaultAction.processACTION - ACTION = '" + action + "'");

            // Manage history Stack (pop) with RequestParameters
            specialTreatmentForHistory(request, response);

            Class[] types = { HttpServletRequest.class, HttpServletResponse.class };
            Object[] params = { request, response };
            Method methode = getClass().getMethod("process" + action, types);

            // The handler must return a String or null. Null falls back to defaultPage.
            String sPage = (String) methode.invoke(this, params);
            if (sPage == null)
            {
                sPage = defaultPage;
            }

            // A handler that returns _NONE has already written or forwarded the response itself.
            if (!sPage.equals(DefaultAction._NONE))
            {
                // dispatch to WebForm Form if exists
                dispatchPage(sPage, request, response);
            }
        }
        catch (InvocationTargetException e)
        {
            log.error("<<<<<<<< DefaultAction.processACTION - InvocationTargetException ");
            log.error(e.toString());
            log.logStackTrace(e);

            // The handler's own exception is rethrown in place of the reflection wrapper.
            if (e.getTargetException() instanceof NoBackException)
            {
                throw (NoBackException) e.getTargetException();
            }
            else
            {
                throw e.getTargetException();
            }
        }
    }

    /**
     * Affiche un dialogue avec le contenu de l'exception.
     * 
     * 
     * @param request
     *            ServletRequest.
     * @param resp
     *            ServletResponse.
     * @param exception
     *            Throwable.
     */
    public static void displayMessagePage(ServletRequest request, ServletResponse resp, Throwable exception)
    {
        try
        {
            ServletOutputStream out = resp.getOutputStream();
            String cntxtPath = "";
            // For a request that is not HTTP, the style and script URLs stay relative.
            if (request instanceof HttpServletRequest)
            {
                cntxtPath = ((HttpServletRequest) request).getContextPath() + "/";
            }
            StringBuffer sbHTML = new StringBuffer("");
            sbHTML.append("<html><HEAD><TITLE>Page d'erreur</TITLE>");
            sbHTML.append("<LINK href='" + cntxtPath
                    + "styles/style.css' type='text/css' rel='stylesheet'>");
            sbHTML.append("<SCRIPT type='text/javascript' SRC='" + cntxtPath
                    + "js/utilities.js'></SCRIPT>");

            sbHTML.append("<SCRIPT type='text/javascript'>");
            sbHTML.append("function openLayer(divId)");
            sbHTML.append("{");
            sbHTML.append("  var srcElement = document.getElementById(divId);");
            sbHTML.append("  if (srcElement.style.display == 'none')");
            sbHTML.append("  {  srcElement.style.display = '';");
            sbHTML.append("  }");
            sbHTML.append("  else");
            sbHTML.append("  {  srcElement.style.display = 'none'");
            sbHTML.append("  }");
            sbHTML.append("}");
            sbHTML.append("</script>");
            sbHTML.append("</HEAD>");
            sbHTML.append("<BODY >");
            sbHTML.append("<center>");
            sbHTML.append("  <br/><br/><br/><br/>");
            sbHTML
                    .append("  Une <a class='erreur' href='JavaScript:openLayer(\"DivError\");'>erreur generale</a> est survenue dans l'application");
            String message = "Pas de message d'erreur disponible";
            // A null message, or the literal text "null", is replaced by the default message.
            if (exception != null && exception.getMessage() != null && !"null".equals(exception.getMessage()))
            {
                message = exception.getMessage();
            }
            sbHTML.append("  <br/><br/>");
            sbHTML.append("  <center><b><pre>" + escapeHtml(message) + "</pre></b></center>");
            sbHTML
                    .append("  <p><input type='button' class='button' name='bRetourMenu' value='Retour' onclick='history.go(-1);'></p>");
            // The full message and stack trace stay hidden until the error link toggles DivError
            // through openLayer.
            sbHTML.append("  <div id='DivError' style='display:none'>");
            sbHTML
                    .append("  <table border='0' cellpadding='0' cellspacing='0' width='740' class='fileBorder' align='center'>");
            sbHTML.append("  <tr><td valign='top'>");
            sbHTML.append("    <br>");
            sbHTML.append("<br/>Message is : " + escapeHtml(exception.getMessage()) + "<br/>");
            sbHTML.append("Stack Trace is : <pre><font class='errorMessage'>");
            CharArrayWriter cw = new CharArrayWriter();
            PrintWriter pw = new PrintWriter(cw, true);
            exception.printStackTrace(pw);
            sbHTML.append(escapeHtml(cw.toString()));
            sbHTML.append("</font></pre>");
            sbHTML.append("<br/>");
            sbHTML.append("    </td>");
            sbHTML.append("  </tr>");
            sbHTML.append("  </table>");
            sbHTML.append("  <br/><br/>");
            sbHTML.append("  </div>");
            sbHTML.append("  </center>");
            sbHTML.append("</BODY></HTML>");

            out.println(sbHTML.toString());
            out.close();
        }
        catch (Throwable e)
        {
            // Throwable is caught, so a failure while building the page is only logged and never
            // propagates.
            log.error("<<< displayMessagePage : Exception : " + e.getMessage());
        }
    }

    /**
     * add parameter (send by GET method to url).
     * 
     * @param param
     *            name of param
     * @param val
     *            value of parameter
     * @param url
     *            url to modifie
     * @return String
     */
    public static String addFormattedParam(String param, String val, String url)
    {
        // Only the suffix is returned, never the whole url. For example, ("A", "1", "p.jsp") gives
        // "?A=1", and ("A", "1", "p.jsp?x=2") gives "&A=1". The value is not URL-encoded.
        String params = "";
        if (url.indexOf('?') == -1)
        {
            params += "?";
        }
        else
        {
            params += "&";
        }
        return params + param + "=" + val;
    }

    /**
     * Escapes HTML special characters.
     * 
     * @param s
     *            text
     * @return String
     */
    private static String escapeHtml(String s)
    {
        // "&" is replaced first so the entities added afterwards are not escaped again. A null
        // input becomes "null".
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }
}
