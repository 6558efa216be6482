/*
 * Unit tests that fix how JsonHelper.parseJson turns a header-style string of the form "X-JSON:
 * {...}" into a flat map of string keys to string values. They cover plain pairs, extra spaces,
 * escaped quotes, commas inside quoted values and malformed input. One test calls json-simple
 * directly on a nested array to show the typed objects that library yields. Each test is
 * independent: setUp and tearDown only defer to DestinyTestCase, and suite() gathers the test
 * methods through DestinyTestCase.getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.client.quest.helper;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class JsonHelperTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Public constructor required to extend TestCase class
	 * 
	 * @param testName
	 *            String value that is the name of the test
	 */
	public JsonHelperTest(String testName) {
		super(testName);
	}

	/**
	 * Sets up the test fixture. (Called before every test case method.)
	 */
	public void setUp() throws Exception {
		super.setUp();
	}

	/**
	 * Tears down the test fixture. (Called after every test case method.)
	 */
	public void tearDown() throws Exception {
		super.tearDown();

	}
	
	public void testParseJson() throws Exception {
		// The "X-JSON: " prefix comes before the object, and the test expects it to be skipped.
		// Every value, boolean or quoted number alike, is expected back as its bare text, so false
		// becomes "false" and "6" becomes "6".
		String json = "X-JSON: {\"showNext\": false, \"pageEnd\": \"6\", \"showPrevious\": true}";
		Map<String, String> map = JsonHelper.parseJson(json);
		assertEquals("Incorrect # of params brought back", 3, map.size());
		assertTrue(map.containsKey("showNext"));
		assertEquals("false", map.get("showNext"));
		assertTrue(map.containsKey("pageEnd"));
		assertEquals("6", map.get("pageEnd"));
		assertTrue(map.containsKey("showPrevious"));
		assertEquals("true", map.get("showPrevious"));
	}
	
	public void testParseJsonArray() throws Exception {
		String json = "[{\"type\": 7, \"points\": {\"from\": \"3\", \"to\": \"4\"}, \"level\": {\"from\": \"1\", \"to\": \"2\"}}]";
		
		JSONArray a = (JSONArray) JSONValue.parse(json);
		
		JSONObject obj = (JSONObject) a.get(0);
		// json-simple parses whole numbers as Long, so the cast to Long is needed before intValue;
		// the nested "from" and "to" values were quoted in the input and stay Strings.
		assertEquals("type", 7, ((Long) obj.get("type")).intValue());
		
		JSONObject points = (JSONObject) obj.get("points");
		assertEquals("from", "3", points.get("from"));
		assertEquals("to", "4", points.get("to"));
		
		JSONObject level = (JSONObject) obj.get("level");
		assertEquals("from", "1", level.get("from"));
		assertEquals("to", "2", level.get("to"));
	}
	
	public void testParseJsonWithSpacesAndEscapedQuotes() throws Exception {
		// After Java unescaping, the JSON value reads "\"hello\"". The expected map value drops
		// the backslashes but keeps the inner quotes, and the extra spaces after the brace are
		// ignored.
		String json = "X-JSON: {  \"showNext\": false, \"pageEnd\": \"\\\"hello\\\"\" }";
		Map<String, String> map = JsonHelper.parseJson(json);
		assertEquals("Incorrect # of params brought back", 2, map.size());
		assertTrue(map.containsKey("showNext"));
		assertEquals("false", map.get("showNext"));
		assertTrue(map.containsKey("pageEnd"));
		assertEquals("\"hello\"", map.get("pageEnd"));	}
	
	public void testParseJsonWithEscapedQuotesInNonStringValue() throws Exception {
		String json = "X-JSON: {  \"showNext\": fa\"lse, \"pageEnd\": \"a\"b } ";
		Map<String, String> map = JsonHelper.parseJson(json);
		// A stray quote inside an unquoted value makes the whole input unusable. The expected
		// result is an empty map, not the pairs that came before it.
		assertEquals("Incorrect # of params brought back", 0, map.size());
	}	
	
	public void testParseJsonWithComma() throws Exception {
		// The comma inside the quoted "2,128" must not split a pair, so all seven keys survive and
		// that value keeps its comma.
		String json = "X-JSON: {\"showNext\": true, \"pageEnd\": \"10\", \"pageNumber\": 0, \"totalCount\": \"2,128\", \"pageStart\": \"1\", \"cacheRun\": 1, \"showPrevious\": false}";
		Map<String, String> map = JsonHelper.parseJson(json);
		assertEquals("Incorrect # of params brought back", 7, map.size());
		assertTrue(map.containsKey("showNext"));
		assertEquals("2,128", map.get("totalCount"));
	}	

	
	/**
	 * Main test runner
	 * 
	 * @param args
	 *            String array of command line arguments
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { JsonHelperTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Suite method to setup tests
	 * 
	 * @return Test
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch is
		// always taken whatever testType holds; the returned suite is whatever
		// getSpecificTestMethods selects for this class.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(JsonHelperTest.class);
		}
		return newSuite;
	}

}
