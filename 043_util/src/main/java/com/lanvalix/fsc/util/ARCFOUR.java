/*
 * Generates an RC4-style keystream and XORs it over byte arrays, so the same call both encrypts
 * and decrypts. setKey runs the key schedule into orgS, then reset copies that snapshot into the
 * working state S. next advances S one step per keystream byte, and process draws one byte per
 * input byte. The keystream position carries over between process calls, so decrypting data that
 * was encrypted from the start needs a fresh instance with the same key, or a call to reset first.
 */
package com.lanvalix.fsc.util;

/**
 * ARC4 stream cipher for encrypting/decrypting data at the byte level.
 */
public class ARCFOUR
{
  // Attributes
  private static String DEFAULT_KEY = "DEFAULT_KEY_PLACEHOLDER";

  private int x = 0;
  private int y = 0;
  private int[] S = new int[256];
  private int[] orgS = new int[256]; // Used to reset ARCFOUR engine

  /**
   * <p>Default Constructor.
   * <br>Uses the default key.</p>
   */
  public ARCFOUR()
  {
    this(DEFAULT_KEY);
  }

  /**
   * <p>Constructor.</p>
   * @param key the key array
   */
  public ARCFOUR(byte[] key) 
  {
    setKey(key);
  }

  /**
   * <p>Constructor.</p>
   * @param key the key string
   */
  public ARCFOUR(String key) 
  {
    setKey(key.getBytes());
  }

  /**
   * <p>Get the next value of the state array.
   * @return the next int value
   */ 
  public int next()
  {
    x = (x + 1) & 0xFF;
    y = (y + S[x]) & 0xFF;
    int b = S[x];
    S[x] = S[y];
    S[y] = b;
    return (S[(S[x] + S[y]) & 0xFF]);
  }

  /**
   * <p>Encrypt/decrypt a byte array.
   * @param buffer the byte array to encrypt/decrypt
   * @return the encrypted/decrypted byte array
   */
  public byte[] process(byte[] buffer) 
  {
    byte[] buf = null;
    if (buffer != null) 
    {
      buf = new byte[buffer.length];
      for (int i = 0; i < buffer.length; i++) 
        buf[i] = (byte) (buffer[i] ^ (byte) next());
    }
    return buf;
  }

  /**
   * <p>Reset the internal state array to it's default.</p>
   */
  public void reset()
  {
    y = 0;
    x = 0;

    // Now copy the captured original S array back to the current S array
    System.arraycopy(orgS, 0, S, 0,  S.length);
  }

  /**
   * <p>Set the key byte array.</p>
   * @param key the new key to use
   */
  public void setKey(byte[] key)
  {
    // A null or empty key falls back to DEFAULT_KEY, which also keeps the modulo by l below from
    // dividing by zero.
    if ((key == null) || (key.length < 1)) 
      key = new String(DEFAULT_KEY).getBytes();

    int i = 0;
    for (i = 0; i < 256; i++)
      orgS[i] = i;

    // x and y are borrowed here as the schedule's swap index and key position; reset puts them
    // back to 0 once the schedule is done.
    y = 0;
    x = 0;

    int l = key.length;
    for (i = 0; i < 256; i++) 
    {
      // key[y] is a signed byte, but masking with 0xFF makes the sum agree modulo 256 with the
      // unsigned value, so a key byte of -1 gives the same x as 255.
      x = (x + orgS[i] + key[y])&0xFF;
      y = (y+1) % l;

      int b = orgS[i];
      orgS[i] = orgS[x];
      orgS[x] = b;
    }

    // Set the state to the original state.
    reset();
  }
}
