/*
 * Checks the step that deletes jboss/bin/jboss_startup.properties under the install path, both
 * when the file can be removed and when it cannot. The run tests first create the file with the
 * matching write step, then run the delete step and check the disk. The crippled test needs a
 * database connection from the static BaseTestSetup that suite() creates, so the class must be run
 * through suite(). setUp resets UpgradeInfo's static state before each test.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.DeleteJBossStartupPropertiesStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.WriteJBossStartupPropertiesStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileReader;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DeleteJbossStartupPropertiesStepTest extends DestinyTestCase
{
    /*
    ** The following TEST_ constants should be used to overide the test_all_tests ant target.
    */
    // Specifies the default test type
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

    // Specifies whether or not this class can be run on its own as a single test case.
    public static final boolean RUNS_STANDALONE = true;

    /**
     * Assigned only in suite(). If a test is run without going through suite(), this stays null
     * and setup.getConnection() throws a NullPointerException.
     */
    public static BaseTestSetup setup = null;

    // --------------------------------------------------------------
    // Constructor

    public DeleteJbossStartupPropertiesStepTest (String testName)
    {
        super (testName);
    }

    // --------------------------------------------------------------
    // Setup/teardown

    public void setUp() throws Exception
	{
	    // Clears databases, paths and properties left in UpgradeInfo by earlier tests, because all
	    // of them share its static state.
	    UpgradeInfo.reset();
	    super.setUp();
	}

	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	public void testIsCrippled_DestinyIsUp() throws Exception
	{
		Database db = new Database();
		// Gives the database the connection owned by the suite-wide setup.
		db.setConnection_TestingOnly( setup.getConnection() );
		UpgradeInfo.addDatabase( db );
		UpgradeInfo.getUpgradeProperties().setProperty( "detected.destiny.server.up", "true" );

		DeleteJBossStartupPropertiesStep step = new DeleteJBossStartupPropertiesStep();
		// A "true" value for detected.destiny.server.up must make the step crippled, and "false"
		// must clear that on the same instance.
		assertTrue("Destiny is up step should be crippled.", step.isCrippled() );

		UpgradeInfo.getUpgradeProperties().setProperty( "detected.destiny.server.up", "false" );
		assertFalse("Destiny is down, step should not be crippled.", step.isCrippled() );
	}

	public void testRun() throws Exception
	{
		// With the install path at the temp root, the file both steps work on is
		// <tmp>/jboss/bin/jboss_startup.properties, which expectedPropsFile mirrors.
		UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());

		File expectedPropsFile = null;

		try
		{
			UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
			File jbossBin = new File( FileHelper.getTmpDir() + "/" + "jboss/bin" );
			// Creates jboss/bin so the write step has a folder to put the properties file in.
			jbossBin.mkdirs();
    		expectedPropsFile = new File( jbossBin, "jboss_startup.properties" );

			// The write step supplies a real file, so the delete step has something to remove.
			WriteJBossStartupPropertiesStep step = new WriteJBossStartupPropertiesStep();
			assertTrue( step.run() );
			assertEquals("startup properties exists", true, expectedPropsFile.exists() );

			DeleteJBossStartupPropertiesStep step2 = new DeleteJBossStartupPropertiesStep();
			// The delete step must return true, and the file must be gone afterwards.
			assertTrue( step2.run() );
			assertEquals("startup properties should not exist", false, expectedPropsFile.exists() );
		}

		finally
		{
			// Removes the jboss folder this test made under the temp root.
			FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/" + "jboss" );
		}
	}

	public void testRun_CantDelete() throws Exception
	{
		UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());

		File expectedPropsFile = null;
		FileReader reader = null;

		try
		{
			UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
			File jbossBin = new File( FileHelper.getTmpDir() + "/" + "jboss/bin" );
			jbossBin.mkdirs();
    		expectedPropsFile = new File( jbossBin, "jboss_startup.properties" );

			WriteJBossStartupPropertiesStep step = new WriteJBossStartupPropertiesStep();
			assertTrue( step.run() );
			assertEquals("startup properties exists", true, expectedPropsFile.exists() );

			// lock the file by reading it
			reader = new FileReader( expectedPropsFile );

			DeleteJBossStartupPropertiesStep step2 = new DeleteJBossStartupPropertiesStep();

			try
			{
				// The open FileReader should stop the delete where the platform locks open files,
				// as Windows does. The step is expected to throw BaseException, and the fail()
				// call catches a quiet success.
				step2.run();
				fail("Step should have thrown exception");
			}
			catch( BaseException ex ){}

		}

		finally
		{
			// The reader is closed before the folder is deleted, so the lock is released and
			// cleanup can remove the file.
			FileHelper.closeNoThrow(reader);
			FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/" + "jboss" );
		}
	}

	public void testRun_FileDoesntExist() throws Exception
	{
		UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());

		File expectedPropsFile = null;

		try
		{
			UpgradeInfo.setFscDestinyPath( FileHelper.getTmpDir());
			File jbossBin = new File( FileHelper.getTmpDir() + "/" + "jboss/bin" );
			jbossBin.mkdirs();

    		expectedPropsFile = new File( jbossBin, "jboss_startup.properties" );

			// Clears any copy left by an earlier run. Its return value is ignored, and the next
			// line confirms the file is absent.
			expectedPropsFile.delete();
			assertEquals("File shouldn't exist", false, expectedPropsFile.exists() );

			DeleteJBossStartupPropertiesStep step2 = new DeleteJBossStartupPropertiesStep();
			// A missing properties file still counts as success.
			assertTrue( step2.run() );
		}

		finally
		{
			FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/" + "jboss" );
		}
	}

    /** Initial entry point to this class as an application. **/
    public static void main (String[] args)
    {
        // Applies the log4j setup, then starts the project's DestinyTestRunner on this class.
        DestinyConfigurator.configure();
        String[] testCaseName = { DeleteJbossStartupPropertiesStepTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    /** Returns a test suite. **/
    public static Test suite()
    {
        // The new suite is empty, so countTestCases() is 0 and the method-based suite is always
        // built.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // Build the test suite...
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            // Either an override test_type was specified, or we don't have a suite set up.
            newSuite = DestinyTestCase.getSpecificTestMethods(DeleteJbossStartupPropertiesStepTest.class);

        // Return the suite while ensuring it's set up and torn down properly
        setup = new BaseTestSetup(newSuite);
        // Wraps the suite in a BaseTestSetup and keeps it in the static field, which is how
        // testIsCrippled_DestinyIsUp gets its connection.
        return setup;
    }
}
