/*
 * Checks how FineSpecs.getAdjustedPriceAndCurrencyUnitID turns a Copy into a four-slot Long array:
 * full price at index 0, prorated price at 1, currency unit ID at 2 and a price-basis code at 3.
 * Each test opens a tracking window on the shared static EntityTestSetup and may change the
 * current site's fine settings. It then prices a library bib/copy, textbook bib/copy or asset/item
 * fixture and hands these objects to setup. Next it reloads the Copy by primary key, sometimes
 * sets and persists a collection type, calls the method with or without a percentage, and closes
 * the window with removeAdds in a finally block. suite() builds the test list and wraps it in the
 * EntityTestSetup stored in the static field, and every test method reads that field, so the
 * methods need to run through suite(). main passes the class name to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Every test follows the same order: trackAdds, configure and add fixtures, reload the Copy, call
 * FineSpecs, assert all four slots, removeAdds in finally. In the expectations, the prorated price
 * is the full price scaled by a condition factor when proration is on, and by the percentage
 * argument over 100 when one is given. A fractional result is always asserted as the next whole
 * unit: 1001 at 50 gives 500.5 and is expected as 501, and 1001 at 51 gives 510.51 and is expected
 * as 511.
 */
public final class FineSpecsTest extends DestinyTestCase
{   public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    ////////////////////////////////////////////////////////////////////////////
    /////////////////////// TEST FIXTURE ///////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    /** Creates a new instance of FineSpecsTest */
    public FineSpecsTest(String name)
    {   super(name);
    }

    /**
     * Adds nothing beyond the superclass. Fixtures are created inside each test's own
     * trackAdds/removeAdds window, so cleanup happens per test method rather than per class.
     */
    @Override
    public void setUp() throws Exception
    {   super.setUp();
    }

    /**
     * Only delegates to the superclass. Removing the rows a test added is done by that test's
     * finally block, not here.
     */
    @Override
    public void tearDown() throws Exception
    {   super.tearDown();
    }

    ////////////////////////////////////////////////////////////////////////////
    //////////////////////// TEST CASES ////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    public void testGetAdjustedPriceAndCurrencyUnitID_NullCopy() throws Exception
    {   try
        {   setup.trackAdds();
            
            // The inner try holds the expected exception so the outer finally still runs
            // removeAdds, even though nothing is added. Both arguments are null. The catch checks
            // only the end of the message through StringHelper.endsWith, so any prefix the
            // exception puts before "Copy cannot be null." does not affect the result.
            try
            {   FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, null);
                // Reached only when the call returns normally, which means the null copy was not
                // rejected and the test must fail.
                fail("Should have thrown BaseException");
            }
            catch (BaseException ex)
            {   assertTrue("Incorrect message", StringHelper.endsWith(ex.getMessage(), "Copy cannot be null."));
            }
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Baseline library copy. It has price 1000 in the default fine currency, the site settings are
     * untouched, the collection type is left as the fixture created it, and the two-argument
     * overload is used. The expected result is 1000 for both full and prorated price, the item
     * purchase price basis, and defaultFineCurrencyUnitID. No percentage and no proration setting
     * means slot 1 equals slot 0.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_LibraryCopy() throws Exception
    {   try
        {   setup.trackAdds();
            
            // getInstance builds the bib and copy fixtures. The price and currency are set on the
            // fixture's copy before setup.add, because add is the step that hands the fixture to
            // the shared setup for this test.
            TestBibAndCopy bc = TestBibAndCopy.getInstance();
            bc.getTestCopy().setPrice(1000L);
            // The copy takes a currency character code, yet slot 2 is compared with the numeric
            // defaultFineCurrencyUnitID. So the expected result needs the method to resolve the
            // copy's code to a unit ID.
            bc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            setup.add(bc);

            // The ID is read from the fixture after setup.add. The method under test receives this
            // freshly loaded entity, not the fixture object.
            Copy copy = Copy.findByPrimaryKey(bc.getTestCopy().getCopyID());
            
            // The first argument is null in every call in this class. The two-argument form
            // supplies no percentage.
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            // The length is checked before any index is read, so a shorter array fails here with a
            // clear message instead of an ArrayIndexOutOfBoundsException on a later assertion.
            assertEquals("result must have 4 elements", 4, result.length);
            // Slot 3 is compared with FineSpecs constants. This slot tells which source the price
            // came from, which matters when two sources hold the same amount.
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            // Same as the full price: nothing in this test asks for scaling.
            assertEquals("prorated price", Long.valueOf(1000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.defaultFineCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Same 1000 copy, but the three-argument overload passes 50. The full price stays 1000 while
     * the prorated price becomes 1000 × 50 / 100 = 500. Basis and currency match the two-argument
     * test, so the percentage affects only slot 1.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_LibraryCopyApplyPercentage() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestBibAndCopy bc = TestBibAndCopy.getInstance();
            bc.getTestCopy().setPrice(1000L);
            bc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            setup.add(bc);

            Copy copy = Copy.findByPrimaryKey(bc.getTestCopy().getCopyID());
            
            // The percentage is a Long. Passing 50L here contrasts with the null passed in later
            // tests, where the prorated value equals the full price.
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, 50L);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            // 1000 × 50 / 100 comes out whole, so no rounding is involved in this expectation.
            assertEquals("prorated price", Long.valueOf(500), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.defaultFineCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Same priced copy, but after reloading, its collection type is set to 2 and EJBHelper.update
     * is called before FineSpecs sees it. All four slots are expected to match the untyped library
     * copy test: 1000, 1000, purchase price basis, defaultFineCurrencyUnitID.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_MediaCopy() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestBibAndCopy bc = TestBibAndCopy.getInstance();
            bc.getTestCopy().setPrice(1000L);
            bc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            setup.add(bc);

            Copy copy = Copy.findByPrimaryKey(bc.getTestCopy().getCopyID());
            // The collection type is changed on the loaded entity, after setup.add, so the fixture
            // creation is not affected by it.
            copy.setCollectionType(2);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            assertEquals("prorated price", Long.valueOf(1000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.defaultFineCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Asset/item fixture. The item price is 1000 and the currency is set directly as a unit ID
     * rather than a character code. The collection type is 4 and the site settings are untouched.
     * The expectation is the item purchase price basis, with 1000 for both full and prorated
     * price.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_AssetItem() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestAssetAndItem ai = TestAssetAndItem.getInstance();
            ai.item.setPrice(1000L);
            ai.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            setup.add(ai);

            // The Copy is looked up through the item's copy ID, so the entity passed to FineSpecs
            // is the one tied to the asset item.
            Copy copy = Copy.findByPrimaryKey(ai.item.getCopyID());
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            assertEquals("prorated price", Long.valueOf(1000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.defaultFineCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }

    /**
     * Site mode createFinesUsing 0, proration off, and neither title nor copy has a price or
     * currency. The expected result is the undefined basis, 0 for both prices, and a null
     * currency. The empty case yields zeros rather than nulls in the price slots, but null in the
     * currency slot.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleNoProrate_TitleHasNoPriceAndCopyHasNoPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            // Loads the settings for the site that setup uses. The setters below change this
            // object, and setup.add must come before the FineSpecs call because the expected basis
            // depends on these flags.
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            // With proration off, the condition set on the copy later does not reduce the price in
            // any of the NoProrate tests.
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            // The title's price and its currency code are cleared together, so the title offers no
            // usable price in this test.
            tbc.getTestBib().setReplacementPrice(null);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(null);
            tbc.getTestCopy().setPrice(null);
            tbc.getTestCopy().setCurrencyCode(null);
            // Condition 2 is also used by the Prorate tests, where it halves the price. Here
            // proration is off, so it has no effect on the expected values.
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
                        
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_UNDEFINED, result[3]);
            assertEquals("full price", Long.valueOf(0), result[0]);
            assertEquals("prorated price", Long.valueOf(0), result[1]);
            // With null as the expected value, assertEquals passes only when slot 2 is null. A
            // default currency filled in for the empty case would fail this test.
            assertEquals("currencyUnitID", null, result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }

    /**
     * Mode 0, proration off. The title has 10000 and the copy has no price. The replacement price
     * basis is expected, with 10000 for both full and prorated price. The currency is compared
     * with getDefaultCurrencyUnitID, the accessor used by all the textbook and asset tests below,
     * rather than defaultFineCurrencyUnitID.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleNoProrate_TitleHasPriceAndCopyHasNoPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(10000L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(null);
            tbc.getTestCopy().setCurrencyCode(null);
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(10000), result[0]);
            assertEquals("prorated price", Long.valueOf(10000), result[1]);
            // The title's currency was given as defaultFineCurrencyCharacterCode, but the expected
            // unit ID comes from getDefaultCurrencyUnitID.
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0 with both sources priced. The title's 10000 wins over the copy's 1000, and the basis
     * is the replacement price. So in mode 0 the title price takes precedence whenever it is set.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleNoProrate_TitleHasPriceAndCopyHasPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(10000L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1000L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(10000), result[0]);
            assertEquals("prorated price", Long.valueOf(10000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0, the title has no price, and the copy has 1000. The method falls back to the copy,
     * and the basis switches to item purchase price with 1000 in both price slots. Mode 0
     * therefore prefers the title but does not require it.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleNoProrate_TitleHasNoPriceAndCopyHasPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(null);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(null);
            tbc.getTestCopy().setPrice(1000L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            assertEquals("prorated price", Long.valueOf(1000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 1 (createFinesUsing 1) with nothing priced. The expected result is the same undefined
     * basis, zeros and null currency as the mode 0 case, so the mode does not change the empty
     * outcome.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromCopyNoProrate_TitleHasNoPriceAndCopyHasNoPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(1);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(null);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(null);
            tbc.getTestCopy().setPrice(null);
            tbc.getTestCopy().setCurrencyCode(null);
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_UNDEFINED, result[3]);
            assertEquals("full price", Long.valueOf(0), result[0]);
            assertEquals("prorated price", Long.valueOf(0), result[1]);
            assertEquals("currencyUnitID", null, result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 1, the title has 10000, and the copy has no price. The method falls back to the title's
     * 10000 with the replacement price basis, mirroring the mode 0 fallback in the other
     * direction.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromCopyNoProrate_TitleHasPriceAndCopyHasNoPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(1);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(10000L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(null);
            tbc.getTestCopy().setCurrencyCode(null);
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(10000), result[0]);
            assertEquals("prorated price", Long.valueOf(10000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 1 with both priced. The copy's 1000 wins over the title's 10000 and the basis is item
     * purchase price, which is the reverse of the mode 0 test with the same fixture.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromCopyNoProrate_TitleHasPriceAndCopyHasPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(1);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(10000L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1000L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            assertEquals("prorated price", Long.valueOf(1000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 1, the copy has 1000, and the title has nothing. The result is 1000 with the item
     * purchase price basis. Together with the previous three tests: mode 1 prefers the copy and
     * falls back to the title.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromCopyNoProrate_TitleHasNoPriceAndCopyHasPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(1);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(null);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(null);
            tbc.getTestCopy().setPrice(1000L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
                        
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            assertEquals("prorated price", Long.valueOf(1000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0 with proration on but no price anywhere. The result is still 0, 0, null currency and
     * undefined basis. Prorating nothing gives nothing, and enabling proration does not invent a
     * currency.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleProrate_TitleHasNoPriceAndCopyHasNoPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            // From here on, proration by copy condition is on. With condition 2, the expected
            // prorated values below are half of the full price.
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(null);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(null);
            tbc.getTestCopy().setPrice(null);
            tbc.getTestCopy().setCurrencyCode(null);
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_UNDEFINED, result[3]);
            assertEquals("full price", Long.valueOf(0), result[0]);
            assertEquals("prorated price", Long.valueOf(0), result[1]);
            assertEquals("currencyUnitID", null, result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0 with proration on. The title has 10001 and the copy has no price, with condition 2.
     * The full price is 10001, and the prorated price is half of it: 5000.5, expected as 5001. The
     * basis stays replacement price, because proration changes only slot 1.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleProrate_TitleHasPriceAndCopyHasNoPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(10001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(null);
            tbc.getTestCopy().setCurrencyCode(null);
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(10001), result[0]);
            // The odd price leaves a half unit after halving, and the expectation puts it at 5001,
            // not 5000.
            assertEquals("prorated price", Long.valueOf(5001), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0 with proration on and both priced. The title's 10001 is chosen over the copy's 1000
     * and halved by condition 2 to 5001. Proration is applied after the source is picked, not to
     * the losing source.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleProrate_TitleHasPriceAndCopyHasPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(10001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1000L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(10001), result[0]);
            assertEquals("prorated price", Long.valueOf(5001), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0 with proration on. There is no title price and the copy has 1001. The method falls
     * back to the copy and halves it to 500.5, expected as 501, with the item purchase price
     * basis. Proration applies to the copy price as well as the title price.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleProrate_TitleHasNoPriceAndCopyHasPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(null);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(null);
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(501), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 1 with proration on and nothing priced. The empty result is the same as in every other
     * mode and proration combination: 0, 0, null, undefined.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromCopyProrate_TitleHasNoPriceAndCopyHasNoPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(1);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(null);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(null);
            tbc.getTestCopy().setPrice(null);
            tbc.getTestCopy().setCurrencyCode(null);
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_UNDEFINED, result[3]);
            assertEquals("full price", Long.valueOf(0), result[0]);
            assertEquals("prorated price", Long.valueOf(0), result[1]);
            assertEquals("currencyUnitID", null, result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 1 with proration on, the title has 10001, and the copy has no price. The method falls
     * back to the title, and 10001 is halved by condition 2 to 5001 under the replacement price
     * basis.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromCopyProrate_TitleHasPriceAndCopyHasNoPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(1);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(10001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(null);
            tbc.getTestCopy().setCurrencyCode(null);
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(10001), result[0]);
            assertEquals("prorated price", Long.valueOf(5001), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 1 with proration on and both priced. The copy's 1001 wins and is halved to 501, and the
     * title's 10001 is ignored.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromCopyProrate_TitleHasPriceAndCopyHasPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(1);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(10001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(501), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 1 with proration on and only the copy priced. The result is the copy's 1001 prorated to
     * 501, the same as when the title is also priced, since mode 1 prefers the copy anyway.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromCopyProrate_TitleHasNoPriceAndCopyHasPrice() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(1);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(null);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(null);
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(2);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(501), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0 with proration on, but the condition equals the length of
     * CopySpecs.COPY_CONDITION_PRICE_MULTIPLIER. The expected prorated price is the unchanged
     * 1001, so a condition outside the multiplier table leaves the price unscaled instead of
     * failing the call.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleProrate_ConditionOutOfBounds() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(1001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            // Using the array's length gives the first index past its end, whatever the table's
            // size.
            tbc.getTestCopy().setCondition(CopySpecs.COPY_CONDITION_PRICE_MULTIPLIER.length);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(1001), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0, proration off, condition 1, and an explicit null percentage. Both price slots stay
     * 1001, so passing null behaves like the two-argument overload.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleNoProrateNoPercentage() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(1001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(1);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            // A null third argument means no percentage reduction is expected.
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, null);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(1001), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
  
    /**
     * Asset path using setAssetCreateFinesUsing 0. The asset replacement price is 1001, the item
     * price is also 1001, the condition is 1, the collection type is 4, and the percentage is
     * null. The expectation is 1001 unscaled with the replacement price basis. Both prices are
     * equal, so only slot 3 shows that the asset's replacement price was chosen.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromResourceNoPercentage_Assets() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            // Only the asset setting is changed here. The library createFinesUsing and proration
            // flags keep whatever values the current site already has.
            cs.setAssetCreateFinesUsing(0);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.getInstance();
            ast.asset.setReplacementPrice(1001L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(1001L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(1);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());            
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, null);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(1001), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * A textbook site with both the copy-condition and depreciation proration flags on and asset
     * mode 0. The item has condition 0 and the collection type is not changed after reload. The
     * expected values are 1001 for both full and prorated price under the replacement price basis,
     * so condition 0 brings no reduction even with every proration flag set.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromResource_TextbookProrateTurnedOn() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(0);
            // Marks the site as a textbook site, which is the only test here that sets this flag.
            cs.setTextbookSite(true);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            cs.setAssetProrateFineAmtBasedOnDeprVal(true);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.getInstance();
            ast.asset.setReplacementPrice(1001L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(1001L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(0);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, null);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(1001), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Mode 0 with proration on, condition 1, and a null percentage. The title's 1001 is expected
     * to prorate to 751, which is 1001 × 3/4 = 750.75 raised to the next unit. Compared with
     * condition 2 in the earlier tests, which halves the price, condition 1 reduces it less.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleProrateNoPercentage() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(1001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(1);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, null);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(751) , result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }


    /**
     * Mode 0 with proration off and a percentage of 50. The title's 1001 becomes 500.5, expected
     * as 501. The percentage argument scales the price even when proration by condition is
     * disabled.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleNoProratePercentage() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(1001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(1);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, 50L);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(501) , result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Asset mode 0 with a percentage of 50. The asset replacement price 1001 is chosen over the
     * item's 2001 and becomes 500.5, expected as 501. The two sources differ, so the full price of
     * 1001 confirms which one was taken.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromResourcePercentage_Assets() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(0);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.getInstance();
            ast.asset.setReplacementPrice(1001L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(2001L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(1);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());            
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, 50L);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(501) , result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * A textbook asset built with createTextbookAsset and asset mode 0. The replacement and item
     * prices are both 1000, the condition is 4, and neither copy-condition proration nor asset
     * depreciation is turned on here. The expected values are 1000 for both full and prorated
     * price under the replacement price basis.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PurchasePrice_Assets_TextbookResources() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            // createTextbookAsset produces a different fixture from getInstance. The textbook
            // asset tests from here on all start from it.
            TestAssetAndItem ast = TestAssetAndItem.createTextbookAsset();
            ast.asset.setReplacementPrice(1000L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(1000L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(4);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            assertEquals("prorated price", Long.valueOf(1000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Asset mode 0, but no replacement price is set on this textbook asset. The item has 2000 and
     * condition 4. The expectation is the item purchase price basis with 2000 unscaled, so mode 0
     * falls back to the item price when the asset supplies none. This relies on the fixture from
     * createTextbookAsset carrying no replacement price.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_ReplacementPrice_Assets_TextbookResources() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(false);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.createTextbookAsset();
            // Only the asset's currency unit is set here, not its replacement price.
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(2000L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(4);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(2000), result[0]);
            assertEquals("prorated price", Long.valueOf(2000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Asset mode 1 with a percentage of 50. The item's 2001 is chosen over the asset's 1001, and
     * the prorated value is 1000.5, expected as 1001, under the item purchase price basis.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromItemPercentage_Assets() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(1);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.getInstance();
            ast.asset.setReplacementPrice(1001L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(2001L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(1);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());            
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, 50L);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(2001), result[0]);
            assertEquals("prorated price", Long.valueOf(1001) , result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Asset mode 1 with depreciation proration on. The textbook item's price is not set, and the
     * condition is 4. The method falls back to the asset replacement price of 1000 and prorates it
     * to 750, so condition 4 takes off a quarter here.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromReplacementPrice_Assets_TextbookResources() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(1);
            // The depreciation flag is what enables condition scaling on this asset path. The
            // earlier test with condition 4 and without this flag kept the full 1000.
            cs.setAssetProrateFineAmtBasedOnDeprVal(true);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.createTextbookAsset();
            ast.asset.setReplacementPrice(1000L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            // The item gets a currency but no price, so mode 1 finds no item price to use.
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(4);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            assertEquals("prorated price", Long.valueOf(750), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Same configuration as the previous test, but the item is priced at 2000. Mode 1 takes the
     * item price and condition 4 scales it to 1500, the same three-quarter factor applied to a
     * different source.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromItemNOPercentage_Assets_TextbookResources() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(1);
            cs.setAssetProrateFineAmtBasedOnDeprVal(true);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.createTextbookAsset();
            ast.asset.setReplacementPrice(1000L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(2000L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(4);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(2000), result[0]);
            assertEquals("prorated price", Long.valueOf(1500), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Asset mode 1 with depreciation on and the item priced at 2000, but condition 0. The prorated
     * price stays 2000. Compared with the previous test, only the condition differs, and condition
     * 0 removes the reduction.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromItemPercentage_Assets_TextbookResources_Usable_() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(1);
            cs.setAssetProrateFineAmtBasedOnDeprVal(true);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.createTextbookAsset();
            ast.asset.setReplacementPrice(1000L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(2000L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            // Condition 0 is the value that leaves the price at full in both the textbook asset
            // tests and the textbook site test.
            ast.item.setCondition(0);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(2000), result[0]);
            assertEquals("prorated price", Long.valueOf(2000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Asset mode 1 with depreciation on, no item price, and condition 0. The method falls back to
     * the asset replacement price of 1000, and condition 0 leaves it unscaled, so both price slots
     * are 1000 under the replacement price basis.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromItemPercentage_Assets_TextbookResources_Damaged() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(1);
            cs.setAssetProrateFineAmtBasedOnDeprVal(true);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.createTextbookAsset();
            ast.asset.setReplacementPrice(1000L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(0);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1000), result[0]);
            assertEquals("prorated price", Long.valueOf(1000), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Asset mode 1 with depreciation on, item 1001, condition 4, and a percentage of 90. Both
     * reductions compound: 1001 × 3/4 × 90/100 = 675.675, expected as 676. The basis is item
     * purchase price, since the item price is set.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromItemHasPercentage_Assets_TextbookResources() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setAssetCreateFinesUsing(1);
            cs.setAssetProrateFineAmtBasedOnDeprVal(true);
            setup.add(cs);
            
            TestAssetAndItem ast = TestAssetAndItem.createTextbookAsset();
            ast.asset.setReplacementPrice(1001L);
            ast.asset.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setPrice(1001L);
            ast.item.setCurrencyUnitID(CurrencyUnitSpecs.defaultFineCurrencyUnitID());
            ast.item.setCondition(4);
            setup.add(ast);
            
            Copy copy = Copy.findByPrimaryKey(ast.item.getCopyID());
            copy.setCollectionType(4);
            EJBHelper.update(copy);
            
            // Unlike the percentage tests with proration off, the percentage here combines with
            // the condition factor instead of replacing it.
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, 90L);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_ITEM_PURCHASE_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(676), result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Library textbook mode 0 with proration on, condition 1, and a percentage of 90. The title's
     * 1001 is expected to become 676, the same figure as the asset test above. Condition 1 here
     * gives the same three-quarter factor that yields 751 without a percentage, and 90 percent is
     * applied on top of it.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleProratePercentage() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(1001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setCondition(1);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, 90L);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(676) , result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }
    
    /**
     * Mode 0 with proration on, the condition past the end of the multiplier table, and a
     * percentage of 51. The condition is ignored as in the earlier out-of-range test, but the
     * percentage still applies: 1001 × 51 / 100 = 510.51, expected as 511.
     */
    public void testGetAdjustedPriceAndCurrencyUnitID_PriceFromTitleProratePercentage_ConditionOutOfBounds() throws Exception
    {   try
        {   setup.trackAdds();
            
            TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
            cs.setCreateFinesUsing(0);
            cs.setProrateFineAmtBasedOnCpyCond(true);
            setup.add(cs);
            
            TestTextbookBibAndCopy tbc = TestTextbookBibAndCopy.getInstance();
            tbc.getTestBib().setReplacementPrice(1001L);
            tbc.getTestBib().setReplacementPriceCurrencyCharacterCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            tbc.getTestCopy().setPrice(1001L);
            tbc.getTestCopy().setCurrencyCode(CurrencyUnitSpecs.defaultFineCurrencyCharacterCode());
            // The condition is again one index past the end of COPY_CONDITION_PRICE_MULTIPLIER, so
            // only the percentage can change the price.
            tbc.getTestCopy().setCondition(CopySpecs.COPY_CONDITION_PRICE_MULTIPLIER.length);
            setup.add(tbc);
            
            Copy copy = Copy.findByPrimaryKey(tbc.getTestCopy().getCopyID());            
            copy.setCollectionType(1);
            EJBHelper.update(copy);
            
            // A percentage of 51 rather than 50 makes the expected value show the percentage
            // alone; the out-of-range condition contributes no factor.
            Long[] result = FineSpecs.getAdjustedPriceAndCurrencyUnitID(null, copy, 51L);
            assertNotNull("result was null", result);
            assertEquals("result must have 4 elements", 4, result.length);
            assertEquals("price based on", FineSpecs.PRICE_BASED_ON_RESOURCE_REPLACEMENT_PRICE, result[3]);
            assertEquals("full price", Long.valueOf(1001), result[0]);
            assertEquals("prorated price", Long.valueOf(511) , result[1]);
            assertEquals("currencyUnitID", CurrencyUnitSpecs.getDefaultCurrencyUnitID(), result[2]);
        }
        finally
        {   setup.removeAdds();
        }
    }

    
    ////////////////////////////////////////////////////////////////////////////
    //////////////////////// TEST EXECUTION ////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////    

    public static void main(String[] args) throws Exception
    {   String[] testCaseName = {FineSpecsTest.class.getName()};
        // Runs this class through DestinyTestRunner, passing its fully qualified name as the only
        // argument.
        DestinyTestRunner.main(testCaseName);   
    }

    ////////////////////////////////////////////////////////////////////////////
    /////////////////// TEST SUITE CONSTRUCTION ////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////
    
    private static EntityTestSetup setup = null;
    
    /**
     * Builds the suite the runner uses. The test_type system property is read, but the check below
     * does not depend on it alone.
     */
    public static Test suite() 
    {   String testType = System.getProperty("test_type");
        
        // A TestSuite built with the no-argument constructor holds no tests.
        TestSuite newSuite = new TestSuite();
        // countTestCases() is 0 on the fresh suite, so this branch runs whether or not test_type
        // is set, and the suite is always built by getSpecificTestMethods from
        // FineSpecsTest.class.
        if (testType != null || newSuite.countTestCases() < 1)
        {   newSuite = getSpecificTestMethods(FineSpecsTest.class);
        }
        
        // Wraps the suite and stores the wrapper in the static setup field that every test method
        // dereferences for trackAdds, add and removeAdds. Running a test method without going
        // through suite() leaves that field null.
        setup = new EntityTestSetup(newSuite);
        
        // Returns the wrapper rather than the bare suite, so the runner executes the tests through
        // the EntityTestSetup the methods share.
        return setup;
    }
}
