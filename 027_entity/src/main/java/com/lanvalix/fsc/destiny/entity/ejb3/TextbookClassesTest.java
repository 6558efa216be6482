/*
 * Exercises the TextbookClasses entity against a live database: creating classes with and without
 * a catalog designation, finding the default class, finding classes by department and by
 * designation, removing a class, and truncating long class names. suite() builds the test list and
 * wraps it in an EntityTestSetup stored in the static setup field. Every test except testCreate
 * reads that field, either for a database connection or to add and remove fixture rows, so suite()
 * must run before them. Each test undoes its rows in a finally block, through setup or through
 * TestTextbookClass.removeAllTextbookClasses.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * <p><b>Test cases for TextbookClasses.</b></p>
 *
 */
public final class TextbookClassesTest extends DestinyTestCase 
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Stays null until suite() assigns it, and the tests share this one instance for connections
	 * and fixture tracking.
	 */
	private static EntityTestSetup setup = null;
    ////////////////////////////////////////////////////////////////////////////////
    // Constructor Methods
    ////////////////////////////////////////////////////////////////////////////////
    public TextbookClassesTest(String name)
    {
        super(name); 
    }
    public void setUp() throws Exception
    {
        super.setUp(); 
    }
    public void tearDown() throws Exception
    {
        super.tearDown(); 
    }

    public void testFindByDefaultClass() throws Exception
    {
        try
        {
            // Rows added after trackAdds are the ones removeAdds deletes in the finally block.
            setup.trackAdds();
	    	TestTextbookClass ttc = TestTextbookClass.getInstance();
	    	setup.add(ttc);
	    	assertNotSame(ttc.getTextbookClassID(),
	    	        TextbookClasses.findDefaultClass().getTextbookClassID());
	    	// The entity finder and the raw SQL lookup must resolve to the same default record.
	    	assertEquals(TextbookClasses.findDefaultClass().getTextbookClassID(),
	    	        TextbookClasses.findDefaultClassViaSQL().getTextbookClassID());
        }
        finally
        {
            setup.removeAdds();
        }
        
    }
    
    public void testCreate() throws Exception
    {
    	TextbookClasses tb = null;
        String CLASSNAME = "Class Name";
        String CLASS_DESIG = "edu";
    	try
    	{
    		// With an explicit designation, the sort key is expected to be its upper-case form,
    		// for example "edu" gives "EDU".
    		tb = TextbookClasses.create(CLASSNAME, CLASS_DESIG);
    		assertEquals("No class Name", CLASSNAME, tb.getClassName());
    		assertFalse("Default class should start as FALSE", tb.isDefaultClass());
    		assertNull("Department should be NULL", tb.getDepartmentID());
            assertEquals("No class designation", CLASS_DESIG, tb.getCatalogDesignation());
            assertEquals("No class designation sort key", CLASS_DESIG.toUpperCase(), 
                    tb.getCatalogDesignationSortKey());
    	}
    	finally
    	{
    		// Deletes every textbook class, not just the one created here.
    		TestTextbookClass.removeAllTextbookClasses();
    	}
    }

    public void testCreateDefaultCatalogDesignation() throws Exception
    {
        TextbookClasses tb = null;
        String CLASSNAME = "Class Name";
        try
        {
            // Without a designation, the class gets "CON" plus its new ID: if the new row's ID is
            // 42, the designation is "CON42" and the sort key is makeSortKey("CON42", 100).
            tb = TextbookClasses.create(CLASSNAME);
            assertEquals("No class Name", CLASSNAME, tb.getClassName());
            assertFalse("Default class should start as FALSE", tb.isDefaultClass());
            assertNull("Department should be NULL", tb.getDepartmentID());
            // Read right after create so the ID matches the row just inserted.
            Long seqID = EntityTestSetup.getLastID(this.setup.getConnection(), 
                    "TextbookClasses", "TextbookClassID");
            assertEquals("No class designation", "CON" + seqID, tb.getCatalogDesignation());
            assertEquals("No class designation sort key", 
                    StringHelper.makeSortKey("CON"+seqID, 100), 
                    tb.getCatalogDesignationSortKey());
        }
        finally
        {
            TestTextbookClass.removeAllTextbookClasses();
        }
    }

    public void testRemove() throws Exception
    {
    	TextbookClasses tb = null;
        Connection conn = setup.getConnection();
    	try
    	{
	        // The insert is positional, so the values must follow the table's column order: ID
	        // 7000, name, default flag 0, no department, designation, then sort key. The row is
	        // written directly rather than through create.
	        String SQL = "INSERT INTO TextbookClasses VALUES(7000, 'Bogus', 0, NULL, 'little', 'LITTLE')";
	        conn = setup.getConnection();
	        DbUtilCommon.executeUpdate(conn, SQL);
	        assertEquals("Unable to locate textbook class", 1, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM TextbookClasses WHERE" + " TextbookClassID = " + 7000));
			
	        // remove() on the entity loaded by key must delete the row, so the count for ID 7000
	        // goes from 1 to 0.
	        tb = TextbookClasses.findByPrimaryKey(new Long(7000));
			tb.remove();
			assertEquals("Unable to locate textbook class", 0, DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM TextbookClasses WHERE" + " TextbookClassID = " + 7000));
    	}
    	finally
    	{
    		TestTextbookClass.removeAllTextbookClasses();
    	}
    }
    
    public void testFindClassesBySiteAndDepartment() throws Exception
    {
    	TestDepartment dept1 = TestDepartment.getInstance();
    	TestDepartment dept2 = TestDepartment.getInstance();
		// Five classes are split two and three between the departments, so each finder has a
		// distinct expected count.
		TestTextbookClass[] tc = TestTextbookClass.createArray(5);
		try
		{
			setup.add(dept1);
			setup.add(dept2);
			tc[0].setDepartmentID(dept1.getDepartmentID());
			tc[1].setDepartmentID(dept1.getDepartmentID());
			tc[2].setDepartmentID(dept2.getDepartmentID());
			tc[3].setDepartmentID(dept2.getDepartmentID());
			tc[4].setDepartmentID(dept2.getDepartmentID());
			// The classes are added after the departments whose IDs they carry.
			setup.add(tc);
			Collection coll = TextbookClasses.findTextbookClassesForDepartmentID(dept1.getDepartmentID());
			assertEquals("Wrong number of classes", 2, coll.size());
			
			coll = TextbookClasses.findTextbookClassesForDepartmentID(dept2.getDepartmentID());
			assertEquals("Wrong number of classes", 3, coll.size());
		}
		finally
		{
			// The classes are removed before their departments, reversing the order they were
			// added in.
			setup.remove(tc);
			setup.remove(dept2);
			setup.remove(dept1);
		}    	
    }
	
    public void testFindClassesBySiteAndDesignationUsesSortKey() throws Exception
	{
		TestDepartment dept1 = TestDepartment.getInstance();
		// The stored designation is "1320-M". The lookups below pass spaced variants and each must
		// still find this row, which the test's name ties to matching on the sort key.
		TestTextbookClass tc = TestTextbookClass.getInstance("Frodo", "1320-M");
		try
		{
			setup.add(dept1);
			tc.setDepartmentID(dept1.getDepartmentID());
			setup.add(tc);

			try
			{ 
				TextbookClasses.findTextbookClassByCatDesignation("1320-M");
			}
			catch(FinderException ex) { fail("Should have found the entry"); }
	
			try
			{ 
				TextbookClasses.findTextbookClassByCatDesignation("1320 M");
			}
			catch(FinderException ex) { fail("Should have found the entry"); }
	
			try
			{ 
				TextbookClasses.findTextbookClassByCatDesignation("1320 - M");
			}
			catch(FinderException ex) { fail("Should have found the entry"); }
			
		}
		finally
		{
			setup.remove(tc);
			setup.remove(dept1);
		}    	
	}
    
    /** Class names longer than 50 characters are truncated to 50 on create and on update.
     */
     
    public void testLongClassName() throws Exception
    {
    	TextbookClasses classes = null;
        Connection conn = setup.getConnection();
         
        // 100 random characters, so the first 50 are what both the entity and the row should hold.
        String className = RandomHelper.getChars(100);
         
    	try {
    		classes = TextbookClasses.create(className, "WHATEVER");
        	
    		assertEquals(className.substring(0, 50), classes.getClassName());
        	
    		// Checks the stored column, not just the entity's value, by counting rows with that ID
    		// and the 50-character name.
    		assertEquals("truncted in database" , 1,
    				DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TextbookClasses " +
    						"WHERE TextbookClassID = " + classes.getTextbookClassID() + " AND ClassName = N'" + className.substring(0, 50) + "'"));
    		className = RandomHelper.getChars(100);
    		// The second random name tests truncation on update as well as on create.
    		classes.setClassName(className);
    		// The entity returned by update replaces the old reference, so the checks below read
    		// the updated state.
    		classes = EJBHelper.update(classes);
    		assertEquals(className.substring(0, 50), classes.getClassName());
    		assertEquals("truncted in database" , 1,
    				DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TextbookClasses " +
    						"WHERE TextbookClassID = " + classes.getTextbookClassID() + " AND ClassName = N'" + className.substring(0, 50) + "'"));
    	} finally {
    		// classes is still null here if create threw, and cleanup runs on both success and
    		// failure.
    		EJBHelper.removeNoThrow(classes);
    	}
	}
     
     
    ////////////////////////////////////////////////////////////////////////////////
    // Main Method    
    ////////////////////////////////////////////////////////////////////////////////
    /**
     * Provides so you can run from the command line.
     */
    public static void main(String[] args) throws Exception
    {
        // Hands this class's name to the runner, which runs it as a test case from the command
        // line.
        String[] testCaseName = { TextbookClassesTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    /**
     * Provides a Test that can be used by "aggregating" suite classes.
     */  
    public static Test suite() 
    {
        // look to see if the test_type property is set
        String testType = System.getProperty("test_type");  
        // By default the suite holds only testFindByDefaultClass.
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new TextbookClassesTest("testFindByDefaultClass"));

        // Setting the test_type system property replaces that default with the methods chosen by
        // getSpecificTestMethods.
        if (testType != null 
        		|| newSuite == null
        		|| newSuite.countTestCases() < 1) 
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(TextbookClassesTest.class);
        }
        // The wrapper is stored for the tests to use and is returned in place of the bare suite.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
