package com.lanvalix.fsc.destiny.util;

/** A site ID that names no site (e.g. one already removed). */
public class BadSiteIDException extends BaseException {

    public BadSiteIDException(String message) {
        super(message);
    }
}
