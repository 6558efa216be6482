package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * 
 * Unit tests for the QuestFriendJoin entity bean.
 * 
 */
public final class QuestFriendJoinTest extends DestinyTestCase {
    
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
    public QuestFriendJoinTest(final String name) {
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
     * <code>QuestFriendJoin.create()</code>.
     */
    public void testCreateAndFindByPrimaryKey() throws Exception {
        TestPatron[] patrons = TestPatron.createArray(2);
        try {
            setup.trackAdds();
            setup.add(patrons);
            
            // No row exists yet for this pair, so findByPrimaryKey must throw FinderException.
            // Reaching fail means a row for the pair was already present.
            try {
                // find when no friendship exists
                QuestFriendJoin.findByPrimaryKey(
                    patrons[0].getUserID(),
                    patrons[1].getUserID());
                fail("Should have thrown finder exception");
            } catch (FinderException ex) {
                // do nothing
            }
            
            // create and find
            QuestFriendJoin.create(
                patrons[0].getUserID(),
                patrons[1].getUserID());
            // The key is the ordered pair of user and friend, and the lookup uses the same order
            // as create.
            QuestFriendJoin qfj = QuestFriendJoin.findByPrimaryKey(
                patrons[0].getUserID(),
                patrons[1].getUserID());
            assertNotNull(qfj);
        } finally {
            // clean up
            setup.removeAdds();
        }
    }

    /**
     * Find by myUserID.
     */
    public void testCreateAndFindByMyUserID() throws Exception {
        // Three patrons let patrons[0] hold two friend rows, each with a different friend.
        TestPatron[] patrons = TestPatron.createArray(3);
        try {
            setup.trackAdds();
            setup.add(patrons);
            
            Collection<QuestFriendJoin> qfj1 = 
                QuestFriendJoin.findByMyUserID(
                patrons[0].getUserID());
            assertNotNull(qfj1);
            // The patrons are new, so they start with no friend rows.
            assertEquals(0, qfj1.size());
            
            // create and find
            QuestFriendJoin.create(
                patrons[0].getUserID(),
                patrons[1].getUserID());
            
            // second entry
            QuestFriendJoin qfj = QuestFriendJoin.create(
                patrons[0].getUserID(),
                patrons[2].getUserID());
            // The status change is persisted with EJBHelper.update before the finders run, so the
            // status-filtered query reads the stored value.
            qfj.setStatus(QuestMyQuestSpecs.FRIEND_STATUS_DENIED);
            EJBHelper.update(qfj);
            
            // two will be found
            qfj1 = 
                QuestFriendJoin.findByMyUserID(
                    patrons[0].getUserID());
            assertNotNull(qfj1);
            assertEquals(2, qfj1.size());
            
            // restricted by status
            qfj1 = 
                QuestFriendJoin.findByMyUserIDAndStatus(
                    patrons[0].getUserID(),
                    2);
            assertNotNull(qfj1);
            // Only the second row was set to status 2. This count of 1 therefore requires the
            // status that create gives the first row to differ from 2.
            assertEquals(1, qfj1.size());
        } finally {
            // clean up
            setup.removeAdds();
        }
    }
    
    /**
     * Find by friendUserID.
     */
    public void testCreateAndFindByFriendUserID() throws Exception {
        // Mirrors the myUserID test with the shared patron in the second position, so patrons[1]
        // is the friend in both rows.
        TestPatron[] patrons = TestPatron.createArray(3);
        try {
            setup.trackAdds();
            setup.add(patrons);
            
            Collection<QuestFriendJoin> qfj1 = 
                QuestFriendJoin.findByFriendUserID(
                patrons[1].getUserID());
            assertNotNull(qfj1);
            assertEquals(0, qfj1.size());
            
            // create and find
            QuestFriendJoin.create(
                patrons[0].getUserID(),
                patrons[1].getUserID());
            
            // second entry
            QuestFriendJoin qfj = QuestFriendJoin.create(
                patrons[2].getUserID(),
                patrons[1].getUserID());
            qfj.setStatus(QuestMyQuestSpecs.FRIEND_STATUS_DENIED);
            EJBHelper.update(qfj);
            
            // two will be found
            qfj1 = 
                QuestFriendJoin.findByFriendUserID(
                    patrons[1].getUserID());
            assertNotNull(qfj1);
            assertEquals(2, qfj1.size());
            
            // restricted by status
            qfj1 = 
                QuestFriendJoin.findByFriendUserIDAndStatus(
                        patrons[1].getUserID(),
                    2);
            assertNotNull(qfj1);
            assertEquals(1, qfj1.size());
        } finally {
            // clean up
            setup.removeAdds();
        }
    }
    
    /**
     * Run all the tests.
     * @param args String[]
     * @throws Exception when something goes wrong
     */
    public static void main(final String[] args) throws Exception {
        DestinyConfigurator.configure();

        String[] testCaseName = {QuestFriendJoinTest.class.getName()};
        // Run all the tests
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Implementation of suite as defined by JUnit TestCase API.
     * @return the test suite wrapped in an entity test setup
     */
    public static Test suite() {

        String testType =
            System.getProperty("test_type");
        // get custom suite

        TestSuite newSuite = new TestSuite();
        // Nothing is added to the suite, so the count is 0 and the condition always holds.
        // getSpecificTestMethods always decides which methods run.
        if (testType != null
            || newSuite == null
            || newSuite.countTestCases() < 1) {
            // get all methods in suite
            newSuite = getSpecificTestMethods(QuestFriendJoinTest.class);
        }

        // wrap in destiny setup
        setup = new EntityTestSetup(newSuite);

        // The tests use the static setup field assigned here, so they depend on being run through
        // this suite.
        return setup;
    }
}
