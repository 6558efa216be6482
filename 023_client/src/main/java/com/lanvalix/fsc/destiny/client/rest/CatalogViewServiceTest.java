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

/**
 * This test class tests the CatalogViewService web service.
 */
@SuppressWarnings( { "HardCodedStringLiteral", "UtilityClass", "TestMethodWithoutAssertion" })
public class CatalogViewServiceTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    private static DCPITestSetup setup = null;
    MockTitlepeekServer tpServer = null;

    private TestConfigDistrict cd ;
    private TestConfigSite cs ;
    private TestPermissionOnRole guestDigitalResourceSearch;

    public CatalogViewServiceTest(String testName) {
        super(testName);
    }

    // Before each test, this grants the guest role the digital resource search permission. It also
    // sets the same customer number on the current district and the current site, and allows title
    // images on that site. tearDown removes each object changed here.
    @Override
    public void setUp() throws Exception {
        super.setUp();
        guestDigitalResourceSearch = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH);
        setup.add(guestDigitalResourceSearch);

        cd = TestConfigDistrict.getCurrentDistrict();
        cd.setCustomerNumber("9999999");
        setup.add(cd);
        cs = TestConfigSite.getCurrentSite(setup.getSiteID());
        cs.setCustomerNumber("9999999");
        //turn TitlePeek on
        cs.setAllowTitlePeek(true);
        setup.add(cs);

        // Search statistics are emptied before every test, so a test that counts recorded searches
        // sees only its own rows.
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchLimiter");
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchOccurance");
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SearchStatistics_SearchTerm");
        // DigitalContentProvider rows are deleted as well, so every test starts with that table
        // empty.
        DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM DigitalContentProvider");
    }

    // Removes the three objects added in setUp. Objects a test adds itself are removed by
    // removeAdds inside that test.
    @Override
    public void tearDown() throws Exception {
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
        try {
            // removeAdds runs in the finally block, so cleanup happens even when an assertion
            // fails.
            setup.trackAdds();

            // The assertion below expects exactly one occurrence row, so any row left from earlier
            // would make the count wrong.
            DbUtil.executeUpdate(setup.getConnection(), "delete from searchStatistics_searchOccurance");
            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("9999999");
            setup.add(site);

            ISBN isbn = new ISBN(RandomHelper.getISBN());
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
            // Title and author are copied from the bib after its title is set, so quiz and bib
            // agree on both.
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
            // In tag 856, subfield u holds the URL and subfield y holds the link text. The local
            // search test reads these back as the electronic resource URL and displayable text.
            bib.testBib.addSubfieldTagToList( marc.createSubfieldTag(856, ' ', ' ', subfields) );
            //add summary
            bib.testBib.addSubfieldTagToList( marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary.") );
            //add extent
            bib.getTestBib().extent = "500 p.";

            setup.add(bib, site);

            //add a review
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat, site);
            // The review needs both the bib ID and the patron ID, so the bib and the patron must
            // be added first.
            TestBibReview br = TestBibReview.getInstance(bib.getBibID(), pat.getPatronID());
            br.setRating(4);
            setup.add(br, site);

            //Do the search
            SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(), "red");
            str.setPageNumber(0);
            str.setSortHelper_SortBy(5);
            str.setDigitalSearchType(null);

            // The returned titles are not used; only the statistics the search records are
            // checked. The count query requires search origin 2 and the term 'red', which must
            // match the search string passed here.
            CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();


            //Test that a stat was recorded for the search term.
            assertEquals(1L, DbUtil.getQueryCount(setup.getConnection(), "select count(*) from searchStatistics_SearchOccurance so join searchStatistics_SearchTerm st on so.searchTermID = st.searchTermid where searchOrigin = 2 And st.searchterm = 'red'"));


        } finally {
            setup.removeAdds();
        }
    }


    // Searches local titles on a site with every optional display field filled in. It checks each
    // field of the returned records, including the cached image link and both quizzes.
    public void testSearch_AllFields_Local_Content() throws Exception {
        try {
            setup.trackAdds();

            //start the tp mock server
            tpServer = new MockTitlepeekServer();
            //make sure the cache doesn't have cached "no image" results
            URLHelper.TESTONLY_Clear_File_Cache();

            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("1206579");
            site.setUseLexile(Boolean.TRUE);
            site.setUseFountasAndPinnell(true);
            site.setAllowTitlePeek(true);
            setup.add(site);

            ISBN isbn = new ISBN(RandomHelper.getISBN());
            TestQuiz quizAR = TestQuiz.getInstance(1);
            quizAR.addStandardNumber(isbn);
            TestQuiz quizRC = TestQuiz.getInstance(2);
            quizRC.addStandardNumber(isbn);

            //put an item in the tp cache
            ((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", "12345");
            // The key is stored both through the server-side facade and in the local file cache,
            // so a lookup on either side returns 12345.
            URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", "12345");
            //put an image in the cache so it'll operate like TP
            String cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("12345");
            // The cache directory must exist before FileHelper.write creates the image file inside
            // it.
            TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(true);
            // The file name is the sortable ISBN plus ".gif". The expected link is
            // "/passthrough?image=12345/" followed by the same name, so the key and the file name
            // must stay in step with that assertion.
            File cachedTPImage = new File(cachePath + "\\" + isbn.getSortable() + ".gif");
            // The image bytes are fetched from the running test server's own button image, so this
            // test needs that server up.
            byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
            FileHelper.write(gifdata, cachedTPImage, false);


            TestBibAndCopy bib = new TestBibAndCopy();
            bib.setIsbn(isbn.getDisplayable());
            bib.setTitle("the red barn");
            bib.setLexile("BR 20");
            bib.setFountasPinnell("WB");
            bib.setPubDate("2010");

            // Both quizzes carry the bib's ISBN, title and author, the values they share with the
            // bib.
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

            // addAll changes the collection returned by the first search, so that collection must
            // be modifiable.
            Collection<TitleRecord> c =
                    CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();
            //get digital too
            c.addAll(CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles());
            // The same bib is expected twice, once from the non-digital search and once from the
            // digital one. Every record below is still asserted as non-digital with this bib's ID.
            assertEquals("number of titles", 2, c.size());

            Iterator<TitleRecord> titleIter = c.iterator();
            while (titleIter.hasNext()) {
                TitleRecord title = titleIter.next();
                assertEquals("title", bib.getTitle(), title.getTitle());
                assertEquals("author", bib.getAuthor(), title.getAuthor());
                assertEquals("bibID", bib.getBibID(), title.getID());
                assertEquals("isbn", new ISBN(bib.getIsbn()).getDisplayable(), title.getIsbn());
                assertEquals("call number", bib.getCallNumber(), title.getCallNumber());
                // One review with rating 4 gives an average of "4.0", the string form of new
                // Double(4).
                assertEquals("review rating", new Double(br.getRating()).toString(), title.getReviewAverage());
                assertEquals("safari montage", "Localhost", title.getElectronicResourceDisplayable());
                assertEquals("safari montage", "http://localhost:8080", title.getElectronicResourceURL());
                assertEquals("extent", bib.getTestBib().extent, title.getExtent());
                assertFalse("digitalRecord", title.isDigitalRecord());
                assertTrue("canViewTitleDetails", title.isCanViewTitleDetails());
                assertEquals("titleDetailsLink", "/common/titledetailinfo.jsp?context=" + UserContext.getMyContextName() + "&site=" + site.getSiteID() + "&bibID=" + bib.getBibID(), title.getTitleDetailsLink());

                // These counts expect the test bib to have one local, available copy and none
                // offsite.
                assertEquals("total local copies", 1L, title.getTotalLocal());
                assertEquals("avail local copies", 1L, title.getAvailableLocal());
                assertEquals("total offsite local copies", 0L, title.getTotalOffsite());
                assertEquals("avail offsite local copies", 0L, title.getAvailableOffsite());

                assertEquals("lexile", "BR 20", title.getLexile());
                assertEquals("Fountas and Pinnell ", "WB", title.getFountasAndPinnell());
                // With no pub date the expected year is the empty string; here it is "2010".
                assertEquals("pub year", StringHelper.convertNullToBlank(bib.testBib.pubDate), title.getPubYear());
                assertEquals("summary ", "This is the summary.", title.getSummary());

                assertEquals("status", 1, title.getStatus());
                assertEquals("bibtype", 2, title.getMaterialType());

                //verify image link
                assertEquals("TitlePeek image link", "/passthrough?image=12345/" + isbn.getSortable() + ".gif", title.getContentImageLink());
                //should NOT have a provider icon
                assertEquals("local title records should not have a provider link", "", title.getProviderIconLink());

                //verify quizzes
                Collection<QuizRecord> quizzes = title.getQuizzes();
                // Order matters here: the service type 1 quiz must come first and the type 2 quiz
                // second.
                assertEquals("number of quizzes", 2, quizzes.size());
                Iterator<QuizRecord> itr = quizzes.iterator();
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
                // The server is stopped before removeAdds, and both steps run whether or not an
                // assertion failed.
                tpServer.stopServer();
                setup.removeAdds();
        }
    }


    // Runs the same search as the local test, but the bib is a resold shelf bib on a district with
    // the integrated shelf turned on. It checks the general fields, and that the details link goes
    // to the shelf redirect form instead of the local details page.
    public void testSearch_AllFields_Resold() throws Exception {
        try {
            setup.trackAdds();

            //start the tp mock server
            tpServer = new MockTitlepeekServer();
            //make sure the cache doesn't have cached "no image" results
            URLHelper.TESTONLY_Clear_File_Cache();

            // The integrated shelf flag is set on a new district config; the site below is also
            // given a shelf ID.
            TestConfigDistrict tcd = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true);
            setup.add(tcd);

            TestSite site = new TestSite();
            site.setUseReadingCounts(Boolean.TRUE);
            site.setUseAcceleratedReader(Boolean.TRUE);
            site.setCustomerNumber("1206579");
            site.setUseLexile(Boolean.TRUE);
            site.setUseFountasAndPinnell(true);
            site.setAllowTitlePeek(true);
            site.setLanvalixShelfID("1357");
            setup.add(site);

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
            // The resold shelf ID is set on the bib and again in an 035 $a value. The expected
            // details link carries it as flrid=549BR.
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
                // The link passes the site ID as the owning site and repeats the context name
                // under both context and contextName.
                assertEquals("titleDetailsLink", "/common/servlet/presentfollettshelfredirectform.do?redirectLinkType=IntegratedResoldTitleDetails&flrid=549BR&dcpiRecordOwningSiteID=" + site.getSiteID() + "&context=" + UserContext.getMyContextName() + "&contextName=" + UserContext.getMyContextName(), title.getTitleDetailsLink());
            }


        } finally {
                tpServer.stopServer();
                setup.removeAdds();
        }
    }

}
