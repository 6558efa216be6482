package com.lanvalix.fsc.lucenehelper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Creates a task pool that the calling thread waits for it to complete.
 * If you want asychronous execution use the core Executor classes and
 * look at one of the target implementations.
 */
public class WaitForTaskPool {

    /**
     * Callers block in executeAndWait until their task finishes; the pool itself never returns
     * early.
     */
    private final Executor executor;

    private boolean stopped = false;

    private boolean ownsExecutor = false;

    /**
     * Instantiates a new task pool.
     *
     * @param minSize the min size
     * @param maxSize the max size
     */
    public WaitForTaskPool(final int minSize, final int maxSize) {
        // Threads above minSize die after 30 idle seconds; the fair queue holds 250 tasks, and
        // extra threads start only once it is full.
        this.executor = new ThreadPoolExecutor(minSize, maxSize, 30, TimeUnit.SECONDS,
            new ArrayBlockingQueue<Runnable>(250, true));
        this.ownsExecutor = true;
    }

    /**
     * Instantiates a new task pool.
     *
     * @param executor the executor that runs the tasks
     */
    public WaitForTaskPool(final Executor executor) {
        this.executor = executor;
    }

    /**
     * This is for unit testing only.
     */
    public ThreadPoolExecutor getExecutor_TEST_ONLY() {
        // Throws ClassCastException if the pool was built with an Executor that is not a
        // ThreadPoolExecutor.
        return (ThreadPoolExecutor) executor;
    }


    /**
     * Stop the executor.
     */
    public void stop() {
        // Only blocks new calls and makes queued tasks skip doRun; running tasks are not
        // interrupted.
        stopped = true;
        if (ownsExecutor) {
            ((ThreadPoolExecutor) executor).shutdown();
        }
    }


    /**
     * Checks if is stopped.
     *
     * @return true, if is stopped
     */
    public boolean isStopped() {
        return stopped;
    }


    /**
     * Execute and wait.
     *
     * @param runnable the runnable
     *
     * @return the object
     */
    public Object executeAndWait(WaitForTaskRunnable runnable)
        throws Exception {

        Object result = null;

        if (stopped) {
            throw new IllegalStateException("Unable to run runnable: " + runnable
                + " WaitForTaskPool is stopped");
        }


        // Set before execution so run can see whether the pool was stopped while the task waited
        // in the queue.
        runnable.pool = this;

        // if the current conditions permit on the same thread.
        if (runnable.canRunSynchronous()) {
            // On this path exceptions from doRun reach the caller directly.
            result = runnable.doRun();
        } else  {
            runnable.latch = new CountDownLatch(1);
            // Throws RejectedExecutionException when the queue is full and all threads are busy,
            // before the latch wait starts.
            executor.execute(runnable);
            runnable.latch.await();
            if (runnable.exception != null) {
                // An exception from doRun on the worker thread is thrown again on the calling
                // thread.
                throw runnable.exception; 
            }
            // Null when the task was skipped because the pool stopped.
            result = runnable.returnValue;
        }
        return result;
    }

    /**
     * Runs tasks that block the calling thread by implementing the doRun
     * method.
     */
    public static abstract class WaitForTaskRunnable implements Runnable {

        private CountDownLatch latch = null;
        private Object returnValue = null;
        private Exception exception = null;
        private WaitForTaskPool pool = null;

        /**
         * Override this if you wish to run the task in the same thread, such
         * as with small task runs or with unit testing.  Use with caution.  This
         * is useful in saving the time creating, starting, and destroying
         * an additional thread in cases where you get many small sets of calls
         * at runtime.
         */
        public boolean canRunSynchronous() {
            return false;
        }


        /**
         * Write your task here.
         *
         * @return the object
         */
        public abstract Object doRun() throws Exception;

        /* (non-Javadoc)
         * @see java.lang.Runnable#run()
         */
        @Override public void run() {
            // A skipped task leaves returnValue null; the caller still wakes because the latch
            // always counts down.
            try {
                //don't run if stopped.
                if (pool == null || !pool.isStopped()) {
                    returnValue = doRun();
                }
             // if something bad happens, save the exception.
            } catch (Exception ex) {
                exception = ex;
                return;
            // count down if we are running and return
            // in all cases.
            } finally {
                // The latch is null on the synchronous path, where run is not used.
                if (latch != null) {
                    latch.countDown();
                }
            }
        }
    }

}
