package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.DeleteUpgradeCheckerFolderStep;
import com.lanvalix.fsc.destiny.util.TestFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests for DeleteUpgradeCheckerFolderStep. The step removes upgrade-checker under the install
 * path. Neither a missing folder nor a failed delete makes run() return false.
 */
public final class DeleteUpgradeCheckerFolderStepTest extends TestCase
{
    // ---  USEFUL INFORMATION FOR TEST CLASSES  ---------------------
    //
    //      See com.lanvalix.fsc.common.CommonTestCase for
    //      important testing information.
    // ---------------------------------------------------------------

    /*
    ** The following TEST_ constants should be used to overide the test_all_tests ant target.
    */
    // Specifies the default test type
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    // Specifies whether or not this class can be run on its own as a single test case.
    public static final boolean RUNS_STANDALONE = true;

    /** Creates an instance of DeleteUpgradeCheckerFolderStepTest.<br> **/
    public DeleteUpgradeCheckerFolderStepTest(String testName)
    {
        super(testName);
    }


    protected void tearDown() throws Exception
	{
		super.tearDown();
		// Clears the statically held databases so the one added in the crippled test does not
		// carry into later tests.
		UpgradeInfo.removeDatabases_TestingOnly();
	}

	/**
	 * This method delete the specified directories if they exist.
	 */
    public void testRun_DeletesDirectories_DistrictProduct() throws Exception
    {
		DeleteUpgradeCheckerFolderStep step = new DeleteUpgradeCheckerFolderStep();
		// create temporary files if they don't exist
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/" + "testDeleteDirectories/");

		String[] FILE_STRUCTURE =
		{
		    "/upgrade-checker/",
		};

		TestFileHelper.createTestFileStructure( UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE );

		int i = 0;
		File upgradeCheckerDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);

		try
		{
			boolean result = step.run();
			assertEquals( "Should have succesfully deleted files", true, result);
			assertEquals( "upgrade checker Dir should not exist", false, upgradeCheckerDir.exists());
		}
		finally
		{
			FileHelper.deleteDirectoryAndContentsNoThrow( new File( UpgradeInfo.getFscDestinyPath() ) );
		}
    }

	/**
	 * This method verifies the step continues to finish if the deleted directory doesnt exist
	 */
    public void testRun_DeletesDirectories_DoesNotFailIfNoCheckerFiles() throws Exception
    {
		DeleteUpgradeCheckerFolderStep step = new DeleteUpgradeCheckerFolderStep();

		try
		{
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/" + "testDeleteDirectories/");
			// The whole base path is removed before the run, so the step sees no upgrade-checker
			// folder at all.
			FileHelper.deleteDirectoryAndContentsNoThrow( new File(UpgradeInfo.getFscDestinyPath())); //make sure it doesnt exist

			boolean result = step.run();

			assertTrue( "Should have succesfully continued", result);
		}
		finally
		{
			FileHelper.deleteDirectoryAndContentsNoThrow( new File( UpgradeInfo.getFscDestinyPath() ) );
		}
    }

	/**
	 * This method checks that the step still succeeds when a file in the folder is held open.
	 */
    public void testRun_DeletesDirectories_Fails_DoesntStopUpgrader() throws Exception
    {
		DeleteUpgradeCheckerFolderStep step = new DeleteUpgradeCheckerFolderStep();
		// create temporary files if they don't exist
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/" + "testDeleteDirectories/");

		String[] FILE_STRUCTURE =
		{
		    "/upgrade-checker/",
		};

		TestFileHelper.createTestFileStructure( UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE );

		int i = 0;
		File upgradeCheckerDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);


		// The writer stays open across run(), holding a file inside the folder. The folder is
		// expected to survive, and run() must still return true.
		File f = new File( upgradeCheckerDir.getPath() + "\\" + "test");
		BufferedWriter output = new BufferedWriter(new FileWriter(f));
		output.write("");


		try
		{
			boolean result = step.run();
			assertTrue( "Should have succesfully continued", result);
			assertTrue( "dir should still exist as it couldnt be deleted", upgradeCheckerDir.exists());
		}
		finally
		{
			// The writer is closed before deleting, since the open handle is what kept the folder
			// in place.
			output.close(); //make sure to close
			FileHelper.deleteNoThrow(f);
			FileHelper.deleteDirectoryAndContentsNoThrow( new File( UpgradeInfo.getFscDestinyPath() ) );
		}
    }

	//Tests that the step is not crippled whether or not destiny is running.
	public void testIsCrippled_DestinyIsRunningOrNot() throws Exception
	{

		DeleteUpgradeCheckerFolderStep step = new DeleteUpgradeCheckerFolderStep();

		// add a database
		Database testDatabase = new Database();
		UpgradeInfo.addDatabase(testDatabase);

		UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
		// This step is never crippled: isCrippled is false whether or not Destiny is detected as
		// running.
		assertEquals("Step should be crippled because Destiny is running", false, step.isCrippled());


		// Step should not be crippled
		UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");
		assertEquals("Step should not be crippled", false, step.isCrippled());
	}


    /** Initial entry point to this class as an application. **/
    public static void main (String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { DeleteUpgradeCheckerFolderStepTest.class.getName() };
        TestRunner.main (testCaseName);
    }

    /** Returns a test suite. **/
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
	    // With this test added the suite is no longer empty. Without a test_type property only
	    // this one test runs; setting test_type replaces it with the methods DestinyTestCase
	    // selects.
	    newSuite.addTest( new DeleteUpgradeCheckerFolderStepTest("testRun_DeletesDirectories_Fails_DoesntStopUpgrader") );

        // Build the test suite...
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            // Either an override test_type was specified, or we don't have a suite set up.
            newSuite = DestinyTestCase.getSpecificTestMethods(DeleteUpgradeCheckerFolderStepTest.class);

        // Return the suite while ensuring it's set up and torn down properly
        return new CommonUtilsTestSetup(newSuite);
    }

}
