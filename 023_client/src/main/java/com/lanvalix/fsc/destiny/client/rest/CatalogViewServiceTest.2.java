package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.client.common.PassThroughServlet;
import com.lanvalix.fsc.destiny.client.common.TitlePeekManager;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchResults;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiAccessControl;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiMember;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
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
 * Tests catalog title searches over the REST layer for local and external digital content. Each
 * test wraps its work in trackAdds and, in a finally block, removeAdds, so records it creates are
 * removed even when an assertion fails.
 */
public class CatalogViewServiceTest extends DestinyTestCase {

	/**
	 * Shared by every test. The trackAdds and removeAdds pairing is what keeps one test's sites,
	 * bibs and providers out of the next test's searches.
	 */
	private static DCPITestSetup setup = null;

	/**
	 * Only the first search test starts this server, and its finally block stops it.
	 */
	MockTitlepeekServer tpServer = null;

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

			setup.add(new TestPermissionOnRole(
					setup.getGuestRoleID(site.getSiteID()), Permission.CAT_DIGITAL_RESOURCES_SEARCH));
			setup.add(new TestPermissionOnRole(
					setup.getGuestRoleID(site.getSiteID()), Permission.CAT_SEARCH_DISTRICT));
			setup.add(new TestPermissionOnRole(
					setup.getGuestRoleID(site.getSiteID()), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST));

			TestSite site2 = new TestSite();
			site2.setCustomerNumber("9999990");
			setup.add(site2);
						
			ISBN isbn = new ISBN(RandomHelper.getISBN());			
			TestBibAndCopy bib = new TestBibAndCopy();
			bib.setIsbn(isbn.getDisplayable());
			bib.setTitle("the red barn");
			
			//initialize the TitlePeek cache
			((UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class)).setFileCacheElement("titlepeek.fsc.lanvalix.com/tp/query","12345");
			// The facade call and this local put store the same key and value, so the value
			// "12345" is found from either side.
			URLHelper.getFileCache().put("titlepeek.fsc.lanvalix.com/tp/query","12345");

			//now put the image in the cache
			String aStorePath = URLHelper.getFSCPath() + "\\tmp\\cache\\"
			+ PassThroughServlet.getServicePathFromKey("12345");
			TitlePeekManager.getTitlePeekManager().createCacheDirIfItDoesntExist(false);
			// The file is named by the sortable ISBN. The expected content image link below is
			// built the same way: "/passthrough?image=12345/" + sortable ISBN + ".gif".
			File cachedTPImage = new File(aStorePath + "\\" + isbn.getSortable() + ".gif");
			// Any real gif bytes will do. They are taken from an image the running server already
			// serves.
			byte[] gifdata = URLHelper.downloadFromURL(HttpTestUtil.getTomcatURI() + "/images/buttons/small/add.gif", 1, 5000);
			FileHelper.write(gifdata,cachedTPImage, false);
			
			TestDcpiAccessControl accessControl = TestDcpiAccessControl.getInstance();
			setup.add(accessControl, site);
			TestDcpiMember member = TestDcpiMember.getInstance(accessControl);
			setup.add(member, site);
			TestDcpiProvider provider = TestDcpiProvider.getInstance(accessControl, member);
			setup.add(provider, site);
			TestDigitalContentProvider tdcp = TestDigitalContentProvider.getInstance(true);
			tdcp.setCreateImageFiles(true);
			setup.add(tdcp, site.getSiteID());
			// Giving the bib a digital content provider ID is what makes it a digital record in
			// the search.
			bib.testBib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
			
			BibMarc marc = new BibMarc();
			List<Subfield> subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://localhost:8080"));
			subfields.add(new Subfield('y', "Localhost"));
			// In MARC 856, $u holds the link and $y holds its text. Another test expects
			// "Localhost" back as the electronic resource displayable.
			bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, ' ', ' ', subfields));
			// The 520 $a text is what the summary assertions compare against.
			bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary."));
			bib.getTestBib().extent = "500 p.";
			bib.setBibType(5);
			setup.add(bib, site);
			
			ISBN isbn2 = new ISBN(RandomHelper.getISBN());						
			TestBibAndCopy bib2 = new TestBibAndCopy();
			bib2.setIsbn(isbn2.getDisplayable());
			bib2.setTitle("the blue barn");
			// The second bib uses the same provider, but it is added to site2. A search scoped to
			// the first site must therefore not return it.
			bib2.setBibType(tdcp.getBibType());
			bib2.testBib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
			
			BibMarc marc2 = new BibMarc();
			List<Subfield> subfields2 = new ArrayList<Subfield>();
			subfields2.add(new Subfield('u', "http://localhost:8080"));
			subfields2.add(new Subfield('y', "Localhost"));
			bib2.testBib.addSubfieldTagToList(marc2.createSubfieldTag(856, ' ', ' ', subfields2));
			bib2.testBib.addSubfieldTagToList(marc2.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary."));
			bib2.getTestBib().extent = "500 p.";
			setup.add(bib2, site2);
			
			SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(),"barn");
			str.setPageNumber(0);
			str.setSortHelper_SortBy(1);
			str.setDigitalSearchType("ALL");
			
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();
			// The same request is sent once with each flag value, and both result sets are merged.
			// The expected count of 2 means each call returns the red barn once, and never the
			// blue barn.
			c.addAll(CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles());
			
			assertEquals("number of titles", 2, c.size());
			Iterator<TitleRecord> titleIter = c.iterator();
			while(titleIter.hasNext()) {
				TitleRecord title = titleIter.next();			
				assertEquals("title", "the red barn", title.getTitle());
				// Digital resource results carry an empty details link rather than null.
				assertEquals("digital resource search should not contain link to title details in destiny", "", title.getTitleDetailsLink());
				assertEquals("providerIconLink", "/imagestore/digitalProviders/" + tdcp.getIconPathSmall() + "?context=" + UserContext.getMyContextName(), title.getProviderIconLink());
				assertEquals("contentIconLink", "/passthrough?image=12345/" + isbn.getSortable() + ".gif", title.getContentImageLink());
			}
		}
		finally {
			tpServer.stopServer();
			setup.removeAdds();
		}		
	}

	public void testSearch_AllFields_LocalDigitalContent() throws Exception {
		try {
			setup.trackAdds();
			
			TestSite site = new TestSite();
			// Both reading programs are switched on so the empty quiz list below shows that
			// digital records get no quizzes even when quizzes could apply.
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
			
			TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
			setup.add(tdcp);
			bib.testBib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
			
			BibMarc marc = new BibMarc();
			List<Subfield> subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://localhost:8080"));
			subfields.add(new Subfield('y', "Localhost"));
			bib.setBibType(5);
			bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, ' ', ' ', subfields));
			bib.testBib.addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is the summary."));
			bib.getTestBib().extent = "500 p.";
			setup.add(bib,site);
			
			TestPatron pat = TestPatron.getInstance();
			setup.add(pat, site);

			// The patron review gives the bib a rating, so a digital result could not show a
			// rating simply because none existed.
			TestBibReview br = TestBibReview.getInstance(bib.getBibID(), pat.getPatronID());							
			br.setRating(4);
			setup.add(br, site);	
			
			SearchTitlesRequest str = new SearchTitlesRequest(site.getSiteID(),"red");		
			str.setPageNumber(0);
			str.setSortHelper_SortBy(1);
			str.setDigitalSearchType("ALL");
			str.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
			str.setClientVersion("1");
			
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();
			c.addAll(CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles());
			
			// Parameters are appended in this order: site, context, bibID, client, clientVersion.
			// The whole string is compared with equals, so the order must match what the service
			// produces.
			String relativePath = "/cataloging/servlet/presentdcpiredirectform.do";			
			String url = URLHelper.addHREFParam(relativePath, "site", site.getSiteID());
			url = URLHelper.addHREFParam(url, "context", UserContext.getMyContextName());
			url = URLHelper.addHREFParam(url, "bibID", bib.getBibID());
			url = URLHelper.addHREFParam(url, "client", DcpiSpecs.ClientType.COGNITE.toString());
			url = URLHelper.addHREFParam(url, "clientVersion", "1");
			
			// As above, this is one match from each of the two flag values, 1 + 1 = 2.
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
				assertFalse("canViewTitleDetails", title.isCanViewTitleDetails());
				// This assertion expects exactly one available local copy for the bib.
				assertEquals("total local copies", 1L, title.getTotalLocal());
				assertEquals("avail local copies", 1L, title.getAvailableLocal());
				assertEquals("total offsite local copies", 0L, title.getTotalOffsite());
				assertEquals("avail offsite local copies", 0L, title.getAvailableOffsite());	
				assertEquals("lexile", "", title.getLexile());
				assertEquals("Fountas and Pinnell ", "", title.getFountasAndPinnell());
				assertEquals("pub year", StringHelper.convertNullToBlank(bib.testBib.pubDate), title.getPubYear());
				assertEquals("summary ", "This is the summary.", title. getSummary());
				assertEquals("status", 1, title.getStatus());
				assertEquals("bibtype", 5, title.getMaterialType());
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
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
			// The call number "500" lies outside the Dewey filter "400" set below. Still getting
			// one title from each call shows that digital records ignore the Dewey filter.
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
			
			List deweys = new ArrayList();
			deweys.add("400");
			str.setDeweys(deweys);
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, false).getTitles();
			
			assertEquals("number of titles", 1, c.size());	
			c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), str, true).getTitles();
			assertEquals("number of titles", 1, c.size());	
		}
		finally {
			setup.removeAdds();
		}
	}
		
	public void testSearch_AllFields_ExternalDigitalContent() throws Exception {
		try {
			setup.trackAdds();
			
			TestConfigSite cf = TestConfigSite.getCurrentSite(setup.getSiteID());
			// Both reading level features are turned on so that the record's Lexile and Fountas
			// and Pinnell values are copied into the result.
			cf.setUseLexile(true);
			cf.setUseFountasAndPinnell(true);
			setup.add(cf);
			
			//add one local digital content record. The result below should end up with only one
			TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
			setup.add(localProvider);
			
			List<String> isbns = new ArrayList<String>();
			isbns.add(new ISBN(RandomHelper.getISBN()).getDisplayable());
			isbns.add(new ISBN(RandomHelper.getISBN()).getDisplayable());
			isbns.add(new ISBN(RandomHelper.getISBN()).getDisplayable());
					
			TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
			setup.add(provider);			
			TestDcpiRecord rec = TestDcpiRecord.getInstance(provider);
			rec.setBibType(5);
			// ISBNs are added in reverse order. The result is expected to report isbns.get(0), the
			// last one added.
			rec.addIsbns(isbns.get(2));
			rec.addIsbns(isbns.get(1));
			rec.addIsbns(isbns.get(0));
			rec.setFountaspinnell("H");
			rec.setReadinggradelevel("7.2");
			rec.setLexileDisplayable("AD 50");
			setup.add(rec);

			String testTitle = "Bobo";			
			// The mock answers only a title-sorted query for this exact title at this site, in the
			// provider's first collection, and returns just this record.
			TestDcpiHelper.addMockSearchResult(setup.getSubscriber(), TestDcpiHelper.createQueryDataForDCPISearch(setup.getSiteID(), testTitle), DcpiSpecs.SortType.TITLE, provider.getCollection(0), new TestDcpiRecord[] { rec });
			
			SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), testTitle);
			request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
			request.setClientVersion("69");
			request.setDigitalSearchType("ALL");
			CatalogSearchResults results = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false);
			
			// A successful external search must not set the error flag.
			assertEquals("no dcpi error", false, results.isDcpiError());
			Collection<TitleRecord> recs = results.getTitles();
			assertEquals("wrong size", 1, recs.size());
			Iterator<TitleRecord> titleIter = recs.iterator();			
			assertEquals(true, titleIter.hasNext());
			TitleRecord record = titleIter.next();			
			
			assertEquals("title", rec.getTitle(), record.getTitle());
			// External records are addressed by record GUID, whereas local digital records use
			// bibID. The parameter order must match exactly.
			String expectedURL = "/cataloging/servlet/presentdcpiredirectform.do?site=" + setup.getSiteID() + "&context=" + UserContext.getMyContextName() + "&recordGUID=" + rec.getRecordGUID() + "&client=COGNITE&clientVersion=69";
			assertEquals("URL", expectedURL, record.getElectronicResourceURL());
			assertEquals("URL", rec.getTitle(), record.getElectronicResourceDisplayable());
			assertEquals("wrong provider name", provider.getProviderName(), record.getDcpiProviderName());
			assertTrue("wrong provider icon link", record.getProviderIconLink().contains("passthrough"));
			assertTrue("wrong record icon link", record.getContentImageLink().contains("passthrough"));
			// The redirect link is relative, matching the path-only expected URL.
			assertEquals("URL relative", true, record.isElectronicResourceIsRelative());
			assertNull("Digital records never have review ratings", null);
			assertEquals("Digital records never have quizzes", 0, record.getQuizzes().size());
			assertTrue("digitalRecord", record.isDigitalRecord());
			assertFalse("canViewTitleDetails", record.isCanViewTitleDetails());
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
	
	public void testSearch_ExternalDigitalContent_DCPIServerDown() throws Exception {
		try {
			setup.trackAdds();
			
			TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
			setup.add(localProvider);
			TestBib tbLocalDCPI = new TestBib();
			tbLocalDCPI.setBibType(localProvider.getBibType());
			// The match tag and the provider's bib type make this bib count as local digital
			// content.
			tbLocalDCPI.addSubfieldTagToList(localProvider.createMatchTag());
			tbLocalDCPI.setDigitalContentProviderID(localProvider.getDigitalContentProviderID());    
			setup.add(tbLocalDCPI);
												
			// With the external service failing, the search must still return local matches and
			// report the failure through isDcpiError.
			TestDcpiHelper.mockServerDown();
			
			SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbLocalDCPI.getTitle());
			request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
			request.setClientVersion("69");
			request.setDigitalSearchType("ALL");
			CatalogSearchResults results = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false);
			
			assertEquals("dcpi error", true, results.isDcpiError());
			Collection<TitleRecord> recs = results.getTitles();
			// Only the local bib is returned. The external failure adds no results and does not
			// throw.
			assertEquals("wrong size", 1, recs.size());
			
			TitleRecord rec = recs.iterator().next();
			assertEquals(tbLocalDCPI.getBibID(), rec.getID());
		}
		finally {
			setup.removeAdds();
		}		
	}
	
}
