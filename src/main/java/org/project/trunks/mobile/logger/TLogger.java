/*
 * Sends each message both to Android's Log under one shared tag and to an SLF4J logger named after
 * the calling class. The static block reconfigures Logback from the classpath resource /slf4j.xml
 * once per class load. If that fails, the error only goes to Log.e, and Android logging keeps
 * working.
 */
package org.project.trunks.mobile.logger;

import android.util.Log;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;

import java.io.InputStream;

import org.project.trunks.mobile.config.AppMobileProperties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TLogger {

	static String tag = null;

	Logger logger = null;


	static {
		tag = AppMobileProperties.LOG_TAG;

		// Configurate Logback whit your own file
		LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		// Resetting drops any earlier Logback configuration before the file is applied.
		lc.reset();
		JoranConfigurator config = new JoranConfigurator();
		config.setContext(lc);
		InputStream stream = TLogger.class.getResourceAsStream("/slf4j.xml");
		try {
			config.doConfigure(stream);			
		} catch (Throwable e) {
			Log.e(tag, "***** ERROR WHILE CONFIGURATE LOGS whit slf4j", e);
		}
	}

	public TLogger (Class classe) {
		logger = LoggerFactory.getLogger(classe);
	}

	public void v (String msg) {
		Log.v(tag, msg);
		logger.trace(msg);
	}

	public void d (String msg) {
		Log.d(tag, msg);
		logger.debug(msg);
	}

	public void i (String msg) {
		Log.i(tag, msg);
		logger.info(msg);
	}

	public void w (String msg) {
		Log.w(tag, msg);
		logger.warn(msg);
	}

	public void w (String msg, Throwable e) {
		Log.w(tag, msg, e);
		logger.warn(msg, e);
	}

	public void e (String msg) {
		Log.e(tag, msg);
		logger.error(msg);
	}

	public void e (String msg, Throwable e) {
		Log.e(tag, msg, e);
		logger.error(msg, e);
	}
}
