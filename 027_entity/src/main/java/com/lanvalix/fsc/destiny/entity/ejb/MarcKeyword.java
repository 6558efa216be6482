/*
 * Declares the remote session-bean contract for a Lucene-backed keyword index of bibliographic
 * records, each keyed by a Long bib id. Callers tune caching and merge settings through paired
 * accessors, and build index documents from a MARC XMLData tree or from a BibMaster entity. They
 * then add, update or delete those documents one at a time or offline in bulk, and search them
 * with AdvancedSearchQueryData. Every method except the did-you-mean pair declares a checked
 * exception, so callers must handle failures on nearly every call.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.xml.XMLData;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.SearchResults;

import java.util.List;

import javax.ejb.Remote;

import org.apache.lucene.document.Document;

/**
 * Remote interface for session bean MarcKeyword
 *
 */
@Remote()
public interface MarcKeyword extends 
	EJB3SessionInterface
{
    void setDbInstanceForTestOnly( String testDbInstance ) throws BaseException;

    /**
     * Caching settings come in get/set pairs, so a caller can read the current value before
     * changing it.
     */
    public int getLuceneCachedBlockingWaitMillis() throws BaseException;
    public void setLuceneCachedBlockingWaitMillis(int i) throws BaseException;
    public boolean isLuceneContextCaching() throws BaseException;
    public void setLuceneContextCaching(boolean b) throws BaseException;
    public int getMaxLuceneCachedQueries() throws BaseException;
    public void setMaxLuceneCachedQueries(int i) throws BaseException;
    public int getLuceneCachedElapsedMillis() throws BaseException;
    public void setLuceneCachedElapsedMillis(int i) throws BaseException;
    public void setMaxBooleanClauseCount(int size) throws BaseException;
    public int getMaxBooleanClauseCount() throws BaseException;
    /**
     * Merge settings are split into offline and interactive variants, and only setters are
     * declared, so their current values cannot be read back through this interface.
     */
    public void setOfflineMaxMergeDocuments(int maxMergeDocs) throws BaseException;
    public void setOfflineMergeFactor(int mergeFactor) throws BaseException;
    public void setInteractiveMaxMergeDocuments(int maxMergeDocs) throws BaseException;
    public void setInteractiveMergeFactor(int mergeFactor) throws BaseException;

    /**
     * Takes the same four arguments as updateDocument: the bib id, its MARC record as an XMLData
     * tree, and two counts passed through unchanged.
     */
    public void indexDocument(Long bibId, XMLData marcRec_tree, int itemCount, int bibCount) throws Exception;
    void optimizeIndex() throws Exception;
    String getSitesAttachedToBib(Long bibId) throws BaseException;
    /**
     * Overloaded with a Long version below, so a caller that already holds the BibMaster entity
     * can pass it instead of an id.
     */
    Document getLuceneDocument(BibMaster bibMaster) throws Exception;

    /**
     *
     * @param bibId
     * @return Document
     * @throws Exception
     */
    Document getLuceneDocument(Long bibId) throws Exception;

    void updateDocument(Long bibId, XMLData marcRec_tree, int itemCount, int bibCount) throws Exception;

    int deleteDocument( Long bibId ) throws Exception;

    String[] getStopWords() throws Exception;

    /**
     * BadKeywordSearchException is declared apart from BaseException, so a caller can tell a
     * rejected keyword query from any other search failure.
     */
    SearchResults searchDocuments( AdvancedSearchQueryData asqd, int mode, boolean doLuceneOptimization ) throws BaseException, BadKeywordSearchException;

    void index(BibMaster bibMaster) throws Exception;

    void index(Long bibId) throws Exception;

    /**
     * The Long[] form returns an int, while the BibMaster[] form below returns nothing and takes a
     * thread count.
     */
    int indexOffline(Long[] bibIds) throws Exception;

    void indexOffline(BibMaster[] bibMasters, int threadCount) throws Exception;
    /**
     * Status is a caller-owned, mutable StringBuffer, so the callee can write text into it that
     * the caller reads after the call returns.
     */
    boolean rebuildSelectedIndex( int rebuild, int rebuildSiteId, StringBuffer status, int threadCount ) throws BaseException;
    boolean rebuildEntireIndex( int rebuild, int rebuildSiteId, StringBuffer status ) throws BaseException;

    int getOfflineJobCount() throws Exception;

    long[] getbibIDsForLuceneZSearch(String indexName) throws  BaseException, BadKeywordSearchException;

    Long getLastAddedTitleForKeywording() throws BaseException;

    /**
     * The result is a raw List, so callers must cast its elements; siteId is an Integer and may
     * therefore be null.
     */
    List getNextChunkOfBibListsForKeywording(Long startBibId, Long endBibId, int pFreezeKeywordingAt, Integer siteId) throws BaseException;

    /**
     * Four overloads cover a single query string or an array, each with or without maxNumDocs and
     * createPrefix.
     */
    SearchResults doSearchDirectlyToLucene_FOR_TEST_ONLY(String keywordField, String query) throws Exception;

    SearchResults doSearchDirectlyToLucene_FOR_TEST_ONLY(String keywordField, String query, int maxNumDocs, boolean createPrefix) throws Exception;

    SearchResults doSearchDirectlyToLucene_FOR_TEST_ONLY(String keywordField, String[] queryArr) throws Exception;

    SearchResults doSearchDirectlyToLucene_FOR_TEST_ONLY(String keywordField, String[] queryArr, int maxNumDocs, boolean createPrefix) throws Exception;

    boolean isDidYouMeanEnabled();
    void setDidYouMeanEnabled_TESTONLY(boolean b);

    int getNumDocs() throws Exception;

    void reIndexSafariTitles(Long pBibId) throws Exception;
}
