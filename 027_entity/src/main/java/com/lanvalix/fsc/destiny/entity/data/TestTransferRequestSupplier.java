/*
 * Test wrapper for a supplier row that ties a site to a transfer request with a requested copy
 * count. The factories set those three values, and createArray makes one supplier per site. add
 * creates the entity and copies its values back onto this wrapper. The other operations look the
 * row up by its composite TransferRequestSupplierPK rather than by a single ID.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequestSupplier;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequestSupplierPK;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequestSupplierVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;
import com.lanvalix.fsc.destiny.util.TestSiteBase;

import java.sql.Connection;

public abstract class TestTransferRequestSupplier extends TransferRequestSupplierVO implements ITestWrapper
{
   public static TestTransferRequestSupplier getInstance(Long transferRequestID, Long siteID, long copiesRequested)
   {
      TestTransferRequestSupplier trs = (TestTransferRequestSupplier)EJBHelper.getVO(TestTransferRequestSupplier.class);
      trs.setTransferRequestID(transferRequestID);
      trs.setSiteID(siteID);
      // The primitive count is boxed, so a supplier built here never has a null copy count.
      trs.setCopiesRequested(new Long(copiesRequested));
      return trs;
   }

   /**
    * Yields one supplier per site, in the same order, each asking for 0 copies; each element of
    * sites must be non-null.
    */
   public static TestTransferRequestSupplier[] createArray(TestSiteBase[] sites, Long requestID) throws Exception
   {
      TestTransferRequestSupplier[] result = new TestTransferRequestSupplier[sites.length];
      for (int i = 0; i < result.length; i++)
         result[i] = getInstance(requestID, sites[i].getSiteID(), 0);
      return result;
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
    */
   public void add (Long siteID, Connection conn) throws Exception
   { 
      // The siteID and connection passed to add are ignored; the site must already be set by the
      // factory.
      TransferRequestSupplier transfer = TransferRequestSupplier.create(this);
      EntityHelper.copyPropertiesForTestingOnly(this, transfer.getTransferRequestSupplierValue());
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
    */
   public void remove ()
   {
      // Lookups use the composite key read from this wrapper's values.
      EJBHelper.deleteNoThrow(TransferRequestSupplier.class, getTransferRequestSupplierPK());
   }

   public void reloadFromEntity() throws Exception
   {
      TransferRequestSupplier transfer = TransferRequestSupplier.findByPrimaryKey(getTransferRequestSupplierPK());
      EntityHelper.copyPropertiesForTestingOnly(this, transfer.getTransferRequestSupplierValue());
   }

   /** Write this object's values back onto the entity bean */
   public void restoreToEntity() throws Exception
   {
      TransferRequestSupplier transfer = TransferRequestSupplier.findByPrimaryKey(getTransferRequestSupplierPK());
      transfer.setTransferRequestSupplierValue(this);
      transfer = EJBHelper.update(transfer);
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
    */
   public String getCleanupName()
   {
      return "TestTransferRequestSupplier";
   }
   
   public boolean isDistrictObject() { return false; }

   public static void removeAllTransferRequestSuppliers (EntityTestSetup setup) throws Exception
   {
      // The bulk SQL delete bypasses the entities, so the supplier cache is cleared to match.
      setup.executeUpdate("DELETE FROM TransferRequestSupplier");
      EJBHelper.invalidateEntityCache(TransferRequestSupplier.class);
   }

   public TransferRequestSupplierPK getPrimaryKey()
   {
      return getTransferRequestSupplierPK();
   }

}
