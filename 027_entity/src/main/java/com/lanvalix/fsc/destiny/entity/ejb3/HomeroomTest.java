/*
 * Exercises the Homeroom entity against a database: create, read back, update, name truncation,
 * lookups by site, name and patron, and delete. Every test uses the static EntityTestSetup that
 * suite() builds, so suite() must run before any test method or setup is still null. Tests seed
 * rows either through setup.add with Test* fixtures or directly with EJBHelper.create. They then
 * compare what findByPK and the finders return with the values written, or with SQL counts.
 * Finally blocks remove what each test added.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Make sure the HomeroomBean Functions as expected
 *
 */
public class HomeroomTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	public final static String TEST_MODE = "DISTRICT";
	/**
	 * Shared by all test methods and assigned only in suite(); it supplies the site ID, the JDBC
	 * connection and the add/remove helpers.
	 */
	private static EntityTestSetup setup = null;

	public HomeroomTest(String name) {
		super(name);
	}
	
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	
	/**
	 * verify the VO for the homeroom entity is correct
	 * @throws Exception
	 */
	public void testGetHomeroomVO () throws Exception {
		try {
			// Tracking starts before any setup.add, and removeAdds in the finally block is its
			// counterpart.
			setup.trackAdds();
			
						
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);				

			Homeroom hr = new Homeroom();
			hr.setName("Rm 132");
			hr.setSiteID( setup.getSiteID() );
			hr.setPatronID(patron.getPatronID());
			// The object returned by create, not the one built above, supplies getPK() for the
			// lookup that follows.
			hr= EJBHelper.create(hr);
			
			Homeroom vo = (Homeroom)EJBHelper.findByPK(Homeroom.class, hr.getPK());
			
			assertEquals("ID", hr.getHomeroomID(), vo.getHomeroomID());
			assertEquals("Name", hr.getName(), vo.getName());
			assertEquals("NameSort", hr.getNameSortKey(), vo.getNameSortKey());
			assertEquals("siteID", hr.getSiteID(), vo.getSiteID());			
			
		} finally {
			// Deletes every Homeroom row, which also covers homerooms made with EJBHelper.create
			// that were never passed to setup.add.
			DbUtil.executeUpdate(setup.getConnection(),"DELETE FROM Homeroom");
			setup.removeAdds();
		}
	}
	
	
	/**
	 * Make sure the VO for the homeroom entity can be set correctly
	 * @throws Exception
	 */
	public void testSetHomeroomVO () throws Exception {
		try {
			setup.trackAdds();
			
			TestPatron patron = TestPatron.getInstance();
			patron.setLastName("Smith");
			patron.setPatronBarcode("P 1");
			setup.add(patron);				

			Homeroom hr = new Homeroom();
			hr.setName ("Miss Johnson");
			hr.setSiteID( setup.getSiteID() );
			hr.setPatronID(patron.getPatronID());
			hr = EJBHelper.create(hr);
			
			// Exactly one row after the first create, so the update below can be checked against
			// it.
			assertEquals("Homeroom count", 1L, DbUtil
					.getQueryCount(setup.getConnection(), 
							"SELECT COUNT(*) FROM Homeroom"));

			Homeroom vo = (Homeroom)EJBHelper.findByPK(Homeroom.class,hr.getPK());
			
			vo.setName("Rm 222");			
			// The update must not insert a row: the count stays at 1 and exactly one row carries
			// the new name.
			vo = EJBHelper.update(vo);
			
			assertEquals("Homeroom count", 1L, DbUtil
					.getQueryCount(setup.getConnection(), 
							"SELECT COUNT(*) FROM Homeroom"));
			
			assertEquals("Homerooms with name \"Rm 222\"", 1L, DbUtil
					.getQueryCount(setup.getConnection(), 
							"SELECT COUNT(*) FROM Homeroom WHERE Name = 'Rm 222'"));			
			
			Homeroom vo2 = (Homeroom)EJBHelper.findByPK(Homeroom.class, vo.getPK());
			assertEquals("ID", vo.getHomeroomID(), vo2.getHomeroomID());
			assertEquals("Name", vo.getName(), vo2.getName());
			assertEquals("NameSort", vo.getNameSortKey(), vo2.getNameSortKey());
			assertEquals("siteID", vo.getSiteID(), vo2.getSiteID());	
			assertEquals("patronID", vo.getPatronID(), vo2.getPatronID());
			
			// The second homeroom is built from a HomeroomVO obtained through EJBHelper.getVO
			// rather than with new Homeroom. Creating it raises the count to 2, and reading it
			// back through the Homeroom class must give the same fields.
			HomeroomVO newVo = (HomeroomVO) EJBHelper.getVO(HomeroomVO.class);
			newVo.setName("Rm 111");
			newVo.setSiteID(setup.getSiteID());
			newVo.setPatronID(new Long(1234));
			
			newVo = EJBHelper.create(newVo);
			
			assertEquals("Homeroom count", 2L, DbUtil
					.getQueryCount(setup.getConnection(), 
							"SELECT COUNT(*) FROM Homeroom"));
			
			vo = (Homeroom)EJBHelper.findByPK(Homeroom.class, newVo.getPK());
			assertEquals("ID", vo.getHomeroomID(), newVo.getHomeroomID());
			assertEquals("Name", vo.getName(), newVo.getName());
			assertEquals("NameSort", vo.getNameSortKey(), newVo.getNameSortKey());
			assertEquals("siteID", vo.getSiteID(), newVo.getSiteID());
			assertEquals("patronID", vo.getPatronID(), newVo.getPatronID());
			
			
		} finally {
			DbUtil.executeUpdate(setup.getConnection(),"DELETE FROM Homeroom");
			setup.removeAdds();
		}
	}
	
	
	/**
	 * verify the name is truncated to 90 characters
	 * @throws Exception
	 */
	public void testSetHomeroomTruncatesName () throws Exception {
		// 90 random characters plus 1 more make a 91-character name. Reading it back must give
		// exactly the first 90.
		String expectedName = RandomHelper.getChars(90);
		String longName = expectedName + RandomHelper.getChars(1);
		try {
			setup.trackAdds();
			
			Homeroom hr = new Homeroom();
			hr.setName(longName);
			hr.setSiteID( setup.getSiteID() );
			hr.setPatronID(new Long(1234));
			hr= EJBHelper.create(hr);
			

			Homeroom vo = (Homeroom)EJBHelper.findByPK(Homeroom.class, hr.getPK());
			
			assertEquals("Name", expectedName, vo.getName());
			
		} finally {
			DbUtil.executeUpdate(setup.getConnection(),"DELETE FROM Homeroom");
			setup.removeAdds();
		}
	}
	
	
	/**
	 * Test the findBySiteID and lookup functionality
	 * @throws Exception
	 */
	public void testFindBySiteIDAndName () throws Exception {
		try {
			setup.trackAdds();						
						
			Homeroom hr = new Homeroom();
			hr.setSiteID( setup.getSiteID() );
			String homeroomName = "Mrs. Robinson";
			hr.setName( homeroomName );
			hr.setSiteID( setup.getSiteID() );
			hr.setPatronID( new Long(1234) );
			hr= EJBHelper.create(hr);
			
			Homeroom result = null;
			
			//this should succeed
			result = Homeroom.findBySiteIDAndName(setup.getSiteID(), homeroomName);
			// The lookup by the setup site and the exact name must return that homeroom.
			assertNotNull(result);
			assertEquals("siteID", setup.getSiteID(), result.getSiteID());
			assertEquals("name", homeroomName, result.getName());
			
			
			//This Name does not exist
			try {
				result = Homeroom.findBySiteIDAndName(setup.getSiteID(), "bogus Name");
			} catch ( FinderException ex ) {
				//this should be caught
			}
			
			//This Site does not exist
			try {	
				result = Homeroom.findBySiteIDAndName(new Long(0), homeroomName);
			} catch ( FinderException ex ) {
				ex.printStackTrace();
			}

						
			//create a second homeroom on this site
			Homeroom hr2 = new Homeroom();
			// A second homeroom on the same site, so two rows share the site ID and differ only by
			// name.
			hr2.setSiteID( setup.getSiteID() );
			String homeroomName2 = "Mr. Dimagio";
			hr2.setName( homeroomName2 );
			hr2.setSiteID(setup.getSiteID() );
			hr2.setPatronID( new Long(1122) );
			hr2 = EJBHelper.create(hr2);				
			
			try {
				result = Homeroom.findBySiteIDAndName(setup.getSiteID(), homeroomName2);
			} catch ( FinderException ex ) {				
			}			
			
			
		} finally {
			DbUtil.executeUpdate(setup.getConnection(),"DELETE FROM Homeroom");
			setup.removeAdds();
		}
	}
	
	
	/**
	 * Test to see if the find works.
	 *  this will also insure the ejbRemove is complete by attempting
	 *  to find the homeroom by its homeroom id.
	 * @throws Exception
	 */
	public void testFindByPrimaryKeyAndRemove() throws Exception {
		
		TestHomeroom th = TestHomeroom.getInstance();
		// Records whether EJBHelper.delete finished, so the finally block knows whether the
		// fixture still needs removing.
		boolean isHRdeleted = false;
		try {
			setup.add(th);
			Homeroom hr = Homeroom.findByPrimaryKey(th.getHomeroomID());
			assertEquals("shoud have found it", hr.getHomeroomID(), hr.getHomeroomID());
			// The site's homeroom list must hold exactly the one fixture homeroom before the
			// delete and none after it.
			assertEquals(1, ConfigSite.findByPrimaryKey(setup.getSiteID()).getListOfHomerooms().size());
			EJBHelper.delete(hr);
			isHRdeleted = true;
			assertEquals("homeroom should be removed", 0, DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Homeroom WHERE homeroomID = " + th.getHomeroomID()));
			assertEquals(0, ConfigSite.findByPrimaryKey(setup.getSiteID()).getListOfHomerooms().size());
		} finally {
			// setup.remove runs only when the delete did not complete, so the row is not removed
			// twice.
			if (!isHRdeleted) {
				setup.remove(th);
			}
		}
	}
	
	
	/**
	 * Update the object and verify the operation
	 *
	 */
	public void testLifeCycle() throws Exception {
		
		TestHomeroom th = TestHomeroom.getInstance();
		try {
			setup.add(th);
			String name = "Joe 123 was here";
			Homeroom hr = Homeroom.findByPrimaryKey(th.getHomeroomID());
			hr.setName(name);
			// The sort key is computed from the same name with width 270. The stored NameSortKey
			// must equal it, and both the name and the key must each match exactly one row in SQL.
			String sk = StringHelper.makeSortKey(name,270);
			hr = EJBHelper.update(hr);
			hr = Homeroom.findByPrimaryKey(th.getHomeroomID());
			
			//just verify the update persisted
			assertEquals(name, hr.getName());
			assertEquals(sk, hr.getNameSortKey());

			assertEquals( 1, DbUtil.getQueryCount(
					setup.getConnection(), "SELECT COUNT(*) FROM Homeroom WHERE Name = '" + name + "'"));
			assertEquals( 1, DbUtil.getQueryCount(
					setup.getConnection(), "SELECT COUNT(*) FROM Homeroom WHERE NameSortKey = '" + sk + "'"));
			
		} finally {
			setup.remove(th);
		}
		
	}
	
	
	/**
	 * Create 4 homerooms for 2 sites.
	 */
	public void testFindBySiteID() throws Exception {
		// A second site with no homerooms of its own at first, used to hold one homeroom that must
		// not show up for the setup site.
		TestSite ts = new TestSite();//Note, no TestELOCODE
		TestHomeroom []hr = TestHomeroom.createArray(4);
		Long [] assignedSites;
		String [] homeroomNames;
		Collection<Homeroom> c = null;
		
		homeroomNames = new String []{"X 100","X 2","Z 3","A 99"};
		
		try {
			setup.trackAdds();
			
			// empty
			setup.add(ts);			
			// The first three homerooms go to the setup site and the fourth ("A 99") goes to ts,
			// so the finder on the setup site should return 3.
			assignedSites = new Long []{ setup.getSiteID(), setup.getSiteID(), setup.getSiteID(), ts.getSiteID() };			
			c = Homeroom.findBySiteID(setup.getSiteID());
			assertNotNull(c);
			// Before any homeroom is added, the finder returns an empty, non-null collection.
			assertEquals(0, c.size());
			
			for (int i = 0; i < hr.length; i++) {
				hr[i].setName(homeroomNames[i]);
				setup.add(hr[i], assignedSites[i]);
			}
			
			c = Homeroom.findBySiteID(setup.getSiteID());
			assertNotNull(c);
			assertEquals(3, c.size());
			Iterator<Homeroom> itr = c.iterator();
			// Expected order is "X 2" (hr[1]), "X 100" (hr[0]), "Z 3" (hr[2]). Plain character
			// order would put "X 100" first, so the test expects numbers inside names to compare
			// by value.
			assertEquals("sorting", hr[1].getHomeroomID(), itr.next().getHomeroomID());
			assertEquals("sorting", hr[0].getHomeroomID(), itr.next().getHomeroomID());
			assertEquals("sorting", hr[2].getHomeroomID(), itr.next().getHomeroomID());
		} finally {
			setup.removeAdds();
		}
	}
	
	public void  testFindByPatronID() throws Exception {
		TestHomeroom [] hr = TestHomeroom.createArray(3);
		TestPatron patron = TestPatron.getInstance();
		Collection<Homeroom> c = null;
		String [] NAME = { "Alpha","Beta","Gamma"};
		
		try {
			setup.trackAdds();
			
			// nothing for this patron yet...
			setup.add(patron);			
			// A patron with no homerooms yields an empty, non-null collection.
			c = Homeroom.findByPatronID( patron.getPatronID() );
			assertNotNull(c);
			assertEquals(0, c.size());
			
			// add 2
			for ( int x = 0; x < hr.length; x++ ) {
				hr[x].setName( NAME[x] );
			}
			
			// Only hr[0] ("Alpha") and hr[2] ("Gamma") get this patron, and hr[1] ("Beta") does
			// not. The finder must return those two in name order.
			hr[0].setPatronID( patron.getPatronID() );
			hr[2].setPatronID( patron.getPatronID() );
			setup.add( hr );
			
			c = Homeroom.findByPatronID( patron.getPatronID() );
			assertNotNull(c);
			assertEquals(2, c.size());
			Iterator<Homeroom> itr = c.iterator();
			assertEquals("sorting", hr[0].getHomeroomID(), itr.next().getHomeroomID());
			assertEquals("sorting", hr[2].getHomeroomID(), itr.next().getHomeroomID());
		} finally {
			setup.removeAdds();
		}
	}
	
	
	public void testFindBySiteAndName() throws Exception {
		
		// Second site used to prove that the name lookup is scoped by site.
		TestSite ts = new TestSite();//Note, no TestELOCODE
		TestHomeroom hr = TestHomeroom.getInstance();
		try {
			setup.trackAdds();

			setup.add(ts);
			setup.add(hr);
			
			//does not exist on this site
			try {
				// Three cases follow: an unknown name and a known name on the wrong site must each
				// throw FinderException, and the known name on the right site must return the
				// fixture's ID.
				Homeroom.findBySiteIDAndName(setup.getSiteID(), "Thug");
				fail("Unexpectedly found non-existant homeroom");
			} catch (FinderException ex) {
				;// yay. we want you to throw here
			}

			//does exist, but not on this site
			try {
				Homeroom.findBySiteIDAndName(ts.getSiteID(), hr.getName());
				fail("Unexpectedly found our homeroom on the wrong site");
			} catch (FinderException ex) {
				;// yay. we want you to throw here
			}
			
			//Does exist on this site,
			Homeroom hroom = Homeroom.findBySiteIDAndName(setup.getSiteID(), hr.getName());
			assertEquals("Wrong homeroomID", hr.getHomeroomID(), hroom.getHomeroomID());
			
		} finally {
			setup.removeAdds();
		}
		
	}
	
	
	
/*=== suite stuff===*/
	
	
	public static Test suite(){
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		
		// A freshly built TestSuite counts zero test cases, so this branch always runs and
		// getSpecificTestMethods supplies the tests.
		if ( testType != null || newSuite == null || newSuite.countTestCases() < 1){
			newSuite = getSpecificTestMethods(HomeroomTest.class);
		}
		// Wrapping the suite in EntityTestSetup and storing it in the static field is what makes
		// setup available to every test method.
		setup = new EntityTestSetup(newSuite);
		return setup;
	}
	
	public static void main(String args[]){
		String[] testCaseName = { HomeroomTest.class.getName() };
		// Runs this class on its own through DestinyTestRunner, by class name.
		DestinyTestRunner.main(testCaseName);
	}
	
}
