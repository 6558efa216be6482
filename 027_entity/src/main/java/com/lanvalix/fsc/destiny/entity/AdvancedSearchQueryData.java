/*
 * Holds one catalog search request and turns it into a Lucene query, display text and a small XML
 * form. The request has up to three search terms, each with a type, a phrasing and a joining
 * operator, plus limits such as material type, publication year, reading levels, awards,
 * circulation types and a call number range. asLuceneQuery parses each non-empty term with
 * parseSearchString and nests the results as ((term1 op1 term2) op2 term3). For colon-bearing DQL
 * input from certain clients, replaceDQLKeywordsWithLucene first rewrites the field syntax into
 * index field names and, along the way, stores some limits back on this object.
 * getSearchTermDisplayableOnly and its wrappers build localized summaries from the same fields,
 * and makeXMLKeywordData writes the XML that unpackVisualSearchXML reads back, so a query build
 * changes state that later display and XML calls see.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.Offset;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.XML;
import com.lanvalix.fsc.dcpi.api.data.TagTypeClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.CircType;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.InterestGradeLevels;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.QuizPointValue;
import com.lanvalix.fsc.destiny.util.QuizReadingLevel;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs.DcpiTagName;
import com.lanvalix.fsc.destiny.util.dcpi.data.DigitalProviderClientVO;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag521;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.StandardMarcAnalyzer;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.FinderException;

import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TermRangeQuery;

/**
 * This class package up all the information from the search form
 * to send to other tiers. 
 */
public class AdvancedSearchQueryData implements Cloneable, Serializable {
   
   /**
    * Callers read and write the public fields directly. Building a query changes this object:
    * asLuceneQuery trims search1-3 in place. For DQL input, the rewrite also stores the call
    * number range, fountasPinnellFrom/To, materialType and searchLanvalixShelfOnly here.
    */
   private static final long serialVersionUID = 1L;
   /**
    * Shared logger. It is passed to KeywordUtil.parseWrapper on each query parse and is also used
    * for lookup failures in the display code.
    */
   private static DestinyLogger logger = new DestinyLogger("advancedsearchquerydata", AdvancedSearchQueryData.class);
   
   /**
    * Marker phrase read only by normalizeFormat. When it appears after the first character of DQL
    * text, it turns on the shelf-only limit before the format terms are rewritten.
    */
   public static final String LIMIT_TO_FOLLETTE_BOOKS = "limitToFolletteBooks";
   public static final String LIMIT_TO_LANVALIX_AUDIOBOOKS = "limitToLanvalixAudiobooks";
   
   /**
    * Field keywords accepted in DQL search strings. Each constant's lowercase name is the text
    * written before the colon, so TITLESW is typed as titlesw: and PUBYEAR as pubyear:.
    */
   public enum DQLFields {
      PUBYEAR, LEXILEMEASURE, LEXILECODE,BEFORE, AFTER,
      FOUNTASPINNELL,CALLNUMBER,READINGLEVEL, INTERESTLEVEL,
      TITLE, AUTHOR, NOTES, SERIES, SUBJECT, FORMAT,
      TITLESW, AUTHORSW, SUBJECTSW, SERIESSW, NOTESSW;
      
      /**
       * Lowercase form of the constant name; for example, LEXILEMEASURE gives lexilemeasure.
       * replaceDQLKeywordsWithDCPILucene uppercases it again to match prefixes such as TITLE:.
       */
      public String getForQuery() {
         return name().toLowerCase();
      }
      
      /**
       * Returns the lowercase keyword of each constant in declaration order, so the array has one
       * entry per constant, twenty in all.
       */
      public static String[] getValuesForQuery() {
         DQLFields[] fields = DQLFields.values();
         String[] result = new String[fields.length];
         for (int i = 0; i < fields.length; i++) {
            result[i] = fields[i].getForQuery();
         }
         return result;
      }
      
      /**
       * Joins all keywords with a bar through StringHelper.makeDelimited and adds optional
       * whitespace and a colon, giving an alternation such as
       * (pubyear|lexilemeasure|...|notessw)\s*: . The returned text carries no case flag of its
       * own.
       */
      public static String getFieldMatchingRegex() {
         return "(" + StringHelper.makeDelimited(DQLFields.getValuesForQuery(), "|") + ")\\s*:";
      }
   }
   
   /**
    * Group 1 is an optional opening bracket, group 2 the first year of one to five digits, and
    * group 3 an optional second year after an optional TO. Group 4 is an optional closing bracket,
    * and trailing whitespace is consumed. For example, pubyear:[1990 TO 2000] fills all four
    * groups, while pubyear:1995 fills only group 2. The pattern is case-insensitive, so to also
    * matches as TO.
    */
   private static final String REGEX_PUB_YEAR = "pubyear:(\\[)?(\\d{1,5}+)\\s?(?:TO)?\\s?(\\d{1,5})?(\\])?\\s*";
   private static final Pattern REGEX_PATTERN_PUB_YEAR = Pattern.compile(REGEX_PUB_YEAR, Pattern.CASE_INSENSITIVE);
   
   /**
    * Same four-group layout as the pubyear pattern, but with one to four digits, which is the
    * width of LEXILE_MEASURE_MAX (9999).
    */
   private static final String REGEX_LEXILE_MEASURE = "lexilemeasure:(\\[)?(\\d{1,4}+)\\s?(?:TO)?\\s?(\\d{1,4})?(\\])?\\s*";
   private static final Pattern REGEX_PATTERN_LEXILE_MEASURE = 
      Pattern.compile(REGEX_LEXILE_MEASURE, Pattern.CASE_INSENSITIVE);
   
   /**
    * Group 1 takes the text after the optional bracket up to the last TO that still lets the rest
    * match. Group 2 is either the literal [ANY] or text up to a closing bracket, and group 3 is
    * that bracket. For example, callnumber:[500 TO 600] gives group 1 "500 " and group 2 "600",
    * and the caller trims both.
    */
   private static final String REGEX_CALL_NUMBER = "callnumber:\\[?\\s*(.*)?TO\\s*(\\[ANY\\]|[^\\]]*)?(\\])?\\s*";
   private static final Pattern REGEX_PATTERN_CALL_NUMBER = 
      Pattern.compile(REGEX_CALL_NUMBER, Pattern.CASE_INSENSITIVE);
   
   /**
    * Matches after: followed by one to five digits. normalizeAfterAndBefore turns it into an
    * open-ended PUBYEAR range that starts one year later.
    */
   private static final String REGEX_AFTER = "after:(\\d{1,5}+)\\s*";
   private static final Pattern REGEX_PATTERN_AFTER = Pattern.compile(REGEX_AFTER, Pattern.CASE_INSENSITIVE);
   
   /**
    * Matches before: followed by one to five digits, which becomes a PUBYEAR range ending one year
    * earlier.
    */
   private static final String REGEX_BEFORE = "before:(\\d{1,5}+)\\s*";
   private static final Pattern REGEX_PATTERN_BEFORE = Pattern.compile(REGEX_BEFORE, Pattern.CASE_INSENSITIVE);
   
   /**
    * Group 1 is the format name, made of word characters and slashes and possibly empty. The
    * possessive star takes as many of those characters as it can, and BibType.getBibTypeFromAlt
    * then turns the name into a bib type number.
    */
   private static final String REGEX_FORMAT = "format:([\\w\\/]*+)\\s*";
   private static final Pattern REGEX_PATTERN_FORMAT = Pattern.compile(REGEX_FORMAT, Pattern.CASE_INSENSITIVE);
   
   /**
    * Same four-group layout as the year pattern, but each value is one or two letters or plus
    * signs, so a value like a+ is captured whole.
    */
   private static final String REGEX_FOUNTAS_PINNELL = "fountaspinnell:(\\[)?([A-Za-z\\+]{1,2}+)\\s?(?:TO)?\\s?([A-Za-z\\+]{1,2})?(\\])?\\s*";
   private static final Pattern REGEX_PATTERN_FOUNTAS_PINNELL = Pattern.compile(REGEX_FOUNTAS_PINNELL,
      Pattern.CASE_INSENSITIVE);
   
   /**
    * Starts-with term whose value is wrapped in quotes or parentheses. Group 1 is the field prefix
    * before SW and group 3 is the value without the wrappers; for example, titlesw:"the cat" gives
    * title and the cat. The opening and closing marks are matched separately, so they need not be
    * the same kind.
    */
   private static final String REGEX_STARTS_WITH_PASS1 = "(\\w*)SW:([\"\\(]){1}([^\"\\)]+)([\"\\)]){1}";
   private static final Pattern REGEX_PATTERN_STARTS_WITH_PASS1 = Pattern.compile(REGEX_STARTS_WITH_PASS1,
         Pattern.CASE_INSENSITIVE);
   /**
    * Starts-with term with a bare value that runs up to the first quote, parenthesis or
    * whitespace; for example, authorsw:smith gives author and smith.
    */
   private static final String REGEX_STARTS_WITH_PASS2 = "(\\w*)SW:([^\"\\)\\(\\s]+)\\s*";
   private static final Pattern REGEX_PATTERN_STARTS_WITH_PASS2 = Pattern.compile(REGEX_STARTS_WITH_PASS2,
         Pattern.CASE_INSENSITIVE);
   
   /**
    * Each value is up to two digits, an optional point and one more digit, such as 3.5 or 12.
    * Every part is optional, so readinglevel: with nothing after it still matches, with an empty
    * group 2.
    */
   private static final String REGEX_READING_LEVEL = "readinglevel:(\\[)?(\\d{0,2}\\.?\\d?)\\s?(?:TO)?\\s?" +
      "(\\d{0,2}\\.?\\d?)?(\\])?\\s*";
   private static final Pattern REGEX_PATTERN_READING_LEVEL = Pattern.compile(REGEX_READING_LEVEL,
         Pattern.CASE_INSENSITIVE);
   
   /**
    * Values are word tokens of up to twelve characters, converted later by
    * InterestGradeLevels.getInterestGradeLevelIndexFromQueryString.
    */
   private static final String REGEX_INTEREST_LEVEL = "interestlevel:(\\[)?(\\w{1,12}+)\\s?(?:TO)?\\s?(\\w{1,12})?(\\])?\\s*";
   private static final Pattern REGEX_PATTERN_INTEREST_LEVEL = Pattern.compile(REGEX_INTEREST_LEVEL,
         Pattern.CASE_INSENSITIVE);
   
   /**
    * Bounds for lexile measure values. Four digits is also the width the lexilemeasure pattern
    * accepts and the width normalizeLexile pads to.
    */
   public static final int LEXILE_MEASURE_MIN = 0;
   public static final int LEXILE_MEASURE_MAX = 9999;
   
   /**
    * Values for pubYearRange. getPubYearRangeText and getAdditionalTermsForDCPIServiceSearch act
    * only when the range is not PUB_YEAR_RANGE_ANY and pubYear is set.
    */
   public static final int PUB_YEAR_RANGE_ANY = 0;
   public static final int PUB_YEAR_RANGE_AFTER = 1;
   public static final int PUB_YEAR_RANGE_DURING = 2;
   public static final int PUB_YEAR_RANGE_BEFORE = 3;
   
   /**
    * Values for lexileCode. Codes 0 through 7 are also indexes into LEXILE_RANGE_CODES, and
    * LEXILE_RANGE_CODE_NONE (-1) is what getLexileCode returns when no entry matches.
    */
   public static final int LEXILE_RANGE_CODE_NONE = -1;
   public static final int LEXILE_RANGE_CODE_ANY = 0;
   public static final int LEXILE_RANGE_CODE_BR = 1;
   public static final int LEXILE_RANGE_CODE_NP = 2;
   public static final int LEXILE_RANGE_CODE_AD = 3;
   public static final int LEXILE_RANGE_CODE_IG = 4;
   public static final int LEXILE_RANGE_CODE_NC = 5;
   public static final int LEXILE_RANGE_CODE_HL = 6;
   public static final int LEXILE_RANGE_CODE_GN = 7;
   
   /**
    * Values for the searchType field, tested by the two static helpers below.
    */
   public static final int SEARCH_TITLE_RECORDS_AND_DIGITAL_RESOURCES_LOCAL = 0;
   public static final int SEARCH_DIGITAL_RESOURCES_ALL = 1;
   public static final int SEARCH_TITLE_RECORDS_ONLY = 2;
   public static final int SEARCH_DIGITAL_RESOURCES_EXTERNAL_ONLY = 3;//digital resources external but not local
   public static final int SEARCH_DIGITAL_RESOURCES_LOCAL_ONLY = 4;//digital resources local but not external
   /**
    * True for the three digital resource values 1, 3 and 4. The title-record values 0 and 2 give
    * false.
    */
   public static boolean isDigitalResourceSearch (int searchType) {
      return ((searchType == SEARCH_DIGITAL_RESOURCES_EXTERNAL_ONLY
            || searchType == SEARCH_DIGITAL_RESOURCES_LOCAL_ONLY
            || searchType == SEARCH_DIGITAL_RESOURCES_ALL));
   }
   /**
    * True for values 1 and 3, the two that include external digital resources. Local-only (4)
    * gives false.
    */
   public static boolean isSearchingExternalDCPI(int searchType) {
      return ((searchType == SEARCH_DIGITAL_RESOURCES_EXTERNAL_ONLY
            || searchType == SEARCH_DIGITAL_RESOURCES_ALL));
   }
   
   /**
    * Numeric client ids, read from DcpiSpecs.ClientType when the class loads. clientType is
    * compared with these, and CLIENT_TYPE_QUEST turns on DQL rewriting in parseSearchString.
    */
   public static final int CLIENT_TYPE_CLASSIC = DcpiSpecs.ClientType.DESTINY_CLASSIC.getClientID().intValue();
   public static final int CLIENT_TYPE_QUEST = DcpiSpecs.ClientType.DESTINY_QUEST.getClientID().intValue();
   public static final int CLIENT_TYPE_COGNITE = DcpiSpecs.ClientType.COGNITE.getClientID().intValue();
   public static final int CLIENT_TYPE_UNIVERSAL_DISCOVERY = DcpiSpecs.ClientType.UNIVERSAL_DISCOVERY.getClientID().intValue();
   
   // do not change the order without also looking at getLexileCode method
   public static final String[] LEXILE_RANGE_CODES = new String[] { "", 
                                                                    "BR ", 
                                                                    "NP ", 
                                                                    "AD ", 
                                                                    "IG ", 
                                                                    "NC ",
                                                                    "HL ",
                                                                    "GN " };

   public boolean basicSearch = false;
      
   /**
    * Raw terms for the three rows of the form. asLuceneQuery trims the non-null ones in place and
    * parses only those that still have text.
    */
   public String search1 = "";
   public String search2 = "";
   public String search3 = "";
   
   /**
    * POWER_SEARCH_TYPE_* value for each row. parseSearchString uses it to choose which index
    * fields the row searches.
    */
   public int searchType1 = 0;
   public int searchType2 = 0;
   public int searchType3 = 0;
   
   /**
    * Phrasing for each row: all, any, exact or startwith. parseSearchString builds no query for
    * any other text.
    */
   public String searchPhrasing1 = "all";
   public String searchPhrasing2 = "all";
   public String searchPhrasing3 = "all";
   
   /**
    * andOrNot1 joins rows 1 and 2, and andOrNot2 joins that result with row 3. asLuceneQuery and
    * convertAndOrNot treat any value other than AND and NOT as OR.
    */
   public int andOrNot1 = 0;
   public int andOrNot2 = 0;
   
   /**
    * Operator codes stored in andOrNot1 and andOrNot2 and written as the number inside the BOOLEAN
    * XML element.
    */
   public static final int POWER_SEARCH_AND = 0;
   public static final int POWER_SEARCH_OR = 1;
   public static final int POWER_SEARCH_NOT = 2;
   
   // do NOT change these values
   public static final int POWER_SEARCH_TYPE_KEYWORD = 0;
   public static final int POWER_SEARCH_TYPE_TITLE = 1;
   public static final int POWER_SEARCH_TYPE_AUTHOR = 2;
   public static final int POWER_SEARCH_TYPE_SUBJECT = 3;
   public static final int POWER_SEARCH_TYPE_SERIES = 4;
   public static final int POWER_SEARCH_TYPE_NOTE = 5;
   public static final int POWER_SEARCH_TYPE_ADDITIONAL_INFO = 6;
   public static final int POWER_SEARCH_TYPE_INSTRUCTIONAL_CLASSIFICATION = 7;
   public static final int POWER_SEARCH_TYPE_BUDGET_CATEGORY = 8;
   public static final int POWER_SEARCH_TYPE_PUBLISHER_NAME = 9;
   public static final int POWER_SEARCH_TYPE_VENDOR_NAME = 10;
   public static final int POWER_SEARCH_TYPE_SUBJECT_TB = 11;
   /**
    * POWER_SEARCH_TYPE_BARCODE has no case in the DESTINY switch of parseSearchString, so it takes
    * the default branch there, like any custom type number.
    */
   public static final int POWER_SEARCH_TYPE_BARCODE = 12;
   public static final int POWER_SEARCH_TYPE_ASSET_KEYWORD = 13;
   
   
   public static final String XML_LABEL_SEARCH_1 = "SEARCH_1";
   public static final String XML_LABEL_SEARCH_2 = "SEARCH_2";
   public static final String XML_LABEL_SEARCH_3 = "SEARCH_3";
   
   public static final String XML_LABEL_SEARCH_TYPE_1 = "SEARCH_TYPE_1";
   public static final String XML_LABEL_SEARCH_TYPE_2 = "SEARCH_TYPE_2";
   public static final String XML_LABEL_SEARCH_TYPE_3 = "SEARCH_TYPE_3";
   
   public static final String XML_LABEL_SEARCH_PHRASING_1 = "SEARCH_PHRASING_1";
   public static final String XML_LABEL_SEARCH_PHRASING_2 = "SEARCH_PHRASING_2";
   public static final String XML_LABEL_SEARCH_PHRASING_3 = "SEARCH_PHRASING_3";
   
   /**
    * One of the SEARCH_* values above. This class only stores and returns it.
    */
   public int searchType = 0;
   /**
    * Written to XML as MEDIASEARCHTYPE and, when a site is set, MEDIASEARCHSITEID.
    * unpackVisualSearchXML rebuilds it from type 1 or 2.
    */
   public MediaSearchOptions mediaSearch = MediaSearchOptions.getNoMediaSearch();
   
   /**
    * makeXMLKeywordData always writes this as SITE_TYPE, so reading that XML replaces this
    * default.
    */
   public Long siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
   
   /**
    * When set and the matching service flag is off, normalizeLexile and normalizeFountasPinnell OR
    * the base field with a per-site field named with this id.
    */
   public Long siteID = null;
   // site used for the site specific keyword fields (subjects and notes)
   public Long siteIDUser = null;
   
   public List deweyNumberLimittingList = null;
   
   // reading program related parameters
   public int readingProgramSearchType = READING_PROGRAM_NONE;
   /**
    * Bounds for the reading program limit. The display code converts them with QuizReadingLevel
    * and QuizPointValue, and they matter only when readingProgramSearchType is not
    * READING_PROGRAM_NONE.
    */
   public long readingProgramLevelFrom = 0;
   public long readingProgramLevelTo = 200;
   public long readingProgramPointValueFrom = 0;
   public long readingProgramPointValueTo = 1300;
   
   // materials
   public int materialType = 0;
   /**
    * When nonzero and the DCPI side supports the BIBSUBTYPE tag, it becomes an extra term in
    * getAdditionalTermsForDCPIServiceSearch.
    */
   public int subMaterialType = 0;
   /**
    * Set by normalizeFormat when the marker phrase is found, and round-tripped through the XML
    * form. In the display code it selects fixed captions for two material types.
    */
   public boolean searchLanvalixShelfOnly = false;
   /**
    * When true, search types without a case of their own search the user-defined fields named
    * after the type number.
    */
   public boolean specialAssetKeywording = false;
   
   // displayed together with the material type when set
   public String subMaterialTypeCaption = "";
   
   // publication year
   public Integer pubYear = null;
   /**
    * Works together with pubYear: the display text and the DCPI year term appear only when both
    * are set.
    */
   public int pubYearRange = PUB_YEAR_RANGE_ANY;
   
   // Lexile info
   public Integer lexileMeasureFrom = null;
   public Integer lexileMeasureTo = null;
   /**
    * Index into LEXILE_RANGE_CODES. The display code prefixes the lexile numbers with that entry.
    */
   public int lexileCode = LEXILE_RANGE_CODE_ANY;
   
   /**
    * Collection limit read by parseSearchString. Values 0 and 2 turn on title priority, and 1 adds
    * starts-with fields to keyword searches. Values 1 and 4 both turn stemming off. Whether it
    * equals 1 is also passed to KeywordUtil.filterSearchString.
    */
   public int limitToCollectionType = 0;
   
   /**
    * Makes normalizeLexile use LEXILEMEASURESERVICE as the alternate field instead of the per-site
    * expired field.
    */
   public boolean useLexileService = false;
   
   public Boolean displayWebPathRecords = null;
   
   /**
    * Only part of isVsReadingProgramSearchWanted, which also returns true whenever a reading
    * program type is set.
    */
   private boolean vsReadingProgramSearchWanted = false;
   /**
    * Written as one ONESEARCHSELECTEDDATABASE element per entry, using the entry's string form,
    * and read back as strings.
    */
   public List selectedOneSearchDatabases = null; 
   
   public List<DigitalProviderClientVO> digitalResourceProviders = null;
   
   /**
    * Tag list from the DCPI side. When it is null, isDcpiFieldSupported is false for every tag, so
    * DCPI field lists stay empty and DCPI rows build no query.
    */
   public TagTypesClientVO supportedDcpiTags = null;
   
   /**
    * Round-tripped through the USEONESEARCH XML element. Any value other than the exact text true
    * reads back as false.
    */
   public boolean useOneSearch;
   
   private boolean alternateSearching = false;

   /**
    * For display and isSearchBibWithLimits, -1 as well as null means no award limit. isEmpty only
    * checks for null.
    */
   public Long awardGroupID;
   public Long awardNameID;
   /**
    * Raw list of Long ids. The display and XML code cast each entry to Long.
    */
   public List circTypeIDs;

   /**
    * Set by normalizeCallNumber from DQL input or by unpackVisualSearchXML. The gimme getters also
    * turn the text [ANY] into null.
    */
   private String callNumberRangeFrom;
   private String callNumberRangeTo;
   
   // destiny mode  switch
   public boolean elementaryMode = false;
   
   /**
    * Compared with the CLIENT_TYPE_* constants. CLIENT_TYPE_QUEST, like
    * catalogSearchServiceString, lets colon-bearing text go through DQL rewriting.
    */
   public int clientType = CLIENT_TYPE_CLASSIC;
   
   /**
    * When true, DQL rewriting runs whatever the client type, just as it does for
    * CLIENT_TYPE_QUEST.
    */
   public boolean catalogSearchServiceString = false;
   
   //  Fountas & Pinnell
   public String fountasPinnellFrom = null;
   /**
    * Display code for the upper end. normalizeFountasPinnell fills it from
    * MarcHelper.fountasPinnellCodes when a bracketed range is parsed.
    */
   public String fountasPinnellTo = null;
   /**
    * Makes normalizeFountasPinnell use FOUNTASPINNELLSERVICE as the alternate field instead of the
    * per-site expired field.
    */
   public boolean useFountasPinnellService = false;
   
   // Interest level and Reading level
   public Long interestGradeLevelFrom = InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL;
   /**
    * Interest level indexes. UNLIMITED_INTEREST_GRADE_LEVEL means no limit, and several checks
    * also accept null for no limit.
    */
   public Long interestGradeLevelTo = InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL;
   /**
    * Reading grade levels kept as text. They are written to XML only when both ends are set.
    */
   public String readingGradeLevelFrom = null;
   public String readingGradeLevelTo = null;
   
   public boolean canSeeHiddenCopies = false;
   
   public boolean showSafariAsDigitalResourcesRegardlessOfConfigSiteSetting = false;

   /**
    * Values for readingProgramSearchType. hasValidDCPICriteria rejects AR and RC, and the display
    * text is built only for those two.
    */
   public static final int READING_PROGRAM_NONE = 0;
   public static final int READING_PROGRAM_AR = 1;
   public static final int READING_PROGRAM_RC = 2;
   public static final int READING_PROGRAM_ALL = 3;
   public static final int READING_PROGRAM_FP = 4;
   
   // punctuation kept when cleaning a user search string
   private static final char[] GOOD_PUNCTUATION = new char[] {'(', ')', '+', '-', '*', '?', ':', '"', 
      '\u00A9', // copy-right symbol
      '\u00AE', // reg-symbol
      '\u00A1', // inverted !
      '\u00BF', // inverted ?
      '\u00AE', // registered trade mark
      '\u00B0' // degree symbol
   };
   
   /**
    * Builds a one-line description of the three rows and their operators, then the reading program
    * range, then any grade levels. Row labels and operator words come from MessageHelper keys.
    */
   public String toStringForDebug() {
      StringBuffer buffer = new StringBuffer();
      StringBuffer rpDescriptionBuffer = new StringBuffer();
      
      buffer.append(this.dumpSearchSearchType(this.searchType1, this.search1, this.searchPhrasing1));
      buffer.append(this.dumpBoolean(this.andOrNot1)).append(" ");
      buffer.append(this.dumpSearchSearchType(this.searchType2, this.search2, this.searchPhrasing2));
      buffer.append(this.dumpBoolean(this.andOrNot2)).append(" ");
      buffer.append(this.dumpSearchSearchType(this.searchType3, this.search3, this.searchPhrasing3));
      
      // Built ahead of the switch but appended only for the reading program types that carry a
      // range.
      rpDescriptionBuffer.append(" readingProgramLevel=(");
      rpDescriptionBuffer.append(this.readingProgramLevelFrom);
      rpDescriptionBuffer.append("-");
      rpDescriptionBuffer.append(this.readingProgramLevelTo);
      rpDescriptionBuffer.append(") readingProgramPointValue=(");
      rpDescriptionBuffer.append(this.readingProgramPointValueFrom);
      rpDescriptionBuffer.append("-");
      rpDescriptionBuffer.append(this.readingProgramPointValueTo);
      rpDescriptionBuffer.append(")");
      
      switch (this.readingProgramSearchType) {
      case READING_PROGRAM_NONE:
         buffer.append(" READING_PROGRAM_NONE");
         break;
      case READING_PROGRAM_AR:
         buffer.append(" READING_PROGRAM_AR:");
         buffer.append(rpDescriptionBuffer);
         break;
      case READING_PROGRAM_RC:
         buffer.append(" READING_PROGRAM_RC:");
         buffer.append(rpDescriptionBuffer);
         break;
      case READING_PROGRAM_ALL:
         buffer.append(" READING_PROGRAM_ALL:");
         buffer.append(rpDescriptionBuffer);
         break;
      default:
         buffer.append(" bad READING_PROGRAM_XXX value");
      }
      
      if (this.readingGradeLevelFrom != null || this.readingGradeLevelTo != null) {
         buffer.append(" readingGradeLevelFrom ").append(this.readingGradeLevelFrom);
         buffer.append(" readingGradeLevelTo ").append(this.readingGradeLevelTo);
      }
      // Interest levels are printed only when neither end is UNLIMITED_INTEREST_GRADE_LEVEL.
      if (!InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(this.interestGradeLevelFrom)
         && !InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(this.interestGradeLevelTo)) {
         buffer.append(" InterestGradeLevelFrom ").append(this.interestGradeLevelFrom);
         buffer.append(" InterestGradeLevelTo ").append(this.interestGradeLevelTo);
      }

      
      return buffer.toString();
   }
   
   /**
    * Returns the message text for an operator with no spacing around it. A value that is none of
    * the three operators gives an empty buffer.
    */
   private StringBuffer dumpBoolean(int booleanType) {
      StringBuffer buffer = new StringBuffer();
      switch(booleanType) {
      case POWER_SEARCH_AND:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_And"));
         break;
      case POWER_SEARCH_OR:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Or"));
         break;
      case POWER_SEARCH_NOT:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Not"));
         break;
      }
      return buffer;
   }
   
   /**
    * Returns a label for the type followed by =( search=... searchPhrasing=... ). Types 6 to 11
    * use fixed English words rather than message keys, and a type without a case, such as
    * POWER_SEARCH_TYPE_BARCODE, gets no label.
    */
   private StringBuffer dumpSearchSearchType(int searchType, String search, String searchPhrasing) {
      StringBuffer buffer = new StringBuffer();
      switch (searchType) {
      case POWER_SEARCH_TYPE_KEYWORD:
        buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Keyword"));
        break;
      case POWER_SEARCH_TYPE_TITLE:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Title"));
         break;
      case POWER_SEARCH_TYPE_AUTHOR:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Author"));
         break;
      case POWER_SEARCH_TYPE_SUBJECT:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Subject"));
         break;
      case POWER_SEARCH_TYPE_SERIES:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Series"));
         break;
      case POWER_SEARCH_TYPE_NOTE:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Note"));
         break;
      case POWER_SEARCH_TYPE_ADDITIONAL_INFO:
         buffer.append("AdditionalInfo");
         break;
      case POWER_SEARCH_TYPE_INSTRUCTIONAL_CLASSIFICATION:
         buffer.append("InstructionalClassification");
         break;
      case POWER_SEARCH_TYPE_BUDGET_CATEGORY:
         buffer.append("BudgetCategory");
         break;
      case POWER_SEARCH_TYPE_PUBLISHER_NAME:
         buffer.append("PublisherName"); 
         break;
      case POWER_SEARCH_TYPE_VENDOR_NAME:
         buffer.append("VendorName");
         break;
      case POWER_SEARCH_TYPE_SUBJECT_TB:
         buffer.append("SubjectTB");
         break;
      case POWER_SEARCH_TYPE_ASSET_KEYWORD:
         buffer.append(MessageHelper.formatMessage("AdvancedSearchQueryData_Keyword"));
            break;
      }
      buffer.append("=(");
      if (!StringHelper.isEmpty(search)) {
         buffer.append(" search=");
         buffer.append(search);
      }
      if (!StringHelper.isEmpty(searchPhrasing)) {
         buffer.append(" searchPhrasing=");
         buffer.append(searchPhrasing);
      }
      buffer.append(") ");
      return buffer;
   }

   /**
    * Selects the field naming used in a query: DESTINY uses local field names from
    * MarcKeywordSpecs and literals, and DCPI uses Lucene field names taken from DcpiTagName.
    */
   public static enum QueryType { DESTINY, DCPI };
   
   /**
    * Builds the query against the DESTINY field set.
    */
   public Query asLuceneQuery() throws BadKeywordSearchException, BaseException {
      return asLuceneQuery(QueryType.DESTINY);
   }
   
   /**
    * Turns specifications from the web interface into a Lucene Query object 
    * using either the DESTINY or DCPI field set
    * @return A Query object for the KeywordBean database
    */
   public Query asLuceneQuery(QueryType queryType) throws BadKeywordSearchException, BaseException {
      // Stays null when all three rows are empty after trimming, so callers get null rather than
      // an empty query.
      BooleanQuery outerResult = null;
   
      // The trimmed text is written back to the fields, so later display and XML calls see it.
      if (search1 != null) {
         search1 = search1.trim();
      }
      if (search2 != null) {
         search2 = search2.trim();
      }
      if (search3 != null) {
         search3 = search3.trim();
      }
      Query ddb1 = null;
      Query ddb2 = null;
      Query ddb3 = null;
      
      // Each row is parsed on its own. A row that yields null, for example startwith phrasing with
      // no starts-with fields, simply drops out of the combination below.
      if (!StringHelper.isEmpty(search1)) {
         ddb1 = parseSearchString(search1, searchType1, searchPhrasing1, queryType);
      }
      if (!StringHelper.isEmpty(search2)) {
         ddb2 = parseSearchString(search2, searchType2, searchPhrasing2, queryType);
      }
      if (!StringHelper.isEmpty(search3)) {
         ddb3 = parseSearchString(search3, searchType3, searchPhrasing3, queryType);
      }
      
      BooleanQuery innerResult = null;
      // Rows 1 and 2 form the inner clause even when only one of them exists. For example, search1
      // cats, empty search2, search3 dogs and andOrNot2 NOT give an outer query of MUST(inner with
      // MUST cats) plus MUST_NOT dogs.
      if (ddb1 != null || ddb2 != null) {
         innerResult = new BooleanQuery();
         // add the clauses to the Lucene Boolean Query object
         switch (andOrNot1) {
         case POWER_SEARCH_AND: // add both components AND'ed
            addBooleanQueryIfNotNull(innerResult, ddb1, BooleanClause.Occur.MUST);
            addBooleanQueryIfNotNull(innerResult, ddb2, BooleanClause.Occur.MUST);
            break;
         case POWER_SEARCH_NOT: // add both components, NOT second object
            addBooleanQueryIfNotNull(innerResult, ddb1, BooleanClause.Occur.MUST);
            addBooleanQueryIfNotNull(innerResult, ddb2, BooleanClause.Occur.MUST_NOT);
            break;
         default: // add both components as OR
            addBooleanQueryIfNotNull(innerResult, ddb1, BooleanClause.Occur.SHOULD);
            addBooleanQueryIfNotNull(innerResult, ddb2, BooleanClause.Occur.SHOULD);
            break;
         }
      }
      // Row 3 is joined to the inner clause and never to row 1 or 2 directly, so grouping is
      // always ((1 op1 2) op2 3).
      if (innerResult != null || ddb3 != null) {
         outerResult = new BooleanQuery();
         switch (andOrNot2) {
         case POWER_SEARCH_AND: // add the components AND'ed
            addBooleanQueryIfNotNull(outerResult, innerResult, BooleanClause.Occur.MUST);
            addBooleanQueryIfNotNull(outerResult, ddb3, BooleanClause.Occur.MUST);
            break;
         case POWER_SEARCH_NOT: // add both components, NOT the second object
            addBooleanQueryIfNotNull(outerResult, innerResult, BooleanClause.Occur.MUST);
            addBooleanQueryIfNotNull(outerResult, ddb3, BooleanClause.Occur.MUST_NOT);
            break;
         default: // add both components as OR
            addBooleanQueryIfNotNull(outerResult, innerResult, BooleanClause.Occur.SHOULD);
            addBooleanQueryIfNotNull(outerResult, ddb3, BooleanClause.Occur.SHOULD);
            break;
         }
      }
      return outerResult;
   }

   /**
    * Keeps absent rows out of the BooleanQuery, so the clause count matches the rows that produced
    * a query.
    */
   private void addBooleanQueryIfNotNull(BooleanQuery bq, Query queryToAdd, BooleanClause.Occur occur) {
      if (queryToAdd != null) {
         bq.add(queryToAdd, occur);
      }
   }
   
   /**
    * Any colon marks the text as DQL, so text that merely contains a colon is also treated as
    * field syntax by parseSearchString. Null gives false.
    */
   public static boolean isDQL(String searchString) {
      boolean result = false;
      if (searchString != null) {
         result = searchString.contains(":");
      }
      return result;
   }

   /**
    * Builds the query for one row in stages. It applies the optional DQL rewrite, picks contains,
    * starts-with and stemmed field lists for the search type, and prunes those lists. It then
    * cleans the text, parses one sub-query per list joined with SHOULD, and finally adds an
    * optional title boost.
    */
   private Query parseSearchString(String searchString, int searchType, String searchPhrasing, QueryType queryType)
   throws BadKeywordSearchException, BaseException {

      Query query = null; // set the default
      // DQL rewriting applies only when the client is CLIENT_TYPE_QUEST or the text comes from the
      // catalog search service, and the text has a colon. Other clients keep colon text as
      // written.
      boolean questOrMobileDqlRequest = (clientType == CLIENT_TYPE_QUEST || catalogSearchServiceString) && isDQL(searchString);
      
      if (questOrMobileDqlRequest) {
         // Besides returning a new string, this rewrite can set callNumberRangeFrom/To,
         // fountasPinnellFrom/To, materialType and searchLanvalixShelfOnly.
         searchString = this.replaceDQLKeywordsWithLucene(searchString, queryType);
      }
      
      //set up various fields we might want to search
      ArrayList<String> field = new ArrayList<String>();
      // field holds fields matched against the text itself, fieldSW holds starts-with fields that
      // receive the wildcard key, and fieldStemmed holds fields that receive the stemmed text.
      ArrayList<String> fieldSW = new ArrayList<String>();
      ArrayList<String> fieldStemmed = new ArrayList<String>();
      // When set, adds the TITLE_245 and TITLE245SW fields and a boosted exact-title clause at the
      // end.
      boolean enableTitlePriority = false;
      
      if (QueryType.DESTINY.equals(queryType)) {
         // setup some field values for the DESTINY field set
         String[] ALL_FIELDS = MarcKeywordSpecs.ALL_FIELDS;
         // Field names for the DESTINY index. Names ending in SS get the siteIDUser id appended;
         // for example, siteIDUser 12 gives SUBSS12 and NOTESSWSS12.
         String SUBSS = "SUBSS";
         String TITLE = "TITLE";
         String AUTHOR = "AUTHOR";
         String SERIES = "SERIES";
         String NOTES = "NOTES";
         String NOTESSS = "NOTESSS";
         String SUBJECT = "SUBJECT";
         String ADDITIONALINFO = "ADDITIONALINFO";
         String INSTRUCTIONAL_CLASIFICATION = "INSTRUCTIONAL_CLASIFICATION";
         String BUDGET_CATEGORY = "BUDGET_CATEGORY";
         String PUBLISHER = "PUBLISHER";
         String PUBLISHERSW = "PUBLISHERSW";
         String VENDOR_NAME = "VENDOR";
         String SUBJECT_TB = "SUBJECT_TB";
         String[] ALL_SW_FIELDS = MarcKeywordSpecs.ALL_SW_FIELDS;
         String SUBSWSS = "SUBSWSS";
         String NOTESSWSS = "NOTESSWSS";
         // Title starts-with searches look at both listed fields.
         String[] TITLESW = new String[] {"TITLESW", "TITLE245SW"};
         String AUTHORSW = "AUTHORSW";
         String SERIESSW = "SERIESSW";
         String NOTESSW = "NOTESSW";
         String SUBJECTSW = "SUBJECTSW";
         String ADDITIONALINFOSW = "ADDITIONALINFOSW";
         String[] ALL_STEM_FIELDS = MarcKeywordSpecs.ALL_STEM_FIELDS;

         switch (searchType) {
         // Keyword searches cover ALL_FIELDS plus site-specific subject and note fields.
         // Starts-with fields are added only for collection type 1 or DQL requests, while stemmed
         // fields are always added and pruned later if needed.
         case POWER_SEARCH_TYPE_KEYWORD:
            Collections.addAll(field, ALL_FIELDS);
            // Collection types 0 and 2 get title priority, but DQL requests do not.
            if (ObjectHelper.isIntInArray(limitToCollectionType, new int[]{0,2}) && !questOrMobileDqlRequest) {
               enableTitlePriority = true;
            }
            if (this.siteIDUser != null) {
               field.add(SUBSS + siteIDUser.toString());
               field.add(NOTESSS + siteIDUser.toString());
            }
            if (this.limitToCollectionType == 1 || questOrMobileDqlRequest) {
               Collections.addAll(fieldSW,ALL_SW_FIELDS);
            }
            Collections.addAll(fieldStemmed,ALL_STEM_FIELDS);
            if (siteIDUser != null) {
               fieldStemmed.add("SUBSTEMSS" + siteIDUser.toString());
               fieldStemmed.add("NOTESSTEMSS" + siteIDUser.toString());
            }
            break;
         case POWER_SEARCH_TYPE_TITLE:
            field.add(TITLE);
            Collections.addAll(fieldSW, TITLESW);
            if (ObjectHelper.isIntInArray(limitToCollectionType, new int[] { 0, 2 })) {
               enableTitlePriority = true;
            }
            fieldStemmed.add("TITLE_STEM");
            break;
         case POWER_SEARCH_TYPE_AUTHOR:
            field.add(AUTHOR);
            fieldSW.add(AUTHORSW);
            fieldStemmed.add("AUTHOR_STEM");
            break;
         case POWER_SEARCH_TYPE_SUBJECT:
            field.add(SUBJECT);
            if (siteIDUser != null) {
               field.add(SUBSS + siteIDUser.toString());
            }
            fieldSW.add(SUBJECTSW);
            if (siteIDUser != null) {
               fieldSW.add(SUBSWSS + siteIDUser.toString());
            }
            fieldStemmed.add("SUBJECT_STEM");
            if (siteIDUser != null) {
               fieldStemmed.add("SUBSTEMSS" + siteIDUser.toString());
            }
            break;
         case POWER_SEARCH_TYPE_SERIES:
            field.add(SERIES);
            fieldSW.add(SERIESSW);
            fieldStemmed.add("SERIES_STEM");
            break;
         case POWER_SEARCH_TYPE_NOTE:
            field.add(NOTES);
            if (siteIDUser != null) {
               field.add(NOTESSS + siteIDUser.toString());
            }
            fieldSW.add(NOTESSW);
            if (siteIDUser != null) {
               fieldSW.add(NOTESSWSS + siteIDUser.toString());
            }
            fieldStemmed.add("NOTES_STEM");
            if (siteIDUser != null) {
               fieldStemmed.add("NOTESSTEMSS" + siteIDUser.toString());
            }
            break;
         case POWER_SEARCH_TYPE_ADDITIONAL_INFO:
            field.add(ADDITIONALINFO);
            fieldSW.add(ADDITIONALINFOSW);
            break;
         case POWER_SEARCH_TYPE_INSTRUCTIONAL_CLASSIFICATION:
            field.add(INSTRUCTIONAL_CLASIFICATION);
            break;
         case POWER_SEARCH_TYPE_BUDGET_CATEGORY:
            field.add(BUDGET_CATEGORY);
            break;
         case POWER_SEARCH_TYPE_PUBLISHER_NAME:
            field.add(PUBLISHER);
            fieldSW.add(PUBLISHERSW);
            break;
         case POWER_SEARCH_TYPE_VENDOR_NAME:
            field.add(VENDOR_NAME);
            break;
         case POWER_SEARCH_TYPE_SUBJECT_TB:
            field.add(SUBJECT_TB);
            break;
         case POWER_SEARCH_TYPE_ASSET_KEYWORD:
            field.add("ALLRES");
            fieldSW.add("ALLRESSW");
            break;
         default:
            // Search types without a case, including custom ones, search user-defined fields named
            // by the type number; for example, type 20 gives UDFIELD_20 and UDFIELDSW_20. With
            // specialAssetKeywording off they get no fields, and so no query.
            if (isSpecialAssetKeywording()) {
               field.add("UDFIELD_" + searchType);
               fieldSW.add("UDFIELDSW_" + searchType);
            }
            break;
         }
      } else {
         // setup for the DCPI field set
         switch (searchType) {
         // Only tags listed in supportedDcpiTags become fields. Types outside 0 to 5 get no fields
         // on the DCPI path, and so no query.
         case POWER_SEARCH_TYPE_KEYWORD:
            addDcpiFieldsIfSupported(field, false, DcpiSpecs.KEYWORD_SEARCH_TAGS);
            addDcpiFieldsIfSupported(fieldSW, true, DcpiSpecs.KEYWORD_SEARCH_TAGS);
            break;
         case POWER_SEARCH_TYPE_TITLE:
            addDcpiFieldsIfSupported(field, false, DcpiTagName.TITLE);
            addDcpiFieldsIfSupported(fieldSW, true, DcpiTagName.TITLE);
            break;
         case POWER_SEARCH_TYPE_AUTHOR:
            addDcpiFieldsIfSupported(field, false, DcpiTagName.AUTHOR);
            addDcpiFieldsIfSupported(fieldSW, true, DcpiTagName.AUTHOR);
            break;
         case POWER_SEARCH_TYPE_SUBJECT:
            addDcpiFieldsIfSupported(field, false, DcpiTagName.SUBJECT);
            addDcpiFieldsIfSupported(fieldSW, true, DcpiTagName.SUBJECT);
            break;
         case POWER_SEARCH_TYPE_SERIES:
            addDcpiFieldsIfSupported(field, false, DcpiTagName.SERIES);
            addDcpiFieldsIfSupported(fieldSW, true, DcpiTagName.SERIES);
            break;
         case POWER_SEARCH_TYPE_NOTE:
            addDcpiFieldsIfSupported(field, false, DcpiTagName.SUMMARY);
            addDcpiFieldsIfSupported(fieldSW, true, DcpiTagName.SUMMARY);
            break;
         }
      }

      // The title case sets enableTitlePriority without checking for DQL, so this test keeps DQL
      // title searches from gaining the extra fields. The boost clause further down tests only
      // enableTitlePriority.
      if (enableTitlePriority && !questOrMobileDqlRequest) {
            fieldSW.add("TITLE245SW");
            field.add("TITLE_245");
      }

      // make sure that the Boolean parameters do not affect the startsWith fields
      if (searchString.contains(" AND ") || searchString.contains(" OR ") ||
          searchString.contains(" NOT ") || isDQL(searchString) ) {
         // This also removes the TITLE245SW field added just above. The test runs on the text
         // after any DQL rewrite.
         fieldSW.clear();
      }
      // if we have quotes, then stemming should be turned off, if stemming is disabled
      // or if no stemming is desired by collection type.
      if (isDQL(searchString) || searchString.contains("\"") 
            || DestinySystemProperties.isDisableKeywordStemming() || this.limitToCollectionType == 1
            || this.limitToCollectionType == 4) {
         // For example, a quoted phrase or limitToCollectionType 4 leaves only the contains and
         // starts-with sub-queries.
         fieldStemmed.clear();
      }

      // Filtering happens after the field lists are chosen, so the operator, quote and colon tests
      // above see the unfiltered text.
      searchString = KeywordUtil.filterSearchString(searchString, limitToCollectionType == 1);
      
      // Runs only for DCPI queries built from DQL text, so the uppercase TITLE:, AUTHOR:, SERIES:
      // and SUBJECT: prefixes point at DCPI Lucene fields.
      if ((clientType == CLIENT_TYPE_QUEST || catalogSearchServiceString) && isDQL(searchString) 
         && queryType == QueryType.DCPI) {
         searchString = this.replaceDQLKeywordsWithDCPILucene(searchString);
      }
      String startsWithSearchString = null;
      // For DESTINY, all punctuation except * and ? is removed before the key is built. The last
      // argument to buildKeyForStartsWithSearch is true only for startwith phrasing.
      if (QueryType.DESTINY.equals(queryType)) {
         // clean and build our wildcard starts with query search string for the words
         startsWithSearchString = StringHelper.removePunctuation(searchString, new char[] {'*', '?'});
         startsWithSearchString = MarcHelper.buildKeyForStartsWithSearch(startsWithSearchString, "qfscq", 30,
            new Boolean("startwith".equals(searchPhrasing)));
         // A trailing * makes the key a prefix match. An empty key has nothing to match, so the
         // starts-with fields are dropped and startwith phrasing then yields no query.
         if (startsWithSearchString.length() > 0) {
            char lastChar = startsWithSearchString.charAt(startsWithSearchString.length() -1);
            if (lastChar != '*') {
               startsWithSearchString = startsWithSearchString + "*";
            }
         } else {
            fieldSW.clear();
         }
      } else{
         // for DCPI the starts with string is sent as a quoted phrase
         startsWithSearchString = "\"" + searchString + "\"";
      }
      
      // Computed for every row, though it is used only when stemmed fields remain.
      String stemmedSearchString = MarcHelper.buildKeyForStemming(searchString);
      // get each field part of string separated so we can send each to a MultiFieldQueryParser
      if (!field.isEmpty() && !StringHelper.isEmpty(searchString)) {
         // Each sub-query is a SHOULD clause of one BooleanQuery, so a record matching the
         // contains, starts-with or stemmed form is found. parseWrapper's boolean argument is true
         // when more than one field is searched.
         if ("all".equals(searchPhrasing)) {
            Query queryContains = KeywordUtil.parseWrapper(searchString, field.toArray(new String[0]),
               StandardMarcAnalyzer.getInstance(), field.size() > 1, logger);
            query = new BooleanQuery();
            ((BooleanQuery) query).add(queryContains, BooleanClause.Occur.SHOULD);
            if (!fieldSW.isEmpty() && QueryType.DESTINY.equals(queryType)) {
               Query queryStartsWith = KeywordUtil.parseWrapper(startsWithSearchString, 
                  fieldSW.toArray(new String[0]), StandardMarcAnalyzer.getInstance(), 
                  fieldSW.size() > 1, logger);
               ((BooleanQuery) query).add(queryStartsWith, BooleanClause.Occur.SHOULD);
            }
            if (!fieldStemmed.isEmpty()) {
               Query queryStemmed = KeywordUtil.parseWrapper(
                  stemmedSearchString, fieldStemmed.toArray(new String[0]), StandardMarcAnalyzer.getInstance(), 
                  fieldStemmed.size() > 1, logger);
               ((BooleanQuery) query).add(queryStemmed, BooleanClause.Occur.SHOULD);
            }
         } else if ("any".equals(searchPhrasing)) {
            // Same structure as all phrasing, but the parser is given OR as its operator, so any
            // single word can match.
            Query queryContains = KeywordUtil.parseWrapper(searchString, field.toArray(new String[0]), 
               StandardMarcAnalyzer.getInstance(), field.size() > 1, QueryParser.OR_OPERATOR, logger);
            query = new BooleanQuery();
            ((BooleanQuery) query).add(queryContains, BooleanClause.Occur.SHOULD);
            if (!fieldSW.isEmpty() && QueryType.DESTINY.equals(queryType)) {
               Query queryStartsWith = KeywordUtil.parseWrapper(startsWithSearchString, 
               fieldSW.toArray(new String[0]), StandardMarcAnalyzer.getInstance(), fieldSW.size() > 1,
                  QueryParser.OR_OPERATOR, logger);
               ((BooleanQuery) query).add(queryStartsWith, BooleanClause.Occur.SHOULD);
            }
            if (!fieldStemmed.isEmpty()) {
               Query queryStemmed = KeywordUtil.parseWrapper(
                  stemmedSearchString, fieldStemmed.toArray(new String[0]), StandardMarcAnalyzer.getInstance(), 
                  fieldStemmed.size() > 1, QueryParser.OR_OPERATOR, logger);
               ((BooleanQuery) query).add(queryStemmed, BooleanClause.Occur.SHOULD);
            }
         } else if ("exact".equals(searchPhrasing)) {
            // The whole text is quoted as one phrase and no stemmed clause is added. The
            // starts-with clause still uses the unquoted key.
            Query queryContains = KeywordUtil.parseWrapper("\"" + searchString + "\"", 
               field.toArray(new String[0]), StandardMarcAnalyzer.getInstance(), field.size() > 1, logger);
            query = new BooleanQuery();
            ((BooleanQuery) query).add(queryContains, BooleanClause.Occur.SHOULD);
            if (!fieldSW.isEmpty() && QueryType.DESTINY.equals(queryType)) {
               Query queryStartsWith = KeywordUtil.parseWrapper(startsWithSearchString, 
                  fieldSW.toArray(new String[0]), 
                  StandardMarcAnalyzer.getInstance(), fieldSW.size() > 1, logger);
               ((BooleanQuery) query).add(queryStartsWith, BooleanClause.Occur.SHOULD);
            }
         } else if ("startwith".equals(searchPhrasing) && !fieldSW.isEmpty()) {
            // Returns the starts-with parse directly instead of wrapping it, so the title boost
            // below is added only if parseWrapper itself returned a BooleanQuery.
            query = KeywordUtil.parseWrapper(startsWithSearchString, fieldSW.toArray(new String[0]), 
               StandardMarcAnalyzer.getInstance(), fieldSW.size() > 1, logger);
         }
      }
         
      // For example, the key abc* gives a TITLE245SW term for the text "abc", quotes included,
      // boosted 10, and a term for abc* boosted 2. TermQuery compares text literally, so the
      // quotes and * are part of the terms, not phrase or wildcard syntax. enableTitlePriority is
      // set only on the DESTINY path, so the key here is always the built one.
      if (enableTitlePriority) {
         BooleanQuery queryPriority = new BooleanQuery();
         String noWildcard = "\"" + startsWithSearchString.replaceAll("[*]$", "") + "\"";
         TermQuery queryTitleSW = new TermQuery(new Term("TITLE245SW", noWildcard.toLowerCase()));
         queryTitleSW.setBoost(10.0F);
         TermQuery queryTitleSWWildCard = new TermQuery(new Term("TITLE245SW", startsWithSearchString.toLowerCase()));
         queryTitleSWWildCard.setBoost(2.0F);
         queryPriority.add(queryTitleSW, BooleanClause.Occur.SHOULD);
         queryPriority.add(queryTitleSWWildCard, BooleanClause.Occur.SHOULD);
         // When query is null, for example with an unknown phrasing, the boost is dropped and null
         // is returned.
         if (query instanceof BooleanQuery) {
            ((BooleanQuery) query).add(queryPriority, BooleanClause.Occur.SHOULD);
         }
      }
      
      return query;
   }
   
   /**
    * Adds the Lucene field name of each supported tag, using the starts-with variant when
    * startsWith is true. Unsupported tags are skipped without notice.
    */
   private void addDcpiFieldsIfSupported(List collectionToAddFields, boolean startsWith, DcpiTagName...fieldsToAdd) {
      for (DcpiTagName field : fieldsToAdd) {
         if (isDcpiFieldSupported(field)) {
            collectionToAddFields.add(field.getLuceneField(startsWith));
         }
      }
   }
   
   /**
    * Scans the supported tag list and compares names with equals, so the match is exact and
    * case-sensitive.
    */
   public boolean isDcpiFieldSupported(DcpiTagName tagName) {
      if (supportedDcpiTags != null) {
         for (TagTypeClientVO tagType : supportedDcpiTags.getTagTypeList()) {
            if (tagType.getName().equals(tagName.getDcpiTagName())) {
               return true;
            }
         }
      }
      return false;
   }

   /**
    * Swaps only the uppercase TITLE:, AUTHOR:, SERIES: and SUBJECT: prefixes for DCPI Lucene field
    * names. Lowercase forms and other keywords pass through unchanged.
    */
   String replaceDQLKeywordsWithDCPILucene(String searchString) {
      searchString = StringHelper.replaceAll(searchString, DQLFields.TITLE.getForQuery().toUpperCase() + ":", DcpiTagName.TITLE.getLuceneField(false) + ":");
      searchString = StringHelper.replaceAll(searchString, DQLFields.AUTHOR.getForQuery().toUpperCase() + ":", DcpiTagName.AUTHOR.getLuceneField(false) + ":");
      searchString = StringHelper.replaceAll(searchString, DQLFields.SERIES.getForQuery().toUpperCase() + ":", DcpiTagName.SERIES.getLuceneField(false) + ":");
      searchString = StringHelper.replaceAll(searchString, DQLFields.SUBJECT.getForQuery().toUpperCase() + ":", DcpiTagName.SUBJECT.getLuceneField(false) + ":");
      return searchString;
   }

   /**
    * The order matters. after: and before: run after normalizePubYear, so the PUBYEAR ranges they
    * produce are not rewritten again by the case-insensitive pubyear pattern. Reading and interest
    * levels run last, over text already changed by the steps before them.
    */
   String replaceDQLKeywordsWithLucene(String searchString, QueryType queryType) {
      searchString = normalizePubYear(searchString);
      searchString = normalizeLexile(searchString);
      searchString = normalizeCallNumber(searchString);
      searchString = normalizeAfterAndBefore(searchString);
      searchString = normalizeFormat(searchString, queryType);
      searchString = normalizeFountasPinnell(searchString, queryType);
      searchString = normalizeStartsWith(searchString);
      searchString = normalizeReadingAndInterestLevel(searchString);
      return searchString;
   }
   
   /**
    * Rewrites readinglevel: and interestlevel: terms in two passes, the second running over the
    * output of the first. For example, readinglevel:[3.5 TO 5] becomes READING_GRADE_LEVEL:[a TO
    * b], where a and b are the values after makeValidReadingGradeLevel, turned into sort keys with
    * width 3.
    */
   private String normalizeReadingAndInterestLevel(String searchString) {
      //check for reading level
      StringBuilder result = new StringBuilder(searchString.length());
      Matcher m = AdvancedSearchQueryData.REGEX_PATTERN_READING_LEVEL.matcher(searchString);
      int index = 0;
      while (m.find()) {
         result.append(searchString.substring(index, m.start()));
         result.append("READING_GRADE_LEVEL");
         result.append(":");
         // A range needs both brackets and a second value. Without brackets, readinglevel:3 TO 5
         // rewrites only the 3 and leaves TO 5 in the text.
         boolean grouping = (m.group(1) != null && m.group(3) != null && m.group(4) != null);
         if (grouping) {
            result.append("[");
         }
         if (m.group(2) != null) {
            String value = MarcHelper.makeValidReadingGradeLevel(m.group(2));
            result.append(StringHelper.makeSortKeyWithMaxPadding(value, 3));
         }
         if (grouping) {
            result.append(" TO ");
            String value = MarcHelper.makeValidReadingGradeLevel(m.group(3));
            result.append(StringHelper.makeSortKeyWithMaxPadding(value, 3));
            result.append("]");
         }
         // if grouping is true we should replace try and replace the values as well as the [ ] but if grouping is
         // false than end is the just the end of the first group (reading level from)
         int end = (grouping ? m.end() : m.end(2));
         if (searchString.length() > end) {
            result.append(" ");
         }
         index = end;
      }
      // index stays 0 when nothing matched, and the string is returned unchanged. After a match it
      // is positive, because every match starts with the keyword.
      if (index > 0) {
         result.append(searchString.substring(index));
         searchString = result.toString();
         result = new StringBuilder(searchString.length());
         index = 0;
      }
      //check for interest level
      m = AdvancedSearchQueryData.REGEX_PATTERN_INTEREST_LEVEL.matcher(searchString);
      while (m.find()) {
         result.append(searchString.substring(index, m.start()));
         result.append("INTEREST_GRADE_LEVEL");
         result.append(":");
         boolean grouping = (m.group(1) != null && m.group(3) != null && m.group(4) != null);
         if (grouping) {
            result.append("[");
         }
         if (m.group(2) != null) {
            // The query word becomes an index through InterestGradeLevels and is then turned into
            // a sort key of width 2.
            int value = InterestGradeLevels.getInterestGradeLevelIndexFromQueryString(m.group(2).toString());
            result.append(StringHelper.makeSortKeyWithMaxPadding(String.valueOf(value), 2));
         }
         if (grouping) {
            result.append(" TO ");
            int value = InterestGradeLevels.getInterestGradeLevelIndexFromQueryString(m.group(3).toString());
            result.append(StringHelper.makeSortKeyWithMaxPadding(String.valueOf(value), 2));
            result.append("]");
         }
         int end = (grouping ? m.end() : m.end(2));
         if (searchString.length() > end) {
            result.append(" ");
         }
         index = end;
      }
      if (index > 0) {
         result.append(searchString.substring(index));
         searchString = result.toString();
      }
      return searchString;
   }

   /**
    * Rewrites starts-with terms into a field prefix ending in SW: followed by a built key with a
    * trailing *. Pass 1 handles quoted or parenthesized values, so multi-word text stays together;
    * pass 2 then handles single bare words. For example, authorsw:"smith j" becomes authorSW:
    * followed by the key built from smith j and a *.
    */
   private String normalizeStartsWith(String searchString) {
      //check pass 1 for quoted strings
      StringBuilder result = new StringBuilder(searchString.length());
      Matcher m = AdvancedSearchQueryData.REGEX_PATTERN_STARTS_WITH_PASS1.matcher(searchString);
      int index = 0;
      while (m.find()) {
         result.append(searchString.substring(index, m.start()));
         // The field prefix keeps the case the user typed; only the SW: suffix is forced to
         // uppercase.
         result.append(m.group(1)).append("SW:");
         // Both passes give true as the last argument, the same value parseSearchString uses for
         // startwith phrasing.
         String s = MarcHelper.buildKeyForStartsWithSearch(m.group(3), "qfscq", 30, Boolean.valueOf(true));
         if (s.length() > 0) {
            char lastChar = s.charAt(s.length() - 1);
            if (lastChar != '*') {
               s = s + "*";
            }
         }
         result.append(s);
         if (searchString.length() > m.end()) {
            result.append(" ");
         }
         index = m.end();
      }
      if (index > 0) {
         result.append(searchString.substring(index));
         searchString = result.toString();
         result = new StringBuilder(searchString.length());
         index = 0;
      }
      
      // check pass 2 for unquoted strings
      m = AdvancedSearchQueryData.REGEX_PATTERN_STARTS_WITH_PASS2.matcher(searchString);
      while (m.find()) {
         result.append(searchString.substring(index, m.start()));
         result.append(m.group(1)).append("SW:");
         String s = MarcHelper.buildKeyForStartsWithSearch(m.group(2), "qfscq", 30, Boolean.valueOf(true));
         if (s.length() > 0) {
            char lastChar = s.charAt(s.length() - 1);
            if (lastChar != '*') {
               s = s + "*";
            }
         }
         result.append(s);
         if (searchString.length() > m.end()) {
            result.append(" ");
         }
         index = m.end();
      }
      if (index > 0) {
         result.append(searchString.substring(index));
         searchString = result.toString();
      }
      return searchString;
   }

   /**
    * Rewrites fountaspinnell: terms into FOUNTASPINNELL values that are sort keys of width 2, and
    * records the matching display codes in fountasPinnellFrom and fountasPinnellTo. With the
    * service flag or a siteID, each term becomes a pair such as (FOUNTASPINNELL:v OR
    * FOUNTASPINNELLSERVICE:v). For DCPI the terms are removed from the returned text, and only the
    * stored from and to values remain.
    */
   private String normalizeFountasPinnell(String searchString, QueryType queryType) {
      StringBuilder result = new StringBuilder(searchString.length());
      // dcpiResult gets only the text between terms; unlike result, it does not receive the text
      // after the last term.
      StringBuilder dcpiResult = new StringBuilder(searchString.length());
      Matcher m = AdvancedSearchQueryData.REGEX_PATTERN_FOUNTAS_PINNELL.matcher(searchString);
      int index = 0;
      while (m.find()) {
         // Built for every match but appended only when a service or site field applies.
         StringBuilder serviceResult = new StringBuilder();
         result.append(searchString.substring(index, m.start()));
         dcpiResult.append(searchString.substring(index, m.start()));
         if (this.useFountasPinnellService || this.siteID != null) {
            result.append("(");
         }
         result.append("FOUNTASPINNELL");
         serviceResult.append(" OR ");
         if (this.useFountasPinnellService) {
            serviceResult.append("FOUNTASPINNELLSERVICE");
         } else if (this.siteID != null) {
            serviceResult.append("FOUNTASPINNELLEXPIREDSERVICE_" + this.siteID.toString());
         }
         result.append(":");
         serviceResult.append(":");
         boolean grouping = (m.group(1) != null && m.group(3) != null && m.group(4) != null);
         if (grouping) {
            result.append("[");
            serviceResult.append("[");
         }
         // If not grouping then the value is in the group 2 which is odd since it seems that those would be group 1
         // however this takes into account that the first group is an optional group with the [
         if (m.group(2) != null) {
            int value = BibSubfieldTag521.getFountasAndPinnellSortable(m.group(2).toString());
            // The sortable index also selects the display code stored on this object, so parsing a
            // term changes the summary text as well as the query.
            this.fountasPinnellFrom = MarcHelper.fountasPinnellCodes[value];
            result.append(StringHelper.makeSortKeyWithMaxPadding(String.valueOf(value), 2));
            serviceResult.append(StringHelper.makeSortKeyWithMaxPadding(String.valueOf(value), 2));
         }
         if (grouping) {
            result.append(" TO ");
            serviceResult.append(" TO ");

            int value = BibSubfieldTag521.getFountasAndPinnellSortable(m.group(3).toString());
            this.fountasPinnellTo = MarcHelper.fountasPinnellCodes[value];
            result.append(StringHelper.makeSortKeyWithMaxPadding(String.valueOf(value), 2));
            result.append("]");
            serviceResult.append(StringHelper.makeSortKeyWithMaxPadding(String.valueOf(value), 2));
            serviceResult.append("]");
         }
         // if grouping is true we should replace the values as well as the [ ] but if grouping is
         // false than end is just the end of the first group (fountasPinnell from)
         int end = (grouping ? m.end() : m.end(2));
         if (searchString.length() > end) {
            result.append(" ");
            dcpiResult.append(" ");
            serviceResult.append(" ");
         }
         
         // The closing parenthesis comes after the alternate field, so the OR pair forms one group
         // inside the surrounding query.
         if (this.useFountasPinnellService || siteID != null) {
            result.append(serviceResult);
            result.append(")");
         }
         index = end;
      }
      
      if (index > 0) {
         result.append(searchString.substring(index));
         if (queryType == QueryType.DCPI) {
            searchString = dcpiResult.toString();
         } else {
            searchString = result.toString();
         }
      }
      return searchString;
   }

   /**
    * Replaces format:name terms. For a local search each becomes MATERIALTYPE: followed by the bib
    * type number. For DCPI the term is removed and its bib type is stored in materialType, which
    * getAdditionalTermsForDCPIServiceSearch turns into a BIBTYPE term; with several format terms,
    * the last one wins.
    */
   private String normalizeFormat(String searchString, QueryType queryType) {
      StringBuilder result = new StringBuilder(searchString.length());
      
      // The limit phrase is noticed only after position 0. It is removed together with the space
      // before it and sets searchLanvalixShelfOnly.
      if (searchString.indexOf(AdvancedSearchQueryData.LIMIT_TO_FOLLETTE_BOOKS) > 0) {
         this.setSearchLanvalixShelfOnly(true);
         //hacking out the search phrase
         searchString = searchString.replaceAll(" " + AdvancedSearchQueryData.LIMIT_TO_FOLLETTE_BOOKS, "");
      }
      //check for format
      Matcher m = REGEX_PATTERN_FORMAT.matcher(searchString);
      //format can be searched by DCPI or locally
      boolean dcpiSearch = (queryType == QueryType.DCPI);
      int index = 0;
      while (m.find()) {
         result.append(searchString.substring(index, m.start()));
         if (!dcpiSearch) {
            //only append the local view terms if this is a local search
            result.append("MATERIALTYPE");
            result.append(":");
         }
         if (m.group(1) != null)
         {
            int bibType = BibType.getBibTypeFromAlt(m.group(1));
            if (dcpiSearch) {
               // The DCPI path stores the type on this object instead of writing it into the text.
               this.materialType = bibType;
            } else {
               result.append(String.valueOf(bibType));
            }
         }
         if (searchString.length() > m.end() && !dcpiSearch) {
            // if DCPI this material format will be handled later in the process
            result.append(" ");
         }
         index = m.end();
      }
      // For DCPI the text after the last format term is not copied, so only what came before it is
      // returned.
      if (index > 0) {
         if (!dcpiSearch) {
            result.append(searchString.substring(index));
         }
         searchString = result.toString();
      }
      return searchString;
   }

   /**
    * Turns after:Y into PUBYEAR:[Y+1 TO 99999] and before:Y into PUBYEAR:[00000 TO Y-1]. The
    * literal ends are five characters, the same width normalizePubYear uses. For example,
    * after:1999 gives a lower end built from 2000, and before:2000 gives an upper end built from
    * 1999.
    */
   private String normalizeAfterAndBefore(String searchString) {
      StringBuilder result = new StringBuilder(searchString.length());
      Matcher m = REGEX_PATTERN_AFTER.matcher(searchString);
      int index = 0;
      while (m.find()) {
         result.append(searchString.substring(index, m.start()));
         result.append("PUBYEAR");
         result.append(":");
         result.append("[");
         if (m.group(1) != null) {
            // The one-year shift leaves Y itself out of the range. The pattern allows at most five
            // digits, so parseLong cannot overflow.
            long value = Long.parseLong(m.group(1).toString()) + 1;
            result.append(StringHelper.makeSortKeyWithMaxPadding(String.valueOf(value), 5));
         }
         result.append(" TO ");
         result.append("99999");
         result.append("]");
         if (searchString.length() > m.end()) {
            result.append(" ");
         }
         index = m.end();
      }
      if (index > 0) {
         result.append(searchString.substring(index));
         searchString = result.toString();
         result = new StringBuilder(searchString.length());
         index = 0;
      }
      m = REGEX_PATTERN_BEFORE.matcher(searchString);
      while (m.find()) {
         result.append(searchString.substring(index, m.start()));
         result.append("PUBYEAR");
         result.append(":");
         result.append("[");
         result.append("00000");
         result.append(" TO ");
         if (m.group(1) != null) {
            // before:0 gives -1 here, which is then turned into a sort key.
            long value = Long.parseLong(m.group(1).toString()) - 1;
            result.append(StringHelper.makeSortKeyWithMaxPadding(String.valueOf(value), 5));
         }
         result.append("]");
         if (searchString.length() > m.end()) {
            result.append(" ");
         }
         index = m.end();
      }
      if (index > 0) {
         result.append(searchString.substring(index));
         searchString = result.toString();
      }
      return searchString;
   }

   /**
    * Replaces lexilemeasure terms with LEXILEMEASURE values that are sort keys of width 4.
    * returnVal holds the value part so it can be reused for the alternate field. For example, with
    * useLexileService, lexilemeasure:[500 TO 800] becomes (LEXILEMEASURE:[a TO b] OR
    * LEXILEMEASURESERVICE:[a TO b]); with only siteID 7 set, the alternate field is
    * EXPIREDLEXILEMEASURE_7.
    */
   private String normalizeLexile(String searchString) {
      StringBuilder returnVal = null;
      StringBuilder result = new StringBuilder(searchString.length());
      Matcher m = REGEX_PATTERN_LEXILE_MEASURE.matcher(searchString);
      int index = 0;
      while (m.find()) {
         returnVal = new StringBuilder();
         StringBuilder serviceResult = new StringBuilder();
         result.append(searchString.substring(index, m.start()));
         if (this.useLexileService || this.siteID != null) {
            result.append("(");
         }
         result.append("LEXILEMEASURE");
         serviceResult.append(" OR ");
         if (this.useLexileService) {
            serviceResult.append("LEXILEMEASURESERVICE");
         } else if (this.siteID != null) {
            serviceResult.append("EXPIREDLEXILEMEASURE_" + this.siteID.toString());
         }
         returnVal.append(":");
         boolean grouping = (m.group(1) != null && m.group(3) != null && m.group(4) != null);

         if (grouping) {
            returnVal.append("[");
         }

         returnVal.append((m.group(2) == null) ? "" : StringHelper.makeSortKeyWithMaxPadding(m.group(2), 4));
         if (grouping) {
            returnVal.append(" TO ");
            returnVal.append((m.group(3) == null) ? "" : StringHelper.makeSortKeyWithMaxPadding(m.group(3), 4));
            returnVal.append("]");
         }

         // if we are grouping we should replace the values as well as the [ ] but if grouping is
         // false than end is just the end of the first group (lexile from)
         int end = (grouping ? m.end() : m.end(2));
         // The separating space goes into returnVal, so with an alternate field it appears in both
         // halves, inside the parentheses.
         if (searchString.length() > end) {
            returnVal.append(" ");
         }
         
         result.append(returnVal);
         if (this.useLexileService || siteID != null) {
            serviceResult.append(returnVal);
            result.append(serviceResult);
            result.append(")");
         }
         index = end;
      }

      if (index > 0) {
         result.append(searchString.substring(index));
         searchString = result.toString();
      }
      return searchString;
   }

   /**
    * Takes a callnumber range out of the query text and stores its ends in callNumberRangeFrom and
    * callNumberRangeTo, so it is not searched as a term. [ANY] is first turned into the text null,
    * which the checks below read as an open end.
    */
   private String normalizeCallNumber(String searchString) {
      if (!StringHelper.isEmpty(searchString) && searchString.contains("[ANY]")) {
         // replace the '[ANY]' string with null
         searchString = searchString.replace("[ANY]", "null");
      }
      
      // The matcher keeps scanning the text as it was before the removal below, while searchString
      // holds the shortened text. A second callnumber term would overwrite the stored range.
      Matcher m = REGEX_PATTERN_CALL_NUMBER.matcher(searchString);
      while (m.find()) {
         // remove the from to range call number data from the query only when we make a match
         searchString = searchString.replaceAll("callnumber:\\[.*?\\]", "");
         // For example, callnumber:[null TO 600] stores a null From and a To of 600, while
         // callnumber:[500 TO 600] stores 500 and 600 after trimming.
         if (!m.group(1).contains("null")) {
            this.setCallNumberRangeFrom(m.group(1).trim());
         } else {
            this.setCallNumberRangeFrom(null);
         }
         if (!m.group(2).contains("null")) {
            this.setCallNumberRangeTo(m.group(2).trim());
         } else {
            this.setCallNumberRangeTo(null);
         }
         // make sure that these things are ordered correctly according to our default process
         if (CallNumber.requiresSwapping(this.getCallNumberRangeFrom(), this.getCallNumberRangeTo())) {
            String tmp = this.getCallNumberRangeFrom();
            this.setCallNumberRangeFrom(this.getCallNumberRangeTo());
            this.setCallNumberRangeTo(tmp);
         }
      }
      
      return searchString;
   }

   /**
    * Pads pubyear values to sort keys of width 5 under the uppercase PUBYEAR field. For example,
    * pubyear:[1990 TO 2000] becomes PUBYEAR:[a TO b], and pubyear:1995 becomes PUBYEAR: with the
    * key of 1995, keeping the rest of the text.
    */
   private String normalizePubYear(String searchString) {
      StringBuilder result = new StringBuilder(searchString.length());
      Matcher m = REGEX_PATTERN_PUB_YEAR.matcher(searchString);
      int index = 0;
      while (m.find()) {
         result.append(searchString.substring(index, m.start()));
         result.append("PUBYEAR");
         result.append(":");
         boolean grouping = (m.group(1) != null && m.group(3) != null && m.group(4) != null);
         if (grouping) {
            result.append("[");
         }
         result.append((m.group(2) == null) ? "" : StringHelper.makeSortKeyWithMaxPadding(m.group(2), 5));
         if (grouping) {
            result.append(" TO ");
            result.append((m.group(3) == null) ? "" : StringHelper.makeSortKeyWithMaxPadding(m.group(3), 5));
            result.append("]");
         }
         // if grouping is true we should replace the values as well as the [ ] but if grouping is
         // false than end is just the end of the first group (pubYear from)
         index = grouping ? m.end() : m.end(2);
         if (searchString.length() > index) {
            result.append(" ");
         }
      }
      if (index > 0) {
         result.append(searchString.substring(index));
         searchString = result.toString();
      }
      return searchString;
   }

   /**
    * Splits on single spaces into word groups and operators. AND, OR and NOT stand alone, and a
    * leading + or - becomes its own entry before its word. For example, cats AND big dogs gives
    * [cats, AND, big dogs], and +cats -dogs gives [+, cats, -, dogs]. An operator at the start, or
    * two operators in a row, add an empty group before the operator.
    */
   public String[] getTokenListForBasicKeywordSearch(String input) {
      List<String> result = new ArrayList<String>();
      StringBuffer temp = new StringBuffer();
      String input2 = input;
      String[] token = input2.split(" ");
      for (int i = 0; i < token.length; i++) {
         if (token[i].equals("AND") || token[i].equals("OR") || token[i].equals("NOT")) {
            result.add(temp.toString());
            result.add(token[i]);
            temp.setLength(0);
         } else {
            if (token[i].startsWith("+") || token[i].startsWith("-")) {
               if (temp.length() > 0) {
                  result.add(temp.toString());
               }

               result.add(token[i].substring(0, 1));
               temp.setLength(0);
               temp.append(token[i].substring(1));
            } else {
               if (temp.length() > 0) {
                  temp.append(" ");
               }
               temp.append(token[i]);
            }
         }
      }
      if (temp.length() > 0) {
         result.add(temp.toString());
      }
      return result.toArray(new String[0]);
   }

   /**
    * Wraps the text in parentheses after trimming, collapsing whitespace and dropping punctuation
    * not in GOOD_PUNCTUATION. For example, exact phrasing of moby dick gives ("moby dick"). any
    * phrasing drops a leading article and lets KeywordUtil put OR between the terms, and an
    * unknown phrasing gives ().
    */
   public static String formatSearchString(String search, String searchPhrasing) {
      StringBuffer result = new StringBuffer("(");
   
      search = StringHelper.trimEnds(search);
      search = StringHelper.removeExtraWhiteSpace(search);
      // remove all punctuation beside a few 'special' characters
      search = StringHelper.removePunctuation(search, GOOD_PUNCTUATION);
      
      if ("all".equals(searchPhrasing)) {
         result.append(search);
      } else if ("any".equals(searchPhrasing)) {
         search = MarcHelper.removeLeadingArticle(search);
         // Make boolean OR be the default to use to join the terms but still allow users to override that while
         // skipping anything that looks like a field specifier
         result.append(KeywordUtil.insertDefaultBooleanBetweenTerms(search, "OR", true, "marc"));
      } else if ("exact".equals(searchPhrasing)) {
         result.append("\"");
         result.append(search);
         result.append("\"");
      } else if ("startwith".equals(searchPhrasing)) {
         search = StringHelper.removePunctuation(search, new char[] { '*', '?' });
         // Uses the three-argument overload of the key builder. Because of the opening
         // parenthesis, result is never empty when its last character is read.
         result.append(MarcHelper.buildKeyForStartsWithSearch(search, "qfscq", 30));
         char lastChar = result.charAt(result.length() -1);
         if (lastChar != '*') {
            result.append('*');
         }
      }
   
      result.append(")");
      return result.toString();
   }
   
   /**
    * Resets the row terms, the reading program, material type, publication year, lexile,
    * fountasPinnell, grade level, award and circulation limits. andOrNot1 and andOrNot2,
    * subMaterialType, the call number range and the site, media and client fields keep their
    * values.
    */
   public void clear() {
      this.search1 = "";
      this.search2 = "";
      this.search3 = "";
      this.searchType1 = 0;
      this.searchType2 = 0;
      this.searchType3 = 0;
      this.searchPhrasing1 = "all";
      this.searchPhrasing2 = "all";
      this.searchPhrasing3 = "all";
      
      this.readingProgramSearchType = READING_PROGRAM_NONE;
      this.readingProgramLevelFrom = 0;
      this.readingProgramLevelTo = 0;
      this.readingProgramPointValueFrom = 0;
      this.readingProgramPointValueTo = 0;
      
      this.materialType = 0;
      
      this.pubYear = null;
      this.pubYearRange = PUB_YEAR_RANGE_ANY;
      
      this.lexileMeasureFrom = null;
      this.lexileMeasureTo = null;
      this.lexileCode = LEXILE_RANGE_CODE_ANY;
      
      this.fountasPinnellFrom = null;
      this.fountasPinnellTo = null;
      
      this.interestGradeLevelFrom = InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL;
      this.interestGradeLevelTo = InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL;
      this.readingGradeLevelFrom = null;
      this.readingGradeLevelTo = null;
      
      this.awardGroupID = null;
      this.awardNameID = null;;
      this.circTypeIDs = null;
      
      this.canSeeHiddenCopies = false;
   }
   
   /**
    * Some searches would return all titles as a result when only the limiting params asked for that result
    */
   public boolean isEmpty() {
      // Reading grade levels, subMaterialType and the operators are not part of this test.
      // awardGroupID counts as set even when it is -1, unlike in the display code.
      boolean result = false;
      if (StringHelper.isEmpty(search1)
            && StringHelper.isEmpty(search2)
            && StringHelper.isEmpty(search3)
            && readingProgramSearchType == READING_PROGRAM_NONE
            && materialType == 0
            && pubYear == null
            && this.awardGroupID == null
            && this.awardNameID == null
            && pubYearRange == PUB_YEAR_RANGE_ANY
            && lexileMeasureFrom == null 
            && lexileMeasureTo == null 
            && lexileCode == LEXILE_RANGE_CODE_ANY
            && this.fountasPinnellFrom == null
            && this.fountasPinnellTo == null
            && InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(interestGradeLevelFrom)
            && InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(interestGradeLevelTo) 
            && StringHelper.isEmpty(callNumberRangeFrom)
            && StringHelper.isEmpty(callNumberRangeTo)
            && (circTypeIDs == null || circTypeIDs.isEmpty())) {
         result = true;
      }
      return result;
   }
   
   /**
    * Narrower than isEmpty: it checks only the terms and the level-style limits, ignoring material
    * type, years, awards, circulation types and call numbers. For interest levels it accepts null
    * as well as UNLIMITED.
    */
   public boolean isEmptySearchStrings() {
      boolean result = false;
      if (StringHelper.isEmpty(search1)
            && StringHelper.isEmpty(search2)
            && StringHelper.isEmpty(search3)
            && lexileMeasureFrom == null 
            && lexileMeasureTo == null 
            && this.fountasPinnellFrom == null
            && this.fountasPinnellTo == null
            && (this.interestGradeLevelFrom == null || 
               InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(this.interestGradeLevelFrom))
            && (this.interestGradeLevelTo == null || 
               InterestGradeLevels.UNLIMITED_INTEREST_GRADE_LEVEL.equals(this.interestGradeLevelTo))
            && this.readingGradeLevelFrom == null
            && this.readingGradeLevelTo == null
            && this.lexileCode == LEXILE_RANGE_CODE_ANY) {
         result = true;
      }
      return result;
   }
   
   /**
    * Returns the LEXILE_RANGE_CODES entry for codes 0 to 7 and null for any other value. Entries
    * after the first end in a space, so 1 gives "BR ".
    */
   public static String getLexileCodeDisplayable(int lexileCode) {
      String result = null;
      
      // you should fix this test as well when you add more codes; see LEXILE_RANGE_CODES for interesting values
      if (lexileCode > LEXILE_RANGE_CODE_NONE && lexileCode <= LEXILE_RANGE_CODE_GN) {
         result = LEXILE_RANGE_CODES[lexileCode];
      }

      return result;
   }
   
   /**
    * Returns the first index whose entry starts with the given text, so BR matches "BR " at index
    * 1. Text that matches no entry gives LEXILE_RANGE_CODE_NONE, and a null argument makes
    * startsWith throw.
    */
   public static int getLexileCode(String lexileCodeDisplayable) {
      int result = LEXILE_RANGE_CODE_NONE;
      
      for (int i = 0; i < LEXILE_RANGE_CODES.length; i++) {
         if (LEXILE_RANGE_CODES[i].startsWith(lexileCodeDisplayable)) {
            result = i;
            break;
         }
      }
      
      return result;
   }

   /**
    * Summary of the rows and limits with no wrapping message key around the rows.
    */
   public String getSearchTermDisplayableOnly() {
      return getSearchTermDisplayableOnly(null);
   }

   /**
    * Builds the user-facing summary. The rows are joined with their operator words and optionally
    * wrapped by the message for searchPhrasingKey, then one sentence is added for each active
    * limit in a fixed order. Each limit section adds a separating space first, but only when text
    * is already present.
    */
   public String getSearchTermDisplayableOnly(String searchPhrasingKey) {
      StringBuilder results = new StringBuilder();
      
      StringBuilder phraseString = new StringBuilder();
      if (!StringHelper.isEmpty(search1)) {
         phraseString.append(createSearchDisplayable(search1, searchPhrasing1));
      }
      
      if (!StringHelper.isEmpty(search2)) {
         if (phraseString.length() > 0) {
            // dumpBoolean adds no spacing, but each displayable row begins with a space, so the
            // result reads as a space, the operator word, a space and the next row.
            phraseString.append(" ").append(dumpBoolean(andOrNot1));
         }
         phraseString.append(createSearchDisplayable(search2, searchPhrasing2));
      }
      
      if (!StringHelper.isEmpty(search3)) {
         if (phraseString.length() > 0) {
            phraseString.append(" ").append(dumpBoolean(andOrNot2));
         }
         phraseString.append(createSearchDisplayable(search3, searchPhrasing3));
      }
      
      // With a key, the trimmed phrase goes through MessageHelper. When no row has text, the key
      // is not used at all and only the limit sections appear.
      if (searchPhrasingKey != null) {
         if (phraseString.length() > 0 ) {
            results.append(MessageHelper.formatMessage(searchPhrasingKey, phraseString.toString().trim()));
         }
      } else {
         results.append(phraseString.toString());
      }
      
      if (readingProgramSearchType != READING_PROGRAM_NONE) {
         if (results.length() > 0) {
            results.append(" ");
         }
         
         // The stored longs become display strings through QuizReadingLevel and QuizPointValue;
         // only AR and RC produce a sentence.
         QuizReadingLevel readingValueFrom = new QuizReadingLevel(readingProgramLevelFrom);
         QuizReadingLevel readingValueTo = new QuizReadingLevel(readingProgramLevelTo);
         QuizPointValue pointValueFrom = new QuizPointValue(readingProgramPointValueFrom);
         QuizPointValue pointValueTo = new QuizPointValue(readingProgramPointValueTo);
         
         if (readingProgramSearchType == READING_PROGRAM_AR) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedArLevel0To1PointValue2To3", 
               readingValueFrom.getAsString(), readingValueTo.getAsString(), pointValueFrom.getAsString(),
               pointValueTo.getAsString()));
         } else if (readingProgramSearchType == READING_PROGRAM_RC) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedRcLevel0To1PointValue2To3", 
               readingValueFrom.getAsString(), readingValueTo.getAsString(), pointValueFrom.getAsString(), 
               pointValueTo.getAsString()));
         }
      }
      
      // The prefix from LEXILE_RANGE_CODES is joined directly to each number. For example,
      // lexileCode 1 with from 200 and to 400 gives BR 200 and BR 400. lexileCode must be a valid
      // index into that array.
      if (lexileCode != LEXILE_RANGE_CODE_ANY || lexileMeasureFrom != null || lexileMeasureTo != null) {
         if (results.length() > 0) {
            results.append(" ");
         }
         
         if (lexileMeasureFrom != null && lexileMeasureTo != null) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedLexilesFrom0To1", 
               LEXILE_RANGE_CODES[lexileCode] + lexileMeasureFrom.toString(), LEXILE_RANGE_CODES[lexileCode] + lexileMeasureTo.toString()));
            
         } else if (lexileMeasureFrom != null && lexileMeasureTo == null) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedLexiles0OrGreater", 
               LEXILE_RANGE_CODES[lexileCode] + lexileMeasureFrom.toString()));

         } else if (lexileMeasureFrom == null && lexileMeasureTo != null) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedLexiles0OrLess", 
               LEXILE_RANGE_CODES[lexileCode] + lexileMeasureTo.toString()));

         } else {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedLexilesWithPrefixOf0", 
               LEXILE_RANGE_CODES[lexileCode].trim()));
         }
      }
      
      if (fountasPinnellFrom != null || fountasPinnellTo != null) {
         if (results.length() > 0) {
            results.append(" ");
         }
         
         // Each combination of set ends picks its own message. With neither end set, this section
         // is not entered.
         if (fountasPinnellFrom != null && fountasPinnellTo != null) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedFountasPinnellFrom0To1", 
               fountasPinnellFrom.toString(), fountasPinnellTo.toString()));
            
         } else if (fountasPinnellFrom != null && fountasPinnellTo == null) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedFountasPinnell0OrGreater", 
               fountasPinnellFrom.toString()));

         } else if (fountasPinnellFrom == null && fountasPinnellTo != null) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedFountasPinnell0OrLess",
               fountasPinnellTo.toString()));
         }
      }
      
      // Both pubYear and a range other than ANY are needed, because getPubYearRangeText formats
      // pubYear.
      if (this.pubYear != null && pubYearRange != PUB_YEAR_RANGE_ANY) {
         if (results.length() > 0) {
            results.append(" ");
         }
         results.append(this.getPubYearRangeText(pubYearRange));
      }
      
      // The BibType lookups may throw BaseException. It is logged and the material sentence is
      // skipped, though the separating space has already been added.
      if (materialType != 0) {
         if (results.length() > 0) {
            results.append(" ");
         }

         try {
            if (!StringHelper.isEmpty(this.subMaterialTypeCaption)) {
               results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_LimitedTo01", BibType.getBibTypeShortDescription(materialType),
                  this.subMaterialTypeCaption));
            } else if (this.searchLanvalixShelfOnly) {
               String materialTypeString = null;
               // Under the searchLanvalixShelfOnly limit, two material types get fixed captions;
               // all others use the bib type description.
               if (this.materialType == 4) {
                  materialTypeString = "Lanvalix eBooks";
               } else if (this.materialType == 16) {
                  materialTypeString = "Lanvalix Audiobooks";
               } else {
                  materialTypeString = BibType.getBibTypeShortDescription(materialType);
               }
               results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_LimitedTo0",materialTypeString));
            } else {
               results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_LimitedTo0",BibType.getBibTypeShortDescription(materialType)));
            }
         } catch (BaseException ex) {
            logger.error("Invalid material type: " + materialType, ex);
         }
      }

      // -1 means no award for either id. The names come from two database lookups on each call,
      // through getAwardGroupName and getAwardName.
      if (awardGroupID != null && awardGroupID.longValue() != -1) {
         if (results.length() > 0) {
            results.append(" ");
         }

         try {
            if (awardNameID != null && awardNameID.longValue() != -1) {
               results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedAwardWinner01",
                  AdvancedSearchQueryData.getAwardGroupName(awardGroupID),
                  AdvancedSearchQueryData.getAwardName(awardNameID)));
            } else {
               results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedAwardWinner0",
                  AdvancedSearchQueryData.getAwardGroupName(awardGroupID)));
            }
         } catch (BaseException ex) {
            logger.error("Invalid award information: AwardGroupID: " + awardGroupID + ", AwardNameID: " + awardNameID,ex);
         }
      }
      
      if (readingGradeLevelFrom != null || readingGradeLevelTo != null) {
         if (results.length() > 0) {
            results.append(" ");
         }
         if (readingGradeLevelFrom != null && readingGradeLevelTo != null) {
             results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedReadingLevel0To1",
                readingGradeLevelFrom.toString(), readingGradeLevelTo.toString()));
          } else if (readingGradeLevelFrom != null && readingGradeLevelTo == null) {
             results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedReadingLevel0OrGreater",
                readingGradeLevelFrom.toString()));
          } else if (readingGradeLevelFrom == null && readingGradeLevelTo != null) {
             results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedReadingLevel0OrLess",
                readingGradeLevelTo.toString()));
          }
      }
      
      // Interest level text is added only when both ends are set.
      if (InterestGradeLevels.isInterestGradeLevelSet(interestGradeLevelFrom)
         || InterestGradeLevels.isInterestGradeLevelSet(interestGradeLevelTo)) {
         if (results.length() > 0) {
            results.append(" ");
         }
         if (InterestGradeLevels.isInterestGradeLevelSet(interestGradeLevelFrom)
            && InterestGradeLevels.isInterestGradeLevelSet(interestGradeLevelTo)) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedInterestLevel0To1",
               InterestGradeLevels.getInterestGradeLevelDisplayable(interestGradeLevelFrom),
               InterestGradeLevels.getInterestGradeLevelDisplayable(interestGradeLevelTo)));
         }
      }
      
      if (circTypeIDs != null && circTypeIDs.size() > 0) {
         if (results.length() > 0) {
            results.append(" ");
         }

         // Each id is resolved to its description through CircType.findByPrimaryKey. The names are
         // sorted before MessageHelper.formatEnumeration joins them, so their order need not
         // follow the id list.
         List circTypeNames = new ArrayList();
         for (Iterator iter = circTypeIDs.iterator(); iter.hasNext(); ) {
            Long circTypeID = (Long) iter.next();
            try {
               circTypeNames.add(CircType.findByPrimaryKey(circTypeID).getCircTypeDescription());
            } catch (FinderException ex) {
               // The selected CircType might have been deleted.
               circTypeNames.add(MessageHelper.formatMessage("AdvancedSearchQueryData_CirculationTypeDeleted"));
               logger.warn("Invalid circulation type: " + circTypeID);
            }
         }

         Collections.sort(circTypeNames);
         results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_LimitedToCirculationTypes0",
            MessageHelper.formatEnumeration(circTypeNames)));
      }
      
      // When one end is empty, the range is shown as an open-ended comparison against the other
      // end.
      if (!StringHelper.isEmpty(callNumberRangeFrom) || !StringHelper.isEmpty(callNumberRangeTo)) {
         if (results.length() > 0) {
            results.append(" ");
         }
         
         if (StringHelper.isEmpty(callNumberRangeFrom)) {
            // callNumberRangeTo is not empty
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedCallNumbersLessThan0",
               callNumberRangeTo));
         } else if (StringHelper.isEmpty(callNumberRangeTo)) {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedCallNumbersGreaterThan0",
               callNumberRangeFrom));
         } else {
            results.append(MessageHelper.formatMessage("AdvancedSearchQueryData_SearchedCallNumbersBetween0And1",
               callNumberRangeFrom, callNumberRangeTo));
         }
      }
      
      return results.toString();
   }
   
   /**
    * Opens a PooledConnection, reads one string with DbUtil.getQueryString and closes the
    * connection in finally, even when the query fails. An SQLException is logged and rethrown
    * wrapped in BaseException.
    */
   public static String getAwardGroupName(Long awardGroupID) throws BaseException {
      String retval = null;
      
      Connection conn = null;
      try {
         conn = new PooledConnection();
         retval = DbUtil.getQueryString(conn, "SELECT GroupName FROM AwardGroup WHERE AwardGroupID = "
            + awardGroupID);
      } catch (SQLException ex) {
         logger.error("Could not get AwardGroupName for AwardGroupID: " + awardGroupID);
         throw new BaseException("Could not get AwardGroupName for AwardGroupID: " + awardGroupID, ex);
      } finally {
         DbUtil.closeNoThrow(conn);
      }
   
      return retval;
   }
   
   /**
    * Same connection handling as getAwardGroupName, reading one name from the AwardName table.
    */
   public static String getAwardName(Long awardNameID) throws BaseException {
      String retval = null;
      
      Connection conn = null;
      try {
         conn = new PooledConnection();
         retval = DbUtil.getQueryString(conn, "SELECT AwardName FROM AwardName WHERE AwardNameID = " + awardNameID);
      } catch (SQLException ex) {
         logger.error("Could not get AwardName for AwardNameID: " + awardNameID);
         throw new BaseException("Could not get AwardName for AwardNameID: " + awardNameID, ex);
      } finally {
         DbUtil.closeNoThrow(conn);
      }
      return retval;
   }

   /**
    * Picks the "searched for" wrapper when any row has text. Otherwise the other key is passed,
    * but with an empty phrase it is not used.
    */
   public String getSearchDisplayable() {
      String results = null;
      
      boolean searchTermsPresent = !StringHelper.isEmpty(search1) ||
      !StringHelper.isEmpty(search2) ||
      !StringHelper.isEmpty(search3);
      
      if (searchTermsPresent) {
         results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_SearchedFor0");
      } else {
         results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_Searched0");
      }

      return results;
   }
   
   /**
    * The wrapper key depends only on searchType1, even when rows 2 and 3 use other types. Types
    * after NOTE fall back to the generic keys.
    */
   public String getSearchHistoryDisplayable() {
      String results = null;
      
      boolean searchTermsPresent = !StringHelper.isEmpty(search1) ||
      !StringHelper.isEmpty(search2) ||
      !StringHelper.isEmpty(search3);
      
      switch (searchType1) {
      case POWER_SEARCH_TYPE_KEYWORD:
         if (searchTermsPresent) {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_KeywordSearchFor0");
         } else {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_KeywordSearch0");
         }
         break;
      case POWER_SEARCH_TYPE_TITLE:
         if (searchTermsPresent) {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_TitleSearchFor0");
         } else {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_TitleSearch0");
         }
         break;
      case POWER_SEARCH_TYPE_AUTHOR:
         if (searchTermsPresent) {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_AuthorSearchFor0");
         } else {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_AuthorSearch0");
         }
         break;
      case POWER_SEARCH_TYPE_SUBJECT:
         if (searchTermsPresent) {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_SubjectSearchFor0");
         } else {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_SubjectSearch0");
         }
         break;
      case POWER_SEARCH_TYPE_SERIES:
         if (searchTermsPresent) {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_SeriesSearchFor0");
         } else {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_SeriesSearch0");
         }
         break;         
      case POWER_SEARCH_TYPE_NOTE:
         if (searchTermsPresent) {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_NoteSearchFor0");
         } else {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_NoteSearch0");
         }
         break;

      default:
         if (searchTermsPresent) {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_SearchedFor0");
         } else {
            results = getSearchTermDisplayableOnly("AdvancedSearchQueryData_Searched0");
         }         
      }
      
      return results;
   }
   
   /**
    * Elementary mode shows a row in quotes and the normal mode in parentheses. Both forms begin
    * with a space, which the operator joining relies on.
    */
   private String createSearchDisplayable(String search, String searchPhrasing) {
      StringBuffer results = new StringBuffer();

      if (isElementaryMode()) {    
         results.append(" \"" + formatSearchText(searchPhrasing, search) + "\"");
      } else {
         results.append(" (" + formatSearchText(searchPhrasing, search) + ")");
      }
      
      return results.toString();
   }
   
   /**
    * Display-only form of the phrasing rules in formatSearchString, without the outer parentheses.
    * startwith just appends a * instead of building a key, so an empty term shows as *.
    */
   private String formatSearchText(String option, String term) {
   
      StringBuffer result = new StringBuffer(1024);
      
      term = StringHelper.trimEnds(term);
      term = StringHelper.removeExtraWhiteSpace(term);
      // since this is used to convert text to display to the user we may as well clean the punctuation
      term = StringHelper.removePunctuation(term, GOOD_PUNCTUATION);
      
      if ("all".equals(option)) {
         result.append(term);
      } else if ("any".equals(option)) {
         term = MarcHelper.removeLeadingArticle(term);
         // Make boolean OR be the default to use to join the terms but still allow users to override that while
         // skipping anything that looks like a field specifier
         result.append(KeywordUtil.insertDefaultBooleanBetweenTerms(term, "OR", true, "marc"));
      } else if ("exact".equals(option)) {
         result.append("\"").append(term).append("\"");
      } else if ("startwith".equals(option)) {
         result.append(term);
         if (result.length() == 0 || result.charAt(result.length() -1) != '*') {
            result.append('*');
         }
      }
      
      return result.toString();
   }
   
   /**
    * Writes the state as an fscdoc element, with the three SEARCH elements alternating with the
    * two BOOLEAN elements, which is the order unpackVisualSearchXML reads them in. Null Integer
    * fields such as pubYear are written as the text null, which the reader turns back into null.
    * Every element written here has a matching read in unpackVisualSearchXML.
    */
   public String makeXMLKeywordData() {
   
      StringBuffer sb = new StringBuffer("<fscdoc>");
      sb.append(makeXMLSearchTag(searchType1, search1, searchPhrasing1));
      sb.append(makeXMLBooleanTag(andOrNot1));
      sb.append(makeXMLSearchTag(searchType2, search2, searchPhrasing2));
      sb.append(makeXMLBooleanTag(andOrNot2));
      sb.append(makeXMLSearchTag(searchType3, search3, searchPhrasing3));
      
      // SITE_TYPE and the media values are appended without XML.filterXMLData, as are the
      // one-search database entries and the circulation type ids.
      sb.append("<").append("SITE_TYPE").append(">").append(this.siteTypeID).
         append("</").append("SITE_TYPE").append(">");
      
      if (this.siteID != null) {
         sb.append("<").append("SITE_ID").append(">").append(this.siteID).
            append("</").append("SITE_ID").append(">");
      }
      
      if (this.mediaSearch != null) {
         sb.append("<").append("MEDIASEARCHTYPE").append(">").append(this.mediaSearch.getType()).
            append("</").append("MEDIASEARCHTYPE").append(">");
         if (this.mediaSearch.getSiteID() != null) {
            sb.append("<").append("MEDIASEARCHSITEID").append(">").append(this.mediaSearch.getSiteID()). 
               append("</").append("MEDIASEARCHSITEID").append(">");
         }
      }
      
      sb.append("<").append("RPLFROM").append(">");
      sb.append(XML.filterXMLData("" + readingProgramLevelFrom));
      sb.append("</").append("RPLFROM").append(">");

      sb.append("<").append("RPLTO").append(">");
      sb.append(XML.filterXMLData("" + readingProgramLevelTo));
      sb.append("</").append("RPLTO").append(">");
      
      sb.append("<").append("RPPVFROM").append(">");
      sb.append(XML.filterXMLData("" + readingProgramPointValueFrom));
      sb.append("</").append("RPPVFROM").append(">");

      sb.append("<").append("RPPVTO").append(">");
      sb.append(XML.filterXMLData("" + readingProgramPointValueTo));
      sb.append("</").append("RPPVTO").append(">");
      
      sb.append("<").append("RPTYPE").append(">");
      sb.append(XML.filterXMLData("" + readingProgramSearchType));
      sb.append("</").append("RPTYPE").append(">");
      
      sb.append("<").append("MATERIALTYPE").append(">");
      sb.append(XML.filterXMLData("" + materialType));
      sb.append("</").append("MATERIALTYPE").append(">");
      
      sb.append("<").append("MATERIALSUBTYPE").append(">");
      sb.append(XML.filterXMLData("" + subMaterialType));
      sb.append("</").append("MATERIALSUBTYPE").append(">");
      
      sb.append("<").append("SEARCHONLYFOLLETTEBOOKS").append(">");
      sb.append(XML.filterXMLData("" + searchLanvalixShelfOnly));
      sb.append("</").append("SEARCHONLYFOLLETTEBOOKS").append(">");
      
      sb.append("<").append("PUBYEAR").append(">");
            sb.append(XML.filterXMLData("" + pubYear));
            sb.append("</").append("PUBYEAR").append(">");
      
      sb.append("<").append("PUBYEARRANGE").append(">");
      sb.append(XML.filterXMLData("" + pubYearRange));
      sb.append("</").append("PUBYEARRANGE").append(">");
      
      sb.append("<").append("LEXILECODE").append(">");
      sb.append(XML.filterXMLData("" + lexileCode));
      sb.append("</").append("LEXILECODE").append(">");
      
      sb.append("<").append("LEXILEFROM").append(">");
      sb.append(XML.filterXMLData("" + lexileMeasureFrom));
      sb.append("</").append("LEXILEFROM").append(">");
      
      sb.append("<").append("LEXILETO").append(">");
      sb.append(XML.filterXMLData("" + lexileMeasureTo));
      sb.append("</").append("LEXILETO").append(">");
      
      // Both fountasPinnell elements are written when either end is set; a missing end is written
      // as empty text.
      if (this.fountasPinnellFrom != null || this.fountasPinnellTo != null) {
         sb.append("<").append("FOUNTASPINNELLFROM").append(">");
         sb.append(XML.filterXMLData("" + (this.fountasPinnellFrom != null ? this.fountasPinnellFrom : "")));
         sb.append("</").append("FOUNTASPINNELLFROM").append(">");
      
         sb.append("<").append("FOUNTASPINNELLTO").append(">");
         sb.append(XML.filterXMLData("" + (this.fountasPinnellTo != null ? this.fountasPinnellTo : "")));
         sb.append("</").append("FOUNTASPINNELLTO").append(">");
      }
      
      // The getter is written rather than the private flag, so a set reading program type reads
      // back as true.
      sb.append("<").append("VSREADINGPROGRAMWANTED").append(">");
      sb.append(XML.filterXMLData(String.valueOf(this.isVsReadingProgramSearchWanted())));
      sb.append("</").append("VSREADINGPROGRAMWANTED").append(">");
      
      sb.append("<").append("USEONESEARCH").append(">");
      sb.append(XML.filterXMLData(String.valueOf(this.useOneSearch)));
      sb.append("</").append("USEONESEARCH").append(">");
      
      if (this.selectedOneSearchDatabases != null) {
         sb.append("<").append("ONESEARCHDATABASES").append(">");
         for (Iterator iter = this.selectedOneSearchDatabases.iterator(); iter.hasNext(); ) {
            sb.append("<").append("ONESEARCHSELECTEDDATABASE").append(">");
            sb.append(iter.next());
            sb.append("</").append("ONESEARCHSELECTEDDATABASE").append(">");
         }
         sb.append("</").append("ONESEARCHDATABASES").append(">");
      }
      
      if (this.awardGroupID != null) {
         sb.append("<").append("AWARDSGROUPID").append(">");
         sb.append(XML.filterXMLData("" + awardGroupID));
         sb.append("</").append("AWARDSGROUPID").append(">");
         
         if (this.awardNameID != null) {
            sb.append("<").append("AWARDSNAMEID").append(">");
            sb.append(XML.filterXMLData("" + awardNameID));
            sb.append("</").append("AWARDSNAMEID").append(">");
         }
      }
      
      if (circTypeIDs != null && !circTypeIDs.isEmpty()) {
         sb.append("<").append("CIRCTYPES").append(">");
         for (Iterator iter = this.circTypeIDs.iterator(); iter.hasNext(); ) {
            Long circTypeID = (Long) iter.next();
            sb.append("<").append("CIRCTYPE").append(">");
            sb.append(circTypeID);
            sb.append("</").append("CIRCTYPE").append(">");
         }
         sb.append("</").append("CIRCTYPES").append(">");
      }
      
      if (this.callNumberRangeFrom != null) {
         sb.append("<").append("CALLNUMBERRANGEFROM").append(">");
         sb.append(XML.filterXMLData("" + callNumberRangeFrom));
         sb.append("</").append("CALLNUMBERRANGEFROM").append(">");
      }
      if (this.callNumberRangeTo != null) {
         sb.append("<").append("CALLNUMBERRANGETO").append(">");
         sb.append(XML.filterXMLData("" + callNumberRangeTo));
         sb.append("</").append("CALLNUMBERRANGETO").append(">");
      }
      
      // Grade levels are written only when both ends are present. Interest levels default to
      // UNLIMITED rather than null, so they are written unless a caller has set one to null.
      if (this.readingGradeLevelFrom != null && readingGradeLevelTo != null) {
            sb.append("<").append("READINGGRADELEVELFROM").append(">");
            sb.append(XML.filterXMLData("" + readingGradeLevelFrom));
            sb.append("</").append("READINGGRADELEVELFROM").append(">");
            sb.append("<").append("READINGGRADELEVELTO").append(">");
            sb.append(XML.filterXMLData("" + readingGradeLevelTo));
            sb.append("</").append("READINGGRADELEVELTO").append(">");
      }
      
      if (this.interestGradeLevelFrom != null && interestGradeLevelTo != null) {
            sb.append("<").append("INTERESTGRADELEVELFROM").append(">");
            sb.append(XML.filterXMLData("" + interestGradeLevelFrom));
            sb.append("</").append("INTERESTGRADELEVELFROM").append(">");
            sb.append("<").append("INTERESTGRADELEVELTO").append(">");
            sb.append(XML.filterXMLData("" + interestGradeLevelTo));
            sb.append("</").append("INTERESTGRADELEVELTO").append(">");
      }
      
      sb.append("</fscdoc>");

      return sb.toString();
   }
   
   
   
   /**
    * Writes the operator number; for example, 2 for NOT gives <BOOLEAN>2</BOOLEAN>.
    */
   public static String makeXMLBooleanTag(int booleanType) {
      StringBuffer sb = new StringBuffer();
   
      sb.append("<");
      sb.append("BOOLEAN");
      sb.append(">");
      sb.append(booleanType);
      sb.append("</");
      sb.append("BOOLEAN");
      sb.append(">");
   
      return sb.toString();
   }
   
   /**
    * Writes <SEARCH> with <TYPE>, <TERM> and <PHRASING> children. Only the term goes through
    * XML.filterXMLData; the type number and phrasing are written as they are.
    */
   public static String makeXMLSearchTag(int searchType, String search, String searchPhrasing) {
      StringBuffer sb = new StringBuffer();
   
      sb.append("<SEARCH>");
      sb.append("<TYPE>").append(searchType).append("</TYPE>");
      sb.append("<TERM>").append(XML.filterXMLData(search)).append("</TERM>");
      sb.append("<PHRASING>").append(searchPhrasing).append("</PHRASING>");
      sb.append("</SEARCH>");
   
      return sb.toString();
   }
   
   /**
    * Builds a new object from makeXMLKeywordData output, starting from field defaults, so missing
    * elements keep those defaults and a null input returns a default object. Numbers are parsed
    * with the Integer and Long constructors and parse methods, so a malformed number throws
    * NumberFormatException out of this method.
    */
   public static AdvancedSearchQueryData unpackVisualSearchXML(String searchText) {
   
      StringBuffer buffer = new StringBuffer();
      StringBuffer newBuffer = new StringBuffer();
      AdvancedSearchQueryData searchStuff = new AdvancedSearchQueryData();
      
      if (searchText != null) {
         // The three SEARCH lookups and the two BOOLEAN lookups share this Offset, which lets the
         // repeated SEARCH lookups reach the second and third elements. Every other element is
         // looked up in the whole text.
         Offset offset = new Offset();
         if (XML.getElementBody(searchText, "SEARCH", buffer, offset)) {
            // TYPE, TERM and PHRASING are read from inside the current SEARCH body. A missing
            // child leaves that row's default in place.
            if (XML.getElementBody(buffer.toString(), "TYPE", newBuffer)) {
               searchStuff.searchType1 = new Integer(newBuffer.toString()).intValue();
            }
            if (XML.getElementBody(buffer.toString(), "TERM", newBuffer)) {
               searchStuff.search1 = XML.unfilterXMLData(newBuffer.toString());
            }
            if (XML.getElementBody(buffer.toString(), "PHRASING", newBuffer)) {
               searchStuff.searchPhrasing1 = newBuffer.toString();
            }
         }
   
         if (XML.getElementBody(searchText, "BOOLEAN", buffer, offset)) {
            searchStuff.andOrNot1 = new Integer(buffer.toString()).intValue();
         }
   
         if (XML.getElementBody(searchText, "SEARCH", buffer, offset)) {
            if (XML.getElementBody(buffer.toString(), "TYPE", newBuffer)) {
               searchStuff.searchType2 = new Integer(newBuffer.toString()).intValue();
            }
            if (XML.getElementBody(buffer.toString(), "TERM", newBuffer)) {
               searchStuff.search2 = XML.unfilterXMLData(newBuffer.toString());
            }
            if (XML.getElementBody(buffer.toString(), "PHRASING", newBuffer)) {
               searchStuff.searchPhrasing2 = newBuffer.toString();
            }
         }
   
         if (XML.getElementBody(searchText, "BOOLEAN", buffer, offset)) {
            searchStuff.andOrNot2 = new Integer(buffer.toString()).intValue();
         }
   
         if (XML.getElementBody(searchText, "SEARCH", buffer, offset)) {
            if (XML.getElementBody(buffer.toString(), "TYPE", newBuffer)) {
               searchStuff.searchType3 = new Integer(newBuffer.toString()).intValue();
            }
            if (XML.getElementBody(buffer.toString(), "TERM", newBuffer)) {
               searchStuff.search3 = XML.unfilterXMLData(newBuffer.toString());
            }
            if (XML.getElementBody(buffer.toString(), "PHRASING", newBuffer)) {
               searchStuff.searchPhrasing3 = newBuffer.toString();
            }
         }
         
         if (XML.getElementBody(searchText, "SITE_TYPE", buffer)) {
            searchStuff.siteTypeID = new Long(Long.parseLong(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "SITE_ID", buffer)) {
            searchStuff.siteID = new Long(Long.parseLong(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "MEDIASEARCHTYPE", buffer)) {
            int msoType = Integer.parseInt(buffer.toString());
            MediaSearchOptions mso = MediaSearchOptions.getNoMediaSearch();
            // Type 2 without a MEDIASEARCHSITEID, and any type other than 1 or 2, keep the
            // no-media-search default.
            switch (msoType) {
            case 1: // district
               mso = MediaSearchOptions.getDistrictMediaSearch();
               break;
               
            case 2: // site
               if (XML.getElementBody(searchText, "MEDIASEARCHSITEID", buffer)) {
                  mso = MediaSearchOptions.getSiteMediaSearch(new Long(Long.parseLong(buffer.toString())));
               }
               break;
            }
            searchStuff.mediaSearch = mso;
         }
         
         if (XML.getElementBody(searchText, "RPTYPE", buffer)) {
            searchStuff.readingProgramSearchType =
               Integer.parseInt(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "RPLFROM", buffer)) {
            searchStuff.readingProgramLevelFrom =
               Long.parseLong(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "RPLTO", buffer)) {
            searchStuff.readingProgramLevelTo =
               Long.parseLong(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "RPPVFROM", buffer)) {
            searchStuff.readingProgramPointValueFrom =
               Long.parseLong(XML.unfilterXMLData(buffer.toString()));
         }
   
         if (XML.getElementBody(searchText, "RPPVTO", buffer)) {
            searchStuff.readingProgramPointValueTo =
               Long.parseLong(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "MATERIALTYPE", buffer)) {
            searchStuff.materialType =
               Integer.parseInt(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "MATERIALSUBTYPE", buffer)) {
            searchStuff.subMaterialType =
               Integer.parseInt(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "SEARCHONLYFOLLETTEBOOKS", buffer)) {
            searchStuff.searchLanvalixShelfOnly =
               Boolean.parseBoolean(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "PUBYEAR", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            // The literal null matches how makeXMLKeywordData writes a null Integer.
            if ("null".equals(data)) {
               searchStuff.pubYear = null;
            } else {
               searchStuff.pubYear = new Integer(data);
            }
         }
         
         if (XML.getElementBody(searchText, "PUBYEARRANGE", buffer)) {
            searchStuff.pubYearRange =
               Integer.parseInt(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "LEXILECODE", buffer)) {
            searchStuff.lexileCode =
               Integer.parseInt(XML.unfilterXMLData(buffer.toString()));
         }
         
         if (XML.getElementBody(searchText, "LEXILEFROM", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if ("null".equals(data)) {
               searchStuff.lexileMeasureFrom = null;
            } else {
               searchStuff.lexileMeasureFrom = new Integer(data);
            }
         }
         
         if (XML.getElementBody(searchText, "LEXILETO", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if ("null".equals(data)) {
               searchStuff.lexileMeasureTo = null;
            } else {
               searchStuff.lexileMeasureTo = new Integer(data);
            }
         }
         
         if (XML.getElementBody(searchText, "FOUNTASPINNELLFROM", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if ("null".equals(data)) {
               searchStuff.fountasPinnellFrom = null;
            } else {
               searchStuff.fountasPinnellFrom = data.trim().toUpperCase();
            }
         }

         if (XML.getElementBody(searchText, "FOUNTASPINNELLTO", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if ("null".equals(data)) {
               searchStuff.fountasPinnellTo = null;
            } else {
               searchStuff.fountasPinnellTo = data.trim().toUpperCase();
            }
         }
         
         if (XML.getElementBody(searchText, "READINGGRADELEVELFROM", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            // Blank text clears the value; any other text is trimmed.
            if (!StringHelper.isEmptyOrWhitespace(data)) {
               searchStuff.readingGradeLevelFrom = data.trim();
            } else {
               searchStuff.readingGradeLevelFrom = null;
            }
         }
         
         if (XML.getElementBody(searchText, "READINGGRADELEVELTO", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if (!StringHelper.isEmptyOrWhitespace(data)) {
               searchStuff.readingGradeLevelTo = data.trim();
            } else {
               searchStuff.readingGradeLevelTo = null;
            }
         }
         
         if (XML.getElementBody(searchText, "INTERESTGRADELEVELFROM", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            // The text null clears the value, blank text keeps the UNLIMITED default, and anything
            // else is parsed as a Long.
            if ("null".equals(data)) {
               searchStuff.interestGradeLevelFrom = null;
            } else if (!StringHelper.isEmptyOrWhitespace(data)) {
               searchStuff.interestGradeLevelFrom = new Long(data);
            }
         }
         
         if (XML.getElementBody(searchText, "INTERESTGRADELEVELTO", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if ("null".equals(data)) {
               searchStuff.interestGradeLevelTo = null;
            } else if (!StringHelper.isEmptyOrWhitespace(data)) {
               searchStuff.interestGradeLevelTo = new Long(data);
            }
         }
         
         if (XML.getElementBody(searchText, "VSREADINGPROGRAMWANTED", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            // Any text other than exactly true sets false.
            if ("true".equals(data)){
               searchStuff.setVsReadingProgramSearchWanted(true);
            } else {
               searchStuff.setVsReadingProgramSearchWanted(false);
            }
         }
         
         if (XML.getElementBody(searchText, "USEONESEARCH", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if ("true".equals(data)){
               searchStuff.useOneSearch = true;
            } else {
               searchStuff.useOneSearch = false;
            }
         }
         
         // The whole body is unfiltered once, and then each database entry is unfiltered again on
         // its own.
         if (XML.getElementBody(searchText, "ONESEARCHDATABASES", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            Offset oneSearchOffset = new Offset();
            searchStuff.selectedOneSearchDatabases = new ArrayList();
            while (XML.getElementBody(data, "ONESEARCHSELECTEDDATABASE", buffer, oneSearchOffset)) {
               String database = XML.unfilterXMLData(buffer.toString());
               searchStuff.selectedOneSearchDatabases.add(database);
            }
         }
         
         if (XML.getElementBody(searchText, "AWARDSGROUPID", buffer)) {
            searchStuff.awardGroupID = new Long(XML.unfilterXMLData(buffer.toString()));
            
            // The award name is read only inside the group branch, matching the writer, which
            // nests it the same way.
            if (XML.getElementBody(searchText, "AWARDSNAMEID", buffer)) {
               searchStuff.awardNameID = new Long(XML.unfilterXMLData(buffer.toString()));
            }
         }
         
         if (XML.getElementBody(searchText, "CIRCTYPES", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            Offset circTypeOffset = new Offset();
            searchStuff.circTypeIDs = new ArrayList();
            // Each CIRCTYPE body becomes a Long, matching the Long casts in the display and XML
            // code.
            while (XML.getElementBody(data, "CIRCTYPE", buffer, circTypeOffset)) {
               String circType = XML.unfilterXMLData(buffer.toString());
               searchStuff.circTypeIDs.add(new Long(circType));
            }
         }
         
         if (XML.getElementBody(searchText, "CALLNUMBERRANGEFROM", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if ("null".equals(data)) {
               // The text null clears the range end, and blank text leaves it unset.
               searchStuff.callNumberRangeFrom = null;
            } else if (!StringHelper.isEmptyOrWhitespace(data)) {
               searchStuff.callNumberRangeFrom = new String(data);
            }
         }
         if (XML.getElementBody(searchText, "CALLNUMBERRANGETO", buffer)) {
            String data = XML.unfilterXMLData(buffer.toString());
            if ("null".equals(data)) {
               searchStuff.callNumberRangeTo = null;
            } else if (!StringHelper.isEmptyOrWhitespace(data)) {
               searchStuff.callNumberRangeTo = new String(data);
            }
         }

      }
      return searchStuff;
   }

   public void setVsReadingProgramSearchWanted(boolean vsReadingProgramSearchWanted) {
      this.vsReadingProgramSearchWanted = vsReadingProgramSearchWanted;
   }

   /**
    * True whenever a reading program type is chosen, whatever the stored flag says.
    */
   public boolean isVsReadingProgramSearchWanted() {
      return (readingProgramSearchType != READING_PROGRAM_NONE || vsReadingProgramSearchWanted);
   }

   public MediaSearchOptions getMediaSearch() {
      return mediaSearch;
   }

   public void setMediaSearch(MediaSearchOptions mediaSearch) {
      this.mediaSearch = mediaSearch;
   }

   /**
    * pubYear must be set for the three real ranges. PUB_YEAR_RANGE_ANY and unknown values give an
    * empty string.
    */
   private String getPubYearRangeText(int pubYearRange) {
      String result = "";
      
      switch (pubYearRange) {
      case PUB_YEAR_RANGE_AFTER:
         result = MessageHelper.formatMessage("AdvancedSearchQueryData_AfterTheYear0", this.pubYear.toString());
         break;
      case PUB_YEAR_RANGE_DURING:
         result = MessageHelper.formatMessage("AdvancedSearchQueryData_DuringTheYear0", this.pubYear.toString());
         break;
      case PUB_YEAR_RANGE_BEFORE:
         result = MessageHelper.formatMessage("AdvancedSearchQueryData_BeforeTheYear0", this.pubYear.toString());
         break;
      }
      return result;
   }
   
   /**
    * Object.clone copies field values only, so the copy shares circTypeIDs,
    * selectedOneSearchDatabases, supportedDcpiTags, mediaSearch and the other object fields with
    * this instance. Changing one of those lists changes it for both.
    */
   @Override
   public Object clone() throws CloneNotSupportedException {
      
      // a 'shallow' clone will work
      return super.clone();
   }
   
   public boolean isAlternateSearching() {
      return this.alternateSearching;
   }
   
   public void setAlternateSearching(boolean alternateSearching) {
      this.alternateSearching = alternateSearching;
   }
   
   /**
    * True when a limit other than the text, years or levels is set: a reading program, a material
    * type, an award group other than -1, either call number end, or a circulation type.
    */
   public boolean isSearchBibWithLimits() {
      boolean result = false;
      
      result =    readingProgramSearchType != AdvancedSearchQueryData.READING_PROGRAM_NONE
         || materialType != 0
         || (awardGroupID != null && awardGroupID.longValue() != -1)
         || !StringHelper.isEmpty(callNumberRangeFrom)
         || !StringHelper.isEmpty(callNumberRangeTo)
         || (circTypeIDs != null && !circTypeIDs.isEmpty());

      return result;
   }
   
   public int getReadingProgramSearchType() {
      return this.readingProgramSearchType;
   }

   public boolean isLexileRangeSet() {
      return (lexileMeasureFrom != null && lexileMeasureTo != null);
   }
   
   public boolean isFountasPinnellRangeSet() {
      return (this.fountasPinnellFrom != null && this.fountasPinnellTo != null);
   }
   
   public boolean isElementaryMode() {
      return elementaryMode;
   }

   public void setElementaryMode(boolean elementaryMode) {
      this.elementaryMode = elementaryMode;
   }
   
   public boolean isInterestGradeLevelRangeSet() {
      return (this.interestGradeLevelFrom != null && this.interestGradeLevelTo != null);
   }
   
   public boolean isReadingGradeLevelRangeSet() {
      return (this.readingGradeLevelFrom != null && this.readingGradeLevelTo != null);
   }
   
   /**
    * Returns the operator as a keyword with a space on each side; any value other than AND and NOT
    * becomes OR.
    */
   private String convertAndOrNot (int andOrNot) {
      String result;
      switch(andOrNot) {
      case AdvancedSearchQueryData.POWER_SEARCH_AND:
         result = " AND ";
         break;
      case AdvancedSearchQueryData.POWER_SEARCH_NOT:
         result = " NOT ";
         break;
      default:
         result = " OR ";
         break;
      }
      return result;
   }
   
   /**
    * Convert simple keyword search to a 
    * query string without performing
    * any lucene munging
    */
   public String convertToWebPathSearch() {
      // Joins the rows that have text with spaced AND, OR or NOT. andOrNot1 is used only when rows
      // 1 and 2 both have text, and andOrNot2 whenever row 3 and an earlier row have text. For
      // example, search1 cats, empty search2, search3 dogs and andOrNot2 NOT give cats NOT dogs.
      StringBuilder sb = new StringBuilder();
      
      boolean oneEmpty = StringHelper.isEmpty(search1); 
      boolean twoEmpty = StringHelper.isEmpty(search2);
      boolean threeEmpty = StringHelper.isEmpty(search3);
      
      if (!oneEmpty) {
         sb.append(search1);
      }
      
      if (!twoEmpty) {
         if (!oneEmpty) {
            sb.append(convertAndOrNot(andOrNot1));
         }
         sb.append(search2);
      }
      
      if (!threeEmpty) {
         if (!(oneEmpty && twoEmpty)) {
            sb.append(convertAndOrNot(andOrNot2));
         }
         sb.append(search3);
      }
      
      return sb.toString();
   }

   public int getSearchType() {
      return searchType;
   }

   public void setSearchType(int searchType) {
      this.searchType = searchType;
   }

   /**
    * Only AR and RC reading program searches make the criteria unusable for DCPI;
    * READING_PROGRAM_ALL and READING_PROGRAM_FP pass.
    */
   public boolean hasValidDCPICriteria() {
      boolean result = true;
      
      if (this.readingProgramSearchType == READING_PROGRAM_AR
            || this.readingProgramSearchType == READING_PROGRAM_RC) {
         // reading program searches are not done through DCPI
         result = false;
      }
      
      return result;
   }

   /**
    * Combines the row query from MarcKeywordBean.createQuery for QueryType.DCPI with the limit
    * terms, each added as MUST. With no row query and no limits, the result is an empty
    * BooleanQuery.
    */
   public Query getDCPIQuery() throws BaseException, BadKeywordSearchException {
      Query q = MarcKeywordBean.createQuery(this, QueryType.DCPI);
      Query[] additionalTerms = this.getAdditionalTermsForDCPIServiceSearch();
      
      BooleanQuery bq = new BooleanQuery();
      if (q != null) {
         bq.add(q, BooleanClause.Occur.MUST);
      }
      for (Query addlQ : additionalTerms) {
         bq.add(addlQ, BooleanClause.Occur.MUST);
      }
      q = bq;
      
      return q;
   }

   /**
    * Each limit becomes a term only when its DCPI tag is supported and the limit is set.
    * Publication years are turned into sort keys of width 4. For example, pubYear 1999 with
    * PUB_YEAR_RANGE_AFTER gives a range from 1999 to 9999 with both ends excluded, so 2000 through
    * 9998 match, while BEFORE gives 0000 to 1999 with both ends excluded.
    */
   public Query[] getAdditionalTermsForDCPIServiceSearch()  {
      List<Query> result = new ArrayList<Query>();

      if (this.isDcpiFieldSupported(DcpiSpecs.DcpiTagName.BIBTYPE)) {
         if (materialType != 0) {
            result.add(new TermQuery(new Term(DcpiSpecs.DcpiTagName.BIBTYPE.getLuceneField(false), String.valueOf(materialType))));
         }
      }
      if (this.isDcpiFieldSupported(DcpiSpecs.DcpiTagName.BIBSUBTYPE)) {
         if (subMaterialType != 0) {
            result.add(new TermQuery(new Term(DcpiSpecs.DcpiTagName.BIBSUBTYPE.getLuceneField(false), String.valueOf(subMaterialType))));
         }
      }
      
      if (this.isDcpiFieldSupported(DcpiSpecs.DcpiTagName.PUBYEAR)) {
         if (pubYear != null && pubYearRange != PUB_YEAR_RANGE_ANY) {
            String pubYearStr = StringHelper.makeSortKeyWithMaxPadding(String.valueOf(pubYear), 4);
            if (pubYearRange == PUB_YEAR_RANGE_DURING) {
               result.add(new TermQuery(new Term(DcpiSpecs.DcpiTagName.PUBYEAR.getLuceneField(false), pubYearStr)));
            } else {
               TermRangeQuery rangeQuery = null;
               if (pubYearRange == PUB_YEAR_RANGE_BEFORE) {
                  rangeQuery = new TermRangeQuery(DcpiSpecs.DcpiTagName.PUBYEAR.getLuceneField(false), "0000", pubYearStr, false, false);
               }
               else if (pubYearRange == PUB_YEAR_RANGE_AFTER) {
                  rangeQuery = new TermRangeQuery(DcpiSpecs.DcpiTagName.PUBYEAR.getLuceneField(false), pubYearStr, "9999", false, false);
               }
               result.add(rangeQuery);
            }
         }
      }
      
      return result.toArray(new Query[0]);
   }

   /**
    * A single MUST term on the DCPI call number field with the exact text given.
    */
   public static Query getDCPICallNumberQuery(String callNumber) {
      BooleanQuery bq = new BooleanQuery();
      bq.add(new TermQuery(new Term(DcpiSpecs.DcpiTagName.CALLNUMBER.getLuceneField(false), String.valueOf(callNumber))), BooleanClause.Occur.MUST);
      return bq;
   }
   
   /**
    * A single MUST term on the DCPI ISBN field.
    */
   public static Query getDCPIStandardNumberQuery(String isbn) {
      BooleanQuery bq = new BooleanQuery();
      bq.add(new TermQuery(new Term(DcpiSpecs.DcpiTagName.ISBN.getLuceneField(false), String.valueOf(isbn))), BooleanClause.Occur.MUST);
      return bq;
   }

   /**
    * Each ISBN is a SHOULD clause, so a record matching any one of them is found. An empty list
    * gives an empty BooleanQuery.
    */
   public static Query getDCPIStandardNumberQuery(List<String> isbns) {
      BooleanQuery bq = new BooleanQuery();
      for (String isbn : isbns) {
         bq.add(new TermQuery(new Term(DcpiSpecs.DcpiTagName.ISBN.getLuceneField(false), String.valueOf(isbn))), BooleanClause.Occur.SHOULD);
      }
      return bq;
   }
   
   public String getCallNumberRangeFrom() {
      return callNumberRangeFrom;
   }
   
   /**
    * Treats the literal [ANY] as no lower bound.
    */
   public String gimmeCallNumberRangeFrom() {
      return "[ANY]".equals(callNumberRangeFrom) ? null : callNumberRangeFrom;
   }
   
   public void setCallNumberRangeFrom(String callNumberRangeFrom) {
      this.callNumberRangeFrom = callNumberRangeFrom;
   }
   
   public String getCallNumberRangeTo() {
      return callNumberRangeTo;
   }
   
   /**
    * Treats the literal [ANY] as no upper bound.
    */
   public String gimmeCallNumberRangeTo() {
      return "[ANY]".equals(callNumberRangeTo) ? null : callNumberRangeTo;
   }
   
   public void setCallNumberRangeTo(String callNumberRangeTo) {
      this.callNumberRangeTo = callNumberRangeTo;
   }
   
   public boolean isSearchLanvalixShelfOnly() {
      return searchLanvalixShelfOnly;
   }
   
   public void setSearchLanvalixShelfOnly(boolean searchOnlyLanvalixShelf) {
      this.searchLanvalixShelfOnly = searchOnlyLanvalixShelf;
   }
   
   /**
    * Read by the default branch of parseSearchString to decide whether unknown search types search
    * user-defined fields.
    */
   public boolean isSpecialAssetKeywording() {
      return specialAssetKeywording;
   }
   
   public void setSpecialAssetKeywording(boolean specialAssetKeywording) {
      this.specialAssetKeywording = specialAssetKeywording;
   }
}
