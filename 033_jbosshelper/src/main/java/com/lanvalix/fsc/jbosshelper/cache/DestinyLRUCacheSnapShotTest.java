/*
 * JUnit tests for DestinyLRUCacheSnapShot that create caches through DestinyLRUCacheProvider,
 * drive puts and gets, and check the summed counters and the monitor name. tearDown clears every
 * registered cache, so a snapshot watching all caches sees only the regions the current test
 * created.
 */
package com.lanvalix.fsc.jbosshelper.cache;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.commons.cache.DestinyLRUCache;
import com.lanvalix.fsc.commons.cache.DestinyLRUCacheProvider;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class DestinyLRUCacheSnapShotTest extends TestCase
{
	public DestinyLRUCacheSnapShotTest(String Name_)
	{
		super(Name_);
	}
	
	@Override
	protected void setUp()
	{
		// The mock manager is installed before each test, so any ContextManager lookup made during
		// the test finds one.
		MockConsortiumContextManager manager = new MockConsortiumContextManager();
		
		ContextManager.setContextManager_TEST_ONLY(manager);
	}

	@Override
	protected void tearDown()
	{
		// Clear out any caches that were registered
		DestinyLRUCacheProvider.clearAllCaches();
	}
	
  /**
   * Puts do not count as requests; the three gets, hit or miss, make the total 3.
   */
  public void testMonitorCache_RegionName_TotalRequests() throws Exception
  {
  	DestinyLRUCache cache = DestinyLRUCacheProvider.getOrCreateCache("testMonitorCache_RegionName_TotalRequests");
  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot("testMonitorCache_RegionName_TotalRequests");
  	
  	cache.put("1", "a");
  	cache.put("3", "c");
  	
  	assertEquals("requests against the cache", 0, monitor.getTotalRequests());

  	cache.get("1");
  	cache.get("2");
  	cache.get("3");
  	
  	assertEquals("requests against the cache", 3, monitor.getTotalRequests());
  }

  public void testMonitorCache_RegionName_HitCounts() throws Exception
  {
  	DestinyLRUCache cache = DestinyLRUCacheProvider.getOrCreateCache("testMonitorCache_RegionName_HitCounts");
  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot("testMonitorCache_RegionName_HitCounts");
  	
  	cache.put("1", "a");
  	cache.put("3", "c");
  	
  	assertEquals("cache hits", 0, monitor.getCacheHits());

  	cache.get("1");
  	cache.get("2");
  	cache.get("3");
  	
  	// Keys 1 and 3 were put, so two gets hit and the get of 2 misses.
  	assertEquals("cache hits", 2, monitor.getCacheHits());
  }
  

  /**
   * cache1 hits on 1 and 2, while cache2 hits on 2 and misses on 4, giving 3 hits out of 4
   * requests summed across both regions. Both caches exist before the first lookup, which runs at
   * once because lastCacheLookup starts at 0.
   */
  public void testMonitorCache_AllRegionNames() throws Exception
  {
  	DestinyLRUCache cache1 = DestinyLRUCacheProvider.getOrCreateCache("testMonitorCache_AllRegionNames_One");
  	DestinyLRUCache cache2 = DestinyLRUCacheProvider.getOrCreateCache("testMonitorCache_AllRegionNames_Two");
  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot();
  	
  	cache1.put("1", "a");
  	cache2.put("1", "c");
  	cache2.put("2", "c");
  	cache1.put("2", "c");
  	cache2.put("3", "a");
  	
  	assertEquals("cache hits", 0, monitor.getCacheHits());
  	assertEquals("cache hits", 0, monitor.getTotalRequests());

  	cache1.get("1");
  	cache1.get("2");
  	cache2.get("2");
  	cache2.get("4");
  	
  	assertEquals("cache hits", 3, monitor.getCacheHits());
  	assertEquals("cache hits", 4, monitor.getTotalRequests());
  }

  public void testMonitorCache_DoesNotExist_NullSafe() throws Exception
  {
  	// No cache has this region, so the snapshot holds an empty array and both sums are 0.
  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot("testMonitorCache_DoesNotExist_NullSafe");
  	
  	assertEquals("cache hits", 0, monitor.getCacheHits());
  	assertEquals("cache hits", 0, monitor.getTotalRequests());
  }
  
  public void testMonitorCache_RegionName_LazyLoadCache() throws Exception
  {
  	// A named snapshot repeats its lookup while it has found nothing, so a cache created after the
  	// first zero counts is picked up on the next call.
  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot("testMonitorCache_RegionName_LazyLoadCache");
  	
  	assertEquals("cache hits", 0, monitor.getCacheHits());
  	assertEquals("cache hits", 0, monitor.getTotalRequests());
  	
  	// Now create the cache and add/retrieve a value
  	DestinyLRUCache cache = DestinyLRUCacheProvider.getOrCreateCache("testMonitorCache_RegionName_LazyLoadCache");
  	
  	cache.put("a", "1");
  	cache.get("a");
  	
  	assertEquals("cache hits", 1, monitor.getCacheHits());
  	assertEquals("cache hits", 1, monitor.getTotalRequests());
  }
  

  public void testMonitorCache_AllRegionsNames_LazyLoadCache() throws Exception
  {
  	try
  	{
	  	DestinyLRUCache cache1 = DestinyLRUCacheProvider.getOrCreateCache("testMonitorCache_AllRegionsNames_LazyLoadCache_ONE");
	  	
	  	// The 100 ms interval lets the test see the all-caches lookup refresh; the first counter
	  	// call looks up only cache1.
	  	System.setProperty(DestinyLRUCacheSnapShot.PROPERTY_LOOKUP_LRU_CACHES_MILLIS, "100");
	  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot();
	  	
	  	cache1.put("a", "1");
	  	cache1.get("a");
	  	
	  	assertEquals("cache hits", 1, monitor.getCacheHits());
	  	assertEquals("cache hits", 1, monitor.getTotalRequests());
	  	
	  	DestinyLRUCache cache2 = DestinyLRUCacheProvider.getOrCreateCache("testMonitorCache_AllRegionsNames_LazyLoadCache_TWO");
	  	
	  	cache2.put("a", "1");
	  	cache2.get("a");
	  	
	  	// cache2 was created inside the 100 ms window, so the held lookup still covers only
	  	// cache1.
	  	assertEquals("cache hits", 1, monitor.getCacheHits());
	  	assertEquals("cache hits", 1, monitor.getTotalRequests());
	  	
	  	// Wait for the lookup interval to expire
	  	Thread.sleep(200);
	  
	  	// After 200 ms the interval has expired and the lookup reruns, now including cache2, which
	  	// gives 2 hits and 2 requests.
	  	assertEquals("cache hits", 2, monitor.getCacheHits());
	  	assertEquals("cache hits", 2, monitor.getTotalRequests());
  	} finally
  	{
  		// The interval is read from system properties on each call, so removing the property
  		// restores the 60,000 ms default for later tests.
  		System.getProperties().remove(DestinyLRUCacheSnapShot.PROPERTY_LOOKUP_LRU_CACHES_MILLIS);
  	}
  }

  public void testMonitorName_SpecificRegionName() throws Exception
  {
  	DestinyLRUCacheProvider.getOrCreateCache("testMonitorName_SpecificRegionName");
  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot();
  	
  	assertEquals("Name incorrect", "testMonitorName_SpecificRegionName", monitor.getMonitorName());
  	
  	// Now let's add another... but it'll still find the first.
  	DestinyLRUCacheProvider.getOrCreateCache("testMonitorName_SpecificRegionName_Another");
  	// The second cache was created within the 60 s interval, so the held array still has one cache
  	// and the name is unchanged.
  	assertEquals("Name incorrect", "testMonitorName_SpecificRegionName", monitor.getMonitorName());
  	
  	// Finally, a snapshot to explicitly find a region name
  	DestinyLRUCacheSnapShot monitor2 = new DestinyLRUCacheSnapShot("testMonitorName_SpecificRegionName_Another");
  	assertEquals("Name incorrect", "testMonitorName_SpecificRegionName_Another", monitor2.getMonitorName());
  }
  

  public void testMonitorName_MultipleRegionNames() throws Exception
  {
  	DestinyLRUCacheProvider.getOrCreateCache("testMonitorName_MultipleRegionNames_One");
  	DestinyLRUCacheProvider.getOrCreateCache("testMonitorName_MultipleRegionNames_Two");
  	DestinyLRUCacheProvider.getOrCreateCache("testMonitorName_MultipleRegionNames_Three");

  	// No region name specified so the monitor is for all caches
  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot();
  	
  	// Three caches and no region name select the all-caches label.
  	assertEquals("Name incorrect", "All LRU caches", monitor.getMonitorName());
  }

  public void testMonitorName_NoCacheSpecified() throws Exception
  {
  	DestinyLRUCacheSnapShot monitor = new DestinyLRUCacheSnapShot();
  	
  	// No cache has been created yet
  	assertEquals("Name incorrect", "No LRU caches found", monitor.getMonitorName());
  	
  	// Now create a cache
  	DestinyLRUCacheProvider.getOrCreateCache("testMonitorName_MultipleRegionNames");

  	// With a name - it still won't be found
  	monitor = new DestinyLRUCacheSnapShot("wrongName");
  	
  	// A region name with no matching cache yields an empty array and the same text as when no
  	// cache exists.
  	assertEquals("Name incorrect", "No LRU caches found", monitor.getMonitorName());
  }

  public void testGetInstance() throws Exception
  {
  	DestinyLRUCacheSnapShot instance = DestinyLRUCacheSnapShot.getInstance();
  	assertNotNull(instance);
  	// The no-argument factory leaves the region null, meaning all caches.
  	assertNull("should be for all caches", instance.getRegionName());
  	
  	instance = DestinyLRUCacheSnapShot.getInstance("testGetInstance");
  	assertNotNull(instance);
  	assertEquals("Region name incorrect", "testGetInstance", instance.getRegionName());
  }

	public static void main(String[] args)
	{
		// Sets up console logging for log4j before running the tests in the text runner.
		BasicConfigurator.configure();
		String[] testCaseName =
			{ DestinyLRUCacheSnapShotTest.class.getName() };
		TestRunner.main(testCaseName);
	}
	
	public static Test suite()
	{
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A new suite holds no test cases, so this class's tests are added whether or not
		// test_type is set.
		if (((testType != null)) || (newSuite == null) || newSuite.countTestCases() < 1)
		{
			newSuite.addTestSuite(DestinyLRUCacheSnapShotTest.class);
		}
		return newSuite;

	}
}
