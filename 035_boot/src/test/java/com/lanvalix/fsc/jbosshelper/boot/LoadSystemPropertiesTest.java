package com.lanvalix.fsc.jbosshelper.boot;

import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;

import java.io.File;
import java.io.FileWriter;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * The server's properties files as the bootstrap reads them into the system properties before JBoss starts.
 */
public class LoadSystemPropertiesTest extends TestCase
{
    private File file;

    protected void setUp() throws Exception
    {
        file = File.createTempFile("config", ".properties");
    }

    protected void tearDown()
    {
        file.delete();
    }

    public void testTokensNullsAndEncryptedPasswords() throws Exception
    {
        String password = "s&cret<1>";
        String encrypted = DestinyServerImpl.ENC_PREFIX
                + FSCBase64.encode(EncryptionUtil.encryptDataWithAES(password,
                        EncryptionUtil.generateAESKey("ri9&" + DestinyServerImpl.SERVER_PROPERTY_DB_PASSWORD + "es%^")))
                + DestinyServerImpl.ENC_SUFFIX;
        write("DB_HOST = dbserver\n"
                + "DB_URL=jdbc:jtds:sqlserver://${DB_HOST}/destiny\n"
                + "OLD_SETTING={null}\n"
                + "DB_PASSWORD=" + encrypted + "\n"
                + "SA_PASSWORD=" + encrypted + "\n");
        Properties system = new Properties();
        system.setProperty("OLD_SETTING", "from an earlier file");

        DestinyServerImpl.loadSystemProperties(file.getPath(), system, false);

        assertEquals("jdbc:jtds:sqlserver://dbserver/destiny", system.getProperty("DB_URL"));
        assertNull("{null} removes the property", system.getProperty("OLD_SETTING"));
        assertEquals(password, system.getProperty("DB_PASSWORD"));
        assertEquals("s&amp;cret&lt;1&gt;", system.getProperty("DB_PASSWORD_XML_SAFE"));
        assertFalse("the key is made from the property's name",
                password.equals(system.getProperty("SA_PASSWORD")));
    }

    public void testCircularTokenLeavesTheValueUnresolved() throws Exception
    {
        write("A=${B}\nB=${A}\n");
        Properties system = new Properties();
        DestinyServerImpl.loadSystemProperties(file.getPath(), system, false);
        assertEquals("${B}", system.getProperty("A"));
    }

    public void testUnknownTokenLeavesTheValueUnresolved() throws Exception
    {
        write("A=${NO_SUCH_SETTING_ANYWHERE}\nB=plain\n");
        Properties system = new Properties();
        DestinyServerImpl.loadSystemProperties(file.getPath(), system, false);
        assertEquals("${NO_SUCH_SETTING_ANYWHERE}", system.getProperty("A"));
        assertEquals("plain", system.getProperty("B"));
    }

    public void testMissingFileChangesNothing() throws Exception
    {
        Properties system = new Properties();
        DestinyServerImpl.loadSystemProperties(file.getPath() + ".missing", system, true);
        assertTrue(system.isEmpty());
    }

    private void write(String text) throws Exception
    {
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
    }
}
