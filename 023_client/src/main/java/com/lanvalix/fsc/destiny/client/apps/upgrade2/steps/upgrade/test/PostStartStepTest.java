/*
 * Exercises PostStartStep against a scratch folder tree and the static UpgradeInfo and PostAppInfo
 * settings. Each test builds a log folder holding serverlog.txt and points the destiny path at it.
 * It then registers one drive, installs an Upgrade as the running class and sets
 * override.skip.post before calling run. One test checks the Upgrade's fail-step flag and that run
 * survives a null running class; the other opens the resources zip named after the post time and
 * looks for the post reason in PostInfo.xml. Both tests delete their scratch folders in finally
 * blocks.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.postinfo.PostAppInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.Upgrade;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.ComputerDriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PostStartStep;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public final class PostStartStepTest extends TestCase
{
	public PostStartStepTest(final String testName)
    {
        super(testName);
        // UpgradeInfo holds static state that every test shares, so resetting it as each test
        // instance is built keeps one test's settings from carrying into the next.
        UpgradeInfo.reset();
    }

    
    public void testRunSetsExecuteFailStepTrue() throws Exception
    {
        File temp = null;
        File logsDir = new File (FileHelper.getTmpDir() + "/jboss/server/destiny/log");
        File serverLog = new File(logsDir.getAbsolutePath() + "/serverlog.txt");
        
        try {
            logsDir.mkdirs();
            UpgradeInfo.setFscDestinyPath(logsDir.getAbsolutePath());
            temp = FileHelper.createTempFileFromString("# delete me","windows-1252");
            // A small temp file is moved into the log folder so that serverlog.txt exists before
            // run.
            temp.renameTo(serverLog);
            DriveInfo info = new DriveInfo(FileHelper.getTmpDir());
            // A fresh ComputerDriveInfo is installed so the temp folder is the only drive
            // registered.
            ComputerDriveInfo cdi = new ComputerDriveInfo();
            UpgradeInfo.setAppDriveInfo(cdi);
            UpgradeInfo.getAppDriveInfo().getDrives().add(info);
            UpgradeInfo.setRunningClass(new Upgrade(false));
            UpgradeInfo.getUpgradeProperties().put("override.skip.post", "true");
            PostStartStep pss = new PostStartStep();
            pss.run();
            // The flag is read back through UpgradeInfo, so run must set it on the same Upgrade
            // object that was installed above.
            assertTrue("Should have set executeFailStep after run method.", UpgradeInfo.getRunningClass().isExecuteFailStep());
            
            //and now to test when a null Upgrade class is passed in
            
            UpgradeInfo.setRunningClass(null);
            // A new step is run with a null running class; any exception is turned into a test
            // failure rather than left as an error.
            pss = new PostStartStep();
            try {
                pss.run();
            } catch (Exception e) {
                fail("Shouldn't have thrown exception");
            }
            
            
           
        } finally {
        	// The whole jboss tree, serverlog.txt included, is removed, and the NoThrow variant
        	// keeps a cleanup problem from hiding the test result.
        	FileHelper.deleteDirectoryAndContentsNoThrow(new File(FileHelper.getTmpDir() + "/jboss"));
        }
    }
    
    public void testRunSetsReasonCodeInXML() throws Exception
    {
        File temp = null;
        // The current millis make the folder name unique, so repeated runs do not collide.
        File tempLocation = new File(FileHelper.getTmpDir()+"DelMe"+System.currentTimeMillis());
        File logsDir = new File (tempLocation + "/jboss/server/destiny/log");
        File serverLog = new File(logsDir.getAbsolutePath() + "/serverlog.txt");
        
        try {
            logsDir.mkdirs();
            UpgradeInfo.setFscDestinyPath(logsDir.getAbsolutePath());
            temp = FileHelper.createTempFileFromString("# delete me","windows-1252");
            temp.renameTo(serverLog);
            DriveInfo info = new DriveInfo(tempLocation.getAbsolutePath());
            ComputerDriveInfo cdi = new ComputerDriveInfo();
            UpgradeInfo.setAppDriveInfo(cdi);
            UpgradeInfo.getAppDriveInfo().getDrives().add(info);
            PostAppInfo.setSkipUploadParam(true);
            long time = System.currentTimeMillis();
            // Fixing the post time makes the zip name predictable: a time of 12345 gives
            // resources_12345.zip in the tmp folder.
            PostAppInfo.setPostTime(time);
            
            UpgradeInfo.setRunningClass(new Upgrade(false));
            UpgradeInfo.getUpgradeProperties().put("override.skip.post", "true");
            PostStartStep pss = new PostStartStep();
            pss.run();
            File zip = new File(FileHelper.getTmpDir()+"resources_"+time+".zip");
            assertTrue("Zip file wasn't created", zip.exists());
            ZipFile zf = new ZipFile(zip);
            ZipEntry ze = zf.getEntry("PostInfo.xml");
            InputStream is = zf.getInputStream(ze);
            // The PostInfo.xml entry is written into tempLocation so that the finally block
            // removes it.
            FileHelper.writeStreamToDisk(is, tempLocation+"//test.xml");
            File xml = new File(tempLocation+"//test.xml");
            assertTrue("Unzipped xml file should exist", xml.exists());
            String[] lines = FileHelper.readAllLinesFromFile(xml, "UTF-8");
            // The file must have more than one line, so a single-line file also fails.
            assertTrue("File is empty", (lines.length > 1));
            
            // Lines are joined without separators, so the match runs on the text with its line
            // breaks removed.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lines.length; i++) {
                sb.append(lines[i]);
            }
            assertTrue(StringHelper.contains(sb.toString(), "<postReason>Post Info run</postReason>"));
            
            
            
            
        } finally {
        	FileHelper.deleteDirectoryAndContentsNoThrow(tempLocation);
        	FileHelper.deleteDirectoryAndContentsNoThrow(new File(FileHelper.getTmpDir() + "/jboss"));
        }
    }

     public static void main(final String[] args) 
     {
         // Logging is configured before the text runner starts.
         DestinyConfigurator.configure();
         final String[] testCaseName = { PostStartStepTest.class.getName() };
         TestRunner.main(testCaseName);
     }
     public static final String TEST_ALL_TEST_TYPE = "UNIT";
     public static final boolean RUNS_STANDALONE = true;

     public static Test suite()
     {
         
         // The test_type system property chooses between the fixed suite and the methods picked by
         // DestinyTestCase.
         final String testType = System.getProperty("test_type"); // $NON-NLS-1$

 		TestSuite newSuite = new TestSuite();
 	    newSuite.addTest(new PostStartStepTest("testRunSetsReasonCodeInXML"));

 		// With no test_type set, only testRunSetsReasonCodeInXML runs; the suite was just built
 		// with that one test, so the other two checks pass.
 		if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
 			return new CommonUtilsTestSetup(newSuite);
 		}

        // Both paths wrap their suite in CommonUtilsTestSetup.
        final TestSuite specificSuite = DestinyTestCase.getSpecificTestMethods(PostStartStepTest.class);
        return new CommonUtilsTestSetup(specificSuite);
     }
}
