/*
 * Checks that DestinyLRUCache keeps a separate value for the same key in each district context.
 * setUp registers two district names with a mock context manager. Each test then switches the
 * thread's current context name with UserContext.setMyContextName before calling put, get, read,
 * update, remove or clear. The assertions show that an entry written under one name is seen and
 * changed only under that name. tearDown removes capacity-related system properties, so that the
 * tests do not affect one another through them.
 */
package com.lanvalix.fsc.jbosshelper.cache;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class DestinyLRUCacheTest extends TestCase
{

  private static final String CTX1 = "ctx1";
  private static final String CTX2 = "ctx2";

  public DestinyLRUCacheTest(final String Name_)
  {
    super(Name_);
  }

  @Override
  protected void setUp()
  {
    // The implementation class name is set as a system property before any test builds a cache.
    System.setProperty("DESTINY_LRU_CACHE_IMPL", DestinyLRUCache.class.getName());

    MockConsortiumContextManager manager = new MockConsortiumContextManager();
    manager.addDistrictContext(CTX1);
    manager.addDistrictContext(CTX2);
    // Installs the mock manager so that CTX1 and CTX2 are known district contexts that the tests
    // can switch between.
    ContextManager.setContextManager_TEST_ONLY(manager);

    System.out.println("-------------------------------------------------------------------------------");
    System.out.println("Test: " + getName());
  }

  @Override
  protected void tearDown()
  {

    // Removing these size and capacity properties after each test keeps a value set during one
    // test from carrying into the next.
    final String cacheConfigDistrictSizeProp = "EJB3_CACHE_CONFIGDISTRICT_SIZE";
    System.getProperties().remove(cacheConfigDistrictSizeProp);

    final String smallEntityMaxCapacityProp = "SMALL_ENTITY_MAX_CAPACITY";
    System.getProperties().remove(smallEntityMaxCapacityProp);
    final String mediumEntityMinCapacityProp = "MEDIUM_ENTITY_MIN_CAPACITY";
    System.getProperties().remove(mediumEntityMinCapacityProp);
    final String largeEntityMinCapacityProp = "LARGE_ENTITY_MIN_CAPACITY";
    System.getProperties().remove(largeEntityMinCapacityProp);
    final String unspecifiedCacheMaxCapacityProp = "UNSPECIFIED_CACHE_MAX_CAPACITY";
    System.getProperties().remove(unspecifiedCacheMaxCapacityProp);
  }

  public void testGetPutAndRead_ContextAware() throws Exception
  {
    // One key is shared by both contexts, so a value can only come back correctly if the cache
    // separates entries by the current context.
    final Long key = new Long(1);
    final Object value1 = new Object();
    final Object value2 = new Object();

    DestinyLRUCache cache = new DestinyLRUCache("boo");

    UserContext.setMyContextName(CTX1);
    cache.put(key, value1);
    // Comparing identity hash codes checks that the very same object comes back, not just an equal
    // one.
    assertEquals("wrong cached value", System.identityHashCode(value1), System.identityHashCode(cache.get(key)));

    UserContext.setMyContextName(CTX2);
    cache.put(key, value2);
    assertEquals("wrong cached value", System.identityHashCode(value2), System.identityHashCode(cache.get(key)));

    // CTX2 stored value2 under the same key, yet switching back to CTX1 still yields value1. read
    // must return the same object as get.
    UserContext.setMyContextName(CTX1);
    assertEquals("wrong cached value", System.identityHashCode(value1), System.identityHashCode(cache.get(key)));
    assertEquals("wrong cached value", System.identityHashCode(value1), System.identityHashCode(cache.read(key)));

    UserContext.setMyContextName(CTX2);
    assertEquals("wrong cached value", System.identityHashCode(value2), System.identityHashCode(cache.get(key)));
    assertEquals("wrong cached value", System.identityHashCode(value2), System.identityHashCode(cache.read(key)));
  }

  public void testRemove_ContextAware() throws Exception
  {
    final Long key = new Long(1);
    final Object value1 = new Object();
    final Object value2 = new Object();

    DestinyLRUCache cache = new DestinyLRUCache("boo");

    UserContext.setMyContextName(CTX1);
    cache.put(key, value1);

    UserContext.setMyContextName(CTX2);
    cache.put(key, value2);

    UserContext.setMyContextName(CTX1);
    assertEquals("wrong cached value", System.identityHashCode(value1), System.identityHashCode(cache.get(key)));

    UserContext.setMyContextName(CTX2);
    assertEquals("wrong cached value", System.identityHashCode(value2), System.identityHashCode(cache.get(key)));

    // This remove runs while CTX2 is current, so only CTX2's entry goes. The check under CTX1
    // below still expects value1.
    cache.remove(key);
    assertNull("wrong cached value", cache.get(key));

    UserContext.setMyContextName(CTX1);
    assertEquals("wrong cached value", System.identityHashCode(value1), System.identityHashCode(cache.get(key)));

    cache.remove(key);
    assertNull("wrong cached value", cache.get(key));
  }

  public void testUpdate_ContextAware() throws Exception
  {
    final Long key = new Long(1);
    final Object value1 = new Object();
    final Object value2 = new Object();
    final Object value3 = new Object();
    final Object value4 = new Object();

    DestinyLRUCache cache = new DestinyLRUCache("boo");

    UserContext.setMyContextName(CTX1);
    cache.put(key, value1);

    UserContext.setMyContextName(CTX2);
    cache.put(key, value2);

    UserContext.setMyContextName(CTX1);
    assertEquals("wrong cached value", System.identityHashCode(value1), System.identityHashCode(cache.get(key)));

    UserContext.setMyContextName(CTX2);
    assertEquals("wrong cached value", System.identityHashCode(value2), System.identityHashCode(cache.get(key)));

    UserContext.setMyContextName(CTX1);
    // Each update replaces the value only in the context that is current when it is called: value3
    // in CTX1 and value4 in CTX2.
    cache.update(key, value3);

    UserContext.setMyContextName(CTX2);
    cache.update(key, value4);

    UserContext.setMyContextName(CTX1);
    assertEquals("wrong cached value", System.identityHashCode(value3), System.identityHashCode(cache.get(key)));

    UserContext.setMyContextName(CTX2);
    assertEquals("wrong cached value", System.identityHashCode(value4), System.identityHashCode(cache.get(key)));
  }

  public void testClear_ContextAware() throws Exception
  {
    final Long key = new Long(1);
    final Object value1 = new Object();
    final Object value2 = new Object();

    DestinyLRUCache cache = new DestinyLRUCache("boo");

    UserContext.setMyContextName(CTX1);
    cache.put(key, value1);

    UserContext.setMyContextName(CTX2);
    cache.put(key, value2);

    // clear runs under the manager's default district context, yet both CTX1 and CTX2 are expected
    // to be empty afterwards.
    UserContext.setMyContextName(ContextManager.getContextManager().getDefaultDistrictContext().getContextName());
    cache.clear();

    UserContext.setMyContextName(CTX1);
    assertNull("wrong cached value", cache.get(key));

    UserContext.setMyContextName(CTX2);
    assertNull("wrong cached value", cache.get(key));
  }

  public static void main(final String[] args)
  {
    // Configures console logging for log4j before the text runner starts.
    BasicConfigurator.configure();

    final String[] testCaseName =
    { DestinyLRUCacheTest.class.getName() };
    TestRunner.main(testCaseName);
  }
  
  public static Test suite()
  {
    String testType = System.getProperty("test_type");
    
    TestSuite newSuite = new TestSuite();
    
    // A newly built suite has zero test cases, so this condition holds and all of the class's
    // tests are added whether or not test_type is set.
    if ( testType != null || newSuite.countTestCases() < 1 )
      newSuite.addTestSuite(DestinyLRUCacheTest.class);
    
    return newSuite;
  }
}
