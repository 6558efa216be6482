/*
 * Supplies this package's display labels and error texts as a ListResourceBundle, which
 * ResourceBundle.getBundle finds by this class's fully qualified name, as JRWScriptlet does for
 * its ERR_SCRIPTLET keys. The table holds full labels for bibliographic types, error messages,
 * shorter plural labels under SHORT_ keys, and item status names. Several values end in a space or
 * ": " because callers append a detail, as JRWScriptlet appends the script location to
 * ERR_SCRIPTLET_IO. The array is created as String[][], so every entry must be a String; storing
 * any other object into it would throw ArrayStoreException.
 */
package com.lanvalix.fsc.jrsupport;

import java.util.ListResourceBundle;

/**
 * The Class Resources is the resource bundle for this package.
 */
public class Resources extends ListResourceBundle {

	/** The contents. */
	static final Object[][] contents = new String[][] {

	// Bibliographical Types
		{ "BIBTYPE_ARCHIVE", "Archival Manuscripts" },
		{ "BIBTYPE_BOOK", "Book (monograph)" },
		{ "BIBTYPE_FILM", "Video (film, filmstrip, transparency" },
		{ "BIBTYPE_COMPUTER", "Computer File" },
		{ "BIBTYPE_EBOOK", "Electronic book (eBook)" },
		{ "BIBTYPE_EQUIPMENT", "Equipment" },
		{ "BIBTYPE_GRAPHIC", "Picture, Study Print, Photograph, Chart" },
		{ "BIBTYPE_KIT", "Kit (book and non-musical)" },
		{ "BIBTYPE_LANGUAGE", "Manuscript Language Material" },
		{ "BIBTYPE_MAP", "Maps, Globes, Atlases" },
		{ "BIBTYPE_MIXED", "Mixed Material" },
		{ "BIBTYPE_MUSIC", "Music (printed)" },
		{ "BIBTYPE_OBJECT", "Artifact (fossil, rock, toy, etc.)" },
		{ "BIBTYPE_RECORDING_MUSICAL", "Sound Recording (musical)" },
		{ "BIBTYPE_RECORDING_NON_MUSICAL", "Sound Recording (nonmusical)" },
		{ "BIBTYPE_SERIAL", "Serial (printed periodical, etc.)" },
		{ "BIBTYPE_UNKNOWN_VALUE", "Unknown BibType: " },

	// Errors
		{ "ERR_BAD_FORMAT",
				"Definition file must be either a jasper or xml file" },
		{ "ERR_COMPILE", "Unable to compile report" },
		{ "ERR_CONNECTION_CREATE",
				"Unable to get a connection to the database" },
		{ "ERR_GENERATION", "JasperReports was unable to create the report" },
		{ "ERR_DEFINE_IO", "Problem reading the report definition file" },
		{ "ERR_JASPER_IO", "Problem reading the compiled report file" },
		{ "ERR_NO_DEFINITION", "RPT_DEFINITION parameter is missing" },
		{ "ERR_NO_JDBC_DRIVER", "Can't find JDBC driver class file" },
		{ "ERR_NO_OUTPUT_NAME", "RPT_OUTPUT_NAME parameter is missing" },
		{ "ERR_NO_QUERY", "RPT_QUERY parameter is missing" },
		{ "ERR_OUTPUT_FILE", "Unable to create output file " },
		{ "ERR_OUTPUT_TREE", "Unable to create output folder tree " },
		{ "ERR_QUERY", "Query failure - sql=" },
		{ "ERR_SCRIPT_IO", "Problem reading script file" },
		{ "ERR_SCRIPT_QUERY", "Script removed the query property" },
		{ "ERR_SCRIPT_SYNTAX", "Script has a syntax error" },
		{ "ERR_SCRIPTLET_EVAL", "Unable to evaluate script" },
		{ "ERR_SCRIPTLET_IO", "Unable to read script file " },
		{ "ERR_SCRIPTLET_PARMS",
				"Unable to set the parameters for the script engine" },
		{ "ERR_TEMPIO", "Unable to create temp file" },
		{ "ERR_BAD_PAPER_SETTING",
				"A required paper stock setting was not defined or invalid." },

	// Plural forms of the Bibliographical Types
		{ "SHORT_BIBTYPE_ARCHIVE", "Archival Manuscripts" },
		{ "SHORT_BIBTYPE_BOOK", "Books" },
		{ "SHORT_BIBTYPE_FILM", "Videos" },
		{ "SHORT_BIBTYPE_COMPUTER", "Computer Files" },
		{ "SHORT_BIBTYPE_EBOOK", "Electronic books" },
		{ "SHORT_BIBTYPE_EQUIPMENT", "Equipment" },
		{ "SHORT_BIBTYPE_GRAPHIC", "Pictures" },
		{ "SHORT_BIBTYPE_KIT", "Kits" },
		{ "SHORT_BIBTYPE_LANGUAGE", "Manuscripts" },
		{ "SHORT_BIBTYPE_MAP", "Maps, Globes, Atlases" },
		{ "SHORT_BIBTYPE_MIXED", "Mixed materials" },
		{ "SHORT_BIBTYPE_MUSIC", "Music (printed)" },
		{ "SHORT_BIBTYPE_OBJECT", "Artifacts" },
		{ "SHORT_BIBTYPE_RECORDING_MUSICAL", "Recordings (musical)" },
		{ "SHORT_BIBTYPE_RECORDING_NON_MUSICAL", "Recordings (nonmusical)" },
		{ "SHORT_BIBTYPE_SERIAL", "Serials" },

	// Statuses
		{ "STATUS_UNKNOWN", "Unknown" },
		{ "STATUS_AVAILABLE", "Available" },
		{ "STATUS_CHECKED_OUT", "Checked Out" },
		{ "STATUS_ON_HOLD", "On Hold" },
		{ "STATUS_LOST", "Lost" },
		{ "STATUS_LOANED_OUT", "Loaned Out" },
		{ "STATUS_ON_ORDER", "On Order" },
		{ "STATUS_OUT_FOR_REPAIRS", "Out for Repairs" },
		{ "STATUS_IN_TRANSIT", "In Transit" },
		{ "STATUS_OFF_SITE", "Off-site" },
		{ "STATUS_UNKNOWN_VALUE", "Unknown Status: " },

	// Miscellaneous
		{ "STATUS_ACTIVE", "Active" },
		{ "STATUS_INACTIVE", "Inactive" },
		{ "STATUS_RESTRICTED", "Restricted" },

	};

	/**
	 * Gets the contents.
	 *
	 * @return the contents
	 */
	@Override
	public Object[][] getContents() {
		// This returns the shared static array itself, which ListResourceBundle reads to build its
		// key lookup. Keys are matched exactly, including case. Asking getString for a key not
		// listed here throws MissingResourceException unless a parent bundle supplies it.
		return contents;
	}
}
