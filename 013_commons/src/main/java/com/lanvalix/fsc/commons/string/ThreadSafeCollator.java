/*
 * Wraps one ICU Collator for the default locale, created once at class load, as a Comparator whose
 * every use locks that collator so concurrent threads take turns.
 */
package com.lanvalix.fsc.commons.string;

import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;

import java.util.Comparator;

public final class ThreadSafeCollator implements Comparator<String>
{
    private final static Collator collator;
    private final static ThreadSafeCollator threadsafeCollator;

    static {
        collator = Collator.getInstance();
        threadsafeCollator = new ThreadSafeCollator();
    }
    
    protected ThreadSafeCollator() {
        super();
    }

    public static ThreadSafeCollator getInstance() {
        return threadsafeCollator;
    }

    public int compare(String str1, String str2) {
        return ThreadSafeCollator.compareStrings(str1, str2);
    }

    public static int compareStrings(String str1, String str2) {
        // Locking on the collator itself serializes compare and getCollationKey callers, since an
        // ICU Collator is not safe for concurrent use unless frozen.
        synchronized (ThreadSafeCollator.collator) {
            return ThreadSafeCollator.collator.compare(str1, str2);
        }
    }

    public CollationKey getCollationKey(String source) {
        synchronized (ThreadSafeCollator.collator) {
            return ThreadSafeCollator.collator.getCollationKey(source);
        }

    }
}
