package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The Class BarcodeHelperCPTest.
 */
public class BarcodeHelperCPTest extends DestinyTestCase {
    /** The Constant TEST_ALL_TEST_TYPE. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /** The Constant TEST_MODE. */
    public static final String TEST_MODE = "CONSORTIUM";
    
    /** The setup. */
    private static UtilTestSetup setup;

    /**
     * Instantiates a new barcode helper cp test.
     * 
     * @param Name_
     *            the name_
     */
    public BarcodeHelperCPTest(String Name_) {
        super(Name_);
    }

    /**
     * Sets the up.
     * 
     * @throws Exception
     *             the exception
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Tear down.
     * 
     * @throws Exception
     *             the exception
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    // *****************************************************************************************
    /**
     * Tests that a state repository barcode is recognized as a state textbook
     * barcode and a classic textbook barcode is not.
     * 
     * @throws Exception
     *             the exception
     */
    public void testIsStateBarcode() throws Exception {
      String districtDBName = RandomHelper.getDatabaseName();
      try
      {
        // Creates a consortium member database just for this check. The finally block removes it
        // even when an assertion fails.
        setup.createConsortiumMember(districtDBName, districtDBName, true, null, false);
        String barcode_ = RandomHelper.getBarcodeCopyStateRepository();
        assertTrue("Should be state barcode", BarcodeHelper.isStateTextbookBarcode(barcode_));
    
        barcode_ = RandomHelper.getBarcodeCopyTextbookClassic();
        assertFalse("Should not be state barcode", BarcodeHelper.isStateTextbookBarcode(barcode_));
      }
      finally
      {
        setup.removeConsortiumMember(districtDBName);
      }
    }
    
    public void testBuildStateTextbookBarcode() throws Exception {
        // These four system properties define the state textbook format for this test: the
        // six-character prefix "ABCDEF" and a total length of 14.
        TestSystemProperty prefix = new TestSystemProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX", "ABCDEF");
        TestSystemProperty prefixLength = new TestSystemProperty("STATE_TEXTBOOK_SYMBOLOGY_PREFIX_SIZE", 6L);
        TestSystemProperty code = new TestSystemProperty("STATE_TEXTBOOK_SYMBOLOGY_CODE", 4L);
        TestSystemProperty length = new TestSystemProperty("STATE_TEXTBOOK_SYMBOLOGY_TOTAL_LENGTH", 14l);
        try{
            prefix.add();
            prefixLength.add();
            code.add();
            length.add();
            
           try {
               // This is eight characters without the prefix, so it must be rejected.
               BarcodeHelper.buildStateTextbookBarcode("12345678");
               fail("should fail");
           } catch(BarcodeValidationException ex) {
               // pass
           }
           
           // "ABCDEF" plus eight digits is exactly 14 characters.
           Barcode bc = BarcodeHelper.buildStateTextbookBarcode("ABCDEF00000005");
           assertEquals("valid tb", true, bc.isTextbookCopy());           
         } finally {
             // Removing the properties in finally keeps them from leaking into later tests when an
             // assertion fails.
             prefix.remove();
             code.remove();
             length.remove();
             prefixLength.remove();
         }
    }

    
    // *****************************************************************************************
    /**
     * The main method.
     * 
     * @param args
     *            the arguments
     */
    public static void main(String[] args) {
        String testCaseName[] = {BarcodeHelperCPTest.class.getName()};
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }
    
    // *****************************************************************************************
    /**
     * Builds the test suite; the test methods are selected by
     * getSpecificTestMethods when the 'test_type' property is set.
     * 
     * @return the suite
     */
    public static Test suite() {
        String testType = "";

        testType = java.lang.System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // By default only testBuildStateTextbookBarcode runs. Setting test_type replaces it with
        // the methods getSpecificTestMethods picks.
        newSuite.addTest(new BarcodeHelperCPTest("testBuildStateTextbookBarcode"));

        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)){
            newSuite = getSpecificTestMethods(BarcodeHelperCPTest.class);
        }
        
        // The static setup is assigned only here, and testIsStateBarcode uses it, so these tests
        // rely on being run through suite().
        setup = new UtilTestSetup(newSuite);

        return setup;
    }
}
