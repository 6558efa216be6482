/*
 * Exercises HibernateSequenceCache against the SeqTable row for sPatronTypeID. configure() picks
 * the sequence and a block size from Properties, and generate() returns the next number. The test
 * reads the row's current value, or inserts the row at 6. It then checks two consecutive values, a
 * block jump, and a run after the block size goes back to 1.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HibernateSequenceCacheTest extends DestinyTestCase
{
   public final static String TEST_ALL_TEST_TYPE="UNIT";
   private static UtilTestSetup setup = null;
   
   public HibernateSequenceCacheTest(String Name_)
   {
      super(Name_);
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
   
   public void testConfigureAndGenerate() throws Exception
   {
      long currentSeqNum = 6;
      // If the row exists, its currentValue is read with getQueryCount and becomes the expected
      // first value; otherwise the row is created at 6.
      if(DbUtil.getQueryHasNext(setup.getConnection(), "SELECT currentValue FROM SeqTable WHERE seqName = 'sPatronTypeID'"))
      {
         currentSeqNum = DbUtil.getQueryCount(setup.getConnection(), "SELECT currentValue FROM SeqTable WHERE seqName = 'sPatronTypeID'");
      }
      else
      {
         DbUtil.executeUpdate(setup.getConnection(), "INSERT INTO SeqTable (seqName, currentValue) VALUES ('sPatronTypeID', " + currentSeqNum + ")");
      }
      
      HibernateSequenceCache cache = new HibernateSequenceCache();
      Properties params = new Properties();
      params.setProperty("seqName", "sPatronTypeID");
      
      cache.configure(null, params, null);
      Long newSeqNum = (Long)cache.generate(null, null);
      // The first generate() is expected to return currentValue itself and the next one that value
      // plus 1; with a new row, that is 6 then 7.
      assertEquals("new sequenceNumber", currentSeqNum, newSeqNum.longValue());
      newSeqNum = (Long)cache.generate(null, null);
      assertEquals("2nd sequenceNumber", currentSeqNum+1, newSeqNum.longValue());
      
      //jump ahead
      params.setProperty("count", "146");
      // With count 146, one generate() is expected to reserve 146 values, 8 through 153 in the
      // example; its result is discarded.
      cache.configure(null, params, null);
      cache.generate(null, null);
      
      params.setProperty("count", "1");
      cache.configure(null, params, null);
      // After going back to count 1, numbering is expected to resume past that block at newSeqNum
      // + 147 (154 in the example). The loop checks 101 values, up to newSeqNum + 247.
      for(long i = newSeqNum + 147; i < newSeqNum + 100 + 148; i++)
      {
         Long seq = (Long) cache.generate(null, null);
         assertEquals("Sequence did not increment as expected", i, seq.longValue());
      }
   }

   public static void main(String[] args)
   {
      DestinyConfigurator.configure();
      String testCaseName[] =
      {
         HibernateSequenceCacheTest.class.getName()
      };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      
      // The test is added by name, so the suite holds one case; getSpecificTestMethods replaces it
      // only when test_type is set.
      newSuite.addTest(new HibernateSequenceCacheTest("testConfigureAndGenerate"));

      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase.getSpecificTestMethods(HibernateSequenceCacheTest.class);
      }
      setup = new UtilTestSetup(newSuite);
      
      return setup;
   }
}
