/*
 * Stand-in for org.jafer.record.DataObject of the JAFER Z39.50 toolkit (not on Maven Central): one record as a client received it: database, record
 * syntax and the record's bytes (a surrogate diagnostic carries its condition instead).
 */
package org.jafer.record;

public class DataObject {
    private final String databaseName;
    private final int[] recordSyntax;
    private final byte[] data;
    private final Diagnostic diagnostic;

    public DataObject(String databaseName, int[] recordSyntax, byte[] data) {
        this(databaseName, recordSyntax, data, null);
    }

    public DataObject(String databaseName, int[] recordSyntax, byte[] data, Diagnostic diagnostic) {
        this.databaseName = databaseName;
        this.recordSyntax = recordSyntax;
        this.data = data;
        this.diagnostic = diagnostic;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public int[] getRecordSyntax() {
        return recordSyntax;
    }

    public byte[] getDataBytes() {
        return data;
    }

    public Diagnostic getDiagnostic() {
        return diagnostic;
    }
}
