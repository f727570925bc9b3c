/*
 * Sends an email over SMTP and reports the outcome as a string: empty on success, otherwise an
 * error text, so callers never see an exception. The two shorter overloads pass null for the
 * missing arguments and delegate to the full method. That method checks the sender and recipients,
 * builds a mail Session, and assembles a multipart message: the body first, then file attachments,
 * then in-memory text attachments. It then sends the message either statically or through an
 * authenticated transport. Every overload is synchronized static, so concurrent sends run one at a
 * time on the class lock.
 */
package org.project.trunks.business;

import java.io.File;
import java.io.FileReader;
import java.util.Date;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.project.trunks.utilities.StringUtilities;

public class JavaMail {

	public synchronized static String send(String sMailServer
																							, String sFrom
																							, String sTo, String sCc, String sBcc
																							, String sSubject
																							, String sContent
																							, String sContentType
																							, String sAttachments){
		return JavaMail.send(sMailServer, sFrom, sTo, sCc, sBcc, sSubject, sContent, sContentType, sAttachments, null);
	}

	public synchronized static String send(String sMailServer
																							, String sFrom
																							, String sTo, String sCc, String sBcc
																							, String sSubject
																							, String sContent
																							, String sContentType
																							, String sAttachments
																							, String[] lAttachements){
		return JavaMail.send(sMailServer, sFrom, sTo, sCc, sBcc, sSubject, sContent, sContentType, sAttachments, lAttachements, null, null, null);
	}

	public synchronized static String send(String sMailServer
																							, String sFrom
																							, String sTo, String sCc, String sBcc
																							, String sSubject
																							, String sContent
																							, String sContentType
																							, String sAttachments
																							, String[] lAttachements
																							, Properties properties
																							, String username
																							, String password)
	{
	  String returnedMessage = "";
	  // A mail server is only required when no properties are supplied, since the host can then
	  // come from their "mail.smtp.host" entry.
	  if (sMailServer == null || "".equals(sMailServer))
	    if (properties == null)
	      return "Error : sMailServer Parameter is mandatory.";
	  // Only the first failing check is reported; the message is returned at the end without
	  // anything being sent.
	  if (sFrom == null || "".equals(sFrom))
	  	returnedMessage = "Error : sFrom Parameter is mandatory.";
	  else if (sTo == null || "".equals(sTo))
	  	returnedMessage = "Error : sTo Parameter is mandatory (at least one address must be specified).";
	  else{
	  	// Optional part !
	  	if (sContentType == null || "".equals(sContentType))
	  		sContentType="text/plain";

	  	// A null tokenizer means no file attachments; "a.pdf;b.txt" yields two paths, and empty
	  	// segments such as ";;" produce no token.
	  	StringTokenizer stAttachments = null;
	  	if (sAttachments != null && !"".equals(sAttachments))
	  	{
	  		stAttachments = new StringTokenizer(sAttachments, ";");
        }
	    try {
                Properties props = null;
                Session session  = null;
                // Without supplied properties, the host is written into the JVM-wide system
                // properties and the shared default Session is used.
                if (properties == null) {
                    // Get system properties
                    props = System.getProperties();

                    // Setup mail server
                    props.put("mail.smtp.host", sMailServer);

                    session = Session.getDefaultInstance(props, null);
                } else {
                    props = properties;
                    // A host already present in the supplied properties wins over sMailServer; the
                    // caller's Properties object is modified in place otherwise.
                    if (props.getProperty("mail.smtp.host") == null) {
                        if (!StringUtilities.getNString(sMailServer).equals("")) {
                            // Setup mail server
                            props.put("mail.smtp.host", sMailServer);
                        }
                    }
                    session = Session.getInstance(props, null);
                }

	      // define message
		    MimeMessage msg = new MimeMessage(session);

		    // set the from and to address
	      msg.setFrom(new InternetAddress(sFrom));
	      // InternetAddress.parse accepts a comma-separated list, so sTo, sCc and sBcc may each
	      // name several addresses.
	      msg.addRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(sTo));
	      if (sCc != null && !"".equals(sCc)){
	      	msg.addRecipients(javax.mail.Message.RecipientType.CC, InternetAddress.parse(sCc));
        }
	      if (sBcc != null && !"".equals(sBcc)){
	      	msg.addRecipients(javax.mail.Message.RecipientType.BCC, InternetAddress.parse(sBcc));
        }

	      // Setting the Subject
	      msg.setSubject(sSubject);

	      Multipart mp = new MimeMultipart();

	      // create and fill the first message part
	      MimeBodyPart mbp = new MimeBodyPart();

        // The content is in a file ?
	      try{
	      	// If sContent is a readable file path, its text becomes the body, read in
	      	// 64K-character chunks; any failure falls back to using sContent itself as the text.
	      	FileReader fr = new FileReader(sContent);
	      	StringBuffer sb = new StringBuffer(65536);
	      	char[] c = new char[65536];
	      	int n;
	      	while((n = fr.read(c)) != -1) {
	      		sb.append(c, 0, n);
	      	}
	      	fr.close();
          mbp.setContent(sb.toString(), sContentType);
        }
	      catch (Exception ex){
          // the content is the text !
	      	mbp.setContent(sContent, sContentType);
	      }

	      // add the body part to the Multipart
	      mp.addBodyPart(mbp);

	      if (stAttachments != null){
		      // add the other part (files)
		      while (stAttachments.hasMoreTokens()){
	        	String sAttach = stAttachments.nextToken();
	        	try{
	        		File fAttach = new File(sAttach);
	        		// Paths that do not exist or are directories are skipped silently, while an
	        		// exception aborts the whole send with an error message.
	        		if (fAttach.exists() && fAttach.isFile()){
	        			// create the next message part
						    MimeBodyPart mbp2 = new MimeBodyPart();
						    // attach the file to the message
						    FileDataSource fds = new FileDataSource(fAttach);
						    mbp2.setDataHandler(new DataHandler(fds));
						    mbp2.setFileName(fAttach.getName());
						    // add it
						    mp.addBodyPart(mbp2);
	        		}
	        	}
	        	catch(Exception ex){
		          returnedMessage = "Error getting file to attach to email. Exception : " + ex.getMessage() + ".";
		          return returnedMessage;
	        	}
		      }
	      }
	      
	      if (lAttachements != null){
	      	// pairs of (file name, text content)
	      	int k=0;
	      	// Entries come in pairs of file name then text, e.g. {"a.txt","hi","b.csv","x"} adds
	      	// two parts; an odd length makes lAttachements[k+1] throw, which is returned as an
	      	// error.
	      	while(k < lAttachements.length){
		      	try{
			      	MimeBodyPart mbp2 = new MimeBodyPart();
			      	mbp2.setText(lAttachements[k+1]);
			      	mbp2.setFileName(lAttachements[k]);
			      	mp.addBodyPart(mbp2);
	        	}
	        	catch(Exception ex){
	        		returnedMessage = "Error setting attach to email. Exception : " + ex.getMessage() + ".";
		          return returnedMessage;
		        }
	      		k += 2;
	      	}
	      }
	      msg.setContent(mp);
	      msg.setSentDate(new Date());

        // With no user name the static send uses the session settings; otherwise an explicit SMTP
        // connection authenticates against the host held in props.
        if (StringUtilities.getNString(username).equals("")) {
	        // statically send the message
		      Transport.send(msg);
		    } else {
		      Transport transport = session.getTransport("smtp");
                      String smtpHost = (String) props.get("mail.smtp.host");

		      transport.connect(smtpHost, username, password);
		      transport.sendMessage(msg, msg.getAllRecipients());
		      transport.close();
		    }
	    }
	    catch (Exception e){
	    	// Any failure while building or sending the message is turned into the returned text
	    	// instead of being propagated.
	    	returnedMessage = "Error sending email. Exception : " + e.getMessage() + ".";
	    }
	  }
	  return returnedMessage;
	}
}
