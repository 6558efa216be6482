/*
 * Exercises StoreFilesStep against a scratch tree in the temp directory, and checks its isCrippled
 * result against the server-up property. Each run test points the static UpgradeInfo path at the
 * same testStoreFiles folder and builds files there with TestFileHelper. It then works out where
 * each file should land under StoreFilesStep.RELEASE_TEMP_BACKUP_DIR, calls run(), and checks
 * which originals are gone and which copies exist. The three run tests cover a full set, a set
 * lacking the keystore and cacerts, and a set whose backup copies already exist. A finally block
 * deletes the whole folder so the next test starts from an empty folder.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.StoreFilesStep;
import com.lanvalix.fsc.destiny.util.TestFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * 
 * Unit Tests for the StoreFilesStep class.
 * 
 */
public final class StoreFilesStepTest extends TestCase {
	/** Determine what Group of tests this class should run. 
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public static final boolean RUNS_STANDALONE = true;
	
    /**
     * JUnit 3 runs the test method whose name is passed here.
     */
    public StoreFilesStepTest(String testName) {
		super(testName);
	}
	
    /**
     * Test all of the files are store properly.
     */
    public void testRun() throws Exception {		
		// Test Data
		StoreFilesStep step = new StoreFilesStep();

		// The path is static on UpgradeInfo, so it stays set for later tests in the same JVM;
		// every run test sets it again to this same folder.
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir()+"/testStoreFiles/");
		
		// The misc file is the control: the assertions expect it to stay in place and never to
		// appear in the backup area, while every other entry is expected to move.
		final String[] FILE_STRUCTURE = {
			"/jboss/server/destiny/log/",
			"/jboss/server/destiny/log/serverlog.txt",
			"/jboss/server/destiny/mytest.txt",
			"/jboss/server/destiny/conf/destiny.keystore",
			"/java/jre/lib/security/cacerts",
		};
			
		// These are the original locations; after run() each one is expected to be gone, except
		// the misc file.
		File jbossLogDir = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[0]);
		File jbossLogFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[1]);
		File miscFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[2]);
		File keyStoreFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[3]);
		File cacertFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[4]);
		
		// Create pre test log files.
        TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);
        
		// These are the expected locations after the move: the same relative path placed under
		// RELEASE_TEMP_BACKUP_DIR inside the install path, e.g. the install path, then the backup
		// dir, then /jboss/server/destiny/log/.
		File jbossLogDirPost = new File(UpgradeInfo.getFscDestinyPath()+
		        StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
		        FILE_STRUCTURE[0]);		
		File jbossLogFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[1]);
		File miscFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[2]);
		File keyStoreFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[3]);
		File cacertFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[4]);
	
		try {
            // 1. All Files and Folders should be moved and restored.
            boolean result = step.run();
            // Only a true result is accepted; the file checks below assume run() completed.
            assertEquals("Store log file result", true, result);			
			// Both the log folder and the serverlog.txt inside it are expected to be gone, so
			// moving the folder takes its contents along.
			assertEquals("JBoss Log folder should no longer exist", false, jbossLogDir.exists());             
			assertEquals("JBoss Log file should no longer exist", false, jbossLogFile.exists());
			assertEquals("Misc file should be untouched", true, miscFile.exists());
			assertEquals("keystore file should no longer exist", false, keyStoreFile.exists());
			assertEquals("cacert file should no longer exist", false, cacertFile.exists());
			
			// After removal the files now exist.
			assertEquals("New Jboss Log Dir should exist", true, jbossLogDirPost.exists());
			assertEquals("New Jboss Log File should exist", true, jbossLogFilePost.exists());
			// Because it is not moved back as part of step.
			assertEquals("New Misc File should not exist", false, miscFilePost.exists());
			
			// The keystore and cacerts start under different roots (jboss and java), but both are
			// expected under the one backup folder with their relative paths kept.
			assertEquals("New keystore File should exist", true, keyStoreFilePost.exists());
            assertEquals("cacert File should exist", true, cacertFilePost.exists());
            		
		} finally {       
	        // We use this as a precondition as well so it absolutely needs to happen
	        FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
		}
	}
	
    /**
     * Test any files that need storing but do not exist are handled rationally.
     */
    public void testRun_FileToStoreDoesNotExist() throws Exception {       
        // Test Data
        StoreFilesStep step = new StoreFilesStep();

        // This is the same folder as the first test, so the previous test's finally cleanup is
        // what keeps its files out of this run.
        UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir()+"/testStoreFiles/");

        
        // Only create two of the files.
        final String[] FILE_STRUCTURE = {
            "/jboss/server/destiny/log/",
            "/jboss/server/destiny/log/serverlog.txt",
        };
            
        // Only the log folder and its file are built, so the keystore and cacerts sources are
        // absent when run() is called.
        File jbossLogDir = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[0]);
        File jbossLogFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[1]);
      
        // Create pre test log files.
        TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);
        
        File jbossLogDirPost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[0]);     
        File jbossLogFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[1]);
       
        // These targets come from the step's own list rather than being written out; the assertion
        // messages treat entries 0 and 2 as the keystore and cacerts paths, so reordering that
        // list changes what this test checks.
        File keyStoreFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                StoreFilesStep.FILES_AND_DIRECTORIES_TO_MOVE_AND_RESTORE[0]);
        File cacertFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                StoreFilesStep.FILES_AND_DIRECTORIES_TO_MOVE_AND_RESTORE[2]);
    
        try {
            // 1. All Files and Folders should be moved and restored.
            boolean result = step.run();
            // A missing source must not turn the result false: run() is still expected to return
            // true.
            assertEquals("Store log file result", true, result);            
            assertEquals("JBoss Log folder should no longer exist", false, jbossLogDir.exists());             
            assertEquals("JBoss Log file should no longer exist", false, jbossLogFile.exists());            
                     
            // After removal the files now exist.
            assertEquals("New Jboss Log Dir should exist", true, jbossLogDirPost.exists());
            assertEquals("New Jboss Log File should exist", true, jbossLogFilePost.exists());
            
            // No placeholder is expected at a backup target whose source never existed.
            assertEquals("We should not have a keystore file because there wasn't one to begin with", 
                    false, keyStoreFilePost.exists());
            assertEquals("We should not have a cacert file because there wasn't one to begin with", 
                    false, cacertFilePost.exists());
            
        } finally {       
            // We use this as a precondition as well so it absolutely needs to happen
            FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
        }
    }
    
    /**
     * Test that file(s) are overwritten if they exist.
     */
    public void testRun_StoredFileAlreadyExist() throws Exception {       
        // Test Data
        StoreFilesStep step = new StoreFilesStep();

        // The backup copies of the keystore and cacerts are listed in FILE_STRUCTURE below, so
        // they already exist before run() is called.
        UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir()+"/testStoreFiles/");

        
        // 2 of the files already exist in the backup directory but only the  
        // keystore is expected to overwrite the existing file.
        final String[] FILE_STRUCTURE = {
            "/jboss/server/destiny/log/",
            "/jboss/server/destiny/log/serverlog.txt",
            "/jboss/server/destiny/mytest.txt",
            "/jboss/server/destiny/conf/destiny.keystore",
            "/" + StoreFilesStep.RELEASE_TEMP_BACKUP_DIR +
                "jboss/server/destiny/conf/destiny.keystore",
            "/java/jre/lib/security/cacerts",
            "/" + StoreFilesStep.RELEASE_TEMP_BACKUP_DIR + 
                "/java/jre/lib/security/cacerts",
        };
            
        // cacerts is at index 5 because index 4 is the backup copy of the keystore that already
        // exists.
        File jbossLogDir = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[0]);
        File jbossLogFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[1]);
        File miscFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[2]);
        File keyStoreFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[3]);

        File cacertFile = new File(UpgradeInfo.getFscDestinyPath()+FILE_STRUCTURE[5]);
        
        // Create pre test log files.
        TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);
        
        File jbossLogDirPost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[0]);     
        File jbossLogFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[1]);
        File miscFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[2]);
        // This is the same path the pre-existing backup keystore is written to at the next step,
        // so it is the file run() must replace.
        File keyStoreFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[3]);
        File cacertFilePost = new File(UpgradeInfo.getFscDestinyPath()+
                StoreFilesStep.RELEASE_TEMP_BACKUP_DIR+
                FILE_STRUCTURE[5]);
        
        // Put content in two key files.
        FileHelper.writeLine("Original", keyStoreFile, "ISO_8859-1", true);
        // The source holds "Original" and the backup copy "New File", so reading the backup after
        // run() shows which content won.
        FileHelper.writeLine("New File", keyStoreFilePost, "ISO_8859-1", true);
           
        try {
            // 1. All Files and Folders should be moved and restored.
            boolean result = step.run();
            assertEquals("Store log file result", true, result);            
            assertEquals("JBoss Log folder should no longer exist", false, jbossLogDir.exists());             
            assertEquals("JBoss Log file should no longer exist", false, jbossLogFile.exists());
            assertEquals("Misc file should be untouched", true, miscFile.exists());
            assertEquals("keystore file should no longer exist", false, keyStoreFile.exists());
            assertEquals("cacert file should no longer exist", false, cacertFile.exists());
            
            // After removal the files now exist.
            assertEquals("New Jboss Log Dir should exist", true, jbossLogDirPost.exists());
            assertEquals("New Jboss Log File should exist", true, jbossLogFilePost.exists());
            // Because it is not moved back as part of step.
            assertEquals("New Misc File should not exist", false, miscFilePost.exists());
            
            assertEquals("New keystore File should exist", true, keyStoreFilePost.exists());
            assertEquals("New cacert File should exist", true, cacertFilePost.exists());
            
            // One line reading "Original" shows the source replaced the backup copy, rather than
            // being appended to it or skipped.
            String[] lines = FileHelper.readAllLinesFromFile(keyStoreFilePost, "ISO_8859-1");
            assertEquals("Line count", 1, lines.length);
            assertEquals("Should have overwritten existing file", "Original", lines[0]);
            
        } finally {       
            // We use this as a precondition as well so it absolutely needs to happen
            FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
        }
    }
    
    
    /**
     * UpgradeInfo is not reset here, so state left by earlier tests stays in place. One blank
     * Database is added, then detected.destiny.server.up is flipped on the same step instance. The
     * test expects isCrippled to follow the property at each call: "true" gives crippled, "false"
     * gives not crippled.
     */
    public void testIsCrippled_DestinyIsRunning() throws Exception {
        StoreFilesStep step = new StoreFilesStep();
        
        UpgradeInfo.addDatabase(new Database());
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");  
        
        assertEquals("Step should be crippled because Destiny is running", true, step.isCrippled());
        
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");  
        
        assertEquals("Step should not be crippled", false, step.isCrippled());
    }
    
    /**
     * Configures logging through DestinyConfigurator before the text runner runs every test in
     * this class.
     */
    public static void main(String[] args) {
    	DestinyConfigurator.configure();
        String[] testCaseName = { StoreFilesStepTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    /**
     * A new TestSuite holds no tests, so countTestCases() is 0 and the condition holds whether or
     * not test_type is set. The tests are always picked by DestinyTestCase.getSpecificTestMethods,
     * and the result is wrapped in CommonUtilsTestSetup.
     */
    public static Test suite() {
    	String testType = System.getProperty("test_type");
    	
    	TestSuite newSuite = new TestSuite();
    	
    	if( testType != null || 
    	    newSuite == null || 
    	    newSuite.countTestCases() < 1 ) {
    		// if the test_type system variable is set execute package tests
    		newSuite = DestinyTestCase.getSpecificTestMethods(StoreFilesStepTest.class);
    	}
    	
    	return new CommonUtilsTestSetup(newSuite);
    }
}
