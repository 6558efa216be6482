/*
 * Supplies the EJBHelper builder that turns a result row into an OAuthUserPK.
 * OAuthConsumer.preRemove passes this builder along with a query that selects the ConsumerID and
 * UserID columns.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This class provides helpers to model OAuthUser attributes.
 */
public class OAuthUserSpecs {

    /**
     * A helper to define the primary key(s).
     */
    public static final EJBHelper.ResultSetToPrimaryKeyBuilder primaryKeyBuilder =
        new PrimaryKeyBuilder();

    private static final class PrimaryKeyBuilder
    implements EJBHelper.ResultSetToPrimaryKeyBuilder, Serializable {

        private static final long serialVersionUID = 1L;

        public OAuthUserPK buildPrimaryKey(ResultSet rs) throws SQLException {
            // Each column is read with getInt and widened to Long, so a row of 12 and 40 gives new
            // OAuthUserPK(12L, 40L).
            Long consumerID = new Long(rs.getInt("ConsumerID"));
            Long userID = new Long(rs.getInt("UserID"));
            return new OAuthUserPK(consumerID, userID);
        }
        public String getTableName() {
            return "OAuthUser";
        }
        public String getPrimaryKeyColumnNamesCommaDelimited() {
            // The column names here and the ones read in buildPrimaryKey must match the OAuthUser
            // table.
            return "ConsumerID, UserID";
        }
    }
}
