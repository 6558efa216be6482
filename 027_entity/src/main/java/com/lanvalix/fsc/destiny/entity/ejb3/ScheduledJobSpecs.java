/*
 * Constants for scheduled jobs: interval type codes, interval amounts, and single-bit day flags
 * that combine with bitwise OR, so Monday plus Friday is 4 | 64 = 68.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

public class ScheduledJobSpecs {

    public static final String SCHEDULED_JOB_ID = "ScheduledJobID";

	public static final int MAX_JOB_CLASS_NAME = 256;
    // the job is run once
	public static final int RUN_INTERVAL_TYPE_RUN_ONCE = -2;
    public static final int RUN_INTERVAL_TYPE_NONE = -1;
	/**
	 * The repeating interval types run from 0 to 4, apart from the negative codes above.
	 */
	public static final int RUN_INTERVAL_TYPE_MINUTE = 0;
	public static final int RUN_INTERVAL_TYPE_DAY = 1;
	public static final int RUN_INTERVAL_TYPE_MONTH = 2;
	public static final int RUN_INTERVAL_TYPE_YEAR = 3;
  public static final int RUN_INTERVAL_TYPE_DAYS_OF_WEEK = 4;
	
	public static final int RUN_INTERVAL_AMOUNT_NA = 0;
	public static final int RUN_INTERVAL_AMOUNT_DAY = 1;
	/**
	 * Seven times the one-day amount, so a week amount is counted in days.
	 */
	public static final int RUN_INTERVAL_AMOUNT_WEEK = 7;

	// bitwise day values for the days of week interval
  // Sunday 2^1
  public static final int DAY_SUNDAY = 2; 
  // Monday 2^2
  public static final int DAY_MONDAY = 4; 
  // Tuesday 2^3
  public static final int DAY_TUESDAY = 8;
  // Wednesday 2^4
  public static final int DAY_WEDNESDAY = 16; 
  // Thursday 2^5
  public static final int DAY_THURSDAY = 32; 
  // Friday 2^6
  public static final int DAY_FRIDAY = 64; 
  // Saturday 2^7
  public static final int DAY_SATURDAY = 128; 
  
}
