/*
 * Test wrapper for a copy-to-ebook join that uses the copy ID as its key. getInstance checks its
 * inputs and fills an unsaved value object, and add() creates the entity. remove() and
 * reloadFromEntity() pass this object to EJBHelper. The static helpers delete rows by copy ID, or
 * all rows at once.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyEbookJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyEbookJoinVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.UUID;

/**
 * @see CopyEbookJoin
 */
public abstract class TestCopyEbookJoin implements CopyEbookJoinVO, ITestWrapper
{
   /**
    * Creates an instance for the given copy, UUID, checkout method and last-checked time.
    */
   public static TestCopyEbookJoin getInstance(Long copyID, UUID uuid, long checkoutMethod, Timestamp dateLastChecked) throws Exception
   {
      // checkoutMethod is a primitive, so only the three object arguments need null checks; each
      // missing one throws a plain Exception before anything is built.
      if (copyID == null)
      {
         throw new Exception("Must have a corresponding copy for this TestCopyEbookJoin");
      }
      if (uuid == null)
      {
         throw new Exception("Must provide a UUID for this TestCopyEbookJoin");
      }
      if (dateLastChecked == null)
      {
         throw new Exception("Must provide a dateLastChecked timestamp for this TestCopyEbookJoin");
      }
      TestCopyEbookJoin tcej = (TestCopyEbookJoin) EJBHelper.getVO(TestCopyEbookJoin.class);
      tcej.setCopyID(copyID);
      // The UUID is stored in its string form.
      tcej.setUUID(uuid.toString());
      tcej.setDateLastChecked(dateLastChecked);
      tcej.setCheckoutMethod(checkoutMethod);
      return tcej;
   }
   
   /**
    * Create the entity in the database.
    */
   public void add(Long siteID, Connection conn) throws Exception
   {
      // EntityHelper copies properties between the created value object and this wrapper.
      CopyEbookJoinVO vo = (CopyEbookJoinVO) EJBHelper.create(this);
      EntityHelper.copyPropertiesForTestingOnly(this, vo);
   }

   public void remove()
   {
      // Any failure, such as a row that is already gone, is swallowed so cleanup can go on.
      try
      {
         EJBHelper.delete(this);
      }
      catch (Exception ex)
      {

      }
   }

   public void reloadFromEntity() throws Exception
   {
      CopyEbookJoinVO vo = (CopyEbookJoinVO) EJBHelper.findByPK(this);
      EntityHelper.copyPropertiesForTestingOnly(this, vo);
   }
   
   /**
    * The copy ID serves as the key, matching the delete by copy ID in removeCopyEbookJoin.
    */
   public Long getPrimaryKey()
   {
      return getCopyID();
   }
   
   public String getCleanupName()
   {
      return "CopyEbookJoin";
   }
   
   public boolean isDistrictObject() 
   {
      return false;
   }
   
   public static void removeAllCopyEbookJoin() throws Exception
   {
      // Deletes every row in the table, not only those this test made. It then invalidates the
      // entity cache so stale cached entities are not served. The connection is closed even if
      // either step throws.
      Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
      try
      {
         EntityTestSetup.executeSimpleSQL(conn, "DELETE FROM CopyEbookJoin");
         EJBHelper.invalidateEntityCache(CopyEbookJoin.class);
      }
      finally
      {
         DbUtilCommon.closeNoThrow(conn);
      }
   }
   
   public static void removeCopyEbookJoins(Long[] copyIDs) throws Exception
   {
      // A null array is a no-op and null entries are skipped; the first delete that throws stops
      // the loop and propagates.
      if (copyIDs != null)
      {
         for (int i=0; i<copyIDs.length; i++)
         {
            TestCopyEbookJoin.removeCopyEbookJoin(copyIDs[i]);
         }
      }
   }
   
   public static void removeCopyEbookJoin(Long copyID) throws Exception
   {
      if (copyID != null)
      {
         EJBHelper.delete(CopyEbookJoin.class, copyID);
      }
   }
}
