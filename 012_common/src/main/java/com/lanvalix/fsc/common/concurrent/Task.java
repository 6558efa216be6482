/*
 * Unit of work run by a Worker; any failure from run is stored here for later reporting.
 */
package com.lanvalix.fsc.common.concurrent;

public abstract class Task
{
    private Throwable th = null;


    public Throwable getThrowable()
    {
        return th;
    }


    public void setThrowable(Throwable th)
    {
        this.th = th;
    }


    public abstract void run() throws Exception;
}
