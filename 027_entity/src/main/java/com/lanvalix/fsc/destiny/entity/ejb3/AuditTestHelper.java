/*
 * Test support that checks what the code under test wrote to the Audit table and its archive
 * tables against an expected AuditVO. A test first fills an AuditVO, often through the expect
 * helpers that copy IDs and a collection type from fixture objects. It then calls validateAudit to
 * compare that AuditVO field by field with the newest Audit row, and may call
 * validateAuditArchiveRecords to check that each referenced entity has a matching archive row.
 * Archive checks load the live entity and compare it with one row selected by plain SQL on the
 * caller's connection, so they must run while the live entity still holds the archived values.
 * Mismatches surface as JUnit assertion failures.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.AuditCopyRemovedValue;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import junit.framework.Assert;

/**
 * Holds only static members and keeps no state apart from the two marker timestamps.
 */
public class AuditTestHelper 
{
	/**
	 * Marker placed in an expected AuditVO's created or due-date field to ask for a looser check
	 * instead of a value match. validateAudit recognizes it with equals, so a real expected time
	 * of exactly this instant would also be treated as the marker.
	 */
	public static final Timestamp CREATED_NOT_NULL = new Timestamp(0);
	/**
	 * Marker asking validateAudit to accept any created time on the current day instead of a near
	 * match. It applies to the created field only.
	 */
	public static final Timestamp CREATED_TODAY = new Timestamp(1);

	/**
	 * Checks the row whose ID EntityTestSetup.getLastID returns for Audit, so it should be called
	 * right after the action that writes the audit row. A later audit write would make it check
	 * that newer row instead.
	 */
	public static void validateAudit(Connection conn, AuditVO v) throws Exception {
		Long auditID = EntityTestSetup.getLastID(conn, "Audit", "AuditID");
		// A null ID means no row was picked, and that fails here with a message rather than as an
		// error in the lookup below.
		Assert.assertNotNull("No audit row exists in the audit table.  Perhaps your code isn't writing one down yet?", auditID);
		validateAudit(auditID, v);
	}
	/**
	 * Compares every listed Audit column with the expectation. Fields left unset on v must also be
	 * unset on the row, because assertEquals treats null as a value to match.
	 */
	public static void validateAudit(Long auditID, AuditVO v) throws Exception {
		Audit audit = Audit.findByPrimaryKey(auditID);
		Assert.assertEquals("Bad siteid", v.getSiteID(), audit.getSiteID());
		// Created time has three modes. With v.getCreated() set to CREATED_NOT_NULL, any stored
		// time passes. With CREATED_TODAY, only the day matters. With any other timestamp, the
		// stored time must be close to it.
		if (CREATED_NOT_NULL.equals(v.getCreated())) {
			Assert.assertNotNull("expected created not-null", audit.getCreated());
		} else if (CREATED_TODAY.equals(v.getCreated())) {
			Timestamp today = TimestampHelper.getNow(true);
			// The stored time is moved to the last second of its day before comparing, so the
			// check passes only when getNow(true) yields that same normalized instant for today.
			Timestamp created = TimestampHelper.setToLastSecondOfDay(audit.getCreated());
			Assert.assertEquals ("bad created-today match", today, created);
		} else {
			// The marker cases were handled above, so the expected value is compared as a real
			// timestamp, using the tolerance 10000 passed to TimestampHelper.within.
			Assert.assertTrue ("bad created match (not within 2Sec) expect="+v.getCreated()+" actual="+audit.getCreated(), TimestampHelper.within(v.getCreated(), audit.getCreated(), 10000));
		}
		Assert.assertEquals("Trans type", v.getTransType(), audit.getTransType());
		Assert.assertEquals("trans mod", v.getTransModifier(), audit.getTransModifier());
		Assert.assertEquals("trans target copy id", v.getTransactionTargetCopyID(), audit.getTransactionTargetCopyID());
		Assert.assertEquals("copy id", v.getCopyID(), audit.getCopyID());
		Assert.assertEquals("trans target bib id", v.getTransactionTargetBibID(), audit.getTransactionTargetBibID());
		Assert.assertEquals("bib id", v.getBibID(), audit.getBibID());
		Assert.assertEquals("circ type id", v.getCircTypeID(), audit.getCircTypeID());
		Assert.assertEquals("patron type id", v.getPatronTypeID(), audit.getPatronTypeID());
		Assert.assertEquals("patron id", v.getPatronID(), audit.getPatronID());
		Assert.assertEquals("collection type", v.getCollectionType(), audit.getCollectionType());
		// Due date accepts only the CREATED_NOT_NULL marker. A CREATED_TODAY value would be
		// compared as an exact timestamp here, and so would null.
		if (CREATED_NOT_NULL.equals(v.getDateDue())) {
			Assert.assertNotNull("expected due date not-null", audit.getDateDue());
		} else {
			Assert.assertEquals("date due", v.getDateDue(), audit.getDateDue());
		}
		Assert.assertEquals("amount", v.getAmount(), audit.getAmount());
		Assert.assertEquals("currencyUnitID", v.getCurrencyUnitID(), audit.getCurrencyUnitID());
		Assert.assertEquals("balance", v.getBalance(), audit.getBalance());
		Assert.assertEquals("patron empowered", v.isPatronEmpowered(), audit.isPatronEmpowered());
		Assert.assertEquals("transaction target site id - whatever the heck that is", v.getTransactionTargetSiteID(), audit.getTransactionTargetSiteID());
		Assert.assertEquals("fine id", v.getFineID(), audit.getFineID());
		Assert.assertEquals("originator user id", v.getOriginatorUserID(), audit.getOriginatorUserID());
		Assert.assertEquals("location id", v.getLocationID(), audit.getLocationID());
		Assert.assertEquals("site dept id", v.getSiteDeptID(), audit.getSiteDeptID());
		Assert.assertEquals("checkout location id", v.getCheckoutLocationID(), audit.getCheckoutLocationID());
		Assert.assertEquals("checkout site dept id", v.getCheckoutSiteDeptID(), audit.getCheckoutSiteDeptID());
		Assert.assertEquals("custodian", v.getCustodianPatronID(), audit.getCustodianPatronID());
		Assert.assertEquals("copy status", v.getCopyStatus(), audit.getCopyStatus());
		Assert.assertEquals("asset condition", v.getAssetCondition(), audit.getAssetCondition());
		Assert.assertEquals("inventory id", v.getInventoryID(), audit.getInventoryID());
		Assert.assertEquals("historical note id", v.getHistoricalNoteID(), audit.getHistoricalNoteID());
		Assert.assertEquals("asset template id", v.getAssetTemplateID(), audit.getAssetTemplateID());
		Assert.assertEquals("state site id", v.getStateSiteID(), audit.getStateSiteID());
		Assert.assertEquals("Source state site id", v.getSourceStateSiteID(), audit.getSourceStateSiteID());
		Assert.assertEquals("Return id", v.getReturnID(), audit.getReturnID());
		Assert.assertEquals("HelpTicketHistory id", v.getHelpTicketHistoryID(), audit.getHelpTicketHistoryID());
	}
	/**
	 * Loads the stored AuditCopyRemovedValue by the audit ID carried on v, so v must already hold
	 * that ID, then compares the removal fields one by one.
	 */
	public static void validateAuditCopyRemoved(AuditCopyRemovedValue v) throws Exception {
		AuditCopyRemovedValue actual = AuditCopyRemovedValue.load(v.getAuditID());
		// A null load result fails here with a readable message before any field comparison is
		// tried.
		Assert.assertNotNull("Audit Copy Removed was not found", actual);
		Assert.assertEquals("getRemoveModifier", v.getRemoveModifier(), actual.getRemoveModifier());
		Assert.assertEquals("getRemoveType", v.getRemoveType(), actual.getRemoveType());
		Assert.assertEquals("getFinalDateLost", v.getFinalDateLost(), actual.getFinalDateLost());
		Assert.assertEquals("getFinalLostFineAmount", v.getFinalLostFineAmount(), actual.getFinalLostFineAmount());
		Assert.assertEquals("getFinalLostFineAmountPaid", v.getFinalLostFineAmountPaid(), actual.getFinalLostFineAmountPaid());
		Assert.assertEquals("getFinalLostFineAmountWaived", v.getFinalLostFineAmountWaived(), actual.getFinalLostFineAmountWaived());
		Assert.assertEquals("getStatusString", v.getStatusString(), actual.getStatusString());
		Assert.assertEquals("isWasSoftware", v.isWasSoftware(), actual.isWasSoftware());
		Assert.assertEquals("currencyUnitID", v.getCurrencyUnitID(), actual.getCurrencyUnitID());
	}
	/**
	 * Copies the copy, bib and circulation-type IDs from a plain bib/copy fixture and sets
	 * collection type 0. The textbook and asset variants below set 1 and 4, the same values
	 * validateCopyArchiveRecord branches on.
	 */
	public static void expectBibCopyStuff(AuditVO v, TestBibAndCopy bibCopy) {
		v.setCopyID(bibCopy.getCopyID());
		v.setBibID(bibCopy.getBibID());
		v.setCircTypeID(bibCopy.getCircTypeID());
		v.setCollectionType(0);
	}
	/**
	 * Same as expectBibCopyStuff but for a textbook fixture, with collection type 1.
	 */
	public static void expectTextbookBibCopyStuff(AuditVO v, TestTextbookBibAndCopy bibCopy) {
		v.setCopyID(bibCopy.getCopyID());
		v.setBibID(bibCopy.getBibID());
		v.setCircTypeID(bibCopy.getCircTypeID());
		v.setCollectionType(1);
	}
	/**
	 * Copy and bib IDs come from the asset-and-item fixture itself, while the circulation type is
	 * read from its item field.
	 */
	public static void expectAssetBibCopyStuff(AuditVO v, TestAssetAndItem asset) {
		v.setCopyID(asset.getCopyID());
		v.setBibID(asset.getBibID());
		v.setCircTypeID(asset.item.getCircTypeID());
		v.setCollectionType(4);
	}
	/**
	 * Variant for a separately created asset and item: the bib ID comes from the asset, and the
	 * copy and circulation type come from the item.
	 */
	public static void expectAssetBibCopyStuff(AuditVO v, TestAsset asset, TestAssetItem item) {
		v.setCopyID(item.getCopyID());
		v.setBibID(asset.getBibID());
		v.setCircTypeID(item.getCircTypeID());
		v.setCollectionType(4);
	}
	/**
	 * Fills only the patron type and patron IDs. Other patron-related fields, such as custodian,
	 * stay as the caller set them.
	 */
	public static void expectPatronStuff(AuditVO v, TestPatron patron) {
		v.setPatronTypeID(patron.getPatronTypeID());
		v.setPatronID(patron.getPatronID());
	}
	/**
	 * Sets the bib ID and asset collection type 4 and leaves the copy ID and circulation type
	 * untouched.
	 */
	public static void expect(AuditVO v, TestAsset testAsset) {
		v.setBibID(testAsset.getBibID());
		v.setCollectionType(4);
	}

	/**
	 * Reads the textbook's ID field as the bib ID and sets collection type 1. Copy and circulation
	 * type are left untouched.
	 */
	public static void expect(AuditVO v, TestTextbook textbook) {
		v.setBibID(textbook.ID);
		v.setCollectionType(1);
	}


	/**
	 * Shorthand for validateAuditForCopy with an expected count of zero, so a null copyID still
	 * throws BaseException instead of asserting.
	 */
	public static void validateNoAuditForCopy(String msg,Connection conn,Long copyID) throws Exception {
		validateAuditForCopy(msg,conn,0,copyID);
	}


	/**
	 * Validates that exactly expCount Audit records exist for the Copy.  Note that
	 * we do not check the actual values, just the number of records.
	 */
	public static void validateAuditForCopy (String msg,Connection conn, int expCount, Long copyID) throws Exception {
		// The ID is concatenated into the SQL text, so a null is rejected here rather than being
		// built into the query.
		if(copyID == null)
		{
			throw new BaseException("You need a copyID, jack");
		}
		// Counts every Audit row for the copy, whatever its transaction type. For example,
		// expCount 2 passes only when exactly two rows carry this CopyID.
		Assert.assertEquals(msg, expCount, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE CopyID="+copyID));
	}

	/**
	 * Counts all Audit rows with no filter. Comparing the result before and after an action gives
	 * the number of rows that action wrote.
	 */
	public static long countAuditRecords(final Connection conn) throws Exception 
	{
		return DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit ");
	}

	/**
	 * The archive checks share one pattern: load the live entity, select its archive row by ID,
	 * require exactly one row and compare the archived columns with the entity's current values.
	 * Only the result set and statement are handed to DbUtil.closeNoThrow in finally, so the
	 * caller's connection is not among what it is asked to close. Here the Location's name,
	 * barcode and their sortable forms are compared.
	 */
	public static void validateLocationArchiveRecord(final Connection conn, final Long locationID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		// The entity is looked up before the try block, so a lookup failure leaves no statement to
		// close.
		Location l = Location.findByPrimaryKey(locationID);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from LocationArchive where LocationID = " + locationID);
			Assert.assertTrue("Should have a row.", rs.next());
			Assert.assertEquals("Name", l.getName(), rs.getString("Name"));
			Assert.assertEquals("NameSortKey", l.getNameSortKey(), rs.getString("NameSortKey"));
			Assert.assertEquals("Barcode", l.getBarcode(), rs.getString("Barcode"));
			Assert.assertEquals("SortableBarcode", l.getSortableBarcode(), rs.getString("SortableBarcode"));
			// A second row fails the check, so archiving the same entity twice is caught here.
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Compares the member and site IDs as primitive longs, and the context, district and site
	 * names with their sort keys, against the live StateParticipatingSite.
	 */
	public static void validateStateParticipatingSiteArchiveRecord(final Connection conn, final Long stateSiteID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		StateParticipatingSite sps = StateParticipatingSite.findByPrimaryKey(stateSiteID);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from StateParticipatingSiteArchive where StateSiteID = " + stateSiteID);
			Assert.assertTrue("Should have a row.", rs.next());
			Assert.assertEquals("MemberID", sps.getMemberID().longValue(), rs.getLong("MemberID"));
			Assert.assertEquals("SiteID", sps.getSiteID().longValue(), rs.getLong("SiteID"));
			Assert.assertEquals("ContextName", sps.getMemberContextName(), rs.getString("ContextName"));
			Assert.assertEquals("DistrictName", sps.getDistrictName(), rs.getString("DistrictName"));
			Assert.assertEquals("DistrictNameSortKey", sps.getDistrictNameSortKey(), rs.getString("DistrictNameSortKey"));
			Assert.assertEquals("SiteName", sps.getSiteName(), rs.getString("SiteName"));
			Assert.assertEquals("SiteNameSortKey", sps.getSiteNameSortKey(), rs.getString("SiteNameSortKey"));
			Assert.assertEquals("SiteShortName", sps.getSiteShortName(), rs.getString("SiteShortName"));
			Assert.assertEquals("SiteShortNameSortKey", sps.getSiteShortNameSortKey(), rs.getString("SiteShortNameSortKey"));
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Checks only that the history row can be found. No archive table is read and no field is
	 * compared.
	 */
	public static void validateHelpTicketHistoryRecord(final Long helpTicketHistoryID) throws Exception {
		HelpTicketHistory hth = HelpTicketHistory.findByPrimaryKey(helpTicketHistoryID);
		Assert.assertNotNull(hth);
	}
	/**
	 * Compares the live ConfigSite's site name, short name and their sort keys with its single
	 * archive row.
	 */
	public static void validateConfigSiteArchiveRecord(final Connection conn, final Long siteID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from ConfigSiteArchive where SiteID = " + siteID);
			Assert.assertTrue("Should have a row.", rs.next());
			Assert.assertEquals("SiteName", cs.getSiteName(), rs.getString("SiteName"));
			Assert.assertEquals("SiteSortKey", cs.getSiteSortKey(), rs.getString("SiteSortKey"));
			Assert.assertEquals("SiteShortName", cs.getSiteShortName(), rs.getString("SiteShortName"));
			Assert.assertEquals("SiteShortNameSortKey", cs.getSiteShortNameSortKey(), rs.getString("SiteShortNameSortKey"));
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Finds the patron type through EJBHelper.findByPK rather than a finder on the entity, then
	 * compares description and sort key.
	 */
	public static void validatePatronTypeArchiveRecord(final Connection conn, final Long patronTypeID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		PatronType pt = EJBHelper.findByPK(PatronType.class, patronTypeID);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from PatronTypeArchive where PatronTypeID = " + patronTypeID);
			Assert.assertTrue("Should have a row.", rs.next());
			Assert.assertEquals("PatronTypeDescription", pt.getPatronTypeDescription(), rs.getString("PatronTypeDescription"));
			Assert.assertEquals("PatronTypeSortKey", pt.getPatronTypeSortKey(), rs.getString("PatronTypeSortKey"));
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Compares collection type and bib type as ints, and the title, author, standard number and
	 * publication year text, with the live BibMaster.
	 */
	public static void validateBibMasterArchiveRecord(final Connection conn, final Long bibID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		BibMaster bm = BibMaster.findByPrimaryKey(bibID);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from BibMasterArchive where BibID = " + bibID);
			Assert.assertTrue("Should have a row.", rs.next());
			// getInt returns 0 for a SQL NULL, so a null column would match a live collection type
			// of 0.
			Assert.assertEquals("CollectionType", bm.getCollectionType(), rs.getInt("CollectionType"));
			Assert.assertEquals("Title", bm.getTitle(), rs.getString("Title"));
			Assert.assertEquals("TitleSortKey", bm.getTitleSortKey(), rs.getString("TitleSortKey"));
			Assert.assertEquals("Author", bm.getAuthor(), rs.getString("Author"));
			Assert.assertEquals("AuthorSortKey", bm.getAuthorSortKey(), rs.getString("AuthorSortKey"));
			Assert.assertEquals("DisplayableStandardNumber", bm.getDisplayableStandardNumber(), rs.getString("DisplayableStandardNumber"));
			Assert.assertEquals("PublicationYear", bm.getPublicationYear(), rs.getString("PublicationYear"));
			Assert.assertEquals("BibType", bm.getBibType(), rs.getInt("BibType"));
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Compares the circulation type's description and sort key with its archive row.
	 */
	public static void validateCircTypeArchiveRecord(final Connection conn, final Long circTypeID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		CircType ct = CircType.findByPrimaryKey(circTypeID);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from CircTypeArchive where CircTypeID = " + circTypeID);
			Assert.assertTrue("Should have a row.", rs.next());
			Assert.assertEquals("CircTypeDescription", ct.getCircTypeDescription(), rs.getString("CircTypeDescription"));
			Assert.assertEquals("CircTypeSortKey", ct.getCircTypeSortKey(), rs.getString("CircTypeSortKey"));
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * The archive row is keyed by site-department ID, but its names are those of the Department
	 * the SiteDeptJoin points to, so two lookups are needed.
	 */
	public static void validateSiteDeptArchiveRecord(final Connection conn, final Long siteDeptID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey(siteDeptID);
		Department d = Department.findByPrimaryKey(sdj.getDeptID());

		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from SiteDeptArchive where SiteDeptID = " + siteDeptID);
			Assert.assertTrue("Should have a row.", rs.next());
			Assert.assertEquals("Name", d.getName(), rs.getString("Name"));
			Assert.assertEquals("NameSortKey", d.getNameSortKey(), rs.getString("NameSortKey"));
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Compares the live user's login ID and its unique key with the archive row.
	 */
	public static void validateUserArchiveRecord(final Connection conn, final Long userID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		Users u = EJBHelper.findByPK(Users.class, userID);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select * from UserArchive where UserID = " + userID);
			Assert.assertTrue("Should have a row.", rs.next());
			Assert.assertEquals("LoginID", u.getLoginID(), rs.getString("LoginID"));
			Assert.assertEquals("LoginIDUniqueKey", u.getLoginIDUniqueKey(), rs.getString("LoginIDUniqueKey"));
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Reads patron data through its VO and the preferred-site patron VO inside it.
	 */
	public static void validatePatronArchiveRecord(final Connection conn, final Long patronID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		PatronVO p = Patron.findByPrimaryKey(patronID).getVO();
		try {
			stmt = conn.createStatement();
			// Patron archives are read through the table function myPatronArchiveView, called with
			// the preferred site's ID, so the patron needs a preferred site. The barcodes checked
			// come from that site's record.
			rs = stmt.executeQuery("select * from myPatronArchiveView("+ p.getPreferredSitePatronVO().getSiteID()+ ") where PatronID = " + patronID);
			Assert.assertTrue("Should have a row.", rs.next());
			Assert.assertEquals("PatronBarcode", p.getPreferredSitePatronVO().getPatronBarcode(), rs.getString("PatronBarcode"));
			// The sortable barcode is read from the PatronBarcodeSortable column.
			Assert.assertEquals("SortablePatronBarcode", p.getPreferredSitePatronVO().getPatronBarcodeSortable(), rs.getString("PatronBarcodeSortable"));
			Assert.assertEquals("LastName", p.getLastName(), rs.getString("LastName"));
			Assert.assertEquals("FirstName", p.getFirstName(), rs.getString("FirstName"));
			Assert.assertEquals("MiddleName", p.getMiddleName(), rs.getString("MiddleName"));
			Assert.assertEquals("LastFirstMiddleName", p.getLastFirstMiddleName(), rs.getString("LastFirstMiddleName"));
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Copy archives may hold rows per site, so an optional site narrows the match.
	 */
	public static void validateCopyArchiveRecord(final Connection conn, final Long copyID, final Long siteID) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		Copy copy = Copy.findByPrimaryKey(copyID);
		try {
			stmt = conn.createStatement();
			// For copyID 12 and siteID 3 the filter reads copyid = 12 AND siteID = 3. With a null
			// siteID the filter stops after the copy ID, and exactly one row must then exist
			// across all sites.
			rs = stmt.executeQuery("select * from CopyArchive where copyid = " + copyID + (siteID!=null? " AND siteID = " + siteID:""));
			Assert.assertTrue("Should have a row.", rs.next());

			// The columns checked depend on the live copy's collection type. Type 4 compares
			// barcode, acquired date, price and the condition from the copy's asset value. Type 1
			// also checks the sortable barcode and takes condition from the textbook record. Any
			// other type compares the call number fields and expects Temporary false, with no
			// condition check.
			if (copy.getCollectionType() == 4) {
				Assert.assertEquals("CollectionType", 4, rs.getInt("CollectionType"));
				Assert.assertEquals("CopyBarcode", copy.getCopyBarcode(), rs.getString("CopyBarcode"));
				Assert.assertEquals("Acquired", copy.getAcquired(), rs.getTimestamp("Acquired"));
				Assert.assertEquals("Price", copy.getPrice() != null ? copy.getPrice() : null, rs.getObject("Price"));
				Assert.assertEquals("Condition", copy.getCopyAssetValue().getCondition(), rs.getInt("Condition"));
			} else if (copy.getCollectionType() == 1) {
				Assert.assertEquals("CollectionType", 1, rs.getInt("CollectionType"));
				Assert.assertEquals("CopyBarcode", copy.getCopyBarcode(), rs.getString("CopyBarcode"));
				Assert.assertEquals("CopySortableBarcode", copy.getSortableCopyBarcode(), rs.getString("SortableCopyBarcode"));
				Assert.assertEquals("Acquired", copy.getAcquired(), rs.getTimestamp("Acquired"));
				Assert.assertEquals("Price", copy.getPrice() != null ? copy.getPrice() : null, rs.getObject("Price"));
				Assert.assertEquals("Condition", copy.getCopyTextbook().getCondition(), rs.getInt("Condition"));
			} else {
				Assert.assertEquals("CollectionType", copy.getCollectionType(), rs.getInt("CollectionType"));
				Assert.assertEquals("CallNumberPrefix", copy.getCallNumberPrefix(), rs.getString("CallNumberPrefix"));
				Assert.assertEquals("CallNumber", copy.getCallNumber(), rs.getString("CallNumber"));
				Assert.assertEquals("DeweyNumber", copy.getDeweyNumber(), rs.getString("DeweyNumber"));
				Assert.assertEquals("SortableCallNumber", copy.getSortableCallNumber(), rs.getString("SortableCallNumber"));
				Assert.assertEquals("CopyBarcode", copy.getCopyBarcode(), rs.getString("CopyBarcode"));
				Assert.assertEquals("CopySortableBarcode", copy.getSortableCopyBarcode(), rs.getString("SortableCopyBarcode"));
				// rs.getBoolean reads SQL NULL as false, so a null Temporary column also passes.
				Assert.assertFalse("Temporary", rs.getBoolean("Temporary"));
				Assert.assertEquals("Acquired", copy.getAcquired(), rs.getTimestamp("Acquired"));
				Assert.assertEquals("Price", copy.getPrice() != null ? copy.getPrice() : null, rs.getObject("Price"));
			}
			Assert.assertFalse("Should have no more rows.", rs.next());
		} finally { DbUtil.closeNoThrow(rs, stmt, null); }
	}
	/**
	 * Walks each entity reference on v in a fixed order. A non-null ID must have exactly one
	 * matching archive row, and a null ID is passed to the matching validateNo method. The help
	 * ticket history is the one reference with no null-case branch, and it is checked for
	 * existence only.
	 */
	public static void validateAuditArchiveRecords(final Connection conn, final AuditVO v) throws Exception {
		if (v.getSiteID() != null) {
			validateConfigSiteArchiveRecord(conn, v.getSiteID());
		} else {
			validateNoConfigSiteArchiveRecord(conn, v.getSiteID());
		}
		if (v.getTransactionTargetSiteID() != null) {
			validateConfigSiteArchiveRecord(conn, v.getTransactionTargetSiteID());
		} else {
			validateNoConfigSiteArchiveRecord(conn, v.getTransactionTargetSiteID());
		}
		if (v.getCopyID() != null) {
			// The copy archive row is matched with the site paired with it in the audit: SiteID
			// for CopyID here, and TransactionTargetSiteID for the target copy below.
			validateCopyArchiveRecord(conn, v.getCopyID(), v.getSiteID());
		} else {
			validateNoCopyArchiveRecord(conn, v.getCopyID());
		}
		if (v.getTransactionTargetCopyID() != null) {
			validateCopyArchiveRecord(conn, v.getTransactionTargetCopyID(), v.getTransactionTargetSiteID());
		} else {
			validateNoCopyArchiveRecord(conn, v.getTransactionTargetCopyID());
		}
		if (v.getTransactionTargetBibID() != null) {
			validateBibMasterArchiveRecord(conn, v.getTransactionTargetBibID());
		} else {
			validateNoBibMasterArchiveRecord(conn, v.getTransactionTargetBibID());
		}
		if (v.getBibID() != null) {
			validateBibMasterArchiveRecord(conn, v.getBibID());
		} else {
			validateNoBibMasterArchiveRecord(conn, v.getBibID());
		}
		if (v.getCircTypeID() != null) {
			validateCircTypeArchiveRecord(conn, v.getCircTypeID());
		} else {
			validateNoCircTypeArchiveRecord(conn, v.getCircTypeID());
		}
		if (v.getOriginatorUserID() != null) {
			validateUserArchiveRecord(conn, v.getOriginatorUserID());
		} else {
			validateNoUserArchiveRecord(conn, v.getOriginatorUserID());
		}
		if (v.getLocationID() != null) {
			validateLocationArchiveRecord(conn, v.getLocationID());
		} else {
			validateNoLocationArchiveRecord(conn, v.getLocationID());
		}
		if (v.getSiteDeptID() != null) {
			validateSiteDeptArchiveRecord(conn, v.getSiteDeptID());
		} else {
			validateNoSiteDeptArchiveRecord(conn, v.getSiteDeptID());
		}
		// Custodian is the patron reference checked here, through the site-specific archive view.
		if (v.getCustodianPatronID() != null) {
			validatePatronArchiveRecord(conn, v.getCustodianPatronID());
		} else {
			validateNoPatronArchiveRecord(conn, v.getCustodianPatronID());
		}
		if (v.getPatronTypeID() != null) {
			validatePatronTypeArchiveRecord(conn, v.getPatronTypeID());
		} else {
			validateNoPatronTypeArchiveRecord(conn, v.getPatronTypeID());
		}
		if (v.getCheckoutSiteDeptID() != null) {
			validateSiteDeptArchiveRecord(conn, v.getCheckoutSiteDeptID());
		} else {
			validateNoSiteDeptArchiveRecord(conn, v.getCheckoutSiteDeptID());
		}
		if (v.getCheckoutLocationID() != null) {
			validateLocationArchiveRecord(conn, v.getCheckoutLocationID());
		} else {
			validateNoLocationArchiveRecord(conn, v.getCheckoutLocationID());
		}
		if (v.getStateSiteID() != null) {
			validateStateParticipatingSiteArchiveRecord(conn, v.getStateSiteID());
		} else {
			validateNoStateParticipatingSiteArchiveRecord(conn, v.getStateSiteID());
		}
		if (v.getSourceStateSiteID() != null) {
			validateStateParticipatingSiteArchiveRecord(conn, v.getSourceStateSiteID());
		} else {
			validateNoStateParticipatingSiteArchiveRecord(conn, v.getSourceStateSiteID());
		}
		if (v.getHelpTicketHistoryID() != null) {
			validateHelpTicketHistoryRecord(v.getHelpTicketHistoryID());
		}
	}
	/**
	 * Each validateNo method counts the rows for the given ID in one archive table and expects
	 * zero, with the ID concatenated into the SQL as is.
	 */
	public static void validateNoCopyArchiveRecord(final Connection conn, final Long copyID) throws Exception {
		Assert.assertEquals("Should not have a copy archive record for a non-asset copy.", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from CopyArchive where copyid = " + copyID));
	}
	public static void validateNoConfigSiteArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad ConfigSiteArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from ConfigSiteArchive where siteid = " + ID));
	}
	public static void validateNoBibMasterArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad BibMasterArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from BibMasterArchive where bibid = " + ID));
	}
	public static void validateNoCircTypeArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad CircTypeArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from CircTypeArchive where circtypeid = " + ID));
	}
	public static void validateNoUserArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad UserArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from UserArchive where userid = " + ID));
	}
	public static void validateNoLocationArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad LocationArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from LocationArchive where locationid = " + ID));
	}
	public static void validateNoStateParticipatingSiteArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad StateParticipatingSiteArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from StateParticipatingSiteArchive where StateSiteid = " + ID));
	}
	public static void validateNoSiteDeptArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad SiteDeptArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from SiteDeptArchive where sitedeptid = " + ID));
	}
	public static void validateNoPatronArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad PatronArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from PatronArchive where patronid = " + ID));
	}
	/**
	 * Unlike the view-based validatePatronArchiveRecord, this reads the PatronArchive table
	 * directly and checks only that exactly one row exists, not its contents.
	 */
	public static void validatePatronArchiveRecordExists(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad PatronArchive", 1, 
				DbUtil.getQueryCount(conn, "select count(*) from PatronArchive where patronid = " + ID));
	}
	public static void validateNoPatronTypeArchiveRecord(final Connection conn, final Long ID) throws Exception {
		Assert.assertEquals("Bad PatronTypeArchive", 0, 
				DbUtil.getQueryCount(conn, "select count(*) from PatronTypeArchive where patrontypeid = " + ID));
	}

}
