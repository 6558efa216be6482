/*
 * Checks TransferNote persistence in two ways. One note is created directly through EJBHelper,
 * then read back by primary key and updated. Other notes, added through the shared EntityTestSetup
 * fixture, are fetched per transfer with TransferNote.findByTransferID. The static setup is
 * assigned only in suite(), so the tests must run through that suite. The second test cleans up
 * with trackAdds and removeAdds; the first uses removeAllTransferNotes, since its note is never
 * passed to setup.add.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferNote;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Junit test suite for TransferNote test.
 */
public final class TransferNoteTest extends DestinyTestCase {
    //==============CONSTANTS============================

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Null until suite() runs.
     */
    private static EntityTestSetup setup;

    //=============CONSTRUCTORS==========================
    public TransferNoteTest(String name) {
        super(name);
    }

    //===========OVERRIDES===============================
    /**
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();

    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();

    }

    //=============TEST CASES============================


    public void testFindByPrimaryKey()
            throws Exception {
        // Read from the fixture, so suite() must have run before this test.
        Long siteID = setup.getSiteID();

        Timestamp now = TimestampHelper.getNow();

        // trackAdds is not called here; cleanup relies on removeAllTransferNotes in the finally
        // block.
        try {

            TransferNote note = new TransferNote();
            note.setCreated(now);
            note.setNoteText("Hello");
            note.setSiteID(siteID);
            // A fixed literal transfer ID; no transfer row is created for it in this test.
            note.setTransferID(new Long(468));
            note.setUserName("testuser");

            // The returned instance replaces the local one and supplies the key used by findByPK.
            note = EJBHelper.create(note);

            TransferNote newNote =
                    (TransferNote) EJBHelper.findByPK(TransferNote.class, note.getPK());

            assertEquals(note.getPK(), newNote.getPK());

            assertEquals(note.getNoteText(), newNote.getNoteText());
            assertEquals(note.getUserName(), newNote.getUserName());
            // Created times are compared only to the day, so a time-of-day difference between the
            // value set and the value read back does not fail the test.
            assertEquals(TimestampHelper.truncToDay(now), 
                         TimestampHelper.truncToDay(newNote.getCreated()));
            assertEquals(note.getSiteID(), newNote.getSiteID());
            assertEquals(note.getTransferID(), newNote.getTransferID());

            note.setUserName("lkasdj");
            note = EJBHelper.update(note);
            newNote = (TransferNote) EJBHelper.findByPK(TransferNote.class, note.getPK());
            assertEquals(note.getUserName(), newNote.getUserName());
            // After the user name is updated, the creation day must stay the same.
            assertEquals(TimestampHelper.truncToDay(now), 
                         TimestampHelper.truncToDay(newNote.getCreated()));

        } finally {

            //remove all transfer notes
            setup.removeAllTransferNotes();
        }

    }


    public void testFindByTransferID()
            throws Exception {
        try {
            setup.trackAdds();

            TestSiteTextbook tst = new TestSiteTextbook();
            setup.add(tst);

            // Two transfers from the fixture site to tst: notes 1 and 3 go on tt, note 2 on tt2.
            TestTransfer tt = TestTransfer.getInstance(1);
            tt.setFromSiteID(setup.getSiteID());
            tt.setToSite(tst);
            setup.add(tt);

            TestTransfer tt2 = TestTransfer.getInstance(1);
            tt2.setFromSiteID(setup.getSiteID());
            tt2.setToSite(tst);
            setup.add(tt2);

            TestTransferNote note1 = TestTransferNote.getInstance();
            note1.setTransferID(tt.getTransferID());
            setup.add(note1);

            TestTransferNote note2 = TestTransferNote.getInstance();
            note2.setTransferID(tt2.getTransferID());
            setup.add(note2);

            TestTransferNote note3 = TestTransferNote.getInstance();
            note3.setTransferID(tt.getTransferID());
            setup.add(note3);

            Collection<TransferNote> notes = TransferNote.findByTransferID(tt.getTransferID());

            // Only the two notes on tt are expected; note2 belongs to tt2.
            assertEquals(2, notes.size());

            Iterator<TransferNote> iter = notes.iterator();

            // The order is asserted: note3, added last, must come first, then note1.
            TransferNote newNote = iter.next();
            assertEquals(tt.getTransferID(), newNote.getTransferID());
            assertEquals(note3.getNoteID(), newNote.getNoteID());

            newNote = iter.next();
            assertEquals(tt.getTransferID(), newNote.getTransferID());
            assertEquals(note1.getNoteID(), newNote.getNoteID());

        } finally {

            //remove tracked entities
            setup.removeAdds();
        }

    }

    //===============TEST SUITE METHODS==================
    /** Runs the TransferNoteTest test suite */
    public static void main(String[] args) throws Exception {
        // Configures logging before handing this class's name to DestinyTestRunner.
        DestinyConfigurator.configure();
        String[] testCaseName = new String[]{TransferNoteTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // newSuite is empty here, so countTestCases() is 0 and the suite always comes from
        // getSpecificTestMethods.
        if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
            //run them in TestCase order
        } else {
            newSuite = getSpecificTestMethods(TransferNoteTest.class);
        }

        // The wrapper is stored for the test methods and returned to the runner.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
