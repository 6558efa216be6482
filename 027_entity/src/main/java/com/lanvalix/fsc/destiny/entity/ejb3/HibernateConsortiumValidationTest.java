package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ejb.DbSequenceSpecs;
import com.lanvalix.fsc.jbosshelper.ejb3.ConsortiumEntity;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.LockModeType;
import javax.transaction.UserTransaction;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.hibernate.ReplicationMode;

/**
 * CAUTION: Tests in this class are intended to be run against EITHER
 * a consortium set up or a standalone district set up. These tests will not
 * necessarily pass in consortium mode if in standalone mode
 * and vice versa. So don't get too upset about running them in one
 * mode and not the other. If you are having trouble
 * figuring out which tests will pass and which will not, run the test in
 * setup mode that you DON'T think it should pass in. If it fails, then
 * that confirms you were right.
 */

@ServerSideTest
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
public class HibernateConsortiumValidationTest extends DestinyTestCase {

    // ALL TESTS ARE INTENDED TO BE RUN IN A CONSORTIUM DEVELOPMENT ENVIRONMENT
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "CONSORTIUM";

    /**
     * Assigned only in suite(), and every test calls methods on it. A test method run without
     * going through suite() finds it null and fails with NullPointerException at its first setup
     * call.
     */
    private static EntityTestSetup setup = null;

    public HibernateConsortiumValidationTest(String name) {
        super(name);
    }

    /**
     * Only delegates; per-suite state lives in the static setup rather than in fields of each test
     * instance.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Tests that changing the user context (to a different member) and
     * calling a method will propagate to the EJB contextName interceptor
     */
    public void testEJB3StatelessSession_PropagatesUserContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // Looked up before the try block, so a failed lookup happens before anything is added and
        // needs no cleanup.
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator) EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        try {
            // Started before any add so removeAdds in the finally block undoes exactly what this
            // test added.
            setup.trackAdds();
            // SETUP
            setup.add(testMember1);
            setup.add(testMember2);

            // EXERCISE
            setup.useConsortiumMember(testMember1);
            // The stateless bean is expected to see the member chosen by useConsortiumMember on
            // each call, with no extra call in between.
            assertEquals("wrong contextName", testMember1.getConsortiumContextName(), validator.getContextName());

            // EXERCISE
            setup.useConsortiumMember(testMember2);
            assertEquals("wrong contextName", testMember2.getConsortiumContextName(), validator.getContextName());

        } finally {
            // CLEAN UP
            setup.useConsortium();
            setup.removeAdds();
        }
    }

    /**
     * Tests that changing the user context (to a different member) and
     * and calling a method will propagate to the stateful EJB contextName interceptor
     */
    public void testEJB3StatefulSession_PropagatesUserContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        HibernateConsortiumStatefulValidator statefulValidator = (HibernateConsortiumStatefulValidator)EJBFactory.lookup(HibernateConsortiumStatefulValidatorBean.class);

        try {
            setup.trackAdds();
            // SETUP
            setup.add(testMember1);
            setup.add(testMember2);

            // EXERCISE
            setup.useConsortiumMember(testMember1);
            // The stateful bean keeps state between calls, so setContextName is repeated after
            // each switch. getContextName is expected to report the member in effect at that call.
            statefulValidator.setContextName();
            assertEquals("wrong contextName", testMember1.getConsortiumContextName(), statefulValidator.getContextName());

            // EXERCISE
            setup.useConsortiumMember(testMember2);
            statefulValidator.setContextName();
            assertEquals("wrong contextName", testMember2.getConsortiumContextName(), statefulValidator.getContextName());

        } finally {
            // CLEAN UP
            setup.useConsortium();
            setup.removeAdds();
        }
    }

    /**
     * Tests that on creation, the entity is persisted at the userContext creation and not the default
     * entity context, which, if the user context differs from the entity default context, will differ.
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     *
     * Note: We are not binding the patron type using EntityManager.bind. The final BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * SHOULD be based on the user context in this mode.
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Create_Simple_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        Connection conn = setup.getConnection();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        Long patronTypeID1 = null;
        Long patronTypeID2 = null;
        try {
            setup.trackAdds();

            //SETUP
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            PatronType patronType = new PatronType();
            patronType.setPatronTypeDescription("PatronType1");
            // The bean is also given member2's context name. The check below still expects the row
            // in member1, where the user was at the time of the call.
            patronTypeID1 = validator.addPatronTypeAndChangeContext(patronType, testMember2.getConsortiumContextName()).getPatronTypeID();

            setup.useConsortiumMember(testMember2);
            patronType = new PatronType();
            patronType.setPatronTypeDescription("PatronType2");
            // Mirror of the first add with the members swapped: the user is member2 and member1's
            // name is passed.
            patronTypeID2 = validator.addPatronTypeAndChangeContext(patronType, testMember1.getConsortiumContextName()).getPatronTypeID();

            //EXERCISE AND VERIFY
            setup.useConsortiumMember(testMember1);
            // conn is one connection for the whole test. The useConsortiumMember call before each
            // count decides which member's rows the count sees.
            assertEquals("should be on correct context", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM patronType WHERE PatronTypeID = " + patronTypeID1 + " " +
                    "AND PatronTypeDescription = 'PatronType1'"));

            setup.useConsortiumMember(testMember2);
            // Member2's row must be found while the user is in member2, even though member1's name
            // was passed when it was added.
            assertEquals("should be on correct context", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM patronType WHERE PatronTypeID = " + patronTypeID2 + " " +
                    "AND PatronTypeDescription = 'PatronType2'"));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that on load, the patron type is in the district of the userContext, regardless of
     * what context it is bound to.
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Load_Simple_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();
        
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        try {
            setup.trackAdds();

            //SETUP - add a patron type for each member
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.useConsortiumMember(testMember2);
            setup.add(patronType2);

            //EXERCISE AND VERIFY
            setup.useConsortiumMember(testMember1);
            // Each lookup runs in the member where its row was added, and the result is compared
            // by description.
            PatronType saved1 = validator.lookupPatronType(patronType1.getPatronTypeID());
            assertEquals("wrong patron type",
                    patronType1.getPatronTypeDescription(), saved1.getPatronTypeDescription());

            setup.useConsortiumMember(testMember2);
            // saved1 is reused for member2's result and compared against patronType2.
            saved1 = validator.lookupPatronType(patronType2.getPatronTypeID());
            assertEquals("wrong patron type",
                    patronType2.getPatronTypeDescription(), saved1.getPatronTypeDescription());

            // load patron type 1 again from context 1
            setup.useConsortiumMember(testMember1);
            // A third read back in member1 checks that the member2 read in between did not change
            // what member1 returns.
            saved1 = validator.lookupPatronType(patronType1.getPatronTypeID());
            assertEquals("wrong patron type",
                    patronType1.getPatronTypeDescription(), saved1.getPatronTypeDescription());

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Tests that on relationship get the patron type is in the district of the userContext, regardless of
     * what context it is bound to.
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_GetReference_Simple_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        // if this test does what it's supposed to do, then these have the same
        // primary key which could overlap between databases
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();
        
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        
        String origRandomSeed = null;
        try {
            setup.trackAdds();

            //SETUP - use the same primary key for the patron type
            origRandomSeed = setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, null);

            //SETUP - add a patron type for each member
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.useConsortiumMember(testMember2);
            setup.add(patronType2);
            
            // This guards the precondition of the test. If the IDs differed, the lookups below
            // would find the right rows by ID alone and would prove nothing about context routing.
            assertEquals("for this test to work, we want the conflict of having the same primary key",
                    patronType1.getPatronTypeID(),
                    patronType2.getPatronTypeID());
            

            //EXERCISE AND VERIFY
            setup.useConsortiumMember(testMember2);
            // The user is in member2, but the lookup names member1's context. Both rows share one
            // ID, so only the context can make member1's description come back.
            PatronType ptProxy = validator.lookupPatronTypeProxyAtDifferentContext(patronType1.getPatronTypeID(), testMember1.getConsortiumContextName());
            assertEquals("wrong patron type",
                    patronType1.getPatronTypeDescription(), ptProxy.getPatronTypeDescription());

            setup.useConsortiumMember(testMember1);
            ptProxy = validator.lookupPatronTypeProxyAtDifferentContext(patronType2.getPatronTypeID(), testMember2.getConsortiumContextName());
            assertEquals("wrong patron type",
                    patronType2.getPatronTypeDescription(), ptProxy.getPatronTypeDescription());

            // patron type 1 lives in context 1; load it while the user is in context 2 - it should
            // still come from context 1, not 2
            setup.useConsortiumMember(testMember2);
            ptProxy = validator.lookupPatronTypeProxyAtDifferentContext(patronType1.getPatronTypeID(), testMember1.getConsortiumContextName());
            assertEquals("wrong patron type",
                    patronType1.getPatronTypeDescription(), ptProxy.getPatronTypeDescription());

        } finally {
            // CLEAN UP
            setup.removeAdds();
            // Restores the value saved at the start of the test, even when an assertion above
            // failed, so later tests run with the original sequence setting.
            setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, origRandomSeed);
        }
    }
    
    /**
     * Tests that on update, the patron type is in the district of the userContext, regardless of
     * what context has been set to the entity.
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Update_Unbound_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        TestPatronType patronType1 = TestPatronType.getInstance();
        
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();

            //SETUP
            setup.add(testMember1);
            setup.add(testMember2);
            
            //SETUP - add the patron type at the second context
            setup.useConsortiumMember(testMember2);
            setup.add(patronType1);
            
            // Created directly rather than through the validator, so the entity has no context of
            // its own. Its ID is the one the row in member2 has.
            PatronType pt = new PatronType();
            pt.setPatronTypeID(patronType1.getPatronTypeID());
            pt.setPatronTypeDescription("Member1Description");

            //EXERCISE (1)- pt is not attached to a context! So we will not add or load it with the entity manager
            setup.useConsortiumMember(testMember1);
            // Member1 has no row with this ID. The next check expects a member1 row with the new
            // description under a different ID, and resultPt carries that ID.
            PatronType resultPt = validator.updatePatronType(pt);

            //VERIFY
            assertEquals("because enity was not bound to a context, it should have written down",
                    1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID <> " + patronType1.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

            // resultPt's ID is checked in member2 to show that nothing with member1's description
            // was written there.
            setup.useConsortiumMember(testMember2);
            assertEquals("entity should not have persisted at member2 because it was unbound",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + resultPt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

            //EXERCISE (2)- pt is not attached to a context! So we will not add or load it with the entity manager
            pt = new PatronType();
            pt.setPatronTypeID(patronType1.getPatronTypeID());
            pt.setPatronTypeDescription("Member2Description");
            resultPt = validator.updatePatronType(pt);

            //VERIFY
            assertEquals("entity should have persisted at member 2",
                    1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + resultPt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member2Description'"));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Tests that on update, the patron type is in the district that the patron type is bound to
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Update_Bound_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        TestPatronType patronType1 = TestPatronType.getInstance();
        
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();

            //SETUP
            setup.add(testMember1);
            setup.add(testMember2);
            
            //SETUP - add the patron type at the second context
            setup.useConsortiumMember(testMember2);
            setup.add(patronType1);

            //EXERCISE - pt is loaded (and so bound) in the second context, then updated from the first
            PatronType pt = validator.lookupPatronType(patronType1.getPatronTypeID()); // this will be in the 2nd patron type context
            pt.setPatronTypeDescription("Member1Description");
            setup.useConsortiumMember(testMember1);
            // The user is now member1, but the checks below expect the write to go to member2,
            // where pt was bound.
            validator.updatePatronType(pt);

            //VERIFY
            assertEquals("because enity was bound to a context, it should not have written down",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType1.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

            setup.useConsortiumMember(testMember2);
            assertEquals("entity should have persisted at member 2 even though user context was at member1",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType1.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that on delete, the patron type is in the district of the user, regardless of
     * what context has been set on the entity.
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Delete_Simple_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();
        
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        Connection conn = setup.getConnection();
        try {
            setup.trackAdds();

            //SETUP
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.useConsortiumMember(testMember2);
            setup.add(patronType2);
            
            //EXERCISE (1)- since patron type 1 is in member 1's database, this should delete it
            // in member 1's database
            setup.useConsortiumMember(testMember1);
            // Issued from member1, where patronType1 was added; each delete runs in the member
            // that holds its row.
            validator.deletePatronType(patronType1.getPatronTypeID());

            //VERIFY
            assertEquals("entity should be deleted",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType1.getPatronTypeID()));

            //EXERCISE (2)- since patron type 2 is in member 2's database, this should now delete it
            // in member 2's database.
            setup.useConsortiumMember(testMember2);
            // Issued from member2, where patronType2 was added; the count below is read in the
            // same member.
            validator.deletePatronType(patronType2.getPatronTypeID());

            //VERIFY
            assertEquals("entity should be deleted",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType2.getPatronTypeID()));
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Tests that on delete (specifically from a detached entity unbound to a context),
     * the patron type is in the district of the userContext
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Delete_Detached_Unbound_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // if this test does what it's supposed to do, then these have the same
        // primary key which could overlap between databases
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();

        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        Connection conn = setup.getConnection();
        String origRandomSeed = null;
        try {
            setup.trackAdds();

            //SETUP use the same primary key for the patron type
            origRandomSeed = setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, null);
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.useConsortiumMember(testMember2);
            setup.add(patronType2);
            assertEquals("for this test to work, the primary keys must be the same",
                    patronType1.getPatronTypeID(), patronType2.getPatronTypeID());

            // Built by hand with only the ID set, so the entity carries no context. The delete is
            // expected to act in the user's context, which is member1.
            PatronType pt = new PatronType();
            pt.setPatronTypeID(patronType1.getPatronTypeID());

            setup.useConsortiumMember(testMember1);
            validator.deletePatronType(pt);

            //VERIFY
            assertEquals("entity should be deleted because it was referenced via unbound entity",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType1.getPatronTypeID()));

            // delete from member 2
            setup.useConsortiumMember(testMember2);
            // Uses patronType1's ID, which the assertion above proved equal to patronType2's.
            // Issued from member2, it is expected to remove member2's row.
            pt = new PatronType();
            pt.setPatronTypeID(patronType1.getPatronTypeID());
            validator.deletePatronType(pt);

            //VERIFY
            assertEquals("entity should be deleted because it was referenced via unbound entity",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType1.getPatronTypeID()));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
            // Restores the sequence setting saved before the test, whether or not the deletes
            // succeeded.
            origRandomSeed = setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, origRandomSeed);
        }
    }

    /**
     * Tests that on delete (specifically from a detached entity bound to a context),
     * the patron type is in the district of the user, regardless of what has been set
     * on the entity.
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Delete_Detached_Bound_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        // if this test does what it's supposed to do, then these have the same
        // primary key which could overlap between databases
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();
        
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        Connection conn = setup.getConnection();
        String origRandomSeed = null;
        try {
            setup.trackAdds();

            //SETUP use the same primary key for the patron type
            origRandomSeed = setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, null);

            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.useConsortiumMember(testMember2);
            setup.add(patronType2);
            
            assertEquals("for this test to work, the primary keys must be the same",
                    patronType1.getPatronTypeID(),
                    patronType2.getPatronTypeID());
            
            // Loading under member2 binds pt to member2. The delete issued from member1 is
            // expected to remove member2's row and leave member1's row with the same ID in place.
            PatronType pt = validator.lookupPatronType(patronType2.getPatronTypeID());
            
            setup.useConsortiumMember(testMember1);
            validator.deletePatronType(pt);

            //VERIFY
            assertEquals("entity not have deleted from this context",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType1.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);
            assertEquals("entity should have deleted from this context",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType2.getPatronTypeID()));
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
            // Restores the sequence setting saved before the test, whether or not the assertions
            // passed.
            origRandomSeed = setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, origRandomSeed);
        }
    }
    
    /**
     * Tests that on a complicated series of detach and attach into different entity managers,
     * the entity is persisted in the same context that it was created in
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Create_Detach_Modify_Attach_Store_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        Connection conn = setup.getConnection();
        
        Long patronTypeID = null;
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        try {
            setup.trackAdds();

            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            PatronType patronType = new PatronType();
            patronType.setPatronTypeDescription("DescLoadStore");
            // Reassigned because the returned instance carries the generated ID, which the counts
            // below and the cleanup use.
            patronType = validator.addPatronType(patronType);  // saved in context 2
            patronTypeID = patronType.getPatronTypeID();

            //VERIFY
            assertEquals("patron type",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                    		    "WHERE PatronTypeID = " + patronType.getPatronTypeID() +
                    		    "AND PatronTypeDescription = N'DescLoadStore'"));

            // The row was created in member2, so member1 must have nothing under its ID.
            setup.useConsortiumMember(testMember1);
            assertEquals("should not have a patron type",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID()));

            // EXERCISE - change the description in one entity manager (but don't call backend to persist
            // (it's detached)
            patronType.setPatronTypeDescription("DescLoadStore1");
            // merge the detached entity in a different entity manager and persist it 
            patronType = validator.updatePatronType(patronType); // loaded and saved in context 2
            
            // VERIFY
            assertEquals("should not have a patron type",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);
            assertEquals("patron type",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID() +
                             "AND PatronTypeDescription = N'DescLoadStore1'"));

        } finally {
            // CLEAN UP 
            setup.removePatronTypes(new Long[] {patronTypeID});
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that the entity persists in the district and context it was created in
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Create_Modify_Store_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        Connection conn = setup.getConnection();
        
        Long patronTypeID = null;
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        try {
            setup.trackAdds();

            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            PatronType patronType = new PatronType();
            patronType.setPatronTypeDescription("DescLoadStore");
            
            // persist it, switch to member1's context and change it to "newDescription"
            patronTypeID = validator.persistPatronTypeChangeContextAndModify(patronType, testMember1.getConsortiumContextName(), "newDescription");

            //VERIFY
            setup.useConsortiumMember(testMember1);
            assertEquals("should not have a patron type",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);
            assertEquals("patron type",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronTypeID + " " +
                             "AND PatronTypeDescription = N'newDescription'"));

        } finally {
            // CLEAN UP 
            setup.removePatronTypes(new Long[] {patronTypeID});
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that a loaded entity from one context will persist and save in a different context
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Load_ChangeContext_Detach_Modify_Attach_Store_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        Connection conn = setup.getConnection();
        TestPatronType patronType = TestPatronType.getInstance();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        try {
            setup.trackAdds();

            setup.add(testMember1);
            setup.add(testMember2);
            setup.useConsortiumMember(testMember2); // the patron type gets created in testMember2's context
            setup.add(patronType);

            setup.useConsortiumMember(testMember1); 
            
            // EXERCISE 1
            PatronType foundPatronType = validator.lookupPatronTypeAtDifferentContext(patronType.getPatronTypeID(), testMember2.getConsortiumContextName());
            assertNotNull(foundPatronType);
            
            // EXERCISE 2
            setup.useConsortiumMember(testMember1);
            foundPatronType.setPatronTypeDescription("thePatronTypeDescription");
            // Updated from member1. The checks below expect the change only in member2 and no row
            // with this ID in member1.
            validator.updatePatronType(foundPatronType);

            assertEquals("should not have a patron type",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);
            assertEquals("patron type",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID() + " " +
                             "AND PatronTypeDescription = N'thePatronTypeDescription'"));

        } finally {
            // CLEAN UP
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that a loaded entity from one context updated in a different context
     * will persist in the loaded context
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Load_ChangeContext_Modify_Store_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        Connection conn = setup.getConnection();
        TestPatronType patronType = TestPatronType.getInstance();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        try {
            setup.trackAdds();

            setup.add(testMember1);
            setup.add(testMember2);
            setup.useConsortiumMember(testMember2); // the patron type gets created in testMember2's context
            setup.add(patronType);

            // load it, switch to member1's context and change it to "specialDescription"
            validator.loadPatronTypeChangeContextAndModify(patronType.getPatronTypeID(), testMember1.getConsortiumContextName(), "specialDescription");

            setup.useConsortiumMember(testMember1);
            assertEquals("should not have a patron type",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);
            assertEquals("patron type",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID() + " " +
                             "AND PatronTypeDescription = N'specialDescription'"));

        } finally {
            // CLEAN UP
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that entity keys don't interfere with one another between dbs
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Load_AmbiguousPrimaryKeys_DatabasesUniqueToLevelOneCache() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        TestPatronType patronType = TestPatronType.getInstance();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        try {
            setup.trackAdds();

            // add the patron type into context 1
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType);
            // manually add a patron type with the same key for member 2
            setup.useConsortiumMember(testMember2);
            
            // This row is written straight into member2's database through a fully qualified table
            // name, bypassing the sequence. It gets exactly patronType's ID, so the two databases
            // hold the same key with different descriptions.
            DbUtil.executeUpdate(setup.getConnection(), "INSERT INTO " + testMember2.getDatabaseName() + ".CircCatAdmin.PatronType " +
                    " (PatronTypeID, PatronTypeDescription, PatronTypeSortKey, SifType)" +
                    " VALUES (" + patronType.getPatronTypeID() + ", 'Desc 1', " +
                    "'DESC 0000000001', 0)");

            // EXERCISE - get a list of every patron type names
            List<String> patronTypes = validator.getPatronTypeNamesInEveryDatabase(patronType.getPatronTypeID());
            
            // Exactly two names means each database answered on its own. With equal IDs, an entity
            // cache keyed by ID alone could hand back the member1 entity a second time, and "Desc
            // 1" would then be missing.
            assertEquals("number of patron types", 2, patronTypes.size());
            assertTrue("should contain original patron type", 
                       patronTypes.contains(patronType.getPatronTypeDescription()));
            assertTrue("should contain manually added patron type", 
                       patronTypes.contains("Desc 1"));
                       

        } finally {
            // CLEAN UP
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that creating an entity from different entity managers and persist into their appropriate
     * contexts when a primary key exists at each context. E.g. Both contexts have the same primary key exists.
     * 
     * CAN"T GUARANTEE PASSES CONTEXT ID -
     * The point is that maybe the entity is longer deterministic by the primary key. In 
     * addition to a primary key, you need to know the context too. This test verifies
     * that getting by primary key is not sufficient to get a unique entity in consortium mode.
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Create_AmbiguousPrimaryKeys_DatabasesUniqueToLevelOneCache() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        // if this test does what it's supposed to do, then these have the same
        // primary key which could overlap between databases
        Connection conn = setup.getConnection();
        String origRandomSeed = null;
        try {
            setup.trackAdds();
            // Starts from the consortium context, so neither member is the user context. Where
            // each entity lands must come only from the context names passed to the bean.
            setup.useConsortium(); // for this test

            // Cleared so both inserts draw the same ID, which the first assertion below checks. It
            // is restored in the finally block.
            origRandomSeed = setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, null);

            // add the patron type to both patron type contexts
            setup.add(testMember1);
            setup.add(testMember2);
            
            // use a single method to add both entities at the same time with testMember's contexts
            PatronType pt1 = new PatronType();
            pt1.setPatronTypeDescription("DescriptionMember1");
            PatronType pt2 = new PatronType();
            pt2.setPatronTypeDescription("DescriptionMember2");

            // this guarantees that we are saving entities with the same primary key, but between two different contexts
            PatronType[] patronTypes = validator.addOrUpdatePatronTypes(new PatronType[] { pt1, pt2 }, new String[] { testMember1.getConsortiumContextName(), testMember2.getConsortiumContextName()});

            // make sure the insert worked as expected
            assertEquals("should have same patronTypeID for test to work",
                    patronTypes[0].getPatronTypeID(),
                    patronTypes[1].getPatronTypeID());

            // make sure that the correct entityManager was used for the insert of each entity
            // even though they share the same primary key
            setup.useConsortiumMember(testMember1);
            assertEquals("patron type",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronTypes[0].getPatronTypeID() + " " +
                             "AND PatronTypeDescription = N'DescriptionMember1'"));

            setup.useConsortiumMember(testMember2);
            assertEquals("patron type",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronTypes[1].getPatronTypeID() + " " +
                             "AND PatronTypeDescription = N'DescriptionMember2'"));

        } finally {
            // CLEAN UP
            setup.useConsortium();
            // Restored after switching back to the consortium context and before removeAdds,
            // whether or not the assertions passed.
            setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, origRandomSeed);

            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Test querying for a single entity in a district. Creates an entity in district A and
     * an entity in district B. If we query in district A, we should only see results
     * from district A. We update each entity separately using separate EntityManagers and
     * insure they end up where they are supposed to.
     *
     * These tests happen to pass with
     * @BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT.
     */
    public void testHibernate_CreateQuery_Single_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // we get our list of items from the queries
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();

        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            // add the patron type into context 1
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.useConsortiumMember(testMember2);
            setup.add(patronType2);

            // EXERCISE 1
            setup.useConsortiumMember(testMember1);

            // make sure that a SELECT with results only in the expected district works
            PatronType foundPatronType1 = validator.queryPatronTypeSingleResult("FROM PatronType AS pt WHERE pt.patronTypeID = " + patronType1.getPatronTypeID());

            // EXERCISE 2
            setup.useConsortiumMember(testMember2);

            // An HQL query that names the entity property patronTypeID rather than a column. Run
            // in member2, it must find only member2's row.
            PatronType foundPatronType2 = validator.queryPatronTypeSingleResult("FROM PatronType AS pt WHERE pt.patronTypeID = " + patronType2.getPatronTypeID());

            setup.useConsortiumMember(testMember1);
            // foundPatronType2 came from member2 but is changed while the user is in member1. The
            // counts expect the write in member2 only; foundPatronType1 below gets the mirror
            // treatment.
            foundPatronType2.setPatronTypeDescription("Member2Description");
            validator.updatePatronType(foundPatronType2);

            // check that each are in the correct contexts in the database
            setup.useConsortiumMember(testMember2);
            foundPatronType1.setPatronTypeDescription("Member1Description");
            validator.updatePatronType(foundPatronType1);

            setup.useConsortiumMember(testMember1);
            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID() + " " +
                            "AND pt.PatronTypeDescription = N'Member1Description'"));
            // Member1 must hold no row with patronType2's ID. This check only holds while the two
            // test rows get different IDs.
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);
            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID() + " " +
                            "AND pt.PatronTypeDescription = N'Member2Description'"));
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID()));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Test querying for multiple entities in a district. Creates entities in district A and
     * entities in district B. If we query in district A, we should only see results
     * from district A. We update each entity separately using separate EntityManagers and
     * insure they end up where they are supposed to.
     * 
     *
     * This test happens to pass with @BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     */
    public void testHibernate_CreateQuery_Multiple_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // we do this so that we don't see what results are left from another test run
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();

        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            // add the patron type into context 1
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            // Both test rows go to member1 only, so member2 must end with no row under either ID.
            setup.add(patronType2);

            // EXERCISE 1
            setup.useConsortiumMember(testMember1);

            // Both IDs are inlined into the query, and both rows were added in member1, so two
            // results are expected.
            Collection<PatronType> foundPatronTypes = validator.queryPatronTypes("FROM PatronType WHERE PatronTypeID IN (" +
                    patronType1.getPatronTypeID() + "," + patronType2.getPatronTypeID() + ")");

            assertEquals("number of patron types", 2, foundPatronTypes.size());

            // EXERCISE 2
            setup.useConsortiumMember(testMember2);

            // The assertions below expect patronType1 to get Member1Description and patronType2 to
            // get Member2Description. They therefore rely on the collection yielding patronType1
            // first.
            Iterator<PatronType> itr = foundPatronTypes.iterator();
            PatronType foundPatronType1 = itr.next();
            foundPatronType1.setPatronTypeDescription("Member1Description");
            PatronType foundPatronType2 = itr.next();
            foundPatronType2.setPatronTypeDescription("Member2Description");

            // Both entities were loaded in member1, but the update is issued from member2. The
            // counts below expect both changes in member1 and no row with either ID in member2.
            setup.useConsortiumMember(testMember2);
            validator.updatePatronTypes(new PatronType[] {foundPatronType1, foundPatronType2});

            // check that each are in the correct contexts in the database
            setup.useConsortiumMember(testMember1);

            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID() + " " +
                            "AND pt.PatronTypeDescription = N'Member1Description'"));
            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID() + " " +
                            "AND pt.PatronTypeDescription = N'Member2Description'"));

            setup.useConsortiumMember(testMember2);
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID()));
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID()));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Test query returning a single result, based on a name query. The query is named within the entity.
     * Creates entities in district A and entities in district B. If we query in district A,
     * we should only see results from district A. We update each entity separately using
     * separate EntityManagers and insure they end up where they are supposed to.
     *
     *
     * This test happens to pass with @BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     */
    public void testHibernate_NamedQuery_Single_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // we do this so that we don't see what results are left from another test run
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();

        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            // add the patron type into context 1
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.useConsortiumMember(testMember2);
            setup.add(patronType2);

            // EXERCISE 1
            setup.useConsortiumMember(testMember1);

            // The names and values arrays are parallel: patronTypeSortKey is bound to the sort key
            // made from the description, and siteID to the member's site.
            PatronType foundPatronType1 =
                    validator.queryPatronTypeNamedQuerySingleResult("PatronType.findByDescriptionSiteID",
                    new String[] {"patronTypeSortKey", "siteID"},
                    new Object[] {StringHelper.makeSortKey(patronType1.getPatronTypeDescription(), 200), testMember1.getSiteID()});

            // EXERCISE 2
            setup.useConsortiumMember(testMember2);

            // Run in member2 with member2's site. The two results are then cross-updated exactly
            // as in the HQL single-result test.
            PatronType foundPatronType2 =
                    validator.queryPatronTypeNamedQuerySingleResult("PatronType.findByDescriptionSiteID",
                    new String[] {"patronTypeSortKey", "siteID"},
                    new Object[] {StringHelper.makeSortKey(patronType2.getPatronTypeDescription(), 200), testMember2.getSiteID()});

            // change each patron type with each entity manager
            setup.useConsortiumMember(testMember1);
            foundPatronType2.setPatronTypeDescription("Member2Description");
            // Loaded in member2 and updated from member1, so the counts expect the change in
            // member2 and no such ID in member1.
            validator.updatePatronType(foundPatronType2);

            // check that each are in the correct contexts in the database
            setup.useConsortiumMember(testMember2);
            foundPatronType1.setPatronTypeDescription("Member1Description");
            validator.updatePatronType(foundPatronType1);

            setup.useConsortiumMember(testMember1);

            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID() + " " +
                            "AND pt.PatronTypeDescription = N'Member1Description'"));
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);

            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID() + " " +
                    "AND pt.PatronTypeDescription = N'Member2Description'"));
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID()));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Test query returning a multiple results, based on a name query. The query is named within the entity.
     * Creates entities in district A and entities in district B. If we query in district A,
     * we should get all entities in district A. If we query in district B, we should get
     * all entities in district B. This test does not exercise district switching between
     * first and second level cache
     *
     *
     * This test happens to pass with @BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     */
    public void testHibernate_NamedQuery_Multiple_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // we do this so that we don't see what results are left from another test run
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();

        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            // add the patron type into context 1
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            // Both rows are added to member1 only; member2 is used just as the user context for
            // the update.
            setup.add(patronType2);

            // EXERCISE 1
            setup.useConsortiumMember(testMember1);

            PatronType foundPatronType1 = null;
            PatronType foundPatronType2 = null;

            // Returns every patron type for member1's site, not only the two added by this test,
            // so the loop below must filter by ID.
            Collection<PatronType> foundPatronTypes =
                    validator.queryPatronTypeNamedQuery("PatronType.findBySiteID",
                    new String[] {"siteID"},
                    new Object[] {testMember1.getSiteID()});

            // Picks the two test rows out of everything the site holds. If either ID is missing
            // from the result, its variable stays null and the setter below throws
            // NullPointerException.
            Iterator<PatronType> itr = foundPatronTypes.iterator();
            while (itr.hasNext()) {
                PatronType pt = itr.next();
                if (pt.getPatronTypeID().equals(patronType1.getPatronTypeID())) {
                    foundPatronType1 = pt;
                } else if (pt.getPatronTypeID().equals(patronType2.getPatronTypeID())) {
                    foundPatronType2 = pt;
                }
            }

            // EXERCISE 2
            setup.useConsortiumMember(testMember2);

            // change each patron type with each entity manager
            foundPatronType1.setPatronTypeDescription("Member1Description");
            foundPatronType2.setPatronTypeDescription("Member2Description");
            // Both entities were loaded in member1 and are updated while the user is in member2.
            // The counts below expect both changes in member1 and nothing in member2.
            setup.useConsortiumMember(testMember2);

            validator.updatePatronTypes(new PatronType[] { foundPatronType1, foundPatronType2 });

            setup.useConsortiumMember(testMember1);
            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID() + " " +
                    "AND pt.PatronTypeDescription = N'Member1Description'"));
            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID() + " " +
                    "AND pt.PatronTypeDescription = N'Member2Description'"));

            setup.useConsortiumMember(testMember2);
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID()));
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID()));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Opens a transaction while running in a context, then switches to a different
     * context before doing the validation queries.  Should always be in the transaction
     * context.  Confirm by setting the context name for the transaction.
     */
    public void testHibernate_NamedQueryWithinTransaction_Multiple_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // we do this so that we don't see what results are left from another test run
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();

        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        UserTransaction trans = null;
        try {
            setup.trackAdds();

            // add the patron type into context 1
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.add(patronType2);

            // EXERCISE 1
            setup.useConsortiumMember(testMember1);
            // Begun while the user is in member1. Per the method description, queries inside this
            // transaction are expected to stay in its context.
            trans = setup.beginUserTransaction();
            try {
                // clear the level 2 cache so that we are really getting from the database
                EJBHelper.invalidateEntityCache(PatronType.class);

                Collection<PatronType> foundPatronTypes =
                        validator.queryPatronTypeNamedQuery("PatronType.findBySiteID",
                        new String[] {"siteID"},
                        new Object[] {testMember1.getSiteID()});

                Iterator<PatronType> itr = foundPatronTypes.iterator();
                while (itr.hasNext()) {
                    PatronType pt = itr.next();
                    assertContextName(pt, testMember1.getConsortiumContextName());
                }
            } finally {
                // Ends the transaction in a finally block so it is closed even when a context-name
                // assertion inside fails.
                setup.commitOrAbortTransaction(trans);
            }

            // EXERCISE 2
            setup.useConsortiumMember(testMember2);
            // A new transaction, begun while the user is in member2, so its entities should carry
            // member2's context name.
            trans = setup.beginUserTransaction();
            try {
                // Still queries by member1's site while the user is in member2, and every entity
                // returned must be tagged with member2's context. If member2 holds no row for that
                // site, the loop asserts nothing.
                Collection<PatronType> foundPatronTypes =
                        validator.queryPatronTypeNamedQuery("PatronType.findBySiteID",
                        new String[] {"siteID"},
                        new Object[] {testMember1.getSiteID()});

                Iterator<PatronType> itr = foundPatronTypes.iterator();
                while (itr.hasNext()) {
                    PatronType pt = itr.next();
                    assertContextName(pt, testMember2.getConsortiumContextName());
                }
            } finally {
                // Same closing rule as the first transaction, so a failed assertion does not leave
                // this one open.
                setup.commitOrAbortTransaction(trans);
            }

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Test query returning a single results, based on a native query.
     * Creates entities in district A and entities in district B. If we query in district A,
     * we should only see results from district A. We update each entity separately using
     * separate EntityManagers and insure they end up where they are supposed to.
     *
     *
     * This test happens to pass with @BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     */
    public void testHibernate_NativeQuery_Single_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // we do this so that we don't see what results are left from another test run
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();

        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            // add the patron type into context 1
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            setup.useConsortiumMember(testMember2);
            setup.add(patronType2);

            // EXERCISE 1
            setup.useConsortiumMember(testMember1);

            // The native query lists the PatronType columns explicitly so each row can be built
            // into an entity. The WHERE clause then narrows it to the one test ID.
            PatronType foundPatronType1 =
                    validator.queryPatronTypeNativeQuerySingleResult("SELECT PatronTypeID, SiteID, PatronTypeDescription, PatronTypeSortkey, CeilingDueDate, DefaultPriority, FixedDueDate, IncludeInTopTen, LDAPPrimarySourceID, LDAPSecondarySourceID, MaxCheckouts, MaxHolds, SifType, PendingHoldExpire, ReadyHoldExpire, BlockOnFinesOrOverdues, VersionID FROM patronType WHERE PatronTypeID = "
                    + patronType1.getPatronTypeID());

            // EXERCISE 2
            setup.useConsortiumMember(testMember2);

            PatronType foundPatronType2 =
                    validator.queryPatronTypeNativeQuerySingleResult("SELECT PatronTypeID, SiteID, PatronTypeDescription, PatronTypeSortkey, CeilingDueDate, DefaultPriority, FixedDueDate, IncludeInTopTen, LDAPPrimarySourceID, LDAPSecondarySourceID, MaxCheckouts, MaxHolds, SifType, PendingHoldExpire, ReadyHoldExpire, BlockOnFinesOrOverdues, VersionID FROM patronType WHERE PatronTypeID = "
                    + patronType2.getPatronTypeID());

            // change each patron type with each entity manager
            setup.useConsortiumMember(testMember1);
            foundPatronType2.setPatronTypeDescription("Member2Description");
            // Loaded in member2 and updated from member1, so the counts expect the change only in
            // member2.
            validator.updatePatronType(foundPatronType2);

            // check that each are in the correct contexts in the database
            setup.useConsortiumMember(testMember2);
            foundPatronType1.setPatronTypeDescription("Member1Description");
            validator.updatePatronType(foundPatronType1);

            setup.useConsortiumMember(testMember1);

            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID() + " " +
                            "AND pt.PatronTypeDescription = N'Member1Description'"));
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);

            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID() + " " +
                    "AND pt.PatronTypeDescription = N'Member2Description'"));
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID()));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Test query returning a multiple results.
     * Creates entities in district A and entities in district B. If we query in district A,
     * we should only see results from district A. We update each entity separately using
     * separate EntityManagers and insure they end up where they are supposed to.
     *
     *
     * This test happens to pass with @BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     */
    public void testHibernate_NativeQuery_Multiple_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        // we do this so that we don't see what results are left from another test run
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();

        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            // add the patron type into context 1
            setup.add(testMember1);
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);
            // Both rows are added to member1 only, so member2 must hold neither ID at the end.
            setup.add(patronType2);

            // EXERCISE 1
            setup.useConsortiumMember(testMember1);

            PatronType foundPatronType1 = null;
            PatronType foundPatronType2 = null;

            Collection<PatronType> foundPatronTypes =
                    validator.queryPatronTypeNamedQuery("PatronType.findBySiteID",
                        new String[] {"siteID"},
                        new Object[] {testMember1.getSiteID()});

            // Same filtering as in the named-query test: any ID not found leaves its variable
            // null, and the setter after the switch then throws.
            Iterator<PatronType> itr = foundPatronTypes.iterator();
            while (itr.hasNext()) {
                PatronType pt = itr.next();
                if (pt.getPatronTypeID().equals(patronType1.getPatronTypeID())) {
                    foundPatronType1 = pt;
                } else if (pt.getPatronTypeID().equals(patronType2.getPatronTypeID())) {
                    foundPatronType2 = pt;
                }
            }
            // EXERCISE 2
            setup.useConsortiumMember(testMember2);

            // change each patron type with each entity manager
            foundPatronType1.setPatronTypeDescription("Member1Description");
            foundPatronType2.setPatronTypeDescription("Member2Description");
            setup.useConsortiumMember(testMember2);

            // Both entities were loaded in member1 and are updated from member2. The counts expect
            // the writes to follow the load context, not the user.
            validator.updatePatronTypes(new PatronType[] { foundPatronType1, foundPatronType2 });

            setup.useConsortiumMember(testMember1);
            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID() + " " +
                    "AND pt.PatronTypeDescription = N'Member1Description'"));
            assertEquals("wrong patron type", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID() + " " +
                            "AND pt.PatronTypeDescription = N'Member2Description'"));

            setup.useConsortiumMember(testMember2);
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType1.getPatronTypeID()));
            assertEquals("should not exist", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType pt WHERE pt.PatronTypeID = " + patronType2.getPatronTypeID()));

        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * Demonstrates that changing the user context in a transaction, does not
     * cause the EJB3 context interceptor to switch to the new context
     * in the middle of the transaction. The context interceptor does not start
     * a new transaction for us. We do it using a UserTransaction. It does not
     * see those transactions. We have a db trigger that cascades any new transaction
     * to the transaction context. So we can demonstrate that the context 
     * interceptor is not called again during the middle of the transaction.
     */
    public void testHibernate_Autoflush_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);
            
            // patron type 1 should never get queried; it lives in testMember1's context
            // patron type 2 will get queried within its own context
            setup.useConsortiumMember(testMember1);
            setup.add(patronType1);  
            setup.useConsortiumMember(testMember2);
            // patronType2 is the row the bean changes and reads back; patronType1 in member1 must
            // not supply the description compared below.
            setup.add(patronType2);  


            // you are in testMember2's context here.
            setup.useConsortiumMember(testMember2);
            //testAutoFlushActions - Get patron type 2 (your districts pt).
            // then change its description to 'Member2Description'. Then autoflush. Now tell a hibernate
            // session 1 to turn to testMember1 and set patron type 1.
            // then tell hibernate to begin a transaction, then close it.
            // When it closes, it will flush the changes to the db.
            // the autoflush should happen in patron type 2's district and see patron type 2 updated
            String foundDescription = validator.testAutoFlushActions(
                    testMember2.getConsortiumContextName(), patronType2.getPatronTypeID(), "Member2Description",
                    testMember1.getConsortiumContextName(), patronType1.getPatronTypeID());
            
            // EJBContextInterceptor is not called again here during the middle of the transaction.
            // so it cannot change the session context. (See the trigger mentioned above.) Otherwise
            // it would switch context to testMember1 (meaning it would get patron type 1's description)
            assertEquals("That mess of a method above is supposed to test that context switching occurs on an enitity during an auto-flush",
                    "Member2Description",
                    foundDescription);
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They may have the wrong contextNames
            setup.removeAdds();
        }
    }


    /**
     * This test demonstrates that even though a district contexts are different and both contains
     * entities with the same primary key, they can both be found as persistent because their patron type
     * ids are different.
     * 
     * Please note that this is a weak test. Since these were all in the first level cache, they
     * might all explicitly match on the user DISTRICT(!).
     */
    public void testHibernate_Merge_IsPersistent_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestPatronType patronType = TestPatronType.getInstance();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);
            
            setup.useConsortiumMember(testMember2);
            // The patron type exists only in member2, and the bean is then asked to treat it under
            // member1's context.
            setup.add(patronType);  

            // get the patron type from this context
            PatronType foundPatronType = validator.lookupPatronType(patronType.getPatronTypeID());

            // QUESTION: If in some other district, would it be the exact same entity?
            // the answer is that it is not the answer, but an equivalent one.
            assertTrue("was not found to be persistent from a different context",
                    validator.makePersistentAndValidateDifferentContext(foundPatronType, testMember1.getConsortiumContextName()));
                    
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They may have the wrong contextNames
            setup.removeAdds();
        }
    }

    /**
     * 
     * This test demonstrates that even though a district contexts are different and both contains
     * entities with the same primary key, they can both be found as persistent because their patron type
     * ids are different.
     *
     */
    public void testHibernate_Find_IsPersistent_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestPatronType patronType = TestPatronType.getInstance();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);
            
            setup.useConsortiumMember(testMember2);
            // Added in member2 only; the bean finds it by ID while naming member1's context.
            setup.add(patronType);  

            // QUESTION: If in some other district, would it be the exact same entity?
            // the answer is that it is not the answer, but an equivalent one.
            assertTrue("was not found to be persistent from a different context",
                    validator.findPatronTypeAndValidateDifferentContext(patronType.getPatronTypeID(), testMember1.getConsortiumContextName()));
                    
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They may have the wrong contextNames
            setup.removeAdds();
        }
    }
    
    /**
     * Shows that we can create an entity and save it in a different context than where the
     * createPatronTypeAndValidateDifferentContext method for the entity is being called.
     * We ask the entity to persist into a context other than the one the user is in.
     *
     * The point here is, is the entity we created, the equivalent to that exact entity?
     * Could we find it in a different context?
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Create_IsPersistent_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);
            
            // The user is in member2, but the bean is asked to save the new entity into member1's
            // context and report it as persistent there.
            setup.useConsortiumMember(testMember2);
            
            // save this entity in testMember1's district/database, not the one we are using
            PatronType patronType = new PatronType();
            patronType.setPatronTypeDescription("bummer dude");
            
            // QUESTION: If in some other district, would it be the exact same entity?
            // the answer is that it is not the answer, but an equivalent one.
            assertTrue("was not found to be persistent from a different context",
                    validator.createPatronTypeAndValidateDifferentContext(patronType, testMember1.getConsortiumContextName()));
                    
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They may have the wrong contextNames
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that modifying and persisting to a different conext has no impact after evict from its
     * original context.
     *
     * The point here is, is the entity we created, the equivalent to that exact entity?
     * Could we find it in a different context?
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Evict_Bound_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        TestPatronType patronType = TestPatronType.getInstance();

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);

            setup.add(patronType);  
            
            // Only the returned object's description is checked here, not the rows in either
            // member.
            PatronType pt = validator.modifyEvictAndUpdate(patronType.getPatronTypeID(), "newDescription", testMember1.getConsortiumContextName());
            // QUESTION: If in some other district, would it be the exact same entity?
            // the answer is that it is not the answer, but an equivalent one.
            assertEquals("wrong description",
                    "newDescription",
                    pt.getPatronTypeDescription());
                    
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They may have the wrong contextNames
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that a refresh reverts back an modified entity back to the state of the database.
     * Even modifications in a different context will get reverted.
     *
     *  
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Refresh_Bound_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        TestPatronType patronType = TestPatronType.getInstance();

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);

            setup.add(patronType);  
            
            // Expects the description setup.add stored, so the change made under member1's context
            // must be discarded by the refresh.
            PatronType pt = validator.modifyAndRefresh(patronType.getPatronTypeID(), "newDescription", testMember1.getConsortiumContextName());
            
            // QUESTION: If in some other district, would it be the exact same entity?
            // the answer is that it is not the answer, but an equivalent one.
            assertEquals("wrong description",
                    patronType.getPatronTypeDescription(),
                    pt.getPatronTypeDescription());
                    
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They may have the wrong contextNames
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that modifying and persisting to a different conext has no impact after evict from its
     * original context.
     *
     * The point here is, is the entity we created, the equivalent to that exact entity?
     * Could we find it in a different context?
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     * 
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Evict_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        TestPatronType patronType = TestPatronType.getInstance();

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            
            setup.add(patronType);  
            
            // INSURE THAT AN EVICT IN THE MIDDLE OF A BOUND UNIT OF WORK
            // DOES NOT CHANGE THE CONTEXT OF THE USER
            PatronType pt = new PatronType();
            pt.setPatronTypeID(patronType.getPatronTypeID());
            
            // The user is in member2 while the modification is made under member1's context. Only
            // the returned description is checked.
            pt = validator.modifyEvictAndUpdate(patronType.getPatronTypeID(), "newDescription", testMember1.getConsortiumContextName());
            // QUESTION: If in some other district, would it be the exact same entity?
            // the answer is that it is not the answer, but an equivalent one.
            assertEquals("wrong description",
                    "newDescription",
                    pt.getPatronTypeDescription());
                    
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They may have the wrong contextNames
            setup.removeAdds();
        }
    }
    
    /**
     * Shows that we can replicate an entity from one context into another. The question becomes
     * how do we correlate the original entity with its newly replicated copy? It is not easy.
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Replicate_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        TestPatronType patronType = TestPatronType.getInstance();
        Connection conn = setup.getConnection();
        String origRandomSeed = null;
        try {
            setup.trackAdds();

            // Cleared for the whole test and restored in the finally block, so the replicated row
            // keeps the same ID in both members.
            origRandomSeed = setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, null);

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            setup.add(patronType);  
            
            // QUESTION: If in some other district, would it be the exact same entity?
            // the answer is that it is not the answer, but an equivalent one.
            PatronType pt = validator.lookupPatronType(patronType.getPatronTypeID());
            pt.setPatronTypeDescription("newDescription");
            
            setup.useConsortiumMember(testMember1);
            // ReplicationMode.EXCEPTION makes Hibernate throw if member1 already holds a row with
            // this ID, so the copy must be a fresh insert there. The new description was set on
            // the object only, which is why member2 keeps its original text.
            validator.replicatePatronType(pt, ReplicationMode.EXCEPTION);
            
            
            setup.useConsortiumMember(testMember1);
            // Member1 must now hold the replicated row under the same ID, carrying the description
            // changed in memory.
            assertEquals("patron type should have persisted",
                1,
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                         " WHERE PatronTypeID = " + patronType.getPatronTypeID() + " " +
                         "AND PatronTypeDescription = N'newDescription'"));
            
            setup.useConsortiumMember(testMember2);
            // Member2 keeps the description setup.add stored, because the change was never written
            // while the user was in member2.
            assertEquals("patron type should have persisted",
                1,
                DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                         " WHERE PatronTypeID = " + patronType.getPatronTypeID() + " " +
                         "AND PatronTypeDescription = N'" + patronType.getPatronTypeDescription() + "'"));
            
        } finally {
            // CLEAN UP
            //Don't bother removing the PatronTypes. They have the wrong contextNames
            setup.removeAdds();
            setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, origRandomSeed);
        }
    }
    
    /**
     * Shows that we can save an entity from unbound into any context
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_SaveOrUpdate_New_Unbound_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            PatronType pt = new PatronType();
            pt.setPatronTypeDescription("Member1Description");

            setup.useConsortiumMember(testMember1);
            // Reassigned to pick up the generated ID that the counts below use.
            pt = validator.saveOrUpdatePatronType(pt);
            assertEquals("because enity was not bound to a context, it should have written down at the user context",
                    1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

            setup.useConsortiumMember(testMember2);
            assertEquals("entity should not have persisted at member2 because it was unbound",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

            pt = new PatronType();
            pt.setPatronTypeDescription("Member2Description");

            // The user is member2 after the switch above, so this new entity is expected only in
            // member2.
            pt = validator.saveOrUpdatePatronType(pt);
            assertEquals("because enity was not bound to a context, it should have written down at the user context",
                    1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member2Description'"));

            setup.useConsortiumMember(testMember1);
            assertEquals("entity should not have persisted at member1 because it was unbound",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member2Description'"));
        } finally {    
            // CLEAN UP
            setup.removeAdds();
        }       
    }

    /**
     * Shows that we can update an entity that is bound into any context
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_SaveOrUpdate_Existing_Bound_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();
        TestPatronType patronType = TestPatronType.getInstance();
        
        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            setup.add(patronType);  
            
            PatronType pt = validator.lookupPatronType(patronType.getPatronTypeID());

            pt.setPatronTypeDescription("Member2Description");

            setup.useConsortiumMember(testMember1);
            // pt was loaded in member2 and is saved while the user is in member1. It is expected
            // only in member2, and member1 must have no row with this ID.
            pt = validator.saveOrUpdatePatronType(pt);
            assertEquals("entity was not bound to this context",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);
            assertEquals("entity should have persisted at this context",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member2Description'"));

        } finally {    
            // CLEAN UP
            setup.removeAdds();
        }       
    }
    
    /**
     * Shows that we can save an entity from unbound into any context. Please note that
     * since the entity was not bound at the time of creation, it went into user's context.
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Save_New_Unbound_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            PatronType pt = new PatronType();
            pt.setPatronTypeDescription("Member1Description");

            setup.useConsortiumMember(testMember1);
            pt = validator.saveOrUpdatePatronType(pt);
            assertEquals("because enity was not bound to a context, it should have written down at the user context",
                    1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

            setup.useConsortiumMember(testMember2);
            assertEquals("entity should not have persisted at member2 because it was unbound",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

            pt = new PatronType();
            pt.setPatronTypeDescription("Member2Description");

            // The first half used saveOrUpdatePatronType; this half goes through savePatronType,
            // with the user in member2.
            pt = validator.savePatronType(pt);
            assertEquals("because enity was not bound to a context, it should have written down at the user context",
                    1,
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member2Description'"));

            setup.useConsortiumMember(testMember1);
            assertEquals("entity should not have persisted at member1 because it was unbound",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member2Description'"));
        } finally {    
            // CLEAN UP
            setup.removeAdds();
        }       
    }

    /**
     * Shows that we can update an entity that is bound into any context
     * 
     * We will ignore entities that don't have a BOUND_CONTEXT_TO_USER_DISTRICT_CONTEXT
     *
     * @see EntityTestSetup for more discussion about different modes (default and consortium).
     */
    public void testHibernate_Save_Existing_Bound_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();
        TestPatronType patronType = TestPatronType.getInstance();
        
        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            setup.add(patronType);  
            
            PatronType pt = validator.lookupPatronType(patronType.getPatronTypeID());

            pt.setPatronTypeDescription("Member2Description");

            setup.useConsortiumMember(testMember1);
            // Same shape as the saveOrUpdate test, but through savePatronType: loaded in member2,
            // saved from member1.
            pt = validator.savePatronType(pt);
            assertEquals("entity was not bound to this context",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID()));

            setup.useConsortiumMember(testMember2);
            assertEquals("entity should have persisted at this context",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + pt.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member2Description'"));

        } finally {    
            // CLEAN UP
            setup.removeAdds();
        }       
    }
    
    /**
     * Note that to pass this test the entity must bind the entity to the the user district at the time of creation
     */
    public void testHibernate_UpdateSession_Bound_RespectsUserDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        Connection conn = setup.getConnection();
        TestPatronType patronType = TestPatronType.getInstance();
        
        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            setup.add(patronType);  
            
            PatronType pt = validator.lookupPatronType(patronType.getPatronTypeID());

            pt.setPatronTypeDescription("Member1Description");

            setup.useConsortiumMember(testMember1);
            // Loaded in member2 and updated from member1. The first count below has no ID filter,
            // so any member1 row with this description fails it.
            pt = validator.updatePatronTypeSession(pt);
            
            assertEquals("entity should not have written at this context",
                    0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeDescription = N'Member1Description'"));

            setup.useConsortiumMember(testMember2);
            assertEquals("entity should have written to this context",
                    1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType " +
                             "WHERE PatronTypeID = " + patronType.getPatronTypeID() +
                             "AND PatronTypeDescription = N'Member1Description'"));

        } finally {    
            // CLEAN UP
            setup.removeAdds();
        }       
    }


    /**
     * Note that to pass this test the is dirty function must check all transactionally
     * bound districts and see if the entity is dirty in those districts.
     * 
     */
    public void testHibernate_IsDirty_RespectsAllTransactionallyBoundDistrictContexts() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        TestPatronType patronType = TestPatronType.getInstance();
        
        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            setup.add(patronType);  
            
            // The bean is given member1's context while the row lives in member2. The test passes
            // only if the entity is reported dirty.
            assertTrue("should be dirty",
                validator.checkIsDirty(patronType.getPatronTypeID(), "newDescription", testMember1.getConsortiumContextName()));

        } finally {    
            // CLEAN UP
            setup.removeAdds();
        }       
    }
    
    /**
     * This test does not pass for contextInterceptor or districtContextContext. It is a consortium of actions could occur.
     * It is used for exploring concepts.
     */
    public void testHibernate_Flush_RespectsAllTransactionallyBoundDistrictContexts() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        TestPatronType patronType1 = TestPatronType.getInstance();
        TestPatronType patronType2 = TestPatronType.getInstance();
        
        try {
            setup.trackAdds();

            // No member is selected before these adds, so both patron types go into whatever
            // context is current.
            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(patronType1);
            
            setup.add(testMember2);
            setup.add(patronType2);
            
            // Nothing is asserted; the test fails only if modifyAndFlush throws.
            validator.modifyAndFlush(testMember1.getConsortiumContextName(), patronType1.getPatronTypeID(), "patronType1",
                    testMember2.getConsortiumContextName(), patronType2.getPatronTypeID(), "patronType2");
            
        } finally {    
            // CLEAN UP
            setup.removeAdds();
        }       
    }
    
    /**
     * Note that to pass this test the lock function must switch EMs to the db 
     * of the entity being locked before it can be found
     */
    public void testHibernate_Lock_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        TestPatronType patronType = TestPatronType.getInstance();
        
        try {
            setup.trackAdds();

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember1);
            setup.add(patronType);  
            
            // The row lives in member1 while the lock is requested with member2's context name.
            // Nothing is asserted, so only an exception fails the test.
            validator.lockpatronTypeInContext(patronType.getPatronTypeID(), LockModeType.READ, 5000L, testMember2.getConsortiumContextName());
            
        } finally {    
            // CLEAN UP
            setup.removeAdds();
        }       
    }
    
    /**
     * There is no need to test reading collections of collection. We can do that ourselves.
     *
     * We do need to make sure, to insure that it properly switches contexts based on what 
     * the subcollections of each object is.
     */
    public void testHibernate_OneToOne_RespectsEntityDistrictContext() throws Exception {
        // SETUP
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();

        String origRandomSeed = null;
        try {
            setup.trackAdds();

            // Cleared for this test and restored in the finally block after removeAdds.
            origRandomSeed = setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, null);

            setup.add(testMember1);  // should never be queried in the clause below
            setup.add(testMember2);

            setup.useConsortiumMember(testMember2);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);  

            setup.useConsortiumMember(testMember2);
            
            // The patron is loaded while the user is in member2.
            Patron foundPatron = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());
            
            // change context back - data lives in testmember2
            setup.useConsortiumMember(testMember1);
            
            // The collection is read after switching to member1, yet it must return the one site
            // patron at member2's site.
            List<SitePatron> sitePatrons = foundPatron.getSitePatrons();
            assertEquals("number of site patrons", 1, sitePatrons.size());
            SitePatron sp = sitePatrons.get(0);
            assertEquals("wrong site", testMember2.getSiteID(), sp.getSiteID());

        } finally {    
            // CLEAN UP
            setup.removeAdds();
            // Restores the sequence setting saved before the test, even if an assertion failed.
            setup.setTestingSystemProperty(DbSequenceSpecs.TEST_PROPERTY_UNIQUELY_SEED_SEQUENCE, origRandomSeed);
        }       
    }
    
    /**
     * Tests that entities in different districts are inserted, updated and deleted in their appropriate contexts
     */
    public void testHibernate_InsertUpdateDelete_MultiplesRespectsEntityDistrictContext() throws Exception {
        Connection conn = setup.getConnection();
        TestConsortiumMember testMember1 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        TestConsortiumMember testMember2 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        // A third member lets the script mix three contexts, so routing errors between any two of
        // them show up.
        TestConsortiumMember testMember3 = TestConsortiumMember.createAsDistrictWithDefaultSite();
        HibernateConsortiumValidator validator = (HibernateConsortiumValidator)EJBFactory.lookup(HibernateConsortiumValidatorBean.class);
        TestPatronType patronTypeUpdated1 = TestPatronType.getInstance();
        TestPatronType patronTypeUpdated2 = TestPatronType.getInstance();
        TestPatronType patronTypeUpdated3 = TestPatronType.getInstance();

        TestPatronType patronTypeDeleted1 = TestPatronType.getInstance();
        TestPatronType patronTypeDeleted2 = TestPatronType.getInstance();
        TestPatronType patronTypeDeleted3 = TestPatronType.getInstance();

        try {
            setup.trackAdds();

            setup.add(testMember1);
            setup.add(testMember2);
            setup.add(testMember3);

            setup.useConsortiumMember(testMember1);
            setup.add(patronTypeUpdated1);
            setup.add(patronTypeDeleted1);

            setup.useConsortiumMember(testMember2);
            setup.add(patronTypeUpdated2);
            setup.add(patronTypeDeleted2);

            setup.useConsortiumMember(testMember3);
            setup.add(patronTypeUpdated3);
            setup.add(patronTypeDeleted3);

            // Each member gets one Add, one Update and one Remove, interleaved across members. The
            // returned list holds one ID per Add in script order: [0] for member2Added, [1] for
            // member1Added and [2] for member3Added. That order matches the get() indexes below.
            List<Long> patronTypesAdded = validator.performScript(new HibernateConsortiumValidatorBean.Event[] {
                    HibernateConsortiumValidatorBean.Event.Add(testMember2.getConsortiumContextName(), "member2Added"),
                    HibernateConsortiumValidatorBean.Event.Update(testMember3.getConsortiumContextName(), patronTypeUpdated3.getPatronTypeID(), "member3Updated"),
                    HibernateConsortiumValidatorBean.Event.Remove(testMember1.getConsortiumContextName(), patronTypeDeleted1.getPatronTypeID()),
                    HibernateConsortiumValidatorBean.Event.Add(testMember1.getConsortiumContextName(), "member1Added"),
                    HibernateConsortiumValidatorBean.Event.Update(testMember1.getConsortiumContextName(), patronTypeUpdated1.getPatronTypeID(), "member1Updated"),
                    HibernateConsortiumValidatorBean.Event.Remove(testMember2.getConsortiumContextName(), patronTypeDeleted2.getPatronTypeID()),
                    HibernateConsortiumValidatorBean.Event.Add(testMember3.getConsortiumContextName(), "member3Added"),
                    HibernateConsortiumValidatorBean.Event.Update(testMember2.getConsortiumContextName(), patronTypeUpdated2.getPatronTypeID(), "member2Updated"),
                    HibernateConsortiumValidatorBean.Event.Remove(testMember3.getConsortiumContextName(), patronTypeDeleted3.getPatronTypeID())});

            setup.useConsortiumMember(testMember1);

            // patronTypesAdded.get(1) is member1's Add, the second Add in the script.
            assertEquals("should have added", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypesAdded.get(1) + " AND PatronTypeDescription = N'member1Added'"));
            assertEquals("should have removed", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypeDeleted1.getPatronTypeID()));
            assertEquals("should have updated", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypeUpdated1.getPatronTypeID() + " AND PatronTypeDescription = N'member1Updated'"));

            setup.useConsortiumMember(testMember2);
            // patronTypesAdded.get(0) is member2's Add, the first Add in the script.
            assertEquals("should have added", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypesAdded.get(0) + " AND PatronTypeDescription = N'member2Added'"));
            assertEquals("should have removed", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypeDeleted2.getPatronTypeID()));
            assertEquals("should have updated", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypeUpdated2.getPatronTypeID() + " AND PatronTypeDescription = N'member2Updated'"));

            setup.useConsortiumMember(testMember3);
            // patronTypesAdded.get(2) is member3's Add, the last Add in the script.
            assertEquals("should have added", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypesAdded.get(2) + " AND PatronTypeDescription = N'member3Added'"));
            assertEquals("should have removed", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypeDeleted3.getPatronTypeID()));
            assertEquals("should have updated", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = " +
                    patronTypeUpdated3.getPatronTypeID() + " AND PatronTypeDescription = N'member3Updated'"));


        } finally {
            setup.removeAdds();
        }
    }
    
    // ------------------------------------------------------------------------
    // Helper Methods
    // ------------------------------------------------------------------------
    
    /**
     * Reads the non-public contextName of the entity by reflection and checks
     * it against the expected one.
     */
    private void assertContextName(ConsortiumEntity entity, String expectedContextName) throws Exception {
        // getDeclaredMethod finds only a method declared on ConsortiumEntity itself, not one
        // inherited from its superclass. It throws NoSuchMethodException if there is none.
        // Invoking the method on a subclass instance still works.
        Class clazz = ConsortiumEntity.class;
        Method method = clazz.getDeclaredMethod("getContextName");
        // Lets invoke reach the method even when it is not public. Without this, invoke throws
        // IllegalAccessException.
        method.setAccessible(true);
        // The cast requires getContextName to return a String; any other type throws
        // ClassCastException.
        String foundContextName = (String)method.invoke(entity);

        assertEquals("Wrong contextName on entity",
                expectedContextName, foundContextName);
    }

    
    // ------------------------------------------------------------------------
    // Test Creation
    // ------------------------------------------------------------------------

    /**
     * Suite is specifically restricted to only tests that are written
     * to execute against default configuration and consortium configuration databases.
     */
    public static Test suite() {
        // CAUTION: DO NOT MODIFY THIS CONDITIONAL LOGIC
        String testType =  System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // TEST BEING WORKED ON RIGHT NOW
        newSuite.addTest(new HibernateConsortiumValidationTest("testHibernate_NamedQuery_Single_RespectsUserDistrictContext"));

        // If the test_type system property is set, the one-test suite built above is replaced by
        // the methods getSpecificTestMethods selects for this class. If it is not set, only the
        // test named above runs.
        if ((testType != null) || (newSuite == null) || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(HibernateConsortiumValidationTest.class);
        }

        // don't get too hasty with opimizations...this is EntityTestSetup, not TestCase.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
    
    public static void main(String args[]) {
        // Runs this class by name through DestinyTestRunner.
        String[] testCaseName = {HibernateConsortiumValidationTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
}
