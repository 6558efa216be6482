/*
 * Walks the Sequence range of PendingSiteBibCounts in chunks, calling the
 * UpdateHitlistInformationChunk procedure with a rising upper bound each time. The range is read
 * once at the start of the run. Each call passes the bound as maximumSequence. The loop ends at
 * the end point, on shutdown, or when canKeepRunning returns false. Procedure failures are logged
 * per chunk without ending the run.
 */
package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.churchill.ChurchillJoblet;
import com.lanvalix.fsc.churchill.JobException;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelper;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelperBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.PropertyHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UpdateSiteBibCountsJoblet extends ChurchillJoblet
{
  private static final DestinyLogger logger = new DestinyLogger("updatecirccounts",
      UpdateSiteBibCountsJoblet.class);
  public static final String CHUNK_SIZE_KEY = UpdateSiteBibCountsJoblet.class.getName()
      + ".CHUNK_SIZE";
  public static final String DEFAULT_RUN_THRESHOLD_KEY = UpdateSiteBibCountsJoblet.class.getName()
      + ".DEFAULT_RUN_THRESHOLD";
  public static final String DEFAULT_MAX_RUN_TIME_MILLIS_KEY = UpdateSiteBibCountsJoblet.class.getName()
      + ".DEFAULT_MAX_RUN_TIME_MILLIS";

  public UpdateSiteBibCountsJoblet() throws Exception
  {
    setServerRunThreshold(PropertyHelper.getSystemProperty(DEFAULT_RUN_THRESHOLD_KEY, 100));
    // The default maximum run time here is 59000 ms, just under one minute, and the
    // DEFAULT_MAX_RUN_TIME_MILLIS property overrides it.
    setMaxRunTimeMillis(PropertyHelper.getSystemProperty(DEFAULT_MAX_RUN_TIME_MILLIS_KEY, 59000));
  }

  public void run(boolean scheduledRun) throws JobException
  {
    logger.logEnter("run");
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    int chunkSize = PropertyHelper.getSystemProperty(CHUNK_SIZE_KEY, 100);
    try
    {
      conn = new PooledConnection();
      stmt = conn.createStatement();
      // An empty table yields SQL NULL for both columns, read as 0, so the zero check in the loop
      // ends the run without calling the procedure.
      rs = stmt.executeQuery("SELECT MIN(Sequence) AS StartPoint, MAX(Sequence) AS EndPoint FROM PendingSiteBibCounts");
      if( rs.next() )
      {
        long currentPoint = rs.getLong("StartPoint");
        long endPoint = rs.getLong("EndPoint");
        do
        {
          if( isShutdownRequested() || !canKeepRunning() || currentPoint == 0 )
            break;
          // For start 40, end 130 and chunk 100, the first call uses 140 clamped to 130, which
          // equals the end point and ends the loop after one call.
          currentPoint += chunkSize;
          if( currentPoint > endPoint )
            currentPoint = endPoint;
          // SQL errors from the procedure are caught and logged inside this call, so the loop
          // continues to the next chunk.
          updateSiteBibCounts(conn, currentPoint);
        }
        while( currentPoint != endPoint ); // If we have has advanced to the end
        // point, break -- don't loop
      }
    }
    catch( Exception ex )
    {
      throw new JobException("Failed to process offline sitebib counts", ex);
    }
    finally
    {
      DbUtil.closeNoThrow(rs, stmt, conn);
    }
    logger.logExit("run");
  }

  /**
   * Calls down to database to update offline counts
   * 
   * @param maximumSequence
   */
  void updateSiteBibCounts(Connection conn, long maximumSequence)
  {
    Statement stmt = null;
    String SQL = "{CALL UpdateHitlistInformationChunk(" + maximumSequence + ")}";
    try
    {
      stmt = conn.createStatement();
      stmt.execute(SQL);
    }
    catch( SQLException ex )
    {
      // The failed bound is logged; the next chunk still runs with a higher bound.
      logger.error("Failed to update sitebib count information for sequence prior to "
          + maximumSequence, ex);
    }
    finally
    {
      DbUtil.closeNoThrow(stmt);
    }
  }

  /**
   * Test method used to force this job to run through in offline mode
   * 
   * @throws BaseException
   */
  public static final void waitForOfflineUpdateSiteBibCounts() throws BaseException
  {
    try
    {
      // A lookup or helper failure of any kind is rethrown as BaseException with the cause kept.
      ChurchillJobletHelper helper = (ChurchillJobletHelper) EJBFactory
          .lookup(ChurchillJobletHelperBean.class);
      helper.runJobletNowForTest(UpdateSiteBibCountsJoblet.class);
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
      helper.disableJobletForMyContext(UpdateSiteBibCountsJoblet.class);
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
      helper.enableJobletForMyContext(UpdateSiteBibCountsJoblet.class);
    }
    catch( Exception ex )
    {
      throw new BaseException("Unable to enable joblet", ex);
    }
  }
}
