/*
 * Exercises the BibTextbookUnlimitedCopyInfo entity against the database. It creates rows from a
 * bib and site ID or through a test value object, finds them by their composite key, and updates
 * budget category, price, currency and purchase order. It also checks foreign keys, cascades from
 * textbook and site, an insert rejection and currency defaulting. Every test reads the static
 * EntityTestSetup built in suite(), calls trackAdds() before adding data and removeAdds() in a
 * finally block, so rows it added are dropped even when an assertion fails. Results are confirmed
 * with COUNT(*) queries run through the setup's connection rather than by trusting the entity
 * alone.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBibTextbookUnlimitedCopyInfo;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class BibTextbookUnlimitedCopyInfoTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Shared by every test method and null until suite() assigns the EntityTestSetup that wraps
	 * the suite, so a test run without going through suite() fails on its first setup call.
	 */
	protected static EntityTestSetup setup = null;

    /**
     * Names the test after the class itself; the String constructor instead takes the name of a
     * single test method.
     */
    public BibTextbookUnlimitedCopyInfoTest(){
        super(BibTextbookUnlimitedCopyInfoTest.class.getName());
    }


    public BibTextbookUnlimitedCopyInfoTest(String name){
        super(name);
    }

    /**
     * Creates the row through create(bibID, siteID), then fills the optional columns, updates, and
     * checks each stage with a COUNT query before checking removal.
     */
    public void testCreate() throws Exception {
    	Long siteID = setup.getSiteID();

        try {
            // Must run before any add so that removeAdds() in the finally block knows which test
            // rows to delete.
            setup.trackAdds();
            
            TestTextbook tb = TestTextbook.getInstance();
            setup.add(tb);
            //make a new budget category
            TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
            setup.add(bc);
            
            // Only the key columns are given here; the first COUNT matches on bibID and siteID
            // alone, since the other columns have not been set yet.
            BibTextbookUnlimitedCopyInfo info = BibTextbookUnlimitedCopyInfo.create(tb.getBibID(), siteID);
            assertEquals("Wrong siteID",siteID,info.getSiteID());
            assertEquals("Wrong bibID",tb.getBibID(),info.getBibID());
            assertEquals(
            		"Entity did not write record",
            		1,
            		DbUtil.getQueryCount(
            				setup.getConnection(), 
            				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo WHERE bibID = " + tb.getBibID() + " AND siteID = " + siteID
            		)
            );
            
			// The CAD currency unit is looked up by its character code, so the later SQL compares
			// against whatever ID that database holds for it.
			Long defaultCurrencyUnitID = CurrencyUnitSpecs
					.getCurrencyUnitIDForCharacterCode("CAD");
            info.setBudgetCategoryID(bc.getTextbookBudgetCategoryID());
            info.setPrice(new Long(5000));
            info.setCurrencyUnitID(defaultCurrencyUnitID);
            info.setPurchaseOrderNumber("PO1");
            
            // EJBHelper.update returns the entity to keep using, so info is reassigned; the query
            // then needs all six columns to match in one row, e.g. price 5000 and
            // purchaseOrderNumber 'PO1', for a count of 1.
            info = EJBHelper.update(info);
            assertEquals(
            		"Entity did not write record", 
            		1, 
            		DbUtil.getQueryCount(
            				setup.getConnection(), 
            				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo \r\n" +
            				"WHERE bibID = " + tb.getBibID() + " AND siteID = " + siteID + "\r\n" +
            				"AND budgetCategoryID = " + bc.getTextbookBudgetCategoryID() + "\r\n" +
            				"AND price = 5000" + 
            				"\r\nAND currencyUnitID = " + defaultCurrencyUnitID +
            				"\r\nAND purchaseOrderNumber = 'PO1'"
            		)
            );

            // remove record and make sure it goes away
            info.remove();                        
            // This count has no WHERE clause, so it passes only if the whole table is empty after
            // the removal, not just this bib and site.
            assertEquals("Entity did not remove record",0,DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo"));

        } finally {
            // be sure to get rid of test data
            setup.removeAdds();
        }
    }

    /**
     * Same column values as testCreate, but written through the TestBibTextbookUnlimitedCopyInfo
     * helper: the fields are set on the helper first and the row is written when setup.add is
     * called.
     */
    public void testCreateFromVO() throws Exception {

    	Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();
            
            TestTextbook tb = TestTextbook.getInstance();
            setup.add(tb);
            //make a new budget category
            TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
            setup.add(bc);
                       
            TestBibTextbookUnlimitedCopyInfo info = TestBibTextbookUnlimitedCopyInfo.getInstance(tb,setup.getSiteID());

			Long defaultCurrencyUnitID = CurrencyUnitSpecs
					.getCurrencyUnitIDForCharacterCode("CAD");
            info.setBudgetCategoryID(bc.getTextbookBudgetCategoryID());
            info.setPrice(new Long(5000));
            info.setCurrencyUnitID(defaultCurrencyUnitID);
            info.setPurchaseOrderNumber("PO1");

            // Adding after the setters means the insert already carries the budget category,
            // price, currency and PO number, which the following query checks in a single row.
            setup.add(info);
            assertEquals("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),
            		"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo \r\n" +
    				"WHERE bibID = " + tb.getBibID() + " AND siteID = " + siteID + "\r\n" +
    				"AND budgetCategoryID = " + bc.getTextbookBudgetCategoryID() + "\r\n" +
    				"AND price = 5000" +
    				"\r\nAND currencyUnitID = " + defaultCurrencyUnitID +
    				"\r\nAND purchaseOrderNumber = 'PO1'"));

            // remove record and make sure it goes away
            info.remove();
            assertEquals("Entity did not remove record",0,DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo"));

        } finally {
            // be sure to get rid of test data
            setup.removeAdds();
        }
    }

    /**
     * Looks the row up by a BibTextbookUnlimitedCopyInfoPK built from bibID and siteID and checks
     * that the key returned by getPK() carries both parts back.
     */
    public void testFindByPrimaryKey() throws Exception {
    	
    	Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();
            TestTextbook tb = TestTextbook.getInstance();
            setup.add(tb);
            TestBibTextbookUnlimitedCopyInfo info = TestBibTextbookUnlimitedCopyInfo.getInstance(tb,setup.getSiteID());

            setup.add(info);
            
            BibTextbookUnlimitedCopyInfo e = BibTextbookUnlimitedCopyInfo.findByPrimaryKey(
            		new BibTextbookUnlimitedCopyInfoPK(tb.getBibID(), siteID));

                // getPK() is cast to the composite key type so its two parts can be read
                // separately.
                BibTextbookUnlimitedCopyInfoPK pk = (BibTextbookUnlimitedCopyInfoPK)e.getPK();
    			assertEquals("Wrong bibID",tb.getBibID(),pk.getBibID());
    			assertEquals("Wrong siteID",siteID,pk.getSiteID());

    	} finally {
    		setup.removeAdds();
    	}
    }

    /**
     * Checks the helper's own getters first, then that findByBibIDSiteID returns an entity with
     * the same bib and site.
     */
    public void testFindByBibIDSiteID() throws Exception {
    	
    	Long siteID = setup.getSiteID();

        try {
        	
            setup.trackAdds();
            TestTextbook tb = TestTextbook.getInstance();
            setup.add(tb);
            TestBibTextbookUnlimitedCopyInfo info = TestBibTextbookUnlimitedCopyInfo.getInstance(tb,setup.getSiteID());

            setup.add(info);
            assertEquals("vo is not returning correct value",siteID,info.getSiteID());
            assertEquals("vo is not returning correct value",tb.getBibID(),info.getBibID());
            BibTextbookUnlimitedCopyInfo e = BibTextbookUnlimitedCopyInfo.findByBibIDSiteID(tb.getBibID(), siteID);
            assertEquals("Wrong bibID",tb.getBibID(),e.getBibID());
            assertEquals("Wrong siteID",siteID,e.getSiteID());

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Removing the textbook through removeTextbookAndSupplements must also delete its
     * unlimited-copy info row.
     */
    public void testCascadeDeleteFromBibTextbook() throws Exception {
    	Long siteID = setup.getSiteID();
            try {
                setup.trackAdds();

                // Add unlimited copy info for this textbook. It should cascade delete.
                TestTextbook tb = TestTextbook.getInstance();
                setup.add(tb);
                
                // The row is created through the entity rather than setup.add; the cascade from
                // the textbook is what the final count checks.
                BibTextbookUnlimitedCopyInfo info = BibTextbookUnlimitedCopyInfo.create(tb.getBibID(), siteID);

                // make sure this woked
                assertEquals("Entity did not write record",
                                1, 
                                DbUtil.getQueryCount(
                				setup.getConnection(), 
                				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo WHERE bibID = " + tb.getBibID() + " AND siteID = " + siteID
                                )
                );

                // now remove the textbook and make sure it removes the info
                 setup.removeTextbookAndSupplements(tb);
                // Counts by siteID only, so any other unlimited-copy row at the test site would
                // also make this fail.
                assertEquals("Cascade did not remove record",
                                0, 
                                DbUtil.getQueryCount(
                				setup.getConnection(), 
                				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo WHERE siteID = " + siteID
                                )
                );

            } finally {
                // be sure to get rid of test data
                setup.removeAdds();
            }

        }

    /**
     * Uses its own TestSiteTextbook site because the site is deleted partway through; the textbook
     * is added at that site and the info row must vanish with it.
     */
    public void testCascadeDeleteFromSite() throws Exception {

        try {
            setup.trackAdds();

            // Add unlimited copy info for this textbook at a site. It should cascade delete.
            TestSiteTextbook site = TestSiteTextbook.getInstance();
            setup.add(site);
            TestTextbook tb = TestTextbook.getInstance();
            setup.add(tb, site);
            
            BibTextbookUnlimitedCopyInfo info = BibTextbookUnlimitedCopyInfo.create(tb.getBibID(), site.siteID);

            // make sure this woked
            assertEquals("Entity did not write record",
                            1, 
                            DbUtil.getQueryCount(
            				setup.getConnection(), 
            				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo WHERE bibID = " + tb.getBibID() + " AND siteID = " + site.siteID
                            )
            );

            // now remove the site and make sure it removes the info
            setup.removeSiteBackDoor(site.siteID);
            // The site was removed through removeSiteBackDoor just before this; a count of zero
            // for its siteID shows the delete reached this table.
            assertEquals("Cascade did not remove record",
                            0, 
                            DbUtil.getQueryCount(
            				setup.getConnection(), 
            				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo WHERE siteID = " + site.siteID
                            )
            );

        } finally {
            // be sure to get rid of test data
            setup.removeAdds();
        }

    }

    /**
     * A currency unit ID of -1 must be rejected on update, which shows currencyUnitID is checked
     * as a foreign key.
     */
    public void testCurrencyUnitIDIsFK()  throws Exception {
    	
    	Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();

            TestTextbook tb = TestTextbook.getInstance();
            setup.add(tb);
            
            BibTextbookUnlimitedCopyInfo info = BibTextbookUnlimitedCopyInfo.create(tb.getBibID(), siteID);

            assertEquals(
            		"Entity did not write record", 
            		1, 
            		DbUtil.getQueryCount(
            				setup.getConnection(), 
            				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo WHERE bibID = " + tb.getBibID() + " AND siteID = " + siteID
            		)
            );

            Long badCurrencyUnitID = new Long(-1);
            // Price is set as well: testCurrencyUnitIDOnlyIfPrice shows that a null price clears
            // the currency unit, so a price goes with the bad ID to keep it from being cleared.
            info.setPrice(new Long(5000));
            info.setCurrencyUnitID(badCurrencyUnitID);
           
            // Any exception from the update counts as the expected rejection; reaching fail()
            // means the -1 ID was accepted.
            try {
            	info = EJBHelper.update(info);
        		fail("THis should not work!");
        	} catch (Exception ex) {

        	}
            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Same pattern as the currency test, for budgetCategoryID set to -1 with no price involved.
     */
    public void testBudgetCategoryIDIsFK()  throws Exception {
    	
    	Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();

            TestTextbook tb = TestTextbook.getInstance();
            setup.add(tb);
            
            BibTextbookUnlimitedCopyInfo info = BibTextbookUnlimitedCopyInfo.create(tb.getBibID(), siteID);

            assertEquals(
            		"Entity did not write record", 
            		1, 
            		DbUtil.getQueryCount(
            				setup.getConnection(), 
            				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo WHERE bibID = " + tb.getBibID() + " AND siteID = " + siteID
            		)
            );

            Long badBudgetCategoryID = new Long(-1);
            info.setBudgetCategoryID(badBudgetCategoryID);
           
            try {
            	info = EJBHelper.update(info);
        		fail("This should not work!");
        	} catch (Exception ex) {

        	}
            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Expects create to be rejected for the bib set up by TestTextbookBibAndCopy.
     */
    public void testInsertTrigger()  throws Exception {
    	
    	Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();

            TestTextbookBibAndCopy tc = new TestTextbookBibAndCopy();
            setup.add(tc);
            
            // Any exception passes; if create returns normally, fail() ends the test.
            try{
	            BibTextbookUnlimitedCopyInfo info = BibTextbookUnlimitedCopyInfo.create(tc.getBibID(), siteID);
	            fail("This should not work!");

            }catch(Exception ex){
            	//good
            }
           
            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Checks that currencyUnitID follows price: a price of 5000 with no currency gets the default
     * currency unit, and setting the price back to null clears it.
     */
    public void testCurrencyUnitIDOnlyIfPrice()  throws Exception {
    	
    	Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();
            
            TestTextbook tb = TestTextbook.getInstance();
            setup.add(tb);
            //make a new budget category
            TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
            setup.add(bc);
            
            BibTextbookUnlimitedCopyInfo info = BibTextbookUnlimitedCopyInfo.create(tb.getBibID(), siteID);

            assertEquals(
            		"Entity did not write record", 
            		1, 
            		DbUtil.getQueryCount(
            				setup.getConnection(), 
            				"SELECT COUNT(*) FROM BibTextbookUnlimitedCopyInfo WHERE bibID = " + tb.getBibID() + " AND siteID = " + siteID
            		)
            );
            
            info.setPrice(new Long(5000));
 
            info = EJBHelper.update(info);

            // The expected value is read from CurrencyUnitSpecs at run time, so it matches that
            // database's default.
            Long defaultCurrencyUnitID = CurrencyUnitSpecs.getDefaultCurrencyUnitID();
        	assertEquals("It should default the currency unit", defaultCurrencyUnitID, info.getCurrencyUnitID());

            // Re-reading after this update shows the currency unit is removed together with the
            // price.
            info.setPrice(null);
        	
        	info = EJBHelper.update(info);
        	assertNull("It should remove currency unit", info.getCurrencyUnitID());
            
        
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Runs this test case.
     */
    public static void main (String[] args)
    throws Exception {
    	// Hands this class name to DestinyTestRunner so the tests can be started from the command
    	// line.
    	String testCaseName[] = { BibTextbookUnlimitedCopyInfoTest.class.getName() };
    	DestinyTestRunner.main(testCaseName);
    }

    /**
     * Suite for unit testing.
     */
    public static Test suite(){
    	// test_type is read from the system properties; the returned EntityTestSetup wraps the
    	// chosen suite and is also stored in the static setup that each test method reads.
    	String testType = System.getProperty("test_type");

    	TestSuite newSuite = new TestSuite();
    	if (testType == null && newSuite != null && newSuite.countTestCases() >= 1)
    	{
    		setup = new EntityTestSetup(newSuite);
    	} else {
    		// getSpecificTestMethods collects this class's test methods into the suite that
    		// EntityTestSetup then wraps.
    		newSuite = getSpecificTestMethods(BibTextbookUnlimitedCopyInfoTest.class);
    		setup = new EntityTestSetup(newSuite);
    	}
    	return setup;
    }

}
