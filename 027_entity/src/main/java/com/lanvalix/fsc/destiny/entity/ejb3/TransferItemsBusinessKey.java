/*
 * Identifies a TransferItems row by its transfer ID plus either a local copy ID or a state copy
 * ID. Value equality lets keys be compared and used in hashed collections. TransferItems builds
 * one from its fields and findByBusinessKey chooses its query by which ID is set.
 * TransferItemsSpecs builds keys from result-set rows.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.ObjectHelper;

import java.io.Serializable;

/**
 * The <code>TransferItemsBusinessKey</code> is a <i>business</i> key to the <code>TransferItems</code> table created by
 * the combination of <code>TransferID</code> and either <code>CopyID</code> (for copies in the local site repository) or
 * <code>StateCopyID</code> (for copies that are in the state repository).
 */
public class TransferItemsBusinessKey implements Serializable
{

   private static final long serialVersionUID = 1L;

   public Long               transferID;
   public Long               copyID;
   public Long               stateCopyID;

   public TransferItemsBusinessKey()
   {
   }

   public TransferItemsBusinessKey( Long transferID, Long copyID, Long stateCopyID )
   {
      this.transferID = transferID;
      this.copyID = copyID;
      this.stateCopyID = stateCopyID;
   }

   public Long getCopyID()
   {
      return copyID;
   }

   public void setCopyID( Long copyID )
   {
      this.copyID = copyID;
   }

   public Long getTransferID()
   {
      return transferID;
   }

   public void setTransferID( Long transferID )
   {
      this.transferID = transferID;
   }

   public Long getStateCopyID()
   {
      return stateCopyID;
   }

   public void setStateCopyID( Long stateCopyID )
   {
      this.stateCopyID = stateCopyID;
   }

   @Override
   public boolean equals( Object obj )
   {
      // Only an object of exactly this class can be equal, so a subclass instance never matches.
      // Both copy IDs are compared null-aware through ObjectHelper, and transferID through
      // Long.equals.
      if ( obj == null || !getClass().equals(obj.getClass()) )
         return false;
      final TransferItemsBusinessKey that = (TransferItemsBusinessKey)obj;
      return ObjectHelper.equals(this.stateCopyID,that.stateCopyID) &&
             ObjectHelper.equals(this.copyID,that.copyID) &&
             this.transferID.equals( that.transferID );
   }

   @Override
   public int hashCode()
   {
      // Combines the same three fields as equals, treating null as 0, so equal keys produce equal
      // hashes.
      final int prime = 31;
      int result = 1;
      result = prime * result + ((copyID == null) ? 0 : copyID.hashCode());
      result = prime * result + ((stateCopyID == null) ? 0 : stateCopyID.hashCode());
      result = prime * result + ((transferID == null) ? 0 : transferID.hashCode());
      return result;
   }

   @Override
   public String toString()
   {
      StringBuilder str = new StringBuilder("TransferItemsCopyIDHolder = { ");
      str.append("transferID: ").append(getTransferID());
      // Prints stateCopyID when it is set and otherwise copyID, never both.
      if ( getStateCopyID() != null )
         str.append(" stateCopyID: ").append(getStateCopyID());
      else
         str.append(" copyID: ").append(getCopyID());
      str.append(" }");
      return str.toString();
   }

}
