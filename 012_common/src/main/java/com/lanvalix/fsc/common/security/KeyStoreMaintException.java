/*
 * Checked exception for key store maintenance failures that keeps an optional root cause alongside
 * its message.
 */
package com.lanvalix.fsc.common.security;

/**
 * KeyStore exception
 */
public class KeyStoreMaintException extends Exception {

    /**
     * Kept here rather than passed to the superclass, so the standard getCause returns null and
     * callers must use getRootCause.
     */
    private Throwable rootCause=null;

    public KeyStoreMaintException() {
        super();
    }

    public KeyStoreMaintException(String message) {
        super(message);
    }

    public KeyStoreMaintException(String message, Throwable rootCause) {
        super(message);
        this.rootCause = rootCause;
    }

    public KeyStoreMaintException(Throwable rootCause) {
        super(rootCause.getLocalizedMessage());
        this.rootCause = rootCause;
    }

    public Throwable getRootCause() {
        return this.rootCause;
    }

    /**
     * Adds the root cause's own string on a new line when one is set.
     */
    public String toString() {
        String s = super.toString();
        if (rootCause != null) {
            s += "\n" + rootCause.toString();
        }
        return s;
    }
}
