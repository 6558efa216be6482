/*
 * Tests JavascriptHelper's conversion of a name-to-value map into a JavaScript object literal,
 * plus its removeNewLines and escapeQuotes string helpers. Each buildJSOptions case shows how one
 * kind of value is rendered: strings double-quoted, numbers bare, function source inserted as it
 * is, arrays in brackets and a points range as a $R call. The string helpers are checked on null,
 * empty and plain input before the inputs they change.
 */
package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterAR;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterReadingProgram;
import com.lanvalix.fsc.destiny.util.QuizPointValue;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class JavascriptHelperTest extends DestinyTestCase {

    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /***************************************************************************
     * Constructs a test case
     * 
     * @param name
     *            name of the test
     */
    public JavascriptHelperTest(String name) {
        super(name);
    }

    /***************************************************************************
     * Set up method. Called before each test.
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /***************************************************************************
     * Tear down method. Called after each test method.
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testBuildJSOptions() throws Exception {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        // An empty map gives just the braces.
        assertEquals("{}", JavascriptHelper.buildJSOptions(paramMap));
        
        paramMap.put("stringParam", "a string");
        assertEquals("{stringParam: \"a string\"}", JavascriptHelper.buildJSOptions(paramMap));
        
        paramMap.put("numericParam", new Long(10));
        paramMap.put("functionParam", "function() {\r\n   this.dosomething();\r\n}");
        // HashMap iteration order is unspecified, so with three entries the result is checked by
        // its braces and by each "name: value" piece rather than as one exact string.
        String result = JavascriptHelper.buildJSOptions(paramMap);
        assertTrue(StringHelper.startsWith(result, "{"));
        assertTrue(StringHelper.endsWith(result, "}"));
        assertTrue(StringHelper.contains(result, "stringParam: \"a string\""));
        assertTrue(StringHelper.contains(result, "numericParam: 10"));
        // The function source is expected unquoted with its \r\n breaks kept, unlike the plain
        // string, which is wrapped in double quotes.
        assertTrue(StringHelper.contains(result, "functionParam: function() {\r\n   this.dosomething();\r\n}"));
    }
    
    public void testRemoveNewLines()
    {
        assertEquals(null, JavascriptHelper.removeNewLines(null));
        assertEquals("", JavascriptHelper.removeNewLines(""));
        assertEquals("This string does not have new lines", JavascriptHelper.removeNewLines("This string does not have new lines"));
        
        //Test:  \r\n
        String input = "This is a string\r\nwith new lines";
        assertEquals("This is a string with new lines", JavascriptHelper.removeNewLines(input));

        //test multiple
        input = "This is  a \tstring\r\n \r\r\n with new lines";
        // Any run of spaces, tabs, \r and \n collapses to one space; for example "a \tstring\r\n
        // \r\r\n with" becomes "a string with", and the double space in "is  a" also shrinks to
        // one.
        assertEquals("This is a string with new lines", JavascriptHelper.removeNewLines(input));
        
        //Test \r\n 
        input = "This is a string \r\nwith new lines";
        assertEquals("This is a string with new lines", JavascriptHelper.removeNewLines(input));
        
        //Test: \r
        input = "This is a  string \rwith new lines";
        assertEquals("This is a string with new lines", JavascriptHelper.removeNewLines(input));
        
        //Test: \r
        input = "This is a string\rwith new lines";
        assertEquals("This is a string with new lines", JavascriptHelper.removeNewLines(input));
        
        //Test: \n
        input = "This is a string \nwith new lines";
        assertEquals("This is a string with new lines", JavascriptHelper.removeNewLines(input));
        
        //test: \n
        input = "This is a string\nwith new lines";
        assertEquals("This is a string with new lines", JavascriptHelper.removeNewLines(input));
    }
    
    public void testStringArray()
    {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("param", new String[] {"param1","param2"});
        // String array elements are single-quoted and joined by ", " inside square brackets.
        assertEquals("{param: ['param1', 'param2']}", JavascriptHelper.buildJSOptions(paramMap));
    }

    public void testDoubleArray()
    {
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("param", new Double[] {new Double(10.0),new Double(20.0)});
        // Double elements print in their decimal form, so 10.0 stays "10.0" rather than "10".
        assertEquals("{param: [10.0, 20.0]}", JavascriptHelper.buildJSOptions(paramMap));
    }

    public void testRangeObject()
    {
        // The range gets 10.0, 50.0 and 100.0, and the expected "$R(10.0, 100.0, false)" uses only
        // 10.0 and 100.0 as its ends, so 50.0 does not appear.
        VopacLimiterReadingProgram rpLimiter= new VopacLimiterAR();
        rpLimiter.getPointsRange().add(new QuizPointValue("10.0"));
        rpLimiter.getPointsRange().add(new QuizPointValue("50.0"));
        rpLimiter.getPointsRange().add(new QuizPointValue("100.0"));
        Map<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("param", rpLimiter.getPointsRange());
        assertEquals("{param: $R(10.0, 100.0, false)}", JavascriptHelper.buildJSOptions(paramMap));        
    }
    
    public void testEscapeQuotes()
    {
        assertEquals(null, JavascriptHelper.escapeQuotes(null));
        assertEquals("", JavascriptHelper.escapeQuotes(""));
        assertEquals("This string does not have quotes", JavascriptHelper.escapeQuotes("This string does not have quotes"));
        
        String input = "This is 'a' string \"with \"quotes\"";
        // Only double quotes gain a backslash; the single quotes around "a" are left as they are.
        assertEquals("This is 'a' string \\\"with \\\"quotes\\\"", JavascriptHelper.escapeQuotes(input));        
    }
    
    /**
     * Runs only this class: DestinyConfigurator.configure() is called first, then
     * DestinyTestRunner receives the class name.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { JavascriptHelperTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // newSuite is empty here, so the condition always holds and every run uses
        // getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // if there is no testType setup this provides a _complete_ list of test cases
            newSuite = getSpecificTestMethods(JavascriptHelperTest.class);
        }
        return newSuite;
    }
}
