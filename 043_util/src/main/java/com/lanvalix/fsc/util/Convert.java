/*
 * Converts between Java primitives and big-endian byte sequences, reading or writing at an offset
 * the caller gives. The float and double methods reinterpret the raw bits and delegate to the int
 * and long methods. The allocating overloads create an array of exactly the right width and call
 * the offset overloads. Reads and writes use the same shifts from mask, so a value written by
 * intToBytes reads back unchanged with bytesToInt at the same offset. Each call needs the full
 * width of 2, 4 or 8 bytes to be present from the offset.
 */
package com.lanvalix.fsc.util;

/**
 * Utility for converting bytes to basic types.
 */
public class Convert 
{
  /**
   * The shift amount for each byte position.
   */
  static byte[] mask = { 0, 8, 16, 24, 32, 40, 48, 56 };

  /**
   * <p>Convert a byte array to a double.</p>
   * @param buf the source byte array
   * @param bufOffset the offset into the source byte array
   * @return the double value
   * @throws IllegalArgumentException if an unexpected error occurred
   */
  public static double bytesToDouble(byte[] buf, int bufOffset) throws IllegalArgumentException {
    // Goes through the raw long bits, so any eight bytes map to some double, including NaN and
    // infinity patterns.
    return Double.longBitsToDouble(bytesToLong(buf,bufOffset));
  }

  /**
   * <p>Convert a byte array to a float.</p>
   * @param buf the source byte array
   * @param bufOffset the offset into the source byte array
   * @return the float value
   * @throws IllegalArgumentException if an unexpected error occurred
   */
  public static float bytesToFloat(byte[] buf, int bufOffset) throws IllegalArgumentException  
  {
    return Float.intBitsToFloat(bytesToInt(buf,bufOffset));
  }

  /**
   * <p>Convert a byte array to an int.</p>
   * @param buf the source byte array
   * @param bufOffset the offset into the source byte array
   * @return the int value
   * @throws IllegalArgumentException if an unexpected error occurred
   */
  public static int bytesToInt(byte[] buf, int bufOffset) throws IllegalArgumentException  
  {
    // Does the buffer provided have enough data?
    if (buf == null || bufOffset < 0 || bufOffset > buf.length)
      throw(new IllegalArgumentException());

    int i = 0;
    for (int ii = 0; ii < Integer.SIZE/8; ii ++) 
    {
      // The byte at bufOffset+3-ii lands at shift mask[ii], so bufOffset holds the most
      // significant byte. The AND keeps only those eight bits, which drops the sign extension of
      // negative bytes. For bytes 01 02 03 FF, ii=0 gives -1 & 0xFF = 0xFF, ii=1 gives 0x300, and
      // the result is 0x010203FF.
      i |= buf[bufOffset+3-ii] << mask[ii]&(0xff<<mask[ii]);
    }
    return i;
  }

  /**
   * <p>Convert a byte array to a long.</p>
   * @param buf the source byte array
   * @param bufOffset the offset into the source byte array
   * @return the long value
   * @throws IllegalArgumentException if an unexpected error occurred
   */
  public static long bytesToLong(byte[] buf, int bufOffset) throws IllegalArgumentException  
  {
    if (buf == null)
      throw(new IllegalArgumentException());

    long l = 0;    
    // Same scheme over eight bytes. The cast to long comes before the shift, so shifts of 32 and
    // more are not reduced modulo 32 as int shifts would be, and the 0xffL mask strips sign
    // extension.
    for (int i = 0; i < 8; i ++)
      l |= (long)buf[bufOffset+7-i] << mask[i]&(0xffL<<mask[i]);
    return l;
  }

  /**
   * <p>Convert a byte array to a short.</p>
   * @param buf the source byte array
   * @param bufOffset the offset into the source byte array
   * @return the short value
   * @throws IllegalArgumentException if an unexpected error occurred
   */
  public static short bytesToShort(byte[] buf, int bufOffset) throws IllegalArgumentException {
    // The first byte becomes the high half, and masking with 0xff00 drops its sign bits. Masking
    // the second byte with 0xff keeps its sign extension from overwriting the high half. For 80 01
    // the result is 0x8000, then OR 0x01 gives 0x8001, which as a short is -32767; the compound |=
    // narrows back to short implicitly.
    short i = (short)((buf[bufOffset] << 8)&0xff00);
    i |= (0xff&buf[bufOffset+1]);
    return i;
  }
  
  /**
   * <p>Convert a double to a byte array.</p>
   * @param d the double to convert
   * @return the resulting byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static byte[] doubleToBytes(double d) throws IllegalArgumentException 
  {
    byte[] buf = new byte[8];
    doubleToBytes(d,buf,0);
    return buf;
  }
  
  /**
   * <p>Convert a double to a byte array at the passed in byte array at the passed in offset.</p>
   * @param d the double to convert
   * @param buf the given byte array
   * @param bufOffset the offset into the source byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static void doubleToBytes(double d, byte[] buf, int bufOffset) throws IllegalArgumentException {
    // doubleToLongBits collapses every NaN to one canonical bit pattern, so NaN payloads do not
    // survive a round trip.
    longToBytes(Double.doubleToLongBits(d),buf,bufOffset);
  }
  
  /**
   * <p>Convert a float to a byte array.</p>
   * @param f the float to convert
   * @return the resulting byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static byte[] floatToBytes(float f) throws IllegalArgumentException  
  {
    byte[] buf = new byte[4];
    floatToBytes(f,buf,0);
    return buf;
  }  

  /**
   * <p>Convert a float to a byte array at the passed in byte array at the passed in offset.</p>
   * @param f the float to convert
   * @param buf the given byte array
   * @param bufOffset the offset into the source byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static void floatToBytes(float f, byte[] buf, int bufOffset) throws IllegalArgumentException  
  {
    // floatToIntBits likewise collapses NaN payloads to one canonical value.
    intToBytes(Float.floatToIntBits(f),buf,bufOffset);
  }
  
  /**
   * <p>Convert an int to a byte array.</p>
   * @param i the int to convert
   * @return the resulting byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static byte[] intToBytes(int i) throws IllegalArgumentException 
  {
    byte[] buf = new byte[4];
    intToBytes(i,buf,0);
    return buf;
  }

  /**
   * <p>Convert an int to a byte array at the passed in byte array at the passed in offset.</p>
   * @param i the int to convert
   * @param buf the given byte array
   * @param bufOffset the offset into the source byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static void intToBytes(int i, byte[] buf, int bufOffset) throws IllegalArgumentException 
  {
    for (int ii = 0; ii < (Integer.SIZE/8); ii ++) 
    {
      // mask[3-ii] runs 24, 16, 8, 0, so the most significant byte goes to bufOffset and
      // 0x0A0B0C0D becomes 0A 0B 0C 0D. The unsigned shift and the mask treat negative values the
      // same way, so -1 gives FF FF FF FF.
      buf[bufOffset+ii] = (byte)((i >>> mask[3-ii])&0xff);        
    }
  }
  
  /**
   * <p>Convert a long to a byte array.</p>
   * @param l the long to convert
   * @return the resulting byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static byte[] longToBytes(long l) throws IllegalArgumentException 
  {
    byte[] buf = new byte[8];
    longToBytes(l,buf,0);
    return buf;
  }

  /**
   * <p>Convert a long to a byte array at the passed in byte array at the passed in offset.</p>
   * @param l the long to convert
   * @param buf the given byte array
   * @param bufOffset the offset into the source byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static void longToBytes(long l, byte[] buf, int bufOffset) throws IllegalArgumentException 
  {
    // Only null is reported as IllegalArgumentException; the eight positions from bufOffset must
    // exist in buf.
    if (buf == null)
      throw(new IllegalArgumentException());
    
    // mask[7-i] runs from 56 down to 0, writing the most significant byte first, the mirror of
    // bytesToLong.
    for (int i = 0; i < 8; i ++)
      buf[bufOffset+i] =(byte)((l >>> mask[7-i])&0xff);
  }

  /**
   * <p>Convert a short to a byte array.</p>
   * @param i the short to convert
   * @return the resulting byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static byte[] shortToBytes(short i) throws IllegalArgumentException 
  {
    byte[] buf = new byte[2];
    shortToBytes(i,buf,0);
    return buf;
  }

  /**
   * <p>Convert a short to a byte array at the passed in byte array at the passed in offset.</p>
   * @param i the short to convert
   * @param buf the given byte array
   * @param bufOffset the offset into the source byte array
   * @throws IllegalArgumentException if an unexpected error occured
   */
  public static void shortToBytes(short i, byte[] buf, int bufOffset) throws IllegalArgumentException 
  {
    // High byte first, matching bytesToShort, so -2 (0xFFFE) is written as FF FE.
    buf[bufOffset] =  (byte)((i >>> 8)&0xff);
    buf[bufOffset+1] =  (byte)(i&0xff);
  }
}
