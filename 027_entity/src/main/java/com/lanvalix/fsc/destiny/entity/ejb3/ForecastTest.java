/*
 * Runs JUnit tests against the Forecast entity. They cover creating a forecast, truncating its
 * name, the site finder with and without finalized forecasts and its ordering, the finders by
 * district forecast and by site and name, and the cascading delete of departments, classes,
 * sections and textbook links. Some tests create beans directly with Forecast.create and remove
 * them with removeNoThrow. Others add fixtures through the shared setup, either bracketed by
 * trackAdds and removeAdds or removed with EntityTestSetup.remove. The suite() method always
 * starts from an empty suite, so every test method runs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictForecast;
import com.lanvalix.fsc.destiny.entity.data.TestForecast;
import com.lanvalix.fsc.destiny.entity.data.TestForecastClass;
import com.lanvalix.fsc.destiny.entity.data.TestForecastDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestForecastSection;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *	Test the {@link Forecast} bean.
 */
public final class ForecastTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned in suite() and used by the tests for the site ID, the database connection and
	 * fixture tracking.
	 */
	private static EntityTestSetup setup;
	
	public ForecastTest(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();		
	}
	
	public void testCreate() throws Exception {
		Forecast f = null;
		try {
			// The forecast is created directly under the setup's site, outside tracked adds, so
			// finally removes it itself.
			f = Forecast.create(setup.getSiteID(), "Test 1");
			assertEquals("Name sort key", StringHelper.makeSortKey("Test 1",99), f.getNameSortKey());
			assertNotNull("Created", f.getCreated());
		} finally {
			EJBHelper.removeNoThrow(f);
		}
	}
	
	public void testNameTruncation() throws Exception {
		Forecast f = null;
		try {
			f = Forecast.create(setup.getSiteID(), RandomHelper.getChars(2000));
			// A 2000-character name goes in and the assertion expects the stored name to be cut to
			// 30 characters.
			assertEquals("Name length", 30, f.getName().length());
		} finally {
			EJBHelper.removeNoThrow(f);
		}
	}
	
	public void testFindBySiteID() throws Exception {
		Forecast f1 = null, f2 = null, f3 = null;
		try {
			// The count is checked at zero before anything is created, so the later counts reflect
			// only f1, f2 and f3.
			Collection<Forecast> c = Forecast.findForecastForSite(setup.getSiteID(), false);
			assertEquals(0, c.size());
			f1 = Forecast.create(setup.getSiteID(), "AAA"); 
			f1.setStartTime(TimestampHelper.getYesterday());
			f1 = EJBHelper.update(f1);
			f2 = Forecast.create(setup.getSiteID(), "Test");
			f2.setStartTime(TimestampHelper.gimmeAWeekAgo());
			f2 = EJBHelper.update(f2);
            // f3 has the same start time as f2 but is also finalized, which is what separates the
            // two finder results below.
            f3 = Forecast.create(setup.getSiteID(), "ZZZZZZZZZ");
            f3.setStartTime(TimestampHelper.gimmeAWeekAgo());
            f3.setFinalized(TimestampHelper.gimmeAWeekAgo());
            f3 = EJBHelper.update(f3);
			c = Forecast.findForecastForSite(setup.getSiteID(), false);
			assertEquals(2, c.size());
			Iterator<Forecast> iter = c.iterator();
			// With false, the test expects f2 (started a week ago) before f1 (started yesterday):
			// non-finalized forecasts in ascending start order, with finalized f3 excluded.
			Forecast f = iter.next();
			assertNotNull(f);
			assertEquals("ID", f2.getForecastID(), f.getForecastID());
			f = iter.next();
			assertNotNull(f);
			assertEquals("ID", f1.getForecastID(), f.getForecastID());
			// With true, only the finalized f3 is expected.
			c = Forecast.findForecastForSite(setup.getSiteID(), true);
			assertEquals(1, c.size());
			iter = c.iterator();
			f = iter.next();
			assertNotNull(f);
		} finally {
			EJBHelper.removeNoThrow(f1);
			EJBHelper.removeNoThrow(f2);
            EJBHelper.removeNoThrow(f3);
		}
	}
	
	public void testFindByDistrictID() throws Exception {
		// ts is a second site named ZZZZZZZZZ. tf2 is added under it, so the district finder must
		// return forecasts from more than one site.
		TestSite ts = new TestSite();
        TestDistrictForecast tdf = TestDistrictForecast.getInstance();
		TestForecast tf = TestForecast.getInstance();
		TestForecast tf2 = TestForecast.getInstance();
		TestForecast tf3 = TestForecast.getInstance();
		try {
			setup.trackAdds();
			ts.setName("ZZZZZZZZZ");
			setup.add(ts);
			// Before any fixture is added, looking up district forecast ID 1 is expected to find
			// nothing.
			assertEquals(0, Forecast.findForecastsByDistrictForecast(new Long(1)).size());
            setup.add(tdf);
			// Only tf and tf2 are linked to tdf. tf3 is left unlinked and must not appear, so the
			// expected size is 2, in the order tf then tf2.
			tf.setDistrictForecastID(tdf.getDistrictForecastID());
			tf2.setDistrictForecastID(tdf.getDistrictForecastID());
			setup.add(tf);
			setup.add(tf2,ts);
			setup.add(tf3);
			Collection c = Forecast.findForecastsByDistrictForecast(tdf.getDistrictForecastID());
			Iterator itr = c.iterator();
			assertEquals(2, c.size());
			assertEquals(tf.getForecastID(), ((Forecast)itr.next()).getForecastID());
			assertEquals(tf2.getForecastID(), ((Forecast)itr.next()).getForecastID());
		} finally {
			setup.removeAdds();
		}
	}	
	
	public void testFindBySiteID_IncludesFinishedDistrictForecasts() throws Exception {
		TestDistrictForecast df = null;
		TestForecast f = TestForecast.getInstance(1, new int[] {1}, new int[][] {{1}});
		try {
			setup.trackAdds();
			df = TestDistrictForecast.getInstance(f);
			setup.add(df);
			Collection<Forecast> c = Forecast.findForecastForSite(setup.getSiteID(), true);
			// Before anything is finalized, the site finder with true returns nothing.
			assertEquals("District has not finished yet", 0, c.size());
			f.setFinalized(TimestampHelper.getNow());
			// After each change, restoreToEntity is called before the finder runs again.
			// Finalizing the site forecast alone still yields 0; only after the district forecast
			// is also finalized does the finder return 1.
			f.restoreToEntity();
			c = Forecast.findForecastForSite(setup.getSiteID(), true);
			assertEquals("District has not finished yet", 0, c.size());
			df.setFinalized(TimestampHelper.getNow());
			df.restoreToEntity();
			c = Forecast.findForecastForSite(setup.getSiteID(), true);
			assertEquals("District has finished", 1, c.size());
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testFindBySiteAndName() throws Exception {
		TestForecast f = TestForecast.getInstance();
		TestForecast f2 = TestForecast.getInstance();
		TestSite site = new TestSite();
		try {
			setup.trackAdds();
			// f2 gets f's name but sits under a different site, so each lookup must use the site
			// ID to pick the right forecast.
			f2.setName(f.getName());
			setup.add(f);
			setup.add(site);
			setup.add(f2,site);
			Forecast fc = Forecast.findForecastBySiteAndName(f.getSiteID(),f.getName());
			assertEquals(f.getForecastID(), fc.getForecastID());
			fc = Forecast.findForecastBySiteAndName(f2.getSiteID(),f.getName());
			assertEquals(f2.getForecastID(), fc.getForecastID());
			try {
				// A null site ID is expected to throw FinderException, as is an unknown name at
				// the real site.
				Forecast.findForecastBySiteAndName(null, f.getName());
				fail("Expected FinderException");
			}
			catch (FinderException ex) { }
			try {
				Forecast.findForecastBySiteAndName(f.getSiteID(), "ALSDJ");
				fail("Expected FinderException");
			}
			catch (FinderException ex) { }
		} finally {
			setup.removeAdds();
		}	
	}
	
	public void testDeleteForecastRemovesAssociations() throws Exception {
		// The fixture must have one department, one class and one section, because the test reads
		// dept[0], classes[0] and sections[0].
		TestForecast tf = TestForecast.getInstance(1, new int[] {1}, new int[][] {{1}});
		TestTextbook tx = new TestTextbook();
		try {
			setup.add(tx);
			setup.add(tf);
			
			// associate a textbook to each of these items
			TestForecastDepartment dept = tf.dept[0];
			TestForecastClass clazz = dept.classes[0];
			// The textbook is linked to both the class and the section through the setup's
			// connection, so the delete must clear links at both levels.
			clazz.addBib(setup.getConnection(), tx);
			TestForecastSection sec = clazz.sections[0];
			sec.addBib(setup.getConnection(), tx);
			
			// delete
			Forecast.findByPrimaryKey(tf.getForecastID()).remove();
			
			// make sure no departments, classes or sections exist
			try {
				ForecastDepartment.findByPrimaryKey(dept.getDepartmentID());
				fail("Should've been deleted");
			}
			catch (FinderException fex) { }
			try {
				ForecastClass.findByPrimaryKey(clazz.getClassID());
				fail("Should've been deleted");
			}
			catch (FinderException fex) { }
			try {
				ForecastSection.findByPrimaryKey(sec.getSectionID());
				fail("Should've been deleted");
			}
			catch (FinderException fex) { }
			
			// make sure no forecast associations exist
			assertEquals(0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ForecastBibJoin WHERE bibID = " + tx.getBibID()));
			
		} finally {
            // There was no trackAdds in this test, so the forecast fixture is removed explicitly.
            EntityTestSetup.remove(tf);
		}
		
	}
	
	public void testForecastFindBySite_OrderByStartedDate() throws Exception {
		// Three finalized and three in-progress forecasts get start times NOW, FUTURE (80 days on)
		// and PAST (a week ago). Every one has the same end time 90 days out.
		TestForecast[] finalized = new TestForecast[3];
		TestForecast[] inProgress = new TestForecast[3];
		final Timestamp NOW = TimestampHelper.getNow();
		final Timestamp PAST = TimestampHelper.gimmeAWeekAgo();
		final Timestamp FUTURE = TimestampHelper.addDaysToNow(80);
		try {
			for (int i=0; i<finalized.length; i++) {
				finalized[i] = TestForecast.getInstance(1, new int[] {1}, new int[][] {{1}});
				finalized[i].setFinalized(TimestampHelper.gimmeAWeekAgo());
				finalized[i].setEndTime(TimestampHelper.addDaysToNow(90));  // arbitrary future date to set the end time
			}
			// The names are chosen so that alphabetical order differs from start order.
			// expectedOrder {2,0,1} means Yankee (PAST), Alpha (NOW), Zulu (FUTURE), so the test
			// proves the results are sorted by start time, not by name.
			finalized[0].setName("Alpha");
			finalized[0].setStartTime(NOW);
			finalized[1].setName("Zulu");
			finalized[1].setStartTime(FUTURE);
			finalized[2].setName("Yankee");
			finalized[2].setStartTime(PAST);
			setup.add(finalized);
			
			for (int i=0; i<inProgress.length; i++) {
				inProgress[i] = TestForecast.getInstance(1, new int[] {1}, new int[][] {{1}});
				inProgress[i].setEndTime(TimestampHelper.addDaysToNow(90));  // arbitrary future date to set the end time
			}
			inProgress[0].setName("Alpha Progress");
			inProgress[0].setStartTime(NOW);
			inProgress[1].setName("Zulu Progress");
			inProgress[1].setStartTime(FUTURE);
			inProgress[2].setName("Yankee Progress");
			inProgress[2].setStartTime(PAST);
			setup.add(inProgress);
			// With true, only the three finalized forecasts are expected.
			Collection<Forecast> c = Forecast.findForecastForSite(setup.getSiteID(), true);
			assertEquals(3, c.size());
			int expectedOrder[] = new int[]{2,0,1};
			int i=0;
			for (Forecast curFC : c) {
				assertEquals(finalized[expectedOrder[i++]].getName(), curFC.getName());
			}
			
			// With false, the in-progress forecasts are expected in the same start-time order.
			// Their count is not asserted, and the loop checks only the rows returned.
			c = Forecast.findForecastForSite(setup.getSiteID(), false);
			i=0;
			for (Forecast curFC : c) {
				assertEquals(inProgress[expectedOrder[i++]].getName(), curFC.getName());
			}
			
		} finally {
			// These fixtures were added without trackAdds, so both arrays are removed explicitly.
			EntityTestSetup.remove(finalized);
			EntityTestSetup.remove(inProgress);
		}
	}
	
	public static void main(String[] args) throws Exception {
		final String testCaseName[] = {ForecastTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 *	Create a test suite for the test case. All tests are run when the
	 *	system property <b>test_type</b> is set or the suite is empty.
	 */	
	public static Test suite() {

		final String testType = System.getProperty("test_type");
		// The suite is created empty, so countTestCases() is 0 and getSpecificTestMethods always
		// replaces it, whether or not test_type is set.
		TestSuite newSuite = new TestSuite();
		
		// turn on all tests when a test type is given or the suite is empty
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(ForecastTest.class);
		}
		// The suite is wrapped in an EntityTestSetup and stored statically so that the test
		// methods can reach its fixtures.
		setup = new EntityTestSetup(newSuite); 
		return setup;
	}
}
