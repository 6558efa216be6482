/*
 * Tests LicenseCheck and LicenseCheckResult in two ways: by passing canned XML straight into the
 * parsing and support-check methods, and by starting a MockLicenseCheckServer whose status each
 * test sets before it calls the network-backed methods. The static setup object is built only by
 * suite(), and setUp and tearDown depend on it to clear and restore the skip-check properties
 * around every test. Several tests change process-wide state (system properties, the license-check
 * URL, a cache held in the default district context). They restore that state in finally blocks so
 * that later tests start from the same conditions.
 */
package com.lanvalix.fsc.destiny.util.licensecheck;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.XML;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.UtilDestinyTestCase;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style test case. Each instance runs the single method named by the constructor argument,
 * and suite() decides which of these methods are run.
 */
public class LicenseCheckTest extends UtilDestinyTestCase {
    
	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	public final boolean runLiveTests = true;
    /**
     * Stays null until suite() wraps the suite in a UtilTestSetup. Running a test method any other
     * way makes setUp fail when it dereferences this field.
     */
    private static UtilTestSetup setup  = null;
    
    /**
     * Appears both inside the canned no-subscription XML and as the error message that
     * testGetLicenseValues expects back, so the two must stay the same string.
     */
    private final static String NO_SUB_MSG = "Our records indicate that you currently do not have an active subscription for this online service. To order your subscription, please call Acme Learning Group's Customer Service at 888-555-0100.";
    /**
     * Used as the error text in the expired XML. testGetLicenseValues expects exactly this text,
     * not the later " - second" variant.
     */
    private final static String SUB_EXPIRED_MSG = "Subscription has expired";
    
    /**
     * Holds the skip-request system property as it was before setUp removed it. tearDown puts it
     * back only when it was non-null.
     */
    private String saveSkipLicenseCheckFlag;
	
	public LicenseCheckTest(String name) {
		super(name);
	}
	
	/**
	 * Makes every test start with license checks active. It drops the cached standards entities,
	 * removes the skip override global property, then saves and removes the request-flag system
	 * property. The save must come before the removal, or the value is lost.
	 */
	public void setUp() throws Exception { 
		super.setUp();
		EJBHelper.invalidateStateStandardsEntityCache();
		setup.removeTestingConsortiumGlobalProperty("PTERODACTYL_PLATTER");
		saveSkipLicenseCheckFlag = setup.getTestingSystemProperty("SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST");
		setup.removeTestingSystemProperty("SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST");
	}
	/**
	 * Sets the skip override global property again after every test, whether or not it was present
	 * before. The saved request flag is written back, as a consortium global property, only when
	 * one was captured in setUp.
	 */
	public void tearDown() throws Exception {
	    super.tearDown();
	    setup.setTestingConsortiumGlobalProperty("PTERODACTYL_PLATTER", String.valueOf(4171971));
	    if (saveSkipLicenseCheckFlag != null) {
	       setup.setTestingConsortiumGlobalProperty("SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST", saveSkipLicenseCheckFlag);
	    }	    
	}
		
    // Sample XML responses from license server.
	private static String get_xmlCurrentSubscription(String serviceType) {
	    // Builds a current subscription: result code 0, an expiry date decades after the start,
	    // and 30 grace days. serviceType is spliced into the element name, so
	    // get_xmlCurrentSubscription("25") yields a SERVICE_ID_25 element.
	    return    "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
	            + " \r\n" 
	            + "<SUB_CHECK_RESULTS>\r\n"
	            + "  <SERVICE_ID_" + serviceType + ">\r\n" 
	            + "  <RESULT_CODE>0</RESULT_CODE> \r\n" 
	            + "    <START_DATE>06/26/2007</START_DATE> \r\n"
	            + "    <EXP_DATE>06/26/2037</EXP_DATE> \r\n"
	            + "  <GRACE>30</GRACE> \r\n"
	            + "  </SERVICE_ID_" + serviceType + ">\r\n"
	            + "</SUB_CHECK_RESULTS>";
	}
	/**
	 * Builds an expired subscription with result code 2 and an expiry date earlier than its start
	 * date. It carries one error string inside the service element and a second one directly under
	 * the root element.
	 */
	private static String get_xmlExpiredSubscription(String serviceType) {
	    return    "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
	            + " \r\n" 
	            + "<SUB_CHECK_RESULTS>\r\n"
	            + "  <SERVICE_ID_" + serviceType + ">\r\n"
	            + "  <RESULT_CODE>2</RESULT_CODE> \r\n"
	            + "  <START_DATE>06/26/2007</START_DATE> \r\n"
	            + "  <EXP_DATE>05/18/2007</EXP_DATE> \r\n"
	            + "  <GRACE>30</GRACE> \r\n"
	            + "  <ERROR_STRING>" + SUB_EXPIRED_MSG + "</ERROR_STRING> \r\n"
	            + "  </SERVICE_ID_21>\r\n"
	            + "  <ERROR_STRING>" + SUB_EXPIRED_MSG + " - second</ERROR_STRING> \r\n"
	            + "</SUB_CHECK_RESULTS>";
	}
	/**
	 * Builds a response with no service element at all, only a root-level error string. Readers of
	 * this XML must therefore cope with missing dates, codes and grace values.
	 */
	private static String get_xmlNoSubscription() {
	    return    "<?xml version=\"1.0\" encoding=\"ISO-8859-1\" ?>"
	            + " \r\n" 
	            + "<SUB_CHECK_RESULTS>\r\n"
	            + "  <ERROR_STRING>" + NO_SUB_MSG + "</ERROR_STRING> \r\n"
	            + "</SUB_CHECK_RESULTS>";
	}
	
	
	/**
	 * Primes the mock defaults with four distinct counts (10, 4, 2, 7), so that each getter is
	 * checked against its own argument position. The finally block zeroes them so that later tests
	 * do not inherit these values.
	 */
	public void testTestReturnValues () throws Exception {
	    LicenseCheck.setDefaultValuesForMockServer(10, 4, 2, 7, 0);
	    try {
		    LicenseCheckResult result = LicenseCheck.getLicenseValues("0011111", "Podunk Elementary", 5, 5, 5, 0);
		    assertNotNull(result);
		    assertEquals(10, result.getLibraryCount());
		    assertEquals(4, result.getTextbookCount());
		    assertEquals(2, result.getMediaCount());
		    assertEquals(7, result.getAssetCount());
	    } finally {
	        LicenseCheck.setDefaultValuesForMockServer(0, 0, 0, 0, 0);
	    }
	}

    /**
     * Expects fixed counts for customer "3378469" even though this test starts no mock server.
     */
    public void testInternalReturnValues () throws Exception {
        LicenseCheckResult result = LicenseCheck.getLicenseValues("3378469", "Podunk Elementary", 5, 5, 5, 0);
        assertNotNull(result);
        assertEquals(3, result.getLibraryCount());
        assertEquals(3, result.getTextbookCount());
        assertEquals(2, result.getMediaCount());
        assertEquals(42, result.getAssetCount());
    }

    public void testServerDownReturnValues_NonInternational () throws Exception {
        impl_testServerDownReturnValues(false);
    }
    public void testServerDownReturnValues_International () throws Exception {
        impl_testServerDownReturnValues(true);
    }
    /**
     * Customer "0022222" is expected to produce all-zero counts plus the server-down message.
     * Setting the product flavor property to international switches that message to the variant
     * that has no phone number. The finally block clears the property only when this run set it,
     * so the non-international variant leaves the property untouched.
     */
    private void impl_testServerDownReturnValues (boolean isInternational) throws Exception {
        try {
            if (isInternational) {
                System.setProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY", "international");
            }
            LicenseCheckResult result = LicenseCheck.getLicenseValues("0022222", "Podunk Elementary", 5, 5, 5, 0);
            assertNotNull(result);
            assertEquals(0, result.getLibraryCount());
            assertEquals(0, result.getTextbookCount());
            assertEquals(0, result.getMediaCount());
            assertEquals(0, result.getAssetCount());
            String expectedMessage = isInternational ?
                    "We are currently unable to verify the license availability for your district or site. Please try again later or contact Acme Technical Support for assistance." :
                    "We are currently unable to verify the license availability for your district or site. Please try again later or contact Acme Technical Support at 1-888-555-0100 for assistance.";
            assertEquals("Server-Down message", expectedMessage, result.getErrorMessage());
                        
        } finally {
            if(isInternational) System.clearProperty("FSC_DESTINY_PRODUCT_FLAVOR_TEST_ONLY");    
        }
    }
    
    /**
     * parse reads each license element and stores its count attribute in the counter named by its
     * product attribute. For example, product="media" count="2" makes getMediaCount() return 2.
     */
    public void testParse() throws Exception {
        String xml = 
            "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\r\n" + 
            "\r\n" + 
            "<licenses>\r\n" + 
            "<license product=\"library\" count=\"3\"/>\r\n" + 
            "<license product=\"textbook\" count=\"3\"/>\r\n" + 
            "<license product=\"media\" count=\"2\"/>\r\n" + 
            "<license product=\"asset\" count=\"2\"/>\r\n" + 
            "</licenses>\r\n";
        LicenseCheckResult result = LicenseCheckResult.parse(xml);
        assertEquals(3, result.getLibraryCount());
        assertEquals(3, result.getTextbookCount());
        assertEquals(2, result.getMediaCount());
        assertEquals(2, result.getAssetCount());
    }

	public void testLibrarySupport() throws Exception {
	    // All three fixtures are built for service id 25, while the checks below ask about id 21.
	    // The assertions fix the outcome of each response shape for that pairing.
	    String XML_CURRENT         = get_xmlCurrentSubscription("25");
        String XML_EXPIRED         = get_xmlExpiredSubscription("25");
        String XML_NO_SUBSCRIPTION = get_xmlNoSubscription();
        
        // A non-null fourth argument makes isSupportCurrent judge that XML string. The expected
        // results differ by content alone: current passes, while expired and no-subscription fail.
        assertTrue ("current",            LicenseCheck.isSupportCurrent("1234567", "21", true, XML_CURRENT));
        assertFalse("expired",            LicenseCheck.isSupportCurrent("1234567", "21", true, XML_EXPIRED));
        assertFalse("no subscription",    LicenseCheck.isSupportCurrent("1234567", "21", true, XML_NO_SUBSCRIPTION));
        // default value is to always return true server is not available
        assertTrue ("server not available", LicenseCheck.isSupportCurrent("1234567", "21", true, null));

	}
	
	public void testMissouriReportSubscription() throws Exception {
        String XML_CURRENT         = get_xmlCurrentSubscription("25");
        String XML_EXPIRED         = get_xmlExpiredSubscription("25");
        String XML_NO_SUBSCRIPTION = get_xmlNoSubscription();
        
        // Here the requested id 25 matches the element name in the XML. Current passes, both
        // failure shapes fail, and a null response still yields true.
        assertTrue ("current",            LicenseCheck.isSupportCurrent("1234567", "25", true, XML_CURRENT) );
        assertFalse("expired",            LicenseCheck.isSupportCurrent("1234567", "25", true, XML_EXPIRED) );
        assertFalse("no subscription",    LicenseCheck.isSupportCurrent("1234567", "25", true, XML_NO_SUBSCRIPTION) );
        // default value is to always return true server is not available
        assertTrue ("server not available", LicenseCheck.isSupportCurrent("1234567", "25", true, null));
    }
	
	public void testSupportChecksMultipleElements() throws Exception {
	    // Four service elements, of which only SERVICE_ID_22 has result code 0. The rest have code
	    // 2 but future expiry dates.
	    String XML_CURRENT         = "<SUB_CHECK_RESULTS>\r\n" 
	                            + "  <SERVICE_ID_21>\r\n" 
	                            + "  <RESULT_CODE>2</RESULT_CODE>\r\n" 
	                            + "  <START_DATE>06/26/2007</START_DATE>\r\n" 
	                            + "  <EXP_DATE>06/26/2037</EXP_DATE>\r\n" 
	                            + "  <GRACE>30</GRACE>\r\n" 
	                            + "  </SERVICE_ID_21>\r\n" 
	                            + "  <SERVICE_ID_22>\r\n" 
	                            + "  <RESULT_CODE>0</RESULT_CODE>\r\n" 
	                            + "  <START_DATE>06/26/2007</START_DATE>\r\n" 
	                            + "  <EXP_DATE>06/26/2037</EXP_DATE>\r\n" 
	                            + "  <GRACE>30</GRACE>\r\n" 
	                            + "  </SERVICE_ID_22>\r\n" 
	                            + "  <SERVICE_ID_23>\r\n" 
	                            + "  <RESULT_CODE>2</RESULT_CODE>\r\n" 
	                            + "  <START_DATE>06/26/2007</START_DATE>\r\n" 
	                            + "  <EXP_DATE>06/26/2037</EXP_DATE>\r\n" 
	                            + "  <GRACE>30</GRACE>\r\n" 
	                            + "  </SERVICE_ID_23>\r\n" 
	                            + "  <SERVICE_ID_24>\r\n" 
	                            + "  <RESULT_CODE>2</RESULT_CODE>\r\n" 
	                            + "  <START_DATE>06/26/2007</START_DATE>\r\n" 
	                            + "  <EXP_DATE>06/26/2037</EXP_DATE>\r\n" 
	                            + "  <GRACE>30</GRACE>\r\n" 
	                            + "  </SERVICE_ID_24>\r\n"
	                            + "  </SUB_CHECK_RESULTS>";
	
	    // The id argument is a comma-and-space separated list in a different order from the XML.
	    // The expected true shows that one id with code 0 anywhere in the list is enough.
	    assertTrue ("Should have returned as current.",   LicenseCheck.isSupportCurrent("1234567", "22, 23, 21, 24", true, XML_CURRENT) );
	}
	
	public void testSupportChecksMultipleElementsAllFail() throws Exception {
	    String XML_CURRENT         = "<SUB_CHECK_RESULTS>\r\n" 
	                            + "  <SERVICE_ID_21>\r\n" 
	                            + "  <RESULT_CODE>2</RESULT_CODE>\r\n" 
	                            + "  <START_DATE>06/26/2007</START_DATE>\r\n" 
	                            + "  <EXP_DATE>06/26/2037</EXP_DATE>\r\n" 
	                            + "  <GRACE>30</GRACE>\r\n" 
	                            + "  </SERVICE_ID_21>\r\n" 
	                            + "  <SERVICE_ID_22>\r\n" 
	                            + "  <RESULT_CODE>2</RESULT_CODE>\r\n" 
	                            + "  <START_DATE>06/26/2007</START_DATE>\r\n" 
	                            + "  <EXP_DATE>06/26/2037</EXP_DATE>\r\n" 
	                            + "  <GRACE>30</GRACE>\r\n" 
	                            + "  </SERVICE_ID_22>\r\n" 
	                            + "  <SERVICE_ID_23>\r\n" 
	                            + "  <RESULT_CODE>2</RESULT_CODE>\r\n" 
	                            + "  <START_DATE>06/26/2007</START_DATE>\r\n" 
	                            + "  <EXP_DATE>06/26/2037</EXP_DATE>\r\n" 
	                            + "  <GRACE>30</GRACE>\r\n" 
	                            + "  </SERVICE_ID_23>\r\n" 
	                            + "  <SERVICE_ID_24>\r\n" 
	                            + "  <RESULT_CODE>2</RESULT_CODE>\r\n" 
	                            + "  <START_DATE>06/26/2007</START_DATE>\r\n" 
	                            + "  <EXP_DATE>06/26/2037</EXP_DATE>\r\n" 
	                            + "  <GRACE>30</GRACE>\r\n" 
	                            + "  </SERVICE_ID_24>\r\n"
	                            + "  </SUB_CHECK_RESULTS>";
	    // first generate broken XML; 
	    String XML_GARBAGE = RandomHelper.getASCII7String(50);
	
	    // Every listed id has result code 2, so no service qualifies and the check is false.
	    assertFalse("Should not have returned as current.",   LicenseCheck.isSupportCurrent("1234567", "22, 23, 21, 24", true, XML_CURRENT) );
	    
        // Fifty random ASCII characters must give false. Only a null response falls back to true,
        // not an unparseable one.
        assertFalse("Should not have returned as current for garbage xml.",   LicenseCheck.isSupportCurrent("1234567", "22, 23, 21, 24", true, XML_GARBAGE) );
        
	}
	
	/**
	 * Status 4 on the mock yields a normal result with no error message. After the URL system
	 * property points at a host that does not resolve, the same call must return exactly
	 * serverDownMessage() instead of throwing.
	 */
	public void testCanHandleLicenseCheckURLWithHttpInFront() throws Exception {
	    MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
	    try {
	     mockServer.setCurrentStatus(4);
	     LicenseCheckResult result = LicenseCheck.getLicenseValues("1234567", "Podunk Elementary", 5, 5, 5, 0);
	     assertNotNull(result);
	     assertNull("Shouldn't have server down message", result.getErrorMessage());
	     System.setProperty(DestinySystemProperties.LICENSE_CHECK_URL, "http://anonexistentserver");
	     result = LicenseCheck.getLicenseValues("1234567", "Podunk Elementary", 5, 5, 5, 0);
	     assertNotNull(result);
	     assertEquals("Should have server down message", LicenseCheck.serverDownMessage(), result.getErrorMessage());
	    } finally {
	        // Stopping the server and pausing are wrapped in their own try, so a failure there is
	        // only printed and does not hide the test's own outcome.
	        try {
	            mockServer.stopServer();
	            Thread.sleep(1000);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	    }	    
	}
	
	/**
	 * The original URL is captured before it is replaced, so the finally block can restore it.
	 */
	public void testIsLicenseCheckServerAvailable() throws Exception {
	    String originalLicenseCheckURL = DestinySystemProperties.getLicenseCheckURL();
	    MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
	    DestinySystemProperties.setLicenseCheckURL("http://somethingweknowistotallyinvalid");
	    try {
	        mockServer.setCurrentStatus(4);
	        Timestamp before = TimestampHelper.getNow();
	        // Availability must come back false for an unreachable URL. The compareTimestamps call
	        // with 6 checks the six-second bound named in the assertion message, so the call must
	        // give up rather than hang.
	        boolean result = LicenseCheck.isLicenseCheckServerAvailable();
	        Timestamp after = TimestampHelper.getNow();
	        assertFalse("should not have found the license check server available", result);
	        assertTrue("took more than 6 seconds to return a response", 
	                TimestampHelper.compareTimestamps(before, after, 6));
	    } finally {
	        try {
	            mockServer.stopServer();
	            Thread.sleep(1000);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
	        DestinySystemProperties.setLicenseCheckURL(originalLicenseCheckURL);
	    }	    
	}
	
	/**
	 * Null, empty and blank customer numbers all fail until the override global property is set to
	 * the expected value. After that, the same inputs all pass.
	 */
	public void testReturnsValidForBlankCustomerNumberWhenSkippingCheck() throws Exception {
	    try{
	        assertFalse(LicenseCheck.isAnySupportCurrent(null));
	        assertFalse(LicenseCheck.isAnySupportCurrent(""));
	        assertFalse(LicenseCheck.isAnySupportCurrent(" "));
	        // set override global property
	        setup.setTestingConsortiumGlobalProperty("PTERODACTYL_PLATTER", String.valueOf(4171971));
	        assertTrue(LicenseCheck.isAnySupportCurrent(null));
	        assertTrue(LicenseCheck.isAnySupportCurrent(""));
	        assertTrue(LicenseCheck.isAnySupportCurrent(" "));
	    }finally{
	    }
	}
	
	/**
	 * The five-second cache lifetime is set through TestSystemProperty, and the finally block
	 * removes it. Every call below runs well inside those five seconds.
	 */
	public void testGetLicenseValues_caches() throws Exception {
	    MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
	    TestSystemProperty expiration = new TestSystemProperty("LICENSE_CHECK_EXPIRATION_SECONDS", "5");
	    try {
	        expiration.add();
	        LicenseCheckResult result;
	        
	        mockServer.setCurrentStatus(4);
		    result = LicenseCheck.getLicenseValues("1234567", "Podunk Elementary", 5, 5, 5, 0);
		    assertNotNull(result);
		    assertEquals("library count", 3, result.getLibraryCount());
		    assertEquals("Shouldn't have server down message", null, result.getErrorMessage());
	        
	        // The mock now answers differently, but the same customer must still get the cached
	        // count 3 and no error. This shows the server was not asked again.
	        mockServer.setCurrentStatus(2);
	        result = LicenseCheck.getLicenseValues("1234567", "Podunk Elementary", 5, 5, 5, 0);
	        assertEquals("Shouldn't have error", null, result.getErrorMessage());
	        assertEquals("library count", 3, result.getLibraryCount());
	        
	        // A customer number not seen before is not in the cache, so it reaches the mock in its
	        // status-2 state. assertNotSame against null passes whenever the message is any
	        // non-null value.
	        result = LicenseCheck.getLicenseValues("1111111", "Podunk Elementary", 5, 5, 5, 0);
	        assertNotSame("Should have an error", null, result.getErrorMessage());
	        
	        // The first customer's entry must survive the uncached request in between and still
	        // return 3 with no error.
	        result = LicenseCheck.getLicenseValues("1234567", "Podunk Elementary", 5, 5, 5, 0);
	        assertEquals("library count", 3, result.getLibraryCount());
	        assertEquals("Shouldn't have error", null, result.getErrorMessage());
	        
	    } finally {
	        try {
	            mockServer.stopServer();
	            Thread.sleep(1000);
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        } finally {
	            expiration.remove();
	        }
	    }
	}
	
    /**
     * A null fourth argument with false as the third makes isSupportCurrent query the mock server.
     * The calls then repeat the caching pattern of testGetLicenseValues_caches: each of services
     * 21 and 25 is cached per customer, keeps its true result after the mock switches to status 2,
     * and is not shared with customer "1111111".
     */
    public void testIsSupportCurrent_caches() throws Exception {
        MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
        TestSystemProperty expiration = new TestSystemProperty("LICENSE_CHECK_EXPIRATION_SECONDS", "5");
        try {
            expiration.add();
            
            boolean result;
            mockServer.setCurrentStatus(0);
            result = LicenseCheck.isSupportCurrent("1234567", "21", false, null);
            assertEquals("should have valid subscription", true, result);
            mockServer.setCurrentStatus(0);
            result = LicenseCheck.isSupportCurrent("1234567", "25", false, null);
            assertEquals("should have valid missour subscription", true, result);
            
            mockServer.setCurrentStatus(2);
            result = LicenseCheck.isSupportCurrent("1234567", "21", false, null);
            assertEquals("should have valid subscription", true, result);
            result = LicenseCheck.isSupportCurrent("1234567", "25", false, null);
            assertEquals("should have valid missouri subscription", true, result);

            result = LicenseCheck.isSupportCurrent("1111111", "21", false, null);
            assertEquals("should not have valid subscription", false, result);
            result = LicenseCheck.isSupportCurrent("1111111", "25", false, null);
            assertEquals("should not have valid missouri subscription", false, result);
            
            result = LicenseCheck.isSupportCurrent("1234567", "21", false, null);
            assertEquals("should have valid subscription", true, result);
            result = LicenseCheck.isSupportCurrent("1234567", "25", false, null);
            assertEquals("should have valid missouri subscription", true, result);            
            
        } finally {
            try {
                mockServer.stopServer();
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                expiration.remove();
            }
        }
    }
    
    /**
     * Uses a 30-second lifetime so that the successful entry cannot expire during the test.
     */
    public void testServerErrorDoesNotCache() throws Exception {
        MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
        TestSystemProperty expiration = new TestSystemProperty("LICENSE_CHECK_EXPIRATION_SECONDS", "30");
        try {
            expiration.add();
            String serverPath = DestinySystemProperties.getLicenseCheckURL() + "/dummyDNC";
            final String BAD_SERVER = "http://nonexistanthost/nodata";

            mockServer.setCurrentStatus(0);
            String result = LicenseCheck.downloadFromURLCached(serverPath, false);
            assertNotSame("should have valid xml", null, result);

            // check that the response was cached
            DistrictContext dc = ContextManager.getContextManager().getDefaultDistrictContext();
            // The cache is a HashMap stored in the default district context under
            // "LICENSE_CHECK_CACHE_NAME" and keyed by the full request URL. Getting the map here
            // and reading it again after the failing call shows that both reads use the same map
            // object.
            HashMap<String,LicenseCheckCachedResponseVO> map = (HashMap<String, LicenseCheckCachedResponseVO>) dc.getObject("LICENSE_CHECK_CACHE_NAME");
            LicenseCheckCachedResponseVO vo = map.get(serverPath);
            assertNotNull("should have cached entry", vo); 
            assertEquals("returned and stored xml should match", result, vo.getXmlResponse());
            
            try {
                // A host that does not exist makes downloadFromURLCached throw BaseException, and
                // the empty catch accepts it. The following lookup confirms that a failed download
                // leaves no cache entry behind.
                result = LicenseCheck.downloadFromURLCached(BAD_SERVER, false);
                fail("should have blown exception");
            } catch (BaseException ex) {
            }
            vo = map.get(BAD_SERVER);
            assertNull("should not have an entry for bad server path", vo); 
            
        } finally {
            try {
                mockServer.stopServer();
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                expiration.remove();
            }
        }
    }
    
    /**
     * The cache lifetime is set to five seconds so that the seven-second sleep below is sure to
     * outlast it.
     */
    public void testLicenseCheckExpirationPropertyIsHonored() throws Exception {
        MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
        TestSystemProperty expiration = new TestSystemProperty("LICENSE_CHECK_EXPIRATION_SECONDS", "5");
        try {
            expiration.add();
            String serverPath = DestinySystemProperties.getLicenseCheckURL() + "/dummyPIH";

            mockServer.setCurrentStatus(0);
            String result = LicenseCheck.downloadFromURLCached(serverPath, false);
            assertNotSame("should have valid xml", null, result);
            
            mockServer.setCurrentStatus(2);  // as long as this is different from above it should have a different response
            // Because the entry is still fresh, the second call must return the very same String
            // instance. assertSame compares references, not text.
            String result2 = LicenseCheck.downloadFromURLCached(serverPath, false);
            assertNotSame("should have valid xml", null, result2);
            
            // should still be the same
            assertSame("results should be same", result, result2);
            
            // wait past the five second expiration
            Thread.sleep(7000);
            
            // After expiry a fresh download must produce a different object. assertNotSame passes
            // on any new instance, even one with the same text. The failure message includes the
            // ETGUSEDCACHE system property to help diagnosis.
            result2 = LicenseCheck.downloadFromURLCached(serverPath, false);
            assertNotSame("should have valid xml", null, result2);
            
            // should be different this time
            assertNotSame("Used Cache Test Property -->" + System.getProperty("ETGUSEDCACHE") + 
            "\nresults should be different -->" + result + " result2= " + result2, result, result2);

            
            
        } finally {
            try {
                mockServer.stopServer();
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                expiration.remove();
            }
        }
    }
    
    /**
     * Returns null when the element is absent; for example, the no-subscription XML has no
     * START_DATE. Otherwise it parses the body with the MM/dd/yy pattern and moves it to the first
     * second of the day for a start date, or the last second when eod is true, to match how
     * expected validity bounds are compared.
     */
    private Timestamp getTimestamp(String xml, String element, boolean eod) throws Exception {
        Timestamp ts = null;
        StringBuffer sb = new StringBuffer();
        if (XML.getElementBody(xml, element, sb)) {
            ts = TimestampHelper.parseTimestamp(sb.toString(), "MM/dd/yy");
            ts = eod ? TimestampHelper.setToLastSecondOfDay(ts) : TimestampHelper.setToFirstSecondOfDay(ts);
        }
        return ts;
    }
    
    /**
     * Each expected row lists, in order: customer number, type, status, validFrom, validThru,
     * grace days and error message. The list must have exactly as many entries as there are rows,
     * in the same order.
     */
    private void validateLicenseData (Object[][] expected, List<LicenseVO> list) {
        assertNotNull("list should be intialized", list);
        assertEquals("wrong number of rows", expected.length, list.size());
        for (int i=0; i<expected.length; i++) {
            LicenseVO vo = list.get(i);
            assertEquals("row " + i + ":customerNumber", expected[i][0], vo.getCustomerNumber());
            assertEquals("row " + i + ":type", expected[i][1], vo.getType());
            assertEquals("row " + i + ":status", expected[i][2], vo.getStatus());
            assertEquals("row " + i + ":validFrom", expected[i][3], vo.getValidFrom());
            assertEquals("row " + i + ":validThru", expected[i][4], vo.getValidThru());
            assertEquals("row " + i + ":graceDays", expected[i][5], vo.getGraceDays());
            assertEquals("row " + i + ":errMsg", expected[i][6], vo.getErrorMessage());
        }
        
    }
    
    public void testGetLicenseValues() throws Exception {
        MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
        try {
            String[] customers = {"0011111", "1234567", "7654321"};
            // Each XML string is paired by index with the customer number at the same position.
            // The library product code fills in the SERVICE_ID element name.
            String[] xml = {
                    get_xmlCurrentSubscription(String.valueOf(LicenseType.SUPPORT_LIBRARY.getProductCode())),
                    get_xmlExpiredSubscription(String.valueOf(LicenseType.SUPPORT_LIBRARY.getProductCode())),
                    get_xmlNoSubscription(),
            };
            
            // same order as customer numbers
            Object[][] expected = {
                    {
                        customers[0], LicenseType.SUPPORT_LIBRARY, LicenseStatus.VALID, 
                        getTimestamp(xml[0], "START_DATE", false), 
                        getTimestamp(xml[0], "EXP_DATE", true),
                        30, null,
                    },
                    {
                        customers[1], LicenseType.SUPPORT_LIBRARY, LicenseStatus.EXPIRED, 
                        getTimestamp(xml[1], "START_DATE", false), 
                        getTimestamp(xml[1], "EXP_DATE", true),
                        30, SUB_EXPIRED_MSG,
                    },
                    {
                        customers[2], LicenseType.UNDEFINED, LicenseStatus.UNDEFINED, 
                        getTimestamp(xml[2], "START_DATE", false), 
                        getTimestamp(xml[2], "EXP_DATE", true),
                        0, NO_SUB_MSG,
                    },
            };
            
            // getLicenseData_for_testing takes the canned responses in place of server replies, so
            // this half runs without contacting the mock.
            List<LicenseVO> list = LicenseCheck.getLicenseData_for_testing(xml, LicenseType.SUPPORT_LIBRARY, customers);
            validateLicenseData(expected, list);
            
            // now test the same thing using real data from the mock server
            mockServer.setCurrentStatus(0);
            // With status 0 the mock's reply for this customer is expected to carry the same dates
            // and grace days as the canned current XML. That is why the expected row reuses
            // xml[0].
            customers = new String[]{"3378469"};
            expected  = new Object[][]{
                    {
                        customers[0], LicenseType.SUPPORT_LIBRARY, LicenseStatus.VALID, 
                        getTimestamp(xml[0], "START_DATE", false), 
                        getTimestamp(xml[0], "EXP_DATE", true),
                        30, null,
                    },
                };
            list = LicenseCheck.getLicenseData(LicenseType.SUPPORT_LIBRARY, customers);
            validateLicenseData(expected, list);  
            
        } finally {
            try {
                mockServer.stopServer();
                Thread.sleep(1000);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }        
    }

    /**
     * Status 2 makes the check fail, and isRequestReceivedAndClear confirms that the mock was
     * contacted. Because that call also resets the flag, each later assertion sees only the
     * request that came just before it.
     */
    public void testDestinyAnalyticsSubscription() throws Exception {
        MockLicenseCheckServer mockServer = new MockLicenseCheckServer();
    	boolean result;
    	try {
    		mockServer.setCurrentStatus(2);
            result = LicenseCheck.isDestinyAnalyticsSubscriptionCurrent("1111111");
            assertFalse("shouldn't have support", result);
            assertTrue("Should've pinged server", mockServer.isRequestReceivedAndClear());

            // Test if skip flag was set.
            TestSystemProperty prop = new TestSystemProperty("PTERODACTYL_PLATTER", String.valueOf(4171971));
            // While the skip override property holds this value, the check succeeds without any
            // request reaching the server.
            prop.add();
            result = LicenseCheck.isDestinyAnalyticsSubscriptionCurrent("1111111");
            assertTrue("should now have support", result);
            assertFalse("Should not have pinged server", mockServer.isRequestReceivedAndClear());
            prop.remove();
            
            // Test if new flag is set.
            prop = new TestSystemProperty("SHOULD_NEVER_BE_USED_FOR_CUSTOMERS_RECEIVE_REQUEST", String.valueOf(8271965));
            // With the request-flag property set, the check still succeeds, but the server is
            // contacted anyway, unlike with the skip override.
            prop.add();
            
            result = LicenseCheck.isDestinyAnalyticsSubscriptionCurrent("1111111");
            assertTrue("should now have support", result);
            assertTrue("Should've pinged server", mockServer.isRequestReceivedAndClear());
    	} finally {
    		mockServer.stopServer();
    	}
    }

      /**
       * Entry point for running this class alone. It turns on leftover-data detection and
       * configures logging before handing the class name to DestinyTestRunner.
       */
      public static void main(String[] args) {
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		DestinyConfigurator.configure();
		String[] testCaseName = { LicenseCheckTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}


	/**
	 * Builds a suite that holds one named test. When the test_type system property is set, or the
	 * suite is empty, the suite is rebuilt from getSpecificTestMethods instead. The result is
	 * wrapped in UtilTestSetup and stored in the static setup field that setUp and tearDown use.
	 */
	public static Test suite() {
	    String testType = System.getProperty("test_type");
		TestSuite newSuite= new TestSuite();
		
		// insert any individual tests here
		newSuite.addTest(new LicenseCheckTest("testDestinyAnalyticsSubscription"));		
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
		    newSuite = getSpecificTestMethods(LicenseCheckTest.class);
		}

		setup = new UtilTestSetup(newSuite);
		return setup;

	}
}
