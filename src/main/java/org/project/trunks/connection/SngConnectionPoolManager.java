/*
 * Singleton holding a Hashtable of registered connection pools. The table is handed out directly,
 * so callers add and read entries themselves.
 */
package org.project.trunks.connection;

import java.util.Hashtable;

public class SngConnectionPoolManager {

	protected static SngConnectionPoolManager _sngConnectionPoolManager = null;

	private Hashtable hsRegisteredConnectionPool = new Hashtable();

	public static SngConnectionPoolManager getInstance() {
		if (_sngConnectionPoolManager == null) {
			_sngConnectionPoolManager = new SngConnectionPoolManager();
		}
		return _sngConnectionPoolManager;
	}

	public Hashtable getHsRegisteredConnectionPool() {
		return hsRegisteredConnectionPool;
	}

}
