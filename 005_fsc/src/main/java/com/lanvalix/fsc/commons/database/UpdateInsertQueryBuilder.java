/*
 * Collects column/value pairs and WHERE terms for one table and renders them as SQL Server text:
 * an UPDATE, then IF @@ROWCOUNT=0, then an INSERT, so the insert runs only when the update changed
 * no rows. The add methods fill parallel lists whose indexes must line up. The where methods store
 * terms that are already rendered. Every builder method returns this, so calls chain. The as...
 * methods only read that state, so they can be called repeatedly and in any order. They either
 * inline literals through decorateValue or emit ? placeholders for a JDBC prepared statement.
 */
package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.database.types.Oid;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class UpdateInsertQueryBuilder {
    /****************************************************************************************
     *
     *    Builds Update query that does IF @@ROWCOUNT=0 INSERT .
     */
    String tableName;
    /**
     * The table name is spliced verbatim after UPDATE and INSERT INTO in every generated
     * statement.
     */
    public UpdateInsertQueryBuilder(String tableName) {
        this.tableName = tableName;
    }
    /**
     * Columns for the UPDATE SET list; entry i pairs with updatedValues entry i.
     */
    List<String> updatedColumns = new ArrayList<String>();
    /**
     * Receives names from both addColumn and addNonUpdatedColumn in call order, so the INSERT
     * column list can interleave the two kinds.
     */
    List<String> insertedColumns = new ArrayList<String>();
    /**
     * Parallel to insertedColumns. A value is added even when its column name is null. If every
     * name is null, the INSERT has no column list and the values are positional. Mixing null and
     * non-null names makes the sizes differ, and the render methods then return an error string.
     */
    List<Object> insertedValues = new ArrayList<Object>();
    List<Object> updatedValues = new ArrayList<Object>();
    List<String> wheres = new ArrayList<String>();

    /**
     * Adds a column that appears only in the INSERT, so a row matched by the UPDATE keeps its
     * existing value for it.
     */
    public UpdateInsertQueryBuilder addNonUpdatedColumn(String machineName, int value) {
        if (machineName!=null)
            insertedColumns.add(machineName);
        insertedValues.add(new Integer(value));
        return this;
    }

    public UpdateInsertQueryBuilder addNonUpdatedColumn(String columnName, String valueString) {
        if (columnName!=null)
            insertedColumns.add(columnName);
        // Strings pass through QueryBuilder.makeSafeSQLString here; decorateValue later wraps the
        // result in N'...'.
        insertedValues.add(QueryBuilder.makeSafeSQLString(valueString));
        return this;
    }

    public UpdateInsertQueryBuilder addNonUpdatedColumn(String col, Object value) {
        if (col!=null)
            insertedColumns.add(col);
        insertedValues.add(value);
        return this;
    }


    public UpdateInsertQueryBuilder addNonUpdatedColumn(String col, Timestamp value) {
        if (col!=null)
            insertedColumns.add(col);
        insertedValues.add(value);
        return this;
    }


    /**
     * Puts the value in both the SET list and the INSERT, so a matched row and a newly inserted
     * row get the same value.
     */
    public UpdateInsertQueryBuilder addColumn(String col, int value) {

        if (col!=null) {
            insertedColumns.add(col);
            updatedColumns.add(col);
        }
        insertedValues.add(Integer.valueOf(value));
        updatedValues.add(Integer.valueOf(value));
        return this;
    }
    public UpdateInsertQueryBuilder addColumn(String col, long value) {

        if (col!=null) {
            insertedColumns.add(col);
            updatedColumns.add(col);
        }
        insertedValues.add(Long.valueOf(value));
        updatedValues.add(Long.valueOf(value));
        return this;
    }


  /**
   * A null Boolean is stored as is; decorateValue then falls through to
   * StringBuilder.append(Object), which writes the text null, read by SQL as NULL.
   */
  public UpdateInsertQueryBuilder addColumn(String col, Boolean value) {

    if (col!=null) {
      insertedColumns.add(col);
      updatedColumns.add(col);
    }
    insertedValues.add(value);
    updatedValues.add(value);
    return this;
  }

    public UpdateInsertQueryBuilder addColumn(String col, Object value) {

        if (col!=null) {
            insertedColumns.add(col);
            updatedColumns.add(col);
        }
        insertedValues.add(value);
        updatedValues.add(value);
        return this;
    }


    public UpdateInsertQueryBuilder addColumn(String col, Timestamp value) {

        if (col!=null) {
            insertedColumns.add(col);
            updatedColumns.add(col);
        }
        insertedValues.add(value);
        updatedValues.add(value);
        return this;
    }


    /**
     * Stored boxed; decorateValue renders it as 1 or 0.
     */
    public UpdateInsertQueryBuilder addColumn(String col, boolean value) {
        if (col!=null) {
            insertedColumns.add(col);
            updatedColumns.add(col);
        }

        insertedValues.add((new Boolean(value)));
        updatedValues.add((new Boolean(value)));

        return this;
    }

    /**
     * Escaped once, and the same string is shared by both value lists.
     */
    public UpdateInsertQueryBuilder addColumn(String columnName, String valueString) {
        if (columnName!=null) {
            insertedColumns.add(columnName);
            updatedColumns.add(columnName);
        }

        String safestr = QueryBuilder.makeSafeSQLString(valueString);
        insertedValues.add(safestr);
        updatedValues.add(safestr);
        return this;
    }
    /**
     * Skips makeSafeSQLString. decorateValue still adds N'...', so any quote characters inside the
     * string reach the SQL text unchanged.
     */
    public UpdateInsertQueryBuilder addUnsafeColumn(String columnName, String valueString) {
      if (columnName!=null) {
          insertedColumns.add(columnName);
          updatedColumns.add(columnName);
      }
      insertedValues.add(valueString);
      updatedValues.add(valueString);
      return this;
  }

    /**
     * One WHERE condition. value holds the finished SQL literal, and the renderer joins col,
     * operator and value with no spaces, e.g. id=5.
     */
    private class WhereTerm {
        String operator;
        String value;
        String col;

        public WhereTerm(String col, String operator, String whereString) {
            this.col = col;
            this.operator=operator;
            this.value=whereString;
        }
        public WhereTerm(String col, String whereString) {
            this.col = col;
            this.operator="=";
            this.value=whereString;
        }

        /**
         * Not used when rendering; the SQL reads the fields directly.
         */
        @Override
        public String toString() {
            return "[WhereTerm: col="+this.col+",oper="+this.operator+",value="+this.value+"]";
        }
    }
    /**
     * Terms are joined with AND in the order they were added.
     */
    List<WhereTerm> wherelist = new ArrayList<WhereTerm>();
    public static final String EQUALS = "=";
    private static final String NTICK = "N'";
    private static final String TICK = "'";

    /**
     * Strings are escaped and wrapped in N'...' here because the renderer appends WhereTerm.value
     * as is, without decorateValue.
     */
    public UpdateInsertQueryBuilder andWhere(String col, String oper, String whereString) {
        wherelist.add(new WhereTerm(col,oper, NTICK +QueryBuilder.makeSafeSQLString(whereString)+ TICK));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, String whereString) {
        wherelist.add(new WhereTerm(col, EQUALS, NTICK +QueryBuilder.makeSafeSQLString(whereString)+ TICK));
        return endWhere();
    }
    /**
     * Object, Long and Oid values are rendered with toString() and no quotes, so a null argument
     * fails on that call.
     */
    public UpdateInsertQueryBuilder andWhere(String col, Object whereString) {
        wherelist.add(new WhereTerm(col, EQUALS, whereString.toString()));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, Long whereString) {
        wherelist.add(new WhereTerm(col, EQUALS, whereString.toString()));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, Oid whereString) {
        wherelist.add(new WhereTerm(col, EQUALS, whereString.toString()));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, String oper, Timestamp whereString) {
        // Uses the same MSSQLHelper.makeLiteralForDatabase literal that decorateValue uses for
        // Timestamp column values.
        wherelist.add(new WhereTerm(col, oper, MSSQLHelper.makeLiteralForDatabase(whereString)));
        return endWhere();
    }


  public UpdateInsertQueryBuilder andWhere(String col, String oper, Object whereString) {
    wherelist.add(new WhereTerm(col, oper, whereString.toString()));
    return endWhere();
  }
    public UpdateInsertQueryBuilder andWhere(String col, String oper,int whereInt) {
        String whereString = String.valueOf(whereInt);
        wherelist.add(new WhereTerm(col,oper, whereString));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, String oper,long whereInt) {
        String whereString = String.valueOf(whereInt);
        wherelist.add(new WhereTerm(col,oper, whereString));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, long whereIntw) {
        String whereString = String.valueOf(whereIntw);
        wherelist.add(new WhereTerm(col,EQUALS, whereString));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, String oper,boolean whereBool) {
        // Booleans become 1 or 0, matching how decorateValue writes column values.
        String whereString =(whereBool)? "1":"0";
        wherelist.add(new WhereTerm(col,oper, whereString));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, String oper,Boolean whereBool) {
        // Unboxed by the conditional, so a null Boolean throws NullPointerException here.
        String whereString =(whereBool)? "1":"0";
        wherelist.add(new WhereTerm(col,oper, whereString));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, boolean whereBoolw) {
        String whereString =(whereBoolw)? "1":"0";
        wherelist.add(new WhereTerm(col,EQUALS, whereString));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, Timestamp timestamp) {
        wherelist.add(new WhereTerm(col,EQUALS, MSSQLHelper.makeLiteralForDatabase(timestamp)));
        return endWhere();
    }
    /**
     * Uses <> as the operator; the Long is written unquoted via toString.
     */
    public UpdateInsertQueryBuilder andWhereNotEqual(String col, Long newWhere) {
        wherelist.add(new WhereTerm(col,"<>",newWhere.toString()));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhereNotEqual(String col, String newWhere) {
        wherelist.add(new WhereTerm(col,"<>",NTICK +QueryBuilder.makeSafeSQLString(newWhere)+ TICK));
        return endWhere();
    }
    public UpdateInsertQueryBuilder andWhere(String col, int whereInt) {
        String whereString = String.valueOf(whereInt);
        wherelist.add(new WhereTerm(col,EQUALS, whereString));
        return endWhere();
    }

    /**
     * Every where method returns through here to continue the chain.
     */
    private UpdateInsertQueryBuilder endWhere() {
        return this;
    }
    public String asUpdateQuery() {
        StringBuilder sbInsertCols = new StringBuilder(asInsertOnlyQuery());
        StringBuilder sbUpdateCols = new StringBuilder(asUpdateOnlyQuery());

        if (updatedColumns.size() > 0) {
            // @@ROWCOUNT reports the statement just executed, so it must sit directly between the
            // UPDATE and the INSERT. With no updated columns, only the INSERT is returned.
            sbInsertCols.insert(0,"\nIF @@ROWCOUNT=0\n");
            sbInsertCols.insert(0, sbUpdateCols);
        }


        return sbInsertCols.toString();
    }

    public String asInsertOnlyQuery() {
       // Returns an error message as the query text instead of throwing. The check is skipped when
       // no column names exist, which is the positional-values case.
       if (insertedColumns.size()!= insertedValues.size()&& insertedColumns.size()>0)
            return "error: different sizes";

        StringBuilder sbCols = new StringBuilder();
        for (int i=0;i<insertedColumns.size();i++) {
            if (sbCols.length()>0)
                sbCols.append(",");
            sbCols.append(insertedColumns.get(i));
        }
        // The column list gets parentheses only when names exist; otherwise the text is INSERT
        // INTO T VALUES ( ... ).
        if (insertedColumns.size()>0)
            sbCols.insert(0, " (");
        sbCols.insert(0, tableName);
        sbCols.insert(0, "INSERT INTO ");

        if (insertedColumns.size()>0)
            sbCols.append(")");

        StringBuilder sbValues = new StringBuilder();
        for (int i=0;i<insertedValues.size();i++) {
            if (sbValues.length()>0)
                sbValues.append(",");
            Object o = insertedValues.get(i);
           // decorateValue appends to and returns the same builder.
           sbValues=decorateValue(sbValues, o);

        }
        sbValues.insert(0," VALUES ( ");
        sbValues.append(" )");

        sbCols.append(sbValues);
        return sbCols.toString();
    }

    public String asUpdateOnlyQuery() {

        // Same error-string convention as asInsertOnlyQuery, applied to the update lists.
        if (updatedColumns.size()!= updatedValues.size() && updatedColumns.size()>0)
            return "error: different updatedColumns sizes";

        StringBuilder sbUpdateCols = new StringBuilder();
        for (int i=0;i<updatedColumns.size();i++) {
            if (sbUpdateCols.length()>0)
                sbUpdateCols.append(",");
            sbUpdateCols.append(updatedColumns.get(i));
            sbUpdateCols.append(" = ");
            Object o = updatedValues.get(i);
            sbUpdateCols=decorateValue(sbUpdateCols, o);

        }
        // Prefixes are inserted at position 0 in reverse order so the text reads UPDATE table SET
        // ...; with no updated columns it ends right after SET.
        sbUpdateCols.insert(0," SET ");
        sbUpdateCols.insert(0, tableName);
        sbUpdateCols.insert(0, "UPDATE ");

        StringBuilder whereBuilder = new StringBuilder();
        for (WhereTerm w : wherelist) {
            if (whereBuilder.length() > 0)
                whereBuilder.append(" AND ");
            whereBuilder.append(w.col).append(w.operator).append(w.value);
        }
        // With no where terms the UPDATE has no WHERE clause and so applies to every row of the
        // table.
        if (whereBuilder.length() > 0) {
            whereBuilder.insert(0,"\n  WHERE ");
            sbUpdateCols.append(whereBuilder);

        }
        return sbUpdateCols.toString();
    }

    /**
     * Same shape as asInsertOnlyQuery, but with one ? per value. The stored values are not
     * rendered, so the caller binds them in insertedValues order.
     */
    public String asPreparedStatementInsertOnlyQuery() {
        if (insertedColumns.size()!= insertedValues.size()&& insertedColumns.size()>0)
            return "error: different sizes";

        StringBuilder sbCols = new StringBuilder();
        for (int i=0;i<insertedColumns.size();i++) {
            if (sbCols.length()>0)
                sbCols.append(",");
            sbCols.append(insertedColumns.get(i));
        }
        if (insertedColumns.size()>0)
            sbCols.insert(0, " (");
        sbCols.insert(0, tableName);
        sbCols.insert(0, "INSERT INTO ");

        if (insertedColumns.size()>0)
            sbCols.append(")");

        StringBuilder sbValues = new StringBuilder();
        for (int i=0;i<insertedValues.size();i++) {
            if (sbValues.length()>0)
                sbValues.append(",");
            sbValues.append("?");

        }
        sbValues.insert(0," VALUES ( ");
        sbValues.append(" )");

        sbCols.append(sbValues);
        return sbCols.toString();
    }

    /**
     * Placeholders come first for the SET columns and then for each where term, which is the JDBC
     * parameter order the caller binds in.
     */
    public String asPreparedStatementUpdateOnlyQuery() {
        if (updatedColumns.size()!= updatedValues.size() && updatedColumns.size()>0)
            return "error: different updatedColumns sizes";

        StringBuilder sbUpdateCols = new StringBuilder();
        for (int i=0;i<updatedColumns.size();i++) {
            if (sbUpdateCols.length()>0)
                sbUpdateCols.append(",");
            sbUpdateCols.append(updatedColumns.get(i));
            sbUpdateCols.append("=?");

        }
        sbUpdateCols.insert(0," SET ");
        sbUpdateCols.insert(0, tableName);
        sbUpdateCols.insert(0, "UPDATE ");

        StringBuilder whereBuilder = new StringBuilder();
        for (WhereTerm w : wherelist) {
            if (whereBuilder.length() > 0)
                whereBuilder.append(" AND ");
            // The literal stored in the term is dropped here; only col and operator reach the
            // text.
            whereBuilder.append(w.col).append(w.operator).append("?");
        }
        if (whereBuilder.length() > 0) {
            whereBuilder.insert(0,"\n  WHERE ");
            sbUpdateCols.append(whereBuilder);
        }
        return sbUpdateCols.toString();
    }



    public String asPreparedStatementQuery() {
        if (updatedColumns.size()!= updatedValues.size() && updatedColumns.size()>0)
            return "error: different updatedColumns sizes";

        if (insertedColumns.size()!= insertedValues.size()&& insertedColumns.size()>0)
            return "error: different sizes";

        StringBuilder sbUpdateCols = new StringBuilder();
        for (int i=0;i<updatedColumns.size();i++) {
            if (sbUpdateCols.length()>0)
                sbUpdateCols.append(",");
            sbUpdateCols.append(updatedColumns.get(i));
            sbUpdateCols.append("=?");

        }
        sbUpdateCols.insert(0," SET ");
        sbUpdateCols.insert(0, tableName);
        sbUpdateCols.insert(0, "UPDATE ");

        StringBuilder whereBuilder = new StringBuilder();
        for (WhereTerm w : wherelist) {
            if (whereBuilder.length() > 0)
                whereBuilder.append(" AND ");
            whereBuilder.append(w.col).append(w.operator).append("?");
        }
        if (whereBuilder.length() > 0) {
            whereBuilder.insert(0,"\n  WHERE ");
            sbUpdateCols.append(whereBuilder);
        }



        StringBuilder sbCols = new StringBuilder();
        for (int i=0;i<insertedColumns.size();i++) {
            if (sbCols.length()>0)
                sbCols.append(",");
            sbCols.append(insertedColumns.get(i));
        }
        if (insertedColumns.size()>0)
            sbCols.insert(0, " (");
        sbCols.insert(0, tableName);
        sbCols.insert(0, "INSERT INTO ");

        if (insertedColumns.size()>0)
            sbCols.append(")");

        StringBuilder sbValues = new StringBuilder();
        for (int i=0;i<insertedValues.size();i++) {
            if (sbValues.length()>0)
                sbValues.append(",");
            sbValues.append("?");

        }
        sbValues.insert(0," VALUES ( ");
        sbValues.append(" )");

        sbCols.append(sbValues);

        // As in asUpdateQuery, the UPDATE and the row-count test are prepended only when there are
        // updated columns; otherwise the text is the bare INSERT.
        if (updatedColumns.size()>0) {
            sbCols.insert(0,"\nIF @@ROWCOUNT=0\n");
            sbCols.insert(0, sbUpdateCols);
        }




        return sbCols.toString();
    }

  /**
   * Strings get N'...' around them, Booleans become 1 or 0, and Timestamps use
   * MSSQLHelper.makeLiteralForDatabase. Anything else, including null, is written via
   * StringBuilder.append(Object); for example Long 42 becomes 42 and null becomes the text null.
   */
  private StringBuilder decorateValue(StringBuilder sb, Object o) {
    if (o instanceof String) {
        sb.append("N'").append((String) o).append("'");
    } else if (o instanceof Boolean) {
        boolean b = ((Boolean) o).booleanValue();
        sb.append(b?1:0);
    } else if (o instanceof Timestamp) {
        Timestamp timeStamp = (Timestamp) o;
        String tsString = MSSQLHelper.makeLiteralForDatabase(timeStamp);
        sb.append(tsString);
    } else {
      sb.append(o);
    }
    return sb;
  }

    /**
     * Alias for asUpdateQuery, giving the combined UPDATE-then-INSERT text with inlined literals.
     */
    public String asQuery() {
        return asUpdateQuery();
    }


}
