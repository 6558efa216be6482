/*
 * Drives the database procedure CreateAuditByBlock across the AuditID range of PendingAudit, one
 * chunk at a time. The run reads the current minimum and maximum AuditID. It then calls the
 * procedure with a rising upper bound, chunkSize apart, until the bound reaches the maximum. It
 * also stops on shutdown or when canKeepRunning fails. A failing block is logged with details of
 * the lowest pending row at or below its bound. That row is then deleted and the run moves on to
 * the next block.
 */
package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.churchill.ChurchillJoblet;
import com.lanvalix.fsc.churchill.JobException;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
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

public class UpdatePendingCircStatisticsJoblet extends ChurchillJoblet
{
  /**
   * One static logger is shared by every instance of this joblet.
   */
  private static final DestinyLogger logger = new DestinyLogger(
      "updatependingcircstats", UpdatePendingCircStatisticsJoblet.class);
  public static final String CHUNK_SIZE_KEY = UpdatePendingCircStatisticsJoblet.class
      .getName()
      + ".CHUNK_SIZE";
  public static final String DEFAULT_RUN_THRESHOLD_KEY = UpdatePendingCircStatisticsJoblet.class
      .getName()
      + ".DEFAULT_RUN_THRESHOLD";
  public static final String DEFAULT_MAX_RUN_TIME_MILLIS_KEY = UpdatePendingCircStatisticsJoblet.class
      .getName()
      + ".DEFAULT_MAX_RUN_TIME_MILLIS";

  /**
   * Constructor
   * 
   * @throws Exception
   */
  public UpdatePendingCircStatisticsJoblet() throws Exception
  {
    setServerRunThreshold(PropertyHelper.getSystemProperty(DEFAULT_RUN_THRESHOLD_KEY, 100));
    setMaxRunTimeMillis(PropertyHelper.getSystemProperty(DEFAULT_MAX_RUN_TIME_MILLIS_KEY, 300000));
  }

  public void run(boolean scheduledRun) throws JobException
  {
    logger.logEnter("run");
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    // The chunk size sets how far the AuditID bound advances per procedure call; the default is
    // 100.
    int chunkSize = PropertyHelper.getSystemProperty(CHUNK_SIZE_KEY, 100);
    try
    {
      conn = new PooledConnection();
      stmt = conn.createStatement();
      // The range is fixed at the start of the run. MIN and MAX of an empty table are SQL NULL,
      // which getLong reads as 0. That makes currentPoint 0, so the loop breaks before any call.
      rs = stmt.executeQuery("SELECT MIN(AuditID) AS StartPoint, MAX(AuditID) AS EndPoint FROM PendingAudit");
      if( rs.next() )
      {
        long currentPoint = rs.getLong("StartPoint");
        long endPoint = rs.getLong("EndPoint");
        do
        {
          if( isShutdownRequested() || !canKeepRunning() || currentPoint == 0 )
            break;
          // The bound is raised before the first call, so each call covers up to chunkSize IDs
          // past the previous bound. For start 1, end 250 and chunk 100, the calls use 101, 201
          // and then 250, clamped to the end, and the loop stops. A single row gives one call at
          // the end point.
          currentPoint += chunkSize;
          if( currentPoint > endPoint )
            currentPoint = endPoint;
          // Errors inside this call are logged and swallowed, so one bad block does not stop later
          // blocks.
          updatePendingAudit(conn, currentPoint);
          //If we have has advanced to the end point, break -- don't loop
        } while( currentPoint != endPoint );
      }
    }
    catch( Exception ex )
    {
      throw new JobException("Failed to process offline audit records", ex);
    }
    finally
    {
      DbUtil.closeNoThrow(rs, stmt, conn);
    }
    logger.logExit("run");
  }

  /**
   * Calls down to database to finish processing offline counts
   * 
   * @param maximumSequence
   */
  void updatePendingAudit(Connection conn, long maximumSequence)
  {
    Statement stmt = null;
    String SQL = "{CALL CreateAuditByBlock(" + maximumSequence + ")}";
    try
    {
      stmt = conn.createStatement();
      stmt.execute(SQL);
    }
    catch( SQLException ex )
    {
      // The diagnostic text is built before logging. Building it also deletes the first pending
      // row at or below the bound, so that row is no longer in PendingAudit.
      logger.error("Failed to create circ statistics for sequence prior to "
          + maximumSequence + "\n"
          + getPendingAuditInfo(conn, maximumSequence, true), ex);
    }
    finally
    {
      DbUtil.closeNoThrow(stmt);
    }
  }

  /**
   * Query the PendingAudit table to return the first available circ record
   * 
   * @param conn
   * @param maximumSequence
   * @param deleteInvalidPending
   */
  private String getPendingAuditInfo(Connection conn, long maximumSequence,
      boolean deleteInvalidPending)
  {
    // Returns a newline-separated name=value dump of the lowest-AuditID pending row at or below
    // maximumSequence. When there is none, it returns a message saying so. Timestamps are
    // formatted through TimestampHelper.
    StringBuffer result = new StringBuffer();
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      stmt = conn.createStatement();
      rs = stmt.executeQuery("SELECT TOP 1 * FROM PendingAudit WHERE AuditID <= " + maximumSequence + " ORDER BY AuditID");
      if( rs.next() )
      {
        String auditID = rs.getString("auditid");
        String created = TimestampHelper.convertDateToStringForConversion(rs.getTimestamp("created"), true);
        String datedue = TimestampHelper.convertDateToStringForConversion(rs.getTimestamp("datedue"), true);
        result
            .append("auditid=").append(auditID).append("\n")
            .append("created=").append(created).append("\n")
            .append("transtype=").append(rs.getString("transtype")).append("\n")
            .append("transmodifier=").append(rs.getString("transmodifier")).append("\n")
            .append("copyid=").append(rs.getString("copyid")).append("\n")
            .append("patronid=").append(rs.getString("patronid")).append("\n")
            .append("datedue=").append(datedue).append("\n")
            .append("originatoruserid=").append(rs.getString("originatoruserid")).append("\n")
            .append("copystatus=").append(rs.getString("copystatus")).append("\n")
            .append("patronempowered=").append(rs.getString("patronempowered")).append("\n")
            .append("currencyunitid=").append(rs.getString("currencyunitid")).append("\n");
        
        // The delete only runs when the caller asked for it and a non-blank AuditID was read.
        if( deleteInvalidPending && !StringHelper.isEmptyOrWhitespace(auditID) )
        {
          // remove the offending row from PendingAudit
          DbUtilCommon.executeUpdate(conn, "DELETE FROM PendingAudit WHERE AuditID = " + auditID);
        }
      }
      else
        result.append("Cannot find any pending audit IDs <= "
            + maximumSequence);
    }
    catch( SQLException ex )
    {
      // A read failure is folded into the returned text with its stack trace instead of being
      // thrown, so the caller's error log still gets written.
      result.append("Cannot read any pending audit IDs <= "
          + maximumSequence + "\n" + StringHelper.stackTraceToString(ex));
    }
    finally
    {
      // The connection is passed as null because it belongs to run, which keeps using it for later
      // blocks and closes it itself.
      DbUtilCommon.closeNoThrow(rs, stmt, null);
    }
    return result.toString();
  }

  /**
   * Test method used to force this job to run through in offline mode
   * 
   * @throws BaseException
   */
  public static final void waitForOfflineUpdatePendingCircStats()
      throws BaseException
  {
    try
    {
      // A lookup or helper failure of any kind is rethrown as BaseException with the cause kept.
      ChurchillJobletHelper helper = (ChurchillJobletHelper) EJBFactory
          .lookup(ChurchillJobletHelperBean.class);
      helper
          .runJobletNowForTest(UpdatePendingCircStatisticsJoblet.class);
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
      helper
          .disableJobletForMyContext(UpdatePendingCircStatisticsJoblet.class);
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
      helper
          .enableJobletForMyContext(UpdatePendingCircStatisticsJoblet.class);
    }
    catch( Exception ex )
    {
      throw new BaseException("Unable to enable joblet", ex);
    }
  }
}
