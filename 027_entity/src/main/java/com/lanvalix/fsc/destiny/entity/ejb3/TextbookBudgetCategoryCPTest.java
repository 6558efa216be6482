/*
 * Tests textbook budget category entities in consortium mode. The tests switch between a state
 * repository and a member district with useMe, so fixtures are created either at the state or at
 * the member. They check that a category carries a state category ID only when one is set
 * explicitly. They also check that finders separate local categories from state-linked ones, and
 * that order audit rows get special budget category values when a category is deleted or absent.
 * By default suite() runs only the two order audit tests; setting the test_type system property
 * swaps in the class's test methods instead.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestOrder;
import com.lanvalix.fsc.destiny.entity.data.TestPublisher;
import com.lanvalix.fsc.destiny.entity.data.TestStateProgram;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbook;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TextbookBudgetCategoryCPTest extends DestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";
    /**
     * Null until suite() runs, and every test dereferences it.
     */
    private static EntityTestSetup setup = null;
    
    public TextbookBudgetCategoryCPTest(String name) {
      super(name);
    }
    
    public void setUp() throws Exception {
      super.setUp();
    }
    
    public void tearDown() throws Exception {
      super.tearDown();
    }                                               

    public void testStateIDNotSetAtState() throws Exception {
        TestStateRepository repository = TestStateRepository.getInstance();
        TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        try {
            // Both contexts are added first, and the test then moves between them with useMe.
            setup.trackAdds();
            setup.add(repository);
            setup.add(member1);

            // should never have a StateTextbookBudgetCategoryID set at the state level
            repository.useMe();
            TestTextbookBudgetCategory testBC = TestTextbookBudgetCategory.getInstance();
            setup.add(testBC);
            TextbookBudgetCategory bc = TextbookBudgetCategory.findByPrimaryKey(testBC.getTextbookBudgetCategoryID());
            // Read back through findByPrimaryKey, so the check sees the stored value rather than
            // the fixture's field.
            assertEquals("State ID", null, bc.getStateTextbookBudgetCategoryID());

            // a local category created at the member has no state ID either
            member1.useMe();
            TestTextbookBudgetCategory testBC2 = TestTextbookBudgetCategory.getInstance();
            setup.add(testBC2);
            bc = TextbookBudgetCategory.findByPrimaryKey(testBC2.getTextbookBudgetCategoryID());
            // Same check in the member context: a category created without setting a state ID
            // keeps it null there too.
            assertEquals("State ID", null, bc.getStateTextbookBudgetCategoryID());

        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByStateTextbookBudgetCategoryID() throws Exception {
        TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        try {
            setup.trackAdds();
            setup.add(member1);

            // Categories below are created at the member, where local and state-linked categories
            // sit side by side.
            member1.useMe();
            TestTextbookBudgetCategory testBCLocal = TestTextbookBudgetCategory.getInstance();
            setup.add(testBCLocal);

            TestTextbookBudgetCategory testBCState = TestTextbookBudgetCategory.getInstance();
            // Setting a state category ID marks this category as state-linked; the other one stays
            // local with a null ID.
            testBCState.setStateTextbookBudgetCategoryID(new Long(123456));
            setup.add(testBCState);

            TextbookBudgetCategory bc = TextbookBudgetCategory.findByPrimaryKey(testBCLocal.getPrimaryKey());
            assertEquals(testBCLocal.getTextbookBudgetCategoryID(), bc.getTextbookBudgetCategoryID());

            // Looking up by the same ID returns the state-linked category and not the local one.
            bc = TextbookBudgetCategory.findByStateTextbookBudgetCategoryID(new Long(123456));
            assertEquals(testBCState.getTextbookBudgetCategoryID(), bc.getTextbookBudgetCategoryID());

            bc = TextbookBudgetCategory.findByPrimaryKey(testBCState.getTextbookBudgetCategoryID());
            assertEquals(testBCState.getTextbookBudgetCategoryID(), bc.getTextbookBudgetCategoryID());

        } finally {
            setup.removeAdds();
        }
    }

    public void testDeleteBC_UpdatesOrderAuditTable() throws Exception {
        TestStateRepository repository = TestStateRepository.getInstance();
        TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        try {
            setup.trackAdds();
            setup.add(repository);
            setup.add(member1);

            // budget category and state program at the state
            repository.useMe();
            TestTextbookBudgetCategory testBCLocal = TestTextbookBudgetCategory.getInstance();
            setup.add(testBCLocal);
            TestPublisher tp = TestPublisher.getInstance();
            setup.add(tp);
            TestStateProgram tsp = TestStateProgram.getInstance(tp);
            setup.add(tsp);

            // completed order at the member
            member1.useMe();
            TestOrder to = TestOrder.makeCompleted();
            // The order is added at the member's site ID, and its state order ID is used in the
            // audit row below.
            setup.add(to,member1.getSiteID());

            // audit row recorded at the state
            repository.useMe();
            TestStateTextbook tst = new TestStateTextbook();
            setup.add(tst);
            // Maps the member's site to its state site ID, which is passed as the audit row's
            // site.
            StateParticipatingSite sps = StateParticipatingSite.findByMemberIDAndSiteID(member1.getMemberID(), member1.getSiteID());
            OrderAuditSpecs.insertOrderAuditRow(setup.getConnection(),
                    sps.getStateSiteID(), tsp.getStateProgramID(),
                    testBCLocal.getTextbookBudgetCategoryID(),
                    to.getStateOrderID(), 2000, 10000, tst.getBibID());
            // The category is deleted after the audit row references it. The assertion below
            // expects that row to carry BUDGET_CATEGORY_DELETED in its place.
            TextbookBudgetCategory.findByPrimaryKey(testBCLocal.getTextbookBudgetCategoryID()).remove();

            // The count also filters on the USD currency unit ID, so the rewritten row must be
            // recorded in USD.
            Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM OrderAudit WHERE BudgetCategoryID = " + OrderAuditSpecs.BUDGET_CATEGORY_DELETED 
                    + " AND StateProgramID = " + tsp.getStateProgramID()
                    + " AND CurrencyUnitID = " + currencyUnitID_USD));
            
        } finally {
            setup.removeAdds();
        }
    }

    public void testNoBC_UpdatesOrderAuditTable() throws Exception {
        TestStateRepository repository = TestStateRepository.getInstance();
        TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        try {
            setup.trackAdds();
            setup.add(repository);
            setup.add(member1);

            // state program at the state
            repository.useMe();
            TestPublisher tp = TestPublisher.getInstance();
            setup.add(tp);
            TestStateProgram tsp = TestStateProgram.getInstance(tp);
            setup.add(tsp);

           // completed order at the member
           member1.useMe();
           TestOrder to = TestOrder.makeCompleted();
           setup.add(to,member1.getSiteID());

           // audit row without a budget category recorded at the state
           repository.useMe();
           TestStateTextbook tst = new TestStateTextbook();
           setup.add(tst);
           StateParticipatingSite sps = StateParticipatingSite.findByMemberIDAndSiteID(member1.getMemberID(), member1.getSiteID());
           // A null budget category is passed, and the resulting audit row is expected to hold
           // BUDGET_CATEGORY_MAINTAINCE for this state program.
           OrderAuditSpecs.insertOrderAuditRow(setup.getConnection(),
                   sps.getStateSiteID(), tsp.getStateProgramID(), null,
                   to.getStateOrderID(), 2000, 10000, tst.getBibID());

           assertEquals(1, DbUtil.getQueryCount(setup.getConnection(),
                   "SELECT COUNT(*) FROM OrderAudit WHERE BudgetCategoryID = " + OrderAuditSpecs.BUDGET_CATEGORY_MAINTAINCE 
                   + " AND StateProgramID = " + tsp.getStateProgramID()));
            
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testFindByName_LimitsLocalOrState() throws Exception {
        TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        try {
            setup.trackAdds();
            setup.add(member1);

            member1.useMe();
            TestTextbookBudgetCategory testBCLocal = TestTextbookBudgetCategory.getInstance();
            setup.add(testBCLocal);

            TestTextbookBudgetCategory testBCState = TestTextbookBudgetCategory.getInstance();
            // Both categories share one name and differ only in the state ID, so the boolean
            // argument alone decides which one is found.
            testBCState.setName(testBCLocal.getName());
            testBCState.setStateTextbookBudgetCategoryID(new Long(123456));
            setup.add(testBCState);

            // true returns the local category with no state ID; false returns the state-linked
            // one.
            TextbookBudgetCategory bc = TextbookBudgetCategory.findByName(testBCLocal.getName(),true);
            assertEquals(testBCLocal.getTextbookBudgetCategoryID(), bc.getTextbookBudgetCategoryID());

            bc = TextbookBudgetCategory.findByName(testBCLocal.getName(),false);
            assertEquals(testBCState.getTextbookBudgetCategoryID(), bc.getTextbookBudgetCategoryID());

        } finally {
            setup.removeAdds();
        }
    }

    public void testFindByAll_LimitsLocalOrState() throws Exception {
        TestConsortiumMember member1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        try {
            setup.trackAdds();
            setup.add(member1);
            member1.useMe();
            // Counted in the member context before any adds, so the local-only total can be
            // checked as originalCount + 1.
            long originalCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM TextbookBudgetCategory");

            TestTextbookBudgetCategory testBCLocal = TestTextbookBudgetCategory.getInstance();
            testBCLocal.setName("AAA Local"); // assures first in order
            setup.add(testBCLocal);

            TestTextbookBudgetCategory testBCState = TestTextbookBudgetCategory.getInstance();
            testBCState.setName("AAA State"); // assures first in order
            testBCState.setStateTextbookBudgetCategoryID(new Long(123456));
            setup.add(testBCState);

            Collection<TextbookBudgetCategory> col = TextbookBudgetCategory.findByAll(true);
            // Only the local category adds to the count, because the state-linked one is excluded.
            // Its "AAA" name puts it first in name order.
            assertEquals("count", originalCount + 1, col.size());
            TextbookBudgetCategory bc = col.iterator().next();
            assertEquals(testBCLocal.getTextbookBudgetCategoryID(), bc.getTextbookBudgetCategoryID());
            
            col = TextbookBudgetCategory.findByAll(false);
            // Exactly 1, because the state-linked fixture is the only category here with a state
            // ID.
            assertEquals("count", 1, col.size());
            bc = col.iterator().next();
            assertEquals(testBCState.getTextbookBudgetCategoryID(), bc.getTextbookBudgetCategoryID());

        } finally {
            setup.removeAdds();
        }
    }



    public static void main(String[] args) throws Exception {
      // Configures logging before the runner starts.
      DestinyConfigurator.configure();
      String[] testCaseName = {TextbookBudgetCategoryCPTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
    }    

    public static Test suite() {
      String testType = System.getProperty("test_type");
      
      TestSuite newSuite = new TestSuite();
      // The default suite holds just these two tests, added by name.
      newSuite.addTest(new TextbookBudgetCategoryCPTest("testDeleteBC_UpdatesOrderAuditTable"));
      newSuite.addTest(new TextbookBudgetCategoryCPTest("testNoBC_UpdatesOrderAuditTable"));

      // the test methods replace the tests above when test_type is set or the suite is empty
      if (((testType != null) || (newSuite.countTestCases() < 1))) {
          // When test_type is set, this replaces the two named tests with the result of
          // getSpecificTestMethods. The empty-suite check never fires here, because two tests were
          // just added.
          newSuite = getSpecificTestMethods(TextbookBudgetCategoryCPTest.class);
      }

      // Wraps whichever suite was chosen and keeps it in the static field the tests rely on.
      setup = new EntityTestSetup(newSuite);
      return setup;
    }

}
