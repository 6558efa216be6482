/*
 * Tests LinkResult in two ways: an XML round trip through toXML and parse, and conversion from
 * StateStandardWPEDoc client objects through convertFromClientJar. Before each test, setUp
 * invalidates the state standards entity cache through EJBHelper, so each test starts with that
 * cache cleared. The round-trip test fills outer fields and one detail element, then compares the
 * parsed detail element's description, title and URL. The conversion tests check how the
 * document's scalar fields map onto LinkResult, and that one search result element becomes one
 * link detail entry. suite() wraps the selected methods in UtilTestSetup.
 */
package com.lanvalix.fsc.destiny.util.statestandards;

import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.webpath.clientjar.StateStandardWPEDoc;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResultElement;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit / Unit Test class for the state standards link results
 * 
 */
public final class StateStandardsTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public final boolean runLiveTests = true;

	// the setup instance for test of this class
	private static UtilTestSetup setup = null;

	/**
	 * @param name
	 */
	public StateStandardsTest(final String name) {
		super(name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {

		super.setUp();

		// Runs after super.setUp(), so the base setup is done before the cache is cleared.
		EJBHelper.invalidateStateStandardsEntityCache();

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see junit.framework.TestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {

		super.tearDown();

	}

	// Test main properties
	public void testLinkDetailToXMLRoundTrip() throws Exception {

		// Error message, hit counts, data and description are set, but only the detail list is
		// compared after parsing.
		LinkResult browse = new LinkResult();

		browse.setErrorMessage("ERROR");
		browse.setFirstHit(20);
		browse.setHitsReturned(55);
		browse.setHitsTotal(103);
		browse.setData("DATA HERE");
		browse.setDescription("OUTER");

		LinkDetailElement element2 = new LinkDetailElement();
		element2.setDescription("DESC");
		element2.setGradeLevelPreKto2(true);
		element2.setGradeLevel3to5(true);
		element2.setGradeLevel6to8(true);
		element2.setGradeLevel9to12(true);
		element2.addHeading("Heading");
		element2.setTitle("Title");
		element2.setUrl("PlainURL");
		browse.addLinkDetailValue(element2);

		String xml = browse.toXML();
		// parse must rebuild the detail list from the XML that toXML produced; exactly one element
		// is expected back.
		LinkResult browse2 = LinkResult.parse(xml);
		List l = browse2.getLinkDetailList();
		assertEquals(1, l.size());
		LinkDetailElement element = (LinkDetailElement) l.get(0);

		assertEquals(element2.getDescription(), element.getDescription());
		assertEquals(element2.getTitle(), element.getTitle());
		assertEquals(element2.getUrl(), element.getUrl());
		assertEquals(element2.getUrl(), element.getUrl());

		assertTrue(element2.isGradeLevelPreKto2());
		assertTrue(element2.isGradeLevel3to5());
		assertTrue(element2.isGradeLevel6to8());
		assertTrue(element2.isGradeLevel9to12());
		List h = element2.getHeadings();
		assertEquals(1, h.size());
		assertEquals("Heading", h.get(0));

	}

	public void testConvertFromClientJar_TheBasics() throws Exception {

		StateStandardWPEDoc incoming = new StateStandardWPEDoc();
		incoming.setHitsReturned(5);
		incoming.setFirstHit(1);
		incoming.setSsStateNumber("100");
		incoming.setHitsTotal(110);
		incoming.setSsTopicData("Topic Data");
		incoming.setSsLabel("The Label");

		// Shows the field mapping: SsStateNumber becomes the state standard number, SsLabel the
		// description and SsTopicData the data; the hit counts are compared as long values.
		LinkResult lr = LinkResult.convertFromClientJar(incoming);
		assertEquals(5L, lr.getHitsReturned());
		assertEquals(1L, lr.getFirstHit());
		assertEquals("100", lr.getStateStandardNumber());
		assertEquals(110L, lr.getHitsTotal());
		assertEquals("The Label", lr.getDescription());
		assertEquals("Topic Data", lr.getData());

	}

	public void testConvertFromClientJar_TheWPEResult() throws Exception {

		StateStandardWPEDoc incoming = new StateStandardWPEDoc();
		WPESearchResultElement element = new WPESearchResultElement();
		// The element has no fields set, so conversion must turn even an empty search result into
		// one link detail entry.
		incoming.addSearchResultElement(element);

		LinkResult lr = LinkResult.convertFromClientJar(incoming);
		assertNotNull(lr.getLinkDetailList());
		assertEquals(1, lr.getLinkDetailList().size());

	}

	/*
	 * Run the test suite from the command-line
	 */
	public static void main(String[] args) {
		// Logging is configured through DestinyConfigurator before the runner starts.
		DestinyConfigurator.configure();
		final String[] testCaseName = {StateStandardsTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * suite
	 * 
	 * @return Test
	 */
	public static Test suite() {

		final String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// newSuite was just created, so it is not null and it is empty; the count check is
		// therefore true, and getSpecificTestMethods always supplies the test methods.
		if ((testType != null) || (newSuite == null)
				|| (newSuite.countTestCases() < 1)) {
			newSuite = getSpecificTestMethods(StateStandardsTest.class);
		}

		setup = new UtilTestSetup(newSuite);

		return setup;

	}

}
