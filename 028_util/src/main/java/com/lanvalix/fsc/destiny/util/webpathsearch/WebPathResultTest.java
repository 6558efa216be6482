/*
 * JUnit 3 unit tests that check how WebPathResult.convertFromClientJar copies a client-jar
 * WPESearchResult into a WebPathResult. The copied parts are paging counts, search phrase and
 * heading text, the suggestion terms, the grade limiters, four limiter lists, and per-hit result
 * elements. Some tests build the input from real objects. The limiter tests use a Mockito mock in
 * which every other list getter returns null, so exactly one limiter group carries data. No state
 * is shared between tests, so they can run in any order. The main method and suite() are the two
 * ways the class is run.
 */
package com.lanvalix.fsc.destiny.util.webpathsearch;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.webpath.clientjar.WPEImageData;
import com.lanvalix.fsc.webpath.clientjar.WPELimiterValue;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResult;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResultElement;
import com.lanvalix.fsc.webpath.clientjar.WPESuggestionSearchResultElement;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.mockito.Mockito;

/**
 * Test for util.WebPathResult class.
 */
public class WebPathResultTest extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	
	/**
	 * Passes the test method name up to DestinyTestCase, following the JUnit 3 pattern where the
	 * name selects which test method an instance runs.
	 */
	public WebPathResultTest(String name) {
        super(name);
    }
	
	/**
	 * Uses distinct values 1, 2 and 3 for first hit, hits returned and hits total, so a converter
	 * that swapped any two of these counts would fail an assertion.
	 */
	public void testConvertFromClientJar_convertsTheBasics() throws Exception {
		WPESearchResult result = new WPESearchResult();
		
		result.setFirstHit(1);
		result.setHitsReturned(2);
		result.setHitsTotal(3);
		result.setSearchPhrase("Dogs");
		
		// The five default grade flags are filled in before conversion, but this test asserts
		// nothing about them.
		result.setDefault3_5(Boolean.TRUE);
		result.setDefault6_8(Boolean.TRUE);
		result.setDefault9_12(Boolean.TRUE);
		result.setDefaultPrek_2(Boolean.TRUE);
		result.setDefaultContEd(Boolean.TRUE);
		
		result.setHeadingText("SamHeadingtext");
		WebPathResult lresult = WebPathResult.convertFromClientJar(result);
		
		assertEquals(1, lresult.getFirstHit());
		assertEquals(2, lresult.getHitsReturned());
		assertEquals(3, lresult.getHitsTotal());
		assertEquals("Dogs", lresult.getSearchPhrase());
		// Compares against the source object's own getter, so the check is that heading text
		// passes through unchanged.
		assertEquals(result.getHeadingText(), lresult.getHeadingText());
	}
	
	/**
	 * Adds two suggestions by two routes: the add method and a direct append to the wrapper's
	 * list. It expects both terms, in insertion order, inside a single alternate-terms element
	 * rather than one element per suggestion.
	 */
	public void testConvertFromClientJar_convertsSuggestions() throws Exception {
		WPESearchResult result = new WPESearchResult();
		result.setDefault3_5(Boolean.TRUE);
		result.setDefault6_8(Boolean.TRUE);
		result.setDefault9_12(Boolean.TRUE);
		result.setDefaultPrek_2(Boolean.TRUE);
		result.setDefaultContEd(Boolean.TRUE);
		WPESuggestionSearchResultElement sug1 = new WPESuggestionSearchResultElement();
		sug1.setTerm("Test1");
		result.addWebPathSuggestionSearchResultElement(sug1);
		WPESuggestionSearchResultElement sug2 = new WPESuggestionSearchResultElement();
		sug2.setTerm("Test2");
		// For two terms to come out, the list returned by
		// getSuggestionWrapper().getSuggestionResultElement() must be the same list that
		// addWebPathSuggestionSearchResultElement appends to; the test relies on that.
		result.getSuggestionWrapper().getSuggestionResultElement().add(sug2);
		
		WebPathResult lresult = WebPathResult.convertFromClientJar(result);
		List<WebPathResultAltSearchTermsElement> altList = lresult.getWebPathResultAltSearchTermsElements();
		assertEquals(1, altList.size());
		WebPathResultAltSearchTermsElement elem1 = altList.get(0);
		// One element holding two terms shows that all suggestion terms are gathered into the same
		// WebPathResultAltSearchTermsElement.
		assertEquals(2, elem1.getAltTerms().size());
		assertEquals("Test1", elem1.getAltTerms().get(0));
		assertEquals("Test2", elem1.getAltTerms().get(1));
	}
	
	/**
	 * Grade limiting is switched off and every default grade flag is FALSE, yet both grades are
	 * still expected in the output. The grade list is therefore not filtered by those flags.
	 */
	public void testConvertFromClientJar_convertsGradeLimitersForNewVersion() throws Exception {
		WPESearchResult result = new WPESearchResult();
		WPELimiterValue ge = new WPELimiterValue();
		ge.setDescription("Elementary");
		// A null selection must come back as null from isSelected, not as 0; the selected value is
		// an Integer object, so "unset" stays distinct from "not selected".
		ge.setSelected(null);
		result.addGrade(ge);
		WPELimiterValue ge2 = new WPELimiterValue();
		ge2.setDescription("High School");
		ge2.setSelected(1);
		result.addGrade(ge2);
		result.setAllowGradeLimiting(Boolean.FALSE);
		
		result.setDefaultPrek_2(Boolean.FALSE);
		result.setDefault3_5(Boolean.FALSE);
		result.setDefault6_8(Boolean.FALSE);
		result.setDefault9_12(Boolean.FALSE);
		result.setDefaultContEd(Boolean.FALSE);
		
		WebPathResult lresult = WebPathResult.convertFromClientJar(result);
		assertEquals(2, lresult.getWebPathResultGradeElementsList().size());
		
		// Element order follows the order of addGrade calls: Elementary first, High School second.
		WebPathResultSelectOptionElement lge = lresult.getWebPathResultGradeElementsList().get(0);
		assertEquals("Elementary", lge.getOptionName());
		assertEquals(null, lge.isSelected());
		lge = lresult.getWebPathResultGradeElementsList().get(1);
		assertEquals("High School", lge.getOptionName());
		// Compared against Integer.valueOf(1) because isSelected returns an Integer, and
		// assertEquals with an int literal would resolve to a different overload.
		assertEquals(Integer.valueOf(1), lge.isSelected());
	}
	
	
	public void testConvertFromClientJar_convertsDomainLimiters() throws Exception {
		// Mockito answers an unstubbed List getter with an empty list, so the explicit null stubs
		// below are what make the converter meet null for every other limiter group. This checks
		// that those groups tolerate null input.
		WPESearchResult mocked_result = Mockito.mock(WPESearchResult.class);
		Mockito.when(mocked_result.getSuggestionWrapper()).thenReturn(null);
		Mockito.when(mocked_result.getGradeLimiterElement()).thenReturn(null);
		Mockito.when(mocked_result.getFormatTypeList()).thenReturn(null);
		Mockito.when(mocked_result.getLanguageList()).thenReturn(null);
		Mockito.when(mocked_result.getSourceTypeList()).thenReturn(null);
		Mockito.when(mocked_result.getTopicList()).thenReturn(null);
	
		// Each limiter's description is expected as both the option name and the option id. The
		// count is copied as is. The two entries use selected 1 and 0, so a selection value shared
		// between elements, instead of copied per element, would fail.
		List<WPELimiterValue> limiterList = new ArrayList<WPELimiterValue>();
		WPELimiterValue limiter = new WPELimiterValue();
		limiter.setDescription(".com");
		limiter.setSelected(1);
		limiter.setCount(2);
		limiterList.add(limiter);
		limiter = new WPELimiterValue();
		limiter.setDescription(".gov");
		limiter.setSelected(0);
		limiter.setCount(2);
		limiterList.add(limiter);

		// Stubbed after the list is filled; the mock returns this very list object to the
		// converter.
		Mockito.when(mocked_result.getDomainList()).thenReturn(limiterList);
		
		WebPathResult lresult = WebPathResult.convertFromClientJar(mocked_result);
		// Two inputs yield two domain elements in input order, so no entries are merged or dropped
		// even though both have the same count of 2.
		assertEquals(2, lresult.getWebPathResultDomainElements().size());
		WebPathResultSelectOptionElement lde = lresult.getWebPathResultDomainElements().get(0);
		assertEquals(".com",  lde.getOptionName());
		assertEquals(".com",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(1), lde.isSelected());
		
		lde = lresult.getWebPathResultDomainElements().get(1);
		assertEquals(".gov",  lde.getOptionName());
		assertEquals(".gov",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(0), lde.isSelected());
	}
	
	/**
	 * Same pattern as the domain test, applied to the format-type limiter group, with every other
	 * group stubbed to null.
	 */
	public void testConvertFromClientJar_convertsFormatTypeLimiters() throws Exception {
		WPESearchResult mocked_result = Mockito.mock(WPESearchResult.class);
		Mockito.when(mocked_result.getSuggestionWrapper()).thenReturn(null);
		Mockito.when(mocked_result.getGradeLimiterElement()).thenReturn(null);
		Mockito.when(mocked_result.getLanguageList()).thenReturn(null);
		Mockito.when(mocked_result.getDomainList()).thenReturn(null);
		Mockito.when(mocked_result.getSourceTypeList()).thenReturn(null);
		Mockito.when(mocked_result.getTopicList()).thenReturn(null);
	
		List<WPELimiterValue> limiterList = new ArrayList<WPELimiterValue>();
		WPELimiterValue limiter = new WPELimiterValue();
		limiter.setDescription("Format 1");
		limiter.setSelected(1);
		limiter.setCount(2);
		limiterList.add(limiter);
		limiter = new WPELimiterValue();
		limiter.setDescription("Format 2");
		limiter.setSelected(0);
		limiter.setCount(2);
		limiterList.add(limiter);

		Mockito.when(mocked_result.getFormatTypeList()).thenReturn(limiterList);
		
		WebPathResult lresult = WebPathResult.convertFromClientJar(mocked_result);
		// The format entries must land in the format-type output list and not in any other limiter
		// list.
		assertEquals(2, lresult.getWebPathResultFormatTypeElements().size());
		WebPathResultSelectOptionElement lde = lresult.getWebPathResultFormatTypeElements().get(0);
		assertEquals("Format 1",  lde.getOptionName());
		assertEquals("Format 1",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(1), lde.isSelected());
		
		lde = lresult.getWebPathResultFormatTypeElements().get(1);
		assertEquals("Format 2",  lde.getOptionName());
		assertEquals("Format 2",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(0), lde.isSelected());
	}

	/**
	 * Same pattern for the language limiter group; "English" is selected (1) and "French" is not
	 * (0).
	 */
	public void testConvertFromClientJar_convertsLanguageLimiters() throws Exception {
		WPESearchResult mocked_result = Mockito.mock(WPESearchResult.class);
		Mockito.when(mocked_result.getSuggestionWrapper()).thenReturn(null);
		Mockito.when(mocked_result.getGradeLimiterElement()).thenReturn(null);
		Mockito.when(mocked_result.getDomainList()).thenReturn(null);
		Mockito.when(mocked_result.getSourceTypeList()).thenReturn(null);
		Mockito.when(mocked_result.getFormatTypeList()).thenReturn(null);
		Mockito.when(mocked_result.getTopicList()).thenReturn(null);
	
		List<WPELimiterValue> limiterList = new ArrayList<WPELimiterValue>();
		WPELimiterValue limiter = new WPELimiterValue();
		limiter.setDescription("English");
		limiter.setSelected(1);
		limiter.setCount(2);
		limiterList.add(limiter);
		limiter = new WPELimiterValue();
		limiter.setDescription("French");
		limiter.setSelected(0);
		limiter.setCount(2);
		limiterList.add(limiter);

		Mockito.when(mocked_result.getLanguageList()).thenReturn(limiterList);
		
		WebPathResult lresult = WebPathResult.convertFromClientJar(mocked_result);
		assertEquals(2, lresult.getWebPathResultLanguageElements().size());
		WebPathResultSelectOptionElement lde = lresult.getWebPathResultLanguageElements().get(0);
		assertEquals("English",  lde.getOptionName());
		assertEquals("English",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(1), lde.isSelected());
		
		lde = lresult.getWebPathResultLanguageElements().get(1);
		assertEquals("French",  lde.getOptionName());
		assertEquals("French",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(0), lde.isSelected());
	}

	
	/**
	 * Same pattern for the topic limiter group. Each description, including the one with a space
	 * ("Civil War"), is expected verbatim as the option id.
	 */
	public void testConvertFromClientJar_convertsTopicLimiters() throws Exception {
		WPESearchResult mocked_result = Mockito.mock(WPESearchResult.class);
		Mockito.when(mocked_result.getSuggestionWrapper()).thenReturn(null);
		Mockito.when(mocked_result.getGradeLimiterElement()).thenReturn(null);
		Mockito.when(mocked_result.getDomainList()).thenReturn(null);
		Mockito.when(mocked_result.getSourceTypeList()).thenReturn(null);
		Mockito.when(mocked_result.getFormatTypeList()).thenReturn(null);
		Mockito.when(mocked_result.getLanguageList()).thenReturn(null);
		
		List<WPELimiterValue> limiterList = new ArrayList<WPELimiterValue>();
		WPELimiterValue limiter = new WPELimiterValue();
		limiter.setDescription("Art");
		limiter.setSelected(1);
		limiter.setCount(2);
		limiterList.add(limiter);
		limiter = new WPELimiterValue();
		limiter.setDescription("Civil War");
		limiter.setSelected(0);
		limiter.setCount(2);
		limiterList.add(limiter);

		Mockito.when(mocked_result.getTopicList()).thenReturn(limiterList);
		
		WebPathResult lresult = WebPathResult.convertFromClientJar(mocked_result);
		assertEquals(2, lresult.getWebPathResultTopicElements().size());
		WebPathResultSelectOptionElement lde = lresult.getWebPathResultTopicElements().get(0);
		assertEquals("Art",  lde.getOptionName());
		assertEquals("Art",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(1), lde.isSelected());
		
		lde = lresult.getWebPathResultTopicElements().get(1);
		assertEquals("Civil War",  lde.getOptionName());
		assertEquals("Civil War",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(0), lde.isSelected());
	}
	
	/**
	 * Same pattern for the source-type limiter group, with the same name-equals-id and per-element
	 * selection checks.
	 */
	public void testConvertFromClientJar_convertsSourceTypeLimiters() throws Exception {
		WPESearchResult mocked_result = Mockito.mock(WPESearchResult.class);
		Mockito.when(mocked_result.getSuggestionWrapper()).thenReturn(null);
		Mockito.when(mocked_result.getGradeLimiterElement()).thenReturn(null);
		Mockito.when(mocked_result.getDomainList()).thenReturn(null);
		Mockito.when(mocked_result.getFormatTypeList()).thenReturn(null);
		Mockito.when(mocked_result.getLanguageList()).thenReturn(null);
		Mockito.when(mocked_result.getTopicList()).thenReturn(null);
	
		List<WPELimiterValue> limiterList = new ArrayList<WPELimiterValue>();
		WPELimiterValue limiter = new WPELimiterValue();
		limiter.setDescription("8 Track Tape");
		limiter.setSelected(1);
		limiter.setCount(2);
		limiterList.add(limiter);
		limiter = new WPELimiterValue();
		limiter.setDescription("Reel to Reel tape");
		limiter.setSelected(0);
		limiter.setCount(2);
		limiterList.add(limiter);

		Mockito.when(mocked_result.getSourceTypeList()).thenReturn(limiterList);
		
		WebPathResult lresult = WebPathResult.convertFromClientJar(mocked_result);
		assertEquals(2, lresult.getWebPathResultSourceTypeElements().size());
		WebPathResultSelectOptionElement lde = lresult.getWebPathResultSourceTypeElements().get(0);
		assertEquals("8 Track Tape",  lde.getOptionName());
		assertEquals("8 Track Tape",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(1), lde.isSelected());
		
		lde = lresult.getWebPathResultSourceTypeElements().get(1);
		assertEquals("Reel to Reel tape",  lde.getOptionName());
		assertEquals("Reel to Reel tape",  lde.getOptionId());
		assertEquals(2,  lde.getCount());
		assertEquals(Integer.valueOf(0), lde.isSelected());
	}

	/**
	 * Builds one fully populated hit and checks each field after conversion. Several fields change
	 * shape on the way. The integer grade markers become booleans, the image data object is
	 * flattened into two string fields, the URL id becomes the URL number, and the language list
	 * is also joined into one string.
	 */
	public void testConvertFromClientJar_convertsWebPathSearchResults() throws Exception {
		WPESearchResult result = new WPESearchResult();
		WPESearchResultElement se = new WPESearchResultElement();
		se.setDescription("description");
		se.setDisplayURL("http://www.google.com");
		// Each grade marker is set to 1, and the matching boolean getters below are expected to
		// return true for that value.
		se.setGradeElementary(1);
		se.setGradeHigh(1);
		se.setGradeMiddle(1);
		se.setGrade3_5(1);
		se.setGrade6_8(1);
		se.setGrade9_12(1);
		se.setGradePreK_2(1);
		se.setGradeContEd(1);

		se.setTitle("Title");
		se.setTopLevelDomain(".com");
		se.setUrl("http://www.google.com/mail");

		// Two languages added in this order; both the list order and the joined string below
		// depend on it.
		se.addLanguage("Esperanto");
		se.addLanguage("Swahili");
		// A single format type and a single source type are added; after conversion each is read
		// back as a plain String rather than a list.
		se.addFormatType("Format");
		se.addSourceType("Source");
		
		// The URL id "1" is expected back through getUrlNumber.
		se.setUrlId("1");
		se.setLexileMeasure("Lex Luthor");
		
		result.setDefault3_5(Boolean.TRUE);
		result.setDefault6_8(Boolean.TRUE);
		result.setDefault9_12(Boolean.TRUE);
		result.setDefaultPrek_2(Boolean.TRUE);
		result.setDefaultContEd(Boolean.TRUE);
		
		WPEImageData idata = new WPEImageData();
		idata.setImageDataID("1001");
		idata.setImageDataURL("http://www.image.com");
		// The image data object is attached to the hit; its id and URL are expected as separate
		// string fields on the converted element.
		se.setImageData(idata);
		
		se.addHeading("heading1");
		se.addHeading("heading2");
		
		// Without adding the element to the result, the converted result would have no elements
		// and the size assertion of 1 would fail.
		result.addSearchResultElement(se);
		WebPathResult lresult = WebPathResult.convertFromClientJar(result);
		assertEquals(1, lresult.getWebPathResultElements().size());
		WebPathResultElement firstResult = lresult.getWebPathResultElements().get(0);

		assertEquals("description", firstResult.getDescription());
		assertEquals("http://www.google.com", firstResult.getDisplayURL());
		
		// The converted element exposes two families of grade getters; both are checked against
		// the 1 markers set on the source.
		assertEquals(true, firstResult.isGradeElementary());
		assertEquals(true, firstResult.isGradeMiddle());
		assertEquals(true, firstResult.isGradeHigh());
		assertEquals("1", firstResult.getUrlNumber());
		
		assertEquals("1001", firstResult.getImageDataID());
		assertEquals("http://www.image.com", firstResult.getImageDataURL());
		
		assertEquals(true, firstResult.isGradeLevelPreKto2());
		assertEquals(true, firstResult.isGradeLevel3to5());
		assertEquals(true, firstResult.isGradeLevel6to8());
		assertEquals(true, firstResult.isGradeLevel9to12());
		assertEquals(true, firstResult.isGradeLevelContEd());
		assertEquals("Lex Luthor", firstResult.getLexileMeasure());
		assertEquals("Title", firstResult.getTitle());
		assertEquals(".com", firstResult.getTopLevelDomain());
		assertEquals("http://www.google.com/mail", firstResult.getUrl());
		
		assertEquals("Source", firstResult.getSourceType());
		assertEquals("Format", firstResult.getFormatType());
		
		assertTrue (firstResult.getLanguages().size() == 2);
		assertEquals("Esperanto", firstResult.getLanguages().get(0));
		assertEquals("Swahili", firstResult.getLanguages().get(1));
		// The languages are joined with a comma and one space, with no trailing separator:
		// ["Esperanto", "Swahili"] becomes "Esperanto, Swahili".
		assertEquals("Esperanto, Swahili", firstResult.getLanguageString());
		
		// Headings keep their insertion order, heading1 then heading2.
		List<String> headings = firstResult.getHeadings();
		assertEquals(2, headings.size());
		assertEquals("heading1", headings.get(0));
		assertEquals("heading2", headings.get(1));
	}
    /**
     * Runs this class from the command line. Logging is configured first so that output during the
     * run goes through DestinyConfigurator's setup. Then DestinyTestRunner receives this class's
     * fully qualified name as its only argument.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { WebPathResultTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite the JUnit 3 runner uses. A freshly constructed TestSuite counts zero test
     * cases, so the condition holds on every call. The returned suite therefore always comes from
     * getSpecificTestMethods, whatever value test_type holds.
     */
    public static Test suite() {
    	String testType = System.getProperty("test_type");
    	TestSuite newSuite = new TestSuite();
    	if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
    		newSuite = getSpecificTestMethods(WebPathResultTest.class);
    	}
    	return newSuite;
    }

}
