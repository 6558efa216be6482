/*
 * Checks that PostFailStep, run against a temporary install tree with a placeholder server log and
 * one drive entry, writes resources_<time>.zip into the temp dir. The PostInfo.xml entry in that
 * zip must contain the postReason element. Inputs reach the step only through static UpgradeInfo
 * and PostAppInfo setters, so all of them are set before run(). The test builds the expected zip
 * name from the same post time it sets.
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
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PostFailStep;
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

public final class PostFailStepTest extends TestCase {
	public final static String TEST_ALL_TEST_TYPE = "UNIT"; 
	public final static boolean RUNS_STANDALONE = true;
	
	public PostFailStepTest(String testName) {
		super(testName);
		// The reset happens when the instance is constructed, which is while the suite is being
		// built, not right before the test method runs.
		UpgradeInfo.reset();
	}
	
	public void testRunSetsReasonCodeInXML() throws Exception{
		// The current time in milliseconds makes the directory name unique per run; everything
		// under it is deleted in the finally block.
		File tempLocation = new File(FileHelper.getTmpDir()+"DelMe"+System.currentTimeMillis());
		
		File serverLogDir = new File(tempLocation+"/jboss/server/destiny/log");
		File serverLog = new File(serverLogDir.getAbsolutePath() + "/serverlog.txt");
		
		try {
			
			// Write the serverlog (for post fail info)
			serverLogDir.mkdirs();
			// The install path is set to the log directory itself, not to tempLocation.
			UpgradeInfo.setFscDestinyPath(serverLogDir.getAbsolutePath());
			File serverLogTemp = FileHelper.createTempFileFromString("# delete me","windows-1252");
			// The one-line placeholder becomes serverlog.txt inside the log directory.
			serverLogTemp.renameTo(serverLog);
			
			DriveInfo info = new DriveInfo(tempLocation.getAbsolutePath());
			ComputerDriveInfo cdi = new ComputerDriveInfo();
			UpgradeInfo.setAppDriveInfo(cdi);
			UpgradeInfo.getAppDriveInfo().getDrives().add(info);
			PostAppInfo.setSkipUploadParam(true);
			// The same value is used for the expected file name: for time 42 the test looks for
			// resources_42.zip in the temp dir.
			long time = System.currentTimeMillis();
			PostAppInfo.setPostTime(time);
			
			UpgradeInfo.setRunningClass(new Upgrade(false));
			UpgradeInfo.getUpgradeProperties().put("override.skip.post", "true");
			
			PostFailStep pfs = new PostFailStep();
			pfs.run();
			
			//now unzip the file and read the xml
			File zip = new File(FileHelper.getTmpDir()+"resources_"+time+".zip"); 
			assertTrue("Zip file wasn't created",zip.exists());
			
			ZipFile zf = new ZipFile(zip);
			ZipEntry ze = zf.getEntry("PostInfo.xml");
			InputStream is = zf.getInputStream(ze);
			
			FileHelper.writeStreamToDisk(is, tempLocation+"//"+"test.xml");
			
			File xml = new File(tempLocation+"//"+"test.xml");
			assertTrue("Unzipped xml file should exist",xml.exists());
			
			String[] lines = FileHelper.readAllLinesFromFile(xml,"UTF-8");
			
			assertTrue("File is empty",lines.length>1);
			
			// Lines are joined with no separator, and the postReason element is then searched for
			// in the whole text.
			StringBuilder sb = new StringBuilder();
			for(int i = 0; i < lines.length; i++){
				sb.append(lines[i]);
			}
			
			assertTrue(StringHelper.contains(sb.toString(), "<postReason>Post Info run</postReason>"));
			
		}finally {
			FileHelper.deleteDirectoryAndContentsNoThrow(tempLocation);
			FileHelper.deleteDirectoryAndContentsNoThrow(new File(FileHelper.getTmpDir()+"/jboss")) ;
		}
		
	}
	
	public static void main(String[]args){
		DestinyConfigurator.configure();
		String[] testCaseName = { PostFailStepTest.class.getName() };
		TestRunner.main(testCaseName);
	}
	
	public static Test suite() {
		
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		// One test is added, so countTestCases() is 1. Without test_type this suite is used; with
		// test_type it is replaced by getSpecificTestMethods.
		newSuite.addTest(new PostFailStepTest("testRunSetsReasonCodeInXML"));
		
		if(testType == null && newSuite != null && newSuite.countTestCases() > 0){
		  //use this suite
		}else{
			//must load only the one method that is specified by test type
			newSuite = DestinyTestCase.getSpecificTestMethods(PostFailStepTest.class);
		}
		
		return new CommonUtilsTestSetup(newSuite);
		
	}

}
