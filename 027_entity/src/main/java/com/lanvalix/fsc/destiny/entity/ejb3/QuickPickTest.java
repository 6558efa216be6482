/*
 * JUnit tests for the QuickPick entity that create, find, update and remove quick picks against a
 * live database and check the stored columns with SQL counts over the shared connection. A static
 * EntityTestSetup built in suite() wraps the whole suite and supplies the site ID and connection
 * that setUp reads, so suite() must run before any test. Tests that add rows through setup call
 * trackAdds first and removeAdds in finally, and tearDown also deletes every quick pick. The cases
 * cover sort-key derivation, uniqueness per site and control number, finder ordering, name
 * truncation and cascade delete with a site.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestQuickPick;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class QuickPickTest
extends DestinyTestCase {
    /**
     * Both fields are copied from the static setup in setUp, so they point at the suite's default
     * site and its database connection.
     */
    private Connection conn = null;
    private Long siteID;

    public QuickPickTest(final String _name) {
        super(_name);
    }

    public void setUp() throws Exception {
        super.setUp();
        this.siteID = setup.getSiteID();
        this.conn = setup.getConnection();
    }

    public void tearDown()  throws Exception {
        // Quick picks created straight through QuickPick.create are not tracked by setup, so they
        // are deleted here. A leftover row with the same name, site and control number would make
        // a later create fail as a duplicate.
        TestQuickPick.removeAllQuickPicks();
        super.tearDown();
    }
/*
 * 'testCreateSetsSortKey' relies on a unique combination of name and SortKey to count properly
 */
    public void testCreateSetsSortKey() throws Exception {
		QuickPick qp = null;
		final String NAME = "ABC./FRED2";
		// Worked example for NAME "ABC./FRED2": the punctuation is dropped, giving "ABCFRED", and
		// the digit run "2" is zero-padded to ten digits, giving "0000000002".
		final String SORT_KEY = "ABCFRED0000000002";

		try {
			qp = QuickPick.create(QuickPick.getVO(null, NAME, NAME, siteID, 1));
			assertEquals("bad name", NAME, qp.getName());
			assertEquals("bad controlnum", 1, qp.getControlNum());
			assertEquals("bad sortKey", SORT_KEY, qp.getNameSortKey());
			// The count reads the row back through SQL rather than the entity, so the sort key is
			// shown to be stored in the database and not only held on the bean.
			assertEquals("not in db", 1L,
				DbUtilCommon.getQueryCount(conn,
					"SELECT COUNT(*) FROM QuickPick " +
					"WHERE QuickPickID = "+ qp.getQuickPickID() +
					"AND name='" + NAME + "'" +
					"AND controlNum=1" +
					"AND nameSortKey='" + SORT_KEY + "'"));
		} finally {
			// Runs even when an assertion fails, so the created row does not leak into later
			// tests.
			EJBHelper.removeNoThrow(qp);
		}
	}

    /**
     * tests that exact name passed for lookup is what exists on obj when found
     * @throws Exception
     */
		public void testFindByPrimaryKeyAndRemove() throws Exception {
			Long id = null;
			QuickPick qp = null;
			String name = RandomHelper.getChars(10);
			try {
				qp = QuickPick.create(QuickPick.getVO(null, name, name, siteID, 1));
				id = qp.getQuickPickID();
				QuickPick qp2 = QuickPick.findByPrimaryKey(qp.getQuickPickID());
				assertEquals("shoud have found quickpick name", name, qp2.getName());
				// The row is removed through the second reference from the finder, not through the
				// one create returned.
				qp2.remove();
				assertEquals("should be removed", 0L , DbUtilCommon.getQueryCount(conn,
							"SELECT COUNT(*) FROM QuickPick WHERE quickPickID = " + id));
				// Clearing qp after a successful removal keeps the finally block from removing it
				// a second time.
				qp = null;
			} finally {
					// removes the quick pick if the test failed before removing it
					EJBHelper.removeNoThrow(qp);
			}
		}

    public void testLifeCycle() throws Exception {
        final String NAME = RandomHelper.getChars(10);
        final String NAME2 = RandomHelper.getChars(10);
        final String NAME3 = RandomHelper.getChars(10);
        // The expected sort key for NAME2 is computed up front because step 4 checks that it
        // survives a direct SQL change to the name.
        final String NAME2_SORT_KEY =
            StringHelper.makeSortKey(NAME2, 255);
        Long qpID = null;
        int controlNum = 0;
            QuickPick qp = null;
            try {

            // No sort key is set on the VO; the query below expects create to derive it from NAME.
            QuickPickVO quickPickVO = QuickPick.getBlankVO();
            quickPickVO.setName(NAME);
            quickPickVO.setSiteID(this.siteID);
            quickPickVO.setControlNum(controlNum);
            qp = QuickPick.create(quickPickVO);
            qpID = qp.getQuickPickID();

      		// The N'' literals compare the name as a Unicode string.
      		assertEquals("quick pick not added correctly", 1L,
                    DbUtilCommon.getQueryCount(conn,
					"SELECT COUNT(*) FROM QuickPick " +
					"WHERE QuickPickID = " + qpID +
					" and siteID = " + siteID +
					" and name = N'" + NAME + "'" +
					" and controlNum = " + controlNum +
					" and namesortkey = '" + StringHelper.makeSortKey(NAME, 255) + "'"));

            // 2. bean update
            qp.setName(NAME2);
            // The instance returned by update is used from here on, not the one that was changed.
            qp = EJBHelper.update(qp);

           assertEquals("quick pick not changed correctly", 1L,
			DbUtilCommon.getQueryCount(conn,
					"SELECT COUNT(*) FROM QuickPick " +
					"WHERE quickPickID = " + qpID +
					" and siteID = " + siteID +
					" and name = N'" + NAME2 + "'" +
                    " and controlNum = " + controlNum +
                    " and namesortkey = '" + 
                    StringHelper.makeSortKey(NAME2, 255) +
					"'"));

            // 3. backdoor update - change the name directly in the database
           DbUtilCommon.executeUpdate(conn,
                    "update QuickPick set name = N'" + NAME3 +
					"' where quickPickid = " + qpID);

            // 4. find and ensure that backdoored detail didnt get blown away
            qp = EJBHelper.findByPK(qp);
           assertEquals("name not updated on backdoor correctly", NAME3 ,qp.getName());
           assertEquals("sortkey should not be updated by direct sql name change", 
                                    NAME2_SORT_KEY ,
                                    qp.getNameSortKey());

            // 5. remove and ensure removed
            qp.remove();
            assertEquals("not removed in database", 0L,
                            DbUtilCommon.getQueryCount(conn,
                             "SELECT COUNT(*) FROM QuickPick " +
                             "WHERE quickPickID = " + qpID));

            // Set to null because the row is already gone, so the finally block has nothing to
            // remove.
            qp = null;
         } finally {
             EJBHelper.removeNoThrow(qp);
          }
	}

    public void testFindBySiteAndControlNumReturnsEmptyCollection() throws Exception {
        
    	// No quick pick uses control number -1, so this checks that the finder returns an empty
    	// collection rather than null.
    	Collection c = QuickPick.findBySiteAndControlNum(this.siteID, -1);
        assertNotNull(c);
        assertEquals(0, c.size());
    }
    
    public void testFindBySiteAndControlNum_MultipleSites() throws Exception {
    	try {
    		setup.trackAdds();
    		TestSiteMedia site2 = new TestSiteMedia();
    		setup.add(site2);
        	Collection c = QuickPick.findBySiteAndControlNum(site2.getSiteID(), 0);
        	assertNotNull(c);
        	assertEquals("Expected no results in collection", 0, c.size());

    		// Calling add without a site puts the row in setup's default site, which is why the
    		// first fred is the only match for this.siteID with control 1.
    		setup.add(TestQuickPick.getInstance("fred", 1));
    		setup.add(TestQuickPick.getInstance("fred", 1), site2);
    		setup.add(TestQuickPick.getInstance("oscar", 2), site2);
    		setup.add(TestQuickPick.getInstance("bob", 2), site2);
    		setup.add(TestQuickPick.getInstance("jon", 2), site2);
    		
    		Collection<QuickPick> cs = QuickPick.findBySiteAndControlNum(this.siteID, 1);
    		assertNotNull(cs);
    		assertEquals("bad site 1 cn=1", 1, cs.size());
    		assertEquals("bad item", "fred", cs.iterator().next().getName() );

    		cs = QuickPick.findBySiteAndControlNum(this.siteID, 2);
    		assertNotNull(cs);
    		assertEquals("bad site 1 cn=2", 0, cs.size());

    		cs = QuickPick.findBySiteAndControlNum(site2.getSiteID(), 1);
    		assertNotNull(cs);
    		assertEquals("bad site 2 cn=1", 1, cs.size());
    		assertEquals("bad item", "fred", cs.iterator().next().getName() );

    		cs = QuickPick.findBySiteAndControlNum(site2.getSiteID(), 2);
    		assertNotNull(cs);
    		assertEquals("bad site 2 cn=2", 3, cs.size());
    		// The rows were added as oscar, bob, jon but are expected back as bob, jon, oscar, so
    		// the finder sorts by name.
    		Iterator<QuickPick> iter = cs.iterator();
    		assertEquals("bad item", "bob", iter.next().getName());
    		assertEquals("bad item", "jon", iter.next().getName());
    		assertEquals("bad item", "oscar", iter.next().getName()); 
    	} finally {
    		setup.removeAdds();
    	}
    }

    public void testFindBySiteAndControlNum_UniqueNamesPerSiteSameControl() throws Exception {
    	try {
    		setup.trackAdds();
    		setup.add(TestQuickPick.getInstance("fred", 1) );
        	try {
        		// This repeats the fred/1 name on the same site, so create must throw.
        		QuickPick.create(QuickPick.getVO(null, "fred", "fred", siteID, 1));
        		fail("should fail with dup error");
        	} catch (RuntimeException ex) {
        		// expected: duplicate name for the same site and control number
        	}    		
    	} finally {
    		setup.removeAdds();
    	}
    }    

    public void testFindBySiteAndControlNum_UniqueNamesPerSiteDifferentControl() throws Exception {
    	try {
    		setup.trackAdds();
    		setup.add(TestQuickPick.getInstance("fred", 1));
    		// names being unique per site should yield no exception
    		QuickPick.create(QuickPick.getVO(null, "fred", "fred", siteID, 2));
    	} finally {
    		setup.removeAdds();
    		TestQuickPick.removeAllQuickPicks();
    	}
    }

    
    public void testFindBySiteAndControlNumTest_OrderBy() throws Exception {
    	try {
    		setup.trackAdds();
        	Collection c = QuickPick.findBySiteAndControlNum(setup.getSiteID(), 2);
        	assertNotNull(c);
        	assertEquals("Expected no results in collection", 0, c.size());

         	// Adding in descending order makes sure the expected order cannot come from insertion
         	// order.
         	for (int i = 999; i >= 0; i--) {
         		setup.add(TestQuickPick.getInstance("oscar" + i, 2));
         	}
    		
    		Collection<QuickPick> cs = QuickPick.findBySiteAndControlNum(this.siteID, 2);
    		assertNotNull(cs);
    		assertEquals("bad site 1 cn=1", 1000, cs.size());
    		int count = 0;
    		for (Iterator<QuickPick> iter = cs.iterator(); iter.hasNext();  ) {
    			QuickPick element = iter.next();
    			// The expected order is numeric, so oscar2 comes before oscar10, which plain
    			// string order would not give. This matches the ten-digit padding in the sort key
    			// traced in testCreateSetsSortKey.
    			assertEquals("bad item", "oscar" + count++, element.getName() );
    		}    		
    	} finally {
    		setup.removeAdds();
    	}
    }
    
    public void testCreate_NamesWithSameSortKeyNotAdded() throws Exception {
    	try {
    		setup.trackAdds();
    		setup.add(TestQuickPick.getInstance("fred", 1) );
        	try {
        		// "fre,.d" loses its punctuation and gets the same sort key as "fred", so it
        		// counts as a duplicate even though the two names differ.
        		QuickPick.create(QuickPick.getVO(null, "fre,.d", "junk", siteID, 1));
        		fail("should fail with dup error");
        	} catch (RuntimeException ex) {
        		// expected: a name with the same sort key already exists
        	}
    	} finally {
    		setup.removeAdds();
    	}
    }
    
    public void testCreateNameTooLong() throws Exception {
    	
    	final int EXPECTED_MAX_LENGTH_NAME = 30;
		assertEquals("AT 16285 expects size of 30, to match up with CopyLibrary columns", EXPECTED_MAX_LENGTH_NAME, 30);
    	// 30 * 11 = 330 random characters, far beyond the 30-character limit.
    	final String NAME_TOO_LONG = RandomHelper.getChars(EXPECTED_MAX_LENGTH_NAME * 11);
    	try {
    		setup.trackAdds();

    		// This create is not tracked by setup, so tearDown's removeAllQuickPicks removes it.
    		QuickPick.create(QuickPick.getVO(null, NAME_TOO_LONG, "junk", siteID, 1));
    		Collection<QuickPick> cs = QuickPick.findBySiteAndControlNum(this.siteID, 1);
    		assertNotNull(cs);
    		assertEquals("bad site 1 cn=1", 1, cs.size());
    		Iterator<QuickPick> iter = cs.iterator();
   			QuickPick element = iter.next();
   			assertEquals("Name should have been truncated", StringHelper.leftMost(NAME_TOO_LONG, 30), element.getName() );
   			
    	} finally {
    		setup.removeAdds();
    	}
    }
   
    public void testDeleteSiteCascadeDeleteQuickPick() throws Exception {
    	try {
			setup.trackAdds();
    		TestSiteMedia site2 = new TestSiteMedia();
    		setup.add(site2);
    		QuickPick.create(QuickPick.getVO(null, "fred", "junk", site2.getSiteID(), 1));
    		Collection<QuickPick> cs = QuickPick.findBySiteAndControlNum(site2.getSiteID(), 1);
    		assertNotNull(cs);
    		assertEquals("bad site 1 cn=1", 1, cs.size());
        	// Removing the site removes its quick pick as well, since the row was never tracked or
        	// deleted on its own.
        	setup.remove(site2);
    		cs = QuickPick.findBySiteAndControlNum(site2.getSiteID(), 1);
    		assertEquals("bad site 1 cn=1", 0, cs.size());
   		} finally {
			setup.removeAdds();
		}
    }

	public static void main(String[] args)  throws Exception  {
       final String[] testCaseName = { QuickPickTest.class.getName() };

       // Logging is configured before the runner starts.
       DestinyConfigurator.configure();
       DestinyTestRunner.main(testCaseName);
	}

    public static Test suite() {
    	final String testType = System.getProperty("test_type");

    	TestSuite newSuite = new TestSuite();
    	newSuite.addTest(new QuickPickTest("testCreateSetsSortKey"));

    	newSuite.addTest(new QuickPickTest("testFindByPrimaryKeyAndRemove"));
    	newSuite.addTest(new QuickPickTest("testLifeCycle"));

    	newSuite.addTest(new QuickPickTest("testFindBySiteAndControlNumReturnsEmptyCollection"));
    	newSuite.addTest(new QuickPickTest("testFindBySiteAndControlNum_MultipleSites"));
    	newSuite.addTest(new QuickPickTest("testFindBySiteAndControlNum_UniqueNamesPerSiteSameControl"));
    	newSuite.addTest(new QuickPickTest("testFindBySiteAndControlNum_UniqueNamesPerSiteDifferentControl"));
    	newSuite.addTest(new QuickPickTest("testFindBySiteAndControlNumTest_OrderBy"));
    	
    	newSuite.addTest(new QuickPickTest("testCreate_NamesWithSameSortKeyNotAdded"));
    	newSuite.addTest(new QuickPickTest("testCreateNameTooLong"));
    	
    	newSuite.addTest(new QuickPickTest("testDeleteSiteCascadeDeleteQuickPick"));

        // When the test_type system property is set, the hand-built list is replaced by whatever
        // getSpecificTestMethods returns for this class.
        if ((null != testType)
                || (newSuite == null)
                || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(QuickPickTest.class);
        }

    	// The wrapper is kept in the static field because every test reads its site, connection
    	// and add tracking from it.
    	setup = new EntityTestSetup(newSuite);
    	return setup;
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static EntityTestSetup setup = null;
}
