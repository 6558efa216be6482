/*
 * Stateless session bean that returns the top patrons of one site by circulation count, as a list
 * of patron ID and count pairs. loadTopPatron carries a small cache region, so repeated calls with
 * an equal TopPatronPK may be answered without the query. Otherwise it calls
 * buildPatronStatistics, which builds the SQL from the key's fields and the TopPatronSpecs clause
 * generators, runs it and maps each row. A BaseException from that path reaches callers as an
 * EJBException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.Cached;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class TopPatronCacheFacadeBean extends SessionBase implements
    TopPatronCacheFacade, TopPatronCacheFacadeLocal
{
  private final static DestinyLogger logger = new DestinyLogger(
      "TopPatronCacheFacadeBean", TopPatronCacheFacadeBean.class);

  @Override
  @Cached(type = CacheType.SMALL, regionName = "TopPatronCacheFacadeBean.loadTopPatron")
  public List<LongLongLookup> loadTopPatron(TopPatronPK searchKey)
  {
    logger.logEnter("loadTopPatron");
    List<LongLongLookup> patronCircCount = null;
    try
    {
      patronCircCount = buildPatronStatistics(searchKey);
    } catch (BaseException ex)
    {
      // The unchecked EJBException keeps checked exceptions off the business interface, and as a
      // system exception it marks the REQUIRED transaction for rollback; the key goes into the
      // message for diagnosis.
      throw new EJBException(
	  "Error finding patron statistics, pk=[" + searchKey + "]", ex);
    }
    logger.logExit("loadTopPatron");
    return patronCircCount;
  }

  private List<LongLongLookup> buildPatronStatistics(TopPatronPK pk)
      throws BaseException
  {
    List<LongLongLookup> result = new ArrayList<LongLongLookup>();
    QueryBuffer buf = new QueryBuffer();
    // Counts audit rows per patron for one site, limited to the chosen patron type descriptions
    // and statuses, TransType 1 and CollectionType 0, and returns at most TOP_NUMBER_OF_PATRONS
    // (50) rows. The start is midnight of the day pastNumberOfDays before today: with 30, rows
    // created from the start of the day 30 days ago onward are counted.
    buf
	.append(
	    "SELECT TOP ")
	.append(
	    TopPatronSpecs.TOP_NUMBER_OF_PATRONS)
	.append(
	    "\r\n")
	.append(
	    "a.PatronID, p.SortableLastName, p.SortableFirstName, p.SortableMiddleName, COUNT(*) AS CircCount\r\n")
	.append(" FROM Audit a\r\n")
	.append(
	    " JOIN Patron p ON a.PatronID = p.PatronID\r\n")
	.append(
	    " JOIN SitePatron sp ON sp.PatronID = p.PatronID\r\n")
	.append(
	    " JOIN PatronType pt ON pt.PatronTypeID = sp.PatronTypeID AND ")
	.append(
	    TopPatronSpecs.generateInQueryForPatronType("pt.",
	      pk.patronTypeDescriptions)).append("\r\n") 
	.append(
	    " WHERE a.TransType = ")
	.append(
	    1).append("\r\n") 
	.append(
	    " AND ")
	.append(
	    TopPatronSpecs.generateInQueryForStatus(
	      "sp.", 
	      pk.includeActive,
	      pk.includeInactive, pk.includeRestricted)).append("\r\n") 
	.append(
	    " AND sp.SiteID = ").append(
	    pk.siteID).append("\r\n") 
	.append(
	    " AND a.CollectionType = ")
	.append(
	    0).append(
	    "\r\n").append(
	    " AND a.Created >= ")
	.append(
	    TimestampHelper.makeLiteralForDatabase(
	      TimestampHelper.setToFirstSecondOfDay(
	        TimestampHelper.addDaysToNow(-pk.pastNumberOfDays
	    .intValue())))).append(
	    "\r\n");
    // The grade filter is added only for a specific grade, and the allGradeLevels sentinel leaves
    // it out. The grade string goes through appendSafeSQLLimiter rather than a plain append.
    if (!TopPatronSpecs.ID_ALL_GRADE_LEVELS.equals(pk.gradeLevel))
    {
      buf.append(
	  " AND ")
	  .appendSafeSQLLimiter(
	    "p.GradeLevelSortable", "=", pk.gradeLevel)
	  .append("\r\n");
    }
    // The name columns are grouped so that ORDER BY can use them. Ties on the count are broken by
    // last, first and then middle name, which decides who makes the 50-row cut.
    buf
	.append(
	    " GROUP BY a.PatronID, p.SortableLastName, p.SortableFirstName, p.SortableMiddleName\r\n")
	.append(
	    " ORDER BY CircCount DESC, p.SortableLastName, p.SortableFirstName, p.SortableMiddleName\r\n");
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    try
    {
      conn = new PooledConnection();
      stmt = conn.createStatement();
      rs = stmt.executeQuery(buf.toString());
      // Only PatronID and CircCount are read, since the name columns serve only the ordering; the
      // list keeps the query's row order.
      while (rs.next())
      {
	Long patronID = new Long(rs.getLong("PatronID"));
	Long circCount = new Long(rs.getLong("CircCount"));
	LongLongLookup lll = new LongLongLookup(patronID, circCount);
	result.add(lll);
      }
    } catch (SQLException ex)
    {
      throw new BaseException("Error building patron statistics, sql=["
	  + buf.toString() + "]", ex);
    } finally
    {
      // Releases the result set, statement and connection whether the query succeeded or threw.
      DbUtil.closeNoThrow(rs, stmt, conn);
    }
    return result;

  }
}
