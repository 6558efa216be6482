package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.InterestGradeLevels;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.lucenehelper.SearchResults;

/**
 * Tests of MarcKeyword searches.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static final String SERVLET_LOCAL_IP = "127.0.0.1";

    private static EntityTestSetup setup = null;

    private MarcKeyword mkRemote;
    private Long siteID;

    public MarcKeywordTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
        mkRemote = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);

        // setup is static and dereferenced directly here, so it must be assigned before any test
        // runs; otherwise every setUp throws NullPointerException.
        siteID = setup.getSiteID();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Five records spread test words across tags 100, 245, 650, 440 and 500. Each search row is
     * checked alone and then three rows together.
     */
    public void testSearchDocuments_AdvancedSearchAlmostEverything()
            throws Exception {
        // If an exception jumps to finally, IDs for records not yet added stay null. The whole
        // array is still passed to removeBibs.
        Long[] bibID = new Long[5];
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            BibMarc marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
                    new Subfield('a', "Test Author")));
            // The "Xyzzy" prefix ties this title to the lowercase "xyzzy" search below, which must
            // also reach bib[1]'s author.
            String uniqueName = "Xyzzy " + RandomHelper.getTitle();
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '0',
                    new Subfield('a', uniqueName)));
            bibID[0] = setup.addBib(siteID, marcRecord);

            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
                    new Subfield('a', "Xyzzy "
                            + RandomHelper.getAuthorFemale())));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '0',
                    new Subfield('a', "Test Beeble")));
            bibID[1] = setup.addBib(siteID, marcRecord);

            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
                    new Subfield('a', RandomHelper.getAuthorFemale())));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '0',
                    new Subfield('a', RandomHelper.getTitle())));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', ' ',
                    new Subfield('a', "Test Subject")));
            marcRecord.addTag(marcRecord.createSubfieldTag(500, ' ', ' ',
                    new Subfield('a', "zyyz")));
            bibID[2] = setup.addBib(siteID, marcRecord);

            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
                    new Subfield('a', RandomHelper.getAuthorFemale())));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '0',
                    new Subfield('a', RandomHelper.getTitle())));
            marcRecord.addTag(marcRecord.createSubfieldTag(440, ' ', ' ',
                    new Subfield('a', "Test Series")));
            marcRecord.addTag(marcRecord.createSubfieldTag(500, ' ', ' ',
                    new Subfield('a', "abba")));
            bibID[3] = setup.addBib(siteID, marcRecord);

            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
                    new Subfield('a', "Test Author 2")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '0',
                    new Subfield('a', "Test Beeble 2")));
            marcRecord.addTag(marcRecord.createSubfieldTag(440, ' ', ' ',
                    new Subfield('a', "Test Series 2")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', ' ',
                    new Subfield('a', "Test Subject 2")));
            marcRecord.addTag(marcRecord.createSubfieldTag(500, ' ', ' ',
                    new Subfield('a', "abba")));
            bibID[4] = setup.addBib(siteID, marcRecord);

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Author";
            queryData.searchType1 = 2;
            queryData.searchPhrasing1 = "any";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            SearchResults results = mkRemote.searchDocuments(queryData, 100,
                    true);
            assertNotNull(results);
            // Counts are exact for the whole site, so no other record in siteID may hold these
            // words. "Author" appears only in the tag 100 entries of bib[0] and bib[4].
            assertEquals(2, results.getPrimaryKeys().size());
            findInList(results, bibID[0]);
            findInList(results, bibID[4]);

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Beeble";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "any";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(2, results.getPrimaryKeys().size());
            findInList(results, bibID[1]);
            findInList(results, bibID[4]);

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Subject";
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "any";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(2, results.getPrimaryKeys().size());
            findInList(results, bibID[2]);
            findInList(results, bibID[4]);

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Series";
            queryData.searchType1 = 4;
            queryData.searchPhrasing1 = "any";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(2, results.getPrimaryKeys().size());
            findInList(results, bibID[3]);
            findInList(results, bibID[4]);

            queryData = new AdvancedSearchQueryData();
            // This lowercase query must find "Xyzzy" in bib[0]'s title and in bib[1]'s author. The
            // expected matches therefore ignore case and cover both fields.
            queryData.search1 = "xyzzy";
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(2, results.getPrimaryKeys().size());
            findInList(results, bibID[0]);
            findInList(results, bibID[1]);

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "abba";
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(2, results.getPrimaryKeys().size());
            findInList(results, bibID[0]);
            findInList(results, bibID[1]);

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Author";
            queryData.searchType1 = 2;
            queryData.searchPhrasing1 = "any";
            queryData.search2 = "Beeble";
            queryData.searchType2 = 1;
            queryData.searchPhrasing2 = "any";
            queryData.search3 = "Subject";
            queryData.searchType3 = 3;
            queryData.searchPhrasing3 = "any";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            // Only bib[4] satisfies the author, title and subject terms together, so the three
            // rows are combined with AND. Combining them with OR would return bibs 0, 1, 2 and 4.
            assertEquals(1, results.getPrimaryKeys().size());
            findInList(results, bibID[4]);
        } finally {
            // This runs even when an assertion fails, so the test bibs are removed and keyword
            // indexing is switched back off before the next test.
            TestBibHelper.removeBibs(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Lexiles mix a code, a number, both or neither. The searches below fix how ranges, open
     * bounds and codes combine over those forms.
     */
    public void testSearchDocuments_AdvancedSearchBasicLexiles()
            throws Exception {
        TestBib[] bib = TestBib.createArray(5);
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;
        UtilTestFacade facade = (UtilTestFacade) EJBFactory
                .lookup(UtilTestFacadeBean.class);
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].lexile = "NP 777";
            // The server log messages bracket each add and search, so a slow or hanging step can
            // be located in the server log.
            facade.debugLogOnServer("Preparing to add bib");
            setup.addBib(siteID, bib[0]);
            facade.debugLogOnServer("Bib added");

            queryData = new AdvancedSearchQueryData();
            queryData.lexileCode = 3;
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for first search");
            SearchResults results = mkRemote.searchDocuments(queryData, 1000,
                    true);
            facade.debugLogOnServer("Completed first search");
            assertEquals(0, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            // A one-value range at 99 cannot reach 777, so the only lexile record present is
            // excluded.
            queryData.lexileMeasureFrom = new Integer(99);
            queryData.lexileMeasureTo = new Integer(99);
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for second search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            facade.debugLogOnServer("Completed second search");
            assertEquals(0, results.getPrimaryKeys().size());

            // These four records are added only after the first two searches. The seventh search
            // shows that code 3 alone matches "AD 101" and "AD", so adding them earlier would
            // break the first search's expected zero.
            bib[1].lexile = "AD 101";
            bib[2].lexile = "AD";
            bib[3].lexile = "101";
            bib[4].lexile = null;
            facade.debugLogOnServer("Preparing add 4 more bibs");
            setup.addBib(siteID, bib[1]);
            setup.addBib(siteID, bib[2]);
            setup.addBib(siteID, bib[3]);
            setup.addBib(siteID, bib[4]);
            facade.debugLogOnServer("4 more bibs added");

            queryData = new AdvancedSearchQueryData();
            // 100 to 101 matches "AD 101" and "101", but not "AD", which has no number, nor the
            // null lexile.
            queryData.lexileMeasureFrom = new Integer(100);
            queryData.lexileMeasureTo = new Integer(101);
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for third search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            facade.debugLogOnServer("Completed third search");
            assertEquals("should find lexile 101 in the bibs", 2, results
                    .getPrimaryKeys().size());
            findInList(results, bib[1].ID);
            findInList(results, bib[3].ID);

            // The following searches keep the 100-101 range and vary only the code
            queryData.lexileCode = 0;
            // Code 0 returns the same two records as the range alone, so it adds no code filter
            // here.
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for fourth search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("should find lexile 101 in the bibs", 2, results
                    .getPrimaryKeys().size());
            findInList(results, bib[1].ID);
            findInList(results, bib[3].ID);

            // Bibs 1 and 3 are both in range, yet code 1 gives zero. So a code excludes both the
            // AD-prefixed lexile and the lexile without a code.
            queryData.lexileCode = 1;
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for fifth search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("range matched but code did not match", 0, results
                    .getPrimaryKeys().size());

            // Code 3 keeps only "AD 101". The bare "101" drops out because it has no code.
            queryData.lexileCode = 3;
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for sixth search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(
                    "range and code matched on just bib with prefix and number",
                    1, results.getPrimaryKeys().size());
            findInList(results, bib[1].ID);

            // With the range cleared, code 3 alone matches "AD 101" and the number-less "AD".
            queryData.lexileMeasureFrom = null;
            queryData.lexileMeasureTo = null;
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for seventh search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("range and code matched on both bibs with AD", 2,
                    results.getPrimaryKeys().size());
            findInList(results, bib[1].ID);
            findInList(results, bib[2].ID);

            // With an open upper bound, 102 and up leaves only 777. "AD" without a number and the
            // null lexile are not matched.
            queryData.lexileMeasureFrom = new Integer(102);
            queryData.lexileMeasureTo = null;
            queryData.lexileCode = 0;
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for eighth search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("range and code matched on bib with 777", 1, results
                    .getPrimaryKeys().size());
            findInList(results, bib[0].ID);

            // Lowering the bound to 101 adds both records holding 101, so the lower bound is
            // inclusive.
            queryData.lexileMeasureFrom = new Integer(101);
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for ninth search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("101 and 777 match", 3, results.getPrimaryKeys()
                    .size());
            findInList(results, bib[0].ID);
            findInList(results, bib[1].ID);
            findInList(results, bib[3].ID);

            queryData.lexileMeasureFrom = null;
            queryData.lexileMeasureTo = new Integer(101);
            queryData.lexileCode = 0;
            queryData.siteID = siteID;
            facade.debugLogOnServer("Preparing for tenth search");
            results = mkRemote.searchDocuments(queryData, 1000, true);
            // Together with the eighth search this shows an asymmetry. A lexile holding only the
            // code "AD" counts as at most 101 when the lower bound is open. It is left out when
            // only a lower bound of 102 is given. The null lexile matches neither.
            assertEquals(
                    "Lexiles less than (or equal to) 101, including those that have only a code",
                    3, results.getPrimaryKeys().size());
            findInList(results, bib[1].ID);
            findInList(results, bib[2].ID);
            findInList(results, bib[3].ID);
        } finally {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testSearchDocuments_AdvancedSearchBasicInterestLevel()
            throws Exception {
        TestBib[] bib = TestBib.createArray(5);
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;
        try {
            // trackAdds precedes setup.add, and removeAdds runs in finally. These bibs are not
            // passed to removeBibs.
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // The expected counts below depend on the ranges at indices 0, 1, 2, 5 and 9 of this
            // array. Changing those ranges means rechecking every count.
            InterestGradeLevels.InterestGradeLevel[] gradeLevels = InterestGradeLevels
                    .getMarcInterestGradeLevelRangesArray();
            bib[0].interestGradeLevel = gradeLevels[1].getRangeDescription();
            bib[1].interestGradeLevel = gradeLevels[2].getRangeDescription();
            bib[2].interestGradeLevel = gradeLevels[5].getRangeDescription();
            bib[3].interestGradeLevel = gradeLevels[0].getRangeDescription();
            bib[4].interestGradeLevel = gradeLevels[9].getRangeDescription();
            setup.add(bib, siteID);

            queryData = new AdvancedSearchQueryData();
            queryData.interestGradeLevelFrom = new Long(2);
            queryData.interestGradeLevelTo = new Long(5);
            queryData.siteID = siteID;
            SearchResults results = mkRemote.searchDocuments(queryData, 1000,
                    true);
            assertEquals(2, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.interestGradeLevelFrom = new Long(1);
            queryData.interestGradeLevelTo = new Long(14);
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(4, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.interestGradeLevelFrom = new Long(16);
            queryData.interestGradeLevelTo = new Long(16);
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(1, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.interestGradeLevelFrom = new Long(17);
            queryData.interestGradeLevelTo = new Long(17);
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(0, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            // The random title is expected to match only bib[0].
            queryData.search1 = bib[0].getTitle();
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(1, results.getPrimaryKeys().size());

        } finally {
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();
        }
    }

    /**
     * Reading levels are strings with and without a decimal part. The ranges probe numeric order
     * and inclusive bounds.
     */
    public void testSearchDocuments_AdvancedSearchBasicReadingLevel()
            throws Exception {
        TestBib[] bib = TestBib.createArray(6);
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].readingGradeLevel = "3.1";
            bib[1].readingGradeLevel = "6.5";
            bib[2].readingGradeLevel = "10.6";
            bib[3].readingGradeLevel = "18.2";
            bib[4].readingGradeLevel = "20.0";
            bib[5].readingGradeLevel = "3";
            setup.add(bib, siteID);

            queryData = new AdvancedSearchQueryData();
            queryData.readingGradeLevelFrom = "2.4";
            queryData.readingGradeLevelTo = "10.5";
            queryData.siteID = siteID;
            SearchResults results = mkRemote.searchDocuments(queryData, 1000,
                    true);
            // The expected hits are 3.1, 6.5 and the bare "3", but not 10.6. So levels compare as
            // numbers to the tenth, and "3" acts as 3.0. A plain string comparison would drop
            // "3.1" as greater than "10.5".
            assertEquals(3, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.readingGradeLevelFrom = "0.0";
            queryData.readingGradeLevelTo = "19.0";
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            // Every level except 20.0 falls inside 0.0 to 19.0, giving 5.
            assertEquals(5, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.readingGradeLevelFrom = "20.0";
            queryData.readingGradeLevelTo = "20.0";
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            // A range of 20.0 to 20.0 returning one record shows both bounds are inclusive.
            assertEquals(1, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.readingGradeLevelFrom = "6.6";
            queryData.readingGradeLevelTo = "10.5";
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            // Both bounds sit 0.1 past a stored value: 6.5 below and 10.6 above. This zero shows
            // the range neither widens nor rounds to whole grades.
            assertEquals(0, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = bib[0].getTitle();
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(1, results.getPrimaryKeys().size());

        } finally {
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();
        }
    }

    /**
     * Two records share the same lexile, and only one has a distinctive title word.
     */
    public void testSearchDocuments_AdvancedSearchBasicLexilesAreAnded()
            throws Exception {
        TestBib[] bib = TestBib.createArray(2);
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            // Only bib[0] gets a title containing "freakin". If bib[1]'s title also contained that
            // word, the second count would be 2.
            bib[0].title = "freakin " + RandomHelper.getChars(7);
            bib[0].lexile = "NP 777";
            setup.addBib(siteID, bib[0]);
            bib[1].lexile = "NP 777";
            setup.addBib(siteID, bib[1]);

            queryData = new AdvancedSearchQueryData();
            queryData.lexileMeasureFrom = new Integer(700);
            queryData.lexileMeasureTo = new Integer(800);
            queryData.lexileCode = 2;
            queryData.siteID = siteID;
            SearchResults results = mkRemote.searchDocuments(queryData, 1000,
                    true);
            assertEquals(2, results.getPrimaryKeys().size());

            // queryData still carries the 700-800 range and code 2, so the title term joins the
            // lexile criteria. The drop from 2 to 1 shows the two kinds of criteria are combined
            // with AND.
            queryData.search1 = "freakin";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "any";
            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("should only find the one with a title match", 1,
                    results.getPrimaryKeys().size());
        } finally {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
}
