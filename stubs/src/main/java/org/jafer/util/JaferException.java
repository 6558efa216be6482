/*
 * Stand-in for org.jafer.util.JaferException of the JAFER Z39.50 toolkit (not on Maven Central): the toolkit's checked exception, optionally
 * carrying the Z39.50 diagnostic a server returned.
 */
package org.jafer.util;

import org.jafer.record.Diagnostic;

public class JaferException extends Exception {
    private Diagnostic diagnostic;

    public JaferException(String message) {
        super(message);
    }

    public JaferException(String message, Throwable cause) {
        super(message, cause);
    }

    public JaferException(Throwable cause) {
        super(cause);
    }

    public JaferException(String message, Diagnostic diagnostic) {
        super(message);
        this.diagnostic = diagnostic;
    }

    /** The server's diagnostic, or null when the failure was not reported by a server. */
    public Diagnostic getDiagnostic() {
        return diagnostic;
    }
}
