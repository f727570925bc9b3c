/*
 * Turns a password string into a Base64 AES or DES ciphertext or a hex SHA-1 digest, and reverses
 * the two ciphers. The one-argument variants read the key from the ENCRYPTION_KEY application
 * property. encrypt picks one of those variants by mode name. The key text is used as raw UTF-8
 * bytes, so a value can only be read back by the matching decrypt method with the same key.
 */
package org.project.trunks.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.project.trunks.connection.ApplicationProperties;
import org.project.trunks.utilities.StringUtilities;

public class CryptoManager {
  /**
   * Mode names are matched case-sensitively, so "aes" throws. A null mode throws
   * NullPointerException.
   */
  public static String encrypt(String mode, String pwd) throws Exception{
    String result = "";
    if ( mode.equals("AES") )
      result = encryptAES(pwd);
    else if ( mode.equals("DES") )
      result = encryptDES(pwd);
    else if ( mode.equals("SHA1") )
      result = sha1(pwd);
    else
      throw new Exception("CryptoManager.encrypt - Mode [" + mode + "] is not recognized");
    return result;
  }
  
  public static String encryptAES(String pwd) throws Exception{
    String ENCRYPTION_KEY = ApplicationProperties.getProperty("ENCRYPTION_KEY");
    // An empty key is rejected here with a readable message before any cipher work starts.
    if ( StringUtilities.getNString(ENCRYPTION_KEY).equals("") )
      throw new Exception("The encryption key is not defined.");
    return encryptAES(pwd, ENCRYPTION_KEY);
  }
  
  public static String encryptAES(String pwd, String ENCRYPTION_KEY) throws Exception{
    // The key bytes go straight into the AES key, so the property must be 16, 24 or 32 bytes in
    // UTF-8, or init throws InvalidKeyException.
    SecretKey key = new SecretKeySpec(ENCRYPTION_KEY.getBytes("UTF8"), "AES");
    Cipher AesCipher = Cipher.getInstance("AES");
    byte[] byteText = pwd.getBytes("UTF8");  //Your plain text Strings
    //encryption 
    AesCipher.init(Cipher.ENCRYPT_MODE,key);  
    byte [] byteCipherText = AesCipher.doFinal(byteText);
    // Base64 makes the binary ciphertext storable as text; decryptAES decodes it before
    // decrypting.
    String encryptedPwd = new String(Base64.encodeBase64(byteCipherText));
	return encryptedPwd;
  }

  public static String decryptAES(String encryptedPwd) throws Exception{
    String ENCRYPTION_KEY = ApplicationProperties.getProperty("ENCRYPTION_KEY");
    if ( StringUtilities.getNString(ENCRYPTION_KEY).equals("") )
      throw new Exception("The encryption key is not defined.");
    return decryptAES(encryptedPwd, ENCRYPTION_KEY);
  }
  
  public static String decryptAES(String encryptedPwd, String ENCRYPTION_KEY) throws Exception{ 
    SecretKey key = new SecretKeySpec(ENCRYPTION_KEY.getBytes("UTF8"), "AES");
    byte[] decrypedPwdBytes = 
      Base64.decodeBase64(encryptedPwd.getBytes());  
    //key and cipher algorithm selection
    Cipher AesCipher = Cipher.getInstance("AES");
    AesCipher.init(Cipher.DECRYPT_MODE,key); 
    byte[] plainTextPwdBytes = AesCipher.doFinal(decrypedPwdBytes);  
    String passWd = new String(plainTextPwdBytes);  
	return passWd;
  }
  
  public static String encryptDES(String pwd) throws Exception {
    String plainTextPassword = pwd;
    // DESKeySpec takes the first 8 bytes of the key and throws if there are fewer.
    DESKeySpec keySpec = new DESKeySpec(ApplicationProperties.getProperty("ENCRYPTION_KEY").getBytes("UTF8"));
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey key = keyFactory.generateSecret(keySpec);
    byte[] cleartext = plainTextPassword.getBytes("UTF8");
    Cipher cipher = Cipher.getInstance("DES");
    cipher.init(Cipher.ENCRYPT_MODE, key);
    String encryptedPwd = new String(Base64.encodeBase64(cipher.doFinal(cleartext)));
	return encryptedPwd;
  }
  
  public static String decryptDES(String encryptedPwd) throws Exception{
    String ENCRYPTION_KEY = ApplicationProperties.getProperty("ENCRYPTION_KEY");
    if ( StringUtilities.getNString(ENCRYPTION_KEY).equals("") )
      throw new Exception("The encryption key is not defined.");
    DESKeySpec keySpec = new DESKeySpec(ENCRYPTION_KEY.getBytes("UTF8"));
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
    SecretKey key = keyFactory.generateSecret(keySpec);

    byte[] decrypedPwdBytes = Base64.decodeBase64(encryptedPwd.getBytes());  
    
    Cipher cipher = Cipher.getInstance("DES");

    cipher.init(Cipher.DECRYPT_MODE, key);  

    byte[] plainTextPwdBytes = (cipher.doFinal(decrypedPwdBytes));  
    
    String passWd = new String(plainTextPwdBytes);  
	return passWd;
  }
  
  public static String sha1(String input) throws NoSuchAlgorithmException {
	MessageDigest mDigest = MessageDigest.getInstance("SHA1");
	// The input is encoded with the platform default charset, so non-ASCII input can hash
	// differently on differently configured machines.
	byte[] result = mDigest.digest(input.getBytes());
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < result.length; i++) {
		// Adding 0x100 forces three hex digits so substring(1) keeps two, with a leading zero:
		// byte -1 gives 255+256=511="1ff" → "ff", byte 10 gives 266="10a" → "0a". The result is 40
		// lowercase hex characters.
		sb.append(Integer.toString((result[i] & 0xff) + 0x100, 16).substring(1));
	}
	return sb.toString();
}

}
