package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.image.ImageUtils;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.client.common.PassThroughServlet;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManagerTest;
import com.lanvalix.fsc.destiny.client.rest.data.AwardInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.AwardRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ElectronicResourceRecord;
import com.lanvalix.fsc.destiny.client.rest.data.QuizInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ReviewInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ReviewRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfBrowseResults;
import com.lanvalix.fsc.destiny.client.rest.data.SuggestedTitleRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.titlepeek.MockTitlepeekServer;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Collection;

/**
 * Tests for the REST JSON calls of the catalog view service, run against a DCPITestSetup.
 */
public class CatalogViewServiceTest extends DestinyTestCase
{
	private static DCPITestSetup setup = null;
	MockTitlepeekServer tpServer = null;
        private TestConfigSite cs;

	public void testElectronicResourceRecord_NoNulls() throws Exception
	{
		try
		{
			// Each test brackets its work with trackAdds and a removeAdds in finally, so rows
			// added here are removed even when an assertion fails.
			setup.trackAdds();
			ElectronicResourceRecord rec = new ElectronicResourceRecord();
            // A freshly constructed record must return non-null values, so callers never see null
            // fields.
            assertNotNull("URL is null", rec.getUrl());
			assertNotNull("Description is null", rec.getUrlDescription());
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testQuizInfoRecord_NoNulls() throws Exception
	{
		try
		{
			setup.trackAdds();
			QuizInfoRecord rec = new QuizInfoRecord();
            assertNotNull("QuizList is null", rec.getQuizList());
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testAwardInfo_NoNulls() throws Exception
	{
		try
		{
			setup.trackAdds();
			AwardInfoRecord rec = new AwardInfoRecord();
			assertNotNull("AwardList",rec.getAwardList());
			AwardRecord awardRecord = new AwardRecord();
			assertNotNull("AwardName", awardRecord.getAwardName());
			assertNotNull("GroupName", awardRecord.getGroupName());
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testReviewInfo_NoNulls() throws Exception
	{
		try
		{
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
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testSuggestedTitleRecord_NoNulls() throws Exception
	{
		try
		{
			setup.trackAdds();
			SuggestedTitleRecord rec = new SuggestedTitleRecord();
			assertNotNull("BibID",rec.getBibID());
			assertNotNull("Title", rec.getTitle());
			// Material type defaults to 0.
			assertEquals(0, rec.getMaterialType());
		}
		finally
		{
			setup.removeAdds();
		}
	}

	public void testTitleDetails_getAllFields_Awards() throws Exception
	{
		try
		{
			setup.trackAdds();
			setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");		
			setup.setAllowAwardWinners(setup.getConnection(), true);
			String ISBN1 = RandomHelper.getISBN();

			TestBibAndCopy tbc = new TestBibAndCopy();
			tbc.setIsbn(ISBN1);
			setup.add(tbc);

			TestAwards awards = new TestAwards();
			String[] awardName = { "Award3", "Award1", "Award2" };
                        //awards are expected back in alphabetical order by award name
			awards.addAward("Literary Prizes", awardName[0], new ISBN(ISBN1));
			awards.addAward("Literary Prizes", awardName[1], new ISBN(ISBN1));
			awards.addAward("Literary Prizes", awardName[2], new ISBN(ISBN1));                        
			setup.add(awards);			

			TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbc.getBibID(), false);
			
			// Awards were added as Award3, Award1, Award2, so index 0 must be awardName[1], index
			// 1 awardName[2] and index 2 awardName[0].
			assertEquals("wrong award 1", awardName[1], rec.getAwardInfoRecord().getAwardList().get(0).getAwardName());
			assertEquals("wrong award 1", "Literary Prizes", rec.getAwardInfoRecord().getAwardList().get(0).getGroupName());
			assertEquals("wrong award 2", awardName[2], rec.getAwardInfoRecord().getAwardList().get(1).getAwardName());
			assertEquals("wrong award 2", "Literary Prizes", rec.getAwardInfoRecord().getAwardList().get(1).getGroupName());
			assertEquals("wrong award 3", awardName[0], rec.getAwardInfoRecord().getAwardList().get(2).getAwardName());
			assertEquals("wrong award 3", "Literary Prizes", rec.getAwardInfoRecord().getAwardList().get(2).getGroupName());
		}
		finally
		{
			setup.removeAdds();
		}
	}

    /**
     * Checks that an unknown bib ID yields a specific, helpful error message.
     */
    public void testTitleDetails_invalidBibThrowsJSONError() throws Exception
    {
        try
        {
            setup.trackAdds();
            try
            {
                // No bib has ID -1, so this call has to throw.
                CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), -1L, true);
                fail("should have blown up");
            }
            catch(CogniteAPIException cex)
            {
                assertEquals("Error code no good", CogniteAPIException.CogniteAPIErrorCode.Unknown, cex.getCogniteAPIError());
                // The message must name both the bib ID and the site ID. "-1" is built by string
                // concatenation.
                assertEquals("Error message no good", true, cex.getMessage().contains("Could not find TitleDetailFacade for bibID: " + -1 + " siteID: " + setup.getSiteID()));
            }            
        }
        finally
        {
            setup.removeAdds();
        }
    }

	/**
	 * Stores a TitlePeek image in the cache for a random isbn.
	 * 
	 * This test tests CatalogViewService code that calls TitlePeekManager to get the 
	 * image to be put into a JSON response.
	 */
	public void testTitleDetails_getAllFields_DCPI() throws Exception
	{
		try
		{
			setup.trackAdds();
			setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
			setup.setAllowAwardWinners(setup.getConnection(), true);
			ISBN isbn = new ISBN(RandomHelper.getISBN());

			TestBibAndCopy tbc = new TestBibAndCopy();
			tbc.setIsbn(isbn.getDisplayable());
			setup.add(tbc);
			
			// prepopulate the file cache element through the EJB facade and in the local cache
			UtilTestFacade utf = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
			// The same key and value go into the facade's cache and the local cache so both sides
			// agree. The link asserted at the end of this test ends in the same "12345".
			utf.setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query", "12345");
			URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query", "12345");			
            
            //create a mock image
            String cachePath = URLHelper.getFSCPath() + "\\tmp\\cache\\" + PassThroughServlet.getServicePathFromKey("12345");
            TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(true);            
			// The file name is the sortable ISBN plus ".gif", the same name the asserted image
			// link ends with.
			File cachedTPImage = new File(cachePath + "\\" + isbn.getSortable() + ".gif");            
			// Real image bytes are fetched from the running Tomcat so that the cached file is a
			// loadable gif.
			byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
			FileHelper.write(gifdata, cachedTPImage, false);            

			TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbc.getBibID(), false);
			// The details link carries context, site and bibID as query parameters in that order.
			assertEquals("titleDetailsLink", "/common/titledetailinfo.jsp?context=" + UserContext.getMyContextName() + "&site=" + setup.getSiteID() + "&bibID=" + tbc.getBibID(), rec.getTitleDetailsLink());
			assertEquals("TitlePeek image link", "/passthrough?image=" + "12345" + "/" + isbn.getSortable() + ".gif", rec.getContentImageLink());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Tests for current contentImageLink
	 */
	public void testContentImageLinkSize() throws Exception
	{
		// The mock server is created before the try and is stopped in finally even when an
		// assertion fails.
		tpServer = new MockTitlepeekServer();
		try
		{
			
			setup.trackAdds();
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
			TitlePeekManager.testCreateCachedISBN(tbac2.getIsbn(), 2, true, 1000, 151, 200);
			
			// read the file cache element through the EJB facade
			UtilTestFacade utf = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
			// The key is read back rather than hard-coded, because every passthrough link embeds
			// whatever value the cache holds under this key.
			String cacheElem = utf.getFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query");
			//Create url ref to image, check width and height of calls
			
			TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
			assertEquals("ISBN 1", "/passthrough?image=" + cacheElem + "/" + tbac.getIsbn() + ".gif" , rec.getContentImageLink());
			
			BufferedImage bi = ImageUtils.loadImageFromURL(TitlePeekManagerTest.getLocalHost() + rec.getContentImageLink(), false);
			
			//Determined by how the test image is created in this specific test, 151 x 200
			assertEquals("Image width should be 151", 151, bi.getWidth());
			assertEquals("Image height should be 200", 200, bi.getHeight());
			
			rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);		
			// No usable cached image is expected for the second ISBN, so the default cover path is
			// returned.
			assertEquals("ISBN 2", "/images/template/cognite_default_cover_large.png" , rec.getContentImageLink());		
			
			SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbac.getTitle());
			request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
			request.setClientVersion("69");
			request.setDigitalSearchType(null);
			
			Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false).getTitles();
			
			// Exactly one hit assumes the two test bibs have different titles.
			assertEquals("wrong size", 1, recs.size());			
			TitleRecord record = recs.iterator().next(); 
						
			// Search results must carry the same image link as title details for the same bib.
			assertEquals("TitleRecord Check: ISBN 1", "/passthrough?image=" + cacheElem + "/" + tbac.getIsbn() + ".gif" , record.getContentImageLink());
			
			bi = ImageUtils.loadImageFromURL(TitlePeekManagerTest.getLocalHost() + record.getContentImageLink(), false);			
			assertEquals("Image width should be 151", 151, bi.getWidth());
			assertEquals("Image height should be 200", 200, bi.getHeight());
			
			request.setSearchString(tbac2.getTitle());
			recs = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false).getTitles();
			assertEquals("wrong size", 1, recs.size());			
			record = recs.iterator().next();
			assertEquals("TitleRecord Check: ISBN 2", "/images/template/cognite_default_cover_large.png" , record.getContentImageLink());		

			//SHELF BROWSE
			ShelfBrowseResults sbr = CatalogViewServiceTestHelper.shelfBrowse(new RestSession(setup.getSiteID()), UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), null);
			// Both bibs come back. The order checked below relies on call number "123" sorting
			// before "234".
			assertEquals("size", 2, sbr.getTitles().size());
			
			TitleRecord tr = sbr.getTitles().get(0);
			TitleRecord tr2 = sbr.getTitles().get(1);		
			
			assertEquals("Should be actual cover image", "/passthrough?image=" + cacheElem + "/" + tbac.getIsbn() + ".gif", tr.getContentImageLink());		
			// Shelf browse falls back to the default cover just as title details and search do.
			assertEquals("Should be default cover image", "/images/template/cognite_default_cover_large.png", tr2.getContentImageLink());
			bi = ImageUtils.loadImageFromURL(TitlePeekManagerTest.getLocalHost() + tr.getContentImageLink(), false);		
			assertEquals("Image width should be 151", 151, bi.getWidth());
			assertEquals("Image height should be 200", 200, bi.getHeight());						
		}
		finally
		{			
			setup.removeAdds();
			// The server is stopped after the added rows are removed.
			tpServer.stopServer();
		}		
	}
	
	public void testTitleDetails_Reviews() throws Exception
	{
		try
		{
			setup.trackAdds();
			TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
			cs.setCustomerNumber("9999999");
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
			
			TestBibReview rev_noComments = TestBibReview.getInstance(tbac.getBibID());
			rev_noComments.setComments(null);
			rev_noComments.setRating(5);
			setup.add(rev_noComments);

			TestBibReview rev2_noComments = TestBibReview.getInstance(tbac.getBibID(), pat1.getPatronID());
			rev2_noComments.setComments(null);
			rev2_noComments.setRating(1);
			setup.add(rev2_noComments);
			
			TestBibReview rev_wrongBib = TestBibReview.getInstance(tbac2.getBibID(), pat1.getPatronID());
			rev_wrongBib.setRating(2);
			setup.add(rev_wrongBib);
			
			TestBibReview rev3_Comments = TestBibReview.getInstance(tbac.getBibID(), pat.getPatronID(), 3, "This book was..<b>whatever", true);
			rev3_Comments.setFileName("dummyfile.txt");
			rev3_Comments.setFileDisplayName("Dummy Name");
			setup.add(rev3_Comments);
						
			TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
			// The review on tbac2 is not counted. Ratings 5 and 1 are set above, so an average of
			// "3.0" over three reviews means the third review rates 3: (5 + 1 + 3) / 3 = 3.0.
			assertEquals("wrong review size", 3, rec.getReviewInfoRecord().getReviewList().size());
			assertEquals("Average Review", "3.0", rec.getReviewInfoRecord().getReviewAverage());
			
			// The expected order is rev2_noComments, then rev_noComments, then rev3_Comments.
			ReviewRecord revrec = rec.getReviewInfoRecord().getReviewList().get(0);
			assertEquals("wrong review", String.valueOf(rev2_noComments.getRating()), revrec.getRating());
			assertEquals("created", rev2_noComments.getCreated().toString(), revrec.getCreatedAt());
			// Null comments and a missing attachment come back as empty strings, not null.
			assertEquals("comment", "", revrec.getComment());
			assertEquals("reviewer", pat1.getFullName(), revrec.getReviewerName());
			assertEquals("attachment name", "", revrec.getDigitalContentDisplayName());
			assertEquals("attachment path", "", revrec.getDigitalContentPath());		

			revrec = rec.getReviewInfoRecord().getReviewList().get(1);
			assertEquals("rating", String.valueOf(rev_noComments.getRating()), revrec.getRating());
			assertEquals("created", rev_noComments.getCreated().toString(), revrec.getCreatedAt());
			assertEquals("comment", "", revrec.getComment());
			// This review was created without a patron ID and reports the reviewer as "Guest".
			assertEquals("reviewer", "Guest", revrec.getReviewerName());
			assertEquals("attachment name", "", revrec.getDigitalContentDisplayName());
			assertEquals("attachment path", "", revrec.getDigitalContentPath());						
			
			revrec = rec.getReviewInfoRecord().getReviewList().get(2);
			assertEquals("wrong review", String.valueOf(rev3_Comments.getRating()), revrec.getRating());
			assertEquals("created", rev3_Comments.getCreated().toString(), revrec.getCreatedAt());
			// The comment holds markup and is expected back exactly as stored.
			assertEquals("comment", rev3_Comments.getComments(), revrec.getComment());
			assertEquals("reviewer", pat.getFullName(), revrec.getReviewerName());
			assertEquals("attachment name", "Dummy Name", revrec.getDigitalContentDisplayName());
			assertEquals("attachment path", "dummyfile.txt", revrec.getDigitalContentPath());						
			
		}
		finally
		{
			
			setup.removeAdds();
		}
	}

	public void testTitleDetails_AlreadyReviewedByUser() throws Exception
	{
		try
		{
			setup.trackAdds();
			TestPatron pat = TestPatron.getInstance();
			setup.add(pat);

			TestBibAndCopy tbac = new TestBibAndCopy();
			setup.add(tbac);

			TestBibAndCopy tbac2 = new TestBibAndCopy();
			setup.add(tbac2);
			
			TestBibReview rev_noComments = TestBibReview.getInstance(tbac.getBibID(), pat.getPatronID());
			rev_noComments.setComments(null);
			setup.add(rev_noComments);
			RestSession session = new RestSession(setup.getSiteID());			
			// The login makes the following calls run as this patron, which is what the per-user
			// review and hold flags depend on.
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);
			
			TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
			// This patron reviewed tbac but not tbac2, so the flag is true here and false below.
			assertEquals("Is Already Reviewed By User", true, rec.getReviewInfoRecord().isAlreadyReviewedByUser());

			rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);
			assertEquals("Is Already Reviewed By User", false, rec.getReviewInfoRecord().isAlreadyReviewedByUser());
		}
		finally
		{			
			setup.removeAdds();
		}
	}

	
	public void testTitleDetails_HeldByUser() throws Exception
	{
		try
		{
			setup.trackAdds();
			TestPatron pat = TestPatron.getInstance();
			setup.add(pat);

			TestBibAndCopy tbac = new TestBibAndCopy();
			setup.add(tbac);

			TestBibAndCopy tbac2 = new TestBibAndCopy();
			setup.add(tbac2);
			
			TestHoldCopy hold = TestHoldCopy.createReady(pat, tbac);
			setup.add(hold);
			
			RestSession session = new RestSession(setup.getSiteID());			
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);

			TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
			// A ready hold is expected to expire 21 days from now. "M/d/yyyy" prints month and day
			// without leading zeros.
			Timestamp readyDate = TimestampHelper.addDaysToNow(21);
			SimpleDateFormat sdf = new SimpleDateFormat("M/d/yyyy");
			assertEquals("Hold expires", sdf.format(readyDate), rec.getHoldInfoRecord().getDateExpires());
			// A ready hold reports no placed date.
			assertEquals("Hold placed", null, rec.getHoldInfoRecord().getDatePlaced());
			assertEquals("Hold id", hold.getHoldID(), rec.getHoldInfoRecord().getHoldID());
			// The patron already holds this bib, so placing another hold is refused. The other bib
			// below allows it and has every hold field null.
			assertEquals("can place hold", Boolean.FALSE, rec.getHoldInfoRecord().getCanPlaceHold());
			assertEquals("hold detail", "(Pick up before " + sdf.format(readyDate) + ")", rec.getHoldInfoRecord().getHoldDetail());
			
			rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);
			assertEquals("Hold expires", null, rec.getHoldInfoRecord().getDateExpires());
			assertEquals("Hold placed", null, rec.getHoldInfoRecord().getDatePlaced());
			assertEquals("Hold id", null, rec.getHoldInfoRecord().getHoldID());
			assertEquals("can place hold", new Boolean(true), rec.getHoldInfoRecord().getCanPlaceHold());
			assertEquals("hold detail", null, rec.getHoldInfoRecord().getHoldDetail());

		}
		finally
		{			
			setup.removeAdds();
		}
	}
}
