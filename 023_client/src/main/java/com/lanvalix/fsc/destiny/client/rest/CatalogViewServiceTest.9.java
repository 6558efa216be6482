package com.lanvalix.fsc.destiny.client.rest;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.BooklistUpdateResults;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfUpdateResults;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TopTenResults;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPermissionOnRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiCollection;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.KeywordSearchFacadeBean;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.test.DestinyTestCase;

/**
 * REST tests for catalog view calls: adding and removing booklist entries, adding and removing
 * shelf entries, and the top ten list. Each test logs in through a RestSession and checks the
 * result object and the database. Every test brackets its work with setup.trackAdds() and
 * setup.removeAdds() in finally, so rows it adds are handed back even when an assertion fails.
 */
public class CatalogViewServiceTest extends DestinyTestCase {
   /**
    * All tests share this static fixture. Expected row counts assume the shared database holds no
    * other booklist or shelf rows that the unfiltered queries would count.
    */
   private static DCPITestSetup setup = null;

   public void testAddToBooklist_Library() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();
         TestPatron p = TestPatron.getInstance();
         setup.add(p);
         TestBib[] bibList = TestBib.createArray(2, 1);
         setup.add(bibList);
         TestMyList list = TestMyList.getInstance(p.getUserID());
         // The list starts with one bib. The REST call adds the second, so the total must go from
         // 1 to 2.
         list.addBibToMyList(bibList[0]);
         setup.add(list);
         RestSession session = new RestSession(setup.getSiteID());
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), p.getLoginID(), getPasswordHash(p), false);
         // Library bibs are passed by bib ID with a null record GUID. The DCPI tests instead pass
         // a null bib ID, a GUID, and 6 in place of 0.
         BooklistUpdateResults results = CatalogViewServiceTestHelper.addToBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()), bibList[1].getBibID(), 0, null);
         assertEquals("Failed to add bib to booklist", true, results.isSuccess());
         // This count joins every list, not only this patron's list. It holds only while no other
         // MyListDetail rows exist: 1 existing entry + 1 added = 2.
         assertEquals("Failed to add bib to booklist", 2L, DbUtil.getQueryCount(setup.getConnection(), 
               "SELECT COUNT(*)     \r\n" + 
               "FROM         MyList ml INNER JOIN\r\n" + 
               "                      MyListDetail mld ON ml.ListID = mld.ListID"));
         assertEquals("Failed to add bib to booklist", 1L, DbUtil.getQueryCount(setup.getConnection(), 
               "SELECT COUNT(*)     \r\n" + 
               "FROM         MyList ml INNER JOIN\r\n" + 
               "                      MyListDetail mld ON ml.ListID = mld.ListID\r\n" + 
               "WHERE mld.bibID = "+bibList[1].getBibID()));
         assertEquals("name of list that was modified", list.getName(), results.getListName());
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testAddToBookList_DCPI() throws Exception {
      TestMyList myList = TestMyList.getInstance();
      try {
         setup.trackAdds();
         ITestSite site = setup.getSite();
         
         //myList will be set to the site admin
         myList.setUserID(TestPatron.getSiteAdmin(site).getUserID());
         setup.add(myList);
         
         // add dcpi bibs
         TestDigitalContentProvider pro = TestDigitalContentProvider.createSafariMontage();
         setup.add(pro);
         TestBib[] bibs = TestBib.createArray(3);
         for (int i = 0; i < bibs.length; i++) {
            bibs[i].setDigitalContentProviderID(pro.getDigitalContentProviderID());
            // Every bib is linked to the provider added above and given bib type 5 before being
            // persisted.
            bibs[i].setBibType(5);
         }
         setup.add(bibs);
         
         TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
         setup.add(provider);
         TestDcpiRecord[] recs = TestDcpiRecord.createArray(4, provider, 1, new TestDcpiCollection[]{provider.getCollection(0)});
         // All four titles contain "media", the same term used for the mocked search and the
         // keyword search below.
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
         queryData.search1 = "media";
         queryData.searchType = 1;
         SessionStoreProxy store = setup.getSiteAdminSessionStore();
         // The sticky list is set before the search runs. The REST add below is expected to land
         // in myList, as the list-name assertion checks.
         store.setStickyListID(myList.getListID());
         KeywordSearchFacade ksf = (KeywordSearchFacade)EJBFactory.lookup(KeywordSearchFacadeBean.class);
         // The search runs before the REST call, which identifies the record only by its GUID.
         ksf.getKeywordList(store, queryData, 0, 10, 1, false, null);
         
         // Now use the rest api to add the first record to the booklist
         // login to the 'site_admin' site
         RestSession session = new RestSession(setup.getSiteID());
         TestPatron patron = DCPITestSetup.getSiteAdminTestPatron(site);
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(site), patron.getLoginID(), getPasswordHash(patron), false);
         BooklistUpdateResults results = CatalogViewServiceTestHelper.addToBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(site), null, 6, recs[0].getRecordGUID());
         assertEquals("Failed to add digital content to booklist", true, results.isSuccess());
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
   
   public void testRemoveFromBooklist_DCPI() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();
         
         // create a dcpi list for the site-admin 
         TestDcpiProvider provider = TestDcpiProvider.getInstance(setup.getDcpiAccessControl(), setup.getSubscriber());
         setup.add(provider);
         TestDcpiCollection collection = TestDcpiCollection.getInstance(provider);
         setup.add(collection);
         TestDcpiRecord rec1 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[]{collection});
         setup.add(rec1);
         TestDcpiRecord rec2 = TestDcpiRecord.getInstance(provider, new TestDcpiCollection[]{collection});
         setup.add(rec2);
         TestMyList list = TestMyList.getInstance(DCPITestSetup.getSiteAdminUserID(setup.getSiteID()));
         list.setUpdated(TimestampHelper.addDaysToNow(-10));
         list.addDcpiContent(rec1.getMyListEntry());
         list.addDcpiContent(rec2.getMyListEntry());
         setup.add(list);
         
         // Use the rest API to remove a record from the booklist
         // login to the 'site_admin' site
         RestSession session = new RestSession(setup.getSiteID());
         TestPatron patron = DCPITestSetup.getSiteAdminTestPatron(siteID);
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), patron.getLoginID(), getPasswordHash(patron), false);
         // Removing rec1 must leave rec2 in place: 2 entries before, 0 rows for rec1 and 1 row for
         // rec2 after.
         BooklistUpdateResults results = CatalogViewServiceTestHelper.removeFromBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), null, rec1.getRecordGUID(), 6);

         assertEquals("Failed to remove digital content from booklist", true, results.isSuccess());
         assertEquals("Failed to add digital content to booklist", 0L, DbUtil.getQueryCount(setup.getConnection(), 
               "SELECT COUNT(*)     \r\n" + 
               "FROM         MyList ml INNER JOIN\r\n" + 
               "                      DigitalContentListDetail detail ON ml.ListID = detail.ListID\r\n" + 
               "WHERE detail.dcpiRecordGUID = N'"+rec1.getRecordGUID()+"'"));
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
         
   public void testRemoveFromBooklist_NoPermission() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();
         TestBibAndCopy title = new TestBibAndCopy(0);
         setup.add(title);
         // make sure we don't have any permissions
         setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST, true));
         setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST_ASSET, true));
         setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST_MEDIA, true));
         setup.add(new TestPermissionOnRole(setup.getAdminRoleID(), Permission.CAT_ACCESS_BOOKLIST_TEXTBOOK, true));

         // login to the 'site_admin' site
         RestSession session = new RestSession(setup.getSiteID());
         TestPatron patron = DCPITestSetup.getSiteAdminTestPatron(siteID);
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), patron.getLoginID(), getPasswordHash(patron), false);
         try {
            CatalogViewServiceTestHelper.removeFromBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), title.getBibID(), null, 0);
            // fail sits inside the try, but the handler below catches only CogniteAPIException. A
            // call that returns normally still fails the test.
            fail("Should throw CogniteAPIException");
         } catch(CogniteAPIException ex) {
            // A missing permission is reported as AuthenticationError, not as an unknown error.
            assertEquals(CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   
   public void testRemoveFromBooklist_Library() throws Exception {
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();
         TestPatron p = TestPatron.getInstance();
         setup.add(p);
         TestBib[] bibList = TestBib.createArray(2, 1);
         setup.add(bibList);
         TestMyList list = TestMyList.getInstance(p.getUserID());
         list.addBibToMyList(bibList[0]);
         // The list holds both bibs. Removing bibList[1] must leave a total of 1 with no row for
         // bibList[1].
         list.addBibToMyList(bibList[1]);
         setup.add(list);
         RestSession session = new RestSession(setup.getSiteID());
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(siteID), p.getLoginID(), getPasswordHash(p), false);
         // now remove
         BooklistUpdateResults results = CatalogViewServiceTestHelper.removeFromBooklist(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()), bibList[1].getBibID(), null, 0);
         assertEquals("Failed to remove bib from booklist", true, results.isSuccess());
         assertEquals("Failed to remove bib from booklist", 1L, DbUtil.getQueryCount(setup.getConnection(), 
               "SELECT COUNT(*)     \r\n" + 
               "FROM         MyList ml INNER JOIN\r\n" + 
               "                      MyListDetail mld ON ml.ListID = mld.ListID"));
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
   
   public void testAddToShelf() throws Exception {
      //setup
      TestBib bib = new TestBib();
      TestPatron p = TestPatron.getInstance();
      try {
         setup.trackAdds();
         // The patron role needs CAT_QUEST_USE_BOOK_CLUB, otherwise the add fails with
         // AuthenticationError as in testAddToShelf_noPermission.
         setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB} );

         setup.add(p);
         setup.add(bib);
         
         RestSession session = new RestSession(setup.getSiteID());
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);

         ShelfUpdateResults results = CatalogViewServiceTestHelper.addToShelf(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()), bib.getBibID(), 1L);
         assertEquals("Could not add bib to shelf", true, results.isSuccess());
         // Shelf number 1 matches the 1L passed to addToShelf above.
         assertEquals("Did not add bib to shelf", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT Count(*) FROM QuestShelf WHERE BibID = " + bib.getBibID() + " AND ShelfNumber = " + 1));
      } finally {
         setup.removeAdds();
      }
   }
   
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
			// Bib 1000 is never added here, so the call is expected to fail with the Unknown code.
			// The permission is granted, so the failure comes from the bib.
			CatalogViewServiceTestHelper.addToShelf(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSite()), 1000L, 1L);
        	 fail("should throw CogniteAPIException");
         } catch (CogniteAPIException ex) {
        	 assertEquals("APIErrorCode", CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getCogniteAPIError());
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testRemoveFromShelf_invalidBib() throws Exception {
      //setup
      TestPatron p = TestPatron.getInstance();
      try {
         setup.trackAdds();
         setup.addPermissionsToRole(setup.getPatronRoleID(), new Permission[]{Permission.CAT_QUEST_USE_BOOK_CLUB});

         setup.add(p);

         RestSession session = new RestSession(setup.getSiteID());
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
         // No exception is expected. Removing a bib that is not on the shelf must return normally,
         // and the test has no assertions beyond that.
         CatalogViewServiceTestHelper.removeFromShelf(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()), 1000L);
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testAddToShelf_noPermission() throws Exception {
      //setup
      TestPatron p = TestPatron.getInstance();
      try {
         setup.trackAdds();
         // make sure the user does not have this permission
         setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));
         setup.add(p);
         
         RestSession session = new RestSession(setup.getSiteID());
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
         try {
			// Bib 1000 does not exist either, yet the expected code is AuthenticationError, not
			// Unknown. The permission failure is what gets reported.
			CatalogViewServiceTestHelper.addToShelf(session, false, UserContext.getMyContextName(),
					setup.getSiteShortName(setup.getSite()), 1000L, 1L);
        	 fail("should throw CogniteAPIException");
         } catch(CogniteAPIException ex) {
        	 assertEquals("APIErrorCode", CogniteAPIException.CogniteAPIErrorCode.AuthenticationError, ex.getCogniteAPIError());
         }
      } finally {
         setup.removeAdds();
      }
   }
   
   public void testRemoveFromShelf_noPermission() throws Exception {
      //setup
      TestPatron p = TestPatron.getInstance();
      try {
         setup.trackAdds();
         // make sure the user does not have this permission
         setup.add(new TestPermissionOnRole(setup.getPatronRoleID(), Permission.CAT_QUEST_USE_BOOK_CLUB, true));
         setup.add(p);
         
         RestSession session = new RestSession(setup.getSiteID());
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
         try {
        	 // As with the add, a missing permission must win over the nonexistent bib 1000 and
        	 // yield AuthenticationError.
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
   
   public void testGetTopTen() throws Exception {
      try {
         setup.trackAdds();
         TestPatron p = TestPatron.getInstance();
         setup.add(p);
         BibMarc marc = new BibMarc();
         TestBibAndCopy[] bibCopy = TestBibAndCopy.createArray(2, 1);
         // Both bibs get the same 520 summary note before being persisted, so the two titles
         // differ only in their records.
         bibCopy[0].getTestBib().addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is a Summary Note!"));
         bibCopy[1].getTestBib().addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ', 'a', "This is a Summary Note!"));
         setup.add(bibCopy);
         // Waits for keyword processing of the new records before the top-titles cache is cleared
         // and copies are checked out.
         TestKeywordHelper.waitForOfflineMarcKeywordProcess();
         // Clears cached results of loadTopTitles, so the REST call below does not get a list
         // built before these titles existed.
         EJBHelper.invalidateMethodCache("TopTitlesCacheFacadeBean.loadTopTitles");
         
         // checkout the copies
         for (int i = 0; i < bibCopy.length; i++) {
            // Each copy is checked out once to the same patron, giving both titles one checkout.
            TestCircHelper.checkOutCopy(bibCopy[i].testCopy, p);
         }
         
         // do the API call
         RestSession session = new RestSession(setup.getSiteID());
         DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), getPasswordHash(p), false);
         TopTenResults results = CatalogViewServiceTestHelper.doGetTopTen(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSite()));
         // The count of 2 assumes no other titles in this site have checkouts that would enter the
         // top ten.
         assertEquals("Should be 2 entries in the list", 2, results.getTitles().size());
         // The expected order is bibCopy[0] then bibCopy[1], although both titles have the same
         // single checkout.
         assertEquals("wrong first bib", bibCopy[0].getBibID(), ((TitleRecord) results.getTitles().get(0)).getID());
         assertEquals("wrong second bib", bibCopy[1].getBibID(), ((TitleRecord) results.getTitles().get(1)).getID());
      } finally {
         setup.removeAdds();
      }
   }
}
