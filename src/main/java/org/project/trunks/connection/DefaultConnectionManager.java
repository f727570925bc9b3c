/*
 * Resolves a database user name and opens JDBC connections for a connection id. Both methods turn
 * a non-empty id into a property key prefix "id." and a bundle name "id"; an empty id gives no
 * prefix and the bundle name "db". getConnection uses a driver class from DBProperties when one is
 * set. Otherwise it asks SngConnectionManager for a registered manager and, failing that, goes to
 * DBCP through a bundle under projects/defaultProject/connections. Connections that the method
 * opens itself are set to manual commit and rolled back before they are returned.
 */
package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;

public class DefaultConnectionManager
implements IConnectionManager {

	private static Log log = LogFactory.getLog(DefaultConnectionManager.class);

	
	/**
	 * Returns the USER property for the id, or else the "user" key of the project bundle, wrapping
	 * any failure in an Exception whose message names this method.
	 */
	public static String getUserDB(String connect_id)
		throws Exception {
		String USER = null;
	    
		try {
		    log.debug("DefaultConnectionManager.getUserDB()");

		    String connect_prefix = "";
		    String propertyFileName = "db";
		    // Example: id "hr" reads key "hr.USER", then bundle
		    // projects/defaultProject/connections/hr; an empty id reads "USER", then bundle
		    // .../db.
		    if (!StringUtilities.getNString(connect_id).equals("")) {
		        connect_prefix = connect_id+".";
		        propertyFileName = connect_id;
		    }
	
		    USER = DBProperties.getProperty(connect_prefix+"USER");

		    if (USER==null) {
		        String projectName = "defaultProject"; // todo: find how to remove this constant value
	
		        String f = "projects/"+projectName+"/connections/"+propertyFileName;
		        try {
		            USER = ResourceBundle.getBundle(f).getString("user");
		        } catch (Throwable e){
		            throw new Exception("Cannot open "+f);
		        }
		    }

		} catch (Exception e) {
			throw new Exception("DefaultConnectionManager.getUserDB() - Exception : '"+e.getMessage()+"'");
		} catch (Error e) {
			throw new Exception("DefaultConnectionManager.getUserDB() - Error : '"+e.getMessage()+"'");
		}
	    return USER;
	}

	public Connection getConnection(String connect_id) throws Exception {
		Connection customConn = null;
		Connection conn = null;
		try {
		    String connect_prefix = "";
		    String propertyFileName = "db";
		    if (!StringUtilities.getNString(connect_id).equals("")) {
		    	connect_prefix = connect_id+".";
		    	propertyFileName = connect_id;
		    }
		    else {
		    	// An empty id becomes "db", so the registry lookup and DBCP both receive "db"
		    	// rather than an empty string.
		    	connect_id = propertyFileName;
		    }
		    
		    String DATABASE = DBProperties.getProperty(connect_prefix+"CONNECT_STRING");
		    String USER = DBProperties.getProperty(connect_prefix+"USER");
		    String PASSWORD = DBProperties.getProperty(connect_prefix+"PASSWORD");
		    String DRIVERNAME = DBProperties.getProperty(connect_prefix+"DRIVER_CLASS");
		    
		    // A missing DRIVER_CLASS selects the registry-then-DBCP path; a connection from a
		    // registered manager skips the commit setup below and is returned unchanged.
		    if (DRIVERNAME == null) {
		    	// A registered custom manager's connection is returned as is
		    	customConn = SngConnectionManager.getInstance().getConnection(connect_id);
		    	if (customConn == null) {
		    		String projectName = "defaultProject";
			        // todo: find how to remove this constant value
		    		
		            ResourceBundle pPropertyFileName = null;
		            String f = "projects/"+projectName+"/connections/"+propertyFileName;
		            pPropertyFileName = ResourceBundle.getBundle(f);
		            if (pPropertyFileName==null) {
		            	throw new Exception("Unable to create properties file "+f);
		            }
		            
					// The bundle's "dbcp" key must be present and enabled, or the method fails.
					boolean useDbcp = StringUtilities.stringToBoolean(pPropertyFileName.getString("dbcp"));
				    if (!useDbcp) {
				        throw new Exception("Not implemented - use DBCP");
				    }
				    else {
		    			conn = new DBCPConnectionManager().getConnection(connect_id);
				    }
		    	}
		    }
		    else {
		    	// Loading the driver class lets it register with DriverManager before the connect
		    	// call.
		    	Class.forName(DRIVERNAME) ;
		    	conn = DriverManager.getConnection(DATABASE,USER,PASSWORD);
		    }
		    
		    if (conn != null) {
		    	// The rollback clears any open transaction, so the caller starts from a clean
		    	// state.
		    	conn.setAutoCommit(false); //Change the default to Manage transactionnal and not autocommit
		    	conn.rollback();
		    	customConn = conn;
		    }
		    
		} catch (Throwable e) {
			String msg = "DefaultConnectionManager.getConnection() - Error : '"+e.getMessage()+"'";
		    log.error(msg, e);
		    throw new Exception(msg);
		}
		return customConn;
	}
}
