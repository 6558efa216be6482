/*
 * Command-line entry point that fills a TransformParms and runs one of three actions. CSVXML
 * converts CSV to XML through CSV, XMLXML runs XML through an XSL stylesheet through XSLT, and
 * CSVXMLXML chains the two through a temporary file. Options come either from a single argument
 * naming an INI file, read from its Transform section, or from positional arguments; only the INI
 * form can supply scripts. With no arguments, or with positional arguments that don't form a known
 * action, it prints the usage text instead.
 */
package com.lanvalix.fsc.datautil;

import com.lanvalix.fsc.util.FSC;
import com.lanvalix.fsc.util.IniFile;

import java.io.File;
import java.io.IOException;
import java.util.ResourceBundle;

/**
 * <p>Title: Transform</p>
 * <p>Description: Transform tool</p>
 */

public class Transform {
  static ResourceBundle res = ResourceBundle.getBundle("com.lanvalix.fsc.datautil.Res");

  //----------------------------------------------- M A I N  M E T H O D
  //----------------------------------------------------------------------
  public static void main( String[] args ) throws Exception {
    File f = null;
    TransformParms p = new TransformParms();
    String str = "";
    byte[] b;

    // INI mode reads every setting from the Transform section, using the default given in each
    // call. Each Script entry names a file whose bytes become the script text; an IOException
    // while reading that file leaves the script null.
    if (args.length == 1) {
      IniFile ini = new IniFile(args[0]);
      p.action = ini.getStringValue("Transform", "Action", null);
      p.action = p.action.toUpperCase();
      str = ini.getStringValue("Transform", "Delimiter", ",");
      // An empty value means comma and the two-character text \t means TAB; otherwise only the
      // first character counts, so ;; gives ';'.
      if (str.length() == 0) { p.delimiter = ','; }
      else if (str.equals("\\t")) { p.delimiter = '\t'; }
      else { p.delimiter = str.charAt(0); }
      p.lineOne = ini.getStringValue("Transform", "LineOne", "HEADER_NONE");
      p.lineOne = p.lineOne.toUpperCase();

      // ScriptEntry
      try {
        b = FSC.read(ini.getStringValue("Transform", "ScriptEntry", ""));
        p.scriptEntry = (b != null) ? new String(b) : null;
      }
      catch (java.io.IOException ioe) {}

      // ScriptLoop
      try {
        b = FSC.read(ini.getStringValue("Transform", "ScriptLoop", ""));
        p.scriptLoop = (b != null) ? new String(b) : null;
      }
      catch (java.io.IOException ioe) {}

      // ScriptExit
      try {
        b = FSC.read(ini.getStringValue("Transform", "ScriptExit", ""));
        p.scriptExit = (b != null) ? new String(b) : null;
      }
      catch (java.io.IOException ioe) {}

      p.skipEmptyFields = ini.getBoolValue("Transform", "SkipEmptyFields", true);
      p.csvInpFile = ini.getStringValue("Transform", "CsvInpFile", "");
      p.xmlInpFile = ini.getStringValue("Transform", "XmlInpFile", "");
      p.xmlOutFile = ini.getStringValue("Transform", "XmlOutFile", "");
      p.xslFile = ini.getStringValue("Transform", "XslFile", "");
    }
    else if (args.length > 2) {
      p.action = args[0].toUpperCase();
      if (p.action.equals("CSVXML")) {
        p.csvInpFile = args[1];
        p.xmlOutFile = args[2];
        p.lineOne = (args.length > 3) ? args[3].toUpperCase() : "HEADER_NONE";
        str = (args.length > 4) ? args[4] : ",";
        if (str.length() == 0) { p.delimiter = ','; }
        else if (str.equals("\\t")) { p.delimiter = '\t'; }
        else { p.delimiter = str.charAt(0); }
      }
      else if (p.action.equals("CSVXMLXML") && args.length > 3) {
        // The temporary file receives the intermediate XML from the CSV step and is deleted in the
        // finally block below.
        f = File.createTempFile("CSVTRAN", ".$$$");
        p.csvInpFile = args[1];
        p.xmlInpFile = f.getAbsolutePath();
        p.xslFile = args[2];
        p.xmlOutFile = args[3];
        p.lineOne = (args.length > 4) ? args[4].toUpperCase() : "HEADER_NONE";
        str = (args.length > 5) ? args[5] : ",";
        if (str.length() == 0) { p.delimiter = ','; }
        else if (str.equals("\\t")) { p.delimiter = '\t'; }
        else { p.delimiter = str.charAt(0); }
      }
      else if (p.action.equals("XMLXML") && args.length > 3) {
        p.xmlInpFile = args[1];
        p.xslFile = args[2];
        p.xmlOutFile = args[3];
      }
      else {
        // Unknown actions, and CSVXMLXML or XMLXML with only three arguments, end here and fall
        // through to the usage text.
        p.action = null;
      }
    }

    if (args.length > 0 && p.action != null) {
      System.out.println(res.getString("S_1"));
      try {
        CSV csvt = new CSV();
        XSLT xslt = new XSLT();
        if (p.action.equals("CSVXML")) {
          csvt.transformCSV(p);
          System.out.println(p.xmlOutFile + res.getString("CREATED"));
        }
        else if (p.action.equals("XMLXML")) {
          xslt.transform(p.xmlInpFile, p.xslFile, p.xmlOutFile);
          System.out.println(p.xmlOutFile + res.getString("CREATED"));
        }
        else if (p.action.equals("CSVXMLXML")) {
          // transformCSV writes to xmlOutFile, so that field points at the temporary file for the
          // CSV step and is restored before the XSL step reads the temporary file.
          str = p.xmlOutFile;
          p.xmlOutFile = p.xmlInpFile;
          csvt.transformCSV(p);
          p.xmlOutFile = str;
          xslt.transform(p.xmlInpFile, p.xslFile, p.xmlOutFile);
          System.out.println(p.xmlOutFile + res.getString("CREATED"));
        }
        else {
          // Reached only in INI mode with an unknown Action, so args[0] printed here is the INI
          // file name.
          System.out.println(res.getString("INVALID_COMMAND") + args[0]);
        }
      }
      catch (ArrayIndexOutOfBoundsException oob) {
        System.out.println(res.getString("ERROR_PARMS"));
      }
      catch (IOException ioe) {
        System.out.println(res.getString("ERROR_IO") +  ": " + ioe.getMessage());
      }
      catch (Throwable t) {
        System.out.println(res.getString("ERROR_EXCEPTION") + ": " + t.getMessage() + "\n");
      }
      finally {
        if (f != null) { f.delete(); }
      }
    }
    else {
      // str is still empty at this point, so the loop prints S_1, S_2 and so on and stops at the
      // EOM entry.
      for (int i=1; !str.equals("EOM"); i++) {
        str = res.getString("S_"+i);
        if (!str.equals("EOM")) { System.out.println(str); }
      }
    }
  }
}
