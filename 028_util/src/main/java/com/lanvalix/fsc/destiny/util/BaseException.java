package com.lanvalix.fsc.destiny.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.SQLException;

import javax.ejb.ApplicationException;
import javax.ejb.EJBException;

/**
 * The server's own exception. Thrown out of a session bean it rolls the transaction back.
 * A BaseException that wraps another BaseException takes over the inner one's message, stack
 * trace and cause, so the nested BaseException is never the cause; getRealCause still gives
 * the exception that was handed in.
 */
@ApplicationException(rollback = true)
public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Printed between this exception's trace and its root exception's trace. */
    public static final String ROOT_EXCEPTION_MARKER = "---ROOT EXCEPTION IS AS FOLLOWS---";

    /** SQL Server's error number for a deadlock victim. */
    public static final int SQL_DEADLOCK_ERROR_CODE = 1205;

    private final Throwable realCause;

    public BaseException() {
        super();
        realCause = null;
    }

    public BaseException(String message) {
        super(message);
        realCause = null;
    }

    public BaseException(Throwable cause) {
        this(null, cause);
    }

    public BaseException(String message, Throwable cause) {
        super(buildMessage(message, cause), rootOf(cause));
        realCause = cause;
        if (cause instanceof BaseException) {
            setStackTrace(cause.getStackTrace());
        }
    }

    private static String buildMessage(String message, Throwable cause) {
        if (cause instanceof BaseException) {
            String wrapped = "Wrapping (" + cause.getClass().getName() + ") MESSAGE:" + cause.getMessage();
            return message == null ? wrapped : message + "\n" + wrapped;
        }
        if (message == null && cause != null) {
            return cause.toString();
        }
        return message;
    }

    private static Throwable rootOf(Throwable cause) {
        return (cause instanceof BaseException) ? cause.getCause() : cause;
    }

    /**
     * @return the exception this one was built with, also when it is a BaseException.
     */
    public Throwable getRealCause() {
        return realCause;
    }

    /**
     * @return true when a deadlock lies anywhere under this exception: a ConcurrencyException,
     *         an SQLException with SQL Server's deadlock number, or a message with its deadlock text.
     */
    public boolean isFromDeadlock() {
        return ConcurrencyException.looksInAnyWayLikeDeadlockCaused(this);
    }

    @Override
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        if (getCause() != null) {
            s.println(ROOT_EXCEPTION_MARKER);
            getCause().printStackTrace(s);
        }
    }

    @Override
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        if (getCause() != null) {
            s.println(ROOT_EXCEPTION_MARKER);
            getCause().printStackTrace(s);
        }
    }

    /**
     * The next exception down: the real cause of a BaseException, else the plain cause (an
     * EJBException keeps its own, a SQLException chains the next one).
     */
    static Throwable next(Throwable t) {
        if (t instanceof BaseException) {
            return ((BaseException) t).getRealCause();
        }
        if (t.getCause() == null) {
            if (t instanceof SQLException) {
                return ((SQLException) t).getNextException();
            }
            if (t instanceof EJBException) {
                return ((EJBException) t).getCausedByException();
            }
        }
        return t.getCause();
    }
}
