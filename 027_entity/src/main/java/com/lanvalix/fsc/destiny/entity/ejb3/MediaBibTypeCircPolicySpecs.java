/*
 * Supplies EJBHelper with a shared builder that turns a JDBC row from the MediaBibTypeCircPolicy
 * table into a MediaBibTypeCircPolicyPK, along with the table name and the key column list it
 * reads.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MediaBibTypeCircPolicySpecs {
        
    public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder = new PrimaryKeyBuilder();

    private static final class PrimaryKeyBuilder implements EJBHelper.ResultSetToPrimaryKeyBuilder 
    {
        public MediaBibTypeCircPolicyPK buildPrimaryKey(ResultSet rs) throws SQLException 
        {
            // getLong returns 0 for a SQL NULL, so a missing SiteID becomes a key with site 0
            // rather than null.
            Long siteID = new Long(rs.getLong("SiteID"));
            int bibType = rs.getInt("BibType");
            return new MediaBibTypeCircPolicyPK(siteID, bibType);
        }

        public String getTableName() 
        {            
            return "MediaBibTypeCircPolicy";
        }

        public String getPrimaryKeyColumnNamesCommaDelimited() 
        {
            return "SiteID, BibType";
        }
    }
}
