/*
 * Tests keyword indexing of bibliographic records across an active and a passive server instance.
 * Each test works on the active instance to create a site and bibs, then searches through the
 * passive instance to check that the index changes reached it. Before searching, the test polls
 * until the passive side reports zero offline jobs and the expected hit count. The static setup
 * built in suite() is shared by every test: setUp and tearDown delegate to it, and the search
 * helpers switch to the passive instance and return to the active one in a finally block. tearDown
 * also clears the failover properties and restores DB_IDENTIFIER and the semaphore owner.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestDestinyServer;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class MarcKeywordFailoverTest extends DestinyTestCase {

  // EXTREMELY IMPORTANT to set the following fields so unit tests are decently
  // categorized in Eclipse's JUnit plugin.
  public static final String TEST_ALL_TEST_TYPE = "BYHAND";
  public static final boolean RUNS_STANDALONE = true; // set to false when this unit test
                                                      // should be run with others

  // global for convenience
  private static KeywordFailoverTestSetup setup = null;
  /**
   * Value of the DB_IDENTIFIER system property captured in setUp, possibly null, so that tearDown
   * can put it back.
   */
  private String dbIndentifier = null;

  public MarcKeywordFailoverTest(final String name) {
    super(name);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Save off the DB_IDENTIFIER. We'll reset this on cleanup so that other
    // tests won't have strange problems in eclipse.
    dbIndentifier = System.getProperty("DB_IDENTIFIER");
    // Needs suite() to have run first: setup is only assigned there, so running a test method
    // without the suite throws a NullPointerException here.
    setup.doTestSetup();
  }

  @Override
  protected void tearDown() throws Exception {

    setup.doTestTeardown();

    // remove global properties
    KeywordFailoverTestSetup.removeTestingConsortiumGlobalProperty("FAILOVER_CONTACT_EMAIL");
    KeywordFailoverTestSetup.removeTestingConsortiumGlobalProperty("FAILOVER_CURRENT_MODE");
    KeywordFailoverTestSetup.removeTestingConsortiumGlobalProperty("FAILOVER_PEER_DB_IDENTIFIER");
    KeywordFailoverTestSetup.removeTestingConsortiumGlobalProperty("FAILOVER_PEER_HOSTNAME");
    KeywordFailoverTestSetup.removeTestingConsortiumGlobalProperty("FAILOVER_MODE");

    // set global property
    KeywordFailoverTestSetup.setTestingConsortiumGlobalProperty("DB_IDENTIFIER", dbIndentifier);
    // The saved value goes back into the consortium global property even when null, but the system
    // property is handled per case because System.setProperty throws on a null value.
    if (dbIndentifier == null) {
      System.clearProperty("DB_IDENTIFIER");
    } else {
      System.setProperty("DB_IDENTIFIER", dbIndentifier);
      // The semaphore owner is reset only when an identifier was saved.
      MarcKeywordFailoverTest.setDatabaseSemaphoreOwner(MarcKeywordFailoverTest.setup.getConnection(), dbIndentifier);
    }

    super.tearDown();
  }

  /**
   * Overwrites the Name column of every row in the default district database's OwnerSemaphore
   * table, which is addressed by a three-part name with an empty schema part, such as
   * [DistrictDb]..[OwnerSemaphore], and locked for the update. A null ownerName is written as the
   * text null, because String.valueOf turns it into that string. PatronKeywordFailoverTest's
   * tearDown calls this too.
   */
  public static void setDatabaseSemaphoreOwner(final Connection conn, final String ownerName) throws Exception {
    final String owner = "[" + ContextManager.getContextManager().getDefaultDistrictContext().getDbName() + "]..[OwnerSemaphore]";
    // quote characters are doubled so the name stays a single SQL literal
    final String escapedOwnerName = String.valueOf(ownerName).replace("'", "''");
    DbUtil.executeUpdate(conn, "UPDATE " + owner + " WITH (TABLOCK) SET Name = '" + escapedOwnerName + "'");
  }

  public
      void
      testRemoteLuceneUpdateDocumentAndDeleteDocument() throws Exception {
    final TestSiteLibrary site = new TestSiteLibrary();
    List searchResults = null;
    try {

      // Keyword indexing is turned on through the helper before the bib is added, and no explicit
      // index call follows, so adding the bib must be what puts it into the passive index.
      MarcKeywordFailoverTest.setup.useActiveInstance();
      TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
      final Long siteID = TestSiteHelper.addSite();
      final String TERM = RandomHelper.getSiteShortName();
      final TestBib bib = new TestBib();
      bib.setTitle(TERM);
      // The bib is stored under ID 101 in the new site, with the random short name as its title,
      // so the title search below targets just this bib.
      final Long bibID = TestBibHelper.addBibWithID(siteID, new Long(101), bib);

      // Blocks until the passive instance's search returns exactly one hit, or fails once the
      // offline-job and search timeouts run out.
      waitForSearchTermCount(siteID, TERM, 1);

      searchResults = searchRemoteLucene(siteID, TERM);
      assertEquals("should have found 1 bib", 1, searchResults.size());
      // Search results hold primary keys, so the single hit is compared as a Long with the ID
      // returned by addBibWithID.
      final Long remoteBibID = (Long) searchResults.get(0);
      assertEquals("Remote lucene bibID doesn't match local patronID", bibID, remoteBibID);

      // delete bib
      TestBibHelper.removeBib(bibID);
      // search again and this time should not return anything
      waitForSearchTermCount(siteID, TERM, 0);

    } finally {
      // Runs on success or failure; resetting to the default instance keeps the next test from
      // starting on whichever instance this one left selected.
      KeywordFailoverTestSetup.remove(site);
      TestDestinyServer.useDefaultInstance();
    }
  }

  public
      void
      testRemoteLuceneNoBlockOnPassiveDown() throws Exception {
    final TestSiteLibrary site = new TestSiteLibrary();
    try {
      MarcKeywordFailoverTest.setup.useActiveInstance();
      TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
      final Long siteID = TestSiteHelper.addSite();
      final String TERM = RandomHelper.getSiteShortName();
      final TestBib bib = new TestBib();
      bib.setTitle(TERM);

      // shut down the passive connection
      MarcKeywordFailoverTest.setup.getPassiveInstance().shutdown();
      // The passive instance is already stopped when the bib is added and indexed, so index has to
      // deal with an unreachable peer.
      TestBibHelper.addBibWithID(siteID, new Long(101), bib);

      // index the bib; with the passive server down this must not block
      final long ts = System.currentTimeMillis();
      final MarcKeyword marcKeywordBean = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
      marcKeywordBean.index(bib.getBibID());
      // Elapsed time covers both the bean lookup and the index call; it must be under 1000 ms, so
      // 350 passes and 1200 fails.
      final long res = System.currentTimeMillis() - ts;
      assertTrue("Should have been less than 1 second (was " + res + ")", res < 1000);
    } finally {
      KeywordFailoverTestSetup.remove(site);
      TestDestinyServer.useDefaultInstance();
    }
  }

  public
      void
      testIndexOfflineBibIDArray() throws Exception {
    final TestSiteLibrary site = new TestSiteLibrary();
    // Two bibs, stored under IDs 101 and 102 (101 + i) with the same title term, so the final
    // search must return exactly 2.
    final TestBib[] bibs = TestBib.createArray(2);
    try {
      MarcKeywordFailoverTest.setup.useActiveInstance();
      TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
      final Long siteID = TestSiteHelper.addSite();
      final String TERM = RandomHelper.getSiteShortName();

      final Long bibIDs[] = new Long[bibs.length];
      for (int i = 0 ; i < bibs.length ; i++) {

        bibs[i].setTitle(TERM);
        bibIDs[i] = TestBibHelper.addBibWithID(siteID, new Long(101 + i), bibs[i]);
      }
      final MarcKeyword marcKeywordBean = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
      // Queues both IDs for offline indexing in one call; waitForSearchTermCount then waits for
      // the passive side to finish those jobs.
      marcKeywordBean.indexOffline(bibIDs);

      waitForSearchTermCount(siteID, TERM, bibs.length);

      final List searchResults = searchRemoteLucene(siteID, TERM);
      assertEquals("should have found bibs", bibs.length, searchResults.size());

    } finally {
      KeywordFailoverTestSetup.remove(site);
      TestDestinyServer.useDefaultInstance();
    }
  }

  /**
   * This blocking function waits for the passive server to report zero offline
   * jobs. If it does not see zero offline jobs after waitTimeSeconds, it
   * will fail.
   */
  private void waitForRemoteOfflineIndexJobs(final int waitTimeSeconds) throws Exception {
    try {
      MarcKeywordFailoverTest.setup.usePassiveInstance();
      // Deadline in milliseconds; a wait of 20 seconds allows about 40 polls at 500 ms each.
      final long timeToEnd = System.currentTimeMillis() + waitTimeSeconds * 1000;
      // Starts at -1 so that, if the deadline passes before any poll (for example with
      // waitTimeSeconds 0), the check after the loop fails instead of passing.
      int count = -1;
      while (System.currentTimeMillis() < timeToEnd) {
        // The lookup happens after the switch to the passive instance, so the job count comes from
        // the passive server.
        final MarcKeyword marcKeywordBean = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
        count = marcKeywordBean.getOfflineJobCount();
        if (count == 0) {
          break;
        }
        Thread.sleep(500);
      }
      if (count != 0) {
        fail("Timed out waiting for Lucene offline jobs to complete.");
      }

    } finally {
      // Restores the active instance whether the wait succeeds, fails or throws.
      MarcKeywordFailoverTest.setup.useActiveInstance();
    }
  }

  /**
   * Use the passive instance to do a lucene search on the given term and return
   * the results.
   */
  private List searchRemoteLucene(final Long siteID, final String searchTerm) throws Exception {
    List searchResults = null;
    try {
      MarcKeywordFailoverTest.setup.usePassiveInstance();
      // Searches the TITLE field for the term starting at result 0, capped at MAX_KEYWORD_RESULTS,
      // and keeps only the primary keys of the hits.
      searchResults = KeywordUtil.doMarcKeywordSearch_TESTONLY(
        "TITLE: (" + searchTerm + ")",
        "any",
        siteID,
        0,
        KeywordUtil.MAX_KEYWORD_RESULTS,
        SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY,
        true)
        .getPrimaryKeys();
    } finally {
      MarcKeywordFailoverTest.setup.useActiveInstance();
    }
    return searchResults;
  }

  /**
   * Wait up to 40 seconds for a lucene search on the given term to return the
   * specified expected values.
   */
  private void waitForSearchTermCount(final Long siteID, final String searchTerm, final int expected) throws Exception {

    final long maxSeconds = 40;
    boolean result = false;
    int found = 0;

    // sleep 500ms to possibly avoid any potential boundary condition issues
    Thread.sleep(500);

    // wait for jobs to get created and completed
    this.waitForRemoteOfflineIndexJobs(20);

    // After the fixed 500 ms pause and up to 20 seconds for offline jobs, the search repeats every
    // 500 ms for up to 40 more seconds until the hit count equals expected exactly; too many hits
    // keep it polling just like too few.
    final long ts = System.currentTimeMillis() + (maxSeconds * 1000);
    while (System.currentTimeMillis() < ts && result == false) {
      final List res = searchRemoteLucene(siteID, searchTerm);
      found = res.size();
      result = (found == expected);
      if (result == false) {
        Thread.sleep(500);
      }
    }
    // found holds the last count seen, so a failure reads, for example, Expected to find 0, found
    // 1 instead.
    assertTrue("Expected to find " + expected + ", found " + found + " instead.", result);
  }

  /***************************************************************************
   * Main Methods
   **************************************************************************/

  public static void main(final String[] args) {
    // Points the run at the local machine connection and configures logging before handing this
    // class to the runner.
    System.setProperty("connection", UtilTestSetup.DESTINY_LOCAL_MACHINE);
    DestinyConfigurator.configure();
    final String testCaseName[] = { MarcKeywordFailoverTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A freshly built TestSuite has no tests, so countTestCases() is 0 and the suite is always
    // replaced by the test methods getSpecificTestMethods picks for this class.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(MarcKeywordFailoverTest.class);
    }
    // Stored in the static field that setUp, tearDown and the search helpers read.
    MarcKeywordFailoverTest.setup = new KeywordFailoverTestSetup(newSuite, false, true);
    return MarcKeywordFailoverTest.setup;
  }

}
