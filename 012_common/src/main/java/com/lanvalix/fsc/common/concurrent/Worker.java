/*
 * Worker thread body: takes tasks from its TaskManager until none remain, records each failure on
 * its task, then reports that it has finished.
 */
package com.lanvalix.fsc.common.concurrent;

public class Worker implements Runnable
{
    private TaskManager manager = null;
    private Thread thread = null;


    public Worker(TaskManager manager)
    {
        this.manager = manager;
    }


    public void run()
    {
        thread = Thread.currentThread();

        Task task = manager.getTask();

        while (task != null)
        {
            try
            {
                task.run();
            }
            catch (Throwable th)
            {
                task.setThrowable(th);
            }

            task = manager.getTask();
        }

        manager.threadFinished();
    }
}
