/*
 * JUnit tests for the SitePatronArchive entity, each building patrons, copies, sites and fines
 * through the shared EntityTestSetup and then reading archive rows back through the entity finders
 * or raw SQL. Every test calls trackAdds before adding data and removeAdds in a finally block, so
 * the data it adds is removed even when an assertion fails. Several tests check out a copy first
 * and then expect an archive row for that patron and site. Other tests write to the
 * SitePatronArchive table with SQL to check that the entity picks up database changes rather than
 * stale state.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SitePatronArchiveTest extends DestinyTestCase
{
	public SitePatronArchiveTest(String name)
	{
		super(name);
	}

	/**
	 * Called before each test.
	 */
	@Override
	public void setUp() throws Exception
	{
		super.setUp();
	}

	/**
	 * Called after each test
	 */
	@Override
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * Shared by all tests and assigned only in suite(), so running a test method without going
	 * through suite() leaves it null and the first setup call throws a NullPointerException.
	 */
	private static EntityTestSetup setup = null;

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public void testFindByPrimaryKey() throws Exception
	{
		final TestBibAndCopy bibCopy = new TestBibAndCopy();
		final TestPatron patron = TestPatron.getInstance();

		try
		{
			// Starts recording every later setup.add so that removeAdds in the finally block can
			// delete exactly those rows.
			setup.trackAdds();

			setup.add(patron);
			setup.add(bibCopy);
			// The lookup below expects the checkout to have produced an archive row keyed by this
			// site and patron.
			TestCircHelper.checkOutCopy(bibCopy, patron);

			SitePatronArchive spa = SitePatronArchive.findByPK(setup.getSiteID(), patron.getPatronID());
			assertNotNull("Return from findByPrimaryKey should not be null.", spa);
			assertEquals("PatronID should match.", spa.getPatronID(), patron.getPatronID());
			assertEquals("SiteID should match.", spa.getSiteID(), patron.getSiteID());
			assertEquals("Barcode should match.", spa.getPatronBarcode(), patron.getPatronBarcode());
		}
		finally
		{
			setup.removeAdds();
		}

	}

	public void testUpdateSortableData() throws Exception
	{
		final TestBibAndCopy bibCopy = new TestBibAndCopy();
		final TestPatron[] patron = TestPatron.createArray(2);
		// Both patrons get fixed barcodes so that the expected sortable value can be computed
		// independently through Barcode below.
		final String[] BARCODE = { "P 1", "P 2" };
        // Builds the expected sortable form of each barcode, using the same constructor arguments
        // for both entries.
        final Barcode[] BARCODE_INFO = { new Barcode(BARCODE[0],1,
                Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED),
                new Barcode(BARCODE[1],1,
                Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED) };

		try
		{
			setup.trackAdds();

			patron[0].setPatronBarcode(BARCODE[0]);
			patron[1].setPatronBarcode(BARCODE[1]);
			setup.add(patron);
			setup.add(bibCopy);

			TestCircHelper.checkOutCopy(bibCopy, patron[0]);

			SitePatronArchive spa = SitePatronArchive.findByPK(setup.getSiteID(), patron[0].getPatronID());

			// Overwrites the stored sortable barcode with a wrong value, so the next call has
			// something to repair.
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE SitePatronArchive \n"
					+ "SET PatronBarcodeSortable='Y 8' WHERE PatronID ="
					+ patron[0].getPatronID());
			// Rebuilds the sortable barcode from the stored barcode; EJBHelper.update then writes
			// the change so the raw SQL count below can see it.
			spa.updateSortableData();

			spa = EJBHelper.update(spa);

			// Verify that the sortable barcode matches the one built from the
			// barcode value
			assertEquals("The sortable barcode should have been fixed.", 1,
					DbUtil.getQueryCount(setup.getConnection(),
							"SELECT COUNT(*) FROM SitePatronArchive WHERE PatronBarcodeSortable = '" + BARCODE_INFO[0].getSortable()
									+ "' AND PatronID = " + spa.getPatronID()));
		}
		finally
		{
			setup.removeAdds();
            // Also clears audit and archive rows, which removeAdds alone may not delete.
            UtilTestSetup.removeAllAuditAndArchiveRecords();
		}

	}

	/**
	 * Checks that a changed archive row is seen when the entity is found again.
	 * @throws Exception
	 */
	public void testSitePatronArchiveEntityIsNotCached() throws Exception
	{
		Audit a = null;
		final TestBibAndCopy bibCopy = new TestBibAndCopy();
		final TestPatron patron = TestPatron.getInstance();
		final Timestamp YESTERDAY = TimestampHelper.getYesterday(true);

		try
		{
			setup.trackAdds();

			setup.add(patron);
			setup.add(bibCopy);

			TestCircHelper.checkOutCopy(bibCopy, patron);

			Copy c = Copy.findByPrimaryKey(bibCopy.getCopyID());
			// Records a checkout audit dated yesterday; the reference is kept so the finally block
			// can remove it.
			a = Audit.createAuditCheckOut(c, 0, false, YESTERDAY, null, 0);
	      SitePatronArchive spa = SitePatronArchive.findByPK(setup.getSiteID(), patron.getPatronID());

			// read the barcode before it is changed in the database
			spa.getPatronBarcode();
			String UPDATED_PATRONBARCODE = RandomHelper.getBarcodePatron();
			// Changes the barcode through SQL, bypassing the entity; the N prefix makes it a
			// Unicode string literal.
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE SitePatronArchive SET PatronBarcode = N'" + UPDATED_PATRONBARCODE + "'"
							+ " WHERE PatronID=" + patron.getPatronID());

			// A fresh lookup must return the new barcode; if a cached copy were returned, the
			// assertion would still see the old value.
			spa = SitePatronArchive.findByPK(spa.getSiteID(), spa.getPatronID());
			assertEquals("Patron barcode should have been update", UPDATED_PATRONBARCODE, spa.getPatronBarcode());
		}
		finally
		{
			setup.removeAdds();
         // removeNoThrow is used because a stays null when the test fails before the audit is
         // created.
         EJBHelper.removeNoThrow(a);
		}
	}

	public void testFindByPatronID() throws Exception
	{
		final TestSiteLibrary tsl = new TestSiteLibrary();

		try
		{
            setup.trackAdds();

            try
            {
				// Empties the archive table, writes pending entity changes and drops cached
				// SitePatronArchive entities, so the finder can only see the empty table.
				DbUtil.executeUpdateNoThrow(setup.getConnection(), "delete from sitepatronarchive");
            	EJBHelper.forceWrite();
            	EJBHelper.invalidateEntityCache(com.lanvalix.fsc.destiny.entity.ejb3.SitePatronArchive.class);
               assertEquals("SitePatronArchive should be empty", 0,
                     DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SitePatronArchive"));

               // With the table empty, any patron ID must make this finder throw FinderException;
               // reaching the next line fails the test.
               SitePatronArchive.findByPatronID(new Long(3));
               fail("Should have thrown a finder");
            }
            catch (FinderException ex)
            {
               // should throw exception
            }

            // A second site, used below for a patron who is not at the main site.
            setup.add(tsl);

            TestPatron pat1 = TestPatron.getInstance();
            pat1.setFirstName("Deleted");
            pat1.setLastName("Forever");
            // Three patrons are created, each with an unpaid fine: two at the main site (pat1 and
            // the one added by TestPatronHelper) and pat2 at the second site.
            setup.add(pat1, setup.getSiteID());

            TestFine fine = TestFine.getInstance();
            fine.setPatronID(pat1.getPatronID());
            fine.setAmount(1000);
            fine.setAmountPaid(0);
            fine.setAmountWaived(0);
            fine.setRefundAmount(0);
            setup.add(fine, setup.getSiteID());

            Long id = TestPatronHelper.addPatron(setup.getSiteID());

            TestFine fine2 = TestFine.getInstance();
            fine2.setPatronID(id);
            fine2.setAmount(2000);
            fine2.setAmountPaid(0);
            fine2.setAmountWaived(0);
            fine2.setRefundAmount(0);
            setup.add(fine2, setup.getSiteID());

            TestPatron pat2 = TestPatron.getInstance();
            pat2.setFirstName("DontFindMe");
            setup.add(pat2, tsl);

            TestFine fine3 = TestFine.getInstance();
            fine3.setPatronID(pat2.getPatronID());
            fine3.setAmount(3000);
            fine3.setAmountPaid(0);
            fine3.setAmountWaived(0);
            fine3.setRefundAmount(0);
            setup.add(fine3, tsl);

            // Removing all three patrons must leave exactly three archive rows, which the count
            // below checks.
            TestPatronHelper.removePatron(pat1);
            TestPatronHelper.removePatron(pat2);
            TestPatronHelper.removePatron(id);

            assertEquals("SitePatronArchive should not be empty", 3,
                  DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SitePatronArchive"));

			SitePatronArchive spa = SitePatronArchive.findByPatronID(pat1.getPatronID());

            assertEquals(pat1.getPatronID(), spa.getPatronID());
            assertEquals(pat1.getSiteID(), spa.getSiteID());
            assertEquals(pat1.getPatronBarcode(), spa.getPatronBarcode());
            // Both the stored barcode and the displayable barcode of pat1 must equal the archived
            // barcode.
            assertEquals(pat1.getPatronBarcodeDisplayable(), spa.getPatronBarcode());
		}
		finally
		{
            setup.removeAdds();
		}
	}

	public void testPreferredSite_PreferredSiteNess() throws Exception
	{
		final TestBibAndCopy bibCopy = new TestBibAndCopy();
		final TestPatron patron = TestPatron.getInstance();

		try
		{
			setup.trackAdds();
			TestSiteLibrary tsl = new TestSiteLibrary();
			setup.add(tsl);

			// The patron's home record is at the main site; the TestSitePatron below adds a second
			// SitePatron row for the same patron at the other site.
			setup.add(patron);

			setup.add(bibCopy, tsl);

			TestSitePatron tsp = TestSitePatron.getInstance(patron);
			setup.add(tsp, tsl);

			TestCircHelper.checkOutCopy(bibCopy, patron);

			SitePatronArchive spa = SitePatronArchive.findByPK(tsl.getSiteID(), patron.getPatronID());
			// The archive row for the other site reports not preferred, while the main-site row
			// reports preferred.
			assertFalse("Should not be preferred", spa.isPreferredSite());

			spa = SitePatronArchive.findByPK(setup.getSiteID(), patron.getPatronID());
			assertTrue("Should be preferred", spa.isPreferredSite());

			SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());
			// Swaps the preferred flag between the two SitePatron rows; the archive lookups that
			// follow must show the swap.
			sp.setPreferredSite(false);
			EJBHelper.update(sp);

			sp = SitePatron.findByPrimaryKey(tsl.getSiteID(), patron.getPatronID());
			sp.setPreferredSite(true);
			EJBHelper.update(sp);

			spa = SitePatronArchive.findByPK(tsl.getSiteID(), patron.getPatronID());
			assertTrue("Should be preferred", spa.isPreferredSite());

			spa = SitePatronArchive.findByPK(setup.getSiteID(), patron.getPatronID());
			assertFalse("Should not be preferred", spa.isPreferredSite());

		}
		finally
		{
			setup.removeAdds();
		}

	}

	/**
	 * 	This runs the suite.
	 *
	 * 	@param	args	not used
	 */
	public static void main(String[] args) throws Exception
	{
		String[] testCaseName = { SitePatronArchiveTest.class.getName() };
		// The property is set before the runner starts, so it is already in place while the tests
		// run.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * 	Return a Test object describing a suite of tests.
	 *
	 * 	@return	the test object which manages the setup and teardown of
	 * 			this suite.
	 */
	public static Test suite()
	{
		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A new TestSuite holds zero test cases, so this condition is true and the suite always
		// comes from getSpecificTestMethods.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
			newSuite = getSpecificTestMethods(SitePatronArchiveTest.class);

		// Wraps the suite in EntityTestSetup and stores it in the static field that every test
		// method uses.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
