/*
 * Maintains a JKS key store file. The constructor loads it, or starts with an empty store, and
 * later calls add, replace, delete or generate entries and list their certificates. Each
 * successful change writes the whole key store back to the same file with the key store password,
 * so memory and file stay in step. Certificate details are read by rendering each certificate with
 * toString and cutting fields out of that text at positions found with labels from the resource
 * bundle. Failures surface as KeyStoreMaintException with a bundle message, mostly wrapping the
 * underlying cause.
 */
package com.lanvalix.fsc.common.security;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.util.Base64;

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

import sun.security.x509.CertAndKeyGen;
import sun.security.x509.X500Name;

public class KeyStoreMaint {

    /**
     * Supplies both the error messages and the labels that parseEntry searches for, so field
     * extraction depends on those labels matching the certificate text.
     */
    static ResourceBundle res = ResourceBundle.getBundle("com.lanvalix.fsc.common.security.Resources");

    /**
     * Key size and key algorithm used only by generateCertificate, which passes KEYALG_DESCRIPTION
     * as the signature algorithm.
     */
    public static final int KEYBITS = 2048;
    public static final String KEYALG = "RSA";
    public static final String KEYALG_DESCRIPTION = "SHA256withRSA";
    /**
     * 60 × 60 × 24 = 86,400, used to turn a validity given in days into seconds.
     */
    public static final int SECONDS_IN_DAY = 60 * 60 * 24;

    /**
     * Loaded once in the constructor; every changing method stores it to ksName with ksPassword,
     * overwriting the file.
     */
    protected KeyStore keystore;
    protected String ksName;
    protected String ksPassword;

    /**
     * The password unlocks the file and also protects key entries whenever a method is given a
     * null entry password. If the file cannot be opened, the first successful change creates it.
     */
    public KeyStoreMaint(String filename, String password) throws KeyStoreMaintException {
        ksName = filename;
        ksPassword = password;
        FileInputStream inp = null;
        try {
            keystore = KeyStore.getInstance("JKS");
        } catch (KeyStoreException kse) {
            throw new KeyStoreMaintException(res.getString("KSERR_INIT"), kse);
        }
        try {
            try {
                inp = new java.io.FileInputStream(filename);
            } catch (java.io.IOException ioe) {
                // a missing keystore file yields a new, empty keystore
                inp = null;
            }
            // Any load failure, such as a wrong password or a file that is not a JKS store, is
            // wrapped as KSERR_OPEN.
            keystore.load(inp, password.toCharArray());
        } catch (Exception e) {
            throw new KeyStoreMaintException(res.getString("KSERR_OPEN"), e);
        } finally {
            FileHelper.closeNoThrow(inp);
        }
    }

    /**
     * If the file cannot be opened, its absolute path is appended to the CERTERR_OPEN message.
     */
    public void addCertificate(String alias, File cert, String certPassword) throws KeyStoreMaintException {
        InputStream inp = null;
        try {
            inp = new java.io.FileInputStream(cert);
            addCommon(alias, inp, certPassword);
        } catch (java.io.IOException ioe) {
            throw new KeyStoreMaintException(res.getString("CERTERR_OPEN") + cert.getAbsolutePath(), ioe);
        } finally {
            FileHelper.closeNoThrow(inp);
        }
    }

    /**
     * Takes the certificate as text, turned into bytes with the platform default charset;
     * addCommon closes the stream.
     */
    public void addCertificate(String alias, String cert, String certPassword) throws KeyStoreMaintException {
        InputStream inp = new ByteArrayInputStream(cert.getBytes());
        addCommon(alias, inp, certPassword);

    }

    /**
     * Parses one X.509 certificate from the stream, stores it under alias and saves the key store.
     * Any Throwable, including a parse error or the key mismatch below, is wrapped with KSERR_SET
     * plus the alias.
     */
    private void addCommon(String alias, InputStream inp, String certPassword) throws KeyStoreMaintException {
        OutputStream out = null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate[] cert = new X509Certificate[1];
            cert[0] = (X509Certificate) cf.generateCertificate(inp);

            // A new alias, or an existing trusted-certificate entry, just gets the certificate,
            // replacing any earlier one.
            if (!keystore.containsAlias(alias) || keystore.isCertificateEntry(alias)) {
                keystore.setCertificateEntry(alias, cert[0]);
            } else if (keystore.isKeyEntry(alias)) {
                Certificate[] oldCert = keystore.getCertificateChain(alias);
                PublicKey oldKey = oldCert[0].getPublicKey();
                PublicKey newKey = cert[0].getPublicKey();

                if (!oldKey.equals(newKey)) {
                    String message = KeyStoreMaint.res.getString("KSERR_REPLACE");
                    message = StringHelper.replaceAll(message, "${ALIAS}", alias);
                    throw new KeyStoreException(message);
                }

                // A null entry password falls back to the key store password, the same fallback
                // generateCertificate uses for new keys.
                if (certPassword == null) {
                    certPassword = ksPassword;
                }
                Key key = keystore.getKey(alias, certPassword.toCharArray());
                // When getKey returns null the chain is not replaced, but the key store is still
                // written below.
                if (key != null) {
                    // The whole chain is replaced by the single new certificate.
                    keystore.setKeyEntry(alias, key, certPassword.toCharArray(), cert);
                }
            }
            // false truncates the file, so the key store on disk is replaced as a whole.
            out = new FileOutputStream(ksName, false);
            keystore.store(out, ksPassword.toCharArray());
        } catch (Throwable t) {
            throw new KeyStoreMaintException(res.getString("KSERR_SET") + alias, t);
        } finally {
            FileHelper.closeNoThrow(inp);
            FileHelper.closeNoThrow(out);
        }
    }

    /**
     * The entry is removed in memory before the file is rewritten; if writing fails, the in-memory
     * store no longer has it while the file still does.
     */
    public void deleteCertificate(String alias) throws KeyStoreMaintException {
        OutputStream out = null;
        try {
            keystore.deleteEntry(alias);
            out = new FileOutputStream(ksName, false);
            keystore.store(out, ksPassword.toCharArray());
        } catch (Throwable t) {
            throw new KeyStoreMaintException(res.getString("KSERR_DELETE"), t);
        } finally {
            FileHelper.closeNoThrow(out);
        }
    }

    /**
     * Creates a new RSA key pair and a self-signed certificate for the given name parts, stored as
     * a key entry under an alias that must not exist yet. Every exception, including the alias
     * check and the write failure below, is rethrown wrapped in a GENCERT_FAILED exception.
     */
    public void generateCertificate(String alias, String certPassword, String commonName, String orgUnit,
            String orgName, String city, String state, String country, int validDays) throws KeyStoreMaintException {
        try {
            if (keystore.containsAlias(alias)) {
                String message = KeyStoreMaint.res.getString("KSERR_KEYGEN_ALIAS_EXISTS");
                message = StringHelper.replaceAll(message, "${ALIAS}", alias);
                throw new KeyStoreMaintException(message);
            }

            CertAndKeyGen ckg = new CertAndKeyGen(KEYALG, KEYALG_DESCRIPTION);
            ckg.generate(KEYBITS);
            PrivateKey pk = ckg.getPrivateKey();

            X509Certificate[] cert = new X509Certificate[1];
            // Validity is passed in seconds: 365 days gives 365 × 86,400 = 31,536,000.
            cert[0] = ckg.getSelfCertificate(new X500Name(commonName, orgUnit, orgName, city, state, country), validDays
                    * SECONDS_IN_DAY);

            if (certPassword == null) {
                certPassword = ksPassword;
            }
            FileOutputStream out = null;
            try {
                keystore.setKeyEntry(alias, pk, certPassword.toCharArray(), cert);
                out = new FileOutputStream(ksName, false);
                keystore.store(out, ksPassword.toCharArray());
            } catch (IOException ioe) {
                // The IOException is not attached as cause here; the message names the key store
                // file instead.
                String message = KeyStoreMaint.res.getString("KSERR_KEYGEN_WRITE") + ksName;
                throw new KeyStoreMaintException(message);
            } finally {
                FileHelper.closeNoThrow(out);
            }

        } catch (Exception e) {
            throw new KeyStoreMaintException(res.getString("GENCERT_FAILED"), e);
        }
    }

    /**
     * Returns every alias in ascending, case-sensitive String order. If the key store reports an
     * error, the result is an empty array rather than an exception.
     */
    public String[] getAliases() {
        String[] list;
        try {
            list = new String[keystore.size()];
            int i = 0;
            Enumeration bag = keystore.aliases();
            while (bag.hasMoreElements()) {
                list[i++] = (String) bag.nextElement();
            }
            Arrays.sort(list);
        } catch (KeyStoreException kse) {
            list = new String[0];
        }
        return list;
    }

    /**
     * Exports the certificate under alias as PEM text: the Base64 body sits between the BEGIN and
     * END markers, split into lines of 64 characters, each ended with CR LF. Any failure,
     * including an alias with no certificate, returns null.
     */
    public byte[] getCertificate(String alias) {
        byte[] certData;
        try {
            Certificate cert = keystore.getCertificate(alias);
            String encoded = new String(com.lanvalix.fsc.commons.util.Base64.encode(cert.getEncoded()));
            int len = encoded.length();
            String pem = "-----BEGIN CERTIFICATE-----\r\n";
            for (int i = 0; i < len; i += 64) {
                // The last line takes the remainder. For a 130-character body, i = 0 and i = 64
                // take 64 characters each, and i = 128 takes the last 2.
                int j = (i + 64 < len ? 64 : (len - i));
                pem += encoded.substring(i, i + j) + "\r\n";
            }
            pem += "-----END CERTIFICATE-----";
            certData = pem.getBytes();

        } catch (Exception e) {
            certData = null;
        }
        return certData;
    }

    /**
     * Builds one CertificateInfo per alias, in the sorted order from getAliases, from the
     * certificate's toString text.
     */
    public CertificateInfo[] getCertificateData() throws KeyStoreMaintException {
        try {
            String list[] = getAliases();
            CertificateInfo[] ksData = new CertificateInfo[list.length];

            for (int i = 0; i < list.length; i++) {
                ksData[i] = new CertificateInfo();
                String certText = keystore.getCertificate(list[i]).toString();
                parseEntry(list[i], certText, ksData[i]);
            }

            return ksData;

        } catch (KeyStoreException kse) {
            throw new KeyStoreMaintException(res.getString("KSERR_READ"), kse);
        }
    }

    /**
     * Same walk as getCertificateData, but returns parseEntry's semicolon-separated line for each
     * alias.
     */
    public String[] getCertificateDataAsString() throws KeyStoreMaintException {
        try {
            String list[] = getAliases();
            String[] ksData = new String[list.length];

            for (int i = 0; i < list.length; i++) {
                String certText = keystore.getCertificate(list[i]).toString();
                ksData[i] = parseEntry(list[i], certText, null);
            }

            return ksData;
        } catch (KeyStoreException kse) {
            throw new KeyStoreMaintException(res.getString("KSERR_READ"), kse);
        }
    }

    /**
     * Cuts version, signature algorithm, issuer, subject and validity dates out of the certificate
     * text, filling info as well when it is given. Each field starts a fixed number of characters
     * after its label's position and runs to a delimiter searched for from the label. The result
     * is alias;version;algorithm;issuer;subject;from;until, with empty fields where a label is
     * missing, so alias web with no label found gives "web;;;;;;".
     */
    private String parseEntry(String alias, String data, CertificateInfo info) {
        if (info != null) {
            info.clear();
            info.setAlias(alias);
        }

        String entry = alias + ";";

        String text = data;
        int index;
        int end;

        index = text.indexOf(res.getString("CERT_VERSION"));
        if (index != -1) {
            // The version is exactly two characters long.
            entry += text.substring(index + 9, index + 11) + ";";
            if (info != null)
                info.setVersion(text.substring(index + 9, index + 11));
        } else {
            entry += ";";
        }

        index = text.indexOf(res.getString("CERT_SIGALG"));
        if (index != -1) {
            end = text.indexOf(",", index);
            String value = text.substring(index + 21, end);
            entry += value + ";";
            if (info != null)
                info.setAlgorithm(value);
        } else {
            entry += ";";
        }

        index = text.indexOf(res.getString("CERT_ISSUER"));
        if (index != -1) {
            // Issuer and subject each run to the next character with code 10 after their label.
            end = text.indexOf(10, index);
            String value = text.substring(index + 8, end);
            entry += value + ";";
            if (info != null)
                info.setIssuer(value);
        } else {
            entry += ";";
        }

        index = text.indexOf(res.getString("CERT_SUBJECT"));
        if (index != -1) {
            end = text.indexOf(10, index);
            String value = text.substring(index + 9, end);
            entry += value + ";";
            if (info != null)
                info.setSubject(value);
        } else {
            entry += ";";
        }

        index = text.indexOf(res.getString("CERT_FROM"));
        if (index != -1) {
            end = text.indexOf(",", index);
            String value = text.substring(index + 7, end);
            entry += value + ";";
            if (info != null)
                info.setValidFrom(value);
        } else {
            entry += ";";
        }

        index = text.indexOf(res.getString("CERT_TO"));
        if (index != -1) {
            // The until date has no trailing separator and adds nothing when its label is missing,
            // so the line then ends right after the from field's separator.
            end = text.indexOf(93, index);
            entry += text.substring(index + 5, end);
            if (info != null)
                info.setValidUntil(text.substring(index + 5, end));
        }

        return entry;
    }
}
