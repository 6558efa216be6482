/*
 * Static helpers shared by the file tools: close methods that ignore null and swallow IOException,
 * whole-stream byte reads into a growing buffer, a byte-by-byte line reader, and an elapsed-time
 * formatter. It also holds string-to-value conversions that fall back to a default, and file
 * writers. Each write and writeLine overload turns its argument into bytes and a file name and
 * delegates to writeCommon. writeCommon opens, writes and closes the file itself and reports
 * failure as false instead of throwing.
 */
package com.lanvalix.fsc.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

/**
 * Static helpers for closing streams, reading and writing files
 * and converting strings to values.
 */
public class FSC
{
   /**
    * Unit labels used by getUptime; S is appended to a label when its count is above one.
    */
   public static String DAY = " Day";
   public static String HOUR = " Hour";
   public static String MINUTE = " Min";
   public static String SECOND = " Sec";
   public static String S = "s";

   /* Standard Close Methods (don't throw exceptions) */

   public static final void close( InputStream is )
   {
      try {
         if ( is != null )
            is.close();
      }
      catch ( IOException e )
      {
      }
   }
   public static final void close( OutputStream os )
   {
      try {
         if ( os != null )
            os.close();
      }
      catch ( IOException e )
      {
      }
   }
   public static final void close( Reader rdr )
   {
      try {
         if ( rdr != null )
            rdr.close();
      }
      catch ( IOException e )
      {
      }
   }
   public static final void close( Writer wrtr  )
   {
      try {
         if ( wrtr != null )
            wrtr.close();
      }
      catch ( IOException e )
      {
      }
   }

  /* Unlimited Reads */

   public static byte[] read( File file ) throws IOException
   {
      // The stream opened here is closed by read(InputStream).
      return read( new FileInputStream( file ) );
   }
   /**
    * Reads until end of stream, doubling the buffer each time it fills, then trims it to the bytes
    * read. Example: 20000 bytes fill 8192, the buffer grows to 16384 and fills, then grows to
    * 32768; the rest is read and copied into a 20000-byte array. An empty stream yields a
    * zero-length array. The stream is closed in every case, including on error.
    */
   public static byte[] read( InputStream is ) throws IOException
   {
      int bufSize = 8 * 1024; //default to 8 K

      byte[] buf = new byte[ bufSize ];
      int offset = 0;
      int bytesRead;

      try
      {
         while ( ( bytesRead = is.read( buf, offset, bufSize - offset ) ) != -1 )
         {
            offset += bytesRead;
            if ( offset == bufSize )
            {
               // expand the buffer by doubling it
               bufSize *= 2;
               byte[] tmpBuf = new byte[ bufSize ];
               System.arraycopy( buf, 0, tmpBuf, 0, offset );
               buf = tmpBuf;
            }
         }

         // if the buffer isnt full copy it to a smaller buffer
         if ( offset != bufSize  )
         {
            byte[] tmpBuf = new byte[ offset ];
            System.arraycopy( buf, 0, tmpBuf, 0, offset );
            buf = tmpBuf;
         }
      }
      finally
      {
         close( is );
      }

      return buf;
   }
   public static byte[] read( String fileName ) throws IOException
   {
      return read( new FileInputStream( fileName ) );
   }
   /**
    * Reads one byte at a time and widens each to a char, so multi-byte characters are not decoded.
    * The line ends at CR, LF, CRLF or end of stream, and the terminator is not returned. An empty
    * string results both for an empty line and at end of stream.
    */
   public static String readLine( InputStream is ) throws IOException
   {
      StringBuffer sb = new StringBuffer( 1024 );
      int ch;

      while ( ( ( ch = is.read() ) != '\r' ) &&
              ch != '\n' &&
              ch != -1
            )
      {
         sb.append( (char) ch );
      }

      // if it is a carriage return, check the next char
      if ( ch == '\r' )
      {
         // check next char
         is.mark( 1 );
         // After a CR the next byte is consumed only if it is LF; otherwise reset pushes it back.
         // This needs a stream that supports mark, such as BufferedInputStream, since the default
         // reset throws IOException.
         if ( ( ch = is.read() ) != '\n' )
            is.reset(); // not a line feed, reset to orig pos
      }

      return sb.toString();
   }
   
   /**
    * Splits the time since timeStarted into days, hours, minutes and seconds, drops leftover
    * milliseconds and omits zero parts. Example: 90061000 ms gives "1 Day, 1 Hour, 1 Min, 1 Sec".
    * 7200000 ms gives ", 2 Hours", with a leading separator because days is zero. Under one second
    * gives an empty string.
    */
   public static final String getUptime( long timeStarted )
   {
      long time = System.currentTimeMillis() - timeStarted;

      long oneDay = 24 * 60 * 60 * 1000;
      long oneHour =      60 * 60 * 1000;
      long oneMinute =        60 * 1000;

      long days = time / oneDay;
      time -= (days * oneDay );
      long hours = time / oneHour;
      time -= ( hours * oneHour );
      long mins = time / oneMinute;
      time -= ( mins * oneMinute );
      long secs = time / 1000;

      String uptime = "";

      if ( days != 0 )
      {
         uptime += days + DAY;
         if ( days > 1 )
            uptime += S;
      }
      if ( hours != 0 )
      {
         uptime += ", " + hours + HOUR;
         if ( hours > 1 )
            uptime += S;
      }
      if ( mins != 0 )
      {
         uptime += ", " + mins + MINUTE;
         if ( mins > 1 )
            uptime += S;
      }
      if ( secs != 0 )
      {
         uptime += ", " + secs + SECOND;
         if ( secs > 1 )
            uptime += S;
      }

      return uptime;
   }
   
   
    public static final void sleep( int millis )
    {
        try {
            // An interrupt ends the sleep early and is swallowed, so the thread's interrupt status
            // is cleared and not restored.
            Thread.sleep( millis );
        } catch ( InterruptedException e ) {
        }
    }

  /* Conversions */

   public static final boolean toBoolean( String text, boolean defValue )
   {
      boolean result;

      // Matches by prefix after trimming and lowercasing: "Yes", "t" and "ON" give true; "no", "F"
      // and "off" give false; anything else gives defValue. A null text throws
      // NullPointerException.
      text = text.trim().toLowerCase();
      if ( text.indexOf( "y" ) == 0 ||
           text.indexOf( "t" ) == 0 ||
           text.indexOf( "on" ) == 0 )
         result = true;
      else
         if ( text.indexOf( "n" ) == 0 ||
              text.indexOf( "f" ) == 0 ||
              text.indexOf( "off" ) == 0 )
            result = false;
         else
         {
            result = defValue;
         }

      return result;
   }

   public static final byte toByte( String text, byte defValue )
   {
      byte result; //try getting the value from the string

      try {
         // Any exception, such as text that is not numeric or is out of byte range, yields
         // defValue: toByte("200", 5) returns 5.
         result = ( new Byte( text ) ).byteValue();
      }
      catch ( Exception e )
      {
         //use the default when an exception is raised

         result = defValue;
      }

      return result;
   }

   public static final double toDouble( String text, double defValue )
   {
      double result; //try getting the value from the string

      try {
         result = ( new Double( text ) ).doubleValue();
      }
      catch ( Exception e )
      {
         //use the default when an exception is raised

         result = defValue;
      }

      return result;
   }

   public static final float toFloat( String text, float defValue )
   {
      float result; //try getting the value from the string

      try {
         result = ( new Float( text ) ).floatValue();
      }
      catch ( Exception e )
      {
         //use the default when an exception is raised

         result = defValue;
      }

      return result;
   }

   public static final int toInt( String text, int defValue )
   {
      int result;

      try {
         // Integer.valueOf does not trim, so " 7" fails and returns defValue, as do null and
         // values beyond the int range.
         result = Integer.valueOf( text ).intValue();
      }
      catch ( Exception e )
      {
         //use the default when an exception is raised

         result = defValue;
      }

      return result;
   }

   public static final long toLong( String text, long defValue )
   {
      long result;

      try {
         result = Long.valueOf( text ).longValue();
      }
      catch ( Exception e )
      {
         //use the default when an exception is raised

         result = defValue;
      }

      return result;
   }

   public static final short toShort( String text, short defValue )
   {
      short result; //try getting the value from the string

      try {
         result = ( new Short( text ) ).shortValue();
      }
      catch ( Exception e )
      {
         //use the default when an exception is raised

         result = defValue;
      }

      return result;
   }

  /* Writes */

   public static final boolean write( byte[] buf, String fileName, boolean append )
   {
      // write adds no CRLF after the data; writeLine always adds one.
      return writeCommon( buf, fileName, append, false );
   }

   public static final boolean write( byte[] buf, File file, boolean append )
   {
      return writeCommon( buf, file.getAbsolutePath(), append, false );
   }

   public static final boolean write( String text, String fileName, boolean append )
   {
      // String overloads encode with the platform default charset through getBytes.
      return writeCommon( text.getBytes(), fileName, append, false );
   }

   public static final boolean write( String text, File file, boolean append )
   {
      return writeCommon( text.getBytes(), file.getAbsolutePath(), append, false );
   }

   /**
    * Opens the file afresh on each call, appending or truncating as asked, writes the bytes and an
    * optional CRLF, and closes it. Any IOException becomes a false result.
    */
   private static final boolean writeCommon( byte[] buf, String fileName, boolean append, boolean addCRLF )
   {
      boolean result  = true;

      try {
         FileOutputStream fos = new FileOutputStream( fileName, append );
         fos.write( buf );

         //add an extra CRLF pair

         if ( addCRLF )
            fos.write( "\r\n".getBytes() );

         fos.close();
      }
      catch ( IOException ioe )
      {
         result = false;
      }

      return result;
   }

  /* WriteLine */

   public static final boolean writeLine( byte[] buf, File file, boolean append )
   {
      return writeCommon( buf, file.getAbsolutePath(), append, true );
   }

   public static final boolean writeLine( byte[] buf, String fileName, boolean append )
   {
      return writeCommon( buf, fileName, append, true );
   }

   public static final boolean writeLine( String text, File file, boolean append )
   {
      return writeCommon( text.getBytes(), file.getAbsolutePath(), append, true );
   }

   public static final boolean writeLine( String text, String fileName, boolean append )
   {
      return writeCommon( text.getBytes(), fileName, append, true );
   }

}
