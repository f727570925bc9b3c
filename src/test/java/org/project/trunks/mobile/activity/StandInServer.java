package org.project.trunks.mobile.activity;

import java.io.File;
import java.net.InetSocketAddress;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Test helper: the web application (src/main/webapp, with the SOAP stand-in at /services/*) in a
 * Jetty on 127.0.0.1:8080, context /trunks, which is WEB_APP_URL in application.properties.
 * Files a test writes under FILES are served too (after src/main/webapp). Started once per JVM.
 */
public final class StandInServer {

	public static final File FILES = new File("target/standin-files");

	private StandInServer() {
	}

	public static synchronized void start() throws Exception {
		// Robolectric loads this class once per sandbox: a system property marks the JVM's server.
		if (System.getProperty("standin.server") != null)
			return;
		Server server = new Server(new InetSocketAddress("127.0.0.1", 8080));
		FILES.mkdirs();
		WebAppContext ctx = new WebAppContext();
		ctx.setContextPath("/trunks");
		ctx.setBaseResource(new ResourceCollection(new String[] { new File("src/main/webapp").getAbsolutePath(), FILES.getAbsolutePath() }));
		ctx.setParentLoaderPriority(true);
		server.setHandler(ctx);
		// another build on this machine may hold the port for a while
		for (int tries = 1;; tries++) {
			try {
				server.start();
				break;
			} catch (java.io.IOException busy) {
				if (tries == 120)
					throw busy;
				server.stop();
				Thread.sleep(1000);
			}
		}
		System.setProperty("standin.server", "started");
	}
}
