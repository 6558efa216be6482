/*
 * Tests patron lookups and updates across sites of a district. The tests cover finding by barcode
 * district-wide and per site, unique district IDs across sites, AUTOASSIGN barcodes on SitePatron
 * update, and rebuilding sortable columns without touching Updated timestamps. Each test either
 * tracks adds through the shared static setup and undoes them with removeAdds, or removes its own
 * rows in finally. The setup must come from suite() before any test runs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PatronDPOTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Built in suite(); each test relies on it for the site, the connection and cleanup.
	 */
	private static EntityTestSetup setup = null;

	public PatronDPOTest(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testFindByBarcodeDistrictWide() throws Exception {
		// The classic barcode contains a space; findByBarcode takes no site, so it searches
		// district-wide and must return exactly this one patron.
		String CLASSIC_BARCODE = "P 72645";
		Long patronID = null;
		Long siteID = setup.getSiteID();
		try {
			patronID = TestPatronHelper.addPatron(siteID, CLASSIC_BARCODE, "Patron", RandomHelper.getLastName());
			Collection patrons = SitePatron.findByBarcode(CLASSIC_BARCODE);
			assertEquals(1, patrons.size());
			SitePatron p = (SitePatron) patrons.iterator().next();
			assertTrue(p.getPatronID().equals(patronID));
		}
		finally {
			// patronID stays null if addPatron threw.
			TestPatronHelper.removePatron(patronID);
		}
	}

	/**
	 * associationMode chooses whether patrons also get explicit site associations; the per-site
	 * lookups below must give the same results in both modes.
	 */
	public void testFindByBarcodeAndSiteID(DestinyTestCase.PatronAssociationMode associationMode) throws Exception {
		try {
			setup.trackAdds();

			// Create 2 test sites
			TestSiteLibrary site1 = new TestSiteLibrary();
			setup.add(site1);

			TestSiteLibrary site2 = new TestSiteLibrary();
			setup.add(site2);

			// Create our test patrons
			// [0] at site1 as P 1
			// [1] at site1 as P 2
			// [2] at site2 as P 1
			TestPatron patron0 = TestPatron.getInstance("P 1", null, null);
			setup.add(patron0, site1);

			TestPatron patron1 = TestPatron.getInstance("P 2", null, null);
			setup.add(patron1, site1);

			TestPatron patron2 = TestPatron.getInstance("P 1", null, null);
			setup.add(patron2, site2);

			// In MULTIPLE mode each patron is associated with its site again, with the same
			// barcode where one is given.
			if (associationMode == DestinyTestCase.PatronAssociationMode.MULTIPLE) {
				patron0.associateWithSite(setup, "P 1");
				patron1.associateWithSite(setup, "P 2");
				patron2.associateWithSite(setup);
			}

			// Make sure they can be found properly
			assertEquals(patron0.getPatronID(), 
					SitePatron.findByBarcodeAndSiteID("P 1", site1.getSiteID()).getPatronID());

			assertEquals(patron2.getPatronID(),
					SitePatron.findByBarcodeAndSiteID("P 1", site2.getSiteID()).getPatronID());

			assertEquals(patron1.getPatronID(),
					SitePatron.findByBarcodeAndSiteID("P 2", site1.getSiteID()).getPatronID());

			// "P 2" exists only at site1, so the same barcode at site2 must not be found: barcodes
			// are scoped per site.
			try {
				SitePatron.findByBarcodeAndSiteID("P 2", site2.getSiteID());
				fail("Expected a finder exception looking for p2 on site 2");
			}
			catch (FinderException ex) {
				// Expected
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testFindByDistrictIDAcrossDistrict() throws Exception {

		Long[] siteIDs = new Long[2];
		// The value contains a single quote. For example, 537 gives "537.0'" followed by four
		// random characters.
		String districtID = new Double(RandomHelper.getNumber(1L, 1000L, 0)).toString() + "'" + RandomHelper.getChars(4);

		try {
			siteIDs[0] = TestSiteHelper.addSite();
			siteIDs[1] = TestSiteHelper.addSite();

			// Both patrons share a barcode but sit at different sites, so both creates succeed.
			Patron p1 = Patron.create(siteIDs[0], "P 12312321");
			Patron p2 = Patron.create(siteIDs[1], "P 12312321");

			p2.setDistrictID(districtID);
			p2 = EJBHelper.update(p2);

			// Giving the first patron the district ID already held by the patron at the other site
			// must fail with a duplicate-key error, because district IDs are unique across sites.
			try {
				p1.setDistrictID(districtID);
				p1 = EJBHelper.update(p1);
				fail("Should have blown a duplicate district ID exception");
			}
			catch (Exception ex) {
				assertTrue(DbUtil.isDuplicateException(ex));
			}
		}
		finally {
			// remove the sites directly, instead of using entities
			EntityTestSetup.removeSitesBackDoor(siteIDs);
			// Removes the test patrons but keeps the site administrator.
			setup.removeAllPatronsExceptSiteAdmin();
		}

	}

	public void testAutoAssignBarcodeDuringUpdate(DestinyTestCase.PatronAssociationMode associationMode) throws Exception {

		try {
			setup.trackAdds();

			TestSiteLibrary site1 = new TestSiteLibrary();
			setup.add(site1);
			TestSiteLibrary site2 = new TestSiteLibrary();
			setup.add(site2);

			TestPatron patron = TestPatron.getInstance();

			// Either branch leaves the patron at site1 with barcode "P 10101". MULTIPLE adds the
			// patron at setup's own site, associates it with site2, and makes site1 preferred with
			// that barcode.
			if (associationMode == PatronAssociationMode.MULTIPLE) {
				setup.add(patron, setup);
				patron.associateWithSite(site2);
				patron.associateWithSiteAndMakePreferred(site1, "P 10101");
			}
			else {
				patron.setBarcode("P 10101");
				setup.add(patron, site1);
			}

			Patron p = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());
			// get the site patron. should be p 10101
			SitePatron sp = SitePatron.findByPrimaryKey(site1.getSiteID(), p.getPatronID());
			// AUTOASSIGN makes the update pick the next barcode: "P 10101" becomes "P 10102". The
			// sortable form "P0010102" drops the space and pads the number to seven digits.
			sp.setPatronBarcode("AUTOASSIGN");
			// update the site patron record
			EJBHelper.update(sp);

			// get the patron and barcode should be p10102
			sp = SitePatron.findByPrimaryKey(sp.getSiteID(), sp.getPatronID());
			assertEquals("Bad Barcode", "P 10102", sp.getPatronBarcode());
			assertEquals("Bad SortableBarcode", "P0010102", sp.getPatronBarcodeSortable());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testUpdateSortables() throws Exception {
		try {
			setup.trackAdds();

			// dupPatron takes district ID "1234". The raw SQL below then gives the test patron the
			// same ID without going through the entity, and the assertion after updateSortableData
			// expects it to be kept.
			String DISTRICT_ID = "1234";

			// create a patron and add a dupe in district
			Patron dupPatron = Patron.create(setup.getSiteID(), "1233");
			dupPatron.setDistrictID(DISTRICT_ID);
			dupPatron = EJBHelper.update(dupPatron);

			// creat ethe test patron
			Patron patron = Patron.create(setup.getSiteID(), "12");
			Patron pat1 = (Patron) EJBHelper.findByPK(Patron.class, patron.getPatronID());
			// Captured before any change so the checks after updateSortableData can show that
			// neither Updated timestamp moved.
			Timestamp patronUpdatedDateBefore = pat1.getUpdated();
			SitePatron sp1 = SitePatron.findByPrimaryKey(setup.getSiteID(), pat1.getPatronID());
			Timestamp sitePatronUpdatedDateBefore = sp1.getUpdated();

			// random barcodes and names
			String patronBarcode = RandomHelper.getBarcodePatron();
			// Builds the expected displayable and sortable forms of the random barcode, compared
			// after the site-level update.
			Barcode bc = new Barcode(patronBarcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
			String firstName = RandomHelper.getFirstName();
			String middleName = RandomHelper.getMiddleName();
			String lastName = RandomHelper.getLastName();
			String nickName = RandomHelper.getFirstName();

			// update test patron set all fields sortable to blank
			QueryBuffer sql = new QueryBuffer();
			// Writes the names directly and blanks every sortable column, so that only
			// updateSortableData can refill them.
			sql.append("UPDATE Patron SET ").
				  appendSafeSQLLimiter("FirstName", "=", firstName).append(", ").
				      appendSafeSQLLimiter("SortableFirstName", "=", "").append(", ").
				  appendSafeSQLLimiter("MiddleName", "=", middleName).append(", ").
				      appendSafeSQLLimiter("SortableMiddleName", "=", "").append(", ").
				  appendSafeSQLLimiter("LastName", "=", lastName).append(", ").
				      appendSafeSQLLimiter("SortableLastName", "=", "").append(", ").
				  appendSafeSQLLimiter("Nickname", "=", nickName).append(", ").
				      appendSafeSQLLimiter("SortableNickName", "=", "").append(", ").
				  appendSafeSQLLimiter("DistrictID", "=", "1234").
				  append(" WHERE PatronID = ").append(patron.getPatronID());
			DbUtil.executeUpdate(setup.getConnection(), sql.toString());
			// Drops the cached entity so the next read sees the row written by SQL.
			EJBHelper.invalidateEntityCache(Patron.class, patron.getPatronID());

			// let the date change up to 1 sec
			Thread.sleep(2000);

			// update the sortables
			PatronHelperSession phb = (PatronHelperSession) EJBFactory.lookup(PatronHelperSessionBean.class);
			// Rebuilds the patron's sortable name columns. The two-second sleep before it means
			// any Updated timestamp it touched would differ even at second precision.
			phb.updateSortableData(patron.getPatronID());

			// get the updated Patron from the db
			Patron p = (Patron) EJBHelper.findByPK(Patron.class, patron.getPatronID());

			// make sure the updated date did NOT change
			Timestamp patronUpdatedAfter = p.getUpdated();
			assertEquals("The updated date for patron should not have changed", true, patronUpdatedDateBefore
					.equals(patronUpdatedAfter));
			// make sure the updated date did NOT change for the sitepatron
			SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), p.getPatronID());
			assertEquals("The updated date for sitePatron should not have changed", true, sitePatronUpdatedDateBefore
					.equals(sp.getUpdated()));

			// check all the fields against what we expect them to be
			assertEquals(firstName, p.getFirstName());
			// The expected sort keys are capped at 256, 256, 126 and 90 characters for first,
			// middle, last and nick name.
			assertEquals(StringHelper.makeSortKey(firstName, 256), p.getSortableFirstName());
			assertEquals(middleName, p.getMiddleName());
			assertEquals(StringHelper.makeSortKey(middleName, 256), p.getSortableMiddleName());
			assertEquals(lastName, p.getLastName());
			assertEquals(StringHelper.makeSortKey(lastName, 126), p.getSortableLastName());
			assertEquals(nickName, p.getNickname());
			assertEquals(StringHelper.makeSortKey(nickName, 90), p.getSortableNickName());

			assertEquals("wrong districtID", "1234", p.getDistrictID());

			// update test sitepatron set barcode sortable to blank
			sql = new QueryBuffer();
			sql.append("UPDATE SitePatron SET ")
				.appendSafeSQLLimiter("PatronBarcode", "=", patronBarcode).append(", ")
					.appendSafeSQLLimiter("PatronBarcodeSortable", "=", "")
				.append(" WHERE PatronID = ").append(patron.getPatronID());

			DbUtil.executeUpdate(setup.getConnection(), sql.toString());
			// SitePatron has a composite key, so invalidation needs the site and patron IDs
			// together.
			EJBHelper.invalidateEntityCache(SitePatron.class, new SitePatronPK(setup.getSiteID(), patron.getPatronID()));
			
			// make sure that the date can change by seconds
			Thread.sleep(2000);

			// update sortables for site
			phb.updateSortableData(setup.getSiteID(), patron.getPatronID());

			// Read after the site-level updateSortableData, which must refill the barcode sortable
			// without changing Updated.
			sp = SitePatron.findByPrimaryKey(setup.getSiteID(), p.getPatronID());

			assertEquals("sitepatron should not have updated", true, sitePatronUpdatedDateBefore.equals(sp.getUpdated()));
			assertEquals(bc.getDisplayable(), sp.getPatronBarcode());
			assertEquals(bc.getSortable(), sp.getPatronBarcodeSortable());
		}
		finally {
			setup.removeAdds();
		}

	}

	/**
	 * Configures logging before handing this class to the runner.
	 */
	public static void main(String args[]) throws Exception {
		DestinyConfigurator.configure();
		String[] testCaseName = { PatronDPOTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// newSuite is empty, so countTestCases() < 1 is true and the suite always comes from
		// getSpecificTestMethods, whatever test_type is.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(PatronDPOTest.class);
		}
		setup = new EntityTestSetup(newSuite);

		return setup;
	}
}
