package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import com.lanvalix.fsc.destiny.entity.ejb3.CitationVO;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/** test case for CitationReportForm **/
public class CitationReportFormTest extends DestinyTestCase {


    /**
     * Constructor for CitationReportFormTest.
     * @param name
     */
    public CitationReportFormTest(String name)
    {
        // Passes the test method name to the JUnit 3 base class, which runs the method of that
        // name; suite() builds instances this way by name.
        super(name);
    }

    public void setUp() throws Exception {
        // Only calls DestinyTestCase's setup; no extra fixture is needed because each test creates
        // its own CitationVO.
        super.setUp();
    }

	//boolean constants to make test code more self documenting
	public static boolean LASTNAMEFIRST = true;
	/**
	 * Passed as the fourth argument of getAuthorString: LASTNAMEFIRST gives "Last, First Middle",
	 * and FIRSTNAMEFIRST gives first, middle and last names after a leading ", ".
	 */
	public static boolean FIRSTNAMEFIRST = false;

	public void testGetAuthorStringSingle_NullAuthors() throws Exception {
		// Null parts give an empty string, not the text "null" and not an exception.
		assertEquals("", CitationReportForm.getAuthorString(null, null, null, FIRSTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_EmptyAuthors() throws Exception {
		assertEquals("", CitationReportForm.getAuthorString("","","", FIRSTNAMEFIRST, false) );
	}

	public void testGetAuthorStringSingle_LastNameFirst_LastNameOnly() throws Exception {
		// In last-name-first order a lone last name comes back with no comma after it.
		assertEquals("Last", CitationReportForm.getAuthorString("Last", null, null, LASTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_LastNameFirst_FirstNameOnly_NoOutput() throws Exception {
		// A last name is required: with only a first name, or (next test) only a middle part,
		// nothing is printed.
		assertEquals("", CitationReportForm.getAuthorString(null, "First", null, LASTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_LastNameFirst_MiddleNameOnly_NoOutput() throws Exception {
		assertEquals("", CitationReportForm.getAuthorString(null, null, "A", LASTNAMEFIRST, false) );
	}

	public void testGetAuthorStringSingle_LastNameFirst_LastFirstNameOnly() throws Exception {
		// An empty middle string is handled like a missing one, so no trailing space follows
		// "First".
		assertEquals("Last, First", CitationReportForm.getAuthorString("Last", "First", "", LASTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_LastNameFirst_LastFirstMiddle() throws Exception {
		assertEquals("Last, First Middle", CitationReportForm.getAuthorString("Last", "First", "Middle", LASTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_LastNameFirst_MiddleSingleChar_AddPeriod() throws Exception {
		// A one-character middle part counts as an initial and gets a period, so "M" becomes "M.";
		// the next test shows an existing period is not doubled, and the one after shows a longer
		// middle name is left unchanged.
		assertEquals("Last, First M.", CitationReportForm.getAuthorString("Last", "First", "M", LASTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_LastNameFirst_MiddleSingleCharPeriod_DontAddPeriod() throws Exception {
		assertEquals("Last, First M.", CitationReportForm.getAuthorString("Last", "First", "M.", LASTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_LastNameFirst_MiddleMultiChar_DontAddPeriod() throws Exception {
		assertEquals("Last, First Middle", CitationReportForm.getAuthorString("Last", "First", "Middle", LASTNAMEFIRST, false) );
	}
    
	public void testGetAuthorStringSingle_FirstNameFirst_LastNameOnly() throws Exception {
		// In first-name-first order the result starts with ", ", which joins it to a preceding
		// author, even when only the last name is present.
		assertEquals(", Last", CitationReportForm.getAuthorString("Last", null, null, FIRSTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_FirstNameFirst_LastFirstNameOnly() throws Exception {
		assertEquals(", First Last", CitationReportForm.getAuthorString("Last", "First", null, FIRSTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_FirstNameFirst_LastFirstMiddle() throws Exception {
		assertEquals(", First Middle Last", CitationReportForm.getAuthorString("Last", "First", "Middle", FIRSTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_FirstNameFirst_FirstNameOnly_NoOutput() throws Exception {
		// As in last-name-first order, a missing last name suppresses all output, whatever the
		// other parts hold.
		assertEquals("", CitationReportForm.getAuthorString(null, "First", null, FIRSTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_FirstNameFirst_MiddleNameOnly_NoOutput() throws Exception {
		assertEquals("", CitationReportForm.getAuthorString(null, null, "A", FIRSTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_FirstNameFirst_MiddleSingleChar_AddPeriod() throws Exception {
		// The initial rule applies in this order too, so "M" becomes "M." and comes before the
		// last name.
		assertEquals(", First M. Last", CitationReportForm.getAuthorString("Last", "First", "M", FIRSTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_FirstNameFirst_MiddleSingleCharPeriod_DontAddPeriod() throws Exception {
		assertEquals(", First M. Last", CitationReportForm.getAuthorString("Last", "First", "M.", FIRSTNAMEFIRST, false) );
	}
	
	public void testGetAuthorStringSingle_FirstNameFirst_MiddleMultiChar_DontAddPeriod() throws Exception {
		assertEquals(", First Middle Last", CitationReportForm.getAuthorString("Last", "First", "Middle", FIRSTNAMEFIRST, false) );
	}	
	
	public void testGetAuthorStringSingle_FirstNameFirstEnd_LastFirstMiddle() throws Exception {
		// The final flag with first-name-first order inserts "and " after the leading ", ", giving
		// ", and First Middle Last".
		assertEquals(", and First Middle Last", CitationReportForm.getAuthorString("Last", "First", "Middle", FIRSTNAMEFIRST, true) );
	}

	public void testGetAuthorStringSingle_LastNameFirstEnd_LastFirstMiddle() throws Exception {
		// With last-name-first order the final flag changes nothing here: the result equals the
		// non-final last-name-first result.
		assertEquals("Last, First Middle", CitationReportForm.getAuthorString("Last", "First", "Middle", LASTNAMEFIRST, true) );
	}
	
	public void testGetAuthorStringCitation_OneName_MiddleSingleChar_AddsPeriod() throws Exception {
		// getInstance() gives a new object for each test; only the author 1 fields are set, so the
		// result holds a single name.
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M");
		
		// The whole author section ends with one period, so the initial "M" appears as "M." and
		// not "M..".
		assertEquals("Last1, First1 M.", CitationReportForm.getAuthorString(vo));
	}

	public void testGetAuthorStringCitation_OneName_MiddleMultiChars_DontAddsPeriod() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("Me");
		
		// Here a two-character middle part is still followed by a period, because the author
		// section as a whole is closed with "."; the single-part call, by contrast, returns "Last,
		// First Middle" with no period.
		assertEquals("Last1, First1 Me.", CitationReportForm.getAuthorString(vo));
	}
	
	public void testGetAuthorStringCitation_OneName_MiddleSingleCharWithPeriod_DontAddPeriod() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("Me");
		
		assertEquals("Last1, First1 Me.", CitationReportForm.getAuthorString(vo));
	}
    
    public void testGetAuthorStringCitation_OneNameNbspPeriod() throws Exception {
        CitationVO vo = CitationVO.getInstance();
        vo.setAuthor1FirstName("First1");
        vo.setAuthor1LastName("Last1");
        vo.setAuthor1MiddleInitial("M1");
        
        // A letter-and-digit middle part keeps its form, and the closing period of the section
        // follows it, giving "M1.".
        assertEquals("Last1, First1 M1.", CitationReportForm.getAuthorString(vo));
    }

	public void testGetAuthorStringCitation_TwoNamesNbspPeriod() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setAuthor2FirstName("First2");
		vo.setAuthor2LastName("Last2");
		vo.setAuthor2MiddleInitial("M2");

		// With two authors the first is written last-name-first and the second first-name-first.
		// They are joined by ", and ", and the period comes only at the very end.
		assertEquals("Last1, First1 M1, and First2 M2 Last2.", CitationReportForm.getAuthorString(vo));
	}

    public void testGetAuthorStringCitation_ThreeNamesNbspPeriod() throws Exception {
        CitationVO vo = CitationVO.getInstance();
        vo.setAuthor1FirstName("First1");
        vo.setAuthor1LastName("Last1");
        vo.setAuthor1MiddleInitial("M1");
        vo.setAuthor2FirstName("First2");
        vo.setAuthor2LastName("Last2");
        vo.setAuthor2MiddleInitial(null);
        vo.setAuthor3FirstName("First3");
        vo.setAuthor3LastName("Last3");
        vo.setAuthor3MiddleInitial("M3");
        // With three authors only the last one gets "and". Author 2 has a null middle part and is
        // written as "First2 Last2" with no doubled space.
        assertEquals("Last1, First1 M1, First2 Last2, and First3 M3 Last3.", CitationReportForm.getAuthorString(vo));
    }
    
    public void testGetAuthorStringCitation_FiltersHTML() throws Exception {
        CitationVO vo = CitationVO.getInstance();
        vo.setAuthor1FirstName("Fi<br>rst1");
        vo.setAuthor1LastName("Last<img href=\"http://fred\">img</a>1");
        vo.setAuthor1MiddleInitial("M<hr>1");
        // Each name part is HTML-escaped before joining, so <, > and double quotes come back as
        // &lt;, &gt; and &quot;, while the added comma and space separators stay plain.
        assertEquals("Last&lt;img href=&quot;http://fred&quot;&gt;img&lt;/a&gt;1, Fi&lt;br&gt;rst1 M&lt;hr&gt;1.", CitationReportForm.getAuthorString(vo));
    }
    
    public void testGetPublisherString_FiltersHTML() throws Exception {
        CitationVO vo = CitationVO.getInstance();
        vo.setPublisherLocation("loc<br>yy");
        vo.setPublisher("pub<br>\"fred\"xx");
        vo.setCopyrightYear("200<hr>5");
        // Publisher parts are escaped the same way; the layout is location, ": ", publisher, ", ",
        // year and a closing ".".
        assertEquals("loc&lt;br&gt;yy: pub&lt;br&gt;&quot;fred&quot;xx, 200&lt;hr&gt;5.", CitationReportForm.getPublisherString(vo));
    }

	public void testGetPublisherString_LocOnly() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setPublisherLocation("loc");

		// With only a location the colon is dropped and the period follows it directly.
		assertEquals("loc.", CitationReportForm.getPublisherString(vo));
	}

	public void testGetPublisherString_LocPubOnly() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");

		// Without a year, the publisher ends the string and takes the period.
		assertEquals("loc: pub.", CitationReportForm.getPublisherString(vo));
	}

	public void testGetPublisherString_PubOnly() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setPublisher("pub");

		assertEquals("pub.", CitationReportForm.getPublisherString(vo));
	}

	public void testGetPublisherString_PubAndYearOnly() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");

		// Without a location the string starts at the publisher, and the year still follows ", ".
		assertEquals("pub, 2005.", CitationReportForm.getPublisherString(vo));
	}
	
	public void testGetPublisherString_AllFields() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setAuthor2FirstName("First2");
		vo.setAuthor2LastName("Last2");
		vo.setAuthor2MiddleInitial("M2");
		vo.setAuthor3FirstName("First3");
		vo.setAuthor3LastName("Last3");
		vo.setAuthor3MiddleInitial("M3");
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		vo.setMedium("Medium");
		
		// Author and medium fields do not affect getPublisherString; only location, publisher and
		// year appear.
		assertEquals("loc: pub, 2005.", CitationReportForm.getPublisherString(vo));
	}
	
	public void testGetPublisherString_NoDate() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setAuthor2FirstName("First2");
		vo.setAuthor2LastName("Last2");
		vo.setAuthor2MiddleInitial("M2");
		vo.setAuthor3FirstName("First3");
		vo.setAuthor3LastName("Last3");
		vo.setAuthor3MiddleInitial("M3");
		vo.setPublisherLocation("Washington, D.C.");
		vo.setPublisher("National Public Radio");
		vo.setCopyrightYear("N.d.");
		vo.setMedium("Medium");
		
		// The year "N.d." is written in lower case as "n.d." when something comes before it, and
		// no second period is added because it already ends with one.
		assertEquals("Washington, D.C.: National Public Radio, n.d.", CitationReportForm.getPublisherString(vo));
		
		vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setAuthor2FirstName("First2");
		vo.setAuthor2LastName("Last2");
		vo.setAuthor2MiddleInitial("M2");
		vo.setAuthor3FirstName("First3");
		vo.setAuthor3LastName("Last3");
		vo.setAuthor3MiddleInitial("M3");
		vo.setPublisherLocation(null);
		vo.setPublisher("National Public Radio");
		vo.setCopyrightYear("N.d.");
		vo.setMedium("Medium");
		
		// A null location drops both the location and its ": ".
		assertEquals("National Public Radio, n.d.", CitationReportForm.getPublisherString(vo));
		
		vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setAuthor2FirstName("First2");
		vo.setAuthor2LastName("Last2");
		vo.setAuthor2MiddleInitial("M2");
		vo.setAuthor3FirstName("First3");
		vo.setAuthor3LastName("Last3");
		vo.setAuthor3MiddleInitial("M3");
		vo.setPublisherLocation("Washington, D.C.");
		vo.setPublisher(null);
		vo.setCopyrightYear("N.d.");
		vo.setMedium("Medium");
		
		// With a null publisher the year follows the location's ": " directly.
		assertEquals("Washington, D.C.: n.d.", CitationReportForm.getPublisherString(vo));	
		
		vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setAuthor2FirstName("First2");
		vo.setAuthor2LastName("Last2");
		vo.setAuthor2MiddleInitial("M2");
		vo.setAuthor3FirstName("First3");
		vo.setAuthor3LastName("Last3");
		vo.setAuthor3MiddleInitial("M3");
		vo.setPublisherLocation(null);
		vo.setPublisher(null);
		vo.setCopyrightYear("N.d.");
		vo.setMedium("Medium");
		
		// When the year stands alone it keeps the capital letter it was given, "N.d.", with no
		// added period.
		assertEquals("N.d.", CitationReportForm.getPublisherString(vo));			
	}

	public void testBuildDetailString_AllFields() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setAuthor2FirstName("First2");
		vo.setAuthor2LastName("Last2");
		vo.setAuthor2MiddleInitial("M2");
		vo.setAuthor3FirstName("First3");
		vo.setAuthor3LastName("Last3");
		vo.setAuthor3MiddleInitial("M3");
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		// All three sections are filled here, so the expected string shows the full author,
		// publisher and medium layout.
		vo.setMedium("Medium");
		
		// "&nbsp;" separates the author, publisher and medium sections, and each section ends with
		// its own period.
		assertEquals("Last1, First1 M1, First2 M2 Last2, and First3 M3 Last3.&nbsp;loc: pub, 2005.&nbsp;Medium.", CitationReportForm.buildDetailString(vo, null) );		
	}

	public void testBuildDetailString_Author1AndPubFields() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		vo.setCopyrightYear("2005");
		
		// Sections that are not set are left out along with their separator, so no doubled
		// "&nbsp;" appears.
		assertEquals("Last1, First1 M1.&nbsp;loc: pub, 2005.", CitationReportForm.buildDetailString(vo, null) );		
	}
	
	public void testBuildDetailString_Author1TitleAndPubFields() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setTitle("Title");
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		vo.setCopyrightYear("2005");
		
		// A title goes between the author and publisher sections, wrapped in <em> with its period
		// inside the tag, and has "&nbsp;" on each side.
		assertEquals("Last1, First1 M1.&nbsp;<em>Title.</em>&nbsp;loc: pub, 2005.", CitationReportForm.buildDetailString(vo, null) );		
	}

	public void testBuildDetailString_PubFieldsOnly() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		vo.setCopyrightYear("2005");
		
		// With no author the detail string starts directly with the publisher section, with no
		// leading "&nbsp;".
		assertEquals( "loc: pub, 2005.", CitationReportForm.buildDetailString(vo, null) );		
	}

	public void testBuildDetailString_CheckDupAuthor_NoAuthor_NullPrevAuthor() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		vo.setCopyrightYear("2005");
		
		// A null prevAuthor with no author set leaves nothing to compare, so the output is the
		// same as in the publisher-only case.
		assertEquals( "loc: pub, 2005.", CitationReportForm.buildDetailString(vo, null) );		
	}

	public void testBuildDetailString_CheckDupAuthor_NoAuthor_NonNullPrevAuthor() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		vo.setCopyrightYear("2005");
		
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		// Author 1 is set after the publisher fields, so an author section is printed;
		// "prevAuthor" differs from it and does not suppress it.
		assertEquals( "Last1, First1 M1.&nbsp;loc: pub, 2005.", CitationReportForm.buildDetailString(vo, "prevAuthor") );		
	}
	
	public void testBuildDetailString_CheckDupAuthor_1Author_PrevAuthorNotSame() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1FirstName("First1");
		vo.setAuthor1LastName("Last1");
		vo.setAuthor1MiddleInitial("M1");
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		vo.setCopyrightYear("2005");
		
		// A previous author string that differs from this citation's author string leaves the
		// author section in place.
		assertEquals( "Last1, First1 M1.&nbsp;loc: pub, 2005.", CitationReportForm.buildDetailString(vo, "prevAuthor") );		
	}
	
	public void testBuildDetailString_CheckDupAuthor_1Author_PrevAuthorSame() throws Exception {
		CitationVO vo = CitationVO.getInstance();
		vo.setAuthor1LastName("Author");
		vo.setAuthor1FirstName("Prev");
		vo.setPublisherLocation("loc");
		vo.setPublisher("pub");
		vo.setCopyrightYear("2005");
		vo.setCopyrightYear("2005");
		
		// prevAuthor equals the full author string this citation produces, including its closing
		// period ("Author, Prev."), so the author section is replaced by "---." and the rest is
		// unchanged.
		assertEquals( "---.&nbsp;loc: pub, 2005.", CitationReportForm.buildDetailString(vo, "Author, Prev.") );		
	}
    

	/**
	 * Configures logging and runs this test class through the test runner.
	 */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        // The class name goes in a one-element array, in the same String[] form a command-line
        // main receives.
        String[] testCaseName = new String[]{CitationReportFormTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * The test suite.
     */
    public static Test suite() {
        // Any value of the "test_type" system property, not just one particular value, switches
        // from the hand-picked list below to DestinyTestCase.getSpecificTestMethods.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // Without test_type only testGetPublisherString_NoDate runs; the other tests join the
        // suite only through getSpecificTestMethods.
        newSuite.addTest(new CitationReportFormTest("testGetPublisherString_NoDate"));
        //add tests - do not change this line

        //if a test type is given or no tests were added, use the specific test methods instead
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            // The suite returned for the class object replaces the hand-built one completely,
            // including the test added above.
            newSuite = DestinyTestCase.getSpecificTestMethods(CitationReportFormTest.class);
        }

        // The chosen suite is wrapped in BaseTestSetup and kept in the static field as well as
        // returned, so the runner executes every test inside that wrapper.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }

    /** The class to perform actions one time before and after all tests in this class are run.  **/
    private static BaseTestSetup setup;
    public static final String FORWARD_BASIC_SEARCH_TO_SELF = "success";
}
