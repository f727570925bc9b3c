/*
 * A servlet filter that, for each request, sets the request character encoding to windows-1252 and
 * stores the request and response under "request" and "response" in the per-thread map of
 * ThreadLocalHashtable. It then runs the rest of the chain and clears that map once the chain and
 * any error handling return. Exceptions from the chain are logged and not rethrown. A
 * ServletException also renders a message page through DefaultAction, using its root cause when
 * there is one.
 */
package org.project.trunks.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.action.DefaultAction;

/**
 * <p> 
 * Filtre qui place la requête et la réponse courantes dans le ThreadLocalHashtable.
 * Un msg dans les traces indique clairement les exceptions qui ne sont pas une erreur concrète bloquante pour le serveur.
 * </p>
 */

public class ThreadLocalFilter implements Filter
{
  private static Log log = LogFactory.getLog(ThreadLocalFilter.class);

  /**
   * init
   *
   * @param config
   *
   * @exception ServletException
   */
  public void init(FilterConfig config) throws ServletException
  {
  }

  /**
   * doFilter
   *
   * @param request
   * @param response
   * @param chain
   *
   * @exception IOException
   * @exception ServletException
   */
  @SuppressWarnings("deprecation")
public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain chain) throws IOException, ServletException
  {
    HttpServletRequest httpRequest = (HttpServletRequest)request;
    // This must run before any parameter is read, because the servlet API ignores it afterwards.
    request.setCharacterEncoding(
            "windows-1252");
    ThreadLocalHashtable.getInstance().put("request", request);
    ThreadLocalHashtable.getInstance().put("response", response);

    try
    {
      chain.doFilter(request, response);
    }
    catch (IOException e)
    {
      // Matches any exception class whose name contains ClientAbortException, so a client dropping
      // the connection is logged as a warning, without a stack trace.
      if (e.getClass().getName().indexOf("ClientAbortException") != -1)
      {
    	  log.warn("ThreadLocalFilter.doFilter - ClientAbortException : '" + e.getMessage() +
                         "'");
      }
      else
        log.error("ThreadLocalFilter.doFilter - IO EXCEPTION : '" + e.getMessage() +
                   "'", e);
    }
    catch (ServletException e)
    {
      log.error("ThreadLocalFilter.doFilter - SERVLET EXCEPTION : '" + e.getMessage());
      if (e.getRootCause() != null)
      {
        log.error("ThreadLocalFilter.doFilter - SERVLET EXCEPTION : '" +
                  e.getRootCause().getMessage() + "'", e.getRootCause());
        // The user sees the root cause rather than the wrapping ServletException.
        DefaultAction.displayMessagePage(request, response, e.getRootCause());
      }
      else
        DefaultAction.displayMessagePage(request, response, e);


    }
    catch (Throwable e)
    {
      // Any other Throwable, including Errors, is logged and swallowed, and nothing is sent to the
      // client here.
      log.error("ThreadLocalFilter.doFilter - EXCEPTION : '" + e.getMessage() +
                 "'", e);
    }

    // This is reached only when the catch blocks complete normally.
    clearThreadLocalHashtable();
  }

  /**
   * clearThreadLocalHashtable
   */
  private void clearThreadLocalHashtable()
  {
    ThreadLocalHashtable th = ThreadLocalHashtable.getInstance();

    // The map is emptied but stays bound to this thread, so getInstance reuses it for the next
    // request.
    th.clear();
  }

  /**
   * destroy
   */
  public void destroy()
  {
  }
}
