/*
 * Server-side JUnit tests for EJB3UtilBean. They check that getEntityManager returns one shared
 * instance inside a transaction and separate instances outside one, that getSessionFactory returns
 * a factory, and that isEntityDirty reports changes. For the dirty check, addFakeEntity builds
 * Hibernate mapping metadata by hand and registers each test entity as managed in the session
 * behind the transaction-scoped entity manager, so no real table or query is used. suite() wraps
 * the chosen tests in a UtilTestSetup.
 */
package com.lanvalix.fsc.destiny.util.ejb3;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.ejb3.DestinySessionImpl;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.hibernate.EntityMode;
import org.hibernate.LockMode;
import org.hibernate.SessionFactory;
import org.hibernate.cache.CacheConcurrencyStrategy;
import org.hibernate.ejb.HibernateEntityManager;
import org.hibernate.engine.Mapping;
import org.hibernate.engine.Status;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.Property;
import org.hibernate.mapping.RootClass;
import org.hibernate.mapping.SimpleValue;
import org.hibernate.mapping.Table;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.jboss.ejb3.entity.ManagedEntityManagerFactory;

@ServerSideTest
public class EJB3UtilTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(); none of the tests in this class read it.
     */
    private static UtilTestSetup setup = null;

    public EJB3UtilTest ( String name )
    {
        super( name );
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Compares System.identityHashCode values rather than using equals, so the check is about the
     * object instance and not about any equality the entity manager may define.
     */
    public void testGetEntityManager_WithTransaction() throws Exception
    {
        EntityManager em = EJB3UtilBean.getEntityManager();
        assertNotNull( em );

        EntityManager em1 = EJB3UtilBean.getEntityManager();
        assertNotNull( em1 );

        assertEquals( "Should be the same EntityManager",
                      System.identityHashCode( em ),
                      System.identityHashCode( em1 ) );
    }

    /**
     * NEVER keeps a transaction from being active, and without one the two getEntityManager calls
     * are expected to give distinct instances, as assertNotSame checks.
     */
    @TransactionAttribute(TransactionAttributeType.NEVER)
    public void testGetEntityManager_WithoutTransaction() throws Exception
    {
        EntityManager em = EJB3UtilBean.getEntityManager();
        assertNotNull( em );

        EntityManager em1 = EJB3UtilBean.getEntityManager();
        assertNotNull( em1 );

        assertNotSame( "Should be the same EntityManager",
                      em,
                      em1 );
    }

    /**
     * Makes te look like an entity Hibernate has loaded. It writes a mapping for a table with a
     * Long identifier column pk, a Long property testID and a String property desc1, and builds a
     * SingleTableEntityPersister from it. It then adds te to the session's persistence context as
     * MANAGED with {testID, desc1} as its loaded state. That loaded state is the snapshot a later
     * dirty check compares against, so the entity reads as clean until one of its fields changes.
     */
    private void addFakeEntity(TestEntity te)
    {
        ManagedEntityManagerFactory factory =
            EJB3UtilBean.getManagedEntityManagerFactory();

        // The casts require the transaction-scoped entity manager to be Hibernate-backed and its
        // session to be a DestinySessionImpl; otherwise a ClassCastException propagates out of the
        // test.
        EntityManager em = factory.getTransactionScopedEntityManager();
        DestinySessionImpl impl =
            (DestinySessionImpl) ((HibernateEntityManager)em).getSession();

        Table t = new Table("testsimpl");
        SimpleValue sv = new SimpleValue();
        sv.setNullValue(null);
        sv.setTypeName("java.lang.Long");
        sv.addColumn(new Column("pk"));

        RootClass rc = new RootClass();
        // The entity name uses the canonical class name and the class name uses the binary one;
        // these match for a top-level class but differ for a nested one.
        rc.setEntityName(TestEntity.class.getCanonicalName());
        rc.setClassName(TestEntity.class.getName());
        rc.setIdentifier(sv);
        rc.setTable(t);

        t.addColumn(new Column("testID"));
        t.addColumn(new Column("desc1"));

        Property propID = new Property();
        propID.setName("testID");

        SimpleValue valueID = new SimpleValue();
        valueID.setTypeName("java.lang.Long");
        valueID.addColumn(new Column("testID"));
        valueID.setNullValue( null );
        valueID.setTable( t );

        propID.setValue(valueID);
        rc.addProperty(propID);

        Property prop = new Property();
        prop.setName("desc1");

        SimpleValue valueDesc = new SimpleValue();
        valueDesc.setTypeName("java.lang.String");
        valueDesc.addColumn(new Column("desc1"));

        valueDesc.setNullValue( null );
        valueDesc.setTable( t );

        prop.setValue(valueDesc);
        rc.addProperty(prop);

        // make our own persister to be the entityPersister
        SingleTableEntityPersister singlePersister =
            new SingleTableEntityPersister(
                rc,
                (CacheConcurrencyStrategy) null,
                impl.getFactory(),
                (Mapping) null
            );
        singlePersister.setIdentifier(
            new Long(1),
            new Long(1),
            EntityMode.POJO
        );


        // The snapshot array lists values in the order the properties were added to the RootClass
        // above, testID then desc1, since the persister's property indexes follow that order.
        impl.getPersistenceContext().addEntry(
            te,
            Status.MANAGED,
            new Object[] {te.getTestID(), te.getDesc1()},
            new Long(5),
            te.getPK(),
            null,
            LockMode.NONE,
            true,
            singlePersister,
            true,
            true
        );
    }

    /**
     * REQUIRED gives the test a transaction for the transaction-scoped entity manager used by
     * addFakeEntity. Each entity is registered on its own, so each gets its own snapshot.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void testIsEntityDirtyCallsDirtyOverrideCheck() throws Exception
    {
        TestEntity te = new TestEntity(new Long(50), "test");
        TestEntityDirtyOverride teDirtyCheck = new TestEntityDirtyOverride(
            new Long(100),
            "testDirtyOverrideMethodIsCalled");

        TestEntityDirtyOverrideIndex teDirtyIndex = new TestEntityDirtyOverrideIndex(
            new Long(200),
            "testDirtyOverrideMethodIsCalledForIndex");

        addFakeEntity(te);
        addFakeEntity(teDirtyCheck);
        addFakeEntity(teDirtyIndex);

        assertFalse("No changes have been made, should not be dirty",
                    EJB3UtilBean.getUtil().isEntityDirty(te));

        // desc1 now differs from the snapshot value "test", so the next check must report dirty.
        te.setDesc1("newone");

        assertTrue("Desc has been changed, should be dirty",
                   EJB3UtilBean.getUtil().isEntityDirty(te));

        assertFalse("No changes have been made, should not be dirty",
                    EJB3UtilBean.getUtil().isEntityDirty(teDirtyCheck));

        // Forcing the override to TRUE must make isEntityDirty report dirty even though testID and
        // desc1 still match the snapshot.
        teDirtyCheck.setDirtyProperty(Boolean.TRUE);

        assertTrue("Did not go through the dirtyOverridable logic",
                   EJB3UtilBean.getUtil().isEntityDirty(teDirtyCheck));

        // FALSE and null are both expected to leave the unchanged entity clean, so only TRUE
        // changes the outcome here.
        teDirtyCheck.setDirtyProperty(Boolean.FALSE);
        assertFalse("This value is a test override variable and " +
                    "should have nothing to do with whether hibernate " +
                    "sees the entity as dirty",
                    EJB3UtilBean.getUtil().isEntityDirty(teDirtyCheck));

        teDirtyCheck.setDirtyProperty(null);
        assertFalse("This value is a test override variable and " +
                    "should have nothing to do with whether hibernate " +
                    "sees the entity as dirty",
                    EJB3UtilBean.getUtil().isEntityDirty(teDirtyCheck));

        // The Index variant goes through the same three override values with the same expected
        // results.
        assertFalse("No changes have been made, should not be dirty",
                    EJB3UtilBean.getUtil().isEntityDirty(teDirtyIndex));

        teDirtyIndex.setDirtyProperty(Boolean.TRUE);

        assertTrue("Did not go through the dirtyOverridable logic",
                   EJB3UtilBean.getUtil().isEntityDirty(teDirtyIndex));

        teDirtyIndex.setDirtyProperty(Boolean.FALSE);
        assertFalse("This value is a test override variable and " +
                    "should have nothing to do with whether hibernate " +
                    "sees the entity as dirty",
                    EJB3UtilBean.getUtil().isEntityDirty(teDirtyIndex));

        teDirtyIndex.setDirtyProperty(null);
        assertFalse("This value is a test override variable and " +
                    "should have nothing to do with whether hibernate " +
                    "sees the entity as dirty",
                    EJB3UtilBean.getUtil().isEntityDirty(teDirtyIndex));
    }

    public void testGetSessionFactory() throws Exception
    {
        SessionFactory factory = EJB3UtilBean.getSessionFactory();
        assertNotNull( factory );
    }

    public static void main ( String[] args )
    {
        DestinyConfigurator.configure();

        String[] testCaseName = { EJB3UtilTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }

    /**
     * Builds a suite that holds only testIsEntityDirtyCallsDirtyOverrideCheck. Because that suite
     * is not empty, the selection passes to getSpecificTestMethods only when the test_type system
     * property is set. Either way, the suite is wrapped in a UtilTestSetup, which is also stored
     * in the static field.
     */
    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );
        TestSuite newSuite = new TestSuite();

        newSuite.addTest( new EJB3UtilTest( "testIsEntityDirtyCallsDirtyOverrideCheck" ) );

        if ( ( testType != null ) ||
             ( newSuite == null || newSuite.countTestCases() < 1 ) )
        {
            newSuite = getSpecificTestMethods( EJB3UtilTest.class );
        }

        setup = new UtilTestSetup( newSuite );
        return setup;
    }
}
