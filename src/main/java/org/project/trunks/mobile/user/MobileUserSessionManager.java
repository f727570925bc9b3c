/*
 * Holds one process-wide MobileUserSession in a static field; createUserSession replaces it, and
 * getUserSession returns null until it is first called.
 */
package org.project.trunks.mobile.user;

public class MobileUserSessionManager {

    protected static MobileUserSession userSession = null;

    public static void createUserSession (MobileUserSession session) {
        userSession = session;
    }

    public static MobileUserSession getUserSession() {
        return userSession;
    }
}
