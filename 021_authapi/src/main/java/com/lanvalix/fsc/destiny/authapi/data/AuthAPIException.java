/*
 * Checked exception for authentication failures that pairs the message and optional cause with an
 * integer reason code, so callers can branch on the kind of failure.
 */
package com.lanvalix.fsc.destiny.authapi.data;

public class AuthAPIException extends Exception
{
  private static final long serialVersionUID = 1L;
  public static final int COULD_NOT_CONNECT = 0;
  public static final int BAD_SITE = 1;
  public static final int BAD_CONTEXT = 2;
  
  /**
   * Set once at construction. Any int is accepted, not only the constants above.
   */
  private final int reason;
  
  public AuthAPIException(String message, Exception ex, int reason)
  {
    super(message, ex);
    this.reason = reason;
  }
  public AuthAPIException(String message, int reason)
  {
    super(message);
    this.reason = reason;
  }
  public int getReason()
  {
    return reason;
  }
}
