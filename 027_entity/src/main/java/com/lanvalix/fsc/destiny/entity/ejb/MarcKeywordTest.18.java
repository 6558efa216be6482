package com.lanvalix.fsc.destiny.entity.ejb;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.dcpi.api.data.TagTypeClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestFountasExpiredSiteJoin;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.alliance.AllianceOnlineConnection;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.dcpi.data.DigitalProviderClientVO;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.lucene.search.Query;

public final class MarcKeywordTest extends EntityDestinyTestCase {
    /**
     * EJB Setup instance
     */
    private static EntityTestSetup setup = null;

    // bean to test
    private MarcKeyword mkRemote;
    
    // our test user's site id
    private Long siteID;
    
    /**
     * Because there are no CustomBib or DigitalProvider objects in the
     * system, searchDocuments(adv, firstResult, sort) is expected to
     * return no results for a search restricted to digital content.
     * 
     * @throws Exception 
     */
    public void testPerformDatabaseSearch_PlaysNiceWithDigitalContent_NoCustomOrXMLProviders()
            throws Exception {

        try {
            setup.trackAdds();
            // Keyword indexing is on only for this test. The finally block turns it off again and
            // removes the tracked rows even when an assertion fails.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            // This local bean hides the mkRemote field, so the search runs on a bean created here.
            MarcKeywordBean mkRemote = new MarcKeywordBean();
            mkRemote.ejbCreate();
            
            TestBib tb = new TestBib();
            setup.add(tb);
            
            // create a list using a mock DCPI provider
            DigitalProviderClientVO mockDcpiProvider = new DigitalProviderClientVO();
            mockDcpiProvider.setDescription(RandomHelper.getFunnyWord());
            mockDcpiProvider.setIconPathLarge("xxx");
            mockDcpiProvider.setIconPathSmall("xxx");
            mockDcpiProvider.setName(RandomHelper.getFunnyWord());
            mockDcpiProvider.setUrl("http://www.google.com");
            mockDcpiProvider.setProviderType(1);
            
            List<DigitalProviderClientVO> drpList = new ArrayList<>(); 
            drpList.add(mockDcpiProvider);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = tb.getTitle();
            queryData.searchType1 = 0;
            queryData.searchPhrasing1 = "all";
            queryData.siteID = this.siteID;
            queryData.materialType = 0;
            queryData.searchType = 1;
            queryData.digitalResourceProviders = drpList;
            
            SearchResults results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("Should get no results because there is no digital media", 0, results.getPrimaryKeys().size());
        } finally {
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();
        }
    }

    /**
     * @throws Exception
     */
    public void testCreateQuery_DCPI_AllFields()
            throws Exception {
        try {
            // The site is allowed Fountas and Pinnell data, and that change is added before
            // trackAdds starts.
            TestConfigSite tcs =
                TestConfigSite.getCurrentSite(setup.getSiteID());
            tcs.setAllowFountasAndPinnell(true);
            setup.add(tcs);
            setup.trackAdds();

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = MarcHelper.fountasPinnellCodes[6];
            queryData.fountasPinnellTo = MarcHelper.fountasPinnellCodes[9];
            queryData.interestGradeLevelFrom = Long.valueOf("6");
            queryData.interestGradeLevelTo = Long.valueOf("9");

            queryData.lexileCode = 1;
            queryData.lexileMeasureFrom = 6;
            queryData.lexileMeasureTo = 9;

            queryData.readingGradeLevelFrom = "6.0";
            queryData.readingGradeLevelTo = "9.0";
            queryData.siteIDUser = setup.getSiteID();

            // build up a list of various tag combinations
            // looking for results that match these filters
            TagTypeClientVO fpTag =
                new TagTypeClientVO(new Long(123L),
                                    DcpiSpecs.DcpiTagName.FOUNTASPINNELL.getDcpiTagName(), false, false, false);
            TagTypeClientVO interestGradeLevelTag =
                new TagTypeClientVO(new Long(124L),
                                    DcpiSpecs.DcpiTagName.INTERESTGRADELEVEL.getDcpiTagName(), false, false, false);
            TagTypeClientVO readingGradeLevelTag =
                new TagTypeClientVO(new Long(125L),
                                    DcpiSpecs.DcpiTagName.READINGGRADELEVEL.getDcpiTagName(), false, false, false);
            TagTypeClientVO lexileTag =
                new TagTypeClientVO(new Long(126L), DcpiSpecs.DcpiTagName.LEXILE.getDcpiTagName(),
                                    false, false, false);

            TagTypeClientVO[][] testCombos =
                { new TagTypeClientVO[0], //0
                  new TagTypeClientVO[]{ fpTag, interestGradeLevelTag, 
                                         readingGradeLevelTag, lexileTag }
                               //1
                };

            // create a TagTypesClientVO for each combo
            TagTypesClientVO[] supportedTags = new TagTypesClientVO[testCombos.length];
            for (int i = 0; i < supportedTags.length; i++) {
                supportedTags[i] = new TagTypesClientVO();
                supportedTags[i].setTagTypeList(Arrays.asList(testCombos[i]));
            }


            // Each expected string pairs with the combo at the same index. With no supported tags
            // the query is null even though every filter is set. With all four tags, the clauses
            // come out in the order Lexile, Fountas Pinnell, Interest, Reading. Lexile code 1
            // gives suffix BR and 4-digit measures (6 becomes 0006BR). Reading grade "6.0" becomes
            // 0060 and interest grade 6 becomes 06.
            String[] expectedResults =
                new String[] { // 0
                               null,
                               // 1
                               "+<fd>Lexile</fd>:[0006BR TO 0009BR] +<fd>Fountas Pinnell</fd>:[06 TO 09] +<fd>Interest Grade Level</fd>:[06 TO 09] +<fd>Reading Grade Level</fd>:[0060 TO 0090]",
                };

            for (int i = 0; i < supportedTags.length; i++) {
                queryData.supportedDcpiTags = supportedTags[i];
                Query actual =
                    MarcKeywordBean.createQuery(queryData, AdvancedSearchQueryData.QueryType.DCPI);
                if (expectedResults[i] == null) {
                    assertNull("Should be null: " + i + " <" + actual + ">",
                               actual);
                } else {
                    assertEquals("Wrong: " + i, expectedResults[i],
                                 actual.toString());
                }
            }


        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Prove every combination of lexile data works with MarcKeywordBean
     *
     * @throws Exception
     */
    public void testCreateQuery_DCPI_LexileCombos()
            throws Exception {
        try {
            TestConfigSite tcs =
                TestConfigSite.getCurrentSite(setup.getSiteID());
            tcs.setAllowFountasAndPinnell(true);
            setup.add(tcs);
            setup.trackAdds();

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            // query only on DCPI for lexile
            TagTypeClientVO lexileTag =
                new TagTypeClientVO(new Long(126L),
                                    DcpiSpecs.DcpiTagName.LEXILE.getDcpiTagName(), false, false, false);
            TagTypesClientVO supportedTags = new TagTypesClientVO();
            supportedTags.setTagTypeList(Arrays.asList(new TagTypeClientVO[]{ lexileTag }));

            queryData.supportedDcpiTags = supportedTags;

            // each case: lexile code, measure from, measure to
            Integer[][] testCases =
            {
                { 0, null, null }, //0 - bogus data, return nothing
                { 0, null, 9 },
                { 0, 9, null },
                { 0, 9, 100 },
                { 3, null, 9 },
                { 1, 9, null },
                { 7, 9, 100 },
            };


            // These follow the lexile rules shown by the cases. Code 0 gives a "*" suffix, 3 gives
            // AD, 1 gives BR and 7 gives GN. A missing lower bound becomes 0000 and a missing
            // upper bound becomes 9999. When both measures are missing no query is built, and the
            // loop compares that as "".
            String[] expectedResults =
            { "",
              "+<fd>Lexile</fd>:[0000* TO 0009*]",
              "+<fd>Lexile</fd>:[0009* TO 9999*]",
              "+<fd>Lexile</fd>:[0009* TO 0100*]",
              "+<fd>Lexile</fd>:[0000AD TO 0009AD]",
              "+<fd>Lexile</fd>:[0009BR TO 9999BR]",
              "+<fd>Lexile</fd>:[0009GN TO 0100GN]",
            };

            for (int i = 0; i < testCases.length; i++) {

                queryData.lexileCode = testCases[i][0];
                queryData.lexileMeasureFrom = testCases[i][1];
                queryData.lexileMeasureTo = testCases[i][2];
                Query actual =
                    MarcKeywordBean.createQuery(queryData, AdvancedSearchQueryData.QueryType.DCPI);
                // A null query is turned into "" so it can match case 0.
                assertEquals("Failed on case " + i, expectedResults[i],
                             actual == null ? "" : actual.toString());
            }

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests getExpiredFountasDataForBib brings back right rows
     *
     * @throws Exception
     */
    public void testGetExpiredFountasDataForBib()
            throws Exception {
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();

            // make 2 bibs
            TestBib bib = new TestBib();
            bib.fountasPinnell = "A";
            setup.add(bib);

            TestBib bib2 = new TestBib();
            bib2.fountasPinnell = "C";
            setup.add(bib2);

            // get two expired rows for our bib
            TestFountasExpiredSiteJoin testJoin =
                TestFountasExpiredSiteJoin.getInstance(bib.getBibID(), siteID,
                                                       "A");
            setup.add(testJoin); //should get found

            TestFountasExpiredSiteJoin testJoin2 =
                TestFountasExpiredSiteJoin.getInstance(bib.getBibID(), siteID,
                                                       "B");
            setup.add(testJoin2); //should get found

            // one for another bib that shouldn't get found
            TestFountasExpiredSiteJoin testJoin3 =
                TestFountasExpiredSiteJoin.getInstance(bib2.getBibID(), siteID,
                                                       "C");
            setup.add(testJoin3); //should NOT get found

            List<LongLongLookup> res =
                MarcKeywordBean.getExpiredFountasDataForBib(bib.getBibID());

            // The third join belongs to bib2, so exactly two rows must come back. This limits the
            // lookup to the bib asked for even when it shares a site.
            assertEquals("Should be 2 results", 2, res.size());
            // The checks read rows 0 and 1 as codes "A" then "B", so they depend on the rows
            // coming back in that order.
            assertEquals("Should have our site", siteID,
                         res.get(0).getLongID());
            // Each row pairs the site (getLongID) with the numeric code from findFountasAndPinnell
            // for the stored letter.
            assertEquals("Should be our code", MarcHelper.findFountasAndPinnell("A"),
                         res.get(0).getLongVal().intValue());
            assertEquals("Should have our site", siteID,
                         res.get(1).getLongID());
            assertEquals("Should be our code", MarcHelper.findFountasAndPinnell("B"),
                         res.get(1).getLongVal().intValue());

        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Checks a query like: +One +callnumber:[ABC 123 TO XYZ 789]
     * 
     * The call number part is expected to be filtered out of the search
     * when it comes from Quest.
     * 
     * @throws Exception 
     */
    public void testSearchDocumentsWorker_FiltersCallNumberQueryFromQuest() throws Exception {
        // here's our test data
        try {
            setup.trackAdds();
            TestBibAndCopy tbc = TestBibAndCopy.getInstance();
            tbc.setTitle("One, Two, Three... Infinity");
            tbc.setCallNumber("AAA");
            setup.add(tbc);
            
            // indexOffline queues the work, unlike index, which the ODDS test below calls
            // directly.
            mkRemote.indexOffline(new Long[] { tbc.getBibID() });
            
            // wait for job to finish
            while (mkRemote.getOfflineJobCount() > 0) {
                Thread.currentThread().sleep(10);
            }
            
            // search for it directly from quest
            AdvancedSearchQueryData adv = new AdvancedSearchQueryData();
            adv.clientType = AdvancedSearchQueryData.CLIENT_TYPE_QUEST;
            // The title starts with "One", so the plain term still has an indexed bib to match
            // after the call number range is taken out.
            adv.search1 = "One callnumber:[ABC 123 TO XYZ 789]";
            adv.siteID = setup.getSiteID();
            
            Set<Long> bibsReturned = new HashSet<Long>();
            
            MarcKeywordBean bean = new MarcKeywordBean();
            
            // searchDocumentsWorker rewrites adv.search1 in place, so the check below reads the
            // field after the call. The returned bib set is not checked.
            bean.searchDocumentsWorker(adv, 10, false, bibsReturned);
            
            // verify the query filtered out the call number query
            assertFalse("Call number query not removed.",
                    adv.search1.contains("callnumber:[ABC 123 TO XYZ 789]"));
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Verifies that ODDS 2 searches against the gate return the expected keywords.
     * @throws Exception 
     */
    public void testVerifyODDS2SearchesReturnExpectedKeywords() throws Exception {
        //
        // Setup the environment
        //
        WebConversation wc = new WebConversation();
        String tomcatPort = System.getProperty("TOMCAT_PORT");
        // TOMCAT_PORT must be set as a system property, or the URL gets "null" in place of the
        // port.
        String baseURL = "http://127.0.0.1:" + tomcatPort + "/gate.cgi?";
        String SEARCH_OK = "000002OK";
        String SEARCH_ERROR = "000005ERROR";
        
        //
        // Do not run on Consortium
        //
        if(!EntityTestSetup.isDestinyServerRunningConsortium()){
            try {
                //
                // Enable awol emulation
                //
                EntityTestSetup.setTestingConsortiumGlobalProperty("AWOL_EMULATION","true");
                TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

                BibMarc bib = new BibMarc();
                String controlNumber = "fol60050";

                // Tag 1 holds the control number that the CONTROL_NUMBER searches below look for.
                bib.addTag(bib.createFixedTag(1, controlNumber));
                SubfieldTag tag245 = bib.createSubfieldTag(245,' ',' ','a',"Book Title");
                bib.addTag(tag245);
                SubfieldTag tag100 = bib.createSubfieldTag(100,' ',' ','a',"Author Name");
                bib.addTag(tag100);
                SubfieldTag tag010 = bib.createSubfieldTag(10,' ',' ','a',"91894321");
                bib.addTag(tag010);
                SubfieldTag tag020 = bib.createSubfieldTag(20,' ',' ','a',"0397319924");
                bib.addTag(tag020);
                SubfieldTag tag600 = bib.createSubfieldTag(600,' ',' ','a',"Personal");
                bib.addTag(tag600);
                SubfieldTag tag690 = bib.createSubfieldTag(690,' ',' ','a',"Local");
                bib.addTag(tag690);
                // The publisher goes in subfield b. Subfield a is added with other text and is
                // never searched for.
                SubfieldTag tag260 = bib.createSubfieldTag(260,' ',' ','b',"Prentice Hall");
                tag260.addEditSubfield('a', "do not index this");
                bib.addTag(tag260);
                Long bibID = EntityTestSetup.addBib(null, bib);

                // The bib is indexed right away so the gate searches below can find it.
                mkRemote.index(bibID);

                //
                // odds 2 behavior
                //
                AllianceOnlineConnection conn = new AllianceOnlineConnection(null,"3378469","Alliance Online");
                
                //
                // Search each element and verify that it returns
                //
                String requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("TITLE","Book",null,1,0);
                WebResponse response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("TITLE","Title",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("TITLE","Author",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("AUTHOR","Author",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("AUTHOR","Title",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("LCCN","91894321",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("LCCN","Title",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("ISBN","0397319924",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("ISBN","Author",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);
                
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("SUBJECT","Personal",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);

                // The 690 local subject must be found by a SUBJECT search, just like the 600
                // personal name.
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("SUBJECT","Local",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("SUBJECT","Title",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("CONTROL_NUMBER", controlNumber,null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);
                
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("CONTROL_NUMBER", "NOT" + controlNumber,null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("KEYWORD", "PUBLISHER: Prentice",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);
                
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("KEYWORD", "PUBLISHER: Hall",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);
                
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("KEYWORD", "PUBLISHER: Title",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);

                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("KEYWORD", "TITLESW: $ENC{Book Title}",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);
                
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("KEYWORD", "TITLESW: $ENC{Book}*",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);
                
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("KEYWORD", "TITLESW: $ENC{Title}*",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);

                // A combined keyword search passes only when every part matches. Swapping in a
                // wrong author below turns it into SEARCH_ERROR.
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("KEYWORD", "TITLESW: $ENC{Book}* PUBLISHER: Hall AUTHOR:Author",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_OK);
                
                requestODDSURL = baseURL + conn.buildMarcRecordSearchCommand("KEYWORD", "TITLESW: $ENC{Book}* PUBLISHER: Hall AUTHOR:Title",null,1,0);
                response = wc.getResponse(requestODDSURL);
                assertContains(response.getText(),SEARCH_ERROR);

            } finally {
                TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
                EntityTestSetup.setTestingConsortiumGlobalProperty("AWOL_EMULATION","false");
                setup.removeAdds();
            }
        }
    }

    /**
     * Verifies that updating of the bib index with multiple threads using a
     * RamWriter works as expected
     * 
     * @throws Exception
     */
    public void testReindexBibsMultiThreadedRamWriter()
            throws Exception {
        try {
            // Setup the environment
            setup.trackAdds();

            // Clean up any old bibs
            EntityTestSetup.executeSimpleSQL(setup.getConnection(), "delete from bibmaster");

            // Add some bibs to the database
            TestBib tbc[] = TestBib.createArray(50);
            setup.add(tbc);

            // Retrieve a temporary directory
            String dirName = FileHelper.getTmpDir();

            // Process blocks of 5 bibs with 3 threads
            StringBuffer sb = new StringBuffer();
            MarcKeywordBean bean = new MarcKeywordBean();
            boolean result =
                bean.reindexBibsMultiThreadedRamWriter(dirName, 5, 3, sb, 0);
            assertTrue("bad rebuild", result);
            // With chunks of 5, 50 bibs split evenly into ten chunks, so the last chunk logged is
            // also 5 and brings the total to 50 of 50.
            assertTrue("did not chunk correctly\n " + sb.toString(),
                       sb.toString().contains("Completed chunk of 5 Total Indexed: 50 of 50"));
            assertTrue("did not reindex all\n " + sb.toString(),
                       sb.toString().contains("Finished reindexing all bibs - total processed: 50"));

            // Process blocks of 7 bibs with 2 threads
            result = bean.reindexBibsMultiThreadedRamWriter(dirName, 7, 2, sb, 0);
            assertTrue("bad rebuild 2", result);
            // The same StringBuffer collects both runs, so this chunk check only passes on text
            // from the second run. 50 bibs in chunks of 7 give six full chunks (42) plus a last
            // chunk of 8, so the leftover bib joins the final chunk instead of forming a chunk of
            // 1.
            assertTrue("did not chunk correctly 2\n" + sb.toString(),
                       sb.toString().contains("Completed chunk of 8 Total Indexed: 50 of 50"));
            assertTrue("did not reindex all 2\n" + sb.toString(),
                       sb.toString().contains("Finished reindexing all bibs - total processed: 50"));
        } finally {
            setup.removeAdds();
        }
    }

    //
    // Test runners
    //
    /**
     * Main function
     *
     * @param args
     */
    public static void main(String[] args) {
        // Leftover data detection is switched on before the runner starts, so rows a test fails to
        // remove get reported.
        System.setProperty("TEST_DETECT_LEFTOVER_DATA",
                           "TRUE");
        DestinyConfigurator.configure();
        String[] testCaseName = { MarcKeywordTest.class.getName()
                };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the test suite wrapped in an entity test setup.
     *
     * @return the setup wrapping the suite
     */
    public static Test suite() {
        //
        // create a test suite from default rules
        //
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null ||
            newSuite == null ||
            newSuite.countTestCases() < 1) {
            // A freshly built TestSuite is never null and holds no cases, so this branch always
            // runs and the suite always comes from getSpecificTestMethods.
            newSuite = getSpecificTestMethods(MarcKeywordTest.class);
        }

        //
        // create an ejb setup from the tests in this file
        //
        setup = new EntityTestSetup(newSuite);
        //
        // return the setup
        //
        return setup;
    }
}
