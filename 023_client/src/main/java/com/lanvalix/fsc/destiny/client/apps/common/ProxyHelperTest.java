package com.lanvalix.fsc.destiny.client.apps.common;

import com.lanvalix.fsc.destiny.client.apps.install.InstallSpecs;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is a test for the ProxyHelper class
 * 
 * 
 */
public final class ProxyHelperTest extends DestinyTestCase{

    /**
    * The constant indicates what kind of tests are to be run from this class
    * when running <code>ant run-server-tests</code> or <code>ant run-clients-tests</code> .
    * 
    */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Flag which is used to indicate this class can be run as a 
     * <em>stand-alone</em>.
     */
    public static final boolean RUNS_STANDALONE = true;
    
    
    private static BaseTestSetup setup = null; 
    
    /**
     * Constructor that does nothing
     */
    public ProxyHelperTest(String sTestName)
    {
        super(sTestName);
    }

    /**
     * Setup the tests.
     */
    public void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * The teardown method for JUnit
     */
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Test if the proxy is needed for our tests
     *
     */
    public void testIsProxyNeeded() throws Exception
    {
        // The override flag decides isProxyNeeded in both directions, as the two checks show.
        InstallSpecs.setOverrideProxyNeeded(true);
        assertEquals(true, ProxyHelper.isProxyNeeded());
        InstallSpecs.setOverrideProxyNeeded(false);
        assertEquals(false, ProxyHelper.isProxyNeeded());
    }

    /**
     * Test the validate method
     * 
     */
    public void testValidateProxy() throws Exception
    {
        //null host, valid port
        assertEquals("You need to enter a proxy address and a port number.", ProxyHelper.validateProxy(null, "80", "proxyuser","test"));
        //valid host, null port
        assertEquals("You need to enter a proxy address and a port number.", ProxyHelper.validateProxy("127.0.0.1", null, "proxyuser","test"));
        
        //valid host, non-numeric port
        assertEquals("Proxy port must contain only numbers.", ProxyHelper.validateProxy("127.0.0.1", "aaa", "proxyuser","test"));
        
        // The flag is static and is left true when this test ends.
        InstallSpecs.setOverrideProxyNeeded(true);
        assertNull("Did not expect error message with override",ProxyHelper.validateProxy("255.255.255.255", "81", "proxyuser","test"));
    }
   
    /**
     * A test runner for this test case
     *
     *@param args  The command line arguments
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = {ProxyHelperTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Statically define what tests are to run.
     *
     *@return  a junit suite
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(ProxyHelperTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
