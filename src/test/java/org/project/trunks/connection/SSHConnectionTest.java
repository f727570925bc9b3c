/*
 * Starts a local sshd with a script, then calls SSHConnection.manageSshTunnel twice with the same
 * settings. The first call must refuse, because known_hosts is empty; the second, made once the
 * server key is added, must open a forward from a free local port. user.home points at a temporary
 * folder during the test and is restored afterwards.
 */
package org.project.trunks.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.PropertyResourceBundle;

import org.junit.Test;

import com.jcraft.jsch.JSchException;

/** Against the local sshd that .ci/sshd starts (127.0.0.1 only, a test user with a password). */
public class SSHConnectionTest {

  @Test
  public void opensTheTunnelOnlyToAHostWhoseKeyIsKnown() throws Throwable {
    // The script must exit 0, and it writes the settings file and the host key read below.
    assertEquals(0, new ProcessBuilder("bash", ".ci/sshd").inheritIO().start().waitFor());
    Properties ssh = new Properties();
    try (FileReader r = new FileReader("/tmp/trunks-sshd/ssh.properties")) { ssh.load(r); }
    int localPort;
    try (ServerSocket s = new ServerSocket(0)) { localPort = s.getLocalPort(); }
    // the tunnel leads back to the sshd itself, which greets with its version line
    ssh.put("ssh", "true");
    ssh.put("ssh_remote_host", "127.0.0.1");
    ssh.put("ssh_remote_port", ssh.getProperty("ssh_port"));
    ssh.put("ssh_local_port", String.valueOf(localPort));
    StringWriter text = new StringWriter();
    // manageSshTunnel takes a ResourceBundle, so the properties are written out as text and read
    // back as a bundle.
    ssh.store(text, null);

    String home = System.getProperty("user.home");
    Path testHome = Files.createTempDirectory("home");
    Files.createDirectory(testHome.resolve(".ssh"));
    // known_hosts is looked for under this home, which holds only an empty .ssh folder.
    System.setProperty("user.home", testHome.toString());
    try {
      try {
        SSHConnection.manageSshTunnel(new PropertyResourceBundle(new StringReader(text.toString())));
        fail("host key not in known_hosts, yet connected");
      } catch (JSchException refused) {
        assertTrue(refused.getMessage(), refused.getMessage().contains("HostKey"));
      }

      // The first two space-separated fields of the public key file are the key type and the key.
      String[] hostKey = new String(Files.readAllBytes(Paths.get("/tmp/trunks-sshd/host_key.pub"))).split(" ");
      // The bracketed host:port form is what known_hosts uses for a server on a non-default port.
      Files.write(testHome.resolve(".ssh/known_hosts"),
          ("[127.0.0.1]:" + ssh.getProperty("ssh_port") + " " + hostKey[0] + " " + hostKey[1] + "\n").getBytes());
      assertTrue(SSHConnection.manageSshTunnel(new PropertyResourceBundle(new StringReader(text.toString()))));
      try (Socket tunnel = new Socket("127.0.0.1", localPort)) {
        String greeting = new BufferedReader(new InputStreamReader(tunnel.getInputStream())).readLine();
        // Reading the greeting through the local port shows that the forward reaches the sshd.
        assertTrue(greeting, greeting.startsWith("SSH-2.0-OpenSSH"));
      }
    } finally {
      System.setProperty("user.home", home);
    }
  }
}
