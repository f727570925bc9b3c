package org.project.trunks.crypto;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5 hash of a text, as lower-case hex of its UTF-8 bytes.
 */
public class MD5Encoder
{
  public static String encode(String s)
  {
    // Fixing UTF-8 gives the same hash whatever the platform charset is. A null text throws
    // NullPointerException.
    return DigestUtils.md5Hex(s.getBytes(StandardCharsets.UTF_8));
  }
}
