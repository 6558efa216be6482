/*
 * Exercises the SitePatron entity, which links a patron to a site, against a live database inside
 * a JUnit suite. Each test builds its fixtures through the shared EntityTestSetup, calls
 * SitePatron finders, constructors and PatronUtilFacade updates, then checks results through
 * entity getters or raw JDBC counts. Cache invalidation and forced writes separate what the entity
 * layer holds in memory from what the database stores. Each test calls trackAdds first and
 * removeAdds in a finally block, so the fixture teardown runs even when an assertion fails.
 * suite() must build the shared setup before any test that uses it runs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClass;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookClassSection;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Entity Tester
 */
@ServerSideTest
public final class SitePatronTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE  = "UNIT";
   
   
   /**
    * Default JUnit Constructor
    */
   public SitePatronTest(String name) 
   {
      super(name);
   }
   
   @Override
    public void setUp() throws Exception 
   {
      super.setUp();
   }
   
   @Override
    public void tearDown() throws Exception 
   {
      super.tearDown();
   }
   
   /**
    * Shared by every test method and assigned only in suite(), which also wraps the suite in it;
    * running a test that touches it without going through suite() leaves it null and fails with a
    * NullPointerException.
    */
   private static EntityTestSetup setup = null;

   /**
    * Checks that adding a TestPatron creates its site patron at the setup's default site with the
    * given barcode, and that removing the patron makes a later lookup fail.
    */
   public void testAddRemoveTestPatron() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      patron.setPatronBarcode("ASDFASDF");
      try
      {
         setup.trackAdds();
         setup.add(patron);
         
         Patron patron2 = Patron.findByPrimaryKey_TEST_ONLY(patron.getPatronID());
         
         assertNotNull(patron);          
         // The patron was added without a site, so its only site patron sits at setup.getSiteID();
         // that is why index 0 is the one inspected.
         assertEquals("siteID", setup.getSiteID(), patron2.getSitePatrons().get(0).getSiteID());
         assertEquals("barcode", "ASDFASDF", patron2.getSitePatrons().get(0).getPatronBarcode());
         // For a plain all-letter barcode such as "ASDFASDF" the test expects the sortable form to
         // equal the displayable form.
         assertEquals("barcode", "ASDFASDF", patron2.getSitePatrons().get(0).getPatronBarcodeSortable());
      
         EntityTestSetup.remove(patron);
         try
         {
            // Re-finding by primary key after the static remove must throw FinderException; any
            // normal return reaches fail().
            patron2 = EJBHelper.findByPK(patron2);
            fail("Finder exception expected");
         }
         catch(FinderException ex) {}
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Creates a site patron for the site admin at a second site and checks that a lookup by the
    * composite (siteID, patronID) key returns it with the right barcode and sortable barcode.
    */
   public void testFindByPrimaryKey() throws Exception
   {
      SitePatron sp = null;
      TestSite site = new TestSite();
      SitePatron mySitePatron = null;
      String barcode = RandomHelper.getBarcodePatron();
      try
      {
         setup.trackAdds();
         setup.add(site);
         Long patronID = TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID();
         
         SitePatronPK pk = new SitePatronPK(site.getSiteID(), patronID);
         
         // No site patron exists yet for this key, so a FinderException is the normal outcome and
         // is swallowed.
         try 
         {
            SitePatron.findByPrimaryKey(pk);
         } catch (FinderException ex)
         {// expected
         }
         
         sp = new SitePatron(patronID, site.getSiteID(), barcode);
         sp = EJBHelper.create(sp);
         
         // Dropping cached SitePatron entities makes the next finder read the row back from the
         // database, so the checks below cover the stored values rather than the object just
         // created.
         EJBHelper.invalidateEntityCache(SitePatron.class);
         
         mySitePatron = SitePatron.findByPrimaryKey(pk); 
         
         assertNotNull("Should not have a null SitePatron", mySitePatron);
         assertEquals("Wrong barcode", barcode, mySitePatron.getPatronBarcode());
         // The expected sortable value comes from building a Barcode from the same string with the
         // same arguments the test assumes the entity uses, so both sides go through one
         // conversion.
         Barcode b = new Barcode(barcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
         assertEquals("Wrong barcode sortable", b.getSortable(), mySitePatron.getPatronBarcodeSortable());
      }
      finally
      {
         // mySitePatron is still null if the test fails before the lookup, so cleanup uses the
         // no-throw delete to keep removeAdds reachable.
         EJBHelper.deleteNoThrow(mySitePatron);
         setup.removeAdds();   
      }
   }
   
   /**
    * Same creation path as testFindByPrimaryKey, but also checks through raw SQL that the row
    * count for this site and patron goes from 0 to 1.
    */
   public void testCreateSitePatronWithBarcode() throws Exception
   {
      TestSite site = new TestSite();
      String barcode = RandomHelper.getBarcodePatron();
      SitePatron mySitePatron = null;
      try
      {
         setup.trackAdds();
         setup.add(site);
         Long patronID = TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID();
         
         // The query is built once and run before and after the create, so both counts measure
         // exactly the same row set.
         String sql = "SELECT COUNT(*) FROM SitePatron WHERE siteID = " + site.getSiteID() + 
            " AND patronID = " + patronID;
         long count = DbUtil.getQueryCount(setup.getConnection(), sql);
         assertEquals("Should not have found a Site Patron entry in the database", 0, count);

         try 
         {
            SitePatron.findByPrimaryKey(new SitePatronPK(site.getSiteID(), patronID));
            fail("Should not have found SitePatron");
         }
         catch (FinderException ex)
         {
            // Expected
         }
         
         SitePatron sitePatron = new SitePatron(patronID, site.getSiteID(), barcode);
         sitePatron = EJBHelper.create(sitePatron);
         // Pushes the pending insert to the database before the JDBC count runs; without it the
         // second count could still read 0.
         EJBHelper.forceWrite(sitePatron);
         

         count = DbUtil.getQueryCount(setup.getConnection(), sql);
         assertEquals("Should have found 1 Site Patron entry in the database", 1, count);
         
         EJBHelper.invalidateEntityCache(SitePatron.class);
         
         mySitePatron = SitePatron.findByPrimaryKey(new SitePatronPK(site.getSiteID(), patronID)); 
         
         assertEquals("Wrong barcode", barcode, mySitePatron.getPatronBarcode());
         Barcode b = new Barcode(barcode, 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED);
         assertEquals("Wrong barcode sortable", b.getSortable(), mySitePatron.getPatronBarcodeSortable());
      }
      finally
      {
         EJBHelper.deleteNoThrow(mySitePatron);
         setup.removeAdds();
      }
   }
   
   /**
    * Checks that a site patron created with the int constructor form is given the barcode that
    * BarcodeHelper reports as the next highest for the site.
    */
   public void testCreateSitePatronWithNextHighestBarcode() throws Exception
   {
      TestSite site = new TestSite();
      SitePatron mySitePatron = null;
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(patron, site);
         
         // The expected barcode is computed before the create, while no new site patron at this
         // site holds a barcode yet; computing it afterwards would compare against a different
         // starting state.
         Barcode expectedBarcode = BarcodeHelper.getNextHighestPatronBarcode(setup.getConnection(), site.getSiteID(), null, 1, 0);
         
         mySitePatron = new SitePatron(TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID(), site.getSiteID(), 0);
         mySitePatron = EJBHelper.create(mySitePatron);
         
         SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(mySitePatron.getSiteID(), mySitePatron.getPatronID()));
         
         assertEquals("Assigned barcode", expectedBarcode.getDisplayable(), sp.getPatronBarcode());
      }
      finally
      {
         EJBHelper.deleteNoThrow(mySitePatron);
         setup.removeAdds();   
      }  
   }
   
   /**
    * Checks that a site patron added at a second site with the false flag does not take over the
    * preferred flag from the patron's first site.
    */
   public void testCreateSitePatronWithPreferredSite() throws Exception
   {
      TestSite site = new TestSite();
      TestSite site2 = new TestSite();
      SitePatron mySitePatron = null;
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(site2);
         setup.add(patron, site);
         
         // The patron was added at site first, so that site patron must be the preferred one
         // before the second site patron is created.
         Patron p = Patron.findByPrimaryKey(patron.getPatronID());
         assertEquals("Preferred site", site.getSiteID(), p.getPreferredSitePatron().getSiteID());
         
         BarcodeHelper.getNextHighestPatronBarcode(setup.getConnection(), site.getSiteID(), null, 1, 0);
         
         mySitePatron = new SitePatron(patron.getPatronID(), site2.getSiteID(), 0, false);
         mySitePatron = EJBHelper.create(mySitePatron);
         
         SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(site2.getSiteID(), patron.getPatronID()));
         assertFalse("No preferred", sp.isPreferredSite());
         
         // After the create, the original site patron must still report itself as preferred;
         // together with the previous check exactly one of the two holds the flag.
         sp = SitePatron.findByPrimaryKey(new SitePatronPK(site.getSiteID(), patron.getPatronID()));
         assertTrue("No preferred", sp.isPreferredSite());
         
      }
      finally
      {
         EJBHelper.deleteNoThrow(mySitePatron);
         setup.removeAdds();   
      }  
   }
   
   
   /**
    * Checks that creating a site patron with a base Barcode assigns the barcode BarcodeHelper
    * reports as the next available one after that base.
    */
   public void testCreateSitePatronWithNextAvailableBarcode() throws Exception
   {
      TestSite site = new TestSite();
      SitePatron mySitePatron = null;
      
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(patron, site);
         
         // Wraps the fixture patron's existing barcode in a Barcode object; it serves both as the
         // input to the lookup below and as the base passed to the SitePatron constructor.
         Barcode patronBarcode = new Barcode(patron.getBarcode(), 1, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED, 1, 1);
         
         Thread.sleep(2000);
         Barcode expectedBarcode = BarcodeHelper.getNextAvailablePatronBarcode(setup.getConnection(), site.getSiteID(), patronBarcode);
         
         mySitePatron = new SitePatron(TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID(), site.getSiteID(), 1, patronBarcode);
         mySitePatron = EJBHelper.create(mySitePatron);
         
         SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(mySitePatron.getSiteID(), mySitePatron.getPatronID()));
         
         assertEquals("Assigned barcode", expectedBarcode.getDisplayable(), sp.getPatronBarcode());
      }
      finally
      {
         EJBHelper.deleteNoThrow(mySitePatron);
         setup.removeAdds();   
      }  
   }


   /**
    * Counts every SitePatron row: the setup's own site and the new TestSite each contribute one,
    * so the first count is 2 and adding patron1 at the new site makes it 3.
    */
   public void testFindAllSitePatrons() throws Exception
   {
      TestSite site = new TestSite();
      TestPatron patron1 = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(site);
         Collection<SitePatron> results = SitePatron.findAll();
         assertNotNull("Should not have a null collection", results);
         assertEquals("Should have 2 site patrons added from test sites.", 2, results.size());

         setup.add(patron1, site);
         results = SitePatron.findAll();
         assertNotNull("Should not have a null collection", results);
         assertEquals("Should have 3 site patrons", 3, results.size());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Checks that findBySiteID counts per site: 1 at each site to begin with, then adding patron1
    * at the new site raises that site to 2 while the setup's site stays at 1.
    */
   public void testFindSitePatronsBySiteID() throws Exception
   {
      TestSite site = new TestSite();
      TestPatron patron1 = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(site);
         Collection<SitePatron> results = SitePatron.findBySiteID(site.getSiteID());
         assertNotNull("Should not have a null collection", results);
         assertEquals("Should have 1 site patron added from test site.", 1, results.size());

         results = SitePatron.findBySiteID(setup.getSiteID());
         assertNotNull("Should not have a null collection", results);
         assertEquals("Should have 1 site patron added from the setup test site.", 1, results.size());

         setup.add(patron1, site);
         
         results = SitePatron.findBySiteID(site.getSiteID());
         assertNotNull("Should not have a null collection", results);
         assertEquals("Should have 2 site patrons", 2, results.size());
         
         results = SitePatron.findBySiteID(setup.getSiteID());
         assertNotNull("Should not have a null collection", results);
         assertEquals("Should have 1 site patron", 1, results.size());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Gives one patron two site patrons with the same barcode, one at the setup's default site and
    * one at the new site, so a barcode search across all sites must return both.
    */
   public void testFindSitePatronByBarcode() throws Exception
   {
      TestSite site = new TestSite();
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(patron);
         
         TestSitePatron sp1 = TestSitePatron.getInstance(patron.getPatronID());
         // The second site patron needs a role and patron type that belong to its own site, so
         // both IDs are looked up by site.getSiteID().
         sp1.setRoleID(setup.getRoleID(site.getSiteID(), "Administrator"));
         sp1.setPatronTypeID(setup.getPatronTypeFaculty(site.getSiteID()));
         sp1.setBarcode(patron.getBarcode());
         setup.add(sp1, site);
         
         Collection<SitePatron> results = SitePatron.findByBarcode(patron.getBarcode());
         assertNotNull("Should have a collection of site patrons", results);
         assertEquals("Should have 2 site patrons", 2, results.size());
         
         Iterator<SitePatron> itr = results.iterator();
         while (itr.hasNext())
         {
            assertEquals("Both site patrons should have the correct barcode", patron.getBarcode(),
               itr.next().getPatronBarcode());
         }
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * findByPatronID returns a single SitePatron; here the patron has only one, at the setup's
    * default site, so that one must come back.
    */
   public void testFindSitePatronByPatronID() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(patron);
         SitePatron sp = SitePatron.findByPatronID(patron.getPatronID());     
         assertNotNull("Should have a site patron", sp);
         assertEquals("SiteID", setup.getSiteID(), sp.getSiteID());
         assertEquals("PatronID", patron.getPatronID(), sp.getPatronID());
         assertEquals("Barcode", patron.getBarcode(), sp.getPatronBarcode());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * A patron added once has exactly one site patron, and it must be flagged preferred; the
    * hasNext check proves no second row is returned.
    */
   public void testFindAllSitePatronByPatronID() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(patron);
         Collection<SitePatron> sps = SitePatron.findAllByPatronID(patron.getPatronID());     
         Iterator<SitePatron> iter = sps.iterator();
         SitePatron sp = iter.next();
         assertEquals("SiteID", setup.getSiteID(), sp.getSiteID());
         assertEquals("PatronID", patron.getPatronID(), sp.getPatronID());
         assertEquals("Barcode", patron.getBarcode(), sp.getPatronBarcode());
         assertTrue("not the preferred site but should be", sp.isPreferredSite());
         assertFalse("should be last site patron", iter.hasNext());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   /**
    * Checks that the asset template group finder also filters by site: a second patron at another
    * site shares the same group ID, yet only the first patron's site patron may be returned.
    */
   public void testFindAllByAssetTemplateGroupIDAndSIteID() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(patron);
         
         
         TestSiteAsset  site2 = new TestSiteAsset();
         setup.add(site2);
         TestPatron site2Patron = TestPatron.getInstance();
         
         // Copying the first patron's group ID onto the second patron is what makes the site
         // filter, not the group filter, the only thing keeping the result at 1.
         site2Patron.setAssetTemplateGroup(patron.getSitePatronVOs().get(0).getAssetTemplateGroupID());
         setup.add(site2Patron,  site2.getSiteID());
         
         Collection<SitePatron> sps = SitePatron.findAllByAssetTemplateGroupIDAndSiteID(patron.getSitePatronVOs().get(0).getAssetTemplateGroupID(),setup.getSiteID());
         assertEquals("Should only get 1 patron",1,sps.size());

         Iterator<SitePatron> iter = sps.iterator();
         SitePatron sp = iter.next();
         assertEquals("SiteID", setup.getSiteID(), sp.getSiteID());
         assertEquals("PatronID", patron.getPatronID(), sp.getPatronID());
         assertEquals("Barcode", patron.getBarcode(), sp.getPatronBarcode());
         assertTrue("not the preferred site but should be", sp.isPreferredSite());
         assertFalse("should be last site patron", iter.hasNext());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Gives one patron three site patrons with created times of yesterday, now and tomorrow at
    * libSite2, libSite1 and the setup site. The assertions require findAllByPatronID to return
    * them in that creation order, with only the first-added site patron (libSite2) marked
    * preferred.
    */
   public void testFindAllSitePatronByPatronID_MultiSite() throws Exception
   {
      try
      {
         setup.trackAdds();
         
         TestSiteLibrary libSite1 = new TestSiteLibrary();
         setup.add(libSite1);
         TestSiteLibrary libSite2 = new TestSiteLibrary();
         setup.add(libSite2);
         
         TestPatron patron = TestPatron.getInstance();
         // The created timestamps set here and on the two TestSitePatrons below are what fix the
         // expected iteration order; they do not follow the order in which the sites were added.
         patron.setSitePatronCreated(TimestampHelper.getYesterday());
         setup.add(patron, libSite2);
         
         TestSitePatron spSite1 = TestSitePatron.getInstance(patron);
         spSite1.setCreated(TimestampHelper.getNow());
         setup.add(spSite1, libSite1);
         
         TestSitePatron spCombo = TestSitePatron.getInstance(patron);
         spCombo.setCreated(TimestampHelper.getTomorrow());
         setup.add(spCombo, setup.getSiteID());
         
         Collection<SitePatron> sps = SitePatron.findAllByPatronID(patron.getPatronID());
         assertEquals("should have 3 site patrons", 3, sps.size());
         Iterator<SitePatron> iter = sps.iterator();
         
         SitePatron sp = iter.next();
         assertEquals("SiteID", libSite2.getSiteID(), sp.getSiteID());
         assertEquals("PatronID", patron.getPatronID(), sp.getPatronID());
         assertTrue("not the preferred site but should be", sp.isPreferredSite());
         assertTrue("should NOT be last site patron", iter.hasNext());
         
         sp = iter.next();
         assertEquals("SiteID", libSite1.getSiteID(), sp.getSiteID());
         assertEquals("PatronID", patron.getPatronID(), sp.getPatronID());
         assertFalse("preferred site but should NOT be", sp.isPreferredSite());
         assertTrue("should NOT be last site patron", iter.hasNext());
         
         sp = iter.next();
         assertEquals("SiteID", setup.getSiteID(), sp.getSiteID());
         assertEquals("PatronID", patron.getPatronID(), sp.getPatronID());
         assertFalse("preferred site but should NOT be", sp.isPreferredSite());
         assertFalse("should be last site patron", iter.hasNext());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Puts two patrons in homeroom1 and one in homeroom2, then checks that findByHomeroomID returns
    * 2 and 1 site patrons with the right homeroom and patron IDs.
    */
   public void testFindSitePatronByHomeroomID() throws Exception
   {
      TestPatron patron1 = TestPatron.getInstance();
      TestPatron patron2 = TestPatron.getInstance();
      TestPatron patron3 = TestPatron.getInstance();
      TestHomeroom homeroom1 = TestHomeroom.getInstance();
      TestHomeroom homeroom2 = TestHomeroom.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(homeroom1);
         setup.add(homeroom2);
         patron1.setHomeroomID(homeroom1.getHomeroomID());
         setup.add(patron1);
         patron2.setHomeroomID(homeroom1.getHomeroomID());
         setup.add(patron2);
         patron3.setHomeroomID(homeroom2.getHomeroomID());
         setup.add(patron3);
         
         Collection<SitePatron> results = SitePatron.findByHomeroomID(homeroom1.getHomeroomID());
         assertNotNull(results);
         assertEquals("Should have 2 site patrons", 2, results.size());
         
         Iterator<SitePatron> itr = results.iterator();
         SitePatron sp1 = itr.next();
         assertEquals("homeroomID", homeroom1.getHomeroomID(), sp1.getHomeroomID());
         SitePatron sp2 = itr.next();
         assertEquals("homeroomID", homeroom1.getHomeroomID(), sp2.getHomeroomID());
         
         // The two homeroom1 results may come back in either order, so each patron ID is checked
         // for membership in the list rather than by position.
         List<Long> ids = new ArrayList<Long>();
         ids.add(patron1.getPatronID());
         ids.add(patron2.getPatronID());
         assertTrue("SP1 PatronID", ids.contains(sp1.getPatronID()));
         assertTrue("SP2 PatronID", ids.contains(sp2.getPatronID()));
         
         results = SitePatron.findByHomeroomID(homeroom2.getHomeroomID());
         assertNotNull(results);
         assertEquals("Should have 1 site patron", 1, results.size());
         
         itr = results.iterator();
         SitePatron sp3 = itr.next();
         assertEquals("homeroomID", homeroom2.getHomeroomID(), sp3.getHomeroomID());
         assertEquals("patronID", patron3.getPatronID(), sp3.getPatronID());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   
   /**
    * Both patrons get the barcode "P 1", patron1 at the setup's site and patron2 at the new site,
    * so only the site ID can tell the two lookups apart.
    */
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public void testFindSitePatronByBarcodeAndSiteID() throws Exception
   {
      TestSite site = new TestSite();
      TestPatron patron1 = TestPatron.getInstance();
      TestPatron patron2 = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(site);
         
         patron1.setPatronBarcode("P 1");
         setup.add(patron1);
         
         patron2.setPatronBarcode("P 1");
         setup.add(patron2, site);
         
         SitePatron sp1 = SitePatron.findByBarcodeAndSiteID("P 1", setup.getSiteID());
         assertEquals("Wrong patronID", patron1.getPatronID(), sp1.getPatronID());
         // The result must also carry its Patron entity, not just the patron ID.
         assertNotNull("patron", sp1.getPatron());
         
         SitePatron sp2 = SitePatron.findByBarcodeAndSiteID("P 1", site.getSiteID());
         assertEquals("Wrong patronID", patron2.getPatronID(), sp2.getPatronID());
         assertNotNull("patron", sp2.getPatron());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   
   /**
    * Adds a site patron flagged as a teacher and counts, through raw SQL, the TextbookClassSection
    * rows with defaultSection = 1 for that teacher and site; exactly 1 is expected.
    */
   public void testAddingSitePatronCreatesDefaultClassSection() throws Exception
   {
      TestSite site = new TestSite();
      TestPatron patron1 = TestPatron.getInstance();
      
      try
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(patron1);
         TestSitePatron tsp = TestSitePatron.getInstance(patron1.getPatronID());
         tsp.setRoleID(setup.getAdminRoleID(site.getSiteID()));
         tsp.setPatronTypeID(setup.getPatronTypeFaculty(site.getSiteID()));
         tsp.setBarcode(patron1.getBarcode());
         tsp.setTeacher(true);
         setup.add(tsp, site);
         
         // Flushes the pending writes so that the JDBC count below can see the section rows.
         EJBHelper.forceWrite();
      
         String sql = "SELECT COUNT(*) FROM TextbookClassSection " + 
         " WHERE teacherPatronID = " + patron1.getPatronID() + 
         " AND siteID = " + site.getSiteID() + 
         " AND defaultSection = 1";
         long count = DbUtil.getQueryCount(setup.getConnection(), sql);
         assertEquals("Should have 1 default class section for the new site patron added", 1, count);
      }
      finally
      {
         setup.removeAdds(); 
      }
   }
   
   /**
    * The site admin already has a site patron at the setup's site, so creating a second one with
    * the same (siteID, patronID) key must fail at create or at the forced write. fail() throws an
    * AssertionFailedError, an Error rather than an Exception, so the catch below does not hide a
    * missing failure.
    */
   public void testDuplicateSitePatron() throws Exception
   {
      try
      {
         setup.trackAdds();
         TestPatron admin = TestPatron.getSiteAdmin(setup.getSiteID());
         try
         {
            SitePatron sp = new SitePatron(admin.getPatronID(), admin.getSiteID(), "P 1234");
            sp.setRoleID(admin.getRoleID());
            sp.setPatronTypeID(admin.getPatronTypeID());
            sp = EJBHelper.create(sp);
            EJBHelper.forceWrite(sp);
            fail("Should not be able to create a duplicate sitepatron");
         }
         catch (Exception ex)
         {
            // Expected
         }
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Runs with no transaction, deletes the patron's only site patron, drops cached entities,
    * refreshes the patron, then checks that the site patron is gone while the Patron still exists
    * with no site patrons.
    */
   @TransactionAttribute(TransactionAttributeType.NEVER)
   public void testRemoveSitePatronDoesNotRemovePatron() throws Exception
   {
      TestPatron patron =  TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(patron);
         // patron.getSiteID() and setup.getSiteID() are used for the same key in this test; the
         // patron was added without a site, so both refer to the setup's default site.
         SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(patron.getSiteID(), patron.getPatronID()));
         EJBHelper.delete(sp);
         EJBHelper.forceWrite(sp);
         
         // Flush caches so we force a re-query
         EJBHelper.invalidateEntityCache(SitePatron.class);
         EJBHelper.invalidateEntityCache(Patron.class);
         EJBHelper.refresh(patron);
         
         try
         {
            SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(), patron.getPatronID()));
            fail("Should have deleted the site patron");
         }
         catch (FinderException ex)
         {
            // Expected
         }
         // Loading the Patron succeeds, which shows the delete did not cascade upward; its VO must
         // list 0 site patrons.
         PatronVO p = Patron.findByPrimaryKey(patron.getPatronID()).getVO();
         assertEquals("Patron should not have any site patrons", 0, p.getSitePatronVOs().size());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Same delete as the previous test but with no cache invalidation or refresh, checking that the
    * patron's site patron list already reflects the delete when read afterwards in the same test.
    */
   public void testRemoveSitePatronAffectsPatronWithinTransaction() throws Exception
   {
      TestPatron patron =  TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(patron);
         SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(patron.getSiteID(), patron.getPatronID()));
         EJBHelper.delete(sp);
         EJBHelper.forceWrite(sp);
         
         try
         {
            SitePatron.findByPrimaryKey(new SitePatronPK(setup.getSiteID(), patron.getPatronID()));
            fail("Should have deleted the site patron");
         }
         catch (FinderException ex)
         {
            // Expected
         }
         
         PatronVO p = Patron.findByPrimaryKey(patron.getPatronID()).getVO();
         assertEquals("Patron should not have any site patrons", 0, p.getSitePatronVOs().size());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Deletes the Patron and checks that both the Patron and its site patron can no longer be found
    * after the caches are dropped. The catches take any Exception, while fail() throws an Error,
    * so a lookup that still succeeds is reported.
    */
   public void testRemovePatronRemovesSitePatron() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(patron);
         
         Patron p = Patron.findByPrimaryKey(patron.getPatronID());
         SitePatron.findByPrimaryKey(new SitePatronPK(patron.getSiteID(), patron.getPatronID()));
         
         EJBHelper.delete(p);
         
         EJBHelper.invalidateEntityCache(Patron.class);
         EJBHelper.invalidateEntityCache(SitePatron.class);
         
         try
         {
            Patron.findByPrimaryKey(patron.getPatronID());
            fail("Should have removed the Patron");
         }
         catch (Exception ex)
         {
            // Expected
         }
         
         try
         {
            SitePatron.findByPrimaryKey(new SitePatronPK(patron.getSiteID(), patron.getPatronID()));
            fail("Should have removed the SitePatron");
         }
         catch (Exception ex)
         {
            // Expected
         }
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Uses the two-argument findByPrimaryKey overload and checks that getPatron() on the loaded
    * site patron returns the matching Patron.
    */
   public void testLoadingSitePatronLoadsPatronEager() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      try
      {
         setup.trackAdds();
         setup.add(patron);
         
         SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());
         Patron p = sp.getPatron();
         
         assertNotNull("Should have loaded the patron", p);
         assertEquals("Wrong patronID", patron.getPatronID(), p.getPatronID());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Moves a patron's site patron from the setup's site to a new site through
    * PatronUtilFacade.updateSitePatron, giving it that site's default role, patron type and asset
    * template group. The patron ID and barcode must come through unchanged.
    */
   public void testUpdateSitePatron_MovesSitePatron() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      TestSite site = new TestSite();
      
      
      try
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(patron);
         TestRole role = TestRole.getInstance();
         setup.add(role);
         
         SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());
         
         // Before the move the site patron must hold the default asset template group of the
         // patron's current role; this is the baseline the later group check differs from.
         AssetTemplateGroup defaultAssetTemplateGroup = AssetTemplateGroup.findDefaultByRoleID(patron.getRoleID());
         assertEquals("Initial AssetTemplateGroupID should be the default",
            defaultAssetTemplateGroup.getAssetTemplateGroupID(), sp.getAssetTemplateGroupID());
         
         Long newRoleID = setup.getDefaultRoleID(site.getSiteID());
         assertNotSame("different role", newRoleID, setup.getDefaultRoleID(setup.getSiteID()));
         
         AssetTemplateGroup atg = AssetTemplateGroup.findDefaultByRoleID(newRoleID);
         
         // A fresh VO carries only the fields being changed; setting a different siteID is what
         // turns the update into a move.
         SitePatronVO vo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
         vo.setSiteID(site.getSiteID());
         vo.setRoleID(setup.getDefaultRoleID(site.getSiteID()));
         vo.setPatronTypeID(setup.getDefaultPatronTypeID(site.getSiteID()));
         vo.setAssetTemplateGroupID(atg.getAssetTemplateGroupID());
         
         PatronUtilFacade facade = (PatronUtilFacade) EJBFactory.lookup(PatronUtilFacadeBean.class);
         sp = facade.updateSitePatron(sp, vo);
         
         // Both caches are dropped so that the lookup at the new key reads what the facade
         // actually stored.
         EJBHelper.invalidateEntityCache(Patron.class);
         EJBHelper.invalidateEntityCache(SitePatron.class);
         
         sp = SitePatron.findByPrimaryKey(site.getSiteID(), patron.getPatronID()); 
         assertNotNull("Should have SitePatron", sp);
         assertEquals("patronID", patron.getPatronID(), sp.getPatronID());
         assertEquals("barcode", patron.getBarcode(), sp.getPatronBarcode());
         assertEquals("siteID", site.getSiteID(), sp.getSiteID());
         assertEquals("patronTypeID", setup.getDefaultPatronTypeID(site.getSiteID()), sp.getPatronTypeID());
         assertEquals("roleID",  setup.getDefaultRoleID(site.getSiteID()),sp.getRoleID());
         assertEquals("assetTemplateGroupID should be the default for new site", atg.getAssetTemplateGroupID(),
            sp.getAssetTemplateGroupID());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Same move as the previous test, but with a role created at the new site and an asset template
    * group built for that role, checking that the given role and group are stored instead of the
    * site defaults.
    */
   public void testUpdateSitePatron_MovesSitePatronNewAssetTemplateGroup() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      TestSite site = new TestSite();
      
      
      try
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(patron);
         TestRole role = TestRole.getInstance();
         setup.add(role, site);
         TestAssetTemplateGroup atg = TestAssetTemplateGroup.getInstance(role.getRoleID(), false);
         setup.add(atg, site.getSiteID());
         
         SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());
         
         Long newRoleID = role.getRoleID();
         Long oldRoleID = patron.getRoleID();
         assertNotSame("different role", newRoleID, oldRoleID);
         
         SitePatronVO vo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
         vo.setSiteID(site.getSiteID());
         vo.setRoleID(newRoleID);
         vo.setPatronTypeID(setup.getDefaultPatronTypeID(site.getSiteID()));
         vo.setAssetTemplateGroupID(atg.getAssetTemplateGroupID());
         
         PatronUtilFacade facade = (PatronUtilFacade) EJBFactory.lookup(PatronUtilFacadeBean.class);
         sp = facade.updateSitePatron(sp, vo);
         
         EJBHelper.invalidateEntityCache(Patron.class);
         EJBHelper.invalidateEntityCache(SitePatron.class);
         
         sp = SitePatron.findByPrimaryKey(site.getSiteID(), patron.getPatronID()); 
         assertNotNull("Should have SitePatron", sp);
         assertEquals("patronID", patron.getPatronID(), sp.getPatronID());
         assertEquals("barcode", patron.getBarcode(), sp.getPatronBarcode());
         assertEquals("siteID", site.getSiteID(), sp.getSiteID());
         assertEquals("patronTypeID", setup.getDefaultPatronTypeID(site.getSiteID()), sp.getPatronTypeID());
         assertEquals("roleID",  newRoleID, sp.getRoleID());
         assertEquals("assetTemplateGroupID should be the default for new site", atg.getAssetTemplateGroupID(),
            sp.getAssetTemplateGroupID());
      }
      finally
      {
         setup.removeAdds();
      }
   }

   
   
   /**
    * Updates the barcode while keeping the same site; the assertions require that fields not set
    * on the VO (patron type, asset template group) keep their stored values while the barcode
    * changes.
    */
   public void testUpdateSitePatron_NoSiteChangeStillUpdateFields() throws Exception
   {
      TestPatron patron = TestPatron.getInstance();
      TestSite site = new TestSite();
      try
      {
         setup.trackAdds();
         setup.add(site);
         setup.add(patron);
         
         SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());
         // Saved before the update so it can be compared after the reload; the VO below never sets
         // a group.
         Long origAssetTemplateGroupID = sp.getAssetTemplateGroupID();
         
         SitePatronVO vo = (SitePatronVO) EJBHelper.getVO(SitePatronVO.class);
         
         // note that no site change
         vo.setSiteID(setup.getSiteID());
         vo.setPatronBarcode("NEWBARCODE");
         
         PatronUtilFacade facade = (PatronUtilFacade) EJBFactory.lookup(PatronUtilFacadeBean.class);
         sp = facade.updateSitePatron(sp, vo);
         
         EJBHelper.invalidateEntityCache(Patron.class);
         EJBHelper.invalidateEntityCache(SitePatron.class);
         
         sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID()); 
         assertNotNull("Should have SitePatron", sp);
         assertEquals("patronID", patron.getPatronID(), sp.getPatronID());
         assertEquals("patronTypeID", patron.getPatronTypeID(), sp.getPatronTypeID());
         assertEquals("siteID", setup.getSiteID(), sp.getSiteID());
         assertEquals("assetTemplateGroupID", origAssetTemplateGroupID, sp.getAssetTemplateGroupID());
         assertEquals("barcode", "NEWBARCODE", sp.getPatronBarcode());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Creates a patron outside any test fixture, edits its preferred site patron and saves it
    * twice. A real field change must move the updated timestamp, while a save after only
    * updateSortableData() must leave it unchanged.
    */
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public void testDetachedPOJO_MergeCopiesTransientFields() throws Exception
   {
      Patron p = null;
      try
      {
         p = Patron.create(setup.getSiteID(), RandomHelper.getBarcodePatron());
         
         SitePatron sp = p.getPreferredSitePatron();
         
         // Test that updateSortableData() is merged on edit of detached POJO correctly.
         Timestamp origTS = sp.getUpdated();  // save timestamp of this update point.
         sp.setUserField1("asdfasdf");
         // The one-second pauses keep the two updated timestamps apart even at coarse clock
         // resolution, so an unchanged value means no update was stamped.
         Thread.sleep(1000);
         sp = EJBHelper.update(sp);
         Timestamp newTS = sp.getUpdated();
         
         assertNotSame(origTS, newTS);
         
         sp.updateSortableData();
         
         Thread.sleep(1000);
         sp = EJBHelper.update(sp);
         Timestamp newestTS = sp.getUpdated();
         
         assertEquals(newTS, newestTS);  // no timestamp update expected
      }
      finally
      {
         // p is created directly rather than through setup, so removeAdds does not cover it and it
         // is deleted here; the null check covers a failed create.
         if (p != null)
            EJBHelper.deleteNoThrow(p);
      }
   }
   
   
   /**
    * Checks the myPatronView and myPatronArchiveView database functions for three cases, using
    * four copies checked out to three patrons. A patron at one site is reported at that site from
    * either asking site. A patron at both sites is reported at the asking site. A patron with no
    * site patron rows yields a row with a null SiteID.
    */
   @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
   public void testMyPatronView_Rules() throws Exception
   {
      Connection conn = setup.getConnection();
      TestSite offsite = new TestSite();
      TestBib bib = new TestBib();
      TestCopy[] copies = TestCopy.createArray(4);
      try
      {
         setup.trackAdds();
         setup.add(offsite);
         setup.add(bib);
         
         // patron at my site
         {
            TestPatron patronAtSite = TestPatron.getInstance();
            setup.add(patronAtSite);
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copies[0]);
            TestCircHelper.checkOutCopy(copies[0], patronAtSite);
            assertMyPatronViews("Patron is at my site", conn, patronAtSite.getPatronID(), 
                patronAtSite.getSiteID(), patronAtSite.getSiteID());
            assertMyPatronViews("Patron is offsite", conn, patronAtSite.getPatronID(), offsite.getSiteID(), 
                patronAtSite.getSiteID());
         }
         
         // patron at both my site and offsite
         {
            TestPatron patronAtBoth = TestPatron.getInstance();
            setup.add(patronAtBoth);
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copies[1]);
            TestCircHelper.checkOutCopy(copies[1], patronAtBoth);
            
            TestSitePatron sitePatronOffsite = TestSitePatron.getInstance(patronAtBoth.getPatronID());
            setup.add(sitePatronOffsite, offsite);
            TestCopyHelper.addCopy(offsite.getSiteID(), bib, copies[2]);
            TestCircHelper.checkOutCopy(copies[2], patronAtBoth);
            
            assertMyPatronViews("Patron is at both sites and should be seen from the asking site", conn, patronAtBoth.getPatronID(), 
                setup.getSiteID(), setup.getSiteID());
            assertMyPatronViews("Patron is at both sites and should be seen from the asking site", conn, patronAtBoth.getPatronID(), 
                offsite.getSiteID(), offsite.getSiteID());
         }
         
         // patron at neither my site nor offsite
         {
            TestPatron patronNoSite = TestPatron.getInstance();
            setup.add(patronNoSite);
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copies[3]);
            TestCircHelper.checkOutCopy(copies[3], patronNoSite);
            
            // Removing the rows by raw SQL, rather than through the entity, leaves the patron and
            // its checkout in place while deleting every SitePatron and SitePatronArchive row,
            // which is what produces the null-site case.
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SitePatron WHERE PatronID = " + patronNoSite.getPatronID());
            DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM SitePatronArchive WHERE PatronID = " + patronNoSite.getPatronID());
            
            assertMyPatronViews("Patron is at neither site.  We should get a row with null", conn,
                patronNoSite.getPatronID(), setup.getSiteID(), null);
            assertMyPatronViews("Patron is at neither site.  We should get a row with null", conn,
                patronNoSite.getPatronID(), offsite.getSiteID(), null);
         }
         
         // Viewed from the setup's site, exactly 4 rows must have a SiteID in the two test sites;
         // a row with a null SiteID cannot satisfy an SQL IN list, so the site-less patron is not
         // part of this count.
         assertEquals("number of patrons added total", 4L, DbUtil.getQueryCount(conn, 
             "SELECT COUNT(*) FROM CircCatAdmin.myPatronView(" + setup.getSiteID() + ") " +
             "WHERE SiteID IN (" + setup.getSiteID() + ", " + offsite.getSiteID() + ")"));
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Applies the same expectation to both the live view and the archive view by calling the worker
    * below with archive false and then true.
    */
   private void assertMyPatronViews(String message, Connection conn, Long patronID, Long mySiteID, Long expectedSiteID)
         throws Exception
   {
      assertMyPatronViews(message, conn, patronID, mySiteID, expectedSiteID, false);
      assertMyPatronViews(message, conn, patronID, mySiteID, expectedSiteID, true);
   }
   
   /**
    * Runs one view function for the asking site, filters to one patron and requires exactly one
    * row whose SiteID equals expectedSiteID; a null expectation passes only when the column
    * converts to null.
    */
   private void assertMyPatronViews(String message, Connection conn, Long patronID, Long mySiteID, Long expectedSiteID,
         boolean archive) throws Exception
   {
      String functionName = (archive ? "myPatronArchiveView" : "myPatronView");
      String query = "SELECT SiteID FROM CircCatAdmin." + functionName + "(" + mySiteID + ") " +
          "WHERE PatronID = " + patronID;
      
      Statement stmt = null;
      ResultSet rs = null;
      try
      {
         stmt = conn.createStatement();
         rs = stmt.executeQuery(query);
         assertTrue("expect at least one row", rs.next());
         // The column is read as Object and converted to Long so that assertEquals compares it
         // with the Long argument through equals, whatever numeric type the driver returns.
         Long siteID = ObjectHelper.makeLongFromObject(rs.getObject("SiteID"));
         assertEquals(functionName + ": " + message, expectedSiteID, siteID);
         assertFalse("expect no more than one row", rs.next());
      }
      finally
      {
         // The connection argument is null because conn belongs to the caller and is used again
         // for later queries.
         DbUtil.closeNoThrow(rs, stmt, null);
      }
   }
   
   /**
    * A barcode containing a brace must be handled as plain text: the collection finder returns an
    * empty result and the single-result finder throws FinderException rather than another error.
    */
   public void testFindByBarcode_DoesNotBlowUpOnBrackets() throws Exception
   {
      Collection<SitePatron> patrons = SitePatron.findByBarcode("P {");
      assertNotNull(patrons);
      assertEquals("should not exist", 0, patrons.size());
      try
      {
         @SuppressWarnings("unused")
         SitePatron sp = SitePatron.findByBarcodeAndSiteID("P {", new Long(101));
         fail("should not find sitePatron");
      }
      catch (FinderException ex)
      {
         // expected
      } 
   }
   
   /**
    * Gives a teacher patron a site patron at site2 and a class section in a class there, then
    * checks that teacherHasClasses is true for that patron and false for a second patron with no
    * sections.
    */
   public void testTeacherHasClasses() throws Exception
   {
      try 
      {
         setup.trackAdds();
         TestSite site2 = new TestSite();
         setup.add(site2);
         
         TestPatron patron = TestPatron.getInstance(true);
         setup.add(patron);
         TestSitePatron tsp = TestSitePatron.getInstance(patron.getPatronID(), true);
         setup.add(tsp, site2);
         
         TestPatron patron2 = TestPatron.getInstance();
         setup.add(patron2, site2);
         
         TestTextbookClass clazz = TestTextbookClass.getInstance();
         setup.add(clazz, site2);
         
         TestTextbookClassSection section = TestTextbookClassSection.getInstance();
         section.setTextbookClassID(clazz.getTextbookClassID());
         section.setTeacherPatronID(patron.getPatronID());
         setup.add(section, site2);
         
         boolean hasClasses = SitePatronSpecs.teacherHasClasses(patron.getPatronID());
         assertTrue("Should have classes", hasClasses);
         
         hasClasses = SitePatronSpecs.teacherHasClasses(patron2.getPatronID());
         assertFalse("Should not have classes", hasClasses);
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   
   /**
    * Builds a teacher with site patrons at the setup's site and at site2, each with a default
    * class section, plus one explicit class section at site2. Deleting the site2 site patron must
    * remove only site2's default section, keeping the other default section and the explicit
    * section.
    */
   @TransactionAttribute(TransactionAttributeType.NEVER)
   public void testRemoveTeacherSitePatronRemovesDefaultClassSection() throws Exception
   {
      try 
      {
         setup.trackAdds();
         TestSite site2 = new TestSite();
         setup.add(site2);
         
         TestPatron patron = TestPatron.getInstance(true);
         setup.add(patron);
         TestSitePatron tsp = TestSitePatron.getInstance(patron.getPatronID(), true);
         setup.add(tsp, site2);
         
         TestTextbookClass clazz = TestTextbookClass.getInstance(1);
         clazz.sections[0].setTeacherPatronID(patron.getPatronID());
         setup.add(clazz, site2);
         
         TextbookClassSection default1 = TextbookClassSection.findDefaultSection(setup.getSiteID(), patron.getPatronID());
         assertNotNull("Should have a default class section for site1", default1);
         TextbookClassSection default2 = TextbookClassSection.findDefaultSection(site2.getSiteID(), patron.getPatronID());
         assertNotNull("Should have a default class section for site2", default2);
         
         // The explicit section's ID is looked up by teacher and class name, so it can be
         // re-checked by primary key after the delete.
         Long sectionID = TestTextbookClass.getTextbookSectionID(patron.getPatronID(), clazz.getClassName());
         TextbookClassSection site2ClassSection = TextbookClassSection.findByPrimaryKey(sectionID);
         assertNotNull("Should have an extra class section for site2", site2ClassSection);
         
         SitePatron sp = SitePatron.findByPrimaryKey(new SitePatronPK(site2.getSiteID(), patron.getPatronID()));
         EJBHelper.delete(sp);
         EJBHelper.forceWrite(sp);
         
         // Flush caches so we force a re-query
         EJBHelper.invalidateEntityCache(SitePatron.class);
         EJBHelper.invalidateEntityCache(Patron.class);
         EJBHelper.refresh(patron);
         
         try
         {
            SitePatron.findByPrimaryKey(new SitePatronPK(site2.getSiteID(), patron.getPatronID()));
            fail("Should have deleted the site patron");
         }
         catch (FinderException ex)
         {
            // Expected
         }
         PatronVO p = Patron.findByPrimaryKey(patron.getPatronID()).getVO();
         // The patron started with two site patrons, so exactly one must remain after deleting the
         // site2 one.
         assertEquals("Patron should have 1 site patron", 1, p.getSitePatronVOs().size());
         
         
         default1 = TextbookClassSection.findDefaultSection(setup.getSiteID(), patron.getPatronID());
         assertNotNull("Should have a default class section for site1", default1);
         try
         {
            default2 = TextbookClassSection.findDefaultSection(site2.getSiteID(), patron.getPatronID());
            fail("Should not have found default class section for site2");
         }
         catch (FinderException ex)
         {
            // Expected
         }
         
         site2ClassSection = TextbookClassSection.findByPrimaryKey(sectionID);
         assertNotNull("Should still have an extra class section for site2", site2ClassSection);
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * Creates a site patron with an explicit asset template group ID and checks through raw SQL
    * that exactly one row holds that ID for this patron and site.
    */
   public void testCreateSitePatronWithAssetTemplateGroupID() throws Exception
   {
      TestSite site = new TestSite();
      SitePatron mySitePatron = null;
      Long assetTemplateGroupID = new Long(593);
      try
      {
         setup.trackAdds();
         setup.add(site);
         Long patronID = TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID();
         
         SitePatron sitePatron = new SitePatron(patronID, site.getSiteID(), "P 1", true, assetTemplateGroupID);
         sitePatron = EJBHelper.create(sitePatron);
         // Forced so that the JDBC count below sees the new row.
         EJBHelper.forceWrite(sitePatron);
         
         String sql = "SELECT COUNT(*) FROM SitePatron WHERE patronID = " + patronID
                      + " AND SiteId = " + site.getSiteID() + " AND AssetTemplateGroupID = "
                      + assetTemplateGroupID;
         long count = DbUtil.getQueryCount(setup.getConnection(), sql);
         assertEquals("Should have found 1 Site Patron entry in the database", 1, count);
                  
         EJBHelper.invalidateEntityCache(SitePatron.class);
         
         mySitePatron = SitePatron.findByPrimaryKey(new SitePatronPK(site.getSiteID(), patronID)); 

      }
      finally
      {
         EJBHelper.deleteNoThrow(mySitePatron);
         setup.removeAdds();
      }
   }

   
   /**
    * Adds a patron under a newly created role and checks that its site patron at the setup's site
    * was given that role's default asset template group.
    */
   public void testCreateSitePatronCheckAssetTemplateGroupID() throws Exception
   {
      SitePatron mySitePatron = null;
      TestPatron p1;
      
      try
      {
         setup.trackAdds();
        
         TestRole role = TestRole.getInstance();
         setup.add(role);
         //create a patron with a site patron
         p1 = TestPatron.getInstance();
         p1.setRole(role);
         setup.add(p1);
         
         SitePatronVO sitePatronVO = p1.getSitePatronBySiteIDVO(setup.getSiteID(), false);
         assertNotNull("AssetTemplateGroupID must be set",sitePatronVO.getAssetTemplateGroupID() );
         
         //verify that the sp is set to default
         AssetTemplateGroup defaultGroup = AssetTemplateGroup.findDefaultByRoleID(role.getRoleID());
         assertEquals("Check default group", defaultGroup.getAssetTemplateGroupID(), sitePatronVO.getAssetTemplateGroupID());
    
   }
      finally
      {
      EJBHelper.deleteNoThrow(mySitePatron);
      setup.removeAdds();
      }
   }
   
   
   
   /**
    * Sets up the log4j configuration through DestinyConfigurator, then runs this class through
    * DestinyTestRunner by class name.
    */
   public static void main(String[] args) throws Exception
   {
      DestinyConfigurator.configure();
      String[] testCaseName = { SitePatronTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }
   
   /**
    * Builds the suite and wraps it in a new EntityTestSetup, which is stored in the static field
    * the tests use. Without the test_type system property only the single named test runs; when
    * the property is set, or the suite is empty, it is replaced by the methods
    * getSpecificTestMethods selects for this class.
    */
   public static Test suite() 
   {
      String testType = System.getProperty("test_type");
      
      TestSuite newSuite = new TestSuite();
      //put in the test you want to run individually
      newSuite.addTest(new SitePatronTest("testFindAllByAssetTemplateGroupIDAndSIteID"));
      
      //if there's no individual test... put in all
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
         newSuite = getSpecificTestMethods(SitePatronTest.class);
    
      setup = new EntityTestSetup( newSuite );
      return setup;
   }
}
