/*
 * JUnit 3 integration tests that drive the catalog REST service end to end. Each test seeds bibs,
 * copies, patrons, quizzes, reviews, lists or digital-content records through the shared
 * DCPITestSetup. It then calls the service through CatalogViewServiceTestHelper or raw HTTP, and
 * checks the returned records, error codes, headers or database rows. The static setup is assigned
 * only in suite(), so suite() must run before any setUp. setUp changes district and site
 * configuration and empties the search-statistics tables, and tearDown removes those configuration
 * objects. Most tests call setup.trackAdds() first and setup.removeAdds() in finally, so their
 * rows go even when an assertion fails.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.client.common.PassThroughServlet;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.client.rest.data.QuizRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.ejb3.QuizDataSpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchResults;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiAccessControl;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiMember;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateSiteBibCountsJoblet;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.client.rest.data.AdditionalInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ElectronicResourceRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.image.ImageUtils;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManagerTest;
import com.lanvalix.fsc.destiny.client.rest.data.AwardInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.AwardRecord;
import com.lanvalix.fsc.destiny.client.rest.data.QuizInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ReviewInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ReviewRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfBrowseResults;
import com.lanvalix.fsc.destiny.client.rest.data.SuggestedTitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.util.TestAwards;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiCollection;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.client.rest.data.ListRecord;
import com.lanvalix.fsc.destiny.client.rest.data.PublicLists;
import com.lanvalix.fsc.destiny.client.rest.data.SearchLimiter;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfUpdateResults;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthConsumer;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthUser;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValueList;
import com.lanvalix.fsc.jbosshelper.jmx.JMXDelegation;
import java.net.HttpURLConnection;
import java.net.URL;
import javax.management.ObjectName;
import com.lanvalix.fsc.destiny.client.rest.data.BooklistUpdateResults;
import com.lanvalix.fsc.destiny.client.rest.data.TopTenResults;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacadeBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetail;
import com.lanvalix.fsc.destiny.client.rest.data.NewArrivalsResults;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfDetailResults;
import java.util.ListIterator;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.destiny.client.rest.data.LanvalixShelfRedirectResponse;
import com.lanvalix.fsc.destiny.client.rest.data.HoldInfoRecord;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitleGroup;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestLanvalixShelfEBook;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestRunner;
import java.util.UUID;
import javax.xml.bind.annotation.XmlRootElement;
import junit.framework.Test;
import junit.framework.TestSuite;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * This test class tests the CatalogViewService web service.
 */
@SuppressWarnings( { "HardCodedStringLiteral", "UtilityClass", "TestMethodWithoutAssertion" })
public class CatalogViewServiceTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    // Shared fixture for every test in the class. suite() creates it, wraps the whole suite in it
    // and stores it here. setUp dereferences it on its first statement, so a run that never goes
    // through suite() fails there with a null reference. Tests reach all data creation, permission
    // changes, cleanup and the database connection through this one object.
    private static DCPITestSetup setup = null;
    // Holds the mock cover-image server for the test now running. Each test that uses one assigns
    // a fresh MockTitlepeekServer first and calls stopServer() in its finally block. JUnit 3
    // builds a new instance per test method, so the field never carries a server from one test to
    // the next.
    MockTitlepeekServer tpServer = null;

    // District and site configuration objects that setUp changes and registers with setup. They
    // are kept as fields so tearDown can hand the very same objects back to setup.remove.
    private TestConfigDistrict cd ;
    private TestConfigSite cs ;
    // Grant of the digital-resources search permission to the guest role. setUp adds it and
    // tearDown removes it, so every test starts with anonymous RestSession searches allowed to
    // include digital content on the default site.
    private TestPermissionOnRole guestDigitalResourceSearch;

    // JUnit 3 needs this name constructor; the name picks which test method the instance runs.
    public CatalogViewServiceTest(String testName) {
        super(testName);
    }

    // Runs before each test. It grants guests digital search, sets customer number 9999999 on the
    // current district and site, and turns cover images on for the site. It then deletes every row
    // from three search-statistics tables and from DigitalContentProvider. Tests that assert exact
    // statistic counts (one occurrence for 'red', one basic-mode row, one to three media-mode
    // rows) depend on these tables starting empty.
    @Override
    public void setUp() throws Exception {
        super.setUp();
        // setup.getGuestRoleID() with no argument refers to the default site's guest role. Tests
        // that create their own sites grant permissions to those sites' guest roles separately.
        guestDigitalResourceSearch = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH);
        setup.add(guestDigitalResourceSearch);

        // The current district row is read, changed and then passed to setup.add, which writes it
        // and lets tearDown remove the same object later.
        cd = TestConfigDistrict.getCurrentDistrict();
        cd.setCustomerNumber("9999999");
        setup.add(cd);
        // Only the site behind setup.getSiteID() is changed here. Most tests search through new
        // RestSession(setup.getSiteID()), so this is the site their guest searches run against.
        // Tests that build their own TestSite set customer number and cover-image flags on that
        // site themselves.
        cs = TestConfigSite.getCurrentSite(setup.getSiteID());
        cs.setCustomerNumber("9999999");
        //turn TitlePeek on
        cs.setAllowTitlePeek(true);
        // Registered after both setter calls, so the customer number and cover-image flag are
        // written together.
        setup.add(cs);

        // The limiter and occurrence rows are deleted before the search terms.
        // testSearch_RecordsStats joins occurrences to terms on searchTermID, so the term rows go
        // last. After these deletes a single search yields a count of exactly 1 in the later
        // assertions.
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchLimiter");
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchOccurance");
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchTerm");
        // Every digital content provider row is removed. Each test that needs a provider creates
        // its own, so during that test its provider is the only one present.
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM DigitalContentProvider");
    }

    // Runs after each test. It calls the base tearDown first, then removes the permission,
    // district and site objects in the same order setUp added them.
    @Override
    public void tearDown() throws Exception {
        // The base tearDown runs before the removals, so the configuration objects are still in
        // place while it runs.
        super.tearDown();
        setup.remove(guestDigitalResourceSearch);
        setup.remove(cd);
        setup.remove(cs);
    }


    /**
     * Checks that statistics are recorded for Native searches.
     * @throws Exception
     */
    public void testSearch_RecordsStats() throws Exception {
        // The bib, two quizzes, an 856 link, a summary, an extent and a four-star review are all
        // built, but none of the returned fields are read. The test only checks that one search
        // for 'red' writes one occurrence row for that term with searchOrigin 2.
        try {
            setup.trackAdds();

            // Occurrence rows are cleared again here, on top of setUp, so the count at the end can
            // only come from this test's search.
            DbUtil.executeUpdate(setup.getConnection(), "delete from searchStatistics_searchOccurance");
            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("9999999");
            setup.add(site);

            // One random ISBN ties the bib and both quizzes together. Each quiz gets the ISBN as a
            // standard number, which is how the fuller tests below see two quizzes on the title
            // record for this bib.
            ISBN isbn = new ISBN(RandomHelper.getISBN());
            // getInstance(1) and getInstance(2) build quizzes of service types 1 and 2.
            // testSearch_LimitByReadingProgram shows these are the two reading programs a search
            // can be limited to.
            TestQuiz quizAR = TestQuiz.getInstance(1);
            quizAR.addStandardNumber(isbn);
            TestQuiz quizRC = TestQuiz.getInstance(2);
            quizRC.addStandardNumber(isbn);

            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setIsbn(isbn.getDisplayable());
            bib.setTitle("the red barn");
            bib.setLexile("BR 20");
            bib.setFountasPinnell("WB");
            //dates sometimes come out as "c2004" causing this test to fail as it was initially coded so they're not specified

            quizAR.setTitle(bib.getTitle());
            quizAR.setAuthor(bib.getAuthor());
            // Quizzes are added to the new site, not the default site, to match the site the bib
            // is added to below.
            setup.add(quizAR, site);
            quizRC.setTitle(bib.getTitle());
            quizRC.setAuthor(bib.getAuthor());
            setup.add(quizRC, site);

            //add electronic resource info
            BibMarc marc = new BibMarc();
            // Subfield u holds the link and y its display text. The local-content test below
            // expects y as getElectronicResourceDisplayable() and u as getElectronicResourceURL().
            List<Subfield> subfields = new ArrayList<Subfield>();
            subfields.add(new Subfield('u', "http://localhost:8080"));
            subfields.add(new Subfield('y', "Localhost"));
            // Tags are attached to the TestBib before setup.add below, so they are part of the
            // record when it is written.
            bib.testBib.addSubfieldTagToList( marc.createSubfieldTag(856, ' ', ' ', subfields) );
            //add summary
            bib.testBib.addSubfieldTagToList( marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary.") );
            //add extent
            bib.getTestBib().extent = "500 p.";

            // The bib goes to the new site, and the request below names that site's ID.
            setup.add(bib, site);

            //add a review
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat, site);
            // The review needs both the bib ID and the patron ID, so it can only be built after
            // both objects are added and have IDs.
            TestBibReview br = TestBibReview.getInstance(bib.getBibID(), pat.getPatronID());
            br.setRating(4);
            setup.add(br, site);

            //Do the search
            SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(), "red");
            // Page 0 and sort option 5, with a null digital search type, make this a plain catalog
            // search. The request names the new site while the RestSession is opened on
            // setup.getSiteID().
            str.setPageNumber(0);
            // Sort option 5 recurs in many tests. testSearch_SearchHandlesSortOption shows 1
            // ordering by title and 2 by author, and testSortByPubDateSortsDescending shows 15
            // ordering by pub date.
            str.setSortHelper_SortBy(5);
            str.setDigitalSearchType(null);

            // The titles are fetched and discarded. The only effect checked is the statistics row
            // the search writes.
            CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();


            //Test that a stat was recorded for the search term.
            assertEquals(1L, DbUtil.getQueryCount(setup.getConnection(), "select count(*) from searchStatistics_SearchOccurance so join searchStatistics_SearchTerm st on so.searchTermID = st.searchTermid where searchOrigin = 2 And st.searchterm = 'red'"));


        } finally {
            // removeAdds deletes every object recorded since trackAdds, including the new site,
            // the quizzes and the review, even when the assertion above fails.
            setup.removeAdds();
        }
    }


    // Checks nearly every TitleRecord field for one local bib: title data, copy counts,
    // reading-level fields, review average, the 856 link, quizzes and the cached cover-image link.
    // The same request is sent twice, with the helper's boolean false and then true. Both calls
    // return this bib, so c holds two records and every assertion in the loop runs once per
    // record.
    public void testSearch_AllFields_Local_Content() throws Exception {
        try {
            setup.trackAdds();

            //start the tp mock server
            tpServer = new MockTitlepeekServer();
            //make sure the cache doesn't have cached "no image" results
            URLHelper.TESTONLY_Clear_File_Cache();

            // The site turns on both reading programs and both reading-level fields, plus cover
            // images. The loop below asserts on quizzes, lexile, Fountas and Pinnell and the cover
            // link, which depend on these settings.
            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("1206579");
            site.setUseLexile(Boolean.TRUE);
            site.setUseFountasAndPinnell(true);
            site.setAllowTitlePeek(true);
            setup.add(site);

            // A fresh random ISBN per run keeps the cached cover file name unique to this test.
            ISBN isbn = new ISBN(RandomHelper.getISBN());
            TestQuiz quizAR = TestQuiz.getInstance(1);
            quizAR.addStandardNumber(isbn);
            TestQuiz quizRC = TestQuiz.getInstance(2);
            quizRC.addStandardNumber(isbn);

            //put an item in the tp cache
            ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", "12345");
            // The cover cache key value 12345 is stored twice, through UtilTestFacade and in this
            // JVM's URLHelper file cache, so both caches hold the same value. The value reappears
            // in the expected link /passthrough?image=12345/<sortable ISBN>.gif.
            URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", "12345");
            //put an image in the cache so it'll operate like TP
            String cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("12345");
            // The cache directory must exist before FileHelper.write below puts the image file
            // into it.
            TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(true);
            // The file name is the ISBN in sortable form plus .gif, inside a directory derived
            // from the key 12345. This is the same key/name pair the expected passthrough link is
            // built from.
            File cachedTPImage = new File(cachePath + "\\" + isbn.getSortable() + ".gif");
            // A real GIF is downloaded from the running server's own static images, so the cached
            // file is a valid image rather than placeholder bytes.
            byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
            // After this write, a cover lookup for this ISBN finds a file already in the cache
            // directory, so the response carries the passthrough link rather than the default
            // cover.
            FileHelper.write(gifdata, cachedTPImage, false);


            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setIsbn(isbn.getDisplayable());
            bib.setTitle("the red barn");
            bib.setLexile("BR 20");
            bib.setFountasPinnell("WB");
            // Pub date is fixed at 2010 here. The loop compares getPubYear() with
            // bib.testBib.pubDate, passed through convertNullToBlank so that a null pub date would
            // compare as an empty string.
            bib.setPubDate("2010");

            quizAR.setTitle(bib.getTitle());
            quizAR.setAuthor(bib.getAuthor());
            setup.add(quizAR, site);
            quizRC.setTitle(bib.getTitle());
            quizRC.setAuthor(bib.getAuthor());
            setup.add(quizRC, site);

            //add electronic resource info
            BibMarc marc = new BibMarc();
            List<Subfield> subfields = new ArrayList<Subfield>();
            subfields.add(new Subfield('u', "http://localhost:8080"));
            subfields.add(new Subfield('y', "Localhost"));
            bib.testBib.addSubfieldTagToList( marc.createSubfieldTag(856, ' ', ' ', subfields) );
            //add summary
            bib.testBib.addSubfieldTagToList( marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary.") );
            //add extent
            bib.getTestBib().extent = "500 p.";

            setup.add(bib, site);

            //add a review
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat, site);
            TestBibReview br = TestBibReview.getInstance(bib.getBibID(), pat.getPatronID());
            br.setRating(4);
            setup.add(br, site);

            //Do the search
            SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(), "red");
            str.setPageNumber(0);
            str.setSortHelper_SortBy(5);
            str.setDigitalSearchType(null);

            // The boolean is false on this call and true on the next. Apart from it, the two calls
            // use the same session and request.
            Collection<TitleRecord> c =
                    CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();
            //get digital too
            c.addAll(CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles());
            // One record from each call. Only 'the red barn' contains the word red among the bibs
            // this test adds.
            assertEquals("number of titles", 2, c.size());

            // The records are checked in a loop, not one by one, because both are expected to be
            // identical.
            Iterator<TitleRecord> titleIter = c.iterator();
            while (titleIter.hasNext()) {
                TitleRecord title = titleIter.next();
                assertEquals("title", bib.getTitle(), title.getTitle());
                assertEquals("author", bib.getAuthor(), title.getAuthor());
                assertEquals("bibID", bib.getBibID(), title.getID());
                assertEquals("isbn", new ISBN(bib.getIsbn()).getDisplayable(), title.getIsbn());
                assertEquals("call number", bib.getCallNumber(), title.getCallNumber());
                // One review rated 4 gives an average of 4 / 1 = 4.0. The expected text is new
                // Double(4).toString(), which is "4.0".
                assertEquals("review rating", new Double(br.getRating()).toString(), title.getReviewAverage());
                // Subfield y text from the 856 tag.
                assertEquals("safari montage", "Localhost", title.getElectronicResourceDisplayable());
                assertEquals("safari montage", "http://localhost:8080", title.getElectronicResourceURL());
                assertEquals("extent", bib.getTestBib().extent, title.getExtent());
                assertFalse("digitalRecord", title.isDigitalRecord());
                assertTrue("canViewTitleDetails", title.isCanViewTitleDetails());
                // A local bib links to the title detail page with context, site and bibID query
                // parameters. The resold test below expects a shelf redirect link instead, and
                // digital records get an empty link.
                assertEquals("titleDetailsLink", "/common/titledetailinfo.jsp?context=" + UserContext.getMyContextName() + "&site=" + site.getSiteID() + "&bibID=" + bib.getBibID(), title.getTitleDetailsLink());

                // One TestBibAndCopy means one copy at this site, available, and no copies at any
                // other site.
                assertEquals("total local copies", 1L, title.getTotalLocal());
                assertEquals("avail local copies", 1L, title.getAvailableLocal());
                assertEquals("total offsite local copies", 0L, title.getTotalOffsite());
                assertEquals("avail offsite local copies", 0L, title.getAvailableOffsite());

                // Reading-level values come back exactly as set on the bib, because the site
                // enabled both fields above.
                assertEquals("lexile", "BR 20", title.getLexile());
                assertEquals("Fountas and Pinnell ", "WB", title.getFountasAndPinnell());
                // The summary comes from the 520 $a subfield.
                assertEquals("pub year", StringHelper.convertNullToBlank(bib.testBib.pubDate), title.getPubYear());
                assertEquals("summary ", "This is the summary.", title.getSummary());

                // Status 1 here means at least one available copy.
                // testSearch_SearchReturnsProperStatus pins the other values: 2 checked out, 3
                // lost, 0 no copies.
                assertEquals("status", 1, title.getStatus());
                // A plain TestBibAndCopy reports material type 2. Provider-linked digital bibs in
                // later tests report 5, and the integrated shelf ebook reports 4.
                assertEquals("bibtype", 2, title.getMaterialType());

                //verify image link
                assertEquals("TitlePeek image link", "/passthrough?image=12345/" + isbn.getSortable() + ".gif", title.getContentImageLink());
                //should NOT have a provider icon
                assertEquals("local title records should not have a provider link", "", title.getProviderIconLink());

                //verify quizzes
                Collection<QuizRecord> quizzes = title.getQuizzes();
                // Two quizzes share the bib's ISBN. The iterator is read in fixed order, type 1
                // first and then type 2, so the service must return them in that order.
                assertEquals("number of quizzes", 2, quizzes.size());
                Iterator<QuizRecord> itr = quizzes.iterator();
                // Every displayed quiz field is compared with the TestQuiz's own display getters,
                // so the test does not depend on how points or levels are formatted.
                QuizRecord quizRecord = itr.next();//first is AR
                assertEquals("quizType", 1L, quizRecord.getServiceType());
                assertEquals("quizID", quizAR.getQuizID().toString(), quizRecord.getQuizID());
                assertEquals("name", QuizDataSpecs.serviceTypeToString(1L), quizRecord.getServiceName());
                assertEquals("readingLevel", quizAR.getReadingLevelDisplayable(), quizRecord.getReadingLevel());
                assertEquals("points", quizAR.getPointsDisplayable(), quizRecord.getPoints());
                assertEquals("interestLevel", quizAR.getInterestLevel(), quizRecord.getInterestLevel());
                assertEquals("quizNumber", quizAR.getQuizNumber(), quizRecord.getQuizNumber());
                quizRecord = itr.next();//then is RC
                assertEquals("quizType", 2L, quizRecord.getServiceType());
                assertEquals("quizID", quizRC.getQuizID().toString(), quizRecord.getQuizID());
                assertEquals("name", QuizDataSpecs.serviceTypeToString(2L), quizRecord.getServiceName());
                assertEquals("readingLevel", quizRC.getReadingLevelDisplayable(), quizRecord.getReadingLevel());
                assertEquals("points", quizRC.getPointsDisplayable(), quizRecord.getPoints());
                assertEquals("interestLevel", quizRC.getInterestLevel(), quizRecord.getInterestLevel());
                assertEquals("quizNumber", quizRC.getQuizNumber(), quizRecord.getQuizNumber());
            }


        } finally {
                // Stops the mock cover server this test started before the tracked rows are
                // removed.
                tpServer.stopServer();
                setup.removeAdds();
        }
    }


    // Same data as the local-content test, with three additions. The district turns on the
    // integrated shelf, the site carries shelf ID 1357, and the bib is typed 4 and flagged as a
    // resold shelf bib with shelf ID 549BR. The title-details link then points to the shelf
    // redirect form with flrid=549BR, instead of the local title detail page.
    public void testSearch_AllFields_Resold() throws Exception {
        try {
            setup.trackAdds();

            //start the tp mock server
            tpServer = new MockTitlepeekServer();
            //make sure the cache doesn't have cached "no image" results
            URLHelper.TESTONLY_Clear_File_Cache();

            // District-level integrated shelf support is switched on before the site and shelf
            // rows are added. setup tracks the new district object, so removeAdds takes it away
            // again.
            TestConfigDistrict tcd = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true);
            setup.add(tcd);

            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("1206579");
            site.setUseLexile(Boolean.TRUE);
            site.setUseFountasAndPinnell(true);
            site.setAllowTitlePeek(true);
            // The site is tied to a shelf by ID 1357 before it is added.
            site.setLanvalixShelfID("1357");
            setup.add(site);

            // An integrated shelf record is added alongside the site.
            TestIntegratedLanvalixShelf shelf = new TestIntegratedLanvalixShelf();
            setup.add(shelf);

            ISBN isbn = new ISBN(RandomHelper.getISBN());
            TestQuiz quizAR = TestQuiz.getInstance(1);
            quizAR.addStandardNumber(isbn);
            TestQuiz quizRC = TestQuiz.getInstance(2);
            quizRC.addStandardNumber(isbn);

            //put an item in the tp cache
            ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", "12345");
            URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", "12345");
            //put an image in the cache so it'll operate like TP
            String cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("12345");
            TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(true);
            File cachedTPImage = new File(cachePath + "\\" + isbn.getSortable() + ".gif");
            byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
            FileHelper.write(gifdata, cachedTPImage, false);


            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setIsbn(isbn.getDisplayable());
            bib.setTitle("the red barn");
            bib.setLexile("BR 20");
            bib.setFountasPinnell("WB");
            bib.setPubDate("2010");
            //make it a resold shelf bib
            bib.getTestBib().setBibType(4);
            // Bib type 4 plus the resold flags and material type 1 mark this as a resold shelf
            // bib. The resold shelf ID 549BR is also written into an 035 tag, and it reappears as
            // flrid in the expected link.
            bib.getTestBib().setResoldShelfBib(true);
            bib.getTestBib().setResoldMaterialType(1);
            bib.getTestBib().setResoldShelfID("549BR");
            bib.getTestBib().addSubfieldTagToList(BibMarc.createNewSubFieldTag(35, ' ', ' ', 'a', "(ICrlF)549BR"));

            quizAR.setTitle(bib.getTitle());
            quizAR.setAuthor(bib.getAuthor());
            setup.add(quizAR, site);
            quizRC.setTitle(bib.getTitle());
            quizRC.setAuthor(bib.getAuthor());
            setup.add(quizRC, site);

            //add electronic resource info
            BibMarc marc = new BibMarc();
            List<Subfield> subfields = new ArrayList<Subfield>();
            subfields.add(new Subfield('u', "http://localhost:8080"));
            subfields.add(new Subfield('y', "Localhost"));
            bib.testBib.addSubfieldTagToList( marc.createSubfieldTag(856, ' ', ' ', subfields) );
            //add summary
            bib.testBib.addSubfieldTagToList( marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary.") );
            //add extent
            bib.getTestBib().extent = "500 p.";

            setup.add(bib, site);

            //add a review
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat, site);
            TestBibReview br = TestBibReview.getInstance(bib.getBibID(), pat.getPatronID());
            br.setRating(4);
            setup.add(br, site);

            //Do the search
            SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(), "red");
            str.setPageNumber(0);
            str.setSortHelper_SortBy(5);
            str.setDigitalSearchType(null);

            // As in the local-content test, the two calls are merged and the loop checks each
            // record.
            Collection<TitleRecord> c =
                    CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();
            //get digital too
            c.addAll(CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles());
            assertEquals("number of titles", 2, c.size());

            Iterator<TitleRecord> titleIter = c.iterator();
            while (titleIter.hasNext()) {
                TitleRecord title = titleIter.next();
                assertEquals("title", bib.getTitle(), title.getTitle());
                assertEquals("author", bib.getAuthor(), title.getAuthor());
                assertEquals("bibID", bib.getBibID(), title.getID());
                assertEquals("isbn", new ISBN(bib.getIsbn()).getDisplayable(), title.getIsbn());
                assertEquals("call number", bib.getCallNumber(), title.getCallNumber());
                assertEquals("review rating", new Double(br.getRating()).toString(), title.getReviewAverage());
                assertEquals("safari montage", "Localhost", title.getElectronicResourceDisplayable());
                assertEquals("safari montage", "http://localhost:8080", title.getElectronicResourceURL());
                assertEquals("extent", bib.getTestBib().extent, title.getExtent());
                assertFalse("digitalRecord", title.isDigitalRecord());
                assertTrue("canViewTitleDetails", title.isCanViewTitleDetails());
                // The link carries the resold shelf ID as flrid and the owning site as
                // dcpiRecordOwningSiteID, and it repeats the context name as both context and
                // contextName.
                assertEquals("titleDetailsLink", "/common/servlet/presentfollettshelfredirectform.do?redirectLinkType=IntegratedResoldTitleDetails&flrid=549BR&dcpiRecordOwningSiteID=" + site.getSiteID() + "&context=" + UserContext.getMyContextName() + "&contextName=" + UserContext.getMyContextName(), title.getTitleDetailsLink());
            }


        } finally {
                // Stopped before removeAdds, as in the local-content test.
                tpServer.stopServer();
                setup.removeAdds();
        }
    }


    // Two sites each hold a bib from the same digital provider. Guests get digital, district and
    // all-sites search permissions, yet a search from the first site returns only its own 'the red
    // barn'. That record has an empty title-details link, a provider icon link built from the
    // provider's small icon path, and the cached cover link.
    public void testSearch_LocalDigitalContent_OnlyReturnsLocalDigitalContent()
            throws Exception {
        try {
            setup.trackAdds();

            tpServer = new MockTitlepeekServer();
            URLHelper.TESTONLY_Clear_File_Cache();
            TestSite site = new TestSite();
            site.setCustomerNumber("1206579");
            site.setAllowTitlePeek(true);
            setup.add(site);

            // These grants go to the new site's guest role: setup.getGuestRoleID(siteID) picks the
            // role for that site, while setUp granted only the default site's guest.
            setup.add(new TestPermissionOnRole(
                    setup.getGuestRoleID(site.getSiteID()), Permission.CAT_DIGITAL_RESOURCES_SEARCH));
            setup.add(new TestPermissionOnRole(
                    setup.getGuestRoleID(site.getSiteID()), Permission.CAT_SEARCH_DISTRICT));
            setup.add(new TestPermissionOnRole(
                    setup.getGuestRoleID(site.getSiteID()), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST));

            TestSite site2 = new TestSite();
            site2.setCustomerNumber("9999990");
            // site2 gets a different customer number from site and receives bib2 below, the record
            // the search must leave out.
            setup.add(site2);

            ISBN isbn = new ISBN(RandomHelper.getISBN());			
            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setIsbn(isbn.getDisplayable());
            bib.setTitle("the red barn");

            //initialize the TitlePeek cache
            ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query","12345");
            URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query","12345");

            //now put the image in the cache
            String aStorePath = URLHelper.getFSCPath() + "\\tmp\\cache\\"
            + PassThroughServlet.getServicePathFromKey("12345");
            // The cache directory is made with false here, where the other cover tests pass true.
            // The image is still written to the same key-based path.
            TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(false);
            File cachedTPImage = new File(aStorePath + "\\" + isbn.getSortable() + ".gif");
            byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
            FileHelper.write(gifdata,cachedTPImage, false);

            // Access control, member and provider are built in dependency order: the member takes
            // the access control, and the provider takes both.
            TestDcpiAccessControl accessControl = TestDcpiAccessControl.getInstance();
            setup.add(accessControl, site);
            TestDcpiMember member = TestDcpiMember.getInstance(accessControl);
            setup.add(member, site);
            TestDcpiProvider provider = TestDcpiProvider.getInstance(accessControl, member);
            setup.add(provider, site);
            // A local digital content provider. The expected providerIconLink is built from its
            // getIconPathSmall().
            TestDigitalContentProvider tdcp = TestDigitalContentProvider.getInstance(true);
            tdcp.setCreateImageFiles(true);
            setup.add(tdcp, site.getSiteID());
            // Linking the bib to the provider, together with bib type 5 below, makes it a local
            // digital record.
            bib.testBib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());

            BibMarc marc = new BibMarc();
            List<Subfield> subfields = new ArrayList<Subfield>();
            subfields.add(new Subfield('u', "http://localhost:8080"));
            subfields.add(new Subfield('y', "Localhost"));
            bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, ' ', ' ', subfields));
            bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary."));
            bib.getTestBib().extent = "500 p.";
            // Bib type 5 is set explicitly on the site's bib, while bib2 takes the provider's own
            // bib type.
            bib.setBibType(5);
            setup.add(bib, site);

            ISBN isbn2 = new ISBN(RandomHelper.getISBN());						
            TestBibAndCopy bib2 = new TestBibAndCopy();
            bib2.setIsbn(isbn2.getDisplayable());
            bib2.setTitle("the blue barn");
            // bib2 uses tdcp.getBibType() rather than a fixed number, so it matches whatever type
            // the provider was created with.
            bib2.setBibType(tdcp.getBibType());
            bib2.testBib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());

            BibMarc marc2 = new BibMarc();
            List<Subfield> subfields2 = new ArrayList<Subfield>();
            subfields2.add(new Subfield('u', "http://localhost:8080"));
            subfields2.add(new Subfield('y', "Localhost"));
            bib2.testBib.addSubfieldTagToList(marc2.createSubfieldTag(856, ' ', ' ', subfields2));
            bib2.testBib.addSubfieldTagToList(marc2.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary."));
            bib2.getTestBib().extent = "500 p.";
            // bib2 is added to site2 with the same provider and the same word 'barn' in its title.
            // Only its site keeps it out of the results.
            setup.add(bib2, site2);

            SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(),"barn");
            str.setPageNumber(0);
            str.setSortHelper_SortBy(1);
            // Sort 1 with digital search type ALL. testSearchDCPI_OptionDigitalResourceSearch
            // shows that ALL combines local and external digital results.
            str.setDigitalSearchType("ALL");

            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();
            c.addAll(CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles());

            // One record from each call, both of them the first site's bib.
            assertEquals("number of titles", 2, c.size());
            Iterator<TitleRecord> titleIter = c.iterator();
            while(titleIter.hasNext()) {
                TitleRecord title = titleIter.next();			
                assertEquals("title", "the red barn", title.getTitle());
                // Digital records carry an empty title-details link, not a link into the local
                // title detail page.
                assertEquals("digital resource search should not contain link to title details in destiny", "", title.getTitleDetailsLink());
                // The icon link is the image-store path plus the context parameter.
                assertEquals("providerIconLink", "/imagestore/digitalProviders/" + tdcp.getIconPathSmall() + "?context=" + UserContext.getMyContextName(), title.getProviderIconLink());
                assertEquals("contentIconLink", "/passthrough?image=12345/" + isbn.getSortable() + ".gif", title.getContentImageLink());
            }
        }
        finally {
            tpServer.stopServer();
            setup.removeAdds();
        }		
    }

    // A bib linked to a provider and typed 5 comes back as a digital record. Its
    // electronic-resource URL is replaced by the redirect form link built below, while the 856 $y
    // text stays as the displayable. It has no quizzes and blank reading-level fields, and
    // canViewTitleDetails is false.
    public void testSearch_AllFields_LocalDigitalContent() throws Exception {
        try {
            setup.trackAdds();

            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("9999999");
            setup.add(site);
            // setUp granted digital search only to the default site's guest role, so the new
            // site's guest role gets it here.
            setup.add(new TestPermissionOnRole(
                    setup.getGuestRoleID(site.getSiteID()), Permission.CAT_DIGITAL_RESOURCES_SEARCH));


            ISBN isbn = new ISBN(RandomHelper.getISBN());	
            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setIsbn(isbn.getDisplayable());
            bib.setTitle("the red barn");

            // The provider is created through a dedicated factory and linked to the bib below.
            TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            bib.testBib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());

            BibMarc marc = new BibMarc();
            List<Subfield> subfields = new ArrayList<Subfield>();
            subfields.add(new Subfield('u', "http://localhost:8080"));
            subfields.add(new Subfield('y', "Localhost"));
            // Type 5 is set before setup.add, so the bib is stored as digital content.
            bib.setBibType(5);
            bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, ' ', ' ', subfields));
            bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary."));
            bib.getTestBib().extent = "500 p.";
            setup.add(bib,site);

            TestPatron pat = TestPatron.getInstance();
            setup.add(pat, site);

            TestBibReview br = TestBibReview.getInstance(bib.getBibID(), pat.getPatronID());							
            br.setRating(4);
            setup.add(br, site);	

            SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(),"red");		
            str.setPageNumber(0);
            str.setSortHelper_SortBy(1);
            str.setDigitalSearchType("ALL");
            // Client type and version appear in the expected redirect URL as the client and
            // clientVersion parameters.
            str.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            str.setClientVersion("1");

            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();
            c.addAll(CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles());

            // The expected URL is built with the same addHREFParam calls in the same order, so the
            // parameters read site, context, bibID, client, clientVersion, with clientVersion 1
            // from the request.
            String relativePath = "/cataloging/servlet/presentdcpiredirectform.do";			
            String url = URLHelper.addHREFParam(relativePath, "site", site.getSiteID());
            url = URLHelper.addHREFParam(url, "context", UserContext.getMyContextName());
            url = URLHelper.addHREFParam(url, "bibID", bib.getBibID());
            url = URLHelper.addHREFParam(url, "client", DcpiSpecs.ClientType.COGNITE.toString());
            url = URLHelper.addHREFParam(url, "clientVersion", "1");

            assertEquals("number of titles", 2, c.size());
            Iterator<TitleRecord> titleIter = c.iterator();
            while(titleIter.hasNext()) {			
                TitleRecord title = titleIter.next();			
                assertEquals("title", bib.getTitle(), title.getTitle());			
                assertEquals("author", bib.getAuthor(), title.getAuthor());
                assertEquals("bibID", bib.getBibID(), title.getID());
                assertEquals("isbn", new ISBN(bib.getIsbn()).getDisplayable(), title.getIsbn());
                assertEquals("call number", bib.getCallNumber(), title.getCallNumber());

                assertEquals("safari montage", "Localhost", title.getElectronicResourceDisplayable());
                assertEquals("safari montage", url, title.getElectronicResourceURL());

                assertEquals("extent", bib.getTestBib().extent, title.getExtent());
                assertNull("Digital records never have review ratings", null);
                assertEquals("Digital records never have quizzes", 0, title.getQuizzes().size());
                assertTrue("digitalRecord", title.isDigitalRecord());
                // Digital records cannot open the local title detail page.
                assertFalse("canViewTitleDetails", title.isCanViewTitleDetails());
                assertEquals("total local copies", 1L, title.getTotalLocal());
                assertEquals("avail local copies", 1L, title.getAvailableLocal());
                assertEquals("total offsite local copies", 0L, title.getTotalOffsite());
                assertEquals("avail offsite local copies", 0L, title.getAvailableOffsite());	
                // Reading-level fields come back as empty strings, not null, because this site
                // never turned them on.
                assertEquals("lexile", "", title.getLexile());
                assertEquals("Fountas and Pinnell ", "", title.getFountasAndPinnell());
                assertEquals("pub year", StringHelper.convertNullToBlank(bib.testBib.pubDate), title.getPubYear());
                assertEquals("summary ", "This is the summary.", title. getSummary());
                assertEquals("status", 1, title.getStatus());
                // Material type is the bib type 5 that was set.
                assertEquals("bibtype", 5, title.getMaterialType());
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    // The bib has call number 500 and the request a Dewey limit of 400, which would exclude a
    // physical title. This digital bib still comes back once from each call, so the Dewey limit is
    // not applied to local digital content.
    public void testSearch_AllFields_LocalDigitalContent_IgnoresDeweys() throws Exception {
        try {
            setup.trackAdds();

            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("9999999");
            setup.add(site);
            setup.add(new TestPermissionOnRole(
                    setup.getGuestRoleID(site.getSiteID()), Permission.CAT_DIGITAL_RESOURCES_SEARCH));


            ISBN isbn = new ISBN(RandomHelper.getISBN());	
            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setIsbn(isbn.getDisplayable());
            bib.setTitle("the red barn");
            // Call number 500 is the value that falls outside the 400 limit.
            bib.setCallNumber("500");

            TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            bib.testBib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());

            BibMarc marc = new BibMarc();
            List<Subfield> subfields = new ArrayList<Subfield>();
            subfields.add(new Subfield('u', "http://localhost:8080"));
            subfields.add(new Subfield('y', "Localhost"));
            bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, ' ', ' ', subfields));
            bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary."));
            bib.setBibType(5);
            bib.getTestBib().extent = "500 p.";
            setup.add(bib,site);

            TestPatron pat = TestPatron.getInstance();
            setup.add(pat, site);

            TestBibReview br = TestBibReview.getInstance(bib.getBibID(), pat.getPatronID());							
            br.setRating(4);
            setup.add(br, site);	

            SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(),"red");		
            str.setPageNumber(0);
            str.setSortHelper_SortBy(1);
            str.setDigitalSearchType("ALL");
            str.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            str.setClientVersion("69");

            // A raw List is used to match the setter. Its single entry is '400'.
            List deweys = new ArrayList();
            deweys.add("400");
            str.setDeweys(deweys);
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();

            // One result from the first call. The second call, with the other boolean, is checked
            // separately below.
            assertEquals("number of titles", 1, c.size());	
            c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles();
            assertEquals("number of titles", 1, c.size());	
        }
        finally {
            setup.removeAdds();
        }
    }

    // A mocked external provider search for 'Bobo' returns one record. With digital type ALL the
    // response holds only that record, mapped field by field, and dcpiError is false. The local
    // provider has no bibs, so it contributes nothing.
    public void testSearch_AllFields_ExternalDigitalContent() throws Exception {
        try {
            setup.trackAdds();

            // Reading-level fields are turned on for the default site, so the record's lexile and
            // Fountas and Pinnell values reach the response.
            TestConfigSite cf = TestConfigSite.getCurrentSite(setup.getSiteID());
            cf.setUseLexile(true);
            cf.setUseFountasAndPinnell(true);
            setup.add(cf);

            //add one local digital content record. The result below should end up with only one
            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);

            // Three random ISBNs are added to the external record in reverse order, 2, then 1,
            // then 0. The response's isbn is expected to be isbns.get(0), the last one added.
            List<String> isbns = new ArrayList<String>();
            isbns.add(new ISBN(RandomHelper.getISBN()).getDisplayable());
            isbns.add(new ISBN(RandomHelper.getISBN()).getDisplayable());
            isbns.add(new ISBN(RandomHelper.getISBN()).getDisplayable());

            // The provider is tied to setup's shared access control and subscriber, the same
            // subscriber the mock search result is registered for.
            TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
            setup.add(provider);			
            TestDcpiRecord rec = TestDcpiRecord.getInstance(provider);
            rec.setBibType(5);
            rec.addIsbns(isbns.get(2));
            rec.addIsbns(isbns.get(1));
            rec.addIsbns(isbns.get(0));
            // Fountas and Pinnell, reading grade and lexile values are set so their mapping can be
            // checked.
            rec.setFountaspinnell("H");
            rec.setReadinggradelevel("7.2");
            rec.setLexileDisplayable("AD 50");
            setup.add(rec);

            String testTitle = "Bobo";			
            // The mock answer is registered for this site, the search string 'Bobo', TITLE sort
            // and the provider's first collection. It returns the single record rec.
            TestDcpiHelper.addMockSearchResult(setup.getSubscriber(), TestDcpiHelper.createQueryDataForDCPISearch(setup.getSiteID(), testTitle), DcpiSpecs.SortType.TITLE, provider.getCollection(0), new TestDcpiRecord[] { rec });

            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), testTitle);
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            request.setDigitalSearchType("ALL");
            // The request carries the same search string, so the service's external call finds the
            // registered mock.
            CatalogSearchResults results = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false);

            assertEquals("no dcpi error", false, results.isDcpiError());
            Collection<TitleRecord> recs = results.getTitles();
            assertEquals("wrong size", 1, recs.size());
            Iterator<TitleRecord> titleIter = recs.iterator();			
            assertEquals(true, titleIter.hasNext());
            TitleRecord record = titleIter.next();			

            assertEquals("title", rec.getTitle(), record.getTitle());
            // For an external record the redirect URL carries recordGUID in place of bibID,
            // followed by the client type and version 69 from the request.
            String expectedURL = "/cataloging/servlet/presentdcpiredirectform.do?site=" + setup.getSiteID() + "&context=" + UserContext.getMyContextName() + "&recordGUID=" + rec.getRecordGUID() + "&client=COGNITE&clientVersion=69";
            assertEquals("URL", expectedURL, record.getElectronicResourceURL());
            assertEquals("URL", rec.getTitle(), record.getElectronicResourceDisplayable());
            assertEquals("wrong provider name", provider.getProviderName(), record.getDcpiProviderName());
            // Provider icon and cover links for external records only need to go through the
            // passthrough servlet; their exact values are not fixed.
            assertTrue("wrong provider icon link", record.getProviderIconLink().contains("passthrough"));
            assertTrue("wrong record icon link", record.getContentImageLink().contains("passthrough"));
            // The resource URL is relative, since it is the redirect form path without a host.
            assertEquals("URL relative", true, record.isElectronicResourceIsRelative());
            assertNull("Digital records never have review ratings", null);
            assertEquals("Digital records never have quizzes", 0, record.getQuizzes().size());
            assertTrue("digitalRecord", record.isDigitalRecord());
            assertFalse("canViewTitleDetails", record.isCanViewTitleDetails());
            // isbns.get(0) was the last of the three ISBNs added to the record.
            assertEquals("isbn", isbns.get(0), record.getIsbn());
            assertNull("Digital records never have review ratings", null);
            assertEquals("Fountas and Pinnell ", rec.getFountaspinnell(), record.getFountasAndPinnell());
            assertEquals("pub year", rec.getPubYear(), record.getPubYear());
            assertEquals("summary ", rec.getSummary(), record.getSummary());
            assertEquals("bibtype", 5, record.getMaterialType());
            assertEquals("lexile", rec.getLexileDisplayable(), record.getLexile());	
        }
        finally {
            setup.removeAdds();
        }		
    }

    // With the external content server mocked down, a digital search still returns the local
    // provider bib and sets dcpiError to true.
    public void testSearch_ExternalDigitalContent_DCPIServerDown() throws Exception {
        try {
            setup.trackAdds();

            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);
            // The local bib takes the provider's bib type, its match tag and its provider ID, so
            // it counts as that provider's local content.
            TestBib tbLocalDCPI = new TestBib();
            tbLocalDCPI.setBibType(localProvider.getBibType());
            tbLocalDCPI.addSubfieldTagToList(localProvider.createMatchTag());
            tbLocalDCPI.setDigitalContentProviderID(localProvider.getDigitalContentProviderID());    
            setup.add(tbLocalDCPI);

            // The outage is mocked before the request is made, so the search's external part fails
            // while the local part still runs.
            TestDcpiHelper.mockServerDown();

            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbLocalDCPI.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            request.setDigitalSearchType("ALL");
            CatalogSearchResults results = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false);

            // The failure is reported as a flag on the result rather than as an exception.
            assertEquals("dcpi error", true, results.isDcpiError());
            Collection<TitleRecord> recs = results.getTitles();
            assertEquals("wrong size", 1, recs.size());

            TitleRecord rec = recs.iterator().next();
            // The single surviving record is the local provider bib.
            assertEquals(tbLocalDCPI.getBibID(), rec.getID());
        }
        finally {
            setup.removeAdds();
        }		
    }

    // Nulls out most optional fields of an external record, then checks that the mapped
    // TitleRecord has no null field. It also expects zero copy counts, status 0, a relative
    // resource URL, and a material type equal to the record's bib type.
    public void testSearch_TitleDetailNoNulls() throws Exception {
        try {

            setup.trackAdds();

            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);

            TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
            setup.add(provider);

            // The record keeps its title and GUID; only the optional fields listed next are set to
            // null.
            TestDcpiRecord rec = TestDcpiRecord.getInstance(provider);
            //kill what we can of all the things, so that we make sure we never null pointer somewhere
            rec.setAuthor(null);
            rec.setBibSubType(null);
            rec.setExtent(null);
            rec.setFountaspinnell(null);
            rec.setInterestGradeLevel(null);
            rec.setLexileDisplayable(null);
            rec.setPublisher(null);
            rec.setPubYear(null);
            rec.setReadinggradelevel(null);
            rec.setSummary(null);
            setup.add(rec);

            // The mock result is registered for the search string 'Title', and the request below
            // uses the same string.
            TestDcpiHelper.addMockSearchResult(setup.getSubscriber(), TestDcpiHelper.createQueryDataForDCPISearch(setup.getSiteID(), "Title"), DcpiSpecs.SortType.TITLE, provider.getCollection(0), new TestDcpiRecord[] {rec});

            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), "Title");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            request.setDigitalSearchType("ALL");

            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false).getTitles();
            assertEquals("wrong size",1,recs.size());
            TitleRecord record = recs.iterator().next();
            assertEquals("title", rec.getTitle(), record.getTitle());

            // Quizzes must be an empty collection, not null.
            assertNotNull(record.getQuizzes());

            //these fields are objects (not items in a collection), and thus require separate null checks
            assertNotNull(record.getExtent());
            assertNotNull(record.getPubYear());
            assertNotNull(record.getSummary());
            assertNotNull(record.getFountasAndPinnell());
            assertNotNull(record.getLexile());

            // External records have no local or off-site copies, so all four counts are 0.
            assertEquals(0L, record.getAvailableOffsite());
            assertEquals(0L, record.getAvailableLocal());
            assertEquals(0L, record.getTotalLocal());
            assertEquals(0L, record.getAvailableLocal());
            assertEquals(0L, record.getTotalOffsite());
            assertNotNull(record.getReviewAverage());

            assertNotNull(record.getElectronicResourceDisplayable());
            assertNotNull(record.getElectronicResourceURL());
            // Even with nulled fields, the redirect URL is relative.
            assertTrue("ElectronicResourceIsRelative",record.isElectronicResourceIsRelative());
            assertNotNull(record.getIsbn());
            // No copies gives status 0, the same value testSearch_SearchReturnsProperStatus
            // expects for a bib without copies.
            assertEquals(0, record.getStatus());
            // Material type is copied from the external record's bib type.
            assertEquals(rec.getBibType(), record.getMaterialType());
            assertNotNull(record.getCallNumber());

            assertNotNull(record.getAuthor());
            assertTrue(record.isDigitalRecord());
            assertFalse(record.isCanViewTitleDetails());
            assertNotNull(record.getContentImageLink());
            assertNotNull(record.getProviderIconLink());
            assertNotNull(record.getTitleDetailsLink());

        }  finally {
            setup.removeAdds();
        }
    }

    // Two bibs, each with a quiz from a different program. quizAR is type 1 at stored level 100
    // and 1200 points; quizRC is type 2 at level 50 and 600 points. Limits are given in display
    // units, one tenth of the stored values, so level 50 reads as 5.0 and 600 points as 60.0. Min
    // and max 5.0 keep the RC book while min 6.0 or max 4.9 drop it; points work the same way with
    // 60.0, 60.1 and 59.9.
    public void testSearch_LimitByReadingProgram() throws Exception {

        try {

            setup.trackAdds();

            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("9999999");
            setup.add(site);

            ISBN isbnAR = new ISBN(RandomHelper.getISBN());
            TestBibAndCopy bibAR = new TestBibAndCopy();
            bibAR.setIsbn(isbnAR.getDisplayable());
            bibAR.setTitle("title AR");
            setup.add(bibAR, site);

            ISBN isbnRC = new ISBN(RandomHelper.getISBN());
            TestBibAndCopy bibRC = new TestBibAndCopy();
            bibRC.setIsbn(isbnRC.getDisplayable());
            bibRC.setTitle("title RC");
            setup.add(bibRC, site);

            // Each quiz shares only its own bib's ISBN, so filtering by program picks exactly one
            // bib.
            TestQuiz quizAR = TestQuiz.getInstance(1);
            quizAR.setReadingLevel(100L);
            quizAR.setPoints(1200L);
            quizAR.setTitle(bibAR.getTitle());
            quizAR.setAuthor(bibAR.getAuthor());
            quizAR.addStandardNumber(isbnAR);
            setup.add(quizAR, site);

            TestQuiz quizRC = TestQuiz.getInstance(2);
            quizRC.setReadingLevel(50L);
            quizRC.setPoints(600L);
            quizRC.setTitle(bibRC.getTitle());
            quizRC.setAuthor(bibRC.getAuthor());
            quizRC.addStandardNumber(isbnRC);
            setup.add(quizRC, site);

            // search without reading program should get both books
            RestSession session = new RestSession(site.getSiteID());
            // Page 0 and sort 5, with no program limit. Both bibs contain the word 'title'.
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5).getTitles();
            assertEquals("number of titles", 2, c.size());

            // search with reading program 1 should get only AR book
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 1, null, null, null, null, (String[]) null).getTitles();
            // The call above passes reading program 1, then null min and max level, null min and
            // max points, and no Dewey array. Only the type 1 quiz's bib passes.
            assertEquals("number of titles", 1, c.size());
            TitleRecord rec = c.iterator().next();
            assertEquals("wrong title", bibAR.getBibID(), rec.getID());

            // search with reading program 2 should get only RC book
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, null, null, (String[]) null).getTitles();
            // Program 2 leaves only bibRC.
            assertEquals("number of titles", 1, c.size());
            rec = c.iterator().next();
            assertEquals("wrong title", bibRC.getBibID(), rec.getID());

            // search RC book with min and max reading level
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, "5.0", "5.0", null, null, (String[]) null).getTitles();
            // Min 5.0 and max 5.0 keep the RC book, whose stored level 50 reads as 5.0.
            assertEquals("number of titles", 1, c.size());
            rec = c.iterator().next();
            assertEquals("wrong title", bibRC.getBibID(), rec.getID());

            // A wide 0.0 to 20.0 level range still holds 5.0.
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, "0.0", "20.0", null, null, (String[]) null).getTitles();
            assertEquals("number of titles", 1, c.size());
            rec = c.iterator().next();
            assertEquals("wrong title", bibRC.getBibID(), rec.getID());

            // search RC book with min and max reading points
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, "60.0", "60.0", (String[]) null).getTitles();
            // Points 60.0 to 60.0 match the stored 600.
            assertEquals("number of titles", 1, c.size());
            rec = c.iterator().next();
            assertEquals("wrong title", bibRC.getBibID(), rec.getID());

            // 0.0 to 130.0 covers 60.0 as well.
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, "0.0", "130.0", (String[]) null).getTitles();
            assertEquals("number of titles", 1, c.size());
            rec = c.iterator().next();
            assertEquals("wrong title", bibRC.getBibID(), rec.getID());

            // search RC book with min or max reading level or points out of range- no results
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, "6.0", null, null, null, (String[]) null).getTitles();
            // Min level 6.0 is above the book's 5.0, so nothing matches.
            assertEquals("number of titles", 0, c.size());
            // Max level 4.9 is below 5.0. The two calls after it do the same for points, with min
            // 60.1 and max 59.9 around 60.0.
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, "4.9", null, null, (String[]) null).getTitles();
            assertEquals("number of titles", 0, c.size());
            // 60.1 > 60.0 excludes the only program 2 book.
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, "60.1", null, (String[]) null).getTitles();
            assertEquals("number of titles", 0, c.size());
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, null, "59.9", (String[]) null).getTitles();
            assertEquals("number of titles", 0, c.size());

            // search AR book with invalid or wide min and max reading level or points still gives 1 result
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 1, "a", "b", "c", "d", (String[]) null).getTitles();
            // Non-numeric limits a, b, c and d remove nothing, so program 1 still returns the AR
            // book.
            assertEquals("number of titles", 1, c.size());
            // Very wide ranges, negative up to 10000, contain the AR book's 10.0 level and 120.0
            // points.
            c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 1, "-1000.0", "10000.0", "-10000.0", "10000.0", (String[]) null).getTitles();
            assertEquals("number of titles", 1, c.size());
        } finally {
            setup.removeAdds();
        }
    }

    // Guests see titles from other sites only with CAT_SEARCH_ALL_SITES_WITH_QUEST. With it, the
    // 'barn' search returns both the local bib and site2's bib; after removing it, only the local
    // one.
    public void testSearch_SearchOffSiteCopiesRespectsGuestPermission() throws Exception {
        try {

            setup.trackAdds();

            //add one on site, and one off site
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            //add bib to site
            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setTitle("the red barn");
            setup.add(bib);

            //add site
            TestSiteLibrary site2 = new TestSiteLibrary();
            // site2 shares the customer number 9999999 given to the default site just above.
            site2.setCustomerNumber("9999999");			
            setup.add(site2);

            //add bib to site2
            TestBibAndCopy bib2 = new TestBibAndCopy();
            bib2.setTitle("the blue barn");
            setup.add(bib2, site2);

            // The grant is on the default site's guest role, which the RestSession below acts as.
            TestPermissionOnRole perm = new TestPermissionOnRole(setup.getGuestRoleID(), 
            Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
            setup.add(perm);

            //should get both titles!
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn", 0, 1).getTitles();
            // Sort 1 is by title, so 'the blue barn' from site2 comes first. Its single copy is
            // off site for the default site, so availableOffsite on the first record is 1.
            assertEquals("number of titles ",2,c.size());
            assertEquals( "number available offsite", 1L,c.iterator().next().getAvailableOffsite()); //verify got an off site count
            assertEquals( "total offsite", 1L,c.iterator().next().getAvailableOffsite()); //verify got an off site count
            //verify that we don't get it if we take away the permission
            setup.removePermission(setup.getGuestRoleID(), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);


            // The same search without the permission, this time with sort 5. Only the local bib is
            // visible.
            c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn", 0, 5).getTitles();
            assertEquals("number of titles ",1,c.size());


        } finally {
            //clean up!
            setup.removeAdds();
        }
    }

    // A Dewey limit of '400' keeps the bib whose copy has call number 400 and drops the one at
    // 500.
    public void testSearch_SearchLimitsByDewey() throws Exception {
        try {

            setup.trackAdds();

            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            // add bib to site
            TestBibAndCopy bib = new TestBibAndCopy();
            // Call numbers are set on the copy, not the bib, and the Dewey limit is matched
            // against them.
            bib.getTestCopy().setCallNumber("400");
            bib.setTitle("the red barn");
            setup.add(bib);

            // add another bib to site
            TestBibAndCopy bib2 = new TestBibAndCopy();
            bib2.getTestCopy().setCallNumber("500");
            bib2.setTitle("the blue barn");
            setup.add(bib2);			

            // The all-sites permission is granted here too, although both bibs are on the default
            // site.
            TestPermissionOnRole perm = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
            setup.add(perm);

            RestSession session = new RestSession(setup.getSiteID());

            // should get only "the red barn"
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(session, "barn", 0, 1,
                    0, null, null, null, null, new String[] {"400"}).getTitles();
            // The call above passes page 0, sort 1, program 0, no level or points limits, and the
            // Dewey array {"400"}.
            assertEquals("number of titles ", 1, c.size());
            assertEquals("the red barn", c.iterator().next().getTitle());
        } finally {
            // clean up!
            setup.removeAdds();
        }
    }

    // After a 'barn' search with a Dewey limit, searchsuggestionsview has one row for 'barn' with
    // result count 1, and that term's occurrence has search mode 0. Result count 1 matches the
    // single title the Dewey limit lets through.
    public void testSearch_WritesSearchStatistic() throws Exception {
        try {

            setup.trackAdds();

            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            // add bib to site
            TestBibAndCopy bib = new TestBibAndCopy();
            bib.getTestCopy().setCallNumber("400");
            bib.setTitle("the red barn");
            setup.add(bib);

            // add another bib to site
            TestBibAndCopy bib2 = new TestBibAndCopy();
            bib2.getTestCopy().setCallNumber("500");
            bib2.setTitle("the blue barn");
            setup.add(bib2);			

            TestPermissionOnRole perm = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
            setup.add(perm);

            RestSession session = new RestSession(setup.getSiteID());

            // should get only "the red barn"
            CatalogViewServiceTestHelper.searchTitles(session, "barn", 0, 1,
                    0, null, null, null, null, new String[] {"400"}).getTitles();

            // The first query counts rows. The next two select one column value instead of
            // COUNT(*), and getQueryCount's return is compared with the expected value.
            assertEquals("SearchStatistic DB Row Count", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM searchsuggestionsview WHERE searchTerm = 'barn'"));
            // One title survived the Dewey limit, so the stored result count is 1.
            assertEquals("SearchStatistic ResultCount", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT occuranceresultcount FROM searchsuggestionsview WHERE searchTerm = 'barn'"));
            // Mode 0 is the value testSearchDCPI_OptionDigitalResourceSearch counts as a basic
            // search.
            assertEquals("SearchStatistic searchMode", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT occurancesearchmode FROM searchstatistics_searchoccurance WHERE searchTermID = (SELECT searchTermID FROM SearchStatistics_SearchTerm WHERE SearchTerm = 'barn')"));
        } finally {
            // clean up!
            setup.removeAdds();
        }
    }

    // Both copies have call number 400, so the Dewey limit keeps both and only the keyword 'barn'
    // separates them.
    public void testSearch_SearchLimitsByDewey_sameDeweyDifferentTitle() throws Exception {
        try {

            setup.trackAdds();

            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            // add bib to site
            TestBibAndCopy bib = new TestBibAndCopy();
            bib.getTestCopy().setCallNumber("400");
            bib.setTitle("the red barn");
            setup.add(bib);

            // add another bib to site
            TestBibAndCopy bib2 = new TestBibAndCopy();
            bib2.getTestCopy().setCallNumber("400");
            bib2.setTitle("the blue oyster");
            setup.add(bib2);			

            TestPermissionOnRole perm = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
            setup.add(perm);

            RestSession session = new RestSession(setup.getSiteID());

            // should get only "the red barn"
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(session, "barn", 0, 1,
                    0, null, null, null, null, new String[] {"400"}).getTitles();
            // 'the blue oyster' passes the Dewey limit but not the keyword.
            assertEquals("number of titles ", 1, c.size());
            assertEquals("the red barn", c.iterator().next().getTitle());
        } finally {
            // clean up!
            setup.removeAdds();
        }
    }

    // With 'barn OR blue' each bib matches one keyword, and both copies are at 400, so two titles
    // return.
    public void testSearch_SearchLimitsByDewey_sameDeweyTwoKeywords() throws Exception {
        try {

            setup.trackAdds();

            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            // add bib to site
            TestBibAndCopy bib = new TestBibAndCopy();
            bib.getTestCopy().setCallNumber("400");
            bib.setTitle("the red barn");
            setup.add(bib);

            // add another bib to site
            TestBibAndCopy bib2 = new TestBibAndCopy();
            bib2.getTestCopy().setCallNumber("400");
            bib2.setTitle("the blue oyster");
            setup.add(bib2);			

            TestPermissionOnRole perm = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
            setup.add(perm);

            RestSession session = new RestSession(setup.getSiteID());

            // should get both titles
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(session, "barn OR blue", 0, 1,
                    0, null, null, null, null, new String[] {"400"}).getTitles();
            // The OR query is parsed by the search, not treated as a literal phrase.
            assertEquals("number of titles ", 2, c.size());
        } finally {
            // clean up!
            setup.removeAdds();
        }
    }

    // Three bibs sorted two ways. Sort 1 is by title: blue (bib2), red (bib), xxx (bib3). Sort 2
    // is by author: aaa (bib), bbb (bib3), ccc (bib2).
    public void testSearch_SearchHandlesSortOption() throws Exception {
        try {
            setup.trackAdds();

            //add 3 bibs to site
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setTitle("the red barn");
            bib.setAuthor("aaa");
            setup.add(bib);

            TestBibAndCopy bib2 = new TestBibAndCopy();
            bib2.setTitle("the blue barn");
            bib2.setAuthor("ccc");
            setup.add(bib2);

            TestBibAndCopy bib3 = new TestBibAndCopy();
            bib3.setTitle("the xxx barn");
            bib3.setAuthor("bbb");
            setup.add(bib3);

            // The fourth argument is the sort option, 1 here.
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn", 0, 1).getTitles();
            assertEquals("number of titles ", 3, c.size());
            Iterator<TitleRecord> iter = c.iterator();

            //sort by title
            TitleRecord record = iter.next();
            // 'the blue barn' is first by title.
            assertEquals("wrong bib", bib2.getBibID(), record.getID());

            record = iter.next();
            assertEquals("wrong bib", bib.getBibID(), record.getID());

            record = iter.next();
            assertEquals("wrong bib", bib3.getBibID(), record.getID());


            //sort by author
            c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn", 0, 2).getTitles();
            // Same three titles, now with sort 2.
            assertEquals("number of titles ", 3, c.size());
            iter = c.iterator();

            record = iter.next();
            // aaa, bib's author, sorts first.
            assertEquals("wrong bib", bib.getBibID(), record.getID());

            record = iter.next();
            assertEquals("wrong bib", bib3.getBibID(), record.getID());

            record = iter.next();
            assertEquals("wrong bib", bib2.getBibID(), record.getID());


        } finally {
            setup.removeAdds();
        }
    }

    // Field qualifiers in the string narrow 'barn' to the bib whose author is rex and whose pub
    // year is 1999.
    public void testSearch_SearchHandlesDQL() throws Exception {
        try {
            setup.trackAdds();

            //add 2 bibs to site
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setTitle("the red barn");
            bib.setAuthor("jones");
            setup.add(bib);

            TestBibAndCopy bib2 = new TestBibAndCopy();
            bib2.setTitle("the blue barn");
            bib2.setAuthor("rex");
            bib2.setPubDate("1999");
            setup.add(bib2);

            TestPermissionOnRole perm = new TestPermissionOnRole(setup.getGuestRoleID(), 
            Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
            setup.add(perm);


            // Only bib2 has both author rex and pub year 1999; bib has author jones and no pub
            // date set.
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn author:\"rex\" pubyear:1999", 0, 5).getTitles();
            assertEquals("number of titles ", 1, c.size());
            assertEquals("wrong title", bib2.getBibID(), c.iterator().next().getID());


        } finally {
            setup.removeAdds();
        }
    }

        // Status per title: 1 with an available copy, 2 when the copy is checked out, 3 when it is
        // lost, 0 with no copies. Titles AAA, BBB, CCC and XXX sort alphabetically under sort 1,
        // which puts the copyless bib last.
        public void testSearch_SearchReturnsProperStatus() throws Exception {
        try {
            setup.trackAdds();
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            //first add a bib with no copies
            TestBib ncBib = new TestBib();
            ncBib.setTitle("XXX title");
            setup.add(ncBib);

            //next add 3 bibs with copies
            TestBibAndCopy[] tbacs = TestBibAndCopy.createArray(3);
            tbacs[0].setTitle("AAA title");
            tbacs[1].setTitle("BBB title");
            tbacs[2].setTitle("CCC title");

            // The three bibs with copies are added together.
            setup.add(tbacs);

            //check one out
            Long copyID = tbacs[1].getCopyID();
            // BBB's copy is checked out to the site administrator patron.
            TestCircHelper.checkOutCopy(copyID, DCPITestSetup.getSiteAdminTestPatron(CatalogViewServiceTest.setup.getSiteID()).getPatronID());

            //make one lost
            TestCircHelper.loseCopy(tbacs[2].getTestCopy());		

            // Waits for the offline site-bib count update, so the search sees the checkout and the
            // loss instead of three available copies.
            UpdateSiteBibCountsJoblet.waitForOfflineUpdateSiteBibCounts();


            // Sort 1, title order, fixes the iteration order checked below.
            Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "title", 0, 1).getTitles();
            assertEquals("number of titles ", 4, c.size());
            Iterator<TitleRecord> iter = c.iterator();

            TitleRecord rec = iter.next();
            assertEquals("wrong title", tbacs[0].getBibID(), rec.getID());
            assertEquals("wrong status", 1, rec.getStatus());

            rec = iter.next();
            assertEquals("wrong title", tbacs[1].getBibID(), rec.getID());
            assertEquals("wrong status", 2, rec.getStatus());

            rec = iter.next();
            assertEquals("wrong title", tbacs[2].getBibID(), rec.getID());
            assertEquals("wrong status", 3, rec.getStatus());

            rec = iter.next();
            assertEquals("wrong title", ncBib.getBibID(), rec.getID());
            // The bib with no copies reports 0.
            assertEquals("wrong status", 0, rec.getStatus());

        } finally {
            setup.removeAdds();
        }
    }

//----------------------------------------------------------------------------
// performSearch method should retrieve multiple titles and expose paging
public void testSearch_MultipleTitlesPaging() throws Exception {
                // Twelve bibs titled with the letters A to L plus a random title. A 3-per-page
                // search shows the page size is honoured, a default search returns 10 of 12, and a
                // second-page request returns the last two. The letter prefixes fix the sort
                // order, so page 1 starts with bibs[10].
                try {
                                setup.trackAdds();
                                setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

                                //create 12 Bibs
                                TestBibAndCopy[] bibs = TestBibAndCopy.createArray(12);
                                // Incremented after each bib, so bibs[0] starts with A and
                                // bibs[11] with L.
                                char t = 'A';

                                //change Title, so that I can test sort order
                                for (int i = 0; i < bibs.length; i++) {
                                                // The letter prefix decides the order; the random
                                                // remainder only makes titles unique.
                                                String title = String.valueOf(t) + " " + RandomHelper.getTitle();
                                                bibs[i].setTitle(title);
                                                t++;
                                }

                                // All twelve are added in one call after their titles are set.
                                setup.add(bibs);

                                //get logged out session
                                RestSession session = new RestSession(setup.getSiteID());

                                //Perform search - 3 titles per page
                                CatalogSearchResults csr = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, Integer.valueOf(3), 5);
                                // The call above asks for 3 titles per page with sort 5.
                                assertEquals("number of titles this page", 3, csr.getTitles().size());

                                //Perform search - using params to get first 10 titles
                                csr = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5);
                                // With no page size the default of 10 applies, while titleCount
                                // still reports all 12.
                                assertEquals("number of titles this page", 10, csr.getTitles().size());
                                assertEquals("title count", 12, csr.getTitleCount());

                                //Perform page search - 1 means second page                                                                           
                                csr = CatalogViewServiceTestHelper.searchTitlesPaging(session, 1);
                                // searchTitlesPaging carries no search string, so it pages through
                                // the search last run on this session. With 10 per page, page 1
                                // holds titles 11 and 12.
                                assertEquals("number of titles this page", 2, csr.getTitles().size());
                                assertEquals("title count", 12, csr.getTitleCount());

                                //Expecting these 2 to get returned via paging . 
                                // ***  paging defaults to 10 results per page.  
                                //after creation, the bibs will sort in the same order (alphabaetical by title - not DB RecSeq, so I can expect the
                                //titles in the 10th and 11th place of the titles returned from paging.
                                TitleRecord title = (TitleRecord) csr.getTitles().iterator().next(); //get first title of results
                                // 12 titles at 10 per page: page 1 starts at index 10, the K
                                // title.
                                assertEquals("title", bibs[10].getTitle(), title.getTitle());
                                assertEquals("author", bibs[10].getAuthor(), title.getAuthor());
                                assertEquals("bibID", bibs[10].getBibID(), title.getID());
                                assertEquals("isbn", bibs[10].getIsbnDisplayable(), title.getIsbn());
                                // Each bib has one available copy, so status 1, and material type
                                // 2.
                                assertEquals("status", 1, title.getStatus());
                                assertEquals("bibtype", 2, title.getMaterialType());
                } finally {
                                setup.removeAdds();
                }
}

//----------------------------------------------------------------------------
// performSearch method should retrieve multiple titles, Local and Lanvalix Shelf
public void testSearch_LocalAndLanvalixShelfRecords() throws Exception {
                // KTSID 35 links the shelf availability entry to the ebook; the returned record's
                // ktsID must equal it.
                Long KTSID = 35L;
                try {
                                setup.trackAdds();

                                //----- set up for FtS search ---------------
                                TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict().andSetOnIntegratedLanvalixShelf(true);
                                // Integrated shelf support is turned on for the current district.
                                setup.add(tcd);

                                // set up shelf data with one available title
                                TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
                                // A shelf object is created with the arguments 69 and false, and
                                // title KTSID gets availability arguments 1, 1 and false on that
                                // shelf.
                                TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(69), false);
                                shelfContainer.addTitleAvailablity(shelf.getSiteID(), KTSID, 1, 1, false);
                                setup.add(shelfContainer);

                                //attach Lanvalix Shelf to this site
                                TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
                                // The default site is pointed at this shelf by its site ID and
                                // name, so a search from this site returns the shelf ebook next to
                                // local bibs.
                                tcs.setLanvalixShelfID(shelf.getSiteID().toString());
                                tcs.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
                                setup.add(tcs);

                                //Lanvalix Shelf ebook
                                TestIntegratedLanvalixEBook ebook = TestIntegratedLanvalixEBook.getInstance(KTSID).andAddCopies(tcs.getSiteID(), 1);
                                // The ebook and the local bib both contain 'title', so one search
                                // finds both.
                                ebook.getTestBib().setTitle("ebook title");
                                setup.add(ebook);

                                //test site has copy
                                TestBibAndCopy bib = TestBibAndCopy.getInstance();
                                // A local bib with a copy on the test site.
                                bib.setTitle("bib title");
                                setup.add(bib);

                                //----- set up search params ---------------
                                AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
                                queryData.search1 = "title";
                                queryData.searchType = 2;

                                //get logged out session
                                RestSession session = new RestSession(setup.getSiteID());

                                //Perform repeat search ****NOTE: Showing 25 ************************************
                                CatalogSearchResults csr = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, Integer.valueOf(25), 5);

                                //2 titles should come back:
                                Iterator<TitleRecord> iter = csr.getTitles().iterator();
                                // Page size 25, sort 5. The local bib comes first and the shelf
                                // ebook second.
                                assertEquals("number of titles this page", 2, csr.getTitles().size());

                                //get BIB record 
                                TitleRecord title = iter.next();
                                assertEquals("title", bib.getTitle(), title.getTitle());
                                assertEquals("author", bib.getAuthor(), title.getAuthor());
                                assertEquals("bibID", bib.getBibID(), title.getID());
                                assertEquals("isbn", bib.getIsbnDisplayable(), title.getIsbn());
                                assertEquals("bibtype", 2, title.getMaterialType());
                                assertEquals("status", 1, title.getStatus());

                                //get eBook record
                                title = iter.next();
                                assertEquals("title", ebook.getTestBib().getTitle(), title.getTitle());
                                assertEquals("author", ebook.getTestBib().getAuthor(), title.getAuthor());
                                assertTrue("lanvalix shelf ebook", title.isLanvalixShelfEBook());
                                // The shelf ebook's record GUID is expected to be the fixed string
                                // "bogus".
                                assertEquals("RecordGUID", "bogus", title.getDcpiRecordGUID());
                                // getKtsID() is converted to Long so it can be compared with
                                // KTSID.
                                assertEquals("ktsID", KTSID, Long.valueOf(title.getKtsID()));
                                // The Lanvalix Shelf ebook reports material type 4, where the local bib reports 2.
                                assertEquals("bibtype", 4, title.getMaterialType());
                                assertEquals("status", 1, title.getStatus());
                } finally {
                                setup.removeAdds();
                }
}

//----------------------------------------------------------------------------
// performSearch method should extract review information from TitleRecords
// returned by searching
public void testSearch_ReviewInfo() throws Exception {
                // Two bibs, the first with two approved reviews rated 4 and 1. A logged-in search
                // reports a review count of 2 and an average of 2.5 for it, and a count of 0 with
                // a blank average for the second. myRating stays blank for both.
                final String CTX_NAME = UserContext.getMyContextName();
                // Short name of the default site, passed to the login call.
                final String SSN = setup.getSiteShortName(setup.getSiteID());
                try {
                                //SET UP
                                setup.trackAdds();
                                setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

                                //create test patron
                                TestPatron patron = TestPatron.getInstance();
                                setup.add(patron);

                                // Create 2 Bibs - 1 with reviews, one without
                                TestBibAndCopy[] bibs = TestBibAndCopy.createArray(2);
                                // The A and B prefixes make bibs[0] sort first.
                                char t = 'A';

                                //change Title, so that I can test sort order
                                for (int i = 0; i < bibs.length; i++) {
                                                String title = String.valueOf(t) + " " + RandomHelper.getTitle();
                                                bibs[i].setTitle(title);
                                                t++;
                                }
                                setup.add(bibs);

                                //create 2 reviews of bib 1
                                TestBibReview review1 = TestBibReview.getInstance(bibs[0].testBib, patron);
                                // Both reviews are marked approved, and both are counted below.
                                review1.setRating(4);
                                review1.setApproved(true);
                                setup.add(review1);

                                // The second review is made from the bib ID alone, with no patron.
                                TestBibReview review2 = TestBibReview.getInstance(bibs[0].getBibID());
                                review2.setRating(1);
                                review2.setApproved(true);
                                setup.add(review2);

                                //login to get proper average rating and my_rating
                                RestSession session = new RestSession(setup.getSiteID());
                                // Login happens before the search, on the session the search then
                                // uses.
                                DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SSN, patron.getLoginID(), "PASSWORD", false);

                                //Perform search
                                CatalogSearchResults csr = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, Integer.valueOf(3), 5);
                                // Page size 3; only two bibs match.
                                assertEquals("number of titles this page", 2, csr.getTitles().size());

                                Iterator<TitleRecord> iter = csr.getTitles().iterator();
                                TitleRecord title = iter.next();

                                //validate Review data populated
                                assertEquals("bibID", bibs[0].getBibID(), title.getID());
                                assertEquals("reviewCount", 2, title.getReviewCount());
                                // (4 + 1) / 2 = 2.5, compared as String.valueOf(2.5), which is
                                // "2.5".
                                assertEquals("reviewAverage", String.valueOf(2.5), title.getReviewAverage());
                                // Search results leave myRating blank even for a logged-in
                                // reviewer; testGetShelfDetails_MyRating shows shelf detail
                                // filling it.
                                assertEquals("myReview should NOT be populated (this is not a getshelf request)", "", title.getMyRating());

                                // validate Review data NOT populated when count = 0
                                title = iter.next();
                                assertEquals("bibID", bibs[1].getBibID(), title.getID());

                                assertEquals("reviewCount", 0, title.getReviewCount());
                                // With no reviews the average is an empty string, not "0.0".
                                assertEquals("reviewAverage", "", title.getReviewAverage());
                                assertEquals("myReview should NOT be populated (this is not a getshelf request)", "", title.getMyRating());

                } finally {
                                setup.removeAdds();
                }
}

//----------------------------------------------------------------------------
// titledetail method should return a TitleDetail object with all fields set
public void testTitleDetails_getsAllFields_AdditionalInfo() throws Exception {
                // Builds one bib with most additional-info fields filled from MARC tags, then
                // checks each in the title detail. These are two summaries, added author,
                // publisher, edition, format, two each of LCCN, ISBN and ISSN, two 521
                // target-audience notes, two series and two 856 links. Checking out the only copy
                // also fixes status and counts.
                try {
                                //SET UP
                                setup.trackAdds();
                                setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

                                // Each standard number is generated twice: one is set through the
                                // helper and the other added as its own tag.
                                String ISBN1 = RandomHelper.getISBN();
                                String ISBN2 = RandomHelper.getISBN();
                                String LCCN1 = RandomHelper.getLCCN();
                                String LCCN2 = RandomHelper.getLCCN();
                                String ISSN1 = RandomHelper.getISSN();
                                String ISSN2 = RandomHelper.getISSN();

                                //CREATE A BIB RECORD

                                BibMarc marc = new BibMarc();
                                //   Simple data... 
                                TestBibAndCopy tbac = new TestBibAndCopy();
                                // Title and statement of responsibility are compared unchanged
                                // below.
                                tbac.setTitle("the red barn");
                                tbac.setResponsibility("John jacob deez");
                                //2 summaries
                                tbac.testBib.addSubfieldTagToList(marc.createSubfieldTag(520,' ',' ','a',"This is <b> the summary."));
                                // Two 520 tags give a summary list of two, kept in tag order. The
                                // markup in the first is returned as written.
                                tbac.testBib.addSubfieldTagToList(marc.createSubfieldTag(520,' ',' ','a',"This is also the summary."));
                                tbac.setCallNumber("FIC");
                                //simple Author
                                tbac.testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(700,' ',' ','a',"Authordude"));
                                // Publisher text is set directly on the TestBib and must come back
                                // unchanged.
                                tbac.getTestBib().publisher = "New York : Dial Books for Young Readers, c1987.";
                                tbac.getTestBib().setEdition("1st edition");
                                // Tag 300 subfields a, b and c are joined with single spaces into
                                // the format: '32 p. :' + ' ' + 'ill. (some col.) ;' + ' ' + '24
                                // cm.' gives '32 p. : ill. (some col.) ; 24 cm.'.
                                SubfieldTag formatTag = BibMarc.createNewSubFieldTag(300,' ',' ', new char[]{'a','b','c'}, new String[]{
                                                "32 p. :", "ill. (some col.) ;", "24 cm."});
                                tbac.testBib.addSubfieldTagToList(formatTag);
                                // One LCCN is set through the helper and a second added as tag
                                // 010; the detail lists the helper's value first. ISBN (020) and
                                // ISSN (022) below follow the same pattern.
                                tbac.setLccn(LCCN1);
                                SubfieldTag LCCNtag = BibMarc.createNewSubFieldTag(10,' ',' ',new char[]{'a'},new String[]{LCCN2});
                                tbac.testBib.addSubfieldTagToList(LCCNtag );
                                tbac.setIsbn(ISBN1);
                                SubfieldTag ISBNTag2 = BibMarc.createNewSubFieldTag(20,' ',' ',new char[]{'a'},new String[]{ISBN2});
                                tbac.testBib.addSubfieldTagToList(ISBNTag2);
                                tbac.setIssn(ISSN1);
                                SubfieldTag ISSNTag2 = BibMarc.createNewSubFieldTag(22,' ',' ',new char[]{'a'},new String[]{ISSN2});
                                tbac.testBib.addSubfieldTagToList(ISSNTag2);
                                // The first 521 tag has first indicator '0' and subfields a and b.
                                // The detail shows it as 'Reading grade level: 7.2 ...', the
                                // subfields joined by a space.
                                char[] codes = new char[]{'a', 'b'};
                                String[]data521 = new String[]{"7.2", "Lanvalix Library Resources"};
                                tbac.testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(521,'0',' ',codes, data521));
                                codes = new char[]{'a'};                      
                                data521 = new String[]{"Young Adult"};
                                // First indicator '2' gives the 'Interest grade level: ' prefix
                                // before 'Young Adult'.
                                tbac.testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(521,'2',' ',codes, data521));
                                // Series from the 440 and 490 tags are expected at positions 1 and
                                // 3 of the series list; positions 0 and 2 are not checked.
                                SubfieldTag Series440Tag = BibMarc.createNewSubFieldTag(440,' ',' ',new char[]{'a'},new String[]{"Don's Picks"});
                                SubfieldTag Series490Tag = BibMarc.createNewSubFieldTag(490,' ',' ',new char[]{'a'},new String[]{"Kevin's Picks"});        
                                tbac.testBib.addSubfieldTagToList(Series440Tag);
                                tbac.testBib.addSubfieldTagToList(Series490Tag);

                                // The first 856 has only $u, so its URL doubles as the
                                // description.
                                tbac.testBib.addSubfieldTagToList(
                                                new BibMarc().createSubfieldTag(856,' ',' ','u',"http://www.barfonme.com"));
                                // The second 856 adds $z, which becomes its description in place
                                // of the URL.
                                BibSubfieldTag tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(856,' ',' ','u',"http://www.google.com");
                                tag.addSubfield(new Subfield('z',"joejoe"));
                                tbac.testBib.addSubfieldTagToList(tag); 

                                //Bib checked out to admin
                                setup.add(tbac);
                                // Checking out the only copy makes the status "2" and local
                                // availability 0 of 1.
                                TestCircHelper.checkOutCopy(tbac.getCopyID(), TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID());

                                // Test for AdditionalInfo Field are done here
                                TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);

                                //TITLE DATA
                                assertEquals("title", tbac.getTitle(), rec.getTitle());
                                assertEquals("responsibility", tbac.getResponsibility(), rec.getResponsibility());
                                // The angle-bracket text in the first summary is expected back
                                // unchanged.
                                assertEquals("summary", "This is <b> the summary.", rec.getSummaryList().get(0));
                                assertEquals("summary", "This is also the summary.", rec.getSummaryList().get(1));
                                assertEquals("callnumber", tbac.getCallNumber(), rec.getCallNumber());
                                // Detail status is a string, unlike TitleRecord's int status.
                                assertEquals("status", String.valueOf(2), rec.getStatus());

                                //HERE WE GET COUNTS
                                //  Numbers here should just match the copies above!!!  
                                assertEquals("availability local", 0, rec.getAvailableLocal());
                                assertEquals("total local", 1, rec.getTotalLocal());
                                assertEquals("availability offsite", 0, rec.getAvailableOffsite());
                                assertEquals("total offsite", 0, rec.getTotalOffsite());

                                AdditionalInfoRecord air = rec.getAdditionalInfoRecord();
                                // titlesBy equals the bib's author as TestBibAndCopy reports it.
                                assertEquals("titles by", tbac.getAuthor(), air.getTitlesBy());
                                assertEquals("publisher", "New York : Dial Books for Young Readers, c1987.", air.getPublisher());
                                assertEquals("edition", "1st edition", air.getEdition());
                                // Shows the joined 300 subfields.
                                assertEquals("format", "32 p. : ill. (some col.) ; 24 cm.", air.getFormat());
                                // Standard numbers come back in their displayable forms, helper
                                // value first and added tag second.
                                assertEquals("LCCN", new LCCN(LCCN1).getDisplayable(), air.getLCCNList().get(0));
                                assertEquals("LCCN", new LCCN(LCCN2).getDisplayable(), air.getLCCNList().get(1));
                                assertEquals("ISBN", new ISBN(ISBN1).getDisplayable(), air.getISBNList().get(0));
                                assertEquals("ISBN", new ISBN(ISBN2).getDisplayable(), air.getISBNList().get(1));
                                assertEquals("ISSN", new ISSN(ISSN1).getDisplayable(), air.getISSNList().get(0));
                                assertEquals("ISSN", new ISSN(ISSN2).getDisplayable(), air.getISSNList().get(1));      
                                // Each 521 note is its prefix plus its subfield values joined with
                                // spaces.
                                assertEquals("target audience", "Reading grade level: 7.2 Lanvalix Library Resources", air.getTargetAudienceList().get(0));
                                assertEquals("target audience", "Interest grade level: Young Adult", air.getTargetAudienceList().get(1));
                                // Positions 1 and 3 hold the two series asserted here.
                                assertEquals("series", "Don's Picks", air.getSeriesList().get(1));    
                                assertEquals("series", "Kevin's Picks", air.getSeriesList().get(3));  
                                // With no $z, the URL and its description are the same string.
                                assertEquals("electronic resources", "http://www.barfonme.com", ((ElectronicResourceRecord) air.getElectronicResourceList().get(0)).getUrl());
                                assertEquals("electronic resources", "http://www.barfonme.com", ((ElectronicResourceRecord) air.getElectronicResourceList().get(0)).getUrlDescription());
                                assertEquals("electronic resources", "http://www.google.com", ((ElectronicResourceRecord) air.getElectronicResourceList().get(1)).getUrl());
                                assertEquals("electronic resources", "joejoe", ((ElectronicResourceRecord) air.getElectronicResourceList().get(1)).getUrlDescription());

                } finally {
                                setup.removeAdds();
                }
}

//----------------------------------------------------------------------------
// titledetail method should return a TitleDetail object with quiz info set
public void testTitleDetails_getsAllFields_QuizInfo() throws Exception {
                // Adds two quizzes that share the bib's ISBN and turns on the site's
                // reading-program and reading-level flags. The quiz list must then show points
                // "11.0" for the first quiz and "69.0" for the second. The quizzes were built with
                // the arguments 110 and 690, the same one-tenth display seen in
                // testSearch_LimitByReadingProgram.
                try {
                                //SET UP
                                setup.trackAdds();
                                setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
                                Long siteID = setup.getSiteID();

                                String ISBN1 = RandomHelper.getISBN();

                                TestBibAndCopy tbc = new TestBibAndCopy();
                                tbc.setIsbn(ISBN1);
                                setup.add(tbc);

                                //create 2 Quizzes
                                TestQuiz arQuiz = TestQuiz.makeFABQuiz(1L, RandomHelper.getDigits(4), 110L, 5L, "20", null, null, new StandardNumber[]{new ISBN(ISBN1)});
                                setup.add(arQuiz);
                                arQuiz.setBibID(tbc.getBibID());

                                // The second quiz is service type 2, so it follows the type 1 quiz
                                // in the list.
                                TestQuiz rcQuiz = TestQuiz.makeFABQuiz(2L, RandomHelper.getDigits(4), 690L, 5L, "40", null, null, new StandardNumber[]{new ISBN(ISBN1)});
                                setup.add(rcQuiz);
                                rcQuiz.setBibID(tbc.getBibID());

                                //turn on site flags
                                DCPITestSetup.setUseAcceleratedReader(setup.getConnection(), siteID, true);
                                // The flags are set after the quizzes exist and before the detail
                                // request reads them.
                                DCPITestSetup.setUseReadingCounts(setup.getConnection(), siteID, true);
                                TestSiteHelper.setUseFountasAndPinnell(siteID,true);
                                TestSiteHelper.setUseLexile(siteID,true);

                                // The last argument is false here; the invalid-bib test passes
                                // true.
                                TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbc.getBibID(), false);

                                //Quiz Info
                                assertEquals("ar data", "11.0", ((QuizRecord) rec.getQuizInfoRecord().getQuizList().get(0)).getPoints());
                                // Index 0 is the type 1 quiz and index 1 the type 2 quiz, the same
                                // order the search test showed.
                                assertEquals("rc data", "69.0", ((QuizRecord) rec.getQuizInfoRecord().getQuizList().get(1)).getPoints());

                } finally {
                                setup.removeAdds();
                }
}

//----------------------------------------------------------------------------
// a new TitleDetailRecord should have no field set to null
public void testTitleDetails_NoNulls() throws Exception {
                // A new TitleDetailRecord has non-null strings and sub-records and zero counts,
                // with nothing loaded from the database. trackAdds and removeAdds are still called
                // around it.
                try {
                                //SET UP
                                setup.trackAdds();

                                // Built with the no-argument constructor, so these checks cover
                                // field defaults only.
                                TitleDetailRecord rec = new TitleDetailRecord();

                                assertNotNull("Title", rec.getTitle());
                                assertNotNull("Responsibility", rec.getResponsibility());
                                assertNotNull("SummaryList", rec.getSummaryList());
                                assertNotNull("CallNumber", rec.getCallNumber());
                                assertNotNull("Status",rec.getStatus());
                                assertNotNull("TitleDetailsLink",rec.getTitleDetailsLink());
                                assertNotNull("ContentImageLink",rec.getContentImageLink());

                                assertNotNull("AdditionalInfoRecord", rec.getAdditionalInfoRecord());
                                assertNotNull("QuizInfoRecord", rec.getQuizInfoRecord());
                                assertNotNull("AwardInfoRecord", rec.getAwardInfoRecord());
                                assertNotNull("ReviewInfoRecord", rec.getReviewInfoRecord());

                                // these are longs
                                assertEquals("AvailableLocal", 0, rec.getAvailableLocal());         
                                // The count getters return primitives, so they are compared with 0
                                // rather than checked for null.
                                assertEquals("TotalLocal", 0, rec.getTotalLocal());
                                assertEquals("AvailableOffsite", 0, rec.getAvailableOffsite());
                                assertEquals("TotalOffsite", 0, rec.getTotalOffsite());                 

                } finally {
                                setup.removeAdds();
                }
}

//----------------------------------------------------------------------------
// adddtionalinfo object should have no field set to null
public void testAdditionalInfoRecord_NoNulls() throws Exception {
                // Every string and list on a new AdditionalInfoRecord starts non-null.
                try {
                                //SET UP
                                setup.trackAdds();

                                AdditionalInfoRecord rec = new AdditionalInfoRecord();

                                assertNotNull("TitlesBy", rec.getTitlesBy());
                                assertNotNull("Publisher", rec.getPublisher());
                                assertNotNull("Edition", rec.getEdition());
                                assertNotNull("Format", rec.getFormat());
                                assertNotNull("LCCNList", rec.getLCCNList());
                                assertNotNull("ISBNList", rec.getISBNList());
                                assertNotNull("ISSNList", rec.getISSNList());
                                assertNotNull("TargetAudienceList", rec.getTargetAudienceList());
                                assertNotNull("SeriesList", rec.getSeriesList());
                                assertNotNull("ElectronicResourceList", rec.getElectronicResourceList());

                } finally {
                                setup.removeAdds();
                }
}

//----------------------------------------------------------------------------
// adddtionalinfo object should have no field set to null
// RDA version of testAdditionalInfoRecord_NoNulls
public void testAdditionalInfoRecord_NoNulls_RDAVersion() throws Exception {
                // The same checks as the previous test, plus the publication prompt list and the
                // 33X term prompt list.
                try {
                                //SET UP
                                setup.trackAdds();

                                AdditionalInfoRecord rec = new AdditionalInfoRecord();

                                assertNotNull("TitlesBy", rec.getTitlesBy());
                                assertNotNull("Individual Publisher", rec.getPublisher());
                                assertNotNull("Edition", rec.getEdition());
                                assertNotNull("Format", rec.getFormat());
                                assertNotNull("LCCNList", rec.getLCCNList());
                                assertNotNull("ISBNList", rec.getISBNList());
                                assertNotNull("ISSNList", rec.getISSNList());
                                assertNotNull("TargetAudienceList", rec.getTargetAudienceList());
                                assertNotNull("SeriesList", rec.getSeriesList());
                                assertNotNull("ElectronicResourceList", rec.getElectronicResourceList());
                                // These two lists are the fields the previous test does not cover.
                                assertNotNull("Publication prompt value list", rec.getPublicationPromptValueList());
                                assertNotNull("Term 33X prompt value list", rec.getTerm33XPromptValueList());

                } finally {
                                setup.removeAdds();
                }
}

    // Both fields of a new ElectronicResourceRecord start non-null.
    public void testElectronicResourceRecord_NoNulls() throws Exception {
        try {
            setup.trackAdds();
            ElectronicResourceRecord rec = new ElectronicResourceRecord();
            assertNotNull("URL is null", rec.getUrl());
            assertNotNull("Description is null", rec.getUrlDescription());
        } finally {
            setup.removeAdds();
        }
    }

    // A new QuizInfoRecord has a non-null quiz list.
    public void testQuizInfoRecord_NoNulls() throws Exception {
        try {
            setup.trackAdds();
            QuizInfoRecord rec = new QuizInfoRecord();
            assertNotNull("QuizList is null", rec.getQuizList());
        } finally {
            setup.removeAdds();
        }
    }

    // Award lists and the award and group names start non-null.
    public void testAwardInfo_NoNulls() throws Exception {
        try {
            setup.trackAdds();
            AwardInfoRecord rec = new AwardInfoRecord();
            assertNotNull("AwardList",rec.getAwardList());
            AwardRecord awardRecord = new AwardRecord();
            assertNotNull("AwardName", awardRecord.getAwardName());
            assertNotNull("GroupName", awardRecord.getGroupName());
        } finally {
            setup.removeAdds();
        }
    }

    // The review list and every ReviewRecord string start non-null.
    public void testReviewInfo_NoNulls() throws Exception {
        try {
            setup.trackAdds();
            ReviewInfoRecord rec = new ReviewInfoRecord();
            assertNotNull("ReviewList",rec.getReviewList());
            ReviewRecord reviewRecord = new ReviewRecord();		
            assertNotNull("CreatedAt", reviewRecord.getCreatedAt());
            assertNotNull("Rating", reviewRecord.getRating());
            assertNotNull("Comment", reviewRecord.getComment());
            assertNotNull("DigitalContentDisplayName", reviewRecord.getDigitalContentDisplayName());
            assertNotNull("DigitalContentPath", reviewRecord.getDigitalContentPath());
            assertNotNull("DigitalReviewerName", reviewRecord.getReviewerName());
        } finally {
            setup.removeAdds();
        }
    }

    // Bib ID and title start non-null, and material type starts at 0.
    public void testSuggestedTitleRecord_NoNulls() throws Exception {
        try {
            setup.trackAdds();
            SuggestedTitleRecord rec = new SuggestedTitleRecord();
            assertNotNull("BibID",rec.getBibID());
            assertNotNull("Title", rec.getTitle());
            // Material type is a primitive, so it starts at 0.
            assertEquals(0, rec.getMaterialType());
        } finally {
            setup.removeAdds();
        }
    }

    // Three awards in the group 'Literary Prizes' are added as Award3, Award1 and Award2. They
    // must come back sorted by name: Award1, Award2, Award3, which is awardName[1], awardName[2],
    // awardName[0].
    public void testTitleDetails_getAllFields_Awards() throws Exception {
        try {
            setup.trackAdds();
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");		
            // Award display is allowed before the detail is fetched.
            setup.setAllowAwardWinners(setup.getConnection(), true);
            String ISBN1 = RandomHelper.getISBN();

            TestBibAndCopy tbc = new TestBibAndCopy();
            tbc.setIsbn(ISBN1);
            setup.add(tbc);

            TestAwards awards = new TestAwards();
            // The array's order is the insertion order, deliberately different from the sorted
            // order.
            String[] awardName = { "Award3", "Award1", "Award2" };
                        //awards are expected back in alphabetical order by award name
            awards.addAward("Literary Prizes", awardName[0], new ISBN(ISBN1));
            awards.addAward("Literary Prizes", awardName[1], new ISBN(ISBN1));
            awards.addAward("Literary Prizes", awardName[2], new ISBN(ISBN1));                        
            // All three awards share the bib's ISBN.
            setup.add(awards);			

            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbc.getBibID(), false);

            // List index 0 must hold awardName[1], "Award1".
            assertEquals("wrong award 1", awardName[1], rec.getAwardInfoRecord().getAwardList().get(0).getAwardName());
            assertEquals("wrong award 1", "Literary Prizes", rec.getAwardInfoRecord().getAwardList().get(0).getGroupName());
            assertEquals("wrong award 2", awardName[2], rec.getAwardInfoRecord().getAwardList().get(1).getAwardName());
            assertEquals("wrong award 2", "Literary Prizes", rec.getAwardInfoRecord().getAwardList().get(1).getGroupName());
            assertEquals("wrong award 3", awardName[0], rec.getAwardInfoRecord().getAwardList().get(2).getAwardName());
            assertEquals("wrong award 3", "Literary Prizes", rec.getAwardInfoRecord().getAwardList().get(2).getGroupName());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Checks that an unknown bib ID yields a specific, helpful error message.
     */
    public void testTitleDetails_invalidBibThrowsJSONError() throws Exception {
        try {
            setup.trackAdds();
            try {
                // -1 is not a bib this test created. The trailing true differs from the other
                // getTitleDetail calls, which pass false.
                CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), -1L, true);
                fail("should have blown up");
            } catch(CogniteAPIException cex) {
                // An unknown bib maps to the Unknown error code, not to a dedicated one.
                assertEquals("Error code no good", CogniteAPIException.CogniteAPIErrorCode.Unknown, cex.getCogniteAPIError());
                // contains() allows text around the message, which must name both the bib ID -1
                // and the site ID.
                assertEquals("Error message no good", true, cex.getMessage().contains("Could not find TitleDetailFacade for bibID: " + -1 + " siteID: " + setup.getSiteID()));
            }            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Stores a TitlePeek image in the cache for a random isbn.
     * 
     * This test tests CatalogViewService code that calls TitlePeekManager to get the 
     * image to be put into a JSON response.
     */
    public void testTitleDetails_getAllFields_DCPI() throws Exception {
        try {
            setup.trackAdds();
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
            setup.setAllowAwardWinners(setup.getConnection(), true);
            ISBN isbn = new ISBN(RandomHelper.getISBN());

            TestBibAndCopy tbc = new TestBibAndCopy();
            tbc.setIsbn(isbn.getDisplayable());
            setup.add(tbc);

            // prepopulate the file cache element through the EJB facade and in the local cache
            UtilTestFacade utf = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            // The key value 12345 is stored through the facade and in this JVM's cache; the
            // expected link below is built from it.
            utf.setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", "12345");
            URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", "12345");			

            //create a mock image
            String cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("12345");
            // The cache directory must exist before the GIF is written.
            TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(true);            
            File cachedTPImage = new File(cachePath + "\\" + isbn.getSortable() + ".gif");            
            byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
            FileHelper.write(gifdata, cachedTPImage, false);            

            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbc.getBibID(), false);
            // Title detail builds its details link the same way the search's TitleRecord does.
            assertEquals("titleDetailsLink", "/common/titledetailinfo.jsp?context=" + UserContext.getMyContextName() + "&site=" + setup.getSiteID() + "&bibID=" + tbc.getBibID(), rec.getTitleDetailsLink());
            // The link is the key value and the sortable-ISBN file name written above.
            assertEquals("TitlePeek image link", "/passthrough?image=" + "12345" + "/" + isbn.getSortable() + ".gif", rec.getContentImageLink());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests for current contentImageLink
     */
    public void testContentImageLinkSize() throws Exception {
        // The server starts before try, so finally can always stop it.
        tpServer = new MockTitlepeekServer();
        try {

            setup.trackAdds();
            // This local cs hides the cs field inside this method. It is added after trackAdds, so
            // removeAdds removes it.
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCustomerNumber("9999999");
            cs.setAllowTitlePeek(true);
            setup.add(cs);

            //Have isbn make a call to titlepeek
            TestBibAndCopy tbac = new TestBibAndCopy();
            tbac.setIsbn(RandomHelper.getISBN());
            tbac.setCallNumber("123");
            setup.add(tbac);

            //Just to make sure sorting is good
            TestBibAndCopy tbac2 = new TestBibAndCopy();
            tbac2.setIsbn(RandomHelper.getISBN());
            tbac2.setCallNumber("234");
            setup.add(tbac2);

            //create cache isbns
            TitlePeekManager.testCreateCachedISBN(tbac.getIsbn(), 2, false, 1000, 151, 200);
            // The two cache entries differ only in the third argument. tbac (false) gets a real
            // 151 by 200 cover and tbac2 (true) the default cover, and the test checks this in
            // title detail, search and shelf browse.
            TitlePeekManager.testCreateCachedISBN(tbac2.getIsbn(), 2, true, 1000, 151, 200);

            // read the file cache element through the EJB facade
            UtilTestFacade utf = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
            // The cache key value is read back from the server side, so the expected links use
            // whatever value the server holds.
            String cacheElem = utf.getFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query");
            //Create url ref to image, check width and height of calls

            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
            // The cover link for tbac uses that key and the raw ISBN plus .gif.
            assertEquals("ISBN 1", "/passthrough?image=" + cacheElem + "/" + tbac.getIsbn() + ".gif" , rec.getContentImageLink());

            // The image is downloaded through the link and decoded, so its width and height show
            // the passthrough serves the cached 151 by 200 image.
            BufferedImage bi = ImageUtils.loadImageFromURL(TitlePeekManagerTest.getLocalHost() + rec.getContentImageLink(), false);

            //Determined by how the test image is created in this specific test, 151 x 200
            assertEquals("Image width should be 151", 151, bi.getWidth());
            assertEquals("Image height should be 200", 200, bi.getHeight());

            // tbac2's entry has no usable cover, so the detail falls back to the default cover
            // path.
            rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);		
            // The default cover path is the same in detail, search and shelf browse results.
            assertEquals("ISBN 2", "/images/template/cognite_default_cover_large.png" , rec.getContentImageLink());		

            // Searching by tbac's title must return just tbac.
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbac.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            // A null digital type keeps this a plain catalog search.
            request.setDigitalSearchType(null);

            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false).getTitles();

            assertEquals("wrong size", 1, recs.size());			
            TitleRecord record = recs.iterator().next(); 

            assertEquals("TitleRecord Check: ISBN 1", "/passthrough?image=" + cacheElem + "/" + tbac.getIsbn() + ".gif" , record.getContentImageLink());

            bi = ImageUtils.loadImageFromURL(TitlePeekManagerTest.getLocalHost() + record.getContentImageLink(), false);			
            assertEquals("Image width should be 151", 151, bi.getWidth());
            assertEquals("Image height should be 200", 200, bi.getHeight());

            // The request is reused with only the search string changed, to look up tbac2.
            request.setSearchString(tbac2.getTitle());
            recs = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false).getTitles();
            assertEquals("wrong size", 1, recs.size());			
            record = recs.iterator().next();
            assertEquals("TitleRecord Check: ISBN 2", "/images/template/cognite_default_cover_large.png" , record.getContentImageLink());		

            //SHELF BROWSE
            ShelfBrowseResults sbr = CatalogViewServiceTestHelper.shelfBrowse(new RestSession(setup.getSiteID()), UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), null);
            // Shelf browse from tbac returns both bibs. Call numbers 123 and 234 put tbac at index
            // 0 and tbac2 at index 1.
            assertEquals("size", 2, sbr.getTitles().size());

            TitleRecord tr = sbr.getTitles().get(0);
            TitleRecord tr2 = sbr.getTitles().get(1);		

            // Shelf browse entries carry the same cover links as search and detail.
            assertEquals("Should be actual cover image", "/passthrough?image=" + cacheElem + "/" + tbac.getIsbn() + ".gif", tr.getContentImageLink());		
            assertEquals("Should be default cover image", "/images/template/cognite_default_cover_large.png", tr2.getContentImageLink());
            bi = ImageUtils.loadImageFromURL(TitlePeekManagerTest.getLocalHost() + tr.getContentImageLink(), false);		
            assertEquals("Image width should be 151", 151, bi.getWidth());
            assertEquals("Image height should be 200", 200, bi.getHeight());						
        } finally {
            // Rows are removed before the mock server is stopped.
            setup.removeAdds();
            tpServer.stopServer();
        }		
    }

    // Three reviews on tbac and one on tbac2. The detail lists the three for tbac and averages
    // ratings 5, 1 and 3 to "3.0". The order is rev2_noComments, rev_noComments, rev3_Comments. A
    // null comment comes back as an empty string, the review created without a patron shows as
    // "Guest", and the attachment name and path come from the review's file fields.
    public void testTitleDetails_Reviews() throws Exception {
        try {
            setup.trackAdds();
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCustomerNumber("9999999");
            // With display review name option 1, the assertions below expect reviewers shown by
            // full name.
            cs.setDisplayReviewNameOption(1);			
            setup.add(cs);
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);

            TestPatron pat1 = TestPatron.getInstance();
            setup.add(pat1);

            TestPatron pat2 = TestPatron.getInstance();
            setup.add(pat2);

            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);

            TestBibAndCopy tbac2 = new TestBibAndCopy();
            setup.add(tbac2);

            // Made from the bib ID alone; this is the review later expected with reviewer "Guest".
            TestBibReview rev_noComments = TestBibReview.getInstance(tbac.getBibID());
            rev_noComments.setComments(null);
            rev_noComments.setRating(5);
            setup.add(rev_noComments);

            // A null comment must come back as "", not null.
            TestBibReview rev2_noComments = TestBibReview.getInstance(tbac.getBibID(), pat1.getPatronID());
            rev2_noComments.setComments(null);
            rev2_noComments.setRating(1);
            setup.add(rev2_noComments);

            // The tbac2 review must stay out of tbac's list and average: (5 + 1 + 3) / 3 = 3.0,
            // and the 2 is not counted.
            TestBibReview rev_wrongBib = TestBibReview.getInstance(tbac2.getBibID(), pat1.getPatronID());
            rev_wrongBib.setRating(2);
            setup.add(rev_wrongBib);

            // The only review with a comment and an attached file.
            TestBibReview rev3_Comments = TestBibReview.getInstance(tbac.getBibID(), pat.getPatronID(), 3, "This book was..<b>whatever", true);
            rev3_Comments.setFileName("dummyfile.txt");
            rev3_Comments.setFileDisplayName("Dummy Name");
            setup.add(rev3_Comments);

            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
            // Three reviews of tbac.
            assertEquals("wrong review size", 3, rec.getReviewInfoRecord().getReviewList().size());
            // 9 / 3 = 3.0, returned as the string "3.0".
            assertEquals("Average Review", "3.0", rec.getReviewInfoRecord().getReviewAverage());

            // Index 0 is expected to be pat1's rating-1 review.
            ReviewRecord revrec = rec.getReviewInfoRecord().getReviewList().get(0);
            assertEquals("wrong review", String.valueOf(rev2_noComments.getRating()), revrec.getRating());
            assertEquals("created", rev2_noComments.getCreated().toString(), revrec.getCreatedAt());
            assertEquals("comment", "", revrec.getComment());
            assertEquals("reviewer", pat1.getFullName(), revrec.getReviewerName());
            assertEquals("attachment name", "", revrec.getDigitalContentDisplayName());
            assertEquals("attachment path", "", revrec.getDigitalContentPath());		

            revrec = rec.getReviewInfoRecord().getReviewList().get(1);
            assertEquals("rating", String.valueOf(rev_noComments.getRating()), revrec.getRating());
            assertEquals("created", rev_noComments.getCreated().toString(), revrec.getCreatedAt());
            assertEquals("comment", "", revrec.getComment());
            // The review without a patron shows the reviewer name "Guest".
            assertEquals("reviewer", "Guest", revrec.getReviewerName());
            assertEquals("attachment name", "", revrec.getDigitalContentDisplayName());
            assertEquals("attachment path", "", revrec.getDigitalContentPath());						

            revrec = rec.getReviewInfoRecord().getReviewList().get(2);
            assertEquals("wrong review", String.valueOf(rev3_Comments.getRating()), revrec.getRating());
            assertEquals("created", rev3_Comments.getCreated().toString(), revrec.getCreatedAt());
            assertEquals("comment", rev3_Comments.getComments(), revrec.getComment());
            assertEquals("reviewer", pat.getFullName(), revrec.getReviewerName());
            assertEquals("attachment name", "Dummy Name", revrec.getDigitalContentDisplayName());
            assertEquals("attachment path", "dummyfile.txt", revrec.getDigitalContentPath());						

        } finally {

            setup.removeAdds();
        }
    }

    // After login, isAlreadyReviewedByUser is true only for the bib this patron reviewed.
    public void testTitleDetails_AlreadyReviewedByUser() throws Exception {
        try {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);

            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);

            TestBibAndCopy tbac2 = new TestBibAndCopy();
            setup.add(tbac2);

            // The comment is nulled; the flag depends only on the review existing.
            TestBibReview rev_noComments = TestBibReview.getInstance(tbac.getBibID(), pat.getPatronID());
            rev_noComments.setComments(null);
            setup.add(rev_noComments);
            RestSession session = new RestSession(setup.getSiteID());			
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);

            // The session overload of getTitleDetail makes the request as the logged-in patron.
            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
            assertEquals("Is Already Reviewed By User", true, rec.getReviewInfoRecord().isAlreadyReviewedByUser());

            rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);
            assertEquals("Is Already Reviewed By User", false, rec.getReviewInfoRecord().isAlreadyReviewedByUser());
        } finally {
            setup.removeAdds();
        }
    }


    // A ready hold on tbac. The detail shows an expiry 21 days from today formatted M/d/yyyy, no
    // placed date, the hold ID, a pick-up message and no option to hold again. For tbac2 every
    // hold field is null and placing a hold is allowed.
    public void testTitleDetails_HeldByUser() throws Exception {
        try {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);

            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);

            TestBibAndCopy tbac2 = new TestBibAndCopy();
            setup.add(tbac2);

            // createReady makes a hold already in the ready state for this patron and bib.
            TestHoldCopy hold = TestHoldCopy.createReady(pat, tbac);
            setup.add(hold);

            RestSession session = new RestSession(setup.getSiteID());			
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);

            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
            // The expected expiry is computed now as today plus 21 days, not read from the hold.
            Timestamp readyDate = TimestampHelper.addDaysToNow(21);
            // M/d/yyyy prints month and day without leading zeros.
            SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
            assertEquals("Hold expires", sdf.format(readyDate), rec.getHoldInfoRecord().getDateExpires());
            assertEquals("Hold placed", null, rec.getHoldInfoRecord().getDatePlaced());
            assertEquals("Hold id", hold.getHoldID(), rec.getHoldInfoRecord().getHoldID());
            // A patron with a ready hold on the title cannot place another.
            assertEquals("can place hold", Boolean.FALSE, rec.getHoldInfoRecord().getCanPlaceHold());
            assertEquals("hold detail", "(Pick up before " + sdf.format(readyDate) + ")", rec.getHoldInfoRecord().getHoldDetail());

            rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);
            assertEquals("Hold expires", null, rec.getHoldInfoRecord().getDateExpires());
            assertEquals("Hold placed", null, rec.getHoldInfoRecord().getDatePlaced());
            assertEquals("Hold id", null, rec.getHoldInfoRecord().getHoldID());
            // A title with no hold for this patron allows placing one.
            assertEquals("can place hold", new Boolean(true), rec.getHoldInfoRecord().getCanPlaceHold());
            assertEquals("hold detail", null, rec.getHoldInfoRecord().getHoldDetail());

        } finally {
            setup.removeAdds();
        }
    }

    // Shelf number is the shelf the patron put the bib on, 0 here, and null for a bib on no shelf.
    public void testTitleDetails_ShelfNumber() throws Exception{
        try {
            setup.trackAdds();

            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);

            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);

            TestBibAndCopy tbac2 = new TestBibAndCopy();
            setup.add(tbac2);

            // Shelf 0 is a real shelf number, distinct from the null returned for no shelf.
            TestBibHelper.addBibToShelf(setup, tbac, pat, 0);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), 
                    setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);
            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);

            // Compared as Integer 0, not as null.
            assertEquals("Shelf number", Integer.valueOf(0), rec.getShelfNumber());

            rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);
            // tbac2 is on no shelf, so the field is null.
            assertEquals("Shelf number", null, rec.getShelfNumber());
        } finally {
            setup.removeAdds();
        }
    }

    // isInUsersBooklist reflects whether the bib is in the logged-in patron's list.
    public void testTitleDetails_InBookList() throws Exception {
        try {
            setup.trackAdds();

            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);

            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);

            TestBibAndCopy tbac2 = new TestBibAndCopy();
            setup.add(tbac2);

            // The list belongs to the patron's user ID and holds only tbac.
            TestMyList list = TestMyList.getInstance(pat.getUserID());
            list.addBibToMyList(tbac);
            setup.add(list);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), 
                    setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);
            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);

            // Only tbac is in the list.
            assertEquals("In book list", true, rec.isInUsersBooklist());

            rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);
            assertEquals("In book list", false, rec.isInUsersBooklist());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * You May Also Like
     */
    public void testGetYouMayAlsoLike() throws Exception 
    {
        try {
            setup.trackAdds();
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            TestBibAndCopy bib = new TestBibAndCopy();
            // Five bibs fill the five suggestion slots.
            TestBibAndCopy [] suggestedBibs = TestBibAndCopy.createArray(5);

            setup.add(bib);
            setup.add(suggestedBibs);

            // Suggestions are written straight onto the default site's SiteBib row. Slots 1 to 5
            // must come back in slot order as bib ID strings.
            SiteBib sb = SiteBib.findByNewPrimaryKey(setup.getSiteID(), bib.getBibID());
            sb.setSuggestedBibID1( suggestedBibs[0].getBibID() );
            sb.setSuggestedBibID2( suggestedBibs[1].getBibID() );
            sb.setSuggestedBibID3( suggestedBibs[2].getBibID() );
            sb.setSuggestedBibID4( suggestedBibs[3].getBibID() );
            sb.setSuggestedBibID5( suggestedBibs[4].getBibID() );
            // Along with the slots, suggestionsLastUpdated is set 14 days in the past.
            sb.setSuggestionsLastUpdated( TimestampHelper.addDaysToNow( -14 ) );
            // The updated entity is stored before the REST call reads it.
            sb = (SiteBib) EJBHelper.update( sb );

            // Context, site and the bib ID whose suggestions are wanted.
            List<SuggestedTitleRecord> recs = CatalogViewServiceTestHelper.getSuggestedTitles(
                    new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(),
                    setup.getSiteID(),
                    bib.getBibID());

            assertEquals("wrong size", 5, recs.size() );
            // Bib IDs come back as strings, so the expected Long is converted with toString().
            assertEquals("wrong bib", suggestedBibs[0].getBibID().toString(), recs.get(0).getBibID() );
            assertEquals("wrong bib", suggestedBibs[1].getBibID().toString(), recs.get(1).getBibID() );
            assertEquals("wrong bib", suggestedBibs[2].getBibID().toString(), recs.get(2).getBibID() );
            assertEquals("wrong bib", suggestedBibs[3].getBibID().toString(), recs.get(3).getBibID() );
            assertEquals("wrong bib", suggestedBibs[4].getBibID().toString(), recs.get(4).getBibID() );

        } finally {
            setup.removeAdds();
        }
    }

    // Runs the same title search four ways and counts statistics rows by search mode. With no
    // digital type only the plain bib returns and one mode-0 row is written. LOCAL returns the
    // local provider bib, EXTERNAL the mocked external record, and ALL both; each of these adds
    // one mode-3 row, for totals of 1, 2 and 3, while the mode-0 count stays at 1.
    public void testSearchDCPI_OptionDigitalResourceSearch() throws Exception 
    {
        try {
            setup.trackAdds();

            // The site's customer number is changed on the entity and saved, then the DCPI
            // subscriber and access control are reset, in that order.
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            cs.setCustomerNumber("1206579");
            EJBHelper.update(cs);
            // The provider created below uses the access control and subscriber that this reset
            // leaves in setup.
            setup.resetDcpiSubscriberAndAccessControl();

            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);

            TestBib tbLocal = new TestBib();
            tbLocal.setTitle("title");
            setup.add(tbLocal);


            TestBib tbLocalDCPI = new TestBib();
            // The title 'title A' still matches the search string 'title'.
            tbLocalDCPI.setTitle(tbLocal.getTitle()+ " A");
            tbLocalDCPI.setBibType(localProvider.getBibType());
            // The match tag, bib type and provider ID make this the local digital bib that LOCAL
            // returns.
            tbLocalDCPI.addSubfieldTagToList(localProvider.createMatchTag());
            tbLocalDCPI.setDigitalContentProviderID(localProvider.getDigitalContentProviderID());
            setup.add(tbLocalDCPI);


            TestDcpiProvider provider = TestDcpiProvider.getInstance( setup.getDcpiAccessControl(), setup.getSubscriber() );
            setup.add( provider );


            TestDcpiRecord rec = TestDcpiRecord.getInstance( provider );
            setup.add( rec );

            // The mock answer is registered for the search string 'title', so EXTERNAL and ALL
            // return rec.
            TestDcpiHelper.addMockSearchResult(
                    setup.getSubscriber(), 
                    TestDcpiHelper.createQueryDataForDCPISearch( setup.getSiteID(), tbLocal.getTitle() ), 
                    DcpiSpecs.SortType.TITLE, 
                    provider.getCollection( 0 ),
                    new TestDcpiRecord [] { rec });


            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            // No digital type: a plain search, returning only tbLocal.
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            assertEquals("wrong size", 1, recs.size() );
            TitleRecord record = recs.iterator().next();
            assertEquals("wrong record", tbLocal.getTitle(), record.getTitle() );

            // A plain search writes no mode-3 row.
            long count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 3" );
            assertEquals("Should have no media search stat.", 0L, count);

            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 0" );
            assertEquals("Should have one basic search stat.", 1L, count);

            // LOCAL limits the digital search to local provider bibs.
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setDigitalSearchType("LOCAL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            // Only tbLocalDCPI; the plain bib is not returned once a digital type is given.
            assertEquals("wrong size", 1, recs.size() );
            record = recs.iterator().next();
            assertEquals("wrong record", tbLocalDCPI.getTitle(), record.getTitle() );

            // The first digital search gives one mode-3 row.
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 3" );
            assertEquals("Should have one media search stat.", 1L, count);

            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 0" );
            assertEquals("Should have one basic search stat.", 1L, count);


            // EXTERNAL asks only the mocked external provider.
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setDigitalSearchType("EXTERNAL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            // Only rec, the registered mock record.
            assertEquals("wrong size", 1, recs.size() );
            record = recs.iterator().next();
            assertEquals("wrong record", rec.getTitle(), record.getTitle() );

            // Second digital search, second mode-3 row.
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 3" );
            assertEquals("Should have two media search stat.", 2L, count);

            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 0" );
            assertEquals("Should have one basic search stat.", 1L, count);


            // ALL merges the local and external digital results.
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setDigitalSearchType("ALL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            // The local provider bib comes first and the external record second. Both have
            // relative resource URLs.
            assertEquals("wrong size", 2, recs.size() );
            Iterator<TitleRecord> itr = recs.iterator();

            record = itr.next();
            assertEquals("wrong record", tbLocalDCPI.getTitle(), record.getTitle() );
            assertTrue("electronicResourceURLIsRelative", record.isElectronicResourceIsRelative());

            record = itr.next();
            assertEquals("wrong record", rec.getTitle(), record.getTitle() );
            assertTrue("electronicResourceURLIsRelative", record.isElectronicResourceIsRelative());

            // Third digital search, third mode-3 row, while the plain search count stays at 1.
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 3" );
            assertEquals("Should have three media search stat.", 3L, count);


            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 0" );
            assertEquals("Should have one basic search stat.", 1L, count);   
        } finally {
            setup.removeAdds();
        }        
    }


    // Twelve local digital bibs titled 'Bob ...' page as 10 and then 2. Setting newSearch to true
    // again while on page 1 still returns 2 records, so the flag does not move the request back to
    // page 0.
    public void testSearchDCPI_Paging() throws Exception 
    {
        try {
            setup.trackAdds();

            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            cs.setCustomerNumber("1206579");
            EJBHelper.update(cs);
            setup.resetDcpiSubscriberAndAccessControl();

            TestDigitalContentProvider localProvider = TestDigitalContentProvider.createSafariMontage();
            setup.add(localProvider);

            String commonTerm = "Bob";
            // Twelve bibs, so a 10-per-page search leaves 2 for page 1.
            TestBib [] bibs = TestBib.createArray(12);
            // Each title is prefixed with the common term and linked to the local provider with
            // its bib type.
            for (TestBib bib : bibs) {
                bib.setTitle(commonTerm + " " +bib.getTitle());
                bib.setBibType(localProvider.getBibType());
                bib.setDigitalContentProviderID(localProvider.getDigitalContentProviderID());

            }
            setup.add(bibs);

            RestSession session = new RestSession(setup.getSiteID());
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), commonTerm);
            request.setDigitalSearchType("ALL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("3");

            // ok, view first page
            request.setPageNumber(0);
            // Page 0 is marked as a new search.
            request.setNewSearch(Boolean.TRUE);
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    session, 
                    request,
                    false).getTitles();
            // 10 of the 12 records.
            assertEquals("should have 10 recs", 10, recs.size());

            // now view second page
            request.setPageNumber(1);
            // Page 1 continues the previous search.
            request.setNewSearch(Boolean.FALSE);
            recs = CatalogViewServiceTestHelper.searchTitles(
                    session, 
                    request,
                    false).getTitles();
            // 12 - 10 = 2 records.
            assertEquals("should have 2 recs", 2, recs.size());      

            // new search flag set again while still on the second page
            request.setNewSearch(Boolean.TRUE);
            // Page 1 with newSearch true still returns the last 2.
            recs = CatalogViewServiceTestHelper.searchTitles(
                    session, 
                    request,
                    false).getTitles();
            // Same two records as the page-1 request above.
            assertEquals("should have 2 recs", 2, recs.size());
        } finally {
            setup.removeAdds();
        }        
    }


    // Digital type 'all' in lower case behaves like ALL. Only local digital content exists for it
    // to find, so it returns the provider bib and not the plain bib. No external mock result is
    // registered in this test.
    public void testSearchDCPI_OptionDigitalResourceSearch_ignoreCase() throws Exception 
    {
        try {
            setup.trackAdds();

            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);

            TestBib tbLocal = new TestBib();
            tbLocal.setTitle("title");
            setup.add(tbLocal);


            TestBib tbLocalDCPI = new TestBib();
            // The title 'title AAA' still matches 'title'.
            tbLocalDCPI.setTitle(tbLocal.getTitle()+ " AAA");
            tbLocalDCPI.setBibType(localProvider.getBibType());
            tbLocalDCPI.addSubfieldTagToList(localProvider.createMatchTag());
            tbLocalDCPI.setDigitalContentProviderID(localProvider.getDigitalContentProviderID());
            setup.add(tbLocalDCPI);

            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            // No digital type: only the plain bib.
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            assertEquals("wrong size", 1, recs.size() );
            TitleRecord record = recs.iterator().next();
            assertEquals("wrong record", tbLocal.getTitle(), record.getTitle() );


            // The second request sets no client type or version.
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            // "ALL".toLowerCase() gives "all"; the service accepts it in any case.
            request.setDigitalSearchType("ALL".toLowerCase());
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            // One record, the local provider bib.
            assertEquals("wrong size", 1, recs.size() );
            Iterator<TitleRecord> itr = recs.iterator();

            record = itr.next();
            assertEquals("wrong record", tbLocalDCPI.getTitle(), record.getTitle() );
        } finally {
            setup.removeAdds();
        }        
    }

    // Lower-case 'all' with an external mock result and no local provider bibs returns only the
    // external record.
    public void testSearchDCPI_OptionDigitalResourceSearch_AllFieldsMapped() throws Exception 
    {
        try {
            setup.trackAdds();

            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);

            TestBib tbLocal = new TestBib();
            tbLocal.setTitle("title");
            setup.add(tbLocal);


            TestDcpiProvider provider = TestDcpiProvider.getInstance( setup.getDcpiAccessControl(), setup.getSubscriber() );
            setup.add( provider );


            TestDcpiRecord rec = TestDcpiRecord.getInstance( provider );
            setup.add( rec );

            // The mock is registered for the plain bib's title, so the digital search finds rec.
            TestDcpiHelper.addMockSearchResult(
                    setup.getSubscriber(), 
                    TestDcpiHelper.createQueryDataForDCPISearch( setup.getSiteID(), tbLocal.getTitle() ), 
                    DcpiSpecs.SortType.TITLE, 
                    provider.getCollection( 0 ),
                    new TestDcpiRecord [] { rec });


            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            assertEquals("wrong size", 1, recs.size() );
            TitleRecord record = recs.iterator().next();
            assertEquals("wrong record", tbLocal.getTitle(), record.getTitle() );


            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            // Lower-case type again; the single result must be the external record.
            request.setDigitalSearchType("ALL".toLowerCase());
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            // The plain bib is not part of the digital result.
            assertEquals("wrong size", 1, recs.size() );
            Iterator<TitleRecord> itr = recs.iterator();

            record = itr.next();
            assertEquals("wrong record", rec.getTitle(), record.getTitle() );
        } finally {
            setup.removeAdds();
        }        
    }


    // Two external records from the mock 'bears' result. The first keeps its GUID, has no
    // title-details link, and has passthrough links for both its image and its provider icon.
    public void testSearchDCPI_LinksDCPIRedirector() throws Exception 
    {
        try {
            setup.trackAdds();

            TestDcpiProvider provider = TestDcpiProvider.getInstance( setup.getDcpiAccessControl(), setup.getSubscriber() );
            setup.add( provider );

            // Two records for the provider with the argument 1 and no collections. The mock result
            // lists them under the provider's first collection.
            TestDcpiRecord [] tbs = TestDcpiRecord.createArray( 2, provider, 1, new TestDcpiCollection [] {} );
            setup.add( tbs );

            // The registered search string 'bears' matches the request below.
            TestDcpiHelper.addMockSearchResult(
                    setup.getSubscriber(), 
                    TestDcpiHelper.createQueryDataForDCPISearch( setup.getSiteID(), "bears" ), 
                    DcpiSpecs.SortType.TITLE, 
                    provider.getCollection( 0 ),
                    tbs );


            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), "bears");
            request.setDigitalSearchType("ALL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            assertEquals("wrong size", 2, recs.size() );
            Iterator<TitleRecord> itr = recs.iterator();

            TitleRecord record = itr.next();
            // Records come back in mock order; the first carries tbs[0]'s GUID.
            assertEquals("wrong record", tbs[0].getRecordGUID(), record.getDcpiRecordGUID() );
            assertEquals("digital resource search should not contain link to title details in destiny", "", record.getTitleDetailsLink() );
            // External cover and icon images are both served through the passthrough servlet.
            assertTrue("content image link", record.getContentImageLink().startsWith("/passthrough?image=") );

            assertTrue("provider icon link", record.getProviderIconLink().startsWith("/passthrough?image=") );
        } finally {
            setup.removeAdds();
        }        
    }

    // The same provider's bibs sit on the default site, another site and a media site. A digital
    // search from the default site returns only the default site's bib.
    public void testGetKeywordList_DigitalMedia_DoesNotSearchAcrossDistrict() throws Exception {
        try {
            setup.trackAdds();

            // create a DCP
            TestDigitalContentProvider dcp = TestDigitalContentProvider.getInstance();
            dcp.setBibType(5);
            dcp.setName("Safari Montage");
            setup.add(dcp);
            // A second site to hold a bib the search must leave out.
            TestSite otherSite = new TestSite(true, false, false);
            setup.add(otherSite);
            // A media site, holding the third bib.
            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);

            // associate the dcp to three bibs

            TestBib localBib = new TestBib("Bears and me");
            // All three bibs share the provider and its bib type; only their sites differ.
            localBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            localBib.setBibType(dcp.getBibType());
            setup.add(localBib);

            TestBib otherBib = new TestBib("Bears and you");
            otherBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            otherBib.setBibType(dcp.getBibType());
            // otherBib goes to otherSite.
            setup.add(otherBib, otherSite);

            TestBib mediaBib = new TestBib("Bears and everyone");
            mediaBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            mediaBib.setBibType(dcp.getBibType());
            // mediaBib goes to the media site.
            setup.add(mediaBib, mediaSite);

            // now pull digital resources from the local site
            // should only find 1
            // required
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), "bears");
            // ALL is the required digital type here; client type and version are optional for this
            // search.
            request.setDigitalSearchType("ALL");
            // optional
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");

            Collection<TitleRecord> recs = CatalogViewServiceTestHelper
                    .searchTitles(new RestSession(setup.getSiteID()), request, false)
                    .getTitles();

            // Only localBib, despite the matching titles on the other two sites.
            assertEquals("wrong size", 1, recs.size());
            TitleRecord tr = (TitleRecord)recs.iterator().next();
            assertEquals("recID", localBib.getBibID(), tr.getID());
        } finally {
            setup.removeAdds();
        }
    }

    // Here the request names the media site while the session stays on the default site. The other
    // site and the media site have digital resources turned off, and guests on the media site may
    // search digital resources. The result is the media site's bib alone.
    public void testGetKeywordList_DigitalMedia_SiteMediaSearch() throws Exception {
        try {
            setup.trackAdds();

            // create a DCP
            TestDigitalContentProvider dcp = TestDigitalContentProvider.getInstance();
            dcp.setBibType(5);
            dcp.setName("Safari Montage");
            setup.add(dcp);
            TestSite otherSite = new TestSite(true, false, false);
            // Digital resources are turned off on the other site.
            otherSite.setAllowDigitalResources(false);
            setup.add(otherSite);

            TestSiteMedia mediaSite = new TestSiteMedia();
            // The media site gets its own customer number and has digital resources turned off as
            // well.
            mediaSite.setCustomerNumber("0011111");
            mediaSite.setAllowDigitalResources(false);
            setup.add(mediaSite);

            // associate the dcp to three bibs

            TestBib localBib = new TestBib("Bears and me");
            localBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            localBib.setBibType(dcp.getBibType());
            setup.add(localBib);

            TestBib otherBib = new TestBib("Bears and you");
            otherBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            otherBib.setBibType(dcp.getBibType());
            setup.add(otherBib, otherSite);

            TestBib mediaBib = new TestBib("Bears and everyone");
            mediaBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            mediaBib.setBibType(dcp.getBibType());
            // mediaBib is the one record the search must return.
            setup.add(mediaBib, mediaSite);

            // now pull digital resources from the mediaSite
            // should only find 1
            // required
            SearchTitlesRequest request = new SearchTitlesRequest(mediaSite.getSiteID(), "bears");
            // The request names mediaSite, so the search scope is the media site, not the
            // session's site.
            request.setDigitalSearchType("ALL");
            // optional
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");

            // Guests on the media site may search digital resources; this grant is added before
            // the search.
            TestPermissionOnRole perm = new TestPermissionOnRole(
                    setup.getGuestRoleID(mediaSite.getSiteID()),
                    Permission.CAT_DIGITAL_RESOURCES_SEARCH);
            setup.add(perm);

            // The session is opened on the default site while the request names the media site.
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper
                    .searchTitles(new RestSession(setup.getSiteID()), request, false)
                    .getTitles();

            // One result, mediaBib.
            assertEquals("number of results (list size)", 1, recs.size());
            TitleRecord tr = (TitleRecord)recs.iterator().next();
            assertEquals("recID", mediaBib.getBibID(), tr.getID());
        } finally {
            setup.removeAdds();
        }
    }

    // Sort option 15 orders by pub date, newest first. Pub dates 2001 to 2005 come back as bibs[4]
    // down to bibs[0].
    public void testSortByPubDateSortsDescending() throws Exception {
        try {
            setup.trackAdds();
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
            TestBib[] bibs = TestBib.createArray(5);
            for (int i = 0; i < bibs.length; i++) {
                bibs[i].setTitle("Title " + i);
                // bibs[i] gets year 2001 + i, so bibs[0] is 2001 and bibs[4] is 2005.
                bibs[i].pubDate = "" + (2001 + i);
            }
            setup.add(bibs);
            // Each bib is keyword-indexed immediately, so the wildcard search 'Title*' finds all
            // five.
            KeywordUtil.indexMarc(bibs[0].getBibID());
            KeywordUtil.indexMarc(bibs[1].getBibID());
            KeywordUtil.indexMarc(bibs[2].getBibID());
            KeywordUtil.indexMarc(bibs[3].getBibID());
            KeywordUtil.indexMarc(bibs[4].getBibID());

            // 'Title*' with page 0 and sort 15.
            CatalogSearchResults csr = CatalogViewServiceTestHelper
                    .searchTitles(new RestSession(setup.getSiteID()), "Title*", 0, 15);
            // All five bibs match.
            assertEquals("title count", 5, csr.getTitleCount());
            Iterator<TitleRecord> itr = csr.getTitles().iterator();
            // 2005 first.
            assertEquals("title", bibs[4].getTitle(), itr.next().getTitle());
            assertEquals("title", bibs[3].getTitle(), itr.next().getTitle());
            assertEquals("title", bibs[2].getTitle(), itr.next().getTitle());
            assertEquals("title", bibs[1].getTitle(), itr.next().getTitle());
            assertEquals("title", bibs[0].getTitle(), itr.next().getTitle());
        } finally {
            setup.removeAdds();
        }
    }

    // 61 bibs with call numbers E 100 to E 160, so shelf order is array order. Browsing at tbc[20]
    // returns 41 entries starting at tbc[0], with startingPoint 20: 20 before, the target, 20
    // after. Browsing at tbc[40] with its copy returns tbc[20] to tbc[60], again with
    // startingPoint 20.
    public void testShelfBrowse() throws Exception {
        // Read before trackAdds; used for the expected title detail links.
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();

            // create an extra site (so that we can place an offsite copy)
            TestSiteLibrary site2 = new TestSiteLibrary();
            // A second library site to hold an off-site copy of tbc[0].
            setup.add(site2);

            // create some bibs and share a copy to bib[0] from site2
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(61);

            // Each title, call number, extent and reading-level value is set before the bib is
            // added.
            for (int x = 0; x < tbc.length; x++) {
                tbc[x].setTitle("Cat " + (100 + x));
                // Call numbers E 100 to E 160 sort in array order.
                tbc[x].setCallNumber("E " + (100 + x));
                tbc[x].setExtent("X " + x);
                tbc[x].setFountasPinnell("FP");
                tbc[x].setLexile("LEX");
                if (x == 0) {
                    tbc[x].setIsbn(null); // bib[0] needs to not have isbn (for
                                          // title peek test)
                } else {
                    // title peek test: setup valid title peek data
                    TitlePeekManager.testCreateCachedISBN(tbc[x].getIsbn(), 2, false, 100, 151, 200);
                }

                // Each bib is added as soon as its fields are set.
                setup.add(tbc[x]);
            }

            // An off-site copy of tbc[0] on site2. The loop below still expects tbc[0]'s own copy
            // ID in the first entry.
            TestCopy offsite = new TestCopy();
            // The copy is added with TestCopyHelper directly, not through setup.
            TestCopyHelper.addCopy(site2.getSiteID(), tbc[0].getBibID(), offsite);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron, siteID);
            // A review with a 900-word phrase as its comment is added to tbc[0].
            TestBibReview review = TestBibReview.getInstance(
                    tbc[0].getBibID(), patron.getPatronID(),
                    3, RandomHelper.getPhrase(900));
            setup.add(review, siteID);

            // Browse centered on tbc[20], with no copy given.
            ShelfBrowseResults sbr = CatalogViewServiceTestHelper.shelfBrowse(
                    new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(),
                    siteID,
                    tbc[20].getBibID(),
                    null);

            // tbc[20] is at index 20 of the 41 entries.
            assertEquals("startingPoint", 20, sbr.getStartingPoint());
            // 20 + 1 + 20 = 41.
            assertEquals("size", 41, sbr.getTitles().size());

            for (int i = 0; i < sbr.getTitles().size(); i++) {
                TitleRecord rec = sbr.getTitles().get(i);

                assertEquals("bibID " + i, tbc[i].getBibID(), rec.getID());
                // Each entry carries its copy ID, so the copy as well as the bib is fixed.
                assertEquals("copyID " + i, tbc[i].getCopyID(), rec.getCopyid());
                assertEquals("title " + i, tbc[i].getTitle(), rec.getTitle());
                assertEquals("author " + i, tbc[i].getAuthor(), rec.getAuthor());
                assertEquals("call number " + i, tbc[i].getCallNumber(), rec.getCallNumber());
                assertEquals("can view title details " + i, true, rec.isCanViewTitleDetails());
                assertEquals("title detail link " + i,
                        "/common/titledetailinfo.jsp?context="
                                + UserContext.getMyContextName()
                                + "&site="
                                + siteID
                                + "&bibID=" + tbc[i].getBibID(), rec.getTitleDetailsLink());

                // tbc[0] has no ISBN and so no cached cover, giving the default cover path.
                if (i == 0) {
                    assertEquals("title peek valid " + i,
                            "/images/template/cognite_default_cover_large.png", rec.getContentImageLink());
                } else {
                    assertEquals("title peek valid " + i + " (" + rec.getContentImageLink() + ")",
                            true, rec.getContentImageLink().startsWith("/passthrough?image="));
                }
            }

            // get bibs, specifying a bib and a specific copy
            sbr = CatalogViewServiceTestHelper.shelfBrowse(
                    new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(),
                    siteID,
                    tbc[40].getBibID(),
                    tbc[40].getCopyID());

            // From tbc[40], 20 entries back is tbc[20], so the target again sits at index 20.
            assertEquals("startingPoint", 20, sbr.getStartingPoint());
            assertEquals("size", 41, sbr.getTitles().size());

            for (int i = 0; i < sbr.getTitles().size(); i++) {
                // Entry i maps to tbc[i + 20], ending at tbc[60].
                assertEquals("entry bibID " + i, tbc[i + 20].getBibID(), sbr.getTitles().get(i).getID());
                assertEquals("entry copyID " + i, tbc[i + 20].getCopyID(), sbr.getTitles().get(i).getCopyid());
            }
        } finally {
            setup.removeAdds();
        }
    }

    // A bib with no spine-label call number cannot be shelf browsed; the service answers
    // InvalidTitleForShelfBrowse with a fixed message.
    public void testShelfBrowser_NoCallNumberOnTitle() throws Exception {
        try {
            setup.trackAdds();
            TestBib bib = new TestBib();
            setup.add(bib);

            // confirm state for test
            BibMarc marc = BibMaster.findByPrimaryKey(bib.getBibID()).retrieveMARCData();
            // Guards the premise: a plain TestBib has no spine-label call number.
            assertNull("bib should not have a call number for this test", marc.getDefaultSpineLabelCallNumber());

            try {
                // The browse must throw; reaching fail() means it did not.
                CatalogViewServiceTestHelper.shelfBrowse(
                        new RestSession(setup.getSiteID()),
                        UserContext.getMyContextName(),
                        setup.getSiteID(),
                        bib.getBibID(),
                        null);
                fail("Expected an error when doing a shelf browse on a title with no call number");
            } catch (CogniteAPIException ex) {
                // The dedicated error code, not Unknown.
                assertEquals("wrong error code", CogniteAPIException.CogniteAPIErrorCode.InvalidTitleForShelfBrowse,
                        ex.getCogniteAPIError());
                assertEquals("wrong error message", "This title is unavailable for shelf browse", ex.getMessage());
            }
        } finally {
            setup.removeAdds();
        }
    }

    // The same browse as testShelfBrowse with every bib typed 5 and no other fields. Positions and
    // copy IDs are the same as before.
    public void testShelfBrowseMaterialType() throws Exception {
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();

            // create some bibs
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(61);

            for (int x = 0; x < tbc.length; x++) {
                tbc[x].setTitle("Cat " + (100 + x));
                tbc[x].setCallNumber("E " + (100 + x));
                // Bib type 5 on every bib.
                tbc[x].setBibType(5);
                setup.add(tbc[x]);
            }

            ShelfBrowseResults sbr = CatalogViewServiceTestHelper.shelfBrowse(
                    new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(),
                    siteID,
                    tbc[20].getBibID(),
                    null);

            // Centered on tbc[20]: startingPoint 20, 41 entries from tbc[0].
            assertEquals("startingPoint", 20, sbr.getStartingPoint());
            assertEquals("size", 41, sbr.getTitles().size());

            for (int i = 0; i < sbr.getTitles().size(); i++) {
                assertEquals("entry bibID " + i, tbc[i].getBibID(), sbr.getTitles().get(i).getID());
                assertEquals("entry copyID " + i, tbc[i].getCopyID(), sbr.getTitles().get(i).getCopyid());
            }

            // get bibs, specifying a bib and a specific copy
            sbr = CatalogViewServiceTestHelper.shelfBrowse(
                    new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(),
                    siteID,
                    tbc[40].getBibID(),
                    tbc[40].getCopyID());

            // From tbc[40] with its copy, entries tbc[20] to tbc[60].
            assertEquals("startingPoint", 20, sbr.getStartingPoint());
            assertEquals("size", 41, sbr.getTitles().size());

            for (int i = 0; i < sbr.getTitles().size(); i++) {
                assertEquals("entry bibID " + i, tbc[i + 20].getBibID(), sbr.getTitles().get(i).getID());
                assertEquals("entry copyID " + i, tbc[i + 20].getCopyID(), sbr.getTitles().get(i).getCopyid());
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Title detail, keyword search and shelf browse should all return the
     * default cover image for a title whose Title Peek data has no cover.
     *
     * @throws Exception
     */
    public void testClickHereImage() throws Exception {
        tpServer = new MockTitlepeekServer();
        try {

            setup.trackAdds();
            // The current site gets customer number 9999999 and cover images on.
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCustomerNumber("9999999");
            cs.setAllowTitlePeek(true);
            setup.add(cs);

            TestBibAndCopy tbac = new TestBibAndCopy();
            tbac.setIsbn(RandomHelper.getISBN());
            // The mock server answers this ISBN with a blank detail. All three calls below turn
            // that into the default cover link.
            tpServer.addIsbnsBlankDetailWithTPInfo(tbac.getIsbn());
            setup.add(tbac);

            // This first detail result is overwritten by the second call and never checked.
            TitleDetailRecord rec = CatalogViewServiceTestHelper
                    .getTitleDetail(UserContext.getMyContextName(),
                            setup.getSiteID(), tbac.getBibID(), false);

            // The detail is fetched a second time, and only this result is checked.
            rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(),
                    tbac.getBibID(), false);

            assertEquals("ContentImageLink is not the default image",
                    "/images/template/cognite_default_cover_large.png", rec.getContentImageLink());

            // check the title list info same time
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbac.getTitle());
            // Client type and version are set; the digital type is null, so this is a plain
            // catalog search.
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            request.setDigitalSearchType(null);

            Collection<TitleRecord> recs = CatalogViewServiceTestHelper
                    .searchTitles(new RestSession(setup.getSiteID()), request, false)
                    .getTitles();

            // The first record from the search for tbac's title.
            TitleRecord tr = recs.iterator().next();
            assertEquals("TitleRecord Check",
                    "/images/template/cognite_default_cover_large.png", tr.getContentImageLink());

            // check the shelf browse
            ShelfBrowseResults sbr = CatalogViewServiceTestHelper.shelfBrowse(new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), null);
            // Shelf browse from tbac; entry 0 is tbac.
            tr = sbr.getTitles().get(0);
            assertEquals("Should be default cover image", "/images/template/cognite_default_cover_large.png",
                    tr.getContentImageLink());

        } finally {
            setup.removeAdds();
            // Rows are removed before the mock server is stopped.
            tpServer.stopServer();
        }

    }

    /**
     * Permissions to show copies for either current or off-site copies
     */
    public void testSearch_OffsiteTitles() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        try {
            setup.trackAdds();

            // A second library site holding otherBibCopy.
            TestSiteLibrary otherSite = new TestSiteLibrary();
            setup.add(otherSite);
            TestBibAndCopy myBibCopy = new TestBibAndCopy();
            TestBibAndCopy otherBibCopy = new TestBibAndCopy();
            setup.add(myBibCopy);
            // otherBibCopy is added to otherSite.
            setup.add(otherBibCopy, otherSite);

            // create an actual session so that we can properly evaluate the
            // calls
            TestPatron admin = DCPITestSetup.getSiteAdminTestPatron(setup.getSiteID());
            // The session logs in as the site administrator patron.
            RestSession session = new RestSession(setup.getSiteID());
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, SITE,
                    admin.getLoginID(), "PASSWORD", false);

            // With the flag just before the Dewey argument set to true the admin sees 1 title, the
            // default site's; with false, 2, including the other site's copy. The other arguments
            // are page 0, null page size, sort 1, program 0 and no limits.
            CatalogSearchResults result = CatalogViewServiceTestHelper
                    .searchTitles(session, UserContext.getMyContextName(),
                            "Title", 0, null, 1, 0, null, null, null, null,
                            null, true, (String[])null);

            assertEquals("Wrong number of titles",
                    1, result.getTitleCount());

            // Same search with the flag false.
            result = CatalogViewServiceTestHelper
                    .searchTitles(session, UserContext.getMyContextName(),
                            "Title", 0, null, 1, 0, null, null, null, null,
                            null, false, (String[])null);

            // Both the local and the other site's titles count.
            assertEquals("Wrong number of titles",
                    2, result.getTitleCount());
        } finally {
            setup.removeAdds();
        }
    }

    public void testSearch_Temporary() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        try {
            setup.trackAdds();

            // createTemp builds a temporary bib with a copy.
            TestBibAndCopy myBibCopy = TestBibAndCopy.createTemp();
            setup.add(myBibCopy);

            // create an actual session so that we can properly evaluate the
            // calls
            TestPatron admin = DCPITestSetup.getSiteAdminTestPatron(setup.getSiteID());
            RestSession session = new RestSession(setup.getSiteID());
            CatalogViewServiceTestHelper.doLogin(session, false,
                    CTX_NAME, SITE,
                    admin.getLoginID(), "PASSWORD", false);

            // A logged-in admin search, flag true, no Dewey array.
            CatalogSearchResults result = CatalogViewServiceTestHelper
                    .searchTitles(session, UserContext.getMyContextName(),
                            "Title", 0, null, 1, 0, null, null, null, null,
                            null, true, (String[])null);

            assertEquals("Wrong number of titles",
                    1, result.getTitleCount());
            Iterator<TitleRecord> iter = result.getTitles().iterator();
            TitleRecord rec = iter.next();
            // The temporary flag carries through to the TitleRecord.
            assertEquals("Is temporary", true, rec.isTemporary());
        } finally {
            setup.removeAdds();
        }
    }

    // A role timeout of 1000 ms followed by a 5000 ms sleep expires the admin session, so the next
    // search fails with SessionTimeout.
    public void testSearch_SessionTimeout() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        try {
            setup.trackAdds();
            // create an admin patron
            TestRole role = TestRole.getInstance(Permission.ADMIN_ROLE);
            // A new admin-type role, so the short timeout applies only to this test's patron.
            setup.add(role);
            TestPatron admin = TestPatron.getInstance(role.getRoleID());
            setup.add(admin);
            // The timeout is set in milliseconds before login.
            TestRole.setRoleTimeout(role.getRoleID(), 1000);
            RestSession session = new RestSession(setup.getSiteID());
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, SITE,
                    admin.getLoginID(), "PASSWORD", false);
            // 5000 ms is well past the 1000 ms timeout.
            Thread.sleep(5000); // wait past the role timeout

            // The search must throw; fail() marks the case where it did not.
            try {
                CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(),
                        "Title", 0, null, 1, 0, null, null, null, null, null,
                        true, (String[])null);
                fail("Expected CogniteAPIException due to timeout");
            } catch (CogniteAPIException ex) {
                // Expiry maps to SessionTimeout, not AuthenticationError.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.SessionTimeout,
                        ex.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Asserts that a request made on an expired session is answered with
     * a different hash key. The session is expired manually through JMX.
     */
    public void testSessionTimeout_RefreshesHashKey() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());

        try {
            /*
             * Step 1: Create our environment.
             */
            setup.trackAdds();

            // Admin role with short timeout
            TestRole role = TestRole.getInstance(Permission.ADMIN_ROLE);
            setup.add(role);

            // Admin user
            TestPatron admin = TestPatron.getInstance(role.getRoleID());
            setup.add(admin);
            // The 1000 ms timeout is set on the role before login.
            TestRole.setRoleTimeout(role.getRoleID(), 1000);

            /*
             * Step 2: Login domain session.
             */
            RestSession session = new RestSession(setup.getSiteID());

            // Login is sent as a raw GET with query parameters, so the response headers, including
            // hashKey, can be read directly.
            String url = "http://" + HttpTestUtil.getLocalHostNoProtocol() +
                    "/rest/" + session.getVersionPath() + "district/login";

            // Add query params to the URL
            url = URLHelper.addHREFParam(url, "contextName", CTX_NAME);
            url = URLHelper.addHREFParam(url, "site", SITE);
            url = URLHelper.addHREFParam(url, "userName", admin.getLoginID());
            url = URLHelper.addHREFParam(url, "password", "PASSWORD");
            // Accept: application/json asks for a JSON response body.
            HttpURLConnection u = (HttpURLConnection) new URL(url).openConnection();
            u.setRequestProperty("Accept", "application/json");

            // Reading the body completes the request. The session cookie and the hashKey header
            // are then taken from the same response.
            URLHelper.parseHttpURLConnectionBodyContents(u);

            // Extract the hash key
            BaseRestServiceTestHelper.setSessionCookieFromResponse(u, session);
            // The login's hash key, compared at the end with the key returned after expiry.
            String hashResult = u.getHeaderField("hashKey");

            // Sleeps past the role's 1000 ms timeout; the session is then expired explicitly
            // through JMX as well.
            Thread.sleep(5000);

            /*
             * Step 3: Verify our session exists, then expire it.
             */

            JMXDelegation peerMBean = new JMXDelegation(EJBHelper.getLocalJMXServiceURL(),
                    new ObjectName("jboss.web:type=Manager,path=/,host=localhost"));

            // listSessionIds takes no arguments, so empty parameter and signature arrays are
            // passed. Session IDs are compared in upper case.
            Object[] params = new Object[0];
            String[] signature = new String[0];

            // The web container's session manager returns all live session IDs in one string.
            String result = (String)peerMBean.invoke("listSessionIds", params, signature);

            // Confirms the session exists before it is expired.
            assertTrue("hash: " + session.getSessionID().toUpperCase() + " not found in: " + result,
                    result.contains(session.getSessionID().toUpperCase()));

            // expireSession takes the session ID string, and its signature names java.lang.String.
            Object[] params2 = new Object[] { session.getSessionID() };
            String[] signature2 = new String[] { String.class.getName() };
            peerMBean.invoke("expireSession", params2, signature2);

            // The list is read again after the expiry.
            String result3 = (String)peerMBean.invoke("listSessionIds", params, signature);

            // The ID must be gone from the list.
            assertFalse("hash: " + session.getSessionID().toUpperCase() + " not found in: " + result3,
                    result3.contains(session.getSessionID().toUpperCase()));

            /*
             * Step 4: Do an operation on the expired session and verify the
             * hash key changed.
             */
            String url2 = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/top10";
            // top10 is called with the expired session's JSESSIONID. The service answers with a
            // new hashKey, which must differ from the one login returned.
            url2 = URLHelper.addHREFParam(url2, "contextName", CTX_NAME);
            url2 = URLHelper.addHREFParam(url2, "site", SITE);
            HttpURLConnection u2 = (HttpURLConnection) new URL(url2).openConnection();

            // The old session ID is sent as a cookie by hand.
            u2.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
            u2.setRequestProperty("Accept", "application/json");

            URLHelper.parseHttpURLConnectionBodyContents(u2);

            // Read after the body, like the login's header.
            String hashResult2 = u2.getHeaderField("hashKey");

            // equals() is called on the login's hash, so that header must have been present.
            assertFalse("should have different hashes", hashResult.equals(hashResult2));
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Verifies that hidden materials are found only by a user whose role
     * may see hidden materials.
     */
    public void testSearch_LoggedIn_HiddenMaterials() throws Exception {
        try {
            /*
             * Step 1: Create two testusers:
             * One which has ability to see hidden materials
             * One which does not have permission
             */
            setup.trackAdds();

            // Our rolez
            setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_SHOW_HIDDEN_MATERIALS));
            // The trailing true on the patron-role entry is used, as in the no-permission tests,
            // to take the permission away.
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_SHOW_HIDDEN_MATERIALS, true));

            // Our guys
            TestPatron canSeeHiddens = TestPatron.getInstance(setup.getAdminRoleID());
            // One patron in the admin role, which holds the permission, and one in the patron
            // role, which does not.
            setup.add(canSeeHiddens);
            TestPatron canNotSeeHiddens = TestPatron.getInstance(setup.getPatronRoleID());
            setup.add(canNotSeeHiddens);

            // Create our hidden materials circ type and bib
            TestCircType hiddenType = TestCircType.getInstance("HIDDEN", 7L);
            // Circ type 'HIDDEN' with ID 7 hides its copies from patrons. The bib's copy is given
            // this type below.
            hiddenType.setHideFromPatron(true);
            setup.add(hiddenType);

            TestBibAndCopy bib = new TestBibAndCopy("Hidden Bib");
            // The copy is typed hidden before the bib is added.
            bib.setCircTypeID(hiddenType.getCircTypeID());
            setup.add(bib);

            // Both users log in through OAuth user records tied to one consumer.
            TestOAuthConsumer consumer = TestOAuthConsumer.getInstance();
            setup.add(consumer);

            // u1 belongs to the patron who may see hidden materials, u2 to the one who may not.
            TestOAuthUser u1 = TestOAuthUser.getInstance(canSeeHiddens, consumer);
            setup.add(u1);
            TestOAuthUser u2 = TestOAuthUser.getInstance(canNotSeeHiddens, consumer);
            setup.add(u2);

            /*
             * Step 2: Search our title, verify we see the title
             */
            RestSession session = new RestSession(setup.getSiteID());
            // The session logs in as u1.
            CatalogViewServiceTestHelper.loginSession(session, u1);

            // Pending offline operations are flushed before the first search, so work queued by
            // the adds has finished.
            setup.flushPendingOfflineOperations();

            // Searching by the hidden bib's exact title.
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(session,
                    UserContext.getMyContextName(), bib.getTitle(), null, 1);

            // The permitted user finds the bib.
            assertEquals("Wrong number of titles", 1, result.getTitleCount());

            TitleRecord record = result.getTitles().iterator().next();
            assertEquals("Wrong title", record.getTitle(), bib.getTitle());

            /*
             * Step 3: Search our title, verify we do not see the title
             */
            session = new RestSession(setup.getSiteID());
            // A fresh session is used for u2, so nothing from u1's login carries over.
            CatalogViewServiceTestHelper.loginSession(session, u2);
            result = CatalogViewServiceTestHelper.searchTitles(session,
                    UserContext.getMyContextName(), bib.getTitle(), null, 1);

            // The same search finds nothing for a user without the permission.
            assertEquals("Wrong number of titles", 0, result.getTitleCount());

        }
        finally {
            setup.removeAdds();
        }
    }

    // Two 'Cognite' bibs with extents of 250 and 500 pages make the search return the extent
    // limiter, type 17, named 'Extent - Pages'.
    public void testSearch_LimiterIsReturnedWhenAppropriate() throws Exception {
        try {
            /*
             * Step 1: Create two TestBibs, and add. Ensure they have different
             * extents.
             */
            setup.trackAdds();

            // The search term, also used as the title base for both bibs.
            String searchTermWithExtent = "Cognite";
            // createArray(2, term) makes two bibs carrying the term.
            TestBib[] bibsWithExtent = TestBib.createArray(2, searchTermWithExtent);
            bibsWithExtent[0].extent = "250 p.";
            bibsWithExtent[1].extent = "500 p.";

            // Extents differ, 250 p. and 500 p., so the pages limiter has values to offer.
            setup.add(bibsWithExtent);

            // Add in a single entry, just to make sure that limiters are not returned
            // when an entry is only returned.
            TestBib singleton = new TestBib();
            setup.add(singleton);

            /*
             * Step 2: Submit a search for the search term. Ensure a limiter is returned.
             */

            RestSession session = new RestSession(setup.getSiteID());

            // The search uses only the term, so both extent bibs match.
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(
                    session, UserContext.getMyContextName(), searchTermWithExtent);

            // The limiters collection is never null.
            assertNotNull("Should have returned some limiters", result.getLimiters());

            Collection<SearchLimiter> limiters = result.getLimiters();
            boolean found = false;

            // Any limiter of type 17 counts; its name must be 'Extent - Pages'.
            for (SearchLimiter limiter : limiters) {
                // 17 is the extent pages limiter type
                if (limiter.getType() == 17) {
                    found = true;
                    assertEquals("Wrong name for extent limiter", "Extent - Pages", limiter.getName());
                }
            }

            // found stays false unless a type 17 limiter was seen.
            assertEquals("Did not find extent limiter in search results", true, found);
        }
        finally {
            setup.removeAdds();
        }
    }

    // Two bibs with null extents: the limiter collection is present but holds no type 17 entry.
    public void testSearch_LimiterIsNotReturnedWhenNoDataIsApplicable() throws Exception {
        try {
            /*
             * Step 1: Create two TestBibs, and add. Ensure they do not have an extent.
             */
            setup.trackAdds();

            String searchTermWithoutExtent = "Awesome";
            TestBib[] bibsWithoutExtent = TestBib.createArray(2, searchTermWithoutExtent);
            // Both extents are null, so there are no page values to offer.
            bibsWithoutExtent[0].extent = null;
            bibsWithoutExtent[1].extent = null;

            setup.add(bibsWithoutExtent);

            /*
             * Step 2: Submit a search for the first search term.  Ensure a limiter is NOT returned.
             */

            RestSession session = new RestSession(setup.getSiteID());

            // The search for 'Awesome' matches both bibs.
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(
                    session, UserContext.getMyContextName(), searchTermWithoutExtent);

            // Present even with no applicable limiter.
            assertNotNull("Should have returned some limiters", result.getLimiters());

            Collection<SearchLimiter> limiters = result.getLimiters();
            // Any type 17 entry fails the test.
            for (SearchLimiter limiter : limiters) {
                // 17 is the extent pages limiter type
                if (limiter.getType() == 17) {
                    fail("Should not have returned an extent pages limiter");
                }
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    // The search string Red" fails keyword parsing, and the error message echoes the upper-cased
    // term with its quote.
    public void testSearch_CogniteAPIErrorExceptionEscapesJSON() throws Exception {
        try {
            /*
             * Step 1: Create our session
             */
            setup.trackAdds();
            // The same string is built inline again on the request below.
            final String SEARCH = "Red\"";

            RestSession session = new RestSession(setup.getSiteID());

            try {
                // The context name is set on the request itself.
                SearchTitlesRequest str = new SearchTitlesRequest(setup.getSiteID(), "Red\"");
                str.setContextName(UserContext.getMyContextName());
                // true is passed for the boolean, as in the second call of the local-content test.
                CatalogViewServiceTestHelper.searchTitles(session, str, true);
            }
            catch(CogniteAPIException ex) {
                // The message shows the term upper-cased, RED", with the quote kept.
                assertEquals("Invalid keyword search: Parse Exception: RED\"", ex.getMessage());
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Verifies that limiters are not returned when only a single title is returned.
     */
    public void testSearch_LimitersNotReturnedWhenSingleResult() throws Exception {
        try {
            /*
             * Step 1: Create a TestBib, add it to the db
             */
            setup.trackAdds();

            // One bib with a generated title.
            TestBib singleton = new TestBib();
            setup.add(singleton);

            /*
             * Step 2: Perform a search. Ensure limiters set is not null (should
             * be an empty set).
             */
            RestSession session = new RestSession(setup.getSiteID());
            // Searching by that title returns the single bib.
            CatalogSearchResults result = CatalogViewServiceTestHelper.searchTitles(
                    session, UserContext.getMyContextName(), singleton.getTitle());

            /*
             * Verify we have an empty limiters set.
             */
            assertNotNull("Should have returned limiter wrapper object", result.getLimiters());
            // A single result gives a non-null, empty limiter collection.
            assertEquals("Should not have any limiters for a single bib", 0, result.getLimiters().size());
        }
        finally {
            setup.removeAdds();
        }
    }

    // Public lists start empty. After one public and one private list are added, only the public
    // one is returned, with its name and ID.
    public void testGetPublicLists() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        // The session is created before trackAdds and is never logged in, so the requests run as
        // guest.
        RestSession session = new RestSession(setup.getSiteID());
        try {
            /*
             * Step 1: Add our records
             */
            setup.trackAdds();

            // Create our test data objects
            TestPatron patron = TestPatron.getInstance();
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(patron);
            setup.add(bib);

            /*
             * Step 2: Verify we have no records
             */
            PublicLists results = CatalogViewServiceTestHelper.doGetPublicLists(session,
                    false, CTX_NAME, SITE);

            // No public lists exist at first.
            assertEquals(0, results.getLists().size());

            /*
             * Step 3: Add a public and non-public list, verify we only have one record
             */
            TestMyList list1 = TestMyList.createPublicList("Public List", "Whatever", bib, patron);
            // createPublicList builds a public list named 'Public List' holding bib.
            setup.add(list1);

            // A list built with getInstance and setters, and not made public.
            TestMyList list2 = TestMyList.getInstance();
            list2.setPatron(patron);
            list2.setName("My List");
            list2.addBibToMyList(bib);
            setup.add(list2);

            results = CatalogViewServiceTestHelper.doGetPublicLists(
                    session, false, CTX_NAME, SITE);
            // Only the public list is returned.
            assertEquals(1, results.getLists().size());
            assertEquals(list1.getName(), results.getLists().get(0).getListName());
            assertEquals(list1.getListID(), results.getLists().get(0).getListID());
        }
        finally {
            setup.removeAdds();
        }
    }

    // Public lists come back sorted by name: 'A Public List' comes before 'Public List' even
    // though it was added second.
    public void testGetPublicLists_SortedByTitle() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        RestSession session = new RestSession(setup.getSiteID());
        try {
            /*
             * Step 1: Add our records
             */
            setup.trackAdds();

            // Create our test data objects
            TestPatron patron = TestPatron.getInstance();
            TestBibAndCopy bib = new TestBibAndCopy();
            setup.add(patron);
            setup.add(bib);

            /*
             * Step 2: Verify we have no records
             */
            PublicLists results = CatalogViewServiceTestHelper.doGetPublicLists(session,
                    false, CTX_NAME, SITE);

            assertEquals(0, results.getLists().size());

            /*
             * Step 3: Add two public lists, we should return them sorted by their name
             */
            TestMyList list1 = TestMyList.createPublicList("Public List", "Whatever", bib, patron);
            setup.add(list1);

            // Added second, but sorts first.
            TestMyList list2 = TestMyList.createPublicList("A Public List", "Whatever", bib, patron);
            setup.add(list2);

            results = CatalogViewServiceTestHelper.doGetPublicLists(session,
                    false, CTX_NAME, SITE);
            // Both public lists are returned.
            assertEquals(2, results.getLists().size());

            // Index 0 is 'A Public List'.
            assertEquals(list2.getName(), results.getLists().get(0).getListName());
            assertEquals(list2.getListID(), results.getLists().get(0).getListID());

            assertEquals(list1.getName(), results.getLists().get(1).getListName());
            assertEquals(list1.getListID(), results.getLists().get(1).getListID());
        }
        finally {
            setup.removeAdds();
        }
    }

    // With the guest role's public-list permission taken away, an anonymous request is expected to
    // fail with AuthenticationError.
    public void testGetPublicLists_Permissions() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        try {
            setup.trackAdds();
            // The trailing true takes the permission away from the guest role.
            setup.add(new TestPermissionOnRole(setup.getGuestRoleID(),
                    Permission.CAT_VIEW_PUBLIC_LISTS, true));
            try {
                // Since no login credentials are provided and in a guest context,
                // service should return authentication errors.
                RestSession session = new RestSession(setup.getSiteID());
                // An anonymous session, with no login.
                CatalogViewServiceTestHelper.doGetPublicLists(session, false, CTX_NAME, SITE);
            }
            catch (CogniteAPIException ex) {
                // A missing guest permission maps to AuthenticationError.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    // Returns the patron's stored password as TestPatron.getPassword() gives it. Many login calls
    // pass this value where other tests pass the literal "PASSWORD".
    private String getPasswordHash(final TestPatron patron) {
        return patron.getPassword();
    }

    //////////////////////
    // Add Review tests //
    //////////////////////
    public void testReviewIt_InvalidPermissions() throws Exception {
        // The patron role loses both review permissions and gets a 500 ms session timeout, written
        // back with updateRole. addReview is then expected to fail with AuthenticationError.
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        // The bib and patron are created before trackAdds and added after it, so removeAdds still
        // removes them.
        TestBibAndCopy bib = new TestBibAndCopy();
        TestPatron p = TestPatron.getInstance();
        try {
            /*
             * Step 1: Create an patron object and bib
             */
            setup.trackAdds();
            setup.add(bib);
            setup.add(p);

            // Set permissions
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(),
                    Permission.CAT_SUBMIT_LIBRARY_REVIEWS, true));
            // Both review permissions are taken away with the trailing true.
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(),
                    Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS, true));

            // Modify the role so that the session expires immediately (a simulated timeout)
            TestRole r = TestRole.lookupRole(setup.getConnection(), setup.getPatronRoleID());
            // The 500 ms timeout is set on the role object read from the database.
            r.setSessionTimeoutMillis(500);
            // Writes the changed role back over the shared connection.
            r.updateRole(setup.getConnection());

            /*
             * Step 2: Login us with a session, then attempt to add the review. This
             * should fail due to a timeout.
             */
            RestSession session = new RestSession(setup.getSiteID());
            // Login uses getLoginName() and the literal "PASSWORD".
            DistrictServiceTestHelper.doLogin(session, false,
                    CTX_NAME, setup.getSiteShortName(setup.getSiteID()),
                    p.getLoginName(), "PASSWORD", false);
                try {
                    // Rating 1 with a comment.
                    CatalogViewServiceTestHelper.addReview(session, false, CTX_NAME,
                            SITE, bib.getBibID(), 1, "Comment");
                    fail("Should have caught CogniteAPIException");
                }
                catch (CogniteAPIException ex) {
                    // The expected code is AuthenticationError.
                    assertEquals("APIErrorCode", CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
            }
        }
        finally {
            setup.removeAdds();
        }
    }

    // A review already exists for this patron and bib. A second addReview fails with
    // ReviewAlreadySubmitted, and the approved-review total stays 1.
    public void testReviewIt_ReviewAlreadyExists() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        TestBibAndCopy bib = new TestBibAndCopy();
        TestPatron p = TestPatron.getInstance();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        try {
            /*
             * Step 1: Create an patron object and bib, our permissions, and
             * a review.
             */
            setup.trackAdds();
            setup.add(bib);
            setup.add(p);

            // Permissions
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(),
                    Permission.CAT_SUBMIT_LIBRARY_REVIEWS));
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(),
                    Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS));

            // Create our review
            TestBibReview review = TestBibReview.getInstance(bib.getBibID());
            // The patron ID is set after creation and before the add, so the existing review is
            // this patron's.
            review.setPatronID(p.getPatronID());
            setup.add(review);

            /*
             * Step 2: Login us with a session and attempt to add the
             * review again. This should fail, and throw an exception.
             */
            RestSession session = new RestSession(setup.getSiteID());
            // Logs in with the stored password from getPasswordHash.
            DistrictServiceTestHelper.doLogin(session, false,
                    UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()),
                    p.getLoginID(), getPasswordHash(p), false);

                try {
                // Rating 1 with a null comment.
                CatalogViewServiceTestHelper.addReview(session, false, CTX_NAME,
                        SITE, bib.getBibID(), 1, null);
                fail("Expected CogniteAPIException");
            }
            catch (CogniteAPIException ex) {
                assertEquals("code",
                        CogniteAPIException.CogniteAPIErrorCode.ReviewAlreadySubmitted, ex.getCogniteAPIError());
            }

            /*
             * Step 3: Ensure the returned review count is 1; the service should not
             * verify our review.
             */
            BibReviewFacade brf = (BibReviewFacade) EJBFactory.lookup(BibReviewFacadeBean.class);
            // Reads approved reviews straight from the facade, not through the REST service.
            BibReviewValueList brvl = brf.getApprovedReviews(bib.getBibID(), false);
            // Still one review, so the failed call wrote nothing.
            assertEquals(1, brvl.getTotalReviews());
        }
        finally {
            setup.removeAdds();
        }
    }

    // removeFromShelf

    public void testRemoveFromShelf() throws Exception {
        // A bib on shelf 1 is removed through the REST call, and QuestShelf then has no row for
        // the bib.
        final TestBib bib = new TestBib();
        final TestPatron p = TestPatron.getInstance();

        try {
            /*
             * Step 1: Create requisite records
             */
            setup.trackAdds();
            // The shelf calls need CAT_QUEST_USE_BOOK_CLUB; the noPermission tests take it away
            // and expect AuthenticationError.
            setup.addPermissionsToRole(setup.getPatronRoleID(),
                    new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB});

            setup.add(p);
            setup.add(bib);

            // Add to shelfID 1
            TestBibHelper.addBibToShelf(setup, bib, p, 1);

            /*
             * Step 2: Login us, attempt to remove from shelf
             */
            RestSession session = new RestSession(setup.getSiteID());
            // Login as the patron whose shelf holds the bib.
            DistrictServiceTestHelper.doLogin(session, false, 
                    UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()),
                    p.getLoginID(), 
                    getPasswordHash(p), false);
            // Removal by bib ID only; no shelf number is given.
            ShelfUpdateResults results = CatalogViewServiceTestHelper.
                    removeFromShelf(session, 
                                        false,
                                        UserContext.getMyContextName(), 
                                        setup.getSiteShortName(setup.getSite()), 
                                        bib.getBibID());

            // Step 3: validate our results
            assertEquals("Could not remove bib from shelf", true, results.isSuccess());
            // No QuestShelf row is left for this bib on any shelf.
            assertEquals("Did not remove bib from shelf", 0L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT Count(*) FROM QuestShelf WHERE BibID = " + bib.getBibID()));
        } finally {
            setup.removeAdds();
        }

    }

    // addToShelf

    public void testAddToShelf_move() throws Exception {
        // Adding a bib that is on shelf 1 to shelf 0 moves it: one row on shelf 0 and none on
        // shelf 1.
        final TestBib bib = new TestBib();
        final TestPatron p = TestPatron.getInstance();

        try {
            setup.trackAdds();
            setup.addPermissionsToRole(setup.getPatronRoleID(),
                    new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB});

            setup.add(p);
            setup.add(bib);

            // Add to shelfID 1
            TestBibHelper.addBibToShelf(setup, bib, p, 1);

            // Login 
            RestSession session = new RestSession(setup.getSiteID());
            // Login as the shelf's owner.
            DistrictServiceTestHelper.doLogin(
                    session, 
                    false, 
                    UserContext.getMyContextName(), 
                    setup.getSiteShortName(setup.getSiteID()), 
                    p.getLoginID(), 
                    getPasswordHash(p), 
                    false);

            // Add to shelf 0, this should move the title
            ShelfUpdateResults results = CatalogViewServiceTestHelper.
                    addToShelf(session, 
                            false, 
                            UserContext.getMyContextName(), 
                            setup.getSiteShortName(setup.getSite()), 
                            bib.getBibID(),
                            new Long(0));

            // Validate our results
            assertEquals("Could not add bib to shelf", true , results.isSuccess());
            // No row remains on shelf 1.
            assertEquals("Did not add bib to shelf", 0L,	DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT Count(*) FROM QuestShelf WHERE BibID = " + bib.getBibID() + " AND ShelfNumber = " + 1));
            // Exactly one row on shelf 0.
            assertEquals("Did not add bib to shelf", 1L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT Count(*) FROM QuestShelf WHERE BibID = " + bib.getBibID() + " AND ShelfNumber = " + 0));
        } finally {
            setup.removeAdds();
        }
    }

    // The list starts with bibList[0]. Adding bibList[1] gives two list-detail rows in total, one
    // of them for bibList[1], and the result names the list. The first count spans every list, so
    // it expects these two rows to be the only list details in the database.
    public void testAddToBooklist_Library() throws Exception {
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();
            TestPatron p = TestPatron.getInstance();
            setup.add(p);
            // Two bibs, created with the second argument 1.
            TestBib[] bibList = TestBib.createArray(2, 1);
            setup.add(bibList);
            // The list belongs to the patron and starts with bibList[0].
            TestMyList list = TestMyList.getInstance(p.getUserID());
            list.addBibToMyList(bibList[0]);
            setup.add(list);
            RestSession session = new RestSession(setup.getSiteID());
            // Login as the list's owner.
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), p.getLoginID(), getPasswordHash(p), false);
            // Type 0 with a bib ID and a null GUID adds a library title. The DCPI test passes type
            // 6 with a null bib ID and a GUID instead.
            BooklistUpdateResults results = CatalogViewServiceTestHelper.addToBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()), bibList[1].getBibID(), 0, null);
            assertEquals("Failed to add bib to booklist", true, results.isSuccess());
            // 1 existing + 1 added = 2 rows.
            assertEquals("Failed to add bib to booklist", 2L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*)     \r\n" + 
                    "FROM         MyList ml INNER JOIN\r\n" + 
                    "                      MyListDetail mld ON ml.ListID = mld.ListID"));
            // Exactly one row is for bibList[1].
            assertEquals("Failed to add bib to booklist", 1L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*)     \r\n" + 
                    "FROM         MyList ml INNER JOIN\r\n" + 
                    "                      MyListDetail mld ON ml.ListID = mld.ListID\r\n" + 
                    "WHERE mld.bibID = "+bibList[1].getBibID()));
            // The response names the list that was changed.
            assertEquals("name of list that was modified", list.getName(), results.getListName());
        } finally {
            setup.removeAdds();
        }
    }

    // An external record is added to the site administrator's list. First a keyword search for
    // 'media' runs through KeywordSearchFacade with that list set as the session's sticky list.
    // Then the REST call adds recs[0] by GUID with type 6 and a null bib ID.
    public void testAddToBookList_DCPI() throws Exception {
        // Built before trackAdds and added after it, so it is tracked.
        TestMyList myList = TestMyList.getInstance();
        try {
            setup.trackAdds();
            // The default site, used for the administrator's user and login.
            ITestSite site = setup.getSite();

            //myList will be set to the site admin
            myList.setUserID(TestPatron.getSiteAdmin(site).getUserID());
            // The list belongs to the site administrator.
            setup.add(myList);

            // add dcpi bibs
            TestDigitalContentProvider pro = TestDigitalContentProvider.createSafariMontage();
            setup.add(pro);
            // Three local provider bibs typed 5.
            TestBib[] bibs = TestBib.createArray(3);
            for (int i = 0; i < bibs.length; i++) {
                bibs[i].setDigitalContentProviderID(pro.getDigitalContentProviderID());
                bibs[i].setBibType(5);
            }
            setup.add(bibs);

            // The external provider on setup's shared access control and subscriber.
            TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
            setup.add(provider);
            // Four records in the provider's first collection.
            TestDcpiRecord[] recs = TestDcpiRecord.createArray(4, provider, 1, new TestDcpiCollection[]{provider.getCollection(0)});
            // All four titles contain 'media', which the mock search is registered for.
            recs[0].setTitle("my sweet media");
            recs[1].setTitle("media " + RandomHelper.getTitle());
            recs[2].setTitle("media " + RandomHelper.getTitle());
            recs[3].setTitle("media " + RandomHelper.getTitle());
            setup.add(recs);

            // setup a mock search response
            TestDcpiHelper.addMockSearchResult(
                    setup.getSubscriber(), 
                    TestDcpiHelper.createQueryDataForDCPISearch(setup.getSiteID(), "media"), 
                    DcpiSpecs.SortType.TITLE, provider.getCollection(0), recs);

            // do a keyword search for media
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            // A keyword search for 'media' with search type 1.
            queryData.search1 = "media";
            queryData.searchType = 1;
            // The site administrator's session store holds the sticky list.
            SessionStoreProxy store = setup.getSiteAdminSessionStore();
            // The sticky list is set before the search runs.
            store.setStickyListID(myList.getListID());
            KeywordSearchFacade ksf = (KeywordSearchFacade)EJBFactory.lookup(KeywordSearchFacadeBean.class);
            // Page 0, size 10, sort 1; the results are not read.
            ksf.getKeywordList(store, queryData, 0, 10, 1, false, null);

            // Now use the rest api to add the first record to the booklist
            // login to the 'site_admin' site
            RestSession session = new RestSession(setup.getSiteID());
            // The REST login uses the same site administrator patron.
            TestPatron patron = DCPITestSetup.getSiteAdminTestPatron(site);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(site), patron.getLoginID(), getPasswordHash(patron), false);
            // A null bib ID, type 6 and recs[0]'s GUID.
            BooklistUpdateResults results = CatalogViewServiceTestHelper.addToBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(site), null, 6, recs[0].getRecordGUID());
            assertEquals("Failed to add digital content to booklist", true, results.isSuccess());
            // One DigitalContentListDetail row for recs[0]'s GUID.
            assertEquals("Failed to add digital content to booklist", 1L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*)     \r\n" + 
                    "FROM         MyList ml INNER JOIN\r\n" + 
                    "                      DigitalContentListDetail detail ON ml.ListID = detail.ListID\r\n" + 
                    "WHERE detail.dcpiRecordGUID = '"+recs[0].getRecordGUID()+"'"));
            assertEquals("name of list that was modified", myList.getName(), results.getListName());
        } finally {
            setup.removeAdds();
        }
    }

    // Two external records on the administrator's list; removing rec1 by GUID leaves only rec2.
    public void testRemoveFromBooklist_DCPI() throws Exception {
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();

            // create a dcpi list for the site-admin 
            TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
            setup.add(provider);
            // One collection, holding both records.
            TestDcpiCollection collection = TestDcpiCollection.getInstance(provider);
            setup.add(collection);
            // rec1 and rec2 share the provider and the collection.
            TestDcpiRecord rec1 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[]{collection});
            setup.add(rec1);
            TestDcpiRecord rec2 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[]{collection});
            setup.add(rec2);
            // The list belongs to the site administrator's user.
            TestMyList list = TestMyList.getInstance(DCPITestSetup.getSiteAdminUserID(setup.getSiteID()));
            // The list's updated time is set 10 days in the past.
            list.setUpdated(TimestampHelper.addDaysToNow(-10));
            // Each record's list entry is attached before the list is added.
            list.addDcpiContent(rec1.getMyListEntry());
            list.addDcpiContent(rec2.getMyListEntry());
            setup.add(list);

            // Use the rest API to remove a record from the booklist
            // login to the 'site_admin' site
            RestSession session = new RestSession(setup.getSiteID());
            TestPatron patron = DCPITestSetup.getSiteAdminTestPatron(siteID);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), patron.getLoginID(), getPasswordHash(patron), false);
            // A null bib ID, rec1's GUID and type 6 select a digital entry.
            BooklistUpdateResults results = CatalogViewServiceTestHelper.removeFromBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), null, rec1.getRecordGUID(), 6);

            assertEquals("Failed to remove digital content from booklist", true, results.isSuccess());
            // The N prefix makes the GUID a national-character string literal.
            assertEquals("Failed to add digital content to booklist", 0L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*)     \r\n" + 
                    "FROM         MyList ml INNER JOIN\r\n" + 
                    "                      DigitalContentListDetail detail ON ml.ListID = detail.ListID\r\n" + 
                    "WHERE detail.dcpiRecordGUID = N'"+rec1.getRecordGUID()+"'"));
            // rec2's entry is untouched.
            assertEquals("Should still be 1 item in booklist", 1L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*)     \r\n" + 
                    "FROM         MyList ml INNER JOIN\r\n" + 
                    "                      DigitalContentListDetail detail ON ml.ListID = detail.ListID\r\n" + 
                    "WHERE detail.dcpiRecordGUID = N'"+rec2.getRecordGUID()+"'"));
            assertEquals("name of list that was modified", list.getName(), results.getListName());
        } finally {
            setup.removeAdds();
        }
    }

    // With all four booklist permissions taken from the admin role, the site administrator's
    // remove call fails with AuthenticationError.
    public void testRemoveFromBooklist_NoPermission() throws Exception {
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();
            // A title built with the constructor argument 0.
            TestBibAndCopy title = new TestBibAndCopy(0);
            setup.add(title);
            // make sure we don't have any permissions
            setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST, true));
            // Each trailing true takes one booklist permission away.
            setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST_ASSET, true));
            setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST_MEDIA, true));
            setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK, true));

            // login to the 'site_admin' site
            RestSession session = new RestSession(setup.getSiteID());
            TestPatron patron = DCPITestSetup.getSiteAdminTestPatron(siteID);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), patron.getLoginID(), getPasswordHash(patron), false);
            // The remove must throw; fail() marks the case where it did not.
            try {
                // Type 0 with the title's bib ID.
                CatalogViewServiceTestHelper.removeFromBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), title.getBibID(), null, 0);
                fail("Should throw CogniteAPIException");
            } catch(CogniteAPIException ex) {
                // The missing permissions map to AuthenticationError.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }


    // Both bibs are on the list; removing bibList[1] leaves one list-detail row and none for
    // bibList[1].
    public void testRemoveFromBooklist_Library() throws Exception {
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();
            TestPatron p = TestPatron.getInstance();
            setup.add(p);
            // Two bibs, both added to the list below.
            TestBib[] bibList = TestBib.createArray(2, 1);
            setup.add(bibList);
            TestMyList list = TestMyList.getInstance(p.getUserID());
            list.addBibToMyList(bibList[0]);
            list.addBibToMyList(bibList[1]);
            setup.add(list);
            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), p.getLoginID(), getPasswordHash(p), false);
            // now remove
            BooklistUpdateResults results = CatalogViewServiceTestHelper.removeFromBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()), bibList[1].getBibID(), null, 0);
            // The remove reports success.
            assertEquals("Failed to remove bib from booklist", true, results.isSuccess());
            // 2 - 1 = 1 row left in all list details.
            assertEquals("Failed to remove bib from booklist", 1L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*)     \r\n" + 
                    "FROM         MyList ml INNER JOIN\r\n" + 
                    "                      MyListDetail mld ON ml.ListID = mld.ListID"));
            // None left for bibList[1].
            assertEquals("Failed to add bib to booklist", 0L, DbUtil.getQueryCount(setup.getConnection(), 
                    "SELECT COUNT(*)     \r\n" + 
                    "FROM         MyList ml INNER JOIN\r\n" + 
                    "                      MyListDetail mld ON ml.ListID = mld.ListID\r\n" + 
                    "WHERE mld.bibID = "+bibList[1].getBibID()));
            assertEquals("name of list that was modified", list.getName(), results.getListName());
        } finally {
            setup.removeAdds();
        }
    }

    // Adds a bib to shelf 1 and checks that QuestShelf holds that row.
    public void testAddToShelf() throws Exception {
        //setup
        TestBib bib = new TestBib();
        TestPatron p = TestPatron.getInstance();
        try {
            setup.trackAdds();
            // Book-club permission is granted to the patron role.
            setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB} );

            setup.add(p);
            setup.add(bib);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Shelf 1 given as a long literal.
            ShelfUpdateResults results = CatalogViewServiceTestHelper.addToShelf(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()), bib.getBibID(), 1L);
            assertEquals("Could not add bib to shelf", true, results.isSuccess());
            // One row for this bib on shelf 1.
            assertEquals("Did not add bib to shelf", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestShelf WHERE BibID = " + bib.getBibID() + " AND ShelfNumber = " + 1));
        } finally {
            setup.removeAdds();
        }
    }

    // Bib 1000 is not one this test created; the add is expected to fail with Unknown.
    public void testAddToShelf_invalidBib() throws Exception {
        //setup
        TestPatron p = TestPatron.getInstance();
        try {
            setup.trackAdds();
            setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB});

            setup.add(p);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
            try {
            // Any exception other than the API exception fails the test.
            CatalogViewServiceTestHelper.addToShelf(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSite()), 1000L, 1L);
                fail("should throw CogniteAPIException");
            } catch (CogniteAPIException ex) {
                // A bad bib maps to Unknown.
                assertEquals("APIErrorCode", CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }

    // Removing bib 1000 from a shelf with permission granted; the test passes as long as the call
    // throws nothing.
    public void testRemoveFromShelf_invalidBib() throws Exception {
        //setup
        TestPatron p = TestPatron.getInstance();
        try {
            setup.trackAdds();
            setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB});

            setup.add(p);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
            // The result is not read.
            CatalogViewServiceTestHelper.removeFromShelf(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()), 1000L);
        } finally {
            setup.removeAdds();
        }
    }

    // Book-club permission taken away; the shelf add fails with AuthenticationError.
    public void testAddToShelf_noPermission() throws Exception {
        //setup
        TestPatron p = TestPatron.getInstance();
        try {
            setup.trackAdds();
            // make sure the user does not have this permission
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));
            // The patron is added after the permission change.
            setup.add(p);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
            try {
            // Same bad bib 1000 as the invalid-bib test, but the expected code here is
            // AuthenticationError.
            CatalogViewServiceTestHelper.addToShelf(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSite()), 1000L, 1L);
                fail("should throw CogniteAPIException");
            } catch(CogniteAPIException ex) {
                // The permission check is what this test expects to fail.
                assertEquals("APIErrorCode", CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }

    // Book-club permission taken away; the shelf removal fails with AuthenticationError.
    public void testRemoveFromShelf_noPermission() throws Exception {
        //setup
        TestPatron p = TestPatron.getInstance();
        try {
            setup.trackAdds();
            // make sure the user does not have this permission
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));
            // The patron is added after the permission change.
            setup.add(p);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
            try {
                // Bib 1000 again, with AuthenticationError expected.
                CatalogViewServiceTestHelper.removeFromShelf(session, false, UserContext.getMyContextName(),
                            setup.getSiteShortName(setup.getSite()), 1000L);
                fail("should throw CogniteAPIException");
            } catch(CogniteAPIException ex) {
                assertEquals("APIErrorCode", CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }

    // Two bibs with summary notes, both checked out by one patron. Top ten returns both,
    // bibCopy[0] first.
    public void testGetTopTen() throws Exception {
        try {
            setup.trackAdds();
            TestPatron p = TestPatron.getInstance();
            setup.add(p);
            BibMarc marc = new BibMarc();
            // Two bibs, each with one copy.
            TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(2, 1);
            // Each gets a 520 summary note before being added.
            bibCopy[0].getTestBib().addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is a Summary Note!"));
            bibCopy[1].getTestBib().addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is a Summary Note!"));
            setup.add(bibCopy);
            // Waits for the offline keyword process to finish for the new bibs.
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();
            // Drops the cached top-titles result, so the next load is not served from an earlier
            // cache.
            EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");

            // checkout the copies
            for (int i = 0; i < bibCopy.length; i++) {
                // Each copy is checked out to the same patron.
                TestCircHelper.checkOutCopy(bibCopy[i].testCopy, p);
            }

            // do the API call
            RestSession session = new RestSession(setup.getSiteID());
            // Login as that patron.
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
            // Top ten for the default site.
            TopTenResults results = CatalogViewServiceTestHelper.doGetTopTen(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()));
            // Both checked-out bibs appear.
            assertEquals("Should be 2 entries in the list", 2, results.getTitles().size());
            // bibCopy[0] first.
            assertEquals("wrong first bib", bibCopy[0].getBibID(), ((TitleRecord) results.getTitles().get(0)).getID());
            assertEquals("wrong second bib", bibCopy[1].getBibID(), ((TitleRecord) results.getTitles().get(1)).getID());
        } finally {
            setup.removeAdds();
        }
    }

    // Sixteen bibs are dated from 16 days ago down to 1 day ago, and a 500-day-old bib gets a new
    // second copy. New arrivals holds 15 titles, newest first, bibs[15] down to bibs[1], and the
    // old bib is not among them.
    public void testGetNewArrivals() throws Exception {
        try {
            setup.trackAdds();
            TestBibAndCopy tbc = new TestBibAndCopy();
            setup.add(tbc);
            // Its only copy is made 500 days old.
            TestCopyHelper.setCopyDateCreated(tbc.getCopyID(), TimestampHelper.addDaysToNow(-500));

            // Sixteen more bibs, each with a copy.
            TestBibAndCopy[] bibs = TestBibAndCopy.createArray(16);
            setup.add(bibs);		
            for (int i = 0; i < bibs.length; i++) {
                // Offset 0 - (16 - i): bibs[0] is 16 days old and bibs[15] one day old.
                TestCopyHelper.setCopyDateCreated(bibs[i].getCopyID(), TimestampHelper.addDaysToNow(0-(16-i)));
            }

            //add a second copy to an existing bib
            TestCopy tc = new TestCopy();		
            // A second copy of the old bib, added now without a date change.
            TestCopyHelper.addCopy(setup.getSiteID(), tbc.testBib, tc);	

            TestPatron p = TestPatron.getInstance();
            setup.add(p);

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            // Login as a plain patron.
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Do the API call
            NewArrivalsResults results = CatalogViewServiceTestHelper.doGetNewArrivals(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSite()));		

            // 15 of the 16 dated bibs.
            assertEquals("Should be 15 entries in the list",15, results.getTitles().size());
            // Make sure there are no duplicates
            List<TitleRecord> records = results.getTitles();
            // Records are read in returned order.
            ListIterator<TitleRecord> itr = records.listIterator();
            //should go from bibs.length-1 to bibs.length-1-bibs.length (shouldn't get to that last one)
            int index = 0;
            // index counts from 0 up to 14.
            while(itr.hasNext()) {
                TitleRecord tmp = itr.next();
                // Index 0 expects bibs[15] and index 14 bibs[1]; bibs[0], the oldest of the 16, is
                // left out.
                assertEquals("Wrong bibID",  bibs[bibs.length-1-index].getBibID(), tmp.getID());
                index++;
            }	
        } finally {
            setup.removeAdds();
        }
    }


    // A bib on shelf 1 comes back from shelf detail with titleCount 1.
    public void testGetShelfDetails() throws Exception {
        TestBib bib = new TestBib();
        TestPatron p = TestPatron.getInstance();

        try {
            setup.trackAdds();

            //CAT_QUEST_USE_BOOK_CLUB
            setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[] {Permission.CAT_QUEST_USE_BOOK_CLUB});

            // The patron and bib are added before the bib is put on the shelf.
            setup.add(p);
            setup.add(bib);
            // The patron's shelf 1.
            TestBibHelper.addBibToShelf(setup, bib, p, 1);			

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Do the API call
            ShelfDetailResults results = CatalogViewServiceTestHelper.doGetShelfDetail(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSite()),1);	 

            // One title on shelf 1.
            assertEquals("Should be 1 entries in the list",1, results.getTitles().size());
            assertEquals("wrong bib", bib.getBibID(), ((TitleRecord) results.getTitles().get(0)).getID());
            // titleCount agrees with the list size.
            assertEquals("Should be 1 entries in the list",1, results.getTitleCount());
        } finally {
            setup.removeAdds();
        }
    }

    // The patron's own rating of 4 appears as myRating "4" in shelf detail, where search results
    // leave it blank.
    public void testGetShelfDetails_MyRating() throws Exception {
        TestBib bib = new TestBib();
        TestPatron p = TestPatron.getInstance();

        try {
            setup.trackAdds();
            //CAT_QUEST_USE_BOOK_CLUB
            setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[] {Permission.CAT_QUEST_USE_BOOK_CLUB});

            setup.add(p);
            setup.add(bib);

            // The review belongs to this patron and bib.
            TestBibReview review = TestBibReview.getInstance(bib, p);
            review.setRating(4);
            setup.add(review);

            // The reviewed bib is put on shelf 1.
            TestBibHelper.addBibToShelf(setup, bib, p, 1);			

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Do the API call
            ShelfDetailResults results = CatalogViewServiceTestHelper.doGetShelfDetail(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSite()),1);	 

            assertEquals("Should be 1 entries in the list",1, results.getTitles().size());
            assertEquals("wrong bib", bib.getBibID(), ((TitleRecord) results.getTitles().get(0)).getID());
            assertEquals("Should be 1 entries in the list",1, results.getTitleCount());
            // The rating comes back as the string "4".
            assertEquals("My Rating","4", ((TitleRecord) results.getTitles().get(0)).getMyRating());
        } finally {
            setup.removeAdds();
        }
    }

    // Two bibs go on shelf 1; bib is checked out and bib2 is not. bib comes first with a due date
    // and bib2 second without. Titles B TITLE and A TITLE keep the expected order from being
    // alphabetical, and the one-second sleeps separate the two bibs' add times.
    public void testGetShelfDetails_DueDate() throws Exception {
        TestBibAndCopy bib = new TestBibAndCopy();
        TestBibAndCopy bib2 = new TestBibAndCopy();
        TestPatron p = TestPatron.getInstance();

        try {
            setup.trackAdds();
            //CAT_QUEST_USE_BOOK_CLUB
            setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[] {Permission.CAT_QUEST_USE_BOOK_CLUB});

            setup.add(p);

            // The title that sorts later alphabetically.
            bib.setTitle("B TITLE");
            setup.add(bib);

            // One second between the two bib adds.
            Thread.sleep(1000);

            bib2.setTitle("A TITLE");
            setup.add(bib2);

            // Only bib's copy is checked out.
            TestCircHelper.checkOutCopy(bib,p);

            // bib is put on the shelf first.
            TestBibHelper.addBibToShelf(setup, bib, p, 1);

            // One second between the two shelf adds.
            Thread.sleep(1000);

            // bib2 is put on the shelf second.
            TestBibHelper.addBibToShelf(setup, bib2, p, 1);

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Do the API call
            ShelfDetailResults results = CatalogViewServiceTestHelper.doGetShelfDetail(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSite()),1);	 

            // Both bibs are on shelf 1.
            assertEquals("Should be 2 entries in the list",2, results.getTitles().size());
            assertEquals("Should be 2 entries in the list",2, results.getTitleCount());
            // bib first, despite its title sorting after A TITLE.
            assertEquals("wrong bib", bib.getBibID(), ((TitleRecord) results.getTitles().get(0)).getID());
            assertNotNull("Due date", ((TitleRecord) results.getTitles().get(0)).getDueDate());

            assertEquals("wrong bib", bib2.getBibID(), ((TitleRecord) results.getTitles().get(1)).getID());
            // A bib that is not checked out has no due date.
            assertNull("Due date", ((TitleRecord) results.getTitles().get(1)).getDueDate());
        } finally {
            setup.removeAdds();
        }
    }

    // Book-club permission taken from the patron role; shelf detail fails with
    // AuthenticationError.
    public void testGetShelfDetails_noPermission() throws Exception {
        TestBib bib = new TestBib();
        TestPatron p = TestPatron.getInstance();

        try {
            setup.trackAdds();
            setup.add(p);
            setup.add(bib);

            // The permission is taken away after the patron is added.
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));

            // The bib is on the shelf, so only the permission blocks the request.
            TestBibHelper.addBibToShelf(setup, bib, p, 1);			

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Do the API call
            try {
                // The request must throw.
                CatalogViewServiceTestHelper.doGetShelfDetail(session, false, UserContext.getMyContextName(),
                        setup.getSiteShortName(setup.getSite()),1);
                fail("should have failed.");
            } catch (CogniteAPIException e) {
                // The missing permission maps to AuthenticationError.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, e.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }

    // A new patron role with a 1000 ms timeout. After a 2000 ms sleep, shelf detail fails with
    // SessionTimeout.
    public void testGetShelfDetails_sessionExpired() throws Exception {
        try {
            setup.trackAdds();

            // The timeout is set on this new role, not on setup's patron role.
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            setup.add(role);

            TestPatron p = TestPatron.getInstance(role.getRoleID());

            setup.add(p);

            TestBib bib = new TestBib();
            setup.add(bib);

            // The trailing true is also passed here; the expected failure is the timeout.
            setup.add(new TestPermissionOnRole(role.getRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));

            // The bib is on shelf 1.
            TestBibHelper.addBibToShelf(setup, bib, p, 1);

            //set role timeout for 1 second
            TestRole.setRoleTimeout(role.getRoleID(),1000);

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            // Login happens after the timeout is set.
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            try {

                // 2000 ms is twice the 1000 ms timeout.
                Thread.sleep(2000); //let the session timeout 

                // The request is made on the expired session.
                CatalogViewServiceTestHelper.doGetShelfDetail(session, false, UserContext.getMyContextName(),
                        setup.getSiteShortName(setup.getSite()),1);
                fail("should have failed.");
            } catch (CogniteAPIException e) {
                // The timeout code, not AuthenticationError.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.SessionTimeout, e.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }

    // The patron's list holds bib only. List detail with type 0, offset 0 and size 10 returns that
    // bib as a non-digital record.
    public void testGetListDetails() throws Exception {
        String CTX_NAME = UserContext.getMyContextName();
        TestBibAndCopy bib = new TestBibAndCopy();
        TestBibAndCopy bib2 = new TestBibAndCopy();
        TestPatron p = TestPatron.getInstance();
        String SITE =  setup.getSiteShortName(setup.getSiteID());


        try {
            setup.trackAdds();
            setup.add(bib);
            setup.add(bib2);
            setup.add(p);

            // bib2 exists but is not on the list.
            TestMyList list = TestMyList.getInstance(p.getUserID());

            list.addBibToMyList(bib);
            setup.add(list);

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // List ID, type 0, offset 0, size 10.
            ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,0,10);
            assertNotNull(detail);
            List<TitleRecord> records = detail.getTitles();
            assertEquals(1,records.size());
            TitleRecord rec = records.get(0);
            assertEquals("bibID",bib.getBibID(),rec.getID());
            // A library bib is not a digital record.
            assertEquals("digitalRecord",false,rec.isDigitalRecord());
        } finally {
            setup.removeAdds();
        }
    }

    // Public-list viewing is taken from the patron role. An AuthenticationError is the failure
    // this test accepts.
    public void testGetListDetails_Permissions() throws Exception {
        String CTX_NAME = UserContext.getMyContextName();
        TestBibAndCopy bib = new TestBibAndCopy();
        TestBibAndCopy bib2 = new TestBibAndCopy();
        TestPatron p = TestPatron.getInstance();
        String SITE =  setup.getSiteShortName(setup.getSiteID());


        try {
            setup.trackAdds();
            setup.add(bib);
            setup.add(bib2);
            setup.add(p);

            // The trailing true takes the permission away.
            setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_VIEW_PUBLIC_LISTS, true));

            TestMyList list = TestMyList.getInstance(p.getUserID());

            list.addBibToMyList(bib);
            setup.add(list);

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            try {
                // The patron's own list is requested.
                CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,0,10);
            } catch (CogniteAPIException ex) {
                // The missing permission maps to AuthenticationError.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
            }

        } finally {
            setup.removeAdds();
        }
    }

    // The same expiry pattern as the shelf-detail test: 1000 ms timeout, 2000 ms sleep,
    // SessionTimeout accepted.
    public void testGetListDetails_SessionExpired() throws Exception {
        String CTX_NAME = UserContext.getMyContextName();
        TestBibAndCopy bib = new TestBibAndCopy();
        TestBibAndCopy bib2 = new TestBibAndCopy();
        String SITE =  setup.getSiteShortName(setup.getSiteID());


        try {
            setup.trackAdds();
            setup.add(bib);
            setup.add(bib2);


            // A new patron role, so the timeout does not touch setup's role.
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            setup.add(role);

            TestPatron p = TestPatron.getInstance(role.getRoleID());
            setup.add(p);

            TestMyList list = TestMyList.getInstance(p.getUserID());

            list.addBibToMyList(bib);
            setup.add(list);

            RestSession session = new RestSession(setup.getSiteID());

            // The timeout is set before login.
            TestRole.setRoleTimeout(role.getRoleID(),1000);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // The sleep outlasts the timeout.
            Thread.sleep(2000);

            try {
                // The request is made on the expired session.
                CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,0,10);
            } catch (CogniteAPIException ex) {
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.SessionTimeout, ex.getCogniteAPIError());
            }

        } finally {
            setup.removeAdds();
        }
    }

    // Two bibs, AAA and BBB, on one list. Size 1 at offset 0 returns AAA, and at offset 1 BBB,
    // each with titleCount 2.
    public void testGetListDetails_Paging() throws Exception {
        String CTX_NAME = UserContext.getMyContextName();
        // AAA sorts first and BBB second.
        TestBibAndCopy bib = new TestBibAndCopy("AAA");
        TestBibAndCopy bib2 = new TestBibAndCopy("BBB");
        TestPatron p = TestPatron.getInstance();
        String SITE =  setup.getSiteShortName(setup.getSiteID());


        try {
            setup.trackAdds();
            setup.add(bib);
            setup.add(bib2);
            setup.add(p);

            TestMyList list = TestMyList.getInstance(p.getUserID());

            list.addBibToMyList(bib);
            list.addBibToMyList(bib2);
            setup.add(list);

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Offset 0, size 1.
            ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,0,1);
            assertNotNull(detail);
            List<TitleRecord> records = detail.getTitles();
            assertEquals(1,records.size());
            TitleRecord rec = records.get(0);
            assertEquals("bibID",bib.getBibID(),rec.getID());		
            // The total counts both entries even though one is returned.
            assertEquals("totalCount",2,detail.getTitleCount());


            // Offset 1, size 1 gives the second entry.
            detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,1,1);
            assertNotNull(detail);
            records = detail.getTitles();
            assertEquals(1,records.size());
            rec = records.get(0);
            assertEquals("bibID",bib2.getBibID(),rec.getID());	
            assertEquals("totalCount",2,detail.getTitleCount());
        } finally {
            setup.removeAdds();
        }
    }

    // The list holds a bib and an external record; type 6 returns only the external record, marked
    // as digital.
    public void testGetListDetails_Digital() throws Exception {
        String CTX_NAME = UserContext.getMyContextName();
        TestBibAndCopy bib = new TestBibAndCopy();
        TestPatron p = TestPatron.getInstance();
        String SITE =  setup.getSiteShortName(setup.getSiteID());
        String title = "SimpleTitle";		

        try {
            setup.trackAdds();
            setup.add(bib);
            setup.add(p);

            // Digital search is granted to the patron role.
            setup.addPermissionToRole(setup.getPatronRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH);

            // Set up dcpi data
            TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
            setup.add(provider);

            // One collection holding the record.
            TestDcpiCollection collection = TestDcpiCollection.getInstance(provider);					
            setup.add(collection);

            // The record is titled SimpleTitle.
            TestDcpiRecord rec1 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[]{collection});
            rec1.setTitle(title);
            setup.add(rec1);

            TestMyList list = TestMyList.getInstance(p.getUserID());

            // The list holds both a digital entry and a library bib.
            list.addDcpiContent(rec1.getMyListEntry());
            list.addBibToMyList(bib);
            setup.add(list);

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Type 6, offset 0, size 10.
            ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE, 
                    list.getListID(), 6,0,10);
            assertNotNull(detail);
            List<TitleRecord> records = detail.getTitles();
            // Only the external record.
            assertEquals(1,records.size());
            TitleRecord rec = records.get(0);
            // The record keeps its GUID.
            assertEquals("recordGUID",rec1.getRecordGUID(),rec.getDcpiRecordGUID());
            assertEquals("digitalRecord",true,rec.isDigitalRecord());
        } finally {
            setup.removeAdds();
        }
    }

    // With the external server mocked down, type 6 returns no titles and sets dcpiError.
    public void testGetListDetails_Digital_ServerDown() throws Exception {
        String CTX_NAME = UserContext.getMyContextName();
        TestBibAndCopy bib = new TestBibAndCopy();
        TestPatron p = TestPatron.getInstance();
        String SITE =  setup.getSiteShortName(setup.getSiteID());
        String title = "SimpleTitle";		

        try {
            setup.trackAdds();
            setup.add(bib);
            setup.add(p);

            setup.addPermissionToRole(setup.getPatronRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH);

            // Set up dcpi data
            TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
            setup.add(provider);

            TestDcpiCollection collection = TestDcpiCollection.getInstance(provider);					
            setup.add(collection);

            TestDcpiRecord rec1 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[]{collection});
            rec1.setTitle(title);
            setup.add(rec1);

            TestMyList list = TestMyList.getInstance(p.getUserID());

            list.addDcpiContent(rec1.getMyListEntry());
            list.addBibToMyList(bib);
            setup.add(list);

            //knock the dcpi server down
            TestDcpiHelper.mockServerDown();

            // Do a login to get session token
            RestSession session = new RestSession(setup.getSiteID());		
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
                    setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Requested after the outage is mocked.
            ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),6,0,10);
            assertNotNull(detail);
            List<TitleRecord> records = detail.getTitles();
            // No titles can be built without the server.
            assertEquals(0,records.size());
            // The failure shows as a flag, not an exception.
            assertEquals("DCPI Error should be true", true, detail.isDcpiError());
        } finally {
            setup.removeAdds();
        }
    }

    // Two external records, 'SimpleTitle' and 'Other Title'. Page size 1 gives 'Other Title'
    // (rec2) first and rec1 second, by title, with titleCount 2.
    public void testGetListDetails_Digital_Paging() throws Exception {
        String CTX_NAME = UserContext.getMyContextName();
        TestBibAndCopy bib = new TestBibAndCopy();
        TestPatron p = TestPatron.getInstance();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        try {
            setup.trackAdds();
            setup.add(bib);
            setup.add(p);
            setup.addPermissionToRole(setup.getPatronRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH);

            String title = "SimpleTitle";
            TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
            setup.add(provider);
            TestDcpiCollection collection = TestDcpiCollection.getInstance(provider);
            setup.add(collection);
            // rec1 is titled SimpleTitle.
            TestDcpiRecord rec1 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[] { collection });
            rec1.setTitle(title);
            setup.add(rec1);

            // rec2's title 'Other Title' sorts before 'SimpleTitle'.
            TestDcpiRecord rec2 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[] { collection });
            rec2.setTitle("Other Title");
            setup.add(rec2);

            // The list holds both records and a library bib.
            TestMyList list = TestMyList.getInstance(p.getUserID());
            list.addDcpiContent(rec1.getMyListEntry());
            list.addDcpiContent(rec2.getMyListEntry());
            list.addBibToMyList(bib);
            setup.add(list);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

            // Type 6, offset 0, size 1.
            ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, list.getListID(), 6, 0, 1);
            assertNotNull(detail);
            List<TitleRecord> records = detail.getTitles();
            assertEquals(1, records.size());
            // The total counts both digital entries and not the library bib.
            assertEquals("totalCount",2,detail.getTitleCount());
            TitleRecord rec = records.get(0);
            // rec2 is first by title.
            assertEquals("mediaID", rec2.getRecordGUID(), rec.getDcpiRecordGUID());


            // Offset 1 gives rec1.
            detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, list.getListID(), 6, 1, 1);
            assertNotNull(detail);
            records = detail.getTitles();
            assertEquals(1, records.size());
            rec = records.get(0);
            // The second page holds rec1.
            assertEquals("mediaID", rec1.getRecordGUID(), rec.getDcpiRecordGUID());
            assertEquals("totalCount",2,detail.getTitleCount());
        } finally {
            setup.removeAdds();
        }
    }

    // Context name 'ABC' is not the test context. The add fails with Unknown and no review is
    // stored.
    public void testReviewIt_WrongContext() throws Exception {
        TestBibAndCopy bib = new TestBibAndCopy();
        String SITE = setup.getSiteShortName(setup.getSiteID());

        try {
            setup.trackAdds();

            setup.add(bib);
            // Guests get both review permissions, so a failure cannot come from permissions.
            setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEWS));
            setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS));

            try {
                // The bad context 'ABC' is passed with bib 1000 and rating 1.
                CatalogViewServiceTestHelper.addReview(new RestSession(setup.getSiteID()), false, "ABC", SITE, 1000L, 1, null);
                fail("Expected CogniteAPIException");
            } catch (CogniteAPIException ex) {
                // The bad context maps to Unknown.
                assertEquals("code", CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getCogniteAPIError());				
            }

            // Reads approved reviews straight from the facade.
            BibReviewFacade brf = (BibReviewFacade)EJBFactory.lookup(BibReviewFacadeBean.class);
            BibReviewValueList brvl = brf.getApprovedReviews(bib.getBibID(), false);
            // No review reached the test's bib.
            assertEquals(0, brvl.getTotalReviews());
        } finally {
            setup.removeAdds();
        }
    }

    // A subclass with one extra property, used only to parse a title detail response. Unknown JSON
    // properties are ignored, and the response never carries somethingElse, so that field stays
    // null.
    @XmlRootElement(name = "titleDetail")
    @JsonIgnoreProperties(ignoreUnknown=true)
    static class TitleDetailRecordMarshalTest extends TitleDetailRecord {
        /**
         * No JSON field fills it in testJSONMarshalling, so it stays null.
         */
        private String somethingElse;
        public String getSomethingElse() {
            return somethingElse;
        }
        public void setSomethingElse(String somethingElse) {
            this.somethingElse = somethingElse;
        }
    }

    /**
     * Parses a title detail response into a subclass with an extra field, to check
     * that the JSON still maps onto the title detail record.
     */
    public void testJSONMarshalling()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);

            RestSession session = new RestSession(setup.getSiteID());

            // Login as a plain patron.
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()),
                    pat.getLoginID(), "PASSWORD", false);

            // The raw response text is fetched, with true passed as the flag.
            String result = CatalogViewServiceTestHelper.doGetTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), true);

            // The text is parsed into the subclass, again with true passed.
            TitleDetailRecordMarshalTest titleObjectResult = (TitleDetailRecordMarshalTest) BaseRestServiceTestHelper.parseResult(result, true, TitleDetailRecordMarshalTest.class);
            assertNotNull("title object should have been created", titleObjectResult);
            // The extra field is absent from the response.
            assertNull("should not have something else", titleObjectResult.somethingElse);
            assertEquals("title",tbac.getTitle(),titleObjectResult.getTitle());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testGetDCPIRedirectURL() throws Exception {
        // must set customer number
        try
        {
            setup.trackAdds();
            // The comment above the try says a customer number must be set.
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

            TestBibAndCopy bib = TestBibAndCopy.getInstance();
            bib.setTitle("bib title");
            setup.add(bib);

            // Access control, member, provider, shelf and ebook are built in dependency order, so
            // the ebook has a record GUID to pass.
            TestDcpiAccessControl ac = TestDcpiAccessControl.getInstance();
            setup.add(ac);

            TestDcpiMember shelfSubscriber = TestDcpiMember.getInstance(ac);
            setup.add(shelfSubscriber);

            TestDcpiProvider shelfProvider = TestDcpiProvider.getInstance(ac, shelfSubscriber);
            setup.add(shelfProvider);

            // The shelf is created for the shelf provider.
            TestLanvalixShelf shelf = TestLanvalixShelf.getInstance(shelfProvider);
            setup.add(shelf);

            // An ebook on that shelf with a call number and status.
            TestLanvalixShelfEBook ebook = TestLanvalixShelfEBook.getInstance(shelf);
            ebook.setTitle("Ebook Title");
            ebook.setCallNumber("CALL EBOOK");
            ebook.setLanvalixDesignation("LanvalixShelf");
            ebook.setStatus("INUSE");
            setup.add(ebook);

            RestSession session = new RestSession(setup.getSiteID());
            try {
                // Any return without an exception reaches fail().
                CatalogViewServiceTestHelper.doGetDCPIRedirectURL(session, 	
                        true,
                        UserContext.getMyContextName(),
                        setup.getSiteShortName(setup.getSiteID()),
                        ebook.getDcpiRecordGUID(), 
                        setup.getSiteID(),
                        Boolean.TRUE,
                        Boolean.TRUE,
                        Boolean.TRUE
                        );
                fail("Should have received an exception since this API should no longer be called in Destiny 10.5");
            } catch (CogniteAPIException ex) {
                // The obsolete call answers ClientUpdateRequired.
                assertEquals("error code", CogniteAPIException.CogniteAPIErrorCode.ClientUpdateRequired, ex.getCogniteAPIError());
                // The message is the localized update-your-app text.
                assertEquals("message", MessageHelper.formatMessage("MobileAPI_ThereIsANewerVersionOfYourApplicationPleaseUpdateYourApplicationInOrderToUseThisFeature"), ex.getLocalizedMessage());			
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    // The hold-removal API is obsolete and answers ClientUpdateRequired with the update-your-app
    // message.
    public void testRemoveHold_ObsoleteAPIThrowsUpdateYourAppException() throws Exception {
        try
        {
            setup.trackAdds();
            TestBibAndCopy bibWithCopy = new TestBibAndCopy();
            setup.add(bibWithCopy);
            // The role may delete its own holds, so permission cannot be the cause of the failure.
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(role);
            TestPatron patron = TestPatron.getInstance(role.getRoleID());
            setup.add(patron);
            // A pending hold for the patron on the bib.
            TestHoldTitle hold = TestHoldTitle.createPending(patron, bibWithCopy);
            setup.add(hold);

            RestSession session = new RestSession(setup.getSiteID());
            try {
                // Login sits inside the try; an API exception from it would also reach the catch.
                DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron.getLoginID(), "PASSWORD", false);
                // The call names the bib and the hold ID.
                CatalogViewServiceTestHelper.removeHold(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), bibWithCopy.getBibID(), hold.getHoldID());
                fail("Should have received an exception since this API should no longer be called in Destiny 11.0 and later");
            } catch (CogniteAPIException ex) {
                // The expected code is ClientUpdateRequired.
                assertEquals("error code", CogniteAPIException.CogniteAPIErrorCode.ClientUpdateRequired, ex.getCogniteAPIError());
                assertEquals("message", MessageHelper.formatMessage("MobileAPI_ThereIsANewerVersionOfYourApplicationPleaseUpdateYourApplicationInOrderToUseThisFeature"), ex.getLocalizedMessage());			
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    // The hold-placing API is obsolete and answers ClientUpdateRequired with the same message.
    public void testAddHold_ObsoleteAPIThrowsUpdateYourAppException() throws Exception {
        try
        {
            setup.trackAdds();
            TestBibAndCopy bibWithCopy = new TestBibAndCopy();
            setup.add(bibWithCopy);
            // The role may place holds for itself.
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            setup.add(role);
            TestPatron patron = TestPatron.getInstance(role.getRoleID());
            setup.add(patron);

            RestSession session = new RestSession(setup.getSiteID());
            try {
                // Login sits inside the try.
                DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron.getLoginID(), "PASSWORD", false);
                // Place a hold on the bib.
                CatalogViewServiceTestHelper.addHold(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), bibWithCopy.getBibID());
                fail("Should have received an exception since this API should no longer be called in Destiny 11.0 and later");
            } catch (CogniteAPIException ex) {
                assertEquals("error code", CogniteAPIException.CogniteAPIErrorCode.ClientUpdateRequired, ex.getCogniteAPIError());
                assertEquals("message", MessageHelper.formatMessage("MobileAPI_ThereIsANewerVersionOfYourApplicationPleaseUpdateYourApplicationInOrderToUseThisFeature"), ex.getLocalizedMessage());			
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Calls the same catalog request twice and checks that the returned hash keys match.
     * 
     * @throws Exception
     */
    public void testHashKey()
        throws Exception
    {
        try
        {
            setup.trackAdds();
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);

            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);

            RestSession session = new RestSession(setup.getSiteID());
            // Login as a plain patron.
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), 
                "PASSWORD", false);

            // top10 is called twice on the same logged-in session with raw requests, so the
            // hashKey header can be read from each.
            String url = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/top10";
            url = URLHelper.addHREFParam(url, "contextName", UserContext.getMyContextName());
            url = URLHelper.addHREFParam(url, "site", setup.getSiteShortName(setup.getSiteID()));

            HttpURLConnection u = (HttpURLConnection)(new URL(url).openConnection());

            // The session cookie is sent by hand.
            u.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
            u.setRequestProperty("Accept", "application/json");

            // The body is read so the request completes before the header is read.
            URLHelper.parseHttpURLConnectionBodyContents(u);
            String resultHash = u.getHeaderField("hashKey");
            // The first response must carry a non-blank hash.
            assertFalse("should have a result Hash", StringHelper.isEmptyOrWhitespace(resultHash));

            // The second request uses the same cookie and URL.
            HttpURLConnection u2 = (HttpURLConnection)(new URL(url).openConnection());

            u2.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
            u2.setRequestProperty("Accept", "application/json");

            URLHelper.parseHttpURLConnectionBodyContents(u2);
            String resultHash2 = u2.getHeaderField("hashKey");

            // The same session and data give the same hash.
            assertEquals("hashes should be the same", resultHash, resultHash2);
        }
        finally
        {
            setup.removeAdds();
        }
     }

    // The shelf host template contains {site}, filled with the shelf's site ID left-padded to five
    // digits. For example, site ID 42 becomes "00000" + "42" = "0000042", and rightMost 5 gives
    // "00042". The URL then adds the request site, ktsid 3 and two true flags.
    public void testGetLanvalixShelfRedirectURL() throws Exception {
        try
        {
            setup.trackAdds();

            // The host template property is added through setup, so it is removed with the other
            // adds.
            setup.add(new TestSystemProperty("LANVALIX_SHELF_USER_HOST", "woo{site}.books.example"));

            // A separate library site with its own customer number.
            TestSiteLibrary integratedSite = TestSiteLibrary.getInstance();
            integratedSite.setCustomerNumber("1234567");
            setup.add(integratedSite);

            // The shelf is named by a random UUID.
            TestLanvalixShelf siteShelf = TestLanvalixShelf.getInstance(UUID.randomUUID().toString());
            // A site shelf, not a district shelf.
            siteShelf.setDistrictShelf(false);
            siteShelf.setUpdateConfigSite(true);
            // Shelf ID 3.
            siteShelf.setShelfID(new Long(3));
            setup.add(siteShelf, integratedSite);

            // The default site's administrator logs in to the integrated site below.
            TestPatron pat = TestPatron.getSiteAdmin(setup.getSiteID());

            Long integratedSiteID = integratedSite.getSiteID();
            RestSession session = new RestSession(integratedSiteID);
            // The session uses API version 3 for this call.
            session.setVersion(3);
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(integratedSiteID), pat.getLoginID(), 
                "PASSWORD", false);
            // Ktsid "3", the site ID, and true for both flags.
            LanvalixShelfRedirectResponse response = CatalogViewServiceTestHelper.doGetLanvalixShelfRedirectURL(
                session,
                true,
                UserContext.getMyContextName(),
                setup.getSiteShortName(integratedSiteID),
                "3",
                integratedSiteID,
                Boolean.TRUE, 
                Boolean.TRUE);
            assertNotNull("response", response);
            assertNotNull("url", response.getUrl());
            // The shelf's site ID as a string, before padding.
            String theShelfIDString = String.valueOf(siteShelf.getSiteID());
            // IDs of five or more digits are used as they are.
            if (theShelfIDString.length() < 5) {
                theShelfIDString = StringHelper.rightMost("00000" + theShelfIDString, 5);
            }
            // The template's {site} is replaced by the padded ID, and the query adds site, ktsid
            // and the two flags.
            String expected = "https://woo" + theShelfIDString + ".books.example/gotoshelf?site=" + integratedSiteID + "&ktsid=3&flrReaderInstalled=true&fromMobileQuest=true";
            assertEquals("url", expected, response.getUrl());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testNormalizedAvailability() throws Exception {
        // by default, IN USE should look like ASK

        CatalogViewService olderViewService = new CatalogViewService();
        // The older service maps 4 to 0 and 5 to 1 and leaves 0 to 3 unchanged.
        assertEquals("IN USE should NOT be allowed (changed to ASK)", 			0, olderViewService.normalizedAvailability(4));
        assertEquals("IN should be allowed", 									1, olderViewService.normalizedAvailability(1));
        assertEquals("OUT should be allowed", 									2, olderViewService.normalizedAvailability(2));
        assertEquals("ASK should be allowed", 									0, olderViewService.normalizedAvailability(0));
        assertEquals("LOST should be allowed", 									3, olderViewService.normalizedAvailability(3));
        // 5 becomes 1 in the older service.
        assertEquals("UNLIMITED should NOT be allowed (changed to IN)", 		1, olderViewService.normalizedAvailability(5));

        // CatalogViewService4 also maps 4 to 0 but keeps 5 as 5.
        CatalogViewService4 newerViewService = new CatalogViewService4();
        assertEquals("IN USE should NOT be allowed (changed to ASK)", 			0, newerViewService.normalizedAvailability(4));
        assertEquals("IN should be allowed", 									1, newerViewService.normalizedAvailability(1));
        assertEquals("OUT should be allowed", 									2, newerViewService.normalizedAvailability(2));
        assertEquals("ASK should be allowed", 									0, newerViewService.normalizedAvailability(0));
        assertEquals("LOST should be allowed", 									3, olderViewService.normalizedAvailability(3));
        // The newer service keeps 5.
        assertEquals("UNLIMITED should be allowed", 									5, newerViewService.normalizedAvailability(5));
    }

    /**
     * Get a title detail record, and make sure the maximum holdable quantity
     * is what we expect
     */
    public void testMaximumHoldableCopies() throws Exception {
        try {
            setup.trackAdds();

            // The group and the associated bib share this title.
            String TITLE = "My Title";
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            // One copy.
            TestBibAndCopy bibWithCopy = new TestBibAndCopy("My Title");
            setup.add(bibWithCopy);

            // Two copies.
            TestBibAndCopies associatedBibWithCopies = TestBibAndCopies.create(2);
            associatedBibWithCopies.setTitle(TITLE);
            setup.add(associatedBibWithCopies);

            // The hold group ties the one-copy bib and the two-copy bib under one title, so 1 + 2
            // = 3 copies can be held.
            TestHoldTitleGroup group = TestHoldTitleGroup.getInstance(TITLE).andAttachBib(bibWithCopy).andAttachBib(associatedBibWithCopies);
            setup.add(group);
            {
                // A session with the default API version.
                RestSession session = new RestSession(setup.getSiteID());
                DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);				
                TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), bibWithCopy.getBibID(), false);
                assertNotNull("title detail record", rec);
                HoldInfoRecord theHoldInfoRecord = rec.getHoldInfoRecord();
                assertNotNull("hold info record", theHoldInfoRecord);
                assertEquals("can place hold", Boolean.TRUE, theHoldInfoRecord.getCanPlaceHold());
                // 3 holdable copies across the group.
                assertEquals("maximum holdable quantity", Long.valueOf(3), theHoldInfoRecord.getTotalHoldableCopies());
            }

            {
                // The same check through API version 4.
                RestSession session = new RestSession(setup.getSiteID());
                // Version 4 is set before login.
                session.setVersion(4);
                DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);		
                TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), bibWithCopy.getBibID(), false);
                assertNotNull("title detail record", rec);
                HoldInfoRecord theHoldInfoRecord = rec.getHoldInfoRecord();
                assertNotNull("hold info record", theHoldInfoRecord);
                assertEquals("can place hold", Boolean.TRUE, theHoldInfoRecord.getCanPlaceHold());

                assertEquals("maximum holdable quantity", Long.valueOf(3), theHoldInfoRecord.getTotalHoldableCopies());	
            }
        } finally {
            setup.removeAdds();
        }
    }

    // Standalone entry point: turns on leftover-data detection, configures logging and runs this
    // class through DestinyTestRunner.
    public static void main(String[] args)
    {
        // A system property read by the test framework.
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        String[] testCaseName = { CatalogViewServiceTest.class.getName() };

        // Logging is configured before the runner starts.
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    // Builds the suite and wraps it in the shared DCPITestSetup. The returned setup is what JUnit
    // runs, and the static field is what each test uses.
    public static Test suite()
    {
        // Read only for the null check below.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and the method list
        // always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            // The suite of this class's test methods.
            newSuite = DestinyTestCase.getSpecificTestMethods(CatalogViewServiceTest.class);
        }

        // Assigns the static field that every setUp and test reads.
        setup = new DCPITestSetup(newSuite);

        // Returned as the Test, so the setup wraps every test in the suite.
        return setup;
    }
}
