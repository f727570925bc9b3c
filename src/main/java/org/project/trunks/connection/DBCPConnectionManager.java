package org.project.trunks.connection;

import java.sql.Connection;
import java.util.ResourceBundle;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;

/**
 * DBCPConnectionManager is a {@link IConnectionManager} implementation that
 *  is based on Jakarta <code>DBCP</code>.<br> It uses a Jakarta
 *  <code>BasicDataSource</code> to create pooled
 * <code>java.sql.Connection</code>. Connection 
 * information is read from the property file <code>projects/defaultProject/connections/[
 * connect_id].properties</code> : <br>
 * <ul>
 * <li>connect_string</li>
 * <li>driver_class</li>
 * <li>user</li>
 * <li>password</li>
 * </ul>
 * @see IConnectionManager
 */
public class DBCPConnectionManager implements IConnectionManager {

    /** class variable */
    static Class dbcpConnectionManagerClass;
    /** output manager*/
    private static Log log =
        LogFactory.getLog(
            dbcpConnectionManagerClass == null
                ? (dbcpConnectionManagerClass =
                    loadClass(
                        "org.project.trunks.connection.DBCPConnectionManager"))
                : dbcpConnectionManagerClass);
    /** Load a class */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Create and initialize the data Source needed to retriev 
     * DB Conection.
     * @return a configures <code>BasicDataSource</code>.
     */
    protected BasicDataSource initDataSource(String connect_id) {		
		String propertyFileName = connect_id;
		String projectName = "defaultProject";

		//When using a .properties file instead of a db.properties section
		ResourceBundle bundle = ResourceBundle.
				getBundle("projects/" + projectName + "/connections/" + propertyFileName);
			
		// getString throws MissingResourceException when a key is absent, so all four keys are
		// required in the bundle.
		String DB_CONN_STRING = bundle.getString("connect_string");
		String DRIVER_CLASS_NAME = bundle.getString("driver_class");   
		String USER_NAME = bundle.getString("user");
		String PASSWORD = bundle.getString("password");            
		
        
        // create DataSource.
        BasicDataSource dataSource = new BasicDataSource();

        dataSource.setDriverClassName(DRIVER_CLASS_NAME);
        dataSource.setUrl(DB_CONN_STRING); 
        dataSource.setUsername(USER_NAME);
        dataSource.setPassword(PASSWORD);                  

        // Set DBCP property.  
        dataSource.setMaxActive(256);
        dataSource.setTimeBetweenEvictionRunsMillis(60000);
        dataSource.setMaxWait(120000);     

        SngConnectionPoolManager.getInstance().getHsRegisteredConnectionPool().put(connect_id, dataSource);
        
        return dataSource;
    }

    /*
     * (non-Javadoc)
     * @see
     * org.project.trunks.connection.IConnectionManager#getConnection(java.lang.String)
     */
    public Connection getConnection(String connect_id) throws Exception {
        // A null or empty id maps to "db", so the default pool is stored under that key.
        connect_id = StringUtilities.getEString(connect_id, "db");
                
        Connection conn = null;
        BasicDataSource dataSource = (BasicDataSource) SngConnectionPoolManager.getInstance().getHsRegisteredConnectionPool().get(connect_id);
        // The check and the initialisation are not synchronized, so two threads can both build a
        // pool for the same id; the later put replaces the earlier entry.
        if (dataSource == null)
            dataSource = initDataSource(connect_id);
        conn = dataSource.getConnection();
        if (conn != null) {
            // auto commit is disabled, transactions are committed explicitly
            conn.setAutoCommit(false);
            // Rolling back right away drops any transaction a pooled connection still carried from
            // its previous borrower.
            conn.rollback();
        }
        return conn;
    }
}
