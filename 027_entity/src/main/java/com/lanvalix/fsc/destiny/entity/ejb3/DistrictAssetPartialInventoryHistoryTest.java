/*
 * Tests the DistrictAssetPartialInventoryHistory entity against the database: creating it from
 * arguments or from a value object, finding it by name, by state inventory ID and by running,
 * completed or archived status, and checking that removing it clears the link on site
 * PartialInventoryHistory rows. Each test gets a connection from the static EntityTestSetup built
 * in suite(). It calls trackAdds before any add, so removeAdds in its finally block deletes the
 * fixtures it registered. Results are checked through entity finders and getters, or by raw SQL
 * counts through DbUtil. tearDown also deletes every district partial inventory history row, so
 * tests do not see each other's data.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DistrictAssetPartialInventoryHistoryTest
   extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";
   
   /**
    * Assigned only in suite(); every test calls methods on it, so a test method run without going
    * through suite() fails with a NullPointerException.
    */
   private static EntityTestSetup setup = null;
   
   public DistrictAssetPartialInventoryHistoryTest(String name)
   {
      super(name);
   }
   
   protected void setUp()
      throws Exception
   {
      super.setUp();
   }
   
   protected void tearDown()
      throws Exception
   {
      // Clears every district partial inventory history before the base tear down, so counts such
      // as the unfiltered COUNT(*) in testCreateWithVO, which expects exactly 1, start from an
      // empty table.
      TestDistrictPartialInventoryHistory.removeAllDistrictPartialInventoryHistories();
      super.tearDown();
   }
   
   public void testCreate()
      throws Exception
   {
      Connection conn = setup.getConnection();
      // The user fixture supplies the startedByUserID; registering it with setup.add lets
      // removeAdds delete it afterwards.
      TestDistrictUser dua = TestDistrictUser.getInstance(false, false, false, false, true);
      DistrictAssetPartialInventoryHistory dapih = null;
      String NAME = RandomHelper.getChars(20);
      // The expected sort key is computed the same way the entity is expected to derive it, so the
      // SQL below can match the stored namesortkey column exactly.
      String NAME_SORT_KEY = StringHelper.makeSortKey(NAME, 90);
      
      try
      {
         // Tracking must start before the first add, or removeAdds in the finally block would not
         // know which fixtures to delete.
         setup.trackAdds();
         setup.add(dua);
         
         dapih = DistrictAssetPartialInventoryHistory.create(NAME, dua.getUserID(), 4);
         assertNotNull(dapih);
         
         // checkInOnScan is not passed to create, so requiring it to be 1 checks that create
         // stores it as true by default; the N prefix marks the string literals as Unicode for the
         // name columns.
         String sql = "select count(*) from DistrictAssetPartialInventoryHistory where districtpartialID = " + dapih.getDistrictPartialID()
            + " AND name = N'" + NAME + "' AND namesortkey = N'" + NAME_SORT_KEY 
            + "' AND startedByUserID = " + dua.getUserID() 
            + " AND checkInOnScan = 1";
         long count = DbUtil.getQueryCount(conn, sql);
         assertEquals("wrong count", 1, count);
      }
      finally
      {
         // The entity is removed first, before removeAdds deletes the user it records as its
         // starter.
         EJBHelper.removeNoThrow(dapih);
         setup.removeAdds();
      }
   }
   
   public void testCreateWithVO()
      throws Exception
   {
      TestDistrictUser dua = TestDistrictUser.getInstance(false, false, false, false, true);
      DistrictAssetPartialInventoryHistory dapih = null;
      String NAME = RandomHelper.getChars(20);
      String NAME_SORT_KEY = StringHelper.makeSortKey(NAME, 90);
      Timestamp TOMORROW = TimestampHelper.getTomorrow();
      Timestamp TODAY = TimestampHelper.getNow();
      Timestamp YESTERDAY = TimestampHelper.getYesterday();
      
      try
      {
         setup.trackAdds();
         setup.add(dua);
         
         DistrictAssetPartialInventoryHistoryVO vo = (DistrictAssetPartialInventoryHistoryVO)EJBHelper.getVO(DistrictAssetPartialInventoryHistoryVO.class);
         
         // Verify that the VO matches the number of setters in the entity
         // If you add more columns to the entity, add them to the VO as well
         int ejbSetterCount = 0;
         // getDeclaredMethods returns only methods declared on the class itself, of any
         // visibility, and every name starting with "set" counts; the expected 20 is fixed, so
         // adding or removing any such method on the entity class fails this assertion.
         Method[] methods = vo.getBackingBeanClass().getDeclaredMethods();
         for (Method method : methods)
         {
            if (method.getName().startsWith("set"))
            {
               ejbSetterCount++;
            }
         }
         assertEquals("Wrong number of setters in entity.  Were columns added to or removed from DistrictAssetPartialInventoryHistory???", 20, ejbSetterCount);
         
         int voSetterCount = 0;
         // The VO must declare exactly as many setters as the entity, so a column added to one
         // class but not the other is caught here before any data is written.
         methods = vo.getClass().getDeclaredMethods();
         for (Method method : methods)
         {
            if (method.getName().startsWith("set"))
            {
               voSetterCount++;
            }
         }
         assertEquals("Wrong number of setters in VO.  Were columns added to or removed from DistrictAssetPartialInventoryHistoryVO???", ejbSetterCount, voSetterCount);

         // 333 is set only so the later assertFalse can show that create ignores a supplied ID and
         // generates its own.
         vo.setDistrictPartialID(new Long(333)); // Generated field
         
         // Set all values
         vo.setAccountedFor(new Long(1));
         vo.setArchived(true);
         vo.setCheckInOnScan(false);
         vo.setCollectionType(1);
         vo.setCompletedReportJobID(new Long(33));
         vo.setConsumablesAdjusted(new Long(44));
         // Yesterday, today and tomorrow are three distinct dates for the start, scheduled end and
         // end fields, so a mapping that swaps any two of them fails the date assertions below.
         vo.setDateEnded(TOMORROW);
         vo.setDateStarted(YESTERDAY);

         vo.setIncludeConsumables(true);
         vo.setIncludeCopiesWithBarcodes(true);
         vo.setIncludeCopiesWithoutBarcodes(true);
         vo.setMarkedLost(Boolean.TRUE);
         vo.setName(NAME); // generates NameSortKey
         // This value is set after setName; the assertion on getNameSortKey expects
         // makeSortKey(NAME, 90) instead, which shows the key comes from the name and this
         // explicit value is not kept.
         vo.setNameSortKey("won't show up");
         vo.setScheduledEndDate(TODAY);
         vo.setStartedByUserID(dua.getUserID());
         vo.setStateInventoryID(new Long(88));
         vo.setUnaccountedFor(new Long(90));

         dapih = DistrictAssetPartialInventoryHistory.create(vo);
         assertNotNull(dapih);
         
         // Fetch again in case the EJB isn't blindly accepting what the VO said
         dapih = DistrictAssetPartialInventoryHistory.findByPrimaryKey(dapih.getDistrictPartialID());
         
         // Counting every row in the table, not a filtered set, only gives 1 because tearDown
         // empties the table after each test.
         long count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM DistrictAssetPartialInventoryHistory");
         assertEquals("wrong count", 1, count);
         
         // Check values
         assertFalse("getDistrictPartialID should be auto-generated", (new Long(333)).equals(dapih.getDistrictPartialID()));
         assertEquals("getAccountedFor", new Long(1), dapih.getAccountedFor());
         assertEquals("isArchived", true, dapih.isArchived());
         assertEquals("isCheckInOnScan", false, dapih.isCheckInOnScan());
         assertEquals("getCollectionType", 1, dapih.getCollectionType());
         assertEquals("getCompletedReportJobID", new Long(33), dapih.getCompletedReportJobID());
         assertEquals("getConsumablesAdjusted", new Long(44), dapih.getConsumablesAdjusted());
         assertEquals("getDateEnded", TOMORROW, dapih.getDateEnded());
         assertEquals("getDateStarted", YESTERDAY, dapih.getDateStarted());
         assertEquals("isIncludeConsumables", true, dapih.isIncludeConsumables());
         assertEquals("isIncludeCopiesWithBarcodes", true, dapih.isIncludeCopiesWithBarcodes());
         assertEquals("isIncludeCopiesWithoutBarcodes", true, dapih.isIncludeCopiesWithoutBarcodes());
         assertEquals("getMarkedLost", Boolean.TRUE, dapih.getMarkedLost());
         assertEquals("getName", NAME, dapih.getName());
         assertEquals("getNameSortKey", NAME_SORT_KEY, dapih.getNameSortKey());
         assertEquals("getScheduledEndDate", TODAY, dapih.getScheduledEndDate());
         assertEquals("getStartedByUserID", dua.getUserID(), dapih.getStartedByUserID());
         assertEquals("getStateInventoryID", new Long(88), dapih.getStateInventoryID());
         assertEquals("getUnaccountedFor", new Long(90), dapih.getUnaccountedFor());
      }
      finally
      {
         EJBHelper.removeNoThrow(dapih);
         setup.removeAdds();
      }
   }
   
   public void testFindByName()
      throws Exception
   {
      TestDistrictUser dua = TestDistrictUser.getInstance(false, false, false, false, true);
      DistrictAssetPartialInventoryHistory dapih = null;
      DistrictAssetPartialInventoryHistory dapihTxt1 = null;
      String NAME = RandomHelper.getChars(20);
      
      try
      {
         setup.trackAdds();
         setup.add(dua);
         
         try
         {
            // The finder reports no match by throwing FinderException rather than returning null;
            // at this point nothing with NAME exists.
            DistrictAssetPartialInventoryHistory.findByName(NAME, 4);
            fail("should have caught FinderException");
         }
         catch (FinderException ex)
         {
            // this is what should happen
         }
         
         dapih = DistrictAssetPartialInventoryHistory.create(NAME, dua.getUserID(), 4);
         assertNotNull(dapih);
         DistrictAssetPartialInventoryHistory dapih2 = DistrictAssetPartialInventoryHistory.findByName(NAME, 4);
         assertEquals("bad id", dapih.getDistrictPartialID(), dapih2.getDistrictPartialID());
         
         try
         {
            // The same name with a different trailing int finds nothing, so each lookup sees only
            // records created with the same value.
            DistrictAssetPartialInventoryHistory.findByName(NAME, 1);
            fail("should have caught FinderException");
         }
         catch (FinderException ex)
         {
            // this is what should happen
         }
         
         // A second record may share NAME when its trailing int differs; both exist at once until
         // the finally block.
         dapihTxt1 = DistrictAssetPartialInventoryHistory.create(NAME, dua.getUserID(), 1);
         assertNotNull(dapihTxt1);
         DistrictAssetPartialInventoryHistory dapihTxt2 = DistrictAssetPartialInventoryHistory.findByName(NAME, 1);
         assertEquals("bad id", dapihTxt1.getDistrictPartialID(), dapihTxt2.getDistrictPartialID());
         
         // once the inventory is archived, we won't be able to find it
         dapihTxt2.setArchived(true);
         // The instance returned by update replaces the old reference, and the archived flag must
         // be saved this way before the finder below can skip the record.
         dapihTxt2 = EJBHelper.update(dapihTxt2);
         try
         {
            DistrictAssetPartialInventoryHistory.findByName(NAME, 1);
            fail("should have caught FinderException");
         }
         catch (FinderException ex)
         {
            // this is what should happen
         }
      }
      finally
      {
         // Both records are removed separately because each was created with its own trailing int.
         EJBHelper.removeNoThrow(dapih);
         EJBHelper.removeNoThrow(dapihTxt1);
         setup.removeAdds();
      }      
   }
   
   public void testFindByStateInventoryID()
      throws Exception
   {
      TestDistrictUser dua = TestDistrictUser.getInstance(false, false, false, false, true);
      DistrictAssetPartialInventoryHistory dapih = null;
      DistrictAssetPartialInventoryHistory dapihTxt1 = null;
      String NAME = RandomHelper.getChars(20);
      
      try
      {
         setup.trackAdds();
         setup.add(dua);
         
         dapih = DistrictAssetPartialInventoryHistory.create(NAME, dua.getUserID(), 1);
         dapih.setStateInventoryID(new Long(100));
         // The new state inventory ID is written through update; otherwise the finder below would
         // query before the change reaches the database.
         EJBHelper.update(dapih);
         
         // Passes only if the finder returns a non-null result for ID 100.
         assertNotNull(DistrictAssetPartialInventoryHistory.findByStateInventoryID(new Long(100)));
      }
      finally
      {
         EJBHelper.removeNoThrow(dapih);
         EJBHelper.removeNoThrow(dapihTxt1);
         setup.removeAdds();
      }      
   }
   
   public void testRemovingDistrictAPIHNullsSiteAPIHDistictPartialID()
      throws Exception
   {
      Connection conn = setup.getConnection();
      TestDistrictUser dua = TestDistrictUser.getInstance(false, false, false, false, true);
      DistrictAssetPartialInventoryHistory dapih = null;
      TestPartialInventoryHistory apih = null;
      String NAME = RandomHelper.getChars(20);
      boolean isRemoved = false; // Keeps the finally block from removing dapih a second time
            
      try
      {
         setup.trackAdds();
         setup.add(dua);
         // The site fixture is built but not yet saved; its districtPartialID is set before
         // setup.add so that the saved row carries the link.
         apih = TestPartialInventoryHistory.getInstance(dua.getUserID());
         
         dapih = DistrictAssetPartialInventoryHistory.create(NAME, dua.getUserID(), 4);
         assertNotNull(dapih);
         
         // Link the TestPartialInventoryHistory instance to the district partial inventory.
         apih.setDistrictPartialID(dapih.getDistrictPartialID());
         setup.add(apih);
         
         // Checks that exactly one site row, matched by its partialID and starting user, points at
         // the new district record.
         String sql = "select count(*) from PartialInventoryHistory where districtpartialID = " + dapih.getDistrictPartialID()
         + " AND startedByUserID = " + dua.getUserID() 
         + " AND partialID = " + apih.getPartialID();
         long count = DbUtil.getQueryCount(conn, sql);
         assertEquals("wrong count", 1, count);
         
         // Now remove the DistrictAssetPartialInventoryHistory instance and be sure that it has nulled out the associated
         // PartialID on any associated site PartialInventoryHistory instances.
         dapih.remove();
         // The flag is set right after remove succeeds, so the finally block does not try to
         // remove the same entity a second time.
         isRemoved = true;

         // The same site row is found again, now with a null districtPartialID: removing the
         // district record clears the link but keeps the site row.
         sql = "select count(*) from PartialInventoryHistory where districtpartialID IS NULL " + " AND startedByUserID = " + dua.getUserID() 
            +" AND partialID = " + apih.getPartialID();
         count = DbUtil.getQueryCount(conn, sql);
         assertEquals("wrong count", 1, count);
      }
      finally
      {
         if (!isRemoved)
         {
            EJBHelper.removeNoThrow(dapih);
         }
         // Deletes the site fixture and the user that were registered with add.
         setup.removeAdds();
      }
   }
   
   public void testGetRunningDistrictInventories()
      throws Exception
   {
      // Fixtures are only built here; each row is written when setup.add runs, so the setters
      // below take effect only if they are called before that add.
      TestDistrictPartialInventoryHistory districtPartial = TestDistrictPartialInventoryHistory.getInstance(null, 4);
      TestDistrictPartialInventoryHistory districtPartial2 = TestDistrictPartialInventoryHistory.getInstance(null, 4);
      TestDistrictPartialInventoryHistory districtPartial3 = TestDistrictPartialInventoryHistory.getInstance(null, 4);
      TestDistrictPartialInventoryHistory districtPartial4 = TestDistrictPartialInventoryHistory.getInstance(null, 4);
      TestDistrictPartialInventoryHistory districtPartialTxt = TestDistrictPartialInventoryHistory.getInstance(null, 1);
      TestDistrictPartialInventoryHistory districtPartialTxt2 = TestDistrictPartialInventoryHistory.getInstance(null, 1);
      TestDistrictPartialInventoryHistory districtPartialTxt3 = TestDistrictPartialInventoryHistory.getInstance(null, 1);
      TestDistrictPartialInventoryHistory districtPartialTxt4 = TestDistrictPartialInventoryHistory.getInstance(null, 1);
      TestDistrictPartialInventoryHistory districtPartialTxtArchived = TestDistrictPartialInventoryHistory.getInstance(null, 1);
      TestDistrictPartialInventoryHistory districtPartialCompleted = TestDistrictPartialInventoryHistory.getInstance(null, 1);
      TestDistrictPartialInventoryHistory districtPartialNotComplete = TestDistrictPartialInventoryHistory.getInstance(null, 1);
      TestDistrictPartialInventoryHistory districtPartialTxtNonState = TestDistrictPartialInventoryHistory.getInstance(null, 1);
      
      TestPartialInventoryHistory partialTxt = TestPartialInventoryHistory.getInstance(null, 1);
      TestPartialInventoryHistory partialTxt2 = TestPartialInventoryHistory.getInstance(null, 1);
      TestPartialInventoryHistory partialTxt3 = TestPartialInventoryHistory.getInstance(null, 1);
      TestPartialInventoryHistory partialTxt4 = TestPartialInventoryHistory.getInstance(null, 1);
      TestPartialInventoryHistory partialNotFinalized = TestPartialInventoryHistory.getInstance(null, 1);
      TestPartialInventoryHistory partialNotFinalized2 = TestPartialInventoryHistory.getInstance(null, 1);
      TestPartialInventoryHistory partialFinalized = TestPartialInventoryHistory.getInstance(null, 1);
            
      try
      {
         setup.trackAdds();
                  
         // Need to change the dates before adding it.  only the constructor sets this time
         // and it is the same for all ejbs, so we'll need to postpone the data change
         Timestamp now = TimestampHelper.getNow();

         // Adding partials for collection type 4
         districtPartial.setDateStarted(TimestampHelper.gimmeAWeekAgo());
         districtPartial2.setDateStarted(TimestampHelper.addDaysToNow(-3));
         districtPartial2.setName("Joe");
         // districtPartial3 and districtPartial4 share the single captured now value, so they
         // start at the same time and the name decides their order ("AAA" before "BBB").
         districtPartial3.setDateStarted(now);
         districtPartial3.setName("AAA");
         districtPartial4.setDateStarted(now);
         districtPartial4.setName("BBB");
         // Setting an end date is the only difference from the other three rows with this value,
         // and this row is expected among the completed results and not among the running ones.
         districtPartial4.setDateEnded(now);
         
         // They should be returned in date started order.  Same date order is then alphabetical.
         setup.add(districtPartial);
         setup.add(districtPartial2);
         setup.add(districtPartial3);
         setup.add(districtPartial4);
         
         // Adding state partials
         districtPartialTxt.setDateStarted(TimestampHelper.gimmeAWeekAgo());
         districtPartialTxt.setStateInventoryID(new Long(1));
         districtPartialTxt2.setDateStarted(TimestampHelper.addDaysToNow(-3));
         districtPartialTxt2.setName("Joe");
         districtPartialTxt2.setStateInventoryID(new Long(1));
         districtPartialTxt3.setDateStarted(now);
         districtPartialTxt3.setName("AAA");
         districtPartialTxt3.setStateInventoryID(new Long(1));
         districtPartialTxt4.setDateStarted(now);
         districtPartialTxt4.setName("BBB");
         districtPartialTxt4.setDateEnded(now);
         districtPartialTxt4.setStateInventoryID(new Long(1));
         // Ended and archived; it is expected only in the archived results, not among the
         // completed ones.
         districtPartialTxtArchived.setName("Archie");
         districtPartialTxtArchived.setDateStarted(now);
         districtPartialTxtArchived.setDateEnded(now);
         districtPartialTxtArchived.setArchived(true);
         districtPartialTxtArchived.setStateInventoryID(new Long(1));
         districtPartialNotComplete.setName("Incomplete");
         districtPartialNotComplete.setDateStarted(now);
         districtPartialNotComplete.setDateEnded(now);
         districtPartialNotComplete.setStateInventoryID(new Long(1));
         districtPartialCompleted.setName("Complete");
         districtPartialCompleted.setDateStarted(now);
         districtPartialCompleted.setDateEnded(now);
         districtPartialCompleted.setStateInventoryID(new Long(1));
         // Same name as the archived row, but it has no state inventory ID and is not archived; it
         // is expected among the completed results and not the archived ones.
         districtPartialTxtNonState.setName("Archie");
         districtPartialTxtNonState.setDateStarted(now);
         districtPartialTxtNonState.setDateEnded(now);
         
         // They should be returned in date started order.  Same date order is then alphabetical.
         setup.add(districtPartialTxt);
         setup.add(districtPartialTxt2);
         setup.add(districtPartialTxt3);
         setup.add(districtPartialTxt4);
         setup.add(districtPartialTxtArchived);
         setup.add(districtPartialTxtNonState);
         setup.add(districtPartialNotComplete);
         setup.add(districtPartialCompleted);
         
         // Each site fixture gets its district record's generated ID, which exists only after that
         // district fixture has been added above.
         partialTxt.setDistrictPartialID(districtPartialTxt.getDistrictPartialID());
         setup.add(partialTxt);
         partialTxt2.setDistrictPartialID(districtPartialTxt2.getDistrictPartialID());
         
         setup.add(partialTxt2);         
         
         partialTxt3.setDistrictPartialID(districtPartialTxt3.getDistrictPartialID());
         setup.add(partialTxt3);
         
         partialTxt4.setDistrictPartialID(districtPartialTxt4.getDistrictPartialID());
         setup.add(partialTxt4);
         
         // districtPartialNotComplete gets two site rows, and only the second has a finalized
         // date; districtPartialCompleted gets one finalized site row.
         partialNotFinalized.setDistrictPartialID(districtPartialNotComplete.getDistrictPartialID());
         setup.add(partialNotFinalized);
         
         partialNotFinalized2.setDistrictPartialID(districtPartialNotComplete.getDistrictPartialID());
         partialNotFinalized2.setFinalizedDate(TimestampHelper.getNow());
         setup.add(partialNotFinalized2);
         
         partialFinalized.setDistrictPartialID(districtPartialCompleted.getDistrictPartialID());
         partialFinalized.setFinalizedDate(TimestampHelper.getNow());
         setup.add(partialFinalized);
         
         Collection<DistrictAssetPartialInventoryHistory> coll = DistrictAssetPartialInventoryHistory.findRunningInventories(4);
         // Three running rows come back in start-date order: a week ago, three days ago, then now
         // ("AAA"); districtPartial4, which has an end date, is left out.
         assertEquals(3, coll.size());

         Iterator<DistrictAssetPartialInventoryHistory> itr = coll.iterator();
         DistrictAssetPartialInventoryHistory obj = itr.next();
         assertEquals(districtPartial.getDistrictPartialID(), obj.getDistrictPartialID());
         obj = itr.next();
         assertEquals(districtPartial2.getDistrictPartialID(), obj.getDistrictPartialID());
         obj = itr.next();
         assertEquals(districtPartial3.getDistrictPartialID(), obj.getDistrictPartialID());
         
         // get the completed inventories. there should be just the one
         coll = DistrictAssetPartialInventoryHistory.findCompletedInventories(4);
         assertEquals(1, coll.size());
         itr = coll.iterator();
         obj = itr.next();
         assertEquals(districtPartial4.getDistrictPartialID(), obj.getDistrictPartialID());
         
         // get the running state inventories
         coll = DistrictAssetPartialInventoryHistory.findRunningInventories(1);
         // Same pattern as above: Txt (a week ago), Txt2 (three days ago), Txt3 (now); every ended
         // row is left out.
         assertEquals(3, coll.size());
         itr = coll.iterator();
         obj = itr.next();
         assertEquals(districtPartialTxt.getDistrictPartialID(), obj.getDistrictPartialID());
         obj = itr.next();
         assertEquals(districtPartialTxt2.getDistrictPartialID(), obj.getDistrictPartialID());
         obj = itr.next();
         assertEquals(districtPartialTxt3.getDistrictPartialID(), obj.getDistrictPartialID());
         
         // this should include the completed state inventories and the non-state inventory
         // that's completed but has no state inventory ID and no non-finalized site inventories
         coll = DistrictAssetPartialInventoryHistory.findCompletedInventories(1);
         // All four ended, non-archived rows started at the same now value, so they are sorted by
         // name: "Archie" (NonState), "BBB" (Txt4), "Complete", "Incomplete".
         assertEquals(4, coll.size());

         itr = coll.iterator();
         obj = itr.next();
         assertEquals(districtPartialTxtNonState.getDistrictPartialID(), obj.getDistrictPartialID());
         obj = itr.next();
         assertEquals(districtPartialTxt4.getDistrictPartialID(), obj.getDistrictPartialID());
         obj = itr.next();
         assertEquals(districtPartialCompleted.getDistrictPartialID(), obj.getDistrictPartialID());
         obj = itr.next();
         assertEquals(districtPartialNotComplete.getDistrictPartialID(), obj.getDistrictPartialID());
         
         // get the archived inventories
         coll = DistrictAssetPartialInventoryHistory.findArchivedInventories(1);
         // Two rows are expected in name order: the archived "Archie" and "Complete", whose only
         // site row is finalized; "Incomplete", which still has an unfinalized site row, and Txt4
         // are not in this result.
         assertEquals(2, coll.size());
         itr = coll.iterator();
         obj = itr.next();
         assertEquals(districtPartialTxtArchived.getDistrictPartialID(), obj.getDistrictPartialID());
         obj = itr.next();
         assertEquals(districtPartialCompleted.getDistrictPartialID(), obj.getDistrictPartialID());

      }
      finally
      {
         // The district fixtures and site fixtures were all registered through setup.add, so this
         // call deletes every one of them.
         setup.removeAdds();
      }
   }
   
   /**
    * Runs this test case with the Destiny test runner.
    * @param args ignored
    */
   public static void main(String[] args)
   {
      // Sets up logging before the runner starts, so output from the test run is configured.
      DestinyConfigurator.configure();
      String[] testCaseName = {DistrictAssetPartialInventoryHistoryTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Builds the suite of test cases wrapped in an EntityTestSetup.
    * @return the test setup
    */
   public static Test suite() 
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // Without the test_type property, the suite holds only this one test method.
      newSuite.addTest(new DistrictAssetPartialInventoryHistoryTest("testFindByStateInventoryID"));
      
      // When a test type is given, run the test methods selected for it instead
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(DistrictAssetPartialInventoryHistoryTest.class);
      }
      // The static field is what every test method reads, so it must be set here before the suite
      // runs.
      setup = new EntityTestSetup(newSuite);
      return setup;
   }

}
