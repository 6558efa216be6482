/*
 * Runs a task on an executor and blocks the caller until it finishes, then returns the task's
 * value or rethrows its exception. executeAndWait attaches itself and a one-count latch to the
 * runnable, submits it and waits on the latch. run() calls doRun, stores the result or exception,
 * and counts the latch down. Tasks whose canRunSynchronous returns true run on the caller's own
 * thread instead. stop() makes new calls fail, makes queued tasks skip doRun, and shuts the
 * executor down only if this pool created it.
 */
package com.lanvalix.fsc.lucenehelper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class WaitForTaskPool
{
    private final Executor executor;

    public abstract static class WaitForTaskRunnable implements Runnable
    {
        private CountDownLatch latch = null;
        private Object returnValue = null;
        private Exception exception = null;
        private WaitForTaskPool pool = null;

        public boolean canRunSynchronous()
        {
            return false; // default should be do not want to run synchronous.. forces a thread pool
        }

        public abstract Object doRun() throws Exception;  // for subclasses to implement
        public void run()
        {
            try
            {
                // Once the pool is stopped, a queued task skips doRun and returnValue stays null,
                // so the waiting caller gets null.
                if(pool == null || !pool.isStopped())
                    returnValue = doRun();
            }
            catch(Exception ex) {exception = ex;}
            finally
            {
                // Counting down in finally releases the caller even when doRun throws. The latch
                // is null for synchronous runs.
                if(latch != null)
                    latch.countDown();
            }
        }
    }

    public WaitForTaskPool(int minSize, int maxSize)
    {
        // With a bounded queue, threads beyond minSize start only once the 250-slot queue is full.
        // With (2, 2) the third and fourth tasks wait in the queue.
        executor = new ThreadPoolExecutor(minSize,
                                        maxSize,
                                        30L,  // if not busy shut down after 30 seconds
                                        TimeUnit.SECONDS,
                                        new ArrayBlockingQueue<Runnable>(250, true));
        ownsExecutor = true;
    }

    public WaitForTaskPool(Executor executor)
    {
        this.executor = executor;
    }

    // Only for testing to see that active counts and such are correct
    public ThreadPoolExecutor getExecutor_TEST_ONLY()
    {
        return (ThreadPoolExecutor)executor;
    }

    private boolean stopped = false;
    private boolean ownsExecutor = false;
    public void stop()
    {
        stopped = true;
        // An executor passed in by the caller is left running.
        if(ownsExecutor)
            ((ThreadPoolExecutor)executor).shutdown();
    }

    public boolean isStopped()
    {
        return stopped;
    }

    public Object executeAndWait(WaitForTaskRunnable runnable) throws Exception
    {
        Object result = null;
        if(stopped)
            throw new IllegalStateException("Unable to run runnable: " + runnable + " WaitForTaskPool is stopped");

        runnable.pool = this;
        if(runnable.canRunSynchronous())
            result = runnable.doRun();
        else
        {
            runnable.latch = new CountDownLatch(1);
            executor.execute(runnable);
            // Waits with no timeout. Because countDown happens-before await returns, the
            // returnValue and exception written by the worker are visible below.
            runnable.latch.await();

            if(runnable.exception != null)
                throw runnable.exception;
            else
                result = runnable.returnValue;
        }

        return result;
    }

}
