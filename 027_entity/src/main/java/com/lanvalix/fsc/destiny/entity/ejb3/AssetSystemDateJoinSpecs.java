/*
 * Gives EJBHelper the table name, key columns and row-to-key conversion for AssetSystemDateJoin,
 * and looks up a site's default system date.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.sql.ResultSet;
import java.sql.SQLException;

import javax.ejb.FinderException;

public class AssetSystemDateJoinSpecs {
    private static final class PrimaryKeyBuilder implements EJBHelper.ResultSetToPrimaryKeyBuilder {
        private PrimaryKeyBuilder() {}

        public AssetSystemDateJoinPK buildPrimaryKey(ResultSet rs) throws SQLException {
            // getLong yields 0 for SQL NULL, so a null column becomes a key part of 0.
            Long siteID = new Long(rs.getLong("SiteID"));
            Long assetTemplateID = new Long(rs.getLong("AssetTemplateID"));
            return new AssetSystemDateJoinPK(siteID, assetTemplateID);
        }

        public String getTableName() {
            return "AssetSystemDateJoin";
        }

        /**
         * Lists the columns in the same order that buildPrimaryKey reads them.
         */
        public String getPrimaryKeyColumnNamesCommaDelimited() {
            return "SiteID, AssetTemplateID";
        }
    }

    public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder = new PrimaryKeyBuilder();
    
    public static Long defaultSystemDateIDForSite(Long siteID)throws FinderException{
    	// Reads this site's row with assetTemplateID 1 and returns its stored systemDateID, not
    	// the computed effective one, so the result can be null.
    	AssetSystemDateJoinPK key = new AssetSystemDateJoinPK(siteID, new Long(1L));
    	return AssetSystemDateJoin.findByPrimaryKey(key).getSystemDateID();
    }
}
