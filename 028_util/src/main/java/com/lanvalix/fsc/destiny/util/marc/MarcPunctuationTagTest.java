/*
 * Unit test checking that a MarcPunctuationTag keeps the two SubfieldTag objects it is built from
 * and hands them back, the first as the original tag and the second as the modified tag; main runs
 * the class on its own and suite builds the JUnit suite.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class MarcPunctuationTagTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	public MarcPunctuationTagTest( String name ) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testBasicCreate() throws Exception {
		SubfieldTag bst1 = BibMarc.createNewSubFieldTag(500, ' ', ' ', 'a', "Stuff");
		SubfieldTag bst2 = BibMarc.createNewSubFieldTag(500, ' ', ' ', 'a', "More Stuff");
		// Both tags share tag 500, blank indicators and subfield a, and only their text differs,
		// so the two assertions show that constructor argument order decides which getter returns
		// which tag.
		MarcPunctuationTag mpt = new MarcPunctuationTag(bst1, bst2);
		assertEquals(bst1, mpt.getOriginalTag());
		assertEquals(bst2, mpt.getModifiedTag());
	}

	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String[] testCaseName = { MarcPunctuationTagTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		if (testType != null ||
			newSuite == null ||
			newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(MarcPunctuationTagTest.class);
		}
		return newSuite;
	}
}
