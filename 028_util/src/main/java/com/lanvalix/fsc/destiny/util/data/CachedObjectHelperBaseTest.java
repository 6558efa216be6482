/*
 * Exercises removal of expired entries in CachedObjectHelperBase. setUp creates a fresh cache
 * named "testCache" with the argument 1000 and clears it, and tearDown clears it again. One test
 * writes a batch, waits 2 seconds, writes a second batch and expects removeExpiredEntries to drop
 * only the first batch. The other test runs 100 writer threads on the shared cache field while a
 * second instance built with the same arguments repeatedly removes expired entries, then checks
 * that no writer recorded an exception.
 */
package com.lanvalix.fsc.destiny.util.data;

import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class CachedObjectHelperBaseTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   /**
    * Holds the UtilTestSetup wrapper that suite() creates around the selected test methods.
    */
   private static UtilTestSetup setup = null;
   private static final String CACHE_NAME = "testCache";
   /**
    * Per-test instance that the tests and the inner TestThread writers use.
    */
   private CachedObjectHelperBase cache = null;

   public CachedObjectHelperBaseTest(String name)
   {
      super(name);
   }
    
   protected void setUp() throws Exception
   {
      super.setUp();
      cache = new CachedObjectHelperBase("bogusprop", 1000, CACHE_NAME);
      // Cleared at once so the size assertions in the tests start from an empty cache.
      cache.clearCache();
   }

   public void tearDown() throws Exception
   {
      if ( cache != null )
      {
         cache.clearCache();
      }
      super.tearDown();
   }
	
	public void testRemoveExpiredEntries() throws Exception
	{
		int MAX_ENTRIES = 100;
		for ( int i = 0 ; i < MAX_ENTRIES ; ++i )
		{
			cache.setCachedObject("a" + i, "data" + i);
		}
		// The wait of 2000 is twice the 1000 given in setUp, so every "a" entry is expected to be
		// expired before the "b" batch is written.
		Thread.sleep(2000);
		// Waiting alone removes nothing: all 100 "a" entries are still counted until
		// removeExpiredEntries runs.
		assertEquals(MAX_ENTRIES, cache.getCacheSize());
		
		for ( int i = 0 ; i < MAX_ENTRIES ; ++i )
		{
			cache.setCachedObject("b" + i, "data" + i);
		}		
		// The return value is the number removed: the 100 old "a" entries, which leaves the 100
		// fresh "b" entries as the size checked next.
		assertEquals("removed", MAX_ENTRIES, cache.removeExpiredEntries() );
		assertEquals(MAX_ENTRIES, cache.getCacheSize());
		for ( int i = 0 ; i < MAX_ENTRIES ; ++i )
		{
			assertEquals(null, cache.getCacheObject("a" + i));
			assertEquals("data" + i, cache.getCacheObject("b" + i));
		}
	}
	
	/**
	 * Inner, non-static class, so every instance writes into the enclosing test's cache field; it
	 * keeps writing keys "k0", "k1" and so on until it is stopped.
	 */
	class TestThread extends Thread
	{
		public int ctr = 0;
		public Exception exception = null;
		public boolean stopper = false;

		public TestThread()
		{
			super();
		}
		
		public void run()
		{
			super.run();
			try
			{
				while ( stopper == false )
				{
					cache.setCachedObject("k" + ctr, "data" + ctr);
					Thread.sleep(10);
					ctr++;
				}
			}
			catch ( InterruptedException ex )
			{
				stopper = true;
			}
			catch ( Exception ex )
			{
				// Any other failure is kept in exception so the test thread can assert on it after
				// the writers stop.
				exception = ex;
				ex.printStackTrace();
			}
		}
		
		public void stopMe()
		{
			stopper = true;
			// Interrupting wakes the thread from its 10 ms sleep, so it exits without writing
			// again.
			interrupt();
		}
	}

	// This test attempts to call removeExpiredEntries while other threads
	// are writing to the cache.  Not a substitute for real multithreaded testing,
	// but we could catch some exceptions with it...
	public void testMultipleAccessConcurrency_removeExpiredEntries() throws Exception
	{
		int MAX_THREADS = 100;
		int MAX_TIME = 3000; //3 seconds
		TestThread threads[] = new TestThread[MAX_THREADS];
		for ( int i = 0 ; i < threads.length ; ++i )
		{
			threads[i] = new TestThread();
			threads[i].start();
		}
      
      // A separate instance with the same name and size runs the removal loop while the writers
      // use the cache field.
      CachedObjectHelperBase cache2 = new CachedObjectHelperBase("bogusprop", 1000, CACHE_NAME);
		long endTime = System.currentTimeMillis() + MAX_TIME;
		// Calls removeExpiredEntries back to back for 3 seconds while all 100 writers are running.
		while ( System.currentTimeMillis() < endTime )
		{
			cache2.removeExpiredEntries();
		}
		for ( int i = 0 ; i < threads.length ; ++i )
		{
			threads[i].stopMe();
		}
		for ( int i = 0 ; i < threads.length ; ++i )
		{
			assertEquals("should not have exception", null, threads[i].exception);
		}
	}
    
   public static void main(java.lang.String [] args) throws Exception 
   {
      String [] testCaseName = new String[] { CachedObjectHelperBaseTest.class.getName() };
      DestinyConfigurator.configure();
      DestinyTestRunner.main(testCaseName);
   }      
   
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
      {
         newSuite = getSpecificTestMethods(CachedObjectHelperBaseTest.class);
      }
      // The selected methods are wrapped in UtilTestSetup, and the wrapper is stored in the static
      // field before it is returned.
      setup = new UtilTestSetup(newSuite);
      return setup;
   }
}
