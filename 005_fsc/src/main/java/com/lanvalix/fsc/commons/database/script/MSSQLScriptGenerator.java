package com.lanvalix.fsc.commons.database.script;

import com.lanvalix.fsc.commons.database.SQLHelper;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A SQL Script generator for MS SQL Server written in Java.
 * 
 * The purpose of this class is to generate SQL DDL for tables and their
 * dependencies, and stored procedures and their dependencies.
 *
 * The following objects can be scripted:
 * <ul>
 * <li>tables</li>
 * <li>constraints</li>
 * <li>indexes</li>
 * <li>triggers</li>
 * <li>stored procedures and functions</li>
 * </ul>
 * What cannot be scripted:
 * <ul>
 * <li>views</li>
 * </ul>
 * Other limitations:
 * <ul>
 * <li>ordering of script elements and fields will not exactly match the
 * original. But the dependencies are scripted before dependents.</li>
 * </ul>
 */
public class MSSQLScriptGenerator {

    /**
     * Data types whose length is scripted in parentheses, and data types
     * scripted with precision and scale.
     */
    private static final Set<String> charLengthDataTypes;
    /**
     * Entries are lower case and are compared against the lower-cased data_type from
     * generateColumns.
     */
    private static final Set<String> numericDataTypes;
    static {
        charLengthDataTypes = new HashSet<String>();
        charLengthDataTypes.add("nchar");
        charLengthDataTypes.add("char");
        charLengthDataTypes.add("varchar");
        charLengthDataTypes.add("nvarchar");
        charLengthDataTypes.add("varbinary");
        charLengthDataTypes.add("binary");

        numericDataTypes = new HashSet<String>();
        numericDataTypes.add("decimal");
        numericDataTypes.add("numeric");
    }

    /**
     * Generic exception for script failures.
     */
    public static final class ScriptFailedException extends Exception {
        private static final long serialVersionUID = 1L;

        /** create exception without cause */
        public ScriptFailedException(String message) {
            super(message);
        }

        /** create exception with cause */
        public ScriptFailedException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Script a schema (or the whole database if schema is null).
     * @param conn A database connection.
     * @param writer Writer where to send the DDL.
     * @param databaseName Name of the database to script.
     * @param schemaName Name of the schema to script or null for all
     *        schemas within the database.
     * @throws ScriptFailedException
     */
    public static void scriptDatabase(Connection conn, PrintWriter writer, String databaseName, String schemaName) throws ScriptFailedException {

        // The order matters: tables first, then routines, which may reference those tables, then
        // whatever each TableInfo keeps for generateDependenciesScript, written after both.
        List<ObjectIdentifier> tableList = getListOfTables(conn, databaseName, schemaName);
        Map<ObjectIdentifier, TableInfo> tableMap = generateTables(conn, tableList);

        scriptTables(conn, writer, tableMap);

        List<ObjectIdentifier> routineList = getListOfRoutines(conn, databaseName, schemaName);
        scriptRoutines(conn, writer, routineList);

        // script the table dependencies left after tables and routines
        scriptRemainingDependencies(writer, tableMap.values());
    }

    /**
     * script tables
     * @param conn A database connection.
     * @param writer Writer where to send the DDL.
     * @param tableMap Map from tables to be scripted to TableInfo objects.
     * @throws ScriptFailedException
     */
    public static void scriptTables(Connection conn, PrintWriter writer, Map<ObjectIdentifier, TableInfo> tableMap)
            throws ScriptFailedException {

        // TreeSet and TreeMap order keys by their natural ordering, so ObjectIdentifier must be
        // Comparable. Equality here follows compareTo.
        Set<ObjectIdentifier> alreadyScripted = new TreeSet<ObjectIdentifier>();
        for (TableInfo ti : tableMap.values()) {
            scriptTable(writer, tableMap, ti, alreadyScripted);
        }
    }

    /**
     * Generate the internal data structure used to script the tables.
     * @param conn A database connection.
     * @param tableList List of tables to script.
     * @return Map from table name to internal table representation
     * @throws ScriptFailedException
     */
    public static Map<ObjectIdentifier, TableInfo> generateTables(Connection conn, List<ObjectIdentifier> tableList)
            throws ScriptFailedException {

        // A sorted map, so scriptTables visits tables in ObjectIdentifier order, with dependencies
        // pulled ahead as needed.
        Map<ObjectIdentifier, TableInfo> tableMap = new TreeMap<ObjectIdentifier, TableInfo>();
        for (ObjectIdentifier tl : tableList) {
            tableMap.put(tl, generateTable(conn, tl.getCatalogName(), tl.getSchemaName(), tl.getObjectName()));
        }
        return tableMap;
    }

    /**
     * Script the remaining dependencies of the given tables.
     * 
     * @param pw Writer to send the DDL to.
     * @param tableInfos All the TableInfo objects.
     */
    public static void scriptRemainingDependencies(PrintWriter pw, Collection<TableInfo> tableInfos) {

        for (TableInfo ti : tableInfos) {
            // Run after tables and routines have been written, one table at a time in collection
            // order.
            ti.generateDependenciesScript(pw);
        }
    }

    /**
     * script stored procedures and routines.
     * @param conn A database connection.
     * @param writer Writer where to send the DDL.
     * @param routineList List of routines to script.
     * @throws ScriptFailedException
     */
    public static void scriptRoutines(Connection conn, PrintWriter writer, List<ObjectIdentifier> routineList)
            throws ScriptFailedException {
        Set<ObjectIdentifier> alreadyScripted = new TreeSet<ObjectIdentifier>();
        for (ObjectIdentifier id : routineList) {
            scriptRoutine(conn, writer, id, alreadyScripted);
        }
    }

    /**
     * Script the routines dependencies like other functions or stored
     * procedures called.
     * @param conn A database connection.
     * @param writer Writer where to send the DDL.
     * @param routine The routine to be scripted.
     * @param alreadyScripted Set of already scripted objects to avoid
     *        redundancy.
     * @throws ScriptFailedException
     */
    private static void scriptRoutine(Connection conn, PrintWriter writer, ObjectIdentifier routine,
            Set<ObjectIdentifier> alreadyScripted) throws ScriptFailedException {
        // The routine is marked before its dependencies are followed. This keeps routines that
        // call each other from recursing without end. Each dependency is written before the
        // routine that uses it.
        if (!alreadyScripted.contains(routine)) {
            alreadyScripted.add(routine);

            List<ObjectIdentifier> dependencies = lookupRoutineDependencies(conn, routine);
            for (ObjectIdentifier dependent : dependencies) {
                scriptRoutine(conn, writer, dependent, alreadyScripted);
            }

            // GO follows each definition as a batch separator, because a CREATE PROCEDURE or
            // CREATE FUNCTION must start its own batch. Lines end in CRLF, matching the other
            // generated text.
            writer.write(generateRoutine(conn, routine));
            writer.write("\r\n");
            writer.write("GO");
            writer.write("\r\n");
        }
    }

    /**
     * Look for the routine dependencies on other functions and stored
     * procedures.
     * @param conn A database connection.
     * @param routine Routine name.
     * @return List of the dependencies needed to be created before the routine
     *         is scripted.
     * @throws ScriptFailedException
     */
    private static List<ObjectIdentifier> lookupRoutineDependencies(Connection conn, ObjectIdentifier routine)
            throws ScriptFailedException {

        List<ObjectIdentifier> result = new ArrayList<ObjectIdentifier>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // Only the first result of sp_depends is read. Its rows name the objects this routine
            // uses. Any SQLException ends the loop early, and the list collected so far is still
            // returned.
            stmt = conn.prepareStatement("exec sp_depends ?");
            stmt.setString(1, routine.toLookupString());
            rs = stmt.executeQuery();
            while (rs.next()) {
                String name = rs.getString("name");
                String type = rs.getString("type");
                // A result with only the name and type columns is skipped. Per-column rows come
                // from the wider shape.
                if (rs.getMetaData().getColumnCount() > 2) {
                    rs.getString("column");
                    // User tables are not followed, because scriptTables writes every table before
                    // any routine.
                    if (!"user table".equals(type)) {
                        ObjectIdentifier object = new ObjectIdentifier(routine.getCatalogName(), name);
                        result.add(object);
                    }
                }
            }
        } catch (SQLException e) {
            // silently ignored, dependencies found so far are returned
        } finally {
            // Only the result set and statement are opened here. The connection slot is null
            // because the caller owns conn.
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return result;
    }

    /**
     * script a table Besides the DDL generated all the dependencies within the
     * schema are scripted.
     * @param writer Writer to send the DDL to.
     * @param tableMap Map from table name to internal representation
     *        created with generateTables().
     * @param ti Table to be scripted.
     * @param alreadyScripted Tables already scripted. Used to avoid scripting
     *        the same table more times.
     */
    public static void scriptTable(PrintWriter writer, Map<ObjectIdentifier, TableInfo> tableMap, TableInfo ti,
            Set<ObjectIdentifier> alreadyScripted) {
        // The table is marked before its foreign-key targets are scripted. A self-reference or a
        // cycle of references then stops instead of recursing again. Referenced tables are written
        // ahead of the tables that point to them.
        if (!alreadyScripted.contains(ti.getName())) {
            alreadyScripted.add(ti.getName());

            for (ObjectIdentifier depId : ti.getDependencies()) {
                TableInfo depInfo = tableMap.get(depId);
                if (depInfo != null) {
                    scriptTable(writer, tableMap, depInfo, alreadyScripted);
                }
            }
            ti.generateTableScript(writer);
        }
    }

    /**
     * Return information about the tables in a schema.
     * @param conn A database connection.
     * @param databaseName Database name.
     * @param schemaName Schema name.
     * @return List of schemaName table name.
     * @throws ScriptFailedException
     */
    public static List<ObjectIdentifier> getListOfTables(Connection conn, String databaseName, String schemaName)
            throws ScriptFailedException {
        StringBuilder query = new StringBuilder();
        query.append("SELECT TABLE_SCHEMA AS schemaName, TABLE_NAME AS objectName").append(" FROM INFORMATION_SCHEMA.TABLES")
                .append(" WHERE TABLE_CATALOG = ?").append(" AND TABLE_TYPE <> N'VIEW'");

        // When no schema is given the condition is left out, and getListFor skips the null
        // argument, so placeholders and bindings stay aligned.
        if (schemaName != null) {
            query.append(" AND TABLE_SCHEMA = ?");
        }

        query.append(" ORDER BY TABLE_SCHEMA, TABLE_NAME");

        return getListFor(conn, query.toString(), databaseName, schemaName);
    }

    /**
     * Return information about the stored procedured and functions in a schema.
     * @param conn A database connection.
     * @param databaseName Database name.
     * @param schemaName Schema name.
     * @return List of schemaName.stored_procedure names.
     * @throws ScriptFailedException
     */
    public static List<ObjectIdentifier> getListOfRoutines(Connection conn, String databaseName, String schemaName)
            throws ScriptFailedException {
        StringBuilder query = new StringBuilder();
        query.append("SELECT SPECIFIC_SCHEMA AS schemaName, SPECIFIC_NAME AS objectName")
                .append(" FROM INFORMATION_SCHEMA.ROUTINES").append(" WHERE SPECIFIC_CATALOG = ?")
                .append(" AND ROUTINE_TYPE IN (N'PROCEDURE', N'FUNCTION')").append(" AND ROUTINE_DEFINITION IS NOT NULL");

        if (schemaName != null) {
            query.append(" AND SPECIFIC_SCHEMA = ?");
        }

        // SQL Server allows ordering by the column aliases defined in the select list.
        query.append(" ORDER BY schemaName, objectName");

        return getListFor(conn, query.toString(), databaseName, schemaName);
    }

    /**
     * Generic method for getting the schema.name for database queries.
     * @param conn A database connection.
     * @param query Query returning the table name.
     * @param databaseName Database name.
     * @param args query arguments.
     * @return List of schemaName table name.
     * @throws ScriptFailedException
     */
    private static List<ObjectIdentifier> getListFor(Connection conn, String query, String databaseName, String... args)
            throws ScriptFailedException {
        List<ObjectIdentifier> result = new ArrayList<ObjectIdentifier>();

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query);
            stmt.setString(1, databaseName);
            int index = 2;
            // Null arguments are skipped without using up a placeholder index. This matches the
            // callers, which omit the optional schema condition from the query when the schema is
            // null. Parameter 1 is always the database name.
            for (String arg : args) {
                if (arg != null) {
                    stmt.setString(index++, arg);
                }
            }

            rs = stmt.executeQuery();
            while (rs.next()) {
                // Every identifier gets the requested database as its catalog.
                result.add(new ObjectIdentifier(databaseName, rs.getString("schemaName"), rs.getString("objectName")));
            }
        } catch (SQLException ex) {
            throw new ScriptFailedException("Failed to get list of objects for query " + query, ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return result;
    }

    /**
     * Generate the routines SQL code.
     * @param conn A database connection.
     * @param catalogName Database name.
     * @param schemaName Scheme name.
     * @param routineName Routine name needs to be unique within schema.
     * @return SQL DDL for the routine passed in.
     * @throws ScriptFailedException
     */
    public static String generateRoutine(Connection conn, String catalogName, String schemaName, String routineName)
            throws ScriptFailedException {
        return generateRoutine(conn, new ObjectIdentifier(catalogName, schemaName, routineName));
    }

    /**
     * Generate the routines SQL code.
     * @param conn A database connection.
     * @param routineName The fully qualified routine name.
     * @return The DDL for the routine
     * @throws ScriptFailedException
     */
    public static String generateRoutine(Connection conn, ObjectIdentifier routineName) throws ScriptFailedException {
        StringBuilder query = new StringBuilder();
        // OBJECT_ID resolves the lookup name against the connection's current database.
        query.append("SELECT definition").append(" FROM SYS.sql_modules ").append(" WHERE object_id = OBJECT_ID(?)");
        return getDefinitionFor(conn, query.toString(), routineName.toLookupString());
    }

    /**
     * Generate column, constraint, index and trigger information for a table
     * within schema.
     * @param conn A database connection.
     * @param catalogName Database name.
     * @param schemaName Scheme name.
     * @param tableName Table name.
     * @return Table information.
     * @throws ScriptFailedException
     */
    public static TableInfo generateTable(Connection conn, String catalogName, String schemaName, String tableName)
            throws ScriptFailedException {
        ObjectIdentifier name = new ObjectIdentifier(catalogName, schemaName, tableName);
        TableInfo tableInfo = new TableInfo(name);
        generateColumns(conn, tableInfo);
        // Constraints must be read before indexes: generateConstraints records the index names
        // backing PRIMARY KEY and UNIQUE constraints, and generateIndexes checks that list so the
        // same index is not created twice.
        generateConstraints(conn, tableInfo);
        generateIndexes(conn, tableInfo);
        generateTriggers(conn, tableInfo);
        return tableInfo;
    }

    /**
     * Generate column information for the tables.
     * @param tableInfo Table information.
     * @throws ScriptFailedException
     */
    private static void generateColumns(Connection conn, TableInfo tableInfo) throws ScriptFailedException {
        ObjectIdentifier name = tableInfo.getName();
        StringBuilder columnQuery = new StringBuilder();
        // The first placeholder sits inside COLUMNPROPERTY in the select list. Parameters are
        // therefore bound as lookup name, catalog, table name and then the optional schema.
        columnQuery.append("SELECT table_catalog, table_schema, table_name,"
                + " column_name, data_type,"
                + " character_maximum_length, numeric_precision, numeric_scale, IS_NULLABLE,"
                + " COLLATION_NAME,")
                .append(" COLUMNPROPERTY(OBJECT_ID(?), COLUMN_NAME, N'IsIdentity') AS IsIdentity")
                .append(" FROM INFORMATION_SCHEMA.COLUMNS").append(" WHERE table_catalog = ?")
                .append(" AND table_name = ?");

        if (name.getSchemaName() != null) {
            columnQuery.append(" AND table_schema = ?");
        }

        columnQuery.append(" ORDER BY ORDINAL_POSITION");

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(columnQuery.toString());
            stmt.setString(1, name.toLookupString());
            stmt.setString(2, name.getCatalogName());
            stmt.setString(3, name.getObjectName());
            if (name.getSchemaName() != null) {
                stmt.setString(4, name.getSchemaName());
            }

            rs = stmt.executeQuery();
            while (rs.next()) {

                StringBuilder element = new StringBuilder();
                String columnName = rs.getString("column_name");
                // Lower-cased so it matches the lower-case entries in charLengthDataTypes and
                // numericDataTypes.
                String dataType = rs.getString("data_type").toLowerCase();
                // getInt yields 0 for SQL NULL. Types without a length therefore fail the
                // greater-than-one test below.
                int characterMaxLength = rs.getInt("character_maximum_length");
                int numericPrecision = rs.getInt("numeric_precision");
                int numericScale = rs.getInt("numeric_scale");
                boolean isIdentity = rs.getBoolean("IsIdentity");
                String isNullable = rs.getString("IS_NULLABLE");
                String collationName = rs.getString("COLLATION_NAME");

                element.append("[").append(columnName).append("]").append(" ").append(dataType);
                if (isIdentity) {
                    // IDENT_SEED and IDENT_INCR are looked up per table, which is enough because a
                    // SQL Server table has at most one identity column.
                    element.append(" ").append(getIdentityProperty(conn, name));
                }
                // if one of the max length types and -1 is max in the
                // resultset
                if ((("varbinary".equalsIgnoreCase(dataType) || "nvarchar".equalsIgnoreCase(dataType)
                        || "varchar".equalsIgnoreCase(dataType)) &&
                 characterMaxLength == -1)) {
                    element.append("(max)");
                } else if (isCharacterLengthType(dataType) && characterMaxLength > 1) {
                    // a length of 1 or less is left to the type's default
                    element.append("(").append(characterMaxLength).append(")");
                } else if (isNumeric(dataType)) {
                    // Precision and scale are always written for these types, e.g. precision 10
                    // and scale 2 give "decimal(10,2)".
                    element.append("(").append(numericPrecision).append(",").append(numericScale).append(")");
                }
                if (collationName != null) {
                    element.append(" COLLATE ").append(collationName);
                }
                element.append(" ").append("YES".equalsIgnoreCase(isNullable) ? "NULL" : "NOT NULL");
                // Returns an empty string when the column has no default, so the append is
                // harmless. A full element might read "[Price] decimal(10,2) NOT NULL CONSTRAINT
                // [DF_Price] DEFAULT ((0))".
                element.append(getDefaultConstraint(conn, name, columnName));

                tableInfo.addTableElement(element.toString());
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to script columns for table " + name.toCreateString(), ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
    }

    /**
     * Get the DEFAULT constraint definition for a column.
     * @param conn A database connection.
     * @param name Table name.
     * @param colName Column name.
     * @return The constraint definition, or an empty string if there is none.
     * @throws ScriptFailedException
     */
    private static String getDefaultConstraint(Connection conn, ObjectIdentifier name, String colName)
            throws ScriptFailedException {
        StringBuilder result = new StringBuilder();

        StringBuilder query = new StringBuilder();
        query.append("select dc.name, dc.definition").append(" from sys.sysobjects so")
                .append(" join sys.syscolumns sc ON sc.id = so.id")
                .append(" join sys.default_constraints dc ON dc.parent_object_id = so.id AND dc.parent_column_id = sc.colid")
                .append(" WHERE sc.id = OBJECT_ID(?)")
                .append(" and sc.name = ?");

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query.toString());
            stmt.setString(1, name.toLookupString());
            stmt.setString(2, colName);

            rs = stmt.executeQuery();
            while (rs.next()) {
                String constraintName = rs.getString("name");
                String constraintDef = rs.getString("definition");
                // A column has at most one default constraint, so at most one clause is appended.
                result.append(" CONSTRAINT [").append(constraintName).append("] DEFAULT ")
                        .append(constraintDef);
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to script columns for table " + name.toCreateString(), ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return result.toString();
    }

    /**
     * Generate constraints for a table.
     * @param conn A database connection.
     * @param tableInfo Table information.
     * @throws ScriptFailedException
     */
    private static void generateConstraints(Connection conn, TableInfo tableInfo) throws ScriptFailedException {
        StringBuilder query = new StringBuilder();
        ObjectIdentifier tableName = tableInfo.getName();

        // The CASE tests run in order, so a foreign key is recognised before the later checks, and
        // any constraint matching none of them is treated as PRIMARY KEY. Default constraints are
        // marked DO_NOT_SCRIPT because generateColumns already writes them inline with their
        // column.
        query.append("SELECT constId as constraintId, OBJECT_NAME(scl.constid) as constraintName,")
                .append(" (CASE")
                .append("   WHEN EXISTS (SELECT * FROM sys.sysforeignkeys sfk WHERE sfk.constid = scl.constid) THEN N'FOREIGN KEY'")
                .append("   WHEN EXISTS (SELECT * FROM sys.check_constraints cc WHERE cc.object_id = scl.constid AND cc.type=N'C') THEN N'CHECK'")
                .append("   WHEN EXISTS (SELECT * FROM sys.default_constraints dc WHERE dc.object_id = scl.constid AND dc.type=N'D') THEN N'DO_NOT_SCRIPT'")
                .append("   WHEN EXISTS (SELECT * FROM sys.key_constraints kc WHERE kc.object_id = scl.constid AND kc.type=N'UQ') THEN N'UNIQUE'")
                .append("   ELSE N'PRIMARY KEY'")
                .append(" END")
                .append(" ) AS constraintType,")
                .append(" (CASE (SELECT TOP 1 delete_referential_action FROM sys.foreign_keys WHERE object_id = scl.constid)")
                .append("   WHEN 0 THEN N'NO ACTION' ")
                .append("   WHEN 1 THEN N'CASCADE'")
                .append("   WHEN 2 THEN N'SET NULL'")
                .append("   WHEN 3 THEN N'SET DEFAULT'")
                .append("   END")
                .append(" ) AS deleteRule")
                .append(" FROM sys.sysconstraints scl")
                .append(" WHERE scl.id = OBJECT_ID(?)")
                .append(" ORDER BY constraintName");

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query.toString());
            stmt.setString(1, tableName.toLookupString());

            rs = stmt.executeQuery();
            while (rs.next()) {
                StringBuilder element = new StringBuilder();

                Integer constraintId = new Integer(rs.getInt("constraintId"));
                String constraintName = rs.getString("constraintName");
                String constraintType = rs.getString("constraintType");

                ObjectReference constraint = new ObjectReference(tableName, constraintId, constraintName, null);
                String deleteRule = rs.getString("deleteRule");

                // Looked up for every constraint, but used only for PRIMARY KEY and UNIQUE.
                boolean clustered = isIndexClustered(conn, tableName, constraintName);
                String constraintColumns = getConstraintColumns(conn, constraint);

                if (!"DO_NOT_SCRIPT".equals(constraintType)) {
                    element.append("CONSTRAINT [").append(constraintName).append("] ").append(constraintType);
                    if ("CHECK".equalsIgnoreCase(constraintType)) {
                        String checkConstraint = getCheckConstraintForColumn(conn, constraint);
                        if (checkConstraint != null) {
                            element.append(" ").append(checkConstraint);
                        }
                    } else if ("PRIMARY KEY".equals(constraintType) || "UNIQUE".equals(constraintType)) {
                        // SQL Server makes a primary key clustered unless told otherwise, so a
                        // nonclustered primary key needs the explicit keyword. A UNIQUE constraint
                        // is nonclustered by default, so nothing is written for it.
                        if (clustered) {
                            element.append(" CLUSTERED");
                        } else {
                            if ("PRIMARY KEY".equals(constraintType)) {
                                element.append(" NONCLUSTERED");
                            }
                        }
                        element.append(" (").append(constraintColumns).append(")");

                        // The index behind this constraint is created by the constraint itself, so
                        // it is excluded from the CREATE INDEX statements built later in
                        // generateIndexes.
                        tableInfo.addIndexExclude(constraintName);
                    } else {
                        element.append(" (").append(constraintColumns).append(")");

                        if ("FOREIGN KEY".equals(constraintType)) {
                            ObjectReference reference = generateConstraintReference(conn, constraint);
                            element.append(" REFERENCES ").append(reference.getTable().toCreateString());
                            // The extra part is the referenced column list built in
                            // generateConstraintReference, e.g. "([Id])".
                            element.append(" ").append(reference.getExtra());
                            // NO ACTION is the server default, so only other rules get an ON
                            // DELETE clause.
                            if (!"NO ACTION".equals(deleteRule)) {
                                element.append(" ON DELETE ").append(deleteRule);
                            }

                            // Recording the referenced table makes scriptTable emit it before this
                            // one.
                            tableInfo.addDependency(reference.getTable());
                        }
                    }

                    tableInfo.addTableElement(element.toString());
                }
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to script constraints for table " + tableName, ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
    }

    /**
     * Get identity property for a table.
     * @param conn : Connection to the DB
     * @param tableName : Table to be scripted
     * @return The IDENTITY clause, or null if none was found.
     * @throws ScriptFailedException
     */
    private static String getIdentityProperty(Connection conn, ObjectIdentifier tableName)
            throws ScriptFailedException {
        String result = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        // With seed 1 and increment 1 the clause reads "IDENTITY (1, 1)". If no row comes back,
        // null is returned.
        String sql = "SELECT IDENT_SEED(?) AS seed, IDENT_INCR(?) AS incr";
        String name = tableName.toLookupString();
        try {
            stmt = conn.prepareStatement(sql.toString());
            stmt.setString(1, name);
            stmt.setString(2, name);

            rs = stmt.executeQuery();
            if (rs.next()) {
                result = "IDENTITY (" + rs.getString("seed") + ", " + rs.getString("incr") + ")";
            }
        } catch (SQLException ex) {
            throw new ScriptFailedException("Failed to get identity property for table: " + name, ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }

        return result;
    }

    /**
     * Generate a FOREIGN KEY constraint reference.
     * @param conn A database connection.
     * @param constraint Constraint name to generate information for.
     * @return The constraint references.
     * @throws ScriptFailedException
     */
    public static ObjectReference generateConstraintReference(Connection conn, ObjectReference constraint)
            throws ScriptFailedException {
        ObjectReference reference = null;

        StringBuilder query = new StringBuilder();
        query.append("SELECT rkeyid AS tableId, OBJECT_NAME(rkeyid) AS tableName, constid AS constraintId, OBJECT_NAME(constid) AS constraintName,")
                .append(" sc.name AS columnName")
                .append(" FROM sys.sysforeignkeys sfk")
                .append(" JOIN sys.syscolumns sc ON sc.id = sfk.rkeyid AND sfk.rkey = sc.colid")
                .append(" WHERE constid = ?")
                .append(" ORDER BY sfk.keyNo");

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query.toString());
            stmt.setInt(1, constraint.getObjectId());

            rs = stmt.executeQuery();

            String tableName = null;
            String constraintName = null;
            Integer constraintId = null;
            StringBuilder columnList = new StringBuilder("(");
            while (rs.next()) {
                tableName = rs.getString("tableName");
                constraintName = rs.getString("constraintName");
                constraintId = new Integer(rs.getInt("constraintId"));

                // The builder already holds "(", so a comma is needed only once its length passes
                // 1. Two columns A and B give "([A],[B])".
                if (columnList.length() > 1) {
                    columnList.append(",");
                }
                columnList.append("[").append(rs.getString("columnName")).append("]");
            }

            columnList.append(")");

            ObjectIdentifier referringTable = constraint.getTable();

            // OBJECT_NAME returns only the bare table name. The referenced table therefore takes
            // the catalog and schema of the referring table.
            ObjectIdentifier referredTable = new ObjectIdentifier(referringTable.getCatalogName(), referringTable.getSchemaName(), tableName);
            reference = new ObjectReference(referredTable, constraintId, constraintName, columnList.toString());
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to script referred objects for constraint " + constraint.getObjectName(), ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return reference;
    }

    /**
     * Generate INDEX information for a table.
     * @param conn A database connection.
     * @param tableInfo Table information.
     * @throws ScriptFailedException
     */
    private static void generateIndexes(Connection conn, TableInfo tableInfo) throws ScriptFailedException {
        StringBuilder query = new StringBuilder();
        ObjectIdentifier tableName = tableInfo.getName();

        query.append("SELECT name,")
                .append(" INDEXPROPERTY(si.id, si.name, 'IsUnique') AS isUnique,")
                .append(" INDEXPROPERTY(si.id, si.name, 'IsClustered') AS isClustered")
                .append(" FROM sys.sysindexes si")
                .append(" WHERE id = OBJECT_ID(?)")
                .append(" AND INDEXPROPERTY(si.id, si.name, 'IsStatistics') = 0");

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query.toString());
            stmt.setString(1, tableName.toLookupString());

            rs = stmt.executeQuery();
            while (rs.next()) {
                StringBuilder element = new StringBuilder();

                String indexName = rs.getString("name");
                // Rows without a name are skipped.
                if (indexName != null) {
                    boolean isUnique = rs.getBoolean("isUnique");
                    boolean isClustered = rs.getBoolean("isClustered");

                    element.append("CREATE ");
                    if (isUnique) {
                        element.append("UNIQUE ");
                    }
                    if (isClustered) {
                        element.append("CLUSTERED ");
                    }

                    element.append("INDEX [").append(indexName).append("] ON ").append(tableName.toCreateString())
                            .append(" (")
                            .append(getIndexColumns(conn, tableName, indexName))
                            .append(")\r\n");

                    if (!tableInfo.isIndexToExclude(indexName)) {
                        tableInfo.addTableIndex(element.toString());
                    }
                }
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to script indexes for table " + tableName, ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
    }

    /**
     * Generate TRIGGER information for a table.
     * @param conn A database connection.
     * @param tableInfo Table information.
     * @throws ScriptFailedException
     */
    private static void generateTriggers(Connection conn, TableInfo tableInfo) throws ScriptFailedException {
        ObjectIdentifier tableName = tableInfo.getName();

        StringBuilder query = new StringBuilder();
        query.append("SELECT definition")
                .append(" FROM sys.triggers t")
                .append(" JOIN sys.sql_modules m ON m.object_id = t.object_id")
                .append(" WHERE t.parent_id = OBJECT_ID(?)")
                .append(" ORDER by t.name");

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query.toString());
            stmt.setString(1, tableName.toLookupString());

            rs = stmt.executeQuery();
            while (rs.next()) {
                String trigger = rs.getString("definition");
                tableInfo.addTrigger(trigger);
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to script indexes for table " + tableName, ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
    }

    /**
     * Get the check clause of a check constraint.
     * @param conn A database connection.
     * @param constraint The check constraint object to generate information
     *        for.
     * @return The check constraint information.
     * @throws ScriptFailedException
     */
    private static String getCheckConstraintForColumn(Connection conn, ObjectReference constraint)
            throws ScriptFailedException {

        String result = null;

        StringBuilder columnQuery = new StringBuilder();
        ObjectIdentifier table = constraint.getTable();
        columnQuery.append("SELECT CHECK_CLAUSE")
                .append(" FROM INFORMATION_SCHEMA.CHECK_CONSTRAINTS")
                .append(" WHERE CONSTRAINT_CATALOG = ?")
                .append(" AND CONSTRAINT_NAME = ?");

        if (table.getSchemaName() != null) {
            columnQuery.append(" AND CONSTRAINT_SCHEMA = ?");
        }

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(columnQuery.toString());
            stmt.setString(1, table.getCatalogName());
            stmt.setString(2, constraint.getObjectName());
            if (table.getSchemaName() != null) {
                stmt.setString(3, table.getSchemaName());
            }

            rs = stmt.executeQuery();
            // If several rows match, the last one wins. The result is null when none match.
            while (rs.next()) {
                result = rs.getString("CHECK_CLAUSE");
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to script check constraint for " + table.toLookupString() + " "
                    + constraint.getObjectName(),
                    ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return result;
    }

    /**
     * Determine if an index is clustered.
     * @param conn A database connection.
     * @param tableName Schema qualified table name.
     * @param indexName Name of index to check.
     * @return True if index is clustered, otherwise false.
     * @throws ScriptFailedException
     */
    private static boolean isIndexClustered(Connection conn, ObjectIdentifier tableName, String indexName)
            throws ScriptFailedException {

        boolean result = false;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "SELECT indid FROM sys.sysindexes WHERE id = OBJECT_ID(?) AND name = ?";

        try {
            stmt = conn.prepareStatement(query);
            stmt.setString(1, tableName.toLookupString());
            stmt.setString(2, indexName);

            rs = stmt.executeQuery();
            if (rs.next()) {
                int indid = rs.getInt("indid");
                // In sysindexes, indid 1 is always the clustered index of a table. The lookup
                // works because a PRIMARY KEY or UNIQUE constraint's index has the constraint's
                // name. For other constraints no row matches and the result stays false.
                result = indid == 1;
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to determine if index " + indexName + " is clustered", ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return result;
    }

    /**
     * Get the index column definition.
     * @param conn A database connection.
     * @param tableName Schema qualified table name.
     * @param indexName Name of index to check.
     * @return Index column definition.
     * @throws ScriptFailedException
     */
    private static String getIndexColumns(Connection conn, ObjectIdentifier tableName, String indexName)
            throws ScriptFailedException {
        StringBuilder query = new StringBuilder();
        query.append("SELECT sc.name")
                .append(" FROM sys.sysindexes si")
                .append(" JOIN sys.sysindexkeys sk ON sk.id = si.id  and sk.indid = si.indid")
                .append(" JOIN sys.syscolumns sc on sc.id = si.id AND sc.colid = sk.colid")
                .append(" WHERE si.id = OBJECT_ID(?)")
                .append(" AND si.name = ?")
                .append(" AND INDEXPROPERTY(si.id, si.name, 'IsStatistics') = 0")
                .append(" ORDER BY sk.keyno");
        return getColumnsFor(conn, query.toString(), tableName.toLookupString(), indexName);
    }

    /**
     * Get the constraint column definition.
     * @param conn A database connection.
     * @param constraint The constraint.
     * @return Constraint column definition.
     * @throws ScriptFailedException
     */
    private static String getConstraintColumns(Connection conn, ObjectReference constraint) throws ScriptFailedException {
        StringBuilder query = new StringBuilder();
        ObjectIdentifier table = constraint.getTable();
        query.append("SELECT column_name")
                .append(" FROM INFORMATION_SCHEMA.KEY_COLUMN_USAGE")
                .append(" WHERE table_catalog = ?")
                .append(" AND table_name = ?")
                .append(" AND constraint_name = ?");

        if (table.getSchemaName() != null) {
            query.append(" AND table_schema = ?");
        }

        query.append(" ORDER BY ORDINAL_POSITION");

        // Schema is passed last. When it is null it is skipped, matching the table_schema
        // condition that was not added.
        return getColumnsFor(conn, query.toString(), table.getCatalogName(), table.getObjectName(),
                constraint.getObjectName(),
                table.getSchemaName());
    }

    /**
     * Generate definition for a code object.
     * @param conn A database connection.
     * @param query Query that will generate the code object definition.
     * @param args Query arguments for getting definition.
     * @return Code definition.
     * @throws ScriptFailedException
     */
    private static String getDefinitionFor(Connection conn, String query, String... args) throws ScriptFailedException {
        String result = null;

        String column = "definition";

        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query);
            int index = 1;
            for (String arg : args) {
                if (arg != null) {
                    stmt.setString(index++, arg);
                }
            }

            rs = stmt.executeQuery();
            // A missing row is reported here. Because this throw is inside the try, it is wrapped
            // again by the catch below and becomes the cause of that exception.
            if (!rs.next()) {
                throw new ScriptFailedException("Failed to generate routine for query " + query);
            }
            // If the definition column is SQL NULL the reader is null and the method returns null.
            Reader tempReader = rs.getCharacterStream(column);
            if (tempReader != null) {
                Reader reader = new BufferedReader(tempReader);
                StringBuffer contents = new StringBuffer(4096);
                int ch;
                // The whole stream is read into memory, one character at a time through the
                // buffered reader.
                while ((ch = reader.read()) != -1) {
                    contents.append((char) ch);
                }
                result = contents.toString();
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to script code definition for query " + query, ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return result;
    }

    /**
     * Get a comma separated list of columns for a SQL object.
     * @param conn A database connection.
     * @param query Query for gettings columns.
     * @param args Query arguments.
     * @return Comma separated list of columns.
     * @throws ScriptFailedException
     */
    private static String getColumnsFor(Connection conn, String query, String... args) throws ScriptFailedException {
        StringBuilder columnList = new StringBuilder();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement(query);

            int index = 1;
            for (String arg : args) {
                if (arg != null) {
                    stmt.setString(index++, arg);
                }
            }

            rs = stmt.executeQuery();

            // The result is a comma-separated list of bracketed names, e.g. "[A],[B]". It is an
            // empty string when no rows match.
            while (rs.next()) {
                String columnName = rs.getString(1);
                if (columnList.length() > 0) {
                    columnList.append(",");
                }
                columnList.append("[").append(columnName).append("]");
            }
        } catch (Exception ex) {
            throw new ScriptFailedException("Failed to get columns for query " + query, ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return columnList.toString();
    }

    /**
     * Test for a set of data types. Special syntax applies to these character
     * types. Their length will be specified in characters.
     * @param dataType Name of the data type.
     * @return True if data type in length specific character data types.
     */
    private static boolean isCharacterLengthType(String dataType) {
        return charLengthDataTypes.contains(dataType);
    }

    /**
     * Test for numeric type.
     * @param dataType Name of the data type.
     * @return True if data type is numeric.
     */
    private static boolean isNumeric(String dataType) {
        return numericDataTypes.contains(dataType);
    }

    /**
     * "sa" is matched in any case, "dbo" only in lower case. A null result stands for the default
     * schema.
     */
    public static String normalizeNameSpace(String nameSpace) {
        // remove default DB schema
        if ("sa".equalsIgnoreCase(nameSpace) || "dbo".equals(nameSpace)) {
            nameSpace = null;
        }
        return nameSpace;
    }
}
