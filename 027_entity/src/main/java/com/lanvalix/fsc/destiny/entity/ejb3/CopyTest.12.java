package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.CurrencyValue;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import java.util.Iterator;
import java.util.List;
import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for the Copy entity.
 */
public final class CopyTest extends DestinyTestCase {

   /**
    * Tests that the currency unit is set if a price is added.
    */
   public void testPriceCurrencyUnitTest() throws Exception {
      try {
         setup.removeAdds();
         Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
         Long euroCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();

         TestBibAndCopy bibCopy = new TestBibAndCopy();
         setup.add(bibCopy);
         TestBibAndCopy bibCopy2 = new TestBibAndCopy();
         bibCopy2.getTestCopy().setPrice(new Long(100));
         setup.add(bibCopy2);

         // bibCopy was added with no price, so it has no currency unit; bibCopy2 was created with
         // a price of 100 and gets the default unit on create.
         Copy ct = Copy.findByPrimaryKey(bibCopy.getCopyID());
         assertNull(ct.getCurrencyUnitID());
         Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
         assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());

         // adding a price sets the default currency unit
         ct.setPrice(new Long(500));
         // The returned entity replaces ct so the asserts read the persisted state rather than the
         // local object.
         ct = (Copy)EJBHelper.update(ct);
         assertEquals(defaultCurrencyUnitID,ct.getCurrencyUnitID());

         // test updating currency
         ct.setCurrencyUnitID(euroCurrencyUnitID);
         // An explicit unit that differs from the default survives the update and is not reset to
         // the default.
         ct = (Copy)EJBHelper.update(ct);
         assertEquals(euroCurrencyUnitID,ct.getCurrencyUnitID());

      } finally {
         // Runs even when an assertion fails, so the tests after this one find trackAdds in effect
         // again.
         setup.trackAdds();
      }
   }

   /*
    * Tests that the currency unit is set if a replacement cost is added.
    */
   public void testReplacementCostCurrencyUnitTest() throws Exception {
      try {
         setup.removeAdds();
         Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();
         Long euroCurrencyUnitID = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();

         TestBibAndCopy bibCopy = new TestBibAndCopy();
         setup.add(bibCopy);
         TestBibAndCopy bibCopy2 = new TestBibAndCopy();
         bibCopy2.getTestCopy().setReplacementCost(new Long(100));
         setup.add(bibCopy2);

         // Same rules as for price: no replacement cost means no unit, and a cost of 100 given on
         // create gets the default unit.
         Copy ct = Copy.findByPrimaryKey(bibCopy.getCopyID());
         assertNull(ct.getCurrencyUnitID());
         Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
         assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());

         // adding a replacement cost sets the default currency unit
         ct.setReplacementCost(new Long(500));
         // Setting a cost of 500 on the copy that had none assigns the default unit on update.
         ct = (Copy)EJBHelper.update(ct);
         assertEquals(defaultCurrencyUnitID,ct.getCurrencyUnitID());

         // test updating currency
         ct.setCurrencyUnitID(euroCurrencyUnitID);
         ct = (Copy)EJBHelper.update(ct);
         assertEquals(euroCurrencyUnitID,ct.getCurrencyUnitID());

      } finally {
         setup.trackAdds();
      }
   }

   /*
    * Tests that the currency unit stays while either the price or the
    * replacement cost is set, and is removed once both are removed.
    */
   public void testBothPricesCurrencyUnitTest() throws Exception {
      try {
         setup.removeAdds();
         Long defaultCurrencyUnitID = ConfigDistrict.find().getFineCurrencyUnitID();

         TestBibAndCopy bibCopy2 = new TestBibAndCopy();
         bibCopy2.getTestCopy().setReplacementCost(new Long(100));
         bibCopy2.getTestCopy().setPrice(new Long(200));
         setup.add(bibCopy2);

         Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
         assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());

         // still have currency unit if replacement cost removed
         ct2.setReplacementCost(null);
         // With the price still 200, the default unit is kept after the replacement cost is
         // cleared; it goes away only once both are null.
         ct2 = (Copy)EJBHelper.update(ct2);
         assertEquals(defaultCurrencyUnitID, ct2.getCurrencyUnitID());

         // no currency unit once the price is removed too
         ct2.setPrice(null);
         ct2 = (Copy)EJBHelper.update(ct2);
         assertNull(ct2.getCurrencyUnitID());

      } finally {
         setup.trackAdds();
      }
   }

   /**
    * Tests that the CurrencyValues for the price and replacement cost
    * are properly retrieved.
    */
   public void testGetCurrencyValue() throws Exception {
      try {
         setup.removeAdds();
         TestBibAndCopy bibCopy2 = new TestBibAndCopy();
         bibCopy2.getTestCopy().setReplacementCost(new Long(100));
         bibCopy2.getTestCopy().setPrice(new Long(200));
         setup.add(bibCopy2);

         Copy ct2 = Copy.findByPrimaryKey(bibCopy2.getCopyID());
         CurrencyValue val = ct2.getReplacementCostCurrencyValue();
         // These asserts assume the district's default currency has the character code "USD"; the
         // amounts come back unchanged, 100 and 200.
         assertEquals("USD", val.getCharacterCode());
         assertEquals(new Long(100), val.getAmount());

         val = ct2.getPriceCurrencyValue();
         assertEquals("USD", val.getCharacterCode());
         assertEquals(new Long(200), val.getAmount());
      } finally {
         setup.trackAdds();
      }
   }

   /**
    * Tests that the DB trigger sets the Lanvalix ebook flag on the copy
    * when its bib is updated.
    */
   public static void testCopyUpdateTrigger() throws Exception {
      try {
         setup.trackAdds();

         TestBibAndCopy bibAndCopy = TestBibAndCopy.getInstance();
         setup.add(bibAndCopy);

         DbUtil.executeUpdate(setup.getConnection(), "UPDATE BibMaster SET LanvalixEbook = 1 WHERE BibID = " +
                 bibAndCopy.getBibID());

         // The count reads Copy, not BibMaster, so it can only reach 1 if the database propagates
         // the bib's LanvalixEbook flag to its copy.
         long ebookCount = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT (*) FROM Copy WHERE " +
                 "CopyID = " + bibAndCopy.getCopyID() + " AND LanvalixEbook = 1");

         assertEquals("should have had one lanvalix ebook", 1, ebookCount);
      } finally {
         setup.removeAdds();
      }
   }



   public void testCopyCreateReatainsPrice() throws Exception {
      // Stays null if anything fails before the create, and that null is what reaches removeCopy.
      Long copyID = null;
      try {

         Long price = new Long(2323);
         Long currencyUnitID = CurrencyUnitSpecs.getDefaultCurrencyUnitID();

         setup.trackAdds();

         TestTextbookBibAndCopy text = TestTextbookBibAndCopy.getInstance();
         text.setBarcode(null);
         text.setPrice(price);
         setup.add(text);

         Copy c = Copy.findByPrimaryKey(text.getCopyID());
         CopyVO vo = c.getCopyValue();

         // Creates a second copy from the first copy's value object; it is not registered with
         // setup, so the finally block removes it by ID.
         Copy c2 = Copy.create(vo);
         copyID = c2.getCopyID();

         assertEquals("Wrong price", price, c2.getPrice());
         // The new copy keeps both the price of 2323 and the default currency unit taken from the
         // original copy.
         assertEquals("Wrong currency unit id", currencyUnitID, c2.getCurrencyUnitID());


      } finally {
         TestCopyHelper.removeCopy(copyID);
         setup.removeAdds();
      }
   }

   /**
    * Tests finding a copy by asset barcode, with and without a template group.
    */
   public void testFindByAssetBarcodeAndTemplateGroup() throws Exception {
      try {
         setup.trackAdds();

         TestSiteAsset site1 = TestSiteAsset.getInstance();
         setup.add(site1);
         TestAssetTemplate t1 = TestAssetTemplate.getInstance();
         setup.add(t1);
         TestAssetTemplate t2 = TestAssetTemplate.getInstance();
         setup.add(t2);
         TestAssetAndItem tai1 = TestAssetAndItem.getInstance();
         tai1.asset.setAssetTemplateID(t1);
         setup.add(tai1, site1);
         TestAssetAndItem tai2 = TestAssetAndItem.getInstance();
         tai2.asset.setAssetTemplateID(t2);
         setup.add(tai2, site1);
         TestRole role = TestRole.createWithAllPermissionsExcept(new Permission[0]);
         setup.add(role, site1);
         TestAssetTemplateGroup g = TestAssetTemplateGroup.getInstance(role, true);
         setup.add(g, site1);
         // The group is granted only template t1, so tai2's copy on t2 must not be found through
         // it.
         TestAssetTemplateGroup.addPermissionsForGroup(g.getAssetTemplateGroupID(), new Long[] {t1.getAssetTemplateID()});

         Copy c = Copy.findByAssetBarcodeAndTemplateGroup(tai1.getBarcode(), g.getAssetTemplateGroupID());
         assertEquals("wrong copy", tai1.getCopyID(), c.getCopyID());

         try {
            // tai2 uses template t2, which group g does not grant, so the finder throws rather
            // than returning null.
            c = Copy.findByAssetBarcodeAndTemplateGroup(tai2.getBarcode(), g.getAssetTemplateGroupID());
            fail("copy should not be found");
         } catch (FinderException ex) {
         }

         // A null group applies no template restriction, so both barcodes resolve.
         c = Copy.findByAssetBarcodeAndTemplateGroup(tai1.getBarcode(), null);
         assertEquals("wrong copy", tai1.getCopyID(), c.getCopyID());
         c = Copy.findByAssetBarcodeAndTemplateGroup(tai2.getBarcode(), null);
         assertEquals("wrong copy", tai2.getCopyID(), c.getCopyID());
      } finally {
         setup.removeAdds();
      }
   }

   public void testFindAllByAssetBarcodeAndTemplateGroup() throws Exception {
      try {
         setup.trackAdds();

         TestSiteAsset site1 = TestSiteAsset.getInstance();
         setup.add(site1);
         TestSiteAsset site2 = TestSiteAsset.getInstance();
         setup.add(site2);
         TestAssetTemplate t1 = TestAssetTemplate.getInstance();
         setup.add(t1);
         TestAssetTemplate t2 = TestAssetTemplate.getInstance();
         setup.add(t2);


         // count the following as sets. Each set will be on its own and not
         // overlap (stuff on one site won't overlap with site on another site
         // this will help test correct selection when no site specified

         // set 1
         TestAssetAndItem tai1 = TestAssetAndItem.getInstance();
         tai1.asset.setAssetTemplateID(t1);
         tai1.item.setCopyBarcode("BR549");
         setup.add(tai1, site1);
         // set 2
         TestAssetAndItem tai2 = TestAssetAndItem.getInstance();
         tai2.asset.setAssetTemplateID(t2);
         tai2.item.setCopyBarcode("BR549X");
         setup.add(tai2, site1);
         // set 3
         TestAssetAndItem tai3 = TestAssetAndItem.getInstance();
         tai3.asset.setAssetTemplateID(t1);
         tai3.item.setCopyBarcode("BR549");
         setup.add(tai3, site2);
         // set 4
         TestAssetAndItem tai4 = TestAssetAndItem.getInstance();
         tai4.asset.setAssetTemplateID(t2);
         tai4.item.setCopyBarcode("BR549X");
         setup.add(tai4, site2);
         TestRole role = TestRole.createWithAllPermissionsExcept(new Permission[0]);
         setup.add(role, site1);
         TestAssetTemplateGroup g = TestAssetTemplateGroup.getInstance(role, true);
         setup.add(g, site1);
         TestAssetTemplateGroup.addPermissionsForGroup(g.getAssetTemplateGroupID(), new Long[] {t1.getAssetTemplateID()});

         // both tests for sets 1 and 3
         List<Copy> c = Copy.findAllByAssetBarcodeAndTemplateGroup(tai1.getBarcode(), g.getAssetTemplateGroupID());
         assertEquals("wrong copy", 2, c.size());
         // These index checks need tai1 ahead of tai3 in the list; a change in the finder's
         // ordering breaks them even when both copies are found.
         assertEquals("tai1", tai1.getCopyID(), c.get(0).getCopyID());
         assertEquals("tai3", tai3.getCopyID(), c.get(1).getCopyID());
         // nothing to take off
         c = Copy.findAllByAssetBarcodeAndTemplateGroup(tai2.getBarcode(), g.getAssetTemplateGroupID());
         // Both copies with this barcode use template t2, which the group does not grant, so the
         // list is empty rather than an exception being thrown.
         assertEquals(0, c.size());

         // all of them
         c = Copy.findAllByAssetBarcodeAndTemplateGroup(tai1.getBarcode(), null);
         // Without a group, each barcode matches one copy per site, giving two.
         assertEquals("wrong count", 2, c.size());
         c = Copy.findAllByAssetBarcodeAndTemplateGroup(tai2.getBarcode(), null);
         assertEquals("wrong count", 2, c.size());
      } finally {
         setup.removeAdds();
      }
   }

   public void testFindByAssetBarcodeAndTemplateGroupWithSiteID() throws Exception {
      try {
         setup.trackAdds();

         TestSiteAsset site1 = TestSiteAsset.getInstance();
         setup.add(site1);
         TestSiteAsset site2 = TestSiteAsset.getInstance();
         setup.add(site2);
         TestAssetTemplate t1 = TestAssetTemplate.getInstance();
         setup.add(t1);
         TestAssetTemplate t2 = TestAssetTemplate.getInstance();
         setup.add(t2);
         TestAssetAndItem tai1 = TestAssetAndItem.getInstance();
         tai1.asset.setAssetTemplateID(t1);
         setup.add(tai1, site1);
         TestAssetAndItem tai2 = TestAssetAndItem.getInstance();
         tai2.asset.setAssetTemplateID(t2);
         setup.add(tai2, site1);
         TestRole role = TestRole.createWithAllPermissionsExcept(new Permission[0]);
         setup.add(role, site1);
         TestAssetTemplateGroup g = TestAssetTemplateGroup.getInstance(role, true);
         setup.add(g, site1);
         TestAssetTemplateGroup.addPermissionsForGroup(g.getAssetTemplateGroupID(), new Long[] {t1.getAssetTemplateID()});

         Copy c = Copy.findByAssetBarcodeAndTemplateGroup(site1.getSiteID(), tai1.getBarcode(), g.getAssetTemplateGroupID());
         assertEquals("wrong copy", tai1.getCopyID(), c.getCopyID());

         try {
            // Site2 holds no assets, so the site ID restricts the result even when the template is
            // granted.
            c = Copy.findByAssetBarcodeAndTemplateGroup(site2.getSiteID(), tai1.getBarcode(), g.getAssetTemplateGroupID());
            fail("copy should not be found");
         } catch (FinderException ex) {
         }
         try {
            c = Copy.findByAssetBarcodeAndTemplateGroup(site1.getSiteID(), tai2.getBarcode(), g.getAssetTemplateGroupID());
            fail("copy should not be found");
         } catch (FinderException ex) {
         }

         c = Copy.findByAssetBarcodeAndTemplateGroup(site1.getSiteID(), tai1.getBarcode(), null);
         assertEquals("wrong copy", tai1.getCopyID(), c.getCopyID());
         c = Copy.findByAssetBarcodeAndTemplateGroup(site1.getSiteID(), tai2.getBarcode(), null);
         assertEquals("wrong copy", tai2.getCopyID(), c.getCopyID());

         try {
            // Without a group the site still restricts the result.
            c = Copy.findByAssetBarcodeAndTemplateGroup(site2.getSiteID(), tai1.getBarcode(), null);
            fail("copy should not be found");
         } catch (FinderException ex) {
         }
         try {
            c = Copy.findByAssetBarcodeAndTemplateGroup(site2.getSiteID(), tai2.getBarcode(), null);
            fail("copy should not be found");
         } catch (FinderException ex) {
         }
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * test the behavior of
    * {@link Copy#findTextbookByCopyBarcodeWithFilterNoReplace(Long, Long, String, boolean)}
    * in three cases: searching for a barcode that is unique to a single copy, searching
    * for a bar code that is unique to a single copy and filtering a different copy,
    * searching for a bar code that is unique to a single copy and filtering out the
    * copy with that barcode.
    */
   public void testFindTextbookByCopyBarcodeWithFilterNoReplace() throws Exception {
      try {
         TestSiteTextbook site2 = TestSiteTextbook.getInstance();
         setup.add(site2);
         // site2 is added before tracking begins.
         setup.trackAdds();

         // single copy, no filter
         TestTextbookBibAndCopy tbc1 = TestTextbookBibAndCopy.getInstance();
         tbc1.setBarcode("X 1");
         setup.add(tbc1);
         Copy result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), null, tbc1.getBarcode(), false);
         assertEquals("did not find copy", tbc1.getCopyID(), result.getCopyID());
         result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), null, tbc1.getBarcode(), true);
         assertEquals("did not find copy", tbc1.getCopyID(), result.getCopyID());

         // don't find current copy by barcode
         try {
            result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), tbc1.getCopyID(), tbc1.getBarcode(), false);
            fail("should not find the copy at site");
         } catch (FinderException fe) {
         }
         try {
            result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), tbc1.getCopyID(), tbc1.getBarcode(), true);
            fail("should not find the copy at site");
         } catch (FinderException fe) {
         }

         // make a copy of a textbook at the second site
         TestTextbookBibAndCopy tbc2 = TestTextbookBibAndCopy.getInstance();
         // Same barcode "X 1" as tbc1, but at site2.
         tbc2.setBarcode(tbc1.getBarcode());
         setup.add(tbc2, site2);

         // we should find this copy even with a filter ID because, of course,
         // it doesn't match the filter
         result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), tbc1.getCopyID(), tbc2.getBarcode(), true);
         assertEquals("should be off site copy", tbc2.getCopyID(), result.getCopyID());
         // without the last flag set, the other site's copy is not found
         try {
            result = Copy.findTextbookByCopyBarcodeWithFilterNoReplace(setup.getSiteID(), tbc1.getCopyID(), tbc1.getBarcode(), false);
            fail("should not find the copy at the other site");
         } catch (FinderException fe) {
         }
      } finally {
         setup.removeAdds();
      }
   }

   public void testfindBySerialNumber() throws Exception
   {
      List<Copy> copies = null;
      try
      {
         setup.trackAdds();

         TestAssetAndItem asset1 = TestAssetAndItem.getInstance();
         asset1.item.setSerialNumber("5");
         asset1.setBarcode("1");
         setup.add(asset1);

         TestAssetAndItem asset2 = TestAssetAndItem.getInstance();
         asset2.item.setSerialNumber("5");
         asset2.setBarcode("2");
         setup.add(asset2);

         TestAssetAndItem asset3 = TestAssetAndItem.getInstance();
         asset3.item.setSerialNumber("7");
         asset3.setBarcode("3");
         setup.add(asset3);

         TestAssetAndItem asset4 = TestAssetAndItem.getInstance();
         asset4.item.setSerialNumber("8");
         // Barcode "5" matches the serial number searched for, so finding this copy would mean the
         // search matched barcodes rather than serial numbers.
         asset4.setBarcode("5");
         setup.add(asset4);

         copies = Copy.findBySerialNumber(siteID, "5", null, false);

         assertNotNull(copies);

         //There are two assets that have a serial number of 5.
         assertEquals(2, copies.size());

         boolean includesFirstAsset = false;
         boolean includesSecondAsset = false;
         boolean includesThirdAsset = false;
         boolean includesFourthAsset = false;

         // Any barcode outside the four created here fails at once; the flags then check that only
         // serial number 5 matched.
         for(Iterator<Copy> iter = copies.iterator(); iter.hasNext(); ){
            Copy c = iter.next();

            if("1".equals(c.getCopyBarcode())){
               includesFirstAsset = true;
            } else if("2".equals(c.getCopyBarcode())){
               includesSecondAsset = true;
            } else if("3".equals(c.getCopyBarcode())){
               includesThirdAsset = true;
            } else if("5".equals(c.getCopyBarcode())){
               includesFourthAsset = true;
            } else {
               fail("Too many results.");
            }
         }

         //The first and second assets have a serial number of 5.
         assertTrue(includesFirstAsset);
         assertTrue(includesSecondAsset);
         //The third asset has a serial number of 7 and the fourth asset has a serial number of 8
         assertFalse(includesThirdAsset);
         assertFalse(includesFourthAsset);

      } finally
      {
         setup.removeAdds();
      }
   }

   public static void main( String[] args )
   {
      // Adding these so that the test harness will check for stray data
      System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
      DestinyConfigurator.configure();

      String[] testCaseName = { CopyTest.class.getName()};
      DestinyTestRunner.main(testCaseName);

   }

   private Long siteID;
   public static Test suite()
   {
      //begin boilerplate
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A freshly built TestSuite holds no tests, so this condition always holds and the suite
      // always comes from getSpecificTestMethods.
      if (testType != null || newSuite.countTestCases() < 1) {
         newSuite = getSpecificTestMethods(CopyTest.class);
      }
      setup = new EntityTestSetup(newSuite);
      return setup;
      //end boilerplate
   }
   /**
    * Static and assigned only in suite(), so every test relies on suite() having run before it.
    */
   private static EntityTestSetup setup;
}
