/*
 * Tests the AlternateSiteType entity: finding by description and by key, the create, update,
 * backdoor-change and remove lifecycle, and how long descriptions and their sortable form are
 * truncated. Rows are added and removed through the TestAlternateSiteType helper or the entity
 * itself. Results are checked with SQL counts on the connection from the static EntityTestSetup
 * that suite() creates, and that connection is fetched again in each setUp.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAlternateSiteType;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AlternateSiteTypeDPOTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    
    /**
     * Set by suite(), and read in setUp for the database connection.
     */
    private static EntityTestSetup setup = null;
    
    private Connection conn = null;
    
    public AlternateSiteTypeDPOTest(String name)
    {
        super(name);
    }
    
    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception
    {
        super.setUp();
        conn = setup.getConnection();
    }

    /* (non-Javadoc)
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    public void tearDown() throws Exception
    {
        super.tearDown();
    }
    
    public void testFindByAlternateSiteTypeDescription() throws Exception
    {
        Long[] altIDs = new Long[3];
        // Three descriptions make sure findByDescription picks the matching row out of several.
        String altDesc[] = { "AST A", "1 ASTC", "ASTB" };
        try {
            for (int i=0; i < altDesc.length; i++) {
                altIDs[i] = TestAlternateSiteType.addAlternateSiteType(altDesc[i]);
            }

            AlternateSiteType ast = 
                AlternateSiteType.findByDescription(altDesc[1]);
            // The expected sortable form shows the leading digit run padded to ten digits: "1
            // ASTC" becomes "0000000001 ASTC".
            assertEquals("should have found Alternate Site Type", 
                    "0000000001 ASTC",
                    ast.getAlternateSiteTypeDescriptionSortable());
        }
        finally {
            for (int i=0; i < altDesc.length; i++) {
                TestAlternateSiteType.removeAlternateSiteType(altIDs[i]);
            }
        }
    }
    
    public void testFindByPrimaryKeyAndRemove() throws Exception 
    {
        Long altID = null;
        String name = RandomHelper.getChars(10);
        try {
            altID = TestAlternateSiteType.addAlternateSiteType(name);
            
            AlternateSiteType ast =
                AlternateSiteType.findByPrimaryKey(altID);
            assertEquals("shoud have found Alternate Site Type",
                    name, ast.getAlternateSiteTypeDescription());

            // Removes through the entity, then counts rows by id to confirm the delete reached the
            // table.
            EJBHelper.removeNoThrow(ast);
            assertEquals("Alternate Site Type should be removed", 0,
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*)" +
                    " FROM AlternateSiteType" +
                    " WHERE AlternateSiteTypeID = " + altID));
        }
        finally {
            // Cleanup runs even if the remove already succeeded or an assert failed.
            TestAlternateSiteType.removeAlternateSiteType(altID);
        }
    }
    
    public void testLifeCycle() throws Exception
    {
        String NAME = RandomHelper.getASCII7String(10);
        String NAME2 = RandomHelper.getChars(10);
        String NAME3 = RandomHelper.getChars(10);
        
        Long astID = null;
        
        try {
            AlternateSiteTypeVO vo = AlternateSiteTypeVO.getInstance();
            vo.setAlternateSiteTypeDescription(NAME);
            
            AlternateSiteType ast = AlternateSiteType.create(vo);
            astID = ast.getAlternateSiteTypeID();
            
            // The N'...' literals compare as Unicode text, and the sortable column must equal
            // makeSortKey of the name with a length of 50.
            assertEquals("Alternate Site Type not added correctly", 1, 
                    DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM AlternateSiteType" +
                    " WHERE AlternateSiteTypeID = " + astID +
                    " and AlternateSiteTypeDescription = " + "N'"+NAME +"'" +
                    " and AlternateSiteTypeDescriptionSortable = " +
                    "N'" + StringHelper.makeSortKey(NAME,50) + "'"));

            // After update, both the description and its sortable key must reflect NAME2, so the
            // sortable column follows the description.
            ast.setAlternateSiteTypeDescription(NAME2);
            ast = EJBHelper.update(ast);
            

            assertEquals("Alternate Site Type not changed correctly", 1, 
                    DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM AlternateSiteType" +
                    " WHERE AlternateSiteTypeID = " + astID +
                    " and AlternateSiteTypeDescription = " + "N'"+NAME2 +"'" +
                    " and AlternateSiteTypeDescriptionSortable = " +
                    "N'" + StringHelper.makeSortKey(NAME2,50) + "'"));

            // Changes the description by direct SQL, out of sight of the entity layer.
            DbUtilCommon.executeUpdate(conn, 
                    "update AlternateSiteType" +
                    " set AlternateSiteTypeDescription = N'" + NAME3 + "'" +
                    " where AlternateSiteTypeid = " + astID);
            
            // Without clearing this id from the entity cache, refresh could return the cached
            // NAME2 instead of the NAME3 now in the table.
            EJBHelper.invalidateEntityCache(AlternateSiteType.class, astID);
    
            ast = EJBHelper.refresh(ast);
            
            assertEquals("Alternate Site Type not updated on backdoor correctly",
                    NAME3, ast.getAlternateSiteTypeDescription()); 
    
            EJBHelper.removeNoThrow(ast);
            assertEquals("Alternate Site Type not removed in database", 0,
                    DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM AlternateSiteType" +
                    " WHERE AlternateSiteTypeID = " + astID));
        }
        finally {
            TestAlternateSiteType.removeAlternateSiteType(astID);
        }
    }
    
    public void testTruncateAndFindByTruncated() throws Exception
    {
        Long astID = null;
        
        // 51 characters is one more than the stored limit, so the row must hold the first 50.
        final String NAME_TOO_LONG = RandomHelper.getASCII7String(51);
        
        try {
            // test truncation for getAlternateSiteTypeDescription
            AlternateSiteTypeVO vo = AlternateSiteTypeVO.getInstance();
            vo.setAlternateSiteTypeDescription(NAME_TOO_LONG);
            AlternateSiteType ast = AlternateSiteType.create(vo);
            
            astID = ast.getAlternateSiteTypeID();
            assertEquals("should store truncated", 1,
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) " +
                    "FROM AlternateSiteType" +
                    " WHERE AlternateSiteTypeID = " + astID +
                    " AND AlternateSiteTypeDescription = " +
                    "N'" + NAME_TOO_LONG.substring(0,50) + "'")
            );
        }
        finally {
            TestAlternateSiteType.removeAlternateSiteType(astID);
        }

        try {
            // test getAlternateSiteTypeDescriptionSortable
            AlternateSiteTypeVO vo = AlternateSiteTypeVO.getInstance();
            // Expanded to ten-digit numbers and upper case, this text is longer than 50
            // characters, so the expected sortable value stops after the fourth number.
            vo.setAlternateSiteTypeDescription("1 a 2 b 3 b 4 c 5 d 6");
            AlternateSiteType ast = AlternateSiteType.create(vo);
            
            astID = ast.getAlternateSiteTypeID();
            assertEquals("should store sortable truncated", 1,
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) " +
                    "FROM AlternateSiteType" +
                    " WHERE AlternateSiteTypeID = " + astID +
                    " AND AlternateSiteTypeDescriptionSortable = N'" +
                    "0000000001 A 0000000002 B 0000000003 B 0000000004'"));
        }
        finally {
            // astID is reused across both blocks, so each finally removes the row its own block
            // created.
            TestAlternateSiteType.removeAlternateSiteType(astID);
        }
    }
    
    public static void main(String[] args) throws Exception
    {
        String[] testCaseName = {AlternateSiteTypeDPOTest.class.getName()};
        DestinyTestRunner.main(testCaseName);     
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // The new suite is empty, so the count check always holds and getSpecificTestMethods
        // always chooses the tests.
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(AlternateSiteTypeDPOTest.class);
        }

        setup = new EntityTestSetup(newSuite);
        return setup;
    }
    
}
