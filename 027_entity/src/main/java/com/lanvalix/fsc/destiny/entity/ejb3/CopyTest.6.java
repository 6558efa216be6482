package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;
import javax.ejb.FinderException;
import javax.transaction.UserTransaction;

public final class CopyTest extends DestinyTestCase {

	/**
	 * Shared by every test. Each test must undo what it adds so later tests see the same base
	 * data.
	 */
	private static EntityTestSetup setup;

	//------------------------------------------------------------------------------------------------------

	/**
	 * Tests findFirstAvailable(siteID, bibID)
	 */
	public void testFindFirstAvailable() throws Exception {

		Long siteID = setup.getSiteID();

		Timestamp nextWeek=TimestampHelper.getNextWeek();
		Timestamp yesterday=TimestampHelper.getYesterday();

		try {
			// Everything added through setup after this call is tracked and removed by removeAdds
			// in the finally block, even when an assertion fails.
			setup.trackAdds();
	
			TestBib bib = new TestBib();
			setup.add(bib);
	
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			// add a checked-out copy
	
			TestCopy checkedOut = new TestCopy(bib,0L);
			setup.add(checkedOut);
	
			TestCircHelper.checkOutCopy(
				checkedOut,
				patron,
				nextWeek,
				yesterday
			);
	
			// add a lost copy
	
			TestCopy lostCopy = new TestCopy(bib,0L);
			setup.add(lostCopy);
			
			TestCircHelper.loseCopy(lostCopy.getCopyID());
	
			// add an available copy
			
			TestCopy available = new TestCopy(bib,0L);
			setup.add(available);
			
			// add a ready hold copy

			TestCopy onHold = new TestCopy(bib,101L);
			setup.add(onHold);
			
			TestHoldCopy hold = 
				TestHoldCopy
				.createReady(
					patron,
					bib,
					onHold
				).andSetDateExpire(
					nextWeek
				);
			setup.add(hold);
	
			// Only the copy added as available should come back. The checked-out copy, the lost
			// copy and the copy held by a ready hold for this bib must all be skipped.
			Copy copy = Copy.findFirstAvailable(siteID,bib.getBibID());
	
			assertNotNull(copy);
			assertEquals("wrong copy returned",available.getCopyID(),copy.getCopyID());
			
			// With the only available copy gone, the finder throws FinderException rather than
			// returning null, so callers must catch it.
			TestCopyHelper.removeCopy(available.getCopyID());
			
			try {
				copy = Copy.findFirstAvailable(siteID,bib.getBibID());
				fail("SHould have thrown finderException");
			} catch (javax.ejb.FinderException ex) {
				// expected
			}
		} finally {	
			setup.removeAdds();
		}
	}

//	------------------------------------------------------------------------------------------------------

	/**
	 * Tests findFirstAvailableDistrictCopy(bibID)
	 */
	public void testFindFirstAvailableDistrictCopy() throws Exception {

		try
		{
			setup.trackAdds();
			
			// create a FDR e-book with 2 resources
			
			TestConfigDistrict configDistrict =
				TestConfigDistrict
				.getInstance()
				.andSetOnIntegratedLanvalixShelf(false);
			
			configDistrict.setCustomerNumber("2310958");
			setup.add(configDistrict);

			TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
			configSite.setCustomerNumber("1908235");
			setup.add(configSite,setup.getSiteID());

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			
			TestLegacyLanvalixEBook eBook =
				TestLegacyLanvalixEBook
				.createLanvalixEBook("11")
				.andAdd856WithDestinyCustomerNumber(
					setup.getSiteID(),
					"1",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
						TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					})
				
					.andAddDistrict856(
					"2",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
						TestLegacyLanvalixEBook.createCopyCheckedOutInDestinyAndFDR(patron, 1L),
						TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook);

			// Only the district 856 counts here. Its first copy is checked out, so the expected
			// result is the second copy of the second 856, getCopyID(1,1). The site-level 856 at
			// index 0 is never a candidate.
			Copy copy = Copy.findFirstAvailableDistrictCopy(eBook.getBibID());

			assertNotNull("copy",copy);
			assertEquals("wrong copy returned",eBook.getCopyID(1,1),copy.getCopyID());
		}
		
		finally
		{
			setup.removeAdds();
		}
	}

//	------------------------------------------------------------------------------------------------------

	public void testFindFirstAvailableDistrictCopyAssociatedWithSite() throws Exception {

		try
		{
			setup.trackAdds();
			
			TestConfigDistrict configDistrict =
				TestConfigDistrict
				.getInstance()
				.andSetOnIntegratedLanvalixShelf(false);
			
			configDistrict.setCustomerNumber("2310958");
			setup.add(configDistrict);
			
			TestSiteLibrary otherSite = new TestSiteLibrary();
			setup.add(otherSite);

			Long siteA_ID = setup.getSiteID();
			Long siteB_ID = otherSite.getSiteID();

			TestLegacyLanvalixEBook eBook =
				TestLegacyLanvalixEBook
				.createLanvalixEBook("11")
				.andAddDistrict856(
					"1",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
						TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook);

			// check site-bib associations for sites A and B, then remove the site-bib association for site A
			
			eBook.validateSiteBibAssociations(
				setup.getConnection(),
				new Long[] { siteA_ID, siteB_ID });
			
			// Removing site A's SiteBib row is what hides the district copy from site A. Site B
			// keeps its association.
			SiteBib siteBibA = SiteBib.findByPrimaryKey(new SiteBibPK(siteA_ID, eBook.getBibID()));
			
			EJBHelper.removeNoThrow(siteBibA);
			
			eBook.validateSiteBibAssociations(
					setup.getConnection(),
					new Long[] { siteB_ID });
			
			// test remove site-bib association
			
			Copy copy = null;
			
			// A site with no site-bib association for the bib gets a FinderException even though
			// the district copy is available.
			try
			{
				copy = Copy.findFirstAvailableDistrictCopyAssociatedWithSite(siteA_ID, eBook.getBibID());
				fail("Site A should NOT have returned a copy");
			}
			catch (FinderException ex)
			{
				// pass
			}
			
			copy = Copy.findFirstAvailableDistrictCopyAssociatedWithSite(siteB_ID, eBook.getBibID());

			assertNotNull("Site B should return a copy", copy);
			// The only district 856 is at index 0, so site B gets its single copy, getCopyID(0,
			// 0).
			assertEquals("Copy ID", eBook.getCopyID(0, 0),copy.getCopyID());
		}
		
		finally
		{
			setup.removeAdds();
		}
	}

//	------------------------------------------------------------------------------------------------------

	public void testFindLanvalixEBookCopiesByBibID() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			TestConfigDistrict configDistrict =
				TestConfigDistrict
				.getInstance()
				.andSetOnIntegratedLanvalixShelf(false);
			
			configDistrict.setCustomerNumber("1519199");
			setup.add(configDistrict);

			TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
			configSite.setCustomerNumber("3125092");
			setup.add(configSite,setup.getSiteID());

			TestSiteLibrary otherSite = new TestSiteLibrary();
			otherSite.setCustomerNumber("0123985");
			setup.add(otherSite);

			Long siteA_ID = setup.getSiteID();
			Long siteB_ID = otherSite.getSiteID();

			TestLegacyLanvalixEBook eBook =
				TestLegacyLanvalixEBook
				.createLanvalixEBook("11")
				.andAddDistrict856(
					"1",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
						TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
						TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					})				
				.andAdd856WithDestinyCustomerNumber(
					siteB_ID,
					"3",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] {
						TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR(),
						TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
						})
					.andAdd856WithDestinyCustomerNumber(
					siteA_ID,
					"5",
					new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[]
					{
						TestLegacyLanvalixEBook.createCopyAvailableInDestinyAndFDR()
					});
			setup.add(eBook);
			
			// start testing
			
			Collection<Copy> results = null;
			Iterator<Copy> resultsIterator = null;
			
			// Site A sees the two district copies (856 index 0) and then its own 856 (index 2). It
			// does not see site B's 856 (index 1), so the count is 3.
			results = Copy.findLanvalixEBookCopiesByBibID(siteA_ID, eBook.getBibID());
			
			assertNotNull("Site A results",results);
			assertEquals("number of Site A copies",3,results.size());
			
			resultsIterator = results.iterator();
			
			// These checks depend on order: district copies come first, then the site's own
			// copies.
			assertEquals("copy #1",resultsIterator.next().getCopyID(),eBook.getCopyID(0,0));
			assertEquals("copy #2",resultsIterator.next().getCopyID(),eBook.getCopyID(0,1));
			assertEquals("copy #3",resultsIterator.next().getCopyID(),eBook.getCopyID(2,0));
			
			// Site B sees the two district copies and then the two copies of its own 856 at index
			// 1, for a count of 4.
			results = Copy.findLanvalixEBookCopiesByBibID(siteB_ID, eBook.getBibID());
			
			assertNotNull("Site B results",results);
			assertEquals("number of Site B copies",4,results.size());
			
			resultsIterator = results.iterator();
			
			assertEquals("copy #1",resultsIterator.next().getCopyID(),eBook.getCopyID(0,0));
			assertEquals("copy #2",resultsIterator.next().getCopyID(),eBook.getCopyID(0,1));
			assertEquals("copy #3",resultsIterator.next().getCopyID(),eBook.getCopyID(1,0));
			assertEquals("copy #4",resultsIterator.next().getCopyID(),eBook.getCopyID(1,1));

			// A null site ID and a site ID of 0 both return only the district copies.
			results = Copy.findLanvalixEBookCopiesByBibID(null, eBook.getBibID());
			
			assertNotNull("district results",results);
			assertEquals("number of district copies",2,results.size());
			
			resultsIterator = results.iterator();
			
			assertEquals("copy #1",resultsIterator.next().getCopyID(),eBook.getCopyID(0,0));
			assertEquals("copy #2",resultsIterator.next().getCopyID(),eBook.getCopyID(0,1));

			results = Copy.findLanvalixEBookCopiesByBibID(0L, eBook.getBibID());
			
			assertNotNull("district results",results);
			assertEquals("number of district copies",2,results.size());
			
			resultsIterator = results.iterator();
			
			assertEquals("copy #1",resultsIterator.next().getCopyID(),eBook.getCopyID(0,0));
			assertEquals("copy #2",resultsIterator.next().getCopyID(),eBook.getCopyID(0,1));
		}
		
		finally
		{
			setup.removeAdds();
		}
	}

//	------------------------------------------------------------------------------------------------------

	/**
	 * Tests findFirstAvailable(siteID, bibID)
	 */
	public void testFindFirstAvailableWithBarcode() throws Exception {

		Long siteID = setup.getSiteID();

		try {
			setup.trackAdds();
	
			// add 2 copies, one with a null barcode
			
			TestTextbookBibAndCopies bibs = TestTextbookBibAndCopies.create(2);
			// A copy with a null barcode must never be chosen, so the second copy is expected even
			// though both are available.
			bibs.copies[0].setBarcode(null);
			setup.add(bibs);
	
			Copy copy = Copy.findFirstAvailable(siteID, bibs.getBibID());
	
			assertNotNull(copy);
			assertEquals("wrong  copy returned",bibs.copies[1].getCopyID(),copy.getCopyID());
		} finally {
			setup.removeAdds();
		}
	}

	//------------------------------------------------------------------------------------------------------

	public void testCascadeDeleteFromBibmaster() throws Exception {

		Long siteID = setup.getSiteID();

		TestBibAndCopy bibCopy = new TestBibAndCopy();

		try {
			TestBibAndCopyHelper.addBibAndCopy(siteID,bibCopy);
	
			String sql = "SELECT COUNT(*) FROM Copy WHERE CopyID = " + bibCopy.getCopyID();
			Copy bean = Copy.findByPrimaryKey(bibCopy.getCopyID());
			bean.getCopyID();
			assertEquals(1,DbUtilCommon.getQueryCount(setup.getConnection(),sql));
			// Removing the BibMaster must cascade to its Copy rows. The count drops from 1 to 0
			// without deleting the copy directly.
			BibMaster.findByPrimaryKey(bibCopy.getBibID()).remove();
			assertEquals(0,DbUtilCommon.getQueryCount(setup.getConnection(),sql));
			
			// Any exception passes only when ConcurrencyException reports it as caused by the
			// missing row. Any other failure fails the test.
			try {
				bean = Copy.findByPrimaryKey(bibCopy.getCopyID());
				fail("Should not have found bean");
			} catch (Exception fex) {
				if(!ConcurrencyException.isFromMissingDatabaseRow(fex)) {
					fex.printStackTrace();
					fail("Row should not be found");
				}
			}
		} finally {
			// This runs even after the cascade, so cleanup must cope with a copy that is already
			// gone.
			TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
		}
	}

	//------------------------------------------------------------------------------------------------------

	public void testDeweyNumberSavesDownCorrectly() throws Exception {
		Long siteID = setup.getSiteID();
		TestBib bib = new TestBib();
		TestCopy copy = new TestCopy();
		Connection conn = setup.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			setup.addBib(siteID, bib);
			copy.callNumber = "300.1";
			TestCopyHelper.addCopy(siteID, bib, copy);

			stmt = conn.prepareStatement("SELECT DeweyNumber from Copy where bibID = ?");
			stmt.setLong(1, bib.ID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// DeweyNumber is read back with 17 decimal places, so "300.1" comes back as
				// 300.10000000000000000. BigDecimal.equals compares scale as well as value, so the
				// expected value must carry the same scale.
				BigDecimal expected = new BigDecimal("300.10000000000000000");
				assertEquals("", expected, rs.getBigDecimal(1));
			} else
				fail("Unable to retrieve line from database.");

			// Matching with both >= and <= 300.1 checks that the stored value compares equal to
			// 300.1, with nothing added by rounding.
			assertEquals("Found incorrect number of copies with this dewey number", 1,
					DbUtilCommon.getQueryCount(conn,
							"select count(*) from Copy where " + "bibID = " + bib.ID + " and deweynumber >= 300.1 "
									+ "and deweynumber <= 300.1"));
		} finally {
			DbUtilCommon.closeNoThrow(rs);
			DbUtilCommon.closeNoThrow(stmt);
			// The copy is removed before its bib.
			TestCopyHelper.removeCopy(copy);
			TestBibHelper.removeBib(bib);
		}
	}

	//------------------------------------------------------------------------------------------------------
	
	public void testDataCommitADataOverwriteDoesntHappen() throws Exception {

		UserTransaction tx = null;
		
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		Long siteID = setup.getSiteID();

		Connection conn = setup.getConnection();

		try {
			TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
			// The Copy change goes through the entity inside a user transaction. The BibLibrary
			// change goes through plain SQL on the setup connection. The test checks that
			// committing the entity does not write back a stale temporary flag over the SQL
			// change.
			tx = EntityTestSetup.beginUserTransaction();			
			Copy copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
			copy.setStatus(200L);
			copy = (Copy)EJBHelper.update(copy);
			
			DbUtilCommon.executeUpdate(conn, "UPDATE BibLibrary SET temporary = 1 WHERE bibID = " + bibCopy.getBibID());
			
			// Dropping the cached Copy makes the later lookup read current database state, not the
			// bean held in this transaction.
			EJBHelper.invalidateEntityCache(Copy.class, bibCopy.getCopyID());
			
			EntityTestSetup.commitUserTransaction(tx);
			// Cleared so the commit in the finally block only acts on a transaction left open when
			// something above throws.
			tx = null;
			
			copy = (Copy)EJBHelper.findByPK(copy);

			// Status 200 must reach the database, and the temporary flag set by SQL must survive
			// the commit.
			assertEquals("Status should be lost in database", 1,
					DbUtilCommon.getQueryCount(conn,
							"SELECT COUNT(*) FROM Copy WHERE copyID = " + bibCopy.getCopyID() + " AND status=" + 200L));
			assertTrue("Temporary should be true", copy.isTemporary());

		} finally {
			EntityTestSetup.commitUserTransaction(tx);
			TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
		}		
	}
	
	//------------------------------------------------------------------------------------------------------

	public void testTextConditionIsSaved() throws Exception 	{

	
		Long siteID = setup.getSiteID();
		TestTextbook bib = new TestTextbook();
		String barcode = RandomHelper.getBarcodeCopy();
		Long copyID = null;
		try {
			setup.addBib (siteID ,bib ); 
			Copy copy = Copy.create(
				siteID ,
				bib.ID ,
				barcode,
				TestSiteHelper.getDefaultCircTypeID(siteID)
				);
			copyID = copy.getCopyID();
			
			// A newly created textbook copy starts with condition 0.
			assertEquals (0, copy.getCopyTextbook().getCondition());
			
			CopyTextbook ct = copy.getCopyTextbook();
			ct.setCondition(1);
			
			ct = (CopyTextbook) EJBHelper.update(ct);
			
			Copy copy2 = Copy.findByPrimaryKey(copyID);
			assertEquals (1, copy2.getCopyTextbook().getCondition());
		} finally {
			TestCopyHelper.removeCopy(copyID);
			TestBibHelper.removeBib(bib );
		}
	}

	//------------------------------------------------------------------------------------------------------

	public void testTextbookCircSinceConditionChanged() throws Exception 	{

		Long siteID = setup.getSiteID();
		TestTextbook bib = new TestTextbook();
		String barcode = RandomHelper.getBarcodeCopy();
		Long copyID = null;
		try {
			setup.addBib (siteID ,bib ); 
			Copy copy = Copy.create(
				siteID ,
				bib.ID ,
				barcode,
				TestSiteHelper.getDefaultCircTypeID(siteID)
				);
			copyID = copy.getCopyID();
			
			// A newly created textbook copy starts with a circulation count of 0 since the last
			// condition change.
			assertEquals (0, copy.getCopyTextbook().getCircSinceLastConditionChange());
			
			CopyTextbook ct = copy.getCopyTextbook();
			ct.setCircSinceLastConditionChange(100);
			
			ct = (CopyTextbook) EJBHelper.update(ct);
			
			// The cache is dropped so the reread comes from the database, not from the bean just
			// updated.
			EJBHelper.invalidateEntityCache(CopyTextbook.class);
			Copy copy2 = Copy.findByPrimaryKey(copyID);
			assertEquals (100, copy2.getCopyTextbook().getCircSinceLastConditionChange());

		} finally {
			TestCopyHelper.removeCopy(copyID);
			TestBibHelper.removeBib(bib );
		}
	}
    //------------------------------------------------------------------------------------------------------

	public void testFindByCopyBarcodeWithTextbookMode() throws Exception 	{

		Long siteID = setup.getSiteID();
		TestTextbook textbook = new TestTextbook();
		TestBib bib = new TestBib();
		String TB_BARCODE = RandomHelper.getBarcodeCopy();
		String BIB_BARCODE = RandomHelper.getBarcodeCopy();
		// This barcode has a fixed format, unlike the random ones, and is attached to the textbook
		// bib.
		String CLASSIC_BARCODE = "X 1234";
		Long classicCopyID = null;
		Long tbCopyID = null;
		Long bibCopyID = null;
		try {
			setup.addBib (siteID ,bib ); 
			setup.addBib (siteID ,textbook ); 
			Copy copy = Copy.create(
				siteID ,
				bib.ID ,
				BIB_BARCODE,
				TestSiteHelper.getDefaultCircTypeID(siteID)
				);
			bibCopyID = copy.getCopyID();
			
			copy = Copy.create(
				siteID ,
				textbook.ID ,
				TB_BARCODE,
				TestSiteHelper.getDefaultCircTypeID(siteID)
				);
			tbCopyID = copy.getCopyID();

			copy = Copy.create(
				siteID ,
				textbook.ID ,
				CLASSIC_BARCODE,
				TestSiteHelper.getDefaultCircTypeID(siteID)
				);
			classicCopyID = copy.getCopyID();
			
			// check that we can find barcodes properly.  the copy barcode/
			// textbook mode combos are:
			// 1. a textbook copy - textbook mode
			// 2. a library copy - classic mode
			// 3. a textbook copy with a classic style barcode - textbook mode

			try {
				// The third argument selects textbook mode. With 0, textbook copies are invisible
				// and the finder throws.
				copy = Copy.findByCopyBarcode (siteID, TB_BARCODE, 0);
				fail ("findByCopyBarcode should not find textbook copy!");
			} catch (FinderException fe) {
				// this is expected.
			}

			// No assert is needed: the finder throws if the copy is absent, so returning at all is
			// the check.
			copy = Copy.findByCopyBarcode (siteID, BIB_BARCODE, 0);

			try {
				copy = Copy.findByCopyBarcode (siteID, BIB_BARCODE, 1);
				fail ("findByCopyBarcodeTextbook should not find bib copy!");
			} catch (FinderException fe) {
				// this is expected.
			}

			copy = Copy.findByCopyBarcode (siteID, TB_BARCODE, 1);

			// In textbook mode a textbook copy is found even when its barcode has the classic
			// format.
			copy = Copy.findByCopyBarcode (siteID, CLASSIC_BARCODE, 1);
			
		} finally {
			TestCopyHelper.removeCopy(tbCopyID);
			TestCopyHelper.removeCopy(bibCopyID);
			TestCopyHelper.removeCopy(classicCopyID);
			TestBibHelper.removeBib(bib );
			TestBibHelper.removeBib(textbook );
		}
	}

	public void testFindCopiesForPatronWithTextbookMode() throws Exception {

		Long siteID = setup.getSiteID();
		TestTextbook textbook = new TestTextbook();
		TestBib bib = new TestBib();
		String tbBarcode = RandomHelper.getBarcodeCopy();
		String bibBarcode = RandomHelper.getBarcodeCopy();
		TestPatron patron = TestPatron.getInstance();
		Long tbCopyID = null;
		Long bibCopyID = null;
		try {
			setup.addBib (siteID ,bib ); 
			setup.addBib (siteID ,textbook ); 
			setup.add (patron);

			Copy copy = Copy.create(
				siteID ,
				bib.ID ,
				bibBarcode,
				TestSiteHelper.getDefaultCircTypeID(siteID)
				);
			bibCopyID = copy.getCopyID();
			
			copy = Copy.create(
				siteID ,
				textbook.ID ,
				tbBarcode,
				TestSiteHelper.getDefaultCircTypeID(siteID)
				);
			tbCopyID = copy.getCopyID();

			TestCircHelper.checkOutCopy(
				bibCopyID,
				patron.getPatronID(),
				TimestampHelper.getTomorrow(true),
				TimestampHelper.getYesterday(true));
			
			TestCircHelper.checkOutCopy(
				tbCopyID,
				patron.getPatronID(),
				TimestampHelper.getTomorrow(true),
				TimestampHelper.getYesterday(true));
			
			// Textbook copies and library copies checked out to the same patron are returned by
			// separate finders. Each list must hold exactly one copy, and neither may contain the
			// other's copy.
			Collection coll =
				Copy.findTextbookCopiesCheckedOutToPatron(patron.getPatronID());
			
			assertEquals(1,coll.size());
			copy = (Copy)coll.iterator().next();
			assertEquals(tbCopyID,copy.getCopyID());

			coll =
				Copy.findCopiesCheckedOutToPatron(patron.getPatronID());

			assertEquals(1,coll.size());
			copy = (Copy)coll.iterator().next();
			assertEquals(bibCopyID,copy.getCopyID());
		} finally {
			// Copies are removed before their bibs, and the patron last. The IDs may still be null
			// if creation failed partway.
			TestCopyHelper.removeCopy(tbCopyID);
			TestCopyHelper.removeCopy(bibCopyID);
			TestBibHelper.removeBib(bib );
			TestBibHelper.removeBib(textbook );
			setup.remove(patron);
 		}
	}
}
