/*
 * Tests CopyNote creation, lookup, update timestamps, text truncation and removal together with
 * its copy. setUp() adds a fresh bib and creates one copy on it before every test, and tearDown()
 * removes that copy and then the bib, so each test starts with a copy that has no notes. Notes are
 * created through CopyNote.create and removed in finally blocks with removeNoThrow. Some tests
 * force a write first, so that finders querying the database see the new rows. suite() creates the
 * static setup that supplies the site ID, so it must run before any test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for CopyNote
 * 
 */
public final class CopyNoteTest extends DestinyTestCase {
    static public final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Created fresh in setUp() for each test and removed in tearDown(); testCopyFKConstraint
     * removes it earlier than that.
     */
    private Copy copy = null;

    /**
     * The bib that holds copy; it is removed in tearDown() after the copy.
     */
    private Long bibID = null;

    private static EntityTestSetup setup = null;

    public CopyNoteTest(String name) throws Exception {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        // Adds a bib to the setup's site. Its ID anchors the copy created next, and also the extra
        // copy in the finder tests.
        bibID = EntityTestSetup.addBib(setup.getSiteID(), "sdfa", "asdf", 2);
        copy = CopySpecs.createInstance(setup.getSiteID(), bibID, RandomHelper
                .getBarcodeCopy());
    }

    @Override
    public void tearDown() throws Exception {
        // Removes the copy before the bib it belongs to.
        EJBHelper.removeNoThrow(copy);
        TestBibHelper.removeBib(bibID);
        super.tearDown();
    }

    /**
     * Tests for the CopyNote.create() method
     * 
     * @throws Exception
     */
    public void testCreate() throws Exception {
        final String TEXT = "This rocks!";
        CopyNote noteCreated = null;
        try {
            noteCreated = CopyNote.create(this.copy.getCopyID(), true,
                    "This rocks!");
            // Forces the new note to be written before the finder reads it back.
            EJBHelper.updateAndForceWriteTestOnly(noteCreated);
            CopyNote noteFound = CopyNote.findByPrimaryKey(noteCreated
                    .getCopyNoteID());
            assertTrue("Note urgent flag not correct", noteFound.isUrgent());
            assertEquals("Note text not correct", "This rocks!", noteFound
                    .getNoteText());
        } finally {
            EJBHelper.removeNoThrow(noteCreated);
        }
    }

    /**
     * Test that there is a FK from copyID to the Copy table. This will cause
     * copy notes to be deleted when the copy is deleted.
     * 
     * @throws Exception
     */
    public void testCopyFKConstraint() throws Exception {
        final String TEXT = "This rocks!";
        CopyNote noteCreated = null;
        try {
            noteCreated = CopyNote.create(this.copy.getCopyID(), true,
                    "This rocks!");
            Long noteID = noteCreated.getCopyNoteID();
            // Removes the copy while the note still exists. The finder below must then throw
            // FinderException, showing that the note went with the copy.
            this.copy.remove();
            try {
                CopyNote.findByPrimaryKey(noteID);
                fail("Expected a finder exception - Found copyNote after copy was deleted");
            } catch (FinderException ex) {
            }
        } finally {
            // Runs even after the copy removal above, when the note is already gone.
            EJBHelper.removeNoThrow(noteCreated);
        }
    }

    /**
     * Test that the updated field on a copy note is set when a copy note
     * is created and when it is updated.
     * 
     * @throws Exception
     */
    public void testUpdated() throws Exception {
        final String TEXT = "This rocks!";
        CopyNote noteCreated = null;
        try {
            noteCreated = CopyNote.create(this.copy.getCopyID(), true,
                    "This rocks!");
            // The timestamp is already set at create time, before any write is forced.
            Timestamp created = noteCreated.getUpdated();
            assertNotNull("Expected timestamp after create", created);
            // Sleeps one second, so that an update refreshing the timestamp would give a different
            // value even at one-second resolution.
            Thread.sleep(1000);
            CopyNote noteFound = CopyNote.findByPrimaryKey(noteCreated
                    .getCopyNoteID());
            assertEquals("Entity has not been updated so timestamp should match", created, noteFound.getUpdated());
            Thread.sleep(1000);
            // Setting the text to empty and forcing the write is what should move the timestamp.
            noteFound.setNoteText("");
            EJBHelper.updateAndForceWriteTestOnly(noteFound);
            noteFound = CopyNote.findByPrimaryKey(noteCreated.getCopyNoteID());
            // Only inequality is checked, not that the new time is later than the old one.
            assertTrue("Entity has been updated timestamp should have changed", !created.equals(noteFound.getUpdated()));
        } finally {
            EJBHelper.removeNoThrow(noteCreated);
        }
    }

    /**
     * Test that the note text is truncated to fit length of the note text
     * column.
     * 
     * @throws Exception
     */
    public void testTruncate() throws Exception {
        // The text is 1005 random characters, 5 more than the 1000 that the note text is expected
        // to be cut to.
        String LARGE_NOTE_TEXT = RandomHelper.getChars(1005);
        CopyNote note = null;
        Long siteID = setup.getSiteID();
        BibAndCopyID bibCopy = null;

        try {
            // Uses its own bib and copy rather than the ones from setUp(), and removes them in
            // finally; the note is not removed separately here.
            bibCopy = TestBibAndCopyHelper.addBibAndCopy(siteID, new BibMarc(),
                    RandomHelper.getBarcodeCopy(), "fic", (long) 0);
            note = CopyNote.create(bibCopy.copyID, true, LARGE_NOTE_TEXT);
            // The length is read from the returned note, without reloading it.
            assertEquals("Note text should be truncated", 1000, note
                    .getNoteText().length());
        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }
    }

    /**
     * Test findByPrimaryKey
     * 
     * @throws Exception
     */
    public void testFindByPrimaryKey() throws Exception {
        final String TEXT = "This rocks!";
        CopyNote noteCreated1 = null;
        CopyNote noteCreated2 = null;
        try {
            noteCreated1 = CopyNote.create(this.copy.getCopyID(), true,
                    "This rocks!1");
            noteCreated2 = CopyNote.create(this.copy.getCopyID(), true,
                    "This rocks!2");
            // Looks up the second note first and then the first one, so a finder that ignored its
            // key could not pass by returning the same row each time.
            CopyNote copyNote = CopyNote.findByPrimaryKey(noteCreated2
                    .getCopyNoteID());
            assertEquals("Wrong copy note returned", noteCreated2.getNoteText(),
                    copyNote.getNoteText());
            copyNote = CopyNote.findByPrimaryKey(noteCreated1.getCopyNoteID());
            assertEquals("Wrong copy note returned", noteCreated1.getNoteText(),
                    copyNote.getNoteText());
        } finally {
            EJBHelper.removeNoThrow(noteCreated1);
            EJBHelper.removeNoThrow(noteCreated2);
        }
    }

    /**
     * Test findByCopyID
     * 
     * @throws Exception
     */
    public void testFindByCopyID() throws Exception {
        final String TEXT = "This rocks!";
        CopyNote noteCreated1 = null;
        CopyNote noteCreated2 = null;
        Copy additionalCopy = null;
        CopyNote additionalCopyNote = null;
        try {
            // A second copy on the same bib gets a note of its own. The finder for the main copy
            // must leave that note out, giving 2 rather than 3.
            additionalCopy = CopySpecs.createInstance(setup.getSiteID(),
                    this.bibID, RandomHelper.getBarcodeCopy());
            additionalCopyNote = CopyNote.create(additionalCopy.getCopyID(),
                    true, "This rocks!3");
            noteCreated1 = CopyNote.create(this.copy.getCopyID(), true,
                    "This rocks!1");
            noteCreated2 = CopyNote.create(this.copy.getCopyID(), true,
                    "This rocks!2");
            Collection<CopyNote> copyColl = CopyNote.findByCopyID(this.copy
                    .getCopyID());
            assertEquals("Number of notes returned", 2, copyColl.size());
        } finally {
            EJBHelper.removeNoThrow(noteCreated1);
            EJBHelper.removeNoThrow(noteCreated2);
            EJBHelper.removeNoThrow(additionalCopy);
            EJBHelper.removeNoThrow(additionalCopyNote);
        }
    }

    /**
     * Test findByCopyIDUrgent
     * 
     * @throws Exception
     */
    public void testFindByCopyIDUrgent() throws Exception {
        final String TEXT = "This rocks!";
        CopyNote noteCreated1 = null;
        CopyNote noteCreated2 = null;
        Copy additionalCopy = null;
        CopyNote additionalCopyNote = null;
        try {
            additionalCopy = CopySpecs.createInstance(setup.getSiteID(),
                    this.bibID, RandomHelper.getBarcodeCopy());
            additionalCopyNote = CopyNote.create(additionalCopy.getCopyID(),
                    true, "This rocks!3");
            noteCreated1 = CopyNote.create(this.copy.getCopyID(), true,
                    "This rocks!1");
            // Each note is written before the next one is created, so both exist in the database
            // for the finder queries below.
            EJBHelper.forceWrite(noteCreated1);
            noteCreated2 = CopyNote.create(this.copy.getCopyID(), false,
                    "This rocks!2");
            EJBHelper.forceWrite(noteCreated2);
            // With true, only the urgent note "This rocks!1" comes back.
            Collection<CopyNote> copyColl = CopyNote.findByCopyIDUrgent(
                    this.copy.getCopyID(), true);
            assertEquals("Number of notes returned", 1, copyColl.size());
            assertEquals("Wrong copy note returned", "This rocks!1",
                    copyColl.iterator().next().getNoteText());
            // With false, both notes of this copy come back, the urgent one first and then the
            // other, in the order asserted. The extra copy's note is still excluded.
            copyColl = CopyNote.findByCopyIDUrgent(this.copy.getCopyID(),
                    false);
            assertEquals("Number of notes returned", 2, copyColl.size());
            Iterator<CopyNote> itr = copyColl.iterator();
            assertEquals("Wrong copy note returned", "This rocks!1", itr.next()
                    .getNoteText());
            assertEquals("Wrong copy note returned", "This rocks!2", itr.next()
                    .getNoteText());
        } finally {
            EJBHelper.removeNoThrow(noteCreated1);
            EJBHelper.removeNoThrow(noteCreated2);
            EJBHelper.removeNoThrow(additionalCopy);
            EJBHelper.removeNoThrow(additionalCopyNote);
        }
    }

    /** main executable. */
    public static void main(String[] args) throws Exception {
        String[] testCaseName = { CopyNoteTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() throws Exception {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and
        // getSpecificTestMethods is used whatever test_type holds.
        if ((testType != null) ||
                (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(CopyNoteTest.class);
        }
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
