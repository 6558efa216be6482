package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests of the PatronArchive row that a checkout creates, and that the entity is read fresh from
 * the database each time.
 */
public class PatronArchiveTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	private static EntityTestSetup setup = null;

	public PatronArchiveTest(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * ensure that checkout archive extends patron archive properly
	 */
	public void testFindByPrimaryKey() throws Exception {
		// get this to create shelf records on the fly
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();
		try {
			// Everything added after trackAdds is removed by removeAdds in the finally block, even
			// when an assertion fails.
			setup.trackAdds();
			setup.add(bibCopy);
			setup.add(patron);

			// add a checkout, the create trigger creates PCA
			TestCircHelper.checkOutCopy(bibCopy, patron);

			// load a pa and make sure fields were populated
			PatronArchive pa = PatronArchive.findByPK(patron.getPatronID());
			assertNotNull("Return from findByPrimaryKey should not be null.", pa);
			assertEquals("PatronID should match.", pa.getPatronID(), patron.getPatronID());
			assertEquals("FirstName should match.", pa.getFirstName(), patron.getFirstName());
			assertEquals("LastName should match.", pa.getLastName(), patron.getLastName());
			assertEquals("MiddleName should match.", pa.getMiddleName(), patron.getMiddleName());
			assertEquals("LastFirstMiddleName should match.", pa.getLastFirstMiddleName(), patron.getLastFirstMiddleName());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testNameUpdate() throws Exception {
		// get this to create shelf records on the fly
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();
		try {

			setup.trackAdds();

			setup.add(bibCopy);

			// Names are set before the patron is added so the archive row starts with these known
			// values.
			patron.setFirstName("First");
			patron.setLastName("Last");
			patron.setMiddleName("Middle");
			setup.add(patron);

			// add a checkout, the create trigger creates PCA
			TestCircHelper.checkOutCopy(bibCopy, patron);

			// load a pa and make sure fields were populated
			PatronArchive pa = PatronArchive.findByPK(patron.getPatronID());

			// The combined name is last name, comma, first name, space, middle name.
			assertEquals("initial name", "Last, First Middle", pa.getLastFirstMiddleName());

			pa.setFirstName("A");
			// The returned entity replaces pa because the combined name is checked on it after
			// each single-field update.
			pa = EJBHelper.update(pa);
			assertEquals("first name changed", "Last, A Middle", pa.getLastFirstMiddleName());

			pa.setLastName("B");
			pa = EJBHelper.update(pa);
			assertEquals("last name changed", "B, A Middle", pa.getLastFirstMiddleName());

			pa.setMiddleName("C");
			pa = EJBHelper.update(pa);
			assertEquals("middle name changed", "B, A C", pa.getLastFirstMiddleName());
		}
		finally {
			setup.removeAdds();
			// Archive and audit rows from the checkout are cleared in addition to the tracked
			// adds.
			UtilTestSetup.removeAllAuditAndArchiveRecords();
		}

	}
	
	// Verifies that caching is switched off for PatronArchive
	public void testPatronArchiveEntityIsNotCached() throws Exception {
		// Declared outside the try so the finally block can remove it; it stays null if an earlier
		// step throws.
		Audit audit = null;
		TestBibAndCopy bibCopy = new TestBibAndCopy();		
		TestPatron patron = TestPatron.getInstance();
		final Timestamp YESTERDAY = TimestampHelper.getYesterday(true);
		try {
			setup.trackAdds();
			
			setup.add(patron);
			setup.add(bibCopy);			
			// add a checkout, the create trigger creates PCA
			TestCircHelper.checkOutCopy(bibCopy, patron);			
			
			// create audit record, to trigger PatronArchive caching
			Copy copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
			audit =  Audit.createAuditCheckOut(copy, 0L, false, YESTERDAY, null, 0);
			
			// retrieve our new PatronArchive, whose first name we'll update via direct sql
			PatronArchive pa = PatronArchive.findByPK(patron.getPatronID());			
			// read the first name so the entity state is loaded
			pa.getFirstName();
			String UPDATED_FIRST_NAME = RandomHelper.getFirstName(); 
			// update PatronArchive, record will be updated in DB, without flushing any caches
			DbUtil.executeUpdate(setup.getConnection(), "UPDATE PatronArchive SET FirstName = N'"
				+UPDATED_FIRST_NAME+"' WHERE PatronID="+patron.getPatronID());
			
			// retreive updated entity ,if value wasn't cached we should see the newly updated data
			pa = PatronArchive.findByPK(pa.getPatronID());
			assertEquals("PatronArchive first name should have been update", UPDATED_FIRST_NAME, pa.getFirstName());
		}
		finally {			
			setup.removeAdds();
			EJBHelper.removeNoThrow(audit);
		}		
	}

	public static void main(String args[]) throws Exception {
		String[] testCaseName = { PatronArchiveTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// The new suite is always empty here, so getSpecificTestMethods always builds it.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(PatronArchiveTest.class);
		}

		setup = new EntityTestSetup(newSuite);

		return setup;
	}

}
