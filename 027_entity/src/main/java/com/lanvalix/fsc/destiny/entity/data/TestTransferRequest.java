/*
 * Test wrapper for a transfer request row. The static factories build an unsaved value object and
 * fill defaults for copies requested and needed-by time. add persists it through the
 * TransferRequest entity and copies the created entity's values, including its ID, back onto this
 * wrapper. remove, reloadFromEntity and restoreToEntity all look the row up by that ID, so they
 * need add to have run first.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequest;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequestNote;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequestSupplier;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequestVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;
import java.sql.Timestamp;

public abstract class TestTransferRequest extends TransferRequestVO implements ITestWrapper
{
   public static TestTransferRequest getInstance()
   {
      return (TestTransferRequest)EJBHelper.getVO(TestTransferRequest.class);
   }

   /** A null copiesRequested defaults to 1 and a null neededBy defaults to now */
   public static TestTransferRequest getInstance(Long requestingSiteID, Long bibID, Long copiesRequested, Timestamp neededBy, Long userID)
   {
      // Each parameter that is null here is replaced by a default rather than stored as null.
      TestTransferRequest ttr = getInstance();
      ttr.setRequestingSiteID(requestingSiteID);
      ttr.setBibID(bibID);
      ttr.setRequestedByUserID(userID);
      if(copiesRequested == null)
      {
         ttr.setCopiesRequested(new Long(1));
      }
      else
      {
         ttr.setCopiesRequested(copiesRequested);
      }
      if(neededBy == null)
      {
         ttr.setNeededBy(TimestampHelper.getNow());
      }
      else
      {
         ttr.setNeededBy(neededBy);
      }
      return ttr;                  
   }

   public static TestTransferRequest getInstance(Long requestingSiteID, Long bibID, Long userID)
   {
      // Passing 1 and the current time explicitly gives the same result as passing nulls to the
      // five-argument overload.
      return getInstance(requestingSiteID, bibID, new Long(1), TimestampHelper.getNow(), userID);
   }

   public static TestTransferRequest getInstance(Long requestingSiteID, Long bibID)
   {
      // The user ID stays null here.
      return getInstance(requestingSiteID, bibID, null);
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
    */
   public void add (Long siteID, Connection conn) throws Exception
   { 
      // A site given to a factory wins; the caller's site fills in only when none was set.
      if(getRequestingSiteID() == null)setRequestingSiteID(siteID);
      TransferRequest transfer = TransferRequest.create(this);
      EntityHelper.copyPropertiesForTestingOnly(this, transfer.getTransferRequestValue());
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
    */
   public void remove ()
   {
      EJBHelper.deleteNoThrow(TransferRequest.class, getTransferRequestID());
   }

   public void reloadFromEntity() throws Exception
   {
      // The transfer request ID comes from add, so calling this on a wrapper that was never added
      // has no key to look up.
      TransferRequest transfer = TransferRequest.findByPrimaryKey(getTransferRequestID());
      EntityHelper.copyPropertiesForTestingOnly(this, transfer.getTransferRequestValue());
   }

   /** Write this object's values back onto the entity bean */
   public void restoreToEntity() throws Exception
   {
      TransferRequest transfer = TransferRequest.findByPrimaryKey(getTransferRequestID());
      transfer.setTransferRequestValue(this);
      // The value is pushed onto the entity first and then saved, so changes made on this wrapper
      // after add reach the database.
      transfer = EJBHelper.update(transfer);
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
    */
   public String getCleanupName()
   {
      return "TestTransferRequest";
   }
   
   public boolean isDistrictObject() { return false; }

   public static void removeAllTransferRequests (EntityTestSetup setup) throws Exception
   {
      // The SQL delete bypasses the entity layer, so cached request, note and supplier entities
      // are dropped, or finders could still return the deleted rows.
      setup.executeUpdate("DELETE FROM TransferRequest");
      EJBHelper.invalidateEntityCache(TransferRequest.class);
      EJBHelper.invalidateEntityCache(TransferRequestNote.class);
      EJBHelper.invalidateEntityCache(TransferRequestSupplier.class);
   }

}
