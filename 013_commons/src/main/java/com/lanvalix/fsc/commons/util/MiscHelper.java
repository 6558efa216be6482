package com.lanvalix.fsc.commons.util;

import java.math.BigDecimal;

/**
 * Collection of miscellaneous helpers.
 * 
 */
public class MiscHelper
{
    // ******************************************************************
    // * Construction
    // ******************************************************************

    /** Prevent instances. */
    protected MiscHelper()
    {
    }


    // ******************************************************************
    // * Misc. Methods
    // ******************************************************************

    /** Convenience method to wrap the checked exception. */
    public static final void sleep( int millis )
    {
	try
	{
	    // An interrupt ends the sleep early, and the interrupted status is left cleared.
	    Thread.sleep( millis );
	} catch ( InterruptedException ie )
	{
	    // empty
	}
    }


    // ******************************************************************
    // * Data Type Conversion Methods
    // ******************************************************************

    public static final boolean toBoolean( String str, boolean defValue )
    {
	// A null or unrecognised string returns defValue.
	boolean result = defValue;
	if ( str != null )
	{
	    str = str.trim().toLowerCase();
	    // This matches on prefix after trimming and lower-casing. " Yes " and "on" give true,
	    // "nope" gives false, and "maybe" gives defValue. The true prefixes are tested first.
	    if ( (str.indexOf( "1" ) == 0) || (str.indexOf( "y" ) == 0) || (str.indexOf( "t" ) == 0) || (str.indexOf( "on" ) == 0) )
	    {
		result = true;
	    } else if ( (str.indexOf( "0" ) == 0) || (str.indexOf( "n" ) == 0) || (str.indexOf( "f" ) == 0) || (str.indexOf( "off" ) == 0) )
	    {
		result = false;
	    } else
	    {
		result = defValue;
	    }
	}

	return result;
    }


    /**
     * These parsers return defValue on any failure, including null, out-of-range values ("300" for
     * a byte) and surrounding spaces.
     */
    public static final byte toByte( String str, byte defValue )
    {
	byte result;

	try
	{
	    result = Byte.valueOf( str ).byteValue();
	} catch ( Exception e )
	{
	    result = defValue;
	}

	return result;
    }


    public static final double toDouble( String str, double defValue )
    {
	double result;

	try
	{
	    // Double.valueOf trims whitespace, so " 2.5 " parses here. Integer.valueOf does not, so
	    // toInt(" 5", d) returns d.
	    result = Double.valueOf( str ).doubleValue();
	} catch ( Exception e )
	{
	    result = defValue;
	}

	return result;
    }


    public static final float toFloat( String str, float defValue )
    {
	float result;

	try
	{
	    result = Float.valueOf( str ).floatValue();
	} catch ( Exception e )
	{
	    result = defValue;
	}

	return result;
    }


    public static final int toInt( String str, int defValue )
    {
	int result;

	try
	{
	    result = Integer.valueOf( str ).intValue();
	} catch ( Exception e )
	{
	    result = defValue;
	}

	return result;
    }


    public static final long toLong( String str, long defValue )
    {
	long result;

	try
	{
	    result = Long.valueOf( str ).longValue();
	} catch ( Exception e )
	{
	    result = defValue;
	}

	return result;
    }


    public static final short toShort( String str, short defValue )
    {
	short result;

	try
	{
	    result = Short.valueOf( str ).shortValue();
	} catch ( Exception e )
	{
	    result = defValue;
	}

	return result;
    }


    // ******************************************************************
    // * Comparison Methods
    // ******************************************************************

    /**
     * Tests for exact equality of values based on their primitive data type
     * conditions. If both values represent the same numeric value, this test
     * will pass even if they are heterogenous Number objects (such as a Long
     * and an Integer).
     * 
     * @param v1 The first value to compare
     * @param v2 The second value to compare
     * @return Are these objects equal at a primitive level of data types
     */
    public static final boolean isPrimitiveMatch( Object v1, Object v2 )
    {
	boolean result = false;

	// A null on either side is never a match.
	if ( (v1 != null) && (v2 != null) )
	{
	    if ( isPrimativeWrapper( v1 ) && isPrimativeWrapper( v2 ) )
	    {
		// The comparison goes through toString(). Integer 5 and Long 5 match as longs. Integer 5
		// and Double 5.0 match as doubles ("5.0" fails the long parse). Character '7' matches
		// Integer 7.
		String v1str = v1.toString();
		String v2str = v2.toString();

		try
		{
		    long v1int = Long.valueOf( v1str ).longValue();
		    long v2int = Long.valueOf( v2str ).longValue();
		    result = (v1int == v2int) ? true : false;
		} catch ( NumberFormatException ex )
		{
		    try
		    {
			double v1double = Double.valueOf( v1str ).doubleValue();
			double v2double = Double.valueOf( v2str ).doubleValue();
			result = (v1double == v2double) ? true : false;
		    } catch ( NumberFormatException ex1 )
		    {
			// This is reached for Character and Boolean text such as "a" or "true", so Boolean
			// true does not match Integer 1.
			result = v1.equals( v2 );
		    }
		}
	    }
	}

	return result;
    }


    private static final boolean isPrimativeWrapper( Object o )
    {
	return (o instanceof Byte)
		|| (o instanceof Short)
		|| (o instanceof Integer)
		|| (o instanceof Long)
		|| (o instanceof Float)
		|| (o instanceof Double)
		|| (o instanceof Character)
		|| (o instanceof Boolean);
    }


    // ******************************************************************
    // * Math Methods
    // ******************************************************************

    /**
     * Returns a random integer from 0 to Integer.MAX_VALUE (2147483647).
     * 
     * @return a random integer from 0 to 2147483647
     */
    public static int getInteger()
    {
	return (int) (Math.random() * Integer.MAX_VALUE);
    }


    /**
     * Returns a random integer from 0 to Integer.MAX_VALUE (2147483647)
     * as a String object.
     * 
     * @return a random integer from 0 to 2147483647 in string format
     */
    public static String getIntegerAsString()
    {
	return String.valueOf( getInteger() );
    }


    /**
     * Returns a random integer between the given range.
     * 
     * @param startRange
     * @param endRange
     * @return A random integer between min and max inclusive.
     */
    public static int getInteger( int startRange, int endRange )
    {
	// getNumber excludes its maximum, so 1 is added to make endRange inclusive. This is skipped at
	// MAX_VALUE, where adding 1 would overflow. For example, (1, 6) draws from [1, 7) giving 1 to
	// 6.
	if ( endRange < Integer.MAX_VALUE )
	{
	    endRange += 1;
	}

	return (int) getNumber( startRange, endRange, 0 );
    }


    /**
     * Returns a random integer between the given range as a String.
     * 
     * @param startRange
     * @param endRange
     * @return A random integer in string format between min and max
     *         inclusive.
     */
    public static String getIntegerAsString( int startRange, int endRange )
    {
	return String.valueOf( getInteger( startRange, endRange ) );
    }


    public static String getIntegerAsStringWithPadding( int startRange, int endRange, int length )
    {
	int r = getInteger( startRange, endRange );

	// Worked example: r = 42 with length 5 gives "00042". When there are more digits than length,
	// the leading digits are kept. The minus sign is added outside the padded width.
	StringBuilder sb = new StringBuilder( String.valueOf( Math.abs( r ) ) );

	while ( sb.length() < length )
	{
	    sb.insert( 0, '0' );
	}

	return (r < 0) ? ("-" + sb.toString().substring( 0, length )) : sb.toString().substring( 0, length );
    }


    /**
     * Returns a random double value from the minimum (inclusive) up to the
     * maximum (exclusive). Note that this function does allow for negative
     * numbers to be passed to it, and swaps the bounds if they are reversed.
     * The precision gives the number of random decimal digits added after the
     * decimal point.
     * 
     * @param minimum the starting value
     * @param maximum the ending value
     * @param precision the precision of the decimal point
     * @return a random double between the minimum and maximum range
     */
    public static double getNumber( long minimum, long maximum, int precision )
    {
	double result = minimum - 1;
	double modifier = 0.0;

	// swap values if they are backwards
	if ( maximum < minimum )
	{
	    long temp = minimum;
	    minimum = maximum;
	    maximum = temp;
	}

	// normalize to positive number
	precision = Math.abs( precision );

	// generate the initial random limit amount
	result = Math.min( minimum, maximum ) + Math.floor( Math.random()
		* Math.abs( maximum - minimum ) );

	// For example, precision 2 draws an integer 0 to 99 and adds it as a fraction of 0.00 to 0.99.
	modifier = Math.pow( 10, precision );
	int decimal = (int) (Math.random() * modifier);
	result += (decimal / modifier);

	return result;
    }


    /**
     * Returns a random double value from the minimum (inclusive) up to the
     * maximum (exclusive) as a string, with the decimal part padded or cut
     * to the given precision. Note that this function does allow for
     * negative numbers to be passed to it.
     * 
     * @param minimum the starting value
     * @param maximum the ending value
     * @param precision the precision of the decimal point
     * @return a random double between the minimum and maximum range in string
     *         format so negatives will be displayed properly
     */
    public static String getNumberAsString( long minimum, long maximum, int precision )
    {
	String str = String.valueOf( getNumber( minimum, maximum, precision ) );
	if ( precision > 0 )
	{
	    // The digits after the decimal point are cut, not rounded, then zero-padded. For example,
	    // 3.14159 at precision 2 gives "3.14", and 3.5 at precision 3 gives "3.500".
	    str = new BigDecimal( str ).toPlainString();
	    if ( str.indexOf( "." ) < 0 )
	    {
		str = str + ".";
	    }
	    int dp = str.indexOf( "." ) + 1;
	    String left = str.substring( 0, dp );
	    String right = str.substring( dp );
	    if ( right.length() > precision )
	    {
		right = right.substring( 0, precision );
	    }
	    while ( right.length() < precision )
	    {
		right = right + "0"; //$NON-NLS-1$
	    }
	    str = left + right;
	}

	return str;
    }


    // ******************************************************************
    // * Chance Methods
    // ******************************************************************

    /**
     * Returns the result of flipping a virtual coin, useful for tests with
     * random odds.
     * 
     * @return The result from flipping a coin, heads or tails.
     */
    public static boolean flipACoin()
    {
	// random() is below 1, so flip is only ever 0 or 1.
	int flip = (int) (Math.random() * 2);
	return (flip == 1);
    }
}
