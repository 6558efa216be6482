/*
 * Exercises the ThirdPartyVendorAcknowledgement entity against a live database. Each test creates
 * rows through the entity, then checks them through finders or with direct SQL counts on the
 * connection taken from the shared EntityTestSetup. The static setup field is assigned only in
 * suite(), so the tests need to run through that suite; setUp and tearDown only delegate to the
 * superclass. Three tests clean up by deleting the whole table in a finally block, while the
 * test-object test tracks its own adds, removes only those, and then confirms the finder no longer
 * finds the row.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestThirdPartyVendorAcknowledgement;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This test class tests the CRUD methods of the ThirdPartyVendorAcknowledgement 
 * entity
 */
public final class ThirdPartyVendorAcknowledgementTest extends DestinyTestCase
{
	
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * test class declarations
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Constructor.
	 */
	public ThirdPartyVendorAcknowledgementTest(String vendorName)
	{
		super(vendorName);
	}

	// override from junit.framework.TestCase
	public void setUp() throws Exception
	{
		super.setUp();
	}

	// override from junit.framework.TestCase
	public void tearDown() throws Exception
	{
		super.tearDown();
	}

	/**
	 * test finding a VendorAcknowledgement by primary key and the
	 * remove() method
	 * 
	 */
	public void testFindByVendorNameAndRemove()
		throws Exception
	{
		Connection conn = setup.getConnection();

		try
		{

			String vendorName = RandomHelper.getChars(10);

			ThirdPartyVendorAcknowledgement ack = ThirdPartyVendorAcknowledgement.create(vendorName, "name");
      // A second row under a different vendor name is created, so the lookup and removal below
      // must pick out the right row; the table-wide delete in the finally block clears it.
      ThirdPartyVendorAcknowledgement.create("not found", "name");

			// Re-fetches by primary key, which is the vendor name, replacing the reference
			// returned by create.
			ack = ThirdPartyVendorAcknowledgement.findByPrimaryKey(vendorName);

			EJBHelper.removeNoThrow( ack );

			// The count comes from direct SQL on the setup's connection rather than through the
			// entity, and the vendor name goes through makeSafeSQLString before it is quoted.
			assertEquals(	"should be removed",
							0,
							com.lanvalix.fsc.common.DbUtilCommon.getQueryCount(	conn,
								"SELECT COUNT(*) FROM ThirdPartyVendorAcknowledgement WHERE vendorName = N'"
										+ QueryBuffer.makeSafeSQLString(vendorName)+ "'"));


			try
			{

				// After removal this finder must throw FinderException; reaching fail means the
				// row was still found.
				ThirdPartyVendorAcknowledgement.findByPrimaryKey(vendorName);

				fail( "should be removed" );

			}
			catch ( FinderException fex )
			{
			}

		}
		finally
		{
			// Deletes every row in the table, not only the rows this test made.
			DbUtilCommon.executeUpdateNoThrow(conn, 
				"DELETE FROM ThirdPartyVendorAcknowledgement");
		}
	}

	/**
	 * test that duplicate vendor names are not allowed
	 * 
	 */
	public void testPreventDuplicateVendorName()
		throws Exception
	{
		Connection conn = setup.getConnection();

		try
		{

			String vendorName = RandomHelper.getChars(10);


			ThirdPartyVendorAcknowledgement.create(vendorName, "name");
			try
			{
				// The second create reuses the same vendor name; any exception is accepted, so the
				// test does not check which failure the entity raises.
				ThirdPartyVendorAcknowledgement.create(vendorName, "name");
				
				fail( "should not allow duplicate" );
			}
			catch (Exception ex)
			{
				// expected - the vendor name is the primary key
			}

		}
		finally
		{
			DbUtilCommon.executeUpdateNoThrow(conn, 
				"DELETE FROM ThirdPartyVendorAcknowledgement");
		}
	}

	/**
	 * test that the entity can be created and updated
	 * 
	 */
	
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testCreateAndUpdate() 
		throws Exception 
	{
		
		Connection conn = setup.getConnection();
		
		try
		{
			String vendorName = RandomHelper.getChars(10);
	
			ThirdPartyVendorAcknowledgement ack = ThirdPartyVendorAcknowledgement.create(vendorName, "name");
			assertEquals("Name", "name", ack.getName());
			// Counts rows whose Name is the literal 'name' and expects exactly one, so another row
			// with that name anywhere in the table would make this fail.
			long count = DbUtilCommon.getQueryCount(
		  		conn, 
		  		"SELECT COUNT(*) FROM ThirdPartyVendorAcknowledgement WHERE Name = N'name'");

			assertEquals("in the database", 1, count );
			
			
			String newName = RandomHelper.getChars(10);
			
			ack.setName(newName);
			ack = EJBHelper.update(ack);
	
			assertEquals("Name",  newName, ack.getName());
			count = DbUtilCommon.getQueryCount(
		  		conn, 
		  		"SELECT COUNT(*) FROM ThirdPartyVendorAcknowledgement WHERE Name = N'" + QueryBuffer.makeSafeSQLString(newName) + "'");
	
			assertEquals("in the database", 1, count );
			
			String newNewName = RandomHelper.getChars(10);
			
			// Changes the name directly in the database, matching on the name set through update,
			// so the next assertion passes only if findByPrimaryKey returns the row's current name
			// rather than newName.
			DbUtilCommon.executeUpdate(
				conn, 
				"UPDATE ThirdPartyVendorAcknowledgement SET Name = N'" 
				+ QueryBuffer.makeSafeSQLString(newNewName) + "'" +
				" WHERE Name = N'" + QueryBuffer.makeSafeSQLString(newName) + "'"
				);
			
			ack = ThirdPartyVendorAcknowledgement.findByPrimaryKey(ack.getVendorName());
			assertEquals(newNewName, ack.getName());
		}
		finally
		{
			DbUtilCommon.executeUpdateNoThrow(conn, 
				"DELETE FROM ThirdPartyVendorAcknowledgement");
		}
		

	}
	
	@TransactionAttribute(TransactionAttributeType.NEVER)
	public void testCreateAndUpdateWithTestobject() 
		throws Exception 
	{
		Connection conn = setup.getConnection();
		
		String vendorName = RandomHelper.getChars(10);

		try
		{
			// trackAdds has to run before setup.add, so that removeAdds in the finally block knows
			// which rows to delete.
			setup.trackAdds();
			
			TestThirdPartyVendorAcknowledgement ack = TestThirdPartyVendorAcknowledgement.getInstance();
					
			ack.setName("name");
			ack.setVendorName(vendorName);
			
			setup.add(ack);
			
			ThirdPartyVendorAcknowledgement tpva = 
				ThirdPartyVendorAcknowledgement.findByVendorName(vendorName);
	
			assertEquals("Vendor",  ack.getVendorName(), tpva.getVendorName());
			assertEquals("Name",  ack.getName(), tpva.getName());
			// The date is compared as the test object supplies it, because this test never sets
			// it.
			assertEquals("Date",  ack.getDateOfAuthorization(), tpva.getDateOfAuthorization());		
			
			long count = DbUtilCommon.getQueryCount(
					  		conn, 
					  		"SELECT COUNT(*) FROM ThirdPartyVendorAcknowledgement WHERE Name = N'name'");
		
			assertEquals("in the database", 1, count );
			
		}
		finally
		{
			setup.removeAdds();
		}
		
		// Runs after the finally block, so it checks that removeAdds really deleted the tracked
		// row; FinderException is the expected outcome.
		try
		{
			ThirdPartyVendorAcknowledgement.findByVendorName(vendorName);
			fail("This should not be found, should throw an exception, remove didn't work");
		}
		catch (FinderException ex)
		{
		}
	}


	public static void main(String[] args) throws Exception
	{
		String[] testCaseName = { ThirdPartyVendorAcknowledgementTest.class.getName() };
		DestinyConfigurator.configure();
		com.lanvalix.fsc.test.DestinyTestRunner.main(testCaseName);
	}

	public static Test suite()
	{
		// Standard suite creation code
		// Check for system property test_type to see if we requested
		// a subset of the default test methods in this class.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		// A new TestSuite starts empty, so countTestCases() is below 1 and this branch is taken
		// whether or not test_type is set.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{ 
			newSuite = getSpecificTestMethods(ThirdPartyVendorAcknowledgementTest.class);
		}

		// Set up our version of the test suite
		setup = new EntityTestSetup(newSuite);
		// The suite is wrapped in EntityTestSetup and kept in the static field, which is where
		// every test gets its connection.
		return setup;
	}
}
