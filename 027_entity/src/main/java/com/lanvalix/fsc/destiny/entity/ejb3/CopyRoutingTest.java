/*
 * Tests the CopyRouting entity, whose rows are found by copy ID and carry from-site and to-site
 * references plus shipping timestamps. Each test adds a bib with copy through the shared
 * EntityTestSetup and creates a routing row with CopyRouting.create. It then checks lookups, the
 * site foreign-key rules, the three timestamp columns, or that deleting the copy or its site
 * removes the routing row. Cleanup runs in finally blocks through removeAdds, and the delete tests
 * also remove the routing entity themselves first. suite() assigns the static setup, so it must
 * run before any test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyRoutingTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Assigned only by suite(); every test reads it, so a test run without suite() fails on the
    * first use.
    */
   private static EntityTestSetup setup = null;

   public CopyRoutingTest (String msg)
   {
      super (msg);
   } // End constructor

   /**
    * Method setUp 
    * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
    */
   @Override
   public void setUp() throws Exception
   {
      super.setUp();
   }

   /**
    * Method tearDown 
    * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
    */
   @Override
   public void tearDown() throws Exception
   {
      super.tearDown();
   }

   /**
    * Test to insure that a given CopyRouting object can be found by its primary key
    * @throws Exception
    */
   public void testFindByPrimaryKey()
      throws Exception
   {
      TestBibAndCopy bibCopy = new TestBibAndCopy();              
      CopyRouting cr = null;
      
      try
      {
         setup.trackAdds();
         
         setup.add(bibCopy);
         
         // The routing row starts with the copy and the setup's site as its from-site, which the
         // getFromSiteID assertion below confirms.
         cr = CopyRouting.create(bibCopy.getCopyID(), setup.getSiteID());
                                 
         try
         {
            // 9874 is a key expected to have no row; the finder must throw FinderException, since
            // a normal return reaches fail.
            CopyRouting.findByPrimaryKey(new Long(9874));
            fail("Should not find it!");
         }
         catch (FinderException fex){}
         
         // The primary key is the copy ID, so the saved ID reloads the row; clearing cr first
         // ensures the assertions read the found instance, not the created one.
         Long id = cr.getCopyID();
         cr = null;
         cr = CopyRouting.findByPrimaryKey(id);         
         
         assertEquals(bibCopy.getCopyID(), cr.getCopyID());
         assertEquals(setup.getSiteID(), cr.getFromSiteID());
      }
      finally
      {         
         setup.removeAdds();
      }
   }

   /**
    * Test to insure that foreign keys for the siteIDs are properly maintained. 
    * @throws Exception
    */
   public void testSiteIDs()
      throws Exception
   {
      TestBibAndCopy bibCopy = new TestBibAndCopy();              
      CopyRouting cr = null;
      // Drawn from the site sequence but never inserted as a site, so no site row carries it and
      // using it as a foreign key should be rejected.
      Long failingSiteID = DbUtil.getNextSEQ("sSiteID");
      
      try
      {
         setup.trackAdds();
         
         setup.add(bibCopy);
         
         cr = CopyRouting.create(bibCopy.getCopyID(), setup.getSiteID());
         
         // try to set the from site foreign key to null
         try
         {
            // The from-site is required: setting it to null and updating must throw, otherwise
            // fail is reached.
            cr.setFromSiteID(null);
            EJBHelper.update(cr);
            fail("Expected to fail");
         }
         catch (Exception ex){}  
         
         // Try to set the foreign keys to non-valid values
         try
         {
            cr.setFromSiteID(failingSiteID);
            EJBHelper.update(cr);
            fail("Expected to fail");
         }
         catch (Exception ex_sub)
         {
            // After the rejected update, refresh reloads the stored row so the bad from-site value
            // is not carried into the next update.
            cr = EJBHelper.refresh(cr);            
         }
         
         // a null to site is allowed
         cr.setToSiteID(null);
         // A null to-site must update without error; an exception here escapes and fails the test.
         EJBHelper.update(cr);
         
         try
         {
            // When not null, the to-site must still reference an existing site.
            cr.setToSiteID(failingSiteID);
            EJBHelper.update(cr);
            fail("Expected to fail");
         }
         catch (Exception ex_sub){}
      }
      finally
      {                  
         setup.removeAdds();
      }      
   }

   /**
    * Test the shipped, received and shipped back timestamp fields.
    * @throws Exception
    */
   public void testTimestamps()
      throws Exception
   {
      TestBibAndCopy bibCopy = new TestBibAndCopy();              
      CopyRouting cr = null;            
      
      try
      {
         setup.trackAdds();
                  
         setup.add(bibCopy);
         
         cr = CopyRouting.create(bibCopy.getCopyID(), setup.getSiteID());
         
         // The same helper checks each of the three timestamp columns on the CopyRouting row keyed
         // by this copy's CopyID.
         AutoEntityTestHelper.autoTestTimestampField(setup.getConnection(), cr, cr.getCopyID(), null, true, "CopyRouting", "CopyID", "dateShipped", "dateShipped");
         AutoEntityTestHelper.autoTestTimestampField(setup.getConnection(), cr, cr.getCopyID(), null, true, "CopyRouting", "CopyID", "dateReceived", "dateReceived");
         AutoEntityTestHelper.autoTestTimestampField(setup.getConnection(), cr, cr.getCopyID(), null, true, "CopyRouting", "CopyID", "dateShippedBack", "dateShippedBack");
      }
      finally
      {                  
         setup.removeAdds();
      }      
   }

   /**
    * Test that the trigger deleting CopyRouting entries when a copy is removed is
    * functioning properly. 
    * @throws Exception
    */
   public void testDeleteCopyDeletesCopyRouting()
      throws Exception
   {
      TestBibAndCopy bibCopy = new TestBibAndCopy();              
      CopyRouting cr = null;
      
      try
      {
         setup.trackAdds();
         
         setup.add(bibCopy);
         
         cr = CopyRouting.create(bibCopy.getCopyID(), setup.getSiteID());
         
         // Deletes the copy outside the entity; the zero count then relies on the database trigger
         // removing the routing row.
         TestCopyHelper.removeCopy(bibCopy.getCopyID());         
         assertEquals("Trigger should delete copy routing", 0, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT (*) FROM CopyRouting WHERE CopyID = " + bibCopy.getCopyID()));                  
      }
      finally
      {
         // Removes the routing entity in case the trigger left it, before removeAdds clears the
         // tracked fixtures.
         EJBHelper.removeNoThrow(cr);
         setup.removeAdds();
      }            
   }

   /**
    * Test that the trigger deleting CopyRouting entries when a site is removed is
    * functioning properly. 
    * @throws Exception
    */
   public void testDeleteSiteDeletesCopyRouting()
      throws Exception
   {
      TestBibAndCopy bibCopy = new TestBibAndCopy();           
      TestSite site2 = new TestSite();
      CopyRouting cr = null;
      
      try
      {
         setup.trackAdds();      
                           
         // site2 has to exist before the copy is added against it.
         setup.add(site2);
         setup.add(bibCopy, site2);
         
         // The from-site is site2, not the setup's site, so removing site2 next affects only this
         // test's routing row and leaves the shared site in place.
         cr = CopyRouting.create(bibCopy.getCopyID(), site2.getSiteID());
         
         EntityTestSetup.remove(site2);
         assertEquals("Trigger should delete copy routing", 0, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT (*) FROM CopyRouting WHERE CopyID = " + bibCopy.getCopyID()));                        
      }
      finally
      {
         EJBHelper.removeNoThrow(cr);
         setup.removeAdds();
      }            
   }

   public static void main (String[] args) throws Exception
   {
      // Configures log4j before running the class standalone.
      DestinyConfigurator.configure();
      String[] testCaseName = 
      {
            CopyRoutingTest.class.getName () 
      };

      DestinyTestRunner.main (testCaseName);
   } // End main(String[])

   public static Test suite ()
   {
      String testType = System.getProperty ("test_type");

      TestSuite newSuite = new TestSuite ();

      // As in the other suite(), the new TestSuite is empty, so this branch is always taken.
      if (testType != null || newSuite == null || newSuite.countTestCases () < 1)
      {
         newSuite = getSpecificTestMethods (CopyRoutingTest.class);
      } // End if()

      setup = new EntityTestSetup (newSuite);

      return setup;

   } // suite()

} // End CopyRoutingTest
