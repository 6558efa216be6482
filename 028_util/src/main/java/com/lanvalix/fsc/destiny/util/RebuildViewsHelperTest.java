/*
 * Exercises RebuildViewsHelper against a live database through the shared UtilTestSetup, which
 * suite() builds around the selected tests. setUp drops every view owned by the CircCatAdmin
 * login, so each test starts with none. tearDown rebuilds views for the current database name.
 * Tests create views by running SQL scripts through DbBase.processScriptFromReader, by direct
 * updates, or from a custom script file under the district resources path, then compare what the
 * helper reads back. Every test drops its views again in a finally block so later tests still
 * start empty.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.StringReader;
import java.sql.Connection;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class RebuildViewsHelperTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Static because suite() assigns it before any test runs; every test and both fixtures read
     * their connection from it, so running a test without going through suite() leaves it null.
     */
    private static UtilTestSetup setup;

    public RebuildViewsHelperTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
        // Dropping first is what lets each test assert a view count of 0 no matter what earlier
        // tests left behind.
        RebuildViewsHelper.dropAllUserViews(setup.getConnection(), DbUtil.CIRCCATADMIN_LOGIN);
    }

    public void tearDown() throws Exception {
        super.tearDown();
        String dbName = DbUtilCommon.getDbName();
        
        RebuildViewsHelper.createViews(setup.getConnection(), dbName, false, null);
    }

    public void testGetCreateViewSQL() throws Exception {
        // Ends with the GO batch separator. The assertion strips whitespace from both sides, so
        // spacing and line breaks may differ in what the helper returns, but the tokens must match
        // exactly.
        String createViewSQL =
            "CREATE VIEW CircCatAdmin.CreateViewTest AS\nSELECT SiteID" +
            " \nFROM CircCatAdmin.ConfigSite" + " \n" + "GO";
        
        try {

            Collection views = RebuildViewsHelper.getAllUserViews(setup.getConnection(), DbUtil.CIRCCATADMIN_LOGIN);
            assertEquals("wrong view count", 0, views.size());
            
            BufferedReader reader =
                new BufferedReader(new StringReader(createViewSQL));
            DbBase.processScriptFromReader(setup.getConnection(), reader,
                                           null, false, true);            

            String result =
                RebuildViewsHelper.getCreateSQLForView(setup.getConnection(),
                                                       "[CircCatAdmin].[CreateViewTest]");
            assertEquals("Valid view",
                         StringHelper.removeWhitespace(createViewSQL),
                         StringHelper.removeWhitespace(result));

        } finally {
            RebuildViewsHelper.dropAllUserViews(setup.getConnection(), DbUtil.CIRCCATADMIN_LOGIN);
        }
    }
    
    public void testCreateCustomViews() throws Exception {
      String createCustomViewSQL =
          "CREATE VIEW CircCatAdmin.CreateViewTest AS\nSELECT SiteID" +
          " \nFROM CircCatAdmin.ConfigSite" + " \n" + "GO";
      // Built with backslash separators and appended to the district resources path for the
      // current context.
      String path = "\\customviews\\RestoreKimonoViewPermissions.sql";
      File file = null;
      try {
        Collection views = RebuildViewsHelper.getAllUserViews(setup.getConnection(), DbUtil.CIRCCATADMIN_LOGIN);
        assertEquals("wrong view count", 0, views.size());
        // Writes the view script to a temporary file in windows-1252 encoding, which is then moved
        // into the customviews folder under the name runCustomScript reads.
        file = FileHelper.createTempFileFromString(createCustomViewSQL, "windows-1252");
        File folder = new File(URLHelper.getDistrictResourcesPath(UserContext.getMyContextName()) + "\\customviews");
        // The result of mkdir is ignored, so a folder left by an earlier run does no harm.
        folder.mkdir();
        file.renameTo(new File( URLHelper.getDistrictResourcesPath(UserContext.getMyContextName()) + path));
        RebuildViewsHelper.runCustomScript(setup.getConnection(),UserContext.getMyContextName());
        
        String result = RebuildViewsHelper.getCreateSQLForView(setup.getConnection(),"[CircCatAdmin].[CreateViewTest]");
        assertEquals("Valid view",
                     StringHelper.removeWhitespace(createCustomViewSQL),
                     StringHelper.removeWhitespace(result));

      } finally {
        RebuildViewsHelper.dropAllUserViews(setup.getConnection(), DbUtil.CIRCCATADMIN_LOGIN);
        FileHelper.deleteNoThrow(file);
      }
    }
    
    
    public void testCreateCustomViews_FileDoesntExist() throws Exception {

      try {
        // The test passes if runCustomScript throws nothing; any exception is turned into a
        // failure with a message instead of being reported as an error.
        String contextName = UserContext.getMyDbName();
        RebuildViewsHelper.runCustomScript(setup.getConnection(),contextName);        
      } catch(Exception e) {
        fail("should not fail if no custom view is found");
      }
    }
    public void testGetCreateAndDropViewsSQL() throws Exception {
        // Two schema-bound views, the first with two indexes and the second with one. After
        // whitespace removal, getCreateViewsSQL must reproduce all five statements in this order,
        // with the same bracketing and GO separators, for the equality check to hold.
        String rebuildViewSQL =
            "CREATE VIEW CircCatAdmin.CreateViewTest1 WITH SCHEMABINDING AS\nSELECT SiteID, SiteName" +
            " \nFROM CircCatAdmin.ConfigSite" +
            " \n" + "GO \n" +
            "CREATE  UNIQUE  CLUSTERED  INDEX [createviewTest1_clustered_index] ON [CircCatAdmin].[CreateViewTest1] ([SiteID], [SiteName]) ON [PRIMARY]\n GO \n" +
            "CREATE  UNIQUE  INDEX [createviewTest1_index] ON [CircCatAdmin].[CreateViewTest1] ([SiteName]) ON [PRIMARY]\n GO \n" +
            "CREATE VIEW CircCatAdmin.CreateViewTest2 WITH SCHEMABINDING AS\nSELECT SiteName" +
            " \nFROM CircCatAdmin.ConfigSite" +
            " \n" + "GO \n" +
            "CREATE  UNIQUE  CLUSTERED  INDEX [createviewTest2_clustered_index] ON [CircCatAdmin].[CreateViewTest2] ([SiteName]) ON [PRIMARY]\n GO \n";
        
        try {
            
            Collection views = RebuildViewsHelper.getAllUserViews(setup.getConnection(), DbUtil.CIRCCATADMIN_LOGIN);
            assertEquals("wrong view count", 0, views.size());            
            
            DbBase.processScriptFromReader(setup.getConnection(), 
                                           new BufferedReader(new StringReader(rebuildViewSQL)),
                                           null, false, true);

            String result =
                RebuildViewsHelper.getCreateViewsSQL(setup.getConnection());
            assertEquals("invalid index create sql", StringHelper.removeWhitespace(rebuildViewSQL),
                         StringHelper.removeWhitespace(result));

        } finally {
            RebuildViewsHelper.dropAllUserViews(setup.getConnection(), DbUtil.CIRCCATADMIN_LOGIN);
        }
    }
    
    public void testGetAllCircCatAdminViews() throws Exception {
        
        Connection conn = setup.getConnection();
        Connection saConn = null;
        
        try {
        
            // A second connection as sa. Unqualified views land in each login's default schema:
            // ViewA under CircCatAdmin and ViewB under dbo, as the assertions below expect.
            saConn = DbUtil.getSaConnectionForTesting();
            
            //create two views; one in dbo, the other in CircCatAdmin            
            DbUtil.executeUpdate(conn, "CREATE VIEW ViewA AS SELECT 1 AS A");
            DbUtil.executeUpdate(saConn, "CREATE VIEW ViewB AS SELECT 1 AS A");
            
            // getAllUserViews filters by owner and returns names as "[owner].[view]" strings, so
            // each login should see only its own view.
            Collection c = RebuildViewsHelper.getAllUserViews(conn, "CircCatAdmin");
            assertTrue("ViewA is owned by CircCatAdmin", c.contains("[CircCatAdmin].[ViewA]"));
            assertFalse("ViewB is owned by Sa", c.contains("[CircCatAdmin].[ViewB]"));
            
            c = RebuildViewsHelper.getAllUserViews(saConn, "dbo");
            assertFalse("ViewA is owned by CircCatAdmin", c.contains("[dbo].[ViewA]"));
            assertTrue("ViewB is owned by Sa", c.contains("[dbo].[ViewB]"));

        } finally {
            
            // The NoThrow variants let cleanup go on when a view was never created or an earlier
            // drop failed.
            DbUtil.executeUpdateNoThrow(conn, "DROP View ViewA");
            DbUtil.executeUpdateNoThrow(saConn, "DROP View ViewB");
            DbUtil.closeNoThrow(saConn);
            RebuildViewsHelper.dropAllUserViews(conn, "CircCatAdmin");
        }
    }
    
    public void testGetAllCircCatAdminViewsRetrievesMultiRowsForReallyLongView() throws Exception {
        Connection conn = setup.getConnection();
        
        try {
            
            String fakeQuery = "";
            // Each pass adds 7 + 40 + 3 = 50 characters, so 160 passes give 8000 characters plus
            // the 35-character prefix. That makes the view text long enough to exercise the
            // multi-row case this test is named for.
            for (int i = 0; i < 160; i++)
                fakeQuery += ", 1 as " + RandomHelper.getASCII7String(40) + " \r\n";
            fakeQuery = "CREATE VIEW ViewA AS SELECT 1 AS A " + fakeQuery;
            DbUtil.executeUpdate(conn, fakeQuery);
            
            String act = RebuildViewsHelper.getCreateSQLForView(conn, "ViewA");
            // Compared exactly, without whitespace removal, so the helper must join the stored
            // pieces without adding or losing characters and then append "\n GO \n".
            assertEquals(fakeQuery + "\n GO \n", act);
            
            Collection c = RebuildViewsHelper.getAllUserViews(conn, "CircCatAdmin");
            assertTrue("ViewA is owned by CircCatAdmin", c.contains("[CircCatAdmin].[ViewA]"));
            
        } finally {
            
            DbUtil.executeUpdateNoThrow(conn, "DROP View ViewA");
            RebuildViewsHelper.dropAllUserViews(conn, "CircCatAdmin");
        }
    }
    
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = { RebuildViewsHelperTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // Only testCreateCustomViews is added. The suite then has one test, so the switch to
        // getSpecificTestMethods below happens only when the test_type property is set.
        newSuite.addTest(new RebuildViewsHelperTest("testCreateCustomViews"));
        
        if (testType != null || newSuite == null ||
            newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(RebuildViewsHelperTest.class);
        }
        
        // Wrapping the suite stores the setup in the static field that every test's connection
        // comes from.
        setup = new UtilTestSetup(newSuite);
            
        return setup;
    }
}
