package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * 
 * Unit tests for the QuestShelf entity bean.
 * 
 */
public final class QuestShelfTest extends DestinyTestCase {

    /**
     * test type that each test will call
     */
    final public static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * test mode to use
     */
    final public static String TEST_MODE = "DISTRICT";

    /**
     * EntityTestSetup object to use
     */
    private static EntityTestSetup setup = null;

    /**
     * Constructor.
     * 
     * @param name String
     */
    public QuestShelfTest(final String name) {
        super(name);
    }

    /**
     * Method run before each test method is executed.
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Method run after each test method is executed.
     */
    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test finding shelf entries by primary key.
     * 
     * @throws Exception
     */
    public void testFindByListID() throws Exception {

        try {
            // prepare
            setup.trackAdds();
            TestPatron[] patron = TestPatron.createArray(2);
            setup.add(patron);

            // add items to shelf, and find the item.
            TestBib[] bib = TestBib.createArray(2);
            setup.add(bib);
            // The pairings cross over: patron[0] shelves bib[1] on shelf 1 and patron[1] shelves
            // bib[0] on shelf 2. Each lookup needs both halves of the key to reach its own shelf
            // number.
            TestBibHelper.addBibToShelf(setup, bib[1], patron[0], 1);
            TestBibHelper.addBibToShelf(setup, bib[0], patron[1], 2);
            QuestShelf qs =
                QuestShelf.findByPrimaryKey(new QuestShelfPK(patron[0]
                    .getUserID(), bib[1].getBibID()));
            assertEquals("Shelf Number", 1, qs.getShelfNumber().intValue());

            qs =
                QuestShelf.findByPrimaryKey(new QuestShelfPK(patron[1]
                    .getUserID(), bib[0].getBibID()));
            assertEquals("Shelf Number", 2, qs.getShelfNumber().intValue());

            // make sure we cannot find a shelf that was never created
            try {
                // Patron[1] and bib[1] each exist in the table but never together. A match here
                // would mean the key is not checked as a whole.
                qs =
                    QuestShelf.findByPrimaryKey(new QuestShelfPK(patron[1]
                        .getUserID(), bib[1].getBibID()));
                fail("Should not find the shelf");
            } catch (FinderException ex) {
                // do nothing
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that deleting a {@link BibMaster} object flushes the primary key
     * cache.
     * 
     * @throws Exception
     */
    public void testRemoveBibFlushesCache() throws Exception {

        // The first find loads the entry into the primary key cache. After the bib is removed, the
        // same lookup must throw FinderException, showing that removing the bib also dropped the
        // cached entry.
        try {
            // prepare
            setup.trackAdds();
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            TestBib bib = new TestBib();
            setup.add(bib);
            TestBibHelper.addBibToShelf(setup, bib, patron, 2);

            // find to prime the cache
            QuestShelf.findByPrimaryKey(new QuestShelfPK(patron.getUserID(),
                bib.getBibID()));

            // delete bib
            BibMaster.findByPrimaryKey(bib.getBibID()).remove();

            // find, but cannot locate any more
            try {
                QuestShelf.findByPrimaryKey(new QuestShelfPK(patron
                    .getUserID(), bib.getBibID()));
                fail("Should be removed!");
            } catch (FinderException fex) {
                // do nothing
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test that deleting a {@link Patron} object flushes the primary key cache.
     * 
     * @throws Exception
     */
    public void testRemovePatronFlushesCache() throws Exception {

        // Same as the bib case, but the patron is deleted through EJBHelper.delete. It is looked
        // up by patron ID, while the shelf key uses the user ID.
        try {
            // prepare
            setup.trackAdds();
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            TestBib bib = new TestBib();
            setup.add(bib);
            TestBibHelper.addBibToShelf(setup, bib, patron, 2);

            // find to prime the cache
            QuestShelf.findByPrimaryKey(new QuestShelfPK(patron.getUserID(),
                bib.getBibID()));

            // delete patron
            EJBHelper.delete(Patron.findByPrimaryKey(patron.getPatronID()));

            // find, but cannot locate any more
            try {
                QuestShelf.findByPrimaryKey(new QuestShelfPK(patron
                    .getUserID(), bib.getBibID()));
                fail("Should be removed!");
            } catch (FinderException fex) {
                // do nothing
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Run all the tests.
     * 
     * @param args String[]
     * @throws Exception when something goes wrong
     */
    public static void main(final String[] args) throws Exception {
        String[] testCaseName = {QuestShelfTest.class.getName()};
        DestinyConfigurator.configure();
        // Run all the tests
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Implementation of suite as defined by JUnit TestCase API.
     * 
     * @return the test suite wrapped in an entity test setup
     */
    public static Test suite() {

        String testType = System.getProperty("test_type");
        // get custom suite

        TestSuite newSuite = new TestSuite();
        // While test_type is unset, only testRemovePatronFlushesCache runs. Setting test_type
        // hands the choice to getSpecificTestMethods.
        newSuite.addTest(new QuestShelfTest(
            "testRemovePatronFlushesCache"));
        if (testType != null || newSuite == null 
            || newSuite.countTestCases() < 1) {
            // get all methods in suite
            newSuite = getSpecificTestMethods(QuestShelfTest.class);
        }

        // wrap in destiny setup
        setup = new EntityTestSetup(newSuite);

        // The tests read the static setup field assigned here, so they run only through this
        // suite.
        return setup;
    }

}
