package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class KeywordSearchFacadeBean extends SessionBase implements KeywordSearchFacade, KeywordSearchFacadeLocal
{
    /** the heading rows of the 035 system control numbers (BibMaster writes them) */
    private static final int SYSTEM_CONTROL_TAG = 35;

    @Override
    public Long performSystemControlNumberSearch(String controlNumber) throws BaseException
    {
        if (StringHelper.isEmptyOrWhitespace(controlNumber)) {
            return null;
        }
        String wanted = withoutLeadingZeros(withoutPrefix(controlNumber));
        List<String> prefixes = new ArrayList<String>();
        for (String p : DestinySystemProperties.getStringSystemProperty(MarcHelper.VALID_SYSTEM_CONTROL_PREFIXES, "(OCoLC)").split(",")) {
            if (p.trim().length() > 0) {
                prefixes.add(withoutParentheses(p.trim()));
            }
        }
        PooledConnection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            conn = new PooledConnection();
            stmt = conn.prepareStatement("SELECT BibID, SearchKey FROM BibHeadings WHERE TagNumber = ? AND CollectionType = 0"
                + " AND SearchKey LIKE ? ORDER BY BibID");
            stmt.setInt(1, SYSTEM_CONTROL_TAG);
            stmt.setString(2, "%" + wanted);
            rs = stmt.executeQuery();
            while (rs.next()) {
                String key = rs.getString(2).trim();
                String number = withoutPrefix(key);
                // a number stored with its prefix counts only under a configured prefix
                if (number.length() < key.length()
                    && !prefixes.contains(withoutParentheses(key.substring(0, key.length() - number.length()).trim()))) {
                    continue;
                }
                if (wanted.equals(withoutLeadingZeros(number))) {
                    return Long.valueOf(rs.getLong(1));
                }
            }
            return null;
        } catch (SQLException ex) {
            throw new BaseException("Failed to search the system control number " + controlNumber, ex);
        } finally {
            DbUtilCommon.closeNoThrow(rs, stmt, conn);
        }
    }

    /** "(OCoLC) 00045678" gives "00045678" */
    private static String withoutPrefix(String controlNumber)
    {
        String s = controlNumber.trim();
        int close = s.indexOf(')');
        return s.startsWith("(") && close > 0 ? s.substring(close + 1).trim() : s;
    }

    private static String withoutParentheses(String prefix)
    {
        return prefix.startsWith("(") && prefix.endsWith(")") ? prefix.substring(1, prefix.length() - 1).trim() : prefix;
    }

    private static String withoutLeadingZeros(String number)
    {
        int i = 0;
        while (i < number.length() - 1 && number.charAt(i) == '0') {
            i++;
        }
        return number.substring(i);
    }
}
