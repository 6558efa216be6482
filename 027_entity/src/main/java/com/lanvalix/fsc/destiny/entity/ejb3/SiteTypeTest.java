/*
 * Tests for the SiteType entity: creating and updating rows, rejecting a description that differs
 * only in letter case, truncating long descriptions, and the findByAll, findByDescription and
 * findByFirst finders. Each test makes its own rows through EJBHelper or TestSiteType and removes
 * them in a finally block, so the database returns to its starting rows. Tests share the static
 * EntityTestSetup, which suite() builds around the chosen tests and which supplies a site ID, a
 * connection and add/remove of fixture data. Tests that touch setup must therefore run through
 * suite(), and testFindAllWithMedia expects exactly four site types in the database before it
 * starts.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class SiteTypeTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Stays null until suite() assigns it, so any test that calls setup directly throws
     * NullPointerException when run without suite().
     */
    private static EntityTestSetup setup = null;

    public SiteTypeTest(String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Gives the District Media type a sort priority of -1 and expects findByFirst(false) to still
     * return site type 1, and findByFirst(true) to find nothing.
     */
    public void testFindByFirstSiteTypeDoesNotFindMedia() throws Exception {
        TestSiteType siteType = TestSiteType.getInstance();
        TestSiteMedia mediaSite = new TestSiteMedia();

        SiteType mediaSiteType = null;
        try {
            setup.add(siteType);
            setup.add(mediaSite);
            
            mediaSiteType = SiteType.findByPrimaryKey(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA);
            // With -1 the media type would sort ahead of every other type, so a finder that did
            // not pass over media would return it instead of ID 1.
            mediaSiteType.setSiteTypeSortPriority(-1);
            // first with media, false
            SiteType st = SiteType.findByFirst(false);
            assertEquals(new Long(1L), st.getSiteTypeID());
            // first with media, true
            try {
                st = SiteType.findByFirst(true);
                fail("Unexpected siteTypeID: " + st.getSiteTypeID());
            } catch (FinderException ex) {
                // pass!
            }
        } finally {
            setup.remove(siteType);
            setup.remove(mediaSite);
            if (mediaSiteType != null) {
                // Puts the priority back to Integer.MAX_VALUE, the value testFindAllWithMedia
                // expects the media type to have.
                mediaSiteType.setSiteTypeSortPriority(Integer.MAX_VALUE);
            }
        }
    }

    public void testCreate() throws Exception
    {
        SiteType siteType = null;
        // Eight random characters keep the description from matching an existing row.
        String DESC = RandomHelper.getChars(8);
        try
        {
            siteType = new SiteType(DESC, 4);
            siteType = EJBHelper.create(siteType);
            
            Long siteTypeID = siteType.getSiteTypeID();
            
            SiteType lookup = (SiteType)EJBHelper.findByPK(SiteType.class, siteTypeID);
            assertNotNull( "Couldn't find created siteType", lookup );
            assertEquals(4, lookup.getSiteTypeSortPriority());
            assertEquals(DESC, lookup.getSiteTypeDescription());
            // The sortable column must equal StringHelper.makeSortKey of the description with
            // argument 9999.
            assertEquals(StringHelper.makeSortKey(DESC,9999), lookup.getSiteTypeDescriptionSortable());
            
        }
        finally
        {
            EJBHelper.delete(siteType);
        }
    }

    public void testUpdate() throws Exception
    {
        SiteType siteType = null;
        String DESC = RandomHelper.getChars(8);
        String DESC2 = RandomHelper.getChars(8);
        try
        {
            siteType = new SiteType(DESC, 134);
            siteType = EJBHelper.create(siteType);
            
            
            // Reads the row back by primary key, so the checks test what was stored rather than
            // the object in memory.
            SiteType lookup = (SiteType)EJBHelper.findByPK(SiteType.class, siteType.getSiteTypeID());
            assertNotNull( "Couldn't find created siteType", lookup );
            assertEquals(134, lookup.getSiteTypeSortPriority());
            assertEquals(DESC, lookup.getSiteTypeDescription());
            
            //Now update
            lookup.setSiteTypeDescription(DESC2);
            // The instance returned by update is kept and used from here on.
            lookup = EJBHelper.update(lookup);
            
            lookup = (SiteType)EJBHelper.findByPK(SiteType.class, siteType.getSiteTypeID());
            assertNotNull( "Couldn't find created siteType", lookup );
            assertEquals(134, lookup.getSiteTypeSortPriority());
            assertEquals(DESC2, lookup.getSiteTypeDescription());
            // Changing the description must also rebuild the sortable key from the new text.
            assertEquals(StringHelper.makeSortKey(DESC2,9999), lookup.getSiteTypeDescriptionSortable());
            
            //Now update the priority
            lookup.setSiteTypeSortPriority(255);
            lookup = EJBHelper.update(lookup);
            
            lookup = (SiteType)EJBHelper.findByPK(SiteType.class, siteType.getSiteTypeID());
            assertNotNull( "Couldn't find created siteType", lookup );
            assertEquals(255, lookup.getSiteTypeSortPriority());
            assertEquals(DESC2, lookup.getSiteTypeDescription());
            
        }
        finally
        {
            EJBHelper.delete(siteType);
        }
    }

    public void testDuplicate() throws Exception
    {
        SiteType siteType = null;
        SiteType siteType2 = null;
        String DESC = RandomHelper.getChars(8);
        try
        {
            siteType = new SiteType("a" + DESC, 4);
            siteType = EJBHelper.create(siteType);
            
            // "A"+DESC differs from the first description only in the case of its first letter,
            // and the test expects create to throw RuntimeException for it.
            siteType2 = new SiteType("A" + DESC, 77);
            try
            {
               siteType2 = EJBHelper.create(siteType2);
               fail("We should have blown a duplicate exception");
            }
            catch(RuntimeException ex)
            {
                // The exception is the expected result; nothing more is checked.
                ;
            }
        }
        finally
        {
            EJBHelper.delete(siteType);
        }
    }
    
    public void testOverflow() throws Exception {
        SiteType siteType = null;
        SiteType siteType2 = null;
        SiteType siteType3 = null;
        // 200 characters is longer than the stored width; both description and sortable key are
        // expected back at 50 characters.
        String DESC = RandomHelper.getChars(200);
        // "04 " plus 50 characters is 53 long, so the stored description is cut to 50 and the
        // sortable key is expected to come from those first 50 characters.
        String DESC2 = "04 " +  RandomHelper.getChars(50);
		// "05 " plus 20 characters is 23 long, which fits, so the key is built from the whole
		// string.
		String DESC3 = "05 " + RandomHelper.getChars(20);
        try
        {
            siteType = new SiteType(DESC, 4);
            siteType = EJBHelper.create(siteType);
            // Reads the row back as a SiteTypeVO rather than a SiteType.
            SiteTypeVO lookup = (SiteTypeVO)EJBHelper.findByPK(SiteTypeVO.class, siteType.getSiteTypeID());
            
            assertNotNull( "Couldn't find created siteType", lookup );
            
            assertTrue("description not truncated", lookup.getSiteTypeDescription().length() == 50);
            assertTrue("sortable not truncated", lookup.getSiteTypeDescriptionSortable().length() == 50);
            
			siteType2 = new SiteType(DESC2, 5);
			siteType2 = EJBHelper.create(siteType2);
            lookup = (SiteTypeVO)EJBHelper.findByPK(SiteTypeVO.class, siteType2.getSiteTypeID());
			assertNotNull("Couldn't find created siteType 2", lookup);
			assertTrue("description not truncated", lookup.getSiteTypeDescription().length() == 50);
            assertEquals("sortable not correct", StringHelper.makeSortKey(StringHelper.leftMost(DESC2,50),9999), lookup.getSiteTypeDescriptionSortable());
            
			siteType3 = new SiteType(DESC3, 6);
            siteType3 = EJBHelper.create(siteType3);
            lookup = (SiteTypeVO)EJBHelper.findByPK(SiteTypeVO.class, siteType3.getSiteTypeID());
            assertNotNull("Couldn't find created siteType 3", lookup);
            assertEquals("sortable not correct", StringHelper.makeSortKey(DESC3, 9999), lookup.getSiteTypeDescriptionSortable());
        }
        finally
        {
            EJBHelper.delete(siteType);
            EJBHelper.delete(siteType2);
            EJBHelper.delete(siteType3);
        }        
    }


    public void testFindByAllWithSitesAttached() throws Exception {
        Long siteID = setup.getSiteID();
        Collection<SiteType> coll;
        SiteType siteType = null;
        try {

            siteType = new SiteType(RandomHelper.getChars(10), 11);

            // findByAll(true) returns only site types with a site attached; the test expects none
            // before it attaches one.
            coll = SiteType.findByAll(true);
            assertEquals("No siteTypes with sites attached yet", 0, coll.size());

            siteType = EJBHelper.create(siteType);
            // Points the setup's site at the new type, so exactly that one type should now be
            // returned.
            TestSiteHelper.attachSiteToSiteType(siteID, siteType.getSiteTypeID());

            coll = SiteType.findByAll(true);
            assertEquals("1 site type is attached", 1, coll.size());
            assertEquals("Site Name", siteType.getSiteTypeDescription(), coll.iterator().next().getSiteTypeDescription());
        } finally {
            // Detaches the site first, so it no longer refers to the type that is deleted next.
            TestSiteHelper.detachSiteFromSiteType(siteID);
            EJBHelper.delete(siteType);
        }
    }
    
    public void testFindAllWithMedia() throws Exception {        
        SiteType siteType1 = null;
        SiteType siteType2 = null;
        SiteType siteType3 = null;
        String A12 = "ABOGUS12";
        String F11 = "FBOGUS11B";
        String Z11 = "ZBOGUS11A";

        TestSiteMedia tms = new TestSiteMedia();
        
        try {
            Collection<SiteType> ctColl = SiteType.findByAll(false);
            
            // Baseline count of site types; adding the media fixture raises it to five.
            final int NUM_SITETYPES = 4;
            
            assertEquals("This test will not work because you have extra siteTypes in your database already", NUM_SITETYPES, ctColl.size());
            
            setup.add(tms);
            ctColl = SiteType.findByAll(false);
            assertEquals("This test will not work because you have extra siteTypes in your database already", NUM_SITETYPES + 1, ctColl.size());
            
            // Z11 and F11 share priority 11, and A12 has priority 12 although it is first
            // alphabetically.
            siteType1 = new SiteType(Z11, 11);
            siteType1 = EJBHelper.create(siteType1);

            siteType2 = new SiteType(F11, 11);
            siteType2 = EJBHelper.create(siteType2);

            siteType3 = new SiteType(A12, 12);
            siteType3 = EJBHelper.create(siteType3);
            
            ctColl = SiteType.findByAll(false);
            // Eight rows: four baseline, the three created here, and District Media.
            assertEquals("Invalid count of sitetypes in site", NUM_SITETYPES + 3 + 1, ctColl.size()); // special case for media

            
            // The expected order is by sort priority, then by description: F11 before Z11 on the
            // tie at 11, then A12 at 12, and media at Integer.MAX_VALUE last.
            Iterator i = ctColl.iterator();
            SiteType item = null;
            
            item = (SiteType)i.next();
            assertEquals("sitetype 1: priority", 1, item.getSiteTypeSortPriority());
            assertEquals("sitetype 1: desc", "Elementary Schools", item.getSiteTypeDescription());
            item = (SiteType)i.next();
            assertEquals("sitetype 2: priority", 2, item.getSiteTypeSortPriority());
            assertEquals("sitetype 2: desc", "Middle Schools", item.getSiteTypeDescription());
            item = (SiteType)i.next();
            assertEquals("sitetype 3: priority", 3, item.getSiteTypeSortPriority());
            assertEquals("sitetype 3: desc", "High Schools", item.getSiteTypeDescription());
            item = (SiteType)i.next();
            // F11 comes before Z11 although Z11 was created first, so the tie at priority 11 is
            // broken by description.
            assertEquals("First sitetype: priority", 11, item.getSiteTypeSortPriority());
            assertEquals("First sitetype: desc", F11, item.getSiteTypeDescription());
            item = (SiteType)i.next();
            assertEquals("sitetype 2: priority", 11, item.getSiteTypeSortPriority());
            assertEquals("sitetype 2: desc", Z11, item.getSiteTypeDescription());
            item = (SiteType)i.next();
            assertEquals("sitetype 3: priority", 12, item.getSiteTypeSortPriority());
            assertEquals("sitetype 3: desc", A12, item.getSiteTypeDescription());
            item = (SiteType)i.next();
            assertEquals("sitetype 4: priority", Integer.MAX_VALUE, item.getSiteTypeSortPriority());
            assertEquals("sitetype 4: desc", "District Media", item.getSiteTypeDescription());
            
            
        } finally {
            EJBHelper.delete(siteType1);            
            EJBHelper.delete(siteType2);            
            EJBHelper.delete(siteType3);   
            
            setup.remove(tms);
        }
    }

    public void testFindByDescription() throws Exception
    {
        SiteType siteType1 = null;
        String DESC = RandomHelper.getChars(9);
        try
        {
            siteType1 = new SiteType(DESC, 11);
            siteType1 = EJBHelper.create(siteType1);

            SiteType siteType = SiteType.findByDescription(DESC);
            assertNotNull(siteType);
            assertEquals(siteType1.getSiteTypeID(),siteType.getSiteTypeID());

            //Now try one that doesn't exist
            try
            {
                // A description with no row is expected to throw FinderException rather than
                // return null.
                siteType = SiteType.findByDescription("not there");
                fail("this description doesn't exist - should have gotten a finderexception");
            }
            catch (FinderException ex)
            {
                ; //ok
            }
        }
        finally
        {
            EJBHelper.delete(siteType1);            
        }
    }
    
    public void testFindByDescriptionUsesSortKey() throws Exception {        
        Long siteTypeID = null;

        try {
            siteTypeID = TestSiteType.addSiteType("Pickle", 50);
            // Looking up "Pickle'" must return the row stored as "Pickle", so the finder is
            // expected to compare sort keys, under which the two are equal.
            assertEquals(siteTypeID, SiteType.findByDescription("Pickle'").getSiteTypeID());
        } finally {
            TestSiteType.removeSiteType(siteTypeID);
        }        
    }
    
    public void testFindByFirst() throws Exception {
        // Holds the IDs of the five rows made here so the finally block can remove them.
        Long[] siteTypes = new Long[5];
        try {
            siteTypes[0] = TestSiteType.addSiteType("M", 1);
            siteTypes[1] = TestSiteType.addSiteType("A1", 1);
            siteTypes[2] = TestSiteType.addSiteType("C", 1);
            // A2 and S get priority 0, below the other rows at 1, so one of them comes first; A2
            // sorts ahead of S by description, so findByFirst(false) should return A2.
            siteTypes[3] = TestSiteType.addSiteType("A2", 0);
            siteTypes[4] = TestSiteType.addSiteType("S", 0);
            SiteType st = SiteType.findByFirst(false);
            assertEquals(siteTypes[3], st.getSiteTypeID());            
            try {
                // findByFirst(true) is expected to find nothing here and throw FinderException.
                st = SiteType.findByFirst(true);
                fail("Should have received a finder exception");
            } catch (FinderException ex) {
                
            }            
        } finally {
            // Removes all five rows through the setup's connection.
            TestSiteType.removeSiteTypes(setup.getConnection(), siteTypes);
        }
    }
    
    /**
     * Sets up logging, then runs this class by name through DestinyTestRunner.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String className = SiteTypeTest.class.getName();
        String[] testCaseName = {className};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds a suite that holds only testFindAllWithMedia, unless the test_type system property is
     * set, in which case getSpecificTestMethods picks the tests instead.
     */
    public static Test suite(){
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new SiteTypeTest("testFindAllWithMedia"));
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(SiteTypeTest.class);
        }
        
        // Wraps the suite in EntityTestSetup and keeps it in the static field, so each test can
        // reach the fixtures and the connection.
        setup = new EntityTestSetup(newSuite);
        return setup;
        
    }

}
