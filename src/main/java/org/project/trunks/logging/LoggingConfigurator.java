/*
 * Builds one shared configurator that loads a log4j properties resource from the classpath,
 * substitutes the [TEMP], [WEBAPP_PATH], [WEBAPP_NAME] and [JNDI] markers in its values, adds
 * extra properties and hands the result to log4j's PropertyConfigurator. The three-argument
 * configure stores its arguments in static fields and then builds the instance. The private
 * constructor reads those fields rather than parameters, so reload reuses whatever the last
 * configure call stored. getInstance fails until a configure or reload has succeeded.
 */
package org.project.trunks.logging;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.ServletConfig;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.PropertyConfigurator;

public class LoggingConfigurator
{
	/**
	 * Static state written by the three-argument configure and read by the private constructor; it
	 * survives between calls and is reused by reload.
	 */
	private static String log4jResourcePath = null;
	private static ServletConfig servletConfig = null;
	/**
	 * Kept by reference, so the constructor's puts of servletContextRealPath and webappName land
	 * in the caller's map.
	 */
	private static Map additionalProperties = null;
	private static LoggingConfigurator _instance = null;
	protected Properties configurationProperties;


	public static LoggingConfigurator getInstance() throws Exception
	{
		if (_instance == null) {
			throw new Exception("Not configured yet !");
		}
		return _instance;
	}

	public static void reload() throws Exception
	{
		synchronized (LoggingConfigurator.class) {
			// Clearing first means a failed rebuild leaves no instance, and getInstance then
			// throws; without a prior configure, the null resource path makes the constructor
			// throw.
			_instance = null;
			_instance = new LoggingConfigurator();
		}
	}
	
	public static LoggingConfigurator configure(String log4jResourcePath) throws Exception
	{
		return configure(log4jResourcePath, null, null);
	}

	public static LoggingConfigurator configure(String log4jResourcePath, ServletConfig servletConfig) throws Exception
	{
		return configure(log4jResourcePath, servletConfig, null);
	}

	public static LoggingConfigurator configure(String log4jResourcePath, ServletConfig servletConfig, Map additionalProperties) throws Exception
	{
		// Locks the same class monitor as reload, so configure and reload do not build instances
		// at the same time.
		synchronized (LoggingConfigurator.class) {
			if (_instance != null) {
				getLog().warn("An instance of LoggingConfigurator already exists, why are you calling configure more than once !?!  Thus this warning, configuration will be reloaded...");
				_instance = null;
			}
			LoggingConfigurator.log4jResourcePath = log4jResourcePath;
			LoggingConfigurator.servletConfig = servletConfig;
			LoggingConfigurator.additionalProperties = additionalProperties;
			_instance = new LoggingConfigurator();
			
			if ("/log4j.properties".equals(log4jResourcePath)) {
				getLog().warn("Log4j should NOT be configured with the default properties filename anymore ! Now we use a \"log4j_project.properties\" to avoid the \"setFile(null,true)\" error.");
			}
			
			return _instance;
		}
	}

	private LoggingConfigurator() throws Exception
	{
		if (log4jResourcePath == null) {
			throw new Exception("log4jResourcePath can not be null !");
		}

		if (additionalProperties == null) {
			additionalProperties = new HashMap();
		}
		
		if (servletConfig != null) {
 			String servletContextRealPath = servletConfig.getServletContext().getRealPath("");
			additionalProperties.put("servletContextRealPath", servletContextRealPath);
			
			// The web application name is the last segment of the real path: with separator / the
			// path /srv/webapps/shop gives shop, and a trailing separator gives an empty name.
			if ((servletContextRealPath != null) && (servletContextRealPath.length() > 0))
			{
				String sSeparator = System.getProperty("file.separator"); 
				int iIdx = servletContextRealPath.lastIndexOf(sSeparator);
				if (iIdx != -1)
				{
					String webappName = servletContextRealPath.substring(iIdx + 1);
					additionalProperties.put("webappName", webappName);
				}
			} else {
				String servletName = servletConfig.getServletName();
				additionalProperties.put("webappName", servletName);
			}
		}


		if (additionalProperties == null) {
			additionalProperties = new HashMap();
		}

		configure(log4jResourcePath, additionalProperties);
	}

	/**
	 * Returns a logger named after the class that calls this method.
	 */
	public static Log getLog()
	{
		// Element 0 is getLog itself, so element 1 is the calling method; when configure calls
		// getLog, the logger is named after LoggingConfigurator.
		Throwable t = new Throwable();
	  	StackTraceElement directCaller = t.getStackTrace()[1];
		 
	  	return LogFactory.getLog(directCaller.getClassName());
	}

	public Properties getConfigurationProperties()
	{
		return configurationProperties;
	}

	private synchronized void configure(String log4jResourcePath, Map additionalProperties) throws Exception
	{
		Properties p = new Properties();

		// The resource is resolved against this class, so a path starting with / is taken from the
		// classpath root; a missing resource makes load fail.
		p.load(getClass().getResourceAsStream(log4jResourcePath));
		// Repeat until no keyword is left to replace
		while (checkAndReplaceKeywords(p, additionalProperties));

		// Extra properties are copied after substitution, so they override file entries with the
		// same key and are never scanned for markers themselves.
		Iterator i = additionalProperties.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry e = (Map.Entry) i.next();
			p.put(e.getKey(), e.getValue());
		}

		configurationProperties = p;

		PropertyConfigurator.configure(getConfigurationProperties());
	}

	private boolean checkAndReplaceKeywords(Properties p, Map additionalProperties) throws Exception
	{
		boolean bSomethingAsBeenReplaced = false;

		// Only values of existing keys are replaced, so updating p while walking its entry set
		// does not change its structure.
		Iterator<Map.Entry<Object, Object>> it = p.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<Object, Object> e = it.next();
			String propertyKey   = (String) e.getKey();
			String propertyValue = (String) e.getValue();
			
			if (propertyValue == null)
			{
				throw new Exception("Property [" + propertyKey + "] is empty !");
			}
			
			// The else-if chain handles one marker per property per pass, so a value with both
			// [TEMP] and [WEBAPP_NAME] needs two passes; a pass with no replacement ends the
			// caller's loop.
			if (propertyValue.indexOf("[TEMP]") != -1)
			{
				String sTempDirectory = System.getProperty("java.io.tmpdir");
				String sSeparator = System.getProperty("file.separator"); 
				if (sTempDirectory.endsWith(sSeparator))
				{
					// Dropping the trailing separator means [TEMP]/app.log becomes /tmp/app.log
					// when java.io.tmpdir is /tmp/.
					sTempDirectory = sTempDirectory.substring(0, sTempDirectory.length() - 1);
				}
				propertyValue = StringUtils.replace(propertyValue, "[TEMP]", sTempDirectory);
				p.setProperty(propertyKey, propertyValue);
				bSomethingAsBeenReplaced = true;
			} else if (propertyValue.indexOf("[WEBAPP_PATH]") != -1) {
				// Without a servlet config this key is absent and the property can not be
				// resolved.
				String path =(String) additionalProperties.get("servletContextRealPath");
				if (path == null)
				{
					throw new Exception("Property [" + propertyKey + "] uses [WEBAPP_PATH] but no webapp path is known !");
				}
				propertyValue = StringUtils.replace(propertyValue, "[WEBAPP_PATH]", path);
				p.setProperty(propertyKey, propertyValue);
				bSomethingAsBeenReplaced = true;
			} else if (propertyValue.indexOf("[WEBAPP_NAME]") != -1) {
				String webappName =(String) additionalProperties.get("webappName");
				if (webappName == null)
				{
					throw new Exception("Property [" + propertyKey + "] uses [WEBAPP_NAME] but no webapp name is known !");
				}
				propertyValue = StringUtils.replace(propertyValue, "[WEBAPP_NAME]", webappName);
				p.setProperty(propertyKey, propertyValue);
				bSomethingAsBeenReplaced = true;
			} else if (propertyValue.indexOf("[JNDI]") != -1) {

				// The marker is removed wherever it appears and the rest of the value is looked up
				// under java:/comp/env, so [JNDI]logs/dir resolves the entry logs/dir and the
				// bound String replaces the whole value.
				propertyValue = StringUtils.replace(propertyValue, "[JNDI]", "");
				Context envContext = (Context) new InitialContext().lookup("java:/comp/env");
				String jndiResult = (String) envContext.lookup(propertyValue);

				propertyValue = jndiResult;
				p.setProperty(propertyKey, propertyValue);
				bSomethingAsBeenReplaced = true;
			}
		}
		return bSomethingAsBeenReplaced;
	}
}
