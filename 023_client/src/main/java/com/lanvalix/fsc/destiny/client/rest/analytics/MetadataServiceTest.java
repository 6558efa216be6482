package com.lanvalix.fsc.destiny.client.rest.analytics;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MetadataServiceTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_MODE = "DISTRICT";

    public MetadataServiceTest(String testName) {
        super(testName);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testIsClientOnLocalHost() throws Exception {
        MetadataService service = new MetadataService();
        assertTrue("Local Host: 127.0.0.1", service.isClientOnLocalhost("127.0.0.1"));
        assertTrue("Local Host(IPV6) 0:0:0:0:0:0:0:1", service.isClientOnLocalhost("0:0:0:0:0:0:0:1"));
        // Expected to be false only while DA_ALLOWED_CLIENT_ADDR_REGEX is unset, which is why the
        // other tests clear it afterwards.
        assertFalse("Not On Localhost, 10.1.1.5", service.isClientOnLocalhost("10.1.1.5"));
    }

    public void testOverrideClientAddressWithSystemProperty() throws Exception {
        MetadataService service = new MetadataService();
        System.setProperty("DA_ALLOWED_CLIENT_ADDR_REGEX", "10\\.1\\.1\\.\\d{1,3}");
        try {
            assertTrue("RegEx should be respected, and we should allow this IP", service.isClientOnLocalhost("10.1.1.5"));
            assertTrue("Should always allow 127.0.0.1, even when override system property is set", service.isClientOnLocalhost("127.0.0.1"));
            assertTrue("Should always allow 0:0:0:0:0:0:0:1, even when override system property is set", service.isClientOnLocalhost("0:0:0:0:0:0:0:1"));
        } finally {
            System.getProperties().remove("DA_ALLOWED_CLIENT_ADDR_REGEX");
        }
    }

    public void testOverrideClientAddressWithBadSystemProperty() throws Exception {
        MetadataService service = new MetadataService();
        // The unclosed bracket makes this an invalid java.util.regex pattern, yet the test expects
        // loopback addresses to stay accepted.
        System.setProperty("DA_ALLOWED_CLIENT_ADDR_REGEX", "[ this is not a good regex");
        try {
            assertTrue("Even with a bad regular expression 127.0.0.1 should be ok", service.isClientOnLocalhost("127.0.0.1"));
            assertTrue("Even with a bad regular expression 0:0:0:0:0:0:0:1 should be ok", service.isClientOnLocalhost("0:0:0:0:0:0:0:1"));
        } finally {
            System.getProperties().remove("DA_ALLOWED_CLIENT_ADDR_REGEX");
        }
    }

    public static void main(String[] args) {
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        String[] testCaseName = { MetadataServiceTest.class.getName() };
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and this condition is
        // always true. The suite returned therefore always comes from getSpecificTestMethods.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = DestinyTestCase.getSpecificTestMethods(MetadataServiceTest.class);
        }
        return newSuite;
    }
}
