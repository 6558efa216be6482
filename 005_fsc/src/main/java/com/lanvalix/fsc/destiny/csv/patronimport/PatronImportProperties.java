/*
 * Holds the settings of a CSV patron import converter and moves them between a property file,
 * memory and text. loadProperties reads the file twice: once through ReadOnlyProperties for single
 * keys, numbered condition lists, field options and field types, and once as raw lines from
 * readProperties to keep repeated map_ lines and the comment block. toString renders all state
 * back into a fixed section layout, which writeProperties saves and createTemporaryProperties
 * reparses. A file is read as windows-1252 unless its first line is the UTF-8 marker, and it is
 * written as UTF-8 with that marker only when its text does not survive a windows-1252 round trip.
 * A property file must be set, by constructor or setPropertyFile, before loadProperties or the
 * no-argument writeProperties.
 */
package com.lanvalix.fsc.destiny.csv.patronimport;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.csv.common.ReadOnlyProperties;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Logger;

public class PatronImportProperties {

  public static Logger logger = Logger.getLogger(PatronImportProperties.class);

  public static final String CRLF = "\r\n";

  // @formatter:off
  public static final String HEADER = 
    "#------------------------------------------------------------" + CRLF +
    "# PatronImportConverter configuration file (machine generated)" + CRLF +
    "# Do not place comments anywhere else than between the comment" + CRLF +
    "# block markers that follow." + CRLF +
    "#------------------------------------------------------------" + CRLF + CRLF;
  /**
   * Unlike the later sections, this one has no leading CRLF, because toString writes two CRLFs
   * after the comment block end marker just before it.
   */
  public static final String SECTION_SITE_SHORT_NAME = 
    "#------------------------------------------------------------" + CRLF +
    "# Default short site name" + CRLF +
    "# Uncomment the next line and adjust the value if CSV file" + CRLF +
    "# does not contain site short name information." + CRLF +
    "#------------------------------------------------------------" + CRLF;
  public static final String SECTION_CSV_TEXT_ENCODING =
    CRLF +
    "#------------------------------------------------------------" + CRLF +
    "# Default csv text encoding" + CRLF +
    "#------------------------------------------------------------" + CRLF;
  public static final String SECTION_MATCH_MODE =
    CRLF +
    "#------------------------------------------------------------" + CRLF +
    "# Matching mode" + CRLF +
    "# true=match by District ID" + CRLF +
    "# false=match by barcode/short site name" + CRLF +
    "#------------------------------------------------------------" + CRLF;
  public static final String SECTION_ROWS_TO_SKIP =
    CRLF +
    "#------------------------------------------------------------" + CRLF +
    "# The number of CSV rows to skip before the data begins" + CRLF +
    "#------------------------------------------------------------" + CRLF;
  public static final String SECTION_SKIP_WHEN =
    CRLF +
    "#------------------------------------------------------------" + CRLF +
    "# Define the rules for when a record should be skipped." + CRLF +
    "#------------------------------------------------------------" + CRLF;
  public static final String SECTION_DELETE_WHEN =
    CRLF +
    "#------------------------------------------------------------" + CRLF +
    "# Define the rules for when a record should be deleted." + CRLF +
    "#------------------------------------------------------------" + CRLF;
  public static final String SECTION_ASSOCIATION_WHEN =
    CRLF +
    "#------------------------------------------------------------" + CRLF +
    "# Define the rules for when a site association is added." + CRLF +
    "#------------------------------------------------------------" + CRLF;
  public static final String SECTION_DESTINY_FIELDS = 
    CRLF +
    "#------------------------------------------------------------" + CRLF +
    "# CSV fields to Destiny field mapping -- Associates XML fields" + CRLF +
    "# that Destiny uses with incoming CSV fields.  For special" + CRLF +
    "# processing (concatenated and formatted fields), please" + CRLF +
    "# refer to the configuration guide." + CRLF +
    "#------------------------------------------------------------" + CRLF;
  public static final String SECTION_MAPPINGS =
    CRLF +
    "#------------------------------------------------------------" + CRLF +
    "# Define the specialized mapping values for the input data" + CRLF +
    "# in the CSV file." + CRLF +
    "#------------------------------------------------------------" + CRLF;
  /**
   * Has no leading CRLF and relies on the blank line toString writes after each map_ key group, so
   * with no mappings this section directly follows the last field line.
   */
  public static final String SECTION_CSV_FIELD_TYPES =
    "#------------------------------------------------------------" + CRLF +
    "# CSV input fields types -- Defines the type and format of" + CRLF +
    "# the incoming data in a given CSV field.  Please refer to" + CRLF +
    "# the configuration guide for valid values." + CRLF +
    "#------------------------------------------------------------" + CRLF;
   
  // @formatter:on

  public static final String[] PROPERTY_FIELD_OPTIONS = new String[] { "",
      "field_siteShortName", "field_barcode", "field_districtID", "field_lastName", "field_firstName", "field_middleName",
      "field_nickname", "field_patronType", "field_accessLevel", "field_status", "field_gender", "field_homeroom",
      "field_gradeLevel", "field_cardExpires", "field_isAcceptableUsePolicyOnFile", "field_isTeacher", "field_userDefined1",
      "field_userDefined2", "field_userDefined3", "field_userDefined4", "field_userDefined5", "field_graduationYear",
      "field_birthdate", "field_username", "field_password", "field_emailPrimary", "field_emailSecondary",
      "field_addressPrimaryLine1", "field_addressPrimaryLine2", "field_addressPrimaryCity",
      "field_addressPrimaryState", "field_addressPrimaryZipCode", "field_addressPrimaryPhoneNumberPrimary",
      "field_addressPrimaryPhoneNumberSecondary", "field_addressSecondaryLine1", "field_addressSecondaryLine2",
      "field_addressSecondaryCity", "field_addressSecondaryState", "field_addressSecondaryZipCode",
      "field_addressSecondaryPhoneNumberPrimary", "field_addressSecondaryPhoneNumberSecondary", "field_assetGroup",
      "field_variable1", "field_variable2", "field_variable3", "field_variable4", "field_variable5" };

  // internal valid flag
  public boolean valid = true;

  // keep comments and insert them back
  public ArrayList comments = new ArrayList();

  // comments block list
  public static final String COMMENTS_BEGIN = "#COMMENTS_BEGIN";
  /**
   * Together with COMMENTS_BEGIN, marks the only free-text block that survives a load and save;
   * both are matched by prefix, the marker lines themselves are not stored, and scanning stops at
   * the first end marker.
   */
  public static final String COMMENTS_END = "#COMMENTS_END";

  public static final String SITE_SHORT_NAME_DEFAULT = "SiteShortNameDefault";

  /**
   * Set by loadProperties to the raw value, so it is null when the key is absent; toString then
   * writes an empty value.
   */
  protected String siteShortNameDefault = "";

  /**
   * Only the default for the CsvTextEncoding setting; reading and writing the property file itself
   * use their own windows-1252 and UTF-8 literals.
   */
  public static String ENCODING_DEFAULT = "windows-1252";

  public static final String MATCH_USING_DISTRICTID = "MatchUsingDistrictID";
  /**
   * loadProperties replaces this with false, not true, when the key is missing, since it passes
   * false to MiscHelper.toBoolean.
   */
  protected boolean matchUsingDistrictID = true; // default value here, but remember defaults when using property file

  public static final String INPUT_ROWS_TO_SKIP = "InputRowsToSkip";
  /**
   * A missing key falls back to the 0 passed to MiscHelper.toInt.
   */
  protected int inputRowsToSkip = 0;

  public static final String SKIP_MODE_OR = "or";
  public static final String SKIP_MODE_AND = "and";
  public static final String SKIP_MODE = "SkipMode";
  public static final String SKIP_WHEN = "SkipWhen_";

  /**
   * loadProperties stores the raw SkipMode value, so an absent key leaves null here, and toString
   * then writes "SkipMode=null".
   */
  protected String skipMode = SKIP_MODE_AND;
  public static final int DEFAULT_SKIP_MAX = 100;
  public static final String SKIP_MAX = "SkipMax";
  protected int skipMax = DEFAULT_SKIP_MAX;

  /**
   * Condition strings in the order of their SkipWhen_1, SkipWhen_2, ... numbers; toString
   * renumbers them from 1 by list position.
   */
  protected List skipConditions = new ArrayList();
  public static final String DELETE_UPDATE_BEFORE_DELETE = "UpdateBeforeDelete";
  public static final String DELETE_MODE_OR = "or";
  public static final String DELETE_MODE_AND = "and";
  public static final String DELETE_MODE = "DeleteMode";
  public static final String DELETE_WHEN = "DeleteWhen_";

  protected String deleteMode = DELETE_MODE_AND;
  public static final int DEFAULT_DELETE_MAX = 100;
  public static final String DELETE_MAX = "DeleteMax";
  protected int deleteMax = DEFAULT_DELETE_MAX;

  /**
   * Read from UpdateBeforeDelete; a missing key gives false.
   */
  protected boolean updateBeforeDelete = false;

  /**
   * Filled from DeleteWhen_1 upward, with the same stop-at-first-gap rule as the skip conditions.
   */
  protected List deleteConditions = new ArrayList();

  public static final String ASSOCIATION_MODE_OR = "or";
  public static final String ASSOCIATION_MODE_AND = "and";
  public static final String ASSOCIATION_MODE = "AssociationMode";
  public static final String ASSOCIATION_WHEN = "AssociationWhen_";

  protected String associationMode = ASSOCIATION_MODE_AND;
  public static final int DEFAULT_ASSOCIATION_MAX = 100;
  public static final String ASSOCIATION_MAX = "AssociationMax";
  protected int associationMax = DEFAULT_ASSOCIATION_MAX;
  
  /**
   * Filled from AssociationWhen_1 upward, with the same stop-at-first-gap rule as the skip
   * conditions.
   */
  protected List associationConditions = new ArrayList();

  // field_* options
  public static final String FIELD = "field_";
  /**
   * Keyed by each name in PROPERTY_FIELD_OPTIONS, including the empty name; the value is the raw
   * property or null when the key is absent, and null entries are not written by toString.
   */
  protected TreeMap field_options = new TreeMap();
  /**
   * Maps a prefix through the second underscore, such as "map_grade_", to a List of the rest of
   * each matching line, kept in file order so repeated keys are not lost.
   */
  protected TreeMap field_mappings = new TreeMap();

  public static final String CSV_TEXT_ENCODING = "CsvTextEncoding";
  protected String csvTextEncoding = ENCODING_DEFAULT;

  public static final String FIELD_TYPE = "field_type_";
  public static final String FIELD_TYPE_TOTAL = "field_type_total";
  /**
   * The declared number of CSV columns, paired with csv_field_types, which holds one type name per
   * column position.
   */
  protected int csv_field_type_total = 0;
  protected List csv_field_types = new ArrayList();

  protected File propertyFile;

  /**
   * Must equal the file's first line after trimming for readProperties to re-read as UTF-8;
   * writeProperties prepends the same text.
   */
  public static final String ENCODING_UTF8_KEY = "# encoding=UTF-8";

  public PatronImportProperties() {
    super();
  }

  /**
   * Only records the path; nothing is read until loadProperties.
   */
  public PatronImportProperties(String fileName) {
    super();
    propertyFile = new File(fileName);
  }

  /**
   * This method builds a properties object from the string form of this object.
   */
  public ReadOnlyProperties createTemporaryProperties() {

    // Parses the text toString would write, so the result reflects the current in-memory state,
    // not the file on disk.
    ReadOnlyProperties props = new ReadOnlyProperties();
    // The lines are handed over as text, so characters outside ASCII keep their value. A failed
    // load is only logged, and the possibly empty props is still returned.
    if (props.load(this.toString().split("\r\n|\r|\n")) == false) {
      logger.error("Unable to open create temporary properties");
    }

    return props;
  }

  /**
   * This method loads the user property file.
   */
  public void loadProperties() {

    // Reset first so that the early return for a missing file leaves the object marked invalid.
    valid = false;

    if (propertyFile == null) {
      return;
    }

    ReadOnlyProperties props = new ReadOnlyProperties();
    // A failed load is only logged; parsing continues, and valid ends up true only if the key
    // below is still found.
    if (props.load(propertyFile) == false) {
      logger.error("Unable to open configuration file " + propertyFile.getAbsolutePath());
      // problem loading this file
    }

    // this entry needs to be here for a valid configuration
    String value;
    // Validity depends on whether MatchUsingDistrictID is present, not on its value.
    valid = (props.getProperty(MATCH_USING_DISTRICTID) != null);

    value = props.getProperty(SITE_SHORT_NAME_DEFAULT);
    setSiteShortNameDefault(value);

    // Falls back to ENCODING_DEFAULT when CsvTextEncoding is absent.
    value = props.getProperty(CSV_TEXT_ENCODING, ENCODING_DEFAULT);
    setCsvTextEncoding(value);

    value = props.getProperty(MATCH_USING_DISTRICTID);
    setMatchUsingDistrictID(MiscHelper.toBoolean(value, false));

    value = props.getProperty(INPUT_ROWS_TO_SKIP);
    setInputRowsToSkip(MiscHelper.toInt(value, 0));

    value = props.getProperty(SKIP_MODE);
    setSkipMode(value);

    // Cleared so that a second load replaces the list instead of appending to it.
    skipConditions.clear();
    int i = 1;
    value = "";
    // Reading stops at the first missing number: with SkipWhen_1, SkipWhen_2 and SkipWhen_4
    // defined, the loop ends at 3, only two conditions load, and SkipWhen_4 is not written back on
    // save.
    while (value != null) { // sentinel
      value = props.getProperty(SKIP_WHEN + i);
      if (value != null) {
        skipConditions.add(value);
      }
      ++i;
    }

    // A missing or unparsable SkipMax becomes DEFAULT_SKIP_MAX, 100, if getPropertyAsInt uses its
    // second argument as the default.
    setSkipMax(props.getPropertyAsInt(SKIP_MAX, DEFAULT_SKIP_MAX));

    value = props.getProperty(DELETE_UPDATE_BEFORE_DELETE);
    setUpdateBeforeDelete(MiscHelper.toBoolean(value, false));

    value = props.getProperty(DELETE_MODE);
    setDeleteMode(value);

    deleteConditions.clear();
    i = 1;
    value = "";
    while (value != null) { // sentinel
      value = props.getProperty(DELETE_WHEN + i);
      if (value != null) {
        deleteConditions.add(value);
      }
      ++i;
    }

    setDeleteMax(props.getPropertyAsInt(DELETE_MAX, DEFAULT_DELETE_MAX));

    value = props.getProperty(ASSOCIATION_MODE);
    setAssociationMode(value);

    associationConditions.clear();
    i = 1;
    value = "";
    while (value != null) { // sentinel
      value = props.getProperty(ASSOCIATION_WHEN + i);
      if (value != null) {
        associationConditions.add(value);
      }
      ++i;
    }

    setAssociationMax(props.getPropertyAsInt(ASSOCIATION_MAX, DEFAULT_ASSOCIATION_MAX));

    // Every option name gets an entry, even an absent one, which is stored as null.
    field_options.clear();
    for (i = 0; i < PROPERTY_FIELD_OPTIONS.length; ++i) {
      // find field_
      value = props.getProperty(PROPERTY_FIELD_OPTIONS[i]);
      // null returned if not found
      field_options.put(PROPERTY_FIELD_OPTIONS[i], value);
    }

    // doing the 'map_' here because of the difficulty of reading the file as if it were
    // a property file (to avoid losing dups) and cannot preserve dups and copy comments

    String[] lines = readProperties(propertyFile);
    // Returning here leaves field_mappings, the field types and the comments as they were before
    // this load, while valid keeps the value set above.
    if (lines == null) {
      logger.error("Unable to open configuration file " + propertyFile.getAbsolutePath());
      return;
    }

    String key;
    List mapvalues;
    String mapvalue;
    int index;
    field_mappings.clear();
    // Lines are not trimmed, so a map_ line with leading spaces is not recognised.
    for (i = 0; i < lines.length; ++i) {

      // first, only look for map_ values
      if (lines[i].startsWith("map_")) {

        // find the second _, detect if it is not present (ignore)
        index = lines[i].indexOf('_', 4);
        // The search starts at position 4, just past "map_"; for "map_grade_K=Kindergarten" it
        // finds 9, giving the key "map_grade_" and the value "K=Kindergarten". A line such as
        // "map_grade" has no second underscore and is skipped.
        if (index <= 0) {
          continue;
        }

        // get field key, and make sure we have a List for it
        // get the actual field mapping
        key = lines[i].substring(0, index + 1);
        mapvalues = (List) field_mappings.get(key);
        if (mapvalues == null) {
          // nothing found in map yet, make one
          mapvalues = new ArrayList();
          field_mappings.put(key, mapvalues);
        }
        // get the mapping value from the rest of the string
        mapvalue = lines[i].substring(index + 1);
        index = mapvalue.lastIndexOf('=');
        if (index > -1) {
          String left = mapvalue.substring(0, index);
          // keep = as part of the value
          String right = mapvalue.substring(index);
          mapvalue = left + right;
        }
        // add to the List of map definitions
        mapvalues.add(mapvalue);

      }
    }

    // field types
    value = props.getProperty(FIELD_TYPE_TOTAL);
    // The setter may pre-fill the list with "string" entries, but the clear that follows discards
    // them, and the loop rebuilds exactly total entries.
    setCsv_field_type_total(MiscHelper.toInt(value, 0));
    csv_field_types.clear();
    for (i = 0; i < getCsv_field_type_total(); ++i) {
      // A missing field_type_N defaults to "string"; toString omits "string" entries, so they
      // round-trip through this default.
      value = props.getProperty(FIELD_TYPE + (i + 1), "string");
      csv_field_types.add(value);
    }

    // copy the comments (note that this may copy 'map_' commented lines)
    comments.clear();
    // Lines before the first begin marker are ignored, and a file without one leaves comments
    // empty.
    boolean store = false;
    for (i = 0; i < lines.length; ++i) {
      if (lines[i].startsWith(COMMENTS_BEGIN)) {
        store = true;
      } else if (lines[i].startsWith(COMMENTS_END)) {
        store = false;
        break; // leave loop (this is last section)
      } else if (store) {
        comments.add(lines[i]);
      }
    }

  }

  /**
   * This method writes the user property information to the property file.
   * @throws IOException
   */
  public void writeProperties() throws IOException {
    // Regenerates the whole file from toString, so anything outside the comment block that
    // toString does not produce is lost.
    writeProperties(this.toString(), propertyFile);
  }
  
  /**
   * This method writes the property information to the property file.
   * @param fileContents The contents to write to the file
   * @param outputFile The file to write the contents to
   * @throws IOException
   */
  public static void writeProperties(String fileContents, File outputFile) throws IOException {
  	// The text is encoded to windows-1252 and decoded back; Java replaces unmappable characters,
  	// such as a CJK ideograph, with '?', so the strings differ and UTF-8 is chosen, while a
  	// character like 'é', which windows-1252 holds, keeps windows-1252.
  	String propertiesEncoding = "windows-1252";
    try {
      String windows1252AsString = new String(fileContents.getBytes("windows-1252"), "windows-1252");
      if (!fileContents.equals(windows1252AsString)) {
        propertiesEncoding = "UTF-8";
        // The marker is prepended only if the text does not already start with it; toString output
        // starts with HEADER, so on that path it is always added when UTF-8 is chosen.
        if (fileContents.indexOf("# encoding=UTF-8") != 0) {
          fileContents = "# encoding=UTF-8" + CRLF + fileContents;
        }
      }
    } catch (UnsupportedEncodingException uee) {
      // Shouldn't have happened!
      propertiesEncoding = "windows-1252";
    }

  	// The marker is written outside the comment block, so loadProperties does not keep it, and
  	// each save decides again whether it is needed.
  	FileHelper.write(fileContents, outputFile, propertiesEncoding, false);
  }

  /**
   * This method reads the property information from a file
   */
  public static String[] readProperties(File propertiesFile) {
  	
    // Read the file using CP1252 encoding
    String[] fileContentsAsLines = null;
    
    try {
      // The first pass is needed to inspect the first line; the file is read again as UTF-8 only
      // when that line is the marker. A UTF-8 file without the marker is decoded as windows-1252,
      // and an IOException leaves null, which is returned.
      fileContentsAsLines = FileHelper.readAllLinesFromFile(propertiesFile, "windows-1252");
      
			// Check whether the first line of the file indicates that the file is encoded using UTF-8
			if ((fileContentsAsLines != null) && (fileContentsAsLines.length > 0) && (ENCODING_UTF8_KEY.equals(fileContentsAsLines[0].trim()))) {
				// The properties file contains a comment line to indicate that it contains - at least some - UTF-8 characters
				fileContentsAsLines = FileHelper.readAllLinesFromFile(propertiesFile, "UTF-8");
			}
    } catch (IOException ioe) {
      logger.error("Unable to open configuration file " + propertiesFile.getAbsolutePath());
    }

    return fileContentsAsLines;
  }

  /**
   * This method converts the object to a string representation.
   */
  @Override
  public String toString() {

    // The comment block is written first, before all settings, matching loadProperties, which
    // stops scanning lines at the first end marker.
    StringBuffer sb = new StringBuffer();
    sb.append(HEADER);

    // first comments
    sb.append(COMMENTS_BEGIN).append(CRLF);
    for (Iterator iterator = comments.iterator(); iterator.hasNext();) {
      String line = (String) iterator.next();
      sb.append(line).append(CRLF);
    }
    sb.append(COMMENTS_END).append(CRLF).append(CRLF);

    sb.append(SECTION_SITE_SHORT_NAME);
    // convertNullToBlank writes "SiteShortNameDefault=" when no default was loaded.
    sb.append(SITE_SHORT_NAME_DEFAULT + "=" + StringHelper.convertNullToBlank(getSiteShortNameDefault())).append(CRLF);

    sb.append(SECTION_CSV_TEXT_ENCODING);
    sb.append(CSV_TEXT_ENCODING + "=" + StringHelper.convertNullToBlank(getCsvTextEncoding())).append(CRLF);

    sb.append(SECTION_MATCH_MODE);
    sb.append(MATCH_USING_DISTRICTID + "=" + isMatchUsingDistrictID()).append(CRLF);

    sb.append(SECTION_ROWS_TO_SKIP);
    sb.append(INPUT_ROWS_TO_SKIP + "=" + getInputRowsToSkip()).append(CRLF);

    sb.append(SECTION_SKIP_WHEN);
    sb.append(SKIP_MODE + "=" + getSkipMode()).append(CRLF);
    // Numbers are contiguous and start at 1, so the file's original numbering is replaced by list
    // position.
    int i = 0;
    for (Iterator iterator = skipConditions.iterator(); iterator.hasNext();) {
      ++i;
      String condition = (String) iterator.next();
      sb.append(SKIP_WHEN + i + "=" + condition).append(CRLF);
    }
    sb.append(SKIP_MAX + "=" + getSkipMax()).append(CRLF);
    
    sb.append(SECTION_DELETE_WHEN);
    sb.append(DELETE_UPDATE_BEFORE_DELETE + "=" + isUpdateBeforeDelete()).append(CRLF);
    sb.append(DELETE_MODE + "=" + getDeleteMode()).append(CRLF);
    i = 0;
    for (Iterator iterator = deleteConditions.iterator(); iterator.hasNext();) {
      ++i;
      String condition = (String) iterator.next();
      sb.append(DELETE_WHEN + i + "=" + condition).append(CRLF);
    }
    sb.append(DELETE_MAX + "=" + getDeleteMax()).append(CRLF);

    sb.append(SECTION_ASSOCIATION_WHEN);
    sb.append(ASSOCIATION_MODE + "=" + getAssociationMode()).append(CRLF);
    i = 0;
    for (Iterator iterator = associationConditions.iterator(); iterator.hasNext();) {
      ++i;
      String condition = (String) iterator.next();
      sb.append(ASSOCIATION_WHEN + i + "=" + condition).append(CRLF);
    }
    sb.append(ASSOCIATION_MAX + "=" + getAssociationMax()).append(CRLF);
    
    sb.append(SECTION_DESTINY_FIELDS);

    // Iterates the fixed name array, not the map, so extra keys added through setField_options are
    // never written and null values are skipped.
    for (i = 0; i < PROPERTY_FIELD_OPTIONS.length; ++i) {
      String value = (String) field_options.get(PROPERTY_FIELD_OPTIONS[i]);
      if (value != null) {
        sb.append(PROPERTY_FIELD_OPTIONS[i] + "=" + value).append(CRLF);
      }
    }

    // write the field maps (a TreeMap, so field names are ordered)
    sb.append(SECTION_MAPPINGS);
    // TreeMap iteration gives keys in ascending string order; lines within one key keep the order
    // they were read or added.
    for (Iterator iterator = field_mappings.keySet().iterator(); iterator.hasNext();) {
      // this key contains the map prefix and the field (ex: map_pallet_)
      String key = (String) iterator.next();
      List mapvalues = (List) field_mappings.get(key);
      for (Iterator iterator2 = mapvalues.iterator(); iterator2.hasNext();) {
        String mapvalue = (String) iterator2.next();
        int index = mapvalue.lastIndexOf('=');
        if (index > -1) {
          String left = mapvalue.substring(0, index);
          String right = mapvalue.substring(index);
          mapvalue = left + right;
        }
        // write the value, a field can have more then one line
        sb.append(key + mapvalue).append(CRLF);
      }
      sb.append(CRLF);
    }

    sb.append(SECTION_CSV_FIELD_TYPES);
    // The total is always written; only non-string types follow, numbered by list position, e.g.
    // [string, date, string] with total 3 writes field_type_total=3 and field_type_2=date.
    sb.append(FIELD_TYPE_TOTAL + "=" + getCsv_field_type_total()).append(CRLF);
    i = 0;
    for (Iterator iterator = csv_field_types.iterator(); iterator.hasNext();) {
      ++i;
      String field_type = (String) iterator.next();
      if (!"string".equalsIgnoreCase(field_type)) {
        sb.append(FIELD_TYPE + i + "=" + field_type).append(CRLF);
      }
    }

    return sb.toString();
  }

  public int getCsv_field_type_total() {
    return csv_field_type_total;
  }

  /**
   * Pre-fills with "string" only when the list is empty, e.g. total 3 gives three "string"
   * entries; an existing list is kept as is, so its size may differ from the total, and toString
   * writes the list regardless.
   */
  public void setCsv_field_type_total(int csv_field_type_total) {
    this.csv_field_type_total = csv_field_type_total;
    if (getCsv_field_types().isEmpty()) {
      for (int i = 0; i < csv_field_type_total; ++i) {
        // default to string type
        getCsv_field_types().add("string");
      }
    }
  }

  public List getCsv_field_types() {
    return csv_field_types;
  }

  /**
   * Stores the caller's list itself, so later changes to it show up in toString.
   */
  public void setCsv_field_types(List csv_field_types) {
    this.csv_field_types = csv_field_types;
  }

  /**
   * Returns the live list, so callers that modify it change what toString writes.
   */
  public List getDeleteConditions() {
    return deleteConditions;
  }

  public void setDeleteConditions(List deleteConditions) {
    // Copies the list, so later changes to the caller's list do not affect this object.
    this.deleteConditions = new ArrayList(deleteConditions);
  }

  public String getDeleteMode() {
    return deleteMode;
  }

  public void setDeleteMode(String deleteMode) {
    this.deleteMode = deleteMode;
  }

  public TreeMap getField_mappings() {
    return field_mappings;
  }

  public void setField_mappings(TreeMap field_mappings) {
    // Stores the caller's map itself, without copying.
    this.field_mappings = field_mappings;
  }

  public TreeMap getField_options() {
    return field_options;
  }

  public void setField_options(TreeMap field_options) {
    this.field_options = field_options;
  }

  public int getInputRowsToSkip() {
    return inputRowsToSkip;
  }

  public void setInputRowsToSkip(int inputRowsToSkip) {
    this.inputRowsToSkip = inputRowsToSkip;
  }

  public boolean isMatchUsingDistrictID() {
    return matchUsingDistrictID;
  }

  public void setMatchUsingDistrictID(boolean matchUsingDistrictID) {
    this.matchUsingDistrictID = matchUsingDistrictID;
  }

  public File getPropertyFile() {
    return propertyFile;
  }

  public void setPropertyFile(File propertyFile) {
    this.propertyFile = propertyFile;
  }

  public String getSiteShortNameDefault() {
    return siteShortNameDefault;
  }

  public void setSiteShortNameDefault(String siteShortNameDefault) {
    this.siteShortNameDefault = siteShortNameDefault;
  }

  public void setCsvTextEncoding(String csvTextEncoding) {
    this.csvTextEncoding = csvTextEncoding;
  }

  public String getCsvTextEncoding() {
    return csvTextEncoding;
  }

  public List getSkipConditions() {
    return skipConditions;
  }

  public void setSkipConditions(List skipConditions) {
    // Copies the list, like setDeleteConditions; setAssociationConditions instead stores the
    // caller's list itself.
    this.skipConditions = new ArrayList(skipConditions);
  }

  public String getSkipMode() {
    return skipMode;
  }

  public void setSkipMode(String skipMode) {
    this.skipMode = skipMode;
  }

  public List getAssociationConditions() {
    return associationConditions;
  }

  public void setAssociationConditions(List associationConditions) {
    this.associationConditions = associationConditions;
  }

  public String getAssociationMode() {
    return associationMode;
  }

  public void setAssociationMode(String associationMode) {
    this.associationMode = associationMode;
  }

  /**
   * True until the first loadProperties call, then reflects only whether that load found
   * MatchUsingDistrictID.
   */
  public boolean isValid() {
    return valid;
  }

  public boolean isUpdateBeforeDelete() {
    return updateBeforeDelete;
  }

  public void setUpdateBeforeDelete(boolean updateBeforeDelete) {
    this.updateBeforeDelete = updateBeforeDelete;
  }

	public void setSkipMax(int skipMax) {
		this.skipMax = skipMax;
	}

	public int getSkipMax() {
		return skipMax;
	}

	public int getDeleteMax() {
		return deleteMax;
	}

	public void setDeleteMax(int deleteMax) {
		this.deleteMax = deleteMax;
	}

	public int getAssociationMax() {
		return associationMax;
	}

	public void setAssociationMax(int associationMax) {
		this.associationMax = associationMax;
	}

}
