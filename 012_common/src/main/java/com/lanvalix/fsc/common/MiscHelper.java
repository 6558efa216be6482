/*
 * Static helpers over the commons MiscHelper: date bounds and character sets as constants, a
 * packing of two chars into one int, and lenient string-to-number parsing that falls back to null
 * or a default instead of throwing.
 */
package com.lanvalix.fsc.common;

import java.sql.Timestamp;

public class MiscHelper extends com.lanvalix.fsc.commons.util.MiscHelper
{
    public static final Timestamp EARLIEST_SQL_SERVER_DATE = TimestampHelper.makeTimestamp(1753, 0, 1, 0, 0, 0);
    public static final Timestamp LATEST_SQL_SERVER_DATE = TimestampHelper.makeTimestamp(9999, 11, 31, 23, 59, 59);

    public static final String VALID_CHARS_NUMERIC = "0123456789";
    public static final String VALID_CHARS_ALPHA_LOWER = "abcdefghijklmnopqrstuvwxyz";
    public static final String VALID_CHARS_ALPHA_UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    public static final String VALID_CHARS_CHECK_DIGIT = "-%+. $/";
    /**
     * Digits, both letter cases and underscore: 63 characters in all.
     */
    public static final String VALID_CHARS_FOR_DB_NAME = VALID_CHARS_NUMERIC +
                                                               VALID_CHARS_ALPHA_LOWER +
                                                               VALID_CHARS_ALPHA_UPPER +
                                                               '_';

    /**
     * Packs the two chars little-endian, with ch1 in the low 16 bits and ch2 in the high 16, so
     * ch1 = 0x0041 and ch2 = 0x0042 give 0x00420041; a ch2 of 0x8000 or more yields a negative
     * int.
     */
    public static int convertCharsToInt(char ch1, char ch2)
    {
        byte[] bytes = new byte[] {
            (byte)(ch1 & 0xff),
            (byte)((ch1 >> 8) & 0xff),
            (byte)(ch2 & 0xff),
            (byte)((ch2 >> 8) & 0xff)
        };

        // Java bytes are signed; adding 256 maps -1 to 255 and so on, keeping each value in 0..255
        // before it is shifted.
        int b0 = bytes[0] >= 0 ? bytes[0] : 256 + bytes[0];
        int b1 = bytes[1] >= 0 ? bytes[1] : 256 + bytes[1];
        int b2 = bytes[2] >= 0 ? bytes[2] : 256 + bytes[2];
        int b3 = bytes[3] >= 0 ? bytes[3] : 256 + bytes[3];

        return (b3 << 24) + (b2 << 16) + (b1 << 8) + b0;
    }

    /**
     * Returns null for a null or unparsable string; the result is an Integer, so "3000000000" also
     * gives null.
     */
    public static Integer stringToBigInteger(String s)
    {
        Integer result = null;
    
        if (s != null)
        {
            try
            {
                result = Integer.valueOf(s);
            }
            catch (Exception ex)
            {
                // Ignore exception. Null value will be returned.
            }
        }
        
        return result;
    }  
    
   public static int stringToInteger(String int_as_string)
   {
      return stringToInteger(int_as_string, -1);
   }

   public static int stringToInteger(String int_as_string, int defVal)
   {
      int return_int;

      try
      {
         // A null string makes parseInt throw NumberFormatException, so it also yields defVal.
         return_int = Integer.parseInt(int_as_string);
      }
      catch (Exception e)
      {
         return_int = defVal;
      }

      return return_int;
   }

   public static long stringToLong(String long_as_string)
   {
      return stringToLong(long_as_string, -1);
   }

   public static long stringToLong(String long_as_string, long defVal)
   {
      long return_long;

      try
      {
         return_long = Long.parseLong(long_as_string);
      }
      catch (Exception e)
      {
         return_long = defVal;
      }

      return return_long;
   }

	public static boolean isDouble(String text)
	{
		boolean result = false;
	
		if (!StringHelper.isEmpty(text))
		{
			try
			{
				// Double parsing trims surrounding whitespace and accepts forms such as "NaN",
				// "1e3" and "2d", so all of these count as doubles.
				new Double(text);
				result = true;
			}
			catch (NumberFormatException nfex)
			{
				// Ignore exception. False will be returned.
			}
		}
		
		return result;
	}
}
