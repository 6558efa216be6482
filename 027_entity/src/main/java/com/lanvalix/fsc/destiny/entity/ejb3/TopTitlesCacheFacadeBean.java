/*
 * Builds and runs the SQL Server query behind a site's top-titles list: the titles at one site
 * ranked by how many checkout audit rows fall in a recent time window, optionally narrowed by
 * patron type, call number range, bib type, hidden status and reading program levels.
 * loadTopTitles first reconciles the request key with the site's configuration and patron types.
 * It then has buildQuery assemble the text from the clause helpers, binds the window bounds
 * through makeSQLLimiterByTimeframe and turns each row into a bib ID and count pair. When the key
 * asks for least-circulating titles, a zero-checkout branch is unioned in front, which adds a
 * second pair of time bounds whose binding order must match the text.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.synchronization.DestinyCollator;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.Cached;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * Stateless session bean whose methods run inside a container transaction, joining the caller's or
 * starting one. It keeps no per-call state in fields, only the shared logger.
 */
@Stateless
@TransactionAttribute(value=TransactionAttributeType.REQUIRED)
public class TopTitlesCacheFacadeBean
    extends  SessionBase 
    implements TopTitlesCacheFacade, TopTitlesCacheFacadeLocal {

    private static final DestinyLogger logger =
        new DestinyLogger("TopTitlesCacheFacadeBean", TopTitlesCacheFacadeBean.class);

    /**
     * Results are cached in a small region for up to 300000 ms (five minutes), so a repeat call
     * with an equal key within that time may return the stored list without touching the database.
     * The key passed in is also changed in place below, because its call number range is rewritten
     * from the site configuration.
     */
    @Override
    @Cached(type=CacheType.SMALL, regionName="TopTitlesCacheFacadeBean.loadTopTitles", maxAgeMillis=300000L)
    public List<LongLongLookup> loadTopTitles(TopTitlesPK pk) {
        logger.logEnter("loadTopTitles");

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        List<LongLongLookup> results = new ArrayList<LongLongLookup>();
        // Starts from the key's own in-library-use flag; the site setting replaces it only when
        // the key asks to respect configuration.
        boolean includeInLibraryStats = pk.isIncludeInLibraryUse();
        boolean includeLimitTopTenByCallNumber = false;
        String startingTopTenCallNumber = null;
        String endingTopTenCallNumber = null;
        //only search on the patron types that should be included in the top ten
        StringBuilder includePatronTypes = new StringBuilder();

        if(pk.isRespectConfigSiteSetting()) {
            try {
                ConfigSite csro = ConfigSite.findByPrimaryKey(pk.getSiteID());
                includeInLibraryStats = csro.isIncludeTopTenInLibrary();
                includeLimitTopTenByCallNumber = csro.isLimitTopTenByCallNumber();

                if(includeLimitTopTenByCallNumber ) {
                    startingTopTenCallNumber = csro.getTopTenCallNumberStartRange();
                    endingTopTenCallNumber = csro.getTopTenCallNumberEndRange();

                    // The configured range is copied into the key even when blank, so the caller's
                    // own range is replaced by the site's limits whenever limiting by call number
                    // is on.
                    pk.setStartingCallNumber(startingTopTenCallNumber);
                    pk.setEndingCallNumber(endingTopTenCallNumber);

                    if(!StringHelper.isEmptyOrWhitespace(startingTopTenCallNumber) &&
                       !StringHelper.isEmptyOrWhitespace(endingTopTenCallNumber)) {

                        // Compares upper-cased values with the shared collator; e.g. start "FIC Z"
                        // and end "FIC A" give a positive result, so the key ends up holding "FIC
                        // A" to "FIC Z".
                        int compVal = DestinyCollator.getInstance().compareStrings(startingTopTenCallNumber.toUpperCase(),
                                                                                   endingTopTenCallNumber.toUpperCase());

                        if( compVal > 0) {
                            //Switch starting and ending call numbers since they were reversed
                            pk.setStartingCallNumber(endingTopTenCallNumber);
                            pk.setEndingCallNumber(startingTopTenCallNumber);
                        }
                    }
                }
            } catch(FinderException ex) {
                // A missing configuration is only logged; the key's own flags and range are then
                // used, and the patron type filter below still runs.
                logger.error("Unable to get ConfigSiteRO", ex);
            }


            Collection<PatronType> ptCol = PatronType.findBySiteID(pk.getSiteID());

            Iterator<PatronType> itr = ptCol.iterator();

            boolean needsComma = false;
            int count = 0;
            // Collects the IDs of patron types flagged for the top ten as a comma list, e.g.
            // "3,7,9".
            while(itr.hasNext()) {
                PatronType type = itr.next();
                if(type.isIncludeInTopTen()) {
                    if(needsComma) {
                        includePatronTypes.append(",");
                    }
                    includePatronTypes.append(type.getPatronTypeID());
                    needsComma = true;

                    count++;
                }
            }

            // When every type at the site is flagged, the list is dropped so the query carries no
            // IN filter; buildQuery reads an empty list as no patron restriction.
            if(count == ptCol.size()) {
                includePatronTypes = new StringBuilder(); //include all patron
                // types
            }
        }

        try {
            conn = new PooledConnection();
            String sql = buildQuery(includeInLibraryStats, includePatronTypes.toString(), pk);
            stmt = conn.prepareStatement(sql);
            // Only logged; execution continues.
            if(pk.getSiteID()==null){
                logger.error("Unable to get top titles list for null siteID");                      
            } 
            int startingParamNumber = 1;
            // Binds in the order the placeholders appear. For a least-circulating request the
            // zero-checkout branch comes first in the text and has its own pair, so parameters 1
            // and 2 go to it and 3 and 4 to the counted branch, both with the same window.
            startingParamNumber = makeSQLLimiterByTimeframe(stmt, startingParamNumber, pk);
            if(!pk.isTopCirculating()) {
                startingParamNumber = makeSQLLimiterByTimeframe(stmt, startingParamNumber, pk);
            }
            rs = stmt.executeQuery();
            while(rs.next()) {
                // Zero-checkout rows carry a literal 0 count; counted rows carry the number of
                // matching audit rows.
                Long bibID = ObjectHelper.makeLongFromObject(rs.getObject("bibID"));
                int circs = rs.getInt("Circulations");

                LongLongLookup lll = new LongLongLookup(bibID, new Long(circs));
                results.add(lll);
            }

        } catch(BaseException ex) {
            // Any failure, including a non-numeric level rejected by toNumericLiteral, is logged
            // and the rows already read are returned, so callers get an empty or partial list
            // rather than an exception.
            logger.error("Unable to get top titles list", ex);
        } catch(SQLException ex) {
            logger.error("Unable to get top titles list", ex);
        } catch(NumberFormatException ex) {
            logger.error("Unable to get top titles list", ex);
        } finally  {
            // Closes result set, statement and connection without throwing, on success and failure
            // alike.
            DbUtil.closeNoThrow(rs, stmt, conn);
        }

        logger.logExit("ejbLoad");

        return results;
    }

    /**
     * Assembles the full statement text, with four date placeholders for a least-circulating
     * request and two otherwise. Site ID, quiz levels and the bib type list are written straight
     * into the text; call numbers and the Lexile code go through QueryBuffer.makeSafeSQLString,
     * and numeric Lexile and Fountas bounds through toNumericLiteral.
     */
    private String buildQuery(boolean includeInLibraryStats,
                              String includedPatronTypes,
                              TopTitlesPK pk) {

        StringBuilder sql = new StringBuilder();
        StringBuilder readingProgramLimiterJoinClause = new StringBuilder();
        StringBuilder readingProgramLimiterWhereClause = new StringBuilder();

        // Types 1 and 2 join a quiz view filtered by that service type and by reading level and
        // point ranges; type 3 joins BibLibrary and builds Lexile conditions for the WHERE part;
        // type 4 is applied later through generateFountasQueryFlag; any other value adds nothing.
        switch(pk.getReadingProgramType()) {
        case 1:
        case 2:
            readingProgramLimiterJoinClause.
                append("JOIN QuizBibBySiteView qbbsv ON bm.BibID = qbbsv.BibID \r\n").
                append("AND qbbsv.SiteID = ").append(pk.getSiteID()).append("\r\n").
                append("AND qbbsv.ServiceType = ").append(pk.getReadingProgramType()).
                append(" AND qbbsv.ReadingLevel BETWEEN ").
                append(pk.getReadingLevelFrom()).append(" AND " +pk.getReadingLevelTo())
                .append(" \r\n").append("AND qbbsv.Points BETWEEN ").
                append(pk.getPointLevelFrom()).append(" AND ").
                append(pk.getPointLevelTo()).append(" \r\n");
            break;
        case 3:
            StringBuilder lexileClause = new StringBuilder();
            readingProgramLimiterJoinClause.append("JOIN BibLibrary bl ON bl.BibID = bm.BibID \r\n");
            readingProgramLimiterJoinClause.append("AND LEN(bl.LexileSortable) > 0 \r\n");

            if(!StringHelper.isEmpty(pk.getLexileFrom())){
                // Compares the first four characters of LexileSortable as an integer, e.g. a from
                // value of " 400 " yields ">= 400".
                lexileClause.append("AND CAST(SUBSTRING(bl.LexileSortable, 1, 4) AS INT)").append(" >= ")
                    .append(toNumericLiteral(pk.getLexileFrom())).append(" \r\n");
            }

            if(!StringHelper.isEmpty(pk.getLexileTo())){
                lexileClause.append("AND CAST(SUBSTRING(bl.LexileSortable, 1, 4) AS INT)").append(" <= ")
                    .append(toNumericLiteral(pk.getLexileTo())).append(" \r\n");
            }
            if(!StringHelper.isEmpty(pk.getLexileCode())){
                // Compares characters five and six of the same column with the code, quoted as a
                // string literal.
                lexileClause.append("AND SUBSTRING(bl.LexileSortable, 5, 2) = '").append(QueryBuffer.makeSafeSQLString(pk.getLexileCode())).append("' \r\n");
            }

            readingProgramLimiterWhereClause.append(lexileClause);
            break;
        default:
            //do nothing here.
        }


        // Empty when the key has no call number bounds; that emptiness also decides the
        // CopyArchive join and the loop-join hint below.
        String buildCallNumberLimitingQuery = buildCallNumberLimitingQuery(pk);

        // Least-circulating mode: this first SELECT picks up to 50 titles that have a copy at the
        // site within the call number range and no checkout audit in the window, reports 0 for
        // them, and is unioned with the counted query that follows.
        if(!pk.isTopCirculating()) {
            //get 0-circulation titles using call numbers
            sql.append("SELECT TOP 50 bm.bibID, bm.TitleSortKey, bm.AuthorSortKey, 0 " +
                       "AS Circulations\r\n")
                .append("FROM BibMaster bm \r\n")
                .append(" JOIN SiteBib sb ON bm.BibID = sb.BibID AND sb.SiteID = ")
                .append(pk.getSiteID())
                .append("\r\n")
                .append(readingProgramLimiterJoinClause);

            // An empty alias leaves the column unqualified inside the EXISTS over COPY.
            String limiterString = buildZeroCircCallNumberCondition("", pk);
            sql.append("WHERE EXISTS (SELECT 1 FROM COPY WHERE SITEid = sb.SiteID AND bibID = bm.bibID "+ limiterString +")");
            sql.append("AND NOT EXISTS (SELECT * FROM Audit a ");
            sql.append("  JOIN CopyArchive c1 ON a.copyID = c1.copyID AND c1.siteID = sb.siteID\r\n");
            sql.append("  WHERE a.siteID = "+pk.getSiteID()+" AND a.collectionType = ")
                .append(0).append("\r\n")
                .append(buildZeroCircCallNumberCondition("c1", pk))
                .append(" AND a.bibID = bm.bibID \r\n")
                .append(" AND a.TransType =  ").append(1).append("\r\n");
                // Drops audit rows with modifier 1 when in-library statistics are excluded,
                // matching the counted branch.
                if(!includeInLibraryStats) {
                    sql.append(" AND a.TransModifier <> ").append(1).append("\r\n");
                }
                // Placed inside the NOT EXISTS subquery; the Fountas condition refers to the outer
                // bm row.
                if(pk.getReadingProgramType() == 4) {
                    sql.append(generateFountasQueryFlag(pk));
                }
            sql.append("\r\n");
            if(!StringHelper.isEmpty(includedPatronTypes)) {
                sql.append(" AND a.patronTypeID IN (")
                    .append(includedPatronTypes).append(")\r\n");
            }

            // These are placeholders 1 and 2 of the statement.
            sql.append(" AND (a.Created > ? AND a.Created <= ?)\r\n");
            sql.append(" )\r\n").append(" AND bm.CollectionType = ").
                append(0).append("\r\n")
                .append("\r\n AND bm.shelfBib = 0 AND bm.ResoldShelfBib = 0 \r\n");
            if(pk.getBibTypes() != null && !pk.getBibTypes().getBibTypeSet().isEmpty()) {
                sql.append("AND (bm.BibType in (" +pk.getBibTypes().getRawList()+"))\r\n");
            }
            sql.append(readingProgramLimiterWhereClause);
            // The counted SELECT follows, and its GROUP BY and ORDER BY close the combined
            // statement.
            sql.append(" UNION \r\n");
        }

        // Counts checkout audit rows per title at the site; hidden titles are left out unless the
        // key allows seeing them.
        sql.append("SELECT TOP 50 bm.bibID, bm.TitleSortKey, bm.AuthorSortKey, count(auditID) " +
                   "AS Circulations\r\n")
            .append("FROM Audit a\r\n")
            .append("JOIN SiteBib sb ON sb.siteID = a.siteID AND a.bibID = sb.bibID")
                      .append(!pk.isCanSeeHidden()?" AND sb.HideFromPatron = 0":"").append("\r\n")
            .append("JOIN BibMaster bm ON bm.bibID = a.bibID\r\n")
            .append(readingProgramLimiterJoinClause);

        // CopyArchive c is joined whenever either bound is set, because the clause from
        // buildCallNumberLimitingQuery refers to c.CopyID.
        if(!StringHelper.isEmpty(pk.getStartingCallNumber()) ||
           !StringHelper.isEmpty(pk.getEndingCallNumber())) {

            sql.append("JOIN CopyArchive c ON c.copyID = a.copyID\r\n");
        }
        sql.append("WHERE a.siteID = "+pk.getSiteID() +" AND a.collectionType = ")
            .append(0).append("\r\n")
            .append(" AND a.TransType =  ")
            .append(1).append("\r\n");
        if(!includeInLibraryStats) {
            sql.append(" AND a.TransModifier <> ").append(1);
        }
        if(pk.getReadingProgramType() == 4) {
            sql.append(generateFountasQueryFlag(pk));            
        }
        sql.append("\r\n");
        if(!StringHelper.isEmpty(includedPatronTypes)) {
            sql.append(" AND a.patronTypeID IN (").append(includedPatronTypes).append(")\r\n");
        }
        // Placeholders 1 and 2, or 3 and 4 when the zero-checkout branch precedes.
        sql.append("AND (a.Created > ? AND a.Created <= ?)\r\n");
        if(pk.bibTypes != null && !pk.getBibTypes().getBibTypeSet().isEmpty()) {
            sql.append("AND (bm.BibType in (" +pk.getBibTypes().getRawList()+"))\r\n");
        }
        sql.append(buildCallNumberLimitingQuery);
        sql.append(readingProgramLimiterWhereClause);
        // Most checked out first for a top list, fewest first otherwise; ties fall back to title,
        // author and then bib ID so the order is stable.
        String order = pk.isTopCirculating() ? "DESC" : "ASC";
        sql.append("GROUP BY bm.bibID, bm.TitleSortKey, bm.AuthorSortKey\r\n")
                      .append("ORDER BY Circulations ").append(order)
                      .append(" , bm.TitleSortKey, bm.AuthorSortKey, bm.bibID");

        // SQL Server hint forcing nested-loop joins, added only when a call number clause is
        // present.
        if(!StringHelper.isEmpty(buildCallNumberLimitingQuery)) {
            sql.append("\r\nOPTION (LOOP JOIN)");
        }

        return sql.toString();
    }


    /**
     * Builds an AND group that holds when the title's BibLibrary row has a non-null Fountas and
     * Pinnell level within the key's bounds or, when the key enables the Fountas service, a linked
     * FountasData level does. A bound of "-1" leaves that side open; with both at "-1" only a
     * non-null BibLibrary level or any linked FountasData row is needed.
     */
    public String generateFountasQueryFlag(TopTitlesPK pk){
        StringBuilder sql = new StringBuilder();
        sql.append("AND\r\n");
        sql.append("(\r\n");
        sql.append("   EXISTS (SELECT * FROM BibLibrary bl WHERE bl.BibID = bm.BibID AND bl.FountasAndPinnellSortable IS NOT NULL");
        if(!pk.getFountasPinnellFrom().equals("-1")){
            sql.append(" AND bl.FountasAndPinnellSortable >= ").append(toNumericLiteral(pk.getFountasPinnellFrom()));
        }
        if(!pk.getFountasPinnellTo().equals("-1")){
            sql.append("  AND bl.FountasAndPinnellSortable <= ").append(toNumericLiteral(pk.getFountasPinnellTo()));
        }
        sql.append(")\r\n");
        if(pk.isUseFountasService()) {
            sql.append("  OR\r\n");
            sql.append("   EXISTS (SELECT * FROM FountasBibMasterJoin fbmj JOIN FountasData fd ON fd.FountasID = fbmj.FountasID AND fbmj.BibID = bm.BibID");
            if(!pk.getFountasPinnellFrom().equals("-1")){
                sql.append(" AND fd.FountasLevelSortable >= ").append(toNumericLiteral(pk.getFountasPinnellFrom()));
            }
            if(!pk.getFountasPinnellTo().equals("-1")){
                sql.append(" AND fd.FountasLevelSortable <= ").append(toNumericLiteral(pk.getFountasPinnellTo()));
            }
            sql.append(")\r\n");            
        }
        sql.append(")\r\n");
        return sql.toString();
    }

    private static String toNumericLiteral(String value) {
        // Parses and reprints the value so only a plain number enters the SQL, e.g. " 1.5E3 "
        // becomes "1500"; text that is not a number throws NumberFormatException, which
        // loadTopTitles catches.
        return new BigDecimal(value.trim()).toPlainString();
    }
    /**
     * Builds a where/join clause for a call number range limit query.
     * 
     * @param pk the key holding the call number range
     * @return A String of the where or join clause to limit by call numbers.
     */
    private String buildCallNumberLimitingQuery(TopTitlesPK pk) {
        StringBuffer sql = new StringBuffer();
        // Both bounds give a BETWEEN whose upper end uses the upper-limit sortable form of the end
        // call number; one bound gives >= or <=; no bound gives an empty string. Values are
        // written as N'...' Unicode literals.
        if(!StringHelper.isEmpty(pk.getStartingCallNumber()) &&
           !StringHelper.isEmpty(pk.getEndingCallNumber()) ) {
            sql.append("AND EXISTS (\r\n")
                .append("    SELECT * FROM CopyArchive c1\r\n")
                .append("    WHERE c1.CopyID = c.CopyID\r\n")
                .append("    AND c1.SiteID = ").append(pk.getSiteID()).append("\r\n") 
                .append("    AND c1.SortableCallNumber BETWEEN N'")
                .append(QueryBuffer.makeSafeSQLString(new CallNumber(pk.getStartingCallNumber()).getSortableCallNumber())).append("'   AND N'")
                .append(QueryBuffer.makeSafeSQLString(new CallNumber(pk.getEndingCallNumber()).getSortableCallNumberForUpperLimitQuery()))
                .append("'\r\n")
                .append(")");
        } else if(!StringHelper.isEmpty(pk.getStartingCallNumber()) &&
                  StringHelper.isEmpty(pk.getEndingCallNumber())) {
                sql.append("AND EXISTS (\r\n")
                    .append("    SELECT * FROM CopyArchive c1\r\n")
                    .append("    WHERE c1.CopyID = c.CopyID\r\n")
                    .append("    AND c1.SiteID = ").append(pk.getSiteID()).append("\r\n") 
                .append("    AND c1.SortableCallNumber >= N'")
                .append(QueryBuffer.makeSafeSQLString(new CallNumber(pk.getStartingCallNumber()).getSortableCallNumber()))
                .append("'\r\n")
                .append(")");
        } else if(StringHelper.isEmpty(pk.getStartingCallNumber()) &&
                  !StringHelper.isEmpty(pk.getEndingCallNumber())) {
            sql.append("AND EXISTS (\r\n")
                    .append("    SELECT * FROM CopyArchive c1\r\n")
                    .append("    WHERE c1.CopyID = c.CopyID\r\n")
                    .append("    AND c1.SiteID = ").append(pk.getSiteID()).append("\r\n") 
                    .append("    AND c1.SortableCallNumber <= N'")
                    .append(QueryBuffer.makeSafeSQLString(new CallNumber(pk.getEndingCallNumber()).getSortableCallNumberForUpperLimitQuery()))
                    .append("'\r\n")
                    .append(")");
        } 

        return sql.toString();
    }

    /**
     * Applies the same range rules as buildCallNumberLimitingQuery, but as a bare condition on a
     * copy table already in scope rather than an EXISTS over CopyArchive c1.
     */
    private String buildZeroCircCallNumberCondition(String copyAlias, TopTitlesPK pk){
        StringBuffer sql = new StringBuffer ();
        // "c1" becomes the prefix "c1."; an empty alias adds no prefix.
        copyAlias = StringHelper.isEmpty(copyAlias) ? "" : copyAlias + ".";

        if(!StringHelper.isEmpty(pk.getStartingCallNumber()) &&
           !StringHelper.isEmpty(pk.getEndingCallNumber()) ) {
            sql.append("    AND SortableCallNumber BETWEEN N'")
                .append(QueryBuffer.makeSafeSQLString(new CallNumber(pk.getStartingCallNumber()).getSortableCallNumber()))
                      .append("'   AND N'")
                      .append(QueryBuffer.makeSafeSQLString(new CallNumber(pk.getEndingCallNumber()).getSortableCallNumberForUpperLimitQuery()))
                      .append("'\r\n");

        } else if(!StringHelper.isEmpty(pk.getStartingCallNumber()) &&
                  StringHelper.isEmpty(pk.getEndingCallNumber())) {
            sql.append("    AND " +copyAlias +"SortableCallNumber >= N'")
                .append(QueryBuffer.makeSafeSQLString(new CallNumber(pk.getStartingCallNumber()).getSortableCallNumber()))
                .append("'\r\n");

        } else if(StringHelper.isEmpty(pk.getStartingCallNumber()) &&
                  !StringHelper.isEmpty(pk.getEndingCallNumber())) {
            sql.append("    AND " +copyAlias +"SortableCallNumber <= N'")
                .append(QueryBuffer.makeSafeSQLString(new CallNumber(pk.getEndingCallNumber()).getSortableCallNumberForUpperLimitQuery()))
                .append("'\r\n");
        }

        return sql.toString();

    }

    /**
     * Binds window start and end to the next two parameters and returns the next free index; e.g.
     * index 1 with timeframe 1 and 3 units sets parameter 1 to three months before endOfNow and
     * parameter 2 to endOfNow, returning 3. Timeframe 0 counts years, 1 months and 2 days; other
     * IDs bind nothing and return the index unchanged.
     */
    private int makeSQLLimiterByTimeframe(PreparedStatement stmt,
                                          int startingParam, TopTitlesPK pk)
        throws SQLException{
        int timeframeUnits = pk.getTimeframeUnits();

        Timestamp endOfNow = TimestampHelper.getNow(true);
        switch(pk.getTimeframeID()) {
        case 0:
            stmt.setTimestamp(startingParam++, TimestampHelper.addYears(endOfNow, timeframeUnits * -1));
            stmt.setTimestamp(startingParam++, endOfNow);
            break;
        case 1:
            stmt.setTimestamp(startingParam++, TimestampHelper.addMonths(endOfNow, timeframeUnits * -1));
            stmt.setTimestamp(startingParam++, endOfNow);
            break;
        case 2:
            stmt.setTimestamp(startingParam++, TimestampHelper.addDays(endOfNow, timeframeUnits * -1));
            stmt.setTimestamp(startingParam++, endOfNow);
            break;
        default:
            break;
        }

        return startingParam;
    }


}
