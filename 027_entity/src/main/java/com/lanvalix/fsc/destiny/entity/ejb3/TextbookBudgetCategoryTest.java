package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit Test for BudgetCategory
 *
 * <p><b>Testing Strategy:</b>
 * <p>
 *
 * <br>test create entity
 * <br>test delete
 * <br>test setter / getters
 * <br>test finder methods
 *
 */
public final class TextbookBudgetCategoryTest extends DestinyTestCase
{

	/**
	 * Test type name for running all tests.
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
    /**
     * Shared test setup, created in {@link #suite()}.
     */
    private static EntityTestSetup setup = null;
    
    /**
     * stored in the setup method
     */    
    private Connection conn = null;

    /**
     * The site id for the test environment. 
     */
    private Long siteID;
        
    /**
     * Initialize a new instance of this test case with the given name.
     *
     * @param name The name of this test case.
     */
    public TextbookBudgetCategoryTest (String name)
    {
        super(name);
    }

    /**
     * Performs setup functions. For instance any initialization work that is
     * required by most tests in this class. Over-rides {@link TestCase#setUp}.
     * Be sure to call super.setUp() first in all test cases that over-ride
     * this.
     *
     * @throws Exception
     */
    @Override
	public void setUp() throws Exception
    {
        super.setUp();
        siteID = setup.getSiteID();
        conn = setup.getConnection();                
        
        // Every test must leave exactly the 8 default categories behind. A test that deletes a
        // default, or leaks one of its own, makes every later test fail here.
        long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TextbookBudgetCategory");
        assertEquals("Expected to begin with 8 categories defined, a test may have accidentally deleted the defaults", 8, count );
    }


    /**
     * Cleanup. Over-rides {@link TestCase#tearDown}.
     *
     * @throws Exception
     */
    @Override
	public void tearDown() throws Exception
    {
        super.tearDown();
    }
    

    /**
     * Validate that we can find by primary key and remove entities.
     *
     * @throws Exception Thrown if any problem occurs during the test.
     */
    public void testFindByPrimaryKeyAndRemove ()
        throws Exception
    {
        // Each getInstance call yields its own category, so the two finds below must return
        // different records.
        TestTextbookBudgetCategory budgetCategory = TestTextbookBudgetCategory.getInstance();
        TestTextbookBudgetCategory budgetCategory2 = TestTextbookBudgetCategory.getInstance();
        
        try
        {                                 
            setup.add( budgetCategory, siteID );
            setup.add( budgetCategory2, siteID );
            
            TextbookBudgetCategory testCategory = (TextbookBudgetCategory) 
            		EJBHelper.findByPK( TextbookBudgetCategory.class, budgetCategory.getTextbookBudgetCategoryID() );        	
            assertEquals( "should have found textbook budgetCategory", 
            		budgetCategory.getName(), testCategory.getName() );
            
            testCategory = (TextbookBudgetCategory) 
            		EJBHelper.findByPK( TextbookBudgetCategory.class, budgetCategory2.getTextbookBudgetCategoryID() );
            assertEquals( "should have found textbook budgetCategory", 
            		budgetCategory2.getName(), testCategory.getName() );
            
            budgetCategory.remove();
            budgetCategory2.remove();
            // Only the first category's ID is counted here.
            assertEquals( "textbook budgetCategory should be removed", 0, 
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM TextBookBudgetCategory WHERE TextbookBudgetCategoryID = "+ budgetCategory.getTextbookBudgetCategoryID()));
                    
        }
        
        finally
        {
            // Runs even after the removes above succeeded, so it is called on entities that are
            // already gone. It still cleans up when an assertion fails first.
            EntityTestSetup.remove( budgetCategory );
            EntityTestSetup.remove( budgetCategory2 );
        }
    }
    
    /**
     * Verify that if we delete a budget category assigned to a textbook the assignment
     * goes away.
     * 
     * @throws Exception
     */    
    public void testDeleteWhenAssignedToTextbook() throws Exception
    {
    	// Created outside the try so the finally block can read its sort key.
    	TextbookBudgetCategory cat = new TextbookBudgetCategory();
    	
    	try
    	{
    		BibMaster bm = BibMaster.createBibMaster(false,1);
    		cat.setName("ABC");
    		cat = EJBHelper.create(cat);
    		bm.getBibTextbook().setBudgetCategoryID(cat.getTextbookBudgetCategoryID());
    		// The write must reach the database before the reload below, or the reload would not
    		// show the assignment.
    		EJBHelper.updateAndForceWriteTestOnly(bm.getBibTextbook());
    		
    		bm = BibMaster.findByPrimaryKey(bm.getBibID());
    		assertEquals("getTextbookBudgetCategoryID", cat.getTextbookBudgetCategoryID(), bm.getBibTextbook().getBudgetCategoryID());
    		
    		// Deleting the category must clear the textbook's reference to it. The bib is reloaded
    		// to observe that.
    		EJBHelper.delete(cat);
    		bm = BibMaster.findByPrimaryKey(bm.getBibID());
    		assertNull("getTextbookBudgetCategoryID should be null", bm.getBibTextbook().getBudgetCategoryID());    		
    	}
    	finally
    	{
    		// Deletes by sort key rather than ID, so it does not depend on the create having
    		// returned an ID.
    		DbUtil.executeUpdate(setup.getConnection(), "Delete from textbookbudgetcategory WHERE namesortkey = '" + cat.getNameSortKey() + "'");
    		// Removes every BibMaster row, not only the one created above.
    		DbUtil.executeUpdate(setup.getConnection(), "Delete from bibmaster");
    	}
    }
    
    /**
     * verify findByxxx and the delete method interact properly with 
     * the cache.  If an record is modified or deleted you should always
     * get a valid result/no result
     *
     * @throws Exception Thrown if any problem occurs during the test.
     */
    public void testDeleteInvalidatesCache ()
        throws Exception
    {
        String NAME = RandomHelper.getChars(10);
        String NAME2 = RandomHelper.getChars(10);
        String NAME3 = RandomHelper.getChars(10);
        

        TestTextbookBudgetCategory budgetCategory = TestTextbookBudgetCategory.getInstance();
        budgetCategory.setName(NAME);
               
        try
        {                             

            // ----------------------------------
            // CREATE
            // verify record was created
            // -------------------------------------
            TextbookBudgetCategory testCategory = TextbookBudgetCategory.create( budgetCategory );                       
            // N'...' makes the name a Unicode literal. The stored namesortkey must equal
            // makeSortKey(NAME, 255).
            assertEquals( "textbook budgetCategory not added correctly", 1, 
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM TextBookBudgetCategory WHERE TextbookBudgetCategoryID = "+ testCategory.getTextbookBudgetCategoryID()
                    + " and name = N'" + NAME  + "'" + " and namesortkey = '" 
                    + StringHelper.makeSortKey(NAME, 255 ) + "'"));
                    
            // ----------------------------------
            // MODIFY (EJB)
            // verify record was changed
            // -------------------------------------                       
            testCategory.setName( NAME2 );
            // The count below queries the table directly, so the update must reach the database
            // before it. Otherwise the row may still carry NAME.
            EJBHelper.updateAndForceWriteTestOnly( testCategory );
            assertEquals( "textbook budgetCategory not changed correctly", 1, 
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM TextBookBudgetCategory WHERE TextbookBudgetCategoryID = "+ testCategory.getTextbookBudgetCategoryID()
                    + " and name = N'" + NAME2  + "'" + " and namesortkey = '" 
                    + StringHelper.makeSortKey(NAME2, 255 ) + "'"));            


            // -----------------------------------
            // MODIFY (Backdoor)
            // verify change;  name is re-read after the cache is invalidated
            // -----------------------------------
            DbUtilCommon.executeUpdate( conn, "update TextbookBudgetCategory set name = N'" + NAME3 + "' where textbookbudgetCategoryid = " + testCategory.getTextbookBudgetCategoryID() );
            // The direct SQL bypasses the entity layer. Without this call, findByPrimaryKey could
            // return the cached NAME2. The update sets only name, so namesortkey still holds
            // NAME2's key, and only name is checked.
            EJBHelper.invalidateEntityCache( TextbookBudgetCategory.class, testCategory.getTextbookBudgetCategoryID() );
            testCategory = TextbookBudgetCategory.findByPrimaryKey( testCategory.getPrimaryKey() );
            assertEquals( "textbook budgetCategory not updated on backdoor correctly", NAME3, testCategory.getName() );


            // -----------------------------------
            // REMOVE 
            // ensure database matches backdoor change
            // -----------------------------------
            Long testID = testCategory.getTextbookBudgetCategoryID();
            // testID is taken first so the count below does not read from a removed entity.
            testCategory.remove();
            assertEquals( "textbook budgetCategory not removed in database", 0, 
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM TextBookBudgetCategory WHERE TextbookBudgetCategoryID = "+ testID.longValue()  ));
                    
        }
        
        finally
        {
            EntityTestSetup.remove( budgetCategory );
        }
           
        
    }    

    /**
     * Verify that removing a budget category clears it from copies that use it.
     *
     * @throws Exception Thrown if any problem occurs during the test.
     */
    public void testDeleteInvalidatesCache_ForCopies()
        throws Exception
    {

        try
        { 
        	// Records every add from here on, so removeAdds in finally also removes the bib and
        	// copy made by tbx.
        	setup.trackAdds();
        	
        	TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
        	setup.add(bc);
        	
        	TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
        	// Set before add so the copy is stored already pointing at bc.
        	tbx.getTestCopy().setBudgetCategoryID(bc.getTextbookBudgetCategoryID());
        	setup.add(tbx);
        	
        	// Removal goes through a fresh lookup, not the bc test object.
        	TextbookBudgetCategory.findByPrimaryKey(bc.getTextbookBudgetCategoryID()).remove();
        	
        	// Removing the category must null the copy's reference. A stale cached copy would
        	// still show bc's ID.
        	assertNull(CopyTextbook.findByPrimaryKey(tbx.getCopyID()).getBudgetCategoryID());
             
        } 
        finally
        {
        	setup.removeAdds();
        }
        
    }    
    
    /**
     * Validate the life cycle of an entity. This includes
     * create / find / modify through EJB / modify though DB backdoor / remove.
     *
     * @throws Exception Thrown if any problem occurs during the test.
     */
    public void testLifeCycle ()
        throws Exception
    {
        String NAME = RandomHelper.getChars(10);
        String NAME2 = RandomHelper.getChars(10);
        String NAME3 = RandomHelper.getChars(10);
        

        TestTextbookBudgetCategory budgetCategory = TestTextbookBudgetCategory.getInstance();
        budgetCategory.setName(NAME);
               
        try
        {                             

            // ----------------------------------
            // CREATE
            // verify record was created
            // -------------------------------------
            TextbookBudgetCategory testCategory = TextbookBudgetCategory.create( budgetCategory );                       
            assertEquals( "textbook budgetCategory not added correctly", 1, 
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM TextBookBudgetCategory WHERE TextbookBudgetCategoryID = "+ testCategory.getTextbookBudgetCategoryID()
                    + " and name = N'" + NAME  + "'" + " and namesortkey = '" 
                    + StringHelper.makeSortKey(NAME, 255 ) + "'"));
                    
            // ----------------------------------
            // MODIFY (EJB)
            // verify record was changed
            // -------------------------------------                       
            testCategory.setName( NAME2 );
            // Forced so the direct count below sees NAME2.
            EJBHelper.updateAndForceWriteTestOnly( testCategory );
            assertEquals( "textbook budgetCategory not changed correctly", 1, 
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM TextBookBudgetCategory WHERE TextbookBudgetCategoryID = "+ testCategory.getTextbookBudgetCategoryID()
                    + " and name = N'" + NAME2  + "'" + " and namesortkey = '" 
                    + StringHelper.makeSortKey(NAME2, 255 ) + "'"));            


            // -----------------------------------
            // MODIFY (Backdoor)
            // verify change;  name is re-read after the cache is invalidated
            // -----------------------------------
            DbUtilCommon.executeUpdate( conn, "update TextbookBudgetCategory set name = N'" + NAME3 + "' where textbookbudgetCategoryid = " + testCategory.getTextbookBudgetCategoryID() );
            // Same reasoning as the other backdoor step: the cache must be dropped or the reload
            // may return NAME2.
            EJBHelper.invalidateEntityCache( TextbookBudgetCategory.class, testCategory.getTextbookBudgetCategoryID() );
            testCategory = TextbookBudgetCategory.findByPrimaryKey( testCategory.getPrimaryKey() );
            assertEquals( "textbook budgetCategory not updated on backdoor correctly", NAME3, testCategory.getName() );


            // -----------------------------------
            // REMOVE 
            // ensure database matches backdoor change
            // -----------------------------------
            Long testID = testCategory.getTextbookBudgetCategoryID();
            testCategory.remove();
            assertEquals( "textbook budgetCategory not removed in database", 0, 
                    DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM TextBookBudgetCategory WHERE TextbookBudgetCategoryID = "+ testID.longValue()  ));
                    
        }
        
        finally
        {
            EntityTestSetup.remove( budgetCategory );
        }
           
        
    }


    /**
     * validate findAll Finder and its sort order.
     *
     * @throws Exception Thrown if any problem occurs during the test.
     */
    public void testFindAll ()
        throws Exception
    {                
               
    	// Created outside the try so finally can remove them whether or not the adds ran.
    	TestTextbookBudgetCategory[] tbc = TestTextbookBudgetCategory.createArray(3);
        String[] locationNames = { "X 100", "X 2", "Z 3" };
        
        Collection<TextbookBudgetCategory> c = null;
        
        try
        {
        	
            c = TextbookBudgetCategory.findByAll( true );
            assertNotNull( c );
            // The count of 8 holds only because setUp asserts the table starts with exactly the
            // defaults. It becomes 11 once the three below are added.
            assertEquals( 8, c.size() );
            Long[] existingKeys = new Long[8];
            Iterator<TextbookBudgetCategory> itr = c.iterator();
            for (int i = 0; i < 8; ++i) 
            {
                existingKeys[i] = itr.next().getTextbookBudgetCategoryID();
            }
            
                        
                               
            // name the categories we just created and add them
            for (int i = 0; i < tbc.length; ++i)
            {
            	tbc[i].setName( locationNames[i]);
            }
            // Names must be set before add, since the add stores them.
            setup.add( tbc, siteID );

            c = TextbookBudgetCategory.findByAll( true );
            itr = c.iterator();
            assertNotNull( c );
            assertEquals( 11, c.size() );

            // Skips the 8 defaults, which the assertions expect to sort ahead of the three names
            // added here.
            for ( int i=0; i<8; i++ )
            {
                itr.next();
            }
                                
            // Expected order is "X 2", "X 100", "Z 3". The sort compares the numbers as numbers (2
            // < 100), where plain character order would put "X 100" first.
            assertEquals( "sorting", tbc[1].getPrimaryKey(), itr.next().getTextbookBudgetCategoryID() );
            assertEquals( "sorting", tbc[0].getPrimaryKey(), itr.next().getTextbookBudgetCategoryID() );
            assertEquals( "sorting", tbc[2].getPrimaryKey(), itr.next().getTextbookBudgetCategoryID() );
            
          
        }
        finally
        {
            EntityTestSetup.remove( tbc );
        }
        
    }


     /**
      * validate findByName Finder.
      *
      * @throws Exception Thrown if any problem occurs during the test.
      */
     public void testFindByName ()
         throws Exception
     {


         String NAME_PREFIX = RandomHelper.getChars( 10 );
         // Both names share one random prefix and differ only in a zero-padded numeric suffix (2
         // and 1). findByName must tell them apart.
         String NAME_SEARCH1 = NAME_PREFIX + "02" ;
         String NAME_SEARCH2 = NAME_PREFIX + "00001" ;
         
         TestTextbookBudgetCategory[] tbc = TestTextbookBudgetCategory.createArray(2);
         
         try
         {
             // find for non-existant record
             try
             {
                 // A name with no match throws FinderException rather than returning null; fail()
                 // catches a finder that returns.
                 TextbookBudgetCategory.findByName( "BOGUS", true );
                 fail( "name should not be found" );
             }
             catch ( FinderException fex )
             {
                 // expect exception
             }
             
         	 tbc[0].setName( NAME_SEARCH1);
         	 tbc[1].setName( NAME_SEARCH2);
         	 // Added only after the BOGUS lookup, so the miss runs against a table holding just
         	 // the defaults.
         	 setup.add( tbc, siteID );
             
             TextbookBudgetCategory cat = TextbookBudgetCategory.findByName( NAME_SEARCH1, true );
             assertEquals( "should find one on our site", tbc[0].getPrimaryKey(), cat.getTextbookBudgetCategoryID() );

             cat = TextbookBudgetCategory.findByName( NAME_SEARCH2, true );
             assertEquals( "should find one on our site", tbc[1].getPrimaryKey(), cat.getTextbookBudgetCategoryID() );
 

         }
         finally
         {
             EntityTestSetup.remove( tbc );
         }

     }
     
    
    /**
     * validate that we can lookup a name after it has been truncated and converted
     *
     * @throws Exception Thrown if any problem occurs during the test.
     */
    public void testTruncationAndFindByName ()
        throws Exception
    {

        // longer than allowed; chose a name such that it will get truncated and converted, but still be unique

        String LONGNAME = "abcdefghijklmnopqrstuvwxyz abcdefghijklmnopqrstuv 1 wxyz"; //uses chars a-za-z
                  
         TestTextbookBudgetCategory tbc = TestTextbookBudgetCategory.getInstance();
        
        try
        {
        	tbc.setName( LONGNAME );
            setup.add( tbc, siteID );
            
            TextbookBudgetCategory cat = TextbookBudgetCategory.findByName( LONGNAME, true );
            assertEquals( "should find using the long name", tbc.getPrimaryKey(), cat.getTextbookBudgetCategoryID() );
            
            // LONGNAME is 56 characters. Its first 50 end at the space before "1", so the full and
            // the cut name must both resolve to the same record.
            cat = TextbookBudgetCategory.findByName( StringHelper.leftMost( LONGNAME, 50 ), true );
            assertEquals( "should find using truncated name", tbc.getPrimaryKey(), cat.getTextbookBudgetCategoryID() );
            
            
            
        
        }
        finally
        {
            EntityTestSetup.remove( tbc );

        }
         
     
    }
    
    
    /**
     * Convenience method that simply runs this test case on its own.
     *
     * @param args Command line arguments. Ignored.
     *
     * @throws Exception Thrown if any problem occurs during the test.
     */
    public static void main (String[] args)
        throws Exception
    {
    	String[] testCaseName = { TextbookBudgetCategoryTest.class.getName() };
        DestinyTestRunner.main( testCaseName );
    }


    /**
     * Create a suite of tests to be run together. Iterate over the tests in
     * this class and add all of them that start with "test" to a
     * <code>TestSuite</code>.
     *
     * @return The populated <code>TestSuite</code>.
     */
    public static Test suite()
    {
        // When test_type is set, the suite is built from getSpecificTestMethods rather than from
        // every test method.
        String testType = System.getProperty( "test_type" );

        TestSuite newSuite = new TestSuite();

        if ( (testType != null)
                        || (newSuite == null)
                        || (newSuite.countTestCases() < 1) )
        {
            newSuite = getSpecificTestMethods( TextbookBudgetCategoryTest.class );
        }

        // setUp reads siteID and the connection from this static field, and it is assigned only
        // here. A test run without going through suite() reaches setUp with setup still null.
        setup = new EntityTestSetup( newSuite );
        return setup;

    }
    
}
