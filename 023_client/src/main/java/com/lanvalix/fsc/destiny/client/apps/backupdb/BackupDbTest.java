/*
 * JUnit tests for BackupDb, the database backup tool: copying and deleting files, reading database
 * details, parsing size strings, printing help text and loading config.properties into system
 * properties. suite() wraps the selected test methods in a BaseTestSetup and stores it in the
 * static setup field. The tests use that field for the database connection and for
 * trackAdds/removeAdds, so they need suite() to have run first. The copy and delete tests expect a
 * SQL Server instance and an sa password, and they touch real files only when the database is on
 * this machine.
 */
package com.lanvalix.fsc.destiny.client.apps.backupdb;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.CmdLineUtil;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.data.CmdLineReturn;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public final class BackupDbTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT"; // Make sure this is set to the correct type of test.
    /**
     * Set only by suite(); every test that calls trackAdds, removeAdds or getConnection on it
     * fails with a null reference if the tests run without going through suite().
     */
    public static BaseTestSetup setup = null;
    
    protected static final Logger logger = Logger.getLogger(BackupDbTest.class);
    
    /**
     * Read from the SA_PASSWORD system property in setUp and handed to each BackupDb through
     * setPassword before it talks to the server.
     */
    private String SA_PASSWORD;

    public BackupDbTest(String testName)
    {
        super(testName);
    }
    
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
        
        // Runs before each test, so a property set on the command line applies to every test
        // method.
        SA_PASSWORD = System.getProperty("SA_PASSWORD");
        assertNotNull("No SA_PASSWORD system property defined.");
    }

    @Override
    public void tearDown()
            throws Exception
    {
        super.tearDown();
    }
    
    //
    // Tests
    //
    
    /**
     * This test copies a file, locally and through a UNC path.
     * 
     * @throws Exception
     */
    public void testCopyFile() throws Exception
    {
        BackupDb bu = new BackupDb();
        bu.setPassword(SA_PASSWORD);
        String ip = InetAddress.getLocalHost().getHostAddress();
        String dbIP = System.getProperty("DB_IP", "");
        
        File src = File.createTempFile("test", "file.txt");
        File dest = new File(src.getParent(), ("copied_" + src.getName()));
        File uncFile = new File(dest.getAbsolutePath().charAt(0) + ":\\copied_unc_" + src.getName());
        String uncPath = "\\\\" + ip + "\\" + dest.getAbsolutePath().charAt(0) + "$\\copied_unc_" + src.getName();
        
        try
        {
            // trackAdds and removeAdds are paired across try/finally, so removeAdds still runs
            // when an assertion fails part way.
            setup.trackAdds();
            FileHelper.writeBinaryDataNoThrow(RandomHelper.getChars(65535).getBytes("UTF-16LE"), src, false);
            
            // A missing source and an unreachable share are checked first, because copyFile must
            // report false rather than throw for both.
            boolean result = bu.copyFile("bogus_file.dat", dest.getAbsolutePath());
            assertFalse(bu.buildMsg("Should not have copied file"), result);

            result = bu.copyFile(src.getAbsolutePath(), "\\\\127.0.0.1\\invalidshare\\hello.dat");
            assertFalse(bu.buildMsg("Should not have copied file"), result);
            
            // CHECKSTYLE:OFF - Don't want the duplicate message without a good reason.
            if (!"127.0.0.1".equals(dbIP) &&
                !"localhost".equalsIgnoreCase(dbIP) &&
                !ip.equals(dbIP))
            {
                logger.info("testCopyFileUsingSQLServer skipping copying of files because of potential security restrictions on remote server.");
            }
            else
            {
                result = bu.copyFile(src.getAbsolutePath(), dest.getAbsolutePath());
                assertTrue(bu.buildMsg("Should have copied file"), result);
                assertTrue(bu.buildMsg("Should have copied file"), dest.exists());
                
                // Deleted right away so the later UNC copy cannot pass because of a file left by
                // the first copy.
                dest.delete(); // We aren't going to need the file there so remove it.
                
                result = bu.copyFile(src.getAbsolutePath(), uncPath);
                assertTrue(bu.buildMsg("Should have copied file"), result);
                assertTrue(bu.buildMsg("Should have copied file"), uncFile.exists());
                
                uncFile.delete(); // We aren't going to need the file there so remove it.
            }
            // CHECKSTYLE:ON
        }
        finally
        {
            // Each delete is repeated in finally so the temp files go even when an assertion stops
            // the test early; deleting a file that is already gone simply returns false.
            src.delete();
            dest.delete();
            uncFile.delete();
            
            setup.removeAdds();
        }
    }
    
    /**
     * This test creates two files and removes them.
     * 
     * @throws Exception
     */
    public void testDeleteFile() throws Exception
    {
        BackupDb bu = new BackupDb();
        bu.setPassword(SA_PASSWORD);
        String ip = InetAddress.getLocalHost().getHostAddress();
        String dbIP = System.getProperty("DB_IP", "");
        
        File src1 = File.createTempFile("test", "file.txt");
        File src2 = File.createTempFile("test", "file.txt");
        String uncPath = "\\\\" + ip + "\\" + src2.getAbsolutePath().replace(":", "$");
        
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            setup.trackAdds();
            // The two files are written with different encodings, so the two delete paths act on
            // files with different content.
            FileHelper.writeBinaryDataNoThrow(RandomHelper.getChars(65535).getBytes("UTF-16LE"), src1, false);
            FileHelper.writeBinaryDataNoThrow(RandomHelper.getChars(65535).getBytes("UTF-8"), src2, false);
            
            Hashtable<String, String> settings = new Hashtable<String, String>();

            // Snapshots every sp_configure option by name before any deleteFile call. The
            // statement is reused for each later query, and each new executeQuery replaces the
            // previous result set.
            stmt = conn.createStatement();
            rs = stmt.executeQuery("sp_configure");
            while (rs.next())
            {
                String name = rs.getString("name");
                String value = rs.getString("config_value");
                settings.put(name, value);
            }
            DbUtil.closeNoThrow(rs);
            
            boolean result = bu.deleteFile("bogus_file.dat");
            assertFalse(bu.buildMsg("Should not have deleted file"), result);
            
            // After each deleteFile call, successful or not, every option must exist in the
            // snapshot and keep its original config_value, so deleteFile has to leave the server
            // configuration as it found it.
            rs = stmt.executeQuery("sp_configure");
            while (rs.next())
            {
                String name = rs.getString("name");
                String value = rs.getString("config_value");
                String orgValue = settings.get(name);
                assertNotNull("Should have found value", orgValue);
                assertEquals("Parameter not restored: " + name, orgValue, value);
            }

            // An unreachable share must give false, and the configuration check after it confirms
            // the failure path also leaves the settings as they were.
            result = bu.deleteFile("\\\\" + ip + "\\invalidshare\\hello.dat");
            assertFalse(bu.buildMsg("Should not have deleted file"), result);
            
            rs = stmt.executeQuery("sp_configure");
            while (rs.next())
            {
                String name = rs.getString("name");
                String value = rs.getString("config_value");
                String orgValue = settings.get(name);
                assertNotNull("Should have found value", orgValue);
                assertEquals("Parameter not restored: " + name, orgValue, value);
            }
            
            // CHECKSTYLE:OFF - Don't want the duplicate message without a good reason.
            if (!"127.0.0.1".equals(dbIP) &&
                !"localhost".equalsIgnoreCase(dbIP) &&
                !ip.equals(dbIP))
            {
                logger.info("testDeleteFileUsingSQLServer skipping deleting files because of potential security restrictions on remote server.");
            }
            else
            {
                // As in testCopyFile, the real deletes run only against a local server, because
                // the result is checked with File.exists on this machine.
                result = bu.deleteFile(src1.getAbsolutePath());
                assertTrue(bu.buildMsg("Should have deleted file"), result);
                assertFalse(bu.buildMsg("Should have deleted file"), src1.exists());
                
                rs = stmt.executeQuery("sp_configure");
                while (rs.next())
                {
                    String name = rs.getString("name");
                    String value = rs.getString("config_value");
                    String orgValue = settings.get(name);
                    assertNotNull("Should have found value", orgValue);
                    assertEquals("Parameter not restored: " + name, orgValue, value);
                }

                // Deletes the same kind of file a second way, through the UNC form built above;
                // src2.exists() then confirms it went from the local path too.
                result = bu.deleteFile(uncPath);
                assertTrue(bu.buildMsg("Should have deleted file"), result);
                assertFalse(bu.buildMsg("Should have deleted file"), src2.exists());

                rs = stmt.executeQuery("sp_configure");
                while (rs.next())
                {
                    String name = rs.getString("name");
                    String value = rs.getString("config_value");
                    String orgValue = settings.get(name);
                    assertNotNull("Should have found value", orgValue);
                    assertEquals("Parameter not restored: " + name, orgValue, value);
                }
            }
            // CHECKSTYLE:ON
        }
        finally
        {
            src1.delete();
            src2.delete();
                
            setup.removeAdds();
        }
    }
    
    /**
     * This test tests the getDatabaseInfo method.
     * 
     * @throws Exception
     */
    public void testGetDatabaseInfo() throws Exception
    {
        BackupDb bu = new BackupDb();
        bu.setPassword(SA_PASSWORD);
        
        try
        {
            setup.trackAdds();
            
            // An unknown database name must give null rather than an object with empty fields.
            DatabaseInfo info = bu.getDatabaseInfo("NonExistentDatabase");
            assertNull(bu.buildMsg("Should not have gotten a DatabaseInfo object"), info);
            
            info = bu.getDatabaseInfo(DbUtil.getDbName());
            assertNotNull(bu.buildMsg("Should have gotten a DatabaseInfo object"), info);
            
            // getDbVersion is parsed as a number and must be above 805, and the file size, the
            // total size and the per-drive free space map must all be non-empty or positive.
            double dbVersion = Double.parseDouble(info.getDbVersion());
            assertTrue("dbinfo", info.getDbSize() > 0);
            assertNotNull("dbinfo", info.getDbVersion());
            assertTrue("bad dbversion (must be greater than 805): " + dbVersion, dbVersion > 805);
            assertTrue("bad MDF size", info.getMDFSize() > 0);
            assertTrue("No drive sizes reported", info.getAvailableSpaceMap().size() > 0);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Each case pairs an input with the expected byte count. The leading number is multiplied by
     * 1024 for K, 1024² for M and 1024³ for G, case-insensitively, and then rounded to a whole
     * number: 1.5 KB gives 1536, which becomes 2048, while 1.1 KB gives 1126.4, which becomes
     * 1024.
     */
    public void testSizeToLong() throws Exception
    {
        BackupDb bu = new BackupDb();

        // bytes
        assertEquals(-1, bu.sizeToLong("-1"));
        assertEquals(0, bu.sizeToLong("0"));
        assertEquals(0, bu.sizeToLong("0.0"));
        assertEquals(1, bu.sizeToLong("1"));
        assertEquals(1024, bu.sizeToLong("1024"));
        assertEquals(1024, bu.sizeToLong("1024 ")); // extra spaces will be trimmed
        // Every T case uses zero, so it passes whatever multiplier a T unit gets.
        assertEquals(0, bu.sizeToLong("0 TB")); // ignore values to the right of the unit value
        assertEquals(0, bu.sizeToLong("0.0 tba"));
        // An unknown word after the number leaves the value in bytes: 10241 minutes gives 10241.
        assertEquals(1, bu.sizeToLong("1 quart"));
        assertEquals(10241, bu.sizeToLong("10241 minutes"));
        assertEquals(10245, bu.sizeToLong("10245 dollars"));
        
        // K/KB
        assertEquals(1024, bu.sizeToLong("1 KB"));
        assertEquals(1024, bu.sizeToLong("1 kb"));
        assertEquals(1024, bu.sizeToLong("1.01 KB"));
        assertEquals(1024, bu.sizeToLong("1.00 kb"));
        assertEquals(1024, bu.sizeToLong("1.1 kb"));
        assertEquals(2048, bu.sizeToLong("1.5 KB"));
        
        // M/MB
        assertEquals(1048576, bu.sizeToLong("1 MB"));
        assertEquals(1048576, bu.sizeToLong("1 mb"));
        assertEquals(1048576, bu.sizeToLong("1.01 MB"));
        assertEquals(1048576, bu.sizeToLong("1.00 Mb"));
        assertEquals(1048576, bu.sizeToLong("1.1 mb"));
        assertEquals(2097152, bu.sizeToLong("1.5 MB"));
        
        // G/GB
        assertEquals(1073741824, bu.sizeToLong("1 GB"));
        assertEquals(1073741824, bu.sizeToLong("1 gb"));
        assertEquals(1073741824, bu.sizeToLong("1.01 GB"));
        assertEquals(1073741824, bu.sizeToLong("1.00 Gb"));
        assertEquals(1073741824, bu.sizeToLong("1.1 gb"));
        // The expected value needs a long literal because 1.5 GB rounded up to 2 GB is 2147483648,
        // one more than Integer.MAX_VALUE.
        assertEquals(2147483648L, bu.sizeToLong("1.5 GB"));
    }
    
    /**
     * This test executes BackupDB.bat with the '-help' command line argument
     * and examines the output to verify that it contains the expected help text.
     * 
     * @throws Exception
     *             if the test fails for any reason.
     */
    public void testHelpCmd() throws Exception
    {
        String cmd = "backupdb.bat -help";
        // Runs the batch file from the fscbin folder and waits for it; inputStream holds the
        // process's standard output as a string.
        CmdLineReturn retVal = CmdLineUtil.execCmdFromFscbinAndWait(cmd);
        String output = retVal.inputStream;        
        
        String[] expected = {"Usage: BackupDB mode params",
                "mode = one or more of the following:",
                "-backup (backup and compress db and resources -- required)",
                "-clean  (backup, clean backup, and compress db and resources)",
                "-send   (send backup, restarting if needed, via FTP)",
                "-sendentire (send entire backup via FTP)",
                "params = one or more of the following pairs in any order:",
                "-saPassword password (required)",
                "-dbName name (database to process -- required)",
                "-backupFolder dir (folder to store db backup)",
                "Notes: -clean requires specifying -backup",
                "-send and -sendentire requires specifying -backup or -backup -clean",
        };
            
        // Each expected line only has to appear somewhere in the output; its order and any extra
        // text are not checked.
        for (String line : expected)
        {
            assertTrue("unable to find correct help", output.indexOf(line) >= 0);
        }
    }
    
    /**
     * Tests that constructing a BackupDb loads the config.properties file into the system
     * properties, decrypting values written in the $ENC{...} form.
     */
    public void testInit_Encryption() throws Exception
    {
        String configFileFilename = null;
        File configFile = null;
        String savedConfigFileFilename = null;
        File savedConfigFile = null;
        boolean configFileWasCopied = false;
        boolean deleteTestConfigFile = false;
        
        try
        {
            // Back up existing config file if found
            String deployFolder = System.getenv("FSC_DESTINY_HOME");
            if (deployFolder == null)
            {
                deployFolder = ".";
            }
            // The config file lives under FSC_DESTINY_HOME\fsc\bin, or under .\fsc\bin relative to
            // the working directory when that variable is unset.
            configFile = new File(deployFolder + "\\fsc\\bin", "config.properties");
            configFileFilename = configFile.getAbsolutePath();

            if (configFile.exists())
            {
                // An existing config file is copied to a .saved file beside it so finally can put
                // the original back; the test stops if that copy fails, before anything overwrites
                // the file.
                savedConfigFileFilename = configFileFilename + ".saved";
                savedConfigFile = new File(savedConfigFileFilename);
                if (FileHelper.copyFile(configFile, savedConfigFile) == false)
                {
                    fail("test set-up issue - copying of config file to saved config file failed");
                }
                configFileWasCopied = true;
            }
            
            // Data to use with the test
            String keyNonEncrypted = "KEY_FOR_A_NON_ENCRYPTED_VALUE";
            String valueNonEncrypted = "non_encrypted_value";
            String keyEncrypted = "DB_PASSWORD";
            // A value in the $ENC{...} form must reach System.getProperty as valueDecrypted, while
            // the plain value must come through unchanged.
            String valueEncrypted = "$ENC{TDNUMkdpU1FxR0xYT3BKOUtJZWxiZw}";
            String valueDecrypted = "makeitso";
            
            // Add the data to the config file
            configFile = new File(configFileFilename);
            configFile.createNewFile();
            // FileOutputStream truncates the file, so any entries from an existing config file are
            // gone and only the two test properties are present when BackupDb reads it.
            FileOutputStream fos = new FileOutputStream(configFile);
            fos.write((
                    keyNonEncrypted + "=" + valueNonEncrypted + "\n" +
                    keyEncrypted + "=" + valueEncrypted + "\n"
                ).getBytes());
            fos.flush();
            fos.close();
            // Set only after the write succeeds, so finally deletes the file only once the test
            // has written it.
            deleteTestConfigFile = true;
            
            // Call the BackupDb constructor to instantiate a BackupDb object
            // and cause its processing of the config file
            new BackupDb();
            
            assertEquals("value for non-encrtyped key", valueNonEncrypted, System.getProperty(keyNonEncrypted));
            assertEquals("value for encrtyped key", valueDecrypted, System.getProperty(keyEncrypted));

        }
        finally
        {
            // Clean up
            if (deleteTestConfigFile == true)
            {
                // The test file is deleted first, then the saved original is copied back and its
                // .saved file removed. When no original existed, no config file is left behind.
                configFile = new File(configFileFilename);
                configFile.delete();
            }
            if (configFileWasCopied == true)
            {
                configFile = new File(configFileFilename);
                savedConfigFile = new File(savedConfigFileFilename);
                FileHelper.copyFile(savedConfigFile, configFile);
                savedConfigFile = new File(savedConfigFileFilename);
                savedConfigFile.delete();
            }
        }
    }
    
    public static void main(String[] args)
    {
        // Set before the runner starts so the test framework can detect data left over by the
        // tests.
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        
        // Sets up log4j logging before any test writes a log line.
        DestinyConfigurator.configure();
        
        String[] testCaseName = { BackupDbTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {
        // NOTE: to run a single method include the test_type system property
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The new suite is empty, so countTestCases() < 1 is always true, and the suite always
        // comes from getSpecificTestMethods, which can narrow the run to one method through the
        // test_type property.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(BackupDbTest.class);
        }
        
        // Keeping the wrapper in the static field gives every test method the same setup object.
        setup = new BaseTestSetup(newSuite);
        
        return setup;
    }
}
