/*
 * Checks HighlightHelper.highlightWords against a table of input text, search words and the exact
 * HTML expected back, where each matched word is wrapped in a span with class Highlight.
 * testHighlightWords builds the rows with a local holder class and numbers them with a running
 * counter. It calls the static method once per row and compares the output by exact string
 * equality, reporting the row number and search words on a mismatch or an exception. suite()
 * builds the method list through getSpecificTestMethods, and main runs the class by name through
 * DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for HighlightHelper class.
 * 
 * @see HighlightHelper
 * 
 */
public class HighlightHelperTest extends DestinyTestCase {
	/** The test type for this class to be grouped into. */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Default constructor.
	 * 
	 * @param name
	 *            name of the test case
	 */
	public HighlightHelperTest(String name) {
		super(name);
	}

	/**
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	@Override
	protected void setUp() throws Exception {
		// testHighlightWords calls the static highlightWords directly, so nothing beyond the base
		// setup is prepared here.
		super.setUp();
	}

	/**
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	@Override
	protected void tearDown() throws Exception {
		// Only the base teardown runs, since the test keeps all its state in local variables.
		super.tearDown();
	}

	/**
	 * Contains various tests which test the
	 * {@link HighlightHelper#highlightWords(String, String)} method.
	 * 
	 * @throws Exception
	 *             If anything goes wrong.
	 * 
	 */
	public void testHighlightWords() throws Exception {
		// Each row reads this value and then increments it through index++, so row k gets testNum
		// k, which is the number printed in failure messages; inserting a row renumbers every row
		// after it.
		int index = 1;
		// Row holder used only by the table below; its public fields are set once in the
		// constructor.
		class TestData {
			/**
			 * Row number shown in failure messages.
			 */
			public int testNum;
			/**
			 * Input passed as the first argument of highlightWords; some rows already contain HTML
			 * entities.
			 */
			public String text;
			/**
			 * Search words passed as the second argument; rows separate words with spaces and may
			 * use * and ? wildcards or punctuation.
			 */
			public String words;
			/**
			 * Exact string the call must return, span markup included; it is compared with equals,
			 * so spacing, quotes and letter case must match character for character.
			 */
			public String expectedText;

			public TestData(int testNum, String text, String words,
					String expectedText) {
				this.testNum = testNum;
				this.text = text;
				this.words = words;
				this.expectedText = expectedText;
			}
		}

		// Taken together, these cases expect several things. Matching ignores case but keeps the
		// text's own case inside the span. Only whole words match, so "dog" leaves "dogma" plain
		// while "dog*" marks it. Words such as "and", "the", "a" and "on" stay unmarked. The
		// wildcard cases are exact too: "d*" leaves "de" plain but marks "def", "ogm*" finds
		// nothing mid-word, and "def?" marks "def". Punctuation in either the text or the search
		// words splits words. Entities such as &quot; and &#39; stay outside the span, so
		// "alligator&#39;s" marks only "alligator".
		TestData[] myData = { 
				new TestData(
						index++,
						"This is a test string",
						"test",
						"This is a <span class=\"Highlight\">test</span> string"),
				new TestData(
						index++,
						"This is a Test string",
						"test",
						"This is a <span class=\"Highlight\">Test</span> string"),
				new TestData(
						index++,
						"This is a Test to test string",
						"Test",
						"This is a <span class=\"Highlight\">Test</span> to <span class=\"Highlight\">test</span> string"),
				new TestData(
						index++,
						"Bubba",
						"bubba",
						"<span class=\"Highlight\">Bubba</span>"),
				new TestData(
						index++,
						"My door is always open.",
						"open door",
						"My <span class=\"Highlight\">door</span> is always <span class=\"Highlight\">open</span>."),
				new TestData(
						index++,
						"My door is always open.",
						"door open",
						"My <span class=\"Highlight\">door</span> is always <span class=\"Highlight\">open</span>."),
				new TestData(
						index++,
						"Abc DEF ghi",
						"def",
						"Abc <span class=\"Highlight\">DEF</span> ghi"),
				new TestData(
						index++,
						"Abc \"DEF ghi\" jkl",
						"def",
						"Abc \"<span class=\"Highlight\">DEF</span> ghi\" jkl"),
				new TestData(
						index++,
						"abc \u00fd\u015f def",
						"\u00fd\u015f",
						"abc <span class=\"Highlight\">\u00fd\u015f</span> def"),
				new TestData(index++, "Abc dogma jkl", "dog", "Abc dogma jkl"),
				new TestData(
						index++,
						"Abc dogma jkl",
						"dog*",
						"Abc <span class=\"Highlight\">dogma</span> jkl"),
				new TestData(index++, "Abc dogma jkl", "ogm*", "Abc dogma jkl"),
				new TestData(index++, "Abc and jkl", "and", "Abc and jkl"),
				new TestData(index++, "Abc the jkl", "or", "Abc the jkl"),
				new TestData(index++, "Abc a jkl", "not", "Abc a jkl"),
				new TestData(index++, "Abc the jkl", "the", "Abc the jkl"),
				new TestData(index++, "Abc a jkl", "a", "Abc a jkl"),
				new TestData(index++, "Abc an jkl", "their", "Abc an jkl"),
				new TestData(index++, "Abc on jkl", "on", "Abc on jkl"),
				new TestData(index++, "Abc another jkl", "a?other",
						"Abc another jkl"),
				new TestData(index++, "Abc anot h er jkl", "anot?er",
						"Abc anot h er jkl"),
				new TestData(
						index++,
						"What is your name?",
						"name",
						"What is your <span class=\"Highlight\">name</span>?"),
				new TestData(
					    index++,
					    "Abc def,jkl",
					    "def",
					    "Abc <span class=\"Highlight\">def</span>,jkl"),
				new TestData(
					    index++,
					    "Abc def,jkl",
					    "jkl",
					    "Abc def,<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def,jkl",
					    "def,jkl",
					    "Abc <span class=\"Highlight\">def</span>,<span class=\"Highlight\">jkl</span>"),			
				new TestData(
					    index++,
					    "Abc def.jkl",
					    "def.jkl",
					    "Abc <span class=\"Highlight\">def</span>.<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def!jkl",
					    "def!jkl",
					    "Abc <span class=\"Highlight\">def</span>!<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def\u201Cjkl",
					    "def\u201Cjkl",
					    "Abc <span class=\"Highlight\">def</span>\u201C<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def\u201Djkl",
					    "def\u201Djkl",
					    "Abc <span class=\"Highlight\">def</span>\u201D<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def\u2018jkl",
					    "def\u2018jkl",
					    "Abc <span class=\"Highlight\">def</span>\u2018<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def\\jkl",
					    "def\\jkl",
					    "Abc <span class=\"Highlight\">def</span>\\<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def/jkl",
					    "def/jkl",
					    "Abc <span class=\"Highlight\">def</span>/<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def(jkl",
					    "def(jkl",
					    "Abc <span class=\"Highlight\">def</span>(<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def)jkl",
					    "def)jkl",
					    "Abc <span class=\"Highlight\">def</span>)<span class=\"Highlight\">jkl</span>"),					
				new TestData(
					    index++,
					    "Abc def[jkl",
					    "def[jkl",
					    "Abc <span class=\"Highlight\">def</span>[<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def]jkl",
					    "def]jkl",
					    "Abc <span class=\"Highlight\">def</span>]<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def{jkl",
					    "def/jkl",
					    "Abc <span class=\"Highlight\">def</span>{<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def}jkl",
					    "def/jkl",
					    "Abc <span class=\"Highlight\">def</span>}<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def<jkl",
					    "def<jkl",
					    "Abc <span class=\"Highlight\">def</span><<span class=\"Highlight\">jkl</span>"),
				new TestData(
					    index++,
					    "Abc def>jkl",
					    "def>jkl",
					    "Abc <span class=\"Highlight\">def</span>><span class=\"Highlight\">jkl</span>"),
			    new TestData(
					    index++,
					    "Abc def,jkl",
					    "jkl,",
					    "Abc def,<span class=\"Highlight\">jkl</span>"),
			    new TestData(
					    index++,
					    "Abc def,jkl",
					    ":jkl,",
					    "Abc def,<span class=\"Highlight\">jkl</span>"),
			    new TestData(
					    index++,
					    "Abc def jkl",
					    "def?",
					    "Abc <span class=\"Highlight\">def</span> jkl"),
			    new TestData(
					    index++,
					    "Abc de jkl",
					    "d*",
					    "Abc de jkl"),
			    new TestData(
					    index++,
					    "Abc def jkl",
					    "d*",
					    "Abc <span class=\"Highlight\">def</span> jkl"),
	    		new TestData(
					    index++,
					    "&quot;The World Trade Center&quot;",
					    "center",
					    "&quot;The World Trade <span class=\"Highlight\">Center</span>&quot;"),
			    new TestData(
					    index++,
					    "Microsoft Word&reg;",
					    "word",
					    "Microsoft <span class=\"Highlight\">Word</span>&reg;"),
				new TestData(
					    index++,
					    "The alligator&#39;s home",
					    "allig*",
					    "The <span class=\"Highlight\">alligator</span>&#39;s home"),
				new TestData(
					    index++,
					    "The alligator&apos;s home",
					    "allig*",
					    "The <span class=\"Highlight\">alligator</span>&apos;s home")
			    
		};

		// Rows run in array order, and the first mismatch or exception throws out of the loop, so
		// later rows are not checked in that run.
		for (int i = 0; i < myData.length; i++) {
			TestData testData = myData[i];
			try {
				// Each call is independent, and the words string is split on its own punctuation:
				// "def/jkl" still marks both parts of "Abc def{jkl", and ":jkl," reduces to jkl.
				String highlightedText = HighlightHelper.highlightWords(
						testData.text, testData.words);
				// Exact equality rather than a contains check, so an extra span, a missing span or
				// a changed case inside a span all fail.
				assertTrue("\nResults incorrect for test #" + testData.testNum
						+ " when searching for '" + testData.words + "':\n"
						+ "    Expected: \"" + testData.expectedText + "\"\n"
						+ "    But was:  \"" + highlightedText + "\"",
						testData.expectedText.equals(highlightedText));
			} catch (Throwable ex) {
				// Catching Throwable means both an exception from highlightWords and the assertion
				// error from assertTrue above end up here; fail then throws again with the row
				// number, the search words and the stack trace text.
				fail("Results incorrect for test #" + testData.testNum
						+ " when searching for '" + testData.words + "'\n"
						+ StringHelper.stackTraceToString(ex));
			}
		}
	}

	/**
	 * Command-line way of running these tests.
	 * 
	 * @param args
	 *            Command-line arguments
	 */
	public static void main(String[] args) {
		// This class's name is passed as the sole argument, as if it had been typed on the command
		// line.
		String[] testCaseName = new String[] { HighlightHelperTest.class
				.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of test methods to run.
	 * 
	 * @return the <code>TestSuite</code> holding this class's test methods
	 * 
	 * @see DestinyTestCase
	 */
	public static Test suite() {
		// A null result means no test_type property was given.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly created TestSuite is never null and holds zero tests. This condition is
		// therefore true on every call, and the suite always comes from getSpecificTestMethods
		// whether or not test_type is set.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(HighlightHelperTest.class);
		}
		return newSuite;
	}
}
