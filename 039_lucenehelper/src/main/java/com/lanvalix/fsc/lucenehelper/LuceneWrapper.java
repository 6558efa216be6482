package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.DestinyJMXConnector;
import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.URLHelperBase;
import com.lanvalix.fsc.common.synchronization.SynchronizedDataProvider;
import com.lanvalix.fsc.common.synchronization.SynchronizedDataToken;
import com.lanvalix.fsc.common.synchronization.ThreadGovernor;
import com.lanvalix.fsc.commons.lucene.SimilarityFactory;
import com.lanvalix.fsc.jbosshelper.consortium.ConsortiumSpecificMethod;
import com.lanvalix.fsc.jbosshelper.consortium.ContextSpecificMethod;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.StopAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.FieldInvertState;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.LogDocMergePolicy;
import org.apache.lucene.index.Term;
import org.apache.lucene.queryParser.MultiFieldQueryParser;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.DefaultSimilarity;
import org.apache.lucene.search.FuzzyTermEnum;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.PrefixQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Similarity;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.search.TopScoreDocCollector;
import org.apache.lucene.search.WildcardQuery;
import org.apache.lucene.search.spans.SpanFirstQuery;
import org.apache.lucene.search.spans.SpanTermQuery;
import org.apache.lucene.store.AlreadyClosedException;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.jboss.util.collection.ListSet;
import org.perfmon4j.PerfMonTimer;
import org.perfmon4j.instrument.DeclarePerfMonTimer;

/**
 * Use for ordinary local lucene case and for running inside the keyword server.
 */
public class LuceneWrapper implements LuceneWrapperInterface {
	private static Logger log = Logger.getLogger(LuceneWrapper.class);

	/**
	 * System property names. The thread, queue and cache ones are read through getIntFromSysProps
	 * whenever an instance is built. The startup-optimize one is read in startContext, where only
	 * the text true, in any case, turns it on.
	 */
	public static final String PARAM_MAX_LUCENE_QUEUED_THREAD_WAIT_MILLIS = "MAX_LUCENE_QUEUED_THREAD_WAIT_MILLIS";
	public static final String PARAM_MAX_LUCENE_QUEUED_THREADS = "MAX_LUCENE_QUEUED_THREADS";
	public static final String PARAM_MAX_LUCENE_SEARCH_THREADS = "MAX_LUCENE_SEARCH_THREADS";
	public static final String PARAM_DICTIONARY_ERROR_THRESHOLD = "DICTIONARY_ERROR_THRESHOLD";
	public static final String PARAM_LUCENE_CACHED_ELAPSED_MILLIS = "LUCENE_CACHED_ELAPSED_MILLIS";
	public static final String PARAM_LUCENE_CACHED_BLOCKING_WAIT_MILLIS = "PARAM_LUCENE_CACHED_BLOCKING_WAIT_MILLIS";
	public static final String PARAM_MAX_LUCENE_CACHED_QUERIES = "MAX_LUCENE_CACHED_QUERIES";
	public static final String PARAM_LUCENE_STARTUP_OPTIMIZE_INDEXES = "LUCENE_STARTUP_OPTIMIZE_INDEXES";
	
	/**
	 * Display names used in the log lines written by initializeGovernor and
	 * initializeCacheManager.
	 */
	public static final String PROPERTY_DICTIONARY_ERROR_THRESHOLD = "DictionaryErrorThreshold";
	public static final String PROPERTY_MAX_LUCENE_QUEUED_THREADS = "MaxLuceneQueuedThreads";
	public static final String PROPERTY_MAX_LUCENE_SEARCH_THREADS = "MaxLuceneSearchThreads";
	public static final String PROPERTY_LUCENE_CACHED_ELAPSED_MILLIS = "LuceneCachedElapsedMillis";
	public static final String PROPERTY_LUCENE_CACHED_BLOCKING_WAIT_MILLIS = "LuceneCachedBlockingWaitMillis";
	public static final String PROPERTY_MAX_LUCENE_CACHED_QUERIES = "MaxLuceneCachedQueries";
	public static final String PROPERTY_LUCENE_CONTEXT_CACHING = "ContextCaching";
	
	/**
	 * JMX name that isRemoteKeywordVMStarted checks for on the remote keyword server.
	 */
	public static final String OBJECT_NAME = "Destiny:service=Lucene";
	public static final String STATE_STARTED = "Started";
	public static final String STATE_STARTING = "Starting";
	public static final String STATE_STOPPED = "Stopped";
	public static final String STATE_STOPPING = "Stopping";
	/**
	 * Joins a context name to an index name in generateFullIndexName, so context ctxA and index
	 * books give the lookup name ctxA_NDX_books.
	 */
	public static final String INDEX_SPACER = "_NDX_";
	/**
	 * Lucene compatibility version passed to every IndexWriterConfig and QueryParser built here.
	 */
	public static final Version VERSION_IN_USE = Version.LUCENE_31;

	/**
	 * Set true as the last step of open() and false at the end of close(); offlineUpdateDocuments
	 * refuses jobs while it is false.
	 */
	boolean open = false;
	
	/**
	 * Number of documents an index must exceed since its last optimize before the offline indexer
	 * optimizes it. optimizeIndexIfNeeded overwrites this static value from
	 * AUTO_OPTIMIZE_KEYWORDS_DOCUMENT_THRESHOLD on each call, and a value of zero or less turns
	 * automatic optimizing off.
	 */
	public final static int DEFAULT_OPTIMIZE_EVERY_X_DOCUMENTS = 100000; 
	public static int optimizeEveryXDocuments = DEFAULT_OPTIMIZE_EVERY_X_DOCUMENTS;
	
	/**
	 * Second condition for an automatic optimize: more than one hour (60 * 60 * 1000 ms) must have
	 * passed since the element's lastOptimizeTime.
	 */
	public static long OPTIMIZE_INDEX_MINIMUM_MILLIS = 60 * 60 * 1000;
	/**
	 * Longest wait of the offline indexer between passes, one minute; wakeUp and stopIndexer end
	 * the wait early.
	 */
	static int OFFLINE_INDEXER_SLEEP_TIME = 1000 * 60;

/**
 * Exception-only package handed to cacheManager.getData as the fallback result for threads waiting
 * on another thread's search. It is null whenever caching is off, which is also when no thread
 * waits.
 */
private CacheResultsPackage tooBusyCacheResults;
	
	/**
	 * When this system property holds any non-empty text, closeIndexSearcher calls System.gc()
	 * after each searcher is closed.
	 */
	public static final String PERF_GARBAGE_COLLECT_ON_CLOSE_SEARCHER = "lucene.gc.on.searcher.close";

	/**
	 * This system property holds the address of the Keyword service. For testing it can be set to localhost.
	 * 
	 * If this system property is set then we try to delegate all keyword
	 * activities to that remote server.
	 */
	public static final String KEYWORD_SERVER_URL = "KEYWORD_SERVER_URL";

	/**
	 * If this system property is set then this is the keyword server.
	 */
	public static final String INSIDE_KEYWORD_SERVER = "INSIDE_KEYWORD_SERVER";

	/*
	 * Lucene Did you mean Constants
	 */
	public static final int MAX_RESULTS_TO_FIND = 5;
	/**
	 * Cap on the distinct suggestions kept per query word, and on the entries in each drop-down
	 * list built by buildAlternateTermList.
	 */
	public static final int MAX_RESULTS_TO_RETURN = 5;

	public static final int MAX_LEVENSHTEIN_DISTANCE = 0;
	/**
	 * This defines how many documents the offline indexer writes
	 * before it relinquishes control of the index.
	 */
	public static final int MAX_OFFLINE_WRITES_WITHOUT_RELINQUISHING = 50;

	/**
	 * Constants used to boost certain column values heavier than other column
	 * values when finding possible alternates like TITLE and AUTHOR vs. NOTES
	 */
	private static final float DID_YOU_MEAN_BOOSTS[] = { 5f, 4f, 3f, 1f, 1f, 1f };

	/**
	 * Constants used in finding possible alternates
	 */
	private static final String DID_YOU_MEAN_FIELDS[] = { "TITLE",
	      "AUTHOR", "SUBJECT", "SERIES",
	      "NOTES", "ADDITIONALINFO" };

	/**
	 * System property read by optimizeIndexIfNeeded on every call; a value that is not an integer
	 * is logged and the previous threshold is kept.
	 */
	public static final String AUTO_OPTIMIZE_KEYWORDS_DOCUMENT_THRESHOLD = "AUTO_OPTIMIZE_KEYWORDS_DOCUMENT_THRESHOLD";
	
	/**
	 * Time limit for convertHitsToSearchResults, which applies only once the minimum result count
	 * has been reached; it is read on each call without logging and is 10 seconds by default.
	 */
	public static final String PROPERTY_CONVERT_HITS_TO_SEARCH_RESULTS_TIMEOUT = "Lucene.ConvertHitsToSearchResultsTimeout";
	public static final int DEFAULT_CONVERT_HITS_TO_SEARCH_RESULTS_TIMOUT = 10 * 1000;
	
	/**
	 * Result count after which convertHitsToSearchResults may stop early once its time limit has
	 * run out; 250 by default.
	 */
	public static final String PROPERTY_CONVERT_HITS_TO_SEARCH_RESULTS_MIN_RESULTS = "Lucene.ConvertHitsToSearchResultsMinResults";
	public static final int DEFAULT_CONVERT_HITS_TO_SEARCH_RESULTS_MIN_RESULTS = 250;
	
	/**
	 * Property for how many hits one worker iteration converts; convertHitsToSearchResultsWorker
	 * rereads it on every call and falls back to the value currently in force.
	 */
	public static final String PROPERTY_HITRUNNER_HITS_PER_ITERATION = "LuceneWrapper.hitRunner.hitsPerIteration";
	
	/**
	 * Most candidate phrases that searchLuceneWithList will probe; unlimited by default.
	 */
	private static final int MAX_CRISSCROSS_SEARCH_SIZE = getIntFromSysProps("Lucene.MaxCrissCrossSearchSize", Integer.MAX_VALUE);
	/**
	 * Time budget in milliseconds for probing candidate phrases in searchLuceneWithList, five
	 * seconds by default.
	 */
	private static final int MAX_CRISSCROSS_DURATION_MILLIS = getIntFromSysProps("Lucene.MaxCrissCrossDurationMillis", 5 * 1000);
	
	/**
	 * For lucene searching, allow the maximum number of
	 * threads to be configured.
	 * This is needed to protect the app server from
	 * too, much, overall, concurrent looping.
	 * (this limits worst x workload)
	 */
	public int maxLuceneSearchThreads = getIntFromSysProps(PARAM_MAX_LUCENE_SEARCH_THREADS,25);
		
	/**
	 * How long a thread that is not the cache provider waits in getData for the provider's result,
	 * two minutes by default.
	 */
	private int luceneCachedBlockingWaitMillis = getIntFromSysProps(PARAM_LUCENE_CACHED_BLOCKING_WAIT_MILLIS,120000);
	
	/**
	 * Size handed to SynchronizedDataProvider; zero or less turns the search cache off in
	 * initializeCacheManager.
	 */
	private int maxLuceneCachedQueries = getIntFromSysProps(PARAM_MAX_LUCENE_CACHED_QUERIES,50);
	
	/**
	 * Time out for Lucene "mate" cached search keys 
	 * (i.e. when multiple simultaneous identical search keys are made 
	 * only one "provider" should be given access to the results once searching is completed -- others are 
	 * "mates".  This entry is the maximum time that a mate is allowed to write into the cached data.
	 * This is necessary because if this runs to infinity in the case of a provider that crashes as it is 
	 * caching the results. 
	 */
	private int luceneCachedElapsedMillis = getIntFromSysProps(PARAM_LUCENE_CACHED_ELAPSED_MILLIS,30000);
	
	/**
	 * For lucene searching, allow the maximum number of threads
	 * to be queued once max concurrency is met.
	 * This is needed to protect the app server from
	 * too much concurrent looping AND
	 * too many threads existing at any one time 
	 * (this limits worst x workload)
	 */
	public int maxLuceneQueuedThreads = getIntFromSysProps(PARAM_MAX_LUCENE_QUEUED_THREADS,-1);
	/**
	 * For lucene searching, allow the maximum time a thread can wait to
	 * be queued once max concurrency is met.
	 */
	public int maxLuceneQueuedThreadWaitMillis = getIntFromSysProps(PARAM_MAX_LUCENE_QUEUED_THREAD_WAIT_MILLIS,30000);
	
	/**
	 * Separate loggers let the suggestion and cache traces be switched on without raising the
	 * level of the main log.
	 */
	private static final Logger didYouMeanLogger = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.didyoumean");
	private static final Logger cacheLogger = Logger.getLogger("com.lanvalix.fsc.destiny.VIRTUAL.luceneCacheLogger");

	/**
	 * Background thread created in open() and stopped in close(); it is null before open and after
	 * close.
	 */
	OfflineIndexer indexer = null;
	
	/**
	 * Task pool used to convert search hits into search results.
	 */
	private WaitForTaskPool hitRunner = null;
	/**
	 * Pool that runs the suggestion search on alternateTermsExecutor, so that executor's threads
	 * and queue bound how many suggestion searches can run at once.
	 */
	private WaitForTaskPool alternateTermsRunner = null;
	private ThreadPoolExecutor alternateTermsExecutor = null;
	
	/**
	 * Set by initializeGovernor and replaced whenever the thread or queue limit changes.
	 */
	private ThreadGovernor searchGovernor; // If null then no governing in effect
	
	/**
	 * Replaced by initializeCacheManager whenever the cache size or the mate timeout changes, so
	 * later searches start from a new provider.
	 */
	private SynchronizedDataProvider<String, CacheResultsPackage> cacheManager = null; // if null then no caching in effect
   
	/**
	 * Bare index names; each started context gets one IndexElement per name.
	 */
	private List<String> indexList = new ArrayList<>(); // list of indexes
	/**
	 * Context names; when this list is empty, open() starts a single unnamed context whose index
	 * names carry no prefix.
	 */
	private List<String> indexPathList = new ArrayList<>(); // list of index paths
	
  /**
   * Live IndexElements for all contexts. The lookup and scan methods lock on this list, and the
   * offline indexer scans it under the same lock.
   */
  List<IndexElement> elements = new ArrayList<>();

	/**
	 * Lucene's English stop-word set; isStopWord tests words against it directly.
	 */
	private static Set STOP_SET = StopAnalyzer.ENGLISH_STOP_WORDS_SET;
   
	/*
	 * Our stop words as an array of strings
	 */
	public static String[] STOP_ARRAY = null;
	
	static {
		// Copies the stop set into STOP_ARRAY. Each entry is read as a char[] and turned into a
		// String.
		ArrayList <String>words = new ArrayList<>(STOP_SET.size());
		for (Object o : STOP_SET) {
			String obj = new String((char[])o);
			words.add(obj);
		}
		STOP_ARRAY = words.toArray(new String[0]);
	}
	
	/**
	 * System property to override the default maximum number of boolean clauses in a lucene query.
	 */
	public static final String MAX_LUCENE_BOOLEAN_CLAUSE_COUNT = "MAX_LUCENE_BOOLEAN_CLAUSE_COUNT";
	/**
	 * Clause limit used when MAX_LUCENE_BOOLEAN_CLAUSE_COUNT is unset or not a valid integer.
	 */
	public static final int DEFAULT_MAX_LUCENE_BOOLEAN_CLAUSE_COUNT = 5000;	
	/**
	 * The search methods and the candidate-phrase probes ask Lucene for at most this many top
	 * hits, so lower-ranked hits beyond it are never seen.
	 */
	public static final int DEFAULT_MAX_DOCS_FROM_LUCENE = 5000; // Limit number of results returned via lucene (total)
	
	/**
	 * Read once at class load from the system property; each instance starts with it, and open()
	 * applies it to Lucene.
	 */
	public static final int BOOLEAN_QUERY_MAX_CLAUSE_COUNT;

	/**
	 * Applied through setMaxBooleanClauseCount, which changes Lucene's static BooleanQuery limit
	 * for the whole JVM, not just for this wrapper.
	 */
	public int maxBooleanClauseCount = BOOLEAN_QUERY_MAX_CLAUSE_COUNT;
	static {
		BOOLEAN_QUERY_MAX_CLAUSE_COUNT = getIntFromSysProps(MAX_LUCENE_BOOLEAN_CLAUSE_COUNT,DEFAULT_MAX_LUCENE_BOOLEAN_CLAUSE_COUNT);
		
		// Installs TweekedSimilarity as Lucene's JVM-wide default similarity. The writers built in
		// createIndexWriter set no similarity of their own, so the norms they store come from its
		// computeNorm.
		Similarity.setDefault(new TweekedSimilarity());
	}
	
	/**
	 * Integer.MAX_VALUE leaves LogDocMergePolicy's maximum segment size unbounded, and 10 is the
	 * number of segments merged per level.
	 */
	public static final int DEFAULT_MAX_MERGE_DOCUMENTS_INTERACTIVE = Integer.MAX_VALUE;
	public static final int DEFAULT_MAX_MERGE_DOCUMENTS_BATCH = Integer.MAX_VALUE;
	public static final int DEFAULT_MERGE_FACTOR = 10;
	
	/**
	 * Merge settings for writers opened by direct calls (indexDocument, updateDocument,
	 * optimizeIndex, emptyIndex). The offline pair is used by the background indexer, the
	 * test-only batch update and the startup optimize.
	 */
	protected Integer interactiveMaxMergeDocuments = DEFAULT_MAX_MERGE_DOCUMENTS_INTERACTIVE;
	protected Integer interactiveMergeFactor = DEFAULT_MERGE_FACTOR;
	protected Integer offlineMaxMergeDocuments = DEFAULT_MAX_MERGE_DOCUMENTS_BATCH;
	protected Integer offlineMergeFactor = DEFAULT_MERGE_FACTOR;
	/**
	 * When true, offlineUpdateDocuments drops incoming jobs with only a debug log line.
	 */
	private boolean disabledOfflineIndexing = false;
	
	/**
	 * The suggestion search for a word stops after a field once more than this many suggestions
	 * have a difference above minimumLevenshteinForShortCut; Integer.MAX_VALUE turns the shortcut
	 * off.
	 */
	private static final int minimumFuzzyTermsForShortCut = getIntFromSysProps("LuceneWrapper.minimumFuzzyTermsForShortCut", 10);
	
	/**
	 * Difference a suggestion must exceed to count toward the shortcut; a value that does not
	 * parse as a float is logged and 0.8 is kept.
	 */
	private static final float minimumLevenshteinForShortCut = getFloatFromSysProps("LuceneWrapper.minimumLevenshteinForFuzzyShortCut", 0.8f);
	
	/**
	 * Only records the names and builds the governor and cache; no index is opened until open(). A
	 * null context array leaves indexPathList empty, which open() treats as one unnamed context.
	 */
	public LuceneWrapper(final String[] indexNames, String contextPathNames[]) {
		indexList.addAll(Arrays.asList(indexNames));
		if (contextPathNames != null) {
			indexPathList.addAll(Arrays.asList(contextPathNames));
		}
		// Runs after the field initializers, so the thread and cache limits read from system
		// properties are already in place.
		initializeGovernor();
		initializeCacheManager();
	}
	
	/**
	 * A positive thread limit installs a ThreadGovernor with the current queue limit. Zero or less
	 * leaves searchGovernor null, and getSearchPassOrThrowException then lets every search
	 * through.
	 */
	private void initializeGovernor() {
		if (maxLuceneSearchThreads > 0) {
			log.info("Lucene ThreadGovernor installed in lucene " + PROPERTY_MAX_LUCENE_SEARCH_THREADS + "=" + maxLuceneSearchThreads + " " + PROPERTY_MAX_LUCENE_QUEUED_THREADS + "=" + maxLuceneQueuedThreads);
			searchGovernor = new ThreadGovernor(maxLuceneSearchThreads,maxLuceneQueuedThreads);
		} else {
			searchGovernor = null;
			log.info("Lucene ThreadGovernor off");
		}		
	}
	
	/**
	 * A positive cache size builds a new SynchronizedDataProvider with the current size and mate
	 * timeout, plus a ready-made too-busy exception package. Otherwise both are cleared and the
	 * searches skip the cache.
	 */
	private void initializeCacheManager() {
		if (getMaxLuceneCachedQueries() > 0) {
			cacheManager = new SynchronizedDataProvider<>(getMaxLuceneCachedQueries(),getLuceneCachedElapsedMillis());
			log.info("Lucene Caching initiated with " + PROPERTY_MAX_LUCENE_CACHED_QUERIES + "=" + getMaxLuceneCachedQueries() + ", " + PROPERTY_LUCENE_CACHED_ELAPSED_MILLIS + "=" + getLuceneCachedElapsedMillis());
			tooBusyCacheResults = new CacheResultsPackage(new BadKeywordSearchException("Keyword engine too busy to process request"));
		} else {
			cacheManager = null;
			tooBusyCacheResults = null;
			log.info("Lucene Caching off");
		}
	}
	
	/**
	 * Ignores a context that is already listed; otherwise records it and opens its indexes at
	 * once.
	 */
	@ConsortiumSpecificMethod
	public void addContext(final String contextName) throws Exception {
		if (!indexPathList.contains(contextName)) {
			indexPathList.add(contextName);
			startContext(contextName);
		}
	}
	/**
	 * Same as addContext for each name in order; a failure on one name stops the loop and leaves
	 * the earlier names started.
	 */
	@ConsortiumSpecificMethod
	public void addContexts(final String[] contextNames) throws Exception {
		for (String contextName : contextNames) {
			if (!indexPathList.contains(contextName)) {
				indexPathList.add(contextName);
				startContext(contextName);
			}
		}
	}
	/**
	 * Lets the offline indexer drain this context's jobs for up to about a minute, discards its
	 * index elements, then forgets the name.
	 */
	@ConsortiumSpecificMethod
	public void dropContext(final String contextName) throws Exception {
		stopContext(contextName);
		indexPathList.remove(contextName);
	}
	
	/**
	 * Builds one IndexElement per configured index name for the context, first optimizing each
	 * index when LUCENE_STARTUP_OPTIMIZE_INDEXES is true. Any failure is wrapped in an
	 * MBeanException, and the elements added before the failure stay in the list.
	 */
	private void startContext(final String contextName) throws MBeanException {
		IndexWriter writer = null;
		String startupOptimizeIndexes = System.getProperty(PARAM_LUCENE_STARTUP_OPTIMIZE_INDEXES, "false");
		try {
			log.info("Starting lucene context for " + contextName + ". Index optimization is " + (("true".equalsIgnoreCase(startupOptimizeIndexes))?"ON.":"OFF."));

			IndexElement element = null;
			for (final Iterator<String> itr = indexList.iterator(); itr.hasNext(); ) {
				final String thisIndexName = itr.next();
				// An empty or null context keeps the bare index name; otherwise the name gets the
				// context prefix, for example ctxA_NDX_books.
				final String indexName = StringHelper.isEmpty(contextName)?thisIndexName:generateFullIndexName(contextName,thisIndexName);
				// The directory is named with the bare index name under the context's resource
				// path, so the prefix appears only in the lookup name.
				final String indexPath = URLHelperBase.getDistrictResourcesPath(contextName) + "/indexes/" + thisIndexName; 
				// Building the element already opens and closes a reader, which creates the index
				// on disk when it is missing.
				element = new IndexElement(indexName,indexPath);
				if ("true".equalsIgnoreCase(startupOptimizeIndexes)) {
					try {
						// The startup optimize uses the offline merge settings, and the writer is
						// closed in finally so the index lock is freed even when optimize fails.
						writer = element.createWriter(offlineMaxMergeDocuments.intValue(),offlineMergeFactor.intValue());
						writer.optimize();
					} finally {
						if (writer != null) {
							writer.close();
						}
					}
				}
				// Added under the elements lock because the offline indexer and the lookup methods
				// scan the list from other threads.
				synchronized(elements) {
					elements.add(element);		  
				}
			}
		} catch (Exception ex) {
			throw new MBeanException(ex,"Error starting for context: " + contextName);
		}
	}
	
	/**
	 * Returns the index name unchanged for an empty context, else context + _NDX_ + index;
	 * findElementsForContext uses the same rule to find a context's elements.
	 */
	protected String generateFullIndexName(final String contextName, final String indexName) {
		return (StringHelper.isEmpty(contextName)?"":contextName + INDEX_SPACER) + indexName;
	}
	
	@ConsortiumSpecificMethod
	public boolean isOpen() {
		return open;
	}
	
	/**
	 * Prepares the wrapper for use: clears old Lucene lock files, applies the clause limit, starts
	 * every context, then starts the offline indexer and the two task pools. The open flag is set
	 * last, so offline updates are refused until every step above has succeeded.
	 */
	@ConsortiumSpecificMethod
	public void open() throws Exception {
		// Done before any context starts, while this wrapper holds no index locks of its own.
		String ioTempDir = System.getProperty("java.io.tmpdir");
		log.info("Deleting any Lucene Lock files in Temp dir: " + ioTempDir);
		deleteLuceneLockFiles(ioTempDir);
		
		// Applies the configured clause limit to Lucene's JVM-wide BooleanQuery setting before any
		// query is built.
		setMaxBooleanClauseCount(maxBooleanClauseCount);
		
		// With no contexts configured, one unnamed context is started whose index names carry no
		// prefix.
		if (indexPathList.isEmpty()) {
			startContext(null);
		} else {
			for (Iterator<String> pathIter = indexPathList.iterator(); pathIter.hasNext();) {
				startContext(pathIter.next());
			}
		}
		// The indexer thread starts in its constructor, so jobs queued from here on are picked up.
		indexer = new OfflineIndexer(this);
		
		// Pool for converting hits into results, with 10 threads by default.
		int hitRunnerMinThreads = getIntFromSysProps("LuceneWrapper.hitRunner.MinThreads", 10);
		int hitRunnerMaxThreads = getIntFromSysProps("LuceneWrapper.hitRunner.MaxThreads", 10);
		log.info("Starting hitRunner - MinThreads: " + hitRunnerMinThreads + " MaxThreads: " + hitRunnerMaxThreads);
		hitRunner = new WaitForTaskPool(hitRunnerMinThreads,hitRunnerMaxThreads);

		int altTermsRunnerMinThreads = getIntFromSysProps("LuceneWrapper.alternateTermsRunner.MinThreads", 1);
		int altTermsRunnerMaxThreads = getIntFromSysProps("LuceneWrapper.alternateTermsRunner.MaxThreads", 5);
		int altTermsRunnerQueueSize = getIntFromSysProps("LuceneWrapper.alternateTermsRunner.QueueSize", 1);
		log.info("Starting alternateTermsRunner - MinThreads: " + altTermsRunnerMinThreads + " MaxThreads: " + altTermsRunnerMaxThreads + " QueueSize: " + altTermsRunnerQueueSize);
		// Alternate-term executor with 1 core thread and 5 at most, idle extra threads ending
		// after 30 seconds, and a fair queue holding 1 task. Under AbortPolicy a task that finds
		// the queue full and all 5 threads busy is rejected with RejectedExecutionException, which
		// processAlternateTerm turns into no suggestions. With the defaults and no task finishing,
		// the seventh concurrent request is the first one refused.
		alternateTermsExecutor = new ThreadPoolExecutor(altTermsRunnerMinThreads,altTermsRunnerMaxThreads,30,TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(altTermsRunnerQueueSize,true), new ThreadPoolExecutor.AbortPolicy());
		alternateTermsRunner = new WaitForTaskPool(alternateTermsExecutor);
		
		open = true;
	}
	
	/**
	 * Shuts down in reverse order: stops the task pools, lets the offline indexer finish a pass,
	 * stops it, then drops every element. Jobs still queued when the elements are dropped are
	 * logged as incomplete and are not run.
	 */
	@ConsortiumSpecificMethod
	public void close() throws Exception {
		hitRunner.stop();
		alternateTermsRunner.stop();
		alternateTermsExecutor.shutdown();
		// wakeUp starts a pass over any queued jobs. The loop then polls once a second, for at
		// most 120 seconds, until the indexer is back in its wait.
		if (indexer != null && indexer.isAlive()) {
			indexer.wakeUp();
			int count = 120; // 2 minutes
			while (count-- > 0 && !indexer.isSleeping()) {
				MiscHelper.sleep(1000);
				if (log.isInfoEnabled()) {
					log.info("Waiting for offline indexer to complete - waiting " + count + " more seconds");
				}
			}
			indexer.stopIndexer();
			indexer = null;	
		}
		// getOfflineJobCount runs while the element is still listed, because it looks the element
		// up by name.
		while (elements.size() > 0) {
			final LuceneWrapper.IndexElement element = elements.get(0);
			if (getOfflineJobCount(element.indexName) > 0) {
				log.error("SHUTTING down offline keyword indexer with jobs running for index " + element.indexName + " - keywording incomplete");
			}
			elements.remove(0);
		}
		open = false;
	}

	/**
	 * Returns all the IndexElement references meant for the given context.
	 * @param contextName the context whose index elements are wanted
	 * @return the matching index elements
	 */
	protected List<IndexElement> findElementsForContext(final String contextName) {
		// For the unnamed context generateFullIndexName yields the bare names, so this also finds
		// the elements that were started without a prefix.
		final List<IndexElement> result = new ArrayList<>();
		synchronized(elements) {
			for (final Iterator<IndexElement> itr = elements.iterator(); itr.hasNext(); ) {
				final IndexElement ie = itr.next();
				for (Iterator<String> iterator = indexList.iterator(); iterator.hasNext();) {
					if (ie.getIndexName().equals(generateFullIndexName(contextName,iterator.next()))) {				
						result.add(ie);
					}					
				}
			}
		}
		return result;
	}
	
	/**
	 * Waits for the offline indexer to finish this context's jobs, polling about once a second for
	 * up to 60 rounds, then resets each element's searcher pool and removes the elements. The wait
	 * is skipped when no indexer is running; jobs left after it are logged and dropped.
	 */
	@ConsortiumSpecificMethod
	protected void stopContext(final String contextName) {
		int loopCount = 0;
		boolean hasPendingDocs = true;
		// The element list is taken once up front, so elements added for this context afterwards
		// are not stopped.
		final List<IndexElement> elementsForThisContextName = findElementsForContext(contextName);
		while (indexer != null && indexer.isAlive() && loopCount++ < 60 && hasPendingDocs) {
			indexer.wakeUp();
			hasPendingDocs = false;
			// Stops scanning at the first element that still has pending or running jobs.
			for (final Iterator<IndexElement> contextIter = elementsForThisContextName.iterator(); contextIter.hasNext() && !hasPendingDocs;) {
				hasPendingDocs = contextIter.next().getOfflineJobCount() > 0;
			}
			if (hasPendingDocs) {
				MiscHelper.sleep(1000);
			}
		}
		synchronized(elements) {
			while (elementsForThisContextName.size() > 0) {
				final LuceneWrapper.IndexElement element = elementsForThisContextName.get(0);
				// Reset before removal, so the shared searcher is closed now if no search holds
				// it, or else by the last search that returns it.
				element.searcherPool.reset();
				if (element.getOfflineJobCount() > 0) {
					log.error("SHUTTING down offline keyword indexer with jobs running for index " + element.indexName + " - keywording incomplete");
				}
				elements.remove(element);
				elementsForThisContextName.remove(0);
			}
		}
	}
	
	/**
	 * Changes both this instance's value and Lucene's static BooleanQuery limit, so it affects
	 * every query built in the JVM from then on. A query over the limit fails with TooManyClauses,
	 * which the search methods report as BadKeywordSearchTooComplexException.
	 */
	@ConsortiumSpecificMethod
	public void setMaxBooleanClauseCount(int newVal) {
		maxBooleanClauseCount = newVal;
		BooleanQuery.setMaxClauseCount(maxBooleanClauseCount);
	}
	
	@ConsortiumSpecificMethod
	public int getMaxBooleanClauseCount() {
		return maxBooleanClauseCount;
	}

	/**
	 * Scoring that ignores how rare a term is and how long a field is: idf is fixed at 1 and the
	 * norm is just the field boost. A term found in 1 of 1000 documents weighs the same as one
	 * found in 900, and a 2-word TITLE and a 200-word NOTES field with equal boost get equal
	 * norms, so boosts and term counts decide the ranking.
	 */
	private static class TweekedSimilarity extends DefaultSimilarity {
		@Override
		public float idf(int docFreq, int numDocs) {
			return 1;
		}

		@Override
		public float computeNorm(String field, FieldInvertState state) {
			return state.getBoost();
		}
	}

	/**
	 * Merge settings take effect for writers opened after the call; each write operation opens its
	 * own writer, so no open writer is changed.
	 */
	@ConsortiumSpecificMethod
	public void setOfflineMaxMergeDocuments(final int maxMergeDocuments) {
		offlineMaxMergeDocuments = new Integer(maxMergeDocuments);
	}
	@ConsortiumSpecificMethod
	public void setOfflineMergeFactor(final int mergeFactor) {
		offlineMergeFactor = new Integer(mergeFactor);
	}
	@ConsortiumSpecificMethod
	public void setInteractiveMaxMergeDocuments(final int maxMergeDocuments) {
		interactiveMaxMergeDocuments = new Integer(maxMergeDocuments);
	}
	@ConsortiumSpecificMethod
	public void setInteractiveMergeFactor(final int mergeFactor) {
		interactiveMergeFactor = new Integer(mergeFactor);
	}
	/**
	 * Per-index switch read by both search methods: when it is off, their searches on that index
	 * bypass the shared cache even though cacheManager exists. An unknown index name throws.
	 */
	@ConsortiumSpecificMethod	
	public void setCachingEnabled(final String indexName, final boolean cachingEnabled) throws Exception {
		final LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			element.setCachingEnabled(cachingEnabled);
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}
	@ConsortiumSpecificMethod	
	public boolean getCachingEnabled(final String indexName) throws Exception {
		final LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			return element.isCachingEnabled();
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}
	/**
	 * Adds one document right away: under the element lock a writer is opened with the interactive
	 * merge settings, the document is added, and closing the writer commits it. documentsAdded
	 * counts toward the next automatic optimize, and the searcher pool is reset so the next search
	 * opens a reader that sees the document.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.indexDocument")
	@ContextSpecificMethod	
	public void indexDocument(String indexName, Document doc) throws Exception {
		LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			synchronized (element) {
				IndexWriter writer = null;
				try {
					writer = element.createWriter(interactiveMaxMergeDocuments,interactiveMergeFactor);
					writer.addDocument(doc);
					++element.documentsAdded;
				} finally {
					if (writer != null) {
						writer.close();
					}
					// Reset in finally, so even after a failed add the next search opens a fresh
					// reader instead of reusing the old one.
					element.searcherPool.reset();
				}
			}
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}
	
	/**
	 * Clears only StopWordsHelper's cache for the index; the search cache in cacheManager is
	 * untouched.
	 */
	@ContextSpecificMethod	
	public void clearCache(final String indexName) throws Exception {
		StopWordsHelper.clearCache(indexName);
	}

	/**
	 * Compares full names, so a context-prefixed index must be asked for with its prefix. Unlike
	 * getElement, it scans the whole list without stopping at a match.
	 */
	public boolean doesIndexNameExist(final String indexName) throws Exception {
		boolean exists = false;
		synchronized(elements) {
			for (final Iterator <IndexElement>itr = elements.iterator();itr.hasNext();) {
				if (itr.next().indexName.equals(indexName)) {
					exists = true;
				}
			}
		}
		return exists;
	}
	
	/**
	 * Optimizes under the element lock, which holds off other direct writes and offline batches
	 * for that index meanwhile. setOptimized runs only after optimize returns, so a failed
	 * optimize leaves the document count and timestamp as they were.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.optimizeIndex")
	@ContextSpecificMethod	
	public void optimizeIndex(final String indexName) throws Exception {
		IndexElement element = getElement(indexName);
		if (element != null) {
			synchronized (element) {
				IndexWriter writer = null;
				try {
					writer = element.createWriter(interactiveMaxMergeDocuments,interactiveMergeFactor);
					log.info("Starting optimize on " + indexName);
					writer.optimize();
					element.setOptimized();
					log.info("Done optimizing " + indexName);									
				} finally {
					if (writer != null) {
						writer.close();
					}
					element.searcherPool.reset();					
				}
			}
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}

	/**
	 * Deletes every document holding the term through a writable IndexReader, and closing the
	 * reader commits the deletions. Returns the number of documents deleted, which is zero when
	 * none match.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.deletedDocument")
	@ContextSpecificMethod	
	public int deleteDocument(String indexName, Term term) throws Exception {
		log.debug("deleting document from index: " + indexName);

		int numDocs = 0;
		LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			synchronized (element) {
				IndexReader reader = element.openIndexReader();
				try {
					numDocs = reader.deleteDocuments(term);
				} finally {
					element.searcherPool.reset();
					reader.close();
				}
			}
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
		return numDocs;
	}
	
	/**
	 * Applies every term through one reader under the element lock and returns the summed delete
	 * counts, for example 2 + 3 = 5 for two terms. The offline indexer calls this overload with an
	 * element it already holds, so no name lookup is needed.
	 */
	private int deleteDocuments(LuceneWrapper.IndexElement element, Term[] terms) throws Exception {
		// NOTE: it is not this method's responsibility to make sure
		// that the element is non-null -- the caller MUST pass
		// a valid non-null element in
		int numDocs = 0;
		synchronized (element) {
			IndexReader reader = element.openIndexReader();
			try {
				for (int x=0;x<terms.length;x++) {
					numDocs += reader.deleteDocuments(terms[x]);
				}
			} finally {
				element.searcherPool.reset();
				reader.close();
			}
		}
		return numDocs;
	}
	
	/**
	 * Resolves the name first, because the private overload requires a non-null element.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.deletedDocuments")
	@ContextSpecificMethod	
	public int deleteDocuments(String indexName, Term[] term) throws Exception {
		log.debug("deleting documents from index: " + indexName);
		LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			return deleteDocuments(element, term);
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}

	/**
	 * Opens a fresh reader for the count instead of using the shared searcher, so the count
	 * reflects the last commit; IndexReader.numDocs leaves out deleted documents.
	 */
	@ContextSpecificMethod	
	public int getNumDocs(String indexName) throws Exception {
		LuceneWrapper.IndexElement element = getElement(indexName);
		int numDocuments = 0;
		if (element != null) {
			numDocuments = element.getNumDocs();
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
		return numDocuments;
	}

	/**
	 * Replaces documents by term: deletes through a reader, closes it to commit, then adds the new
	 * document through a writer. Both steps run under one element lock, so no other direct write
	 * or offline batch for this index lands between them. If the add fails, the delete has already
	 * been committed.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.updateDocument")
	@ContextSpecificMethod	
	public void updateDocument(String indexName, Document doc, Term term) throws Exception {
		LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			synchronized (element) {
				IndexReader reader = element.openIndexReader();
				try {
					reader.deleteDocuments(term);
					element.searcherPool.reset();
				} finally {
					reader.close();
				}
				IndexWriter writer = null;
				try {
					writer = element.createWriter(interactiveMaxMergeDocuments,interactiveMergeFactor);
					writer.addDocument(doc);
					++element.documentsAdded;
				} finally {
					if (writer != null) {
						writer.close();
					}
					element.searcherPool.reset();					
				}
			}
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}
		
	/**
	 * Batch form of updateDocument: all deletes go through one reader and all adds through one
	 * writer with the offline merge settings, under one element lock. Unlike updateDocument, it
	 * resets the searcher pool only after the adds.
	 */
	@ContextSpecificMethod	
	void updateDocuments_TEST_ONLY(String indexName, Document[] docs, Term[] termsToDelete) throws Exception {
		LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			synchronized (element) {
				IndexReader reader = element.openIndexReader();
				try {
					int i=0;
					for (i=0;i<termsToDelete.length;i++) {
						reader.deleteDocuments(termsToDelete[i]);
					}
				} finally {
					reader.close();
				}
				IndexWriter writer = null;
				try {
					writer = element.createWriter(offlineMaxMergeDocuments,offlineMergeFactor);
					int i=0;
					for (i=0;i<docs.length;i++) {
						writer.addDocument(docs[i]);
						++element.documentsAdded;
					}
				} finally {
					if (writer != null) {
						writer.close();
					}
					element.searcherPool.reset();					
				}
			}
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}

	/**
	 * Queues a delete-and-add job for the background indexer and returns at once; nothing is
	 * written to the index here. The job's terms and documents are meant to pair by position,
	 * because the indexer dedupes by removing a term and the document at the same index. A
	 * mismatch is logged, but the job is still queued.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.offlineUpdateDocuments")
	@ContextSpecificMethod	
	public void offlineUpdateDocuments(final String indexName, final Document[] documents, final Term [] termsToDelete) throws Exception {
		if (!isOpen()) {
			throw new Exception("Lucene is not started");
		} else {
			log.debug("offlineUpdateDocuments documents from index: " + indexName);
			if (!disabledOfflineIndexing) {
				LuceneWrapper.IndexElement element = getElement(indexName);
				if (element != null) {
					OfflineIndexJob job = new OfflineIndexJob();
					job.documents = documents;
					job.terms = termsToDelete;
					// Logs when exactly one of the arrays is null, or when both are present with
					// different lengths; two null arrays pass without a log line.
					if ( ((job.documents == null && job.terms != null) ||
							(job.documents != null && job.terms == null)) ||
							(job.documents != null && job.terms != null) &&
							job.documents.length != job.terms.length
					) {
						String terms = job.terms != null?String.valueOf(job.terms.length):"null";
						String docs = job.documents != null?String.valueOf(job.documents.length):"null";
						log.error("Terms to delete doesn't match documents to add. This may cause the deduping process to corrupt the index.\n" +
								"terms to delete: " + terms + "\n" +
								"documents to add: " + docs);
					}
					// Locked on the pending list because processIndex moves that list into the
					// running list under the same lock.
					synchronized (element.pendingOfflineJobs) {
						element.pendingOfflineJobs.add(job);
					}
				} else {
					throw new Exception("Index \""+indexName+"\" not found!");
				}
			} else {
				log.debug("offlineUpdateDocuments is disabled.");
			}
		}
	}

	/**
	 * Counts queued plus in-progress jobs. As a side effect it wakes the indexer whenever there
	 * are any, so callers that poll this while waiting for completion also start the next pass
	 * sooner.
	 */
	@ContextSpecificMethod	
	public int getOfflineJobCount(String indexName) throws Exception {
		LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			int numJobs = (element.pendingOfflineJobs.size() + element.runningOfflineJobs.size());
			if (numJobs > 0 && indexer != null) {
				indexer.wakeUp();
			}
			return numJobs;
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}
	
	/**
	 * Removes every document with IndexWriter.deleteAll, committed when the writer closes;
	 * documentsAdded and lastOptimizeTime are left unchanged.
	 */
	@ContextSpecificMethod	
	public void emptyIndex(String indexName) throws Exception {
		LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			synchronized (element) {
				IndexWriter writer = element.createWriter(interactiveMaxMergeDocuments,interactiveMergeFactor);
				try {
					writer.deleteAll();
				} finally {
					writer.close();
					element.searcherPool.reset();
				}
			}
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}	    	  
	}
	
	/**
	 * Makes the next search on this index open a new reader instead of reusing the shared one.
	 */
	@ContextSpecificMethod	
	public void resetSearcherPool(String indexName) throws Exception {
		LuceneWrapper.IndexElement element = getElement(indexName);
		if (element != null) {
			element.searcherPool.reset();
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
	}
	
	/**
	 * Returns the on-disk directory built in startContext, not the full lookup name.
	 */
	@ContextSpecificMethod	
	public String getIndexPath(String indexName) {
		LuceneWrapper.IndexElement element = getElement(indexName);
		return element.indexPath;
	}
	
	/**
	 * Linear scan under the elements lock that returns the first element whose full name matches,
	 * or null; callers that need the element throw their own not-found exception.
	 */
	IndexElement getElement(final String indexName) {
		IndexElement element = null;
		IndexElement temp;
		synchronized(elements) {
			for (Iterator itr = elements.iterator(); itr.hasNext() && element == null;) {
				temp = (IndexElement)itr.next();
				if (temp.indexName.equals(indexName)) {
					element = temp; 
				}
			}
		}
		return element;
	}
	
	/**
	 * Form used for existing indexes: create is false, so only a missing or empty directory gets
	 * CREATE_OR_APPEND.
	 */
	private static IndexWriter createIndexWriter(String path, Integer maxMergeDocs, Integer mergeFactor, String indexName) throws Exception {
		return createIndexWriter(path,false,maxMergeDocs,mergeFactor, indexName);
	}

	/**
	 * Opens a writer on an FSDirectory at the path, using the analyzer for this index name. The
	 * open mode is CREATE_OR_APPEND when the directory is missing, empty, or create is set, and
	 * APPEND otherwise. Neither mode discards an existing index: with create set, an index already
	 * on disk is still appended to.
	 */
	private static IndexWriter createIndexWriter(final String path, final boolean create, final Integer maxMergeDocs, final Integer mergeFactor, final String indexName) throws Exception {
		log.debug("Creating index writer: " + path);
		File file = new File(path);
	    // File.list() gives null when the path is not a readable directory, and the check then
	    // treats it like a non-empty one.
	    final String [] fileList = file.list();
		boolean doCreate = !file.exists() || (fileList != null && fileList.length == 0) || create;

		IndexWriterConfig.OpenMode mode = doCreate?IndexWriterConfig.OpenMode.CREATE_OR_APPEND:IndexWriterConfig.OpenMode.APPEND;
		IndexWriterConfig cfg = new IndexWriterConfig(VERSION_IN_USE, StandardDestinyAnalyzer.getInstance(indexName));
		cfg.setOpenMode(mode);
		// A LogDocMergePolicy is installed only when at least one limit is given; if both are
		// null, Lucene's default merge policy stays.
		LogDocMergePolicy mp = null;
		if (maxMergeDocs != null) {
			if (mp == null) {
				mp = new LogDocMergePolicy();
			}
			mp.setMaxMergeDocs(maxMergeDocs.intValue());
		}
		if (mergeFactor != null) {
			if (mp == null) {
				mp = new LogDocMergePolicy();
			}
			mp.setMergeFactor(mergeFactor.intValue());
		}
		if (mp != null) {
			cfg.setMergePolicy(mp);
		}
		// The returned writer holds the index write lock until it is closed, which is why every
		// caller here closes it in a finally block.
		return new IndexWriter(FSDirectory.open(file), cfg);
	}


  /**
   * State for one physical index: its lookup name, directory, offline job queues, counters for
   * automatic optimizing, and its searcher pool. Direct writes and offline batches synchronize on
   * the element itself, while the pending job list serves as its own lock.
   */
  protected static class IndexElement {
    /**
     * Documents added since the last optimize; compared with optimizeEveryXDocuments and set back
     * to zero by setOptimized.
     */
    int documentsAdded;
    /**
     * Read by the search methods; false keeps this index's searches out of the shared result
     * cache.
     */
    boolean cachingEnabled = true;
    private final String indexName;
    private final String indexPath; //path to specific index in lucene
    /**
     * Starts at construction time, so a new element waits the full minimum interval before its
     * first automatic optimize.
     */
    long lastOptimizeTime = System.currentTimeMillis();
    /**
     * Jobs queued by offlineUpdateDocuments, guarded by synchronizing on this list.
     */
    private final List pendingOfflineJobs = new ArrayList();
    /**
     * Jobs the indexer is applying right now. The list is filled from pendingOfflineJobs and
     * cleared when processIndex ends, so job counts include work in progress.
     */
    private final List runningOfflineJobs = new ArrayList();
    /**
     * One shared searcher per element; every write path resets it so that later searches see the
     * committed changes.
     */
    final LuceneSearcherPool searcherPool;

    public IndexElement(final String indexName, final String indexPath) {
      this.indexName = indexName;
      this.indexPath = indexPath;
      searcherPool = new LuceneSearcherPool(this);
      // A failure here is only logged, so an element can be listed even when its index could not
      // be opened.
      try {
        openIndexReader().close(); // opening a reader creates the index if it is missing
      } catch (Exception ex) {
        log.error("Error resetting index", ex);
      }
    }

    protected String getIndexName() { return indexName; }
    protected String getIndexPath() { return indexPath; }

    /**
     * Each call opens a new writer on this element's path with its analyzer, which the caller must
     * close.
     */
    IndexWriter createWriter(final Integer maxMergeDocs, final Integer mergeFactor) throws Exception {
      return createIndexWriter(indexPath, maxMergeDocs, mergeFactor, indexName);
    }

    /**
     * Not synchronized, so the count is a snapshot that can change while the indexer moves jobs.
     */
    int getOfflineJobCount() {
      return pendingOfflineJobs.size() + runningOfflineJobs.size();
    }

    /**
     * Opens a writable reader on the directory, creating an empty index when none exists. A
     * FileNotFoundException is answered by creating the index with create set and retrying. Any
     * other IOException is rethrown when the directory exists and handled the same way when it
     * does not. The FileNotFoundException catch must come first because it is a subclass of
     * IOException.
     */
    private IndexReader openIndexReader() throws Exception {
    	IndexReader result = null;
		try {
			// readOnly false is needed because deleteDocument and updateDocument delete documents
			// through this reader.
			result = IndexReader.open(FSDirectory.open(new File(indexPath)),false);
		} catch (FileNotFoundException e) {
			IndexWriter writer = null;
			try {
				writer = LuceneWrapper.createIndexWriter(indexPath, true, Integer.valueOf(Integer.MAX_VALUE), Integer.valueOf(DEFAULT_MERGE_FACTOR), indexName);								
			} finally {
				if (writer != null) {
					writer.close();
				}					
			}			
			result = IndexReader.open(FSDirectory.open(new File(indexPath)),false);
		} catch (IOException e) {
			File dir = new File(indexPath);
			if (dir.exists()) {
				/*
				 * Only a missing index directory is recovered from (by creating it below);
				 * any other IOException is passed on.
				 */
				throw e;
			}
			log.error("Caught an IOException -- index directory '" + indexPath + "' does not exist.  " +
					"This should only occur during testunit/testacceptance runs.... " +
					"If this occurs in production a rebuild keywords may be required", e);
			IndexWriter writer = null;
			try {
				// createWriter passes create false, but a missing directory still gets
				// CREATE_OR_APPEND in createIndexWriter.
				writer = createWriter(Integer.valueOf(Integer.MAX_VALUE), Integer.valueOf(DEFAULT_MERGE_FACTOR));								
			} finally {
				if (writer != null) {
					writer.close();
				}					
			}			
			result = IndexReader.open(FSDirectory.open(new File(indexPath)),false);
		}
		return result;
    }

    public int getNumDocs() throws Exception {
    	int numDocs = 0;
		IndexReader reader = openIndexReader();
		try {
			numDocs = reader.numDocs();
		} finally {	
			reader.close();
		}
		
    	return numDocs;
    }

    /**
     * Restarts both optimize conditions, the clock and the document count.
     */
    void setOptimized() {
    	lastOptimizeTime = System.currentTimeMillis();
    	documentsAdded = 0;    	
    }

	public boolean isCachingEnabled() {
		return cachingEnabled;
	}

	public void setCachingEnabled(boolean cachingEnabled) {
		this.cachingEnabled = cachingEnabled;
	}
  }

  /**
   * One queued request: terms whose documents are to be deleted and documents to add, either of
   * which may be null.
   */
  static class OfflineIndexJob {
    Document[] documents = null;
    Term[] terms = null;
  }

  /**
   * Background thread that, on each pass, applies the queued jobs of every element that has some
   * and checks the others for an automatic optimize. Between passes it waits on syncToken for up
   * to OFFLINE_INDEXER_SLEEP_TIME; wakeUp and stopIndexer end the wait early. The thread starts in
   * the constructor and ends once stopIndexer has been called.
   */
  private static class OfflineIndexer implements Runnable {
    private LuceneWrapper wrapper;
    private boolean stopIndexer = false;
    private boolean sleeping = false;
    private static Logger logCat = Logger.getLogger(OfflineIndexer.class);
    private long runLoopCount = 0;
    /**
     * Memory lines are logged at most once per this interval, 20 minutes by default.
     */
    private static final int DEFAULT_RAM_UPDATE_INTERVAL_MILLIS = 1000 * 60 * 20;
    private static final String PROPERTY_RAM_UPDATE_INTERVAL_MILLIS = "PROPERTY_RAM_UPDATE_INTERVAL_MILLIS";
    private long updateRAMInterval = -1;
    /**
     * -1 makes the first pass log memory at once.
     */
    private long lastRAMUpdate = -1;

    private Thread thread = null;
    /**
     * Private lock object for the wait and notify calls, so no outside code can synchronize on it.
     */
    private Object syncToken = new Serializable() { private static final long serialVersionUID = 1L; };

    OfflineIndexer(final LuceneWrapper wrapper) {
      this.wrapper = wrapper;
      updateRAMInterval = getIntFromSysProps(PROPERTY_RAM_UPDATE_INTERVAL_MILLIS,DEFAULT_RAM_UPDATE_INTERVAL_MILLIS);
      thread = new Thread(this, "OfflineIndexer");
      thread.start();
    }

    /**
     * Sets the stop flag under the lock and notifies, so a waiting indexer returns at once. A pass
     * in progress still finishes its current element, because the loops check the flag only
     * between elements.
     */
    void stopIndexer() {
      synchronized (syncToken) {
        stopIndexer = true;
        syncToken.notify();
      }
    }

    /**
     * Ends the current wait early. Clearing sleeping at once lets close() tell that a new pass has
     * begun, and close() keeps waiting until the indexer is back in its wait.
     */
    void wakeUp() {
      synchronized (syncToken) {
        sleeping = false;
        syncToken.notifyAll();
      }
    }

    boolean isAlive() {
      return (thread != null && thread.isAlive());
    }

    /**
     * Applies every job queued for one element: moves the jobs to the running list, flattens their
     * delete terms and documents in job order, dedupes, deletes, then adds in batches. Delete
     * failures are logged and the adds still run. Any other failure is logged, and the running
     * list is cleared either way, so failed jobs are not retried.
     */
    @DeclarePerfMonTimer("LuceneWrapper.OfflineIndexer.processIndex")
    private void processIndex(final LuceneWrapper.IndexElement element) {
      boolean infoEnabled = logCat.isInfoEnabled();
      long startTime = 0;
      long endTime = 0;
      long termsDeleted = 0;
      
      int documentsIndexed = 0;
      IndexFieldSplitter ifs = new IndexFieldSplitter(element.indexName);
      final String contextName = "(" + (ifs==null?"Unknown":ifs.getContext()) + ") ";
      try {
        if (infoEnabled) {
          startTime = System.currentTimeMillis();
          logCat.info(contextName + "Offline keywording start for index: " + element.indexName);
          logCat.info(contextName + "Jobs to process for index: " + element.indexName + " = " + element.pendingOfflineJobs.size());
	    }
        // Move the pending jobs to the current job list synchronizing on the
        // pending jobs list so that no job is added while it is being moved

        synchronized (element.pendingOfflineJobs) {
          // Jobs queued after this move wait for the next pass.
          element.runningOfflineJobs.addAll(element.pendingOfflineJobs);
          element.pendingOfflineJobs.clear();
        }

        List documentsToIndex = new ArrayList();
        List termsToDelete = new ArrayList();
        
        OfflineIndexJob job = null;
        for (Iterator itr = element.runningOfflineJobs.iterator(); itr.hasNext();) {
          job = (OfflineIndexJob)itr.next();
          if (job.terms != null) {
            for (int x=0;x<job.terms.length;x++) {
              termsToDelete.add(job.terms[x]);
            }
          }
          if (job.documents != null) {
            for (int x=0;x<job.documents.length;x++) {
              documentsToIndex.add(job.documents[x]);
            }
          }
        }
        // Runs before the deletes, so only the last job for a given term is applied; see
        // dedupeList.
        dedupeList(termsToDelete, documentsToIndex);
        try {
          if (termsToDelete.size() > 0) {
            // Uses the private overload, which takes the element lock only for the deletes.
            termsDeleted = wrapper.deleteDocuments(element,(Term[])termsToDelete.toArray(new Term[0]));
          }
        } catch (Exception ex) {
          logCat.error(contextName + "Error deleting terms in offline indexer",ex);
        }
        
        documentsIndexed = processIndexViaIndexWriter(element, documentsToIndex);

      } catch (Exception ex) {
        logCat.error(contextName + "Error indexing documents",ex);
      }
      // Cleared outside any lock, so getOfflineJobCount may count these jobs for a moment longer.
      element.runningOfflineJobs.clear();
      if (infoEnabled) {
        endTime = System.currentTimeMillis();
        logCat.info(contextName + "Offline index complete "
            + " for: " + element.indexName
            + " Time: (" + (endTime - startTime) + ")"
            + " TermsDeleted: (" + termsDeleted + ")"
            + " DocumentsIndexed: (" + documentsIndexed + ") "
            );
      }
    }

	/**
	 * Adds the documents in batches of MAX_OFFLINE_WRITES_WITHOUT_RELINQUISHING (50), each with
	 * its own writer under the element lock, pausing 100 ms between batches so that direct writes
	 * can take the lock. For 120 documents that means batches of 50, 50 and 20 with two pauses.
	 * Afterwards the count feeds the optimize check, and the searcher pool is reset so searches
	 * see the new documents.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.OfflineIndexer.processIndexViaIndexWriter")
	private int processIndexViaIndexWriter(final LuceneWrapper.IndexElement element, final List documentsToIndex) throws Exception {
		int numDocs = 0;
		numDocs = documentsToIndex.size();

		int i = 0;
		int x = 0;
		while (i < numDocs) {
			// Hold the element lock only for one batch of writes at a time
	        synchronized(element) {
	        	IndexWriter writer = null;
	        	try {	        		
	        		writer = element.createWriter(wrapper.offlineMaxMergeDocuments,wrapper.offlineMergeFactor);
	        		// x counts within the batch and i across all documents; both limits are
	        		// checked, so the last batch can be short.
	        		for (x=0; (x < MAX_OFFLINE_WRITES_WITHOUT_RELINQUISHING) && i < numDocs; x++,i++) {
	        			writer.addDocument((Document)documentsToIndex.get(i));
	        		}
	        	} finally {
	        		if (writer != null) {
	        			// close(false) commits without waiting for background merges to finish,
	        			// which keeps the lock held for less time.
	        			writer.close(false);
	        		}
	        	}
	        }
			if (i<numDocs) {
				try {
					// Sleeps outside the lock; an interrupt just ends the pause.
					Thread.currentThread().sleep(100);
				} catch (InterruptedException iex ) {
					
				}
			}
		}
		element.documentsAdded += numDocs;
		optimizeIndexIfNeeded(element);
		element.searcherPool.reset();
		return numDocs;
	}
	
	/**
	 * For each term that has an equal term later in the list, removes the earlier term and the
	 * document at the same position, so the last job for a term wins. Terms [A, B, A] with
	 * documents [d1, d2, d3] become [B, A] and [d2, d3]. This relies on both lists lining up one
	 * to one.
	 */
	private void dedupeList(List termList, List docList) {

		for (int index = 0; index<termList.size(); index++) {
			Term t1 = (Term)termList.get(index);
			for (int index2 = index + 1; index2<termList.size(); index2++) {
				Term t2 = (Term)termList.get(index2);
				if (t1.compareTo(t2) == 0) {
					termList.remove(index);
					docList.remove(index);
					index--; // would move us to the next term, but we deleted term index, so stay where we are.
					break;
				}
			}
		}
	}
	
	int runLastStartOffset = 0;

    /**
     * Main loop: log memory when due, sort the elements into with-jobs and without-jobs lists
     * under the elements lock, optimize the idle ones, process the busy ones, then wait. Each pass
     * also resets every element's searcher pool. A Throwable from any step is logged and the loop
     * goes on to its wait, so the thread keeps running.
     */
    @SuppressWarnings("synthetic-access")
    public void run() {
      while (!stopIndexer) {
        long currentTimeMillis = System.currentTimeMillis();
        if ((currentTimeMillis - lastRAMUpdate) > updateRAMInterval) {
        	lastRAMUpdate = currentTimeMillis;
        	logRAMInfo(log);
        }
        try {
          List  indexElementsWithJobs = new ArrayList ();
          List<LuceneWrapper.IndexElement> indexElementsToOptimize = new ArrayList<>();
          // Only the sorting happens under the elements lock; the slow optimize and indexing work
          // runs after the lock is released, so lookups are not blocked.
          synchronized (wrapper.elements) {
            if (wrapper.elements != null) {
              LuceneWrapper.IndexElement element;
              for(final Iterator<LuceneWrapper.IndexElement> iter = wrapper.elements.iterator(); iter.hasNext() && !stopIndexer;) {
                element = iter.next();
                // An element with queued jobs is not checked here; processIndexViaIndexWriter runs
                // the optimize check after adding its documents.
                if (element.pendingOfflineJobs.size() > 0) {
                  indexElementsWithJobs.add(element);
                } else {
                  indexElementsToOptimize.add(element);
                }
                // Resetting on every pass means searches after it open a fresh reader at least
                // once per pass, even without writes.
                element.searcherPool.reset();
              }
            }
          }
          for (final Iterator<LuceneWrapper.IndexElement> itr = indexElementsToOptimize.iterator(); itr.hasNext() && !stopIndexer;) {
            final LuceneWrapper.IndexElement element = itr.next();
            try  {
              optimizeIndexIfNeeded(element);
            } catch (Exception ex) {
              log.error("Exception in optimize for offline indexer on index " + element.indexName,ex);
              // The rethrow abandons the rest of this pass, including queued jobs, until the next
              // pass; the outer catch logs the exception again.
              throw ex;
            }
          }
          if (!indexElementsWithJobs.isEmpty()) {
            for (final Iterator<LuceneWrapper.IndexElement> itr = indexElementsWithJobs.iterator(); itr.hasNext() && !stopIndexer;) {
              processIndex(itr.next());
            }
            indexElementsWithJobs.clear();
            indexElementsWithJobs = null;
          }
        } catch (Throwable th) {
          logCat.error("Catastrophic failure in lucene indexer.  Going to sleep and trying again",th);
        }
        // The stop flag is checked under the same lock that stopIndexer uses, so a stop requested
        // before this point does not sit through a one-minute wait.
        synchronized (syncToken) {
          if (!stopIndexer) {
            try {
              sleeping = true;
       	      // wait releases syncToken so wakeUp and stopIndexer can get in; sleeping is true
       	      // only during this wait, which is what close() polls.
       	      syncToken.wait(OFFLINE_INDEXER_SLEEP_TIME);
            } catch (InterruptedException ex) {
            } finally {
              sleeping = false;
            }
          }
        }
        ++runLoopCount;
      }
    }

    public long getRunLoopCount() {
      return runLoopCount;
    }

    public boolean isSleeping() {
      return sleeping;
    }

    /**
     * Optimizes the index once enough documents were added and enough
     * time has passed since its last optimize.
     */
    @SuppressWarnings("synthetic-access")
	void optimizeIndexIfNeeded(final LuceneWrapper.IndexElement element) throws Exception {
	    // The threshold property is reread on every call and stored in the static field, so a
	    // change applies to every index at its next check. With the default 100000, an index with
	    // 100001 added documents last optimized two hours ago is optimized, while one optimized 30
	    // minutes ago is skipped and keeps its count.
	    String docCountProperty = System.getProperty(AUTO_OPTIMIZE_KEYWORDS_DOCUMENT_THRESHOLD);
	    if (docCountProperty != null) {
		    try {
		    	optimizeEveryXDocuments = Integer.parseInt(docCountProperty);
		    }
		    catch (NumberFormatException ex) {
		    	logCat.error("Invalid " + AUTO_OPTIMIZE_KEYWORDS_DOCUMENT_THRESHOLD + " property.  Ignoring the setting: " + docCountProperty);
		    }
	    }
		if (optimizeEveryXDocuments > 0 && element.documentsAdded > optimizeEveryXDocuments) {
		    long startTime = System.currentTimeMillis();
		    long timeSinceLastOptimize = startTime - element.lastOptimizeTime;
		    if (timeSinceLastOptimize > OPTIMIZE_INDEX_MINIMUM_MILLIS) {
		    	IndexWriter writer = null;
		    	PerfMonTimer timer = null;
		    	// Optimizing holds the element lock for its whole duration, so direct writes and
		    	// offline batches for this index wait.
		    	synchronized(element) {
			    	try {
					    writer = element.createWriter(wrapper.offlineMaxMergeDocuments,wrapper.offlineMergeFactor);
					    timer = PerfMonTimer.start("LuceneWrapper.OfflineIndexer.optimize");
					    writer.optimize(); 
			    	} finally {
				    	element.searcherPool.reset();
				    	if (timer != null) {
				    		PerfMonTimer.stop(timer);
				        }
			    		if (writer != null) {
							writer.close(false);
						}
			    	}
		    	}
		    	if (log.isInfoEnabled()) {
		    		log.info(
		    				"Finished optimizing index: " + element.indexName + 
			    			"  number of documents: " + element.documentsAdded + 
			    			"  millis since last optimize: " + timeSinceLastOptimize +  
		    				"  optimize time in millis: " + (System.currentTimeMillis() - startTime)
		    			);
		    	}
		    	// Reached only when optimize returned; after an exception the count and time stay,
		    	// so the next check tries again.
		    	element.setOptimized(); 
		    }
		}    	
	}
  }
    
	@ConsortiumSpecificMethod
	public int getOfflineMaxMergeDocuments() {
		return offlineMaxMergeDocuments.intValue();
	}
	@ConsortiumSpecificMethod
	public int getOfflineMergeFactor() {
		return offlineMergeFactor.intValue();
	}
	@ConsortiumSpecificMethod
	public int getInteractiveMaxMergeDocuments() {
		return interactiveMaxMergeDocuments.intValue();
       }
	@ConsortiumSpecificMethod
	public int getInteractiveMergeFactor() {
		return interactiveMergeFactor.intValue();
	}
	@ConsortiumSpecificMethod
	public void setDisabledOfflineIndexing(boolean disabledOfflineIndexing) {
		this.disabledOfflineIndexing = disabledOfflineIndexing;
	}
	@ConsortiumSpecificMethod
	public boolean getDisabledOfflineIndexing() {
		return disabledOfflineIndexing;
	}
	
	/**
	 * Gets a slot from the governor, waiting up to maxLuceneQueuedThreadWaitMillis; a null pass
	 * means no slot came free, and the search fails. Without a governor it returns an empty-string
	 * placeholder that releaseSearchPass ignores while there is no governor.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.waitForLockToken")
	private Object getSearchPassOrThrowException() throws Exception {
		Object result = "";
		if (searchGovernor != null) {
			result = searchGovernor.getAccessPass(maxLuceneQueuedThreadWaitMillis);
			if (result==null){
				log.error("Max Lucene Search Threads Exceeded");
				throw new Exception("Max Lucene Search Threads Exceeded");
			}
		}
		return result;
	}
	/**
	 * Callers set their reference to null after releasing, so the finally blocks in the search
	 * methods do not release the same pass twice.
	 */
	private void releaseSearchPass(Object searchPass) {
		if ((searchGovernor != null) && (searchPass != null)) {
			searchGovernor.releasePass((ThreadGovernor.AccessPass)searchPass);			
		}
	}

	/**
	 * Builds a starts-with query: each non-stop word of the space-split text must appear within
	 * its position counted from the start of the field. Plain words become a SpanFirstQuery on the
	 * exact term; a word with * or ?, and the last word, are expanded against the index into every
	 * matching term, any one of which may match. For war and pea, war must lie within the first 1
	 * position, and is skipped as a stop word, and pea expands to matching terms that must lie
	 * within the first 3.
	 */
	protected Query buildStartsWithQuery(final String indexName, String fieldName, String searchQuery) throws Exception {
		//this is for handling the "starts with" requirement:
		//each word that is not a stop word must appear within its position,
		//the last word and wild card words are expanded into the matching terms
		//the ordering logic is captured into a boolean query
		BooleanQuery result = new BooleanQuery();
		LuceneSearcher searcher = null;
		try {
			// The searcher is used only to read this index's terms for expansion and is returned
			// to the pool in finally.
			searcher = openIndexSearcher(indexName);
			String[] terms = searchQuery.split(" ");		

			for (int index = 0; index < terms.length; index++) {
				String term = terms[index];
				Query q = null;
				
				if (!this.isStopWord(term)) {
					if (term.indexOf('*')>-1 || term.indexOf('?')>-1 || index == (terms.length - 1)) {	
						//the word is a wild card or it is the last word
						Set<Term> termSet = extractTerms(searcher.getIndexReader(), fieldName, term);
						Iterator<Term> iter = termSet.iterator();
						q = new BooleanQuery();
						while (iter.hasNext()) {
							Term newTerm = iter.next();
							
							SpanTermQuery stq =  new SpanTermQuery(newTerm);
							SpanFirstQuery sfq = new SpanFirstQuery(stq, (index+1));
							((BooleanQuery)q).add(sfq, BooleanClause.Occur.SHOULD);					
						}	
					} else  {
						//a plain word that is not the last one
						SpanTermQuery stq =  new SpanTermQuery(new Term(fieldName, term));
						//index+1 makes the counting one based rather than 0
						q = new SpanFirstQuery(stq, (index+1));					
					}
					// Each word is a required clause, so every non-stop word must match.
					result.add(q, BooleanClause.Occur.MUST);
				}
			}
		} finally {
			if (searcher!=null) {
				searcher.close();
			}
		}
		return result;
	}


	/**
	 * Expands one word into the index terms it covers: a WildcardQuery when the word has * or ?,
	 * otherwise a PrefixQuery, rewritten against the reader, with its terms collected into the
	 * set.
	 */
	private Set extractTerms(IndexReader indexReader, String fieldName, String term) throws IOException {		
		Set set = new ListSet();
		Query temp = null;
		if (term.indexOf('*')>-1 || term.indexOf('?')>-1){	
			//wild card handling
			temp = new WildcardQuery(new Term(fieldName,term));
		} else {
			//prefix query for the 'starts with' business rule
			temp =  new PrefixQuery(new Term(fieldName,term));
		}
		
		if (temp!=null) {
			temp = temp.rewrite(indexReader);
			temp.extractTerms(set);
		}
		return set;		
	}
	
	/**
	 * Runs a query and converts its top hits to primary keys, optionally sharing the work with
	 * identical concurrent searches. With caching on for the index, the first thread for a key is
	 * the provider and runs the search, while later threads wait for the provider's hits or
	 * exception. On each exit path the provider hands the cache either its hits or an exception,
	 * so waiting threads are released.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.search.withoutAlternateTerm")
	@ContextSpecificMethod
	public SearchResults search(String indexName, Query query, String primaryKeyFieldName, final int maxResults, Collection limitToPrimaryKeys) throws BadKeywordSearchException, Exception {
		log.debug("Enter: search");

		SearchResults results = null;
		LuceneSearcher searcher = null;
		Object searchGovernorPass = null;
		
		SynchronizedDataToken<CacheResultsPackage> sd = null;
		
		long startTime = System.currentTimeMillis();
		long waitForSearchDuration = 0;
		
		String searchKey = null;
		String debugThreadName = "Unknown: ";
		
		boolean cached = true;
		
		// Caching stays on for an unknown index name; the provider path then fails in
		// openIndexSearcher with the not-found error.
		LuceneWrapper.IndexElement e = getElement (indexName);
		if (e!=null){
			cached = e.isCachingEnabled();
		}
		
		if ((cacheManager != null) && cached) {
			IndexFieldSplitter ifs = new IndexFieldSplitter(indexName);
			String contextName = ifs.getContext();
			// Context ctxA, index books, query title:war and 50 results give those four values
			// separated by tabs. limitToPrimaryKeys and primaryKeyFieldName are not in the key;
			// each thread applies its own when converting the shared hits.
			searchKey = contextName + "\t" + ifs.getIndex() + "\t" + query.toString() + "\t" + maxResults;
			sd = cacheManager.getObject(searchKey);
			// this logging and debug thread stuff is here purely to log simultaneous
			// identical queries that play together nicely on caching
			if (cacheLogger.isDebugEnabled()) {
				debugThreadName = (sd.threadIsProvider()?"Thread(IsCacheProvider): ":"Thread: ") + Thread.currentThread().getName();
				cacheLogger.debug("(Cache ENTER)" + debugThreadName + " searchKey: " + searchKey);
			}
		}
	      
		if (sd != null && !sd.threadIsProvider()) {
			// Blocks for up to luceneCachedBlockingWaitMillis. A package without hits carries an
			// exception, which is rethrown here, and tooBusyCacheResults is such a package.
			CacheResultsPackage crp = sd.getData(getLuceneCachedBlockingWaitMillis(),tooBusyCacheResults);
			if (crp.hits == null) {
				if (cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("(Cache GETDATA)" + debugThreadName + " searchKey: " + searchKey + " exception: " + crp.exception.getMessage());
				}
				throw crp.exception;
			} else {
				// there is a possible disconnect -- it is possible for the cached
				// search to only return 1 hit whereas the real thread spawning the
				// lucene search would return the "correct results"
				results = convertHitsToSearchResults(crp.hits,limitToPrimaryKeys,maxResults,primaryKeyFieldName);				
				if (cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("(Cache GETDATA)" + debugThreadName + " searchKey: " + searchKey +  " hits.Length: " + crp.hits.length() + " results.length: " + results.getPrimaryKeys().size());
				}
			}
		} else {
			CacheResultsPackage crp = null;
			try {
				// The governor slot is held only around the Lucene search itself.
				searchGovernorPass = getSearchPassOrThrowException();
				if (log.isDebugEnabled()) {
					waitForSearchDuration = System.currentTimeMillis() - startTime;
				}
				searcher = openIndexSearcher(indexName);
				PerfMonTimer timerLuceneSearch = null;
				ThreadSafeHitWrapper hits = null;
				try {
					timerLuceneSearch = PerfMonTimer.start("LuceneWrapper.luceneSearch");
					// Collects at most DEFAULT_MAX_DOCS_FROM_LUCENE top hits; false tells the
					// collector that documents may arrive out of doc-id order.
					TopScoreDocCollector collector = TopScoreDocCollector.create(DEFAULT_MAX_DOCS_FROM_LUCENE,false);
					searcher.getIndexSearcher().search(query, collector);
					hits = new ThreadSafeHitWrapper(collector.topDocs(),searcher.getIndexSearcher(),getMaxLuceneCachedQueries() > 0);
				} finally {
					PerfMonTimer.stop(timerLuceneSearch);
				}
				// Handing the hits to the cache before converting lets waiting threads start their
				// own conversion in parallel; sd is cleared so that the finally block does not
				// provide a second time.
				if (sd != null) {
					crp = new CacheResultsPackage(hits,null);
					sd.provideData(crp);
					if (cacheLogger.isDebugEnabled()) {
						cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName + " searchKey: " + searchKey +  " hits.length: " + hits.length());							
					}
					sd = null;
				}
				// Released before conversion, which can take seconds, so the slot is free for the
				// next search; the null assignment prevents a second release in finally.
				releaseSearchPass(searchGovernorPass);
		        searchGovernorPass = null;
				results = convertHitsToSearchResults(hits,limitToPrimaryKeys,maxResults,primaryKeyFieldName);
				if (cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName + " searchKey: " + searchKey +  " hits.Length: " + hits.length() + " results.length: " + results.getPrimaryKeys().size());	
				}
			} catch (IndexOutOfBoundsException ex) {
				// An IndexOutOfBoundsException raised during the search or the conversion becomes
				// a BadKeywordSearchException and, when this thread is the provider, is stored in
				// the cache so waiting threads fail the same way.
				log.debug("Translating IndexOutOfBoundsException from lucene into a BadKeywordSearchException: ",ex);
				BadKeywordSearchException bksex = new BadKeywordSearchException("Index out of bounds on keyword search from lucene: " + query);
				if (sd != null) {
					crp = new CacheResultsPackage(bksex);
					sd.provideData(crp);
					if (cacheLogger.isDebugEnabled()) {
						cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName + " searchKey: " + searchKey +  " exception: " + bksex.getMessage());
					}
				}
				throw bksex;
			} catch (org.apache.lucene.search.BooleanQuery.TooManyClauses ex) {
				// A query over the BooleanQuery clause limit becomes
				// BadKeywordSearchTooComplexException, shared with waiting threads the same way.
				log.debug("TooManyClauses in lucene being translated to BadKeywordSearchException",ex);
				BadKeywordSearchException bksex = new BadKeywordSearchTooComplexException("Too many clauses: " + query);
				if (sd != null) {
					crp = new CacheResultsPackage(bksex);
					sd.provideData(crp);
					if (cacheLogger.isDebugEnabled()) {
						cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName +  " searchKey: " + searchKey +  " exception: " + bksex.getMessage());
					}
				}
				throw bksex;
			} finally {
				// crp is null here only when nothing was provided, for example when the governor
				// refused a slot or the searcher could not be opened.
				if (sd != null && crp == null) {
					// still need to release waiting threads if anything else went wrong
					crp = new CacheResultsPackage(new BadKeywordSearchException("Runtime exception encountered, searchKey="+searchKey));
					sd.provideData(crp);
					if (cacheLogger.isDebugEnabled()) {
						cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName +  " searchKey: " + searchKey +  " exception: " + "RuntimeException");
					}
				}
				if (searchGovernorPass != null) {
					releaseSearchPass(searchGovernorPass);
				}
				// Returns the shared searcher to its pool even after a failure, so a pool that was
				// reset can close it.
				closeIndexSearcher(searcher);
			}
		}
	    
		if (log.isDebugEnabled()) {
			long duration = System.currentTimeMillis() - startTime;
			log.debug(
					"Query: [" + query.toString() + "] " +
					"Hits: " + results.getPrimaryKeys().size() + " " + 
					"Duration: " + duration + " " +
					"WaitForSearch: " + waitForSearchDuration
				);
		}

	    return results;
	}

	/**
	 * Resumable conversion task: it keeps the hit iterator and a growing SearchResults between
	 * runs, so each doRun converts the next chunk of hits. isDone turns true when the hits are
	 * used up or the result limit was passed. The SearchResults size hint is the smaller of the
	 * hit count and maxResults, so 5000 hits with maxResults 100 give 100.
	 */
	private static class HitResultsRunnable extends WaitForTaskPool.WaitForTaskRunnable {
		private final int numHits;
		private final Collection limitToPrimaryKeys;
		private final int maxResults;
		private final String primaryKeyFieldName;
		/**
		 * Static and rewritten by each worker call from its system property, so a change applies
		 * to all conversions.
		 */
		public static int hitsPerIteration = getIntFromSysProps(PROPERTY_HITRUNNER_HITS_PER_ITERATION,50);
		/**
		 * A hit list with at most this many hits, 15 by default, reports that it can run
		 * synchronously.
		 */
		private static final int maxHitsForSynchronous = getIntFromSysProps("LuceneWrapper.hitRunner.maxHitsForSynchronous",15);
		private final Iterator<ThreadSafeHit> hitIterator;
		private final SearchResults searchResults;
		public HitResultsRunnable(final ThreadSafeHitWrapper hits, final Collection limitToPrimaryKeys,final int maxResults,final String primaryKeyFieldName) {
			numHits = hits.length();
			hitIterator = hits.getIterator();
			this.limitToPrimaryKeys = limitToPrimaryKeys;
			this.maxResults = maxResults;
			this.primaryKeyFieldName = primaryKeyFieldName;
			searchResults = new SearchResults(Math.min(hits.length(), maxResults));	
		}
		public boolean canRunSynchronous() {
			return (numHits <= maxHitsForSynchronous);
		}
		public Object doRun() throws Exception {
			return convertHitsToSearchResultsWorker(searchResults,hitIterator,limitToPrimaryKeys,maxResults,primaryKeyFieldName);
		}
		public boolean isDone() {
			return (!hitIterator.hasNext() || searchResults.isOverMaxResults());
		}
		public SearchResults getSearchResults() {
			return searchResults;
		}
	}

	/**
	 * Runs the conversion task on hitRunner chunk by chunk until it is done. The time limit
	 * applies only after minimumResults keys are found: before that, conversion goes on however
	 * long it takes. With the defaults, 5000 hits, 50 hits per chunk and every hit kept, 250
	 * results exist after 5 chunks, and chunks continue until 10 seconds have passed since the
	 * start, when the partial results are returned with a warning.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.convertHitsToSearchResults")
	SearchResults convertHitsToSearchResults(final ThreadSafeHitWrapper hits, final Collection limitToPrimaryKeys,final int maxResults,final String primaryKeyFieldName) throws Exception {
		final HitResultsRunnable runnable = new HitResultsRunnable(hits,limitToPrimaryKeys,maxResults,primaryKeyFieldName);
		final long started = System.currentTimeMillis();
		// Both limits are reread on each call without logging, so they can be changed while the
		// server runs.
		final int maxTimeToWaitForMinimumResults = getIntFromSysProps(PROPERTY_CONVERT_HITS_TO_SEARCH_RESULTS_TIMEOUT, DEFAULT_CONVERT_HITS_TO_SEARCH_RESULTS_TIMOUT,false);
		final int minimumResults = getIntFromSysProps(PROPERTY_CONVERT_HITS_TO_SEARCH_RESULTS_MIN_RESULTS, DEFAULT_CONVERT_HITS_TO_SEARCH_RESULTS_MIN_RESULTS, false);
		while (!runnable.isDone()) {
			final long current = System.currentTimeMillis();
			final int foundResults = runnable.getSearchResults().getPrimaryKeys().size();
			final boolean foundMinResults = foundResults >= minimumResults;
			final boolean outOfTime = (current - started) >= maxTimeToWaitForMinimumResults; 
			if (foundMinResults && !outOfTime) {
				hitRunner.executeAndWait(runnable);
			} else if (foundMinResults) {
				log.warn("Bailed out of LuceneWrapper.convertHitsToSearchResults early.  Found " + foundResults + " of " + runnable.numHits + " records");
				break; // get out!
			} else {
				hitRunner.executeAndWait(runnable);
			}
		}
		return runnable.getSearchResults();
	}

	/**
	 * Converts up to hitsPerIteration hits into results: reads each hit's document, parses its
	 * primary-key field as a Long, and keeps it when there is no limiting collection or the
	 * collection contains the key. When the results reach maxResults with hits left over,
	 * overMaxResults is set, which ends this loop and the task. A null or empty limitToPrimaryKeys
	 * means no filtering.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.convertHitsToSearchResultsWorker")
	private static SearchResults convertHitsToSearchResultsWorker(final SearchResults results, final Iterator<ThreadSafeHit>hitIterator, final Collection limitToPrimaryKeys,final int maxResults,final String primaryKeyFieldName) throws Exception {
		final boolean haveLimters = (limitToPrimaryKeys != null) && limitToPrimaryKeys.size() > 0;
		int count = 0;
		HitResultsRunnable.hitsPerIteration = getIntFromSysProps(PROPERTY_HITRUNNER_HITS_PER_ITERATION,HitResultsRunnable.hitsPerIteration,false);
		// NOTE: the callers expecting a non null return value from this method unless an exception
		// was thrown.  If this changes to return null on certain conditions, the callers need
		// to be in sync with that null result.
		if (maxResults > 0) {
			Document doc = null;
			Long primaryKey = null;
			ThreadSafeHit hit = null;
			// count++ is tested before it grows, so at most hitsPerIteration hits are read per
			// call; with 50, one call reads hits 1 through 50.
			while (count++ < HitResultsRunnable.hitsPerIteration && hitIterator.hasNext() && !results.isOverMaxResults()) {
				hit = hitIterator.next();
				try {
					doc = hit.getDoc();
					primaryKey = null;
				} catch (AlreadyClosedException ex) {
					if (log.isDebugEnabled()) {
						log.debug("Attempted to read beyond cached documents on a Hit object");
					}
					// in this case abort nicely and return what was collected so far
					return results;
				}
				
				try {
					// Long.valueOf throws NumberFormatException both for a missing field (null)
					// and for non-numeric text, so such documents are skipped with a debug line.
					primaryKey = Long.valueOf(doc.get(primaryKeyFieldName));
				} catch (NumberFormatException nfe) {
					if (log.isDebugEnabled()) {
						log.debug("Lucene search returned document that did not contain primary key field: "+primaryKeyFieldName,nfe);
					}
				}
				// The key is a Long, so it matches only Long entries in the limiting collection;
				// Collection.contains compares with equals.
				if ((primaryKey != null) && (!haveLimters || limitToPrimaryKeys.contains(primaryKey))) {
					results.add(primaryKey,hit.getScore());
					// With maxResults 3, keeping the third key while more hits remain sets the
					// flag; if that was the last hit, the flag stays false.
					if (results.getPrimaryKeys().size() >= maxResults) {
						if (hitIterator.hasNext()) {
							results.setOverMaxResults(true);
						}
					}
				}
			}
		} else {
			// The results are OverMaxResult below if there are additional hits in the 
			// iterator.  This happens when there is an upper limit set of 0 -- in that case
			// you just want to know whether or not any hits occurred (not the actual contents
			// of the hits).
			results.setOverMaxResults(hitIterator.hasNext());
		}
		return results;
	}
	
	/**
	 * Same search, caching and error handling as search, plus a suggestion step: when no results
	 * survive conversion, processAlternateTerm builds alternate terms from queryTerms and attaches
	 * them. The cache key ends in alt so these entries stay apart from plain searches of the same
	 * query. The provider caches its alternate terms with the hits for waiting threads to reuse.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.search.withAlternateTerm")
	@ContextSpecificMethod	
	public SearchResults searchAndReturnAlternateTerm(String indexName, Query query, String [] queryTerms,String primaryKeyFieldName, final int maxResults, Collection limitToPrimaryKeys) throws BadKeywordSearchException, Exception {
		log.debug("Enter: searchAndReturnAlternateTerm");

		SearchResults results = null;
		SynchronizedDataToken<CacheResultsPackage> sd = null;
		long startTime = System.currentTimeMillis();
		long waitForSearchDuration = 0;
		LuceneSearcher searcher = null;
		Object searchGovernorPass = null;
		String debugThreadName = "Unknown: ";
		
		String searchKey = null;
		
		boolean cached = true;
		
		LuceneWrapper.IndexElement e = getElement (indexName);
		if (e!=null){
			cached = e.isCachingEnabled();
		}

		if ((cacheManager != null) && cached) { // if lucene tries to cache these search results
			IndexFieldSplitter ifs = new IndexFieldSplitter(indexName);
			String contextName = ifs.getContext();
			searchKey = contextName + "\t" + ifs.getIndex() + "\t" + query.toString() + "\t" + maxResults + "\t" + "alt";
			sd = cacheManager.getObject(searchKey);
			// this logging and debug thread stuff is here purely to log simultaneous
			// identical queries that play together nicely on caching
			if (cacheLogger.isDebugEnabled()) {
				debugThreadName = (sd.threadIsProvider()?"Thread(IsCacheProvider): ":"Thread: ") + Thread.currentThread().getName();
				cacheLogger.debug("(Cache ENTER)" + debugThreadName + " searchKey: " + searchKey);
			}
		}
		if (sd != null && !sd.threadIsProvider()) {
			CacheResultsPackage crp = sd.getData(getLuceneCachedBlockingWaitMillis(),tooBusyCacheResults);
			if (crp.hits == null) {
				if (cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("(Cache GETDATA)" + debugThreadName + " searchKey: " + searchKey + " exception: " + crp.exception.getMessage());
				}
				throw crp.exception;
			} else {
				// there is a possible disconnect -- it is possible for the cached
				// search to only return 1 hit whereas the real thread spawning the
				// lucene search would return the "correct results"
				results = convertHitsToSearchResults(crp.hits,limitToPrimaryKeys, maxResults, primaryKeyFieldName);				
				// A waiting thread attaches the provider's alternate terms only if its own
				// conversion, with its own limits, also found nothing. Those terms are null when
				// the provider found results or its suggestion step was dropped.
				if (results.getPrimaryKeys().size() < 1) {
					results.setAlternateTerms(crp.altTerms);
				}
				if (cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("(Cache GETDATA)" + debugThreadName + " searchKey: " + searchKey +  " hits.Length: " + crp.hits.length() + " results.length: " + results.getPrimaryKeys().size());
				}
			}
		} else {
			CacheResultsPackage crp = null;
			try {
				searchGovernorPass = getSearchPassOrThrowException();
				if (log.isDebugEnabled()) {
					waitForSearchDuration = System.currentTimeMillis() - startTime;
				}
				searcher = openIndexSearcher(indexName);
				PerfMonTimer timerLuceneSearch = null;
				ThreadSafeHitWrapper hits = null;
				
				try {
					timerLuceneSearch = PerfMonTimer.start("LuceneWrapper.luceneSearch");
					TopScoreDocCollector collector = TopScoreDocCollector.create(DEFAULT_MAX_DOCS_FROM_LUCENE,false);
					searcher.getIndexSearcher().search(query, collector);
					hits = new ThreadSafeHitWrapper(collector.topDocs(),searcher.getIndexSearcher(),getMaxLuceneCachedQueries() > 0);
				} finally {
					PerfMonTimer.stop(timerLuceneSearch);
				}
				// The governor slot is released before the suggestion step, which runs its own
				// searches on a separate bounded pool.
				releaseSearchPass(searchGovernorPass);
		        searchGovernorPass = null;
				results = convertHitsToSearchResults(hits,limitToPrimaryKeys,maxResults,primaryKeyFieldName);
				List altTerms = null;
				if (results.getPrimaryKeys().size() < 1) {
					// Suggestions are built on the provider's thread before the cache gets the
					// data, so waiting threads stay blocked through this step too.
					altTerms = processAlternateTerm(indexName, queryTerms);
					results.setAlternateTerms(altTerms);
				}
				// Unlike in search, the data is provided only after conversion and suggestions, so
				// a failure in either reaches the finally block, and waiting threads get an
				// exception instead of hits.
				if (sd != null) { // if lucene tried to cache...
					crp = new CacheResultsPackage(hits,altTerms);
					sd.provideData(crp);
					sd = null;
				}
				if (cacheLogger.isDebugEnabled()) {
					cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName + " searchKey: " + searchKey +  " hits.Length: " + hits.length() + " results.length: " + results.getPrimaryKeys().size());	
				}
			} catch (IndexOutOfBoundsException ex) {
				log.debug("Translating IndexOutOfBoundsException from lucene into a BadKeywordSearchException: ",ex);
				BadKeywordSearchException bksex = new BadKeywordSearchException("Index out of bounds on keyword search from lucene: " + query);
				if (sd != null) {
					crp = new CacheResultsPackage(bksex);
					sd.provideData(crp);
					if (cacheLogger.isDebugEnabled()) {
						cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName +  " searchKey: " + searchKey + " exception: " + bksex.getMessage());
					}
				}
				throw bksex;
			} catch (org.apache.lucene.search.BooleanQuery.TooManyClauses ex) {
				log.debug("TooManyClauses in lucene being translated to BadKeywordSearchException",ex);
				BadKeywordSearchException bksex = new BadKeywordSearchTooComplexException("Too many clauses: " + query);
				if (sd != null) {
					crp = new CacheResultsPackage(bksex);
					sd.provideData(crp);
					if (cacheLogger.isDebugEnabled()) {
						cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName +  " searchKey: " + searchKey + " exception: " + bksex.getMessage());
					}
				}
				throw bksex;
			} finally {
				if (sd != null && crp == null) {
					// still need to release waiting threads if anything else went wrong
					crp = new CacheResultsPackage(new BadKeywordSearchException("Runtime exception encountered, searchKey="+searchKey));
					sd.provideData(crp);
					if (cacheLogger.isDebugEnabled()) {
						cacheLogger.debug("(Cache PROVIDE DATA)" + debugThreadName +  " searchKey: " + searchKey + " exception: " + "RunTimeException");
					}
				}
				if (searchGovernorPass != null) {
					releaseSearchPass(searchGovernorPass);
				}
				closeIndexSearcher(searcher);
			}
		}
		if (log.isDebugEnabled()) {
			long duration = System.currentTimeMillis() - startTime;
			log.debug(
					"Query: [" + query.toString() + "] " +
					"Hits: " + results.getPrimaryKeys().size() + " " + 
					"Duration: " + duration + " " +
					"WaitForSearch: " + waitForSearchDuration
				);
		}
	    return results;
	}
	
	/**
	 * Task wrapper that runs processAlternateTermWorker for one index and word list on the
	 * alternate-terms pool and returns its list, or null, as the task result.
	 */
	private static class ProcessAlternateTermsRunnable extends WaitForTaskPool.WaitForTaskRunnable {
		private final LuceneWrapper wrapper;
		private final String indexName;
		private final String[] queryTerms;
		
		public ProcessAlternateTermsRunnable(final LuceneWrapper wrapper, final String indexName, final String[] queryTerms) {
			this.wrapper = wrapper;
			this.indexName = indexName;
			this.queryTerms = queryTerms;
		}
		
		public Object doRun() throws Exception {		
			Object result = null;

			try {			
				result = wrapper.processAlternateTermWorker(indexName, queryTerms);				
			} catch (Throwable e) {
				throw e;
			} 				
			return result;			
		}		
	}
	
	/**
	 * Runs the suggestion search on alternateTermsRunner and waits for it. When the executor
	 * refuses the task because its threads and queue are full, the suggestion is dropped and null
	 * is returned, so heavy load removes suggestions instead of failing the search.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.processAlternateTerm")
	private List processAlternateTerm(final String indexName, final String[] queryTerms) throws Exception {
		List result = null;
		try {
			final ProcessAlternateTermsRunnable runnable = new ProcessAlternateTermsRunnable(this,indexName,queryTerms);
			result = (List) alternateTermsRunner.executeAndWait(runnable);
		} catch (RejectedExecutionException re) {
			didYouMeanLogger.info("Dropping alternateTermSearch due to load");
			//ignored
		}
		return result;				
	}
	
	/**
	 * Searches for suggestions and, at debug level, logs what was found for the given words.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.processAlternateTermWorker")
	private List processAlternateTermWorker(final String indexName, final String[] queryTerms) throws Exception {
		List result = searchIndexForAlternateTerms(indexName, queryTerms);		
		if (didYouMeanLogger.isDebugEnabled()) {
			if (result == null) {
				didYouMeanLogger.debug("for term(s) " + Arrays.toString(queryTerms) + ": No alternate term(s) found");
			} else {						
				didYouMeanLogger.debug("for term(s) " + Arrays.toString(queryTerms) + ": Alternate term(s) found: " + result);
			}
		}
		return result;
	}
	/**
	 * Reads an int system property and logs the value used.
	 */
	public static int getIntFromSysProps(final String propName, final int defaultValue) {
		return getIntFromSysProps(propName,defaultValue,true);
	}
	
	/**
	 * Integer.getInteger returns the default when the property is unset or not a valid integer, so
	 * a bad value falls back without an error; announce controls the info log line.
	 */
	public static int getIntFromSysProps(final String propName, final int defaultValue, final boolean announce) {
		final int result = Integer.getInteger(propName,defaultValue).intValue();
		if (announce) {
			log.info(propName + "=" + result);
		}
		return result;
	}
	
	/**
	 * Like getIntFromSysProps for floats, except that a value which fails to parse is logged as an
	 * error before the default is used.
	 */
	public static float getFloatFromSysProps(final String propName, final float defaultValue) {
		float result = defaultValue;
		String prop = System.getProperty(propName);
		if (prop != null) {
			try {
				result = Float.parseFloat(prop);
			} catch (NumberFormatException ex) {
				log.error("Error parsing float: " + prop);
			}
		}
		log.info(propName + "=" + result);
		return result;
	}
	
	/**
	 * True when more than minimumFuzzyTermsForShortCut suggestions have a difference above
	 * minimumLevenshteinForShortCut. With the defaults 10 and 0.8, eleven suggestions scoring 0.85
	 * stop the field loop, while ten do not. Setting the count to Integer.MAX_VALUE turns the
	 * check off.
	 */
	private boolean canShortCircuitLevenshtein(final List<TermDifference> list) {
		boolean result = false;
		if (minimumFuzzyTermsForShortCut < Integer.MAX_VALUE) {
			int overMinimumCount = 0;
			for (Iterator<TermDifference>itr = list.iterator(); itr.hasNext();) {
				if (itr.next().getDifference() > minimumLevenshteinForShortCut) {
					++overMinimumCount;
				}
			}
			result = overMinimumCount > minimumFuzzyTermsForShortCut;
		}
		return result;
	}
	
	/**
	 * Builds did-you-mean suggestions in three steps: collect up to five fuzzy matches per
	 * non-stop word from the six weighted fields, cross the per-word lists into candidate phrases,
	 * and probe the phrases in order for the first that finds documents. The winning phrase and
	 * the per-word lists become the drop-down lists from buildAlternateTermList. Returns null when
	 * no phrase matched or when nothing differs from the input.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.searchIndexForAlternateTerms")
	protected List searchIndexForAlternateTerms(final String indexName, final String[] queryTerms) throws Exception {
		String rootTimer = "LuceneWrapper.searchIndexForAlternateTerms";// For perfomon timers.
		LuceneSearcher searcher = null;
		List alternateTerms = null;
		HashMap termsAndSuggestions = new HashMap();
		try {
			searcher = openIndexSearcher(indexName);
			ArrayList<String> orTermArray = new ArrayList<>();
			PerfMonTimer timerFuzzyTerms = null;
			boolean stopTerm = false;
			// for each term coming in
			try {
				timerFuzzyTerms = PerfMonTimer.start((new StringBuilder()).append(rootTimer).append(".").append("findFuzzyTerms").toString());
			for (int i = 0; i < queryTerms.length; i++) {		
				String searchTerm = queryTerms[i];
				if (didYouMeanLogger.isDebugEnabled()) {
					didYouMeanLogger.debug("Consider term '" + searchTerm + "'");
				}
				// Stop-word tests and fuzzy lookups use the lower-cased word, while the map keys
				// keep the original text so buildEntireCrissCrossList can find them by query word.
				String upterm = searchTerm.toUpperCase();
				String lowterm = searchTerm.toLowerCase();
				// AND and OR in any case are operators and get no suggestions. Only the exact text
				// OR, when it does not follow a stop word, starts a pending OR entry, which is
				// stored under the key OR once the next word produces suggestions.
				if ("AND".equals(upterm) || "OR".equals(upterm)) {
					if ("OR".equals(searchTerm) && !stopTerm) {
						orTermArray = new ArrayList<>();
						orTermArray.add(upterm);
					} else if (didYouMeanLogger.isDebugEnabled()) {
						didYouMeanLogger.debug("Term '" + searchTerm + "' is an operator, passing to output.");
					}
				} else if (!isStopWord(lowterm)) {
					stopTerm = false;
					List<TermDifference> suggestions = new ArrayList<>();
					for (int j = 0; j < DID_YOU_MEAN_FIELDS.length; j++) {
						FuzzyTermEnum fuzzyEnum = null;
						try {
							// FuzzyTermEnum walks the terms of this field whose similarity to the
							// word is at least 0.4; term() gives the current match and next()
							// moves to the following one.
							fuzzyEnum = new FuzzyTermEnum(searcher.getIndexReader(), new Term(DID_YOU_MEAN_FIELDS[j],lowterm),0.4F);// minimum similarity of 0.4
							if (fuzzyEnum == null) {
								continue;//no suggestions
							}
							if (fuzzyEnum.term() != null) {
								// With a single query word, an index term equal to it ignoring
								// case is not offered back; with several words it is kept, so a
								// word that is already right can stay as it is in the phrase.
								if (queryTerms.length == 1)// if you gave us just one term
								{
									if (!fuzzyEnum.term().text().equalsIgnoreCase(lowterm)) {	
										// Each suggestion carries its field's boost, from 5 for
										// TITLE down to 1 for the last three fields.
										suggestions.add(new TermDifference(fuzzyEnum.term().text(), fuzzyEnum.difference(), DID_YOU_MEAN_BOOSTS[j]));	
									}
								} else {	
									suggestions.add(new TermDifference(fuzzyEnum.term().text(), fuzzyEnum.difference(), DID_YOU_MEAN_BOOSTS[j]));
								}
							}
							for (;fuzzyEnum.next();) {
								if (queryTerms.length == 1) {
									if (!fuzzyEnum.term().text().equalsIgnoreCase(lowterm)) {
										suggestions.add(new TermDifference(fuzzyEnum.term().text(), fuzzyEnum.difference(), DID_YOU_MEAN_BOOSTS[j]));	
									}
								} else {
									suggestions.add(new TermDifference(fuzzyEnum.term().text(), fuzzyEnum.difference(), DID_YOU_MEAN_BOOSTS[j]));	
								}
							}
							// Checked after each whole field, so the shortcut skips only the later
							// fields, whose boosts are no higher.
							if (canShortCircuitLevenshtein(suggestions)) {
								if (didYouMeanLogger.isInfoEnabled()) {
									didYouMeanLogger.info("ShortCut on Term '" +searchTerm + "' after: " + DID_YOU_MEAN_FIELDS[j]);
								}
								break; // short circuit
							}
						} finally {
							if (fuzzyEnum!=null) {
								fuzzyEnum.close();
							}
						}
					}
					//the suggestions list now holds the suggestions for a particular term
					Collections.sort(suggestions);

					ArrayList<String>suggArray = new ArrayList<>();

					// Keeps the first five distinct terms in sorted order; a term found in several
					// fields appears only once.
					for (int j = 0; j < suggestions.size() && suggArray.size() < MAX_RESULTS_TO_RETURN; j++) {
						String term = suggestions.get(j).getTerm();
						if (!suggArray.contains(term)) // ensures all unique and
														// matches max, might
														// have to watch out for
														// field match imbalance
						{
							suggArray.add(term);
						}
					}
					//add an or term as a separator
					if (!orTermArray.isEmpty() && !suggArray.isEmpty()) {
						termsAndSuggestions.put("OR", orTermArray);
						orTermArray = new ArrayList<>();
					}
					// A word without suggestions is still stored, with an empty list, which
					// buildEntireCrissCrossList and buildAlternateTermList treat like a missing
					// entry.
					termsAndSuggestions.put(searchTerm, suggArray);
				} else {
					stopTerm = true;//an OR following a stop word is ignored
					if (didYouMeanLogger.isDebugEnabled()) {
						didYouMeanLogger.debug("Term '" + searchTerm	+ "' is a stop word, passing to output.");
					}
				}
			}
			} finally {
				PerfMonTimer.stop(timerFuzzyTerms);				
			}
			//build every combination of the suggestions found for the terms
			PerfMonTimer timerCrissCross = null;
			CrissCrossList crissCrossList;
			try {
				timerCrissCross = PerfMonTimer.start((new StringBuilder()).append(rootTimer).append(".").append("buildCrissCrossList").toString());
				// The number of phrases is the product of the per-word list sizes: three words
				// with five suggestions each give 125 phrases.
				crissCrossList = buildEntireCrissCrossList(queryTerms, termsAndSuggestions);
			} finally {
				PerfMonTimer.stop(timerCrissCross);
			}
			//we will now probe the index with each possible name in order
			PerfMonTimer timerSearchLuceneWithList = null;
			CrissCrossElement bestElement;
			try {
				timerSearchLuceneWithList = PerfMonTimer.start((new StringBuilder()).append(rootTimer).append(".").append("searchLuceneWithList").toString());
				bestElement = searchLuceneWithList(indexName, crissCrossList);
			} finally {
				PerfMonTimer.stop(timerSearchLuceneWithList);
			}
			if (bestElement != null) {
				PerfMonTimer timerBuildAlternateTermList = null;
				try {
					timerBuildAlternateTermList = PerfMonTimer.start((new StringBuilder()).append(rootTimer).append(".").append("buildAlternateTermList").toString());
					alternateTerms = buildAlternateTermList(queryTerms, termsAndSuggestions, bestElement);
				} finally {
					PerfMonTimer.stop(timerBuildAlternateTermList);
				}
			}

		} catch (IOException ex) {
			log.error("IOException checking dictionary index for close matches",ex);
			throw ex;
		} finally {
			closeIndexSearcher(searcher);			
		}
		return alternateTerms;
	}
	/**
	 * Makes one drop-down list per query word. A word with suggestions gets the winning phrase's
	 * word first and then its other suggestions, up to five entries; a word without suggestions
	 * gets only itself. Returns null when every list is a single entry equal to its query word
	 * ignoring case, since then there is nothing to offer.
	 */
	public static List buildAlternateTermList(String[] queryTerms, final HashMap termsAndSuggestions, final CrissCrossElement bestElement) {
		List result = new ArrayList();
		// get the words in the best element
		String[] elements = bestElement.toArray();
		// match them with the ORIGINAL words, slotting in
		// the ones not replaced
		int offset = 0; // this goes up by one if we didn't display anything
		for (int index = 0; index < queryTerms.length; index++) {
			List suggestionList = (List) termsAndSuggestions.get(queryTerms[index]);
			List dropDownListReturnedToUser = new ArrayList();
			if (suggestionList != null && suggestionList.size() > 0) {
				// The phrase holds words only for query words that had suggestions, so offset
				// counts the words without any and index - offset finds this word's entry. For
				// [the, cat, sat] with suggestions only for cat and sat, cat reads phrase word 0
				// and sat word 1.
				dropDownListReturnedToUser.add(elements[index - offset]); // put the top choice from the crisscross first.
				for (int index2 = 0; index2 < suggestionList.size(); index2++) {
					String data = (String) suggestionList.get(index2);
					if (!dropDownListReturnedToUser.contains(data)	&& dropDownListReturnedToUser.size() < MAX_RESULTS_TO_RETURN) {
						dropDownListReturnedToUser.add(data);// place it in the list, this list is held UNDER the bestElement.
					}
				}
			} else {
				dropDownListReturnedToUser.add(queryTerms[index]);
				offset++;
			}
			// one list of suggestions per query term
			result.add(dropDownListReturnedToUser);
		}
		// logic loop for checking if there is anything to display to user.
		boolean good = false;
		for (int index = 0; index < result.size(); index++) {
			List suggestionList = (List) result.get(index);
			if (suggestionList.size() > 1 || (suggestionList.size() == 1 && !queryTerms[index].equalsIgnoreCase((String) suggestionList	.get(0)))) {
				good = true;
				break;
			}
		}
		if (!good) {
			// nothing to display
			result = null;
		}
		return result;
	}

	/**
	 * For each document and each did-you-mean field with text, passes that text and the document's
	 * boost to crissCrossList.populateWeight, then returns crissCrossList.getBestElement(). A null
	 * docs array adds no weights.
	 */
	public static CrissCrossElement sprinkleMagicFairyDust(final Document[] docs, final CrissCrossList crissCrossList) {
		for (int index = 0; docs != null && index < docs.length; index++) {
			for (int i = 0; i < DID_YOU_MEAN_FIELDS.length; i++) {
				String data = docs[index].get(DID_YOU_MEAN_FIELDS[i]);
				if (!StringHelper.isEmpty(data)) {
					float boost = docs[index].getBoost();
					crissCrossList.populateWeight(data, boost);
				}
			}
		}
		// the weights are now populated, pick the best element
		return crissCrossList.getBestElement();
	}
	
	/**
	 * Probes candidate phrases in list order, each parsed across the six did-you-mean fields, and
	 * returns the first phrase that finds at least one document, or null. Probing stops after
	 * MAX_CRISSCROSS_SEARCH_SIZE phrases, or at the first check made after
	 * MAX_CRISSCROSS_DURATION_MILLIS have passed.
	 */
	@DeclarePerfMonTimer("LuceneWrapper.searchLuceneWithList")
	private CrissCrossElement searchLuceneWithList(final String indexName, final CrissCrossList crissCrossList) throws Exception {
		CrissCrossElement bestElement = null;
		int size = crissCrossList.size();
		if (size > MAX_CRISSCROSS_SEARCH_SIZE) {
			if (didYouMeanLogger.isDebugEnabled()) {
				didYouMeanLogger.debug("Reduced crisscross size from: " + size + " to: " + MAX_CRISSCROSS_SEARCH_SIZE);	
			}
			size = MAX_CRISSCROSS_SEARCH_SIZE;
		}
		if (size > 0) {
			QueryParser parser = new MultiFieldQueryParser(VERSION_IN_USE,
			  DID_YOU_MEAN_FIELDS, StandardDestinyAnalyzer.getInstance(indexName));
			// With AND as the default, every word of a phrase must match, each in at least one of
			// the fields.
			parser.setDefaultOperator(QueryParser.Operator.AND);
			LuceneSearcher searcher = null;
			try {
				searcher = openIndexSearcher(indexName);
				int previousBestHits = 0;
				final long requiredEndMillis = System.currentTimeMillis() + MAX_CRISSCROSS_DURATION_MILLIS;
				for (int index = 0; bestElement == null && index < size
						&& previousBestHits < 10; index++) {
					// Checked before each probe, so a slow probe can run past the limit by its own
					// duration.
					if (System.currentTimeMillis() > requiredEndMillis) {
						if (didYouMeanLogger.isDebugEnabled()) {
							didYouMeanLogger.debug("Exceeded maximium crisscross duration of - truncating search: " + MAX_CRISSCROSS_DURATION_MILLIS);	
						}
						break;
					}
					String queryString = crissCrossList.generateQuery(index);
					// Phrases that come out empty or blank are skipped without a search.
					if (!StringHelper.isEmptyOrWhitespace(queryString)) {	
						TopDocs h = null;
						PerfMonTimer timerLuceneSearch = null;
						try {
							timerLuceneSearch = PerfMonTimer.start("LuceneWrapper.luceneSearch");
							h = searcher.getIndexSearcher().search(parser.parse(queryString), DEFAULT_MAX_DOCS_FROM_LUCENE);
						} finally {
							PerfMonTimer.stop(timerLuceneSearch);
						}
						if (h.scoreDocs.length > previousBestHits) {
							bestElement = crissCrossList.get(index);
							previousBestHits = h.scoreDocs.length;
						}
					}
				}	
			} finally {
				if (searcher != null) {
					searcher.close();
				}
			}
		}
		return bestElement;
	}
	
	/**
	 * Joins the terms that StringHelper.isEmpty does not reject, separated by single spaces, and
	 * wraps the text in a CrissCrossElement.
	 */
	public static CrissCrossElement appendStrings(final String[] terms) {
		StringBuffer result = new StringBuffer();
		for (int index = 0; index < terms.length; index++) {
			if (!StringHelper.isEmpty(terms[index])) {
				if (result.length() > 0) {
					result.append(" ");
				}
				result.append(terms[index]);
			}
		}
		return new CrissCrossElement(result.toString());
	}

	//input query terms are turned into a crisscrosslist which is the longwinded term for a matrix
	public static CrissCrossList buildEntireCrissCrossList(String[] originalTerms, final HashMap inputMap) {// inputMap maps a term to its list of suggestions
		// Builds a matrix with one column per query word, holding its suggestions or a single
		// blank, and lists every row through generateCrissCross. For [a, the, b] with a → [x, y]
		// and b → [z], the columns are [x, y], [blank] and [z], and the phrases are x z, then y z.
		// A query word OR whose key is in the map takes its list [OR], so it stays in the phrase.
		CrissCrossList result = new CrissCrossList();
		List[] fieldList = new ArrayList[originalTerms.length]; // one list per original term
		for (int index = 0; index < fieldList.length; index++) {
			fieldList[index] = new ArrayList();			
			fieldList[index].add(""); // a list of one blank element, used unless suggestions overwrite it
		}
		// use the suggestions from the map for every term that has some
		if (originalTerms != null) {
			for (int index = 0; index < originalTerms.length; index++) {
				List entries = (List) inputMap.get(originalTerms[index]);
				if (entries != null && entries.size() > 0) {
					fieldList[index] = entries; // this entry corresponds to the
												// term, which is a Column of
												// the matrix
				}
			}
		}
		String[] fieldData = new String[originalTerms.length];// same length as
																// entries in
																// our query
		generateCrissCross(result, fieldList, fieldData, 0);
		return result;
	}

	/**
	 * Depth-first product: fixes one word per column from left to right and emits a phrase when
	 * the last column is set, so the first column changes slowest. Recursion depth equals the
	 * number of query words.
	 */
	private static void generateCrissCross(CrissCrossList finalList, List[] workingList, String[] constData, int wordOffset) {
		for (int index = 0; index < workingList[wordOffset].size(); index++) {
			String item = (String) workingList[wordOffset].get(index);
			constData[wordOffset] = item;
			if (wordOffset + 1 < workingList.length) {
				generateCrissCross(finalList, workingList, constData, wordOffset + 1);
			} else {	
				finalList.addElement(appendStrings(constData));	
			}
			constData[wordOffset] = null;
		}
	}

	/**
	 * Tests the word against Lucene's English stop-word set.
	 */
	private boolean isStopWord(final String word) {
		return STOP_SET.contains(word);
	}
	/**
	 * Checks out the index's shared searcher through a PooledLuceneSearcherImpl. The caller must
	 * close it, which only returns it to the pool. An unknown index name throws.
	 */
	LuceneSearcher openIndexSearcher(final String indexName) throws Exception {
		PooledLuceneSearcherImpl searcher = null;
		IndexElement element = getElement(indexName);
		
		if (log.isDebugEnabled()) {
			IndexFieldSplitter ifs = new IndexFieldSplitter(indexName);
			String contextName = ifs.getContext();
			log.debug("openIndexSearcher on index " + indexName + " on context " + contextName);
		}
		if (element != null) {
			searcher = new PooledLuceneSearcherImpl(element.searcherPool);
		} else {
			throw new Exception("Index \""+indexName+"\" not found!");
		}
		return searcher;
	}

	
	/**
	 * Closes without throwing: errors are logged, so it can sit in finally blocks without hiding
	 * the original exception.
	 */
	private void closeIndexSearcher(final LuceneSearcher searcher) {
		try {
			if (searcher != null) {
				searcher.close();
			}
		} catch (Exception ex) {
			log.error("Problem closing index searcher - ignoring it and moving on",ex);
		} finally {
			final String temp = System.getProperty(PERF_GARBAGE_COLLECT_ON_CLOSE_SEARCHER);
			if (!StringHelper.isEmpty(temp)) {
				System.gc();
			}
		}
	}
	
	static String getRemoteLuceneServerURL() {
		String result = System.getProperty(KEYWORD_SERVER_URL);
		if (!StringHelper.isEmpty(result)) {
			result = "jnp://" + result;
		}
		return result;
	}
	/**
	 * Deletes every entry in tmpDir whose name starts with lucene- and prints the outcome of each
	 * deletion to standard output.
	 */
	public static void deleteLuceneLockFiles(final String tmpDir) {
		File lockFile = null;
		File tmp = new File(tmpDir);
		String[] files = tmp.list();
		for (int i=0; i<files.length; i++) {
			if (files[i].startsWith("lucene-")) {
				lockFile = new File(tmpDir, files[i]);
				if (!lockFile.delete()) {
					System.out.println("   Error deleting lock file " + lockFile);
				}
				else {
					System.out.println("   Deleted lock file " + lockFile);
				}
			}
		}
	}
	
	/**
	 * True only for a client: a keyword server URL is set and INSIDE_KEYWORD_SERVER is not, so the
	 * keyword server does not delegate to itself.
	 */
	static boolean delegateToLuceneServer() {
		return (!StringHelper.isEmpty(getRemoteLuceneServerURL()) &&
				StringHelper.isEmpty(System.getProperty(INSIDE_KEYWORD_SERVER)) 
			   );
	}

	/**
	 * Parses query text for one default field with AND between bare words, so cat hat requires
	 * both words.
	 */
	public static Query queryParse(final String query, final String field, final Analyzer analyzer) throws Exception {
		QueryParser parser = new QueryParser(VERSION_IN_USE, field, analyzer);
		parser.setDefaultOperator(QueryParser.AND_OPERATOR);
		return parser.parse(query);
	}
	
	/**
	 * Stored and indexed as a single untokenized term, so only the exact value matches.
	 */
	public static Field FieldKeyword(final String field, final String value) {
		return new Field(field, value, Field.Store.YES, Field.Index.NOT_ANALYZED);
	}
	/**
	 * Stored and run through the analyzer, so its words can be searched one by one.
	 */
	public static Field FieldText(final String field, final String value) {
		return new Field(field, value, Field.Store.YES, Field.Index.ANALYZED);
	}
	
	/**
	 * Keeps one shared LuceneSearcherImpl per element with a count of current users, all under the
	 * pool's lock. reset() detaches the shared searcher so the next checkout opens a new one; a
	 * detached searcher is closed when its count drops to zero or below, either at the reset or at
	 * the last check-in. If two searches hold it (count 2) when a write resets the pool, it stays
	 * open, the first check-in leaves 1, and the second leaves 0 and closes it.
	 */
	private static class LuceneSearcherPool {
		private final IndexElement element;
		private LuceneSearcherImpl sharedSearcher;
		LuceneSearcherPool(final IndexElement element) {
			this.element = element;
		}
		/**
		 * Opens the shared searcher on first use or after a reset, then counts this user.
		 */
		public synchronized LuceneSearcherImpl checkOutSearcher() {
			LuceneSearcherImpl result = null;
			if (sharedSearcher == null) {
				sharedSearcher = new LuceneSearcherImpl(element);
				try {
					sharedSearcher.open();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			result = sharedSearcher;
			++result.sharedSearcherReferenceCount;
			return result;
		}
		public synchronized void checkinSearcher(final LuceneSearcherImpl searcher) {
			--searcher.sharedSearcherReferenceCount;
			// The current shared searcher stays open at count zero so it can be reused; only a
			// detached one is closed.
			if (searcher != sharedSearcher) {
				if (searcher.sharedSearcherReferenceCount<=0) {
					try {
						searcher.close();
					} catch (IOException ex) {
						log.debug("Error closing searcher",ex);
					}
				}
			}
		}
		public synchronized void reset() {
			final LuceneSearcherImpl old = sharedSearcher;
			sharedSearcher = null;
			// When nobody holds it, checking it in drops its count to -1, and since it is no
			// longer the shared one it is closed at once.
			if (old != null && old.sharedSearcherReferenceCount <= 0) {
				checkinSearcher(old);
			}
		}
	}
	
	/**
	 * Handle given to callers: it checks out the shared searcher when built and checks it in on
	 * close, so each handle must be closed exactly once.
	 */
	private static class PooledLuceneSearcherImpl implements LuceneSearcher {
		private final LuceneSearcherPool pool;
		private final LuceneSearcherImpl delegate;
		public PooledLuceneSearcherImpl(final LuceneSearcherPool pool) {
			this.pool = pool;
			this.delegate = pool.checkOutSearcher();
		}
		
		public IndexReader getIndexReader() {
			return delegate.getIndexReader();
		}
		public IndexSearcher getIndexSearcher() {
			return delegate.getIndexSearcher();
		}
		public void close() {
			pool.checkinSearcher(delegate);
		}
	}
	/**
	 * Owns one writable reader from openIndexReader and an IndexSearcher over it that uses
	 * SimilarityFactory's similarity; close releases both.
	 */
	private static class LuceneSearcherImpl implements LuceneSearcher {
		private int sharedSearcherReferenceCount = 0;
		IndexSearcher searcher;
		IndexReader reader;
		IndexElement element;
		
		public LuceneSearcherImpl(IndexElement element) {
			this.element = element;
			reader = null;
		}
		
		public void open() throws Exception {
			log.debug("Opening IndexSearcher");
		    // A reader is opened only when none is held, and close sets it to null, so opening
		    // again after a close gets a fresh reader.
		    if (reader == null) {
		    	reader = element.openIndexReader();
		    }
			searcher = new IndexSearcher(reader);
			searcher.setSimilarity(SimilarityFactory.getSimilarity());
		}
		public void close() throws IOException {
			// The reader is closed in finally so it is released even if closing the searcher
			// throws.
			try {
				if (searcher != null) {
					searcher.close();
					searcher = null;
				}
			} finally {
				if (reader != null) {
					reader.close();
					reader = null;
				}
			}
		}
		public IndexReader getIndexReader() {
			return reader;
		}
		
		public IndexSearcher getIndexSearcher() {
			return searcher;
		}
	}
	/**
	 * When KEYWORD_SERVER_URL is set, connects over JMX and reports whether the Lucene service
	 * name is registered there; without the property it returns false without connecting.
	 */
	public static boolean isRemoteKeywordVMStarted() throws Exception {
		boolean result = false;
		String keywordServerURL = System.getProperty(KEYWORD_SERVER_URL);
		if (!StringHelper.isEmpty(keywordServerURL)) {
			final DestinyJMXConnector conn = EJBHelperBase.getJMXConnection(EJBHelperBase.getJMXServiceURL(keywordServerURL));
			result = conn.isRegistered(new ObjectName(OBJECT_NAME));
		}
		return result;
	}
	
	/**
	 * Logs free heap, total heap and the active thread count of the root thread group, found by
	 * climbing parent groups from the current one; the line is written at debug level.
	 */
	public static void logRAMInfo(final Logger logCat) {
	    StringBuffer memoryUsage = new StringBuffer ("RAM UPDATE: \t");
	    memoryUsage.append("free Memory: ");
	    ThreadGroup group = Thread.currentThread().getThreadGroup();
	    ThreadGroup parentGroup = null;
	    while (group != null) {
	    	parentGroup = group;
	    	group = group.getParent();
	    }
	    memoryUsage.append(Runtime.getRuntime().freeMemory()).append("\t");
	    memoryUsage.append("total Memory: ").append(Runtime.getRuntime().totalMemory());
	    if (parentGroup != null) {
	    	memoryUsage.append("\t").append("Total Threads: ").append(parentGroup.activeCount());
	    }
	    logCat.debug(memoryUsage);
	  }

	@ConsortiumSpecificMethod
	public int getMaxLuceneCachedQueries() {
		return this.maxLuceneCachedQueries;
	}

	/**
	 * Changing the size rebuilds the cache provider; zero or less turns caching off.
	 */
	@ConsortiumSpecificMethod
	public void setMaxLuceneCachedQueries(int maxLuceneCachedQueries) {
		this.maxLuceneCachedQueries = maxLuceneCachedQueries;
		initializeCacheManager();
	}

	@ConsortiumSpecificMethod
	public int getLuceneCachedElapsedMillis() {
		return this.luceneCachedElapsedMillis;
	}

	/**
	 * Also rebuilds the cache provider, with the new timeout.
	 */
	@ConsortiumSpecificMethod
	public void setLuceneCachedElapsedMillis(int luceneCachedElapsedMillis) {
		this.luceneCachedElapsedMillis = luceneCachedElapsedMillis;
		initializeCacheManager();
	}
	
	@ConsortiumSpecificMethod
	public int getLuceneCachedBlockingWaitMillis() {
		return this.luceneCachedBlockingWaitMillis;
	}

	/**
	 * Takes effect at the next wait, without rebuilding the cache.
	 */
	@ConsortiumSpecificMethod
	public void setLuceneCachedBlockingWaitMillis(int luceneCachedBlockingWaitMillis) {
		this.luceneCachedBlockingWaitMillis = luceneCachedBlockingWaitMillis;
	}
	
	/**
	 * What a provider hands to waiting threads: either hits plus any alternate terms, or an
	 * exception with null hits. Readers test hits for null to tell which one they got.
	 */
	class CacheResultsPackage {
		public final ThreadSafeHitWrapper hits;
		public final BadKeywordSearchException exception;
		// alternate terms found for the search, if any
		public final List altTerms;
		CacheResultsPackage(final ThreadSafeHitWrapper hits,final List altTerms) {
			exception = null;
			this.hits = hits;
			this.altTerms = altTerms;
		}
		
		CacheResultsPackage(final BadKeywordSearchException ex) {
			exception = ex;
			hits = null;
			altTerms = null;
		}		
	}

	@ConsortiumSpecificMethod
	public int getMaxLuceneSearchThreads() {
		return maxLuceneSearchThreads;
	}

	/**
	 * Rebuilds the governor with the new limit; zero or less removes it and ends thread limiting.
	 */
	@ConsortiumSpecificMethod
	public void setMaxLuceneSearchThreads(int maxLuceneSearchThreads) {
		this.maxLuceneSearchThreads = maxLuceneSearchThreads;
		initializeGovernor();
	}

	@ConsortiumSpecificMethod
	public int getMaxLuceneQueuedThreads() {
		return maxLuceneQueuedThreads;
	}

	/**
	 * Also rebuilds the governor, with the new queue limit.
	 */
	@ConsortiumSpecificMethod
	public void setMaxLuceneQueuedThreads(int maxLuceneQueuedThreads) {
		this.maxLuceneQueuedThreads = maxLuceneQueuedThreads;
		initializeGovernor();
	}

	@ConsortiumSpecificMethod
	public int getMaxLuceneQueuedThreadWaitMillis() {
		return maxLuceneQueuedThreadWaitMillis;
	}

	/**
	 * Used at the next getAccessPass call; the governor is not rebuilt.
	 */
	@ConsortiumSpecificMethod
	public void setMaxLuceneQueuedThreadWaitMillis(int maxLuceneQueuedThreadWaitMillis) {
		this.maxLuceneQueuedThreadWaitMillis = maxLuceneQueuedThreadWaitMillis;
	}

	/**
	 * Common view of a reader and searcher pair; callers close it when they are done.
	 */
	interface LuceneSearcher {
		IndexReader getIndexReader();
		IndexSearcher getIndexSearcher();
		void close() throws IOException;
	}
}
