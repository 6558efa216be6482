package com.lanvalix.fsc.common.consortium;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.URLHelperBase;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

public class ContextAwareObjectTest extends TestCase
{
 static public final String TEST_ALL_TEST_TYPE = "UNIT";

  public ContextAwareObjectTest( String Name_ )
  {
    super( Name_ );
  }

  /**
   * Holds the thread's district context from setUp so tearDown can put it back, since every test
   * switches the thread-wide context and would otherwise leave it changed for later tests.
   */
  DistrictContext originalThreadContext = null;

  public void setUp() throws Exception
  {
    // Reset to null in tearDown, so each test starts and ends with the same home dir setting.
    URLHelperBase.setJBossHomeDir_TEST_ONLY(".");
    originalThreadContext = UserContext.getMyThreadUserContext().getDistrictContext();
  }


  public void tearDown () throws Exception
  {
    UserContext.getMyThreadUserContext().setDistrictContext( originalThreadContext );
    URLHelperBase.setJBossHomeDir_TEST_ONLY(null);
  }

  public void testCreateContextAwareObject() throws Exception
  {
    ContextManagerImpl myManager = new ContextManagerImpl( true );

    DistrictContext contextA = myManager.getOrCreateDistrictContext( "A" );
    DistrictContext contextB = myManager.getOrCreateDistrictContext( "B" );

    String DEFAULT_STRING_VALUE = "This is the default";

    ContextAwareObject<String> o = new ContextAwareObject<String>( DEFAULT_STRING_VALUE );

    UserContext.getMyThreadUserContext().setDistrictContext( contextA );

    assertEquals( "The default value of the object", DEFAULT_STRING_VALUE, o.DEFAULT_VALUE );

    // A context that has never been set reads back the default value.
    assertEquals( "Original value for context should match the default", o.DEFAULT_VALUE, o.getContextValue() );

    String newValueContextA = "ABC";
    o.setContextValue( newValueContextA );

    assertEquals( "Updated value", newValueContextA, o.getContextValue() );

    // Switching to B must not see A's value; each district context keeps its own slot.
    UserContext.getMyThreadUserContext().setDistrictContext( contextB );

    assertEquals( "Original value for context should match the default", o.DEFAULT_VALUE, o.getContextValue() );

    String newValueContextB = "ABC";
    o.setContextValue( newValueContextB );

    assertEquals( "Updated value", newValueContextB, o.getContextValue() );

    UserContext.getMyThreadUserContext().setDistrictContext( contextA );

    assertEquals( "Should get context A's value", newValueContextA, o.getContextValue() );

  }

  public void testNullContext()
  {
    ContextManager originalManager = ContextManager.getContextManager();
    try
    {
      // Both the manager and the thread's district context are null here, so every call below runs
      // with no context at all.
      CommonUtilsTestSetup.useNullContextManager();
      UserContext.getMyThreadUserContext().setDistrictContext( null );

      // The one-argument constructor allows a null context; passing false forbids it.
      ContextAwareObject objectAllowsNull = new ContextAwareObject<String>("bogus");
      ContextAwareObject objectDoesNotAllowsNull = new ContextAwareObject<String>("bogus", false);

      // With no context given, the getter still returns the default even when null is not allowed;
      // only the explicit null argument below throws.
      assertEquals("Default value should be associated with default district context", "bogus", objectDoesNotAllowsNull.getContextValue());
      try
      {
        objectDoesNotAllowsNull.getContextValue(null);
        fail("getContextValue must throw exception when district context is not defined and allowsNullContext is false");
      }
      catch (ContextRequiredException ce)
      {
        // Pass - cannot get, when no context is defined.
      }

      try
      {
        objectDoesNotAllowsNull.setContextValue("dave");
      }
      catch (ContextRequiredException ce)
      {
        fail("setContextValue associates object with default district context.");
      }

      try
      {
        objectDoesNotAllowsNull.setContextValue("empty", null);
        fail("null district context should not be allowed by default.");
      }
      catch (ContextRequiredException ce)
      {
        // Pass - cannot set, when context is not defined.
      }

      try
      {
        String value = "XXX";
        objectAllowsNull.setContextValue(value);
        assertEquals("String should be associated with null context", value, objectAllowsNull.getContextValue());
      }
      catch (ContextRequiredException ce)
      {
        fail("null district context should be allowed by default");
      }


    }
    finally
    {
      // Restored in finally so a failed assertion does not leave the null manager installed for
      // later tests.
      ContextManager.setContextManager( originalManager );
    }
  }

  public void testValidTypes()
  {
    try
    {
      // These value types must pass validateType; a plain Object below must be rejected.
      new ContextAwareObject<Integer>(new Integer(10));
      new ContextAwareObject<Long>(new Long(10));
      new ContextAwareObject<String>("bogus");
      new ContextAwareObject<Float>(new Float(10));
      new ContextAwareObject<Double>(new Double(10));
      new ContextAwareObject<Boolean>(Boolean.TRUE);
    }
    catch (ContextAwareObject.InvalidTypeException e)
    {
      fail("Should have been a valid type: " + e.getInvalidType());
    }

    try
    {
      new ContextAwareObject<Object>(new Object());
      fail("Not an allowed type should have thrown an exception");
    }
    catch (ContextAwareObject.InvalidTypeException e)
    {
      // Pass
    }

  }

  public void testDeriveMutableObject()
  {
    try
    {
      // TestContextAwareMap overrides validateType, so its mutable Map value is accepted.
      new TestContextAwareMap();
    }
    catch (ContextAwareObject.InvalidTypeException e)
    {
      fail("Should be able to use mutatable type if derrived class overrides validate type");
    }

    final String CONTEXT_A = "wextawwe-A";
    final String CONTEXT_B = "wextawwe-B";

    ContextManager contextManager = ContextManager.getContextManager();

    try
    {
      final String KEY_A = "keya";
      final String KEY_B = "keyb";

      TestContextAwareMap map = new TestContextAwareMap();

      DistrictContext ctxA = contextManager.getOrCreateDistrictContext(CONTEXT_A);
      DistrictContext ctxB = contextManager.getOrCreateDistrictContext(CONTEXT_B);

      UserContext.getMyThreadUserContext().setDistrictContext(ctxA);
      // cloneDefaultValueIfNeeded gives each context its own new HashMap, so puts under ctxA stay
      // out of ctxB's map.
      map.getContextValue().put(KEY_A, KEY_A); // keya --> keya

      UserContext.getMyThreadUserContext().setDistrictContext(ctxB);
      map.getContextValue().put(KEY_B, KEY_B); // keyb --> keyb
      assertNull("Key A should not be associated with ctxB", map.getContextValue().get(KEY_A)); // keya --> null

      UserContext.getMyThreadUserContext().setDistrictContext(ctxA);
      assertNull("Key B should not be associated with ctxB", map.getContextValue().get(KEY_B)); // keyb --> null
    }
    finally
    {
      // Removes the names from the shared manager so they do not carry over into other tests.
      contextManager.removeDistrictContext(CONTEXT_A);
      contextManager.removeDistrictContext(CONTEXT_B);
    }
  }


  /**
   * The finalized flag is static, so only one instance can be tracked at a time; each constructor
   * call resets it.
   */
  private static class CheckFinalize
  {
    static boolean finalized = false;

    /**
     * Gives later code a field of the instance to print, so the object is actually used.
     */
    private final int preventCodeOptimizer = hashCode(); // force code path to run


    public CheckFinalize()
    {
      finalized = false;
    }
    public void finalize()
    {
      finalized = true;
    }

    public static void waitForFinalize(int maxWaitSeconds)
    {
      System.out.print("Waiting for finalize.");
      // Polls at most maxWaitSeconds times, about one second each, so 5 means roughly 5 seconds.
      // It returns without failing; the caller asserts the flag.
      while (!finalized && maxWaitSeconds-- > 0)
      {
        System.gc();
        MiscHelper.sleep(1000);
        System.out.print(".");
      }
      System.out.println();
    }
  }

  /**
   * <p>
   * Purpose: <p>
   *    Make sure the context aware object triggers the finalize method when the map is garbage collected, and
   *    the context is removed.   Test with a simple map (not context aware) as a comparison.
   * </p>
   * <p>
   * Actions:
   * <ol>
   *  <li> Add a single object in a simple map, then dereference the map.
   *  <li> Verify the object in the map has been garbage collected.
   *  <li> Add a context aware map, switch user context, and remove the context.
   * </ol>
   * </p>
   * <p>
   * Postconditions: <p>
   * - Object in the non-context aware map should be garbage collected (used as reference)
   * - Object in the context aware map should be garbage collected (the point)
   * </p>
   *
   * @throws Exception
   */
  public void testContextAwareObjectCleansUpWhenContextIsRemoved() throws Exception
  {
    UserContext userContext = UserContext.getMyThreadUserContext();
    DistrictContext restoreDistrictContext = userContext.getDistrictContext();

    ContextManager manager = new ContextManagerImpl(true);
    ContextManager restoreContextManager = ContextManager.setContextManager(manager);

    try
    {
      DistrictContext ctxA = manager.getOrCreateDistrictContext("ctxA");
      DistrictContext ctxB = manager.getOrCreateDistrictContext("ctxB");

      userContext.setDistrictContext(ctxA);

      // Make sure the CheckFinalize object works with a simple map and then try with ContextAwareMap
      Map[] maps = new Map[] {new HashMap(), new ContextAwareMap() };
      for (int i = 0; i < maps.length; i++)
      {
        Map map = maps[i];
        // Clears the array slot so the local variable holds the only reference to the map.
        maps[i] = null; // don't use a reference to this map
        map.put("x", new CheckFinalize());
        // make sure optimizer does not remove this map.
        System.out.println("Trust me this prevents the object from being completly optimized out of existence" + ((CheckFinalize)map.get("x")).preventCodeOptimizer);
        map = null; // dereference
        CheckFinalize.waitForFinalize(5);
        assertTrue("Object in map should have been garbage collected", CheckFinalize.finalized);
        // Prevent optimization other wise the map is GC even though it was not set to null.
        System.out.println("Prevent optimization other wise the map is GC even though it was not set to null: " + map);
      }

      Map map = new ContextAwareMap();
      map.put("x", new CheckFinalize());
      // make sure optimizer does not remove this map.
      System.out.println("Trust me this prevents the object from being completly optimized out of existence" + ((CheckFinalize)map.get("x")).preventCodeOptimizer);
      // The thread's current context is moved off ctxA before ctxA is removed. After that, nothing
      // should strongly reach A's map value, so the CheckFinalize inside it can be collected.
      userContext.setDistrictContext(ctxB); // thread context map shouldn't have a strong reference
      manager.removeDistrictContext(ctxA.getDbName());
      CheckFinalize.waitForFinalize(5);
      assertTrue("Object in map should have been garbage collected", CheckFinalize.finalized);
      // Prevent optimization other wise the map is GC even though it was not set to null.
      System.out.println("Prevent optimization other wise the map is GC even though it was not set to null: " + map);
    }
    finally
    {
      // The manager is restored before the district context, reversing the order they were
      // replaced.
      ContextManager.setContextManager(restoreContextManager);
      userContext.setDistrictContext(restoreDistrictContext);
    }
  }

  public static class TestContextAwareMap extends ContextAwareObject<Map>
  {
    /**
     * The default is null; cloneDefaultValueIfNeeded supplies a new HashMap for each context.
     */
    public TestContextAwareMap() {super (null);}
    public TestContextAwareMap (boolean allowsNullContext) { super(null, allowsNullContext); }

    protected void validateType(Object value)
    {
      // outrageously allow mutable types!!!!
    }

    protected Map cloneDefaultValueIfNeeded()
    {
      return new HashMap();
    }
  }


  public void testGetContextValueThreadSafe()
  {
    // Created directly, not through a manager, and shared by both contenders, so they race to
    // create the same slot.
    final DistrictContext ctx = new DistrictContext("barf");

    ContextAwareObject<Long> obj = new ContextAwareObject<Long>(new Long(0))
      {
        // Each clone is a new random Long, so two clones made for the same context would differ in
        // identity.
        protected Long cloneDefaultValueIfNeeded() {return new Long((long)(Math.random() * Long.MAX_VALUE)); }
      };

    ContextAwareContender[] contenders = new ContextAwareContender[2];
    for (int i = 0; i < contenders.length; i++)
    {
      contenders[i] = new ContextAwareContender(obj, ctx, true);
      new Thread(contenders[i]).start();
    }

    // 100000 rounds; each round releases all contenders at the same moment.
    for (int i = 0; i < 100000; i++)
    {
      syncThreads(obj, contenders.length);
    }
    for (int i = 0; i < contenders.length; i++)
    {
      contenders[i].stop();
      assertEquals("should not have had any contention", 0, contenders[i].errorCount);
    }
  }

  /**
   * <p>
   * Purpose: <p>
   *     This test stresses the simultaneous context aware object map put from several threads.
   * </p>
   * <p>
   * Actions:
   * <ul>
   * <li>  Generate a list of threads that have the same context aware object map
   * <li>  Refrain from updating the map until all threads are asking to update it.
   * <li>  Let each thread update the map under contention
   * <li>  Synchronize the threads before proceeding to the next round
   * </ul>
   * </p>
   */
  public void testSetContextValueThreadSafe()
  {
    ContextAwareObject<Long> obj = new ContextAwareObject<Long>(new Long(0))
      {
        protected Long cloneDefaultValueIfNeeded() {return new Long((long)(Math.random() * Long.MAX_VALUE)); }
      };

    ContextAwareContender[] contenders = new ContextAwareContender[5];
    for (int i = 0; i < contenders.length; i++)
    {
      DistrictContext ctx = new DistrictContext("ctx" + i);
      // Each setter gets its own context, so the contention is on the object's context map, not on
      // one slot.
      contenders[i] = new ContextAwareContender(obj, ctx, false); // hammer in the setContextValue
      new Thread(contenders[i]).start();
      // Add different district context for each thread.
      // Since we are hammering the object in threads, but nothing is stressing the getContextValue
      // we can not guarantee that the object is cleared.  This is because as soon as the threads
      // get erracticly started, calls to gc() may not effectively clear the objects, because they are
      // still used ... later on in the test when all the threads are cleaned and no longer using the
      // objects.
    }

    for (int i = 0; i < 100000; i++)
    {
      syncThreads(obj, contenders.length);
    }

    for (int i = 0; i < contenders.length; i++)
    {
      contenders[i].stop();
      assertEquals("should not have had any contention", 0, contenders[i].errorCount);
    }

  }

  /**
   * Spins until enough threads are waiting on the token.  Then synchronizes with the waitToken,
   * calls the cleanup on obj (for each run), resets the wait count and releases the waiting threads.
   */
  private static void syncThreads(ContextAwareObject obj, int numThreads)
  {
    // Spin until every contender has counted itself in and is waiting on waitToken.
    while (waitCount < numThreads)
    {
      Thread.yield(); // give threads a chance to check-in
    }
    synchronized (waitToken)
    {
      obj.finalize(); // so objects do not build up over time (in non-blocking threads)
      // Reset so the next call spins until all contenders check in again; no contender can count
      // in before the lock is released.
      waitCount = 0;
      waitToken.notifyAll();
    }
  }

  private static int waitCount = 0;
  private static final Object waitToken =
    new Serializable(){};

  private static final class ContextAwareContender implements Runnable
  {
    private ContextAwareObject<Long> obj;
    private DistrictContext ctx;
    /**
     * Read by the test thread only after stop has joined this thread.
     */
    private int errorCount;
    private boolean running;
    private Thread thread;
    private boolean stressGetters = false;

    public ContextAwareContender(ContextAwareObject<Long> obj, DistrictContext ctx, boolean stressGetters)
    {
      this.obj = obj;
      this.errorCount = 0;
      this.running = true;
      this.ctx = ctx;
      this.stressGetters = stressGetters;
    }


    public void run()
    {
      // Recorded so stop can interrupt and join this thread.
      thread = Thread.currentThread();

      while (running) 
      {
        synchronized(waitToken)
        {
          waitCount++;
          try
          {
            // An interrupt just ends the wait; the loop then rechecks running.
            waitToken.wait();
          }
          catch (InterruptedException ex)
          {
            // Pass
          }
        }
        if (stressGetters)
        {
          Long obj1 = obj.getContextValue(ctx);
          Long obj2 = obj.getContextValue(ctx);
          // Two gets on the same context must return the same instance. A second clone would be a
          // new random Long with a different identity.
          if ((System.identityHashCode(obj1) != System.identityHashCode(obj2)))
          {
            errorCount++;
          }
        }
        else
        {
          obj.setContextValue(new Long((long)(Math.random() * Long.MAX_VALUE)), ctx);
        }
      }
    }

    public void stop()
    {
      // Once syncThreads stops calling notifyAll, the thread would wait forever. The interrupt
      // wakes it so it sees running is false and join can return.
      running = false;
      if (thread != null)
      {
        try
        {
          Thread.sleep(100);
          thread.interrupt();
          thread.join();
        }
        catch (InterruptedException ex)
        {
          // Pass
        }
      }
    }
  }



  public static void main( String[] args )
  {
    BasicConfigurator.configure();
    String [] testCaseName  = { ContextAwareObjectTest.class.getName() };
    TestRunner.main( testCaseName );
  }

  public static Test suite()
  {
    final String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();

    // Add the current test here to run a single test case.
    {
      // Without the test_type property only this test runs; setting test_type runs every test in
      // the class.
      newSuite.addTest(new ContextAwareObjectTest("testSetContextValueThreadSafe"));
    }
    // Run all tests in this file when a test type is given or no single test was added
    if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      newSuite = new TestSuite(ContextAwareObjectTest.class);

    return new CommonUtilsTestSetup(newSuite);
  }

}
