/*
 * Runs one round trip of BibLibraryVO through EJBHelper: a blank VO from getVO, then create, two
 * forms of lookup by key, update and delete, with every field asserted after each step. Two
 * TestBib rows are added through the shared EntityTestSetup and any BibLibrary rows for them are
 * deleted, so the first bib's ID can key a fresh BibLibrary record. The static setup is built in
 * suite(), and the test reads the site ID from it, so suite() has to run before the test method.
 * trackAdds records what is added and removeAdds in a finally block removes it, whether or not an
 * assert fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.ibm.icu.math.BigDecimal;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class BibLibraryVOTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Determines the way the Suite is initialized, is it for district or EAR
     */
    public static final String TEST_MODE = "DISTRICT";

    /** set up the conjoinedTestSuite in this class' "suite()" method */
    private static EntityTestSetup setup = null;

    /**
     * Constructs a new test case with the specified name.
     * @param name Name of this test case.
     */
    public BibLibraryVOTest(String name)
    {
        super(name);
    }

    /**
     * Method to do any setup operations for the test case.
     */
    @Override
    protected void setUp() throws Exception
    {
        // Only delegates; the test reads the site ID from setup directly instead of keeping a
        // field.
        super.setUp();
    }

    /**
     * Method to do any tear-down operations for the test case
     */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Main test: getters, setters, Add, Modify, and Delete.
     * 
     */
    public void testLibraryVO_CRUD() throws Exception
    {

        try
        {
            // Recording starts before the bibs are added so removeAdds covers both.
            setup.trackAdds();
            TestBib bib = new TestBib();
            TestBib bib2 = new TestBib();
            setup.add(bib, setup.getSiteID());
            setup.add(bib2, setup.getSiteID());
            // Clears any BibLibrary row keyed by each test bib's ID so the create below can use
            // bib's ID as a key with no row already stored.
            EJBHelper.deleteNoThrow(BibLibrary.class, bib.getBibID());
            EJBHelper.deleteNoThrow(BibLibrary.class, bib2.getBibID());

            // A VO from getVO is expected to be blank: every object field null, the two sortable
            // grade-level ints 0 and all four flags false; this baseline makes the changes after
            // create visible.
            BibLibraryVO vo = (BibLibraryVO) EJBHelper.getVO(BibLibraryVO.class);
            assertNull("bibID", vo.getBibID());
            assertNull("bibSubType", vo.getBibSubTypeID());
            assertNull("displLCCN", vo.getDisplayableLCCN());
            assertNull("displSummary", vo.getDisplayableSummary());
            assertNull("extent", vo.getExtent());
            assertNull("extentQty", vo.getExtentQuantity());
            assertNull("extentSortKey", vo.getExtentSortKey());
            assertNull("extentUnit", vo.getExtentUnit());
            assertNull("fountas&Pinell", vo.getFountasAndPinnell());
            assertNull("fountas&PinellSort", vo.getFountasAndPinnellSortable());
            assertNull("gradeLvlDisp", vo.getInterestGradeLevelDisplayable());
            assertNull("fountas&PinellUpdate", vo.getLastFountasAndPinnellUpdate());
            assertNull("reconDate", vo.getLastReconDate());
            assertNull("lexDisp", vo.getLexileDisplayable());
            assertNull("lexSort", vo.getLexileSortable());
            assertNull("pub260a", vo.getPublisher260a());
            assertNull("readingGradeLvl", vo.getReadingGradeLevel());
            assertEquals("interestGLFromSort", 0, vo.getInterestGradeLevelFromSortable());
            assertEquals("interestGLToSort", 0, vo.getInterestGradeLevelToSortable());
            assertFalse("isBrief", vo.getIsBrief());
            assertFalse("temporary", vo.getTemporary());
            assertFalse("isReconMiss", vo.isReconMiss());
            assertFalse("isTempModified", vo.isTemporaryModified());

            // The primary key is set explicitly from the test bib
            vo.setBibID(bib.getBibID());
            // Only the key and two flags are set; every other field keeps its blank value, to show
            // what create fills in on its own.
            vo.setTemporary(true);
            vo.setReconMiss(true);
            // The asserts check the VO that create returns: fountasAndPinnell,
            // interestGradeLevelDisplayable, lexileDisplayable and lexileSortable come back as ""
            // instead of null, readingGradeLevel comes back non-null with integer value 0,
            // descriptiveCatForm reads 0, the other null fields stay null and both flags set above
            // come back true.
            vo = EJBHelper.create(vo);

            assertEquals("bibID", bib.getBibID(), vo.getBibID());
            assertNull("bibSubType", vo.getBibSubTypeID());
            assertNull("displLCCN", vo.getDisplayableLCCN());
            assertNull("displSummary", vo.getDisplayableSummary());
            assertNull("extent", vo.getExtent());
            assertNull("extentQty", vo.getExtentQuantity());
            assertNull("extentSortKey", vo.getExtentSortKey());
            assertNull("extentUnit", vo.getExtentUnit());
            assertEquals("fountas&Pinell", "", vo.getFountasAndPinnell());
            assertNull("fountas&PinellSort", vo.getFountasAndPinnellSortable());
            assertEquals("gradeLvlDisp", "", vo.getInterestGradeLevelDisplayable());
            assertNull("fountas&PinellUpdate", vo.getLastFountasAndPinnellUpdate());
            assertNull("reconDate", vo.getLastReconDate());
            assertEquals("lexDisp", "", vo.getLexileDisplayable());
            assertEquals("lexSort", "", vo.getLexileSortable());
            assertNull("pub260a", vo.getPublisher260a());
            // Compares int values, so only the integer part of readingGradeLevel is checked; a
            // null value would end in an exception rather than an assert message.
            assertEquals("readingGradeLvl", BigDecimal.ZERO.intValue(), vo.getReadingGradeLevel().intValue());
            assertEquals("interestGLFromSort", 0, vo.getInterestGradeLevelFromSortable());
            assertEquals("interestGLToSort", 0, vo.getInterestGradeLevelToSortable());
            assertFalse("isBrief", vo.getIsBrief());
            assertTrue("temporary", vo.getTemporary());
            assertTrue("isReconMiss", vo.isReconMiss());
            assertEquals("descriptiveCatForm", 0, vo.getDescriptiveCatForm());

            // findByPK
            vo = (BibLibraryVO) EJBHelper.findByPK(BibLibraryVO.class, bib.getBibID());
            assertEquals("bibID", bib.getBibID(), vo.getBibID());
            assertNull("bibSubType", vo.getBibSubTypeID());
            assertNull("displLCCN", vo.getDisplayableLCCN());
            assertNull("displSummary", vo.getDisplayableSummary());
            assertNull("extent", vo.getExtent());
            assertNull("extentQty", vo.getExtentQuantity());
            assertNull("extentSortKey", vo.getExtentSortKey());
            assertNull("extentUnit", vo.getExtentUnit());
            assertEquals("fountas&Pinell", "", vo.getFountasAndPinnell());
            assertNull("fountas&PinellSort", vo.getFountasAndPinnellSortable());
            assertEquals("gradeLvlDisp", "", vo.getInterestGradeLevelDisplayable());
            assertNull("fountas&PinellUpdate", vo.getLastFountasAndPinnellUpdate());
            assertNull("reconDate", vo.getLastReconDate());
            assertEquals("lexDisp", "", vo.getLexileDisplayable());
            assertEquals("lexSort", "", vo.getLexileSortable());
            assertNull("pub260a", vo.getPublisher260a());
            assertEquals("readingGradeLvl", BigDecimal.ZERO.intValue(), vo.getReadingGradeLevel().intValue());
            assertEquals("interestGLFromSort", 0, vo.getInterestGradeLevelFromSortable());
            assertEquals("interestGLToSort", 0, vo.getInterestGradeLevelToSortable());
            assertFalse("isBrief", vo.getIsBrief());
            assertTrue("temporary", vo.getTemporary());
            assertTrue("isReconMiss", vo.isReconMiss());
            assertFalse("isTempModified", vo.isTemporaryModified());
            assertEquals("descriptiveCatForm", 0, vo.getDescriptiveCatForm());

            // findByPK
            vo = EJBHelper.findByPK(vo);
            assertEquals("bibID", bib.getBibID(), vo.getBibID());
            assertNull("bibSubType", vo.getBibSubTypeID());
            assertNull("displLCCN", vo.getDisplayableLCCN());
            assertNull("displSummary", vo.getDisplayableSummary());
            assertNull("extent", vo.getExtent());
            assertNull("extentQty", vo.getExtentQuantity());
            assertNull("extentSortKey", vo.getExtentSortKey());
            assertNull("extentUnit", vo.getExtentUnit());
            assertEquals("fountas&Pinell", "", vo.getFountasAndPinnell());
            assertNull("fountas&PinellSort", vo.getFountasAndPinnellSortable());
            assertEquals("gradeLvlDisp", "", vo.getInterestGradeLevelDisplayable());
            assertNull("fountas&PinellUpdate", vo.getLastFountasAndPinnellUpdate());
            assertNull("reconDate", vo.getLastReconDate());
            assertEquals("lexDisp", "", vo.getLexileDisplayable());
            assertEquals("lexSort", "", vo.getLexileSortable());
            assertNull("pub260a", vo.getPublisher260a());
            assertEquals("readingGradeLvl", BigDecimal.ZERO.intValue(), vo.getReadingGradeLevel().intValue());
            assertEquals("interestGLFromSort", 0, vo.getInterestGradeLevelFromSortable());
            assertEquals("interestGLToSort", 0, vo.getInterestGradeLevelToSortable());
            assertFalse("isBrief", vo.getIsBrief());
            assertTrue("temporary", vo.getTemporary());
            assertTrue("isReconMiss", vo.isReconMiss());
            assertEquals("descriptiveCatForm", 0, vo.getDescriptiveCatForm());

            // Update it
            vo.setTemporary(false);
            // Turns both flags back to false; the VO that update returns must show the new flags
            // with every other field as it was after create.
            vo.setReconMiss(false);
            vo = EJBHelper.update(vo);
            assertEquals("bibID", bib.getBibID(), vo.getBibID());
            assertNull("bibSubType", vo.getBibSubTypeID());
            assertNull("displLCCN", vo.getDisplayableLCCN());
            assertNull("displSummary", vo.getDisplayableSummary());
            assertNull("extent", vo.getExtent());
            assertNull("extentQty", vo.getExtentQuantity());
            assertNull("extentSortKey", vo.getExtentSortKey());
            assertNull("extentUnit", vo.getExtentUnit());
            assertEquals("fountas&Pinell", "", vo.getFountasAndPinnell());
            assertNull("fountas&PinellSort", vo.getFountasAndPinnellSortable());
            assertEquals("gradeLvlDisp", "", vo.getInterestGradeLevelDisplayable());
            assertNull("fountas&PinellUpdate", vo.getLastFountasAndPinnellUpdate());
            assertNull("reconDate", vo.getLastReconDate());
            assertEquals("lexDisp", "", vo.getLexileDisplayable());
            assertEquals("lexSort", "", vo.getLexileSortable());
            assertNull("pub260a", vo.getPublisher260a());
            assertEquals("readingGradeLvl", BigDecimal.ZERO.intValue(), vo.getReadingGradeLevel().intValue());
            assertEquals("interestGLFromSort", 0, vo.getInterestGradeLevelFromSortable());
            assertEquals("interestGLToSort", 0, vo.getInterestGradeLevelToSortable());
            assertFalse("isBrief", vo.getIsBrief());
            assertFalse("temporary", vo.getTemporary());
            assertFalse("isReconMiss", vo.isReconMiss());
            assertEquals("descriptiveCatForm", 0, vo.getDescriptiveCatForm());

            // delete it
            EJBHelper.delete(vo);
            try
            {
                BibLibrary.findByPrimaryKey(bib.getBibID());
                fail("vo should be gone");
            }
            catch (FinderException ex)
            {

            }
        }
        finally
        {
            // Cleanup
            setup.removeAdds();
        }
    }

    /**
     * Driver for the test case
     * @param args_ command line arguments
     */
    public static void main(String args_[])
    {
        // Set the logging up
        DestinyConfigurator.configure();
        String[] testCaseName =
        {
            BibLibraryVOTest.class.getName()
        };
        // Runs this class by name through DestinyTestRunner once logging is configured.
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // Adds the single CRUD test by name; with test_type unset the suite then holds one test,
        // the condition below is false and this suite is used as is.
        newSuite.addTest(new BibLibraryVOTest("testLibraryVO_CRUD"));

        // When test_type is set, the suite from getSpecificTestMethods replaces the one built by
        // hand.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(BibLibraryVOTest.class);
        }
        // Stores the wrapping setup in the static field the test reads; a run that bypasses
        // suite() leaves it null.
        setup = new EntityTestSetup(newSuite);

        return setup;
    }
}
