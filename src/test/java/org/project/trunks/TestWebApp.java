package org.project.trunks;

import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;

/** The web application (src/main/webapp, context /trunks) in a Jetty started by the tests. */
public final class TestWebApp {

    /**
     * Static helpers only; never instantiated.
     */
    private TestWebApp() {
    }

    /** Starts it on 127.0.0.1:port (0: any free port). */
    public static Server start(int port) throws Exception {
        // Bound to the loopback address only, so the test server is not reachable from other
        // hosts.
        Server server = new Server(new java.net.InetSocketAddress("127.0.0.1", port));
        WebAppContext ctx = new WebAppContext(new java.io.File("src/main/webapp").getAbsolutePath(), "/trunks");
        // Classes on the test classpath win over the webapp's own, so tests and pages share one
        // copy of each class and its static state.
        ctx.setParentLoaderPriority(true);
        // Without the Jasper initializer the JSP pages would not be compiled.
        ctx.addBean(new ServletContextHandler.Initializer(ctx, new JettyJasperInitializer()), true);
        server.setHandler(ctx);
        server.start();
        return server;
    }

    /** The application's root URL, ending with "/". */
    public static String root(Server server) {
        // With port 0 the real port is known only after start, so call this after start().
        return "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/trunks/";
    }
}
