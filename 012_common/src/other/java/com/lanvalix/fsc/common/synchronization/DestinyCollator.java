/*
 * Shares one ICU Collator, built once for the locale from LocaleHelper.getCollationLocale, behind
 * a single instance and a static method. Every comparison and collation-key request locks on that
 * collator, so threads use it one at a time.
 */
package com.lanvalix.fsc.common.synchronization;

import com.lanvalix.fsc.common.LocaleHelper;
import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;

import java.util.Comparator;

/**
 * Thread-safe implementation of a ICU4J Collator.
 */
public final class DestinyCollator implements Comparator<String>
{
    /**
     * Every access below synchronizes on this object, because an ICU Collator is not safe for
     * concurrent use.
     */
    private static final Collator collator = Collator.getInstance(LocaleHelper.getCollationLocale());
    
    private static final DestinyCollator destinyCollator = new DestinyCollator();

    private DestinyCollator()
    {
        // Private to prevent instances from being constructed.
    }

    public static DestinyCollator getInstance()
    {
        return destinyCollator;
    }

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(final String str1, final String str2)
    {
        return compareStrings(str1,str2);
    }
    
    /**
     * Static entry point, so callers can compare without fetching the instance; compare delegates
     * here.
     */
    public static int compareStrings(final String str1, final String str2)
    {
        synchronized(collator)
        {
            return collator.compare(str1, str2);
        }
    }

    public CollationKey getCollationKey(final String source)
    {
        synchronized(collator)
        {
            return collator.getCollationKey(source);
        }
    }
}
