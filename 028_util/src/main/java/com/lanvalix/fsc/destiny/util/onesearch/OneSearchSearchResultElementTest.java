/*
 * Exercises OneSearchSearchResultElement in three ways: an XML round trip through
 * OneSearchSearchProcess, rewriting of entry links by updateHrefOnResults with and without the
 * subscription flag, and entity decoding of entry titles. The round trip serialises a fully
 * populated element, wraps it in a RESULTSETS root, parses it back, and compares every getter plus
 * the counts of child entries. Each test builds its own elements, so they share no state. The only
 * static state is the UtilTestSetup wrapper created by suite().
 */
package com.lanvalix.fsc.destiny.util.onesearch;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.StringReader;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class OneSearchSearchResultElementTest
	extends DestinyTestCase
	{
	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Flag to determine whether live tests should be run.
	 */
	public final boolean runLiveTests = true;

	/**
	 * Holds the UtilTestSetup that suite() wraps around the selected test methods; it is replaced
	 * on each suite() call.
	 */
	private static UtilTestSetup setup = null;

	/**
	 * Creates the test case with the given name.
	 */
	public OneSearchSearchResultElementTest(String name)
		{
		super(name);
		}

	/**
	 * This is the code that is executed before each test. Tests should be able
	 * to run independant of each other.
	 */
	public void setUp()
		throws Exception
		{
		super.setUp();
		}

	/**
	 * This is the code that is executed after each test. Tests should be able
	 * to run independant of each other.
	 */
	public void tearDown()
		throws Exception
		{
		super.tearDown();
		}

	public void testToXMLWithRoundTrip()
		throws Exception
		{
		OneSearchSearchResultElement element = new
			OneSearchSearchResultElement();
		element.setBeginningRecord("4");
		element.setBlurbage("Blurbage");
		element.setDiagnosticMessage("Diag");
		element.setEndingRecord("5555");
		element.setErrorMessage("ERROR");
		element.setImageSource("Source");
		element.setJavaScript("JS");
		element.setLinkHref("href");
		element.setLinkName("linkname");
		element.setNoRecords("None");
		element.setSearchString("Searching");
		element.setTranslatorName("xlator");
		element.setWarningMessage("Warning");

		// One child of each kind is added, so the parsed copy can be checked for exactly one
		// next-page, one other-link and one remap entry.
		OneSearchSearchNextPageElement npElement = new
			OneSearchSearchNextPageElement();
		npElement.setLinkHref("FRED");
		npElement.setLinkName("JOE");
		element.addOneSearchNextPageElement(npElement);

		OneSearchSearchOtherLinkElement olElement = new
		OneSearchSearchOtherLinkElement();
		olElement.setLinkHref("FRED");
		olElement.setLinkName("JOE");
		olElement.setLinkDescription("BINKIE");
		element.addOneSearchOtherLinkElement(olElement);

		OneSearchSearchResultRemapElement remap = new
			OneSearchSearchResultRemapElement();
		remap.setAfter("FRED");
		remap.setBefore("JOE");
		element.addOneSearchRemapElement(remap);

		// The single element's XML is wrapped in a RESULTSETS root before parsing. With only one
		// element inside, exactly one result is expected back from getOneSearchResultList.
		String toXML =
			"<RESULTSETS>" +
				element.toXML() +
			"</RESULTSETS>";
		OneSearchSearchProcessParams params = new
			OneSearchSearchProcessParams();
		OneSearchSearchProcess process = new OneSearchSearchProcess(
			true, params);

		process.parseSearchResultsFromString(new StringReader(toXML));
		List results = process.getOneSearchResultList();
		assertEquals(1, results.size());

		OneSearchSearchResultElement element2 =
			(OneSearchSearchResultElement)results.get(0);

		assertEquals(element.getBeginningRecord(), element2.
			getBeginningRecord());
		assertEquals(element.getBlurbage(), element2.getBlurbage());
		assertEquals(element.getDiagnosticMessage(), element2.
			getDiagnosticMessage());
		assertEquals(element.getEndingRecord(), element2.getEndingRecord());
		assertEquals(element.getErrorMessage(), element2.getErrorMessage());
		assertEquals(element.getImageSource(), element2.getImageSource());
		assertEquals(element.getJavaScript(), element2.getJavaScript());
		assertEquals(element.getLinkHref(), element2.getLinkHref());
		assertEquals(element.getLinkName(), element2.getLinkName());
		assertEquals(element.getNoRecords(), element2.getNoRecords());
		assertEquals(element.getSearchString(), element2.getSearchString());
		// Total records is never set on the original, so this only checks that whatever value it
		// reports matches the parsed copy.
		assertEquals(element.getTotalRecords(), element2.getTotalRecords());
		assertEquals(element.getTranslatorName(), element2.getTranslatorName());
		assertEquals(element.getWarningMessage(), element2.getWarningMessage());

		// Child entries are compared by count only, not by their link names, descriptions or
		// hrefs.
		assertEquals(1, element2.getNextPageEntries().size());
		assertEquals(1, element2.getOtherLinksEntries().size());
		assertEquals(1, element2.getRemapEntries().size());
		}

	public void testUpdateHrefOnResults()
		throws Exception
		{
		OneSearchSearchResultElement element = new
			OneSearchSearchResultElement();
		element.setBeginningRecord("4");
		element.setBlurbage("Blurbage");
		element.setDiagnosticMessage("Diag");
		element.setEndingRecord("5555");
		element.setErrorMessage("ERROR");
		element.setImageSource("Source");
		element.setJavaScript("JS");
		// The element's own link is relative too, but only the entry's rewritten href is asserted
		// below.
		element.setLinkHref("/FIATranslator/boojun.html");
		element.setLinkName("linkname");
		element.setNoRecords("None");
		element.setSearchString("Searching");
		element.setTranslatorName("xlator");
		element.setWarningMessage("Warning");

		OneSearchSearchResultEntryElement entry = new
			OneSearchSearchResultEntryElement();
		entry.setLinkHref("/FIATranslator/boojun2.html");
		element.addOneSearchResultPageElement(entry);

		element.updateHrefOnResults("localhost");
		//the relative link of the entry should now be a full URL on the given
		//host, and the entry should report isSubscription() as true
		assertEquals("http://localhost/FIATranslator/boojun2.html",
				entry.getLinkHref());
		assertTrue(entry.isSubscription());
		}

	public void testUpdateHrefOnResultsHonorsSubsciptionFlag()
		throws Exception
		{
		OneSearchSearchResultElement element = new
			OneSearchSearchResultElement();
		element.setBeginningRecord("4");
		element.setBlurbage("Blurbage");
		element.setDiagnosticMessage("Diag");
		// Unlike the previous test, the element is flagged with "YES" and the entry link is
		// already absolute. Afterwards the href must be unchanged, isSubscription false and
		// isSubscriptionEntry true, so the two flags are reported separately.
		element.setSubscription("YES");
		element.setEndingRecord("5555");
		element.setErrorMessage("ERROR");
		element.setImageSource("Source");
		element.setJavaScript("JS");
		element.setLinkHref("http://www.boojun.com/boojun.html");
		element.setLinkName("linkname");
		element.setNoRecords("None");
		element.setSearchString("Searching");
		element.setTranslatorName("xlator");
		element.setWarningMessage("Warning");

		OneSearchSearchResultEntryElement entry = new
			OneSearchSearchResultEntryElement();
		entry.setLinkHref("http://www.boojun.com/boojun2.html");
		element.addOneSearchResultPageElement(entry);

		element.updateHrefOnResults("localhost");
		assertEquals("http://www.boojun.com/boojun2.html",
				entry.getLinkHref());
		assertFalse(entry.isSubscription());
		assertTrue(entry.isSubscriptionEntry());
		}

	public void testHtmlFilterOnTitle()
		throws Exception
		{
		OneSearchSearchResultEntryElement entry = new
			OneSearchSearchResultEntryElement();
		// The title comes back entity-decoded, so "&lt;Fred&gt;" reads as "<Fred>".
		entry.setTitle("&lt;Fred&gt;");
		assertEquals("<Fred>", entry.getTitle());
		}

	/**
	 * Main entry point for running this test suite.
	 *
	 * @param args command line parms
	 */
	public static void main(String[] args)
		{
		// Calls DestinyConfigurator.configure() before handing this class's name to
		// DestinyTestRunner, which runs the tests from the command line.
		DestinyConfigurator.configure();

		String[] testCaseName = new String[]
			{OneSearchSearchResultElementTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
		}

	/**
	 * Provides the default entry point to a suite of tests.
	 *
	 * @return Test
	 */
	public static Test suite()
		{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A fresh TestSuite has no tests, so the condition always holds and getSpecificTestMethods
		// builds the suite.
		if (testType != null || newSuite == null ||
			newSuite.countTestCases() < 1)
			newSuite = getSpecificTestMethods(
				OneSearchSearchResultElementTest.class);

		// The suite is returned wrapped in UtilTestSetup rather than bare, and the wrapper is also
		// kept in the static field.
		setup = new UtilTestSetup(newSuite);
		return setup;
		}
	}
