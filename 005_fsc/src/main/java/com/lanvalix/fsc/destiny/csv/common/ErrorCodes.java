package com.lanvalix.fsc.destiny.csv.common;

/**
 * Result codes for the CSV tools; DeltaRows.performDelta returns ERR_NONE, ERR_NO_INPUT_FILE,
 * ERR_FILE_NOT_FOUND, ERR_IO_WRITE and ERR_DELTA.
 */
public class ErrorCodes
{
  public static final int ERR_NONE = 0;
  public static final int ERR_NO_INPUT_FILE = 1;
  public static final int ERR_FILE_NOT_FOUND = 2;
  public static final int ERR_IO_READ = 3;
  public static final int ERR_IO_WRITE = 4;
  public static final int ERR_DELTA = 5;
  public static final int ERR_SORTING = 6;
  public static final int ERR_XML_PARSE = 7;
  public static final int ERR_INVALID_CHARACTERS_IN_XML = 8;
  public static final int ERR_BAD_READ_PROPERTIES_FILE = 9;

  private ErrorCodes()
  {
    // private to disallow creation
  }

}
