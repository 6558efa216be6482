/*
 * Exercises TextbookLedger persistence and its finders against a live database through EJBHelper.
 * Each test calls setup.trackAdds, registers fixture rows with setup.add, creates ledgers that
 * reference those fixtures, and checks what the finders or reloads return. In the finally block
 * the ledgers are deleted and then setup.removeAdds removes the tracked fixtures. The static setup
 * field is created in suite(), which wraps the chosen tests in an EntityTestSetup, so the tests
 * need suite() to have run first. After each test, tearDown also deletes every Returns found by
 * Returns.findAllForState.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestPartialInventoryHistory;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestStateParticipatingSite;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TextbookLedgerTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    

    /**
     * Shared fixture helper, assigned only in suite(); every test calls trackAdds, add,
     * getConnection or removeAdds on it, so it must be set before any test method runs.
     */
    private static EntityTestSetup setup;

    /**
     * Constructor for TextbookLedgerTest.
     * 
     * @param name the name of the test
     */
    public TextbookLedgerTest(String name) {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }
    
    @Override
    public void tearDown() throws Exception {
        // remove all state returns
    	Collection<Returns> newReturns = Returns.findAllForState();
    	Iterator<Returns> i = newReturns.iterator();
    	while(i.hasNext()) {
    		Returns r = i.next();
    		EJBHelper.delete(r);
    	}
    	
        super.tearDown();
    }
    
    /**
     * Test findByPrimaryKey
     */
    public void testFindByPrimaryKey() throws Exception {
        // TODAY is later compared with the reloaded value using assertEquals, so the stored
        // timestamp must come back equal to the value written.
        final java.sql.Timestamp TODAY = TimestampHelper.getNow();
        final int FISCAL_YEAR = 2008;
        final String NOTE = "This is a note";
        final long AMOUNT = 5000;

        // Everything registered after trackAdds is removed in the finally block by removeAdds,
        // even when an assertion fails partway through.
        try
        {
            // track everything we're going to add
            setup.trackAdds();
            
            // setup TestStateParticipatingSite
            TestStateParticipatingSite stateSite = TestStateParticipatingSite.getInstance();
            setup.add(stateSite);
            
            // setup TestPatron
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            
            // setup TestPartialInventoryHistory
            TestPartialInventoryHistory inventory = TestPartialInventoryHistory.getInstance(patron.getUserID());
            setup.add(inventory);
            
            // setup textbook copy
            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            setup.add(textCopy);
            
            // setup TestAudit
            TestAudit audit = TestAudit.create(3);
            // The audit points at the textbook copy and the patron created above, and the ledger
            // below points at the audit, the inventory, the state site and the patron.
            audit.setCopyID(textCopy.getCopyID());
            audit.setOriginatorUserID(patron.getUserID());
            setup.add(audit);
            
            // create a Ledger
            TextbookLedger ledger = new TextbookLedger();
            // Record type 1 is the same type that the inventory-ledger finder test treats as an
            // inventory ledger.
            ledger.setAuditID(audit.getAuditID());
            ledger.setAmount(AMOUNT);
            ledger.setDateCreated(TODAY);
            ledger.setFiscalYear(FISCAL_YEAR);
            ledger.setInventoryID(inventory.getPartialID());
            ledger.setNote(NOTE);
            ledger.setRecordType(1);
            ledger.setStateSiteID(stateSite.getStateSiteID());
            ledger.setUserID(patron.getUserID());
            ledger.setUserLoginID(patron.getLoginID());
            ledger.setDescription("my ledger description");
            // The instance returned by create replaces the local one, so the later getPK and
            // update calls use the persisted ledger.
            ledger = EJBHelper.create(ledger);	
            
            // creating the ledger archives the parent state site
            long count = DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) " +
                    "FROM StateParticipatingSiteArchive " +
                    "WHERE StateSiteID = " + stateSite.getStateSiteID());                   
            // Exactly one StateParticipatingSiteArchive row is expected for this state site after
            // a single ledger create, so a second archive write, or none, fails here.
            assertEquals("Wrong number of archive records", 1L, count);
           
            // lookup the Ledger using the EJB.
            TextbookLedger newLedger = (TextbookLedger) EJBHelper.findByPK(
                    TextbookLedger.class, ledger.getPK());

            // check all fields
            assertEquals(audit.getAuditID(),  newLedger.getAuditID());
            // Each field read back through findByPK must match what was set before create,
            // including the login ID and the description.
            assertEquals(AMOUNT, newLedger.getAmount());
            assertEquals(TODAY, newLedger.getDateCreated());
            assertEquals(FISCAL_YEAR, newLedger.getFiscalYear());
            assertEquals(inventory.getPartialID(), newLedger.getInventoryID());
            assertEquals(NOTE, newLedger.getNote());
            assertEquals(1, newLedger.getRecordType()); 
            assertEquals(stateSite.getStateSiteID(), newLedger.getStateSiteID());
            assertEquals(patron.getUserID(), newLedger.getUserID());
            assertEquals(patron.getLoginID(), newLedger.getUserLoginID());
            assertEquals("my ledger description", newLedger.getDescription()); 
        
            // update ledger 
            final long AMOUNT2 = 6000L;
            // The amount changes from 5000 to 6000; after update, a fresh findByPK must return
            // 6000, which shows the change was stored and not only held in the local object.
            ledger.setAmount(AMOUNT2);
            ledger = EJBHelper.update(ledger);
            
            // check with new ejb
            newLedger = (TextbookLedger) EJBHelper.findByPK(
                    TextbookLedger.class, ledger.getPK());
            assertEquals(AMOUNT2, newLedger.getAmount());
            
            // Remove ledger
            EJBHelper.deleteNoThrow(ledger);   
            
        } finally {
            // remove everything that was added
            setup.removeAdds();
        }        
    }

    /**
     * Test findLastInventoryLedgerByStateSiteID
     */
    public void testFindLastLedgerByStateSiteID() throws Exception {
        final java.sql.Timestamp TODAY = TimestampHelper.getNow();
        // LAST_WEEK, yesterday and TODAY give three distinct creation dates, so the finder's
        // choice depends on both date and record type.
        final java.sql.Timestamp LAST_WEEK = TimestampHelper.gimmeAWeekAgo();
        final int FISCAL_YEAR = 2008;
        final String NOTE = "This is a note";
        final long AMOUNT = 5000;

        // Declared outside the try so the finally block can delete whichever ledgers were created.
        TextbookLedger ledger = null;
        TextbookLedger ledger2 = null;
        TextbookLedger ledgerNotInv = null;

        try
        {
            // track everything we're going to add
            setup.trackAdds();
            
            // setup TestStateParticipatingSite
            TestStateParticipatingSite stateSite = TestStateParticipatingSite.getInstance();
            setup.add(stateSite);
            
            // setup TestPatron
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            
            // setup TestPartialInventoryHistory
            TestPartialInventoryHistory inventory = TestPartialInventoryHistory.getInstance(patron.getUserID());
            setup.add(inventory);
            
            // setup textbook copy
            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            setup.add(textCopy);
            
            // setup TestAudit
            TestAudit audit = TestAudit.create(3);
            audit.setCopyID(textCopy.getCopyID());
            audit.setOriginatorUserID(patron.getUserID());
            setup.add(audit);
            
            // create an inventory Ledger
            ledger = new TextbookLedger();
            ledger.setAuditID(audit.getAuditID());
            ledger.setAmount(AMOUNT);
            // Inventory ledger (record type 1) dated yesterday; it is the one the finder is
            // expected to return.
            ledger.setDateCreated(TimestampHelper.getYesterday());
            ledger.setFiscalYear(FISCAL_YEAR);
            ledger.setInventoryID(inventory.getPartialID());
            ledger.setNote(NOTE);
            ledger.setRecordType(1);
            ledger.setStateSiteID(stateSite.getStateSiteID());
            ledger.setUserID(patron.getUserID());
            ledger.setUserLoginID(patron.getLoginID());
            ledger.setDescription("my ledger description");
            ledger = EJBHelper.create(ledger);
            
            // create a newer ledger that is not of type inventory
            ledgerNotInv = new TextbookLedger();
            ledgerNotInv.setAuditID(audit.getAuditID());
            ledgerNotInv.setAmount(AMOUNT);
            // This type-4 ledger is the newest of the three, so a finder that ignored record type
            // would return it instead of the expected ledger.
            ledgerNotInv.setDateCreated(TODAY);
            ledgerNotInv.setFiscalYear(FISCAL_YEAR);
            ledgerNotInv.setInventoryID(inventory.getPartialID());
            ledgerNotInv.setNote(NOTE);
            ledgerNotInv.setRecordType(4);
            ledgerNotInv.setStateSiteID(stateSite.getStateSiteID());
            ledgerNotInv.setUserID(patron.getUserID());
            ledgerNotInv.setUserLoginID(patron.getLoginID());
            ledgerNotInv.setDescription("my ledger description");
            ledgerNotInv = EJBHelper.create(ledgerNotInv);
            
            // create an older inventory Ledger
            ledger2 = new TextbookLedger();
            ledger2.setAuditID(audit.getAuditID());
            ledger2.setAmount(AMOUNT);
            // Older type-1 ledger: it matches on type but loses on date to yesterday's ledger.
            ledger2.setDateCreated(LAST_WEEK);
            ledger2.setFiscalYear(FISCAL_YEAR);
            ledger2.setInventoryID(inventory.getPartialID());
            ledger2.setNote(NOTE);
            ledger2.setRecordType(1);
            ledger2.setStateSiteID(stateSite.getStateSiteID());
            ledger2.setUserID(patron.getUserID());
            ledger2.setUserLoginID(patron.getLoginID());
            ledger2.setDescription("my ledger description");
            ledger2 = EJBHelper.create(ledger2);
            
            // Among the type-1 ledgers for this site (yesterday and last week) the newest is
            // yesterday's, so the result must be ledger; the type-4 ledger dated today must be
            // skipped.
            TextbookLedger result = TextbookLedger.findLastInventoryLedgerByStateSiteID(stateSite.getStateSiteID());
            
            assertEquals("should find last ledger of type inventory", ledger.getLedgerID(), result.getLedgerID());
            
            
        } finally {
            // The ledgers hold IDs of the audit, inventory, patron and state site, so they are
            // deleted before removeAdds removes those fixtures.
            EJBHelper.deleteNoThrow(ledger);
            EJBHelper.deleteNoThrow(ledger2);
            EJBHelper.deleteNoThrow(ledgerNotInv);
            // remove everything that was added
            setup.removeAdds();
        }        
    }
    
    /**
     * Test findByStateSiteID
     */
    public void testFindByStateSiteID() throws Exception {
        final java.sql.Timestamp TODAY = TimestampHelper.getNow();
        // YESTERDAY is one day before now, so the two ledgers for the first site have different
        // creation dates and a checkable order.
        final java.sql.Timestamp YESTERDAY = TimestampHelper.addDaysToNow(-1);
        final int FISCAL_YEAR = 2008;
        final long AMOUNT = 5000;

        // Each created ledger is kept so the finally block can delete all of them.
        TextbookLedger ledger1 = null;
        TextbookLedger ledger2 = null;
        TextbookLedger ledger3 = null;

        try
        {
            // track everything we're going to add
            setup.trackAdds();
            
            // setup TestStateParticipatingSite
            TestStateParticipatingSite stateSite = TestStateParticipatingSite.getInstance();
            setup.add(stateSite);
            
            // setup TestStateParticipatingSite 2
            TestStateParticipatingSite stateSite2 = TestStateParticipatingSite.getInstance();
            // A second state site, so a ledger that the site filter must exclude can be created.
            setup.add(stateSite2);
            
            // (ledger1) first state site, today
            TextbookLedger ledger = new TextbookLedger();
            // These ledgers set only amount, date, fiscal year, record type, state site and
            // description; no audit, user or inventory is attached.
            ledger.setAmount(AMOUNT);
            ledger.setDateCreated(TODAY);
            ledger.setFiscalYear(FISCAL_YEAR);
            ledger.setRecordType(1);
            ledger.setStateSiteID(stateSite.getStateSiteID());
            ledger.setDescription("blah");
            ledger = EJBHelper.create(ledger);
            // The ledger variable is reused for each create, so each persisted result is saved
            // here for the finally block.
            ledger1 = ledger;
            
            // (ledger2) first state site, yesterday
            ledger = new TextbookLedger();
            ledger.setAmount(AMOUNT);
            ledger.setDateCreated(YESTERDAY);
            ledger.setFiscalYear(FISCAL_YEAR);
            ledger.setRecordType(1);
            ledger.setStateSiteID(stateSite.getStateSiteID());
            ledger.setDescription("blah");
            ledger = EJBHelper.create(ledger);
            ledger2 = ledger;
            
            // (ledger3) second state site, must not be found
            ledger = new TextbookLedger();
            ledger.setAmount(AMOUNT);
            ledger.setDateCreated(YESTERDAY);
            ledger.setFiscalYear(FISCAL_YEAR);
            ledger.setRecordType(1);
            // Only this ledger uses stateSite2; finding it under the first site would make the
            // count 3.
            ledger.setStateSiteID(stateSite2.getStateSiteID());
            ledger.setDescription("blah");
            ledger = EJBHelper.create(ledger);
            ledger3 = ledger;
            
            // Two matches are expected, ledger1 and ledger2; ledger3 belongs to the other site.
            Collection<TextbookLedger> coll = TextbookLedger.findByStateSiteID(stateSite.getStateSiteID());
            assertEquals("Wrong number of ledgers", 2, coll.size());

            Iterator<TextbookLedger> iter = coll.iterator();
            // The order is asserted: yesterday's ledger first, then today's, so the finder must
            // return the first site's ledgers oldest first.
            ledger = iter.next();
            assertEquals(YESTERDAY, ledger.getDateCreated());
            assertEquals(stateSite.getStateSiteID(), ledger.getStateSiteID());
            
            ledger = iter.next();
            assertEquals(TODAY, ledger.getDateCreated());
            assertEquals(stateSite.getStateSiteID(), ledger.getStateSiteID());
            
        } finally {
            // All three ledgers reference the state sites, so they are deleted before removeAdds
            // removes those sites.
            EJBHelper.deleteNoThrow(ledger1);
            EJBHelper.deleteNoThrow(ledger2);
            EJBHelper.deleteNoThrow(ledger3);
            // remove everything that was added
            setup.removeAdds();
        }        
    }

    /**
     * Test that creating and updating a ledger sets the fine currency unit
     */
     public void testCreateAndUpdateUsesFineCurrencyUnit() throws Exception {
         TextbookLedger tl_1 = null;
         TextbookLedger tl_2 = null;

         try {
             // track everything we're going to add
             setup.trackAdds();

             // We need three distinct currencyUnits for the test
             Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
             assertNotNull("currencyUnitID_USD", currencyUnitID_USD);
             Long currencyUnitID_GBP = CurrencyUnit.findByCharacterCode("GBP").getCurrencyUnitID();
             assertNotNull("currencyUnitID_GBP", currencyUnitID_GBP);
             Long currencyUnitID_EUR = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
             assertNotNull("currencyUnitID_EUR", currencyUnitID_EUR);
             // GBP must differ from both USD and EUR, so a ledger ending up with USD cannot be
             // confused with the EUR or GBP cases below.
             assertFalse("USD must be different ID than GBP", currencyUnitID_USD.equals(currencyUnitID_GBP));
             assertFalse("GBP must be different ID than EUR", currencyUnitID_GBP.equals(currencyUnitID_EUR));
             
             // Test State Institution
             TestStateParticipatingSite sps = TestStateParticipatingSite.getInstance();
             setup.add(sps);

             // Create TextbookLedger
             tl_1 = new TextbookLedger();
             tl_1.setStateSiteID(sps.getStateSiteID());
             tl_1.setDateCreated(TimestampHelper.getNow());
             tl_1.setFiscalYear(2010);
             // No currency unit is set before create, so the value checked next comes from the
             // create path.
             tl_1.setRecordType(3);
             tl_1.setDescription("XYZ");
             tl_1.setAmount(12345L);
             // After create the ledger must carry the USD currency unit ID, although the test
             // never set one.
             tl_1 = EJBHelper.create(tl_1);
             
             // The currencyUnitID should be automatically set to the default (of USD)
             assertEquals("default fine currency unit ID should be USD", currencyUnitID_USD, tl_1.getCurrencyUnitID());
             
             // Change the fine currency ID to another currency unit ID (EUR)
             tl_1.setCurrencyUnitID(currencyUnitID_EUR);
             // An explicit EUR ID set before update must be kept as written.
             tl_1 = EJBHelper.update(tl_1);
             assertEquals("fine currency unit ID should be EUR", currencyUnitID_EUR, tl_1.getCurrencyUnitID());
             
             // Setting the fine currency ID to null on update resets it
             // to the default for the site (USD in this case)
             tl_1.setCurrencyUnitID(null);
             // Clearing the currency unit to null and updating must put USD back, as on create.
             tl_1 = EJBHelper.update(tl_1);
             assertEquals("fine currency unit ID should be USD", currencyUnitID_USD, tl_1.getCurrencyUnitID());


             // Change the district's default fine currency unit ID to GBP
             TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("fr,FR, ");
             // The district configuration is given GBP as its fine currency and registered with
             // setup, so removeAdds deletes it at the end.
             configDistrict.setFineCurrencyUnitID(currencyUnitID_GBP);
             setup.add(configDistrict);

             // Create TextbookLedger
             tl_2 = new TextbookLedger();
             // tl_2 uses the same state site as tl_1 and is created only after the district
             // default has been changed to GBP.
             tl_2.setStateSiteID(sps.getStateSiteID());
             tl_2.setDateCreated(TimestampHelper.getNow());
             tl_2.setFiscalYear(2010);
             tl_2.setRecordType(3);
             tl_2.setDescription("XYZ");
             tl_2.setAmount(12345L);
             
             // The ledger still gets USD despite the district default of GBP
             tl_2 = EJBHelper.create(tl_2);
             // The ledger is still expected to carry USD after the district default was set to
             // GBP.
             assertEquals("default fine currency unit ID should be USD", currencyUnitID_USD, tl_2.getCurrencyUnitID());
             
         } finally {
             // Each ledger is removed only when it was created, because an early failure leaves
             // the variable null; this test uses removeNoThrow where the other tests use
             // deleteNoThrow.
             if (tl_1 != null)
                 EJBHelper.removeNoThrow(tl_1);
             if (tl_2 != null)
                 EJBHelper.removeNoThrow(tl_2);

             // remove everything that was added
             setup.removeAdds();
         }
     }

    /**
     * Utility method - Main method to run test from command line in IDE.
     */
    public static void main(String[] args) throws Exception {
        // Logging is configured first, and then DestinyTestRunner is given this class's name so
        // the tests run from an IDE.
        DestinyConfigurator.configure();
        final String[] testCaseName = {TextbookLedgerTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Utility method - Main suite method to run test from command line via junit.
     */
    public static Test suite() {
        // The test_type system property decides whether the hand-built single-test suite is kept.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // By default only testCreateAndUpdateUsesFineCurrencyUnit is added.
        newSuite.addTest(new TextbookLedgerTest("testCreateAndUpdateUsesFineCurrencyUnit"));
        
        // When test_type is set, the suite is replaced by whatever getSpecificTestMethods returns
        // for this class.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            newSuite = getSpecificTestMethods(TextbookLedgerTest.class);

        // The chosen suite is wrapped in EntityTestSetup and the wrapper is stored in the static
        // field that every test method uses.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
