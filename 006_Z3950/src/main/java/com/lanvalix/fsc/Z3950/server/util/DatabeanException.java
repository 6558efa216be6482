package com.lanvalix.fsc.Z3950.server.util;

import org.jafer.util.JaferException;

/**
 * A databean failure carrying the Bib-1 diagnostic condition to report to the client and its
 * additional information.
 */
public class DatabeanException extends JaferException {

    private final int condition;
    private final String addedInfo;

    public DatabeanException(int condition) {
        this(condition, null);
    }

    public DatabeanException(int condition, String addedInfo) {
        super("Diagnostic " + condition + (addedInfo == null ? "" : ": " + addedInfo));
        this.condition = condition;
        this.addedInfo = addedInfo;
    }

    public int getCondition() {
        return condition;
    }

    public String getAddedInfo() {
        return addedInfo;
    }
}
