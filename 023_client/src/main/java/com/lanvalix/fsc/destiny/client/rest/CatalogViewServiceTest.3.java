package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.churchill.UpdateSiteBibCountsJoblet;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.Collection;
import java.util.Iterator;

/**
 * Tests share one DCPITestSetup. Each test calls trackAdds first and removeAdds in finally, so the
 * bibs it creates cannot leak into the counts or orderings that later searches assert.
 */
public class CatalogViewServiceTest extends DestinyTestCase
{
    private static DCPITestSetup setup = null;
    
	public void testSearch_TitleDetailNoNulls() throws Exception
	{
		try
		{

			// Start tracking before anything is added so that removeAdds in finally deletes every
			// provider and record this test creates.
			setup.trackAdds();
			
			TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
			setup.add(localProvider);
			
			TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
			setup.add(provider);
			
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
			
			// The DCPI search is mocked to return only this record for "Title", so the REST
			// response must hold exactly one title.
			TestDcpiHelper.addMockSearchResult(setup.getSubscriber(), TestDcpiHelper.createQueryDataForDCPISearch(setup.getSiteID(), "Title"), DcpiSpecs.SortType.TITLE, provider.getCollection(0), new TestDcpiRecord[] {rec});
			
			SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), "Title");
			request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
			request.setClientVersion("69");
			request.setDigitalSearchType("ALL");
			
			// The assertions below expect every object field to be non-null in the response even
			// though the source record's fields were nulled.
			Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), request, false).getTitles();
			assertEquals("wrong size",1,recs.size());
			TitleRecord record = recs.iterator().next();
			assertEquals("title", rec.getTitle(), record.getTitle());
	
			assertNotNull(record.getQuizzes());

			//these fields are objects (not items in a collection), and thus require separate null checks
			assertNotNull(record.getExtent());
			assertNotNull(record.getPubYear());
			assertNotNull(record.getSummary());
			assertNotNull(record.getFountasAndPinnell());
			assertNotNull(record.getLexile());
			
			// This is a digital record with no physical copies, so every local and off-site count
			// is expected to be zero.
			assertEquals(0L, record.getAvailableOffsite());
			assertEquals(0L, record.getAvailableLocal());
			assertEquals(0L, record.getTotalLocal());
			assertEquals(0L, record.getAvailableLocal());
			assertEquals(0L, record.getTotalOffsite());
			assertNotNull(record.getReviewAverage());
			
		    assertNotNull(record.getElectronicResourceDisplayable());
		    assertNotNull(record.getElectronicResourceURL());
		    assertTrue("ElectronicResourceIsRelative",record.isElectronicResourceIsRelative());
		    assertNotNull(record.getIsbn());
		    assertEquals(0, record.getStatus());
		    assertEquals(rec.getBibType(), record.getMaterialType());
		    assertNotNull(record.getCallNumber());
		    
		    assertNotNull(record.getAuthor());
		    assertTrue(record.isDigitalRecord());
		    // A digital record is expected to be reported with title details not viewable.
		    assertFalse(record.isCanViewTitleDetails());
		    assertNotNull(record.getContentImageLink());
		    assertNotNull(record.getProviderIconLink());
		    assertNotNull(record.getTitleDetailsLink());
		    
		} 
		finally
		{
			setup.removeAdds();
		}
	}

	public void testSearch_LimitByReadingProgram() throws Exception {
		
		try {
		
			setup.trackAdds();
			
			TestSite site = new TestSite();
			// Both reading programs are enabled on the site, so quiz 1 and quiz 2 can each limit
			// the search.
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
			
			// Quiz 1 is tied to the AR bib by ISBN, and the searches with reading program 1 return
			// only that bib.
			TestQuiz quizAR = TestQuiz.getInstance(1);
			quizAR.setReadingLevel(100L);
			quizAR.setPoints(1200L);
			quizAR.setTitle(bibAR.getTitle());
			quizAR.setAuthor(bibAR.getAuthor());
			quizAR.addStandardNumber(isbnAR);
			setup.add(quizAR, site);
			
			TestQuiz quizRC = TestQuiz.getInstance(2);
			// The assertions treat these stored values as tenths. A reading level of 50 is matched
			// by "5.0", and 600 points is matched by "60.0".
			quizRC.setReadingLevel(50L);
			quizRC.setPoints(600L);
			quizRC.setTitle(bibRC.getTitle());
			quizRC.setAuthor(bibRC.getAuthor());
			quizRC.addStandardNumber(isbnRC);
			setup.add(quizRC, site);

			// search without reading program should get both books
			RestSession session = new RestSession(site.getSiteID());
			// With no reading program, both titles containing "title" are returned.
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5).getTitles();
			assertEquals("number of titles", 2, c.size());
			
			// search with reading program 1 should get only AR book
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 1, null, null, null, null, (String[]) null).getTitles();
			assertEquals("number of titles", 1, c.size());
			TitleRecord rec = c.iterator().next();
			assertEquals("wrong title", bibAR.getBibID(), rec.getID());

			// search with reading program 2 should get only RC book
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, null, null, (String[]) null).getTitles();
			assertEquals("number of titles", 1, c.size());
			rec = c.iterator().next();
			assertEquals("wrong title", bibRC.getBibID(), rec.getID());
			
			// search RC book with min and max reading level
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, "5.0", "5.0", null, null, (String[]) null).getTitles();
			assertEquals("number of titles", 1, c.size());
			rec = c.iterator().next();
			assertEquals("wrong title", bibRC.getBibID(), rec.getID());

			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, "0.0", "20.0", null, null, (String[]) null).getTitles();
			assertEquals("number of titles", 1, c.size());
			rec = c.iterator().next();
			assertEquals("wrong title", bibRC.getBibID(), rec.getID());

			// search RC book with min and max reading points
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, "60.0", "60.0", (String[]) null).getTitles();
			assertEquals("number of titles", 1, c.size());
			rec = c.iterator().next();
			assertEquals("wrong title", bibRC.getBibID(), rec.getID());

			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, "0.0", "130.0", (String[]) null).getTitles();
			assertEquals("number of titles", 1, c.size());
			rec = c.iterator().next();
			assertEquals("wrong title", bibRC.getBibID(), rec.getID());

			// search RC book with min or max reading level or points out of range- no results
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, "6.0", null, null, null, (String[]) null).getTitles();
			assertEquals("number of titles", 0, c.size());
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, "4.9", null, null, (String[]) null).getTitles();
			assertEquals("number of titles", 0, c.size());
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, "60.1", null, (String[]) null).getTitles();
			assertEquals("number of titles", 0, c.size());
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 2, null, null, null, "59.9", (String[]) null).getTitles();
			assertEquals("number of titles", 0, c.size());
			
			// search AR book with invalid or wide min and max reading level or points still gives 1 result
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 1, "a", "b", "c", "d", (String[]) null).getTitles();
			assertEquals("number of titles", 1, c.size());
			c = CatalogViewServiceTestHelper.searchTitles(session, "title", 0, 5, 1, "-1000.0", "10000.0", "-10000.0", "10000.0", (String[]) null).getTitles();
			assertEquals("number of titles", 1, c.size());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testSearch_SearchOffSiteCopiesRespectsGuestPermission() throws Exception
	{
		try
		{

			setup.trackAdds();
			
			//add one on site, and one off site
			setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
			
			//add bib to site
			TestBibAndCopy bib = new TestBibAndCopy();
			bib.setTitle("the red barn");
			setup.add(bib);
			
			//add site
			TestSiteLibrary site2 = new TestSiteLibrary();
			// The second site gets the same customer number as the main site, which the cross-site
			// search relies on.
			site2.setCustomerNumber("9999999");			
			setup.add(site2);
			
			//add bib to site2
			TestBibAndCopy bib2 = new TestBibAndCopy();
			bib2.setTitle("the blue barn");
			setup.add(bib2, site2);
			
			// This permission lets the guest role search all sites. Without it, only the local bib
			// is found, as the second search checks.
			TestPermissionOnRole perm = new TestPermissionOnRole(setup.getGuestRoleID(), 
			Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
			setup.add(perm);
	
			//should get both titles!
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn", 0, 1).getTitles();
			// The fourth argument 1 gives title order, so the first record is "the blue barn".
			// That is the bib on site2, so it is the one with an off-site count of 1.
			assertEquals("number of titles ",2,c.size());
			assertEquals( "number available offsite", 1L,c.iterator().next().getAvailableOffsite()); //verify got an off site count
			assertEquals( "total offsite", 1L,c.iterator().next().getAvailableOffsite()); //verify got an off site count
			//verify that we don't get it if we take away the permission
			setup.removePermission(setup.getGuestRoleID(), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
			
			
			c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn", 0, 5).getTitles();
			assertEquals("number of titles ",1,c.size());
			
			
		}
		finally
		{
			//clean up!
			setup.removeAdds();
		}
	}
	
	public void testSearch_SearchLimitsByDewey() throws Exception
	{
		try
		{

			setup.trackAdds();

			setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

			// add bib to site
			TestBibAndCopy bib = new TestBibAndCopy();
			// Only copy call numbers differ, so the "400" filter alone decides which of the two
			// "barn" titles is returned.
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
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(session, "barn", 0, 1,
					0, null, null, null, null, new String[] {"400"}).getTitles();
			assertEquals("number of titles ", 1, c.size());
			assertEquals("the red barn", c.iterator().next().getTitle());
		}
		finally
		{
			// clean up!
			setup.removeAdds();
		}
	}
	
	public void testSearch_WritesSearchStatistic() throws Exception
	{
		try
		{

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

			// The search for "barn" must record one statistics row. Its result count is 1 because
			// the Dewey 400 limit leaves only "the red barn". The occurrance spellings are the
			// column names.
			assertEquals("SearchStatistic DB Row Count", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM searchsuggestionsview WHERE searchTerm = 'barn'"));
			assertEquals("SearchStatistic ResultCount", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT occuranceresultcount FROM searchsuggestionsview WHERE searchTerm = 'barn'"));
			assertEquals("SearchStatistic searchMode", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT occurancesearchmode FROM searchstatistics_searchoccurance WHERE searchTermID = (SELECT searchTermID FROM SearchStatistics_SearchTerm WHERE SearchTerm = 'barn')"));
		}
		finally
		{
			// clean up!
			setup.removeAdds();
		}
	}
	
	public void testSearch_SearchLimitsByDewey_sameDeweyDifferentTitle() throws Exception
	{
		try
		{

			setup.trackAdds();

			setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");

			// add bib to site
			TestBibAndCopy bib = new TestBibAndCopy();
			bib.getTestCopy().setCallNumber("400");
			bib.setTitle("the red barn");
			setup.add(bib);
			
			// add another bib to site
			TestBibAndCopy bib2 = new TestBibAndCopy();
			// Both bibs share call number 400, so the keyword still has to exclude "the blue
			// oyster". The Dewey limit narrows the keyword results and does not replace them.
			bib2.getTestCopy().setCallNumber("400");
			bib2.setTitle("the blue oyster");
			setup.add(bib2);			

			TestPermissionOnRole perm = new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SEARCH_ALL_SITES_WITH_QUEST);
			setup.add(perm);

			RestSession session = new RestSession(setup.getSiteID());
			
			// should get only "the red barn"
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(session, "barn", 0, 1,
					0, null, null, null, null, new String[] {"400"}).getTitles();
			assertEquals("number of titles ", 1, c.size());
			assertEquals("the red barn", c.iterator().next().getTitle());
		}
		finally
		{
			// clean up!
			setup.removeAdds();
		}
	}
	
	public void testSearch_SearchLimitsByDewey_sameDeweyTwoKeywords() throws Exception
	{
		try
		{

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
			assertEquals("number of titles ", 2, c.size());
		}
		finally
		{
			// clean up!
			setup.removeAdds();
		}
	}
	
	public void testSearch_SearchHandlesSortOption() throws Exception
	{
		try
		{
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
			
			// Sort argument 1 orders by title: blue, red, xxx. Sort argument 2 below orders by
			// author: aaa (red), bbb (xxx), ccc (blue).
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn", 0, 1).getTitles();
			assertEquals("number of titles ", 3, c.size());
			Iterator<TitleRecord> iter = c.iterator();
			
			//sort by title
			TitleRecord record = iter.next();
			assertEquals("wrong bib", bib2.getBibID(), record.getID());
			
			record = iter.next();
			assertEquals("wrong bib", bib.getBibID(), record.getID());
			
			record = iter.next();
			assertEquals("wrong bib", bib3.getBibID(), record.getID());


			//sort by author
			c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn", 0, 2).getTitles();
			assertEquals("number of titles ", 3, c.size());
			iter = c.iterator();
			
			record = iter.next();
			assertEquals("wrong bib", bib.getBibID(), record.getID());
			
			record = iter.next();
			assertEquals("wrong bib", bib3.getBibID(), record.getID());
			
			record = iter.next();
			assertEquals("wrong bib", bib2.getBibID(), record.getID());
			
		
		}
		finally
		{
			setup.removeAdds();
		}
	}
	public void testSearch_SearchHandlesDQL() throws Exception
	{
		try
		{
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
	
			
			// Both bibs match "barn". The author:"rex" and pubyear:1999 terms must narrow the
			// result to bib2, whose author and pub date were set to match.
			Collection<TitleRecord> c = CatalogViewServiceTestHelper.searchTitles(new RestSession(setup.getSiteID()), "barn author:\"rex\" pubyear:1999", 0, 5).getTitles();
			assertEquals("number of titles ", 1, c.size());
			assertEquals("wrong title", bib2.getBibID(), c.iterator().next().getID());
			
		
		}
		finally
		{
			setup.removeAdds();
		}
	}
        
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
			
			setup.add(tbacs);
	
			//check one out
			Long copyID = tbacs[1].getCopyID();
			TestCircHelper.checkOutCopy(copyID, DCPITestSetup.getSiteAdminTestPatron(CatalogViewServiceTest.setup.getSiteID()).getPatronID());
			
			//make one lost
			TestCircHelper.loseCopy(tbacs[2].getTestCopy());		
			
			// Wait for the site bib-count update so the search sees the checkout and the loss
			// before statuses are asserted.
			UpdateSiteBibCountsJoblet.waitForOfflineUpdateSiteBibCounts();

			
			// Title order puts AAA, BBB and CCC before "XXX title", which is why the copyless bib
			// is checked last.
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
			assertEquals("wrong status", 0, rec.getStatus());
			
		}
		finally {
			setup.removeAdds();
		}
	}
        
}
