/*
 * Exercises the AlternateSiteType entity against a test database. Each test builds an entity from
 * a random description, saves it through EJBHelper, and reads it back by primary key or by
 * description. It then checks the stored description and the sortable copy derived with
 * StringHelper.makeSortKey. Every test deletes what it created in a finally block. suite() wraps
 * the chosen test methods in an EntityTestSetup held in the static setup field, so the tests are
 * meant to run through suite().
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AlternateSiteTypeTest
    extends DestinyTestCase
{
  /**
   * Define if the entire unit test is to be run.
   */
  public static final String TEST_ALL_TEST_TYPE = "UNIT";

  /**
   * Define the type of test mode
   */
  public static final String TEST_MODE = "DISTRICT";

  /**
   * Declares a new setup object that will configure a database instance for
   * testing.
   */
  private static EntityTestSetup setup = null;

  /**
   * Constructor for AlternateSiteTypeTest.
   */
  public AlternateSiteTypeTest(String s)
  {
    super(s);
  }

  @Override
  protected void setUp() throws Exception
  {
    super.setUp();
  }

  @Override
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }

  public void testCreate()
      throws Exception
  {
    AlternateSiteType altSiteType = null;
    // Eight random characters keep the description distinct from run to run, so a row left over
    // from an earlier run is unlikely to clash with it.
    final String DESC = RandomHelper.getChars(8);
    
    try
    {
      altSiteType = new AlternateSiteType(DESC);

      // The instance returned by create replaces the local one because the generated ID is read
      // from it on the next line.
      altSiteType = EJBHelper.create(altSiteType);

      Long altSiteTypeID = altSiteType.getAlternateSiteTypeID();

      AlternateSiteType lookup = (AlternateSiteType) EJBHelper.findByPK(
          AlternateSiteType.class, altSiteTypeID);

      assertNotNull("Couldn't find created alternate siteType", lookup);
      assertEquals(DESC, lookup.getAlternateSiteTypeDescription());
      // The sortable column must equal the sort key computed from the same description with the
      // same 9999 argument, so the entity's derivation has to stay in step with
      // StringHelper.makeSortKey.
      assertEquals(StringHelper.makeSortKey(DESC, 9999), lookup.getAlternateSiteTypeDescriptionSortable());
    }
    finally
    {
      // Cleanup runs whether or not an assertion failed, so a failed check does not leave the row
      // behind.
      EJBHelper.delete(altSiteType);
    }
    
  }
  
  public void testUpdate()
      throws Exception
  {
    AlternateSiteType altSiteType = null;
    final String DESC = RandomHelper.getChars(8);
    // The update check needs DESC2 to differ from DESC; with two random values that is likely but
    // not guaranteed.
    final String DESC2 = RandomHelper.getChars(8);    
    
    try
    {
      // create a random alternate site type
      altSiteType = new AlternateSiteType(DESC);
      altSiteType = EJBHelper.create(altSiteType);

      // did it create properly?
      AlternateSiteType lookup = (AlternateSiteType) EJBHelper.findByPK(
          AlternateSiteType.class, altSiteType.getAlternateSiteTypeID());
      assertNotNull("Couldn't find created alternate siteType", lookup);
      assertEquals(DESC, lookup.getAlternateSiteTypeDescription());

      // now change the description
      lookup.setAlternateSiteTypeDescription(DESC2);
      // The result of update replaces lookup, and the row is then fetched again by ID so the
      // assertions see what was stored, not the in-memory object.
      lookup = EJBHelper.update(lookup);
  
      // did it find it?
      lookup = (AlternateSiteType) EJBHelper.findByPK(
          AlternateSiteType.class, altSiteType.getAlternateSiteTypeID());
      assertNotNull("Couldn't find created alternate siteType", lookup);
      assertEquals(DESC2, lookup.getAlternateSiteTypeDescription());
      // Changing the description must also refresh the sortable column, not only the plain text.
      assertEquals(StringHelper.makeSortKey(DESC2, 9999), lookup.getAlternateSiteTypeDescriptionSortable());      
      
    }
    finally
    {
      // Deleting the original reference removes the updated row, since both share the same ID.
      EJBHelper.delete(altSiteType);
    }
    
  }  
  
  
  public void testDuplicate()
      throws Exception
  {
    AlternateSiteType altSiteType = null;
    AlternateSiteType altSiteType2 = null;
    final String DESC = RandomHelper.getChars(8);
    
    try
    {
      // first we will create one with all lower case description
      altSiteType = new AlternateSiteType("a" + DESC);
      altSiteType = EJBHelper.create(altSiteType);

      // now, see if we can create a dupe
      altSiteType2 = new AlternateSiteType("A" + DESC);
      
      
      try
      {
        // The description differs only in the case of its first letter, and the test expects
        // create to reject it with a RuntimeException, so descriptions count as duplicates
        // regardless of case; reaching fail means the duplicate was accepted.
        altSiteType2 = EJBHelper.create(altSiteType2);
        fail("We should have blown a duplicate exception");
      }
      // duplicate!!  ok w00t!
      catch (RuntimeException ex)
      {
        
      }
    }
    finally
    {
      // Only the first entity is deleted, because the second is expected never to have been
      // stored.
      EJBHelper.delete(altSiteType);
    }
  }  
  
  
  public void testOverflow()
      throws Exception
  {
    AlternateSiteType alternateSiteType = null;
    AlternateSiteType alternateSiteType2 = null;
    AlternateSiteType alternateSiteType3 = null;
    
    // 200 characters is well over the 50-character length the assertions below expect, so both
    // stored columns must come back truncated.
    final String DESC = RandomHelper.getChars(200);
    // The three-character prefix plus 50 random characters gives 53, so three characters must be
    // cut off.
    final String DESC2 = "XX " + RandomHelper.getChars(50);    
    // The prefix plus 20 random characters gives 23, under the 50 limit, so this one is stored
    // whole.
    final String DESC3 = "YY " + RandomHelper.getChars(20);    
    
    
    try
    {
      alternateSiteType = new AlternateSiteType(DESC);

      alternateSiteType = EJBHelper.create(alternateSiteType);

      // The row is read back through AlternateSiteTypeVO rather than the entity class, using the
      // same ID.
      AlternateSiteTypeVO lookup = (AlternateSiteTypeVO) EJBHelper.findByPK(
          AlternateSiteTypeVO.class, alternateSiteType.getAlternateSiteTypeID());

      assertNotNull("Couldn't find created alternate siteType", lookup);
      assertTrue("description not truncated",
          lookup.getAlternateSiteTypeDescription().length() == 50);

      assertTrue("sortable not truncated",
           lookup.getAlternateSiteTypeDescriptionSortable().length() == 50);
      
      
      // now, a longer one with unique first 50 chars
      alternateSiteType2 = new AlternateSiteType(DESC2);

      alternateSiteType2 = EJBHelper.create(alternateSiteType2);

      lookup = (AlternateSiteTypeVO) EJBHelper.findByPK(
          AlternateSiteTypeVO.class, alternateSiteType2.getAlternateSiteTypeID());

      assertNotNull("Couldn't find created alternate siteType 2", lookup);
      assertTrue("description not truncated",
          lookup.getAlternateSiteTypeDescription().length() == 50);

      // For the 53-character input, the expected sortable value is the sort key of only the first
      // 50 characters, so truncation happens before the sort key is derived.
      assertEquals("sortable not correct",
           StringHelper.makeSortKey(StringHelper.leftMost(DESC2, 50), 9999), lookup.getAlternateSiteTypeDescriptionSortable());      
      
      // now, a short one
      alternateSiteType3 = new AlternateSiteType(DESC3);

      alternateSiteType3 = EJBHelper.create(alternateSiteType3);

      lookup = (AlternateSiteTypeVO) EJBHelper.findByPK(
          AlternateSiteTypeVO.class, alternateSiteType3.getAlternateSiteTypeID());

      assertNotNull("Couldn't find created alternate siteType 3", lookup);

      // A short description passes through unchanged, so the sortable value matches the sort key
      // of the full 23-character text.
      assertEquals("sortable not correct",
           StringHelper.makeSortKey(DESC3, 9999), lookup.getAlternateSiteTypeDescriptionSortable());      
      
      
      
    }
    finally
    {
      // All three entities are removed here, whichever assertion stopped the test.
      EJBHelper.delete(alternateSiteType);
      EJBHelper.delete(alternateSiteType2);
      EJBHelper.delete(alternateSiteType3);
    }
    
  }   
  
  /**
   * tests findByDescription
   * 
   * @throws Exception
   */
  public void testFindByDescription()
      throws Exception
  {
    AlternateSiteType  siteType1 = null;
    final String DESC = RandomHelper.getChars(9);
    
    try
    {
      siteType1 = new AlternateSiteType(DESC);
  
      siteType1 = EJBHelper.create(siteType1);
  
      // The static finder must return the same row that was just created, which is checked by
      // comparing IDs.
      AlternateSiteType siteType = AlternateSiteType.findByDescription(DESC);
  
      assertNotNull(siteType);
      assertEquals(siteType1.getAlternateSiteTypeID(), siteType.getAlternateSiteTypeID());
  
      try
      {
        // A missing description is reported by throwing FinderException rather than by returning
        // null, so reaching fail means the contract broke.
        siteType = AlternateSiteType.findByDescription("not there");
        fail("this description doesn't exist - should have gotten a finderexception");
      }
      catch (FinderException ex)
      {
      }
    }
    finally
    {
      EJBHelper.delete(siteType1);
    }
  }  
  
  
  public void testFindByDescriptionUsesSortKey()
      throws Exception
  {
    Long alternateSiteTypeID = null;
    AlternateSiteType  alternateSiteType = null;
    final String DESC = "Pickle";
    
    try
    {
      alternateSiteType = new AlternateSiteType("Pickle");

      alternateSiteType = EJBHelper.create(alternateSiteType);

      AlternateSiteType lookup = (AlternateSiteType) EJBHelper.findByPK(
          AlternateSiteType.class, alternateSiteType.getAlternateSiteTypeID());

      assertNotNull("Couldn't find created alternate siteType", lookup);
      assertEquals("Pickle", lookup.getAlternateSiteTypeDescription());
      
      alternateSiteTypeID = lookup.getAlternateSiteTypeID();
      // Looking up the description with a trailing apostrophe must still find the row, so the
      // finder is expected to match "Pickle'" and "Pickle" through the derived sort key rather
      // than the raw text.
      assertEquals(alternateSiteTypeID, AlternateSiteType.findByDescription(DESC + "'").getAlternateSiteTypeID());
    }
    finally
    {
      EJBHelper.delete(alternateSiteType);
    }
  }    
  /**
   * main method - run this test, well, from the eclipse IDE
   * 
   * @param args
   *          blank
   */
  public static void main(
      String[] args)
  {
    // Configuration is done before the runner starts, so it is in place when the test class is
    // loaded and run.
    DestinyConfigurator.configure();
    String[] testCaseName =
      { AlternateSiteTypeTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    // The check below holds on every call, because the suite has just been created, is never null
    // and has no tests; the specific test methods are therefore always collected, whatever
    // test_type holds.
    String testType = System.getProperty(
        "test_type");

    TestSuite newSuite = new TestSuite();

    if (testType != null || newSuite == null
        || newSuite.countTestCases() < 1)
    {
      newSuite = getSpecificTestMethods(AlternateSiteTypeTest.class);
    }
    // Kept in the static field as well as returned, so the EntityTestSetup wraps every test in the
    // suite.
    setup = new EntityTestSetup(newSuite);
    return setup;
  }  
  
}
