/*
 * Tests MigrateConfigPropertiesStep, which reads login and textbook settings from a properties
 * file and writes them into the ConfigDistrict and ConfigSite tables. setUp clears the temp fsc
 * directory, resets the shared static UpgradeInfo and registers one Database bound to the test
 * connection. It also snapshots the current district and site, which tearDown restores, so each
 * test starts from the same rows. Most tests write a temp properties file, check the starting
 * column values with count queries, call migrateProperties or run, and check the counts again. The
 * consortium tests put a distributed main Database ahead of the member and lay out versioned
 * config files under tmp/fsc/bin. suite() must build the static BaseTestSetup before any test
 * runs, because every test reads its connection from it.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeProperties;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.MigrateConfigPropertiesStep;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.churchill.JobConcurrency;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This test is to see if the MigrateConfigPropertiesStep is working correctly.
 * This needs a valid district to access.
 * 
 * This test will attempt to restore the test data to the data before it was run
 * at the end of each test.
 */
public final class MigrateConfigPropertiesStepTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * Static, so the BaseTestSetup built in suite() is visible to every test instance. It stays
	 * null until suite() runs, so a test method run without going through suite() fails at the
	 * first setup call in setUp.
	 */
	private static BaseTestSetup setup = null;

	/**
	 * Snapshots of the district and site configuration taken in setUp. tearDown calls
	 * restoreToEntity on both to undo the column changes the migrations make, so one test's writes
	 * do not become the next test's starting values.
	 */
	TestConfigDistrict tcd = null;
	TestConfigSite tcs = null;

	public MigrateConfigPropertiesStepTest(String testName)
	{
		super(testName);
	}

	/**
	 * Assigned again on every setUp from getJobConcurrency; the job name below is derived from it.
	 */
	JobConcurrency jc = null;
	String VALID_JOB_NAME_FOR_TESTING = null;

	/**
	 * Sets up the test
	 * 
	 * @throws Exception
	 */
	@Override
	public void setUp() throws Exception
	{		
		jc = JobConcurrency.getJobConcurrency();
		// Reads the sixth element of JOB_LIST, so that array needs at least six entries or setUp
		// throws ArrayIndexOutOfBoundsException before any test body runs.
		VALID_JOB_NAME_FOR_TESTING = JobConcurrency.getClassNameOnly(jc.JOB_LIST[5]);
		
		// Removes leftovers under tmp/fsc, such as the versioned config files and config.bat that
		// the consortium tests create in fsc/bin, so a file written by one test cannot be found by
		// a later one.
		FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/fsc/");

		// The reset must come before addDatabase so the list holds only this Database, at index 0.
		// The single-database tests fetch it with getDatabase(0); the consortium tests then insert
		// their main Database in front of it, which moves it to index 1.
		UpgradeInfo.reset();
		Database db = new Database();
		// Every Database in these tests shares this one connection, so each count query sees the
		// rows the step wrote, whichever Database the step ran for.
		db.setConnection_TestingOnly(setup.getConnection());
		// The consortium tests build the member config file name from this context name, as
		// config.properties.<context>.<version>.
		db.setContextName(UserContext.getMyContextName());
		UpgradeInfo.addDatabase(db);

		// Taken before any test body writes, so restoring it in tearDown brings back defaults such
		// as requireStrictPassword 0, passwordExpirationDays NULL and loginLockoutDelay 0 that
		// every test checks first.
		tcd = TestConfigDistrict.getCurrentDistrict();
		tcs = TestConfigSite.getCurrentSite(setup.getSiteID());

		super.setUp();
	}

	/**
	 * Restores the data to what it was before we ran the test
	 * 
	 * @throws Exception
	 */
	@Override
	public void tearDown() throws Exception
	{
		// Cleanup runs in the same order as setUp: shared static state and temp files first, then
		// the database rows. The next test therefore starts with an empty UpgradeInfo and no fsc
		// directory.
		UpgradeInfo.reset();
		FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/fsc/");
		// Writes back the district values captured in setUp, undoing for example
		// passwordExpirationDays 30 set by a migration. Without it the next test's starting check,
		// passwordExpirationDays IS NULL, would find no row.
		tcd.restoreToEntity();
		// Restores the original site row, including the TextbookCircView flags that some tests
		// check.
		tcs.restoreToEntity();
		super.tearDown();
	}

	/**
	 * The basic case: four valid login keys in a windows-1252 file, with comment lines around
	 * them, must all reach the single ConfigDistrict row, and migrateProperties must return true.
	 */
	public void testMigrateSecureLoginPropertiesToDatabase() throws Exception
	{

		File customerPropsFile = null;
		MigrateConfigPropertiesStep step = null;				
		
		try
		{
			// Each test installs its own UpgradeProperties on the shared UpgradeInfo before it
			// builds the step, rather than depending on properties left by another test after the
			// reset in setUp.
			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			// Lines starting with # are comments in properties format and carry no keys. The delay
			// value "1 hour" pairs a number with a unit, and the step converts it to seconds.
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "LOGIN_REQUIRE_STRICT_PASSWORD=true\n" + 
					                                                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30\n" + 
					                                                    "LOGIN_ATTEMPTS_ALLOWED=2\n" + 
					                                                    "LOGIN_LOCKOUT_DELAY=1 hour\n" + 
					                                                    "#end comment", "windows-1252");

			// The step is bound to the Database registered in setUp, which wraps the test
			// connection.
			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			// Each count of 1 means the single ConfigDistrict row holds the stated value. Together
			// these checks prove the row starts at its defaults, so the checks after the migration
			// show a real change.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			// migrateProperties takes the file directly, so the file lookup that run() performs is
			// not involved here.
			boolean success = step.migrateProperties(customerPropsFile);
			assertTrue(success);

			//the config properties should be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 1"));
			// The expiry days and attempt count are stored as written, as 30 and 2.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays = 30"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed = 2"));
			// Traced: 1 hour is 1 × 3600 = 3600 seconds.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 3600")); //seconds
		}

		finally
		{
			// Runs even when an assert fails, so the temp file is removed. It is reached with a
			// null argument if file creation threw before assignment.
			FileHelper.deleteNoThrow(customerPropsFile);
		}
	}
	
	/**
	 * No file is created here, so there is nothing to delete and the body has no try/finally.
	 */
	public void testMigrateSecureLoginPropertiesToDatabase_NoFile() throws Exception
	{

		File customerPropsFile = null;
		MigrateConfigPropertiesStep step = null;						

			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			// A null File must be treated as having nothing to migrate: the result is true and all
			// four columns stay at their defaults.
			boolean success = step.migrateProperties(customerPropsFile); //this is a null file
			assertTrue("We don't expect this to cause a problem", success);

			//the config properties should NOT be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0")); //seconds
			
			// A relative path that does not exist must also return true. Nothing is asserted about
			// the table after this second call.
			success = step.migrateProperties(new File("adfadf/dfadf")); //this file does not exist
			assertTrue("We don't expect this to cause a problem", success);
	}		
	
	/**
	 * Keys that are present but carry no usable value must change no column, and the call still
	 * succeeds.
	 */
	public void testMigrateSecureLoginPropertiesToDatabase_EmptyValues() throws Exception
	{

		File customerPropsFile = null;
		MigrateConfigPropertiesStep step = null;
		
		try
		{

			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			// The blank values are written in different ways: nothing after '=', a single space
			// after '=', and a key with no '=' at all.
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "LOGIN_REQUIRE_STRICT_PASSWORD=\n" + 
					                                                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS= \n" + 
					                                                    "LOGIN_ATTEMPTS_ALLOWED\n" + 
					                                                    "LOGIN_LOCKOUT_DELAY=\n" +
					                                                    "#end comment", "windows-1252");

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			boolean success = step.migrateProperties(customerPropsFile);
			assertTrue(success);

			//the config properties should NOT be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			// All four columns must keep their starting values, so a blank value never clears or
			// overwrites a setting.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));
	}	

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
		}		
	}

	/**
	 * A file holding only an unrecognised key must leave every column untouched and still return
	 * true, so an unknown key does not make the step fail.
	 */
	public void testMigrateSecureLoginPropertiesToDatabase_MissingEntries() throws Exception
	{

		File customerPropsFile = null;
		MigrateConfigPropertiesStep step = null;
		
		try
		{

			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			// RANDOM_GIBBERISH matches none of the login or textbook keys the other tests use.
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "RANDOM_GIBBERISH=1000\n" +
					                                                    "#end comment", "windows-1252");

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			boolean success = step.migrateProperties(customerPropsFile);
			assertTrue(success);

			//the config properties should NOT be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));
	}	

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
		}		
	}
	
	/**
	 * LOGIN_PASSWORD_EXPIRES_IN_DAYS appears twice, and the test expects the later line, 40, to be
	 * stored.
	 */
	public void testMigrateSecureLoginPropertiesToDatabase_DuplicateKeys() throws Exception
	{

		File customerPropsFile = null;
		MigrateConfigPropertiesStep step = null;
		
		try
		{

			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			// LOGIN_LOCKOUT_DELAY here is a bare 30 with no unit.
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "LOGIN_REQUIRE_STRICT_PASSWORD=true\n" + 
					                                                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30\n" + 
					                                                    "LOGIN_ATTEMPTS_ALLOWED=2\n" + 
					                                                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=40\n" + //this line should be used
					                                                    "LOGIN_LOCKOUT_DELAY=30\n" +
					                                                    "#end comment", "windows-1252");

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			boolean success = step.migrateProperties(customerPropsFile);
			assertTrue(success);

			//the config properties should be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 1"));
			// 40 from the later duplicate line, not 30 from the first one.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays = 40"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed = 2"));
			// Traced: a bare 30 is read as minutes, 30 × 60 = 1800 seconds, the same result the
			// conversion test gives for "30".
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 1800"));
		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
		}		
	}	

	/**
	 * Values that cannot be parsed for their column must not throw, must not change
	 * ConfigDistrict, and must leave both site textbook flags at 1, while the call still returns
	 * true.
	 */
	public void testMigrateSecureLoginPropertiesToDatabase_InvalidValues() throws Exception
	{

		File customerPropsFile = null;
		MigrateConfigPropertiesStep step = null;
		
		try
		{

			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			// A boolean where a day count belongs, words for the attempt count and delay, and
			// textbook values that are neither true nor false.
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "LOGIN_REQUIRE_STRICT_PASSWORD=skittles\n" + //should default to false/0
					                                                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=true\n" +
					                                                    "LOGIN_ATTEMPTS_ALLOWED=Alabama\n" + 
					                                                    "LOGIN_LOCKOUT_DELAY=Zombieland\n" +
					                                                    "TEXTBOOK_CIRC_TO_CLASS=Parking Garage\n" + // should be valid true value default
					                                                    "TEXTBOOK_CIRC_TO_TEACHER=77\n" + //should be valid true value default
					                                                    "#end comment", "windows-1252");

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			//These should both default to true
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigSite WHERE TextbookCircViewToClass = 1"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigSite WHERE TextbookCircViewToTeacher = 1"));

			
			// The inner try turns any exception from migrateProperties into a test failure with a
			// message, instead of letting it end the test as an error.
			try
			{
				boolean results = step.migrateProperties(customerPropsFile);
				//This should still return true since we can still save values.
				assertTrue(results);
		
			}
			catch(Exception ex)
			{
				//this should not happen
				fail("MigrateProperties should have failed when processing invalid values...but in a nice way.");
			}

			//the config properties should be NOT migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			// A failed parse must leave the column at its starting value, so each count matches
			// the count taken before the migration.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(),"SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(),"SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(),"SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			//These should both default to true
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(),"SELECT Count(*) FROM ConfigSite WHERE TextbookCircViewToClass = 1"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigSite WHERE TextbookCircViewToTeacher = 1"));

		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
		}		
	}

	/**
	 * Covers spaces around and inside values. Padded values such as "true    " and "  2  " are
	 * expected to migrate as true and 2. For "3 0 hours" the test expects 180 seconds, which is 3
	 * × 60, the result a bare 3 would give under the minutes rule. The site flags given " false "
	 * and "fa lse" are expected to stay at 1.
	 */
	public void testMigrateSecureLoginPropertiesToDatabase_ValueHasSpaces() throws Exception
	{

		File customerPropsFile = null;
		MigrateConfigPropertiesStep step = null;
		
		try
		{
			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);
			
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "LOGIN_REQUIRE_STRICT_PASSWORD=true    \n" + 
						                                                "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30 \n" + 
						                                                "LOGIN_ATTEMPTS_ALLOWED=  2  \n" + 
						                                                "LOGIN_LOCKOUT_DELAY=3 0 hours\n" +
					                                                    "TEXTBOOK_CIRC_TO_CLASS= false \n" + 
					                                                    "TEXTBOOK_CIRC_TO_TEACHER=fa lse\n" +
					                                                    "#end comment", "windows-1252");

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			//These should both default to true
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigSite WHERE TextbookCircViewToClass = 1"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigSite WHERE TextbookCircViewToTeacher = 1"));
			
			boolean success = step.migrateProperties(customerPropsFile);
			assertTrue(success);

			//the config properties should be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 1"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays = 30"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed = 2"));
			// 180 = 3 × 60; the "0 hours" part of the value does not produce an hour-based figure.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 180")); //seconds

			//These should both still be true
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigSite WHERE TextbookCircViewToClass = 1"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigSite WHERE TextbookCircViewToTeacher = 1"));
		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
		}		
	}
	
	/**
	 * A zero-byte file has no keys, so nothing changes and the result is true.
	 */
	public void testMigrateSecureLoginPropertiesToDatabase_EmptyConfigProps() throws Exception
	{

		File customerPropsFile = null;
		MigrateConfigPropertiesStep step = null;
		
		try
		{

			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			// An empty string gives a zero-length file, not a missing one.
			customerPropsFile = FileHelper.createTempFileFromString("", "windows-1252");

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			boolean success = step.migrateProperties(customerPropsFile);
			assertTrue(success);

			//the values should be unchanged
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));
		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
		}		
	}	

	/**
	 * These asserts pin down the conversion. null gives 0 and a bare number is read as minutes (30
	 * → 1800). H, hr, hour and hours mean hours (2 → 7200); S, sec, SECS, second and seconds mean
	 * seconds. MS, MILLI, millis, MILLISECOND and MILLISECONDS mean milliseconds divided by 1000
	 * (6000 → 6). Unit matching ignores case. An unrecognised unit falls back to minutes (60000
	 * days → 3600000), and "-10 rubles" → 600 shows the sign is dropped.
	 */
	public void testConvertLoginLockoutDelayToMillis()  throws Exception
	{
		assertEquals("Wrong minutes value", 0, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds(null));
		// A bare 30 is treated as minutes: 30 × 60 = 1800.
		assertEquals("Wrong minutes value", 1800, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("30"));
		assertEquals("Wrong minutes value", 7200, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("2 H"));
		// 100 × 3600 = 360000.
		assertEquals("Wrong minutes value", 360000, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("100 hr"));
		assertEquals("Wrong minutes value", 7200, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("2 hour"));
		assertEquals("Wrong minutes value", 7200, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("2 hours"));
		// Seconds are kept as they are, so 120 stays 120.
		assertEquals("Wrong minutes value", 120, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("120 S"));
		assertEquals("Wrong minutes value", 120, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("120 sec"));
		assertEquals("Wrong minutes value", 120, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("120 SECS"));
		assertEquals("Wrong minutes value", 120, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("120 second"));
		assertEquals("Wrong minutes value", 120, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("120 seconds"));
		// 600000 / 1000 = 600.
		assertEquals("Wrong minutes value", 600, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("600000 MS"));
		assertEquals("Wrong minutes value", 600, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("600000 MILLI"));
		// 6000 / 1000 = 6.
		assertEquals("Wrong minutes value", 6, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("6000 millis"));
		assertEquals("Wrong minutes value", 600, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("600000 MILLISECOND"));
		assertEquals("Wrong minutes value", 60, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("60000 MILLISECONDS"));
		// The unit "days" is not recognised, so minutes apply: 60000 × 60 = 3600000.
		assertEquals("Wrong minutes value", 3600000, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("60000 days"));
		// The unit is not recognised and the minus sign is dropped: 10 × 60 = 600.
		assertEquals("Wrong minutes value", 600, MigrateConfigPropertiesStep.convertLoginLockoutDelayToSeconds("-10 rubles"));

	}
	
	/**
	 * Adds a TestSiteTextbook so ConfigSite holds two rows, then migrates TEXTBOOK_CIRC_TO_CLASS
	 * and TEXTBOOK_CIRC_TO_TEACHER set to false. The test expects all three view flags to stay 1
	 * on both sites.
	 */
	public void testMigrateTextbookCheckoutPropertiesToDatabase() throws Exception
	{

		TestSiteTextbook site = new TestSiteTextbook();
		File customerPropsFile = null;
		
		MigrateConfigPropertiesStep step = null;						
		
		try
		{
			// trackAdds must come before add so that removeAdds in finally deletes the extra site.
			// The site snapshot taken in setUp covers only the original site.
			setup.trackAdds();
			setup.add(site);

			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "TEXTBOOK_CIRC_TO_CLASS=false\n" + 
					                                                    "TEXTBOOK_CIRC_TO_TEACHER=false\n" + 
					                                                    "#end comment", "windows-1252");

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			// Both sites should start with every view flag set.
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToPatron = 1"));
			// Each count of 2 means both the original site and the added one have the flag set.
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToClass = 1"));
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToTeacher = 1"));

			// Both keys were false in the file, yet the asserts below expect the flags to remain 1
			// on both rows.
			boolean success = step.migrateProperties(customerPropsFile);
			assertTrue(success);

			// The view flags should be unchanged.
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToPatron = 1"));
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToClass = 1"));
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToTeacher = 1"));
		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
			// Removes the site added at the start, so later tests again see one ConfigSite row and
			// their counts of 1 hold.
			setup.removeAdds();
		}		
	}	
	
	/**
	 * The same layout as the previous test, with TEACHER set to true; again every flag is expected
	 * to stay 1 on both sites.
	 */
	public void testMigrateTextbookCheckoutPropertiesToDatabase_TrueValue()
			throws Exception
	{

		TestSiteTextbook site = new TestSiteTextbook();
		File customerPropsFile = null;
		
		MigrateConfigPropertiesStep step = null;						
		
		try
		{
			setup.trackAdds();
			setup.add(site);

			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "TEXTBOOK_CIRC_TO_CLASS=false\n" + 
					                                                    "TEXTBOOK_CIRC_TO_TEACHER=true\n" + 
					                                                    "#end comment", "windows-1252");

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));

			// Both sites should start with every view flag set.
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToPatron = 1"));
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToClass = 1"));
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToTeacher = 1"));

			boolean success = step.migrateProperties(customerPropsFile);
			assertTrue(success);

			// The view flags should be unchanged.
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToPatron = 1"));
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToClass = 1"));
			assertEquals(2, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT Count(*) FROM ConfigSite "
							+ "WHERE TextbookCircViewToTeacher = 1"));
		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
			setup.removeAdds();
		}		
	}
	
	
	
	/**
	 * Consortium case in which the main config file carries the login settings and the member's
	 * own file holds only comments. Running the step for the distributed main Database changes
	 * nothing. Running it for the member applies the main file's values, so the main settings
	 * reach a member whose file sets none of them.
	 */
	public void testMigrateSecureLoginPropertiesToDatabaseConsortiumSettingsAppliedToMembers() throws Exception
	{

		File customerPropsFile = null;
		File mainConfigPropsFile = null;
	
		MigrateConfigPropertiesStep step = null;

		//setup the upgrade Info
		String tmpDir = FileHelper.getTmpDir();
		// The test places its versioned config files in <tmp>/fsc/bin. setUp deleted tmp/fsc, so
		// the directory is created here first.
		String fscBinDir = tmpDir + "/fsc/bin";
		File fscBin = new File(fscBinDir);
		fscBin.mkdirs();
		// The tmp root is given as the install path, under which the fsc/bin files above sit.
		UpgradeInfo.setFscDestinyPath(tmpDir);

		try
		{
			//set up main database info
			Database db = new Database();
			db.setConnection_TestingOnly(setup.getConnection());
			db.setContextName("destinyConsortiumContextDontAttemptToConnect");
			// Marked as distributed, this Database is the consortium main one. Its connection is
			// the same test connection, so both runs below write to the same ConfigDistrict row.
			db.setDistributed(true);
			// An empty Properties object; it is given to the main Database below.
			Properties mainProps = new Properties();
			
			//note that this is a main dir config file.
			mainConfigPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
                    "LOGIN_REQUIRE_STRICT_PASSWORD=true\n" + 
                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30\n" + 
                    "LOGIN_ATTEMPTS_ALLOWED=2\n" + 
                    "LOGIN_LOCKOUT_DELAY=1 hour\n" + 
                    "#end comment", "windows-1252");
			
			UpgradeInfo.setDbVersionString("101");//Note that we are looking for this filename i.e. config.properties.101
			// A File object keeps its old path after renameTo, so mainConfigPropsFile still names
			// the temp location. Only the fscBin delete in finally reaches the moved file.
			mainConfigPropsFile.renameTo(new File(fscBin, "config.properties." + UpgradeInfo.getDbVersionString()));

			db.setConfigProperties(mainProps);
			// Inserting at 0 shifts the Database registered in setUp to index 1, which the member
			// file name and the second step below refer to.
			UpgradeInfo.getDatabases().add(0, db);

			//Setup properties for upgrading
			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			//create the customer config file with version tags hacked on
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "#end comment", "windows-1252");

			// The member file name is config.properties.<member context>.<version>, here ending in
			// .101 to match the main file.
			customerPropsFile.renameTo(new File(fscBin, "config.properties." + UpgradeInfo.getDatabase(1).getContextName() + "." + UpgradeInfo.getDbVersionString()));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));


			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));
			// run() is used instead of migrateProperties, so the step finds its files from the
			// path, version and context name set above.
			boolean success = step.run();
			assertTrue(success);

			//the config properties should NOT be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			// The member run is where the main file's settings are expected to land.
			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(1));
			success = step.run();
			assertTrue(success);  

			//the config properties SHOULD NOW be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 1"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays = 30"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed = 2"));
			// 1 hour from the main file gives 3600 seconds.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 3600"));
		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
			// Deleting fscBin removes the moved main and member files; tearDown also clears
			// tmp/fsc afterwards.
			FileHelper.deleteNoThrow(fscBin);
		}		
	}		
	
	/**
	 * The main file has unparsable values for all four keys. Neither run changes the row and both
	 * return true, so bad values from the main file are dropped like bad values in a member's own
	 * file.
	 */
	public void testMigrateSecureLoginPropertiesToDatabaseConsortiumSettingsAppliedToMembersInvalidData() throws Exception
	{

		File customerPropsFile = null;
		File mainConfigPropsFile = null;
	
		MigrateConfigPropertiesStep step = null;

		//setup the upgrade Info
		String tmpDir = FileHelper.getTmpDir();
		
		String fscBinDir = tmpDir + "/fsc/bin";
		File fscBin = new File(fscBinDir);
		fscBin.mkdirs();
		UpgradeInfo.setFscDestinyPath(tmpDir);

		try
		{
			//set up main database info
			Database db = new Database();
			db.setConnection_TestingOnly(setup.getConnection());
			db.setContextName("destinyConsortiumContextDontAttemptToConnect");
			db.setDistributed(true);
			Properties mainProps = new Properties();
			
			//note that this is a main dir config file.
			mainConfigPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
                    "LOGIN_REQUIRE_STRICT_PASSWORD=frue\n" + 
                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=asdf\n" + 
                    "LOGIN_ATTEMPTS_ALLOWED=asdf\n" + 
                    "LOGIN_LOCKOUT_DELAY=sour\n" + 
                    "#end comment", "windows-1252");
			
			// Version 100 here, so the files are config.properties.100 and
			// config.properties.<context>.100.
			UpgradeInfo.setDbVersionString("100");
			mainConfigPropsFile.renameTo(new File(fscBin, "config.properties." + UpgradeInfo.getDbVersionString()));

			db.setConfigProperties(mainProps);
			UpgradeInfo.getDatabases().add(0, db);

			//Setup properties for upgrading
			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			//create the customer config file 
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "#end comment", "windows-1252");

			customerPropsFile.renameTo(new File(fscBin, "config.properties." + UpgradeInfo.getDatabase(1).getContextName() + "." + UpgradeInfo.getDbVersionString()));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));


			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));
			boolean success = step.run();
			assertTrue(success);

			//the config properties should NOT be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			//Now process the member
			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(1));
			success = step.run();
			assertTrue(success);

			//the config properties should NOT be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));			

		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
			FileHelper.deleteNoThrow(fscBin);
		}		
	}		

	
	/**
	 * Both files set all four keys, to different values. The member's false, 60, 4 and 2 hours
	 * must win over the main file's true, 30, 2 and 1 hour.
	 */
	public void testMigrateSecureLoginPropertiesToDatabaseConsortiumSettingsDontOverrideMembers() throws Exception
	{

		File customerPropsFile = null;
		File mainConfigPropsFile = null;
	
		MigrateConfigPropertiesStep step = null;

		//setup the upgrade Info
		String tmpDir = FileHelper.getTmpDir();
		String fscBinDir = tmpDir + "/fsc/bin";
		File fscBin = new File(fscBinDir);
		fscBin.mkdirs();
		UpgradeInfo.setFscDestinyPath(tmpDir);

		try
		{
			//set up main database info
			Database db = new Database();
			db.setConnection_TestingOnly(setup.getConnection());
			db.setContextName("destinyConsortiumContextDontAttemptToConnect");
			db.setDistributed(true);
			Properties mainProps = new Properties();
			
			//note that this is a main dir config file.
			mainConfigPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
                    "LOGIN_REQUIRE_STRICT_PASSWORD=true\n" + 
                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30\n" + 
                    "LOGIN_ATTEMPTS_ALLOWED=2\n" + 
                    "LOGIN_LOCKOUT_DELAY=1 hour\n" + 
                    "#end comment", "windows-1252");
			
			UpgradeInfo.setDbVersionString("101");//Note that we are looking for this filename i.e. config.properties.101
			mainConfigPropsFile.renameTo(new File(fscBin, "config.properties." + UpgradeInfo.getDbVersionString()));
			
			//Since this is a distributed installation, create a config.bat file
			File makeConfigBat = FileHelper.createTempFileFromString("@echo off", "windows-1252");
			makeConfigBat.renameTo(new File(fscBin, "config.bat"));			

			db.setConfigProperties(mainProps);
			UpgradeInfo.getDatabases().add(0, db);

			//Setup properties for upgrading
			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			//create the customer config file with version tags hacked on
			customerPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
					                                                    "LOGIN_REQUIRE_STRICT_PASSWORD=false\n" + 
					                                                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=60\n" + 
					                                                    "LOGIN_ATTEMPTS_ALLOWED=4\n" + 
					                                                    "LOGIN_LOCKOUT_DELAY=2 hours\n" + 
					                                                    "#end comment", "windows-1252");

			// This member file sits next to the main file, with the same version suffix.
			customerPropsFile.renameTo(new File(fscBin, "config.properties." + UpgradeInfo.getDatabase(1).getContextName() + "." + UpgradeInfo.getDbVersionString()));

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));


			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));
			boolean success = step.run();
			assertTrue(success);

			//the config properties should NOT be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(1));
			success = step.run();
			assertTrue(success);  

			//the config properties should be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays = 60"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed = 4"));
			// 2 hours = 2 × 3600 = 7200 seconds, from the member file rather than 3600 from the
			// main file.
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 7200"));
		}

		finally
		{
			FileHelper.deleteNoThrow(customerPropsFile);
			FileHelper.deleteNoThrow(fscBin);
		}		
	}		


	/**
	 * No member file exists at all. The member run still succeeds and takes all four values from
	 * the main file, with 1 hour giving 3600 seconds.
	 */
	public void testMigrateSecureLoginPropertiesToDatabaseConsortiumSettingsAppliedToMembersNoMemberConfigFileExists() throws Exception
	{
		File mainConfigPropsFile = null;
	
		MigrateConfigPropertiesStep step = null;

		//setup the upgrade Info
		String tmpDir = FileHelper.getTmpDir();
		String fscBinDir = tmpDir + "/fsc/bin";
		File fscBin = new File(fscBinDir);
		fscBin.mkdirs();
		UpgradeInfo.setFscDestinyPath(tmpDir);

		try
		{
			//set up main database info
			Database db = new Database();
			db.setConnection_TestingOnly(setup.getConnection());
			db.setContextName("destinyConsortiumContextDontAttemptToConnect");
			db.setDistributed(true);
			Properties mainProps = new Properties();
			
			//note that this is a main dir config file.
			mainConfigPropsFile = FileHelper.createTempFileFromString("#comment\n" + 
                    "LOGIN_REQUIRE_STRICT_PASSWORD=true\n" + 
                    "LOGIN_PASSWORD_EXPIRES_IN_DAYS=30\n" + 
                    "LOGIN_ATTEMPTS_ALLOWED=2\n" + 
                    "LOGIN_LOCKOUT_DELAY=1 hour\n" + 
                    "#end comment", "windows-1252");
			
			// Version 100, so the main file is config.properties.100 and no
			// config.properties.<context>.100 is created.
			UpgradeInfo.setDbVersionString("100");//Note that we are looking for this filename i.e. config.properties.100
			mainConfigPropsFile.renameTo(new File(fscBin, "config.properties." + UpgradeInfo.getDbVersionString()));
			
			//Since this is a distributed installation, create a config.bat file
			File makeConfigBat = FileHelper.createTempFileFromString("@echo off", "windows-1252");
			makeConfigBat.renameTo(new File(fscBin, "config.bat"));			

			db.setConfigProperties(mainProps);
			UpgradeInfo.getDatabases().add(0, db);

			//Setup properties for upgrading
			UpgradeProperties props = new UpgradeProperties();
			props.setProperty("app.precheck.memory", String.valueOf(1024 * 1024 *1024)); //1 GB
			UpgradeInfo.setUpgradeProperties(props);

			//No config file is created for the member

			//Check to make sure none of them were set properly to start
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));


			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(0));
			boolean success = step.run();
			assertTrue(success);

			//the config properties should NOT be migrated to the database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 0"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed IS NULL"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 0"));

			// With no member file present, the member run must fall back to the main file's
			// values.
			step = new MigrateConfigPropertiesStep(UpgradeInfo.getDatabase(1));
			success = step.run();
			assertTrue(success);

			//the main config properties should be applied to the member database
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE requireStrictPassword = 1"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE passwordExpirationDays = 30"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginAttemptsAllowed = 2"));
			assertEquals(1,DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM ConfigDistrict WHERE loginLockoutDelay = 3600"));
		}

		finally
		{
			// Only fscBin is deleted here, because the main file and config.bat were moved into it
			// and no member file was created.
			FileHelper.deleteNoThrow(fscBin);
		}		
	}	
	
	
	
	
	/**
	 * A way to run the tests without a command line or editor.
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args)
	{
		// Configures logging, then hands this class's name to DestinyTestRunner, so the class can
		// be run without a command line or an editor.
		DestinyConfigurator.configure();
		String[] testCaseName =
		{
			MigrateConfigPropertiesStepTest.class.getName()
		};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		// The optional test_type system property is read, but the suite is built the same way
		// whether or not it is set.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite has zero cases, so countTestCases() < 1 holds and the branch
		// is always taken. The suite therefore always comes from getSpecificTestMethods, whatever
		// test_type is.
		if ( (testType != null) || newSuite == null
				|| newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase
					.getSpecificTestMethods(MigrateConfigPropertiesStepTest.class);
		}

		// Wrapping the suite in BaseTestSetup and storing it in the static field gives every test
		// its connection and site ID. This must happen before any setUp runs.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
