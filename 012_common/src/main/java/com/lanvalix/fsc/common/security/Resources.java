/*
 * Supplies English message texts keyed by message ID through the ListResourceBundle mechanism,
 * which builds its lookup from the table that getContents returns. Texts containing ${ALIAS} hold
 * a placeholder for an alias name. Texts ending in a space or a colon and space are prefixes that
 * are followed by a file name, certificate field or value.
 */
package com.lanvalix.fsc.common.security;

import java.util.ListResourceBundle;

/**
 * This class provides message strings used by KeyStoreMaint.
 */
public class Resources extends ListResourceBundle
{

   /**
    * Each row is a key, then its text. The array is built as String[][], so every value is a
    * String, and it is returned as is, so a change to a row would show in every lookup.
    */
   static final Object[][] contents = new String[][]
   {
      { "CERT_FROM", "[From: " },
      { "CERT_ISSUER", "Issuer: " },
      { "CERT_SIGALG", "Signature Algorithm: " },
      { "CERT_SUBJECT", "Subject: " },
      { "CERT_TO", " To: " },
      { "CERT_VERSION", "Version: " },
      { "CSRERR_FAILED", "Unable to generate signing request" },
      { "CSRERR_NO_ALIAS", "Unable to generate signing request because ${ALIAS} doesn't exist" },
      { "CSRERR_NO_PRIVATE_KEY", "Unable to generate signing request because ${ALIAS} doesn't have a private key associated with it" },
      { "CSRERR_WRITE", "Unable to write certificate request file " },
      { "GENCERT_FAILED", "Unable to generate self-signed certificate" },
      { "KSERR_DELETE", "Unable to delete certificate" },
      { "KSERR_KEYGEN_ALIAS_EXISTS", "Unable to create key pair because ${ALIAS} already exists" },
      { "KSERR_KEYGEN_WRITE", "Unable to write the keystore " },
      { "KSERR_INIT", "The requested keystore type (JKS) is not available in the default provider package or any of the other provider packages that were searched" },
      { "KSERR_NO_PUBLIC_KEY", "There is no public key for ${ALIAS}" },
      { "KSERR_OPEN", "Unable to open keystore " },
      { "CERTERR_OPEN", "Unable to open certificate " },
      { "KSERR_READ", "Unable to read certificates from keystore" },
      { "KSERR_REPLACE", "Unable to replace certificate for ${ALIAS} because the new public key differs from the previous one." },
      { "KSERR_SET", "Unable to set certificate for " }
   };

   /**
    * ListResourceBundle calls this to build its key lookup; getString on any key above returns the
    * paired text.
    */
   public Object[][] getContents()
   {
      return contents;
   }
}
