/*
 * JUnit 3 tests that drive version-5 catalog REST calls against database rows inserted through a
 * shared BaseTestSetup. They check the shelf redirect URL, the lists a patron sees as their own or
 * as public lists, and which list becomes the patron's sticky current list. Most tests follow the
 * same path: start tracking inserts, build sites, patrons, bibs and lists, log a RestSession in
 * through DistrictServiceTestHelper, call CatalogViewServiceTestHelper, then assert on the
 * returned records or on the user property XML read back through Users. The static setup is
 * created only in suite(), so suite() must run before any test method. Each test's finally block
 * removes the rows it tracked, and tearDown clears SecurityKey.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.LanvalixShelfRedirectResponse;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetail;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetailOnlineResource;
import com.lanvalix.fsc.destiny.client.rest.data.ListRecord;
import com.lanvalix.fsc.destiny.client.rest.data.MyLists;
import com.lanvalix.fsc.destiny.client.rest.data.OnlineResourceRecord;
import com.lanvalix.fsc.destiny.client.rest.data.PublicLists;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestLanvalixShelf;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;
import java.util.UUID;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Every test shares one static BaseTestSetup rather than building its own fixture. Rows that setup
 * inserts stay in the database until removed, so each test brackets its inserts between trackAdds
 * and removeAdds.
 */
public class CatalogViewService5Test extends DestinyTestCase {
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";
  /**
   * Assigned only in suite(). Until then it is null, so a test method run without suite() fails at
   * its first setup call. Because it is static, the same instance, with its connection and default
   * site, serves every test in the class.
   */
  private static BaseTestSetup setup = null;
  /**
   * Takes the test method name and passes it straight to DestinyTestCase, as JUnit 3 test cases
   * expect.
   */
  public CatalogViewService5Test( String testName ) {
    super( testName );
  }
  /**
   * Adds nothing to the parent's setUp. Each test creates its own data inside its try block, after
   * trackAdds.
   */
  public void setUp() throws Exception {
    super.setUp();
  }

  /**
   * Runs after each test, after the parent's tearDown has finished.
   */
  public void tearDown() throws Exception {
    super.tearDown();
    // Deletes SecurityKey rows through the shared setup's connection so none are carried into the
    // next test. The statement has no WHERE clause, so it empties the whole table, not only rows
    // written by the test that just ran.
    BaseTestSetup.executeSimpleSQL(setup.getConnection(), "DELETE SecurityKey");
  }

  /**
   * Uses a logged-in patron at a new site that has a customer number and a site-level shelf.
   * Checks that the redirect URL goes to a gotoshelf path over HTTPS and carries site, user and
   * signing parameters in a fixed order.
   */
  public void testBuildIntegratedGotoLanvalixShelfPath_LoggedInUser() throws Exception {
    try {
      // Starts recording inserts so that the finally block removes every row added below, even
      // when an assertion fails partway through.
      setup.trackAdds();
      TestSiteLibrary integratedSite = TestSiteLibrary.getInstance();
      integratedSite.setCustomerNumber("1234567");
      setup.add(integratedSite);
      // A random UUID is passed to getInstance, so the shelf is built with a different argument on
      // every run.
      TestLanvalixShelf siteShelf = TestLanvalixShelf.getInstance(UUID.randomUUID().toString());
      // Sets the shelf up as a site shelf, not a district shelf, that updates the site
      // configuration, with shelf ID 3. It is added together with integratedSite so it belongs to
      // that site rather than to the setup's default site.
      siteShelf.setDistrictShelf(false);
      siteShelf.setUpdateConfigSite(true);
      siteShelf.setShelfID(new Long(3));
      setup.add(siteShelf, integratedSite);
      // The site ID is read here, after setup.add has inserted the site. It is then reused for the
      // patron, the session and the site assertion.
      Long integratedSiteID = integratedSite.getSiteID();
      TestPatron patron = TestPatron.getInstance(); 
      // These are the names that the names assertion below expects to find in the URL.
      patron.setFirstName("Jane");
      patron.setLastName("Doe");
      // The patron is added to the new site, not the default one, so it can log in using that
      // site's short name.
      setup.add(patron, integratedSiteID);
      // The short name of the new site. It is passed to the login and to the redirect call to
      // select that site.
      String siteShortName = setup.getSiteShortName(integratedSiteID);
      // The session is bound to the new site's ID. Version 5 is set before the login, so both the
      // login and the redirect call use it.
      RestSession session = new RestSession(integratedSiteID);
      session.setVersion(5);
      // Logs in with the patron's login ID and the literal password PASSWORD.
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), siteShortName, patron.getLoginID(), "PASSWORD", false);
      // Requests the redirect in the logged-in session. Only the URL of the response is examined.
      LanvalixShelfRedirectResponse result = CatalogViewServiceTestHelper.doBuildIntegratedGotoLanvalixShelfPath(session, false, UserContext.getMyContextName(), siteShortName);
      String path = result.getUrl();
      assertTrue("start bad", path.matches("^https\\://.*/gotoshelf\\?.*"));
      // The site must be the first query parameter and must have another parameter after it. For a
      // site ID of 42, the URL must contain ?site=42&.
      assertTrue("site bad", path.matches(".*\\?site=" + integratedSiteID + "&.*"));
      // userguid accepts only uppercase hex digits and hyphens, and the star also lets an empty
      // value pass. It must sit between two other parameters.
      assertTrue("userguid bad", path.matches(".*&userguid\\=[A-F0-9\\-]*&.*"));
      // Checks four adjacent parameters in this exact order, not just that they are present. The
      // test never sets a patron type or an admin flag, yet expects Student and false, so those
      // values come from how a patron created with only its names set is filled in.
      assertTrue("names bad", path.matches(".*&firstName=Jane&lastName=Doe&patronTypeDescription=Student&isAdmin=false&.*"));
      // Unlike userguid, IdentityKey is matched against lowercase hex digits and hyphens.
      assertTrue("IdentityKey bad", path.matches(".*&IdentityKey\\=[a-f0-9\\-]*&.*"));
      // The signing method must be exactly SHA1withRSA, the standard Java Signature name for RSA
      // over SHA-1.
      assertTrue("secure_signature_method bad", path.matches(".*&secure_signature_method=SHA1withRSA&.*"));
      // Only digits are allowed. Because of the star, an empty timestamp would also pass.
      assertTrue("secure_timestamp bad", path.matches(".*&secure_timestamp\\=[0-9]*&.*"));
      // The plus sign requires at least one character, and every character must be a lowercase
      // letter or a digit.
      assertTrue("secure_nonce bad", path.matches(".*&secure_nonce\\=[a-z0-9]+&.*"));
      // Version 1.0 must be followed directly by secure_identity_key. Its value is the literal
      // text IdentityKey, the same name as the parameter checked above.
      assertTrue("secure_version etc bad", path.matches(".*&secure_version\\=1\\.0&secure_identity_key\\=IdentityKey&.*"));
      // Anchored with $, so the signature must be the last parameter. It may use only letters,
      // digits, hyphen and underscore, which rules out '+', '/' and '='.
      assertTrue("secure_signature bad", path.matches(".*&secure_signature\\=[A-Za-z0-9\\-\\_]*$"));     
    } finally {
      // Removes every row recorded since trackAdds, which here are the site, the shelf and the
      // patron.
      setup.removeAdds();
    }
  }
  
  /**
   * Same site and shelf setup as the logged-in case, but no user logs in. The URL must then carry
   * nothing beyond the site parameter.
   */
  public void testBuildIntegratedGotoLanvalixShelfPath_Guest() throws Exception {
    try {
      setup.trackAdds();
      TestSiteLibrary integratedSite = TestSiteLibrary.getInstance();
      integratedSite.setCustomerNumber("1234567");
      setup.add(integratedSite);
      TestLanvalixShelf siteShelf = TestLanvalixShelf.getInstance(UUID.randomUUID().toString());
      siteShelf.setDistrictShelf(false);
      siteShelf.setUpdateConfigSite(true);
      siteShelf.setShelfID(new Long(3));
      setup.add(siteShelf, integratedSite);
      Long integratedSiteID = integratedSite.getSiteID();
      String siteShortName = setup.getSiteShortName(integratedSiteID);
      RestSession session = new RestSession(integratedSiteID);
      session.setVersion(5);
      // Passing a null login name and a null password produces a guest login for the site.
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), siteShortName, null, null, false);
      LanvalixShelfRedirectResponse result = CatalogViewServiceTestHelper.doBuildIntegratedGotoLanvalixShelfPath(session, false, UserContext.getMyContextName(), siteShortName);
      String path = result.getUrl();
      assertTrue("start bad", path.matches("^https\\://.*/gotoshelf\\?.*"));
      // There is no trailing & here, and matches() needs a full match, so the URL must end right
      // after the site ID. For site 42 it must end in ?site=42, with no user, identity or
      // signature parameters.
      assertTrue("site bad", path.matches(".*\\?site=" + integratedSiteID));
    } finally {
      setup.removeAdds();
    }
  }

  /**
   * Tests a patron's own lists. At first only the default list is returned. After a public and a
   * private list are added, all three come back, only the public one is flagged as owned, and the
   * active ID equals the stored sticky ID.
   */
  public void testGetMyLists() throws Exception {
    // The context name, the default site's short name and the session are set before trackAdds.
    // None of them is passed to setup.add, so there is nothing here for removeAdds to undo.
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(5);
    try {
      setup.trackAdds();
      TestPatron patron = TestPatron.getInstance();
      TestBibAndCopy bib = new TestBibAndCopy();
      setup.add(patron);
      setup.add(bib);
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SITE, patron.getLoginName(), "PASSWORD", false);
      
      // A new user logging in will get the default list
      MyLists results = CatalogViewServiceTestHelper.doGetMyLists(session, false, CTX_NAME, SITE);
      // Exactly one list at this point; the only row this test has added for the patron is the
      // patron itself.
      assertEquals(1, results.getLists().size());
      // The default list is recognised by its name, My Personal List. The later assertions look it
      // up by that name at index 1.
      assertEquals("Default List", "My Personal List", results.getLists().get(0).getListName());
      
      // Adding two more lists of my own - one public and one private
      TestMyList list1 = TestMyList.createPublicList("Public List", "Whatever", bib, patron);
      // A public list owned by the patron that holds the bib. It is added only after the first
      // call, so that call could not have returned it.
      setup.add(list1);
      
      // Built without setPublicList, and the assertion on index 0 expects it not to be flagged as
      // a public list the patron owns.
      TestMyList list2 = TestMyList.getInstance();
      list2.setPatron(patron);
      list2.setName("My List");
      list2.addBibToMyList(bib);
      setup.add(list2);
      
      // Fetched again after the inserts, so this call sees all three lists.
      results = CatalogViewServiceTestHelper.doGetMyLists(session, false, CTX_NAME, SITE);
      // Three lists: the default list plus the two added lists, with no duplicate of the default.
      assertEquals(3, results.getLists().size());
      
      // The expected order, My List, then My Personal List, then Public List, matches ascending
      // list names. Renaming any of these lists can shift the indexes below.
      assertEquals(list2.getName(), results.getLists().get(0).getListName());
      assertEquals(list2.getListID(), results.getLists().get(0).getListID());
      assertFalse("Not a public list", results.getLists().get(0).isPublicListIOwn());

      // The default list created at the first call is still present, and it is not counted as
      // public.
      assertEquals("My Personal List", results.getLists().get(1).getListName());
      assertFalse("Default list should not be public", results.getLists().get(1).isPublicListIOwn());
      
      // The public list I created will show
      assertEquals(list1.getName(), results.getLists().get(2).getListName());
      assertEquals(list1.getListID(), results.getLists().get(2).getListID());
      assertTrue("Public list that I own", results.getLists().get(2).isPublicListIOwn());
      
      // Reads the patron's session store at the default site so the stored sticky list can be
      // compared with the activeListID the call returned.
      SessionStoreProxy store = BaseTestSetup.getSessionStore(setup.getSite(), patron);
      // assertEquals passes when both values are null. The assertNotNull on the next line is what
      // makes sure an active list was actually set.
      assertEquals("Active List ID", store.getStickyListID(), results.getActiveListID());
      assertNotNull("Active List ID should not be null", results.getActiveListID());
    } finally {
      setup.removeAdds();
    }

  }
  
  /**
   * Tests public lists, first as a guest and then as a logged-in patron. The private list never
   * appears, the ownership flag depends on who is logged in, and the active ID follows the sticky
   * list saved beforehand.
   */
  public void testPublicLists_Version5() throws Exception {
    String CTX_NAME = UserContext.getMyContextName();
    String SITE = setup.getSiteShortName(setup.getSiteID());
    RestSession session = new RestSession(setup.getSiteID());
    session.setVersion(5);
    try {
      setup.trackAdds();
      TestPatron patron = TestPatron.getInstance();
      TestBibAndCopy bib = new TestBibAndCopy();
      setup.add(patron);
      setup.add(bib);
      
      // A public list owned by the patron. Once the patron logs in, it is the only returned list
      // that should be flagged as owned.
      TestMyList list1 = TestMyList.createPublicList("Public List", "Whatever", bib, patron);
      setup.add(list1);
      
      // Built without setPublicList. It is expected not to appear among the public lists, yet it
      // later becomes the active list.
      TestMyList list2 = TestMyList.getInstance();
      list2.setPatron(patron);
      list2.setName("My List");
      list2.addBibToMyList(bib);
      setup.add(list2);
      
      // Owned by the site administrator, so the test patron never owns this list.
      TestMyList list3 = TestMyList.createPublicList("Another Public List", "Some description", bib, TestPatron.getSiteAdmin(setup.getSite()));
      setup.add(list3);
      
      // Sets the patron's sticky list to the private list2 and saves it to the database before any
      // REST call, so the logged-in call later on can read that value back.
      SessionStoreProxy store = BaseTestSetup.getSessionStore(setup.getSite(), patron);
      store.setStickyListID(list2.getListID());
      store.saveStickyUserPropertiesToDatabase();
      
      // Not logged in
      PublicLists results = CatalogViewServiceTestHelper.doGetPublicLists(session, false, CTX_NAME, SITE);
      // Two of the three lists come back. list2 is not public, so only list1 and list3 are
      // returned.
      assertEquals(2, results.getLists().size());
      
      // All public lists will show, none owned by the guest
      assertEquals(list3.getName(), results.getLists().get(0).getListName());
      // The expected order, Another Public List before Public List, matches ascending list names.
      assertEquals(list3.getListID(), results.getLists().get(0).getListID());
      // Nobody is logged in, so no list can be flagged as owned.
      assertFalse("public list but guest doesn't own it",results.getLists().get(0).isPublicListIOwn());
      
      assertEquals(list1.getName(), results.getLists().get(1).getListName());
      assertEquals(list1.getListID(), results.getLists().get(1).getListID());
      assertFalse("public list but quest doesn't own it",results.getLists().get(1).isPublicListIOwn());
      
      // An active list ID is returned even though nobody is logged in.
      assertNotNull("Active List ID should not be null", results.getActiveListID());
      
      // Logged in
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SITE, patron.getLoginName(), "PASSWORD", false);
      // Same session, now logged in as the patron. The set of lists stays the same; only the
      // ownership flag for list1 changes.
      results = CatalogViewServiceTestHelper.doGetPublicLists(session, false, CTX_NAME, SITE);
      assertEquals(2, results.getLists().size());
      assertEquals(list3.getName(), results.getLists().get(0).getListName());
      assertEquals(list3.getListID(), results.getLists().get(0).getListID());
      assertFalse("public list but I don't own it", results.getLists().get(0).isPublicListIOwn());
      
      assertEquals(list1.getName(), results.getLists().get(1).getListName());
      assertEquals(list1.getListID(), results.getLists().get(1).getListID());
      // list1 is the only list the patron created as public, so it is the only one flagged as
      // owned.
      assertTrue("public list I own", results.getLists().get(1).isPublicListIOwn());
      
      // The active ID is the private list2, which is not among the returned lists. The active ID
      // therefore comes from the saved sticky value, not from the lists shown.
      assertEquals("Active List ID", list2.getListID(), results.getActiveListID());
      assertNotNull("Active List ID should not be null", results.getActiveListID());
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * Two patrons each own one public list, one private list and one public list shared with the
   * other patron. For each patron the call must return the four public lists, and a shared list
   * must count as owned by both patrons.
   */
  public void testPublicLists_SharedOwners_PopulatesListIOwnCorrectly() throws Exception {
    try {
      setup.trackAdds();
      TestBib bib = new TestBib();
      setup.add(bib);
      TestPatron patron1 = TestPatron.getInstance();
      setup.add(patron1);
      TestPatron patron2 = TestPatron.getInstance();
      setup.add(patron2);
      
      TestMyList patron1PublicList = TestMyList.createPublicList("Patron 1 Public", "Patron 1 Public", bib, patron1);
      setup.add(patron1PublicList);
      TestMyList patron2PublicList = TestMyList.createPublicList("Patron 2 Public", "Patron 2 Public", bib, patron2);
      setup.add(patron2PublicList);
      // Created with a user ID and without setPublicList. The expected count of four out of six
      // lists leaves out this list and its twin below.
      TestMyList patron1PrivateList = TestMyList.getInstance(patron1.getUserID());
      patron1PrivateList.setName("Patron 1 Private");
      setup.add(patron1PrivateList);
      TestMyList patron2PrivateList = TestMyList.getInstance(patron2.getUserID());
      patron2PrivateList.setName("Patron 2 Private");
      setup.add(patron2PrivateList);
      
      //Public Shared Lists to be included in Public Lists 
      TestMyList sharedList1 = TestMyList.createPublicList("Shared List 1", "Shared List 1", bib, patron1);
      // Makes patron 2 a shared user of patron 1's public list. The assertions later expect patron
      // 2 to see this list as owned too.
      sharedList1.addSharedUserToMyList(patron2);
      setup.add(sharedList1);
      TestMyList sharedList2 = TestMyList.createPublicList("Shared List 2", "Shared List 2", bib, patron2);
      // The mirror case: patron 1 becomes a shared user of a list that patron 2 owns.
      sharedList2.addSharedUserToMyList(patron1);
      setup.add(sharedList2);
      
      String CTX_NAME = UserContext.getMyContextName();
      String SITE = setup.getSiteShortName(setup.getSiteID());
      // The session is created only after all the data exists. It is reused for both logins below.
      RestSession session = new RestSession(setup.getSiteID());
      session.setVersion(5);
      
      //Logged In as Patron 1
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SITE, patron1.getLoginName(), "PASSWORD", false);
      PublicLists theResults = CatalogViewServiceTestHelper.doGetPublicLists(session, false, CTX_NAME, SITE);
      
      assertNotNull("results", theResults);
      List<ListRecord> theLists = theResults.getLists();
      assertNotNull("lists", theLists);
      // Six lists exist, but only the four public ones come back. The two private lists are left
      // out even for the patron who owns them.
      assertEquals("number of lists", 4, theLists.size());
      ListRecord theListRecord = theLists.get(0);
      // The order Patron 1 Public, Patron 2 Public, Shared List 1, Shared List 2 matches ascending
      // names. The same order is expected for both patrons.
      assertEquals("patron 1 public list name #1","Patron 1 Public", theListRecord.getListName());
      assertTrue("owns list #1", theListRecord.isPublicListIOwn());
      
      theListRecord = theLists.get(1);
      assertEquals("patron 1 public list name #2","Patron 2 Public", theListRecord.getListName());
      // Patron 1 neither owns nor shares Patron 2 Public, so the flag is false.
      assertFalse("owns list #2", theListRecord.isPublicListIOwn());
      
      theListRecord = theLists.get(2);
      assertEquals("patron 1 public list name #3","Shared List 1", theListRecord.getListName());
      // Patron 1 created Shared List 1, so the flag is true because patron 1 is its owner.
      assertTrue("owns list #3", theListRecord.isPublicListIOwn());
      
      theListRecord = theLists.get(3);
      assertEquals("patron 1 public list name #4","Shared List 2", theListRecord.getListName());
      // Patron 1 is only a shared user of Shared List 2, yet the flag is true. For this call, a
      // shared user counts as an owner.
      assertTrue("owns list #4", theListRecord.isPublicListIOwn());
      
      //Logged in as Patron 2
      DistrictServiceTestHelper.doLogin(session, false, CTX_NAME, SITE, patron2.getLoginName(), "PASSWORD", false);
      // The same session object is logged in again, now as patron 2, before this call. The flags
      // below therefore describe patron 2's view.
      theResults = CatalogViewServiceTestHelper.doGetPublicLists(session, false, CTX_NAME, SITE);
      
      assertNotNull("results", theResults);
      theLists = theResults.getLists();
      assertNotNull("lists", theLists);
      assertEquals("number of lists", 4, theLists.size());
      theListRecord = theLists.get(0);
      assertEquals("patron 2 public list name #1","Patron 1 Public", theListRecord.getListName());
      // Patron 2 has no share in Patron 1 Public, so the flag is false.
      assertFalse("owns list #1", theListRecord.isPublicListIOwn());
      
      theListRecord = theLists.get(1);
      assertEquals("patron 2 public list name #2","Patron 2 Public", theListRecord.getListName());
      assertTrue("owns list #2", theListRecord.isPublicListIOwn());
      
      theListRecord = theLists.get(2);
      assertEquals("patron 2 public list name #3","Shared List 1", theListRecord.getListName());
      // Here the roles are reversed: patron 2 is only a shared user of Shared List 1, and the flag
      // is still true.
      assertTrue("owns list #3", theListRecord.isPublicListIOwn());
      
      theListRecord = theLists.get(3);
      assertEquals("patron 2 public list name #4","Shared List 2", theListRecord.getListName());
      assertTrue("owns list #4", theListRecord.isPublicListIOwn());
      
      
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * Reads list details for three lists: the patron's private list, another patron's public list,
   * and the patron's own public list. Reading a list the patron owns moves the sticky current
   * list; reading another owner's list leaves it unchanged.
   */
  public void testGetListDetails_ChangesDefault() throws Exception {
    String CTX_NAME = UserContext.getMyContextName();
    // These objects are built before trackAdds, but each is inserted only after it, so every
    // insert is still tracked and removed in the finally block.
    TestBibAndCopy bib1 = new TestBibAndCopy();
    TestBibAndCopy bib2 = new TestBibAndCopy();
    TestBibAndCopy bib3 = new TestBibAndCopy();
    TestPatron p = TestPatron.getInstance();
    TestPatron publicListOwner = TestPatron.getInstance();
    String SITE = setup.getSiteShortName(setup.getSiteID());
    try {
      setup.trackAdds();
      setup.add(bib1);
      setup.add(bib2);
      setup.add(bib3);
      setup.add(p);
      setup.add(publicListOwner);
      
      // Each list gets its owner by user ID and its public flag explicitly, and holds a single
      // bib. That gives each list exactly one title to check.
      TestMyList list1 = TestMyList.getInstance(p.getUserID());
      list1.setPublicList(false);
      list1.addBibToMyList(bib1);
      setup.add(list1);
      TestMyList list2 = TestMyList.getInstance(publicListOwner.getUserID());
      list2.setPublicList(true);
      list2.addBibToMyList(bib2);
      setup.add(list2);
      TestMyList list3 = TestMyList.getInstance(p.getUserID());
      list3.setPublicList(true);
      list3.addBibToMyList(bib3);
      setup.add(list3);
      
      RestSession session = new RestSession(setup.getSiteID());
      session.setVersion(5);
      
      // Logs in with getLoginID() at the default site. The session was set to version 5 just
      // before.
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), "PASSWORD", false);
      
      // Own list
      ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, list1.getListID(), 0, 0, 10);
      // The first read is of list1, the patron's private list holding only bib1.
      assertNotNull(detail);
      List<TitleRecord> records = detail.getTitles();
      // list1 holds only bib1, so there must be exactly one title, and its ID must equal bib1's
      // bib ID.
      assertEquals(1, records.size());
      TitleRecord rec = records.get(0);
      assertEquals("bibID", bib1.getBibID(), rec.getID());
      // Users is read from the database again after the call, so getUserProperty shows what the
      // call saved rather than an earlier copy.
      Users users = Users.findByPrimaryKey(p.getUserID());
      
      // Verify that we updated the sticky high water mark.
      String expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
              + String.valueOf(list1.getListID()) + "</value></property>";
      
      // User properties are stored as XML text, and the check looks for the complete property
      // element as a substring. For list ID 57 the text must contain
      // <property><name>USER_PROPERTY_currentMyList</name><value>57</value></property> exactly;
      // any other value or different spacing fails.
      assertTrue("Sticky list ID should be " +list1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
      
      // list2 belongs to publicListOwner. The patron can still read its one title because the list
      // is public.
      detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, list2.getListID(), 0, 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(1, records.size());
      rec = records.get(0);
      assertEquals("bibID", bib2.getBibID(), rec.getID());
      // Reads the patron's own row, not the row of list2's owner, because the sticky value being
      // checked is the reader's.
      users = Users.findByPrimaryKey(p.getUserID());
      
      // The sticky ID should not have been updated because the guest (me) has accessed someone else's public list
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(list1.getListID()) + "</value></property>";
          // The expected snippet is built from list1 again, not list2. The assertion passes only
          // if the property still holds the value written by the first read.
          assertTrue("Sticky list ID should be untouched (since we accessed someone else's public list): " 
              +list1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
      
      // list3 is public and owned by the patron. After this read, the sticky value must have moved
      // from list1 to list3.
      detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, list3.getListID(), 0, 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(1, records.size());
      rec = records.get(0);
      assertEquals("bibID", bib3.getBibID(), rec.getID());
      users = Users.findByPrimaryKey(p.getUserID());
      
      // Verify that we updated the sticky high water mark.
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(list3.getListID()) + "</value></property>";
          assertTrue("Sticky list ID should be " +list3.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
    } finally {
      setup.removeAdds();
    }   
  }
  
  /**
   * Two public lists, each shared with the other patron. Reading either list moves that reader's
   * sticky list, whether the reader owns the list or is only a shared user of it.
   */
  public void testGetListDetails_ChangesDefault_SharedLists() throws Exception {
    try {
      setup.trackAdds();
      TestBib bib = new TestBib();
      setup.add(bib);

      TestPatron patron1 = TestPatron.getInstance();
      setup.add(patron1);
      TestPatron patron2 = TestPatron.getInstance();
      setup.add(patron2);

      // Public Shared Lists to be included in Public Lists
      TestMyList sharedList1 = TestMyList.createPublicList("Shared List 1", "Shared List 1", bib, patron1);
      // Patron 2 becomes a shared user of patron 1's list. For patron 2 this is a list owned by
      // someone else, yet the assertions further down expect it to move patron 2's sticky value.
      sharedList1.addSharedUserToMyList(patron2);
      setup.add(sharedList1);
      TestMyList sharedList2 = TestMyList.createPublicList("Shared List 2", "Shared List 2", bib, patron2);
      sharedList2.addSharedUserToMyList(patron1);
      setup.add(sharedList2);

      String CTX_NAME = UserContext.getMyContextName();
      String SITE = setup.getSiteShortName(setup.getSiteID());
      // One session serves both patrons. The second login below replaces patron 1's identity on
      // it.
      RestSession session = new RestSession(setup.getSiteID());
      session.setVersion(5);

      // Logged In as Patron 1
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron1.getLoginID(), "PASSWORD", false);
      
      // On the first shared list...
      ListDetail detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 0, 10);
      assertNotNull(detail);
      List<TitleRecord> records = detail.getTitles();
      // Both lists hold the same single bib, so every read in this test expects one title with
      // that bib's ID.
      assertEquals(1, records.size());
      TitleRecord rec = records.get(0);
      assertEquals("bibID", bib.getBibID(), rec.getID());
      // Reads patron 1's own property row, since patron 1 is the reader.
      Users users = Users.findByPrimaryKey(patron1.getUserID());
      
      // Verify that we updated the sticky high water mark.
      String expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
              + String.valueOf(sharedList1.getListID()) + "</value></property>";
      
      // Patron 1 owns sharedList1, so after this read the sticky value must be sharedList1's ID.
      assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
      
      // On the other shared list...
      detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, sharedList2.getListID(), 0, 0, 10);
      // sharedList2 belongs to patron 2. Patron 1 reads it only as a shared user.
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(1, records.size());
      rec = records.get(0);
      assertEquals("bibID", bib.getBibID(), rec.getID());
      users = Users.findByPrimaryKey(patron1.getUserID());
      
      // Verify that we updated the sticky high water mark.
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList2.getListID()) + "</value></property>";
          // Unlike another owner's plain public list in the previous test, a list shared with the
          // reader does move the reader's sticky value.
          assertTrue("Sticky list ID should be " +sharedList2.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
       // Back on the first shared list..
       detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 0, 10);
       // Returns to the first list to show that the sticky value follows the latest read rather
       // than staying on the first value written.
       assertNotNull(detail);
       records = detail.getTitles();
       assertEquals(1, records.size());
       rec = records.get(0);
       assertEquals("bibID", bib.getBibID(), rec.getID());
       users = Users.findByPrimaryKey(patron1.getUserID());
      
       // Verify that we updated the sticky high water mark.
       expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
         + String.valueOf(sharedList1.getListID()) + "</value></property>";
         // The value must be back to sharedList1's ID, overwriting the sharedList2 value stored by
         // the previous read.
         assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
           users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // Logged in as the other shared person...
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron2.getLoginID(), "PASSWORD", false);
      
      // On the first shared list...
      detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 0, 10);
      // From here on, every read is made by patron 2 and checked against patron 2's row. Patron
      // 1's stored value is not checked again.
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(1, records.size());
      rec = records.get(0);
      assertEquals("bibID", bib.getBibID(), rec.getID());
      // Patron 2's row is read here, so this check covers a shared user moving their own sticky
      // value to a list that patron 1 owns.
      users = Users.findByPrimaryKey(patron2.getUserID());
      
      // Verify that we updated the sticky high water mark.
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // On the other shared list...
      detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, sharedList2.getListID(), 0, 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(1, records.size());
      rec = records.get(0);
      assertEquals("bibID", bib.getBibID(), rec.getID());
      users = Users.findByPrimaryKey(patron2.getUserID());
      
      // Verify that we updated the sticky high water mark.
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList2.getListID()) + "</value></property>";
          // Patron 2 owns sharedList2, so the sticky value moves to it as an ordinary owner read.
          assertTrue("Sticky list ID should be " +sharedList2.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
       // Back on the first shared list..
       detail = CatalogViewServiceTestHelper.doGetListDetail(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 0, 10);
       assertNotNull(detail);
       records = detail.getTitles();
       assertEquals(1, records.size());
       rec = records.get(0);
       assertEquals("bibID", bib.getBibID(), rec.getID());
       users = Users.findByPrimaryKey(patron2.getUserID());
      
       // Verify that we updated the sticky high water mark.
       expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
         + String.valueOf(sharedList1.getListID()) + "</value></property>";
         // Ends with patron 2's sticky value back on sharedList1, the mirror of patron 1's
         // sequence above.
         assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
           users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
    } finally {
      setup.removeAdds();
    }   
  }
  
  /**
   * The same sticky-list rules as the list-detail test, but through the WPE detail call and with
   * lists that contain no titles.
   */
  public void testGetListDetailWPE_ChangesDefault() throws Exception {
    String CTX_NAME = UserContext.getMyContextName();
    TestPatron p = TestPatron.getInstance();
    TestPatron publicListOwner = TestPatron.getInstance();
    String SITE = setup.getSiteShortName(setup.getSiteID());
    try {
      setup.trackAdds();
      setup.add(p);
      setup.add(publicListOwner);
      
      // Unlike the list-detail test, list1 here is the patron's public list and list3 the patron's
      // private list. The patron owns both, so reading either one moves the sticky value.
      TestMyList list1 = TestMyList.getInstance(p.getUserID());
      list1.setPublicList(true);
      setup.add(list1);
      TestMyList list2 = TestMyList.getInstance(publicListOwner.getUserID());
      list2.setPublicList(true);
      setup.add(list2);
      TestMyList list3 = TestMyList.getInstance(p.getUserID());
      list3.setPublicList(false);
      setup.add(list3);
      
      RestSession session = new RestSession(setup.getSiteID());
      session.setVersion(5);
      
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), "PASSWORD", false);
      // The WPE call takes the list ID followed by two numbers, one argument fewer than
      // doGetListDetail.
      ListDetailOnlineResource detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, list1.getListID(), 0, 10);
      assertNotNull(detail);
      List<OnlineResourceRecord> records = detail.getTitles();
      // No bibs were added to any list here, so zero titles is expected. The check below shows the
      // sticky update happens even when the list is empty.
      assertEquals(0, records.size());
      Users users = Users.findByPrimaryKey(p.getUserID());
      String expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(list1.getListID()) + "</value></property>";
          // After reading the patron's own public list1, the sticky value is list1's ID.
          assertTrue("Sticky list ID should be " +list1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, list2.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(p.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(list1.getListID()) + "</value></property>";
          // The expected snippet is still built from list1. Reading list2, which another patron
          // owns, must not replace it.
          assertTrue("Sticky list ID should be untouched (since we accessed someone else's public list): "
              +list1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, list3.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(p.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(list3.getListID()) + "</value></property>";
          // list3 is private and owned by the patron, so reading it moves the sticky value to
          // list3.
          assertTrue("Sticky list ID should be " +list3.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
    } finally {
      setup.removeAdds();
    }
  }
          
  /**
   * The same owner and shared-user round trip as the shared list-detail test, but through the WPE
   * call. Each list is built by hand with a name, a public flag and one shared user, and holds no
   * titles.
   */
  public void testGetListDetailWPE_ChangesDefault_SharedLists() throws Exception {
    try {
      setup.trackAdds();

      TestPatron patron1 = TestPatron.getInstance();
      setup.add(patron1);
      TestPatron patron2 = TestPatron.getInstance();
      setup.add(patron2);

      // Public Shared Lists to be included in Public Lists
      TestMyList sharedList1 = TestMyList.getInstance(patron1.getUserID());
      sharedList1.setName("Shared List 1");
      sharedList1.setPublicList(true);
      // Patron 2 is added as a shared user before the list is inserted, so the share is stored
      // together with the list.
      sharedList1.addSharedUserToMyList(patron2);
      setup.add(sharedList1);

      TestMyList sharedList2 = TestMyList.getInstance(patron2.getUserID());
      sharedList2.setName("Shared List 2");
      sharedList2.setPublicList(true);
      sharedList2.addSharedUserToMyList(patron1);
      setup.add(sharedList2);

      String CTX_NAME = UserContext.getMyContextName();
      String SITE = setup.getSiteShortName(setup.getSiteID());
      RestSession session = new RestSession(setup.getSiteID());
      session.setVersion(5);

      // Logged In as Patron 1
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron1.getLoginID(), "PASSWORD", false);
      
      // Shared list #1
      ListDetailOnlineResource detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      List<OnlineResourceRecord> records = detail.getTitles();
      // The lists hold no titles, so an empty result is the only valid outcome here.
      assertEquals(0, records.size());
      Users users = Users.findByPrimaryKey(patron1.getUserID());
      String expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          // Patron 1 owns sharedList1, so the sticky value becomes its ID.
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // Shared list #2
      detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, sharedList2.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(patron1.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList2.getListID()) + "</value></property>";
          // Patron 1 is only a shared user of sharedList2, and the sticky value still moves to it.
          assertTrue("Sticky list ID should be " +sharedList2.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // ...and back to shared list #1...
      detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(patron1.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          // Reading sharedList1 again puts its ID back, showing that the value tracks the latest
          // read.
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // Logged In as Patron 2
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron2.getLoginID(), "PASSWORD", false);
      
      // Shared list #1
      detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      // After the second login the property of patron 2 is read, since patron 2 is now the reader.
      users = Users.findByPrimaryKey(patron2.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          // Patron 2 is only a shared user of sharedList1, and the sticky value still moves to it.
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // Shared list #2
      detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, sharedList2.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(patron2.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList2.getListID()) + "</value></property>";
          // Patron 2 owns sharedList2, so this is an ordinary owner read.
          assertTrue("Sticky list ID should be " +sharedList2.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // ...and back to shared list #1...
      detail = CatalogViewServiceTestHelper.doGetListDetailWPE(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(patron2.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          // The sequence for patron 2 ends back on sharedList1, mirroring patron 1's sequence.
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * The same three-list arrangement and expectations as the WPE test, but through the OneSearch
   * detail call.
   */
  public void testGetListDetailOneSearch_ChangesDefault() throws Exception {
    String CTX_NAME = UserContext.getMyContextName();
    TestPatron p = TestPatron.getInstance();
    TestPatron publicListOwner = TestPatron.getInstance();
    String SITE = setup.getSiteShortName(setup.getSiteID());
    try {
      setup.trackAdds();
      setup.add(p);
      setup.add(publicListOwner);
      
      TestMyList list1 = TestMyList.getInstance(p.getUserID());
      list1.setPublicList(true);
      setup.add(list1);
      TestMyList list2 = TestMyList.getInstance(publicListOwner.getUserID());
      list2.setPublicList(true);
      setup.add(list2);
      TestMyList list3 = TestMyList.getInstance(p.getUserID());
      list3.setPublicList(false);
      setup.add(list3);
      
      RestSession session = new RestSession(setup.getSiteID());
      session.setVersion(5);
      
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), p.getLoginID(), "PASSWORD", false);
      // Like the WPE call, this one takes the list ID followed by two numbers.
      ListDetailOnlineResource detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, list1.getListID(), 0, 10);
      assertNotNull(detail);
      List<OnlineResourceRecord> records = detail.getTitles();
      // The lists hold no titles, so zero records is expected while the sticky value is still
      // checked.
      assertEquals(0, records.size());
      Users users = Users.findByPrimaryKey(p.getUserID());
      String expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(list1.getListID()) + "</value></property>";
          // Reading the patron's own public list1 sets the sticky value to list1.
          assertTrue("Sticky list ID should be " +list1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
          // list2 belongs to publicListOwner, so the sticky value must keep list1's ID after this
          // read.
          detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, list2.getListID(), 0, 10);
          assertNotNull(detail);
          records = detail.getTitles();
          assertEquals(0, records.size());
          users = Users.findByPrimaryKey(p.getUserID());
          expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
              + String.valueOf(list1.getListID()) + "</value></property>";
              // The snippet is rebuilt from list1, so the check fails if the read of list2
              // overwrote the stored value.
              assertTrue("Sticky list ID should be untouched (since we accessed someone else's public list): "
                  +list1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
                  users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
              
              // list3 is the patron's own private list, so reading it must move the sticky value
              // to list3.
              detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, list3.getListID(), 0, 10);
              assertNotNull(detail);
              records = detail.getTitles();
              assertEquals(0, records.size());
              users = Users.findByPrimaryKey(p.getUserID());
              expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
                  + String.valueOf(list3.getListID()) + "</value></property>";
                  assertTrue("Sticky list ID should be " +list3.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
                      users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * The shared-list round trip once more, through the OneSearch call: each patron reads both lists
   * and then the first list again, and the reader's sticky value must follow each read.
   */
  public void testGetListDetailOneSearch_ChangesDefault_SharedOwners() throws Exception {
    try {
      setup.trackAdds();

      TestPatron patron1 = TestPatron.getInstance();
      setup.add(patron1);
      TestPatron patron2 = TestPatron.getInstance();
      setup.add(patron2);

      // Public Shared Lists to be included in Public Lists
      TestMyList sharedList1 = TestMyList.getInstance(patron1.getUserID());
      sharedList1.setName("Shared List 1");
      sharedList1.setPublicList(true);
      // Patron 2 is a shared user of patron 1's list, and patron 1 is a shared user of patron 2's
      // list, built the same way as in the WPE shared test.
      sharedList1.addSharedUserToMyList(patron2);
      setup.add(sharedList1);

      TestMyList sharedList2 = TestMyList.getInstance(patron2.getUserID());
      sharedList2.setName("Shared List 2");
      sharedList2.setPublicList(true);
      sharedList2.addSharedUserToMyList(patron1);
      setup.add(sharedList2);

      String CTX_NAME = UserContext.getMyContextName();
      String SITE = setup.getSiteShortName(setup.getSiteID());
      RestSession session = new RestSession(setup.getSiteID());
      session.setVersion(5);

      // Logged In as Patron 1
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron1.getLoginID(), "PASSWORD", false);
      
      // Shared list #1
      ListDetailOnlineResource detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      List<OnlineResourceRecord> records = detail.getTitles();
      assertEquals(0, records.size());
      Users users = Users.findByPrimaryKey(patron1.getUserID());
      String expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          // Patron 1 owns sharedList1, so the sticky value becomes its ID.
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // Shared list #2
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList2.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(patron1.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList2.getListID()) + "</value></property>";
          // Patron 1 is only a shared user of sharedList2, and the sticky value still moves to it.
          assertTrue("Sticky list ID should be " +sharedList2.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // ...and back to shared list #1...
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(patron1.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          // Reading sharedList1 again brings the stored value back to its ID.
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
          
      // Logged In as Patron 2
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron2.getLoginID(), "PASSWORD", false);
      
      // Shared list #1
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      // Now patron 2's property row is checked, after the second login on the same session.
      users = Users.findByPrimaryKey(patron2.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          // Patron 2 is only a shared user of sharedList1, and the sticky value still moves to it.
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // Shared list #2
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList2.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(patron2.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList2.getListID()) + "</value></property>";
          // Patron 2 owns sharedList2, so this is an ordinary owner read.
          assertTrue("Sticky list ID should be " +sharedList2.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
          
      // ...and back to shared list #1...
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      records = detail.getTitles();
      assertEquals(0, records.size());
      users = Users.findByPrimaryKey(patron2.getUserID());
      expectedPropertySnippet = "<property><name>USER_PROPERTY_currentMyList</name><value>"
          + String.valueOf(sharedList1.getListID()) + "</value></property>";
          // The final value for patron 2 is sharedList1's ID, matching the last read.
          assertTrue("Sticky list ID should be " +sharedList1.getListID() + " in user properties: \"" + users.getUserProperty() + "\"", 
              users.getUserProperty().indexOf(expectedPropertySnippet) != -1);
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * After each OneSearch detail read, asks for the active list and checks that it is the list just
   * read, along with its name and ownership flag. This runs for two patrons on one session, across
   * shared and private lists.
   */
  public void testGetActiveMyList() throws Exception {
    try {
      setup.trackAdds();

      TestPatron patron1 = TestPatron.getInstance();
      setup.add(patron1);
      TestPatron patron2 = TestPatron.getInstance();
      setup.add(patron2);

      // Shared list #1: a public list owned by Patron 1 where Patron 2 is a shared user
      TestMyList sharedList1 = TestMyList.getInstance(patron1.getUserID());
      sharedList1.setName("Shared List 1");
      sharedList1.setPublicList(true);
      // Patron 2 is made a shared user of patron 1's public list.
      sharedList1.addSharedUserToMyList(patron2);
      setup.add(sharedList1);
      
      // Private list 1: A private list owned by Patron 1
      TestMyList privateList1 = TestMyList.getInstance(patron1.getUserID());
      privateList1.setName("Private List 1");
      // A private list is included so the test can check the ownership flag on a list that is
      // owned but not public.
      privateList1.setPublicList(false);
      setup.add(privateList1);
      
      // Private list 2: A private list owned by Patron 2
      TestMyList privateList2 = TestMyList.getInstance(patron2.getUserID());
      privateList2.setName("Private List 2");
      privateList2.setPublicList(false);
      setup.add(privateList2);

      // Shared list #2: A public list owned by Patron 2 where Patron 1 is a shared user
      TestMyList sharedList2 = TestMyList.getInstance(patron2.getUserID());
      sharedList2.setName("Shared List 2");
      sharedList2.setPublicList(true);
      // Patron 1 is made a shared user of patron 2's public list.
      sharedList2.addSharedUserToMyList(patron1);
      setup.add(sharedList2);

      String CTX_NAME = UserContext.getMyContextName();
      String SITE = setup.getSiteShortName(setup.getSiteID());
      RestSession session = new RestSession(setup.getSiteID());
      session.setVersion(5);

      // Logged In as Patron 1
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron1.getLoginID(), "PASSWORD", false);
      
      // Shared list #1
      ListDetailOnlineResource detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      // The active list is fetched right after the read, so it should reflect that read.
      ListRecord theActiveList = CatalogViewServiceTestHelper.doGetActiveMyList(session, false, CTX_NAME, SITE);
      assertNotNull(theActiveList);
      
      // The active list should now be the last-accessed shared list #1
      assertEquals("list ID", sharedList1.getListID(), theActiveList.getListID());
      assertEquals("list name", "Shared List 1", theActiveList.getListName());
      // sharedList1 is public and owned by patron 1, so the flag is true.
      assertTrue("public", theActiveList.isPublicListIOwn());
      
      // Private list #1
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, privateList1.getListID(), 0, 10);
      assertNotNull(detail);
      theActiveList = CatalogViewServiceTestHelper.doGetActiveMyList(session, false, CTX_NAME, SITE);
      assertNotNull(theActiveList);
      
      // The active list should now be last-accessed private list #1
      assertEquals("list ID", privateList1.getListID(), theActiveList.getListID());
      assertEquals("list name", "Private List 1", theActiveList.getListName());
      // privateList1 is owned by patron 1 but not public, so the flag is false. The flag needs the
      // list to be public, not just owned.
      assertFalse("public", theActiveList.isPublicListIOwn());
      
      // Shared list #2
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList2.getListID(), 0, 10);
      assertNotNull(detail);
      theActiveList = CatalogViewServiceTestHelper.doGetActiveMyList(session, false, CTX_NAME, SITE);
      assertNotNull(theActiveList);
      
      // The active list should now be last-accessed shared list #2
      assertEquals("list ID", sharedList2.getListID(), theActiveList.getListID());
      assertEquals("list name", "Shared List 2", theActiveList.getListName());
      // Patron 1 is only a shared user of sharedList2, yet the flag is true.
      assertTrue("public", theActiveList.isPublicListIOwn());
      
          
      // Logged In as Patron 2
      DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), setup.getSiteShortName(setup.getSiteID()), patron2.getLoginID(), "PASSWORD", false);
      
      // Shared list #2
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList2.getListID(), 0, 10);
      assertNotNull(detail);
      // Right after switching to patron 2 and reading sharedList2, the active list is patron 2's
      // latest read, not patron 1's last list.
      theActiveList = CatalogViewServiceTestHelper.doGetActiveMyList(session, false, CTX_NAME, SITE);
      assertNotNull(theActiveList);
      
      // The active list should now be last-accessed shared list #2
      assertEquals("list ID", sharedList2.getListID(), theActiveList.getListID());
      assertEquals("list name", "Shared List 2", theActiveList.getListName());
      // Patron 2 owns sharedList2 and it is public, so the flag is true.
      assertTrue("public", theActiveList.isPublicListIOwn());
      
      
      // Shared list #1
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, sharedList1.getListID(), 0, 10);
      assertNotNull(detail);
      theActiveList = CatalogViewServiceTestHelper.doGetActiveMyList(session, false, CTX_NAME, SITE);
      assertNotNull(theActiveList);
      
      // The active list should now be last-accessed shared list #1
      assertEquals("list ID", sharedList1.getListID(), theActiveList.getListID());
      assertEquals("list name", "Shared List 1", theActiveList.getListName());
      // Patron 2 is only a shared user of sharedList1, yet the flag is true, just as it was for
      // patron 1 on sharedList2.
      assertTrue("public", theActiveList.isPublicListIOwn());
      
      
          
      // Private list #2
      detail = CatalogViewServiceTestHelper.doGetListDetailOneSearch(session, false, CTX_NAME, SITE, privateList2.getListID(), 0, 10);
      assertNotNull(detail);
      theActiveList = CatalogViewServiceTestHelper.doGetActiveMyList(session, false, CTX_NAME, SITE);
      assertNotNull(theActiveList);
      
      // The active list should now be private list #2
      assertEquals("list ID", privateList2.getListID(), theActiveList.getListID());
      assertEquals("list name", "Private List 2", theActiveList.getListName());
      // privateList2 is owned by patron 2 but not public, so the flag is false, as it was for
      // privateList1.
      assertFalse("public", theActiveList.isPublicListIOwn());
      
          
    } finally {
      setup.removeAdds();
    }
  }
  
  /**
   * Runs only this class through DestinyTestRunner, passing the class name as its single argument.
   */
  public static void main(String[] args){
    // Sets the system property TEST_DETECT_LEFTOVER_DATA before logging is configured and before
    // the runner starts.
    System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
    String[] testCaseName = {CatalogViewService5Test.class.getName()};
    // Logging is configured before any test runs.
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * JUnit 3 calls suite() to build the tests. It also creates the static setup that every test
   * relies on, so it must run before any test method.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A new TestSuite holds no tests, so countTestCases() is below one and this branch runs
    // whether or not test_type is set. The suite therefore always comes from
    // getSpecificTestMethods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(CatalogViewService5Test.class);
    }
    // BaseTestSetup wraps the suite and is returned in its place. The same object is kept in the
    // static field that every test uses for inserts, lookups and cleanup.
    setup = new BaseTestSetup(newSuite);
    return setup;
  }
}
