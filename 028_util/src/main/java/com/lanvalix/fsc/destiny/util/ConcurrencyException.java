package com.lanvalix.fsc.destiny.util;

import java.sql.SQLException;

/**
 * Thrown when work could not go on because of another transaction: a lock that was not had in
 * time, a deadlock. The origin tells which check raised it.
 */
public class ConcurrencyException extends BaseException {

    private static final long serialVersionUID = 1L;

    private static final String[] DEADLOCK_TEXTS = {
        "deadlocked on lock resources with another process",
        "deadlocked on {lock} resources with another process",
    };

    private static final String[] MISSING_ROW_TEXTS = {
        "Row was updated or deleted by another transaction",
        "No row with the given identifier exists",
    };

    private final int origin;

    public ConcurrencyException(int origin, String message) {
        super(message);
        this.origin = origin;
    }

    public ConcurrencyException(int origin, String message, Throwable cause) {
        super(message, cause);
        this.origin = origin;
    }

    public int getOrigin() {
        return origin;
    }

    /**
     * @return true when the message of the exception itself names a SQL Server deadlock.
     */
    public static boolean containsDeadlockText(Throwable ex) {
        return ex != null && containsAny(ex.getMessage(), DEADLOCK_TEXTS);
    }

    /**
     * @return true when anything in the chain under ex is a ConcurrencyException, a deadlock
     *         SQLException or carries the deadlock text.
     */
    public static boolean looksInAnyWayLikeDeadlockCaused(Throwable ex) {
        for (Throwable t = ex; t != null; t = next(t)) {
            if (t instanceof ConcurrencyException || containsDeadlockText(t)) {
                return true;
            }
            if (t instanceof SQLException && ((SQLException) t).getErrorCode() == SQL_DEADLOCK_ERROR_CODE) {
                return true;
            }
            if (next(t) == t) {
                break;
            }
        }
        return false;
    }

    /**
     * @return true when the chain under ex shows that a row was read or written after another
     *         transaction had removed it.
     */
    public static boolean isFromMissingDatabaseRow(Throwable ex) {
        for (Throwable t = ex; t != null; t = next(t)) {
            String name = t.getClass().getName();
            if (name.equals("org.hibernate.StaleStateException") || name.equals("org.hibernate.StaleObjectStateException")
                || name.equals("org.hibernate.ObjectNotFoundException") || name.equals("javax.persistence.EntityNotFoundException")
                || name.equals("javax.ejb.NoSuchEntityException") || name.equals("javax.ejb.ObjectNotFoundException")
                || containsAny(t.getMessage(), MISSING_ROW_TEXTS)) {
                return true;
            }
            if (next(t) == t) {
                break;
            }
        }
        return false;
    }

    private static boolean containsAny(String text, String[] parts) {
        if (text != null) {
            for (String part : parts) {
                if (text.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
