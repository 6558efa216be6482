package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicy;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyPK;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicySpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CircPolicyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronVO;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.jbosshelper.ejb3.FindByPK_SupportedClass;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks how EJBHelper lookups and cache invalidation see rows changed by raw SQL.
 */
public class EJBHelperTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";	
	private static EntityTestSetup setup = null;
	
	public EJBHelperTest (String name)
	{
		super(name);
	}

	@Override
	protected void setUp () throws Exception
	{
		super.setUp();
	}

	@Override
	protected void tearDown () throws Exception
	{
		super.tearDown();
	}

	public void testInvalidateEntityCache () throws Exception
	{
		Long siteID = setup.getSiteID();
		TestPatron patron = TestPatron.getInstance();
		String newName = RandomHelper.getChars(10);
		
		try
		{
			setup.add(patron,siteID);
			Patron p = EJBHelper.findByPK(Patron.class, patron.getPatronID());
			assertEquals("The name is incorrect", patron.getLastName(), p.getLastName());
			// The update goes straight to the table and bypasses the entity. The N'' literal keeps
			// the random name as Unicode text.
			DbUtilCommon.executeUpdate(setup.getConnection(),"update patron set lastname = N'"+QueryBuffer.makeSafeSQLString(newName)+"' where patronID = "+patron.getPatronID());
			// The already loaded entity does not see the raw SQL write and still holds the old
			// name.
			assertEquals("The name has changed", patron.getLastName(), p.getLastName());
			// Clears every cached entity, not just this patron, so the next find reads the
			// database.
			EJBHelper.invalidateEntireEntityCacheForExtremePurposesOnly();
			p = Patron.findByPrimaryKey(p.getPatronID());
			assertEquals("The name has not changed", newName, p.getLastName());
		}
		finally
		{
			setup.remove(patron);
		}
	}

	@SuppressWarnings("unchecked")
	public void testFindByPrimaryKey_fixForErasure() throws Exception
	{
		try
		{
			// Every add from here on is recorded, so removeAdds in the finally block undoes the
			// patron and the bib/copy together.
			setup.trackAdds();
			Long siteID = setup.getSiteID();
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron,siteID);
			TestBibAndCopy bc = TestBibAndCopy.getInstance();
			setup.add(bc, siteID);
			
			// this test exists mainly to ensure that the java class names of
			// return types do not misbehave in the presence of generic type erasure
			FindByPK_SupportedClass pkItem = null;
			// A raw Class lets one variable hold each type in turn; that is why the method
			// suppresses unchecked warnings.
			Class myClass = null;

			// test static helper method
			myClass = Patron.class;
			pkItem = EJBHelper.findByPK(myClass, patron.getPatronID()); 
			assertNotNull("Didn't find the item!", pkItem);
			assertTrue("The class type is incorrect ("+pkItem.getClass()+"), is not an implementation of "+myClass, myClass.isAssignableFrom(pkItem.getClass()));

			myClass = Copy.class;
			pkItem = EJBHelper.findByPK(myClass, bc.getCopyID());
			assertNotNull("Didn't find the item!", pkItem);
			assertTrue("The class type is incorrect ("+pkItem.getClass()+"), is not an implementation of "+myClass, myClass.isAssignableFrom(pkItem.getClass()));
					
			// now test again, but this time use the VO class, which
			// is more susceptible to misbehave in the presence of generic type erasure
			myClass = CopyVO.class;
			pkItem = EJBHelper.findByPK(myClass, bc.getCopyID());
			assertNotNull("Didn't find the item!", pkItem);
			assertTrue("The class type is incorrect ("+pkItem.getClass()+"), is not an implementation of "+myClass, myClass.isAssignableFrom(pkItem.getClass()));
			
			// make sure we didn't return the erasure:  
			assertFalse("The class type is incorrect ("+pkItem.getClass()+"), should not be an implementation of "+myClass, Copy.class.isAssignableFrom(pkItem.getClass()));
			
			myClass = PatronVO.class;
			pkItem = EJBHelper.findByPK(myClass, patron.getPatronID()); 
			assertNotNull("Didn't find the item!", pkItem);
			assertTrue("The class type is incorrect ("+pkItem.getClass()+"), is not an implementation of "+myClass, myClass.isAssignableFrom(pkItem.getClass()));

		}
		finally
		{
			setup.removeAdds();
		}
	}

	/**
	 * Tests invalidating an entity with a composite key.
	 * 
	 * This test is a duplicate of testInvalidateEntityCacheWithCompositeKey, but
	 * instead executes another sql statement to test performing a select to determine
	 * which rows to invalidate.
	 */
	public void testInvalidateEntityCacheWithCompositeKeyViaSQL () throws Exception
	{
		Connection conn = setup.getConnection();
		
		Long studentID = setup.getPatronTypeStudent();
		Long regularID = setup.getCircTypeRegular();
		
		// Built from the same two IDs that the UPDATE's WHERE clause uses, so the cached entity
		// and the changed row are the same policy.
		CircPolicyPK circPolicyPK = new CircPolicyPK(regularID, studentID);

		CircPolicy circPolicy = CircPolicy.findByPrimaryKey(circPolicyPK);
		// Captured before any change so the finally block can put the policy back.
		CircPolicyVO originalValue = circPolicy.getCircPolicyValue();
		
		try
		{
			long oldPeriod = circPolicy.getLoanPeriod();
			// Adding 1 guarantees the new value differs, so a stale read and a refreshed read can
			// be told apart.
			long newPeriod = oldPeriod + 1;
			
			String SQL = " UPDATE CircPolicy "
					   + " SET loanPeriod = " + newPeriod 
					   + " WHERE CircTypeID = " + regularID 
					   + " AND PatronTypeID = " + studentID;
			
			DbUtil.executeUpdate(conn, SQL);
			
			// invalidate on our context
			// (this should fail -- our object is outside of the SQL invalidation)
			String SQL_LOOKUP = "SELECT CircTypeID, PatronTypeID FROM CircPolicy WHERE CircTypeID = 0";
			// Appending "0" gives "CircTypeID = 00", which is 0. This matches the cached policy
			// only if the regular circ type ID is 0.
			EJBHelper.invalidateEntityCache(conn,
	                						CircPolicy.class,
	                						SQL_LOOKUP+"0");
			
			assertEquals("Our object was outside of the invalidation query.  It should still contain stale data",
					oldPeriod,
					circPolicy.getLoanPeriod());
			
			// invalidate on our context
			// (this should succeed -- our object is in the invalidation)
			SQL_LOOKUP = "SELECT CircTypeID, PatronTypeID FROM CircPolicy WHERE CircTypeID = " +regularID;
			// The lookup selects both composite key columns; primaryKeyBuilder turns each selected
			// row into a CircPolicyPK to invalidate.
			EJBHelper.invalidateEntityCache(conn,
					                        CircPolicy.class,
					                        SQL_LOOKUP,
					                        CircPolicySpecs.primaryKeyBuilder);
		
			circPolicy = CircPolicy.findByPrimaryKey(circPolicyPK);
			assertEquals("Should be refreshed", newPeriod, circPolicy.getLoanPeriod());
		}
		finally
		{
			// restore original state
			circPolicy.setCircPolicyValue(originalValue);
			// Writes the original values back through the entity layer, so both the table and the
			// cache end up restored.
			circPolicy = EJBHelper.update(circPolicy);
		}
		
	}
		

	/**
	 * Tests invalidating an entity with a composite key.
	 */
	public void testInvalidateEntityCacheWithCompositeKey () throws Exception
	{
		Connection conn = setup.getConnection();
		
		Long studentID = setup.getPatronTypeStudent();
		Long regularID = setup.getCircTypeRegular();
		
		CircPolicyPK circPolicyPK = new CircPolicyPK(regularID, studentID);

		CircPolicy circPolicy = CircPolicy.findByPrimaryKey(circPolicyPK);
		CircPolicyVO originalValue = circPolicy.getCircPolicyValue();
		
		try
		{
			long oldPeriod = circPolicy.getLoanPeriod();
			long newPeriod = oldPeriod + 1;
			
			String SQL = "UPDATE CircPolicy "
					   + "SET loanPeriod = " + newPeriod 
					   + " WHERE CircTypeID = " + regularID 
					   + " AND PatronTypeID = " + studentID;
			
			DbUtil.executeUpdate(conn, SQL);
			
			// invalidate on our context
			// (this should fail -- our object is outside of the SQL invalidation)
			String SQL_LOOKUP = "SELECT CircTypeID, PatronTypeID FROM  CircPolicy WHERE CircTypeID = 0";
			EJBHelper.invalidateEntityCache(conn,
	                						CircPolicy.class,
	                						"SELECT CircTypeID, PatronTypeID FROM  CircPolicy WHERE CircTypeID = 00");
			
			assertEquals("Our object was outside of the invalidation query.  It should still contain stale data",
					oldPeriod,
					circPolicy.getLoanPeriod());

			// invalidate on our context
			// (this should succeed -- our object is in the invalidation)
			EJBHelper.invalidateEntityCache(CircPolicy.class,
				                            circPolicyPK);
		
			// Only after invalidating by key does a find read the updated loan period.
			circPolicy = CircPolicy.findByPrimaryKey(circPolicyPK);
			assertEquals("Should be refreshed", newPeriod, circPolicy.getLoanPeriod());
		}
		finally
		{
			// restore original state
			circPolicy.setCircPolicyValue(originalValue);
			circPolicy = EJBHelper.update(circPolicy);
		}
		
	}
	
	
	/**
	 * Use this main in your IDE, ok?
	 * @param args
	 */
	public static void main (String[] args)
	{
		DestinyConfigurator.configure();
		String[] testCaseName = {(EJBHelperTest.class).getName()};
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite ()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// With this test added, the suite is never empty. Without a test_type property, only this
		// one method runs.
		newSuite.addTest(new EJBHelperTest("testFindByPrimaryKey_fixForErasure"));
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
		{
			newSuite = getSpecificTestMethods(EJBHelperTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		
		return setup;

	}
	
}
