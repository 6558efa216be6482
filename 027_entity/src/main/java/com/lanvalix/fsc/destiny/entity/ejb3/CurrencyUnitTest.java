package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.database.DbInit;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.ibm.icu.text.Collator;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CurrencyUnitTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static EntityTestSetup setup = null;

    
    
    /**
     * Holds one row of DbInit.DEFAULT_CURRENCY_UNIT_DATA for comparison with the stored entities.
     */
    private final class TestCurrencyUnit 
    {
        private String characterCode;
        private String numericCode;
        private String description;
        private int minorUnit;
        
        protected TestCurrencyUnit() {}

        public TestCurrencyUnit(String characterCode, String numericCode, String description, int minorUnit)
        {
            this();
            this.characterCode = characterCode;
            this.numericCode = numericCode;
            this.description = description;
            this.minorUnit = minorUnit;
        }

        public String getCharacterCode()
        {
            return characterCode;
        }
        
        public String getNumericCode()
        {
            return numericCode;
        }
        
        public String getDescription()
        {
            return description;
        }
        
        public int getMinorUnit()
        {
            return minorUnit;
        }
        
        /**
         * All four fields must match. A null code or description on the entity throws instead of
         * returning false.
         */
        public boolean isEqualToCurrencyUnit(CurrencyUnit cu)
        {
            return (cu.getCharacterCode().equals(getCharacterCode()) &&
                    cu.getNumericCode().equals(getNumericCode()) &&
                    cu.getDescription().equals(getDescription()) &&
                    cu.getMinorUnit() == getMinorUnit());
         }
    }

    
    /**
     * Orders by description with the given collator, so the expected list lines up with the order
     * findAll returns.
     */
    private final class TestCurrencyUnitComparator implements Comparator<TestCurrencyUnit> 
    {
        private Collator collator;
        
        public TestCurrencyUnitComparator(Collator collator)
        {
            this.collator = collator;
        }
        
        public int compare(TestCurrencyUnit lhs, TestCurrencyUnit rhs) 
        {
             return collator.compare(lhs.getDescription(), rhs.getDescription()); 
         }
     }


    public CurrencyUnitTest(String name) { super(name); }

    /**
     * Called before every test case method.
     */
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Called after every test case method.
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    
    /**
     * Tests the findAll() method.
     */
    public void testFindAll() throws Exception 
    {
    	LocaleHelper lh = LocaleHelper.getInstance_US_English();
    	// US English collation must give the same description order as findAll, or the pairwise
    	// check below fails.
    	Collator theCollator = Collator.getInstance(lh.getLocale());
    	
        // Builds a parallel list of test objects to compare to the test database
        List<TestCurrencyUnit> testCurrencyUnitList = new ArrayList<TestCurrencyUnit>();
        
        for (Object[] objects : DbInit.DEFAULT_CURRENCY_UNIT_DATA) 
        {
            testCurrencyUnitList.add(new TestCurrencyUnit(
                    (String)objects[0],
                    (String)objects[1],
                    (String)objects[2],
                    ((Long)objects[3]).intValue()
            ));
        }
        
        Collections.sort(testCurrencyUnitList, new TestCurrencyUnitComparator(theCollator));
        Collection<CurrencyUnit> currencyUnitList = CurrencyUnit.findAll();
        assertNotNull("currencyUnitList", currencyUnitList);
        
        int theNumberOfCurrencyUnits = DbInit.DEFAULT_CURRENCY_UNIT_DATA.length;
        // Equal sizes keep the index below within the expected list.
        assertEquals("number of currency units", theNumberOfCurrencyUnits, currencyUnitList.size());
        
        // Compare the test objects to entity objects to verify correct data
        int testObjectIndex = 0;
        
        // Entities are paired with expected rows by position only, so any ordering difference
        // reports as a mismatch.
        for (Iterator iterator = currencyUnitList.iterator(); iterator.hasNext();) 
        {
            CurrencyUnit currencyUnit = (CurrencyUnit) iterator.next();
            TestCurrencyUnit testCurrencyUnit = testCurrencyUnitList.get(testObjectIndex++);
            assertTrue("currency unit for " + currencyUnit.getDescription(), testCurrencyUnit.isEqualToCurrencyUnit(currencyUnit));
        }
    }


    /**
     * Tests the findByCharacterCode() method.
     */
    public void testFindByCharacterCode() throws Exception 
    {
        // Test a two decimal currency -- for which minor unit is 2
        CurrencyUnit cu = CurrencyUnit.findByCharacterCode("USD");
        assertNotNull("currency unit", cu);
        assertEquals("character code", "USD", cu.getCharacterCode());
        // Numeric codes are strings so leading zeros survive, as in "048" for BHD.
        assertEquals("numeric code", "840", cu.getNumericCode());
        assertEquals("description", "United States Dollar", cu.getDescription());
        assertEquals("minor unit", 2, cu.getMinorUnit());
        
        // Test a non-decimal currency -- for which minor unit is 0
        cu = CurrencyUnit.findByCharacterCode("JPY");
        assertNotNull("currency unit", cu);
        assertEquals("character code", "JPY", cu.getCharacterCode());
        assertEquals("numeric code", "392", cu.getNumericCode());
        assertEquals("description", "Japanese Yen", cu.getDescription());
        assertEquals("minor unit", 0, cu.getMinorUnit());
        
        // Test a three decimal currency -- for which minor unit is 3
        cu = CurrencyUnit.findByCharacterCode("BHD");
        assertNotNull("currency unit", cu);
        assertEquals("character code", "BHD", cu.getCharacterCode());
        assertEquals("numeric code", "048", cu.getNumericCode());
        assertEquals("description", "Bahraini Dinar", cu.getDescription());
        assertEquals("minor unit", 3, cu.getMinorUnit());
    }

    
    /**
     * Tests the create and remove operations and database rows.
     */
    public void testObjectLifecycle() throws Exception 
    {
        // Verify that the zero argument constructor doesn't throw an exception
        CurrencyUnit cu = new CurrencyUnit();
        
        // In the test environment we can add new currencies
        cu = CurrencyUnit.create("FLT", "007", "Acme", 3);
        Long currencyUnitID = cu.getCurrencyUnitID();
        // The row must match every column plus the new ID. The N'' literals are Unicode strings in
        // SQL Server.
        assertEquals("currency unit database row", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CurrencyUnit WHERE CharacterCode = N'FLT' AND NumericCode = N'007' AND Description = N'Acme' AND MinorUnit = 3  AND CurrencyUnitID = " + currencyUnitID));
        
        // Try to locate object by ID
        CurrencyUnit cu2 = CurrencyUnit.findByPrimaryKey(currencyUnitID);

        assertNotNull("currency unit", cu2);
        assertEquals("character code", "FLT", cu2.getCharacterCode());
        assertEquals("numeric code", "007", cu2.getNumericCode());
        assertEquals("description", "Acme", cu2.getDescription());
        assertEquals("minor unit", 3, cu2.getMinorUnit());
        
        // Retrieve the value object
        CurrencyUnitVO vo = cu2.getCurrencyUnitValue();
        assertNotNull("currency unit VO", vo);
        assertEquals("character code", "FLT", vo.getCharacterCode());
        assertEquals("numeric code", "007", vo.getNumericCode());
        assertEquals("description", "Acme", vo.getDescription());
        assertEquals("minor unit", 3, vo.getMinorUnit());

        // Update the data via the value object
        vo.setCharacterCode("ZZZ");
        vo.setNumericCode("999");
        vo.setDescription("FLR");
        vo.setMinorUnit(0);
        // Copying the value object into the entity changes nothing until EJBHelper.update persists
        // it.
        cu2.setCurrencyUnitValue(vo);
        EJBHelper.update(cu2);

        // Verify that the key field didn't change
        assertEquals("currency unit database row", 1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CurrencyUnit WHERE CharacterCode = N'ZZZ' AND NumericCode = N'999' AND Description = N'FLR' AND MinorUnit = 0 AND CurrencyUnitID = " + currencyUnitID));
        
        // Remove the data
        cu2.remove();
        
        // Verify that the record is gone
        assertEquals("currency unit database row", 0L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM CurrencyUnit WHERE CurrencyUnitID = " + currencyUnitID));
        
        // Try to locate the deleted record
        try
        {
        	CurrencyUnit.findByPrimaryKey(currencyUnitID);
            // Reaching here means the removed row is still found.
            fail("Should have thrown FinderException");
        }
        catch (FinderException ex)
        {
            // this is expected
        }
    }
    
    
    /**
     * Tests that every bigint field has a matching currency unit ID reference field
     */
    public void testAllAmountsHaveCurrencyUnit() throws Exception 
    {
    	// This set is used to mark specific fields that we want ignored
    	Set<String> exclusions = new HashSet<String>();
    	// Entries are "Table.Column", the same form the loop builds for its lookup.
    	exclusions.add("ImageCacheData.FileSize"); // This is a raw value, not a pricing value
    	exclusions.add("Audit.balance"); // This is redundant with ChargeOut columns that already have currency specified

    	exclusions.add("AssetHeadingsNumeric.Data"); // this is a stored number.  Again used in calculations only no displayed

    	   	
    	// Now query for all Bigint fields
        Statement stmt = null;
        ResultSet rs = null;
        
        // Lists bigint columns (other than VersionID, outside PerfMon tables) whose table has
        // neither a "<column>CurrencyUnitID" nor a "CurrencyUnitID" column with user_type_id 56. A
        // Price column passes if PriceCurrencyUnitID or CurrencyUnitID exists.
        String sql = ""
        	+ "SELECT t.Name AS TableName, c.name AS ColumnName\r\n"
        	+ "FROM sys.columns c\r\n"
        	+ "JOIN sys.tables t ON c.object_id = t.object_id\r\n"
        	+ "JOIN sys.types ty ON ty.user_type_id = c.user_type_id\r\n"
		 	+ "WHERE ty.name = 'bigint'\r\n"
		 	+ "AND c.name <> 'VersionID'\r\n"
		 	+ "AND t.name NOT LIKE 'PerfMon%'\r\n"
		 	+ "AND NOT EXISTS (SELECT 1 FROM sys.columns WHERE object_id =  t.object_id AND user_type_id = 56 AND name = c.name + 'CurrencyUnitID')\r\n"
		 	+ "AND NOT EXISTS (SELECT 1 FROM sys.columns WHERE object_id =  t.object_id AND user_type_id = 56 AND name = 'CurrencyUnitID')\r\n"
		 	+ "ORDER BY t.name, c.name";
        		
        try 
        {
            stmt = setup.getConnection().createStatement();

            // Submit the query
            rs = stmt.executeQuery(sql);
			StringBuilder sb = new StringBuilder();
			// Every offending column is collected so one failure reports them all.
			boolean errorFound = false;
			
            while (rs.next()) 
			{
				String table = rs.getString("TableName");
				String column = rs.getString("ColumnName");

				if (!exclusions.contains(table + "." + column))
				{
					sb.append("Column \"").append(column).append("\" in table \"").append(table).append("\" does not have a matching CurrencyUnit field.\r\n");
					errorFound = true;
				}
            }
			
			assertFalse(sb.toString(), errorFound);
        } 
        finally 
        {
            // Runs on assertion failure too, so the statement and result set are always released.
            DbUtil.closeNoThrow(rs, stmt, null);
        }
    }
    
    
    /**
     * Tests the setting of a CurrencyValue
     */
    public void testSetCurrencyValue() throws Exception
    {
    	// Test that the method fails if a bad currency unit id is given.
        try{
            // Assumes no currency unit has ID 1000.
            CurrencyUnitSpecs.makeCurrencyValue(new Long(1000),new Long(1000)); 
            fail("should not return on bad currency unit id"); 
        }
        catch(BaseException be){
            // this is expected
        }

        Long eurID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
        CurrencyValue val = CurrencyUnitSpecs.makeCurrencyValue(new Long(1200),eurID);
        assertEquals("EUR", val.getCharacterCode());
        assertEquals(new Long(1200), val.getAmount());
        // A null currency unit ID gives null rather than an exception.
        assertNull(CurrencyUnitSpecs.makeCurrencyValue(new Long(1000), null));
    }
    
    
    /**
     * Tests the getting a currency id from CurrencyValue
     */
    public void testGetCurrencyID() throws Exception
    {
        // Test that the method fails if a bad currency id is given.
        CurrencyValue val = new CurrencyValue(new Long(1200),"XXX");
        try
        {
            // "XXX" has no currency unit, so the lookup must throw.
            CurrencyUnitSpecs.getCurrencyUnitIDForCurrencyValue(val);
            fail("should not return on bad currency code"); 
        }
        catch(BaseException be)
        {
            // this is expected
        }
        
        val = new CurrencyValue(new Long(1200),"EUR");
        Long eurID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
        Long  currencyUnitID = CurrencyUnitSpecs.getCurrencyUnitIDForCurrencyValue(val); 
        assertEquals(eurID,currencyUnitID);
        
        // A null character code gives null rather than an exception.
        assertNull(CurrencyUnitSpecs.getCurrencyUnitIDForCharacterCode(null));
    }


    /**
     * Tests that the number of currency units matches the number of currencies supported by CurrencyValue
     */
    public void testNumberOfSupportedCurrencies() throws Exception
    {
    	Collection<CurrencyUnit> currencyUnits = CurrencyUnit.findAll();
    	
        // With the next test, equal counts plus every stored code being present means the stored
        // codes and the supported map hold the same set.
        assertEquals("number of supported currencies", CurrencyValue.getSupportedCurrencies_UNIT_TESTS_ONLY().size(), currencyUnits.size());
    }

    
    /**
     * Tests that every currency unit is supported by CurrencyValue with the same minor unit
     */
    public void testSupportedCurrencies() throws Exception
    {
    	Collection<CurrencyUnit> currencyUnits = CurrencyUnit.findAll();
    	Map<String, Integer> supportedCurrenciesMap = CurrencyValue.getSupportedCurrencies_UNIT_TESTS_ONLY();
    	
    	for (CurrencyUnit currencyUnit : currencyUnits)
    	{    		
    		String characterCode = currencyUnit.getCharacterCode();
    		Integer minorUnitInteger = supportedCurrenciesMap.get(characterCode);
    		assertNotNull("minor unit for character code: " + characterCode, minorUnitInteger);
    		// The minor unit in the database must equal the one CurrencyValue uses for the same
    		// code.
    		assertEquals("minor unit value for character code: " + characterCode, minorUnitInteger.intValue(), currencyUnit.getMinorUnit());
    	}
    }
    
    
    
    public static void main(String[] args) throws Exception 
    {
        DestinyConfigurator.configure();

        String[] testCaseName = { CurrencyUnitTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // newSuite is empty at this point, so this branch always runs.
        if (null != testType || newSuite == null || newSuite.countTestCases() < 1)
        {
            // Build a test suite with only the tests that match the TEST_TYPE pattern
            newSuite = getSpecificTestMethods(CurrencyUnitTest.class); 
        }

        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
