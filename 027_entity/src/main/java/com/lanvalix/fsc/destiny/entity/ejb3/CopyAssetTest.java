/*
 * Checks the CopyAsset and Copy entities against a real database. The areas covered are XML data
 * storage and the heading rows rebuilt from it, district ID, purchase order and currency columns,
 * database-side CopyArchive updates, kit joins, asset condition, and the multi-phase barcode
 * finder. Most tests call setup.trackAdds, insert fixture rows through the static EntityTestSetup,
 * and exercise entity setters, finders and EJBHelper.update. They then verify through entity
 * getters or raw SQL counts on the setup's connection, and call setup.removeAdds in finally. That
 * shared setup is created only in suite(), and the barcode edge-case tests feed rows of
 * MultiPhaseItemTestCase to one helper that builds and tears down its own fixture.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItems;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndLicense;
import com.lanvalix.fsc.destiny.entity.data.TestAssetItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetKitComponent;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroupJoin;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateTree;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestFundingSource;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestTemplateDropdownList;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.helpers.TestAssetHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ExceptionHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.persistence.PersistenceException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Holds JUnit 3 test methods plus the nested table types for the barcode edge cases; all fields
 * are static, so database access goes through the shared setup rather than per-instance state.
 */
public final class CopyAssetTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Assigned only in suite(), which wraps the whole suite in it; every test uses it for the
	 * connection and for adding and removing fixture rows, so a test run without suite() finds it
	 * null.
	 */
	private static EntityTestSetup setup = null;

	private static final boolean NOT_UNIQUE_IN_DISTRICT = false;

	/**
	 * JUnit 3 identifies each test instance by the name passed here and uses it to pick the test
	 * method to run.
	 */
	public CopyAssetTest(String Name_) {
		super(Name_);
	}

	/**
	 * Checks that XML data well over 10,000 characters survives a round trip. Ten fields each get
	 * the same 1000 random characters, and the document is written through CopyAsset.updateXMLData
	 * and EJBHelper.update. It is then compared with the raw column read by TestCopyHelper, and
	 * with what retrieveXMLData returns after the entity cache is dropped.
	 */
	public void testXMLData_LifeCycle() throws Exception {
		TestAssetAndItem assetItem = new TestAssetAndItem();
		// Ten fields times 1000 characters gives 10,000 characters of data before any element
		// markup, which is what lets the length guard below hold.
		String XML_DATA = RandomHelper.getChars(1000);
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField[] fields = TestAssetTemplateField.createArray(10);

		try {
			// Everything added from here on is deleted by removeAdds in finally; the template goes
			// in first because each field and the asset item refer to its generated ID.
			setup.trackAdds();
			setup.add(template);

			for (int i = 0; i < fields.length; i++) {
				fields[i].setAssetTemplate(template);
				fields[i].setDataType(4);
				fields[i].setTemplateType(1);
				setup.add(fields[i]);
			}

			// The asset's template ID is set before the asset item is added, so the stored asset
			// points at the template whose fields the XML will fill.
			assetItem.asset.getBibAssetValue().setTemplateID(template.getAssetTemplateID());
			setup.add(assetItem);

			// The template is reloaded as an entity because CopyAssetXML is built from the
			// entity's hierarchy value, not from the test fixture object.
			AssetTemplate template2 = AssetTemplate.findByPrimaryKey(template.getAssetTemplateID());
			CopyAssetXML xml = new CopyAssetXML(template2.getAssetTemplateHierarchyValue(), "<asset></asset>");
			for (int i = 0; i < fields.length; i++) {
				xml.setDataValue(fields[i].getAssetTemplateFieldID(), XML_DATA, true);
			}
			// A guard on the fixture itself: if the document were 10,000 characters or shorter,
			// the round-trip assertions could pass without a large value ever being stored.
			assertTrue("XML must be larger than 10k to be able to test truncation of the ntext column",
					xml.toString().length() > 10000);

			CopyAsset copyAsset = CopyAsset.findByPrimaryKey(assetItem.getCopyID());
			copyAsset.updateXMLData(xml);
			EJBHelper.update(copyAsset);

			// Reading the column with a plain query on the connection checks what the database
			// holds, independent of any copy the entity keeps in memory.
			String foundXML = TestCopyHelper.getAssetItemXMLData(setup.getConnection(), assetItem.getCopyID());
			assertEquals("column in database should not be truncated", xml.toString(), foundXML);
			
			// Every cached CopyAsset is dropped so retrieveXMLData has to load from storage; with
			// the cache in place the same in-memory document could come back and the comparison
			// would prove nothing.
			EJBHelper.invalidateEntityCache(CopyAsset.class);
			assertEquals("xml not loaded correctly", xml.toString(), copyAsset.retrieveXMLData().toString());

		} finally {
			setup.remove(assetItem);
			setup.removeAdds();
		}
	}


	/**
	 * Shows heading rows are rebuilt only when the XML data changes. Ten values 'Data 0' to 'Data
	 * 9' yield ten AssetHeadingsText rows, which are then deleted directly. The identical document
	 * is written again and the count must stay 0. Finally a document holding 'Datax 0' to 'Datax
	 * 9' is written and the count must return to 10.
	 */
	public void testSetXMLData_RebuildsHeadingsOnDataChangeOnly() throws Exception {
		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestAssetTemplate template = TestAssetTemplate.getInstance();
		TestAssetTemplateField[] fields = TestAssetTemplateField.createArray(10);

		try {
			setup.trackAdds();
			setup.add(template);

			for (int i = 0; i < fields.length; i++) {
				fields[i].setAssetTemplate(template);
				// Data type 0 is the code the heading test below names T_TEXT, which is why these
				// values are counted in AssetHeadingsText.
				fields[i].setDataType(0);
				fields[i].setTemplateType(1);
				setup.add(fields[i]);
			}

			assetItem.asset.getBibAssetValue().setTemplateID(template.getAssetTemplateID());
			setup.add(assetItem);

			AssetTemplate template2 = AssetTemplate.findByPrimaryKey(template.getAssetTemplateID());
			CopyAssetXML xml = new CopyAssetXML(template2.getAssetTemplateHierarchyValue(), "<asset></asset>");
			for (int i = 0; i < fields.length; i++) {
				xml.setDataValue(fields[i].getAssetTemplateFieldID(), "Data " + i, true);
			}

			CopyAsset copyAsset = CopyAsset.findByPrimaryKey(assetItem.getCopyID());
			copyAsset.updateXMLData(xml);
			EJBHelper.update(copyAsset);

			// One AssetHeadingsText row per field is expected, all keyed by this copy's ID: 10
			// fields, 10 rows.
			assertEquals("Should have headings", 10, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetHeadingsText WHERE CopyID=" + assetItem.getCopyID()));
			// The rows are removed behind the entity's back, so their reappearance is the only
			// sign that a later update rebuilt them.
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM AssetHeadingsText WHERE CopyID=" + assetItem.getCopyID());
			assertEquals("Should NOT have headings", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetHeadingsText WHERE CopyID=" + assetItem.getCopyID()));

			// The copy is fetched again and given the very same xml object; the data did not
			// change, so no rebuild may happen and the count must stay 0.
			copyAsset = CopyAsset.findByPrimaryKey(assetItem.getCopyID());
			copyAsset.updateXMLData(xml);
			EJBHelper.update(copyAsset);

			assertEquals("Still should NOT have headings", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetHeadingsText WHERE CopyID=" + assetItem.getCopyID()));

			// A new document with different text ('Datax 0' instead of 'Data 0', and so on) counts
			// as a data change, so the next update must bring back all ten rows.
			xml = new CopyAssetXML(template2.getAssetTemplateHierarchyValue(), "<asset></asset>");
			for (int i = 0; i < fields.length; i++) {
				xml.setDataValue(fields[i].getAssetTemplateFieldID(), "Datax " + i, true);
			}

			copyAsset = CopyAsset.findByPrimaryKey(assetItem.getCopyID());
			copyAsset.updateXMLData(xml);
			EJBHelper.update(copyAsset);

			assertEquals("Now, should have headings", 10, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM AssetHeadingsText WHERE CopyID=" + assetItem.getCopyID()));
		} finally {
			setup.remove(assetItem);
			setup.removeAdds();
		}

	}


	/**
	 * Checks defaults and round trips for the purchase order, district ID, serial number, salvage
	 * value, currency unit, projected life and funding source columns. A new copy asset starts
	 * with salvage value 0 and the district's fine currency unit. After every column is set and
	 * updated and the cached entity is evicted, each getter must return the new value.
	 */
	public void testDistrictIDPurchaseOrderColumns() throws Exception {
		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestFundingSource fundingSource = TestFundingSource.getInstance();

		try {
			setup.trackAdds();
			// The funding source is added up front so its generated ID exists by the time it is
			// assigned to the copy asset below.
			setup.add(fundingSource);
			setup.add(assetItem);

			// The expected default currency is read from the district configuration rather than
			// written as a literal, so the test follows however the database is configured.
			Long fineCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
			Long newCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();

			CopyAsset ca = CopyAsset.findByPrimaryKey(assetItem.getCopyID());

			assertEquals("Salvage Value defaults to zero", new Long(0), ca.getSalvageValue());
			assertEquals("Currency value defaults to cd fine currency value", fineCurrencyUnitID, ca.getCurrencyUnitID());

			ca.setPurchaseOrderNumber("Purchase Order");
			ca.setDistrictID("District ID");
			ca.setSerialNumber("serial number1");
			ca.setSalvageValue(new Long(1200L));
			ca.setCurrencyUnitID(newCurrencyUnitID);
			ca.setProjectedLife(new Integer(2));
			ca.setFundingSourceID(fundingSource.getFundingSourceID());
			EJBHelper.update(ca);
			
			EJBHelper.invalidateEntityCache(CopyAsset.class, assetItem.getCopyID());

			assertEquals("Purchase Order", ca.getPurchaseOrderNumber());
			assertEquals("District ID", ca.getDistrictID());
			assertEquals("serial number1", ca.getSerialNumber());
			assertEquals(new Long(1200), ca.getSalvageValue());
			assertEquals(newCurrencyUnitID, ca.getCurrencyUnitID());
			assertEquals(new Integer(2), ca.getProjectedLife());
			assertEquals(fundingSource.getFundingSourceID(), ca.getFundingSourceID());
			// The normalized columns are never set directly; after the update they must equal
			// StringHelper.normalize applied to the raw purchase order and serial number strings.
			assertEquals("Normalized Purchase Order", StringHelper.normalize("Purchase Order"), ca.getNormalizedPurchaseOrderNumber());
			assertEquals("Normalized Serial Number", StringHelper.normalize("serial number1"), ca.getNormalizedSerialNumber());

			// COUNT(SerialNumber) counts only non-null serial numbers, so each view must expose
			// exactly one, the value set above; any other copy with a serial number present in the
			// database would make these counts fail.
			assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), "Select count(SerialNumber) FROM CopyAssetView"));
			assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), "Select count(SerialNumber) FROM CopyAllView"));
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Traces the currency unit through four states. Created with EUR, it reads back EUR; set to
	 * null and updated, it reads back the district's fine currency unit. Set to NOK, it reads back
	 * NOK, and a second item created with no currency unit reads back the district default.
	 */
	public void testSalvageValueCurrencyUnit() throws Exception {
		try {
			Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
			Long euroCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
			Long kronaCurrencyUnitID = CurrencyUnit.findByCharacterCode("NOK").getCurrencyUnitID();

			setup.trackAdds();

			TestAssetAndItem assetItem1 = new TestAssetAndItem();
			// Values are placed on the fixture before it is added, so the stored row is created
			// with them rather than updated afterwards.
			assetItem1.item.setSalvageValue(new Long(1000L));
			assetItem1.item.setCurrencyUnitID(euroCurrencyUnitID);
			setup.add(assetItem1);

			CopyAsset ca = CopyAsset.findByPrimaryKey(assetItem1.getCopyID());
			assertEquals("Wrong currencyUnitID", euroCurrencyUnitID, ca.getCurrencyUnitID());

			// clear currency unit ID to use default
			ca.setCurrencyUnitID(null);
			EJBHelper.update(ca);

			// Setting null does not read back as null: a fresh lookup after the update returns the
			// district's fine currency unit.
			CopyAsset cb = CopyAsset.findByPrimaryKey(assetItem1.getCopyID());
			assertEquals("Wrong currencyUnitID", defaultCurrencyUnitID, cb.getCurrencyUnitID());

			// set currency unit ID to krona
			cb.setCurrencyUnitID(kronaCurrencyUnitID);
			EJBHelper.update(cb);

			ca = CopyAsset.findByPrimaryKey(assetItem1.getCopyID());
			assertEquals("Wrong currencyUnitID", kronaCurrencyUnitID, ca.getCurrencyUnitID());

			// This item never has a currency unit set on its fixture, covering the default at
			// creation rather than after clearing.
			TestAssetAndItem assetItem2 = new TestAssetAndItem();
			setup.add(assetItem2);

			ca = CopyAsset.findByPrimaryKey(assetItem2.getCopyID());
			assertEquals("Wrong currencyUnitID", defaultCurrencyUnitID, ca.getCurrencyUnitID());
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Verifies the district ID is unique across copy assets. The first item is created with a
	 * random seven-character ID, and copying it onto a second item must fail with a
	 * PersistenceException somewhere in the cause chain. Afterwards the first item still has the
	 * value and the second still has none, so the failed update left nothing behind.
	 */
	public void testDuplicateDistrictIDNotAllowed() throws Exception {
		final String DISTRICTID = RandomHelper.getChars(7);
		TestAssetAndItem assetItem = new TestAssetAndItem();
		assetItem.item.setDistrictID(DISTRICTID);
		TestAssetAndItem assetItem2 = new TestAssetAndItem();

		try {
			setup.trackAdds();
			setup.add(assetItem);
			setup.add(assetItem2);

			try {
				CopyAsset ca = CopyAsset.findByPrimaryKey(assetItem2.getCopyID());
				ca.setDistrictID(DISTRICTID);
				EJBHelper.update(ca);
				// fail throws AssertionFailedError, which is an Error rather than an Exception, so
				// the catch below does not swallow a missing duplicate check.
				fail("should catch duplicate");

			} catch (Exception ex) {
				// Any exception whose cause chain lacks a PersistenceException fails the test,
				// with its full stack trace in the message.
				assertTrue("Unexpected exception, got: " + StringHelper.stackTraceToString(ex),
						ExceptionHelper.isExceptionOrCauseInstanceOf(ex, PersistenceException.class));
			}

			assertEquals(DISTRICTID, CopyAsset.findByPrimaryKey(assetItem.getCopyID()).getDistrictID());
			assertNull(CopyAsset.findByPrimaryKey(assetItem2.getCopyID()).getDistrictID());
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * A decoy item gets the same random ID plus 'A', so the finder passes only if it matches the
	 * district ID exactly and returns the intended copy rather than a prefix match.
	 */
	public void testFindByDistrictID() throws Exception {
		TestAssetAndItem assetMissItem = new TestAssetAndItem();
		TestAssetAndItem assetItem = new TestAssetAndItem();
		final String DISTRICT_ID = RandomHelper.getChars(10);

		try {
			setup.trackAdds();

			// The IDs go on the copy asset values before the items are added, so they are stored
			// when the rows are created.
			assetMissItem.item.getCopyAssetValue().setDistrictID(DISTRICT_ID + "A");
			assetItem.item.getCopyAssetValue().setDistrictID(DISTRICT_ID);

			setup.add(assetMissItem);
			setup.add(assetItem);

			Copy copy = Copy.findByAssetDistrictID(DISTRICT_ID);
			assertEquals("should be our asset", assetItem.getCopyID(), copy.getCopyID());

		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks the department checkout finder. Nothing is returned before any checkout. Then an item
	 * on a second asset site, plus items 0 and 2 of a three-item asset on the default site, are
	 * checked out to the department. The finder must return exactly those three copies in
	 * ascending copy ID order; item 1 is never checked out, so it must not appear.
	 */
	public void testFindCopiesCheckedOutToDepartment() throws Exception {
		// One entry whose items array holds the three copies referred to as items[0] to items[2]
		// below.
		TestAssetAndItems[] assetItems = TestAssetAndItems.createArray(1, new int[] { 3 });
		TestAssetAndItem assetItemOffsite = new TestAssetAndItem();
		TestDepartment dept = TestDepartment.getInstance();
		TestSiteAsset site = new TestSiteAsset();

		try {
			setup.trackAdds();
			// The second site is added before any item so that assetItemOffsite can be placed on
			// it later.
			setup.add(site);
			setup.add(dept, setup.getSiteID());
			setup.add(assetItems, setup.getSiteID());
			Collection copyColl = Copy.findCopiesCheckedOutToDepartment(dept.getDepartmentID());
			assertTrue(copyColl.isEmpty());

			// This item, added only after the first empty query, lives on the other site, so the
			// final count of 3 shows the finder is not limited to setup's default site.
			setup.add(assetItemOffsite, site);

			TestCircHelper.checkOutItemToDepartment(assetItemOffsite.getCopyID(), dept.getSiteDeptID());
			TestCircHelper.checkOutItemToDepartment(assetItems[0].items[0].getCopyID(), dept.getSiteDeptID());
			TestCircHelper.checkOutItemToDepartment(assetItems[0].items[2].getCopyID(), dept.getSiteDeptID());

			// assert - do verify the assets checked out
			copyColl = Copy.findCopiesCheckedOutToDepartment(dept.getSiteDeptID());
			assertEquals(3, copyColl.size());

			// put the copy ids in order
			Long[] ids = new Long[] { assetItemOffsite.getCopyID(), assetItems[0].items[0].getCopyID(), assetItems[0].items[2].getCopyID() };
			// Sorting gives the expected order; the loop compares position by position, so the
			// finder must return the copies in ascending copy ID order, not merely contain the
			// three IDs.
			Arrays.sort(ids);

			int i = 0;
			for (Iterator iter = copyColl.iterator(); iter.hasNext();) {
				Copy c = (Copy) iter.next();
				assertEquals("copy[" + i + "]", ids[i], c.getCopyID());
				i++;
			}
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Same scenario as the department test with a location as the checkout target: empty before
	 * checkout, then three checked-out copies across two sites returned in ascending copy ID
	 * order, with items[1] left out.
	 */
	public void testFindCopiesCheckedOutToLocation() throws Exception {
		TestAssetAndItems[] assetItems = TestAssetAndItems.createArray(1, new int[] { 3 });
		TestAssetAndItem assetItemOffsite = new TestAssetAndItem();
		TestLocation loc = TestLocation.getInstance();
		TestSiteAsset site = new TestSiteAsset();

		try {
			setup.trackAdds();
			setup.add(site);
			setup.add(loc, setup.getSiteID());
			setup.add(assetItems, setup.getSiteID());
			Collection copyColl = Copy.findCopiesCheckedOutToLocation(loc.getLocationID());
			assertTrue(copyColl.isEmpty());

			setup.add(assetItemOffsite, site);

			TestCircHelper.checkOutItemToLocation(assetItemOffsite.getCopyID(), loc.getLocationID());
			TestCircHelper.checkOutItemToLocation(assetItems[0].items[0].getCopyID(), loc.getLocationID());
			TestCircHelper.checkOutItemToLocation(assetItems[0].items[2].getCopyID(), loc.getLocationID());

			// assert - do verify the assets checked out
			copyColl = Copy.findCopiesCheckedOutToLocation(loc.getLocationID());
			assertEquals(3, copyColl.size());

			// put the copy ids in order
			Long[] ids = new Long[] { assetItemOffsite.getCopyID(), assetItems[0].items[0].getCopyID(), assetItems[0].items[2].getCopyID() };
			Arrays.sort(ids);

			int i = 0;
			// As in the department test, a mismatch at position i means either a wrong copy or a
			// wrong order.
			for (Iterator iter = copyColl.iterator(); iter.hasNext();) {
				Copy c = (Copy) iter.next();
				assertEquals("copy[" + i + "]", ids[i], c.getCopyID());
				i++;
			}
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks CopyAsset.findByBarcode in three cases. An asset item with barcode '048561' is found
	 * and carries the textbook budget category assigned to it. An empty barcode raises
	 * FinderException, and so does the barcode of a library copy, which is not an asset item.
	 */
	public void testFindCopyByBarcode() throws Exception {

		TestAssetAndItem asset = new TestAssetAndItem();
		TestAssetItem item = TestAssetItem.getInstance();
		TestSiteAsset site = new TestSiteAsset();
		TestSiteLibrary siteLibrary = new TestSiteLibrary();
		TestBibAndCopy bibCopy = new TestBibAndCopy();

		try {
			setup.trackAdds();
			setup.add(site);
			setup.add(siteLibrary);
			// A library site and copy are created only to supply a barcode that belongs to a
			// non-asset copy.
			setup.add(bibCopy, siteLibrary);
			TestTextbookBudgetCategory ttbc = TestTextbookBudgetCategory.getInstance();
			ttbc.setName("Bobo");
			// The budget category must be added before the item so its generated ID can be stored
			// on the item.
			setup.add(ttbc);
			item.setCopyBarcode("048561");
			item.setBudgetCategoryID(ttbc.getTextbookBudgetCategoryID());
			setup.add(asset);
			// The item is attached to the asset's bib, which exists only after the asset itself
			// was added.
			item.setBibID(asset.getBibID());
			setup.add(item, site);

			// A FinderException here becomes a test failure with a clear message instead of an
			// error.
			try {
				CopyAsset copy = CopyAsset.findByBarcode("048561");
				assertEquals("Copy ID", item.getCopyID(), copy.getCopyID());
				assertEquals("Budget Category", ttbc.getTextbookBudgetCategoryID(), copy.getCopyAssetValue().getBudgetCategoryID());
			} catch (FinderException ex) {
				fail("Should have found the record");
			}

			// The empty catch blocks make a FinderException the passing outcome; a normal return
			// reaches fail.
			try {
				CopyAsset.findByBarcode("");
				fail("should be using the Barcode class to validate");
			} catch (FinderException ex) {
			}

			try {
				CopyAsset.findByBarcode(bibCopy.getBarcode());
				fail("Should not find a non asset item");
			} catch (FinderException ex) {
			}

		} finally {

			setup.removeAdds();
		}
	}


	/**
	 * Checks that creating an asset item stamps LastMaintenanceNotificationDate near the current
	 * time: the reference time is taken after the item is added, and
	 * TimestampHelper.compareTimestamps with the argument 4 must accept the gap.
	 */
	public void testAddAssetItemUpdatesLastMaintNotifactionDate() throws Exception {

		TestAssetAndItem asset = new TestAssetAndItem();
		TestAssetItem item = TestAssetItem.getInstance();
		TestSiteAsset site = new TestSiteAsset();

		try {
			setup.trackAdds();
			setup.add(site);
			item.setCopyBarcode("048561");
			setup.add(asset);
			item.setBibID(asset.getBibID());
			setup.add(item, site);

			try {
				CopyAsset copy = CopyAsset.findByPrimaryKey(item.getCopyID());

				Timestamp now = TimestampHelper.getNow();
				// The failure message prints both times in milliseconds, or 'Null' when no date
				// was set, so a missing stamp and a late one can be told apart.
				assertTrue("Created date not updated on copy asset\n" +
						"now:" + now.getTime()
						+ " "
						+ "notification date: "
						+ (copy.getLastMaintenanceNotificationDate() == null ? "Null" : "" + copy.getLastMaintenanceNotificationDate().getTime()),
						TimestampHelper.compareTimestamps(now, copy.getLastMaintenanceNotificationDate(), 4));
			} catch (FinderException ex) {
				fail("Should have found the record");
			}

		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Removing an asset item's copy must leave the asset's title in place even on a site with
	 * cleanupTitleOnCopyDelete set to TRUE: after copy.remove(), SiteBib.findByBibID must still
	 * return one row.
	 */
	public void testRemoveOfAssetItemDoesNotRemoveAsset() throws Exception {

		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestSiteAsset site = new TestSiteAsset();

		try {
			setup.trackAdds();
			// The flag is set before the site is added, so the stored site has it when the copy is
			// removed.
			site.setCleanupTitleOnCopyDelete(Boolean.TRUE);
			setup.add(site);
			setup.add(assetItem, site);
			Copy copy = Copy.findByPrimaryKey(assetItem.getCopyID());
			assertNotNull("Copy", copy);
			copy.remove();
			assertEquals("Deleted Asset too", 1, SiteBib.findByBibID(assetItem.getBibID()).size());
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks that CopyArchive follows CopyAsset at the database level. No archive row with
	 * district ID 'Abyss' and PO 'PO 123' exists at first, and checking the copy out to a patron
	 * creates one. A plain SQL update of CopyAsset to 'Egypt' and 'PO 789' must then leave one
	 * archive row with the new values.
	 */
	public void testCopyArchiveDistrictIDAndPurchaseOrderTrigger() throws Exception {

		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestSiteAsset assetSite = new TestSiteAsset();
		TestPatron patron = TestPatron.getInstance();

		final String PURCHASE_ORDER_BEFORE = "PO 123";
		final String DISTRICT_ID_BEFORE = "Abyss";
		final String PURCHASE_ORDER_AFTER = "PO 789";
		final String DISTRICT_ID_AFTER = "Egypt";

		try {
			setup.trackAdds();

			setup.add(assetSite);

			// The PO and district ID are set on the fixture before the item is added, so the
			// archive row created at checkout carries them.
			assetItem.item.setPurchaseOrder("PO 123");
			assetItem.item.setDistrictID("Abyss");
			setup.add(assetItem, assetSite);
			setup.add(patron, assetSite);

			// verify empty
			assertEquals("Should not have any rows", 0, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT (*) FROM CopyArchive " +
							"WHERE DistrictID = 'Abyss' AND PurchaseOrder = 'PO 123'"));

			// checking out the copy creates a copy archive record
			TestCircHelper.checkOutCopy(assetItem, patron);

			// verify we have one copy archive record
			assertEquals("Should have our created row", 1, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT (*) FROM CopyArchive " +
							"WHERE DistrictID = 'Abyss' AND PurchaseOrder = 'PO 123'"));

			// change DistrictID and PurchaseOrderNumber
			final String UPDATE_SQL =
					"UPDATE CopyAsset\r\n" +
							"SET PurchaseOrderNumber = 'PO 789', DistrictID = 'Egypt'\r\n" +
							"WHERE CopyID = " + assetItem.getCopyID();
			// The update bypasses the entity layer, so only logic in the database itself can carry
			// the new values into CopyArchive.
			DbUtil.executeUpdate(setup.getConnection(), UPDATE_SQL);

			// verify we have an updated copy archive record
			assertEquals("Should have our updated row", 1, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT (*) FROM CopyArchive " +
							"WHERE DistrictID = 'Egypt' AND PurchaseOrder = 'PO 789'"));

		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks the same database-side archiving for LicensesCount. A licence asset on the second
	 * template, with count 3, is assigned to an item on the first template. No CopyArchive row
	 * with count 3 exists until an audit for the added licence is created, after which there is
	 * one. A plain SQL update of the count to 7 must then leave one archive row with 7.
	 */
	public void testCopyArchiveLicensesCountTrigger() throws Exception {

		TestAssetAndLicense license = new TestAssetAndLicense();
		TestAssetAndItem macintosh = new TestAssetAndItem();

		TestSiteAsset assetSite = new TestSiteAsset();

		final Long LICENSES_COUNT_BEFORE = new Long(3);

		final Long LICENSES_COUNT_AFTER = new Long(7);

		final int T_HARDWARE = 0;
		final int T_SOFTWARE = 1;

		try {
			setup.trackAdds();

			setup.add(assetSite);

			// T_HARDWARE (0) and T_SOFTWARE (1) are passed to getID below to pick templates from
			// the tree built from these two strings.
			TestAssetTemplateTree assetTemplateTree = new TestAssetTemplateTree(new String[] { "Hardware", "Software|Hardware" });
			setup.add(assetTemplateTree);

			macintosh.asset.setAssetTemplateID(assetTemplateTree.getID(T_HARDWARE));
			setup.add(macintosh, assetSite);

			license.asset.setAssetTemplateID(assetTemplateTree.getID(T_SOFTWARE)); // software
			license.setLicenseCount(LICENSES_COUNT_BEFORE);
			setup.add(license, assetSite);

			// assign the license to the item
			license.assignToItem(setup.getConnection(), macintosh);

			// verify empty
			assertEquals("Should not have any CopyArchive rows", 0, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT (*) FROM CopyArchive " +
							"WHERE LicensesCount = '" + LICENSES_COUNT_BEFORE + "'"));

			// add license audit
			Copy c = Copy.findByPrimaryKey(license.getCopyID());
			// Creating the licence-added audit for the licence copy is the step after which one
			// archive row with count 3 must exist.
			Audit.createAuditLicenseAdded(c, TimestampHelper.getNow(), TestPatron.getSiteAdmin(assetSite).getUserID(), null);

			// verify we have one copy archive record
			assertEquals("Should have our created row", 1, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT (*) FROM CopyArchive " +
							"WHERE LicensesCount = '" + LICENSES_COUNT_BEFORE + "'"));

			// change LicensesCount
			final String UPDATE_SQL =
					"UPDATE CopyAsset\r\n" +
							"SET LicensesCount = '" + LICENSES_COUNT_AFTER + "' WHERE CopyID = " + license.getCopyID();
			// As in the district ID test, the raw SQL update means only database-side logic can
			// refresh the archive row.
			DbUtil.executeUpdate(setup.getConnection(), UPDATE_SQL);

			assertEquals("Should have our updated row", 1, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT (*) FROM CopyArchive " +
							"WHERE LicensesCount = '" + LICENSES_COUNT_AFTER + "'"));
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks that a CopyAsset update touches only the archive row of the site that currently owns
	 * the copy. The item starts on site 1 with a circulation stats record there, then is moved to
	 * site 2 and gets another, leaving one archive row per site with the same PO. Changing the PO
	 * through the entity must update the site 2 row and leave the site 1 row as it was.
	 */
	public void testUpdateCopyAssetDoesNotChangeCopyArchiveOnAnotherSite() throws Exception {
		
		TestAssetAndItem assetItem = new TestAssetAndItem();
		TestSiteAsset siteAsset1 = new TestSiteAsset();
		TestSiteAsset siteAsset2 = new TestSiteAsset();
		Connection conn = setup.getConnection();
		// A random five-character PO keeps the archive queries from matching rows that have
		// nothing to do with this test.
		String PURCHASE_ORDER = RandomHelper.getChars(5);
		
		try {
			setup.trackAdds();
			
			setup.add(siteAsset1);
			setup.add(siteAsset2);
			assetItem.item.setPurchaseOrder(PURCHASE_ORDER);
			setup.add(assetItem, siteAsset1);
			
			setup.addCircStatsRecord(assetItem.getCopyID(), null, TimestampHelper.getNow(), 8);
			
			// setSiteID changes the fixture; restoreToEntity is then called so the stored copy is
			// on site 2 before the second stats record is added.
			assetItem.item.setSiteID(siteAsset2.getSiteID());
			assetItem.item.restoreToEntity();
			setup.addCircStatsRecord(assetItem.getCopyID(), null, TimestampHelper.getNow(), 8);

			// The N prefix makes each PO literal a Unicode string in the SQL.
			assertEquals("should have copy archive record for site 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyArchive WHERE CopyID = " + assetItem.item.getCopyID() + " AND SiteID = " + siteAsset1.getSiteID() +
							" AND PurchaseOrder = N'" + PURCHASE_ORDER + "'"));
			assertEquals("should have copy archive record for site 2", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyArchive WHERE CopyID = " + assetItem.item.getCopyID() + " AND SiteID = " + siteAsset2.getSiteID() +
							" AND PurchaseOrder = N'" + PURCHASE_ORDER + "'"));
			
			//change PO
			CopyAsset ca = CopyAsset.findByPrimaryKey(assetItem.item.getCopyID());
			ca.setPurchaseOrderNumber(PURCHASE_ORDER + "A");
			EJBHelper.update(ca);
			
			// The new PO is the old one with 'A' appended, so the two counts distinguish an
			// updated row from an untouched one.
			assertEquals("copyarchive on site 2 should change because it owns the copy", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyArchive WHERE CopyID = " + assetItem.item.getCopyID() + " AND SiteID = " + siteAsset2.getSiteID() +
							" AND PurchaseOrder = N'" + PURCHASE_ORDER + "A'"));
			assertEquals("copyarchive on site 1 should not change", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM CopyArchive WHERE CopyID = " + assetItem.item.getCopyID() + " AND SiteID = " + siteAsset1.getSiteID() +
							" AND PurchaseOrder = N'" + PURCHASE_ORDER + "'"));
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Adding one kit as a component of another kit must throw. The catch accepts any Exception,
	 * while fail throws an Error that still escapes and reports a missing check.
	 */
	public void testKitCannotAddKitToKit() throws Exception {
		try {
			setup.trackAdds();

			// create a kit
			TestAssetTemplate kit1 = TestAssetTemplate.getInstance();
			kit1.setKit(true);
			setup.add(kit1);

			TestAssetAndItem kai1 = new TestAssetAndItem();
			kai1.asset.setAssetTemplateID(kit1.getAssetTemplateID());
			setup.add(kai1);

			// add another kit
			TestAssetTemplate kit2 = TestAssetTemplate.getInstance();
			kit2.setKit(true);
			setup.add(kit2);

			TestAssetAndItem kai2 = new TestAssetAndItem();
			kai2.asset.setAssetTemplateID(kit2.getAssetTemplateID());
			setup.add(kai2);

			// attempting to add the kit to the kit should fail
			try {
				TestAssetHelper.addComponentToKit(setup.getConnection(), kai2.item, kai1.item);
				fail("Kit cannot be added to a kit");
			} catch (Exception ex) {
				// good, an exception should be thrown
			}

		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Adding a component to an asset whose template is not a kit must throw; both assets use the
	 * same non-kit template.
	 */
	public void testKitCannotAddComponentToNonKit() throws Exception {
		try {
			setup.trackAdds();

			// create a non-kit template
			TestAssetTemplate nonKit = TestAssetTemplate.getInstance();
			nonKit.setKit(false);
			setup.add(nonKit);

			// add two assets which will be the parent and the child
			TestAssetAndItem nai1 = new TestAssetAndItem();
			nai1.asset.setAssetTemplateID(nonKit.getAssetTemplateID());
			setup.add(nai1);

			TestAssetAndItem nai2 = new TestAssetAndItem();
			nai2.asset.setAssetTemplateID(nonKit.getAssetTemplateID());
			setup.add(nai2);

			// attempting to add a component to a non-kit should fail
			try {
				TestAssetHelper.addComponentToKit(setup.getConnection(), nai1.item, nai2.item);
				fail("Component cannot be added to a non-kit");
			} catch (Exception ex) {
				// good, an exception should be thrown
			}
		} finally {
			setup.removeAdds();
		}
	}
	

	/**
	 * Checks that removing a copy removes its AssetKitJoin rows. With three components joined to
	 * one kit, removing component 2 leaves the two rows for components 0 and 1, and removing the
	 * kit itself leaves none.
	 */
	public void testRemoveCopyRemovesKitJoin() throws Exception {
		Connection conn = setup.getConnection();
		try {
			setup.trackAdds();
			
			TestAssetTemplate kit = TestAssetTemplate.getInstance();
			kit.setKit(true);
			setup.add(kit);		
			
			TestAssetAndItem kitItem = new TestAssetAndItem();
			kitItem.asset.setAssetTemplateID(kit.getAssetTemplateID());
			setup.add(kitItem);
			
			// Supplies items[0] to items[2], each joined to the kit as a separate component below.
			TestAssetAndItems items = new TestAssetAndItems(3);
			setup.add(items);
			
			setup.add(new TestAssetKitComponent(kitItem.item, items.items[0]));
			setup.add(new TestAssetKitComponent(kitItem.item, items.items[1]));
			setup.add(new TestAssetKitComponent(kitItem.item, items.items[2]));
			
			//verify we have three join rows
			assertEquals("Wrong number of join rows", 3, DbUtil.getQueryCount(conn, 
					"SELECT COUNT(*) FROM AssetKitJoin WHERE kitCopyID = " + kitItem.getCopyID()));
			
			//remove one of the kit copies and verify the join row is removed
			Copy.findByPrimaryKey(items.items[2].getCopyID()).remove();
			
			// Besides the total of 2, the second query pins which rows remain: exactly those whose
			// component is item 0 or item 1.
			assertEquals("Wrong number of join rows", 2, DbUtil.getQueryCount(conn, 
					"SELECT COUNT(*) FROM AssetKitJoin WHERE kitCopyID = " + kitItem.getCopyID()));
			assertEquals("Wrong number of join rows", 2, DbUtil.getQueryCount(conn, 
					"SELECT COUNT(*) FROM AssetKitJoin WHERE kitCopyID = " + kitItem.getCopyID() +
					" AND componentCopyID IN (" + items.items[0].getCopyID() + ", " + items.items[1].getCopyID() + ")" ));
						
			//remove the kit itself (the other 2 join rows should be removed)
			Copy.findByPrimaryKey(kitItem.item.getCopyID()).remove();
			
			// Removing the kit must clear the remaining joins keyed by its copy ID.
			assertEquals("Wrong number of join rows", 0, DbUtil.getQueryCount(conn, 
					"SELECT COUNT(*) FROM AssetKitJoin WHERE kitCopyID = " + kitItem.getCopyID()));
					
		} finally {
			setup.removeAdds();
		}
	}

	
	/**
	 * Checks that a copy can sit in at most one kit: after it joins kit 1, a raw INSERT into
	 * AssetKitJoin pairing it with kit 2 must fail.
	 */
	public void testCannotAddCopyToMultipleKits() throws Exception
	{
		Connection conn = setup.getConnection();
		try {
			setup.trackAdds();
			
			TestAssetTemplate kitTemplate = TestAssetTemplate.getInstance();
			kitTemplate.setKit(true);
			setup.add(kitTemplate);
			
			TestAssetAndItem kit1 = new TestAssetAndItem();
			kit1.asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
			setup.add(kit1);
			
			TestAssetAndItem kit2 = new TestAssetAndItem();
			kit2.asset.setAssetTemplateID(kitTemplate.getAssetTemplateID());
			setup.add(kit2);
			
			TestAssetAndItem assetWithItem = new TestAssetAndItem();
			setup.add(assetWithItem);
			
			// This join is built from the asset-and-item objects themselves, where the removal
			// test passes their item parts.
			setup.add(new TestAssetKitComponent(kit1, assetWithItem));
			
			//attempt to add the item to the second kit (which should fail)
			try {
				// The insert goes through plain SQL, so no entity-level validation runs and the
				// rejection has to come from the database.
				DbUtil.executeUpdate(conn, "INSERT INTO AssetKitJoin(KitCopyID, ComponentCopyID) VALUES(" + 
						kit2.getCopyID() + ", " + assetWithItem.getCopyID() + ")");
				
				fail("attempting to add item to more than one kit should have thrown an exception");
			} catch (Exception ex) {
				//exception expected
			}
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks the heading rows built from a copy's template field values, for six data types. Text
	 * keeps its spacing in Data, while SortableData is upper-cased with runs of spaces collapsed.
	 * Number and dollar values go to AssetHeadingsNumeric, dates become year-month-day digits, and
	 * the dropdown keeps its option text. A boolean keeps 'Yes' with sortable '1', and a second
	 * update shows old rows are replaced, not accumulated.
	 */
	public void testRebuildAssetHeadings() throws Exception {
		try {
			setup.trackAdds();

			TestAssetTemplate template = TestAssetTemplate.getInstance("Our Template");
			setup.add(template);

			// A dropdown list with two options, 0 'Red' and 1 'Blue'; field 3 refers to it and
			// takes 'Blue'.
			TestTemplateDropdownList dropDown = TestTemplateDropdownList.getInstance(2);
			dropDown.getOption(0).setOptionValue("Red");
			dropDown.getOption(1).setOptionValue("Blue");
			setup.add(dropDown);

			// Data type codes as used by this test; each field below is given the code for its
			// role.
			final int T_TEXT = 0;
			final int T_NUMERIC = 1;
			final int T_DATE = 2;
			final int T_DROPDOWN = 13;
			final int T_DOLLAR = 3;
			final int T_BOOLEAN = 7;

			TestAssetTemplateField[] field = TestAssetTemplateField.createArray(6);
			// Every field is bound to the template both by object and by ID, and all share the
			// same template type, field type and importance, so the data type is the only
			// difference between them.
			for (TestAssetTemplateField f : field) {
				f.setAssetTemplate(template);
				f.setAssetTemplateID(template.getAssetTemplateID());
				f.setTemplateType(1);
				f.setFieldType(0);
				f.setImportance(0);
			}

			field[0].setDataType(T_TEXT);
			field[1].setDataType(T_NUMERIC);
			field[2].setDataType(T_DATE);
			field[3].setDataType(T_DROPDOWN);
			field[3].setDropdownListID(dropDown.getDropdownListID());
			field[4].setDataType(T_DOLLAR);
			field[5].setDataType(T_BOOLEAN);

			// The fields are added as one array after all their data types are set.
			setup.add(field);

			TestAsset asset = TestAsset.getInstance();
			asset.setAssetTemplateID(template);
			setup.add(asset);

			// The item joins the asset's bib; each field value is given as a string, and the
			// assertions below show the form each one is stored in.
			TestAssetItem item = TestAssetItem.getInstance();
			item.setBibID(asset.getBibID());
			item.setFieldValue(field[0], "Monday  Night  Football");
			item.setFieldValue(field[1], "1974");
			item.setFieldValue(field[2], "1/2/1974");
			item.setFieldValue(field[3], "Blue");
			item.setFieldValue(field[4], "1.25");
			item.setFieldValue(field[5], "Yes");

			setup.add(item);

			// Text example: 'Monday  Night  Football' (two spaces between words) keeps its spacing
			// in Data, while SortableData must be 'MONDAY NIGHT FOOTBALL'. Every query also
			// requires BibID to be NULL alongside this copy's ID.
			String sql =
					"SELECT COUNT(*) FROM AssetHeadingsText WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[0].getAssetTemplateFieldID() +
							" AND Data = N'Monday  Night  Football'" +
							" AND SortableData = N'MONDAY NIGHT FOOTBALL'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			sql =
					"SELECT COUNT(*) FROM AssetHeadingsNumeric WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[1].getAssetTemplateFieldID() +
							" AND Data = 1974";
			assertEquals("Numeric Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			// Dollar example: the string '1.25' must be stored in AssetHeadingsNumeric as 125.
			sql =
					"SELECT COUNT(*) FROM AssetHeadingsNumeric WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[4].getAssetTemplateFieldID() +
							" AND Data = 125";
			assertEquals("Numeric Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			// Date example: '1/2/1974' must be stored as the text '19740102', identical in Data
			// and SortableData.
			sql =
					"SELECT COUNT(*) FROM AssetHeadingsText WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[2].getAssetTemplateFieldID() +
							" AND Data = N'19740102'" +
							" AND SortableData = N'19740102'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			// The dropdown heading stores the option text 'Blue' with the sortable form 'BLUE'.
			sql =
					"SELECT COUNT(*) FROM AssetHeadingsText WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[3].getAssetTemplateFieldID() +
							" AND Data = N'Blue'" +
							" AND SortableData = N'BLUE'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			// Boolean example: 'Yes' is kept as Data, while SortableData holds '1'.
			sql =
					"SELECT COUNT(*) FROM AssetHeadingsText WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[5].getAssetTemplateFieldID() +
							" AND Data = N'Yes'" +
							" AND SortableData = N'1'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
			
			Copy c = Copy.findByPrimaryKey(item.getCopyID());
			// The stored XML is read back from the copy and edited in place, so any field not
			// touched below would keep its earlier value.
			CopyAssetXML xml = c.getCopyAsset().retrieveXMLData();

			// now change the data - when we update the Copy again we should only see the new data
			xml.setDataValue(field[0].getAssetTemplateFieldID(), "Tuesday  Night  Football", true);
			xml.setDataValue(field[1].getAssetTemplateFieldID(), "1962", true);

			// e.g. erase the other data values
			xml.setDataValue(field[2].getAssetTemplateFieldID(), "", true);
			xml.setDataValue(field[3].getAssetTemplateFieldID(), "", true);
			xml.setDataValue(field[4].getAssetTemplateFieldID(), "", true);
			xml.setDataValue(field[5].getAssetTemplateFieldID(), "", true);

			// The edited XML goes back through the same CopyAsset that supplied it, and
			// EJBHelper.update persists it.
			c.getCopyAsset().updateXMLData(xml);
			EJBHelper.update(c.getCopyAsset());

			sql =
					"SELECT COUNT(*) FROM AssetHeadingsText WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID();
			// Two text rows are expected after the update: the new text for field 0 and a row for
			// the boolean; the date and dropdown rows, now empty, must be gone.
			assertEquals("Text Headings", 2, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			sql =
					"SELECT COUNT(*) FROM AssetHeadingsText WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[0].getAssetTemplateFieldID() +
							" AND Data = N'Tuesday  Night  Football'" +
							" AND SortableData = N'TUESDAY NIGHT FOOTBALL'";
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			sql =
					"SELECT COUNT(*) FROM AssetHeadingsText WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[5].getAssetTemplateFieldID() +
							" AND Data = N'No'" +
							" AND SortableData = N'0'";
			// An erased boolean is not dropped: it must read 'No' with sortable '0'.
			assertEquals("Text Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));			

			sql =
					"SELECT COUNT(*) FROM AssetHeadingsNumeric WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID();
			// Only field 1's numeric row remains, now holding 1962; the erased dollar value no
			// longer has a numeric row.
			assertEquals("Numeric Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));

			sql =
					"SELECT COUNT(*) FROM AssetHeadingsNumeric WHERE " +
							"BibID IS NULL " +
							" AND CopyID = " + item.getCopyID() +
							" AND AssetTemplateFieldID = " + field[1].getAssetTemplateFieldID() +
							" AND Data = 1962";
			assertEquals("Numeric Headings", 1, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Fixes the condition code labels: 0 Usable, 1 Damaged, 2 Unusable, 3 New, 4 Good, 5 Fair, 6
	 * Poor. The condition tests below start a textbook asset at 3 (New) and a plain asset at 0
	 * (Usable).
	 */
	public void testGetAssetConditionAsString() throws Exception {
		assertEquals("wrong value", "Damaged", CopySpecs.getAssetConditionAsString(1));
		assertEquals("wrong value", "Usable", CopySpecs.getAssetConditionAsString(0));
		assertEquals("wrong value", "Unusable", CopySpecs.getAssetConditionAsString(2));
		assertEquals("wrong value", "New", CopySpecs.getAssetConditionAsString(3));
		assertEquals("wrong value", "Good", CopySpecs.getAssetConditionAsString(4));
		assertEquals("wrong value", "Fair", CopySpecs.getAssetConditionAsString(5));
		assertEquals("wrong value", "Poor", CopySpecs.getAssetConditionAsString(6));
	}


	/**
	 * Checks the starting condition and a round trip for each kind of asset. The textbook asset
	 * starts at 3 and is set to 4, and the plain asset starts at 0 and is set to 1. Each new value
	 * must be seen after a fresh findByPrimaryKey.
	 */
	public void testAssetConditionIsSaved() throws Exception {

		TestSiteAsset asst = new TestSiteAsset();
		TestAssetAndItem textbook = TestAssetAndItem.getInstance();
		// Marking the asset as a textbook before it is added is what separates this copy's
		// starting condition of 3 from the plain asset's 0.
		textbook.asset.setTextbookAsset(true);
		TestAssetAndItem asset = TestAssetAndItem.getInstance();

		try {
			setup.add(asst);
			setup.add(textbook, asst.getSiteID());
			setup.add(asset, asst.getSiteID());

			Long copyID = textbook.getCopyID();
			Copy copy = Copy.findByPrimaryKey(copyID);
			assertEquals(3, copy.getCopyAsset().getCondition());
			CopyAsset ca = copy.getCopyAsset();
			ca.setCondition(4);
			// The instance returned by EJBHelper.update is kept, while the check that follows
			// loads the copy afresh.
			ca = EJBHelper.update(ca);

			copy = Copy.findByPrimaryKey(copyID);
			assertEquals(4, copy.getCopyAsset().getCondition());

			copyID = asset.getCopyID();
			copy = Copy.findByPrimaryKey(copyID);
			ca = copy.getCopyAsset();
			assertEquals(0, copy.getCopyAsset().getCondition());
			ca.setCondition(1);
			ca = EJBHelper.update(ca);

			copy = Copy.findByPrimaryKey(copyID);
			assertEquals(1, copy.getCopyAsset().getCondition());

		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Like the previous test, except the textbook copy's condition is first forced to 5 (Fair), so
	 * the entity must read 5 before it is changed to 4.
	 */
	public void testAssetConditionIsSaved_StartsWithFair() throws Exception {

		TestSiteAsset asst = new TestSiteAsset();
		TestAssetAndItem textbook = TestAssetAndItem.getInstance();
		textbook.asset.setTextbookAsset(true);
		TestAssetAndItem asset = TestAssetAndItem.getInstance();

		try {
			setup.add(asst);
			setup.add(textbook, asst.getSiteID());
			setup.add(asset, asst.getSiteID());

			// The condition is written through the fixture on the raw connection before any entity
			// is loaded, so the first findByPrimaryKey sees 5 rather than the default 3.
			textbook.item.updateCondition(setup.getConnection(), 5);

			Long copyID = textbook.getCopyID();
			Copy copy = Copy.findByPrimaryKey(copyID);
			assertEquals(5, copy.getCopyAsset().getCondition());
			CopyAsset ca = copy.getCopyAsset();
			ca.setCondition(4);
			ca = EJBHelper.update(ca);

			copy = Copy.findByPrimaryKey(copyID);
			assertEquals(4, copy.getCopyAsset().getCondition());

			copyID = asset.getCopyID();
			copy = Copy.findByPrimaryKey(copyID);
			ca = copy.getCopyAsset();
			assertEquals(0, ca.getCondition());
			ca.setCondition(1);
			ca = EJBHelper.update(ca);

			copy = Copy.findByPrimaryKey(copyID);
			assertEquals(1, copy.getCopyAsset().getCondition());

		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks Copy.findAssetByStatusAndNoBarcode on a site with several decoys. They are
	 * barcode-less available items, an in-transit item with a barcode, and barcode-less textbook
	 * copies. Also present are in-transit barcode-less items on another site and an in-transit
	 * item flagged as having an unknown barcode. Both with no bib filter and with the asset's bib,
	 * the finder must return copies[0].
	 */
	public void testFindByStatusNoBarcode_NoList() throws Exception {
		try {
			setup.trackAdds();

			Long siteID = setup.getSiteID();

			// Five items on one asset, set up as: 0 in transit without barcode, 1 available
			// without barcode, 2 in transit without barcode, 3 in transit with a barcode, 4
			// available with a barcode.
			TestAssetAndItems asset = TestAssetAndItems.createArray(5);
			TestAssetItem[] copies = asset.items;
			copies[0].setStatus(CopySpecs.STATUS_IN_TRANSIT);
			copies[0].setCopyBarcode(null);
			copies[1].setStatus(CopySpecs.STATUS_AVAILABLE);
			copies[1].setCopyBarcode(null);
			copies[2].setStatus(CopySpecs.STATUS_IN_TRANSIT);
			copies[2].setCopyBarcode(null);
			copies[3].setStatus(CopySpecs.STATUS_IN_TRANSIT);
			copies[4].setStatus(CopySpecs.STATUS_AVAILABLE);

			setup.add(asset, siteID);

			// Textbook copies with the same statuses and no barcode; the asset finder must not
			// return them.
			TestTextbookBibAndCopy[] otherBibCopies = TestTextbookBibAndCopy.createArray(2);
			otherBibCopies[0].setStatus(CopySpecs.STATUS_IN_TRANSIT);
			otherBibCopies[0].setBarcode(null);
			otherBibCopies[1].setStatus(CopySpecs.STATUS_AVAILABLE);
			otherBibCopies[1].setBarcode(null);

			setup.add(otherBibCopies);

			// Barcode-less in-transit items on another asset site, outside the siteID passed to
			// the finder.
			TestSiteAsset offSite = new TestSiteAsset();
			setup.add(offSite);

			TestAssetAndItem offSite1 = TestAssetAndItem.getInstance();
			offSite1.item.setStatus(CopySpecs.STATUS_IN_TRANSIT);
			offSite1.item.setCopyBarcode(null);
			setup.add(offSite1, offSite);

			TestAssetAndItem offSite2 = TestAssetAndItem.getInstance();
			offSite2.item.setStatus(CopySpecs.STATUS_IN_TRANSIT);
			offSite2.item.setCopyBarcode(null);
			setup.add(offSite2, offSite);

			TestAssetItem unknownBarcode = TestAssetItem.getInstance();
			// This item shares the asset's bib and is in transit without a barcode, but is flagged
			// below as having an unknown barcode.
			unknownBarcode.setBibID(asset.getBibID());
			unknownBarcode.setStatus(CopySpecs.STATUS_IN_TRANSIT);
			unknownBarcode.setCopyBarcode(null);
			setup.add(unknownBarcode, siteID);
			CopyAsset unknownBarcodeCopy = CopyAsset.findByPrimaryKey(unknownBarcode.getCopyID());
			unknownBarcodeCopy.setUnknownBarcode(true);
			// The flag is set through the entity and written with updateAndForceWriteTestOnly
			// before any search runs.
			EJBHelper.updateAndForceWriteTestOnly(unknownBarcodeCopy);

			// copies[2] meets the same status and no-barcode conditions as copies[0], yet both
			// calls, with a null bib ID and with the asset's bib ID, must return copies[0].
			Copy copy = Copy.findAssetByStatusAndNoBarcode(siteID, (Long) null, 105L);
			assertEquals("size", copies[0].getCopyID(), copy.getCopyID());
			copy = Copy.findAssetByStatusAndNoBarcode(siteID, asset.getBibID(), 105L);
			assertEquals("size", copies[0].getCopyID(), copy.getCopyID());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Named values for the multi-phase finder's last three arguments: no asset template group, no
	 * excluded copy, and the flag for ignoring in-transit and on-order copies.
	 */
	private static final Long NO_ASSET_TEMPLATE_ID = null;	
	private static final Long NO_EXCLUDED_COPY_ID = null;	
	/**
	 * false and true for that final flag; the edge-case helper switches it to true whenever any of
	 * its items is in transit or on order.
	 */
	private static final boolean DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER = false;
	private static final boolean IGNORE_IN_TRANSIT_ON_ORDER = true;

	/**
	 * A null barcode must raise FinderException, here on a fresh resource site with no copies.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_HandlesNull() throws Exception {
		try {
			setup.trackAdds();

			TestSiteAsset resourceSite = TestSiteAsset.getInstance();
			setup.add(resourceSite);
			
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), null, 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find null");
			} catch (FinderException ex) {
				//good
			}
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks exact matches on a combo site for barcodes without a prefix. A library, a textbook
	 * and a resource copy are each found with their own third argument (0, 1 and 4). A second
	 * resource copy with the same barcode on another site is found when that site's ID is passed,
	 * so each search is scoped by site.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_NonLanvalixClassic() throws Exception { 
		try {
			setup.trackAdds();

			// a combo site
			TestSite comboSite = TestSite.createCombo_ALL();
			setup.add(comboSite);
			
			TestSiteAsset otherResourceSite = TestSiteAsset.getInstance();
			setup.add(otherResourceSite);

			// non-LanvalixClassic of each item type
			final String LIBRARY_BARCODE = "12345678";
			final String TEXTBOOK_BARCODE = "123456789";
			final String RESOURCE_BARCODE = "Q000123456";
			
			TestBibAndCopy libraryBibWithCopy = TestBibAndCopy.getInstance(); 
			libraryBibWithCopy.setBarcode(LIBRARY_BARCODE);
			setup.add(libraryBibWithCopy, comboSite);
			
			TestTextbookBibAndCopy textbookWithCopy = TestTextbookBibAndCopy.getInstance();
			textbookWithCopy.setBarcode(TEXTBOOK_BARCODE);
			setup.add(textbookWithCopy, comboSite);
			
			TestAssetAndItem resourceWithItem = TestAssetAndItem.getInstance();
			resourceWithItem.setBarcode(RESOURCE_BARCODE);
			setup.add(resourceWithItem, comboSite);
			
			TestAssetAndItem otherResourceWithItem = TestAssetAndItem.getInstance();
			otherResourceWithItem.setBarcode(RESOURCE_BARCODE);
			setup.add(otherResourceWithItem, otherResourceSite);
									
			// perform searches
			Long comboSiteID = comboSite.getSiteID();
			Long otherSiteiD = otherResourceSite.getSiteID();
			
			// The third argument differs by kind of copy throughout this file: 0 with library
			// copies, 1 with textbook copies and 4 with resource items.
			Copy theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(comboSiteID, LIBRARY_BARCODE, 0, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", libraryBibWithCopy.getCopyID(), theCopy.getCopyID());

			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(comboSiteID, TEXTBOOK_BARCODE, 1, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", textbookWithCopy.getCopyID(), theCopy.getCopyID());
			
			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(comboSiteID, RESOURCE_BARCODE, 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", resourceWithItem.getCopyID(), theCopy.getCopyID());
			
			// Same barcode as the combo site's resource item, but passing the other site's ID must
			// lead to the other copy.
			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(otherSiteiD, RESOURCE_BARCODE, 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", otherResourceWithItem.getCopyID(), theCopy.getCopyID());
			
			} finally {
			setup.removeAdds();
		}
	}


	/**
	 * On a library site, '1' is not found until a copy barcoded 'T 1' exists, and then resolves to
	 * it; a later 'X 1' copy does not displace the 'T 1' match.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_LanvalixClassic_Library() throws Exception {
		try {
			setup.trackAdds();

			// a library site
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			setup.add(librarySite);
			
			// try to find '1' - should fail
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(librarySite.getSiteID(), "1", 0, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a '1'");
			} catch (FinderException ex) {
				//good
			}

			// but the block 'T ' of items should be found when searching for '1'
			
			
			TestBibAndCopy bibWithCopy_T = TestBibAndCopy.getInstance(); 
			bibWithCopy_T.setBarcode("T 1");
			setup.add(bibWithCopy_T, librarySite);
			
			Copy theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(librarySite.getSiteID(), "1", 0, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", bibWithCopy_T.getCopyID(), theCopy.getCopyID());

			// if we create an item with the X prefix, it should also still match except 
			// it has no effect since the default prefix is T

			TestBibAndCopy bibWithCopy_X = TestBibAndCopy.getInstance(); 
			bibWithCopy_X.setBarcode("X 1");
			setup.add(bibWithCopy_X, librarySite);			
			
			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(librarySite.getSiteID(), "1", 0, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", bibWithCopy_T.getCopyID(), theCopy.getCopyID());
			
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Same sequence for a textbook site: '1' fails when the site is empty, finds 'T 1' once it
	 * exists, and keeps finding 'T 1' after an 'X 1' copy is added.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_LanvalixClassic_Textbook() throws Exception {
		try {
			setup.trackAdds();

			// construct textbook site which allows Lanvalix Classic copy barcoding using the 'T ' prefix 
			TestSiteTextbook textbookSite = TestSiteTextbook.getInstance();
			// The prefix string includes the trailing space, matching barcodes written as 'T 1'.
			textbookSite.setPreferredLanvalixClassicTextbookPrefixString("T ");
			setup.add(textbookSite);
			
			// try to find '1' - should fail
			try {			
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(textbookSite.getSiteID(), "1", 1, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a '1'");
			} catch (FinderException ex) {
				//good
			}
			
			// but the block 'T ' of items should be found when searching for '1'
			
			TestTextbookBibAndCopy textbookWithCopy_T = TestTextbookBibAndCopy.getInstance();
			textbookWithCopy_T.setBarcode("T 1"); 
			setup.add(textbookWithCopy_T, textbookSite);
			
			Copy theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(textbookSite.getSiteID(), "1", 1, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", textbookWithCopy_T.getCopyID(), theCopy.getCopyID());

			// if we create an item with the X prefix, it should also still match except 
			// it has no effect since the SITE prefix is T

			TestTextbookBibAndCopy textbookWithCopy_X = TestTextbookBibAndCopy.getInstance();
			textbookWithCopy_X.setBarcode("X 1"); 
			setup.add(textbookWithCopy_X, textbookSite);
			
			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(textbookSite.getSiteID(), "1", 1, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", textbookWithCopy_T.getCopyID(), theCopy.getCopyID());
			
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Traces the order of preference on a resource site for the search '1'. With no copy there is
	 * a FinderException, and with only 'T 1' that copy is found. Adding 'X 1' makes it the result,
	 * and adding a copy barcoded exactly '1' makes that the result. So here an exact match wins
	 * over 'X ', and 'X ' over 'T ', unlike the library and textbook sites.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_LanvalixClassic_Resource_Site() throws Exception {
		try {
			setup.trackAdds();

			// a resource site
			TestSiteAsset resourceSite = TestSiteAsset.getInstance();
			setup.add(resourceSite);

			// try to find '1' - should fail
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a '1'");
			} catch (FinderException ex) {
				//good
			}
			
			// but the block of 'T ' items should be found when searching for '1'
			
			TestAssetAndItem assetWithItem_T = TestAssetAndItem.getInstance(); 
			assetWithItem_T.setBarcode("T 1");
			setup.add(assetWithItem_T, resourceSite);
							
			Copy theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "1", 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", assetWithItem_T.getCopyID(), theCopy.getCopyID());

			// if we create an item with the X prefix, it should now be found when searching for '1'

			TestAssetAndItem assetWithItem_X = TestAssetAndItem.getInstance(); 
			assetWithItem_X.setBarcode("X 1");
			setup.add(assetWithItem_X, resourceSite);
			
			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "1", 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", assetWithItem_X.getCopyID(), theCopy.getCopyID());
			
			// if we create an item with no prefix, it should now be used
			
			TestAssetAndItem assetWithItem_1 = TestAssetAndItem.getInstance(); 
			assetWithItem_1.setBarcode("1");
			setup.add(assetWithItem_1, resourceSite);
			
			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "1", 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", assetWithItem_1.getCopyID(), theCopy.getCopyID());
		} finally {
			setup.removeAdds();
		}
	}
	

	/**
	 * With the DISABLE_RELAXED_RESOURCE_MANAGER_BARCODE_MATCHING system property present, a search
	 * for '1' on a resource site must not fall back to the 'T 1' copy.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_SystemPropertyDisables () throws Exception {
		try {
			setup.trackAdds();

			// a resource site 
			TestSiteAsset resourceSite = TestSiteAsset.getInstance();
			setup.add(resourceSite);

			// system property to disable the Lanvalix Classic algorithm
			TestSystemProperty sysProp = new TestSystemProperty("DISABLE_RELAXED_RESOURCE_MANAGER_BARCODE_MATCHING", "x");
			setup.add(sysProp);
			
			// with multi-phase search disabled we should not be able to find just '1'

			TestAssetAndItem assetWithItem_T = TestAssetAndItem.getInstance(); 
			assetWithItem_T.setBarcode("T 1");
			setup.add(assetWithItem_T, resourceSite);
			
			// try to find '1' - should fail 
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a '1'");
			} catch (FinderException ex) {
				//good
			}
			
			// but even with item with the default 'X ' prefix should not be found
			
			TestAssetAndItem assetWithItem_X = TestAssetAndItem.getInstance(); 
			assetWithItem_X.setBarcode("X 1");
			setup.add(assetWithItem_X, resourceSite);
			
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			} catch (FinderException ex) {
				//good
			}
			
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Traces the district-wide search, which passes ConfigSiteSpecs.SITE_ID_MY_DISTRICT instead of
	 * one site. A prefixed fallback must be unique: with 'T 1' on both sites, and later 'X 1' on
	 * both, '1' still fails. Exact searches for 'T 1' and 'X 1' return site A's copy, and once
	 * both sites hold a copy barcoded '1', '1' returns site A's too.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_LanvalixClassic_Resource_District() throws Exception {
		try {
			setup.trackAdds();
			
			// resource site A
			TestSiteAsset resourceSiteA = TestSiteAsset.getInstance();
			setup.add(resourceSiteA);

			// resource site B
			TestSiteAsset resourceSiteB = TestSiteAsset.getInstance();
			setup.add(resourceSiteB);
			
			// Captured once so the items below can be added by site ID.
			final Long SITE_A_ID = resourceSiteA.getSiteID();
			final Long SITE_B_ID = resourceSiteB.getSiteID();
			
			// try to find '1' - should fail
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(ConfigSiteSpecs.SITE_ID_MY_DISTRICT, "1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a '1'");
			} catch (FinderException ex) {
				//good
			}
			
			// create items in two separate sites but with the same barcode block of 'T '
			
			TestAssetAndItem assetWithItemA_T = TestAssetAndItem.getInstance(); 
			assetWithItemA_T.setBarcode("T 1");
			setup.add(assetWithItemA_T, SITE_A_ID);
			
			TestAssetAndItem assetWithItemB_T = TestAssetAndItem.getInstance(); 
			assetWithItemB_T.setBarcode("T 1");
			setup.add(assetWithItemB_T, SITE_B_ID);
			
			// try to find '1' - should fail since now we have two items everybody thinks they match
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(ConfigSiteSpecs.SITE_ID_MY_DISTRICT, "1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a '1'");
			} catch (FinderException ex) {
				//good
			}
			
			// perfect match to 'T 1' should be found

			Copy theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(ConfigSiteSpecs.SITE_ID_MY_DISTRICT, "T 1", 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);			
			assertNotNull("copy", theCopy);
			// Two copies carry 'T 1'; the expected one is site A's, which was added first.
			assertEquals("copy ID", assetWithItemA_T.getCopyID(), theCopy.getCopyID());

			// create items with the X prefix in both sites

			TestAssetAndItem assetWithItemA_X = TestAssetAndItem.getInstance();
			assetWithItemA_X.setBarcode("X 1");
			setup.add(assetWithItemA_X, SITE_A_ID);
			
			TestAssetAndItem assetWithItemB_X = TestAssetAndItem.getInstance();
			assetWithItemB_X.setBarcode("X 1");
			setup.add(assetWithItemB_X, SITE_B_ID);
			
			// try to find '1' - should still fail since more than one item matches
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(ConfigSiteSpecs.SITE_ID_MY_DISTRICT, "1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a '1'");
			} catch (FinderException ex) {
				//good
			}
			
			// an explicit search for 'X 1' should find it
			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(ConfigSiteSpecs.SITE_ID_MY_DISTRICT, "X 1", 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", assetWithItemA_X.getCopyID(), theCopy.getCopyID());			
			
			// if we create an item with no prefix, it should now be used
			
			TestAssetAndItem assetWithItemA_1 = TestAssetAndItem.getInstance(); 
			assetWithItemA_1.setBarcode("1");
			setup.add(assetWithItemA_1, SITE_A_ID);
			
			TestAssetAndItem assetWithItemB_1 = TestAssetAndItem.getInstance(); 
			assetWithItemB_1.setBarcode("1");
			setup.add(assetWithItemB_1, SITE_B_ID);
			
			theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(ConfigSiteSpecs.SITE_ID_MY_DISTRICT, "1", 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", assetWithItemA_1.getCopyID(), theCopy.getCopyID());
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * A search for 'X 1' matches only a copy barcoded 'X 1': it fails on an empty site and still
	 * fails when only 'T 1' exists, then finds the 'X 1' copy once it is added.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_LanvalixClassic_Resource_SearchWithX() throws Exception {
		try {
			setup.trackAdds();

			// a resource site
			TestSiteAsset resourceSite = TestSiteAsset.getInstance();
			setup.add(resourceSite);

			// no copies yet, so 'X 1' should not be found
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "X 1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find 'X 1'");
			} catch (FinderException ex) {
				//good
			}
			
			TestAssetAndItem assetWithItem = TestAssetAndItem.getInstance(); 
			assetWithItem.setBarcode("T 1");
			setup.add(assetWithItem, resourceSite);

			// this still should not be found
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "X 1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find 'X 1'");
			} catch (FinderException ex) {
				//good
			}			
			
			// create an item with the X prefix and now it should be used

			TestAssetAndItem assetWithItem_X = TestAssetAndItem.getInstance(); 
			assetWithItem_X.setBarcode("X 1");
			setup.add(assetWithItem_X, resourceSite);
			
			Copy theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "X 1", 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", assetWithItem_X.getCopyID(), theCopy.getCopyID());			
			
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Mirror of the previous test: a search for 'T 1' must not fall back to an 'X 1' copy and
	 * finds only a copy barcoded 'T 1'.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_LanvalixClassic_Resource_SearchWithT() throws Exception {
		try {
			setup.trackAdds();

			// a resource site
			TestSiteAsset resourceSite = TestSiteAsset.getInstance();
			setup.add(resourceSite);

			// no copies yet, so 'T 1' should not be found
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "T 1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a 'T 1'");
			} catch (FinderException ex) {
				//good
			}
			
			TestAssetAndItem assetWithItem = TestAssetAndItem.getInstance(); 
			assetWithItem.setBarcode("X 1");
			setup.add(assetWithItem, resourceSite);

			// this still should not be found
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "T 1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a 'T 1'");
			} catch (FinderException ex) {
				//good
			}			
			
			// create an item barcoded 'T 1' and the copy search for 'T 1' should work

			TestAssetAndItem assetWithItem_X = TestAssetAndItem.getInstance(); 
			// Despite its name, this copy is barcoded 'T 1', and it is the one the final search
			// must return.
			assetWithItem_X.setBarcode("T 1");
			setup.add(assetWithItem_X, resourceSite);
			
			Copy theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "T 1", 4, 0, false, 
					NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
			assertNotNull("copy", theCopy);
			assertEquals("copy ID", assetWithItem_X.getCopyID(), theCopy.getCopyID());
			
		} finally {
			setup.removeAdds();
		}
	}	


	/**
	 * Pins the FinderException text: for site ID 42 the message must read exactly "Copy not found
	 * for barcode '1' and siteID 42".
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_ExceptionHandling () throws Exception {
		try {
			setup.trackAdds();

			// a resource site 
			TestSiteAsset resourceSite = TestSiteAsset.getInstance();
			setup.add(resourceSite);

			// there should be no copy for barcode sequence '1' - the exception message should be specific
			try {
				Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "1", 4, 0, false, 
						NO_ASSET_TEMPLATE_ID, NO_EXCLUDED_COPY_ID, DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER);
				fail("Should not find a '1'");
			} catch (FinderException ex) {
				assertEquals("exception message", 
						"Copy not found for barcode '1' and siteID " + resourceSite.getSiteID(),
						ex.getMessage());
			}
		} finally {
			setup.removeAdds();
		}
	}

	
	// note the "NOT_IN_DATABASE" mode is used where we need to test including nonexistent items
	private enum MultiPhaseItemMode {
		/**
		 * DEFAULT adds the item with no further change and is described as 'available';
		 * NOT_IN_DATABASE skips creating the item altogether.
		 */
		DEFAULT,
		NOT_IN_DATABASE,
		/**
		 * IN_TRANSIT and ON_ORDER set the item's status and also switch the search's ignore flag
		 * to true.
		 */
		IN_TRANSIT,
		ON_ORDER,	
		/**
		 * EXCLUDE_COPY_ID passes the item's copy ID to the search as the excluded copy;
		 * HIDDEN_TEMPLATE_GROUP gives the item the Computers template and passes the group that
		 * hides it.
		 */
		EXCLUDE_COPY_ID,
		HIDDEN_TEMPLATE_GROUP };
	
	/**
	 * What the search for '40913' must do: throw FinderException, or return the 'X 40913' or 'T
	 * 40913' copy. No row in the four tables expects the plain '40913' copy, because in every row
	 * that copy is absent or given a special mode.
	 */
	private enum MultiPhaseExpectedOutcome { 
		FINDER_EXCEPTION, 
		FIND_X, 
		FIND_T };
	
	/**
	 * Utility class to hold parameter specifications for one case of the test parameter, as well as the 
	 * corresponding description line.
	 */
	private class MultiPhaseItemTestCase {

		/**
		 * Modes for the copies barcoded '40913', 'X 40913' and 'T 40913' respectively.
		 */
		private MultiPhaseItemMode numberItemMode;			
		private MultiPhaseItemMode xItemMode;			
		private MultiPhaseItemMode tItemMode;
			
		private MultiPhaseExpectedOutcome expectedOutcome;
		
		/**
		 * The setters are private, so a case cannot change once constructed.
		 */
		public MultiPhaseItemTestCase(
				MultiPhaseItemMode numberItemMode,
				MultiPhaseItemMode xItemMode, 
				MultiPhaseItemMode tItemMode, 
				MultiPhaseExpectedOutcome expectedOutcome) {
			
			setNumberItemMode(numberItemMode);
			setXItemMode(xItemMode);
			setTItemMode(tItemMode);
			setExpectedOutcome(expectedOutcome);
		}

		public MultiPhaseItemMode getNumberItemMode() {
			return numberItemMode;
		}

		private void setNumberItemMode(MultiPhaseItemMode numberItemMode) {
			this.numberItemMode = numberItemMode;
		}

		public MultiPhaseItemMode getXItemMode() {
			return xItemMode;
		}

		private void setXItemMode(MultiPhaseItemMode xItemMode) {
			this.xItemMode = xItemMode;
		}

		public MultiPhaseItemMode getTItemMode() {
			return tItemMode;
		}

		private void setTItemMode(MultiPhaseItemMode tItemMode) {
			this.tItemMode = tItemMode;
		}

		public MultiPhaseExpectedOutcome getExpectedOutcome() {
			return expectedOutcome;
		}

		private void setExpectedOutcome(MultiPhaseExpectedOutcome expectedOutcome) {
			this.expectedOutcome = expectedOutcome;
		}
		
		/**
		 * Maps a mode to the phrase used in failure messages, for example IN_TRANSIT to 'in
		 * transit' and DEFAULT to 'available'.
		 */
		private String descriptionForMode(MultiPhaseItemMode itemMode) {
			String theDescription;
			switch (itemMode) {
			case NOT_IN_DATABASE :
				theDescription = "not in database";
				break;
			case DEFAULT :
				theDescription = "available";
				break;
			case IN_TRANSIT :
				theDescription = "in transit";
				break;
			case ON_ORDER :
				theDescription = "on order";
				break;
			case EXCLUDE_COPY_ID :
				theDescription = "to be excluded";
				break;
			case HIDDEN_TEMPLATE_GROUP :
				theDescription = "hidden";
				break;
			default :
				theDescription = "<UNKNOWN>";
				break;					
			}			
			return theDescription;
		}
		
		/**
		 * Builds the failure message. For index 1 with modes in transit, default and not in
		 * database and outcome FIND_X, it reads: "Should have found 'X 40913' for: Test Case #2:
		 * '40913' in transit, 'X 40913' available, 'T 40913' not in database", each part after a
		 * newline.
		 */
		public String getDescription(int index) {
			
			StringBuffer buffer = new StringBuffer();
			
			switch (getExpectedOutcome()) {
			
			case FINDER_EXCEPTION :
				buffer.append("\nShould have generated a finder exception for:\n");
				break;
			case FIND_X :
				buffer.append("\nShould have found 'X 40913' for:\n");
				break;
			case FIND_T :
				buffer.append("\nShould have found 'T 40913' for:\n");
				break;
			}
			
			// index is zero-based in the calling loops and printed one-based.
			buffer.append("Test Case #"); buffer.append(index + 1);
			buffer.append(": ");
			
			buffer.append("'40913' "); buffer.append(descriptionForMode(getNumberItemMode()));
			buffer.append(", 'X 40913' ");buffer.append(descriptionForMode(getXItemMode()));
			buffer.append(", 'T 40913' ");buffer.append(descriptionForMode(getTItemMode()));
			
			return buffer.toString();
		}
	}
	
	/**
	 * Handles the InTransit workflow logic:
	 * 		If the number item is in transit and the other two items are not in database, you get EXCEPTION.
	 * 		If the number item is in transit and the 'X' item is available, you will find the 'X' item.
	 * 		If the number item is in transit and the 'T' item is available, you will find the 'T' item.
	 * 		If the 'X' item is in transit and the 'T' item is available, you will find the 'T' item.
	 * 		If only the 'T' item exists and it is in transit, you get EXCEPTION.
	 */
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_InTransitHandling() throws Exception {
		// The five rows vary which copy is in transit and which others exist; the three sibling
		// tests use the same shape with a different special mode.
		MultiPhaseItemTestCase[] testCases = { 
			// number, X, T, expected outcome
			new MultiPhaseItemTestCase(MultiPhaseItemMode.IN_TRANSIT, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseExpectedOutcome.FINDER_EXCEPTION),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.IN_TRANSIT, MultiPhaseItemMode.DEFAULT, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseExpectedOutcome.FIND_X),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.IN_TRANSIT, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.DEFAULT, MultiPhaseExpectedOutcome.FIND_T),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.IN_TRANSIT, MultiPhaseItemMode.DEFAULT, MultiPhaseExpectedOutcome.FIND_T),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.IN_TRANSIT, MultiPhaseExpectedOutcome.FINDER_EXCEPTION) };
		// Each case runs the helper, which builds its own site and items and removes them in
		// finally, so the cases do not see each other's rows.
		for (int i = 0; i < testCases.length; i++) {
			impl_testFindByCopyBarcodeUsingMultiPhaseSearch_EdgeCase(testCases[i], i);
		}		
	}
	

	/**
	 * Handles the OnOrder workflow logic:
	 * 		If the number item is on order and the other two items are not in database, you get EXCEPTION.
	 * 		If the number item is on order and the 'X' item is available, you will find the 'X' item.
	 * 		If the number item is on order and the 'T' item is available, you will find the 'T' item.
	 * 		If the 'X' item is on order and the 'T' item is available, you will find the 'T' item.
	 * 		If only the 'T' item exists and it is on order, you get EXCEPTION.
	 */	
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_OnOrderHandling() throws Exception {
		// Same five-row table as the in-transit test with ON_ORDER as the mode; the helper sets
		// the on-order status and turns on the ignore flag.
		MultiPhaseItemTestCase[] testCases = { 
			// number, X, T, expected outcome
			new MultiPhaseItemTestCase(MultiPhaseItemMode.ON_ORDER, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseExpectedOutcome.FINDER_EXCEPTION),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.ON_ORDER, MultiPhaseItemMode.DEFAULT, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseExpectedOutcome.FIND_X),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.ON_ORDER, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.DEFAULT, MultiPhaseExpectedOutcome.FIND_T),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.ON_ORDER, MultiPhaseItemMode.DEFAULT, MultiPhaseExpectedOutcome.FIND_T),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.ON_ORDER, MultiPhaseExpectedOutcome.FINDER_EXCEPTION) };
		for (int i = 0; i < testCases.length; i++) {
			impl_testFindByCopyBarcodeUsingMultiPhaseSearch_EdgeCase(testCases[i], i);
		}		
	}


	/**
	 * Handles the ExclusionID workflow logic:
	 * 		If the number item is excluded and the other two items are not in database, you get EXCEPTION.
	 * 		If the number item is excluded and the 'X' item is available, you will find the 'X' item.
	 * 		If the number item is excluded and the 'T' item is available, you will find the 'T' item.
	 * 		If the 'X' item is excluded and the 'T' item is available, you will find the 'T' item.
	 * 		If only the 'T' item exists and it is excluded, you get EXCEPTION.
	 */	
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_ExcludedCopyIDHandling() throws Exception {
		// Here the special copy is not changed itself; its copy ID is handed to the finder as the
		// one to exclude.
		MultiPhaseItemTestCase[] testCases = { 
			// number, X, T, expected outcome
			new MultiPhaseItemTestCase(MultiPhaseItemMode.EXCLUDE_COPY_ID, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseExpectedOutcome.FINDER_EXCEPTION),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.EXCLUDE_COPY_ID, MultiPhaseItemMode.DEFAULT, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseExpectedOutcome.FIND_X),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.EXCLUDE_COPY_ID, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.DEFAULT, MultiPhaseExpectedOutcome.FIND_T),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.EXCLUDE_COPY_ID, MultiPhaseItemMode.DEFAULT, MultiPhaseExpectedOutcome.FIND_T),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.EXCLUDE_COPY_ID, MultiPhaseExpectedOutcome.FINDER_EXCEPTION) };
		for (int i = 0; i < testCases.length; i++) {
			impl_testFindByCopyBarcodeUsingMultiPhaseSearch_EdgeCase(testCases[i], i);
		}		
	}	

	/**
	 * Handles the AssetTemplate workflow logic:
	 * 		If the number item is hidden and the other two items are not in database, you get EXCEPTION.
	 * 		If the number item is hidden and the 'X' item is available, you will find the 'X' item.
	 * 		If the number item is hidden and the 'T' item is available, you will find the 'T' item.
	 * 		If the 'X' item is hidden and the 'T' item is available, you will find the 'T' item.
	 * 		If only the 'T' item exists and it is hidden, you get EXCEPTION.
	 */	
	public void testFindByCopyBarcodeUsingMultiPhaseSearch_AssetTemplateHandling() throws Exception {
		// The special copy uses the Computers template, which the group built in the helper does
		// not allow viewing, and the search receives that group's ID.
		MultiPhaseItemTestCase[] testCases = { 
			// number, X, T, expected outcome
			new MultiPhaseItemTestCase(MultiPhaseItemMode.HIDDEN_TEMPLATE_GROUP, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseExpectedOutcome.FINDER_EXCEPTION),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.HIDDEN_TEMPLATE_GROUP, MultiPhaseItemMode.DEFAULT, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseExpectedOutcome.FIND_X),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.HIDDEN_TEMPLATE_GROUP, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.DEFAULT, MultiPhaseExpectedOutcome.FIND_T),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.HIDDEN_TEMPLATE_GROUP, MultiPhaseItemMode.DEFAULT, MultiPhaseExpectedOutcome.FIND_T),
			new MultiPhaseItemTestCase(MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.NOT_IN_DATABASE, MultiPhaseItemMode.HIDDEN_TEMPLATE_GROUP, MultiPhaseExpectedOutcome.FINDER_EXCEPTION) };
		// A failing row reports its one-based case number through getDescription.
		for (int i = 0; i < testCases.length; i++) {
			impl_testFindByCopyBarcodeUsingMultiPhaseSearch_EdgeCase(testCases[i], i);
		}		
	}	

	/**
	 * Implementation code shared by the '_edgeCase' tests.
	 * 
	 * Given a test case that has three copies with fixed barcodes ('40913', 'X 40913', 'T 40913'),
	 * puts all three items into the copy database with properties as specified by the test case's
	 * rules for their particular "mode". Tries to find the copy using multi-phase search with a 
	 * barcode of '40913', then tests to see if the search found either 'X 40913' or 'T 40913'. 
	 * 
	 * Testing can be skipped on an item if it needs to be "not in database". 
	 * 
	 * Testing can also use a different copy for exclusion if the item is being set up to be "excluded". 
	 * 
	 * @param testCase	the test case specifying parameter combination, fully initialized
	 */
	private void impl_testFindByCopyBarcodeUsingMultiPhaseSearch_EdgeCase (MultiPhaseItemTestCase testCase, int index) throws Exception {
		try {
			// Each call starts its own tracked set, so everything built for one case is removed
			// before the next case runs.
			setup.trackAdds();

			// a resource site
			TestSiteAsset resourceSite = TestSiteAsset.getInstance();
			setup.add(resourceSite);
			
			// asset template tree - child "Computers" will be used to create the hidden template
			TestAssetTemplateTree assetTemplateTree = new TestAssetTemplateTree( new String[] { "Computers" });
			setup.add(assetTemplateTree);
			
			// Looked up by name; only items in HIDDEN_TEMPLATE_GROUP mode are given this template.
			Long COMPUTERS_TEMPLATE_ID = assetTemplateTree.getID("Computers");
			
			// asset template group in which the computers template is hidden
			TestAssetTemplateGroup notComputersGroup = TestAssetTemplateGroup.getInstance(setup.getAdminRoleID(resourceSite), "NotComputers", false);
			setup.add(notComputersGroup);
			
			// asset template group join with no assets hidden
			TestAssetTemplateGroupJoin templateGroupJoin1 = TestAssetTemplateGroupJoin.getInstance(notComputersGroup.getAssetTemplateGroupID(), new Long(1L));
			templateGroupJoin1.setAllowView(true);
			setup.add(templateGroupJoin1);

			// asset template group join with computers asset hidden
			TestAssetTemplateGroupJoin templateGroupJoin2 = TestAssetTemplateGroupJoin.getInstance(notComputersGroup.getAssetTemplateGroupID(), COMPUTERS_TEMPLATE_ID);
			// allowView false on the Computers join is what hides that template from a search that
			// passes this group's ID.
			templateGroupJoin2.setAllowView(false);
			setup.add(templateGroupJoin2);
					
			// Each stays null when its mode is NOT_IN_DATABASE.
			TestAssetAndItem numberItem = null;
			TestAssetAndItem xItem = null;
			TestAssetAndItem tItem = null;
			
			// The excluded copy ID is known only after the flagged item is added, so
			// shouldExcludeCopy carries the request from the mode switch to the add step.
			Long excludedCopyID = null;
			boolean shouldExcludeCopy = false;
			// Starts false and becomes true once any item is in transit or on order; with no such
			// item the search runs with the flag off.
			boolean ignoreInTransitOnOrder = DO_NOT_IGNORE_IN_TRANSIT_ON_ORDER;
			// Stays null unless some item is hidden, so the group reaches the search only in those
			// cases.
			Long assetTemplateGroupID = null;
			
			// may have 0 or more of the items in any state
			
			if (testCase.getNumberItemMode() != MultiPhaseItemMode.NOT_IN_DATABASE) {
				numberItem = TestAssetAndItem.getInstance();
				// Every search in this helper uses the bare number, so this copy is the
				// exact-match candidate.
				numberItem.setBarcode("40913");
				
				// set any other per-item properties as specified by the mode
				switch (testCase.getNumberItemMode()) {
				case IN_TRANSIT :
					numberItem.item.setStatus(CopySpecs.STATUS_IN_TRANSIT);
					ignoreInTransitOnOrder = IGNORE_IN_TRANSIT_ON_ORDER;
					break;
				case ON_ORDER :
					numberItem.item.setStatus(CopySpecs.STATUS_ON_ORDER);
					ignoreInTransitOnOrder = IGNORE_IN_TRANSIT_ON_ORDER;
					break;
				case EXCLUDE_COPY_ID:
					shouldExcludeCopy = true; // exclude the first item with this property we see
					break;
				case HIDDEN_TEMPLATE_GROUP :
					numberItem.setAssetTemplateID(COMPUTERS_TEMPLATE_ID);
					assetTemplateGroupID = notComputersGroup.getAssetTemplateGroupID();
					break;
				default :
					break;
				}
			}
			// The copy ID exists only after setup.add, which is why the exclusion is resolved here
			// rather than in the switch.
			if (numberItem != null) {
				setup.add(numberItem, resourceSite);
				if (shouldExcludeCopy) {
					shouldExcludeCopy = false; // one copy							
					excludedCopyID = numberItem.getCopyID();
				}
			}
			
			if (testCase.getXItemMode() != MultiPhaseItemMode.NOT_IN_DATABASE) {
				xItem = TestAssetAndItem.getInstance();				
				xItem.setBarcode("X 40913");
	
				// set any other per-item properties as specified by the mode
				switch (testCase.getXItemMode()) {
				case IN_TRANSIT :
					xItem.item.setStatus(CopySpecs.STATUS_IN_TRANSIT);
					ignoreInTransitOnOrder = IGNORE_IN_TRANSIT_ON_ORDER;
					break;
				case ON_ORDER :
					xItem.item.setStatus(CopySpecs.STATUS_ON_ORDER);
					ignoreInTransitOnOrder = IGNORE_IN_TRANSIT_ON_ORDER;
					break;
				case EXCLUDE_COPY_ID:
					shouldExcludeCopy = true; // exclude the first item with this property we see
					break;
				case HIDDEN_TEMPLATE_GROUP :
					xItem.setAssetTemplateID(COMPUTERS_TEMPLATE_ID);
					assetTemplateGroupID = notComputersGroup.getAssetTemplateGroupID();
					break;
				default :
					break;
				}
			}
			// Same pattern for the X copy: an exclusion requested by its mode resolves to its copy
			// ID once it is added.
			if (xItem != null) {
				setup.add(xItem, resourceSite);
				if (shouldExcludeCopy) {
					shouldExcludeCopy = false; // turn off at first copy							
					excludedCopyID = xItem.getCopyID();
				}			
			}
			
			if (testCase.getTItemMode() != MultiPhaseItemMode.NOT_IN_DATABASE) {
				tItem = TestAssetAndItem.getInstance();				
				tItem.setBarcode("T 40913");
	
				// set any other per-item properties as specified by the mode
				switch (testCase.getTItemMode()) {
				case IN_TRANSIT :
					tItem.item.setStatus(CopySpecs.STATUS_IN_TRANSIT);
					ignoreInTransitOnOrder = IGNORE_IN_TRANSIT_ON_ORDER;
					break;
				case ON_ORDER :
					tItem.item.setStatus(CopySpecs.STATUS_ON_ORDER);
					ignoreInTransitOnOrder = IGNORE_IN_TRANSIT_ON_ORDER;
					break;
				case EXCLUDE_COPY_ID:
					shouldExcludeCopy = true; // exclude the first item with this property we see
					break;
				case HIDDEN_TEMPLATE_GROUP :
					tItem.setAssetTemplateID(COMPUTERS_TEMPLATE_ID);
					assetTemplateGroupID = notComputersGroup.getAssetTemplateGroupID();
					break;
				default :
					break;
				}
			}
			// The T copy is handled last, so the flag needs no reset after it is consumed.
			if (tItem != null) {
				setup.add(tItem, resourceSite);
				if (shouldExcludeCopy) {
					excludedCopyID = tItem.getCopyID();
				}
			}
			
			MultiPhaseExpectedOutcome theExpectedOutcome = testCase.getExpectedOutcome();
			
			// Success here means a FinderException; a returned copy fails with the case's
			// description.
			if (theExpectedOutcome == MultiPhaseExpectedOutcome.FINDER_EXCEPTION) {
				try {
					Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "40913", 4, 0, false, 
							assetTemplateGroupID, excludedCopyID, ignoreInTransitOnOrder);
					fail(testCase.getDescription(index));
				} catch (FinderException ex) {
					//good
				}								
			}
			else {
				// FIND_T expects the T copy, otherwise the X copy. Example: case 2 of the
				// in-transit table has an in-transit '40913' and an available 'X 40913', so
				// theExpectedItem is xItem.
				TestAssetAndItem theExpectedItem = 
					theExpectedOutcome == MultiPhaseExpectedOutcome.FIND_T ? tItem : xItem;
				try {
					Copy theCopy = Copy.findByCopyBarcodeUsingMultiPhaseSearch(resourceSite.getSiteID(), "40913", 4, 0, false, 
								assetTemplateGroupID, excludedCopyID, ignoreInTransitOnOrder);
					// A null result or any other copy ID fails with the same description as an
					// unexpected FinderException.
					if (theCopy == null || !theExpectedItem.getCopyID().equals(theCopy.getCopyID())) {
						fail(testCase.getDescription(index));
					}
				} catch (FinderException ex) {
					fail(testCase.getDescription(index));
				}
			}

		} finally {
			setup.removeAdds();
		}							
		
	}

	/**
	 * Runs this class alone from the command line: it turns on TEST_DETECT_LEFTOVER_DATA,
	 * configures log4j logging with debug output, and hands the class name to the test runner.
	 */
	public static void main(String[] args) {
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		DestinyConfigurator.configure();
		DestinyConfigurator.showDebug();
		String names[] = { CopyAssetTest.class.getName() };
		DestinyTestRunner.main(names);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// newSuite is still empty when tested, so countTestCases() is 0 and getSpecificTestMethods
		// builds the suite whatever test_type holds.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
			newSuite = getSpecificTestMethods(CopyAssetTest.class);
		// The suite is wrapped in EntityTestSetup and stored in the static field every test uses;
		// returning the wrapper makes JUnit run the tests through it.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

}
