/*
 * Exercises create, read, update and delete of a bib asset value object through EJBHelper against
 * the database. suite() builds the test suite and wraps it in an EntityTestSetup kept in the
 * static setup field. The test method relies on that field to add bibs and an asset template, then
 * to remove everything it tracked, so suite() has to run first. Until then the field is null.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class is the test for the EJB3 - BibAsset using the VO.
 */
public final class BibAssetVOTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Shared by every test instance and assigned only in suite(), so the setup object also
	 * controls the database connection and test data lifetime.
	 */
	private static EntityTestSetup setup;

	public BibAssetVOTest(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();

	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Test that we can do Create, Read, Update, Delete on BibAssetVO
	 */
	public void testAssetVO_CRUD() throws Exception {
		try {
			// Track all the bibIDs added - an easy way to rollback if there is a failure
			setup.trackAdds();

			// We need some bibs for our new BibAssets
			TestBib bib = new TestBib();
			TestBib bib2 = new TestBib();

			TestAssetTemplate tat = TestAssetTemplate.getInstance();

			// Test Setup
			setup.add(bib, setup.getSiteID());
			setup.add(bib2, setup.getSiteID());
			setup.add(tat, setup.getSiteID());

			// A fresh VO from getVO() must have every checked field null, so the values asserted
			// after create come only from the setters below.
			BibAssetVO vo = BibAsset.getVO();
			assertNull("bibID", vo.getBibID());
			assertNull("bibMaster", vo.getBibMaster());
			assertNull("replPrice", vo.getReplacementPrice());
			assertNull("templateID", vo.getTemplateID());

			// Creating a valid VO
			vo.setBibID(bib.getBibID());
			vo.setReplacementPrice(new Long(2323));
			vo.setTemplateID(new Long(1));

			vo = EJBHelper.create(vo);
			assertEquals("bibID", bib.getBibID(), vo.getBibID());
			// The bibMaster relation is resolved from the stored bibID, so create links the new
			// asset to the bib that setup added above.
			assertEquals("bibMaster", bib.getBibID(), vo.getBibMaster().getBibID());
			assertEquals("replPrice", new Long(2323), vo.getReplacementPrice());
			assertEquals("templateID", new Long(1), vo.getTemplateID());

			// Retrieving a VO from primary key
			vo = (BibAssetVO) EJBHelper.findByPK(BibAssetVO.class, bib.getBibID());
			assertEquals("bibID", bib.getBibID(), vo.getBibID());
			assertEquals("bibMaster", bib.getBibID(), vo.getBibMaster().getBibID());
			assertEquals("replPrice", new Long(2323), vo.getReplacementPrice());
			assertEquals("templateID", new Long(1), vo.getTemplateID());

			// Retrieving a VO from VO
			vo = EJBHelper.findByPK(vo);
			assertEquals("bibID", bib.getBibID(), vo.getBibID());
			assertEquals("bibMaster", bib.getBibID(), vo.getBibMaster().getBibID());
			assertEquals("replPrice", new Long(2323), vo.getReplacementPrice());
			assertEquals("templateID", new Long(1), vo.getTemplateID());


			// EJBHelper update
			vo.setReplacementPrice(new Long(4545));
			// Switches to the template added by setup, so the update changes both fields away from
			// the values written by create.
			vo.setTemplateID(tat.getAssetTemplateID());
			vo = EJBHelper.update(vo);
			assertEquals("bibID", bib.getBibID(), vo.getBibID());
			assertEquals("bibMaster", bib.getBibID(), vo.getBibMaster().getBibID());
			assertEquals("replPrice", new Long(4545), vo.getReplacementPrice());
			assertEquals("templateID", tat.getAssetTemplateID(), vo.getTemplateID());

			// EJBHelper delete
			EJBHelper.delete(vo);
			// After delete, the finder must throw FinderException; returning normally reaches
			// fail, and any other exception propagates out of the test.
			try {
				BibAsset.findByPrimaryKey(bib.getBibID());
				fail("vo should be gone");
			} catch (FinderException ex) {
			}
		} finally {
			// Runs even when an assertion fails, undoing every add recorded since trackAdds.
			setup.removeAdds(); // delete any data added during this test
		}
	}

	public static void main(String[] args) {
		// Logging is configured before the runner starts because main runs outside any other
		// setup.
		DestinyConfigurator.configure();
		String[] testCaseName = { BibAssetVOTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new BibAssetVOTest("testAssetVO_CRUD"));

		// The suite already holds one test, so it is replaced by getSpecificTestMethods only when
		// the test_type system property is set.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(BibAssetVOTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
