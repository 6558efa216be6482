/*
 * Turns delimited text into a simple XML file and also offers a static line splitter. parseCSV
 * splits one line into a Vector of strings. transformCSV(TransformParms) creates a BeanShell
 * Interpreter that sees the parameter block as parms, then passes the file names and options to
 * the five-argument transformCSV. That overload reads the input line by line and writes a
 * <csvfile> document of <line> elements. Optional entry, loop and exit scripts run before, during
 * and after that loop, and the loop script can drop a record through parms.processRecord.
 */
package com.lanvalix.fsc.datautil;

import bsh.EvalError;
import bsh.Interpreter;

import com.lanvalix.fsc.util.IniFile;
import com.lanvalix.fsc.util.StrUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * <p>Title: CSV</p>
 * <p>Description: Process CSV records.</p>
 */

public class CSV {
  static ResourceBundle res = ResourceBundle.getBundle("com.lanvalix.fsc.datautil.Res");
  protected IniFile ini = null;
  /**
   * Both fields are set only while transformCSV(TransformParms) runs; the five-argument overload
   * runs scripts only when scriptEngine is non-null.
   */
  protected Interpreter scriptEngine;
  protected TransformParms parms;

  public CSV() {
    scriptEngine = null;
    parms = null;
  }

  public static Vector parseCSV(String line) {
    return parseCSV(line, ',');
  }

  /**
   * Scans from left to right and skips spaces between fields, so a space never starts a field. An
   * unquoted field runs to the next delimiter and is trimmed. A quoted field keeps its spaces,
   * turns a doubled quote or backslash-quote into one quote, and drops any text between the
   * closing quote and the next delimiter. With a comma, a, "b""c" ,d gives [a, b"c, d], a,,b gives
   * [a, "", b], and an empty line gives an empty Vector.
   */
  public static Vector parseCSV(String line, char delimiter) {
    StringBuffer sb = new StringBuffer();
    Vector list = new Vector();

    int len = line.length();
    for (int i=0; i<len; i++) {
      char c = line.charAt(i);
      if (c != ' ') {
        if (c == '"') {
          int j = i+1;
          for (; j<len; j++) {
            c = line.charAt(j);
            // A space stands for "no next character", so a quote that ends the line is read as the
            // closing quote.
            char c1 = (j+1 < len) ? line.charAt(j+1) : ' ';
            if ((c == '\\' || c == '"') && (c1 == '"')) {
              sb.append(c1);
              j++;
            }
            else if (c == '"') {
              // Skips whatever follows the closing quote and leaves j on the delimiter (or on
              // len), so the outer i++ moves past it.
              for (j++; j<len && line.charAt(j) != delimiter; j++);
              break;
            }
            else {
              sb.append(c);
            }
          }
          i = j;
        }
        else {
          int j = line.indexOf(delimiter, i);
          if (j != -1) {
            sb.append(line.substring(i, j).trim());
            i = j;
          }
          else {
            sb.append(line.substring(i).trim());
            i = len;
          }
        }
        list.add(sb.toString());
        sb.setLength(0);
      }
    }

    return list;
  }

  public void transformCSV(TransformParms xfrmParms) throws IOException {
    try {
      // If binding parms fails with EvalError, scriptEngine is left null, so the file is still
      // converted but no script runs.
      scriptEngine = new Interpreter();
      parms = xfrmParms;
      scriptEngine.set("parms", xfrmParms);
    }
    catch (EvalError ee) {
      scriptEngine = null;
    }
    catch (Throwable t) {
      t.printStackTrace();
    }

    transformCSV(parms.csvInpFile,
                 parms.xmlOutFile,
                 parms.lineOne,
                 parms.delimiter,
                 parms.skipEmptyFields);

    // Cleared so that a later direct call to the five-argument overload runs without scripts.
    scriptEngine = null;
    parms = null;
  }

  public void transformCSV(String csvUrl, String xmlOut, String hdr, char delimiter, boolean skipEmptyFields) throws IOException {
    BufferedReader inp = null;
    BufferedWriter out = null;
    FileInputStream fis = null;
    FileOutputStream fos = null;
    Vector fields = null;
    Vector fieldNames = new Vector();

    try {
      // The entry script runs before any file is opened, but the file names and options were
      // already passed in as arguments, so changing them in parms has no effect on this run.
      if ((scriptEngine != null) && (parms.scriptEntry != null)) {
        scriptEngine.eval(parms.scriptEntry);
      }

    	fis = new FileInputStream(csvUrl);
      inp = new BufferedReader(new InputStreamReader(fis));
      // Write UTF8
      fos = new FileOutputStream(xmlOut);
      out = new BufferedWriter(new OutputStreamWriter(fos,"UTF8"), 8192);

      out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
      out.write("<csvfile>\r\n");

      // With HEADER_NONE the first line is treated as data; any other value reads it here.
      // HEADER_FSC copies its first five fields into named elements, HEADER_NAMES turns its fields
      // into element names, and an unrecognised value discards the line just like HEADER_IGNORE.
      if (!hdr.equals("HEADER_NONE")) {
        String line = inp.readLine();
        fields = parseCSV(line.trim(), delimiter);
        if (hdr.equals("HEADER_FSC") && fields.size() > 0) {
          String str = StrUtil.toSafeMarkup((String)fields.elementAt(0));
          out.write("  <LibraryName>"); out.write(str); out.write("</LibraryName>\r\n");
          str = StrUtil.toSafeMarkup((String)fields.elementAt(1));
          out.write("  <Application>"); out.write(str); out.write("</Application>\r\n");
          str = StrUtil.toSafeMarkup((String)fields.elementAt(2));
          out.write("  <ApplicationVersion>"); out.write(str); out.write("</ApplicationVersion>\r\n");
          str = StrUtil.toSafeMarkup((String)fields.elementAt(3));
          out.write("  <DateCreated>"); out.write(str); out.write("</DateCreated>\r\n");
          str = StrUtil.toSafeMarkup((String)fields.elementAt(4));
          out.write("  <Records>"); out.write(str); out.write("</Records>\r\n");
        }
        else if (hdr.equals("HEADER_IGNORE")) {
          // Skip first record
        }
        else if (hdr.equals("HEADER_NAMES")) {
          // Spaces become underscores, so the header First Name,Age yields <First_Name> and <Age>;
          // any column beyond the header falls back to field_N below.
          fieldNames = new Vector(fields.size());
          for (int i=0; i<fields.size(); i++) {
            String str = StrUtil.toSafeMarkup(fields.elementAt(i).toString());
            str = StrUtil.replace(str, " ", "_");
            fieldNames.add(str);
          }
        }
      }

      for (String line; (line = inp.readLine()) != null; ) {
        fields = parseCSV(line.trim(), delimiter);

        // Execute loop processing code
        if ((scriptEngine != null) && (parms.scriptLoop != null)) {
          // Reset before every record, so the loop script must clear it again to skip this record;
          // the script sees the current fields and the header names.
          parms.processRecord = true;
          scriptEngine.set("fields", fields);
          scriptEngine.set("fieldNames", fieldNames);
          scriptEngine.eval(parms.scriptLoop);
          // A line with no fields is written as an empty <line> element and counted in neither
          // total, even if the script cleared processRecord.
          if (fields.size() > 0) {
            if (parms.processRecord == false) {
              ++parms.recordsSkipped;
              continue;
            }
            else {
              ++parms.recordsProcessed;
            }
          }
        }

        out.write("  <line>");
        for (int i=0; i<fields.size(); i++) {
          String str = StrUtil.toSafeMarkup(fields.elementAt(i).toString());
          // With skipEmptyFields, an empty value produces no element, and the other elements keep
          // their index-based names. For example, a,,b gives
          // <field_0>a</field_0><field_2>b</field_2>.
          if ((str.length() > 0) || !skipEmptyFields) {
            String nm;
            if (i >= fieldNames.size()) {
              nm = "field_" + i;
            }
            else {
              nm = (String)fieldNames.elementAt(i);
            }
            out.write("<"+nm+">");
            out.write(str);
            out.write("</"+nm+">");
          }
        }
        out.write("</line>\r\n");
      }
      out.write("</csvfile>\r\n");

      // Execute exit loop code
      if ((scriptEngine != null) && (parms.scriptExit != null)) {
        // The exit script runs after the closing tag is written but before the writer is flushed
        // and closed in finally.
        scriptEngine.eval(parms.scriptExit);
      }
    }
    catch (EvalError ee) {
      // A script failure in the entry, loop or exit script is rethrown as IOException, prefixed
      // with the bundle's ERROR_SCRIPTING text.
      throw new IOException(res.getString("ERROR_SCRIPTING") + ee.getMessage());
    }
    finally {
      // Closing the reader also closes fis; the writer is flushed before it is closed so the
      // buffered XML reaches the file.
      if (inp != null) {
        inp.close();
      }
      if (out != null) {
        out.flush();
        out.close();
      }
    }
  }
}
