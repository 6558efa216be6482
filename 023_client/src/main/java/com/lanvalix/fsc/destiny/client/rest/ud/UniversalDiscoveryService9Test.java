/*
 * JUnit 3 tests for UniversalDiscoveryService9: one checks how Destiny material types map to
 * universal discovery material types, and one checks a browse that returns a generic audiobook.
 * suite() wraps the tests in a UniversalDiscoveryServiceTestSetup and keeps it in a static field.
 * The browse test uses that shared setup to add test bibs, copies and a patron, to read the site
 * and connection, and to remove what it added. setUp sets the application identity before each
 * test, and tearDown clears the mock AASP interfaces and resets the helper configuration
 * afterwards.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResultVO_v5;
import com.lanvalix.fsc.howk.provider.api.UDBrowseResult_v5;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.Timestamp;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UniversalDiscoveryService9Test extends BaseAnyDestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";// TEST_MODE=PLATFORM|DISTRICT

    /**
     * Token passed to every browse call in this class.
     */
    private final String TOKEN = "VALID_TOKEN";

    /**
     * Assigned only in suite(), so the browse test needs the suite built through suite() or
     * setup.trackAdds() is called on null.
     */
    private static UniversalDiscoveryServiceTestSetup setup = null;

    public UniversalDiscoveryService9Test(String testName) {
        super(testName);
    }

    public void setUp() throws Exception {
        super.setUp();
        ApplicationIdentity.setMyIdentity("destiny_test", "0.0", "eng");
    }

    public void tearDown() throws Exception {
        // Passing null clears each mock AASP interface, so a mock set by one test cannot leak into
        // the next.
        AaspClientFactory.setMockApplicationInterface(null);
        AaspClientFactory.setMockLti1Interface(null);
        AaspClientFactory.setMockOAuth2Interface(null);
        UniversalDiscoveryServiceTestHelper.resetConfiguration();
        super.tearDown();
    }

    public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_ResoldContent() throws Exception {

        // By these assertions, a third argument of -1 keeps the bib type and subtype mapping, 0, 1
        // and 2 select resold types, and other negative values fall back to interactive
        // multimedia. For example, bib type 2 gives BOOK with -1 but
        // RESOLD_MATERIAL_TYPE_AUDIOBOOK with 0.
        UniversalDiscoveryService udService = new UniversalDiscoveryService9();

        assertEquals("'None' should not override bib type and subtype", UDMaterialType.BOOK,
                udService.universalDiscoveryMaterialTypeForDestinyMaterialType(2, null, -1, null));
        assertEquals("'None' should not override bib type and subtype", UDMaterialType.FILM_BLURAY_DISC,
                udService.universalDiscoveryMaterialTypeForDestinyMaterialType(5, Long.valueOf(111), -1, null));

        assertEquals("'audiobook' should override bib type and subtype", UDMaterialType.RESOLD_MATERIAL_TYPE_AUDIOBOOK,
                udService.universalDiscoveryMaterialTypeForDestinyMaterialType(2, null, 0, null));

        assertEquals("'interactive' should override bib type and subtype", UDMaterialType.RESOLD_MATERIAL_TYPE_INTERACTIVE,
                udService.universalDiscoveryMaterialTypeForDestinyMaterialType(5, Long.valueOf(111), 1, null));

        assertEquals("lightbox", UDMaterialType.RESOLD_MATERIAL_TYPE_LIGHTBOX_V9,
                udService.universalDiscoveryMaterialTypeForDestinyMaterialType(5, Long.valueOf(111), 2, null));

        assertEquals("Interactive media default", UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA,
                udService.universalDiscoveryMaterialTypeForDestinyMaterialType(2, null, -8737, null));

        assertEquals("Interactive media default", UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA,
                udService.universalDiscoveryMaterialTypeForDestinyMaterialType(5, Long.valueOf(111), -90980, null));
    }

    public void testBrowse_GenericAudiobook() throws Exception {
        try {
            // Tracking starts before any add so that removeAdds in the finally block deletes every
            // added record, even when an assertion fails.
            setup.trackAdds();
            // Captured before the bibs are created, so it can be compared with the acquisition
            // date the browse reports.
            Timestamp createdDate = TimestampHelper.getNow();
            // create audio book
            TestBibAndCopy audiobook = TestBibAndCopy.getInstance(BibType.Type.RECORDING_NON_MUSICAL);
            audiobook.testBib.setBibSubTypeID(161);
            setup.add(audiobook);
            // Adds a MARC 856 field with a URL in subfield u to the audiobook only; the book gets
            // no such field, and the browse below expects exactly one record, the audiobook's.
            TestBibHelper.addTagToBib(audiobook.getBibID(), 856, "http://www.somesite.com", 'u');

            TestBibAndCopy book = TestBibAndCopy.getInstance(BibType.Type.BOOK);
            setup.add(book);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(setup.getSite());
            String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
            // The expected document ID is derived from the audiobook through the live connection,
            // so it matches whatever ID the stored bib received.
            String DOC_ID = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(setup.getConnection(), audiobook);

            // A null cache version asks for fresh results, so the result must not be marked
            // unmodified.
            UDBrowseResult_v5 result = UniversalDiscoveryServiceTestHelper.doBrowse(USER_GUID, LOCATION_ID, null, TOKEN);
            assertNotNull("result", result);
            assertNotNull("We always return a McFeely version", result.getCacheVersion());
            assertFalse("When a null version is passed in we will always return freash results", result.isUnModified());
            List<UDBrowseResultVO_v5> browseList = result.getBrowseResults();
            assertNotNull("browseList", browseList);

            assertEquals("number of provider records", 1, browseList.size());
            UDBrowseResultVO_v5 record = browseList.get(0);
            assertEquals("document ID", DOC_ID, record.getDocumentID());
            // The app primary key is the bib ID as a string, or null when the bib has no ID.
            assertEquals("AppPrimaryKey = bibID", ((audiobook.getBibID() != null) ? String.valueOf(audiobook.getBibID()) : null),
                    record.getAppPrimaryKey());
            // The returned acquisition date is turned back into a Timestamp and must lie within a
            // tolerance of 5 of createdDate.
            assertTrue("Acquisition Date", TimestampHelper.compareTimestamps(createdDate, new Timestamp(record.getAcquisitionDate().getTime()), 5));
            assertEquals("AlternateIDs - empty list for generic ebook", 0, record.getAlternateIds().size());
        } finally {
            setup.removeAdds();
        }
    }

    // ---------------------------------------------------------------------------------------------------------------//
    //  default test methods
    // ---------------------------------------------------------------------------------------------------------------//

    public static void main(String[] args) {
        // enable leftover data detection
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        String[] testCaseName = {com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryService9Test.class.getName()};
        // Logging is configured before the test runner starts.
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);

    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The new suite starts empty, so the test methods come from
        // DestinyTestCase.getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryService9Test.class);
        }
        // The suite is wrapped so that the shared setup can prepare and clean up for all its
        // tests, and it is kept in the static field that the browse test reads.
        setup = new UniversalDiscoveryServiceTestSetup(newSuite);
        return setup;
    }

}
