/*
 * Builds system date records for tests and undoes them afterwards, on top of SystemDateVO. The
 * factory methods only fill fields in memory, and add writes them out: it creates a new row, or,
 * when an ID is already set, overwrites that row and keeps its earlier values. remove reverses
 * whatever add and the root-node attach did: it restores the site's default asset date link and
 * the root AssetPolicy rows, then restores or deletes the date. Call add before any attach method,
 * because attach asserts a SystemDateID. The static helpers change AssetSystemDateJoin rows
 * through entities and AssetPolicy rows through SQL built as strings.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetSystemDateJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetSystemDateJoinPK;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SystemDate;
import com.lanvalix.fsc.destiny.entity.ejb3.SystemDateVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Assert;

public abstract class TestSystemDate extends com.lanvalix.fsc.destiny.entity.ejb3.SystemDateVO implements ITestWrapper
{
   private static final long serialVersionUID = 1L; 
   /**
    * Set when the date is attached to template 1 (the root node); when non-null, remove points the
    * site's root join row and root AssetPolicy rows back to this ID before it removes the date.
    */
   private Long defaultAssetSystemDateID;
   /**
    * Snapshot of an existing row, taken by add before overwriting it; when non-null, remove writes
    * it back instead of deleting the row.
    */
   private SystemDateVO previousSystemDate;
   
   
   
   //**********************************************
   // Static Factory methods
   //**********************************************
   
   
   /**
    * Creates but does not add a new system date.
    */
   public static TestSystemDate getInstance()
   {
      // Uses collection type 1, the same value getDefaultTextbookSystemDate passes; the asset
      // factories below switch to 4.
      return getInstance(1);
   }

   
   /**
    * Creates but does not add a new system date.
    */
   public static TestSystemDate getInstance(int collectionType)
   {
      // IDs are nulled so add takes the create branch. For example, start = now, end = now + 30
      // days, and due = end.
      TestSystemDate sd = (TestSystemDate) EJBHelper.getVO(TestSystemDate.class);
      sd.setSystemDateID(null);
      sd.setSiteID(null);
      sd.setDescription(RandomHelper.getChars(10));
      sd.setStartDate(TimestampHelper.getNow());
      sd.setEndDate(TimestampHelper.addDays(sd.getStartDate(), 30));
      sd.setDueDate(sd.getEndDate());
      sd.setCollectionType(collectionType);
      sd.setCheckOutStartDays(30);
      return sd;
   }
   
   
   //**********************************************
   // Implementation of ITestWrapper hierachy
   //**********************************************
   
   @Override
   public void add(Long siteID, Connection conn) throws Exception 
   {
      // The site ID is set before branching, so both the update and the create carry it.
      setSiteID(siteID);
      
      if(getSystemDateID() != null)
      {
         // The entity's current values are captured before this object's values are copied onto
         // it, so remove can restore them.
         SystemDate sysDate = SystemDate.findByPrimaryKey(getSystemDateID());
         previousSystemDate = sysDate.getVO();
         EntityHelper.copyPropertiesForTestingOnly(sysDate, this);
         EJBHelper.update(sysDate);
      }
      else
      {
         // The new row's generated ID and persisted values are copied back into this wrapper,
         // which is the destination argument.
         SystemDate systemDate =  SystemDate.create(this);
         setSystemDateID(systemDate.getSystemDateID());
         EntityHelper.copyPropertiesForTestingOnly(this, systemDate.getVO());
      }
   }
   
   @Override
   public void remove()
   {
      try
      {
         // Clears the cache first, so the finders below read the current database state.
         EJBHelper.invalidateEntityCache(SystemDate.class, getSystemDateID());
         
         if(defaultAssetSystemDateID != null)
         {
            //We won't be able to remove the system date if it's being used as a default. So,
            // restore the default system date that was replaced by the new system date and
            // then remove the new system date. 
            
            AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(getSiteID(), new Long(1l));
            // Puts the site's root join row (template 1) back to the default that was saved when
            // the date was attached.
            AssetSystemDateJoin asdj = AssetSystemDateJoin.findByPrimaryKey(key);
            asdj.setSystemDateID(defaultAssetSystemDateID);
            asdj = EJBHelper.update(asdj);
            
            //Now point the root asset policy rows back to the default system date.
            Connection conn = null;
            Statement stmt = null;
            
            try
            {
               conn = DbUtil.getCircCatAdminConnectionForTesting();
               stmt = conn.createStatement();
               
               // Repoints the root AssetPolicy rows of every patron type at the site, because
               // those rows may still reference the date being removed.
               stmt.executeUpdate(
                    "UPDATE AssetPolicy SET SystemDateID = " + defaultAssetSystemDateID + "\n"
                  + "FROM AssetPolicy ap\n"
                  + "JOIN PatronType pt on pt.PatronTypeID = ap.PatronTypeID\n"
                  + "WHERE pt.SiteID = " + getSiteID() + " AND AssetTemplateID = " + 1 + "\n"
               );
            }
            finally
            {
               DbUtilCommon.closeNoThrow(stmt);
               DbUtilCommon.closeNoThrow(conn);
            }
         }
         
         // A row that add only updated is restored, not deleted; only rows that add created are
         // removed.
         if(previousSystemDate != null)
         {
            EJBHelper.update(previousSystemDate);
         }
         else
         {
            SystemDate.findByPrimaryKey(getSystemDateID()).remove();
         }
      }
      catch(Exception ex)
      {
         //it's okay if we missed the delete.
      }
   }
   
   public Long getPrimaryKey()
   {
      return getSystemDateID();
   }
   
   public void reloadFromEntity() throws Exception
   {
      SystemDate systemDate = SystemDate.findByPrimaryKey(getSystemDateID());
      EntityHelper.copyPropertiesForTestingOnly(this, systemDate.getVO());
   }
   
   @Override
   public String getCleanupName()
   {
      return "System Date";
   }
   
   
   
   //******************************************
   // System Date Methods
   //******************************************

   
   
   /**
    * Makes the date unlimited - happens when start date,
    * end date, due date, and loan period fixed days are 
    * all null.
    */
   public void makeUnlimited()
   {
      // Clears all four date fields, so none of start, end, due or fixed days applies.
      clearDateFields();
   }

   
   /**
    * Makes the date fixed days. Clears out all the other
    * date data (ie start/end/due dates are all null) so that
    * only the fixed days apply.
    * @param numberOfDays
    */
   public void makeFixedDays(Long numberOfDays)
   {
      clearDateFields();
      setLoanPeriodFixedDays(numberOfDays);
   }
   
   
   /**
    * Makes the date due date. Clears out all the other
    * date data so that only the due date applies.
    * @param dueDate
    */
   public void makeDueDate(Timestamp dueDate)
   {
      clearDateFields();
      setDueDate(dueDate);
   }
   
   
   /**
    * Every make and create helper calls this first, so exactly one kind of date setting remains
    * afterwards.
    */
   private void clearDateFields()
   {
      setStartDate(null);
      setEndDate(null);
      setDueDate(null);
      setLoanPeriodFixedDays(null);
   }
   
   
   
   //***************************************************
   // Test Constructors
   //***************************************************


   /**
    * Unlimited for asset
    */
   public static TestSystemDate createUnlimitedForAsset()
   {
      // Collection type 4 is the value getDefaultAssetSystemDate searches for.
      TestSystemDate systemDate = TestSystemDate.getInstance();
      systemDate.makeUnlimited();
      systemDate.setCollectionType(4);
      return systemDate;
   }
   
   
   /**
    * Fixed days for asset
    * @param numberOfDays
    */
   public static TestSystemDate createFixedDaysForAsset(Long numberOfDays)
   {
      TestSystemDate systemDate = TestSystemDate.getInstance();
      // Clears the dates and sets fixed days directly, which gives the same result as
      // makeFixedDays before the type is changed to 4.
      systemDate.clearDateFields();
      systemDate.setLoanPeriodFixedDays(numberOfDays);
      systemDate.setCollectionType(4);
      return systemDate;
   }

   
   /**
    * Due date for asset
    * @param dueDate
    */
   public static TestSystemDate createDueDateForAsset(Timestamp dueDate)
   {
      TestSystemDate systemDate = TestSystemDate.getInstance();
      systemDate.clearDateFields();
      systemDate.setDueDate(dueDate);
      systemDate.setCollectionType(4);
      return systemDate;
   }
   
   
   /**
    * Each element is an independent, unadded instance with its own random description; a count of
    * 0 yields an empty array.
    */
   public static TestSystemDate[] createArray(int numberOfItems)
   {
      TestSystemDate[] systemDates = new TestSystemDate[numberOfItems];
      for(int i=0; i<systemDates.length; i++)
      {
         systemDates[i] = TestSystemDate.getInstance();
      }
      
      return systemDates;
   }
   
   
   
   //***************************************************
   // Accessor methods
   //***************************************************
   
   public Long getDefaultAssetSystemDateID()
   {
      return defaultAssetSystemDateID;
   }


   public void setDefaultAssetSystemDateID(Long defaultAssetSystemDateID)
   {
      this.defaultAssetSystemDateID = defaultAssetSystemDateID;
   }
   
   
   @Override
   public boolean isDistrictObject()
   {
      return false;
   }
   
   
   
   //************************************************
   // Data Helpers
   //************************************************
   
   
   /**
    * Returns the due date of the SystemDate attached to the root
    * node of the asset hierarchy for the given site.
    * 
    * @param siteID
    */
   public static Timestamp getDefaultAssetSystemDateForDepartmentAndLocation(
         Long siteID) throws Exception
   {
      // The due date may be null if the default date is unlimited or uses fixed days.
      Long dateID = EntityTestSetup.getDefaultAssetSystemDateID(siteID);
      SystemDate date = SystemDate.findByPrimaryKey(dateID);
      return date.getDueDate();
   }
   
   
   /**
    * Looks up the due date of the root asset system date for a given patron type.
    * @param patronTypeID
    * @throws Exception
    */
   public static Timestamp getDefaultAssetSystemDateForPatronType(
         Long patronTypeID) throws Exception
   {
      Connection conn = null;
      Statement stmt = null;
      ResultSet rs = null;
      Timestamp dueDate = null;
      
      try
      {
         Long systemDateID = null;
         conn = DbUtil.getCircCatAdminConnectionForTesting();
         stmt = conn.createStatement();
         
         // Reads the root template row (AssetTemplateID 1) for the patron type; if several rows
         // match, only the first one read is used.
         rs = stmt.executeQuery(
               "SELECT ap.SystemDateID FROM AssetPolicy ap\n"
              +"WHERE ap.PatronTypeID = " + patronTypeID + 
                " AND ap.AssetTemplateID = " + 1 + "\n"
         );
         
         if (rs.next())
         {
            systemDateID = ObjectHelper.makeLongFromObject(rs.getObject("SystemDateID"));
         }
         
         // A null ID here means either no row matched or the column was NULL; both cases end in
         // the exception.
         if(systemDateID == null)
         {
            throw new Exception("Could not find SystemDateID for root asset " +
            		"template for patronTypeID: " + patronTypeID);
         }
         
         SystemDate sd = SystemDate.findByPrimaryKey(systemDateID);
         dueDate = sd.getDueDate();
      }
      finally
      {
         DbUtilCommon.closeNoThrow(rs, stmt, conn);
      }
      
      return dueDate;
   }
   
   
   /**
    * Copies the site's configured default date into a new type-1 wrapper without adding it.
    */
   public static TestSystemDate getDefaultTextbookSystemDate(Long siteID) 
      throws Exception
   {
      Long dateID = ConfigSite.findByPrimaryKey(siteID).getDefaultSystemDateID();
      SystemDate date = SystemDate.findByPrimaryKey(dateID);
      
      TestSystemDate tsd = getInstance(1);
      EntityHelper.copyPropertiesForTestingOnly(tsd, date.getVO());
      return tsd;
   }
   
   
   public static TestSystemDate getDefaultAssetSystemDate(Long siteID) 
      throws Exception
   {
      // Takes the first type-4 date that the finder returns; if there are none, next throws
      // NoSuchElementException.
      Collection<SystemDate> collection = 
         SystemDate.findBySiteID(siteID, 4);
      Iterator itr = collection.iterator();
      SystemDate date = (SystemDate)itr.next();
      
      TestSystemDate tsd = getInstance(4);
      EntityHelper.copyPropertiesForTestingOnly(tsd, date.getVO());
      return tsd;
   }

   
   
   /**
    * Attaches the system date to the asset system date join root node template. 
    * Before doing so, it remembers the site's default asset system date id
    * on the date so it can be restored on removal.
    * 
    * PROGRAMMING NOTE: You probably want to do a getDefaultAssetSystemDate() for
    *    the site before you add the date.
    */
   public static void attachSystemDateToAssetSystemDateJoinRootNode(
         Long siteID, 
         TestSystemDate date
   ) throws Exception
   {
      // Template 1 is the root node, so attachSystemDateToAssetSystemDateJoin also records the
      // site's current default for remove.
      attachSystemDateToAssetSystemDateJoin(
            siteID, new Long(1l), date);
   }
   
   
   public static void attachSystemDateToAssetSystemDateJoinRootNodeToDefaultSite(
         Long siteID, 
         TestSystemDate date
   ) throws Exception
   {
      // Passes the same arguments as attachSystemDateToAssetSystemDateJoinRootNode, so the two
      // methods behave the same.
      attachSystemDateToAssetSystemDateJoin(
            siteID, new Long(1l), date);
   }
   
   
   /**
    * Attaches the system date to an asset template join.
    */
   public static void attachSystemDateToAssetSystemDateJoin(
         Long siteID, 
         TestAssetTemplate assetTemplate, 
         TestSystemDate date
   ) throws Exception
   {
      // Unwraps the template ID and delegates to the Long overload.
      attachSystemDateToAssetSystemDateJoin(
            siteID, 
            assetTemplate.getAssetTemplateID(),
            date);
   }
   
   
   // Site actually does not need to be a TestSite. We just need a SiteID
   public static void attachSystemDateToAssetSystemDateJoin(
         TestSite assetSite, 
         TestAssetTemplate assetTemplate, 
         TestSystemDate date
   ) throws Exception
   {
      // Only the site's ID is read from the TestSite.
      attachSystemDateToAssetSystemDateJoin(
            assetSite.getSiteID(), 
            assetTemplate.getAssetTemplateID(),
            date);
   }
   
   
   public static void attachSystemDateToAssetSystemDateJoin(
         Long assetSiteID, 
         Long assetTemplateID, 
         TestSystemDate date
   ) throws Exception
   {
      // All three IDs must exist, so the template and the date have to be added first.
      Assert.assertNotNull("You probably forgot to add your object...", assetTemplateID);
      Assert.assertNotNull("You probably forgot to add your object...", assetSiteID);
      Assert.assertNotNull("You probably forgot to add your object...", date.getSystemDateID());
      
      //if we're doing the root node, remember the default asset system date id
      if(assetTemplateID.equals(new Long(1l)))
      {
         // Reads the current default before the join row below is changed, so remove can restore
         // it.
         date.setDefaultAssetSystemDateID(
               EntityTestSetup.getDefaultAssetSystemDateID(assetSiteID));
      }
      
      // Only the join row changes here; AssetPolicy rows are set through the
      // attach...ToAssetPolicy helpers.
      AssetSystemDateJoinPK pk = new AssetSystemDateJoinPK(assetSiteID, assetTemplateID);
      AssetSystemDateJoin asdj = AssetSystemDateJoin.findByPrimaryKey(pk);
      asdj.setSystemDateID(date.getSystemDateID());
      asdj = EJBHelper.update(asdj);
   }
   
   
   
   public static void attachSystemDateToAssetPolicy(
         Connection conn,
         Long patronTypeID, 
         Long assetTemplateID,
         Long systemDateID_CanBeNull
   ) throws Exception
   {
      Assert.assertNotNull("Must provide a patron type ID.", patronTypeID);
      Assert.assertNotNull("Must provide an asset template ID", assetTemplateID);
      
      // A null date ID writes SQL NULL; the assertion requires that exactly one row matches the
      // patron type and template pair.
      int theNumberOfRowsUpdated = 
         DbUtilCommon.executeUpdateWithCount(conn, 
               "UPDATE AssetPolicy " +
               "SET SystemDateID = " + (systemDateID_CanBeNull != null? systemDateID_CanBeNull.toString() : "NULL") +  
               " WHERE PatronTypeID = " + patronTypeID + 
               " AND AssetTemplateID = " + assetTemplateID);
      
      Assert.assertEquals("Number of AssetPolicyRows updated", 1, theNumberOfRowsUpdated);
   }
   
   
   public static void attachSystemDateAndCheckoutAbilityToAssetPolicy(
         Connection conn,
         Long patronTypeID, 
         Long assetTemplateID,
         Long systemDateID_CanBeNull, 
         boolean allowCheckOut
   ) throws Exception
   {
      Assert.assertNotNull("Must provide a patron type ID.", patronTypeID);
      Assert.assertNotNull("Must provide an asset template ID", assetTemplateID);
      
      // Works the same way as attachSystemDateToAssetPolicy, and also writes AllowCheckout as 1 or
      // 0.
      int theNumberOfRowsUpdated = 
         DbUtilCommon.executeUpdateWithCount(conn, 
               "UPDATE AssetPolicy " +
               "SET SystemDateID = " + (systemDateID_CanBeNull != null? systemDateID_CanBeNull.toString() : "NULL") +  
               ", AllowCheckout = " + (allowCheckOut? "1" : "0") +
               " WHERE PatronTypeID = " + patronTypeID + 
               " AND AssetTemplateID = " + assetTemplateID);
      
      Assert.assertEquals("Number of AssetPolicyRows updated", 1, theNumberOfRowsUpdated);
   }
   
   
   public static void attachSystemDateToAssetPolicyRootNodeForAllPatronTypesAtSite(
         Connection conn,
         Long siteID, 
         Long systemDateID
   ) throws Exception
   {
      Assert.assertNotNull("Must provide a site ID.", siteID);
      Assert.assertNotNull("Must provide an system date ID", systemDateID);
      
      // Counts the site's patron types first, because the root-template update should touch one
      // AssetPolicy row per patron type; with 3 patron types, 3 rows are expected.
      long theNumberOfPatronTypes = DbUtilCommon.getQueryCount(conn,
            "SELECT COUNT(*) FROM PatronType WHERE SiteID = " + siteID);
      
      int theNumberOfRowsUpdated = 
         DbUtilCommon.executeUpdateWithCount(conn, 
            "UPDATE AssetPolicy SET SystemDateID = " + systemDateID + "\n" +
            "FROM AssetPolicy ap\n" +
            "JOIN PatronType pt on pt.PatronTypeID = ap.PatronTypeID\n" +
            "WHERE pt.SiteID = " + siteID + " AND AssetTemplateID = " + 1 + "\n");
      
      Assert.assertEquals("Number of AssetPolicyRows updated", theNumberOfPatronTypes, theNumberOfRowsUpdated);
   }
   
   
   public static void removeAllSystemDatesExceptDefaultForSite(
         Long siteID) throws Exception
   {
      Statement stmt = null;
      Connection conn = null;
      try
      {
         // Remove all asset templates except the root first.
         TestAssetTemplate.removeAllAssetTemplatesExceptRoot();
         
         // Both defaults are read before the delete so they can be excluded from it: the textbook
         // default from ConfigSite and the asset default.
         Long sysDateID = ConfigSite.findByPrimaryKey(siteID).getDefaultSystemDateID();
         Long assetSysDateID = EntityTestSetup.getDefaultAssetSystemDateID(siteID);
         
         String sql = "DELETE FROM SystemDate WHERE SiteID = " + siteID; 
         sql += " AND SystemDateID NOT IN (" + sysDateID + ", " + assetSysDateID + ")"; 
         conn = DbUtil.getCircCatAdminConnectionForTesting();
         stmt = conn.createStatement();
         stmt.executeUpdate(sql); 
         // The whole SystemDate cache is cleared, because rows were deleted through SQL rather
         // than through entities.
         EJBHelper.invalidateEntityCache(SystemDate.class);
      }
      finally
      {
         DbUtilCommon.closeNoThrow(stmt);
         DbUtilCommon.closeNoThrow(conn);
      }
   }
   
   
   public static void removeSystemDate(Long systemDateID) throws Exception
   {
      // A null ID does nothing, and a row that is already gone is ignored; other exceptions still
      // propagate.
      if(systemDateID != null)
      {
         try
         {
            SystemDate.findByPrimaryKey(systemDateID).remove();
         }
         catch(FinderException ex)
         {
            //it's okay. we did our best.
         }
      }
   }
   
   
   /**
    * This method queries for the default asset system date for the root, and then 
    * updates any root asset policy rows for the site whose system date
    * is still null.
    */
   public static void fixUpAssetPolicyRootTemplateRowsForSite(Long siteID) throws Exception
   {
      // Get the default id
      AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(
            siteID, new Long(1l));
      // The default comes from the site's root join row (template 1).
      Long defaultID = AssetSystemDateJoin.findByPrimaryKey(key).getSystemDateID();
      
      Statement stmt = null;
      Connection conn = null;
      try
      {
         // Only root AssetPolicy rows at the site whose SystemDateID is NULL are filled; rows that
         // already have a date are left unchanged.
         String sql = 
            "UPDATE AssetPolicy SET SystemDateID = " + defaultID + "\n" + 
            "FROM AssetPolicy ap" + "\n" + 
            "JOIN PatronType pt ON ap.PatronTypeID = pt.PatronTypeID" + "\n" +
            "JOIN ConfigSite cs ON cs.SiteID = pt.SiteID" + "\n" +
            "WHERE AssetTemplateID = " + 1 + "\n" + 
            " AND cs.SiteID  = " + siteID + "\n" + 
            " AND SystemDateID IS NULL";
         
         conn = DbUtil.getCircCatAdminConnectionForTesting();
         stmt = conn.createStatement();
         stmt.executeUpdate(sql); 
      }
      finally
      {
         DbUtilCommon.closeNoThrow(stmt);
         DbUtilCommon.closeNoThrow(conn);
      }
   }
   
   
   
   public void validateStillExists() throws Exception
   {
      Long theSytemDateID = getSystemDateID();
      
      try
      {
         SystemDate.findByPrimaryKey(theSytemDateID);
      }
      catch(FinderException ex)
      {
         // Turns a missing row into a test failure instead of a FinderException.
         Assert.fail("Should have system date with ID: " + theSytemDateID);
      }
   }
   
   
   public void validateNoLongerExists() throws Exception
   {
      try
      {
         Long theSytemDateID = getSystemDateID();
         
         SystemDate.findByPrimaryKey(theSytemDateID);
         // Assert.fail throws an AssertionFailedError, which this catch does not handle, so a date
         // that still exists fails the test, while a FinderException counts as success.
         Assert.fail("Should no longer have system date with ID: " + theSytemDateID);
      }
      catch(FinderException ex)
      {
         //This is good. We should go off finding nothing.
      }
   }
   
}
