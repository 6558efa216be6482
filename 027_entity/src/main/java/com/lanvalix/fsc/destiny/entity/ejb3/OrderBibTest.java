/*
 * Persistence tests for OrderBib, the row linking an order to a bib with requested, ordered,
 * shipped, cancelled and received quantities, a replacement price and a currency unit. Tests build
 * TestOrder and TestTextbook data, add it through the shared EntityTestSetup between trackAdds and
 * removeAdds, and create OrderBib rows directly or through TestOrder.addBibs. Each row is then
 * re-read by an OrderBibPK made of the order ID and bib ID. The static setup is set only when
 * suite() runs, so the tests must be run through it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestOrder;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class OrderBibTest extends DestinyTestCase {

   static public final String TEST_ALL_TEST_TYPE = "UNIT";
   static public final String TEST_MODE = "DISTRICT";

   /**
    * Holds the EntityTestSetup built in suite(); it is null before that call.
    */
   static private EntityTestSetup setup; // (used by suite)

   /**
   *
   * @param name String
   */
   public OrderBibTest (String name) {super (name);}

   /**
   *
   * @throws Exception
   */
   @Override
   public void setUp() throws Exception {
      super.setUp();
   }

   /**
   *
   * @throws Exception
   */
   @Override
   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * 001 - Test the persistence of a <code>OrderBib
    * </code> record.
    * @throws Exception
    */
   public void testAddBibToOrder() throws Exception {

      // The order and bib go under the fixture's own site ID rather than a newly added site.
      Long siteID = setup.getSiteID();
      try {
         setup.trackAdds();

         TestOrder order = TestOrder.makeUnsent();
         setup.add(order, siteID);

         TestTextbook bib = TestTextbook.create("Textbook Title");
         setup.add(bib, siteID);

         // Only the two key fields are set. The asserts below show what every other field holds
         // after creation.
         OrderBib oBib = new OrderBib();
         oBib.setOrderID(order.getOrderID());
         oBib.setBibID(bib.getBibID());

         // The row is read back by its composite key, so the checks cover the stored row and not
         // only the object EJBHelper.create returned.
         oBib = EJBHelper.create(oBib);
         OrderBib created = OrderBib.findByPrimaryKey(new OrderBibPK(order.getOrderID(), bib.getBibID()));
         assertNotNull("Object should have been created", created);
         // The asserts expect 0 for most quantity fields but null for quantity ordered and
         // replacement price.
         assertEquals("getQuantityRequested", 0, created.getQuantityRequested());
         assertEquals("getQuantityOrdered", null, created.getQuantityOrdered());
         assertEquals("getQuantityShipped", 0, created.getQuantityShipped());
         assertEquals("getEstimatedEnrollment", 0, created.getEstimatedEnrollment());
         assertEquals("getQuantityCancelled", 0, created.getQuantityCancelled());
         assertEquals("getBibReplacementPrice", null, created.getBibReplacementPrice());
         assertEquals("getQuantityReceived", 0, created.getQuantityReceived());

      } finally {
         setup.removeAdds();
      }
   }

   /**
    * 002 - Test the deletion of an OrderBib record.
    * @throws Exception
    */
   public void testDeleteBibOrder() throws Exception {
      try {
         setup.trackAdds();
         TestTextbook[] txt = TestTextbook.createArray(2);
         // Prices are set before setup.add so they are saved with the bibs. 500874747419 exceeds
         // Integer.MAX_VALUE (2147483647), so the value needs the full long range.
         txt[0].replacementPrice = new Long(100L);
         txt[1].replacementPrice = new Long(500874747419L);
         setup.add(txt);

         TestOrder order = TestOrder.makeUnsent();
         // addBibs pairs the two arrays by index: txt[0] is requested 3 times and txt[1] twice,
         // which the getQuantityRequested asserts check.
         order.addBibs(txt, new long[]{3, 2});
         setup.add(order);

         OrderBib created = OrderBib.findByPrimaryKey(new OrderBibPK(order.getOrderID(), txt[0].getBibID()));
         assertNotNull("Object should have been created", created);
         assertEquals("getQuantityRequested", 3, created.getQuantityRequested());
         assertEquals("getQuantityOrdered", null, created.getQuantityOrdered());
         assertEquals("getQuantityShipped", 0, created.getQuantityShipped());
         assertEquals("getEstimatedEnrollment", 0, created.getEstimatedEnrollment());
         assertEquals("getQuantityCancelled", 0, created.getQuantityCancelled());
         // The OrderBib's replacement price must equal the replacement cost of the textbook it
         // points to.
         assertEquals("getBibReplacementPrice", txt[0].getReplacementCost(), created.getBibReplacementPrice());
         assertEquals("getQuantityReceived", 0, created.getQuantityReceived());

         created = OrderBib.findByPrimaryKey(new OrderBibPK(order.getOrderID(), txt[1].getBibID()));
         assertNotNull("Object should have been created", created);
         assertEquals("getQuantityRequested", 2, created.getQuantityRequested());
         assertEquals("getQuantityOrdered", null, created.getQuantityOrdered());
         assertEquals("getQuantityShipped", 0, created.getQuantityShipped());
         assertEquals("getEstimatedEnrollment", 0, created.getEstimatedEnrollment());
         assertEquals("getQuantityCancelled", 0, created.getQuantityCancelled());
         assertEquals("getBibReplacementPrice", txt[1].getReplacementCost(), created.getBibReplacementPrice());
         assertEquals("getQuantityReceived", 0, created.getQuantityReceived());
         // Only the second OrderBib is removed. The next lookup must throw FinderException;
         // reaching fail means the row was still there.
         created.remove();
         try {
            OrderBib.findByPrimaryKey(new OrderBibPK(order.getOrderID(), txt[1].getBibID()));
            fail("Shouldn't have found the deleted OrderBib");
         } catch (FinderException ex) {
            // expected
         }
      } finally {
         setup.removeAdds();
      }

   }


    /** If a price is saved for an OrderBib record, but no currencyUnitID set, the system should set a default.
     * @throws java.lang.Exception
     */
     public void testCreateAndUpdateUsesRegionFormatCurrencyUnit() throws Exception
   {
      // Declared outside the try so the finally block can remove it. It is still null if the test
      // fails before create.
      OrderBib ob = null;
      try
      {
         setup.trackAdds();
         // precondition
        Long currencyUnitID_USD = CurrencyUnit.findByCharacterCode("USD").getCurrencyUnitID();
        // The three currency codes must exist and be distinct; otherwise the later equality checks
        // couldn't tell the defaults apart.
        assertNotNull("currencyUnitID_USD", currencyUnitID_USD);
        Long currencyUnitID_GBP = CurrencyUnit.findByCharacterCode("GBP").getCurrencyUnitID();
        assertNotNull("currencyUnitID_GBP", currencyUnitID_GBP);
        Long currencyUnitID_EUR = CurrencyUnit.findByCharacterCode("EUR").getCurrencyUnitID();
        assertNotNull("currencyUnitID_EUR", currencyUnitID_EUR);

        assertFalse("USD must be different ID than GBP", currencyUnitID_USD.equals(currencyUnitID_GBP));
        assertFalse("GBP must be different ID than EUR", currencyUnitID_GBP.equals(currencyUnitID_EUR));

        //prepare an orderBib,saving with no price should set no currencyUnit
        TestOrder order = TestOrder.makeOnOrder();
        setup.add(order);
        TestTextbook textbook = new TestTextbook();
        setup.add(textbook);
        // Uses the static two-ID create instead of the EJBHelper.create path in testAddBibToOrder.
        // The new row has no price, so no currency unit is expected.
        ob = OrderBib.create(order.getOrderID(), textbook.getBibID());
        assertNull("didn't set price, so shouldn't have currency unit", ob.getCurrencyUnitID());
        // Adding a price while the currency unit is still unset should make the update fill in the
        // default, which is USD at this point.
        ob.setBibReplacementPrice(new Long(4585));
        ob= EJBHelper.update(ob);
        assertEquals("default fine currency unit ID should be USD", currencyUnitID_USD, ob.getCurrencyUnitID());
        ob.setCurrencyUnitID(currencyUnitID_EUR);
        ob= EJBHelper.update(ob);
        assertEquals("fine currency unit ID should be EUR", currencyUnitID_EUR, ob.getCurrencyUnitID());
        // Clearing the currency while a price remains is treated like never setting it, and the
        // update restores the default.
        ob.setCurrencyUnitID(null);
        ob= EJBHelper.update(ob);
        assertEquals("fine currency unit ID should be USD", currencyUnitID_USD, ob.getCurrencyUnitID());

        //change the district default currency unit
        TestConfigDistrict configDistrict = TestConfigDistrict.getInstance("fr,FR, ");
        // The district gets an fr,FR region format and GBP as its fine currency. The next assert
        // expects EUR, so the default that is filled in follows the region format, not
        // setFineCurrencyUnitID.
        configDistrict.setFineCurrencyUnitID(currencyUnitID_GBP);
        setup.add(configDistrict);        
        ob.setCurrencyUnitID(null);
        ob= EJBHelper.update(ob);
        assertEquals("fine currency unit ID should be USD", currencyUnitID_EUR, ob.getCurrencyUnitID());

        // Once the price is removed, the update is expected to clear the currency unit as well.
        ob.setBibReplacementPrice(null);
        ob= EJBHelper.update(ob);
        assertNull("nulled the price, so shouldn't have currency unit", ob.getCurrencyUnitID());
      }
      finally
      {
         // ob was not added through setup, so it is removed here, before removeAdds deletes the
         // order and textbook whose IDs it holds. removeNoThrow stops a cleanup failure from
         // hiding the test's own exception.
         if (ob != null) EJBHelper.removeNoThrow(ob);
         setup.removeAdds();
      }
   }


   /**
   * Runs the tests of this class.
   */
  public static void main(String[] args) throws Exception {
    // Sets up logging first, then hands this class's name to DestinyTestRunner.
    DestinyConfigurator.configure();
    String[] testCaseName = {OrderBibTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

   /**
   * Provides a test suite named tests for this class. The driver app is
   * com.lanvalix.fsc.test.DestinyTestRunner.
   */
  public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // An empty TestSuite always reports fewer than one case, so getSpecificTestMethods supplies
      // the tests on every call.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
        newSuite = getSpecificTestMethods(OrderBibTest.class);
      }
      // Assigning the static field here is what gives each test method access to setup; the
      // EntityTestSetup wrapper is returned in place of the bare suite.
      setup = new EntityTestSetup(newSuite);
      return setup;
  }

}
