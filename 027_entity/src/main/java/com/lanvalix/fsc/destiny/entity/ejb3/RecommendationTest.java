/*
 * Exercises the Recommendation entity against a database. Each test starts tracking on the shared
 * EntityTestSetup, adds test patrons and a bib through it, and creates recommendations from a
 * RecommendationVO. It then reads them back through the entity's finders, asserts on the stored
 * fields and calls removeAdds in a finally block. The static setup is assigned only in suite(), so
 * every test needs suite() to have run first. Several finder tests also assert on the order of
 * results, not only on which rows come back.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class RecommendationTest extends DestinyTestCase {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  /**
   * Shared by every test in the class. It wraps the whole suite and supplies the site ID. It stays
   * null until suite() assigns it.
   */
  private static EntityTestSetup setup;

  public RecommendationTest(String Name_) {
    super(Name_);
  }

  public void setUp() throws Exception {
    super.setUp();
  }
  
  public void tearDown() throws Exception {
    super.tearDown();
  }
  
  /**
   * Creates a hidden recommendation with no editor and no approval set, then checks that loading
   * it again by primary key returns each field as it was given.
   */
  public void testCreateRecommendation() throws Exception {
    try {
      // Starts recording what setup.add registers, so removeAdds in the finally block can undo the
      // patrons and bib even when an assertion fails.
      setup.trackAdds();
      TestPatron fromPatron = TestPatron.getInstance();
      setup.add(fromPatron);

      TestPatron toPatron = TestPatron.getInstance();
      setup.add(toPatron);

      TestBib bib = new TestBib();
      setup.add(bib);

      // The read-back date is passed through setToFirstSecondOfDay below as well, so both sides of
      // the date assertion are normalized the same way.
      java.sql.Timestamp yesterday = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getYesterday());
      RecommendationVO val = RecommendationVO.getInstance();
      val.setBibID(bib.getBibID());
      val.setToPatronID(toPatron.getPatronID());
      val.setFromPatronID(fromPatron.getPatronID());
      val.setComments("blah");
      val.setDateAdded(yesterday);
      val.setHidden(Boolean.TRUE);

      Recommendation rec = Recommendation.create(val);
      // Reloads through findByPrimaryKey, so the assertions check what the finder returns rather
      // than the object create handed back.
      rec = Recommendation.findByPrimaryKey(rec.getRecommendationID());

      assertEquals("bibID", bib.getBibID(), rec.getBibID());
      assertEquals("forpat", toPatron.getPatronID(), rec.getToPatronID());
      assertEquals("bypat", fromPatron.getPatronID(), rec.getFromPatronID());
      assertEquals("comments", "blah", rec.getComments());
      assertEquals("dateadded", yesterday, TimestampHelper.setToFirstSecondOfDay(rec.getDateAdded()));
      // Neither editedByPatronID nor approved was set on the VO, so the test expects null and
      // false for a fresh RecommendationVO passed through create.
      assertNull("editedby", rec.getEditedByPatronID());
      assertFalse("approved", rec.isApproved());
      assertTrue("hidden", rec.getHidden().booleanValue());
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Counterpart of the previous test: approved is set, the site admin is recorded as editor and
   * hidden is false, and each of these is asserted after reload.
   */
  public void testCreateApprovedRecommendation() throws Exception {
    try {
      setup.trackAdds();
      // The editor is the existing site admin for setup's site. It is not passed to setup.add,
      // unlike the patrons and bib below.
      Long adminPatronID = TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID();

      TestPatron fromPatron = TestPatron.getInstance();
      setup.add(fromPatron);

      TestPatron toPatron = TestPatron.getInstance();
      setup.add(toPatron);

      TestBib bib = new TestBib();
      setup.add(bib);

      java.sql.Timestamp yesterday = TimestampHelper.setToFirstSecondOfDay(TimestampHelper.getYesterday());
      RecommendationVO val = RecommendationVO.getInstance();
      val.setBibID(bib.getBibID());
      val.setToPatronID(toPatron.getPatronID());
      val.setFromPatronID(fromPatron.getPatronID());
      val.setComments("blah");
      val.setDateAdded(yesterday);
      val.setApproved(true);
      val.setEditedByPatronID(adminPatronID);
      val.setHidden(Boolean.FALSE);

      Recommendation rec = Recommendation.create(val);
      rec = Recommendation.findByPrimaryKey(rec.getRecommendationID());

      assertEquals("bibID", bib.getBibID(), rec.getBibID());
      assertEquals("forpat", toPatron.getPatronID(), rec.getToPatronID());
      assertEquals("bypat", fromPatron.getPatronID(), rec.getFromPatronID());
      assertEquals("comments", "blah", rec.getComments());
      assertEquals("dateadded", yesterday, TimestampHelper.setToFirstSecondOfDay(rec.getDateAdded()));
      assertEquals("editedby", adminPatronID, rec.getEditedByPatronID());
      assertTrue("approved", rec.isApproved());
      assertFalse("hidden", rec.getHidden().booleanValue());
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Creates two identical recommendations for one recipient. It checks that findByToPatronID
   * returns both, and that looking up the sender as recipient returns none.
   */
  public void testFindRecommendationsUsingForPatronID() throws Exception {
    try {
      setup.trackAdds();
      TestPatron byPatron = TestPatron.getInstance();
      setup.add(byPatron);

      TestPatron forPatron = TestPatron.getInstance();
      setup.add(forPatron);

      TestBib bib = new TestBib();
      setup.add(bib);

      // Not normalized here, because this test asserts no date.
      java.sql.Timestamp yesterday = TimestampHelper.getYesterday();
      RecommendationVO val = RecommendationVO.getInstance();
      val.setBibID(bib.getBibID());
      val.setToPatronID(forPatron.getPatronID());
      val.setFromPatronID(byPatron.getPatronID());
      val.setComments("blah");
      val.setDateAdded(yesterday);
      val.setHidden(Boolean.FALSE);

      Recommendation rec = Recommendation.create(val);
      // Reuses the same VO, so the two rows share every field and differ only in their generated
      // IDs.
      Recommendation rec2 = Recommendation.create(val);

      Collection<?> recs = Recommendation.findByToPatronID(rec.getToPatronID());
      assertEquals("size", 2, recs.size());
      Iterator<?> iter = recs.iterator();
      // The assertions expect rec2 before rec. A change to the finder's ordering would fail this
      // test even when it returns the right two rows.
      Recommendation rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec2.getRecommendationID());
      rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec.getRecommendationID());

      // The sender's ID is passed as a recipient, and the check expects nothing back. This shows
      // the finder does not match on the from-patron column.
      recs = Recommendation.findByToPatronID(rec.getFromPatronID());
      assertEquals("size", 0, recs.size());
    }
    finally {
      setup.removeAdds();
    }
  }
  
  /**
   * One sender and two recipients. findByFromPatronID must return both rows, while each
   * recipient's to-patron lookup returns only its own row and the sender's returns none.
   */
  public void testFindRecommendationsUsingFromPatronID() throws Exception {
    try {
      setup.trackAdds();
      TestPatron fromPatron = TestPatron.getInstance();
      setup.add(fromPatron);

      TestPatron toPatron = TestPatron.getInstance();
      setup.add(toPatron);

      TestPatron anotherPatron = TestPatron.getInstance();
      setup.add(anotherPatron);

      TestBib bib = new TestBib();
      setup.add(bib);

      java.sql.Timestamp yesterday = TimestampHelper.getYesterday();
      RecommendationVO val = RecommendationVO.getInstance();
      val.setBibID(bib.getBibID());
      val.setToPatronID(toPatron.getPatronID());
      val.setFromPatronID(fromPatron.getPatronID());
      val.setComments("blah");
      val.setDateAdded(yesterday);
      val.setHidden(Boolean.FALSE);

      Recommendation rec = Recommendation.create(val);

      // A fresh VO for the second row, differing from the first only in the recipient.
      val = RecommendationVO.getInstance();
      val.setBibID(bib.getBibID());
      val.setToPatronID(anotherPatron.getPatronID());
      val.setFromPatronID(fromPatron.getPatronID());
      val.setComments("blah");
      val.setDateAdded(yesterday);
      val.setHidden(Boolean.FALSE);

      Recommendation rec2 = Recommendation.create(val);

      Collection<?> recs = Recommendation.findByFromPatronID(fromPatron.getPatronID());
      assertEquals("size", 2, recs.size());
      Iterator<?> iter = recs.iterator();
      Recommendation rc = (Recommendation)iter.next();
      // Unlike the to-patron finders in this class, this finder is expected to return the rows in
      // creation order: rec, then rec2.
      assertEquals("recID", rc.getRecommendationID(), rec.getRecommendationID());
      rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec2.getRecommendationID());

      recs = Recommendation.findByToPatronID(fromPatron.getPatronID());
      assertEquals("size", 0, recs.size());

      recs = Recommendation.findByToPatronID(toPatron.getPatronID());
      assertEquals("size", 1, recs.size());
      iter = recs.iterator();
      rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec.getRecommendationID());

      recs = Recommendation.findByToPatronID(anotherPatron.getPatronID());
      assertEquals("size", 1, recs.size());
      iter = recs.iterator();
      rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec2.getRecommendationID());
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * The same setup of two identical rows, queried by recipient and bib together. The expected
   * order is again rec2 first.
   */
  public void testFindRecommendationsUsingToPatronIDAndBibID() throws Exception {
    try {
      setup.trackAdds();
      TestPatron byPatron = TestPatron.getInstance();
      setup.add(byPatron);

      TestPatron forPatron = TestPatron.getInstance();
      setup.add(forPatron);

      TestBib bib = new TestBib();
      setup.add(bib);

      java.sql.Timestamp yesterday = TimestampHelper.getYesterday();
      RecommendationVO val = RecommendationVO.getInstance();
      val.setBibID(bib.getBibID());
      val.setToPatronID(forPatron.getPatronID());
      val.setFromPatronID(byPatron.getPatronID());
      val.setComments("blah");
      val.setDateAdded(yesterday);
      val.setHidden(Boolean.FALSE);

      Recommendation rec = Recommendation.create(val);
      Recommendation rec2 = Recommendation.create(val);

      Collection<?> recs = Recommendation.findByToPatronIDAndBibID(rec.getToPatronID(), bib.getBibID());
      assertEquals("size", 2, recs.size());
      Iterator<?> iter = recs.iterator();
      Recommendation rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec2.getRecommendationID());
      rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec.getRecommendationID());

      // Bib ID 0 with the sender in the recipient slot is expected to match nothing.
      recs = Recommendation.findByToPatronIDAndBibID(rec.getFromPatronID(), new Long(0));
      assertEquals("size", 0, recs.size());
      // This uses the real bib but keeps the sender in the recipient slot. Both rows must be
      // excluded by the patron filter alone.
      recs = Recommendation.findByToPatronIDAndBibID(rec.getFromPatronID(), bib.getBibID());
      assertEquals("size", 0, recs.size());
    }
    finally {
      setup.removeAdds();
    }
  }
  
  /**
   * A lookup on three keys. Both positive rows must come back with rec2 first. The negative checks
   * swap sender and recipient, first with bib 0 and then with the real bib, and expect no matches.
   */
  public void testFindRecommendationsUsingFromPatronToPatronIDAndBibID() throws Exception {
    try {
      setup.trackAdds();
      TestPatron byPatron = TestPatron.getInstance();
      setup.add(byPatron);

      TestPatron forPatron = TestPatron.getInstance();
      setup.add(forPatron);

      TestBib bib = new TestBib();
      setup.add(bib);

      java.sql.Timestamp yesterday = TimestampHelper.getYesterday();
      RecommendationVO val = RecommendationVO.getInstance();
      val.setBibID(bib.getBibID());
      val.setToPatronID(forPatron.getPatronID());
      val.setFromPatronID(byPatron.getPatronID());
      val.setComments("blah");
      val.setDateAdded(yesterday);
      val.setHidden(Boolean.FALSE);

      Recommendation rec = Recommendation.create(val);
      Recommendation rec2 = Recommendation.create(val);

      Collection<?> recs = Recommendation.findByFromPatronIDToPatronIDAndBibID(rec.getFromPatronID(), rec.getToPatronID(), bib.getBibID());
      assertEquals("size", 2, recs.size());
      Iterator<?> iter = recs.iterator();
      Recommendation rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec2.getRecommendationID());
      rc = (Recommendation)iter.next();
      assertEquals("recID", rc.getRecommendationID(), rec.getRecommendationID());

      recs = Recommendation.findByFromPatronIDToPatronIDAndBibID(rec.getToPatronID(), rec.getFromPatronID(), new Long(0));
      assertEquals("size", 0, recs.size());
      recs = Recommendation.findByFromPatronIDToPatronIDAndBibID(rec.getToPatronID(), rec.getFromPatronID(), bib.getBibID());
      assertEquals("size", 0, recs.size());
    }
    finally {
      setup.removeAdds();
    }
  }

  /**
   * Configures logging, then runs this class by name through DestinyTestRunner.
   */
  public static void main(String args[]) {
    DestinyConfigurator.configure();
    String[] testCaseName = { RecommendationTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * The TestSuite starts empty, so countTestCases() is 0 and the condition holds whether or not
   * test_type is set. The suite therefore always comes from getSpecificTestMethods. It is then
   * wrapped in EntityTestSetup and stored in the static field the tests use.
   */
  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    if (testType != null || newSuite.countTestCases() < 1) {
      newSuite = getSpecificTestMethods(RecommendationTest.class);
    }

    setup = new EntityTestSetup(newSuite);
    return setup;
  }

}
