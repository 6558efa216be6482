/*
 * Supplies the English strings that CSV, Transform and XSLT look up through the ResourceBundle
 * named com.lanvalix.fsc.datautil.Res: short status and error texts, plus the numbered usage lines
 * that Transform prints.
 */
package com.lanvalix.fsc.datautil;

import java.util.ListResourceBundle;

public class Res extends ListResourceBundle {
  /**
   * Keys S_1 to S_17 must stay consecutive, because Transform prints S_1, S_2 and so on until it
   * reaches the value EOM. A gap in the numbering, or a missing EOM entry, makes getString throw
   * MissingResourceException. Texts ending in a space or an arrow are used as prefixes to a
   * message, and CREATED is appended after a file name.
   */
  static final Object[][] contents = new String[][] {
    { "CREATED",                  " created." }
   ,{ "ERROR_EXCEPTION",          "\nAn exception has occurred" }
   ,{ "ERROR_IO",                 "I/O Error" }
   ,{ "ERROR_SCRIPTING",          "Scriptiong failure: " }
   ,{ "ERROR_TRACE",              "Unable to attach tracing code: " }
   ,{ "ERROR_PARMS",              "Invalid number of parameters" }
   ,{ "INVALID_COMMAND",          "Invalid command --> " }
   ,{ "S_1",                      "Transform v2.0" }
   ,{ "S_2",                      "Usage:" }
   ,{ "S_3",                      "CSVXML - Transform CSV to XML" }
   ,{ "S_4",                      "   Transform CSVXML csvInFile xmlOutFile [HEADER] [SEPARATOR]" }
   ,{ "S_5",                      "     HEADER values (defaults to HEADER_NONE):" }
   ,{ "S_6",                      "       HEADER_FSC     - CSV has FSC Patron export header" }
   ,{ "S_7",                      "       HEADER_IGNORE  - CSV header can't be processed - skip it" }
   ,{ "S_8",                      "       HEADER_NAMES   - CSV header contains field names" }
   ,{ "S_9",                      "       HEADER_NONE    - CSV has no header - process as a data line\n" }
   ,{ "S_10",                     "     SEPARATOR values (defaults to comma):" }
   ,{ "S_11",                     "       char          - Delimiter character to use (\\t=TAB)\n" }
   ,{ "S_12",                     "XMLXML - Transform XML using an XSL stylesheet" }
   ,{ "S_13",                     "   Transform XMLXML xmlInFile xslStyle xmlOutFile\n" }
   ,{ "S_14",                     "CSVXMLXML - Transform CSV to XML using an XSL stylesheet" }
   ,{ "S_15",                     "   Transform CSVXMLXML csvInFile xslStyle xmlOutFile [HEADER] [SEPARATOR]" }
   ,{ "S_16",                     "     (Uses same HEADER and SEPARATOR values as CSVXML)" }
   ,{ "S_17",                     "EOM" }
  };
  
  public Res() {
    super();
  }
  @Override
  public Object[][] getContents() {
    // Returns the shared array itself; ListResourceBundle builds its key lookup from these pairs.
    return contents;
  }
}
