package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.string.StringHelper;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * This string joins together all these fragments you pass into it then returns you the rebuilt query.
 * You can use this to change certain parts of a query. You could alter how it's ordered, change the
 * where clause, that'll let you change how it's returned
 */
public class QueryBuilder
{
    String select;
    String delete;
    List<String> selectCols = new ArrayList<String>();
    List<String> wheres = new ArrayList<String>();
    List<String> joins = new ArrayList<String>();
    List<String> froms = new ArrayList<String>();
    List<String> orderBys = new ArrayList<String>();

    public QueryBuilder select(final String newSelect)
    {
        select = "SELECT " + newSelect;
        return this;
    }

    public QueryBuilder delete(final String newDelete)
    {
        delete = "DELETE " + newDelete;
        return this;
    }


    public QueryBuilder delete()
    {
        delete = "DELETE ";
        return this;
    }

    public QueryBuilder selectColumn(final String selectCol)
    {
        selectCols.add(selectCol);
        return this;
    }

    public QueryBuilder from(final String fromClause)
    {
        froms.add(fromClause);
        return this;
    }

    public QueryBuilder from(final String fromClause, final String colAlias)
    {
        froms.add(fromClause + " " + colAlias);
        return this;
    }

    /**
     * This buffer holds the condition currently being built. Every andWhere variant appends to it
     * and then flushes it through endWhere.
     */
    StringBuilder thiswhere = new StringBuilder();

    public QueryBuilder andWhere(final String col, final String operator, final String newWhere)
    {
        thiswhere.append(col).append(" ").append(operator).append(" ");
        // Only String values pass through SQLHelper.makeSafeString. Numeric values are appended as
        // written, and a null Long is written as the text null.
        thiswhere.append(SQLHelper.makeSafeString(newWhere));
        return endWhere();
    }

    public QueryBuilder andWhere(final String col, final String newWhere)
    {
        thiswhere.append(col).append("=");
        thiswhere.append(SQLHelper.makeSafeString(newWhere));
        return endWhere();
    }

    public QueryBuilder andWhere(final String col, final Long newWhere)
    {
        thiswhere.append(col).append("=").append(newWhere);
        return endWhere();
    }

    public QueryBuilder andWhere(final String col, final long newWhere)
    {
        thiswhere.append(col).append("=").append(newWhere);
        return endWhere();
    }

    public QueryBuilder andWhere(final String col, final Timestamp timestamp)
    {
        // The value is written using Timestamp.toString inside quotes. For example, a value with
        // zero nanoseconds appears as '2024-03-05 09:07:04.0'.
        thiswhere.append(col).append("='").append(timestamp).append("'");
        return endWhere();
    }


    public QueryBuilder andWhereNotEqual(final String col, final Long newWhere)
    {
        thiswhere.append(col).append("<>").append(newWhere);
        return endWhere();
    }

    public QueryBuilder andWhereNotEqual(final String col, final String newWhere)
    {
        // This writes an N'...' literal with apostrophes doubled, followed by a trailing space.
        thiswhere.append(col).append("<> N'").append(makeSafeSQLString(newWhere)).append("' ");
        return endWhere();
    }

    public QueryBuilder andWhere(final String col, final int newWhere)
    {
        thiswhere.append(col).append("=").append(newWhere);
        return endWhere();
    }


    public QueryBuilder andWhere(final String entireWhereClause)
    {
        thiswhere.append(entireWhereClause);
        return endWhere();
    }

    /**
     * This adds whatever the buffer holds as one condition, even an empty string if called on its
     * own.
     */
    public QueryBuilder endWhere()
    {
        wheres.add(thiswhere.toString());

        // The buffer is reset so the next andWhere starts a fresh condition.
        thiswhere.setLength(0);
        return this;
    }

    public QueryBuilder orderBy(final String orderByCol)
    {
        orderBys.add(orderByCol);
        return this;
    }

    public QueryBuilder join(final String join)
    {
        joins.add(join);
        return this;
    }

    @Override
    public String toString()
    {
        // The tail is built first (WHERE, then ORDER BY), then joins are prepended. The
        // SELECT/DELETE/FROM front is assembled separately and inserted last.
        StringBuilder sql = new StringBuilder();

        // Handle the where clause
        for (String where : wheres)
        {
            if (sql.length() > 0)
            {
                sql.append("\n AND ");
            }
            sql.append(where);
        }
        if (wheres.size() > 0)
        {
            sql.insert(0, "\nWHERE ");
        }

        // Handle the order bys
        if (orderBys.size() > 0)
        {
            StringBuilder orderBySb = catListWithCommas(orderBys);
            sql.append("\nORDER BY ").append(orderBySb);
        }

        // Handle the join clause
        for (int i = joins.size() - 1; i >= 0; i--)
        {
            // Joins are inserted at the front from last to first, so they come out in order of addition.
            // For example, join("A").join("B") yields "\nA\nB\nWHERE ...".
            sql.insert(0, "\n" + joins.get(i));
        }

        // Now start attacking the front piece and work our way back
        StringBuilder frontOfQuery = new StringBuilder();


        // Handle the deletes
        if (delete != null)
        {
            // The delete text goes in first, and a select clause is then inserted in front of it.
            frontOfQuery.insert(0, delete);
        }

        // Handle select clause
        if (selectCols.size() > 0)
        {
            StringBuilder selectsb = new StringBuilder();
            StringBuilder sb = new StringBuilder();

            // When columns were added through selectColumn, the select() text is ignored.
            sb = catListWithCommas(selectCols);

            sb.insert(0, "SELECT ");
            selectsb.append(sb.toString());

            frontOfQuery.insert(0, sb);
        }
        else if (select != null)
        {
            frontOfQuery.insert(0, select);
        }

        // Do from now, need that to follow select.
        if (froms.size() > 0)
        {
            frontOfQuery.append("\nFROM ").append(catListWithCommas(froms));
        }

        // Now put frontOfQuery portion back into the entire query.
        if (frontOfQuery.length() > 0)
        {
            sql.insert(0, frontOfQuery);
        }


        return sql.toString();
    }

    /**
     * Items are joined with a bare comma and no space. An empty list yields an empty builder.
     */
    protected StringBuilder catListWithCommas(List<String> list)
    {
        StringBuilder sb = new StringBuilder();
        for (String selectCol : list)
        {
            if (sb.length() > 0)
            {
                sb.append(",");
            }
            sb.append(selectCol);
        }
        return sb;
    }

    public String asQuery()
    {
        return toString();
    }

    /**
     * Gets a string that can be used in SQL queries directly. Strings are quoted as N'...'
     * with apostrophes doubled, other objects use their toString with apostrophes doubled,
     * and null becomes the literal NULL.
     *
     * @return Returns a string that can be used in sql
     */
    public static String makeSafeSQLNullableString(final Object obj)
    {
        String result = "";

        // Null is not an instance of String, so a null argument always takes the else branch and
        // yields NULL.
        if (obj instanceof String)
        {
            result = obj == null ? "NULL" : "N'" + makeSafeSQLString((obj).toString()) + "'";
        }
        else
        {
            // Non-string values are left unquoted, for example 42 becomes 42.
            result = (obj == null ? "NULL" : makeSafeSQLString(obj.toString()));
        }

        return result;
    }

    /**
     * Gets a string safe for database queries by doubling its apostrophes.
     * @param term A string that may or may not contain apostrophes or be null.
     * @return A string with two apostrophes for every one it had before, or null if term was null.
     */
    public static String makeSafeSQLString(final String term)
    {
        String result = null;
        if (term != null)
        {
            // For example, O'Brien becomes O''Brien.
            result = StringHelper.stringReplace(term, "'", "''");
        }
        return result;
    }

    /** An INSERT of one row, whose text is the statement itself. */
    public static class Insert extends InsertQueryBuilder
    {
        public Insert(final String tableName)
        {
            super(tableName);
        }

        public String toString()
        {
            return asQuery();
        }
    }
}
