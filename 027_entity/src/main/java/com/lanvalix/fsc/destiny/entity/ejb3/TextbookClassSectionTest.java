/*
 * Exercises the TextbookClassSection entity against a live database: creation defaults, setters,
 * truncation of long suffixes, removal side effects and many static finders. The static harness
 * built in suite() supplies the default site ID and a connection, and stores the fixtures each
 * test adds. Most tests call trackAdds, add system dates, patrons, sites and classes with their
 * sections, call one finder, and assert the count and the order of results before removeAdds runs
 * in a finally block. Several tests instead create entities directly and delete them explicitly or
 * through district-wide removal helpers.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.data.TestSystemDate;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * LocalEntity Test Harness.
 * 
 * @see TextbookClassSection
 */
public final class TextbookClassSectionTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	// Test harness
	private static EntityTestSetup setup = null;

	/**
	 * Constructor
	 */
	public TextbookClassSectionTest(String s) {
		super(s);
	}

	/**
	 * setUp fixture
	 */
	public void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * tearDown fixture
	 */
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test basic persistent entity creation
	 */
	public void testCreate() throws Exception {
		// Builds a section through the create factory and checks every default it gets; the
		// assertions below act as the specification of a freshly created section.
		TextbookClasses tc = null;
		TextbookClassSection tcs = null;
		Long siteID = setup.getSiteID();
		final String CLASSNAME = "Class Name";
		final String CLASS_DESIG = "edu";

		try {
			// Create entity for test
			tc = TextbookClasses.create(CLASSNAME, CLASS_DESIG);
			// The site configuration supplies the default system date ID that create requires as
			// its third argument.
			ConfigSite csro = ConfigSite.findByPrimaryKey(siteID);
			tcs = TextbookClassSection.create(tc.getTextbookClassID(),
					"Suffix", csro.getDefaultSystemDateID(), siteID);
			assertEquals("Invalid textbook class ID", tc.getTextbookClassID(),
					tcs.getTextbookClassID());
			// A created section has period 0, no weekday flags and therefore an empty displayable
			// DOW, no teacher, and null projected enrollment and SIF reference IDs.
			assertEquals("Invalid period", 0, tcs.getPeriod());
			assertFalse("Sunday incorrect", tcs.isSunday());
			assertFalse("Monday incorrect", tcs.isMonday());
			assertFalse("Tuesday incorrect", tcs.isTuesday());
			assertFalse("Wednesday incorrect", tcs.isWednesday());
			assertFalse("Thursday incorrect", tcs.isThursday());
			assertFalse("Friday incorrect", tcs.isFriday());
			assertFalse("Saturday incorrect", tcs.isSaturday());
			assertEquals("Invalid DOW", "", tcs.getDisplayableDOW()); // No date
																		// of
																		// week
			assertNull("Should have no teacher", tcs.getTeacherPatronID()); // no
																			// user
			assertEquals("Invalid Suffix", "Suffix",
					tcs.getSectionCatalogSuffix());
			// The sortable suffix is the upper-cased catalog suffix, so "Suffix" becomes "SUFFIX".
			assertEquals("Invalid Sortable Suffix", "SUFFIX",
					tcs.getSectionCatalogSuffixSortKey());
			assertFalse("Should not be defualt", tcs.isDefaultSection());
			// The section's system date must equal the site's default as reported by
			// TestSiteHelper, the same ID that was taken from ConfigSite and passed to create.
			assertEquals("Wrong default system date id",
					TestSiteHelper.getDefaultSystemDateID(siteID),
					tcs.getSystemDateID());
			assertNull("Should not have a projected enrollment value",
					tcs.getProjectedEnrollment());
			assertNull("Should have a SifSchoolCourseInfoRefId value",
					tcs.getSifSchoolCourseInfoRefId());
			assertNull("Should have a SifSchoolCourseInfoRefId value",
					tcs.getSifSectionInfoRefId());

		} finally {
			// The section is removed before its class, and both are null-checked so that a failure
			// inside create does not turn into a NullPointerException here.
			if (tcs != null) {
				tcs.remove();
			}
			if (tc != null) {
				tc.remove();
			}
		}
	}

	/**
	 * Checks which of a teacher's sections count as current across one default class and one
	 * ordinary class whose sections sit in past, present and future periods.
	 */
	public void testFindCurrentTextbookClassSectionsForPatron()
			throws Exception {
		TestPatron patron = TestPatron.getInstance();
		TestSystemDate future = TestSystemDate.getInstance();
		TestSystemDate future2 = TestSystemDate.getInstance();
		TestSystemDate current = TestSystemDate.getInstance();
		TestSystemDate current_byCheckoutStartDays = TestSystemDate
				.getInstance();
		TestSystemDate past = TestSystemDate.getInstance();

		// The argument sets the number of sections; indexes 0 to 3 of clazz.sections are used
		// below, and only index 0 of clazz2.
		TestTextbookClass clazz = TestTextbookClass.getInstance(4);
		TestTextbookClass clazz2 = TestTextbookClass.getInstance(1);
		try {
			// Periods relative to now: future and future2 start and end next week, current runs
			// from a week ago to next week, current_byCheckoutStartDays starts now with 10
			// checkout start days, and past ends a week ago.
			future.setStartDate(TimestampHelper.getNextWeek());
			future.setEndDate(TimestampHelper.getNextWeek());
			future.setCheckOutStartDays(0);
			future.setDescription("FUTURE");
			future2.setStartDate(TimestampHelper.getNextWeek());
			future2.setEndDate(TimestampHelper.getNextWeek());
			future2.setCheckOutStartDays(0);
			future2.setDescription("FUTURE2");
			current.setStartDate(TimestampHelper.gimmeAWeekAgo());
			current.setEndDate(TimestampHelper.getNextWeek());
			current.setCheckOutStartDays(0);
			current_byCheckoutStartDays.setStartDate(TimestampHelper.getNow());
			current_byCheckoutStartDays.setEndDate(TimestampHelper
					.getNextWeek());
			current_byCheckoutStartDays.setCheckOutStartDays(10);
			current.setDescription("CURRENT");
			past.setStartDate(TimestampHelper.gimmeAWeekAgo());
			past.setEndDate(TimestampHelper.gimmeAWeekAgo());
			past.setCheckOutStartDays(0);
			past.setDescription("PAST");

			// Tracking is switched on before the first add, so every fixture added after it is
			// covered by removeAdds in the finally block.
			setup.trackAdds();
			setup.add(future);
			setup.add(future2);
			setup.add(current);
			setup.add(current_byCheckoutStartDays);
			setup.add(past);
			setup.add(patron);

			// Each of the four sections is tied to a different period, and all of them name the
			// same patron as teacher, so the finder's date filter alone decides which ones come
			// back.
			clazz.sections[0].setSystemDateID(future.getSystemDateID());
			clazz.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz.sections[1].setSystemDateID(current.getSystemDateID());
			clazz.sections[1].setTeacherPatronID(patron.getPatronID());
			clazz.sections[2].setSystemDateID(current_byCheckoutStartDays
					.getSystemDateID());
			clazz.sections[2].setTeacherPatronID(patron.getPatronID());
			clazz.sections[3].setSystemDateID(past.getSystemDateID());
			clazz.sections[3].setTeacherPatronID(patron.getPatronID());
			setup.add(clazz);

			clazz2.sections[0].setSystemDateID(future2.getSystemDateID());
			clazz2.sections[0].setTeacherPatronID(patron.getPatronID());
			// clazz2 is the default class, and its only section uses future2, which has the same
			// dates as future.
			clazz2.setDefaultClass(true);
			setup.add(clazz2);

			Collection coll = TextbookClassSection
					.findCurrentTextbookClassSectionsForPatron(patron
							.getPatronID());
			// Three results are expected: future and past from clazz are dropped, while future2 is
			// kept. Since future and future2 differ only in that future2 belongs to the default
			// class, that class membership is what keeps future2. The asserted order is future2,
			// then current, then current_byCheckoutStartDays.
			assertEquals("Number of sections returned", 3, coll.size());
			Iterator iter = coll.iterator();
			TextbookClassSection tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", future2.getSystemDateID(), tcs
					.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", current.getSystemDateID(), tcs
					.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID",
					current_byCheckoutStartDays.getSystemDateID(), tcs
							.getSystemDateID());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Repeats the current-section scenario at two sites and checks that the site argument confines
	 * results to one site while adding that site's default-date section.
	 */
	public void testFindCurrentTextbookClassSectionsForPatronAtSite()
			throws Exception {
		try {
			setup.trackAdds();

			// A second site is added so that its fixtures can be mirrored and checked for
			// exclusion.
			TestSite site2 = new TestSite();
			setup.add(site2);

			// With the second argument 1, each site must have exactly one system date; sd1 and sd2
			// are used later as the date of the first section each query returns.
			Collection<SystemDate> col = SystemDate.findBySiteID(setup
					.getSiteID(), 1);
			assertEquals("Should have 1 default system date", 1, col.size());
			SystemDate sd1 = col.iterator().next();

			col = SystemDate.findBySiteID(site2.getSiteID(), 1);
			assertEquals("Should have 1 default system date", 1, col.size());
			SystemDate sd2 = col.iterator().next();

			// The same five periods as in the previous test are added at the default site.
			TestSystemDate future = TestSystemDate.getInstance();
			future.setStartDate(TimestampHelper.getNextWeek());
			future.setEndDate(TimestampHelper.getNextWeek());
			future.setCheckOutStartDays(0);
			future.setDescription("FUTURE");
			setup.add(future);
			TestSystemDate future2 = TestSystemDate.getInstance();
			future2.setStartDate(TimestampHelper.getNextWeek());
			future2.setEndDate(TimestampHelper.getNextWeek());
			future2.setCheckOutStartDays(0);
			future2.setDescription("FUTURE2");
			setup.add(future2);
			TestSystemDate current = TestSystemDate.getInstance();
			current.setStartDate(TimestampHelper.gimmeAWeekAgo());
			current.setEndDate(TimestampHelper.getNextWeek());
			current.setCheckOutStartDays(0);
			setup.add(current);
			TestSystemDate current_byCheckoutStartDays = TestSystemDate
					.getInstance();
			current_byCheckoutStartDays.setStartDate(TimestampHelper.getNow());
			current_byCheckoutStartDays.setEndDate(TimestampHelper
					.getNextWeek());
			current_byCheckoutStartDays.setCheckOutStartDays(10);
			current.setDescription("CURRENT");
			setup.add(current_byCheckoutStartDays);
			TestSystemDate past = TestSystemDate.getInstance();
			past.setStartDate(TimestampHelper.gimmeAWeekAgo());
			past.setEndDate(TimestampHelper.gimmeAWeekAgo());
			past.setCheckOutStartDays(0);
			past.setDescription("PAST");
			setup.add(past);

			// Passing site2 to add places these five mirror periods at the second site instead of
			// the default one.
			TestSystemDate future_site2 = TestSystemDate.getInstance();
			future_site2.setStartDate(TimestampHelper.getNextWeek());
			future_site2.setEndDate(TimestampHelper.getNextWeek());
			future_site2.setCheckOutStartDays(0);
			future_site2.setDescription("FUTURE_Site2");
			setup.add(future_site2, site2);
			TestSystemDate future2_site2 = TestSystemDate.getInstance();
			future2_site2.setStartDate(TimestampHelper.getNextWeek());
			future2_site2.setEndDate(TimestampHelper.getNextWeek());
			future2_site2.setCheckOutStartDays(0);
			future2_site2.setDescription("FUTURE2_SITE2");
			setup.add(future2_site2, site2);
			TestSystemDate current_site2 = TestSystemDate.getInstance();
			current_site2.setStartDate(TimestampHelper.gimmeAWeekAgo());
			current_site2.setEndDate(TimestampHelper.getNextWeek());
			current_site2.setCheckOutStartDays(0);
			current_site2.setDescription("CURRENT_SITE2");
			setup.add(current_site2, site2);
			TestSystemDate current_byCheckoutStartDays_site2 = TestSystemDate
					.getInstance();
			current_byCheckoutStartDays_site2.setStartDate(TimestampHelper
					.getNow());
			current_byCheckoutStartDays_site2.setEndDate(TimestampHelper
					.getNextWeek());
			current_byCheckoutStartDays_site2.setCheckOutStartDays(10);
			current_byCheckoutStartDays_site2
					.setDescription("CURRENT_START_DAYS_SITE2");
			setup.add(current_byCheckoutStartDays_site2, site2);
			TestSystemDate past_site2 = TestSystemDate.getInstance();
			past_site2.setStartDate(TimestampHelper.gimmeAWeekAgo());
			past_site2.setEndDate(TimestampHelper.gimmeAWeekAgo());
			past_site2.setCheckOutStartDays(0);
			past_site2.setDescription("PAST_SITE2");
			setup.add(past_site2, site2);

			// The patron is linked to site2 through a site-patron record, so the patron also
			// exists at the second site.
			TestPatron patron = TestPatron.getInstance(true);
			setup.add(patron);
			TestSitePatron tsp = TestSitePatron.getInstance(patron
					.getPatronID(), true);
			setup.add(tsp, site2);

			TestTextbookClass clazz = TestTextbookClass.getInstance(4);
			clazz.sections[0].setSystemDateID(future.getSystemDateID());
			clazz.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz.sections[1].setSystemDateID(current.getSystemDateID());
			clazz.sections[1].setTeacherPatronID(patron.getPatronID());
			clazz.sections[2].setSystemDateID(current_byCheckoutStartDays
					.getSystemDateID());
			clazz.sections[2].setTeacherPatronID(patron.getPatronID());
			clazz.sections[3].setSystemDateID(past.getSystemDateID());
			clazz.sections[3].setTeacherPatronID(patron.getPatronID());

			setup.add(clazz);

			TestTextbookClass clazz2 = TestTextbookClass.getInstance(1);
			clazz2.sections[0].setSystemDateID(future2.getSystemDateID());
			clazz2.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz2.setDefaultClass(true);
			setup.add(clazz2);

			// clazz_site2 and clazz2_site2 copy the layout of clazz and clazz2, but use site2's
			// periods and are added at site2.
			TestTextbookClass clazz_site2 = TestTextbookClass.getInstance(4);
			clazz_site2.sections[0].setSystemDateID(future_site2
					.getSystemDateID());
			clazz_site2.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz_site2.sections[1].setSystemDateID(current_site2
					.getSystemDateID());
			clazz_site2.sections[1].setTeacherPatronID(patron.getPatronID());
			clazz_site2.sections[2]
					.setSystemDateID(current_byCheckoutStartDays_site2
							.getSystemDateID());
			clazz_site2.sections[2].setTeacherPatronID(patron.getPatronID());
			clazz_site2.sections[3].setSystemDateID(past_site2
					.getSystemDateID());
			clazz_site2.sections[3].setTeacherPatronID(patron.getPatronID());
			setup.add(clazz_site2, site2);

			TestTextbookClass clazz2_site2 = TestTextbookClass.getInstance(1);
			clazz2_site2.sections[0]
					.setSystemDateID(future2_site2.getSystemDateID());
			clazz2_site2.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz2_site2.setDefaultClass(true);
			setup.add(clazz2_site2, site2);
			// At the default site four sections are expected: one on sd1 first, then future2,
			// current and current_byCheckoutStartDays. None of site2's sections appear.
			Collection coll = TextbookClassSection
					.findCurrentTextbookClassSectionsForPatronAtSite(patron
							.getPatronID(), setup.getSiteID());
			assertEquals("Number of sections returned", 4, coll.size());
			Iterator iter = coll.iterator();
			TextbookClassSection tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", sd1.getSystemDateID(), tcs
					.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", future2.getSystemDateID(), tcs
					.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", current.getSystemDateID(), tcs
					.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID",
					current_byCheckoutStartDays.getSystemDateID(), tcs
							.getSystemDateID());

			// The same query for site2 must give the mirrored result, starting with a section on
			// sd2 and never returning a section from the default site.
			coll = TextbookClassSection
					.findCurrentTextbookClassSectionsForPatronAtSite(patron
							.getPatronID(), site2.getSiteID());
			assertEquals("Number of sections returned", 4, coll.size());
			iter = coll.iterator();
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", sd2.getSystemDateID(), tcs
					.getSystemDateID());

			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", future2_site2.getSystemDateID(), tcs
					.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", current_site2.getSystemDateID(), tcs
					.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID",
					current_byCheckoutStartDays_site2.getSystemDateID(), tcs
							.getSystemDateID());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Builds a section from an empty bean with setters, persists it, and then finds it by class
	 * and site.
	 */
	public void testFindByTextbookClassIDAndSiteID() throws Exception {
		// The bean is created here so that the finally block can always pass a reference to
		// removeNoThrow; it is reassigned to the persisted instance returned by EJBHelper.create.
		TextbookClassSection section = new TextbookClassSection();
		try {
			setup.trackAdds();

			TestTextbookClass c = TestTextbookClass.getInstance();
			setup.add(c);

			TestSystemDate sd = TestSystemDate.getInstance(1);
			setup.add(sd);

			section.setTextbookClassID(c.getTextbookClassID());
			section.setSystemDateID(sd.getSystemDateID());
			section.setSiteID(setup.getSiteID());
			section.setSectionCatalogSuffix("NEWSEC");
			section.setPeriod(3);
			// With only Monday set, the displayable day-of-week string is "M", both on the created
			// instance and on the copy read back by the finder.
			section.setMonday(true);
			section = EJBHelper.create(section);
			assertNotNull(section);

			assertEquals("Wrong displayableDOW", "M", section
					.getDisplayableDOW());

			// The class has only this one section at the default site, so exactly one row is
			// expected.
			Collection<TextbookClassSection> col = TextbookClassSection
					.findByTextbookClassIDAndSiteID(c.getTextbookClassID(),
							setup.getSiteID());
			assertEquals("Should have 1 section", 1, col.size());
			assertEquals("Should have M for DOW", "M", col.iterator().next()
					.getDisplayableDOW());
		} finally {
			// The section was created outside the harness, so it is removed separately, and before
			// removeAdds deletes the class and system date whose IDs it holds.
			EJBHelper.removeNoThrow(section);
			setup.removeAdds();
		}
	}

	/**
	 * Creates two sections of one class at two different sites and checks that findBySiteID
	 * returns only the section at the requested site.
	 */
	public void testFindBySiteID() throws Exception {
		TextbookClassSection section = new TextbookClassSection();
		TextbookClassSection section2 = new TextbookClassSection();
		try {
			setup.trackAdds();

			// A separate textbook site is added to hold the second section.
			TestSiteTextbook site = TestSiteTextbook.getInstance();
			setup.add(site);

			TestTextbookClass c = TestTextbookClass.getInstance();
			setup.add(c);

			TestSystemDate sd = TestSystemDate.getInstance(1);
			setup.add(sd);

			section.setTextbookClassID(c.getTextbookClassID());
			section.setSystemDateID(sd.getSystemDateID());
			section.setSiteID(setup.getSiteID());
			section.setSectionCatalogSuffix("NEWSEC");
			section.setPeriod(3);
			section.setMonday(true);
			section = EJBHelper.create(section);

			// section2 differs from section only in site, suffix and period, so period 2
			// identifies it in the result.
			section2.setTextbookClassID(c.getTextbookClassID());
			section2.setSystemDateID(sd.getSystemDateID());
			section2.setSiteID(site.getSiteID());
			section2.setSectionCatalogSuffix("NEWSEC2");
			section2.setPeriod(2);
			section2.setMonday(true);
			section2 = EJBHelper.create(section2);

			// Querying the textbook site must yield section2 alone, and the period check of 2
			// proves that the row returned is section2 rather than section, which has period 3.
			Collection<TextbookClassSection> col = TextbookClassSection
					.findBySiteID(site.getSiteID());
			assertEquals("Should have 1 section", 1, col.size());
			assertEquals("Should be for default site", 2, col.iterator().next()
					.getPeriod());
		} finally {
			EJBHelper.removeNoThrow(section);
			EJBHelper.removeNoThrow(section2);
			setup.removeAdds();
		}
	}

	/**
	 * Checks the finder that looks up a single section by its SIF section reference ID, including
	 * a null and an unknown ID.
	 */
	public void testFindTextbookClassSectionBySifSectionInfoRefId()
			throws Exception {
		TestPatron patron = TestPatron.getInstance();
		TestTextbookClass clazz = TestTextbookClass.getInstance(4);
		TestTextbookClass clazz2 = TestTextbookClass.getInstance(1);
		try {
			setup.trackAdds();
			setup.add(patron);

			clazz.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz.sections[0].setSifSectionInfoRefId("111");
			clazz.sections[1].setTeacherPatronID(patron.getPatronID());
			clazz.sections[1].setSifSectionInfoRefId("222");
			clazz.sections[2].setTeacherPatronID(patron.getPatronID());
			clazz.sections[2].setSifSectionInfoRefId("333");
			clazz.sections[3].setTeacherPatronID(patron.getPatronID());
			clazz.sections[3].setSifSectionInfoRefId("444");
			setup.add(clazz);

			clazz2.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz2.setDefaultClass(true);
			// This section's reference ID is explicitly null, so the null lookup below must not
			// match a row just because its column is null.
			clazz2.sections[0].setSifSectionInfoRefId(null);
			setup.add(clazz2);

			TextbookClassSection section;
			// A null argument must raise FinderException; the empty catch block is the passing
			// path, and reaching fail means a row was wrongly returned.
			try {
				section = TextbookClassSection
						.findTextbookClassSectionBySifSectionInfoRefId(null);
				fail("Finder found a non-existant row");
			} catch (FinderException fe) {
			}

			// An ID that no fixture carries must also raise FinderException.
			try {
				section = TextbookClassSection
						.findTextbookClassSectionBySifSectionInfoRefId("fsd09u");
				fail("Finder found a non-existant row");
			} catch (FinderException fe) {
			}

			// Each of the four assigned IDs must resolve to the section that carries it.
			section = TextbookClassSection
					.findTextbookClassSectionBySifSectionInfoRefId("111");
			assertEquals("sectionID", "111", section
					.getSifSectionInfoRefId());

			section = TextbookClassSection
					.findTextbookClassSectionBySifSectionInfoRefId("222");
			assertEquals("sectionID", "222", section
					.getSifSectionInfoRefId());

			section = TextbookClassSection
					.findTextbookClassSectionBySifSectionInfoRefId("333");
			assertEquals("sectionID", "333", section
					.getSifSectionInfoRefId());

			section = TextbookClassSection
					.findTextbookClassSectionBySifSectionInfoRefId("444");
			assertEquals("sectionID", "444", section
					.getSifSectionInfoRefId());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Checks that the undefined-last ordering puts the default class's default section after the
	 * teacher's defined sections.
	 */
	public void testFindTextbookClassesForPatronUndefinedLast() throws Exception {
		TestPatron patron = TestPatron.getInstance();
		TestSystemDate future2 = TestSystemDate.getInstance();
		TestSystemDate current = TestSystemDate.getInstance();
		TestSystemDate current_byCheckoutStartDays = TestSystemDate
				.getInstance();

		TestTextbookClass clazz = TestTextbookClass.getInstance(2);
		TestTextbookClass clazz2 = TestTextbookClass.getInstance(1);
		try {
			future2.setStartDate(TimestampHelper.getNextWeek());
			future2.setEndDate(TimestampHelper.getNextWeek(true));
			future2.setCheckOutStartDays(0);
			future2.setDescription("FUTURE2");
			current.setStartDate(TimestampHelper.gimmeAWeekAgo());
			current.setEndDate(TimestampHelper.getNextWeek(true));
			current.setCheckOutStartDays(0);
			current.setDescription("CURRENT");
			current_byCheckoutStartDays.setStartDate(TimestampHelper.getNow());
			current_byCheckoutStartDays.setEndDate(TimestampHelper
					.getNextWeek(true));
			current_byCheckoutStartDays.setCheckOutStartDays(10);
			current_byCheckoutStartDays.setDescription("CURRENT_BYCHECKOUTSTARTDAYS");

			setup.trackAdds();
			setup.add(future2);
			setup.add(current);
			setup.add(current_byCheckoutStartDays);
			setup.add(patron);

			// clazz's two sections use the current and the checkout-start-days periods, and the
			// class is given its own name.
			clazz.sections[0].setSystemDateID(current.getSystemDateID());
			clazz.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz.setClassName("Hokey Joe");
			clazz.sections[1].setSystemDateID(current_byCheckoutStartDays
					.getSystemDateID());
			clazz.sections[1].setTeacherPatronID(patron.getPatronID());
			setup.add(clazz);

			clazz2.sections[0].setSystemDateID(future2.getSystemDateID());
			clazz2.sections[0].setTeacherPatronID(patron.getPatronID());
			clazz2.setDefaultClass(true);
			clazz2.sections[0].setDefaultSection(true); // This should force the
														// record sort as
														// indicated in this
														// test
			clazz2.setClassName("Crazy Joe");
			setup.add(clazz2);

			// Three results are expected in the order current, current_byCheckoutStartDays, then
			// future2. future2 is last even though it belongs to the default class, which marks
			// its section as the default one.
			Collection coll = TextbookClassSection
					.findTextbookClassesForPatronUndefinedLast(patron
							.getPatronID());
			assertEquals("Number of sections returned", 3, coll.size());
			Iterator iter = coll.iterator();
			TextbookClassSection tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", current.getSystemDateID(), tcs
					.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID",
					current_byCheckoutStartDays.getSystemDateID(), tcs
							.getSystemDateID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("SystemDateID", future2.getSystemDateID(), tcs
					.getSystemDateID());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that the undefined-last finder returns one section per site only for sites of the
	 * textbook kind, even when the teacher is linked to other kinds of sites.
	 */
	public void testFindTextbookClassesForPatronUndefinedLast_UndefinedClassesForTextbookSitesOnly() throws Exception {
		TestPatron teacher = TestPatron.getInstance(true);
		// Five sites of different kinds are created, and the combined site comes from
		// TestSite.createCombo_TM_RM.
		TestSiteAsset assetSite = new TestSiteAsset();
		TestSiteLibrary libSite = new TestSiteLibrary();
		TestSiteTextbook txtSite = new TestSiteTextbook();
		TestSiteMedia mediaSite = new TestSiteMedia();
		TestSite assetTxtSite = TestSite.createCombo_TM_RM();
		try {
			setup.trackAdds();
			setup.add(assetSite);
			setup.add(libSite);
			setup.add(txtSite);
			setup.add(mediaSite);
			setup.add(assetTxtSite);
			setup.add(teacher);

			// The teacher is linked to all five sites; the second argument strings are passed
			// exactly as given.
			teacher.associateWithSite(assetSite, "P 100");
			teacher.associateWithSite(libSite, "P 100");
			teacher.associateWithSite(txtSite, "P 200");
			teacher.associateWithSite(mediaSite, "P 300");
			teacher.associateWithSite(assetTxtSite, "P 400");
			
			// Three sections are expected, one each from the default site, txtSite and
			// assetTxtSite in that order. The asset, library and media sites contribute nothing.
			Collection coll = TextbookClassSection.findTextbookClassesForPatronUndefinedLast(teacher.getPatronID());
			assertEquals("Number of sections returned", 3, coll.size());
			Iterator iter = coll.iterator();
			TextbookClassSection tcs = (TextbookClassSection) iter.next();
			assertEquals("siteID", setup.getSiteID(), tcs.getSiteID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("siteID", txtSite.getSiteID(), tcs.getSiteID());
			tcs = (TextbookClassSection) iter.next();
			assertEquals("siteID", assetTxtSite.getSiteID(), tcs.getSiteID());
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Checks that removing a section clears the class-section reference on a copy that was checked
	 * out to it.
	 */
	public void testRemoveSectionSetsCopyClassIDToNull() throws Exception {
		TextbookClasses tc = null;
		TextbookClassSection tcs = null;
		TestPatron patron = TestPatron.getInstance(true);
		TestTextbookBibAndCopy bc = new TestTextbookBibAndCopy();

		Long siteID = setup.getSiteID();
		final String CLASSNAME = "Class Name";
		final String CLASS_DESIG = "edu";

		try {
			ConfigSite csro = ConfigSite.findByPrimaryKey(siteID);

			setup.add(patron);
			setup.add(bc);

			// Create entity for test
			tc = TextbookClasses.create(CLASSNAME, CLASS_DESIG);
			tcs = TextbookClassSection.create(tc.getTextbookClassID(),
					"Suffix", csro.getDefaultSystemDateID(), siteID);
			// The teacher must be stored through update before the checkout, which uses the
			// section's ID and the patron.
			tcs.setTeacherPatronID(patron.getPatronID());
			tcs = EJBHelper.update(tcs);
			// The copy is checked out to this section, which links the copy to the section's ID.
			TestCircHelper.checkOutCopyToClass(bc, patron, tcs
					.getTextbookClassSectionID());
			// After the section is removed, the copy is read again by primary key so that the
			// assertion sees the stored state, not an older in-memory copy.
			tcs.remove();
			Copy copy = Copy.findByPrimaryKey(bc.getCopyID());
			assertNull("Copy class ID should be null", copy.getCopyTextbook()
					.getClassSectionID());
		} finally {
			// Cleanup uses district-wide helpers that remove every textbook section and class, so
			// they work however far the try block got before failing.
			TestTextbookClassSection.removeAllTextbookSectionsFromDistrict();
			TestTextbookClass.removeAllTextbookClasses();
		}
	}

	/**
	 * Checks that finding by teacher, class name and period works when the class name contains
	 * non-ASCII characters.
	 */
	public void testEjbFindByPatronAndClassNameAndPeriodWithUnicode()
			throws Exception {
		TextbookClasses tc = null;
		TextbookClassSection tcs = null;
		TestPatron patron = TestPatron.getInstance(true);

		Long siteID = setup.getSiteID();

		// The Unicode escapes put non-ASCII characters at the start of the class name, so matching
		// that name exercises the finder's handling of such text.
		final String CLASSNAME = "\u00FD\u015FClass Name";
		final String CLASS_DESIG = "edu";

		try {
			ConfigSite csro = ConfigSite.findByPrimaryKey(siteID);

			setup.add(patron);
			// Create entity for test
			tc = TextbookClasses.create(CLASSNAME, CLASS_DESIG);
			tcs = TextbookClassSection.create(tc.getTextbookClassID(),
					"Suffix", csro.getDefaultSystemDateID(), siteID);
			tcs.setTeacherPatronID(patron.getPatronID());
			tcs = EJBHelper.update(tcs);

			// The period passed is the section's own, which is 0 for a freshly created section as
			// testCreate shows.
			Collection coll = TextbookClassSection
					.findByPatronAndClassNameAndPeriod(patron.getPatronID(),
							CLASSNAME, tcs.getPeriod());
			assertEquals("One result should be returned", 1, coll.size());
			TextbookClassSection cs = (TextbookClassSection) coll.iterator()
					.next();
			// Comparing primary keys proves that the single result is the section created here,
			// not another one with the same teacher.
			assertEquals("Wrong section returned", tcs.getPK(), cs.getPK());
		} finally {
			TestTextbookClassSection.removeAllTextbookSectionsFromDistrict();
			TestTextbookClass.removeAllTextbookClasses();
		}
	}

	/**
	 * Checks how the weekday flags order sections in two patron finders, using three sections
	 * whose suffixes run opposite to their day order.
	 */
	public void testEjbFindByPatronAndClassNameForDOWSort() throws Exception {
		TextbookClasses tc = null;
		TextbookClassSection tcs1 = null;
		TextbookClassSection tcs2 = null;
		TextbookClassSection tcs3 = null;
		TestPatron patron = TestPatron.getInstance(true);

		Long siteID = setup.getSiteID();

		final String CLASSNAME = "\u0100Class Name";
		final String CLASS_DESIG = "edu";

		try {
			ConfigSite csro = ConfigSite.findByPrimaryKey(siteID);

			setup.add(patron);
			// Create entity for test
			tc = TextbookClasses.create(CLASSNAME, CLASS_DESIG);

			// The tests reveal the major sort is on day of week, then on suffix.
			tcs1 = TextbookClassSection.create(tc.getTextbookClassID(),
					"Suffix1", csro.getDefaultSystemDateID(), siteID);
			// tcs1 meets only on Tuesday.
			tcs1.setTeacherPatronID(patron.getPatronID());
			tcs1.setSunday(false);
			tcs1.setMonday(false);
			tcs1.setTuesday(true);
			tcs1.setWednesday(false);
			tcs1.setThursday(false);
			tcs1.setFriday(false);
			tcs1.setSaturday(false);
			tcs1 = EJBHelper.update(tcs1);

			tcs2 = TextbookClassSection.create(tc.getTextbookClassID(),
					"Suffix2", csro.getDefaultSystemDateID(), siteID);
			// tcs2 meets on Monday, Tuesday and Wednesday.
			tcs2.setTeacherPatronID(patron.getPatronID());
			tcs2.setSunday(false);
			tcs2.setMonday(true);
			tcs2.setTuesday(true);
			tcs2.setWednesday(true);
			tcs2.setThursday(false);
			tcs2.setFriday(false);
			tcs2.setSaturday(false);
			tcs2 = EJBHelper.update(tcs2);

			tcs3 = TextbookClassSection.create(tc.getTextbookClassID(),
					"Suffix3", csro.getDefaultSystemDateID(), siteID);
			// tcs3 meets only on Monday.
			tcs3.setTeacherPatronID(patron.getPatronID());
			tcs3.setSunday(false);
			tcs3.setMonday(true);
			tcs3.setTuesday(false);
			tcs3.setWednesday(false);
			tcs3.setThursday(false);
			tcs3.setFriday(false);
			tcs3.setSaturday(false);
			tcs3 = EJBHelper.update(tcs3);

			// Four results are expected in the order tcs3, tcs2, tcs1, then a section with an
			// empty DOW key. Sorting by suffix would put Suffix1 (tcs1) first, so tcs3 coming
			// first shows that the day key decides: Monday only before Monday to Wednesday before
			// Tuesday only.
			Collection coll = TextbookClassSection
					.findTextbookClassesForPatronUndefinedLast(patron
							.getPatronID());
			assertEquals("Three results should be returned", 4, coll.size());
			Iterator iter = coll.iterator();
			TextbookClassSection cs = (TextbookClassSection) iter.next();
			assertEquals("Wrong section returned", tcs3.getPK(), cs.getPK());
			assertEquals("Wrong sort key", tcs3.getDOWSortKey(), cs
					.getDOWSortKey());
			cs = (TextbookClassSection) iter.next();
			assertEquals("Wrong section returned", tcs2.getPK(), cs.getPK());
			assertEquals("Wrong sort key", tcs2.getDOWSortKey(), cs
					.getDOWSortKey());
			cs = (TextbookClassSection) iter.next();
			assertEquals("Wrong section returned", tcs1.getPK(), cs.getPK());
			assertEquals("Wrong sort key", tcs1.getDOWSortKey(), cs
					.getDOWSortKey());
			cs = (TextbookClassSection) iter.next();
			// The fourth result is none of the three created sections, since each of those has at
			// least one day set; its day key is the empty string.
			assertEquals("Wrong sort key", "", cs.getDOWSortKey());

			// The other finder returns the same four sections, but puts the empty-key section
			// first and then tcs3, tcs2 and tcs1.
			coll = TextbookClassSection
					.findTextbookClassSectionsForPatron(patron.getPatronID());
			assertEquals("Three results should be returned", 4, coll.size());
			iter = coll.iterator();
			cs = (TextbookClassSection) iter.next();
			assertEquals("Wrong sort key", "", cs.getDOWSortKey());
			cs = (TextbookClassSection) iter.next();
			assertEquals("Wrong section returned", tcs3.getPK(), cs.getPK());
			assertEquals("Wrong sort key", tcs3.getDOWSortKey(), cs
					.getDOWSortKey());
			cs = (TextbookClassSection) iter.next();
			assertEquals("Wrong section returned", tcs2.getPK(), cs.getPK());
			assertEquals("Wrong sort key", tcs2.getDOWSortKey(), cs
					.getDOWSortKey());
			cs = (TextbookClassSection) iter.next();
			assertEquals("Wrong section returned", tcs1.getPK(), cs.getPK());
			assertEquals("Wrong sort key", tcs1.getDOWSortKey(), cs
					.getDOWSortKey());

		} finally {
			TestTextbookClassSection.removeAllTextbookSectionsFromDistrict();
			TestTextbookClass.removeAllTextbookClasses();
		}
	}

	/**
	 * Checks lookup by class, catalog suffix and system date, including variants of the suffix
	 * that must or must not match.
	 */
	public void testFindByTextbookClassIDAndCatalogSuffix() throws Exception {
		TestTextbookClass clazz = TestTextbookClass.getInstance(3);
		String withDiacritic = "\u0275ba";
		// One system date per section lets sections that share a suffix be told apart.
		TestSystemDate[] tsd = TestSystemDate.createArray(3);

		try {
			setup.add(tsd);
			// Sections 0 and 2 both use "01" and differ only in their system date, so the system
			// date ID is what selects between them.
			clazz.sections[0].setSectionCatalogSuffix("01");
			clazz.sections[0].setSystemDateID(tsd[0].getSystemDateID());
			// Sneak in one section with a diacritic for fun
			clazz.sections[1].setSectionCatalogSuffix(withDiacritic);
			clazz.sections[1].setSystemDateID(tsd[1].getSystemDateID());
			// Basic sections
			clazz.sections[2].setSectionCatalogSuffix("01");
			clazz.sections[2].setSystemDateID(tsd[2].getSystemDateID());

			setup.add(clazz);

			// The returned section is discarded; each successful lookup passes simply by not
			// throwing FinderException.
			TextbookClassSection.findByTextbookClassIDAndCatalogSuffix(clazz
					.getTextbookClassID(), "01", tsd[0].getSystemDateID());
			// "001" with the first system date must resolve as well, even though the stored suffix
			// is "01".
			TextbookClassSection.findByTextbookClassIDAndCatalogSuffix(clazz
					.getTextbookClassID(), "001", tsd[0].getSystemDateID());
			// The upper-case form of the diacritic suffix must match the lower-case stored value.
			TextbookClassSection.findByTextbookClassIDAndCatalogSuffix(clazz
					.getTextbookClassID(), "\u0275BA", tsd[1].getSystemDateID());
			TextbookClassSection.findByTextbookClassIDAndCatalogSuffix(clazz
					.getTextbookClassID(), "01", tsd[2].getSystemDateID());
			// Try a wrong similar
			try {
				// A correct suffix with a system date ID that no section created here uses must
				// fail.
				TextbookClassSection.findByTextbookClassIDAndCatalogSuffix(
						clazz.getTextbookClassID(), "01", new Long(500));
				fail("Shouldn't have found this one");
			} catch (FinderException ex) {
			}
			// diacritic doesn't match spot
			try {
				// An extra leading "0" before the diacritic suffix must not match, unlike the
				// "001" case above.
				TextbookClassSection.findByTextbookClassIDAndCatalogSuffix(
						clazz.getTextbookClassID(), "0\u0275ba", tsd[1]
								.getSystemDateID());
				fail("Shouldn't have found this one");
			} catch (FinderException ex) {
			}

		} finally {
			// The class and its sections are removed before the system dates that those sections
			// refer to.
			EntityTestSetup.remove(clazz);
			EntityTestSetup.remove(tsd);
		}
	}
	
	/**
	 * Checks lookup by site, catalog suffix and the description of the section's system date.
	 */
	public void testFindByLoanPeriodNameAndCatalogSuffix() throws Exception {
		TestTextbookClass clazz = TestTextbookClass.getInstance(3);
		String withDiacritic = "\u0275ba";
		TestSystemDate[] tsd = TestSystemDate.createArray(3);

		try {
			setup.add(tsd);
			clazz.sections[0].setSectionCatalogSuffix("01");
			clazz.sections[0].setSystemDateID(tsd[0].getSystemDateID());
			clazz.sections[1].setSectionCatalogSuffix(withDiacritic);
			clazz.sections[1].setSystemDateID(tsd[1].getSystemDateID());
			clazz.sections[2].setSectionCatalogSuffix("01");
			clazz.sections[2].setSystemDateID(tsd[2].getSystemDateID());

			setup.add(clazz);

			// Each section is looked up by its own suffix and its period's description; sections 0
			// and 2 share "01", so only the description separates them.
			TextbookClassSection.findByLoanPeriodNameAndCatalogSuffix(setup.getSiteID(), clazz.sections[0].getSectionCatalogSuffix(), tsd[0].getDescription());
			TextbookClassSection.findByLoanPeriodNameAndCatalogSuffix(setup.getSiteID(), clazz.sections[1].getSectionCatalogSuffix(), tsd[1].getDescription());
			TextbookClassSection.findByLoanPeriodNameAndCatalogSuffix(setup.getSiteID(), clazz.sections[2].getSectionCatalogSuffix(), tsd[2].getDescription());

			try {
				// A correct suffix paired with a description that no period has must fail.
				TextbookClassSection.findByLoanPeriodNameAndCatalogSuffix(setup.getSiteID(), clazz.sections[2].getSectionCatalogSuffix(), "Not the right description");
				fail("Shouldn't have found this one");
			} catch (FinderException ex) {
				//ok
			}
			try {
				// A correct description paired with an unknown suffix must fail too.
				TextbookClassSection.findByLoanPeriodNameAndCatalogSuffix(setup.getSiteID(), "Not the right suffix", tsd[2].getDescription());
				fail("Shouldn't have found this one");
			} catch (FinderException ex) {
				//ok
			}
		} finally {
			// The class goes first, then the system dates its sections point to.
			EntityTestSetup.remove(clazz);
			EntityTestSetup.remove(tsd);
		}
	}	

	/**
	 * Sets the three optional fields that start out null, persists them, and reads them back.
	 */
	public void testSetters() throws Exception {
		TextbookClasses tc = null;
		TextbookClassSection tcs = null;
		Long siteID = setup.getSiteID();
		final String CLASSNAME = "Class Name";
		final String CLASS_DESIG = "edu";

		try {
			// Create entity for test
			ConfigSite csro = ConfigSite.findByPrimaryKey(siteID);
			tc = TextbookClasses.create(CLASSNAME, CLASS_DESIG);
			tcs = TextbookClassSection.create(tc.getTextbookClassID(),
					"Suffix", csro.getDefaultSystemDateID(), siteID);

			// These fields are null right after create, as testCreate asserts, so any non-null
			// value read back must come from the update.
			tcs.setProjectedEnrollment(new Long(50));
			tcs.setSifSchoolCourseInfoRefId("blah");
			tcs.setSifSectionInfoRefId("blah2");
			tcs = EJBHelper.update(tcs);

			// Re-finding by primary key checks the stored values instead of the fields of the
			// instance that was just updated.
			tcs = TextbookClassSection.findByPrimaryKey(tcs
					.getTextbookClassSectionID());
			assertEquals("Wrong projected enrollment value", new Long(50), tcs
					.getProjectedEnrollment());
			assertEquals("SifSchoolCourseInfoRefId", "blah",
					tcs.getSifSchoolCourseInfoRefId());
			assertEquals("SifSectionInfoRefId", "blah2", tcs
					.getSifSectionInfoRefId());

		} finally {
			// The section is removed before its class, each behind a null check.
			if (tcs != null) {
				tcs.remove();
			}
			if (tc != null) {
				tc.remove();
			}
		}
	}

	/**
	 * Checks that a catalog suffix longer than 100 characters is cut to its first 100 characters,
	 * both on create and on update, in memory and in the table.
	 */
	public void testLongSessionCatalogSuffix() throws Exception {
		TextbookClassSection section = null;
		TestTextbookClass textClass = TestTextbookClass.getInstance();
		// The raw connection is used for direct SQL counts that bypass the entity layer.
		Connection conn = setup.getConnection();

		try {
			// 120 characters exceed the 100 that are kept, so substring(0, 100) is the value
			// expected after storage.
			String longSuffix = RandomHelper.getChars(120);
			ConfigSite csro = ConfigSite.findByPrimaryKey(setup.getSiteID());
			setup.add(textClass);
			section = TextbookClassSection.create(textClass
					.getTextbookClassID(), longSuffix, csro
					.getDefaultSystemDateID(), setup.getSiteID());
			assertEquals("suffix", longSuffix.substring(0, 100), section
					.getSectionCatalogSuffix());
			// Counting exactly one row whose suffix equals the 100-character prefix proves that
			// the stored value is truncated, not just the returned one; the N prefix makes the
			// literal a national-character string.
			assertEquals(
					"should be truncted in database",
					1L,
					DbUtil
							.getQueryCount(
									conn,
									"SELECT COUNT(*) FROM TextbookClassSection WHERE TextbookClassID = "
											+ textClass.getTextbookClassID()
											+ " AND SectionCatalogSuffix = N'"
											+ longSuffix.substring(0, 100)
											+ "'"));

			// A fresh 120-character suffix checks that the setter followed by update also
			// truncates, not only the create path.
			longSuffix = RandomHelper.getChars(120);
			section.setSectionCatalogSuffix(longSuffix);
			section = EJBHelper.update(section);
			assertEquals("suffix", longSuffix.substring(0, 100), section
					.getSectionCatalogSuffix());
			assertEquals(
					"should be truncted in database",
					1L,
					DbUtil
							.getQueryCount(
									conn,
									"SELECT COUNT(*) FROM TextbookClassSection WHERE TextbookClassID = "
											+ textClass.getTextbookClassID()
											+ " AND SectionCatalogSuffix = N'"
											+ longSuffix.substring(0, 100)
											+ "'"));
		} finally {
			// The section is removed before the class it belongs to.
			EJBHelper.removeNoThrow(section);
			EntityTestSetup.remove(textClass);
		}
	}

	/**
	 * Checks sections for a patron at a given site: the default site has the default section plus
	 * the patron's class section, while a site linked only through a site-patron record has just
	 * the default section.
	 */
	public void testEjbFindTextbookClassSectionsForSitePatron()
			throws Exception {
		Long siteID = setup.getSiteID();
		try {
			setup.trackAdds();

			TestPatron patron = TestPatron.getInstance(true);
			setup.add(patron);

			TestTextbookClass clazz = TestTextbookClass.getInstance(1);
			// The class is added without a site argument, so its one section sits at the default
			// site and is taught by the patron.
			clazz.sections[0].setTeacherPatronID(patron.getPatronID());
			setup.add(clazz);

			TestSiteTextbook txtSite = new TestSiteTextbook();
			setup.add(txtSite);
			// The patron is linked to the textbook site directly through the connection, not
			// through the harness.
			TestSitePatron sp = TestSitePatron.getInstance(patron
					.getPatronID());
			sp.add(txtSite.getSiteID(), setup.getConnection());

			// Two sections are expected at the default site; the first is skipped as the default,
			// and the second must be clazz's section.
			Collection<TextbookClassSection> sections = TextbookClassSection
					.findTextbookClassSectionsForSitePatron(patron
							.getPatronID(), siteID);
			assertEquals("default+our section expected", 2, sections.size());
			Iterator<TextbookClassSection> sectionIt = sections.iterator();
			sectionIt.next(); // default
			assertEquals("wrong textbookClassSectionID returned", clazz.sections[0]
					.getTextbookClassSectionID(),
					sectionIt.next().getTextbookClassSectionID());

			// At the textbook site only one section comes back, and it must be flagged as the
			// default section.
			sections = TextbookClassSection
					.findTextbookClassSectionsForSitePatron(patron
							.getPatronID(), txtSite.getSiteID());
			assertEquals("no sections expected", 1, sections.size());
			assertEquals("Should be default section", true, sections
					.iterator().next().isDefaultSection());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Checks that a patron linked to two sites has a default section at each of them, looked up by
	 * site ID and patron ID.
	 */
	public void testFindDefaultSection() throws Exception {

		try {
			setup.trackAdds();

			TestSite site2 = new TestSite();
			setup.add(site2);
			TestPatron patron = TestPatron.getInstance(true);
			setup.add(patron);

			TestSitePatron sitePatron = TestSitePatron.getInstance(patron
					.getPatronID(), true);
			setup.add(sitePatron, site2);

			// The site ID of each returned section must equal the site that was asked for, once
			// for site2 and once for the default site.
			TextbookClassSection section = TextbookClassSection
					.findDefaultSection(site2.getSiteID(), patron
							.getPatronID());
			assertEquals("SiteID", site2.getSiteID(), section.getSiteID());

			section = TextbookClassSection.findDefaultSection(setup
					.getSiteID(), patron.getPatronID());
			assertEquals("SiteID", setup.getSiteID(), section.getSiteID());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Checks that finding sections by teacher and site leaves out the same teacher's section at
	 * another site.
	 */
	public void test_findByTeacherAndSiteID() throws Exception {

		try {
			setup.trackAdds();
			TestPatron tp = TestPatron.getInstance(true);
			setup.add(tp);

			TestSiteTextbook tst = new TestSiteTextbook();
			setup.add(tst);

			// The patron is linked to the textbook site, where ttc2's section is then placed.
			TestSitePatron tsp = TestSitePatron.getInstance(tp);
			setup.add(tsp, tst);

			TestTextbookClass ttc = TestTextbookClass.getInstance(1);
			ttc.sections[0].setTeacherPatronID(tp.getPatronID());
			setup.add(ttc);

			TestTextbookClass ttc2 = TestTextbookClass.getInstance(1);
			ttc2.sections[0].setTeacherPatronID(tp.getPatronID());
			setup.add(ttc2, tst);

			// The site ID comes first and the patron ID second in this finder's arguments.
			Collection<TextbookClassSection> col = TextbookClassSection
					.findByTeacherAndSiteID(setup.getSiteID(), tp
							.getPatronID());
			// Two sections are expected at the default site, and neither may be ttc2's section,
			// which lives at the textbook site.
			assertEquals(2, col.size());
			Iterator<TextbookClassSection> itr = col.iterator();
			assertTrue(!itr.next().getTextbookClassSectionID().equals(
					ttc2.sections[0].getTextbookClassSectionID()));
			assertTrue(!itr.next().getTextbookClassSectionID().equals(
					ttc2.sections[0].getTextbookClassSectionID()));

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Checks the bib IDs linked to a section through textbook assignments, for a section with
	 * assignments and for one with none.
	 */
	public void testFindAssociatedBibs() throws Exception {
		try {
			setup.trackAdds();

			TestTextbook[] tt = TestTextbook.createArray(4);
			TestTextbookClass tcs = TestTextbookClass.getInstance(2);

			setup.add(tt);
			setup.add(tcs);

			// Three of the four textbooks are assigned to the first section, so tt[3] serves as a
			// bib that must not appear.
			tcs.sections[0].assignTextbook(setup.getConnection(), tt[0]);
			tcs.sections[0].assignTextbook(setup.getConnection(), tt[1]);
			tcs.sections[0].assignTextbook(setup.getConnection(), tt[2]);

			// Have 3, find 3
			Collection<Long> list = TextbookClassSection
					.findAssociatedBibs(setup.getConnection(),
							tcs.sections[0].getTextbookClassSectionID());
			// Exactly the three assigned bib IDs must be present, and the unassigned tt[3] must be
			// absent.
			assertEquals(3, list.size());
			assertTrue(list.contains(tt[0].getBibID()));
			assertTrue(list.contains(tt[1].getBibID()));
			assertTrue(list.contains(tt[2].getBibID()));
			assertFalse(list.contains(tt[3].getBibID()));

			// No associations, find 0
			list = TextbookClassSection.findAssociatedBibs(setup
					.getConnection(), tcs.sections[1]
					.getTextbookClassSectionID());
			// For a section with no assignments the finder must return an empty collection;
			// calling size() on null would throw instead.
			assertEquals(0, list.size());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Runs this class on its own through the project's test runner.
	 */
	public static void main(String[] args) throws Exception {
		// The system property is set before the runner starts, so it is already in place when the
		// tests run.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = { TextbookClassSectionTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite and stores the harness in the static field that every test method reads.
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A newly built TestSuite holds no tests, so countTestCases() is 0 and this branch runs
		// whether or not test_type is set.
		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(TextbookClassSectionTest.class);
		}
		// The harness wraps the suite and is assigned only here; test methods that run without
		// this call would find the static field null.
		setup = new EntityTestSetup(newSuite);

		return setup;
	}
}
