/*
 * Lets launchers obtain job wrappers, count running jobs, and register or unregister wrappers.
 */
package com.lanvalix.fsc.churchill;

public interface JobMonitorInterface
{
  public JobWrapperInterface newJobWrapper();

  public int getRunningJobCount();

  public void registerJobWrapper(JobWrapperInterface wrapper) throws JobException ;

  public void unregisterJobWrapper(JobWrapperInterface wrapperInterface);
}
