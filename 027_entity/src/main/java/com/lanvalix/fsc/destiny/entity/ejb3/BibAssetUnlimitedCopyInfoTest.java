package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestBibAssetUnlimitedCopyInfo;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test the functionality of the BibAssetUnlimitedCopyInfo.
 */
public final class BibAssetUnlimitedCopyInfoTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Assigned only in suite(), so a test method run without going through suite() finds this null
	 * and fails at its first setup call.
	 */
	protected static EntityTestSetup setup = null;

	public BibAssetUnlimitedCopyInfoTest() {
		super(BibAssetUnlimitedCopyInfoTest.class.getName());
	}

	public BibAssetUnlimitedCopyInfoTest(String name) {
		super(name);
	}

	/**
	 * Test that the EJB methods create properly.
	 */
	public void testCreate() throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure
			TestAsset tb = TestAsset.getInstance();
			setup.add(tb);
			TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
			setup.add(bc);

			// Create the new instance
			BibAssetUnlimitedCopyInfo info = BibAssetUnlimitedCopyInfo.create(tb.getBibID(), siteID);
			assertEquals("Wrong siteID", siteID, info.getSiteID());
			assertEquals("Wrong bibID", tb.getBibID(), info.getBibID());

			// Make sure the instance is in the database
			assertEquals("Entity did not write record", 1L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo WHERE bibID = " + tb.getBibID()
							+ " AND siteID = " + siteID));

			// ----- Update it -----
			Long defaultCurrencyUnitID = CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode("CAD");
			// The category must be added through setup before this update, since
			// testBudgetCategoryIDIsFK shows budgetCategoryID is a foreign key.
			info.setBudgetCategoryID(bc.getTextbookBudgetCategoryID());
			// 5000 must match the literal "price = 5000" in the count query below; change both
			// together.
			info.setPrice(new Long(5000));
			// Currency is set explicitly, so the check below looks for the CAD unit rather than
			// the default that a price alone would get.
			info.setCurrencyUnitID(defaultCurrencyUnitID);
			info.setPurchaseOrderNumber("PO1");

			// Later steps use the entity returned by update, not the one that was changed.
			BibAssetUnlimitedCopyInfo info2 = EJBHelper.update(info);
			// The query matches every updated column, so a count of 1 means each setter was
			// written, not just that the row exists.
			assertEquals("Entity did not write record", 1L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo \r\n"
							+ "WHERE bibID = "
							+ tb.getBibID()
							+ " AND siteID = "
							+ siteID
							+ "\r\nAND budgetCategoryID = "
							+ bc.getTextbookBudgetCategoryID()
							+ "\r\nAND price = 5000"
							+ "\r\nAND currencyUnitID = "
							+ defaultCurrencyUnitID
							+ "\r\nAND purchaseOrderNumber = 'PO1'"));

			// Now, make sure the remove works.
			info2.remove();
			// This count has no filter, so it passes only when BibAssetUnlimitedCopyInfo holds no
			// other rows at this point.
			assertEquals("Entity did not remove record", 0L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo"));
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that the EJB methods can be created from a VO.
	 */
	public void testCreateFromVO() throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure
			TestAsset tb = TestAsset.getInstance();
			setup.add(tb);
			TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
			setup.add(bc);
			// The record is not written until setup.add below, so the setters that follow become
			// part of the first insert and no update is needed.
			TestBibAssetUnlimitedCopyInfo info = TestBibAssetUnlimitedCopyInfo.getInstance(tb, setup.getSiteID());

			// ----- Update it -----
			Long defaultCurrencyUnitID = CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode("CAD");
			info.setBudgetCategoryID(bc.getTextbookBudgetCategoryID());
			info.setPrice(new Long(5000));
			info.setCurrencyUnitID(defaultCurrencyUnitID);
			info.setPurchaseOrderNumber("PO1");
			setup.add(info);

			assertEquals("Entity did not write record", 1L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo \r\n"
							+ "WHERE bibID = "
							+ tb.getBibID()
							+ " AND siteID = "
							+ siteID
							+ "\r\nAND budgetCategoryID = "
							+ bc.getTextbookBudgetCategoryID()
							+ "\r\nAND price = 5000"
							+ "\r\nAND currencyUnitID = "
							+ defaultCurrencyUnitID
							+ "\r\nAND purchaseOrderNumber = 'PO1'"));

			// Now, make sure the remove works.
			info.remove();
			// Unfiltered count again, so any other row in the table makes this fail.
			assertEquals("Entity did not remove record", 0L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo"));
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that the EJB methods findByPrimaryKey.
	 */
	public void testFindByPrimaryKey() throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure
			TestAsset tb = TestAsset.getInstance();
			setup.add(tb);
			TestBibAssetUnlimitedCopyInfo info = TestBibAssetUnlimitedCopyInfo
					.getInstance(tb, setup.getSiteID());
			setup.add(info);

			// Find the entity by primary key
			BibAssetUnlimitedCopyInfo e = BibAssetUnlimitedCopyInfo
					.findByPrimaryKey(new BibAssetUnlimitedCopyInfoPK(tb.getBibID(), siteID));
			// getPK() is cast to BibAssetUnlimitedCopyInfoPK so its bibID and siteID can be
			// compared with the key used for the lookup.
			BibAssetUnlimitedCopyInfoPK pk = (BibAssetUnlimitedCopyInfoPK) e.getPK();
			assertEquals("Wrong bibID", tb.getBibID(), pk.getBibID());
			assertEquals("Wrong siteID", siteID, pk.getSiteID());
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that the EJB methods findByBibIDSiteID.
	 */
	public void testFindByBibIDSiteID() throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure
			TestAsset tb = TestAsset.getInstance();
			setup.add(tb);
			TestBibAssetUnlimitedCopyInfo info = TestBibAssetUnlimitedCopyInfo
					.getInstance(tb, setup.getSiteID());
			setup.add(info);
			// Checks that the test VO carries the IDs given to getInstance before the finder is
			// relied on.
			assertEquals("vo is not returning correct value", siteID, info.getSiteID());
			assertEquals("vo is not returning correct value", tb.getBibID(), info.getBibID());

			// Find the entity by bibID and siteID
			BibAssetUnlimitedCopyInfo e = BibAssetUnlimitedCopyInfo.findByBibIDSiteID(tb.getBibID(), siteID);
			assertEquals("Wrong bibID", tb.getBibID(), e.getBibID());
			assertEquals("Wrong siteID", siteID, e.getSiteID());

		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test Cascade Delete from BibAsset
	 */
	public void testCascadeDeleteFromBibAsset() throws Exception {
		// The row is created through the entity, not setup.add, so its removal below can only come
		// from the cascade on deleting the asset. The final count filters only by siteID, so any
		// other row at this site also fails it.
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure
			TestAsset tb = TestAsset.getInstance();
			setup.add(tb);

			// Create the new instance
			BibAssetUnlimitedCopyInfo.create(tb.getBibID(), siteID);

			// Make sure the instance is in the database
			assertEquals("Entity did not write record", 1L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo WHERE bibID = " + tb.getBibID()
							+ " AND siteID = " + siteID));

			// Now, remove the asset that should cascade
			setup.remove(tb);

			// And check that it went away.
			assertEquals("Cascade did not remove record", 0L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo WHERE siteID = " + siteID));
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test Cascade Delete from Site
	 */
	public void testCascadeDeleteFromSite() throws Exception {
		// A separate site is used instead of setup.getSiteID() because this test deletes the site.
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure

			TestSiteAsset site = TestSiteAsset.getInstance();
			setup.add(site);
			// Get an asset at that site
			TestAsset tb = TestAsset.getInstance();
			// The asset is added at the new site so that the row created below belongs to the site
			// being deleted.
			setup.add(tb, site);

			// Create the new instance
			BibAssetUnlimitedCopyInfo.create(tb.getBibID(), site.siteID);

			// Make sure the instance is in the database
			assertEquals("Entity did not write record", 1L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo WHERE bibID = " + tb.getBibID()
							+ " AND siteID = " + site.siteID));

			// Now, remove the site that should cascade
			setup.removeSiteBackDoor(site.siteID);

			// And check that it went away.
			assertEquals("Cascade did not remove record", 0L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo WHERE siteID = " + site.siteID));
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that the currencyID is a FK.
	 */
	public void testCurrencyUnitIDIsFK() throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure
			TestAsset tb = TestAsset.getInstance();
			setup.add(tb);

			// Create the new instance
			BibAssetUnlimitedCopyInfo info = BibAssetUnlimitedCopyInfo.create(tb.getBibID(), siteID);
			assertEquals("Entity did not write record", 1L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo WHERE bibID = " + tb.getBibID()
							+ " AND siteID = " + siteID));

			// Try updating with a bad currencyUnitID
			Long badCurrencyUnitID = new Long(-1);

			// A price is set along with the bad currency ID because, per
			// testCurrencyUnitIDOnlyIfPrice, a null price clears currencyUnitID and the update
			// would never reach the foreign key.
			info.setPrice(new Long(5000));
			info.setCurrencyUnitID(badCurrencyUnitID);
			// Any exception counts as the expected rejection; only a successful update fails the
			// test.
			try {
				EJBHelper.update(info);
				fail("THis should not work!");
			} catch (Exception ex) {
				// expected
			}
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that the budgetCategoryID is a FK.
	 */
	public void testBudgetCategoryIDIsFK() throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure
			TestAsset tb = TestAsset.getInstance();
			setup.add(tb);

			// Create the new instance
			BibAssetUnlimitedCopyInfo info = BibAssetUnlimitedCopyInfo.create(tb.getBibID(), siteID);
			assertEquals("Entity did not write record", 1L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo WHERE bibID = " + tb.getBibID()
							+ " AND siteID = " + siteID));

			// Try updating with a bad budgetCategoryID
			Long badBudgetCategoryID = new Long(-1);

			// Unlike the currency test, no price is needed here for the bad budgetCategoryID to be
			// written.
			info.setBudgetCategoryID(badBudgetCategoryID);
			try {
				EJBHelper.update(info);
				fail("This should not work!");
			} catch (Exception ex) {
				// expected
			}
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that the trigger prevents the the AssetItem from trying to add the
	 * record if there is already an item-level record.
	 */
	public void testInsertTrigger() throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure
			// TestAssetAndItem gives the bib an item-level record, which is what makes the trigger
			// reject the create below.
			TestAssetAndItem tc = new TestAssetAndItem();
			setup.add(tc);

			// Try adding a AssetUnlimitedCopyInfo, which should fail
			try {
				BibAssetUnlimitedCopyInfo.create(tc.getBibID(), siteID);
				fail("This should not work!");
			} catch (Exception ex) {
				// expected
			}
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	/**
	 * Test that the EJB properly handles the fact that the CurrencyUnitID should
	 * only be non-null if the price is non-null.
	 */
	public void testCurrencyUnitIDOnlyIfPrice() throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds(); // allows the test to rollback after setup failure

			TestAsset tb = TestAsset.getInstance();
			setup.add(tb);
			TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
			setup.add(bc);

			// Create the new instance
			BibAssetUnlimitedCopyInfo info = BibAssetUnlimitedCopyInfo.create(tb.getBibID(), siteID);
			assertEquals("Entity did not write record", 1L, DbUtil.getQueryCount(setup.getConnection(),
					"SELECT COUNT(*) FROM BibAssetUnlimitedCopyInfo WHERE bibID = " + tb.getBibID()
							+ " AND siteID = " + siteID));

			// Check that currencyUnitID is defaulted if only the price is set
			info.setPrice(new Long(5000));
			// Reassigned to the returned entity because the defaulted currencyUnitID is read from
			// it.
			info = EJBHelper.update(info);
			Long defaultCurrencyUnitID = CurrencyUnitSpecs.getDefaultCurrencyUnitID();
			assertEquals("It should default the currency unit", defaultCurrencyUnitID, info
					.getCurrencyUnitID());

			// Check that the currencyUnitID is cleared if the price is cleared
			info.setPrice(null);
			// Clearing the price must also clear currencyUnitID, so the pair is either both set or
			// both null after an update.
			info = EJBHelper.update(info);
			assertNull("It should remove currency unit", info.getCurrencyUnitID());
		} finally {
			setup.removeAdds(); // delete any data added during this test
		}
	}

	public static void main(String[] args) throws Exception {
		String[] testCaseName = { BibAssetUnlimitedCopyInfoTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Method returns all the test methods.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// newSuite is still empty here, so countTestCases() is 0 and the suite always comes from
		// getSpecificTestMethods.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(BibAssetUnlimitedCopyInfoTest.class);
		}
		// Stored in the static field so that every test method reaches the same fixture.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
