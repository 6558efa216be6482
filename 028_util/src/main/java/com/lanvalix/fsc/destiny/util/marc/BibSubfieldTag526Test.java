/*
 * Unit tests for the 526 subfield tag class. They check how BibMarc creates it, how
 * identifyReadingProgramType sorts its subfield a program name into type 0, 1 or 2, and how its
 * constructor and getters move between Long values in tenths and decimal strings. Most tests build
 * tags through the static createNew526 helpers. These ask a BibMarc for a 526 tag and add one
 * subfield for each non-null argument, so a null argument means the subfield is absent rather than
 * empty. The expected type is 0 whenever the name does not match or the reading level or point
 * value is missing, unparsable or out of range.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for BibSubfieldTag526.
 * 
 */
public class BibSubfieldTag526Test extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
	/**
	 * @param name - the name of the test
	 */
	public BibSubfieldTag526Test( String name ) {
		super( name );
	}

	protected void setUp() throws Exception {
	    super.setUp();
	}

	protected void tearDown() throws Exception {
	    super.tearDown();
	}

	public void test526() throws Exception {
	    BibMarc marc = new BibMarc();
	    // The factory picks the class from the tag number. So 526 must give the subclass, clone
	    // must keep that class, and 245 serves as the negative control.
	    SubfieldTag tag = marc.createSubfieldTag( 526, ' ', ' ' );
	    assertTrue( "Incorrect class returned for 526 tag", tag instanceof BibSubfieldTag526 );
	    SubfieldTag tag2 = tag.clone();
	    assertTrue( "Incorrect class returned for 526 tag", tag2 instanceof BibSubfieldTag526 );
	    SubfieldTag tag3 = marc.createSubfieldTag( 245, ' ', ' ' );
	    assertTrue( "Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag526 ) );
	    
	    StringBuffer marcString = new StringBuffer();
	    // The XML form carries the tag number in its number attribute, so parsing a string must
	    // also reach the 526 subclass.
	    marcString.append( "<tag number=\"526\" indicator1=\" \" indicator2=\" \" tagID=\"5\">" );
        marcString.append( "<subfield code=\"a\">RC</subfield>" ); // Program Name
        marcString.append( "</tag>" );
        
	    SubfieldTag tag4 = marc.createSubfieldTag( marcString.toString() );
	    
	    // Only subfield a is supplied, so the parsed tag must hold exactly one subfield, and it
	    // must sit under code a.
	    assertEquals("invalid count of tags", 1, tag4.getAllSubfields().size());

	    assertEquals("invalid count of 526 tags", 1, tag4.getSubfields('a').size());
	    assertTrue("Incorrect class returned for XML 526 tag", tag4 instanceof BibSubfieldTag526);

	}
    
    public void testGetARRCReadingProgramTagsMultiplePrograms() throws Exception { 
        BibMarc marc = new BibMarc();
        // Both program names sit in one subfield. The expected result is 1 in either order, so
        // type 1 takes precedence over type 2 wherever each name appears.
        BibSubfieldTag526 tag = createNew526( marc, '0', "ACCELERATED READER READING COUNTS!", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS! ACCELERATED READER", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
    }
    
    public void testGetARRCReadingProgramReadingLevels() throws Exception { 
        
        BibMarc marc = new BibMarc();
        BibSubfieldTag526 tag = null;
        // These cases fix the bounds of the reading level in subfield c. Both 0 and 20.0 are
        // accepted. A value of 20.1, a negative, a non-number, a huge value, an empty string or an
        // absent subfield all force type 0, even with a matching name.
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "0", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "20.0", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "ACCELERATED READER", "pg", "", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", null, "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "20.1", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "9999999999.09", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "-1.3", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "ab", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
    }
    
 public void testGetARRCReadingProgramPointValues() throws Exception { 
        
        BibMarc marc = new BibMarc();
        BibSubfieldTag526 tag = null;
        // The same bounds check applies to the point value in subfield d, with an inclusive range
        // from 0 to 130.0. The last accepted value is 130.0, and 130.1 already fails.
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "2.5", "0", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "2.5", "130.0", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "ACCELERATED READER", "pg", "2.5", "", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "2.5", null, "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "2.5", "130.1", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "2.5", "9999999999.09", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "2.5", "-1.3", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "2.5", "ab", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
    }
    
    public void testIdentifyReadingProgramAR() throws Exception { 
        
        BibMarc marc = new BibMarc();
        // A tag straight from the factory has no subfields at all, so there is no name to match
        // and the result is 0.
        BibSubfieldTag526 tag = (BibSubfieldTag526) marc.createSubfieldTag( 526, ' ', ' ' );
        assertEquals( 0, tag.identifyReadingProgramType() );
        
        // For type 1, matching ignores case. It accepts the short two-letter code on its own, a
        // leading space, the full name followed by the code, and the name surrounded by other
        // words, as long as spaces separate them.
        tag = createNew526( marc, '0', "ACCELERATED READER", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "Accelerated Reader/Advantage Learning Systems", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "ar", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', " ACCELERATED READER AR", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "ACCELERATED READER AR", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "hithere ACCELERATED READER stuff ", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "hithere ACCELERATED READER", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        
        // non-matching
        tag = createNew526( marc, '0', "hithereACCELERATED READER stuff ", "pg", "1.2", "2.5", "SSN" );
        // Words glued to the name on either side do not match, and neither does the short code
        // used as a prefix or suffix of a longer word.
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "hithere ACCELERATED READERstuff ", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "ARchive stuff ", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "asdasdAR chive stufAR", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        
        // punctuation
        tag = createNew526( marc, '0', "Accelerated Reader.", "pg", "1.2", "2.5", "SSN" );
        // A trailing period still counts as a word boundary, so punctuation after the name keeps
        // the match.
        assertEquals( 1, tag.identifyReadingProgramType() );
    }
    
    public void testIdentifyReadingProgramRC() throws Exception { 
        
        BibMarc marc = new BibMarc();
        BibSubfieldTag526 tag = (BibSubfieldTag526) marc.createSubfieldTag( 526, ' ', ' ' );
        assertEquals( 0, tag.identifyReadingProgramType() );
        
        // For type 2, the exclamation mark in the full name is optional. Otherwise the same rules
        // hold as for type 1: case is ignored, the short code alone matches, and the name may sit
        // among other space-separated words.
        tag = createNew526( marc, '0', "READING COUNTS!", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "rc", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', " READING COUNTS! RC", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS! RC", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', " READING COUNTS RC", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "READING COUNTS RC", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "hithere READING COUNTS! stuff ", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "hithere READING COUNTS!", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "hithere READING COUNTS stuff ", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "hithere READING COUNTS", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 2, tag.identifyReadingProgramType() );
        
        // non-matching
        tag = createNew526( marc, '0', "hithereREADING COUNTS! stuff ", "pg", "1.2", "2.5", "SSN" );
        // As with type 1, text glued to either side of the name, or the short code inside a longer
        // word, gives 0.
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "hithere READING COUNTS!stuff ", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "RChive RCstuff ", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
        tag = createNew526( marc, '0', "asdasdRC chive stufRC", "pg", "1.2", "2.5", "SSN" );
        assertEquals( 0, tag.identifyReadingProgramType() );
    }
    
    public void testFloatingPointPrecision() {
    	// The constructor arguments are program type, reading level and point value in tenths,
    	// then interest level, public note and institution. The values 53 and 46 must come out as
    	// exactly 5.3 and 4.6 in subfields c and d, with no extra digits.
    	BibSubfieldTag526 tag = new BibSubfieldTag526(1L, 53L, 46L, "LG", "Note", "Destiny"); 
        assertEquals("Should not have any floating point issues", "5.3", tag.getSubfield('c').getData()); 
        assertEquals("Should not have any floating point issues", "4.6", tag.getSubfield('d').getData()); 
    }
    
    /**
     * This overload passes null for the quiz number, so the tag gets no subfield z.
     */
    public static BibSubfieldTag526 createNew526( BibMarc marc, char indicator1, String programName, String interestLevel, String readingLevel, String pointValue, String shortSiteName ) 
    throws Exception {
        return createNew526( marc, indicator1, programName, interestLevel, readingLevel, pointValue, shortSiteName, null );
    }
    
    /**
     * Builds a 526 tag, adding a subfield for each value that is not null.
     */
    public static BibSubfieldTag526 createNew526( BibMarc marc, char indicator1, String programName, String interestLevel, String readingLevel, String pointValue, String shortSiteName, String quizNumber ) 
    throws Exception {
        // The cast depends on the factory returning the subclass for 526, which test526 checks.
        // The second indicator is always blank.
        BibSubfieldTag526 tag = (BibSubfieldTag526)marc.createSubfieldTag( 526, indicator1, ' ' );
        if (programName != null) {
            tag.addSubfield( new Subfield( 'a', programName ) );
        }
        if (interestLevel != null) {
            tag.addSubfield( new Subfield( 'b', interestLevel ) );
        }
        if (readingLevel != null) {
            tag.addSubfield( new Subfield( 'c', readingLevel ) );
        }
        if (pointValue != null) {
            tag.addSubfield( new Subfield( 'd', pointValue ) );
        }
        if (shortSiteName != null) {
            tag.addSubfield( new Subfield( '5', shortSiteName ) );
        }
        if (quizNumber != null) {
            // Subfields are added in the order a, b, c, d, 5, z, and a tag built with every
            // argument null has no subfields.
            tag.addSubfield( new Subfield( 'z', quizNumber ) );
        }
        return tag;
    }
    
    public void test526Constructor() throws Exception {
    	BibSubfieldTag526 tag = null;
    	// Random five-character values show that the note and institution pass through the
    	// constructor unchanged, rather than matching some fixed text.
    	final String SITE_SHORT_NAME = RandomHelper.getChars( 5 );
    	final String QUIZ_NUMBER = RandomHelper.getChars( 5 ); 
        tag = new BibSubfieldTag526( 0L, 10L, 10L, null, null, null ); // just to test if constructor complains when there is a null
    	// Type 0 produces no program name, while the level getters still return the tenths passed
    	// in. For example, 10 comes back as 10, not 100.
    	assertNull( "Program Name", tag.getReadingProgram() );
        assertEquals( "Reading Level", new Long( 10L ), tag.getReadingLevel() );
        assertEquals( "Point Value", new Long( 10L ), tag.getPointValue() );
        assertNull( "Interest Level", tag.getInterestLevel() );
        assertNull( "Public Note", tag.getPublicNote() );
    	assertNull( "Institution", tag.getInstitution() );  
    	// Type 2 makes the constructor write the program name it asserts below, which joins the
    	// long name and the short code. That name must then classify back to 2, closing the loop
    	// between the constructor and identifyReadingProgramType.
    	tag = new BibSubfieldTag526( 2L, 101L, 111L, "High School", QUIZ_NUMBER, SITE_SHORT_NAME );
    	assertEquals( "Program Name", "Reading Counts RC",  tag.getReadingProgram() );
    	assertEquals( "Reading Level", new Long( 101L ), tag.getReadingLevel() );
    	assertEquals( "Point Value", new Long( 111L ), tag.getPointValue() );    
    	assertEquals( "Interest Level", "High School", tag.getInterestLevel() );
    	assertEquals( "Public Note", QUIZ_NUMBER, tag.getPublicNote() );    	 
    	assertEquals( "Institution", SITE_SHORT_NAME, tag.getInstitution() );  
        BibSubfieldTag526 tag1 = tag;
        assertEquals( 2, tag.identifyReadingProgramType() );
        
    	// Type 1 likewise writes its own long name plus short code, and that name must classify
    	// back to 1.
    	tag = new BibSubfieldTag526( 1L, 101L, 111L, "High School", QUIZ_NUMBER, SITE_SHORT_NAME );
        assertEquals( "Program Name", "Accelerated Reader AR",  tag.getReadingProgram() );
    	assertEquals( "Reading Level", new Long( 101L ), tag.getReadingLevel() );
    	assertEquals( "Point Value", new Long( 111L ), tag.getPointValue() );    
    	assertEquals( "Interest Level", "High School", tag.getInterestLevel() );
    	assertEquals( "Public Note", QUIZ_NUMBER, tag.getPublicNote() );    	 
    	assertEquals( "Institution", SITE_SHORT_NAME, tag.getInstitution() );  
        BibSubfieldTag526 tag2 = tag;
        assertEquals( 1, tag.identifyReadingProgramType() );
    	
    }
    
    public void testGetters() throws Exception {
        BibMarc marc = new BibMarc();
        // The getters parse the decimal strings into tenths, mirroring how the constructor formats
        // them. For example, "12.3" becomes 123 and "2.1" becomes 21.
        BibSubfieldTag526 tag = createNew526( marc, '0', "ACCELERATED READER", "PQ", "12.3", "2.1", "SSN" );
        assertEquals( 1, tag.identifyReadingProgramType() );
        assertEquals( "PQ", tag.getInterestLevel() );
        assertEquals( new Long( 123L ), tag.getReadingLevel() );
        assertEquals( new Long( 21L ), tag.getPointValue() );
    }
    
	public static void main( String[] args ) {
		
		// Logging is configured before the runner starts, so the tests launched from main run with
		// it set up.
		DestinyConfigurator.configure();
		
		String[] testCaseName = {BibSubfieldTag526Test.class.getName()};
        DestinyTestRunner.main( testCaseName );
  	}

    public static Test suite() {
        // The test_type system property is read here, and any non-null value sends the suite
        // through getSpecificTestMethods.
        final String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
        
        // The new suite holds no tests, so countTestCases() is 0 and this branch is always taken.
        // The returned suite therefore always comes from getSpecificTestMethods for this class.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibSubfieldTag526Test.class);
        }
        return newSuite;
    }
}
