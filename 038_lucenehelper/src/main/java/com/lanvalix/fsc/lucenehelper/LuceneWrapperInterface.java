/*
 * Declares the operations a caller can run against named Lucene indexes: adding, updating and
 * deleting documents, searching, offline batch updates, merge and query-cache tuning, context
 * management, and an open/close lifecycle. LuceneService implements it by forwarding each call to
 * another implementation chosen at startup, either a local LuceneWrapper or a LuceneWrapperRemote.
 * Nearly every method declares Exception, so callers must be ready for any checked failure from
 * whichever implementation is behind it.
 */
package com.lanvalix.fsc.lucenehelper;

import java.util.Collection;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;

public interface LuceneWrapperInterface {

	void indexDocument(String indexName, Document doc) throws Exception;

	/**
	 * Both search methods declare BadKeywordSearchException separately from Exception;
	 * LuceneService passes it through unchanged and wraps every other failure in RemoteException,
	 * so callers can tell a rejected query apart from a service error.
	 */
	SearchResults search(String indexName, Query query, String primaryKey, int maxResults, Collection limitToPrimaryKeys) throws BadKeywordSearchException, Exception;

	SearchResults searchAndReturnAlternateTerm(String indexName, Query query, String[] queryTerms, String primaryKey, int maxResults, Collection limitToPrimaryKeys) throws BadKeywordSearchException, Exception;

	int deleteDocument(String indexName, Term term) throws Exception;
	
	int deleteDocuments(String indexName, Term[] term) throws Exception;

	void updateDocument(String indexName, Document doc, Term term) throws Exception;

	void offlineUpdateDocuments(String indexName, Document[] document, Term[] term) throws Exception;

	int getOfflineJobCount(String indexName) throws Exception;

	int getOfflineMaxMergeDocuments() throws Exception;
	
	void setOfflineMaxMergeDocuments(int maxMergeDocuments) throws Exception;
	
	int getOfflineMergeFactor() throws Exception;
	
	void setOfflineMergeFactor(int mergeFactor) throws Exception;
	
	int getInteractiveMaxMergeDocuments() throws Exception;
	
	void setInteractiveMaxMergeDocuments(int maxMergeDocuments) throws Exception;
	
	int getInteractiveMergeFactor() throws Exception;
	
	void setInteractiveMergeFactor(int mergeFactor) throws Exception;
	
	String getIndexPath(String indexName) throws Exception;
	
	void setMaxBooleanClauseCount(int maxBooleanClauseCount) throws Exception;
	
	int getMaxBooleanClauseCount() throws Exception;
	
	void emptyIndex(String indexName) throws Exception;
	
	void setDisabledOfflineIndexing(boolean disabledOfflinIndexing) throws Exception;
	
	boolean getDisabledOfflineIndexing() throws Exception;
	
	void optimizeIndex(String indexName) throws Exception;
	
	int getNumDocs(String indexName) throws Exception;
	
	void addContext(String contextName) throws Exception;	
	
	void addContexts(String[] contextName) throws Exception;
	
	void dropContext(String contextName) throws Exception;

	int getMaxLuceneCachedQueries() throws Exception;
	
	void setMaxLuceneCachedQueries(int maxLuceneCachedQueries) throws Exception;
	
	boolean doesIndexNameExist(String indexName) throws Exception;
	
	void resetSearcherPool(String indexName) throws Exception;
	
	void setCachingEnabled(String indexName, boolean cachingEnabled) throws Exception;
	
	boolean getCachingEnabled(String indexName) throws Exception;
	
	int getLuceneCachedElapsedMillis() throws Exception;
	
	void setLuceneCachedElapsedMillis(int luceneCachedElapsedMillis) throws Exception;
	
	boolean isOpen() throws Exception;
	
	/**
	 * LuceneService.startService checks isOpen, calls close if it reports true, and then calls
	 * open.
	 */
	void close() throws Exception;
	
	void open() throws Exception;
}
