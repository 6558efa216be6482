/*
 * JUnit 3 tests for TimeWindowSemaphore, which admits at most maxCount acquisitions whose
 * caller-supplied millisecond timestamps fall within a sliding window. Each test builds its own
 * semaphore and feeds explicit timestamps, so results do not depend on the wall clock. The
 * thread-safety test alone uses real time, with many worker threads hammering one shared instance.
 * setUp and tearDown pin and then restore the JVM-wide default time zone and locale around every
 * test.
 */
package com.lanvalix.fsc.common.synchronization;

import java.util.Locale;
import java.util.TimeZone;

import junit.framework.TestCase;
import junit.textui.TestRunner;

public class TimeWindowSemaphoreTest extends TestCase
{
  /**
   * Defaults saved in setUp and put back in tearDown, so the fixed zone and locale do not leak
   * into other tests in the same JVM.
   */
  private TimeZone savedTimeZone;
  private Locale savedLocale;

  public TimeWindowSemaphoreTest(String name)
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
    savedTimeZone = TimeZone.getDefault();
    savedLocale = Locale.getDefault();
    // The toString expectations contain formatted dates, so the zone and locale must be fixed for
    // those strings to match on any machine.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT-06:00"));
    Locale.setDefault(Locale.US);
  }

  /*
   * (non-Javadoc)
   * 
   * @see junit.framework.TestCase#tearDown()
   */
  protected void tearDown() throws Exception
  {
    TimeZone.setDefault(savedTimeZone);
    Locale.setDefault(savedLocale);
    super.tearDown();
  }

  public void testMaxWithinWindow()
  {
    // With a count of one, a second call at the same timestamp is refused. A count of three admits
    // exactly three calls.
    TimeWindowSemaphore semaphore = new TimeWindowSemaphore(5000, 1);
    assertTrue("should be allowed", semaphore.acquireLatch(0));
    assertFalse("should not be allowed", semaphore.acquireLatch(0));
    
    semaphore = new TimeWindowSemaphore(5000, 3);
    assertTrue("should be allowed", semaphore.acquireLatch(0));
    assertTrue("should be allowed", semaphore.acquireLatch(0));
    assertTrue("should be allowed", semaphore.acquireLatch(0));
    assertFalse("should not be allowed", semaphore.acquireLatch(0));
  }

  public void testFloatingWindowOfTime()
  {
    // 0, 4900, 4950, 5000 and 5001 fill the window. The assertions at 9899 and 9900 show that an
    // entry aged exactly 5000 ms no longer counts. So by 5002 the entry at 0 has gone, and the
    // five entries 4900..5002 make 5003 fail.
    TimeWindowSemaphore semaphore = new TimeWindowSemaphore(5000, 5);
    assertTrue("should be allowed", semaphore.acquireLatch(0));
    assertTrue("should be allowed", semaphore.acquireLatch(4900));
    assertTrue("should be allowed", semaphore.acquireLatch(4950));
    assertTrue("should be allowed", semaphore.acquireLatch(5000));
    assertTrue("should be allowed", semaphore.acquireLatch(5001));
    assertTrue("should be allowed", semaphore.acquireLatch(5002));
    assertFalse("should not be allowed", semaphore.acquireLatch(5003));
    
    // At 9899 the entry at 4900 is 4999 ms old and still counts. At 9900 it is 5000 ms old and
    // frees a slot. That 9899 is refused also shows refused calls take no slot.
    assertFalse("should not be allowed", semaphore.acquireLatch(9899));
    assertTrue("should be allowed", semaphore.acquireLatch(9900));
  }

  public void testThreadSafety()
  {
    final int NUM_THREADS = 200;
    final int RUN_COUNT = 50000;
    
    // 200 threads × 50000 calls with a 250 ms window: the window repeatedly fills and empties
    // under contention.
    final TimeWindowSemaphore semaphore = new TimeWindowSemaphore(250, 33);
    final TestThread[] threads = new TestThread[NUM_THREADS];
    
    for (int i = 0; i < NUM_THREADS; i++)
    {
      System.err.println("Starting thread "+i);
      
      threads[i] = new TestThread(semaphore, RUN_COUNT);
      new Thread(threads[i], "Thread "+i).start();
    }
    
    for (int i = 0; i < NUM_THREADS; i++)
    {
      System.err.println("Waiting for thread "+i);
      
      threads[i].waitFor();
      assertFalse("should not have failed", threads[i].isError());
    }
    
    // The test expects the buffer to end up full at exactly maxCount, never larger, despite the
    // concurrent calls.
    assertEquals("RingBuffer should not exceed max", 33, semaphore.getRingBuffer().size());
  }
  
  public void testToString()
  {
    TimeWindowSemaphore semaphore = new TimeWindowSemaphore(5000, 1);
    // nextAvailable reads None while nothing has been acquired.
    assertEquals("TimeWindowSemaphore(maxCount=1, window=5000ms, currentCount=0, nextAvailable=None)", semaphore.toString());
    
    semaphore.acquireLatch(222999222);
    assertEquals("TimeWindowSemaphore(maxCount=1, window=5000ms, currentCount=1, nextAvailable=01/03/70 7:56 AM)", semaphore.toString());

    // A refused call at the same timestamp leaves the count and nextAvailable unchanged.
    semaphore.acquireLatch(222999222);
    assertEquals("TimeWindowSemaphore(maxCount=1, window=5000ms, currentCount=1, nextAvailable=01/03/70 7:56 AM)", semaphore.toString());

    semaphore = new TimeWindowSemaphore(3600000, 3);
    semaphore.acquireLatch(1222999222);
    assertEquals("TimeWindowSemaphore(maxCount=3, window=3600000ms, currentCount=1, nextAvailable=01/14/70 10:43 PM)", semaphore.toString());
    
    // Timestamps need not increase. Entries at 0 still raise currentCount, while nextAvailable
    // keeps the value derived from the first acquisition.
    semaphore.acquireLatch(0);
    assertEquals("TimeWindowSemaphore(maxCount=3, window=3600000ms, currentCount=2, nextAvailable=01/14/70 10:43 PM)", semaphore.toString());
    
    semaphore.acquireLatch(0);
    assertEquals("TimeWindowSemaphore(maxCount=3, window=3600000ms, currentCount=3, nextAvailable=01/14/70 10:43 PM)", semaphore.toString());
    
    // A fourth call with the buffer full is refused and changes nothing.
    semaphore.acquireLatch(0);
    assertEquals("TimeWindowSemaphore(maxCount=3, window=3600000ms, currentCount=3, nextAvailable=01/14/70 10:43 PM)", semaphore.toString());
  }
  
  
  /**
   * Worker that calls acquireLatch runCount times with the current clock. Any exception sets the
   * error flag instead of escaping, so the test thread can check it after joining.
   */
  private static final class TestThread implements Runnable
  {
    private TimeWindowSemaphore semaphore;
    private int runCount;
    private Thread thread;
    private boolean error;
    
    public TestThread(TimeWindowSemaphore semaphore, int runCount)
    {
      this.semaphore = semaphore;
      this.runCount = runCount;
      this.error = false;
      this.thread = null;
    }

    public void run()
    {
      // Captured on the worker itself; waitFor joins this reference.
      thread = Thread.currentThread();
      
      try
      {
        for (int i = 0; i < runCount; i++)
        {
          semaphore.acquireLatch(System.currentTimeMillis());
        }
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
        error = true;
      }
    }
    
    /**
     * An interrupt while joining is swallowed, so the caller proceeds to read isError.
     */
    public void waitFor()
    {
      try
      {
        thread.join();
      }
      catch (InterruptedException ex)
      {
      }
    }
    
    public boolean isError()
    {
      return error;
    }
  }
  
  public static void main(String[] args) throws Exception
  {
    TestRunner.run(TimeWindowSemaphoreTest.class);

  }

}
