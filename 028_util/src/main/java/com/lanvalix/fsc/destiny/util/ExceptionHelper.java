package com.lanvalix.fsc.destiny.util;

import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.transaction.RollbackException;

/**
 * Questions about an exception and the chain of its causes.
 */
public final class ExceptionHelper {

    private ExceptionHelper() {
    }

    /** @return true when the exception or one of its causes is an instance of the class */
    public static boolean isExceptionOrCauseInstanceOf(Throwable ex, Class<?> type) {
        if (type == null) {
            return false;
        }
        final Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable t = ex; t != null && seen.put(t, Boolean.TRUE) == null; t = t.getCause()) {
            if (type.isInstance(t)) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the message of the exception or of one of its causes contains the text */
    public static boolean isExceptionOrCauseContainingMessage(Throwable ex, String text) {
        if (text == null) {
            return false;
        }
        final Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable t = ex; t != null && seen.put(t, Boolean.TRUE) == null; t = t.getCause()) {
            if (t.getMessage() != null && t.getMessage().contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** What the duplicate key errors of the databases say (compared in lower case). */
    private static final String[] DUPLICATE_TEXTS = { "unique constraint", "unique index", "unique key constraint",
        "duplicate key" };

    /** The messages of the BarcodeIncrementExceptions, which a CreateException carries on as text. */
    private static final String[] BARCODE_INCREMENT_TEXTS = { "Failed to increment BarcodeValidationException",
        "attempted to increment an invalid barcode", "barcode number overflow", "invalid increment amount",
        "Failed to find any unused barcode before max item number", "You must set your barcode symbology" };

    /** @return true when a SQLException in the chain of causes is a foreign key violation */
    public static boolean isForignKeyException(Exception ex) {
        final Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable t = ex; t != null && seen.put(t, Boolean.TRUE) == null; t = BaseException.next(t)) {
            if (t instanceof SQLException) {
                String state = ((SQLException) t).getSQLState();
                String message = String.valueOf(t.getMessage()).toLowerCase();
                if ("23503".equals(state) || "23506".equals(state) || message.contains("foreign key")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @return true when the exception or a cause is a duplicate key error, or a transaction that
     *         could not commit (which a duplicate key is the usual reason for)
     */
    public static boolean isDuplicateException(Exception ex) {
        if (DbUtil.isDuplicateException(ex)) {
            return true;
        }
        final Map<Throwable, Boolean> seen = new IdentityHashMap<Throwable, Boolean>();
        for (Throwable t = ex; t != null && seen.put(t, Boolean.TRUE) == null; t = BaseException.next(t)) {
            String message = t.getMessage() == null ? "" : t.getMessage().toLowerCase();
            for (String text : DUPLICATE_TEXTS) {
                if (message.contains(text)) {
                    return true;
                }
            }
            if (t instanceof RollbackException && message.contains("unable to commit")) {
                return true;
            }
        }
        return false;
    }

    /** @return true when the exception is, or tells of, a barcode that could not be incremented */
    public static boolean isBarcodeIncrementException(Exception ex) {
        if (isExceptionOrCauseInstanceOf(ex, BarcodeIncrementException.class)) {
            return true;
        }
        for (String text : BARCODE_INCREMENT_TEXTS) {
            if (isExceptionOrCauseContainingMessage(ex, text)) {
                return true;
            }
        }
        return false;
    }
}
