package com.lanvalix.fsc.destiny.util;

import java.util.IdentityHashMap;
import java.util.Map;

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
}
