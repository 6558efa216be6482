/*
 * Checks, by exact SQL text, how QueryBuilder assembles SELECT statements and how its nested
 * Insert builder assembles INSERT statements. Each test builds a fresh builder through chained
 * calls and compares toString() with an expected string. Those expected strings fix the line
 * breaks, separators, quoting and escaping the builder must emit. suite() wraps the selected tests
 * in UtilTestSetup for the runner, and main() runs this class through DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.commons.database.QueryBuilder;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class QueryBuilderTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Holds the wrapper built by the most recent suite() call.
     */
    private static UtilTestSetup setup = null;

    public QueryBuilderTest(final String name)
    {
        super(name);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    public void testSelect() throws Exception
    {
        final QueryBuilder qb = new QueryBuilder();
        qb.select("* FROM BibHeadings");
        assertEquals("bad sql", "SELECT * FROM BibHeadings", qb.toString());
        
    }

    public void testOneWhere() throws Exception
    {
        final QueryBuilder qb = new QueryBuilder();
        // For a Long, the two-argument andWhere is expected to emit name=value with no spaces or
        // quotes. The first condition opens the WHERE clause on a new line.
        qb.select("* FROM BibHeadings").andWhere("bibID", new Long(234));
        assertEquals("bad sql", "SELECT * FROM BibHeadings\nWHERE bibID=234", qb.toString());
        
    }

    public void testOneWhereEndWhere() throws Exception
    {
        final QueryBuilder qb = new QueryBuilder();
        // endWhere() is expected to append a newline plus " AND " after the last condition, so the
        // expected text ends with that dangling separator.
        qb.select("* FROM BibHeadings").andWhere("bibID", new Long(234)).endWhere();
        assertEquals("bad sql", "SELECT * FROM BibHeadings\nWHERE bibID=234\n AND ", qb.toString());
        
    }

    public void testTwoWhere() throws Exception
    {
        final QueryBuilder qb = new QueryBuilder();
        // The three-argument form puts spaces around the operator and single-quotes the string
        // value. Every condition after the first is joined with a newline and " AND ".
        qb.select("* FROM BibHeadings").andWhere("bibID", new Long(234)).andWhere("fred", "<>", "test");
        assertEquals("bad sql", "SELECT * FROM BibHeadings\nWHERE bibID=234\n AND fred <> 'test'", qb.toString());
        
    }


    public void testTwoWhereEndWhere() throws Exception
    {
        final QueryBuilder qb = new QueryBuilder();
        qb.select("* FROM BibHeadings").andWhere("bibID", new Long(234)).andWhere("fred", "<>", "test").endWhere();
        assertEquals("bad sql", "SELECT * FROM BibHeadings\nWHERE bibID=234\n AND fred <> 'test'\n AND ", qb.toString());
                
    }

    public void testJoinOneWhere() throws Exception
    {
        final QueryBuilder qb = new QueryBuilder();
        // The join text is expected on its own line straight after the SELECT part, with the WHERE
        // clause following on the next line.
        qb.select("* FROM BibHeadings").join("JOIN FRED WITH X").andWhere("fred", "<>", "test");
        assertEquals("bad sql", "SELECT * FROM BibHeadings\nJOIN FRED WITH X\nWHERE fred <> 'test'", qb.toString());

    }


    public void testJoinNoWhere() throws Exception
    {
        final QueryBuilder qb = new QueryBuilder();
        qb.select("* FROM BibHeadings").join("JOIN FRED WITH X");
        assertEquals("bad sql", "SELECT * FROM BibHeadings\nJOIN FRED WITH X", qb.toString());

    }
    

    
    //--- Insert builder tests
    
    public void testInsertsWithImplicitColumnNames() throws Exception
    {
        // With null column names, no column list is written. addColumn doubles the quote in fr'ed,
        // while addUnsafeColumn passes fr'ed2 through unchanged. Strings get the N prefix, both
        // the Long and the int come out unquoted, and values are separated by " , ".
        assertEquals("INSERT INTO @patronCirc VALUES ( N'fr''ed' , N'fr'ed2' , 444 , 123 )",
                new QueryBuilder.Insert("@patronCirc")
                .addColumn(null, "fr'ed")
                .addUnsafeColumn(null, "fr'ed2")
                .addColumn(null, new Long(444))
                .addColumn(null, 123).toString());
    }

    public void testInsertsWithExplicitColumnNames() throws Exception
    {
        // When every column is named, the names appear in parentheses in call order. They are
        // joined by commas without spaces and keep the case they were given, as C3 shows.
        assertEquals("INSERT INTO @patronCirc (c1,c2,C3) VALUES ( N'fr''ed' , 444 , 123 )",
                new QueryBuilder.Insert("@patronCirc")
                .addColumn("c1", "fr'ed")
                .addColumn("c2", new Long(444))
                .addColumn("C3", 123).toString());
    }
    public void testInsertsWithMismatchedImplicitAndExplicitColumnNames() throws Exception
    {
        // Mixing named and unnamed columns is expected to make toString() return the text "error:
        // different sizes" instead of an INSERT statement.
        assertEquals("error: different sizes",
                new QueryBuilder.Insert("@patronCirc")
                .addColumn("c1", "fr'ed")
                .addColumn(null, new Long(444))
                .addColumn("C3", 123).toString());
    }
    
    
	public static void main(String[] args)
    {
        String[] testCaseName = { QueryBuilderTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        // Logging is configured before the suite is built, so it is in place when a runner calls
        // suite() directly.
        DestinyConfigurator.configure();
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A freshly created TestSuite holds no tests, so countTestCases() is 0 and this branch
        // runs whether or not test_type is set.
        if (testType != null  || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(QueryBuilderTest.class);
        }
        // The wrapper is kept in the static field and is also what the runner receives.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }
}
