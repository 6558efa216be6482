/*
 * Tests NoteXmlParser.parse, which takes an XML string and the type "Patron" and returns a List of
 * NoteElement objects. One test builds a two-note document and checks each parsed element's urgent
 * flag, text and identifier in document order. The other feeds three malformed documents and
 * expects a BaseException for each. suite() adds both tests by name, or uses
 * getSpecificTestMethods when the test_type system property is set, and wraps the result in an
 * EntityTestSetup kept in the static setup field.
 */
package com.lanvalix.fsc.destiny.entity.conversion;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class NoteXmlParserTest extends DestinyTestCase {
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Assigned only by suite(), which returns this wrapper in place of the plain suite.
     */
    private static EntityTestSetup setup = null;
    
    public NoteXmlParserTest(String pName) throws Exception {
        super(pName);
    }

    public void setUp() throws Exception {
        super.setUp();
   }

    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    // Tests that the parser can parse valid XML.
    public void testParseXML() throws Exception {
        // NOTE and URGENT are parallel arrays: index i holds the expected text and urgent flag of
        // the note with id i, and NOTE.length sets how many parsed elements the loop checks.
        final String [] NOTE        = { "This is a plain old note."
                                      , "This is an urgent note." };
        final boolean[] URGENT      = { false, true };
        final String    BARCODE     = "P 16";
        
        // Build some test XML...
        final String TEST_XML =  "<PatronNotes>\n" 
                             
                             + "<PatronNote id=\"0\">\n"
                             + "<PatronIdentifier>" + BARCODE + "</PatronIdentifier>\n"
                             + "<Urgent>" + URGENT[0] + "</Urgent>\n"
                             + "<NoteText>" + NOTE[0] + "</NoteText>\n"
                             + "</PatronNote>\n"
                             
                             + "<PatronNote id=\"1\">\n"
                             + "<PatronIdentifier>" + BARCODE + "</PatronIdentifier>\n"
                             + "<Urgent>" + URGENT[1] + "</Urgent>\n"
                             + "<NoteText>" + NOTE[1] + "</NoteText>\n"
                             + "</PatronNote>\n"
                             
                             + "</PatronNotes>";
        
        // Invoke the parser...
        
        List elementList = NoteXmlParser.parse(TEST_XML,"Patron");
        // Check the results...
        for(int i=0;i<NOTE.length;i++){
            // get(i) and the cast assume the parser returns NoteElement items in document order; a
            // list shorter than NOTE throws IndexOutOfBoundsException instead of failing an
            // assertion.
            NoteElement note=(NoteElement) elementList.get(i);
            // getUrgent() yields a Boolean object, so booleanValue() unwraps it and a null value
            // would raise NullPointerException.
            assertEquals(URGENT[i],note.getUrgent().booleanValue());
            assertEquals(NOTE[i],note.getNoteText());
            assertEquals(BARCODE,note.getIdentifier());
        }
   }
    
    // Tests that the parser will properly handle poorly formatted XML
    public void testParseBadXML() throws Exception  {
        // Each entry breaks the XML differently: NoteText closed by a different tag name, NoteText
        // never closed, and no PatronNotes root plus an unclosed NoteText.
        final String [] TEST_XML = {
              // Mismatched closing text element.
           "<PatronNotes>\n"
             + "<PatronNote>\n"
             + "<PatronIdentifier>P 11</PatronIdentifier>\n"
             + "<NoteText>Whatever</Note>\n"
             + "</PatronNote>\n"
             + "</PatronNotes>", 
            
            //Missing closing text element.
            "<PatronNotes>\n"
            + "<PatronNote>\n"
            + "<PatronIdentifier>P 11</PatronIdentifier>\n"
            + "<NoteText>Whatever<NoteText>\n"
            + "</PatronNote>\n"
            + "</PatronNotes>",
            
            //Missing PatronNotes element.
           "<PatronNote>\n"
            + "<PatronIdentifier>P 11</PatronIdentifier>\n"
            + "<NoteText>Whatever<NoteText>\n"
            + "</PatronNote>\n" };
        
        for(int i=0;i<TEST_XML.length;i++){
            try {
                NoteXmlParser.parse(TEST_XML[i],"Patron");
                // Reached only if parse returns normally; the empty catch treats BaseException as
                // a pass, while any other exception type propagates and errors the test.
                fail("Expected BaseException for test #" + i);
            } catch (BaseException e) {}
        }
    }
    
    public static void main(String[] args) throws Exception {
        String[] testCaseName = { NoteXmlParserTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite() throws Exception {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new  TestSuite();
        
        // All tests to run with junit.
        newSuite.addTest(new NoteXmlParserTest("testParseXML"));
        newSuite.addTest(new NoteXmlParserTest("testParseBadXML"));
        
        // When test_type is set, getSpecificTestMethods on this class replaces the hand-built
        // list.
        if ( (testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1) )
            newSuite = getSpecificTestMethods(NoteXmlParserTest.class);
        
        setup = new EntityTestSetup(newSuite); 
        return setup;
    }

}
