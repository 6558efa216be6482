/*
 * Server-side tests for PatronVO, the value object for Patron, covering four things. They check
 * field-by-field copying from entity to VO through getVO and initialize, and copying back through
 * merge. They check the per-field dirty flags on TestPatron and PatronVO, and the preferred-site
 * auto-correction on a patron's site-patron list. Tests that persist data call setup.trackAdds()
 * before setup.add(), and setup.removeAdds() in finally, so rows added during the test are cleaned
 * up. The static setup is created by suite() and must exist before any test runs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public final class PatronVOTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Created in suite(); every persisting test relies on it for trackAdds, add and removeAdds.
	 */
	private static EntityTestSetup setup;

	public PatronVOTest(String name)
	{
		super(name);
	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
    protected void setUp() throws Exception
	{
		super.setUp();

	}

	/* (non-Javadoc)
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
    protected void tearDown() throws Exception
	{
		super.tearDown();

	}

	public void testInitializeAndMerge() throws Exception
	{
		try
		{
			// Must come before setup.add, so the TestPatron added below is recorded and removed by
			// removeAdds in finally.
			setup.trackAdds();
			TestPatron tp = TestPatron.getInstance();
			tp.setDistrictID("D");
			tp.setEmailAddress1("sdfasdf");
			tp.setEmailAddress2("dslfaksjdf");
			tp.setFirstName("klsdfj");
			tp.setGender("x");
			tp.setLastFirstMiddleName("lastfirstmid");
			// This second setFirstName overwrites the earlier value, so "fir" is the stored first
			// name.
			tp.setFirstName("fir");
			tp.setLastName("last");
			tp.setMiddleName("mid");
			tp.setNickname("sazdlkfj");
			tp.setPictureName("asdflkj");
			tp.setGradeLevel("GL");
			tp.setGraduationYear(new Integer(2000));
			tp.setBirthDate(TimestampHelper.getNow());
            tp.setUpdated(TimestampHelper.getYesterday());
		    tp.setManageReadingPaths(PatronSpecs.MANAGE_READING_PATHS_TRUE);
			setup.add(tp);
			// Reloading by primary key makes the comparisons below run against what was persisted,
			// not against the in-memory TestPatron.
			Patron p = Patron.findByPrimaryKey(tp.getPatronID());
			assertNotNull("sp", p.getPreferredSitePatron());
			PatronVO vo = p.getVO();
			SitePatronVO spvo = vo.getPreferredSitePatronVO();
			assertNotNull("spvo", spvo);
			assertEquals(p.getDistrictID(), vo.getDistrictID());
			assertEquals(p.getEmailAddress1(), vo.getEmailAddress1());
			assertEquals(p.getEmailAddress2(), vo.getEmailAddress2());
			assertEquals(p.getFirstName(), vo.getFirstName());
			assertEquals(p.getGender(), vo.getGender());
			assertEquals(p.getLastFirstMiddleName(), vo.getLastFirstMiddleName());
			assertEquals(p.getLastName(), vo.getLastName());
			assertEquals(p.getMiddleName(), vo.getMiddleName());
			assertEquals(p.getNickname(), vo.getNickname());
			assertEquals(p.getPictureName(), vo.getPictureName());
			assertEquals(p.getSortableFirstName(), vo.getSortableFirstName());
			assertEquals(p.getSortableLastName(), vo.getSortableLastName());
			assertEquals(p.getSortableMiddleName(), vo.getSortableMiddleName());
			assertEquals(p.getSortableNickName(), vo.getSortableNickName());
			assertEquals(p.getGradeLevel(), vo.getGradeLevel());		
			assertEquals(p.getGraduationYear(), vo.getGraduationYear());
			// Only the number of site patrons is compared here, not their contents.
			assertEquals(p.getSitePatrons().size(), vo.getSitePatronVOs().size());
            assertEquals(p.getBirthDate(), vo.getBirthDate());
            assertEquals(p.getUpdated(), vo.getUpdated());
            assertEquals(p.getUserID(), vo.getUserID());
		    assertEquals(p.getManageReadingPaths(), vo.getManageReadingPaths());
			// The preferred site-patron VO coming out of getVO is already dirty. The next line
			// pins the number of dirty fields at exactly 2, so a change in how getVO fills it
			// would break this test.
			assertTrue(spvo.isDirty());
			assertEquals("Should have 2 dirty fields", 2, spvo.listDirtyFields().length);
			// Writes the VO back onto the entity. The preferred site patron must still be present
			// afterwards.
			vo.merge(p);
			assertNotNull("new spvo", p.getPreferredSitePatron());
			p.setDistrictID("SDFSDFSADF");
			// A blank VO from EJBHelper.getVO is filled by initialize after districtID was
			// changed. The first assertion therefore checks that initialize reads the entity's
			// current values.
			vo = (PatronVO) EJBHelper.getVO(PatronVO.class);
			vo.initialize(p);
			assertEquals(p.getDistrictID(), vo.getDistrictID());
			assertEquals(p.getEmailAddress1(), vo.getEmailAddress1());
			assertEquals(p.getEmailAddress2(), vo.getEmailAddress2());
			assertEquals(p.getFirstName(), vo.getFirstName());
			assertEquals(p.getGender(), vo.getGender());
			assertEquals(p.getLastFirstMiddleName(), vo.getLastFirstMiddleName());
			assertEquals(p.getLastName(), vo.getLastName());
			assertEquals(p.getMiddleName(), vo.getMiddleName());
			assertEquals(p.getNickname(), vo.getNickname());
			assertEquals(p.getPictureName(), vo.getPictureName());
			assertEquals(p.getSortableFirstName(), vo.getSortableFirstName());
			assertEquals(p.getSortableLastName(), vo.getSortableLastName());
			assertEquals(p.getSortableMiddleName(), vo.getSortableMiddleName());
			assertEquals(p.getSortableNickName(), vo.getSortableNickName());		
			assertEquals(p.getGraduationYear(), vo.getGraduationYear());		
			assertEquals(p.getGradeLevel(), vo.getGradeLevel());
			assertEquals(p.getSitePatrons().size(), vo.getSitePatronVOs().size());
			assertEquals(p.getBirthDate(), vo.getBirthDate());
			assertEquals(p.getUpdated(), vo.getUpdated());
			assertEquals(p.getUserID(), vo.getUserID());
	        assertEquals(p.getManageReadingPaths(), vo.getManageReadingPaths());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	public void testInitializeAndMergeNullBarcode() throws Exception
	{
		try
		{
			setup.trackAdds();
			TestPatron tp = TestPatron.getInstance();
			tp.setDistrictID("D");
			tp.setEmailAddress1("sdfasdf");
			tp.setEmailAddress2("dslfaksjdf");
			tp.setFirstName("klsdfj");
			tp.setGender("x");
			tp.setLastFirstMiddleName("lastfirstmid");
			tp.setFirstName("fir");
			tp.setLastName("last");
			tp.setMiddleName("mid");
			tp.setNickname("sazdlkfj");
			tp.setPictureName("asdflkj");
            tp.setBirthDate(TimestampHelper.getNow());
            tp.setUpdated(TimestampHelper.getYesterday());
			setup.add(tp);
			Patron p = Patron.findByPrimaryKey(tp.getPatronID());
			assertNotNull("sp", p.getPreferredSitePatron());
			PatronVO vo = p.getVO();
			SitePatronVO spvo = vo.getPreferredSitePatronVO();
			assertNotNull("spvo", spvo);
			// With the VO's barcode cleared, merge must still leave the entity's preferred site
			// patron with a non-null barcode.
			spvo.setPatronBarcode(null);
			vo.merge(p);
			assertNotNull(p.getPreferredSitePatron().getPatronBarcode());
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testIsDirty() throws Exception
	{
	    try
	    {
	        setup.trackAdds();
	        TestPatron tp = TestPatron.getInstance();
	        // Clears every flag, so each flag asserted false below starts clean. Each setter after
	        // that must set its own flag.
	        tp.resetDirtyFlags(false);
	        assertFalse(tp.isDistrictIDDirty());
	        assertFalse(tp.isBirthDateDirty());
	        assertFalse(tp.isFirstNameDirty());
	        assertFalse(tp.isMiddleNameDirty());
	        assertFalse(tp.isLastNameDirty());
	        assertFalse(tp.isUpdatedDirty());
	        assertFalse(tp.isGenderDirty());
	        assertFalse(tp.isSitePatronVOsDirty());
            tp.setDistrictID("blah");
	        tp.setBirthDate(TimestampHelper.getYesterday());
	        tp.setFirstName("asldf");
	        tp.setMiddleName("sldfkj");
	        tp.setLastName("dlfkajsdf");
	        tp.setUpdated(TimestampHelper.getNow());
	        tp.setGender("dszf");
	        // Even an empty list counts as a change to the site-patron list.
	        tp.setSitePatronVOs(new ArrayList<SitePatronVO>());
            assertTrue(tp.isDistrictIDDirty());
	        assertTrue(tp.isBirthDateDirty());
	        assertTrue(tp.isFirstNameDirty());
	        assertTrue(tp.isMiddleNameDirty());
	        assertTrue(tp.isLastNameDirty());
	        assertTrue(tp.isUpdatedDirty());
	        assertTrue(tp.isGenderDirty());
	        assertTrue(tp.isSitePatronVOsDirty());
	       
	        // A new instance is persisted so the checks below run against a stored patron.
	        tp = TestPatron.getInstance();
	        setup.add(tp);
	        
	        tp.resetDirtyFlags(false);
	        assertFalse(tp.isDirty());
	        // Setting the list to the very list it already holds still marks it dirty. The setter
	        // does not compare old and new values.
	        tp.setSitePatronVOs(tp.getSitePatronVOs());
	        assertTrue(tp.isSitePatronVOsDirty());
	        assertTrue(tp.isDirty());
	        tp.resetDirtyFlags(false);
	        Patron p = Patron.findByPrimaryKey(tp.getPatronID());
	        SitePatronVO vo = p.getPreferredSitePatron().getVO();
	        List<SitePatronVO> voList = new ArrayList<SitePatronVO>();
	        voList.add(vo);
	        
	        // A second, independent load of the same patron gives a separate PatronVO and
	        // site-patron VO to change.
	        Patron p2 = Patron.findByPrimaryKey(tp.getPatronID());
	        PatronVO pv2 = p2.getVO();
	        SitePatronVO vo2 = pv2.getPreferredSitePatronVO();
	        List<SitePatronVO> voList2 = new ArrayList<SitePatronVO>();
	        voList2.add(vo2);

	        EJBHelper.forceWrite();

	        // The checks below assert on tp while changing only pv2 and voList2. Changes to other
	        // VO objects for the same patron must leave tp's flags untouched.
	        pv2.resetDirtyFlags(false);
	        assertFalse(tp.isSitePatronVOsDirty());
	        assertFalse(tp.isDirty());
	        pv2.setSitePatronVOs(voList);
	        assertFalse(tp.isSitePatronVOsDirty());
	        assertFalse(tp.isDirty());	    
	    
	        voList2.get(0).setUserField1("Dirty Data");
	        assertFalse(tp.isSitePatronVOsDirty());
	        assertFalse(tp.isDirty());

	        // vo2 is merged into a new SitePatron, and its VO is then edited and set on pv2.
	        // Setting this list must mark pv2's list and pv2 itself dirty.
	        SitePatron sp = new SitePatron();
	        voList2.get(0).merge(sp);
	        SitePatronVO vo3 = sp.getVO();
	        List<SitePatronVO> newList = new ArrayList<SitePatronVO>();
	        newList.add(vo3);
	        newList.get(0).setUserField1("Dirty Data Again");
	        pv2.setSitePatronVOs(newList);
	        assertTrue(pv2.isSitePatronVOsDirty());
	        assertTrue(pv2.isDirty());
	    }
	    finally
	    {
	        setup.removeAdds();
	    }
	}

	/**
	 * No database access happens here; only in-memory VOs are built. The test relies on
	 * addSitePatron keeping insertion order, so indexes 0, 1 and 2 hold sites 100, 101 and 102.
	 */
	public void testAutoCorrectPreferredSiteIfNoneFound() throws Exception {
		PatronVO vo = (PatronVO) EJBHelper.getVO(PatronVO.class);
		
		// Add 3 site patron VOs
		SitePatronVO spvo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
		spvo.setPreferredSite(false);
		spvo.setSiteID(new Long(100));
		vo.addSitePatron(spvo);
		
		spvo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
		spvo.setPreferredSite(false);
		spvo.setSiteID(new Long(101));
		vo.addSitePatron(spvo);
		
		spvo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
		spvo.setPreferredSite(false);
		spvo.setSiteID(new Long(102));
		vo.addSitePatron(spvo);
		
		// Test auto set when user does not have preferred site and no site ID is passed in for preferred site.
		boolean retval = vo.autoCorrectPreferredSiteIfNoneFound(null);
		assertTrue(retval);
		assertTrue(vo.getSitePatronVOs().get(0).isPreferredSite());

		// Reset and test auto set when user does not have preferred site and site ID is passed in for preferred site.
		vo.getSitePatronVOs().get(0).setPreferredSite(false);
		// With site 101 passed, the entry whose site ID is 101 (index 1) becomes preferred instead
		// of the first one.
		retval = vo.autoCorrectPreferredSiteIfNoneFound(101L);
		assertTrue(retval);
		assertEquals(new Long(101), vo.getSitePatronVOs().get(1).getSiteID());
		assertTrue(vo.getSitePatronVOs().get(1).isPreferredSite());
		
		// Test invoking call when user has preferred site set
		retval = vo.autoCorrectPreferredSiteIfNoneFound(102L);
		assertFalse(retval);
		assertEquals(new Long(101), vo.getSitePatronVOs().get(1).getSiteID());
		assertTrue(vo.getSitePatronVOs().get(1).isPreferredSite());
		assertEquals(new Long(102), vo.getSitePatronVOs().get(2).getSiteID());
		assertFalse(vo.getSitePatronVOs().get(2).isPreferredSite());
	}
	
	public static void main(String[] args)
	{
		// Configures logging through DestinyConfigurator before the runner starts.
		DestinyConfigurator.configure();

		String[] testCaseName = { PatronVOTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		// countTestCases() is 0 on the new suite, so the else branch always builds it with
		// getSpecificTestMethods.
		if (testType == null && newSuite != null && newSuite.countTestCases() > 0)
		{
			// Do nothing
		}
		else
		{
			newSuite = getSpecificTestMethods(PatronVOTest.class);
		}

		// Stored statically so the test methods can reach the same EntityTestSetup that wraps the
		// suite.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
}
