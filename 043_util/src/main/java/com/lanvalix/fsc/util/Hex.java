/*
 * Formats bytes and numbers as uppercase hexadecimal text and parses such text back. Every byte is
 * shown as two digits, and negative bytes are shifted by 256 first. Both array dumps go through
 * dumpArray. It either runs the whole buffer as one line or, in debug form, splits it into rows of
 * LINE_COUNT bytes, each with an offset and an ASCII column.
 */
package com.lanvalix.fsc.util;

/**
 * Utility for converting numeric types into Hexadecimal and visa versa.
 */
public class Hex
{
  /** how many bytes to display per line */
  public static int LINE_COUNT = 16;

  /**
   * <p>Dump a 8 bit Byte Hex form.</p>
   * @param value the value to dump
   * @return the resulting string
   */
  public static String dump(byte value)
  {
    StringBuffer sb = new StringBuffer();
    // Maps -128..-1 onto 128..255, so -1 becomes 255 and prints as FF, while 10 prints as 0A after
    // the zero pad.
    int c = value<0 ?value+256:value;
    String str = Integer.toHexString(c).toUpperCase();
		if (str.length() == 1)
      sb.append("0");
    sb.append(str);
    return sb.toString();
  }

  /**
   * <p>Dump a byte buffer in formatted XX XX XX Hex form.</p>
   * @param buf the buffer to dump
   * @return the resulting string
   */
  public static String dump(byte[] buf)
  {
    return (dumpArray(buf, false));
  }

  /**
   * <p>Dump a 32 bit Integer Hex form.</p>
   * @param value the value to dump
   * @return the resulting string
   */
  public static String dump(int value)
  {
    StringBuffer sb = new StringBuffer();
    String str = Integer.toHexString(value).toUpperCase();
    for (int i = 0,j = 4 - str.length();i < j;i++)
      sb.append("0");
    sb.append(str);
    return sb.toString();
  }

  /**
   * <p>Dump a 64 bit Long Hex form.</p>
   * @param value the value to dump
   * @return the resulting string
   */
  public static String dump(long value)
  {
    StringBuffer sb = new StringBuffer();
    String str = Long.toHexString(value).toUpperCase();
    for (int i = 0,j = 8 - str.length();i < j;i++)
      sb.append("0");
    sb.append(str);
    return sb.toString();
  }

  /**
   * <p>Dump a byte buffer in debug format.</p>
   * @param buf the buffer to dump
   * @return the resulting string
   */
  public static String dumpDebugForm(byte[] buf)
  {
    return (dumpArray(buf, true));
  }

  /**
   * <p>Dump a byte array.</p>
   * @param buf the array to dump
   * @param debugForm show the output in ASCII as well as HEX
   * @return the resulting string
   */
  private static String dumpArray(byte[] buf, boolean debugForm)
  {
    StringBuffer sb = new StringBuffer();
    // Outside debug form the row width is the whole buffer, so the loop runs once and yields XX XX
    // with a trailing space. An empty buffer makes the width 0, so the loop never runs and an
    // empty string is returned.
    int lineCount = debugForm ? LINE_COUNT : buf.length;
    for (int o = 0;o < buf.length;o += lineCount)
    {
      if (debugForm)
      {
        String str = Integer.toHexString(o).toUpperCase();
        for (int i = 0,j = 4 - str.length();i < j;i++)
          sb.append("0");
        sb.append(str).append("  ");
      }

      int i;
      for (i = o;i < o+lineCount && i < buf.length;i++)
      {
        int c=buf[i]<0?buf[i]+256:buf[i];
        String str = Integer.toHexString(c).toUpperCase();
				if (str.length() == 1)
          sb.append("0");
        sb.append(str).append(" ");
      }
      // Pads a short final row with three spaces per missing byte so the ASCII column lines up.
      // With 20 bytes the second row starts at offset 0010, holds 4 bytes and gets 12 blanks.
      // Outside debug form i already equals the row end, so nothing is added.
      while (i++<o+lineCount)
        sb.append("   ");

      if (debugForm)
      {
        sb.append("  ");
        for (i = o;i < o+lineCount && i < buf.length;i++)
        {
          int c = buf[i]<0?buf[i]+256:buf[i];
          // Bytes of 127 or more, and control characters, show as a dot.
          if (c<127 && !Character.isISOControl((char)buf[i]))
            sb.append((char)c);
          else
            sb.append(".");
        }
        while (i++<o+lineCount)
          sb.append(" ");
        // Each debug row ends with CR LF whatever the platform.
        sb.append("\r\n");
      }
    }

    return sb.toString();
  }

  /**
   * <p>Convert a hex string to a long int.</p>
   * @param hex the hex string in the form 133F or 13 3F
   * @return the resulting long value or 0
   */
  public static long parse(String hex)
  {
    // With 0 as the default, an invalid string can't be told apart from a valid 0.
    return (parse(hex, 0));
  }

  /**
   * <p>Convert a hex string to a long int.</p>
   * @param hex the hex string
   * @param defValue the default value if the string is invalid
   * @return the resulting long int
   */
  public static long parse(String hex, long defValue)
  {
    long l = defValue;
    try
    {
      // Eliminate any spaces in the string.
      StringBuffer sb = new StringBuffer();
      for (int i = 0;hex != null && i < hex.length();i ++)
      {
        char c = hex.charAt(i);
        if (c != ' ')
          sb.append(c);
      }

      // Null, empty or all-space input leaves defValue. Long.parseLong also accepts a leading
      // minus. Sixteen digits with the top bit set exceed Long.MAX_VALUE, so they throw and
      // defValue comes back too.
      if (sb.length() > 0)
      {
        l = Long.parseLong(sb.toString(), 16);
      }
    }
    catch (Exception e)
    {
      l = defValue;
    }
    return l;
  }

  /**
   * <p>Convert a hex string to a byte array.</p>
   * @param hex the hex string
   * @return the resulting byte array or null
   */
  public static byte[] parseToArray(String hex)
  {
    byte[] buf = null;
    try
    {
      // Eliminate any spaces in the string.
      int i;
      StringBuffer sb = new StringBuffer();
      for (i = 0;hex != null && i < hex.length();i ++)
      {
        char c = hex.charAt(i);
        if (c != ' ')
          sb.append(c);
      }

      // Ensure we get two hex chars for every byte
      if (sb.length() == 0 || (sb.length() % 2 != 0))
        throw(new NumberFormatException());
      // Reaching this line means an even, nonzero number of characters, so 13 3F gives two bytes.
      buf = new byte[sb.length()/2];
      for (i = 0;i < sb.length();i+=2)
      {
        String str = "#" + sb.charAt(i) + sb.charAt(i+1);
        // The # prefix makes Integer.decode read the pair as hex. byteValue keeps the low eight
        // bits, so FF decodes to 255 and is stored as -1. A non-hex pair throws, and the whole
        // result becomes null.
        buf[i/2] = Integer.decode(str).byteValue();
      }
    }
    catch (Exception e)
    {
      buf = null;
    }
    return (buf);
  }
}
