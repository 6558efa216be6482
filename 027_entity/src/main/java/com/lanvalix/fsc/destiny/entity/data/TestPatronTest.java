/*
 * JUnit 3 tests checking that patrons added through the shared EntityTestSetup get the right
 * patron and sitepatron rows. They cover preferred-site choice, the patron type at each site,
 * barcodes, user fields, and adding or removing site associations. The static setup is built in
 * suite() and wraps the whole suite; it supplies the default site, the database connection and add
 * tracking. Each test calls trackAdds first and removeAdds in a finally block. Results are checked
 * two ways: through the Patron and SitePatron finders, and through raw SQL in the assert helpers
 * below, which compare database rows with the patron's values.
 */
package com.lanvalix.fsc.destiny.entity.data;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatronVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestPatron;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.commons.database.QueryBuilder;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.vo.MagicVOBuilder;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestSuite;

public final class TestPatronTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	/**
	 * Shared by every test and by the SQL helpers; it stays null until suite() assigns it, so
	 * tests only work when run through suite() or main.
	 */
	private static EntityTestSetup setup = null;
	/**
	 * Column names spliced into the helper queries' SQL text, so they must match the patron and
	 * sitepatron tables.
	 */
	static final String COL_LASTNAME = "lastname";
	static final String COL_FIRSTNAME = "firstname";
	static final String COL_BARCODE = "barcode";
	static final String COL_PREFERRED = "PREFERREDsite";

	/**
	 * Create the test case
	 * 
	 * @param testName
	 *            name of the test case
	 */
	public TestPatronTest(String testName) {
		super(testName);
	}

	/**
	 * Before each test, the default site's ConfigSite is loaded, its asset-site flag is set, and
	 * the change is saved with EJBHelper.update, so every test starts with that flag on.
	 */
	public void setUp() throws Exception {
		super.setUp();
		ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
		cs.setAssetSite(true);
		EJBHelper.update(cs);
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Adding a patron with no site named puts it at the setup's default site, where its one
	 * sitepatron row must carry its barcode and be the preferred site.
	 */
	public void testSetupAdd_PatronAddsSitePatronRecord() throws Exception {
		try {
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			patron.resetDirtyFlags(false);
			assertPatron(patron);
			assertSitePatron(setup.getSite(), patron, patron.getBarcode(), true);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * With no patron type given, the sitepatron row at the default site must hold the setup's
	 * student patron type ID.
	 */
	public void testSetupAdd_PatronGetDefaultPatronType() throws Exception {
		try {
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			patron.resetDirtyFlags(false);
			assertPatron(patron);
			assertSitePatron(setup.getSite(), patron, patron.getBarcode(), true);

			Long studentPatronTypeID = setup.getPatronTypeIDStudent();

			SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());
			assertEquals("bad patrontype ID", studentPatronTypeID, sp.getPatronTypeID());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Checks the flag both in the patron's local VO list and in the entity reloaded from the
	 * database.
	 */
	public void testSetupAdd_FirstAssociationIsPreferredSite() throws Exception {
		try {
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			patron.resetDirtyFlags(false);

			// first association is the preferred site
			assertTrue("bad preferred", patron.getSitePatronVOs().get(0).isPreferredSite());

			SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());
			assertTrue("bad preferred entity", sp.isPreferredSite());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * The patron is added at the library site and then associated with the default site; each
	 * association must take the student patron type of its own site, not of the first site.
	 */
	public void testSetupAdd_TwoSites_PatronsGetDefaultPatronTypeForEach() throws Exception {
		try {
			setup.trackAdds();

			TestSiteLibrary librarySite = new TestSiteLibrary();
			setup.add(librarySite);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, librarySite);
			patron.associateWithSite(setup.getSite());
			patron.resetDirtyFlags(false);
			assertPatron(patron);

			Long studentPatronTypeID = setup.getPatronTypeStudent();
			Long studentPatronTypeID2 = setup.getPatronTypeStudent(librarySite);

			Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());

			// The false argument is passed the same way in every lookup in this class; the VO must
			// exist for each site before its type is compared.
			SitePatronVO vo2 = patron.getSitePatronBySiteIDVO(librarySite.getSiteID(), false);
			assertNotNull(vo2);
			assertEquals("bad patrontype ID 2", studentPatronTypeID2, vo2.getPatronTypeID());

			SitePatronVO vo = patron.getSitePatronBySiteIDVO(setup.getSiteID(), false);
			assertNotNull(vo);
			assertEquals("bad patrontype ID", studentPatronTypeID, vo.getPatronTypeID());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Patron type pt2 belongs to site2 and is given at creation, while the later association with
	 * site1 names no type. So site2 must hold pt2 and site1 must fall back to site1's student
	 * type.
	 */
	public void testSetupAdd_TwoSites_PatronType_2NonDefault_1Default() throws Exception {
		try {
			setup.trackAdds();
			ITestSite site1 = setup.getSite();

			TestSiteLibrary site2 = new TestSiteLibrary();
			setup.add(site2);

			TestPatronType pt1 = TestPatronType.getInstance("zpt1");
			setup.add(pt1, site1);
			TestPatronType pt2 = TestPatronType.getInstance("apt2");
			setup.add(pt2, site2);

			TestPatron patron = TestPatron.getInstance(pt2);
			setup.add(patron, site2);

			patron.associateWithSite(site1);

			patron.resetDirtyFlags(false);
			assertPatron(patron);

			Long studentPatronTypeID1 = setup.getPatronTypeStudent(site1);
			Long studentPatronTypeID2 = setup.getPatronTypeStudent(site2);

			Patron p = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());

			SitePatron p2 = p.getSitePatronBySiteID(site2.getSiteID(), false);
			assertNotNull(p2);
			assertEquals("bad patrontype ID 2", pt2.getPatronTypeID(), p2.getPatronTypeID());

			SitePatron p1 = p.getSitePatronBySiteID(site1.getSiteID(), false);
			assertNotNull(p1);
			assertEquals("bad patrontype ID", studentPatronTypeID1, p1.getPatronTypeID());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * The mirror case: creation names no type, so site2 gets its student type, while the
	 * association with site1 names pt1, which must be stored.
	 */
	public void testSetupAdd_TwoSites_PatronType_2Default_1NonDefault() throws Exception {
		try {
			setup.trackAdds();
			ITestSite site1 = setup.getSite();

			TestSiteLibrary site2 = new TestSiteLibrary();
			setup.add(site2);

			TestPatronType pt1 = TestPatronType.getInstance("zpt1");
			setup.add(pt1, site1);
			TestPatronType pt2 = TestPatronType.getInstance("apt2");
			setup.add(pt2, site2);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, site2);

			patron.associateWithSite(site1, pt1);

			patron.resetDirtyFlags(false);
			assertPatron(patron);

			Long studentPatronTypeID1 = setup.getPatronTypeStudent(site1);
			Long studentPatronTypeID2 = setup.getPatronTypeStudent(site2);

			Patron p = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());

			SitePatron p2 = p.getSitePatronBySiteID(site2.getSiteID(), false);
			assertNotNull(p2);
			assertEquals("bad patrontype ID 2", studentPatronTypeID2, p2.getPatronTypeID());

			SitePatron p1 = p.getSitePatronBySiteID(site1.getSiteID(), false);
			assertNotNull(p1);
			assertEquals("bad patrontype ID", pt1.getPatronTypeID(), p1.getPatronTypeID());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Both sites get an explicit type, pt2 at creation on site2 and pt1 on association with site1,
	 * and both must be kept.
	 */
	public void testSetupAdd_TwoSites_1stAnd2ndNonDefaultPatronType() throws Exception {
		try {
			setup.trackAdds();
			ITestSite site1 = setup.getSite();

			TestSiteLibrary site2 = new TestSiteLibrary();
			setup.add(site2);

			TestPatronType pt1 = TestPatronType.getInstance("zpt1");
			setup.add(pt1, site1);
			TestPatronType pt2 = TestPatronType.getInstance("apt2");
			setup.add(pt2, site2);

			TestPatron patron = TestPatron.getInstance(pt2); // set patron type
			// TO ensure its
			// used
			setup.add(patron, site2);

			patron.associateWithSite(site1, pt1);

			patron.resetDirtyFlags(false);
			assertPatron(patron);

			Patron p = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());

			SitePatron p2 = p.getSitePatronBySiteID(site2.getSiteID(), false);
			assertNotNull(p2);
			assertEquals("bad patrontype ID 2", pt2.getPatronTypeID(), p2.getPatronTypeID());

			SitePatron p1 = p.getSitePatronBySiteID(site1.getSiteID(), false);
			assertNotNull(p1);
			assertEquals("bad patrontype ID", pt1.getPatronTypeID(), p1.getPatronTypeID());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Same as the previous test but started from site1 with pt1, then associated with site2 using
	 * pt2, to show that order does not change the stored types.
	 */
	public void testSetupAdd_TwoSites_1stAnd2ndNonDefaultPatronTypeInReverseOrder() throws Exception {
		try {
			setup.trackAdds();

			ITestSite site1 = setup.getSite();
			TestSiteLibrary site2 = new TestSiteLibrary();
			setup.add(site2);

			TestPatronType pt1 = TestPatronType.getInstance("zpt1");
			setup.add(pt1, site1);
			TestPatronType pt2 = TestPatronType.getInstance("apt2");
			setup.add(pt2, site2);

			TestPatron patron = TestPatron.getInstance(pt1);
			setup.add(patron, site1);

			patron.associateWithSite(site2, pt2);
			patron.resetDirtyFlags(false);
			assertPatron(patron);

			Patron p = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());

			SitePatron p2 = p.getSitePatronBySiteID(site2.getSiteID(), false);
			assertNotNull(p2);
			assertEquals("bad patrontype ID 2", pt2.getPatronTypeID(), p2.getPatronTypeID());

			SitePatron p1 = p.getSitePatronBySiteID(site1.getSiteID(), false);
			assertNotNull(p1);
			assertEquals("bad patrontype ID", pt1.getPatronTypeID(), p1.getPatronTypeID());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * The patron type is added only to site2, yet the patron is added to site1, so setup.add is
	 * expected to raise an AssertionFailedError.
	 */
	public void testSetupAdd_AddingPatronWithOtherSitePatronTypeCausesFail() throws Exception {
		try {
			setup.trackAdds();

			TestSiteLibrary site1 = new TestSiteLibrary("Site1");
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary("Site2");
			setup.add(site2);

			TestPatronType patronType2 = TestPatronType.getInstance("10 day ready hold exp");
			setup.add(patronType2, site2);

			TestPatron patron1 = TestPatron.getInstance(patronType2);
			// If add does not throw, fail() raises its own message; the catch rethrows only that
			// message, so a missing failure fails the test and any other assertion failure from
			// add counts as the expected outcome.
			try {
				setup.add(patron1, site1);
				fail("should have thrown assertion failure");
			} catch (AssertionFailedError er) {
				if (er.getMessage().equals("should have thrown assertion failure"))
					throw er;
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSetupAdd_PatronAddsSitePatronSetterItemsToSitePatron0() throws Exception {
		try {
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();

			// Field 1 gets an empty string, field 4 an explicit null, and field 3 is left alone;
			// the checks below expect field 1 to read back as null, field 4 as null, and field 3
			// to match whatever the TestPatron already held.
			patron.setUserField1("");
			patron.setUserField2("der");
			patron.setUserField4(null);
			patron.setUserField5("eat");

			setup.add(patron);
			patron.resetDirtyFlags(false);
			assertPatron(patron);
			assertSitePatron(setup.getSite(), patron, patron.getBarcode(), true);
			// find the current version in the db and look at its state
			PatronVO p = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID()).getVO();
			SitePatronVO sp0 = p.getPreferredSitePatronVO();
			assertEquals("bad uf2", "der", sp0.getUserField2());
			assertEquals("bad uf5", "eat", sp0.getUserField5());
			assertEquals("bad uf1", null, sp0.getUserField1());
			assertEquals("bad uf3", patron.getUserField3(), sp0.getUserField3());
			assertEquals("bad uf4", null, sp0.getUserField4());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Adding to a second site must create a row only there: preferred at site2 and none at the
	 * default site.
	 */
	public void testSetupAdd_PatronToOtherSiteAddsSitePatronRecord() throws Exception {
		try {
			setup.trackAdds();
			TestSite site2 = new TestSite();
			setup.add(site2);
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, site2);
			patron.resetDirtyFlags(false);
			assertPatron(patron);
			assertSitePatron(site2, patron, patron.getBarcode(), true);
			assertNoSitePatron(setup.getSite(), patron);
		} finally {
			setup.removeAdds();
		}
	}

	public void testSetupAdd_AddingSitePatronToTestPatronBeforeAdd_CreatesAssociations() throws Exception {
		try {
			setup.trackAdds();

			TestSite site2 = new TestSite();
			setup.add(site2);

			TestSite site3 = new TestSite();
			setup.add(site3);

			// A sitepatron VO for site3 with barcode "P 131" is attached before the patron is
			// added, so one add to site2 must create both rows. site2, the target of the add, is
			// preferred and site3 is not.
			SitePatronVO vo = (SitePatronVO) MagicVOBuilder.buildVO(SitePatronVO.class);
			vo.setSiteID(site3.getSiteID());
			vo.setPatronBarcode("P 131");

			TestPatron patron = TestPatron.getInstance();
			patron.addSitePatron(vo);

			setup.add(patron, site2);

			patron.resetDirtyFlags(false);

			assertPatron(patron);
			assertSitePatron(site2, patron, patron.getBarcode(), true);
			assertSitePatron(site3, patron, "P 131", false);
			assertNoSitePatron(setup.getSite(), patron);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Associating after the add must be visible by plain SQL: site2 keeps the original barcode and
	 * stays preferred, site3 gets the barcode of the returned sitepatron and is not preferred.
	 */
	public void testAttachToSite_CanReadViaSQLAfterAttaching() throws Exception {
		try {
			setup.trackAdds();
			TestSite site2 = new TestSite();
			setup.add(site2);

			TestSite site3 = new TestSite();
			setup.add(site3);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, site2);

			TestSitePatron sp3 = patron.associateWithSite(site3);

			assertPatron(patron);
			assertSitePatron(site2, patron, patron.getBarcode(), true);
			assertSitePatron(site3, patron, sp3.getBarcode(), false);
			assertNoSitePatron(setup.getSite(), patron);
		} finally {
			setup.removeAdds();
			// After cleanup there must be no sitepatron rows outside the default site and no
			// patron rows except those with last name "Administrator". Failures are only printed
			// to standard error, so a leftover row does not change the test's own result.
			try {
				assertQueryCount("sitepatrons left over", 0, new QueryBuilder().select("COUNT (*) FROM sitepatron ").andWhereNotEqual("siteid",
						setup.getSiteID()));
				assertQueryCount("patrons left over", 0, new QueryBuilder().select("COUNT (*) FROM patron ").andWhereNotEqual("lastname",
						"Administrator"));
			} catch (AssertionFailedError er) {
				System.err.println("testAttachToSite_CanReadViaSQLAfterAttaching cleanup failed");
				er.printStackTrace(System.err);
			}
		}
	}

	/**
	 * The association call must also update the in-memory patron VO reached through the returned
	 * sitepatron, giving two entries: the site2 one and the default-site one.
	 */
	public void testAssociateWithSite_PatronVosAreLoadedAfterAssociation() throws Exception {
		try {
			setup.trackAdds();
			TestSite site2 = new TestSite();
			setup.add(site2);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, site2);

			TestSitePatron sp1 = patron.associateWithSite(setup.getSite());

			// make sure the added value into the local vo list
			List<SitePatronVO> vos = sp1.getPatronVO().getSitePatronVOs();
			assertEquals("should have added to local vo list", 2, vos.size());

			SitePatronVO vo1 = vos.get(0);
			assertNotNull("invalid sp1", vo1);

			SitePatronVO vo2 = vos.get(1);
			assertNotNull("invalid sp2", vo2);
		} finally {
			setup.removeAdds();
			try {
				assertQueryCount("sitepatrons left over", 0, new QueryBuilder().select("COUNT (*) FROM sitepatron ").andWhereNotEqual("siteid",
						setup.getSiteID()));
				assertQueryCount("patrons left over", 0, new QueryBuilder().select("COUNT (*) FROM patron ").andWhereNotEqual("lastname",
						"Administrator"));
			} catch (AssertionFailedError er) {
				System.err.println("testAttachToSite_CanReadViaSQLAfterAttaching cleanup failed");
				er.printStackTrace(System.err);
			}
		}
	}

	public void testAssociateWithSiteTeachers_PatronVosAreLoadedAfterAssociation() throws Exception {
		try {
			setup.trackAdds();
			TestSite site2 = new TestSite();
			setup.add(site2);

			// The patron made with getInstance(true) is expected to have the teacher flag on both
			// sitepatrons, checked first in the database and then in the local VO list.
			TestPatron patron = TestPatron.getInstance(true);				
			
			setup.add(patron, site2);

			TestSitePatron sp1 = patron.associateWithSite(setup.getSite());
		
			Collection<SitePatron> coll = SitePatron.findAllByPatronID(patron.getPatronID());
			assertEquals("SitePatron", 2, coll.size());
			for (SitePatron sitePatron : coll) {
			assertTrue("Teacher", sitePatron.isTeacher());
			}
			
			// make sure the added value into the local vo list
			List<SitePatronVO> vos = sp1.getPatronVO().getSitePatronVOs();
			assertEquals("should have added to local vo list", 2, vos.size());

			SitePatronVO vo1 = vos.get(0);
			assertNotNull("invalid sp1", vo1);
			assertTrue("Teacher", vo1.isTeacher());	
			
			SitePatronVO vo2 = vos.get(1);
			assertNotNull("invalid sp2", vo2);
			assertTrue("Teacher", vo2.isTeacher());	
		
		
		} finally {
			setup.removeAdds();
			
		}
	}
	
	/**
	 * The barcode set on the patron, "P 2", goes to its first site, primarySite2, and the barcode
	 * passed to associateWithSite, "P 1", goes to the second. The setup object itself serves as
	 * the second site.
	 */
	public void testSetupAdd_BarcodeIsUsedIn2ndAssociation() throws Exception {

		try {
			setup.trackAdds();
			TestSiteLibrary primarySite2 = new TestSiteLibrary();
			setup.add(primarySite2);

			TestPatron patron = TestPatron.getInstance();
			patron.setBarcode("P 2");
			setup.add(patron, primarySite2);
			patron.resetDirtyFlags(false);
			ITestSite nonPrimarySite1 = setup;
			TestSitePatron sp1 = patron.associateWithSite(nonPrimarySite1, "P 1");

			// make sure all barcode and preferredsite fields were used
			Collection<SitePatron> coll = SitePatron.findAllByPatronID(patron.getPatronID());
			assertEquals("SitePatron", 2, coll.size());
			Iterator<SitePatron> it = coll.iterator();
			SitePatron sp = it.next();
			assertNotNull("invalid sp1", sp);
			assertEquals("bad barcode sp 1", "P 2", sp.getPatronBarcode());
			assertTrue("bad assn sp 1", (sp.isPreferredSite()));
			sp = it.next();
			assertNotNull("invalid sp2", sp);
			assertEquals("bad barcode sp 2", "P 1", sp.getPatronBarcode());
			assertFalse("bad assn sp 2", (sp.isPreferredSite()));

			// make sure the added value into the local vo list
			List<SitePatronVO> vos = sp1.getPatronVO().getSitePatronVOs();
			assertEquals("should have added to local vo list", 2, vos.size());

			SitePatronVO vo1 = vos.get(0);
			assertNotNull("invalid sp1", vo1);
			assertEquals("bad barcode 1", "P 1", vo1.getPatronBarcode());
			assertFalse("bad assn 1", vo1.isPreferredSite());

			SitePatronVO vo2 = vos.get(1);
			assertNotNull("invalid sp2", vo2);
			assertEquals("bad barcode 2", "P 2", vo2.getPatronBarcode());
			assertTrue("bad assn 2", vo2.isPreferredSite());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Runs a COUNT query built with QueryBuilder and compares the count with expected; the SQL
	 * text is added to the message. An SQLException is turned into an AssertionFailedError that
	 * carries the SQL, so callers that catch assertion failures also catch database errors.
	 */
	void assertQueryCount(String message, long expected, QueryBuilder query) throws Exception, AssertionFailedError {
		String QUERY = query.asQuery();
		try {
			assertEquals(message + " sql=" + QUERY, expected, DbUtilCommon.getQueryCount(setup.getConnection(), QUERY));
		} catch (SQLException ex) {
			throw new AssertionFailedError("SQL = " + QUERY);
		}
	}

	/**
	 * Reads last and first name for the patron's ID from the patron table and requires exactly one
	 * row of two columns matching the VO. For patron ID 42 the query is "SELECT lastname,
	 * firstname FROM patron WHERE patronID = 42".
	 */
	void assertPatron(PatronVO patron) throws Exception {

		List<String[]> cols = DbUtil.getQueryRowsAsList(setup.getConnection(), "SELECT " + COL_LASTNAME + ", " + COL_FIRSTNAME + " FROM patron"
				+ " WHERE patronID = " + patron.getPatronID());
		assertEquals("assertPatronExists: cols size", 1, cols.size());
		String[] arr = cols.get(0);
		assertEquals("assertPatronExists: arr size", 2, arr.length);
		assertEquals("assertPatronExists: " + COL_LASTNAME, patron.getLastName(), arr[0]);
		assertEquals("assertPatronExists: " + COL_FIRSTNAME, patron.getFirstName(), arr[1]);
	}

	/**
	 * Requires exactly one sitepatron row for the site and patron pair. A null barcode skips the
	 * barcode check, which lets assertNoSitePatron reuse this method.
	 */
	void assertSitePatron(ITestSite site, PatronVO patron, String barcode, boolean isPreferredSite) throws Exception {
		List<String[]> rows = DbUtil.getQueryRowsAsList(setup.getConnection(), "SELECT patronbarcode, preferredSite FROM sitepatron"
				+ " WHERE siteid = " + site.getSiteID() + " AND patronID = " + patron.getPatronID());
		assertEquals("assertSitePatron: bad row count", 1, rows.size());
		String[] row = rows.get(0);
		assertEquals("assertSitePatron: bad col count", 2, row.length);
		if (barcode != null) {
			assertEquals("assertSitePatron: patronbarcode", barcode, row[0]);
		}

		// The preferredSite column is read back as text, so true must read "1" and false "0"; any
		// other stored form fails here.
		assertEquals("assertSitePatron: preferredSite", isPreferredSite ? "1" : "0", row[1]);
	}

	/**
	 * Calls assertSitePatron with a null barcode and catches only the row count failure it raises.
	 */
	void assertNoSitePatron(ITestSite site, PatronVO patron) throws Exception {
		try {
			assertSitePatron(site, patron, null, false);
			fail("sb none");
		} catch (AssertionFailedError ex) {
			// A missing row fails with the bad row count message and is swallowed. If a row
			// exists, it fails either the preferredSite check (stored "1") or the "sb none" fail
			// (stored "0"), and both messages are rethrown.
			if (ex.getMessage() == null || !ex.getMessage().startsWith("assertSitePatron: bad row count"))
				throw ex;
		}
	}

	/**
	 * Reads one named column of the patron row and compares it as a string; the column name goes
	 * straight into the SQL, so it must be a real column.
	 */
	void assertPatronColumnIs(ITestPatron patron, String colName, String expected) throws SQLException {
		List<String[]> rows = DbUtil.getQueryRowsAsList(setup.getConnection(), "SELECT " + colName + " FROM patron WHERE patronID = "
				+ patron.getPatronID());
		assertEquals("assertPatronColumnIs: rows size", 1, rows.size());
		String[] row0 = rows.get(0);
		assertEquals("assertPatronColumnIs: row0 size", 1, row0.length);
		assertEquals("assertPatronColumnIs: " + colName, expected, row0[0]);
	}

	/**
	 * String form for sitepatron columns: exactly one row for the site and patron pair, holding
	 * one column equal to expected.
	 */
	void assertSitePatronColumnIs(ITestSite site, ITestPatron patron, String colName, String expected) throws SQLException {
		List<String[]> rows = DbUtil.getQueryRowsAsList(setup.getConnection(), "SELECT " + colName + " FROM sitepatron WHERE siteid="
				+ site.getSiteID() + " AND patronID = " + patron.getPatronID());
		assertEquals("assertSitePatronColumnIs: rows size", 1, rows.size());
		String[] row0 = rows.get(0);
		assertEquals("assertSitePatronColumnIs: row0 size", 1, row0.length);
		assertEquals("assertSitePatronColumnIs: " + colName, expected, row0[0]);
	}

	/**
	 * Boolean form; it forwards the site's ID to the Long overload below.
	 */
	void assertSitePatronColumnIs(ITestSite site, ITestPatron patron, String colName, boolean expected) throws SQLException {
		assertSitePatronColumnIs(site.getSiteID(), patron, colName, expected);
	}

	/**
	 * Reads the column as a Long and treats any non-zero value as true, so a stored 1 matches true
	 * and 0 matches false.
	 */
	void assertSitePatronColumnIs(Long siteID, ITestPatron patron, String colName, boolean expected) throws SQLException {
		List<Long> rows = DbUtil.getQueryRowsAsListOfLongs(setup.getConnection(), "SELECT " + colName + " FROM sitepatron WHERE siteid=" + siteID
				+ " AND patronID = " + patron.getPatronID());
		assertEquals("assertSitePatronColumnIs: rows size", 1, rows.size());
		Long value0 = rows.get(0);
		assertEquals("assertSitePatronColumnIs: " + colName, expected, value0.intValue() != 0);
	}

	/**
	 * Unlike assertPatron, it first counts the rows, so a duplicate patronID fails with the wrong
	 * count message before the names are compared.
	 */
	void assertPatronExists(TestPatron patron) throws SQLException {

		long rows = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM patron WHERE patronID = " + patron.getPatronID());
		assertEquals("assertPatronExists: not found: wrong count", 1, rows);

		List<String[]> cols = DbUtil.getQueryRowsAsList(setup.getConnection(), "SELECT " + COL_LASTNAME + ", " + COL_FIRSTNAME + " FROM patron" + " WHERE patronID = "
				+ patron.getPatronID());
		assertEquals("assertPatronExists: cols size", 1, cols.size());
		String[] arr = cols.get(0);
		assertEquals("assertPatronExists: arr size", 2, arr.length);
		assertEquals("assertPatronExists: " + COL_LASTNAME, patron.getLastName(), arr[0]);
		assertEquals("assertPatronExists: " + COL_FIRSTNAME, patron.getFirstName(), arr[1]);
	}

	/**
	 * Counts sitepatron rows for the patron across all sites, so it only passes while the patron
	 * has exactly one association, whose barcode must match.
	 */
	void assertSitePatronExists(TestPatron patron) throws SQLException {
		long rows = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM sitepatron WHERE patronID = " + patron.getPatronID());
		assertEquals("assertSitePatron: not found: wrong count", 1, rows);
		List<String> cols = DbUtil.getQueryRowsAsListOfStrings(setup.getConnection(), "SELECT " + COL_BARCODE + " FROM sitepatron WHERE patronID = "
				+ patron.getPatronID());
		assertEquals("assertSitePatron: bad col count", 1, cols.size());
		assertEquals("assertSitePatron: " + COL_BARCODE, patron.getBarcode(), cols.get(0));
	}

	public void testSetupAdd_AddPatronWithSitePatronsCorrectlyAssignsPreferredSite() throws Exception {

		try {
			setup.trackAdds();
			// Creates three test sites in one call and adds them all; site[0] is the add target,
			// while site[1] and site[2] come from sitepatrons attached beforehand.
			TestSite[] site = TestSite.createArray(3, 1);
			setup.add(site);

			TestPatron patron = TestPatron.getInstance();
			TestSitePatron sp1 = TestSitePatron.getInstance(site[1]);
			patron.addSitePatron(sp1);
			TestSitePatron sp2 = TestSitePatron.getInstance(site[2]);
			// Only the site2 sitepatron is marked preferred before the add, and after the add it
			// must be the only preferred one of the three, even though site[0] is where the patron
			// was added.
			sp2.setPreferredSite(true);
			patron.addSitePatron(sp2);

			setup.add(patron, site[0]);

			PatronVO p = Patron.findByPrimaryKey(patron.getPatronID()).getVO();

			List<SitePatronVO> sitePatrons = p.getSitePatronVOs();
			assertEquals(3, sitePatrons.size());
			assertEquals(false, p.getSitePatronBySiteIDVO(site[0].getSiteID(), false).isPreferredSite());
			assertEquals(false, p.getSitePatronBySiteIDVO(site[1].getSiteID(), false).isPreferredSite());
			assertEquals(true, p.getSitePatronBySiteIDVO(site[2].getSiteID(), false).isPreferredSite());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * site1 is made preferred after the add to site2; removing site1 must leave site2 as the one
	 * row and mark it preferred.
	 */
	public void testRemoveAssociation_FromPrimaryReassignsPrimary() throws Exception {
		try {
			setup.trackAdds();
			TestSiteLibrary site1 = new TestSiteLibrary("site1");
			setup.add(site1);

			TestSiteLibrary site2 = new TestSiteLibrary("site2");
			setup.add(site2);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, site2);
			patron.associateWithSiteAndMakePreferred(site1);

			PatronVO p = Patron.findByPrimaryKey(patron.getPatronID()).getVO();

			List<SitePatronVO> sitePatrons = p.getSitePatronVOs();
			assertEquals(2, sitePatrons.size());

			patron.removeAssociationWithSite(site1);

			p = Patron.findByPrimaryKey(patron.getPatronID()).getVO();
			sitePatrons = p.getSitePatronVOs();
			assertEquals(1, sitePatrons.size());
			assertEquals(site2.getSiteID(), p.getSitePatronBySiteIDVO(site2.getSiteID(), false).getSiteID());
			assertTrue(p.getSitePatronBySiteIDVO(site2.getSiteID(), false).isPreferredSite());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * After the three calls, site1 is preferred and site2 and the default site are not. Removing
	 * non-preferred site2 must leave two rows, with site1 still preferred and the default site
	 * still not.
	 */
	public void testRemoveAssociation_FromNonPrimaryPreservesExistingPrimary() throws Exception {
		try {
			setup.trackAdds();
			TestSiteLibrary site1 = new TestSiteLibrary("site1");
			setup.add(site1);

			TestSiteLibrary site2 = new TestSiteLibrary("site2");
			setup.add(site2);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, site2); // site2 is preferred
			patron.associateWithSiteAndMakePreferred(site1); // site1 is preferred
			patron.associateWithSite(setup); // site1 is preferred

			PatronVO p = Patron.findByPrimaryKey(patron.getPatronID()).getVO();

			List<SitePatronVO> sitePatrons = p.getSitePatronVOs();
			assertEquals(3, sitePatrons.size());

			patron.removeAssociationWithSite(site2);

			p = Patron.findByPrimaryKey(patron.getPatronID()).getVO();
			sitePatrons = p.getSitePatronVOs();
			assertEquals(2, sitePatrons.size());
			assertEquals(site1.getSiteID(), p.getSitePatronBySiteIDVO(site1.getSiteID(), false).getSiteID());
			assertTrue(p.getSitePatronBySiteIDVO(site1.getSiteID(), false).isPreferredSite());
			assertEquals(setup.getSiteID(), p.getSitePatronBySiteIDVO(setup.getSiteID(), false).getSiteID());
			assertFalse(p.getSitePatronBySiteIDVO(setup.getSiteID(), false).isPreferredSite());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Configures logging through DestinyConfigurator before handing this class name to
	 * DestinyTestRunner, which runs it from the command line.
	 */
	public static void main(String[] args) throws Exception {
		DestinyConfigurator.configure();
		String[] testCaseName = new String[] { TestPatronTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * @return the suite of tests being tested
	 */
	public static Test suite() {
		// Reads the test_type system property; when it is set, the suite is built from
		// getSpecificTestMethods.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A newly built TestSuite holds no tests, so the count check is true and this branch runs
		// whatever the property holds.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TestPatronTest.class);
		}

		// Wrapping the suite in EntityTestSetup and storing it in the static field is what gives
		// setUp, the tests and the helpers their shared setup.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}

}
