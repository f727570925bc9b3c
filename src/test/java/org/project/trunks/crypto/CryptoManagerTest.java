/*
 * Checks that CryptoManager's encryption depends on the ENCRYPTION_KEY application property. It
 * plants a blank key straight into ApplicationProperties' static cache to see the refusal, then
 * removes it so later calls read the configured key. With that key it round-trips AES and DES
 * values and checks the SHA1 output.
 */
package org.project.trunks.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;
import org.project.trunks.connection.ApplicationProperties;

public class CryptoManagerTest {

  @Test
  public void encryptsWithTheApplicationKeyAndRefusesWithoutOne() throws Exception {
    // a server where ENCRYPTION_KEY is empty: the application properties' cache holds it as read
    Field cache = ApplicationProperties.class.getDeclaredField("hs");
    // The cache field is private and static, so reflection opens it and get(null) reads it without
    // an instance.
    cache.setAccessible(true);
    Hashtable hs = (Hashtable) cache.get(null);
    hs.put("ENCRYPTION_KEY", "");
    try {
      CryptoManager.encrypt("AES", "secret");
      fail("encrypted without ENCRYPTION_KEY");
    } catch (Exception refused) {
      assertEquals("The encryption key is not defined.", refused.getMessage());
    } finally {
      // This runs even when the refusal assertion fails, so the planted blank value does not stay
      // in the shared static cache for the calls below or for other tests.
      hs.remove("ENCRYPTION_KEY");
    }
    String aes = CryptoManager.encrypt("AES", "secret");
    assertNotEquals("secret", aes);
    assertEquals("secret", CryptoManager.decryptAES(aes));
    // encrypt with "AES" must give exactly the text encryptAES gives with the configured key, so
    // the AES output is the same for the same key and input.
    assertEquals(aes, CryptoManager.encryptAES("secret", ApplicationProperties.getProperty("ENCRYPTION_KEY")));
    String des = CryptoManager.encrypt("DES", "secret");
    assertNotEquals(aes, des);
    assertEquals("secret", CryptoManager.decryptDES(des));
    // The SHA1 type gives a fixed digest, so its output is compared with a constant and not
    // decrypted.
    assertEquals("e53e230f35ee1f058832fec639bce320e95a6ebf", CryptoManager.encrypt("SHA1", "secret"));
  }
}
