package com.lanvalix.fsc.churchill;

import java.sql.Timestamp;

/**
 * Base for jobs whose lifecycle is tracked by the integer status codes below. Subclasses supply
 * run, locale setup and progress reporting.
 */
public abstract class ChurchillJob 
{

   /**
    * getJobStatusAsString maps each code to a label. UNDEFINED and any code not listed here map to
    * an empty string.
    */
   public static final int JOB_STATUS_UNDEFINED			= 0;
   public static final int JOB_STATUS_PENDING			= 1;
   public static final int JOB_STATUS_RUNNING			= 2;
   public static final int JOB_STATUS_STOPPING			= 3;
   public static final int JOB_STATUS_STOPPED			= 4;
   public static final int JOB_STATUS_COMPLETE			= 5;
   public static final int JOB_STATUS_FAILED			= 6;
   public static final int JOB_STATUS_PENDING_START		= 7; // Waiting
																	// to be
																	// started.
   public static final int JOB_STATUS_STOPPING_ABANDONED = 8;

   private Timestamp jobEndTime;
   private Timestamp jobStartTime;

   private Long jobID;
   /**
    * A new job starts as PENDING_START unless the int constructor sets another state.
    */
   private int jobStatus = JOB_STATUS_PENDING_START;
   /**
    * Starts as an empty string rather than null, so callers can show it before any progress is
    * reported.
    */
   private String statusString = "";

   public ChurchillJob()
   {
   }

   public ChurchillJob(int jobState)
   {
      setJobStatus(jobState);
   }

   /**
    * Subclasses must call super.setup() if they override this method.
    * @throws JobException
    */
   public void setup() throws JobException
   {
   }

   /**
    * Subclasses must implement the method.
    * @throws JobException
    */
   public abstract void run() throws JobException;

   /**
    * Subclasses must implement the method.
    */
   public abstract void configureLocale();
   
   /**
    * Returns information about the progress of job execution. Jobs that support
    * reporting of progress should return <code>JobProgressInfo</code> object
    * with valid information and others should return <code>null</code>
    */
   public abstract JobProgressInfo getInProgressInfo();

   /**
    * Subclasses must call super.tearDown() if they override this method.
    * @throws JobException
    */
   public void tearDown() throws JobException
   {
   }

   public Timestamp getJobEndTime()
   {
      return jobEndTime;
   }

   public void setJobEndTime(Timestamp jobEndTime)
   {
      this.jobEndTime = jobEndTime;
   }

   public void setJobStartTime(Timestamp jobStartTime)
   {
      this.jobStartTime = jobStartTime;
   }

   public Timestamp getJobStartTime()
   {
      return jobStartTime;
   }

   public void setJobID(Long jobID)
   {
      this.jobID = jobID;
   }

   public Long getJobID()
   {
      return jobID;
   }

   /**
    * Package-private, so outside this package the status can only change through
    * setJobStatusTESTONLY.
    */
   void setJobStatus(int jobState)
   {
      this.jobStatus = jobState;
   }

   public int getJobStatus()
   {
      return jobStatus;
   }

   public String getJobStatusAsString()
   {
      return getJobStatusAsString(jobStatus);
   }

   public static final String getJobStatusAsString(int jobStatus)
   {
      // Stays empty for UNDEFINED (0) and for any code the switch does not list.
      String result = "";

      switch (jobStatus)
      {
         case ChurchillJob.JOB_STATUS_PENDING:
         {
            result = "Pending";
            break;
         }
         case ChurchillJob.JOB_STATUS_RUNNING:
         {
            result = "Running";
            break;
         }
         case ChurchillJob.JOB_STATUS_STOPPING:
         {
            result = "Stopping";
            break;
         }
         case ChurchillJob.JOB_STATUS_STOPPING_ABANDONED:
         {
            result = "Unable to stop";
            break;
         }
         case ChurchillJob.JOB_STATUS_STOPPED:
         {
            result = "Stopped";
            break;
         }
         case ChurchillJob.JOB_STATUS_COMPLETE:
         {
            result = "Complete";
            break;
         }
         case ChurchillJob.JOB_STATUS_FAILED:
         {
            result = "Failed";
            break;
         }
         case ChurchillJob.JOB_STATUS_PENDING_START:
         {
            result = "Pending Start";
            break;
         }
      }

      return result;
   }

   /**
    * Only RUNNING counts. A job that is STOPPING or PENDING reports false.
    */
   public boolean isRunning()
   {
      return getJobStatus() == ChurchillJob.JOB_STATUS_RUNNING;
   }

   public void setJobStatusTESTONLY(int status)
   {
      setJobStatus(status);
   }

   public String getStatusString()
   {
      return this.statusString;
   }

   /**
    * A public method which allows the job to set a status message indicating
    * some progress.
    * @param statusString
    */
   public void setStatusString(String statusString)
   {
      this.statusString = statusString;
   }
}
