package org.project.trunks.connection;

import java.sql.Connection;

/**
 * Contract for a pluggable source of connections keyed by connection id, as registered with
 * SngConnectionManager.
 */
public interface IConnectionManager {
	/**
	 * get a connection for the given connection id
	 */
	abstract public Connection getConnection(String connect_id) throws Exception;
}
