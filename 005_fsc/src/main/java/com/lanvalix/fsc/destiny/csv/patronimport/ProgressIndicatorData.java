package com.lanvalix.fsc.destiny.csv.patronimport;

/**
 * Receives progress as a current count against a total, with a message.
 */
public interface ProgressIndicatorData {

  /**
   * Reports the progress status: progress, total, message
   */
  public abstract boolean updateProgress(int current, int total, String message);

}
