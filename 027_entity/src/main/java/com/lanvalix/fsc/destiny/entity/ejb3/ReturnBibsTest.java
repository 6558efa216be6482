/*
 * Exercises persistence of ReturnBibs rows, each tied to a Returns record and to a textbook bib
 * added through the shared EntityTestSetup. Each test starts tracking adds, creates a Returns
 * through EJBHelper and adds a TestTextbook. It then builds and creates a ReturnBibs from those
 * two and reads it back, by primary key or by return and bib ID, comparing field values. The
 * static setup is assigned only in suite(), so suite() has to run before any test method. Each
 * finally block removes the tracked adds first and then the Returns created directly.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class ReturnBibsTest
    extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";
 
  /**
   * Shared by all test methods for tracking and removing added data; it stays null until suite()
   * builds it.
   */
  private static EntityTestSetup setup;

  public ReturnBibsTest(
      String name)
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

  public void testFindByPrimaryKey() throws Exception
  {
    
    Returns returns = new Returns();

    try
    {
      // Tracking begins before anything is added, so removeAdds in the finally block can undo the
      // bib added below.
      setup.trackAdds();
      
      returns.setName("Test Return");
      returns.setStateReturnID(new Long(2));
      returns.setUserID(new Long(1));
      returns.setFromMemberID(new Long(101));
      returns.setFromSiteID(new Long(102));
      returns.setStatus(ReturnsSpecs.STATUS_UNSENT);
      // The instance returned by create replaces the local one. The return ID used when building
      // the ReturnBibs is read from it, since none is set beforehand.
      returns = EJBHelper.create(returns);
      
      TestTextbook bib = new TestTextbook();
      setup.add(bib);
  
      ReturnBibs returnBibs = new ReturnBibs();
      // Both keys come from the objects created just above, so the Returns and the bib have to
      // exist before this point.
      returnBibs.setBibID(bib.getBibID());
      returnBibs.setReturnID(returns.getReturnID());
      returnBibs.setEdition("Ed 1");
      returnBibs.setIsbn(bib.isbn);
      returnBibs.setPublisher("PUB");
      returnBibs.setTitle(bib.getTitle());
      returnBibs.setTitleSortable(bib.getTitleSortable());
      // The two copy counts and the received values 1, 2, 3 and 4 all differ, so a mix-up between
      // any two of these columns shows up as a failed assert.
      returnBibs.setUnbarcodedCopyCount(2L);
      returnBibs.setReceivedUnbarcodedCopyCount(1L);
      returnBibs.setReceivedPublisher(1);
      returnBibs.setReceivedStock(2);
      returnBibs.setReceivedRebind(3);
      returnBibs.setReceivedRecycle(4);
      returnBibs = EJBHelper.create(returnBibs);
      
      // This is the first read-back by primary key, and every field set above is compared with the
      // created instance.
      ReturnBibs newReturn = (ReturnBibs) EJBHelper.findByPK(ReturnBibs.class, returnBibs.getPK());
  
      assertEquals(returnBibs.getBibID(), newReturn.getBibID());
      assertEquals(returnBibs.getEdition(), newReturn.getEdition());
      assertEquals(returnBibs.getReturnID(), newReturn.getReturnID());
      assertEquals(returnBibs.getIsbn(), newReturn.getIsbn());
      assertEquals(returnBibs.getPublisher(), newReturn.getPublisher());
      // Status is never set on returnBibs, so this only checks that the read-back status matches
      // the created instance's.
      assertEquals(returnBibs.getStatus(), newReturn.getStatus());
      assertEquals(returnBibs.getTitle(), newReturn.getTitle());
      assertEquals(returnBibs.getTitleSortable(), newReturn.getTitleSortable());
      assertEquals(returnBibs.getUnbarcodedCopyCount(), newReturn.getUnbarcodedCopyCount());
      assertEquals(returnBibs.getReceivedUnbarcodedCopyCount(), newReturn.getReceivedUnbarcodedCopyCount());
      assertEquals(returnBibs.getReceivedPublisher(), newReturn.getReceivedPublisher());
      assertEquals(returnBibs.getReceivedStock(), newReturn.getReceivedStock());
      assertEquals(returnBibs.getReceivedRebind(), newReturn.getReceivedRebind());
      assertEquals(returnBibs.getReceivedRecycle(), newReturn.getReceivedRecycle());
      
      // remove the bib and invalidate the entity cache; the return bib must keep its data
      setup.remove(bib);
  
      // The cache entry for this key is cleared, so the second lookup reads the row after the
      // bib's removal instead of reusing what the first lookup fetched.
      EJBHelper.invalidateEntityCache(ReturnBibs.class, returnBibs.getPK());
      newReturn = (ReturnBibs) EJBHelper.findByPK(ReturnBibs.class, returnBibs.getPK());
  
      // The expected ID comes from the local bib object, which still holds its ID after removal.
      // The stored bib ID must stay the same even though the bib is gone.
      assertEquals("Same bibid", bib.getBibID(), newReturn.getBibID());
      assertEquals(returnBibs.getEdition(), newReturn.getEdition());
      assertEquals(returnBibs.getReturnID(), newReturn.getReturnID());
      assertEquals(returnBibs.getIsbn(), newReturn.getIsbn());
      assertEquals(returnBibs.getPublisher(), newReturn.getPublisher());
      assertEquals(returnBibs.getStatus(), newReturn.getStatus());
      assertEquals(returnBibs.getTitle(), newReturn.getTitle());
      assertEquals(returnBibs.getTitleSortable(), newReturn.getTitleSortable());
      assertEquals(returnBibs.getUnbarcodedCopyCount(), newReturn.getUnbarcodedCopyCount());
      assertEquals(returnBibs.getReceivedUnbarcodedCopyCount(), newReturn.getReceivedUnbarcodedCopyCount());
      assertEquals(returnBibs.getReceivedPublisher(), newReturn.getReceivedPublisher());
      assertEquals(returnBibs.getReceivedStock(), newReturn.getReceivedStock());
      assertEquals(returnBibs.getReceivedRebind(), newReturn.getReceivedRebind());
      assertEquals(returnBibs.getReceivedRecycle(), newReturn.getReceivedRecycle());
    
    }
    finally
    {
      // Tracked adds are removed first. The Returns was created through EJBHelper rather than
      // setup.add, so it is removed on its own afterwards.
      setup.removeAdds();
      EJBHelper.removeNoThrow(returns);
    }
  }
  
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
      
      TestTextbook bib = new TestTextbook();
      setup.add(bib);
  
      ReturnBibs returnBibs = new ReturnBibs();
      returnBibs.setBibID(bib.getBibID());
      returnBibs.setReturnID(returns.getReturnID());
      returnBibs.setEdition("Ed 1");
      returnBibs.setIsbn(bib.isbn);
      returnBibs.setPublisher("PUB");
      returnBibs.setTitle(bib.getTitle());
      returnBibs.setTitleSortable(bib.getTitleSortable());
      // Only the text fields and keys are set here; both copy counts are left unset and are
      // checked for null below.
      returnBibs = EJBHelper.create(returnBibs);
      
      // Looks the row up by its return and bib pair rather than by primary key, and the assertions
      // use this result.
      ReturnBibs newReturn = ReturnBibs.findByReturnIDAndBibID(
          returnBibs.getReturnID(), returnBibs.getBibID());
      EJBHelper.findByPK(ReturnBibs.class, returnBibs.getPK());
  
      assertEquals(returnBibs.getBibID(), newReturn.getBibID());
      assertEquals(returnBibs.getEdition(), newReturn.getEdition());
      assertEquals(returnBibs.getReturnID(), newReturn.getReturnID());
      assertEquals(returnBibs.getIsbn(), newReturn.getIsbn());
      assertEquals(returnBibs.getPublisher(), newReturn.getPublisher());
      assertEquals(returnBibs.getStatus(), newReturn.getStatus());
      assertEquals(returnBibs.getTitle(), newReturn.getTitle());
      assertEquals(returnBibs.getTitleSortable(), newReturn.getTitleSortable());
      // Neither count was set before create, so both read back as null, unlike the first test,
      // which sets 2 and 1.
      assertNull(newReturn.getUnbarcodedCopyCount());
      assertNull(newReturn.getReceivedUnbarcodedCopyCount());
      
    }
    finally
    {
      setup.removeAdds();
      EJBHelper.removeNoThrow(returns);
    }

  }
  
  public void testRespectsMaxFieldSizes() throws Exception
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
  
      TestTextbook bib = new TestTextbook();
      setup.add(bib);
      
      // Each string is one character over its limit: 151 against 150 for edition, titles and
      // publisher, and 21 against 20 for ISBN.
      String EDITION_TOO_LONG = RandomHelper.getChars(151);
      String TITLE_TOO_LONG = RandomHelper.getChars(151);
      String TITLE_SORTABLE_TOO_LONG = RandomHelper.getChars(151);
      String PUBLISHER_TOO_LONG = RandomHelper.getChars(151);
      String ISBN_TOO_LONG = RandomHelper.getChars(21);
      
      ReturnBibs returnBibs = new ReturnBibs();
      returnBibs.setBibID(bib.getBibID());
      returnBibs.setReturnID(returns.getReturnID());
      returnBibs.setEdition(EDITION_TOO_LONG);
      returnBibs.setIsbn(ISBN_TOO_LONG);
      returnBibs.setPublisher(PUBLISHER_TOO_LONG);
      returnBibs.setTitle(TITLE_TOO_LONG);
      returnBibs.setTitleSortable(TITLE_SORTABLE_TOO_LONG);
      // The over-long values go to create unchanged, and the asserts below expect the stored
      // values to come back cut to the limits.
      returnBibs = EJBHelper.create(returnBibs);
      
      ReturnBibs newReturn = ReturnBibs.findByReturnIDAndBibID(
          returnBibs.getReturnID(), returnBibs.getBibID());
      EJBHelper.findByPK(ReturnBibs.class, returnBibs.getPK());
  
      // The expected value is built with StringHelper.truncate at the same limit, so a
      // 151-character edition must read back equal to its truncated 150-character form.
      assertEquals(StringHelper.truncate(EDITION_TOO_LONG,150,false), newReturn.getEdition());
      assertEquals(StringHelper.truncate(ISBN_TOO_LONG,20,false), newReturn.getIsbn());
      assertEquals(StringHelper.truncate(PUBLISHER_TOO_LONG,150,false), newReturn.getPublisher());
      assertEquals(StringHelper.truncate(TITLE_TOO_LONG,150,false), newReturn.getTitle());
      assertEquals(StringHelper.truncate(TITLE_SORTABLE_TOO_LONG,150,false), newReturn.getTitleSortable());
      
    }
    finally
    {
      setup.removeAdds();
      EJBHelper.removeNoThrow(returns);
    }

  }  

  public static void main(
      String[] args) throws Exception
  {
    // DestinyConfigurator.configure() runs before the runner starts, and the runner receives only
    // this class name.
    DestinyConfigurator.configure();
    String[] testCaseName = { ReturnBibsTest.class.getName() };
    DestinyTestRunner.main(testCaseName);

  }

  public static Test suite()
  {
    // The test_type property is read only to decide which suite to build.
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    
    // newSuite has just been created empty, so it is never null and countTestCases() is 0. The
    // condition is therefore always true, and the suite always comes from getSpecificTestMethods
    // whether or not test_type is set.
    if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
      newSuite = getSpecificTestMethods(ReturnBibsTest.class);
    
    // Wrapping the suite in EntityTestSetup also assigns the static field the test methods use,
    // and that wrapper is what gets returned.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }
}
