package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.DistrictContext;

/**
 * Interface for classes that wrap up requested jobs so it can be setup, run,
 * and stopped
 */
public interface JobWrapperInterface 
{
   /**
    * May return without starting anything when the concurrency limit is reached.
    */
   public void start();
   public ChurchillJob getJob();
   public void stop();
   public DistrictContext getDistictContext();
}
