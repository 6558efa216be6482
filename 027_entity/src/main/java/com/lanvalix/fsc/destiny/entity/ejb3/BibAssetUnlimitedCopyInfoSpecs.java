/*
 * Holds a shared key builder that turns a result-set row of the BibAssetUnlimitedCopyInfo table
 * into a composite key, and that also reports the table name and key columns. The private
 * constructor keeps the class from being instantiated.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BibAssetUnlimitedCopyInfoSpecs
{
    private BibAssetUnlimitedCopyInfoSpecs()
    {
    }

    public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder = new PrimaryKeyBuilder();

    private static final class PrimaryKeyBuilder
        implements EJBHelper.ResultSetToPrimaryKeyBuilder, Serializable
    {
        private static final long serialVersionUID = 1L;

        @Override
        public BibAssetUnlimitedCopyInfoPK buildPrimaryKey(ResultSet rs)
            throws SQLException
        {
            // Both columns are read with getInt and then widened to Long; a SQL NULL reads as 0
            // under JDBC, so it yields 0 rather than null.
            Long bibID = new Long(rs.getInt("BibID"));
            Long siteID = new Long(rs.getInt("SiteID"));

            return new BibAssetUnlimitedCopyInfoPK(bibID, siteID);
        }

        public String getTableName()
        {
            return "BibAssetUnlimitedCopyInfo";
        }

        public String getPrimaryKeyColumnNamesCommaDelimited()
        {
            // Listed in the same order in which buildPrimaryKey reads the columns.
            return "BibID, SiteID";
        }
    }

}
