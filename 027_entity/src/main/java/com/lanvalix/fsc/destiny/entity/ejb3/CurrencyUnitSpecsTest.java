package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.util.DestinyFileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for CurrencyUnitSpecs
 * 
 */
public final class CurrencyUnitSpecsTest extends DestinyTestCase 
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static EntityTestSetup setup = null;

    /**
     * While this is true, the generator test always runs and prints its code.
     */
    private static final boolean GENERATE_CURRENCY_UNIT_DATA = true;
    

    public CurrencyUnitSpecsTest(String name) { super(name); }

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
    
    private String unicodeEscapedString(String s)
    {
    	StringBuffer sb = new StringBuffer();
    	
    	for (int i = 0; i < s.length(); i++)
    	{
    		int theCodePoint = s.codePointAt(i);
    		
    		if (theCodePoint >= 0x7F)
    		{
    			sb.append("\\u").append(StringHelper.rightMost("0000" + Integer.toHexString(theCodePoint), 4));
    		}
    		else
    		{
    			sb.appendCodePoint(theCodePoint);
    		}
    	}
    	
    	return sb.toString();
    }
    
    
    /**
     * Generate generation code for the currency unit default data
     */
    public void testGenerateCurrencyUnitDefaultData() throws Exception 
    {
    	if (!GENERATE_CURRENCY_UNIT_DATA)
    	{
	        return;
    	}
    	
    	// The CSV is read as UTF-8, so non-ASCII descriptions arrive intact and are escaped on
    	// output.
    	String CURRENCY_DATA = "com/lanvalix/fsc/destiny/util/database/data/DestinyCurrencies_utf8.csv";
        String currencyFileName = (DestinyFileHelper.locateResource(this.getClass(), CURRENCY_DATA));
    	String[] lines = FileHelper.readAllLinesFromFile(new File(currencyFileName), "UTF-8");
    	
    	// Skip the first line, since it's just headers
    	boolean firstSkipped = false;
    	
        // Two printed blocks follow, each framed by BEGIN/END markers, meant to be pasted into
        // DbInit and CurrencyValue.
        System.out.println();
        System.out.println();
    	System.out.println("// GENERATED CODE FOR com.lanvalix.fsc.destiny.util.database.DbInit BEGIN");
    	System.out.println("	private static Object[][] DEFAULT_CURRENCY_UNIT_DATA = {");
    	System.out.println("		// CurrencyCode, NumericCode, Description, MinorUnit");
		
    	// The first line of the file is a header and emits nothing.
    	for (String line : lines)
    	{
    		if (firstSkipped)
    		{
	        	// Each line will have CurrencyCharacterCode, CurrencyNumericCode, EntityCurrencyName, MinorUnits			
	    		String[] values = line.split(",");
	    		assertNotNull("values", values);
	    		// Exactly four fields are required, so a comma inside a description fails here.
	    		// String.split also drops trailing empty fields, so an empty MinorUnit leaves
	    		// three values and fails too.
	    		assertEquals("number of values", 4, values.length);
	    		
	    		// <CharacterCode>, <NumericCode>, <Description>, <MinorUnit>
	    		System.out.println("		{ \"" + values[0] + "\", \"" + values[1] + "\", \"" + unicodeEscapedString(values[2]) + "\", Long.valueOf(" + values[3] + ") },");
	    	}
    		else
    		{
    			firstSkipped = true;
    		}
    	}
    	
    	System.out.println("	};");
		System.out.println("// GENERATED CODE FOR com.lanvalix.fsc.destiny.util.database.DbInit END");
        
        System.out.println();
        System.out.println();
		System.out.println("// GENERATED CODE FOR com.lanvalix.fsc.common.CurrencyValue BEGIN");
		System.out.println("	private static final Map<String, Integer> SUPPORTED_CURRENCIES;");
		System.out.println("	static {");
		System.out.println("		SUPPORTED_CURRENCIES = new TreeMap<String, Integer>();");
		System.out.println();
		
		// Skip the first line, since it's just headers
		firstSkipped = false;
		
		// Second pass over the same lines. It has no field-count check because the first pass
		// already failed on any malformed row.
		for (String line : lines)
    	{
    		if (firstSkipped)
    		{
	        	// Each line will have CurrencyCharacterCode, CurrencyNumericCode, EntityCurrencyName, MinorUnits			
	    		String[] values = line.split(",");
	    		// The minor unit is emitted here as an Integer, while the DbInit block wraps the
	    		// same text in Long.valueOf.
	    		System.out.println("		SUPPORTED_CURRENCIES.put(\"" + values[0] + "\", Integer.valueOf(" + values[3] + "));");
    		}
    		else
    		{
    			firstSkipped = true;
    		}
    	}    		
    	System.out.println("	}");
    	System.out.println();

		// The generated method returns false for a null code and for any code missing from
		// SUPPORTED_CURRENCIES.
		System.out.println("	public static boolean isCurrencySupported(String characterCode) {");
		System.out.println("		boolean currencySupported = false;");
		System.out.println();
		System.out.println("		if (characterCode != null) {");
		System.out.println("			currencySupported = (SUPPORTED_CURRENCIES.get(characterCode) != null);");
		System.out.println("		}");
		System.out.println();
		System.out.println("		return currencySupported;");
		System.out.println("	}");
		System.out.println("// GENERATED CODE FOR com.lanvalix.fsc.common.CurrencyValue END");
    }
    
    
    /**
     * Tests that a null price results in null CurrencyValue objects
     */
    public void testBuildCurrencyValue_NullPriceResultsInNullReturn() throws Exception 
    {
        // Must be NULL
        CurrencyValue cv = CurrencyUnitSpecs.buildCurrencyValue(null, null, 1);
        // A null price gives null even when no currency unit ID is given.
        assertNull("cv", cv);
        
        // Check with an existing currency unit ID
        CurrencyUnit cu = CurrencyUnit.findByCharacterCode("AUD");
        // Also null when the unit ID is valid, so the price alone decides. AUD must exist or
        // getCurrencyUnitID throws.
        cv = CurrencyUnitSpecs.buildCurrencyValue(null, cu.getCurrencyUnitID(), 0);
        assertNull("cv", cv);
    }

    
    /**
     * Tests that the CurrencyUnitID always takes precedence over the default FineCurrencyUnitID
     */
    public void testBuildCurrencyValue_IgnoresDefaultIfCurrencyUnitIDSpecified() throws Exception 
    {
        // trackAdds must come before any add so that removeAdds in finally undoes the config
        // district.
        try 
        {
        	// Track adds to clean up in finally block
        	setup.trackAdds();

            Long currencyUnitID_EUR = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
            Long currencyUnitID_CHF = CurrencyUnit.findByCharacterCode("CHF").getCurrencyUnitID();
            Long currencyUnitID_CAD = CurrencyUnit.findByCharacterCode("CAD").getCurrencyUnitID();
            
            // Create a TestConfigDistrict with specific FineCurrencyUnitID
            TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("tr,TR, ");
            // The district's fine currency is EUR, and neither call below may use it.
            configDistrict.setFineCurrencyUnitID(currencyUnitID_EUR);
            setup.add(configDistrict);

        	// An explicit CHF unit ID wins over the EUR fine default.
        	CurrencyValue cv = CurrencyUnitSpecs.buildCurrencyValue(12345L, currencyUnitID_CHF, 1);
        	assertNotNull("cv", cv);
        	assertEquals("amount", Long.valueOf(12345L), cv.getAmount());
        	assertEquals("character code", "CHF", cv.getCharacterCode());
        	
        	// With the last argument 0 an explicit ID still wins, giving CAD.
        	cv = CurrencyUnitSpecs.buildCurrencyValue(6789L, currencyUnitID_CAD, 0);
        	assertNotNull("cv", cv);
        	assertEquals("amount", Long.valueOf(6789L), cv.getAmount());
        	assertEquals("character code", "CAD", cv.getCharacterCode());
        }
        finally
        {
            // Clean up
            setup.removeAdds();
        }
    }
    

    /**
     * Tests that we use the appropriate defaults if no CurrencyUnitID is specified
     */
    public void testBuildCurrencyValue_UsesProperDefaultsIfCurrencyUnitIDNotSpecified() throws Exception 
    {
        try 
        {
        	// Track adds to clean up in finally block
        	setup.trackAdds();

            Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
            
            // Create a TestConfigDistrict with specific FineCurrencyUnitID
            TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("en,AU, ");
            // USD fine currency in an en,AU district, so the two defaults differ and each branch
            // is visible.
            configDistrict.setFineCurrencyUnitID(currencyUnitID_USD);
            setup.add(configDistrict);
            
        	// No unit ID with last argument 1 uses the fine currency, giving USD.
        	CurrencyValue cv = CurrencyUnitSpecs.buildCurrencyValue(12345L, null, 1);
        	assertNotNull("cv", cv);
        	assertEquals("amount", Long.valueOf(12345L), cv.getAmount());
        	assertEquals("character code", "USD", cv.getCharacterCode());
        	
        	// No unit ID with last argument 0 uses the region's currency, giving AUD for en,AU.
        	cv = CurrencyUnitSpecs.buildCurrencyValue(6789L, null, 0);
        	assertNotNull("cv", cv);
        	assertEquals("amount", Long.valueOf(6789L), cv.getAmount());
        	assertEquals("character code", "AUD", cv.getCharacterCode());
        }
        finally
        {
            // Clean up
            setup.removeAdds();
        }
    }
    
    
    /**
     * Tests that the default fine currency unit ID behaves sanely as the config district changes
     */
    public void testDefaultFineCurrencyUnitID() throws Exception 
    {
        try 
        {
        	// Track adds to clean up in finally block
        	setup.trackAdds();

            Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
            assertNotNull("currencyUnitID_USD", currencyUnitID_USD);
            Long currencyUnitID_CAD = CurrencyUnit.findByCharacterCode("CAD").getCurrencyUnitID();
            assertNotNull("currencyUnitID_CAD", currencyUnitID_CAD);
            // The IDs must differ, or the change of default below would pass unnoticed.
            assertFalse("USD must be different ID than CAD", currencyUnitID_USD.equals(currencyUnitID_CAD));

        	// The default should be USD
        	assertEquals("default fine currency unit ID should be USD", currencyUnitID_USD, CurrencyUnitSpecs.defaultFineCurrencyUnitID());
        	
        	// Now specify a fine currency unit ID of CAD
            TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("en,US, ");
            configDistrict.setFineCurrencyUnitID(currencyUnitID_CAD);
            setup.add(configDistrict);
        	// The fine default follows the district's setting and is not derived from its en,US
        	// region.
        	assertEquals("fine currency unit ID should now be CAD", currencyUnitID_CAD, CurrencyUnitSpecs.defaultFineCurrencyUnitID());
        }
        finally
        {
            // Clean up
            setup.removeAdds();
        }
    }
    
    
    /**
     * Tests that the default region currency unit ID behaves sanely as the config district changes
     */
    public void testDefaultNonFineCurrencyUnitID() throws Exception 
    {
        try 
        {
        	// Track adds to clean up in finally block
        	setup.trackAdds();

            Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
            assertNotNull("currencyUnitID_USD", currencyUnitID_USD);
        	Long currencyUnitID_EUR = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
            assertNotNull("currencyUnitID_EUR", currencyUnitID_EUR);
            Long currencyUnitID_CAD = CurrencyUnit.findByCharacterCode("CAD").getCurrencyUnitID();
            assertNotNull("currencyUnitID_CAD", currencyUnitID_CAD);
            assertFalse("USD must be different ID than EUR", currencyUnitID_USD.equals(currencyUnitID_EUR));

        	// The default fine currency unit ID should be USD
        	assertEquals("default non-fine currency unit ID should be USD", currencyUnitID_USD, CurrencyUnitSpecs.defaultFineCurrencyUnitID());
        	
        	// Now use a French Canadian region, whose currency is CAD, with a fine currency of EUR
        	TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("fr,CA, ");
            configDistrict.setFineCurrencyUnitID(currencyUnitID_EUR);
            setup.add(configDistrict);
        	// An fr,CA region gives CAD even though the fine currency is EUR, so the region
        	// default ignores the fine setting.
        	assertEquals("currency unit ID should now be CAD", currencyUnitID_CAD, CurrencyUnitSpecs.defaultRegionFormatCurrencyUnitID());
        }
        finally
        {
            // Clean up
            setup.removeAdds();
        }
    }
    
    
    public static void main(String[] args) throws Exception 
    {
        DestinyConfigurator.configure();

        String[] testCaseName = { CurrencyUnitSpecsTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // newSuite has just been created empty, so this branch always runs and keeps only the
        // methods matching the test type.
        if (null != testType || newSuite == null || newSuite.countTestCases() < 1)
        {
            // Build a test suite with only the tests that match the TEST_TYPE pattern
            newSuite = getSpecificTestMethods(CurrencyUnitSpecsTest.class); 
        }

        // setup is assigned only here. Test methods that use it need the suite to have been built
        // through this method.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
