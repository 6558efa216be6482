package com.lanvalix.fsc.churchill;

/**
 * Thrown when a job, a joblet or the job service itself cannot do what was asked of it.
 */
public class JobException extends Exception
{
   private static final long serialVersionUID = 1L;

   public JobException()
   {
      super();
   }

   public JobException(String message)
   {
      super(message);
   }

   public JobException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
