/*
 * Tests UpgradeConfigPropertiesStep against real consortium and district databases and against
 * config files written under a temporary install path. Each test registers Database objects in the
 * static UpgradeInfo and writes config.properties variants into a fsc/bin folder. It then runs the
 * step and checks backups, rewritten lines or untouched files, and deletes the files and added
 * test data in finally blocks. setUp and tearDown reset UpgradeInfo and clear the temporary fsc
 * folder around every test. All tests depend on the static BaseTestSetup that suite() creates, so
 * they must run through that suite.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.destiny.client.apps.common.CommonHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.BaseConfigPropertiesStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.UpgradeConfigPropertiesStep;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.SystemCheck;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.security.Key;
import java.sql.Connection;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class is for testing methods in UpgradeConfigPropertiesStep.java
 */
public final class UpgradeConfigPropertiesStepCPTest extends DestinyTestCase {
    
	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	public final static String TEST_MODE = "CONSORTIUM";
	public final static boolean RUNS_STANDALONE = true;
	
	
	/**
	 * Creates the test case with the given name.
	 * @param s
	 */
	public UpgradeConfigPropertiesStepCPTest(String s) {
		super(s);
	}

	/** This is used to initialize variables before each test method. */
	@Override
	public void setUp() throws Exception
	{
		// Only the library/textbook test uses this JDBC URL, to open its own extra connections.
		url = DbUtil.getJDBCUrl();
		//get rid of the directory and all contents
		FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/fsc/");
		// UpgradeInfo is static and shared by every test, so it is reset here and again in
		// tearDown; that way databases and paths registered by one test are not seen by the next.
		UpgradeInfo.reset();
		// This is the default install root; most tests replace it with a random subdirectory
		// before they write files.
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
		
		// The password may come wrapped as $ENC{...}; the block below unwraps it so that later
		// Database objects get a usable value.
		DB_PASSWORD = "$ENC{DB_PASSWORD_PLACEHOLDER}";
        // Port and IP come from JVM system properties and are null when unset.
        // Properties.setProperty rejects null values, so the conversion test needs both properties
        // to be set.
        DB_PORT = System.getProperty("DB_PORT");
        DB_IP = System.getProperty("DB_IP");
        if (EncryptionHelper.isEncrypted(DB_PASSWORD))
        {
            Key passKey = EncryptionUtil.generateAESKey("AES_KEY_PLACEHOLDER");
            // The $ENC{ prefix and closing brace are stripped, and the rest is Base64-decoded to a
            // string. It is then decrypted with the AES key from generateAESKey.
            DB_PASSWORD = EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(DB_PASSWORD.replace("$ENC{", "").replace("}", "")), passKey);
        }
		
		// The base setUp runs only after the static upgrade state and password are ready.
		super.setUp();
	}

	/** This is used to clean up data variables after each test method. */
	@Override
	public void tearDown() throws Exception
	{
		UpgradeInfo.reset();
		//get rid of the directory and all contents
		FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/fsc/");
		super.tearDown();
	}
	
	/**
	 * The consortium database is marked distributed and the district database is not, and the
	 * version string "100" sets the backup suffix. Running the step for each database must leave
	 * config.properties.100 and config.properties.<member context>.100 next to the originals.
	 */
	public void testRun_CreatesBackupFilesForAllContexts_10_0() throws Exception
    {
        //test setup
        File consortiumConfigProps = null;
        File districtConfigProps = null;
        File configSampleProps = null;
        try
        {
            // trackAdds makes removeAdds in finally delete the member this test adds.
            setup.trackAdds();
            setup.useConsortium();
            TestConsortiumMember mem = TestConsortiumMember.getInstance();
            setup.add(mem);
            Database consortiumDB = new Database();
            // setup.getConnection follows the context that was last selected. The consortium
            // database gets a consortium connection here, and districtDB gets the member's
            // connection after useConsortiumMember.
            consortiumDB.setConnection_TestingOnly(setup.getConnection());
            consortiumDB.setContextName(UserContext.getMyContextName());
            consortiumDB.setDistributed(true);
            UpgradeInfo.addDatabase(consortiumDB);
            UpgradeInfo.setDbVersionString("100");
            setup.useConsortiumMember(mem);
            Database districtDB = new Database();
            districtDB.setConnection_TestingOnly(setup.getConnection());
            districtDB.setContextName(mem.getConsortiumContextName());
            districtDB.setDistributed(false);
            UpgradeInfo.addDatabase(districtDB);
            // A random numeric suffix gives each run a fresh install root, so files left by
            // another run cannot change the result.
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + RandomHelper.getInteger());
            File binDirectory = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin");
            binDirectory.mkdirs();
            consortiumConfigProps = new File(binDirectory.getAbsolutePath() 
                    + "/config.properties");
            districtConfigProps = 
                new File(binDirectory.getAbsolutePath() + "/config.properties." 
                        + mem.getConsortiumContextName());
            configSampleProps = 
                new File(binDirectory.getAbsolutePath() + "/config.properties.sample");
            // Each file is built as a temp file and then renamed into fsc/bin. windows-1252
            // matches the encoding used to read the results back.
            File tempFile = FileHelper.createTempFileFromString(
                "DB_NAME=127.0.0.1\nJUNKKEY=JUNKVALUE", "windows-1252");
            // The consortium file has two lines and no trailing newline.
            tempFile.renameTo(consortiumConfigProps);
            tempFile = FileHelper.createTempFileFromString("ASDF=true\n", 
                "windows-1252");
            tempFile.renameTo(districtConfigProps);
            tempFile = FileHelper.createTempFileFromString("DB_NAME=localhost\n", 
                "windows-1252");
            tempFile.renameTo(configSampleProps);
            
            //test datarun
            BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(consortiumDB);
            assertTrue(step.run());
            
            //was backup created?
            File backupFile = new File(binDirectory.getAbsolutePath() + "/config.properties.100");
            assertTrue(backupFile.exists());
            String [] lines = 
                FileHelper.readAllLinesFromFile(backupFile, "windows-1252");
            // The backup still holds the two original lines. This test's sibling shows the live
            // file growing to nine lines, so the backup has to be made before the rewrite.
            assertEquals(2, lines.length);
            
            //and now for the districts
            step = new UpgradeConfigPropertiesStep(districtDB);
            assertTrue(step.run());
            
            backupFile = new File(binDirectory.getAbsolutePath() + "/config.properties." 
                    + mem.getConsortiumContextName() + ".100");
            assertTrue(backupFile.exists());
            lines = FileHelper.readAllLinesFromFile(backupFile, "windows-1252");
            // The district backup keeps the single line "ASDF=true".
            assertEquals(1, lines.length);
        }
        finally
        {
            // getFscDestinyPath still returns the random root set above, so the last call removes
            // this test's whole fsc tree.
            setup.removeAdds();
            FileHelper.deleteNoThrow(consortiumConfigProps);
            FileHelper.deleteNoThrow(districtConfigProps);
            FileHelper.deleteNoThrow(configSampleProps);
            FileHelper.deleteDirectoryAndContents(
                    UpgradeInfo.getFscDestinyPath() + "/fsc/");
        }
    }

    /**
     * Same flow as the "100" case, but with version string "101"; this proves that the backup
     * suffix follows the version string, e.g. config.properties.101.
     */
    public void testRun_CreatesBackupFilesForAllContexts_10_1() throws Exception
    {
        //test setup
        File consortiumConfigProps = null;
        File districtConfigProps = null;
        File configSampleProps = null;
        try
        {
            setup.trackAdds();
            setup.useConsortium();
            TestConsortiumMember mem = TestConsortiumMember.getInstance();
            setup.add(mem);
            Database consortiumDB = new Database();
            consortiumDB.setConnection_TestingOnly(setup.getConnection());
            consortiumDB.setContextName(UserContext.getMyContextName());
            consortiumDB.setDistributed(true);
            UpgradeInfo.addDatabase(consortiumDB);
            UpgradeInfo.setDbVersionString("101");
            setup.useConsortiumMember(mem);
            Database districtDB = new Database();
            districtDB.setConnection_TestingOnly(setup.getConnection());
            districtDB.setContextName(mem.getConsortiumContextName());
            districtDB.setDistributed(false);
            UpgradeInfo.addDatabase(districtDB);
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + RandomHelper.getInteger());
            File binDirectory = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin");
            binDirectory.mkdirs();
            consortiumConfigProps = new File(binDirectory.getAbsolutePath() 
                    + "/config.properties");
            districtConfigProps = 
                new File(binDirectory.getAbsolutePath() + "/config.properties." 
                        + mem.getConsortiumContextName());
            configSampleProps = 
                new File(binDirectory.getAbsolutePath() + "/config.properties.sample");
            File tempFile = FileHelper.createTempFileFromString(
                "DB_NAME=127.0.0.1\nJUNKKEY=JUNKVALUE", "windows-1252");
            tempFile.renameTo(consortiumConfigProps);
            tempFile = FileHelper.createTempFileFromString("ASDF=true\n", 
                "windows-1252");
            tempFile.renameTo(districtConfigProps);
            tempFile = FileHelper.createTempFileFromString("DB_NAME=localhost\n", 
                "windows-1252");
            tempFile.renameTo(configSampleProps);
            
            //test datarun
            BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(consortiumDB);
            assertTrue(step.run());
            
            //was backup created?
            File backupFile = new File(binDirectory.getAbsolutePath() + "/config.properties.101");
            assertTrue(backupFile.exists());
            String [] lines = 
                FileHelper.readAllLinesFromFile(backupFile, "windows-1252");
            assertEquals(2, lines.length);
            
            //and now for the districts
            step = new UpgradeConfigPropertiesStep(districtDB);
            assertTrue(step.run());
            
            backupFile = new File(binDirectory.getAbsolutePath() + "/config.properties." 
                    + mem.getConsortiumContextName() + ".101");
            assertTrue(backupFile.exists());
            lines = FileHelper.readAllLinesFromFile(backupFile, "windows-1252");
            assertEquals(1, lines.length);
        }
        finally
        {
            setup.removeAdds();
            FileHelper.deleteNoThrow(consortiumConfigProps);
            FileHelper.deleteNoThrow(districtConfigProps);
            FileHelper.deleteNoThrow(configSampleProps);
            FileHelper.deleteDirectoryAndContents(
                    UpgradeInfo.getFscDestinyPath() + "/fsc/");
        }
    }
    
    /**
     * No version string is set here. The district database shares the consortium-style context
     * name and uses config.properties.destiny. The consortium file must be rewritten but keep both
     * original entries, while the district file must stay byte-for-byte one line.
     */
    public void testRun_ContextConfigPropertiesDoesNotGetTouched() throws Exception
    {
        File consortiumConfigProps = null;
        File districtConfigProps = null;
        File configSampleProps = null;
        try
        {
            setup.trackAdds();
            setup.useConsortium();
            TestConsortiumMember mem = TestConsortiumMember.getInstance();
            setup.add(mem);
            Database consortiumDB = new Database();
            consortiumDB.setConnection_TestingOnly(setup.getConnection());
            consortiumDB.setContextName(UserContext.getMyContextName());
            consortiumDB.setDistributed(true);
            UpgradeInfo.addDatabase(consortiumDB);
            setup.useConsortiumMember(mem);
            Database districtDB = new Database();
            districtDB.setConnection_TestingOnly(setup.getConnection());
            districtDB.setContextName(UserContext.getMyContextName());
            districtDB.setDistributed(false);
            UpgradeInfo.addDatabase(districtDB);
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + RandomHelper.getInteger());
            File binDirectory = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin");
            binDirectory.mkdirs();
            consortiumConfigProps = new File(binDirectory.getAbsolutePath() 
                    + "/config.properties");
            districtConfigProps = 
                new File(binDirectory.getAbsolutePath() + "/config.properties.destiny");
            configSampleProps = 
                new File(binDirectory.getAbsolutePath() + "/config.properties.sample");
            File tempFile = FileHelper.createTempFileFromString(
                "DB_NAME=127.0.0.1\nJUNKKEY=JUNKVALUE", "windows-1252");
            tempFile.renameTo(consortiumConfigProps);
            tempFile = FileHelper.createTempFileFromString("ASDF=true\n", 
                "windows-1252");
            tempFile.renameTo(districtConfigProps);
            tempFile = FileHelper.createTempFileFromString("DB_NAME=localhost\n", 
                "windows-1252");
            tempFile.renameTo(configSampleProps);
            
            //test datarun
            BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(consortiumDB);
            assertTrue(step.run());
            
            //was config.properties touched?
            String [] lines = 
                FileHelper.readAllLinesFromFile(consortiumConfigProps, "windows-1252");
            // The two original keys survive, and the step adds lines until the file holds exactly
            // nine.
            assertEquals("should have our db_name line and 7 others by default", 
                9, lines.length);
            List lineList = Arrays.asList(lines);
            assertTrue("Should have DB_NAME=127.0.0.1", lineList.contains("DB_NAME=127.0.0.1"));
            assertTrue("Should have JUNKKEY=JUNKVALUE", 
                lineList.contains("JUNKKEY=JUNKVALUE"));
            
            //and now for the districts
            step = new UpgradeConfigPropertiesStep(districtDB);
            assertTrue(step.run());
            lines = FileHelper.readAllLinesFromFile(districtConfigProps, 
                "windows-1252");
            // The district file is checked for exactly one line, equal to "ASDF=true", so any
            // rewrite or appended key fails the test.
            assertEquals(1, lines.length);
            assertEquals("ASDF=true", lines[0]);
        }
        finally
        {
            setup.removeAdds();
            FileHelper.deleteNoThrow(consortiumConfigProps);
            FileHelper.deleteNoThrow(districtConfigProps);
            FileHelper.deleteNoThrow(configSampleProps);
            FileHelper.deleteDirectoryAndContents(
                    UpgradeInfo.getFscDestinyPath() + "/fsc/");
        }
    }
    
    /**
     * There are three contexts here. The first member has a site that is both library and
     * textbook, and the second member has a textbook-only site. The assertion only covers the
     * second member's file, which must not receive the ENABLE_TEXTBOOK_ISBN_IMAGES key.
     */
    public void testRun_ConfigPropertiesUpdatesForLibraryTextbookSites() throws 
    Exception
    {
        File consortiumConfigProps = null;
        File districtConfigProps = null;
        File districtConfigProps2 = null;
        File configSampleProps = null;
        File configBat = null;
        Connection connConsortium = null;
        Connection connDistrict1 = null;
        Connection connDistrict2 = null;
        try
        {
            setup.trackAdds();
            setup.useConsortium();
            TestConsortiumMember mem = TestConsortiumMember.getInstance();
            setup.add(mem);
            setup.useConsortiumMember(mem);
            TestSite site = new TestSite();
            site.setLibrarySite(true);
            site.setTextbookSite(true);
            setup.add(site);
            TestConsortiumMember mem2 = TestConsortiumMember.getInstance();
            setup.add(mem2);
            setup.useConsortiumMember(mem2);
            TestSite site2 = new TestSite();
            site2.setLibrarySite(false);
            site2.setTextbookSite(true);
            setup.add(site2);
            // Switches back to the consortium so that getMyDbName and getMyContextName below
            // describe the consortium database.
            setup.useConsortium();
            Database consortiumDB = new Database();
            consortiumDB.setDbName(UserContext.getMyDbName());
            connConsortium = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN, 
                DbUtil.CIRCCATADMIN_PASSWORD);
            consortiumDB.setConnection_TestingOnly(setup.getConnection());
            consortiumDB.setContextName(UserContext.getMyContextName());
            consortiumDB.setDistributed(true);
            UpgradeInfo.addDatabase(consortiumDB);
            mem.useMe();
            Database districtDB = new Database();
            districtDB.setDbName(mem.getDatabaseName());
            connDistrict1 = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN, 
                DbUtil.CIRCCATADMIN_PASSWORD);
            // USE switches this raw connection to the member's database. Each district therefore
            // queries its own data instead of sharing setup's single current connection.
            DbUtil.executeUpdate(connDistrict1, "USE " + mem.getDatabaseName());
            districtDB.setConnection_TestingOnly(connDistrict1);
            districtDB.setContextName(UserContext.getMyContextName());
            districtDB.setDistributed(false);
            UpgradeInfo.addDatabase(districtDB);
            mem2.useMe();
            Database districtDB2 = new Database();
            districtDB2.setDbName(mem2.getDatabaseName());
            connDistrict2 = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN, 
                DbUtil.CIRCCATADMIN_PASSWORD);
            DbUtil.executeUpdate(connDistrict2, "USE " + mem2.getDatabaseName());
            districtDB2.setConnection_TestingOnly(connDistrict2);
            districtDB2.setContextName(UserContext.getMyContextName());
            districtDB2.setDistributed(false);
            UpgradeInfo.addDatabase(districtDB2);
            UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + RandomHelper.getInteger());
            File binDirectory = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin");
            binDirectory.mkdirs();
            consortiumConfigProps = new File(binDirectory.getAbsolutePath() 
                    + "/config.properties");
            districtConfigProps = 
                new File(binDirectory.getAbsolutePath() + "/config.properties." 
                        + mem.getContextName());
            districtConfigProps2 = 
                new File(binDirectory.getAbsolutePath() + "/config.properties." 
                        + mem2.getContextName());
            configSampleProps = 
                new File(binDirectory.getAbsolutePath() + "/config.properties.sample");
            // config.bat is written with "@echo off" next to the property files, so the step finds
            // it in fsc/bin.
            configBat = new File(binDirectory.getAbsolutePath() + "/config.bat");
        
            File tempFile = FileHelper.createTempFileFromString(
                "@echo off", "windows-1252");
            tempFile.renameTo(configBat);
            tempFile = FileHelper.createTempFileFromString(
                "DB_NAME=127.0.0.1\nJUNKKEY=JUNKVALUE", "windows-1252");
            tempFile.renameTo(consortiumConfigProps);
            tempFile = FileHelper.createTempFileFromString("ASDF=true\n", 
                "windows-1252");
            tempFile.renameTo(districtConfigProps);
            tempFile = FileHelper.createTempFileFromString("ASDF=true\n", 
                "windows-1252");
            tempFile.renameTo(districtConfigProps2);
            tempFile = FileHelper.createTempFileFromString("DB_NAME=localhost\n", 
                "windows-1252");
            tempFile.renameTo(configSampleProps);
            
            //test datarun
            BaseConfigPropertiesStep step = new UpgradeConfigPropertiesStep(consortiumDB);
            assertTrue(step.run());
            
            String [] lines = 
                FileHelper.readAllLinesFromFile(consortiumConfigProps, 
                "windows-1252");
            List<String> lineList = Arrays.asList(lines);
            
            boolean containsImageFlag = false;
            containsImageFlag = false;
            
            step = new UpgradeConfigPropertiesStep(districtDB2);
            step.run();
            
            
            lines = 
                FileHelper.readAllLinesFromFile(districtConfigProps2, 
                "windows-1252");
            lineList = Arrays.asList(lines);
            
            containsImageFlag = false;
            // The match is a substring test, so a commented-out line that mentions the key also
            // counts as present.
            for (String line : lineList)
            {
                if (line.contains("ENABLE_TEXTBOOK_ISBN_IMAGES"))
                {
                    containsImageFlag = true;
                    break;
                }
            }
            assertFalse("Should NOT have the Image flag in the config.properties.", containsImageFlag);
        }
        finally
        {
            // These three connections were opened by this test rather than by setup, so they are
            // closed here before the added data is removed.
            DbUtil.closeNoThrow(connConsortium);
            DbUtil.closeNoThrow(connDistrict1);
            DbUtil.closeNoThrow(connDistrict2);
            setup.removeAdds();
            FileHelper.deleteNoThrow(consortiumConfigProps);
            FileHelper.deleteNoThrow(districtConfigProps);
            FileHelper.deleteNoThrow(districtConfigProps2);
            FileHelper.deleteNoThrow(configSampleProps);
            FileHelper.deleteNoThrow(configBat);
            FileHelper.deleteDirectoryAndContents(
                    UpgradeInfo.getFscDestinyPath() + "/fsc/");
        }
    }
    
	/**
	 * Expected values are in kilobytes. 1048576 = 1024 × 1024 KB is 1 GB, 2621440 = 2.5 × 1048576
	 * is 2.5 GB, and 5242880 and 10485760 are 5 and 10 GB.
	 */
	public void testUpdateCacheCleanupSize() throws Exception
	{
		assertEquals("Should be 1GB", 1048576L, UpgradeConfigPropertiesStep.getCacheCleanupSize(4000L));
        assertEquals("Should be 2.5GB", 2621440L, UpgradeConfigPropertiesStep.getCacheCleanupSize(6000L));
        assertEquals("Should be 5GB", 5242880L, UpgradeConfigPropertiesStep.getCacheCleanupSize(11000L));
        assertEquals("Should be 10GB", 10485760L, UpgradeConfigPropertiesStep.getCacheCleanupSize(21000L));
	}
	

    /**
     * Converts a customer file against a sample file into a separate output file. The three sample
     * lines must come first, unchanged. Seven generated keys follow in alphabetical order, the
     * customer's comments are dropped, and its capacity values of 1 are replaced by 30 and 6.
     */
    public void testconvertCustomerConfigPropertiesToNewVersion_OverridesConsortiumSettings() throws
       Exception
    {
        File customerPropsFile = null;
        File configSampleFile = null;
        File outFile = null;
        UpgradeConfigPropertiesStep upgrade = null;
        try
        {
            setup.trackAdds();
            setup.useConsortium(); 
            TestConsortiumMember [] mem = TestConsortiumMember.createArray(2);
            setup.add(mem);
            
            CommonHelper.loadJDBCDriver();
            // The site count goes into the shared upgrade properties before the conversion runs.
            // The test also creates 2 and 4 real sites across the two members.
            UpgradeInfo.getUpgradeProperties().setProperty(
                    "upgrade.site.count", "100");
            
            // Each Database is built from connection properties instead of an injected connection.
            // DB_NAME is read after the matching context switch, so every database points at its
            // own context.
            Properties configProps = new Properties();
            configProps.setProperty("DB_PASSWORD", DB_PASSWORD);
            configProps.setProperty("DB_PORT", DB_PORT);
            configProps.setProperty("DB_IP", DB_IP);
            configProps.setProperty("DB_NAME", UserContext.getMyDbName());
            configProps.setProperty("DB_INSTANCE", System.getProperty("DB_INSTANCE"));
            
            Database consortiumDB = new Database(configProps);
            consortiumDB.setContextName(UserContext.getMyContextName());
            consortiumDB.setDistributed(true);
            UpgradeInfo.addDatabase(consortiumDB);
            
            setup.useConsortiumMember(mem[0]);
            
            TestSite [] sites0 = TestSite.createArray(2);
            setup.add(sites0);
            
            configProps = new Properties();
            configProps.setProperty("DB_PASSWORD", DB_PASSWORD);
            configProps.setProperty("DB_PORT", DB_PORT);
            configProps.setProperty("DB_IP", DB_IP);
            configProps.setProperty("DB_NAME", UserContext.getMyDbName());
            configProps.setProperty("DB_INSTANCE", System.getProperty("DB_INSTANCE"));
            
            Database districtDB1 = new Database(configProps);
            districtDB1.setContextName(UserContext.getMyContextName());
            districtDB1.setDistributed(false);
            UpgradeInfo.addDatabase(districtDB1);
            
            setup.useConsortiumMember(mem[1]);
            
            TestSite [] sites1 = TestSite.createArray(4);
            setup.add(sites1);
            
                       
            configProps = new Properties();
            configProps.setProperty("DB_PASSWORD", DB_PASSWORD);
            configProps.setProperty("DB_PORT", DB_PORT);
            configProps.setProperty("DB_IP", DB_IP);
            configProps.setProperty("DB_NAME", UserContext.getMyDbName());
            configProps.setProperty("DB_INSTANCE", System.getProperty("DB_INSTANCE"));
            
            Database districtDB2 = new Database(configProps);
            districtDB2.setContextName(UserContext.getMyContextName());
            districtDB2.setDistributed(false);
            UpgradeInfo.addDatabase(districtDB2);
            
            //create the config.properties from above and a sample file            
            customerPropsFile = FileHelper.createTempFileFromString(
                      "#comment\nSMALL_ENTITY_MIN_CAPACITY=1\nSMALL_ENTITY_MAX_CAPACITY=1\n#end comment", "windows-1252");
            configSampleFile = FileHelper.createTempFileFromString(
                    "# comment DB_IP\nDB_IP=\n# end comment\n", "windows-1252");
            // outFile starts with text, so the exact ten-line check proves that the conversion
            // overwrites the file instead of appending to it.
            outFile = FileHelper.createTempFileFromString(
                      "Better overwrite me", "windows-1252");
            
            upgrade = 
                new UpgradeConfigPropertiesStep(consortiumDB);
            
            // The two middle arguments are passed as null; only the sample, the customer file and
            // the output file are given.
            boolean success = upgrade.convertCustomerConfigPropertiesToNewVersion(
                        configSampleFile, customerPropsFile, 
                        null, null, outFile);
            assertTrue(success);
            
            String [] results = FileHelper.readAllLinesFromFile(outFile, "windows-1252");
            // On a failed count, the full converted content is appended to the message.
            assertEquals("Incorrect number of lines in results." 
                    + writeOutLinesForDebug(results), 10, results.length);
            int row = 0;
            assertEquals("# comment DB_IP", results[row++]);
            assertEquals("DB_IP=", results[row++]);
            assertEquals("# end comment", results[row++]);
            assertEquals("DB_HOST=${DB_IP}${DB_PORT}", results[row++]);
            // Only the key is checked, because the cache size value depends on the machine running
            // the test.
            assertTrue(results[row++].contains("MAX_CACHE_IN_KB="));            
          //125 processes for 32 bit and 350 for 64 bit
            assertEquals(
                SystemCheck.is32Bit(UpgradeHelper.getWindowsOS())
                ? "MAX_PROCESSES=125" : "MAX_PROCESSES=350",
                results[row++]);
            // The customer's values of 1 for both capacity keys do not survive; the converted file
            // holds 30 and 6.
            assertEquals("SMALL_ENTITY_MAX_CAPACITY=30", results[row++]);
            assertEquals("SMALL_ENTITY_MIN_CAPACITY=6", results[row++]);
            assertEquals("SQL_MAX_MEMORY=", results[row++]);
            assertEquals("SQL_MIN_MEMORY=", results[row++]);
        }
        finally
        {
            setup.removeAdds();
            FileHelper.deleteNoThrow(configSampleFile);
            FileHelper.deleteNoThrow(customerPropsFile);
            FileHelper.deleteNoThrow(outFile);
        }
     }
    
    
    /**
     * A consortium database gets no customer-number specific properties.
     * @throws Exception
     */
    public void testAddPropertiesForSpecificCustomerNumbers_IgnoresConsortium() 
                throws Exception
    {
        File customerNumbersFile = null;
        // A raw map stands in for the override map; after the call, TRACK_ANALYTICS must be absent
        // from it.
        Map overrideMap = new HashMap();
        try
        {
            setup.trackAdds();
            setup.useConsortium();
            final String DISTRICT_CUSTOMER_NUMBER = "9876543";
            // The customer numbers file mixes comment lines with three seven-digit numbers, so the
            // parser meets both kinds of line.
            customerNumbersFile = 
                FileHelper.createTempFileFromString(
                        "#comment\n1234567" + 
                        "\n"+ DISTRICT_CUSTOMER_NUMBER + "\n0321654\n#end comment",  "windows-1252");
            
            Database db = new Database();
            db = UpgradeHelper.getConsortiumDatabaseForTesting();
            // The JDBC driver is loaded before the step is built on the consortium test database.
            UpgradeHelper.loadJDBCDriver_ForTesting();
            
            UpgradeConfigPropertiesStep upgrade = 
                new UpgradeConfigPropertiesStep(db);
            upgrade.addPropertiesForSpecificCustomerNumbers(overrideMap, customerNumbersFile);
            assertNull("Property was not added for consortium", 
                overrideMap.get("TRACK_ANALYTICS"));
                
        }
        finally
        {
            setup.removeAdds();
            FileHelper.deleteNoThrow(customerNumbersFile);
        }
    }
    
    /**
     * Builds a header followed by one indexed line per entry, each ending in CRLF. Example: {"a"}
     * gives the header and then "String[0]=a".
     */
    private String writeOutLinesForDebug (String [] lines)
    {
        String result = "\r\nConverted Config.properties files is:\r\n";
        for (int i = 0; i < lines.length; i++)
        {
            result += "String["+i+"]=" + lines[i]+ "\r\n";
        }
        return result;
    }

	/**
	 * Assigned only in suite(); every test calls methods on it, so a test run outside that suite
	 * meets a null here.
	 */
	private static BaseTestSetup setup = null;
	/**
	 * These three static fields are refilled in each setUp from the password literal and system
	 * properties.
	 */
	private static String DB_PASSWORD;
	private static String DB_PORT;
	private static String DB_IP;
	/**
	 * Per-instance JDBC URL set in setUp.
	 */
	private String url;

	/** @param args */
	public static void main(String[] args) {
	// This lets you catch if any data is left over after execution. Can only be used in the main method, through java:
	System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");

	// This line sets up logging for tests.
	DestinyConfigurator.configure();
	
	// The runner is started with this class's name only.
	String [] testCaseName = {UpgradeConfigPropertiesStepCPTest.class.getName()};
	DestinyTestRunner.main(testCaseName);
}

	/** This method sets up the single test method or unit test mode for running the test. */
	public static Test suite() 
	{
		// if this app will be run from build
		// we need to run all the tests in the class
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite holds no tests, so this condition always holds, and the
		// methods to run come from getSpecificTestMethods.
		if(testType != null || newSuite == null || (newSuite.countTestCases() < 1) ) 
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(UpgradeConfigPropertiesStepCPTest.class);
		}

		// Wrapping the suite in BaseTestSetup and storing it statically gives every test method
		// the shared setup object.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
