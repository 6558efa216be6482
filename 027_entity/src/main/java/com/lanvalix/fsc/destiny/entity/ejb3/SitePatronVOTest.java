/*
 * Tests the value object of a SitePatron entity: copying entity fields into a VO, tracking dirty
 * flags on that VO, and merging it with the entity, plus a check that a new VO carries a PatronVO.
 * testInitializeAndMerge first sets every entity field and compares it with getVO. It then clears
 * the VO's dirty flags, changes each field on the VO, confirms the flags turn on, and calls merge.
 * Afterwards entity and VO must agree on each compared field. The static EntityTestSetup is built
 * in suite(), and tests add data between trackAdds and removeAdds.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public final class SitePatronVOTest extends DestinyTestCase
{
	public SitePatronVOTest(String name)
	{
		super(name);
	}

	/**
	 * Called before each test; failed or not.
	 */
	@Override
	protected void setUp() throws Exception
	{
		super.setUp();

	}

	/**
	 * Called after each test
	 */
	@Override
	protected void tearDown() throws Exception
	{
		super.tearDown();

	}

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";
	/**
	 * Assigned only in suite(); each test uses it to add data and clean up.
	 */
	private static EntityTestSetup setup;

	public void testInitializeAndMerge() throws Exception
	{
		try
		{
			setup.trackAdds();

			TestPatron tp = TestPatron.getInstance();
			setup.add(tp);

			SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), tp.getPatronID());
			sp.setAcceptableUsePolicyOnFile(true);
			sp.setCardExpires(TimestampHelper.getYesterday());
			sp.setCreated(TimestampHelper.getYesterday());
			sp.setLanvalixEBookBookingNotification(true);
			// Passing each current value back leaves the homeroom, patron, patron type and role
			// IDs unchanged while still calling their setters.
			sp.setHomeroomID(sp.getHomeroomID());
			sp.setPatronBarcode("P 88");
			sp.setPatronID(sp.getPatronID());
			sp.setPatronTypeID(sp.getPatronTypeID());
			sp.setRoleID(sp.getRoleID());
			sp.setSiteID(setup.getSiteID());
			sp.setStatus(SitePatronSpecs.STATUS_INACTIVE);
			sp.setTeacher(true);
			sp.setUpdated(TimestampHelper.getYesterday());
			sp.setUserField1("1");
			sp.setUserField2("2");
			sp.setUserField3("3");
			sp.setUserField4("4");
			sp.setUserField5("5");

			// Each field of the VO must equal the value just set on the entity.
			SitePatronVO vo = sp.getVO();

			assertEquals(sp.isAcceptableUsePolicyOnFile(), vo.isAcceptableUsePolicyOnFile());
			assertEquals(sp.getCardExpires(), vo.getCardExpires());
			assertEquals(sp.getCreated(), vo.getCreated());
			assertEquals(sp.isLanvalixEBookBookingNotification(), vo.isLanvalixEBookBookingNotification());
			assertEquals(sp.getHomeroomID(), vo.getHomeroomID());
			assertEquals(sp.getPatronBarcode(), vo.getPatronBarcode());
			assertEquals(sp.getPatronID(), vo.getPatronID());
			assertEquals(sp.getPatronTypeID(), vo.getPatronTypeID());
			assertEquals(sp.getRoleID(), vo.getRoleID());
			assertEquals(sp.getSiteID(), vo.getSiteID());
			assertEquals(sp.getStatus(), vo.getStatus());
			assertEquals(sp.isTeacher(), vo.isTeacher());
			assertEquals(sp.getUpdated(), vo.getUpdated());
			assertEquals(sp.getUserField1(), vo.getUserField1());
			assertEquals(sp.getUserField2(), vo.getUserField2());
			assertEquals(sp.getUserField3(), vo.getUserField3());
			assertEquals(sp.getUserField4(), vo.getUserField4());
			assertEquals(sp.getUserField5(), vo.getUserField5());


			/* end initialize */

			TestHomeroom hr = TestHomeroom.getInstance();
			// A new homeroom and a second site provide IDs that are then put into the VO's
			// homeroom and site fields.
			setup.add(hr);

			TestSite site2 = new TestSite();
			setup.add(site2);

			// Clears all dirty flags so that the setters below are the only source of the flags
			// the later assertions expect to be set.
			vo.resetDirtyFlags(false);
			assertFalse("isDirty", vo.isDirty());
			assertFalse("isTeacherDirty", vo.isTeacherDirty());
			assertFalse("isStatusDirty", vo.isStatusDirty());
			assertFalse("isCardExpiresDirty", vo.isCardExpiresDirty());
			assertFalse("isUserField1Dirty", vo.isUserField1Dirty());

			vo.setAcceptableUsePolicyOnFile(false);
			vo.setCardExpires(TimestampHelper.getTomorrow());
			vo.setCreated(TimestampHelper.getTomorrow());
			vo.setLanvalixEBookBookingNotification(false);
			vo.setHomeroomID(hr.getHomeroomID());
			vo.setPatronBarcode("P 99");
			vo.setPatronID(vo.getPatronID());
			vo.setPatronTypeID(vo.getPatronTypeID());
			vo.setRoleID(vo.getRoleID());
			vo.setSiteID(site2.getSiteID());
			vo.setStatus(SitePatronSpecs.STATUS_ACTIVE);
			vo.setTeacher(false);
			vo.setUpdated(TimestampHelper.getTomorrow());
			vo.setUserField1("1a");
			vo.setUserField2("2a");
			vo.setUserField3("3a");
			vo.setUserField4("4a");
			vo.setUserField5("5a");

			assertTrue("isDirty", vo.isDirty());
			assertTrue("isTeacherDirty", vo.isTeacherDirty());
			assertTrue("isStatusDirty", vo.isStatusDirty());
			assertTrue("isCardExpiresDirty", vo.isCardExpiresDirty());
			assertTrue("isUserField1Dirty", vo.isUserField1Dirty());

			// After the merge, the entity and the VO must agree on every field compared below.
			vo.merge(sp);

			assertEquals(sp.isAcceptableUsePolicyOnFile(), vo.isAcceptableUsePolicyOnFile());
			assertEquals(sp.getCardExpires(), vo.getCardExpires());
			assertEquals(sp.getCreated(), vo.getCreated());
			assertEquals(sp.isLanvalixEBookBookingNotification(), vo.isLanvalixEBookBookingNotification());
			assertEquals(sp.getHomeroomID(), vo.getHomeroomID());
			assertEquals(sp.getPatronBarcode(), vo.getPatronBarcode());
			assertEquals(sp.getPatronID(), vo.getPatronID());
			assertEquals(sp.getPatronTypeID(), vo.getPatronTypeID());
			assertEquals(sp.getRoleID(), vo.getRoleID());
			assertEquals(sp.getSiteID(), vo.getSiteID());
			assertEquals(sp.getStatus(), vo.getStatus());
			assertEquals(sp.isTeacher(), vo.isTeacher());
			assertEquals(sp.getUserField1(), vo.getUserField1());
			assertEquals(sp.getUserField2(), vo.getUserField2());
			assertEquals(sp.getUserField3(), vo.getUserField3());
			assertEquals(sp.getUserField4(), vo.getUserField4());
			assertEquals(sp.getUserField5(), vo.getUserField5());


		}
		finally
		{
			setup.removeAdds();
		}



	}


    /*
	 * Checks that a new SitePatronVO comes with a default PatronVO.
     */
    public void testSitePatronVOHasDefaultPatronVO() throws Exception
    {
    	// The cast is needed because getVO is called with a class and its result is cast here; the
    	// new VO must already hold a PatronVO.
    	SitePatronVO spvo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
    	assertNotNull("Should have patron VO", spvo.getPatronVO());
    }

	/** 	This runs the suite.
	 *
	 * 	@param	args	not used
	 */
	public static void main(String[] args)
	{
		// Runs the log4j configurator before the test runner starts.
		DestinyConfigurator.configure();
		String[] testCaseName = { SitePatronVOTest.class.getName() };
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
		// A freshly created TestSuite has no test cases, so this branch is always taken and the
		// suite is built by getSpecificTestMethods.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
			newSuite = getSpecificTestMethods(SitePatronVOTest.class);

		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
