/*
 * Builds the text of one INSERT statement. Chainable addColumn calls collect column names and
 * values in two parallel lists, and asQuery joins them, turning each value into a SQL literal only
 * at that point. Because of this the builder can be rendered repeatedly, and it reflects any
 * columns added since the last render.
 */
package com.lanvalix.fsc.commons.database;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class InsertQueryBuilder {

	/**
	 * Hidden so that every builder has a table name.
	 */
	@SuppressWarnings("unused")
	private InsertQueryBuilder() {
	}

	String tableName;

	public InsertQueryBuilder(String tableName) {
		this.tableName = tableName;
	}

	List<String> cols = new ArrayList<>();
	List<Object> values = new ArrayList<>();
	
	public InsertQueryBuilder addColumn(String column, int value) {
		// A null column name still records the value, which allows a value-only INSERT with no
		// column list when every name is null.
		if (column != null) {
			cols.add(column);
		}
		values.add(Integer.valueOf(value));
		return this;
	}

	public InsertQueryBuilder addColumn(String column, long value) {
		if (column != null) {
			cols.add(column);
		}
		values.add(Long.valueOf(value));
		return this;
	}

	public InsertQueryBuilder addColumn(String column, Object value) {
		if (column != null) {
			cols.add(column);
		}
		values.add(value);
		return this;
	}

	public InsertQueryBuilder addColumn(String column, java.sql.Timestamp value) {
		if (column != null) {
			cols.add(column);
		}
		values.add(value);
		return this;
	}

	public InsertQueryBuilder addColumn(String column, boolean value) {
		if (column != null) {
			cols.add(column);
		}
		values.add(Boolean.valueOf(value));
		return this;
	}

	public InsertQueryBuilder addColumn(String column, String value) {
		if (column != null) {
			cols.add(column);
		}
		// asQuery appends stored strings verbatim, so the string must already be a SQL literal:
		// makeSafeString produces it here, while addUnsafeColumn wraps the raw value in N'...'
		// itself.
		values.add(SQLHelper.makeSafeString(value));
		return this;
	}

	public InsertQueryBuilder addUnsafeColumn(String column, String value) {
		if (column != null) {
			cols.add(column);
		}
		values.add("N'" + value + "'");
		return this;
	}

	public String asQuery() {
		// Unequal list sizes matter only when a column list exists; in that case an error text is
		// returned instead of SQL. For example, table T with A=1 and B=true gives INSERT INTO T
		// (A,B) VALUES ( 1 , 1 ).
		if (cols.size() != values.size() && cols.size() > 0) {
			return "error: different sizes";
		}
		StringBuilder sbCols = new StringBuilder();
		for (int i = 0; i < cols.size(); i++) {
			if (sbCols.length() > 0) {
				sbCols.append(",");
			}
			sbCols.append(cols.get(i));
		}
		if (cols.size() > 0) {
			sbCols.insert(0, " (");
		}
		sbCols.insert(0, tableName);
		sbCols.insert(0, "INSERT INTO ");
		if (cols.size() > 0) {
			sbCols.append(")");
		}
		StringBuilder sbValues = new StringBuilder();
		for (int i = 0; i < values.size(); i++) {
			if (sbValues.length() > 0) {
				sbValues.append(" , ");
			}
			Object o = values.get(i);
			if (o instanceof java.sql.Timestamp) {
				java.sql.Timestamp ts = (java.sql.Timestamp) o;
				sbValues.append(MSSQLHelper.makeLiteralForDatabase(ts));
			} else if (o instanceof String) {
				sbValues.append((String) o);
			} else if (o instanceof Boolean) {
				boolean b = ((Boolean) o).booleanValue();
				sbValues.append(b ? 1 : 0);
			} else {
				// Other values go through String.valueOf, so a null value becomes the bare word
				// null and numbers print in Java form.
				sbValues.append(values.get(i));
			}
		}
		sbValues.insert(0, " VALUES ( ");
		sbValues.append(" )");
		return sbCols.append(sbValues).toString();
	}

	public String toString() {
		return "InsertQueryBuilder:query=" + asQuery();
	}
}
