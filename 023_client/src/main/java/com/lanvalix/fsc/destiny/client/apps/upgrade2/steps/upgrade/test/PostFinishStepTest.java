/*
 * Tests for PostFinishStep that prepare a placeholder server log and static UpgradeInfo and
 * PostAppInfo state before each run(). One test seeds a starting version in the recover properties
 * and asserts the step leaves it unchanged. The other checks that the zip written to the temp dir,
 * named from the chosen post time, holds a PostInfo.xml containing the postReason element. Both
 * tests remove the jboss tree under the temp dir in their finally blocks.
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
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PostFinishStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.PreUpgradeLoggingStep;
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

public final class PostFinishStepTest extends TestCase {
	public final static String TEST_ALL_TEST_TYPE = "UNIT"; 
	public final static boolean RUNS_STANDALONE = true;
	
	public PostFinishStepTest(String testName) {
		super(testName);
		UpgradeInfo.reset();
	}
	
	/**
	 * Seeds a version, confirms it can be read back, runs the step with override.skip.post set,
	 * and asserts the recover property still holds the starting version.
	 */
	public void testRunUsesDestinyVersionFromRecoverProperties()throws Exception{
		
		File serverLogDir = new File(FileHelper.getTmpDir()+"/jboss/server/destiny/log");
		File serverLog = new File(serverLogDir.getAbsolutePath() + "/serverlog.txt");
		try {
			// Write the serverlog (for post finish info)
			serverLogDir.mkdirs();
			// The install path is the temp dir itself, so the log tree created above sits under it
			// and is deleted by the finally block.
			UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir());
			File serverLogTemp = FileHelper.createTempFileFromString("# delete me","windows-1252");
			serverLogTemp.renameTo(serverLog);
			
			// The stored key is the class simple name, a dot, then the name, giving
			// PreUpgradeLoggingStep.destinyVersion.
			UpgradeInfo.getRecoverProperties().put(PreUpgradeLoggingStep.class.getSimpleName() + "."
					+ "destinyVersion", "version 100+");
			
			// skip the post
			UpgradeInfo.getUpgradeProperties().put("override.skip.post", "true");
			
			// Reading through the class-and-name lookup, with null as the middle argument,
			// confirms it resolves to the same key that was put above before the step runs.
			assertNotNull("Property hasn't been set",
					UpgradeInfo.getRecoverProperties().getProperty(PreUpgradeLoggingStep.class, null, "destinyVersion"));
			PostFinishStep step = new PostFinishStep();
			step.run();
			
			assertEquals("Destiny version should still be set to starting version", "version 100+",
					UpgradeInfo.getRecoverProperties().getProperty(PreUpgradeLoggingStep.class, null, "destinyVersion"));
		}finally {
			FileHelper.deleteDirectoryAndContentsNoThrow(new File(FileHelper.getTmpDir()+"/jboss")) ;
		}
	}
	
	/**
	 * Same setup and checks as the PostFailStep test, with PostFinishStep as the step under test.
	 */
	public void testRunSetsReasonCodeInXML() throws Exception{
		File tempLocation = new File(FileHelper.getTmpDir()+"DelMe"+System.currentTimeMillis());
		
		File serverLogDir = new File(tempLocation+"/jboss/server/destiny/log");
		File serverLog = new File(serverLogDir.getAbsolutePath() + "/serverlog.txt");
		
		try {
			
			// Write the serverlog (for post finish info)
			serverLogDir.mkdirs();
			UpgradeInfo.setFscDestinyPath(serverLogDir.getAbsolutePath());
			File serverLogTemp = FileHelper.createTempFileFromString("# delete me","windows-1252");
			serverLogTemp.renameTo(serverLog);
			
			DriveInfo info = new DriveInfo(tempLocation.getAbsolutePath());
			ComputerDriveInfo cdi = new ComputerDriveInfo();
			UpgradeInfo.setAppDriveInfo(cdi);
			UpgradeInfo.getAppDriveInfo().getDrives().add(info);
			PostAppInfo.setSkipUploadParam(true);
			// For time 42 the expected archive is resources_42.zip in the temp dir.
			long time = System.currentTimeMillis();
			PostAppInfo.setPostTime(time);
			
			UpgradeInfo.setRunningClass(new Upgrade(false));
			UpgradeInfo.getUpgradeProperties().put("override.skip.post", "true");
			
			PostFinishStep pfs = new PostFinishStep();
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
		String[] testCaseName = { PostFinishStepTest.class.getName() };
		TestRunner.main(testCaseName);
	}
	
	public static Test suite() {
		
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		// Only the version test is added here, so testRunSetsReasonCodeInXML is not part of this
		// default suite.
		newSuite.addTest(new PostFinishStepTest("testRunUsesDestinyVersionFromRecoverProperties"));
		
		if(testType == null && newSuite != null && newSuite.countTestCases() > 0){
		  //use this suite
		}else{
			//must load only the one method that is specified by test type
			newSuite = DestinyTestCase.getSpecificTestMethods(PostFinishStepTest.class);
		}
		
		return new CommonUtilsTestSetup(newSuite);
		
	}

}
