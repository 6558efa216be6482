package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * 
 * Unit tests for the QuestUserPreferences entity bean.
 * 
 */
public final class QuestUserPreferencesTest extends DestinyTestCase {
    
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
    public QuestUserPreferencesTest(final String name) {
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
     * <code>QuestUserPreferences.findByPrimaryKey()</code>.
     */
    public void testFindByUserID() throws Exception {
        QuestUserPreferences prefs = null;
        QuestUserPreferences prefs2 = null;
        TestPatron p = TestPatron.getInstance();
        TestPatron p2 = TestPatron.getInstance();
        try {
            setup.trackAdds();
            setup.add(p);
            setup.add(p2);
            
            // Adding a patron through setup already yields a preferences row, as
            // testTestObjectAndShelfConstraints asserts, so those rows are deleted first.
            // Otherwise create would meet an existing row with the same user ID key.
            DbUtil.executeUpdate(
                    setup.getConnection(),
                    "DELETE FROM QuestUserPreferences " +
                    "WHERE UserID IN(" +
                        p.getUserID() + ", " + p2.getUserID() + ")");
            
            // create two entries
            prefs = QuestUserPreferences.create(p.getUserID());
            prefs2 = QuestUserPreferences.create(p2.getUserID());

            // find, verify
            QuestUserPreferences pl1 = 
                QuestUserPreferences.findByPrimaryKey(p.getUserID());
            QuestUserPreferences pl2 = 
                QuestUserPreferences.findByPrimaryKey(p2.getUserID());
            // Each lookup is checked against its own created bean, so keys swapped between the two
            // users would fail.
            assertEquals(
                "Invalid pick list found", pl1.getUserID(), prefs.getUserID());
            assertEquals(
                "Invalid pick list found", pl2.getUserID(), prefs2.getUserID());
        } finally {
            // clean up
            setup.removeAdds();
        }
    }
    
    /**
     * Removing a user deletes the user's preferences.
     */
    public void testDeleteCascadeOnUserID() throws Exception {
        TestPatron p = TestPatron.getInstance();
        setup.add(p);
        
        // This is the same clearing as in testFindByUserID, so the count below is exactly 1,
        // coming from this create.
        DbUtil.executeUpdate(
                setup.getConnection(),
                "DELETE FROM QuestUserPreferences " +
                "WHERE UserID = " + p.getUserID());
        
        // create entry
        QuestUserPreferences.create(p.getUserID());
        
        // verify there
        assertEquals("Should have QuestUserPreferences entry",
                1L, DbUtil.getQueryCount(setup.getConnection(),
                        "SELECT COUNT(*) FROM QuestUserPreferences " +
                        "WHERE userID = "+p.getUserID()));
        
        // remove user, and verify preferences entry gone
        setup.remove(p);
        
        // The removal is checked in SQL and again through the finder, so both the table row must
        // be gone and the finder must fail.
        assertEquals("Should not have QuestUserPreferences entry",
                0L, DbUtil.getQueryCount(setup.getConnection(),
                        "SELECT COUNT(*) FROM QuestUserPreferences " +
                        "WHERE userID = "+p.getUserID()));
        
        // also find by patron should not find
        try {
            QuestUserPreferences.findByPrimaryKey(p.getUserID());
            fail("Should not have found user preferences. user was deleted.");
        } catch (FinderException ex) {
            // do nothing
        }
        
    }
    
    /**
     * Shelf and preference entries are removed along with the bib and the user.
     */
    public void testTestObjectAndShelfConstraints() throws Exception {
        // The bib is removed before the patron, so the loss of the shelf row comes from the bib
        // delete and not from the patron delete.
        TestPatron p = TestPatron.getInstance();
        TestBibAndCopy b = new TestBibAndCopy();
        
        try {
            setup.trackAdds();
            setup.add(p);
            setup.add(b);
            
            // No create call comes before this check, so adding the patron through setup is
            // expected to produce the preferences row by itself.
            assertEquals("Should have QuestUserPreferences entry",
                    1L, DbUtil.getQueryCount(setup.getConnection(),
                            "SELECT COUNT(*) FROM QuestUserPreferences WHERE userID = "+p.getUserID()));
                       
            // create entry for shelf
            TestBibHelper.addBibToShelf(setup , b , p , 0);

            // verify that is there
            assertEquals("Should have QuestShelf entry",
                    1L, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM QuestShelf WHERE userID = "+
                    p.getUserID() + 
                    " AND bibID = "+b.getBibID()+
                    " AND ShelfNumber = "+ 
                    0));
            
            // remove bib
            setup.remove(b);
            
            // verify shelf is gone
            assertEquals("Should have QuestShelf entry",
                    0L, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM QuestShelf WHERE userID = "+
                    p.getUserID() + 
                    " AND bibID = "+b.getBibID()+
                    " AND ShelfNumber = 0"));
            
            // remove user, and verify preferences entry gone
            setup.remove(p);
            
            // Removing the patron must also delete the preferences row that setup created for it.
            assertEquals("Should not have QuestUserPreferences entry",
                    0L, DbUtil.getQueryCount(setup.getConnection(),
                            "SELECT COUNT(*) FROM QuestUserPreferences WHERE userID = "+p.getUserID()));
            
        } finally {
            // clean up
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
        DestinyConfigurator.configure();

        String[] testCaseName = {QuestUserPreferencesTest.class.getName()};
        // Run all the tests
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Implementation of suite as defined by JUnit TestCase API.
     * 
     * @return the test suite wrapped in an entity test setup
     */
    public static Test suite() {

        String testType =
            System.getProperty("test_type");
        // get custom suite

        TestSuite newSuite = new TestSuite();
        // Nothing is added, so the count is 0 and getSpecificTestMethods always picks the methods.
        if (testType != null
            || newSuite == null
            || newSuite.countTestCases() < 1) {
            // get all methods in suite
            newSuite = getSpecificTestMethods(QuestUserPreferencesTest.class);
        }

        // wrap in destiny setup
        setup = new EntityTestSetup(newSuite);

        // The tests use the static setup field assigned here, so they run only through this suite.
        return setup;
    }
}
