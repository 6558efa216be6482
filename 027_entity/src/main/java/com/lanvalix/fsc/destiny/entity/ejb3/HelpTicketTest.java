/*
 * Checks the HelpTicket entity against a real database. It creates tickets from a HelpTicketVO,
 * finds them by primary key and by ticket number, stores a duplicate-ticket reference, and checks
 * what happens to tickets when their copy or patron is removed. suite() must run first, because it
 * creates the shared EntityTestSetup whose connection setUp uses. Each setUp empties the
 * HelpTicket table and resets the ticket number, and tearDown resets it again. Tickets made
 * through HelpTicket.create are deleted by hand, since setup never sees them.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestHelpTicket;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.HelpTicketHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HelpTicketTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    public HelpTicketTest(String name) {
        super(name);
    }

    /**
     * Assigned only in suite(), and null until then, so setUp would throw if the tests ran without
     * going through the suite.
     */
    private static EntityTestSetup setup = null;

    /**
     * Taken from the shared setup in each setUp and used for the raw SQL deletes and counts.
     */
    private Connection conn = null;
    /**
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();
        conn = setup.getConnection();
        // Clearing the table first means a ticket left over from an earlier failed test cannot
        // break the count and ticket-number checks below.
        String cleanupHelpTicketsSql = "DELETE FROM HelpTicket";
        DbUtil.executeUpdate(conn, cleanupHelpTicketsSql);
        // Resetting the ticket number is what lets testBasicCreateAndDateGetsSet expect its first
        // ticket to get number 1.
        UtilTestFacade util = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
        util.resetHelpTicketNumber_TESTONLY();
    }

    public void tearDown() throws Exception {
        super.tearDown();
        UtilTestFacade util = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
        // Reset again after each test so the next test, or the next suite run, does not inherit
        // numbers used here.
        util.resetHelpTicketNumber_TESTONLY();        
    }

    public void testBasicCreateAndDateGetsSet() throws Exception {
        try {
            // Everything passed to setup.add after this call is undone by removeAdds in the
            // finally block, even when an assertion throws.
            setup.trackAdds();
            UtilTestFacade util = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
            // The reset is repeated here, together with setNullTicketNumber on the helper, right
            // before the create whose ticket number is asserted to be 1.
            util.resetHelpTicketNumber_TESTONLY();
            HelpTicketHelper.getHelper().setNullTicketNumber();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestAssetAndItem item = TestAssetAndItem.getInstance();
            setup.add(item);
            Timestamp now = TimestampHelper.getNow();
            
            HelpTicketVO vo = HelpTicketVO.getInstance();
            vo.setRequestedPatronID(pat.getPatronID());
            vo.setDetails("The power was plugged in.");
            vo.setEmail("test@test.com");
            vo.setPhone("555-555-5555");
            vo.setSummary("Broken computer.");
            vo.setCopyID(item.getCopyID());
            vo.setExpectedCompletion(now);
            vo.setResolutionID(HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED);
            vo.setDuplicateTicketID(null);
            vo.setSubmittedForRepair(true);
            vo.setFirstTimeResolution(true);
            
            // The created ticket is read back by primary key, so the checks run against the found
            // entity rather than the instance create returned.
            HelpTicket ticket = HelpTicket.create(vo);
            HelpTicket helpTicket = HelpTicket.findByPrimaryKey(ticket.getHelpTicketID());

            LocaleHelper lh = LocaleHelper.getInstance_US_English();
            

            assertNotNull("No helpTicket returned", helpTicket);
            // Both sides go through the same US English date formatter, so the stored creation
            // time only has to land on the same formatted date as now, not match it to the
            // millisecond.
            assertEquals("Date", lh.formatDate(now), lh.formatDate(helpTicket.getDateCreated()));
            assertEquals("Details", vo.getDetails(), helpTicket.getDetails());
            assertEquals("Email", vo.getEmail(), helpTicket.getEmail());
            assertEquals("Phone", vo.getPhone(), helpTicket.getPhone());
            assertEquals("Summary", vo.getSummary(), helpTicket.getSummary());
            assertEquals("TicketNumber", new Long(1), helpTicket.getTicketNumber());
            assertEquals("CopyID", vo.getCopyID(), helpTicket.getCopyID());
            assertEquals("ExpectedCompletion", vo.getExpectedCompletion(), helpTicket.getExpectedCompletion());
            // Priority is never set on the VO, so this checks the value create fills in on its
            // own: 1.
            assertEquals("Priority", 1L, helpTicket.getPriority());
            // The sort key is not set on the VO either; it must equal StringHelper.makeSortKey of
            // the summary "Broken computer." with a length of 255.
            assertEquals("SummarySortKey", StringHelper.makeSortKey(vo.getSummary(), 255), helpTicket.getSummarySortKey());
            // A direct SQL count proves the row reached the HelpTicket table, not only the entity
            // layer.
            assertEquals("Not really in database!!!",1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM HelpTicket "
                    + "WHERE HelpTicketID = " + helpTicket.getHelpTicketID()));
            assertEquals("ResolutionID does not match.", HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED,
                    helpTicket.getResolutionID());
            assertNull("DuplicateTicketID must be null.", helpTicket.getDuplicateTicketID());
            assertTrue("Should be submittedForRepair", helpTicket.isSubmittedForRepair());
            assertTrue("Should be firstTimeResolution", helpTicket.isFirstTimeResolution());
            
            // This ticket came from HelpTicket.create rather than setup.add, so removeAdds would
            // not delete it.
            EJBHelper.delete(helpTicket);
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testDuplicateTicketIDForignKey() throws Exception {
        try {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestAssetAndItem item = TestAssetAndItem.getInstance();
            setup.add(item);
            Timestamp now = TimestampHelper.getNow();
            
            // The referenced ticket is created and registered first, so DuplicateTicketID points
            // at a row that already exists.
            TestHelpTicket ticket = TestHelpTicket.createUnassigned(item.getCopyID(), pat.getPatronID());
            setup.add(ticket);

            HelpTicketVO vo = HelpTicketVO.getInstance();
            vo.setRequestedPatronID(pat.getPatronID());
            vo.setDetails("The power was plugged in.");
            vo.setEmail("test@test.com");
            vo.setPhone("555-555-5555");
            vo.setSummary("Broken computer.");
            vo.setCopyID(item.getCopyID());
            vo.setExpectedCompletion(now);
            vo.setResolutionID(HelpTicketSpecs.RESOLUTION_TYPE_DUPLICATE);
            vo.setDuplicateTicketID(ticket.getHelpTicketID());
            
            HelpTicket createdTicket = HelpTicket.create(vo);
            HelpTicket helpTicket = HelpTicket.findByPrimaryKey(createdTicket.getHelpTicketID());

            assertNotNull("No helpTicket returned", helpTicket);
            assertEquals("ResolutionID does not match.", HelpTicketSpecs.RESOLUTION_TYPE_DUPLICATE,
                    helpTicket.getResolutionID());
            assertEquals("DuplicateTicketID", ticket.getHelpTicketID(), helpTicket.getDuplicateTicketID());

            // Created outside setup like the one above, so it is deleted here, before removeAdds
            // removes the ticket it refers to.
            EJBHelper.delete(helpTicket);
        } finally {
            setup.removeAdds();
        }
    }    

    public void testFind() throws Exception{
        try {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestAssetAndItem assetAndItem = TestAssetAndItem.getInstance();
            setup.add(assetAndItem);
            TestHelpTicket helpTicket = TestHelpTicket.getInstance();
            helpTicket.setRequestedPatronID(pat.getPatronID());
            helpTicket.setDetails("The power was plugged in.");
            helpTicket.setEmail("test@test.com");
            helpTicket.setPhone("555-555-5555");
            helpTicket.setSummary("Broken computer.");
            helpTicket.setCopyID(assetAndItem.getCopyID());            
            // setup.add stores the ticket, and the ID read from it afterwards is what
            // findByPrimaryKey looks up.
            setup.add(helpTicket);
            
            HelpTicket ticket3 = HelpTicket.findByPrimaryKey(helpTicket.getHelpTicketID());
            assertNotNull(ticket3);
            
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testWhenItemGetsDeletedTicketDoesNotGetDeleted() throws Exception{
        try {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestAssetAndItem assetAndItem = TestAssetAndItem.getInstance();
            setup.add(assetAndItem);
            TestHelpTicket helpTicket = TestHelpTicket.getInstance();
            helpTicket.setRequestedPatronID(pat.getPatronID());
            helpTicket.setDetails("The power was plugged in.");
            helpTicket.setEmail("test@test.com");
            helpTicket.setPhone("555-555-5555");
            helpTicket.setSummary("Broken computer.");
            helpTicket.setCopyID(assetAndItem.getCopyID());            
            setup.add(helpTicket);
            
            HelpTicket ticket = HelpTicket.findByPrimaryKey(helpTicket.getHelpTicketID());
            assertNotNull(ticket);
            
            // Removing the copy the ticket points to must still leave the ticket findable by the
            // same ID.
            assetAndItem.remove();

            ticket = HelpTicket.findByPrimaryKey(helpTicket.getHelpTicketID());
            assertNotNull(ticket);
            
        } finally {
            setup.removeAdds();
        }
    }    
   
    public void testFindByHelpTicketNumber() throws Exception {
        try {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestAssetAndItem assetAndItem = TestAssetAndItem.getInstance();
            setup.add(assetAndItem);
            TestHelpTicket helpTicket = TestHelpTicket.getInstance();
            helpTicket.setRequestedPatronID(pat.getPatronID());
            helpTicket.setDetails("The power was plugged in.");
            helpTicket.setEmail("test@test.com");
            helpTicket.setPhone("555-555-5555");
            helpTicket.setSummary("Broken computer.");
            helpTicket.setCopyID(assetAndItem.getCopyID());            
            setup.add(helpTicket);
            
            // Looks the ticket up by the ticket number it received when stored, not by its ID.
            HelpTicket ticket = HelpTicket.findByHelpTicketNumber(helpTicket.getTicketNumber());
            assertNotNull(ticket);
            
            try {
                // The test expects no ticket with number -1 to exist. The finder must throw
                // FinderException; the empty catch is the passing path, and fail runs only if the
                // finder returns.
                ticket = HelpTicket.findByHelpTicketNumber(new Long(-1));
                fail("Should have thrown finderException");
            } catch (FinderException ex) {
                
            }
    
        } finally {
            setup.removeAdds();
        }
    }

    public void testDeletingAPatronRetainsAssignedPatronIDOnClosedHelpTicket() throws Exception {
        try {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat); 
            TestAssetAndItem assetAndItem = TestAssetAndItem.getInstance();
            setup.add(assetAndItem);

            // The same patron ID is passed for both patron arguments of each ticket, so removing
            // that one patron affects both tickets.
            TestHelpTicket closedHelpTicket 
                = TestHelpTicket.createClosed(assetAndItem.getCopyID(), pat.getPatronID(), pat.getPatronID());
            setup.add(closedHelpTicket);
        
            TestHelpTicket helpTicket 
                = TestHelpTicket.createOpen(assetAndItem.getCopyID(), pat.getPatronID(), pat.getPatronID());
            setup.add(helpTicket);
            
            pat.remove();
            
            // Both tickets are reloaded so the checks see what the database holds after the
            // removal, not the values kept in memory.
            helpTicket.reloadFromEntity();
            closedHelpTicket.reloadFromEntity();

            // The open ticket must lose its AssignedPatronID, while the closed one keeps the
            // removed patron's ID.
            assertNull("AssignedPatronID should be removed", helpTicket.getAssignedPatronID());
            assertEquals("AssignedPatronID should not be removed", 
                    pat.getPatronID(), closedHelpTicket.getAssignedPatronID());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Runs only this class through DestinyTestRunner by passing its class name.
     */
    public static void main(String[] args) throws Exception {
        String testCaseName[] = { HelpTicketTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // The new suite holds no tests, so countTestCases() is 0 and this branch is always taken;
        // getSpecificTestMethods supplies the tests.
        if((testType != null) || (newSuite.countTestCases() < 1)){

           newSuite = getSpecificTestMethods(HelpTicketTest.class);
        }

        // Wrapping the suite in EntityTestSetup also fills the static setup field that setUp and
        // the tests read.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
