package org.project.trunks.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class CryptoManagerTest {

  @Test
  public void encryptsWithTheApplicationKeyAndRefusesWithoutOne() throws Exception {
    try {
      CryptoManager.encrypt("AES", "secret");
      fail("encrypted without ENCRYPTION_KEY");
    } catch (Exception refused) {
      assertEquals("The encryption key is not defined.", refused.getMessage());
    }
    Locale locale = Locale.getDefault();
    // under the locale "test" the application bundle gets its key from application_test.properties
    Locale.setDefault(new Locale("test"));
    try {
      String aes = CryptoManager.encrypt("AES", "secret");
      assertNotEquals("secret", aes);
      assertEquals("secret", CryptoManager.decryptAES(aes));
      assertEquals(aes, CryptoManager.encryptAES("secret", "trunks-test-key!"));
      String des = CryptoManager.encrypt("DES", "secret");
      assertNotEquals(aes, des);
      assertEquals("secret", CryptoManager.decryptDES(des));
    } finally {
      Locale.setDefault(locale);
    }
    assertEquals("e5e9fa1ba31ecd1ae84f75caaa474f3a663f05f4", CryptoManager.encrypt("SHA1", "secret"));
  }
}
