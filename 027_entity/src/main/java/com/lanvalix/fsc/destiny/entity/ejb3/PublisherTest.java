/*
 * Server-side JUnit tests for the Publisher entity, covering create, the finders, update, remove,
 * name truncation, sort keys, database constraints and the effect of publisher changes on linked
 * BibMaster rows. Each test calls Publisher's static methods and checks the outcome through entity
 * getters and through direct SQL counts on the connection from the shared static EntityTestSetup.
 * That fixture is only assigned in suite(), so tests that touch it need to run through that suite.
 * Nearly every test removes what it created in a finally block, so one failing assertion does not
 * leave rows behind for the next test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *	Tests PublisherBean
 */
@ServerSideTest
public final class PublisherTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Shared fixture assigned in suite(); tests read its connection and cleanup helpers, so a test
	 * that uses it throws NullPointerException if the class is run without going through suite().
	 */
	private static EntityTestSetup setup = null;

	/** Creates a new instance of PublisherTest */
	public PublisherTest(String name)
	{
		super(name);
	}

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void testFindByPrimaryKeyAndRemove() throws Exception
	{
		Connection conn = setup.getConnection();
		try {
			String name = RandomHelper.getChars(10);
			Publisher publisher = Publisher.create(name);
			Long publisherID = publisher.getPublisherID();
			
			// A second publisher is created so the test can later show that remove() deletes only
			// the targeted row.
			Publisher publisher2 = Publisher.create(RandomHelper.getChars(10));
			Publisher publisherFound = null;   
			
			// Counting through raw SQL confirms the row really exists in the table, independently
			// of the entity layer being tested.
			assertEquals("Initial test to ensure publisher exists.",1, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Publisher WHERE PublisherID = " + publisherID));
			
			//test finder
			publisherFound = Publisher.findByPrimaryKey(publisherID);
			assertEquals("Incorrect publisher found.",publisher.getPublisherValue(), publisherFound.getPublisherValue());
			
			//test removal
			publisherFound.remove();
			assertEquals("should be removed", 0, DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Publisher WHERE PublisherID = " + publisherID));
			
			//test the second publisher is still there
			publisherFound = Publisher.findByPrimaryKey(publisher2.getPublisherID());
			assertEquals("Incorrect publisher found.",publisher2.getPublisherValue(), publisherFound.getPublisherValue());

			// Finding the removed ID must throw FinderException; the empty catch is the passing
			// path, and fail() runs only if a publisher is still found.
			try {
				publisherFound = Publisher.findByPrimaryKey(publisherID);
				fail("should be removed");
			}
			catch (FinderException fex) {
			}
		}
		finally {
			setup.removeAllPublishers();
		}
	}

	/**
	 * Test the Home.create and the ejbSetters
	 * @throws Exception
	 */
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testCreateAndUpdate() throws Exception
	{
		Connection conn = setup.getConnection();

		Publisher publisher = null;
		try {
			String name = RandomHelper.getChars(10);
			publisher = Publisher.create(name);
			assertEquals("Name", name, publisher.getName());

			//check the database
			long count = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Publisher WHERE Name = N'" + QueryBuffer.makeSafeSQLString(name)+ "'");
			assertEquals("in the database", 1, count);

			//test setting
			name = RandomHelper.getChars(10);
			publisher.setName(name);
			// The result of EJBHelper.update is reassigned and used from here on, so the next
			// assertion checks the returned entity rather than the local copy.
			publisher = EJBHelper.update(publisher);
			assertEquals("Name", name, publisher.getName());

			//check the database
			count = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Publisher WHERE Name = N'" + QueryBuffer.makeSafeSQLString(name)+ "'");
			assertEquals("in the database", 1, count);

			String newName = RandomHelper.getChars(10);
			// The name is changed behind the entity's back with plain SQL, so the entity's
			// in-memory state no longer matches the row.
			DbUtilCommon.executeUpdate(conn, "UPDATE Publisher SET Name = N'" +
					QueryBuffer.makeSafeSQLString(newName)+ "' WHERE " +
					"Name = N'" + QueryBuffer.makeSafeSQLString(name)+ "'");
			// The cache entry for this ID is invalidated before the refresh, so the final
			// assertion can see the name written by the raw UPDATE rather than an earlier copy.
			EJBHelper.invalidateEntityCache("com.lanvalix.fsc.destiny.entity.ejb3.Publisher", publisher.getPublisherID());
			publisher = EJBHelper.refresh(publisher);
			assertEquals(newName,publisher.getName());
		}
		finally {
			setup.removeAllPublishers();
		}
	}



	public void testFindByAll() throws Exception
	{
		// The created IDs are kept so the finally block removes exactly these three publishers.
		Long[] publishers = new Long[3];

		Collection c = null;

		try {
			//delete all existing publishers
			setup.removeAllPublishers();

			//test no publishers
			c = Publisher.findByAll();
			assertNotNull(c);
			// An empty table must produce an empty collection, not null.
			assertEquals(0, c.size());


			// The prefixes B, A, C are inserted out of alphabetical order, so a finder that
			// returned insertion order would fail; the expected order is index 1, then 0, then 2.
			publishers[0]  = setup.addPublisher("B" + RandomHelper.getChars(5));
			publishers[1]  = setup.addPublisher("A" + RandomHelper.getChars(5));
			publishers[2]  = setup.addPublisher("C" + RandomHelper.getChars(5));

			c = Publisher.findByAll();
			assertNotNull(c);
			assertEquals(3, c.size());

			Iterator itr = c.iterator();
			//sortkey: A, B, C
			assertEquals("sorting", publishers[1], ((Publisher)itr.next()).getPublisherID());
			assertEquals("sorting", publishers[0], ((Publisher)itr.next()).getPublisherID());
			assertEquals("sorting", publishers[2], ((Publisher)itr.next()).getPublisherID());
		}
		finally {
			setup.removePublishers(publishers);
		}
	}

	public void testFindByNameAndMaxLength() throws Exception
	{
		final String TOO_LONG = RandomHelper.getChars(200);
		// The 200-character name is expected to be stored as its first 150 characters; JUST_RIGHT
		// holds that prefix for comparison.
		final String JUST_RIGHT = StringHelper.leftMost(TOO_LONG, 150);
		final String PUB2 = RandomHelper.getChars(20);
		
		try {
			Publisher pub = Publisher.create(TOO_LONG);
			assertEquals("should truncate on create", JUST_RIGHT, pub.getName());
			
			// Looking up with the full 200 characters must still match the stored 150-character
			// name, as must looking up with the truncated form on the next call.
			pub = Publisher.findByNameInDistrict(TOO_LONG);
			assertEquals("should find on long name", JUST_RIGHT, pub.getName());
			
			pub = Publisher.findByNameInDistrict(JUST_RIGHT);
			assertEquals("should find on truncated name", JUST_RIGHT, pub.getName());
			
			// A second publisher is added so the finder has to choose between two rows rather than
			// returning the only one.
			Publisher pub2 = Publisher.create(PUB2);
			
			pub = Publisher.findByNameInDistrict(TOO_LONG);
			assertEquals(StringHelper.leftMost(TOO_LONG, 150), pub.getName());
			
			pub = Publisher.findByNameInDistrict(PUB2);
			assertEquals("Incorrect publisher found.",pub2.getPublisherValue(), pub.getPublisherValue());
		}
		finally {
			setup.removeAllPublishers();
		}
	}

	public void testFindByNameUsesSortKey() throws Exception 
	{
		Publisher pub = null;
		try {
			
			// The stored name has uppercase letters, a comma and an ampersand; the lookups below
			// change the case and drop punctuation.
			pub = Publisher.create("RED, white & blue publishing");
			
			// There are no assertions here: the test passes only if neither lookup throws
			// FinderException, meaning the finder compares normalized sort keys, not the raw
			// names.
			pub = Publisher.findByNameInDistrict("red white blue publishing");
			pub = Publisher.findByNameInDistrict("red, white blue publishing");
		}
		finally {
			EJBHelper.removeNoThrow(pub);
			setup.removeAllPublishers();
		}
	}

	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testPublisherUpdateTrigger() throws Exception 
	{
		BibMasterVO bm = null;
		Publisher publisher = null;
		final String PUBLISHER_NAME = RandomHelper.getChars(10);
		// The sort key the BibMaster row is expected to hold after the rename is built with the
		// same helper and arguments used elsewhere in these tests.
		final String PUBLISHER_SORT_KEY = StringHelper.makeSortKey(PUBLISHER_NAME,9999);
		
		try {
			// Starting with a different name means the assertions below can only pass if the later
			// rename reached the BibMaster row.
			publisher = Publisher.create(PUBLISHER_NAME + "a");
			bm = BibMaster.createBibMaster(false, 1).getBibMasterValue();
			bm.setTextbookPublisherID(publisher.getPublisherID());
			bm = EJBHelper.update(bm);
			
			publisher.setName(PUBLISHER_NAME);
			publisher = EJBHelper.update(publisher);
			
			// The value object is read again by ID, so its Publisher and PublisherSortKey fields
			// come from the stored row after the rename.
			bm = BibMaster.getVO(bm.getBibID());
			assertEquals("Publisher", PUBLISHER_NAME, bm.getPublisher());
			assertEquals("PublisherSortKey", PUBLISHER_SORT_KEY, bm.getPublisherSortKey());
		}
		finally {
			if (bm != null) {
				// bm is a value object, so the entity is looked up by ID before it is removed.
				EJBHelper.removeNoThrow(BibMaster.findByPrimaryKey(bm.getBibID()));
			}
			EJBHelper.removeNoThrow(publisher);
		}			
	}

	public void testPublisherDeleteTrigger() throws Exception 
	{
		BibMaster bm = null;
		Publisher publisher = null;
		final String PUBLISHER_NAME = RandomHelper.getChars(10);
		
		try {
			publisher = Publisher.create(PUBLISHER_NAME);
			bm = BibMaster.createBibMaster(false, 1);
			bm.setTextbookPublisherID(publisher.getPublisherID());
			bm = EJBHelper.update(bm);
			
			//refreshing the bibmaster reloads its publisher values from the database
			publisher.remove(); publisher = null;
			// After the publisher is deleted, the refreshed BibMaster must have all three
			// publisher fields cleared, not left pointing at the removed row.
			bm = EJBHelper.refresh(bm);
			assertNull("Publisher", bm.getPublisher());
			assertNull("PublisherSortKey", bm.getPublisherSortKey());
			assertNull("PublisherID", bm.getTextbookPublisherID());
		}
		finally {
			EJBHelper.removeNoThrow(bm);
			EJBHelper.removeNoThrow(publisher);
		}			
	}
	
	public void testPublisherSortKey() throws Exception
	{
		Publisher publisher = null;
		final String PUBLISHER_NAME = RandomHelper.getChars(10);
		final String NAME_SORT_KEY = StringHelper.makeSortKey(PUBLISHER_NAME,9999);
		
		try
		{
			publisher = Publisher.create(PUBLISHER_NAME);
			assertEquals("Sortkey built correctly", NAME_SORT_KEY, publisher.getNameSortKey());
			
			// setName is not followed by an update, so this checks that the setter itself
			// recomputes the sort key in memory.
			publisher.setName(PUBLISHER_NAME + "A");
			//this should update the sort key
			assertTrue("Sortkey updated", !NAME_SORT_KEY.equals(publisher.getNameSortKey()));
		}
		finally
		{
			EJBHelper.removeNoThrow(publisher);
		}
	}
	
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public void testPublisherSortKeyIsUnique() throws Exception
	{
		Publisher publisher = null;
		Publisher publisher2 = null;
		final String PUBLISHER_NAME = "Abcde";
		final String PUBLISHER_NAME_2 = "AbcdE'";
		
		try
		{
			publisher = Publisher.create(PUBLISHER_NAME);
			// "Abcde" yielding "ABCDE" shows the sort key upper-cases the name.
			assertEquals("Sortkey 1 built correctly", "ABCDE", publisher.getNameSortKey());
			
			try {
				// "AbcdE'" differs only in case and a trailing apostrophe, so it is expected to
				// produce the same key "ABCDE", and create must throw CreateException.
				publisher2 = Publisher.create(PUBLISHER_NAME_2);
				fail("SHould reject dupe sort key");
			}
			catch (CreateException ex) {	
			}
			
			//create 2nd publisher
			publisher2 = Publisher.create("Fred");
			//try to use db to put a matching sort key in place
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE Publisher SET Name = 'Abcde'   WHERE PublisherID = " + 
					publisher2.getPublisherID());
			
			
		}
		finally
		{
			EJBHelper.removeNoThrow(publisher2);
			EJBHelper.removeNoThrow(publisher);
		}
	}
	
	/**
	 * A name with no alpha numeric characters yields no sort key, so the create should be rejected.
	 * @throws Exception
	 */
	public void testPublisherSortKeyCannotBeNull() throws Exception
	{
		Publisher publisher = null;
		final String PUBLISHER_NAME = ".";
		
		try
		{
			//try to set a name with no alpha characters
			publisher = Publisher.create(PUBLISHER_NAME);
			// Reaching this line means create accepted "."; a name with no letters or digits has
			// no sort key.
			fail("Should reject null sort key");
		}
		catch (CreateException ex) {
		}
		finally
		{
			EJBHelper.removeNoThrow(publisher);
		}
	}
	
	/**
	 * There is a db constraint that ensures that the sort key cannot be null.
	 * This test is to ensure that we try to set an invalid sort key that the db will reject.
	 * @throws Exception
	 */
	public void testPublisherSortKeyCannotBeNullSQL() throws Exception
	{
		Connection conn = setup.getConnection();
		try
		{
			//try to set a name with no alpha charecters
			DbUtil.executeUpdate(conn,"INSERT INTO Publisher (publisherID,Name) VALUES(888888, '.') ");
			// This insert bypasses the entity code, so the SQLException the test expects must come
			// from the database's own constraint on the sort key.
			fail("Should reject null sort key");
		}
		catch (SQLException ex) {
		}
		finally
		{
			setup.removeAllPublishers();
		}
	}

	/**
	 * Test creating a Publisher with a state publisher ID
	 * @throws Exception
	 */
	public void testCreateWithStateID() throws Exception
	{
		Connection conn = setup.getConnection();

		Publisher publisher = null;
		try {
			String name = RandomHelper.getChars(10);
			Long statePublisherID = new Long(1);
			// The two-argument create also stores the state publisher ID, and the SQL count checks
			// both the name and StatePublisherID = 1.
			publisher = Publisher.create(name, statePublisherID);
			assertEquals("Name", name, publisher.getName());

			//check the database
			long count = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Publisher WHERE " +
					"Name = N'" + QueryBuffer.makeSafeSQLString(name) + "' " +
					"AND StatePublisherID = 1");
			assertEquals("in the database", 1, count);
		}
		finally {
			setup.removeAllPublishers();
		}
	}

	public void testFindByNameOnlyReturnsDistrictPublishers() throws Exception
	{
		try {
			// Paired with removeAdds in the finally block, which removes the rows added through
			// setup.add during this test.
			setup.trackAdds();
			//create state publisher
			TestPublisher publisher = TestPublisher.getInstance();
			// Giving the publisher a state ID marks it as a state publisher, which
			// findByNameInDistrict must not return.
			publisher.setStatePublisherID(new Long(1));
			setup.add(publisher);

			//verify FinderException
			try {
				Publisher.findByNameInDistrict(publisher.getName());
				fail("should have not have found state publisher");
			}
			catch (FinderException fex) {
			}

			//create district publisher
			TestPublisher districtPublisher = TestPublisher.getInstance();
			// The district publisher reuses the exact same name, so the finder has to tell the two
			// rows apart by whether a state ID is set.
			districtPublisher.setName(publisher.getName());
			setup.add(districtPublisher);

			Publisher pub = Publisher.findByNameInDistrict(publisher.getName());
			// The match is checked by primary key, since both publishers share the same name.
			assertEquals("wrong publisher", districtPublisher.getPublisherID(), pub.getPrimaryKey());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testFindByStatePublisherID() throws Exception
	{
		Publisher publisherReturned = null;
		try
		{
			String name = RandomHelper.getChars(10);
			Long statePublisherID = new Long(1);
			Publisher.create(name, statePublisherID);

			publisherReturned = Publisher.findByStatePublisherID(statePublisherID);
			assertEquals("Wrong publisher name returned.", name, publisherReturned.getName());
			assertEquals("Wrong publisher id returned.", statePublisherID, publisherReturned.getStatePublisherID());

			try {
				// A state ID with no matching publisher must raise FinderException rather than
				// return null.
				publisherReturned = Publisher.findByStatePublisherID(new Long(2));
				fail("Should not have found publisher.");
			}
			catch (FinderException finderException) {
			}

		}
		finally {
			setup.removeAllPublishers();
		}

	}



	/** Script Entry Point.
	 * @param args Script Argument List
	 * @throws java.lang.Exception Script Exception
	 */
	public static void main(String args[]) throws Exception
	{
		// Logging is configured before the runner starts so the tests can log while they run.
		DestinyConfigurator.configure();

		final String[] testCaseName = { PublisherTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * JUnit will call this method
	 * @return The suite of tests
	 */
	public static Test suite()
	{
		// Determine the test type
		String testType = System.getProperty("test_type");

		// Get complete test suite
		TestSuite newSuite = new TestSuite();

		// Both branches end up calling getSpecificTestMethods: a freshly created TestSuite has no
		// test cases, so the inner check is always true.
		if (testType == null) {
			if (newSuite == null || newSuite.countTestCases() < 1) {
				newSuite = getSpecificTestMethods(PublisherTest.class);
			}
		}
		else {
			newSuite = getSpecificTestMethods(PublisherTest.class);
		}

		// Wrapping the suite stores the fixture in the static field the tests read, and returning
		// the wrapper makes JUnit run the suite through it.
		setup = new EntityTestSetup(newSuite);

		return setup;
	}
}
