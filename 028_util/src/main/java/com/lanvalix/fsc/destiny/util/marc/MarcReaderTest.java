package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This class tests the MarcReader.  Make sure that the MarcReader can
 * parse good and bad MARC.
 *
 */
public class MarcReaderTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public MarcReaderTest( String Name_ )
    {
        super(Name_);
    }

    private static byte[] parseSingleMARC(String str) throws Exception
    {
        byte[] theBytes = null;
        MarcReader theReader = null;
        try
        {
            theReader =  new MarcReader( new ByteArrayInputStream( str.getBytes( "UTF-8" ) ) );  
            theBytes = theReader.getNextRecord();
        }
        finally
        {
            MarcReader.closeNoThrow( theReader );
        }
        return theBytes;
    }

    /**
     * Test to make sure that we properly detect end of file when there
     * are no chars in the stream
     * @throws Exception
     */
    public void testEndOfFile() throws Exception
    {
        assertNull( "Should have gotten end of file", parseSingleMARC("") );
    }
    
    /**
     * Test to make sure that we properly read 2 good marc records
     * @throws Exception
     */
    public void test2GoodMARC() throws Exception
    {
        String theData = "";
        MarcReader theReader = null;
        try
        {
            theReader = new MarcReader( theData, null );
            assertTrue( "Should have gotten the marc back", Arrays.equals( "".getBytes( "UTF-8" ), theReader.getNextRecord() ) );
            assertTrue( "Should have gotten the marc back", Arrays.equals( "".getBytes( "UTF-8" ), theReader.getNextRecord() ) );
        }
        finally
        {
            MarcReader.closeNoThrow( theReader );
        }
    }
    
    /**
     * Test to make sure that we properly read 1 good marc record
     * @throws Exception
     */
    public void test1GoodMARC() throws Exception
    {
        assertTrue( "Should have gotten the marc back", Arrays.equals( "".getBytes( "UTF-8" ), parseSingleMARC("") ) );
    }
    
    /**
     * Make sure that when we initialize a marc bib object from our reader that the initialize
     * is good!
     * @throws Exception
     */
    public void testLeader() throws Exception
    {
        String MARC_STRING = "";
        MarcReader theReader = null;
        try
        {
            theReader = new MarcReader( MARC_STRING, null );
            BibMarc marc = new BibMarc();
            assertEquals(1, marc.initialize( theReader.getNextRecord() ));
            assertEquals(1, marc.initialize( theReader.getNextRecord() ));
        }
        finally
        {
            MarcReader.closeNoThrow( theReader );
        }
    }
    
    /**
     * Make sure that when we initialize a marc bib object from our reader that the initialize
     * is good!
     * @throws Exception
     */
    public void testALAEncoding() throws Exception
    {
        String MARC_STRING = "";
        MarcReader theReader = null;
        try
        {
            theReader = new MarcReader( MARC_STRING, "windows-1252" );
            BibMarc marc = new BibMarc();
            assertEquals(0, marc.initialize( theReader.getNextRecord() ));
            SubfieldTag sub = (SubfieldTag)marc.getTag(245);
            assertEquals("", sub.getSubfieldData('a'));
        }
        finally
        {
            MarcReader.closeNoThrow( theReader );
        }        
    }
    
    /**
     * Make sure that when we initialize a marc bib object from our reader that the initialize
     * is good!
     * @throws Exception
     */
    public void testUTF8Encoding() throws Exception
    {
        String theData = "";
        MarcReader theReader = null;
        try
        {
            theReader = new MarcReader( theData, "UTF-8" );
            BibMarc marc = new BibMarc();
            assertEquals(0, marc.initialize( theReader.getNextRecord() ));
            SubfieldTag sub = (SubfieldTag)marc.getTag(245);
            assertEquals("", sub.getSubfieldData('a'));
        }
        finally
        {
            MarcReader.closeNoThrow( theReader );
        }
    }
    
    /**
     * Test to make sure that we properly read 1 good marc recod when
     * preceded by a bad marc record
     * @throws Exception
     */
    public void test1GoodMARCAfter1BadMARC() throws Exception
    {
        String theData = "";
        MarcReader theReader = null;
        try
        {
            theReader = new MarcReader( theData, null );
            assertTrue( "Should have gotten the marc back", Arrays.equals( "".getBytes( "UTF-8" ), theReader.getNextRecord() ) );
            assertTrue( "Should have gotten the marc back", Arrays.equals( "".getBytes( "UTF-8" ), theReader.getNextRecord() ) );
        }
        finally
        {
            MarcReader.closeNoThrow( theReader );
        }
    }
    
    /**
     * Test to make sure that we properly detect a bad end of marc record
     * @throws Exception
     */
    public void testLengthBadEOM() throws Exception
    {
        assertNull( "Should have bombed cause there was not end of record marker", parseSingleMARC( "" ) );
    }

    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName =
        {   MarcReaderTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        if (testType != null ||
                newSuite == null ||
                newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(MarcReaderTest.class);
        }
        return newSuite;
    }
}
