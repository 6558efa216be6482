package com.lanvalix.fsc.destiny.client.rest;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetail;
import com.lanvalix.fsc.destiny.client.rest.data.NewArrivalsResults;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfDetailResults;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestBibReview;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiCollection;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.List;
import java.util.ListIterator;

/**
 * Tests for the catalog view service: new arrivals, shelf details and list details,
 * including paging, permissions, session timeouts and digital content.
 */
public class CatalogViewServiceTest extends DestinyTestCase {
	/**
	 * One setup shared by every test; each test adds its own data and removes it before returning.
	 */
	private static DCPITestSetup setup = null;

	/**
	 * Checks that new arrivals come newest first, capped as asserted, with older copies left out
	 * and no bib repeated.
	 */
	public void testGetNewArrivals() throws Exception
	{
		try
		{
			setup.trackAdds();
			TestBibAndCopy tbc = new TestBibAndCopy();
			setup.add(tbc);
			TestCopyHelper.setCopyDateCreated(tbc.getCopyID(), TimestampHelper.addDaysToNow(-500));
			
			TestBibAndCopy[] bibs = TestBibAndCopy.createArray(16);
			setup.add(bibs);		
			for (int i = 0; i < bibs.length; i++) {
				// Copy i is dated 16 - i days back, so bibs[0] is 16 days old and bibs[15] is 1
				// day old, while the first copy sits 500 days back.
				TestCopyHelper.setCopyDateCreated(bibs[i].getCopyID(), TimestampHelper.addDaysToNow(0-(16-i)));
			}
			
			//add a second copy to an existing bib
			TestCopy tc = new TestCopy();		
			// Every expected ID comes from the array, so this bib, now with two copies, must not
			// show up once or twice.
			TestCopyHelper.addCopy(setup.getSiteID(), tbc.testBib, tc);	
			
			TestPatron p = TestPatron.getInstance();
			setup.add(p);
	
			// Do a login to get session token
			RestSession session = new RestSession(setup.getSiteID());		
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

			// Do the API call
			NewArrivalsResults results = CatalogViewServiceTestHelper.doGetNewArrivals(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSite()));		
			
			// Seventeen bibs exist but only 15 entries are expected: the 500-day-old bib and
			// bibs[0] are both left out.
			assertEquals("Should be 15 entries in the list",15, results.getTitles().size());
			// Make sure there are no duplicates
			List<TitleRecord> records = results.getTitles();
			ListIterator<TitleRecord> itr = records.listIterator();
			//should go from bibs.length-1 to bibs.length-1-bibs.length (shouldn't get to that last one)
			int index = 0;
			while(itr.hasNext()) {
				TitleRecord tmp = itr.next();
				// The list is expected newest first: index 0 maps to bibs[15] and index 14 to
				// bibs[1], so bibs[0] is never reached.
				assertEquals("Wrong bibID",  bibs[bibs.length-1-index].getBibID(), tmp.getID());
				index++;
			}	
		}
		finally
		{
			// The finally block runs even when an assertion fails, so the data added since
			// trackAdds is removed on every path.
			setup.removeAdds();
		}
	}

	
	/**
	 * Checks that one bib put on a shelf comes back as that shelf's only title, with a matching
	 * count.
	 */
	public void testGetShelfDetails() throws Exception
	{
		TestBib bib = new TestBib();
		TestPatron p = TestPatron.getInstance();
	
		try
		{
			setup.trackAdds();
			
			//CAT_QUEST_USE_BOOK_CLUB
			setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[] {Permission.CAT_QUEST_USE_BOOK_CLUB});
			
			setup.add(p);
			setup.add(bib);
			// The last argument matches the one passed to doGetShelfDetail, so the call reads the
			// shelf this bib was put on.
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
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that the patron's own review rating comes back on the shelf entry.
	 */
	public void testGetShelfDetails_MyRating() throws Exception
	{
		TestBib bib = new TestBib();
		TestPatron p = TestPatron.getInstance();
	
		try
		{
			setup.trackAdds();
			//CAT_QUEST_USE_BOOK_CLUB
			setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[] {Permission.CAT_QUEST_USE_BOOK_CLUB});
			
			setup.add(p);
			setup.add(bib);
			
			TestBibReview review = TestBibReview.getInstance(bib, p);
			// The rating is stored as a number but compared as the string "4" below.
			review.setRating(4);
			setup.add(review);
			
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
			assertEquals("My Rating","4", ((TitleRecord) results.getTitles().get(0)).getMyRating());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks shelf order and that only a checked-out title has a due date.
	 */
	public void testGetShelfDetails_DueDate() throws Exception
	{
		TestBibAndCopy bib = new TestBibAndCopy();
		TestBibAndCopy bib2 = new TestBibAndCopy();
		TestPatron p = TestPatron.getInstance();
	
		try
		{
			setup.trackAdds();
			//CAT_QUEST_USE_BOOK_CLUB
			setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[] {Permission.CAT_QUEST_USE_BOOK_CLUB});
			
			setup.add(p);
			
			bib.setTitle("B TITLE");
			setup.add(bib);
			
			// The one-second gaps make the bibs and their shelf entries get distinct times, so the
			// expected order does not hang on a tie.
			Thread.sleep(1000);
			
			bib2.setTitle("A TITLE");
			setup.add(bib2);
			
			// Only the first bib is checked out, so only its entry should carry a due date.
			TestCircHelper.checkOutCopy(bib,p);
			
			TestBibHelper.addBibToShelf(setup, bib, p, 1);
			
			Thread.sleep(1000);
			
			TestBibHelper.addBibToShelf(setup, bib2, p, 1);

			// Do a login to get session token
			RestSession session = new RestSession(setup.getSiteID());		
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

			// Do the API call
			ShelfDetailResults results = CatalogViewServiceTestHelper.doGetShelfDetail(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSite()),1);	 
			
			assertEquals("Should be 2 entries in the list",2, results.getTitles().size());
			assertEquals("Should be 2 entries in the list",2, results.getTitleCount());
			// The list is expected with "B TITLE" first, ahead of "A TITLE", so it must not come
			// back in alphabetical order.
			assertEquals("wrong bib", bib.getBibID(), ((TitleRecord) results.getTitles().get(0)).getID());
			assertNotNull("Due date", ((TitleRecord) results.getTitles().get(0)).getDueDate());
			
			assertEquals("wrong bib", bib2.getBibID(), ((TitleRecord) results.getTitles().get(1)).getID());
			assertNull("Due date", ((TitleRecord) results.getTitles().get(1)).getDueDate());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that the shelf call is refused for this patron role.
	 */
	public void testGetShelfDetails_noPermission() throws Exception
	{
		TestBib bib = new TestBib();
		TestPatron p = TestPatron.getInstance();
	
		try
		{
			setup.trackAdds();
			setup.add(p);
			setup.add(bib);

			// With this role entry added, the shelf call is expected to be refused with
			// AuthenticationError.
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));

			TestBibHelper.addBibToShelf(setup, bib, p, 1);			

			// Do a login to get session token
			RestSession session = new RestSession(setup.getSiteID());		
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

			// Do the API call
			try {
				CatalogViewServiceTestHelper.doGetShelfDetail(session, false, UserContext.getMyContextName(),
						setup.getSiteShortName(setup.getSite()),1);
				fail("should have failed.");
			} catch (CogniteAPIException e) {
				assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, e.getCogniteAPIError());
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that a shelf call after the role timeout fails with SessionTimeout rather than
	 * returning data.
	 */
	public void testGetShelfDetails_sessionExpired() throws Exception
	{
		try
		{
			setup.trackAdds();
			
			// A role of its own, so the one-second timeout set below lands on this role and not on
			// the shared patron role.
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			setup.add(role);
			
			TestPatron p = TestPatron.getInstance(role.getRoleID());
	
			setup.add(p);
			
			TestBib bib = new TestBib();
			setup.add(bib);
			
			setup.add(new TestPermissionOnRole(role.getRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));
			
			TestBibHelper.addBibToShelf(setup, bib, p, 1);
			
			//set role timeout for 1 second
			TestRole.setRoleTimeout(role.getRoleID(),1000);

			// Do a login to get session token
			RestSession session = new RestSession(setup.getSiteID());		
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
			
			try {
				
				// Two seconds is twice the role timeout, leaving margin for the session to lapse
				// before the call.
				Thread.sleep(2000); //let the session timeout 
				
				CatalogViewServiceTestHelper.doGetShelfDetail(session, false, UserContext.getMyContextName(),
						setup.getSiteShortName(setup.getSite()),1);
				fail("should have failed.");
			} catch (CogniteAPIException e) {
				assertEquals(CogniteAPIException.CogniteAPIErrorCode.SessionTimeout, e.getCogniteAPIError());
			}
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that list details return only the titles on the list, marked as not digital.
	 */
	public void testGetListDetails() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		TestBibAndCopy bib = new TestBibAndCopy();
		TestBibAndCopy bib2 = new TestBibAndCopy();
		TestPatron p = TestPatron.getInstance();
		String SITE =  setup.getSiteShortName(setup.getSiteID());
		
		
		try
		{
			setup.trackAdds();
			setup.add(bib);
			setup.add(bib2);
			setup.add(p);
			
			TestMyList list = TestMyList.getInstance(p.getUserID());
			
			list.addBibToMyList(bib);
			setup.add(list);

			// Do a login to get session token
			RestSession session = new RestSession(setup.getSiteID());		
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

			// The second bib is in the catalogue but not on the list, so exactly one record is
			// expected.
			ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,0,10);
			assertNotNull(detail);
			List<TitleRecord> records = detail.getTitles();
			assertEquals(1,records.size());
			TitleRecord rec = records.get(0);
			assertEquals("bibID",bib.getBibID(),rec.getID());
			assertEquals("digitalRecord",false,rec.isDigitalRecord());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Exercises list details for a patron role given this public-lists entry.
	 */
	public void testGetListDetails_Permissions() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		TestBibAndCopy bib = new TestBibAndCopy();
		TestBibAndCopy bib2 = new TestBibAndCopy();
		TestPatron p = TestPatron.getInstance();
		String SITE =  setup.getSiteShortName(setup.getSiteID());
		
		
		try
		{
			setup.trackAdds();
			setup.add(bib);
			setup.add(bib2);
			setup.add(p);
			
			setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_VIEW_PUBLIC_LISTS, true));
			
			TestMyList list = TestMyList.getInstance(p.getUserID());
			
			list.addBibToMyList(bib);
			setup.add(list);

			// Do a login to get session token
			RestSession session = new RestSession(setup.getSiteID());		
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

			try {
				CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,0,10);
			} catch (CogniteAPIException ex) {
				assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
			}
			
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Exercises list details after the role's session timeout has passed.
	 */
	public void testGetListDetails_SessionExpired() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		TestBibAndCopy bib = new TestBibAndCopy();
		TestBibAndCopy bib2 = new TestBibAndCopy();
		String SITE =  setup.getSiteShortName(setup.getSiteID());
		
		
		try
		{
			setup.trackAdds();
			setup.add(bib);
			setup.add(bib2);
			

			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			setup.add(role);
			
			TestPatron p = TestPatron.getInstance(role.getRoleID());
			setup.add(p);
			
			TestMyList list = TestMyList.getInstance(p.getUserID());
			
			list.addBibToMyList(bib);
			setup.add(list);

			RestSession session = new RestSession(setup.getSiteID());
			
			// Here the timeout is set before the login, unlike the shelf test, which sets it after
			// adding its data but also before logging in.
			TestRole.setRoleTimeout(role.getRoleID(),1000);
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
			
			Thread.sleep(2000);
			
			try {
				CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,0,10);
			} catch (CogniteAPIException ex) {
				assertEquals(CogniteAPIException.CogniteAPIErrorCode.SessionTimeout, ex.getCogniteAPIError());
			}
			
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that two single-title pages return the list's two bibs in turn.
	 */
	public void testGetListDetails_Paging() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		// Fixed titles make the list order predictable for the paging checks.
		TestBibAndCopy bib = new TestBibAndCopy("AAA");
		TestBibAndCopy bib2 = new TestBibAndCopy("BBB");
		TestPatron p = TestPatron.getInstance();
		String SITE =  setup.getSiteShortName(setup.getSiteID());
		
		
		try
		{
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

			ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,0,1);
			assertNotNull(detail);
			List<TitleRecord> records = detail.getTitles();
			assertEquals(1,records.size());
			TitleRecord rec = records.get(0);
			assertEquals("bibID",bib.getBibID(),rec.getID());		
			// The count stays 2 on every page because it reports the whole list, not the titles on
			// this page.
			assertEquals("totalCount",2,detail.getTitleCount());

					
			// Only this argument changes, from 0 to 1, and the single returned title moves from
			// the first bib to the second.
			detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),0,1,1);
			assertNotNull(detail);
			records = detail.getTitles();
			assertEquals(1,records.size());
			rec = records.get(0);
			assertEquals("bibID",bib2.getBibID(),rec.getID());	
			assertEquals("totalCount",2,detail.getTitleCount());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that a digital record on a list comes back with its GUID and the digital flag.
	 */
	public void testGetListDetails_Digital() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		TestBibAndCopy bib = new TestBibAndCopy();
		TestPatron p = TestPatron.getInstance();
		String SITE =  setup.getSiteShortName(setup.getSiteID());
		String title = "SimpleTitle";		
		
		try
		{
			setup.trackAdds();
			setup.add(bib);
			setup.add(p);

			// The patron role needs digital search permission before digital entries on a list are
			// returned.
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

			// Do a login to get session token
			RestSession session = new RestSession(setup.getSiteID());		
			DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

			// The list holds a digital record and a physical bib, but with 6 in this position only
			// the digital entry comes back.
			ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE, 
					list.getListID(), 6,0,10);
			assertNotNull(detail);
			List<TitleRecord> records = detail.getTitles();
			assertEquals(1,records.size());
			TitleRecord rec = records.get(0);
			assertEquals("recordGUID",rec1.getRecordGUID(),rec.getDcpiRecordGUID());
			assertEquals("digitalRecord",true,rec.isDigitalRecord());
		}
		finally
		{
			setup.removeAdds();
		}
	}
	
	/**
	 * Checks that an unreachable digital server gives an empty result with an error flag instead
	 * of an exception.
	 */
	public void testGetListDetails_Digital_ServerDown() throws Exception
	{
		String CTX_NAME = UserContext.getMyContextName();
		TestBibAndCopy bib = new TestBibAndCopy();
		TestPatron p = TestPatron.getInstance();
		String SITE =  setup.getSiteShortName(setup.getSiteID());
		String title = "SimpleTitle";		
		
		try
		{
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

			// With the digital server down the call still returns a result: no titles, not even
			// the physical bib, and the error flag set.
			ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME,SITE,list.getListID(),6,0,10);
			assertNotNull(detail);
			List<TitleRecord> records = detail.getTitles();
			assertEquals(0,records.size());
			assertEquals("DCPI Error should be true", true, detail.isDcpiError());
		}
		finally
		{
			setup.removeAdds();
		}
	}

}
