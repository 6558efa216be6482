/*
 * Collects the pieces of one table's creation script and writes them out as SQL Server batches.
 * Column or constraint definitions and index statements go into the CREATE TABLE batch written by
 * generateTableScript, while triggers are written by generateDependenciesScript, each in a batch
 * of its own. The dependency and index-exclusion sets are only stored and queried here.
 */
package com.lanvalix.fsc.commons.database.script;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TableInfo {

    public static final String MSSQL_STREAM_SEPERATOR = "GO";
    public static final String NEWLINE_MSSQL = "\r\n";

    private ObjectIdentifier name;
    private List<String> elements;
    private List<String> indexes;
    private List<String> triggers;
    private Set<ObjectIdentifier> dependencies;
    private Set<String> indexesToExclude;

    public TableInfo(ObjectIdentifier name) {
        this.name = name;
        this.elements = new ArrayList<String>();
        this.indexes = new ArrayList<String>();
        this.triggers = new ArrayList<String>();
        // Ordered by ObjectIdentifier.compareTo, so names that differ only in letter case or by a
        // dbo schema are kept once.
        this.dependencies = new TreeSet<ObjectIdentifier>();
        // Lookups match the exact string, so letter case matters here, unlike for dependencies.
        this.indexesToExclude = new HashSet<String>();
    }

    public void addTableElement(String de) {
        this.elements.add(de);
    }

    public void addTableIndex(String index) {
        this.indexes.add(index);
    }

    public void addTrigger(String trigger) {
        this.triggers.add(trigger);
    }

    public void addIndexExclude(String indexName) {
        this.indexesToExclude.add(indexName);
    }

    public boolean isIndexToExclude(String indexName) {
        return this.indexesToExclude.contains(indexName);
    }

    public void generateTableScript(PrintWriter writer) {
        writer.write("CREATE TABLE ");
        writer.write(name.toCreateString());
        writer.write(" (");
        writer.write(NEWLINE_MSSQL);
        {
            Iterator<String> itr = elements.iterator();
            int counter = 0;
            while (itr.hasNext()) {
                // A comma and CRLF go before every element but the first, so "id int" and "name
                // int" come out as two indented lines with a comma after the first; with no
                // elements the parentheses enclose just two line breaks.
                if (counter++ > 0) {
                    writer.write(",");
                    writer.write(NEWLINE_MSSQL);
                }
                writer.write("    ");
                writer.write(itr.next());
            }
        }
        writer.write(NEWLINE_MSSQL);
        writer.write(")");
        writer.write(NEWLINE_MSSQL);
        {
            Iterator<String> itr = indexes.iterator();
            while (itr.hasNext()) {
                writer.write(itr.next());
                writer.write(NEWLINE_MSSQL);
            }
        }
        // One GO ends the batch after the table and all its index statements, which are written
        // verbatim, one per line.
        writer.write(MSSQL_STREAM_SEPERATOR);
        writer.write(NEWLINE_MSSQL);
    }

    public void generateDependenciesScript(PrintWriter writer) {
        Iterator<String> itr = triggers.iterator();
        while (itr.hasNext()) {
            writer.write(itr.next());
            writer.write(NEWLINE_MSSQL);
            writer.write(MSSQL_STREAM_SEPERATOR);
            writer.write(NEWLINE_MSSQL);
        }
    }

    public Set<ObjectIdentifier> getDependencies() {
        // Returns the live set, so changes made by a caller alter this table's dependencies.
        return this.dependencies;
    }

    public ObjectIdentifier getName() {
        return this.name;
    }

    public void addDependency(ObjectIdentifier dependency) {
        dependencies.add(dependency);
    }

}
