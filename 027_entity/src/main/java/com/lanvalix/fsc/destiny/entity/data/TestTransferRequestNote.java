/*
 * Test wrapper for a note attached to a transfer request. The factories set the request ID and
 * optionally the site and text. add creates the entity and copies its values, including the
 * generated note ID, back onto this wrapper. remove, reload, restore and getPrimaryKey all use
 * that ID afterwards.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.destiny.entity.EntityHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequestNote;
import com.lanvalix.fsc.destiny.entity.ejb3.TransferRequestNoteVO;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestWrapper;

import java.sql.Connection;

public abstract class TestTransferRequestNote extends TransferRequestNoteVO implements ITestWrapper
{
   /**
    * Builds number separate notes for the same request, with site and text unset; a count of 0
    * gives an empty array, and a negative count throws NegativeArraySizeException.
    */
   public static TestTransferRequestNote[] createArray(int number, Long requestID)
   {
      TestTransferRequestNote[] result = new TestTransferRequestNote[number];
      for (int i = 0; i < number; i++)
         result[i] = getInstance(requestID);
      return result;
   }

   public static TestTransferRequestNote getInstance(Long transferRequestID, Long siteID, String note)
   {
      TestTransferRequestNote trn = (TestTransferRequestNote)EJBHelper.getVO(TestTransferRequestNote.class);
      trn.setTransferRequestID(transferRequestID);
      trn.setSiteID(siteID);
      trn.setNote(note);
      return trn;
   }

   public static TestTransferRequestNote getInstance(Long transferRequestID)
   {
      // The site stays null so that add later takes it from the caller's site.
      TestTransferRequestNote trn = (TestTransferRequestNote)EJBHelper.getVO(TestTransferRequestNote.class);
      trn.setTransferRequestID(transferRequestID);
      return trn;
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#add(java.lang.Long, java.sql.Connection)
    */
   public void add (Long siteID, Connection conn) throws Exception
   { 
      // The site passed to add is used only when the factory left it empty.
      if(getSiteID() == null)setSiteID(siteID);
      TransferRequestNote transfer = TransferRequestNote.create(this);
      EntityHelper.copyPropertiesForTestingOnly(this, transfer.getTransferRequestNoteValue());
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#remove()
    */
   public void remove ()
   {
      // deleteNoThrow lets cleanup continue when the note is already gone or was never added.
      EJBHelper.deleteNoThrow(TransferRequestNote.class, getTransferRequestNoteID());
   }

   public void reloadFromEntity() throws Exception
   {
      TransferRequestNote transfer = TransferRequestNote.findByPrimaryKey(getTransferRequestNoteID());
      EntityHelper.copyPropertiesForTestingOnly(this, transfer.getTransferRequestNoteValue());
   }

   /** Write this object's values back onto the entity bean */
   public void restoreToEntity() throws Exception
   {
      TransferRequestNote transfer = TransferRequestNote.findByPrimaryKey(getTransferRequestNoteID());
      transfer.setTransferRequestNoteValue(this);
      transfer = EJBHelper.update(transfer);
   }

   /* (non-Javadoc)
    * @see com.lanvalix.fsc.destiny.util.ITestWrapper#getCleanupName()
    */
   public String getCleanupName()
   {
      return "TestTransferRequestNote";
   }
   
   public boolean isDistrictObject() { return false; }

   public static void removeAllTransferRequestNotes (EntityTestSetup setup) throws Exception
   {
      // Clears every note row by direct SQL, so the entity cache is invalidated to match.
      setup.executeUpdate("DELETE FROM TransferRequestNote");
      EJBHelper.invalidateEntityCache(TransferRequestNote.class);
   }


   public Long getPrimaryKey()
   {
      // The key is the note ID set by add, so it is null before add runs.
      return getTransferRequestNoteID();
   }

}
