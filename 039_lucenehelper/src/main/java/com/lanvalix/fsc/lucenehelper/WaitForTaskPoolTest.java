package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.TimestampHelper;

import java.net.MalformedURLException;
import java.sql.Timestamp;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Unit tests for WaitForTaskPool.
 *
 */
public class WaitForTaskPoolTest extends TestCase
{
  /**
  * Standard JUnit constructor.
  */
  public WaitForTaskPoolTest(String sName) {
    super(sName);
  }

  /**
  * Initializes the test data.
  * This method is invoked by the JUnit framework prior to running any of the test cases.
  */
  protected void setUp() throws Exception {
  }

  /**
  * Clears the test data.
  * This method is invoked by the JUnit framework after running the test cases.
  */
  protected void tearDown() throws Exception {
  }

    /**
     * doRun always throws a checked exception, to check that executeAndWait rethrows it with its
     * type and message intact.
     */
    public class TestWaitForTaskPoolThrowsException extends WaitForTaskPool.WaitForTaskRunnable
    {
        public Object doRun() throws Exception
        {
            throw new MalformedURLException("TestWaitForTaskPoolThrowsException");
        }
    }

   // make sure the exception we throw is properly re-thown up by executeAndWait
    // and that the message is the same
    public void testWaitForTaskPoolThrowsException() throws Exception
    {
        WaitForTaskPool hitRunner = new WaitForTaskPool(1, 1);
        TestWaitForTaskPoolThrowsException runnable = new TestWaitForTaskPoolThrowsException();

        try
        {
            hitRunner.executeAndWait(runnable);
            fail("should have thrown an exception");
        }
        catch(MalformedURLException ex)
        {
            assertEquals("Message from exception was wrong", "TestWaitForTaskPoolThrowsException", ex.getMessage());
        }
    }

    public class TestWaitForTaskPoolReturnsExpectedValue extends WaitForTaskPool.WaitForTaskRunnable
    {
        private Object returnThis;
        public TestWaitForTaskPoolReturnsExpectedValue(Object obj)
        {
            returnThis = obj;
        }

        public Object doRun() throws Exception
        {
            return returnThis;
        }
    }

    public void testWaitForTaskPoolReturnsExpectedValue() throws Exception
    {
        WaitForTaskPool hitRunner = new WaitForTaskPool(1, 2);  // should be able to run two at once
        Timestamp now = TimestampHelper.getNow();
        // test a string and another kind of object
        TestWaitForTaskPoolReturnsExpectedValue [] runnable = {new TestWaitForTaskPoolReturnsExpectedValue("The Incredible Howk"),
                                                               new TestWaitForTaskPoolReturnsExpectedValue(now)};

        // Each cast matches the object its task was built to return.
        String result = (String)hitRunner.executeAndWait(runnable[0]);
        Timestamp result2 = (Timestamp)hitRunner.executeAndWait(runnable[1]);

        assertEquals("return object was wrong", "The Incredible Howk", result);
        assertEquals("return object was wrong", now, result2);
    }

    public class TestWaitForTaskPoolHonorsThreadPool extends WaitForTaskPool.WaitForTaskRunnable
    {
        private CountDownLatch myLock;
        private Integer number;
        public TestWaitForTaskPoolHonorsThreadPool(Integer number)
        {
            this.number = number;
        }

        public void releaseLock()
        {
            if(myLock != null)
                myLock.countDown();
        }

        /**
         * The latch is only created once the task runs on a worker. A releaseLock call before then
         * finds myLock null and does nothing, so the test sleeps before releasing.
         */
        public Object doRun() throws Exception
        {
            myLock = new CountDownLatch(1);
            myLock.await(); // wait here to be release by the test code
            return number;
        }
    }

    /**
     * Each task is submitted from its own thread, because executeAndWait blocks its caller until
     * the task finishes.
     */
    public class TestMyThreadPool extends Thread
    {
        private WaitForTaskPool runner;
        private TestWaitForTaskPoolHonorsThreadPool myTask;
        private Integer returnVal;
        private Exception exception;

        public TestMyThreadPool(WaitForTaskPool runner, TestWaitForTaskPoolHonorsThreadPool task)
        {
            this.runner = runner;
            myTask = task;
        }

        public void run()
        {
            try
            {
                // Tasks return their Integer number, so a cast failure would land in exception.
                returnVal = (Integer)runner.executeAndWait(myTask);
            }
            catch(Exception ex)
            {
                exception = ex;
            }
        }

        public Integer getReturnVal()
        {
            return returnVal;
        }

        public void setReturnVal(Integer returnVal)
        {
            this.returnVal = returnVal;
        }

        public Exception getException()
        {
            return exception;
        }

        public void setException(Exception exception)
        {
            this.exception = exception;
        }
    }


	/**
	 *  Wait for thread to end or timeout
	 */
	private void waitForThreadToFinish(TestMyThreadPool thread, int timeout) throws Exception {
            // Returns when the thread ends or the timeout passes, without failing. Callers check
            // isAlive afterwards.
            long start = System.currentTimeMillis();
            long current = System.currentTimeMillis();
            while(thread.isAlive() && (current - start) < timeout)
            {
                current = System.currentTimeMillis();
                Thread.sleep(10);
            }
	}

    public void testWaitForTaskPoolHonorsThreadPool() throws Exception
    {
        final int DROP_DEAD = 10000; // number of milliseconds before we drop dead and assume the test just isn't working

        // Two workers and a 250-slot queue: tasks 0 and 1 run and block, while tasks 2 and 3 wait
        // in the queue.
        WaitForTaskPool hitRunner = new WaitForTaskPool(2, 2);  // 2 thread in the pool
        TestWaitForTaskPoolHonorsThreadPool [] runnable = {new TestWaitForTaskPoolHonorsThreadPool(new Integer(100)),
                                                           new TestWaitForTaskPoolHonorsThreadPool(new Integer(101)),
                                                           new TestWaitForTaskPoolHonorsThreadPool(new Integer(102)),
                                                           new TestWaitForTaskPoolHonorsThreadPool(new Integer(103))};

        TestMyThreadPool [] threads = new TestMyThreadPool[4];
        for(int i = 0; i < threads.length; i++)
        {
            threads[i] = new TestMyThreadPool(hitRunner, runnable[i]);
            threads[i].start();
        }

        // quick sleep to give us a chance to spawn the thread and have them made and into the queue so
        // we can check the sizes
        Thread.sleep(500);
        ThreadPoolExecutor executor = hitRunner.getExecutor_TEST_ONLY();
        // Both workers are held on their latches, and nothing has completed yet.
        assertEquals(2, executor.getActiveCount());
        assertEquals(0, executor.getCompletedTaskCount());

        // let run #0 finish
        threads[0].myTask.releaseLock();
        Thread.sleep(500);
	    waitForThreadToFinish(threads[0], DROP_DEAD); // but to be sure

        assertEquals("threads[0] should be done", false, threads[0].isAlive());
        assertEquals("Should have a return value of 100", new Integer(100), threads[0].getReturnVal());
        assertNull("Should not have an exception", threads[0].getException());

        // The freed worker takes queued task 2 at once, so the active count stays at 2 while
        // completed goes to 1.
        assertEquals(2, executor.getActiveCount());
        assertEquals(1, executor.getCompletedTaskCount());

        // let run #1 finish
        threads[1].myTask.releaseLock();
        waitForThreadToFinish(threads[1], DROP_DEAD); // but to be sure

        assertEquals("threads[1] should be done", false, threads[1].isAlive());
        assertEquals("Should have a return value of 101", new Integer(101), threads[1].getReturnVal());
        assertNull("Should not have an exception", threads[1].getException());
        // Task 3 leaves the queue for the freed worker, so two are still active.
        assertEquals(2, executor.getActiveCount());
        assertEquals(2, executor.getCompletedTaskCount());

        // let run #2 finish
        threads[2].myTask.releaseLock();
        waitForThreadToFinish(threads[2], DROP_DEAD); // but to be sure

        assertEquals("threads[2] should be done", false, threads[2].isAlive());
        assertEquals("Should have a return value of 102", new Integer(102), threads[2].getReturnVal());
        assertNull("Should not have an exception", threads[2].getException());
        // Only task 3 is still running, since the queue is now empty.
        assertEquals(1, executor.getActiveCount());
        assertEquals(3, executor.getCompletedTaskCount());

        // let run #3 finish
        threads[3].myTask.releaseLock();
        waitForThreadToFinish(threads[3], DROP_DEAD); // but to be sure

        assertEquals("threads[3] should be done", false, threads[3].isAlive());
        assertEquals("Should have a return value of 103", new Integer(103), threads[3].getReturnVal());
        assertNull("Should not have an exception", threads[3].getException());
        // Every task has finished, so there are no active workers and 4 completions.
        assertEquals(0, executor.getActiveCount());
        assertEquals(4, executor.getCompletedTaskCount());
    }

  /**
  * Runs the test cases.
  * @param args Any command-line arguments
  */
  public static void main(String args[]) {
    BasicConfigurator.configure();
    Logger.getRootLogger().setLevel(Level.INFO);
    String[] testCaseName = {"-noloading", WaitForTaskPoolTest.class.getName()};
    TestRunner.main(testCaseName);
  }

  /**
  * Adds all the tests to the suite.
  */
  public static Test suite() {
     TestSuite newSuite = null;
     newSuite = new TestSuite();  // use this by default

     // if no tests were added to the suite, use all tests in the class
     if (newSuite == null || newSuite.countTestCases() == 0 ) {
        newSuite = new TestSuite(WaitForTaskPoolTest.class);
     }
     return newSuite;
  }

}
