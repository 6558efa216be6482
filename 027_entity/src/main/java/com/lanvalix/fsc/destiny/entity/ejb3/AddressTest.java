/*
 * Exercises the Address entity against a live database, covering key lookup, per-patron finders,
 * result ordering and the removal of addresses when their patron is deleted. suite() wraps the
 * tests in an EntityTestSetup kept in the static setup field, and setUp and the tests take their
 * connection and site id from it, so suite() must run before any test. Each test starts from a
 * fresh patron with one fully filled primary address built by setUp. Tests that need more rows
 * create them and delete them in their own finally blocks, and tearDown removes the shared address
 * and patron.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

@ServerSideTest
public class AddressTest extends DestinyTestCase {
    /**
     * Constants read by the shared test framework: a UNIT test run in DISTRICT mode.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    
    /**
     * The Patron this Address belongs to
     */
    private Patron patron = null;
    /**
     * The primary Address on the Patron
     */
    private Address address = null;
    /**
     * The id of the primary Address on the Patron
     */
    private Long addressId = new Long(0);
    /**
     * A constant value for primary address type
     */
    private static final int PRIMARY_ADDRESS = 1;
    /**
     * A constant value for the secondary address type
     */
    private static final int SECONDARY_ADDRESS = 2;
    /**
     * The address line 1 for the primary address
     */
    private static final String LINE_1 = "100 Sample Avenue";
    /**
     * The address line 2 for the primary address
     */
    private static final String LINE_2 = "Area 51";
    /**
     * The address city for the primary address
     */
    private static final String CITY = "Sampletown";
    /**
     * The address state for the primary address
     */
    private static final String STATE = "IL";
    /**
     * The address zip for the primary address
     */
    private static final String ZIP = "12345";
    /**
     * The address primary phone for the primary address
     */
    private static final String PRIMARY_PHONE = "555-555-0100";
    /**
     * The address other phone for the primary address
     */
    private static final String OTHER_PHONE = "555-555-0199";

    /**
     * Static because suite() builds it once and every test instance reads connection and site id
     * from it; it is null until suite() has run.
     */
    private static EntityTestSetup setup;
    
    public AddressTest(String name)
    {
        super(name);
    }
    
    /**
     * For each test, create a new primary Patron with a primary address
     * @throws Exception
     */
    public void setUp() throws Exception
    {
        super.setUp();
        
        Connection con = null;
        try {
            //set up the database
            
            //first make sure the tables are empty
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SitePatron");
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM Patron");
            
            //create the patron
            patron = Patron.create(setup.getSiteID(), "P barcode");
            
            //create the primary address
            address = new Address(patron.getPatronID(), PRIMARY_ADDRESS);
            address.setLine1(LINE_1);
            address.setLine2(LINE_2);
            address.setCity(CITY);
            address.setState(STATE);
            address.setZip(ZIP);
            address.setPrimaryPhone(PRIMARY_PHONE);
            address.setOtherPhone(OTHER_PHONE);
            // The instance returned by create replaces the local one, so later equality checks and
            // addressId use the stored entity.
            address = EJBHelper.create(address);
            addressId = address.getAddressID();
        } finally {
            DbUtilCommon.closeNoThrow(con);
        }
    }
    
    /**
     * Cleans up after each test
     * @throws Exception
     */
    public void tearDown() throws Exception 
    {
        // The address is deleted before its patron, and the no-throw form lets cleanup go on even
        // when a test has already removed one of them.
        EJBHelper.deleteNoThrow(address);
        EJBHelper.deleteNoThrow(patron);

        super.tearDown();
    }
    
    /**
     * Marks this test as running without a container transaction, so the entity deletes and the
     * plain JDBC counts below act as separate steps.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testCascadeDeleteFromPatron() throws Exception
    {
        Long[] primaryKeys = new Long[2];
        
        // This local patron hides the field, so the patron built by setUp plays no part here.
        TestPatron patron = TestPatron.getInstance();
        
        AddressVO address = null;
        AddressVO address2 = null;
        try {
            address = (AddressVO) EJBHelper.getVO(AddressVO.class);
            address.setLine1("220 Lake Frog Way");
            address.setCity("Algonquin");
            address.setState("Alaska");
            
            address2 = (AddressVO) EJBHelper.getVO(AddressVO.class);
            address2.setLine1("110 Hund Strasse");
            address2.setCity("Munich");
            address2.setState("Bavaria");
            
            // create the patron
            setup.add(patron);
            
            // Addresses of type 1 and type 2 are attached to the same patron, and their keys are
            // kept for the count query and for cleanup.
            primaryKeys[0] = TestAddressHelper.addAddress(patron
                    .getPatronID(), PRIMARY_ADDRESS, address);
            primaryKeys[1] = TestAddressHelper.addAddress(patron
                    .getPatronID(), SECONDARY_ADDRESS, address2);
            
            String sql = "SELECT COUNT(*) FROM Address"
                + " WHERE AddressID = " + primaryKeys[0]
                + " OR AddressID = " + primaryKeys[1];
            
            // does the delete cascade?
            Address bean1 = (Address) EJBHelper.findByPK(
                    Address.class, primaryKeys[0]);
            Address bean2 = (Address) EJBHelper.findByPK(
                    Address.class, primaryKeys[1]);
            bean1.getAddressID();
            bean2.getAddressID();
            // The count covers only these two keys, so 2 shows both rows exist before the delete
            // and 0 afterwards shows the patron delete removed them.
            assertEquals(2, DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            
            EJBHelper.delete(patron);
                
            assertEquals(0,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            
            //must remove previous address beans from cache
            EJBHelper.invalidateEntityCache(Address.class);
            
            // After the cache is cleared the finder must go to the database, where the rows are
            // gone, so a FinderException is the passing outcome.
            try {
                EJBHelper.findByPK(Address.class, primaryKeys[0]);
                fail("Should not have found bean");
            }
            catch(FinderException fex) {
                // expected
            }
            try {
                EJBHelper.findByPK(Address.class, primaryKeys[1]);
                fail("Should not have found bean");
            }
            catch(FinderException fex) {
                // expected
            }
        }
        finally {
            // Cleanup by key runs even if the cascade failed, and its errors are ignored because
            // the rows are normally already gone.
            try {
                TestAddressHelper.removeAddresses(primaryKeys);
            }
            catch(Exception ex) {
                // do nothing
            }
            
            EJBHelper.deleteNoThrow(patron);
        }
        
    }

    
    /**
     * Tests the findByPrimaryKey() method.
     * @throws Exception
     */
    public void testFindByPrimaryKey() throws Exception
    {        
        Address address2 = null;
        
        try {
            // A second address on the same patron makes sure the key lookup picks one row out of
            // two that share a patron.
            address2 = new Address(patron.getPatronID(), SECONDARY_ADDRESS);
            address2.setLine1(LINE_1+" 2");
            address2.setLine2(LINE_2+" 2");
            address2 = EJBHelper.create(address2);
            
            Address foundAddress = (Address) EJBHelper.findByPK(
                Address.class, addressId);
            assertEquals("Objects are not equal", foundAddress,
                address);
            
            foundAddress = (Address) EJBHelper.findByPK(Address.class, 
                address2.getAddressID());
            assertEquals("Objects are not equal", foundAddress,
                address2);

        } finally {
            EJBHelper.deleteNoThrow(address2);
        }
    }
    
    /**
     * Test to ensure that the Address's findAddressForPatron method
     * returns the correct Address.
     * @throws Exception
     */
    public void testFindAddressForPatron()throws Exception
    {
    	Address address2 = null;
    	Patron additionalPatron = null;
    	Address additionalAddress = null;
    	
        try {
        	// A second patron with its own primary address means the finder must filter by patron
        	// id as well as by address type.
        	additionalPatron = Patron.create(setup.getSiteID(), "FAFP");
			
        	// create the patron
	        additionalPatron = EJBHelper.create(additionalPatron);
			
			additionalAddress = new Address(additionalPatron.getPatronID(), PRIMARY_ADDRESS);
			additionalAddress.setLine1("Addr Line "+PRIMARY_ADDRESS+"-3");
			
			additionalAddress =EJBHelper.create(additionalAddress);
        	
			address2 = new Address(patron.getPatronID(), SECONDARY_ADDRESS);
			address2.setLine1(LINE_1+" "+SECONDARY_ADDRESS);
			address2.setLine2(LINE_2+" "+SECONDARY_ADDRESS);
			address2.setCity(CITY);
			address2.setState(STATE);
			address2.setZip(ZIP);
			address2.setPrimaryPhone(PRIMARY_PHONE);
			address2.setOtherPhone(OTHER_PHONE);
        
            address2 = EJBHelper.create(address2);

            
            // findAddressForPatron takes the patron id and an address type and is expected to
            // return that one address, here the setUp one for type 1.
            Address foundAddress = Address.findAddressForPatron(patron.getPatronID(), PRIMARY_ADDRESS);
            assertEquals("Didn't find the first address", foundAddress, address);
            
            foundAddress = Address.findAddressForPatron(patron.getPatronID(), SECONDARY_ADDRESS);
            assertEquals("Didn't find the second address", foundAddress, address2);
        } finally {
            // Children are deleted before their patron, and the no-throw form keeps later deletes
            // running when an earlier one fails.
            EJBHelper.deleteNoThrow(address2);
            EJBHelper.deleteNoThrow(additionalAddress);
            EJBHelper.deleteNoThrow(additionalPatron);
        }
    }

    /**
     * Test to ensure that the Address's findAddressForPatron method
     * returns the correct Address when the patronId and addressId is
     * used as PrimaryKey for the value Object to create the Address
     * @throws Exception
     */
    public void testFindAddressForPatronUsingValueObjectToCreate()throws Exception
    {
    	Address address2 = null;
    	Patron additionalPatron = null;
    	Address additionalAddress = null;
    	
        try {
        	// Builds the same data as testFindAddressForPatron: an extra patron with a primary
        	// address plus a secondary address on the setUp patron.
        	additionalPatron = Patron.create(setup.getSiteID(), "FAFP");
			
        	// create the patron
	        additionalPatron = EJBHelper.create(additionalPatron);
			
			additionalAddress = new Address(additionalPatron.getPatronID(), PRIMARY_ADDRESS);
			additionalAddress.setLine1("Addr Line "+PRIMARY_ADDRESS+"-3");
			
			additionalAddress =EJBHelper.create(additionalAddress);
        	
			address2 = new Address(patron.getPatronID(), SECONDARY_ADDRESS);
			address2.setLine1(LINE_1+" "+SECONDARY_ADDRESS);
			address2.setLine2(LINE_2+" "+SECONDARY_ADDRESS);
			address2.setCity(CITY);
			address2.setState(STATE);
			address2.setZip(ZIP);
			address2.setPrimaryPhone(PRIMARY_PHONE);
			address2.setOtherPhone(OTHER_PHONE);
        
            address2 = EJBHelper.create(address2);

            
            Address foundAddress = Address.findAddressForPatron(patron.getPatronID(), PRIMARY_ADDRESS);
            assertEquals("Didn't find the first address", foundAddress, address);
            
            foundAddress = Address.findAddressForPatron(patron.getPatronID(), SECONDARY_ADDRESS);
            assertEquals("Didn't find the second address", foundAddress, address2);
        } finally {
            EJBHelper.deleteNoThrow(address2);
            EJBHelper.deleteNoThrow(additionalAddress);
            EJBHelper.deleteNoThrow(additionalPatron);
        }
    }

    
    /**
     * Test to ensure that the Address's findAddressesForPatron( )method
     * returns the correctly with only two addresses, one primary and one 
     * secondary and that they are returned in the correct order
     * @throws Exception
     */
    public void testFindAddressesForPatronNotsogood() throws Exception
    {        
        Address address2 = null;
    	// address2 is created before the try block, so a failure here skips the finally delete.
    	address2 = new Address(patron.getPatronID(), SECONDARY_ADDRESS);
		address2.setLine1(LINE_1+" "+SECONDARY_ADDRESS);
		address2.setLine2(LINE_2+" "+SECONDARY_ADDRESS);
		address2.setCity(CITY);
		address2.setState(STATE);
		address2.setZip(ZIP);
		address2.setPrimaryPhone(PRIMARY_PHONE);
		address2.setOtherPhone(OTHER_PHONE);
    
        address2 = EJBHelper.create(address2);
        
        try {
            // find the addresses
            Collection results = Address.findAddressesForPatron(
                patron.getPatronID());
            
            // The patron has exactly the setUp primary address and this secondary one, so the
            // finder must return 2.
            assertEquals("Should not be more than 2 addresses", 2,
                results.size());
            
            assertTrue("Should have found addresses", !results.isEmpty());
            
            Iterator itr = results.iterator();
            // The iterator order is checked: type 1 must come before type 2.
            Address foundAddress = (Address) itr.next();
            assertEquals("First address should be primary", foundAddress
                .getAddressType(), PRIMARY_ADDRESS);
            assertEquals(foundAddress, address);
            
            foundAddress = (Address) itr.next();
            assertEquals("Second address should be secondary", foundAddress
                .getAddressType(), SECONDARY_ADDRESS);
            assertEquals(foundAddress, address2);
    
        } finally {
            // delete, unlike deleteNoThrow, lets a cleanup failure fail the test.
            EJBHelper.delete(address2);
        }
    }
    /**
     * Test to ensure that the Address' findAddressesForPatron( )method
     * returns the primary and the secondary address of the patron in order.
     * @throws Exception
     */
    public void testFindAddressesForPatron()throws Exception
    {
    	
       
    	Address address2 = null;
    	Patron additionalPatron = null;
    	Address additionalAddress = null;
    	
        try {
        	// The extra patron's primary address must not be counted, which is what keeps the
        	// expected size at 2 instead of 3.
        	additionalPatron = Patron.create(setup.getSiteID(), "FAFP");
			
        	// create the patron
	        additionalPatron = EJBHelper.create(additionalPatron);
			
			additionalAddress = new Address(additionalPatron.getPatronID(), PRIMARY_ADDRESS);
			additionalAddress.setLine1("Addr Line "+PRIMARY_ADDRESS+"-3");
			
			additionalAddress =EJBHelper.create(additionalAddress);
        	
			address2 = new Address(patron.getPatronID(), SECONDARY_ADDRESS);
			address2.setLine1("Addr Line 1");
			address2.setLine2("Addr Line 2");
			address2.setCity("Hokeyville");
			address2.setState(STATE);
			address2.setZip("999999");
			address2.setOtherPhone("otherphone");
			address2.setPrimaryPhone("primaryphone");
        
            address2 = EJBHelper.create(address2);

    		// find the addresses
    		Address address = this.address;
    		Collection<Address> results = Address.findAddressesForPatron(patron.getPatronID());
            assertEquals("Should not be more than 2 addresses", 2,
                results.size());
            
            Iterator<Address> itr = results.iterator();
            
            assertTrue("Should have found addresses",!results.isEmpty());
            
            Address foundAddress = itr.next();
            assertEquals("First address should be primary", foundAddress
                .getAddressType(), 1);
            assertEquals(foundAddress, this.address);
    		
            foundAddress = itr.next();
            assertEquals("Second address should be secondary", foundAddress
                .getAddressType(), 2);

            
            // Each field of the secondary address is read back, showing the finder returns the
            // stored values and not only the right type.
            assertEquals("Addr Line 1", foundAddress.getLine1());
            assertEquals("Addr Line 2", foundAddress.getLine2());
            assertEquals("Hokeyville", foundAddress.getCity());
            assertEquals("IL", foundAddress.getState());
            assertEquals("999999", foundAddress.getZip());
            assertEquals("primaryphone", foundAddress.getPrimaryPhone());
            assertEquals("otherphone", foundAddress.getOtherPhone());
        } finally {
            // Cleanup goes in dependency order, the addresses first and then the extra patron, and
            // any failure here fails the test.
            EJBHelper.delete(address2);
            EJBHelper.delete(additionalAddress);
            EJBHelper.delete(additionalPatron);
        }
    }
    
    public static void main(String[] args) throws Exception
    {
        // Hands this class name to DestinyTestRunner so the tests can be run from the command
        // line.
        String[] testCaseName = {AddressTest.class.getName()};
        DestinyTestRunner.main(testCaseName);     
    }
    
    public static Test suite()
    {
        // When test_type is unset the suite holds only testCascadeDeleteFromPatron; when it is
        // set, getSpecificTestMethods builds the suite instead.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new AddressTest("testCascadeDeleteFromPatron"));
        
        if(testType != null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(AddressTest.class);
        }
        
        // Stores the wrapper in the static field that setUp and the tests read their connection
        // and site id from.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
