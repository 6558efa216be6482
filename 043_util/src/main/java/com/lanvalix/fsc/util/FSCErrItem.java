/*
 * Holds one error code and message pair with no setters, and renders it as text or as indexed XML
 * elements for FSCError.
 */
package com.lanvalix.fsc.util;

/**
 * A single error item (code and message) as stored by FSCError.
 */

public class FSCErrItem
{
  private int _errorCode;
  private String _message;

  public FSCErrItem()
  {
    _errorCode = 0;  // if no error code, then no error
    _message = "";  // no message either
  }

  public FSCErrItem(int errorCode, String message)
  {
    _errorCode = errorCode;
    _message = message;
  }

  public int getErrorCode()
  {
    return(_errorCode);
  }

  public String getErrorString()
  {
    return(_message);
  }

  public String toString()
  {
    String str;
    // Code -1, FSCError.FSCERR_FAILURE, is left out of the text, so errors added with only a
    // message print as the bare message.
    if (_errorCode == -1)
      str = _message;
    else
      str = _message + " (" + _errorCode +")";
    return str;
  }

  public String toXML(int index)
  {
    // The index suffix, as in ERROR_CODE_2, lets several items sit in one block, and
    // FSCError.addByXML reads them back by counting up from 0.
    String strXML = "<ERROR_CODE_" +index + ">";
    strXML += _errorCode;
    strXML += "</ERROR_CODE_" +index + ">";

    strXML += "<ERROR_STRING_" +index + ">";
    strXML += _message;
    strXML += "</ERROR_STRING_" +index + ">";

    return(strXML);
  }
}
