package com.lanvalix.fsc.jbosshelper.ejb3;

import com.lanvalix.fsc.jbosshelper.sync.SyncManager;
import com.lanvalix.fsc.jbosshelper.sync.Synchronized;

import java.io.Serializable;
import java.lang.reflect.Method;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.MethodInvocation;

/**
 * Unit test for the {@link UserContextEJB3ServerInterceptor} class.
 */
public class UserContextEJB3ServerInterceptorTest extends TestCase
{

	public UserContextEJB3ServerInterceptorTest(String Name_)
	{
		super(Name_);
	}

	// The fixture set up called before every test method.
	protected void setUp()
	{
		// Separates each test's console output, including stack traces from failed invocations.
		System.out.println("-------------------------------------------------------------------------------");
		System.out.println("Test: " + this.getName());
	}

	// The fixture clean-up called after every test method.
	protected void tearDown()
	{
		// nothing
	}

      /**
       * Asserts that two long values are equal to within a positive delta.
       * @param message the identifying message for the <code>AssertionFailedError</code> (<code>null</code> okay)
       * @param expected long value with which <code>actual</code> is expected to be equal
       * @param actual long value with which <code>actual</code> is compared to <code>expected</code>
       * @param delta maximum difference allowed between <code>expected</code> and <code>actual</code>
       */
      public static void assertEquals(String message, long expected, long actual, long delta)
              throws AssertionFailedError
      {
          // Equality is inclusive at the edge: with expected 1000 and delta 50, an actual of 1050
          // passes and 1051 fails.
          long result = Math.abs(expected - actual);
          if (result > delta)
          {
              Assert.fail(message +
              		"\nExpected: " + expected + "\nActual: " + actual +
              		"\nallowed delta: " + delta + "\nactual delta: " + result);
          }
      }

      public void testSynchronized_AnnotationNotPresent() throws Exception
      {
          Object syncToken = new Object();

          final String methodName = "runWithDelay";

          // no annotation, should NOT synchronize
          // so we expect the threads to run in parallel.
          final MockInvocation helper1 = new MockInvocation(this,methodName,syncToken,new Long(500));
          final MockInvocation helper2 = new MockInvocation(this,methodName,syncToken,new Long(500));

          long startTime = System.currentTimeMillis();
          helper1.start(0);
          helper2.start(0);
          helper1.waitFor();
          helper2.waitFor();
          long stopTime = System.currentTimeMillis();

          assertTrue("should succeed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals("both threads should complete at same time",
          		500,
          		stopTime - startTime,
          		50);
      }

      /**
       * Reached only through reflection from MockInvocation, hence the unused warning suppression.
       */
      @SuppressWarnings("unused")
      void runWithDelay(Object syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      /**
       * Both calls lock on the same token object, so they run one after the other: 500 + 500 =
       * 1000 ms.
       */
      public void testSynchronized_AnnotationPresent() throws Exception
      {
          Object syncToken = new Object();

          final String methodName = "runWithDelaySynchronized";

          // annotation present, should synchronize
          // so we expect the threads to run one after the other.
          final MockInvocation helper1 = new MockInvocation(this,methodName,syncToken,new Long(500));
          final MockInvocation helper2 = new MockInvocation(this,methodName,syncToken,new Long(500));

          long startTime = System.currentTimeMillis();
          helper1.start(0);
          helper2.start(0);
          helper1.waitFor();
          helper2.waitFor();
          long stopTime = System.currentTimeMillis();


          assertTrue("should succeed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals("should execute one thread at a time",
          		1000,
          		stopTime - startTime,
          		50);
      }

      /**
       * The annotation points at a primitive long parameter; the test expects no locking, so both
       * calls overlap within about 500 ms.
       */
      public void testSynchronized_PrimitiveParamIndexNotSynchronized() throws Exception
      {
    	  // primitive objects should not be synchronized, so this lock token should be ignored
          Long syncToken = new Long(1);

          final String methodName = "primitiveMethod";

          // Types are given explicitly because inferring them from the arguments would give {Long,
          // Long}, and getDeclaredMethod would not find primitiveMethod(long, Long).
          final MockInvocation helper1 = new MockInvocation(
        		  this,
        		  methodName,
        		  new Class[] { long.class, Long.class },
        		  new Object[] { syncToken, new Long(500) });
          final MockInvocation helper2 = new MockInvocation(
        		  this,
        		  methodName,
        		  new Class[] { long.class, Long.class },
        		  new Object[] { syncToken, new Long(500) });

          long startTime = System.currentTimeMillis();
          helper1.start(0);
          helper2.start(0);
          helper1.waitFor();
          helper2.waitFor();
          long stopTime = System.currentTimeMillis();

          assertTrue("should succeed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals("should not have synchronized",
          		500,
          		stopTime - startTime,
          		50);
      }

      @Synchronized(
    		  paramIndex = 0)
      public void primitiveMethod(long l, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      /**
       * Timeline: helper1 holds the lock from 0 to 500 ms. helper2 arrives at 50 ms and gives up
       * waiting at 250 ms, before helper1 releases. Its measured time therefore includes the full
       * 200 ms wait.
       */
      public void testSynchronized_AnnotationPassesInLockWaitMillis() throws Exception
      {
          Object syncToken = new Object();

          // One thread has a lockHoldMillis value that is BIGGER than the other's lockWaitMillis value.
          // We expect the one with the smaller wait to time out waiting.
          // Thread 1 will acquire the lock (after a 0 ms wait) and will hold it for 500 ms
          final MockInvocation helper1 = new MockInvocation(this,"runWithDelaySynchronized", syncToken,new Long(500));
          // Thread 2 will wait up to 200ms for the lock and won't get it.  Thread will execute anyway.
          final MockInvocation helper2 = new MockInvocation(this,"runWithDelaySynchronized2",syncToken,new Long(500));

          // A positive start delay sleeps on the calling thread before the worker is spawned, so
          // helper2 begins about 50 ms after helper1 and the test thread's own clock includes that
          // delay.
          helper1.start(0);
          // start Execution 2 50ms later.
          helper2.start(50);
          helper1.waitFor();
          helper2.waitFor();

          assertTrue("should succeed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals("should execute full time",
          		500,
          		helper1.getExecutionTime(),
          		50);
          // 700 = 200 ms spent waiting for the lock, then the 500 ms sleep once the wait times out
          // and the call proceeds anyway.
          UserContextEJB3ServerInterceptorTest.assertEquals("should proceed after timeout",
          		700,
          		helper2.getExecutionTime(),
          		50);
      }

      // Thread 1 will acquire the lock after a 0ms wait and it will
      // release the lock when it finishes after 500ms
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 5000,
    		  lockWaitTimeoutMillis = 5000,
    		  compareByValue=false)
      void runWithDelaySynchronized(Object syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      // Thread 2 will give up if it can't get the lock after waiting 200ms
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 5000,
    		  lockWaitTimeoutMillis = 200,
    		  compareByValue=false)
      void runWithDelaySynchronized2(Object syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      /**
       * helper1 holds the lock with a 200 ms hold timeout but sleeps for 750 ms. helper2 arrives
       * at 50 ms with a 5000 ms wait and is expected to take the lock once the hold timeout
       * expires, while helper1 is still running.
       */
      public void testSynchronized_AnnotationPassesInLockHoldMillis() throws Exception
      {
          Object syncToken = new Object();

          // One thread has a lockHoldMillis value that is SMALLER than the other's lockWaitMillis value.
          // We expect the other thread to steal the lock once the hold timeout expires.
          // Thread 1 will acquire the lock (after a 0 ms wait) and will run for 750 ms with a 200 ms hold timeout
          final MockInvocation helper1 = new MockInvocation(this,"runWithDelaySynchronized3", syncToken,new Long(750));
          // Thread 2 will wait up to 5000ms for the lock and will steal it after Thread 1's hold timeout.
          final MockInvocation helper2 = new MockInvocation(this,"runWithDelaySynchronized4",syncToken,new Long(300));

          long startTime = System.currentTimeMillis();

          helper1.start(0);
          // start Execution 2 50ms later.
          helper2.start(50);
          helper1.waitFor();
          helper2.waitFor();

          assertTrue("should succeed even after a steal", helper1.isSuccess());
          assertTrue("should steal lock and succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals(
          		"helper1 should have started right away",
          		startTime,
          		runWithDelaySynchronized3StartTime,
          		50);
          UserContextEJB3ServerInterceptorTest.assertEquals(
        		  "helper1 should finish even though lock was stolen",
        		  750,
        		  helper1.getExecutionTime(),
        		  50);
          // The steal is expected about 200 ms after the test began, which is helper1's hold
          // timeout, not its 750 ms finish.
          UserContextEJB3ServerInterceptorTest.assertEquals(
        		  "helper2 should have stolen lock from helper1 before it finished",
        		  startTime + 200,
        		  runWithDelaySynchronized4StartTime,
        		  50);
          // helper2's measured time is its wait for the steal plus its own 300 ms sleep.
          UserContextEJB3ServerInterceptorTest.assertEquals(
        		  "helper2 should steal the lock and complete work",
        		 500,
        		 helper2.getExecutionTime(),
        		 50);
      }
      /**
       * Written on a worker thread and read on the test thread only after waitFor. Both sides
       * synchronize on finishToken, and that makes the write visible.
       */
      private long runWithDelaySynchronized3StartTime = 0;

      // The lock will be stolen by the thread executing runWithDelaySynchronized4 after 200ms.
      // The thread executing this code will lose the lock even though it hasn't finished.
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 200,
    		  lockWaitTimeoutMillis = 5000,
    		  compareByValue=false)
      void runWithDelaySynchronized3(Object syncToken, Long delay)
          throws Exception
      {
    	  runWithDelaySynchronized3StartTime = System.currentTimeMillis();
          Thread.sleep(delay.longValue());
      }

      private long runWithDelaySynchronized4StartTime = 0;

      // This guy will have to wait for runWithDelaySynchronized3 to  lock release
      // or give up on it's lock illegitimately.
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 5000,
    		  lockWaitTimeoutMillis = 5000,
    		  compareByValue = false)
      void runWithDelaySynchronized4(Object syncToken, Long delay)
          throws Exception
      {
    	  runWithDelaySynchronized4StartTime = System.currentTimeMillis();
          Thread.sleep(delay.longValue());
      }

      public void testSynchronized_AnnotationPassesInCompareByValue() throws Exception
      {
		Long lockToken1 = new Long(203830);
		Long lockToken2 = new Long(203830);

          // compareByValue will only execute one at a time, even though the
          // the Longs are different instances
          MockInvocation helper1 = new MockInvocation(this, "runWithDelaySynchronized5", lockToken1, new Long(500));
          MockInvocation helper2 = new MockInvocation(this, "runWithDelaySynchronized5", lockToken2, new Long(500));

          long startTime = System.currentTimeMillis();
          helper1.start(0);
          // With compareByValue the equal Longs share one lock. helper2 starts at 50 ms and blocks
          // until about 500 ms, then sleeps 500 ms, giving about 1000 ms in total.
          helper2.start(50);

          helper1.waitFor();
          helper2.waitFor();

          assertTrue("should suceed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          long stopTime = System.currentTimeMillis();

          UserContextEJB3ServerInterceptorTest.assertEquals(
        		  "Threads should stack because tokens are being compared by value",
        		  1000,
        		  stopTime - startTime,
        		  50);


          // compareByValue = false : the two Longs should execute as if they
          // were not semantically related, since they don't compare by equal.
          MockInvocation helper3 = new MockInvocation(this, "runWithDelaySynchronized6", lockToken1, new Long(500));
          MockInvocation helper4 = new MockInvocation(this, "runWithDelaySynchronized6", lockToken2, new Long(500));

          startTime = System.currentTimeMillis();
          helper3.start(0);
          helper4.start(50);

          helper3.waitFor();
          helper4.waitFor();

          assertTrue("should suceed", helper3.isSuccess());
          assertTrue("should succeed", helper4.isSuccess());
          stopTime = System.currentTimeMillis();

          // 550 = the 50 ms start delay plus one 500 ms sleep; the two distinct instances do not
          // contend.
          UserContextEJB3ServerInterceptorTest.assertEquals(
        		  "Threads should not stack because tokens are different by reference",
        		  550,
        		  stopTime - startTime,
        		  50);
      }

      @SuppressWarnings("unused")
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 5000,
    		  lockWaitTimeoutMillis = 5000,
    		  compareByValue=true)
      void runWithDelaySynchronized5(Long syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      @SuppressWarnings("unused")
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 5000,
    		  lockWaitTimeoutMillis = 5000,
    		  compareByValue=false)
      void runWithDelaySynchronized6(Long syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      public void testSynchronized_AnnotationUsesDefaultLockWaitMillis() throws Exception
      {
          Object syncToken = new Object();

          // Thread 1 will acquire the lock (after a 0 ms wait) and will hold it for 500 ms
          final MockInvocation helper1 = new MockInvocation(this,"runWithDelaySynchronized7", syncToken,new Long(500));
          // Thread 2 will wait up to 200ms for the lock and won't get it.  Thread will execute anyway.
          final MockInvocation helper2 = new MockInvocation(this,"runWithDelaySynchronized8",syncToken,new Long(500));

          // The default is global SyncManager state, so it is restored in finally to keep other
          // tests from seeing 200 ms.
          long origValue = SyncManager.getDefaultWaitTimeoutMillis();
          try
          {
        	  	// runWithDelaySynchronized7 and 8 omit lockWaitTimeoutMillis, so they pick up this
        	  	// 200 ms default. The expected times match the explicit-wait test: 500 and 700.
        	  	SyncManager.setDefaultWaitTimeoutMillis(200);

		          helper1.start(0);
		          helper2.start(50);
		          helper1.waitFor();
		          helper2.waitFor();

		          assertTrue("should succeed", helper1.isSuccess());
		          assertTrue("should succeed", helper2.isSuccess());
		          UserContextEJB3ServerInterceptorTest.assertEquals("should execute full time",
		          		500,
		          		helper1.getExecutionTime(),
		          		50);
		          UserContextEJB3ServerInterceptorTest.assertEquals("should proceed after timeout",
		          		700,
		          		helper2.getExecutionTime(),
		          		50);
          }
          finally
          {
        	  	SyncManager.setDefaultWaitTimeoutMillis(origValue);
          }
      }

      // Thread 1 will acquire the lock immediately and release it when it finishes after 500ms
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 5000,
    		  compareByValue=false)
      void runWithDelaySynchronized7(Object syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      // Thread 2 will give up if it can't get the lock after waiting 200ms
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 5000,
    		  compareByValue=false)
      void runWithDelaySynchronized8(Object syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      public void testSynchronized_AnnotationUsesDefaultLockHoldMillis() throws Exception
      {
          Object syncToken = new Object();

          // One thread has a lockHoldMillis value that is SMALLER than the other's lockWaitMillis value.
          // We expect the other thread to steal the lock once the hold timeout expires.
          // Thread 1 will acquire the lock (after a 0 ms wait) and will run for 750 ms with a 200 ms default hold timeout
          final MockInvocation helper1 = new MockInvocation(this,"runWithDelaySynchronized9", syncToken,new Long(750));
          // Thread 2 will wait up to 5000ms for the lock and will steal it after Thread 1's hold timeout.
          final MockInvocation helper2 = new MockInvocation(this,"runWithDelaySynchronized10",syncToken,new Long(300));

          long origValue = SyncManager.getDefaultHoldTimeoutMillis();
          try
          {
        	  	// runWithDelaySynchronized9 omits lockHoldTimeoutMillis, so this 200 ms default is
        	  	// the hold timeout that lets helper2 take the lock.
        	  	SyncManager.setDefaultHoldTimeoutMillis(200);

		          long startTime = System.currentTimeMillis();

		          helper1.start(0);
		          // start Execution 2 50ms later.
		          helper2.start(50);
		          helper1.waitFor();
		          helper2.waitFor();

		          assertTrue("should succeed even after a steal", helper1.isSuccess());
		          assertTrue("should steal lock and succeed", helper2.isSuccess());
		          UserContextEJB3ServerInterceptorTest.assertEquals(
		          		"helper1 should have started right away",
		          		startTime,
		          		runWithDelaySynchronized9StartTime,
		          		50);
		          UserContextEJB3ServerInterceptorTest.assertEquals(
		        		  "helper1 should finish even though lock was stolen",
		        		  750,
		        		  helper1.getExecutionTime(),
		        		  50);
		          UserContextEJB3ServerInterceptorTest.assertEquals(
		        		  "helper2 should have stolen lock from helper1 before it finished",
		        		  startTime + 200,
		        		  runWithDelaySynchronized10StartTime,
		        		  50);
		          UserContextEJB3ServerInterceptorTest.assertEquals(
		        		  "helper2 should steal the lock and complete work",
		        		 500,
		        		 helper2.getExecutionTime(),
		        		 50);
          }
          finally
          {
        	  	SyncManager.setDefaultHoldTimeoutMillis(origValue);
          }
      }
      private long runWithDelaySynchronized9StartTime = 0;

      // The lock will be stolen by the thread executing runWithDelaySynchronized10 after 200ms.
      // The thread executing this code will lose the lock even though it hasn't finished.
      @Synchronized(
    		  paramIndex = 0,
    		  lockWaitTimeoutMillis = 5000,
    		  compareByValue=false)
      void runWithDelaySynchronized9(Object syncToken, Long delay)
          throws Exception
      {
    	  runWithDelaySynchronized9StartTime = System.currentTimeMillis();
          Thread.sleep(delay.longValue());
      }

      private long runWithDelaySynchronized10StartTime = 0;

      // This guy will have to wait for runWithDelaySynchronized9 to  lock release
      // or give up on it's lock illegitimately.
      @Synchronized(
    		  paramIndex = 0,
    		  lockHoldTimeoutMillis = 5000,
    		  lockWaitTimeoutMillis = 5000,
    		  compareByValue = false)
      void runWithDelaySynchronized10(Object syncToken, Long delay)
          throws Exception
      {
    	  runWithDelaySynchronized10StartTime = System.currentTimeMillis();
          Thread.sleep(delay.longValue());
      }




      /**
       * paramIndex -1 names no parameter; the test expects the calls to run unsynchronized rather
       * than fail.
       */
      public void testSynchronized_paramIndexInvalidNegative() throws Exception
      {
          Object syncToken = new Object();

          // invalid parameter index, should NOT synchronize
          // so we expect the threads to run in parallel.
          final MockInvocation helper1 = new MockInvocation(this,"runWithBadNegativewParamIndex",syncToken,new Long(500));
          final MockInvocation helper2 = new MockInvocation(this,"runWithBadNegativewParamIndex",syncToken,new Long(500));

          long startTime = System.currentTimeMillis();
          helper1.start(0);
          helper2.start(0);
          helper1.waitFor();
          helper2.waitFor();
          long stopTime = System.currentTimeMillis();

          assertTrue("should succeed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals("Should not synchronize because invalid parameter index prevented it",
          		500,
          		stopTime - startTime,
          		50);
      }

      @SuppressWarnings("unused")
      @Synchronized(
    		  paramIndex = -1)
      void runWithBadNegativewParamIndex(Object syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }



      /**
       * paramIndex 2 is past the last index (1) of the two-parameter target; the test expects no
       * locking and no failure.
       */
      public void testSynchronized_paramIndexInvalidOutOfBounds() throws Exception
      {
          Object syncToken = new Object();


          // invalid parameter index, should NOT synchronize
          // so we expect the threads to run in parallel.
          final MockInvocation helper1 = new MockInvocation(this,"runwithBadOutOfBoundsParamIndex",syncToken,new Long(500));
          final MockInvocation helper2 = new MockInvocation(this,"runwithBadOutOfBoundsParamIndex",syncToken,new Long(500));

          long startTime = System.currentTimeMillis();
          helper1.start(0);
          helper2.start(0);
          helper1.waitFor();
          helper2.waitFor();
          long stopTime = System.currentTimeMillis();

          assertTrue("should succeed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals("Should not synchronize because invalid parameter index prevented it",
          		500,
          		stopTime - startTime,
          		50);
      }

      @SuppressWarnings("unused")
      @Synchronized(
    		  paramIndex = 2)
      void runwithBadOutOfBoundsParamIndex(Object syncToken, Long delay)
          throws Exception
      {
          Thread.sleep(delay.longValue());
      }

      /**
       * Two distinct Long instances of equal value are passed as the indexed argument; the test
       * expects the calls to overlap within about 500 ms.
       */
      public void testSynchronized_paramIndexInvalidNoParametersSpecified() throws Exception
      {
          // Each invocation gets its own Long instance,
          // so we expect the threads to run in parallel.
          final MockInvocation helper1 = new MockInvocation(this,"runWithNoParametersBad",new Long(100));
          final MockInvocation helper2 = new MockInvocation(this,"runWithNoParametersBad",new Long(100));

          long startTime = System.currentTimeMillis();
          helper1.start(0);
          helper2.start(0);
          helper1.waitFor();
          helper2.waitFor();
          long stopTime = System.currentTimeMillis();

          assertTrue("should succeed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals("Should not synchronize because invalid parameter index prevented it",
          		500,
          		stopTime - startTime,
          		50);
      }

      @SuppressWarnings("unused")
      @Synchronized(
    		  paramIndex = 0)
      void runWithNoParametersBad(Long l)
          throws Exception
      {
          Thread.sleep(500);
      }

      public void testSynchronized_NonSynchronizedMethod() throws Exception
      {
          // no annotation at all, should run in parallel
    	  Object lockToken = new Long(100);
          final MockInvocation helper1 = new MockInvocation(this,"methodNotSynchonized",lockToken);
          final MockInvocation helper2 = new MockInvocation(this,"methodNotSynchonized",lockToken);

          long startTime = System.currentTimeMillis();
          helper1.start(0);
          helper2.start(0);
          helper1.waitFor();
          helper2.waitFor();
          long stopTime = System.currentTimeMillis();

          assertTrue("should succeed", helper1.isSuccess());
          assertTrue("should succeed", helper2.isSuccess());
          UserContextEJB3ServerInterceptorTest.assertEquals("Should not synchronize because there is no annotation",
          		500,
          		stopTime - startTime,
          		50);
      }

      @SuppressWarnings("unused")
      void methodNotSynchonized(Long l)
          throws Exception
      {
          Thread.sleep(500);
      }

    /**
     * Drives one reflective call through the interceptor on its own thread and records the
     * outcome, the elapsed time and completion for the test thread.
     */
    private static final class MockInvocation extends MethodInvocation
                                              implements Runnable
    {
        private Object instance;

        private String methodName;

        private Object[] params;
    private Class<?>[] paramTypes;

    private Throwable caughtException = null;
    private boolean success = false;

    private Object finishToken = new Serializable(){};
    private boolean finished = false;
    private long executionTime = 0;


    public MockInvocation(Object instance, String methodName, Object... params)
    {
        this(instance, methodName, null, params);
    }
    public MockInvocation(Object instance, String methodName, Class<?>[] paramTypes, Object[] params)
    {
        // The parent is built with a one-element chain holding the interceptor under test.
        super(new Interceptor[] { new com.lanvalix.fsc.jbosshelper.ejb3.UserContextEJB3ServerInterceptor() });
        if (paramTypes == null)
        {
        	// Infer the types from the actual parameters
        	this.paramTypes = new Class[params.length];
        	for (int i=0 ; i < params.length ; i++)
        	{
        		// Inferred types are the runtime classes of the arguments, so a null argument
        		// throws NullPointerException here. Boxed values yield Long.class and never match
        		// a primitive parameter.
        		this.paramTypes[i] = params[i].getClass();
        	}
        }
        else
        {
        	// We will use the explicit paramTypes passed in.
        	this.paramTypes = paramTypes;
        }
        this.instance = instance;
        this.methodName = methodName;
        this.params = params;
    }

    public void run()
    {
    	long startTime = System.currentTimeMillis();
		try
		{
			// Every mock call goes through invokeWithSynchronization, which reaches the target via
			// invokeNext.
			com.lanvalix.fsc.jbosshelper.ejb3.UserContextEJB3ServerInterceptor.invokeWithSynchronization(this);
			// Reached only if the call returned normally; any Throwable leaves success false.
			success = true;
		}
		catch (Throwable th)
		{
			th.printStackTrace();
			caughtException = th;
		}
		finally
		{
			// Runs even when the call throws, so finished is always set and waitFor cannot block
			// on a failed call.
			executionTime = System.currentTimeMillis() - startTime;
			synchronized (finishToken)
			{
				finished = true;
				// The flag is set under the same lock waitFor checks, so a waiter arriving after
				// completion sees it and skips wait().
				finishToken.notify();
			}
		}
    }

    /**
     * Gets the execution time of the invocation, in milliseconds.
     */
    public long getExecutionTime()
    {
    	return this.executionTime;
    }

    public Object invokeNext()
        throws Throwable
    {
        Object result = null;

        Method method = this.getMethodToInvoke();
        // Reflection wraps any exception thrown by the target in InvocationTargetException, which
        // run records as a failure.
        result = method.invoke(instance, params);

        return result;
    }

    public Object[] getArguments()
    {
        return params;
    }

    public Method getActualMethod()
    {
        Method result = null;

        try
        {
            result = this.getMethodToInvoke();
        }
        catch (Exception ex)
        {
            // The lookup failure is printed and null is returned instead of propagating.
            ex.printStackTrace();
        }

        return result;
    }

    private Method getMethodToInvoke()
        throws Exception
    {
        Class clazz = instance.getClass();
        // getDeclaredMethod finds non-public methods declared on the instance's own class but not
        // inherited ones, and needs the exact parameter types; that is why each target method is
        // declared in this class.
        return clazz.getDeclaredMethod(methodName, paramTypes);
    }
    /**
     * Starts the invocation on a new thread, optionally sleeping first.
     */
    public void start(long sleepMillisBeforeStart)
    {
    	// Only sleep if the time is greater than 0
    	if (sleepMillisBeforeStart > 0)
    	{
    		try
    		{
    			Thread.sleep(sleepMillisBeforeStart);
    		}
    		catch (InterruptedException ex)
    		{
    			// Ignore
    		}
    	}
        // Each call spawns a new thread, so starting twice runs the target twice.
        new Thread(this).start();
    }

    /**
     * Returns true if there were no errors or exceptions while executing the method (synchronized or not).
     */
    public boolean isSuccess()
    {
        // Both checks are needed: success marks a normal return and caughtException records any
        // throw.
        return this.success && this.caughtException == null;
    }

    public void waitFor()
    {
        // Blocks the test thread until run signals completion; an interrupt ends the wait early
        // without an error.
        synchronized (this.finishToken)
        {
            if (!this.finished)
            {
                try
                {
                    this.finishToken.wait();
                }
                catch (InterruptedException ex)
                {
                    // Ignore
                }
            }
        }

    }
    }

   // Runs the tests with the text runner.
   public static void main(String[] args)
    {
        // Sends log4j output to the console for runs outside a test harness.
        BasicConfigurator.configure();
        String[] testCaseName = { UserContextEJB3ServerInterceptorTest.class.getName() };

       TestRunner.main(testCaseName);
   }

   public static Test suite()
   {
        String testType = System.getProperty("test_type");

       // A newly created suite is empty, so the condition below always holds and every test method
       // is added.
       TestSuite newSuite = new TestSuite();

        // if the testType is set or the suite is empty, then run all test cases. (this assures that no tests are skipped).
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite.addTestSuite(UserContextEJB3ServerInterceptorTest.class);
        }

       return newSuite;
   }
}
