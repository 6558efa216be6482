/*
 * Exercises persistence and lookup of ReturnNote entities in consortium mode. A state repository
 * and a district member are added through the shared EntityTestSetup, and the active member is
 * switched between them. One test creates a note with a state site ID fetched under the
 * repository, reads it back by primary key, then updates it and reads it again. The other builds a
 * patron, textbook copies and two returns carrying notes, runs state synchronization, then queries
 * one return's notes as the repository.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestReturn;
import com.lanvalix.fsc.destiny.entity.data.TestReturnNote;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopies;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ReturnNoteTest
    extends DestinyTestCase
{

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "CONSORTIUM";
 
  /**
   * Assigned only in suite(); every test method uses it to add and remove test data.
   */
  private static EntityTestSetup setup;

  public ReturnNoteTest(String name) {
    super(name);
  }

  @Override
  public void setUp() throws Exception {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception {
    super.tearDown();
  }

  public void testFindByPrimaryKey() throws Exception {

    TestStateRepository rep = TestStateRepository.getInstance();
    TestConsortiumMember member = TestConsortiumMember.
        createAsDistrictWithDefaultSite();
    // Captured once before the note is created, so the created time can be checked after both the
    // create and the update.
    Timestamp now = TimestampHelper.getNow();
    try {
      setup.trackAdds();
      setup.add(rep);
      setup.add(member);

      // The state site ID is looked up while the repository is the active member; only then does
      // the context switch to the district member that creates the note.
      EntityTestSetup.useConsortiumMember(rep);
      Long stateSiteID = StateParticipatingSite.findByMemberIDAndSiteID(member.getMemberID(), member.getSiteID()).getStateSiteID();
      EntityTestSetup.useConsortiumMember(member);

      ReturnNote note = new ReturnNote();
      note.setCreated(now);
      note.setNoteText("Hello");
      note.setSiteID(stateSiteID);
      // No Returns record is created in this test; the note only carries this return ID.
      note.setReturnID(468L);
      note.setUserName("noteuser");
      note = EJBHelper.create(note);

      ReturnNote newNote = (ReturnNote) EJBHelper.findByPK(ReturnNote.class,
          note.getPK());
      assertEquals(note.getPK(), newNote.getPK());
      assertEquals(note.getNoteText(), newNote.getNoteText());
      assertEquals(note.getUserName(), newNote.getUserName());
      // The comparison works at day granularity, so two timestamps on the same day but differing
      // in seconds or precision compare equal.
      assertEquals(TimestampHelper.truncToDay(now),
          TimestampHelper.truncToDay(newNote.getCreated()));
      assertEquals(note.getSiteID(), newNote.getSiteID());
      assertEquals(note.getReturnID(), newNote.getReturnID());

      // Only the user name changes, so this checks that the update persists it while the created
      // time still falls on the same day.
      note.setUserName("lkasdj");
      note = EJBHelper.update(note);
      newNote = (ReturnNote) EJBHelper.findByPK(ReturnNote.class, note.getPK());
      assertEquals(note.getUserName(), newNote.getUserName());
      assertEquals(TimestampHelper.truncToDay(now),
          TimestampHelper.truncToDay(newNote.getCreated()));

    } finally {
      // Return notes are removed first, before the tracked adds.
      setup.removeAllReturnNotes();
      setup.removeAdds();
    }
  }

  public void testFindByReturnID() throws Exception
  {
    TestReturnNote note1 = TestReturnNote.getInstance();
    TestReturnNote note2 = TestReturnNote.getInstance();
    TestReturnNote note3 = TestReturnNote.getInstance();
    TestStateRepository rep = TestStateRepository.getInstance();
    TestConsortiumMember member = 
        TestConsortiumMember.createAsDistrictWithDefaultSite();
    
    try
    {
      setup.trackAdds();
      setup.add(rep);
      setup.add(member);
      // The member becomes the active context before the patron and textbook copies are added at
      // its site.
      member.useMe();
      TestPatron p = TestPatron.getInstance();
      setup.add(p, member.getSiteID());

      TestStateTextbookAndCopies tb = 
          TestStateTextbookAndCopies.create(2);
      setup.add(tb, member.getSiteID());

      // Synchronization runs after the copies exist and before the returns are built from them.
      EntityTestSetup.runStateSynchronizationNow();

      TestReturn r = TestReturn.getInstance(p);
      r.addBibs(tb);
      // note1 and note3 go on the first return and note2 on the second, so the lookup must yield
      // exactly two notes and exclude note2.
      r.addNotes(new TestReturnNote[] { note1, note3 });
      setup.add(r);

      TestReturn r2 = TestReturn.getInstance(p);
      r2.addBibs(tb);
      r2.addNote(note2);
      setup.add(r2);

      // The query uses the state return ID, so the context is switched back to the repository
      // before it runs.
      rep.useMe();

      Collection<ReturnNote> notes = ReturnNote.findByReturnID(r.getStateReturnID());
      assertEquals(2, notes.size());
      Iterator<ReturnNote> iter = notes.iterator();

      // The expected order is note3 then note1, the reverse of the order in which they were
      // attached.
      ReturnNote newNote = iter.next();

      assertEquals(r.getStateReturnID(), newNote.getReturnID());
      assertEquals(note3.getNoteID(), newNote.getNoteID());
      newNote = iter.next();
      assertEquals(r.getStateReturnID(), newNote.getReturnID());
      assertEquals(note1.getNoteID(), newNote.getNoteID());

    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  public static void main(
      String[] args) throws Exception
  {
    DestinyConfigurator.configure();
    String[] testCaseName = { ReturnNoteTest.class.getName() };
    DestinyTestRunner.main(testCaseName);

  }

  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    
    // With test_type unset, this one test is the whole suite, so testFindByReturnID does not run.
    newSuite.addTest(new ReturnNoteTest("testFindByPrimaryKey"));
    
    // newSuite is never null and already holds one test, so only a set test_type replaces it with
    // getSpecificTestMethods.
    if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
      newSuite = getSpecificTestMethods(ReturnNoteTest.class);
    
    setup = new EntityTestSetup(newSuite);
    return setup;
  }
}
