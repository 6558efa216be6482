/*
 * Maintains TextbookClassSectionPatronJoin rows that enrol patrons in textbook class sections,
 * using plain SQL on a connection the caller owns. The class section recorded on the patron's
 * checked-out textbook and asset copies is kept in step. Adding a row assigns that section to
 * matching copies that have none. Deleting a row can move affected copies to another section the
 * patron still belongs to, found by getNewClassSectionID. Statements opened here are closed here,
 * and the connection is left open.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.database.SQLHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.FinderException;

public class TextbookClassSectionPatronJoinSpecs {

	/**
	* private constructor; this is a utility class
	*/ 
	private TextbookClassSectionPatronJoinSpecs() {
	}	


	public static void addTextbookClassSectionPatronJoin(Connection conn, Long patronID, Long siteID, Long classSectionID) throws BaseException {

		Statement stmt = null;
		
		// The IF NOT EXISTS guard makes repeated calls harmless: a patron and section pair is
		// inserted only once.
		String sql = " IF NOT EXISTS (SELECT * FROM TextbookClassSectionPatronJoin \n"
			+" WHERE patronid = "+patronID+"   AND TextbookClassSectionID = "+classSectionID+")\n"
			+" BEGIN \n"
			+"INSERT INTO TextbookClassSectionPatronJoin (PatronID, TextbookClassSectionID, SiteID) \n"
			+"VALUES (" +patronID+", "+classSectionID+", "+siteID+")\n"
			+" END";
		
		try {			
			stmt = conn.createStatement();
			stmt.executeUpdate(sql);
			
			// sync the copy tables --
			try {
				TextbookClassSection tcs = TextbookClassSection.findByPrimaryKey(classSectionID);
				Timestamp sdDueDate = TimestampHelper.setToLastSecondOfDay(SystemDate.findByPrimaryKey(tcs.getSystemDateID()).getDueDate());
				// Copies are linked only when the section has a teacher. The row above is inserted
				// either way.
				if (tcs.getTeacherPatronID() != null) {
					Collection<Long> bibIDs = TextbookClassSection.findAssociatedBibs(conn, classSectionID);
					Collection<Copy> copyList = Copy.findCopiesCheckedOutToPatron(patronID, 2, false);
					for (Copy copy : copyList) {
						// Both due dates are moved to the last second of their day before
						// comparison. For example, a copy due at 10:00 matches a section whose due
						// date falls on that same day.
						Timestamp copyDueDate = TimestampHelper.setToLastSecondOfDay(copy.getDateDue());
						// A copy qualifies only when its site matches the section's site, its bib
						// belongs to the section and it is due on the section's due day.
						if (tcs.getSiteID().equals( copy.getSiteID() ) && bibIDs.contains(copy.getBibID()) && sdDueDate.equals(copyDueDate)) {			
							// Type 1 copies hold their section on a CopyTextbook and type 4 copies
							// on a CopyAsset. Other types are left alone.
							switch (copy.getCollectionType()) {
								case 1: 
									CopyTextbook ct = copy.getCopyTextbook();
									// Only copies with no section are assigned, so a copy already
									// tied to another section keeps it.
									if (ct.getClassSectionID() == null) {
										ct.setClassSectionID(classSectionID);
										EJBHelper.update(ct);
									}
									break;
								case 4:
									CopyAsset ca = copy.getCopyAsset();
									if (ca.getClassSectionID() == null) {
										ca.setClassSectionID(classSectionID);
										EJBHelper.update(ca);										
									}
									break;
								default: break;
							}
						}
					}
				}							
			} catch (FinderException fex) {
				// A missing section or system date surfaces as a BaseException naming the section
				// ID.
				throw new BaseException("Could not find class section associated with -->"+classSectionID, fex);
			}
		} catch (SQLException ex) {
			throw new BaseException("Error executing SQL -->" + sql, ex);
		} finally {
			DbUtil.closeNoThrow(stmt);
		}
	}
	
	public static void deleteTextbookClassSectionPatronJoin(Connection conn, Long patronID, Long classSectionID, boolean resetCopyTextbook) throws BaseException {

		Statement stmt = null;
		
		String sql = "DELETE TextbookClassSectionPatronJoin WHERE PatronID = " + patronID 
			+ " AND TextbookClassSectionID = " + classSectionID;
		
		try {			
			stmt = conn.createStatement();
			// The join row is deleted before copies are reassigned, so getNewClassSectionID can no
			// longer choose the section being removed.
			stmt.executeUpdate(sql);
			
			if (resetCopyTextbook) {
				Collection<Copy> copyList = Copy.findCopiesCheckedOutToPatron(patronID, 2, false);
				for (Copy copy : copyList) {
					switch (copy.getCollectionType()) {
						case 1: 
							CopyTextbook ct = copy.getCopyTextbook();
							// Only copies currently tied to the removed section are touched. Their
							// new section may be null when the patron has no other qualifying
							// section.
							if (classSectionID.equals(ct.getClassSectionID())) {
								ct.setClassSectionID(getNewClassSectionID(conn, patronID, copy));
								EJBHelper.update(ct);
							}
							break;
						case 4:
							CopyAsset ca = copy.getCopyAsset();
							if (classSectionID.equals(ca.getClassSectionID())) {
								ca.setClassSectionID(getNewClassSectionID(conn, patronID, copy));
								EJBHelper.update(ca);
							}
							break;
						default: break;
					}
				}
			}			
		} catch (SQLException ex) {
			throw new BaseException("Error executing SQL -->" + sql, ex);
		} finally {
			DbUtil.closeNoThrow(stmt);
		}
	}
	
	/**
	 * Picks the highest-ID section the patron still belongs to that includes the copy's bib and
	 * is due on the same day as the copy. Returns null when no section qualifies.
	 */
	private static Long getNewClassSectionID(Connection conn, Long patronID, Copy copy) throws BaseException {
		Long newClassSectionID = null;
		String sql = new StringBuilder()
			.append("SELECT TOP 1 cs.TextbookClassSectionID\r\nFROM TextbookClassSection cs\r\n")
			.append("JOIN TextbookClassSectionPatronJoin pj ON cs.TextbookClassSectionID = pj.TextbookClassSectionID AND pj.PatronID = ")
			.append(patronID).append("\r\n")
			.append("JOIN TextbookClassSectionBibMasterJoinView bj ON cs.TextbookClassSectionID = bj.TextbookClassSectionID AND bj.BibID = ")
			.append(copy.getBibID()).append("\r\n")
			.append("JOIN SystemDate sd ON cs.SystemDateID = sd.SystemDateID AND sd.DueDate = ")
			.append(SQLHelper.makeTimestampSQLString(TimestampHelper.setToLastSecondOfDay(copy.getDateDue())))
			.append("\r\nORDER BY cs.TextbookClassSectionID DESC")
			.toString();
		
		Statement stmt = null;
		ResultSet rs = null;
		
		try {			
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			// With TOP 1 and descending order, only the first row is read, and its ID is the
			// highest one.
			if (rs.next()) {
				newClassSectionID = new Long(rs.getLong("TextbookClassSectionID"));
			}
		} catch (SQLException ex) {
			throw new BaseException("Error executing SQL -->" + sql, ex);
		} finally {
			DbUtil.closeNoThrow(rs, stmt, null);
		}
		return newClassSectionID;
	}
}
