package com.lanvalix.fsc.common.security;

import com.lanvalix.fsc.common.Base64;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.ResourceBundle;

import sun.security.tools.keytool.CertAndKeyGen;
import sun.security.x509.X500Name;

/**
 * This class provides the maintenance functionality of the SSL 'keytool' program.  It provides the following functionality:
 * <ul>
 *   <li>Creates a new, empty keystore
 *   <li>Opens an existing keystore
 *   <li>Adds certificates to a keystore
 *   <li>Generates a self-signed certificate
 * </ul>
 **/
public class KeyStoreMaint {
  static ResourceBundle res = ResourceBundle.getBundle("com.lanvalix.fsc.common.security.Resources");
  
  /** Number of bits for a public/private key. */
  public static final int KEYBITS = 2048;
  
  /** The key algorithm */
  public static final String KEYALG = "RSA";
  
  /** The signature algorithm used with KEYALG for a public/private key. */ 
  public static final String KEYALG_DESCRIPTION = "SHA256withRSA";
  
  /** The number of seconds in one day. */
  public static final int SECONDS_IN_DAY = 24 * 60 * 60;
  
  /** The current keystore */
  protected KeyStore keystore;
  
  /** The name of the current keystore */
  protected String   ksName;
  
  /** The password for the current keystore */
  protected String   ksPassword;
  
  /**
   * Constructor to set the keystore.  If the file doesn't exist, it is ignored.  If the password is invalid, an exception is thrown < p>
   * 
   * @param filename  Name of the keystore file to load.
   * @param password  Password to access the keystore.
   * @throws KeyStoreMaintException if the keystore file cannot be opened.
   **/
  public KeyStoreMaint(String filename, String password) throws KeyStoreMaintException {
    // Both are kept because every change rewrites the whole keystore file to ksName using
    // ksPassword.
    ksName = filename;
    ksPassword = password;
    try {
      keystore = KeyStore.getInstance("JKS");
    }
    catch (KeyStoreException kse) {
      throw new KeyStoreMaintException(res.getString("KSERR_INIT"), kse);
    }
    
    // Open keystore
    FileInputStream inp = null;
    try {
      inp = new FileInputStream(filename);
    }
    catch (IOException ioe) {
      // We will ignore this, since they can still generate a self-signed
      // certificate, or set the whole client store later.
      return;
    }
    finally {
      // With no file, this creates an empty keystore
      try {
        // This runs in finally, so it also runs after the return above. When the file could not be
        // opened, inp is null and load(null, ...) initializes an empty keystore; without that,
        // later keystore calls would fail as uninitialized. A null password fails here and is
        // wrapped as KSERR_OPEN.
        keystore.load(inp, password.toCharArray());
      }
      catch (Exception e) {
        throw new KeyStoreMaintException(res.getString("KSERR_OPEN"), e);
      }
      finally {
        FileHelper.closeNoThrow(inp);
      }
    }  
  }
  
  /**
   * Adds the specified certificate to the list of valid certs for this server.
   * 
   * @param alias        The name to assign this cert.
   * @param cert         File with the certificate.
   * @param certPassword Password for the certificate's keystore entry (if the entry already exists).
   *                     If null, then the keystore's password is used.
   * @throws KeyStoreMaintException
   **/
  public void addCertificate(String alias, File cert, String certPassword) throws KeyStoreMaintException {
    InputStream inp = null;
    try {
      inp = new FileInputStream(cert);
      addCommon(alias, inp, certPassword);
    }
    catch (IOException ioe) {
      throw new KeyStoreMaintException(res.getString("CERTERR_OPEN") + cert.getAbsolutePath(), ioe);
    }
    finally {
      FileHelper.closeNoThrow(inp);
    }
  }
  
  /**
   * Adds the specified certificate to the list of valid certs for this server.
   * 
   * @param alias        The name to assign this cert.
   * @param cert         String representation of the base64-encoded certificate.
   * @param certPassword Password for the certificate's keystore entry (if the entry already exists).
   *                     If null, then the keystore's password is used.
   * @throws KeyStoreMaintException
   **/
  public void addCertificate(String alias, String cert, String certPassword) throws KeyStoreMaintException {
    // Uses the platform charset, which is enough for Base64 or PEM text since it is plain ASCII.
    InputStream inp = new ByteArrayInputStream(cert.getBytes());
    addCommon(alias, inp, certPassword);
  }
  
  /**
   * Adds the specified certificate to the list of valid certs for this server.
   * 
   * @param alias        The name to assign this cert.
   * @param inp          Input stream (from a file or from a string) of the certificate.
   * @param certPassword Password for the certificate's keystore entry (if the entry already exists).
   *                     If null, then the keystore's password is used.
   * @throws KeyStoreMaintException
   **/
  private void addCommon(String alias, InputStream inp, String certPassword) throws KeyStoreMaintException {
    OutputStream out = null;
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      X509Certificate[] cert = new X509Certificate[1];
      // An X.509 CertificateFactory accepts either DER bytes or PEM text.
      cert[0] = (X509Certificate) cf.generateCertificate(inp);
      
      // A new alias, or one holding a trusted certificate, is simply overwritten below. An
      // existing key entry only gets its chain replaced.
      if (keystore.containsAlias(alias) && !keystore.isCertificateEntry(alias)) {
        if (keystore.isKeyEntry(alias)) {
          // If there is an entry for this alias, it must have the same
          // public key, or the update will fail.
          Certificate[] oldCert = keystore.getCertificateChain(alias);
          // Only the first certificate of the chain is compared
          PublicKey oldKey = oldCert[0].getPublicKey();
          PublicKey newKey = cert[0].getPublicKey();
          // The KeyStoreException is caught below and rewrapped as KSERR_SET plus the alias, with
          // this message as the cause.
          if (!oldKey.equals(newKey)) {
            String message = res.getString("KSERR_REPLACE");
            message = StringHelper.replaceAll(message, "${ALIAS}", alias);
            throw new KeyStoreException(message);
          }
          
          // Replace the chain of the existing key; if there is no key, nothing is changed.
          if (certPassword == null) {
            certPassword = ksPassword;
          }
          // A wrong entry password makes getKey throw, which is wrapped like every other failure.
          Key key = keystore.getKey(alias, certPassword.toCharArray());
          if (key != null) {
            keystore.setKeyEntry(alias, key, certPassword.toCharArray(), cert);
          }
        }
      }
      else {
        keystore.setCertificateEntry(alias, cert[0]);
      }
      // The entry password may differ from the store password, but the file is always written with
      // ksPassword.
      out = new FileOutputStream(ksName, false); //false to overwrite
      keystore.store(out, ksPassword.toCharArray());
    }
    catch (Throwable t) {
      throw new KeyStoreMaintException(res.getString("KSERR_SET") + alias, t);
    }
    finally {
      FileHelper.closeNoThrow(inp);
      FileHelper.closeNoThrow(out);
    }
  }
  
  /**
   * Deletes the specified certificate from the keystore.
   * 
   * @param alias to delete.
   * @throws KeyStoreMaintException
   **/
  public void deleteCertificate(String alias) throws KeyStoreMaintException {
    OutputStream out = null;
    try {
      // The entry is removed in memory first, so it stays removed even if writing the file fails.
      keystore.deleteEntry(alias);
      out = new FileOutputStream(ksName, false); //false to overwrite
      keystore.store(out, ksPassword.toCharArray());
    }
    catch (Throwable t) {
      throw new KeyStoreMaintException(res.getString("KSERR_DELETE"), t);
    }
    finally {
      FileHelper.closeNoThrow(out);
    }
  }
  
  /**
   * Generates a self-signed certificate from the parameters.
   * 
   * @param alias      Alias to set for the certificate
   * @param certPassword Password for the certificate's keystore entry (if the entry already exists).
   *                     If null, then the keystore's password is used.
   * @param commonName Common Name (name assigned to the cert).
   * @param orgUnit Org Unit
   * @param orgName Org Name
   * @param city City
   * @param state State
   * @param country Country
   * @param validDays Number of days during which the certificate is valid, starting today.
   * @throws KeyStoreMaintException
   **/
  public void generateCertificate(String alias, String certPassword,
      String commonName, String orgUnit, String orgName, String city, String state, String country, int validDays)
      throws KeyStoreMaintException  {
    try {
      if (keystore.containsAlias(alias)) {
        String message = res.getString("KSERR_KEYGEN_ALIAS_EXISTS");
        message = StringHelper.replaceAll(message, "${ALIAS}", alias);
        // This is caught by the outer catch, so callers see GENCERT_FAILED with this alias message
        // as the cause.
        throw new KeyStoreMaintException(message);
      }
  
      CertAndKeyGen ckg;
      ckg = new CertAndKeyGen(KEYALG, KEYALG_DESCRIPTION);
      ckg.generate(KEYBITS);
      PrivateKey pk = ckg.getPrivateKey();
  
      X509Certificate[] cert = new X509Certificate[1];
      cert[0] = ckg.getSelfCertificate(
          new X500Name(commonName, orgUnit, orgName, city, state, country),
          (long) validDays * SECONDS_IN_DAY);
  
      // Now store in keystore, using password specified
      if (certPassword == null) {
        certPassword = ksPassword;
      }
      FileOutputStream out = null;
      try {
        keystore.setKeyEntry(alias, pk, certPassword.toCharArray(), cert);
        out = new FileOutputStream(ksName, false); //false to overwrite
        keystore.store(out, ksPassword.toCharArray());
      }
      catch (IOException ioe) {
        String message = res.getString("KSERR_KEYGEN_WRITE") + ksName;
        throw new KeyStoreMaintException(message);
      }
      finally {
        FileHelper.closeNoThrow(out);
      }
    }
    catch (Exception e) {
      throw new KeyStoreMaintException(res.getString("GENCERT_FAILED"), e);
    }
  }
  
  /**
   * Returns a list of aliases for all the entries loaded.  The list is sorted by alias.
   * 
   * @return array of aliases.  If an error occurs, returns an empty array.
   **/
  public String[] getAliases() {
    String[] list;
    try {
      // The array is sized from size() and filled from aliases(), then sorted. On
      // KeyStoreException an empty array is returned, so callers get no rows rather than an error.
      list = new String[keystore.size()];
      int i = 0;
      Enumeration bag = keystore.aliases();
      while (bag.hasMoreElements()) {
        list[i++] = (String) bag.nextElement();
      }
      Arrays.sort(list);
    }
    catch (KeyStoreException kse) {
      // That really shouldn't have happened!
      list = new String[0];
    }
    
    return list;
  }
  
  /**
   * Gets a representation of the certificate, in a PEM file (base64-encoded).
   * 
   * @param alias Alias of the certificate.
   * 
   * @return Binary image of the PEM.  Returns null on error. 
   */
  public byte[] getCertificate(String alias) {
    byte[] certData;
    try {
      // An unknown alias gives null here; the resulting exception is caught and null is returned.
      Certificate cert = keystore.getCertificate(alias);
      String encoded = new String(Base64.encode(cert.getEncoded()));
      
      int len = encoded.length();
      
      // Create the certificate as a separate string, which requires newlines.
      String pem = "-----BEGIN CERTIFICATE-----" + "\r\n";
      // The Base64 body is split into 64-character lines, each ended by CRLF, between the PEM
      // header and footer.
      final int lineSize = 64;
      for (int i = 0; i < len; i += lineSize) {
        // to be safe, don't read past the end of the length of the last line
        int lineLength = i + lineSize < len ? lineSize : len - i;
        pem += encoded.substring(i, i + lineLength) + "\r\n";
      }
      pem += "-----END CERTIFICATE-----";
      
      certData = pem.getBytes();
    }
    catch (Exception e) {
      certData = null;
    }
    return certData;
  }
  
  /**
   * Returns the data from the KeyStore, in CertificateInfo objects.  The information is pulled 
   * from the entire KeyStore. 
   * 
   * @return Array of CertificateInfo objects which have been completely parsed.
   * @throws KeyStoreMaintException
   **/
  public CertificateInfo[] getCertificateData() throws KeyStoreMaintException {
    try {
      String[] list = getAliases();
      CertificateInfo[] ksData = new CertificateInfo[list.length];
  
      for (int i = 0; i < list.length; i++) {
        ksData[i] = new CertificateInfo();
        // For a key entry, getCertificate returns the first certificate of its chain. Only
        // KeyStoreException is caught here, so parse failures propagate unchanged.
        String text = keystore.getCertificate(list[i]).toString();
        // My Goodness!!  Can't they make it any harder to parse?
        parseEntry(list[i], text, ksData[i]);
      }
      return ksData;
    }
    catch (KeyStoreException kse) {
      throw new KeyStoreMaintException(res.getString("KSERR_READ"), kse);
    }
  }
  
  /**
   * Returns the data from the KeyStore, in a list of semicolon-delimited strings.
   * 
   * @return Array of strings containing the data. 
   * @throws KeyStoreMaintException
   **/
  public String[] getCertificateDataAsString() throws KeyStoreMaintException {
    try {
      String[] list = getAliases();
      String[] ksData = new String[list.length];
  
      for (int i = 0; i < list.length; i++) {
        String text = keystore.getCertificate(list[i]).toString();
        // My Goodness!!  Can't they make it any harder to parse?
        ksData[i] = parseEntry(list[i], text, null);
      }
      return ksData;
    }
    catch (KeyStoreException kse) {
      throw new KeyStoreMaintException(res.getString("KSERR_READ"), kse);
    }
  }
  
  /**
   * Parses the alias and data into semicolon-delimited form.  If a cert info object is passed in,
   * then it is also filled with the parsed data.
   * 
   * The data is the text form of a certificate; the result has the form
   * alias;version;algorithm;issuer;subject;validFrom;validUntil
   * where fields not found in the text are left empty.
   * 
   * @param alias Key for the parsed line.
   * @param data Data to parse.
   * @param info If not null, then this is filled with the parsed data.
   * @return including parsed data. 
   **/
  private String parseEntry(String alias, String data, CertificateInfo info) {
    if (info != null) {
      info.clear();
      info.setAlias(alias);
    }
    
    // Every field is followed by ";" except the last, so a missing field leaves an empty column
    // and the positions stay fixed.
    String entry = alias + ";";
    
    String text = data;
    int start;
    int end;
    String value;
  
    // Check for the cert version
    start = text.indexOf(res.getString("CERT_VERSION"));
    if (start != -1) {
      // Pull the version out
      entry += text.substring(start + 9, start + 11) + ";";
      if (info != null) {
        info.setVersion(text.substring(start + 9, start + 11));
      }
    }
    else {
      entry += ";";
    }
    
    // Cert algorithm
    start = text.indexOf(res.getString("CERT_SIGALG"));
    if (start != -1) {
      // If the delimiter is not found, end is -1 and substring throws.
      end = text.indexOf(",", start);
      value = text.substring(start + 21, end);
      entry += value + ";";
      if (info != null) {
        info.setAlgorithm(value);
      }
    }
    else {
      entry += ";";
    }
    
    // Issuer
    start = text.indexOf(res.getString("CERT_ISSUER"));
    if (start != -1) {
      // 10 is the newline character code, so the value runs to the end of its line.
      end = text.indexOf(10, start);
      value = text.substring(start + 8, end);
      entry += value + ";";
      if (info != null) {
        info.setIssuer(value);
      }
    }
    else {
      entry += ";";
    }
    
    // Subject
    start = text.indexOf(res.getString("CERT_SUBJECT"));
    if (start != -1) {
      end = text.indexOf(10, start);
      value = text.substring(start + 9, end);
      entry += value + ";";
      if (info != null) {
        info.setSubject(value);
      }
    }
    else {
      entry += ";";
    }
    
    // from
    start = text.indexOf(res.getString("CERT_FROM"));
    if (start != -1) {
      end = text.indexOf(",", start);
      value = text.substring(start + 7, end);
      entry += value + ";";
      if (info != null) {
        info.setValidFrom(value);
      }
    }
    else {
      entry += ";";
    }
    
    // until
    start = text.indexOf(res.getString("CERT_TO"));
    if (start != -1) {
      // 93 is the code for ']'. Validity-until is the last field and gets no trailing ";". When it
      // is absent, nothing is appended and the entry ends with ";".
      end = text.indexOf(93, start);
      entry += text.substring(start + 5, end);
      if (info != null) {
        info.setValidUntil(text.substring(start + 5, end));
      }
    }
    return entry;
  }
  
}
