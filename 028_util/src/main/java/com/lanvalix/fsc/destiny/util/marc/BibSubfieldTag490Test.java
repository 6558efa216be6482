/*
 * JUnit 3 tests for the 490 series-statement tag class, covering BibMarc factory creation from a
 * tag number and from XML, clone independence, the list constructor, keyword output and, above
 * all, punctuateMe. Most punctuation tests pass rows of {code, data} to doit, which builds a tag,
 * keeps a clone of the unpunctuated state, punctuates, and logs before and after dumps to stderr
 * and to one shared temp file. doit also checks that only the non-empty subfields survive, and
 * each test then compares single subfields through the two assertEquals overloads. suite() builds
 * the run from getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibSubfieldTag490Test extends DestinyTestCase {
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * The name is handed unchanged to DestinyTestCase.
	 */
	public BibSubfieldTag490Test(String name) {
	    super(name);
	}
		
	protected void setUp() throws Exception {
	    // No fixture of its own; each test builds its BibMarc or tag locally, so tests share only
	    // the static ps stream.
	    super.setUp();
	    
	}
	
	protected void tearDown() throws Exception {
		super.tearDown();
	}	
	
	public void test490_createAndClone() throws Exception {
		BibMarc marc = new BibMarc();

		SubfieldTag tag;	
		// The factory picks the subclass from the tag number, so 490 must yield BibSubfieldTag490
		// while 245, checked at the end, must not.
		tag = marc.createSubfieldTag(490, '1', ' ');
		assertTrue("Incorrect class returned for 490 tag", tag instanceof BibSubfieldTag490);
		SubfieldTag tag2 = tag.clone();
		assertTrue("Incorrect class returned for 490 tag", tag2 instanceof BibSubfieldTag490);
		// The first indicator changes from '1' to 'x' on the original only; the clone must still
		// report '1', which shows the indicator is not shared.
		tag.setFirstIndicator('x');
		assertFalse("Updated clone, should not change original", tag.getFirstIndicator() == tag2.getFirstIndicator());
		// a different tag
		tag = marc.createSubfieldTag(245, ' ', ' ');
		assertTrue("Incorrect class returned for 245 tag", !(tag instanceof BibSubfieldTag490));
	}
	
	public void test490_XMLCreate() throws Exception{
			BibMarc marc = new BibMarc();
			
			String tagA1Data = "Series statement 1";
			String tagA2Data = "Series statement 2";
			String tag3Data = "Materials specified";

			StringBuffer marcString = new StringBuffer();
			// The XML carries the tag number, both indicators and a tagID, with two repeated 'a'
			// subfields and one '3' subfield.
			marcString.append("<tag number=\"490\" indicator1=\"1\" indicator2=\" \" tagID=\"5\">")
				.append("<subfield code=\"a\">").append(tagA1Data).append("</subfield>")
				.append("<subfield code=\"a\">").append(tagA2Data).append("</subfield>")
				.append("<subfield code=\"3\">").append(tag3Data).append("</subfield>")
				.append("</tag>");
			
			SubfieldTag tag = marc.createSubfieldTag(marcString.toString());
			
			// test the info is parsed and available
			assertTrue("Incorrect class returned for XML 490 tag", tag instanceof BibSubfieldTag490);
			// Three subfields in all, two of them 'a', kept in input order so get(0) and get(1)
			// return the first and second statement.
			assertEquals("invalid count of tags", 3, tag.getAllSubfields().size());
			assertEquals("invalid count of 490 subfield 'a' tags", 2, tag.getSubfields('a').size());
			assertEquals("invalid count of 490 subfield '3' tags", 1, tag.getSubfields('3').size());
			assertEquals("invalid data in first 'a' subfield", tagA1Data, tag.getSubfields('a').get(0).getData());
			assertEquals("invalid data in second 'a' subfield", tagA2Data, tag.getSubfields('a').get(1).getData());
			// getSubfield with a single character is used here on a code that occurs once, so
			// there is no ambiguity about which one is returned.
			assertEquals("invalid data in '3' subfield", tag3Data, tag.getSubfield('3').getData());
	}

	private static BibSubfieldTag490 createNew490(BibMarc marc,
		char indicator1, String seriesStatement,
		String libraryOfCongressCallNumber, String volumeSequentialDesignation,
		String internationalStandardSerialNumber, String materialsSpecified,
		String linkage, String fieldLinkAndSequenceNumber) throws Exception {
		// The cast relies on the factory returning BibSubfieldTag490 for number 490, as
		// test490_createAndClone checks; the second indicator is always blank.
		BibSubfieldTag490 tag = (BibSubfieldTag490)marc.createSubfieldTag(490, indicator1, ' ');
		// Subfields are appended in the fixed order a, l, v, x, 3, 6, 8, and a null argument
		// simply omits that code, so callers can build partial tags.
		if (seriesStatement != null)
			tag.addSubfield(new Subfield('a', seriesStatement));
		if (libraryOfCongressCallNumber != null)
			tag.addSubfield(new Subfield('l', libraryOfCongressCallNumber));
		if (volumeSequentialDesignation != null)
			tag.addSubfield(new Subfield('v', volumeSequentialDesignation));
		if (internationalStandardSerialNumber != null)
			tag.addSubfield(new Subfield('x', internationalStandardSerialNumber));
		if (materialsSpecified != null)
			tag.addSubfield(new Subfield('3', materialsSpecified));
		if (linkage != null)
			tag.addSubfield(new Subfield('6', linkage));
		if (fieldLinkAndSequenceNumber != null)
			tag.addSubfield(new Subfield('8', fieldLinkAndSequenceNumber));
		return tag;
	}

	public void test490Constructor() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();

		String SERIES_STATEMENT = RandomHelper.getChars(10);
		subfields.add(new Subfield('a', SERIES_STATEMENT));

		String LIBRARY_OF_CONGRESS_CALL_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('l', LIBRARY_OF_CONGRESS_CALL_NUMBER));

		String VOLUME_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
		subfields.add(new Subfield('v', VOLUME_SEQUENTIAL_DESIGNATION));

		String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('x', INTERNATIONAL_STANDARD_SERIAL_NUMBER));

		String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
		subfields.add(new Subfield('3', MATERIALS_SPECIFIED));

		String LINKAGE = RandomHelper.getChars(10);
		subfields.add(new Subfield('6', LINKAGE));

		String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));

		// Builds the tag straight from the list, bypassing the factory; the two leading zeros are
		// passed through as is.
		BibSubfieldTag490 tag = new BibSubfieldTag490(0, 0, '1', ' ', subfields);

		// Each of the seven codes holds 10 random characters, so a mix-up between any two codes
		// would show as a mismatch.
		assertEquals("Series statement", SERIES_STATEMENT, tag.getSubfield('a').getData());
		assertEquals("Library of Congress call number", LIBRARY_OF_CONGRESS_CALL_NUMBER, tag.getSubfield('l').getData());
		assertEquals("Volume/sequential designation", VOLUME_SEQUENTIAL_DESIGNATION, tag.getSubfield('v').getData());
		assertEquals("International Standard Serial Number", INTERNATIONAL_STANDARD_SERIAL_NUMBER, tag.getSubfield('x').getData());
		assertEquals("Materials specified", MATERIALS_SPECIFIED, tag.getSubfield('3').getData());
		assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
		assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());
	}

	public void test490GetKeywords() throws Exception {
		String SERIES_STATEMENT = RandomHelper.getChars(10);
		String LIBRARY_OF_CONGRESS_CALL_NUMBER = RandomHelper.getChars(10);
		String VOLUME_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
		String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
		String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
		String LINKAGE = RandomHelper.getChars(10);
		String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);

		BibMarc marc = new BibMarc();
		BibSubfieldTag490 tag = createNew490(marc, '1', SERIES_STATEMENT,
			LIBRARY_OF_CONGRESS_CALL_NUMBER,
			VOLUME_SEQUENTIAL_DESIGNATION,
			INTERNATIONAL_STANDARD_SERIAL_NUMBER,
			MATERIALS_SPECIFIED,
			LINKAGE,
			FIELD_LINK_AND_SEQUENCE_NUMBER);

		// The expected keywords are the normalized data of a, l, v, x, 6 and 8 joined by single
		// spaces in that order; materials specified (subfield 3) is left out of the expected
		// string.
		assertEquals("Incorrect list of keywords", 
			StringHelper.normalizeKeywordForLucene(SERIES_STATEMENT) + " " +
			StringHelper.normalizeKeywordForLucene(LIBRARY_OF_CONGRESS_CALL_NUMBER) + " " +
			StringHelper.normalizeKeywordForLucene(VOLUME_SEQUENTIAL_DESIGNATION) + " " +
			StringHelper.normalizeKeywordForLucene(INTERNATIONAL_STANDARD_SERIAL_NUMBER) + " " +
			StringHelper.normalizeKeywordForLucene(LINKAGE) + " " +
			StringHelper.normalizeKeywordForLucene(FIELD_LINK_AND_SEQUENCE_NUMBER),			
			tag.getKeywords());

	}

	private BibSubfieldTag490 doit(String[][] strings) throws Exception {
		// Default first indicator '0'; tests that need '1' call the two-argument form.
		return doit('0', strings);
	}
	
	/**
	 * Shared by every doit call in the run: opened lazily on the first call, after which each
	 * later call appends its dumps to the same file.
	 */
	static PrintStream ps = null;
	private BibSubfieldTag490 doit(char firstIndicator, String[][] strings) throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		int i = -1;
		int nonEmptySubfields = 0;
		for(i=0; i<strings.length; i++) {
			// Only the first character of each row's code string is used, so {"a", ...} becomes
			// subfield 'a'.
			Subfield subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
			subfields.add(subfield);
			// Counts rows whose trimmed data is not empty, e.g. {"a","x"},{"b","   "} gives 1;
			// this is the expected subfield count after punctuating.
			if (! StringHelper.isEmpty(subfield.getData().trim()) )
				nonEmptySubfields++;
		}
		// The second indicator is always blank and the two leading ints are zero, as in
		// test490Constructor.
		BibSubfieldTag490 tag = new BibSubfieldTag490(0,0, firstIndicator, ' ', subfields);
		System.err.println("\nBefore:" + tag.asSubfieldDump());

		if (ps == null)
			ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag490_Examples_Part_XXX.txt"));
		if (ps != null)
			ps.println("\r\nBefore:" + tag.asSubfieldDump());

		// The clone must be taken before punctuateMe so that tag2 keeps the unpunctuated state;
		// comparing it with the punctuated tag then shows whether punctuation changed anything.
		BibSubfieldTag490 tag2 = (BibSubfieldTag490)tag.clone();  // make a copy to compare later
		tag.punctuateMe();

		System.err.println( " After:"+ tag.asSubfieldDump());
		if (ps != null){
			ps.println( " After:"+ tag.asSubfieldDump());
			if (tag2.equals(tag))
				ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
		}

		if (tag2.equals(tag))
			System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");

		// punctuating must keep exactly the non-empty subfields
		assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag.getSubfields().size() );

		// The punctuated tag is returned so the caller can check individual subfields.
		return tag;
	}

	// compares the data of the first subfield with the given code
	void assertEquals(String message, SubfieldTag tag, char code, String expectedData) throws Exception {
		// The code is added to the message so a failure names the subfield that differed.
		assertEquals(message+" code="+code, expectedData, tag.getSubfieldData(code));
	}
	
	/**
	 * The occurrence is a zero-based index into getSubfields(code), so 1 means the second subfield
	 * with that code; an index past the end makes List.get throw IndexOutOfBoundsException rather
	 * than fail the assertion.
	 */
	void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData) throws Exception {
		assertEquals(message+" code="+code+" occurence="+occurence
			, expectedData
			, tag.getSubfields(code).get(occurence).getData()
		);
	}
	
	/* ----------------------------------------------------------------------
	 * some misc field tests
	 * ----------------------------------------------------------------------
	 */	
    public void test490_TestChumpTask1() throws Exception {
        // Input 'a' already ends in " ;" with a following 'b' rather than 'v'; both subfields must
        // come out exactly as given.
        BibSubfieldTag490 tag = doit(new String[][]{ 
            {"a","Forschungen zur Geschichte Vorarlbergs ;"},
            {"b","Bd. = der ganzen Reihe B."}
        } );
        assertEquals( "bad match" , tag , 'a' , "Forschungen zur Geschichte Vorarlbergs ;" );
        assertEquals( "bad match" , tag , 'b' , "Bd. = der ganzen Reihe B." );
    }
	
    /**
     * 'a' followed by 'v' gains " ;" (space, semicolon) while 'v' itself is untouched.
     */
    public void test490_Punct_AWithV_SpaceSemicolonAddedBeforeV() throws Exception {   
        BibSubfieldTag490 tag = doit(new String[][]{ 
            {"a","Series statement"},
            {"v","Volume/sequential designation"}
        } );
        assertEquals( "bad match" , tag , 'a' , "Series statement ;" );
        assertEquals( "bad match" , tag , 'v' , "Volume/sequential designation" );
    }

    /**
     * 'a' followed by 'x' gains a comma with no space before it.
     */
    public void test490_Punct_AWithX_CommaAddedBeforeX() throws Exception {   
        BibSubfieldTag490 tag = doit(new String[][]{ 
            {"a","Series statement"},
            {"x","International Standard Serial Number"}
        } );
        assertEquals( "bad match" , tag , 'a' , "Series statement," );
        assertEquals( "bad match" , tag , 'x' , "International Standard Serial Number" );
    }

    /**
     * 'l' is wrapped in parentheses, and the 'a' before it gains nothing.
     */
    public void test490_Punct_AWithL_LEnclosedInParens() throws Exception {   
        BibSubfieldTag490 tag = doit(new String[][]{ 
            {"a","Series statement"},
            {"l","Library of Congress call number"}
        } );
        assertEquals( "bad match" , tag , 'a' , "Series statement" );
        assertEquals( "bad match" , tag , 'l' , "(Library of Congress call number)" );
    }
	
    public void test490_Punct_AWithEndingPunct_EndingPunctRemoved() throws Exception {   
        // A lone 'a' ending in a period loses that period: "Series statement." becomes "Series
        // statement".
        BibSubfieldTag490 tag = doit(new String[][]{ 
            {"a","Series statement."}
        } );
        assertEquals( "bad match" , tag , 'a' , "Series statement" );
    }

    public void test490_Punct_AWithTrailingPunct_LeftAlone() throws Exception {   
        // A closing angle bracket is not treated as removable ending punctuation.
        BibSubfieldTag490 tag = doit(new String[][]{ 
            {"a","<Series statement>"}
        } );
        assertEquals( "bad match" , tag , 'a' , "<Series statement>" );
    }    

    // a trailing initial keeps its period
    public void test490_Punct_AWithFinalInitialAndPeriod_LeftAlone() throws Exception {   
        // Here "L." is a one-letter word with its period, and the whole value stays unchanged,
        // unlike "statement." in the previous removal case.
        BibSubfieldTag490 tag = doit(new String[][]{ 
            {"a","Series statement L."}
        } );
        assertEquals( "bad match" , tag , 'a' , "Series statement L." );
    }   
	
	// ----------------------------------------------------------------------	
	// the following tests may or may not exercise the punctuation routine
	// , but want too make sure we don't do anything unexpected while running them 
	// ----------------------------------------------------------------------
	public void test490_TestMARC1() throws Exception {
		// Uses the default first indicator '0'; a lone 'a' without ending punctuation is left as
		// is.
		BibSubfieldTag490 tag = doit( 
		    new String[][]{ 
		          { "a", "Pelican books" }
		    } );
	        assertEquals( "bad match" , tag , 'a' , "Pelican books" );
	}

	public void test490_TestMARC2() throws Exception {
		BibSubfieldTag490 tag = doit('1', 
		    new String[][]{ 
		          { "a", "Uniform crime reports" }
		    } );
	            assertEquals( "bad match" , tag , 'a' , "Uniform crime reports" );
	}

	public void test490_TestMARC3() throws Exception {
		// Same " ;" rule as the basic a-before-v case, with a numeric volume that stays unchanged.
		BibSubfieldTag490 tag = doit('1', 
		    new String[][]{ 
		          { "a", "Department of the Army pamphlet" }
		        , { "v", "27-50" }
		    } );
	            assertEquals( "bad match" , tag , 'a' , "Department of the Army pamphlet ;" );
	            assertEquals( "bad match" , tag , 'v' , "27-50" );
	}
	
	public void test490_TestMARC4() throws Exception {
		// Subfield '3' before 'a' keeps its own trailing ":", and the final 'a' gets nothing
		// added.
		BibSubfieldTag490 tag = doit('1', 
		    new String[][]{ 
		          { "3", "<1981->:" }
		        , { "a", "Reference works" }
		    } );
	            assertEquals( "bad match" , tag , '3' , "<1981->:" );
	            assertEquals( "bad match" , tag , 'a' , "Reference works" );
	}
	
	public void test490_TestMARC5() throws Exception {
		// Two a/v pairs: each 'a' gains " ;", and the first 'v' keeps its period "7846." even
		// though another 'a' follows; index 1 checks the second pair.
		BibSubfieldTag490 tag = doit('1', 
		    new String[][]{ 
		        { "a", "Department of State publication" }
		        , { "v", "7846." }
		        , { "a", "Department and Foreign Service series" }
		        , { "v", "128" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Department of State publication ;" );
		assertEquals( "bad match" , tag , 'v' , "7846." );
		assertEquals( "bad match" , tag , 1,'a' , "Department and Foreign Service series ;" );
		assertEquals( "bad match" , tag , 1,'v' , "128" );
	}
		
	public void test490_TestMARC6() throws Exception {
		// A 'v' containing its own comma and periods is left as given.
		BibSubfieldTag490 tag = doit('1', 
		    new String[][]{ 
		          { "a", "Pediatric clinics of North America" }
		        , { "v", "v. 2, no. 4" }
		    } );
		        assertEquals( "bad match" , tag , 'a' , "Pediatric clinics of North America ;" );
		        assertEquals( "bad match" , tag , 'v' , "v. 2, no. 4" );
	}
	
	public void test490_TestMARC7() throws Exception {
		// The "/" statement of responsibility inside 'a' is not touched; only the end of the field
		// would be.
		BibSubfieldTag490 tag = doit('1', 
		    new String[][]{ 
		          { "a", "Bulletin / U.S. Department of Labor, Bureau of Labor Statistics" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Bulletin / U.S. Department of Labor, Bureau of Labor Statistics" );
	}
	
	public void test490_TestMARC8() throws Exception {
		// A '3' ending in " :" keeps it, while the middle 'a' still gains " ;" before 'v'.
		BibSubfieldTag490 tag = doit('1', 
		    new String[][]{ 
	            { "3", "v. 9-<10> :" }
		        , { "a", "MPCHT art and anthropological monographs" }
		        , { "v", "no. 35" }
		    } );
	            assertEquals( "bad match" , tag , '3' , "v. 9-<10> :" );
	            assertEquals( "bad match" , tag , 'a' , "MPCHT art and anthropological monographs ;" );
	            assertEquals( "bad match" , tag , 'v' , "no. 35" );
	}
		
	public void test490_TestMARC9() throws Exception {
		// Inner commas and a colon in 'a' do not stop " ;" being added before 'v'.
		BibSubfieldTag490 tag = doit('1', 
		    new String[][]{ 
		        { "a", "Detroit area study, 1971 : social problems and social change in Detroit" }
		        , { "v", "no. 19" }
		    } );
		        assertEquals( "bad match" , tag , 'a' , "Detroit area study, 1971 : social problems and social change in Detroit ;" );
		        assertEquals( "bad match" , tag , 'v' , "no. 19" );
	}

	public void test490_TestMARC10() throws Exception {
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Policy series / CES" }
		        , { "v", "1" }
		    } );
		        assertEquals( "bad match" , tag , 'a' , "Policy series / CES ;" );
		        assertEquals( "bad match" , tag , 'v' , "1" );
	}
	
	public void test490_TestMARC11() throws Exception {
		// Same pattern as test490_TestMARC4: a leading '3' keeps its colon and a final 'a' stays
		// bare.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{
		        { "3", "1972/73-1975-76 :" }
		        , { "a", "Research report / National Education Association Research" }
		    } );
		assertEquals( "bad match" , tag , '3' , "1972/73-1975-76 :" );
		assertEquals( "bad match" , tag , 'a' , "Research report / National Education Association Research" );
	}
	
	public void test490_TestMARC12() throws Exception {
		// Same input and expectations as test490_TestMARC5.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Department of State publication" }
		        , { "v", "7846." } 
		        , { "a", "Department and Foreign Service series" }
		        , { "v", "128" } 
		    } );
		assertEquals( "bad match" , tag , 'a' , "Department of State publication ;" );
	    assertEquals( "bad match" , tag , 'v' , "7846." );
	    assertEquals( "bad match" , tag , 1,'a' , "Department and Foreign Service series ;" );
	    assertEquals( "bad match" , tag , 1,'v' , "128" );
	}
	
	public void test490_TestMARC13() throws Exception {
		// The first 'a' already ends in "=" and gains nothing before the next 'a'; the second 'a'
		// gains "," because 'x' follows it.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Annual census of manufactures =" }
		        , { "a", "Recensement des manufactures" }
		        , { "x", "0315-5587" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Annual census of manufactures =" );
		assertEquals( "bad match" , tag , 1,'a' , "Recensement des manufactures," );
		assertEquals( "bad match" , tag , 'x' , "0315-5587" );
	}
	
	public void test490_TestMARC14() throws Exception {
		// 'v' keeps its trailing " =" and each 'a' gains " ;" even when its text already contains
		// periods.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		        { "a", "Papers and documents of the I.C.I. Series C, Bibliographies" }
		        , { "v", "no. 3 =" }
		        , { "a", "Travaux et documents de l'I.C.I. Série C, Bibliographies" }
		        , { "v", "no 3" } 
		    } );
		assertEquals( "bad match" , tag , 'a' , "Papers and documents of the I.C.I. Series C, Bibliographies ;" );
		assertEquals( "bad match" , tag , 'v' , "no. 3 =" );
		assertEquals( "bad match" , tag , 1,'a' , "Travaux et documents de l'I.C.I. Série C, Bibliographies ;" );
		assertEquals( "bad match" , tag , 1,'v' , "no 3" );
	}
	
	public void test490_TestMARC15() throws Exception {
		// 'a' followed by 'l' gains nothing, and 'l' gets parentheses even when it contains a
		// period.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		        { "3", "1973- :" }
		        , { "a", "NEA research memo" }
		        , { "l", "LB2842.N18" }
		    } );
		    assertEquals( "bad match" , tag , '3' , "1973- :" );
		    assertEquals( "bad match" , tag , 'a' , "NEA research memo" );
		    assertEquals( "bad match" , tag , 'l' , "(LB2842.N18)" );
	}
	
	public void test490_TestMARC16() throws Exception {
		// With a, v, l in order: 'a' gains " ;" before 'v', 'v' gains nothing before 'l', and 'l'
		// is parenthesized.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Bulletin / Engineering Experiment Station" }
		        , { "v", "no. 50" } 
		        , { "l", "TA7.O74" } 
		    } );
		assertEquals( "bad match" , tag , 'a' , "Bulletin / Engineering Experiment Station ;" );
		assertEquals( "bad match" , tag , 'v' , "no. 50" );
		assertEquals( "bad match" , tag , 'l' , "(TA7.O74)" );
	}
	
	public void test490_TestMARC17() throws Exception {
		// A comma inside 'v' is kept; 'a' still gains " ;".
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{
		        { "a", "Map / Geological Survey of Alabama" }
		        , { "v", "158, plate 3" } 
		    } );
		assertEquals( "bad match" , tag , 'a' , "Map / Geological Survey of Alabama ;" );
		assertEquals( "bad match" , tag , 'v' , "158, plate 3" );
	}
	
	public void test490_TestMARC18() throws Exception {
		// 'v' "ser. 74, no. 11-3." keeps its final period, as with "7846." in test490_TestMARC5.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "West Virginia University bulletin" }
		        , { "v", "ser. 74, no. 11-3." }
		        , { "a", "Bulletin / Experiment Station, West Virginia University" }
		        , { "v", "111" } 
		    } );
    	assertEquals( "bad match" , tag , 'a' , "West Virginia University bulletin ;" );
    	assertEquals( "bad match" , tag , 'v' , "ser. 74, no. 11-3." );
    	assertEquals( "bad match" , tag , 1,'a' , "Bulletin / Experiment Station, West Virginia University ;" );
    	assertEquals( "bad match" , tag , 1,'v' , "111" );
	}
	
	public void test490_TestMARC19() throws Exception {
		// Default indicator '0'; an '=' inside 'v' is left as is.
		BibSubfieldTag490 tag = doit(
		    new String[][]{ 
		          { "a", "Forschungen zur Geschichte Vorarlbergs" }
		        , { "v", "6. Bd. = der ganzen Reihe 13 Bd" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Forschungen zur Geschichte Vorarlbergs ;" );
		assertEquals( "bad match" , tag , 'v' , "6. Bd. = der ganzen Reihe 13 Bd" );
	}
	
	public void test490_TestMARC20() throws Exception {
		// Default indicator '0'; 'a' before 'x' gains a bare comma.
		BibSubfieldTag490 tag = doit(
		    new String[][]{ 
		          { "a", "Life series" }
		        , { "x", "0023-6721" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Life series," );
		assertEquals( "bad match" , tag , 'x' , "0023-6721" );
	}
	
	public void test490_TestMARC21() throws Exception {
		// With a, x, v in order: 'a' gains "," before 'x', and 'x' gains " ;" before 'v', so the
		// semicolon goes before 'v' whatever precedes it.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Mémoire du BRGM" }
		        , { "x", "0071-8246" }
		        , { "v", "no 123" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Mémoire du BRGM," );
		assertEquals( "bad match" , tag , 'x' , "0071-8246 ;" );
		assertEquals( "bad match" , tag , 'v' , "no 123" );
	}

	public void test490_TestMARC22() throws Exception {
		// Same input and expectations as test490_TestMARC4.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "3", "<1981->:" }
		        , { "a", "Reference works" }
		    } );
	        assertEquals( "bad match" , tag , '3' , "<1981->:" );
	        assertEquals( "bad match" , tag , 'a' , "Reference works" );
	}
	
	public void test490_TestMARC23() throws Exception {
		// Indicator '0' given explicitly; the periods inside "U.S.A." stay because the value does
		// not end with one.
		BibSubfieldTag490 tag = doit('0'
		    , new String[][]{ 
		          { "a", "Education U.S.A. special report" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Education U.S.A. special report" );
	}
	
	public void test490_TestMARC24() throws Exception {
		// Same input and expectations as test490_TestMARC21.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Mémoire du BRGM" }
		        , { "x", "0071-8246" }
		        , { "v", "no 123" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Mémoire du BRGM," );
		assertEquals( "bad match" , tag , 'x' , "0071-8246 ;" );
		assertEquals( "bad match" , tag , 'v' , "no 123" );
	}

	public void test490_TestMARC25() throws Exception {
		// A '3' ending "<1984-> :" with a space before the colon is also kept.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{
		          { "3", "<1984-> :" }
		        , { "a", "Miscellaneous publication / United States Department of Agriculture" }
		    } );
    	assertEquals( "bad match" , tag , '3' , "<1984-> :" );
    	assertEquals( "bad match" , tag , 'a' , "Miscellaneous publication / United States Department of Agriculture" );
	}
	
	public void test490_TestMARC26() throws Exception {
		// Angle brackets and commas inside 'v' are untouched.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Collection analyses" }
		        , { "v", "vol. 1, <3, 5-7>" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Collection analyses ;" );
		assertEquals( "bad match" , tag , 'v' , "vol. 1, <3, 5-7>" );
	}
	
	public void test490_TestMARC27() throws Exception {
		// An abbreviation like "bk." inside 'v' is untouched.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Teachings of the feathered serpent" }
		        , { "v", "bk. 1" }
		    } );
		assertEquals( "bad match" , tag , 'a' , "Teachings of the feathered serpent ;" );
		assertEquals( "bad match" , tag , 'v' , "bk. 1" );
	}
	
	public void test490_TestMARC28() throws Exception {
		// Same a, x, v pattern as test490_TestMARC21 with an ISSN ending in 'X'.
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		          { "a", "Bibliographies of modern authors" }
		        , { "x", "0749-407X" }
		        , { "v", "no. 27" }
		    } );
        assertEquals( "bad match" , tag , 'a' , "Bibliographies of modern authors," );
        assertEquals( "bad match" , tag , 'x' , "0749-407X ;" );
        assertEquals( "bad match" , tag , 'v' , "no. 27" );
	}
	
	// ----------------------------------------------------------------------
	public void test490_AT_21565_TitleAutoPunctuation440FlagTagWhenInvalidPunctOnSaveAndChckPunctSelected() throws Exception {   
		// A stray "[" at the end of 'a' is dropped before " ;" is added, giving "Destiny stories
		// ;".
		BibSubfieldTag490 tag = doit('1'
		    , new String[][]{ 
		        { "a", "Destiny stories[" }
		        , { "v", "8.5" } 
		    } );
		    
        assertEquals( "bad match" , tag , 'a' ,"Destiny stories ;" );
        assertEquals( "bad match" , tag , 'v' ,"8.5" );
	}
	
	// ----------------------------------------------------------------------
	public void test490_TestPunctuateMe_TrimsAllSubfieldsAndDiscardsEmpties() throws Exception {   
		// Calls punctuateMe directly instead of through doit, so nothing goes to stderr or the
		// shared file; 'b' is all spaces and 'e' is padded on both sides.
		Subfield[] subs = { new Subfield('a', "AAAA"), new Subfield('b', "                 "),
				new Subfield('e', "      z         ") };
		BibSubfieldTag490 tag = new BibSubfieldTag490(0, 0, '1', ' ', Arrays.asList(subs));
		tag.punctuateMe();
		List<Subfield> ls = tag.getSubfields('b');
		// The blank 'b' must be gone altogether, not kept with empty data.
		assertEquals("bad", 0, ls.size());
		assertEquals("bad match" , tag , 'a' ,"AAAA" );
		// Padding is trimmed: "      z         " becomes "z", while 'a' with no padding is
		// unchanged.
		assertEquals("bad match" , tag , 'e' ,"z" );
		
	}
	
	public static void main(String args[]) {
		// Logging is configured before the runner starts, then the runner is given this class's
		// name as its only test case.
		DestinyConfigurator.configure(); 
		String[] testCaseName = { BibSubfieldTag490Test.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}
	
	public static Test suite() {
		// Read but used only as part of the condition below.
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();
		// A newly built TestSuite holds no tests, so countTestCases() is 0 and the suite always
		// comes from getSpecificTestMethods, whatever test_type is set to.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibSubfieldTag490Test.class);
		}
		return newSuite;
	}
	
}
