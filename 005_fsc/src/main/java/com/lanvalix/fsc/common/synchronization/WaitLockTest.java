/*
 * JUnit 3 tests for WaitLock, a lock that counts nested get calls by the owning thread and can
 * make waiters give up after a timeout. Most tests run a second thread through the nested
 * TestThread, which maps the TestLockThread acquire and release hooks onto one shared WaitLock.
 * The test thread holds or releases the lock and then inspects the worker. It checks whether the
 * worker got the lock, is still waiting, or stopped waiting on its own. Every test ends with
 * doStop in a finally block, so a failed assertion does not leave the worker running.
 */
package com.lanvalix.fsc.common.synchronization;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class WaitLockTest extends TestCase
{

  public WaitLockTest(String name)
  {
    super(name);
  }

  /*
   * (non-Javadoc)
   * 
   * @see junit.framework.TestCase#setUp()
   */
  protected void setUp() throws Exception
  {
    super.setUp();
  }

  /*
   * (non-Javadoc)
   * 
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception
  {
    super.tearDown();
  }

  /**
   * Interruptions are ignored. The pauses only give the other thread time to react, so a shortened
   * sleep just weakens the timing.
   */
  private static void sleep(int millis)
  {
    try
    {
      Thread.sleep(millis);
    }
    catch (InterruptedException e)
    {
    }
  }

  /**
   * Checks that an uncontended acquire succeeds, and that a waiter is granted the lock once the
   * holder releases it.
   */
  public void testLockContention() throws Exception
  {
    WaitLock lock = new WaitLock();
    TestThread thread = new TestThread(lock);

    try
    {
      // no contention
      boolean locked = thread.doGetLock();
      assertTrue("No contention should aquire lock", locked);
      thread.doReleaseLock();

      // force contention
      locked = lock.get();
      assertTrue("We should be able to aquire lock", locked);

      // now let the thread have some fun
      locked = thread.doGetLock();
      assertTrue("Should not be able to aquire lock", !locked);
      // Even while blocked, the worker must not be reported as owner.
      assertTrue("Lock should not belong to nested thread", !lock.isLockedByThread(thread));

      // now remove the contention
      lock.release();

      // give the other thread a little time to wake up and grab the lock
      TestThread.sleep(10L);

      // the waiting thread should now hold the lock
      assertTrue("Lock should now be granted to thread", lock.isLockedByThread(thread));
      thread.doReleaseLock();
    }
    finally
    {
      thread.doStop();
    }
  }

  /**
   * The test relies on each worker poll lasting about 1100 ms. With the 2000 ms default, the
   * worker is still waiting after one poll (1100) but gone after two (2200), without the lock.
   */
  public void testLockOverrideTime() throws Exception
  {
    WaitLock lock = new WaitLock(2000);
    TestThread thread = new TestThread(lock);

    boolean notWaitingOnLock = false;
    try
    {
      boolean locked = lock.get();
      assertTrue("We should be able to aquire lock", locked);

      thread.setSleepTimeMillis(1100);
      notWaitingOnLock = thread.doGetLock();
      assertTrue("Should be waiting on lock", !notWaitingOnLock);
      notWaitingOnLock = thread.doGetLock();
      assertTrue("Should not be waiting on lock", notWaitingOnLock);
      assertTrue("Should not have gotten the lock", !thread.gotTheLockInLastAttempt);

      // A 3000 ms override replaces the default wait. Two polls (2200 ms) still find the worker
      // waiting, and the third (3300 ms) passes 3000.
      thread.setOverrideGetLockMillis(new Long(3000));
      thread.setSleepTimeMillis(1100);
      notWaitingOnLock = thread.doGetLock();
      assertTrue("Should be waiting on lock", !notWaitingOnLock);
      notWaitingOnLock = thread.doGetLock();
      assertTrue("Should be waiting on lock", !notWaitingOnLock);
      notWaitingOnLock = thread.doGetLock();
      assertTrue("Should NOT be waiting on lock - over 3 seconds", notWaitingOnLock);
      assertTrue("Should not have gotten the lock", !thread.gotTheLockInLastAttempt);

      lock.release();
    }
    finally
    {
      thread.doStop();
    }
  }

  /**
   * Nested get calls by one thread raise the depth: 0, 1, 2. Each release lowers it, and the lock
   * frees only when it reaches 0.
   */
  public void testLockDepth()
  {
    Thread currentThread = Thread.currentThread();
    WaitLock lock = new WaitLock();

    assertTrue("Should not be locked", !lock.isLocked());
    assertTrue("Should not be locked by our thread", !lock.isLockedByThread(currentThread));
    assertEquals("Lock Depth", 0, lock.getLockDepth());

    lock.get();
    assertTrue("Should be locked", lock.isLocked());
    assertTrue("Should be our lock", lock.isLockedByThread(currentThread));
    assertEquals("Lock Depth", 1, lock.getLockDepth());

    lock.get();
    assertTrue("Should be locked", lock.isLocked());
    assertTrue("Should be our lock", lock.isLockedByThread(currentThread));
    assertEquals("Lock Depth", 2, lock.getLockDepth());

    lock.release();
    assertTrue("Should be locked", lock.isLocked());
    assertTrue("Should be our lock", lock.isLockedByThread(currentThread));
    assertEquals("Lock Depth", 1, lock.getLockDepth());

    lock.release();
    assertTrue("Should not be locked", !lock.isLocked());
    assertTrue("Should not be locked by our thread", !lock.isLockedByThread(currentThread));
    assertEquals("Lock Depth", 0, lock.getLockDepth());
  }

  /**
   * The worker should stop waiting on its own once the 1000 ms timeout passes, while the test
   * thread still holds the lock.
   */
  public void testLockTimeout()
  {
    int TIMEOUT_PERIOD = 1000;
    WaitLock lock = new WaitLock(TIMEOUT_PERIOD);
    TestThread thread = new TestThread(lock);
    try
    {
      lock.get();

      sleep(100); // give the thread a chance to wake up
      boolean locked = thread.doGetLock();
      assertTrue("Should not be able to aquire lock", !locked);

      // wait past the timeout
      sleep(TIMEOUT_PERIOD + 100);

      // the thread should have timed out by now
      assertTrue("Thread should have given up on lock", !thread.isInGetLock());

      // and clean up
      lock.release();
      // Gives the worker time to settle before doStop runs.
      sleep(100);
    }
    finally
    {
      thread.doStop();
    }
  }

  /**
   * A lock built without a timeout ends the wait only by interrupt. The 200 ms pause lets the
   * interrupted worker leave get before it is checked.
   */
  public void testInterruptEndsWaitWithoutTimeout()
  {
    WaitLock lock = new WaitLock();
    TestThread thread = new TestThread(lock);
    try
    {
      lock.get();

      sleep(100); // give the thread a chance to wake up
      boolean locked = thread.doGetLock();
      // With no timeout the worker would wait behind this thread's hold for good.
      assertTrue("Should not be able to aquire lock", !locked);

      thread.interrupt();
      sleep(200);

      assertTrue("Interrupted thread should have given up on lock", !thread.isInGetLock());
      assertTrue("Should not have gotten the lock", !thread.gotTheLockInLastAttempt);

      lock.release();
    }
    finally
    {
      thread.doStop();
    }
  }

  /**
   * Binds the generic worker hooks to one WaitLock. The field is volatile because it is written on
   * the test thread and read on the worker.
   */
  private static class TestThread extends TestLockThread
  {
    volatile WaitLock lock;

    TestThread(WaitLock lock)
    {
      this.lock = lock;
    }

    protected boolean attemptToAquireLock()
    {
      return lock.get();
    }

    /**
     * Passes the worker's wait time through to get, which the override test depends on to replace
     * the lock's own timeout.
     */
    public boolean attemptToAquireLock(long waitTime)
    {
      return lock.get(waitTime);
    }

    protected void attemptToReleaseLock()
    {
      lock.release();
    }

  }

  public static void main(String[] args)
  {
    TestRunner.run(WaitLockTest.class);
  }

}
