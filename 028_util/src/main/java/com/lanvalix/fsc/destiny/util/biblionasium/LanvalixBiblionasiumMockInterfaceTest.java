/*
 * Checks that a bulk import requested through LanvalixBiblionasiumAPIFactory reaches the mock
 * registered with it. Each test builds a fresh LanvalixBiblionasiumMockAPIImpl, hands it to the
 * factory with setMockInterface, writes a fixed JSON roster to a UTF-8 temp file and calls
 * bulkImport on the interface the factory returns. It then asks the mock what it recorded under
 * the same key. It expects the exact text of the file, and a context that is null for the
 * two-argument call and the given string for the three-argument one. The mock is registered before
 * getInterface is called, because the tests expect the returned interface to reach it.
 */
package com.lanvalix.fsc.destiny.util.biblionasium;

import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Checks that bulk imports sent through LanvalixBiblionasiumAPIFactory reach the mock given to it,
 * and that the mock records the uploaded text and the optional context.
 */
public class LanvalixBiblionasiumMockInterfaceTest extends DestinyTestCase

{

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public LanvalixBiblionasiumMockInterfaceTest(String name) {
		super(name);
	}

	/**
	 * Adds nothing to the base setup, since each test registers its own mock.
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();

	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Covers the two-argument bulkImport, which passes no context.
	 */
	public void testuploadFromMock() throws Exception {

	    // The roster holds two students and two teachers, and the students point at teachers
	    // through teacherGuids. The recorded payload is compared to this string with assertEquals,
	    // so every CRLF line ending and the spaces after the closing brace must survive the write
	    // to the file and back.
	    String JSON = null;
	    JSON =
	    "{\r\n" +
	    "    \"version\":\"1.0\",\r\n" +
	    "    \"date\":\"20160429142525.432\",\r\n" +
	    "    \"appId\":\"destiny-XXXX-XXXX\",\r\n" +
	    "    \"locationId\":\"BAB65A5B-81E8-4EBC-AC2C-FD69551EA8BC\",\r\n" +
	    "    \"locationName\":\"Sample Elementary School\",\r\n" +
	    "    \"students\":\r\n" +
	    "        [\r\n" +
	    "            {\r\n" +
	    "                \"userGuid\":\"12be5873-f441-4961-a125-53e68982d5be\",\r\n" +
	    "                \"userName\":\"jdoe5\",\r\n" +
	    "                \"firstName\":\"John\",\r\n" +
	    "                \"lastName\":\"Doe\",\r\n" +
	    "                \"middleName\":\"Jim\",\r\n" +
	    "                \"userGrade\":\"1st\",\r\n" +
	    "                \"teacherGuids\":[\"f793d371-e9ba-48e9-a496-e6e984b903ff\",\"77e12156-f00c-4179-96c5-d83bc97780dd\"]\r\n" +
	    "            },\r\n" +
	    "            {\r\n" +
	    "                \"userGuid\":\"2a37349c-acc2-4926-b5d6-c2484f0def89\",\r\n" +
	    "                \"userName\":\"mjohn\",\r\n" +
	    "                \"firstName\":\"Mary\",\r\n" +
	    "                \"lastName\":\"Johnson\",\r\n" +
	    "                \"middleName\":\"Laura\",\r\n" +
	    "                \"userGrade\":\"3rd\",\r\n" +
	    "                \"teacherGuids\":[\"f793d371-e9ba-48e9-a496-e6e984b903ff\"]\r\n" +
	    "            }\r\n" +
	    "        ],\r\n" +
	    "    \"teachers\":\r\n" +
	    "        [\r\n" +
	    "            {\r\n" +
	    "                \"userGuid\":\"f793d371-e9ba-48e9-a496-e6e984b903ff\",\r\n" +
	    "                \"userName\":\"rsmith3\",\r\n" +
	    "                \"firstName\":\"Richard\",\r\n" +
	    "                \"lastName\":\"Smith\",\r\n" +
	    "                \"middleName\":\"J\",\r\n" +
	    "                \"userEmail\":\"teacher1@district.example\",\r\n" +
	    "                \"siteLibrarian\":true\r\n" +
	    "            },\r\n" +
	    "            {\r\n" +
	    "                \"userGuid\":\"77e12156-f00c-4179-96c5-d83bc97780dd\",\r\n" +
	    "                \"userName\":\"jedwards\",\r\n" +
	    "                \"firstName\":\"Judy\",\r\n" +
	    "                \"lastName\":\"Edwards\",\r\n" +
	    "                \"userEmail\":\"teacher2@district.example\",\r\n" +
	    "                \"siteLibrarian\":false\r\n" +
	    "            }\r\n" +
	    "        ]\r\n" +
	    "}   \r\n";
        // A new mock for each test means getPayloadData and getPayloadContext see only this test's
        // upload.
        LanvalixBiblionasiumMockAPIImpl mock = new LanvalixBiblionasiumMockAPIImpl();
        LanvalixBiblionasiumAPIFactory.setMockInterface(mock);
        // The file is written in UTF-8, and the payload check below expects exactly this text
        // back.
        File ulfile = FileHelper.createTempFileFromString(JSON, "UTF-8");


	    
		// Fetched after setMockInterface, so that the factory returns an interface wired to this
		// mock.
		LanvalixBiblionasiumAPIInterface fapi = LanvalixBiblionasiumAPIFactory.getInterface();
		LanvalixBiblionasiumResponse fbr = fapi.bulkImport("bobo", ulfile);
		assertEquals(200, fbr.getStatus());

		// The payload is looked up with the same key, "bobo", that was passed to bulkImport.
		String payload = mock.getPayloadData("bobo");
		assertEquals(JSON, payload);
		assertNull("no parameter gives null context parameter", mock.getPayloadContext());
		


	}

    /**
     * Uses the same fixture and steps as testuploadFromMock, but calls the three-argument
     * bulkImport so that the mock also records a context string.
     */
    public void testuploadFromMockWithContext() throws Exception {

	    String JSON = null;
	    JSON =
	    "{\r\n" +
	    "    \"version\":\"1.0\",\r\n" +
	    "    \"date\":\"20160429142525.432\",\r\n" +
	    "    \"appId\":\"destiny-XXXX-XXXX\",\r\n" +
	    "    \"locationId\":\"BAB65A5B-81E8-4EBC-AC2C-FD69551EA8BC\",\r\n" +
	    "    \"locationName\":\"Sample Elementary School\",\r\n" +
	    "    \"students\":\r\n" +
	    "        [\r\n" +
	    "            {\r\n" +
	    "                \"userGuid\":\"12be5873-f441-4961-a125-53e68982d5be\",\r\n" +
	    "                \"userName\":\"jdoe5\",\r\n" +
	    "                \"firstName\":\"John\",\r\n" +
	    "                \"lastName\":\"Doe\",\r\n" +
	    "                \"middleName\":\"Jim\",\r\n" +
	    "                \"userGrade\":\"1st\",\r\n" +
	    "                \"teacherGuids\":[\"f793d371-e9ba-48e9-a496-e6e984b903ff\",\"77e12156-f00c-4179-96c5-d83bc97780dd\"]\r\n" +
	    "            },\r\n" +
	    "            {\r\n" +
	    "                \"userGuid\":\"2a37349c-acc2-4926-b5d6-c2484f0def89\",\r\n" +
	    "                \"userName\":\"mjohn\",\r\n" +
	    "                \"firstName\":\"Mary\",\r\n" +
	    "                \"lastName\":\"Johnson\",\r\n" +
	    "                \"middleName\":\"Laura\",\r\n" +
	    "                \"userGrade\":\"3rd\",\r\n" +
	    "                \"teacherGuids\":[\"f793d371-e9ba-48e9-a496-e6e984b903ff\"]\r\n" +
	    "            }\r\n" +
	    "        ],\r\n" +
	    "    \"teachers\":\r\n" +
	    "        [\r\n" +
	    "            {\r\n" +
	    "                \"userGuid\":\"f793d371-e9ba-48e9-a496-e6e984b903ff\",\r\n" +
	    "                \"userName\":\"rsmith3\",\r\n" +
	    "                \"firstName\":\"Richard\",\r\n" +
	    "                \"lastName\":\"Smith\",\r\n" +
	    "                \"middleName\":\"J\",\r\n" +
	    "                \"userEmail\":\"teacher1@district.example\",\r\n" +
	    "                \"siteLibrarian\":true\r\n" +
	    "            },\r\n" +
	    "            {\r\n" +
	    "                \"userGuid\":\"77e12156-f00c-4179-96c5-d83bc97780dd\",\r\n" +
	    "                \"userName\":\"jedwards\",\r\n" +
	    "                \"firstName\":\"Judy\",\r\n" +
	    "                \"lastName\":\"Edwards\",\r\n" +
	    "                \"userEmail\":\"teacher2@district.example\",\r\n" +
	    "                \"siteLibrarian\":false\r\n" +
	    "            }\r\n" +
	    "        ]\r\n" +
	    "}   \r\n";
        LanvalixBiblionasiumMockAPIImpl mock = new LanvalixBiblionasiumMockAPIImpl();
        LanvalixBiblionasiumAPIFactory.setMockInterface(mock);
        File ulfile = FileHelper.createTempFileFromString(JSON, "UTF-8");


	    
		LanvalixBiblionasiumAPIInterface fapi = LanvalixBiblionasiumAPIFactory.getInterface();
		// The third argument is the context the mock should record along with the payload.
		LanvalixBiblionasiumResponse fbr = fapi.bulkImport("bobo", ulfile, "mycontext");
		assertEquals(200, fbr.getStatus());

		String payload = mock.getPayloadData("bobo");
		assertEquals(JSON, payload);
		// The recorded context must equal the string passed in.
		assertEquals("context parameter", "mycontext", mock.getPayloadContext());
		


	}



    /**
     * Runs this class on its own from the command line, after calling
     * DestinyConfigurator.configure().
     */
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = { LanvalixBiblionasiumMockInterfaceTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // An empty new TestSuite counts zero tests, so this branch is always taken and the
        // returned suite always comes from getSpecificTestMethods.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(com.lanvalix.fsc.destiny.util.biblionasium.LanvalixBiblionasiumMockInterfaceTest.class);
        }

        return newSuite;

    }
	
	
}
