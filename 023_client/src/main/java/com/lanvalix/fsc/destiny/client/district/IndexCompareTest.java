/*
 * Unit tests for IndexCompareGuts, which matches two lists of DestinyCreateIndexVO index
 * descriptions and sorts the mismatches into lists the caller supplies. Each list-based test
 * builds an expected list A and an actual list B. It passes them, with empty extra, missing and
 * differ lists, to compareIndexLists, then checks the returned count and what landed in each
 * result list. One test instead compares against a live database through the connection held by
 * the static BaseTestSetup, which exists only after suite() has run. main() configures logging and
 * hands this class to the console runner, which builds the suite through suite().
 */
package com.lanvalix.fsc.destiny.client.district;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testdbupgrade.DestinyCreateIndexVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

public final class IndexCompareTest extends DestinyTestCase {

   static Logger logger = Logger.getLogger(IndexCompareTest.class);

   /** The property name that allows UNIT tests to be let through (negated) */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /** Shared test setup, created by suite(). */
   private static BaseTestSetup setup = null;

   /**
    * Constructor.
    * 
    * @param Name_ the test name
    */
   public IndexCompareTest(String Name_) {

      super(Name_);
   }

   @Override
   protected void setUp() throws Exception {

      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception {

      super.tearDown();
   }

   /**
    * tests that the compar method is valid.
    */
   public void testCompareIndexLists() throws Exception {

      // List A is the expected side: its unmatched entries go to missingInA, and when an entry
      // matches its SQL is reported as the expected SQL.
      List listA = new ArrayList();
      // Every entry shares this one statement, so only the id, user and table names can make
      // entries mismatch in this test.
      String createStatement = "";

      listA.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameA"));
      listA.add(new DestinyCreateIndexVO(createStatement, "idNameC", "userNameA", "tableNameB"));
      listA.add(new DestinyCreateIndexVO(createStatement, "idNameA", "userNameB", "tableNameB"));
      listA.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameB"));
      listA.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameC"));

      // Same five entries as A in a different order, so the comparison must not depend on
      // position.
      List listB = new ArrayList();

      listB.add(new DestinyCreateIndexVO(createStatement, "idNameA", "userNameB", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameC", "userNameA", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameC"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameA"));

      List missingInA = new ArrayList();
      List extraInA = new ArrayList();
      List differA = new ArrayList();

      // Extras come before missing in the argument order. The returned count follows list A, which
      // has five entries here, not list B.
      int processedInA = IndexCompareGuts.compareIndexLists(listA, listB, extraInA, missingInA, differA);
      assertEquals("incorrect number processed", 5, processedInA);
      assertEquals("no extra expected", 0, extraInA.size());
      assertEquals("no missing expected", 0, missingInA.size());

      // now add extra
      listB = new ArrayList();

      listB.add(new DestinyCreateIndexVO(createStatement, "idNameA", "userNameB", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameC", "userNameA", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameB"));
      // This entry appears only in B, so it is expected back in extraInA. A still has five
      // entries, so the count stays 5.
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameZ")); // extra
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameC"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameA"));

      // Fresh result lists each round, so the sizes checked below reflect only the next call.
      missingInA = new ArrayList();
      extraInA = new ArrayList();
      differA = new ArrayList();

      processedInA = IndexCompareGuts.compareIndexLists(listA, listB, extraInA, missingInA, differA);
      assertEquals("incorrect number processed", 5, processedInA);
      assertEquals("no extra expected", 1, extraInA.size());
      assertEquals("missing expected", 0, missingInA.size());

      DestinyCreateIndexVO entry = (DestinyCreateIndexVO)extraInA.get(0);
      assertEquals("incorrect missing entry", "tableNameZ", entry.getTableName());

      // now add missing
      listB = new ArrayList();

      // B drops A's tableNameC entry, so that entry is expected in missingInA.
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameA", "userNameB", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameC", "userNameA", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameA"));

      missingInA = new ArrayList();
      extraInA = new ArrayList();
      differA = new ArrayList();

      processedInA = IndexCompareGuts.compareIndexLists(listA, listB, extraInA, missingInA, differA);
      // Still 5 because the count follows A, even though B now holds only four entries.
      assertEquals("incorrect number processed", 5, processedInA);
      assertEquals("extra expected", 0, extraInA.size());
      assertEquals("missing expected", 1, missingInA.size());

      entry = (DestinyCreateIndexVO)missingInA.get(0);
      assertEquals("incorrect extra entry", "tableNameC", entry.getTableName());

   }

   /**
    * tests that the compar method is valid - multiple errors mixed together in a list.
    */
   public void testCompareIndexListsMultipleDifferences() throws Exception {

      List listA = new ArrayList();
      String createStatement = "";

      listA.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameA"));
      listA.add(new DestinyCreateIndexVO(createStatement, "idNameC", "userNameA", "tableNameB"));
      listA.add(new DestinyCreateIndexVO(createStatement, "idNameA", "userNameB", "tableNameB"));
      listA.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameB"));
      listA.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameC"));

      List listB = new ArrayList();

      // This entry differs from A's entries only by index id, and the next one only by user name,
      // so the user name is part of the match key and both are expected as extras.
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameZ", "userNameB", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameA", "userNameC", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameA", "userNameB", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameC", "userNameA", "tableNameB"));
      listB.add(new DestinyCreateIndexVO(createStatement, "idNameB", "userNameB", "tableNameA"));

      List missingInA = new ArrayList();
      List extraInA = new ArrayList();
      List differA = new ArrayList();

      // A's idNameB entries on tableNameB and tableNameC have no match in B, while its other three
      // entries do.
      int processedInA = IndexCompareGuts.compareIndexLists(listA, listB, extraInA, missingInA, differA);
      assertEquals("incorrect number processed", 5, processedInA);
      assertEquals("extra expected", 2, extraInA.size());
      assertEquals("missing expected", 2, missingInA.size());

      // These expected objects carry a null statement yet must equal results that carry the shared
      // statement, so the assertion requires VO equality to ignore the SQL text.
      assertEquals("incorrect missing entry", new DestinyCreateIndexVO(null, "idNameB", "userNameB", "tableNameB"),
            missingInA.get(0));
      // missingInA is expected in A's order, and extraInA below in B's order.
      assertEquals("incorrect missing entry", new DestinyCreateIndexVO(null, "idNameB", "userNameB", "tableNameC"),
            missingInA.get(1));

      assertEquals("incorrect extra entry", new DestinyCreateIndexVO(null, "idNameZ", "userNameB", "tableNameB"),
            extraInA.get(0));
      assertEquals("incorrect extra entry", new DestinyCreateIndexVO(null, "idNameA", "userNameC", "tableNameB"),
            extraInA.get(1));

   }

   /**
    * tests that if the index statement differs that an error is reported.
    */
   public void testCompareIndexListsdifferingIndexes() throws Exception {

      List listA = new ArrayList();

      // The two statements differ only in runs of spaces and a trailing space, and this round
      // expects no difference to be reported.
      listA.add(new DestinyCreateIndexVO("Create   unique index xyz on abc(idd,     xxxx)", "idNameB", "userNameB",
            "tableNameA"));

      List listB = new ArrayList();

      listB.add(new DestinyCreateIndexVO("Create      unique     index xyz on abc(idd, xxxx) ", "idNameB",
            "userNameB", "tableNameA"));

      List missingInA = new ArrayList();
      List extraInA = new ArrayList();
      List differA = new ArrayList();

      int processedInA = IndexCompareGuts.compareIndexLists(listA, listB, extraInA, missingInA, differA);
      assertEquals("incorrect number processed", 1, processedInA);
      assertEquals("extra expected", 0, extraInA.size());
      assertEquals("missing expected", 0, missingInA.size());
      assertEquals("differ expected", 0, differA.size());

      // now test different statements
      listA = new ArrayList();

      listA.add(new DestinyCreateIndexVO("Create   unique index xyz on abc(idd,     xxxx)", "idNameB", "userNameB",
            "tableNameA"));

      listB = new ArrayList();

      // Adding column yyy changes the statement beyond whitespace. The pair is expected in differA
      // while still counting as matched, so it is neither extra nor missing.
      listB.add(new DestinyCreateIndexVO("Create      unique     index xyz on abc(idd, xxxx, yyy) ", "idNameB",
            "userNameB", "tableNameA"));

      missingInA = new ArrayList();
      extraInA = new ArrayList();
      differA = new ArrayList();

      processedInA = IndexCompareGuts.compareIndexLists(listA, listB, extraInA, missingInA, differA);
      assertEquals("incorrect number processed", 1, processedInA);
      assertEquals("extra expected", 0, extraInA.size());
      assertEquals("missing expected", 0, missingInA.size());
      assertEquals("differ expected", 1, differA.size());

      // The message identifies the index as [user].[table].[id] and shows A's SQL as expected and
      // B's as actual, each with its original spacing.
      String expected = "[userNameB].[tableNameA].[idNameB] differ - \n"
            + "expected SQL was Create   unique index xyz on abc(idd,     xxxx)\n"
            + " actual SQL was Create      unique     index xyz on abc(idd, xxxx, yyy)";
      // trim() removes trailing whitespace, such as the space at the end of B's statement, so only
      // the visible text is compared.
      assertEquals("incorrect missing entry", expected, ((String)differA.get(0)).trim());

   }

   /**
    * tests that the compare method that uses the database is valid.
    */
   public void testCompareDestinyIndicesVersusActual() throws Exception {

      List extras = new ArrayList();
      List missing = new ArrayList();
      List differA = new ArrayList();

      // Compares the expected indexes with those in the database behind the shared connection.
      // setup is assigned only in suite(), so this test needs to be run through the suite.
      int processedInA = IndexCompareGuts.compareDestinyIndicesVersusActual(setup.getConnection(), extras, missing,
            differA);
      // The exact count is not fixed here; any positive number shows that indexes were processed.
      assertTrue("incorrect number processed -->" + processedInA, processedInA > 0);

      assertEquals("extra expected", 0, extras.size());
      assertEquals("missing expected", 0, missing.size());
      // Any extra, missing or differing index in the database fails the test.
      assertEquals("A number of indexes differ.", 0, differA.size());

   }

   /**
    * Add test methods here or better yet use BaseTestCase.getSpecificTestMethods(). Can be run directly by putting
    * 'test_name=" and using DestinyTestRunner(test_name))'.
    * 
    * @param args_ - ignored. use VM args to modify the test_name parm
    */
   public static void main(String args_[]) {

      // The runner receives this class name as its only argument.
      String[] testCaseName = { IndexCompareTest.class.getName() };

      // main does not call setup() so it's called here
      DestinyConfigurator.configure();

      DestinyTestRunner.main(testCaseName);

   }

   /**
    * Suite is run by the comnsole test runner.
    */
   public static Test suite() {

      // Read from the JVM system properties, for example set with -Dtest_type on the command line.
      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();
      // if there are no tests declared assume this is called by console runner wrapper
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         // A newly built TestSuite holds no tests, so countTestCases() is 0 and this branch runs
         // whether or not test_type is set.
         newSuite = getSpecificTestMethods(IndexCompareTest.class);
      }
      // Storing the wrapper in the static field gives testCompareDestinyIndicesVersusActual its
      // database connection.
      setup = new BaseTestSetup(newSuite);
      return setup;
   }

}
