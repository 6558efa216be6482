/*
 * Exercises the ReturnBibCopies entity's persistence and finders through EJBHelper and a shared
 * EntityTestSetup. Each test creates a Returns header and registers a TestTextbookBibAndCopy with
 * the static setup between trackAdds and removeAdds. It then creates one or two ReturnBibCopies
 * rows linking that return to the bib and copy. The rows are read back by primary key, by return
 * and bib, by return and copy, by copy alone and by return and barcode, and each field is compared
 * with what was written. Every finally block removes the tracked additions first and then the
 * Returns created outside setup.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.hibernate.util.StringHelper;

public final class ReturnBibCopiesTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";
   /**
    * Shared by all tests and assigned only in suite(), so the tests need suite() to have run first
    * or every setup call fails on a null field.
    */
   private static EntityTestSetup setup;

   public ReturnBibCopiesTest(String name)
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
    * Checks a round trip by primary key, then reloads the row after its bib is removed and expects
    * the bib ID, return, barcodes, received flag and status to remain while the copy ID reads as
    * null.
    */
   public void testFindByPrimaryKey() throws Exception
   {
      Returns returns = new Returns();

      try
      {
         // Starts recording what setup.add registers, so the removeAdds call in the finally block
         // can delete it even when an assertion fails.
         setup.trackAdds();

         returns.setName("Test Return");
         returns.setStateReturnID(new Long(2));
         returns.setUserID(new Long(1));
         returns.setFromMemberID(new Long(101));
         returns.setFromSiteID(new Long(102));
         returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
         // The instance returned by create is kept because its getReturnID() is what the
         // ReturnBibCopies row below points at.
         returns = EJBHelper.create(returns);

         TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
         // Registers the bib and copy with setup; its bib ID and barcode feed the row built next.
         setup.add(bib);

         ReturnBibCopies returnBibCopies = new ReturnBibCopies();
         returnBibCopies.setBibID(bib.getBibID());
         returnBibCopies.setReturnID(returns.getReturnID());
         returnBibCopies.setBarcode(bib.getBarcode());
         returnBibCopies.setSortableBarcode("Hehehe"); // not sure what kind of sortable string this would have
         returnBibCopies.setReceived(true);
         // Status 1 is set here and checked by literal value after each read, not by comparison
         // with the written instance.
         returnBibCopies.setStatus(1);

         // The value returned by create is the one whose getPK() is used for the lookups below.
         returnBibCopies = EJBHelper.create(returnBibCopies);

         ReturnBibCopies newReturn = (ReturnBibCopies) EJBHelper.findByPK(
               ReturnBibCopies.class, returnBibCopies.getPK());

         assertEquals(returnBibCopies.getBibID(), newReturn.getBibID());
         assertEquals(returnBibCopies.getCopyID(), newReturn.getCopyID());
         assertEquals(returnBibCopies.getReturnID(), newReturn.getReturnID());
         assertEquals(returnBibCopies.getBarcode(), newReturn.getBarcode());
         assertEquals(returnBibCopies.getSortableBarcode(), newReturn.getSortableBarcode());
         assertEquals(returnBibCopies.isReceived(), newReturn.isReceived());
         assertEquals(1, newReturn.getStatus());

         // The bib is removed directly through the static EntityTestSetup.remove, before the
         // finally cleanup, so the second read sees the row after its bib is gone.
         EntityTestSetup.remove(bib);

         // Invalidating the cached entity makes the next findByPK read the row again, so the
         // assertions below check its state after the removal rather than the instance already
         // loaded.
         EJBHelper.invalidateEntityCache(ReturnBibCopies.class, returnBibCopies);

         newReturn = (ReturnBibCopies) EJBHelper.findByPK(
               ReturnBibCopies.class, returnBibCopies.getPK());

         // since we removed the bib we should now have no CopyID
         assertEquals("Same bibid", bib.getBibID(), newReturn.getBibID());
         assertNull(newReturn.getCopyID());
         assertEquals(returnBibCopies.getReturnID(), newReturn.getReturnID());
         assertEquals(returnBibCopies.getBarcode(), newReturn.getBarcode());
         assertEquals(returnBibCopies.getSortableBarcode(), newReturn.getSortableBarcode());
         assertEquals(returnBibCopies.isReceived(), newReturn.isReceived());
         assertEquals(1, newReturn.getStatus());
      }
      finally
      {
         // Tracked additions are removed before the return, which was created with EJBHelper and
         // not through setup.
         setup.removeAdds();
         EJBHelper.removeNoThrow(returns);
      }
   }

   /**
    * Writes one row for a return and bib and expects the bib-based finder to yield exactly that
    * row with matching fields.
    */
   public void testFindByReturnIDAndBibID() throws Exception
   {
      Returns returns = new Returns();

      try
      {
         setup.trackAdds();

         returns.setName("Test Return");
         returns.setStateReturnID(new Long(2));
         returns.setUserID(new Long(1));
         returns.setFromMemberID(new Long(101));
         returns.setFromSiteID(new Long(102));
         returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
         returns = EJBHelper.create(returns);

         TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
         setup.add(bib);

         ReturnBibCopies returnBibCopies = new ReturnBibCopies();
         returnBibCopies.setBibID(bib.getBibID());
         returnBibCopies.setReturnID(returns.getReturnID());
         returnBibCopies.setBarcode(bib.getBarcode());
         returnBibCopies.setSortableBarcode("Hehehe"); // not sure what kind of sortable string this would have
         returnBibCopies.setReceived(true);

         returnBibCopies = EJBHelper.create(returnBibCopies);

         // Only one row was written for this return and bib pair, so the collection must hold
         // exactly one element.
         Collection<ReturnBibCopies> coll = ReturnBibCopies.findByReturnIDAndBibID(returns.getReturnID(), bib.getBibID());

         assertEquals("Wrong number of copies", 1, coll.size());

         ReturnBibCopies newReturn = coll.iterator().next();

         assertEquals(returnBibCopies.getBibID(), newReturn.getBibID());
         assertEquals(returnBibCopies.getCopyID(), newReturn.getCopyID());
         assertEquals(returnBibCopies.getReturnID(), newReturn.getReturnID());
         assertEquals(returnBibCopies.getBarcode(), newReturn.getBarcode());
         assertEquals(returnBibCopies.getSortableBarcode(), newReturn.getSortableBarcode());
         assertEquals(returnBibCopies.isReceived(), newReturn.isReceived());

         try
         {
            ReturnBibCopies.findByReturnIDAndCopyID(returns.getReturnID(), new Long(bib.getCopyID().longValue() + 1));
            fail("Should not be found");
         }
         catch (FinderException ex)
         {
            // this should happen
         }
      }
      finally
      {
         setup.removeAdds();
         EJBHelper.removeNoThrow(returns);
      }
   }

   /**
    * Writes a row with an explicit copy ID and expects the single-result finder to find it, and to
    * throw FinderException for a different copy ID.
    */
   public void testFindByReturnIDAndCopyID() throws Exception
   {
      Returns returns = new Returns();

      try
      {
         setup.trackAdds();

         returns.setName("Test Return");
         returns.setStateReturnID(new Long(2));
         returns.setUserID(new Long(1));
         returns.setFromMemberID(new Long(101));
         returns.setFromSiteID(new Long(102));
         returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
         returns = EJBHelper.create(returns);

         TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
         setup.add(bib);

         ReturnBibCopies returnBibCopies = new ReturnBibCopies();
         returnBibCopies.setBibID(bib.getBibID());
         returnBibCopies.setReturnID(returns.getReturnID());
         returnBibCopies.setBarcode(bib.getBarcode());
         returnBibCopies.setSortableBarcode("Hehehe"); // not sure what kind of sortable string this would have
         // The copy ID is set explicitly here, unlike the primary-key test, so the copy-keyed
         // finder has a value to match.
         returnBibCopies.setCopyID(bib.getCopyID());
         returnBibCopies.setReceived(true);

         returnBibCopies = EJBHelper.create(returnBibCopies);

         // This finder returns one entity rather than a collection, and a miss surfaces as
         // FinderException.
         ReturnBibCopies newReturn = ReturnBibCopies.findByReturnIDAndCopyID(returns.getReturnID(), bib.getCopyID());

         assertEquals(returnBibCopies.getBibID(), newReturn.getBibID());
         assertEquals(returnBibCopies.getCopyID(), newReturn.getCopyID());
         assertEquals(returnBibCopies.getReturnID(), newReturn.getReturnID());
         assertEquals(returnBibCopies.getBarcode(), newReturn.getBarcode());
         assertEquals(returnBibCopies.getSortableBarcode(), newReturn.getSortableBarcode());
         assertEquals(returnBibCopies.isReceived(), newReturn.isReceived());

         try
         {
            // Adding one to the test copy's ID gives a different ID, for example 500 becomes 501,
            // that no row for this return was written with, so the call must throw.
            ReturnBibCopies.findByReturnIDAndCopyID(returns.getReturnID(), new Long(bib.getCopyID().longValue() + 1));
            fail("Should not be found");
         }
         catch (FinderException ex)
         {
            // this should happen
         }
      }
      finally
      {
         setup.removeAdds();
         EJBHelper.removeNoThrow(returns);
      }
   }

   /**
    * Links one copy to two different returns and expects the copy finder to return both rows, in
    * the order they were created.
    */
   public void testFindByCopyID() throws Exception
   {
      Returns returns = new Returns();
      Returns returns2 = new Returns();

      try
      {
         setup.trackAdds();

         returns.setName("Test Return");
         returns.setStateReturnID(new Long(2));
         returns.setUserID(new Long(1));
         returns.setFromMemberID(new Long(101));
         returns.setFromSiteID(new Long(102));
         returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
         returns = EJBHelper.create(returns);

         returns2.setName("Test Return");
         // The second return differs in state return ID, 3 instead of 2, giving a second parent
         // for the same copy.
         returns2.setStateReturnID(new Long(3));
         returns2.setUserID(new Long(1));
         returns2.setFromMemberID(new Long(101));
         returns2.setFromSiteID(new Long(102));
         returns2.setStatus(ReturnsSpecs.STATUS_UNSENT);
         returns2 = EJBHelper.create(returns2);

         TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
         setup.add(bib);

         ReturnBibCopies returnBibCopies = new ReturnBibCopies();
         returnBibCopies.setBibID(bib.getBibID());
         returnBibCopies.setReturnID(returns.getReturnID());
         returnBibCopies.setBarcode(bib.getBarcode());
         returnBibCopies.setSortableBarcode("Hehehe"); // not sure what kind of sortable string this would have
         returnBibCopies.setCopyID(bib.getCopyID());
         returnBibCopies.setReceived(true);

         returnBibCopies = EJBHelper.create(returnBibCopies);

         ReturnBibCopies returnBibCopies2 = new ReturnBibCopies();
         returnBibCopies2.setBibID(bib.getBibID());
         returnBibCopies2.setReturnID(returns2.getReturnID());
         returnBibCopies2.setBarcode(bib.getBarcode());
         returnBibCopies2.setSortableBarcode("Hehehe"); // not sure what kind of sortable string this would have
         returnBibCopies2.setCopyID(bib.getCopyID());
         returnBibCopies2.setReceived(true);

         // Both rows now share the bib, barcode and copy ID and differ only in their return ID.
         returnBibCopies2 = EJBHelper.create(returnBibCopies2);

         // Two rows reference this copy, one per return, so the finder must report a size of 2.
         Collection<ReturnBibCopies> col = ReturnBibCopies.findByCopyID(bib.getCopyID());
         assertEquals("Should have 2 returns.", 2, col.size());

         Iterator<ReturnBibCopies> iter = col.iterator();
         // The assertions depend on iteration order: the first element must match the row for
         // returns and the second the row for returns2.
         ReturnBibCopies rbc = iter.next();

         assertEquals(returnBibCopies.getBibID(), rbc.getBibID());
         assertEquals(returnBibCopies.getCopyID(), rbc.getCopyID());
         assertEquals(returnBibCopies.getReturnID(), rbc.getReturnID());
         assertEquals(returnBibCopies.getBarcode(), rbc.getBarcode());
         assertEquals(returnBibCopies.getSortableBarcode(), rbc.getSortableBarcode());
         assertEquals(returnBibCopies.isReceived(), rbc.isReceived());

         rbc = iter.next();

         assertEquals(returnBibCopies2.getBibID(), rbc.getBibID());
         assertEquals(returnBibCopies2.getCopyID(), rbc.getCopyID());
         assertEquals(returnBibCopies2.getReturnID(), rbc.getReturnID());
         assertEquals(returnBibCopies2.getBarcode(), rbc.getBarcode());
         assertEquals(returnBibCopies2.getSortableBarcode(), rbc.getSortableBarcode());
         assertEquals(returnBibCopies2.isReceived(), rbc.isReceived());
      }
      finally
      {
         setup.removeAdds();
         EJBHelper.removeNoThrow(returns);
         // Each of the two returns is removed in its own call, after the tracked bib and copy.
         EJBHelper.removeNoThrow(returns2);
      }
   }

   /**
    * Looks up a row by return and copy barcode, then checks that a malformed barcode and a
    * well-formed but unmatched barcode each fail with their own exception type.
    */
   public void testFindByReturnIDAndCopyBarcode() throws Exception
   {
      Returns returns = new Returns();

      try
      {
         setup.trackAdds();

         // One random state-repository barcode is used for the bib, for the row and for the
         // successful lookup, so all three agree.
         String BARCODE = RandomHelper.getBarcodeCopyStateRepository();

         returns.setName("Test Return");
         returns.setStateReturnID(new Long(2));
         returns.setUserID(new Long(1));
         returns.setFromMemberID(new Long(101));
         returns.setFromSiteID(new Long(102));
         returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
         returns = EJBHelper.create(returns);

         TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
         // The barcode is set before setup.add so the registered copy carries it.
         bib.setBarcode(BARCODE);
         setup.add(bib);

         ReturnBibCopies returnBibCopies = new ReturnBibCopies();
         returnBibCopies.setBibID(bib.getBibID());
         returnBibCopies.setReturnID(returns.getReturnID());
         returnBibCopies.setBarcode(bib.getBarcode());
         // The sortable form is derived from the same barcode through BarcodeHelper instead of the
         // placeholder string used in the other tests.
         returnBibCopies.setSortableBarcode(
               BarcodeHelper.buildStateTextbookBarcode(BARCODE).getSortable());
         returnBibCopies.setCopyID(bib.getCopyID());
         returnBibCopies.setReceived(true);

         returnBibCopies = EJBHelper.create(returnBibCopies);

         // this barcode matches the one in the test bib
         ReturnBibCopies newReturn = ReturnBibCopies.findByReturnIDAndCopyBarcode(returns.getReturnID(), BARCODE);

         assertEquals(returnBibCopies.getBibID(), newReturn.getBibID());
         assertEquals(returnBibCopies.getCopyID(), newReturn.getCopyID());
         assertEquals(returnBibCopies.getReturnID(), newReturn.getReturnID());
         assertEquals(returnBibCopies.getBarcode(), newReturn.getBarcode());
         assertEquals(returnBibCopies.getSortableBarcode(), newReturn.getSortableBarcode());
         assertEquals(returnBibCopies.isReceived(), newReturn.isReceived());

         // A string that is not a valid state barcode is expected to fail with BaseException,
         // while a valid barcode with no matching row fails with FinderException in the next
         // block.
         try
         {
            // this barcode is an invalid Barcode
            ReturnBibCopies.findByReturnIDAndCopyBarcode(returns.getReturnID(), "blahblah");
            fail("Should not be found");
         }
         catch (BaseException ex)
         {
            // this should happen
         }

         try
         {
            // this barcode is a valid Barcode, but not the same as the test bib so not found
            ReturnBibCopies.findByReturnIDAndCopyBarcode(returns.getReturnID(),
                  RandomHelper.getBarcodeCopyStateRepository());
            fail("Should not be found");
         }
         catch (FinderException ex)
         {
            // this should happen
         }
      }
      finally
      {
         setup.removeAdds();
         EJBHelper.removeNoThrow(returns);
      }
   }


   /**
    * Writes 51-character barcode values and expects the stored row to return them cut to 50
    * characters.
    */
   public void testReturnBibCopiesMaxFields() throws Exception
   {
      Returns returns = new Returns();

      try
      {
         setup.trackAdds();

         returns.setName("Test Return");
         returns.setStateReturnID(new Long(2));
         returns.setUserID(new Long(1));
         returns.setFromMemberID(new Long(101));
         returns.setFromSiteID(new Long(102));
         returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
         returns = EJBHelper.create(returns);

         TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
         setup.add(bib);

         // Each random string is 51 characters, one more than the 50 that the assertions expect to
         // be kept.
         String BARCODE_TOO_LONG = RandomHelper.getChars(51);
         String BARCODE_SORTABLE_TOO_LONG = RandomHelper.getChars(51);

         ReturnBibCopies returnBibCopies = new ReturnBibCopies();
         returnBibCopies.setBibID(bib.getBibID());
         returnBibCopies.setReturnID(returns.getReturnID());
         returnBibCopies.setBarcode(BARCODE_TOO_LONG);
         returnBibCopies.setSortableBarcode(BARCODE_SORTABLE_TOO_LONG);
         returnBibCopies.setCopyID(bib.getCopyID());
         // The received flag is false here, unlike the other tests, though only the barcode fields
         // are asserted.
         returnBibCopies.setReceived(false);

         returnBibCopies = EJBHelper.create(returnBibCopies);

         ReturnBibCopies newReturn = ReturnBibCopies.findByReturnIDAndCopyID(
               returns.getReturnID(), bib.getCopyID());

         // StringHelper.truncate keeps the first 50 characters, so a 51-character input read back
         // must have lost exactly its last character.
         assertEquals(StringHelper.truncate(BARCODE_TOO_LONG, 50), newReturn.getBarcode());
         assertEquals(StringHelper.truncate(BARCODE_SORTABLE_TOO_LONG, 50), newReturn.getSortableBarcode());

         try
         {
            // A copy ID one above the test copy's, such as 501 for 500, must not be found for this
            // return.
            ReturnBibCopies.findByReturnIDAndCopyID(returns.getReturnID(), new Long(bib.getCopyID().longValue() + 1));
            fail("Should not be found");
         }
         catch (FinderException ex)
         {
            // this should happen
         }
      }
      finally
      {
         setup.removeAdds();
         EJBHelper.removeNoThrow(returns);
      }
   }




   /**
    * Configures logging through DestinyConfigurator, then hands this class's name to
    * DestinyTestRunner to run its suite.
    */
   public static void main(final String[] args) throws Exception
   {
      DestinyConfigurator.configure();

      final String testCaseName[] = {ReturnBibCopiesTest.class.getName()};

      DestinyTestRunner.main(testCaseName);
   }


   /**
    * Builds the suite that test runners call and stores its EntityTestSetup wrapper in the static
    * field the tests depend on.
    */
   public static Test suite()
   {
      // The test_type system property may be null when it is not set.
      final String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      if (testType != null ||
          newSuite == null ||
          newSuite.countTestCases() < 1)
      {
         // getSpecificTestMethods selects the methods from this class that make up the suite.
         newSuite = getSpecificTestMethods(ReturnBibCopiesTest.class);
      }

      // Wrapping the suite in EntityTestSetup and keeping it in the static field is what lets each
      // test call trackAdds, add and removeAdds.
      setup = new EntityTestSetup(newSuite);

      return setup;
   }
}
