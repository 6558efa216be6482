package com.lanvalix.fsc.Z3950.server.operations;

import z3950.v3.PDU;

/**
 * An operation failed; carries the diagnostic response to send to the client in place of the
 * operation's response.
 */
public class OperationException extends Exception {

    private final PDU pduDiagnostic;

    public OperationException(String message, PDU pduDiagnostic) {
        super(message);
        this.pduDiagnostic = pduDiagnostic;
    }

    public OperationException(String message, PDU pduDiagnostic, Throwable cause) {
        super(message, cause);
        this.pduDiagnostic = pduDiagnostic;
    }

    public boolean hasPDUDiagnostic() {
        return pduDiagnostic != null;
    }

    public PDU getPDUDiagnostic() {
        return pduDiagnostic;
    }
}
