/*
 * Starts a GreenMail SMTP server on a free local port and sends one mail with a text body and
 * attachments through JavaMail.send. It then checks what arrived, and that a mail with no
 * recipient is refused with nothing more sent.
 */
package org.project.trunks.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

public class JavaMailTest {

  @Test
  public void sendsTextAndAttachmentsToTheSmtpServerAndRefusesAMailWithoutRecipient() throws Exception {
    int port;
    // Binding port 0 and closing the socket yields a free port for the server.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
    GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
    smtp.start();
    try {
      File file = File.createTempFile("report", ".txt");
      Files.write(file.toPath(), "file body".getBytes("UTF-8"));
      Properties props = new Properties();
      // The port goes in the properties, because send takes only the host.
      props.put("mail.smtp.port", String.valueOf(port));

      // An empty string means success; missing.txt does not exist and adds no part, while the name
      // and text pair becomes an attachment of its own.
      assertEquals("", JavaMail.send("127.0.0.1", "app@example.org", "ann@example.org", "bob@example.org", null,
          "Hello", "The text", null, file.getPath() + ";missing.txt", new String[] { "note.txt", "a note" },
          props, null, null));

      MimeMessage[] received = smtp.getReceivedMessages();
      assertEquals(2, received.length); // one for each of To and Cc
      MimeMessage msg = received[0];
      assertEquals("Hello", msg.getSubject());
      assertEquals("app@example.org", msg.getFrom()[0].toString());
      Multipart parts = (Multipart) msg.getContent();
      // The three parts are the text, the temporary file and the note.
      assertEquals(3, parts.getCount());
      assertEquals("The text", parts.getBodyPart(0).getContent());
      assertEquals(file.getName(), parts.getBodyPart(1).getFileName());
      assertEquals("file body", parts.getBodyPart(1).getContent());
      assertEquals("note.txt", parts.getBodyPart(2).getFileName());
      assertEquals("a note", parts.getBodyPart(2).getContent());

      String refused = JavaMail.send("127.0.0.1", "app@example.org", "", null, null, "Hello", "x", null, null);
      // The error is returned as text, not thrown.
      assertTrue(refused, refused.startsWith("Error : sTo"));
      assertEquals(2, smtp.getReceivedMessages().length);
    } finally {
      smtp.stop();
    }
  }
}
