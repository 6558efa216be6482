/*
 * Checks the behaviour of QueryBuffer, a builder that gathers SQL text together with the values
 * added to it as parameters, by building queries and comparing the rendered text and the collected
 * parameter array. Two renderings are exercised: toString writes each value inline as a literal
 * followed by a marker comment, and toPreparedString puts a ? where each value goes. getParameters
 * returns the values in the order they were added, including those of nested buffers appended part
 * way through. Other tests cover the IN-clause helpers, quote escaping, hex conversion, text
 * insertion, and loading query text from a file URL with caching and @variable substitution. Each
 * test builds its own buffers, so the tests share no state; the file-based tests write temporary
 * files to the working directory and delete them in finally blocks.
 */
package com.lanvalix.fsc.common;

import java.io.File;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class QueryBufferTest extends TestCase {
    /** static variable to hold the value 'UNIT' */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";


    /**
     * Creates new QueryBufferTest
     * @param name
     */
    public QueryBufferTest(String name) {
        // JUnit 3 uses this name to choose which test method an instance runs.
        super(name);
    }

    /** Called before every test */
    @Override
    protected void setUp() {
        // Add commands to be run before every test here
    }

    /** Called after every test */
    @Override
    protected void tearDown() {
        // Add commands to be run after every test here
    }

    public void testToString() {
        // append returns an object on which addParameter can be called, so each fragment and its
        // value are added in one statement; the parameters are numbered from 1 in the order they
        // are added.
        QueryBuffer buffer = new QueryBuffer();

        buffer.append("SELECT Column");
        buffer.append(" FROM Table");
        // 0x65 is 101, so the byte renders as 101 with the marker (1,Byte): the marker holds the
        // 1-based parameter position and the simple class name of the value.
        buffer.append(" WHERE ByteColumn = ").addParameter((byte) 0x65);
        // Characters, strings and other character sequences are expected as N-prefixed quoted
        // literals, as in N'a'.
        buffer.append(" AND CharColumn = ").addParameter('a');
        buffer.append(" AND ShortColumn = ").addParameter((short) 0x101);
        buffer.append(" AND IntColumn = ").addParameter(0x66);
        buffer.append(" AND LongColumn = ").addParameter(0x69L);
        buffer.append(" AND FloatColumn = ").addParameter(1.34f);
        buffer.append(" AND DoubleColumn = ").addParameter(1.345);
        // A boolean is expected as 1 for true, not as the word true.
        buffer.append(" AND BooleanColumn = ").addParameter(true);
        // The embedded quote must be doubled, so A'BC is expected as N'A''BC', while the stored
        // parameter keeps the raw A'BC.
        buffer.append(" AND StringColumn = ").addParameter("A'BC");
        // Timestamps are expected in the JDBC escape form {ts '...'}.
        buffer.append(" AND TimestampColumn = ").addParameter(new Timestamp(0));
        buffer.append(" AND CharSequenceColumn = ").addParameter(new StringBuilder("def"));
        // A null value renders as NULL, and its marker carries the type null.
        buffer.append(" AND NullColumn IS ").addParameter(null);

        // Timestamp(0) is rendered in the default time zone, so the expected date and time are
        // formatted in that zone too. With an offset of -5 hours this gives
        // 1969-12-31 19:00:00.000.
        SimpleDateFormat tsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        tsFormat.setTimeZone(TimeZone.getDefault());
        String timestampText = tsFormat.format(new Timestamp(0));
        String expected = "SELECT Column FROM Table WHERE ByteColumn = 101 /*(1,Byte)*/"
            + " AND CharColumn = N'a' /*(2,Character)*/"
            + " AND ShortColumn = 257 /*(3,Short)*/"
            + " AND IntColumn = 102 /*(4,Integer)*/"
            + " AND LongColumn = 105 /*(5,Long)*/"
            + " AND FloatColumn = 1.34 /*(6,Float)*/"
            + " AND DoubleColumn = 1.345 /*(7,Double)*/"
            + " AND BooleanColumn = 1 /*(8,Boolean)*/"
            + " AND StringColumn = N'A''BC' /*(9,String)*/"
            + " AND TimestampColumn = {ts '" + timestampText + "'} /*(10,Timestamp)*/"
            + " AND CharSequenceColumn = N'def' /*(11,StringBuilder)*/"
            + " AND NullColumn IS NULL /*(12,null)*/";

        assertEquals("should be formatted", expected, buffer.toString());
        Object[] objects = buffer.getParameters();
        assertEquals("wrong object", new Byte((byte) 0x65), objects[0]);
        assertEquals("wrong object", new Character('a'), objects[1]);
        assertEquals("wrong object", new Short((short) 0x101), objects[2]);
        assertEquals("wrong object", new Integer(0x66), objects[3]);
        assertEquals("wrong object", new Long(0x69), objects[4]);
        // new Float(1.34) narrows the double to a float, so it equals the stored 1.34f.
        assertEquals("wrong object", new Float(1.34), objects[5]);
        assertEquals("wrong object", new Double(1.345), objects[6]);
        assertEquals("wrong object", Boolean.TRUE, objects[7]);
        assertEquals("wrong object", "A'BC", objects[8]);
        assertEquals("wrong object", new Timestamp(0), objects[9]);
        // StringBuilder does not override equals, so the stored object is checked by its text
        // rather than against a new builder.
        assertEquals("wrong object", "def", objects[10].toString());
        assertNull("wrong object", objects[11]);
    }

    public void testToString_NestedQueryBuffer() {
        QueryBuffer buffer1 = new QueryBuffer();
        QueryBuffer buffer2 = new QueryBuffer();

        buffer2.append("WHERE Param = ").addParameter("abc");
        // Appending a whole buffer brings in both its text and its parameter, and that parameter
        // is numbered 1 in the outer buffer because it is the outer buffer's first.
        buffer1.append("SELECT Column FROM Table ").append(buffer2);

        assertEquals("SELECT Column FROM Table WHERE Param = N'abc' /*(1,String)*/",
                buffer1.toString());
    }

    public void testAddParameterArray_long() {
        QueryBuffer buffer = new QueryBuffer();
        // addParameterArray returns the same buffer for chaining, wraps the elements in
        // parentheses and separates them with a comma and space, each element becoming its own
        // parameter: {1, 2, 3} gives three Long values and (?, ?, ?).
        assertEquals("should return buffer", buffer, buffer.addParameterArray(new long[] {1, 2, 3}));

        assertEquals("(1 /*(1,Long)*/, 2 /*(2,Long)*/, 3 /*(3,Long)*/)", buffer.toString());
        assertEquals("(?, ?, ?)", buffer.toPreparedString());
        Object[] params = buffer.getParameters();

        assertEquals("number of parameters", 3, params.length);
        assertEquals("wrong param", new Long(1), params[0]);
        assertEquals("wrong param", new Long(2), params[1]);
        assertEquals("wrong param", new Long(3), params[2]);

        buffer = new QueryBuffer();
        // An empty array still writes the parentheses, giving () and no parameters.
        assertEquals("should return buffer", buffer, buffer.addParameterArray(new long[0]));

        assertEquals("()", buffer.toString());
        assertEquals("()", buffer.toPreparedString());
        params = buffer.getParameters();

        assertEquals("number of parameters", 0, params.length);

        buffer = new QueryBuffer();
        // A null array is handled like an empty one, giving () and zero parameters without an
        // exception; the cast selects the long[] overload, since a bare null would match several.
        assertEquals("should return buffer", buffer, buffer.addParameterArray((long[]) null));

        assertEquals("()", buffer.toString());
        assertEquals("()", buffer.toPreparedString());
        params = buffer.getParameters();

        assertEquals("number of parameters", 0, params.length);
    }

    public void testAddParameterArray_int() {
        QueryBuffer buffer = new QueryBuffer();
        // int elements are boxed as Integer, so the markers read Integer rather than Long.
        assertEquals("should return buffer", buffer, buffer.addParameterArray(new int[] {1, 2, 3}));

        assertEquals("(1 /*(1,Integer)*/, 2 /*(2,Integer)*/, 3 /*(3,Integer)*/)", buffer.toString());
        assertEquals("(?, ?, ?)", buffer.toPreparedString());
        Object[] params = buffer.getParameters();

        assertEquals("number of parameters", 3, params.length);
        assertEquals("wrong param", new Integer(1), params[0]);
        assertEquals("wrong param", new Integer(2), params[1]);
        assertEquals("wrong param", new Integer(3), params[2]);

        buffer = new QueryBuffer();
        assertEquals("should return buffer", buffer, buffer.addParameterArray(new int[0]));

        assertEquals("()", buffer.toString());
        assertEquals("()", buffer.toPreparedString());
        params = buffer.getParameters();

        assertEquals("number of parameters", 0, params.length);

        buffer = new QueryBuffer();
        assertEquals("should return buffer", buffer, buffer.addParameterArray((int[]) null));

        assertEquals("()", buffer.toString());
        assertEquals("()", buffer.toPreparedString());
        params = buffer.getParameters();

        assertEquals("number of parameters", 0, params.length);
    }

    public void testAddParamsFromArray() throws Exception {

        // some test vairables
        String orig = " AND f.name IN "; // my original string or query
        // piece, which I want to add
        // stuff to
        String[] empty = new String[3]; // case where my array to use
        // has nothing in it
        String[] oneElem1 = { "hi" }; // case where I have one string in
        // my array, w/ only one element.
        String[] oneElem5 = { "hi", null, null, null, null };
        String[] twoElem3 = { "hi", "there", null };
        String[] threeElem = { "hi", "there", "dude" };

        QueryBuffer q = new QueryBuffer(orig);
        // Null elements are skipped, so a three-slot array holding only nulls adds nothing but the
        // parentheses.
        q.addParameterArray(empty);
        assertEquals(" AND f.name IN ()", q.toPreparedString());
        Object[] parameters = q.getParameters();
        assertEquals("param len wrong", 0, parameters.length);

        q = new QueryBuffer(orig);
        parameters = null;
        q.addParameterArray(oneElem1);
        assertEquals(" AND f.name IN (?)", q.toPreparedString());
        parameters = q.getParameters();
        assertEquals("param len wrong", 1, parameters.length);
        assertEquals("wrong param", "hi", parameters[0]);

        parameters = null;
        q = new QueryBuffer(orig);
        // Five slots with one value and four nulls give one placeholder and one parameter.
        q.addParameterArray(oneElem5);
        assertEquals(" AND f.name IN (?)", q.toPreparedString());
        parameters = q.getParameters();
        assertEquals("param len wrong", 1, parameters.length);
        assertEquals("wrong param", "hi", parameters[0]);

        parameters = null;
        q = new QueryBuffer(orig);
        // The null third slot is dropped, so only two placeholders appear: (?, ?).
        q.addParameterArray(twoElem3);
        assertEquals(" AND f.name IN (?, ?)", q.toPreparedString());
        parameters = q.getParameters();
        assertEquals("param len wrong", 2, parameters.length);
        assertEquals("wrong param", "hi", parameters[0]);
        assertEquals("wrong param", "there", parameters[1]);

        parameters = null;
        q = new QueryBuffer(orig);
        q.addParameterArray(threeElem);
        assertEquals(" AND f.name IN (?, ?, ?)", q.toPreparedString());
        parameters = q.getParameters();
        assertEquals("param len wrong", 3, parameters.length);
        assertEquals("wrong param", "hi", parameters[0]);
        assertEquals("wrong param", "there", parameters[1]);
        assertEquals("wrong param", "dude", parameters[2]);
    }

    public void testAddParamsFromArrayWorksWithObject() throws Exception {

        String orig = " AND f.id IN ";
        Integer[] twoElem3 = { new Integer(1), new Integer(23), null };

        QueryBuffer q = new QueryBuffer(orig);
        // The Object array path also skips nulls: {1, 23, null} gives (?, ?) and two Integer
        // parameters.
        q.addParameterArray(twoElem3);
        Object[] parameters = null;

        assertEquals(" AND f.id IN (?, ?)", q.toPreparedString());
        parameters = q.getParameters();
        assertEquals("param len wrong", 2, parameters.length);
        assertEquals("wrong param, should be 1", new Integer(1), parameters[0]);
        assertEquals("wrong param, should be 23", new Integer(23), parameters[1]);

    }

    public void testAppendQueryBuffer_AppendsParametersAlso() throws Exception {

        QueryBuffer dynamicParameter = new QueryBuffer(" AND tb.a = ").addParameter(new Long(15));

        QueryBuffer buffer = new QueryBuffer();

        buffer.append("SELECT 1, 2, 3");
        buffer.append(" FROM tb");
        buffer.append(" WHERE tb.x = ").addParameter(new Long(10));
        // The nested buffer's parameter is spliced in where the buffer is appended, so the
        // combined order is 10, 15, 20, matching the placeholder order in the text.
        buffer.append(dynamicParameter);

        buffer.append(" AND tb.y = ").addParameter(new Long(20));

        assertEquals(
                "SELECT 1, 2, 3 FROM tb WHERE tb.x = ? AND tb.a = ? AND tb.y = ?",
                buffer.toPreparedString());

        Object[] parameters = buffer.getParameters();
        assertEquals("params should be combined", 3, parameters.length);
        assertEquals("wrong param", new Long(10), parameters[0]);
        assertEquals("wrong param", new Long(15), parameters[1]);
        assertEquals("wrong param", new Long(20), parameters[2]);

    }

    public void testAppendQueryBufferWhenFirstQBDoenstHaveParams() throws Exception {
        QueryBuffer dynamicParameter = new QueryBuffer(" FROM table tb WHERE tb.a = ")
            .addParameter(new Long(15));
        QueryBuffer buffer = new QueryBuffer();
        buffer.append("SELECT 1, 2, 3");
        // Appending a buffer with parameters to one that has none must still give a parameter
        // array of length one.
        buffer.append(dynamicParameter);

        assertEquals("SELECT 1, 2, 3 FROM table tb WHERE tb.a = ?", buffer.toPreparedString());
        Object[] parameters = buffer.getParameters();
        assertEquals("params incorrect", 1, parameters.length);
        assertEquals("wrong param", new Long(15), parameters[0]);

    }

    public void testGetParmsDoesntBlowException() throws Exception {
        QueryBuffer qb = new QueryBuffer(" FROM table tb WHERE tb.a = ");
        // A buffer with text but no added parameter must return an empty array, not null.
        Object[] parameters = qb.getParameters();
        assertEquals("params len is incorrect", 0, parameters.length);
    }

    public void testMakeWhereInClauseWithLongs() throws Exception {
        QueryBuffer query = new QueryBuffer();
        List numbers = new ArrayList();
        numbers.add(new Long(15));
        numbers.add(new Long(22));
        numbers.add(new Long(27));
        // With andNeeded false the clause starts without AND, and the method returns true so that
        // the next clause knows to add one; the Long values are written inline as plain numbers
        // with no markers, so they are not added as parameters.
        boolean andNeeded = query.makeWhereInClauseWithLongs(false, "fred", numbers);
        assertEquals("fred IN (15, 22, 27)", query.toString());
        assertTrue(andNeeded);
        numbers.add(new Long(56));
        numbers.add(new Long(908));
        // Passing true puts \r\nAND before the new clause; the list now holds five values, and all
        // five are written.
        andNeeded = query.makeWhereInClauseWithLongs(andNeeded, "george", numbers);
        assertEquals("fred IN (15, 22, 27)\r\nAND george IN (15, 22, 27, 56, 908)",
                query.toString());
    }

    public void testMakeWhereInClauseWithStrings() throws Exception {
        QueryBuffer query = new QueryBuffer();
        List numbers = new ArrayList();
        numbers.add("Bobo");
        numbers.add("Jojo");
        numbers.add("Toto");
        // String values are written inline as N-quoted literals, such as N'Bobo'.
        boolean andNeeded = query.makeWhereInClauseWithStrings(false, "fred", numbers);
        assertEquals("fred IN (N'Bobo', N'Jojo', N'Toto')", query.toString());
        assertTrue(andNeeded);
        numbers.add("Nono");
        numbers.add("Coco");
        andNeeded = query.makeWhereInClauseWithStrings(andNeeded, "george", numbers);
        assertEquals("fred IN (N'Bobo', N'Jojo', N'Toto')\r\n"
                + "AND george IN (N'Bobo', N'Jojo', N'Toto', N'Nono', N'Coco')", query.toString());
    }

    public void testMakeWhereInClause() throws Exception {
        QueryBuffer query = new QueryBuffer();
        List numbers = new ArrayList();
        numbers.add("Bobo");
        numbers.add("Jojo");
        numbers.add("Toto");
        // The last argument picks the rendering: false writes the values bare, as Bobo, and true
        // quotes them as N'Bobo'.
        boolean andNeeded = query.makeWhereInClause(false, "fred", numbers, false);
        assertEquals("fred IN (Bobo, Jojo, Toto)", query.toString());
        assertTrue(andNeeded);
        numbers.add("Nono");
        numbers.add("Coco");
        andNeeded = query.makeWhereInClause(andNeeded, "george", numbers, true);
        assertEquals("fred IN (Bobo, Jojo, Toto)\r\n"
                + "AND george IN (N'Bobo', N'Jojo', N'Toto', N'Nono', N'Coco')", query.toString());
    }

    public void testToHex() throws Exception {
        byte[] test = new byte[] { 65, 111 };
        // Each byte becomes two uppercase hex digits after a 0x prefix: 65 is 41 and 111 is 6F,
        // giving 0x416F.
        String result = QueryBuffer.toHex(test);
        assertEquals("0x416F", result);
    }

    public void testInsertAt() throws Exception {
        QueryBuffer buffer = new QueryBuffer();
        buffer.append("Post Data");
        // The offset counts characters from 0, so inserting at 3 in Post Data gives Pos, then
        // Fred, then t Data.
        buffer.insertAt(3, "Fred");
        assertEquals("Incorrect value", "PosFredt Data", buffer.toString());
    }

    public void testMakeSafeSQLString() throws Exception {
        // A null input comes back as null; otherwise each single quote is doubled.
        assertNull(QueryBuffer.makeSafeSQLString(null));
        assertEquals("Test", QueryBuffer.makeSafeSQLString("Test"));
        assertEquals("O''Regan", QueryBuffer.makeSafeSQLString("O'Regan"));
        assertEquals("O''Rega''n", QueryBuffer.makeSafeSQLString("O'Rega'n"));
    }

    public void testAppendSafeSQLString() throws Exception {
        QueryBuffer buffer = new QueryBuffer();
        // Quotes are doubled without regard to any escaping already present, so each of the two
        // quotes becomes two, giving four.
        buffer.appendSafeSQLString("O''Reilly");
        assertEquals("O''''Reilly", buffer.toString());
    }

    public void testLoadQuery() throws Exception {
        final String FILE_NAME = "testLoadQuery.tmp";
        final String CONTENTS = "SELECT * FROM BOGUS";

        File file = null;
        try {
            // The file is written to the working directory under a relative name and removed in
            // the finally block even if an assertion fails.
            FileHelper.write(CONTENTS, FILE_NAME, "windows-1252", false);

            file = new File(FILE_NAME);
            URL url = file.toURI().toURL();
            // A null property set means no variable substitution.
            String query = QueryBuffer.buildQueryString(url, null);

            // The loaded text must start with a SQL comment line holding the URL path, then a
            // newline, then the file contents unchanged.
            String expected = new StringBuilder().append("-- ").append(url.getPath())
                    .append("\n").append(CONTENTS).toString();
            assertEquals("Did not read the expected text", expected, query);
        } finally {
            if (file != null) {
                FileHelper.deleteNoThrow(file);
            }
        }
    }

    public void testLoadQueryUsesCache() throws Exception {
        final String FILE_NAME = "testLoadQueryUsesCache.tmp";
        final String CONTENTS = "SELECT * FROM BOGUS";

        File file = null;
        try {
            FileHelper.write(CONTENTS, FILE_NAME, "windows-1252", false);

            file = new File(FILE_NAME);
            URL url = file.toURI().toURL();
            String firstCall = QueryBuffer.buildQueryString(url, null);
            // Once the file is gone, the second call can only match the first from a stored copy
            // of the text; setting file to null keeps the finally block from deleting it again.
            file.delete();
            file = null;
            String secondCall = QueryBuffer.buildQueryString(url, null);

            assertEquals("Query reader should cache file contents", firstCall, secondCall);
        } finally {
            if (file != null) {
                FileHelper.deleteNoThrow(file);
            }
        }
    }

    public void testVariableSubstitution() throws Exception {
        final String FILE_NAME = "testVariableSubstitution.tmp";
        final String CONTENTS = "SELECT @field FROM @table ORDER BY @field";

        File file = null;
        try {
            FileHelper.write(CONTENTS, FILE_NAME, "windows-1252", false);

            file = new File(FILE_NAME);
            URL url = file.toURI().toURL();

            Properties props = new Properties();
            props.setProperty("field", "FIELDNAME");
            props.setProperty("table", "TABLENAME");
            // Every @name token must be replaced by the property of that name, including both
            // occurrences of @field.
            String result = QueryBuffer.buildQueryString(url, props);

            // contains is used rather than equality because the result also begins with the path
            // comment line checked in testLoadQuery.
            assertTrue("Variable substitution not correct", StringHelper.contains(result,
                    "SELECT FIELDNAME FROM TABLENAME ORDER BY FIELDNAME"));

        } finally {
            if (file != null) {
                FileHelper.deleteNoThrow(file);
            }
        }
    }

    /**
     * Start the test.
     * @param args  the command line arguments
     */
    public static void main(String[] args) {

        String[] testCaseName = new String[] { QueryBufferTest.class.getName() };
        // Runs this class's tests with the JUnit text runner.
        TestRunner.main(testCaseName);
    }

    /**
     * Creates the test suite.
     * @return  a test suite (<code>TestSuite</code>) that includes all methods
     *          starting with "test"
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite holds no tests, so countTestCases() is 0 and the full suite from
        // this class is always built, whatever test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(QueryBufferTest.class);
        }
        return new CommonUtilsTestSetup(newSuite);
    }
}
