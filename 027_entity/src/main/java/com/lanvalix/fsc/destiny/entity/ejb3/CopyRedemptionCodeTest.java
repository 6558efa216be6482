/*
 * Exercises the CopyRedemptionCode entity against a live database. It covers creating rows through
 * the entity's static create and through a test value object, updating fields, and looking rows up
 * by primary key, by bib ID with code, by copy ID and by bib ID. It also checks that deleting the
 * owning bib or copy removes the redemption row. Each test registers its fixtures on the shared
 * EntityTestSetup between trackAdds and removeAdds, and results are verified by counting rows with
 * hand-built SQL through DbUtil.getQueryCount on the setup's connection. suite() must run first,
 * since it is what creates the static setup every test uses.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItems;
import com.lanvalix.fsc.destiny.entity.data.TestCopyRedemptionCode;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyRedemptionCodeTest extends DestinyTestCase
{
   /**
    * Fixed code shared by all tests; the two cascade tests repeat the same literal inside their
    * SQL, so changing it here means changing those queries too.
    */
   private static final String REDEMPTION_CODE="ABCDEFG";
   
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Shared fixture wrapper, null until suite() assigns it; every test dereferences it, so running
    * a test method without going through suite() fails with a NullPointerException.
    */
   protected static EntityTestSetup setup = null;

   public CopyRedemptionCodeTest ()
   {
      super (CopyRedemptionCodeTest.class.getName ());
   } // End constructor

   public CopyRedemptionCodeTest (String msg)
   {
      super (msg);
   } // End constructor


   /**
    * Test a create.
    * Verify all fields are set as expected.
    * @throws Exception
    */
   public void testCreate () throws Exception
   {
      // Due date is 30 days ahead, expiry 60 days ahead and creation now; each is later rendered
      // with makeLiteralForDatabase so the SQL match compares the exact stored values.
      Timestamp dueDate =  TimestampHelper.addDaysToNow(30);
      Timestamp expireDate =  TimestampHelper.addDaysToNow(60);
      Timestamp createDate =  TimestampHelper.getNow();
      try
      {
         // Paired with removeAdds in the finally block, which runs whether or not an assertion
         // below fails.
         setup.trackAdds ();
         
         TestAssetAndItem ast = TestAssetAndItem.getInstance();
         setup.add(ast);
         
         // Creates the row through the entity with only bib, copy and code; the remaining columns
         // are filled in by the update further down.
         CopyRedemptionCode info = CopyRedemptionCode.create(ast.getBibID(), ast.getCopyID(), REDEMPTION_CODE);
         
         assertEquals ("Wrong redemption code", REDEMPTION_CODE , info.getRedemptionCode());
         assertEquals ("Wrong bibID",ast.getBibID(), info.getBibID());
         // The count query confirms the insert reached the database rather than only the returned
         // object; matching on bibID and code gives exactly one row for a freshly made asset.
         assertEquals ("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),  "SELECT COUNT(*) FROM CopyRedemptionCode WHERE bibID = "+ast.getBibID()+" AND redemptionCode = '"+ REDEMPTION_CODE +"'"));
         
         info.setCopyID(ast.getCopyID());
         info.setDueDate(dueDate);
         info.setExpiresDate(expireDate);
         info.setCreatedDate(createDate);
         info.setUrl("http://ebookshelf.example");
         info.setType("Sample eTextbook");
         
         // update returns the persisted instance, and the later removal goes through that returned
         // info2 rather than the original info.
         CopyRedemptionCode info2 = EJBHelper.update(info);
         
         StringBuilder find = new StringBuilder();
         // Every expected column is joined into one WHERE clause, so a single count of 1 proves
         // all the values and Reusable were written together; the CRLF separators only lay out the
         // SQL.
         find.append("SELECT COUNT(*) FROM CopyRedemptionCode \r\nWHERE bibID = "+ast.getBibID()+" AND copyID = "+ast.getCopyID());
         find.append("\r\nAND DueDate = "+TimestampHelper.makeLiteralForDatabase(dueDate));
         find.append("\r\nAND ExpiresDate = "+TimestampHelper.makeLiteralForDatabase(expireDate));
         find.append("\r\nAND CreatedDate = "+TimestampHelper.makeLiteralForDatabase(createDate));
         find.append("\r\nAND URL = 'http://ebookshelf.example'");
         find.append("\r\nAND Type = 'Sample eTextbook'");
         // Reusable is never set in this test, so this checks that the value written by default is
         // 0.
         find.append("\r\nAND Reusable = 0");
         assertEquals ("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),  find.toString()));
         
         info2.remove();
         // Counting the whole table rather than just this bib means the test requires
         // CopyRedemptionCode to hold no other rows when it runs.
         assertEquals ("Entity did not remove record", 0, DbUtil.getQueryCount(setup.getConnection(),  "SELECT COUNT(*) FROM CopyRedemptionCode"));
         
      } // try
      finally
      {
         setup.removeAdds ();
      } // finally
   } // testCreate ()


   /**
    * Test a create from a value object.
    * Verify all fields are set as expected.
    * @throws Exception
    */
   public void testCreateFromVO () throws Exception
   {
      Timestamp dueDate =  TimestampHelper.addDaysToNow(30);
      Timestamp expireDate =  TimestampHelper.addDaysToNow(60);
      Timestamp createDate =  TimestampHelper.getNow();
      try
      {
         setup.trackAdds ();
         
         TestAssetAndItem ast = TestAssetAndItem.getInstance();
         setup.add(ast);
         
         // Fields are set on the value object before setup.add, and the count below expects the
         // row to already hold them, so these setters must come before that call.
         TestCopyRedemptionCode info = TestCopyRedemptionCode.getInstance(ast, REDEMPTION_CODE);
         info.setDueDate(dueDate);
         info.setExpiresDate(expireDate);
         info.setCreatedDate(createDate);
         info.setUrl("http://ebookshelf.example");
         info.setType("Sample eTextbook");
         setup.add(info);
         
         StringBuilder find = new StringBuilder();
         find.append("SELECT COUNT(*) FROM CopyRedemptionCode \r\nWHERE bibID = "+ast.getBibID()+" AND copyID = "+ast.getCopyID());
         find.append("\r\nAND DueDate = "+TimestampHelper.makeLiteralForDatabase(dueDate));
         find.append("\r\nAND ExpiresDate = "+TimestampHelper.makeLiteralForDatabase(expireDate));
         find.append("\r\nAND CreatedDate = "+TimestampHelper.makeLiteralForDatabase(createDate));
         find.append("\r\nAND URL = 'http://ebookshelf.example'");
         find.append("\r\nAND Type = 'Sample eTextbook'");
         find.append("\r\nAND Reusable = 0");
         assertEquals ("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),  find.toString()));
         
         // Removes through the value object itself; as in testCreate, the table must then be
         // empty.
         info.remove();
         assertEquals ("Entity did not remove record", 0, DbUtil.getQueryCount(setup.getConnection(),  "SELECT COUNT(*) FROM CopyRedemptionCode"));
         
      } // try
      finally
      {
         setup.removeAdds ();
      } // finally
   } // testCreateFromVO ()


   /**
    * Test find by primary key.
    * 
    * @throws Exception
    */
   public void testFindByPrimaryKey () throws Exception
   {
      try
      {
         setup.trackAdds ();
         
         TestAssetAndItem ast = TestAssetAndItem.getInstance();
         setup.add(ast);
         
         TestCopyRedemptionCode info = TestCopyRedemptionCode.getInstance(ast, REDEMPTION_CODE);
         setup.add(info);

         // Looks up by the redemptionCodeID read back from the value object, so the key used is
         // the one assigned when the row was inserted.
         CopyRedemptionCode crc = CopyRedemptionCode.findByPrimaryKey(info.getRedemptionCodeID());
         assertEquals ("Wrong bibID", ast.getBibID(), crc.getBibID());
         assertEquals ("Wrong redemption code", REDEMPTION_CODE, crc.getRedemptionCode());
      } // try
      finally
      {
         setup.removeAdds ();
      } // finally
   } // testFindByPrimaryKey ()


   /**
    * Test find by bibID and redemption code.
    * 
    * @throws Exception
    */
   public void testFindByBibIDRedemptionCode () throws Exception
   {
      try
      {
         setup.trackAdds ();
         
         TestAssetAndItem ast = TestAssetAndItem.getInstance();
         setup.add(ast);
         
         TestCopyRedemptionCode info = TestCopyRedemptionCode.getInstance(ast, REDEMPTION_CODE);
         setup.add(info);
         // Checks the value object's own getters before the finder runs, so a wrong lookup can be
         // told apart from a value object that stored the wrong fields.
         assertEquals("vo is not returning correct value", REDEMPTION_CODE, info.getRedemptionCode());
         assertEquals("vo is not returning correct value", ast.getBibID(), info.getBibID());
         
         CopyRedemptionCode e = CopyRedemptionCode.findByBibIDRedemptionCode(ast.getBibID(), REDEMPTION_CODE);
         assertEquals ("Wrong bibID", ast.getBibID(), e.getBibID());
         assertEquals ("Wrong redemption code", REDEMPTION_CODE, e.getRedemptionCode());
      } // try
      finally
      {
         setup.removeAdds ();
      } // finally
   } // testFindByBibIDRedemptionCode ()

   
   /**
    * Test find by copyID.
    * 
    * @throws Exception
    */
   public void testFindByCopyID () throws Exception
   {
      try
      {
         setup.trackAdds ();
         
         TestAssetAndItem ast = TestAssetAndItem.getInstance();
         setup.add(ast);
         
         TestCopyRedemptionCode info = TestCopyRedemptionCode.getInstance(ast, REDEMPTION_CODE);
         setup.add(info);
         assertEquals("vo is not returning correct value", REDEMPTION_CODE, info.getRedemptionCode());
         assertEquals("vo is not returning correct value", ast.getBibID(), info.getBibID());
         
         // Only one code row exists for this copy, so the single-result finder has exactly one
         // candidate to return.
         CopyRedemptionCode e = CopyRedemptionCode.findByCopyID(ast.getCopyID());
         assertEquals ("Wrong bibID", ast.getBibID(), e.getBibID());
         assertEquals ("Wrong redemption code", REDEMPTION_CODE, e.getRedemptionCode());
      } // try
      finally
      {
         setup.removeAdds ();
      } // finally
   } // testFindByCopyID ()


   /**
    * Test find by bibID.
    * 
    * @throws Exception
    */
   public void testFindAllByBibID () throws Exception
   {
      try
      {
         setup.trackAdds ();
         
         TestAssetAndItems ast = TestAssetAndItems.createArray(5);
         setup.add(ast);
         
         // Two item sets are created, but redemption codes are made only for the first; ast2 only
         // adds fixture rows.
         TestAssetAndItems ast2 = TestAssetAndItems.createArray(5);
         setup.add(ast2);
         
         // One code per item of ast, so info[i] lines up with ast.items[i].
         TestCopyRedemptionCode[] info = TestCopyRedemptionCode.createArray(ast);
         setup.add(info);
         
         Collection<CopyRedemptionCode> e = CopyRedemptionCode.findAllByBibID(ast.getBibID());
         int i=0;
         Iterator iterator = e.iterator();
         // Indexing ast.items and info with the same counter assumes findAllByBibID returns rows
         // in creation order; for example the third result must match items[2] and info[2].
         while (iterator.hasNext())
         {
            CopyRedemptionCode crc = (CopyRedemptionCode) iterator.next();
            assertEquals ("Wrong bibID",ast.getBibID(), crc.getBibID());
            assertEquals ("Wrong copyID",ast.items[i].getCopyID(), crc.getCopyID());
            assertEquals ("Wrong redemption code",info[i].getRedemptionCode(), crc.getRedemptionCode());            
            i++;
         }

      } // try
      finally
      {
         setup.removeAdds ();
      } // finally
   } // testFindAllByBibID ()


   /**
    * Test delete from bibentity master
    * 
    * @throws Exception
    */
   public void testDeleteFromBibMaster () throws Exception
   {
      try
      {
         setup.trackAdds ();
         
         TestAssetAndItem ast = TestAssetAndItem.getInstance();
         setup.add(ast);
         
         CopyRedemptionCode.create(ast.getBibID(), ast.getCopyID(), REDEMPTION_CODE);
         assertEquals ("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),  "SELECT COUNT(*) FROM CopyRedemptionCode WHERE bibID = "+ast.getBibID()+" AND redemptionCode = '"+ REDEMPTION_CODE +"'"));
         
         // Removes the asset directly instead of waiting for removeAdds; the zero count that
         // follows can only hold if deleting the bib also deletes its redemption row.
         EntityTestSetup.remove(ast);
         
         // Matches on the code alone, so a leftover row with that code under any bib fails the
         // check.
         assertEquals ("Cascade did not remove record", 0, DbUtil.getQueryCount(setup.getConnection(),  "SELECT COUNT(*) FROM CopyRedemptionCode WHERE redemptionCode = 'ABCDEFG'"));
         
      } // try
      finally
      {
         setup.removeAdds ();
      } // finally
   } // testDeleteFromBibMaster ()


  /**
   * Test cascade delete from copy
   * 
   * @throws Exception
   */
  public void testCascadeDeleteFromCopy () throws Exception
  {
     try
     {
        setup.trackAdds ();
        
        TestAssetAndItem ast = TestAssetAndItem.getInstance();
        setup.add(ast);
        
        CopyRedemptionCode.create(ast.getBibID(), ast.getCopyID(), REDEMPTION_CODE);
        assertEquals ("Entity did not write record", 1, DbUtil.getQueryCount(setup.getConnection(),  "SELECT COUNT(*) FROM CopyRedemptionCode WHERE bibID = "+ast.getBibID()+" AND redemptionCode = '"+ REDEMPTION_CODE +"'"));
        
        // Deletes only the copy and leaves the bib, so the zero count tests the copy-level
        // dependency rather than the bib one.
        TestCopyHelper.removeCopy(ast.getCopyID());
        
        assertEquals ("Cascade did not remove record", 0, DbUtil.getQueryCount(setup.getConnection(),  "SELECT COUNT(*) FROM CopyRedemptionCode WHERE redemptionCode = 'ABCDEFG'"));
        
     } // try
     finally
     {
        setup.removeAdds ();
     } // finally
  } // testCascadeDeleteFromCopy ()
  
   public static void main(String[] args) throws Exception
   {
      String[] testCaseName = { CopyRedemptionCodeTest.class.getName() };
      // Runs just this class through DestinyTestRunner.
      DestinyTestRunner.main(testCaseName);
   } // End main(String[])

   public static Test suite()
   {
      String testType = System.getProperty("test_type");

      TestSuite newSuite = new TestSuite();

      // A fresh TestSuite holds no tests, so countTestCases() < 1 is true and this branch is taken
      // whatever test_type is; the suite is therefore always built by getSpecificTestMethods.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(CopyRedemptionCodeTest.class);
      } // End if()

      // Wrapping the suite in EntityTestSetup and storing it in the static field is what gives
      // each test its connection, site ID and fixture tracking.
      setup = new EntityTestSetup(newSuite);

      return setup;
   } //suite()

} // End CopyRedemptionCodeTest
