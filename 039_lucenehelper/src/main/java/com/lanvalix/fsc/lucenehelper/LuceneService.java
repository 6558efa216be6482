/*
 * Runs as a JBoss MBean service that sends every Lucene indexing, search and tuning call through
 * one wrapper held in the luceneWrapper field. startService builds that wrapper, choosing a remote
 * delegating wrapper or an in-process LuceneWrapper according to
 * LuceneWrapper.delegateToLuceneServer(), and then opens it. Nearly every other method forwards to
 * that field, often timed with getStartDebugTime and debugLogCallAndTime, so startService must run
 * before them. The configured index names and context paths are only read when the service starts.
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

/**
 * Jboss service to execute and manage calls to the Lucene search engine
 *
 * As a service, this class isn't really documented, thus the MBean interface
 */
public class LuceneService extends ServiceMBeanSupport implements LuceneServiceMBean{

	/** Names of lucene indices to be associated with this service */
	private String[] indexNames = null;

	/** Paths of lucene context directories to be associated with this service */
	private String[] contextPathNames = null;

	/**
	 * Set only by startService and read by almost every other method; it stays null until the
	 * service has started.
	 */
	private LuceneWrapperInterface luceneWrapper = null;

	private static Logger log = Logger.getLogger(LuceneService.class);

    /**
     * Name of the system property read in startService to set
     * LuceneWrapper.optimizeEveryXDocuments, with 100000 passed as the fallback value.
     */
    public static final String PROPERTY_OPTIMIZE_EVERY_X_DOCUMENTS = "optimizeEveryXDocuments";

	/**
	 * Only stores the arrays; no wrapper is built or opened until startService runs.
	 */
	public LuceneService(String[] indexNames, String[] contextPathNames) {
		this.indexNames = indexNames;
		this.contextPathNames = contextPathNames;
	}

    @Override
	public String getName() {
		return "Destiny:service=Lucene";
	}

    @Override
    	public String getDelegateURL() {
    		// Returned as is unless calls are being delegated, in which case the remote server URL
    		// replaces it.
    		String result = "(Running in embedded mode)";
    		if (LuceneWrapper.delegateToLuceneServer()) {
    			result = LuceneWrapper.getRemoteLuceneServerURL();
    		}
    		return result;
    	}

    @Override
	public String[] getIndexNames() {
		return indexNames;
	}

    @Override
	public String[] getContextPathNames() {
		return contextPathNames;
	}

	/**
	 * Set the names of indices to be associated with this service
	 */
    @Override
	public void setIndexNames(String[] indexNames) {
		this.indexNames = indexNames;
	}

	/**
	 * Set the paths of context directories to be associated with this service.
	 */
    @Override
	public void setContextPathNames(String[] contextPathNames) {
		this.contextPathNames = contextPathNames;
	}

    @Override
	public String getIndexPath(String indexName) throws Exception {
		return luceneWrapper.getIndexPath(indexName);
	}

	public void startService() throws Exception {
		log.info("Starting service...");
		// Remote branch: only the context paths are handed to the remote wrapper, before it is
		// opened; the index names are used here only in the startup log.
		if (LuceneWrapper.delegateToLuceneServer()) {
			luceneWrapper = new LuceneWrapperRemote();
			luceneWrapper.addContexts(contextPathNames);
			log.info("Delegating calls to external Lucene Service at '" + LuceneWrapper.getRemoteLuceneServerURL() + "'");
		} else {
			// Local branch: the static optimize setting and the lock file cleanup both happen
			// before the wrapper is stored in the field below.
			LuceneWrapper wrapper = new LuceneWrapper(indexNames, contextPathNames);
			String ioTempDir = System.getProperty("java.io.tmpdir");
			LuceneWrapper.optimizeEveryXDocuments = StringHelper.getIntegerSystemProperty(PROPERTY_OPTIMIZE_EVERY_X_DOCUMENTS, 100000);
			log.info("Deleting any Lucene Lock files in Temp dir: " + ioTempDir );
			// Deletes Lucene lock files under the JVM temp directory, so this runs before the open
			// call further down.
			LuceneWrapper.deleteLuceneLockFiles(ioTempDir);
			luceneWrapper = wrapper;
		}
		// An already open wrapper is closed first, so each start ends with a single fresh open.
		if (luceneWrapper.isOpen()) {
			luceneWrapper.close();
		}
		luceneWrapper.open();
		// Joins the names with ", " for the log, e.g. {"docs","mail"} gives "docs, mail"; both
		// arrays must be non-null by now or these loops fail.
		StringBuilder iNames = new StringBuilder();
		for (int i=0; i<indexNames.length; i++) {
			if (i>0) {
				iNames.append(", ");
			}
			iNames.append(indexNames[i]);
		}
		StringBuilder iPaths = new StringBuilder();
		for (int i=0; i<contextPathNames.length; i++) {
			if (i>0) {
				iPaths.append(", ");
			}
			iPaths.append(contextPathNames[i]);
		}
		log.info("Lucene Service started with indexNames=["+iNames.toString()+"] indexPaths=["+iPaths.toString()+"]...");
	}

	public void stopService() {
		log.info("Stopping service...");
		try {
			// Only the local wrapper is closed; a remote wrapper is left as is. The cast relies on
			// the local branch of startService always storing a LuceneWrapper.
			if (!LuceneWrapper.delegateToLuceneServer()) {
				LuceneWrapper wrapper = (LuceneWrapper)luceneWrapper;
				if ( wrapper.isOpen() ) {
					wrapper.close();
				}
			}
			log.info("Service stopped.");
		} catch (Exception ex) {
			// Failures are logged and swallowed, so stopping never throws to the container.
			log.error("Error stopping service: " + ex);
		}
	}

	/**
	 * Notify service that the specified lucene document is to be indexed
	 */
	public void indexDocument(String indexName, Document doc) throws Exception {
		// Same timing pattern as the other forwarding methods: the start time is 0 when debug is
		// off, and the elapsed time is then never logged.
		long startTime = getStartDebugTime();
		luceneWrapper.indexDocument(indexName, doc);
		debugLogCallAndTime("indexDocument", indexName, startTime);
	}


	public void optimizeIndex(String indexName) throws Exception {
		 long startTime = getStartDebugTime();
		 luceneWrapper.optimizeIndex(indexName);
		 debugLogCallAndTime("optimizeIndex", indexName, startTime);
	}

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
         * Works like search, but also passes the raw query terms through to the wrapper.
         */
        public SearchResults searchAndReturnAlternateTerm(String indexName, Query query, String[] queryTerms,String primaryKey, int maxResults, Collection limitToPrimaryKeys) throws BadKeywordSearchException, RemoteException {
		log.debug("do a search: " + query.toString());
                try {
                    SearchResults results = luceneWrapper.searchAndReturnAlternateTerm(indexName, query, queryTerms,primaryKey, maxResults, limitToPrimaryKeys);
                    log.debug("Search done, results=" + results.getPrimaryKeys().size());
                    return results;
                } catch (BadKeywordSearchException ex) {
                    throw ex;
                } catch (Exception iex) {
                	log.error("Failed within method LuceneWrapper.searchAndReturnAlternateTerm", iex);
                    throw new RemoteException("Failed within method LuceneWrapper.searchAndReturnAlternateTerm", iex);
                }
	}

	/**
	 * Delete a document, identified by a Term (UID)
	 */
	public int deleteDocument(String indexName, Term term) throws Exception {
		long startTime = getStartDebugTime();
		int result = 0;
		// The count comes straight from the wrapper; the 0 above is always overwritten.
		result = luceneWrapper.deleteDocument(indexName, term);
		debugLogCallAndTime("deleteDocument", indexName, startTime);
		return result;
	}
	
	public int deleteDocuments(String indexName, Term[] term) throws Exception {
		long startTime = getStartDebugTime();
		int result = 0;
		// One call forwards the whole Term array, rather than one call per term.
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

	/**
	 * Update the document identified by the given Term.
	 */
	public void updateDocument(String indexName, Document doc, Term term) throws Exception {
		long startTime = getStartDebugTime();
		luceneWrapper.updateDocument(indexName, doc, term);
		debugLogCallAndTime("updateDocument", indexName, startTime);
	}

	/**
	 * Update the documents identified by the given Terms through the offline indexer.
	 */
	public void offlineUpdateDocuments(String indexName, Document[] docs, Term[] terms) throws Exception {
		 long startTime = getStartDebugTime();
		 luceneWrapper.offlineUpdateDocuments(indexName, docs, terms);
		 debugLogCallAndTime("offlineUpdateDocuments", indexName, startTime);
	}

	public void setOfflineMaxMergeDocuments(int maxMergeDocuments) throws Exception {
		luceneWrapper.setOfflineMaxMergeDocuments(maxMergeDocuments);
	}

	public int getOfflineMaxMergeDocuments() throws Exception {
		// Any wrapper failure is logged and rethrown as a RemoteException carrying the cause.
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
     * Asks the wrapper for the current flag, unlike getDisabledOfflineIndexing below.
     */
    public boolean isDisabledOfflineIndexing() throws Exception {
		return luceneWrapper.getDisabledOfflineIndexing();
	}

	/**
	 * Get the number of documents which are currently marked by the
	 * offline indexer as pending indexing jobs.
	 */
	public int getOfflineJobCount(String indexName) throws Exception {
		// The 0 is always replaced by the wrapper's count before it is returned.
		int result = 0;
		long startTime = getStartDebugTime();
		result = luceneWrapper.getOfflineJobCount(indexName);
		debugLogCallAndTime("getOfflineJobCount", indexName, startTime);
		return result;
	}

	/**
	 * Reads the clock only when debug logging is on, and returns 0 otherwise, so untimed calls
	 * cost nothing.
	 */
	private long getStartDebugTime() {
		long result = 0;
		if ( log.isDebugEnabled() ) {
			result = System.currentTimeMillis();
		}
		return result;
	}

	/**
	 * Logs the elapsed time only under debug, e.g. a start of 1000 and a current time of 1042 give
	 * "indexDocument: docs ms: 42".
	 */
	private void debugLogCallAndTime(String method, String indexName, long startTime) {
		if ( log.isDebugEnabled() ) {
			log.debug(method+": "+indexName+" ms: "+(System.currentTimeMillis()-startTime) );
		}
	}

    @Override
    public boolean getDisabledOfflineIndexing() throws Exception {
        // Always returns false and never consults the wrapper.
        return false;
    }

    @Override
    public int getNumDocs(String indexName) throws Exception {
        return luceneWrapper.getNumDocs(indexName);
    }

    @Override
    public void addContext(String contextName) throws Exception {
        // Logged before forwarding, so the log shows the attempt even if the wrapper throws.
        log.info("Adding context " + contextName);
        luceneWrapper.addContext(contextName);
    }

    @Override
    public void addContexts(String[] contextName) throws Exception {
        // The array length is logged, so a null array fails here before anything is forwarded.
        log.info("Adding " + contextName.length + " contexts");
        luceneWrapper.addContexts(contextName);
    }

    @Override
    public void dropContext(String contextName) throws Exception {
        log.info("Dropping context " + contextName);
        luceneWrapper.dropContext(contextName);
    }
    
    @Override
    public boolean doesIndexNameExist(String indexName) throws Exception {
        return luceneWrapper.doesIndexNameExist(indexName);
    }

    @Override
    public void setCachingEnabled(String indexName, boolean cachingEnabled) throws Exception {
    	luceneWrapper.setCachingEnabled(indexName, cachingEnabled);
    }

    @Override
    public boolean getCachingEnabled(String indexName) throws Exception {
    	return luceneWrapper.getCachingEnabled(indexName);
    }

    @Override
    public boolean isOpen() throws Exception {
        // Forwarded, so this reflects the open state of whichever wrapper startService chose.
        return luceneWrapper.isOpen();
    }
    
    @Override
    public void close() throws Exception {
        // Unlike stopService, this closes the wrapper in both the remote and local modes.
        luceneWrapper.close();
    }
    
    @Override
    public void open() throws Exception {
        luceneWrapper.open();
    }
    
    @Override
    public void clearCache(String indexName) {
        // Clears the StopWordsHelper cache for that index directly; the wrapper is not involved.
        StopWordsHelper.clearCache(indexName);
    }
}
