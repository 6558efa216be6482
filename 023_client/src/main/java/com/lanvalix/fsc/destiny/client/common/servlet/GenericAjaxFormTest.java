/*
 * Unit tests for the JSON helpers used by TestAjaxForm. A SimpleMockHttpServletResponse is
 * assigned to the form's response field, and the X-JSON header the form writes is read back
 * through TESTONLY_getHeaders. Each test builds a map of numbers, strings, lists or nested maps,
 * calls addJSONParameters, and compares the header text exactly, so key order and escaping are
 * both part of what is checked. Null, empty and oversized input must leave no header at all.
 */
package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.data.SimpleMockHttpServletResponse;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class GenericAjaxFormTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Set by suite(); no test in this class reads it.
	 */
	private static BaseTestSetup setup = null;

	public GenericAjaxFormTest(String testName) {
		super(testName);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testConvertToJSON_NullParams() throws Exception {

		// convertToJSON is static, so the instance built here plays no part in the call. A null
		// argument must yield the empty string.
		new TestAjaxForm();

		assertEquals(
			"should return empty string",
			"",
			TestAjaxForm.convertToJSON(null));
	}

	public void testAddJSONParameters_SimpleMap() throws Exception {
		TestAjaxForm form = new TestAjaxForm();

		SimpleMockHttpServletResponse response =
			new SimpleMockHttpServletResponse(null);
		// The form's response field is pointed at this mock so that the header the form writes can
		// be inspected afterwards.
		form.response = response;

		// TreeMap keeps its keys sorted, which fixes the key order that the expected JSON strings
		// rely on.
		Map<String, Object> map = new TreeMap<String, Object>();
		// A Long is written as a bare number: 100 becomes {"siteID":100}, with no quotes around
		// the value.
		map.put("siteID", new Long(100));

		form.addJSONParameters(map);

		HashMap headers = response.TESTONLY_getHeaders();
		String jsonHeader = (String) headers.get("X-JSON");

		assertEquals(
			"JSON header",
			"{\"siteID\":100}",
			jsonHeader);

		// Calling again with a second key must leave a header holding the whole map, not an
		// appended copy. Double quotes become \" and CR LF becomes \r\n, while the apostrophe
		// stays as it is.
		map.put("siteName", "Here is \"my\" test's text.\r\nAnd Here is more text");

		form.addJSONParameters(map);

		headers = response.TESTONLY_getHeaders();
		jsonHeader = (String) headers.get("X-JSON");

		assertEquals(
			"JSON header",
			"{\"siteID\":100,\"siteName\":\"Here is \\\"my\\\" test's text.\\r\\nAnd Here is more text\"}",
			jsonHeader);
	}

	public void testAddJSONParameters_SimpleList() throws Exception {
		TestAjaxForm form = new TestAjaxForm();

		SimpleMockHttpServletResponse response =
			new SimpleMockHttpServletResponse(null);
		form.response = response;

		// A List becomes a JSON array in insertion order. The value "100" stays quoted because it
		// is a String, unlike the Long in the test above.
		List<String> itemList = new ArrayList<String>();
		itemList.add("100");
		itemList.add("Cheeseburger");

		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("items", itemList);

		form.addJSONParameters(map);

		HashMap headers = response.TESTONLY_getHeaders();
		String jsonHeader = (String) headers.get("X-JSON");

		assertEquals(
			"JSON header",
			"{\"items\":[\"100\",\"Cheeseburger\"]}",
			jsonHeader);
	}

	public void testAddJSONParameters_ComplexList() throws Exception {
		TestAjaxForm form = new TestAjaxForm();

		SimpleMockHttpServletResponse response =
			new SimpleMockHttpServletResponse(null);
		form.response = response;

		// A list of maps becomes an array of objects, with one object per map in list order.
		List<Map<String, String>> itemList =
			new ArrayList<Map<String, String>>();

		Map<String, String> item1 = new HashMap<String, String>();
		Map<String, String> item2 = new HashMap<String, String>();

		item1.put("title", "My Title");
		item1.put("isbn", "123");

		item2.put("title", "His Title 2");
		item2.put("isbn", "5478");

		itemList.add(item1);
		itemList.add(item2);

		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("items", itemList);

		form.addJSONParameters(map);

		HashMap headers = response.TESTONLY_getHeaders();
		String jsonHeader = (String) headers.get("X-JSON");

		assertEquals(
			"JSON header",
			"{\"items\":[{\"title\":\"My Title\",\"isbn\":\"123\"},{\"title\":\"His Title 2\",\"isbn\":\"5478\"}]}",
			jsonHeader);
	}

	public void testAddJSONParameters_NestedMap() throws Exception {
		TestAjaxForm form = new TestAjaxForm();

		SimpleMockHttpServletResponse response =
			new SimpleMockHttpServletResponse(null);
		form.response = response;

		Map<String, Object> submap = new TreeMap<String, Object>();
		submap.put("title", "Title");
		submap.put("author", "Author");
		submap.put("number", new Long(12));

		// The nested TreeMap is written as an inner object. Sorting puts record0 before siteID at
		// the top level and author, number, title inside.
		Map<String, Object> map = new TreeMap<String, Object>();
		map.put("siteID", new Long(100));
		map.put("record0", submap);

		form.addJSONParameters(map);

		HashMap headers = response.TESTONLY_getHeaders();
		String jsonHeader = (String) headers.get("X-JSON");

		assertEquals(
			"JSON header",
			"{\"record0\":{\"author\":\"Author\",\"number\":12,\"title\":\"Title\"},\"siteID\":100}",
			jsonHeader);
	}

	public void testAddJSONParameters_BasicErrorChecking() throws Exception {
		TestAjaxForm form = new TestAjaxForm();

		SimpleMockHttpServletResponse response =
			new SimpleMockHttpServletResponse(null);
		form.response = response;

		//→→ run against a null map
		form.addJSONParameters((Map) null);

		HashMap headers = response.TESTONLY_getHeaders();

		//→ there should be no JSON header
		assertEquals(
			"Null map should not add JSON header",
			false,
			headers.containsKey("X-JSON"));

		//→→ run against an empty map
		Map<String, Object> map = new HashMap<String, Object>();
		form.addJSONParameters(map);

		// The same response is reused, so this check confirms that neither the null-map call nor
		// the empty-map call added a header.
		headers = response.TESTONLY_getHeaders();

		assertEquals(
			"Empty map should not add JSON header",
			false,
			headers.containsKey("X-JSON"));

		//→→ run against a map with a string that is larger than 4k
		map.clear();
		// With 4088 characters in the value, the JSON {"siteName":"..."} is at least 4103
		// characters long: 1 brace, 10 for the quoted key, the colon, 2 quotes, the 4088
		// characters and the closing brace. That is past 4096, so no header may be written.
		map.put("siteName", RandomHelper.getChars(4088));
		form.addJSONParameters(map);

		headers = response.TESTONLY_getHeaders();
		assertEquals(
			"Headers should not contain huge (> 4k) JSON header",
			false,
			headers.containsKey("X-JSON"));

	}

	public static void main(String[] args) {
		DestinyConfigurator.configure();
		// Configures logging, then hands this class name to DestinyTestRunner.
		String[] testCaseName = { GenericAjaxFormTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// The new suite is empty, so this condition holds and getSpecificTestMethods always fills
		// the suite.
		if ((testType != null)
			|| (newSuite == null)
			|| (newSuite.countTestCases() < 1)) {

			newSuite = getSpecificTestMethods(GenericAjaxFormTest.class);
		}

		// The test methods do not read setup, but BaseTestSetup still wraps the suite that is
		// returned.
		setup = new BaseTestSetup(newSuite);

		return setup;
	}

}
