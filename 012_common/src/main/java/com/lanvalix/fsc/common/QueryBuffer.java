/*
 * Accumulates SQL text in a StringBuilder. Each value added through addParameter writes a ?
 * placeholder, and the placeholder's character position and value are recorded in a lazily created
 * list. prepareStatement sends the text with its placeholders to the JDBC connection and binds the
 * recorded values in order with setObject. toString rebuilds the text with each placeholder
 * replaced by a literal, for logging. The static helpers escape quotes and LIKE wildcards for
 * values spliced in directly, and buildQueryString loads SQL from a resource once, caches it by
 * path and substitutes @-prefixed variables on every call.
 */
package com.lanvalix.fsc.common;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class QueryBuffer
{
    private static final Logger logger = Logger.getLogger(QueryBuffer.class);

    public static final String PROPERTY_SHOW_QUERY_IN_SQL_PROFILER = "SHOW_QUERY_IN_SQL_PROFILER";
    /**
     * Read once when the class loads; only the value "true", in any case, turns on sending each
     * query with the caller's stack trace to the database before the statement is prepared.
     */
    public static final boolean SHOW_QUERY_IN_SQL_PROFILER = "true".equalsIgnoreCase(System.getProperty(PROPERTY_SHOW_QUERY_IN_SQL_PROFILER));
    
    private StringBuilder buffer;
    /**
     * Null until the first parameter is added; each entry holds the index of its ? in buffer, kept
     * in the order added, which is also the JDBC binding order.
     */
    private List<Param> parameters;

    public QueryBuffer()
    {
        buffer = new StringBuilder();
    }

    public QueryBuffer(String contents)
    {
        buffer = new StringBuilder(contents);
    }

    public int length()
    {
        return buffer.length();
    }

    /**
     * Maps a resource path to its loaded text, header line included but before variable
     * substitution; the shown code never removes entries, and every access synchronizes on the map
     * itself.
     */
    private static final HashMap queryStringCache = new HashMap();

    /**
     * Renders bytes as "0x" followed by two uppercase hex digits per byte, so {1, -1} becomes
     * "0x01FF" and an empty array gives "0x".
     */
    public static String toHex(byte buf[])
    {
      String[] HEX_CODES = {"0",
                            "1",
                            "2",
                            "3",
                            "4",
                            "5",
                            "6",
                            "7",
                            "8",
                            "9",
                            "A",
                            "B",
                            "C",
                            "D",
                            "E",
                            "F"};

      StringBuilder result = new StringBuilder("0x");

      for (int i = 0; i < buf.length; i++)
      {
        int x = buf[i];

        // Bytes are signed; adding 256 turns -1 into 255, so that x / 16 and x % 16 both index the
        // table within 0..15.
        x = x >= 0 ? x : x + 256;

        result.append(HEX_CODES[x / 16]).append(HEX_CODES[x % 16]);
      }

      return result.toString();
    }



    /**
     * Throws IllegalArgumentException for a null resource and also when reading the resource
     * fails.
     */
    public static String buildQueryString(URL resource, Map variables)
            throws IllegalArgumentException
    {
        InputStream in = null;
        BufferedReader br = null;
        StringBuffer result = new StringBuffer();

        if ( resource == null)
        {
            throw new IllegalArgumentException("buildQueryString: BAD ARG resource is null");
        }

        // Lookup, load and store all run under one lock, so concurrent first calls for the same
        // path read the resource only once while the other callers wait.
        synchronized (queryStringCache)
        {
            String tmp = (String) queryStringCache.get(resource.getPath());

            if (tmp != null)
            {
                result.append(tmp);
            }
            else
            {
                try
                {
                    in = resource.openConnection().getInputStream();

                    br = FileHelper.getNewBufferedReader(in, "windows-1252");
                    // The first line is a SQL comment naming the source path, so every loaded
                    // query starts with "-- <path>"; lines are joined with "\n", and no newline
                    // comes before the first line because result is still empty then.
                    String line = "-- " + resource.getPath();

                    while (line != null)
                    {
                        if (result.length() > 0)
                        {
                            result.append("\n");
                        }
                        result.append(line);
                        line = br.readLine();
                    }
                }
                catch (IOException ex)
                {
                    throw new IllegalArgumentException("Unable to read from resource: " + resource.getPath());
                }
                finally
                {
                    try
                    {
                        if ( br != null)
                        {
                            br.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.warn("Unable to close buffered reader", ex);
                    }

                    try
                    {
                        if ( in != null)
                        {	
                            in.close();
                        }
                    }
                    catch (Exception ex)
                    {
                        logger.warn("Unable to close input stream", ex);
                    }
                }
                // The raw file content is stored, so each call can substitute its own variables.
                queryStringCache.put(resource.getPath(), result.toString());
            }

        }

        String parsed = result.toString();

        // Each key k replaces every "@k" in the text with the value's toString, so a null value
        // throws NullPointerException; a null map returns the text unchanged.
        if (variables != null)
        {
            Iterator itr = variables.entrySet().iterator();

            while (itr.hasNext())
            {
                Map.Entry entry = (Map.Entry) itr.next();
                parsed = StringHelper.stringReplace(parsed, "@" + entry.getKey(), entry.getValue().toString());
            }
        }

        return parsed;
    }

    /**
     * Recorded parameter positions are not shifted here; toString substitutes values at the
     * positions stored when they were added.
     */
    public QueryBuffer insertAt(int index, String contents)
    {
        buffer.insert(index, contents);
        return this;
    }

    public QueryBuffer append(String contents)
    {
        buffer.append(contents);
        return this;
    }

    public QueryBuffer append(Long value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(long value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(int value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(char value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(boolean value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(short value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(byte value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(float value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(double value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer append(QueryBuffer qb)
    {
        // The incoming parameters' positions are relative to qb's own text, so each is shifted by
        // this buffer's length before the append; with 10 characters here, a placeholder at 3 in
        // qb is recorded at 13.
        int currentLength = length();
        buffer.append(qb.buffer);

        if (qb.parameters != null)
        {
            initParameters();
            Iterator<Param> itr = qb.parameters.iterator();

            while (itr.hasNext())
            {
                Param param = itr.next();
                parameters.add(new Param(param.getStringIndex() + currentLength, param.getParamValue()));
            }
        }

        return this;
    }

    /**
     * Quotes the value, with single quotes doubled, and leaves a trailing ", " for the next value;
     * the last value of a row goes through endInsertValues, which closes the list with " ); "
     * instead.
     */
    public QueryBuffer appendInsertValueComma(String contents)
    {
        buffer.append("'").append(makeSafeSQLString(contents)).append("', ");
        return this;
    }

    /**
     * The N prefix makes the literal a Unicode string.
     */
    public QueryBuffer appendInsertUnicodeSafeValueComma(String contents)
    {
        buffer.append("N'").append(makeSafeSQLString(contents)).append("', ");
        return this;
    }

    public QueryBuffer appendInsertValueComma(BigDecimal contents)
    {
        buffer.append(contents).append(", ");
        return this;
    }

    public QueryBuffer appendInsertValue(String contents)
    {
        buffer.append("'").append(makeSafeSQLString(contents)).append("' ");
        return this;
    }

    public QueryBuffer appendInsertUnicodeSafeValue(String contents)
    {
        buffer.append("N'").append(makeSafeSQLString(contents)).append("' ");
        return this;
    }

    public QueryBuffer appendInsertValueComma(int value)
    {
        buffer.append(value).append(", ");
        return this;
    }

    public QueryBuffer appendInsertValue(int value)
    {
        buffer.append(value);
        return this;
    }

    public QueryBuffer appendInsertValueComma(Long value)
    {
        buffer.append(value).append(", ");
        return this;
    }

    public QueryBuffer appendInsertValue(Long value)
    {
        buffer.append(value);
        return this;
    }

    /**
     * Always emits an N-prefixed literal, unlike appendInsertValue, and closes both the value list
     * and the statement.
     */
    public QueryBuffer endInsertValues(String value)
    {
        buffer.append("N'").append(makeSafeSQLString(value)).append("'").append(" ); ");
        return this;
    }

    public QueryBuffer endInsertValues(int value)
    {
        buffer.append(value).append(" ); ");
        return this;
    }

    public QueryBuffer appendInsertColumnName(String colName)
    {
        buffer.append(colName).append(", ");
        return this;
    }

    public QueryBuffer endInsertColumnNames(String colName)
    {
        buffer.append(colName).append(" ) ");
        return this;
    }

    public QueryBuffer appendSafeSQLString(String contents)
    {
        buffer.append(makeSafeSQLString(contents));
        return this;
    }

    /**
     * Records the placeholder's position before appending it, so the stored index points at the ?
     * itself; toString and append(QueryBuffer) rely on that.
     */
    public QueryBuffer addParameter(Object param)
    {
        initParameters();
        parameters.add(new Param(buffer.length(), param));
        buffer.append("?");
        return this;
    }

    public QueryBuffer addParameter(int value)
    {
        return addParameter(new Integer(value));
    }

    public QueryBuffer addParameter(short value)
    {
        return addParameter(new Short(value));
    }

    public QueryBuffer addParameter(byte value)
    {
        return addParameter(new Byte(value));
    }

    public QueryBuffer addParameter(long value)
    {
        return addParameter(new Long(value));
    }

    public QueryBuffer addParameter(float value)
    {
        return addParameter(new Float(value));
    }

    public QueryBuffer addParameter(double value)
    {
        return addParameter(new Double(value));
    }

    public QueryBuffer addParameter(boolean value)
    {
        return addParameter(new Boolean(value));
    }

    public QueryBuffer addParameter(char value)
    {
        return addParameter(new Character(value));
    }

    /**
     * Writes a parenthesized list of placeholders, one per element, and writes "()" for a null
     * array.
     */
    public QueryBuffer addParameterArray(long[] params)
    {
        append("(");

        if (params != null)
        {
            boolean lastParamAdded = false;

            for (int i = 0; i < params.length; i++)
            {
                lastParamAdded = addCSVParameter(new Long(params[i]), lastParamAdded);
            }
        }

        append(")");
        return this;
    }

    public QueryBuffer addParameterArray(int[] params)
    {
        append("(");

        if (params != null)
        {
            boolean lastParamAdded = false;

            for (int i = 0; i < params.length; i++)
            {
                lastParamAdded = addCSVParameter(new Integer(params[i]), lastParamAdded);
            }
        }

        append(")");
        return this;
    }

    /**
     * Null elements are skipped and produce no placeholder, and a null array yields "()".
     */
    public QueryBuffer addParameterArray(Object[] params)
    {
        append("(");
        boolean lastParamAdded = false;

        if (params != null)
        {
            for (int i = 0; i < params.length; i++)
            {
                lastParamAdded = addCSVParameter(params[i], lastParamAdded);
            }
        }

        append(")");
        return this;
    }

    /**
     * Adds a non-null value as a placeholder, preceded by ", " only when the caller reports that
     * the element just before it was added; the returned flag is passed back in for the next
     * element.
     */
    private boolean addCSVParameter(Object param, boolean lastParamAdded)
    {
        boolean paramAdded = false;

        if (param != null)
        {
            if (lastParamAdded)
            {
                append(", ");
            }

            addParameter(param);
            paramAdded = true;
        }

        return paramAdded;
    }

    /**
     * The statement text keeps the ? placeholders, and values are bound by position from 1 in the
     * order they were added; when the profiling flag is set, the literal form from toString is
     * sent on the same connection first.
     */
    public PreparedStatement prepareStatement(Connection conn) throws SQLException
    {
        PreparedStatement stmt;
        if ( SHOW_QUERY_IN_SQL_PROFILER ) {
            sendQueryAndStackTraceToSQLServer(conn, toString());
        }
        stmt = conn.prepareStatement(toPreparedString());

        if (parameters != null)
        {
            int i = 1;
            Iterator<Param> itr = parameters.iterator();

            while (itr.hasNext())
            {
                stmt.setObject(i++, itr.next().getParamValue());
            }
        }
        return stmt;
    }

    public Object[] getParameters()
    {
        // Creates the list if it is absent, so a buffer without parameters returns an empty array
        // rather than null.
        initParameters();
        Object[] results = new Object[parameters.size()];
        int i = 0;
        Iterator<Param> itr = parameters.iterator();

        while (itr.hasNext())
        {
            results[i++] = itr.next().paramValue;
        }

        return results;
    }

    /**
     * Only value is escaped and quoted; columnName and operator are appended as given.
     */
    public QueryBuffer appendSafeSQLLimiter(String columnName, String operator, String value)
    {
        buffer.append(" ");
        buffer.append(columnName);
        buffer.append(" ");
        buffer.append(operator);
        buffer.append(" N'");
        buffer.append(makeSafeSQLString(value));
        buffer.append("'");

        return this;
    }

    public QueryBuffer appendLimiter(String columnName, String operator, Long value)
    {
        // value must not be null, since it is unboxed.
        return appendLimiter(columnName, operator, value.longValue());
    }

    public QueryBuffer appendLimiter(String columnName, String operator, long value)
    {
        buffer.append(" ");
        buffer.append(columnName);
        buffer.append(" ");
        buffer.append(operator);
        buffer.append(" ");
        buffer.append(value);
        return this;
    }

    /**
    *
    * helper to generate a valid sql where in clause. Does nothing if collection
    * is null or empty.
    *
    * @param  boolean andNeeded true represents andNeeded
    * @param  String objectName this is expected to be the column symbol ie. dba.student.studentkey
    * @param  Collection col collection of objects to be used in the in clause
    * @return boolean true or false if the where clause was appended to
    */
    public boolean makeWhereInClauseWithLongs(boolean andNeeded,
                                          String objectName,
    	                                  Collection col)
    {
    	return makeWhereInClause(andNeeded, objectName, col, false);
     }

    public boolean makeWhereInClauseWithStrings(boolean andNeeded,
                                               String objectName,
                                               Collection col)
    {
    	return makeWhereInClause(andNeeded, objectName, col, true);
     }

    /**
     * Appends "objectName IN " followed by the list DbUtilCommon builds from the collection,
     * quoted when addQuotes is true; for a null or empty collection it returns false and leaves
     * the buffer untouched.
     */
    public boolean makeWhereInClause(boolean andNeeded,
                                     String objectName,
                                     Collection col,
                                     boolean addQuotes)
    {

    	
    	
   	    boolean result = false;

        if (col != null && col.size() > 0)
        {
            if (andNeeded)
            {
                buffer.append("\r\nAND ");
            }

            buffer.append(objectName).append(" IN ");

            if (addQuotes)
            {
                buffer.append(DbUtilCommon.buildStringArrayFromCol(col.iterator()));
            }
            else
            {
                buffer.append(DbUtilCommon.buildArrayFromCol(col.iterator()));
            }
            
            result = true;
        }

        return result;
    }

    public void clear()
    {
        // Only the text is emptied; the recorded parameter list is left as it is.
        buffer.setLength(0);
    }

    public void setLength(int length)
    {
        buffer.setLength(length);
    }

    @Override
    public String toString()
    {
        // Works on a copy, so buffer keeps its placeholders for prepareStatement.
        StringBuilder builder = new StringBuilder(buffer);

        if (parameters != null)
        {
            int additionalOffset = 0;
            for (int i = 0; i < parameters.size(); i++)
            {
                Param param = parameters.get(i);
                String paramValue = param.toString(i);
                int offset = param.getStringIndex() + additionalOffset;
                builder.replace(offset, offset + 1, paramValue);
                additionalOffset += paramValue.length() - 1;
            }
        }

        return builder.toString();
    }

    public String toPreparedString()
    {
        return buffer.toString();
    }

    /**
     * Doubles every single quote, so O'Brien becomes O''Brien; null stays null.
     */
    public static String makeSafeSQLString(String term)
    {
        String result = null;

        if (term != null)
        {
            result = StringHelper.stringReplace(term, "'", "''");
        }

        return result;
    }

    /**
     * A null argument fails the instanceof test and takes the else branch, which returns NULL
     * unquoted; strings become N-quoted literals, and other objects become their escaped toString
     * without quotes.
     */
    public static String makeSafeSQLNullableString(Object obj)
    {
        String result = "";

        if (obj instanceof String)
        {
            result = obj == null ? "NULL" : "N'" + makeSafeSQLString(obj.toString()) + "'";
        }
        else
        {
            result = obj == null ? "NULL" : makeSafeSQLString(obj.toString());
        }

        return result;
    }

    public static String makeSafeSQLLIKEString(String term)
    {
        return makeSafeSQLLIKEString(term, false);
    }

    /**
     * Joins the entries with commas and no spaces, each one formatted by
     * makeSafeSQLNullableString.
     */
    public static String makeSafeSQLStringFromArray(String[] terms)
    {
        StringBuilder result = new StringBuilder();

        for (int i = 0; i < terms.length; i++)
        {
            result.append(makeSafeSQLNullableString(terms[i]));

            if (i < terms.length - 1)
            {
                result.append(",");
            }
        }

        return result.toString();
    }

    public static String makeSafeSQLLIKEString(String term, boolean fromPreparedStatement)
    {
        String result = null;

        if (term != null)
        {
            // [ is escaped first, because escaping it after % would turn the inserted [%] into
            // [[]%]; for example, 50%_a becomes 50[%][_]a.
            result = StringHelper.stringReplace(term,     "[", "[[]");
            result = StringHelper.stringReplace(result,   "%", "[%]");
            result = StringHelper.stringReplace(result,   "_", "[_]");

            // A bound parameter is never parsed as SQL text, so quotes are doubled only when the
            // value will be spliced into the statement.
            if (!fromPreparedStatement)
            {
                result = StringHelper.stringReplace(result,   "'", "''");
            }
        }

        return result;
    }

    private static String convertToString(Object paramValue)
    {
        String result = null;

        if (paramValue == null)
        {
            result = "NULL";
        }
        else
        {
            Class clazz = paramValue.getClass();

            // Booleans render as 1 or 0 and numeric wrappers as their toString; other objects,
            // except timestamps, become N-quoted strings with quotes doubled.
            if (clazz.isAssignableFrom(Boolean.class))
            {
                result = ((Boolean)paramValue).booleanValue() ? "1" : "0";
            }
            else if (clazz.isAssignableFrom(Byte.class)   ||
                     clazz.isAssignableFrom(Short.class)  ||
                     clazz.isAssignableFrom(Integer.class) ||
                     clazz.isAssignableFrom(Long.class)   ||
                     clazz.isAssignableFrom(Float.class)  ||
                     clazz.isAssignableFrom(Double.class))
            {
                result = paramValue.toString();
            }
            else if (Timestamp.class.isAssignableFrom(clazz))
            {
                result = TimestampHelper.makeLiteralForDatabase((Timestamp) paramValue);
            }
            else
            {
                result = "N'" + makeSafeSQLString(paramValue.toString()) + "'";
            }
        }

        return result;
    }

    private void initParameters()
    {
        if (parameters == null)
        {
            parameters = new ArrayList<Param>();
        }
    }

    private static class Param implements Serializable
    {
        private static final long serialVersionUID = 1L;
        int    stringIndex;
        Object paramValue;

        public Param(int stringIndex, Object paramValue)
        {
            this.stringIndex  = stringIndex;
            this.paramValue   = paramValue;
        }

        public int getStringIndex()
        {
            return stringIndex;
        }

        public Object getParamValue()
        {
            return paramValue;
        }

        public String toString(int index)
        {
            String className = null;

            if (paramValue != null)
            {
                className = paramValue.getClass().getName();

                int lastIndex = className.lastIndexOf(".");

                if (lastIndex != -1)
                {
                    className = className.substring(lastIndex + 1);
                }
            }

            String stringValue = convertToString(paramValue);
            return stringValue + " /*(" + (index + 1) + "," + className + ")*/";
        }
    }
    
    public static void sendQueryAndStackTraceToSQLServer(Connection conn, String queryDetails)
    {
        try {
            StringBuilder builder = new StringBuilder();
            builder.append("/*");
            builder.append("  Thread: '").append(Thread.currentThread().getName()).append("'\r\n");
            builder.append("  Trace:").append(StringHelper.stackTraceToString(Thread.currentThread().getStackTrace())).append("\r\n");
            builder.append("  Query:").append(StringHelper.stringReplace(StringHelper.stringReplace(queryDetails, "*/", "* /"), "/*", "/ *")).append("\r\n");
            builder.append("*/");
            // The statement consists only of a comment; any exception is logged and not rethrown,
            // so the caller's own query proceeds.
            DbUtilCommon.executeUpdate(conn, builder.toString());
        } catch ( Exception ex ) {
            logger.error("Failed to send query and stack trace information to SQL Server", ex);
        }
    }
    
}
