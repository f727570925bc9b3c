/*
 * Opens an SSH session with JSch and forwards a local port to a remote host through it. The
 * settings come either as explicit arguments or from ssh_* keys in a resource bundle. The tunnel
 * is created only when the bundle's "ssh" flag is set. The server's host key must already be in
 * ~/.ssh/known_hosts. The session is neither returned nor stored, and it stays open.
 */
package org.project.trunks.connection;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.util.Properties;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.project.trunks.utilities.StringUtilities;

public class SSHConnection
{
    private static Log log = LogFactory.getLog(SSHConnection.class);

    static public boolean manageSshTunnel(ResourceBundle pPropertyFileName) throws Throwable
    {
        boolean retour = false;

        // ResourceBundle.getString throws MissingResourceException for a missing key, so "ssh"
        // must exist even when no tunnel is wanted.
        boolean ssh = StringUtilities.stringToBoolean(pPropertyFileName.getString("ssh"));
        if (ssh)
        {
            log.debug("<<<<<<<<<< SSHConnection.manageSshTunnel...");
            String strSshHost = pPropertyFileName.getString("ssh_host");
            String strSshUser = pPropertyFileName.getString("ssh_user");
            String strSshPassword = pPropertyFileName.getString("ssh_password");
            // A non-numeric port value makes parseInt throw NumberFormatException, and no session
            // is opened.
            int nSshPort = Integer.parseInt(pPropertyFileName.getString("ssh_port"));
            String strRemoteHost = pPropertyFileName.getString("ssh_remote_host");
            int nLocalPort =
                Integer.parseInt(pPropertyFileName.getString("ssh_local_port"));
            int nRemotePort =
                Integer.parseInt(pPropertyFileName.getString("ssh_remote_port"));
            doSshTunnel(strSshUser, strSshPassword, strSshHost, nSshPort, strRemoteHost, nLocalPort, nRemotePort);
            retour = true;
        }

        return retour;
    } // manageSshTunnel

    static public void doSshTunnel(
        String strSshUser,
        String strSshPassword,
        String strSshHost,
        int nSshPort,
        String strRemoteHost,
        int nLocalPort,
        int nRemotePort)
        throws Throwable
    {
        log.debug(
            "<<<<<<<<<< SSHConnection.doSshTunnel("+strSshHost+")...");
        final JSch jsch = new JSch();
        jsch.setKnownHosts(System.getProperty("user.home") + "/.ssh/known_hosts");
        Session session =
            jsch.getSession(strSshUser, strSshHost, nSshPort);
        session.setPassword(strSshPassword);
        final Properties config = new Properties();
        // With "yes", connect fails if the host key is unknown or has changed.
        config.put("StrictHostKeyChecking", "yes");
        session.setConfig(config);
        session.connect();
        // Example: local port 1522, remote host dbhost and remote port 1521 send connections to
        // localhost:1522 on to dbhost:1521, resolved from the SSH server's side.
        session.setPortForwardingL(nLocalPort, strRemoteHost, nRemotePort);
    }
}
