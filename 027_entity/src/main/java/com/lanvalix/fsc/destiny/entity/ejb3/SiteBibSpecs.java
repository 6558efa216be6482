package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;

/**
 * Static helpers for SiteBib rows. The class cannot be instantiated.
 */
public final class SiteBibSpecs {

    /**
     * Prevent Instantiation.
     */
    private SiteBibSpecs() {
    }

    /**
     * Allows the SiteBibCollection/Join to be created.
     * 
     * @param siteID
     *            The 'owning' siteID
     * @param bibID
     *            The ID bit is 'attached' to.
     * @return SiteBib EJB Reference.
     * @throws BaseException
     *             On Disallowed validations being performed.
     */
    public static SiteBib createInstance(final Long siteID, final Long bibID) throws BaseException {

        SiteBib obj = null;
        // Validation is left to SiteBib.create, which is what raises the BaseException.
        obj = SiteBib.create(siteID, bibID);
        return obj;
    }

    /**
     * Executes the given SQL (We don't care what it is as long as it is a select. It must contain the column names for
     * the SiteID and BibID.
     * 
     * @param conn
     *            The connection to use. This method will _NOT_ close the connection when it's finished.
     * @param sql
     *            A Select Statement which contains columns for SiteID and BibID.
     * @return Array of SiteBibPK Primary Keys.
     * @throws BaseException
     *             On SQL error.
     */
    public static SiteBibPK[] getPKList(final Connection conn, final String sql) throws BaseException {

        Statement stmt = null;
        ResultSet rs = null;
        // Keys are collected in the order the query returns them.
        final List list = new LinkedList();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);

            while (rs.next()) {
                // Columns are looked up by label, so the query must expose SITEID and BIBID under
                // those names (aliases count). getLong returns 0 for an SQL NULL, so a null column
                // becomes a key part of 0.
                final Long siteID = new Long(rs.getLong("SITEID"));
                final Long bibID = new Long(rs.getLong("BIBID"));
                list.add(new SiteBibPK(siteID, bibID));
            }

        } catch (final SQLException ex) {
            throw new BaseException("Error executing sql: " + sql, ex);
        } finally {
            // The result set is closed before its statement. The caller's connection stays open.
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }

        // An empty result gives a zero-length array, never null.
        return (SiteBibPK[]) list.toArray(new SiteBibPK[0]);
    }

    /**
     * Primary Key Builder Interface Implementation.
     */
    public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder = new PrimaryKeyBuilder();

    /**
     * Builds SiteBibPK values from rows of the sitebib table.
     */
    public final static class PrimaryKeyBuilder implements EJBHelper.ResultSetToPrimaryKeyBuilder {

        /**
         * @see com.lanvalix.fsc.destiny.util.EJBHelper.ResultSetToPrimaryKeyBuilder#buildPrimaryKey(java.sql.ResultSet)
         */
        @Override
        public SiteBibPK buildPrimaryKey(final ResultSet rs) throws SQLException {

            final Long siteID = new Long(rs.getLong("siteID"));
            final Long bibID = new Long(rs.getLong("bibID"));
            return new SiteBibPK(siteID, bibID);
        }

        /**
         * @see com.lanvalix.fsc.destiny.util.EJBHelper.ResultSetToPrimaryKeyBuilder#getPrimaryKeyColumnNamesCommaDelimited()
         */
        public String getPrimaryKeyColumnNamesCommaDelimited() {
            // Must name the same two columns that buildPrimaryKey reads.
            return "siteID, bibID";
        }

        /**
         * @see com.lanvalix.fsc.destiny.util.EJBHelper.ResultSetToPrimaryKeyBuilder#getTableName()
         */
        public String getTableName() {
            return "sitebib";
        }
    }
}
