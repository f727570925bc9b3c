/*
 * Process-wide registry that maps connection ids to IConnectionManager implementations.
 * DefaultConnectionManager consults it before it falls back to DBCP.
 */
package org.project.trunks.connection;

import java.sql.Connection;
import java.util.Hashtable;

import org.project.trunks.utilities.StringUtilities;

public class SngConnectionManager 
{
	protected static SngConnectionManager _sngConnectionManager = null;
	private Hashtable hsConnectionManager = new Hashtable();
	
	public static SngConnectionManager getInstance() {
		if (_sngConnectionManager==null) {
			_sngConnectionManager = new SngConnectionManager();
		}
		return _sngConnectionManager;
	}

	public Connection getConnection(String connect_id) throws Exception {
		// Lookups use the normalised id, but putConnectionManager stores keys as given, so
		// registrations must use the same form. A null key there makes Hashtable throw
		// NullPointerException.
		connect_id = StringUtilities.getNString(connect_id);
		if (hsConnectionManager != null) {
			IConnectionManager cnxManager = (IConnectionManager)hsConnectionManager.get(connect_id);
			if (cnxManager != null) {
				return cnxManager.getConnection(connect_id);
			}
		}
		// Null means no manager is registered for the id.
		return null;
	}

	public void putConnectionManager(String connect_id, IConnectionManager cnxManager) {
		hsConnectionManager.put(connect_id, cnxManager);
	}

}
