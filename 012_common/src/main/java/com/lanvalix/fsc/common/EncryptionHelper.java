package com.lanvalix.fsc.common;

/**
 * <b>Common</b> The EncryptionHelper is a utility class that supports the use of encrypted values in
 * property files. Encrypted property values are wrapped as {@code $ENC{...}}.
 *
 */
public class EncryptionHelper extends com.lanvalix.fsc.commons.security.EncryptionHelper {
  
  public static final String ENC_PREFIX="$ENC{";
  public static final String ENC_SUFFIX="}";
  
  public static boolean isEncryptedPropertyValue(String s) {
    // Both wrapper parts are required. "$ENC{}" counts as encrypted; null and a bare "$ENC{" do
    // not.
    return s!=null && s.startsWith(ENC_PREFIX) && s.endsWith(ENC_SUFFIX);
  }

}
