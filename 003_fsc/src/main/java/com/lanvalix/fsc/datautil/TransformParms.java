/*
 * Mutable parameter block shared by Transform, CSV and the BeanShell scripts, which see it as
 * parms. Transform fills in the options, CSV reads them and updates the record counters, and the
 * loop script may clear processRecord to drop the current record.
 */
package com.lanvalix.fsc.datautil;

/**
 * <p>Title: TransformParms</p>
 * <p>Description: Parameter block for tranformation logic</p>
 */

public class TransformParms {
  /**
   * CSV sets this back to true before each run of the loop script.
   */
  public boolean processRecord = true;
  public boolean skipEmptyFields = true;
  public char delimiter = ',';
  public int recordsProcessed = 0;
  public int recordsSkipped = 0;
  public String action = null;
  public String csvInpFile = null;
  public String lineOne = "HEADER_NONE";
  public String scriptEntry = null;
  public String scriptLoop = null;
  public String scriptExit = null;
  public String xmlInpFile = null;
  public String xmlOutFile = null;
  public String xslFile = null;

  /**
   * Lists every option except the two counters, and shows a TAB delimiter as \t so the dump stays
   * on one line.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();

    sb.append("TransformParms:\n");
    sb.append("  ProcessRecord....... "+processRecord+"\n");
    sb.append("  SkipEmptyFields..... "+skipEmptyFields+"\n");
    sb.append("  Delimiter........... ");
    if (delimiter == '\t') { sb.append("\\t\n"); }
    else { sb.append(delimiter+"\n"); }
    sb.append("  LineOne............. "+lineOne+"\n");
    sb.append("  Action.............. "+action+"\n");
    sb.append("  csvInpFile.......... "+csvInpFile+"\n");
    sb.append("  xmlInpFile.......... "+xmlInpFile+"\n");
    sb.append("  xmlOutFile.......... "+xmlOutFile+"\n");
    sb.append("  xslFile............. "+xslFile+"\n");
    sb.append("  ScriptEntry......... "+scriptEntry+"\n");
    sb.append("  ScriptLoop.......... "+scriptLoop+"\n");
    sb.append("  ScriptExit.......... "+scriptExit+"\n");

    return sb.toString();
  }
}
