/*
 * Each test sends a string to the static NameParser.parse or NameParser.parseList and then reads
 * back five parts: prefix, first, middle, last and suffix. The inputs cover plain order,
 * comma-reversed order, titles, suffixes, several middle names and blank input. A part that is
 * absent is expected as null, never as an empty string. A NameParserConfig passed with the string
 * changes how middle initials are joined, sets length limits and picks a punctuation mode. suite()
 * collects the test methods by reflection, and main runs them in the text runner.
 */
package com.lanvalix.fsc.common;

import java.text.ParseException;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class NameParserTest extends TestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * JUnit 3 passes the name of the test method this instance will run.
     */
    public NameParserTest(String name)
    {
        super(name);
    }

    public static void main( String[] args)
    {
        // The runner gets this class's name and loads its suite() like any other test class.
        String[] s = { "-noloading", NameParserTest.class.getName()};
        TestRunner.main( s);
    }
    
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    public static Test suite()
    {
        String testType = System.getProperty( "test_type");
        TestSuite newSuite = new TestSuite();
        // The new suite is still empty, so the second condition always holds and the reflective
        // suite is built even when test_type is not set. Unlike the helper test class, the suite
        // is returned without a setup wrapper.
        if ( testType != null || newSuite.countTestCases() < 1)
        {
            // TestSuite(Class) takes each public void method whose name starts with "test", so
            // printParsingExamples is left out.
            newSuite = new TestSuite(NameParserTest.class);
        }
        return newSuite;
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    /**
     * Null, empty and whitespace-only input each still return a parser object, with all five
     * getters returning null. Callers can therefore use the getters without first checking the
     * parse result for null.
     */
    public void testNullNameString() throws Exception
    {
        NameParser parser = NameParser.parse( null);
        assertNotNull( "Object should exist", parser);
        assertNull( "first should be null", parser.getFirst());
        assertNull( "last should be null", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        parser = NameParser.parse( "");
        assertNotNull( "Object should exist", parser);
        assertNull( "first should be null", parser.getFirst());
        assertNull( "last should be null", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        // A newline is treated like a space, so a string of only spaces and newlines yields no
        // tokens.
        parser = NameParser.parse( " \n ");
        assertNotNull( "Object should exist", parser);
        assertNull( "first should be null", parser.getFirst());
        assertNull( "last should be null", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
    }
    
    /**
     * With two tokens and no comma, the first token becomes first and the second becomes last. A
     * comma reverses this: the text before the comma is last and the text after it is first. A
     * missing space after the comma and trailing spaces give the same result.
     */
    public void testSimpleName() throws Exception
    {
        NameParser parser = NameParser.parse( "Jane Doe");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Jane", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        parser = NameParser.parse( "Doe, Jane");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Jane", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        parser = NameParser.parse( "Doe,Jane   ");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Jane", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        // A single token goes to last, not first, so first stays null.
        parser = NameParser.parse( "Cher");
        assertNotNull( "Object should exist", parser);
        assertNull( "first should be null", parser.getFirst());
        assertEquals( "last is wrong", "Cher", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        parser = NameParser.parse( "Garabaldi, Joseph");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first should be", "Joseph", parser.getFirst());
        assertEquals( "last is wrong", "Garabaldi", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        // A hyphen does not split a token, so a hyphenated surname stays whole as last.
        parser = NameParser.parse( "Justine Henin-Hardenne");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Justine", parser.getFirst());
        assertEquals( "last is wrong", "Henin-Hardenne", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
    }

    /**
     * Runs of spaces between tokens and at the end collapse, so this string still yields three
     * tokens: first, middle, last.
     */
    public void testNameWithMiddleInitial() throws Exception
    {
        NameParser parser = NameParser.parse( "Jane Alice                   Doe                     ");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Jane", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertEquals( "middle is wrong", "Alice", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        parser = NameParser.parse( "Doe,Jane Alice");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Jane", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertEquals( "middle is wrong", "Alice", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());

        // A space before the comma is dropped, and an initial keeps its period as written, so the
        // middle here is "A.".
        parser = NameParser.parse( "Doe ,Jane         A.  ");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Jane", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertEquals( "middle is wrong", "A.", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        // In the comma form, the first token after the comma becomes first and the remaining
        // tokens become middle.
        parser = NameParser.parse( "Hollis, Nora Jean");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Nora", parser.getFirst());
        assertEquals( "last is wrong", "Hollis", parser.getLast());
        assertEquals( "middle is wrong", "Jean", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
    }

    /**
     * Without a comma, only the final token becomes last. Every token between first and last goes
     * into middle, joined by single spaces: four tokens give a two-word middle. With a comma,
     * everything before the comma becomes last, so a two-word surname stays intact, and only the
     * tokens after first become middle.
     */
    public void testNameWithMultipleMiddleNames() throws Exception
    {
        NameParser parser = NameParser.parse( "Eddie Bob Van Halen");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Eddie", parser.getFirst());
        assertEquals( "last is wrong", "Halen", parser.getLast());
        assertEquals( "middle is wrong", "Bob Van", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        parser = NameParser.parse( "Van Halen, Eddie Bob");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Eddie", parser.getFirst());
        assertEquals( "last is wrong", "Van Halen", parser.getLast());
        assertEquals( "middle is wrong", "Bob", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());

        parser = NameParser.parse( "George Herbert Walker Bush");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "George", parser.getFirst());
        assertEquals( "last is wrong", "Bush", parser.getLast());
        assertEquals( "middle is wrong", "Herbert Walker", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());

        parser = NameParser.parse( "Bush, George Herbert Walker");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "George", parser.getFirst());
        assertEquals( "last is wrong", "Bush", parser.getLast());
        assertEquals( "middle is wrong", "Herbert Walker", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
    }
    
    /**
     * A title at the front becomes prefix exactly as written, with or without its period, and the
     * next token becomes first.
     */
    public void testNameWithPrefix() throws Exception
    {
        NameParser parser = NameParser.parse( "Mr. John Doe");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertEquals( "prefix is wrong", "Mr.", parser.getPrefix());

        parser = NameParser.parse( "Mr John Doe");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertEquals( "prefix is wrong", "Mr", parser.getPrefix());
        
        parser = NameParser.parse( "Mrs. Jane Doe");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Jane", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertEquals( "prefix is wrong", "Mrs.", parser.getPrefix());

        // In the comma form, the title is the first token after the comma. It goes to prefix, the
        // next token to first and the rest to middle.
        parser = NameParser.parse( "Bush, President George Herbert Walker");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "George", parser.getFirst());
        assertEquals( "last is wrong", "Bush", parser.getLast());
        assertEquals( "middle is wrong", "Herbert Walker", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertEquals( "prefix is wrong", "President", parser.getPrefix());

        parser = NameParser.parse( "Senator Barack Obama");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Barack", parser.getFirst());
        assertEquals( "last is wrong", "Obama", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertEquals( "prefix is wrong", "Senator", parser.getPrefix());

        parser = NameParser.parse( "Obama, Sen. Barack");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Barack", parser.getFirst());
        assertEquals( "last is wrong", "Obama", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertEquals( "prefix is wrong", "Sen.", parser.getPrefix());
        
        // A lone token is never taken as a title. It becomes last even when it could read as one.
        parser = NameParser.parse( "Prince");
        assertNotNull( "Object should exist", parser);
        assertNull( "first should be null", parser.getFirst());
        assertEquals( "last is wrong", "Prince", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());

        // A first name that only starts with the letters of a title is not a prefix, so titles
        // must match a whole token.
        parser = NameParser.parse( "Missy Elliot");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Missy", parser.getFirst());
        assertEquals( "last is wrong", "Elliot", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
    }
    
    /**
     * A suffix is taken from the end of the string. When the text after a comma is a suffix, the
     * comma does not mean reversed order, so the name before it keeps plain first-last order.
     */
    public void testNameWithSuffix() throws Exception
    {
        NameParser parser = NameParser.parse( "John Doe Jr.");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertEquals( "suffix is wrong", "Jr.", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        parser = NameParser.parse( "John Doe, Ph.D");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertEquals( "suffix is wrong", "Ph.D", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        // In the reversed form, the suffix may trail the first name or follow a second comma; both
        // give the same parts.
        parser = NameParser.parse( "Doe, John Jr.");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertEquals( "suffix is wrong", "Jr.", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        parser = NameParser.parse( "Doe, John, Jr.");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertEquals( "suffix is wrong", "Jr.", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());

        // A single string can fill all five parts: last before the first comma, then a title,
        // first and middle, then the suffix after the second comma.
        parser = NameParser.parse( "Doe, Mr. John Bob, Jr.");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertEquals( "middle is wrong", "Bob", parser.getMiddle());
        assertEquals( "suffix is wrong", "Jr.", parser.getSuffix());
        assertEquals( "prefix is wrong", "Mr.", parser.getPrefix());

        // A suffix can also sit after the last name, before the comma.
        parser = NameParser.parse( "Doe Jr., John");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertEquals( "suffix is wrong", "Jr.", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        // A one-letter token such as "I" after the last name is read as a suffix. The initial "Q."
        // after first becomes middle.
        parser = NameParser.parse( "Quimbly I, Quintin Q.");
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Quintin", parser.getFirst());
        assertEquals( "last is wrong", "Quimbly", parser.getLast());
        assertEquals( "middle should be null", "Q.", parser.getMiddle());
        assertEquals( "suffix is wrong", "I", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
    }
    
    /**
     * getMiddleInitial takes the first letter of each middle token. By default it joins them with
     * one space, so a two-word middle gives "B V". Periods and extra spaces in the input don't
     * change this: "B .  V ." and "B.V." both give "B V". With no middle name the result is "",
     * unlike getMiddle, which returns null.
     */
    public void testGetMiddleInitials() throws Exception
    {
        NameParser parser = NameParser.parse( "Eddie Bob Van Halen");
        assertEquals( "B V", parser.getMiddleInitial());
        
        parser = NameParser.parse( "Eddie B .  V . Halen");
        assertEquals( "B V", parser.getMiddleInitial());
        
        parser = NameParser.parse( "Eddie B.V. Halen");
        assertEquals( "B V", parser.getMiddleInitial());
        
        parser = NameParser.parse( "Van Halen, Eddie Bob");
        assertEquals( "B", parser.getMiddleInitial());
        
        parser = NameParser.parse( "Van Halen, Eddie");
        assertEquals( "", parser.getMiddleInitial());
        
        //Test changing the middle initial separator
        NameParserConfig config = new NameParserConfig();
        config.setMiddleInitialSeparator(".");
        parser = NameParser.parse( "Eddie Bob Van Halen", config);
        assertEquals( "B.V.", parser.getMiddleInitial());
        
        config.setMiddleInitialSeparator("");
        parser = NameParser.parse( "Eddie Bob Van Halen", config);
        assertEquals( "BV", parser.getMiddleInitial());
    }
    
    /**
     * parseList splits the input at each separator and parses every piece on its own, so comma
     * reversal works inside one piece. The pipe separator is given as \| because a bare pipe means
     * alternation in a regular expression. Example: "John Doe; Doe, Jane | Mary Joe Smith" splits
     * into three pieces, which give three parsers in input order.
     */
    public void testParseMultipleNames() throws Exception
    {
        List list = NameParser.parseList( "John Doe; Doe, Jane | Mary Joe Smith", new String[] { ";", "\\|" } );
        assertNotNull( "Should not have a null list", list);
        assertEquals( "Expected 3 parsed names", 3, list.size());
        NameParser parser = ( NameParser) list.get( 0);
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        parser = ( NameParser) list.get( 1);
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Jane", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        parser = ( NameParser) list.get( 2);
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "Mary", parser.getFirst());
        assertEquals( "last is wrong", "Smith", parser.getLast());
        assertEquals( "middle is wrong", "Joe", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        // Input with no separator, a null separator array and a zero-length array all give a list
        // with one parser for the whole string.
        list = NameParser.parseList( "John Doe", new String[] { ";", "\\|" } );
        assertNotNull( "Should not have a null list", list);
        assertEquals( "Expected 1 parsed names", 1, list.size());
        
        // Try with a null separator array
        list = NameParser.parseList( "John Doe", null );
        assertNotNull( "Should not have a null list", list);
        assertEquals( "Expected 1 parsed names", 1, list.size());
        
        // Try with array of length zero
        list = NameParser.parseList( "John Doe", new String[0]);
        assertNotNull( "Should not have a null list", list);
        assertEquals( "Expected 1 parsed names", 1, list.size());
        parser = ( NameParser) list.get( 0);
        assertNotNull( "Object should exist", parser);
        assertEquals( "first is wrong", "John", parser.getFirst());
        assertEquals( "last is wrong", "Doe", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        // Null, empty and whitespace-only input give a one-element list whose parser has every
        // part null, not an empty list. That is why list.get(0) here needs no size check.
        list = NameParser.parseList(null, new String[] { ";", "\\|" } );
        parser = ( NameParser) list.get( 0);
        assertNotNull( "Object should exist", parser);
        assertNull( "first should be null", parser.getFirst());
        assertNull( "last should be null", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        list = NameParser.parseList("", new String[] { ";", "\\|" } );
        parser = ( NameParser) list.get( 0);
        assertNotNull( "Object should exist", parser);
        assertNull( "first should be null", parser.getFirst());
        assertNull( "last should be null", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
        
        list = NameParser.parseList(" \n ", new String[] { ";", "\\|" } );
        parser = ( NameParser) list.get( 0);
        assertNotNull( "Object should exist", parser);
        assertNull( "first should be null", parser.getFirst());
        assertNull( "last should be null", parser.getLast());
        assertNull( "middle should be null", parser.getMiddle());
        assertNull( "suffix should be null", parser.getSuffix());
        assertNull( "prefix should be null", parser.getPrefix());
    }
    
    /**
     * With maxFirst and maxLast both set to 5, a five-letter first name fits exactly, but a
     * seven-letter last name goes over the limit. The parse must therefore throw ParseException
     * instead of returning a result.
     */
    public void testMaximumLengths() throws Exception {
        NameParserConfig config = new NameParserConfig();
        config.setMaxFirst(5);
        config.setMaxLast(5);
        try {
            NameParser.parse("Leroy Jenkins", config);
            fail("Should have reached maximum and thrown a parse exception");
        }
        catch( ParseException ex) {
            // Do nothing because we errored out intentionally!
        }
        
        // Now try again and don't blow up
        NameParser parser = NameParser.parse("Bob Dole");
        assertEquals("Bob", parser.getFirst() );
        assertEquals("Dole", parser.getLast() );
    }
    
    /**
     * Has no "test" prefix, so the suite never runs it. Calling it prints each parser's toString
     * to standard output for a look by eye. It makes no assertions.
     */
    public void printParsingExamples() throws Exception
    {
        System.out.println( NameParser.parse( "John Doe"));
        System.out.println( NameParser.parse( "Doe, John"));
        System.out.println( NameParser.parse( "John Q. Citizen"));
        System.out.println( NameParser.parse( "Citizen, John Q."));
        System.out.println( NameParser.parse( "Mary Lou Retton"));
        System.out.println( NameParser.parse( "Retton, Mary Lou"));
        System.out.println( NameParser.parse( "George Herbert Walker Bush"));
        System.out.println( NameParser.parse( "Bush, George Herbert Walker"));
        System.out.println( NameParser.parse( "Eddie Van Halen"));
        System.out.println( NameParser.parse( "Van Halen, Eddie"));
        System.out.println( NameParser.parse( "Madonna"));
        System.out.println( NameParser.parse( "John Doe II"));
        System.out.println( NameParser.parse( "John Doe, Jr."));
        System.out.println( NameParser.parse( "Doe, John, Jr."));
        System.out.println( NameParser.parse( "Doe, Mr. John, Jr."));
        System.out.println( NameParser.parse( "Doe Ph.D, Dr. Jane W."));
    }
    
    /**
     * Punctuation option 1 removes periods and hyphens from every part: "C.S." becomes "CS", and
     * the hyphenated last name loses its hyphen.
     */
    public void testStripAllPunctuation() throws Exception {
        NameParserConfig config = new NameParserConfig();
        config.setPunctuationOption(1);
        NameParser parser = NameParser.parse("C.S. Lewis-Peters", config);
        assertEquals( "CS", parser.getFirst());
        assertEquals( "LewisPeters", parser.getLast());
    }
    
    /**
     * Punctuation option 2 keeps a period only in tokens with two or more periods, drops a single
     * trailing period and keeps hyphens. One config object serves all three parses below.
     */
    public void testStripPunctuationSmartly() throws Exception {
        NameParserConfig config = new NameParserConfig();
        config.setPunctuationOption(2);
        
        /* Periods are kept when a name chunk has two or more (e.g. initials like C.S.) */
        NameParser parser = NameParser.parse("C.S. Lewis-Peters", config);
        assertEquals( "C.S.", parser.getFirst());
        assertEquals( "Lewis-Peters", parser.getLast());
        
        /* A single trailing period at the end of a name is removed */
        parser = NameParser.parse("John Doe.", config);
        assertEquals( "John", parser.getFirst());
        assertEquals( "Doe", parser.getLast());
        
        /* A hyphen inside a name is kept while the trailing period is removed */
        parser = NameParser.parse("Justine Hennin-Hardenne.", config);
        assertEquals( "Justine", parser.getFirst());
        assertEquals( "Hennin-Hardenne", parser.getLast());
    }
}
