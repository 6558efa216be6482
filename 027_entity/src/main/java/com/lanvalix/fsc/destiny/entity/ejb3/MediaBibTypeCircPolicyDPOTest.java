package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestMediaBibTypeCircPolicy;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the MediaBibTypeCircPolicy finders against sites built by the entity fixture. findBySiteID
 * is expected to return one policy per entry of BIB_TYPES, in that order, with the site's default
 * circ type wherever no policy was added.
 */
public final class MediaBibTypeCircPolicyDPOTest extends DestinyTestCase {

	/**
	 * Specifies which kinds of tests should be run when this test case is
	 * added to a suite automatically. Specifying multiple test types using
	 * <code>"+"</code> (with no space) to delimit multiple test types
	 * <p>
	 * Values:
	 * <ul>
	 * <li><code>CORE</code> API/DPO level testing</li>
	 * <li><code>REGRESSION</code> database side-effect testing</li>
	 * <li><code>UNIT</code> pure JUnit testing</li>
	 * <li><code>PERFORMANCE</code> performance testing</li>
	 * <li><code>INTERGRATION</code> testing that runs entire application
	 * suite</li>
	 * </ul>
	 * <em>Example:</em>
	 * <code>public static final String TEST_ALL_TEST_TYPE = "CORE+UNIT+PERFORMANCE";</code>
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Represents the execution mode (e.g. STANDALONE, DISTRICT, etc.) in
	 * which this test case is run.
	 */
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * @param name
	 *            - the name of this test case
	 */
	public MediaBibTypeCircPolicyDPOTest(String name) {
		super(name);
	} // end of constructor

	/** this is the DPO test-fixture */
	private static EntityTestSetup setup = null;

	/** Constants for BibTypes used in these tests. */
	private static final int[] BIB_TYPES = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11,
			13, 14, 15, 16, 17 };

	/** Indexes into BIB_TYPES of the film and kit bib types. */
	final int FILM = 3;
	/**
	 * FILM and KIT are indexes, not bib types: BIB_TYPES[3] is 5 and BIB_TYPES[5] is 7, the types
	 * passed to getInstance below.
	 */
	final int KIT = 5;

	/**
	 * Sets up any shared data, if necessary. Some tests have no shared data
	 * and need no setup.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
	} // end of setUp

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	} // end of tearDown

	public void testFindBySiteID() throws Exception {

		TestSiteMedia[] sites = TestSiteMedia.createArray(2);
		TestMediaBibTypeCircPolicy pKit = null;
		TestMediaBibTypeCircPolicy pFilm = null;
		TestMediaBibTypeCircPolicy pKitSite2 = null;
		TestCircType circType1 = TestCircType.getInstance();
		TestCircType circType2 = TestCircType.getInstance();
		try {
			setup.trackAdds();
			setup.add(sites);
			// circType1 is added to the first site and circType2 to the second.
			setup.add(circType1, sites[0]);
			setup.add(circType2, sites[1]);
			// Site 1 gets kit and film policies on circType1; site 2 gets only a kit policy on
			// circType2.
			pKit = TestMediaBibTypeCircPolicy.getInstance(7,
					circType1);
			setup.add(pKit, sites[0]);
			pFilm = TestMediaBibTypeCircPolicy.getInstance(5,
					circType1);
			setup.add(pFilm, sites[0]);
			pKitSite2 = TestMediaBibTypeCircPolicy.getInstance(7,
					circType2);
			setup.add(pKitSite2, sites[1]);

			// test getting all bibtype/circtypes in site 1
			Collection c = MediaBibTypeCircPolicy.findBySiteID(sites[0]
					.getSiteID());
			// BIB_TYPES has 15 entries, so each site must return exactly 15 policies.
			assertEquals("number of circ types in site 1", BIB_TYPES.length, c
					.size());
			Long[] expectedCircTypeIDs = new Long[BIB_TYPES.length];
			for (int i = 0; i < expectedCircTypeIDs.length; i++) {
				expectedCircTypeIDs[i] = TestSiteHelper
						.getDefaultCircTypeID(sites[0].getSiteID());
			}
			expectedCircTypeIDs[FILM] = circType1.getCircTypeID();
			expectedCircTypeIDs[KIT] = circType1.getCircTypeID();
			// The collection is walked in step with BIB_TYPES, so the finder must return the
			// policies in that order.
			Iterator iter = c.iterator();
			for (int i = 0; i < expectedCircTypeIDs.length; i++) {
				MediaBibTypeCircPolicy element = (MediaBibTypeCircPolicy) iter
						.next();
				assertEquals(BIB_TYPES[i], element.getBibType());
				assertEquals("bad circtype for bibtype " + BIB_TYPES[i],
						expectedCircTypeIDs[i], element.getMediaCircTypeID());

			}

			// test getting all bibtype/circtypes in site 2
			c = MediaBibTypeCircPolicy.findBySiteID(sites[1].getSiteID());
			// The array is refilled for site 2, which also puts the FILM slot back to the default,
			// because site 2 has no film policy.
			for (int i = 0; i < expectedCircTypeIDs.length; i++) {
				expectedCircTypeIDs[i] = TestSiteHelper
						.getDefaultCircTypeID(sites[1].getSiteID());
			}
			expectedCircTypeIDs[KIT] = circType2.getCircTypeID();
			assertEquals("number of circ types in site 2", BIB_TYPES.length, c
					.size());
			iter = c.iterator();
			for (int i = 0; i < expectedCircTypeIDs.length; i++) {
				MediaBibTypeCircPolicy element = (MediaBibTypeCircPolicy) iter
						.next();
				assertEquals(BIB_TYPES[i], element.getBibType());
				assertEquals("bad circtype 2 for bibtype " + BIB_TYPES[i],
						expectedCircTypeIDs[i], element.getMediaCircTypeID());
			}

		} finally {
			// cleanup
			setup.removeAdds();
		}

	} // end of testFindBySiteID

	public void testFindBySiteIDInvalidSiteIDGetsNothing() throws Exception {

		try {
			setup.trackAdds();

			// do the test
			Collection c = MediaBibTypeCircPolicy.findBySiteID(new Long(0));
			assertEquals("number of circ types in missing site", 0, c
					.size());

		} finally {
			// cleanup
			setup.removeAdds();
		}
	} // end of testFindBySiteIDInvalidSiteIDGetsNothing

	public void testFindByMediaCircTypeID() throws Exception {
		TestSiteMedia site = new TestSiteMedia();
		TestBibAndCopy bibCopy = new TestBibAndCopy();
		TestCircType circType = TestCircType.getInstance();
		try {
			setup.trackAdds();
			setup.add(site);
			setup.add(circType);
			setup.add(bibCopy, site);
			TestBibHelper.setSiteBibMediaCircType(bibCopy, circType);
			TestMediaBibTypeCircPolicy policy = TestMediaBibTypeCircPolicy
					.getInstance(bibCopy.getBibType(), circType
							.getCircTypeID());
			setup.add(policy, site);
			Collection col = MediaBibTypeCircPolicy
					.findByMediaCircTypeID(circType.getCircTypeID());
			// Only the policy added above uses the new circ type, so exactly one row is expected.
			assertEquals(1, col.size());
			Iterator iter = ObjectHelper.getIterator(col);
			while (iter.hasNext()) {
				MediaBibTypeCircPolicy mbtcp = (MediaBibTypeCircPolicy) iter
						.next();
				assertEquals(circType.getCircTypeID(), mbtcp
						.getMediaCircTypeID());
			}

		} finally {
			// clean up
			setup.removeAdds();
		}

	} // end of testFindByMediaCircTypeID

	/**
	 * This is the main method for this test case.
	 * 
	 * @param args
	 *            command-line arguments are not used
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
		String testCaseName[] = { MediaBibTypeCircPolicyDPOTest.class
				.getName() };
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	} // end of main


	/**
	 * Factory method for obtaining the active Test suite for this test case,
	 * wrapped in the entity test fixture.
	 * 
	 * @return current Test suite
	 */
	public static Test suite() {
		// get the test_type from the System properties
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite counts zero tests, so this branch always runs.
		if ((testType != null) || (newSuite == null)
				|| (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(MediaBibTypeCircPolicyDPOTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
} // end of class
