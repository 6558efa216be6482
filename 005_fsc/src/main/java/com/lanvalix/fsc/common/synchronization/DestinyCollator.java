package com.lanvalix.fsc.common.synchronization;

import com.lanvalix.fsc.common.LocaleHelper;
import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;

import java.util.Comparator;

/**
 * A singleton object used to collate strings.  The order is based on the collator for the configured
 * collation locale, so it behaves differently than the constant ASCII value order.
 */
public final class DestinyCollator implements Comparator<String>
{

	/**
	 * A single collator is built from the collation locale when the class loads and shared by the
	 * whole JVM, so a locale change made later is not picked up.
	 */
	private final static Collator collator = Collator.getInstance(LocaleHelper.getCollationLocale());
	private final static DestinyCollator destinyCollator = new DestinyCollator();

	private DestinyCollator()
	{
	}

	public static DestinyCollator getInstance()
	{
		return destinyCollator;
	}

    /* (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
	  public int compare(String o1, String o2)
	  {
		return compareStrings(o1,o2);
	  }

	/**
	 * Compare two strings using the Destiny collation rules.
	 * @param s1 the first string to compare.
	 * @param s2 the second string to compare.
	 * @return a negative value if s1 precedes s2 in collation order, 0 if they are equal, and a positive value
	 * if s1 follows s2
	 */
	public static int compareStrings( String s1, String s2 )
	{
		// An ICU Collator must not be used by two threads at once, so every call on the shared
		// instance holds its monitor.
		synchronized( collator )
		{
			return collator.compare( s1, s2 );
		}
	}

    /**
     * Get the collation key of a string under the Destiny collation rules.
     * @param s1 the string to get the key for
     * @return the collation key of the string
     */
	public CollationKey getCollationKey(String s1)
	{
		synchronized(collator)
		{
			// Keys from the same collator sort in the same order as compare(), so they can be
			// compared many times without collating the strings again.
			return collator.getCollationKey(s1);
		}
	}
}
