package com.lanvalix.fsc.test;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.apache.oro.text.PatternCache;
import org.apache.oro.text.PatternCacheLRU;
import org.apache.oro.text.perl.Perl5Util;

/**
 * Collection of static methods used to help with testing
 *
 */
public class TestHelper
{
  //------------------------------------------------------------------------
  //  Constants
  //------------------------------------------------------------------------
  public static final PatternCache patternCache = new PatternCacheLRU(30);

  public static final String HOKEY_ZZZ_FOR_TESTS = "ZZZZZZZZZ";  // use in tests when a high sorting value is needed

  //------------------------------------------------------------------------
  //  Static methods
  //------------------------------------------------------------------------


 /**
  * returns count number of characters that are to the right most of a string
  *
  * @param  sourceString
  * @param  count
  * @return    the count rightmost charactes of sourceString
  */
  public static String rightMost(String sourceString, int count)
  {
    String result = "";
    if (!isEmpty(sourceString))
    {
      int sourceLen = sourceString.length();
      // A count larger than the string returns the whole string; for example, rightMost("ABCDE",
      // 2) gives "DE". A negative count throws NegativeArraySizeException.
      int targetLen = (sourceLen > count) ? count : sourceLen;
      char buffer[] = new char[targetLen];
      sourceString.getChars(sourceLen - targetLen, sourceLen, buffer, 0);
      result = new String(buffer);
    }
    return result;
  }


	/**
	 * Checks a supplied string to see if it is null or zero length.
	 *      
	 * @param str   The string to be checked.
	 * @return      True if null or zero length, false otherwise.
	 */
	public static boolean isEmpty(String str)
	{
		return (str == null || str.length() == 0);
	}  
   
	/**
	 * Gets the current datetime as a java Timestamp
	 *
	 * @return The current datetime
	 */
  public static Timestamp getNow()
	{
		GregorianCalendar theDate = (GregorianCalendar)GregorianCalendar.getInstance();

		return truncToSecond(theDate);
	}
	
	/**
	 * Trunc the calendar's milli-second value to zero
	 * @param cal - holding the time value
	 */
	public static Timestamp truncToSecond(Calendar cal)
	{
		// zero the milli-second value
		cal.set(Calendar.MILLISECOND, 0);
		
		// create a new Timestamp
		return new Timestamp(cal.getTime().getTime()); 
	}

  //------------------------------------------------------------------------
  //  More Static methods 
  //------------------------------------------------------------------------

  /**
  * normalizes a string
  */
  public static String normalize(String value)
  {
    // For example, "  a, b!  " gives " A B". Leading whitespace is kept, collapsed to one space.
    String result = "";
    if (!isEmpty(value))
    {
      result = value.toUpperCase();
      // Punctuation is removed before whitespace is collapsed. Removing a character between two
      // spaces would otherwise leave a double space.
      result = removePunctuation(result);
      result = removeExtraInternalWhitespace(result);
      result = trimRight(result);  // do not use String.trim(), it removes right and left
    }
    return result;
  }

 /**
  * removes any extraneous whitespace in the source string
  * by finding each group of 1 to n whitespace characters
  * and replacing them with a single space character.
  *
  * @param value  String to process
  */
  public static String removeExtraInternalWhitespace(String value)
  {
    String result = "";  // default to empty string
    if (!isEmpty(value))
    {
		
      Perl5Util perl = new Perl5Util(patternCache);
		// Every run of whitespace, including tabs and newlines, becomes a single space. The
		// compiled pattern is kept in the shared static cache.
		result = perl.substitute("s/(\\s+)/ /g",value);
		   
    }
    return result;
  }



 /**
  * removes any punctuation characters
  *
  * @param value  String to process
  */
  public static String removePunctuation(String value)
  {
    String result = "";  // default to empty string
    if (!isEmpty(value))
    {
      StringBuffer holdingBuffer = new StringBuffer(value);
      StringBuffer filteredBuffer = new StringBuffer();
      for (int i = 0; i < holdingBuffer.length(); i++)
      {
        char testChar = holdingBuffer.charAt(i);
        // '.' is the only non-letter, non-digit, non-whitespace character kept. Characters such as
        // '-' and '_' are dropped.
        if (Character.isLetterOrDigit(testChar) || testChar == '.' || Character.isWhitespace(testChar))
        {
          filteredBuffer.append(testChar);
        }
      }
      result = filteredBuffer.toString();
    }
    return result;
  }


 /**
  * removes any whitespace characters from the right side of the source string
  */
  public static String trimRight(String sourceString)
  {
    String result = "";
    if (!isEmpty(sourceString))
    {
      StringBuffer buffer = new StringBuffer(sourceString);
      int pos = buffer.length() -1;

      // The pos >= 0 check lets an all-whitespace string shrink to "".
      while (pos >= 0 && Character.isWhitespace(buffer.charAt(pos)))
      {
        buffer.deleteCharAt(pos--);
      }
      result = buffer.toString();
    }
    return result;
  }

 /**
  * removes any non-numeric characters from the source string
  *
  * @param sourceString  String to process
  */
  public static String stripNonDigits(String sourceString)
  {
    String result = "";
    if (!isEmpty(sourceString))
    {
      int length = sourceString.length();

      // busywork to remove non-digits
      char[] buffer = new char[length];
      int j = 0;
      for (int i = 0; i < length; i++)
      {
        char ch = sourceString.charAt(i);
        if (Character.isDigit(ch))
          buffer[j++] = ch;
      }

      result = new String(buffer, 0, j);
    }
    return result;
  }

	/**
	 * Checks if a string can be converted to a long integer.  If the minimum and maximum values
     * differ then the value to be checked must be between these two settings.
	 * 
	 * @param   text     The string to be checked
	 * @param   minValue The minimum value
	 * @param   maxValue The maximum value
     * @return True if value can be converted to a Long and will lie between
     *         the supplied min and max parameter values, false otherwise
	 */
	public static boolean isNumber(String text, long minValue, long maxValue)
	{
		boolean result = false;

		if ( !isEmpty(text) )
		{
			try
			{
				long temp = Long.parseLong(text);

				// Equal bounds turn the range check off, so isNumber(text, 5, 5) accepts any long.
				// Text outside the long range fails to parse and returns false.
				if (minValue != maxValue )
				{
					if (temp >= minValue && temp <= maxValue)
					{
						result = true;
					}
				}
				else
				{
					result = true;
				}
			}
			catch (NumberFormatException nfex)
			{
				// do nothing
			}
		}

		return result;
	}

	/**
	 * Checks if a string can be converted to a long integer
	 * 
	 * @param   text    The string to be checked
     * @return True is value can be converted to a Long, false otherwise 
	 */
	public static boolean isNumber(String text)
	{
		return isNumber(text, 0, 0);
	}    
    
	public static String addHREFParam(String url, String paramName, Object paramVal)
	{
		// Uses '&' once the url already has a '?'. For example, "a.jsp" with id=5 gives
		// "a.jsp?id=5", and adding x=y then gives "a.jsp?id=5&x=y". The one-argument
		// URLEncoder.encode uses the platform default encoding. A null paramVal throws.
		char separatorChar = (!contains(url, "?")) ? '?' : '&';

		return url + separatorChar + URLEncoder.encode(paramName) + "=" + URLEncoder.encode(paramVal.toString());
	}
  /**
   *  Checks whether the indicated string occurs within the source string. NOTE: The comparison is case SENSITIVE.
   * 
   *@param  sourceString the String to find in
   *@param  findString the String to look for
   *@return true if the indicated string is found, false otherwise
   */
  public static final boolean contains(String sourceString, String findString)
  {
     return find(sourceString, findString) != -1;
  }

  /**
   *  Finds occurences of the indicated string within the source string. NOTE: The comparison is case SENSITIVE.
   * 
   *@param  sourceString the String to find in
   *@param  findString the String to look for
   *@return the position of the first occurrence of the indicated string within the source string, or -1 if the indicated string is not found
   */
  public static int find(String sourceString, String findString)
  {
      return find(sourceString, findString, true);
  }

  /**
   *  Finds occurences of the indicated string within the source string.
   * 
   * @param sourceString
   *          - source string in which the find occurs
   *@param  findString the String to look for
   *@param  caseSensitive if true, the search is case sensitive, if false, not case sensitive
   *@return the position of the first occurrence of the indicated string within the source string, or -1 if the indicated string is not found
   */
  public static int find(String sourceString, String findString, boolean caseSensitive)
  {
    return find(sourceString, findString, caseSensitive, 0);
  }

  /**
   *  Finds occurences of the indicated string within the source string. If there is not a match then -1 will be returned, otherwise the position of the match is returned
   * 
   *@param  sourceString
   *          - string to find in
   *@param  findString the String to look for
   *@param  caseSensitive if true, the find is case sensitive, otherwise not case sensitive
   *@param  offset     the position to start the search from
   *@return position of the first occurrence of the indicated string
   */
  public static int find(String sourceString, String findString, boolean caseSensitive, int offset)
  {
    int retVal = -1;
    // An empty or null source or find string yields -1.
    if(!isEmpty(sourceString) && !isEmpty(findString))
    {
      int findLength = findString.length();
      StringBuffer buffer = new StringBuffer(sourceString);

      try
      {
        // The loop has no upper bound. It ends when substring runs past the end and throws, which
        // counts as not found; a negative offset also ends in -1. For example, find("abcabc", "c",
        // true, 3) gives 5.
        for(int x = offset; retVal == -1; x++)
        {
          String compare = buffer.substring(x, x + findLength);

          if(caseSensitive ? compare.equals(findString) : compare.equalsIgnoreCase(findString))
          {
            retVal = x;
          }
        }
      }
      catch(StringIndexOutOfBoundsException ex)
      {
        // string exhausted
      }
    }
    return retVal;
  }
}
