/*
 * Integration tests for PatronNote persistence. setUp creates a fresh Patron with a random
 * 12-character name for each test, and tearDown deletes it. Each test creates notes against that
 * patron, checks them through the finders or getters, and removes them in a finally block. The
 * shared EntityTestSetup comes from suite() and supplies the site ID and a default patron, so the
 * tests only work when run through suite().
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PatronNoteTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	private Patron patron = null;
	/**
	 * Assigned only in suite(); until then it is null, and setUp would fail on setup.getSiteID().
	 */
	private static EntityTestSetup setup = null;

	public PatronNoteTest(String name) throws Exception
	{
		super(name);
	}
	public void setUp() throws Exception
	{
		super.setUp();
		// The random name gives each test its own patron row, so note lookups by patron ID see
		// only that test's notes.
		patron = PatronSpecs.createInstance(setup.getSiteID(), RandomHelper.getChars(12));
	}
	public void tearDown() throws Exception
	{
		// The patron is removed before the superclass teardown runs.
		EJBHelper.deleteNoThrow(patron);
		super.tearDown();
	}

	public void testCreate() throws Exception
	{
		final String TEXT = "This rocks!";
		PatronNote noteCreated = null;
		try
		{
			noteCreated = PatronNote.create(
				patron.getPatronID(), 
				true, 
				"This rocks!", 
				setup.getSiteID());
			PatronNote noteFound = PatronNote.findByPrimaryKey(noteCreated.getPatronNoteID());
            assertTrue("Note urgent flag not correct", noteFound.isUrgent());
			assertEquals("Note text not correct", "This rocks!", noteFound.getNoteText());
			assertEquals("Note siteID not correct", setup.getSiteID(), noteFound.getSiteID());
		}
		finally 
		{
			EJBHelper.removeNoThrow(noteCreated);
		}
	}

	public void testPatronFKConstraint() throws Exception
	{
		final String TEXT = "This rocks!";
		PatronNote noteCreated = null;
		try
		{
			noteCreated = PatronNote.create(
				patron.getPatronID(), 
				true, 
				"This rocks!", 
				setup.getSiteID());
			Long noteID = noteCreated.getPatronNoteID();
			// The note still exists at this point. The inner find below expects it to be gone once
			// its patron is deleted.
			EJBHelper.deleteNoThrow(patron);
			
			try
			{
				PatronNote.findByPrimaryKey(noteID);
				fail("Expected a finder exception - Found patronNote after patron was deleted");
			} catch (FinderException ex) {}
		}
		finally 
		{
			// Still attempted after the patron delete, in case the note survived it or an earlier
			// step failed.
			EJBHelper.removeNoThrow(noteCreated);
		}
	}

	public void testUpdated() throws Exception
	{
		final String TEXT = "This rocks!";
		PatronNote noteCreated = null;
		try
		{
			noteCreated = PatronNote.create(
				patron.getPatronID(), 
				true, 
				"This rocks!", 
				setup.getSiteID());
			Timestamp created = noteCreated.getUpdated();
			assertNotNull("Expected timestamp after create", created);
			// The one-second pause means a write here would get a visibly different timestamp.
			// With no change made, the reloaded value must equal the creation time.
			Thread.sleep(1000);
			PatronNote noteFound = PatronNote.findByPrimaryKey(noteCreated.getPatronNoteID());
			assertEquals("Entity has not been updated so timestamp should match", created, noteFound.getUpdated());
			// The second pause separates the update below from the first read, so the new updated
			// timestamp cannot equal the creation timestamp.
			Thread.sleep(1000);
			noteFound.setNoteText("");
			noteFound = EJBHelper.update(noteFound);
			assertTrue("Entity has been updated timestamp should have changed",  !created.equals(noteFound.getUpdated()));
		}
		finally 
		{
			EJBHelper.removeNoThrow(noteCreated);
		}
	}

	public void testFindByPatronID() throws Exception
	{
		final String TEXT = "This rocks!";
		PatronNote noteCreated1 = null;
		PatronNote noteCreated2 = null;
		PatronNote noteNotFound = null;
		Patron patronNotFound = null;
		
		try
		{
			// A second patron with its own note acts as a decoy. findByPatronID must return only
			// the two notes of the setUp patron and not this one.
			patronNotFound = Patron.create(setup.getSiteID(), "P 1234");
			noteNotFound = PatronNote.create(
								patronNotFound.getPatronID(), 
								true, 
								"This rocks!3", 
								setup.getSiteID());	
			noteCreated1 = PatronNote.create(
				patron.getPatronID(), 
				true, 
				"This rocks!1", 
				setup.getSiteID());
			noteCreated2 = PatronNote.create(
				patron.getPatronID(), 
				true, 
				"This rocks!2", 
				setup.getSiteID());
			
			
			Collection patronColl = PatronNote.findByPatronID(patron.getPatronID());
			ArrayList list = new ArrayList(patronColl);
			
			assertEquals("Number of notes returned", 2, list.size());
			// Removing both created notes must empty the list. This checks that the returned notes
			// are the same ones by equals, not just the right count.
			list.remove(noteCreated1);
			list.remove(noteCreated2);
			assertEquals("Incorrect notes found (removing from list did not result in empty list)", 0, list.size());

		}
		finally 
		{
			EJBHelper.removeNoThrow(noteCreated1);
			EJBHelper.removeNoThrow(noteCreated2);
			EJBHelper.removeNoThrow(noteNotFound);
			// Uses delete rather than the no-throw variant, so a failure to remove the decoy
			// patron fails the test.
			EJBHelper.delete(patronNotFound);
		}
	}
	
	public void testFindByPrimaryKey() throws Exception
	{
		final String TEXT = "This rocks!";
		PatronNote noteCreated1 = null;
		PatronNote noteCreated2 = null;
		try
		{
			noteCreated1 = PatronNote.create(
				patron.getPatronID(), 
				true, 
				"This rocks!1", 
				setup.getSiteID());
			noteCreated2 = PatronNote.create(patron.getPatronID(), 
							 true, 
							 "This rocks!2", 
							 setup.getSiteID());

			PatronNote noteFound = PatronNote.findByPrimaryKey(noteCreated1.getPatronNoteID());
			// The notes are compared through their value objects, because the found entity may be
			// a different instance from the created one.
			assertEquals("Incorrect patron note found.", noteCreated1.getVO(), noteFound.getVO());

			noteFound = PatronNote.findByPrimaryKey(noteCreated2.getPatronNoteID());
			assertEquals("Incorrect patron note found.", noteCreated2.getVO(), noteFound.getVO());
		
		}
		finally 
		{
			EJBHelper.removeNoThrow(noteCreated1);
			EJBHelper.removeNoThrow(noteCreated2);
		}
	}
	
	public void testTruncate() throws Exception {
		// Five characters over the 1000 the assertion expects, so create must cut the text down to
		// exactly 1000.
		String LARGE_NOTE_TEXT = RandomHelper.getChars(1005);
		Long patronID = setup.getDefaultPatron();
		PatronNote note = null;
		try {
			note = PatronNote.create(patronID, true, LARGE_NOTE_TEXT, setup.getSiteID());
			assertEquals("Note text should be truncated", 1000, note.getNoteText().length());
		} finally {
			if (note != null) {
				note.remove();
			}
		}
	}

	public static void main(String[] args)
		throws Exception
	{
		String[] testCaseName = { PatronNoteTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() throws Exception
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		// A freshly built TestSuite holds no tests, so the else branch runs and
		// getSpecificTestMethods supplies the suite.
		if (testType == null && newSuite != null && newSuite.countTestCases() > 0)
		{
			// Do nothing
		}
		else
		{
			newSuite = getSpecificTestMethods(PatronNoteTest.class);	
		}

		// The suite is wrapped and also stored in the static field that setUp and the tests read.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
