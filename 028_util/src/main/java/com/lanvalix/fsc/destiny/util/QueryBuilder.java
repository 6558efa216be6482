package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.QueryBuffer;

/**
 * Builds a SELECT statement: "SELECT " + what, then each condition on its own line, the first after
 * WHERE and the others after AND. Text values are quoted for SQL, numbers written as they are.
 */
public class QueryBuilder {
    private final StringBuilder sql = new StringBuilder();
    private boolean hasWhere;

    public QueryBuilder select(String what) {
        sql.append("SELECT ").append(what);
        return this;
    }

    /** Adds a JOIN clause; call it before the conditions. */
    public QueryBuilder join(String join) {
        sql.append('\n').append(join);
        return this;
    }

    /** Adds the condition column=value. */
    public QueryBuilder andWhere(String column, Object value) {
        sql.append(hasWhere ? "\n AND " : "\nWHERE ").append(column).append('=').append(literal(value));
        hasWhere = true;
        return this;
    }

    private static String literal(Object value) {
        if (value == null) {
            return "NULL";
        }
        return value instanceof Number ? value.toString() : "'" + QueryBuffer.makeSafeSQLString(value.toString()) + "'";
    }

    /** @return the statement */
    public String asQuery() {
        return toString();
    }

    public String toString() {
        return sql.toString();
    }
}
