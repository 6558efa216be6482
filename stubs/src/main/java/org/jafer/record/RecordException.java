/*
 * Stand-in for org.jafer.record.RecordException of the JAFER Z39.50 toolkit (not on Maven Central): a record could not be read or is a diagnostic;
 * carries the record.
 */
package org.jafer.record;

import org.jafer.util.JaferException;

public class RecordException extends JaferException {
    private Field record;

    public RecordException(String message) {
        super(message);
    }

    public RecordException(String message, Field record) {
        super(message);
        this.record = record;
    }
}
