/*
 * Tests for the online-resources citation entity. One test checks which of a citation's author,
 * organization and title fields OnlineResourcesCitationSpecs joins into the sort key, and in what
 * order. Three round-trip tests save a citation and read it back. Each round-trip test fills a
 * value object from getBlankVO, adds a site and a list through the shared EntityTestSetup between
 * trackAdds and removeAdds, and inserts the parent OnlineResourcesListDetail row with raw SQL. It
 * then calls create, populate and findByPrimaryKey in that order. The static setup is assigned
 * only in suite(), so the tests depend on running through that suite.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class OnlineResourcesCitationTest  extends DestinyTestCase {

   static public final String TEST_ALL_TEST_TYPE = "UNIT";
   static public final String TEST_MODE = "DISTRICT";

   /**
    * Shared database fixture for every test in the class. It stays null until suite() runs, so a
    * test method called without the suite would hit a NullPointerException on its first setup
    * call.
    */
   static private EntityTestSetup setup = null; // (used by suite)

   /**
   *
   * @param name String
   */
   public OnlineResourcesCitationTest (String name) {super (name);}

   /**
   *
   * @throws Exception
   */
   @Override
   protected void setUp() throws Exception {
      // No per-test state is built here; each test adds and removes its own rows through the
      // shared setup instead.
      super.setUp();
   }

   /**
   *
   * @throws Exception
   */
   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * 001 - Test the <code>makeSortKeyForOnlineResourcesCitation()
    * </code> method.
    * @throws Exception
    */
   public void testMakeSortKeyForOnlineResourcesCitation() throws Exception {
      OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();

      // basic test: all author names and title, no org:
      // should sort on "{last} {first} {mi} {title}":
      citation = OnlineResourcesCitation.getBlankVO();
      citation.setAuthor1LastName("Peters");
      citation.setAuthor1FirstName("Brian");
      citation.setAuthor1MiddleInitial("M");
      citation.setTitle("Life Of Brian");
      // The expected key comes from the same StringHelper.makeSortKey call with the same length
      // argument, so these asserts check only which fields are joined and in what order, not how
      // the key is normalised.
      assertEquals(StringHelper.makeSortKey("Peters Brian M Life Of Brian", 420/*magic destiny constant*/ ),
            OnlineResourcesCitationSpecs.makeSortKeyForOnlineResourcesCitation(citation));

      // no author names, yes organization, no title:
      // should sort on "{org}":
      citation = OnlineResourcesCitation.getBlankVO();
      // With no author names, the organization takes the place the authors would have at the front
      // of the key.
      citation.setOrganization("My Organization");
      assertEquals(StringHelper.makeSortKey("My Organization", 420/*magic destiny constant*/ ),
            OnlineResourcesCitationSpecs.makeSortKeyForOnlineResourcesCitation(citation));

      // no org names, yes title:
      // should sort on "{title}":
      citation = OnlineResourcesCitation.getBlankVO();
      citation.setTitle("Life Of Brian");
      assertEquals(StringHelper.makeSortKey("Life Of Brian", 420/*magic destiny constant*/ ),
            OnlineResourcesCitationSpecs.makeSortKeyForOnlineResourcesCitation(citation));

      // yes author names, org, and title:
      // should sort on "{authors} {title}":
      citation = OnlineResourcesCitation.getBlankVO();
      citation.setAuthor1LastName("Peters");
      citation.setAuthor1FirstName("Brian");
      citation.setAuthor1MiddleInitial("M");
      // Author 2 is left unset while author 3 is filled. The expected key joins author 1's names
      // straight to author 3's and drops the organization, because authors are present.
      citation.setAuthor3LastName("Leon");
      citation.setAuthor3FirstName("Mike");
      citation.setOrganization("My Organization");
      citation.setTitle("Life Of Brian");
      assertEquals(StringHelper.makeSortKey("Peters Brian M Leon Mike Life Of Brian", 420/*magic destiny constant*/ ),
            OnlineResourcesCitationSpecs.makeSortKeyForOnlineResourcesCitation(citation));

      // empty author names, non-empty org, non-empty title:
      // should sort on "{org} {title}":
      citation = OnlineResourcesCitation.getBlankVO();
      // Empty-string names are expected to count as absent, so the organization leads the key just
      // as in the no-author case.
      citation.setAuthor1LastName("");
      citation.setAuthor1FirstName("");
      citation.setAuthor1MiddleInitial("");
      citation.setAuthor3LastName("");
      citation.setAuthor3FirstName("");
      citation.setOrganization("My Organization");
      citation.setTitle("Life Of Brian");
      assertEquals(StringHelper.makeSortKey("My Organization Life Of Brian", 420/*magic destiny constant*/ ),
            OnlineResourcesCitationSpecs.makeSortKeyForOnlineResourcesCitation(citation));

      // no author names, no org, no title
      // should sort on ""
      citation = OnlineResourcesCitation.getBlankVO();
      // A fully blank citation must still yield a key through the same makeSortKey path rather
      // than a null.
      assertEquals(StringHelper.makeSortKey("", 420/*magic destiny constant*/ ),
            OnlineResourcesCitationSpecs.makeSortKeyForOnlineResourcesCitation(citation));
   }


    public void testCreateOnlineResourcesCitation() throws Exception {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        // The site and list are test data objects; they become database rows only when added
        // through setup below.
        TestSite site = new TestSite();
        TestMyList myList = TestMyList.getInstance();

        citation = OnlineResourcesCitation.getBlankVO();
        citation.setAuthor1LastName("Peters");
        citation.setAuthor1FirstName("Brian");
        citation.setAuthor1MiddleInitial("M");
        citation.setTitle("Life Of Brian");
        citation.setNameOfPeriodical("JMA");
        citation.setMedium("TED");

        try {
            // trackAdds must come before any add, so that removeAdds in the finally block deletes
            // the site and list even when an assertion fails.
            setup.trackAdds();
            setup.add(site);
            // The list's owner is set to the site's admin patron before the list is added, so it
            // is saved with that user ID.
            myList.setUserID(TestPatron.getSiteAdmin(site).getUserID());
            setup.add(myList, site);

            // The citation uses the list detail row's ID as its key. The ID is drawn from the
            // sOnlineResourcesListDetail sequence, the detail row is inserted under it, and then
            // the citation is created with the same ID.
            Long onlineResourcesListDetailID = DbUtil.getNextSEQ("sOnlineResourcesListDetail"); // use sequence manually
            // insert the list detail row directly with SQL
            String sql = "INSERT INTO OnlineResourcesListDetail" + "(OnlineResourcesListDetailID, listID, onlineResourceType, title, titleSortKey, url, databaseSearchForOneSearchOnly, synopsis, gradeLevel3to5, gradeLevel6to8, gradeLevel9to12, topic, firstTopic, hashCode, OneSearchSubscriptionRequired, ImageDataID, ImageDataURL)" +
                    " VALUES (" + onlineResourcesListDetailID + "," + myList.getListID() + "," + 300 + "," +
                            "'title', 'TITLE'," + "'http://www.pet-advice.example/kind.html'," + "null" + "," + "'understand your Dog'," + "1,1,1," + "'Dogs'," + "'Dogs'," + "0x45CD646E9094874EFC273A086D558929," + "0," + "null," + "null )";
            // Runs the insert on the fixture's connection. Apart from the new ID and the listID of
            // the list added above, the column values are fixed test data.
            DbUtil.executeUpdate(setup.getConnection(), sql);

            // create makes the entity under the detail ID and populate copies the value object's
            // fields onto it. The result is then fetched again by primary key, so the asserts
            // check what was stored rather than the in-memory orc.
            OnlineResourcesCitation orc =  OnlineResourcesCitation.create(onlineResourcesListDetailID, false);
            orc.populate(citation);
            OnlineResourcesCitation newOrc = OnlineResourcesCitation.findByPrimaryKey(onlineResourcesListDetailID);

            assertNotNull("Should have the citation", newOrc);
            // Only the periodical, medium, title and the first author's three name parts are
            // compared.
            assertEquals("NameOfPeriodical", citation.getNameOfPeriodical(), newOrc.getNameOfPeriodical());
            assertEquals("Medium", citation.getMedium(), newOrc.getMedium());
            assertEquals("Title", citation.getTitle(), newOrc.getTitle());
            assertEquals("Author1LastName", citation.getAuthor1LastName(), newOrc.getAuthor1LastName());
            assertEquals("Author1FirstName", citation.getAuthor1FirstName(), newOrc.getAuthor1FirstName());
            assertEquals("Author1MiddleInitialName", citation.getAuthor1MiddleInitial(), newOrc.getAuthor1MiddleInitial());
        } finally {
            // Runs on success or failure, deleting the rows recorded since trackAdds.
            setup.removeAdds();
        }       
    }

    /**
     *  A very long citation title should be saved truncated.
     * @throws java.lang.Exception
     */
    public void testCreateOnlineResourcesCitation_TruncateTitle() throws Exception {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        TestSite site = new TestSite();
        TestMyList myList = TestMyList.getInstance();

        // The title runs well past 150 characters, so the stored value must be cut.
        final String LONG_TITLE = "LIFE FAMILES: The fur will fly; So looking after pets is good for children.  Tell that to the legions of depressed hamsters, harassed cats and lonely  guinea pigs, says PENNY HANCOCK, who believes that pets and families  don't mix at all.";
        // The expected stored title is computed with StringHelper.truncate at 150 and false. The
        // test therefore requires the entity to cut the title exactly as that helper does, not to
        // match a hand-written string.
        final String EXPECTED_SAVED_TITLE = StringHelper.truncate(LONG_TITLE, 150, false);
        
        citation = OnlineResourcesCitation.getBlankVO();
        citation.setAuthor1LastName("Peters");
        citation.setAuthor1FirstName("Brian");
        citation.setAuthor1MiddleInitial("M");
        // Only the title is oversized; the other fields are short, so their usual equality checks
        // still hold.
        citation.setTitle(LONG_TITLE);
        citation.setNameOfPeriodical("JMA");
        citation.setMedium("TED");

        try {
            setup.trackAdds();
            setup.add(site);
            myList.setUserID(TestPatron.getSiteAdmin(site).getUserID());
            setup.add(myList, site);

            Long onlineResourcesListDetailID = DbUtil.getNextSEQ("sOnlineResourcesListDetail"); // use sequence manually
            // insert the list detail row directly with SQL
            String sql = "INSERT INTO OnlineResourcesListDetail" + "(OnlineResourcesListDetailID, listID, onlineResourceType, title, titleSortKey, url, databaseSearchForOneSearchOnly, synopsis, gradeLevel3to5, gradeLevel6to8, gradeLevel9to12, topic, firstTopic, hashCode, OneSearchSubscriptionRequired, ImageDataID, ImageDataURL)" +
                    " VALUES (" + onlineResourcesListDetailID + "," + myList.getListID() + "," + 300 + "," +
                            "'title', 'TITLE'," + "'http://www.pet-advice.example/kind.html'," + "null" + "," + "'understand your Dog'," + "1,1,1," + "'Dogs'," + "'Dogs'," + "0x45CD646E9094874EFC273A086D558929," + "0," + "null," + "null )";
            DbUtil.executeUpdate(setup.getConnection(), sql);

            OnlineResourcesCitation orc =  OnlineResourcesCitation.create(onlineResourcesListDetailID, false);
            orc.populate(citation);
            OnlineResourcesCitation newOrc = OnlineResourcesCitation.findByPrimaryKey(onlineResourcesListDetailID);

            assertNotNull("Should have the citation", newOrc);
            assertEquals("NameOfPeriodical", citation.getNameOfPeriodical(), newOrc.getNameOfPeriodical());
            assertEquals("Medium", citation.getMedium(), newOrc.getMedium());
            // Compares against the truncated title, since citation.getTitle() still holds the full
            // string.
            assertEquals("Title", EXPECTED_SAVED_TITLE, newOrc.getTitle());
            assertEquals("Author1LastName", citation.getAuthor1LastName(), newOrc.getAuthor1LastName());
            assertEquals("Author1FirstName", citation.getAuthor1FirstName(), newOrc.getAuthor1FirstName());
            assertEquals("Author1MiddleInitialName", citation.getAuthor1MiddleInitial(), newOrc.getAuthor1MiddleInitial());

        } finally {
            setup.removeAdds();
        }
    }

    /**
     *  A very long URL should be saved without truncation.
     */
    public void testCreateOnlineResourcesCitation_LongURL() throws Exception {
        OnlineResourcesCitationVO citation = OnlineResourcesCitation.getBlankVO();
        TestSite site = new TestSite();
        TestMyList myList = TestMyList.getInstance();

        // A fixed prefix, the output of RandomHelper.getChars(1024) and ".html" make a long URL
        // that differs on each run.
        final String longURL = "http://www.placeholder-site.example/" + RandomHelper.getChars(1024) + ".html";

        citation = OnlineResourcesCitation.getBlankVO();
        citation.setAuthor1LastName("Peters");
        citation.setAuthor1FirstName("Brian");
        citation.setAuthor1MiddleInitial("M");
        citation.setTitle("TITLE");
        citation.setNameOfPeriodical("JMA");
        citation.setMedium("TED");
        // The long URL is the only field whose persistence this test checks.
        citation.setURL(longURL);

        try {
            setup.trackAdds();
            setup.add(site);
            myList.setUserID(TestPatron.getSiteAdmin(site).getUserID());
            setup.add(myList, site);

            Long onlineResourcesListDetailID = DbUtil.getNextSEQ("sOnlineResourcesListDetail"); // use sequence manually
            // insert the list detail row directly with SQL
            String sql = "INSERT INTO OnlineResourcesListDetail" + "(OnlineResourcesListDetailID, listID, onlineResourceType, title, titleSortKey, url, databaseSearchForOneSearchOnly, synopsis, gradeLevel3to5, gradeLevel6to8, gradeLevel9to12, topic, firstTopic, hashCode, OneSearchSubscriptionRequired, ImageDataID, ImageDataURL)" +
                    " VALUES (" + onlineResourcesListDetailID + "," + myList.getListID() + "," + 300 + "," +
                            "'title', 'TITLE'," + "'" + longURL + "'," + "null" + "," + "'understand your Dog'," + "1,1,1," + "'Dogs'," + "'Dogs'," + "0x45CD646E9094874EFC273A086D558929," + "0," + "null," + "null )";
            // Unlike in the other two tests, the detail row's url column also receives the long
            // URL instead of the fixed short one.
            DbUtil.executeUpdate(setup.getConnection(), sql);

            OnlineResourcesCitation orc =  OnlineResourcesCitation.create(onlineResourcesListDetailID, false);
            orc.populate(citation);
            OnlineResourcesCitation newOrc = OnlineResourcesCitation.findByPrimaryKey(onlineResourcesListDetailID);

            assertNotNull("Should have the citation", newOrc);
            // An exact match means neither populate nor the read path shortened the URL.
            assertEquals("URL should not be truncated", longURL, newOrc.getURL());
        } finally {
            setup.removeAdds();
        }
    }

   /**
   * Runs the tests of this class.
   */
  public static void main(String[] args) {
    // Configures logging through DestinyConfigurator before handing this class's name to
    // DestinyTestRunner.
    DestinyConfigurator.configure();
    String[] testCaseName = {OnlineResourcesCitationTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

   /**
   * Provides a test suite named tests for this class. The driver app is
   * com.lanvalix.fsc.test.DestinyTestRunner.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A newly built TestSuite counts zero cases, so this condition holds whatever test_type is,
    // and the test list always comes from getSpecificTestMethods.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(OnlineResourcesCitationTest.class);
    }
    // The suite is wrapped in EntityTestSetup and stored in the static field, which is how every
    // test method reaches setup. The wrapper, not the bare suite, is what gets returned.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }

}
