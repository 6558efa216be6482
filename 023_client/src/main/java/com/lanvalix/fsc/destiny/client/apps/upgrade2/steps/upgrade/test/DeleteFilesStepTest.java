/*
 * Checks what the upgrade step that deletes files under the Destiny install path removes and
 * keeps, and when it reports itself as crippled. Each run test lays out a throwaway tree under a
 * temp folder set as the install path, runs the step and asserts path by path which entries
 * survive. The consortium test also registers two member databases and expects per-member resource
 * folders to be handled. UpgradeInfo holds static state shared by every test, so tearDown clears
 * its registered databases and each run test removes its tree in a finally block.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.DeleteFilesStep;
import com.lanvalix.fsc.destiny.util.TestFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public final class DeleteFilesStepTest extends TestCase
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

    /** Creates an instance of DeleteFilesStepTest.<br> **/
    public DeleteFilesStepTest(String testName)
    {
        super(testName);
    }


    /**
     * Runs after every test method, including the consortium test that registers databases named
     * mem1 and mem2.
     */
    protected void tearDown() throws Exception
	{
		super.tearDown();
		// UpgradeInfo keeps registered databases in static state. If mem1 and mem2 stayed
		// registered, the district test would run with members present, and the top-level
		// autoupdateinfo folder would be kept (as the consortium test asserts), not removed as
		// that test expects.
		UpgradeInfo.removeDatabases_TestingOnly();
	}

	/**
	 * This method delete the specified directories if they exist.
	 */
    public void testRun_DeletesDirectories_DistrictProduct() throws Exception
    {
		// The install path is set on UpgradeInfo just after this, and the step is not given it
		// directly.
		DeleteFilesStep step = new DeleteFilesStep();
		// create temporary files if they don't exist
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/" + "testDeleteDirectories/");

		// The order of these entries is load-bearing: the File variables below are built by
		// walking this array with one shared index, so inserting, removing or reordering an entry
		// shifts every later variable onto the wrong path.
		String[] FILE_STRUCTURE =
		{
		    "/jboss/",
		    "/jboss/server/destiny/work",
		    "/jboss/server/destiny/work/jboss.web",
		    "/jboss/server/destiny/deploy/destiny.ear/destiny.war/vopac/web-inf/test.jsp",
		    "/jboss/server/destiny/deploy/customrpt.war/warjsp.jsp",
		    "/jboss/bin/tmpJSP/temp.jsp",
		    "/jboss/server/destiny/tmp/deploy/tmp.jar",
		    "/jboss/server/destiny/tmp/sessions/session.ser",
		    "/jvmtemp/",
		    "/autoupdate/",
		    "/fsc/districtresources/autoupdateinfo/",
		    "/tomisthebest/",
		    "/java/",
		    "/fsc/bin/config.properties",
		    "/jboss/server/destiny/lib/struts-faces.jar",
		};

		// Builds the listed entries under the install path set just above.
		TestFileHelper.createTestFileStructure( UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE );

		// i advances once per line. For example, FILE_STRUCTURE[2] becomes jbossWeb and
		// FILE_STRUCTURE[14] becomes strutsFacesFile, so the number of lines must match the array
		// length.
		int i = 0;
		File jbossDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File jbossWorkDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File jbossWeb = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File testJsp = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File warTestJsp = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File tmpJsp = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File tmpJar = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File sessionSer = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File jvmtempDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File autoupdateDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File autoupdateinfoDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File tomDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File javaDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File configPropertiesFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File strutsFacesFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);


		try
		{
			// run() reports success as a boolean, and the assertions then check the disk rather
			// than trusting that value.
			boolean result = step.run();
			assertEquals( "Should have succesfully deleted files", true, result);
			// The jboss root must survive while its work folder goes, which shows the step removes
			// chosen sub-paths and not whole top-level trees.
			assertEquals( "jboss Dir should exist", true, jbossDir.exists());
			assertEquals( "jboss work Dir should not exist", false, jbossWorkDir.exists());
			assertEquals( "jboss web should not exist", false, jbossWeb.exists());
			assertEquals( "test jsp should not exist", false, testJsp.exists());
			// Both JSPs sit under jboss/server/destiny/deploy, but only the one inside destiny.ear
			// is expected gone, so the step must pick targets by full path rather than by
			// extension.
			assertEquals( "war test jsp should exist", true, warTestJsp.exists());
			assertEquals( "temp jsp should not exist", false, tmpJsp.exists());
			assertEquals( "temp jar should not exist", false, tmpJar.exists());
			// The same selectivity holds inside jboss/server/destiny/tmp: the deploy jar is
			// removed but the sessions file stays.
			assertEquals( "sessions dir should exist", true, sessionSer.exists());
			assertEquals( "jvmtemp should not exist", false, jvmtempDir.exists());
			assertEquals( "auto update should not exist", false, autoupdateDir.exists());
			// With no databases registered, the top-level autoupdateinfo folder is expected to be
			// removed. Compare the consortium test, where the same folder must stay.
			assertEquals( "auto update info should not exist", false, autoupdateinfoDir.exists());
			assertEquals( "tomDir should exist", true, tomDir.exists());
			assertEquals( "javaDir should exist", true, javaDir.exists());
			assertEquals( "Config properties should exist", true, configPropertiesFile.exists());
			assertEquals( "struts-faces.jar should not exist", false, strutsFacesFile.exists());
		}
		finally
		{
			// Removes the whole temp tree whether the assertions passed or failed, so a later run
			// starts from an empty folder.
			FileHelper.deleteDirectoryAndContentsNoThrow( new File( UpgradeInfo.getFscDestinyPath() ) );
		}
    }

	/**
	 * This method delete the specified directories if they exist for a Consortium product.
	 */
    public void testRun_DeletesDirectories_ConsortiumProduct() throws Exception
    {
		DeleteFilesStep step = new DeleteFilesStep();
		// create temporary files if they don't exist
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/" + "testDeleteDirectories/");

		// The same tree as the district test, plus districtresources.mem1 and
		// districtresources.mem2 folders that each hold an autoupdateinfo folder and one unrelated
		// entry. There is no /java/ entry, so the index walk below lines up differently.
		String[] FILE_STRUCTURE =
		{
		    "/jboss/",
		    "/jboss/server/destiny/work",
		    "/jboss/server/destiny/work/jboss.web",
		    "/jboss/server/destiny/deploy/destiny.ear/destiny.war/vopac/web-inf/test.jsp",
		    "/jboss/server/destiny/deploy/customrpt.war/warjsp.jsp",
		    "/jboss/bin/tmpJSP/temp.jsp",
		    "/jboss/server/destiny/tmp/deploy/tmp.jar",
		    "/jboss/server/destiny/tmp/sessions/session.ser",
		    "/jvmtemp/",
		    "/autoupdate/",
		    "/fsc/districtresources/autoupdateinfo/",
		    "/fsc/districtresources.mem1/autoupdateinfo/",
		    "/fsc/districtresources.mem1/crazy.properties",
		    "/fsc/districtresources.mem2/autoupdateinfo/",
		    "/fsc/districtresources.mem2/crazy.dir/",
		    "/tomisthebest/",
		    "/fsc/bin/config.properties",
		    "/jboss/server/destiny/lib/struts-faces.jar",		    
		    "/fsc/patdata/empty_folder.txt",
		};

		// Creates the consortium layout under the same temp install path as the district test.
		TestFileHelper.createTestFileStructure( UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE );

		int i = 0;
		File jbossDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File jbossWorkDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File jbossWeb = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File testJsp = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File warTestJsp = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File tmpJsp = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File tmpJar = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File sessionSer = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File jvmtempDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File autoupdateDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File topAutoupdateinfoDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File mem1AutoupdateinfoDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File mem1CrazyFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File mem2AutoupdateinfoDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File mem2CrazyDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File tomDir = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File configPropertiesFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File strutsFacesFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);
		File emptyFolderFile = new File(UpgradeInfo.getFscDestinyPath() + FILE_STRUCTURE[i++]);

		try
		{
			// The context names must match the suffixes in FILE_STRUCTURE. The assertions expect
			// context "mem1" to lead the step to /fsc/districtresources.mem1/autoupdateinfo.
			Database db1 = new Database();
			Database db2 = new Database();
			db1.setContextName("mem1");
			db2.setContextName("mem2");
			// Registration happens inside the try, so the finally block cleans up the tree even if
			// adding a database throws; tearDown later clears these entries.
			UpgradeInfo.addDatabase(db1);
			UpgradeInfo.addDatabase(db2);

			boolean result = step.run();
			assertEquals( "Should have succesfully deleted files", true, result);
			assertEquals( "jboss work Dir should not exist", false, jbossWorkDir.exists());
			assertEquals( "jboss web should not exist", false, jbossWeb.exists());
			assertEquals( "test jsp should not exist", false, testJsp.exists());
			assertEquals( "war test jsp should exist", true, warTestJsp.exists());
			assertEquals( "temp jsp should not exist", false, tmpJsp.exists());
			assertEquals( "temp jar should not exist", false, tmpJar.exists());
			assertEquals( "sessions dir should exist", true, sessionSer.exists());
			assertEquals( "jboss Dir should exist", true, jbossDir.exists());
			assertEquals( "jvmtemp should not exist", false, jvmtempDir.exists());
			assertEquals( "auto update should not exist", false, autoupdateDir.exists());
			// With member databases registered, the top-level autoupdateinfo is kept and only the
			// per-member copies are removed.
			assertEquals( "auto update info should exist", true, topAutoupdateinfoDir.exists());
			assertEquals( "mem1 auto update info should not exist", false, mem1AutoupdateinfoDir.exists());
			// Only the autoupdateinfo folder inside each member folder is removed; sibling files
			// and folders such as crazy.properties and crazy.dir must remain.
			assertEquals( "mem1 crazy file should exist", true, mem1CrazyFile.exists());
			assertEquals( "mem2 auto update info should not exist", false, mem2AutoupdateinfoDir.exists());
			assertEquals( "mem2 crazy dir should exist", true, mem2CrazyDir.exists());
			assertEquals( "tomDir should exist", true, tomDir.exists());
			assertEquals( "Config properties should exist", true, configPropertiesFile.exists());
			assertEquals( "struts-faces.jar should not exist", false, strutsFacesFile.exists());
		}
		finally
		{
			FileHelper.deleteDirectoryAndContentsNoThrow( new File( UpgradeInfo.getFscDestinyPath() ) );
		}
    }

	// Tests that the step is not applicable if destiny is running.
	public void testIsCrippled_DestinyIsRunning() throws Exception
	{

		// A fresh step with no file tree is enough here, since isCrippled is checked and run() is
		// never called.
		DeleteFilesStep step = new DeleteFilesStep();

		// add a database
		Database testDatabase = new Database();
		// A database is registered before the crippled check; tearDown clears it afterwards.
		UpgradeInfo.addDatabase(testDatabase);

		UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
		// The same step instance is asked again after the property changes, so the test expects
		// isCrippled to read the current upgrade properties on each call rather than cache an
		// answer.
		assertEquals("Step should be crippled because Destiny is running", true, step.isCrippled());


		// Step should not be crippled
		UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");
		assertEquals("Step should not be crippled", false, step.isCrippled());
	}


    /** Initial entry point to this class as an application. **/
    public static void main (String[] args)
    {
        // Applies the project's log4j setup before JUnit's text runner is started on this class.
        DestinyConfigurator.configure();
        String[] testCaseName = { DeleteFilesStepTest.class.getName() };
        TestRunner.main (testCaseName);
    }

    /** Returns a test suite. **/
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        // The new suite is empty, so countTestCases() is 0 and the branch below is always taken,
        // building the suite from DestinyTestCase.getSpecificTestMethods.
        TestSuite newSuite = new TestSuite();

        // Build the test suite...
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            // Either an override test_type was specified, or we don't have a suite set up.
            newSuite = DestinyTestCase.getSpecificTestMethods(DeleteFilesStepTest.class);

        // Return the suite while ensuring it's set up and torn down properly
        return new CommonUtilsTestSetup(newSuite);
    }

}
