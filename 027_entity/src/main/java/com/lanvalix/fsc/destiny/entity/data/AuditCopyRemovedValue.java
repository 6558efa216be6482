/*
 * Holds one row of the AuditCopyRemoved table, keyed by audit ID, and reads and writes it with SQL
 * text built over a PooledConnection. load selects the row and returns null when none exists.
 * create inserts a row, and update rewrites every column except the key. Each operation throws
 * NullPointerException on a null audit ID and wraps SQLException in BaseException together with
 * the statement text. Values go in as literals via append, so a null Long field becomes the SQL
 * word null. The status string passes through QueryBuffer.makeSafeSQLString inside an N'...'
 * literal.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

public class AuditCopyRemovedValue {
	private Long auditID;
	private int removeType;
	private int removeModifier;
	private Timestamp finalDateLost; // sometimes items never get lost, so they also never get a lost date
	private Long finalLostFineAmount; // amount of fine accumulated upto the point of removal
	private Long finalLostFineAmountPaid; // amount that was paid at the time of removal
	private Long finalLostFineAmountWaived; // amount that was voided at the time of removal
	private String statusString; //status of the asset at the time of removal
	private boolean wasSoftware;
	private Long currencyUnitID;
	
	/**
	 * Constructor for db only.  In normal operations, you must supply an auditID, removeType, and
	 * removeModifier 
	 * @param auditid
	 */
	public AuditCopyRemovedValue(Long auditid) { 
		auditID = auditid;
	}
	
	//////////////// Data Access //////////////////////////
	public static  AuditCopyRemovedValue load(Long auditID) throws BaseException {
		// Stays null unless the select returns a row, which is what callers get for an unknown
		// audit ID.
		AuditCopyRemovedValue result = null;
		// A null ID is rejected before any connection is opened.
		if (auditID == null)
			throw new NullPointerException("Must have an auditID");
		
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		StringBuffer sql = new StringBuffer();
		try {
			conn = new PooledConnection();
			stmt = conn.createStatement();
			// auditID is a Long, so it is appended as a bare number in the WHERE clause.
			sql.append("SELECT * FROM AuditCopyRemoved WHERE auditID = ")
				.append(auditID);
			rs = stmt.executeQuery(sql.toString());
			if (rs.next()) {
				result = new AuditCopyRemovedValue(auditID);
				result.setFinalDateLost(rs.getTimestamp("FinalDateLost"));
				
				// make sure to handle the null cases
				Long temp = null;
				// getObject returns null for SQL NULL, so these three amounts keep their null
				// default instead of becoming 0. The cast assumes the driver returns Long for
				// these columns.
				temp = (Long)rs.getObject("FinalLostFineAmount");
				if (temp != null)
					result.setFinalLostFineAmount(new Long(temp.longValue()));
				temp = (Long)rs.getObject("FinalLostFineAmountPaid");
				if (temp != null) 
					result.setFinalLostFineAmountPaid(new Long(temp.longValue()));
				temp = (Long)rs.getObject("FinalLostFineAmountWaived");
				if (temp != null)
					result.setFinalLostFineAmountWaived(new Long(temp.longValue()));
				// getInt returns 0 for SQL NULL, so a missing modifier or type loads as 0;
				// getBoolean likewise gives false for a NULL WasSoftware.
				result.setRemoveModifier(rs.getInt("RemoveModifier"));
				result.setRemoveType(rs.getInt("RemoveType"));
				result.setStatusString(rs.getString("StatusString"));
				result.setWasSoftware(rs.getBoolean("WasSoftware"));
				// CurrencyUnitID is read as a plain Object and converted by
				// ObjectHelper.makeLongFromObject, not cast.
				result.setCurrencyUnitID( ObjectHelper.makeLongFromObject(rs.getObject("CurrencyUnitID")) );
			}
		} catch (SQLException ex) {
			// The message carries the full SQL and the audit ID so the failing statement can be
			// identified.
			throw new BaseException("SQL error for statement '" + sql.toString() + "' for audit " + auditID, ex);
		} finally {
			// The connection goes to DbUtil.closeNoThrow on success and on failure alike.
			DbUtil.closeNoThrow(conn);
		}
		return result;
	}
	
	/**
	 * Inserts ten columns, and the value list must stay in the same order as the column list.
	 * Example: auditID 7, modifier 2, type 1 and a null FinalLostFineAmount produce VALUES
	 * (7,2,1,N'...',<date literal>,null,...).
	 */
	public static void create(AuditCopyRemovedValue value) throws BaseException {
		if (value.getAuditID() == null)
			throw new NullPointerException("Must have an auditID");
		Connection conn = null;
		StringBuilder sql = new StringBuilder();
		try {
			conn = new PooledConnection();
			sql.append("INSERT INTO AuditCopyRemoved (");
			sql.append("AuditID, RemoveModifier, RemoveType, StatusString, FinalDateLost, " );
			sql.append("FinalLostFineAmount, FinalLostFineAmountPaid, FinalLostFineAmountWaived, WasSoftware, CurrencyUnitID");
			sql.append(") VALUES (");
			sql.append(value.getAuditID()).append(",");
			sql.append(value.getRemoveModifier()).append(",");
			sql.append(value.getRemoveType()).append(",");
			sql.append("N'").append(QueryBuffer.makeSafeSQLString( value.getStatusString() )).append("',");
			sql.append(TimestampHelper.makeLiteralForDatabase(value.getFinalDateLost())).append(",");
			sql.append(value.getFinalLostFineAmount()).append(",");
			sql.append(value.getFinalLostFineAmountPaid()).append(",");
			sql.append(value.getFinalLostFineAmountWaived()).append(",");
			// The boolean is stored as 1 or 0, matching what getBoolean reads back in load.
			sql.append( value.isWasSoftware() ? 1 : 0 ).append(",");
			sql.append(value.getCurrencyUnitID());
			sql.append(")");
			DbUtil.executeUpdate(conn, sql.toString());
		} catch (SQLException ex) {
			throw new BaseException("SQL error for statement '" + sql.toString() + "'", ex);
		} finally {
			DbUtil.closeNoThrow(conn);
		}
	}
	
	/**
	 * Instance form of create(value) that inserts this object.
	 */
	public void create() throws BaseException {
		create(this);
	}
	
	/**
	 * Overwrites every non-key column with this object's current values, so fields never set here
	 * are written as null or 0.
	 */
	public void update() throws BaseException {
		if (getAuditID() == null)
			throw new NullPointerException("Must have an auditID");
		
		Connection conn = null;
		StringBuffer sql = new StringBuffer();
		try {
			conn = new PooledConnection();
			sql.append("UPDATE AuditCopyRemoved SET ");
			sql.append("RemoveModifier=").append(getRemoveModifier()).append(", ");
			sql.append("RemoveType=").append(getRemoveType()).append(", ");
			sql.append("StatusString=N'").append(QueryBuffer.makeSafeSQLString( getStatusString() )).append("', ");
			sql.append("FinalDateLost=").append(TimestampHelper.makeLiteralForDatabase(getFinalDateLost())).append(", ");
			sql.append("FinalLostFineAmount=").append(getFinalLostFineAmount()).append(", ");
			sql.append("FinalLostFineAmountPaid=").append(getFinalLostFineAmountPaid()).append(", ");
			sql.append("FinalLostFineAmountWaived=").append(getFinalLostFineAmountWaived()).append(", ");
			sql.append("WasSoftware=").append( isWasSoftware() ? 1 : 0 ).append(", ");
			sql.append("CurrencyUnitID=").append( getCurrencyUnitID() );
			// The WHERE clause comes last, after the final SET item, which must not end with a
			// comma.
			sql.append(" WHERE auditID=" + getAuditID());
			DbUtil.executeUpdate(conn, sql.toString());
		} catch (SQLException ex) {
			throw new BaseException("SQL error for statement '" + sql.toString() + "' for audit " + getAuditID(), ex);
		} finally {
			DbUtil.closeNoThrow(conn);
		}
	}
	
///////////////// Getters & setters ////////////////////////
	public Long getAuditID() {
		return auditID;
	}

	public void setAuditID(Long auditID) {
		this.auditID = auditID;
	}

	public Timestamp getFinalDateLost() {
		return finalDateLost;
	}

	public void setFinalDateLost(Timestamp finalDateLost) {
		this.finalDateLost = finalDateLost;
	}

	public Long getFinalLostFineAmount() {
		return finalLostFineAmount;
	}

	public void setFinalLostFineAmount(Long finalLostFineAmount) {
		this.finalLostFineAmount = finalLostFineAmount;
	}

	public Long getFinalLostFineAmountPaid() {
		return finalLostFineAmountPaid;
	}

	public void setFinalLostFineAmountPaid(Long finalLostFineAmountPaid) {
		this.finalLostFineAmountPaid = finalLostFineAmountPaid;
	}

	public Long getFinalLostFineAmountWaived() {
		return finalLostFineAmountWaived;
	}

	public void setFinalLostFineAmountWaived(Long finalLostFineAmountWaived) {
		this.finalLostFineAmountWaived = finalLostFineAmountWaived;
	}

	public int getRemoveModifier() {
		return removeModifier;
	}

	public void setRemoveModifier(int removeModifier) {
		this.removeModifier = removeModifier;
	}

	public int getRemoveType() {
		return removeType;
	}

	public void setRemoveType(int removeType) {
		this.removeType = removeType;
	}

	public String getStatusString() {
		return statusString;
	}

	public void setStatusString(String statusString) {
		this.statusString = statusString;
	}

	public boolean isWasSoftware() {
		return wasSoftware;
	}

	public void setWasSoftware(boolean wasSoftware) {
		this.wasSoftware = wasSoftware;
	}

	public Long getCurrencyUnitID()
	{
		return currencyUnitID;
	}

	public void setCurrencyUnitID( Long currencyUnitID )
	{
		this.currencyUnitID = currencyUnitID;
	}


}
