/*
 * Exception whose status from getFatalResponseCode is 403 Forbidden; its constructors pass
 * straight through to BaseException.
 */
package com.lanvalix.fsc.dap.util;

import javax.ejb.ApplicationException;
import javax.ws.rs.core.Response;

/**
 * A fatal exception answered with 403 Forbidden.
 */
@ApplicationException(rollback=true)
public class FindawayUnauthorizedAccessException extends BaseException {

    private static final long serialVersionUID = 1L;

    
    public FindawayUnauthorizedAccessException() {
        super();
    }


    public FindawayUnauthorizedAccessException(Throwable ex) {
        super(ex);
    }


    public FindawayUnauthorizedAccessException(String message) {
        super(message);
    }
    
    public FindawayUnauthorizedAccessException(String message, Throwable ex) {
        super(message, ex);
    }


    /**
     * The ApplicationException annotation with rollback=true makes an EJB container roll back the
     * current transaction when a bean throws this.
     */
    @Override
    protected Response.Status getFatalResponseCode() {
        return Response.Status.FORBIDDEN;
    }
    
}
