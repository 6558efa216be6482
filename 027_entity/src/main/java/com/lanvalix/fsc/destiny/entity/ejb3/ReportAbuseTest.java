/*
 * Tests creating and removing a ReportAbuse entity tied to a recommendation. It checks both the
 * entity's getters and the stored row through direct SQL counts. The static EntityTestSetup built
 * in suite() supplies the site ID and the database connection. tearDown clears abuse reports over
 * that connection after each test, before the base teardown runs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRecommendation;
import com.lanvalix.fsc.destiny.entity.data.TestReportAbuse;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ReportAbuseTest extends DestinyTestCase  {

  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  private static EntityTestSetup setup = null;

  public ReportAbuseTest(String name_) {
    super(name_);
  }

  public void setUp() throws Exception {
    super.setUp();
  }
  
  public void tearDown() throws Exception {
    // Runs before super.tearDown() and uses setup's connection, so it is called even when the test
    // fails before entity.remove().
    TestReportAbuse.removeAllAbuses(setup.getConnection());
    super.tearDown();
  }

  public void testCreate() throws Exception {
    try {
      setup.trackAdds();
      ReportAbuseVO vo = (ReportAbuseVO)EJBHelper.getVO(ReportAbuseVO.class);
      assertNotNull("should have created a vo", vo);

      TestPatron tp = TestPatron.getInstance();
      setup.add(tp);

      vo.setUserID(tp.getUserID());
      vo.setSiteID(setup.getSiteID());

      // 5000 random characters, more than the 2048 the comment assertion keeps. This checks that
      // create stores only the leftmost 2048.
      String longComment = RandomHelper.getChars(5000);
      vo.setComment(longComment);

      TestBib tb = new TestBib();
      setup.add(tb);

      // The report refers to a recommendation by ID, so one is created here. It is registered with
      // setup so that removeAdds covers it too.
      TestRecommendation tr = TestRecommendation.getInstance(tb, tp, TestPatron.getSiteAdmin(setup.getSiteID()), "blah", TimestampHelper.getNow());
      setup.add(tr);
      vo.setRecommendationID(tr.getRecommendationID());

      vo.setCreated(TimestampHelper.getNow(true));

      ReportAbuse entity = ReportAbuse.create(vo);

      // validate created reportabuse object
      assertEquals(setup.getSiteID(), entity.getSiteID());
      assertEquals(tp.getUserID(), entity.getUserID());
      assertEquals(tr.getRecommendationID(), entity.getRecommendationID());
      assertEquals(null, entity.getConversationID());
      assertEquals(TimestampHelper.getNow(true), entity.getCreated());
      assertEquals(StringHelper.leftMost(longComment, 2048), entity.getComment());

      // Counts rows that match every stored column at once. A result of 1 shows the database row
      // itself holds these values, including a NULL conversationID.
      assertEquals("wrong column data", 1L, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM ReportAbuse WHERE abuseID = "+entity.getAbuseID()
          +" AND comment = N'"+entity.getComment()+"' "
          +"AND recommendationID = "+entity.getRecommendationID()+" "
          +"AND userID = "+entity.getUserID()+" "
          +"AND siteID = "+entity.getSiteID()+" "
          +"AND conversationID IS NULL "
      ));
      // The ID is saved before remove(), so the count that follows can check the row is gone.
      Long abuseID = entity.getAbuseID();
      entity.remove();
      assertEquals(0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ReportAbuse WHERE AbuseID = "+abuseID));
    }
    finally {
      setup.removeAdds();
    }
  }


  public static void main(String [] args) throws Exception {
    DestinyConfigurator.configure();
    String [] testCaseName = { ReportAbuseTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // testCreate is added explicitly, which makes the count 1. getSpecificTestMethods replaces the
    // suite only when the test_type system property is set.
    newSuite.addTest(new ReportAbuseTest("testCreate"));
    if ((testType != null) || (newSuite.countTestCases() < 1)) {
      newSuite = DestinyTestCase.getSpecificTestMethods(ReportAbuseTest.class);
    }
    setup = new EntityTestSetup(newSuite);
    return setup;
  }
}
