package com.lanvalix.fsc.destiny.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Currency lookups for the test objects that carry a price with a currency code.
 */
public final class CurrencyValueTestObjectHelper {

    private CurrencyValueTestObjectHelper() {
    }

    /** @return the ID of the currency unit of the ISO character code ("USD"), or null if none */
    public static Long currencyUnitIDForCharacterCode(Connection conn, String characterCode) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("SELECT CurrencyUnitID FROM CurrencyUnit WHERE CharacterCode = ?");
        ResultSet rs = null;
        try {
            stmt.setString(1, characterCode);
            rs = stmt.executeQuery();
            return rs.next() ? Long.valueOf(rs.getLong(1)) : null;
        }
        finally {
            DbUtil.closeNoThrow(rs, stmt, null);
        }
    }
}
