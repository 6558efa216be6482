/*
 * Supplies the server's fixed text as a ListResourceBundle: diagnostic messages, log and status
 * fragments, readable names for numeric attribute values, record format identifiers, server
 * identity strings and display names for material type and subtype codes. One shared bundle is
 * loaded into a static field, and the standard ResourceBundle machinery gets the key and value
 * pairs by calling getContents. Many values begin or end with a space, such as " has stopped" or "
 * child ", because they are fragments to be joined to other text. Keys are plain strings, many
 * built as a prefix plus a number.
 */
package com.lanvalix.fsc.Z3950.server;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Lookups go through the inherited getString or getObject. A key that is not in the table throws
 * MissingResourceException instead of returning null, so a new key must be added here before any
 * code asks for it.
 */
public class Res extends ListResourceBundle{
	
	/**
	 * Loaded when the class is first initialized. It uses this class's own fully qualified name as
	 * the base name, so standard lookup for the default locale resolves to this class unless a
	 * locale-specific variant with a suffixed name exists. All callers share this one instance.
	 */
	public static ResourceBundle b = ResourceBundle.getBundle("com.lanvalix.fsc.Z3950.server.Res");
	
	// { key, translation }
	static final Object[][] contents = new String[][] {
	  { "ACTIVE_THREADS", "Number of active threads for "},
	  { "ALREADY_RUNNING", " is already running"},
	  { "CHILD", " child "},
	  { "COMPLETENESS_1", "INCOMPLETE"},
	  { "COMPLETENESS_3", "COMPLETE"},

	  // database bean description
	  { "DATABEAN_C_DESC", "ZClient Z3950 Databean v1.0\n"
      + "Copyright (c) 2003, 2004 Northwind Library Systems\n" 
      + "Supports Search, Scan, Present"},
	  { "DATABEAN_D_DESC", "Destiny Z3950 Databean v1.0\n"
      + "Copyright (c) 2003, 2004 Northwind Library Systems\n" 
      + "Supports Search, Scan, Present" },
	  { "DATABEAN_C_NAME", "ZClient Z3950 Databean v.1.0"},
	  { "DATABEAN_D_NAME", "Destiny Z3950 Databean v1.0"},

	  // scan diagnostics
	  { "DIAG_113", "Cannot perform scan as requested (ref. 113)"},
	  { "DIAG_114", "Cannot perform scan - {use attribute} not supported (ref. 114)"},
	  { "DIAG_115", "Cannot perform scan - structure of term not supported (ref. 115)"},
      { "DIAG_117", "Cannot perform scan - {relation attribute} not supported (ref. 117)"},
      { "DIAG_118", "Cannot perform scan - {structure attribute} not supported (ref. 118)"},
      { "DIAG_119", "Cannot perform scan - {position attribute} not supported (ref. 119)"},
      { "DIAG_120", "Cannot truncate scan as requested (ref. 120)"},
      { "DIAG_121", "Cannot scan by {attribute set/attribute} (ref. 121)"},
      { "DIAG_122", "Cannot perform scan {completeness attribute} not supported (ref. 122)"},
      { "DIAG_123", "Cannot scan {attribute} with {attribute} as requested (ref. 123)"},
	  { "DIAG_126", "Cannot perform scan - incorrect construction (ref. 126)"},
      { "DIAG_1024", "Cannot perform scan as requested (ref. 1024)"},

	  { "ERROR_AUTHENTICATION", "Authentication failed, session terminated by target"},
	  { "ERROR_LOCK", "Unable to obtain lock for "},
	  { "ERROR_NAME", "Unable to retrieve name of current database"},
	  { "ERROR_REC", "Unable to retrieve the current record"},
	  { "ERROR_TYPE", "Server returned a record type that cannot be processed: "},
	  { "ERROR_UNLOCK", "Unable to unlock "},
	  { "HALTING", " is halting"},
	  { "HAS_STARTED", " has been started"},
	  { "HAS_STOPPED", " has stopped"},
	  { "POSITION_1", "FIRST_IN_FIELD"},
	  { "POSITION_3", "ANY_POSITION_IN_FIELD"},
	  { "RECORDS_FOUND", " records were found"},
	  { "RELATION_1", "<"},
	  { "RELATION_2", "<="},
	  { "RELATION_3", "="},
	  { "RELATION_4", ">="},
	  { "RELATION_5", ">"},
	  { "STRUCTURE_1", "PHRASE"},
	  { "STRUCTURE_2", "WORD"},
	  { "STRUCTURE_4", "YEAR"},
	  { "STRUCTURE_101", "NAME_NORMALIZED"},
	  { "TERMINATE", " to terminate. Timeout period: "},
	  { "TERMINATED", " has terminated"},
	  { "TRUNCATION_1", "RIGHT"},
	  { "TRUNCATION_100", "NONE"},
	  { "UNSUPPORTED", "UNSUPPORTED"},
	  { "URL_GRS1", "http://www.jafer.org/formats/grs1"},
	  { "URL_MODS", "http://www.loc.gov/mods/"},
	  { "URL_OIA", "http://www.openarchives.org/OAI/oai_marc"},
	  { "URL_OPAC", "http://www.jafer.org/formats/opac"},
	  { "URL_SUTRS", "http://www.jafer.org/formats/sutrs"},

	  // Use Attributes
	  { "USE_4", "TITLE"},
	  { "USE_5", "SERIES"},
	  { "USE_7", "ISBN"},
	  { "USE_8", "ISSN"},
	  { "USE_9", "LCCN"},
	  { "USE_12", "LOCAL_NUMBER"},
	  { "USE_21", "SUBJECT"},
	  { "USE_31", "PUBLICATION_DATE"},
	  { "USE_54", "CODE_LANGUAGE"},
	  { "USE_63", "NOTE"},
	  { "USE_1001", "RECORD_TYPE"},
	  { "USE_1003", "AUTHOR"},
	  { "USE_1007", "STANDARD_IDENTIFIER"},
	  { "USE_1016", "ANY"},
	  { "USE_1031", "MATERIAL_TYPE"},
	  { "USE_1035", "ANYWHERE"},

	  { "WAIT_CHILD", " waiting for child "},
		  
	   // z server identity info
	  { "ZNAME", "Polaris-Z Z3950 Server - Northwind Library Systems"},
	  { "ZVER", "1.00 (Destiny)"},
	  { "ZWELCOME", "Polaris-Z Z3950 Server copyright (c) 2003 Northwind Library Systems -- components copyright 2002 JAFER Project, Crossnet/DTSC"},

	  // mat type codes translation
	  { "bks", "MF_Book" },
	  { "mus", "MF_Printed or Manuscript Music" },
	  { "cmt", "MF_Cartographic Material"},
	  { "vis", "MF_Visual Materials"},
	  { "rec", "MF_Sound Recording" },
	  { "elr", "MF_Electronic Recording" },
	  { "mix", "MF_Archival/Mixed Materials" },
	  { "ser", "MF_Serial" },
		  
	  // mat subtype codes translation
	  { "pmu", "MT_Printed Music" },
	  { "mmu", "MT_Manuscript Music" },
	  { "pcm", "MT_Printed Cartographic Material" },
	  { "mcm", "MT_Manuscript Cartographic Material"},
	  { "map", "MT_Map" },
	  { "glb", "MT_Globe" },
	  { "mss", "MT_Manuscript Material" },
	  { "pgr", "MT_Projected Medium" },
	  { "mot", "MT_Motion Picture" },
	  { "vid", "MT_Videorecording" },
	  { "ngr", "MT_Two Dimensional Nonprojected Graphic" },
	  { "art", "MT_Three Dimensional Object (Artifact)" },
	  { "msr", "MT_Musical Sound Recording" },
	  { "nsr", "MT_Nonmusical Sound Recording" },
	  { "kit", "MT_Kit" },
	  { "per", "MT_Periodical" },
	  { "new", "MT_Newspaper" },
	  { "mic", "MT_Microform" },
	  { "lpt", "MT_Large Print" },
	  { "brl", "MT_Braille" }
	};

	/**
	 * ListResourceBundle calls this to build its key table, so each row must hold exactly two
	 * entries, the key first and then the value. The array is declared Object[][] but created as
	 * String[][], so storing a non-String value in it would throw ArrayStoreException.
	 */
	public Object[][] getContents(){
		// The shared static array is returned itself, not a copy.
		return contents;
	}
}
