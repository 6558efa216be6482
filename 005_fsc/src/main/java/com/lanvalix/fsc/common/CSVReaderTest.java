package com.lanvalix.fsc.common;

import java.io.IOException;
import java.io.StringReader;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class CSVReaderTest extends TestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;

    public CSVReaderTest(String Name_) {
        super(Name_);
    }

    private static String[] parseSingleLine(String str) throws Exception {
        CSVReader parser = new CSVReader(new StringReader(str));
        return parser.parseLine(); 
    }
    
    public void testParseLine_eof() throws Exception 
    {
        String[] result = parseSingleLine("");
        assertNull("Should have return null to signal end of file", result);
    }

    public void testParseLine_emptyString() throws Exception 
    {
        String[] result = parseSingleLine("\n");
        assertEquals("Improper number of fields", 1, result.length);
        assertEquals("", result[0]);
    }
    
    public void testParseLine_bytesRead() throws Exception
    {
        final String TEST_STR = "12345\r\n";
        CSVReader parser = new CSVReader(new StringReader(TEST_STR));
        parser.parseLine();
        assertEquals(7, parser.getCharactersRead());
    }
    
    public void testParseLine_multipleEmptyFields() throws Exception 
    {
        String[] result = parseSingleLine(",,");
        assertEquals("Improper number of fields", 3, result.length);
        for(int i = 0; i < result.length; i++)
        {
            assertEquals("", result[i]);
        }
    }

    public void testParseLine_emptyQuotedString() throws Exception 
    {
        String[] result = parseSingleLine("\"\"");
        assertEquals("Improper number of fields", 1, result.length);
        assertEquals("", result[0]);
    }
    
    public void testParseLine_multipleEmptyQuotedFields() throws Exception {
        String[] result = parseSingleLine("1,\"Casey the SIF \"\"Guru\"\"\",3");
        String[] expected = { "1", "Casey the SIF \"Guru\"", "3" };
        assertEquals("Improper number of fields", expected.length, result.length);
        for(int i = 0; i < result.length; i++)
        {
            assertEquals(expected[i], result[i]);
        }
        result = parseSingleLine("1,\"Casey the SIF \\\"Guru\\\"\",3");
        assertEquals("Improper number of fields", expected.length, result.length);
        for(int i = 0; i < result.length; i++)
        {
            assertEquals(expected[i], result[i]);
        }
        result = parseSingleLine("1,\"\"\"\"\"\",3");
        expected = new String[]{ "1", "\"\"", "3" };
        assertEquals("Improper number of fields", expected.length, result.length);
        for(int i = 0; i < result.length; i++)
        {
            assertEquals(expected[i], result[i]);
        }
        result = parseSingleLine("1,\"2'5\"\"\",3");
        expected = new String[]{ "1", "2'5\"", "3" };
        assertEquals("Improper number of fields", expected.length, result.length);
        for(int i = 0; i < result.length; i++)
        {
            assertEquals(expected[i], result[i]);
        }
    }

    public void testParseLine_QuotesInNonQuotedFields() throws Exception {
        String[] result = parseSingleLine("1,2,4,Destiny \"Guru\" guy,tlane");
        String[] expected = { "1", "2", "4", "Destiny \"Guru\" guy", "tlane" };
        assertEquals("Improper number of fields", expected.length, result.length);
        for(int i = 0; i < result.length; i++)
        {
            assertEquals(expected[i], result[i]);
        }
        result = parseSingleLine("1,2'5\",3");
        expected = new String[]{ "1", "2'5\"", "3" };
        assertEquals("Improper number of fields", expected.length, result.length);
        for(int i = 0; i < result.length; i++)
        {
            assertEquals(expected[i], result[i]);
        }
    }
    
    public void testParseLine_EmbeddedQuotesFields() throws Exception {
        String[] result = parseSingleLine("\"\",\"\",");
        assertEquals("Improper number of fields", 3, result.length);
        for(int i = 0; i < result.length; i++)
        {
            assertEquals("", result[i]);
        }
    }

    public void testParseLine_unmatchedQuote() throws Exception 
    {
        try {
            parseSingleLine(",\"\u000b\b\"\"");
            fail("Should have thrown an execption");
        } catch (UnterminatedQuotedStringException iex) {
        }
    }
    public void testParseLine_LinefeedAfterQuotedString() throws Exception 
    {
        String[] result = parseSingleLine("\"\"\n");
        assertEquals(1, result.length);
        assertEquals("", result[0]);
        result = parseSingleLine("\"\"\r\n");
        assertEquals(1, result.length);
        assertEquals("", result[0]);
    }
    
    public void testParseLine_singleQuote() throws Exception
    {
        CSVReader parser = new CSVReader(new StringReader("A, B\r\nC, \"D\r\nE, F"), false);
        assertEquals(2, parser.parseLine().length);
        try {
            parser.parseLine();
            fail("Should have puked on the single quote");
        } catch (IOException ex) {
        }
        String[] result = parser.parseLine();
        assertEquals(2, result.length);
        assertEquals("E", result[0]);
        assertEquals("F", result[1]);
        
        parser = new CSVReader(new StringReader("A, B\r\nC, \"D\r\nE, F"));
        assertEquals(2, parser.parseLine().length);
        try {
            parser.parseLine();
            fail("Should have puked on the single quote");
        } catch (IOException ex) {
        }
        assertNull(parser.parseLine());
    }
    
    public void testParseLine_quotedEscapedQuotationMark() throws Exception {
        String[] result = parseSingleLine("\"\\\"\",a");
        assertEquals("Improper number of fields", 2, result.length);
        assertEquals("Did not handle escaped quote", "\"", result[0]);
        assertEquals("Did not recover from mess in previous field", "a", result[1]);
    }
    
    public void testParseLine_escapedBackslash() throws Exception {
        String[] result = parseSingleLine("\\\\,a");
        assertEquals("Improper number of fields", 2, result.length);
        assertEquals("Did not handle escaped backslash", "\\", result[0]);
        assertEquals("Did not recover from mess in previous field", "a", result[1]);
    }

    public void testParseLine_unquotedComma() throws Exception {
        String[] result = parseSingleLine("Smith,Jordan,a");
        assertEquals("Improper number of fields", 3, result.length);
        assertEquals("Smith", result[0]);
        assertEquals("Jordan", result[1]);
        assertEquals("a", result[2]);
    }

    public void testParseLine_quotedComma() throws Exception {
        String[] result = parseSingleLine("\"Smith,Jordan\",a");
        assertEquals("Improper number of fields", 2, result.length);
        assertEquals("Did not handle quoted comma", "Smith,Jordan", result[0]);
        assertEquals("Did not recover from mess in previous field", "a", result[1]);
    }

    public void testParseLine_escapedComma() throws Exception {
        String[] result = parseSingleLine("Smith\\,Jordan,a");
        assertEquals("Improper number of fields", 2, result.length);
        assertEquals("Did not handle quoted comma", "Smith,Jordan", result[0]);
        assertEquals("Did not recover from mess in previous field", "a", result[1]);
    }
    
    public void testParseLine_multipleQuotesInOneField() throws Exception {
        String[] result = parseSingleLine("\"a\"b\"c\",d");
        assertEquals("Improper number of fields", 2, result.length);
        assertEquals("Did not handle quoted comma", "abc", result[0]);
        assertEquals("Did not recover from mess in previous field", "d", result[1]);
    }
    
    public void testParseLine_quotedWhitespace() throws Exception {
        String[] result = parseSingleLine("\"   abc   \",d");
        assertEquals("Improper number of fields", 2, result.length);
        assertEquals("Improperly trimmed quoted whitespace", "abc", result[0]);
        assertEquals("Did not recover from mess in previous field", "d", result[1]);
    }
    
    public void testParseLine_unquotedWhitespace() throws Exception {
        String[] result = parseSingleLine("   abc   ,d");
        assertEquals("Improper number of fields", 2, result.length);
        assertEquals("Did not trim unquoted whitespace", "abc", result[0]);
        assertEquals("Did not recover from mess in previous field", "d", result[1]);
    }
    
    public void testParseLineQuotedCarriageReturn() throws Exception
    {
        String[] result =  parseSingleLine("\"abc\ndef\"");
        assertEquals("Improper number of fields", 1, result.length);
        assertEquals("Did not trim unquoted whitespace", "abc\ndef", result[0]);
    }

    public void testParseLineWithExtendedCharacters() throws Exception
    {
        byte[] theUTF8Bytes = {34, -61, -67, -59, -97, 34, 44, 34, 65, 66, 67, 34}; //"ýş","ABC"
        String theString = new String(theUTF8Bytes, "UTF-8");
        String[] result = parseSingleLine(theString);
        assertEquals("Improper number of fields", 2, result.length);
        assertEquals("ýş", result[0]);
        assertEquals("ABC", result[1]);
    }

  
    public static void main(String[] args) 
    {
        String[] s =
        { "-noloading", CSVReaderTest.class.getName() };
        TestRunner.main(s);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = new TestSuite(CSVReaderTest.class);
        }

        return new CommonUtilsTestSetup(newSuite);
    }
}
