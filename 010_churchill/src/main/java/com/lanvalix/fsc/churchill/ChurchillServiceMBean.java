/*
 * Declares the JMX management interface of the job service on top of the server's ServiceMBean
 * operations. ChurchillSnapShot builds its remote proxy from this interface, so only the
 * operations listed here can be reached through that proxy.
 */
package com.lanvalix.fsc.churchill;

import java.util.List;

import javax.management.ObjectName;

import org.jboss.system.ServiceMBean;

/**
 * Management interface of the job service.
 */
public interface ChurchillServiceMBean extends ServiceMBean
{
	int getWorkloadMonitorPercentageOfServerActivity();
	String getWorkloadMonitorInfo();
    void setLauncherDelaySeconds(int seconds) throws JobException;
    int getLauncherDelaySeconds() throws JobException;
    void setShutdownWaitSeconds(int waitSeconds) throws JobException;
    int getShutdownWaitSeconds() throws JobException;
    int getRunningJobCount() throws JobException;
    JobProgressInfo getInProgressInfo(Long jobID) throws JobException;
    void stopJob(Long jobID) throws JobException;
    void launchJob() throws JobException;
    int getWrapperActiveThreadCount();

	// threaded workers
	void registerJoblet(String jobletClassName, int intervalSeconds) throws JobException;
	void unregisterJoblet(String jobletClassName) throws JobException;
	/**
	 * This is declared void, so callers going through this interface do not receive the earlier
	 * flag that ChurchillService returns.
	 */
	void setJobletEnabledForMyContext(String jobletClassName, boolean enabled) throws JobException;
	void runJobletNowForTest(String jobletClassName) throws JobException;
	void setJobletManagerDelaySeconds(int delaySeconds) throws JobException;
	int getJobletManagerDelaySeconds() throws JobException;
	int getForceRestartOnHungJobletThreadMinutes() throws JobException;
	void setForceRestartOnHungJobletThreadMinutes(int value) throws JobException;
	int getHungJobletThreadRestartCount() throws JobException;
	ObjectName[] getJoblets() throws JobException;

    /**
     * Declared without a throws clause; the implementation returns 0 when no monitor exists.
     */
    int getMaximumNumberOfJobsPerVM();

    int getRunningJobletCount();

	/**
	 * Names of the jobs currently running.
	 */
	List<String> getListOfRunningJobNames();
	List<String> getListOfRunningJobletNames();
}
