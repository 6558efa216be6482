/*
 * Processes pending subject records through the BibMasterSession bean in chunks, then triggers one
 * cleanup pass if needed. Each call handles up to chunkSize records. The call reports how many it
 * processed and deleted, and whether a complete cleanup is required. Processing continues while
 * full chunks come back, within the per-run record cap and the joblet's shutdown and run-time
 * checks. The cleanup runs once after the loop, and it is complete if any chunk asked for that.
 */
package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.churchill.ChurchillJoblet;
import com.lanvalix.fsc.churchill.JobException;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.entity.data.VopacSubjectReturn;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelper;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelperBean;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSession;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSessionBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.PropertyHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

public class UpdateVopacSubjectsJoblet extends ChurchillJoblet
{
  private static final DestinyLogger logger = new DestinyLogger("updatevopacsubjects",
      UpdateVopacSubjectsJoblet.class);
  public static final String CHUNK_SIZE_KEY = UpdateVopacSubjectsJoblet.class.getName()
      + ".CHUNK_SIZE";
  public static final long FORCE_COMPLETE_CLEANUP = -1;
  public static final String MAX_RECORDS_PER_RUN_KEY = UpdateVopacSubjectsJoblet.class.getName()
      + ".MAX_RECORDS_PER_RUN";
  public static final String DEFAULT_RUN_THRESHOLD_KEY = UpdateVopacSubjectsJoblet.class.getName()
      + ".DEFAULT_RUN_THRESHOLD";
  public static final String DEFAULT_MAX_RUN_TIME_MILLIS_KEY = UpdateVopacSubjectsJoblet.class.getName()
      + ".DEFAULT_MAX_RUN_TIME_MILLIS";

  public UpdateVopacSubjectsJoblet() throws Exception
  {
    setServerRunThreshold(PropertyHelper.getSystemProperty(DEFAULT_RUN_THRESHOLD_KEY, 100));
    setMaxRunTimeMillis(PropertyHelper.getSystemProperty(DEFAULT_MAX_RUN_TIME_MILLIS_KEY, 30000));
  }

  public void run(boolean scheduledRun) throws JobException
  {
    logger.info("Entering run");
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    int chunkSize = PropertyHelper.getSystemProperty(CHUNK_SIZE_KEY, 100);
    // The record cap defaults to 500000 per run and chunks default to 100 records, both
    // overridable by system properties.
    int maxRecordsPerRun = PropertyHelper.getSystemProperty(MAX_RECORDS_PER_RUN_KEY, 500000);
    
    int recordsProcessed = 0;
    int recordsDeleted = 0;
    boolean completeCleanupRequired = false;
    
    BibMasterSession session = null;
    try
    {
      session = (BibMasterSession) EJBFactory.lookup(BibMasterSessionBean.class);
      boolean continueProcessing = true;
      // The cap is checked before each chunk, so a run can pass it by less than one chunk. For
      // example, 499950 processed plus a chunk of 100 ends at 500050.
      while( continueProcessing && !isShutdownRequested() && canKeepRunning() && recordsProcessed < maxRecordsPerRun )
      {
        try
        {
          VopacSubjectReturn result = session.processPendingVopacSubject(chunkSize);
          int numberProcessed = result.getNumberProcessed();
          recordsProcessed += numberProcessed;
          // A short chunk means the pending work is used up. With chunk 100, results of 100, 100
          // and 37 stop the loop after the third call, with 237 processed.
          continueProcessing = (numberProcessed == chunkSize);
          recordsDeleted += result.getNumberDeleted();
          // The flag is sticky, so one chunk asking for a complete cleanup makes the final cleanup
          // complete.
          completeCleanupRequired |= result.isCompleteCleanup();
        }
        catch( Exception ex )
        {
          throw new JobException("Failed to process offline subjects", ex);
        }
        finally
        {
          DbUtil.closeNoThrow(rs, stmt, conn);
        }
      }    
      // Cleanup is skipped when nothing was deleted and no chunk asked for a complete cleanup. It
      // also runs after a run stopped early by shutdown or the record cap, as long as deletes
      // occurred.
      if( recordsDeleted > 0 || completeCleanupRequired )
      {
        session.cleanupUnusedVopacSubjectsAndHeadings(completeCleanupRequired);
      }
      
    }
    catch( BaseException ex )
    {
      // A BaseException from the session lookup or the cleanup is reported as a JobException.
      throw new JobException("Failed to process offline subjects", ex);
    }
    logger.info("Exiting run records Processed = " + recordsProcessed);
  }
  
  /**
   * Test method used to force this job to run through in offline mode
   * 
   * @throws BaseException
   */
  public static final void waitForOfflineUpdateVopacSubjects() throws BaseException
  {
    try
    {
      // A lookup or helper failure of any kind is rethrown as BaseException with the cause kept.
      ChurchillJobletHelper helper = (ChurchillJobletHelper) EJBFactory
          .lookup(ChurchillJobletHelperBean.class);
      helper.runJobletNowForTest(UpdateVopacSubjectsJoblet.class);
    }
    catch( Exception ex )
    {
      throw new BaseException("Unable to run joblet direct", ex);
    }
  }

  /**
   * Disable joblet for this context
   * 
   * @throws BaseException
   */
  public static final void disableForMyContext() throws BaseException
  {
    try
    {
      ChurchillJobletHelper helper = (ChurchillJobletHelper) EJBFactory
          .lookup(ChurchillJobletHelperBean.class);
      helper.disableJobletForMyContext(UpdateVopacSubjectsJoblet.class);
    }
    catch( Exception ex )
    {
      throw new BaseException("Unable to disable joblet", ex);
    }
  }

  /**
   * Enable joblet for this context
   * 
   * @throws BaseException
   */
  public static final void enableForMyContext() throws BaseException
  {
    try
    {
      ChurchillJobletHelper helper = (ChurchillJobletHelper) EJBFactory
          .lookup(ChurchillJobletHelperBean.class);
      helper.enableJobletForMyContext(UpdateVopacSubjectsJoblet.class);
    }
    catch( Exception ex )
    {
      throw new BaseException("Unable to enable joblet", ex);
    }
  }
}
