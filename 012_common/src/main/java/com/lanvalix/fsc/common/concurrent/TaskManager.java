/*
 * Runs a fixed batch of tasks on a chosen number of threads and reports failures after they end.
 * Callers add every task first, then call runAndWait, or run to do it on a new thread. runAndWait
 * starts threadCount Worker threads, which pull tasks through getTask from one shared iterator and
 * call threadFinished when none are left. The last worker to finish wakes the waiting thread
 * through waitToken. That thread then gathers the throwables recorded on the tasks into a single
 * ExecutionException.
 */
package com.lanvalix.fsc.common.concurrent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.log4j.Logger;

public class TaskManager
{
    private static final Logger logger = Logger.getLogger(TaskManager.class);

    /**
     * Insertion order fixes the order in which tasks are handed out and failures are reported.
     * Adding the same instance twice keeps a single entry.
     */
    private LinkedHashMap<Integer, Task> tasks = null; // Key is the identity hash code
    private Iterator<Task> taskItr = null;
    private List<Worker> workers = null;

    private int threadCount = -1;
    /**
     * Set to threadCount before any worker starts, so the threadFinished calls count down from the
     * full number.
     */
    private int runningCount = 0;

    private Object waitToken = new Serializable()
    {
    };


    public TaskManager(int threadCount)
    {
        this.threadCount = threadCount;
        tasks = new LinkedHashMap<Integer, Task>();
        workers = new ArrayList<Worker>();
    }


    public void addTask(Task task)
    {
        // The workers list fills only once runAndWait starts threads. A later put would change the
        // map under the iterator the workers share.
        if (workers != null && workers.size() > 0)
        {
            throw new UnsupportedOperationException("Cannot add tasks once the TaskManager has started processing them");
        }

        tasks.put(new Integer(System.identityHashCode(task)), task);
    }


    public void run()
    {
        Runnable runnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    // Failures can only be logged here, since the caller of run has already
                    // returned.
                    runAndWait(0);
                }
                catch (ExecutionException ex)
                {
                    logger.error(ex.getMessage(), ex);
                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }


    public void runAndWait() throws ExecutionException
    {
        runAndWait(0);
    }


    /**
     * This method can be used only once per instance (not thread-safe).
     * 
     * @param maxWait
     *        the maximum time to wait in milliseconds, or 0 to wait until all
     *        workers have finished
     * @throws ExecutionException
     *         if any of the tasks failed
     */
    public void runAndWait(long maxWait) throws ExecutionException
    {
        // NOT SAFE for more than one call to this method
        runningCount = threadCount;
        // getTask reads this iterator, so it must be set before any worker thread starts.
        taskItr = tasks.values().iterator();

        // Start all workers
        for (int i = 0; i < threadCount; i++)
        {
            Worker worker = new Worker(this);
            Thread thread = new Thread(worker);
            thread.start();
            workers.add(worker);
        }

        // Wait for termination
        synchronized (waitToken)
        {
            // Checked under the lock: if every worker has already finished, its notify came before
            // this point, and the wait would never be woken.
            if (runningCount > 0)
            {
                try
                {
                    if (maxWait == 0)
                    {
                        waitToken.wait();
                    }
                    else
                    {
                        // After maxWait milliseconds this returns even if workers are still
                        // running, and only the failures recorded so far are counted.
                        waitToken.wait(maxWait);
                    }
                }
                catch (InterruptedException ex)
                { /* ignore interrupts */
                }
            }
        }

        int errorCount = 0;
        Throwable firstException = null;

        Iterator<Task> taskItr = tasks.values().iterator();
        while (taskItr.hasNext())
        {
            Task task = taskItr.next();
            Throwable error = task.getThrowable();

            if (error != null)
            {
                errorCount++;

                if (firstException == null)
                {
                    firstException = error;
                }

                logger.error("Failed task " + task.getClass().getName() + ".", error);
            }
        }

        if (firstException != null)
        {
            // Example: if tasks 2 and 4 of 5 fail, the message starts "2 of 5 tasks failed." and
            // task 2's error is the cause.
            throw new ExecutionException(errorCount + " of " + tasks.size() + " tasks failed.  " +
                    "Please check serverlog for full exception detail.", firstException);
        }
    }


    /**
     * Will not return the same task twice.
     * 
     * @return The next incompleted task or <CODE>null</CODE> when no more
     *         tasks.
     */
    public Task getTask()
    {
        Task task = null;

        // Holding the lock makes hasNext and next one step, so two workers never take the same
        // task.
        synchronized (tasks)
        {
            if (taskItr.hasNext())
            {
                task = taskItr.next();
            }
        }

        return task;
    }


    public void failTask(Task task, Exception ex)
    {
        // The task must have been added here; otherwise the lookup gives null and setThrowable
        // fails.
        Task foundTask = tasks.get(new Integer(System.identityHashCode(task)));
        foundTask.setThrowable(ex);
    }


    public void threadFinished()
    {
        synchronized (waitToken)
        {
            // Only the last worker to finish sends the notify.
            if (--runningCount == 0)
            {
                waitToken.notify();
            }
        }
    }
}
