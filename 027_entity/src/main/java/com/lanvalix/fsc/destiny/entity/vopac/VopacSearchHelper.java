package com.lanvalix.fsc.destiny.entity.vopac;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.ElapsedTime;
import com.lanvalix.fsc.destiny.util.ObjectHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * <p>Collection for methods that allow for the retrieval of entities from the
 * database for use by the Vopac.</p>
 *
 *
 */
public class VopacSearchHelper {

    /** The standard DestinyLogger */
    protected final static DestinyLogger logger =
            new DestinyLogger("VopacSearchHelper",
                    VopacSearchHelper.class);

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private VopacSearchHelper() {
    }

    /**
     * The method to get the list of bibIDs based on the circ and headings query,
     * topped up by the headings-only query when too few are found
     *
     * @param conn the database connection to query with
     * @param bibID the bib ID we are searching with
     * @param siteID the siteID to filer suggestions by
     * @param numRecordsReturned the number of records desired
     * @throws BaseException if a SQL error occurs in either query
     * @return the list of bibIDs
     */
    public static List<Long> getBacoForBibID(Connection conn, Long bibID, Long siteID, int numRecordsReturned) throws BaseException {
        List<Long> bibIDs = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // A non-blank system property replaces the built-in query. It must accept the same three
        // parameters in the same order: bibID, then siteID twice.
        String sql = System.getProperty("PROPERTY_BACO_FOR_BIBID_SQL_STRING");
        // Caps how many heading-matched bibs are ranked before the checkout join. The value is
        // concatenated into the SQL text, so it must be a plain integer.
        String topXHeadings = System.getProperty("PROPERTY_BACO_TOP_X_HEADINGS", "500");

        // These counters and timers only feed the final debug message and are only updated when
        // debug logging is on.
        int headingsSuggestionsFound = 0; // testing
        int circAndHeadingsSuggestionsFound = 0; // testing
        ElapsedTime circHeadingTimer = new ElapsedTime(); // testing
        ElapsedTime headingTimer = new ElapsedTime(); // testing

        try {
            // first get people who checked out this book and the headings with
            // the highest normalized scores, and which other bibs they have checked out
            // and order them by their heading scores and number of checkouts
            if (StringHelper.isEmptyOrWhitespace(sql)) {
                // Ranks only when the bib has headings of the listed tag types and has been
                // checked out within the last year. Otherwise the query returns a single NULL
                // BibID row. Weight is checkouts times shared headings, so 3 checkouts with 4
                // shared headings gives 12. Ties are ordered by title sort key.
                sql =
                        "DECLARE @1YearAgo DATETIME;\r\n" +
                        "SET @1YearAgo = DateAdd(year, -1, circcatadmin.getDestinyDate(getUTCDate()));\r\n" +
                        "DECLARE @BibID INT SET @BibID = ?\r\n" +
                        "IF EXISTS \r\n" +
                        "   (\r\n" +
                        "      SELECT 1 \r\n" +
                        "      FROM circcatadmin.bibheadings \r\n" +
                        "      WHERE bibID = @BibID \r\n" +
                        "         AND TagType IN (7, 3, 4) \r\n" +
                        "   )\r\n" +
                        "   BEGIN\r\n" +
						"   IF EXISTS \r\n" +
						"      (\r\n" +
						"         SELECT 1 \r\n" +
						"         FROM circcatadmin.audit \r\n" +
						"         WHERE Created > @1YearAgo\r\n" +
						"            AND TransType = 1\r\n" +
						"            AND BibID = @BibID\r\n" +
						"      ) \r\n" +
						"      BEGIN\r\n" +
					"SELECT bm.BibID, bm.Title, bm.TitleSortKey, CheckoutCount * HeadingCount AS Weight\r\n" +
					"FROM (\r\n" +
					"    SELECT TOP " + numRecordsReturned + " MatchedHeadings.BibID, COUNT(*) AS CheckoutCount, MAX(HeadingCount) AS HeadingCount\r\n" +
					"    FROM (\r\n" +
					"        SELECT TOP " + topXHeadings + " bh1.BibID, COUNT(*) AS HeadingCount \r\n" +
					"        FROM CircCatAdmin.BibHeadings AS bh\r\n" +
					"        JOIN CircCatAdmin.BibHeadings bh1 ON bh1.SearchKey = bh.SearchKey AND bh1.TagType = bh.TagType and bh1.CollectionType = bh.CollectionType\r\n" +
					"        JOIN CircCatAdmin.SiteBib sb on sb.bibID = bh.bibID AND sb.siteID=?\r\n" + // 2nd parameter: siteID
					"        WHERE bh.bibID = @BibID\r\n" +
					"        AND bh.CollectionType = " + 0 + "\r\n" +
					"        AND bh.TagType IN (" + 7 + ", " + 3 + ", " + 4 + ") \r\n" +
					"        AND bh1.BibID <> @BibID \r\n" +
					"        GROUP BY bh1.BibID\r\n" +
					"        ORDER BY HeadingCount DESC\r\n" +
					"    ) AS MatchedHeadings\r\n" +
					"    JOIN Audit auditMatchingBibs WITH (INDEX (audit_patron_idx)) ON AuditMatchingBibs.BibID = MatchedHeadings.BibID\r\n" +
					"    JOIN CircCatAdmin.SiteBib sb on sb.bibID = AuditMatchingBibs.bibID AND sb.siteID=? AND sb.hideFromPatron = 0\r\n" + // 3rd parameter: siteID
					"    JOIN CircCatAdmin.Audit auditForMyBib on  auditForMyBib.PatronID = auditMatchingBibs.PatronID\r\n" +
					"        WHERE AuditForMyBib.Created > @1YearAgo\r\n" +
					"          AND AuditForMyBib.TransType = " + 1 + "\r\n" +
					"          AND AuditForMyBib.TransModifier = " + 0 + "\r\n" +
					"          AND AuditForMyBib.BibID = @BibID\r\n" +
					"          AND AuditForMyBib.CollectionType = " + 0 + "\r\n" +
					"    \r\n" +
					"    AND auditMatchingBibs.TransType = " + 1 + "\r\n" +
					"    AND auditMatchingBibs.TransModifier = " + 0 + "\r\n" +
					"    AND auditMatchingBibs.Created > @1YearAgo\r\n" +
					"    AND auditMatchingBibs.CollectionType = " + 0 + "\r\n" +
					"    GROUP BY MatchedHeadings.BibID\r\n" +
					") AS Wrapper\r\n" +
					"JOIN BibMaster bm ON bm.BibID = Wrapper.BibID\r\n" +
					"ORDER BY Weight DESC, TitleSortKey\r\n" +
					"      END ELSE SELECT NULL AS BibID\r\n" +
					"   END ELSE SELECT NULL AS BibID";
            }
            if( logger.isDebugEnabled() )
                circHeadingTimer.start();

            // Parameter indexes follow the placeholders: 1 is the bib, 2 and 3 are the site.
            stmt = conn.prepareStatement(sql);
            stmt.setLong(1, bibID);
            stmt.setLong(2, siteID);
            stmt.setLong(3, siteID);

            rs = stmt.executeQuery();
            // Stops at numRecordsReturned even if an overriding query returns more rows than that.
            while (rs.next() && bibIDs.size() < numRecordsReturned) {
                Long resultBibID = ObjectHelper.makeLongFromObject(rs.getObject("BibID"));
                // Skips the NULL row the query returns for a bib with no matching headings or
                // recent checkouts.
                if (resultBibID != null) { // This is to catch records where the bib had not circs at all and the above statement return NULL
                    bibIDs.add(resultBibID);
                    if( logger.isDebugEnabled() ) // testing
                        ++circAndHeadingsSuggestionsFound; // testing
                }
            }
            if( logger.isDebugEnabled() ) // testing
                circHeadingTimer.stop(); // testing
        } catch (SQLException sqlEX) {
            throw new BaseException("Error getting the Baco List of IDs for bibID: " + bibID
                    + " SQL: " + sql, sqlEX);
        } catch (Exception badEx) {
            // Anything other than a SQLException is only logged. Whatever was collected so far is
            // kept and the headings-only query still runs.
            logger.error("Caught exception looking for Baco list. "
                    + "Trying by headings, but here are the details: "
                    + bibID + " SQL: " + sql + " " + StringHelper.exceptionToString(badEx));
        } finally {
            // Closes the first query's objects before the variables are reused for the second
            // query.
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }

        // if we still need just do BacoForHeadings, but exclude bibIDs already present
        try {
            // The headings-only query runs only when the first query came up short. This includes
            // when it returned nothing or failed with a non-SQL exception.
            if (bibIDs.size() < numRecordsReturned ) {
                sql = System.getProperty("PROPERTY_BACO_FOR_HEADINGS_BIBID_SQL_STRING");
                if (StringHelper.isEmptyOrWhitespace(sql)) {
                    // Asks for twice the shortfall because rows already in the list are skipped
                    // below. With 10 wanted and 4 found, TOP is 2 * 6 = 12. Unlike the first
                    // query, both the source bib and each match must be visible to patrons at the
                    // site.
                    sql =
                            "DECLARE @BibID INT SET @BibID = ?\r\n" +
                            "DECLARE @SiteID INT SET @SiteID = ?\r\n" +
                            "IF EXISTS \r\n" +
                            "   (\r\n" +
                            "      SELECT 1 \r\n" +
                            "      FROM circcatadmin.bibheadings \r\n" +
                            "      WHERE bibID = @BibID \r\n" +
                            "         AND TagType IN (7, 3, 4) \r\n" +
                            "   )\r\n" +
                            "   BEGIN\r\n" +
                            "SELECT TOP " + 2 * ( numRecordsReturned - bibIDs.size() ) + " bm.BibID, bm.Title, bm.TitleSortKey, HeadingCount AS Weight\r\n" +
                            "FROM (\r\n" +
                            "    SELECT TOP " + topXHeadings + " bh1.BibID, COUNT(*) AS HeadingCount \r\n" +
                            "    FROM CircCatAdmin.BibHeadings AS bh\r\n" +
                            "    JOIN CircCatAdmin.BibHeadings bh1 ON bh1.SearchKey = bh.SearchKey AND bh1.TagType = bh.TagType and bh1.CollectionType = bh.CollectionType\r\n" +
                            "    JOIN CircCatAdmin.SiteBib sb on sb.bibID = bh.bibID AND sb.siteID=@SiteID AND sb.hideFromPatron = 0\r\n" +
                            "    JOIN CircCatAdmin.SiteBib sbNoHide ON sbNoHide.bibID = bh1.bibID AND sbNoHide.siteID = @SiteID AND sbNoHide.hideFromPatron = 0\r\n" +
                            "    WHERE bh.bibID = @BibID\r\n" +
                            "    AND bh.CollectionType = " + 0 + "\r\n" +
                            "    AND bh.TagType IN (" + 7 + ", " + 3 + ", " + 4 + ") \r\n" +
                            "    AND bh1.BibID <> @BibID \r\n" +
                            "    GROUP BY bh1.BibID\r\n" +
                            "    ORDER BY HeadingCount DESC\r\n" +
                            ") AS MatchedHeadings\r\n" +
                            "JOIN BibMaster bm ON bm.BibID = MatchedHeadings.BibID\r\n" +
                            "ORDER BY Weight DESC, TitleSortKey\r\n" +
                            "END ELSE SELECT NULL AS BibID";
                }
                if( logger.isDebugEnabled() ) // testing
                    headingTimer.start(); // testing

                // The second query binds only the bib (1) and then the site (2). An overriding SQL
                // from the system property must match that.
                stmt = conn.prepareStatement(sql);
                stmt.setLong(1, bibID);
                stmt.setLong(2, siteID);
                rs = stmt.executeQuery();


                while (rs.next() && bibIDs.size() < numRecordsReturned) {
                    Long resultBibID = ObjectHelper.makeLongFromObject(rs.getObject("BibID"));
                    // Prevents a bib found by the first query from being added twice.
                    if (resultBibID != null && !bibIDs.contains(resultBibID)) {
                        bibIDs.add(resultBibID);
                        if( logger.isDebugEnabled() ) // testing
                            ++headingsSuggestionsFound; // testing
                    }
                }
                if( logger.isDebugEnabled() ) // testing
                    headingTimer.stop(); // testing
            }
        } catch (SQLException sqlEX) {
            throw new BaseException("Error getting BACO headings for bibID: " + bibID
                    + " SQL: " + sql, sqlEX);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }

        // testing and tuning
        logger.debug("Total suggestions: " + bibIDs.size() + " (" + circAndHeadingsSuggestionsFound + " circ/headings, "
                + headingsSuggestionsFound + " headings) for bibID " + bibID + " on siteID " + siteID
                + ". circ/heading query time: " + circHeadingTimer.getElapsedTime(true) + ", heading query time: "
                + headingTimer.getElapsedTime(true));
        // Holds at most numRecordsReturned IDs in ranked order, first-query results first. The
        // list may be empty.
        return bibIDs;
    }


    /**
     * This sets the a context property with the suggestions for the purpose of
     * outputting them for an automated test to process.
     * @param bibs the suggested bibs, or null to remove the property
     */
    public static void setSuggestedTitles_testOnly(List bibs) {
        // Stored on the current thread's user context, so it is visible only to work running on
        // this thread.
        UserContext userContext = UserContext.getMyThreadUserContext();

        if (bibs != null) {
            // Stored as one comma-separated string rather than as the list itself.
            userContext.putObject("TITLE_SUGGESTIONS",
                    StringHelper.convertListToStringWithSeparator(bibs, ","));
        } else {
            userContext.remove("TITLE_SUGGESTIONS");
        }
    }
}
