/*
 * Checks PropertyHelper's typed lookups on a java.util.Properties object and its conversion
 * between Properties and a simple XML form. Each test builds its own Properties, so no state is
 * shared between tests. An absent key yields the supplied default, or a BaseException when the
 * required flag is true.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * PropertyHelperTest - Runs JUnits for the PropertyHelper class.
 * 
 */
public class PropertyHelperTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * PropertyHelperTest
     * 
     * @param name The name of the test case.
     */
    public PropertyHelperTest(String name) {
        super(name);
    }

    /**
     * Test case for getPropertyAsBoolean
     */
    public void testGetBoolean() throws Exception {
        final String KEY = "KEY";
        Properties props = new Properties();

        // Test defaults
        assertFalse(PropertyHelper.getPropertyAsBoolean(props, KEY, Boolean.FALSE).booleanValue());
        // With the key still absent, the default is returned as given, so TRUE in gives true out.
        assertTrue(PropertyHelper.getPropertyAsBoolean(props, KEY, Boolean.TRUE).booleanValue());

        // test for null gets you null
        assertNull(PropertyHelper.getPropertyAsBoolean(props, KEY, null));

        // Test failure for required
        try {
            // The fourth argument marks the property as required, so an absent key with a null
            // default throws BaseException instead of returning null.
            PropertyHelper.getPropertyAsBoolean(props, KEY, null, true);
            fail("Expected an exception when the property is not found");
        } catch (BaseException e) {
            // Good
        }

        // Test values
        props.setProperty(KEY, "true");
        assertTrue(PropertyHelper.getPropertyAsBoolean(props, KEY, null).booleanValue());
        // Upper-case "TRUE" also reads as true, so the boolean parse ignores case.
        props.setProperty(KEY, "TRUE");
        assertTrue(PropertyHelper.getPropertyAsBoolean(props, KEY, null).booleanValue());

        // Text that is not a boolean reads as false rather than falling back to the null default;
        // a null here would make booleanValue() throw NullPointerException.
        props.setProperty(KEY, "123");
        assertFalse(PropertyHelper.getPropertyAsBoolean(props, KEY, null).booleanValue());

    }

    /**
     * Test case for getPropertyAsString
     * 
     * @throws Exception
     */
    public void testGetPropertyAsString() throws Exception {
        final String KEY = "KEY";
        Properties props = new Properties();

        // Test defaults
        assertEquals("USD", PropertyHelper.getPropertyAsString(props, KEY, "USD"));

        // test for null gets you null
        assertNull(PropertyHelper.getPropertyAsString(props, KEY, null));

        // Test failure for required
        try {
            PropertyHelper.getPropertyAsString(props, KEY, null, true);
            fail("Expected an exception when the property is not found");
        } catch (BaseException e) {
            // Good
        }

        // Test values the property is never trimmed so these should remain unchanged
        props.setProperty(KEY, "USD");
        assertEquals("USD", PropertyHelper.getPropertyAsString(props, KEY, null));

        // The embedded space survives, so the value comes back exactly as stored.
        props.setProperty(KEY, "Crazy Glue");
        assertEquals("Crazy Glue", PropertyHelper.getPropertyAsString(props, KEY, null));

        props.setProperty(KEY, "1234567--889");
        assertEquals("1234567--889", PropertyHelper.getPropertyAsString(props, KEY, null));
    }

    /**
     * Test case for getPropertiesFromXML
     * 
     * @throws Exception
     */
    public void testGetPropertiesFromXML() throws Exception {
        // Two property elements, each with a name and value child, with spaces between some
        // elements.
        String xml = "" + "<properties>" + "   <property>" + "       <name>bob</name>" + "<value>sue</value>" + "   </property>" + "   <property>"
                + "       <name>dog</name>" + "<value>cat</value>" + "   </property>" + "</properties>";

        Properties p = PropertyHelper.getPropertiesFromXML(xml);

        // Each name becomes a key and each value its value, so two elements give exactly two
        // entries.
        assertEquals("Wrong number of properties", 2, p.size());
        assertEquals(true, p.containsKey("bob"));
        assertEquals("sue", p.getProperty("bob"));
        assertEquals(true, p.containsKey("dog"));
        assertEquals("cat", p.getProperty("dog"));
    }

    /**
     * Test case for setPropertiesToXML
     * 
     * @throws Exception
     */
    public void testSetPropertiesToXML() throws Exception {
        Properties p = new Properties();
        p.setProperty("bob", "sue");

        // test set -> xml
        String expected = "" + "<properties>" + "   <property>" + "       <name>bob</name>" + "<value>sue</value>" + "   </property>" + "</properties>";
        String actual = PropertyHelper.setPropertiesToXML(p);
        // Whitespace is stripped from both sides, so only the elements and text must match, not
        // the layout setPropertiesToXML produces.
        assertEquals(StringHelper.removeWhitespace(expected), StringHelper.removeWhitespace(actual));
    }

    public static void main(String[] args) {
        // Logging is configured before the runner starts so test output is logged.
        DestinyConfigurator.configure();
        String[] testCaseName = {PropertyHelperTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The new suite starts empty, so countTestCases() is 0 and this branch is always taken;
        // the returned suite always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(PropertyHelperTest.class);
        }
        return newSuite;
    }
}
