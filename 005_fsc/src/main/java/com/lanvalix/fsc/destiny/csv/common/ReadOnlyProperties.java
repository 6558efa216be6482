/*
 * Reads key=value lines into a String hashtable from a file name, a File, an array of lines or an
 * input stream. Every load path passes its lines to processLines, which first clears the existing
 * entries. The getters then return values with optional defaults.
 */
package com.lanvalix.fsc.destiny.csv.common;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.csv.patronimport.PatronImportProperties;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;

public class ReadOnlyProperties extends Hashtable<String,String>
{

  public boolean load(String filename){
    return load(new File(filename));
  }

  public boolean load(String[] contents){
    return processLines(contents);
  }

  /**
   * A missing file returns false and leaves the current entries unchanged, because processLines is
   * never reached.
   */
  public boolean load(File file){
    boolean result = false;
    if (file.exists()){
      result = processLines(PatronImportProperties.readProperties(file));
    }
    return result;
  }

  /**
   * Reads lines until readLine returns null; an IOException returns false at once, discards the
   * lines read so far and leaves the existing entries as they were.
   */
  public boolean load(InputStream is){
    ArrayList<String> list = new ArrayList<String>();
    String line = "";
    while (line != null){
      try {
        line = FileHelper.readLine(is);
      }
      catch (IOException ex){
        line = null;
        return false;
      }
      if (line != null){
        list.add(line);
      }
    }
    String[] lines = new String[list.size()];
    return processLines(list.toArray(lines));
  }

  /**
   * Splits each line at its first '=', so a value may contain more '=' signs. Lines without '=' or
   * starting with '#' are skipped, and nothing is trimmed, so "a = b" gives key "a " and value "
   * b". For a repeated key the last line wins.
   */
  private boolean processLines(String[] lines){
    this.clear();
    for (int i = 0; i < lines.length; i++){
      int delimiter = lines[i].indexOf('=');
      if (delimiter != -1){
        if (!lines[i].startsWith("#")){
          String key = lines[i].substring(0, delimiter);
          String value = lines[i].substring(delimiter + 1);
          this.put(key, value);
        }
      }
    }
    return true;
  }

  public String getProperty(String key){
    return getProperty(key, null);
  }

  public String getProperty(String key, String defaultValue){
    String value = get(key);
    return value == null ? defaultValue : value;
  }

  /**
   * A missing key makes parseInt receive null, which throws NumberFormatException, so the default
   * is returned; a value such as "12x" also gives the default.
   */
  public int getPropertyAsInt(String key, int defaultValue){
    String value = get(key);
    int returnValue;
    try {
      returnValue = Integer.parseInt(value);
    }
    catch (NumberFormatException ex){
      returnValue = defaultValue;
    }
    return returnValue;
  }

}
