/*
 * Supplies the client's message strings and format identifiers as a ListResourceBundle. The static
 * bundle b is loaded by this class's own name, and ZClient reads its messages through
 * Res.b.getString(key).
 */
package com.lanvalix.fsc.Z3950.client;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;


/**
 * Resources used by the ZClient class
 */
public class Res extends ListResourceBundle {
  // used by other users of Res to fetch strings/tokens
  public static ResourceBundle b =
    ResourceBundle.getBundle("com.lanvalix.fsc.Z3950.client.Res");

  /**
   * Each row is a key and its text, and getString throws MissingResourceException for an unknown
   * key. Leading and trailing spaces matter because ZClient joins these values directly, as in
   * SCHEMA_MISMATCH, then REQUESTED: and the schema, then RETURNED: and the schema.
   */
  static final Object[][] contents = new String[][] {
    {"ERROR_DIAG",     "Returned record is Surrogate Diagnostic"},
    {"ERROR_GENXML",   "Error generating XML from returned record"},
    {"ERROR_INIT",     "Init failed - no further information available"},
    {"ERROR_TYPE",     "Server returned a record type that cannot be processed: "},
    { "RETURNED:", " Returned: " },
    { "REQUESTED:", " Requested: " },
    { "SCHEMA_MISMATCH", "Schema returned does not match requested schema." },
    {"RECORDS_FOUND",  " records were found"},
    {"URL_GRS1", "http://www.jafer.org/formats/grs1"},
    {"URL_MODS", "http://www.loc.gov/mods/"},
    {"URL_OIA", "http://www.openarchives.org/OAI/oai_marc"},
    {"URL_OPAC", "http://www.jafer.org/formats/opac"},
    {"URL_SUTRS", "http://www.jafer.org/formats/sutrs"},
    {"VER_UNKNOWN",    " (Version unknown)"},
    {"ZNAME",          "Sample Z3950 Client - Example Software Company"},
    {"ZVER",           "1.00 (Destiny)"},
  };

  /**
   * ListResourceBundle calls this to build its key lookup, so the array it returns becomes the
   * bundle's entries.
   */
  public Object[][] getContents() {
    return contents;
  }
}
