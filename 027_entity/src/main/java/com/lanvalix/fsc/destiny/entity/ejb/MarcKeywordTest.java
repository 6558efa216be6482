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
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.util.marc.BibSubType;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestFountasExpiredSiteJoin;
import com.lanvalix.fsc.destiny.entity.data.TestLexileExpiredSiteJoin;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookSubject;
import com.lanvalix.fsc.destiny.util.dcpi.data.DigitalProviderClientVO;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.TestCopy;
import java.sql.Connection;
import java.util.Set;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import java.util.Arrays;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestFountas;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchTooComplexException;
import com.lanvalix.fsc.destiny.entity.MediaSearchOptions;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixAudioBook;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.ejb3.BibLibrary;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.dcpi.api.data.TagTypeClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.destiny.util.alliance.AllianceOnlineConnection;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.meterware.httpunit.WebConversation;
import com.meterware.httpunit.WebResponse;
import java.util.HashSet;
import junit.framework.Test;
import junit.framework.TestSuite;
import org.apache.lucene.search.Query;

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

    /**
     * Lexiles 22 and 100 are chosen so that text order and number order disagree. As text, "100"
     * sorts between "1" and "21", and "22" sorts between "100" and "222". If lexiles were compared
     * as text, each query below would match the wrong bib, so the expected counts of 0 and 1 prove
     * a numeric comparison.
     */
    public void testSearchDocuments_AdvancedSearchBasicLexilesAreNotStringBased() throws Exception {
        TestBib[] bib=TestBib.createArray(2);
        Long siteID=MarcKeywordTest.setup.getSiteID();

        AdvancedSearchQueryData queryData=null;

        try {
            // The searches below find these bibs without any indexDocument call, so indexing has
            // to be on before they are added. The finally block turns it back off.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].lexile="22";
            EntityTestSetup.addBib(siteID,bib[0]);

            bib[1].lexile="100";
            EntityTestSetup.addBib(siteID,bib[1]);


            queryData=new AdvancedSearchQueryData();
            queryData.lexileMeasureFrom=new Integer(1);
            queryData.lexileMeasureTo=new Integer(21);
            queryData.siteID=siteID;

            SearchResults results=mkRemote.searchDocuments(queryData,1000,true);
            // The range 1..21 excludes both 22 and 100.
            assertEquals("None of the Lexiles should be found, as long as we're left-padding the numbers",0,results.getPrimaryKeys().size());

            queryData.lexileMeasureFrom=new Integer(100);
            queryData.lexileMeasureTo=new Integer(222);
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // The range 100..222 holds only 100, because 22 falls below it.
            assertEquals("Only the 100 Lexile should be found, as long as we're left-padding the numbers",1,results.getPrimaryKeys().size());
            findInList(results,bib[1].ID);
        } finally {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    /**
     * The assertions pin down the pubYearRange codes: 0 ignores the year, 2 matches the exact
     * year, 3 matches years before it, and 1 matches years after it. The bib with a null pubDate
     * is found only when the range is 0.
     */
    public void testSearchDocuments_AdvancedSearchPubDates() throws Exception {
        TestBib[] bib=TestBib.createArray(3);
        Long siteID=MarcKeywordTest.setup.getSiteID();

        AdvancedSearchQueryData queryData=null;

        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].pubDate="1988";
            bib[0].title="catching big fish";
            EntityTestSetup.addBib(siteID,bib[0]);

            bib[1].pubDate="2000";
            bib[1].title="catching little fish";
            EntityTestSetup.addBib(siteID,bib[1]);

            bib[2].pubDate=null;
            bib[2].title="catching medium fish";
            EntityTestSetup.addBib(siteID,bib[2]);


            queryData=new AdvancedSearchQueryData();
            queryData.search1="fish";
            queryData.searchType1=1;
            queryData.searchPhrasing1="any";
            queryData.pubYear=new Integer(1987);
            // With range 0 all three bibs come back, including bib[2], which has no pub date.
            queryData.pubYearRange=0;
            queryData.siteID=siteID;

            SearchResults results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals(3,results.getPrimaryKeys().size());


            queryData.pubYear=new Integer(1987);
            queryData.pubYearRange=2;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // No bib is dated exactly 1987.
            assertEquals(0,results.getPrimaryKeys().size());


            // pubYearRange stays 2 from above, so only the year changes.
            queryData.pubYear=new Integer(1988);
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals(1,results.getPrimaryKeys().size());
            findInList(results,bib[0].ID);


            queryData.pubYear=new Integer(1987);
            queryData.pubYearRange=3;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // Nothing is dated before 1987.
            assertEquals(0,results.getPrimaryKeys().size());


            queryData.pubYear=new Integer(2);
            queryData.pubYearRange=3;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // Nothing is dated before year 2.
            assertEquals(0,results.getPrimaryKeys().size());


            // pubYear stays 2 from above. Both dated bibs come after it, and the undated bib is
            // left out.
            queryData.pubYearRange=1;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals(2,results.getPrimaryKeys().size());
            findInList(results,bib[0].ID);
            findInList(results,bib[1].ID);


            queryData.pubYear=new Integer(1989);
            queryData.pubYearRange=3;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // Only 1988 lies before 1989. Both 2000 and the undated bib are excluded.
            assertEquals(1,results.getPrimaryKeys().size());
            findInList(results,bib[0].ID);
        } finally {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    /**
     * Both bibs share an author and differ only in bibType (2 and 6). The author search alone
     * therefore returns both, and materialType alone decides which are kept.
     */
    public void testSearchDocuments_AdvancedSearchMaterialType() throws Exception {
        TestBib[] bib=TestBib.createArray(2);
        Long siteID=MarcKeywordTest.setup.getSiteID();

        AdvancedSearchQueryData queryData=null;

        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].author="Snigger";
            bib[0].bibType=2;
            EntityTestSetup.addBib(siteID,bib[0]);

            bib[1].author=bib[0].author;
            bib[1].bibType=6;
            EntityTestSetup.addBib(siteID,bib[1]);

            queryData=new AdvancedSearchQueryData();
            queryData.search1=bib[0].author;
            queryData.searchType1=2;
            queryData.searchPhrasing1="all";
            queryData.siteID=siteID;

            SearchResults results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals(2,results.getPrimaryKeys().size());

            // materialType 0 applies no filter.
            queryData.materialType=0;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should still find both bibs",2,results.getPrimaryKeys().size());

            queryData.materialType=6;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should only find the Graphic bib",1,results.getPrimaryKeys().size());
            findInList(results,bib[1].ID);

            // Neither bib has type 9.
            queryData.materialType=9;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Shouldn't find any of the bibs",0,results.getPrimaryKeys().size());
        } finally {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * All three bibs are bibType 5. bib[1] and bib[2] also carry a 926 tag and a sub type ID,
     * while bib[0] has neither. The type-5 search returns all three, and each sub type then
     * selects only its own bib.
     */
    public void testSearchDocuments_AdvancedSearchMaterialTypeAndSubType() throws Exception {
        TestBib[] bib=TestBib.createArray(3);
        Long siteID=MarcKeywordTest.setup.getSiteID();

        AdvancedSearchQueryData queryData=null;
        // These lookups run before the try block. If either sub type is missing for type 5, the
        // dereferences below throw.
        BibSubType subType1=BibSubType.findByBibTypeAndName(5, "HD-DVD");
        BibSubType subType2=BibSubType.findByBibTypeAndName(5, "DVD");

        try {
            // This is paired with removeAdds in the finally block, which runs even if an assertion
            // fails.
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].author="Snigger";
            bib[0].bibType=5;
            EntityTestSetup.addBib(siteID,bib[0]);

            bib[1].author=bib[0].author;
            bib[1].bibType=5;
            ArrayList subfields=new ArrayList();
            subfields.add(new Subfield('a',"Destiny Material Type"));
            subfields.add(new Subfield('b',"HD DVD"));
            SubfieldTag result = new BibMarc().createSubfieldTag(926, ' ', ' ', subfields);
            bib[1].addSubfieldTagToList(result);
            bib[1].setBibSubTypeID(subType1.getBibSubTypeIDAsLong());            
            EntityTestSetup.addBib(siteID,bib[1]);

            bib[2].author=bib[0].author;
            bib[2].bibType=5;
            subfields=new ArrayList();
            subfields.add(new Subfield('a',"Destiny Material Type"));
            subfields.add(new Subfield('b',"DVD"));
            result = new BibMarc().createSubfieldTag(926, ' ', ' ', subfields);
            bib[2].addSubfieldTagToList(result);
            bib[2].setBibSubTypeID(subType2.getBibSubTypeIDAsLong());            
            EntityTestSetup.addBib(siteID,bib[2]);

            queryData=new AdvancedSearchQueryData();
            queryData.search1=bib[0].author;
            queryData.searchType1=2;
            queryData.searchPhrasing1="all";
            queryData.siteID=siteID;
            queryData.materialType=5;

            SearchResults results=mkRemote.searchDocuments(queryData,1000,true);
            // The expected count is 3 because every bib is type 5.
            assertEquals("Should find both bibs",3,results.getPrimaryKeys().size());

            // materialType stays 5 and the sub type narrows within it. bib[0] has no sub type, so
            // it drops out.
            queryData.subMaterialType=subType1.getBibSubTypeID();
            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should only find the bib with a sub type",1,results.getPrimaryKeys().size());
            findInList(results,bib[1].ID);

            queryData.subMaterialType=subType2.getBibSubTypeID();
            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should only find the bib with a sub type",1,results.getPrimaryKeys().size());
            findInList(results,bib[2].ID);            
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * A hand-built record is indexed directly and then found by a word from its 245 $a title.
     * siteID is null, so the search is limited only by the my-library site type.
     */
    public void testIndexDocument() throws Exception {
        BibMarc marc = new BibMarc();
        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a', "Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        sub = new Subfield('a', "Mushu Ishi");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);

        Long bibID = null;

        try {
            bibID=EntityTestSetup.addBib(siteID,marc);

            // This test never switches keyword indexing on, so the record is indexed here
            // explicitly.
            mkRemote.indexDocument(bibID, marc, 0, 0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            // The lower-case "mushu" matches the title "Mushu Ishi", so matching ignores case.
            asqd.search1="mushu";
            asqd.searchPhrasing1="all";
            asqd.siteID=null;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            // Integer.MAX_VALUE keeps the result limit from cutting the count checked below.
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            // indexDocument added the index entry directly, so it is removed separately from the
            // bib.
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * The four Safari Montage tests index the same record: bibType 5, title "Dog", and the
     * provider's match tag. Only the site's display flag and asqd.searchType vary. With flag 1 the
     * record is found under searchType 1, with flag 2 under searchType 2, with flag 3 under both,
     * and with flag 0 under neither.
     */
    public void testIndexDocument_SafariMontage_DisplayDigital() throws Exception {
        Long bibID=null;

        try {
            setup.trackAdds();

            TestConfigSite cs=TestConfigSite.getCurrentSite(siteID);
            cs.setSafariDisplayFlag(1);
            // Adding the changed site config to setup puts it under removeAdds in the finally
            // block.
            setup.add(cs);

            TestDigitalContentProvider tdcp=TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);

            BibMarc bm=new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245,'0','0','a',"Dog"));
            bm.addTag(tdcp.createMatchTag());

            bibID=EntityTestSetup.addBib(siteID,bm);

            mkRemote.indexDocument(bibID, bm, 0, 0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1="Dog";
            asqd.searchPhrasing1="all";
            asqd.siteID=siteID;
            asqd.siteIDUser=siteID;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // Flag 1 is checked only under searchType 1.
            asqd.searchType=1;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testIndexDocument_SafariMontage_DisplayTitles() throws Exception {
        Long bibID=null;

        try {
            setup.trackAdds();

            TestConfigSite cs=TestConfigSite.getCurrentSite(siteID);
            cs.setSafariDisplayFlag(2);
            setup.add(cs);

            TestDigitalContentProvider tdcp=TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);

            BibMarc bm=new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245,'0','0','a',"Dog"));
            bm.addTag(tdcp.createMatchTag());

            bibID=EntityTestSetup.addBib(siteID,bm);

            mkRemote.indexDocument(bibID, bm, 0, 0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1="Dog";
            asqd.searchPhrasing1="all";
            asqd.siteID=siteID;
            asqd.siteIDUser=siteID;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // Flag 2 is checked only under searchType 2.
            asqd.searchType=2;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testIndexDocument_SafariMontage_DisplayBoth() throws Exception {
        Long bibID=null;

        try {
            setup.trackAdds();

            TestConfigSite cs=TestConfigSite.getCurrentSite(siteID);
            cs.setSafariDisplayFlag(3);
            setup.add(cs);

            TestDigitalContentProvider tdcp=TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);

            BibMarc bm=new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245,'0','0','a',"Dog"));
            bm.addTag(tdcp.createMatchTag());

            bibID=EntityTestSetup.addBib(siteID,bm);

            mkRemote.indexDocument(bibID, bm, 0, 0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1="Dog";
            asqd.searchPhrasing1="all";
            asqd.siteID=siteID;
            asqd.siteIDUser=siteID;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.searchType=2;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());

            // The same query runs again with the other searchType, because flag 3 must find the
            // record both ways.
            asqd.searchType=1;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testIndexDocument_SafariMontage_DisplayNeither() throws Exception {
        Long bibID=null;

        try {
            setup.trackAdds();

            TestConfigSite cs=TestConfigSite.getCurrentSite(siteID);
            cs.setSafariDisplayFlag(0);
            setup.add(cs);

            TestDigitalContentProvider tdcp=TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);

            BibMarc bm=new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245,'0','0','a',"Dog"));
            bm.addTag(tdcp.createMatchTag());

            bibID=EntityTestSetup.addBib(siteID,bm);

            mkRemote.indexDocument(bibID, bm, 0, 0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1="Dog";
            asqd.searchPhrasing1="all";
            asqd.siteID=siteID;
            asqd.siteIDUser=siteID;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.searchType=2;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            // With flag 0 neither searchType finds the record, even though it was indexed above.
            assertEquals(0, returnStuff.size());

            asqd.searchType=1;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());
        } finally {
            mkRemote.deleteDocument(bibID);
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Checks that Safari Montage records are still found when the special
     * Safari search flag is set, even though the site's Safari display flag is 0.
     */
    public void testIndexDocument_SafariMontage_DisplayNeither_SpecialSafariSearchFlag() throws Exception {
        // Starts as null so finally can still run if addBib throws. In that case deleteDocument
        // gets a null ID.
        Long bibID = null;
        try {
            // Tracking must start before the first setup.add, or removeAdds in finally will not
            // undo the site change and the provider.
            setup.trackAdds();

            TestConfigSite cs = TestConfigSite.getCurrentSite(siteID);
            // With the display flag at 0, only the special Safari flag set below can let the
            // record show up. Without this line the test would pass either way.
            cs.setSafariDisplayFlag(0);
            setup.add(cs);

            TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            DigitalProviderClientVO vo = tdcp.getDigitalProviderClientVO();

            List<DigitalProviderClientVO> providers = new ArrayList<DigitalProviderClientVO>();
            providers.add(vo);

            BibMarc bm = new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245, '0', '0', 'a', "Dog"));
            // The match tag links the bib to the provider created above, which is also the only
            // entry in the providers list passed to the search.
            bm.addTag(tdcp.createMatchTag());
            bibID = EntityTestSetup.addBib(siteID,bm);

            mkRemote.indexDocument(bibID, bm, 0,0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.searchType = 1;

            asqd.digitalResourceProviders = providers;

            // This flag is the only thing under test here. The assert below needs it to override
            // the display flag of 0 set above.
            asqd.showSafariAsDigitalResourcesRegardlessOfConfigSiteSetting = true;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            // Integer.MAX_VALUE keeps any result limit from hiding hits, so the size asserts see
            // every match.
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            // Delete the index entry before removeAdds, while the bib and site data still exist.
            mkRemote.deleteDocument(bibID);
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Test searching on an expired fountas sitejoin.
     */
    public void testIndexDocument_ExpiredFountas() throws Exception {
        BibMarc marc = new BibMarc();

        // Despite the variable name, this builds tag 110, not 300.
        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a',"Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        sub = new Subfield('a',"Jimmy PinkPaws");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);
        Long bibID = null;
        try {
            setup.trackAdds();
            bibID = EntityTestSetup.addBib(siteID,marc);
            // Level "D" lies inside the "B" to "E" range searched below. The assert expects the
            // bib to be found through this expired join.
            TestFountasExpiredSiteJoin fsj = TestFountasExpiredSiteJoin.getInstance(bibID, siteID, "D");
            setup.add(fsj);
            mkRemote.indexDocument(bibID, marc, 0, 0);

            //Now we do a search on the fountas specification.
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.siteID = siteID;
            asqd.fountasPinnellFrom = "B";
            asqd.fountasPinnellTo = "E";

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            // The index entry and the bib are removed first. Then indexing is turned off, and the
            // tracked join is removed last.
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();
        }
    }

    /**
     * Test searching on an expired lexile sitejoin.
     */
    public void testIndexDocument_ExpiredLexile() throws Exception {
        BibMarc marc = new BibMarc();

        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a',"Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        sub = new Subfield('a',"Jimmy PinkPaws");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);

        Long bibID = null;
        try {
            setup.trackAdds();
            bibID = EntityTestSetup.addBib(siteID,marc);
            // The code searched below comes from the same "BR" string, so the join and the query
            // stay in step.
            TestLexileExpiredSiteJoin lsj = TestLexileExpiredSiteJoin.getInstance(bibID, 1, "BR");
            setup.add(lsj);
            mkRemote.indexDocument(bibID, marc, 0, 0);

            //Now we do a search on the lexile specifications
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.siteID = siteID;
            asqd.lexileCode = AdvancedSearchQueryData.getLexileCode("BR");
            asqd.lexileMeasureFrom = 0;
            asqd.lexileMeasureTo = 7;
            // This uses setup.getSiteID(), not the siteID field that the join and the bib were
            // added under.
            asqd.siteIDUser = setup.getSiteID();

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();
        }
    }

    /**
     * We want to test stemming on this set.
     */
    public void testIndexDocument_Stemming() throws Exception {
        BibMarc marc = new BibMarc();

        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a',"Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        // This title is built to test stemming. "billi" should match "Billy" and "Billies", and
        // "Satirizing" should match "Satire". "Biller" must not match.
        sub = new Subfield('a',"The Satire of Billy and all the other Billies");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);
        Long bibID = null;
        // No trackAdds here. The bib is cleaned up only by removeBib in finally.
        try {
            bibID = EntityTestSetup.addBib(siteID,marc);

            mkRemote.indexDocument(bibID, marc, 0, 0);


            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "billi";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());

            //Now search for satirizing
            asqd.search1 = "Satirizing";
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());

            //Now search for a word that should not match
            asqd.search1 = "Biller";
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());
        } finally {
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    /**
     * We want to test wildcards for lucene.
     */
    public void testWildcard() throws Exception {
        // This local siteID hides the field, so the bib is added under setup's site.
        Long siteID = setup.getSiteID();

        BibMarc marc = new BibMarc();

        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a',"Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        // The title starts with a RandomHelper prefix so that prefix + "*" should match only this
        // bib, as the exact count of 1 requires.
        String titlePart = RandomHelper.getChars(8);
        sub = new Subfield('a',titlePart + "asdf");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);
        Long bibID = null;
        try {
            bibID = EntityTestSetup.addBib(siteID,marc);

            mkRemote.indexDocument(bibID, marc, 0, 0);


            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = titlePart + "*";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("wildcard search did not work", 1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    /**
     * Indexes more than 1024 terms sharing one prefix, so that a wildcard
     * search on that prefix expands to more than 1024 boolean clauses, and
     * checks that the search still works.
     */
    public void testWildcardLuceneMoreThan1024BooleanClausesBuilt() throws Exception {
        Long siteID = setup.getSiteID();
        Long bibID = null;

        BibMarc marc = new BibMarc();
        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        // The title gives one term starting with PREFIX, and the loop below adds 1025 more.
        // Searching PREFIX + "*" can expand to about 1026 terms, past the 1024 boolean clauses
        // that Lucene's BooleanQuery allows by default.
        String PREFIX = RandomHelper.getChars(5);
        Subfield sub = new Subfield('a', PREFIX + "title");
        tag245.addSubfield(sub);
        marc.addTag(tag245);
        marc.setMaterialType(9);

        // This must stay above 1024, or the wildcard no longer builds more clauses than the
        // default limit and the test proves nothing.
        int NUM_TERMS_STARTING_WITH_AAA = 1025;
        for (int i = 0; i < NUM_TERMS_STARTING_WITH_AAA; ++i) {
            SubfieldTag authorTag = marc.createSubfieldTag(100, '0', ' ', 'a', PREFIX + RandomHelper.getChars(9));
            marc.addTag(authorTag);
        }
        try {
            bibID = EntityTestSetup.addBib(siteID,marc);

            mkRemote.indexDocument(bibID, marc, 0, 0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = PREFIX + "*";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("even if a ton of terms start with a, search should work",
                    1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Indexes a bib by its ID and checks that it becomes searchable.
     */
    public void testIndexBibMaster() throws Exception {
        Long bibID = null;
        try {
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "yoyoma";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            // The count is taken first because "yoyoma" may already be in the index. After
            // indexing, exactly one more hit is expected.
            int numAtStart = results.getPrimaryKeys().size();


            bibID = EntityTestSetup.addBib(setup.getSiteID(), "YoYoMa", "ME", 2);
            // Unlike the other bib tests, this indexes by ID alone, without passing the MARC
            // record.
            mkRemote.index(bibID);


            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "yoyoma";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart+1, returnStuff.size());
        } finally {
            // If addBib threw, bibID is still null here.
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test asset indexing
     */
    public void testIndexAsset() throws Exception {
        TestAsset asset = TestAsset.getInstance();
        try {
            setup.trackAdds();
            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = asset.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test asset indexing
     */
    public void testIndexAssetTextbookAuthorSearch() throws Exception {
        try {
            setup.trackAdds();

            TestAsset asset = TestAsset.getInstance();
            asset.setTextbookAsset(true);
            asset.setAuthor("Bobo");
            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "all";
            asqd.searchType1 = 2;
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test asset indexing
     */
    public void testIndexAssetTextbookSubjectSearch() throws Exception {
        // Tracking starts before both adds, so removeAdds removes both the subject and the asset.
        try {
            setup.trackAdds();

            TestTextbookSubject sub = TestTextbookSubject.getInstance();
            sub.setName("Bobo");
            // The subject is added first so its primary key exists when it is linked to the asset
            // below.
            setup.add(sub);

            TestAsset asset = TestAsset.getInstance();
            asset.setTextbookAsset(true);
            asset.setTextbookSubjectID(sub.getPrimaryKey());
            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "all";
            asqd.searchType1 = 11;
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test asset indexing
     */
    public void testIndexAssetTextbookInstructionalClassificationSearch() throws Exception {
        try {
            setup.trackAdds();

            TestTextbookInstructionalClassification ttic = TestTextbookInstructionalClassification.getInstance();
            ttic.setName("Bobo Gronk");
            // It is added before the asset, which needs its primary key.
            setup.add(ttic);

            TestAsset asset = TestAsset.getInstance();
            asset.setTextbookAsset(true);
            asset.setTextbookInstructionalClassificationID(ttic.getPrimaryKey());
            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "any";//doesn't make sense to just phrase it
            asqd.searchType1 = 7;
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            //Perform a search on the second word of the name.
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Gronk";
            asqd.searchPhrasing1 = "any";//doesn't make sense to just phrase it
            asqd.searchType1 = 7;
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            // This reuses the MarcKeyword looked up for the first search.
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testIndexAssetTextbookVendorSearch() throws Exception {

        try {

            // Adds made after this call are tracked, so removeAdds in the finally block can delete
            // them even if an assertion fails.
            setup.trackAdds();

            TestTextbookVendor ven = TestTextbookVendor.getInstance();

            ven.setName("Bobo Gronk");

            setup.add(ven);

            // Create an asset
            TestAsset asset = TestAsset.getInstance();

            // The vendor name is only expected to be searchable for a textbook asset, so the flag
            // and vendor ID are set before the asset is stored.
            asset.setTextbookAsset(true);

            asset.setTextbookVendorID(ven.getPrimaryKey());

            setup.add(asset);

            // Indexing happens after the asset is stored and before the search. Without it the
            // search would find nothing.
            mkRemote.index(asset.getBibID());

            // Search
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "any";
            asqd.searchType1 = 10;	

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            // Integer.MAX_VALUE as the result limit keeps the hit count from being capped.
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);

            // The vendor name is unique to this test, so exactly one asset matches on its first
            // word.
            assertEquals(1, returnStuff.size());


            // Search2
            asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Gronk";
            asqd.searchPhrasing1 = "any";
            asqd.searchType1 = 10;	

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);

            // The second word of the vendor name must also hit the same single asset, so each word
            // is indexed separately.
            assertEquals(1, returnStuff.size());


        } finally {

            // Cleanup runs on every exit path, so records left behind cannot change hit counts in
            // later tests.
            setup.removeAdds();

            // Keyword indexing is switched off again whether the test passed or failed.
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }


    }

    public void testIndexAssetTextbookPublisherSearch() throws Exception {

        try {

            setup.trackAdds();

            TestPublisher pub = TestPublisher.getInstance();

            pub.setName("Robo Fronk");

            setup.add(pub);

            // Create an asset
            TestAsset asset = TestAsset.getInstance();

            asset.setTextbookAsset(true);

            asset.setTextbookPublisherID(pub.getPrimaryKey());

            setup.add(asset);

            mkRemote.index(asset.getBibID());

            // Search
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Robo";
            asqd.searchPhrasing1 = "any";
            asqd.searchType1 = 9;

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);

            // The publisher name must be searchable by its first word alone.
            assertEquals(1, returnStuff.size());


            // Search2
            asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Fronk";
            asqd.searchPhrasing1 = "any";
            asqd.searchType1 = 9;	

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);

            // The second word of the publisher name must find the same single asset.
            assertEquals(1, returnStuff.size());

        } finally {

            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }

    public void testIndexAssetTextbookBudgetCategorySearch() throws Exception {

        try {

            setup.trackAdds();

            TestTextbookBudgetCategory ttbc = TestTextbookBudgetCategory.getInstance();

            // This reuses the publisher test's name, but a different searchType1 below keeps it to
            // the budget category field.
            ttbc.setName("Robo Fronk");

            setup.add(ttbc);

            // Create an asset
            TestAsset asset = TestAsset.getInstance();

            asset.setTextbookAsset(true);

            asset.setTextbookBudgetCategoryID(ttbc.getPrimaryKey());

            setup.add(asset);

            mkRemote.index(asset.getBibID());

            // Search
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Robo";
            asqd.searchPhrasing1 = "any";
            asqd.searchType1 = 8;

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);

            assertEquals(1, returnStuff.size());


            // Search2
            asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Fronk";
            asqd.searchPhrasing1 = "any";
            asqd.searchType1 = 8;	

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;	

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);

            // Each word of the budget category name must find the same single asset.
            assertEquals(1, returnStuff.size());


        } finally {

            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }


    }

    public void testIndexAssetWithHyphenatedTitle() throws Exception {
        TestAsset asset = TestAsset.getInstance();
        try {

            setup.trackAdds();

            // The search for "Polo" must find this title, so the hyphen has to split "Water-Polo"
            // into separate keywords.
            asset.setTitle("Green Water-Polo Jersey");

            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Polo";
            asqd.searchPhrasing1 = "all";

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);

            assertEquals(1, returnStuff.size());


        } finally {
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }

    public void testAssetKeywordsAreUnicodeSafe() throws Exception {
        TestAsset asset = TestAsset.getInstance();

        // The mix of punctuation and non-ASCII letters checks that keywords survive outside plain
        // ASCII.
        String SAMPLE_TEXT = "%''\u00fd\u015f";

        // This uses Lucene's field-qualified query form, so the apostrophes, percent sign and
        // non-ASCII letters have to pass through both indexing and query parsing.
        String TITLE_SEARCH = "TITLE:(" + SAMPLE_TEXT + ")";

        try {

            setup.trackAdds();

            asset.setComposite1Field(SAMPLE_TEXT);

            // Assign non null asset template ID
            asset.setAssetTemplateID(new Long(1));

            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = TITLE_SEARCH;
            asqd.searchPhrasing1 = "all";

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            List returnStuff = results.getPrimaryKeys();

            assertEquals(1, returnStuff.size());


        } finally {
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }	

    public void testAssetKeywordsAreBuiltFromTextFields() throws Exception {

        try {

            setup.trackAdds();

            // Create fake asset template field
            TestAssetTemplateField field = TestAssetTemplateField.getInstance();

            field.setTemplateType(0);
            field.setFieldName("Bobo");
            field.setDataType(0);
            field.setImportance(0);

            // The field and the asset share asset template 1, which is how the field's value
            // reaches the asset's keywords.
            field.setAssetTemplateID(new Long(1));

            setup.add(field);

            TestAsset asset = TestAsset.getInstance();
            asset.setTitle("Asset 1");
            // The field name passed here must match the one given to the template field above.
            asset.setFieldValue("Bobo", "One darned stupid Bobo Field");

            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "any";

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            asqd.searchType1 = 13;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            List returnStuff = results.getPrimaryKeys();

            // The title "Asset 1" does not contain "Bobo", so the one hit comes from the template
            // field value.
            assertEquals(1, returnStuff.size());


        } finally {
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }


    }

    public void testAssetKeywordsAreBuiltAndSearchableFromTextFields() throws Exception {

        try {

            setup.trackAdds();

            // Create fake asset template field
            TestAssetTemplateField field = TestAssetTemplateField.getInstance();

            field.setTemplateType(0);
            field.setFieldName("Bobo");
            field.setDataType(0);
            field.setImportance(0);

            field.setAssetTemplateID(new Long(1));

            setup.add(field);

            TestAsset asset = TestAsset.getInstance();
            asset.setTitle("Asset 1");
            asset.setFieldValue("Bobo", "One darned stupid Bobo Field");

            setup.add(asset);

            // Create another asset with the word Bobo only in its title
            TestAsset asset2 = TestAsset.getInstance();
            asset2.setTitle("This is a book about Bobo");

            setup.add(asset2);

            // Only the first asset is indexed here. The single expected hit comes from its field
            // value.
            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "any";

            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            // Tell the query to search ONLY within the asset field we just created
            asqd.specialAssetKeywording = true;
            // With specialAssetKeywording set, searchType1 carries the template field's ID rather
            // than a search type. Only the asset whose "Bobo" text is in that field should match,
            // not asset2, which has "Bobo" only in its title.
            asqd.searchType1 = field.getAssetTemplateFieldID().intValue();

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            List returnStuff = results.getPrimaryKeys();

            assertEquals(1, returnStuff.size());


        } finally {
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }


    }	

    public void testNumericStartsWithSearch() throws Exception {
        // Other tests may leave records behind, so compare hit counts
        // before and after adding the records created by this test
        Long[] bibID = new Long[3];
        String SEARCH_TEXT = "88";

        try {

            // Do a starts-with search before adding any records
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = SEARCH_TEXT;
            asqd.searchPhrasing1 = "startwith";

            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;			

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            int numAtStart = results.getPrimaryKeys().size();

            BibMarc marcRecord = null;			

            marcRecord = new BibMarc(2); // Create a new record

            // The second indicator '4' marks "The " as four non-filing characters, so starts-with
            // matching begins at "88".
            marcRecord.addTag( // Add the title field
                marcRecord.createSubfieldTag(
                245, '0', '4', new Subfield('a', "The 88 states")));

            BibMarc marcRecord2 = new BibMarc(2); // Create another new record

            marcRecord2.addTag( // Add the title field
                marcRecord2.createSubfieldTag(
                245, '0', '0', new Subfield('a', "880 annoyances")));			

            BibMarc marcRecord3 = new BibMarc(2); // Create another other new record

            marcRecord3.addTag( // Add the title field
                marcRecord3.createSubfieldTag(
                245, '0', '0', new Subfield('a', "Ay 88 hits")));


            bibID[0] = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);

            bibID[1] = EntityTestSetup.addBib(setup.getSiteID(), marcRecord2);

            bibID[2] = EntityTestSetup.addBib(setup.getSiteID(), marcRecord3);

            // Each record is indexed after it is added, so the second search sees all three.
            mkRemote.index(bibID[0]);

            mkRemote.index(bibID[1]);

            mkRemote.index(bibID[2]);

            asqd = new AdvancedSearchQueryData();

            asqd.search1 = SEARCH_TEXT;
            asqd.searchPhrasing1 = "startwith";

            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            // Only two of the three titles count as starting with 88. The first record's second
            // 245 indicator of 4 skips "The " when filing, so it starts with 88, and "880
            // annoyances" starts with the same digits. "Ay 88 hits" has 88 only in the middle.
            // With, say, 5 hits before, 7 are expected.
            assertEquals(numAtStart + 2, results.getPrimaryKeys().size());


        } finally {

            TestBibHelper.removeBib(bibID[0]);
            TestBibHelper.removeBib(bibID[1]);
            TestBibHelper.removeBib(bibID[2]);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

        }

    }

    public void testStartsWithSimilarTitles() throws Exception {
        // Test that startsWith searches on similar titles but not exactly the same work properly
        // Since other tests may produce unknown results due to other leftover test records,
        // check that numbers of hits are different than the gotten before making any new records
        Long bibID = null;
        Long bibID2 = null;

        try {			

            BibMarc marcRecord = null;			

            marcRecord = new BibMarc(2); // Create a new record

            marcRecord.addTag( // Add the author field
                marcRecord.createSubfieldTag(
                100, '0', '0', new Subfield('a', "Gooze, MookieLars E.")));

            // Both records carry the same non-filing indicator, so they differ only in how "Red
            // Barn" is split into words.
            marcRecord.addTag( // Add the title field
                marcRecord.createSubfieldTag(
                245, '1', '4', new Subfield('a', "The Red Barn")));


            BibMarc marcRecord2 = new BibMarc(2); // Create a new record

            marcRecord2.addTag( // Add the author field
                marcRecord2.createSubfieldTag(
                100, '0', '0', new Subfield('a', "ExcuseLine, MookieLars E.")));

            marcRecord2.addTag( // Add the title field
                marcRecord2.createSubfieldTag(
                245, '1', '4', new Subfield('a', "The Redbarn")));		

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            asqd.search1 = "red barn";
            asqd.searchPhrasing1 = "startwith";

            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            int numAtStart = results.getPrimaryKeys().size();


            // The records are added only after the baseline count has been taken.
            bibID = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);

            bibID2 = EntityTestSetup.addBib(setup.getSiteID(), marcRecord2);

            mkRemote.index(bibID);

            mkRemote.index(bibID2);			

            asqd = new AdvancedSearchQueryData();

            asqd.search1 = "red barn";
            asqd.searchPhrasing1 = "startwith";

            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            // Only the first record should hit
            assertEquals(numAtStart + 1, results.getPrimaryKeys().size());	


            // Repeat as a title search across all libraries
            AdvancedSearchQueryData aData = new AdvancedSearchQueryData();

            aData.search1 = "red barn";
            aData.searchType1 = 1;
            aData.searchPhrasing1 = "startwith";

            aData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;

            aData.siteID = null;

            // Only the first record should hit
            assertEquals(numAtStart + 1, mkRemote.searchDocuments(aData, Integer.MAX_VALUE, true).getPrimaryKeys().size());

        } finally {

            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID2);			
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

        }

    }

    public void testAllKeywordBasicSearch() throws Exception {
        Long bibID = null;

        try {			

        MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

        // Do a non-branching ALL search
        AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

        asqd.search1 = "Fellowship Tolkien";
        asqd.searchPhrasing1 = "all";

        asqd.siteID = null;
        asqd.limitToCollectionType = 0;
        asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

        SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

        // The counts are taken before the record exists, so leftover records from other tests do
        // not change the expected numbers.
        int numAtStart = results.getPrimaryKeys().size();


        AdvancedSearchQueryData asqd2 = new AdvancedSearchQueryData();

        asqd2.search1 = "Ring Tolkien";
        asqd2.searchPhrasing1 = "exact";

        asqd2.siteID = null;
        asqd2.limitToCollectionType = 0;
        asqd2.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

        results = mk.searchDocuments(asqd2, Integer.MAX_VALUE, true);

        int numAtStart2 = results.getPrimaryKeys().size();


        AdvancedSearchQueryData asqd3 = new AdvancedSearchQueryData();

        asqd3.search1 = "J.R.R. Fellowship";
        asqd3.searchPhrasing1 = "exact";

        asqd3.siteID = null;
        asqd3.limitToCollectionType = 0;
        asqd3.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

        results = mk.searchDocuments(asqd3, Integer.MAX_VALUE, true);

        int numAtStart3 = results.getPrimaryKeys().size();


        BibMarc marcRecord = null;			

        marcRecord = new BibMarc(2); // Create a new record

        marcRecord.addTag( // Add the author field
            marcRecord.createSubfieldTag(
            100, '0', '0', new Subfield('a', "Tolkien")));

        marcRecord.addTag( // Add the title field
            marcRecord.createSubfieldTag(
            245, '1', '0', new Subfield('a', "Fellowship of the Ring")));

        bibID = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);

        mkRemote.index(bibID);

        results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

        List returnStuff = results.getPrimaryKeys();

        assertNotNull(returnStuff);

        // This should direct hit the one record
        assertEquals(numAtStart + 1, returnStuff.size());	



        results = mk.searchDocuments(asqd2, Integer.MAX_VALUE, true);

        returnStuff = results.getPrimaryKeys();

        assertNotNull(returnStuff);

        // This should not hit the one record
        assertEquals(numAtStart2, returnStuff.size());	


        asqd = new AdvancedSearchQueryData();

        asqd.search1 = "Tolkien Fellowship";
        asqd.searchPhrasing1 = "exact";

        asqd.siteID = null;
        asqd.limitToCollectionType = 0;
        asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

        // The record has only "Tolkien" as its author, so an exact "J.R.R. Fellowship" search must
        // still return the count taken before it was added.
        results = mk.searchDocuments(asqd3, Integer.MAX_VALUE, true);

        returnStuff = results.getPrimaryKeys();

        assertNotNull(returnStuff);

        // This should not hit the one record
        assertEquals(numAtStart3, returnStuff.size());	



        } finally {

            TestBibHelper.removeBib(bibID);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

        }

    }		

    public void testMaxResultsReturned() throws Exception {
        // Three bibs, so a cap of 2 stays below the match count and Integer.MAX_VALUE returns all
        // three.
        Long[] bibID = new Long[3];
        Long siteID = setup.getSiteID();
        try {
            //creating new bib records
            BibMarc marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0', new Subfield('a', "Tolkien")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '0',
                        new Subfield('a', "testMaxResultsReturned")));
            // The same record is added three times, so all three bibs share the title word the
            // searches look for.
            bibID[0] = EntityTestSetup.addBib(siteID, marcRecord);
            bibID[1] = EntityTestSetup.addBib(siteID, marcRecord);
            bibID[2] = EntityTestSetup.addBib(siteID, marcRecord);

            mkRemote.indexOffline(bibID);

            //wait for the offline indexing jobs to finish
            while (mkRemote.getOfflineJobCount() > 0) {
        // Polls every 10 ms. The loop has no upper bound and exits only once the offline job count
        // reaches zero.
        Thread.currentThread();
        Thread.sleep(10L);
        }

            //do the keyword search for phrase in the title
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
        asqd.search1 = "testMaxResultsReturned";
        asqd.searchPhrasing1 = "all";
        asqd.siteID = null;
            asqd.siteIDUser = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = null;
            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            // The second argument caps the hits: three bibs match, the cap is 2, so 2 come back.
            SearchResults results = mk.searchDocuments(asqd,2,true);
            List returnStuff = results.getPrimaryKeys();
            int numAtStart = returnStuff.size();

        assertEquals("Expected to find two bibs in our site",2, numAtStart);

        asqd = new AdvancedSearchQueryData();
        asqd.search1 = "testMaxResultsReturned";
        asqd.searchPhrasing1 = "all";
        asqd.siteID = null;
            asqd.siteIDUser = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = null;
            // With Integer.MAX_VALUE as the cap, all three matching bibs come back.
            results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE,true);
            returnStuff = results.getPrimaryKeys();
            numAtStart = returnStuff.size();

        assertEquals("Expected to find three bibs in our site",3, numAtStart);

        AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
        queryData.search1 = "testMaxResultsReturned";
        queryData.searchType1 = 1;
        queryData.searchPhrasing1 = "any";
        queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
        queryData.siteID = null;

        // Same cap checks through mkRemote, with "any" phrasing and all libraries instead of "all"
        // phrasing and my library.
        returnStuff = mkRemote.searchDocuments(queryData,  2, true).getPrimaryKeys();
        numAtStart = returnStuff.size();

        assertEquals("Expected to find two bibs in our site", 2, numAtStart);

        queryData.siteID = null;
        returnStuff = mkRemote.searchDocuments(queryData, java.lang.Integer.MAX_VALUE,true).getPrimaryKeys();
        numAtStart = returnStuff.size();

        assertEquals("Expected to find three bibs in our site", 3, numAtStart);

        } finally {
            // Runs even when an assertion fails. Leftover bibs with the same words would change
            // the exact counts that later searches expect.
            for (int i=0;i<bibID.length;i++) {
                TestBibHelper.removeBib(bibID[i]);
        }

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test Exact search
     *
     */
    public void testExactBasicSearch() throws Exception {
        // Starts as null so the finally block can read it even if addBib throws before assignment.
        Long bibID = null;
        Long bibID2 = null;
        try {
            UtilTestFacade facade = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "qwrrrrrrrrrrrrrrrrrrz";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            // Baseline count, so the later check (numAtStart + 2) still holds if other bibs
            // already contain this word.
            SearchResults results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
            List returnStuff = results.getPrimaryKeys();
            int numAtStart = returnStuff.size();

            //creating new bib records
            BibMarc marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0', new Subfield('a', "Gooze, MookieLars E.")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                        new Subfield('a', "The Qwrrrrrrrrrrrrrrrrrrz of MookieLars E. Gooze")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "WurtOpzb OttosJacketAndMaryJane")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "Frisbeexx")));

            BibMarc marcRecord2 = new BibMarc(2);
            marcRecord2.addTag(marcRecord2.createSubfieldTag(100, '0', '0', new Subfield('a', "ExcuseLine, MookieLars E.")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(245, '1', '4',
                        new Subfield('a', "The qwrrrrrrrrrrrrrrrrrrz of MookieLars E. Gooze")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "The WurtOpzb BeebaleeBob and blue OttosJacketAndMaryJane")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "A PipBeatsUpQuillAtTheBikeRack ZedBeatsUpHimselfAtTheBikeRack")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "xxxxx the yyyyy")));

            facade.debugLogOnServer("Starting to add bibs");
            bibID = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);
            bibID2 = EntityTestSetup.addBib(setup.getSiteID(), marcRecord2);
            facade.debugLogOnServer("Done adding bibs");
            facade.debugLogOnServer("Starting to index bibs");
            // Indexed without a wait loop, so the searches below rely on index() returning only
            // once the bib is searchable.
            mkRemote.index(bibID);
            mkRemote.index(bibID2);
            facade.debugLogOnServer("Done indexing bibs");

            //do the keyword search for phrase in the title
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "qwrrrrrrrrrrrrrrrrrrz";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            facade.debugLogOnServer("Starting to search after adding");
            results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
            facade.debugLogOnServer("Done search after adding");
            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            // One title has "Qwrr..." and the other "qwrr...". Both must match, so the keyword
            // match ignores case.
            assertEquals(numAtStart + 2, returnStuff.size());

            // Exact phrasing needs the words next to each other: "WurtOpzb blue" finds 0 although
            // both words are in the second record, and "xxxxx yyyyy" finds 0 because "the" sits
            // between them.
            String [] SEARCH_TERMS = {"the Qwrrrrrrrrrrrrrrrrrrz", "Qwrrrrrrrrrrrrrrrrrrz", "the WurtOpzb BeebaleeBob", "WurtOpzb BeebaleeBob", "", 
            "PipBeatsUpQuillAtTheBikePlace", "a PipBeatsUpQuillAtTheBikeRack", "WurtOpzb blue", "xxxxx yyyyy", "the PipBeatsUpQuillAtTheBikeRack"};
            // RESULTS[i] is the expected count for SEARCH_TERMS[i]. Both arrays must keep the same
            // length and order.
            int [] RESULTS = {2, 2, 1, 1, 0,
            0, 1, 0, 0, 1};

            for (int i=0; i<SEARCH_TERMS.length; i++) {
                //do the keyword search for phrase in the title
                asqd = new AdvancedSearchQueryData();
                asqd.search1 = SEARCH_TERMS[i];
                asqd.searchPhrasing1 = "exact";
                asqd.siteID = null;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

                results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
                returnStuff = results.getPrimaryKeys();
                assertNotNull(returnStuff);
                // The term is the message, so a failure names the search that broke.
                assertEquals(SEARCH_TERMS[i], RESULTS[i], returnStuff.size());
            }

        } finally {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID2);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test Any Of These search
     *
     */
    public void testAnyOfTheseBasicSearch() throws Exception {
        Long bibID = null;
        Long bibID2 = null;
        try {
            //creating new bib records
            BibMarc marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0', new Subfield('a', "Gooze, MookieLars E.")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                        new Subfield('a', "The Qwrrrrrrrrrrrrrrrrrrz of MookieLars E. Gooze")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "WurtOpzb OttosJacketAndMaryJane")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "Frisbeexx")));

            BibMarc marcRecord2 = new BibMarc(2);
            marcRecord2.addTag(marcRecord2.createSubfieldTag(100, '0', '0', new Subfield('a', "ExcuseLine, MookieLars E.")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(245, '1', '4',
                        new Subfield('a', "The qwrrrrrrrrrrrrrrrrrrz of MookieLars E. Gooze")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "The WurtOpzb BeebaleeBob and blue OttosJacketAndMaryJane")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "A PipBeatsUpQuillAtTheBikeRack ZedBeatsUpHimselfAtTheBikeRack")));

            bibID = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);
            bibID2 = EntityTestSetup.addBib(setup.getSiteID(), marcRecord2);
            mkRemote.index(bibID);
            mkRemote.index(bibID2);

            //do the keyword search for phrase in the title
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "qwrrrrrrrrrrrrrrrrrrz";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            // Expects exactly 2 with no baseline, so no other bib in the site may hold this title
            // word.
            assertEquals(2, returnStuff.size());


            // "Wurtopzb" and "WurtOPzb" each find 2 (case is ignored).
            // "PipBeatsUpQuillAtTheBikeRack Frisbeexx" finds 2 because each word hits a different
            // record.
            String [] SEARCH_TERMS = {"the Qwrrrrrrrrrrrrrrrrrrz", "Qwrrrrrrrrrrrrrrrrrrz", "MookieLars", "Wurtopzb", "WurtOPzb",
                                                "OttosJacketAndMaryJane", "ExcuseLine", "BeebaleeBob", "the WurtOpzb BeebaleeBob", "WurtOpzb BeebaleeBob", "",
                                                "PipBeatsUpQuillAtTheBikeRack Frisbeexx", "a PipBeatsUpQuillAtTheBikeRack", "the PipBeatsUpQuillAtTheBikeRack"};
            // "the PipBeatsUpQuillAtTheBikeRack" expects 1, although the first record's title
            // begins with "The". So "the" must not count as a matching word on its own.
            int [] RESULTS = {2, 2, 2, 2, 2,
                                        2, 1, 1, 2, 2, 0,
                                        2, 1, 1};

            for (int i=0; i<SEARCH_TERMS.length; i++) {
                //do the keyword search for phrase in the title
                asqd = new AdvancedSearchQueryData();
                asqd.search1 = SEARCH_TERMS[i];
                asqd.searchPhrasing1 = "any";
                asqd.siteID = null;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

                results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
                returnStuff = results.getPrimaryKeys();
                assertNotNull(returnStuff);
                assertEquals(SEARCH_TERMS[i], RESULTS[i], returnStuff.size());
            }

        } finally {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID2);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Fails the test unless refBibID is among the result's primary keys.
     */
    static void validateFindBibIDInListOfLongs(SearchResults res, Long refBibID) {
        boolean found = findInList(res, refBibID);
        assertTrue("Bib ID "+refBibID+" not found in results", found);
    }

    /**
     * Linear scan of the primary keys; an empty list gives false. refBibID must be non-null, and
     * every key must be a Long or the cast throws ClassCastException.
     */
    static boolean findInList(SearchResults res, Long refBibID) {
        List set = res.getPrimaryKeys();
        Iterator itr = set.iterator();
        boolean found = false;
        while (itr.hasNext()) {
            Long bibID = (Long) itr.next();
            if (refBibID.equals(bibID)) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void testStartsWithAdvancedFunctionality() throws Exception {
        BibMarc marcRecord = null;
        // Entries stay null if setup fails partway through, which is why the indexing loop skips
        // nulls. The finally block receives the array as it stands.
        final Long bibID[] = new Long[7];
        final String TEST_KEY = "ahsd asrad fesdd hfidgjrkt jhdsej X";
        // The whitespace-free key is exactly 30 characters: ahsd(4) + asrad(5) + fesdd(5) +
        // hfidgjrkt(9) + jhdsej(6) + X(1) = 30. The three-result expectations for the full-key
        // searches depend on this length matching the starts-with limit, so this check fails first
        // if that limit changes.
        assertEquals("Change test to deal with new MarcKeywordSpecs.STARTS_WITH_TRUNCATION_LIMITER of 30",
            StringHelper.removeWhitespace(TEST_KEY).length(), 30);
        try {
            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
                new Subfield('a', "Gooze, Lars E.")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                new Subfield('a', "The bookabc of Lars E. Gooze")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                new Subfield('a', "Redefg castlesbhj")));
            marcRecord.addTag(marcRecord.createSubfieldTag(440, ' ', '0',
                new Subfield('a', "Stuff Red")));
            bibID[0] = setup.addBib(setup.getSiteID(), marcRecord);
            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
                new Subfield('a', "Tiberius, Lars E.")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                new Subfield('a', "The bookabc of Lars E. Gooze")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                new Subfield('a', "The redefg barndab and blue castlesbhj")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                new Subfield('a', "A civiltuv war")));
            bibID[1] = setup.addBib(setup.getSiteID(), marcRecord);
            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
                new Subfield('a', "Echoxyz, Jakemno A.")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                new Subfield('a', "The Indianabc Echoxyz Cavernsdef")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                new Subfield('a', "Cavernsdef and stalagtitesghi")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                new Subfield('a', "Stalagtitesghi and stalagnitesjkl")));
            bibID[2] = setup.addBib(setup.getSiteID(), marcRecord);
            // Create a book whose title has extra, non-indexed text after
            // the test key
            marcRecord = new BibMarc(2);
            // The 245 second indicator of 4 makes the leading "The " non-filing. The expected counts
            // show that title starts-with searches match both with and without "the".
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                new Subfield('a', TEST_KEY + " and some non indexed data")));
            bibID[3] = setup.addBib(setup.getSiteID(), marcRecord);
            // Create another book with more characters directly after the
            // last character of the test key
            marcRecord = new BibMarc(2);
            // No space separates the key from the extra text here, so "X" runs straight into "other".
            // The full-key search still expects three title hits, so only the first 30 non-whitespace
            // characters take part in the starts-with comparison.
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4', 
                new Subfield('a', TEST_KEY + "other non indexed data")));
            bibID[4] = setup.addBib(setup.getSiteID(), marcRecord);
            // Create one with only the test key
            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4', 
                new Subfield('a', TEST_KEY)));
            bibID[5] = setup.addBib(setup.getSiteID(), marcRecord);
            // Create one with only the first third of the test key
            marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                new Subfield('a', TEST_KEY.substring(0, TEST_KEY.length() / 3))));
            bibID[6] = setup.addBib(setup.getSiteID(), marcRecord);
            // Index all the books we just added
            for (int i = 0; i < bibID.length; i++) {
                if (bibID[i] != null) {
                    mkRemote.index(bibID[i]);
                }
            }
            // Standard query to start with just basic functionality
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            // "bookabc" occurs in the titles of the first two records only, so exactly two hits are
            // expected.
            asqd.search1 = "bookabc";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results =
                mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(2, returnStuff.size());
            // Now use various queries with the STARTS_WITH index items
            final String[] SEARCH_TERMS = {"the bookabc", 
                "bookabc", 
                "Lars", 
                "redefg", 
                "castlesbhj", 
                "tiberius",
                "barndab",
                "the redefg barndab",
                "redefg barndab",
                "",
                "civiltuv war",
                "a civiltuv",
                "the civiltuv",
                "indianabc echoxyz cavernsdef",
                "stalagtitesghi",
                "echoxyz",
                TEST_KEY.substring(0, TEST_KEY.length() / 2),
                TEST_KEY + " meaningless non indexed data",
                TEST_KEY};
            // Expected results when those search terms use the STARTS_WITH 
            // operator on the TITLE
            final int[] TITLE_RESULTS = {
                2, 
                2, 
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                1, // indianabc echoxyz cavernsdef
                0,
                0,
                3, // all of our long title books
                3,
                3
            };
            // TITLE_RESULTS, AUTHOR_RESULTS and SUBJECT_RESULTS run parallel to SEARCH_TERMS. They
            // must have the same length and order, or the loop below compares counts against the
            // wrong term or runs off the end of an array.
            final int[] AUTHOR_RESULTS = {
                0,
                0,
                0,
                0,
                0,
                1, 
                0, 
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                0,
                1, // echoxyz, jakemno a.
                0, 
                0,
                0
            };
            final int[] SUBJECT_RESULTS = {
                0,
                0,
                0,
                2, // # of records with redefg
                0,
                0,
                0,
                1, // # records start with redefg barndab
                1,
                0,
                1,
                1,
                0,
                0,
                1, // stalagtitesghi
                0,
                0,
                0,
                0
            };
            int index;
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            // Each term is run three times on fresh query objects: search type 1 is title, 2 is
            // author and 3 is subject. The index and term go into each assertion message to pinpoint
            // a failing row.
            for (index = 0; index < SEARCH_TERMS.length; index++) {
                // Start with a search on the title only.
                queryData = new AdvancedSearchQueryData();
                queryData.search1 = SEARCH_TERMS[index];
                queryData.searchType1 = 1;
                queryData.searchPhrasing1 = "startwith";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = null;
                returnStuff = mkRemote.searchDocuments(
                    queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
                assertNotNull(returnStuff);
                assertEquals(index + " title - " + SEARCH_TERMS[index], 
                    TITLE_RESULTS[index], returnStuff.size());

                // Now a search on the Author
                queryData = new AdvancedSearchQueryData();
                queryData.search1 = SEARCH_TERMS[index];
                queryData.searchType1 = 2;
                queryData.searchPhrasing1 = "startwith";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = null;
                returnStuff = mkRemote.searchDocuments(
                    queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
                assertNotNull(returnStuff);
                assertEquals(index + " author - " + SEARCH_TERMS[index],  
                    AUTHOR_RESULTS[index], returnStuff.size());

                // Now a search on the Subject
                queryData = new AdvancedSearchQueryData();
                queryData.search1 = SEARCH_TERMS[index];
                queryData.searchType1 = 3;
                queryData.searchPhrasing1 = "startwith";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = null;
                returnStuff = mkRemote.searchDocuments(
                    queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
                assertNotNull(returnStuff);
                assertEquals(index + " subject - " + SEARCH_TERMS[index], 
                    SUBJECT_RESULTS[index], returnStuff.size());
            }
            // Lets start playing games with the phrasing options (exact, any)
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "bookab";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.search2 = "gooz";
            queryData.searchType2 = 2;
            queryData.searchPhrasing2 = "startwith";
            queryData.search3 = "redef";
            queryData.searchType3 = 3;
            queryData.searchPhrasing3 = "startwith";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            // Lines are combined with AND. "bookab" matches both Gooze books by title and "redef"
            // matches both by subject, but only the first book's author starts with "gooz", so one
            // record remains.
            assertEquals("bookab, gooz, redef", 1, returnStuff.size());
            queryData.search2 = "xxx";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("bookab, xxx, redef", 0, returnStuff.size());
            queryData.search2 = "gooze";
            // Switching only line 1 to exact makes the partial word "bookab" match nothing. The full
            // word "bookabc" on the next search restores the single match.
            queryData.searchPhrasing1 = "exact";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("EXACT bookab, gooze, redef", 0, returnStuff.size());
            queryData.search1 = "bookabc";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("EXACT bookabc, gooze, redef", 1, returnStuff.size());
            queryData.search2 = "lars";
            // With "any", "lars" matches anywhere in the author, so both "Gooze, Lars E." and
            // "Tiberius, Lars E." count. A starts-with author search for "Lars" finds none.
            queryData.searchPhrasing2 = "any";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("EXACT bookabc, ANY lars, redef", 2, returnStuff.size());
            queryData.search3 = "stuf";
            // Search type 4 is expected to match "Stuff Red", which appears only in tag 440 of the
            // first record.
            queryData.searchType3 = 4;
            queryData.searchPhrasing3 = "startwith";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("EXACT bookabc, ANY lars, redef, stuf", 1, returnStuff.size());
            queryData.search3 = "sstuf";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY; 
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("EXACT bookabc, ANY lars, redef, sstuf", 0, returnStuff.size());
            // "?" stands for one character, so "s?uf" still matches the start of "Stuff". The extra
            // leading "s" in the previous search does not.
            queryData.search3 = "s?uf";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("EXACT bookabc, ANY lars, redef, s?uf", 1, returnStuff.size());
            queryData.search1 = "book*";
            queryData.searchPhrasing1 = "startwith";
            // "*" is expected to span the space between "Stuff" and "Red".
            queryData.search3 = "stuf*red";
            queryData.searchType3 = 4;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("book*, ANY lars, redef, stuf*red", 1, 
                returnStuff.size());
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "bookab*";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
                queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("bookab*", 2, returnStuff.size());
        }
        finally {
            TestBibHelper.removeBibs(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Searches that must fail with a BadKeywordSearchException.
     */
    public void testBadKeywordSearchExceptionSearchDocuments() throws Exception
    {
        // A bare operator with no operand must be rejected with BadKeywordSearchException rather
        // than returning results.
        final String[] badSearches = {"AND"};
        for (int i = 0; i < badSearches.length; i++) {
            try {
                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                asqd.search1 = badSearches[i];
                asqd.searchPhrasing1 = "all";
                asqd.siteID = null;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                MarcKeyword mk = 
                    (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
                SearchResults results =
                    mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
                results.getPrimaryKeys();
                fail("We should have gotten a BadKeywordSearchException on " +
                    "search: " + badSearches[i]);
            }
            catch (BadKeywordSearchException ex) {
                // Expect exception to be thrown
            }
        }   
    }

    public void testFormerlyBadKeywordSearchNoLongerException()
        throws Exception
    {
        // These searches pass if no exception is thrown. Their result counts are never checked.
        final String[] fixedSearches = new String[] {
            "TITLE: a OR b",
            "TITLE: (on the title Catcher in the rye. The first title " +
                "displayed was in french xxxxxxxxxxxxxx, however it appears " +
                "the the character after the beginning L might be a spacing " +
                "character rather than the normal character denoting a " +
                "contraction. This is causing a display issue in Internet " +
                "Explorer. We were curious d asdf)",
            "TITLE: (a OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b)",
            "a OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b"
        };
        for (int i = 0; i < fixedSearches.length; i++) {
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = fixedSearches[i];
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            MarcKeyword mk = 
                (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results =
                mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            results.getPrimaryKeys();
        }
    }

    public void testIndexOfflineMultipleBibIDs() throws Exception {
        Long bibIDs[] = new Long[3];
        try {
            // Count the matching records before adding any
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            MarcKeyword mk =
                (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results =
                mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            // Other records may already match these words, so the test checks growth from this
            // baseline rather than an absolute count.
            final int numAtStart = results.getPrimaryKeys().size();
            bibIDs[0] = setup.addBib(setup.getSiteID(), "Fish", "ME", 2);
            bibIDs[1] = setup.addBib(setup.getSiteID(), "Frog", "ME", 2);
            bibIDs[2] = setup.addBib(setup.getSiteID(), "Dog", "ME", 2);
            // Offline indexing only queues the work and returns the number of records it could not
            // queue or process.
            int numFailures = mkRemote.indexOffline(bibIDs);
            assertEquals(0, numFailures);
            // Searching before the queue drains would miss records. This loop has no time limit and
            // keeps waiting as long as any offline job remains.
            while (mkRemote.getOfflineJobCount() > 0) {
                Thread.currentThread().sleep(250);
            }
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(
                asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart + 3, returnStuff.size());
        }
        finally {
            TestBibHelper.removeBib(bibIDs[2]);
            TestBibHelper.removeBib(bibIDs[1]);
            TestBibHelper.removeBib(bibIDs[0]);
        }
    }   

    public void testIndexOfflineBadBibDoesntBlowItUp() throws Exception {
        TestBib[] bibs = TestBib.createArray(5);
        final Long[] bibIDs = new Long[5];
        final Long siteID = setup.getSiteID();
        // A random nine-character title keeps the search below from matching records other than
        // these five.
        final String TITLE = RandomHelper.getChars(9);
        try {
            // Add several good bibs, marc records
            for (int i = 0; i < bibs.length; i++) {
                bibs[i].title = TITLE;
            }
            setup.addBibs(siteID, bibs);
            for (int i = 0; i < bibs.length; i++) {
                bibIDs[i] = bibs[i].ID;
            }
            // Put a totally bogus marc record in there with the bad tags
            DbUtilCommon.executeUpdate(setup.getConnection(),
                "UPDATE BibMaster SET marcDATA ='<sdf> ,,.....>>><<asdfasd' " +
                "WHERE BibID = " + bibs[2].ID);
            // First minimal test is that we don't blow up when indexing it.
            EJBHelper.invalidateEntityCache(BibMaster.class);
            int failedCount = mkRemote.indexOffline(bibIDs);
            // Should not raise any exceptions
            assertEquals("should have indexed all the bibs that didn't fail " +
                "- should not blow up", 1, failedCount);
            // But wait for the offload to run before we continue to more 
            // detailed tests
            while (mkRemote.getOfflineJobCount() > 0) {
                Thread.currentThread().sleep(250);
            }
            // Finally ensure that we can search for all the good ones, 
            // but not find the bad one
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = TITLE;
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            MarcKeyword mk =
                (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results =
                mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            // Five records share the random title, and one of them failed to index, so the search
            // finds 5 - 1 = 4.
            assertEquals("the good records should have been indexed, " +
                "only the bad one should not be in the list", 4, 
                returnStuff.size());
        }
        finally {
            TestBibHelper.removeBibs(bibs);
        }
    }

    public void testIndexOfflineBibMasters() throws Exception {
        Long[] bibIDs = new Long[3];

        try { 
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            // Later counts are checked against this baseline, so matching bibs already in the
            // database do not affect the assertion.
            int numAtStart = results.getPrimaryKeys().size();

            int i = 0;
            bibIDs[0] = setup.addBib(setup.getSiteID(), "Fish", "ME", 2);
            bibIDs[1] = setup.addBib(setup.getSiteID(), "Frog", "ME", 2);
            bibIDs[2] = setup.addBib(setup.getSiteID(), "Dog", "ME", 2);

            BibMaster[] bibs = new BibMaster[3];
            for (i = 0; i<bibIDs.length; i++) {
                BibMaster bib = BibMaster.findByPrimaryKey(bibIDs[i]);
                bibs[i] = bib;
            }
            // After the loop i equals bibIDs.length, so this passes a count of 3 and covers every
            // element of bibs.
            mkRemote.indexOffline(bibs, i);


            // now check to see that these docs are in the index.
            while (mkRemote.getOfflineJobCount() > 0) {
                Thread.currentThread().sleep(250);
            }

            // The query is built again with the same settings, so the second count is comparable
            // with numAtStart.
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart+3, returnStuff.size());
        } finally {
            TestBibHelper.removeBib(bibIDs[2]);
            TestBibHelper.removeBib(bibIDs[1]);
            TestBibHelper.removeBib(bibIDs[0]);
        } 
    }

    // this isn't really a test - it's to get some idea on rebuild time with and without using a ramwriter
    public void ramWriterIndexTiming() throws Exception {
        int NUM_BIBS = 500;
        Long[] bibIDs = new Long[NUM_BIBS];
        long startTime = 0;
        long endTime = 0;
        boolean ramWriter = false;
        Long siteID = null;
        // Indexing is turned off so that adding bibs does not index them, which leaves only the
        // indexOffline call inside the timed span.
        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

        // Kept so the finally block can put it back; when it was unset, the last value written,
        // "0", stays in place.
        String origThreshold = System.getProperty("THRESHOLD_FOR_RAM_WRITER");

        try {
            for (int loop = 0; loop<2; loop++) {

                // Pass 0 sets the threshold to 510 (500 bibs plus 10), above the number of bibs
                // indexed, and flags ramWriter false. Pass 1 sets it to 0 and flags it true.
                if (loop == 1) {
                    ramWriter = true;
                    System.setProperty("THRESHOLD_FOR_RAM_WRITER", "0");
                } else {
                    ramWriter = false;
                    System.setProperty("THRESHOLD_FOR_RAM_WRITER", ""+(bibIDs.length+10));
                }

                System.out.println("\n ****************************\nramWRiter: "+ramWriter+" number of bibs: "+bibIDs.length);

                startTime = System.currentTimeMillis();
                // Each pass adds a new site and overwrites siteID and bibIDs, so siteID ends up
                // holding the second pass's site, which is the one the finally block removes.
                siteID = TestSiteHelper.addSite("rebuildIndex"+ RandomHelper.getChars(4));;
                for (int i = 0; i<bibIDs.length; i++) {
                    // add these docs one at a time so we can pass in a site
                    bibIDs[i] = setup.addBib(siteID, "searchTitle"+i, "searchAuthor"+i, 2);
                    System.out.print(".");
                }

                endTime = System.currentTimeMillis();
                // Integer division truncates to whole seconds, so 1999 ms prints as 1.
                System.out.println("Total setup time in seconds: "+(endTime - startTime)/1000);



                startTime = System.currentTimeMillis();                    
                mkRemote.indexOffline(bibIDs);               
                // now wait until all the jobs are done.
                while (mkRemote.getOfflineJobCount() > 0) {
                    Thread.currentThread().sleep(250);
                }
                endTime = System.currentTimeMillis();
                System.out.println("Index time in seconds: "+(endTime - startTime)/1000);
            }
        } finally {
            if (origThreshold != null) {
                System.setProperty("THRESHOLD_FOR_RAM_WRITER", origThreshold);
            }
            // Rebuilding after the site is removed brings the index back in line with the bibs
            // that remain, using 5000 docs per writer and 6 threads.
            setup.removeSiteBackDoor(siteID);
            mkRemote.rebuildEntireIndex(5000, 6, null);
        }
    }


    /**
     * Times only the rebuild call. The BibMaster count is taken beforehand and used only in the
     * printed line, and the elapsed time is truncated to whole seconds.
     */
    private static void doRebuildBibKeywordsTiming(MarcKeyword mkRemote, int docsPerRamWriter, int numThreads) throws Exception {
        long numDocs = DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) "
                + "FROM BibMaster");

        long startTime = 0;
        long endTime = 0;

        startTime = System.currentTimeMillis();        
        mkRemote.rebuildEntireIndex(docsPerRamWriter, numThreads, null);
        endTime = System.currentTimeMillis();
        System.out.println("ReIndex time ("+numDocs+" bibs, "+docsPerRamWriter+" docs at a time, "+numThreads+" threads) in seconds: "+(endTime-startTime)/1000);

    }

    public void testRebuildEntireIndex() throws Exception {
        List returnStuff = null;
        Long[] bibIDs = new Long[4];
        Long[] extraBIDs = new Long[6];

        // Fails the test outright when BibMaster holds 200 or more rows, since the steps below run
        // eight full index rebuilds.
        assertTrue("DUH - skipping this test because too many titles in the database - will take forever", DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT count(*) FROM BibMaster") < 200);


        Long siteID = setup.getSiteID();

        try {
            // Two rebuilds run before the baseline search, so numAtStart reflects a freshly
            // rebuilt index.
            doRebuildBibKeywordsTiming(mkRemote, 5000, 1);

            doRebuildBibKeywordsTiming(mkRemote, 5000, 2);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            int numAtStart = results.getPrimaryKeys().size();
            System.out.println("\n\n--->>> numAtStart:marc = "+numAtStart);




            bibIDs[0] = setup.addBib(siteID, "Fish", "ME", 2);
            bibIDs[1] = setup.addBib(siteID, "Frog", "ME", 2);
            bibIDs[2] = setup.addBib(siteID, "Dog", "ME", 2);

            // Each new bib is indexed directly so that all three count toward the next assertion.
            mkRemote.index(bibIDs[0]);
            mkRemote.index(bibIDs[1]);
            mkRemote.index(bibIDs[2]);


            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart+3, returnStuff.size());



            // Only the index entry is removed; the bib row stays, so the rebuild below restores it
            // and the count goes back to numAtStart+3.
            mkRemote.deleteDocument(bibIDs[0]);
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart+2, returnStuff.size());



            // now re-create all keywrods

            doRebuildBibKeywordsTiming(mkRemote, 5000, 1);


            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());


            // do this with multiple batches of 1 

            doRebuildBibKeywordsTiming(mkRemote, 1, 1);

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());



            // lets try for lots of threads



            doRebuildBibKeywordsTiming(mkRemote, 5000, 6);

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());



            // add more docs, then try it with one doc per writer and with lots of threads.
            for (int i = 0; i<extraBIDs.length; i++) {
                // These titles match none of the query terms, so the expected count stays at
                // numAtStart+3 while the rebuild has more bibs to spread over its batches.
                extraBIDs[i] = setup.addBib(siteID, "asdfasdfasdf asdf", "author", 2);
            }

            doRebuildBibKeywordsTiming(mkRemote, 1, 6);

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());



            doRebuildBibKeywordsTiming(mkRemote, 2, 2);


            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());



            // One more non-matching bib changes the total handled in batches of 2 without changing
            // the expected match count.
            bibIDs[3] = setup.addBib(siteID, "whatever title", "whatever", 2);


            doRebuildBibKeywordsTiming(mkRemote, 2, 2);


            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());


        } finally {
            // Removes the bibs from both arrays even when an assertion above fails part way
            // through.
            TestBibHelper.removeBibs(bibIDs);
            TestBibHelper.removeBibs(extraBIDs);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

        }
    }

    /**
     * Keyword indexing is turned off first, so the records added here stay out of the index until
     * the rebuild with 2 docs per writer across 3 threads. Each kind of record is searched before
     * the rebuild, expecting 0 hits, and after it, expecting 1.
     */
    public void testRebuildEntireIndex_MultiThread() throws Exception {
        try { 
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            TestSite site = TestSite.createCombo_ALL();
            setup.add(site);

            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);

            setup.trackAdds();

            TestBibAndCopy lib = new TestBibAndCopy();
            setup.add(lib,site);

            TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
            setup.add(txt,site);

            TestAssetAndItem ast = new TestAssetAndItem();
            setup.add(ast,site);

            TestBibAndCopy med = new TestBibAndCopy();
            setup.add(med,mediaSite);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = lib.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = med.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 2;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = txt.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 1;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = ast.getAssetName();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

            // now re-create all keywrods

            mkRemote.rebuildEntireIndex(2, 3, null);

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = lib.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = med.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 2;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = txt.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 1;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Textbook title should not be keyworded", 1, results.getPrimaryKeys().size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = ast.getAssetName();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Asset title should not be keyworded", 1, results.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Checks that re-keywording limited by collection type keywords only the
     * titles of the limited type.
     * @throws Exception
     */
    public void testRebuildSelectedIndex_LimitToCollectionType_MultiThread() throws Exception {
         // The finally block removes the titles added after trackAdds, even when an assertion fails
         // partway through.
         try {
              // Must run before any title is added. Otherwise the adds below could be keyworded when
              // they are created, and the first round of zero-hit checks would fail.
              TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

              // Create test data
              TestSite site = TestSite.createCombo_ALL();
              // The sites are added before trackAdds, so removeAdds leaves them in place and only the
              // titles are cleaned up.
              setup.add(site);

              TestSiteMedia mediaSite = new TestSiteMedia();
              // The media title goes on this separate site, but it is still searched with the
              // MY_LIBRARY site type like the others.
              setup.add(mediaSite);

              // Track what is added from here on so it is removed afterwards
              setup.trackAdds();

              // Search codes paired with the titles throughout: 0 for lib, 1 for txt, 2 for med, 4
              // for ast. The last argument to rebuildSelectedIndex uses the same numbers.
              TestBibAndCopy lib = new TestBibAndCopy();
              setup.add(lib, site);

              TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
              setup.add(txt, site);

              TestAssetAndItem ast = new TestAssetAndItem();
              setup.add(ast, site);

              TestBibAndCopy med = new TestBibAndCopy();
              setup.add(med, mediaSite);

              // Make sure unkeyworded titles are not in Lucene
              AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
              asqd.search1 = lib.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 0;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
              // Integer.MAX_VALUE keeps the limit from cutting the hit count short.
              SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = med.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 2;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());

              // The media query object is reused here. Every field the other queries set is assigned
              // again.
              asqd.search1 = txt.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 1;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = ast.getAssetName();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 4;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

              // Re-keyword library collection only
              mkRemote.rebuildSelectedIndex(2, 3, null, 0);

              // At this point Lucene should contain only library titles
              asqd = new AdvancedSearchQueryData();
              asqd.search1 = lib.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 0;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = med.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 2;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = txt.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 1;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = ast.getAssetName();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 4;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

              // Re-keyword textbook collection only
              mkRemote.rebuildSelectedIndex(2, 3, null, 1);

              // At this point Lucene should contain only library and textbook titles
              asqd = new AdvancedSearchQueryData();
              asqd.search1 = lib.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 0;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = med.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 2;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = txt.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 1;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = ast.getAssetName();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 4;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

              // Re-keyword asset collection only
              mkRemote.rebuildSelectedIndex(2, 3, null, 4);

              // At this point Lucene should contain only library, textbook, and asset titles
              asqd = new AdvancedSearchQueryData();
              asqd.search1 = lib.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 0;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = med.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 2;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = txt.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 1;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = ast.getAssetName();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 4;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Asset title should be keyworded", 1, results.getPrimaryKeys().size());

              // Remove the library titles
              EntityTestSetup.remove(lib);
              EntityTestSetup.remove(med);

              // Re-keyword library collection
              mkRemote.rebuildSelectedIndex(2, 3, null, 0);

              // At this point the library collection should be empty, while the textbooks and assets should not
              asqd = new AdvancedSearchQueryData();
              asqd.search1 = lib.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 0;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = med.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 2;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = txt.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 1;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = ast.getAssetName();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 4;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Asset title should be keyworded", 1, results.getPrimaryKeys().size());
         } finally {
              // Runs whether or not the assertions passed. lib and med were already removed above.
              setup.removeAdds();
         }
    }

    /**
     * test that all documents were added to Lucene on one thread.
     *
     * @throws Exception
     */
    public void testRebuildEntireIndex_SingleThread() throws Exception {
         try {
              // Must run before any title is added, so that the zero-hit checks see an index without
              // the new titles.
              TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

              // Create test data
              TestSite site = TestSite.createCombo_ALL();
              // The sites are added before trackAdds, so only the four titles are removed in the
              // finally block.
              setup.add(site);

              TestSiteMedia mediaSite = new TestSiteMedia();
              setup.add(mediaSite);

              // Track what is added from here on so it is removed afterwards
              setup.trackAdds();

              TestBibAndCopy lib = new TestBibAndCopy();
              setup.add(lib, site);

              TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
              setup.add(txt, site);

              TestAssetAndItem ast = new TestAssetAndItem();
              setup.add(ast, site);

              TestBibAndCopy med = new TestBibAndCopy();
              setup.add(med, mediaSite);

              // Make sure unkeyworded titles are not in Lucene
              AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
              asqd.search1 = lib.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 0;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              // Searches use this bean while the rebuild uses mkRemote. Both must see the same index.
              MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
              SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = med.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 2;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = txt.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 1;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = ast.getAssetName();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 4;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

              // Re-keyword all library titles
              mkRemote.rebuildEntireIndex(2, 1, null);

              // Make sure keyworded titles are in Lucene
              asqd = new AdvancedSearchQueryData();
              asqd.search1 = lib.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 0;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = med.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 2;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = txt.getTitle();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 1;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Textbook title should not be keyworded", 1, results.getPrimaryKeys().size());

              asqd = new AdvancedSearchQueryData();
              asqd.search1 = ast.getAssetName();
              asqd.searchPhrasing1 = "all";
              asqd.siteID = null;
              asqd.limitToCollectionType = 4;
              asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

              results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
              assertEquals("Asset title should not be keyworded", 1, results.getPrimaryKeys().size());
         } finally {
              // Removes the four titles added after trackAdds, even when an assertion above failed.
              setup.removeAdds();
         }
    }

    /**
     * Test rebuilding the index limited to each collection type
     * @throws Exception
     */
    public void testRebuildSelectedIndex_LimitToCollectionType_SingleThread() throws Exception {

       //indexing _can't_ be running in the background during the tests
       try {

           // Background indexing must stay off so that new records are not keyworded until
           // rebuildSelectedIndex runs. If it were on, the "should not be keyworded" assertions
           // before the first rebuild could fail.
           TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

           //setup
           TestSite site = TestSite.createCombo_ALL();
           setup.add(site);

           TestSiteMedia mediaSite = new TestSiteMedia();
           setup.add(mediaSite);

           // Called after the two sites are added and before the records whose indexing is tested.
           // removeAdds in the finally block pairs with this call.
           setup.trackAdds();

           TestBibAndCopy lib = new TestBibAndCopy();
           setup.add(lib, site);

           TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
           setup.add(txt, site);

           TestAssetAndItem ast = new TestAssetAndItem();
           setup.add(ast, site);

           TestBibAndCopy med = new TestBibAndCopy();
           // Same record kind as lib, but on the media site. This is the only thing that places it
           // under collection type 2 in these searches.
           setup.add(med, mediaSite);

           //check search result as library
           AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           // The collection type values pair up with the comments above each block: 0 library, 2
           // media, 1 textbook, 4 asset. The rebuild calls below use 0, 1 and 4.
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
           // Integer.MAX_VALUE leaves the result count uncapped, so each assertion sees the true
           // hit count of 0 or 1 for one unique title.
           SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());

           //media
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());

           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());

           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

           //run the keyword rebuild with library collection type
           mkRemote.rebuildSelectedIndex(
                   2,
                   1,
                   null,
                   0);

           //run assertions
           //check search result as library
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());

           //media
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           // The media record is expected to be found after the type 0 rebuild as well. It is a
           // plain bib and copy, only placed on the media site, and is searched with
           // limitToCollectionType 2.
           assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());

           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           // A type 0 rebuild is expected to leave textbook and asset records unindexed.
           assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());

           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

           //run the keyword rebuild with textbook collection type
           mkRemote.rebuildSelectedIndex(
                   2,
                   1,
                   null,
                   1);

           //run assertions
           //check search result as library
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           // Entries from the earlier type 0 rebuild are expected to survive a later rebuild for
           // type 1. Each rebuild adds its own type without dropping the others.
           assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());

           //media
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());

           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

           //run the keyword rebuild with asset collection type
           mkRemote.rebuildSelectedIndex(
                   2,
                   1,
                   null,
                   4);

           //run assertions
           //check search result as library
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());

           //media
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());

           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should be keyworded", 1, results.getPrimaryKeys().size());

           //now keyword rebuild with library collection type after removing the 
           //library titles and media from keywording
           EntityTestSetup.remove(lib);
           EntityTestSetup.remove(med);
           mkRemote.rebuildSelectedIndex(
                   2,
                   1,
                   null,
                   0);

           //library
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());

           //media 
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());

           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should be keyworded", 1, results.getPrimaryKeys().size());

       } finally {

           // Runs even when an assertion fails, so records created by this test do not leak into
           // later tests.
           setup.removeAdds();

       }

   }

   /**
    * Test that basic searches honor the maximum result count
    * @throws Exception
    */
    public void testSearchDocuments_MaxBasicSearch() throws Exception {
        SearchResults res = null;

        //1. check that we get search results from basic search and limiter list
        String TITLE = RandomHelper.getTitle();

        // Declared outside the try so the finally block can pass it to removeBibs. There it may
        // still be null, or only partly filled if an addBib call threw.
        Long[] bibIDs = null;

        try {

            bibIDs = new Long[5];
            Long siteID = setup.getSiteID();
            // All five titles share the random TITLE prefix. A search for TITLE with "all"
            // phrasing should match exactly these five and nothing left by other tests.
            bibIDs[0] = setup.addBib(
                    siteID, 
                    TITLE + " aFish",
                    "ME",2);
            bibIDs[1] = setup.addBib(
                    siteID, 
                    TITLE + " aFrog",
                    "ME",2);
            bibIDs[2] = setup.addBib(
                    siteID, 
                    TITLE + " aDog",
                    "ME",2);
            bibIDs[3] = setup.addBib(
                    siteID, 
                    TITLE + " aDogasdasdasd",
                    "ME",2);
            bibIDs[4] = setup.addBib(
                    siteID, 
                    TITLE + " aDdasadasdog",
                    "ME",2);


            //index offline
            mkRemote.indexOffline(bibIDs);

            //wait for indexing to finish
            while (mkRemote.getOfflineJobCount() > 0) {
                // Polls every 10 ms and only leaves the loop once the offline job count reaches 0.
                // Searching earlier could return fewer than five hits.
                Thread.currentThread().sleep(10);
            }

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = TITLE;
            asqd.searchPhrasing1 = "all";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = null;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            // A limit of 100 is above the five matches, so all five are expected.
            res = mk.searchDocuments(asqd, 100, true);
            assertNotNull(res);
            assertEquals(5, res.getPrimaryKeys().size());

            //rerun the same search limited to three results
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = TITLE;
            asqd.searchPhrasing1 = "all";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = null;

            // Same query with a limit of 3, below the five matches. The result must be cut to
            // exactly 3, which shows the limit is applied to basic search.
            res = mk.searchDocuments(asqd, 3, true);
            assertNotNull(res);
            assertEquals(3, res.getPrimaryKeys().size());

        } finally {

            //clean up
            TestBibHelper.removeBibs(bibIDs);

            // Leaves keyword indexing off after cleanup, matching the state the first test sets,
            // for whatever runs next.
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

        }
    }

    /**
     * Test search for AR documents. Only element in ISBN list of quiz is,
     * tested. Title, author and subject are not tested. 
     */	
    public void testSearchDocuments_AR_AdvancedSearch() throws Exception {

        // Declared outside the try block so the finally block can remove whatever was added. Slots
        // not reached before a failure stay null.
        Long[] bibID = new Long[5];

        Long siteID = setup.getSiteID();

        // These standard numbers get reading program values from the
        // test quiz data, which is added below. 
        String ISBN1 = "0-345-35145-2"; 
        // Each string is passed both to a bib and to the quiz made from it. Change both together,
        // or the quiz no longer reaches that bib.
        String LCCN2 = "86-15445";
        String ISSN3 = "1087-6944";
        String ISBN4 = "0-8053-5340-2";  

        try {

            // Tracking starts before the first add so that removeAdds in the finally block can
            // undo what this test adds.
            setup.trackAdds();

            // Indexing is turned on before any bib is added so the titles can be found by keyword.
            // The finally block turns it off whatever the outcome.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();				

            // Every title begins with "ABC ", so a startwith search on "ABC" can reach all five
            // bibs. bibID[0] has no standard number, so it can appear only in the unfiltered
            // search.
            bibID[0] = setup.addBib(siteID, "ABC "+RandomHelper.getTitle(), RandomHelper.getAuthorFemale(),2);
            bibID[1] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
                                RandomHelper.getAuthorFemale(),2,20,ISBN1);
            bibID[2] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
                            RandomHelper.getAuthorFemale(),2,10,LCCN2);
            bibID[3] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
                            RandomHelper.getAuthorFemale(),2,22,ISSN3);
            bibID[4] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
                            RandomHelper.getAuthorFemale(),2,20,ISBN4);

            // Each quiz attaches to the bib whose standard number it carries, so bibID[1] to
            // bibID[4] get quizzes 234 to 237 and bibID[0] gets none. The third value is checked
            // against the point range and the fourth against the level range, as the assertions
            // below show: quiz 234 has points 110 and level 5. Quiz 237 is made with 2 as its
            // first value, unlike the others, while these searches use readingProgramSearchType 1.
            TestQuiz[] quiz = new TestQuiz[] {
                TestQuiz.makeFABQuiz(1L,
                    "234",110L,5L,null, null, null,new StandardNumber[]{new ISBN(ISBN1)} ),
                TestQuiz.makeFABQuiz(1L,
                    "235",4L,13L,null, null, null,new StandardNumber[]{new LCCN(LCCN2)} ), 
                TestQuiz.makeFABQuiz(1L,
                    "236",0L,0L,null, null, null,new StandardNumber[]{new ISSN(ISSN3)} ), 
                TestQuiz.makeFABQuiz(2L,
                    "237", 1300L, 200L, null, null, null, new StandardNumber[]{new ISBN(ISBN4)} ), 
                };
            setup.add(quiz);
            // Searches start only after a one-second pause following the quiz adds. The counts
            // below rely on the quiz values being visible to searchDocuments.
            Thread.sleep(1000L);

            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            //
            // check AR query return values without level and points specified.
            //
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            // Type 0 applies no reading-program filter, so all five bibs count, including
            // bibID[0], which has no quiz.
            queryData.readingProgramSearchType = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("no AR",5,hits.getPrimaryKeys().size()); //Search ALL.

            // check search string returns "proper" count with matching level and points 
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 5L;
            queryData.readingProgramPointValueFrom = 110L;
            queryData.readingProgramPointValueTo = 110L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("AR: exact match: invalid count",1,hits.getPrimaryKeys().size());
            // The count is asserted first, so next() here runs only when exactly one key came
            // back.
            assertEquals("AR: exact match: wrong bib ID",bibID[1],hits.getPrimaryKeys().iterator().next());

            // check search string returns "proper" count when range contains searched for data 
            // and exact level/points are specified.  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 1;
            // Level 13 with points 3 to 5 holds only quiz 235 (points 4, level 13), hence
            // bibID[2].
            queryData.readingProgramLevelFrom = 13L;
            queryData.readingProgramLevelTo = 13L;
            queryData.readingProgramPointValueFrom = 3L;
            queryData.readingProgramPointValueTo = 5L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("AR: exact level, range points: invalid count",1,hits.getPrimaryKeys().size());
            assertEquals("AR: exact level, range points: wrong bib ID",bibID[2],hits.getPrimaryKeys().iterator().next());

            // check search string returns empty count when range does not contains searched for data 
            // and exact level/points are specified.  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 13L;
            queryData.readingProgramLevelTo = 13L;
            // With the points range moved to 5 to 6, points 4 drops out, so nothing matches.
            queryData.readingProgramPointValueFrom = 5L;
            queryData.readingProgramPointValueTo = 6L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("AR: exact level, out of range points",0,hits.getPrimaryKeys().size());

            // check search string returns "proper" count with a level range 
            // and exact points specified  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 1;
            // Level 0 to 200 with points 0 matches only quiz 236 (points 0, level 0). Quiz 237
            // reaches level 200 but has points 1300.
            queryData.readingProgramLevelFrom = 0L;
            queryData.readingProgramLevelTo = 200L;
            queryData.readingProgramPointValueFrom = 0L;
            queryData.readingProgramPointValueTo = 0L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("AR: range level, exact points: invalid count",1,hits.getPrimaryKeys().size());
            assertEquals("AR: range level, exact points: wrong bib ID",bibID[3],hits.getPrimaryKeys().iterator().next());

            // check search string returns "proper" count when range does not contains searched for data 
            // level and exact points specified.  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 1;
            // Quiz 234 fits the level range (level 5) but not points 4, and quiz 235 fits points 4
            // but not the level range (level 13). Zero hits shows that both ranges must hold for
            // the same quiz.
            queryData.readingProgramLevelFrom = 1L;
            queryData.readingProgramLevelTo = 12L;
            queryData.readingProgramPointValueFrom = 4L;
            queryData.readingProgramPointValueTo = 4L; 
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("AR: out of range level, exact points: invalid count",0,hits.getPrimaryKeys().size());

            // check search string returns "proper" count when range does not contains searched for data 
            // level and point ranges.  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 1;
            // Quiz 234 has level 5, inside 1 to 12, but points 110, outside 5 to 12. Quizzes 235
            // and 236 fall outside on level.
            queryData.readingProgramLevelFrom = 1L;
            queryData.readingProgramLevelTo = 12L;
            queryData.readingProgramPointValueFrom = 5L;
            queryData.readingProgramPointValueTo = 12L; 
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("AR: out of range level and points: invalid count",0,hits.getPrimaryKeys().size());


            // check search string returns EMPTY count  when there is no match with keyword   
            // but there is matching level and points. 

            queryData = new AdvancedSearchQueryData();
            // Level and points match quiz 234 exactly, so the empty result shows the keyword must
            // still match.
            queryData.search1 = "CDE";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 5L;
            queryData.readingProgramPointValueFrom = 110L;
            queryData.readingProgramPointValueTo = 110L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("AR: exact match, no keyword: invalid count",0,hits.getPrimaryKeys().size());

        } finally {
            // Runs even when an assertion fails, so the quizzes, bibs and indexing setting from
            // this test do not carry into other tests.
            setup.removeAdds();

            TestBibHelper.removeBibs(bibID);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }

//
//	=========   Reading Counts Tests (AR tests are above).  ===================
//	

    /**
     * Test search for RC documents. Only element in ISBN list of quiz is,
     * tested. Title, author and subject are not tested. 
     */	
    public void testSearchDocuments_RC_AdvancedSearch() throws Exception {

        Long[] bibID = new Long[5];

        Long siteID = setup.getSiteID();

        // Same values as the AR test. Each string must match between its bib and its quiz.
        String ISBN1 = "0-345-35145-2"; 
        String LCCN2 = "86-15445";
        String ISSN3 = "1087-6944";
        String ISBN4 = "0-8053-5340-2";  

        try {

            // Tracking starts before the first add so that removeAdds in the finally block can
            // undo what this test adds.
            setup.trackAdds();

            // Indexing is turned on before any bib is added and turned off in the finally block
            // whatever the outcome.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();				

            // As in the AR test, every title starts with "ABC " and bibID[0] gets no quiz, so it
            // counts only in the unfiltered search.
            bibID[0] = setup.addBib(siteID, "ABC "+RandomHelper.getTitle(), RandomHelper.getAuthorFemale(),2);
            bibID[1] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
                                RandomHelper.getAuthorFemale(),2,20,ISBN1);
            bibID[2] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
                            RandomHelper.getAuthorFemale(),2,10,LCCN2);
            bibID[3] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
                            RandomHelper.getAuthorFemale(),2,22,ISSN3);
            bibID[4] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
                            RandomHelper.getAuthorFemale(),2,20,ISBN4);


                // All four quizzes are made with 2, matching readingProgramSearchType 2 in the
                // searches below. Points, levels and standard numbers mirror the AR test, so the
                // same bibs are expected.
                TestQuiz[] quiz = new TestQuiz[] {
                TestQuiz.makeFABQuiz(2L,
                    "456",110L,5L,null, null, null,new StandardNumber[]{new ISBN(ISBN1)} ),
                TestQuiz.makeFABQuiz(2L,
                    "457",4L,13L,null, null, null,new StandardNumber[]{new LCCN(LCCN2)} ), 
                TestQuiz.makeFABQuiz(2L,
                    "458",0L,0L,null, null, null,new StandardNumber[]{new ISSN(ISSN3)} ), 
                TestQuiz.makeFABQuiz(2L,
                    "459", 1300L, 200L, null, null, null, new StandardNumber[]{new ISBN(ISBN4)} ), 
                };
            setup.add(quiz);
            // Searches start only after a one-second pause following the quiz adds.
            Thread.sleep(1000L);

            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            //
            // check RC query return values without level and points specified.
            //
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("no RC",5,hits.getPrimaryKeys().size()); //Search ALL.

            // check search string returns "proper" count with matching level and points 
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 2;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 5L;
            queryData.readingProgramPointValueFrom = 110L;
            queryData.readingProgramPointValueTo = 110L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("RC: exact match: invalid count",1,hits.getPrimaryKeys().size());
            assertEquals("RC: exact match: wrong bib ID",bibID[1],hits.getPrimaryKeys().iterator().next());

            // check search string returns "proper" count when range contains searched for data 
            // and exact level/points are specified.  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 2;
            // Level 13 with points 3 to 5 holds only quiz 457 (points 4, level 13), hence
            // bibID[2].
            queryData.readingProgramLevelFrom = 13L;
            queryData.readingProgramLevelTo = 13L;
            queryData.readingProgramPointValueFrom = 3L;
            queryData.readingProgramPointValueTo = 5L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("RC: exact level, range points: invalid count",1,hits.getPrimaryKeys().size());
            assertEquals("RC: exact level, range points: wrong bib ID",bibID[2],hits.getPrimaryKeys().iterator().next());

            // check search string returns empty count when range does not contains searched for data 
            // and exact level/points are specified.  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 2;
            queryData.readingProgramLevelFrom = 13L;
            queryData.readingProgramLevelTo = 13L;
            queryData.readingProgramPointValueFrom = 5L;
            queryData.readingProgramPointValueTo = 6L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("RC: exact level, out of range points",0,hits.getPrimaryKeys().size());

            // check search string returns "proper" count with a level range 
            // and exact points specified  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 2;
            queryData.readingProgramLevelFrom = 0L;
            queryData.readingProgramLevelTo = 200L;
            queryData.readingProgramPointValueFrom = 0L;
            queryData.readingProgramPointValueTo = 0L; 
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("RC: range level, exact points: invalid count",1,hits.getPrimaryKeys().size());
            assertEquals("RC: range level, exact points: wrong bib ID",bibID[3],hits.getPrimaryKeys().iterator().next());

            // check search string returns "proper" count when range does not contains searched for data 
            // level and exact points specified.  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 2;
            // Quiz 456 fits the level range but not points 4, and quiz 457 fits points 4 but not
            // level 13, so nothing matches.
            queryData.readingProgramLevelFrom = 1L;
            queryData.readingProgramLevelTo = 12L;
            queryData.readingProgramPointValueFrom = 4L;
            queryData.readingProgramPointValueTo = 4L; 
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("RC: out of range level, exact points: invalid count",0,hits.getPrimaryKeys().size());

            // check search string returns "proper" count when range does not contains searched for data 
            // level and point ranges.  

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 2;
            queryData.readingProgramLevelFrom = 1L;
            queryData.readingProgramLevelTo = 12L;
            queryData.readingProgramPointValueFrom = 5L;
            queryData.readingProgramPointValueTo = 12L; 
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("RC: out of range level and points: invalid count",0,hits.getPrimaryKeys().size());


            // check search string returns EMPTY count when there is no match with keyword   
            // but there is matching level and points. 

            queryData = new AdvancedSearchQueryData();
            // Level and points match quiz 456 exactly, so the empty result shows the keyword must
            // still match.
            queryData.search1 = "DCE";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 2;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 5L;
            queryData.readingProgramPointValueFrom = 110L;
            queryData.readingProgramPointValueTo = 110L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("RC: exact match, no keyword: invalid count",0,hits.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();

            TestBibHelper.removeBibs(bibID);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }

    public void testSearchDocuments_AllARRC_AdvancedSearch() throws Exception {
        // make sure that using MAJOR_REP:All properly searches for any MAJOR_REP
        Long bibID[] = null;
        bibID = new Long[5];
        Long siteID = setup.getSiteID();

        // The first three numbers are tied to reading program 1 in the quizzes below. nonAccelISBN
        // is tied to program 2.
        ISBN accelISBN = new ISBN("0-7356-0998-5");
        LCCN accelLCCN = new LCCN("86-15445");
        ISSN accelISSN = new ISSN("1087-6944");
        ISBN nonAccelISBN = new ISBN("0-695-62008-8");

        try {
            // Tracking makes removeAdds in the finally block delete the quizzes. The bibs are
            // removed separately.
            setup.trackAdds();

            // Indexing must be on before the bibs are added so they reach the keyword index. The
            // finally block turns it off again so later tests start the same way.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add bibs
            bibID[0] = setup.addBib(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2);
            // The tag number has to fit the kind of standard number: 20 goes with the ISBNs, 10
            // with the LCCN, 22 with the ISSN.
            bibID[1] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, accelISBN.getSortable());
            bibID[2] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 10, accelLCCN.getSortable());
            bibID[3] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 22, accelISSN.getSortable());
            bibID[4] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, nonAccelISBN.getSortable());

            // add quiz
            TestQuiz quiz[] = new TestQuiz[] {
                    TestQuiz.makeFABQuiz(1L, "234", 110L, 50L, null, null, null, new StandardNumber[] {accelISBN}),
                    TestQuiz.makeFABQuiz(1L, "235", 40L, 13L, null, null, null, new StandardNumber[] {accelLCCN}),
                    TestQuiz.makeFABQuiz(1L, "236", 0L, 0L, null, null, null, new StandardNumber[] {accelISSN}),
                    TestQuiz.makeFABQuiz(2L, "237", 1300L, 200L, null, null, null, new StandardNumber[] {nonAccelISBN})
            };
            // Quizzes attach to bibs through their standard numbers. bibID[0] has none, so it gets
            // no reading program; that is why the counts below are 4, not 5.
            setup.add(quiz);

            // wait a second after the add before searching
            Thread.sleep(1000L);

            // search for the items
            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            // just search for all items with reading programs
            queryData = new AdvancedSearchQueryData();
            // 3 is the value these tests use for the all-programs search.
            queryData.readingProgramSearchType = 3;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            hits = mkRemote.searchDocuments(queryData, 100, true);
            // Hits are bibID[1] to bibID[4], the four bibs with a standard number tied to a quiz.
            assertEquals("all bibs with reading programs",4,hits.getPrimaryKeys().size());

            // TEST %ALL%

            // just search for all items with reading programs (via ABC search)
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.readingProgramSearchType = 3;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("all bibs with reading programs",4,hits.getPrimaryKeys().size());

            // just search for all items with this reading program (exact match)
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            // Both ranges shrink to one value. Only the quiz built with 110 and 50 matches, and it
            // carries accelISBN, which belongs to bibID[1].
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 50L;
            queryData.readingProgramLevelTo = 50L;
            queryData.readingProgramPointValueFrom = 110L;
            queryData.readingProgramPointValueTo = 110L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("AR: exact match: invalid count",1,hits.getPrimaryKeys().size());
            assertEquals("AR: exact match: wrong bib ID",bibID[1],hits.getPrimaryKeys().iterator().next());

            // repeat search with all attribute
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            // This is the same one-value range under the all-programs type 3. The level and point
            // filters must still narrow the hits to bibID[1].
            queryData.readingProgramSearchType = 3;
            queryData.readingProgramLevelFrom = 50L;
            queryData.readingProgramLevelTo = 50L;
            queryData.readingProgramPointValueFrom = 110L;
            queryData.readingProgramPointValueTo = 110L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("ALL: exact match: invalid count",1,hits.getPrimaryKeys().size());
            assertEquals("ALL: exact match: wrong bib ID",bibID[1],hits.getPrimaryKeys().iterator().next());
        } finally {
            // clean up
            setup.removeAdds();
            TestBibHelper.removeBibs(bibID);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testSearchDocuments_IncludesWPE() throws Exception {
        // make sure that web path express records are returned in search results

        // add our WPE bib
        Long bibID = null;
        final String TITLE = RandomHelper.getTitle();
        Connection conn = setup.getConnection();
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // Web path express has to be allowed for the site before the bib is added and
            // searched.
            setup.setAllowWebPathExpress(conn, siteID, true);
            bibID = TestBibHelper.addWebPathExpressBib(TITLE, "url");
            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            // let's search for it
            queryData = new AdvancedSearchQueryData();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.search1 = TITLE;
            queryData.searchType1 = 1;
            queryData.siteID = siteID;
            System.out.println(queryData.asLuceneQuery());
            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("Should find WPE record in our site search", 1, hits.getPrimaryKeys().size());
        } finally {
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }        
    }

    public void testSearchDocuments_Ignore526() throws Exception {
        // make sure that a 526 tag alone does not count as a reading program
        Long bibID[] = null;
        bibID = new Long[1];
        Long siteID = setup.getSiteID();

        BibMarc marc = null;

        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add a bib with 526
            marc = TestBibHelper.buildMarc(RandomHelper.getTitle(), RandomHelper.getAuthorMale(), 3, false);
            SubfieldTag tag = marc.createSubfieldTag(526, ' ', ' ', new Subfield('a', "Accelerated Reader"));
            tag.addSubfield(new Subfield('z', "123"));
            marc.addTag(tag);

            // library
            bibID[0] = setup.addBib(siteID, marc);

            // search for the items
            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            // just search for all items with reading programs
            queryData = new AdvancedSearchQueryData();
            // The level and point ranges are wide on purpose, so any real reading program would
            // match. Zero hits shows the 526 tag is not read as a program.
            queryData.readingProgramSearchType = 3;
            queryData.readingProgramLevelFrom = 0L;
            queryData.readingProgramLevelTo = 200L;
            queryData.readingProgramPointValueFrom = 0L;
            queryData.readingProgramPointValueTo = 200L;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("all bibs with reading programs",0,hits.getPrimaryKeys().size());
        } finally {
            // clean up
            TestBibHelper.removeBibs(bibID);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testSearchDocuments_LimitResultsAdvancedSearch() throws Exception {
        // test bib limit
        Long bibID[] = null;
        bibID = new Long[5];
        Long siteID = setup.getSiteID();

        String ISBN = "0-7356-0998-5";

        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add bibs
            bibID[0] = setup.addBib(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2);
            // All four share one ISBN. Only the "ABC" title prefix matters to this search.
            bibID[1] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, ISBN);
            bibID[2] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, ISBN);
            bibID[3] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, ISBN);
            bibID[4] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, ISBN);

            // search for the items
            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            // search for all items via ABC search
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "ABC";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            // Type 0 applies no reading-program filter, so bibID[0], which has no standard number,
            // is counted too.
            queryData.readingProgramSearchType = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("all bibs with reading programs",5,hits.getPrimaryKeys().size());

            // ask for a limit on hits
            hits = mkRemote.searchDocuments(queryData, 3, true);
            assertEquals("all bibs with reading programs",3,hits.getPrimaryKeys().size());
        } finally {
            // clean up
            TestBibHelper.removeBibs(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void indexTimingTest() throws Exception {
        final int NUM_BIBS_START_RANGE = 500;
        final int NUM_BIBS_INCREMENT = 1000;
        final int NUM_BIBS_END_RANGE = 50000;
        Long siteID = null;
        mkRemote.rebuildEntireIndex(5000,6,null);
        // Indexing is switched off so addBib does not index inline. Only the indexOffline batches
        // below are timed.
        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        int mergeFactor[] = new int[] { 3, 3, 3};

        // numBibs runs 500, 1500, 2500 … 49500. The next step, 50500, passes the 50000 end. Each
        // size runs once per merge factor, so three times.
        for (int numBibs = NUM_BIBS_START_RANGE; numBibs <= NUM_BIBS_END_RANGE; numBibs += NUM_BIBS_INCREMENT) {
            for(int j = 0; j < mergeFactor.length; j++) { 
                mkRemote.setOfflineMergeFactor(mergeFactor[j]);
                Long bibIDs[] = new Long[numBibs];
                try {
                    System.out.println("\n ****************************\nMerge factor: " + mergeFactor[j] + " number of bibs: " + numBibs); // NON-NLS-1$ // NON-NLS-2$
                    // set up the data
                    long startSetupTime = System.currentTimeMillis();   
                    // Each round uses a fresh site with a random name, so rounds never share bibs.
                    siteID = TestSiteHelper.addSite("indexTest" + RandomHelper.getChars(7));
                    int i;
                    for(i=0; i < numBibs; i++) {
                        bibIDs[i] = setup.addBib(siteID, "searchTitle" + i, "searchAuthor" + i, 2); // NON-NLS-1$ // NON-NLS-2$
                    }
                    long endSetupTime = System.currentTimeMillis();
                    System.out.println("Total setup time in seconds: " + ((endSetupTime - startSetupTime) / 1000)); // NON-NLS-1$

                    // now build the index
                    long startIndexTime = System.currentTimeMillis();
                    final int INDEX_GROUP_SIZE = 500;
                    // Integer division, so numBibs must be a multiple of 500 or the last bibs are
                    // never indexed. Every value the outer loop produces is one: 500 gives 1
                    // group, 1500 gives 3.
                    int numGroups = numBibs / INDEX_GROUP_SIZE;
                    int curBib = 0;
                    for(int counter = 0; counter < numGroups; counter++) {
                        Long tempBibIDs[] = new Long[INDEX_GROUP_SIZE];
                        for(i=0; i < INDEX_GROUP_SIZE; i++) {
                            tempBibIDs[i] = bibIDs[curBib];
                            curBib++;
                        }
                        mkRemote.indexOffline(tempBibIDs);
                    }
                    // now wait for the job to get done
                    while(mkRemote.getOfflineJobCount() > 0) {
                        Thread.currentThread();
                        Thread.sleep(250);
                    }
                    long endIndexTime = System.currentTimeMillis();
                    System.out.println("Total index time in seconds: " + ((endIndexTime - startIndexTime) / 1000)); // NON-NLS-1$


                } finally {


                    setup.removeSiteBackDoor(siteID);
                    // Rebuilding after the site is removed drops its bibs from the index before
                    // the next round.
                    mkRemote.rebuildEntireIndex(5000,6, null);
                }
            }
        }

    }

    public void testBracketedKeyword() throws Exception {
        // make sure that using bracketed keywords on bibs works (exclosed in <>)
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();		
        try {
            bib.title = "Title";
            setup.addBib(siteID, bib);
            // This test never switches keyword indexing on, so the bib is indexed directly before
            // searching.
            KeywordUtil.indexMarc(bib.ID);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            // The title is wrapped in angle brackets to exercise the bracketed-keyword form.
            queryData.search1 = "<Title>";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "any";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            SearchResults res = mkRemote.searchDocuments(queryData, 10, true);
            assertEquals(1, res.getPrimaryKeys().size());
        } finally {
            TestBibHelper.removeBib(bib);
        }
    }

    public void testGetBibIDsForLuceneZSearch() throws Exception {
        Long siteID = setup.getSiteID();
        @SuppressWarnings("unused")
        TestBib bib = new TestBib();
        TestBib bibs[] = TestBib.createArray(4);
        final String MATCH_TITLE = RandomHelper.getChars(8);
        final String NON_MATCH_TITLE = RandomHelper.getChars(8);
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();


            bibs[0].title = MATCH_TITLE + " in the Rain"; // NON-NLS-1$
            setup.addBib(siteID, bibs[0]);
            bibs[1].title = MATCH_TITLE + " on the Bus"; // NON-NLS-1$
            setup.addBib(siteID, bibs[1]);
            bibs[2].title = MATCH_TITLE + " eating Brains"; // NON-NLS-1$
            setup.addBib(siteID, bibs[2]);
            bibs[3].title = NON_MATCH_TITLE + " in the Rain"; // NON-NLS-1$
            setup.addBib(siteID, bibs[3]);

            // The random title is normalized the same way the index stores keywords, otherwise the
            // field query would not match.
            long results[] = mkRemote.getbibIDsForLuceneZSearch("TITLE:" + StringHelper.normalizeKeywordForLucene(MATCH_TITLE));	        
            assertEquals("bad number of results", 3, results.length);
            // Results are expected in the order the bibs were added, not just as the right set.
            for(int i=0; i < results.length; i++) {
                assertEquals("bad bibID", bibs[i].ID.longValue(), results[i]);	            
            }

            // The match text is only in titles, so an author-field query must find nothing.
            results = mkRemote.getbibIDsForLuceneZSearch("AUTHOR:" + StringHelper.normalizeKeywordForLucene(MATCH_TITLE));
            assertEquals("bad number of results", 0, results.length);               

            // now delete a record and see what happens
            TestBibHelper.removeBib(bibs[0]);
            results = mkRemote.getbibIDsForLuceneZSearch("TITLE:" + StringHelper.normalizeKeywordForLucene(MATCH_TITLE));	        	        
            assertEquals("should ignore deleted bib", 2, results.length);

        } finally {
            TestBibHelper.removeBibs(bibs);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testGetBibIDsForStateStandardsSearch() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // test null and empty string handling
            Set results = MarcKeywordBean.getBibIDsByDewey((String[])null, null);
            assertEquals("null should be handled smoothly", 0, results.size());

            results = MarcKeywordBean.getBibIDsByDewey(new String[] {}, null);
            assertEquals("empty list should be handled smoothly", 0, results.size());

            // add just a bib, no copies
            setup.addBib(siteID, bib);
            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
            assertEquals("should not find anything", 0, results.size());

            // now let's add a distractor. a copy with no call number
            TestCopy copyNoDewey = new TestCopy();
            copyNoDewey.setCallNumber(null);
            TestCopyHelper.addCopy(siteID, bib.ID, copyNoDewey);
            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
            assertEquals("should not find the copy cause no call number match", 0, results.size());

            // distractor number 2, empty call number
            copyNoDewey = new TestCopy();
            copyNoDewey.setCallNumber("");
            TestCopyHelper.addCopy(siteID, bib.ID, copyNoDewey);
            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
            assertEquals("should not find the copy cause no call number match", 0, results.size());

            // distractor number 3, FIC call number
            copyNoDewey = new TestCopy();
            copyNoDewey.setCallNumber("FIC");
            TestCopyHelper.addCopy(siteID, bib.ID, copyNoDewey);
            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
            assertEquals("should not find the copy cause no call number match", 0, results.size());

            // the last distractor - a valid number, but not matching
            TestCopy copyNoMatch = new TestCopy();
            // 301.3 shares the leading digits with 300 but is a different class, so it must not
            // match. The 300.1 copies below must match.
            copyNoMatch.setCallNumber("301.3");
            TestCopyHelper.addCopy(siteID, bib.ID, copyNoMatch);
            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
            assertEquals("should not find the copy cause no call number match", 0, results.size());

            TestCopy copiesThatMatch[] = TestCopy.createArray(2);
            copiesThatMatch[0].callNumber = "300.1";
            copiesThatMatch[1].callNumber = "300.1";
            TestCopyHelper.addCopies(siteID, bib.ID, copiesThatMatch);

            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
            // The result is a set of bib IDs. Two matching copies on one bib give one entry.
            assertEquals("should just find the 1 title even though it has 2 matching copies", 1, results.size());
        } finally {
            TestBibHelper.removeBib(bib);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testGetBibIDsForStateStandardsSearchBySite() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        Long siteID2 = null;
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add a second site
            siteID2 = TestSiteHelper.addSite();

            setup.addBib(siteID, bib);
            // add a copy at siteID2
            TestCopy copyNoMatch = new TestCopy();
            copyNoMatch.setCallNumber("300.3");
            TestCopyHelper.addCopy(siteID2, bib.ID, copyNoMatch);

            Set results;
            // The second argument limits matches to copies at that site. Null, as at the end,
            // means any site.
            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, siteID);
            assertEquals("should not find the copy cause not at my site", 0, results.size());

            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, siteID2);
            assertEquals("should be found at my site", 1, results.size());

            results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
            assertEquals("should be found at any site", 1, results.size());
        } finally {
            TestBibHelper.removeBib(bib);
            // The second site is created by this test, so it is removed here along with the bib.
            setup.removeSiteBackDoor(siteID2);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    public void testGetBibIDsForStateStandardsSearchRangeChecking() throws Exception {

        TestBib[] bib = TestBib.createArray(5);
        TestCopy[] copies = TestCopy.createArray(5);
        Long siteID = setup.getSiteID();
        // Only 300.1009 and 300.1999 fall under "300.1"; 300.09 and 300.2 share digits with it but
        // fall outside. "404.4" covers 404.41 alone.
        String[] callNumbers = { 
            "300.09", "300.1009","300.1999", "300.2", "404.41"};
        try {
            // Indexing is switched on before any bib is added so the adds reach the keyword index;
            // the finally block switches it off even when an assert fails.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            //makes bibs
            setup.addBib(siteID, bib[0]);
            //makes copies
            copies[0].callNumber = callNumbers[0];
            TestCopyHelper.addCopy(siteID, bib[0], copies[0]);
            //nothing in range yet
            Set<Long> results = MarcKeywordBean.getBibIDsByDewey(new String[]{"300.1"}, null);
            assertEquals("should not find anything", 0, results.size());
            //adds remaining
            for (int i = 1; i < copies.length; i++) {
                setup.addBib(siteID, bib[i]);
                //makes copies
                copies[i].callNumber = callNumbers[i];
                TestCopyHelper.addCopy(siteID, bib[i], copies[i]);
            }

            results = MarcKeywordBean.getBibIDsByDewey(new String[]{"300.1"}, null);
            // 2 results: 300.1009 and 300.1999. 300.2 stays out.
            assertEquals("wrong number of copies found", 2, results.size());

            results = MarcKeywordBean.getBibIDsByDewey(new String[]{"300.1", "404.4"}, null);
            // Several prefixes form a union: the 2 from "300.1" plus 404.41 from "404.4" gives 3.
            assertEquals("wrong number of copies found", 3, results.size());

        } finally {
            // Copies are removed before the bibs they hang on.
            TestCopyHelper.removeCopies(copies);
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    public void testSearchDocumentsLimitedByDewey() throws Exception {
        Long siteID = setup.getSiteID();
        // Stays null until addSite succeeds, and the finally block passes it on as is.
        Long siteID2 = null;
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bibCopy.setTitle("MH was here");
            bibCopy.setCallNumber("101.1");
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);

            //add another site with a similar title and the same dewey
            siteID2 = TestSiteHelper.addSite();
            TestBibAndCopy bibOtherSite = new TestBibAndCopy();
            bibOtherSite.setTitle("MH was here again");
            bibOtherSite.setCallNumber("101.1");
            TestBibAndCopyHelper.addBibAndCopy(siteID2, bibOtherSite);


            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            // CASE no match on either
            asqd.search1 = "nomatchexpected";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // 101.2 shares a prefix with the copy's 101.1 but must not match it.
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"101.2", "200"});

            SearchResults result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("neither dewey nor keyword matches", 0, result.getPrimaryKeys().size());



            // CASE dewey match, keyword does not
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "nomatchexpected";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"101.1", "200"});

            result = mk.searchDocuments(asqd, 5000, true);
            // Keyword and Dewey limits combine as AND, so a Dewey match alone returns nothing.
            assertEquals("dewey matches, but NOT keyword", 0, result.getPrimaryKeys().size());



            // CASE  keyword match, dewey does not
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"101.2", "200"});

            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("keyword matches, but NOT dewey", 0, result.getPrimaryKeys().size());

            // CASE  keyword match, dewey list is empty. should work!
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // An empty list means no Dewey limit at all. Compare the list holding only "FIC"
            // further down, which returns nothing.
            asqd.deweyNumberLimittingList = new ArrayList<String>();

            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("keyword matches, with empty dewey list won't limit by dewey at all", 1, result.getPrimaryKeys().size());


            // CASE both match
            asqd = new AdvancedSearchQueryData();
            // OR terms; only "MH" needs to hit.
            asqd.search1 = "MH OR whatever OR asdf";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"200", "101.1"});

            result = mk.searchDocuments(asqd, 5000, true);
            // 1, not 2: the bib on the second site has the same Dewey and a matching title but is
            // outside siteID.
            assertEquals("both match ", 1, result.getPrimaryKeys().size());


            // CASE both match but from other sites
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH OR whatever OR asdf";
            asqd.searchPhrasing1 = "any";
            // Null site IDs with the all-libraries site type widen the search to both sites, so
            // both bibs count.
            asqd.siteID = null;
            asqd.siteIDUser = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"200", "101.1"});

            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("copy from my site AND other site match ", 2, result.getPrimaryKeys().size());


        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            setup.removeSiteBackDoor(siteID2);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }

    public void testInvalidDeweysDontDetonate() throws Exception {
        Long siteID = setup.getSiteID();
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bibCopy.setTitle("MH was here");
            // The "FIC " prefix must not stop the 101.1 part from matching, as the last case here
            // shows.
            bibCopy.setCallNumber("FIC 101.1");
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // Blank, punctuation-only, non-numeric and undotted entries sit next to one
            // non-matching Dewey. The search must not throw and must return 0.
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"101.2", "", " ", ".", "$", "FIC", "1012"});

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("Dewey does not match", 0, result.getPrimaryKeys().size());


            //Only an invalid dewey: once it is removed the list is empty and nothing matches
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // Unlike an empty list given directly, a list that is empty only after invalid entries
            // are dropped still limits the search and returns 0.
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"FIC"});

            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("After removing invalid Dewey, list is empty.", 0, result.getPrimaryKeys().size());


            //An invalid dewey together with a valid one should still match
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // The invalid "FIC" is dropped, and the valid 101.1 still matches the "FIC 101.1"
            // copy.
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"FIC", "101.1"});

            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("Dewey and keyword will match.", 1, result.getPrimaryKeys().size());

        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testGetLastBibIDForKeywording() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib[] bibs = TestBib.createArray(4);

        try{
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.addBibs(siteID, bibs);
            // Expects IDs to rise in add order, so the last bib added holds the largest ID.
            Long lastBibID = bibs[3].ID;

            MarcKeywordBean bean = new MarcKeywordBean();
            Long largestBibID = bean.getLastAddedTitleForKeywording();
            assertEquals("Did not get last title added.", lastBibID, largestBibID);

        } finally {
            TestBibHelper.removeBibs(bibs);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }


    }

    public void testGetNextBibListForKeywording() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib[] bibs = TestBib.createArray(6);

        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            MarcKeywordBean bean = new MarcKeywordBean();

            setup.addBibs(siteID, bibs);
            // The upper bound is inclusive: bibs[4] is returned in the third chunk and bibs[5]
            // never is. With 6 bibs and a chunk size of 2 the calls return 2, 2, 1, then 0.
            Long lastBibID = bibs[bibs.length-2].ID; // will leave one out!

            // The start ID is exclusive: ID - 1 is passed so bibs[0] itself is included, and later
            // calls pass the last ID already returned.
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bibs[0].ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(bibs[0].ID, bibList.get(0));
            assertEquals(bibs[1].ID, bibList.get(1));

            bibList = bean.getNextChunkOfBibListsForKeywording(bibs[1].ID, lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(bibs[2].ID, bibList.get(0));
            assertEquals(bibs[3].ID, bibList.get(1));


            bibList = bean.getNextChunkOfBibListsForKeywording(bibs[3].ID, lastBibID, 2, null);
            assertEquals(1, bibList.size());
            assertEquals(bibs[4].ID, bibList.get(0));

            bibList = bean.getNextChunkOfBibListsForKeywording(bibs[4].ID, lastBibID, 2, null);
            assertEquals(0, bibList.size());

        } finally {
            TestBibHelper.removeBibs(bibs);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }

    public void testGetNextTextbookBibListForKeywording() throws Exception {
        TestBib bib = new TestBib();
        TestTextbook[] texs = TestTextbook.createArray(2);

        try{ 
            // Everything passed to setup.add after trackAdds is undone by removeAdds in the
            // finally block.
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(bib);
            MarcKeywordBean bean = new MarcKeywordBean();

            setup.add(texs);
            Long lastBibID = texs[texs.length-1].ID;

            // With filter 1 the plain bib is skipped even though it lies inside the ID range, and
            // both textbooks are returned.
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bib.ID.longValue() - 1), lastBibID, 2, new Integer(1));
            assertEquals(2, bibList.size());
            assertEquals(texs[0].ID, bibList.get(0));
            assertEquals(texs[1].ID, bibList.get(1));

            // With a null filter, every type comes back in ID order, so the chunk of 2 is the bib
            // and the first textbook.
            bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bib.ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(bib.ID, bibList.get(0));
            assertEquals(texs[0].ID, bibList.get(1));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }

    public void testGetNextLibraryBibListForKeywording() throws Exception {
        TestTextbook txt = new TestTextbook();
        TestBib[] bibs = TestBib.createArray(2);

        try{ 
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(txt);
            MarcKeywordBean bean = new MarcKeywordBean();

            setup.add(bibs);
            Long lastBibID = bibs[bibs.length-1].ID;

            // Filter 0 skips the textbook and returns only the two bibs added after it.
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(txt.ID.longValue() - 1), lastBibID, 2, new Integer(0));
            assertEquals(2, bibList.size());
            assertEquals(bibs[0].ID, bibList.get(0));
            assertEquals(bibs[1].ID, bibList.get(1));

            // Without a filter the textbook added first leads the chunk.
            bibList = bean.getNextChunkOfBibListsForKeywording(new Long(txt.ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(txt.ID, bibList.get(0));
            assertEquals(bibs[0].ID, bibList.get(1));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testGetNextAssetBibListForKeywording() throws Exception {
        TestBib bib = new TestBib();
        TestAsset[] asts = TestAsset.createArray(2);

        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(bib);
            MarcKeywordBean bean = new MarcKeywordBean();

            setup.add(asts);
            // Assets are listed by the bib ID they carry, not by their own ID.
            Long lastBibID = asts[asts.length-1].getBibID();

            // Filter 4 skips the plain bib and returns only the asset bibs.
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bib.ID.longValue() - 1), lastBibID, 2, new Integer(4));
            assertEquals(2, bibList.size());
            assertEquals(asts[0].getBibID(), bibList.get(0));
            assertEquals(asts[1].getBibID(), bibList.get(1));

            bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bib.ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(bib.ID, bibList.get(0));
            assertEquals(asts[0].getBibID(), bibList.get(1));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testGetNextMediaBibListForKeywording() throws Exception {
        TestTextbook txt = new TestTextbook();
        TestBib[] meds = TestBib.createArray(2);

        try{ 
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(txt);
            MarcKeywordBean bean = new MarcKeywordBean();

            TestSiteMedia media = new TestSiteMedia();
            setup.add(media);
            // Bibs attached to a site media record are still returned under filter 0, like plain
            // library bibs.
            setup.add(meds, media);

            Long lastBibID = meds[meds.length-1].ID;

            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(txt.ID.longValue() - 1), lastBibID, 2, new Integer(0));
            assertEquals(2, bibList.size());
            assertEquals(meds[0].ID, bibList.get(0));
            assertEquals(meds[1].ID, bibList.get(1));

            bibList = bean.getNextChunkOfBibListsForKeywording(new Long(txt.ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(txt.ID, bibList.get(0));
            assertEquals(meds[0].ID, bibList.get(1));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testSearchDocuments_NoTerm_AR_WithPubYear_MatType() throws Exception 
    {
        Long siteID = MarcKeywordTest.setup.getSiteID();
        TestBib bibs[] = TestBib.createArray(4);

        try
        {
            // turn on additions tracking
            MarcKeywordTest.setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();


            // bibs[0] and bibs[3] share bibType 2, which is why the materialType 2 queries below
            // expect exactly those two.
            bibs[0].bibType = 2;
            // The years are two apart (1995, 1997, 1999, 2001), so the single pivot year 1997 splits
            // them into before, equal and after for the pubYearRange cases.
            bibs[0].pubDate = "1995";

            bibs[1].bibType = 17;
            bibs[1].pubDate = "1997";

            bibs[2].bibType = 11;
            bibs[2].pubDate = "1999";

            bibs[3].bibType = 2;
            bibs[3].pubDate = "2001";

            // save titles
            MarcKeywordTest.setup.add(bibs, siteID);

            // save quizzes
            TestQuiz[] quiz = new TestQuiz[]
                        {TestQuiz.makeFABQuiz(1L, "234", 5L, 10L, null, null, null, new StandardNumber[] { new ISBN(bibs[0].isbn) }),
                         TestQuiz.makeFABQuiz(1L, "235", 5L, 12L, null, null, null, new StandardNumber[] { new ISBN(bibs[1].isbn) }),
                         TestQuiz.makeFABQuiz(1L, "236", 5L, 10L, null, null, null, new StandardNumber[] { new ISBN(bibs[2].isbn) }),
                         TestQuiz.makeFABQuiz(1L, "237", 5L, 12L, null, null, null, new StandardNumber[] { new ISBN(bibs[3].isbn) })};
            // The quizzes are tied to the bibs by ISBN. The quizzes for bibs[0] and bibs[2] have 10L
            // where those for bibs[1] and bibs[3] have 12L, and the last query relies on that
            // difference.
            MarcKeywordTest.setup.add(quiz);

            // give the keyword index time to catch up
            Thread.sleep(1000);              

            AdvancedSearchQueryData queryData = null;
            SearchResults results = null;

            // zero term, AR, material type
            queryData = new AdvancedSearchQueryData();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 15L;
            // With pubYearRange 0 no pubYear is set. The expected count of 2 shows that no year
            // filter is applied.
            queryData.pubYearRange = 0;
            queryData.materialType = 2;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("no AR", 2, results.getPrimaryKeys().size());
            validateFindBibIDInListOfLongs(results,bibs[0].ID);
            validateFindBibIDInListOfLongs(results,bibs[3].ID);

            // zero term, AR, pub year
            queryData = new AdvancedSearchQueryData();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 15L;
            // The expected hits from 1997, 1999 and 2001 show that range 1 keeps years on or after
            // pubYear.
            queryData.pubYearRange = 1;
            queryData.pubYear = new Integer(1997);
            queryData.materialType = 0;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("no AR", 3, results.getPrimaryKeys().size());
            validateFindBibIDInListOfLongs(results,bibs[1].ID);
            validateFindBibIDInListOfLongs(results,bibs[2].ID);
            validateFindBibIDInListOfLongs(results,bibs[3].ID);

            // zero term, AR, pub year
            queryData = new AdvancedSearchQueryData();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 15L;
            // The expected hits from 1995 and 1997 show that range 3 keeps years on or before
            // pubYear.
            queryData.pubYearRange = 3;
            queryData.pubYear = new Integer(1997);
            queryData.materialType = 0;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("no AR", 2, results.getPrimaryKeys().size());
            validateFindBibIDInListOfLongs(results,bibs[0].ID);
            validateFindBibIDInListOfLongs(results,bibs[1].ID);

            // zero term, AR, pub year
            queryData = new AdvancedSearchQueryData();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 15L;
            // Only the 1997 bib is expected, so range 2 keeps the exact year.
            queryData.pubYearRange = 2;
            queryData.pubYear = new Integer(1997);
            queryData.materialType = 0;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("no AR", 1, results.getPrimaryKeys().size());
            validateFindBibIDInListOfLongs(results,bibs[1].ID);         


            // zero term, AR, pub year, material type
            queryData = new AdvancedSearchQueryData();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.readingProgramSearchType = 1;
            // bibs[0] and bibs[3] both pass material type 2 and years after 1994. The level floor of
            // 11 is therefore what must drop bibs[0], whose quiz has 10L where the quiz for bibs[3]
            // has 12L.
            queryData.readingProgramLevelFrom = 11L;
            queryData.readingProgramLevelTo = 15L;
            queryData.pubYearRange = 1;
            queryData.pubYear = new Integer(1994);
            queryData.materialType = 2;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("no AR", 1, results.getPrimaryKeys().size());
            validateFindBibIDInListOfLongs(results,bibs[3].ID);  
        }
        finally
        {
            // remove from the database:
            MarcKeywordTest.setup.removeAdds();
            MarcKeywordTest.setup.remove(bibs);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Checks that three terms are joined left to right, with the first two combined before the
     * third.
     */
    public void testSearchDocuments_AdvancedSearchEvaluatesFirstTwoTerms() throws Exception 
    {
        TestBib bib = new TestBib();
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;

        try
        {
            // turn on additions tracking
            MarcKeywordTest.setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();


            // Set up for common test data
            bib.title = "Zeta";
            bib.author = "Zeta";
            bib.subject = "Gamma";

            // save titles
            setup.add(bib);


            // valid search one (true)
            queryData = new AdvancedSearchQueryData();
            // Alpha cannot match, so the single hit shows that andOrNot 1 joins the terms as OR.
            queryData.search1 = "Alpha";
            queryData.searchType1 = 1;
            queryData.andOrNot1 = 1;
            queryData.search2 = "Zeta";
            queryData.searchType2 = 2;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            SearchResults results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(1, results.getPrimaryKeys().size());


            // valid three (true)
            queryData = new AdvancedSearchQueryData();
            // Alpha AND Beta is false, so the hit can only come from OR Gamma. This shows the third
            // term is reached and that Gamma matches under searchType 3.
            queryData.search1 = "Alpha";
            queryData.searchType1 = 1;
            queryData.andOrNot1 = 0;
            queryData.search2 = "Beta";
            queryData.searchType2 = 2;
            queryData.andOrNot2 = 1;
            queryData.search3 = "Gamma";
            queryData.searchType3 = 3;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(1, results.getPrimaryKeys().size());        


            // invalid three (false)
            queryData = new AdvancedSearchQueryData();
            // Read left to right, (Gamma OR Beta) AND Alpha is false. If AND bound first, Gamma alone
            // would give a hit, so the expected 0 proves left-to-right evaluation.
            queryData.search1 = "Gamma";
            queryData.searchType1 = 3;
            queryData.andOrNot1 = 1;
            queryData.search2 = "Beta";
            queryData.searchType2 = 2;
            queryData.andOrNot2 = 0;
            queryData.search3 = "Alpha";
            queryData.searchType3 = 1;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(0, results.getPrimaryKeys().size());


            // valid twice (true)
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Zeta";
            queryData.searchType1 = 1;
            queryData.andOrNot1 = 0;
            queryData.search2 = "Zeta";
            queryData.searchType2 = 2;
            // This case expects 1 and the next case expects 0, and the two differ only in the third
            // term. Together they show that andOrNot 2 excludes records matching the third term.
            queryData.andOrNot2 = 2;
            queryData.search3 = "Zeta";
            queryData.searchType3 = 3;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(1, results.getPrimaryKeys().size()); 


            // invalid twice (false)
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Zeta";
            queryData.searchType1 = 1;
            queryData.andOrNot1 = 0;
            queryData.search2 = "Zeta";
            queryData.searchType2 = 2;
            queryData.andOrNot2 = 2;
            queryData.search3 = "Gamma";
            queryData.searchType3 = 3;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(0, results.getPrimaryKeys().size());   


            // invalid once (false)
            queryData = new AdvancedSearchQueryData();
            // Alpha AND Beta is already false, so NOT cannot bring a hit back.
            queryData.search1 = "Alpha";
            queryData.searchType1 = 1;
            queryData.andOrNot1 = 0;
            queryData.search2 = "Beta";
            queryData.searchType2 = 2;
            queryData.andOrNot2 = 2;
            queryData.search3 = "Zeta";
            queryData.searchType3 = 3;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            results = mkRemote.searchDocuments(queryData, 100, true);
            assertNotNull(results);
            assertEquals(0, results.getPrimaryKeys().size());   

        }
        finally
        {       
            // remove from the database:
            setup.removeAdds();

        }
    }

    /**
     * Checks that a textbook's additional info and its budget category name are both keyword
     * searchable, and that searchType 6 covers the additional info only.
     */
    public void testSearchDocuments_AdditionalInformation() throws Exception 
    {
        TestTextbook textbook = new TestTextbook();
        TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
        AdvancedSearchQueryData queryData = null;

        try
        {
            // turn on additions tracking
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();


            // Set up for common test data
            bc.setName("TestBC");
            // The category is added before its ID is read onto the textbook.
            setup.add(bc);
            textbook.title = "Zeta";
            textbook.author = "Zeta";
            textbook.setAdditionalInfo("AdditionalInformationShouldAppear");
            textbook.textbookBudgetCategoryID = bc.getTextbookBudgetCategoryID();

            // save titles
            setup.add(textbook);
            // Textbook indexing runs offline. Searching before this wait could miss the new record.
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();

            // Textbook Addl Info - valid search one (true)
            queryData = new AdvancedSearchQueryData();
            // Upper-casing the stored text checks that matching ignores case.
            queryData.search1 = textbook.getAdditionalInfo().toUpperCase();
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            queryData.limitToCollectionType = 1;
            queryData.siteID = siteID;

            SearchResults results = mkRemote.searchDocuments(queryData, 100, false);
            assertNotNull(results);
            assertEquals(1, results.getPrimaryKeys().size());        

            // Textbook BC - valid search one (true)
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = bc.getName().toUpperCase();
            queryData.searchType1 = 0;
            queryData.limitToCollectionType = 1;

            results = mkRemote.searchDocuments(queryData, 100, false);
            assertNotNull(results);
            assertEquals(1, results.getPrimaryKeys().size());        

            // Textbook Addl Info - valid search one (true)
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = textbook.getAdditionalInfo().toUpperCase();
            queryData.searchType1 = 6;
            queryData.limitToCollectionType = 1;

            results = mkRemote.searchDocuments(queryData, 100, false);
            assertNotNull(results);
            assertEquals(1, results.getPrimaryKeys().size());        

            // Textbook BC - not found in additional info (false)
            queryData = new AdvancedSearchQueryData();
            // The category name matched under searchType 0 above. The expected 0 here shows that
            // searchType 6 does not look at it.
            queryData.search1 = bc.getName().toUpperCase();
            queryData.searchType1 = 6;
            queryData.limitToCollectionType = 1;

            results = mkRemote.searchDocuments(queryData, 100, false);
            assertNotNull(results);
            assertEquals(0, results.getPrimaryKeys().size());        

        }
        finally
        {       
            // remove from the database:
            setup.removeAdds();

        }
    }

    /**
     * A search made of nothing but the wildcard must be rejected, not run.
     */
    public void testSearchDocuments_AdvancedSearchWildcardOnlyBlowsExceptionBasedOn00983() throws Exception 
    {
        TestBib bib = new TestBib();
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;

        try
        {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();


            // Set up for common test data

            setup.add(bib);

            // a wildcard-only search must be rejected
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "*";
            queryData.searchPhrasing1 = "startwith";
            queryData.searchType1 = 3;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            try {
                mkRemote.searchDocuments(queryData, 100, true);
                // fail throws an assertion error, which the BadKeywordSearchException catch below does
                // not swallow. A search that returns normally therefore fails the test.
                fail("expected BadKeywordSearchException");
            }
            catch(BadKeywordSearchException ex) {}

        }
        finally
        {       
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();

        }
    }

    public void testSearchFindsTitleWithDecimalPoint() throws Exception 
    {
        TestBib bib = new TestBib();

        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // The decimal point must not stop "1.5" from matching this title. Exactly one hit is
            // expected, so no other indexed record may contain that term.
            bib.title = "1.5 by '75, progress & golden opportunities";
            setup.add(bib);

            AdvancedSearchQueryData qData = new AdvancedSearchQueryData();
            qData.search1 = "1.5";
            qData.basicSearch = true;
            qData.siteID = setup.getSiteID();


            SearchResults results = mkRemote.searchDocuments(qData, 25, false);

            assertEquals("Didn't get our hit", 1, results.getPrimaryKeys().size());
            assertEquals("Wrong record", bib.ID, results.getPrimaryKeys().get(0));

        }
        finally {

            setup.removeAdds();      
        }
    }

    public void testSearchFindsTitleFromHyphenated() throws Exception 
    {
        TestBib bib = new TestBib();

        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // "Polo" appears only joined to another word by a hyphen, so the hyphenated word must be
            // searchable by its parts.
            bib.title = "Playing Water-Polo with Real Horses";
            setup.add(bib);

            AdvancedSearchQueryData qData = new AdvancedSearchQueryData();
            qData.search1 = "Polo";
            qData.basicSearch = true;
            qData.siteID = setup.getSiteID();

            SearchResults results = mkRemote.searchDocuments(qData, 25, false);

            assertEquals("Didn't get our hit", 1, results.getPrimaryKeys().size());
            assertEquals("Wrong record", bib.ID, results.getPrimaryKeys().get(0));

        }
        finally {

            setup.removeAdds();      
        }
    }

    /**
     * Checks alternate term suggestions and the did-you-mean setting, and checks that words found
     * only in a textbook produce no suggestions.
     */
    public void testSearchAndReturnAlternateTermWithValidQueryIgnoresOtherCollectionTypes() throws Exception {
        final String[] TITLES = new String[] {
                "harry potter and the mud people.",
                "harry potter and the crashes the car.",
                "harry potter and the dope.",
                "harry potter and the kills time.",
                "harry potter and the end of the world.",
                "harry potter and them thar idiots.",
                "harry potter and the high people.",
                "harry potter and the crashes the moknk.",
                "harry potter and the dope fiend.",
                "harry potter and the kills time.",
                "harry potter and the end of the world.",
                "harry potter and them thar idiots.",
                "Potash recipes : Making gunpowder for fun and profit.",
                "Your friend potash.",
                "Potash and the birds of Swahili.",
                "Who moved my potash?.",
                "Steal this potash!."   
        };
        TestTextbook ttxt = new TestTextbook();
        // The setting lives on mkRemote and outlasts this test, so the old value is restored in
        // finally.
        boolean oldDidYouMeanEnabled = mkRemote.isDidYouMeanEnabled();

        try {
            setup.trackAdds();
            mkRemote.setDidYouMeanEnabled_TESTONLY(true);

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            for (int i = 0; i < TITLES.length; ++i) {
                // Twelve titles contain "potter" and five contain "potash", so the index holds both
                // words for the suggestions to choose between.
                this.setup.add(new TestBib(TITLES[i], "Fred"));  
            }         

            ttxt.setTitle("pimp my potter");
            this.setup.add(ttxt);
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.basicSearch = true;
            // "pimp" and "my" appear only in the textbook title, and no alternate terms are expected
            // for this query.
            queryData.search1 = "pimp my potesh";
            queryData.searchType1 = 0;
            queryData.readingProgramSearchType = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = setup.getSiteID();

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals("Should have alt terms", 0, hits.getAlternateTerms().size());
            queryData.search1 = "harry potash";
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // One list is expected per query word, and each list is checked by its first entry.
            assertEquals("Should have alt terms", 2, hits.getAlternateTerms().size());
            List altTermList = hits.getAlternateTerms();
            List firstTermList    = (List)altTermList.get(0);
            List secondTermList = (List)altTermList.get(1);
            // "potash" is in the index, yet "potter", which appears in more titles (12 against 5), is
            // expected first for the second word.
            assertEquals("bad alt terms", "harry", (String)firstTermList.get(0));
            assertEquals("bad alt terms", "potter", (String)secondTermList.get(0));


            // disable alternate terms and search
            mkRemote.setDidYouMeanEnabled_TESTONLY(false);
            queryData.search1 = "harry potash";
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // With the setting off, the result holds null rather than an empty list, so callers must
            // check for null.
            assertNull(hits.getAlternateTerms());
        }
        finally {
            mkRemote.setDidYouMeanEnabled_TESTONLY(oldDidYouMeanEnabled);
            setup.removeAdds();      
        }      

    }



    /**
     * A query containing a colon must give no hits and no alternate terms, even with did-you-mean
     * on.
     */
    public void testSearchDoesNotReturnAlternateTermsForDQL() throws Exception {
        final String[] TITLES = new String[] {
                "harry potter and the mud people.",
                "harry potter and the crashes the car.",
                "harry potter and the dope.",
                "harry potter and the kills time.",
                "harry potter and the end of the world.",
                "harry potter and them thar idiots.",
                "harry potter and the high people.",
                "harry potter and the crashes the moknk.",
                "harry potter and the dope fiend.",
                "harry potter and the kills time.",
                "harry potter and the end of the world.",
                "harry potter and them thar idiots.",
                "Potash recipes : Making gunpowder for fun and profit.",
                "Your friend potash.",
                "Potash and the birds of Swahili.",
                "Who moved my potash?.",
                "Steal this potash!."   
        };
        boolean oldDidYouMeanEnabled = mkRemote.isDidYouMeanEnabled();

        try {
            setup.trackAdds();
            mkRemote.setDidYouMeanEnabled_TESTONLY(true);

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            for (int i = 0; i < TITLES.length; ++i) {
                this.setup.add(new TestBib(TITLES[i], "Fred"));  
            }         

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.basicSearch = true;
            queryData.search1 = "harry pot:er";
            queryData.searchType1 = 0;
            queryData.readingProgramSearchType = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = setup.getSiteID();

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals("Should not have results", 0, hits.getPrimaryKeys().size());
            // Here too the expected value is null, not an empty list.
            assertNull("Should not have alt terms", hits.getAlternateTerms());
        }
        finally {
            mkRemote.setDidYouMeanEnabled_TESTONLY(oldDidYouMeanEnabled);
            setup.removeAdds();      
        }      

    }

    /**
     * Tests limiting the keyword search by site type, award group and name,
     * and reading program level.
     *
     * @throws Exception
     */
    public void testLimitSearchOnAwards()
            throws Exception {
        TestAwards awards = new TestAwards();
        String ISBN1 = RandomHelper.getISBN();
        TestBib[] bibs = TestBib.createArray(5);
        try {
            // This must run before the first add so that every record created here is recorded and
            // later removed by removeAdds.
            setup.trackAdds();
            // The searches below read the keyword index, so indexing is switched on before any
            // record is added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            for (int x = 0; x < bibs.length; x++) {
                // Every title contains "Red", so the unrestricted search finds all five.
                bibs[x].setTitle("Red Title " + x);
            }
            // Two bibs share one ISBN so that a single ISBN-based award or quiz matches two
            // records.
            bibs[1].isbn = ISBN1;
            bibs[3].isbn = ISBN1;

            setup.add(bibs);
            // This award is tied to the ISBN rather than to a bib, so it reaches both bibs[1] and
            // bibs[3], which share ISBN1.
            awards.addAward("Test Group", "Test Name", new ISBN(ISBN1));
            awards.addAward("Test Group", "Some Other Award", bibs[0]);
            // Same award name but a different group. nameID is looked up under "Test Group", so
            // the name limit never counts bibs[2]; it is found only when no award limit is set.
            awards.addAward("Some Other Group", "Test Name", bibs[2]);

            setup.add(awards);

            Long groupID = awards.getAwardGroupID("Test Group");

            Long nameID = awards.getAwardNameID("Test Group", "Test Name");

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Red";
            queryData.searchType1 = 0;
            // Limits the search to the single library in siteID, so the baseline count covers only
            // the bibs added here.
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(5, hits.getPrimaryKeys().size());

            queryData.awardGroupID = groupID;
            queryData.awardNameID = nameID;
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // Group plus name keeps only the two ISBN1 bibs.
            assertEquals(2, hits.getPrimaryKeys().size());

            queryData.awardNameID = null;
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // With only the group set, bibs[0] joins through its "Some Other Award" entry, so 2 +
            // 1 = 3.
            assertEquals(3, hits.getPrimaryKeys().size());

            queryData.awardGroupID = null;
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // Clearing both limits must bring back all five "Red" titles, which shows the earlier
            // limits leave nothing behind on the query.
            assertEquals(5, hits.getPrimaryKeys().size());

            // The quiz is keyed by ISBN1, so only bibs[1] and bibs[3] can meet the reading program
            // limit below.
            TestQuiz quiz = TestQuiz.makeFABQuiz(1l, "234", 110l, 5l, null, null, null, new StandardNumber[] {new ISBN(ISBN1)});
            setup.add(quiz);

            // awardNameID is still null here, so the group limit admits bibs[0], bibs[1] and
            // bibs[3]. The level range then drops bibs[0], which has no quiz, leaving 2.
            queryData.awardGroupID = groupID;
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 15L;

            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(2, hits.getPrimaryKeys().size());
        } finally {
            // This runs in finally so that records from a failed assertion are still removed and
            // do not show up in later tests' searches.
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have both call number from and to and you
     * restrict by site type.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteTypeFromAndTo()
            throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(site1, bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // All three copies go to site1, whose type is st1, so the site-type limit keeps every
            // copy and only the call number range filters. st2 and site2 hold no copies.
            TestCopyHelper.addCopy(site1, bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteTypeID = st1.getSiteTypeID();
            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // Only 410 falls between 400 and 500; 310 is below the range and 510 is above it.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number from and you restrict by
     * site type.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteTypeFrom()
            throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(site1, bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // All copies are on site1, so with the site type limited to st1 only the lower bound
            // filters.
            TestCopyHelper.addCopy(site1, bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteTypeID = st1.getSiteTypeID();
            queryData.setCallNumberRangeFrom("400");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // With only a lower bound, 410 and 510 pass and 310 is left out.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number to and you restrict by
     * site type.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteTypeTo()
            throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(site1, bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // All copies are on site1, so with the site type limited to st1 only the upper bound
            // filters.
            TestCopyHelper.addCopy(site1, bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteTypeID = st1.getSiteTypeID();
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // With only an upper bound, 310 and 410 pass and 510 is left out.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertTrue("expected bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have both call number from and to and you
     * restrict by site.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteFromAndTo()
            throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            // The copies go to the setup site rather than site1 so that they match
            // queryData.siteID below. The site types and sites made above hold no copies in this
            // test.
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = setup.getSiteID();
            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // 410 is the only call number inside 400 to 500 on the searched site.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number from and you restrict by
     * site.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteFrom()
            throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            // The copies go to the setup site, the same one the query limits on, so only the lower
            // bound filters.
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = setup.getSiteID();
            queryData.setCallNumberRangeFrom("400");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // The lower bound alone keeps 410 and 510.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number to and you restrict by
     * site.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteTo()
            throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            // The copies go to the setup site, the same one the query limits on, so only the upper
            // bound filters.
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = setup.getSiteID();
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // The upper bound alone keeps 310 and 410.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertTrue("expected bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have both call number from and to and you
     * restrict by district.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberDistrictFromAndTo()
            throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add bibs
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // The copies sit on three different sites: the setup site, site1 and site2. The
            // district search has to span all of them, so only the call number range decides the
            // result.
            TestCopyHelper.addCopy(site2.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            // District scope with all site types covers every site that holds a copy.
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // Only the 410 copy on the setup site falls in range, even though the district search
            // reaches all three sites.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number from and you restrict by
     * district.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberDistrictFrom()
            throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add bibs
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // bibs[2] is on site2, which has the second site type, and is still expected. The
            // district search must not drop it by site type.
            TestCopyHelper.addCopy(site2.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            queryData.setCallNumberRangeFrom("400");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // The lower bound keeps 410 on the setup site and 510 on site2; 310 on site1 is left
            // out.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * District-wide search over all library types with only an upper bound. No copy uses a hidden
     * circ type here, so the call number alone filters the results.
     */
    public void testLimitSearchOnCallNumberDistrictTo() throws Exception {
        try {
            setup.trackAdds();

            // Called before any bib or copy is added, because the searches below find these
            // records by keyword.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // Each bib sits at a different site (home site, site1, site2). All of them are inside
            // the district scope, so site placement removes nothing.
            TestCopy local = new TestCopy();
            local.setCallNumber("410");
            TestCopyHelper.addCopy(setup.getSiteID(), bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            TestCopyHelper.addCopy(site1.getSiteID(), bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(site2.getSiteID(), bib3, local3);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;


            // With an upper bound of 500, 410 and 310 are kept and 510 is dropped. That makes 2
            // hits, and bib3 is excluded by call number only.
            queryData.setCallNumberRangeTo("500");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
            assertTrue("expected bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));


        } finally {
            // Kept in finally so it runs even when the search or an assertion throws.
            setup.removeAdds();
        }

    }


    /**
     * Site-type scope with both bounds. The only copy inside 400 to 500 uses a hidden circ type.
     */
    public void testLimitSearchOnCallNumberSiteTypeFromAndToRespectsHidden ()
            throws Exception {
        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);
            // Registered with site1, the site that holds the copy using this circ type.
            TestCircType hidden = TestCircType.getInstance();
            hidden.setHideFromPatron(true);
            setup.add(hidden,site1);

            // All three copies are at site1. Site2 holds none, so the st1 site-type filter
            // excludes nothing here.
            TestCopy local = new TestCopy();
            local.setCircTypeID(hidden.getCircTypeID());
            local.setCallNumber("410");
            TestCopyHelper.addCopy(site1,bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(site1, bib3, local3);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            // Limits the search to sites of type st1, which here means site1 only.
            queryData.siteTypeID = st1.getSiteTypeID();

            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

            // 410 is the only call number in range, and its copy is hidden, so nothing remains.
            // 310 and 510 fall outside 400 to 500.
            assertEquals(0, hits.getPrimaryKeys().size());
            // no need to check the keys in the results
        } finally {
            setup.removeAdds();
        }
    }

    // test - search callnumbers from 400.
    public void testLimitSearchOnCallNumberSiteTypeFromRespectsHidden()
            throws Exception {
        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            TestCircType hidden = TestCircType.getInstance();
            hidden.setHideFromPatron(true);
            setup.add(hidden,site1);

            TestCopy local = new TestCopy();
            local.setCircTypeID(hidden.getCircTypeID());
            local.setCallNumber("410");
            TestCopyHelper.addCopy(site1,bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(site1, bib3, local3);


            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteTypeID = st1.getSiteTypeID();

            // From 400 alone: 410 and 510 qualify, and 410 is hidden.
            queryData.setCallNumberRangeFrom("400");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

            // Only bib3 (510) remains. bib2 (310) is below the bound, and bib (410) is dropped for
            // its hidden circ type rather than its call number.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Site-type scope with an upper bound only, mirroring the lower-bound test above.
     */
    public void testLimitSearchOnCallNumberSiteTypeToRespectsHidden ()
            throws Exception {
        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            TestCircType hidden = TestCircType.getInstance();
            hidden.setHideFromPatron(true);
            setup.add(hidden,site1);

            TestCopy local = new TestCopy();
            local.setCircTypeID(hidden.getCircTypeID());
            local.setCallNumber("410");
            TestCopyHelper.addCopy(site1,bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(site1, bib3, local3);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteTypeID = st1.getSiteTypeID();

            // To 500 alone: 310 and 410 qualify, and 410 is hidden.
            queryData.setCallNumberRangeTo("500");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);


            // Only bib2 (310) remains. bib3 (510) is above the bound, and bib (410) is hidden.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
            assertTrue("expected bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));

        } finally {
            setup.removeAdds();
        }


    }

    /**
     * Single-site scope with both bounds. Every copy is at the setup site, and the hidden circ
     * type is added without a site argument.
     */
    public void testLimitSearchOnCallNumberSiteFromAndToRespectsHidden ()
            throws Exception {
        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);
            TestCircType hidden = TestCircType.getInstance();
            hidden.setHideFromPatron(true);
            setup.add(hidden);

            TestCopy local = new TestCopy();
            local.setCallNumber("410");
            local.setCircTypeID(hidden.getCircTypeID());;
            TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, local3);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            // Search only the setup site, which holds all three copies.
            queryData.siteID = setup.getSiteID();

            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // 410 is the only call number between 400 and 500, and its copy is hidden, so there
            // are no hits.
            assertEquals(0, hits.getPrimaryKeys().size());
        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Single-site scope with a lower bound only.
     */
    public void testLimitSearchOnCallNumberSiteFromRespectsHidden()
            throws Exception {
        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);
            TestCircType hidden = TestCircType.getInstance();
            hidden.setHideFromPatron(true);
            setup.add(hidden);

            TestCopy local = new TestCopy();
            local.setCallNumber("410");
            local.setCircTypeID(hidden.getCircTypeID());;
            TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, local3);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;

            queryData.siteID = setup.getSiteID();

            queryData.setCallNumberRangeFrom("400");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

            // 510 is kept. 310 is below 400, and 410 is dropped because its copy is hidden.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Single-site scope with an upper bound only.
     */
    public void testLimitSearchOnCallNumberSiteToRespectsHidden ()
            throws Exception {
        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);
            TestCircType hidden = TestCircType.getInstance();
            hidden.setHideFromPatron(true);
            setup.add(hidden);

            TestCopy local = new TestCopy();
            local.setCallNumber("410");
            local.setCircTypeID(hidden.getCircTypeID());;
            TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, local3);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = setup.getSiteID();

            queryData.setCallNumberRangeTo("500");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

            // 310 is kept. 510 is above 500, and 410 is dropped because its copy is hidden.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
            assertTrue("expected bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));



        } finally {
            setup.removeAdds();
        }


    }



    /**
     * District-wide version of the both-bounds hidden test. The copies are spread over three
     * sites, and only the home-site copy is hidden.
     */
    public void testLimitSearchOnCallNumberDistrictFromAndToRespectsHidden ()
            throws Exception {
        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);
            TestCircType hidden = TestCircType.getInstance();
            hidden.setHideFromPatron(true);
            setup.add(hidden);

            TestCopy local = new TestCopy();
            local.setCallNumber("410");
            local.setCircTypeID(hidden.getCircTypeID());;
            TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            // Visible copies go to site1 and site2, so the district scope has to cover sites
            // beyond the home site for these to appear.
            TestCopyHelper.addCopy(site1.getSiteID(), bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(site2.getSiteID(), bib3, local3);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;

            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");
            //search for Fred in callnumber range of 400-500 will return no hits in the district
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

            // The hidden 410 copy is the only one inside the range. The 310 and 510 copies are
            // visible but outside it, so the count is 0.
            assertEquals(0, hits.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * District-wide scope with a lower bound only. The visible copy at or above 400 is at site2.
     */
    public void testLimitSearchOnCallNumberDistrictFromRespectsHidden()
            throws Exception {
        try {
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // NEW DISTRICT WIDE STUFF
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);
            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);
            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1", 30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2", 35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);
            TestCircType hidden = TestCircType.getInstance();
            hidden.setHideFromPatron(true);
            setup.add(hidden);

            TestCopy local = new TestCopy();
            local.setCallNumber("410");
            local.setCircTypeID(hidden.getCircTypeID());;
            TestCopyHelper.addCopy(setup.getSiteID(),bib, local);
            TestCopy local2 = new TestCopy();
            local2.setCallNumber("310");
            TestCopyHelper.addCopy(site1.getSiteID(), bib2, local2);
            TestCopy local3 = new TestCopy();
            local3.setCallNumber("510");
            TestCopyHelper.addCopy(site2.getSiteID(), bib3, local3);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;

            queryData.setCallNumberRangeFrom("400");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);

            // bib3 (510 at site2) is the only hit. bib2 (310) is below the bound, and bib (410)
            // has a hidden circ type.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertFalse("Did not Expect bibs[0]", hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]", hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]", hits.getPrimaryKeys().contains(bib3.getBibID()));
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Three bibs, each with one copy on a different site; the search spans the district and all
     * library types, so only the call number range and the hidden circ type can exclude a bib.
     */
    public void testLimitSearchOnCallNumberDistrictToRespectsHidden() throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib[] bibs = new TestBib[3];
            bibs[0] = new TestBib("Fred Jones");
            setup.add(bibs[0]);

            bibs[1] = new TestBib("Fred Smith");
            setup.add(bibs[1]);

            bibs[2] = new TestBib("Fred Walker");
            setup.add(bibs[2]);

            TestSiteType[] types = new TestSiteType[2];
            types[0] = TestSiteType.getInstance("Type 1", 30);
            setup.add(types[0]);

            types[1] = TestSiteType.getInstance("Type 2", 35);
            setup.add(types[1]);

            TestSiteLibrary[] sites = new TestSiteLibrary[2];
            sites[0] = new TestSiteLibrary();
            sites[0].setSiteTypeID(types[0].getSiteTypeID());
            setup.add(sites[0]);

            sites[1] = new TestSiteLibrary();
            sites[1].setSiteTypeID(types[1].getSiteTypeID());
            setup.add(sites[1]);

            // This circ type is hidden from patrons and only copies[0] uses it, so bibs[0] must be
            // dropped even though its call number 410 falls inside the range.
            TestCircType h = TestCircType.getInstance();
            h.setHideFromPatron(true);
            setup.add(h);

            TestCopy[] copies = new TestCopy[3];
            copies[0] = new TestCopy();
            copies[0].setCallNumber("410");
            copies[0].setCircTypeID(h.getCircTypeID());
            TestCopyHelper.addCopy(setup.getSiteID(), bibs[0], copies[0]);

            copies[1] = new TestCopy();
            copies[1].setCallNumber("310");
            TestCopyHelper.addCopy(sites[0].getSiteID(), bibs[1], copies[1]);

            copies[2] = new TestCopy();
            copies[2].setCallNumber("510");
            TestCopyHelper.addCopy(sites[1].getSiteID(), bibs[2], copies[2]);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            // Only the upper bound is set, so 310 and 410 fall inside the range and 510 falls
            // above it; that leaves bibs[1] as the only hit.
            queryData.setCallNumberRangeTo("500");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(1, hits.getPrimaryKeys().size());
            assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(
                    bibs[0].getBibID()));
            assertTrue("expected bibs[1]", hits.getPrimaryKeys().contains(bibs[1].getBibID()));
            assertFalse("Did not expect bibs[2]", hits.getPrimaryKeys().contains(
                    bibs[2].getBibID()));

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Five bibs, two of them moved off the default circ type. Filtering on the default alone gives
     * 3 hits (0, 1, 4); adding types[0] gives 4.
     */
    public void testLimitSearchOnCircTypes() throws Exception {
        TestBibAndCopy[] bibs = TestBibAndCopy.createArray(5);
        TestCircType[] types = TestCircType.createArray(2);
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(types);

            int x = 0;
            for (x = 0; x < bibs.length; x++) {
                bibs[x].setTitle("Red Title " + x);
            }

            // set some circTypes
            bibs[2].setCircTypeID(types[0].getCircTypeID());
            // types[1] is never put in the filter list, so bibs[3] stays out of both searches;
            // bibs[2] appears only once types[0] is added.
            bibs[3].setCircTypeID(types[1].getCircTypeID());

            setup.add(bibs);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Red";
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            List circTypeIDs = new ArrayList();
            circTypeIDs.add(setup.getDefaultCircTypeID());
            queryData.circTypeIDs = circTypeIDs;

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(3, hits.getPrimaryKeys().size());

            assertTrue("Expected bibs[0]", hits.getPrimaryKeys().contains(bibs[0].getBibID()));
            assertTrue("Expected bibs[1]", hits.getPrimaryKeys().contains(bibs[1].getBibID()));
            assertTrue("Expected bibs[4]", hits.getPrimaryKeys().contains(bibs[4].getBibID()));

            // search with 2 circTypes
            circTypeIDs.add(types[0].getCircTypeID());
            // No reassignment is needed here: queryData.circTypeIDs holds the same list object, so
            // the add above widens the filter for this second search.
            hits = mkRemote.searchDocuments(queryData, 100, false);

            assertEquals(4, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]", hits.getPrimaryKeys().contains(bibs[0].getBibID()));
            assertTrue("Expected bibs[1]", hits.getPrimaryKeys().contains(bibs[1].getBibID()));
            assertTrue("Expected bibs[4]", hits.getPrimaryKeys().contains(bibs[4].getBibID()));
            assertTrue("Expected bibs[2]", hits.getPrimaryKeys().contains(bibs[2].getBibID()));

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * There are no assertions here. The test only checks that a search combining an award group ID
     * and a circ type ID completes without throwing, and neither ID is created by this test.
     */
    public void testLimitSearchOnMultipleCircTypesWithMultipleCopies() throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "stuff";
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            queryData.awardGroupID = new Long(100);

            List circTypeIDs = new ArrayList();
            circTypeIDs.add(new Long(100));
            queryData.circTypeIDs = circTypeIDs;

            mkRemote.searchDocuments(queryData, 100, false);

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Only one of the five copies gets the new circ type. The bib must still come back exactly
     * once, so a single matching copy is enough and extra copies do not add duplicate keys.
     */
    public void testLimitSearchOnCircTypesAndSomethingElse() throws Exception {
        TestBibAndCopies bib = TestBibAndCopies.create(5);
        TestCircType circType = TestCircType.getInstance();
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(circType);

            bib.copies[0].setCircTypeID(circType.getCircTypeID());

            setup.add(bib);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = bib.getTitle();
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            List circTypeIDs = new ArrayList();
            circTypeIDs.add(circType.getCircTypeID());
            queryData.circTypeIDs = circTypeIDs;

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(1, hits.getPrimaryKeys().size());
            assertTrue("Expected bib", hits.getPrimaryKeys().contains(bib.getBibID()));

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * An AR quiz and an RC quiz exist for the same ISBN. Search type 1 must find the bib, while
     * search type 2 is expected to find nothing on this site.
     */
    public void testSearchDocumentsAREnterprise() throws Exception {
        TestSite lib = new TestSite();
        lib.setAllowRPSSearch(Boolean.TRUE);
        lib.setAllowAREnterprise(Boolean.TRUE);
        lib.setUseAcceleratedReader(Boolean.TRUE);
        TestBib bib = new TestBib();
        TestQuiz quiz = TestQuiz.getInstance(1, new ISBN(bib
                .getIsbn()), false);
        quiz.setSiteID(new Long(0));
        TestQuiz rcQuiz = TestQuiz.getInstance(2, new ISBN(bib.getIsbn()),
                false);
        rcQuiz.setSiteID(new Long(0));
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add a site and make its bib
            setup.add(lib);
            setup.add(bib, lib);

            // now once the bib is triggered this record should have ar scores
            setup.add(quiz);
            // add one for RC
            setup.add(rcQuiz);
            // This is a fixed one-second pause between adding the quizzes and the first search.
            // The first assertion depends on the quiz data being reflected by then.
            Thread.sleep(1000);

            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "";
            queryData.searchType1 = 1;
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = quiz.getReadingLevel();
            queryData.readingProgramLevelTo = quiz.getReadingLevel();
            queryData.readingProgramPointValueFrom = quiz.getPoints();
            queryData.readingProgramPointValueTo = quiz.getPoints();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = lib.getSiteID();
            queryData.siteIDUser = lib.getSiteID();

            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals("should get 1 ARE record", 1, hits.getPrimaryKeys().size());
            assertEquals(bib.getBibID(), hits.getPrimaryKeys().get(0));

            // now do the search by RC
            queryData.readingProgramSearchType = 2;
            queryData.readingProgramLevelFrom = rcQuiz.getReadingLevel();
            queryData.readingProgramLevelTo = rcQuiz.getReadingLevel();
            queryData.readingProgramPointValueFrom = rcQuiz.getPoints();
            queryData.readingProgramPointValueTo = rcQuiz.getPoints();
            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals("should not get RC record", 0, hits.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Bibs 0 and 1 get level "A" and bib 2 gets "B". A..A gives 2 and A..B gives 3, so both ends
     * of the range are inclusive. Adding a title keyword cuts the results to 1, which shows the
     * level limit and the keyword are combined with AND.
     */
    public void testSearchDocuments_AdvancedSearchBasicFountasPinnellAreAnded() throws Exception {
        TestBib[] bib = TestBib.createArray(3);
        // This local variable hides the siteID field, so this test works on the setup's site.
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // The random suffix gives this title a value the other bibs will not share. Only
            // bib[0] should match "freakin".
            bib[0].title = "freakin " + RandomHelper.getChars(7);
            bib[0].fountasPinnell = "A";
            // Bibs are added through the static addBib here rather than setup.add, so they are not
            // tracked; the finally block removes them with removeBibs instead of removeAdds.
            EntityTestSetup.addBib(siteID, bib[0]);

            bib[1].fountasPinnell = "A";
            EntityTestSetup.addBib(siteID, bib[1]);

            bib[2].fountasPinnell = "B";
            EntityTestSetup.addBib(siteID, bib[2]);

            queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = "A";
            queryData.fountasPinnellTo = "A";

            queryData.siteID = siteID;// site has the copies
            SearchResults results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(2, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = "A";
            queryData.fountasPinnellTo = "B";

            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(3, results.getPrimaryKeys().size());

            queryData.search1 = "freakin";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "any";

            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("should only find the one with a title match", 1, results
                    .getPrimaryKeys().size());

        } finally {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Only bib2 carries level "A" in its MARC, so the first search finds 1. The service record
     * added later matches bib by title, author and ISBN, which raises the count to 2.
     */
    public void testSearchDocuments_FountasPinnellServiceRecordsAreAdded() throws Exception {
        try {
            setup.trackAdds();
            // add a bib, make queryData to watch it only in the site's context

            TestConfigSite tcs = TestConfigSite.getCurrentSite(siteID);
            // The site must allow Fountas and Pinnell before searching; without this the service
            // record is not counted (see the NoServiceOnSite test).
            tcs.setAllowFountasAndPinnell(true);
            setup.add(tcs);

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib();
            setup.add(bib);
            // create a record with fountas in its MARC
            TestBib bib2 = new TestBib();
            bib2.fountasPinnell = "A";
            setup.add(bib2);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = "A";
            queryData.fountasPinnellTo = "A";
            // site stuff
            queryData.siteID = setup.getSiteID();
            queryData.siteIDUser = setup.getSiteID();

            SearchResults results = null;
            // search with only MARC records
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("Should have one result, fountas in MARC.", 1, results.getPrimaryKeys()
                    .size());

            // The ISBN, title and author are taken from bib so that the service record attaches to
            // that bib. Level "A" is what puts it inside the A..A query.
            TestFountas tf = TestFountas.makeFountas(bib.getTitle(), bib.getAuthor(), null, "A",
                    "NF", "2000", true, new StandardNumber[]{new ISBN(bib.getIsbn())});
            setup.add(tf);

            // we should now get a record from the service as well
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(
                    "Should have two results, one from the service and one from the MARC", 2,
                    results.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * This is the same data as the test above, but the site flag is not set and siteIDUser is left
     * unset. The service record must not change the count from 1.
     */
    public void testSearchDocuments_FountasPinnellServiceRecordsAreAdded_NoServiceOnSite()
            throws Exception {
        try {
            setup.trackAdds();
            // add a bib, make queryData to watch it only in the site's context

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib();
            setup.add(bib);
            // create a record with fountas in its MARC
            TestBib bib2 = new TestBib();
            bib2.fountasPinnell = "A";
            setup.add(bib2);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = "A";
            queryData.fountasPinnellTo = "A";
            // site stuff
            queryData.siteID = setup.getSiteID();

            SearchResults results = null;
            // search with only MARC records
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("Should have one result, fountas in MARC.", 1, results.getPrimaryKeys()
                    .size());

            TestFountas tf = TestFountas.makeFountas(bib.getTitle(), bib.getAuthor(), null, "A",
                    "NF", "2000", true, new StandardNumber[]{new ISBN(bib.getIsbn())});
            setup.add(tf);

            // the site does not allow the service, so no record is added from it
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("Should have one result", 1, results.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Both bibs have "world" in the title and share an author. The order assertions check
     * positions 0 and 1, so "World of monkeys" must rank first.
     */
    public void testNewRelevanceSort_Title() throws Exception {
        TestBib[] bibs = TestBib.createArray(2);
        try {
            setup.trackAdds();
            // this should be second
            bibs[0].setTitle("Monkey world");
            bibs[0].setAuthor("Pemberton, Gus");

            // this should be first
            bibs[1].setTitle("World of monkeys");
            bibs[1].setAuthor("Pemberton, Gus");

            setup.add(bibs);

            // These tests index the bibs directly instead of turning on keyword indexing, so both
            // bibs must be indexed before the search.
            KeywordUtil.indexMarc(bibs[0].getBibID());
            KeywordUtil.indexMarc(bibs[1].getBibID());

            // word from the title
            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            query.search1 = "world";
            query.basicSearch = true;
            query.searchType1 = 0;
            SearchResults results = mkRemote.searchDocuments(query, 10, false);
            assertEquals(2, results.getPrimaryKeys().size());
            assertEquals("World of monkeys should bubble to the top of the list", bibs[1]
                    .getBibID(), results.getPrimaryKeys().get(0));
            assertEquals("World of monkeys should not be on the bottom of the list", bibs[0]
                    .getBibID(), results.getPrimaryKeys().get(1));
        } finally {
            setup.removeAdds();
        }
    }

    public void testNewRelevanceSort_Author() throws Exception {
        assertTrue(
                "This order is no longer assured with Title relevancy changes, obsoleting test",
                true);
    }

    public void testNewRelevanceSort_Subject() throws Exception {
        assertTrue(
                "This order is no longer assured with Title relevancy changes, obsoleting test",
                true);
    }

    /**
     * Both words appear in bibs[0]'s title but only in bibs[1]'s author. A title match is expected
     * to outrank an author match.
     */
    public void testNewRelevanceSort_TitleBeforeAuthor() throws Exception {
        TestBib[] bibs = TestBib.createArray(2);
        try {
            setup.trackAdds();

            // this should be first, the match is in the title
            bibs[0].setTitle("Ned Harlow is cool");
            bibs[0].setAuthor("Pemberton, Gus");

            bibs[1].setTitle("I am not cool");
            bibs[1].setAuthor("Ned Harlow");

            setup.add(bibs);

            KeywordUtil.indexMarc(bibs[0].getBibID());
            KeywordUtil.indexMarc(bibs[1].getBibID());

            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            query.search1 = "ned harlow";
            query.basicSearch = true;
            query.searchType1 = 0;
            SearchResults results = mkRemote.searchDocuments(query, 10, false);
            assertEquals(2, results.getPrimaryKeys().size());
            assertEquals("Ned Harlow (title) should bubble to the top of the list", bibs[0]
                    .getBibID(), results.getPrimaryKeys().get(0));
            assertEquals("Ned Harlow (title) should not be on the bottom of the list", bibs[1]
                    .getBibID(), results.getPrimaryKeys().get(1));

        } finally {
            setup.removeAdds();
        }
    }

    public void testNewRelevanceSort_AuthorBeforeSubject() throws Exception {
        TestBib[] bibs = TestBib.createArray(2);
        try {
            setup.trackAdds();

            // this should be second
            bibs[0].setAuthor("Pemberton, Gus");
            bibs[0].subject = "Ned Harlow";

            bibs[1].setAuthor("Ned Harlow");
            bibs[1].subject = "Pemberton, Gus";

            setup.add(bibs);

            KeywordUtil.indexMarc(bibs[0].getBibID());
            KeywordUtil.indexMarc(bibs[1].getBibID());

            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            // The quotes make this a phrase search. The phrase sits in bibs[1]'s author and in
            // bibs[0]'s subject, and the author match must rank first.
            query.search1 = "\"ned harlow\"";
            query.basicSearch = true;
            query.searchType1 = 0;
            SearchResults results = mkRemote.searchDocuments(query, 10, false);
            assertEquals(2, results.getPrimaryKeys().size());
            assertEquals("Ned Harlow (author) should bubble to the top of the list", bibs[1]
                    .getBibID(), results.getPrimaryKeys().get(0));
            assertEquals("Ned Harlow (author) should not be on the bottom of the list", bibs[0]
                    .getBibID(), results.getPrimaryKeys().get(1));

        } finally {
            setup.removeAdds();
        }
    }

    public void testSearchDocumentsThrowsBadKeywordSearchExceptionOnSingleQuote() throws Exception {
        try {
            setup.trackAdds();
            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            // This has one opening double quote and no closing one, so the search must throw
            // rather than run.
            query.search1 = "\"red badge of";
            query.basicSearch = true;
            query.searchType1 = 0;
            try {
                mkRemote.searchDocuments(query, 10, false);
                fail("Expected BadKeywordSearchException when searching for " + query.search1);
            } catch (BadKeywordSearchException e) {
                // expected exception because of unclosed quote
            }
        } finally {
            setup.removeAdds();
        }
    }

    public void testExceedLuceneBooleanCompexityInBasicSearch() throws Exception {
        // Saved before the try so the finally block can put the limit back and later tests see the
        // original value.
        int originalBooleanClauseCount = TestKeywordHelper.getLuceneMaxBooleanClauseCount();
        try {
            setup.trackAdds();
            // With the limit lowered to 5, the expansion of "the*" must produce more than five
            // clauses; the test depends on the index holding more than five terms that start with
            // "the".
            TestKeywordHelper.setLuceneMaxBooleanClauseCount(5);

            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            query.search1 = "the*";
            query.basicSearch = true;
            query.searchType1 = 0;
            try {
                mkRemote.searchDocuments(query, 10, false);
                fail("Expected BadKeywordSearchTooComplexException when searching for "
                        + query.search1);
            } catch (BadKeywordSearchTooComplexException e) {
                // expected exception because the wildcard exceeds the boolean clause limit
            }
        } finally {
            setup.removeAdds();
            // The clause limit is reset after removeAdds so it holds even when the search or the
            // assertion fails.
            TestKeywordHelper.setLuceneMaxBooleanClauseCount(originalBooleanClauseCount);
        }
    }

    public void testIndexDocument_SubjectStartsWith() throws Exception {
        BibMarc marc = new BibMarc();

        SubfieldTag tag650 = marc.createSubfieldTag(650,' ',' ','a',"Subject StartsWith First Term");
        marc.addTag(tag650);

        SubfieldTag anotherTag650 = marc.createSubfieldTag(650,' ',' ','a',"Second Term Subject StartsWith");
        marc.addTag(anotherTag650);

        SubfieldTag tag245 = marc.createSubfieldTag(245,'0','0','a',"Mushu Ishi");
        marc.addTag(tag245);
        marc.setMaterialType(9);

        Long bibID = null;

        try {
            bibID = setup.addBib(siteID, marc);
            mkRemote.indexDocument(bibID, marc, 0, 0);
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
             // Searches on the second 650 heading with starts-with phrasing. Exactly one hit shows
             // that every subject heading is indexed for starts-with, not only the first one.
             asqd.search1 = "Second Term Subject StartsWith"; 
             asqd.searchType1 = 3; 
             asqd.searchPhrasing1 = "startwith";
             asqd.siteID = null;
             asqd.limitToCollectionType = 0;
             asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY ;

             MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
             // Integer.MAX_VALUE as the limit, so no result cap can hide the expected bib.
             SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

             List returnStuff = results.getPrimaryKeys();
             assertNotNull(returnStuff);
             assertEquals(1,returnStuff.size());
             Iterator iter = returnStuff.iterator() ;

             assertEquals(bibID,iter.next());

        } finally {
            // The index entry is removed before the bib row, in both this test and the last one.
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }





    public void testTooManyTermsPreventAlternateTerms() throws Exception {
        TestBib bib = new TestBib();
        // Saved here and restored in the finally block, so turning did-you-mean on for this test
        // does not carry over to later tests.
        boolean oldDidYouMeanEnabled = mkRemote.isDidYouMeanEnabled();
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            mkRemote.setDidYouMeanEnabled_TESTONLY(true);
            // Clearing every bib first makes the one bib below the only possible hit, so the
            // suggestions can come only from its title words.
            setup.removeAllBibs();

            bib.setTitle("The world of warcraft, blizzard, diablo, and other really great games.");
            setup.add(bib);
            KeywordUtil.indexMarc(bib.getBibID());

            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            query.search1 = "world of warcraft blizzard diablo";
            query.basicSearch = true;
            query.searchType1 = 0;

            SearchResults results = mkRemote.searchDocuments(query,10,false);
            assertEquals(1,results.getPrimaryKeys().size());

            // Five-word query with four misspellings: no exact hits, and exactly five alternate
            // terms are expected.
            query.search1="werld of wercraft blizard diabla";
            results = mkRemote.searchDocuments(query,10,false);
            assertEquals(0,results.getPrimaryKeys().size());
            assertEquals(5,results.getAlternateTerms().size()); 

            // Six misspelled words, against four above, must give no suggestions at all; the
            // result is null, not an empty list.
            query.search1="werld wercraft blizard diabla grett gamez";
            results = mkRemote.searchDocuments(query,10,false);
            assertEquals(0,results.getPrimaryKeys().size());
            assertNull("Should not have alternate Terms", results.getAlternateTerms());


        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            mkRemote.setDidYouMeanEnabled_TESTONLY(oldDidYouMeanEnabled);
        }
    }

    public void testSearchDocuments_AdvancedSearchMaterialType_NoSearchTerm() throws Exception {
        TestBib[] bib = TestBib.createArray(2);
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;
        // A local bean that hides the mkRemote field; ejbCreate is called by hand because no
        // container creates this instance.
        com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean mkRemote = new com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean() ;
        mkRemote.ejbCreate() ;

        try {

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            bib[0].author = "Snigger" ;
            bib[0].bibType = 2 ;
            setup.addBib(siteID, bib[0]) ;
            bib[1].author = bib[0].author ;
            bib[1].bibType = 6;
            setup.addBib(siteID, bib[1]) ;			

            queryData = new AdvancedSearchQueryData() ;
            // Empty term with "all" phrasing, so the material type limit alone decides the hits.
            queryData.search1 = "";
            queryData.searchType1 = 0;
            queryData.searchPhrasing1 = "all"; 
            queryData.siteID = siteID;

            queryData.materialType = 0;
            queryData.materialType = 6;
            // With materialType 6, only bib[1] (bibType 6) may match, not bib[0] (bibType 2).
            SearchResults results = mkRemote.searchDocuments(queryData,1000,true);

            assertEquals("Should only find the Graphic bib",1,results.getPrimaryKeys().size()) ;
            findInList(results, bib[1].ID) ;

            // 9 matches neither bib type, so nothing may come back.
            queryData.materialType = 9;
            results = mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Shouldn't find any of the bibs", 0,results.getPrimaryKeys().size()) ;

        } finally {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    public void testPerformDatabaseSearch_PlaysNiceWithDigitalContent() throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestDigitalContentProvider tdcp = TestDigitalContentProvider.getInstance();
            setup.add(tdcp);
            TestDigitalContentProvider tdcp2 = TestDigitalContentProvider.getInstance();
            tdcp2.setBibType(17);
            setup.add(tdcp2);

            com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean mkRemote = new com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean() ;
            mkRemote.ejbCreate();

            TestBib tb = new TestBib();
            tb.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
            tb.setTitle("JohnJohn");
            tb.setBibType(5);
            setup.add(tb);

            TestBib tb2 = new TestBib();
            tb2.setDigitalContentProviderID(tdcp2.getDigitalContentProviderID());
            tb2.setTitle("JohnJohn");
            tb2.setBibType(17);
            setup.add(tb2);

            TestBib tb3 = new TestBib();
            tb3.setTitle("JohnJohn");
            // tb3 has no provider and is the only bib that is not digital content.
            setup.add(tb3);

            //Test Keyword Search all
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
            queryData.search1 = tb.getTitle();
            queryData.searchType1 = 0;
            queryData.searchPhrasing1 = "all"; 
            queryData.siteID = siteID;

            queryData.materialType = 0;
            // searchType 0 returns all three bibs, 2 returns only non-digital ones and 1 only
            // digital ones, as the assertions below show.
            queryData.searchType = 0;

            SearchResults results = mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should get both",3,results.getPrimaryKeys().size()) ;

            //Test Only NotDigitalContentFilter
            queryData.searchType = 2;
            results = mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should get non media",1,results.getPrimaryKeys().size()) ;
            findInList(results, tb3.ID) ;

            //Test Only DigitalContent
            queryData.searchType = 1;
            results = mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should get media only",2,results.getPrimaryKeys().size()) ;
            findInList(results, tb.ID) ;
            findInList(results, tb2.ID) ;

            //Test Only DigitalContent from select providers
            List<DigitalProviderClientVO> provs = new ArrayList<DigitalProviderClientVO>() ;
            provs.add(tdcp2.getDigitalProviderClientVO());
            // searchType is still 1. The provider list further limits digital results to tdcp2, so
            // only tb2 remains.
            queryData.digitalResourceProviders = provs ;

            results = mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should get limited media only",1,results.getPrimaryKeys().size()) ;
            findInList(results, tb2.ID) ;
        } finally {
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();		
        }
    }	

    public void testSearchDocumentsAREnterprise_PlaysNiceWithDigitalContentSearches() throws Exception {
        try {
            setup.trackAdds();

            TestBib bib = new TestBib();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            setup.add(bib);

            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "" ;
            queryData.searchType1 = 1 ;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY ;
            queryData.siteID = setup.getSiteID() ;
            queryData.siteIDUser = setup.getSiteID();
            // Empty term with the non-digital filter must return nothing, even though one bib
            // exists.
            queryData.searchType = 2;

            hits = mkRemote.searchDocuments(queryData, 100, false);

            assertEquals("should 0 hits",0,hits.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
   }




    /**
     * Tests that an award limit combines with the digital content filter.
     * @throws Exception
     */
    public void testLimitSearchOnAwards_PlaysNiceWithDigitalContent() throws Exception {
        TestAwards awards =new TestAwards() ;
        String ISBN1 = RandomHelper.getISBN();
        TestBib[] bibs = TestBib.createArray(5);

        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestDigitalContentProvider tdcp = TestDigitalContentProvider.getInstance();
            setup.add(tdcp);

            for (int x=0; x<bibs.length; x++) {
                bibs[x].setTitle("Red Title " + x);
                // Every bib gets the provider's bib type, so only the award and digital filters
                // set them apart.
                bibs[x].setBibType(tdcp.getBibType());
            }

            // bibs[1] and bibs[3] share ISBN1, so the ISBN award at 293 covers both. Only bibs[1]
            // becomes digital content.
            bibs[1].isbn = ISBN1 ;
            bibs[1].makeDigitalContent(tdcp.getDigitalContentProviderID(), tdcp.getBibType());
            bibs[3].isbn = ISBN1 ;
            setup.add(bibs);

            awards.addAward("Test Group", "Test Name", new ISBN(ISBN1));
            // Right group but wrong name (bibs[0]) and right name but wrong group (bibs[2]) must
            // both be left out.
            awards.addAward("Test Group", "Some Other Award", bibs[0]);
            awards.addAward("Some Other Group", "Test Name", bibs[2]);
            setup.add(awards);


            Long groupID = awards.getAwardGroupID("Test Group");
            Long nameID = awards.getAwardNameID("Test Group", "Test Name");


            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;

            queryData.searchType1 = 0 ;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY ;
            queryData.siteID = siteID ;
            queryData.awardGroupID = groupID ;
            queryData.awardNameID = nameID ;
            queryData.searchType = 2;

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // Non-digital filter: of the two award bibs only bibs[3] is left.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertEquals(bibs[3].getBibID(), hits.getPrimaryKeys().get(0));

            queryData.searchType = 1;
            // Digital filter: only bibs[1] is left.
            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(1, hits.getPrimaryKeys().size());
            assertEquals(bibs[1].getBibID(), hits.getPrimaryKeys().get(0));


        } finally {
            setup.removeAdds();
        }
    }

    public void testLimitMaterialTypes_PlaysNiceWithMediaSites() throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestSiteMedia tsm = new TestSiteMedia() ;
            setup.add(tsm);

            //the media site
            TestBib tbMedia = new TestBib();
            // Added to the media site, unlike bib below.
            setup.add(tbMedia, tsm);

            //not the media site
            TestBib bib = new TestBib();
            setup.add(bib) ;


            MediaSearchOptions mso = MediaSearchOptions.getDistrictMediaSearch();

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
            queryData.searchType1 = 0 ;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES ;
            queryData.materialType = 2;
            queryData.siteID = null ;
            queryData.mediaSearch = mso;

            // The district media search includes the media site bib, giving both bibs.
            SearchResults hits = mkRemote.searchDocuments(queryData,100,false) ;
            assertEquals(2,hits.getPrimaryKeys().size()) ;

            queryData.mediaSearch = MediaSearchOptions.getNoMediaSearch();
            // Without media search only the bib outside the media site matches.
            hits = mkRemote.searchDocuments(queryData,100, false) ;
            assertEquals(1,hits.getPrimaryKeys().size()) ;
            assertEquals(bib.getBibID(), hits.getPrimaryKeys().get(0)) ;						

        } finally {
            setup.removeAdds();
        }
    }

    public void testLimitMaterialTypes_OnlyLanvalixEbooksAndAudiobooks() throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // Customer number, district integrated-shelf flag and site shelf ID are set before the
            // integrated books are added.
            setup.setSiteCustomerNumber(siteID, "1234567");
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true));

            TestConfigSite configSite = TestConfigSite.getCurrentSite(siteID);
            configSite.setLanvalixShelfID("1234");
            setup.add(configSite);

            TestIntegratedLanvalixEBook eBook = TestIntegratedLanvalixEBook.getInstance(new Long(123)).andAddCopies(setup.getSite(), 1);
            setup.add(eBook);

            TestIntegratedLanvalixAudioBook aBook = TestIntegratedLanvalixAudioBook.getInstance(new Long(123)).andAddCopies(setup.getSite(), 1);
            aBook.setTitle("aaa");
            setup.add(aBook);

            TestBib tbMedia = new TestBib();
            tbMedia.setBibType(4);
            setup.add(tbMedia);

            TestBib tbAudio = new TestBib();
            tbAudio.setBibType(16);
            tbAudio.setTitle("bbb");
            setup.add(tbAudio);


            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
            queryData.searchType1 = 0 ;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES ;
            queryData.materialType = 4;
            queryData.siteID = null ;

            // Material type 4 matches the integrated ebook and tbMedia (bibType 4).
            SearchResults hits = mkRemote.searchDocuments(queryData,100,false) ;
            assertEquals(2,hits.getPrimaryKeys().size()) ;

            // A fresh query object, so no field from the previous search carries over.
            queryData = new AdvancedSearchQueryData() ;
            queryData.searchType1 = 0 ;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES ;
            queryData.materialType = 4;
            queryData.siteID = null ;
            // Limiting to the Lanvalix shelf leaves only the integrated ebook.
            queryData.searchLanvalixShelfOnly = true ;

            hits = mkRemote.searchDocuments(queryData,100,false) ;
            assertEquals(1,hits.getPrimaryKeys().size()) ;
            assertEquals(eBook.getBibID(), hits.getPrimaryKeys().get(0));

            // Type 16 limited to the shelf gives only the integrated audiobook. Without the limit,
            // tbAudio (bibType 16) is found as well.
            queryData.materialType = 16;
            queryData.searchLanvalixShelfOnly = true ;

            hits = mkRemote.searchDocuments(queryData,100,false) ;
            assertEquals(1,hits.getPrimaryKeys().size()) ;
            assertEquals(aBook.getBibID(), hits.getPrimaryKeys().get(0));


            queryData.materialType = 16;
            queryData.searchLanvalixShelfOnly = false ;

            hits = mkRemote.searchDocuments(queryData,100,false) ;
            assertEquals(2,hits.getPrimaryKeys().size()) ;
            assertTrue("abook should be in list",hits.getPrimaryKeys().contains(aBook.getBibID()));
            assertTrue("tbAudio should be in list",hits.getPrimaryKeys().contains(tbAudio.getBibID()));


        } finally {
            setup.removeAdds();
        }
    }

    public void testLimitDigitalContent_PlaysNiceWithMediaSites() throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestSiteMedia tsm = new TestSiteMedia() ;
            setup.add(tsm);

            TestDigitalContentProvider tdcp = TestDigitalContentProvider.getInstance();
            tdcp.setBibType(5);
            setup.add(tdcp);

            //the media site
            TestBib tbMedia = new TestBib();
            tbMedia.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
            // Both bibs use the provider's bib type 5, which matches materialType 5 below.
            // searchType 1 keeps only digital content.
            tbMedia.setBibType(tdcp.getBibType());
            setup.add(tbMedia, tsm);

            //not the media site
            TestBib bib = new TestBib();
            bib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
            bib.setBibType(tdcp.getBibType());
            setup.add(bib) ;


            MediaSearchOptions mso = MediaSearchOptions.getDistrictMediaSearch();

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
            queryData.searchType1 = 0 ;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES ;
            queryData.materialType = 5;
            queryData.siteID = null ;
            queryData.mediaSearch = mso;
            queryData.searchType = 1;

            SearchResults hits = mkRemote.searchDocuments(queryData,100,false) ;
            // The media search adds the media site bib to the regular one.
            assertEquals(2,hits.getPrimaryKeys().size()) ;

            queryData.mediaSearch = MediaSearchOptions.getNoMediaSearch();
            hits = mkRemote.searchDocuments(queryData,100, false) ;
            // Without media search only the bib outside the media site is found.
            assertEquals(1,hits.getPrimaryKeys().size()) ;
            assertEquals(bib.getBibID(), hits.getPrimaryKeys().get(0)) ;

        } finally {
            setup.removeAdds();
        }
    }

    // Only the bib linked to a digital content provider should count as digital content.
    public void testIndexDocument_DigitalContentFlag() throws Exception {
        BibMarc marc = new BibMarc();

        // Despite the variable name, this builds a 110 tag with subfield a.
        SubfieldTag tag300 = marc.createSubfieldTag(110,'0','0');
        Subfield sub = new Subfield('a', "Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245,'0','0');
        sub = new Subfield('a', "Mushu Ishi");
        tag245.addSubfield(sub);
        marc.addTag(tag245);
        marc.setMaterialType(9);

        Long bibID1 = null;
        Long bibID2 = null;

        try {
            // Indexing stays off so addBib does not index the bibs itself. Both are indexed at 523
            // only after bibID1 gets its provider link, so the index sees that link.
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            // Both bibs come from the same MARC record, so the provider link is the only thing
            // that sets them apart.
            bibID1 = setup.addBib(siteID, marc);
            bibID2 = setup.addBib(siteID, marc);

            List<DigitalProviderClientVO> providers = new ArrayList<DigitalProviderClientVO>();
            TestDigitalContentProvider provider = TestDigitalContentProvider.getInstance();
            setup.add(provider);
            // The client VO is filled from the stored provider's fields so the provider filter at
            // 532 refers to that provider.
            DigitalProviderClientVO mockDcpiProvider = new DigitalProviderClientVO();
            mockDcpiProvider.setDescription(provider.getDescription());
            mockDcpiProvider.setName(provider.getName());
            mockDcpiProvider.setId(provider.getDigitalContentProviderID().toString());
            mockDcpiProvider.setProviderType(2);
            providers.add(mockDcpiProvider);


            BibLibrary bl = BibLibrary.findByPrimaryKey(bibID1);
            bl.setDigitalContentProviderID(provider.getDigitalContentProviderID());
            // Forced write so the provider ID is stored before indexDocument reads the bib.
            EJBHelper.updateAndForceWriteTestOnly(bl);

            mkRemote.indexDocument(bibID1, marc, 0, 0);
            mkRemote.indexDocument(bibID2, marc, 0, 0);
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
             asqd.search1 = "mushu"; 
             asqd.searchPhrasing1 = "all";
             asqd.siteID = null;
             asqd.limitToCollectionType = 0;
             asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY ;
             asqd.searchType = 1;
             asqd.digitalResourceProviders = providers;

             MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

             SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

             List returnStuff = results.getPrimaryKeys();
             assertNotNull(returnStuff);
             // Digital filter: only bibID1, the bib linked to the provider, is expected.
             assertEquals(1,returnStuff.size());
             Iterator iter = returnStuff.iterator() ;

             assertEquals(bibID1,iter.next());

             // The non-digital filter must now return exactly one bib, the one without a provider.
             asqd.searchType = 2;
             results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
             returnStuff = results.getPrimaryKeys();            
             assertNotNull(returnStuff);
             assertEquals(1,returnStuff.size());
        } finally {
            mkRemote.deleteDocument(bibID1);
            mkRemote.deleteDocument(bibID2);
            TestBibHelper.removeBib(bibID1);
            TestBibHelper.removeBib(bibID2);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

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
