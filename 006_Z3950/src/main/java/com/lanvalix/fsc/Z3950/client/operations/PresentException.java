package com.lanvalix.fsc.Z3950.client.operations;

import org.jafer.util.JaferException;

/**
 * A present response reported a status other than success (1 some records, 2 too many records for
 * the message size, 3 the origin's message size, 4 the target's resources, 5 failure), with the
 * number of records it still returned.
 */
public class PresentException extends JaferException {

    private final int status;
    private final int numberOfRecordsReturned;

    public PresentException(String message, int status, int numberOfRecordsReturned) {
        super(message);
        this.status = status;
        this.numberOfRecordsReturned = numberOfRecordsReturned;
    }

    public int getStatus() {
        return status;
    }

    public int getNumberOfRecordsReturned() {
        return numberOfRecordsReturned;
    }
}
