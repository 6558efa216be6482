/*
 * Exercises the installer's uninstall preparation, command-line parsing, log saving and
 * InstallSpecs lookups as JUnit 3 tests. Each test puts values in the static InstallSpecs store
 * and builds files under the temporary directory. It then calls a static Installer,
 * ApplicationHelper or InstallSpecs method and checks the files or values left behind.
 * InstallSpecs is static and shared by every test in the run, so the finally blocks remove the
 * keys they set or delete the directories they made; a leftover value such as db.sites would
 * otherwise change what later tests read as defaults.
 */
package com.lanvalix.fsc.destiny.client.apps.install;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.client.apps.common.ApplicationException;
import com.lanvalix.fsc.destiny.client.apps.common.ApplicationHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public final class InstallerTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	public final static boolean RUNS_STANDALONE = true;

	public InstallerTest(String testName) {
		super(testName);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	// checks that the open log file cannot be renamed until its loggers are closed
	private void xtestRenameLogFile() throws Exception {
		File propsFile = FileHelper.createTempFile("log4j", ".properties");
		FileOutputStream propsOstream = new FileOutputStream(propsFile);

		String LOGFILEDIR =
			FileHelper.getTmpDir()
				+ "temp/renameLogFile"
				+ TimestampHelper.convertDateToStringForTag005(TimestampHelper.getNow());
		String LOGFILENAME = LOGFILEDIR + "/InstallLog.txt";
		File newLogFile = null;
		File logFile = null;
		File tempDir = null;

		try {
			tempDir = new File(LOGFILEDIR);
			tempDir.mkdirs();

			String log4j =
				"# Configure for multiple appenders\n"
					+ "log4j.rootCategory=ERROR, FA\n"
					+ "# File appender configuration\n"
					+ "log4j.appender.FA=org.apache.log4j.FileAppender\n"
					+ "log4j.appender.FA.File="
					+ LOGFILENAME
					+ "\n"
					+ "log4j.appender.FA.layout=org.apache.log4j.SimpleLayout\n"
					+ "log4j.appender.CA.Threshold=INFO\n";

			propsOstream.write(log4j.getBytes("windows-1252"));
			propsOstream.close();

			PropertyConfigurator.configure(propsFile.getAbsolutePath());

			Logger logger = Logger.getLogger(com.lanvalix.fsc.destiny.client.apps.install.Installer.class);
			logger.info("This is a test");

			// save the new log file name
			String NEWLOGFILENAME = LOGFILEDIR + "/FnstallFrog.txt";

			logFile = new File(LOGFILENAME);
			newLogFile = new File(NEWLOGFILENAME);

			assertTrue(
				"THE LOGGER FILE IS open and cannot be renamed",
				!logFile.renameTo(new File(NEWLOGFILENAME)));

			com.lanvalix.fsc.destiny.client.apps.common.ApplicationHelper.closeLoggers(logger, "INST");

			assertTrue(
				"The logger file is now closed and should be renamable",
				logFile.renameTo(newLogFile));

		} finally {
			FileHelper.deleteDirectoryAndContents(tempDir.getAbsolutePath(), true);
			com.lanvalix.fsc.destiny.client.apps.install.Installer.logger =
				Logger.getLogger(com.lanvalix.fsc.destiny.client.apps.install.Installer.class);
			DestinyConfigurator.configure();
		}
	}

	/**
	 * Checks that uninstall preparation keeps the SA login but leaves the SA password out of the
	 * uninstall.properties it writes under the destination's uninstall folder.
	 */
	public void testSaveProperties() throws Exception {
		FileInputStream fis = null;
		File file = new File(FileHelper.getTmpDir() + "testSaveProperties/uninstall");
		// A random four-character suffix makes a clash with a source directory left over from an
		// earlier run unlikely.
		String sourcePath = FileHelper.getTmpDir() + "destinySrcDir" + RandomHelper.getPathnameChars(4);
		File source = null;
		try {
			source = new File(sourcePath);
			source.mkdir();
			// The source folder gets the same three files testPrepareForUninstall writes,
			// including a log4j sample whose file path holds the @DESTINYTEMP@ and @LOGFILENAME@
			// placeholders.
			FileHelper.write("delete me", new File(source, "systemcheck.dll"), "windows-1252", false);
			FileHelper.write("delete me", new File(source, "uninstall.bat"), "windows-1252", false);
			FileHelper.write(
				"delete me\r\n"
					+ "log4j.appender.FA=org.apache.log4j.FileAppender\r\n"
					+ "log4j.appender.FA.File=@DESTINYTEMP@/@LOGFILENAME@\r\n",
				new File(source, "log4j.properties.sample"),
				"windows-1252",
				false);

			file.mkdirs();
			// The directory is created first, and the variable is then repointed at the properties
			// file that is read back after prepareForUninstall runs.
			file = new File(FileHelper.getTmpDir() + "testSaveProperties/uninstall/uninstall.properties");
			InstallSpecs.setInstallDestinationDir(FileHelper.getTmpDir() + "testSaveProperties/");
			InstallSpecs.setSALogin("SA");
			InstallSpecs.setSAPassword("SP");
			InstallSpecs.setInstallSourceDir(sourcePath);

			com.lanvalix.fsc.destiny.client.apps.install.Installer.prepareForUninstall();

			Properties props = new Properties();
			fis = new FileInputStream(file);
			props.load(fis);
			assertEquals("SA", props.getProperty("username.sa"));
			// The SP password must be absent altogether, so getProperty returns null rather than
			// any stored value.
			assertNull(props.getProperty("password.sa"));

		} finally {
			// Clears the entries set above from the shared static store so later tests start
			// without them.
			InstallSpecs.remove("path.destination");
			InstallSpecs.remove("username.sa");
			InstallSpecs.remove("password.sa");
			InstallSpecs.remove("path.source");
			InstallSpecs.remove("FAKEENTRY");
			if (fis != null) {
				fis.close();
			}
			FileHelper.deleteDirectoryAndContents(FileHelper.getTmpDir() + "testSaveProperties", true);
			FileHelper.deleteDirectoryAndContents(source);
		}

	}

	/**
	 * Checks that every password and mode flag is kept out of uninstall.properties, and that the
	 * uninstall log4j.properties points its file appender at UninstallLog.txt in the uninstall
	 * folder.
	 */
	public void testPrepareForUninstall() throws Exception {
		// Backslashes become slashes so the concatenated paths match the expected value compared
		// below; a tmpdir of C:\Temp\ gives C:/Temp/Lanvalix/uninstall/.
		final String tmpDir = StringHelper.replaceAll(System.getProperty("java.io.tmpdir"), "\\", "/");
		final String DESTINATION_DIR = tmpDir + "Lanvalix/";
		final String SOURCE_DIR = tmpDir + "upgrade/";
		final String UNINSTALL_DIR = DESTINATION_DIR + "uninstall/";

		try {
			// Set installation parms
			new File(SOURCE_DIR).mkdirs();
			new File(DESTINATION_DIR).mkdirs();
			InstallSpecs.setInstallDestinationDir(DESTINATION_DIR);
			InstallSpecs.setInstallSourceDir(SOURCE_DIR);

			FileHelper.write("delete me", new File(SOURCE_DIR + "systemcheck.dll"), "windows-1252", false);
			FileHelper.write(
				"delete me",
				new File(SOURCE_DIR + "uninstall.bat"),
				"windows-1252",
				false);
			FileHelper.write(
				"delete me\r\n"
					+ "log4j.appender.FA=org.apache.log4j.FileAppender\r\n"
					+ "log4j.appender.FA.File=@DESTINYTEMP@/@LOGFILENAME@\r\n",
				new File(SOURCE_DIR + "log4j.properties.sample"),
				"windows-1252",
				false);

			// Set all the parms that should not get saved
			InstallSpecs.setCircCatAdminPassword(RandomHelper.getChars(7));
            // Seven random characters give each password a real value, so any that gets saved
            // shows up in the containsKey checks below.
            InstallSpecs.setReadOnlyPassword(RandomHelper.getChars(7));
			InstallSpecs.setDestinyAdminPassword(RandomHelper.getChars(7));
			InstallSpecs.setSAPassword(RandomHelper.getChars(7));
			InstallSpecs.setUnattendedMode(true);
			InstallSpecs.setUninstallMode(true);

			// Now do the magic
			com.lanvalix.fsc.destiny.client.apps.install.Installer.prepareForUninstall();

			// Test the uninstall properties
			final File uninstallProps = new File(UNINSTALL_DIR + "uninstall.properties");
			assertEquals("Uninstall.properties exists", true, uninstallProps.exists());

			final Properties props = new Properties();
			props.load(new FileInputStream(uninstallProps));

			// Each of these six keys must be absent from the saved properties; the key itself is
			// the assertion message, so a failure names the entry that was saved.
			final String[] SHOULD_NOT_EXIST =
				new String[] {
					"password.circcatadmin",
					"password.sa",
					"password.destinyadmin",
					"mode.uninstall",
					"mode.unattended",
                    "password.readonly"
				};

			for (int index = 0; index < SHOULD_NOT_EXIST.length; index++) {
				final String key = SHOULD_NOT_EXIST[index];
				assertEquals(key, false, props.containsKey(key));
			}
			props.clear();
			// The same Properties object is reused after clear, so only the entries of the
			// uninstall log4j.properties are checked.
			props.load(new FileInputStream(UNINSTALL_DIR + "log4j.properties"));
			// The sample's @DESTINYTEMP@/@LOGFILENAME@ value must come out as the uninstall folder
			// plus UninstallLog.txt, for example C:/Temp/Lanvalix/uninstall/UninstallLog.txt for
			// the path above.
			assertEquals(
				"log4j.appender.FA.File",
				UNINSTALL_DIR + "UninstallLog.txt",
				props.getProperty("log4j.appender.FA.File"));
		} finally {
			FileHelper.deleteDirectoryAndContents(DESTINATION_DIR);
			FileHelper.deleteDirectoryAndContents(SOURCE_DIR);
		}
	}

	/**
	 * Passing -u with no further arguments must make parseCommandLine throw ApplicationException;
	 * the empty catch is the passing path, and any other exception propagates and errors the test.
	 */
	public void testUninstallBadParms() throws Exception {
		try {
			String arg[] = new String[1];
			arg[0] = "-u";
			Installer.parseCommandLine(arg);
			fail("Expected an installer exception");
		} catch (ApplicationException iex) { }
	}

	/**
	 * Checks that closeAndSaveLogFiles moves both InstallLog.txt and the SQL Express log named in
	 * InstallSpecs out of the base directory into its uninstall subfolder, keeping their names.
	 */
	public void testCloseAndSaveLogFiles() throws Exception {

		//prepare for test
		String dirName = "xxxx" + RandomHelper.getPathnameChars(6);
		FileOutputStream stream = null;
		String basePath = FileHelper.getTmpDir() + dirName;
		try {
			File basePathFile = new File(basePath);
			basePathFile.mkdir();


			InstallSpecs.setInstallDestinationDir(basePath);
			// Pointing the SQL Express log setting at a file in the base directory is what brings
			// it into the move; the next test covers the unset case.
			InstallSpecs.setSQLExpressInstallLog(basePath + "/sqlexpress.log");

			//creata a fake install log4j.
			File log4j = new File(basePath + "/" + "InstallLog.txt");
			stream = new FileOutputStream(log4j);
			stream.write("Hello".getBytes("windows-1252"));
			stream.close();
			// Nulling the stream after each close means closeNoThrow in the finally block only
			// deals with a stream whose write failed.
			stream = null;


			//creata a fake sqlexpress install log.
			File sqlExpressFile = new File(basePath + "/sqlexpress.log");
			stream = new FileOutputStream(sqlExpressFile);
			stream.write("Hello".getBytes("windows-1252"));
			stream.close();
			stream = null;

			// test
			Installer.closeAndSaveLogFiles(basePath);

			// Both originals must be gone from the base directory, so the files were moved rather
			// than copied.
			assertTrue((!log4j.exists()));
			assertTrue((!sqlExpressFile.exists()));

			//make sure the files exist in the uninstall directory,
			//name not changed.
			log4j = new File(basePath + "/uninstall/" + "InstallLog.txt");
			assertTrue((log4j.exists()));
			sqlExpressFile = new File(basePath + "/uninstall/sqlexpress.log");
			assertTrue((sqlExpressFile.exists()));

		} finally {
			// cleanup
			FileHelper.closeNoThrow(stream);
			FileHelper.deleteDirectoryAndContents(basePath);
			DestinyConfigurator.resetConfiguration();

		}

	}

	// without an sql express install log set, the sql express log is left in place
	public void testCloseAndSaveLogFilesAllowsNullMsdeLog() throws Exception {

		//prepare for test
		String dirName = "xxxx" + RandomHelper.getPathnameChars(6);
		FileOutputStream stream = null;
		String basePath = FileHelper.getTmpDir() + dirName;
		try {
			File basePathFile = new File(basePath);
			basePathFile.mkdir();

			InstallSpecs.setInstallDestinationDir(basePath);
			InstallSpecs.remove("db.logfile.install");

			//creata a fake install log4j.
			File log4j = new File(basePath + "/" + "InstallLog.txt");
			stream = new FileOutputStream(log4j);
			stream.write("Hello".getBytes("windows-1252"));
			stream.close();
			stream = null;


			//creata a fake sqlexpress install log.
			File sqlExpressFile = new File(basePath + "/sqlexpress.log");
			stream = new FileOutputStream(sqlExpressFile);
			stream.write("Hello".getBytes("windows-1252"));
			stream.close();
			stream = null;

			// test
			Installer.closeAndSaveLogFiles(basePath);

			// InstallLog.txt is still moved, while sqlexpress.log stays in the base directory and
			// no copy of it appears under uninstall.
			assertTrue((!log4j.exists()));
			assertTrue((sqlExpressFile.exists()));

			//make sure the files exist in the uninstall directory,
			//name not changed.
			log4j = new File(basePath + "/uninstall/" + "InstallLog.txt");
			assertTrue((log4j.exists()));
			sqlExpressFile = new File(basePath + "/uninstall/sqlexpress.log");
			assertTrue((!sqlExpressFile.exists()));

		} finally {
			// cleanup
			FileHelper.closeNoThrow(stream);
			FileHelper.deleteDirectoryAndContents(basePath);
			DestinyConfigurator.resetConfiguration();

		}

	}

	/**
	 * Expects the temp folder for the INST tag to start with java.io.tmpdir (slashes normalised),
	 * then destiny, then the current year as a string; anything after that prefix is not checked.
	 */
	public void testTempDirName() throws Exception {
		String tempFolder = ApplicationHelper.getTempFolder("INST");
		String javatemp = System.getProperty("java.io.tmpdir").replace('\\', '/');
		String tempPath = javatemp + "destiny" + TimestampHelper.gimmeCurrentYearAsString();
		assertTrue(
			"Not matching paths: " + "java=" + tempPath + ", calculated=" + tempFolder,
			StringHelper.startsWith(tempFolder, tempPath));
	}

	public void testGetProductName() throws Exception {
		assertEquals(
			"Invalid Product Name",
			"Destiny Resource Manager",
			InstallSpecs.getProductName());
	}

	/**
	 * With db.sites unset the site count defaults to 4, and the string 69 must be read back as the
	 * int 69; the key is removed afterwards so the default holds for other tests.
	 */
	public void testGetNumberOfSites() throws Exception {
		try {
			assertEquals(4, InstallSpecs.getNumberOfSites());
			InstallSpecs.setDestinyNumberOfSites("69");
			assertEquals(69, InstallSpecs.getNumberOfSites());
		} finally {
			InstallSpecs.remove("db.sites");
		}
	}

	public static void main(String[] args) {

		DestinyConfigurator.configure();

		String[] testCaseName = { InstallerTest.class.getName()};

		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A new TestSuite is never null and holds no tests, so this branch is always taken and the
		// suite comes from getSpecificTestMethods whatever test_type holds.
		if ((testType != null)
			|| (newSuite == null)
			|| (newSuite.countTestCases() < 1)) {

			newSuite = (TestSuite) getSpecificTestMethods(InstallerTest.class);
		}
		return newSuite;
	}

}
