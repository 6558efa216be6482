/*
 * Checks the index-script helpers of GenerateDestinyCreate against fixed inputs. One test parses
 * CREATE INDEX statements out of raw SQL text. Two tests feed hand-built DestinyCreateIndexVO
 * lists into the drop and create script generators and compare the written files with exact
 * expected text. Each script test reads its output file from the working directory and deletes it
 * in a finally block. suite() wraps the chosen tests in a UtilTestSetup held in the static setup
 * field, and tearDown takes its database connection from that field.
 */
package com.lanvalix.fsc.destiny.util.testdbupgrade;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;
import org.apache.tools.ant.filters.StringInputStream;

public class GenerateDestinyCreateTest extends DestinyTestCase
{
    static Logger logger = Logger.getLogger(GenerateDestinyCreateTest.class);
    
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(); tearDown gets its database connection from here.
     */
    private static UtilTestSetup setup = null;

    private List<String> watchedTables = new ArrayList<String>();

    /**
     * Constructor for GenerateDestinyCreateTest.
     * @param Name_
     */
    public GenerateDestinyCreateTest(String Name_)
    {
        super(Name_);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    protected void tearDown() throws Exception
    {
        // Each table has its own try block, so an error on one table is swallowed, the loop moves
        // on to the next, and super.tearDown() still runs.
        for (Iterator<String> itr = watchedTables.iterator(); itr.hasNext();)
        {
            try
            {
                String tableName = itr.next();
                String dropQuery = 
                    "IF NOT EXISTS(SELECT * FROM sysobjects WHERE name like N'" + tableName + "')\n" +
                    "BEGIN\n" +
                    "    DROP TABLE " + tableName + "\n" +
                    "END\n";
                DbUtil.executeUpdate(setup.getConnection(), dropQuery);
            } 
            catch (Exception ex)
            {
                // ignore
            }
        }
        super.tearDown();
    }

    public void testExtractIndexCreatesFromSQL() throws Exception
    {
        // The input opens with CRLF and junk text before the first statement. It mixes upper and
        // lower case "create index", puts double spaces and tabs between keywords, and splits
        // statements across lines. The fourth statement names only [CircCatAdmin] with no table
        // part, so only three results are expected.
        final String SQL = "\r\n askljhaskjfh CREATE  UNIQUE  CLUSTERED  INDEX  [onesearchresults_searchid_searchorder_index] ON [CircCatAdmin].[OneSearchResults]([SearchID], [SearchOrder]) ON [PRIMARY]\r\n" +
			"create  index [patronarchive_sortablepatronbarcode_index] on\r\n" + 
			"[CircCatAdmin].[PatronArchive]([SortablePatronBarcode]) ON [PRIMARY]\r\n" +
			"\t\t  CREATE	INDEX [dummy_index] ON\r\n" + 
			"[CircCatAdmin].[PatronArchiveX]([SortablePatronBarcode]) ON [PRIMARY]\r\n" +
			"CREATE	INDEX [invalid_index] ON\r\n" +
			"[CircCatAdmin]([SortablePatronBarcode]) ON [PRIMARY]\r\n";
        List list = GenerateDestinyCreate.extractIndexCreatesFromSQL(new StringInputStream(SQL));
        
        assertNotNull("should have a list", list);
        assertEquals("list size", 3, list.size());
        DestinyCreateIndexVO vo = (DestinyCreateIndexVO) list.get(0);
        // The create string runs from CREATE to ON [PRIMARY] with the original spacing kept, while
        // the junk prefix and trailing CRLF are cut off.
        assertEquals("create string #0", "CREATE  UNIQUE  CLUSTERED  INDEX  [onesearchresults_searchid_searchorder_index] ON [CircCatAdmin].[OneSearchResults]([SearchID], [SearchOrder]) ON [PRIMARY]", vo.getCreateString());
        assertEquals("index name #0", "onesearchresults_searchid_searchorder_index", vo.getIndexName());
        assertEquals("user name #0", "CircCatAdmin", vo.getUserName());
        assertEquals("table name #0", "OneSearchResults", vo.getTableName());
        vo = (DestinyCreateIndexVO) list.get(1);
        // A statement that spans lines keeps its inner CRLF and its lowercase keywords; only the
        // text around it is removed.
        assertEquals("create string #1", "create  index [patronarchive_sortablepatronbarcode_index] on\r\n" +
                "[CircCatAdmin].[PatronArchive]([SortablePatronBarcode]) ON [PRIMARY]", vo.getCreateString());
        assertEquals("index name #1", "patronarchive_sortablepatronbarcode_index", vo.getIndexName());
        assertEquals("user name #1", "CircCatAdmin", vo.getUserName());
        assertEquals("table name #1", "PatronArchive", vo.getTableName());
        vo = (DestinyCreateIndexVO) list.get(2);
        // The leading tabs and spaces before CREATE are dropped, but the tab between CREATE and
        // INDEX is kept verbatim.
        assertEquals("create string #2", "CREATE	INDEX [dummy_index] ON\r\n" + 
                "[CircCatAdmin].[PatronArchiveX]([SortablePatronBarcode]) ON [PRIMARY]", vo.getCreateString());
        assertEquals("index name #2", "dummy_index", vo.getIndexName());
        assertEquals("user name #2", "CircCatAdmin", vo.getUserName());
        assertEquals("table name #2", "PatronArchiveX", vo.getTableName());
    }

    public void testGenerateIndexDropScript() throws Exception
    {
        // Of the four entries only index1 and index2 should reach the script. excludedIndex is on
        // the exclude list, and indexOK sits on a table that is not in includeTables.
        final DestinyCreateIndexVO[] DATA = {
                new DestinyCreateIndexVO("DONTCARE", "index1", "user1", "table1"),
                new DestinyCreateIndexVO("DONTCARE", "excludedIndex", "userx", "tablex"),
                new DestinyCreateIndexVO("DONTCARE", "indexOK", "usery", "notIncludedTable"),
                new DestinyCreateIndexVO("DONTCARE", "index2", "user2", "table2"),
        };
        final String[] exludeIndeces = {"excludedIndex",};
        final String[] includeTables = {"table1", "tablex", "table2",};
        final File path = new File(".\\dummy");
        try
        {
            GenerateDestinyCreate.generateIndexDropScript(Arrays.asList(DATA), includeTables, exludeIndeces, path);
            String sql = new String(FileHelper.readAll(new FileInputStream("dropIndexes.sql")));
            // Each kept index becomes a guarded "if exists ... drop index [user].[table].[index]"
            // line followed by GO, in input order. Lines end in CRLF and a tab precedes the drop.
            assertEquals(
                    "if exists (select * from dbo.sysindexes where name = N'index1' and id = object_id(N'[user1].[table1]'))\r\n" +
                    "	drop index [user1].[table1].[index1]\r\n" +
                    "GO\r\n" +
                    "if exists (select * from dbo.sysindexes where name = N'index2' and id = object_id(N'[user2].[table2]'))\r\n" +
                    "	drop index [user2].[table2].[index2]\r\n" +
                    "GO\r\n",
                    sql
            );
        }
        finally
        {
            // Runs even when the assertion fails, so a stale script is not left behind for the
            // next run.
            FileHelper.deleteNoThrow("dropIndexes.sql");
        }
    }

    public void testGenerateIndexCreateScript() throws Exception
    {
        final DestinyCreateIndexVO[] DATA = {
                new DestinyCreateIndexVO("createIndex1", "index1", "user1", "table1"),
                new DestinyCreateIndexVO("createIndex2", "index2", "user2", "table2"),
        };
        final File path = new File(".\\dummy");
        try
        {
            GenerateDestinyCreate.generateIndexCreateScript(Arrays.asList(DATA), path);
            String sql = new String(FileHelper.readAll(new FileInputStream("repairIndexes.sql")));
            // Each entry becomes an "if not exists" check on the same sysindexes lookup, then a
            // tab and its create string copied verbatim, then GO. No include or exclude lists
            // apply here.
            assertEquals(
                    "if not exists (select * from dbo.sysindexes where name = N'index1' and id = object_id(N'[user1].[table1]'))\r\n" +
                    "	createIndex1\r\n" +
                    "GO\r\n" +
                    "if not exists (select * from dbo.sysindexes where name = N'index2' and id = object_id(N'[user2].[table2]'))\r\n" +
                    "	createIndex2\r\n" +
                    "GO\r\n",
                    sql
            );
        }
        finally
        {
            FileHelper.deleteNoThrow("repairIndexes.sql");
        }
    }

    public static void main(String[] args)
    {
        String[] testCaseName = { GenerateDestinyCreateTest.class.getName()};
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // The suite built just above is empty, so countTestCases() is 0 and this branch always
        // runs. The tests therefore come from getSpecificTestMethods whatever test_type holds.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(GenerateDestinyCreateTest.class);
        }
        // Keeping the wrapper in the static field is what gives tearDown its connection.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }
}
