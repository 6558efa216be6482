package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchResults;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfBrowseResults;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.Collection;
import java.util.Iterator;

/**
 * Integration tests for the catalog REST calls, run against one shared fixture. Each test wraps
 * its inserts in trackAdds and removeAdds inside a finally block, so added rows are removed even
 * when an assertion fails.
 */
public class CatalogViewServiceTest extends DestinyTestCase {
    /**
     * Static so all tests share one fixture. Each test has to clean up its own additions through
     * trackAdds and removeAdds.
     */
    private static DCPITestSetup setup = null;

    MockTitlepeekServer tpServer = null;
    private TestConfigSite cs;

    public void testGetKeywordList_DigitalMedia_DoesNotSearchAcrossDistrict() throws Exception {
        try {
            setup.trackAdds();

            // create a DCP
            TestDigitalContentProvider dcp = TestDigitalContentProvider.getInstance();
            dcp.setBibType(5);
            dcp.setName("Safari Montage");
            setup.add(dcp);
            TestSite otherSite = new TestSite(true, false, false);
            setup.add(otherSite);
            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);

            // associate the dcp to three bibs

            TestBib localBib = new TestBib("Bears and me");
            localBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            // Each bib takes its bib type from the provider, so it matches the provider's type.
            localBib.setBibType(dcp.getBibType());
            setup.add(localBib);

            TestBib otherBib = new TestBib("Bears and you");
            otherBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            otherBib.setBibType(dcp.getBibType());
            setup.add(otherBib, otherSite);

            TestBib mediaBib = new TestBib("Bears and everyone");
            mediaBib.setDigitalContentProviderID(dcp.getDigitalContentProviderID());
            mediaBib.setBibType(dcp.getBibType());
            setup.add(mediaBib, mediaSite);

            // now pull digital resources from the local site
            // should only find 1
            // required
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), "bears");
            request.setDigitalSearchType("ALL");
            // optional
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");

            Collection<TitleRecord> recs = CatalogViewServiceTestHelper
                    .searchTitles(new RestSession(setup.getSiteID()), request, false)
                    .getTitles();

            assertEquals("wrong size", 1, recs.size());
            TitleRecord tr = (TitleRecord)recs.iterator().next();
            assertEquals("recID", localBib.getBibID(), tr.getID());
        } finally {
            setup.removeAdds();
        }
    }

    public void testGetKeywordList_DigitalMedia_SiteMediaSearch() throws Exception {
        try {
            setup.trackAdds();

            // create a DCP
            TestDigitalContentProvider dcp = TestDigitalContentProvider.getInstance();
            dcp.setBibType(5);
            dcp.setName("Safari Montage");
            setup.add(dcp);
            TestSite otherSite = new TestSite(true, false, false);
            // Both extra sites turn off digital resources.
            otherSite.setAllowDigitalResources(false);
            setup.add(otherSite);

            TestSiteMedia mediaSite = new TestSiteMedia();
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
            setup.add(mediaBib, mediaSite);

            // now pull digital resources from the mediaSite
            // should only find 1
            // required
            SearchTitlesRequest request = new SearchTitlesRequest(mediaSite.getSiteID(), "bears");
            request.setDigitalSearchType("ALL");
            // optional
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");

            // Gives mediaSite's guest role the digital resources search permission. It has to be
            // added before the search call below.
            TestPermissionOnRole perm = new TestPermissionOnRole(
                    setup.getGuestRoleID(mediaSite.getSiteID()),
                    Permission.CAT_DIGITAL_RESOURCES_SEARCH);
            setup.add(perm);

            Collection<TitleRecord> recs = CatalogViewServiceTestHelper
                    .searchTitles(new RestSession(setup.getSiteID()), request, false)
                    .getTitles();

            assertEquals("number of results (list size)", 1, recs.size());
            TitleRecord tr = (TitleRecord)recs.iterator().next();
            assertEquals("recID", mediaBib.getBibID(), tr.getID());
        } finally {
            setup.removeAdds();
        }
    }

    public void testSortByPubDateSortsDescending() throws Exception {
        try {
            setup.trackAdds();
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
            // Publication years run 2001 through 2005 in index order. A descending sort must
            // therefore return bibs[4] first and bibs[0] last.
            TestBib[] bibs = TestBib.createArray(5);
            for (int i = 0; i < bibs.length; i++) {
                bibs[i].setTitle("Title " + i);
                bibs[i].pubDate = "" + (2001 + i);
            }
            setup.add(bibs);
            // Each bib is indexed so that the keyword search for "Title*" can find all five.
            KeywordUtil.indexMarc(bibs[0].getBibID());
            KeywordUtil.indexMarc(bibs[1].getBibID());
            KeywordUtil.indexMarc(bibs[2].getBibID());
            KeywordUtil.indexMarc(bibs[3].getBibID());
            KeywordUtil.indexMarc(bibs[4].getBibID());

            CatalogSearchResults csr = CatalogViewServiceTestHelper
                    .searchTitles(new RestSession(setup.getSiteID()), "Title*", 0, 15);
            assertEquals("title count", 5, csr.getTitleCount());
            Iterator<TitleRecord> itr = csr.getTitles().iterator();
            assertEquals("title", bibs[4].getTitle(), itr.next().getTitle());
            assertEquals("title", bibs[3].getTitle(), itr.next().getTitle());
            assertEquals("title", bibs[2].getTitle(), itr.next().getTitle());
            assertEquals("title", bibs[1].getTitle(), itr.next().getTitle());
            assertEquals("title", bibs[0].getTitle(), itr.next().getTitle());
        } finally {
            setup.removeAdds();
        }
    }

    public void testShelfBrowse() throws Exception {
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();

            // create an extra site (so that we can place an offsite copy)
            TestSiteLibrary site2 = new TestSiteLibrary();
            setup.add(site2);

            // create some bibs and share a copy to bib[0] from site2
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(61);

            // Call numbers and titles use 100 + x so every suffix has three digits. That makes
            // string order match array order: "E 100" through "E 160" sort the same way the
            // indices do, and the assertions below depend on it.
            for (int x = 0; x < tbc.length; x++) {
                tbc[x].setTitle("Cat " + (100 + x));
                tbc[x].setCallNumber("E " + (100 + x));
                tbc[x].setExtent("X " + x);
                tbc[x].setFountasPinnell("FP");
                tbc[x].setLexile("LEX");
                // Only bib 0 gets no ISBN, so only entry 0 is expected to show the default cover.
                // The other sixty get cached Title Peek data and are expected to link through
                // "/passthrough?image=".
                if (x == 0) {
                    tbc[x].setIsbn(null); // bib[0] needs to not have isbn (for
                                          // title peek test)
                } else {
                    // title peek test: setup valid title peek data
                    TitlePeekManager.testCreateCachedISBN(tbc[x].getIsbn(), 2, false, 100, 151, 200);
                }

                setup.add(tbc[x]);
            }

            // A copy of bib 0 on the second site. The browse below still expects entry 0 to carry
            // the local copy's ID.
            TestCopy offsite = new TestCopy();
            TestCopyHelper.addCopy(site2.getSiteID(), tbc[0].getBibID(), offsite);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron, siteID);
            TestBibReview review = TestBibReview.getInstance(
                    tbc[0].getBibID(), patron.getPatronID(),
                    3, RandomHelper.getPhrase(900));
            setup.add(review, siteID);

            ShelfBrowseResults sbr = CatalogViewServiceTestHelper.shelfBrowse(
                    new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(),
                    siteID,
                    tbc[20].getBibID(),
                    null);

            // Browsing at tbc[20] out of 61 gives a window of 20 before, the target and 20 after,
            // which is entries 0 through 40. That is why the starting point is 20 and the size is
            // 41, and why entry i maps to tbc[i].
            assertEquals("startingPoint", 20, sbr.getStartingPoint());
            assertEquals("size", 41, sbr.getTitles().size());

            for (int i = 0; i < sbr.getTitles().size(); i++) {
                TitleRecord rec = sbr.getTitles().get(i);

                assertEquals("bibID " + i, tbc[i].getBibID(), rec.getID());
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

            // Browsing at tbc[40] gives the window 20 through 60. Its starting point is again 20
            // and its size 41, so entry i maps to tbc[i + 20].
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

    public void testShelfBrowser_NoCallNumberOnTitle() throws Exception {
        try {
            setup.trackAdds();
            TestBib bib = new TestBib();
            setup.add(bib);

            // confirm state for test
            BibMarc marc = BibMaster.findByPrimaryKey(bib.getBibID()).retrieveMARCData();
            // Precondition: the bib has no spine-label call number. Without that, the browse below
            // would not be expected to throw.
            assertNull("bib should not have a call number for this test", marc.getDefaultSpineLabelCallNumber());

            // fail() throws an assertion error, not a CogniteAPIException. It escapes this catch,
            // so the test fails if no exception is raised.
            try {
                CatalogViewServiceTestHelper.shelfBrowse(
                        new RestSession(setup.getSiteID()),
                        UserContext.getMyContextName(),
                        setup.getSiteID(),
                        bib.getBibID(),
                        null);
                fail("Expected an error when doing a shelf browse on a title with no call number");
            } catch (CogniteAPIException ex) {
                assertEquals("wrong error code", CogniteAPIException.CogniteAPIErrorCode.InvalidTitleForShelfBrowse,
                        ex.getCogniteAPIError());
                assertEquals("wrong error message", "This title is unavailable for shelf browse", ex.getMessage());
            }
        } finally {
            setup.removeAdds();
        }
    }

    public void testShelfBrowseMaterialType() throws Exception {
        Long siteID = setup.getSiteID();
        try {
            setup.trackAdds();

            // create some bibs
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(61);

            for (int x = 0; x < tbc.length; x++) {
                tbc[x].setTitle("Cat " + (100 + x));
                tbc[x].setCallNumber("E " + (100 + x));
                // Every title has the same bib type here. The window sizes and positions are
                // expected to be the same as in testShelfBrowse.
                tbc[x].setBibType(5);
                setup.add(tbc[x]);
            }

            ShelfBrowseResults sbr = CatalogViewServiceTestHelper.shelfBrowse(
                    new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(),
                    siteID,
                    tbc[20].getBibID(),
                    null);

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
        // The mock server is created before the try. The finally block can then always stop it.
        tpServer = new MockTitlepeekServer();
        try {

            setup.trackAdds();
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCustomerNumber("9999999");
            cs.setAllowTitlePeek(true);
            setup.add(cs);

            TestBibAndCopy tbac = new TestBibAndCopy();
            tbac.setIsbn(RandomHelper.getISBN());
            // Registers this ISBN with the mock server as a blank detail with Title Peek info.
            // Title detail, search and shelf browse are each expected to fall back to the default
            // cover.
            tpServer.addIsbnsBlankDetailWithTPInfo(tbac.getIsbn());
            setup.add(tbac);

            TitleDetailRecord rec = CatalogViewServiceTestHelper
                    .getTitleDetail(UserContext.getMyContextName(),
                            setup.getSiteID(), tbac.getBibID(), false);

            // The first call's result is overwritten. Only the record from this second call is
            // checked.
            rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(),
                    tbac.getBibID(), false);

            assertEquals("ContentImageLink is not the default image",
                    "/images/template/cognite_default_cover_large.png", rec.getContentImageLink());

            // check the title list info same time
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbac.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            // No digital search type, unlike the "ALL" used in the digital media tests.
            request.setDigitalSearchType(null);

            Collection<TitleRecord> recs = CatalogViewServiceTestHelper
                    .searchTitles(new RestSession(setup.getSiteID()), request, false)
                    .getTitles();

            TitleRecord tr = recs.iterator().next();
            assertEquals("TitleRecord Check",
                    "/images/template/cognite_default_cover_large.png", tr.getContentImageLink());

            // check the shelf browse
            ShelfBrowseResults sbr = CatalogViewServiceTestHelper.shelfBrowse(new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), null);
            tr = sbr.getTitles().get(0);
            assertEquals("Should be default cover image", "/images/template/cognite_default_cover_large.png",
                    tr.getContentImageLink());

        } finally {
            setup.removeAdds();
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

            TestSiteLibrary otherSite = new TestSiteLibrary();
            setup.add(otherSite);
            // One title on the local site and one on otherSite.
            TestBibAndCopy myBibCopy = new TestBibAndCopy();
            TestBibAndCopy otherBibCopy = new TestBibAndCopy();
            setup.add(myBibCopy);
            setup.add(otherBibCopy, otherSite);

            // create an actual session so that we can properly evaluate the
            // calls
            TestPatron admin = DCPITestSetup.getSiteAdminTestPatron(setup.getSiteID());
            RestSession session = new RestSession(setup.getSiteID());
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, SITE,
                    admin.getLoginID(), "PASSWORD", false);

            // With the flag before the last argument set to true, only the local title is counted
            // (1).
            CatalogSearchResults result = CatalogViewServiceTestHelper
                    .searchTitles(session, UserContext.getMyContextName(),
                            "Title", 0, null, 1, 0, null, null, null, null,
                            null, true, (String[])null);

            assertEquals("Wrong number of titles",
                    1, result.getTitleCount());

            // The same search with that flag set to false also counts the other site's title (2).
            result = CatalogViewServiceTestHelper
                    .searchTitles(session, UserContext.getMyContextName(),
                            "Title", 0, null, 1, 0, null, null, null, null,
                            null, false, (String[])null);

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

            // Created as a temporary record, so the single result must report isTemporary.
            TestBibAndCopy myBibCopy = TestBibAndCopy.createTemp();
            setup.add(myBibCopy);

            // create an actual session so that we can properly evaluate the
            // calls
            TestPatron admin = DCPITestSetup.getSiteAdminTestPatron(setup.getSiteID());
            RestSession session = new RestSession(setup.getSiteID());
            CatalogViewServiceTestHelper.doLogin(session, false,
                    CTX_NAME, SITE,
                    admin.getLoginID(), "PASSWORD", false);

            CatalogSearchResults result = CatalogViewServiceTestHelper
                    .searchTitles(session, UserContext.getMyContextName(),
                            "Title", 0, null, 1, 0, null, null, null, null,
                            null, true, (String[])null);

            assertEquals("Wrong number of titles",
                    1, result.getTitleCount());
            Iterator<TitleRecord> iter = result.getTitles().iterator();
            TitleRecord rec = iter.next();
            assertEquals("Is temporary", true, rec.isTemporary());
        } finally {
            setup.removeAdds();
        }
    }

    public void testSearch_SessionTimeout() throws Exception {
        final String CTX_NAME = UserContext.getMyContextName();
        final String SITE = setup.getSiteShortName(setup.getSiteID());
        try {
            setup.trackAdds();
            // create an admin patron
            TestRole role = TestRole.getInstance(Permission.ADMIN_ROLE);
            setup.add(role);
            TestPatron admin = TestPatron.getInstance(role.getRoleID());
            setup.add(admin);
            // Sets a short timeout on this role. The login below belongs to a patron with this
            // role.
            TestRole.setRoleTimeout(role.getRoleID(), 1000);
            RestSession session = new RestSession(setup.getSiteID());
            CatalogViewServiceTestHelper.doLogin(session, false, CTX_NAME, SITE,
                    admin.getLoginID(), "PASSWORD", false);
            // The 5-second sleep must stay longer than the role timeout set above. Otherwise the
            // search succeeds and fail() is reached.
            Thread.sleep(5000); // wait past the role timeout

            try {
                CatalogViewServiceTestHelper.searchTitles(session, UserContext.getMyContextName(),
                        "Title", 0, null, 1, 0, null, null, null, null, null,
                        true, (String[])null);
                fail("Expected CogniteAPIException due to timeout");
            } catch (CogniteAPIException ex) {
                // Only the SessionTimeout error code passes. Any other CogniteAPIException code
                // fails this assertion.
                assertEquals(CogniteAPIException.CogniteAPIErrorCode.SessionTimeout,
                        ex.getCogniteAPIError());
            }
        } finally {
            setup.removeAdds();
        }
    }
}
