/*
 * Tests the Hold entity bean against a live database: its create overloads and their defaults, its
 * finders, several accessors, declined-note truncation, and cascade deletes from a patron or a
 * bib. suite() wraps the tests in an EntityTestSetup and keeps it in the static setup field, which
 * every test reads for the site ID, the connection and the add/remove tracking, so suite() must
 * run before any test. Each test gets a fresh bib, copy and patron from setUp, and tearDown
 * removes them. Tests that build more data remove it in finally blocks, and raw SQL counts check
 * rows apart from the bean layer.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestReserve;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestHoldHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.transaction.UserTransaction;

import junit.framework.Test;
import junit.framework.TestSuite;

/** 
 * Used to test the hold entity bean.
 */
public final class HoldTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Assigned only in suite(); until then it is null, so setUp and every test depend on the suite
	 * having been built first.
	 */
	private static EntityTestSetup setup = null;
	/**
	 * Bib and copy made by setUp for each test; their bibID and copyID feed the direct Hold.create
	 * calls, and tearDown removes them.
	 */
	private BibAndCopyID idValues = null;
	/**
	 * Patron made by setUp for each test and used as the default hold owner; tearDown deletes it
	 * through EJBHelper.
	 */
	private Long patronID = null;

	/** 
	 * Standard constructor.
	 */	
	public HoldTest(String name) {
	    super(name);
	}

	/**  
	* Set up environment for tests.
	*/
	@Override
	protected void setUp() throws Exception {
		// The base fixture is prepared before any test data is added.
		super.setUp();
		
		// Adds one bib with a copy at the suite's site; each test starts with its own pair.
		idValues = TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(), "Test Title", "Test Author", 2,
				"T 1456", "FIC TestMe");
		patronID = TestPatronHelper.addPatron(setup.getSiteID(), "P 54362", "Joe", "Tester"); 
		
	}
	
	/**
	 * Clean up environment for tests.
	 */
	@Override
	protected void tearDown() throws Exception {
	   // Removes the fixture in reverse order of setUp, after any holds a test made have been
	   // removed in that test's own finally block.
	   TestBibAndCopyHelper.removeBibAndCopy(idValues);
	   EJBHelper.delete(Patron.class, patronID);
	   super.tearDown();
	}
	
	/**
	 * Test the cascade delete from the patron to the hold.
	 * 
	 * @throws Exception
	 */
	public void testCascadeDeleteFromPatron() throws Exception {
	    // A patron with a title hold is deleted, and both the raw row count and the finder must
	    // then show the hold gone.
	    Long siteID = setup.getSiteID();
	    TestHoldTitle hold = null;
	    Long bibID = null;
	    TestPatron patron = TestPatron.getInstance();
	    // Set once the hold exists and cleared only when the finder proves the cascade removed it,
	    // so the finally block deletes the hold only while it may still be there.
	    boolean needToRemoveHold = false;
	    try {
	        setup.add(patron);
	        
	        bibID = EntityTestSetup.addBib(siteID);
	        hold = TestHoldTitle.createPending(patron.getPatronID(), bibID);
	        setup.add(hold);
	        needToRemoveHold = true;
	        
	        // Counting rows with raw SQL checks the table itself, apart from the bean layer.
	        String sql = "SELECT COUNT(*) FROM Hold WHERE HoldID = " +
	        hold.getHoldID();
	        
	        // The finder must return the hold before the delete, so the later FinderException can
	        // only come from the cascade.
	        Hold bean = Hold.findByPrimaryKey(hold.getHoldID());
	        bean.getHoldID();
	        assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
	        
	        // Deleting the patron must cascade to its hold: the count drops from 1 to 0.
	        EJBHelper.delete(Patron.class, patron.getPatronID());
	        
	        assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
	        
	        // A missing row must make the finder throw FinderException. If it returns a bean
	        // instead, fail throws an assertion error that this catch does not take, so the flag
	        // stays set.
	        try {
	           Hold.findByPrimaryKey(hold.getHoldID());
	           fail("Should not have found bean");
	        } catch (FinderException fex) {
	            needToRemoveHold = false;
	        }
	        
	    } finally {
			// Cleanup runs in dependency order: the hold (if still present), then the bib, then
			// the patron.
			if (needToRemoveHold) TestHoldHelper.removeHold(hold.getHoldID());
			TestBibHelper.removeBib(bibID);
			setup.remove(patron);
	    }
	}

	/**
	 * Test the district hold, auto fulfill and delivery method accessors.
	 * 
	 * @throws Exception
	 */
	public void testGettersSetters() throws Exception {
	    // Each setter is followed by EJBHelper.update and a fresh findByPrimaryKey, so every
	    // assertion reads the stored value rather than the object just changed. Each boolean is
	    // checked both true and false, so a default value alone cannot pass.
	    TestPatron p = TestPatron.getInstance();
	    TestBibAndCopy bibCopy = new TestBibAndCopy();
	    TestHoldCopy h = null;
	    try {
	        // Tracking starts before the first add, so removeAdds in finally removes everything
	        // added after this point, even when an assertion fails.
	        setup.trackAdds();
	        setup.add(p);
	        setup.add(bibCopy);
	        h = TestHoldCopy.createPending(p, bibCopy);
	        setup.add(h);
	        
	        Hold hold = Hold.findByPrimaryKey(h.getHoldID());
	        hold.setDistrictHold(true);
	        // The bean returned by update replaces the local reference.
	        hold = EJBHelper.update(hold);
	        
	        hold = Hold.findByPrimaryKey(h.getHoldID());
	        assertTrue(hold.isDistrictHold());
	        
	        hold.setDistrictHold(false);
	        hold = EJBHelper.update(hold);
	        
	        hold = Hold.findByPrimaryKey(h.getHoldID());
	        assertFalse(hold.isDistrictHold());
	        
	        hold.setAutoFulfill(true);
	        hold = EJBHelper.update(hold);
	        
	        hold = Hold.findByPrimaryKey(h.getHoldID());
	        assertTrue(hold.isAutoFulfill());
	        
	        hold.setAutoFulfill(false);
	        hold = EJBHelper.update(hold);
	        
	        hold = Hold.findByPrimaryKey(h.getHoldID());
	        assertFalse(hold.isAutoFulfill());
	        
	        // Two distinct values, 1 then 2, show that the stored delivery method follows each
	        // update.
	        hold.setDeliveryMethod(1L);
	        hold = EJBHelper.update(hold);
	        
	        hold = Hold.findByPrimaryKey(h.getHoldID());
	        assertEquals(1L, hold.getDeliveryMethod());
	        
	        hold.setDeliveryMethod(2L);
	        hold = EJBHelper.update(hold);
	        
	        hold = Hold.findByPrimaryKey(h.getHoldID());
	        assertEquals(2L, hold.getDeliveryMethod());
	        
	    } finally {
	        // always remove anything added
	        setup.removeAdds();
	    }
	    
	}
	
	/**
	 * Test the cascade delete from the bib to the Hold.
	 * 
	 * @throws Exception
	 */
	public void testCascadeDeleteFromBibMaster() throws Exception {
	    // Same pattern as the patron cascade test, but the bib is removed through its own entity
	    // bean, and the cascade must drop the hold row.
	    Long siteID = setup.getSiteID();
	    TestHoldTitle hold = null;
	    Long bibID = null;
	    TestPatron patron = TestPatron.getInstance();
	    boolean needToRemoveHold = false;
	    try {
	        
	        bibID = EntityTestSetup.addBib(siteID);
	        setup.add(patron);
	        hold = TestHoldTitle.createPending(patron.getPatronID(), bibID);
	        setup.add(hold);
	        // Cleared only when the finder later proves the hold gone; until then the finally
	        // block removes the hold itself.
	        needToRemoveHold = true;
	        
	        Hold bean = Hold.findByPrimaryKey(hold.getHoldID());
	        bean.getHoldID();
	        
	        String sql = "SELECT COUNT(*) FROM Hold WHERE HoldID = " +
	        hold.getHoldID();
	        
	        assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
	        
	        // Removing the BibMaster entity is the action under test; the count must go from 1 to
	        // 0.
	        BibMaster m = BibMaster.findByPrimaryKey(bibID);
	        m.remove();
	        
	        assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
	        
	        try {
	    	    Hold.findByPrimaryKey(hold.getHoldID());
	    	    fail("Should not have found bean");
	        } catch (FinderException fex) {
	             needToRemoveHold = false;
	        }
	        
	    } finally {
	        if (needToRemoveHold) TestHoldHelper.removeHold(hold.getHoldID());
	        TestBibHelper.removeBib(bibID);
	        setup.remove(patron);
	    }
	}
	
	/**
	 * Two bibs get one reserve each from the same patron. findReservesBySiteIDBibID must return
	 * only the reserve for the bib asked about.
	 */
	public void testFindReservesByBibIDSiteID() throws Exception {
		final Long siteID = setup.getSiteID();
		// Both reserves share the same window, from next week to 14 days out, so only the bib
		// tells them apart.
		final Timestamp NEXT_WEEK = TimestampHelper.getNextWeek();
		final Timestamp TWO_WEEKS_EOD = TimestampHelper.addDaysToNow(14, true);
		try {
			setup.trackAdds();
		
			TestBibAndCopy bibCopy1 = new TestBibAndCopy();
			setup.add(bibCopy1);
			TestBibAndCopy bibCopy2 = new TestBibAndCopy();
			setup.add(bibCopy2);
			
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			// A new bib must start with no reserves; this shows the later count of 1 comes from r1
			// alone.
			Collection c = Hold.findReservesBySiteIDBibID(siteID, bibCopy1.getBibID());
			assertEquals(0, c.size());
			
			TestReserve r1 = TestReserve.createPending(patron, bibCopy1, NEXT_WEEK, TWO_WEEKS_EOD);
			setup.add(r1);
			TestReserve r2 = TestReserve.createPending(patron, bibCopy2, NEXT_WEEK, TWO_WEEKS_EOD);
			setup.add(r2);
			
			c = Hold.findReservesBySiteIDBibID(siteID, bibCopy1.getBibID());
			assertEquals(1, c.size());
			
			// With exactly one result, its hold ID must be r1's, not r2's.
			Hold h = (Hold) c.iterator().next();
			assertEquals(r1.getHoldID(),h.getHoldID());
			
			c = Hold.findReservesBySiteIDBibID(siteID, bibCopy2.getBibID());
			assertEquals(1, c.size());
			
			h = (Hold) c.iterator().next();
			assertEquals(r2.getHoldID(),h.getHoldID());
		} finally {
			setup.removeAdds();
		}
	}
	
	
    /**
     * The four-argument create has no copy, so the hold gets type 0, a null copy, pulled status 1,
     * and false or 0 for ready, auto fulfill, delivery method and district hold.
     */
    public void testCreateHold() throws Exception {
        // 86,400,000 ms is 24 × 60 × 60 × 1000, so the expiry date is one day from now.
        final Timestamp tomorrow = new Timestamp(System.currentTimeMillis() + 86400000L);
        Hold hold = null;
        
        try {
            hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, tomorrow);
            
            assertEquals(0, hold.getIsReady());
            assertEquals(0, hold.getType());
            assertEquals(idValues.bibID, hold.getBibID());
            assertEquals("default contraint should be pulled",1, hold.getPulledStatus());
            assertNull(hold.getCopyID());
            
            assertEquals(false,hold.isAutoFulfill());
            assertEquals(0,hold.getDeliveryMethod());
            assertEquals(false,hold.isDistrictHold());
            
        } finally {
            // Removes the hold even when an assertion above fails.
            EJBHelper.removeNoThrow(hold);
        }
        
    }
    
    /**
     * Test to make sure hold declinedNote is truncated in the update
     * method.
     * 
     * @throws Exception
     */
    public void testUpdateDeclinedNote() throws Exception {
    	// The note is 200 random characters. The suffix adds 29 more, making 229, and the later
    	// query matches only if exactly the first 200 are stored. So update must cut the note at
    	// 200 characters.
    	final Timestamp tomorrow = new Timestamp(System.currentTimeMillis() + 86400000L);
    	final String DECLINED_NOTE = RandomHelper.getChars(200);
    	Hold hold = null;
    	
    	try {
    		hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, tomorrow);
    		
    		// A newly created hold must have no declined note, so the later match can only come
    		// from the update.
    		assertEquals("should have null declinedNote", 1,
    				DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Hold WHERE " +
    						"DeclinedNote IS NULL and holdID = "+hold.getHoldID()));
    		
    		hold.setDeclinedNote(DECLINED_NOTE+"EXTRA_STUFF_SHOULD_BE_TRIMMED");
    		hold = EJBHelper.update(hold);
    		
    		hold = Hold.findByPrimaryKey(hold.getHoldID());
    		// The N prefix marks a national-character string literal. The row is matched on both
    		// the trimmed text and the hold ID.
    		assertEquals("should have trimmed declined note", 1,
    				DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Hold WHERE " +
    						"DeclinedNote = N'"+DECLINED_NOTE+"' and holdID = "+hold.getHoldID()));
    		
    		
    	} finally {
    		EJBHelper.removeNoThrow(hold);
    	}
    	
    }
    
    /**
     * Test create reserve capable hold. <p>Start date will start at the beginning of the day
     * and end date at the end of the day
     * 
     * @throws Exception
     */
    public void testCreateReserveHold() throws Exception {
        // The start date passed in is the last second of tomorrow, but the test expects the first
        // second of tomorrow to be stored. So create must move the reserve start to the beginning
        // of its day.
        final Timestamp tomorrow = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getTomorrow());
        final Timestamp tomorrowFirstSecondOfDay = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getTomorrow());
        // The end is already at the last second of its day, and the test expects it back unchanged
        // as the expire date.
        final Timestamp nextWeek = TimestampHelper.setToLastSecondOfDay(TimestampHelper.getNextWeek());
        Hold hold = null;
        
        try {
            // This create overload takes a reserve start date and an expire date.
            hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, tomorrow, nextWeek);
            
            assertEquals(0, hold.getIsReady());
            assertEquals(0, hold.getType());
            assertEquals(idValues.bibID, hold.getBibID());
            assertEquals("default contraint should be pulled",1, hold.getPulledStatus());
            assertNull(hold.getCopyID());
            assertEquals("bad startDate",tomorrowFirstSecondOfDay, hold.getReserveStartDate());
            assertEquals("bad endDate",nextWeek, hold.getExpireDate());
            
        } finally {
            EJBHelper.removeNoThrow(hold);
        }
        
    }
    
    /**
     * Passing a copy ID makes this a copy hold: type 1, with that copy stored.
     */
    public void testCreateHoldWithCopy() throws Exception {
        final Timestamp tomorrow = new Timestamp(System.currentTimeMillis() + 86400000L);
        Hold hold = null;
        
        try {
            hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, idValues.copyID, tomorrow);
            assertEquals(0, hold.getIsReady());
            assertEquals(1, hold.getType());
            assertEquals(idValues.bibID, hold.getBibID());
            assertEquals(idValues.copyID, hold.getCopyID());
        } finally {
            EJBHelper.removeNoThrow(hold);
        }
        
    }
    
    /**
     * Two patrons hold the same bib, so findByPrimaryKey must tell the holds apart by key alone.
     * The full value objects are compared.
     */
    public void testFindByPrimaryKey() throws Exception {
        final Timestamp tomorrow = new Timestamp(System.currentTimeMillis() + 86400000L);
        // Dropping the nanoseconds makes the expiry time whole seconds, so the stored and
        // read-back value objects can compare equal.
        tomorrow.setNanos(0);
        Hold hold = null;
        Hold hold2 = null;
        Patron patron2 = null;
        
        try {
	        // create another patron.
	        PatronVO vo = (PatronVO)EJBHelper.getVO(PatronVO.class);
	        List<SitePatronVO> sitePatrons = new ArrayList<SitePatronVO>();
	        sitePatrons.add((SitePatronVO) EJBHelper.getVO(SitePatronVO.class));
	        vo.setSitePatronVOs( sitePatrons );
	        vo.getSitePatronVOs().get( 0 ).setSiteID( setup.getSiteID() );
	        vo.getSitePatronVOs().get( 0 ).setPatronBarcode( "P 2736" );
	        vo.getSitePatronVOs().get( 0 ).setPatronTypeID( setup.getPatronTypeStudent());
	        vo.getSitePatronVOs().get( 0 ).setRoleID( setup.getDefaultRoleID() );
	        vo.getSitePatronVOs().get( 0 ).setUpdated( TimestampHelper.getNow() );
	        vo.setLastName( RandomHelper.getLastName() );
	        // The second patron is built from a PatronVO with one SitePatronVO at the suite's
	        // site, filled in before Patron.create is called.
	        patron2 = Patron.create(vo);

	        hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, tomorrow);
	        // Taken right after create, so the found hold must match the state at creation.
	        HoldVO originalValue = hold.getHoldValue();
	        hold2 = Hold.create(setup.getSiteID(), patron2.getPatronID(), idValues.bibID, tomorrow);
	
	        // make sure we get he right record
	        Hold foundHold = Hold.findByPrimaryKey(hold.getHoldID());
	        assertEquals("Didn't find the right Hold", originalValue, foundHold.getHoldValue());
	
	        foundHold = Hold.findByPrimaryKey(hold2.getHoldID());
	        assertEquals("Didn't find the right Hold", hold2.getHoldValue(), foundHold.getHoldValue());
        } finally {
            EJBHelper.removeNoThrow(hold);
            EJBHelper.removeNoThrow(hold2);
            // Deletes the second patron after both holds are gone.
            EJBHelper.delete(patron2);
        }
        
    }

    /**
     * Two holds on the same copy differ only in type (1 and 0), so findByCopyIDAndType(copy, 1)
     * must return just the first. After that hold is deleted, it must return none.
     */
    public void testFindByCopyIDAndType() throws Exception {
        final Timestamp tomorrow = TimestampHelper.getTomorrow();
        Long patronID2 = null;
        Hold hold = null;
        Hold hold2 = null;
        // Set once the first hold is deleted mid-test, so the finally block does not remove it a
        // second time.
        boolean isHoldDeleted = false;
        try {
            hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, idValues.copyID, tomorrow);
            hold.setType(1L);
            hold = EJBHelper.update(hold);
            
            // create another patron.
            patronID2 = TestPatronHelper.addPatron(setup.getSiteID());
            
            // create a hold of another type for the 2nd patron.
            hold2 = Hold.create(setup.getSiteID(), patronID2, idValues.bibID, idValues.copyID, tomorrow);
            // Type 0 keeps this hold out of the type-1 lookup.
            hold2.setType(0L);
            hold2 = EJBHelper.update(hold2);
            
            
            // get holds for copyID,type combination.
            // just check to make sure its the right one
            Collection<Hold> foundHolds = Hold.findByCopyIDAndType(idValues.copyID, 1L);
            assertEquals("Should only find one hold",1, foundHolds.size());
            assertEquals("wrong hold found",hold.getHoldID(), foundHolds.iterator().next().getHoldID());
            
            // Deleting here lets the test check that the finder result shrinks to 0.
            EJBHelper.deleteNoThrow(hold);
            isHoldDeleted = true;
            
            foundHolds = Hold.findByCopyIDAndType(idValues.copyID, 1L);
            assertEquals("Should only find one hold",0, foundHolds.size());
            
        } finally {
            // don't remove a hold again
            if (!isHoldDeleted) EJBHelper.removeNoThrow(hold);
            EJBHelper.removeNoThrow(hold2);
            
            TestPatronHelper.removePatron(patronID2);
        }
    
    }
    
    /**
     * Two patrons hold the same copy, and findByPatronAndCopy must return each patron's own hold.
     */
    public void testFindByPatronAndCopy() throws Exception {
        final Timestamp tomorrow = new Timestamp(System.currentTimeMillis() + 86400000L);
        // Whole seconds keep the compared value objects equal, as in testFindByPrimaryKey.
        tomorrow.setNanos(0);
        Long patronID2 = null;
        Hold hold = null;
        Hold hold2 = null;
        
        try {
            hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, idValues.copyID, tomorrow);
            HoldVO originalValue = hold.getHoldValue();
            
            // create another patron.
            patronID2 = TestPatronHelper.addPatron(setup.getSiteID());
            
            // create a hold for 2nd patron
            hold2 = Hold.create(setup.getSiteID(), patronID2, idValues.bibID, idValues.copyID, tomorrow);
            
            // make sure we get he right record
            Hold foundHold = Hold.findByPatronAndCopy(patronID, idValues.copyID);
            assertEquals("Didn't find the right Hold", foundHold.getHoldValue(), originalValue);
            
            foundHold = Hold.findByPatronAndCopy(patronID2, idValues.copyID);
            assertEquals("Didn't find the right Hold", foundHold.getHoldValue(), hold2.getHoldValue());
        } finally {
            EJBHelper.removeNoThrow(hold);
            EJBHelper.removeNoThrow(hold2);
            
            TestPatronHelper.removePatron(patronID2);
        }
        
    }

    /**
     * One patron holds two different bibs. findBySiteAndBibID must return exactly one hold for
     * each bib, and it must be the right one.
     */
    public void testFindBySiteAndBibID() throws Exception {
        final Timestamp tomorrow = new Timestamp(System.currentTimeMillis() + 86400000L);
        tomorrow.setNanos(0);
        Hold hold = null;
        Hold hold2 = null;
        BibAndCopyID bibCopy2 = null;
        
        try {
            // The second bib and copy are local to this test and are removed in the finally block.
            bibCopy2 = TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(), "sadf2", "sdf2", 2, "T 234122", "FIC 112");
            
            hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, idValues.copyID, tomorrow);
            hold2 = Hold.create(setup.getSiteID(), patronID, bibCopy2.bibID, bibCopy2.copyID, tomorrow);
            
            Collection holdColl = Hold.findBySiteAndBibID(setup.getSiteID(), idValues.bibID);
            Iterator itr = holdColl.iterator();
            
            // verify that it found the right hold and only it
            assertEquals("Should have found 1 hold", 1, holdColl.size());
            Hold foundHold = (Hold)itr.next();
            assertNotNull(foundHold);
            assertEquals("Didn't find the right Hold", hold.getHoldValue(), foundHold.getHoldValue());
            
            holdColl = Hold.findBySiteAndBibID(setup.getSiteID(), bibCopy2.bibID);
            itr = holdColl.iterator();
            
            assertEquals("Should have found 1 hold", 1, holdColl.size());
            foundHold = (Hold)itr.next();
            assertNotNull(foundHold);
            assertEquals("Didn't find the right Hold", hold2.getHoldValue(), foundHold.getHoldValue());
        } finally {
            // get rid of anything that could have been created
            EJBHelper.removeNoThrow(hold);
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy2);
        }
    }

    /**
     * The same bib is held at two sites, and a third hold is on another bib. findByBibID ignores
     * the site, so it must return exactly the two holds on the shared bib.
     */
    public void testFindByBibID() throws Exception {
        final Long siteID = setup.getSiteID();
        final Timestamp tomorrow = new Timestamp(System.currentTimeMillis() + 86400000L);
        tomorrow.setNanos(0);
        Hold hold = null;
        Hold hold2 = null;
        Long patronID2 = null;
        Long otherSite = null;
        Long addedSiteID = null;
        BibAndCopyID otherBibAndCopy = null;
        Hold otherHold = null;
        
        try {
            // A new site, so hold2 and patronID2 sit at a different site from the fixture.
            addedSiteID = TestSiteHelper.addSite(RandomHelper.getSiteName());
            otherSite = addedSiteID;
            
            hold= Hold.create(siteID, patronID, idValues.bibID, idValues.copyID, tomorrow);
            
            patronID2 = TestPatronHelper.addPatron(otherSite, "P 324", "ED", "ED");
            hold2 = Hold.create(otherSite, patronID2, idValues.bibID, idValues.copyID, tomorrow);
            
            // create ne with another bib to make sure we don't incorrectly
            // get it back.
            otherBibAndCopy = TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(), "Test Title2", 
            		"Test Author2", 2,
                    "T 14562", "FIC TestMe2");
            otherHold= Hold.create(siteID, patronID, otherBibAndCopy.bibID, otherBibAndCopy.copyID, tomorrow);
            
            // verify we find the right ones.
            Collection holdColl = Hold.findByBibID(idValues.bibID);
            assertEquals("Number of elements", 2, holdColl.size());
            Iterator holdItr = holdColl.iterator();
            
            Hold foundHold = (Hold)holdItr.next();
            assertNotNull(foundHold);
            // The finder's order is not assumed: each element must be one of the two expected
            // holds.
            assertTrue(foundHold.getHoldID().equals(hold.getHoldID()) || foundHold.getHoldID().equals(hold2.getHoldID()));
            
            Long firstHold = foundHold.getHoldID();
            
            foundHold = (Hold)holdItr.next();
            assertNotNull(foundHold);
            assertTrue(foundHold.getHoldID().equals(hold.getHoldID()) || foundHold.getHoldID().equals(hold2.getHoldID()));
            // The second element must differ from the first, so the two results are the two
            // distinct holds.
            assertTrue(!foundHold.getHoldID().equals(firstHold));
            
            
        } finally {
            EJBHelper.removeNoThrow(hold);
            EJBHelper.removeNoThrow(hold2);
            EJBHelper.removeNoThrow(otherHold);
            TestPatronHelper.removePatron(patronID2);
            
            TestBibAndCopyHelper.removeBibAndCopy(otherBibAndCopy);
            // The added site is removed last, after the hold and patron that belong to it.
            EntityTestSetup.removeSiteBackDoor(addedSiteID);
        }
    }
    
    /**
     * Two holds at different sites share group 500, and a third hold on another bib has no group.
     * findByHoldGroupID must return just the first two.
     */
    public void testFindByHoldGroupID() throws Exception {
        final Long GROUP_ID = new Long(500L);
        final Long siteID = setup.getSiteID();
        final Timestamp tomorrow = new Timestamp(System.currentTimeMillis() + 86400000L);
        tomorrow.setNanos(0);
        Hold hold = null;
        Hold hold2 = null;
        Long patronID2 = null;
        Long otherSite = null;
        Long addedSiteID = null;
        BibAndCopyID otherBibAndCopy = null;
        Hold otherHold = null;
        
        try {
            addedSiteID = TestSiteHelper.addSite(RandomHelper.getSiteName());
            otherSite = addedSiteID;
            
            hold= Hold.create(siteID, patronID, idValues.bibID, idValues.copyID, tomorrow);
            hold.setHoldGroupID(GROUP_ID);
            // The group ID is written back through update before the finder runs.
            hold = EJBHelper.update(hold);
            
            patronID2 = TestPatronHelper.addPatron(otherSite, "P 324", "ED", "ED");
            hold2 = Hold.create(otherSite, patronID2, idValues.bibID, idValues.copyID, tomorrow);
            hold2.setHoldGroupID(GROUP_ID);
            hold2 = EJBHelper.update(hold2);
            
            
            // create one with another bib and no group ID so that we
            // also don't get it
            otherBibAndCopy = TestBibAndCopyHelper.addBibAndCopy(setup.getSiteID(), "Test Title2", 
            		"Test Author2", 2,
                    "T 14562", "FIC TestMe2");
            otherHold= Hold.create(siteID, patronID, otherBibAndCopy.bibID, otherBibAndCopy.copyID, tomorrow);
            
            // verify we find the right ones.
            Collection holdColl = Hold.findByHoldGroupID(GROUP_ID);
            assertEquals("Number of elements", 2, holdColl.size());
            Iterator holdItr = holdColl.iterator();
            
            Hold foundHold = (Hold)holdItr.next();
            assertNotNull(foundHold);
            assertTrue(foundHold.getHoldID().equals(hold.getHoldID()) || foundHold.getHoldID().equals(hold2.getHoldID()));
            // Besides the hold ID, each result must carry the group ID it was found by.
            assertEquals(GROUP_ID, foundHold.getHoldGroupID());
            
            Long firstHold = foundHold.getHoldID();
            
            foundHold = (Hold)holdItr.next();
            assertNotNull(foundHold);
            assertTrue(foundHold.getHoldID().equals(hold.getHoldID()) || foundHold.getHoldID().equals(hold2.getHoldID()));
            assertEquals(GROUP_ID, foundHold.getHoldGroupID());
            assertTrue(!foundHold.getHoldID().equals(firstHold));
            
        } finally {
            EJBHelper.removeNoThrow(hold);
            EJBHelper.removeNoThrow(hold2);
            EJBHelper.removeNoThrow(otherHold);
            TestPatronHelper.removePatron(patronID2);
            
            TestBibAndCopyHelper.removeBibAndCopy(otherBibAndCopy);
            EntityTestSetup.removeSiteBackDoor(addedSiteID);
        }
    }
    
    
    /**
     * A capable reserve hold has a start date set.  make sure that the holds reserve priority
     * is set if this is a reserve Hold.
     * 
     * @throws Exception
     */
    public void testCreateWithReserveStartDateSetsPriority() throws Exception {
    	// A reserve hold is one with a start date. Creating with start and end both tomorrow must
    	// give priority 5, and a null start must not.
    	Hold hold = null;
    	final Timestamp tomorrow = TimestampHelper.getTomorrow(true);
    	
    	
    	try {
    		hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, tomorrow, tomorrow);
    		assertEquals("Reserve Hold should have proper priority",5L ,hold.getPriority());
    		// The first hold is removed here, so the finally block only has to remove the second.
    		EJBHelper.removeNoThrow(hold);
    		
    		// The cast picks the overload whose fourth argument is a Timestamp start date; a bare
    		// null would also fit the overload that takes a Long copy ID.
    		hold = Hold.create(setup.getSiteID(), patronID, idValues.bibID, (Timestamp)null, tomorrow);
    		assertTrue("If not Reserve Hold then not reserve priority",5L != hold.getPriority());

    	} finally {
            EJBHelper.removeNoThrow(hold);
        }
    }
    
    /**
     * Does a data commit cause data to be written?
     * 
     * @throws Exception
     */ 
    public void testDataCommitADataOverwriteDoesntHappenDeleteCopy() throws Exception {
		// Inside one user transaction, the hold's priority is updated through the bean and its
		// copy's row is deleted with raw SQL, then the hold's cache entry is invalidated and the
		// transaction committed. Afterwards the hold row must have a null CopyID.
		UserTransaction tx = null;
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();
		TestHoldTitle hold = null;
		
		final Long siteID = setup.getSiteID();
		final Connection conn = setup.getConnection();
		
		try {
			TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
			setup.add(patron);
			
			hold = TestHoldTitle.createPending(patron.getPatronID(), bibCopy.getBibID());
			setup.add(hold);
			
			// The update, the raw delete and the invalidation all happen inside this transaction.
			tx = setup.beginUserTransaction();
			Hold h = Hold.findByPrimaryKey(hold.getHoldID());
			h.setPriority(3L);
			h = EJBHelper.update(h);
			
			// now delete the copy behind the back of the entity bean
			DbUtilCommon.executeUpdate(conn, "DELETE FROM Copy WHERE CopyID = " + bibCopy.getCopyID());
			
			
			// invalidate the cache
			EJBHelper.invalidateEntityCache(Hold.class, hold.getHoldID());
			
			// Commit happens after the cache invalidation, so the committed hold state is written
			// after its cached entity was dropped.
			setup.commitUserTransaction(tx);
			// Clearing tx marks the transaction as done. The finally block passes tx on, so a
			// transaction left open by an exception is committed there.
			tx = null;
			
			assertEquals("CopyID should be null in database", 1, 
					DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE HoldID = " + 
							hold.getHoldID() + " AND CopyID IS NULL"));
			
			assertNull("CopyID should be null", hold.getCopyID());
			
		} finally {
			setup.commitUserTransaction(tx);
			
			// hold stays null if createPending threw, and this guard skips removing it then.
			if (hold != null) TestHoldHelper.removeHold(hold.getHoldID());
			TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
			setup.remove(patron);
		}
	}
    
    /**
     * Intentionally empty.
     */
    public void testLosingDataDuringInvalidation() throws Exception {
    }   
    
    
    /**
     * Configures logging first, then runs this class by name through DestinyTestRunner.
     */
    public static void main(String[] args) {
      DestinyConfigurator.configure();
      String[] testCaseName = { HoldTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * This method returns a suite of tests that are to be run 
     * automatically by the JUnit framework.
     *
     * @return Test The instance of Test containing all tests 
     *				to run for this TestCase.
     */
    public static Test suite()
    {
        TestSuite newSuite = null;
        // Reads the test_type system property.
        String testType = System.getProperty("test_type");
        
		newSuite = new TestSuite();
		// A new TestSuite holds no tests, so countTestCases() is below 1 and this branch runs
		// whatever test_type holds.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(HoldTest.class);
        }
	    
	    // Wrapping the suite in EntityTestSetup and keeping it in the static field is what gives
	    // every test its site ID, connection and tracking.
	    setup = new EntityTestSetup(newSuite);
	    return setup;
	}
}
