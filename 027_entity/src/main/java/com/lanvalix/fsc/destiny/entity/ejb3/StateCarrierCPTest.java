/*
 * JUnit tests for the StateCarrier entity in two database contexts, a state repository and a
 * consortium member, switched by calling useMe() on the matching fixture. Each test calls
 * trackAdds, adds its fixtures through the shared setup, runs StateCarrier calls, and checks the
 * results with raw SQL counts on the setup connection. The expected counts only hold if those
 * queries reach whichever database the last useMe call selected. Every test ends with removeAdds
 * in a finally block. The static setup is built in suite(), so the tests need that method to have
 * run first.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestStateCarrier;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Each test follows the same pattern: trackAdds, add fixtures, switch context, act, assert, and
 * always removeAdds so one test's rows do not leak into the next.
 */
public final class StateCarrierCPTest
	extends DestinyTestCase
{
	
	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	public final static String TEST_MODE = "CONSORTIUM";

	public StateCarrierCPTest( String name ) {
		super( name );
	}
	
	public void setUp()
		throws Exception
	{
		super.setUp();
	}
	
	public void tearDown()
		throws Exception
	{
		super.tearDown();
	}
	
	/**
	 * Checks that the repository and the member each start with exactly four seeded carriers, each
	 * with a fixed name and ID and deleted = 0, by running the same five queries once per context.
	 */
	public void testDefaults() throws Exception
	{
		Connection conn = setup.getConnection();
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		try{
			// trackAdds has to come before the add calls so that removeAdds in the finally block
			// can undo them, even when an assertion fails partway through.
			setup.trackAdds();
			setup.add(member);
			setup.add(repository);
			
			repository.useMe();
			
			long defaultCount = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier");
			
			// The 4 matches the four CARRIER_*_ID rows checked below. An extra seeded row breaks
			// this check in both contexts, even if the four named rows are correct.
			assertEquals("Default count ", 4, defaultCount);
			
			//check default values
			assertEquals("count 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE name = 'United Parcel Service (UPS)' "+
					"AND deleted = 0 AND CarrierID = " + StateCarrier.CARRIER_UPS_ID));
			assertEquals("count 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE name = 'Estes - Express' "+
					"AND deleted = 0 AND CarrierID = " + StateCarrier.CARRIER_ESTES_ID));
			assertEquals("count 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE name = 'Other' "+
					"AND deleted = 0 AND CarrierID = " + StateCarrier.CARRIER_OTHER_ID));
			assertEquals("count 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE name = 'School will deliver' "+
					"AND deleted = 0 AND CarrierID = " + StateCarrier.CARRIER_SCHOOL_ID));
			
			// The same checks are repeated after switching, so the member database must carry its
			// own copy of the four defaults.
			member.useMe();
			
			defaultCount = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier");
			
			assertEquals("Default count ", 4, defaultCount);
			
			//check default values
			assertEquals("count 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE name = 'United Parcel Service (UPS)' "+
					"AND deleted = 0 AND CarrierID = " + StateCarrier.CARRIER_UPS_ID));
			assertEquals("count 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE name = 'Estes - Express' "+
					"AND deleted = 0 AND CarrierID = " + StateCarrier.CARRIER_ESTES_ID));
			assertEquals("count 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE name = 'Other' "+
					"AND deleted = 0 AND CarrierID = " + StateCarrier.CARRIER_OTHER_ID));
			assertEquals("count 1", 1,
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE name = 'School will deliver' "+
					"AND deleted = 0 AND CarrierID = " + StateCarrier.CARRIER_SCHOOL_ID));
		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * Traces where creates land: in the repository, delete all rows then create one gives 1; the
	 * member still shows its 4 defaults; in the member, EJBHelper.create must throw and a direct
	 * StateCarrier.create leaves the member at 0; back in the repository both names give 2.
	 */
	public void testCreate() throws Exception
	{
		Connection conn = setup.getConnection();
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		try{
			setup.trackAdds();
			setup.add(member);
			setup.add(repository);
			
			repository.useMe();
			
			// Emptying the table first makes the count of 1 below refer only to the newly created
			// carrier, not to the seeded defaults.
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateCarrier");
			
			StateCarrierVO vo = ( StateCarrierVO ) EJBHelper.getVO( StateCarrierVO.class );
			vo.setName("Test Carrier 1");
			
			StateCarrier carrier = StateCarrier.create(vo);
			assertNotNull(carrier);
			assertEquals("Test Carrier 1", carrier.getName());
			assertEquals("should have one carrier in the database", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier"));
			// The N prefix makes the literal a national (Unicode) string, so the comparison with
			// the stored Name uses the same character type.
			assertEquals("carrier should have saved", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE Name =N'Test Carrier 1'"));


			member.useMe();
			
			// The earlier DELETE ran in the repository context, so the member still holds its four
			// seeded rows.
			assertEquals("number of carriers in the database", 4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier"));

			member.useMe();
			
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateCarrier");
			
			vo = ( StateCarrierVO ) EJBHelper.getVO( StateCarrierVO.class );
			vo.setName("Test Carrier 2");
			
			// fail() throws an Error, not an Exception, so the empty catch below does not swallow
			// it. A create that wrongly succeeds is still reported as a failure.
			try{
				EJBHelper.create(vo);
				fail("should not allow create in member context");
			}catch(Exception ex){
			}
			assertEquals("should never have a carrier at the member", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier"));

			//try directly on entity
			carrier = StateCarrier.create(vo);
			assertNotNull(carrier);
			assertEquals("Test Carrier 2", carrier.getName());
			assertEquals("should never have a carrier at the member", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier"));

			repository.useMe();
			
			// 2 = "Test Carrier 1", created at the repository earlier, plus "Test Carrier 2",
			// created through the entity while the member context was active.
			assertEquals("number of carriers in the database", 2, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier"));
			assertEquals("carrier should have saved", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE Name =N'Test Carrier 1'"));
			assertEquals("carrier should have saved", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE Name =N'Test Carrier 2'"));

		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * Covers the two-step removal: doMarkAsDeleted keeps the row but sets deleted = 1, and delete
	 * removes the row entirely. Both steps are run first in the repository, then issued from the
	 * member and checked at the repository.
	 */
	public void testDelete() throws Exception
	{
		Connection conn = setup.getConnection();
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		try{
			setup.trackAdds();
			setup.add(member);
			setup.add(repository);
			
			repository.useMe();
			
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateCarrier");
			
			// The fixture is registered with setup so that removeAdds deletes it again when the
			// test ends.
			TestStateCarrier c1 = TestStateCarrier.getInstance();
			setup.add(c1);

			assertEquals("should have one carrier in the database", 1, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE CarrierID =" + c1.getCarrierID() + " AND deleted = 0"));
			
			StateCarrier.doMarkAsDeleted(c1.getCarrierID());
			
			assertEquals("should have one carrier in the database", 1, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE CarrierID =" + c1.getCarrierID() + " AND deleted = 1"));
			
			
			StateCarrier.delete(c1.getCarrierID());
			
			assertEquals("should have one carrier in the database", 0, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE CarrierID =" + c1.getCarrierID()));
			
			
			//try as member
			member.useMe();
			
			// This clears only the member's table, because the member context is active. The
			// repository was already emptied of c1 by the delete above.
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateCarrier");
			
			//re-add at the consortium
			TestStateCarrier c2 = TestStateCarrier.getInstance();
			setup.add(c2);
			
			// The assertion expects c2, added while the member context was active, to be found
			// undeleted in the repository.
			repository.useMe();
			assertEquals("should have one carrier in the database", 1, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE CarrierID =" + c2.getCarrierID() + " AND deleted = 0"));
			
			//mark as deleted as member
			member.useMe();
			// Marking a carrier deleted from the member must flip the flag in the repository,
			// which the next assertion checks after switching back.
			StateCarrier.doMarkAsDeleted(c2.getCarrierID());
			
			repository.useMe();
			DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier");
			assertEquals("should have one carrier in the database", 1, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE CarrierID =" + c2.getCarrierID() + " AND deleted = 1"));
			
			
			member.useMe();
			// A hard delete issued from the member is expected to remove the repository row, so
			// the count of that CarrierID drops to 0.
			StateCarrier.delete(c2.getCarrierID());
			
			
			repository.useMe();
			DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier");
			assertEquals("should have one carrier in the database", 0, 
					DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier WHERE CarrierID =" + c2.getCarrierID()));
			
			
		}finally{
			setup.removeAdds();
		}
	}

	/**
	 * Creates four carriers with the same name, alternating the deleted flag, and expects exactly
	 * four new rows. So neither create nor the table may reject a duplicate name, even among
	 * undeleted carriers. No useMe call is made, so this runs in the context setup leaves active.
	 */
	public void testCreate_AllowsDuplicateNames() throws Exception
	{
		Connection conn = setup.getConnection();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		
		try{
			setup.trackAdds();
			setup.add(repository);
			
			// A baseline count is taken, rather than assuming an empty table, because any seeded
			// default rows stay in place here.
			long defaultCount = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier");
			
			StateCarrierVO vo = ( StateCarrierVO ) EJBHelper.getVO( StateCarrierVO.class );
			vo.setName("Name");
			vo.setDeleted( true );			
			StateCarrier.create(vo);
			
			vo = ( StateCarrierVO ) EJBHelper.getVO( StateCarrierVO.class );
			vo.setName("Name");
			vo.setDeleted( false );			
			StateCarrier.create(vo);
			
			vo = ( StateCarrierVO ) EJBHelper.getVO( StateCarrierVO.class );
			vo.setName("Name");
			vo.setDeleted( true );			
			StateCarrier.create(vo);
			
			vo = ( StateCarrierVO ) EJBHelper.getVO( StateCarrierVO.class );
			vo.setName("Name");
			vo.setDeleted( false );			
			StateCarrier.create(vo);
			
			assertEquals("number of carriers", defaultCount + 4, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM StateCarrier"));

		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * Only the member fixture exists here, with no repository, and StateCarrier.create is required
	 * to throw. As in testCreate, fail() is not caught by the catch of Exception.
	 */
	public void testCreate_OnlyWithStateRepository() throws Exception
	{
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		
		try{
			setup.trackAdds();
			setup.add(member);
			
			StateCarrierVO vo = ( StateCarrierVO ) EJBHelper.getVO( StateCarrierVO.class );
			vo.setName("Name");
			vo.setDeleted( true );			
			try {
				StateCarrier.create(vo);
				fail("should not allow");
			}catch(Exception ex){
				//expected
			}
			
		}finally{
			setup.removeAdds();
		}
		
	}
	
	/**
	 * The second fixture is stored deleted, and findByPrimaryKey is expected to return it with
	 * isDeleted true. So this lookup does not filter on the deleted flag, in either context.
	 */
	public void testFindByPrimaryKey() throws Exception
	{
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		try{
			setup.trackAdds();
			setup.add(member);
			setup.add(repository);
			
			TestStateCarrier[] carriers = TestStateCarrier.createArray(2);
			carriers[1].setDeleted(true);
			// The deleted flag is set before add, so the row is already stored as deleted when it
			// is inserted.
			setup.add(carriers);
			
			repository.useMe();
			
			//find directly on entity
			StateCarrier newCarrier = StateCarrier.findByPrimaryKey(carriers[0].getCarrierID());
			assertEquals(carriers[0].getName(), newCarrier.getName());
			assertFalse(newCarrier.isDeleted());
			
			newCarrier = StateCarrier.findByPrimaryKey(carriers[1].getCarrierID());
			assertEquals(carriers[1].getName(), newCarrier.getName());
			assertTrue(newCarrier.isDeleted());
			
			//try from member
						
			member.useMe();
			
			//find directly on entity
			newCarrier = StateCarrier.findByPrimaryKey(carriers[0].getCarrierID());
			assertEquals(carriers[0].getName(), newCarrier.getName());
			assertFalse(newCarrier.isDeleted());
			
			newCarrier = StateCarrier.findByPrimaryKey(carriers[1].getCarrierID());
			assertEquals(carriers[1].getName(), newCarrier.getName());
			assertTrue(newCarrier.isDeleted());
			
		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * Only the undeleted fixture is looked up by name. The second, deleted carrier just has to be
	 * present without changing which ID is returned.
	 */
	public void testFindByName() throws Exception
	{
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		try{
			setup.trackAdds();
			setup.add(member);
			setup.add(repository);
			
			TestStateCarrier[] carriers = TestStateCarrier.createArray(2);
			carriers[1].setDeleted(true);
			setup.add(carriers);
			
			repository.useMe();
			
			//find directly on entity
			StateCarrier newCarrier = StateCarrier.findByName(carriers[0].getName());
			assertEquals(carriers[0].getCarrierID(), newCarrier.getCarrierID());
			assertFalse(newCarrier.isDeleted());
			
			//try from member
						
			member.useMe();
			
			//find directly on entity
			newCarrier = StateCarrier.findByName(carriers[0].getName());
			assertEquals(carriers[0].getCarrierID(), newCarrier.getCarrierID());
			assertFalse(newCarrier.isDeleted());
			
		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * With names AAA and BBB, AAA is both the first inserted and the first alphabetically. So
	 * checking the first element does not tell apart name order from insertion order, only that
	 * AAA comes first.
	 */
	public void testFindAllUndeletedCarriers() throws Exception
	{
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		try{
			setup.trackAdds();
			setup.add(member);
			setup.add(repository);
			
			repository.useMe();
			
			// Emptying the repository makes the expected size of exactly 2 independent of the
			// seeded defaults.
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateCarrier");
			
			TestStateCarrier[] carriers = TestStateCarrier.createArray(2);
			carriers[0].setName("AAA");
			carriers[1].setName("BBB");
			setup.add(carriers);
			
			repository.useMe();
			
			//find directly on entity
			Collection<StateCarrier> newCarriers = StateCarrier.findAllUndeletedCarriers();
			assertEquals("size", 2, newCarriers.size());

			assertEquals(carriers[0].getName(), newCarriers.iterator().next().getName());
			
			//try from member
						
			member.useMe();
			
			//find directly on entity
			newCarriers = StateCarrier.findAllUndeletedCarriers();
			assertEquals("size", 2, newCarriers.size());

			assertEquals(carriers[0].getName(), newCarriers.iterator().next().getName());	
		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * Two fixtures, one marked deleted before insert, so the expected undeleted count is 1 in both
	 * contexts.
	 */
	public void testGetUndeletedCarrierCount() throws Exception
	{
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		try{
			setup.trackAdds();
			setup.add(member);
			setup.add(repository);
			
			repository.useMe();
			
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateCarrier");
			
			TestStateCarrier[] carriers = TestStateCarrier.createArray(2);
			carriers[1].setDeleted(true);
			setup.add(carriers);
			
			repository.useMe();
			
			//find directly on entity
			long count = StateCarrier.getUndeletedCarrierCount();
			assertEquals("size", 1, count);
			
			//try from member
						
			member.useMe();
			
			//find directly on entity
			count = StateCarrier.getUndeletedCarrierCount();
			assertEquals("size", 1, count);
			
		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * BBB (undeleted) is inserted before AAA (deleted), yet iteration must yield AAA then BBB. So
	 * findAllCarriers has to include deleted rows and order by name, not by insertion.
	 */
	public void testFindAllCarriers() throws Exception
	{
		TestConsortiumMember member = TestConsortiumMember.getInstance();
		TestStateRepository repository = TestStateRepository.getInstance();
		
		try{
			setup.trackAdds();
			setup.add(member);
			setup.add(repository);
			
			repository.useMe();
			
			DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM StateCarrier");
			
			TestStateCarrier[] carriers = TestStateCarrier.createArray(2);			
			carriers[0].setName("BBB Carrier");
			carriers[1].setName("AAA Carrier");
			carriers[0].setDeleted(false);
			carriers[1].setDeleted(true);
			setup.add(carriers);
			
			repository.useMe();
			
			//find directly on entity
			Collection<StateCarrier> newCarriers = StateCarrier.findAllCarriers();
			Iterator<StateCarrier> iter;
			assertEquals("size", 2, newCarriers.size());

			iter = newCarriers.iterator();
			// carriers[1] is "AAA Carrier", so it must come first, followed by carriers[0], "BBB
			// Carrier".
			assertEquals(carriers[1].getName(), iter.next().getName());	
			assertEquals(carriers[0].getName(), iter.next().getName());
			
			//try from member
						
			member.useMe();
			
			//find directly on entity
			newCarriers = StateCarrier.findAllCarriers();
			assertEquals("size", 2, newCarriers.size());

			iter = newCarriers.iterator();
			assertEquals(carriers[1].getName(), iter.next().getName());	
			assertEquals(carriers[0].getName(), iter.next().getName());

		}finally{
			setup.removeAdds();
		}
	}
	
	/**
	 * Configures logging before handing this class's name to the test runner, which then builds
	 * the tests through suite().
	 */
	public static void main( String[] args )
		throws Exception
	{
		DestinyConfigurator.configure();
		String[] testCaseName = { StateCarrierCPTest.class.getName() };
		DestinyTestRunner.main( testCaseName );
	}
	
	/**
	 * Without a test_type system property, the suite holds only testGetUndeletedCarrierCount. When
	 * the property is set, getSpecificTestMethods builds the suite instead.
	 */
	public static Test suite()
	{
		String testType = System.getProperty( "test_type" );
		
		TestSuite newSuite = new TestSuite();
		newSuite.addTest(new StateCarrierCPTest("testGetUndeletedCarrierCount"));
		
		if( testType != null || newSuite == null || newSuite.countTestCases() < 1 ){
			newSuite = getSpecificTestMethods(StateCarrierCPTest.class);
		}
		
		// The suite is wrapped in EntityTestSetup and stored in the static field that every test
		// method reads for its connection and fixtures.
		setup = new EntityTestSetup( newSuite );
		return setup;
	}

	/**
	 * This is shared by all test instances and is assigned only in suite(), so calling a test
	 * method without going through suite() finds it null.
	 */
	private static EntityTestSetup setup;
}
