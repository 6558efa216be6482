package com.lanvalix.fsc.churchill;

import java.util.List;

/**
 * Interface for Server workload monitoring used in conjunction with
 * Churchill job scheduling.  Reports the overall workload of the server
 * based on criteria defined by the implementation.
 * 
 * Clients call isServerAvailable(jobOverrideClassName) to determine whether
 * the server is available.
 * 
 * To allow bypassing the monitoring for a job class, the monitor keeps
 * a class name override list of job types allowed to bypass load monitoring.
 */
public interface ServerMonitor 
{
    /**
     * Returns the server's workload percentage, where a value of zero
     * indicates there is no activity and a value of 100 would indicate
     * the server is at maximum capactiy (or beyond).
     * @return int value representing total server activity
     */
    int getPercentageOfServerActivity();
    
    /**
     * @return A simple string value that provide some insightful details
     * 
     */
    String getWorkloadMonitorInfo();
    
    /**
     * Returns true when the requested Churchill job 
     * should be allowed to run.  It is up to the impelementing class
     * to determine when the server is in effectively working load
     * and when not
     * 
     * @return boolean value true if the server is available to take work load
     * 
     */
    boolean isServerAvailable(String jobOverrideClassName);

    /**
     * Listed class names should pass isServerAvailable regardless of current load, as the
     * interface comment describes.
     */
    void addClassNameToOverrideList(String classNameOfJobToIgnore);
    
    /**
     * After removal the class is again subject to normal load monitoring.
     */
    void removeClassNameFromOverrideList(String classNameOfJobToStopIgnoring);
    
    /**
     * Removes every bypass, so all job classes face load monitoring.
     */
    void clearOverrideList();
    
    /**
     * Returns the class names currently allowed to bypass load monitoring.
     */
    List<String> getOverrideList();
    
}
