/*
 * Tests for the CopyArchive entity that build fixtures through a shared EntityTestSetup, change a
 * copy's state (checkout, inventory-scan audit, raw SQL updates), then read CopyArchive rows back
 * through its finders and compare them with fixture values or SQL row counts. Every test uses the
 * static setup, which is assigned only in suite(), so the tests depend on running inside that
 * suite. Most tests call trackAdds before adding fixtures and removeAdds in a finally block so
 * that the added records are undone even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyArchiveTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Shared fixture wrapper around the whole suite; it stays null until suite() assigns it, and
	 * every test reads it for adds, the connection and the default site ID.
	 */
	private static EntityTestSetup setup = null;

	public CopyArchiveTest(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Checks that one copy archived under two sites yields two CopyArchive rows, one per site,
	 * reached through the two-argument findByPrimaryKey overload. testCompositePrimaryKey repeats
	 * this through a CopyArchivePK.
	 */
	public void testPrimaryKey() throws Exception {
		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();

		try {
			// Tracking starts before any add so that removeAdds in the finally block knows what to
			// delete.
			setup.trackAdds();
			setup.add(site1);
			setup.add(site2);
			// The asset is placed at site1 explicitly, so the first scan archives it under site1
			// rather than under the setup's default site.
			setup.add(assetItem, site1);

			Copy copy = Copy.findByPrimaryKey(assetItem.getCopyID());
			// inventory scan should create both a CopyAudit and a
			// CopyArchiveAudit
			Audit.createAuditInventoryScan(copy, null, null, TimestampHelper
					.getNow(), null);
			copy.setSiteID(site2.getSiteID());
			// The forced write commits the site change to the database before the second scan
			// runs.
			EJBHelper.updateAndForceWriteTestOnly(copy);
			// since the site id changed, another CopyArchiveAudit should have
			// been created for the new site
			Audit.createAuditInventoryScan(copy, null, null, TimestampHelper
					.getNow(), null);

			CopyArchive found;
			// Finding the site1 row after the move shows that the first row was kept, not rekeyed
			// to site2.
			found = CopyArchive.findByPrimaryKey(site1
					.getSiteID(), assetItem.getCopyID());
			assertEquals("copyid", assetItem.getCopyID(), found.getCopyID());
			assertEquals("siteid", site1.getSiteID(), found.getSiteID());
			found = CopyArchive.findByPrimaryKey(site2
					.getSiteID(), assetItem.getCopyID());
			assertEquals("copyid", assetItem.getCopyID(), found.getCopyID());
			assertEquals("siteid", site2.getSiteID(), found.getSiteID());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Each checkout is what produces the CopyArchive row looked up here; the rows are keyed by the
	 * setup's default site and each copy's ID.
	 */
	public void testFindByPrimaryKeyCompositKey() throws Exception {
		TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(2);
		TestPatron patron = TestPatron.getInstance();

		try { 
			setup.trackAdds();
			setup.add(bibCopy);  
			setup.add(patron);

			TestCircHelper.checkOutCopy(bibCopy[0], patron);
			TestCircHelper.checkOutCopy(bibCopy[1], patron);

			CopyArchive ca = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(setup.getSiteID(),
							bibCopy[0].getCopyID()));
			assertNotNull("Return from findByPrimaryKey should not be null.",
					ca);
			assertEquals("Barcode should match.", bibCopy[0].getBarcode(), ca
					.getCopyBarcode());
			assertEquals("CopyID should match.", bibCopy[0].getCopyID(), ca
					.getCopyID());

			ca = CopyArchive.findByPrimaryKey(new CopyArchivePK(
					setup.getSiteID(), bibCopy[1].getCopyID()));
			assertNotNull("Return from findByPrimaryKey should not be null.",
					ca);
			assertEquals("Barcode should match.", ca.getCopyBarcode(),
					bibCopy[1].getBarcode());
			assertEquals("CopyID should match.", ca.getCopyID(), bibCopy[1].getCopyID());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * findByCopyID returns every archive row for a copy; with both copies at the default site,
	 * only the first element is inspected.
	 */
	public void testFindByCopyID() throws Exception {
		// test with two different checked out copies.
		// each copy should be in a separate bibtitle.
		TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(2);
		TestPatron patron = TestPatron.getInstance();

		try {
			setup.trackAdds();
			setup.add(bibCopy);
			setup.add(patron);

			TestCircHelper.checkOutCopy(bibCopy[0], patron);
			TestCircHelper.checkOutCopy(bibCopy[1], patron);

			Collection list = (Collection) CopyArchive.findByCopyID(bibCopy[0]
					.getCopyID());
			assertNotNull("Return from findByCopyID should not be null.", list);
			// next() on an empty collection throws NoSuchElementException, so a missing row ends
			// the test with an error rather than an assertion failure.
			CopyArchive ca = (CopyArchive) list.iterator().next();
			assertEquals("Barcode should match.", bibCopy[0].getBarcode(), ca
					.getCopyBarcode());
			assertEquals("CopyID should match.", bibCopy[0].getCopyID(), ca
					.getCopyID());

			list = (Collection) CopyArchive.findByCopyID(bibCopy[1].getCopyID());
			assertNotNull("Return from findByCopyID should not be null.", list);
			ca = (CopyArchive) list.iterator().next();
			assertEquals("Barcode should match.", ca.getCopyBarcode(),
					bibCopy[1].getBarcode());
			assertEquals("CopyID should match.", ca.getCopyID(), bibCopy[1].getCopyID());
		} finally {
			setup.removeAdds(); 
		}
	}		
	
	/**
	 * Checks that a row whose SiteID is null can still be found through a CopyArchivePK with a
	 * null site.
	 */
	public void testFindByPrimaryKeyNullSiteID() throws Exception {

		try {
			
			// The row is inserted with raw SQL, bypassing the entity, so that SiteID can be null;
			// of its values only CopyBarcode 'A 4' and CopyID 99 are checked.
			DbUtil.executeUpdate(setup.getConnection(), "INSERT INTO CopyArchive\n" +
				"(CallNumber, CallNumberPrefix, DeweyNumber, SortableCallNumber, " +
				"CopyBarcode, SortableCopyBarcode, CopyID, SiteID) "+
				"VALUES ('asdf', 'A E', 691.1234, 'A', 'A 4', 'XASD', 99, null)");
			
			// find by primary key with copyid but no siteid
			CopyArchive ca = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(null, new Long(99)));
			assertEquals("Barcode should match.", "A 4", ca.getCopyBarcode());
			assertEquals("CopyID should match.", new Long(99), ca.getCopyID());
			
		} finally { 

		}
	}

	/**
	 * Checks that updateSortableData recomputes the derived columns from the stored call number
	 * and barcode. Expected values come from the CallNumber and Barcode utilities given the same
	 * inputs.
	 */
	public void testUpdateSortableData() throws Exception {

		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestPatron patron = TestPatron.getInstance();
		final String CALL_NUMBER = "[FIC] r/123.4564512345 qw/qw/e";
		final String BARCODE = "T 1";
		final CallNumber CALL_NUMBER_INFO = new CallNumber(CALL_NUMBER);
		// The expected sortable barcode is built by Barcode from "T 1" with 2 in the second
		// argument; the asset test below passes 4 in that position.
		final Barcode BARCODE_INFO = new Barcode(BARCODE, 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);

		try {
			setup.trackAdds();
			bibCopy.setCallNumber(CALL_NUMBER);
			bibCopy.setBarcode(BARCODE);
			setup.add(bibCopy);
			setup.add(patron);
			

			// Checkout creates the CopyArchive row. The following UPDATE then overwrites its four
			// derived columns with values unlike the real ones ('A E', 691.1234, 'A', 'Y 8'), so a
			// later match can only come from recomputation. The UPDATE filters on CopyID alone, so
			// it touches this copy's rows at every site.
			TestCircHelper.checkOutCopy(bibCopy, patron);

			// overwrite the sortable values so we can make sure they get reset
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE CopyArchive \n"
							+ "SET CallNumberPrefix='A E', \n"
							+ "    DeweyNumber=691.1234, \n"
							+ "    SortableCallNumber='A', \n"
							+ "    SortableCopyBarcode='Y 8' WHERE CopyID ="
							+ bibCopy.getCopyID());

			CopyArchive ca = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(setup.getSiteID(),
							bibCopy.getCopyID()));
			ca.updateSortableData();
			// The assertions query the database over the setup's connection rather than the bean,
			// so the recomputed values must be forced to storage first.
			EJBHelper.updateAndForceWriteTestOnly(ca);

			// A count of exactly 1 means the one row for this CopyID holds the recomputed value;
			// each expected value is concatenated into the SQL inside quotes, including the
			// numeric DeweyNumber.
			assertEquals(
					"The sortable call number should have been fixed.",
					1,
					DbUtil
							.getQueryCount(
									setup.getConnection(),
									"SELECT COUNT(*) FROM CopyArchive WHERE SortableCallNumber = '"
											+ CALL_NUMBER_INFO
													.getSortableCallNumber()
											+ "' AND CopyID = " + ca.getCopyID()));
			assertEquals(
					"The call number prefix should have been fixed.",
					1,
					DbUtil
							.getQueryCount(
									setup.getConnection(),
									"SELECT COUNT(*) FROM CopyArchive WHERE CallNumberPrefix = '"
											+ CALL_NUMBER_INFO.getCallNumberPrefix()
											+ "' AND CopyID = " + ca.getCopyID()));
			assertEquals(
					"The dewey number should have been fixed.",
					1,
					DbUtil
							.getQueryCount(
									setup.getConnection(),
									"SELECT COUNT(*) FROM CopyArchive WHERE DeweyNumber = '"
											+ CALL_NUMBER_INFO.getDeweyNumber()
											+ "' AND CopyID = " + ca.getCopyID()));
			assertEquals("The sortable barcode should have been fixed.", 1,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM CopyArchive WHERE "
									+ "SortableCopyBarcode = '"
									+ BARCODE_INFO.getSortable()
									+ "' AND CopyID = " + ca.getCopyID()));

		} finally {
			// some copy audit/archive tables may not have been rolled back yet
			UtilTestSetup.removeAllAuditRecords();
			// also insure that both the copy and copy archive records are
			// removed
			EntityTestSetup.removeAllArchives(); 
			// The fixtures are removed explicitly after the audit and archive records are cleared,
			// and removeAdds still runs last.
			EntityTestSetup.remove(bibCopy);
			EntityTestSetup.remove(patron);
			setup.removeAdds();
		}	
	}
	
	/**
	 * This tests setting the correct sortable barcode for an asset.
	 * It is like the "testUpdateSortableData", but uses an asset item
	 * instead of a bib copy.
	 */
	public void testUpdateSortableDataForAssets() throws Exception {
		TestAssetAndItem asset = new TestAssetAndItem();
		TestPatron patron = TestPatron.getInstance();
		final String BARCODE = "A 1";
		final Barcode BARCODE_INFO = new Barcode(BARCODE, 4, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);

		try {
			setup.trackAdds();
			asset.item.setCopyBarcode(BARCODE);
			setup.add(asset);
			setup.add(patron);
			TestCircHelper.checkOutCopy(asset, patron);

			// overwrite the sortable barcode so we can make sure it gets reset
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE CopyArchive \n"	+ "SET SortableCopyBarcode='Y 8' WHERE CopyID ="
							+ asset.getCopyID());

			// Only SortableCopyBarcode is overwritten and checked here; the call-number columns
			// are left untouched.
			CopyArchive ca = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(setup.getSiteID(),
							asset.getCopyID()));
			ca.updateSortableData();
			EJBHelper.updateAndForceWriteTestOnly(ca);
			assertEquals("The sortable barcode should have been fixed.", 1,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM CopyArchive WHERE "
									+ "SortableCopyBarcode = '"
									+ BARCODE_INFO.getSortable()
									+ "' AND CopyID = " + ca.getCopyID()));

		} finally { 
			// Same cleanup sequence as the bib-copy test: audit records, then archives, then the
			// fixtures, then removeAdds.
			UtilTestSetup.removeAllAuditRecords();
			EntityTestSetup.removeAllArchives();
			EntityTestSetup.remove(asset);
			EntityTestSetup.remove(patron);
			setup.removeAdds();
		}	
	}


	/**
	 * Same checks as testFindByPrimaryKeyCompositKey: two checked-out copies, each found by a
	 * CopyArchivePK built from the default site and its copy ID.
	 */
	public void testFindByPrimaryKey() throws Exception {
		// test with two different checked out copies.
		// each copy should be in a separate bibtitle.
		TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(2);
		TestPatron patron = TestPatron.getInstance();

		try {
			setup.trackAdds();
			setup.add(bibCopy);
			setup.add(patron);

			TestCircHelper.checkOutCopy(bibCopy[0], patron);
			TestCircHelper.checkOutCopy(bibCopy[1], patron);

			CopyArchive ca = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(setup.getSiteID(),
							bibCopy[0].getCopyID()));
			assertNotNull("Return from findByPrimaryKey should not be null.",
					ca);
			assertEquals("Barcode should match.", bibCopy[0].getBarcode(), ca
					.getCopyBarcode());
			assertEquals("CopyID should match.", bibCopy[0].getCopyID(), ca
					.getCopyID());

			ca = CopyArchive.findByPrimaryKey(new CopyArchivePK(
					setup.getSiteID(), bibCopy[1].getCopyID()));
			assertNotNull("Return from findByPrimaryKey should not be null.",
					ca);
			assertEquals("Barcode should match.", ca.getCopyBarcode(),
					bibCopy[1].getBarcode());
			assertEquals("CopyID should match.", ca.getCopyID(), bibCopy[1]
					.getCopyID());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Same scenario as testPrimaryKey, but each lookup goes through an explicit CopyArchivePK.
	 */
	public void testCompositePrimaryKey() throws Exception {
		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestSite site1 = new TestSite();
		TestSite site2 = new TestSite();

		try {
			setup.trackAdds();
			setup.add(site1);
			setup.add(site2);
			setup.add(assetItem, site1);

			Copy copy = Copy.findByPrimaryKey(assetItem.getCopyID());
			// inventory scan should create both a CopyAudit and a
			// CopyArchiveAudit
			Audit.createAuditInventoryScan(copy, null, null, TimestampHelper
					.getNow(), null);
			copy.setSiteID(site2.getSiteID());
			EJBHelper.updateAndForceWriteTestOnly(copy);
			// since the site id changed, another CopyArchiveAudit should have
			// been created for the new site
			Audit.createAuditInventoryScan(copy, null, null, TimestampHelper
					.getNow(), null);

			CopyArchive found;
			found = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(site1.getSiteID(),
							assetItem.getCopyID()));
			assertEquals("copyid", assetItem.getCopyID(), found.getCopyID());
			assertEquals("siteid", site1.getSiteID(), found.getSiteID());
			found = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(site2.getSiteID(),
							assetItem.getCopyID()));
			assertEquals("copyid", assetItem.getCopyID(), found.getCopyID());
			assertEquals("siteid", site2.getSiteID(), found.getSiteID());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Sets every listed field, forces the write, then finds the row again and compares each value,
	 * checking that the store path persists all of them.
	 */
	public void testEJBStore() throws Exception {
		TestAssetAndItem assetItem = new TestAssetAndItem();
		// 99999999999 has eleven digits and exceeds the int maximum of 2,147,483,647, so the price
		// check shows that the value round-trips as a long without truncation.
		final long MAX_ASSET_PRICE = 99999999999L;

		try {
			setup.trackAdds();
			setup.add(assetItem);

			Copy copy = Copy.findByPrimaryKey(assetItem.getCopyID());
			Audit.createAuditInventoryScan(copy, null, null, TimestampHelper
					.getNow(), null);

			CopyArchive copyArchive = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(setup.getSiteID(),
							assetItem.getCopyID()));

			Timestamp acquired = TimestampHelper.getNextMonday();
			copyArchive.setAcquired(acquired);
			copyArchive.setCallNumber("fic");
			copyArchive.setCallNumberPrefix("pre");
			copyArchive.setCollectionType(77);
			copyArchive.setCondition(1);
			copyArchive.setCopyBarcode("barcode");
			copyArchive.setDeweyNumber(new BigDecimal(33));
			copyArchive.setPrice(new Long(MAX_ASSET_PRICE));
			copyArchive.setSortableCallNumber("sortableCall");
			copyArchive.setSortableCopyBarcode("sortBC");
			copyArchive.setTemporary(1);
			copyArchive.setLicensesCount(new Long(7));

			EJBHelper.updateAndForceWriteTestOnly(copyArchive);

			// The row is fetched again after the write, so the assertions read values returned by
			// the finder rather than by the bean that was just modified.
			copyArchive = CopyArchive
					.findByPrimaryKey(new CopyArchivePK(setup.getSiteID(),
							assetItem.getCopyID()));

			assertEquals(acquired, copyArchive.getAcquired());
			assertEquals("fic", copyArchive.getCallNumber());
			assertEquals("pre", copyArchive.getCallNumberPrefix());
			assertEquals(77, copyArchive
					.getCollectionType());
			assertEquals(1, copyArchive
					.getCondition());
			assertEquals("barcode", copyArchive.getCopyBarcode());
			// Only integer parts are compared (33 against 33), so any change of scale when the
			// BigDecimal is stored does not fail the test.
			assertEquals(new BigDecimal(33.0).intValue(), copyArchive.getDeweyNumber().intValue());
			assertEquals(new Long(MAX_ASSET_PRICE), copyArchive.getPrice());
			assertEquals("sortableCall", copyArchive.getSortableCallNumber());
			assertEquals("sortBC", copyArchive.getSortableCopyBarcode());
			assertEquals(1, copyArchive.getTemporary());
			assertEquals(new Long(7), copyArchive.getLicensesCount());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Runs this class alone through DestinyTestRunner, which receives the class name as its only
	 * argument.
	 */
	public static void main(String[] args) throws Exception {
		String[] testCaseName = { CopyArchiveTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite, wraps it in EntityTestSetup and stores that wrapper in the static field
	 * the tests read.
	 */
	public static junit.framework.Test suite() {

		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// a requested test type, or an empty suite, runs the specific test methods
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(CopyArchiveTest.class); 
		}

		// Returning the wrapper rather than the bare suite lets the runner apply the entity setup
		// around all test methods, and the static field gives each test method access to it.
		setup = new EntityTestSetup(newSuite);
        return setup;
	}

}
