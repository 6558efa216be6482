/*
 * Inserts, reduces and deletes rows in the OrderAudit table over a JDBC connection the caller
 * supplies. insertOrderAuditRow adds one priced row tagged with the USD currency unit.
 * updateOrderAuditRowForRefund reads a row's price and then lowers it or deletes the row. getToday
 * gives the current time unless a system property overrides it. Both database methods close the
 * statements and result sets they open, while the connection stays with the caller.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

import javax.ejb.FinderException;

public class OrderAuditSpecs {
    private OrderAuditSpecs() {
    }
    
    /**
     * Stored as the budget category when insertOrderAuditRow receives a null budgetCategoryID.
     */
    public static final Long BUDGET_CATEGORY_MAINTAINCE = -1L;
    public static final String BUDGET_CATEGORY_MAINTAINCE_DESCRIPTION = "Maintenance";
    
    public static final Long BUDGET_CATEGORY_DELETED = -2L;
    public static final String STATE_PROGRAM_NONE = "None";
    
    public static final String BUDGET_CATEGORY_UNASSIGNED = "Unassigned";
	public static final String BUDGET_CATEGORY_DELETED_DESCRIPTION = "Deleted";
	/**
	 * Name of a system property whose value getToday reads as milliseconds since the epoch.
	 */
	public static final String OVERRIDE_SYSTEM_DATE_PROP = "orderaudit_override_sys_date";
	
	public static java.sql.Timestamp getToday() {
	    // An unset or empty property falls through to the current time. A value such as "1000"
	    // gives a timestamp one second after the epoch, and a non-numeric value makes parseLong
	    // throw NumberFormatException.
	    if ( !StringHelper.isEmpty(System.getProperty(OVERRIDE_SYSTEM_DATE_PROP)) ) {
	        return new Timestamp(Long.parseLong(System.getProperty(OVERRIDE_SYSTEM_DATE_PROP)));
	    } else {
	        return TimestampHelper.getNow();
	    }
	}
	
	public static void insertOrderAuditRow(Connection conn, Long stateSiteID, Long stateProgramID, Long budgetCategoryID, Long orderID, int fiscalYear, long price,
            Long stateBibID) throws BaseException {		
		PreparedStatement pstmt;
		String sql;
		Long currencyUnitID_USD = null;	
		try {
			// The USD currency unit is looked up on every call. If it cannot be found, a
			// BaseException is thrown before any SQL runs.
			CurrencyUnit cu = CurrencyUnit.findByCharacterCode("USD");
			currencyUnitID_USD = cu.getCurrencyUnitID();
			pstmt = null;
			sql = "INSERT INTO OrderAudit (StateSiteID, StateProgramID, BudgetCategoryID, OrderID, FiscalYear, Price, Created, BibID, CurrencyUnitID) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)";
		} catch (FinderException e) {
			throw new BaseException("Could not load default currency unit for USD");
		}
		try {
            pstmt = conn.prepareStatement(sql);
            pstmt.setObject(1, stateSiteID);
            pstmt.setObject(2, stateProgramID);
            // A null category is replaced by BUDGET_CATEGORY_MAINTAINCE, so the column receives
            // -1.
            pstmt.setObject(3, (budgetCategoryID!=null) ? budgetCategoryID : OrderAuditSpecs.BUDGET_CATEGORY_MAINTAINCE);
            pstmt.setObject(4, orderID);
            pstmt.setInt(5, fiscalYear);
            pstmt.setLong(6, price);
            // The Created column is stamped from TimestampHelper.getNow at the moment of the
            // insert.
            pstmt.setTimestamp(7, TimestampHelper.getNow());
            pstmt.setObject(8, stateBibID);
            pstmt.setObject(9, currencyUnitID_USD);            
            pstmt.execute();
            
        }
        catch (SQLException ex) {
            throw new BaseException("Error inserting order audit row-->" + sql, ex);
        }
        finally {
            // The statement is closed on both the success and the failure path, and the connection
            // is left open for the caller.
            DbUtil.closeNoThrow(pstmt);
        }
	}
	
    /**
     * Logs under the "returns" name and reports when no audit row exists for a refund.
     */
    private static final DestinyLogger logger = new DestinyLogger("returns", OrderAuditSpecs.class);
	
    public static void updateOrderAuditRowForRefund(Connection conn, Long orderID, Long bibID, long refundAmount) throws BaseException {
        //get the current amount
        String sql = "SELECT Price FROM OrderAudit WHERE orderID = " + orderID + " AND BibID = " + bibID;
        
        Statement stmt = null;
        ResultSet rs = null;
        
        long currentAmount;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // Only the first matching row's Price is read, even if several rows share the order
            // and bib IDs.
            if(rs.next()){
                currentAmount = rs.getLong("Price");
            } else {
                // -1 marks a missing row. The check further down skips any change, so a missing
                // row is logged and the method returns without error.
                currentAmount = -1;
                // there is a defensive check below
                logger.error("Warning: could not find a row in the order audit table for orderID =" + orderID + " AND bibID = " + bibID);
            }
        }
        catch (SQLException ex) {
            throw new BaseException("Error getting current price-->" + sql, ex);
        }
        finally {
            // The result set and the select statement are closed before the second statement is
            // created, with null given in the third position.
            DbUtil.closeNoThrow(rs, stmt, null);
        }
        
        // Any price of zero or more proceeds; only the -1 marker, or a negative stored price,
        // skips the change.
        if(currentAmount >= 0){     //see comment above about row not found

            // full refund deletes the row, partial refund lowers the price
            stmt = null;
            try {
                // Example: a stored price of 1000 and a refund of 300 update the price to 700,
                // while a refund of 1000 or 1500 deletes the row.
                if(refundAmount >= currentAmount){ 
                    sql = "DELETE FROM OrderAudit WHERE OrderID = " + orderID + " AND BibID = " + bibID;
                    
                } else {
                    long newAmount = currentAmount - refundAmount;
                    sql = "UPDATE OrderAudit SET Price = " + newAmount + " WHERE OrderID = " + orderID + " AND BibID = " + bibID;
                }
                stmt = conn.createStatement();
                stmt.execute(sql);
            }
            catch (SQLException ex) {
                throw new BaseException("Error executing SQL-->" + sql, ex);
            }
            finally {
                // Only this second statement is closed here, and the connection stays open for the
                // caller.
                DbUtil.closeNoThrow(stmt);
            }    
        }
    }
}
