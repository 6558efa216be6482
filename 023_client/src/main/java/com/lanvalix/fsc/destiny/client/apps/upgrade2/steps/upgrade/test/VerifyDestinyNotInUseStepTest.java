/*
 * Tests VerifyDestinyNotInUseStep against a jboss folder tree built under the temp directory that
 * UpgradeInfo is pointed at. Each run test builds the bin and server folders and may hold one file
 * open with a FileInputStream. It then checks what run() returns, and a finally block closes the
 * stream and deletes the jboss tree so the next test starts empty. A separate test drives
 * isCrippled() through an upgrade property.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.VerifyDestinyNotInUseStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class VerifyDestinyNotInUseStepTest extends DestinyTestCase {	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
    public static BaseTestSetup setup = null;

	public VerifyDestinyNotInUseStepTest(String testName) {
		super(testName);
	}

	public void setUp() throws Exception {
        // UpgradeInfo is reached only through static calls, so its settings outlive a single test;
        // resetting it before the base setup keeps paths and databases from an earlier test out of
        // this one.
        UpgradeInfo.reset();
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testRun_NoFolders() throws Exception {
		try {
			// The bin and server folders are created empty, so nothing inside them is held open
			// and run() is expected to return true.
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
			(new File(FileHelper.getTmpDir() + "/jboss/bin")).mkdirs();
			(new File(FileHelper.getTmpDir() + "/jboss/server")).mkdirs();			
			
			VerifyDestinyNotInUseStep step = new VerifyDestinyNotInUseStep();
			assertTrue(step.run());
		}
		finally {
			FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/jboss");
		}
	}
	
	public void testRun_InUse() throws Exception {
        File f = null;
        FileInputStream fis = null;

		try {
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
			File tmpJSP = new File(FileHelper.getTmpDir() + "/jboss/bin/tmpJSP");
			File tmp = new File(FileHelper.getTmpDir() + "/jboss/server/destiny/tmp");			
			tmpJSP.mkdirs();
			tmp.mkdirs();
			
            f = FileHelper.createTempFileFromString("blah", "windows-1252");
            // The temp file is moved into server/destiny/tmp and f is then pointed at the new
            // path, so the finally block deletes the moved file rather than the old name.
            f.renameTo(new File(tmp + "/hi.txt"));            
            f = new File(tmp + "/hi.txt");
            // The stream stays open across the call to run() and is closed only in finally; the
            // test expects the step to report the folder as in use while this handle exists.
            fis = new FileInputStream(f);
            
			VerifyDestinyNotInUseStep step = new VerifyDestinyNotInUseStep();	
			assertFalse("temp folder should be in use", step.run());
		}
		finally {
            FileHelper.closeNoThrow(fis);
            FileHelper.deleteNoThrow(f);
			FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/jboss");
		}
	}	
	
	public void testRun_WrapperExeOpen() throws Exception {
        File f = null;
        FileInputStream fis = null;
        
		File wrapperExe = null;
		try {
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
			File jbossBin = new File(FileHelper.getTmpDir() + "/jboss/bin");
			jbossBin.mkdirs();

			wrapperExe = new File(jbossBin.getAbsolutePath() + "/wrapper.exe");
			File tempFile = FileHelper.createTempFileFromString("delete me", "windows-1252");
			tempFile.renameTo(wrapperExe);
			
			// Opening wrapper.exe and keeping the stream open during run() is what makes run()
			// expected to return false.
			fis = new FileInputStream(wrapperExe);	
			
			VerifyDestinyNotInUseStep step = new VerifyDestinyNotInUseStep();
			assertFalse("wrapper.exe should be in use", step.run());
		}
		finally {
			FileHelper.closeNoThrow(fis);
			FileHelper.deleteNoThrow(f);			
			FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "/jboss");
		}
	}
	
	public void testIsCrippled_DestinyRunning() throws Exception {
		// The step is built once, before either value is set, so isCrippled() is expected to
		// follow the property at the moment it is called: false for "false", true for "true".
		UpgradeInfo.addDatabase(new Database());
		
		VerifyDestinyNotInUseStep step = new VerifyDestinyNotInUseStep();

		UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");
		assertFalse(step.isCrippled());

		UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
		assertTrue(step.isCrippled());		
	}
	
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = {VerifyDestinyNotInUseStepTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
    public static Test suite() {
        // !TEST-SUITE-BOILERPLATE-START!
        String testType = System.getProperty("test_type");
        // This suite is new and empty, so countTestCases() is 0 and the keep branch is never
        // taken; the methods always come from getSpecificTestMethods for this class.
        TestSuite newSuite = new TestSuite();
        // !TEST-SUITE-BOILERPLATE-END!

        if ((testType == null) && (newSuite != null) && newSuite.countTestCases() >= 1) {
            // keep the tests already in the suite
        } else {
            newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(VerifyDestinyNotInUseStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }	
}
