/*
 * Tests DistrictInfoCollector against a live test database by seeding rows, system properties or
 * temporary files, running the collector for one district index registered in AppInfo, and
 * checking tags in the XML that toXML returns. setUp rebuilds the AppInfo database list before the
 * base setup runs, and tearDown clears it again, so every test starts from the same positions. In
 * consortium mode the district under test sits at index 1 and a test may append a member database
 * at index 2; otherwise index 0 is used. Most tests call trackAdds on the shared BaseTestSetup
 * before seeding and removeAdds in a finally block. Results are compared after
 * StringHelper.removeWhitespace, so the collector's indentation and line breaks never affect a
 * check.
 */
package com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.test;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.common.AppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.PostAppInfo;
import com.lanvalix.fsc.destiny.client.apps.postinfo.collectors.DistrictInfoCollector;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.data.TestSystemDate;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.ejb3.FineSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * A JUnit 3 test case whose methods are run through the BaseTestSetup that suite() builds; the
 * tests share that fixture and the static AppInfo and PostAppInfo state, so they depend on setUp
 * and tearDown resetting it.
 */
public final class DistrictInfoCollectorTest extends BaseAnyDestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;
	/**
	 * Shared fixture created in suite() and read by setUp for the district name and connection, so
	 * suite() must run before any test; until then the field holds null.
	 */
	private static BaseTestSetup setup = null;

	public DistrictInfoCollectorTest(String testName) {
		super(testName);
	}

	/**
	 * District database the current test works on; setUp fills it, and some tests replace it with
	 * a member database or with the AppInfo entry they run the collector against.
	 */
	private Database db = null;

	@Override
	public void setUp() throws Exception {

		// Empties AppInfo first because the tests pick databases by position, and those positions
		// only hold if the list starts empty on each run of setUp.
		AppInfo.reset();
		String url = DbUtil.getJDBCUrl();

		// Base path for the setUp stage only; each test that runs the collector sets its own
		// deploy path before calling run.
		PostAppInfo.setFscDestinyPath("d:\\destiny");

		// Consortium mode registers two entries, index 0 for the default district context and
		// index 1 for the current user's database, and marks AppInfo as distributed; the tests
		// then use index 1.
		if (ContextManager.getContextManager().isInConsortiumMode()) {
			db = new Database();
			
			// A raw circcat admin connection is opened and handed to this entry, so its queries go
			// through a connection that is not the fixture's own.
			db.getConnectionInfo().setConnection_TestingOnly(DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD));
			
			// The database name comes from the default district context, not from the current
			// user, which is what separates this entry from the one at index 1.
			db.setDbName(ContextManager.getContextManager().getDefaultDistrictContext().getDbName());
			db.setDisplayName(setup.getDistrictName());
			// The connection opens on whatever database the login defaults to, so this USE
			// statement points it at the default district database before the entry is registered.
			DbUtil.executeUpdate(db.getConnection(), "use " + db.getDbName());

			AppInfo.addDatabase(db);
			AppInfo.setDistributedMode(true);

			// The sa connection is given to UpgradeInfo in both branches, so code that needs it
			// finds it whatever the mode.
			UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
			// A second independent connection backs the index 1 entry, so work done through it
			// cannot change the current database of the index 0 connection switched above.
			Connection conn = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD);
			Database db1 = new Database();
			db1.setConnection_TestingOnly(conn);
			db1.setDbName(UserContext.getMyDbName());
			db1.setDisplayName(setup.getDistrictName());
			// The context name is set only on this entry; the index 0 entry carries a name and
			// display name but no context name.
			db1.setContextName(UserContext.getMyContextName());			
			
			AppInfo.addDatabase(db1);

		} else {
			// Single-district mode registers one entry at index 0 that reuses the fixture's
			// connection and the current user's database name, and turns distributed mode off.
			db = new Database();
			db.getConnectionInfo().setConnection_TestingOnly(setup.getConnection());
			db.setDbName((UserContext.getMyDbName()));
			db.setDisplayName(setup.getDistrictName());
			AppInfo.addDatabase(db);
			AppInfo.setDistributedMode(false);
			UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
		}

		// The base setup runs only after AppInfo holds its databases.
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception {

		// Clears AppInfo before the base teardown so no entry added by this test, including a
		// member database appended at index 2, is left for the next test.
		AppInfo.reset();
		super.tearDown();
	}

	/**
	 * Checks the folder size in KB, the file count and the list of file types that the collector
	 * reports for the digital resources folder, and in consortium mode repeats the check for a
	 * second member district that has its own subfolder.
	 */
	public void testGetDistrictInfoGetsDigitalResourceFolderSize() throws Exception {

		File tempDir = null;
		TestConsortiumMember mem1 = null;
		
		try {
			// From here on, objects passed to setup.add are recorded so that removeAdds in the
			// finally block can undo them.
			setup.trackAdds();
			
			boolean distributed = false;

			// Only consortium mode can add a second district; the member is appended to AppInfo
			// after the two entries from setUp, so it lands at index 2.
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				// The thread's context name is read before the member is created and added, and
				// written back once the member's database is registered.
				String curContext = UserContext.getMyThreadUserContext().getContextName();
				
				distributed = true;
				String url = DbUtil.getJDBCUrl();
				mem1 = TestConsortiumMember.getInstance();
				setup.add(mem1);
				Connection conn1 = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD);
				db = new Database();
				db.setConnection_TestingOnly(conn1);
				db.setDbName(mem1.getDatabaseName());
				db.setDisplayName(mem1.getDistrictName());
				db.setContextName(mem1.getConsortiumContextName());
				AppInfo.addDatabase(db);
				
				// Restoring the context here means UserContext.getMyContextName() below returns
				// the district under test, not the member just set up.
				UserContext.getMyThreadUserContext().setContextName(curContext);
			}

			// The context name becomes the subfolder name in consortium mode, so it must be read
			// after the restore above.
			String context = UserContext.getMyContextName();

			PostAppInfo.setSaConn(setup.getConnection());
			
			//this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			//create the directory to use
			String tempDirStr = FileHelper.getTmpDir() + "/DELME" + System.currentTimeMillis(); 
			// In consortium mode the files go into a subfolder named after the district's context
			// while DIGITAL_RESOURCES_DIR points at the parent, and the expected results rely on
			// the collector looking inside that subfolder.
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				tempDir = new File(tempDirStr+ "/" +context);
			}
			else {
				tempDir = new File(tempDirStr);
			}
			// mkdirs also creates the timestamped parent when only the context subfolder was
			// requested.
			tempDir.mkdirs();
			
			File tempDir2 = null;
			// The member district gets a sibling subfolder under the same parent, named after its
			// consortium context, so each district sees only its own files.
			if (distributed) {
				tempDir2 = new File(tempDirStr+ "/" +mem1.getConsortiumContextName());
				tempDir2.mkdirs();
			}
			
			PostAppInfo.setLocalDBServer(true);
			
			// A global property pointing at the shared parent folder; adding it to setup puts it
			// under the same trackAdds and removeAdds handling as the other seeded data.
			TestSystemProperty props = TestSystemProperty.createGlobal(
					"DIGITAL_RESOURCES_DIR",
					tempDirStr);
			setup.add(props);
			
			//the collector reports the size in KB, the number of files and the file types of the digital resources folder
			
			//create a temp file of known size in that directory, then call the collector and get out the file size from the tag		
			File tempFile1 = new File(tempDir, "tempfile1.pdf");
			File tempFile2 = new File(tempDir, "tempfile2.pdf");
			File tempFile3 = new File(tempDir, "tempfile1.wav");
			File tempFile4 = new File(tempDir, "tempfile1.jpg");
			// Only the upper-case extension of this file differs from tempfile1.jpg, so it adds to
			// the count and size but not to the list of types.
			File tempFile5 = new File(tempDir, "UpperFile.JPG"); //the dir contents method returns the extension in lower case, but that's okay.
			File tempFile6 = new File(tempDir, "tempfile1.wmv");
			//a file without an extension
			File tempFile9 = new File(tempDir, "noExt");
		
			//files in the consortium member's folder
			File tempFile7 = null;
			File tempFile8 = null;
			if (distributed) {
				tempFile7 = new File(tempDir2, "tempfile1.don");
				tempFile8 = new File(tempDir2, "tempfile1.kev");
			}
			
			//set the file sizes
			if (distributed) {
				// Member folder: 1024 + 2048 = 3072 bytes in two files, read back as 3 KB and two
				// files in the second pass.
				FileHelper.makeFileWithSpecificSize(tempFile7, 1024);
				FileHelper.makeFileWithSpecificSize(tempFile8, 2048);
			}

			// Own folder: 1024 + 2048 + 1024 + 4096 + 1024 + 1024 + 1024 = 11264 bytes over seven
			// files, which is 11264 / 1024 = 11 KB.
			FileHelper.makeFileWithSpecificSize(tempFile1, 1024);
			FileHelper.makeFileWithSpecificSize(tempFile2, 2048);
			FileHelper.makeFileWithSpecificSize(tempFile3, 1024);
			FileHelper.makeFileWithSpecificSize(tempFile4, 4096);
			FileHelper.makeFileWithSpecificSize(tempFile5, 1024);
			FileHelper.makeFileWithSpecificSize(tempFile6, 1024);
			FileHelper.makeFileWithSpecificSize(tempFile9, 1024);
			
			DistrictInfoCollector collector = new DistrictInfoCollector();
			
			// The district under test is index 0 in single-district mode and index 1 in consortium
			// mode, matching the entries setUp registered.
			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			db = AppInfo.getDatabase(districtIndex);			
			// The collector is run by position in the AppInfo list, and toXML then reports what
			// that run gathered.
			collector.run(districtIndex);
			
			// The 11 KB comes from the seven files written above; no entries exist in the folder
			// besides them.
			String expected = "<digitalResourceFolderSizeInKB>11</digitalResourceFolderSizeInKB>";
			// Whitespace is stripped from the output so the check is a plain substring match,
			// independent of how the XML is laid out.
			String result = StringHelper.removeWhitespace(collector.toXML());
			assertTrue("Incorrect data in digitalResourceFolderSizeInKB tag:" + result, StringHelper.contains(result,expected));
			
			//6 files with an extension plus the one without
			expected = "<numberOfDigitalFiles>7</numberOfDigitalFiles>";
			assertTrue("Incorrect data in numberOfDigitalFiles tag:" + result, StringHelper.contains(result,expected));
			
			// Types are lower case, listed once each, in alphabetical order: pdf appears twice and
			// jpg twice (jpg and JPG) but each once here, and the file named noExt adds no entry
			// at all.
			expected = "<digitalFileTypes>jpg,pdf,wav,wmv</digitalFileTypes>";
			assertTrue("Incorrect data in digitalFileTypes tag:" + result, StringHelper.contains(result,expected));
			
			if (distributed) {
				//do again for the second db
				districtIndex++;
				// The same collector instance is run again for the member at index 2, and toXML is
				// read afresh afterwards, so the second set of checks sees only the member's 3 KB,
				// two files and types don and kev.
				collector.run(districtIndex);
				
				expected = "<digitalResourceFolderSizeInKB>3</digitalResourceFolderSizeInKB>";
				result = StringHelper.removeWhitespace(collector.toXML());
				assertTrue("Incorrect data in digitalResourceFolderSizeInKB tag:" + result, StringHelper.contains(result,expected));
									
				expected = "<numberOfDigitalFiles>2</numberOfDigitalFiles>";
				assertTrue("Incorrect data in numberOfDigitalFiles tag:" + result, StringHelper.contains(result,expected));
				
				expected = "<digitalFileTypes>don,kev</digitalFileTypes>";
				assertTrue("Incorrect data in digitalFileTypes tag:" + result, StringHelper.contains(result,expected));				
			}
		}
		finally {
			// Seeded objects are undone before the temporary folder is removed, and both happen
			// even when an assertion above fails.
			setup.removeAdds();
			
			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * Checks that each icon file in the district resources folder is reported by its name without
	 * the extension, in sorted order.
	 */
	public void testCustomMaterialTypeMultiple() throws Exception {

		File tempDir = null;
		try {
			setup.trackAdds();

			String context = UserContext.getMyContextName();

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");

			// create the directory to use
			String tempDirStr = FileHelper.getTmpDir() + "/DELME" + System.currentTimeMillis();
			// As in the digital folder test, consortium mode puts the files under a subfolder
			// named after the context, while the property names the parent.
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				tempDir = new File(tempDirStr + "/" + context);
			}
			else {
				tempDir = new File(tempDirStr);
			}
			tempDir.mkdirs();

			// This test uses DISTRICT_RESOURCES_DIR, not the digital resources property, so the
			// icon list is read from a different setting than the file counts.
			TestSystemProperty props = TestSystemProperty.createGlobal("DISTRICT_RESOURCES_DIR", tempDirStr);
			setup.add(props);

			// Five gif files whose names share prefixes, chosen to show how the collector orders
			// names that start alike.
			File tempFile1 = new File(tempDir, "138_book_elem.gif");
			File tempFile2 = new File(tempDir, "book.gif");
			File tempFile3 = new File(tempDir, "object.gif");
			File tempFile4 = new File(tempDir, "object_elem.gif");
			File tempFile5 = new File(tempDir, "138_book.gif");
			FileHelper.makeFileWithSpecificSize(tempFile1, 1024);

			FileHelper.makeFileWithSpecificSize(tempFile2, 2048);
			FileHelper.makeFileWithSpecificSize(tempFile3, 1024);
			FileHelper.makeFileWithSpecificSize(tempFile4, 4096);
			FileHelper.makeFileWithSpecificSize(tempFile5, 1024);

			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			db = AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			// Sorted as strings, digits come before letters and a name comes before any longer
			// name it starts, giving 138_book, 138_book_elem, book, object, object_elem; file
			// sizes play no part in this tag.
			String expected = "<customMaterialTypeIcons>138_book,138_book_elem,book,object,object_elem</customMaterialTypeIcons>";
			assertTrue("Incorrect data in customMaterialTypeIcons tag:" + result, StringHelper.contains(result, expected));
		}
		finally {
			setup.removeAdds();

			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * With the district resources folder present but empty, the icon tag must still appear, with
	 * no content.
	 */
	public void testCustomMaterialTypeEmpty() throws Exception {

		File tempDir = null;
		try {
			setup.trackAdds();

			String context = UserContext.getMyContextName();

			PostAppInfo.setSaConn(setup.getConnection());
			
			//this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			//create the directory to use
			String tempDirStr = FileHelper.getTmpDir() + "/DELME" + System.currentTimeMillis(); 
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				tempDir = new File(tempDirStr+ "/" +context);
			}
			else {
				tempDir = new File(tempDirStr);
			}
			tempDir.mkdirs();
			
			TestSystemProperty props = TestSystemProperty.createGlobal(
					"DISTRICT_RESOURCES_DIR",
					tempDirStr);
			setup.add(props);

			//no file added to the directory
			
			DistrictInfoCollector collector = new DistrictInfoCollector();
			
			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			db = AppInfo.getDatabase(districtIndex);			
			// Only the empty customMaterialTypeIcons tag is checked; the rest of the output is not
			// examined.
			collector.run(districtIndex);
			
			String result = StringHelper.removeWhitespace(collector.toXML());
			String expected = "<customMaterialTypeIcons></customMaterialTypeIcons>";
			assertTrue("Incorrect data in customMaterialTypeIcons tag:" + result, StringHelper.contains(result,expected));
		}
		finally {
			setup.removeAdds();
			
			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	//if the district databaseName is a reserved word in the sqlServer
	public void testDatabaseNameIsReservedWordWorks () throws Exception {
		//just a check so we don't leave a db with name select hanging around
		long count = DbUtil.getQueryCount(setup.getConnection(), 
				"SELECT COUNT(*) FROM sys.databases WHERE name = 'select'");
		// This count runs in every mode and before any member is added, so a database named select
		// left over from an earlier run makes the test fail at once.
		assertEquals("There should be no database with the name select", 0, count);
		
		// Only consortium mode can register a member database with a chosen name.
		if (ContextManager.getContextManager().isInConsortiumMode()) {
			File tempDir = null;
			TestConsortiumMember mem1 = null;			

			try {
				setup.trackAdds();
				String curContext = UserContext.getMyThreadUserContext().getContextName();

				String url = DbUtil.getJDBCUrl();
				mem1 = TestConsortiumMember.getInstance();
				mem1.setDatabaseName("select");//never do this!
				mem1.setConsortiumContextName("select");//also never do this!
				// The customer number is the only value read back, so it is set to something the
				// assertion can recognise.
				mem1.setDistrictCustomerNumber("123456");
				// Adding the member creates it with the database and context names set above.
				setup.add(mem1);
				Connection conn1 = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD);
				db = new Database();
				db.setConnection_TestingOnly(conn1);
				db.setDbName(mem1.getDatabaseName());
				db.setDisplayName(mem1.getDistrictName());
				db.setContextName(mem1.getConsortiumContextName());
				AppInfo.addDatabase(db);
				
				// Puts back the context name that was read before the member was created, so the
				// district under test stays the thread's context.
				UserContext.getMyThreadUserContext().setContextName(curContext);
				
				PostAppInfo.setSaConn(setup.getConnection());

				//this should give us the root folder for the deployed application
				PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");

				DistrictInfoCollector collector = new DistrictInfoCollector();
				int districtIndex = 2;//index 0 is the droppable, and 1 is destiny
				collector.run(districtIndex);
				// Passing depends only on the collector reading the customer number from the
				// member database whose name is the reserved word select.
				assertEquals(mem1.getDistrictCustomerNumber(),
						collector.getCustomerNumber());
			}
			finally {
				setup.removeAdds();
				
				FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
			}
		}
		else {
			// Outside consortium mode the test passes after the sys.databases check alone.
			assertTrue("This test only runs in consortium mode",true);
		}
	}
	
	/**
	 * With the digital resources folder present but empty, the collector must still report a size
	 * of 0, a count of 0 and an empty type list.
	 */
	public void testDigitalResourceInfoWhenNothingToReport() throws Exception {
		
		File tempDir = null;
		try {
			setup.trackAdds();
			
			String context = UserContext.getMyContextName();

			PostAppInfo.setSaConn(setup.getConnection());
			
			//this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			//create the directory to use
			String tempDirStr = FileHelper.getTmpDir() + "/DELME" + System.currentTimeMillis(); 
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				tempDir = new File(tempDirStr+ "/" +context);
			}
			else {
				tempDir = new File(tempDirStr);
			}
			tempDir.mkdirs();
			
			PostAppInfo.setLocalDBServer(true);
			
			TestSystemProperty props = TestSystemProperty.createGlobal(
					"DIGITAL_RESOURCES_DIR",
					tempDirStr);
			setup.add(props);
			
			DistrictInfoCollector collector = new DistrictInfoCollector();
			
			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			// The returned entry is not used; the collector is run by index just below.
			AppInfo.getDatabase(districtIndex);			
			collector.run(districtIndex);
			
			String expected = "<digitalResourceFolderSizeInKB>0</digitalResourceFolderSizeInKB>";
			String result = StringHelper.removeWhitespace(collector.toXML());
			assertTrue("Incorrect data in digitalResourceFolderSizeInKB tag:" + result, StringHelper.contains(result,expected));
			
			expected = "<numberOfDigitalFiles>0</numberOfDigitalFiles>";
			assertTrue("Incorrect data in numberOfDigitalFiles tag:" + result, StringHelper.contains(result,expected));
			
			expected = "<digitalFileTypes></digitalFileTypes>";
			assertTrue("Incorrect data in digitalFileTypes tag:" + result, StringHelper.contains(result,expected));
			
		}
		finally {
			setup.removeAdds();
			
			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * Two bibs share sub type 137 and one has 103, so the tag shows how the collector treats
	 * repeats and ordering.
	 */
	public void testBibSubTypesWithDuplicates() throws Exception {

		File tempDir = null;
		try {
			setup.trackAdds();

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			// Bib type and sub type are set on the bib before it is added, so the row is stored
			// with these values.
			TestBibAndCopy tbc = new TestBibAndCopy();
			tbc.setBibType(2);
			tbc.testBib.setBibSubTypeID(137);
			setup.add(tbc);

			TestBibAndCopy tbc2 = new TestBibAndCopy();
			tbc2.setBibType(3);
			tbc2.testBib.setBibSubTypeID(103);
			setup.add(tbc2);

			TestBibAndCopy tbc3 = new TestBibAndCopy();
			tbc3.setBibType(2);
			tbc3.testBib.setBibSubTypeID(137);
			setup.add(tbc3);

			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			// 137 appears once though two bibs carry it, and the ids come in ascending order.
			String expected = "<materialSubTypes>103,137</materialSubTypes>";
			assertTrue("Incorrect data in materialSubTypes tag:" + result, StringHelper.contains(result, expected));
		}
		finally {
			setup.removeAdds();

			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * A single bib yields a single id with no separating comma.
	 */
	public void testBibSubTypesWithSingleBibType() throws Exception {

		File tempDir = null;
		try {
			setup.trackAdds();

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			TestBibAndCopy tbc = new TestBibAndCopy();
			tbc.setBibType(3);
			tbc.testBib.setBibSubTypeID(102);
			setup.add(tbc);

			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			// Only this bib's sub type 102 is expected, so no other bib with a sub type can be
			// present in the district when the test runs.
			String expected = "<materialSubTypes>102</materialSubTypes>";
			assertTrue("Incorrect data in materialSubTypes tag:" + result, StringHelper.contains(result, expected));
		}
		finally {
			setup.removeAdds();

			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * Seeds three library fines, two textbook fines and one damaged fine on the same site admin
	 * patron, and checks the count and total the collector reports for each group.
	 */
	public void testFineInfo() throws Exception {
		File tempDir = null;
		try {
			setup.trackAdds();

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			//library bib and copy
			TestBibAndCopy tbc = new TestBibAndCopy();
			tbc.setBibType(2);
			setup.add(tbc);
			TestFine fine = TestFine.getInstance();
			// Each library fine is 1000 cents, tied to the library bib and copy and the site admin
			// patron.
			fine.makeNewFine(tbc, setup.getSiteAdminTestPatron(setup.getSiteID()), 1000, null);
			setup.add(fine);
			
			TestFine fine4 = TestFine.getInstance();
			fine4.makeNewFine(tbc, setup.getSiteAdminTestPatron(setup.getSiteID()), 1000, null);
			setup.add(fine4);
			
			TestFine fine5 = TestFine.getInstance();
			fine5.makeNewFine(tbc, setup.getSiteAdminTestPatron(setup.getSiteID()), 1000, null);
			setup.add(fine5);
			
			
			//textbook bib and copy
			TestTextbookBibAndCopy ttbc = new TestTextbookBibAndCopy();
			// The textbook bib and copy must be added before fines are made against it.
			setup.add(ttbc);
			TestFine fine2 = TestFine.getInstance();
			// Each textbook fine is 500 cents.
			fine2.makeNewFine(ttbc, setup.getSiteAdminTestPatron(setup.getSiteID()), 500, null);
			setup.add(fine2);
			
			TestFine fine6 = TestFine.getInstance();
			fine6.makeNewFine(ttbc, setup.getSiteAdminTestPatron(setup.getSiteID()), 500, null);
			setup.add(fine6);
			
			//a fine that is not library or textbook
			TestFine fine3 = TestFine.createFine(FineSpecs.FINE_DAMAGED,200,0,0);
			//attach this fine to the site admin (same as textbook and library bibs)
			fine3.setPatronID(setup.getSiteAdmin().getPatronID());
			// The damaged fine has no item from either group, so it is counted apart from them as
			// the user-defined fine.
			setup.add(fine3);

			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			
			String expected = "<textbookFines>2</textbookFines>";
			assertTrue("Incorrect data in textbookFines tag:" + result, StringHelper.contains(result, expected));
			
			//2 * 500 cents
			expected = "<textbookFinesAmount>$10.00</textbookFinesAmount>";
			assertTrue("Incorrect data in textbookFinesAmount tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<libraryFines>3</libraryFines>";
			assertTrue("Incorrect data in libraryFines tag:" + result, StringHelper.contains(result, expected));
			
			//3 * 1000 cents
			expected = "<libraryFinesAmount>$30.00</libraryFinesAmount>";
			assertTrue("Incorrect data in libraryFinesAmount tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<userDefFineCount>1</userDefFineCount>";
			assertTrue("Incorrect data in userDefFineCount tag:" + result, StringHelper.contains(result, expected));
			
			// The single damaged fine of 200 cents is shown as $2.00.
			expected = "<userDefFineAmount>$2.00</userDefFineAmount>";
			assertTrue("Incorrect data in userDefFineAmount tag:" + result, StringHelper.contains(result, expected));

		}
		finally {
			setup.removeAdds();

			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * Two classes with the same name, period and teacher that differ only in their meeting day
	 * must each be counted as one class section.
	 */
	public void testClassSectionInfo() throws Exception {
		File tempDir = null;
		
		// These objects are created before trackAdds; they are recorded only when passed to
		// setup.add inside the try block.
		TestSystemDate sysDate =  TestSystemDate.getInstance();
		TestTextbookClass clazz = TestTextbookClass.getInstance(1);
		TestTextbookClass clazz2 = TestTextbookClass.getInstance(1);
		TestPatron teacher = TestPatron.getInstance(true);
		TestSiteTextbook tst = new TestSiteTextbook();
		try {
			setup.trackAdds();
			
			// The textbook site and the teacher are added first, since the sections below use the
			// teacher's patron ID.
			setup.add(tst);
			setup.add(teacher);
			TestSiteHelper.setProductTypeForTest(setup.getSiteID(), 2);
			
			clazz.setClassName("P");
			clazz.sections[0].setPeriod(3);
			clazz.sections[0].setTeacherPatronID(teacher.getPatronID());
			
			clazz2.setClassName("P");
			clazz2.sections[0].setPeriod(3);
			clazz2.sections[0].setTeacherPatronID(teacher.getPatronID());
			
			sysDate.setEndDate(TimestampHelper.getNextWeek());
			sysDate.setStartDate(TimestampHelper.getNextWeek());
			sysDate.setDueDate(TimestampHelper.getNextWeek());
			setup.add(sysDate);
						
			// The system date must be added before its ID is given to the sections, so it is added
			// ahead of both classes.
			clazz.sections[0].setSystemDateID(sysDate.getSystemDateID());
			// All days are cleared before one is set, so the first section meets only on Friday
			// and the second only on Thursday.
			clazz.sections[0].clearAllDays();
			clazz.sections[0].setFriday(true);
			setup.add(clazz);
			
			clazz2.sections[0].setSystemDateID(sysDate.getSystemDateID());
			clazz2.sections[0].clearAllDays();
			clazz2.sections[0].setThursday(true);
			setup.add(clazz2);

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			
			// One section from each class gives a count of 2.
			String expected = "<textbookClassSectionsCount>2</textbookClassSectionsCount>";
			assertTrue("Incorrect data in textbookClassSectionsCount tag:" + result, StringHelper.contains(result,expected));
			
		}
		finally {
			setup.removeAdds();
			
			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * With no bibs added in this test, the sub type tag is expected to be present but empty.
	 */
	public void testBibSubTypesNoneUsed() throws Exception {

		File tempDir = null;
		try {
			setup.trackAdds();

			String context = UserContext.getMyContextName();

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");

			// create the directory to use
			String tempDirStr = FileHelper.getTmpDir() + "/DELME" + System.currentTimeMillis();
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				tempDir = new File(tempDirStr + "/" + context);
			}
			else {
				tempDir = new File(tempDirStr);
			}
			tempDir.mkdirs();

			PostAppInfo.setLocalDBServer(true);


			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			// Only the empty materialSubTypes tag is checked; nothing else in the output is
			// examined.
			String expected = "<materialSubTypes></materialSubTypes>";
			assertTrue("Incorrect data in materialSubTypes tag:" + result, StringHelper.contains(result, expected));
		}
		finally {
			setup.removeAdds();

			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * With no SIF properties set and no SIF rows inserted, every SIF tag is expected to hold its
	 * default value.
	 */
	public void testSIFDataToReportDefaultValues() throws Exception {

		File tempDir = null;
		try {
			setup.trackAdds();

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");


			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			String expected = "<startServer>false</startServer>";
			assertTrue("Incorrect data in startServer tag:" + result, StringHelper.contains(result, expected));
			
			// The default polling rate reported is 6000.
			expected = "<pollingRate>6000</pollingRate>";
			assertTrue("Incorrect data in pollingRate tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<allowDeleteStudent>false</allowDeleteStudent>";
			assertTrue("Incorrect data in allowDeleteStudent tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<autoAssignBarcodes>true</autoAssignBarcodes>";
			assertTrue("Incorrect data in autoAssignBarcodes tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<enhancedDuplicateChecking>true</enhancedDuplicateChecking>";
			assertTrue("Incorrect data in enhancedDuplicateChecking tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<processClassSyncStart>true</processClassSyncStart>";
			assertTrue("Incorrect data in processClassSyncStart tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<processClassSyncEnabledGUI>false</processClassSyncEnabledGUI>";
			assertTrue("Incorrect data in processClassSyncEnabledGUI tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<processPatronSyncStart>true</processPatronSyncStart>";
			assertTrue("Incorrect data in processPatronSyncStart tag:" + result, StringHelper.contains(result, expected));
			
			// Defaults for department name and the two agent stamps come out as empty tags, not as
			// missing tags.
			expected = "<defaultDeptName></defaultDeptName>";
			assertTrue("Incorrect data in defaultDeptName tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<defaultPeriod>1</defaultPeriod>";
			assertTrue("Incorrect data in defaultPeriod tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<defaultMeets>BCDEF</defaultMeets>";
			assertTrue("Incorrect data in defaultMeets tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<usingTextbookSync>false</usingTextbookSync>";
			assertTrue("Incorrect data in usingTextbookSync tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<sifAgent></sifAgent>";
			assertTrue("Incorrect data in sifAgent tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<destinyAgent></destinyAgent>";
			assertTrue("Incorrect data in destinyAgent tag:" + result, StringHelper.contains(result, expected));
		}
		finally {
			setup.removeAdds();

			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
		}
	}
	
	/**
	 * Sets every SIF property to a value other than its default, inserts the two agent stamps and
	 * one SIF reference row, and checks that each tag reports the new value.
	 */
	public void testSIFDataToReportChangedValues() throws Exception {

		File tempDir = null;
		try {
			setup.trackAdds();

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			//set some properties
			TestSystemProperty props = new TestSystemProperty("SIF_START_SERVER","true");
			TestSystemProperty props2 = new TestSystemProperty("SIF_POLLING_RATE","100");
			TestSystemProperty props3 = new TestSystemProperty("SIF_ALLOW_DELETE_STUDENT","true");
			TestSystemProperty props4 = new TestSystemProperty("SIF_AUTO_ASSIGN_BARCODE","false");
			TestSystemProperty props5 = new TestSystemProperty("SIF_ENHANCED_DUPLICATE_CHECKING","false");
			TestSystemProperty props6 = new TestSystemProperty("SIF_PROCESS_CLASS_SYNC_START","false");
			TestSystemProperty props7 = new TestSystemProperty("SIF_PROCESS_CLASS_SYNC_ENABLED_GUI","true");
			TestSystemProperty props8 = new TestSystemProperty("SIF_PROCESS_PATRON_SYNC_START","false");
			TestSystemProperty props9 = new TestSystemProperty("SIF_DEFAULT_DEPT_NAME","DEPTNAME");
			TestSystemProperty props10 = new TestSystemProperty("SIF_DEFAULT_PERIOD","7");
			TestSystemProperty props11 = new TestSystemProperty("SIF_DEFAULT_MEETS","REWDR");
			
			
			// Each property goes through setup so it is recorded with the rest of the seeded data.
			setup.add(props);
			setup.add(props2);
			setup.add(props3);
			setup.add(props4);
			setup.add(props5);
			setup.add(props6);
			setup.add(props7);
			setup.add(props8);
			setup.add(props9);
			setup.add(props10);
			setup.add(props11);
			
			//setup sifProperties
			//sifAgent_stamp
			DbUtil.executeUpdate(setup.getConnection(), "Insert INTO SifProperties VALUES ('SIFAgent_stamp','SIFAGENT1')");
			//destiny_stamp
			DbUtil.executeUpdate(setup.getConnection(), "Insert INTO SifProperties VALUES ('Destiny_stamp','DESTINYAGENT1')");
			//setup sifRefIDs
			DbUtil.executeUpdate(setup.getConnection(), "Insert INTO SifRefIDs VALUES ('refID1',13,'test','test','test')");
			
			// The SIF rows were inserted directly through the fixture's connection, outside setup,
			// so they are removed by hand in the finally block.
			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			String expected = "<startServer>true</startServer>";
			assertTrue("Incorrect data in startServer tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<pollingRate>100</pollingRate>";
			assertTrue("Incorrect data in pollingRate tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<allowDeleteStudent>true</allowDeleteStudent>";
			assertTrue("Incorrect data in allowDeleteStudent tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<autoAssignBarcodes>false</autoAssignBarcodes>";
			assertTrue("Incorrect data in autoAssignBarcodes tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<enhancedDuplicateChecking>false</enhancedDuplicateChecking>";
			assertTrue("Incorrect data in enhancedDuplicateChecking tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<processClassSyncStart>false</processClassSyncStart>";
			assertTrue("Incorrect data in processClassSyncStart tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<processClassSyncEnabledGUI>true</processClassSyncEnabledGUI>";
			assertTrue("Incorrect data in processClassSyncEnabledGUI tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<processPatronSyncStart>false</processPatronSyncStart>";
			assertTrue("Incorrect data in processPatronSyncStart tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<defaultDeptName>DEPTNAME</defaultDeptName>";
			assertTrue("Incorrect data in defaultDeptName tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<defaultPeriod>7</defaultPeriod>";
			assertTrue("Incorrect data in defaultPeriod tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<defaultMeets>REWDR</defaultMeets>";
			assertTrue("Incorrect data in defaultMeets tag:" + result, StringHelper.contains(result, expected));
			
			// No property sets this tag; it reads true here because of the SifRefIDs row inserted
			// above.
			expected = "<usingTextbookSync>true</usingTextbookSync>";
			assertTrue("Incorrect data in usingTextbookSync tag:" + result, StringHelper.contains(result, expected));
			
			// The agent values come from the SifProperties rows inserted above, matched by their
			// stamp keys.
			expected = "<sifAgent>SIFAGENT1</sifAgent>";
			assertTrue("Incorrect data in sifAgent tag:" + result, StringHelper.contains(result, expected));
			
			expected = "<destinyAgent>DESTINYAGENT1</destinyAgent>";
			assertTrue("Incorrect data in destinyAgent tag:" + result, StringHelper.contains(result, expected));
			
		}
		finally {
			setup.removeAdds();

			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
			//more cleanup
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SifProperties");
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SifRefIDs");
		}
	}
	
	/**
	 * A single SifRefIDs row whose second value is 15, with no SIF properties set, is enough for
	 * usingTextbookSync to read true.
	 */
	public void testSIFDataShowsRunningWith15Value() throws Exception {

		File tempDir = null;
		try {
			setup.trackAdds();

			PostAppInfo.setSaConn(setup.getConnection());

			// this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			//setup sifRefIDs
			DbUtil.executeUpdate(setup.getConnection(), "Insert INTO SifRefIDs VALUES ('refID1',15,'test','test','test')");
			
			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			AppInfo.getDatabase(districtIndex);
			collector.run(districtIndex);

			String result = StringHelper.removeWhitespace(collector.toXML());
			String expected = "<usingTextbookSync>true</usingTextbookSync>";
			assertTrue("Incorrect data in usingTextbookSync tag:" + result, StringHelper.contains(result, expected));
			
		}
		finally {
			setup.removeAdds();

			FileHelper.deleteDirectoryAndContentsNoThrow(tempDir);
			//more cleanup
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SifRefIDs");
		}
	}
	
	/**
	 * Builds a district with a renamed default site, a combo site of every type, a media site and
	 * one library bib and copy, then compares the whole XML output against an expected document,
	 * including escaping of the & character.
	 */
	public void testGetDistrictInfoToXMLReturnsCounts() throws Exception {
		// These fixtures are built before the try block; none is recorded until it is passed to
		// setup.add after trackAdds.
		TestConfigDistrict tcd = TestConfigDistrict.getInstance();
		TestSite tsl = TestSite.createCombo_ALL();
		TestSiteMedia tsm = new TestSiteMedia("mediasite");
		TestBibAndCopy tbc = new TestBibAndCopy();
		// These names contain "&" so the output shows it escaped as "&amp;" in shortName and
		// longName.
		tsl.setName("ZLibrary&Name");
		tsl.setSiteShortName("ZLib&Name");
		// This customer number appears as siteCustNum in the second site block below.
		tsl.setCustomerNumber("3378469");
		
		try {			
			tcd.setDistrictName("Z" + RandomHelper.getTitle());
			
			// district name and customer number contain XML chars
			tcd.setDistrictName("My&district");
			// Like the district name, this value holds an & that the output must show as &amp;.
			tcd.setCustomerNumber("123&56");
			
			//change Site name
			TestConfigSite tcs = TestConfigSite.getInstance(setup
					.getSiteID());
			// The default test site is renamed and marked as not a textbook site, so its block in
			// the output holds only the library element.
			tcs.setSiteShortName("Asite");
			tcs.setTextbookSite(false);
			tcs.setSiteName("A site for testing");
			//setting these to null so the collector code will see that the site has no properties
			tcs.setSiteTypeID(null);
			tcs.setCustomerNumber(null);
			// Tracking starts before any object is added, so every fixture below is undone by
			// removeAdds.
			setup.trackAdds();
			setup.add(tcd);
			setup.add(tcs);
			// The site type name contains an &, so the combo site's type tag checks that escaping
			// as well.
			TestSiteType ts = TestSiteType.getInstance("my&type", 1);
			setup.add(ts);
			// The combo site must take the type's ID before the site itself is added.
			tsl.setSiteTypeID(ts.getSiteTypeID());
			setup.add(tsl);
			tsm.setSiteShortName("mediasite");
			setup.add(tsm);
			// The bib and copy belong to the combo site, giving one library title and one library
			// copy for the district.
			setup.add(tbc, tsl);
			PostAppInfo.setSaConn(setup.getConnection());
			
			//this should give us the root folder for the deployed application
			PostAppInfo.setFscDestinyPath("d:\\deploy\\fsc-destiny");
			
			PostAppInfo.setLocalDBServer(true);

			DistrictInfoCollector collector = new DistrictInfoCollector();

			int districtIndex = 0;
			if (ContextManager.getContextManager().isInConsortiumMode()) {
				districtIndex = 1;
			}
			// The entry the collector will read is fetched by index so its display name can be
			// changed before the run.
			db = AppInfo.getDatabase(districtIndex);
			// The expected districtName tag matches this display name, and its "&" must come out
			// as "&amp;".
			db.setDisplayName(tcd.getDistrictName());
			// The collector runs only after the display name is set, since the districtName tag is
			// expected to show it.
			collector.run(districtIndex);

			//note you don't want almost any tags that has any whitespace, which the XML probably has, or most of what follows
			//  the whitespace might be included in the expected string. There also can't be any spaces within a the pairs of
			//  xml elements (e.g. between shortName and /shortName), otherwise the test will fail
			String expected = "<DestinyDistrict>\r\n"
					+ "            <districtName>My&amp;district</districtName>\r\n"
					+ "            <customerNumber>123&amp;56</customerNumber>\r\n"
					+ "            <libraryTitles>1</libraryTitles>\r\n"
					+ "            <libraryCopies>1</libraryCopies>\r\n"
					+ "            <textbookTitles>0</textbookTitles>\r\n"
					+ "            <textbookCopies>0</textbookCopies>\r\n"
					+ "            <mediaTitles>0</mediaTitles>\r\n"
					+ "            <mediaCopies>0</mediaCopies>\r\n"
					+ "            <assetTitles>0</assetTitles>\r\n"
					+ "            <assetCopies>0</assetCopies>\r\n"
					+ "            <patronCount>3</patronCount>\r\n"
					+ "            <digitalResourceFolderSizeInKB>0</digitalResourceFolderSizeInKB>\r\n"
					+ "            <numberOfDigitalFiles>0</numberOfDigitalFiles>\r\n"
					+ "            <digitalFileTypes></digitalFileTypes>\r\n"
					+ "            <SIFData>\r\n"
					+ "               <startServer>false</startServer>\r\n"
					+ "               <pollingRate>6000</pollingRate>\r\n"
					+ "               <allowDeleteStudent>false</allowDeleteStudent>\r\n"
					+ "               <autoAssignBarcodes>true</autoAssignBarcodes>\r\n"
					+ "               <enhancedDuplicateChecking>true</enhancedDuplicateChecking>\r\n"
					+ "               <processClassSyncStart>true</processClassSyncStart>\r\n"
					+ "               <processClassSyncEnabledGUI>false</processClassSyncEnabledGUI>\r\n"
					+ "               <processPatronSyncStart>true</processPatronSyncStart>\r\n"
					+ "               <defaultDeptName></defaultDeptName>\r\n"
					+ "               <defaultPeriod>1</defaultPeriod>\r\n"
					+ "               <defaultMeets>BCDEF</defaultMeets>\r\n"
					+ "               <usingTextbookSync>false</usingTextbookSync>\r\n"
					+ "               <sifAgent></sifAgent>\r\n"
					+ "               <destinyAgent></destinyAgent>\r\n"
					+ "            </SIFData>\r\n"
					+ "            <materialSubTypes></materialSubTypes>\r\n"
					+ "            <customMaterialTypeIcons></customMaterialTypeIcons>\r\n"
					+ "            <FineData>\r\n"
					+ "               <textbookFines>0</textbookFines>\r\n"
					+ "               <textbookFinesAmount>$0.00</textbookFinesAmount>\r\n"
					+ "               <libraryFines>0</libraryFines>\r\n"
					+ "               <libraryFinesAmount>$0.00</libraryFinesAmount>\r\n"
					+ "               <userDefFineCount>0</userDefFineCount>\r\n"
					+ "               <userDefFineAmount>$0.00</userDefFineAmount>\r\n"
					+ "            </FineData>\r\n"
					+ "            <textbookClassSectionsCount>0</textbookClassSectionsCount>\r\n"
					
					+
					//site -- A site for testing
					"            <site>\r\n" + "                <shortName>"
					+ setup.getSiteShortName(setup.getSiteID())
					+ "</shortName>\r\n" + "                <longName>"
					+ setup.getSiteName(setup.getSiteID())
					+ "</longName>\r\n"
					+ "                <siteCustNum></siteCustNum>\r\n"
					+ "                <type></type>\r\n"
					+ "                <library/>\r\n"
					+ "            </site>\r\n"
					+

					//site -- testing encoding of site name and short name
					"            <site>\r\n"
					+ "                <shortName>ZLib&amp;Name</shortName>\r\n"
					+ "                <longName>ZLibrary&amp;Name</longName>\r\n"
					+ "                <siteCustNum>3378469</siteCustNum>\r\n"
					+ "                <type>my&amp;type</type>\r\n"
					+ "                <library/>\r\n"
					+ "                <textbook/>\r\n"
					+ "                <asset/>\r\n"
					+ "            </site>\r\n"
					+

					//site -- media
					"            <site>\r\n"
					+ "                <shortName>mediasite</shortName>\r\n"
					+ "                <longName>mediasite</longName>\r\n"
					+ "                <siteCustNum></siteCustNum>\r\n"
					+ "                <type>DistrictMedia</type>\r\n"
					+ "                <media/>\r\n"
					+ "            </site>\r\n" + "        </DestinyDistrict>";

			//have to remove whitespace (as defined by string helper) or the new lines in the two strings wont match
			expected = StringHelper.removeWhitespace(expected);

			// Both sides are stripped with the same helper, so spaces inside values such as the
			// default site's long name vanish from both and still match.
			String result = StringHelper.removeWhitespace(collector.toXML());

			// An exact comparison, so the order matters: the district totals, digital folder,
			// SIFData, sub types, icons, FineData and section count, then the sites in the order
			// default site, combo site, media site.
			assertEquals(expected, result);
		}
		finally {
			setup.removeAdds();
		}
	}

	/**
	 * Configures logging, then runs this class through DestinyTestRunner by its class name.
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { DistrictInfoCollectorTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite and wraps it in the shared BaseTestSetup that every test uses through the
	 * static field.
	 */
	public static Test suite() {

		// Reads the test_type system property; a value makes the condition below true whatever the
		// suite holds.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly made TestSuite holds no tests, so countTestCases() is 0 and
		// getSpecificTestMethods always supplies the suite.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(
					DistrictInfoCollectorTest.class);
		}

		// The static field must be set before any test runs, because setUp and every test read the
		// fixture through it.
		setup = new BaseTestSetup(newSuite);
		return setup;
	}
}
