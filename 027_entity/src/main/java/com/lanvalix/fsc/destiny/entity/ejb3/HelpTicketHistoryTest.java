/*
 * Tests the HelpTicketHistory entity against the database through EntityTestSetup. Each test
 * builds patrons, an asset item and help tickets, writes a history row from a HelpTicketHistoryVO,
 * then re-reads it by primary key. The basic-create tests compare every persisted field with the
 * value object. The trigger tests count rows in the patron, site-patron and resolution archive
 * tables after an insert or an update, and the last test removes a ticket and expects its history
 * to be gone. All tests share the static setup built in suite(), call trackAdds() before adding
 * fixtures, and undo them in a finally block with removeAdds() and
 * removeAllAuditAndArchiveRecords().
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestHelpTicket;
import com.lanvalix.fsc.destiny.entity.data.TestHelpTicketHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestServicingTeam;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HelpTicketHistoryTest 
    extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Shared fixture and connection source for every test; it is assigned only in suite(), so the
     * test methods need the class to be run through suite() or setup stays null and the first
     * setup call throws.
     */
    private static EntityTestSetup setup = null;    

    /**
     * Constructor init's super
     * @param name
     */
    public HelpTicketHistoryTest(String name)
    {
        super(name);
    }

    public void setUp()
        throws Exception
    {
        super.setUp();
    }

    public void tearDown() 
        throws Exception
    {    
        super.tearDown();    
    } 

    /**
     * Creates one history row assigned to a patron, with no servicing team, and checks that each
     * column round-trips through the entity layer.
     */
    public void testBasicCreateForPatron() throws Exception
    {	        
        try {
            // Starts recording fixtures so that removeAdds() in the finally block can delete
            // exactly what this test added, even when an assertion fails midway.
            setup.trackAdds();            
            
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            // The audit helper is looked up as an EJB and writes a user archive record for the
            // patron's user before any ticket rows exist; the finally block clears it again with
            // the other audit and archive rows.
            AuditHelper ah = (AuditHelper) EJBFactory.lookup(AuditHelperBean.class);
            ah.createUserArchive(pat.getUserID());
            TestAssetAndItem item = TestAssetAndItem.getInstance();
            setup.add(item);
            // This second ticket exists only so its ID can be stored as the history's
            // duplicate-ticket reference; the 0L argument is passed through unchanged to the
            // fixture factory.
            TestHelpTicket ticket2 = TestHelpTicket.getInstance(item.getCopyID(), pat.getPatronID(), 0L);
            setup.add(ticket2);
            // The history row attaches to this unassigned ticket, not to ticket2.
            TestHelpTicket ticket = TestHelpTicket.createUnassigned(item.getCopyID(), pat.getPatronID());
            setup.add(ticket);
            
            // One timestamp feeds both the creation date and the expected completion, so both can
            // be compared against the same value later.
            Timestamp now = TimestampHelper.getNow(); 
            HelpTicketHistoryVO vo = HelpTicketHistoryVO.getInstance();
            vo.setDateCreated(now);
            vo.setDescription("The power was plugged in.");
            vo.setHelpTicketID(ticket.getHelpTicketID());
            vo.setType(HelpTicketHistoryType.RESOLUTION.getValue()); 
            vo.setRequestedPatronID(pat.getPatronID());
            vo.setAssignedPatronID(pat.getPatronID());
            vo.setStatus(new Long(1));
            vo.setPriority(new Long(2));
            vo.setEmail("testuser");
            vo.setPhone("123-555-5555");
            vo.setExpectedCompletion(now);
            vo.setHelpTicketResolutionID(HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED);
            vo.setDuplicateTicketID(ticket2.getHelpTicketID());
            vo.setSubmittedForRepair(true);
            // create persists the VO; the returned entity is then replaced by a fresh lookup
            // below.
            HelpTicketHistory history = HelpTicketHistory.create(vo);
            
            // this makes sure that we're not checking the vo back versus the entity... the entity
            // version is being re-found.
            history = HelpTicketHistory.findByPrimaryKey(history.getHelpTicketHistoryID());            
            
            LocaleHelper lh = LocaleHelper.getInstance_US_English();
            assertNotNull("No helpTicketHistory returned", history);        
            // Dates are compared as US English formatted strings rather than as Timestamp objects,
            // so only what formatDate renders has to match.
            assertEquals("Date", lh.formatDate(now), lh.formatDate(history.getDateCreated()));
            assertEquals("Description", vo.getDescription(), history.getDescription());
            assertEquals("Help Ticket ID", vo.getHelpTicketID(), history.getHelpTicketID());
            assertEquals("Type", vo.getType(), history.getType());
            // The sort key is not set on the VO; the expected value is computed from the
            // RESOLUTION type, so this checks that the entity derives it from the type on create.
            assertEquals("Type Sort Key", HelpTicketHistoryType.getSortKey(HelpTicketHistoryType.RESOLUTION.getValue()), history.getTypeSortKey());
            assertEquals("RequestedPatronID", vo.getRequestedPatronID(), history.getRequestedPatronID());
            assertEquals("AssignedPatronID", vo.getAssignedPatronID(), history.getAssignedPatronID());
            // The VO never sets a servicing team here, so this passes only if the entity keeps the
            // field equal to the VO's default value.
            assertEquals("AssignedServicingTeamSiteJoinID", vo.getAssignedServicingTeamSiteJoinID(), history.getAssignedServicingTeamSiteJoinID());
            assertEquals("Status", vo.getStatus(), history.getStatus());
            assertEquals("Priority", vo.getPriority(), history.getPriority());
            assertEquals("Email", vo.getEmail(), history.getEmail());
            assertEquals("Phone", vo.getPhone(), history.getPhone());
            assertEquals("Expected Completion", vo.getExpectedCompletion(), history.getExpectedCompletion());
            assertEquals("HelpTicketResolutionID", vo.getHelpTicketResolutionID(), history.getHelpTicketResolutionID());
            assertEquals("DuplicateTicketID", vo.getDuplicateTicketID(), history.getDuplicateTicketID());
            assertTrue("SubmittedForRepair", history.isSubmittedForRepair());
            
            // The history row is deleted explicitly before the finally block, because removeAdds()
            // only removes fixtures registered with setup.add.
            EJBHelper.delete(history);
        }
        finally {
            // Audit and archive rows are cleared before the tracked fixtures are removed; the
            // servicing-team test below does these two steps in the opposite order.
            setup.removeAllAuditAndArchiveRecords();
            setup.removeAdds();
        }
    }
    
    /**
     * Same flow as the patron test, except that a servicing team fixture is created and its site
     * join ID is stored on the history, so the servicing-team comparison now checks a real value.
     */
    public void testBasicCreateForServicingTeam() throws Exception
    {
        try {
            setup.trackAdds();
            
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestServicingTeam tsTeam = TestServicingTeam.getInstance();
            setup.add(tsTeam);
            AuditHelper ah = (AuditHelper) EJBFactory.lookup(AuditHelperBean.class);
            ah.createUserArchive(pat.getUserID());
            TestAssetAndItem item = TestAssetAndItem.getInstance();
            setup.add(item);
            TestHelpTicket ticket2 = TestHelpTicket.getInstance(item.getCopyID(), pat.getPatronID(), 0L);
            setup.add(ticket2);
            TestHelpTicket ticket = TestHelpTicket.createUnassigned(item.getCopyID(), pat.getPatronID());
            setup.add(ticket);             
            
            Timestamp now = TimestampHelper.getNow(); 
            HelpTicketHistoryVO vo = HelpTicketHistoryVO.getInstance();
            vo.setDateCreated(now);
            vo.setDescription("The power was plugged in.");
            vo.setHelpTicketID(ticket.getHelpTicketID());
            vo.setType(HelpTicketHistoryType.RESOLUTION.getValue()); 
            vo.setRequestedPatronID(pat.getPatronID());
            vo.setAssignedPatronID(pat.getPatronID());
            // This is the only field that differs from testBasicCreateForPatron.
            vo.setAssignedServicingTeamSiteJoinID(tsTeam.getServicingTeamSiteJoinID());
            vo.setStatus(new Long(1));
            vo.setPriority(new Long(2));
            vo.setEmail("testuser");
            vo.setPhone("123-555-5555");
            vo.setExpectedCompletion(now);  
            vo.setHelpTicketResolutionID(HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED);
            vo.setDuplicateTicketID(ticket2.getHelpTicketID());
            vo.setSubmittedForRepair(true);
            HelpTicketHistory history = HelpTicketHistory.create(vo);
            
            // this makes sure that we're not checking the vo back versus the entity... the entity
            // version is being re-found.
            history = HelpTicketHistory.findByPrimaryKey(history.getHelpTicketHistoryID());            
            
            LocaleHelper lh = LocaleHelper.getInstance_US_English();
            assertNotNull("No helpTicketHistory returned", history);        
            assertEquals("Date", lh.formatDate(now), lh.formatDate(history.getDateCreated()));
            assertEquals("Description", vo.getDescription(), history.getDescription());
            assertEquals("Help Ticket ID", vo.getHelpTicketID(), history.getHelpTicketID());
            assertEquals("Type", vo.getType(), history.getType());
            assertEquals("Type Sort Key", HelpTicketHistoryType.getSortKey(HelpTicketHistoryType.RESOLUTION.getValue()), history.getTypeSortKey());
            assertEquals("RequestedPatronID", vo.getRequestedPatronID(), history.getRequestedPatronID());
            assertEquals("AssignedPatronID", vo.getAssignedPatronID(), history.getAssignedPatronID());
            assertEquals("AssignedServicingTeamSiteJoinID", vo.getAssignedServicingTeamSiteJoinID(), history.getAssignedServicingTeamSiteJoinID());
            assertEquals("Status", vo.getStatus(), history.getStatus());
            assertEquals("Priority", vo.getPriority(), history.getPriority());
            assertEquals("Email", vo.getEmail(), history.getEmail());
            assertEquals("Phone", vo.getPhone(), history.getPhone());
            assertEquals("Expected Completion", vo.getExpectedCompletion(), history.getExpectedCompletion());
            assertEquals("HelpTicketResolutionID", vo.getHelpTicketResolutionID(), history.getHelpTicketResolutionID());
            assertEquals("DuplicateTicketID", vo.getDuplicateTicketID(), history.getDuplicateTicketID());
            assertTrue("SubmittedForRepair", history.isSubmittedForRepair());
            
            EJBHelper.delete(history);
        }
        finally {
            setup.removeAdds();
            setup.removeAllAuditAndArchiveRecords();
        }
    }
    
    /**
     * Checks that inserting a history row leaves exactly one archive row for the requested patron,
     * the assigned patron and the resolution type. No user archive is created up front here, so
     * any archive rows come from the insert itself.
     */
    public void testCreateTriggerCreatesArchiveRecords() throws Exception
    {
        try {
            setup.trackAdds();            
            
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestPatron pat2 = TestPatron.getInstance();
            setup.add(pat2);
            TestAssetAndItem item = TestAssetAndItem.getInstance();
            setup.add(item);
            TestHelpTicket ticket2 = TestHelpTicket.getInstance(item.getCopyID(), pat.getPatronID(), 0L);
            setup.add(ticket2);
            TestHelpTicket ticket = TestHelpTicket.createUnassigned(item.getCopyID(), pat.getPatronID());
            setup.add(ticket);
            
            Timestamp now = TimestampHelper.getNow(); 
            HelpTicketHistoryVO vo = HelpTicketHistoryVO.getInstance();
            vo.setDateCreated(now);
            vo.setDescription("The power was plugged in.");
            vo.setHelpTicketID(ticket.getHelpTicketID());
            vo.setType(HelpTicketHistoryType.RESOLUTION.getValue()); 
            vo.setRequestedPatronID(pat.getPatronID());
            // Requested and assigned patrons are different here, so each one's archive rows can be
            // counted separately.
            vo.setAssignedPatronID(pat2.getPatronID());
            vo.setStatus(new Long(1));
            vo.setPriority(new Long(2));
            vo.setEmail("testuser");
            vo.setPhone("123-555-5555");
            vo.setExpectedCompletion(now);
            vo.setHelpTicketResolutionID(HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED);
            vo.setDuplicateTicketID(ticket2.getHelpTicketID());
            // SubmittedForRepair is not set in this test, and no field values are asserted; only
            // the archive counts below are checked.
            HelpTicketHistory history = HelpTicketHistory.create(vo);
            
            // this makes sure that we're not checking the vo back versus the entity... the entity
            // version is being re-found.
            history = HelpTicketHistory.findByPrimaryKey(history.getHelpTicketHistoryID());            
            
            // verify archive records
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM PatronArchive WHERE patronID = " + pat.getPatronID()));
            // Each count expects exactly one row: zero would mean the archive row was not written,
            // and two would mean a duplicate. For example, pat and pat2 must each appear once in
            // PatronArchive and once in SitePatronArchive.
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM PatronArchive WHERE patronID = " + pat2.getPatronID()));
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM SitePatronArchive WHERE patronID = " + pat.getPatronID()));
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM SitePatronArchive WHERE patronID = " + pat2.getPatronID()));
            // The resolution archive is keyed by resolution ID, so RESOLUTION_TYPE_RESOLVED must
            // appear exactly once.
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM HelpTicketResolutionArchive WHERE helpTicketResolutionID = " + HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED));
            
            EJBHelper.delete(history);
        }
        finally {
            setup.removeAllAuditAndArchiveRecords();
            setup.removeAdds();
        }
    }
    
    /**
     * Creates a history row with pat, pat2 and RESOLVED, then changes it to pat3, pat4 and OTHER
     * and checks that the update, not only the insert, yields archive rows for the new values.
     */
    public void testUpdateTriggerCreatesArchiveRecords() throws Exception
    {
        try {
            setup.trackAdds();            
            
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestPatron pat2 = TestPatron.getInstance();
            setup.add(pat2);
            TestPatron pat3 = TestPatron.getInstance();
            setup.add(pat3);
            TestPatron pat4 = TestPatron.getInstance();
            setup.add(pat4);
            TestAssetAndItem item = TestAssetAndItem.getInstance();
            setup.add(item);
            TestHelpTicket ticket2 = TestHelpTicket.getInstance(item.getCopyID(), pat.getPatronID(), 0L);
            setup.add(ticket2);
            TestHelpTicket ticket = TestHelpTicket.createUnassigned(item.getCopyID(), pat.getPatronID());
            setup.add(ticket);
            
            Timestamp now = TimestampHelper.getNow(); 
            HelpTicketHistoryVO vo = HelpTicketHistoryVO.getInstance();
            vo.setDateCreated(now);
            vo.setDescription("The power was plugged in.");
            vo.setHelpTicketID(ticket.getHelpTicketID());
            vo.setType(HelpTicketHistoryType.RESOLUTION.getValue()); 
            vo.setRequestedPatronID(pat.getPatronID());
            vo.setAssignedPatronID(pat2.getPatronID());
            vo.setStatus(new Long(1));
            vo.setPriority(new Long(2));
            vo.setEmail("testuser");
            vo.setPhone("123-555-5555");
            vo.setExpectedCompletion(now);
            vo.setHelpTicketResolutionID(HelpTicketSpecs.RESOLUTION_TYPE_RESOLVED);
            vo.setDuplicateTicketID(ticket2.getHelpTicketID());
            // The entity returned by create is changed in memory; nothing reaches the database
            // until EJBHelper.update runs.
            HelpTicketHistory history = HelpTicketHistory.create(vo);
            history.setAssignedPatronID(pat3.getPatronID());
            history.setRequestedPatronID(pat4.getPatronID());
            history.setHelpTicketResolutionID(HelpTicketSpecs.RESOLUTION_TYPE_OTHER);
            EJBHelper.update(history);
            
            // this makes sure that we're not checking the vo back versus the entity... the entity
            // version is being re-found.
            history = HelpTicketHistory.findByPrimaryKey(history.getHelpTicketHistoryID());            
            
            // verify archive records
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM PatronArchive WHERE patronID = " + pat3.getPatronID()));
            // Only the new patrons pat3 and pat4 and the OTHER resolution are counted; rows
            // written for the original values during create are not asserted.
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM PatronArchive WHERE patronID = " + pat4.getPatronID()));
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM SitePatronArchive WHERE patronID = " + pat3.getPatronID()));
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM SitePatronArchive WHERE patronID = " + pat4.getPatronID()));
            assertEquals(new Long(1), DbUtil.getQueryLong(setup.getConnection(), "SELECT COUNT(*) FROM HelpTicketResolutionArchive WHERE helpTicketResolutionID = " + HelpTicketSpecs.RESOLUTION_TYPE_OTHER));
            
            EJBHelper.delete(history);
        }
        finally {
            setup.removeAllAuditAndArchiveRecords();
            setup.removeAdds();
        }
    }
    
    /**
     * Checks that removing a help ticket also removes its history rows, by expecting a later
     * primary-key lookup of the history to fail.
     */
    public void testWhenTicketGetsDeletedAndHistoryGetsDeleted() 
        throws Exception
    {
        try { 
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            AuditHelper ah = (AuditHelper) EJBFactory.lookup(AuditHelperBean.class);
            // As in the basic-create tests, a user archive is written for the patron before the
            // ticket fixtures are added.
            ah.createUserArchive(pat.getUserID());
            TestAssetAndItem assetAndItem = TestAssetAndItem.getInstance();
            setup.add(assetAndItem);
            TestHelpTicket ticket = TestHelpTicket.getInstance(assetAndItem.getCopyID(), pat.getPatronID(), 0L);
            setup.add(ticket);
            TestHelpTicketHistory history = TestHelpTicketHistory.getInstance(ticket.getHelpTicketID());
            setup.add(history);
            // test that deleting the helpticket removes the helpticket history
            ticket.remove();
        
            // Runs right after ticket.remove(); the lookup is expected to throw, which the catch
            // below accepts as the passing outcome.
            try {
                HelpTicketHistory test = HelpTicketHistory.findByPrimaryKey(history.getHelpTicketHistoryID());
                // fail throws a JUnit AssertionFailedError, which is an Error rather than an
                // Exception, so the catch block below does not swallow it and the test fails if
                // the history was still found.
                fail("Should not have found HelpTicket ticketID.  TicketID found was: " + test.getHelpTicketID() + " " +
                        "HelpTicket should be null.");
            }
            catch (Exception e) {
                // expected      
                }
        }
        finally
        {
            setup.removeAllAuditAndArchiveRecords();
            setup.removeAdds();
        }

    }
    
    /**
     * Lets the class run on its own by passing its fully qualified name to DestinyTestRunner.
     */
    public static void main(String[] args) 
        throws Exception
    {    
        // run this class using DestinyTestRunner
        String[] testCaseName = { HelpTicketHistoryTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {        
        // The test_type system property only feeds the condition below. A new TestSuite holds no
        // tests, so countTestCases() < 1 is true and getSpecificTestMethods always fills the
        // suite, whether or not the property is set.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        if (testType != null || newSuite.countTestCases() < 1)
        {
            // run this class using the typical junit test set up
            newSuite = getSpecificTestMethods(HelpTicketHistoryTest.class);
        }

        // Wrapping the suite in EntityTestSetup also stores it in the static field that every test
        // method uses.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
   
}
