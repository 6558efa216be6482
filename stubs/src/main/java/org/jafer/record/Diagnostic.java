/*
 * Stand-in for org.jafer.record.Diagnostic of the JAFER Z39.50 toolkit (not on Maven Central): a Z39.50 diagnostic: condition and additional
 * information.
 */
package org.jafer.record;

public class Diagnostic {
    private final int condition;
    private final String addInfo;

    public Diagnostic(int condition, String addInfo) {
        this.condition = condition;
        this.addInfo = addInfo == null ? "" : addInfo;
    }

    public int getCondition() throws RecordException {
        return condition;
    }

    public String getAddInfo() throws RecordException {
        return addInfo;
    }
}
