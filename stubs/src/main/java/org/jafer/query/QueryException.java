/*
 * Stand-in for org.jafer.query.QueryException of the JAFER Z39.50 toolkit (not on Maven Central): a
 * query could not be built, parsed or converted.
 */
package org.jafer.query;

import org.jafer.util.JaferException;

public class QueryException extends JaferException {
    public QueryException(String message) {
        super(message);
    }
}
