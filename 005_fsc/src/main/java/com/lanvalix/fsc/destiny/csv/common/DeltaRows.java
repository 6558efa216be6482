/*
 * Filters an input file down to the lines that are new or changed since the previous call for the
 * same output path. It compares each line's MD5 against a table saved next to the output file with
 * a ".delta" suffix. performDelta clears both tables and loads the saved table into hashValues. It
 * then streams the input, records every line's hash and length in updatedHashValues, and writes a
 * line when its hash is unknown or its stored length differs. Finally it serializes
 * updatedHashValues as the table for the next call.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.Hex;
import com.lanvalix.fsc.common.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import org.apache.log4j.Logger;

public class DeltaRows
{
  private static Logger log = Logger.getLogger(DeltaRows.class);
  
  /**
   * Table loaded from the previous call's .delta file: the lowercase hex MD5 of a line mapped to
   * that line's length as an Integer.
   */
  Hashtable hashValues = new Hashtable(100000);
  /**
   * Table built from the current input with the same layout; writeDeltaData saves it as the next
   * call's hashValues.
   */
  Hashtable updatedHashValues = new Hashtable(100000);

  public boolean readDeltaData(String deltaFilename)
  {
    boolean result = false;
    FileInputStream f = null;
    try
    {
      f = new FileInputStream(deltaFilename + ".delta");
      ObjectInputStream ois = new ObjectInputStream(f);
      // Replaces the table outright; when the file is missing or unreadable the old table stays,
      // which is why performDelta clears it first.
      hashValues = (Hashtable) ois.readObject();
      result = true;
    }
    catch (FileNotFoundException ex)
    {
      System.out.print("Delta data file " + "\"" + deltaFilename + ".delta" + "\"" + " not found");
    }
    catch (IOException ex)
    {
      log.error("Unable to read delta data from disk", ex);
    }
    catch (ClassNotFoundException ex)
    {
      log.error("Unable to read delta data from disk", ex);
    }
    finally
    {
      FileHelper.closeNoThrow(f);
    }
    return result;
  }

  public boolean writeDeltaData(String deltaFilename)
  {
    boolean result = false;
    FileOutputStream f = null;
    try
    {
      f = new FileOutputStream(deltaFilename + ".delta");
      ObjectOutputStream oos = new ObjectOutputStream(f);
      oos.writeObject(updatedHashValues);
      result = true;
    }
    catch (FileNotFoundException ex)
    {
      log.error("Unable to write delta data to disk", ex);
    }
    catch (IOException ex)
    {
      log.error("Unable to write delta data to disk", ex);
    }
    finally
    {
      FileHelper.closeNoThrow(f);
    }
    return result;
  }

  /**
   * Returns the MD5 of the UTF-8 bytes of s as lowercase hex with whitespace removed, or null when
   * s is null or MD5 or UTF-8 is unavailable.
   */
  public static String stringToHashString(String s)
  {
    String hashString = null;

    if (s != null)
    {
      try
      {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digestBytes = md5.digest(s.getBytes("UTF-8"));
        hashString = StringHelper.removeWhitespace(Hex.dump(digestBytes)).toLowerCase();
      }
      catch (NoSuchAlgorithmException ex)
      {
        hashString = null;
      }
      catch (UnsupportedEncodingException ex)
      {
        hashString = null;
      }
    }

    return hashString;
  }

  public int performDelta(String inpFilename, String outFilename)
  {
    return performDelta(inpFilename, outFilename, null);
  }

  /**
   * Writes the input rows that are new or changed since the last run to the output file.
   * The first rows, up to the given count, are always written.
   * @param inpFilename
   * @param outFilename
   * @param rowsToSkip_OrNull
   * @return int
   */
  public int performDelta(String inpFilename, String outFilename, Integer rowsToSkip_OrNull)
  {
    int result = ErrorCodes.ERR_NONE;
    int count = 0;
    int added = 0;

    if (StringHelper.isEmpty(inpFilename))
    {
      System.out.println("No input file was specified. There is nothing to do.");
      return ErrorCodes.ERR_NO_INPUT_FILE;
    }

    if (!new File(inpFilename).exists())
    {
      System.out.println("Input file " + inpFilename + " was not found.");
      return ErrorCodes.ERR_FILE_NOT_FOUND;
    }

    FileInputStream is = null;
    FileOutputStream os = null;
    
    hashValues.clear();
    updatedHashValues.clear();

    System.out.print("Reading delta data... ");
    // The result is ignored: without a saved table hashValues stays empty and every line counts as
    // new.
    readDeltaData(outFilename);
    System.out.println();

    // Remove the old output file; it is removed again below if no rows were written.
    new File(outFilename).delete();

    try
    {
      is = new FileInputStream(inpFilename);
      os = new FileOutputStream(outFilename);

      String line = "";
      int lineNumber = 0;
      while (line != null)
      {
        line = FileHelper.readLine(is);
        if (line != null)
        {
          if (count++ % 1000 == 0)
          {
            System.out.print(".");
          }

          String hash = stringToHashString(line);
          // Every line goes into the new table whether written or not, so the saved state matches
          // this input exactly and lines dropped from the input are forgotten.
          updatedHashValues.put(hash, new Integer(line.length()));
          Integer lineLength = (Integer) hashValues.get(hash);

          int rowsToSkip = rowsToSkip_OrNull == null ? 0 : rowsToSkip_OrNull.intValue();
          // lineNumber counts written lines, so the first rowsToSkip input lines are always
          // written: with 1, line one is written at count 0 and later lines only when their hash
          // is new or its length differs.
          if (lineLength == null || line.length() != lineLength.intValue() || lineNumber < rowsToSkip)
          {
            added++;
            os.write(line.getBytes());
            os.write("\r\n".getBytes());
            lineNumber++;
          }
        }
      }
      System.out.println("");
      System.out.print("Updating delta data... ");

      // Reached only when the whole input was read; after an IOException the previous .delta file
      // is left as it was.
      if (writeDeltaData(outFilename))
        result = ErrorCodes.ERR_NONE;
      else
        result = ErrorCodes.ERR_IO_WRITE;

      System.out.println("");
      System.out.println(added + " rows were changed");
    }
    catch (IOException ex)
    {
      // Both branches return ERR_DELTA; a message containing mark/reset only selects a log text
      // pointing at repeated line-ending characters.
      if (ex.getMessage() != null && StringHelper.contains(ex.getMessage(), "mark/reset"))
      {
        log.error("Incorrect control characters found.  Please check data file for lines ending with multiple carriage returns or line feeds", ex);
        result = ErrorCodes.ERR_DELTA;
      }
      else
      {
      log.error("Unable to perform delta processing", ex);
      result = ErrorCodes.ERR_DELTA;
      }
    }
    finally
    {
      FileHelper.closeNoThrow(is);
      FileHelper.closeNoThrow(os);
    }

    // With no lines written, including after an IOException before the first write, the output
    // file is removed, so callers find no file when there is nothing to pass on.
    if (added == 0)
    {
      new File(outFilename).delete();
    }
    
    return result;
  }

  public static void main(String[] args)
  {
    DeltaRows dr = new DeltaRows();

    long start = System.currentTimeMillis();
    dr.performDelta("c:/test1.csv", "c:/delta.csv");
    System.out.println("elapsed time: " + (System.currentTimeMillis() - start) / 1000 + " seconds");
  }
}
