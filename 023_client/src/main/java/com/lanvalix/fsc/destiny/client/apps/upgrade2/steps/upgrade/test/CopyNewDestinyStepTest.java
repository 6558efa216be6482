/*
 * Tests for CopyNewDestinyStep. Each test points the static UpgradeInfo at a temporary install
 * path, sets the upgrade properties the step reads, builds a fake tree with destiny and destiny64
 * source folders, then calls run() or isCrippled() and checks what is on disk or what is returned.
 * The "upgrade.precheck.detected.datamodel" property, "32" or "64", decides whether destiny64
 * content is merged and whether a java64.zip replaces the existing java folder. UpgradeInfo state
 * is static and shared between tests, so every test sets the path and properties before acting and
 * removes its tree in a finally block. suite() and main() plug the class into JUnit 3 runners.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.ZipFileHelper;
import com.lanvalix.fsc.destiny.client.apps.common.SystemSpecs;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.CopyNewDestinyStep;
import com.lanvalix.fsc.destiny.util.TestFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public final class CopyNewDestinyStepTest extends TestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;

	public CopyNewDestinyStepTest(String testName) {
		super(testName);
	}

	/**
	 * Test the run method.
	 * 
	 * @throws Exception
	 */
	public void testRun() throws Exception {

		// Paths are relative to the install path. After run() the contents of /destiny appear
		// directly under the install root, so file.txt lands at the root and whatever.txt under
		// fsc/bin. The contents of /destiny64 are merged only for a 64-bit data model.
		String[] FILE_STRUCTURE = { "/destiny/file.txt", "/destiny/fsc/bin/whatever.txt",
				"/destiny64/fsc/bin/whatever64.txt" };

		// The trailing slash plus the leading slash in later paths gives a doubled separator,
		// which java.io.File collapses when it builds the pathname.
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testCopyStep" + "/");
		File copiedFile = new File(UpgradeInfo.getFscDestinyPath() + "/file.txt");
		File whateverFile = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin/whatever.txt");
		File whatever64File = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin/whatever64.txt");

		CopyNewDestinyStep step = new CopyNewDestinyStep();
		step.setTestMode_TESTING_ONLY(true);

		// also tests get datamodel
		try {
			// With a 32 data model the destiny64 content must not be merged, which the third
			// assertion checks.
			UpgradeInfo.getUpgradeProperties().setProperty("upgrade.precheck.detected.datamodel", "32");

			// Stored as its decimal text through string concatenation. The JVM tests use a
			// different value with the same property.
			int osType = 0x20080;
			UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", osType + "");

			// The tree must exist before run(), because the step copies from the destiny folders
			// under the path set above.
			TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);
			step.run();

			// Together these show the 32-bit result: the shared destiny content is copied and the
			// destiny64-only file is not.
			assertEquals("Copied file should exist", true, copiedFile.exists());
			assertEquals("Whatever file should exist", true, whateverFile.exists());
			assertEquals("Whatever64 file should not exist", false, whatever64File.exists());

		} finally {
			// Runs even when an assertion fails, so the next test starts from an empty path. Tests
			// reuse the same testCopyStep directory name.
			FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
		}

	}

	/**
	 * Same tree as testRun, but with datamodel "64", so whatever64.txt from destiny64 must also
	 * end up under fsc/bin beside whatever.txt.
	 */
	public void testRun_64Bit() throws Exception {

		String[] FILE_STRUCTURE = { "/destiny/file.txt", "/destiny/fsc/bin/whatever.txt",
				"/destiny64/fsc/bin/whatever64.txt" };

		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testCopyStep" + "/");
		File copiedFile = new File(UpgradeInfo.getFscDestinyPath() + "/file.txt");
		File whateverFile = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin/whatever.txt");
		File whatever64File = new File(UpgradeInfo.getFscDestinyPath() + "/fsc/bin/whatever64.txt");

		CopyNewDestinyStep step = new CopyNewDestinyStep();
		step.setTestMode_TESTING_ONLY(true);

		// lets put a java zip file in as well
		File tempDir = new File(FileHelper.getTmpDir(), "Delme_" + System.currentTimeMillis());
		List<File> jvmFileList = new ArrayList<File>();
		tempDir.mkdirs();
		File binDir = new File(tempDir, "bin");
		binDir.mkdir();
		File fakeJvm = new File(binDir.getAbsolutePath() + "/java.exe");
		FileHelper.makeFileWithSpecificSize(fakeJvm, 3L);
		jvmFileList.add(binDir);

		// The zip holds the bin directory. It is copied into the install root as java64.zip, the
		// name the JVM tests also use, so run() sees a 64-bit JVM archive there. This test makes
		// no assertion about the java folder.
		File zipFile = ZipFileHelper.createZipWithSize(jvmFileList, 1 * 1000L * 1000L, 0.5f, "java64.zip");
		FileHelper.copyFile(zipFile, new File(UpgradeInfo.getFscDestinyPath(), "java64.zip"));

		try {
			UpgradeInfo.getUpgradeProperties().setProperty("upgrade.precheck.detected.datamodel", "64");

			TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);
			step.run();

			assertEquals("Copied file should exist", true, copiedFile.exists());
			assertEquals("Whatever file should exist", true, whateverFile.exists());
			// Under a 64 data model all three files are expected, unlike testRun where the last
			// one is absent.
			assertEquals("Whatever64 file should exist", true, whatever64File.exists());

		} finally {
			FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
		}

	}

	/**
	 * Test the isCrippled method.
	 * 
	 * @throws Exception
	 */
	public void testIsCrippled_DestinyIsRunning() throws Exception {

		CopyNewDestinyStep step = new CopyNewDestinyStep();
		// All isCrippled tests use their own copyNewDestinyStepTest directory, separate from the
		// run() tests.
		step.setTestMode_TESTING_ONLY(true);
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/copyNewDestinyStepTest/");
		File sourceFolder = new File(UpgradeInfo.getFscDestinyPath() + "destiny");
		File source64Folder = null;
		// The destiny64 folder is created only when the host machine itself reports a 64 data
		// model. The source folders then match what the step would require on this machine, so
		// crippling can come only from the server-up flag.
		if ("64".equals(SystemSpecs.getOSDataModel(UpgradeHelper.getWindowsOS()))) {
			source64Folder = new File(UpgradeInfo.getFscDestinyPath() + "destiny64");
		}

		UpgradeInfo.getUpgradeProperties().setProperty("upgrade.precheck.detected.datamodel", "32");

		try {
			sourceFolder.mkdirs();
			if (source64Folder != null) {
				source64Folder.mkdirs();
			}
			UpgradeInfo.addDatabase(new Database());

			// With the source folders present, the server-up property alone switches the result.
			// The same step instance returns true and then false, so isCrippled reads the property
			// on each call.
			UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");

			assertEquals("Step should be crippled because Destiny is running", true, step.isCrippled());

			UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");
			assertEquals("Step should not be crippled", false, step.isCrippled());
		} finally {
			// Only the two source folders are removed, not the copyNewDestinyStepTest parent,
			// which may therefore remain in the temp directory.
			FileHelper.deleteNoThrow(sourceFolder);
			if (source64Folder != null) {
				FileHelper.deleteNoThrow(source64Folder);
			}
		}
	}

	public void testIsCrippled_DestinyIsRunning64() throws Exception {

		CopyNewDestinyStep step = new CopyNewDestinyStep();
		step.setTestMode_TESTING_ONLY(true);
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/copyNewDestinyStepTest/");
		File sourceFolder = new File(UpgradeInfo.getFscDestinyPath() + "destiny");
		File sourceFolder64 = new File(UpgradeInfo.getFscDestinyPath() + "destiny64");

		try {
			sourceFolder.mkdirs();
			// The expected first result depends on the real host data model, because no datamodel
			// property is set in this test.
			String osType = SystemSpecs.getOSDataModel(UpgradeHelper.getWindowsOS());
			UpgradeInfo.addDatabase(new Database());
			UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");

			// On a 64-bit host a missing destiny64 folder cripples the step. On a 32-bit host it
			// does not.
			if ("64".equals(osType)) {
				assertEquals("Step should be crippled because there is no 64 bit source folder", true,
						step.isCrippled());
			} else {
				assertEquals("Step should not be crippled because there is no 64 bit source folder but 32 bit os.",
						false, step.isCrippled());
			}

			// Once destiny64 exists, the step is expected to be uncrippled on either kind of host,
			// with the server reported down.
			sourceFolder64.mkdirs();
			assertEquals("Step should not be crippled", false, step.isCrippled());

		} finally {
			FileHelper.deleteNoThrow(sourceFolder);
			FileHelper.deleteNoThrow(sourceFolder64);
		}

	}

	/**
	 * A 32 data model together with this OS value is the case where the step is expected to
	 * replace the installed java folder with the contents of java64.zip.
	 */
	public void testCopy64BitJVMWhen64OSAnd32JVM() throws Exception {

		String[] FILE_STRUCTURE = { "/destiny/file.txt", "/destiny/fsc/bin/whatever.txt",
				"/destiny64/fsc/bin/whatever64.txt", "/java/bin/java.exe", "/java/about32bit.txt" };
		// some re-occuring paths
		File tempDir = new File(FileHelper.getTmpDir(), "Delme_" + System.currentTimeMillis());
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testCopyStep" + "/");

		CopyNewDestinyStep step = new CopyNewDestinyStep();
		step.setTestMode_TESTING_ONLY(true);

		// also tests get datamodel
		try {

			UpgradeInfo.getUpgradeProperties().setProperty("upgrade.precheck.detected.datamodel", "32");

			int osType = 0x10020080;
			UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", osType + "");

			TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

			// lets put a java zip file in as well
			List<File> jvmFileList = new ArrayList<File>();
			tempDir.mkdirs();
			File binDir = new File(tempDir, "bin");
			binDir.mkdir();
			File fakeJvm = new File(binDir.getAbsolutePath() + "/java.exe");
			FileHelper.makeFileWithSpecificSize(fakeJvm, 3L);

			// The marker exists only inside the zip. Its presence after run() shows the zip was
			// extracted, and the absence of about32bit.txt shows the old java folder was emptied
			// rather than merged.
			File zipMarkerFile = new File(tempDir.getAbsolutePath() + "/zipMarker.info");
			FileHelper.makeFileWithSpecificSize(zipMarkerFile, 3L);

			jvmFileList.add(binDir);
			jvmFileList.add(zipMarkerFile);

			// The zip root holds bin/java.exe and zipMarker.info, which the expected paths under
			// java/ mirror.
			File zipFile = ZipFileHelper.createZipWithSize(jvmFileList, 1 * 1000L * 1000L, 0.5f, "java64.zip");

			FileHelper.copyFile(zipFile, new File(UpgradeInfo.getFscDestinyPath(), "java64.zip"));

			step.run();

			File expBinDir = new File(UpgradeInfo.getFscDestinyPath(), "java/bin");
			File expJvmExe = new File(UpgradeInfo.getFscDestinyPath() + "java/bin/java.exe");
			File expMarker = new File(UpgradeInfo.getFscDestinyPath() + "java/zipMarker.info");

			File oldMarker = new File(UpgradeInfo.getFscDestinyPath() + "java/about32bit.txt");

			assertEquals("Copied file should exist", true, expBinDir.exists());
			assertTrue("Copied file should be dir", expBinDir.isDirectory());
			assertTrue("java.exe file should exist", expJvmExe.exists());
			assertFalse("orig marker file should not exist", oldMarker.exists());
			assertTrue("unique marker file from zip should exist", expMarker.exists());
			// The two expected entries are bin and zipMarker.info. A leftover about32bit.txt would
			// make this three.
			assertEquals("Should only be 2 file in java dir", 2,
					new File(UpgradeInfo.getFscDestinyPath() + "java").listFiles().length);
			// Only java.exe from the zip, since the old tree's java.exe is replaced, not
			// duplicated.
			assertEquals("Should only be 1 file in bin dir", 1,
					new File(UpgradeInfo.getFscDestinyPath() + "java/bin").listFiles().length);

		} finally {
			FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
			FileHelper.deleteDirectoryAndContents(tempDir);
			// Takes a relative path, so it resolves against the working directory, not the install
			// path removed above.
			FileHelper.deleteNoThrow("java64.zip");
		}

	}
	/**
	 * Like testCopy64BitJVMWhen64OSAnd32JVM, but the zip and the old tree also carry
	 * jre/lib/security/cacerts, to check how that file is handled during replacement.
	 */
	public void testCopy64BitJVM() throws Exception {

		String[] FILE_STRUCTURE = { "/destiny/file.txt", "/destiny/fsc/bin/whatever.txt",
				"/destiny64/fsc/bin/whatever64.txt", "/java/bin/java.exe", "/java/about32bit.txt",
				"/java/jre/lib/security/cacerts"};
		// some re-occuring paths
		File tempDir = new File(FileHelper.getTmpDir(), "Delme_" + System.currentTimeMillis());
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testCopyStep" + "/");

		CopyNewDestinyStep step = new CopyNewDestinyStep();
		step.setTestMode_TESTING_ONLY(true);

		// also tests get datamodel
		try {

			// The datamodel is set here because the upgrade properties are shared static state
			// that an earlier test may have left holding another value.
			UpgradeInfo.getUpgradeProperties().setProperty("upgrade.precheck.detected.datamodel", "32");

			int osType = 0x10020080;
			UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", osType + "");

			TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

			// lets put a java zip file in as well
			List<File> jvmFileList = new ArrayList<File>();
			tempDir.mkdirs();
			File binDir = new File(tempDir, "bin");
			binDir.mkdir();
			File fakeJvm = new File(binDir.getAbsolutePath() + "/java.exe");
			FileHelper.makeFileWithSpecificSize(fakeJvm, 3L);

			// The jre, lib and security folders are built one mkdir at a time. mkdir needs the
			// parent to exist, so this order is required.
			File JreDir = new File(tempDir, "jre");
			JreDir.mkdir();
			File libDir = new File(tempDir, "jre/lib");
			libDir.mkdir();
			File securityDir = new File(tempDir, "jre/lib/security");
			securityDir.mkdir();
			File fakeCacert = new File(securityDir.getAbsolutePath() + "/cacerts");
			FileHelper.makeFileWithSpecificSize(fakeCacert, 3L);
			
			File zipMarkerFile = new File(tempDir.getAbsolutePath() + "/zipMarker.info");
			FileHelper.makeFileWithSpecificSize(zipMarkerFile, 3L);
			

			
			jvmFileList.add(binDir);
			jvmFileList.add(JreDir);
			jvmFileList.add(zipMarkerFile);

			File zipFile = ZipFileHelper.createZipWithSize(jvmFileList, 1 * 1000L * 1000L, 0.5f, "java64.zip");

			FileHelper.copyFile(zipFile, new File(UpgradeInfo.getFscDestinyPath(), "java64.zip"));

			step.run();

			File expBinDir = new File(UpgradeInfo.getFscDestinyPath(), "java/bin");
			File expJvmExe = new File(UpgradeInfo.getFscDestinyPath() + "java/bin/java.exe");
			// After run() the cacerts from the zip is expected under the name cacerts_ with the
			// fixed literal suffix "1.7.0_45", and no file named plain cacerts may remain.
			File expCaCert = new File(UpgradeInfo.getFscDestinyPath() + "java/jre/lib/security/cacerts_"+ "1.7.0_45");
			File notExpCaCert = new File(UpgradeInfo.getFscDestinyPath() + "java/jre/lib/security/cacerts");
			File expMarker = new File(UpgradeInfo.getFscDestinyPath() + "java/zipMarker.info");

			File oldMarker = new File(UpgradeInfo.getFscDestinyPath() + "java/about32bit.txt");

			assertEquals("Copied file should exist", true, expBinDir.exists());
			assertTrue("Copied file should be dir", expBinDir.isDirectory());
			assertTrue("java.exe file should exist", expJvmExe.exists());
			assertTrue("current cacert file should exist", expCaCert.exists());
			assertFalse("old cacert file should not exist", notExpCaCert.exists());
			assertFalse("orig marker file should not exist", oldMarker.exists());
			assertTrue("unique marker file from zip should exist", expMarker.exists());
			// The three expected entries are bin, jre and zipMarker.info.
			assertEquals("Should only be 3 file in java dir", 3,
					new File(UpgradeInfo.getFscDestinyPath() + "java").listFiles().length);
			assertEquals("Should only be 1 file in bin dir", 1,
					new File(UpgradeInfo.getFscDestinyPath() + "java/bin").listFiles().length);

		} finally {
			FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
			FileHelper.deleteDirectoryAndContents(tempDir);
			FileHelper.deleteNoThrow("java64.zip");
		}

	}

	
	/**
	 * With a 64 data model the installed JVM already matches, so java64.zip must be ignored:
	 * about64bit.txt stays, zipMarker.info never appears, and java holds bin plus about64bit.txt.
	 */
	public void testNoCopy64BitJVMWhen64OSAnd64JVM() throws Exception {

		String[] FILE_STRUCTURE = { "/destiny/file.txt", "/destiny/fsc/bin/whatever.txt",
				"/destiny64/fsc/bin/whatever64.txt", "/java/bin/java.exe", "/java/about64bit.txt" };
		// some re-occuring paths
		File tempDir = new File(FileHelper.getTmpDir(), "Delme_" + System.currentTimeMillis());
		UpgradeInfo.setFscDestinyPath(FileHelper.getTmpDir() + "/testCopyStep" + "/");

		CopyNewDestinyStep step = new CopyNewDestinyStep();
		step.setTestMode_TESTING_ONLY(true);

		// also tests get datamodel
		try {

			UpgradeInfo.getUpgradeProperties().setProperty("upgrade.precheck.detected.datamodel", "64");

			int osType = 0x10020080;
			UpgradeInfo.getUpgradeProperties().setProperty("pre.detected.os", osType + "");

			TestFileHelper.createTestFileStructure(UpgradeInfo.getFscDestinyPath(), FILE_STRUCTURE);

			// lets put a java zip file in as well
			List<File> jvmFileList = new ArrayList<File>();
			tempDir.mkdirs();
			File binDir = new File(tempDir, "bin");
			binDir.mkdir();
			File fakeJvm = new File(binDir.getAbsolutePath() + "/java.exe");
			FileHelper.makeFileWithSpecificSize(fakeJvm, 3L);

			File zipMarkerFile = new File(tempDir.getAbsolutePath() + "/zipMarker.info");
			FileHelper.makeFileWithSpecificSize(zipMarkerFile, 3L);

			jvmFileList.add(binDir);
			jvmFileList.add(zipMarkerFile);

			File zipFile = ZipFileHelper.createZipWithSize(jvmFileList, 1 * 1000L * 1000L, 0.5f, "java64.zip");

			FileHelper.copyFile(zipFile, new File(UpgradeInfo.getFscDestinyPath(), "java64.zip"));

			step.run();

			File expBinDir = new File(UpgradeInfo.getFscDestinyPath(), "java/bin");
			File expJvmExe = new File(UpgradeInfo.getFscDestinyPath() + "java/bin/java.exe");
			File expZipMarker = new File(UpgradeInfo.getFscDestinyPath() + "java/zipMarker.info");

			File oldMarker = new File(UpgradeInfo.getFscDestinyPath() + "java/about64bit.txt");
			
			assertEquals("Copied file should exist", true, expBinDir.exists());
			assertTrue("Copied file should be dir", expBinDir.isDirectory());
			assertTrue("java.exe file should exist", expJvmExe.exists());
			assertTrue("orig marker file should still exist", oldMarker.exists());
			assertFalse("unique marker file from zip should not exist", expZipMarker.exists());
			// Two entries, bin and about64bit.txt, confirm that nothing from the zip was added
			// beside the existing files.
			assertEquals("Should only be 2 files in java dir", 2,
					new File(UpgradeInfo.getFscDestinyPath() + "java").listFiles().length);
			assertEquals("Should only be 1 file in bin dir", 1,
					new File(UpgradeInfo.getFscDestinyPath() + "java/bin").listFiles().length);

		} finally {
			FileHelper.deleteDirectoryAndContents(UpgradeInfo.getFscDestinyPath());
			FileHelper.deleteDirectoryAndContents(tempDir);
			FileHelper.deleteNoThrow("java64.zip");
		}

	}


	
	// provide a main so we can run the tests standalone
	public static void main(String[] args) {
		// Logging is configured before the runner starts, so the step's log output during
		// standalone runs follows DestinyConfigurator.
		DestinyConfigurator.configure();
		// The runner is passed the class name, so it runs this class's tests, loaded through its
		// suite() method.
		String[] testCaseName = { CopyNewDestinyStepTest.class.getName() };
		TestRunner.main(testCaseName);
	}

	// provide a suite to allow setup/runtime variation to single test class.
	public static Test suite() {
		// get the test system property that is being run

		String testType = System.getProperty("test_type");
		// A freshly built TestSuite holds no tests, so the condition below is met. The suite
		// always comes from DestinyTestCase.getSpecificTestMethods, which may pick methods by the
		// test_type property.
		TestSuite newSuite = new TestSuite();

		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			// a test type was given or nothing added to suite, so standard handler
			newSuite = DestinyTestCase.getSpecificTestMethods(CopyNewDestinyStepTest.class);
		}

		// we need a special setup wrapper to just add the common setup items
		return new CommonUtilsTestSetup(newSuite);
	}
}
