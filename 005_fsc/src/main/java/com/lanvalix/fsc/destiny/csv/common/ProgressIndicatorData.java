/*
 * Callback that reports progress as a value out of max, along with a message.
 */
package com.lanvalix.fsc.destiny.csv.common;

public interface ProgressIndicatorData{
  boolean updateProgress(int value, int max, String message);
}
