package com.lanvalix.fsc.churchill;

public class JobProgressInfo
{
  private String statusString = null;

  public JobProgressInfo() {
  }

  /**
   * Copies the job's status once; later progress in the job is not reflected.
   */
  public JobProgressInfo(ChurchillJob job) {
	statusString = job.getStatusString();
  }

  /**
   * A user friendly progress status string for the UI.
   */
  public String getStatusString(){return statusString;}

  public void setStatusString(String statusString) {this.statusString = statusString;}
}
