/*
 * A Runnable whose outcome getRc reports as one of the status codes declared here.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public interface ICopyRunnable extends Runnable
{
    /**
     * PENDING is -1, apart from SUCCESS (0) and errors 1 to 5, so a non-negative code is an
     * outcome.
     */
    public final static int PENDING                     = -1;
    public final static int SUCCESS                     =  0;
    public final static int ERROR_REMOTE_EXCEPTION      =  1;
    public final static int ERROR_CREATE_EXCEPTION      =  2;
    public final static int ERROR_VALIDATION_EXCEPTION  =  3;
    public final static int ERROR_FINDER_EXCEPTION      =  4;
    public final static int ERROR_ROLLEDBACK_EXCEPTION  =  5;
    
    public int getRc();
}
