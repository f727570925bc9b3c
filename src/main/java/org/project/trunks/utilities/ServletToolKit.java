package org.project.trunks.utilities;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class ServletToolKit {

    // Using the Trunks Log System
    private static Log log = new Log();

    /**
     * Return a string of the application context with the full URL of the host.
     *
     * @param request servlet request
     * @return String containing the context name with the url of the host
     */
    public static String getHostAndContextURL(HttpServletRequest request) {
        return new StringBuffer().append(getHostURL(request)).append(request.getContextPath()).toString();
    }

    /**
     * Return a string of the url of the host
     *
     * @param request servlet request
     * @return String containing the url of the host
     */
    public static String getHostURL(HttpServletRequest request) {
        String sURL = "";
        try {
            // Rebuilds only protocol, host and explicit port from the request URL, dropping path
            // and query.
            URL ru = new URL(request.getRequestURL().toString());
            sURL = new StringBuffer().append(ru.getProtocol()).append("://").append(ru.getHost()).toString();
            // getPort() is -1 when the URL names no port, so the default port is left out.
            if (ru.getPort() > 0) {
                sURL = new StringBuffer().append(sURL).append(":").append(ru.getPort()).toString();
            }
        } catch (MalformedURLException ex) {
            log.error(new StringBuffer().append("<<< ServletToolKit.getHostURL -- MalformedURLException = ").append(ex.getMessage()).toString());
            throw new RuntimeException(ex.getMessage());
        } catch (Exception ex) {
            log.error(new StringBuffer().append("<<< ServletToolKit.getHostURL -- Exception = ").append(ex.getMessage()).toString());
            throw new RuntimeException(ex.getMessage());
        } catch (Error error) {
            log.error(new StringBuffer().append("<<< ServletToolKit.getHostURL -- Error = ").append(error.getMessage()).toString());
            sURL = new StringBuffer().append("http://").append(request.getServerName()).toString();
            if (request.getServerPort() > 0) {
                sURL = new StringBuffer().append(sURL).append(":").append(request.getServerPort()).toString();
            }
        }
        return sURL;
    }
}
