/*
 * Collects a list of error items, each a nonzero code with a message, and remembers the code of
 * the most recent one. Errors arrive through the add overloads, which all funnel into add(int,
 * String, Throwable), or through addByXML, which parses the layout that toXML writes.
 * add(FSCError) instead replaces the list with a copy of another object's list. Callers test any
 * or none, then read items by index, the last code, or a text or XML rendering.
 */
package com.lanvalix.fsc.util;

import java.util.Vector;

/**
 * FSCError is a class for tracking and querying lists of found errors.
 */
public final class FSCError 
{
  // ======================================
  // Constants
  // ======================================

  // line separator
  public static final String EOL = System.getProperty("line.separator");
  /**
   * toStrings returns this as its only line when the list is empty, so toString never yields an
   * empty string.
   */
  public static final String MSG_NO_ERRORS = "There were no errors.";

  /**
   * OKAY and SUCCESS share 0, which add treats as no error and drops. FAILURE and FSCFAILURE share
   * -1, the code that add(String) uses and that FSCErrItem hides in its text.
   */
  public static final int FSCERR_OKAY             =  0;
  public static final int FSCSUCCESS              =  0;
  public static final int FSCERR_FAILURE          = -1;
  public static final int FSCFAILURE              = -1;
  public static final int FSCERR_NODATA           =  2;

  public static final int FSCERR_STATE                = -1001;
  public static final int FSCERR_IMPLEMENTED          = -1002;
  public static final int FSCERR_RANGE                = -1003;
  public static final int FSCERR_NOMEM                = -1004;
  public static final int FSCERR_NULL                 = -1005;
  public static final int FSCERR_PARMS                = -1006;
  public static final int FSCERR_NOTFOUND             = -1007;
  public static final int FSCERR_ABORT                = -1008;
  public static final int FSCERR_EOF                  = -1009;
  public static final int FSCERR_BADFILETYPE          = -1010;
  public static final int FSCERR_DISKFULL             = -1011;
  public static final int FSCERR_DRIVENOTREADY        = -1012;
  public static final int FSCERR_NONETWORK            = -1013;
  public static final int FSCERR_ACCESSFAILED         = -1014;
  public static final int FSCERR_BADHANDLE            = -1015;
  public static final int FSCERR_COMMITFAILED         = -1016;
  public static final int FSCERR_CLOSEFAILED          = -1017;
  public static final int FSCERR_CREATEFAILED         = -1018;
  public static final int FSCERR_DELETEFAILED         = -1019;
  public static final int FSCERR_FILECORRUPT          = -1020;
  public static final int FSCERR_FILEEXISTS           = -1021;
  public static final int FSCERR_FILENOTFOUND         = -1022;
  public static final int FSCERR_FILENOTOPEN          = -1023;
  public static final int FSCERR_LOCKFAILED           = -1024;
  public static final int FSCERR_OPENFAILED           = -1025;
  public static final int FSCERR_PATHNOTFOUND         = -1026;
  public static final int FSCERR_READFAILED           = -1027;
  public static final int FSCERR_SEEKFAILED           = -1028;
  public static final int FSCERR_UNLOCKFAILED         = -1029;
  public static final int FSCERR_WRITEFAILED          = -1030;
  public static final int FSCERR_WRONGVERSION         = -1031;
  public static final int FSCERR_WRONGDBVERSION       = -1032;
  public static final int FSCERR_DBLINK               = -1033;
  public static final int FSCERR_DBINTEGRITY          = -1034;
  public static final int FSCERR_TIMEOUT              = -1035;
  public static final int FSCERR_BUFFERTOOSMALL       = -1036;
  public static final int FSCERR_GUIDCREATEFAILED     = -1037;
  public static final int FSCERR_SUBSCRIPTIONEXPIRED  = -1038;
  public static final int FSCERR_SERVICENOTAVAILABLE  = -1039;
  public static final int FSCERR_ACCESSDENIED         = -1040;
  public static final int FSCERR_UNEXPECTED           = -1041;
  public static final int FSCERR_CONFIG               = -1042;
  // ======================================
  // Private attributes
  // ======================================

  // retain the last error code
  private int _lastErrorCode;

  // store list of the errors that occurred
  private Vector _errors = new Vector();

  // ======================================
  // Constructors
  // ======================================

  /**
   * Default constructor.  Initializes a new instance of <code>FSCError</code> class
   */
  public FSCError()
  {
    _lastErrorCode = 0;  // if no error code, then no error
  }

  public FSCError(FSCError err)
  {
    // With a null or empty source the new object stays empty, and its last code keeps the Java
    // default of 0.
    add(err);
  }

  public FSCError(int errorCode, String message)
  {
    add(errorCode, message, null);
  }

  public FSCError(int errorCode, String message, Throwable e)
  {
    add(errorCode, message, e);
  }

  // ======================================
  // Public methods
  // ======================================

  /**
   * Replaces the error items of this <code>FSCError</code> object with a copy
   * of the error items of another <code>FSCError</code> object, if it has any.
   *
   * @param err the other <code>FSCError</code> object
   */
  public void add(FSCError err)
  {
    // A null or empty source leaves this object untouched, so this call can replace the current
    // list but never clears it.
    if (err != null && err.any())
    {
      // Cloning the Vector gives this object its own list, so later adds on either object don't
      // show up in the other. The FSCErrItem objects themselves are shared, which holds up because
      // they have no setters.
      _errors = (Vector)err._errors.clone();
      int len = err._errors.size();
      if (len == 0)
        _lastErrorCode = 0;  // if no error code, then no error
      else
      {
        FSCErrItem item =(FSCErrItem)(_errors.elementAt(len-1));
        _lastErrorCode = item.getErrorCode();
      }
    }
  }

  /**
   * Adds an error to the list of errors, using a default 
   * error code (<b>FSCERR_FAILURE&nbsp;(-1)</b>).
   *
   * @param message error message
   */
  public void add(String message)
  {
    add(FSCERR_FAILURE, message, null);
  }

  /**
   * Adds an error to the list of errors
   * 
   * @param errorCode error code, see the FSCERR_<i>xxxx</i> constants for valid values
   * @param message error message
   */
  public void add(int errorCode, String message)
  {
    add(errorCode, message, null);
  }

  /**
   * Adds an error to the list of errors
   * 
   * @param errorCode error code, see the FSCERR_<i>xxxx</i> constants for valid values
   * @param message error message
   * @param e exception that occurred
   */
  public void add(int errorCode, String message, Throwable e)
  {
    // Ignore NO errors if they are added.
    if (errorCode != FSCERR_OKAY)
    {
      // Any other code is kept, including the positive FSCERR_NODATA. The exception message is
      // joined with a | separator, so message Open failed with exception message Access denied is
      // stored as Open failed|Access denied. String concatenation renders a null exception message
      // as the text null.
      String str = message;
      if (e != null)
        str += "|" + e.getMessage();
      _errors.addElement(new FSCErrItem(errorCode,str));
      // Only kept errors move the last code, so adding code 0 after a failure leaves that failure
      // as the last code.
      _lastErrorCode = errorCode;
    }
  }

  /**
   * Adds the errors contained in the XML data to the current
   * <code>FSCError</code> object.
   *
   * @param strXML the XML buffer to convert and add
   */
  public void addByXML(String strXML)
  {
    StringBuffer sb = new StringBuffer();

    // Does the XML contain an error "block"?
    if (XML.getElementBody(strXML, "ERROR", sb))
    {
      // ERROR serves only as a presence check; the indexed elements are looked up in the whole
      // strXML. Indices are read from 0 upward, and the scan stops at the first ERROR_CODE_n that
      // is not found, so a gap in the numbering hides every later item. Items are appended after
      // the existing ones rather than replacing them.
      for (int ii = 0;XML.getElementBody(strXML, "ERROR_CODE_"+ii, sb);ii++)
      {
        int errorCode;
        String message;
        try
        {
          // A code that parses to 0 is dropped by add, like any other code 0.
          errorCode = Integer.parseInt(sb.toString());
          if (XML.getElementBody(strXML, "ERROR_STRING_"+ii, sb))
            message = sb.toString();
          else
            message = "Missing ERROR_STRING_"+ii+ " element";
        }
        catch(NumberFormatException nfe)
        {
          // An unparsable code still produces an item, with code -1 and a message quoting the text
          // that failed to parse, so no entry in the block is lost.
          errorCode = FSCERR_FAILURE;
          message = "Number format error in ERROR_CODE_"+ii+" element ("+sb.toString()+")";
        }
        add(errorCode, message);
      }
    }
  }

  /**
   * Returns if error items exist in this <code>FSCError</code> object
   * 
   * @return <b>true</b> if messages <i>do</i> exist, otherwise <b>false</b>
   */
  public boolean any()
  {
    return (getErrorCount() > 0);
  }

  /**
   * Removes all the error items from the present <code>FSCError</code> object
   */
  public void clear()
  {
    _errors.removeAllElements();
    _lastErrorCode = 0;
  }

  /**
   * Returns a copy of the <code>FSCError</code> object
   * 
   * @return the object cloned FSCError object
   */
  public Object clone()
  {
    // Goes through the copy constructor, so the clone has its own list but shares the item
    // objects.
    return new FSCError(this);
  }

  /**
   * Returns the number of error items in the <code>FSCError</code> object
   *
   * @return the number of error items
   */
  public int getErrorCount()
  {
    return(_errors.size());
  }

  /**
   * Returns an error item contained in the <code>FSCError</code> object
   *
   * @param i the index of the specified error code
   * @return FSCErrItem object
   */
  public FSCErrItem getErrorItem(int i)
  {
    FSCErrItem item;
    try
    {
      // Vector.elementAt throws ArrayIndexOutOfBoundsException for a negative index or one at or
      // past the size, and that is turned into a null result.
      item = (FSCErrItem)(_errors.elementAt(i));
    }
    catch (ArrayIndexOutOfBoundsException iobe)
    {
      item = null;
    }
    return(item);
  }

  /**
   * Returns the latest (or last) error code in the list
   * 
   * @return the latest error item
   */
  public int getLastErrorCode()
  {
    return(_lastErrorCode);
  }

  /**
   * Returns if no error items are in this <code>FSCError</code> object
   * 
   * @return <b>true</b> if <i>no</i> messages exist, otherwise <b>false</b>
   */
  public boolean none()
  {
    return(getErrorCount() == 0);
  }

  /**
   * Outputs errors as a series of strings
   *
   * @return errors as a string
   */
  public String toString()
  {
    String str = "";
    String[] strs = toStrings();
    // Each line ends with the platform separator EOL, the last line included, so an empty list
    // gives MSG_NO_ERRORS followed by EOL.
    for (int i = 0;i < strs.length;i++)
      str += (strs[i] + EOL);
    return(str);
  }

  /**
   * Returns a string array of toString() formatted error items
   *
   * @return the array of toString() formated strings representing each error item in this <code>FSCError</code>
   * @see FSCErrItem
   */
  public String[] toStrings()
  {
    String[] strs = null;

    // how many messages are there?
    int len = getErrorCount();
    // Never returns an empty array: with no items the single entry is MSG_NO_ERRORS.
    if (len == 0)
    {
      strs = new String[1];
      strs[0] = MSG_NO_ERRORS;
    }
    else
    {
      strs = new String[len];
      for (int i = 0;i < len;i++)
      {
        FSCErrItem item =(FSCErrItem)(_errors.elementAt(i));
        strs[i] = item.toString();
      }
    }
    return(strs);
  }

  /**
   * Outputs the error items in XML format
   *
   * @return the XML formated string representing this <code>FSCError</code> object
   */
  public String toXML()
  {
    String strXML;
    // how many messages are there?
    int len = getErrorCount();
    if (len == 0)
    {
      // With no items an empty ERROR element is returned. Otherwise each item i adds ERROR_CODE_i
      // and ERROR_STRING_i elements inside one ERROR element, numbered from 0 in list order, which
      // is the layout addByXML reads back.
      strXML = "<ERROR/>";
    }
    else
    {
      strXML = "<ERROR>";
      for (int i = 0;i < len;i++)
      {
        FSCErrItem item =(FSCErrItem)(_errors.elementAt(i));
        strXML += item.toXML(i);
      }
      strXML += "</ERROR>";
    }
    return(strXML);
  }
}
