/*
 * Checks that MessageUserException texts are translated into the session's language, with #1#
 * replaced by the first argument, and that the default text is used when a key has no translation.
 */
package org.project.trunks.user;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.project.trunks.exceptions.MessageUserException;
import org.project.trunks.webform.WebTestSupport;

public class GenericUserSessionTest {

  @Test
  public void messagesFollowTheUserLanguageAndFallBackWhenUntranslated() throws Exception {
    WebTestSupport web = new WebTestSupport();
    MessageUserException known = new MessageUserException("t", "MSG_QTY", "Bad quantity #1#", new String[] { "-1" });
    MessageUserException unknown = new MessageUserException("t", "MSG_NONE", "No such #1#", new String[] { "x" });
    // The WebTestSupport session starts in FR, so the French text of MSG_QTY is expected.
    assertEquals("Quantite -1 invalide", known.getUserMesssage(web.request));
    assertEquals("No such x", unknown.getUserMesssage(web.request));

    // the Translate action switches the language of the session
    web.param("LANGUAGE", "EN");
    // gestLanguage reads LANGUAGE from the request and switches the stored session to it.
    SessionManager.getInstance().getSession(web.request).gestLanguage(web.request, null);
    assertEquals("Invalid quantity -1", known.getUserMesssage(web.request));
    // Looking up a key with no translation returns the key itself.
    assertEquals("MSG_NONE", GenericUserSession.getTranslation(web.request, "MSG_NONE"));
  }
}
