package com.lanvalix.fsc.destiny.util;

import javax.ejb.FinderException;

/**
 * A finder of an EJB3 entity found nothing (or failed). It is a FinderException, so the finders
 * keep the EJB 2 contract their callers catch.
 */
public class EJB3FinderException extends FinderException {

    private static final long serialVersionUID = 1L;

    public EJB3FinderException(String message) {
        super(message);
    }

    public EJB3FinderException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

    /** @return the exception this one was built with. */
    public Throwable getRealCause() {
        return getCause();
    }
}
