package com.lanvalix.fsc.destiny.csv.patronimport;

import com.lanvalix.fsc.common.CSVReader;
import com.lanvalix.fsc.common.CommonException;
import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.StringStringLookup;
import com.lanvalix.fsc.commons.CommonsException;
import com.lanvalix.fsc.destiny.csv.common.DeltaRows;
import com.lanvalix.fsc.destiny.csv.common.ReadOnlyProperties;
import com.lanvalix.fsc.destiny.csv.common.VersionHelper;
import com.lanvalix.fsc.destiny.csv.patronimport.gui.AppConstants;
import com.lanvalix.fsc.destiny.csv.patronimport.gui.AppView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Converts CSV patron rows into an XML import file, driven by a properties file of field
 * templates. The current row's values, the counters and the preview live in instance fields reset
 * at the start of each parse, so an instance converts one file at a time.
 */
public class PatronImportConverter implements ProgressIndicatorData {
	/**
	 * Log4j logger class
	 */
	public static Logger logger = Logger.getLogger(PatronImportConverter.class);
	/**
	 * String constant to avoid sending the empty field and just drop the
	 * attribute without empty-on-update.
	 */
	public static final String ON_EMPTY_OMIT = "omit";
	/**
	 * String constant to send the empty field and mark it as
	 * empty-on-update
	 */
	public static final String ON_EMPTY_KEEP = "keep";
	/**
	 * The maximum number of internal fields supported.
	 */
	public static final int MAX_INTERNAL_FIELDS = 50;
	/**
	 * The maximum number of patrons to keep in memory for a printable preview.
	 */
	public static final int MAX_PREVIEW_PATRONS = 10;
	/**
	 * Tells evaluateConditions to perform AND logic
	 */
	public static final boolean EVAL_MODE_AND = true;
	/**
	 * Tells evaluateConditions to perform OR logic
	 */
	public static final boolean EVAL_MODE_OR = false;

	/* Destiny field values for the current row */
	private String field_siteShortName;
	private String field_barcode;
	private String field_districtID;
	private String field_lastName;
	private String field_firstName;
	private String field_middleName;
	private String field_nickname;
	private String field_gender;
	private String field_patronType;
	private String field_accessLevel;
	private String field_status;
	private String field_homeroom;
	private String field_gradeLevel;
	private String field_cardExpires;
	private String field_isAcceptableUsePolicyOnFile;
	private String field_isTeacher;
	private String field_userDefined1;
	private String field_userDefined2;
	private String field_userDefined3;
	private String field_userDefined4;
	private String field_userDefined5;
	private String field_graduationYear;
	private String field_birthdate;
	private String field_username;
	private String field_password;
	private String field_emailPrimary;
	private String field_emailSecondary;
	private String field_addressPrimaryLine1;
	private String field_addressPrimaryLine2;
	private String field_addressPrimaryCity;
	private String field_addressPrimaryState;
	private String field_addressPrimaryZipCode;
	private String field_addressSecondaryLine1;
	private String field_addressSecondaryLine2;
	private String field_addressSecondaryCity;
	private String field_addressSecondaryState;
	private String field_addressSecondaryZipCode;
	private String field_addressPrimaryPhoneNumberPrimary;
	private String field_addressPrimaryPhoneNumberSecondary;
	private String field_addressSecondaryPhoneNumberPrimary;
	private String field_addressSecondaryPhoneNumberSecondary;
	private String field_assetGroup;

	/**
	 * The values of the field variables are stored here under their integer
	 * representation. See XML parsing of variable in this class for more info.
	 */
	private Map<Integer, String> formattedVariables = new HashMap<Integer, String>();
	/**
	 * The value of field variables are to be stored here. The key is the
	 * integer portion of the variable field_variableXX. The value stored here
	 * is an unevaluated template.
	 */
	private Map<Integer, String> variables = new TreeMap<Integer, String>();
	/**
	 * The name of the output file written in this run of the CSV to XML
	 * conversion.
	 */
	private String outputFilePath;
	/**
	 * Number of bytes in the input file as measured on disk.
	 */
	private long inputFileLength;
	/**
	 * The specific current row processing, this field is used to communicate
	 * log information with the user through the log file.
	 */
	private int row;
	/**
	 * The number of rows read from the input file.
	 */
	private int csvRowsRead;
	/**
	 * If true then use Destiny's ID field to perform matching. If false then
	 * use barcode and site short name to perform matching.
	 */
	private boolean matchUsingDistrictID;
	/**
	 * If true, then before an XML record is created with "delete" action the
	 * record is first created with an "addmodify" action.
	 */
	private boolean updateBeforeDelete;

	/* 
	 * The following variables are used to process CSV lines to determine if they are to be skipped or deleted. */
	private boolean skipModeAND;
	private List skipConditionsList = new ArrayList();
	private boolean deleteModeAND;
	private List deleteConditionsList = new ArrayList();
	private boolean associationModeAND;
	private List associationConditionsList = new ArrayList();
	private int csvFieldCount;

	/* Callback notified as progress is made; defaults to this converter. */
	private ProgressIndicatorData progressData = null;

	/**
	 * To override logging the converter can be provided with a log routine of
	 * choice.
	 */
	private IPatronImportConverterLogger converterLogger = null;

	/**
	 * The name of the log file being used by this converter.
	 */
	private String logFileName;

	/**
	 * Keeps count of the following various negative results in processing the
	 * CSV file.
	 */
	private int count_badlyFormedRow;
	private int count_missingRequiredFields;
	private int count_dataFormatMismatch;
	private int count_propertyFileMismatch;
	private int count_skipped;
	private int count_written;
	private int previewRowCount;

	/**
	 * When the converter gets to the stage of adding a node to the XML for 
	 * the client we have the option to add it to this string representation
	 * up to a limit of 10 XML nodes to serve for a quick preview of the first
	 * 10 entries in the patron file.
	 */
	private String previewXML;

	/**
	 * Normally set to "windows-1252" though could be "UTF-16" with certain
	 * exports.
	 */
	private String encoding;
	
	/** Identifies a regex template applied to a CSV field. */
	private Pattern regexParse = Pattern
			.compile("\\{[\\s]?([0-9]+)[\\s]?,[\\s]?regex[\\s]?\\([\\s]?\"([^\"]+)\"[\\s]?,[\\s]?\"([^\"]+)\"[\\s]?\\)[\\s]?}");
	/** Detects form of ISEMPTY({5}, {14}, {15}) **/
	private Pattern isEmptyExpParse = Pattern
			.compile("^ISEMPTY\\(\\s*\\{(\\d+)\\}\\s*,\\s*(\\{\\d+\\})\\s*,\\s*(\\{\\d+\\})\\s*\\)$");
	/**
	 * Identifies a regex template applied to a field variable.
	 */
	private Pattern regexVariableParse = Pattern
			.compile("\\{[\\s]?field_variable([0-9]+)[\\s]?,[\\s]?regex[\\s]?\\([\\s]?\"([^\"]+)\"[\\s]?,[\\s]?\"([^\"]+)\"[\\s]?\\)[\\s]?}");

	/**
	 * If this flag is true, errors are thrown as exceptions instead of being
	 * written to the console log.
	 */
	private boolean runningWithinDestiny;

	/**
	 * @param logFileName
	 *            Log file in a string format.
	 * @param runningWithinDestiny
	 *            true when running inside the Destiny application, false when
	 *            started from the command line
	 */
	public PatronImportConverter (String logFileName, boolean runningWithinDestiny) {
		// progressData points at this converter until setProgressData replaces it, so
		// updateProgress below is used by default. Because encoding starts out non-empty, the
		// CsvTextEncoding property is consulted only after setEncoding has been given an empty or
		// whitespace value.
		this.logFileName = logFileName;
		progressData = this;
		encoding = "windows-1252";
		this.runningWithinDestiny = runningWithinDestiny;
	}

	/**
	 * Find the incoming message for the exception and update it if appropriate.
	 * 
	 * @param messageId
	 *            Message identifier
	 * @param variable
	 *            The value inserted into the message
	 * @return
	 */
	private String generateExceptionMessage (String messageId, String variable) {
		// Without a converterLogger, an unknown message id gives an empty string.
		String result = "";
		if (converterLogger != null) {
			result = converterLogger.getLocalizedMessage(messageId, variable);
		} else {
			if (messageId
					.equalsIgnoreCase("PatronImportConverter_UnableToOpenConfigurationFile0")) {
				result = "Unable to open configuration file " + variable;
			} else if (messageId
					.equalsIgnoreCase("PatronImportConverter_TheIsemptyExpressionIsInvalid0")) {
				result = "The ISEMPTY expression is invalid: \""
						+ variable
						+ "\". Please review the ISEMPTY expression in your properties file.";
			} else if (messageId
					.equalsIgnoreCase("PatronImportConverter_ErrorWritingXmlOutput0")) {
				result = "Error writing XML output:\n" + variable;
			} else if (messageId
					.equalsIgnoreCase("PatronImportConverter_UnableToOpenCsvInputFile0")) {
				result = "Unable to open CSV input file " + variable;
			} else if (messageId
					.equalsIgnoreCase("PatronImportConverter_UnableToOpenXmlOutputFile0")) {
				result = "Unable to open XML output file " + variable;
			} else if (messageId
					.equalsIgnoreCase("PatronImportConverter_ErrorDuringCsvToXmlProcessing0")) {
				result = "Error during CSV to XML processing:\n" + variable;
			} else if (messageId
					.equalsIgnoreCase("PatronImportConverter_ThePropertiesFileIsInvalidCannotPerformConversion")) {
				result = "The properties file is invalid, cannot perform conversion.";
			} else if (messageId
					.equalsIgnoreCase("PatronImportConverter_NoDestinyFieldMappingsHaveBeenSetInThePropertiesFileSoThereIsNothingToConvert")) {
				result = "No Destiny field mappings have been set in the properties file, so there is nothing to convert.";
			}
		}
		return result;
	}

	/**
	 * Send an INFO message to the log, either to the default log file or to the
	 * implemented converter log method.
	 * 
	 * @param message
	 */
	private void generateLogInfoMessage (String message) {
		// Only the converterLogger path adds the "[INFO] " prefix; log4j gets the bare message.
		// Errors below follow the same rule.
		if (converterLogger != null) {
			converterLogger.logInfoMessage("[INFO] " + message);
		} else {
			logger.info(message);
		}
	}

	/**
	 * Send an ERROR message to the log, either to the default log file or to the
	 * implemented converter log method.
	 * 
	 * @param message
	 */
	private void generateLogErrorMessage (String message) {
		if (converterLogger != null) {
			converterLogger.logErrorMessage("[ERROR] " + message);
		} else {
			logger.error(message);
		}
	}

	/**
	 * Load a property file and use it to transform a CSV text file into an XML
	 * file.
	 * 
	 * @param cfgFile
	 *            The configuration file containing the user CSV to XML mapping
	 * @param csvInpFile
	 *            The CSV input to be converted
	 * @param xmlOutFile
	 *            The resulting XML output
	 * @return true if the parsing completed such that the resulting XML should 
	 * 			be considered valid. this parameter is returned only if the method 
	 * 			is not interrupted by an exception
	 * @throws CommonsException
	 */
	public boolean parse (File cfgFile, File csvInpFile, File xmlOutFile) throws CommonsException {
		// Both streams are closed in the finally block whether the conversion returns or throws.
		// On success the writer has already been closed by the inner parse, and closing a closed
		// BufferedWriter again has no effect.
		BufferedReader csvInpStream = null;
		BufferedWriter xmlOutStream = null;
		try {
			ReadOnlyProperties props = new ReadOnlyProperties();
			if (!props.load(cfgFile)) {
				if (!runningWithinDestiny) {
					logger.error("Unable to open configuration file "
							+ cfgFile.getAbsolutePath());
				}
				throw new CommonsException(generateExceptionMessage(
						"PatronImportConverter_UnableToOpenConfigurationFile0",
						cfgFile.getAbsolutePath()));
			}
			try {
				inputFileLength = csvInpFile.length();
				// This local shadows the encoding field; the field's value wins unless it is empty
				// or whitespace.
				String encoding = getEncoding();
				if (StringHelper.isEmptyOrWhitespace(encoding)) {
					encoding = props.getProperty("CsvTextEncoding",
							PatronImportProperties.ENCODING_DEFAULT);
				}
				csvInpStream = FileHelper.getPositionedBufferedReader(csvInpFile,
						encoding);
			} catch (IOException ex) {
				if (!runningWithinDestiny) {
					logger.error("Unable to open CSV input file "
							+ csvInpFile.getAbsolutePath());
				}
				throw new CommonsException(
						generateExceptionMessage(
								"PatronImportConverter_UnableToOpenCsvInputFile0",
								csvInpFile.getAbsolutePath()));
			}
			try {
				// Always UTF-8, matching the encoding named in the XML declaration.
				xmlOutStream = FileHelper.getNewBufferedWriter(xmlOutFile, "UTF-8");
				outputFilePath = xmlOutFile.getAbsolutePath();
			} catch (IOException ex) {
				if (!runningWithinDestiny) {
					logger.error("Unable to open XML output file "
							+ xmlOutFile.getAbsolutePath());
				}
				throw new CommonsException(
						generateExceptionMessage(
								"PatronImportConverter_UnableToOpenXmlOutputFile0",
								xmlOutFile.getAbsolutePath()));
			}
			try {
				// An IOException from the conversion is rethrown as CommonsException carrying the
				// stack trace text.
				return parse(props, csvInpStream, xmlOutStream);
			} catch (IOException ex) {
				if (!runningWithinDestiny) {
					logger.error("Error during CSV to XML processing.");
				}
				throw new CommonsException(
						generateExceptionMessage(
								"PatronImportConverter_ErrorDuringCsvToXmlProcessing0",
								StringHelper.stackTraceToString(ex)));
			}
		} finally {
			FileHelper.closeNoThrow(csvInpStream);
			FileHelper.closeNoThrow(xmlOutStream);
		}
	}

	/**
	 * Load a property file and use it to transform a CSV text file into an XML
	 * file. The following is based upon the Property file or
	 * PatronImportProperties.java if you wish to experiment with this.
	 * <ul>
	 * <li>MatchUsingDistrictID If this option is set to true (case insensitive)
	 * then Matching within Destiny will be performed using the ID=### field. If
	 * this option is false or doesn't exist, then Destiny matching will use
	 * Barcode and SiteShortName to perform matching.</li>
	 * <li>UpdateBeforeDelete If this option is set to true (case insensitive)
	 * then the conversion tool will create an "add/modify" patron record first
	 * to be followed by a delete.</li>
	 * <li>SiteShortNameDefault This option value is used if the CSV field your
	 * config file maps to field_siteShortName is blank</li>
	 * <li>SkipMax Define the maximum number of criteria you're searching for
	 * where the SkipWhen_### variable must be positive and sequential. I.e.
	 * SkipWhen_1 and SkipWhen_2 will be found but if you happen to have
	 * SkipWhen_1 and SkipWhen_<b>3</b> then the iteration will stop and SkipWhen_3 will
	 * be ignored.</li>
	 * <li>SkipMode either "and" of "or". If set to "and" then all conditions
	 * must be true, if "or" then one or more condition can be true. If there is
	 * only one condition then only that specific criteria need be evaluated.</li>
	 * <li>SkipWhen_### Specify a field index and value in standard form
	 * {index},value i.e. {18},D0031D in the example given and skip the CSV
	 * record if that field is equal to that value.</li>
	 * <li>DeleteMax Define the maximum number of criteria you're searching for
	 * where the DeleteWhen_### variable must be a positive integer and
	 * sequential. See SkipMax in this meta-configuration.</li>
	 * <li>DeleteMode either "and" of "or". See SkipMode in this
	 * meta-configuration.</li>
	 * <li>DeleteWhen_### Behaves exactly as SkipWhen_### except a patron
	 * record is requested to be deleted.</li>
	 * <li>AssociationMax Define the maximum number of criteria you're searching
	 * for where the AssociationWhen_## variable must be a positive integer and
	 * sequential.</li>
	 * <li>AssociationMode either "and" of "or". If set to "and" then all
	 * conditions must be true, if "or" then one or more condition can be true.</li>
	 * <li>AssociationWhen_### Specify a field index and value in standard form
	 * {index},value i.e. {18},D0031D in the example given and create a
	 * multi-association XML node if that field is equal to that value.</li>
	 * </ul>
	 * 
	 * @param props
	 *            A basic properties file.
	 * @param csvInpFile
	 *            The source CSV file.
	 * @param xmlOutFile
	 *            The output in XML format.
	 * @return
	 * @throws CommonException
	 * @throws IOException
	 */
	public boolean parse (ReadOnlyProperties props, Reader csvInpFile,
			Writer xmlOutFile) throws CommonException, IOException {
		// Let's do a semi-quick optomization scan here to find out if there are any omits at all
		HashMap omitMap = Patron.getOmitMap(props);
		// run through all variables looking for any entries and evaluate them accordingly
		getVariables().clear();
		// Collects the field_variableNN templates under their numeric suffix, so field_variable3
		// is stored under 3. variables is a TreeMap, so each row evaluates them in ascending
		// order. A template can therefore use {field_variableN} only for a smaller N, whose
		// formatted value already exists.
		for (int i=0; i<AppConstants.PROPERTY_FIELD_OPTIONS.length; i++) {
			String option = AppConstants.PROPERTY_FIELD_OPTIONS[i];
			if (option.startsWith("field_variable")) {
				String property = props.getProperty(option);
				if (!StringHelper.isEmpty(property)) {
					Integer key = Integer.valueOf(option.substring("field_variable".length()));
					getVariables().put(key, property);
				}
			}
		}
		Object[] dataFields = null;
		count_badlyFormedRow = 0;
		count_dataFormatMismatch = 0;
		count_missingRequiredFields = 0;
		count_propertyFileMismatch = 0;
		count_skipped = 0;
		count_written = 0;
		previewRowCount = 0;
		previewXML = "";
		// The mere presence of a MatchUsingDistrictID property, with any value, marks the
		// properties as usable. Without it nothing is written and the run is reported as an
		// invalid properties file.
		if (props != null && props.getProperty("MatchUsingDistrictID") != null) {
			// Checking that there's at least one field assigned
			boolean fieldsAssigned = false;
			// Index 0 of PROPERTY_FIELD_OPTIONS is not considered; any other non-empty entry
			// counts as a mapping.
			for (int i = 1; i < PatronImportProperties.PROPERTY_FIELD_OPTIONS.length; i++) {
				if (!StringHelper.isEmpty(props
						.getProperty(PatronImportProperties.PROPERTY_FIELD_OPTIONS[i]))) {
					fieldsAssigned = true;
					break;
				}
			}
			// With runningWithinDestiny false this only logs and returns false; otherwise it
			// throws.
			if (!fieldsAssigned) {
				if (!runningWithinDestiny) {
					logger.error("No Destiny field mappings have been set in the properties file, so there is nothing to convert.");
					return false;
				} else {
					throw new CommonException(
							generateExceptionMessage(
									"PatronImportConverter_NoDestinyFieldMappingsHaveBeenSetInThePropertiesFileSoThereIsNothingToConvert",
									null));
				}
			}
			// field_type_total is the exact column count every CSV row must have. A missing or
			// non-numeric value falls back to MAX_INTERNAL_FIELDS (50).
			setCsvFieldCount(MiscHelper.toInt(props
					.getProperty("field_type_total"),
					MAX_INTERNAL_FIELDS));
			StringBuffer msg = new StringBuffer();
			// Slot 0 stays "" on every row so that the placeholder {1}, a MessageFormat argument
			// index, lands on the first CSV column.
			dataFields = new Object[getCsvFieldCount() + 1]; // +1 because data starts at index=1
			/**
			 * A skip record is when for a given line of parsed CSV data multiple conditions
			 * must be evaluated before the line is to be skipped. The SkipWhen_### must 
			 * be sequential starting at one. If SkipWhen_3 exists, SkipWhen_1 and SkipWhen_2 
			 * must also exist. 
			 */
			getSkipConditionsList().clear();
			// The defaults differ: skip and association default to OR, delete defaults to AND. Any
			// value other than "and", ignoring case, means OR.
			String mode = props.getProperty("SkipMode", "or");
			setSkipModeAND(mode.equalsIgnoreCase("and"));
			// i runs from 1 to SkipMax-1, so the default of 100 reads at most SkipWhen_1 to
			// SkipWhen_99. Reading stops at the first missing number.
			int skipMax = props.getPropertyAsInt("SkipMax", 100);
			for (int i = 1; i < skipMax; i++) {
				String condition = props.getProperty("SkipWhen_" + i);
				if (condition == null) {
					break;
				}
				// "{18},D0031D" gives key "18" and value "D0031D". "field_status,Inactive" keeps
				// the key as a getter name for evaluateConditions. Only two tokens are read, so a
				// value is cut at its first comma. StringTokenizer drops empty tokens, so with
				// nothing after the comma the key keeps its braces and the value is "".
				StringTokenizer tok = new StringTokenizer(condition, ",");
				if (tok.hasMoreTokens()) {
					String key = tok.nextToken();
					String value = "";
					if (tok.hasMoreTokens()) {
						key = StringHelper.removeChars(key, "{}");
						value = tok.nextToken();
					}
					getSkipConditionsList().add(new StringStringLookup(key, value));
				}
			}
			
			/**
			 * A delete record is when for a given line of parsed CSV data multiple conditions
			 * must be evaluated before the Destiny record is to be deleted. The 
			 * DeleteWhen_### must be sequential starting at one. If DeleteWhen_3 exists, 
			 * DeleteWhen_1 and DeleteWhen_2 must also exist. 
			 */
			getDeleteConditionsList().clear();
			// DeleteWhen_N entries, and AssociationWhen_N entries after them, are parsed by the
			// same rules as SkipWhen_N.
			mode = props.getProperty("DeleteMode", "and");
			setDeleteModeAND(mode.equalsIgnoreCase("and"));
			int deleteMax = props.getPropertyAsInt("DeleteMax", 100);
			for (int i = 1; i < deleteMax; i++) {
				String condition = props.getProperty("DeleteWhen_" + i);
				if (condition == null) {
					break;
				}
				StringTokenizer tok = new StringTokenizer(condition, ",");
				if (tok.hasMoreTokens()) {
					String key = tok.nextToken();
					String value = "";
					if (tok.hasMoreTokens()) {
						key = StringHelper.removeChars(key, "{}");
						value = tok.nextToken();
					}
					getDeleteConditionsList().add(new StringStringLookup(key, value));
				}
			}
			
			/**
			 * A copy of the skip code
			 */
			getAssociationConditionsList().clear();
			mode = props.getProperty("AssociationMode", "or");
			setAssociationModeAND(mode.equalsIgnoreCase("and"));
			int associationMax = props.getPropertyAsInt("AssociationMax", 100);
			for (int i = 1; i < associationMax; i++) {
				String condition = props.getProperty("AssociationWhen_" + i);
				if (condition == null) {
					break;
				}
				
				StringTokenizer tok = new StringTokenizer(condition, ",");
				if (tok.hasMoreTokens()) {
					String key = tok.nextToken();
					String value = "";
					if (tok.hasMoreTokens()) {
						key = StringHelper.removeChars(key, "{}");
						value = tok.nextToken();
					}
					getAssociationConditionsList().add(new StringStringLookup(key, value));
				}
			}
			// pattern and formatters are indexed from 0, while field_type_N and dataFields count
			// from 1. So column N uses formatters[N-1] and is stored in dataFields[N].
			String[] pattern = new String[getCsvFieldCount()];
			Format[] formatters = new Format[getCsvFieldCount()];
			for (int i = 0; i < getCsvFieldCount(); i++) {
				String fmt = props.getProperty("field_type_" + (i + 1),
						"string");
				if (StringHelper.isEmpty(fmt)
						|| fmt.equalsIgnoreCase("string")) {
					continue;
				}
				// "date,yyyy-MM-dd" gives a SimpleDateFormat and "number,#.##" a DecimalFormat.
				// The pattern is the second comma token, so "number,#,##0.00" keeps only "#". A
				// type other than date or number leaves the column as text.
				StringTokenizer tok = new StringTokenizer(fmt, ",");
				// Reached only when fmt is nothing but commas, since the empty and "string" cases
				// were handled above.
				if (!tok.hasMoreTokens()) {
					throw new CommonException("field_type_" + (i + 1)
							+ " is not defined.");
				}
				String strType = tok.nextToken();
				String strFmt = "";
				if (tok.hasMoreTokens()) {
					strFmt = tok.nextToken();
				}
				pattern[i] = strFmt;
				if (strType.equalsIgnoreCase("date")) {
					formatters[i] = new SimpleDateFormat(strFmt);
				} else if (strType
						.equalsIgnoreCase("number")) {
					formatters[i] = new DecimalFormat(strFmt);
				}
			}
			
			setMatchUsingDistrictID(MiscHelper.toBoolean(props.getProperty("MatchUsingDistrictID"), false));
			setUpdateBeforeDelete(MiscHelper.toBoolean(props.getProperty("UpdateBeforeDelete"), false));
			
			if (!runningWithinDestiny && !StringHelper.isEmpty(outputFilePath)) {
				System.out
						.println("Generating Destiny patron import file "
								+ outputFilePath);
				logger.info("Generating Destiny patron import file "
						+ outputFilePath);
			}
			long started = System.currentTimeMillis();
			// The same header goes into previewXML, so the preview is a complete document once its
			// closing tag is appended.
			xmlOutFile.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n");
			// version tag for debugging and general troubleshooting
			xmlOutFile
					.write("<!-- " + VersionHelper.getVersion() + " -->\r\n");
			xmlOutFile
					.write("<FSC-Destiny-PatronImport version=\"1\">\r\n");
			previewXML = previewXML
					+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n";
			previewXML = previewXML + "<!-- " + VersionHelper.getVersion()
					+ " -->\r\n";
			previewXML = previewXML
					+ "<FSC-Destiny-PatronImport version=\"1\">\r\n";
			// row counts every parseLine call, including the leading rows consumed by
			// InputRowsToSkip, so log messages give the record's position in the file. With
			// InputRowsToSkip=2 the first data row is logged as row 3. csvRowsRead counts only the
			// data rows read after the skip.
			setRow(0);
			setCsvRowsRead(0);
			CSVReader csv = new CSVReader(csvInpFile, false);
			String[] field = new String[0];
			// Skip the configured number of leading lines in the source file.
			int rowsToSkip = MiscHelper.toInt(props.getProperty("InputRowsToSkip"), 0);
			for (int i=0; i<rowsToSkip; i++) {
				// Read errors while skipping, end of file included, are ignored.
				try {
					row++;
					field = csv.parseLine();
				} catch (Throwable t) {
					// Don't care if we hit the end of file during this read.
				}
			}
			// Reset to a non-null array so the loop below runs even when the last skipped read
			// returned null.
			field = new String[0];
			while (field != null) {
				row++;
				try {
					field = csv.parseLine();
					// The reusable CSV parser returns null when it reaches the end of file
					if (field != null) {
						csvRowsRead++;
					}
					// Called once per read, including the final end-of-file read. A true result
					// stops reading, yet the closing tag is still written and parse returns true.
					// A cancelled run therefore leaves well-formed but partial XML.
					if (getProgressData().updateProgress((int) csv.getCharactersRead(),
							(int) inputFileLength, "")) {
						if (!runningWithinDestiny) {
							logger.info("Conversion canceled at user's request.");
						}
						break;
					}
				} catch (Throwable t) {
					// A row the CSV reader cannot parse is logged and skipped but adds to no
					// count_ field, so isRowsSkipped does not reflect it.
					generateLogErrorMessage("Row " + row
							+ " skipped because of a parsing error: "
							+ t.getMessage());
					continue;
				}
				if (field != null) {
					// Cleared so that slot 0 is "" and no value from the previous row remains.
					Arrays.fill(dataFields, "");
					// len is at most csvFieldCount + 1. With csvFieldCount 10, a 12-column row
					// gives len 11 and is rejected by the too-many check, and a 9-column row is
					// rejected by the too-few check. Only rows of exactly 10 columns reach the
					// copy.
					int len = field.length > dataFields.length ? dataFields.length : field.length;
					if (field.length < getCsvFieldCount()) {
						count_badlyFormedRow++;
						generateLogErrorMessage("Row " + row
								+ " skipped because there are too few fields. "
								+ "Expected " + getCsvFieldCount()
								+ " fields but read " + field.length + ".");
						continue;
					}
					if (len > getCsvFieldCount()) {
						count_badlyFormedRow++;
						generateLogErrorMessage("Row " + row
								+ " skipped because there are too many fields. "
								+ "Expected " + getCsvFieldCount()
								+ " fields but read " + field.length + ".");
						continue;
					}
					for (int i = 0; i < len; i++) {					
						dataFields[i + 1] = field[i];
						// A column with a formatter becomes a Date or Number. An empty value stays
						// "". A value that fails to parse stays the raw text and is counted and
						// logged, and the row is still converted.
						if (formatters[i] != null) {
							try {
								if (!StringHelper.isEmpty(field[i])) {
									dataFields[i + 1] = formatters[i]
											.parseObject(field[i]);
								}
							} catch (ParseException ex) {
								count_dataFormatMismatch++;
								generateLogErrorMessage("Error on row " + row
										+ ": " + "Unable to parse field "
										+ (i + 1) + " using a "
										+ formatters[i].getClass().getSimpleName() + "."
										+ " Pattern=" + pattern[i] + " Data=" + field[i]);
							}
						}
					}
					
					// Formatted values belong to one row; clearing keeps a variable from reusing
					// the previous row's result.
					getFormattedVariables().clear();
					Iterator iter = getVariables().keySet().iterator();
					while (iter.hasNext()) {
						Integer key = (Integer)iter.next();
						formatField((String) getVariables().get(key), props, dataFields, key);
					}
					// Variables are formatted first because field templates may contain
					// {field_variableN}. Every field must be set before the skip test below,
					// because field_ conditions read these values through their getters.
					setField_siteShortName(formatField(props, "field_siteShortName", dataFields));
					setField_barcode(formatField(props, "field_barcode", dataFields));
					setField_districtID(formatField(props, "field_districtID", dataFields));
					setField_lastName(formatField(props, "field_lastName", dataFields));
					setField_firstName(formatField(props, "field_firstName", dataFields));
					setField_middleName(formatField(props, "field_middleName", dataFields));
					setField_nickname(formatField(props, "field_nickname", dataFields));
					setField_gender(formatField(props, "field_gender", dataFields));
					setField_patronType(formatField(props, "field_patronType", dataFields));
					setField_accessLevel(formatField(props, "field_accessLevel", dataFields));
					setField_status(formatField(props, "field_status", dataFields));
					setField_homeroom(formatField(props, "field_homeroom", dataFields));
					setField_gradeLevel(formatField(props, "field_gradeLevel", dataFields));
					setField_cardExpires(formatField(props, "field_cardExpires", dataFields));
					setField_isAcceptableUsePolicyOnFile(formatField(props, "field_isAcceptableUsePolicyOnFile", dataFields));
					setField_isTeacher(formatField(props, "field_isTeacher", dataFields));
					setField_userDefined1(formatField(props, "field_userDefined1", dataFields));
					setField_userDefined2(formatField(props, "field_userDefined2", dataFields));
					setField_userDefined3(formatField(props, "field_userDefined3", dataFields));
					setField_userDefined4(formatField(props, "field_userDefined4", dataFields));
					setField_userDefined5(formatField(props, "field_userDefined5", dataFields));
					setField_graduationYear(formatField(props, "field_graduationYear", dataFields));
					setField_birthdate(formatField(props, "field_birthdate", dataFields));
					setField_username(formatField(props, "field_username", dataFields));
					setField_password(formatField(props, "field_password", dataFields));
					setField_emailPrimary(formatField(props, "field_emailPrimary", dataFields));
					setField_emailSecondary(formatField(props, "field_emailSecondary", dataFields));
					setField_addressPrimaryLine1(formatField(props, "field_addressPrimaryLine1", dataFields));
					setField_addressPrimaryLine2(formatField(props, "field_addressPrimaryLine2", dataFields));
					setField_addressPrimaryCity(formatField(props, "field_addressPrimaryCity", dataFields));
					setField_addressPrimaryState(formatField(props, "field_addressPrimaryState", dataFields));
					setField_addressPrimaryZipCode(formatField(props, "field_addressPrimaryZipCode", dataFields));
					setField_addressSecondaryLine1(formatField(props, "field_addressSecondaryLine1", dataFields));
					setField_addressSecondaryLine2(formatField(props, "field_addressSecondaryLine2", dataFields));
					setField_addressSecondaryCity(formatField(props, "field_addressSecondaryCity", dataFields));
					setField_addressSecondaryState(formatField(props, "field_addressSecondaryState", dataFields));
					setField_addressSecondaryZipCode(formatField(props, "field_addressSecondaryZipCode", dataFields));
					setField_addressPrimaryPhoneNumberPrimary(formatField(props, "field_addressPrimaryPhoneNumberPrimary", dataFields));
					setField_addressPrimaryPhoneNumberSecondary(formatField(props, "field_addressPrimaryPhoneNumberSecondary", dataFields));
					setField_addressSecondaryPhoneNumberPrimary(formatField(props, "field_addressSecondaryPhoneNumberPrimary", dataFields));
					setField_addressSecondaryPhoneNumberSecondary(formatField(props, "field_addressSecondaryPhoneNumberSecondary", dataFields));
					setField_assetGroup(formatField(props, "field_assetGroup", dataFields));
					
					// The default is used only when the template's result is empty, that is, after
					// the template has been evaluated.
					if (StringHelper.isEmpty(getField_siteShortName())) {
						setField_siteShortName(props.getProperty("SiteShortNameDefault"));
					}
					// check required fields -- check number of required fields here if new required fields are added
					msg.setLength(0);
					// The required fields depend on matching: only the district ID when
					// MatchUsingDistrictID is true, otherwise both site short name and barcode.
					// Each missing one adds a bracketed note, separated by spaces.
					if (isMatchUsingDistrictID()
							&& StringHelper.isEmpty(getField_districtID())) {
						if (msg.length() > 0) {
							msg.append(" ");
						}
						msg.append("(Matching using DistrictID and no district ID was supplied)");
					} else if (!isMatchUsingDistrictID()) {
						if (StringHelper.isEmpty(getField_siteShortName())) {
							if (msg.length() > 0) {
								msg.append(" ");
							}
							msg.append("(Matching using Barcode & Site Short Name and no site short name was supplied)");
						}
						if (StringHelper.isEmpty(getField_barcode())) {
							if (msg.length() > 0) {
								msg.append(" ");
							}
							msg.append("(Matching using Barcode & Site Short Name and no barcode was supplied)");
						}
					}
					// only insert into XML if required data is available
					if (msg.length() == 0) {
						// Skip criteria are tested only on rows that already have their required
						// fields. A row missing them is counted as missing even if it also matches
						// a skip condition.
						if (!evaluateConditions(getSkipConditionsList(), dataFields, 
								isSkipModeAND())) {
							addLine(xmlOutFile, dataFields, omitMap);
						} else {
							count_skipped++;
							generateLogInfoMessage("Row " + row
									+ " skipped because it matched skip criteria");
						}
					} else {
						count_missingRequiredFields++;
						generateLogErrorMessage("Row " + row
								+ " skipped because the following field(s) cannot be empty: "
								+ msg.toString());
					}
				}
			}

			// Written even after a cancel, so the file always closes its root element.
			previewXML = previewXML + "</FSC-Destiny-PatronImport>\r\n";
			xmlOutFile.write("</FSC-Destiny-PatronImport>\r\n");
			// The caller's writer is closed here, but only on success; after an exception it stays
			// open for the caller to close.
			xmlOutFile.close();
			if (!runningWithinDestiny) {
				// For example, 125 seconds becomes 2 minutes, 5 seconds.
				long elapsedSecs = (System.currentTimeMillis() - started) / 1000;
				long elapsedMins = elapsedSecs / 60;
				elapsedSecs -= (elapsedMins * 60);
				// count_skipped is part of isRowsSkipped, so rows dropped by the user's own skip
				// criteria also raise the error banner. Rows with a data format mismatch count as
				// well, although they were written.
				if (isRowsSkipped() || isConfigurationErrors()) {
					System.out
							.println("<<<<<< ERRORS WERE DETECTED, PLEASE EXAMINE THE LOG FILE >>>>>>");
					logger.info("----------------------------------------------------");
					if (isRowsSkipped()) {
						logger.info("Badly formed CSV rows: "
								+ count_badlyFormedRow);
						logger.info("Rows missing required fields: "
								+ count_missingRequiredFields);
						logger.info("Rows where data does not match expected format: "
								+ count_dataFormatMismatch);
						logger.info("Rows skipped based upon user-defined skip criteria: "
								+ count_skipped);
						logger.info("Patron elements inserted into XML file: "
								+ count_written);
						System.out
								.println("One or more rows were skipped because of invalid data in the CSV file.");
					}
					if (isConfigurationErrors()) {
						logger.info("Errors in property file: "
								+ count_propertyFileMismatch);
						System.out
								.println("One or more settings in the property file are invalid.");
					}
				}
				System.out.println("\nCompleted in " + elapsedMins
						+ " minutes, " + elapsedSecs + " seconds.");
				logger.info("Completed in " + elapsedMins + " minutes, "
						+ elapsedSecs + " seconds.");
				System.out.println("Log data is located at " + logFileName);
			}
			// true means the run completed, not that every row was written; the count_ getters
			// tell how many rows were dropped.
			return true;
		} else {
			// Outside the host application an unusable properties file is only logged, and false
			// is returned below.
			if (!runningWithinDestiny) {
				logger.error("The properties file is invalid, cannot perform"
						+ " conversion.");
			} else {
				throw new CommonException(
						generateExceptionMessage(
								"PatronImportConverter_ThePropertiesFileIsInvalidCannotPerformConversion",
								null));
			}
		}
		
	
		return false;
	}

	/**
	 * Attempt best fit of {\d}-&gt;string as well as related internal property
	 * for string cleanup
	 * 
	 * @param props
	 * @param field		The internal field name whose template is looked up
	 * 					in the properties.
	 * @param dataFields
	 * @return
	 * @throws CommonException
	 */
	/*
	 * Rules: 
	 * 1) the field would be in the form field_xxx, where xxx is one of
	 * the following fields: districtID, lastName, firstName, middleName,
	 * nickname, emailPrimary, gender, patronType, userName, accessLevel,
	 * status, homeroom, gradeLevel, cardExpires,
	 * userDefined1, userDefined2, userDefined3, userDefined4,
	 * userDefined5, birthdate, addressPrimaryLine1,
	 * addressPrimaryCity, addressPrimaryState, addressPrimaryZipCode,
	 * addressPrimaryPhoneNumberPrimary, barcode
	 * 
	 * 2. to get a string value from the csv file, simply put a number
	 * enclose by a pair of curly braces -- the number indicate in what
	 * position the value is located in the csv line
	 * 
	 * e.g: {1} -- the first value in the csv line
	 * 
	 * 3. to format the data type, the following formatting methods can be
	 * used
	 * 
	 * {i,date,&lt;pattern&gt;} {i,number,&lt;pattern&gt;} i indicate
	 * nth value counting from 1
	 * 
	 * e.g.
	 * 
	 * {1,date,yyyy-MM-dd hh:mm:ss} {1,number,00.##}
	 */
	public String formatField (ReadOnlyProperties props, String field,
			Object[] dataFields) throws CommonException {
		// An unmapped field has no property, so its template is null.
		return formatField(props.getProperty(field), props, dataFields, null);
	}

	/**
	 * Given the field value check if that comes in the form of a variable's
	 * name from which we will lookup remaining fields to build the string. If 
	 * working with a variable then integer value identifies a variable instance
	 * and that variable will be replaced by the calculated result. This variable
	 * will then be available to the next configuration field to be processed. 
	 * 
	 * @param key 		The template taken from the property file.
	 * @param props
	 * @param dataFields
	 * @param variableIndex
	 * @return
	 * @throws CommonException
	 */
	public String formatField (String key, ReadOnlyProperties props,
			Object[] dataFields, Integer variableIndex) throws CommonException {
		String result = null;

		// A missing template yields null. A trailing ",keep}" or ",omit}" is cut to "}", e.g. "{5,
		// omit}" becomes "{5}"; the keep or omit choice itself is not applied in this method.
		if (key != null) {
			// We support a limited ability to remove blank data of the CSV
			// file. There is also a way to override the keep/omit property
			// for any limited list of CSV fields.
			key = key.replaceAll("[,]\\s*(" + ON_EMPTY_KEEP 
					+ "|" + ON_EMPTY_OMIT + ")[}]", "}");
			// "{33,map_accessLevel}" takes column 33 and looks up the property
			// map_accessLevel_<value>, falling back to map_accessLevel_default. With neither
			// property set the result is null. The looked-up text is itself a template and may
			// contain {N}. "{field_variable2,map_x}" reads variable 2 instead of a column.
			if (key.contains("map_")) { // {33,map_accessLevel,omit}
				StringTokenizer tok = new StringTokenizer(key, ",");
				// The data field is needed to get the value from the CSV
				String csvField = StringHelper.replaceAll(tok.nextToken(), "{", "");
				boolean isVariable = csvField.contains("field_variable");
				if (isVariable) {
					// get the variable then replace the variable token
					csvField = csvField.replace("field_variable", "");
				}
				// The property key is needed to find what value to translate
				String propKey = StringHelper.replaceAll(tok.nextToken(), "}", "");
				// Assume that if there is no translation in the property file
				// that the default is to leave the value untouched.
				String defaultValue = props.getProperty(propKey + "_default");

				// A non-numeric column number becomes 0, which reads slot 0, and slot 0 is always
				// "". The number must lie within dataFields.
				int offset = MiscHelper.toInt(csvField, 0);
				Object value = null;
				if (isVariable) {
					// Formatted variables are keyed by String (see the put at the end of this
					// method), hence String.valueOf rather than the int.
					value = getFormattedVariables().get(String.valueOf(offset));
				} else {
					value = dataFields[offset];
				}
				// A variable not yet formatted for this row is mapped as the empty value.
				if (value == null) {
					value = new String("");
				}
				// Here's the catch, when we're here we know the value of the CSV field and the control character
				// as a means to lookup and change the data value. While in that lookup we may find a simple
				// {2} or similar data marker that needs to be processed. Hence the last call
				String replaceValue = props.getProperty(propKey + "_" + value.toString(), defaultValue);
				result = processSimpleReplace(dataFields, replaceValue);
			} else if (key.contains("regex")) { // special case for handling reg-ex
				// Tested before ISEMPTY and substring, so any template containing "regex" anywhere
				// takes this path. The "map_" test above takes precedence over all of them.
				result = processRegex(key, dataFields);
			} else if (key.startsWith("ISEMPTY(")) {
				result = processIsEmpty(key, dataFields);
			} else { //case of a straight substitution
				String tempData = key;
				// substring calls are resolved before the {N} placeholders. processSubString
				// returns null on a configuration error.
				if (!StringHelper.isEmpty(tempData) && tempData.contains("substring")) {
					tempData = processSubString(tempData, dataFields);
				}
				tempData = processSimpleReplace(dataFields, tempData);
				result = tempData;
			}			
			// yet another special case replacment required for replacements that resolve
			// to empty. In this case the strings "{1}" and "{2,good,great}" resolve to ""
			// meaning the field has enough information to exist but not enough information
			// to be meaningfull.
			if (key.indexOf("{") != -1 && !StringHelper.isEmpty(result) 
					&& result.equals(isolateTemplateString(key)) ) {
				result = "";
			}
		}
		if (variableIndex != null) {
			// The value is stored under the String form of the index and may be null.
			// processVariableData and the map_, substring and regex lookups all use String keys.
			getFormattedVariables().put(variableIndex.toString(), result);
		}
		return result;
	}

	/**
	 * The template expression uses the standard MessageFormat expressions within 
	 * {} combined with data fields. Field variables in the template are
	 * replaced first.
	 * 
	 * @param dataFields
	 * @param data
	 * @return
	 */
	private String processSimpleReplace(Object[] dataFields, String data) {
		// Variables are substituted before MessageFormat runs. When the template also has a
		// placeholder, braces or apostrophes inside a variable's value are therefore read as
		// MessageFormat syntax.
		String result = data;
		if (!StringHelper.isEmpty(result) && result.contains("field_variable")) {
			result = processVariableData(result);
		}
		// MessageFormat runs only when a {digits}, "date," or "number," placeholder is present, so
		// plain literal text comes back untouched. Once it runs, single quotes in the literal text
		// act as MessageFormat quotes. A Number in a bare {N} is formatted for the default locale,
		// e.g. 1234 as "1,234" in an English locale.
		if (!StringHelper.isEmpty(result) && 
				(result.matches(".*[{]\\d+[}].*") ||	// accounts for {37} alone
						result.contains("date,") ||	// Accounts for template {1,date,yyyy-MM-dd} 
						result.contains("number,"))) {	// Accounts for template {1,number,#.##} 
			try {
				// The MessageFormat.format method can throw IllegalArgumentException as a run 
				// time exception -- in this case just what was entered into the content 
				// isn't of interest.
				result = MessageFormat.format(result, dataFields);
			} catch (IllegalArgumentException ex) {
				// A malformed pattern, or an argument of the wrong type such as text in
				// {1,date,...}, empties the whole field instead of stopping the run.
				result = "";
			}
		}
		return result;
	}

	/**
	 * Take the incoming template and find all fields that are themselves
	 * a variable marker. In such a case replace that variable marker with
	 * the formatted value of the variable.
	 * 
	 * @param data
	 * @return
	 */
	private String processVariableData (String data) {
		String result = data;
		Iterator iter = getFormattedVariables().keySet().iterator();
		while (iter.hasNext()) {
			String key = (String) iter.next();
			// The closing brace in the pattern keeps {field_variable1} from matching inside
			// {field_variable12}.
			String value = (String) getFormattedVariables().get(key);
			result = result.replaceAll("[{]field_variable" + key + "[}]", 
					Matcher.quoteReplacement(value == null ? "" : value));
		}
		return result;
	}

	/**
	 * Toss out anything except the data that was the template content.
	 * 
	 * @param data
	 * @return
	 */
	public String isolateTemplateString (String data) {
		// Keeps the text outside braces and drops each braced section, assuming braces alternate
		// open and close with no nesting. A leading "~" is added when the text starts with "{" so
		// that the first token is always literal text, and it is removed again at the end.
		// Example: "{2}, {1}" gives ", ", "Dear {1}" gives "Dear " and "{1}" gives "".
		StringBuffer sb = new StringBuffer();
		if (!StringHelper.isEmpty(data)) {
			boolean fixup = data.startsWith("{");
			if (fixup) {
				data = "~" + data;
			}
			StringTokenizer tok = new StringTokenizer(data, "{}");
			while (tok.hasMoreTokens()) {
				sb.append(tok.nextToken());
				if (tok.hasMoreTokens()) {
					tok.nextToken();
				}
			}
			if (sb.length() > 0 && fixup) {
				sb.deleteCharAt(0);
			}
		}
		return sb.toString();
	}

	/**
	 * field={substring({3},1,1)} means get the first character from single CSV 
	 * field #3 ({3}), accepting that CSV field as a primary key or defined variable
	 * is a one based index. That first character is to start index position 1 and
	 * span 1 characters. #3 can be a single field or a temporary field
	 * 
	 * @param field
	 * @param dataFields
	 * @return
	 */
	String processSubString (String field, Object[] dataFields) {
		// Example: "{substring(3,2,3)}" with column 3 holding "ABCDEF" gives "BCD", which is
		// position 2 counted from 1, taking 3 characters. Without a count the rest of the value is
		// taken, so "{substring(3,2)}" gives "BCDEF". A count running past the end is trimmed to
		// what exists. A start more than one past the end logs an error and returns null. Each
		// substring call is replaced in turn until none remains. Null is returned whenever a
		// configuration error is logged.
		int leftBraceCount = StringHelper.countNumberOfOccurances(field, "{");
		int rightBraceCount = StringHelper.countNumberOfOccurances(field, "}");
		// Unbalanced braces stop processing before any scanning, because the brace search below
		// depends on them.
		if (leftBraceCount != rightBraceCount) {
			count_propertyFileMismatch++;
			generateLogErrorMessage("Row " + row
					+ " has an incorrect number of braces for " + field);
			// return field but inform the caller there was a problem by
			// returning a null
			return null;
		}
		// strip an outer lower(...) or upper(...) wrapper
		boolean makeLower = false;
		// "lower(" and "upper(" are six characters long, and the last character of the text is
		// dropped as the closing parenthesis.
		if (field.toLowerCase().startsWith("lower(")) {
			makeLower = true;
			field = field.substring(6, field.length() - 1);
		}
		boolean makeUpper = false;
		if (field.toLowerCase().startsWith("upper(")) {
			makeUpper = true;
			field = field.substring(6, field.length() - 1);
		}
		// A balance of {} around a known substring call, replace it in the field 
		String orgValue;
		String newValue;
		String originalField = field;
		int i = field.indexOf("substring");
		while (i != -1) {
			// Find curly brace outside of substring(n, m, q="?")	
			int start = i;
			// The call is taken to run from the nearest "{" before the word to the first "}" after
			// it. So the call must sit inside one pair of braces with no other "}" in between.
			while (start >= 0 && field.charAt(start) != '{') {
				start--;
			}
			int end = i;
			while (end < field.length() && field.charAt(end) != '}') {
				end++;
			}
			orgValue = field.substring(start, end + 1);
			// Strip whitespace from within the single variable substring({N},1,5). 
			newValue = StringHelper.removeWhitespace(orgValue);
			// Check to see if we're processing a variable
			boolean isVariable = newValue.contains("field_variable");
			if (isVariable) {
				newValue = newValue.replace("field_variable", "");
			}
			// removeChars deletes every listed character, not the word. This strips the letters of
			// "substring", the parentheses and the braces, leaving e.g. "3,2,3". field_variable is
			// removed first because its own letters would otherwise leave fragments that toInt
			// cannot read.
			newValue = StringHelper.removeChars(newValue, "{subtring()}");
			StringTokenizer tok = new StringTokenizer(newValue, ",");
			int offset = -1;
			if (tok.hasMoreTokens()) {
				offset = MiscHelper.toInt(tok.nextToken(), -1);
			}
			if (offset == -1) { // Oops, originals can't be empty
				count_propertyFileMismatch++;
				generateLogErrorMessage("Row " + row
						+ " - No CSV data field specified in " + orgValue
						+ " for configuration field " + originalField);
				// return field but inform the caller there was a problem by
				// returning a null
				return null;
			}
			start = -1;
			if (tok.hasMoreTokens()) {
				start = MiscHelper.toInt(tok.nextToken(), -1);
			}
			if (start == -1) {
				count_propertyFileMismatch++;
				generateLogErrorMessage("Row " + row
						+ " - No starting substring index in " + orgValue
						+ " for configuration field " + originalField);
				// return field but inform the caller there was a problem by
				// returning a null
				return null;
			}
			// A length of -1 means it wasn't present in the configuration therefore
			// we should substring from position to the end of the original string.
			// Note: If the length given does not fit in the given original string, 
			// then return what was otherwise available, ignoring excess length.
			int count = -1;
			if (tok.hasMoreTokens()) {
				count = MiscHelper.toInt(tok.nextToken(), -1);
			}
			// Both numbers count from 1. A value of 0 is logged below, and negative values other
			// than -1 fall through to the null return without a message.
			if (offset > 0 && start > 0) { // counting positions start at 1
				String data = null;
				try { 
					if (isVariable) {
						data = (String) getFormattedVariables().get(String.valueOf(offset));
					} else {
						// A column past csvFieldCount throws ArrayIndexOutOfBoundsException, which
						// is an IndexOutOfBoundsException and so is reported by the catch below.
						// The column is expected to hold text.
						data = (String) dataFields[offset];
					}
				} catch (IndexOutOfBoundsException ex) {
					count_propertyFileMismatch++;
					generateLogErrorMessage("Row " + row
							+ " has an invalid value for field index "
							+ orgValue + " for configuration field "
							+ originalField);
					// return field but inform the caller there was a problem by
					// returning a null
					return null;
				}
				// String.substring counts from zero but from the user's 
				// standpoint from one.
				if (!StringHelper.isEmpty(data)) {
					start--; 
					try {
						// Example with "ABC": start 2 with count 5 runs past the end, so
						// substring(1) gives "BC".
						if (count != -1 && 
								(start + count) <= data.length()) {
							newValue = data.substring(start, start
									+ count);
						} else {
							newValue = data.substring(start);
						}
					} catch (StringIndexOutOfBoundsException sob) {
						count_propertyFileMismatch++;
						generateLogErrorMessage("Row "
								+ row
								+ " has an index that is larger than the data field "
								+ orgValue + " for configuration field "
								+ originalField);
						return null;
					}
				} else {
					// data has no content to pull from, substring from empty
					// string is still an empty string
					newValue = "";
				}
				// Replace the first occurrence of the exact orgValue in the
				// content. It is possible but with low probability that the 
				// i.e. substring(1,7) exists twice and on the latter case we 
				// would end up conjuring a very odd replacement. That is also
				// the user's fault for not properly reading the documentation. 
				field = StringHelper.replaceFirst(field, orgValue, newValue);
				// The search restarts from the beginning to find the next call, now that this one
				// has been replaced by its result.
				i = field.indexOf("substring");
				continue;
			} else if (offset == 0) {
				count_propertyFileMismatch++;
				generateLogErrorMessage("Row " + row
						+ " - Field index must be greater than '0' "
						+ orgValue + " for configuration field "
						+ originalField);
			}
			// Reached for a column or start of 0 or less. A single null is returned even when both
			// errors are logged.
			if (start == 0) {
				count_propertyFileMismatch++;
				generateLogErrorMessage("Row " + row
						+ " - Start index must be greater than '0' "
						+ orgValue + " for configuration field "
						+ originalField);
			}
			// return field but inform the caller there was a problem by
			// returning a null
			return null;
		}
		// Lower/Upper must be last as they impact substring which is assumed to work with the original case data.
		if (makeLower) {
			field = field.toLowerCase();
		} else if (makeUpper) {
			field = field.toUpperCase();
		}
		return field;
	}

	/**
	 * The regex format example is
	 * field={1,regex("(\d+)\-(\d+)\-(\d+)","{$3}-{$1}-{$2}")}
	 * 
	 * @param field
	 * @param dataFields
	 * @return
	 */
	String processRegex (String field, Object[] dataFields) {
		// Example: {1,regex("(\d+)-(\d+)-(\d+)","{$3}-{$1}-{$2}")} with column 1 holding
		// "12-34-5678" gives "5678-12-34". Each optional blank in this syntax allows at most one
		// whitespace character. The result then goes through processSimpleReplace, so the
		// replacement may also contain {N} placeholders.
		String result = null;
		Matcher m = regexParse.matcher(field);
		if (m.find()) {
			int offset = MiscHelper.toInt(m.group(1), 0);
			result = processRegex(dataFields[offset], m.group(2), m.group(3));
		} else { // Fail to parse regex, is it a variable regex?
			m = regexVariableParse.matcher(field);
			if (m.find()) {
				int offset = MiscHelper.toInt(m.group(1), 0);
				result = processRegex(getFormattedVariables().get(String.valueOf(offset)), 
						m.group(2), m.group(3));
			} else { // Nope, invalid regex
				count_propertyFileMismatch++;
				generateLogErrorMessage("Row " + row
						+ " - Invalid regex specified in configuration field: "
						+ field);
			}
		}
		result = processSimpleReplace(dataFields, result);
		return result;
	}

	/**
	 * If the field is in the form of ISEMPTY({N}, {K}, {L}) then 
	 * based upon a true or false of {N} choose to process either {K} or {L}
	 * 
	 * @param data
	 * @param dataFields
	 * @return
	 * @throws CommonException
	 */
	String processIsEmpty (String data, Object[] dataFields) throws CommonException {
		// "ISEMPTY({5}, {14}, {15})" gives column 14 when column 5 is empty or blank, and column
		// 15 otherwise. The pattern is anchored at both ends, so the expression must be the whole
		// template and each branch a single {N}. Unlike other template errors, an invalid
		// expression throws and ends the whole conversion, also when runningWithinDestiny is
		// false.
		String result = null;
		Matcher m = isEmptyExpParse.matcher(data);
		String dataToProcess = null;
		
		if (m.find()) {
			// note there isn't a variable form, a genertic {chooseValue,keep/omit} would
			// need to be translated first.
			int offset = MiscHelper.toInt(m.group(1), 0);
			// Find the value to test the empty state
			String testingForEmpty = (String) dataFields[offset];
			// The tested column is cast to String, so it must be a text column rather than a date
			// or number column.
			if (testingForEmpty != null) {
				// Handle case where value has spaces
				testingForEmpty = testingForEmpty.trim(); 
			}
			// If we are empty then group(2) is used to get the template for the basis of
			// the result, otherwise group(3) is used.
			if (StringHelper.isEmptyOrWhitespace(testingForEmpty)) {
				dataToProcess = m.group(2);
			} else {
				dataToProcess = m.group(3);
			}
			if (dataToProcess != null) {
				dataToProcess = dataToProcess.trim();
			}
			// The chosen branch goes through MessageFormat, so it may name a date or number
			// column.
			result = processSimpleReplace(dataFields, dataToProcess);
			return result;
		} else { // Nope, invalid ISEMPTY expression related to the given data.
			if (!runningWithinDestiny) {
				logger.error("The ISEMPTY expression is invalid: \""
						+ data
						+ "\". Please review the ISEMPTY expression in your properties file.");
			}
			throw new CommonException(
					generateExceptionMessage(
							"PatronImportConverter_TheIsemptyExpressionIsInvalid0",
							data));		}
	}

	/**
	 * Used only by regex method above
	 * 
	 * @param dataField
	 * @param regex
	 * @param variableValue
	 * @return
	 */
	String processRegex (Object dataField, String regex, String variableValue) {
		// Only the first match of the regex within the value is used, and no match gives "".
		// dataField must not be null, since toString is called on it.
		String result = null;
		String mask = "";
		StringBuffer sb = new StringBuffer();
		// STEP 1 Get any substring Group via pattern.matched
		Pattern p = Pattern.compile(regex);
		Matcher m1 = p.matcher(dataField.toString());
		if (m1.find()) {
			result = variableValue; 
			// STEP 2 Look for a mask of the form <match length>=<mask>;
			String key = m1.group(0).length() + "=";
			int start = result.indexOf(key);
			int end = start;
			if (start != -1) {
				end = result.indexOf(';', start);
				if (end == -1) {
					end = result.length();
				}
				int o = 0;
				sb.append(result.substring(start + key.length(), end));
				for (int i = 0; i < sb.length() && o < m1.group(0).length(); i++) {
					if (sb.charAt(i) == '#') {
						sb.setCharAt(i, m1.group(0).charAt(o++));
					}
				}
				result = sb.toString();
			}
			// STEP 3 Now that we have a result, process any {$N,zip+4, or ###-##-###} like formats 
			int s;
			int e;
			String matchGroup;
			// Group 0 is the whole match. Each group is written either through a mask form
			// {$N,mask} or as a plain {$N}, and a group that took no part in the match is written
			// as "".
			for (int i = 0; i <= m1.groupCount(); i++) {
				matchGroup = m1.group(i) == null ? "" : m1.group(i);
				key = "{$" + i + ",";
				s = result.indexOf(key);
				if (s != -1) {
					e = result.indexOf("}", s);
					if (e != -1) {
						mask = result.substring(s + key.length(), e);
						// step 1 create mask
						sb.setLength(0);
						// A group that took no part in the match leaves the mask empty, so its
						// {$N,mask} is replaced by "".
						if (m1.group(i) != null) {
							sb.append(mask);
							int o = m1.group(i).length() - 1;
							// The mask is filled from right to left. "{$1,#####-####}" with
							// "123456789" gives "12345-6789". A shorter group "1234" in "###-####"
							// gives "###-1234", keeping the unfilled # characters.
							for (int j = mask.length() - 1; j >= 0; j--) {
								if (sb.charAt(j) == '#' && o >= 0) {
									sb.setCharAt(j, m1.group(i).charAt(o--));
								}
							}
						}
					}
					// implace any {$3,mask} with correct i.e 5555-4444
					result = StringHelper.replaceAll(result, key + mask + "}", 
							sb.toString()); 
				} else {
					// implace all remaining {$3} (simple group definition)
					result = StringHelper.replaceAll(result, "{$" + i + "}",
							matchGroup); 
				}
			}
		} else { // Got "" for Errors or this field not found.
			result = "";
		}
		return result;
	}

	/**
	 * 
	 * @param nameValues
	 * @param dataFields
	 * @param andMode
	 * @return boolean
	 */
	boolean evaluateConditions (List nameValues, Object[] dataFields,
			boolean andMode) {
		// Each condition compares, ignoring case, the expected text with either a CSV column or a
		// field_ value read through its getter. An empty list gives false in both modes, so no
		// conditions means never skip, delete or associate. A column parsed as Date or Number is
		// compared through toString. For example, "007" in a number column becomes the Long 7, so
		// the condition must read {4},7.
		Iterator itr;
		if (andMode) {
			boolean result = nameValues.size() > 0;
			itr = nameValues.iterator();
			while (itr.hasNext()) {
				StringStringLookup nameValue = (StringStringLookup)itr.next();
				String key = nameValue.getStringCode(); // nth variable to test
				// Keys starting with field_ read this row's already formatted values; a name with
				// no getter reads as "".
				if (key.startsWith("field_")) {
					String data = callGetter(key);
					if (!data.equalsIgnoreCase(nameValue.getStringDesc())) {
						result = false;
						break;
					}
				// in this case we're processing a CSV data field.
				} else {
					// An index outside 1..csvFieldCount is counted as a configuration error on
					// every row and makes the result false. This includes a key that still has its
					// braces. In OR mode it also stops the scan before later conditions are tried.
					int dataIndex = MiscHelper.toInt(nameValue.getStringCode(), 0);
					if (dataIndex <= 0 
							|| dataIndex >= dataFields.length) {
						count_propertyFileMismatch++;
						generateLogErrorMessage("Row "
								+ row + " has an invalid index: "
								+ "dataIndex=" + dataIndex
								+ " dataFields.length=" + (dataFields.length - 1));
						result = false;
						break;
					}
					Object obj = dataFields[dataIndex];
					// In AND mode a null column is not compared and does not fail the test. In OR
					// mode a null column never matches.
					if (obj != null) {
						String data = obj.toString();
						if (!data.equalsIgnoreCase(nameValue.getStringDesc())) {
							result = false;
							break;
						}
					} 
				}
			}
			return result;
		} else {
			boolean result = false;
			itr = nameValues.iterator();
			while (itr.hasNext()) {
				StringStringLookup nameValue = (StringStringLookup)itr.next();
				String key = nameValue.getStringCode(); // nth variable to test
				if (key.startsWith("field_")) {
					String data = callGetter(key);
					if (data.equalsIgnoreCase(nameValue.getStringDesc())) {
						result = true;
						break;
					}
				// in this case we're processing a CSV data field.
				} else {
					int dataIndex = MiscHelper.toInt(nameValue.getStringCode(), 0);
					if (dataIndex <= 0 
							|| dataIndex >= dataFields.length) {
						count_propertyFileMismatch++;
						generateLogErrorMessage("Row "
								+ row + " has an invalid index: "
								+ "dataIndex=" + dataIndex
								+ " dataFields.length=" + (dataFields.length - 1));
						result = false;
						break;
					}
					Object obj = dataFields[dataIndex];
					if (obj != null) {
						String data = obj.toString();
						if (data.equalsIgnoreCase(nameValue.getStringDesc())) {
							result = true;
							break;
						}
					} 
				}
			}
			return result;
		}
	}

	/**
	 * 
	 * @param writer
	 * @param dataFields
	 * @param omitMap
	 * @throws CommonException
	 */
	public void addLine (Writer writer, Object[] dataFields, HashMap omitMap)
			throws CommonException {
		// Reads the field_ values set for the current row, so it must be called after they are
		// formatted. Delete conditions are tested before association conditions, so a row matching
		// both is deleted.
		Patron patron = new Patron();
		/* Here's where we both set data but log preview capture as well as optional writeout of line */
		patron.setAcceptableUsePolicyOnFile(getField_isAcceptableUsePolicyOnFile());
		patron.setAccessLevel(getField_accessLevel());
		patron.setAddressPrimaryCity(getField_addressPrimaryCity());
		patron.setAddressPrimaryLine1(getField_addressPrimaryLine1());
		patron.setAddressPrimaryLine2(getField_addressPrimaryLine2());
		patron.setAddressPrimaryPhoneNumberPrimary(getField_addressPrimaryPhoneNumberPrimary());
		patron.setAddressPrimaryPhoneNumberSecondary(getField_addressPrimaryPhoneNumberSecondary());
		patron.setAddressPrimaryState(getField_addressPrimaryState());
		patron.setAddressPrimaryZipCode(getField_addressPrimaryZipCode());
		patron.setAddressSecondaryCity(getField_addressSecondaryCity());
		patron.setAddressSecondaryLine1(getField_addressSecondaryLine1());
		patron.setAddressSecondaryLine2(getField_addressSecondaryLine2());
		patron.setAddressSecondaryPhoneNumberPrimary(getField_addressSecondaryPhoneNumberPrimary());
		patron.setAddressSecondaryPhoneNumberSecondary(getField_addressSecondaryPhoneNumberSecondary());
		patron.setAddressSecondaryState(getField_addressSecondaryState());
		patron.setAddressSecondaryZipCode(getField_addressSecondaryZipCode());
		patron.setBarcode(getField_barcode());
		patron.setBirthDate(getField_birthdate());
		patron.setCardExpires(getField_cardExpires());
		patron.setDistrictID(getField_districtID());
		patron.setEmailPrimary(getField_emailPrimary());
		patron.setEmailSecondary(getField_emailSecondary());
		patron.setFirstName(getField_firstName());
		patron.setGender(getField_gender());
		patron.setGradeLevel(getField_gradeLevel());
		patron.setGraduationYear(getField_graduationYear());
		patron.setHomeroom(getField_homeroom());
		patron.setLastName(getField_lastName());
		
		// District ID matching sends only the ID; otherwise only site short name and barcode are
		// sent.
		Match match = null;
		if (isMatchUsingDistrictID()) {
			match = new Match(getField_districtID(), null, null);
		} else {
			match = new Match(null, getField_siteShortName(), 
					getField_barcode());
		}
		patron.setMatch(match);
		
		patron.setMiddleName(getField_middleName());
		patron.setNickName(getField_nickname());
		patron.setPassword(getField_password());
		patron.setPatronType(getField_patronType());
		patron.setSiteShortName(getField_siteShortName());
		patron.setStatus(getField_status());
		patron.setTeacher(getField_isTeacher());
		patron.setUserDefined1(getField_userDefined1());
		patron.setUserDefined2(getField_userDefined2());
		patron.setUserDefined3(getField_userDefined3());
		patron.setUserDefined4(getField_userDefined4());
		patron.setUserDefined5(getField_userDefined5());
		patron.setUserName(getField_username());
		patron.setAssetGroup(getField_assetGroup());
		// Paragraph deals with writing out patron line
		try {
			// When updating before deleting a record, add the record as a
			// add/modify first
			if (evaluateConditions(getDeleteConditionsList(), dataFields, isDeleteModeAND())) {
				// With UpdateBeforeDelete a row yields two elements, addmodify then delete, and
				// count_written rises by two.
				if (isUpdateBeforeDelete()) {
					patron.setAction("addmodify");
					count_written++;
					writer.write(patron.toXML(1, omitMap));
					// The preview limit counts elements, not rows, so the preview holds at most
					// MAX_PREVIEW_PATRONS (10) elements. An update-before-delete row takes two of
					// them.
					if (previewRowCount < MAX_PREVIEW_PATRONS) {
						previewRowCount++;
						previewXML = previewXML + patron.toXML(1, omitMap);
					}
				}
				patron.setAction("delete");
			} else if (evaluateConditions(getAssociationConditionsList(), 
					dataFields, isAssociationModeAND())) {
				patron.setAction("multipleassociation");
			} else {
				patron.setAction("addmodify");
			}
			count_written++;
			writer.write(patron.toXML(1, omitMap));
			if (previewRowCount < MAX_PREVIEW_PATRONS) {
				previewRowCount++;
				previewXML = previewXML + patron.toXML(1, omitMap);
			}
		} catch (IOException ex) { // hardware problem, this has nothing to
									// do with the user
			if (!runningWithinDestiny) {
				logger.error("Error writing XML output", ex);
			}
			throw new CommonException(
					generateExceptionMessage(
							"PatronImportConverter_ErrorWritingXmlOutput0",
							StringHelper.stackTraceToString(ex)));
		}
	}

	/**
	 * Take an input path and log file name and return the full path of the log
	 * file used for this conversion.
	 * 
	 * @param command
	 * @return The full path used to create the log file.
	 */
	public static String configureLog4j (String command) {
		// "c:/out/update.xml" gives the log "c:/out/update-log.txt". Any earlier log there is
		// deleted and the appender does not append, so each run starts a fresh file.
		String fileName;
		if (command.contains(".")) {
			command = command.substring(0, command.lastIndexOf("."));
		}
		fileName = command + "-log.txt";
		File file = new File(fileName);
		String result = file.getAbsolutePath();
		try {
			file.delete();
			Logger root = Logger.getRootLogger();
			// Removing all root appenders also drops the console appender that main installs with
			// BasicConfigurator, so from here on logger output goes only to the file.
			root.removeAllAppenders();
			root.addAppender(new FileAppender(new PatternLayout("%m%n"), fileName, false));
			root.setLevel(Level.ALL);
		} catch (IOException ex) {
			System.out.println("Unable to create log file at " + fileName);
		}
		return result;
	}

	/**
	 * The given name has no get prefix. Ask for get + the first letter of the
	 * named attribute, uppercased.
	 * 
	 * @param name
	 * @return
	 */
	private String callGetter (String name) {
		String result = "";
		// "field_status" becomes "getField_status". Only public methods are searched, and a name
		// with no match returns "" without a message.
		name = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
		Object obj = null;
		String methodName = "<unknown>";
		try {
			Method methods[] = getClass().getMethods();
			for (int i = 0; i < methods.length; i++) {
				methodName = methods[i].getName();
				if (methodName.equals(name)) {
					obj = methods[i].invoke(this, (Object[])null);
					if (obj != null) {
						result = obj.toString();
					}
					break;
				}
			}
		} catch (IllegalArgumentException ex) {
			generateLogErrorMessage("Configuration error, unable to call " + methodName);
		} catch (IllegalAccessException ex) {
			generateLogErrorMessage("Configuration error, unable to call " + methodName);
		} catch (InvocationTargetException ex) {
			generateLogErrorMessage("Configuration error, unable to call " + methodName);
		}
		return result;
	}

	/*
	 * ###########################################
	 * Here are a group of methods that are used to keep track of the results of
	 * a conversion pass along with grunt work that supports the fields above.
	 * ###########################################
	 */

	public boolean isRowsSkipped () {
		// Counts user skips and format mismatches; rows the CSV reader failed on and configuration
		// errors are not included here.
		return count_badlyFormedRow > 0 || count_dataFormatMismatch > 0
				|| count_missingRequiredFields > 0 || count_skipped > 0;
	}

	/**
	 * This static method attempts to parse the incoming XML expecting a valid
	 * document. A description of the error as well as which line that error
	 * occurred on is captured.
	 * 
	 * @param filename
	 *            The name of the XML file to test.
	 * @return 0 if the document passes the scrutinization, otherwise an error
	 *         code.
	 */
	public static int quickCheckOfXML (String filename) {
		// Return codes: 0 well-formed, 2 file not found, 8 syntax error with its position logged,
		// 3 anything else. Only well-formedness is checked, since DefaultHandler ignores every
		// event.
		int result = 0;
		System.out.println();
		System.out
				.println("Performing a quick examination of the generated XML file...");
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser saxParser = factory.newSAXParser();
			saxParser.parse(new File(filename), new DefaultHandler());
		} catch (FileNotFoundException ex) {
			logger.error(filename + " was not found.");
			result = 2;
		} catch (Exception ex) {
			if (ex instanceof SAXParseException) {
				SAXParseException spx = (SAXParseException)ex;
				logger.error("");
				logger.error("ERROR: " + filename + " HAS AN ERROR AND CANNOT BE SUCCESSFULLY IMPORTED:");
				logger.error("At row: " + spx.getLineNumber() + ", column: "
						+ spx.getColumnNumber() + " " + spx.getMessage());
				System.out
						.println();
				System.out
						.println("<<<<<< ERRORS WERE DETECTED AND THE XML FILE CANNOT BE USED, PLEASE EXAMINE THE LOG FILE >>>>>>");
				result = 8;
			} else {
				logger.error(ex.getMessage());
				result = 3;
			}
		}
		return result;
	}

	/*
	 * The following is called to update the UI with progress information. If
	 * the following method returns true then the conversion as a whole will
	 * stop.
	 * 
	 * @param curValue
	 *            int curValue
	 * @param maxValue
	 *            int maxValue
	 * @param message
	 *            java.lang.String
	 * @return true if the conversion should stop
	 */
	@Override
	public boolean updateProgress (int curValue, int maxValue, String message) {
		// Prints a dot whenever row is a multiple of 100. It always returns false, so the
		// command-line run is never cancelled.
		if (row % 100 == 0) {
			System.out.print(".");
		}
		return false;
	}

	/**
	 * Arguments: InpFile OutFile ( propertyFile | /d ) [encoding]
	 * 
	 * @param args
	 */
	public static void main (String[] args) {
		// "/h" prints help. Three or more arguments run a conversion, or a delta when the third
		// argument is "/d". Anything else opens the GUI. The exit code is the quickCheckOfXML
		// code, 7 when the conversion throws CommonsException, or the delta's own result.
		int result = 0;
		BasicConfigurator.configure();
		System.out.println("\nPatronImportConverter CSV to XML Utility");
		System.out.println(VersionHelper.getVersion());
		if (args.length == 1 && args[0].equalsIgnoreCase("/h")) {
			System.out.println("Usage: PatronImportConverter InpFile OutFile ( propertyFile | /d ) [encoding]");
			System.out.println("Note");
			System.out.println("  encoding - Specifies the character encoding used to read the input file. ");
			System.out.println("             For some Microsoft SQL Server csv export files, UTF-16 may be ");
			System.out.println("             required. Defaults to windows-1252 (Windows Latin-1)");
			System.out.println("Examples");
			System.out.println("  PatronImportConverter c:/input.csv c:/update.xml import.properties UTF-8");
			System.out.println("  PatronImportConverter c:/input.csv c:/delta.csv /d");
		} else if (args.length >= 3) {
			if (args[2].equalsIgnoreCase("/d")) {
				DeltaRows dr = new DeltaRows();
				ReadOnlyProperties props = new ReadOnlyProperties();
				// In delta mode the optional fourth argument is a properties file read only for
				// InputRowsToSkip; in conversion mode the fourth argument is an encoding.
				if (args.length == 3) {
					result = dr.performDelta(args[0], args[1]);
				} else {
					props.load(args[3]);
					int rowsToSkip = MiscHelper.toInt(props.getProperty("InputRowsToSkip"), 0);
					result = dr.performDelta(args[0], args[1], new Integer(rowsToSkip));
				}
			} else {
				// The log is named after the output file, so update.xml logs to update-log.txt.
				PatronImportConverter p = new PatronImportConverter(configureLog4j(args[1]), false);
				// An explicit encoding argument wins over the CsvTextEncoding in the properties
				// file.
				if (args.length == 4) {
					p.setEncoding(args[3]);
				} else {
					// Load the property file given as args[2] to read
					// the encoding.
					PatronImportProperties pip = new PatronImportProperties();
					// A java.io.File is the required data type here
					pip.setPropertyFile(new File(args[2]));
					pip.loadProperties();
					p.setEncoding(pip.getCsvTextEncoding());
				}
				try {
					p.parse(new File(args[2]), new File(args[0]),
							new File(args[1]));
					// parse's boolean result is not used; the exit code comes from checking the
					// written file.
					result = quickCheckOfXML(args[1]);
				} catch (CommonsException ex) {
					ex.printStackTrace();
					result = 7;
				}
			}
			System.exit(result);
		} else { // launch GUI
			AppView.launch(args);
		}
	}

	/**
	 * @return Returns the field_barcode.
	 */
	public String getField_barcode () {
		return field_barcode;
	}

	/**
	 * @param field_barcode
	 *            The field_barcode to set.
	 */
	public void setField_barcode (String field_barcode) {
		this.field_barcode = field_barcode;
	}

	/**
	 * @return Returns the field_accessLevel.
	 */
	public String getField_accessLevel () {
		return field_accessLevel;
	}

	/**
	 * @param field_accessLevel
	 *            The field_accessLevel to set.
	 */
	public void setField_accessLevel (String field_accessLevel) {
		this.field_accessLevel = field_accessLevel;
	}

	/**
	 * @return Returns the field_addressPrimaryCity.
	 */
	public String getField_addressPrimaryCity () {
		return field_addressPrimaryCity;
	}

	/**
	 * @param field_addressPrimaryCity
	 *            The field_addressPrimaryCity to set.
	 */
	public void setField_addressPrimaryCity (String field_addressPrimaryCity) {
		this.field_addressPrimaryCity = field_addressPrimaryCity;
	}

	/**
	 * @return Returns the field_addressPrimaryLine1.
	 */
	public String getField_addressPrimaryLine1 () {
		return field_addressPrimaryLine1;
	}

	/**
	 * @param field_addressPrimaryLine1
	 *            The field_addressPrimaryLine1 to set.
	 */
	public void setField_addressPrimaryLine1 (String field_addressPrimaryLine1) {
		this.field_addressPrimaryLine1 = field_addressPrimaryLine1;
	}

	/**
	 * @return Returns the field_addressPrimaryLine2.
	 */
	public String getField_addressPrimaryLine2 () {
		return field_addressPrimaryLine2;
	}

	/**
	 * @param field_addressPrimaryLine2
	 *            The field_addressPrimaryLine2 to set.
	 */
	public void setField_addressPrimaryLine2 (String field_addressPrimaryLine2) {
		this.field_addressPrimaryLine2 = field_addressPrimaryLine2;
	}

	/**
	 * @return Returns the field_addressPrimaryPhoneNumberPrimary.
	 */
	public String getField_addressPrimaryPhoneNumberPrimary () {
		return field_addressPrimaryPhoneNumberPrimary;
	}

	/**
	 * @param field_addressPrimaryPhoneNumberPrimary
	 *            The field_addressPrimaryPhoneNumberPrimary to set.
	 */
	public void setField_addressPrimaryPhoneNumberPrimary (
			String field_addressPrimaryPhoneNumberPrimary) {
		this.field_addressPrimaryPhoneNumberPrimary = field_addressPrimaryPhoneNumberPrimary;
	}

	/**
	 * @return Returns the field_addressPrimaryPhoneNumberSecondary.
	 */
	public String getField_addressPrimaryPhoneNumberSecondary () {
		return field_addressPrimaryPhoneNumberSecondary;
	}

	/**
	 * @param field_addressPrimaryPhoneNumberSecondary
	 *            The field_addressPrimaryPhoneNumberSecondary to set.
	 */
	public void setField_addressPrimaryPhoneNumberSecondary (
			String field_addressPrimaryPhoneNumberSecondary) {
		this.field_addressPrimaryPhoneNumberSecondary = field_addressPrimaryPhoneNumberSecondary;
	}

	/**
	 * @return Returns the field_addressPrimaryState.
	 */
	public String getField_addressPrimaryState () {
		return field_addressPrimaryState;
	}

	/**
	 * @param field_addressPrimaryState
	 *            The field_addressPrimaryState to set.
	 */
	public void setField_addressPrimaryState (String field_addressPrimaryState) {
		this.field_addressPrimaryState = field_addressPrimaryState;
	}

	/**
	 * @return Returns the field_addressPrimaryZipCode.
	 */
	public String getField_addressPrimaryZipCode () {
		return field_addressPrimaryZipCode;
	}

	/**
	 * @param field_addressPrimaryZipCode
	 *            The field_addressPrimaryZipCode to set.
	 */
	public void setField_addressPrimaryZipCode (
			String field_addressPrimaryZipCode) {
		this.field_addressPrimaryZipCode = field_addressPrimaryZipCode;
	}

	/**
	 * @return Returns the field_addressSecondaryCity.
	 */
	public String getField_addressSecondaryCity () {
		return field_addressSecondaryCity;
	}

	/**
	 * @param field_addressSecondaryCity
	 *            The field_addressSecondaryCity to set.
	 */
	public void setField_addressSecondaryCity (
			String field_addressSecondaryCity) {
		this.field_addressSecondaryCity = field_addressSecondaryCity;
	}

	/**
	 * @return Returns the field_addressSecondaryLine1.
	 */
	public String getField_addressSecondaryLine1 () {
		return field_addressSecondaryLine1;
	}

	/**
	 * @param field_addressSecondaryLine1
	 *            The field_addressSecondaryLine1 to set.
	 */
	public void setField_addressSecondaryLine1 (
			String field_addressSecondaryLine1) {
		this.field_addressSecondaryLine1 = field_addressSecondaryLine1;
	}

	/**
	 * @return Returns the field_addressSecondaryLine2.
	 */
	public String getField_addressSecondaryLine2 () {
		return field_addressSecondaryLine2;
	}

	/**
	 * @param field_addressSecondaryLine2
	 *            The field_addressSecondaryLine2 to set.
	 */
	public void setField_addressSecondaryLine2 (
			String field_addressSecondaryLine2) {
		this.field_addressSecondaryLine2 = field_addressSecondaryLine2;
	}

	/**
	 * @return Returns the field_addressSecondaryPhoneNumberPrimary.
	 */
	public String getField_addressSecondaryPhoneNumberPrimary () {
		return field_addressSecondaryPhoneNumberPrimary;
	}

	/**
	 * @param field_addressSecondaryPhoneNumberPrimary
	 *            The field_addressSecondaryPhoneNumberPrimary to set.
	 */
	public void setField_addressSecondaryPhoneNumberPrimary (
			String field_addressSecondaryPhoneNumberPrimary) {
		this.field_addressSecondaryPhoneNumberPrimary = field_addressSecondaryPhoneNumberPrimary;
	}

	/**
	 * @return Returns the field_addressSecondaryPhoneNumberSecondary.
	 */
	public String getField_addressSecondaryPhoneNumberSecondary () {
		return field_addressSecondaryPhoneNumberSecondary;
	}

	/**
	 * @param field_addressSecondaryPhoneNumberSecondary
	 *            The field_addressSecondaryPhoneNumberSecondary to set.
	 */
	public void setField_addressSecondaryPhoneNumberSecondary (
			String field_addressSecondaryPhoneNumberSecondary) {
		this.field_addressSecondaryPhoneNumberSecondary = field_addressSecondaryPhoneNumberSecondary;
	}

	/**
	 * @return Returns the field_addressSecondaryState.
	 */
	public String getField_addressSecondaryState () {
		return field_addressSecondaryState;
	}

	/**
	 * @param field_addressSecondaryState
	 *            The field_addressSecondaryState to set.
	 */
	public void setField_addressSecondaryState (
			String field_addressSecondaryState) {
		this.field_addressSecondaryState = field_addressSecondaryState;
	}

	/**
	 * @return Returns the field_addressSecondaryZipCode.
	 */
	public String getField_addressSecondaryZipCode () {
		return field_addressSecondaryZipCode;
	}

	/**
	 * @param field_addressSecondaryZipCode
	 *            The field_addressSecondaryZipCode to set.
	 */
	public void setField_addressSecondaryZipCode (
			String field_addressSecondaryZipCode) {
		this.field_addressSecondaryZipCode = field_addressSecondaryZipCode;
	}

	/**
	 * @return Returns the field_birthdate.
	 */
	public String getField_birthdate () {
		return field_birthdate;
	}

	/**
	 * @param field_birthdate
	 *            The field_birthdate to set.
	 */
	public void setField_birthdate (String field_birthdate) {
		this.field_birthdate = field_birthdate;
	}

	/**
	 * @return Returns the field_cardExpires.
	 */
	public String getField_cardExpires () {
		return field_cardExpires;
	}

	/**
	 * @param field_cardExpires
	 *            The field_cardExpires to set.
	 */
	public void setField_cardExpires (String field_cardExpires) {
		this.field_cardExpires = field_cardExpires;
	}

	/**
	 * @return Returns the field_districtID.
	 */
	public String getField_districtID () {
		return field_districtID;
	}

	/**
	 * @param field_districtID
	 *            The field_districtID to set.
	 */
	public void setField_districtID (String field_districtID) {
		this.field_districtID = field_districtID;
	}

	/**
	 * @return Returns the field_emailPrimary.
	 */
	public String getField_emailPrimary () {
		return field_emailPrimary;
	}

	/**
	 * @param field_emailPrimary
	 *            The field_emailPrimary to set.
	 */
	public void setField_emailPrimary (String field_emailPrimary) {
		this.field_emailPrimary = field_emailPrimary;
	}

	/**
	 * @return Returns the field_emailSecondary.
	 */
	public String getField_emailSecondary () {
		return field_emailSecondary;
	}

	/**
	 * @param field_emailSecondary
	 *            The field_emailSecondary to set.
	 */
	public void setField_emailSecondary (String field_emailSecondary) {
		this.field_emailSecondary = field_emailSecondary;
	}

	/**
	 * @return Returns the field_firstName.
	 */
	public String getField_firstName () {
		return field_firstName;
	}

	/**
	 * @param field_firstName
	 *            The field_firstName to set.
	 */
	public void setField_firstName (String field_firstName) {
		this.field_firstName = field_firstName;
	}

	/**
	 * @return Returns the field_gender.
	 */
	public String getField_gender () {
		return field_gender;
	}

	/**
	 * @param field_gender
	 *            The field_gender to set.
	 */
	public void setField_gender (String field_gender) {
		this.field_gender = field_gender;
	}

	/**
	 * @return Returns the field_gradeLevel.
	 */
	public String getField_gradeLevel () {
		return field_gradeLevel;
	}

	/**
	 * @param field_gradeLevel
	 *            The field_gradeLevel to set.
	 */
	public void setField_gradeLevel (String field_gradeLevel) {
		this.field_gradeLevel = field_gradeLevel;
	}

	/**
	 * @return Returns the field_graduationYear.
	 */
	public String getField_graduationYear () {
		return field_graduationYear;
	}

	/**
	 * @param field_graduationYear
	 *            The field_graduationYear to set.
	 */
	public void setField_graduationYear (String field_graduationYear) {
		this.field_graduationYear = field_graduationYear;
	}

	/**
	 * @return Returns the field_homeroom.
	 */
	public String getField_homeroom () {
		return field_homeroom;
	}

	/**
	 * @param field_homeroom
	 *            The field_homeroom to set.
	 */
	public void setField_homeroom (String field_homeroom) {
		this.field_homeroom = field_homeroom;
	}

	/**
	 * @return Returns the field_isAcceptableUsePolicyOnFile.
	 */
	public String getField_isAcceptableUsePolicyOnFile () {
		return field_isAcceptableUsePolicyOnFile;
	}

	/**
	 * @param field_isAcceptableUsePolicyOnFile
	 *            The field_isAcceptableUsePolicyOnFile to set.
	 */
	public void setField_isAcceptableUsePolicyOnFile (
			String field_isAcceptableUsePolicyOnFile) {
		this.field_isAcceptableUsePolicyOnFile = field_isAcceptableUsePolicyOnFile;
	}

	/**
	 * @return Returns the field_isTeacher.
	 */
	public String getField_isTeacher () {
		return field_isTeacher;
	}

	/**
	 * @param field_isTeacher
	 *            The field_isTeacher to set.
	 */
	public void setField_isTeacher (String field_isTeacher) {
		this.field_isTeacher = field_isTeacher;
	}

	/**
	 * @return Returns the field_lastName.
	 */
	public String getField_lastName () {
		return field_lastName;
	}

	/**
	 * @param field_lastName
	 *            The field_lastName to set.
	 */
	public void setField_lastName (String field_lastName) {
		this.field_lastName = field_lastName;
	}

	/**
	 * @return Returns the field_middleName.
	 */
	public String getField_middleName () {
		return field_middleName;
	}

	/**
	 * @param field_middleName
	 *            The field_middleName to set.
	 */
	public void setField_middleName (String field_middleName) {
		this.field_middleName = field_middleName;
	}

	/**
	 * @return Returns the field_nickname.
	 */
	public String getField_nickname () {
		return field_nickname;
	}

	/**
	 * @param field_nickname
	 *            The field_nickname to set.
	 */
	public void setField_nickname (String field_nickname) {
		this.field_nickname = field_nickname;
	}

	/**
	 * @return Returns the field_password.
	 */
	public String getField_password () {
		return field_password;
	}

	/**
	 * @param field_password
	 *            The field_password to set.
	 */
	public void setField_password (String field_password) {
		this.field_password = field_password;
	}

	/**
	 * @return Returns the field_patronType.
	 */
	public String getField_patronType () {
		return field_patronType;
	}

	/**
	 * @param field_patronType
	 *            The field_patronType to set.
	 */
	public void setField_patronType (String field_patronType) {
		this.field_patronType = field_patronType;
	}

	/**
	 * @return Returns the siteShortName.
	 */
	public String getField_siteShortName () {
		return field_siteShortName;
	}

	/**
	 * @param siteShortName
	 *            The siteShortName to set.
	 */
	public void setField_siteShortName (String siteShortName) {
		this.field_siteShortName = siteShortName;
	}

	/**
	 * @return Returns the field_status.
	 */
	public String getField_status () {
		return field_status;
	}

	/**
	 * @param field_status
	 *            The field_status to set.
	 */
	public void setField_status (String field_status) {
		this.field_status = field_status;
	}

	/**
	 * @return Returns the field_userDefined1.
	 */
	public String getField_userDefined1 () {
		return field_userDefined1;
	}

	/**
	 * @param field_userDefined1
	 *            The field_userDefined1 to set.
	 */
	public void setField_userDefined1 (String field_userDefined1) {
		this.field_userDefined1 = field_userDefined1;
	}

	/**
	 * @return Returns the field_userDefined2.
	 */
	public String getField_userDefined2 () {
		return field_userDefined2;
	}

	/**
	 * @param field_userDefined2
	 *            The field_userDefined2 to set.
	 */
	public void setField_userDefined2 (String field_userDefined2) {
		this.field_userDefined2 = field_userDefined2;
	}

	/**
	 * @return Returns the field_userDefined3.
	 */
	public String getField_userDefined3 () {
		return field_userDefined3;
	}

	/**
	 * @param field_userDefined3
	 *            The field_userDefined3 to set.
	 */
	public void setField_userDefined3 (String field_userDefined3) {
		this.field_userDefined3 = field_userDefined3;
	}

	/**
	 * @return Returns the field_userDefined4.
	 */
	public String getField_userDefined4 () {
		return field_userDefined4;
	}

	/**
	 * @param field_userDefined4
	 *            The field_userDefined4 to set.
	 */
	public void setField_userDefined4 (String field_userDefined4) {
		this.field_userDefined4 = field_userDefined4;
	}

	/**
	 * @return Returns the field_userDefined5.
	 */
	public String getField_userDefined5 () {
		return field_userDefined5;
	}

	/**
	 * @param field_userDefined5
	 *            The field_userDefined5 to set.
	 */
	public void setField_userDefined5 (String field_userDefined5) {
		this.field_userDefined5 = field_userDefined5;
	}

	/**
	 * @return Returns the field_username.
	 */
	public String getField_username () {
		return field_username;
	}

	/**
	 * @param field_username
	 *            The field_username to set.
	 */
	public void setField_username (String field_username) {
		this.field_username = field_username;
	}

	public boolean isMatchUsingDistrictID () {
		return matchUsingDistrictID;
	}

	public void setMatchUsingDistrictID (boolean matchUsingDistrictID) {
		this.matchUsingDistrictID = matchUsingDistrictID;
	}

	public boolean isConfigurationErrors () {
		return count_propertyFileMismatch > 0;
	}

	public List getDeleteConditionsList () {
		return deleteConditionsList;
	}

	public void setDeleteConditionsList (List deleteConditionsList) {
		this.deleteConditionsList = deleteConditionsList;
	}

	public boolean isDeleteModeAND () {
		return deleteModeAND;
	}

	public void setDeleteModeAND (boolean deleteModeAND) {
		this.deleteModeAND = deleteModeAND;
	}

	public List getSkipConditionsList () {
		return skipConditionsList;
	}

	public void setSkipConditionsList (List skipConditionsList) {
		this.skipConditionsList = skipConditionsList;
	}

	public boolean isSkipModeAND () {
		return skipModeAND;
	}

	public void setSkipModeAND (boolean skipModeAND) {
		this.skipModeAND = skipModeAND;
	}

	public List getAssociationConditionsList () {
		return associationConditionsList;
	}

	public void setAssociationConditionsList (List associationConditionsList) {
		this.associationConditionsList = associationConditionsList;
	}

	public boolean isAssociationModeAND () {
		return associationModeAND;
	}

	public void setAssociationModeAND (boolean associationModeAND) {
		this.associationModeAND = associationModeAND;
	}

	public int getCsvFieldCount () {
		return csvFieldCount;
	}

	public void setCsvFieldCount (int csvFieldCount) {
		this.csvFieldCount = csvFieldCount;
	}

	public int getRow () {
		return row;
	}

	public void setRow (int row) {
		this.row = row;
	}

	public ProgressIndicatorData getProgressData () {
		return progressData;
	}

	public void setProgressData (ProgressIndicatorData progressData) {
		this.progressData = progressData;
	}

	public int getCount_badlyFormedRow () {
		return count_badlyFormedRow;
	}

	public void setCount_badlyFormedRow (int count_badlyFormedRow) {
		this.count_badlyFormedRow = count_badlyFormedRow;
	}

	public int getCount_dataFormatMismatch () {
		return count_dataFormatMismatch;
	}

	public void setCount_dataFormatMismatch (int count_dataFormatMismatch) {
		this.count_dataFormatMismatch = count_dataFormatMismatch;
	}

	public int getCount_missingRequiredFields () {
		return count_missingRequiredFields;
	}

	public void setCount_missingRequiredFields (int count_missingRequiredFields) {
		this.count_missingRequiredFields = count_missingRequiredFields;
	}

	public int getCount_propertyFileMismatch () {
		return count_propertyFileMismatch;
	}

	public void setCount_propertyFileMismatch (int count_propertyFileMismatch) {
		this.count_propertyFileMismatch = count_propertyFileMismatch;
	}

	public int getCount_skipped () {
		return count_skipped;
	}

	public void setCount_skipped (int count_skipped) {
		this.count_skipped = count_skipped;
	}

	public int getCount_written () {
		return count_written;
	}

	public void setCount_written (int count_written) {
		this.count_written = count_written;
	}

	public boolean isUpdateBeforeDelete () {
		return updateBeforeDelete;
	}

	public void setUpdateBeforeDelete (boolean updateBeforeDelete) {
		this.updateBeforeDelete = updateBeforeDelete;
	}

	public String getPreviewXML () {
		return previewXML;
	}

	public String getEncoding () {
		return encoding;
	}

	public void setEncoding (String encoding) {
		this.encoding = encoding;
	}

	public Map getFormattedVariables () {
		return formattedVariables;
	}

	public void setFormattedVariables (Map formattedVariables) {
		this.formattedVariables = formattedVariables;
	}

	public Map getVariables () {
		return variables;
	}

	public void setVariables (Map variables) {
		this.variables = variables;
	}

	public IPatronImportConverterLogger getConverterLogger () {
		return converterLogger;
	}

	public void setConverterLogger (IPatronImportConverterLogger converterLogger) {
		this.converterLogger = converterLogger;
	}

	public int getCsvRowsRead () {
		return csvRowsRead;
	}

	public void setCsvRowsRead (int csvRowsRead) {
		this.csvRowsRead = csvRowsRead;
	}

	public String getField_assetGroup () {
		return field_assetGroup;
	}

	public void setField_assetGroup (String field_assetGroup) {
		this.field_assetGroup = field_assetGroup;
	}
}
