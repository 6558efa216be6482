/*
 * Unit tests that pin down how the per-thread, district-scoped cache behaves. Values survive only
 * between initialize and deinitialize, a system property can switch caching off, and each entry is
 * keyed by the current district, the value's class and a string key. Each test starts its own
 * cache life cycle, and tearDown deinitializes it, so no entry carries over into the next test on
 * the same runner thread. The key format checked by testComputeCacheKey is what lets the
 * consortium test keep two districts' values apart.
 */
package com.lanvalix.fsc.destiny.util.cache;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class ThreadLocalCacheTest
   extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT"; 
  
  public ThreadLocalCacheTest(String Name_)
  {
    super(Name_);
  }
  
  @Override
  protected void tearDown()
    throws Exception
  {
    // Runs after every test, including one that fails partway, so a cache left initialized never
    // reaches the next test; testInitializeAndDeinitialize shows that an extra deinitialize does
    // no harm.
    ThreadLocalCache.deinitialize();
  }
  
  public void testInitializeAndDeinitialize()
  {    
    ThreadLocalCache.initialize();
    ThreadLocalCache.put(Long.class, "abc", new Long(123L));
    assertEquals(new Long(123L), ThreadLocalCache.get(Long.class, "abc"));
    // A second initialize on a cache that is already initialized keeps the existing entry instead
    // of starting empty.
    ThreadLocalCache.initialize();
    assertEquals(new Long(123L), ThreadLocalCache.get(Long.class, "abc"));
    // One deinitialize discards everything, even after two initialize calls. A further
    // deinitialize on a cache that is already gone neither throws nor brings the value back.
    ThreadLocalCache.deinitialize();
    assertNull(ThreadLocalCache.get(Long.class, "abc"));
    ThreadLocalCache.deinitialize();
    assertNull(ThreadLocalCache.get(Long.class, "abc"));
  }
  
  public void testInitialize_SystemProperty()
  {
    try
    {
      ThreadLocalCache.initialize();
      ThreadLocalCache.put(Long.class, "abc", new Long(123L));
      assertEquals(new Long(123L), ThreadLocalCache.get(Long.class, "abc"));
      ThreadLocalCache.deinitialize();
      
      // With the property set to "false", initialize leaves the cache off, so put is silently
      // dropped and get returns null; setting it to "true" restores normal caching.
      System.setProperty("ThreadLocalCache.enabled", "false");
      ThreadLocalCache.initialize();
      ThreadLocalCache.put(Long.class, "abc", new Long(123L));
      assertNull(ThreadLocalCache.get(Long.class, "abc"));
      ThreadLocalCache.deinitialize();
      
      System.setProperty("ThreadLocalCache.enabled", "true");
      ThreadLocalCache.initialize();
      ThreadLocalCache.put(Long.class, "abc", new Long(123L));
      assertEquals(new Long(123L), ThreadLocalCache.get(Long.class, "abc"));
      ThreadLocalCache.deinitialize();
    }
    finally
    {
      // The property is process-wide, so it is cleared even if an assertion fails; otherwise later
      // tests would run with caching disabled.
      System.clearProperty("ThreadLocalCache.enabled");
    }
  }
  
  public void testPutAndGet()
  {
    ThreadLocalCache.initialize();
    
    assertNull(ThreadLocalCache.get(Long.class, "abc"));
    ThreadLocalCache.put(Long.class, "abc", new Long(123L));
    ThreadLocalCache.put(Long.class, "def", new Long(789L));
    assertEquals(new Long(123L), ThreadLocalCache.get(Long.class, "abc"));
    assertEquals(new Long(789L), ThreadLocalCache.get(Long.class, "def"));
    
    // Putting the same class and key again replaces the value, so 123 becomes 456.
    ThreadLocalCache.put(Long.class, "abc", new Long(456L));
    assertEquals(new Long(456L), ThreadLocalCache.get(Long.class, "abc"));
    
    // The class is part of the key, so String/"abc" and Long/"abc" are separate entries and
    // neither overwrites the other.
    ThreadLocalCache.put(String.class, "abc", "string");
    assertEquals(new Long(456L), ThreadLocalCache.get(Long.class, "abc"));
    assertEquals("string", ThreadLocalCache.get(String.class, "abc"));
  }  
  
  
  /**
   * Without initialize, put is ignored, and get and remove return null instead of throwing.
   */
  public void testPutGetAndRemove_NotInitialized()
  {
    ThreadLocalCache.put(Long.class, "abc", new Long(123L));
    
    assertNull(ThreadLocalCache.get(Long.class, "abc"));
    assertNull(ThreadLocalCache.remove(Long.class, "abc"));    
  }  
  
  public void testRemove()
  {
    ThreadLocalCache.initialize();
    
    ThreadLocalCache.put(Long.class, "abc", new Long(123L));
    ThreadLocalCache.put(Long.class, "def", new Long(789L));
    assertEquals(new Long(123L), ThreadLocalCache.get(Long.class, "abc"));
    assertEquals(new Long(789L), ThreadLocalCache.get(Long.class, "def"));
    
    // remove returns the value it took out (789 here) and leaves other keys untouched.
    assertEquals(new Long(789L), ThreadLocalCache.remove(Long.class, "def"));
    assertEquals(new Long(123L), ThreadLocalCache.get(Long.class, "abc"));
    assertNull(ThreadLocalCache.get(Long.class, "def"));
    
    assertEquals(new Long(123L), ThreadLocalCache.remove(Long.class, "abc"));
    assertNull(ThreadLocalCache.get(Long.class, "abc"));
    assertNull(ThreadLocalCache.get(Long.class, "def"));    
  }
  
  public void testConsortiumAware()
  {
    // The cache reads the district from this thread's UserContext on every call, so switching
    // districts between calls changes which entry is seen.
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext d1 = new TestDistrictContext("d1");
    DistrictContext d2 = new TestDistrictContext("d2");
    
    ThreadLocalCache.initialize();
    
    userContext.setDistrictContext(d1);
    // Same class and key in two districts: d1 holds 123, d2 holds 456, and each district reads
    // back its own value.
    ThreadLocalCache.put(Long.class, "abc", new Long(123L));
    userContext.setDistrictContext(d2);
    ThreadLocalCache.put(Long.class, "abc", new Long(456L));
    
    userContext.setDistrictContext(d1);
    assertEquals(new Long(123L), ThreadLocalCache.get(Long.class, "abc"));
    userContext.setDistrictContext(d2);
    assertEquals(new Long(456L), ThreadLocalCache.get(Long.class, "abc"));    
  }
  
  public void testComputeCacheKey()
  {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext d1 = new TestDistrictContext("d1");
    DistrictContext d2 = new TestDistrictContext("d2");
    
    userContext.setDistrictContext(d1);
    // The key joins the district database name, the class name and the caller's key with '|'; for
    // example, d1, java.lang.Long and some_key give "d1|java.lang.Long|some_key".
    assertEquals("d1|java.lang.Long|some_key", ThreadLocalCache.computeCacheKey(Long.class, "some_key"));
    userContext.setDistrictContext(d2);
    assertEquals("d2|java.lang.Long|some_key", ThreadLocalCache.computeCacheKey(Long.class, "some_key"));
    userContext.setDistrictContext(d2);
    assertEquals("d2|java.lang.String|some_key", ThreadLocalCache.computeCacheKey(String.class, "some_key"));
    userContext.setDistrictContext(d2);
    assertEquals("d2|java.lang.String|some_other_key", ThreadLocalCache.computeCacheKey(String.class, "some_other_key"));
    
    // A null key or a null class must raise NullPointerException.
    try
    {
      ThreadLocalCache.computeCacheKey(Long.class, null);
      fail("key is required");
    }
    catch(NullPointerException ex)
    {
      // this is expected
    }
    
    try
    {
      ThreadLocalCache.computeCacheKey(null, "some_key");
      fail("class is required");
    }
    catch(NullPointerException ex)
    {
      // this is expected   
    }
  }

  
  
  /**
   * Minimal concrete district whose only state is the database name passed to the constructor,
   * which becomes the first segment of the computed key.
   */
  private static final class TestDistrictContext
    extends DistrictContext
  {
    public TestDistrictContext(String dbName)
    {
      super(dbName);
    }
  }
  
  
  /**
   * Runs this class on its own through the shared test runner.
   */
  public static void main( String[] args )
  {
    String[] testCaseName = new String[] {ThreadLocalCacheTest.class.getName() };
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    if (testType == null && newSuite != null && newSuite.countTestCases() >= 1)
    {
      return newSuite;
    }

    // The suite built above has no tests added, so the method list comes from
    // getSpecificTestMethods.
    return getSpecificTestMethods(ThreadLocalCacheTest.class);
  }
}
