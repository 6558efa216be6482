package com.lanvalix.fsc.common.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateFactory;

import junit.framework.TestCase;

/**
 * Keeps a keystore file as its users do: a self-signed certificate is made, read back from the
 * file, and a second one under the same alias is refused.
 */
public class KeyStoreMaintLibraryTest extends TestCase
{
    public void testGeneratesAndReadsBackACertificate() throws Exception {
        File file = File.createTempFile("keystore", ".ks");
        file.delete();
        try {
            KeyStoreMaint maint = new KeyStoreMaint(file.getPath(), "storepass");
            maint.generateCertificate("server", null, "localhost", "Unit", "Org", "City", "State", "US", 30);

            CertificateInfo[] infos = new KeyStoreMaint(file.getPath(), "storepass").getCertificateData();
            assertEquals(1, infos.length);
            assertEquals("server", infos[0].getAlias());
            assertTrue(infos[0].getSubject(), infos[0].getSubject().startsWith("CN=localhost, OU=Unit, O=Org"));
            assertEquals(infos[0].getSubject(), infos[0].getIssuer());

            try {
                maint.generateCertificate("server", null, "other", "Unit", "Org", "City", "State", "US", 30);
                fail("a second certificate under the same alias");
            }
            catch (KeyStoreMaintException expected) {
                // the alias is taken
            }
        }
        finally {
            file.delete();
        }
    }

    public void testWrittenPemReadsBack() throws Exception {
        File file = File.createTempFile("keystore", ".ks");
        file.delete();
        try {
            KeyStoreMaint maint = new KeyStoreMaint(file.getPath(), "storepass");
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Several key pairs, so that some certificates' Base64 text does not end in '='
            for (int i = 0; i < 20; i++) {
                maint.generateCertificate("c" + i, null, "host" + i, "Unit", "Org", "City", "State", "US", 30);
                byte[] pem = maint.getCertificate("c" + i);
                assertEquals(new String(pem), maint.keystore.getCertificate("c" + i),
                    factory.generateCertificate(new ByteArrayInputStream(pem)));
            }
        }
        finally {
            file.delete();
        }
    }
}
