/*
 * Defines the status and stop-status codes for TransferItems, and a builder that EJBHelper uses to
 * turn a result-set row into a TransferItemsBusinessKey.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TransferItemsSpecs
{

   /**
    * These are the values stored in TransferItems.status. The active and not-received finders
    * filter on STATUS_SENT.
    */
   public static final int                    STATUS_SENT              = 0;
   public static final int                    STATUS_RECEIVED          = 1;

   /**
    * Stop codes form their own set and overlap the status values numerically, so the two sets must
    * not be mixed.
    */
   public static final int                    STOP_STATUS_SUCCESS      = 0;
   public static final int                    STOP_STATUS_RECEIVED     = 1;
   public static final int                    STOP_STATUS_BARCODE_IN_USE = 2;

   private static final class PrimaryKeyBuilder implements EJBHelper.ResultSetToPrimaryKeyBuilder
   {
      @Override
      public TransferItemsBusinessKey buildPrimaryKey( ResultSet rs ) throws SQLException
      {
         // getLong returns 0 for SQL NULL, so transferID is never null here. CopyID and
         // StateCopyID are read with getObject so that NULL columns are not forced to 0.
         Long transferID = new Long(rs.getLong("TransferID"));
         Long copyID = ObjectHelper.makeLongFromObject(rs.getObject("CopyID"));
         Long stateCopyID = ObjectHelper.makeLongFromObject(rs.getObject("StateCopyID"));
         return new TransferItemsBusinessKey(transferID,copyID,stateCopyID);
      }

      public String getTableName()
      {
         return "TransferItems";
      }

      public String getPrimaryKeyColumnNamesCommaDelimited()
      {
         // Lists the same three columns that buildPrimaryKey reads.
         return "TransferID, CopyID, StateCopyID";
      }
   }

   /**
    * One shared instance serves all callers; it holds no state.
    */
   public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder = new PrimaryKeyBuilder();

}
