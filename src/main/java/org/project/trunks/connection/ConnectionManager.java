package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.DriverManager;

import org.project.trunks.utilities.StringUtilities;

/**
 * Default Connection Manager used by Trunks.
 * <BR>
 * <BR>All relationnal DataBase access is done by means of
 * jdbc connections, delivered by this class and registered in the db.properties file
 * of your Trunks project.
 * <BR>
 * <BR>You can specify another connection manager, in a specific class implementing
 * IConnectionManager, with the CONNECTION_MANAGER key of the managerFactory properties.
 */
public class ConnectionManager implements IConnectionManager {
  /**
   * A non-empty connect_id becomes a key prefix; for example "hr" reads hr.CONNECT_STRING, hr.USER
   * and hr.PASSWORD.
   */
  public Connection getConnection(String connect_id) throws Exception {

    String connect_prefix = "";
    if (!StringUtilities.getNString(connect_id).equals("")){
	    connect_prefix = connect_id+".";
    }

    String DATABASE=DBProperties.getProperty(connect_prefix+"CONNECT_STRING");
    String USER=DBProperties.getProperty(connect_prefix+"USER");
    String PASSWORD=DBProperties.getProperty(connect_prefix+"PASSWORD");
    String DRIVERNAME = DBProperties.getProperty(connect_prefix+"DRIVER_CLASS");
    // Only the driver class falls back to the unprefixed key; URL, user and password never do.
    if (DRIVERNAME==null){
    	DRIVERNAME = DBProperties.getProperty("DRIVER_CLASS");
    }
    Connection conn = null;
    Class.forName(DRIVERNAME);
    conn = DriverManager.getConnection(DATABASE, USER, PASSWORD);
    if (conn != null) {
      // auto commit is disabled, transactions are committed explicitly
      conn.setAutoCommit(false);
    }
    return conn;
  }
}
