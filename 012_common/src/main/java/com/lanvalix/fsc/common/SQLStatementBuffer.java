/*
 * Builds SQL text in one of two modes chosen at construction, with placeholders as the default:
 * values either become ? placeholders collected in params or are written inline as escaped
 * literals. loadStatement then binds the collected values onto a PreparedStatement in order and
 * returns the next free index, so several buffers can fill consecutive placeholders of one
 * statement.
 */
package com.lanvalix.fsc.common;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SQLStatementBuffer
{    
    private boolean prepStmt;
    private StringBuffer sql;
    private List params;
    
    public SQLStatementBuffer()
    {
        this(true);
    }
    
    public SQLStatementBuffer(boolean substitute)
    {
        this.prepStmt = substitute;
        this.sql = new StringBuffer();
        this.params = new ArrayList();
    }
    
    public String toString()
    {
        return getSql();
    }
    
    public String getSql()
    {
        return sql.toString();
    }
    
    public void setSql(String sql)
    {
        // Replaces only the text; the collected params stay, so their count must still match the
        // placeholders in the new text.
        this.sql = new StringBuffer(sql);
    }
    
    public List getParams()
    {
        return params;
    }
    
    public void setParams(List params)
    {
        this.params = params;
    }
    
    public boolean isPrepStmt()
    {
        return prepStmt;
    }
    
    public void setPrepStmt(boolean substitute)
    {
        this.prepStmt = substitute;
    }
    
    public int loadStatement(PreparedStatement statement) throws SQLException
    {
        return loadStatement(1, statement);
    }

    /**
     * Strings, Integers and Longs use their typed setters, and anything else is bound as its
     * toString; starting at 1 with three params returns 4, the index for the next buffer's values.
     */
    public int loadStatement(int index, PreparedStatement statement) throws SQLException
    {
        if ( QueryBuffer.SHOW_QUERY_IN_SQL_PROFILER ) {
            // The text sent here still holds ? placeholders, not the values.
            QueryBuffer.sendQueryAndStackTraceToSQLServer(statement.getConnection(), toString());
        }
        
        for (Iterator iterator = params.iterator(); iterator.hasNext();)
        {
            Object param = iterator.next();
            
            if (param instanceof String)
            {
                statement.setString(index++, param.toString());
            }
            else if (param instanceof Integer)
            {
                statement.setInt(index++, ((Integer)param).intValue());
            }
            else if (param instanceof Long)
            {
                statement.setLong(index++, ((Long)param).longValue());
            }
            else
            { 
                // A null param reaches this branch, and its toString call throws
                // NullPointerException.
                statement.setString(index++, param.toString());
            }
        }
        
        return index;
    }
    
    public int length()
    {
        return sql.length();
    }
    
    public SQLStatementBuffer append(String sqlStatement)
    {
        sql.append(sqlStatement);
        return this;
    }
    
    public SQLStatementBuffer appendValue(int value)
    {
        return appendValue(new Integer(value));
    }

    public SQLStatementBuffer appendValue(long value)
    {
        return appendValue(new Long(value));
    }
    
    public SQLStatementBuffer appendValueForLIKEClause(String preWildcardOrNull, String value, String postWildcardOrNull)
    {
        // Only the value is escaped, so the wildcards stay active: a prefix of % with a_b gives
        // %a[_]b. Quotes are doubled only in inline mode, since a bound value is never parsed as
        // SQL.
        String fullValue = (preWildcardOrNull  == null ? "" : preWildcardOrNull) +
                           QueryBuffer.makeSafeSQLLIKEString(value, isPrepStmt()) +
                           (postWildcardOrNull == null ? "" : postWildcardOrNull);
        if (isPrepStmt())
        {
            getParams().add(fullValue);
            sql.append("?");
        }
        else
        {
            sql.append("N'").append(fullValue).append("'");
        }
        
        return this;
    }
    
    public SQLStatementBuffer appendValue(Object value)
    {
        if (isPrepStmt())
        {
            getParams().add(value);
            sql.append("?");
        }
        else
        {
            if (value instanceof String)
            {
                sql.append("N'").append(QueryBuffer.makeSafeSQLString((String)value)).append("'");
            }
            else
            {
                // Non-string values are written with their toString, so null appears as null
                // without quotes.
                sql.append(value);
            }
        }

        return this;
    }
    
    public SQLStatementBuffer append(SQLStatementBuffer sqlSub)
    {
        sql.append(sqlSub.getSql());
        // The sub-buffer's values follow this buffer's, matching the order of their placeholders
        // in the appended text.
        params.addAll(sqlSub.getParams());
        return this;
    }
}
