/*
 * Integration tests for creating, removing and clearing a district in a consortium. They drive the
 * DistrictCreationFacade bean looked up from EJBFactory and check the results against the SQL
 * Server catalog, the ConsortiumMember table and the district resource folders on disk. Both tests
 * use the database connection from the static UtilTestSetup that suite() builds around the suite,
 * so suite() must run before any test. Each test undoes what it created in a finally block, so a
 * failed assertion does not leave a database or consortium row behind.
 */
package com.lanvalix.fsc.destiny.util.consortium;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.DbSequenceCache;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UtilDestinyTestCase;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacade;
import com.lanvalix.fsc.destiny.util.consortium.ejb.DistrictCreationFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DistrictCreationFactoryTest
  extends UtilDestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "CONSORTIUM";

  /**
   * Created in suite() and null until then; the tests take their connection from it.
   */
  private static UtilTestSetup setup = null;


  public DistrictCreationFactoryTest(String name)
  {
    super(name);
  }

  public void testCreateAndRemoveDistrict() throws Exception
  {
    // Fixed names, so the first assertion requires that no database with this name exists before
    // the test starts.
    String DATABASE_NAME = "testdestiny";
    String CONTEXT_NAME = "testdestinycontext";
    String TEMP_DIR = new File(FileHelper.getTmpDir()).getCanonicalPath();
    Connection conn = setup.getConnection();

    boolean needsToBeRemoved = false;

    try
    {
      assertEquals("Test Database", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM master.dbo.SysDatabases WHERE Name = '"+DATABASE_NAME+"'"));

      ((DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class)).createConsortiumMember(null, CONTEXT_NAME, false, DbUtil.SQL_SA_PASSWORD, DATABASE_NAME, TEMP_DIR, TEMP_DIR, 1, false, false);
      // Set only after creation succeeds, so the finally block removes the database only when this
      // test made it and the in-test removal has not yet run.
      needsToBeRemoved = true;

      assertEquals("Test Database", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM master.dbo.SysDatabases WHERE Name = '"+DATABASE_NAME+"'"));

      // make sure we created the key district resource directories
      String districtResourcesPath = URLHelper.getFSCPath() + "/districtResources." + CONTEXT_NAME;
      // Creation must lay out the district's resource tree under districtResources.<context name>,
      // including the image, index, import, output and export folders.
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath).exists());
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath + "/images/assets").exists());
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath + "/images/patrons").exists());
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath + "/images/logos").exists());
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath + "/images/visualsearch").exists());
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath + "/indexes").exists());
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath + "/import").exists());
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath + "/output").exists());
      assertTrue("This district should be stored under a consortium subfolder", new File(districtResourcesPath + "/export").exists());

      assertEquals("database should be added as a consortium member", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ConsortiumMember WHERE GroupID IS NULL AND DatabaseName = '" + DATABASE_NAME + " 'AND ContextName = '" + CONTEXT_NAME + "'"));

      // The facade's own listing must agree with the catalog count above.
      Collection foundDistricts = ((DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class)).listConsortiumDatabases();
      assertTrue("Should have the district", foundDistricts.contains(DATABASE_NAME));

      ((DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class)).removeConsortiumMember(DbUtil.SQL_SA_PASSWORD, DATABASE_NAME);
      // Cleared right after the in-test removal so that finally does not remove the member a
      // second time.
      needsToBeRemoved = false;

      assertEquals("Test Database", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM master.dbo.SysDatabases WHERE Name = '"+DATABASE_NAME+"'"));

      // After removal, the top-level resource folder itself must be gone, not just emptied.
      assertFalse("This district should be stored under a consortium subfolder", new File(districtResourcesPath).exists());

      assertEquals("database should be added as a consortium member", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM ConsortiumMember WHERE GroupID IS NULL AND DatabaseName = '" + DATABASE_NAME + "' AND ContextName = '" + CONTEXT_NAME + "'"));

      foundDistricts = ((DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class)).listConsortiumDatabases();
      assertFalse("Should not have the district", foundDistricts.contains(DATABASE_NAME));
    }
    finally
    {
      if(needsToBeRemoved)
      {
        ((DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class)).removeConsortiumMember(DbUtil.SQL_SA_PASSWORD, DATABASE_NAME);
      }
    }
  }

  public void testClearDistrict()
    throws Exception
  {
    String DB_NAME = RandomHelper.getDatabaseName();
    // The thread's current context name is saved so that finally can switch back after the test
    // points this thread at the new district.
    String prevContext = UserContext.getMyContextName();
    Connection conn = setup.getConnection();

    try
    {
      UtilTestSetup.createConsortiumMember(DB_NAME);
      // From here on, getDistrictResourcesPath resolves against the new district, which is where
      // clearConsortiumMember is expected to delete the file.
      UserContext.setMyContextName(DB_NAME);

      String districtResourcesPath = URLHelper.getDistrictResourcesPath();
      File file = new File(districtResourcesPath + "/hello.txt");
      FileHelper.write("HI", file, "windows-1252", false);
      // One file and one Zone row give clearConsortiumMember something to remove; the assertions
      // below confirm that both exist first.
      DbUtil.executeUpdate(conn, "INSERT INTO Zone(ZoneID, ZoneDescription, ZoneDescriptionSortable) VALUES (1, 'A', 'A')");

      assertEquals("database should have something populated", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Zone WHERE ZoneID = 1"));
      assertTrue("district resource should exist", file.exists());

      ((DistrictCreationFacade)EJBFactory.lookup(DistrictCreationFacadeBean.class)).clearConsortiumMember(DB_NAME);

      // Clearing must empty the district's data and resource files and also drop the
      // DbSequenceCache object held on the district context, looked up by its CACHE_NAME.
      assertEquals("database should have been cleared", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Zone WHERE ZoneID = 1"));
      assertFalse("district resource should no longer exist", file.exists());
      DistrictContext ctx = UserContext.getMyThreadUserContext().getDistrictContext();
      assertEquals("DbSeqCache should have been removed", null, ctx.getObject(DbSequenceCache.CACHE_NAME));
    }
    finally
    {
      // Runs even if creation or an assertion fails, removing the member and restoring the
      // previous context so that later tests on this thread see the context they had before.
      setup.removeConsortiumMember(DB_NAME);
      UserContext.setMyContextName(prevContext);
    }
  }

  public static void main( String[] args ) throws Exception
  {
    // Configures logging before running this class on its own through the shared test runner.
    DestinyConfigurator.configure();
    String[] testCaseName = new String[] {DistrictCreationFactoryTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // By default the suite holds only testCreateAndRemoveDistrict; when test_type is set, the
    // suite is replaced with the list from getSpecificTestMethods.
    newSuite.addTest(new DistrictCreationFactoryTest("testCreateAndRemoveDistrict"));

    if(testType != null || (newSuite == null) || (newSuite.countTestCases() < 1))
    {
      newSuite = getSpecificTestMethods(DistrictCreationFactoryTest.class);
    }

    // The wrapper is kept in the static field so that test methods can reach its connection, and
    // it is the wrapper, not the bare suite, that is returned and run.
    setup = new UtilTestSetup(newSuite);
    return setup;
  }
}
