/*
 * Tests keyword indexing of patrons across an active and a passive server instance. Sites and
 * patrons are created on the active instance, and the passive instance's patron search must come
 * to return the expected patron IDs. It covers three cases: indexing on add and removal on delete,
 * explicit offline indexing of an ID array, and deleting every document for one site. The static
 * setup from suite() drives setUp, tearDown, object creation and instance switching. tearDown
 * restores DB_IDENTIFIER and resets the semaphore owner through
 * MarcKeywordFailoverTest.setDatabaseSemaphoreOwner.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestDestinyServer;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class PatronKeywordFailoverTest extends DestinyTestCase {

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

  public PatronKeywordFailoverTest(final String name) {
    super(name);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Save off the DB_IDENTIFIER. We'll reset this on cleanup so that other
    // tests won't have strange problems in eclipse.
    dbIndentifier = System.getProperty("DB_IDENTIFIER");
    // Needs suite() to have run first, since setup is only assigned there; otherwise this throws a
    // NullPointerException.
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
    // The consortium property is restored even when the saved value is null, while the system
    // property is cleared in that case because System.setProperty rejects null values.
    if (dbIndentifier == null) {
      System.clearProperty("DB_IDENTIFIER");
    } else {
      System.setProperty("DB_IDENTIFIER", dbIndentifier);
      // The semaphore owner is reset only when a saved identifier exists to write.
      MarcKeywordFailoverTest.setDatabaseSemaphoreOwner(PatronKeywordFailoverTest.setup.getConnection(), dbIndentifier);
    }

    super.tearDown();
  }

  public void
      testRemoteLuceneUpdateDocumentAndDeleteDocument() throws Exception {
    final TestSiteLibrary site = new TestSiteLibrary();
    try {
      PatronKeywordFailoverTest.setup.useActiveInstance();
      // Indexing is turned on through the helper, and the test makes no explicit index call, so
      // adding the patron must be what indexes it.
      TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
      final String TERM = RandomHelper.getLastName();
      PatronKeywordFailoverTest.setup.add(site);
      final TestPatron patron = TestPatron.getInstance();
      patron.setLastName(TERM);
      // The patron is added to the site registered just above, with the random last name as the
      // search term.
      PatronKeywordFailoverTest.setup.add(patron, site);
      // A one-second pause before the wait, on top of the 500 ms pause waitForSearchTermCount
      // makes itself.
      Thread.sleep(1000);

      waitForSearchTermCount(TERM, 1);
      List primaryKeys = searchRemoteLucene(TERM);
      assertEquals("should have found 1 patron", 1, primaryKeys.size());

      // The passive search returns primary keys, so the single hit must equal the ID the patron
      // got when it was added.
      final Long remotePatronID = (Long) primaryKeys.get(0);
      assertEquals("Remote lucene patronID doesn't match local patronID", patron.getPatronID(), remotePatronID);
      // Removing the patron must remove its document too, so the next wait needs the count to fall
      // to 0.
      KeywordFailoverTestSetup.remove(patron);

      waitForSearchTermCount(TERM, 0);
    } finally {
      // Runs on success or failure; resetting to the default instance keeps the next test from
      // starting on the instance this one selected.
      KeywordFailoverTestSetup.remove(site);
      TestDestinyServer.useDefaultInstance();
    }
  }

  public void
      testIndexOfflinePatronIDArray() throws Exception {
    final TestPatron[] patrons = TestPatron.createArray(2);
    final String TERM = RandomHelper.getLastName();
    final TestSiteLibrary site = new TestSiteLibrary();

    try {
      PatronKeywordFailoverTest.setup.useActiveInstance();
      PatronKeywordFailoverTest.setup.add(site);

      // Turned off after the site is added and before the patrons are, so the explicit
      // indexOffline call below is the indexing step under test.
      TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
      for (int i = 0 ; i < patrons.length ; i++) {
        patrons[i].setLastName(TERM);
      }
      PatronKeywordFailoverTest.setup.add(patrons, site);

      // The array bibIDs holds the patron IDs assigned when the patrons were added.
      final Long bibIDs[] = new Long[patrons.length];
      for (int i = 0 ; i < patrons.length ; i++) {
        bibIDs[i] = patrons[i].getPatronID();
      }

      final PatronKeyword patronKeywordBean = (PatronKeyword) EJBFactory.lookup(PatronKeywordBean.class);
      // Queues both IDs for offline indexing in one call; the wait then expects exactly 2 hits.
      patronKeywordBean.indexOffline(bibIDs);

      waitForSearchTermCount(TERM, patrons.length);

      final List primaryKeys = searchRemoteLucene(TERM);
      assertEquals("should have found patrons", patrons.length, primaryKeys.size());

    } finally {
      KeywordFailoverTestSetup.remove(site);
      TestDestinyServer.useDefaultInstance();
    }
  }

  public void
      testDeleteDocumentsBySite() throws Exception {
    final TestSiteLibrary site = new TestSiteLibrary();
    final TestSiteLibrary site2 = new TestSiteLibrary();
    final TestPatron[] patrons = TestPatron.createArray(2);
    final String TERM = RandomHelper.getLastName();
    try {
      PatronKeywordFailoverTest.setup.useActiveInstance();
      PatronKeywordFailoverTest.setup.add(site);
      PatronKeywordFailoverTest.setup.add(site2);
      for (int i = 0 ; i < patrons.length ; i++) {
        patrons[i].setLastName(TERM);
      }
      // One patron per site, both with the same last name, so the first wait expects 2 hits across
      // the two sites.
      PatronKeywordFailoverTest.setup.add(patrons[0], site);
      PatronKeywordFailoverTest.setup.add(patrons[1], site2);

      waitForSearchTermCount(TERM, patrons.length);
      List primaryKeys = searchRemoteLucene(TERM);
      assertEquals("should have all found patrons", patrons.length, primaryKeys.size());

      final PatronKeyword patronKeywordBean = (PatronKeyword) EJBFactory.lookup(PatronKeywordBean.class);
      // Deletes the index documents for site2 only; afterwards the search must return only the ID
      // of patrons[0].
      patronKeywordBean.deleteDocumentsBySite(site2.getSiteID());

      waitForSearchTermCount(TERM, 1);
      primaryKeys = searchRemoteLucene(TERM);
      assertEquals("should have found patron for site1", 1, primaryKeys.size());

      final Long remotePatronID = (Long) primaryKeys.get(0);
      assertEquals("incorrect patronID returned", patrons[0].getPatronID(), remotePatronID);
    } finally {
      KeywordFailoverTestSetup.remove(site);
      // Both sites are removed in cleanup whatever the outcome.
      KeywordFailoverTestSetup.remove(site2);
      TestDestinyServer.useDefaultInstance();
    }
  }

  /**
   * This blocking function waits for the passive server to report zero offline
   * jobs. If it does not see zero offline jobs after waitTimeSeconds, it
   * will fail.
   */
  private void
      waitForRemoteOfflineIndexJobs(final int waitTimeSeconds) throws Exception {
    try {
      PatronKeywordFailoverTest.setup.usePassiveInstance();
      // Deadline in milliseconds; 20 seconds allows about 40 polls 500 ms apart.
      final long timeToEnd = System.currentTimeMillis() + waitTimeSeconds * 1000;
      // Starts at -1 so the check after the loop fails if no poll happens before the deadline, for
      // example with waitTimeSeconds 0.
      int count = -1;
      while (System.currentTimeMillis() < timeToEnd) {
        // Looked up after the switch to the passive instance, so the offline job count comes from
        // the passive server.
        final PatronKeyword patronKeywordBean = (PatronKeyword) EJBFactory.lookup(PatronKeywordBean.class);
        count = patronKeywordBean.getOfflineJobCount();
        if (count == 0) {
          break;
        }
        Thread.sleep(500);
      }
      if (count != 0) {
        fail("Timed out waiting for Lucene offline jobs to complete.");
      }

    } finally {
      // Restores the active instance whatever the outcome of the wait.
      PatronKeywordFailoverTest.setup.useActiveInstance();
    }
  }

  /**
   * Use the passive instance to do a Lucene search on the given term and return
   * the results.
   */
  private List
      searchRemoteLucene(final String searchTerm) throws Exception {
    final List<Long> searchResults = new ArrayList<Long>();
    try {
      PatronKeywordFailoverTest.setup.usePassiveInstance();

      // The result map's keys are taken as patron IDs and its Float values are not used; list
      // order follows the map's key iteration order.
      final Map<Long, Float> returnStuff = KeywordUtil.doPatronKeywordSearch(null, searchTerm);
      final Iterator iterator = returnStuff.keySet().iterator();
      while (iterator.hasNext()) {
        final Long pID = (Long) iterator.next();
        searchResults.add(pID);
      }

    } finally {
      PatronKeywordFailoverTest.setup.useActiveInstance();
    }
    return searchResults;
  }

  /**
   * Wait up to 40 seconds for a Lucene search on the given term to return the
   * specified expected values.
   */
  private void
      waitForSearchTermCount(final String searchTerm, final int expected) throws Exception {

    final long maxSeconds = 40;
    boolean result = false;
    int found = 0;

    // sleep 500ms to possibly avoid any potential boundary condition issues
    Thread.sleep(500);

    // wait for jobs to get created and completed
    this.waitForRemoteOfflineIndexJobs(20);

    // After the 500 ms pause and up to 20 seconds for offline jobs, the search repeats every 500
    // ms for up to 40 more seconds until the count equals expected exactly.
    final long ts = System.currentTimeMillis() + (maxSeconds * 1000);
    while (System.currentTimeMillis() < ts && result == false) {
      final List res = searchRemoteLucene(searchTerm);
      found = res.size();
      result = (found == expected);
      if (result == false) {
        Thread.sleep(500);
      }
    }
    // found is the last count seen, so a failure reads, for example, Expected to find 1, found 2
    // instead.
    assertTrue("Expected to find " + expected + ", found " + found + " instead.", result);
  }

  /***************************************************************************
   * Main Methods
   **************************************************************************/

  public static void main(final String[] args) {
    // Points the run at the local machine connection and configures logging before running this
    // class through the runner.
    System.setProperty("connection", UtilTestSetup.DESTINY_LOCAL_MACHINE);
    DestinyConfigurator.configure();
    final String testCaseName[] = { PatronKeywordFailoverTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A new TestSuite holds no tests, so its count is 0 and it is always replaced by the test
    // methods getSpecificTestMethods selects for this class.
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
      newSuite = DestinyTestCase.getSpecificTestMethods(PatronKeywordFailoverTest.class);
    }
    // Kept in the static field that setUp, tearDown and the helpers use.
    PatronKeywordFailoverTest.setup = new KeywordFailoverTestSetup(newSuite, false, true);
    return PatronKeywordFailoverTest.setup;
  }

}
