package com.lanvalix.fsc.destiny.client.rest;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.LanvalixShelfRedirectResponse;
import com.lanvalix.fsc.destiny.client.rest.data.HoldInfoRecord;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetail;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitleGroup;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiAccessControl;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiCollection;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiMember;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestLanvalixShelfEBook;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.BibReviewFacadeBean;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.BibReviewValueList;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;
import javax.xml.bind.annotation.XmlRootElement;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

public class CatalogViewServiceTest extends DestinyTestCase {

	/**
	 * Assigned only in suite(), so every test needs suite() to have run first; run on their own,
	 * the tests find this field null.
	 */
	private static DCPITestSetup setup = null;

	public void testGetListDetails_Digital_Paging() throws Exception {
		String CTX_NAME = UserContext.getMyContextName();
		TestBibAndCopy bib = new TestBibAndCopy();
		TestPatron p = TestPatron.getInstance();
		String SITE = setup.getSiteShortName(setup.getSiteID());

		try {
			// Tracking starts before any add so that removeAdds in the finally block deletes
			// everything this test created, even when an assertion fails partway through.
			setup.trackAdds();
			setup.add(bib);
			setup.add(p);
			// The patron role gets the digital resources search permission before login, so the
			// list request can return the digital records.
			setup.addPermissionToRole(setup.getPatronRoleID(), Permission.CAT_DIGITAL_RESOURCES_SEARCH);

			String title = "SimpleTitle";
			TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
			setup.add(provider);
			TestDcpiCollection collection = TestDcpiCollection.getInstance(provider);
			setup.add(collection);
			TestDcpiRecord rec1 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[] { collection });
			rec1.setTitle(title);
			setup.add(rec1);
			
			TestDcpiRecord rec2 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[] { collection });
			rec2.setTitle("Other Title");
			setup.add(rec2);

			TestMyList list = TestMyList.getInstance(p.getUserID());
			list.addDcpiContent(rec1.getMyListEntry());
			list.addDcpiContent(rec2.getMyListEntry());
			list.addBibToMyList(bib);
			setup.add(list);

			RestSession session = new RestSession(setup.getSiteID());
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

			// The list holds three entries, but titleCount is 2 because only the two digital
			// records are counted. Between the two calls only the second numeric argument changes,
			// from 0 to 1. Each call returns one record, the first call "Other Title" and the
			// second "SimpleTitle".
			ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, list.getListID(), 6, 0, 1);
			assertNotNull(detail);
			List<TitleRecord> records = detail.getTitles();
			assertEquals(1, records.size());
			assertEquals("totalCount",2,detail.getTitleCount());
			TitleRecord rec = records.get(0);
			assertEquals("mediaID", rec2.getRecordGUID(), rec.getDcpiRecordGUID());


			detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, list.getListID(), 6, 1, 1);
			assertNotNull(detail);
			records = detail.getTitles();
			assertEquals(1, records.size());
			rec = records.get(0);
			assertEquals("mediaID", rec1.getRecordGUID(), rec.getDcpiRecordGUID());
			assertEquals("totalCount",2,detail.getTitleCount());
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testReviewIt_WrongContext() throws Exception {
		TestBibAndCopy bib = new TestBibAndCopy();
		String SITE = setup.getSiteShortName(setup.getSiteID());
		
		try {
			setup.trackAdds();

			setup.add(bib);
			// The guest role gets both review permissions, so the expected failure can only come
			// from the context name "ABC" and not from a missing permission.
			setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEWS));
			setup.add(new TestPermissionOnRole(setup.getGuestRoleID(), Permission.CAT_SUBMIT_LIBRARY_REVIEW_COMMENTS));
			
			try {
				CatalogViewServiceTestHelper.addReview(new RestSession(setup.getSiteID()), false, "ABC", SITE, 1000L, 1, null);
				fail("Expected CogniteAPIException");
			} catch (CogniteAPIException ex) {
				assertEquals("code", CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getCogniteAPIError());				
			}
			
			// Failing with Unknown is not enough on its own; the bib must also have no approved
			// review stored.
			BibReviewFacade brf = (BibReviewFacade)EJBFactory.lookup(BibReviewFacadeBean.class);
			BibReviewValueList brvl = brf.getApprovedReviews(bib.getBibID(), false);
			assertEquals(0, brvl.getTotalReviews());
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * This subclass adds a field that the title detail response never carries. ignoreUnknown=true
	 * lets parsing skip any response field that does not map onto the class.
	 */
	@XmlRootElement(name = "titleDetail")
	@JsonIgnoreProperties(ignoreUnknown=true)
	static class TitleDetailRecordMarshalTest extends TitleDetailRecord {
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

			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()),
					pat.getLoginID(), "PASSWORD", false);
			
			String result = CatalogViewServiceTestHelper.doGetTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), true);
			
			TitleDetailRecordMarshalTest titleObjectResult = (TitleDetailRecordMarshalTest) BaseRestServiceTestHelper.parseResult(result, true, TitleDetailRecordMarshalTest.class);
			assertNotNull("title object should have been created", titleObjectResult);
			// The extra field stays null because nothing in the response fills it.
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
			setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
			
			TestBibAndCopy bib = TestBibAndCopy.getInstance();
			bib.setTitle("bib title");
			setup.add(bib);
			
			TestDcpiAccessControl ac = TestDcpiAccessControl.getInstance();
			setup.add(ac);
			
			TestDcpiMember shelfSubscriber = TestDcpiMember.getInstance(ac);
			setup.add(shelfSubscriber);
			
			TestDcpiProvider shelfProvider = TestDcpiProvider.getInstance(ac, shelfSubscriber);
			setup.add(shelfProvider);
			
			TestLanvalixShelf shelf = TestLanvalixShelf.getInstance(shelfProvider);
			setup.add(shelf);

			TestLanvalixShelfEBook ebook = TestLanvalixShelfEBook.getInstance(shelf);
			ebook.setTitle("Ebook Title");
			ebook.setCallNumber("CALL EBOOK");
			ebook.setLanvalixDesignation("LanvalixShelf");
			ebook.setStatus("INUSE");
			setup.add(ebook);

			RestSession session = new RestSession(setup.getSiteID());
			try {
				// The ebook and shelf setup is complete, yet the call must still fail with
				// ClientUpdateRequired and the localized update message.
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
				assertEquals("error code", CogniteAPIException.CogniteAPIErrorCode.ClientUpdateRequired, ex.getCogniteAPIError());
				assertEquals("message", MessageHelper.formatMessage("MobileAPI_ThereIsANewerVersionOfYourApplicationPleaseUpdateYourApplicationInOrderToUseThisFeature"), ex.getLocalizedMessage());			
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	public void testRemoveHold_ObsoleteAPIThrowsUpdateYourAppException() throws Exception {
		try
		{
			setup.trackAdds();
			TestBibAndCopy bibWithCopy = new TestBibAndCopy();
			setup.add(bibWithCopy);
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			// The role gets the delete-hold permission and a pending hold exists, so the only
			// expected failure is ClientUpdateRequired and not a permission error or a missing
			// hold.
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);
			TestPatron patron = TestPatron.getInstance(role.getRoleID());
			setup.add(patron);
			TestHoldTitle hold = TestHoldTitle.createPending(patron, bibWithCopy);
			setup.add(hold);
			
			RestSession session = new RestSession(setup.getSiteID());
			try {
				DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron.getLoginID(), "PASSWORD", false);
				CatalogViewServiceTestHelper.removeHold(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), bibWithCopy.getBibID(), hold.getHoldID());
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
	
	public void testAddHold_ObsoleteAPIThrowsUpdateYourAppException() throws Exception {
		try
		{
			setup.trackAdds();
			TestBibAndCopy bibWithCopy = new TestBibAndCopy();
			setup.add(bibWithCopy);
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			// The place-hold permission is granted so that the failure has to be
			// ClientUpdateRequired.
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			setup.add(role);
			TestPatron patron = TestPatron.getInstance(role.getRoleID());
			setup.add(patron);
			
			RestSession session = new RestSession(setup.getSiteID());
			try {
				DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron.getLoginID(), "PASSWORD", false);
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
	    	DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), 
				"PASSWORD", false);
	    	               
            // A raw HttpURLConnection is used here because the check reads the "hashKey" response
            // header and not the parsed body.
            String url = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/top10";
			url = URLHelper.addHREFParam(url, "contextName", UserContext.getMyContextName());
			url = URLHelper.addHREFParam(url, "site", setup.getSiteShortName(setup.getSiteID()));
	    	
	    	HttpURLConnection u = (HttpURLConnection)(new URL(url).openConnection());
	
	        // Both requests send the logged-in session cookie, so they run as the same patron with
	        // identical parameters.
	        u.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
	        u.setRequestProperty("Accept", "application/json");
	    	
	    	URLHelper.parseHttpURLConnectionBodyContents(u);
	        String resultHash = u.getHeaderField("hashKey");
	        // Without this check, two missing headers (both null) would still pass the equality
	        // test below.
	        assertFalse("should have a result Hash", StringHelper.isEmptyOrWhitespace(resultHash));
	
			HttpURLConnection u2 = (HttpURLConnection)(new URL(url).openConnection());
			        
	        u2.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
	        u2.setRequestProperty("Accept", "application/json");
			        
	        URLHelper.parseHttpURLConnectionBodyContents(u2);
	        String resultHash2 = u2.getHeaderField("hashKey");
	        
	        assertEquals("hashes should be the same", resultHash, resultHash2);
        }
        finally
        {
        	setup.removeAdds();
        }
     }

	public void testGetLanvalixShelfRedirectURL() throws Exception {
		try
		{
			setup.trackAdds();
			
			// The {site} placeholder in this host template is filled with the padded site ID in
			// the expected URL below.
			setup.add(new TestSystemProperty("LANVALIX_SHELF_USER_HOST", "woo{site}.books.example"));
			
			TestSiteLibrary integratedSite = TestSiteLibrary.getInstance();
			integratedSite.setCustomerNumber("1234567");
			setup.add(integratedSite);
			
			TestLanvalixShelf siteShelf = TestLanvalixShelf.getInstance(UUID.randomUUID().toString());
			siteShelf.setDistrictShelf(false);
			siteShelf.setUpdateConfigSite(true);
			// Shelf ID 3 matches the "3" passed to the redirect call and the "ktsid=3" in the
			// expected URL.
			siteShelf.setShelfID(new Long(3));
			setup.add(siteShelf, integratedSite);
			
			TestPatron pat = TestPatron.getSiteAdmin(setup.getSiteID());
			
			Long integratedSiteID = integratedSite.getSiteID();
			RestSession session = new RestSession(integratedSiteID);
			session.setVersion(3);
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(integratedSiteID), pat.getLoginID(), 
				"PASSWORD", false);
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
			String theShelfIDString = String.valueOf(siteShelf.getSiteID());
			if (theShelfIDString.length() < 5) {
				theShelfIDString = StringHelper.rightMost("00000" + theShelfIDString, 5);
			}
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
		// CatalogViewService maps 4 to 0 and 5 to 1. Values 0 through 3 come back unchanged.
		assertEquals("IN USE should NOT be allowed (changed to ASK)", 			0, olderViewService.normalizedAvailability(4));
		assertEquals("IN should be allowed", 									1, olderViewService.normalizedAvailability(1));
		assertEquals("OUT should be allowed", 									2, olderViewService.normalizedAvailability(2));
		assertEquals("ASK should be allowed", 									0, olderViewService.normalizedAvailability(0));
		assertEquals("LOST should be allowed", 									3, olderViewService.normalizedAvailability(3));
		assertEquals("UNLIMITED should NOT be allowed (changed to IN)", 		1, olderViewService.normalizedAvailability(5));
		
		// CatalogViewService4 also maps 4 to 0, but it returns 5 unchanged.
		CatalogViewService4 newerViewService = new CatalogViewService4();
		assertEquals("IN USE should NOT be allowed (changed to ASK)", 			0, newerViewService.normalizedAvailability(4));
		assertEquals("IN should be allowed", 									1, newerViewService.normalizedAvailability(1));
		assertEquals("OUT should be allowed", 									2, newerViewService.normalizedAvailability(2));
		assertEquals("ASK should be allowed", 									0, newerViewService.normalizedAvailability(0));
		assertEquals("LOST should be allowed", 									3, olderViewService.normalizedAvailability(3));
		assertEquals("UNLIMITED should be allowed", 									5, newerViewService.normalizedAvailability(5));
	}
	
	/**
	 * Get a title detail record, and make sure the maximum holdable quantity
	 * is what we expect
	 */
	public void testMaximumHoldableCopies() throws Exception {
		try {
			setup.trackAdds();

			String TITLE = "My Title";
			TestPatron pat = TestPatron.getInstance();
			setup.add(pat);
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			TestBibAndCopy bibWithCopy = new TestBibAndCopy("My Title");
			setup.add(bibWithCopy);
			
			// One bib has a single copy and the other has two copies. Both carry the same title
			// and belong to one hold title group, so 1 + 2 = 3 copies are holdable.
			TestBibAndCopies associatedBibWithCopies = TestBibAndCopies.create(2);
			associatedBibWithCopies.setTitle(TITLE);
			setup.add(associatedBibWithCopies);

			TestHoldTitleGroup group = TestHoldTitleGroup.getInstance(TITLE).andAttachBib(bibWithCopy).andAttachBib(associatedBibWithCopies);
			setup.add(group);
			{
				RestSession session = new RestSession(setup.getSiteID());
				DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);				
				TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), bibWithCopy.getBibID(), false);
				assertNotNull("title detail record", rec);
				HoldInfoRecord theHoldInfoRecord = rec.getHoldInfoRecord();
				assertNotNull("hold info record", theHoldInfoRecord);
				assertEquals("can place hold", Boolean.TRUE, theHoldInfoRecord.getCanPlaceHold());
				// The default session must report all 3 copies of the group, not just the one copy
				// of the bib requested.
				assertEquals("maximum holdable quantity", Long.valueOf(3), theHoldInfoRecord.getTotalHoldableCopies());
			}

			{
				RestSession session = new RestSession(setup.getSiteID());
				// The same total of 3 must also hold for a version 4 session.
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
    
	public static void main(String[] args)
	{
		// Set before the logging setup and the test runner start, so both see it for the whole
		// run.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = { CatalogViewServiceTest.class.getName() };

		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// Whenever the "test_type" property is set, the suite is built from the specific test
		// methods chosen through DestinyTestCase.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = DestinyTestCase.getSpecificTestMethods(CatalogViewServiceTest.class);
		}

		// The suite is wrapped in the shared DCPITestSetup and the wrapper is kept in the static
		// field that all test methods use.
		setup = new DCPITestSetup(newSuite);

		return setup;
	}

}
