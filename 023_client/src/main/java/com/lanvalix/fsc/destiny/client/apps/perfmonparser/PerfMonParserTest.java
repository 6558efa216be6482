/*
 * Tests the perfmon parser against the test server, in four stages. It finds upload zips from the
 * "perfmonparser.perfmon.file" system property, which names either one zip or a directory of zips.
 * It unmarshals the XML inside each zip into PerfMonUpload objects, writes those objects into the
 * database, and checks database logins and identity. Each test builds its own files or rows,
 * points the parser at them through system properties, and removes what it made in finally blocks.
 * Every test uses the static setup field, which is assigned only in suite().
 */
package com.lanvalix.fsc.destiny.client.apps.perfmonparser;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.io.file.ZipFileHelper;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.BandwidthSummary;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.Browser;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.CustomerNumber;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.PerfMonUpload;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.ResponseInfo;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.ServerInfo;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.ServerUptime;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.UploadInfo;
import com.lanvalix.fsc.destiny.session.backoffice.data.xml.systemhealth.UserAgent;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonBandwidthSummaryFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonBandwidthSummaryFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonBrowserInfoFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonBrowserInfoFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonResponseInfoFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonResponseInfoFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonServerInfoFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonServerInfoFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonServerUptimeInfoFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.PerfMonServerUptimeInfoFacadeBean;
import com.lanvalix.fsc.destiny.session.common.testwrapper.TestPerfDataBandwidthSummary;
import com.lanvalix.fsc.destiny.session.common.testwrapper.TestPerfDataBrowser;
import com.lanvalix.fsc.destiny.session.common.testwrapper.TestPerfDataResponseInfo;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.database.DbCreate;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the PerfMonParser class
 */
public final class PerfMonParserTest extends DestinyTestCase {

	/**
	 * JUnit stores the name and uses it to pick which test method this instance runs.
	 */
	public PerfMonParserTest(String name) {
		super(name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	public void setUp() throws Exception {
		super.setUp();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test that getListOfPerfMonFiles gets a list of Perfmon files when given
	 * one perfmon zip file
	 * 
	 * @throws Exception
	 */
	public void testGetListOfPerfMonFiles_SingleFile() throws Exception {

		File dataFile = null;
		// The zip sits directly in the temp directory, and its absolute path is the value the
		// parser must hand back.
		File zipFile = new File(FileHelper.getTmpDir(), "GetListOfPerfMonFiles.zip");
		List<File> fileList = new ArrayList<File>();

		try {

			// create valid file
			dataFile = FileHelper.createTempFileFromString("I am a data file", "windows-1252");
			fileList.add(dataFile);
			ZipFileHelper.zipFiles(fileList, zipFile.getAbsolutePath(), false);

			// point the parser at the zip file
			System.setProperty("perfmonparser.perfmon.file", zipFile.getAbsolutePath());

			// validate that perfmon parser returns list of 1
			PerfMonParser parser = new PerfMonParser();
			// The property names a file, not a directory, so the parser is expected to return a
			// one-element list holding the zip itself rather than the entries inside it.
			List<File> returnList = parser.getListOfPerfMonFiles();

			assertEquals("Size of list should be 1", 1, returnList.size());
			// Comparing absolute paths lets the returned File be built from another path form, as
			// long as it resolves to the same zip.
			assertEquals("ZipFile should path should be " + zipFile.getAbsolutePath(), zipFile
					.getAbsolutePath(), returnList.get(0).getAbsolutePath());

		} finally {
			// Cleanup runs whether or not the assertions pass, so a failed run leaves no zip
			// behind for the next one.
			FileHelper.deleteNoThrow(dataFile);
			FileHelper.deleteNoThrow(zipFile);
		}

	}

	/**
	 * Test that getListOfPerfMonFiles gets a list of Perfmon files when given
	 * a directory holding several perfmon zip files
	 * 
	 * @throws Exception
	 */
	public void testGetListOfPerfMonFiles_MultipleFiles() throws Exception {

		File dataFile = null;
		File tempDir = new File(FileHelper.getTmpDir(), "perfMonZipFiles");
		try {
			// Clearing the directory first keeps zips from an earlier run from pushing the count
			// above 3.
			if (tempDir.exists()) {
				FileHelper.deleteDirectoryAndContents(tempDir);
			}
			tempDir.mkdirs();

			// setup
			File[] zipFiles = { new File(tempDir, "GetListOfPerfMonFiles1.zip"),
					new File(tempDir, "GetListOfPerfMonFiles2.zip"),
					new File(tempDir, "GetListOfPerfMonFiles3.zip") };
			List<File> fileList = new ArrayList<File>();
			// One data file is zipped three times. Its contents never matter here, only the three
			// zip names.
			dataFile = FileHelper.createTempFileFromString("I am a data file", "windows-1252");
			fileList.add(dataFile);
			ZipFileHelper.zipFiles(fileList, zipFiles[0].getAbsolutePath(), false);
			ZipFileHelper.zipFiles(fileList, zipFiles[1].getAbsolutePath(), false);
			ZipFileHelper.zipFiles(fileList, zipFiles[2].getAbsolutePath(), false);

			// point the parser at the directory of zip files
			System.setProperty("perfmonparser.perfmon.file", tempDir.getAbsolutePath());

			// validate that perfmon parser returns a list of 3
			PerfMonParser parser = new PerfMonParser();
			// With a directory path the parser is expected to list every zip in it. The order is
			// not fixed, which is why the checks below use contains instead of indexes.
			List<File> returnList = parser.getListOfPerfMonFiles();

			assertEquals("Size of list should be 3", 3, returnList.size());
			// File.equals compares path strings, so the parser must build its File objects from
			// the same directory path given in the property.
			assertTrue(returnList.contains(zipFiles[0]));
			assertTrue(returnList.contains(zipFiles[1]));
			assertTrue(returnList.contains(zipFiles[2]));

		} finally {
			FileHelper.deleteNoThrow(dataFile);
			// Deleting the directory also removes the three zips inside it.
			FileHelper.deleteDirectoryAndContents(tempDir);
		}

	}

	/**
	 * Tests that extractPerfMonDataFromXML returns the perfmon object created
	 * from the xml data
	 * 
	 * @throws Exception
	 */
	public void testExtractPerfMonDataFromXML() throws Exception {
		File perfMonDataFile = new File(FileHelper.getTmpDir(), "perfmonupload.xml");
		File zipFile = new File(FileHelper.getTmpDir(), "testExtractPerfMonDataFromXML.zip");

		try {
			// create a perfmon object that we will marshal to xml and read
			// back in
			setup.trackAdds();
			setup.add(new TestSystemProperty("PerfMonSqlAppender_DoNotWrite", "true"));
			// Clearing old perf data first means the facade queries below see only the rows added
			// here. The single bandwidth summary expected later depends on this.
			setup.clearPerfMonData();

			// The same timestamp goes into every row and every facade query, so the data written
			// and the data read back fall on the same date.
			Timestamp ts = TimestampHelper.getYesterday();

			// The numbers are arbitrary. After the round trip only bytes received and bytes sent
			// are compared with the facade's own values.
			TestPerfDataBandwidthSummary bwSum = new TestPerfDataBandwidthSummary(ts, ts, 1, 2, 3,
					4, 5);
			setup.add(bwSum);

			TestPerfDataResponseInfo resInfo = new TestPerfDataResponseInfo(true, false, true, true,
					ts, new Integer(1));
			setup.add(resInfo);

			TestPerfDataBrowser browseData = new TestPerfDataBrowser(ts, 2, "firefox");
			setup.add(browseData);

			TestBib bib = new TestBib();
			setup.add(bib);

			((PerfMonServerInfoFacade)EJBFactory.lookup(PerfMonServerInfoFacadeBean.class)).updateServerInfoTable();

			// The upload info is filled in by hand. After parsing, only the customer name is
			// checked.
			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setComputerName("Bob");
			uploadInfo.setCustomerName(BaseTestSetup.getDistrictName());
			uploadInfo.addCustomerNumber(new CustomerNumber("3378469"));
			uploadInfo.setDestinyVersion("8.0");
			uploadInfo.setPerformanceDate("20070928"); // yyyyMMdd
			uploadInfo.setServerIP("127.0.0.1");
			uploadInfo.setServerTimeZone("Central");

			// The objects fetched here go into the upload and also act as the expected values for
			// the assertions after parsing.
			List<BandwidthSummary> bandwidthSummary = ((PerfMonBandwidthSummaryFacade)EJBFactory.
					lookup(PerfMonBandwidthSummaryFacadeBean.class)).getBandwithData(ts);
			Browser browser = ((PerfMonBrowserInfoFacade)EJBFactory.lookup(
					PerfMonBrowserInfoFacadeBean.class)).getBrowserData(ts);
			List<ResponseInfo> responseInfo = ((PerfMonResponseInfoFacade)EJBFactory.lookup(
					PerfMonResponseInfoFacadeBean.class)).getResponseInfoData(ts);
			ServerInfo serverInfo = ((PerfMonServerInfoFacade)EJBFactory.lookup(
					PerfMonServerInfoFacadeBean.class)).getServerInfoData(ts);

			// Unlike testImportData, this upload carries no ServerUptime list.
			PerfMonUpload pmu = new PerfMonUpload();
			pmu.setBandwidthSummary(bandwidthSummary);
			pmu.setBrowser(browser);
			pmu.setResponseInfo(responseInfo);
			pmu.setServerInfo(serverInfo);
			pmu.setUploadInfo(uploadInfo);

			FileOutputStream fos = new FileOutputStream(perfMonDataFile, false);
			// The XML is written as UTF-8 bytes, so the parser has to read it back with a matching
			// encoding.
			fos.write(pmu.toXML().getBytes("UTF-8"));
			fos.close();

			List<File> zipFileList = new ArrayList<File>();
			zipFileList.add(perfMonDataFile);
			// This zip is built with true as the last argument, while the other tests pass false.
			ZipFileHelper.zipFiles(zipFileList, zipFile.getAbsolutePath(), true);

			// point the parser at the zip file
			System.setProperty("perfmonparser.perfmon.file", zipFile.getAbsolutePath());

			// validate that perfmon parser returns a list perfmon objects
			PerfMonParser parser = new PerfMonParser();
			// getListOfPerfMonFiles returns the one zip, and extractPerfMonDataFromXML turns each
			// zip's XML into one PerfMonUpload. One zip holding one XML file should therefore give
			// exactly one upload.
			List<PerfMonUpload> pmuList = parser.extractPerfMonDataFromXML(parser
					.getListOfPerfMonFiles());
			assertEquals(1, pmuList.size());
			pmu = pmuList.get(0);
			assertEquals(1, pmu.getBandwidthSummary().size());
			List<BandwidthSummary> bwSumList = pmu.getBandwidthSummary();
			assertEquals(bandwidthSummary.get(0).getBytesReceived(), bwSumList.get(0).getBytesReceived());
			assertEquals(bandwidthSummary.get(0).getBytesSent(), bwSumList.get(0).getBytesSent());

			// Five entries are expected even though only one response row was added, because the
			// list came from getResponseInfoData for this date. Entries are compared by index, so
			// the XML round trip must keep the list order.
			assertEquals(5, pmu.getResponseInfo().size());
			List<ResponseInfo> actual = pmu.getResponseInfo();
			assertEquals(responseInfo.get(0).getMaxThreads(), actual.get(0).getMaxThreads());
			assertEquals(responseInfo.get(0).getMonitorName(), actual.get(0).getMonitorName());
			assertEquals(responseInfo.get(1).getMaxThreads(), actual.get(1).getMaxThreads());
			assertEquals(responseInfo.get(1).getMonitorName(), actual.get(1).getMonitorName());
			assertEquals(responseInfo.get(2).getMaxThreads(), actual.get(2).getMaxThreads());
			assertEquals(responseInfo.get(2).getMonitorName(), actual.get(2).getMonitorName());
			assertEquals(responseInfo.get(3).getMaxThreads(), actual.get(3).getMaxThreads());
			assertEquals(responseInfo.get(3).getMonitorName(), actual.get(3).getMonitorName());
			assertEquals(responseInfo.get(4).getMaxThreads(), actual.get(4).getMaxThreads());
			assertEquals(responseInfo.get(4).getMonitorName(), actual.get(4).getMonitorName());
			
			// Only the first user agent and the library copy count are compared, as spot checks of
			// the browser and server sections.
			List<UserAgent> userAgentsActual = pmu.getBrowser().getUserAgent();
			List<UserAgent> userAgentsExpected = browser.getUserAgent();
			assertEquals(userAgentsExpected.get(0).getDescription(),
					userAgentsActual.get(0).getDescription());
			assertEquals(userAgentsExpected.get(0).getCount(),
					userAgentsActual.get(0).getCount());
			assertEquals(serverInfo.getLibraryCopyCount(), pmu.getServerInfo().getLibraryCopyCount());
			
			assertEquals(uploadInfo.getCustomerName(), pmu.getUploadInfo().getCustomerName()); //spot check

		} finally {
			// Undoes the tracked adds, including the system property added through setup, before
			// the temp files are deleted.
			setup.removeAdds();
			FileHelper.deleteNoThrow(perfMonDataFile);
			FileHelper.deleteNoThrow(zipFile);
		}
	}

	/**
	 * Test importing data from perfmon object to database
	 * @throws Exception
	 */
	public void testImportData() throws Exception {

		// Holds the thread's context name only when consortium mode switches it. Null means there
		// is nothing to restore in finally.
		String myContext = null;
		try {
			setup.clearPerfMonData();

			if ((ContextManager.getContextManager().isInConsortiumMode())) {
				myContext = UserContext.getMyThreadUserContext().getContextName();
				// The current context name is saved on the line above, before this switch, so the
				// finally block can put it back.
				BaseTestSetup.useConsortium();
			}
			
			ServerUptime uptime = new ServerUptime();
			// All fields are strings. The checks compare toXML output, so every set field must
			// come back unchanged from the database.
			uptime.setDownTime("00:20:00");
			uptime.setUpTime("00:21:00");
			uptime.setMinutesDown("24");
			
			ServerInfo serverInfo = new ServerInfo();
			serverInfo.setAssetCopyCount("1");
			serverInfo.setLibraryCopyCount("2");
			serverInfo.setMediaCopyCount("3");
			serverInfo.setMemberCount("4");
			serverInfo.setNumSites("5");
			serverInfo.setPatronCount("6");
			serverInfo.setTextbookCopyCount("7");
			serverInfo.setTitleCount("8");
			serverInfo.setTime("00:02:00");
			
			// The same now value is used for the performance date and for the read-back queries,
			// so the imported rows are looked up on the date they were written for.
			Timestamp now = TimestampHelper.getNow();
			String perfDate = LocaleHelper.formatNormalizedDate(now);
			
			UploadInfo uploadInfo = new UploadInfo();
			uploadInfo.setComputerName("gawegawe");
			uploadInfo.setCustomerName("6twqegae");
			uploadInfo.addCustomerNumber(new CustomerNumber("32145123"));
			uploadInfo.setDestinyVersion("8.0");
			uploadInfo.setPerformanceDate(perfDate);
			uploadInfo.setServerIP("203.0.113.51");
			uploadInfo.setServerTimeZone("Hello");
			
			PerfMonUpload pmu = new PerfMonUpload();
			List<ServerUptime> uptimeList = new ArrayList<ServerUptime>();
			uptimeList.add(uptime);
			pmu.setServerUptime(uptimeList);
			pmu.setServerInfo(serverInfo);
			pmu.setUploadInfo(uploadInfo);
			
			List<PerfMonUpload> pmuList = new ArrayList<PerfMonUpload>();
			pmuList.add(pmu);
			
			PerfMonParser parser = new PerfMonParser();
			// The import writes through the setup's own connection, and the facades then read the
			// result back.
			parser.importPerfData(pmuList, this.setup.getConnection());
			
			ServerInfo serverInfoOut = ((PerfMonServerInfoFacade)EJBFactory.lookup(
					PerfMonServerInfoFacadeBean.class)).getServerInfoData(now);
			// Comparing the XML forms checks every serialized field of the server info in one
			// assertion.
			assertEquals(serverInfo.toXML(),serverInfoOut.toXML());
			
			List<ServerUptime> serverUptimeList = ((PerfMonServerUptimeInfoFacade)EJBFactory.lookup(
					PerfMonServerUptimeInfoFacadeBean.class)).getServerUptimeData(now);
			// Only the first uptime row is checked. Because perf data was cleared at the start,
			// the imported row is expected to be the only one for this date.
			assertEquals(uptime.toXML(), serverUptimeList.get(0).toXML());
			
		} finally {
			// The context is restored only if it was switched, so a test run outside consortium
			// mode leaves the context untouched.
			if (myContext != null) {
				UserContext.getMyThreadUserContext().setContextName(myContext);
			}
		}
	}
	
	public void testValidateDatabase() throws Exception {
		// The database name and passwords come from the server's own properties, so validation
		// targets the database the server actually uses.
		String validDB = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("DB_NAME");
		String password = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("DB_PASSWORD");
		String readonlypassword = ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("READONLY_PASSWORD");
		
		// System.setProperty returns the previous value, or null if none. The finally block uses
		// these to restore each property or clear it.
		String origHost = System.setProperty("DB_HOST", ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("DB_HOST"));
		String origInstance = System.setProperty("DB_INSTANCE", ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("DB_INSTANCE"));
		String origIP = System.setProperty("DB_IP", ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("DB_IP"));
		String origPort = System.setProperty("DB_PORT", ((UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class)).remoteGetRemoteProperty("DB_PORT"));
	
		PerfMonParser parser;
	
		try {
			setup.trackAdds();
			
			// The parser's host property is filled from DB_IP, not DB_HOST.
			setup.add(new TestSystemProperty("perfmonparser.db.host", System.getProperty("DB_IP")));
			setup.add(new TestSystemProperty("perfmonparser.db.port", System.getProperty("DB_PORT")));
			setup.add(new TestSystemProperty("perfmonparser.db.instance", System.getProperty("DB_INSTANCE")));
		
			parser = new PerfMonParser();
	
			//should be OK
			parser.validateDatabase(validDB, "CircCatAdmin", password);
			
			//login fails
			try {
				// A random five-character login must be rejected. The exception message is
				// compared word for word, so changing the parser's wording breaks this test.
				parser.validateDatabase(validDB, RandomHelper.getChars(5), password);
				fail("Should not validated invalid login");
			} catch (Exception ex) {
				assertEquals("Login invalid for database " + validDB, ex.getMessage());
			}
			
			//db not exist should fail no matter what
			String invalidDB = RandomHelper.getDatabaseName();
			try {
				parser.validateDatabase(invalidDB, "CircCatAdmin", password);
				fail("Database not exist should not be OK");
			} catch (Exception ex) {
				assertEquals("Database " + invalidDB + " does not exist", ex.getMessage());
			}
			
			//database exist but is not a destiny database
			Connection conn = this.setup.getConnection();
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				// sp_helpfile lists the files of the connection's current database. The loop takes
				// the folder of the first file ending in .MDF, so the new database is created
				// where the server already keeps data files. If no such file exists, tempDir stays
				// null.
				rs = stmt.executeQuery("exec sp_helpfile");
				
				//get the dir that our temp database lives in
				String tempDir = null;
				while (rs.next()) {
					String location = rs.getString("filename").trim();
					if (location.toUpperCase().endsWith(".MDF")) {
						File dataFile = new File(location);
						tempDir = dataFile.getParent();
						break;
					}
				}
				
				//create a non-destiny database
				DbCreate dbCreate = new DbCreate();
				// The data and log files both go into the folder found above, and the database is
				// created with one site.
				dbCreate.setDataFilePath(tempDir);
				dbCreate.setLogFilePath(tempDir);
				dbCreate.setNumberOfSites(1);

				// The database is created over an SA connection with the same passwords as the
				// real one. Only its identity can then make validation fail, not its login.
				assertTrue("Failed to create database with files at " + tempDir, dbCreate.doDbCreate(DbUtil.getSaConnectionForTesting(), invalidDB, password, readonlypassword));
				//should fail because it is not a destiny database
				try {
					// This time the name exists and the login works, so the only expected failure
					// is the message saying it is not the application's database.
					parser.validateDatabase(invalidDB, "CircCatAdmin", password);
					fail("Non-Destiny database should not be OK");
				} catch (Exception ex) {
					assertEquals("Database " + invalidDB + " is not a Destiny database", ex.getMessage());
				}
			} finally {
				DbUtil.closeNoThrow(rs, stmt, null);
				// The drop runs even if creation or the assertions failed, so the random database
				// never outlives the test.
				DbCreate.dropDatabase(DbUtil.getSaConnectionForTesting(), invalidDB);
			}
		} finally {
			// Removes the tracked perfmonparser.db properties before the DB_ settings are put
			// back.
			setup.removeAdds();
			
			//reset SA db settings back to original
			if (origHost == null) System.clearProperty("DB_HOST"); else System.setProperty("DB_HOST", origHost);
			if (origInstance == null) System.clearProperty("DB_INSTANCE"); else System.setProperty("DB_INSTANCE", origInstance);
			if (origIP == null) System.clearProperty("DB_IP"); else System.setProperty("DB_IP", origIP);
			if (origPort == null) System.clearProperty("DB_PORT"); else System.setProperty("DB_PORT", origPort);
		}
	}
	
	/**
	 * Assigned only in suite(). It wraps the whole suite and gives every test its connection, its
	 * tracked adds and the perf data clearing.
	 */
	private static BaseTestSetup setup;
	
	/**
	 * Logging is configured before the runner starts, and the runner is given this class's name to
	 * run.
	 */
	public static void main(String[] args) {
		com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator.configure();
		String[] testCaseName = { PerfMonParserTest.class.getName() };
		com.lanvalix.fsc.test.DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		
		// Read here but used only as one of the triggers for building the suite from specific test
		// methods.
		String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite holds no tests, so countTestCases is 0 and the condition
		// always holds. The suite therefore always comes from getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) 
			newSuite = (TestSuite) DestinyTestCase.getSpecificTestMethods(PerfMonParserTest.class);

		// The wrapper is kept in the static field so the test methods, which JUnit runs on
		// separate instances, can all reach it.
		setup = new BaseTestSetup(newSuite);
		
		return setup;
	}
	/**
	 * Set to TEST_UNIT_PROPERTY, TEST_DAILY_PROPERTY, TEST_CHECKIN_PROPERTY, or
	 * TEST_WEEKLY_PROPERTY to cause this test to be run by testAll. Set to null
	 * by default to exclude this test from testAll.
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 *  Set to true if this test can be run from main or by the
	 * DestinyTestRunner. Set to false if this test requires Junit for framework
	 * support, or if its a actually a suite() of other test classes.
	 */
	public static final boolean RUNS_STANDALONE = true;
}
