/*
 * Static helpers around the Lucene keyword indexes for MARC and patron records. They clean and
 * reshape user search text, run searches through the MarcKeyword and PatronKeyword beans, start
 * indexing and index rebuilds, build Lucene fields and queries, and write SQL fragments.
 * filterSearchString prepares raw text for a search. getLuceneResultsMap turns SearchResults into
 * the id-to-relevance map that buildKeywordTempTable loads into a session-local temp table for
 * later SQL on the same connection. The result limits, the KEYWORDS set and the colon regex are
 * static state, filled once by the static initializer; the two limits are public and mutable.
 */
package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.SQLStatementBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean;
import com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordSpecs;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeyword;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordBean;
import com.lanvalix.fsc.destiny.entity.ejb.PatronKeywordSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibTextbook;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.PropertyHelper;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchTooComplexException;
import com.lanvalix.fsc.lucenehelper.LuceneWrapper;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.lucenehelper.StopWordsHelper;
import com.ibm.icu.text.Normalizer;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.CreateException;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.document.AbstractField;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.NumericField;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.ParseException;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.Query;
import org.perfmon4j.instrument.DeclarePerfMonTimer;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class KeywordUtil {

	private static Logger logCat = Logger.getLogger(KeywordUtil.class);
	// test property: when set, "unstored" lucene fields are stored as well
	private static final boolean BUILD_VERBOSE_LUCENE_DOCUMENTS = PropertyHelper.getSystemProperty("BUILD_VERBOSE_LUCENE_DOCUMENTS", false);

	public static final String LEFT_PAREN = "(";
	public static final String RIGHT_PAREN = ")";
	public static final String SPACE = " ";
	public static final String PLUS_SIGN = "+";
	public static final String MINUS_SIGN = "-";

	/**
	 * A single '#' makes this a local temp table, so it exists only for the connection's session;
	 * the CREATE in buildKeywordTempTable fails if the table already exists in that session.
	 */
	public static final String TEMP_TABLE_NAME = "#TempTable";
	public static final String ID_FIELD_NAME = "ID"; //not bibID, just "ID" as it's a temp table

	/**
	 * Length ceiling for one EXEC batch string in buildKeywordTempTable; an item is added only
	 * while the buffered string plus the item plus a comma stays below it.
	 */
	final static int MAX_BATCH_SIZE = 8000;
	/**
	 * Prefix of every batch: the procedure receives one single-quoted argument holding a flat
	 * comma-separated list id,score,id,score, closed later by the appended "';".
	 */
	private static final String STORED_PROC_EXEC_SQL = "EXEC RapidTempInsert '";
	/**
	 * ID is the primary key, so each id may appear only once; Relevance holds the score multiplied
	 * by SHIFT as an integer.
	 */
	private static final String TEMP_TABLE_CREATE_SQL = "CREATE TABLE " + TEMP_TABLE_NAME + " (" + ID_FIELD_NAME + " INT PRIMARY KEY, Relevance INT);";

	/**
	 * Name of the system property that, when set, makes buildKeywordTempTable copy the temp table
	 * to a global table with that name.
	 */
	public static final String DEBUG_TEMP_KEYWORD_TABLE_NAME = "DEBUG_TEMP_KEYWORD_TABLE_NAME";

	// Defaults; the static initializer overrides them from system properties when those are set.
	public static int MAX_KEYWORD_RESULTS = 5000;
	public static int MAX_AWARDS_AND_RP_RESULTS = DestinySystemProperties.MAX_AWARDS_AND_RP_RESULTS_DEFAULT;

	/**
	 * Relevance floats are multiplied by this and rounded before going into the INT Relevance
	 * column, e.g. 0.5 becomes 500; digits beyond the third decimal are lost.
	 */
	public static final int SHIFT = 1000; // multiplier used to store relevance scores as integers
	/**
	 * Boolean operators: isReservedWord matches them case-insensitively, and the static
	 * initializer also adds them to KEYWORDS.
	 */
	static final public String[] BOOLEANS =
		{
			"AND", "OR", "NOT"
	};

	/**
	 * Upper-case tokens that formatQuery writes as typed: the booleans plus field prefixes with
	 * their trailing colon.
	 */
	private static final HashSet<String> KEYWORDS = new HashSet<String>();

	/**
	 * Compiled in the static initializer from the DQL field-matching regex, case-insensitive;
	 * stripUnwantedSearchChars uses it to find the field:value pairs whose colon must survive.
	 */
	private static Pattern colonRepaceRegex;
	/**
	 * Temporary marker that carries a kept colon while every other colon is replaced.
	 */
	private static final String COLON_PLACEHOLDER = "qfsccolonfscq";

	static {
		// A missing or empty property keeps the default of 5000; an unparsable value is logged and
		// the default stays.
		String maxResultsStr = System.getProperty(DestinySystemProperties.MAX_KEYWORD_RESULTS);

		try {
			if (!StringHelper.isEmpty(maxResultsStr)) {
				MAX_KEYWORD_RESULTS = Integer.parseInt(maxResultsStr);
			}
		} catch (NumberFormatException ex) {
			logCat.error("Failed to convert " +
				DestinySystemProperties.MAX_KEYWORD_RESULTS +
				" property to int: " +
				maxResultsStr, ex);
		}

		if (logCat.isDebugEnabled()) {
			logCat.debug("*** New value for KeywordUtil.MAX_KEYWORD_RESULTS = " +
				MAX_KEYWORD_RESULTS);
		}

		// Same handling as above: missing or empty keeps the DestinySystemProperties default, and
		// an unparsable value is logged and ignored.
		maxResultsStr = System.getProperty(DestinySystemProperties.MAX_AWARDS_AND_RP_RESULTS);
		try {
			if (!StringHelper.isEmpty(maxResultsStr)) {
				MAX_AWARDS_AND_RP_RESULTS = Integer.parseInt(maxResultsStr);
			}
		} catch (NumberFormatException ex) {
			logCat.error("Failed to convert " +
				DestinySystemProperties.MAX_AWARDS_AND_RP_RESULTS +
				" property to int: " +
				maxResultsStr, ex);
		}

		if (logCat.isDebugEnabled()) {
			logCat.debug("*** New value for KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = " +
				MAX_AWARDS_AND_RP_RESULTS);
		}

		// KEYWORDS must be complete before formatQuery first runs, which filling it in the static
		// initializer guarantees.
		for (int i = 0; i < BOOLEANS.length; i++) {
			KEYWORDS.add(BOOLEANS[i]);
		}

		// Field prefixes are stored with the colon, so formatQuery only matches them when the
		// colon ends the token, as in "title: cats"; "title:cats" is upper-cased whole.
		KEYWORDS.add("ANY:");
		KEYWORDS.add("FIRST:");
		KEYWORDS.add("MIDDLE:");
		KEYWORDS.add("LAST:");
		KEYWORDS.add("BARCODE:");
		KEYWORDS.add("BARCODE:");
		KEYWORDS.add("LOGINID:");
		KEYWORDS.add("USER1:");
		KEYWORDS.add("USER2:");
		KEYWORDS.add("USER3:");
		KEYWORDS.add("USER4:");
		KEYWORDS.add("USER5:");
		KEYWORDS.add("GRADELEVEL:");
		KEYWORDS.add("HOMEROOM:");
		KEYWORDS.add("NICKNAME:");

		KEYWORDS.add("TITLE:");
		KEYWORDS.add("AUTHOR:");
		KEYWORDS.add("SUBJECT:");
		KEYWORDS.add("SERIES:");
		KEYWORDS.add("NOTES:");

		KEYWORDS.add("TITLESW:");
		KEYWORDS.add("AUTHORSW:");
		KEYWORDS.add("SUBJECTSW:");
		KEYWORDS.add("SERIESSW:");
		KEYWORDS.add("NOTESSW:");

		colonRepaceRegex = Pattern.compile(AdvancedSearchQueryData.DQLFields.getFieldMatchingRegex(), Pattern.CASE_INSENSITIVE);
	}

	private KeywordUtil() {
	}

	/**
	 * Given a connection and a map of ids to relevance, creates and populates a temporary table of ids and integer relevance scores.
	 *
	 * NOTE: The temp table #TempTable is a local temp table and will only exist for the current session
	 *
	 * @param con
	 * @param bibIDsAndRelevance
	 * @throws BaseException
	 */
	@DeclarePerfMonTimer("KeywordUtil.buildKeywordTempTable")
	public static void buildKeywordTempTable(Connection con, Map<Long, Float> bibIDsAndRelevance) throws BaseException {
		// Creates #TempTable, then sends the map's entries to the stored procedure in batches.
		// Each entry becomes "id,score" with score = round(relevance × SHIFT); id 42 with
		// relevance 0.5 gives "42,500". The CREATE runs first, so a second call on the same
		// connection without dropping #TempTable raises SQLException, which is wrapped in
		// BaseException.
		Statement stmt = null;
		// this is to enable testing of the keyword search terms
		final String DEBUG_TABLE_NAME = System.getProperty(DEBUG_TEMP_KEYWORD_TABLE_NAME);

		try {
			stmt = con.createStatement();
			stmt.execute(TEMP_TABLE_CREATE_SQL);

			StringBuffer sql = new StringBuffer(STORED_PROC_EXEC_SQL);

			Iterator<Long> itr = bibIDsAndRelevance.keySet().iterator();
			boolean done = false;
			boolean flushNeeded = false;
			boolean isFirst = true;

			// Each pass takes one entry; done becomes true once the iterator is exhausted or a
			// null relevance is met, and flushNeeded marks that the current batch must be executed
			// now.
			while (!done) {
				// this is a bit convoluted, but basically it means we want to continue until we get to the end of all the stuff in
				// bibIDsAndRelevance, and do so in batches. The number of characters allowed in a sql statement is 8000.

				String nextItem;

				if (itr.hasNext()) {
					Long bibID = itr.next();
					Float relevance = bibIDsAndRelevance.get(bibID);
					// A null relevance is handled like the end of the map: the current batch is
					// flushed, the loop stops, and later entries are not sent.
					if (relevance != null) { // shouldn't be necessary, without this clause, the else clause goes away
						nextItem = bibID + "," + Math.round(relevance.floatValue() * KeywordUtil.SHIFT); // keeps three decimal places as an integer
					} else {
						nextItem = null; // another way to indicate that things are done
						done = true;
						flushNeeded = true;
					}
				} else {
					// Reaching the end always forces one flush, so an empty map still sends one
					// call with an empty quoted list.
					nextItem = null;
					done = true;
					flushNeeded = true;
				}

				if (!done && nextItem != null) {
					// The +1 reserves room for the separating comma. With 7995 characters
					// buffered, a 9-character item such as "12345,678" gives 7995+9+1 = 8005, so
					// the batch is flushed and that item opens the next one.
					if (sql.length() + nextItem.length() + 1 < MAX_BATCH_SIZE) {

						// isFirst only suppresses the comma before the very first item; after a
						// flush the carried item already opens the new batch, so items after it
						// still need a comma.
						if (!isFirst) {
							sql.append(",");
						} else {
							isFirst = false;
						}
						sql.append(nextItem);
					} else {
						// there's more id's to send over, but this batch is over!
						flushNeeded = true;
					}
				}

				if (flushNeeded) {
					flushNeeded = false;
					// Closes the quoted argument and runs the batch, then starts a fresh buffer
					// seeded with the item that did not fit, if there is one.
					sql.append("';");
					stmt.execute(sql.toString());
					sql = new StringBuffer(STORED_PROC_EXEC_SQL);
					if (nextItem != null) {
						sql.append(nextItem);
					}
				}
			}

			// If we are running in a debug mode (i.e. tests) we want to make a copy of the temp table under a different name so we can
			// examine the contents
			if (!StringHelper.isEmpty(DEBUG_TABLE_NAME)) {
				// Only a '##' global temp table is visible outside this session, which is what
				// makes the copy inspectable; any other name is rejected.
				if (!StringHelper.startsWith(DEBUG_TABLE_NAME, "##"))
					throw new RuntimeException("Debug keyword table name must be a global temporary table");
				// The debug table may not exist yet, so a failed drop is ignored.
				try {
					DbUtil.executeUpdate(con, "DROP TABLE " + DEBUG_TABLE_NAME);
				} catch (SQLException ignored) {
					// ignore this
				}
				try {
					DbUtil.executeUpdate(con, "CREATE TABLE " + DEBUG_TABLE_NAME + " (" + ID_FIELD_NAME + " INT PRIMARY KEY, Relevance INT);");
					// SELECT * relies on the debug table having the same two columns, in the same
					// order, as #TempTable.
					DbUtil.executeUpdate(con, "INSERT INTO " + DEBUG_TABLE_NAME + " SELECT * FROM " + TEMP_TABLE_NAME);
				} catch (SQLException ex) {
					throw new BaseException("Error creating debug temp table: " + DEBUG_TABLE_NAME, ex);
				}
				logCat.warn("Created debug temp table: " + DEBUG_TABLE_NAME);
			}

		} catch (SQLException ex) {
			throw new BaseException("Error creating temp table of ids'" + TEMP_TABLE_NAME + "'", ex);
		} finally {
			// The statement is closed on every path; the connection stays open, and #TempTable
			// lives as long as its session.
			DbUtilCommon.closeNoThrow(stmt);
		}
	}

	/**
	 * Searches one site's patron index. The criteria are first cleaned by filterSearchString with
	 * isTextbook false, so colons of field prefixes survive, then passed to the PatronKeyword
	 * bean. BadKeywordSearchException passes through unchanged for the caller to handle; any other
	 * failure is logged and wrapped in BaseException naming the site.
	 */
	@DeclarePerfMonTimer("KeywordUtil.doPatronKeywordSearch")
	public static Map<Long, Float> doPatronKeywordSearch(Long siteID, String searchCriteria)
	throws BadKeywordSearchException, BaseException {
		PatronKeyword pk = null;
		Map<Long, Float> s = null;

		try {
			pk = (PatronKeyword) EJBFactory.lookup(PatronKeywordBean.class);

			// strip unwanted characters from the search criteria
			searchCriteria = KeywordUtil.filterSearchString(searchCriteria, false);
			s = pk.searchDocuments(siteID, searchCriteria);

			return s;
		} catch (BadKeywordSearchException be) {
			if (logCat.isDebugEnabled()) {
				logCat.debug("Bad patron keyword search: " + searchCriteria, be);
			}

			throw be;

		} catch (Exception ex) {
			logCat.error("Error in patron keyword search", ex);
			throw new BaseException("Error in patron keyword search for site:" + siteID, ex);
		}

	}


	/**
	 * Overload without Dewey limiters; passes null for them.
	 */
	public static SearchResults doMarcKeywordSearch_TESTONLY(String searchCriteria, String searchType, Long siteID, int limitToCollectionType,int maxResults, Long siteTypeID, boolean includeWPE)
	throws BadKeywordSearchException, BaseException, BadKeywordSearchException {
		return doMarcKeywordSearch_TESTONLY(searchCriteria, searchType, siteID, limitToCollectionType, maxResults, siteTypeID, null, includeWPE);
	}

	/**
	 * Builds a one-term AdvancedSearchQueryData from plain arguments, using siteID both as the
	 * searched site and as the user's site, and runs it through the MarcKeyword bean. The criteria
	 * are not filtered here. A bad query is rethrown as is; other errors are logged and wrapped
	 * with the criteria, type and site.
	 */
	@DeclarePerfMonTimer("KeywordUtil.doMarcKeywordSearch.wString")
	public static SearchResults doMarcKeywordSearch_TESTONLY(
	String searchCriteria,
	String searchType,
	Long siteID,
	int limitToCollectionType, int maxResults, Long siteTypeID, List deweyLimiters, boolean includeWPE)
	throws BadKeywordSearchException, BaseException, BadKeywordSearchException {

		SearchResults results = null;
		try {
			AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
			asqd.search1 = searchCriteria;
			asqd.searchPhrasing1 = searchType;
			asqd.siteID = siteID;
			asqd.siteIDUser = siteID;
			asqd.limitToCollectionType = limitToCollectionType;
			asqd.siteTypeID = siteTypeID;
			asqd.deweyNumberLimittingList = deweyLimiters;

			MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
			results = mk.searchDocuments(asqd, maxResults, includeWPE);

			return results;
		} catch (BadKeywordSearchException be) {
			if (logCat.isDebugEnabled()) {
				logCat.debug("Bad MARC keyword search." + " Search criteria=" + searchCriteria + " Search type=" + searchType + " siteID=" + siteID, be);
			}

			throw be;

		} catch (Exception ex) {
			logCat.error("Error in MARC keyword search." + " Search criteria=" + searchCriteria + " Search type=" + searchType + " siteID=" + siteID, ex);
			throw new BaseException("Problem in doMarcKeywordSearch." + " Search criteria=" + searchCriteria + " Search type=" + searchType + " siteID=" + siteID,
			ex);
		}
	}


	/**
	 * Runs a prepared AdvancedSearchQueryData through the MarcKeyword bean. A non-null
	 * MediaSearchOptions is written into queryData before the search, so the caller's object is
	 * changed; null leaves any media search already set in place.
	 */
	@DeclarePerfMonTimer("KeywordUtil.doMarcKeywordSearch.wAdvancedSearchQueryData")
	public static SearchResults doMarcKeywordSearch(AdvancedSearchQueryData queryData, int maxResults, boolean includeWPE,
		                                            MediaSearchOptions mso) throws BaseException, BadKeywordSearchException {

		SearchResults results = null;
		MarcKeyword mk = null;

		try {
			mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
			if (mso != null) {
			   queryData.setMediaSearch(mso);
			}
			results = mk.searchDocuments(queryData, maxResults, includeWPE);

			return results;
		} catch (BadKeywordSearchException be) {
			logCat.info("invalid in MARC keyword search", be);
			throw be;
		} catch (Exception ex) {
			logCat.error("Error in MARC keyword search", ex);
			throw new BaseException("Problem in doMarcKeywordSearch",
			ex);
		}
	}

	/**
	 * Keeps the colons of recognised DQL field:value pairs and turns every other colon into a
	 * space. Each regex match is replaced by its first group followed by COLON_PLACEHOLDER. The
	 * remaining colons then become spaces and the placeholder becomes a colon again. A null input
	 * skips the replacements and goes straight to removeExtraWhiteSpace.
	 */
	public static String stripUnwantedSearchChars(String searchString) {
		// Some DQL Fields can be searched on, so we need to strip unwanted ":" characters out of everything but those field:value pairs
		String newSearchString = searchString;
		if (searchString != null) {
			Matcher m = colonRepaceRegex.matcher(searchString);
			newSearchString = m.replaceAll("$1" + COLON_PLACEHOLDER);
			newSearchString = StringHelper.replaceAll(newSearchString, new String[] { ":", COLON_PLACEHOLDER }, new String[] { " ", ":" });
		}
		return StringHelper.removeExtraWhiteSpace(newSearchString);
	}

	/**
	 * Cleans raw user text into a query string. Null gives "". Otherwise NFKD splits accented
	 * letters and only a whitelist of characters is kept. Runs of '*' collapse, '-' becomes a
	 * space, '?' at the end of a term is dropped, and formatQuery upper-cases non-keywords. With
	 * isTextbook true, colons are dropped too. "café-au*** lait?" becomes "cafe au* lait?", then
	 * "cafe au* lait", then "CAFE AU* LAIT".
	 */
	public static String filterSearchString(String value, boolean isTextbook) {
		if (value == null) {
			return "";
		}

		// break up accented characters
		value = Normalizer.normalize(value, Normalizer.NFKD, 65536);

		// first trim all the strings
		value = value.trim();

		// now drop the characters that are not allowed in a search
		StringBuffer filteredBuffer = new StringBuffer(value.length());
		boolean isPreviousStar = false;

		for (int i = 0; i < value.length(); i++) {
			char testChar = value.charAt(i);

			// Operator precedence groups the colon test as (':' && !isTextbook), so only colons
			// depend on the flag; every other listed character is always kept.
			if (Character.isLetterOrDigit(testChar) || Character.isWhitespace(testChar) || testChar == '?' ||

			testChar == '"' || testChar == ':' && !isTextbook || testChar == '[' || testChar == ']' || testChar == '_' || testChar == '+' || testChar == '(' || testChar == ')' || testChar == '^') {
				// keep this character
				filteredBuffer.append(testChar);
				// set this isPreviousStar property after the test
				isPreviousStar = false;
			} else if (testChar == '*') {
				// only append this to the buffer if the previous char is not the '*' char.
				if (!isPreviousStar) {
					filteredBuffer.append(testChar);
				}
				isPreviousStar = true;
			} else if (testChar == '-') {
				// '-' is treated as a word separator
				filteredBuffer.append(' ');
			}
		}

		String returnString = StringHelper.removeExtraWhiteSpace(filteredBuffer.toString());

		// Requiring two or more characters keeps charAt below in range and leaves a lone "?"
		// untouched.
		if (returnString.length() > 1) {
			// drop '?' wildcards that end a term
			returnString = StringHelper.replaceAll(returnString, "? ", " ");
			returnString = StringHelper.replaceAll(returnString, "?)", ")");

			// if the last char is a "?" then remove that.
			if (returnString.charAt(returnString.length() - 1) == '?') {
				returnString = returnString.substring(0, returnString.length() - 1);
			}
		}

		returnString = KeywordUtil.formatQuery(returnString);

		return returnString;
	}

	/**
	 * Collects just the bib ids and delegates; the copy ids are not passed on.
	 */
	public static int indexMarcOffline(BibAndCopyID[] bibAndCopies)
	throws CreateException, RemoteException, Exception {
		Long[] bibIDs = new Long[bibAndCopies.length];
		for (int i = 0; i < bibAndCopies.length; i++) {
			bibIDs[i] = bibAndCopies[i].bibID;
		}

		return indexMarcOffline(bibIDs);
	}

	/**
	 * Does nothing during the initial data load.
	 */
	public static int indexMarcOffline(Long[] bibIDs)
	throws CreateException, RemoteException, Exception {
		// Returns the failure count reported by indexOffline, or 0 when the initial data load
		// skips indexing.
		int numFailures = 0;
		if (!DestinySystemProperties.isAWOLInitalDataLoad()) {
			MarcKeyword marcKeyword = null;
			marcKeyword = MarcKeywordSpecs.createInstance();
			numFailures = marcKeyword.indexOffline(bibIDs);
		}

		return numFailures;
	}

	/**
	 * This routine will re-index the specified bibID AND an additional bibID if this bibID's bibTextbook have a valid
	 * ParentBibID (for retrieving supplemnts for a given Parent bibText).
	 * @param supplimentBibID - the supplement bibID
	 */
	public static int indexMarcOfflineSupplimentAndParent(Long supplimentBibID)
	throws CreateException, RemoteException, Exception {
		// ids starts as just the supplement. When the bib is in collection type 1 and its textbook
		// has a parent, both are indexed in one call, parent first. During the initial data load
		// nothing is looked up or indexed and 0 is returned.
		int numFailures = 0;
		Long[] ids = new Long[] { supplimentBibID };

		if (!DestinySystemProperties.isAWOLInitalDataLoad()) {
			MarcKeyword marcKeyword = null;
			// Lookup the collection type for this bibID
			BibMaster bm = BibMaster.findByPrimaryKey(supplimentBibID);
			// collection type 1 has textbook records
			if (1 == bm.getCollectionType()) {
				BibTextbook bibText = bm.getBibTextbook();
				if (bibText.getParentBibID() != null) {
					ids = new Long[] { bibText.getParentBibID(), supplimentBibID };
				}
			}

			marcKeyword = MarcKeywordSpecs.createInstance();
			numFailures = marcKeyword.indexOffline(ids);
		}

		return numFailures;
	}

	/**
	 * Rebuilds the MARC index for the given collection type.
	 */
	public static boolean rebuildSelectedMarcIndexes(
	int numDocsPerRamWriter,
	int numThreads,
	StringBuffer commandLineMessages,
	int collectionType) throws BaseException {

		// Returns the bean's success flag; there is no handling here, so BaseException from the
		// bean propagates.
		MarcKeyword marcKeyword = null;
		boolean success = false;

		marcKeyword = MarcKeywordSpecs.createInstance();
		success = marcKeyword.rebuildSelectedIndex(numDocsPerRamWriter, numThreads, commandLineMessages, collectionType);

		return success;
	}

	/**
	 * Like rebuildSelectedMarcIndexes but without a collection type; the sizing arguments and
	 * commandLineMessages pass straight to the bean.
	 */
	public static boolean rebuildAllMarcIndexes(int numDocsPerRamWriter, int numThreads, StringBuffer commandLineMessages)
	throws BaseException {
		MarcKeyword marcKeyword = null;
		boolean success = false;

		marcKeyword = MarcKeywordSpecs.createInstance();
		success = marcKeyword.rebuildEntireIndex(numDocsPerRamWriter, numThreads, commandLineMessages);

		return success;
	}

	/**
	 * Rebuilds the whole patron index through a new PatronKeyword instance.
	 */
	public static void rebuildPatronIndexes()
	throws BaseException {
		PatronKeyword patronKeyword = null;

		patronKeyword = PatronKeywordSpecs.createInstance();
		patronKeyword.rebuildEntireIndex();
	}

	/**
	 * Indexes one bib immediately; unlike indexMarcOffline there is no initial-data-load check.
	 */
	public static void indexMarc(Long bibID)
	throws CreateException, RemoteException, Exception {
		MarcKeyword marcKeyword = null;
		marcKeyword = MarcKeywordSpecs.createInstance();
		marcKeyword.index(bibID);
	}

	/**
	 * Optimizes the MARC index through a new MarcKeyword instance; errors propagate unchanged.
	 */
	public static void optimizeMarcIndex()
	throws CreateException, RemoteException, Exception {
		MarcKeyword marcKeyword = null;
		marcKeyword = MarcKeywordSpecs.createInstance();
		marcKeyword.optimizeIndex();
	}

	/**
	 * Optimizes the patron index through a new PatronKeyword instance; errors propagate unchanged.
	 */
	public static void optimizePatronIndex()
	throws CreateException, RemoteException, Exception {
		PatronKeyword patronKeyword = null;
		patronKeyword = PatronKeywordSpecs.createInstance();
		patronKeyword.optimizeIndex();
	}

	/**
	 * Every element must be a Long, otherwise toArray throws ArrayStoreException.
	 */
	public static int indexMarcOffline(Collection marcIDs)
	throws CreateException, RemoteException, Exception {
		return indexMarcOffline((Long[]) marcIDs.toArray(new Long[0]));
	}

	/**
	 * No initial-data-load check here; the bean's failure count is returned as is.
	 */
	public static int indexPatronOffline(Long[] patronIDs)
	throws CreateException, RemoteException, Exception {
		int numFailures = 0;
		PatronKeyword patronKeyword = null;
		patronKeyword = PatronKeywordSpecs.createInstance();
		numFailures = patronKeyword.indexOffline(patronIDs);

		return numFailures;
	}

	/**
	 * Indexes a single patron right away.
	 */
	@DeclarePerfMonTimer("KeywordUtil.indexPatron")
	public static void indexPatron(Long patronID) throws CreateException, RemoteException, Exception {
		PatronKeyword patronKeyword = null;
		patronKeyword = PatronKeywordSpecs.createInstance();
		patronKeyword.index(patronID);
	}

	/**
	 * Every element must be a Long, otherwise toArray throws ArrayStoreException.
	 */
	public static int indexPatronOffline(Collection patronIDs)
	throws CreateException, RemoteException, Exception {
		return indexPatronOffline((Long[]) patronIDs.toArray(new Long[0]));
	}

	//
	// Format query: upper-cases every word except the reserved keywords
	//
	private static String formatQuery(String searchText) {
		// Splits on whitespace and rejoins with single spaces. Parentheses are ignored only for
		// the keyword test, and the original token is what gets written. "(cats and dogs)" becomes
		// "(CATS and DOGS)", because "and" matches AND in KEYWORDS and keeps its case.
		StringBuffer outText = new StringBuffer();
		java.util.StringTokenizer st = new java.util.StringTokenizer(searchText);
		String word = null;
		boolean first = true;

		while (st.hasMoreTokens()) {
			if (first == false) {
				outText.append(' ');
			}
			word = st.nextToken().toString();

			String testWord = word;

			testWord = testWord.replace('(', ' ');
			testWord = testWord.replace(')', ' ');
			testWord = testWord.trim();

			if (KEYWORDS.contains(testWord.toUpperCase())) {
				outText.append(word);
			} else {
				outText.append(word.toUpperCase());
			}

			first = false;
		}

		return outText.toString();
	}

	/**
	 * Splits a query with StreamTokenizer into words, double-quoted phrases with their quotes put
	 * back, and single "(" or ")" tokens. Digits, ',', '_', '%', '+', '-', '*' and '?' become word
	 * characters, so "-mice", "c++" or "19*" stay single tokens and numbers come back as words,
	 * not parsed doubles.
	 */
	static List getTokenList(String search) throws IOException {
		StringReader reader = new StringReader(search);
		StreamTokenizer st = new StreamTokenizer(reader);

		// just in case we accidentally create a tokenizer that enables comments
		st.slashSlashComments(false);
		st.slashStarComments(false);
		st.eolIsSignificant(false);

		// ordinaryChar first removes each character's default role, including number parsing for
		// '-' and the digits, before wordChars below makes them word characters.
		st.ordinaryChar('+');
		st.ordinaryChar('-');
		st.ordinaryChar(',');
		st.ordinaryChar('*');
		st.ordinaryChar('?');
		st.ordinaryChars('0', '9');

		st.wordChars('0', '9');
		st.wordChars(',', ',');
		st.wordChars('_', '_');
		st.wordChars('%', '%');
		st.wordChars('+', '+');
		st.wordChars('-', '-');
		st.wordChars('*', '*');
		st.wordChars('?', '?');

		List wordList = new ArrayList();
		while (st.nextToken() != StreamTokenizer.TT_EOF) {
			String token = st.sval;
			// A quoted string arrives with ttype '"' and its body in sval, so the quotes are
			// restored. Other token types fall to the default branch and add sval unchanged;
			// insertDefaultBooleanBetweenTerms checks entries for null.
			switch (st.ttype) {
				case StreamTokenizer.TT_WORD :
					wordList.add(token);
					break;
				case '"' :
					wordList.add("\"" + token + "\"");
					break;
				case '(' :
					wordList.add("(");
					break;
				case ')' :
					wordList.add(")");
					break;
				default :
					wordList.add(token);

					break;
			}
		}
		return wordList;
	}

	/**
	 * Case-insensitive match against AND, OR and NOT only; field prefixes in KEYWORDS do not
	 * count. Null gives false.
	 */
	private static boolean isReservedWord(final String word) {
		boolean result = false;

		if (word != null) {
			final String upper = word.toUpperCase();

			for (int x = 0; x < BOOLEANS.length; x++) {
				if (upper.equals(BOOLEANS[x])) {
					result = true;

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Compares the lower-cased word with the "marc" stop word list, which is fetched again on
	 * every call; null gives false.
	 */
	private static boolean isStopWord(String word) {
		boolean result = false;

		if (word != null) {
			final String upper = word.toLowerCase();
			final String[] stopWords = StopWordsHelper.getStopWordsNow("marc");

			for (int x = 0; x < stopWords.length; x++) {
				if (upper.equals(stopWords[x])) {
					result = true;

					break;
				}
			}
		}

		return result;
	}

	/**
	 * Overload that keeps stop words.
	 */
	public static String insertDefaultBooleanBetweenTerms(String text, String booleanTerm, String indexName) {
		return insertDefaultBooleanBetweenTerms(text, booleanTerm, false, indexName);
	}

	/**
	 * Rebuilds the text token by token. booleanTerm goes between two neighbours only when neither
	 * is a reserved word, neither is empty or starts with '-', the first is not "(" and the second
	 * is not ")". With "AND", "(cats dogs) birds -mice" gives "( cats AND dogs ) AND birds -mice".
	 */
	public static String insertDefaultBooleanBetweenTerms(java.lang.String text, String booleanTerm, boolean removeStopWords, String indexName) {
		Logger logCat = Logger.getLogger(KeywordUtil.class);
		StringBuffer result = new StringBuffer();

		try {
			List tokens = getTokenList(text);
			String second = "";

			if (removeStopWords) {
				// x-- after the removal keeps the index on the element that slid into the freed
				// slot, so consecutive stop words are all removed.
				for (int x = 0; x < tokens.size(); x++) {
					String currentWord = (String) tokens.get(x);

					if (isStopWord(currentWord)) {
						tokens.remove(x--);
					}
				}
			}

			for (int x = 0; x < tokens.size(); x++) {
				String first = (String) tokens.get(x);

				// only insert the boolean between two plain terms (no reserved words, exclusions or parentheses)

				if (x + 1 < tokens.size()) {
					second = (String) tokens.get(x + 1);

					// just in case we have a null string
					if (first == null) {
						first = "";
					}
					if (second == null) {
						second = "";
					}
					if (!isReservedWord(first) && !isReservedWord(second) && second.length() >= 1 && second.charAt(0) != '-' && first.length() >= 1 && first.charAt(0) != '-' && !first.equals("(") && !second.equals(")")) {
						result.append(" ");
						result.append(first);
						result.append(" ");
						result.append(booleanTerm);
					} else {
						result.append(" ");
						result.append(first);
					}
				} else {
					result.append(" ");
					result.append(first);
				}
			}
		} catch (IOException ex) {
			// If tokenizing fails, the original text is appended as it is.
			logCat.error("Error parsing keyword term", ex);
			result.append(text);
		}

		return result.toString().trim();
	}

	/**
	 * Single-field overload; wraps the field in a one-element array.
	 */
	public static Query parseWrapper(
	String query,
	String field,
	Analyzer analyzer,
	boolean multiField,
	DestinyLogger logger)
	throws BadKeywordSearchException, BaseException {
		return parseWrapper(query, new String[] { field }, analyzer, multiField, logger);
	}

	/**
	 * Uses AND as the default operator, so bare terms are all required.
	 */
	public static Query parseWrapper(
	String query,
	String[] field,
	Analyzer analyzer,
	boolean multiField,
	DestinyLogger logger)
	throws BadKeywordSearchException, BaseException {
		return parseWrapper(query, field, analyzer, multiField, QueryParser.AND_OPERATOR, logger);
	}

	/**
	 * Parses the query with Lucene's parser at LuceneWrapper.VERSION_IN_USE. multiField true
	 * searches every listed field through MultiFieldQueryParser; false uses only field[0], so the
	 * array must not be empty. A ParseException whose message reports too many boolean clauses
	 * becomes BadKeywordSearchTooComplexException, other ParseExceptions become
	 * BadKeywordSearchException, and any other exception becomes BaseException.
	 */
	public static Query parseWrapper(
	String query,
	String[] field,
	Analyzer analyzer,
	boolean multiField,
	QueryParser.Operator defaultOperator,
	DestinyLogger logger)
	throws BadKeywordSearchException, BaseException {
		logger.logEnter("parseWrapper");

		Query resultQuery = null;

		try {
			if (logger.isQueryEnabled()) {
				logger.logQuery("parse wrapper query", query);
			}

			if (multiField) {
				MultiFieldQueryParser parser = new MultiFieldQueryParser(LuceneWrapper.VERSION_IN_USE, field, analyzer);
				parser.setDefaultOperator(defaultOperator);
				resultQuery = parser.parse(query);
			} else {
				QueryParser parser = new QueryParser(LuceneWrapper.VERSION_IN_USE, field[0], analyzer);
				parser.setDefaultOperator(defaultOperator);
				resultQuery = parser.parse(query);
			}
		}

		// lucene can throw ArrayIndexOutOfBoundsException on some malformed queries
		catch (ArrayIndexOutOfBoundsException ex) {
			logger.debug("ArrayIndexOutOfBoundsException in lucene being translated to BadKeywordSearchException", ex);
			throw new BadKeywordSearchException("ArrayIndexOutOfBoundsException:" + query);
		} catch (ParseException ex) {
                    if (isTooManyClausesException(ex)) {
			logger.debug("ParseException in lucene being translated to "+
					      		 "BadKeywordSearchTooComplexException", ex);
			throw new BadKeywordSearchTooComplexException("Too many clauses: " +query);
                    } else {
			logger.debug("ParseException in lucene being translated to "+
			     		 "BadKeywordSearchException", ex);
			throw new BadKeywordSearchException("Parse Exception: " + query);
                    }
		} catch (Exception ex) {
			throw new BaseException("Had a Lucene issue.", ex);
		}

		logger.logExit("parseWrapper");

		return resultQuery;
	}

	/**
	 * Detects the clause-limit case only from the text of the exception message.
	 */
	private static boolean isTooManyClausesException(Exception ex) {
        return StringHelper.contains(ex.getMessage(), "too many boolean clauses");
    }

	/**
	 * This routine takes the incoming searchString and will build an array of dictionary search terms with the quotes removed.
	 * If a term contains "(", ")", "*" or "?", or the search contains "NOT", null is returned.
	 *
	 * NOTE: this routine assumes that the search Terms use spaces as the delimiter.
	 */
	public static String[] getDictionaryTerms(final String searchString) {
		// Returns one term per whitespace-separated token with double quotes removed; '"civil war"
		// history' gives civil, war, history. One outer pair of parentheses is stripped first, so
		// "(cats dogs)" works, but "(cats) (dogs)" becomes "cats) (dogs" and returns null.
		// searchString must not be null.
		String srchString = searchString;
		if (srchString.startsWith("(") && srchString.endsWith(")")) srchString = srchString.substring(1, srchString.length() - 1);
		StringTokenizer tokenizer = new StringTokenizer(srchString);
		// Sized from the token count up front, so the array has no empty slots when every token
		// passes.
		String[] terms = new String[tokenizer.countTokens()];
		int count = 0;
		String[] ILLEGAL_CHARACTERS = new String[] { "(", ")", "*", "?" };
		boolean abort = false;
		while (!abort && tokenizer.hasMoreTokens()) {
			final String term = tokenizer.nextToken();
			// NOT is matched case-insensitively; a token holding any of the illegal characters
			// also aborts, and the loop stops after that token.
			if (!"NOT".equalsIgnoreCase(term)) {
				for (int i = 0; i < ILLEGAL_CHARACTERS.length; i++) {
					if (term.indexOf(ILLEGAL_CHARACTERS[i]) >= 0) {
						// bail right now all found.
						abort = true;
						break;
					}
				}
			} else {
				// found the "NOT", just bail right now
				abort = true;
			}

			// return a term, replacing all the quotes.
			terms[count++] = StringHelper.replaceAll(term, "\"", "");
		}

		if (abort) {
			// bail right now, we found not well formed terms
			terms = null;
		}

		return terms;
	}

	// Un-stored fields are indexed but not stored, so they cannot be shown in the result.
	// When BUILD_VERBOSE_LUCENE_DOCUMENTS is set, the stored variants are built instead.
	public static AbstractField buildUnStoredLuceneField(String fieldName, String fieldValue, Float boost) {
		// Field.Index.ANALYZED runs the value through the analyzer so its words are searchable;
		// Store.NO keeps the text out of the stored document.
		if (BUILD_VERBOSE_LUCENE_DOCUMENTS) {
			return buildStoredLuceneField(fieldName, fieldValue, boost);
		}
		Field field = new Field(fieldName, fieldValue, Field.Store.NO, Field.Index.ANALYZED);
		if (boost != null) {
			field.setBoost(boost);
		}
		return field;
	}

	public static AbstractField buildUnStoredLuceneLongField(String fieldName, Long fieldValue, Float boost) {
		if (BUILD_VERBOSE_LUCENE_DOCUMENTS) {
			return buildStoredLuceneLongField(fieldName, fieldValue, boost);
		}
		// NumericField with precision step 4 and indexing on. A null value leaves the field
		// without a value, and a null boost keeps Lucene's default boost.
		NumericField field = new NumericField(fieldName, 4, Field.Store.NO, true);
		if (fieldValue != null) {
			field.setLongValue(fieldValue);
		}
		if (boost != null) {
			field.setBoost(boost);
		}
		return field;
	}

	/**
	 * Integer counterpart of the long builder, with the same precision step, null handling and
	 * BUILD_VERBOSE_LUCENE_DOCUMENTS switch.
	 */
	public static AbstractField buildUnStoredLuceneIntegerField(String fieldName, Integer fieldValue, Float boost) {
		if (BUILD_VERBOSE_LUCENE_DOCUMENTS) {
			return buildStoredLuceneIntegerField(fieldName, fieldValue, boost);
		}
		NumericField field = new NumericField(fieldName, 4, Field.Store.NO, true);
		if (fieldValue != null) {
			field.setIntValue(fieldValue);
		}
		if (boost != null) {
			field.setBoost(boost);
		}
		return field;
	}

	/**
	 * Stored variant: the analyzed value is also kept in the document, so it can be read back from
	 * hits.
	 */
	public static AbstractField buildStoredLuceneField(String fieldName, String fieldValue, Float boost) {
		Field field = new Field(fieldName, fieldValue, Field.Store.YES, Field.Index.ANALYZED);
		if (boost != null) {
			field.setBoost(boost);
		}
		return field;
	}

	/**
	 * Stored integer field, precision step 4 and indexed; null value or boost are skipped as in
	 * the unstored builders.
	 */
	public static AbstractField buildStoredLuceneIntegerField(String fieldName, Integer fieldValue, Float boost) {
		NumericField field = new NumericField(fieldName, 4, Field.Store.YES, true);
		if (fieldValue != null) {
			field.setIntValue(fieldValue);
		}
		if (boost != null) {
			field.setBoost(boost);
		}
		return field;
	}

	/**
	 * Stored long field, precision step 4 and indexed; null value or boost are skipped as in the
	 * unstored builders.
	 */
	public static AbstractField buildStoredLuceneLongField(String fieldName, Long fieldValue, Float boost) {
		NumericField field = new NumericField(fieldName, 4, Field.Store.YES, true);
		if (fieldValue != null) {
			field.setLongValue(fieldValue);
		}
		if (boost != null) {
			field.setBoost(boost);
		}
		return field;
	}

	/**
	 * Copies every primary key with its relevance into a new HashMap, the shape
	 * buildKeywordTempTable consumes.
	 */
	public static Map<Long, Float> getLuceneResultsMap(SearchResults luceneResults) {
		Map<Long, Float> resultMap = new HashMap<Long, Float>();

		Iterator<Long> keyIter = luceneResults.getPrimaryKeys().iterator();
		while (keyIter.hasNext()) {
			Long bibID = keyIter.next();
			Float relevance = luceneResults.getRelevance(bibID);
			resultMap.put(bibID, relevance);
		}

		return resultMap;
	}

	/**
	 * Appends one CASE expression that sums copy counts from alias sb, and for site-type searches
	 * cs, so the caller's SQL must define those aliases. countLost takes priority over
	 * countTotals, and if neither is set, available counts are used. canSeeHidden picks the local
	 * column, canSeeAllHidden the offsite column.
	 */
	public static void generateCountAggregate(SQLStatementBuffer builder,
	int siteCollectionType, Long siteTypeID, Long siteID, Long mediaSiteID,
	boolean siteTypeSearch, boolean countOffsite, boolean countTotals, boolean countLost,
	boolean canSeeHidden, boolean canSeeAllHidden) {

		String localColumnName = "";
		String offsiteColumnName = "";
		String outputName = "";

		// Lost counts are always named LostLocal, even when countOffsite switches the ELSE branch
		// to other sites.
		if (countLost) {
			outputName = "LostLocal";
			if (canSeeHidden) {
				localColumnName = "LostCount";
			} else {
				localColumnName = "LostVisibleCount";
			}

			if (canSeeAllHidden) {
				offsiteColumnName = "LostCount";
			} else {
				offsiteColumnName = "LostVisibleCount";
			}
		} else if (countTotals) {

			if (canSeeHidden) {
				localColumnName = "TotalCount";
			} else {
				localColumnName = "TotalVisibleCount";
			}
			if (canSeeAllHidden) {
				offsiteColumnName = "TotalCount";
			} else {
				offsiteColumnName = "TotalVisibleCount";
			}

			if (countOffsite) {
				outputName = "TotalOffsite";
			} else {
				outputName = "TotalLocal";
			}

		} else {

			if (canSeeHidden) {
				localColumnName = "AvailableCount";
			} else {
				localColumnName = "AvailableVisibleCount";
			}
			if (canSeeAllHidden) {
				offsiteColumnName = "AvailableCount";
			} else {
				offsiteColumnName = "AvailableVisibleCount";
			}

			if (countOffsite) {
				outputName = "AvailableOffsite";
			} else {
				outputName = "AvailableLocal";
			}
		}

		// for bibs outside the site's own collection type, sum the local column
		// (restricted to the media site when one is given)

		builder.append("        CASE WHEN sb.CollectionType <> ")
				.appendValue(siteCollectionType)
				.append(" THEN\r\n");
		// Bibs outside the site's collection type: with a media site only its rows are summed;
		// without one, the local column of every row is summed.
		if (mediaSiteID != null) {
			builder.append("            SUM(CASE WHEN sb.SiteID = ")
					.appendValue(mediaSiteID)
					.append(" THEN sb.").append(localColumnName)
					.append(" ELSE 0 END)\r\n");
		} else {
			builder.append("            SUM(sb.").append(localColumnName).append(")\r\n");
		}
		builder.append("        ELSE\r\n");

		// the main user sites that we handle here are either:
		// A) The user is searching on a single site, therefore only return stats for that site, OR
		// B) The user is searching across all sites of a given type. In this case we must look at the site type match flag
		//    to find out whether to return counts of all sites, or stats just for the current site
		if (countOffsite) {
			// Offsite: sums the offsite column over every site except siteID.
			builder.append("            SUM(CASE WHEN sb.SiteID <> ")
					.appendValue(siteID)
					.append(" THEN sb.").append(offsiteColumnName).append(" ELSE 0 END)\r\n");
		} else {
			// Built in the same prepared-statement mode as builder so it can be embedded in it; it
			// stays empty unless siteTypeSearch is true.
			SQLStatementBuffer siteTypePortion = new SQLStatementBuffer(builder.isPrepStmt());
			if (siteTypeSearch) {
				siteTypePortion.append("WHEN sb.SiteID <> ").appendValue(siteID).append(" AND cs.SiteTypeID = ").appendValue(siteTypeID).append(" THEN sb.").append(offsiteColumnName);
			}

			// For totals with canSeeHidden true, canSeeAllHidden false, siteID 5, siteTypeID 2 and
			// a site-type search this gives SUM(CASE WHEN sb.SiteID = 5 THEN sb.TotalCount WHEN
			// sb.SiteID <> 5 AND cs.SiteTypeID = 2 THEN sb.TotalVisibleCount ELSE 0 END), with the
			// numbers written through appendValue.
			builder.append("            SUM(CASE WHEN sb.SiteID = ")
					.appendValue(siteID)
					.append(" THEN sb.").append(localColumnName).append(" ").append(siteTypePortion).append(" ELSE 0 END)\r\n");
		}

		// Closes the outer CASE; outputName becomes the column alias.
		builder.append("        END AS ").append(outputName);
	}

	/**
	 * Asks a new MarcKeyword instance for its document count.
	 */
	public static int getNumMarcDocuments() throws Exception {
		MarcKeyword keyword = MarcKeywordSpecs.createInstance();
		return keyword.getNumDocs();
	}

	/**
	 * Asks a new PatronKeyword instance for its document count.
	 */
	public static int getNumPatronDocuments() throws Exception {
		PatronKeyword keyword = PatronKeywordSpecs.createInstance();
		return keyword.getNumDocs();
	}
}
