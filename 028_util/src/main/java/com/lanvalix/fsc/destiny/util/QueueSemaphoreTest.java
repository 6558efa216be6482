/*
 * Exercises QueueSemaphore as the tests expect it to behave. A limited number of callers can hold
 * it at once, further callers wait in a limited queue, and BaseException is thrown when that queue
 * is full or a timed wait runs out. WaiterThread acquires from a second thread, can hold the
 * semaphore for a delay, and then releases it. It records completion and any Throwable so the main
 * thread can check whether the waiter is still queued. Tests rely on 100 ms sleeps to let that
 * thread reach the queue or finish.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class QueueSemaphoreTest extends DestinyTestCase
{
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
    static UtilTestSetup setup;

	public QueueSemaphoreTest(String Name_)
    {
        super(Name_);
    }

    protected void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }
    class WaiterThread extends Thread
    {
    	private int delay = 0; 
    	private QueueSemaphore queue;
    	/**
    	 * Filled in by run(): th keeps whatever acquire, sleep or release threw. complete turns
    	 * true in the finally block whether or not anything was thrown.
    	 */
    	private Throwable th;
		private boolean complete;
    	
    	public WaiterThread(QueueSemaphore queue, int delay)
    	{
    		this.queue = queue;
    		this.delay = delay;
    	}
		public void run()
		{
			super.run();
			try
			{
				// acquire() sits outside the inner try, so release() runs only after a successful
				// acquire.
				queue.acquire();
				try
				{
					if (delay > 0) {
						Thread.sleep(delay);
					}
				}
				finally
				{
					queue.release();
				}
			}
			catch (Throwable th){ this.th = th; }
			finally { complete = true; }
		}
		public Throwable getThrowable()
		{
			return th;
		}
		public boolean isComplete()
		{
			return complete;
		}
    	
    }

    public void testNoBlockIfAvailable() throws Exception
    {
		int MAX_MILLIS = 100;
		// With these arguments, the tests expect two acquires to succeed at once and one further
		// caller to be able to wait in the queue.
		QueueSemaphore semaphore = new QueueSemaphore("test", 2,1);
		long startTime = System.currentTimeMillis();
		semaphore.acquire();
		semaphore.acquire();
		long elpased = System.currentTimeMillis() - startTime;
		// Both acquires should return immediately, and taking 100 ms or more counts as blocking.
		assertTrue("should have less than 100 elapsed (no blocking)", elpased < MAX_MILLIS);
		
    }


    public void testQueueUpIfUnavailable() throws Exception
    {
		QueueSemaphore semaphore = new QueueSemaphore("test", 2,1);
		semaphore.acquire();
		semaphore.acquire();
		WaiterThread th = new WaiterThread(semaphore, 0);
		th.start();
		// The pause gives the waiter time to start and join the queue before the counts are read.
		Thread.sleep(100);
		assertEquals(2, semaphore.getAcquiredCount());
		assertEquals(1, semaphore.getQueueLength());
		assertFalse("should be pending", th.isComplete()); 
		
		semaphore.release();
		Thread.sleep(100);  // give thread time to complete
		// Releasing one holder lets the queued thread acquire and then release again. The count
		// goes 2, then 1, then 2, then 1, leaving only the main thread's second acquire.
		assertEquals(1, semaphore.getAcquiredCount());
		assertTrue("complete OK", th.isComplete());  
		assertEquals("exception", null, th.getThrowable());

		semaphore.release();
		assertEquals(0, semaphore.getAcquiredCount());
		
    }

    public void testQueueFullExceptionThrown() throws Exception
    {
		QueueSemaphore semaphore = new QueueSemaphore("test", 2,1);
		semaphore.acquire();
		semaphore.acquire();
		WaiterThread th = new WaiterThread(semaphore, 0);
		th.start();
		Thread.sleep(100);
		assertEquals(2, semaphore.getAcquiredCount());
		assertEquals(1, semaphore.getQueueLength());
		try
		{
			// Two holders plus one queued waiter leave no room, so this third acquire on the main
			// thread is expected to throw BaseException rather than block.
			semaphore.acquire();
			fail("Should fail for running out of resources");
		}
		catch (BaseException ex)
		{}
		assertFalse("complete", th.isComplete()); 
		
		semaphore.release();
		// Both releases free the holders, and the queued waiter then acquires and releases, so
		// after the pause the count is 0.
		semaphore.release();
		Thread.sleep(100); // let queued finish
		assertEquals(0, semaphore.getAcquiredCount());
    }

    public void testExceptionIfQueueUpBlockTimesOut() throws Exception
    {
		QueueSemaphore semaphore = new QueueSemaphore("test", 2,1);
		semaphore.acquire();
		semaphore.acquire();
		try
		{
			// With both places held and nobody releasing, the timed acquire is expected to give up
			// and throw BaseException.
			semaphore.acquire(50);
			fail("Should blow exception on timeout");
		}
		catch (BaseException ex)
		{}
		
    }

    
    public static void main(String[] args)
    {
		DestinyConfigurator.configure();

        String[] testCaseName = { QueueSemaphoreTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null  || newSuite == null || newSuite.countTestCases() < 1) {
            // As in the other suite, a new TestSuite counts 0 tests, so this branch runs on every
            // call.
            newSuite = (TestSuite)getSpecificTestMethods(QueueSemaphoreTest.class);
        }
        setup = new UtilTestSetup(newSuite);
        return setup;
    }

}
