package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Tests that check how BibMaster records are created, cached, updated and written to their
 * subclass tables.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase
{
	private static EntityTestSetup setup = null;

	/**
	 * Runs with no container transaction, so the direct write below and the cached BibMaster stay
	 * separate and the test can check that the cache did not pick up the newer row.
	 */
	@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
	public void testBibMasterCachesSubclasses() throws Exception
	{
		BibMaster bibMaster1 = null;
		BibMaster bibMaster2 = null;
		BibMaster bibMaster3 = null;
		try
		{
			// collection type 0: library
			bibMaster1 = BibMaster.createBibMaster(false, 0);
			BibLibrary newLib = new BibLibrary();
			newLib.setBibID(bibMaster1.getBibID());
			newLib.setReconMiss(true);
			// purposely write this directly to the DB - not the cache
			newLib = (BibLibrary)EJBHelper.updateAndForceWriteTestOnly(newLib);

			// retrieve a fresh version after the update and make sure that the old
			// object has not cached the new information
			BibLibrary retrievedLib = BibLibrary.findByPrimaryKey(bibMaster1.getBibID());
			assertEquals("cached should not be set", "", bibMaster1.getBibLibrary().getFountasAndPinnell());
			assertTrue("fresh should be set", retrievedLib.isReconMiss());

			// test with a Textbook subclass
			bibMaster2 = BibMaster.createBibMaster(false, 1);
			BibTextbook newTxt = new BibTextbook(bibMaster2.getBibID());
			newTxt.setAdditionalInfo("ABA");
			newTxt = (BibTextbook)EJBHelper.updateAndForceWriteTestOnly(newTxt);
			BibTextbook retrievedTxt = BibTextbook.findByPrimaryKey(bibMaster2.getBibID());
			assertNull("cached should not be set", bibMaster2.getBibTextbook().getAdditionalInfo());
			assertEquals("fresh should be set", "ABA", retrievedTxt.getAdditionalInfo());

			// test with an Asset subclass
			bibMaster3 = BibMaster.createBibMaster(false, 4);
			BibAsset newAst = new BibAsset();
			newAst.setBibID(bibMaster3.getBibID());
			newAst.setTemplateID(1);
			newAst.setReplacementPrice(new Long(23));
			newAst = (BibAsset)EJBHelper.updateAndForceWriteTestOnly(newAst);
			BibAsset retrievedAst = BibAsset.findByPrimaryKey(bibMaster3.getBibID());
			// Only the freshly found BibAsset carries the price of 23; the one reached through
			// bibMaster3 was cached before the direct write.
			assertNull("cached should not be set", bibMaster3.getBibAsset().getReplacementPrice());
			assertEquals("fresh should be set", new Long(23), retrievedAst.getReplacementPrice());
		}
		finally
		{
			// Each BibMaster is deleted in finally, so records made before a failed assertion are
			// still removed.
			EJBHelper.deleteNoThrow(bibMaster1);
			EJBHelper.deleteNoThrow(bibMaster2);
			EJBHelper.deleteNoThrow(bibMaster3);
		}
	}

	public void testCreateBibMaster_CollectionTypeLibrary_CreatesBibLibraryTableRow() throws Exception
	{
		BibMaster bibMaster = null;
		Connection conn = setup.getConnection();
		try
		{
			bibMaster = BibMaster.createBibMaster(false, 0);
			// The counts below read the tables over JDBC, so pending entity changes must be
			// flushed first or the rows would not be visible.
			EJBHelper.forceWrite();

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID() + " AND temporary = 0"));
			assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

			// remove all records from bibmaster in the db
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
			// The raw DELETE bypasses the entity layer, so cached BibMaster and BibLibrary
			// entities must be dropped or they would outlive their rows.
			EJBHelper.invalidateEntityCache(BibMaster.class);
			EJBHelper.invalidateEntityCache(BibLibrary.class);

			// test the no-parameter method now
			bibMaster = BibMaster.createBibMaster();
			EJBHelper.forceWrite();

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID() + " AND temporary = 0"));
			assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

			// test the temporary preference now
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
			EJBHelper.invalidateEntityCache(BibMaster.class);
			EJBHelper.invalidateEntityCache(BibLibrary.class);

			// Passing true must give the BibLibrary row temporary = 1.
			bibMaster = BibMaster.createBibMaster(true);
			EJBHelper.forceWrite();

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID() + " AND temporary = 1"));
			assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

			// remove all records from bibmaster in the db
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
			EJBHelper.invalidateEntityCache(BibMaster.class);
			EJBHelper.invalidateEntityCache(BibLibrary.class);

			// test with a client VO now
			BibLibraryVO libVO = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
			// The temporary flag on the nested VO must reach the BibLibrary row, as the temporary
			// = 1 count below checks.
			libVO.setTemporary(true);
			BibMasterClientVO vo = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
			vo.setCollectionType(0);
			vo.setBibLibraryValue(libVO);
			bibMaster = BibMaster.createBibMaster(vo);
			EJBHelper.forceWrite();

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID() + " AND temporary = 1"));
			assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));
		}
		finally
		{
			// Earlier records were wiped by the raw DELETE statements, so only the last BibMaster
			// needs removing here.
			EJBHelper.removeNoThrow(bibMaster);
		}
	}

	public void testCreateBibMaster_CollectionTypeTextbook_CreatesBibTextbookTableRow() throws Exception
	{
		BibMaster bibMaster = null;
		Connection conn = setup.getConnection();
		try
		{
			// Collection type 1 must create a BibTextbook row and no BibLibrary or BibAsset row.
			bibMaster = BibMaster.createBibMaster(false, 1);
			EJBHelper.forceWrite();

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

			// remove all records from bibmaster in the db
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
			EJBHelper.invalidateEntityCache(BibMaster.class);
			EJBHelper.invalidateEntityCache(BibLibrary.class);

			// test with a client VO now
			BibTextbookVO txtVO = (BibTextbookVO)EJBHelper.getVO(BibTextbookVO.class);
			txtVO.setSupplementStatus(2L);
			BibMasterClientVO vo = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
			vo.setCollectionType(1);
			vo.setBibTextbookValue(txtVO);
			bibMaster = BibMaster.createBibMaster(vo);
			EJBHelper.forceWrite();

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));
		}
		finally
		{
			EJBHelper.removeNoThrow(bibMaster);
		}
	}

	public void testCreateBibMaster_CollectionTypeAsset_CreatesBibAssetTableRow() throws Exception
	{
		BibMaster bibMaster = null;
		Connection conn = setup.getConnection();
		try
		{
			// Collection type 4 must create a BibAsset row and no BibLibrary or BibTextbook row.
			bibMaster = BibMaster.createBibMaster(false, 4);
			EJBHelper.forceWrite();

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibAsset row should not exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));

			// remove all records from bibmaster in the db
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
			EJBHelper.invalidateEntityCache(BibMaster.class);
			// BibAsset is invalidated here in place of BibLibrary because this test's subclass
			// rows are assets.
			EJBHelper.invalidateEntityCache(BibAsset.class);

			// test with a client VO now
			BibAssetVO astVO = (BibAssetVO)EJBHelper.getVO(BibAssetVO.class);
			// The asset VO is left with default values; a BibAsset row is still expected.
			BibMasterClientVO vo = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
			vo.setCollectionType(4);
			vo.setBibAssetValue(astVO);
			bibMaster = BibMaster.createBibMaster(vo);
			EJBHelper.forceWrite();

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibAsset row should now exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));
		}
		finally
		{
			EJBHelper.removeNoThrow(bibMaster);
		}
	}

	public void testCreateBibMaster_CollectionTypeWebPath_DoesNotCreateBibLibraryRow() throws Exception
	{
		BibMaster bibWebPath = null;
		Connection conn = setup.getConnection();
		try
		{
			// Collection type 3 must create only the BibMaster row, with no subclass row of any
			// kind.
			bibWebPath = BibMaster.createBibMaster(false, 3);
			assertEquals("BibMaster row should not exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibWebPath.getBibID()));
			assertEquals("BibLibrary row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibWebPath.getBibID()));
			assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibWebPath.getBibID()));
			assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibWebPath.getBibID()));

			// remove all records from bibmaster in the db
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM BibMaster");
			EJBHelper.invalidateEntityCache(BibMaster.class);
			EJBHelper.invalidateEntityCache(BibLibrary.class);

			// test with a client VO now - make sure there is still no BibLibrary row
			BibLibraryVO libVO = (BibLibraryVO)EJBHelper.getVO(BibLibraryVO.class);
			BibMasterClientVO vo = (BibMasterClientVO)EJBHelper.getVO(BibMasterClientVO.class);
			vo.setCollectionType(3);
			vo.setBibLibraryValue(libVO); // will be ignored for this path
			BibMaster bibMaster = BibMaster.createBibMaster(vo);

			assertEquals("BibMaster row should exist", 1, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibLibrary row should exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibAsset row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibAsset WHERE BibID = " + bibMaster.getBibID()));
			assertEquals("BibTextbook row should not exist", 0, DbUtil.getQueryCount(conn,
				"SELECT COUNT(*) FROM BibTextbook WHERE BibID = " + bibMaster.getBibID()));
		}
		finally
		{
			EJBHelper.removeNoThrow(bibWebPath);
		}

	}

	public void testCreateAndUpdateBudgetCategoryIDs() throws Exception
	{
		Long siteID = setup.getSiteID();
		TestTextbookBudgetCategory tbc = TestTextbookBudgetCategory.getInstance();
		TestDepartment  department = TestDepartment.getInstance();
		BibMaster bib = null;
		Connection conn = setup.getConnection();
		try
		{
			// The department is added before the budget category.
			setup.add(department, siteID);
			setup.add(tbc, siteID);
			
            TextbookMarcVO  marcVO = new TextbookMarcVO();
            marcVO.setMaterialType(2);
            TextbookMarc marc = new TextbookMarc(marcVO);
			bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
			// After this write the new textbook row must start with budgetCategoryID NULL in the
			// database.
			bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);

			// test the id is null
			assertNull("Budget Category", bib.getBibTextbook().getBudgetCategoryID());
			assertEquals("Budget category in db", 1, 
					        DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibTextbook WHERE BibID = "+bib.getBibID()+" AND budgetCategoryID IS NULL"));
			
			// test the id gets set
			BibTextbook bt = bib.getBibTextbook();
			// The ID set here is expected to equal tbc's primary key, as the assertion after the
			// write checks.
			bt.setBudgetCategoryID(tbc.getTextbookBudgetCategoryID());
			bt = (BibTextbook)EJBHelper.updateAndForceWriteTestOnly(bt);
			assertEquals("Budget Category", tbc.getPrimaryKey(), bt.getBudgetCategoryID());
			assertEquals("Budget category in db", 1, 
					        DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibTextbook WHERE BibID = "+bib.getBibID()+" AND budgetCategoryID = " + 
					        tbc.getTextbookBudgetCategoryID()));
			
			// test the id becomes null again
			TextbookBudgetCategory bc = TextbookBudgetCategory.findByPrimaryKey(tbc.getPrimaryKey());
			bc.remove();
			// The removal is flushed before the count, because the query reads the table directly.
			EJBHelper.forceWrite(bc);
			Department.findByPrimaryKey(department.getPrimaryKey()).remove();
			
			// Removing the budget category must leave this BibTextbook row in place, with
			// budgetCategoryID back to NULL.
			assertEquals("Budget category in db", 1, 
					        DbUtilCommon.getQueryCount(conn,"SELECT COUNT(*) FROM BibTextbook WHERE BibID = "+bib.getBibID()+" AND budgetCategoryID IS NULL"));
		}
		finally
		{
			EntityTestSetup.remove(tbc);
			EntityTestSetup.remove(department);
			EJBHelper.deleteNoThrow(bib);
		}
	}
	
	public void testUpdateBibSubClass() throws Exception
	{
		BibMaster bm = null;
		Long vendorID = null;
		// A random 10-character name keeps this vendor apart from any other vendor rows.
		String VENDOR_NAME = RandomHelper.getChars(10);
		try
		{
			vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);
			bm = BibMaster.createBibMaster(false, 1);
			// The change is made through the master's cached BibTextbook, not a separate subclass
			// entity.
			bm.getBibTextbook().setVendorID(vendorID);
			// Writing the master must also write the changed subclass; the fresh find below checks
			// the vendor ID reached the BibTextbook row.
			bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
			BibTextbook bt = BibTextbook.findByPrimaryKey(bm.getBibID());
			assertEquals("vendorID", vendorID, bt.getVendorID());
			// The cached subclass and the freshly found one must agree after the write.
			assertEquals("vendorID", vendorID, bm.getBibTextbook().getVendorID());
		}
		finally
		{
			EJBHelper.removeNoThrow(bm);
			TestTextbookVendor.removeVendor(vendorID);
		}
	}
	
	public void testBibMasterVO() throws Exception
	{
		try
		{
			String ORIGINAL = "Original";
			String UPDATED = "Updated";
			// Image Caption, Image File Name and Modified By Sync
			BibMaster bm = BibMaster.createBibMaster(false, 1);
			bm.setImageCaption(ORIGINAL);
			bm.setImageFilename(ORIGINAL);
			bm.setModifiedBySync(false);
			// Starting at 0 and merging 1 makes the change visible; the same pattern is used for
			// each field.
			bm.setTextbookPublisherID(new Long(0));
			bm.setLanvalixEBook(false);
			BibMasterVO bmv = (BibMasterVO)EJBHelper.getVO(BibMasterVO.class);
			// initialize copies the entity's values into the VO first, so only the fields set
			// afterwards differ when merge runs.
			bmv.initialize(bm);
			bmv.setImageCaption(UPDATED);
			bmv.setImageFilename(UPDATED);
			bmv.setModifiedBySync(true);
			bmv.setTextbookPublisherID(new Long(1));
			bmv.setLanvalixEBook(true);
			// merge copies the VO's values back onto the entity, so every field set above must now
			// read the updated value.
			bmv.merge(bm);
			assertEquals("Image Caption", UPDATED, bm.getImageCaption());
			assertEquals("Image FileName", UPDATED, bm.getImageFilename());
			assertTrue("Modified by Sync", bm.isModifiedBySync());
			assertEquals("Textbook Publisher ID", 1, bm.getTextbookPublisherID().longValue());
			assertTrue("Lanvalix EBook", bm.isLanvalixEBook());

			// Web Path Heading ID
			bm = BibMaster.createBibMaster(false, 3);
			bm.setWebPathHeadingID(new Long(0));
			// This VO is not initialized from the entity; only the web path heading ID is set
			// before the merge, and that value must still be applied.
			bmv = (BibMasterVO)EJBHelper.getVO(BibMasterVO.class);
			bmv.setWebPathHeadingID(new Long(1));
			bmv.merge(bm);
			assertEquals("WebPath Heading ID", 1, bm.getWebPathHeadingID().longValue());
		}
		finally
		{
		}
	}
}
