/*
 * Tests the ZSource entity end to end: each test creates rows through the entity or
 * TestZSourceHelper, exercises a finder or setter, and checks the outcome with count queries run
 * directly on a JDBC connection. suite() must run first, because it stores the EntityTestSetup in
 * the static field that setUp later reads the connection from. Every test removes what it created
 * in a finally block, so a failed assertion does not leave rows behind for later tests.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestZSourceHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ZSourceTest extends DestinyTestCase {
		
  	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_ENCODING = "ASCII7";
  	/**
  	 * Assigned only in suite(); setUp dereferences it, so running the tests without going through
  	 * suite() fails at setUp.
  	 */
  	private static EntityTestSetup setup = null;	  	 
	/**
	 * Taken from setup in setUp and used by the verification queries, so those queries read the
	 * database directly rather than through the entity.
	 */
	private Connection conn = null;
	
	public ZSourceTest (String name) {
		super(name);
	}
	
	public void setUp() throws Exception {		
		super.setUp();
		
		// use conn from test setup
		conn = setup.getConnection();
	}

	public void tearDown() throws Exception {				
		super.tearDown();
	}
	
    // standard finders
    public void testFindByPrimaryKey() throws Exception {
    	
    	ZSource zSource = null;
    	
    	// If create throws, zSource stays null and the finally block passes null to removeNoThrow.
    	try {
        	// setup
    		zSource = ZSource.create("Source", "Host", 210);
    		    		
    		// test
    		ZSource temp = ZSource.findByPrimaryKey(zSource.getSourceID());
    		
    		// verify 
    		assertEquals("Source ID", zSource.getSourceID(), temp.getSourceID());
    	} finally {
    		// cleanup
    		EJBHelper.removeNoThrow(zSource);    		
    	}
    }

    public void testFindByZSourceName() throws Exception {
    	
    	ZSource zSource = null;
    	
    	try {
        	// setup
    		zSource = ZSource.create("Source1", "Host1", 210);

    		// test
    		try {
    			// The second argument is an ID to exclude: looking up the source's own name while
    			// excluding its own ID must throw FinderException. Passing 0 below excludes
    			// nothing, so the same name is found.
    			ZSource.findByZSourceName(zSource.getSourceName(), zSource.getSourceID());
    			fail("Should not find a source");
    		} catch (FinderException ex) {
    			// ok
    		}

    		// test
    		ZSource temp = ZSource.findByZSourceName(zSource.getSourceName(), new Long(0));
    		 		
    		// verify 
    		assertEquals("Source ID", zSource.getSourceID(), temp.getSourceID());
    	} finally {
    		// cleanup
    		EJBHelper.removeNoThrow(zSource);    		
    	}    	
    }

    public void testFindAllSortsSourceNameAsc() throws Exception {
    	
		// setup 
		Long[] sourceIDs = new Long[4];
		
		try {	
			// The prefixes fix the expected order. The assertions expect "1…" (index 3) first,
			// then "11…" (index 1), then "D…" (index 2) and "Z…" (index 0), so a leading number is
			// compared by value, placing 1 before 11, and letters come after numbers.
			sourceIDs[0] = TestZSourceHelper.addZSource("Z" + RandomHelper.getChars(5), "host", 210, null);
			sourceIDs[1] = TestZSourceHelper.addZSource("11" + RandomHelper.getChars(5), "host", 210, null);
			sourceIDs[2] = TestZSourceHelper.addZSource("D" + RandomHelper.getChars(5), "host", 210, null);
			sourceIDs[3] = TestZSourceHelper.addZSource("1" + RandomHelper.getChars(5), "host", 210, null);
			
			// test
			Collection c = ZSource.findAll();

			// check
			Iterator iter = c.iterator();
			// Only the first four elements are checked, so this requires that no other ZSource row
			// already in the table sorts ahead of these four.
			ZSource item = (ZSource) iter.next();
			assertEquals("sourceID", sourceIDs[3], item.getSourceID());

			item = (ZSource) iter.next();
			assertEquals("sourceID", sourceIDs[1], item.getSourceID());

			item = (ZSource) iter.next();
			assertEquals("sourceID", sourceIDs[2], item.getSourceID());
			
			item = (ZSource) iter.next();
			assertEquals("sourceID", sourceIDs[0], item.getSourceID());
			
		} finally {
			// cleanup   
			TestZSourceHelper.removeZSources(sourceIDs);
		}
    }
    
    public void testFindAll() throws Exception {
    	
    	ZSource zSource = null;
    	
    	try {
        	// setup
    		zSource = ZSource.create("Source", "Host", 210);
	    		    		
    		// test
    		Collection coll = ZSource.findAll();

    		// verify 
	    	assertNotNull("Collection", coll);
	    	// The row count of the whole table is compared, not 1, because findAll also returns
	    	// rows that existed before this test.
	    	long rows = DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT count(*) FROM ZSource");
	    	assertEquals("Did not find expected number of sources", rows, coll.size());
    	} finally {
    		// cleanup
    		EJBHelper.removeNoThrow(zSource);    		
    	}    	
    }

    // setter methods
    public void testSetters() throws Exception {

    	// setup
    	ZSource zSource = null;
    	
    	try {
       	
    		// setup
    		zSource = ZSource.create("Source", "Host", 210);

	    	// test
	    	String SOURCE_NAME = RandomHelper.getChars(9) + '\'';
	        // The trailing quote checks escaping: the verify query escapes the value with
	        // makeSafeSQLString inside an N'…' literal, and the count is 1 only if the quote was
	        // stored unchanged.
	        zSource.setSourceName(SOURCE_NAME);
			// Called after every setter so the change reaches the row before the count query reads
			// it through conn.
			EJBHelper.updateAndForceWriteTestOnly(zSource);

			// verify
			assertEquals("Source name", 1, DbUtilCommon.getQueryCount(conn,
					"SELECT COUNT(*) FROM ZSource WHERE sourceName=N'" + QueryBuffer.makeSafeSQLString(SOURCE_NAME)
							+ "' AND sourceID=" + zSource.getSourceID()));

	    	// test
			String HOST_NAME = RandomHelper.getChars(149) + '\'';
			// 149 random characters plus the quote give 150 characters, which must be stored
			// whole. testLongFieldsTruncate expects anything past 150 characters to be cut.
			zSource.setHost(HOST_NAME);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

			// verify
			assertEquals("Host", 1, DbUtilCommon.getQueryCount(conn,
					"SELECT COUNT(*) FROM ZSource WHERE host=N'" + QueryBuffer.makeSafeSQLString(HOST_NAME)
							+ "' AND sourceID=" + zSource.getSourceID()));

	    	// test
			int PORT = (int) RandomHelper.getNumber(10, 100000, 0);
			// The port is compared as an unquoted number, so no escaping is involved.
			zSource.setPort(PORT);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

			// verify
			assertEquals("Port", 1, DbUtilCommon.getQueryCount(conn,
					"SELECT COUNT(*) FROM ZSource WHERE port=" + PORT + " AND sourceID=" + zSource.getSourceID()));

	    	// test
			String DATABASE_NAME = RandomHelper.getChars(149) + '\'';
			zSource.setDatabaseName(DATABASE_NAME);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

			// verify
			assertEquals("Database name", 1,
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM ZSource WHERE databaseName=N'"
							+ QueryBuffer.makeSafeSQLString(DATABASE_NAME) + "' AND sourceID=" + zSource.getSourceID()));
	        
	    	// test
			String USER_NAME = RandomHelper.getChars(149) + '\'';
			zSource.setUserName(USER_NAME);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

			// verify
			assertEquals("User name", 1,
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM ZSource WHERE userName=N'"
							+ QueryBuffer.makeSafeSQLString(USER_NAME) + "' AND sourceID=" + zSource.getSourceID()));
	        
	    	// test
			String PASSWORD = RandomHelper.getChars(149) + '\'';
			zSource.setPassword(PASSWORD);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

			// verify
			assertEquals("password", 1,
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM ZSource WHERE password=N'"
							+ QueryBuffer.makeSafeSQLString(PASSWORD) + "' AND sourceID=" + zSource.getSourceID()));

			// test
			ZSourceVO value = zSource.getVO();

			// verify
			assertEquals("value bad", SOURCE_NAME, value.getSourceName());
			// The sortable name is never set directly; it must equal makeSortKey of the name, so
			// the entity derives it when the name changes.
			assertEquals("value bad", StringHelper.makeSortKey(SOURCE_NAME, 9999), value.getSortableSourceName());
			assertEquals("value bad", HOST_NAME, value.getHost());
			assertEquals("value bad", PORT, value.getPort());
			assertEquals("value bad", DATABASE_NAME, value.getDatabaseName());
			assertEquals("value bad", USER_NAME, value.getUserName());
			assertEquals("value bad", PASSWORD, value.getPassword());
	    } finally {
			EJBHelper.removeNoThrow(zSource);
    	}
    }
    	  	
 	// field lengths
    public void testLongFieldsTruncate() throws Exception {
    	
    	ZSource zSource = null;
    	
    	try {     	
    		// setup
    		zSource = ZSource.create("Source", "Host", 210);

        	// test
    		String SOURCE_NAME = RandomHelper.getChars(29) + '\'';
	        // 29 random characters plus the quote make 30 characters, and only the first 10 are
	        // expected in the column. The quote sits at index 29 and is doubled by escaping, but
	        // substring(0, 10) keeps only random characters.
	        zSource.setSourceName(SOURCE_NAME);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

	        // verify
			assertEquals("Source name", 1, DbUtilCommon.getQueryCount(conn,
					"SELECT COUNT(*) FROM ZSource WHERE sourceName=N'"
							+ QueryBuffer.makeSafeSQLString(SOURCE_NAME).substring(0, 10) + "' AND sourceID="
							+ zSource.getSourceID()));

        	// test
			String HOST_NAME = RandomHelper.getChars(249) + '\'';
			// 249 characters plus the quote make 250 characters, of which the first 150 are
			// expected. The quote lies past the cut, so truncating after escaping gives the same
			// text as truncating the raw value.
			zSource.setHost(HOST_NAME);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

	        // verify
			assertEquals("Host", 1, DbUtilCommon.getQueryCount(conn,
					"SELECT COUNT(*) FROM ZSource WHERE host=N'"
							+ QueryBuffer.makeSafeSQLString(HOST_NAME).substring(0, 150) + "' AND sourceID="
							+ zSource.getSourceID()));

	        // test
			String DATABASE_NAME = RandomHelper.getChars(249) + '\'';
			zSource.setDatabaseName(DATABASE_NAME);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

	        // verify
			assertEquals("Database name", 1,
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM ZSource WHERE databaseName=N'"
							+ QueryBuffer.makeSafeSQLString(DATABASE_NAME).substring(0, 150) + "' AND sourceID="
							+ zSource.getSourceID()));
	        
	        // test
			String USER_NAME = RandomHelper.getChars(249) + '\'';
			zSource.setUserName(USER_NAME);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

	        // verify
			assertEquals("User name", 1,
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM ZSource WHERE userName=N'"
							+ QueryBuffer.makeSafeSQLString(USER_NAME).substring(0, 150) + "' AND sourceID="
							+ zSource.getSourceID()));
	
	        // test
			String PASSWORD = RandomHelper.getChars(249) + '\'';
			zSource.setPassword(PASSWORD);
			EJBHelper.updateAndForceWriteTestOnly(zSource);

	        // verify
			assertEquals("password", 1,
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM ZSource WHERE password=N'"
							+ QueryBuffer.makeSafeSQLString(PASSWORD).substring(0, 150) + "' AND sourceID="
							+ zSource.getSourceID()));
    	} finally {    		
    		EJBHelper.removeNoThrow(zSource);
    	}
    }
    
    /**
	 * The main entry-point.
	 * 
	 * @param args The not-used list of command-line arguments.
	 * 
	 * @throws Exception Thrown when unexpected execution anomalies occur.
	 */
	public static void main(String[] args) throws Exception {

		// Runs this class by name through DestinyTestRunner once log4j is configured.
		String[] testCaseName = { ZSourceTest.class.getName() };
    	
	  	// set up log4j
	  	DestinyConfigurator.configure();

	  	DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {

		final String testType = System.getProperty("test_type");
		
		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite holds no tests, so countTestCases() < 1 holds on every call
		// and the suite always comes from getSpecificTestMethods, whatever the test_type property
		// says.
		if ((testType != null) ||
			(newSuite == null) || (newSuite.countTestCases() < 1)) {				
				
				newSuite = getSpecificTestMethods(ZSourceTest.class);		
		}
		// Wrapping the suite stores the EntityTestSetup in the static field that every test's
		// setUp reads.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}	
}
