package org.project.trunks.connection;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.pool.OracleConnectionPoolDataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds an Oracle connection pool data source
 */
public class JDBCPoolConnection{
	private static Log log = LogFactory.getLog(JDBCPoolConnection.class);

	/**
	 * Unique instance of the connection pool
	 */
	private static JDBCPoolConnection instance = null;
	
	/**
	 * Private so that getInstance is the only way to build the instance.
	 */
	private JDBCPoolConnection()
    {
	}
	
	static OracleConnectionPoolDataSource ocpds_mo_owner = null;
	
	/**
	 * Entry point for the connection pool
	 */
	public static JDBCPoolConnection getInstance(){
		// Lazy creation without synchronization; concurrent first calls can build the data source
		// more than once.
		if(instance==null){
			instance = new JDBCPoolConnection();
			
			try {
				ocpds_mo_owner = new OracleConnectionPoolDataSource();
				ocpds_mo_owner.setURL("jdbc:oracle:thin:@db-host.example:1521:ORCL");
				ocpds_mo_owner.setUser("<DB_USER>");
				ocpds_mo_owner.setPassword("<DB_PASSWORD>");
			} catch (SQLException e) {
				// A setup failure is only logged, so the instance is still returned and
				// getConnection may then fail on a null data source.
				log.error("[JDBCPoolConnection] Could not initialize Oracle driver or connection",e);
			}
		}
		return instance;
	}
	
	public OracleConnectionPoolDataSource getOcpds_mo_owner() {
		return ocpds_mo_owner;
	}

	/**
	 * Method to actually get a connection
	 * @throws SQLException
	 */
	public Connection getConnection() throws SQLException {
		Connection conn = null;
		conn = ocpds_mo_owner.getConnection();
		// Every handed-out connection is in manual-commit mode with no pending work, matching
		// DefaultConnectionManager.
		conn.setAutoCommit(false); //Change the default to Manage transactionnal and not autocommit
		conn.rollback();
		return conn;
	}
}
