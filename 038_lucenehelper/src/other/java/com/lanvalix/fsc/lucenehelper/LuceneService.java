/*
 * Runs a Lucene indexing and search service as a JBoss managed service by forwarding each
 * LuceneWrapperInterface call to the single implementation held in luceneWrapper. startService
 * chooses that implementation and then opens it. It uses a LuceneWrapperRemote when
 * LuceneWrapper.delegateToLuceneServer() is true, and otherwise a local LuceneWrapper built from
 * the configured index names and paths. Because luceneWrapper starts null, every forwarding method
 * depends on startService having run. Write and maintenance calls are timed through
 * getStartDebugTime and debugLogCallAndTime, while the two search methods turn unexpected failures
 * into RemoteException but let BadKeywordSearchException through.
 */
package com.lanvalix.fsc.lucenehelper;

import com.lanvalix.fsc.common.StringHelper;

import java.rmi.RemoteException;
import java.util.Collection;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.jboss.system.ServiceMBeanSupport;

/** JBoss-specific wrapper */

public class LuceneService extends ServiceMBeanSupport implements LuceneServiceMBean {
	/**
	 * Index names and paths are kept as separate arrays; startService passes both to LuceneWrapper
	 * and lists them in its log, and the setters only replace the arrays, so a new value is read
	 * at the next start.
	 */
	private String[] indexNames;
	private String[] indexPaths;


	/**
	 * Set only by startService and null until then, so a forwarding method called earlier fails
	 * with NullPointerException.
	 */
	private LuceneWrapperInterface luceneWrapper = null;
	private static Logger log = Logger.getLogger(LuceneService.class);

	/**
	 * Name of the system property read in startService for LuceneWrapper.optimizeEveryXDocuments,
	 * with 100000 passed as the default.
	 */
	public static final String PROPERTY_OPTIMIZE_EVERY_X_DOCUMENTS = "optimizeEveryXDocuments";

	/**
	 * Only stores the arrays; no wrapper exists until startService.
	 */
	public LuceneService(String[] indexNames, String[] indexPaths) {
		this.indexNames = indexNames;
		this.indexPaths = indexPaths;
	}

	public String getName() {
		return OBJECT_NAME;
	}

	/**
	 * Reports the remote server URL only when delegation is configured, otherwise the fixed
	 * embedded-mode text.
	 */
	public String getDelegateURL() {
		String result = "(Running in embedded mode)";
		if (LuceneWrapper.delegateToLuceneServer()) {
			result = LuceneWrapper.getRemoteLuceneServerURL();
		}
		return result;
	}

	public String[] getIndexNames() {
		return indexNames;
	}

	public String[] getContextPathNames() {
		return indexPaths;
	}

	public void setIndexNames(String[] indexNames) {
		this.indexNames = indexNames;
	}
	public void setContextPathNames(String[] indexPaths) {
		this.indexPaths = indexPaths;
	}
	
	public String getIndexPath(String indexName) throws Exception {
		return luceneWrapper.getIndexPath(indexName);
	}


	public void startService() throws Exception {
		log.info("Starting service...");

		// Delegate calls to LuceneServiceMBean to an external LuceneServiceMBean
		// when a remote Lucene server is configured

		if (LuceneWrapper.delegateToLuceneServer()) {
			// In delegating mode the configured paths are registered as contexts on the remote
			// implementation before it is opened; indexNames are not sent.
			luceneWrapper = new LuceneWrapperRemote();
			luceneWrapper.addContexts(indexPaths);
			log.info("Delegating calls to external Lucene Service at '" + LuceneWrapper.getRemoteLuceneServerURL() + "'");
		} else {
			// In embedded mode the static optimize interval is set and deleteLuceneLockFiles runs
			// on java.io.tmpdir before luceneWrapper is assigned and opened.
			LuceneWrapper wrapper = new LuceneWrapper(indexNames, indexPaths);			
			String ioTempDir = System.getProperty("java.io.tmpdir");
			// optimizeEveryXDocuments is a static field of LuceneWrapper, so this value applies to
			// every LuceneWrapper in the JVM, not only this one.
			LuceneWrapper.optimizeEveryXDocuments = StringHelper.getIntegerSystemProperty(PROPERTY_OPTIMIZE_EVERY_X_DOCUMENTS, 100000);
			log.info("Deleting any Lucene Lock files in Temp dir: " + ioTempDir);
			LuceneWrapper.deleteLuceneLockFiles(ioTempDir);
			luceneWrapper = wrapper;
		}
		
		// Because close runs first whenever isOpen reports true, open is never called on an
		// implementation that already reports itself open.
		if (luceneWrapper.isOpen()) {
			luceneWrapper.close();
		}
		luceneWrapper.open();

		// Joins the names with ", " for the log, so {"books","films"} becomes "books, films"; the
		// paths are joined the same way below.
		StringBuilder iNames = new StringBuilder();
		for (int i=0; i<indexNames.length; i++) {
			if (i>0) {
				iNames.append(", ");
			}
			iNames.append(indexNames[i]);
		}
		StringBuilder iPaths = new StringBuilder();
		for (int i=0; i<indexPaths.length; i++) {
			if (i>0) {
				iPaths.append(", ");
			}
			iPaths.append(indexPaths[i]);
		}
		
		log.info("Lucene Service started with indexNames=[" + iNames.toString() + "] indexPaths=[" + iPaths.toString() + "]...");
	}

	/**
	 * Closes only in embedded mode and leaves a delegating wrapper as it is. Any failure is logged
	 * and not rethrown, including a NullPointerException if startService never ran or a
	 * ClassCastException if luceneWrapper is not a LuceneWrapper.
	 */
	public void stopService() {
		log.info("Stopping service...");
		try {
			if (!LuceneWrapper.delegateToLuceneServer()) {
				LuceneWrapper wrapper = (LuceneWrapper) luceneWrapper;
				if (wrapper.isOpen()) {
					wrapper.close();
				}				
			}
			log.info("Service stopped.");
		}
		catch (Exception ex) {
			log.error("Error stopping service: " + ex);
		}
	}

	/**
	 * Each timed forwarder reads the start time, forwards to luceneWrapper, then logs the method,
	 * the index and the elapsed milliseconds at debug level; if the forwarded call throws, nothing
	 * is logged.
	 */
	public void indexDocument(String indexName, Document doc) throws Exception {
		long startTime = getStartDebugTime();
		luceneWrapper.indexDocument(indexName, doc);
		debugLogCallAndTime("indexDocument", indexName, startTime);
	}

	public void optimizeIndex(String indexName) throws Exception {
		long startTime = getStartDebugTime();
		luceneWrapper.optimizeIndex(indexName);
		debugLogCallAndTime("optimizeIndex", indexName, startTime);
	}

	/**
	 * A BadKeywordSearchException is rethrown unchanged so callers can still tell a rejected query
	 * apart. Any other exception is logged with its stack trace and wrapped in RemoteException,
	 * keeping the original as the cause.
	 */
	public SearchResults search(String indexName, Query query, String primaryKey, int maxResults, Collection limitToPrimaryKeys) throws BadKeywordSearchException, RemoteException {
		log.debug("do a search: " + query.toString());
		try {
			SearchResults results = luceneWrapper.search(indexName, query, primaryKey, maxResults, limitToPrimaryKeys);
			log.debug("Search done, results=" + results.getPrimaryKeys().size());
			return results;
		} catch (BadKeywordSearchException ex) {
			throw ex;
		} catch (Exception iex) {
			log.error("Failed within method LuceneWrapper.search", iex);
			throw new RemoteException("Failed within method LuceneWrapper.search", iex);
		}
	}

	/**
	 * Uses the same exception mapping as search and passes queryTerms through unchanged.
	 */
	public SearchResults searchAndReturnAlternateTerm(String indexName, Query query, String[] queryTerms, String primaryKey, int maxResults, Collection limitToPrimaryKeys) throws BadKeywordSearchException, RemoteException {
		log.debug("do a search: " + query.toString());
		try {				
			SearchResults results = luceneWrapper.searchAndReturnAlternateTerm(indexName, query, queryTerms, primaryKey, maxResults, limitToPrimaryKeys);
			log.debug("Search done, results=" + results.getPrimaryKeys().size());
			return results;
		} catch (BadKeywordSearchException ex) {
			throw ex;
		} catch (Exception iex) {
			log.error("Failed within method LuceneWrapper.searchAndReturnAlternateTerm", iex);
			throw new RemoteException("Failed within method LuceneWrapper.searchAndReturnAlternateTerm", iex);
		}
	}
	
	public int deleteDocument(String indexName, Term term) throws Exception {
		long startTime = getStartDebugTime();
		int result = 0;
		result = luceneWrapper.deleteDocument(indexName, term);
		debugLogCallAndTime("deleteDocument", indexName, startTime);
		return result;
	}

	public int deleteDocuments(String indexName, Term[] term) throws Exception {
		long startTime = getStartDebugTime();
		int result = 0;
		result = luceneWrapper.deleteDocuments(indexName, term);
		debugLogCallAndTime("deleteDocuments", indexName, startTime);
		return result;
	}


	public void emptyIndex(String indexName) throws Exception {
		long startTime = getStartDebugTime();
		luceneWrapper.emptyIndex(indexName);
		debugLogCallAndTime("emptyIndex", indexName, startTime);
	}
	
	public void resetSearcherPool(String indexName) throws Exception {
		long startTime = getStartDebugTime();
		luceneWrapper.resetSearcherPool(indexName);
		debugLogCallAndTime("resetSearcherPool", indexName, startTime);
	}

	public void updateDocument(String indexName, Document doc, Term term) throws Exception {
		long startTime = getStartDebugTime();
		luceneWrapper.updateDocument(indexName, doc, term);
		debugLogCallAndTime("updateDocument", indexName, startTime);
	}

	public void offlineUpdateDocuments(String indexName, Document[] document, Term[] term) throws Exception {
		long startTime = getStartDebugTime();
		luceneWrapper.offlineUpdateDocuments(indexName, document, term);
		debugLogCallAndTime("offlineUpdateDocuments", indexName, startTime);
	}


	public void setOfflineMaxMergeDocuments(int maxMergeDocuments) throws Exception {
		luceneWrapper.setOfflineMaxMergeDocuments(maxMergeDocuments);
	}

	/**
	 * Unlike the other getters, a failure here is logged and rethrown as RemoteException with the
	 * original as its cause.
	 */
	public int getOfflineMaxMergeDocuments() throws Exception {
		 try {
			return luceneWrapper.getOfflineMaxMergeDocuments();
		} catch (Exception ex) {
			log.error("could not set offlineMaxMergeDocuments", ex);
			throw new RemoteException("could not set offlineMaxMergeDocuments", ex);
		}
	}

	public void setOfflineMergeFactor(int mergeFactor) throws Exception {
		luceneWrapper.setOfflineMergeFactor(mergeFactor);
	}

	public int getOfflineMergeFactor() throws Exception {
		return luceneWrapper.getOfflineMergeFactor();
	}	

	public int getMaxLuceneCachedQueries() throws Exception {
		return luceneWrapper.getMaxLuceneCachedQueries();
	}

	public void setMaxLuceneCachedQueries(int maxLuceneCachedQueries) throws Exception {
		luceneWrapper.setMaxLuceneCachedQueries(maxLuceneCachedQueries);
	}
	
	public int getLuceneCachedElapsedMillis() throws Exception {
		return luceneWrapper.getLuceneCachedElapsedMillis();
	}

	public void setLuceneCachedElapsedMillis(int luceneCachedElapsedMillis) throws Exception {
		luceneWrapper.setLuceneCachedElapsedMillis(luceneCachedElapsedMillis);
	}	
	
	public void setMaxBooleanClauseCount(int maxBooleanClauseCount) throws Exception {
		luceneWrapper.setMaxBooleanClauseCount(maxBooleanClauseCount);		
	}
	
	public int getMaxBooleanClauseCount() throws Exception {
		return luceneWrapper.getMaxBooleanClauseCount();
	}

	public void setInteractiveMaxMergeDocuments(int maxMergeDocuments) throws Exception {
		luceneWrapper.setInteractiveMaxMergeDocuments(maxMergeDocuments);
	}

	public int getInteractiveMaxMergeDocuments() throws Exception {
		return luceneWrapper.getInteractiveMaxMergeDocuments();
	}

	public void setInteractiveMergeFactor(int mergeFactor) throws Exception {
		luceneWrapper.setInteractiveMergeFactor(mergeFactor);
	}

	public int getInteractiveMergeFactor() throws Exception {
		return luceneWrapper.getInteractiveMergeFactor();
	}
	
	public void setDisabledOfflineIndexing(boolean disabledOfflinIndexing) throws Exception {
		luceneWrapper.setDisabledOfflineIndexing(disabledOfflinIndexing);
	}

	/**
	 * Forwards to luceneWrapper, whereas getDisabledOfflineIndexing below answers false without
	 * consulting it.
	 */
	public boolean isDisabledOfflineIndexing() throws Exception {
		return luceneWrapper.getDisabledOfflineIndexing();
	}

	public int getOfflineJobCount(String indexName) throws Exception {
		int result = 0;
		long startTime = getStartDebugTime();
		result = luceneWrapper.getOfflineJobCount(indexName);
		debugLogCallAndTime("getOfflineJobCount", indexName, startTime);
		return result; 
	}

	/**
	 * Skips reading the clock when debug logging is off and returns 0; debugLogCallAndTime ignores
	 * that value because it checks the debug level too.
	 */
	private long getStartDebugTime() {
		long result = 0;
		if (log.isDebugEnabled()) {
			result = System.currentTimeMillis();
		}
		return result;
	}

	private void debugLogCallAndTime(String method, String indexName, long startTime) {
		if (log.isDebugEnabled()) {
			log.debug(method + ": " + indexName + " ms: " + (System.currentTimeMillis()-startTime));
		}
	}

	/**
	 * Always false, no matter what setDisabledOfflineIndexing was given or what the wrapped
	 * implementation holds.
	 */
	public boolean getDisabledOfflineIndexing() throws Exception {
		return false;
	}

	public int getNumDocs(String indexName) throws Exception {
		return luceneWrapper.getNumDocs(indexName);
	}

	public void addContext(String contextName) throws Exception {
		log.info("Adding context " + contextName);
		luceneWrapper.addContext(contextName);
	}

	/**
	 * Logs only the number of contexts, e.g. "Adding 3 contexts", not their names; a null array
	 * fails here before forwarding.
	 */
	public void addContexts(String[] contextName) throws Exception {
		log.info("Adding " + contextName.length + " contexts");
		luceneWrapper.addContexts(contextName);
	}	
	
	public void dropContext(String contextName) throws Exception {
		log.info("Dropping context " + contextName);
		luceneWrapper.dropContext(contextName);
	}

	public boolean doesIndexNameExist(String indexName) throws Exception {		
		return luceneWrapper.doesIndexNameExist(indexName);
	}

	public void setCachingEnabled(String indexName, boolean cachingEnabled) throws Exception {
		luceneWrapper.setCachingEnabled(indexName, cachingEnabled);		
	}
	
	public boolean getCachingEnabled(String indexName) throws Exception {
		return luceneWrapper.getCachingEnabled(indexName);
	}
	
	public boolean isOpen() throws Exception {
		return luceneWrapper.isOpen();
	}
	
	public void close() throws Exception {
		luceneWrapper.close();
	}
	
	public void open() throws Exception {
		luceneWrapper.open();
	}
	
	/**
	 * Calls the static StopWordsHelper.clearCache directly instead of forwarding to luceneWrapper,
	 * so it does not need startService to have run and acts the same in embedded and delegating
	 * modes.
	 */
	public void clearCache(String indexName) {
		StopWordsHelper.clearCache(indexName);
	}

}
