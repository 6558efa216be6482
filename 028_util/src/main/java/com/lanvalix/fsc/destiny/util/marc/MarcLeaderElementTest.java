/*
 * Checks that MarcLeaderParser.parse turns an inline XML result set into a tree of
 * MarcLeaderElement, MarcLeaderOffsetElement and MarcLeaderCodeElement objects. The test walks
 * that tree from the single tag, through its offsets, down to the codes of the second offset. main
 * and suite() launch the test through DestinyTestRunner and the getSpecificTestMethods helper of
 * DestinyTestCase.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite for MarcLeaderParser
 */
public class MarcLeaderElementTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public final boolean runLiveTests = true;


    /**
     * @param name The name of the test case to run
     */
    public MarcLeaderElementTest(String name) {
	super(name);
    }

    /**
     * Set up the test
     *
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception {
	super.setUp();
    }


    /** Tear down the test */
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Test Marc Leader Element Parse function
     */
    public void testMarcLeaderElementParseTest() throws Exception {
	// The XML holds one 007 TAG with Code "a" and three OFFSETs: position 0 with one CODE,
	// position 1 with a DESCRIPTION and twelve CODEs, and position 2 with no CODEs; its CDATA text
	// is padded with spaces.
	final String xml = "<RESULTSET>   <TAG Number=\"007\" Code=\"a\" Name=\"Electronic Resource\" Description=\"This is a description attribute.\">       <OFFSET Position=\"0\" Display=\"Dropdown\" Length=\"1\" Default=\"a\" Validator=\"Undefined\">           <DESC>            <![CDATA[ Category of material               ]]>            </DESC>           <CODE code=\"c\" text=\"Electronic resource\" />        </OFFSET>       <OFFSET Position=\"1\" Display=\"Dropdown\" Length=\"1\" Default=\"a\" Validator=\"Undefined\">           <DESC>               <![CDATA[ Specific material designation               ]]>            </DESC>           <DESCRIPTION>               <![CDATA[ Indicates the class of material(usually the class of physical object) to which an item belongs(e.g., a magnetic disk).               ]]>            </DESCRIPTION>           <CODE code=\"a\" text=\"Tape cartridge\" >                <DESCRIPTION>                   <![CDATA[ A code description                   ]]>                </DESCRIPTION>           </CODE>           <CODE code=\"b\" text=\"Chip cartridge\" />            <CODE code=\"c\" text=\"Computer optical disc cartridge\" />            <CODE code=\"f\" text=\"Tape cassette\" />            <CODE code=\"h\" text=\"Tape reel\" />            <CODE code=\"j\" text=\"Magnetic disk\" />            <CODE code=\"m\" text=\"Magneto-optical disc\" />            <CODE code=\"o\" text=\"Optical disc\" />            <CODE code=\"r\" text=\"Remote\" />            <CODE code=\"u\" text=\"Unspecified\" />            <CODE code=\"z\" text=\"Other\" />            <CODE code=\"|\" text=\"No attempt to code\" />        </OFFSET>       <OFFSET Position=\"2\" Display=\"Dropdown\" Length=\"1\" Default=\"a\" Validator=\"Undefined\">           <DESC>               <![CDATA[ Undefined               ]]>            </DESC>           <DESCRIPTION>               <![CDATA[ Each contains a blank (#) or fill character (|)               ]]>            </DESCRIPTION>       </OFFSET>   </TAG></RESULTSET>";

	// Flat code/text pairs in the same order as the CODE elements of the Position="1" offset, so
	// entry 2n is a code and entry 2n+1 is its text.
	final String[] codeData = { "a", "Tape cartridge", "b", "Chip cartridge",
		"c", "Computer optical disc cartridge", "f", "Tape cassette",
		"h", "Tape reel", "j", "Magnetic disk", "m",
		"Magneto-optical disc", "o", "Optical disc", "r", "Remote",
		"u", "Unspecified", "z", "Other", "|", "No attempt to code" };

	// execute Marc Leader Element Parse
	List result = MarcLeaderParser.parse(xml);

	assertNotNull(result);
	// The result set holds exactly one TAG, so exactly one element is expected.
	assertEquals(1, result.size());

	MarcLeaderElement element = (MarcLeaderElement) result.get(0);

	// The Code attribute is compared as the char 'a', so the element returns the tag code as a
	// single character.
	assertEquals('a', element.getCode());
	assertEquals("Electronic Resource", element.getName());
	assertEquals("This is a description attribute.", element.getDescription());

	List offsets = element.getOffsetElementList();
	assertNotNull(offsets);
	assertEquals("offset count", 3, offsets.size());

	// Index 1 is the Position="1" offset, the only one with both a DESCRIPTION and a full code
	// list.
	MarcLeaderOffsetElement offset = (MarcLeaderOffsetElement) offsets.get(1);

	assertNotNull(offset);
	assertEquals("offset pos", 1, offset.getPosition());
	assertEquals("offset disp", "Dropdown", offset.getDisplay());
	assertEquals("offset default", "a", offset.getDefault());
	assertEquals("offset len", 1, offset.getLength());
	assertEquals("offset validator", "Undefined", offset.getValidator());
	// The expected desc and description strings lack the spaces and line padding that surround
	// them inside the CDATA blocks.
	assertEquals("Specific material designation", offset.getDesc());
	assertEquals(
		"Indicates the class of material(usually the class of physical object) to which an item belongs(e.g., a magnetic disk).",
		offset.getDescription());

	List codes = offset.getCodeElementList();
	assertNotNull(codes);
	assertEquals("code count", 12, codes.size());
	// The loop steps by two through the pairs and maps each pair to a code with i / 2; for
	// example, i = 4 reads codes.get(2) and expects "c" with "Computer optical disc cartridge".
	for (int i = 0; i < codeData.length; i += 2) {
	    MarcLeaderCodeElement code = (MarcLeaderCodeElement) codes.get(i / 2);
	    assertEquals(codeData[i], code.getCode());
	    assertEquals(codeData[i + 1], code.getText());
	    // Only the first CODE ("a") has a nested DESCRIPTION, so only that code's description is
	    // checked.
	    if (i == 0) {
		assertEquals("A code description", code.getDescription());
	    }
	}
    }


    /**
     * Start the DestinyTestRunner so JUnitReport will get the sysout.
     *
     * @param args not used
     */
    public static void main(String[] args) {
	// Logging is configured before the runner starts, so that output from the parser and the test
	// reaches the log.
	DestinyConfigurator.configure();
	String[] testCaseName = { MarcLeaderElementTest.class
		.getName() };
	DestinyTestRunner.main(testCaseName);
    }


    /**
     * Create the unit test suite.
     *
     * @return the unit test suite
     */
    public static Test suite() {
	// Check for a test-type system parameter
	String testType = System.getProperty("test_type");
	// Suite to run tests.
	TestSuite newSuite = new TestSuite();
	// If no test type, defaults to all tests.
	if (testType != null ||
	    newSuite == null ||
	    newSuite.countTestCases() < 1) {
	    // Get a list of all method in the class.
	    newSuite = getSpecificTestMethods(MarcLeaderElementTest.class);
	}
	// A freshly built TestSuite holds no tests, so the condition above always holds and the
	// returned suite always comes from getSpecificTestMethods.
	return newSuite;
    }

}
