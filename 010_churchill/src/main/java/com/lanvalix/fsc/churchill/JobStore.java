package com.lanvalix.fsc.churchill;

/**
 * The JobStore is a layer between the JobMonitor and persistent job storage.
 * The JobStore gets the actual job to run from persistent storage.
 *
 */
public abstract class JobStore
{
  /**
   * Assigned only through the protected setter, so it stays null until a subclass sets it.
   */
  private JobMonitor jobMonitor = null;

  /**
   * Returns the next job to run or null if not job needs to be run.
   * The returned job must have a status of JOB_STATUS_PROCESSING.
   * @return the next job to run or null if not job needs to be run.
   */
  public abstract ChurchillJob getNextJobToRun() throws JobException;

  /**
   * Saves the job so that its current state is kept.
   * @param job is the job to be saved
   * @throws JobException
   */
  public abstract void saveJob(ChurchillJob job) throws JobException;

  protected void setJobMonitor(JobMonitor jobMonitor) {
    this.jobMonitor = jobMonitor;
  }

  protected JobMonitor getJobMonitor() {
    return jobMonitor;
  }

  /**
   * Lets subclasses change a job's status through this class, for example to JOB_STATUS_PROCESSING
   * before getNextJobToRun returns the job.
   */
  protected static void setJobStatus(ChurchillJob job, int status) {
    job.setJobStatus(status);
  }

}
