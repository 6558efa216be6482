package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookSubject;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.database.DbInit;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Every test reads its site and connection from the static setup, which only suite() assigns, so
 * these tests must be run through suite().
 */
public final class TextbookSubjectTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * test class declarations
	 */
	private static EntityTestSetup setup = null;

	private Connection conn = null;

	private Long siteID;

	/**
	 * Constructor.
	 */
	public TextbookSubjectTest(String name) {
		super(name);
	}

	// override from junit.framework.TestCase
	public void setUp() throws Exception {
		super.setUp();
		
		// setup is null until suite() has run, so running a method outside that suite fails here
		// with a NullPointerException.
		siteID = setup.getSiteID();
		conn = setup.getConnection();
	}

	// override from junit.framework.TestCase
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * test finding a textbook subject by primary key and the remove() method
	 * 
	 */
	public void testFindByPrimaryKeyAndRemove() throws Exception {
		TestTextbookSubject subject = TestTextbookSubject.getInstance();
		TestTextbookSubject subject2 = TestTextbookSubject.getInstance();
        
		try {
			// add the entity to the db
			setup.add(subject, siteID);
			// Two subjects are added so each lookup by primary key has to pick its own row rather
			// than the only row present.
			setup.add(subject2, siteID);
			// find it
			TextbookSubject testSubject = TextbookSubject.findByPrimaryKey(subject
					.getTextbookSubjectID());
			assertEquals("shoud have found textbook subject", subject.getName(),
					testSubject.getName());
            
			TextbookSubject testSubject2 = TextbookSubject.findByPrimaryKey(subject2
					.getTextbookSubjectID());
			assertEquals("shoud have found textbook subject", subject2.getName(),
					testSubject2.getName());
            
			// remove it
			subject.remove();
			subject2.remove();
            
			// make sure it is not in the database (use backdoor so we don't use
			// the cache)
			assertEquals(	"textbook subject should be removed",
							0,
							DbUtilCommon.getQueryCount(	conn,
								"SELECT COUNT(*) FROM TextbookSubject WHERE TextbookSubjectID = "
										+ subject.getTextbookSubjectID()));
            
		} finally {
			// remove the entity if something went wrong
			EntityTestSetup.remove(subject);
			// The finally cleanup also covers a failed assertion that skipped the remove() calls
			// above.
			EntityTestSetup.remove(subject2);
		}
	}

	/**
	 * Make sure deleting a entity invalidates the cache which might contain
	 * that entity
	 */
	public void testDeleteInvalidatesCache() throws Exception {
		TestTextbook textbook = new TestTextbook();
		// The subject is created through the entity, so it is cached before the textbook refers to
		// it.
		TestTextbookSubject subject = TestTextbookSubject.getInstance();

		
		try {
			// create a textbook subject (cache it)
			TextbookSubject testSubject = TextbookSubject.create(subject);
			
			// assign the subject to the textbook
			textbook.textbookSubjectID = testSubject.getPrimaryKey();

			// add the textbook to the db
			setup.add(textbook, siteID);

			// get the subject cached in the textbook
			BibMaster textEntity = BibMaster.findByPrimaryKey(textbook.ID);
			// Reading the subject ID through BibMaster loads the textbook with the subject
			// reference into the cache.
			assertEquals(	"getTextbookSubjectID",
							testSubject.getPrimaryKey(),
							textEntity.getBibTextbook().getTextbookSubjectID());

			// remove the subject
			testSubject.remove();
            
			// get the textbook again (from cache if cache was not cleared when
			// subject was removed)
			textEntity = BibMaster.findByPrimaryKey(textbook.ID);
			// A stale cached textbook would still return the removed subject's ID here.
			assertNull(	"getTextbookSubjectID should be null",
						textEntity.getBibTextbook().getTextbookSubjectID());
		} finally {
			// remove the entities if something went wrong
			EntityTestSetup.remove(subject);
			EntityTestSetup.remove(textbook);
		}
	}
    
	/**
	 * Create, update, change on the backdoor and remove a textbook subject.
	 */
    
	public void testDeleteWhenAssignedToTextbook() throws Exception {
        final String NAME = RandomHelper.getChars(10);
		final String NAME2 = RandomHelper.getChars(10);
		final String NAME3 = RandomHelper.getChars(10);
        
		TestTextbookSubject subject = TestTextbookSubject.getInstance();
        
		subject.setName(NAME);
        
		try {
			// create the subject
			TextbookSubject testSubject = TextbookSubject.create(subject);
            
			// create() must store both the name and its sort key, computed by makeSortKey with a
			// limit of 255.
			assertEquals(	"textbook subject not added correctly",
							1,
							DbUtilCommon.getQueryCount(	conn,
								"SELECT COUNT(*) FROM TextbookSubject WHERE TextbookSubjectID = "
										+ testSubject.getTextbookSubjectID()
										+ " and name = N'" + NAME + "'"
										+ " and namesortkey = '"
										+ StringHelper.makeSortKey(NAME, 255)
										+ "'"));
            
			// update the subject
			testSubject.setName(NAME2);
			testSubject = EJBHelper.update(testSubject);
            
			assertEquals(	"textbook subject not changed correctly",
							1,
							DbUtilCommon.getQueryCount(	conn,
								"SELECT COUNT(*) FROM TextbookSubject WHERE TextbookSubjectID = "
										+ testSubject.getTextbookSubjectID()
										+ " and name = N'" + NAME2 + "'"
										+ " and namesortkey = '"
										+ StringHelper.makeSortKey(NAME2, 255)
										+ "'"));
            
			// change the name to NAME3 on the backdoor
			DbUtilCommon.executeUpdate(	conn,
				"update TextbookSubject set name = N'" + NAME3
						+ "' where TextbookSubjectid = "
						+ testSubject.getTextbookSubjectID());
            
			// make sure the subject cache is invalidated
			EJBHelper.invalidateEntityCache(TextbookSubject.class, testSubject.getTextbookSubjectID());
            
			// The refresh follows the invalidation so the name is read from the row rather than
			// from the cached NAME2.
			testSubject = EJBHelper.refresh(testSubject);
            
			assertEquals(	"textbook subject not updated on backdoor correctly",
							NAME3,
							testSubject.getName());
            
			// The ID is captured before remove() so the count query afterwards does not go through
			// the removed entity.
			Long testID = testSubject.getTextbookSubjectID();
            
			// remove the subject
			testSubject.remove();
            
			assertEquals(	"textbook subject not removed in database",
							0,
							DbUtilCommon.getQueryCount(	conn,
                                "SELECT COUNT(*) FROM TextbookSubject WHERE TextbookSubjectID = " + testID.longValue()));
            
		} finally {
			// The finally cleanup also runs when an assertion fails before testSubject.remove().
			EntityTestSetup.remove(subject);
		}
        
	}

	public void testLifeCycle() throws Exception {
		final String NAME = RandomHelper.getChars(10);
		final String NAME2 = RandomHelper.getChars(10);
		final String NAME3 = RandomHelper.getChars(10);

		TestTextbookSubject subject = TestTextbookSubject.getInstance();

		subject.setName(NAME);

		try {
			// create the subject
			TextbookSubject testSubject = TextbookSubject.create(subject);
			assertEquals(	"textbook subject not added correctly",
							1,
							DbUtilCommon.getQueryCount(	conn,
								"SELECT COUNT(*) FROM TextbookSubject WHERE TextbookSubjectID = "
										+ testSubject.getTextbookSubjectID()
										+ " and name = N'" + NAME + "'"
										+ " and namesortkey = '"
										+ StringHelper.makeSortKey(NAME, 255)
										+ "'"));

			// update the subject
			testSubject.setName(NAME2);
			testSubject = EJBHelper.update(testSubject);

			assertEquals(	"textbook subject not changed correctly",
							1,
							DbUtilCommon.getQueryCount(	conn,
								"SELECT COUNT(*) FROM TextbookSubject WHERE TextbookSubjectID = "
										+ testSubject.getTextbookSubjectID()
										+ " and name = N'" + NAME2 + "'"
										+ " and namesortkey = '"
										+ StringHelper.makeSortKey(NAME2, 255)
										+ "'"));

			// change the name on the backdoor
			DbUtilCommon.executeUpdate(	conn,
				"update TextbookSubject set name = N'" + NAME3 + "'"
						+ " where TextbookSubjectid = "
						+ testSubject.getTextbookSubjectID());

			// make sure the subject cache is invalidated
			EJBHelper.invalidateEntityCache(TextbookSubject.class, testSubject.getTextbookSubjectID());

			// Without the invalidation above, this refresh could return the cached NAME2 instead
			// of NAME3.
			testSubject = EJBHelper.refresh(testSubject);

			assertEquals(	"textbook subject not updated on backdoor correctly",
							NAME3,
							testSubject.getName());
            
			Long testID = testSubject.getTextbookSubjectID();

			testSubject.remove();

			assertEquals(	"textbook subject not removed in database",
							0,
							DbUtilCommon.getQueryCount(	conn,
								"SELECT COUNT(*) FROM TextbookSubject WHERE TextbookSubjectID = "
										+ testID.longValue()));

		} finally {
			EntityTestSetup.remove(subject);
		}
	}

	public void testFindAll() throws Exception {
		Collection c = null;
		int subjectCount = 0;
		Iterator itr = null;

        
		TestTextbookSubject[] subjs = TestTextbookSubject.createArray(3);

		String[] subjectNames = new String[] { "ZZYowsa Books", "ZZYellow Books",
				"ZZZero Books" };
        Long[] existingKeys;

		try {
			// get the initial count
			subjectCount = DbInit.DEFAULT_SUBJECT_DATA.length;
			c = TextbookSubject.findByAll();
			assertNotNull(c);
			assertEquals(subjectCount, c.size());
			existingKeys = new Long[subjectCount];
			itr = c.iterator();
			// Reading subjectCount elements is safe only because the size check above has passed.
			for (int i = 0; i < subjectCount; i++) {
				existingKeys[i] = ((TextbookSubject) itr.next())
						.getTextbookSubjectID();
			}

			// add the subjects
			for (int i = 0; i < subjs.length; i++) {
				// The "ZZ" prefix is expected to sort these after every default subject, since the
				// checks skip exactly DEFAULT_SUBJECT_DATA.length entries.
				subjs[i].setName(subjectNames[i]);
			}
			setup.add(subjs, siteID);

			// get the new count
			subjectCount += subjectNames.length;
			c = TextbookSubject.findByAll();
			itr = c.iterator();

			assertNotNull(c);
			assertEquals(subjectCount, c.size());
            
			// Wait till we get to the Zs
			for (int i = 0; i < DbInit.DEFAULT_SUBJECT_DATA.length; i++) {
				itr.next();
			}

			// make sure they are sorted correctly
			assertEquals(	"sorting",
							subjs[1].getPrimaryKey(),
							((TextbookSubject) itr.next()).getTextbookSubjectID()); // Yellow
			// Book
			assertEquals(	"sorting",
							subjs[0].getPrimaryKey(),
							((TextbookSubject) itr.next()).getTextbookSubjectID()); // Yowza
			// Book
			assertEquals(	"sorting",
							subjs[2].getPrimaryKey(),
							((TextbookSubject) itr.next()).getTextbookSubjectID()); // Zero
			// Book

		} finally {
			setup.remove(subjs);

      
		}
	}

	public void testfindByNameAndStateSubjectIDIsNull() throws Exception {

		final String NAME_PREFIX = RandomHelper.getChars(10);
		// Both names share a random prefix, so each lookup must match its full name and not the
		// other row's.
		final String NAME_SEARCH1 = NAME_PREFIX + "02";
		final String NAME_SEARCH2 = NAME_PREFIX + "00001";
		TestTextbookSubject[] subjs = 	TestTextbookSubject.createArray(2);
        
        try {
			// make sure we don't find it already
			try {
				// This lookup has to throw FinderException, and returning any row fails the test.
				TextbookSubject.findByNameAndStateSubjectIDIsNull("BOGUS");
				fail("name should not be found");
			} catch (FinderException fex) {
			}

			subjs[0].setName(NAME_SEARCH1);
			subjs[1].setName(NAME_SEARCH2);

			setup.add(subjs, siteID);

			TextbookSubject fsubj = null;

			// Make sure the right one is returned
			fsubj = TextbookSubject.findByNameAndStateSubjectIDIsNull(NAME_SEARCH1);
			assertEquals(	"should find one on our site",
							subjs[0].getPrimaryKey(),
							fsubj.getTextbookSubjectID());

			fsubj = TextbookSubject.findByNameAndStateSubjectIDIsNull(NAME_SEARCH2);
			assertEquals(	"should find one on our site",
							subjs[1].getPrimaryKey(),
							fsubj.getTextbookSubjectID());

		} finally {
			setup.remove(subjs);

		}
	}

	public void testTruncationAndfindByNameAndStateSubjectIDIsNull() throws Exception {

		// The name is 56 characters long. Its first 50 characters end with the space before "1",
		// so both lookups below must return the same row.
		final String LONGNAME = "abcdefghijklmnopqrstuvwxyz abcdefghijklmnopqrstuv 1 wxyz";
		TestTextbookSubject subj = TestTextbookSubject.getInstance();
	
		try {
			subj.setName(LONGNAME);

			setup.add(subj, siteID);

			TextbookSubject fsubj = null;

			// Make sure the right one is returned
			fsubj = TextbookSubject.findByNameAndStateSubjectIDIsNull(LONGNAME);
			assertEquals(	"should find using the long name",
							subj.getPrimaryKey(),
							fsubj.getTextbookSubjectID());

			// Make sure we can find it when use use a truncated name
			fsubj = TextbookSubject.findByNameAndStateSubjectIDIsNull(StringHelper.leftMost(	LONGNAME,
								50));
			assertEquals(	"should find using truncated name",
							subj.getPrimaryKey(),
							fsubj.getTextbookSubjectID());

		} finally {
			setup.remove(subj);

		}
	}

	

	public void testFindByStateSubjectID() throws Exception {
		TestTextbookSubject[] subjs = 	TestTextbookSubject.createArray(2);
        
		try {
			Long sci1 = new Long(RandomHelper.getInteger());
			Long sci2 = null;

			// The two IDs must differ, or findByStateSubjectID(sci1) could match either row.
			do {
				sci2 = new Long(RandomHelper.getInteger());
			} while (sci1.equals(sci2));

			subjs[0].setStateSubjectID(sci1);
			subjs[1].setStateSubjectID(sci2);

			setup.add(subjs, siteID);

			TextbookSubject subj = TextbookSubject.findByStateSubjectID(sci1);
			assertEquals(	"Wrong subject 1",
							subjs[0].getTextbookSubjectID(),
							subj.getPrimaryKey());

			subj = TextbookSubject.findByStateSubjectID(sci2);
			assertEquals(	"Wrong subject 2",
							subjs[1].getTextbookSubjectID(),
							subj.getPrimaryKey());


		} finally {
			setup.remove(subjs);

		}
	}

	public void testNameStateSubjectIDUniqueContraint() throws Exception {
		TestTextbookSubject subj = TestTextbookSubject.getInstance();
		TestTextbookSubject subj2 = TestTextbookSubject.getInstance();

		try {
			// the second subject gets the same name and state subject ID
			// to create a clash
			setup.trackAdds();

			subj.setStateSubjectID(new Long(RandomHelper.getInteger() + 200));
			setup.add(subj);

			subj2.setName(subj.getName());
			subj2.setStateSubjectID(subj.getStateSubjectID());
			try {
				// A duplicate name together with a duplicate state subject ID has to be rejected
				// with CreateException.
				setup.add(subj2);
				fail("Should not be able to add since it is a duplicate");
			} catch (CreateException ex) {
			}

		} finally {
			setup.removeAdds();

		}
	}

	public static void main(String[] args) throws Exception {
		String[] testCaseName = { TextbookSubjectTest.class.getName() };
		com.lanvalix.fsc.test.DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		// Standard suite creation code
		// Check for system property test_type to see if we requested
		// a subset of the default test methods in this class.
		
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TextbookSubjectTest.class);
		}

		// Set up our version of the test suite
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
