/*
 * Drains a queue table of bibliographic records that need their stored data rebuilt, one row at a
 * time in Sequence order. Each queue row holds a BibID and a TemplateType. Type 0 regenerates the
 * bib's XML data and reindexes its keywords. Type 1 rebuilds headings for every copy of that bib.
 * Either handler then deletes all queue rows for that bib and type. The run stops when the queue
 * is exhausted, on shutdown, or when the base joblet's time and threshold checks say to stop.
 */
package com.lanvalix.fsc.destiny.entity.churchill;

import com.lanvalix.fsc.churchill.ChurchillJoblet;
import com.lanvalix.fsc.churchill.JobException;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelper;
import com.lanvalix.fsc.destiny.entity.ejb.ChurchillJobletHelperBean;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CopyAsset;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.PropertyHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;

public class AssetTemplateReconciliationJoblet extends ChurchillJoblet
{
  /**
   * Property names are qualified by the class name, so each joblet reads its own CHUNK_SIZE,
   * DEFAULT_RUN_THRESHOLD and DEFAULT_MAX_RUN_TIME_MILLIS system properties.
   */
  public static final String CHUNK_SIZE_KEY = AssetTemplateReconciliationJoblet.class.getName() + ".CHUNK_SIZE";
  public static final String DEFAULT_RUN_THRESHOLD_KEY = AssetTemplateReconciliationJoblet.class.getName() + ".DEFAULT_RUN_THRESHOLD";
  public static final String DEFAULT_MAX_RUN_TIME_MILLIS_KEY = AssetTemplateReconciliationJoblet.class.getName() + ".DEFAULT_MAX_RUN_TIME_MILLIS";
  public static final String QUEUE_TABLE_NAME = "AssetTemplateReconciliationQueue";

  public AssetTemplateReconciliationJoblet() throws Exception
  {
    // The system properties override the defaults of a run threshold of 100 and a maximum run time
    // of 300000 ms, which is five minutes.
    setServerRunThreshold(PropertyHelper.getSystemProperty(DEFAULT_RUN_THRESHOLD_KEY, 100));
    setMaxRunTimeMillis(PropertyHelper.getSystemProperty(DEFAULT_MAX_RUN_TIME_MILLIS_KEY, 300000));
  }

  public void run(boolean scheduledRun) throws JobException
  {
    DestinyLogger logger = new DestinyLogger("updatecirccounts", AssetTemplateReconciliationJoblet.class);
    logger.logEnter("run");
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    
    try
    {
      conn = new PooledConnection();
      stmt = conn.createStatement();
      // The count is read once, so rows queued during this run wait for a later run. Because a
      // handler deletes every row for its bib and type, later passes can find the queue already
      // empty; they just decrement the count. With rows (7,0), (7,0) and (9,1), pass one clears
      // both bib 7 rows, pass two clears bib 9, and pass three finds no row.
      long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM " + QUEUE_TABLE_NAME);
      while( count > 0 && !isShutdownRequested() && canKeepRunning() )
      {
        // Only the head row by lowest Sequence is read on each pass, since the previous pass's
        // delete changes which row is first.
        rs = stmt.executeQuery("SELECT Top 1 BibID, TemplateType FROM " + QUEUE_TABLE_NAME + " ORDER By Sequence");
        if( rs.next() )
        {
          Long bibID = ObjectHelper.makeLongFromObject(rs.getObject("bibID"));
          int templateType = rs.getInt("TemplateType");
          // Only template types 0 and 1 are dispatched to a handler.
          if( templateType == 0 )
            updateAssetFields(conn, bibID, logger);
          else if( templateType == 1 )
            updateItemFields(conn, bibID, logger);
        }
        count--;
      }
    }
    catch( Exception ex )
    {
      // Any failure from either handler or the SQL aborts the remaining queue for this run and is
      // reported as a JobException.
      throw new JobException("Failed to update asset descriptions", ex);
    }
    finally
    {
      DbUtil.closeNoThrow(rs, stmt, conn);
    }
    logger.logExit("run");
  }
  
  /**
   * The bib's XML data is regenerated from BibMasterSpecs, written back through EJBHelper.update,
   * and its keywords are reindexed. A missing bib is logged and skipped. Any other exception
   * propagates to run.
   */
  void updateAssetFields(Connection conn, Long bibID, DestinyLogger logger) throws Exception
  {
    
    try
    {
      BibMaster bm = BibMaster.findByPrimaryKey(bibID);
      bm.updateXMLDataWithoutTimestamp(BibMasterSpecs
          .getXMLData(bm));
      bm = EJBHelper.update(bm);
      KeywordUtil.indexMarc(bibID);
    }
    catch( FinderException ex )
    {
      String msg = "Bib " + bibID + " was not found so we are skipping it";
      logger.warn(msg);
      logger.debug(msg, ex);
    }
    finally
    {
      // The delete is in a finally block, so the queue rows for this bib are removed even when the
      // rebuild throws, and that bib is not picked up again.
      DbUtil.executeUpdate(conn, "DELETE FROM " + QUEUE_TABLE_NAME
          + " WHERE bibID=" + bibID + " AND TemplateType = "
          + 0);
    }
  }

  void updateItemFields(Connection conn, Long bibID, DestinyLogger logger) throws SQLException, BaseException
  {
    try
    {
      // Every copy of the bib is refreshed in turn. A missing copy is skipped so the rest still
      // run, but any other failure stops the loop and propagates once the finally delete has run.
      String QUERY = "SELECT CopyID FROM Copy WHERE BibID = " + bibID;
      List copyIDs = DbUtil.getQueryRowsAsListOfLongs(conn, QUERY);
      Iterator itr = copyIDs.iterator();
      while( itr.hasNext() )
      {
        Long copyID = (Long) itr.next();
        try
        {
          refreshCopyXMLData(copyID, logger);
        }
        catch( FinderException ex )
        {
          String msg = "Copy " + copyID + " was not found so we are skipping it";
          logger.warn(msg);
          logger.debug(msg, ex);
        }
      }
    }
    finally
    {
      DbUtil.executeUpdate(conn, "DELETE FROM " + QUEUE_TABLE_NAME
          + " WHERE bibID=" + bibID + " AND TemplateType = "
          + 1);
    }
  }

  protected void refreshCopyXMLData(Long copyID, DestinyLogger logger) throws FinderException,
      BaseException
  {
    // The copy is loaded by primary key, and a FinderException here goes back to updateItemFields,
    // which skips that copy.
    CopyAsset copyAsset = CopyAsset.findByPrimaryKey(copyID);
    copyAsset.rebuildAssetHeadings(true);
  }

  /**
   * Test method used to force this job to run through in offline mode
   * 
   * @throws BaseException
   */
  public static final void waitForOfflineUpdateAssetDescriptions() throws BaseException
  {
    try
    {
      // A lookup or helper failure of any kind is rethrown as BaseException with the cause kept.
      ChurchillJobletHelper helper = (ChurchillJobletHelper) EJBFactory
          .lookup(ChurchillJobletHelperBean.class);
      helper
          .runJobletNowForTest(AssetTemplateReconciliationJoblet.class);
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
      helper.disableJobletForMyContext(AssetTemplateReconciliationJoblet.class);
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
      helper.enableJobletForMyContext(AssetTemplateReconciliationJoblet.class);
    }
    catch( Exception ex )
    {
      throw new BaseException("Unable to enable joblet", ex);
    }
  }
}
