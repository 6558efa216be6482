package com.lanvalix.fsc.destiny.util.xml;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.UnicodeHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.logging.Log;

public final class XMLReaderFilterTest extends DestinyTestCase {
    /***** STANDARD TEST MODULE ATTRIBUTE SECTION *****/
    public static final String TEST_MODE = "DISTRICT";
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /***** END ATTRIBUTE SECTION *****/
    
    
    public XMLReaderFilterTest(String testName) {
        super(testName);
    }
    
    class NullLogger implements Log {
        public void debug(Object message) { }
        public void debug(Object message, Throwable throwable) { }
        public void error(Object message) { }
        public void error(Object message, Throwable throwable) { }
        public void fatal(Object message) { }
        public void fatal(Object message, Throwable throwable) { }
        public void info(Object message) { }
        public void info(Object message, Throwable throwable) { }
        public boolean isDebugEnabled() { return false; }
        public boolean isErrorEnabled() { return true; }
        public boolean isFatalEnabled() { return true; }
        public boolean isInfoEnabled() { return false; }
        public boolean isTraceEnabled() { return false; }
        public boolean isWarnEnabled() { return true; }
        public void trace(Object message) { }
        public void trace(Object message, Throwable throwable) { }
        public void warn(Object message) { }
        public void warn(Object message, Throwable throwable) { }
    }
    
    class TestOnlyLogger extends DestinyLogger {
        public List<String> warnings = new ArrayList<String>();
        public void warn(String message) {
            warnings.add(message);
        }

        public TestOnlyLogger() {
            super("TestOnly", TestOnlyLogger.class);
        }
    }
    
    private String createAllUTF16() {
        StringBuilder buffer = new StringBuilder();
        for (int i=0; i<=0xFFFF; i++) {
            buffer.appendCodePoint(i);
        }
        return buffer.toString();
    }

    public void testReadReader_read_singleChar() throws Exception {
        final String utf16 = createAllUTF16();
        XMLReaderFilter filter = new XMLReaderFilter(new StringReader(utf16), new TestOnlyLogger());
        for (int i=0; i<=0xFFFF; i++) {
            int character = filter.read();
            assertTrue("shouldn't reach EOF", character != -1);
            if (UnicodeHelper.isValidParserXMLUnicodeCharacter((char)i)) {
                assertEquals("wrong char", Integer.toHexString(i), Integer.toHexString(character));
            } else {
                assertEquals("wrong replacement", Integer.toHexString(0xfffd), Integer.toHexString(character));
            }
        }
        int character = filter.read();
        assertTrue("should reach EOF", character == -1);
    }
    
    public void testReadReader_read_charArray() throws Exception {
        String utf16 = createAllUTF16();
        XMLReaderFilter filter = new XMLReaderFilter(new StringReader(utf16), new TestOnlyLogger());
        char[] input = new char[1<<16];
        int numRead = filter.read(input);
        assertEquals("total read", input.length, numRead);
        int character = filter.read();
        assertTrue("should reach EOF", character == -1);
        for (int i=0; i<=0xFFFF; i++) {
            if (UnicodeHelper.isValidParserXMLUnicodeCharacter((char)i)) {
                assertEquals("wrong char", Integer.toHexString(i), Integer.toHexString(input[i]));
            } else {
                assertEquals("wrong replacement", Integer.toHexString(0xfffd), Integer.toHexString(input[i]));
            }
        }
    }
    
    public void testReadInputStream_read_singleChar() throws Exception {
        String utf16 = createAllUTF16();
        byte[] bytes = utf16.getBytes("UTF16");
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        XMLReaderFilter filter = new XMLReaderFilter(is, "UTF16", new TestOnlyLogger());
        for (int i=0; i<=0xFFFF; i++) {
            int character = filter.read();
            assertTrue("shouldn't reach EOF", character != -1);
            if (UnicodeHelper.isValidParserXMLUnicodeCharacter((char)i)) {
                assertEquals("wrong char", Integer.toHexString(i), Integer.toHexString(character));
            } else {
                assertEquals("wrong replacement at "+Integer.toHexString(i), Integer.toHexString(0xfffd), Integer.toHexString(character));
            }
        }
        int character = filter.read();
        assertTrue("should reach EOF", character == -1);
    }
    
    public void testReadInputStream_read_charArray() throws Exception {
        String utf16 = createAllUTF16();
        byte[] bytes = utf16.getBytes("UTF16");
        ByteArrayInputStream is = new ByteArrayInputStream(bytes);
        XMLReaderFilter filter = new XMLReaderFilter(is, "UTF16", new TestOnlyLogger());
        char[] input = new char[1<<16];
        int numRead = filter.read(input);
        assertEquals("total read", input.length, numRead);
        int character = filter.read();
        assertTrue("should reach EOF", character == -1);
        for (int i=0; i<=0xFFFF; i++) {
            if (UnicodeHelper.isValidParserXMLUnicodeCharacter((char)i)) {
                assertEquals("wrong char", Integer.toHexString(i), Integer.toHexString(input[i]));
            } else {
                assertEquals("wrong replacement", Integer.toHexString(0xfffd), Integer.toHexString(input[i]));
            }
        }
        filter.close();
    }

    public void testLogWarnings() throws Exception {
        final String TEST_DATA = "";
        TestOnlyLogger logger = new TestOnlyLogger();
        XMLReaderFilter filter = new XMLReaderFilter(new StringReader(TEST_DATA), logger);
        while (filter.read() != -1) {
        }
        assertEquals("number of warnings", 4, logger.warnings.size());
        assertEquals("Replaced character U+0001 with U+FFFD at line 1:6", logger.warnings.get(0));
        assertEquals("Replaced character U+0001 with U+FFFD at line 2:11", logger.warnings.get(1));
        assertEquals("Replaced character U+0001 with U+FFFD at line 3:1", logger.warnings.get(2));
        assertEquals("Replaced character U+0001 with U+FFFD at line 4:1", logger.warnings.get(3));

        logger = new TestOnlyLogger();
        filter = new XMLReaderFilter(new StringReader(TEST_DATA), logger);
        char buffer[] = new char[TEST_DATA.length()];
        filter.read(buffer, 0, TEST_DATA.length());
        assertEquals("number of warnings", 4, logger.warnings.size());
        assertEquals("Replaced character U+0001 with U+FFFD at line 1:6", logger.warnings.get(0));
        assertEquals("Replaced character U+0001 with U+FFFD at line 2:11", logger.warnings.get(1));
        assertEquals("Replaced character U+0001 with U+FFFD at line 3:1", logger.warnings.get(2));
        assertEquals("Replaced character U+0001 with U+FFFD at line 4:1", logger.warnings.get(3));
    }
    
    public void testLogWarningsThreshold() throws Exception {
        StringBuffer testData = new StringBuffer();
        for (int i=0; i<1100; i++) {
            testData.append('\u0001');
        }
        
        TestOnlyLogger logger = new TestOnlyLogger();
        XMLReaderFilter filter = new XMLReaderFilter(new StringReader(testData.toString()), logger);
        while (filter.read() != -1) {
        }
        assertEquals("number of warnings", 1001, logger.warnings.size());
        assertEquals("Replaced character U+0001 with U+FFFD at line 1:1000", logger.warnings.get(999));
        assertEquals("Found more than 1000 illegal characters, no further warnings will be logged for this stream but illegal characters will continue to be replaced", logger.warnings.get(1000));
    }
    
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] { XMLReaderFilterTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite of test cases to run.
     *
     * @return TestSuite The test case(s) to be executed.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(XMLReaderFilterTest.class);
        }
        return newSuite;
    }    
}
