/*
 * Tests for BarcodeFilterFactory, which rewrites a barcode string using per-site filter files, one
 * per filter type (0 and 1, called library and textbook in the tests). Each test writes a filter
 * file through the shared UtilTestSetup and clears the factory's static cache so the next lookup
 * rereads the files. It then checks filter, isFilteringOn or the files on disk, and removes the
 * files again in a finally block. setUp and tearDown also clear the cache, so a filter loaded in
 * one test never answers for another.
 */
package com.lanvalix.fsc.destiny.util.filters;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class BarcodeFilterFactoryTest extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Filled in suite(). The tests use it for the site ID and to add and remove filter files, so
     * running a test without going through suite() fails on a null field.
     */
    private static UtilTestSetup setup = null;

    public BarcodeFilterFactoryTest ( String name )
    {
        super( name );
    }

    protected void setUp() throws Exception
    {
        super.setUp();
        // Clearing here makes each test start from a cache that reflects only the files on disk.
        BarcodeFilterFactory.clearCache();
    }

    protected void tearDown() throws Exception
    {
        BarcodeFilterFactory.clearCache();
        super.tearDown();
    }

    /**
     * An InfoCentre rule is keyed by barcode length, here 14. With 3 chars skipped, 8 used,
     * non-numerics removed and leading zeros dropped, ABC000ab021bjh becomes 000ab021, then
     * 000021, then 21. That result shows non-numerics go before zero stripping; stripping first
     * would leave ab021 and then 021.
     */
    public void testSimpleInfoCentreFilter() throws Exception
    {
        // should be null at first, before we have set up the filter
        assertNull( "No filter file has yet been defined -- should return null",
                    BarcodeFilterFactory.filter( "ABC00000018bjh", setup.getSiteID(), 0 ) );

        try
        {
            TestBarcodeFilterInfoCentre file = new TestBarcodeFilterInfoCentre( 0 );
            file.setCharsToSkip( 14, 3 );
            file.setCharsToUse( 14, 8 );
            file.setRemoveNonNumeric( 14, true );
            file.setRemoveLeadingZeros( 14, true );
            setup.addBarcodeFilterFile( file, setup.getSiteID() );
            // The assertNull above may have cached the no-filter result; clearing forces filter to
            // read the new file.
            BarcodeFilterFactory.clearCache();

            assertEquals( "Filtered barcode", "18",
                        BarcodeFilterFactory.filter( "ABC00000018bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "21",
                        BarcodeFilterFactory.filter( "ABC000ab021bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "1321",
                        BarcodeFilterFactory.filter( "ABC001ab321bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "1320",
                        BarcodeFilterFactory.filter( "ABC001ab320bjh", setup.getSiteID(), 0 ) );
            // Rules are per length: the 8-character barcode has no rule, so filter returns null
            // instead of passing it through.
            assertNull(
                "No filter defined for 8-digit barcodes",
                BarcodeFilterFactory.filter( "ABC1320h", setup.getSiteID(), 0 ) );


            // change the filter
            file = new TestBarcodeFilterInfoCentre( 0 );
            // The second file replaces the first for type 0. It keeps leading zeros and adds the
            // prefix MJH, so ABC000ab021bjh gives 000021 with MJH in front.
            file.setCharsToSkip( 14, 3 );
            file.setCharsToUse( 14, 8 );
            file.setRemoveNonNumeric( 14, true );
            file.setRemoveLeadingZeros( 14, false );
            file.setLibraryCodePrefix( 14, "MJH" );
            setup.addBarcodeFilterFile( file, setup.getSiteID() );
            BarcodeFilterFactory.clearCache();

            assertEquals( "Filtered barcode", "MJH00000018",
                        BarcodeFilterFactory.filter( "ABC00000018bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "MJH000021",
                        BarcodeFilterFactory.filter( "ABC000ab021bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "MJH001321",
                        BarcodeFilterFactory.filter( "ABC001ab321bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "MJH001320",
                        BarcodeFilterFactory.filter( "ABC001ab320bjh", setup.getSiteID(), 0 ) );

        } finally 
        {
            // The cache is cleared before the file is removed; tearDown clears it again
            // afterwards.
            BarcodeFilterFactory.clearCache();
            setup.removeBarcodeFilterFile( 0, setup.getSiteID() );
        }
    }

    /**
     * A Spectrum filter string has one code per position of a 14-character barcode, and in these
     * cases only the B positions reach the output. With LLLBBBBBBBBFFF, ABC000ab021bjh keeps
     * 000ab021, and zero stripping leaves ab021; non-numerics are not removed by this filter.
     */
    public void testSimpleSpectrumFilter() throws Exception
    {

        // should be null at first, before we have set up the filter
        assertNull( "No filter file has yet been defined -- should return null",
                    BarcodeFilterFactory.filter( "ABC00000018bjh", setup.getSiteID(), 0 ) );

        try
        {
            TestBarcodeFilterSpectrum file = new TestBarcodeFilterSpectrum( 0 );
            file.setRemoveLeadingZeros( true );
            file.setFilterString( 14,
                                  "LLLBBBBBBBBFFF" );
            setup.addBarcodeFilterFile( file, setup.getSiteID() );
            BarcodeFilterFactory.clearCache();

            assertEquals( "Filtered barcode", "18",
                        BarcodeFilterFactory.filter( "ABC00000018bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "ab021",
                        BarcodeFilterFactory.filter( "ABC000ab021bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "1ab321",
                        BarcodeFilterFactory.filter( "ABC001ab321bjh", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "1ab320",
                        BarcodeFilterFactory.filter( "ABC001ab320bjh", setup.getSiteID(), 0 ) );


            // change the filter!
            file = new TestBarcodeFilterSpectrum( 0 );
            file.setRemoveLeadingZeros( true );
            // With ILLBBFFBBFFBBF, 00000000880077 keeps the pairs 00, 08 and 07 as 000807, and
            // zero stripping gives 807. AAA88BB00CC77D keeps 88, 00 and 77, with no leading zero
            // to drop.
            file.setFilterString( 14,
                                  "ILLBBFFBBFFBBF" );
            setup.addBarcodeFilterFile( file, setup.getSiteID() );
            BarcodeFilterFactory.clearCache();

            assertEquals( "Filtered barcode", "880077",
                        BarcodeFilterFactory.filter( "AAA88BB00CC77D", setup.getSiteID(), 0 ) );
            assertEquals( "Filtered barcode", "807",
                        BarcodeFilterFactory.filter( "00000000880077", setup.getSiteID(), 0 ) );
        } finally
        {
            // No clearCache here; tearDown clears the cache after the file is gone.
            setup.removeBarcodeFilterFile( 0, setup.getSiteID() );
        }

    }

    /**
     * Once the filter file is added and the cache cleared, both the filter file and an original
     * copy exist for type 0. After the original is deleted and the cache cleared again,
     * getBarcodeFilter loads the filter afresh and writes the original copy back.
     */
    public void testOriginalBarcodeFilterIsCreated() throws Exception 
    {
        assertNull( "No filter file has yet been defined -- should return null",
                    BarcodeFilterFactory.filter( "ABC00000018bjh", setup.getSiteID(), 0 ) );

        try 
        {
            TestBarcodeFilterSpectrum file = new TestBarcodeFilterSpectrum( 0 );
            file.setRemoveLeadingZeros( true );
            file.setFilterString( 14,
                                  "LLLBBBBBBBBFFF" );
            setup.addBarcodeFilterFile( file, setup.getSiteID() );
            BarcodeFilterFactory.clearCache();

            File newFile = new File( URLHelper.getBarcodeFilterFilePath(
                        0, setup.getSiteID() ) );
            assertTrue( "Barcode filter file was not created", newFile.exists() );
            File origFile = new File( URLHelper.getOrginalBarcodeFilterFilePath(
                        0, setup.getSiteID() ) );
            assertTrue( "Original Barcode filter file was not created", origFile.exists() );

            // while the filter is cached, the original filter file is not recreated
            FileHelper.deleteNoThrow( origFile );
            assertTrue( "Original Barcode filter file was not deleted", !origFile.exists() );
            BarcodeFilterFactory.clearCache();
            // So we can call the getBarcodeFilter here
            BarcodeFilterFactory.getBarcodeFilter(
                    setup.getSiteID(), 0 );
            assertTrue( "Original Barcode filter file was not created", origFile.exists() );
        } finally 
        {
            setup.removeBarcodeFilterFile( 0, setup.getSiteID() );
        }

    }

    /**
     * Removing both files first makes the final check depend only on this test's own steps, so a
     * type 1 file left behind cannot make an original textbook file appear. The original copy is
     * written for type 0, but loading type 1, which has no filter file, must not produce one.
     */
    public void testOriginalLibraryBarcodeFilterIsCreatedAndNotATextbook() throws Exception
    {
        assertNull( "No filter file has yet been defined -- should return null",
                BarcodeFilterFactory.filter( "ABC00000018bjh", setup.getSiteID(), 0 ) );

        try 
        {
            setup.removeBarcodeFilterFile(0, setup.getSiteID());
            setup.removeBarcodeFilterFile(1, setup.getSiteID());

            TestBarcodeFilterSpectrum file = new TestBarcodeFilterSpectrum( 0 );
            file.setRemoveLeadingZeros( true );
            file.setFilterString( 14,
                                  "LLLBBBBBBBBFFF" );
            setup.addBarcodeFilterFile( file, setup.getSiteID() );
            BarcodeFilterFactory.clearCache();

            File newFile = new File( URLHelper.getBarcodeFilterFilePath(
                        0, setup.getSiteID() ) );
            assertTrue( "Barcode filter file was not created", newFile.exists() );
            File origFile = new File( URLHelper.getOrginalBarcodeFilterFilePath(
                        0, setup.getSiteID() ) );
            assertTrue( "Original Barcode filter file was not created", origFile.exists() );
            // loading the textbook filter must not create an original textbook filter file
            BarcodeFilterFactory.getBarcodeFilter(
                    setup.getSiteID(), 1 );
            File textFile = new File( URLHelper.getOrginalBarcodeFilterFilePath(
                    1, setup.getSiteID() ) );
            assertTrue( "Original Textbook Barcode filter file should not be created",
                    !textFile.exists() );
        } finally 
        {
            setup.removeBarcodeFilterFile( 0, setup.getSiteID() );
            setup.removeBarcodeFilterFile( 1, setup.getSiteID() );
        }

    }

    /**
     * Filter files are kept per type: a type 0 filter alone leaves type 1 off, and adding a type 1
     * filter leaves type 0 on.
     */
    public void testIsFilteringOn() throws Exception
     {
        assertFalse( "No filter file has yet been defined -- should return false",
                     BarcodeFilterFactory.isFilteringOn(setup.getSiteID(), 0) );
        assertFalse( "No filter file has yet been defined -- should return false",
                     BarcodeFilterFactory.isFilteringOn(setup.getSiteID(), 1) );

        try
        {
            TestBarcodeFilterInfoCentre filter = new TestBarcodeFilterInfoCentre(0);
            filter.setCharsToSkip( 14, 3 );
            filter.setCharsToUse( 14, 8 );
            filter.setRemoveNonNumeric( 14, true );
            filter.setRemoveLeadingZeros( 14, true );
            setup.addBarcodeFilterFile( filter, setup.getSiteID() );
            BarcodeFilterFactory.clearCache();

            assertTrue( "Now that we've got a filter, it should be true",
                        BarcodeFilterFactory.isFilteringOn(setup.getSiteID(), 0));
            assertFalse( "No textbook filter file has yet been defined -- should return false",
                         BarcodeFilterFactory.isFilteringOn(setup.getSiteID(), 1) );

            TestBarcodeFilterSpectrum spectrumFilter = new TestBarcodeFilterSpectrum(
                    1);
            spectrumFilter.setFilterString( 14,
                    "LLLLLBBBBBBBFF" );
            setup.addBarcodeFilterFile( spectrumFilter, setup.getSiteID() );
            // Cleared again so isFilteringOn rereads both types instead of reusing an off state
            // that may have been cached for type 1 by the check above.
            BarcodeFilterFactory.clearCache();

            assertTrue( "Now that we've got a filter, it should be true",
                        BarcodeFilterFactory.isFilteringOn(setup.getSiteID(), 0));
            assertTrue( "Now that we've got a filter, it should be true" ,
                        BarcodeFilterFactory.isFilteringOn(setup.getSiteID(), 1) );

        } finally
        {
            BarcodeFilterFactory.clearCache();

            setup.removeBarcodeFilterFile( 0, setup.getSiteID() );
            setup.removeBarcodeFilterFile( 1, setup.getSiteID() );
        }
    }

    public static void main ( String[] args )
    {
        DestinyConfigurator.configure();

        String[] testCaseName = { BarcodeFilterFactoryTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    /**
     * The suite starts empty, so the condition always holds and getSpecificTestMethods always
     * picks the test methods. The result is wrapped in a UtilTestSetup and stored in setup for the
     * tests to use.
     */
    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();

        if ( (testType != null) ||
             (newSuite == null || newSuite.countTestCases() < 1) )
        {
            newSuite = getSpecificTestMethods( BarcodeFilterFactoryTest.class );
        }

        setup = new UtilTestSetup( newSuite );
        return setup;

    }
}
