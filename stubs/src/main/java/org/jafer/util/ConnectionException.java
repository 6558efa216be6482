/*
 * Stand-in for org.jafer.util.ConnectionException of the JAFER Z39.50 toolkit (not on Maven Central): a connection to a Z39.50 peer failed.
 */
package org.jafer.util;

public class ConnectionException extends JaferException {
    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
