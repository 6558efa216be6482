/*
 * Holds the status and sort-order constants for transfer requests, a note size limit, and a shared
 * builder that turns a JDBC row into a TransferRequestSupplier composite key. The builder is
 * handed to EJBHelper when cache entries are invalidated by query. Its column and table lists
 * describe TransferRequestSupplier (alias trs) together with TransferRequest (alias tr).
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TransferRequestSpecs {
    
    /** Transfer Request is Open */
    public static final int STATE_OPEN = 0;
    
    /** Transfer Request has been Denied */
    public static final int STATE_DENIED = 1;

    /** Transfer Request has been fulfilled */
    public static final int STATE_FULFILLED = 2;

    /** Sort Order Date Descending */
    public static final int SORT_ORDER_DATE_DESC = 0;

    public static final int MAX_NOTE_SIZE = 1000;
    
    /**
     * Single shared instance; the builder has no fields, so any caller may reuse it.
     */
    public static final EJBHelper.ResultSetToPrimaryKeyBuilder transferRequestSupplier_primaryKeyBuilder = new PrimaryKeyBuilder();
    public static final class PrimaryKeyBuilder implements EJBHelper.ResultSetToPrimaryKeyBuilder {
        @Override
        public TransferRequestSupplierPK buildPrimaryKey(ResultSet rs)
                throws SQLException {
            // Reads both key columns by label, so the result set must expose transferRequestID and
            // siteID; JDBC getLong yields 0 for SQL NULL.
            Long transferRequestID = new Long(rs.getLong("transferRequestID"));
            Long siteID = new Long(rs.getLong("siteID"));
            return new TransferRequestSupplierPK(transferRequestID, siteID);
        }
        
        public String getPrimaryKeyColumnNamesCommaDelimited() {
            StringBuilder sb = new StringBuilder().append("trs.transferRequestID, siteID");
            return sb.toString();
        }
        
        public String getTableName() {
            StringBuilder sb = new StringBuilder().append( "TransferRequestSupplier trs, TransferRequest tr" );
            return sb.toString();
        }
    }

}
